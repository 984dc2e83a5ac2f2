/*
 * Counts nested push and pop calls in one static field; a pop at zero is ignored, so the count
 * never goes below zero.
 */
package ellalin.xenaddons.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// How deep the chat HUD render is nested
@Environment(EnvType.CLIENT)
public final class VisualWordsRenderState {
    private static int chatRenderDepth = 0;

    private VisualWordsRenderState() {
    }

    public static void pushChatRender() {
        chatRenderDepth++;
    }

    public static void popChatRender() {
        if (chatRenderDepth > 0) chatRenderDepth--;
    }
}
