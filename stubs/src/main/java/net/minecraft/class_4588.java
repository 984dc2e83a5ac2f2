// Stand-in for Minecraft 1.21.10: VertexConsumer (class_4588).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    // vertex
    class_4588 method_22912(float x, float y, float z);

    // color (ints 0..255)
    class_4588 method_1336(int red, int green, int blue, int alpha);

    // normal
    class_4588 method_22914(float x, float y, float z);

    // vertex (matrix)
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }

    // vertex (matrix stack entry)
    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    // color (ARGB)
    default class_4588 method_39415(int argb) {
        return method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    // normal (matrix stack entry)
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.method_23762().transform(x, y, z, new Vector3f());
        return method_22914(n.x, n.y, n.z);
    }
}
