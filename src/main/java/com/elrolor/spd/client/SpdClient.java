/*
 * Wires the mod's client-side rendering into the NeoForge mod event bus. Three handlers run during
 * client setup. One registers the baked model layer for the golden bee model. One binds a renderer
 * factory to each custom entity type. The last registers GUI extensions that hide selected mob
 * effects from the HUD and inventory. The renderers and layers are needed before those entities
 * can be drawn, so these registrations must happen in these events rather than later at runtime.
 */
package com.elrolor.spd.client;

import com.elrolor.spd.client.model.Modelgoldenbee4;
import com.elrolor.spd.client.renderer.cloud.BlizzardCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.ChallengeZoneRenderer;
import com.elrolor.spd.client.renderer.cloud.CorrosiveGasCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.FrostCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.InfernalCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.ParalyticGasCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.ShockingFieldRenderer;
import com.elrolor.spd.client.renderer.cloud.ShroudingFogCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.StormCloudRenderer;
import com.elrolor.spd.client.renderer.cloud.ToxicGasCloudRenderer;
import com.elrolor.spd.client.renderer.mob.GoldenBeeRenderer;
import com.elrolor.spd.client.renderer.mob.MirrorImageRenderer;
import com.elrolor.spd.client.renderer.mob.PrismaticImageRenderer;
import com.elrolor.spd.client.renderer.projectile.ThrownAquaBrewRenderer;
import com.elrolor.spd.client.renderer.projectile.ThrownStoneRenderer;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;

import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "spd", value = Dist.CLIENT)
public final class SpdClient {

    private SpdClient() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer must be registered before the golden bee renderer is constructed, because that
        // renderer bakes its model from this location.
        event.registerLayerDefinition(Modelgoldenbee4.LAYER_LOCATION, Modelgoldenbee4::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Entities
        event.registerEntityRenderer(ModEntities.GOLDEN_BEE.get(), GoldenBeeRenderer::new);

		// Image entities
		event.registerEntityRenderer(ModEntities.MIRROR_IMAGE.get(), MirrorImageRenderer::new);
		event.registerEntityRenderer(ModEntities.PRISMATIC_IMAGE.get(), PrismaticImageRenderer::new);

        // Clouds / fields
        event.registerEntityRenderer(ModEntities.FROST_CLOUD.get(), FrostCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.PARALYTIC_GAS.get(), ParalyticGasCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.TOXIC_GAS.get(), ToxicGasCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.CORROSIVE_GAS.get(), CorrosiveGasCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.SHROUDING_FOG.get(), ShroudingFogCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.STORM_CLOUD.get(), StormCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.INFERNAL_CLOUD.get(), InfernalCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.BLIZZARD_CLOUD.get(), BlizzardCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.SHOCKING_FIELD.get(), ShockingFieldRenderer::new);

		// Projectiles
		event.registerEntityRenderer(ModEntities.THROWN_AQUA_BREW.get(), ThrownAquaBrewRenderer::new);
		event.registerEntityRenderer(ModEntities.THROWN_STONE.get(), ThrownStoneRenderer::new);

		// Zones
		event.registerEntityRenderer(ModEntities.CHALLENGE_ZONE.get(), ChallengeZoneRenderer::new);
	}

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Always hide the potion icons/bars for our "invisible" host effects.
        IClientMobEffectExtensions hidden = new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInGui(MobEffectInstance instance) {
                return false;
            }

            @Override
            public boolean isVisibleInInventory(MobEffectInstance instance) {
                return false;
            }
        };

        // Only these four effects are hidden. Every other mod effect keeps its default icon in the
        // HUD and inventory.
        event.registerMobEffect(hidden, ModEffects.REGENERATIVE_HEALING.get());
        event.registerMobEffect(hidden, ModEffects.AQUATIC_HEALING.get());
        event.registerMobEffect(hidden, ModEffects.HONEYED_HEALING.get());
        event.registerMobEffect(hidden, ModEffects.HERBAL_ARMOR.get());
    }
}
