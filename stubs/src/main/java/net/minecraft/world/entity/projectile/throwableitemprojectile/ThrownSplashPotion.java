// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Splash: every living entity within 4 blocks gets the effects, scaled by distance (the one hit directly gets them in full), with the thrower as source. */
public class ThrownSplashPotion extends AbstractThrownPotion {
    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) { super(type, level); }

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack stack) { super(EntityType.SPLASH_POTION, level, owner, stack); }

    public ThrownSplashPotion(Level level, double x, double y, double z, ItemStack stack) { super(EntityType.SPLASH_POTION, level, x, y, z, stack); }

    @Override
    protected Item getDefaultItem() { return Items.SPLASH_POTION; }

    @Override
    protected void onHitAsPotion(ServerLevel level, ItemStack stack, HitResult hit) {
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        Entity direct = hit instanceof EntityHitResult ehr ? ehr.getEntity() : null;
        AABB box = getBoundingBox().inflate(4.0, 2.0, 4.0);
        Entity source = getEffectSource();
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!living.isAffectedByPotions()) continue;
            double distSq = distanceToSqr(living);
            if (distSq >= 16.0) continue;
            double scale = living == direct ? 1.0 : 1.0 - Math.sqrt(distSq) / 4.0;
            for (MobEffectInstance inst : contents.getAllEffects()) {
                var effect = inst.getEffect();
                if (effect.value().isInstantenous()) {
                    effect.value().applyInstantaneousEffect(level, this, source, living, inst.getAmplifier(), scale);
                } else {
                    int duration = inst.mapDuration(d -> (int) (scale * d + 0.5));
                    MobEffectInstance scaled = new MobEffectInstance(effect, duration, inst.getAmplifier(), inst.isAmbient(), inst.isVisible());
                    if (!scaled.endsWithin(20)) living.addEffect(scaled, source);
                }
            }
        }
    }
}
