// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft;

public enum ChatFormatting {
    BLACK("BLACK", '0', 0), DARK_BLUE("DARK_BLUE", '1', 170), DARK_GREEN("DARK_GREEN", '2', 43520), DARK_AQUA("DARK_AQUA", '3', 43690),
    DARK_RED("DARK_RED", '4', 11141120), DARK_PURPLE("DARK_PURPLE", '5', 11141290), GOLD("GOLD", '6', 16755200), GRAY("GRAY", '7', 11184810),
    DARK_GRAY("DARK_GRAY", '8', 5592405), BLUE("BLUE", '9', 5592575), GREEN("GREEN", 'a', 5635925), AQUA("AQUA", 'b', 5636095),
    RED("RED", 'c', 16733525), LIGHT_PURPLE("LIGHT_PURPLE", 'd', 16733695), YELLOW("YELLOW", 'e', 16777045), WHITE("WHITE", 'f', 16777215),
    OBFUSCATED("OBFUSCATED", 'k', true), BOLD("BOLD", 'l', true), STRIKETHROUGH("STRIKETHROUGH", 'm', true),
    UNDERLINE("UNDERLINE", 'n', true), ITALIC("ITALIC", 'o', true), RESET("RESET", 'r', -1);

    private final String name;
    private final char code;
    private final boolean isFormat;
    private final Integer color;

    ChatFormatting(String name, char code, int color) {
        this.name = name;
        this.code = code;
        this.isFormat = false;
        this.color = color < 0 ? null : color;
    }

    ChatFormatting(String name, char code, boolean isFormat) {
        this.name = name;
        this.code = code;
        this.isFormat = isFormat;
        this.color = null;
    }

    public char getChar() { return code; }
    public boolean isFormat() { return isFormat; }
    public boolean isColor() { return !isFormat && this != RESET; }
    public Integer getColor() { return color; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String toString() { return "\u00a7" + code; }
}
