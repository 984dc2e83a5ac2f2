/*
 * Holds one static flag, set from outside, that says whether a peek key is held, and derives from
 * it whether the peek view should draw. stop clears the flag. Only if the flag had been set and
 * the current field_1755 is not a class_408 does it call method_1820 on the class_338 from
 * field_1705.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_408;

@Environment(EnvType.CLIENT)
public final class PeekChatController {
    private static boolean peekHeld = false;

    private PeekChatController() {
    }

    public static void setPeekHeld(boolean held) {
        peekHeld = held;
    }

    public static boolean shouldRenderPeek(class_310 client) {
        // A held flag alone is not enough: field_1724 and field_1705 must be present and
        // field_1755 must be null.
        return peekHeld && client != null && client.field_1724 != null && client.field_1705 != null && client.field_1755 == null;
    }

    public static boolean shouldUseFocusedHeight(class_310 client) {
        return shouldRenderPeek(client);
    }

    public static void stop(class_310 client) {
        boolean wasHeld = peekHeld;
        peekHeld = false;
        if (!wasHeld || client == null || client.field_1705 == null) {
            return;
        }
        // Leaves the class_338 untouched while a class_408 is the current field_1755.
        if (client.field_1755 instanceof class_408) {
            return;
        }
        class_338 chatHud = client.field_1705.method_1743();
        if (chatHud != null) {
            chatHud.method_1820();
        }
    }
}
