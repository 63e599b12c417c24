package com.elrolor.spd.event;

import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.effect.HerbalArmorEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * SPD armor enchantments (vanilla Enchantment objects).
 * Effects are read from these armor slots:
 * - Swiftness/Flow/Potential: leggings
 * - Viscosity/Brimstone/Repulsion/Anti-Magic/Bloody Thorns: chestplate
 * - Entanglement: boots
 * - Obfuscation/Camouflage/Affection: helmet
 */
@EventBusSubscriber(modid = "spd")
public final class ArmorEnchantmentHandlers {
    /**
     * Each handler passes one of these keys, together with a fixed slot, to
     * ArmorEnchantHelper.getLevel.
     */
    public static final ResourceKey<Enchantment> OBFUSCATION = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "obfuscation"));
    public static final ResourceKey<Enchantment> SWIFTNESS = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "swiftness"));
    public static final ResourceKey<Enchantment> VISCOSITY = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "viscosity"));
    public static final ResourceKey<Enchantment> POTENTIAL = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "potential"));
    public static final ResourceKey<Enchantment> BRIMSTONE = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "brimstone"));
    public static final ResourceKey<Enchantment> ENTANGLEMENT = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "entanglement"));
    public static final ResourceKey<Enchantment> REPULSION = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "repulsion"));
    public static final ResourceKey<Enchantment> CAMOUFLAGE = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "camouflage"));
    public static final ResourceKey<Enchantment> FLOW = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "flow"));
    public static final ResourceKey<Enchantment> AFFECTION = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "affection"));
    public static final ResourceKey<Enchantment> ANTI_MAGIC = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "anti_magic"));
    public static final ResourceKey<Enchantment> BLOODY_THORNS = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "bloody_thorns"));

    /**
     * Fixed ids let updateSpeedModifiers remove the previous tick's modifier before adding a new
     * one, so at most one of each is present.
     */
    private static final Identifier SWIFT_MOD = Identifier.fromNamespaceAndPath("spd", "swiftness_move");
    private static final Identifier FLOW_MOD = Identifier.fromNamespaceAndPath("spd", "flow_move");

    private ArmorEnchantmentHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onObfuscationTarget(net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel server)) return;
        var newTarget = event.getNewAboutToBeSetTarget();
        if (!(newTarget instanceof Player)) return;

        int level = ArmorEnchantHelper.getLevel(server, newTarget, EquipmentSlot.HEAD, OBFUSCATION);
        if (level <= 0) return;

        float factor = switch (level) {
            case 1 -> 0.50F;
            case 2 -> 0.33333334F;
            default -> 0.25F;
        };

        // Level 1 halves the mob's follow range; higher levels shrink it further.
        double follow = 16.0D;
        // The 16-block fallback stays in use when the mob has no follow-range attribute or the
        // lookup throws.
        try {
            if (mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE) != null) {
                follow = mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
            }
        } catch (Exception ignored) {}

        // The comparison is strict, so a mob exactly at the shrunken range may still take the
        // target.
        if (mob.distanceTo(newTarget) > follow * factor) {
            event.setCanceled(true);
        }
    }

    /**
     * Keeps the mod's BURNING effect from being applied at all while a brimstone chestplate is
     * worn; the damage and tick handlers also strip it if it is already present.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBrimstoneBurningApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        int brim = ArmorEnchantHelper.getLevel(server, event.getEntity(), EquipmentSlot.CHEST, BRIMSTONE);
        if (brim <= 0) return;
        var inst = event.getEffectInstance();
        if (inst != null && inst.getEffect().is(ModEffects.BURNING)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }


    /**
     * HIGHEST priority means fire damage is canceled before the LOW onArmorHit listener runs, so
     * viscosity never defers it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBrimstoneAndViscosity(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        LivingEntity defender = event.getEntity();
        DamageSource src = event.getSource();
        if (DeferredDamageEffect.isDeferredSource(src)) return;

        int brim = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.CHEST, BRIMSTONE);
        if (brim > 0) {
            // On-fire and in-fire damage are canceled outright and the fire and BURNING are
            // cleared; lava damage is not matched here.
            if (src.is(net.minecraft.world.damagesource.DamageTypes.ON_FIRE) || src.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE)) {
                event.setCanceled(true);
                defender.clearFire();
                defender.removeEffect(ModEffects.BURNING);
                return;
            }
            // Campfire damage is halved rather than canceled and then falls through to the
            // clearing below.
            if (src.is(net.minecraft.world.damagesource.DamageTypes.CAMPFIRE)) {
                event.setAmount(event.getAmount() * 0.5F);
            }
            if (defender.hasEffect(ModEffects.BURNING)) defender.removeEffect(ModEffects.BURNING);
            // Fire ticks are left in place while the entity is in lava.
            if (!defender.isInLava() && defender.getRemainingFireTicks() > 0) defender.clearFire();
        }
    }
    /**
     * LOW priority means the HIGH-priority arcane armor and barkskin reductions and the brimstone
     * campfire halving have already changed the amount read here. Each stage writes the event
     * amount and rereads it, so every later stage acts on what the earlier ones left.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onArmorHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        LivingEntity defender = event.getEntity();
        DamageSource src = event.getSource();
        if (DeferredDamageEffect.isDeferredSource(src)) return;

        float amount = event.getAmount();
        // A zero or negative amount skips every stage, including hit-triggered effects such as
        // Affection.
        if (amount <= 0) return;

        Entity attackerEnt = src.getEntity();

        // Viscosity: early debt before later mitigation
        int vis = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.CHEST, VISCOSITY);
        if (vis > 0) {
            int s = EnchantLevels.spd(vis);
            // The deferred share is (s+1)/(s+6); at s=1 it is 2/7 ≈ 0.286, so 10 damage defers
            // ceil(2.86)=3 and 7 lands now.
            float percent = (s + 1.0F) / (s + 6.0F);
            percent = ProcPower.chance(defender, percent);
            int deferred;
            // When ProcPower pushes the share to 1 or above, the amount is divided instead; a
            // share of 1.25 on 10 damage gives 8.
            if (percent >= 1.0F) deferred = Math.round(amount / percent);
            else deferred = (int) Math.ceil(amount * percent);
            // The cap is ceil(amount), so 2.5 damage can defer 3, and the immediate part is
            // clamped to 0 below.
            deferred = Math.min(deferred, (int) Math.ceil(amount));
            if (deferred > 0) {
                float immediate = amount - deferred;
                event.setAmount(Math.max(0.0F, immediate));
                amount = event.getAmount();
                // The debt goes to DeferredDamageEffect, and sources it reports as deferred return
                // early at the top of this method, so they are not deferred again.
                DeferredDamageEffect.addDeferred(defender, deferred);
            }
        }

        // Herbal Armor: absorb after viscosity debt and before Potential/Entanglement.
        float blocked = HerbalArmorEffect.absorb(defender, amount);
        // Absorption receives the post-viscosity amount, so only the part landing now is soaked;
        // the blocked amount is subtracted and clamped at zero.
        if (blocked > 0) {
            event.setAmount(Math.max(0, amount - blocked));
            amount = event.getAmount();
        }

        // Anti-Magic: reduce direct magic damage only. Triggers from Witch/lightning source tags.
        int anti = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.CHEST, ANTI_MAGIC);
        // The reduction is uniform between s and round(3+1.5s); s=2 gives 2 to 6. The Math.max
        // keeps the nextInt bound at least 1.
        if (anti > 0 && isMagicDamage(src)) {
            int s = EnchantLevels.spd(anti);
            int min = s;
            int max = Math.round(3.0F + s * 1.5F);
            int roll = min + defender.getRandom().nextInt(Math.max(1, max - min + 1));
            event.setAmount(Math.max(0, amount - roll));
            amount = event.getAmount();
        }

        // Keep charm ticking down when hit.
        if (defender.hasEffect(ModEffects.CHARMED)) {
            var inst = defender.getEffect(ModEffects.CHARMED);
            if (inst != null) {
                int neu = Math.max(0, inst.getDuration() - 100);
                defender.removeEffect(ModEffects.CHARMED);
                if (neu > 0) defender.addEffect(new MobEffectInstance(ModEffects.CHARMED, neu, 0, false, true, true));
            }
        }

        // Potential: small chance to gain one hunger chunk.
        tryPotential(server, defender);

        // Every stage below needs a living attacker other than the defender, so environmental
        // damage and self-damage stop here, while Potential above has already run.
        if (!(attackerEnt instanceof LivingEntity attacker) || attacker == defender) return;

        // Entanglement: chance to grant herbal armor when hit.
        int ent = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.FEET, ENTANGLEMENT);
        // ProcPower.chance adjusts the base 25% proc chance; the pool is (s+5) times
        // ProcPower.multiplier, rounded, so s=1 with multiplier 1 gives 6.
        if (ent > 0 && defender.getRandom().nextFloat() < ProcPower.chance(defender, 0.25F)) {
            float pool = Math.round((EnchantLevels.spd(ent) + 5.0F) * ProcPower.multiplier(defender));
            HerbalArmorEffect.apply(defender, pool);
        }

        // Repulsion: knock back nearby attackers.
        int rep = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.CHEST, REPULSION);
        // Only attackers closer than 3.5 blocks can be pushed. The chance rep/(rep+4) uses the raw
        // level, not EnchantLevels.spd: level 1 gives 20% and level 4 gives 50%.
        if (rep > 0 && attacker.distanceTo(defender) < 3.5D) {
            float chance = rep / (float)(rep + 4);
            if (defender.getRandom().nextFloat() < chance) {
                // Push the attacker away from the defender horizontally, with a slight lift.
                Vec3 away = attacker.position().subtract(defender.position()).normalize().scale(1.2D);
                // Only the horizontal parts of the length-1.2 vector are used, plus a fixed 0.35
                // upward push added to the attacker's current motion.
                attacker.setDeltaMovement(attacker.getDeltaMovement().add(away.x, 0.35D, away.z));
            }
        }

        // Affection: charm the attacker briefly.
        int aff = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.HEAD, AFFECTION);
        // The chance is (s+3)/(s+20), so s=1 gives 4/21 ≈ 19%. The charm lasts 200 ticks, and the
        // charmer link set here is what onCharmedTarget and onCharmedMelee check; a mob currently
        // targeting the defender also drops that target.
        if (aff > 0) {
            int s = EnchantLevels.spd(aff);
            float chance = (s + 3.0F) / (s + 20.0F);
            if (defender.getRandom().nextFloat() < chance) {
                attacker.addEffect(new MobEffectInstance(ModEffects.CHARMED, 200, 0, false, true, true));
                CharmedEffect.setCharmer(attacker, defender);
                if (attacker instanceof Mob mob && mob.getTarget() == defender) mob.setTarget(null);
            }
        }

        // Bloody Thorns: rare bleed on armor hit.
        int thorns = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.CHEST, BLOODY_THORNS);
        // The chance is (s+2)/(s+12), so s=1 gives 3/13 ≈ 23%; bleeding lasts 240 ticks at
        // amplifier 3+s.
        if (thorns > 0) {
            int s = EnchantLevels.spd(thorns);
            float chance = (s + 2.0F) / (s + 12.0F);
            if (defender.getRandom().nextFloat() < chance) {
                int amp = 3 + s;
                attacker.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 240, amp, false, true, true));
            }
        }
    }

    /**
     * Only players benefit. The chance pot/(pot+5) uses the raw level, so level 1 gives 1/6. Food
     * rises by one, capped at 20, and saturation then rises by one but is capped at the new food
     * level.
     */
    private static void tryPotential(ServerLevel server, LivingEntity defender) {
        int pot = ArmorEnchantHelper.getLevel(server, defender, EquipmentSlot.LEGS, POTENTIAL);
        if (pot <= 0 || !(defender instanceof Player player)) return;

        float chance = pot / (float)(pot + 5);
        if (player.getRandom().nextFloat() >= chance) return;

        FoodData food = player.getFoodData();
        food.setFoodLevel(Math.min(20, food.getFoodLevel() + 1));
        food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + 1.0F));
    }

    /**
     * Treats the witch-resistant and lightning damage type tags as magic, which differs from the
     * NeoForge IS_MAGIC tag the arcane armor handler checks.
     */
    private static boolean isMagicDamage(DamageSource source) {
        return source.is(DamageTypeTags.WITCH_RESISTANT_TO) || source.is(DamageTypeTags.IS_LIGHTNING);
    }

    // Herbal Armor: cleared on jump.
    @SubscribeEvent
    public static void onHerbalJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide()) return;
        if (e.hasEffect(ModEffects.HERBAL_ARMOR)) HerbalArmorEffect.clear(e);
    }

    /**
     * Runs for every living entity on the server. Camouflage, brimstone and the sprint check run
     * only when tickCount is a multiple of 5, but the speed modifiers are rebuilt every tick.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!(living.level() instanceof ServerLevel server)) return;
        if ((living.tickCount % 5) == 0) {
            // Herbal Armor: remove while sprinting.
            if (living.isSprinting() && living.hasEffect(ModEffects.HERBAL_ARMOR)) HerbalArmorEffect.clear(living);

            // Camouflage: fully concealed => True Invisibility.
            int cam = ArmorEnchantHelper.getLevel(server, living, EquipmentSlot.HEAD, CAMOUFLAGE);
            // The duration is (3+s) seconds, so s=2 gives 100 ticks, applied with particles hidden
            // and the icon shown. It is refreshed only when missing or under 40 ticks, so the
            // 5-tick check renews it before it lapses without cutting a longer one.
            if (cam > 0 && isFullyConcealed(living)) {
                int seconds = 3 + EnchantLevels.spd(cam);
                int want = seconds * 20;
                var existing = living.getEffect(ModEffects.TRUE_INVISIBILITY);
                if (existing == null || existing.getDuration() < 40) {
                    living.forceAddEffect(new MobEffectInstance(ModEffects.TRUE_INVISIBILITY, want, 0, false, false, true), null);
                }
            }

            // Brimstone rules while worn.
            int brim = ArmorEnchantHelper.getLevel(server, living, EquipmentSlot.CHEST, BRIMSTONE);
            // Repeats the brimstone clearing done in the damage handler, so fire and BURNING
            // gained outside damage events are removed too.
            if (brim > 0) {
                if (living.hasEffect(ModEffects.BURNING)) living.removeEffect(ModEffects.BURNING);
                if (!living.isInLava() && living.getRemainingFireTicks() > 0) living.clearFire();
            }
        }

        updateSpeedModifiers(server, living);
    }

    /**
     * Both modifiers are removed and then re-added only while their conditions hold, so leaving
     * water or an enemy coming near takes effect on the next tick. Swiftness multiplies total
     * speed by 1.20+0.04s, adding +0.24 at s=1, and only when no enemy is within 3.5 blocks.
     */
    private static void updateSpeedModifiers(ServerLevel server, LivingEntity living) {
        AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        speed.removeModifier(SWIFT_MOD);
        speed.removeModifier(FLOW_MOD);

        int swift = ArmorEnchantHelper.getLevel(server, living, EquipmentSlot.LEGS, SWIFTNESS);
        if (swift > 0 && !enemyNear(living, 3.5D)) {
            double mult = 1.20D + 0.04D * EnchantLevels.spd(swift);
            speed.addTransientModifier(new AttributeModifier(SWIFT_MOD, mult - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        int flow = ArmorEnchantHelper.getLevel(server, living, EquipmentSlot.LEGS, FLOW);
        // In water the factor is 2+0.25s, which is 2.25 (+1.25) at s=1; in rain only, 35% of the
        // bonus applies, giving 1.4375 (+0.4375).
        if (flow > 0 && (living.isInWater() || living.isInWaterOrRain())) {
            double mult = 2.00D + 0.25D * EnchantLevels.spd(flow);
            if (!living.isInWater()) mult = 1.0D + (mult - 1.0D) * 0.35D;
            speed.addTransientModifier(new AttributeModifier(FLOW_MOD, mult - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * A charmed entity may not pick its recorded charmer as a target; every other target is
     * allowed.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onCharmedTarget(net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget == null) return;
        if (!entity.hasEffect(ModEffects.CHARMED)) return;
        if (CharmedEffect.isCharmedBy(entity, newTarget)) event.setCanceled(true);
    }

    /**
     * Only direct hits are canceled: when the direct entity differs from the attacker, as with a
     * projectile, the charmed attacker's damage to its charmer still applies.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onCharmedMelee(LivingIncomingDamageEvent event) {
        Entity atk = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (!(atk instanceof LivingEntity attacker)) return;
        if (!attacker.hasEffect(ModEffects.CHARMED)) return;
        if (direct != null && direct != attacker) return;
        LivingEntity target = event.getEntity();
        if (CharmedEffect.isCharmedBy(attacker, target)) {
            event.setAmount(0);
            event.setCanceled(true);
        }
    }

    /**
     * Counts living mobs that implement Enemy within the bounding box inflated by range on every
     * side; the && above skips this search unless Swiftness is worn.
     */
    private static boolean enemyNear(LivingEntity self, double range) {
        return !self.level().getEntitiesOfClass(Mob.class, self.getBoundingBox().inflate(range), m -> m.isAlive() && m instanceof Enemy).isEmpty();
    }

    /**
     * Both the feet block and the block at 90% of body height must conceal, so for a 1.8-tall
     * entity it checks y+1.62; a two-block plant such as tall grass covers both.
     */
    private static boolean isFullyConcealed(LivingEntity e) {
        BlockPos feet = e.blockPosition();
        BlockPos head = BlockPos.containing(e.getX(), e.getY() + e.getBbHeight() * 0.9D, e.getZ());
        return isConcealBlock(e.level().getBlockState(feet)) && isConcealBlock(e.level().getBlockState(head));
    }

    private static boolean isConcealBlock(BlockState st) {
        if (st.is(net.minecraft.world.level.block.Blocks.TALL_GRASS)) return true;
        if (st.is(Blocks.LARGE_FERN)) return true;
        if (st.is(net.minecraft.world.level.block.Blocks.DEAD_BUSH)) return true;
        if (st.is(net.minecraft.world.level.block.Blocks.SUGAR_CANE)) return true;
        if (st.is(net.minecraft.world.level.block.Blocks.KELP) || st.is(Blocks.KELP_PLANT)) return true;
        if (st.is(Blocks.TWISTING_VINES) || st.is(Blocks.TWISTING_VINES_PLANT) || st.is(Blocks.WEEPING_VINES) || st.is(Blocks.WEEPING_VINES_PLANT)) return true;
        if (st.is(net.minecraft.world.level.block.Blocks.CAVE_VINES) || st.is(net.minecraft.world.level.block.Blocks.CAVE_VINES_PLANT)) return true;
        if (st.is(net.minecraft.world.level.block.Blocks.ROSE_BUSH) || st.is(net.minecraft.world.level.block.Blocks.SUNFLOWER) || st.is(net.minecraft.world.level.block.Blocks.LILAC)
                || st.is(net.minecraft.world.level.block.Blocks.PEONY)) return true;
        // Some blocks are matched by registry path only.
        var id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(st.getBlock());
        if (id != null) {
            String path = id.getPath();
            if (path.equals("pale_hanging_moss") || path.equals("pitcher_plant") || path.equals("pitcher_crop")) return true;
        }
        return false;
    }
}
