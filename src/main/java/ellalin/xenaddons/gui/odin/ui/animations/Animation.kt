/*
 * Clock-driven tween: start() stamps the time; get() clamps elapsed/durationMs to 0–1, eases it
 * and interpolates.
 */
package ellalin.xenaddons.gui.odin.ui.animations

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
abstract class Animation(private val durationMs: Long) {
    /**
     * At 0 before start(), so t clamps to 1 and get() gives its final value.
     */
    private var startTime = 0L

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun isAnimating() = System.currentTimeMillis() - startTime < durationMs

    fun get(from: Float, to: Float, reverse: Boolean = false): Float {
        val t = ((System.currentTimeMillis() - startTime).toFloat() / durationMs).coerceIn(0f, 1f)
        val eased = ease(t)
        return if (reverse) to + (from - to) * eased else from + (to - from) * eased
    }

    protected abstract fun ease(t: Float): Float
}
