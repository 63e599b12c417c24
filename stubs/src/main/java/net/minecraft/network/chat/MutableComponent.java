// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String translationKey;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);
    private Integer color;

    private MutableComponent(String text, String translationKey, String fallback, Object[] args) {
        this.text = text;
        this.translationKey = translationKey;
        this.fallback = fallback;
        this.args = args;
    }

    public static MutableComponent create(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    static MutableComponent createTranslatable(String key, String fallback, Object[] args) { return new MutableComponent(null, key, fallback, args); }

    public String getKey() { return translationKey; }

    public Object[] getArgs() { return args.clone(); }

    public Set<ChatFormatting> getFormatting() { return Collections.unmodifiableSet(style); }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // RESET empties the formatting set but leaves a colour set by withColor in place, so
        // getColor still returns it; the game's RESET yields an empty style.
        if (format.isColor()) { style.removeIf(ChatFormatting::isColor); color = null; }
        if (format == ChatFormatting.RESET) style.clear(); else style.add(format);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style.removeIf(ChatFormatting::isColor);
        this.color = rgb;
        return this;
    }

    /** The text colour as RGB: set by withColor or by a colour formatting, null when none. */
    public Integer getColor() {
        if (color != null) return color;
        for (ChatFormatting f : style) if (f.isColor()) return f.getColor();
        return null;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) withStyle(f);
        return this;
    }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, translationKey, fallback, args.clone());
        c.style.addAll(style);
        c.color = color;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    /**
     * Arguments are never placed into the key or fallback here, so a fallback of "Level %s" prints
     * as is; the game fills %s placeholders from the arguments.
     */
    private String ownText() {
        if (translationKey == null) return text;
        return fallback != null ? fallback : translationKey;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /**
     * Colour and fallback play no part in equality or the hash here; the game compares both.
     */
    @Override public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(translationKey, c.translationKey)
                && Arrays.equals(args, c.args) && siblings.equals(c.siblings) && style.equals(c.style));
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, translationKey, Arrays.hashCode(args), siblings, style); }

    @Override public String toString() {
        return translationKey == null ? "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings) : "translation{key='" + translationKey + "', args=" + Arrays.toString(args) + "}" + (siblings.isEmpty() ? "" : siblings);
    }
}
