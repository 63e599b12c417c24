// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.block;

/**
 * Holds only volume and pitch; the game's SoundType also carries the break, step, place, hit and
 * fall sound events, which this stub lacks.
 */
public class SoundType {
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);
    public static final SoundType SAND = new SoundType(1.0F, 1.0F);
    public static final SoundType SNOW = new SoundType(1.0F, 1.0F);
    public static final SoundType POWDER_SNOW = new SoundType(1.0F, 1.0F);
    public static final SoundType SLIME_BLOCK = new SoundType(1.0F, 1.0F);
    public static final SoundType HONEY_BLOCK = new SoundType(1.0F, 1.0F);
    public static final SoundType SOUL_SAND = new SoundType(1.0F, 1.0F);
    public static final SoundType SOUL_SOIL = new SoundType(1.0F, 1.0F);
    public static final SoundType CROP = new SoundType(1.0F, 1.0F);
    public static final SoundType VINE = new SoundType(1.0F, 1.0F);
    public static final SoundType MOSS = new SoundType(1.0F, 1.0F);
    public static final SoundType CANDLE = new SoundType(1.0F, 1.0F);
    public static final SoundType COBWEB = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }
}
