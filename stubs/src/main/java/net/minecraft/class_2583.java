// Stand-in for Minecraft 1.21.10: Style (class_2583): colour, the five formats and the click event.
package net.minecraft;

import java.util.Objects;

/**
 * Unlike vanilla's Style, it has no shadow colour, hover event, insertion or font, so withParent
 * never inherits them, the with-methods never copy them and equals and hashCode never compare
 * them.
 */
public final class class_2583 {
    // EMPTY
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final class_2558 clickEvent;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                       Boolean obfuscated, class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    // getColor
    public class_5251 method_10973() {
        return color;
    }

    // isBold
    public boolean method_10984() {
        return bold == Boolean.TRUE;
    }

    // isItalic
    public boolean method_10966() {
        return italic == Boolean.TRUE;
    }

    // isUnderlined
    public boolean method_10965() {
        return underlined == Boolean.TRUE;
    }

    // isStrikethrough
    public boolean method_10986() {
        return strikethrough == Boolean.TRUE;
    }

    // isObfuscated
    public boolean method_10987() {
        return obfuscated == Boolean.TRUE;
    }

    // getClickEvent
    public class_2558 method_10970() {
        return clickEvent;
    }

    // withClickEvent
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    // withExclusiveFormatting: as withFormatting, but a colour clears the formats (legacy § codes)
    public class_2583 method_27707(class_124 formatting) {
        return apply(formatting, true);
    }

    private class_2583 apply(class_124 formatting, boolean exclusive) {
        class_5251 c = color;
        Boolean b = bold, i = italic, u = underlined, s = strikethrough, o = obfuscated;
        switch (formatting) {
            case field_1051 -> o = true;
            case field_1067 -> b = true;
            case field_1055 -> s = true;
            case field_1073 -> u = true;
            case field_1056 -> i = true;
            case field_1070 -> {
                return field_24360;
            }
            default -> {
                if (exclusive) b = i = u = s = o = false;
                c = class_5251.method_27718(formatting);
            }
        }
        return new class_2583(c, b, i, u, s, o, clickEvent);
    }

    // withParent: unset values come from the parent
    public class_2583 method_27702(class_2583 parent) {
        if (this == field_24360) return parent;
        if (parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }
}
