/*
 * Checks the client start run through StandInLoader. It tests that the client event subscribers
 * register, and that the renderer map built from the registration events holds the mod's
 * renderers. It also tests that four healing effects are hidden, and that the golden bee and image
 * renderers take their texture, scale and arm poses from entity state. renderers() starts the
 * loader before EntityRenderers builds the map from the vanilla model set. state() lets a renderer
 * typed with wildcards build a render state for a given entity. Render states are built again
 * after each change to an entity, because the asserts read the state and not the entity.
 */
package com.elrolor.spd.client;

import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.client.renderer.cloud.ChallengeZoneRenderer;
import com.elrolor.spd.client.renderer.cloud.FrostCloudRenderer;
import com.elrolor.spd.client.renderer.mob.GoldenBeeRenderState;
import com.elrolor.spd.client.renderer.mob.GoldenBeeRenderer;
import com.elrolor.spd.client.renderer.mob.MirrorImageRenderer;
import com.elrolor.spd.client.renderer.mob.PrismaticImageRenderer;
import com.elrolor.spd.client.renderer.projectile.ThrownAquaBrewRenderer;
import com.elrolor.spd.client.renderer.projectile.ThrownStoneRenderer;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel.ArmPose;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import org.junit.jupiter.api.Test;

/** The client start: subscribers, the registration events and the renderers built from them. */
class ClientStartTest {

    private static Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        // The loader is started with true, as in the client-start test, before every registered
        // renderer is created.
        StandInLoader.start(true);
        return EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(EntityModelSet.vanilla()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends net.minecraft.world.entity.Entity, S extends net.minecraft.client.renderer.entity.state.EntityRenderState>
            S state(EntityRenderer<?, ?> renderer, T entity) {
        // The unchecked cast binds the wildcard types to the entity and state at hand; the partial
        // tick is 0.
        return ((EntityRenderer<T, S>) renderer).createRenderState(entity, 0.0F);
    }

    @Test
    void clientStartRegistersEveryClientSubscriberWithoutError() {
        // Starts with false first, then with true, which must not throw; its report lists the
        // registered subscribers.
        StandInLoader.start(false);
        List<String> report = assertDoesNotThrow(() -> StandInLoader.start(true)).report();
        // reduce keeps the last matching line, so the check reads the report entry from the latest
        // start.
        String line = report.stream().filter(l -> l.startsWith("Registered @EventBusSubscriber classes (CLIENT)"))
                .reduce((a, b) -> b).orElseThrow();
        // Each of the three client subscriber names must appear on that line.
        for (String name : new String[] {"SpdClient", "BlindedClientHandlers", "FrozenClientHandlers"}) assertTrue(line.contains(name), line);
    }

    @Test
    void spdClientRegistersTheBeeLayerARendererForEachTypeAndHidesFourIcons() {
        Map<EntityType<?>, EntityRenderer<?, ?>> map = renderers();
        assertInstanceOf(GoldenBeeRenderer.class, map.get(ModEntities.GOLDEN_BEE.get()));  // baked from Modelgoldenbee4's layer
        assertInstanceOf(MirrorImageRenderer.class, map.get(ModEntities.MIRROR_IMAGE.get()));
        assertInstanceOf(PrismaticImageRenderer.class, map.get(ModEntities.PRISMATIC_IMAGE.get()));
        assertInstanceOf(FrostCloudRenderer.class, map.get(ModEntities.FROST_CLOUD.get()));
        assertInstanceOf(ChallengeZoneRenderer.class, map.get(ModEntities.CHALLENGE_ZONE.get()));
        assertInstanceOf(ThrownAquaBrewRenderer.class, map.get(ModEntities.THROWN_AQUA_BREW.get()));
        assertInstanceOf(ThrownStoneRenderer.class, map.get(ModEntities.THROWN_STONE.get()));
        // For these eight cloud and gas types, any renderer at all is enough.
        for (var type : List.of(ModEntities.PARALYTIC_GAS, ModEntities.TOXIC_GAS, ModEntities.CORROSIVE_GAS, ModEntities.SHROUDING_FOG,
                ModEntities.STORM_CLOUD, ModEntities.INFERNAL_CLOUD, ModEntities.BLIZZARD_CLOUD, ModEntities.SHOCKING_FIELD)) {
            assertNotNull(map.get(type.get()), type.getId().toString());
        }

        // Each of the four healing effects must be hidden both in the on-screen effect list and in
        // the inventory.
        for (var hidden : List.of(ModEffects.REGENERATIVE_HEALING, ModEffects.AQUATIC_HEALING, ModEffects.HONEYED_HEALING, ModEffects.HERBAL_ARMOR)) {
            MobEffectInstance inst = new MobEffectInstance(hidden, 100);
            assertFalse(IClientMobEffectExtensions.of(inst).isVisibleInGui(inst), hidden.getId().toString());
            assertFalse(IClientMobEffectExtensions.of(inst).isVisibleInInventory(inst), hidden.getId().toString());
        }
        // The separate GUI twin of regenerative healing stays visible.
        MobEffectInstance twin = new MobEffectInstance(ModEffects.REGENERATIVE_HEALING_GUI, 100);
        assertTrue(IClientMobEffectExtensions.of(twin).isVisibleInGui(twin));
    }

    /** Records the scalings a render applies. */
    private static final class ScaleLog extends PoseStack {
        /**
         * Only the x factor is kept; the render checks look for a uniform 0.5.
         */
        final List<Float> scales = new ArrayList<>();

        @Override
        public void scale(float x, float y, float z) {
            // Records the factor before passing it on, so the pose still scales as normal.
            scales.add(x);
            super.scale(x, y, z);
        }
    }

    @Test
    void goldenBeeTextureFollowsItsStateAndBabiesAreScaled() {
        GoldenBeeRenderer renderer = (GoldenBeeRenderer) renderers().get(ModEntities.GOLDEN_BEE.get());
        ServerLevel level = StandInLoader.start(true).newLevel();
        GoldenBeeEntity bee = new GoldenBeeEntity(ModEntities.GOLDEN_BEE.get(), level);
        // The texture has four forms, one for each mix of nectar and anger; a positive anger time
        // counts as angry.
        assertEquals("spd:textures/entities/golden_bee.png", renderer.getTextureLocation(state(renderer, bee)).toString());
        bee.markNectarForHive();
        assertEquals("spd:textures/entities/golden_bee_nectar.png", renderer.getTextureLocation(state(renderer, bee)).toString());
        bee.setRemainingPersistentAngerTime(200);
        assertEquals("spd:textures/entities/golden_bee_angry_nectar.png", renderer.getTextureLocation(state(renderer, bee)).toString());
        // Clearing nectar while anger remains gives the plain angry texture.
        bee.clearNectarFlag();
        assertEquals("spd:textures/entities/golden_bee_angry.png", renderer.getTextureLocation(state(renderer, bee)).toString());

        // An adult render never scales by 0.5.
        ScaleLog adult = new ScaleLog();
        renderer.render(state(renderer, bee), adult);
        assertFalse(adult.scales.contains(0.5F));
        // A baby gets its own texture even while angry, and its render scales by 0.5.
        bee.setBaby(true);
        GoldenBeeRenderState baby = state(renderer, bee);
        assertEquals("spd:textures/entities/golden_bee_baby.png", renderer.getTextureLocation(baby).toString());
        ScaleLog log = new ScaleLog();
        renderer.render(baby, log);
        assertTrue(log.scales.contains(0.5F), log.scales.toString());
    }

    @Test
    void imageRenderersDrawAPlayerWithArmourAndTheHeldItemsPoses() {
        Map<EntityType<?>, EntityRenderer<?, ?>> map = renderers();
        ServerLevel level = StandInLoader.start(true).newLevel();
        MirrorImageRenderer mirror = (MirrorImageRenderer) map.get(ModEntities.MIRROR_IMAGE.get());
        PrismaticImageRenderer prismatic = (PrismaticImageRenderer) map.get(ModEntities.PRISMATIC_IMAGE.get());
        // Both image renderers draw armour through a humanoid armour layer.
        assertTrue(mirror.getLayers().stream().anyMatch(l -> l instanceof HumanoidArmorLayer));
        assertTrue(prismatic.getLayers().stream().anyMatch(l -> l instanceof HumanoidArmorLayer));

        MirrorImageEntity image = new MirrorImageEntity(ModEntities.MIRROR_IMAGE.get(), level);
        image.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        image.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        image.startUsingItem(InteractionHand.OFF_HAND);
        HumanoidRenderState s = state(mirror, image);
        // Images use the default player skin.
        assertEquals(DefaultPlayerSkin.getDefaultTexture(), mirror.getTextureLocation(s));
        assertEquals(ArmPose.BLOCK, s.leftArmPose);   // the shield being raised
        assertEquals(ArmPose.ITEM, s.rightArmPose);   // a held bow not in use
        image.stopUsingItem();
        // Once the bow in the main hand is in use, the right arm switches to the bow-and-arrow
        // pose.
        image.startUsingItem(InteractionHand.MAIN_HAND);
        assertEquals(ArmPose.BOW_AND_ARROW, ((HumanoidRenderState) state(mirror, image)).rightArmPose);
        image.stopUsingItem();

        PrismaticImageEntity prism = new PrismaticImageEntity(ModEntities.PRISMATIC_IMAGE.get(), level);
        ItemStack crossbow = new ItemStack(Items.CROSSBOW);
        prism.setItemInHand(InteractionHand.MAIN_HAND, crossbow);
        // A crossbow being charged gives the charge pose; once it holds an arrow and charging
        // stops, it gives the hold pose.
        prism.setChargingCrossbow(true);
        assertEquals(ArmPose.CROSSBOW_CHARGE, ((HumanoidRenderState) state(prismatic, prism)).rightArmPose);
        prism.setChargingCrossbow(false);
        crossbow.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(new ItemStack(Items.ARROW)));
        assertEquals(ArmPose.CROSSBOW_HOLD, ((HumanoidRenderState) state(prismatic, prism)).rightArmPose);
        // A trident shows the plain item pose until the image turns aggressive, and then the
        // throwing pose.
        prism.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
        assertEquals(ArmPose.ITEM, ((HumanoidRenderState) state(prismatic, prism)).rightArmPose);
        prism.setAggressive(true);
        assertEquals(ArmPose.THROW_TRIDENT, ((HumanoidRenderState) state(prismatic, prism)).rightArmPose);
    }
}
