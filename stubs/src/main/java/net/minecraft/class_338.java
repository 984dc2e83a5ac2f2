// Stand-in for Minecraft 1.21.10: ChatHud (class_338). Vanilla's storage, wrapping, layout, scrolling and hit
// testing, with the options the mod never touches fixed at their defaults. Each added message is printed as
// `[chat] <text>` (vanilla logs it as "[CHAT] ...").
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import xenhost.session.Out;

public class class_338 {
    private static final double CHAT_SCALE = 1.0;
    private static final double CHAT_WIDTH = 1.0;
    private static final double CHAT_HEIGHT_UNFOCUSED = 0.4466;
    private static final double TEXT_BACKGROUND_OPACITY = 0.5;

    // client
    private final class_310 field_2062;
    // messages
    private final List<class_303> field_2061 = new ArrayList<>();
    // visibleMessages
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();
    // scrolledLines
    private int field_2066;

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    // render
    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        if (field_2064.isEmpty()) return;
        float scale = (float) method_1814();
        int width = (int) Math.ceil(method_1811() / scale);
        int bottom = class_3532.method_15357((field_2062.method_22683().method_4502() - 40) / scale);
        int lineHeight = getLineHeight();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        context.method_51448().translate(4.0F, 0.0F);
        for (int r = 0; r + field_2066 < field_2064.size() && r < getVisibleLineCount(); r++) {
            class_303.class_7590 visible = field_2064.get(r + field_2066);
            int age = currentTick - visible.comp_895();
            if (age < 200 || focused) {
                double opacity = focused ? 1.0 : getMessageOpacityMultiplier(age);
                int textAlpha = (int) (255.0 * opacity);
                int backgroundAlpha = (int) (255.0 * opacity * TEXT_BACKGROUND_OPACITY);
                if (textAlpha > 3) {
                    int y = bottom - r * lineHeight;
                    context.method_25294(-4, y - lineHeight, width + 8, y, backgroundAlpha << 24);
                    context.method_35720(field_2062.field_1772, visible.comp_896(), 0, y - 8, textAlpha << 24 | 0xFFFFFF);
                }
            }
        }
        context.method_51448().popMatrix();
    }

    private static double getMessageOpacityMultiplier(int age) {
        double d = class_3532.method_15350((1.0 - age / 200.0) * 10.0, 0.0, 1.0);
        return d * d;
    }

    // addMessage
    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    // addMessage (with signature and indicator)
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        // The signature and indicator are ignored here; vanilla keeps them on each line and, for
        // an indicator with an icon, wraps to a narrower width.
        class_303 line = new class_303(field_2062.field_1705.method_1738(), message);
        Out.line("chat", message.getString());
        List<class_5481> lines = field_2062.field_1772.method_1728(message, class_3532.method_15357(method_1811() / method_1814()));
        for (int j = 0; j < lines.size(); j++) {
            // Vanilla also marks new messages unread when it scrolls here; this stub only scrolls.
            if (method_1819() && field_2066 > 0) method_1802(1);
            field_2064.add(0, new class_303.class_7590(line.comp_892(), lines.get(j)));
        }
        while (field_2064.size() > 100) field_2064.remove(field_2064.size() - 1);
        field_2061.add(0, line);
        while (field_2061.size() > 100) field_2061.remove(field_2061.size() - 1);
    }

    // resetScroll
    public void method_1820() {
        field_2066 = 0;
    }

    // scroll: by n lines, kept within the history
    public void method_1802(int scroll) {
        field_2066 += scroll;
        int max = field_2064.size() - getVisibleLineCount();
        if (field_2066 > max) field_2066 = max;
        // Vanilla also clears its unread flag on reaching the bottom.
        if (field_2066 <= 0) field_2066 = 0;
    }

    // getTextStyleAt: the style of the character under a screen point, or null
    public class_2583 method_1816(double x, double y) {
        double chatX = method_44722(x);
        int index = method_44725(chatX, method_44724(y));
        if (index < 0 || index >= field_2064.size()) return null;
        int[] left = {class_3532.method_15357(chatX)};
        class_2583[] found = {null};
        field_2064.get(index).comp_896().accept((i, style, codePoint) -> {
            // Each code point counts as one fixed width here; vanilla measures each glyph through
            // the text renderer.
            left[0] -= class_327.GLYPH_WIDTH;
            if (left[0] >= 0) return true;
            found[0] = style;
            return false;
        });
        return found[0];
    }

    // toChatLineX
    private double method_44722(double x) {
        return x / method_1814() - 4.0;
    }

    // toChatLineY
    private double method_44724(double y) {
        double d = field_2062.method_22683().method_4502() - y - 40.0;
        return d / (method_1814() * getLineHeight());
    }

    // getMessageLineIndex: the visible line under chat-line coordinates, or -1
    private int method_44725(double x, double y) {
        if (!method_1819() || x < -4.0 || x > class_3532.method_15357(method_1811() / method_1814())) return -1;
        int count = Math.min(getVisibleLineCount(), field_2064.size());
        if (y >= 0.0 && y < count) {
            int index = class_3532.method_15357(y + field_2066);
            if (index >= 0 && index < field_2064.size()) return index;
        }
        return -1;
    }

    // isChatFocused
    private boolean method_1819() {
        return field_2062.field_1755 instanceof class_408;
    }

    // getWidth
    public int method_1811() {
        return class_3532.method_15357(CHAT_WIDTH * 280.0 + 40.0);
    }

    // getHeight
    public int method_1810() {
        return method_1818(method_1819() ? field_2062.field_1690.method_41803().method_41753() : CHAT_HEIGHT_UNFOCUSED);
    }

    // getHeight (for a height option)
    public static int method_1818(double heightOption) {
        return class_3532.method_15357(heightOption * 160.0 + 20.0);
    }

    // getChatScale
    public double method_1814() {
        return CHAT_SCALE;
    }

    private int getVisibleLineCount() {
        return method_1810() / getLineHeight();
    }

    private int getLineHeight() {
        return 9;
    }
}
