/*
 * Captures a prismatic image's current and maximum health plus its six equipment slots as a plain
 * value, and keeps it under one key in a player's persistent data. fromEntity snapshots a live
 * image and applyTo pushes the values back onto an image. save/load convert to and from NBT
 * through the player's registry access, which the item codec needs, and write/read/clear/has work
 * on the player's data. Stacks are copied when taken from and given to an entity, so the state and
 * the entity never share an ItemStack instance.
 */
package com.elrolor.spd.entity.mob.PrismaticImage;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Snapshot of a stored prismatic image (health and equipment), kept in the player's persistent data.
 */
public final class PrismaticGuardState {
    /**
     * Tag name under which write, clear and has keep the state in the player's persistent data.
     */
    public static final String KEY = "SpdPrismaticGuard";

    public float hp;
    public float maxHp;
    public ItemStack head = ItemStack.EMPTY;
    public ItemStack chest = ItemStack.EMPTY;
    public ItemStack legs = ItemStack.EMPTY;
    public ItemStack feet = ItemStack.EMPTY;
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;

    public static PrismaticGuardState fromEntity(PrismaticImageEntity img) {
        PrismaticGuardState s = new PrismaticGuardState();
        // Health is floored at 0.01 so a snapshot taken from a nearly dead image never records
        // zero.
        s.hp = Math.max(0.01f, img.getHealth());
        s.maxHp = img.getMaxHealth();
        s.head = img.getItemBySlot(EquipmentSlot.HEAD).copy();
        s.chest = img.getItemBySlot(EquipmentSlot.CHEST).copy();
        s.legs = img.getItemBySlot(EquipmentSlot.LEGS).copy();
        s.feet = img.getItemBySlot(EquipmentSlot.FEET).copy();
        s.mainHand = img.getMainHandItem().copy();
        s.offHand = img.getOffhandItem().copy();
        return s;
    }

    /**
     * Used for a new image: health starts equal to max, with every slot empty.
     */
    public static PrismaticGuardState createFresh(float maxHp) {
        PrismaticGuardState s = new PrismaticGuardState();
        s.maxHp = maxHp;
        s.hp = maxHp;
        return s;
    }

    /**
     * Max health is set before health so the clamp below isn't cut short by the entity's old
     * maximum.
     */
    public void applyTo(PrismaticImageEntity img) {
        AttributeInstance attr = img.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            attr.setBaseValue(maxHp);
        }
        // Health is clamped to between 1 and maxHp: a stored 0.01 comes back as 1, and hp 25 with
        // maxHp 20 comes back as 20; if maxHp is below 1, the outer max still gives 1.
        img.setHealth(Math.max(1f, Math.min(hp, maxHp)));
        img.setItemSlot(EquipmentSlot.HEAD, head.copy());
        img.setItemSlot(EquipmentSlot.CHEST, chest.copy());
        img.setItemSlot(EquipmentSlot.LEGS, legs.copy());
        img.setItemSlot(EquipmentSlot.FEET, feet.copy());
        img.setItemSlot(EquipmentSlot.MAINHAND, mainHand.copy());
        img.setItemSlot(EquipmentSlot.OFFHAND, offHand.copy());
    }

    public void healToFull() {
        this.hp = this.maxHp;
    }

    /**
     * Adds one point without passing the maximum, for example 19.5 of 20 becomes 20; at or above
     * max it does nothing.
     */
    public void regenOne() {
        if (this.hp < this.maxHp) {
            this.hp = Math.min(this.maxHp, this.hp + 1f);
        }
    }

    public CompoundTag save(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Hp", this.hp);
        tag.putFloat("MaxHp", this.maxHp);
        putStack(tag, "Head", this.head, lookup);
        putStack(tag, "Chest", this.chest, lookup);
        putStack(tag, "Legs", this.legs, lookup);
        putStack(tag, "Feet", this.feet, lookup);
        putStack(tag, "Main", this.mainHand, lookup);
        putStack(tag, "Off", this.offHand, lookup);
        return tag;
    }

    /**
     * Empty or null stacks write no key, and a stack the codec can't encode is dropped silently;
     * either way getStack later returns EMPTY for that slot.
     */
    private static void putStack(CompoundTag tag, String key, ItemStack stack, HolderLookup.Provider lookup) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, lookup);
        ItemStack.CODEC.encodeStart(ops, stack).result().ifPresent(encoded -> tag.put(key, encoded));
    }

    /**
     * Missing keys and codec parse failures both give EMPTY, so load always produces non-null
     * stacks.
     */
    private static ItemStack getStack(CompoundTag tag, String key, HolderLookup.Provider lookup) {
        if (!tag.contains(key)) {
            return ItemStack.EMPTY;
        }
        Tag raw = tag.get(key);
        if (raw == null) {
            return ItemStack.EMPTY;
        }
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, lookup);
        return ItemStack.CODEC.parse(ops, raw).result().orElse(ItemStack.EMPTY);
    }

    public static PrismaticGuardState load(CompoundTag tag, HolderLookup.Provider lookup) {
        PrismaticGuardState s = new PrismaticGuardState();
        // Missing health fields default to 10 for both current and maximum health.
        s.hp = tag.getFloat("Hp").orElse(10f);
        s.maxHp = tag.getFloat("MaxHp").orElse(10f);
        s.head = getStack(tag, "Head", lookup);
        s.chest = getStack(tag, "Chest", lookup);
        s.legs = getStack(tag, "Legs", lookup);
        s.feet = getStack(tag, "Feet", lookup);
        s.mainHand = getStack(tag, "Main", lookup);
        s.offHand = getStack(tag, "Off", lookup);
        return s;
    }

    public static void write(Player player, PrismaticGuardState state) {
        player.getPersistentData().put(KEY, state.save(player.registryAccess()));
    }

    public static PrismaticGuardState read(Player player) {
        Optional<CompoundTag> opt = player.getPersistentData().getCompound("SpdPrismaticGuard");
        // Returns null when no state is stored, so callers must check for it.
        if (opt.isEmpty()) return null;
        return load(opt.get(), player.registryAccess());
    }

    public static void clear(Player player) {
        player.getPersistentData().remove(KEY);
    }

    public static boolean has(Player player) {
        return player.getPersistentData().contains(KEY);
    }
}
