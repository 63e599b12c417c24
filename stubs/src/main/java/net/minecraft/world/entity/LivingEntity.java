// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a living entity's health, attributes, effects, equipment and item use, and runs a
 * simplified damage pipeline: incoming event, shield, invulnerability window, armour and
 * absorption, health change, knockback, then death. Unlike the game, this stub applies no armour
 * toughness, Resistance or protection enchantments, and gives no block-based friction, fluid
 * movement or flight. It drops no loot or experience on death, and it saves only a few fields.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health;
    private float absorptionAmount;
    private float speed;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private int useItemDuration;
    @Nullable private InteractionHand usedItemHand;
    private float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.EMPTY);
        this.health = getMaxHealth();
        this.speed = attributes.containsKey(Attributes.MOVEMENT_SPEED) ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.0F;
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY)
                .add(Attributes.MOVEMENT_EFFICIENCY)
                .add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
    }

    // ---------- attributes ----------
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.getValue();
    }
    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.getBaseValue();
    }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }

    // ---------- health ----------
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) {
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }
    public boolean isHurt() { return getHealth() > 0.0F && getHealth() < getMaxHealth(); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public boolean isBaby() { return false; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, Math.min(getMaxAbsorption(), amount)); }
    public float getMaxAbsorption() { return attributes.containsKey(Attributes.MAX_ABSORPTION) ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0F; }
    public int getArmorValue() { return attributes.containsKey(Attributes.ARMOR) ? (int) Math.floor(getAttributeValue(Attributes.ARMOR)) : 0; }
    public boolean isInvertedHealAndHarm() { return false; }
    public CombatTracker getCombatTracker() { return combatTracker; }

    // ---------- combat memory ----------
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = tickCount;
    }
    @Nullable public DamageSource getLastDamageSource() {
        if (level().getGameTime() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

    // ---------- damage pipeline ----------
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (isDeadOrDying()) return false;
        if (isFireSource(source) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;

        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        noActionTime = 0;
        amount = Math.max(0.0F, incoming.getAmount());
        float original = amount;

        float blocked = 0.0F;
        if (amount > 0.0F && isBlocking() && isBlockedByShield(source)) {
            LivingShieldBlockEvent shield = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, source, amount, true));
            if (shield.getBlocked()) blocked = shield.getBlockedDamage();
        }
        amount -= blocked;
        boolean blockedAll = blocked > 0.0F && amount <= 0.0F;
        if (Float.isNaN(amount) || Float.isInfinite(amount)) amount = Float.MAX_VALUE;

        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypes.GENERIC_KILL)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt, original, blocked);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = incoming.getInvulnerabilityTicks();
            actuallyHurt(level, source, amount, original, blocked);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }

        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        boolean tookDamage = !blockedAll || amount > 0.0F;
        if (tookDamage) {
            lastDamageSource = source;
            lastDamageStamp = level().getGameTime();
        }

        if (fullHit) {
            if (tookDamage) hurtMarked = true;
            double dx = 0.0, dz = 0.0;
            Vec3 from = source.getSourcePosition();
            if (from != null) {
                dx = from.x - getX();
                dz = from.z - getZ();
            }
            if (!source.is(net.minecraft.tags.DamageTypeTags.NO_KNOCKBACK)) knockback(0.4F, dx, dz);
        }

        if (isDeadOrDying()) {
            die(source);
        }

        if (tookDamage) {
            for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) inst.onMobHurt(level, this, source, amount);
        }
        return tookDamage;
    }

    /** Armour, absorption, LivingDamageEvent.Pre, health change, LivingDamageEvent.Post. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount, float original, float blocked) {
        if (isInvulnerableTo(level, source)) return;
        // Armour toughness is taken as zero, so the divisor is 2. The game then also reduces
        // damage for Resistance and protection enchantments and wears down armour items; this stub
        // does neither. Example: 10 damage against 10 armour gives clamp(5, 2, 20) = 5, so 10 × (1
        // − 5/25) = 8.
        if (!source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) amount *= 1.0F - net.minecraft.util.Mth.clamp(getArmorValue() - amount / 2.0F, getArmorValue() * 0.2F, 20.0F) / 25.0F;
        float absorbed = Math.min(getAbsorptionAmount(), amount);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float afterAbsorption = amount - absorbed;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, original, afterAbsorption));
        float damage = Math.max(0.0F, pre.getNewDamage());
        if (damage != 0.0F) {
            combatTracker.recordDamage(source, damage);
            setHealth(getHealth() - damage);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, damage, blocked, absorbed));
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        actuallyHurt(level, source, amount, amount, 0.0F);
    }

    private boolean isBlockedByShield(DamageSource source) {
        if (source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 view = calculateViewVector(0.0F, getYHeadRot());
        Vec3 to = new Vec3(from.x - getX(), 0.0, from.z - getZ());
        double len = Math.sqrt(to.x * to.x + to.z * to.z);
        if (len < 1.0E-7) return true;
        return (to.x * view.x + to.z * view.z) / len > 0.0;
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        if (attributes.containsKey(Attributes.KNOCKBACK_RESISTANCE)) strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            hasImpulse = true;
            Vec3 v = getDeltaMovement();
            while (x * x + z * z < 1.0E-5) {
                x = (Math.random() - Math.random()) * 0.01;
                z = (Math.random() - Math.random()) * 0.01;
            }
            double len = Math.sqrt(x * x + z * z);
            double kx = x / len * strength, kz = z / len * strength;
            setDeltaMovement(v.x / 2.0 - kx, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - kz);
        }
    }

    /** Posts LivingDeathEvent (cancel = no death), marks dead and drops loot. */
    public void die(DamageSource source) {
        // The death event is posted before the removed or dead check, as in NeoForge. Unlike the
        // game, this stub does not set the dying pose, award kill credit or drop experience;
        // shouldDropExperience is never consulted.
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        combatTracker.recheckStatus();
        if (level() instanceof ServerLevel sl) {
            dropAllDeathLoot(sl, source);
            sl.broadcastEntityEvent(this, (byte) 3);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean byPlayer = source.getEntity() instanceof net.minecraft.world.entity.player.Player;
        if (shouldDropLoot(level)) {
            dropFromLootTable(level, source, byPlayer);
            dropCustomDeathLoot(level, source, byPlayer);
        }
        dropEquipment(level);
    }

    protected boolean shouldDropLoot(ServerLevel level) { return true; }
    /**
     * These hooks have empty bodies in this stub, so a death drops nothing. The game rolls the
     * entity's loot table and drops equipment here.
     */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean killedByPlayer) {}
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {}
    protected void dropEquipment(ServerLevel level) {}
    protected boolean shouldDropExperience() { return true; }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ---------- effect pipeline ----------
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return Collections.unmodifiableCollection(activeEffects.values()); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        Map<Holder<MobEffect>, MobEffectInstance> map = new LinkedHashMap<>();
        for (MobEffectInstance inst : activeEffects.values()) map.put(inst.getEffect(), inst);
        return map;
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean isAffectedByPotions() { return !isDeadOrDying(); }

    private boolean canApply(MobEffectInstance effect, @Nullable Entity source) {
        return NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source)).getApplicationResult();
    }

    public final boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canApply(effect, source)) return false;
        MobEffect key = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        old = activeEffects.get(key);
        boolean changed = false;
        if (old == null) {
            activeEffects.put(key, effect);
            onEffectAdded(effect, source);
            changed = true;
            effect.onEffectAdded(this);
        } else if (old.update(effect)) {
            onEffectUpdated(old, true, source);
            changed = true;
        }
        effect.onEffectStarted(this);
        return changed;
    }

    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canApply(effect, source)) return;
        MobEffectInstance old = activeEffects.put(effect.getEffect().value(), effect);
        if (old == null) {
            onEffectAdded(effect, source);
        } else {
            removeEffectModifiers(old);
            onEffectUpdated(effect, true, source);
        }
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect)).isCanceled()) return false;
        MobEffectInstance inst = removeEffectNoUpdate(effect);
        if (inst != null) {
            onEffectsRemoved(List.of(inst));
            return true;
        }
        return false;
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()); }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (removeEffect(inst.getEffect())) any = true;
        }
        return any;
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
        if (!level().isClientSide()) applyEffectModifiers(effect);
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide()) {
            removeEffectModifiers(effect);
            applyEffectModifiers(effect);
        }
    }

    protected void onEffectsRemoved(Collection<MobEffectInstance> effects) {
        if (!level().isClientSide()) for (MobEffectInstance inst : effects) removeEffectModifiers(inst);
    }

    private void applyEffectModifiers(MobEffectInstance effect) {
        effect.getEffect().value().createModifiers(effect.getAmplifier(), (attr, mod) -> {
            AttributeInstance inst = getAttribute(attr);
            if (inst != null) {
                inst.removeModifier(mod.id());
                inst.addTransientModifier(mod);
            }
        });
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    private void removeEffectModifiers(MobEffectInstance effect) {
        effect.getEffect().value().createModifiers(effect.getAmplifier(), (attr, mod) -> {
            AttributeInstance inst = getAttribute(attr);
            if (inst != null) inst.removeModifier(mod.id());
        });
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (getAbsorptionAmount() > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
    }

    /** Ticks every active effect (over a copy, so effects may add or remove effects meanwhile). */
    protected void tickEffects() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            MobEffect key = inst.getEffect().value();
            if (activeEffects.get(key) != inst) continue;
            boolean keep = inst.tickServer(serverLevel, this, () -> onEffectUpdated(inst, true, null));
            if (!keep && activeEffects.get(key) == inst) {
                if (!NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst)).isCanceled()) {
                    if (activeEffects.get(key) == inst) {
                        activeEffects.remove(key);
                        onEffectsRemoved(List.of(inst));
                    }
                }
            }
        }
    }

    @Override public boolean isInvisible() { return super.isInvisible() || hasEffect(MobEffects.INVISIBILITY); }
    @Override public boolean isCurrentlyGlowing() { return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING); }

    // ---------- equipment and hands ----------
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public boolean hasItemInSlot(EquipmentSlot slot) { return !getItemBySlot(slot).isEmpty(); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    @Override public ItemStack getWeaponItem() { return getMainHandItem(); }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) { swinging = true; swingingArm = hand; }
    public ItemStack getProjectile(ItemStack weapon) { return ItemStack.EMPTY; }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public ItemStack getItemHeldByArm(HumanoidArm arm) { return getMainArm() == arm ? getMainHandItem() : getOffhandItem(); }

    // ---------- item use ----------
    public boolean isUsingItem() { return !useItem.isEmpty() && usedItemHand != null; }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItemDuration - useItemRemaining : 0; }
    public InteractionHand getUsedItemHand() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, hand, stack.getUseDuration(this)));
        if (start.isCanceled() || start.getDuration() < 0) return;
        useItem = stack;
        usedItemHand = hand;
        useItemRemaining = start.getDuration();
        useItemDuration = start.getDuration();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack inHand = getItemInHand(getUsedItemHand());
        if (inHand != useItem && !ItemStack.isSameItem(inHand, useItem)) {
            stopUsingItem();
            return;
        }
        LivingEntityUseItemEvent.Tick tick = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining));
        if (tick.isCanceled()) {
            stopUsingItem();
            return;
        }
        useItemRemaining = tick.getDuration();
        if (useItemRemaining > 0) useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide()) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = getUsedItemHand();
        ItemStack used = useItem;
        ItemStack result = used.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish finish = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, result));
        if (finish.getResultStack() != used) setItemInHand(hand, finish.getResultStack());
        stopUsingItem();
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            LivingEntityUseItemEvent.Stop stop = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining));
            if (!stop.isCanceled()) useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedItemHand = null;
        useItemRemaining = 0;
        useItemDuration = 0;
    }

    public boolean isBlocking() {
        return isUsingItem() && getUseItem().getItem() instanceof ShieldItem && getTicksUsingItem() >= 5;
    }

    // ---------- rotation ----------
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override public void setYRot(float yRot) { super.setYRot(yRot); }

    // ---------- ticking and movement ----------
    @Override
    public void tick() {
        baseTick();
        updatingUsingItem();
        aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive()) tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (isDeadOrDying()) tickDeath();
    }

    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = 0.0F;
            zza = 0.0F;
            jumping = false;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping && onGround()) jumpFromGround();
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
        if (level() instanceof ServerLevel sl && !isDeadOrDying()) {
            int frozen = getTicksFrozen();
            if (isInPowderSnow && canFreeze()) setTicksFrozen(Math.min(getTicksRequiredToFreeze(), frozen + 1));
            else setTicksFrozen(Math.max(0, frozen - 2));
            if (tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) hurtServer(sl, damageSources().freeze(), 1.0F);
        }
    }

    protected void serverAiStep() {}

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    /**
     * The game computes jump power from the jump strength attribute and adds the Jump Boost
     * effect. This stub uses a fixed 0.42 times the block jump factor.
     */
    protected float getJumpPower() { return 0.42F * getBlockJumpFactor(); }

    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, Math.max(getJumpPower(), v.y), v.z);
        if (isSprinting()) {
            double yaw = Math.toRadians(getYRot());
            addDeltaMovement(new Vec3(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2));
        }
        hasImpulse = true;
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** Plain travel: input relative to yaw scaled by speed, move, then gravity and friction. */
    public void travel(Vec3 input) {
        // The ground slipperiness is fixed at 0.6. The game reads the friction of the block
        // underfoot (ice is 0.98, for example), and it handles water, lava and gliding separately,
        // none of which happens here.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float accel = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        double len = input.lengthSqr();
        if (len >= 1.0E-7) {
            Vec3 in = len > 1.0 ? input.normalize() : input;
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            double mx = in.x * accel, mz = in.z * accel;
            addDeltaMovement(new Vec3(mx * cos - mz * sin, in.y * accel, mz * cos + mx * sin));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        float blockFactor = getBlockSpeedFactor();
        double vy = v.y;
        if (!isNoGravity()) vy -= 0.08;
        setDeltaMovement(v.x * friction * blockFactor, vy * 0.98, v.z * friction * blockFactor);
    }

    @Override
    protected float getBlockSpeedFactor() {
        float efficiency = attributes.containsKey(Attributes.MOVEMENT_EFFICIENCY) ? (float) getAttributeValue(Attributes.MOVEMENT_EFFICIENCY) : 0.0F;
        float base = super.getBlockSpeedFactor();
        return base + efficiency * (1.0F - base);
    }

    /**
     * In the game, wearing a freeze-immune item (such as leather armour) or belonging to a
     * freeze-immune entity type also prevents freezing. This stub checks only spectator mode.
     */
    @Override public boolean canFreeze() { return !isSpectator(); }

    // ---------- save / load ----------
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only health, absorption, hurt time and death time round-trip. The game also saves active
        // effects, attributes and other living state, so in this stub those reset to their
        // defaults on load.
        output.putFloat("Health", health);
        output.putFloat("AbsorptionAmount", absorptionAmount);
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
        setAbsorptionAmount(input.getFloatOr("AbsorptionAmount", 0.0F));
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
    }
}
