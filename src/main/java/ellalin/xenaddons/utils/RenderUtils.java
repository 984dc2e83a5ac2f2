/*
 * Two outline helpers: drawBorder fills four 1-pixel strips on the GUI draw context, and drawBox
 * turns a world box into 12 camera-relative segments, each written by line as two vertices
 * carrying colour and the segment's unit direction.
 */
package ellalin.xenaddons.utils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

@Environment(EnvType.CLIENT)
public final class RenderUtils {
    private RenderUtils() {
    }

    // 1-px outline just inside (x, y, w, h)
    public static void drawBorder(class_332 context, int x, int y, int w, int h, int color) {
        // Top and bottom rows span the full width; the side columns fill only between them, so
        // corners are drawn once. E.g. x 10, w 5 puts the right column at 14 to 15.
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y + 1, x + 1, y + h - 1, color);
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // The 12 edges of a world box as lines, relative to the camera.
    // Vanilla has no through-walls line layer (it needs a custom pipeline), so both cases use the lines layer.
    public static void drawBox(class_4587 matrices, class_4597 consumers, class_243 cameraPos, class_238 box, int argb, boolean throughWalls) {
        class_4588 buffer = consumers.getBuffer(class_1921.method_23594());
        class_4587.class_4665 entry = matrices.method_23760();

        // Subtracting in double before the cast keeps precision at large world coordinates.
        float x1 = (float) (box.field_1323 - cameraPos.field_1352);
        float y1 = (float) (box.field_1322 - cameraPos.field_1351);
        float z1 = (float) (box.field_1321 - cameraPos.field_1350);
        float x2 = (float) (box.field_1320 - cameraPos.field_1352);
        float y2 = (float) (box.field_1325 - cameraPos.field_1351);
        float z2 = (float) (box.field_1324 - cameraPos.field_1350);

        // Bottom and top rectangles
        for (float y : new float[]{y1, y2}) {
            // Each pass traces the four edges at that height, ending where it began.
            line(buffer, entry, x1, y, z1, x2, y, z1, argb);
            line(buffer, entry, x2, y, z1, x2, y, z2, argb);
            line(buffer, entry, x2, y, z2, x1, y, z2, argb);
            line(buffer, entry, x1, y, z2, x1, y, z1, argb);
        }
        // Vertical edges
        line(buffer, entry, x1, y1, z1, x1, y2, z1, argb);
        line(buffer, entry, x2, y1, z1, x2, y2, z1, argb);
        line(buffer, entry, x2, y1, z2, x2, y2, z2, argb);
        line(buffer, entry, x1, y1, z2, x1, y2, z2, argb);
    }

    /**
     * E.g. (0, 0, 0) to (3, 0, 4) gives length 5 and direction (0.6, 0, 0.8).
     */
    private static void line(class_4588 buffer, class_4587.class_4665 entry, float ax, float ay, float az, float bx, float by, float bz, int argb) {
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment keeps direction (0, 0, 0) rather than dividing by zero.
        if (length > 0) {
            dx /= length;
            dy /= length;
            dz /= length;
        }
        // Both ends share colour and direction and are written start then end.
        buffer.method_56824(entry, ax, ay, az).method_39415(argb).method_60831(entry, dx, dy, dz);
        buffer.method_56824(entry, bx, by, bz).method_39415(argb).method_60831(entry, dx, dy, dz);
    }
}
