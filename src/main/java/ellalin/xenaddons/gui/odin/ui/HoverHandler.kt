/*
 * handle updates the hover flag from the mouse and the area, with inclusive edges, and records the
 * time when the mouse enters. percent then rises linearly to 100 over delayMs, e.g. 150 ms into a
 * 300 ms delay gives 50.
 */
package ellalin.xenaddons.gui.odin.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

// Tracks how long the mouse has stayed over an area
@Environment(EnvType.CLIENT)
class HoverHandler(private val delayMs: Long) {
    var isHovered = false
        private set
    private var hoverStart = 0L

    fun handle(mouseX: Float, mouseY: Float, x: Float, y: Float, w: Float, h: Float) {
        val over = mouseX in x..(x + w) && mouseY in y..(y + h)
        if (over && !isHovered) hoverStart = System.currentTimeMillis()
        isHovered = over
    }

    fun percent(): Float {
        if (!isHovered) return 0f
        if (delayMs <= 0L) return 100f
        return ((System.currentTimeMillis() - hoverStart) * 100f / delayMs).coerceAtMost(100f)
    }
}
