// Stand-in for Minecraft 1.21.10: MutableText (class_5250), with literal content only.
package net.minecraft;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(String literal, List<class_2561> siblings, class_2583 style) {
        this.literal = literal;
        this.siblings = siblings;
        this.style = style;
    }

    // setStyle
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    // append
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public <T> Optional<T> method_27657(class_5348.class_5245<T> visitor) {
        Optional<T> result = visitor.accept(literal);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).method_27657(visitor);
        return result;
    }

    @Override
    public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parent) {
        class_2583 own = style.method_27702(parent);
        Optional<T> result = visitor.accept(own, literal);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).method_27658(visitor, own);
        return result;
    }

    // One code point at a time with its style; § codes become styles, as vanilla's TextVisitFactory.visitFormatted does.
    @Override
    public class_5481 method_30937() {
        // Built anew on each call here; vanilla caches the ordered text per language.
        return visitor -> method_27658((segmentStyle, s) -> visitFormatted(s, segmentStyle, visitor) ? Optional.empty() : Optional.of(Boolean.TRUE),
                class_2583.field_24360).isEmpty();
    }

    private static boolean visitFormatted(String s, class_2583 start, class_5224 visitor) {
        class_2583 style = start;
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '§') {
                if (i + 1 >= s.length()) break;
                class_124 formatting = class_124.method_544(s.charAt(i + 1));
                if (formatting != null) style = formatting == class_124.field_1070 ? start : style.method_27707(formatting);
                i += 2;
                continue;
            }
            // A lone surrogate is passed on as is here; vanilla's visitFormatted hands the visitor
            // U+FFFD in its place.
            int codePoint = s.codePointAt(i);
            if (!visitor.accept(i, style, codePoint)) return false;
            i += Character.charCount(codePoint);
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_5250 t && literal.equals(t.literal) && style.equals(t.style) && siblings.equals(t.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, style, siblings);
    }
}
