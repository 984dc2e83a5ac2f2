/*
 * Axis along which NVGRenderer.gradientRect blends its two colours.
 */
package ellalin.xenaddons.gui.odin.ui.rendering

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class Gradient { LeftToRight, TopToBottom }
