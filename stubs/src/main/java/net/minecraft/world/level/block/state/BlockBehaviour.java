// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    /**
     * Accepts properties whose id was never set, where the game's constructor fails with a "Block
     * id not set" error.
     */
    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() { return properties; }

    public static class Properties {
        public ResourceKey<Block> id;
        public MapColor mapColor = MapColor.NONE;
        public boolean hasCollision = true;
        public SoundType soundType = SoundType.STONE;
        public float explosionResistance;
        public float destroyTime;
        public boolean isRandomlyTicking;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean ignitedByLava;
        public boolean liquid;
        public boolean replaceable;
        public boolean requiresCorrectToolForDrops;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties src = block.properties;
            Properties p = new Properties();
            p.mapColor = src.mapColor;
            p.hasCollision = src.hasCollision;
            p.soundType = src.soundType;
            p.explosionResistance = src.explosionResistance;
            p.destroyTime = src.destroyTime;
            p.isRandomlyTicking = src.isRandomlyTicking;
            p.canOcclude = src.canOcclude;
            p.isAir = src.isAir;
            p.ignitedByLava = src.ignitedByLava;
            p.liquid = src.liquid;
            p.replaceable = src.replaceable;
            p.requiresCorrectToolForDrops = src.requiresCorrectToolForDrops;
            return p;
        }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }

        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties noOcclusion() { this.canOcclude = false; return this; }

        public Properties sound(SoundType type) { this.soundType = type; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties instabreak() { return strength(0.0F); }

        public Properties randomTicks() { this.isRandomlyTicking = true; return this; }

        public Properties air() { this.isAir = true; return this; }

        public Properties ignitedByLava() { this.ignitedByLava = true; return this; }

        public Properties liquid() { this.liquid = true; return this; }

        public Properties replaceable() { this.replaceable = true; return this; }

        public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }
    }
}
