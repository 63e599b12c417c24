/*
 * Starts the mod through StandInLoader and checks three results: that registration put entries
 * into six registries, that the doomed effect's damage boost is applied only once per hit, and
 * that an edited config file is read again after reloadConfigs. Each test calls start(false)
 * itself and takes its level from newLevel.
 */
package com.elrolor.spd;

import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.init.ModEffects;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** The mod starts through the loader as the game starts it. */
class StartTest {

    @Test
    void startBindsAnEntryOfEachRegistry() {
        // The lookups below can only pass once this start has run the mod's registration.
        StandInLoader.start(false);
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(Identifier.parse("spd:bleeding")));
        assertTrue(BuiltInRegistries.POTION.containsKey(Identifier.parse("spd:potion_of_shielding_0")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.parse("spd:toxic_gas")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.parse("spd:scroll_of_terror")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.parse("spd:golden_beehive")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(Identifier.parse("spd:spd")));
        // Resolving the holder checks that the deferred entry is bound to a value, not only that
        // its key is listed.
        assertNotNull(ModEffects.BLEEDING.get());
    }

    @Test
    void eachHandlerFiresOnceSoDoomedMultipliesOnce() {
        ServerLevel level = StandInLoader.start(false).newLevel();
        ServerPlayer player = new ServerPlayer(level, "doomed");
        level.addFreshEntity(player);
        player.addEffect(new MobEffectInstance(ModEffects.DOOMED, 200, 0));
        float before = player.getHealth();
        player.hurtServer(level, level.damageSources().generic(), 6.0F);
        // A 6-point hit under doomed must cost 6 × 1.67 = 10.02 health; if two handlers each
        // applied the factor the loss would be about 16.73, which the 0.001 tolerance rejects.
        assertEquals(6.0F * 1.67F, before - player.getHealth(), 1.0E-3F);
    }

    @Test
    void aValueChangedInAConfigFileIsWhatItsReaderReturnsAfterTheReload() throws Exception {
        ServerLevel level = StandInLoader.start(false).newLevel();
        Path file = FMLPaths.CONFIGDIR.get().resolve("spd/chill_immune_entities.toml");
        String original = Files.readString(file);
        var creeper = EntityType.CREEPER.create(level, EntitySpawnReason.COMMAND);
        // Before the edit, creepers are not in the immune list.
        assertFalse(ChillImmuneEntitiesConfig.isChillImmune(creeper));
        try {
            // The file is overwritten with a one-entry list, so after the reload only creepers are
            // read as immune.
            Files.writeString(file, "immuneEntities = [\"minecraft:creeper\"]\n");
            StandInLoader.reloadConfigs();
            assertTrue(ChillImmuneEntitiesConfig.isChillImmune(creeper));
        } finally {
            // The saved text is written back and reloaded in finally, so a failing assertion does
            // not leave creepers immune for later tests that read the same config directory.
            Files.writeString(file, original);
            StandInLoader.reloadConfigs();
        }
    }
}
