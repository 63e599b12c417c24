// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A lingering cloud: after waitTime, every 5 ticks it gives its effects (a quarter of their duration) to
 * living entities inside its radius, shrinking by radiusOnUse per entity served; it ends after duration
 * ticks or once the radius falls under 0.5.
 */
public class AreaEffectCloud extends Entity {
    private PotionContents potionContents = PotionContents.EMPTY;
    private final List<MobEffectInstance> extraEffects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private float radiusOnUse;
    private float radiusPerTick;
    private int durationOnUse;
    private LivingEntity owner;
    private UUID ownerUUID;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    /**
     * Stores any value as given. The game clamps the radius to 0..32 and keeps it in synced data
     * so clients see it.
     */
    public void setRadius(float radius) { this.radius = radius; }
    public float getRadius() { return radius; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getDuration() { return duration; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public int getWaitTime() { return waitTime; }
    public void setRadiusOnUse(float v) { this.radiusOnUse = v; }
    public float getRadiusOnUse() { return radiusOnUse; }
    public void setRadiusPerTick(float v) { this.radiusPerTick = v; }
    public float getRadiusPerTick() { return radiusPerTick; }
    public void setDurationOnUse(int v) { this.durationOnUse = v; }
    public void setPotionContents(PotionContents contents) { this.potionContents = contents; }
    public PotionContents getPotionContents() { return potionContents; }
    public void addEffect(MobEffectInstance effect) { extraEffects.add(effect); }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public LivingEntity getOwner() {
        if (owner == null && ownerUUID != null && level() instanceof ServerLevel server
                && server.getEntity(ownerUUID) instanceof LivingEntity l) owner = l;
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) return;
        if (tickCount >= waitTime + duration) { discard(); return; }
        if (tickCount < waitTime) return;
        if (radiusPerTick != 0.0F) {
            radius += radiusPerTick;
            if (radius < 0.5F) { discard(); return; }
        }
        if (tickCount % 5 != 0) return;
        victims.entrySet().removeIf(e -> tickCount >= e.getValue());
        List<MobEffectInstance> effects = new ArrayList<>();
        for (MobEffectInstance inst : potionContents.getAllEffects())
            effects.add(new MobEffectInstance(inst.getEffect(), inst.mapDuration(d -> d / 4), inst.getAmplifier(), inst.isAmbient(), inst.isVisible()));
        effects.addAll(extraEffects);
        if (effects.isEmpty()) { victims.clear(); return; }
        for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.5, radius))) {
            if (victims.containsKey(living) || !living.isAffectedByPotions()) continue;
            double dx = living.getX() - getX(), dz = living.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(living, tickCount + reapplicationDelay);
            for (MobEffectInstance inst : effects) {
                if (inst.getEffect().value().isInstantenous())
                    inst.getEffect().value().applyInstantaneousEffect(server, this, getOwner(), living, inst.getAmplifier(), 0.5);
                else living.addEffect(new MobEffectInstance(inst), this);
            }
            if (radiusOnUse != 0.0F) {
                radius += radiusOnUse;
                if (radius < 0.5F) { discard(); return; }
            }
            if (durationOnUse != 0) {
                duration += durationOnUse;
                if (duration <= 0) { discard(); return; }
            }
        }
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Only the timing and radius fields are read and written. The game also saves the potion
     * contents, owner, particle, reapplication delay and duration-on-use.
     */
    protected void readAdditionalSaveData(ValueInput input) {
        tickCount = input.getIntOr("Age", 0);
        duration = input.getIntOr("Duration", 600);
        waitTime = input.getIntOr("WaitTime", 20);
        radius = input.getFloatOr("Radius", 3.0F);
        radiusOnUse = input.getFloatOr("RadiusOnUse", 0.0F);
        radiusPerTick = input.getFloatOr("RadiusPerTick", 0.0F);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", tickCount);
        output.putInt("Duration", duration);
        output.putInt("WaitTime", waitTime);
        output.putFloat("Radius", radius);
        output.putFloat("RadiusOnUse", radiusOnUse);
        output.putFloat("RadiusPerTick", radiusPerTick);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
