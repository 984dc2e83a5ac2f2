/*
 * Defers NanoVG drawing: draw() wraps the block in a Runnable and submits it with its bounds as a
 * NanoVgGuiElementRenderState; when run, the Runnable frames the block between beginFrame and
 * endFrame at framebuffer size.
 */
package ellalin.xenaddons.gui.odin.ui.rendering

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

import ellalin.xenaddons.mixin.client.AccessorDrawContext

// Queues NanoVG drawing as a special GUI element; the block draws in GUI coordinates
@Environment(EnvType.CLIENT)
object NVGPIPRenderer {
    fun draw(context: class_332, x: Int, y: Int, w: Int, h: Int, block: () -> Unit) {
        val content = Runnable {
            val window = class_310.method_1551().method_22683()
            val fbWidth = IntArray(1)
            val fbHeight = IntArray(1)
            GLFW.glfwGetFramebufferSize(window.method_4490(), fbWidth, fbHeight)
            // E.g. a 1920-pixel-wide framebuffer over a method_4486() of 960 gives scale 2.
            val guiScale = fbWidth[0].toFloat() / window.method_4486()
            NVGRenderer.beginFrame(fbWidth[0].toFloat(), fbHeight[0].toFloat())
            NVGRenderer.scale(guiScale, guiScale)
            block()
            NVGRenderer.endFrame()
        }
        (context as AccessorDrawContext).`xenaddons$getState`()
            .method_70922(NanoVgGuiElementRenderState(x, y, x + w, y + h, 1f, null, content))
    }
}
