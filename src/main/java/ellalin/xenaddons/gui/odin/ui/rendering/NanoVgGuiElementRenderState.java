/*
 * Immutable record implementing class_11256 that carries a corner rectangle, a scale, a scissor
 * class_8030, a bounds class_8030 and a Runnable that draws the content. Each comp_ method returns
 * the matching component.
 */
package ellalin.xenaddons.gui.odin.ui.rendering;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11256;
import net.minecraft.class_8030;

@Environment(EnvType.CLIENT)
public record NanoVgGuiElementRenderState(
        int x1,
        int y1,
        int x2,
        int y2,
        float scale,
        class_8030 scissorArea,
        class_8030 bounds,
        Runnable renderContent) implements class_11256 {

    /**
     * Derives bounds from the four corners and the scissor area through class_11256.method_71535,
     * so callers supply only coordinates and the draw callback.
     */
    public NanoVgGuiElementRenderState(int x1, int y1, int x2, int y2, float scale,
                                        class_8030 scissorArea,
                                        Runnable renderContent) {
        this(x1, y1, x2, y2, scale, scissorArea,
                class_11256.method_71535(x1, y1, x2, y2, scissorArea),
                renderContent);
    }

    public int comp_4122() {
        return x1;
    }

    public int comp_4123() {
        return y1;
    }

    public int comp_4124() {
        return x2;
    }

    public int comp_4125() {
        return y2;
    }

    public float comp_4133() {
        return scale;
    }

    public class_8030 comp_4128() {
        return scissorArea;
    }

    public class_8030 comp_4274() {
        return bounds;
    }
}
