// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The POTION_CONTENTS component: an optional registered potion plus custom effects. */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
        List<MobEffectInstance> customEffects, Optional<String> customName) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of(), Optional.empty());
    }

    public PotionContents withPotion(Holder<Potion> potion) {
        return new PotionContents(Optional.of(potion), customColor, customEffects, customName);
    }

    public PotionContents withEffectAdded(MobEffectInstance effect) {
        List<MobEffectInstance> list = new ArrayList<>(customEffects);
        list.add(effect);
        return new PotionContents(potion, customColor, List.copyOf(list), customName);
    }

    public boolean is(Holder<Potion> holder) { return potion.isPresent() && potion.get().is(holder); }

    /** The potion's effects followed by the custom ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public boolean hasEffects() { return getAllEffects().iterator().hasNext(); }

    /** Copies of every effect with durations scaled (instant effects as they are). */
    public void forEachEffect(Consumer<MobEffectInstance> action, float durationScale) {
        for (MobEffectInstance inst : getAllEffects()) {
            if (inst.getEffect().value().isInstantenous()) action.accept(new MobEffectInstance(inst));
            else action.accept(new MobEffectInstance(inst.getEffect(), inst.mapDuration(d -> Math.max((int) (d * durationScale), 1)),
                    inst.getAmplifier(), inst.isAmbient(), inst.isVisible()));
        }
    }

    /** Drinking: instant effects apply at once (drinker as source), the others are added to the entity. */
    public void applyToLivingEntity(LivingEntity entity, float durationScale) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Player player = entity instanceof Player p ? p : null;
        forEachEffect(inst -> {
            if (inst.getEffect().value().isInstantenous())
                inst.getEffect().value().applyInstantaneousEffect(level, player, player, entity, inst.getAmplifier(), 1.0);
            else entity.addEffect(inst);
        }, durationScale);
    }
}
