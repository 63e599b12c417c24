/*
 * Every 10 ticks on the server, checks each living entity that wears this enchantment. If the
 * block at its feet and the block near eye level are both listed foliage, it gives the entity
 * TRUE_INVISIBILITY. The duration comes from the level, converted by EnchantLevels.spd and scaled
 * by ProcPower, with a one-second floor. The effect is added again on every passing check, so the
 * entity has to keep meeting the foliage test to keep getting it.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Camouflage (full): if the wearer is fully concealed by foliage,
 * grant {@link ModEffects#TRUE_INVISIBILITY} for (3 + level/2) * ProcPower seconds.
 *
 * Periodic check (every 10 ticks). If invisibility is removed, we will re-apply
 * it as long as foliage concealment is still satisfied.
 */
@EventBusSubscriber(modid = "spd")
public final class CamouflageEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "camouflage"));

    private CamouflageEnchantmentHandler() {}

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e)) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        // Entities are checked only when their own tickCount is a multiple of 10, which is twice a
        // second at the normal rate.
        if ((e.tickCount % 10) != 0) return;

        int lvl = ArmorEnchantHelper.getAnyArmorLevel(level, e, KEY);
        if (lvl <= 0) return;

        // We only enforce when fully concealed.
        if (!isFullyConcealed(e)) return;

        // The time is (3 + s/2) × multiplier, in seconds. With s = 4 and a multiplier of 1.0 that
        // is 5 s, or 100 ticks. An odd s keeps the half second: s = 3 gives 4.5 s, or 90 ticks.
        int s = EnchantLevels.spd(lvl);
        float seconds = (3.0F + (float) s / 2.0F) * ProcPower.multiplier(e);
        // The 20-tick floor keeps at least one second of effect even when the multiplier is tiny
        // or zero.
        int ticks = Math.max(20, Math.round(seconds * 20f));

        // True invisibility via ModEffect. Ambient=false, visible=true, showIcon=true.
        e.addEffect(new MobEffectInstance(ModEffects.TRUE_INVISIBILITY, ticks, 0, false, true, true));
    }

    /** Conditions: the tile at feet AND the tile around eye-level are both valid foliage. */
    private static boolean isFullyConcealed(LivingEntity e) {
        // The feet block is the entity's block position. The eye point sits at 90% of the
        // bounding-box height, so a 1.8-tall entity is tested 1.62 above its feet. A short entity
        // may have both points in the same block, so a single foliage block can cover it.
        BlockPos feet = e.blockPosition();
        // approximate eye block; go up ~90% of height
        BlockPos eyes = BlockPos.containing(e.getX(), e.getY() + e.getBbHeight() * 0.9, e.getZ());
        return isConcealBlock(e.level().getBlockState(feet))
                && isConcealBlock(e.level().getBlockState(eyes));
    }

    /** ACCEPTABLE concealment foliage. */
    private static boolean isConcealBlock(BlockState st) {
        // Vanilla block checks
        if (st.is(Blocks.TALL_GRASS)) return true;
        // Two-block plants such as this one, tall grass and the four tall flowers below all pass
        // on both halves, since st.is compares only the block and not its half. One plant can
        // therefore cover both test points.
        if (st.is(Blocks.LARGE_FERN)) return true;
        if (st.is(Blocks.DEAD_BUSH)) return true;
        if (st.is(Blocks.SUGAR_CANE)) return true;
        // Kelp and kelp plant are separate blocks for the tip and the stem, so both must be listed
        // for a column to count; the vine pairs below follow the same rule.
        if (st.is(Blocks.KELP)) return true;
        if (st.is(Blocks.KELP_PLANT)) return true;
        if (st.is(Blocks.TWISTING_VINES)) return true;
        if (st.is(Blocks.TWISTING_VINES_PLANT)) return true;
        if (st.is(Blocks.WEEPING_VINES)) return true;
        if (st.is(Blocks.WEEPING_VINES_PLANT)) return true;
        if (st.is(Blocks.CAVE_VINES)) return true;
        if (st.is(Blocks.CAVE_VINES_PLANT)) return true;
        if (st.is(Blocks.ROSE_BUSH)) return true;
        if (st.is(Blocks.SUNFLOWER)) return true;
        if (st.is(Blocks.LILAC)) return true;
        if (st.is(Blocks.PEONY)) return true;

        // Targeted allowances by registry path (works across namespaces):
        Identifier id = BuiltInRegistries.BLOCK.getKey(st.getBlock());
        // These checks look at the path alone and ignore the namespace, so any block registered
        // with one of these paths counts.
        if (id != null) {
            String path = id.getPath();
            if (path.equals("pale_hanging_moss")) return true;
            if (path.equals("pitcher_plant")) return true;
            if (path.equals("pitcher_crop")) return true;
        }
        // Every block not matched above gives no cover, and a single non-matching test point
        // cancels the effect for that check.
        return false;
    }
}
