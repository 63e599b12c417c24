// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    /** CONFIGDIR: system property spd.configDir, else ./run/config under the working dir; GAMEDIR: its parent. */
    public Path get() {
        String dir = System.getProperty("spd.configDir");
        Path config = (dir != null && !dir.isBlank() ? Paths.get(dir) : Paths.get("run", "config")).toAbsolutePath().normalize();
        if (this == CONFIGDIR) return config;
        Path parent = config.getParent();
        return parent != null ? parent : config;
    }
}
