// Stand-in for Minecraft 1.21.10: DrawContext (class_332). Records text draws and fills, placed by its 2D matrix
// stack, into the GuiRenderState; text with zero alpha is not drawn, as in vanilla.
package net.minecraft;

import java.util.stream.IntStream;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    // state
    public final class_11246 field_59826;

    public class_332(class_310 client, class_11246 state) {
        this.field_59826 = state;
    }

    // getMatrices
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    // createNewRootLayer
    public void method_71048() {
        field_59826.method_71059();
    }

    // fill
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Only the two transformed corners are kept, rounded to whole pixels, so any rotation or
        // shear is lost and no scissor is recorded, whereas vanilla stores the matrix and scissor
        // with the quad.
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        field_59826.elements.add(new class_11246.Fill(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    // drawCenteredTextWithShadow
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    // drawTextWithShadow (String)
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        method_35720(textRenderer, class_2561.method_43470(text).method_30937(), x, y, color);
    }

    // drawTextWithShadow (Text)
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_35720(textRenderer, text.method_30937(), x, y, color);
    }

    // drawTextWithShadow (OrderedText)
    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        if (color >>> 24 == 0) return;
        StringBuilder sb = new StringBuilder();
        IntStream.Builder colors = IntStream.builder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            int c = style.method_10973() == null ? color : color & 0xFF000000 | style.method_10973().method_27716();
            for (int i = Character.charCount(codePoint); i > 0; i--) colors.add(c);
            return true;
        });
        Vector2f p = matrices.transformPosition(x, y, new Vector2f());
        // Only the transformed origin and the m00 and m11 scales are stored, so rotation or shear
        // is lost, whereas vanilla keeps the whole matrix.
        field_59826.elements.add(new class_11246.Text(sb.toString(), p.x, p.y, matrices.m00(), matrices.m11(), color,
                colors.build().toArray()));
    }
}
