// Stand-in for Minecraft 1.21.10: GuiRenderState (class_11246). Collects one frame's GUI elements in draw order:
// texts and fills (already placed by the DrawContext's matrix) and special elements.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11246 {
    public final List<Object> elements = new ArrayList<>();

    // A text draw: the visible characters, where the matrix put them, the glyph scale and the colour; colors holds
    // each char's colour (a § colour code's where the style has one, with the draw's alpha, as vanilla's TextRenderer).
    public record Text(String text, float x, float y, float scaleX, float scaleY, int color, int[] colors) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    // addSpecialElement
    public void method_70922(class_11256 state) {
        elements.add(state);
    }

    // createNewRootLayer: later elements go on top, which draw order already gives here
    public void method_71059() {
    }
}
