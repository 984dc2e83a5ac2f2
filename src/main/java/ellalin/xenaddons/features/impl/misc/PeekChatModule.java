/*
 * Polls a configurable key or mouse button at the end of every client tick and feeds the result
 * into PeekChatController. The tick listener is registered in the constructor, so it keeps running
 * while the module is disabled. In that state shouldPeek returns false, which ends an active peek.
 * wasPeeking keeps the previous tick's result so that stop runs once, on the tick where peeking
 * turns off.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.KeybindSetting;

@Environment(EnvType.CLIENT)
public class PeekChatModule extends Module {
    public final KeybindSetting peekKey = new KeybindSetting("Peek Key", GLFW.GLFW_KEY_UNKNOWN);
    private boolean wasPeeking = false;

    public PeekChatModule() {
        super("Peek Chat", "Hold a key to temporarily open the chat view and scroll it", Category.MISC);
        registerSetting(peekKey);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean peeking = shouldPeek(client);
            if (!peeking && wasPeeking) {
                PeekChatController.stop(client);
            }
            // Must come after stop, because stop only acts when the controller's flag is still
            // true.
            PeekChatController.setPeekHeld(peeking);
            wasPeeking = peeking;
        });
    }

    @Override
    public void onDisable() {
        wasPeeking = false;
        // Stops directly, since the tick listener would otherwise only notice on its next tick.
        PeekChatController.stop(mc);
    }

    private boolean shouldPeek(class_310 client) {
        if (client == null || !isEnabled() || client.field_1724 == null || client.field_1705 == null || client.field_1755 != null) {
            return false;
        }
        return isKeyPressed(peekKey.getKey());
    }

    private boolean isKeyPressed(int key) {
        // GLFW_KEY_UNKNOWN is the default, so nothing peeks until a key is bound.
        if (key == GLFW.GLFW_KEY_UNKNOWN || mc == null || mc.method_22683() == null) return false;
        long handle = mc.method_22683().method_4490();
        try {
            // Mouse buttons are stored as negative key codes offset by -100
            if (key < 0) {
                // Worked: a stored key of -100 maps to button 0 and -101 to button 1. Keys from
                // -99 to -1 give a negative button and return false.
                int button = -100 - key;
                return button >= 0 && GLFW.glfwGetMouseButton(handle, button) == GLFW.GLFW_PRESS;
            }
            return GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
        } catch (Exception ignored) {
            return false;
        }
    }
}
