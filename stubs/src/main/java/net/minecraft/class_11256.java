// Stand-in for Minecraft 1.21.10: SpecialGuiElementRenderState (class_11256), a picture-in-picture GUI element.
package net.minecraft;

public interface class_11256 extends class_11384 {
    // x1, y1, x2, y2
    int comp_4122();

    int comp_4123();

    int comp_4124();

    int comp_4125();

    // scale
    float comp_4133();

    // scissorArea (nullable)
    class_8030 comp_4128();

    // createBounds: the rectangle, cut to the scissor area; null when nothing is left
    static class_8030 method_71535(int x1, int y1, int x2, int y2, class_8030 scissorArea) {
        if (scissorArea != null) {
            x1 = Math.max(x1, scissorArea.method_49620());
            y1 = Math.max(y1, scissorArea.method_49618());
            x2 = Math.min(x2, scissorArea.method_49621());
            y2 = Math.min(y2, scissorArea.method_49619());
        }
        return x2 > x1 && y2 > y1 ? new class_8030(x1, y1, x2 - x1, y2 - y1) : null;
    }
}
