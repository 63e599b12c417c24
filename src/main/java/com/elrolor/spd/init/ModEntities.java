/*
 * Declares every custom entity type in the spd namespace through one deferred register, so each
 * type is built lazily from a supplier when the entity-type registry runs, not when this class
 * loads. Each type has a ResourceKey field, created first because the builder's build call takes
 * it, followed by a holder field whose supplier sets size, spawn category, tracking range and
 * update rate. Other code reaches the built types through the holders' get, which only succeeds
 * once registration has happened.
 */
package com.elrolor.spd.init;

import com.elrolor.spd.entity.cloud.BlizzardCloudEntity;
import com.elrolor.spd.entity.cloud.ChallengeZoneEntity;
import com.elrolor.spd.entity.cloud.CorrosiveGasCloudEntity;
import com.elrolor.spd.entity.cloud.FrostCloudEntity;
import com.elrolor.spd.entity.cloud.InfernalCloudEntity;
import com.elrolor.spd.entity.cloud.ParalyticGasCloudEntity;
import com.elrolor.spd.entity.cloud.ShockingFieldEntity;
import com.elrolor.spd.entity.cloud.ShroudingFogCloudEntity;
import com.elrolor.spd.entity.cloud.StormCloudEntity;
import com.elrolor.spd.entity.cloud.ToxicGasCloudEntity;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.entity.projectile.ThrownAquaBrewEntity;
import com.elrolor.spd.entity.projectile.ThrownStoneEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration fields; each key is declared just before the holder whose
 * supplier reads it, and the supplier runs later, at registration time.
 */
public final class ModEntities {

    /**
     * Every entry below is added to this register under the spd namespace; nothing is built until
     * the register is attached to the mod event bus and the entity-type registry fires, and the
     * register rejects a path registered twice.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "spd");

    // Golden Bee
    public static final ResourceKey<EntityType<?>> GOLDEN_BEE_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "golden_bee"));

    /**
     * Golden bee is a CREATURE-category mob with a 0.7-wide, 0.6-tall hitbox, tracked by clients
     * within 8 chunks. The key path golden_bee repeats the name passed to register, so renaming
     * one without the other leaves the built type's key out of step with its registry entry.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoldenBeeEntity>> GOLDEN_BEE =
        ENTITIES.register("golden_bee", () -> EntityType.Builder.of(GoldenBeeEntity::new, MobCategory.CREATURE)
            .sized(0.7F, 0.6F)
            .clientTrackingRange(8)
            .build(GOLDEN_BEE_KEY));

    // Mirror Image
    public static final ResourceKey<EntityType<?>> MIRROR_IMAGE_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "mirror_image"));

    /**
     * Mirror image uses a 0.6 by 1.8 box, the same width and height as a player, and a 10-chunk
     * tracking range, wider than the bee's; the prismatic image below repeats these numbers
     * exactly.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MirrorImageEntity>> MIRROR_IMAGE =
        ENTITIES.register("mirror_image", () -> EntityType.Builder.of(MirrorImageEntity::new, MobCategory.CREATURE)
            .sized(0.6F, 1.8F)
            .clientTrackingRange(10)
            .build(MIRROR_IMAGE_KEY));

    // Prismatic Image
    public static final ResourceKey<EntityType<?>> PRISMATIC_IMAGE_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "prismatic_image"));

    /**
     * Shares the mirror image's size and range but builds a separate type from its own key, so the
     * two images stay distinct entity types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrismaticImageEntity>> PRISMATIC_IMAGE =
        ENTITIES.register("prismatic_image", () -> EntityType.Builder.of(PrismaticImageEntity::new, MobCategory.CREATURE)
            .sized(0.6F, 1.8F)
            .clientTrackingRange(10)
            .build(PRISMATIC_IMAGE_KEY));

    // Frost Cloud
    public static final ResourceKey<EntityType<?>> FROST_CLOUD_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "frost_cloud"));

    /**
     * Frost cloud is the only cloud with a 3 by 3 box, nine times the footprint of the 1 by 1
     * clouds that follow; updateInterval(1) sends its position to tracking clients every tick
     * instead of at the builder's default spacing.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FrostCloudEntity>> FROST_CLOUD =
        ENTITIES.register("frost_cloud", () -> EntityType.Builder.of(FrostCloudEntity::new, MobCategory.MISC)
            .sized(3.0F, 3.0F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build(FROST_CLOUD_KEY));

    // Paralytic gas cloud
    public static final ResourceKey<EntityType<?>> PARALYTIC_GAS_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "paralytic_gas"));

    /**
     * Paralytic gas starts the run of 1 by 1 MISC-category clouds that share a 16-chunk tracking
     * range and per-tick updates; toxic, corrosive, shrouding fog, storm, infernal, blizzard and
     * the shocking field copy these settings, so a change meant for all of them has to be repeated
     * in each block.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ParalyticGasCloudEntity>> PARALYTIC_GAS =
        ENTITIES.register("paralytic_gas", () -> EntityType.Builder.of(ParalyticGasCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(PARALYTIC_GAS_KEY));

    // Toxic gas cloud
    public static final ResourceKey<EntityType<?>> TOXIC_GAS_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "toxic_gas"));

    /**
     * Same 1 by 1, 16-chunk, per-tick settings as paralytic gas; only the entity class and key
     * differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ToxicGasCloudEntity>> TOXIC_GAS =
        ENTITIES.register("toxic_gas", () -> EntityType.Builder.of(ToxicGasCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(TOXIC_GAS_KEY));

    // Corrosive gas cloud
    public static final ResourceKey<EntityType<?>> CORROSIVE_GAS_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "corrosive_gas"));

    public static final DeferredHolder<EntityType<?>, EntityType<CorrosiveGasCloudEntity>> CORROSIVE_GAS =
        ENTITIES.register("corrosive_gas", () -> EntityType.Builder.of(CorrosiveGasCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(CORROSIVE_GAS_KEY));

    // Shrouding fog cloud
    public static final ResourceKey<EntityType<?>> SHROUDING_FOG_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "shrouding_fog"));

    public static final DeferredHolder<EntityType<?>, EntityType<ShroudingFogCloudEntity>> SHROUDING_FOG =
        ENTITIES.register("shrouding_fog", () -> EntityType.Builder.of(ShroudingFogCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(SHROUDING_FOG_KEY));

    // Storm cloud
    public static final ResourceKey<EntityType<?>> STORM_CLOUD_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "storm_cloud"));

    /**
     * Storm cloud keeps the shared cloud settings rather than the frost cloud's larger box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StormCloudEntity>> STORM_CLOUD =
        ENTITIES.register("storm_cloud", () -> EntityType.Builder.of(StormCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(STORM_CLOUD_KEY));

    // Infernal cloud
    public static final ResourceKey<EntityType<?>> INFERNAL_CLOUD_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "infernal_cloud"));

    public static final DeferredHolder<EntityType<?>, EntityType<InfernalCloudEntity>> INFERNAL_CLOUD =
        ENTITIES.register("infernal_cloud", () -> EntityType.Builder.of(InfernalCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(INFERNAL_CLOUD_KEY));

    // Blizzard cloud
    public static final ResourceKey<EntityType<?>> BLIZZARD_CLOUD_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "blizzard_cloud"));

    public static final DeferredHolder<EntityType<?>, EntityType<BlizzardCloudEntity>> BLIZZARD_CLOUD =
        ENTITIES.register("blizzard_cloud", () -> EntityType.Builder.of(BlizzardCloudEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(BLIZZARD_CLOUD_KEY));

    // Shocking field
    public static final ResourceKey<EntityType<?>> SHOCKING_FIELD_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "shocking_field"));

    /**
     * Shocking field also uses the shared cloud settings even though its name does not say cloud.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShockingFieldEntity>> SHOCKING_FIELD =
        ENTITIES.register("shocking_field", () -> EntityType.Builder.of(ShockingFieldEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(SHOCKING_FIELD_KEY));

    // Thrown Aqua Brew
    public static final ResourceKey<EntityType<?>> THROWN_AQUA_BREW_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "thrown_aqua_brew"));

    /**
     * Projectiles take a 0.25 by 0.25 box and an 8-chunk range, with per-tick updates like the
     * clouds. The explicit <ThrownAquaBrewEntity> type argument fixes the builder's generic type
     * instead of leaving it to inference from the constructor reference.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownAquaBrewEntity>> THROWN_AQUA_BREW =
        ENTITIES.register("thrown_aqua_brew", () -> EntityType.Builder.<ThrownAquaBrewEntity>of(ThrownAquaBrewEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build(THROWN_AQUA_BREW_KEY));

    // Thrown Stone
    public static final ResourceKey<EntityType<?>> THROWN_STONE_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "thrown_stone"));

    /**
     * Thrown stone matches the aqua brew's settings exactly, differing only in entity class and
     * key.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownStoneEntity>> THROWN_STONE =
        ENTITIES.register("thrown_stone", () -> EntityType.Builder.<ThrownStoneEntity>of(ThrownStoneEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build(THROWN_STONE_KEY));

    // Challenge Zone
    public static final ResourceKey<EntityType<?>> CHALLENGE_ZONE_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
        Identifier.fromNamespaceAndPath("spd", "challenge_zone"));

    /**
     * Challenge zone is configured like the 1 by 1 clouds: MISC category, 16-chunk range, per-tick
     * updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChallengeZoneEntity>> CHALLENGE_ZONE =
        ENTITIES.register("challenge_zone", () -> EntityType.Builder.of(ChallengeZoneEntity::new, MobCategory.MISC)
            .sized(1.0F, 1.0F)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(CHALLENGE_ZONE_KEY));

    /**
     * Private constructor leaves the class as a holder of static registration fields with no
     * instances.
     */
    private ModEntities() {}
}
