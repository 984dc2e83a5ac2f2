// Stand-in for Minecraft 1.21.10: MatrixStack (class_4587); only its bottom entry (nothing here pushes or moves it).
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_4587 {
    private final class_4665 entry = new class_4665();

    // peek
    public class_4665 method_23760() {
        return entry;
    }

    // Entry
    public static final class class_4665 {
        private final Matrix4f position = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        // getPositionMatrix
        public Matrix4f method_23761() {
            return position;
        }

        // getNormalMatrix
        public Matrix3f method_23762() {
            return normal;
        }
    }
}
