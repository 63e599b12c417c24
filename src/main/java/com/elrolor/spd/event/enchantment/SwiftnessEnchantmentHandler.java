/*
 * Each server tick, every fourth tick per living entity, this strips the swiftness speed modifier
 * from the entity's movement speed and re-adds it only when some armor piece carries the
 * enchantment and no live hostile mob is within 3.5 blocks. Because the modifier is transient and
 * always removed before being recomputed, it never stacks, and it disappears within four ticks
 * once the armor comes off or an enemy approaches.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Swiftness on any equipped armor: +20% movement speed (+4% per scaled level, times proc power)
 * when no enemy is within 3.5 blocks.
 */
@EventBusSubscriber(modid = "spd")
public final class SwiftnessEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "swiftness"));

    /**
     * Fixed modifier id, so that removeModifier on the next pass finds and replaces the one added
     * here.
     */
    private static final Identifier SWIFT_MOD =
            Identifier.fromNamespaceAndPath("spd", "swiftness_move");

    private SwiftnessEnchantmentHandler() {
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (!(living.level() instanceof ServerLevel server)) {
            return;
        }
        // tickCount & 3 is zero only for multiples of four (0, 4, 8, ...), so the work runs on one
        // tick in four.
        if ((living.tickCount & 3) != 0) {
            return;
        }

        AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // Removed before the level and enemy checks, so a failing check leaves the entity with no
        // bonus at all.
        speed.removeModifier(SWIFT_MOD);

        int level = ArmorEnchantHelper.getAnyArmorLevel(server, living, KEY);
        if (level <= 0) {
            return;
        }

        if (enemyNear(living, 3.5)) {
            return;
        }

        int s = EnchantLevels.spd(level);
        // Example: scaled level 2 and proc multiplier 1 give 1.20 + 0.08 = 1.28, so the modifier
        // amount is 0.28 and ADD_MULTIPLIED_TOTAL scales final speed by 1.28.
        double mult = (1.20D + 0.04D * s) * ProcPower.multiplier(living);
        speed.addTransientModifier(new AttributeModifier(
                SWIFT_MOD,
                mult - 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * The search area is the entity's bounding box grown by range on every side, a box rather than
     * a sphere, and only alive Mob instances that also implement Enemy count.
     */
    private static boolean enemyNear(LivingEntity self, double range) {
        return !self.level().getEntitiesOfClass(
                Mob.class,
                self.getBoundingBox().inflate(range),
                m -> m.isAlive() && m instanceof Enemy).isEmpty();
    }
}
