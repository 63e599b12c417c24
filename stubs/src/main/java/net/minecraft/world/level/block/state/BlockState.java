// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }

    public boolean is(Holder<Block> holder) { return holder.value() == owner; }

    public Holder<Block> getBlockHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(owner); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public java.util.Collection<Property<?>> getProperties() { return values.keySet(); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner.getStateDefinition().getOwner());
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? java.util.Optional.empty() : java.util.Optional.of(property.getValueClass().cast(v));
    }

    public <T extends Comparable<T>> T getValueOrElse(Property<T> property, T fallback) {
        return getOptionalValue(property).orElse(fallback);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (old.equals(value)) return this;
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().lookup(next);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    public boolean isAir() { return owner.properties().isAir; }

    public boolean canBeReplaced() { return owner.properties().replaceable; }

    public boolean liquid() { return owner.properties().liquid; }

    public boolean ignitedByLava() { return owner.properties().ignitedByLava; }

    public boolean isSolid() { return owner.properties().hasCollision && !owner.properties().liquid; }

    public boolean blocksMotion() { return isSolid() && !is(net.minecraft.world.level.block.Blocks.COBWEB); }

    public boolean isSolidRender() { return isSolid() && owner.properties().canOcclude; }

    public boolean canOcclude() { return owner.properties().canOcclude; }

    public boolean isRandomlyTicking() { return owner.properties().isRandomlyTicking; }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties().mapColor; }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }

    /**
     * Every block with collision gets a full cube here and every other block an empty shape,
     * whereas Minecraft returns each block's own collision shape, such as a half-height box for a
     * slab.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.properties().hasCollision ? Shapes.block() : Shapes.empty();
    }

    public boolean isFlammable(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return owner.isFlammable(this, level, pos, direction);
    }

    public boolean isLeaves() { return owner instanceof LeavesBlock; }

    /**
     * Any state with a true waterlogged property reports a water source here, before the block is
     * asked; in Minecraft the fluid state comes only from the block, so only blocks that handle
     * waterlogging report water.
     */
    public FluidState getFluidState() {
        if (hasProperty(BlockStateProperties.WATERLOGGED) && getValue(BlockStateProperties.WATERLOGGED)) {
            return Fluids.WATER.getSource(false);
        }
        return owner.getFluidState(this);
    }

    @Override
    public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(owner));
        if (values.isEmpty()) return "Block{" + id + "}";
        return "Block{" + id + "}" + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
