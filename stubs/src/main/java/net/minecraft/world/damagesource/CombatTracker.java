// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Any causing entity picks the .player key here; the game then uses the plain key.
 */
public class CombatTracker {
    private final LivingEntity mob;
    private final List<DamageSource> sources = new ArrayList<>();

    public CombatTracker(LivingEntity mob) { this.mob = mob; }

    public void recordDamage(DamageSource source, float amount) { sources.add(source); }

    public Component getDeathMessage() {
        if (sources.isEmpty()) return Component.translatable("death.attack.generic", mob.getDisplayName());
        DamageSource last = sources.get(sources.size() - 1);
        if (last.getEntity() != null) {
            return Component.translatable("death.attack." + last.getMsgId() + ".player", mob.getDisplayName(), last.getEntity().getDisplayName());
        }
        return Component.translatable("death.attack." + last.getMsgId(), mob.getDisplayName());
    }

    public void recheckStatus() { if (!mob.isAlive()) sources.clear(); }
}
