// Stand-in for Minecraft 1.21.10: Formatting (class_124), the legacy § colours and formats.
package net.minecraft;

import java.util.regex.Pattern;

public enum class_124 {
    field_1074('0', 0x000000), // BLACK
    field_1058('1', 0x0000AA), // DARK_BLUE
    field_1077('2', 0x00AA00), // DARK_GREEN
    field_1062('3', 0x00AAAA), // DARK_AQUA
    field_1079('4', 0xAA0000), // DARK_RED
    field_1064('5', 0xAA00AA), // DARK_PURPLE
    field_1065('6', 0xFFAA00), // GOLD
    field_1080('7', 0xAAAAAA), // GRAY
    field_1063('8', 0x555555), // DARK_GRAY
    field_1078('9', 0x5555FF), // BLUE
    field_1060('a', 0x55FF55), // GREEN
    field_1075('b', 0x55FFFF), // AQUA
    field_1061('c', 0xFF5555), // RED
    field_1076('d', 0xFF55FF), // LIGHT_PURPLE
    field_1054('e', 0xFFFF55), // YELLOW
    field_1068('f', 0xFFFFFF), // WHITE
    field_1051('k', null), // OBFUSCATED
    field_1067('l', null), // BOLD
    field_1055('m', null), // STRIKETHROUGH
    field_1073('n', null), // UNDERLINE
    field_1056('o', null), // ITALIC
    field_1070('r', null); // RESET

    private static final Pattern FORMATTING_CODE = Pattern.compile("(?i)§[0-9A-FK-OR]");
    private final char code;
    private final Integer colorValue;

    class_124(char code, Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    // getColorValue: RGB of a colour, null for the formats
    public Integer method_532() {
        return colorValue;
    }

    // strip
    public static String method_539(String string) {
        return string == null ? null : FORMATTING_CODE.matcher(string).replaceAll("");
    }

    // byCode
    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 formatting : values()) {
            if (formatting.code == lower) return formatting;
        }
        return null;
    }
}
