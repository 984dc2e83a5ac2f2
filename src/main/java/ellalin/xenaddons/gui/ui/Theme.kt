package ellalin.xenaddons.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

// Colours of the config GUI (ARGB); Primary follows the Colors module
@Environment(EnvType.CLIENT)
enum class Theme(var color: Int) {
    Primary(0xFFA020F0.toInt()),
    Bg(0xFF1E1E24.toInt()),
    BgLight(0xFF2D2D36.toInt()),
    Text(0xFFF0F0F0.toInt()),
    TextMuted(0xFF9A9AA8.toInt()),
    Border(0xFF46464F.toInt()),
    Highlight(0xFFFFD24A.toInt());

    fun withAlpha(alpha: Float) = (color and 0xFFFFFF) or ((alpha.coerceIn(0f, 1f) * 255f).toInt() shl 24)

    companion object {
        // Multiplies each RGB channel by factor (> 1 brightens, < 1 darkens)
        fun shift(color: Int, factor: Float): Int {
            fun ch(shift: Int) = ((color shr shift and 0xFF) * factor).toInt().coerceIn(0, 255) shl shift
            return (color and 0xFF000000.toInt()) or ch(16) or ch(8) or ch(0)
        }
    }
}
