// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.material;

import java.util.Objects;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return type.isSource(this); }

    public int getAmount() { return amount; }

    public boolean isFalling() { return falling; }

    public float getOwnHeight() { return amount / 9.0F; }

    public boolean is(Fluid fluid) { return type == fluid; }

    /** Vanilla fluid tags: #minecraft:water holds water and flowing_water, #minecraft:lava the two lavas. */
    public boolean is(TagKey<Fluid> tag) {
        String name = type.tagName();
        return name != null && "minecraft".equals(tag.location().getNamespace()) && name.equals(tag.location().getPath());
    }

    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.amount == amount && f.falling == falling;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, falling); }

    @Override
    public String toString() { return "FluidState{" + type.tagName() + (isSource() ? ",source" : ",amount=" + amount) + "}"; }
}
