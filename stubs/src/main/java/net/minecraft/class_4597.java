// Stand-in for Minecraft 1.21.10: VertexConsumerProvider (class_4597). The Immediate collects line vertices and
// its draw() prints each line as `[world] line x1 y1 z1 -> x2 y2 z2 #AARRGGBB`.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xenhost.session.Out;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    // immediate
    static class_4598 method_22991(class_9799 buffer) {
        // The allocator argument is ignored; vanilla's Immediate builds its vertices in it.
        return new class_4598();
    }

    // Immediate
    class class_4598 implements class_4597, class_4588 {
        private final List<float[]> vertices = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            // Every layer gets this same collector, where vanilla keeps a separate buffer for each
            // layer.
            return this;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            vertices.add(new float[]{x, y, z});
            colors.add(0);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            colors.set(colors.size() - 1, alpha << 24 | red << 16 | green << 8 | blue);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            // Normals are discarded.
            return this;
        }

        // draw
        public void method_22993() {
            for (int i = 0; i + 1 < vertices.size(); i += 2) {
                float[] a = vertices.get(i), b = vertices.get(i + 1);
                Out.line("world", "line " + num(a[0]) + " " + num(a[1]) + " " + num(a[2]) + " -> " + num(b[0]) + " " + num(b[1])
                        + " " + num(b[2]) + String.format(" #%08X", colors.get(i)));
            }
            vertices.clear();
            colors.clear();
        }

        private static String num(float v) {
            String s = String.format(Locale.ROOT, "%.2f", v).replaceAll("\\.?0+$", "");
            return s.equals("-0") ? "0" : s;
        }
    }
}
