// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Plain text of this component and its siblings (translatable text shows its key: no language files here). */
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent empty() { return MutableComponent.create(""); }

    static MutableComponent literal(String text) { return MutableComponent.create(text); }

    static MutableComponent translatable(String key) { return MutableComponent.createTranslatable(key, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.createTranslatable(key, null, args); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return MutableComponent.createTranslatable(key, fallback, args); }
}
