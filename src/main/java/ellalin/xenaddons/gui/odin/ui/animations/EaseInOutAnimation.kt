/*
 * Cubic ease-in-out, slow at both ends: t = 0.25 gives 0.0625, t = 0.75 gives 0.9375.
 */
package ellalin.xenaddons.gui.odin.ui.animations

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EaseInOutAnimation(durationMs: Long) : Animation(durationMs) {
    override fun ease(t: Float) =
        if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f).let { it * it * it } / 2f
}
