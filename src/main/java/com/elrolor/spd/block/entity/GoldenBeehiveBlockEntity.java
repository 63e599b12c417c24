/*
 * Keeps live entities as saved NBT entries and releases them again later. tryEnter saves an
 * accepted entity into an Occupant and removes it from the world. serverTick ages every occupant
 * by one tick each server tick and, every 20 game ticks, calls releaseReadyOccupants, which
 * rebuilds eligible entities through spawnFromOccupant and placeAndAdd and raises the block's
 * HONEY_LEVEL for nectar carriers. saveAdditional and saveToItem write the same NestData layout,
 * an Occupants list plus HoneyLevel, and loadAdditional reads that Occupants list back. Each enter
 * or exit calls setChanged, which pushes a block update so the client copy receives the occupant
 * list through getUpdateTag; the container methods report zero slots.
 */
package com.elrolor.spd.block.entity;

import com.elrolor.spd.block.GoldenBeehiveBlock;
import com.elrolor.spd.config.goldenbee.GoldenBeeConfig;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.init.ModBlockEntities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Nameable;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Golden Nest block entity.
 *
 *  - Up to {@link #MAX_OCCUPANTS} entities held internally as NBT (NOT in entity slots).
 *  - An occupant must remain for at least {@link #MIN_TICKS_IN_NEST} ticks before it can exit.
 *  - Occupants only leave during the day and when it is not raining at the nest (unless forced).
 *  - Honey level (0..10) on the block increases each time an occupant that carried nectar leaves.
 */
public class GoldenBeehiveBlockEntity extends BlockEntity implements WorldlyContainer, Nameable {

    /**
     * Capacity checked by isFull; tryEnter refuses any entity once this many occupants are stored.
     */
    public static final int MAX_OCCUPANTS = 6;
    /**
     * Minimum stay given to each new occupant and the default when a loaded entry lacks one; 600
     * ticks is 30 seconds at 20 ticks per second.
     */
    public static final int MIN_TICKS_IN_NEST = 600;

    /** Storage entry: stored entity NBT plus its "must remain" timer. */
    private static final class Occupant {
        /**
         * The entity's saved NBT plus its "id" and, for golden bees, the Spd command and
         * work-origin keys; spawnFromOccupant works on a copy, so this tag is left as stored.
         */
        final CompoundTag entityData;
        /**
         * Counted up by serverTick every server tick and saved with the entry, so time already
         * served survives reloads and item pickup.
         */
        int ticksInNest;
        final int minTicksInNest;
        /**
         * Captured when the entity enters; decides whether its exit raises the honey level.
         */
        final boolean hadNectar;

        Occupant(CompoundTag entityData, int ticksInNest, int minTicksInNest, boolean hadNectar) {
            this.entityData = entityData;
            this.ticksInNest = ticksInNest;
            this.minTicksInNest = minTicksInNest;
            this.hadNectar = hadNectar;
        }
    }

    /**
     * Kept in entry order, which is also the order releaseReadyOccupants spawns them in.
     */
    private final List<Occupant> occupants = new ArrayList<>();
    /** always-empty item list; the nest holds no items */
    private final net.minecraft.core.NonNullList<ItemStack> dummyItems = net.minecraft.core.NonNullList.withSize(0, ItemStack.EMPTY);

    public GoldenBeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GOLDEN_BEEHIVE.get(), pos, state);
    }

    // ---------- basic accessors ----------
    public boolean isFull() {
        // Uses >= so a list holding more than MAX_OCCUPANTS entries, which loadAdditional does not
        // cap, still counts as full.
        return occupants.size() >= MAX_OCCUPANTS;
    }

    public int getOccupantCount() {
        return occupants.size();
    }

    @Override
    public Component getName() {
        return Component.translatable("block.spd.golden_beehive");
    }

    @Override
    public Component getDisplayName() {
        // Honey falls back to 0 when the block state has no HONEY_LEVEL; with honey 3 and two
        // occupants the suffix reads " (3/10, 2/6)" in gray.
        int honey = 0;
        BlockState st = this.getBlockState();
        if (st.hasProperty(GoldenBeehiveBlock.HONEY_LEVEL)) {
            honey = st.getValue(GoldenBeehiveBlock.HONEY_LEVEL);
        }
        return Component.translatable("block.spd.golden_beehive")
                .append(Component.literal(" (" + honey + "/10, " + occupants.size() + "/6)")
                        .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Same fallback as getDisplayName; used when writing HoneyLevel into saved data.
     */
    private int honeyLevel() {
        BlockState st = this.getBlockState();
        return st.hasProperty(GoldenBeehiveBlock.HONEY_LEVEL) ? st.getValue(GoldenBeehiveBlock.HONEY_LEVEL) : 0;
    }

    // ---------- client sync: the occupant count reaches the client BE (Jade reads it) ----------
    @Override
    public void setChanged() {
        // On the server, also sends a block update with flag 3, so clients get the packet from
        // getUpdatePacket whose tag holds the current occupant list; on the client it only marks
        // the entity dirty.
        super.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Sends the full saved data, NestData included, rather than an empty tag, which is what
        // lets the client copy know the occupant count.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    public boolean isNestEmpty() {
        return occupants.isEmpty();
    }

    // ---------- eligibility ----------
    public static boolean canAcceptEntity(Entity entity) {
        // Entities on the client side are never accepted, so all storing happens on the server.
        if (entity == null || entity.level().isClientSide()) return false;
        Identifier id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // The blacklist is checked before any type test, so it can exclude golden bees and vanilla
        // bees too.
        if (id != null && GoldenBeeConfig.isEntityBlacklisted(id)) return false;
        if (entity instanceof GoldenBeeEntity) return true;
        if (entity instanceof Bee) return true;
        return id != null && GoldenBeeConfig.isEntityWhitelisted(id);
    }

    // ---------- enter ----------
    /** Stores the entity in the nest and removes it from the world; returns false if it can't enter. */
    public boolean tryEnter(Entity entity) {
        // Mirrors canAcceptEntity: no level or a client level means nothing is stored.
        if (this.level == null || this.level.isClientSide()) return false;
        if (isFull() || !canAcceptEntity(entity)) return false;

        CompoundTag data = new CompoundTag();
        // If the entity cannot be serialized it stays in the world and the call returns false.
        if (!saveEntityToTag(entity, data)) return false;

        // Determine nectar at enter time
        boolean hadNectar = false;
        // Nectar is read from the live entity when its type is known; other entities are checked
        // for a HasNectar or CarryingNectar flag in their saved tag.
        if (entity instanceof Bee bee) {
            hadNectar = bee.hasNectar();
        } else if (entity instanceof GoldenBeeEntity gb) {
            hadNectar = gb.isCarryingNectarPublic();
        } else if (data.getBooleanOr("HasNectar", false) || data.getBooleanOr("CarryingNectar", false)) {
            hadNectar = true;
        }

        // Tag golden bee's command + work origin so they can be restored on exit
        if (entity instanceof GoldenBeeEntity gb) {
            // Stored as the enum ordinal, so restoring on exit depends on the command enum keeping
            // the same order.
            data.putInt("SpdCommand", gb.getCommand().ordinal());
            // The work origin is written only when present; spawnFromOccupant checks for SpdWorkX
            // to tell whether it exists.
            if (gb.getWorkOriginPublic() != null) {
                data.putInt("SpdWorkX", gb.getWorkOriginPublic().getX());
                data.putInt("SpdWorkY", gb.getWorkOriginPublic().getY());
                data.putInt("SpdWorkZ", gb.getWorkOriginPublic().getZ());
            }
        }

        // The stay timer starts at zero, so the entity must wait at least 600 ticks before a
        // normal release.
        occupants.add(new Occupant(data, 0, MIN_TICKS_IN_NEST, hadNectar));
        // Removed from the world only after its data is stored in the list.
        entity.discard();

        this.setChanged();
        this.level.playSound(null, this.worldPosition, SoundEvents.BEEHIVE_ENTER, SoundSource.BLOCKS, 1f, 1f);
        return true;
    }

    // ---------- per-occupant tick on server ----------
    public void releaseReadyOccupants(ServerLevel level, boolean forceAll) {
        if (occupants.isEmpty()) return;

        // Rain is tested one block above the nest, not at the nest block itself.
        boolean night = level.getSkyDarken() >= 4;
        boolean rain = level.isRainingAt(this.worldPosition.above());
        // If it's night OR raining, occupants can't leave (unless forceAll).
        if (!forceAll && (night || rain)) return;
        // If every adjacent block is obstructed, occupants stay inside (unless forceAll).
        if (!forceAll && freeExit(level) == null) return;

        // An explicit iterator is used so entries can be removed while looping without a
        // ConcurrentModificationException.
        Iterator<Occupant> it = occupants.iterator();
        while (it.hasNext()) {
            Occupant occ = it.next();
            // Occupants short of their minimum stay are skipped and stay in the list; forceAll
            // releases them regardless.
            if (!forceAll && occ.ticksInNest < occ.minTicksInNest) continue;

            Entity entity = spawnFromOccupant(level, occ);
            // An entry that cannot be turned back into an entity is dropped, so it is not retried
            // on every later check.
            if (entity == null) {
                it.remove();
                this.setChanged();
                continue;
            }

            // increment honey level
            if (occ.hadNectar) {
                // The honey level is capped at 10: at 9 a nectar carrier's exit sets it to 10, and
                // at 10 further exits change nothing.
                BlockState state = this.getBlockState();
                int honey = state.getValue(GoldenBeehiveBlock.HONEY_LEVEL);
                if (honey < 10) {
                    level.setBlock(this.worldPosition, state.setValue(GoldenBeehiveBlock.HONEY_LEVEL, honey + 1), 3);
                }
            }

            it.remove();
            this.setChanged();
            level.playSound(null, this.worldPosition, SoundEvents.BEEHIVE_EXIT, SoundSource.BLOCKS, 1f, 1f);
        }
    }

    /** Clears all occupants; on the server, spawns them first when spawn is true. */
    public void emptyAll(boolean spawn) {
        // Both paths skip the weather, exit and honey rules; occupants whose spawn fails are still
        // removed by the clear.
        if (this.level instanceof ServerLevel serverLevel) {
            if (spawn) {
                // Spawns from a snapshot of the list, then clears the real list in one step.
                List<Occupant> copy = new ArrayList<>(occupants);
                for (Occupant occ : copy) spawnFromOccupant(serverLevel, occ);
            }
            occupants.clear();
            this.setChanged();
        } else {
            // client, just clear without spawning
            occupants.clear();
        }
    }

    /** Writes occupant data into the given item stack's block-entity data component. */
    public void saveToItem(ItemStack stack) {
        // Any failure is swallowed; because stack.set is the last step, a failure before it leaves
        // the stack without nest data.
        try {
            CompoundTag nestTag = new CompoundTag();
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (Occupant occ : occupants) {
                CompoundTag entry = new CompoundTag();
                entry.put("EntityData", occ.entityData);
                entry.putInt("TicksInNest", occ.ticksInNest);
                entry.putInt("MinTicksInNest", occ.minTicksInNest);
                entry.putBoolean("HadNectar", occ.hadNectar);
                list.add(entry);
            }
            nestTag.put("Occupants", list);
            nestTag.putInt("HoneyLevel", honeyLevel());
            CompoundTag beTag = new CompoundTag();
            // Wrapped under NestData, the same key saveAdditional uses, so the item carries the
            // layout loadAdditional reads.
            beTag.put("NestData", nestTag);
            stack.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA,
                    net.minecraft.world.item.component.TypedEntityData.of(this.getType(), beTag));
        } catch (Throwable ignored) {
        }
    }

    // ---------- tick ----------
    public static void serverTick(Level level, BlockPos pos, BlockState state, GoldenBeehiveBlockEntity nest) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        if (nest.occupants.isEmpty()) return;

        for (Occupant occ : nest.occupants) {
            // Every occupant ages each tick, including ones already eligible to leave.
            occ.ticksInNest += 1;
        }

        // Run release checks every 20 ticks to be cheap.
        if ((level.getGameTime() % 20L) == 0L) {
            nest.releaseReadyOccupants(serverLevel, false);
        }
    }

    // ---------- spawn from stored NBT ----------
    @Nullable
    private Entity spawnFromOccupant(ServerLevel level, Occupant occ) {
        CompoundTag data = occ.entityData.copy();
        // Without the saved UUID, load keeps the UUID the new entity was created with instead of
        // reusing the stored one.
        data.remove("UUID");

        Entity entity = null;
        try {
            ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data);
            // EntityType.by resolves the type from the "id" key that saveEntityToTag wrote.
            Optional<EntityType<?>> typeOpt = EntityType.by(input);
            if (typeOpt.isPresent()) {
                entity = typeOpt.get().create(level, EntitySpawnReason.LOAD);
                if (entity != null) entity.load(input);
            }
        } catch (Throwable t) {
            // fallback: resolve the type from the stored id and load into a fresh entity
            String id = data.getStringOr("id", "");
            if (!id.isEmpty()) {
                try {
                    EntityType<?> et = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                            .getValue(Identifier.parse(id));
                    if (et != null) {
                        entity = et.create(level, EntitySpawnReason.LOAD);
                        if (entity != null) {
                            try {
                                ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data);
                                entity.load(input);
                            } catch (Throwable ignored) {
                                // When loading the data into a golden bee throws, it falls back to
                                // the bee's own reader for nest tags.
                                if (entity instanceof GoldenBeeEntity gb) {
                                    gb.loadFromNestTag(data);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Null means no type was found, creation returned null, or every attempt threw.
        if (entity == null) return null;

        // The entity is placed and added to the level before its command and work origin are
        // restored.
        placeAndAdd(level, entity);

        // Restore Golden Bee command + work origin and set its re-enter cooldown
        if (entity instanceof GoldenBeeEntity gb) {
            // -1 is passed when no command was stored, for example for entities that are not
            // golden bees when they entered.
            int cmd = data.getIntOr("SpdCommand", -1);
            BlockPos work = null;
            // A work origin is restored only when SpdWorkX exists; the Y and Z reads default to 0
            // if absent.
            if (data.contains("SpdWorkX")) {
                work = new BlockPos(
                        data.getIntOr("SpdWorkX", 0),
                        data.getIntOr("SpdWorkY", 0),
                        data.getIntOr("SpdWorkZ", 0));
            }
            gb.applyHiveExitState(cmd, work, this.worldPosition);
            // A 40-tick, two-second, cooldown that the golden bee receives as soon as it exits.
            gb.setHiveReenterCooldown(40);
        }

        return entity;
    }

    /** The first adjacent block with no collision, or null when every side is obstructed. */
    @Nullable
    private BlockPos freeExit(ServerLevel level) {
        // Direction.values() runs DOWN, UP, NORTH, SOUTH, WEST, EAST, so the block below or above
        // is returned before any horizontal side if it is free.
        for (Direction d : Direction.values()) {
            BlockPos p = this.worldPosition.relative(d);
            // Only an empty collision shape counts, so air and non-solid blocks such as flowers
            // are treated as free.
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return p;
        }
        return null;
    }

    private void placeAndAdd(ServerLevel level, Entity entity) {
        // Spawn in the block in front of the nest's horizontal facing,
        // or in any free adjacent block if that one is obstructed.
        BlockPos pos = this.worldPosition;
        // NORTH is the fallback when the state has no horizontal FACING.
        Direction facing = Direction.NORTH;
        BlockState st = this.getBlockState();
        if (st.hasProperty(HorizontalDirectionalBlock.FACING)) {
            facing = st.getValue(HorizontalDirectionalBlock.FACING);
        }
        BlockPos spawnPos = pos.relative(facing);
        // If the front block has collision, the first free neighbour is used; when none is free,
        // as can happen under forceAll, the entity is still placed at the blocked front position.
        if (!level.getBlockState(spawnPos).getCollisionShape(level, spawnPos).isEmpty()) {
            // try any free adjacent spot
            BlockPos free = freeExit(level);
            if (free != null) spawnPos = free;
        }

        net.minecraft.util.RandomSource rng = level.getRandom();
        // Centred in the chosen block, a quarter block up, with a random yaw from 0 to 360 degrees
        // and level pitch.
        entity.snapTo(spawnPos.getX() + 0.5, spawnPos.getY() + 0.25, spawnPos.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
        if (entity instanceof Bee b) {
            // Vanilla bees come out at full health.
            b.setHealth(b.getMaxHealth());
        }
        level.addFreshEntity(entity);
    }

    // ---------- NBT helpers ----------
    private static boolean saveEntityToTag(Entity entity, CompoundTag data) {
        try {
            TagValueOutput output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
            // saveWithoutId omits the type, so the id is added below for EntityType.by to find on
            // exit.
            entity.saveWithoutId(output);
            CompoundTag built = output.buildResult();
            // Copies the result into the caller's tag so tryEnter can add keys to the same object.
            for (String key : built.keySet()) {
                data.put(key, built.get(key));
            }
            Identifier key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (key != null) {
                data.putString("id", key.toString());
            }
            return true;
        } catch (Throwable t) {
            // Fallback after a failed save: the tag keeps only the type id and, for golden bees,
            // the nectar flag and command; it counts as a success only when an id was written.
            Identifier key;
            try {
                key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                if (key != null) {
                    data.putString("id", key.toString());
                }
                if (entity instanceof GoldenBeeEntity gb) {
                    data.putBoolean("CarryingNectar", gb.isCarryingNectarPublic());
                    data.putInt("SpdCommand", gb.getCommand().ordinal());
                }
            } catch (Throwable ignored) {
                return false;
            }
            return key != null;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // The parent data is written before NestData is added.
        super.saveAdditional(output);
        try {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (Occupant occ : occupants) {
                CompoundTag entry = new CompoundTag();
                entry.put("EntityData", occ.entityData);
                entry.putInt("TicksInNest", occ.ticksInNest);
                entry.putInt("MinTicksInNest", occ.minTicksInNest);
                entry.putBoolean("HadNectar", occ.hadNectar);
                list.add(entry);
            }
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("Occupants", list);
            wrapper.putInt("HoneyLevel", honeyLevel());
            output.store("NestData", CompoundTag.CODEC, wrapper);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clears first so a reload replaces the list instead of appending duplicates.
        occupants.clear();
        try {
            Optional<CompoundTag> wrapperOpt = input.read("NestData", CompoundTag.CODEC);
            // No NestData leaves the nest empty.
            if (wrapperOpt.isEmpty()) return;
            CompoundTag wrapper = wrapperOpt.get();
            net.minecraft.nbt.ListTag list = wrapper.getList("Occupants").orElse(new net.minecraft.nbt.ListTag());
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i).orElse(null);
                // Entries that are not compounds are skipped; a missing EntityData becomes an
                // empty tag, which has no type, so that occupant is dropped at its first release.
                if (entry == null) continue;
                CompoundTag entityData = entry.getCompound("EntityData").orElse(new CompoundTag());
                int ticks = entry.getIntOr("TicksInNest", 0);
                // Entries without a stored minimum get MIN_TICKS_IN_NEST, and missing ticks start
                // from 0.
                int min = entry.getIntOr("MinTicksInNest", MIN_TICKS_IN_NEST);
                boolean nectar = entry.getBooleanOr("HadNectar", false);
                occupants.add(new Occupant(entityData, ticks, min, nectar));
            }
        } catch (Exception ignored) {
        }
    }

    // ---------- WorldlyContainer stubs (we hold no items) ----------
    @Override public int getContainerSize() { return 0; }
    /**
     * Reports empty even with occupants, because occupants are not items; isNestEmpty gives the
     * occupant state.
     */
    @Override public boolean isEmpty() { return true; }
    @Override public ItemStack getItem(int slot) { return ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) { return ItemStack.EMPTY; }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { /* ignore */ }
    @Override public boolean stillValid(Player player) { return false; }
    @Override public void clearContent() { /* ignore */ }
    /**
     * No slots on any side, so item transfer through faces finds nothing to move.
     */
    @Override public int[] getSlotsForFace(Direction side) { return new int[0]; }
    @Override public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction direction) { return false; }
    @Override public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) { return false; }
    @Override public boolean canPlaceItem(int index, ItemStack stack) { return false; }
}
