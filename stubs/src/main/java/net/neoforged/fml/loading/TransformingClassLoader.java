// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.fml.loading;

import java.io.IOException;
import net.neoforged.fml.loading.mixin.FMLMixinService;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.MixinTransformerError;

/**
 * The game's class loader: loads the game, the loader and the mods itself (child-first) from the classpath's class files,
 * each passed through the Mixin transformer; everything else (the JDK, the bus, Mixin, ASM, gson, night-config, JUnit)
 * comes from the parent.
 */
public class TransformingClassLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = { "net.minecraft.", "net.neoforged.neoforge.", "net.neoforged.fml.", "com.elrolor.",
            "com.mojang.", "snownee." };

    static { registerAsParallelCapable(); }

    private final IMixinTransformer transformer;

    /** Made once Mixin is bootstrapped with the mods' configs: the game starts (Mixin's DEFAULT phase) with this loader. */
    public TransformingClassLoader(ClassLoader parent) {
        super("game", parent);
        this.transformer = FMLMixinService.get().startGame(this);
    }

    private static boolean isGameClass(String name) {
        // the loader's own part (this class, its Mixin service) stays with the launcher, outside the game
        if (name.equals(TransformingClassLoader.class.getName()) || name.startsWith(FMLMixinService.class.getPackageName() + ".")) return false;
        for (String p : GAME_PACKAGES) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = FMLMixinService.classBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        try {
            bytes = transformer.transformClassBytes(name, name, bytes);
        } catch (MixinTransformerError e) {
            // a class Mixin refuses (a mixin itself) or cannot transform is not loadable, as in the game
            throw new ClassNotFoundException(name + ": " + e.getMessage(), e);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
