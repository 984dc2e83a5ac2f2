// Stand-in for Minecraft 1.21.10: TextRenderer (class_327). Every glyph is 6 px wide (vanilla's average advance);
// § codes are formatting, not glyphs, as in vanilla.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int GLYPH_WIDTH = 6;

    // fontHeight
    public final int field_2000 = 9;

    // getWidth (String)
    public int method_1727(String text) {
        return method_30880(class_2561.method_43470(text).method_30937());
    }

    // getWidth (StringVisitable)
    public int method_27525(class_5348 text) {
        return method_30880(ordered(text));
    }

    // getWidth (OrderedText)
    public int method_30880(class_5481 text) {
        int[] n = {0};
        text.accept((index, style, codePoint) -> {
            n[0]++;
            return true;
        });
        // Bold adds no width here, while vanilla widens each bold glyph by a pixel.
        return n[0] * GLYPH_WIDTH;
    }

    // wrapLines: breaks after the last space that fits, else inside the word
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<Integer> chars = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        ordered(text).accept((index, style, codePoint) -> {
            chars.add(codePoint);
            styles.add(style);
            return true;
        });
        int perLine = Math.max(1, width / GLYPH_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.size() || lines.isEmpty()) {
            int end = Math.min(chars.size(), start + perLine);
            if (end < chars.size()) {
                for (int i = end; i > start; i--) {
                    if (chars.get(i - 1) == ' ') {
                        end = i;
                        break;
                    }
                }
            }
            lines.add(slice(chars, styles, start, end));
            start = end;
        }
        return lines;
    }

    static class_5481 ordered(class_5348 text) {
        return text instanceof class_2561 t ? t.method_30937() : class_2561.method_43470(text.getString()).method_30937();
    }

    private static class_5481 slice(List<Integer> chars, List<class_2583> styles, int start, int end) {
        return visitor -> {
            for (int i = start; i < end; i++) {
                if (!visitor.accept(i - start, styles.get(i), chars.get(i))) return false;
            }
            return true;
        };
    }
}
