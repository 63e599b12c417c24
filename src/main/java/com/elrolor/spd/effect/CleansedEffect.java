/*
 * Beneficial effect that, when it starts on the server, strips every effect matched by
 * shouldAffect from the entity. For players it also refills food and saturation to 20.
 * shouldAffect layers tag and config overrides over the category check: keep rules win over remove
 * rules, and an unlisted effect is removed only if it is harmful.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.config.effect.CleansedConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class CleansedEffect extends MobEffect {

    /** Always removed by the strip, whatever their category. */
    public static final TagKey<MobEffect> REMOVABLE =
            TagKey.create(Registries.MOB_EFFECT,
                    Identifier.fromNamespaceAndPath("spd", "cleansing_removable"));
    /** Exempt from the strip even though they're harmful. */
    public static final TagKey<MobEffect> KEEP =
            TagKey.create(Registries.MOB_EFFECT,
                    Identifier.fromNamespaceAndPath("spd", "cleansing_keep"));

    public CleansedEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFF8DC);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // Client-side starts are ignored, so removal and food changes happen only on the server.
        if (entity.level().isClientSide()) return;
        stripHarmful(entity);
        // Hunger only exists on players: refill food and saturation.
        if (entity instanceof Player player) {
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20f);
        }
    }

    /**
     * Strip mechanic: keep = {holder.is(KEEP), CleansedConfig.isNeverRemove}.
     * Remove     = {holder.is(REMOVABLE), CleansedConfig.isAlwaysRemove, category == HARMFUL}.
     * Beneficial and neutral effects are otherwise preserved.
     */
    public static void stripHarmful(LivingEntity entity) {
        // Holders are collected first and removed in a second pass, so the active-effect
        // collection is not modified while it is being iterated.
        List<Holder<MobEffect>> toRemove = new ArrayList<>();
        for (MobEffectInstance inst : entity.getActiveEffects()) {
            Holder<MobEffect> holder = inst.getEffect();
            if (shouldAffect(holder)) toRemove.add(holder);
        }
        for (Holder<MobEffect> h : toRemove) {
            entity.removeEffect(h);
        }
    }

    /** The strip predicate. */
    public static boolean shouldAffect(Holder<MobEffect> holder) {
        // Example: an effect in both KEEP and REMOVABLE is kept, because the KEEP check runs
        // first.
        if (holder.is(KEEP) || CleansedConfig.isNeverRemove(holder)) return false;
        if (holder.is(REMOVABLE) || CleansedConfig.isAlwaysRemove(holder)) return true;
        // A neutral or beneficial effect that is listed nowhere falls through to here and is
        // preserved.
        return holder.value().getCategory() == MobEffectCategory.HARMFUL;
    }
}
