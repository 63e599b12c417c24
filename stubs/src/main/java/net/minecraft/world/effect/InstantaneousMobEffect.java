// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.effect;

public class InstantaneousMobEffect extends MobEffect {
    public InstantaneousMobEffect(MobEffectCategory category, int color) { super(category, color); }

    @Override
    public boolean isInstantenous() { return true; }

    @Override
    public boolean shouldApplyEffectTickThisTick(int remainingDuration, int amplifier) { return remainingDuration >= 1; }
}
