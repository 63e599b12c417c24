/*
 * Slows the charging of bows, crossbows and tridents while the user has the CHILLED effect. On
 * each use tick it turns the chill's remaining duration into a speed factor through
 * ChilledEffect.speedFactor. With a chance of about one minus that factor, it then adds one tick
 * to the remaining use duration.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.ChilledEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "spd")
public final class ChilledRangedSlowHandler {
    private ChilledRangedSlowHandler() {}

    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance chill = entity.getEffect(ModEffects.CHILLED);
        if (chill == null) {
            return;
        }

        ItemStack stack = event.getItem();
        if (!isRangedChargeItem(stack.getItem())) {
            return;
        }

        double factor = ChilledEffect.speedFactor(chill.getDuration()); // [0,1]
        // factor=1 => unaffected, factor=0 => nearly stunned
        if (factor >= 0.999) {
            return;
        }

        // nextDouble is in [0,1), so this branch runs with a chance of about 1 - factor. For
        // example, a factor of 0.6 extends the use on roughly 40% of ticks, and a factor of 0
        // extends it on nearly every tick.
        if (entity.getRandom().nextDouble() > factor) {
            event.setDuration(event.getDuration() + 1);
        }
    }

    /**
     * Matching uses instanceof, so subclasses of these three items count too; any other used item,
     * such as food, is left alone.
     */
    private static boolean isRangedChargeItem(Item item) {
        return item instanceof BowItem
            || item instanceof CrossbowItem
            || item instanceof TridentItem;
    }
}
