/*
 * A sealed set of widget kinds, each a plain holder for the values its widget needs. Slider stores
 * its decimal flag as showDouble and Button stores its title as text; the others expose their
 * constructor values directly. Button also carries the callback to run when it is clicked, and
 * TextParagraph carries only its display text, with no default.
 */
package ellalin.xenaddons.gui.config.ui.elements.base

import java.awt.Color

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import ellalin.xenaddons.gui.config.ui.elements.MCColorCode

// The kind of widget a config entry is shown as, with its default value
@Environment(EnvType.CLIENT)
sealed class ElementType {
    class Switch(val default: Boolean) : ElementType()
    class Slider(val min: Double, val max: Double, val default: Double, decimal: Boolean) : ElementType() {
        val showDouble = decimal
    }
    class Dropdown(val options: List<String>, val default: Int) : ElementType()
    class TextInput(val default: String, val placeholder: String, val maxLength: Int) : ElementType()
    class ColorPicker(val default: Color) : ElementType()
    class Keybind(val default: Int) : ElementType()
    class MultiCheckbox(val options: List<String>, val default: Set<Int>) : ElementType()
    class MCColorPicker(val default: MCColorCode) : ElementType()
    class Button(title: String, val onClick: () -> Unit) : ElementType() {
        val text = title
    }
    class TextParagraph(val text: String) : ElementType()
}
