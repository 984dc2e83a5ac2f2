/*
 * Cubic ease-out, fast then slow: t = 0.5 already gives 0.875.
 */
package ellalin.xenaddons.gui.odin.ui.animations

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EaseOutAnimation(durationMs: Long) : Animation(durationMs) {
    override fun ease(t: Float) = 1f - (1f - t) * (1f - t) * (1f - t)
}
