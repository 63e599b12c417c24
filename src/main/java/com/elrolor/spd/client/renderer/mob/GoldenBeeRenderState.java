/*
 * Per-frame snapshot of golden bee values, filled by GoldenBeeRenderer from the entity and read to
 * pick its texture.
 */
package com.elrolor.spd.client.renderer.mob;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class GoldenBeeRenderState extends LivingEntityRenderState {
    public boolean isAngry;
    public boolean hasNectar;
    public boolean isBaby;
    public boolean onGround;
    public float rollAmount;
}
