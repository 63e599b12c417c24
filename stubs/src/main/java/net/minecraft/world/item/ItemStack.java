// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * Saves id, count, damage and the potion of POTION_CONTENTS (other components are not kept); an
     * unknown id reads back as an error.
     */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::save, ItemStack::load);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components);
    }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    /** Takes one stack of up to n items off this one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    /** Uses up n items unless the entity has infinite materials (creative). */
    public void consume(int n, LivingEntity entity) {
        if (!(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return holder != null && getItem() == holder.value(); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    /**
     * Any damageable item counts as unstackable here; the game still stacks a damageable item
     * while it is undamaged.
     */
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    // Components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public Map<DataComponentType<?>, Object> getComponents() { return java.util.Collections.unmodifiableMap(components); }

    // Damage

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    /**
     * Only floors at zero; the game also caps the stored value at the maximum damage.
     */
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    /** Adds damage (not for creative players); the stack breaks (count 0) when it reaches max damage. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        // isDamageableItem ignores the UNBREAKABLE component, and the full amount is added with no
        // Unbreaking reduction, both of which the game applies.
        if (!isDamageableItem() || amount <= 0 || (entity instanceof Player p && p.hasInfiniteMaterials())) return;
        int dmg = getDamageValue() + amount;
        setDamageValue(dmg);
        if (dmg >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Passes a null level and an empty break callback and ignores the slot; the game tells the
        // entity that the item in that slot broke.
        hurtAndBreak(amount, null, entity, i -> {});
    }

    // Enchantments

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getEnchantments().getLevel(enchantment); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public boolean isEnchanted() { return !getEnchantments().isEmpty(); }

    // Use

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public ItemUseAnimation getUseAnimation() { return getItem().getUseAnimation(this); }

    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }

    public boolean releaseUsing(Level level, LivingEntity entity, int timeLeft) { return getItem().releaseUsing(this, level, entity, timeLeft); }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, EquipmentSlot slot) {
        if (level instanceof ServerLevel server) getItem().inventoryTick(this, server, entity, slot);
    }

    // Names and tooltip

    public Component getHoverName() { return getItem().getName(this); }

    /** The item's tooltip: name, the item's own lines, then ItemTooltipEvent lets listeners edit the list. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // Only the name and the item's own lines come before the event; the game also adds lines
        // such as enchantments, attribute modifiers and durability.
        getItem().appendHoverText(this, context, net.minecraft.world.item.component.TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    private static Tag save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        if (stack.isDamageableItem()) tag.putInt("damage", stack.getDamageValue());
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents != null) contents.potion().flatMap(Holder::unwrapKey)
                .ifPresent(k -> tag.putString("potion", k.identifier().toString()));
        return tag;
    }

    private static ItemStack load(Tag raw) {
        if (!(raw instanceof CompoundTag tag)) return null;
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return null;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), tag.getIntOr("count", 1));
        tag.getInt("damage").ifPresent(stack::setDamageValue);
        tag.getString("potion").map(Identifier::tryParse).flatMap(BuiltInRegistries.POTION::get)
                .ifPresent(h -> stack.set(DataComponents.POTION_CONTENTS, new PotionContents(h)));
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
