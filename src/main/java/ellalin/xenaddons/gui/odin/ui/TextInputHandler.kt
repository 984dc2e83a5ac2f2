/*
 * Manages focus, caret, selection, scrolling, typing and clipboard for a single-line field whose
 * text is read and written only through getter and setter. The owner sets x, y, width and height,
 * calls draw every frame and forwards mouse and key events. A click inside the box starts
 * listening and dragging, mouseReleased ends the drag, and a click outside stops listening. caret
 * and anchor mark the two ends of the selection and are clamped in draw, because the text can
 * change outside this class. Every edit goes through insert, which replaces the selection and
 * enforces maxLength.
 */
package ellalin.xenaddons.gui.odin.ui

import kotlin.math.abs

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_11905
import net.minecraft.class_11908
import net.minecraft.class_310
import org.lwjgl.glfw.GLFW

import ellalin.xenaddons.gui.odin.ui.rendering.NVGRenderer

// A one-line text field drawn with NanoVG; the text itself lives behind getter/setter
@Environment(EnvType.CLIENT)
class TextInputHandler(
    private val getter: () -> String,
    private val setter: (String) -> Unit,
    private val maxLength: Int
) {
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f

    private var listening = false
    private var dragging = false
    private var caret = 0
    private var anchor = 0 // the other end of the selection
    private var scrollX = 0f

    /**
     * Text is three quarters of the box height, e.g. a 20 px box gives 15 px text, and draw
     * centres it vertically.
     */
    private val textSize get() = height * 0.75f

    fun draw(mouseX: Float, mouseY: Float, selectionColor: Int, caretColor: Int, textColor: Int) {
        val text = getter()
        // While dragging, the caret follows the mouse and anchor stays at the click point, so the
        // drag selects text.
        if (dragging) caret = indexAt(text, mouseX)
        caret = caret.coerceIn(0, text.length)
        anchor = anchor.coerceIn(0, text.length)

        // Keep the caret in view
        val caretX = widthOf(text, caret)
        // Scroll is kept between the caret sitting at the right edge and at the left edge, e.g.
        // caretX 150 with width 100 keeps scrollX in 50..150; it changes only when the caret would
        // leave the box.
        scrollX = scrollX.coerceIn((caretX - width).coerceAtLeast(0f), caretX)
        val textX = x - scrollX
        val textY = y + (height - textSize) / 2f

        // The scissor clips the scrolled text to the box and is popped after the caret is drawn.
        NVGRenderer.pushScissor(x, y, width, height)
        if (listening && anchor != caret) {
            val from = widthOf(text, minOf(anchor, caret))
            NVGRenderer.rect(textX + from, textY, widthOf(text, maxOf(anchor, caret)) - from, textSize, selectionColor)
        }
        NVGRenderer.text(text, textX, textY, textSize, textColor)
        // The caret shows for 500 ms, hides for 500 ms, and so on.
        if (listening && System.currentTimeMillis() / 500 % 2 == 0L) {
            NVGRenderer.line(textX + caretX, textY, textX + caretX, textY + textSize, 1f, caretColor)
        }
        NVGRenderer.popScissor()
    }

    fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
        if (mouseX !in x..(x + width) || mouseY !in y..(y + height)) {
            stopListening()
            return false
        }
        listening = true
        dragging = true
        caret = indexAt(getter(), mouseX)
        anchor = caret
        return true
    }

    fun mouseReleased() {
        dragging = false
    }

    fun stopListening() {
        listening = false
        dragging = false
        anchor = caret
    }

    fun charTyped(input: class_11905): Boolean {
        if (!listening) return false
        // The value is treated as a code point, so a supplementary character is inserted as two
        // chars.
        insert(String(Character.toChars(input.comp_4793())))
        return true
    }

    fun keyPressed(input: class_11908): Boolean {
        if (!listening) return false
        val text = getter()
        // Modifier flags are bits of comp_4797, tested against the GLFW masks.
        val ctrl = input.comp_4797() and GLFW.GLFW_MOD_CONTROL != 0
        val shift = input.comp_4797() and GLFW.GLFW_MOD_SHIFT != 0
        val keyboard = class_310.method_1551().field_1774
        when (input.comp_4795()) {
            GLFW.GLFW_KEY_BACKSPACE -> {
                // With no selection, Backspace first selects one character to the left; at
                // position 0 the anchor would be -1, so nothing is deleted and the anchor is put
                // back.
                if (anchor == caret) anchor = caret - 1
                if (anchor >= 0) insert("") else anchor = caret
            }
            GLFW.GLFW_KEY_DELETE -> {
                // Delete does the same to the right and does nothing at the end of the text.
                if (anchor == caret) anchor = caret + 1
                if (anchor <= text.length) insert("") else anchor = caret
            }
            // With Shift the anchor stays put, so the selection grows; moveCaret clamps, so Left
            // at position 0 stays at 0.
            GLFW.GLFW_KEY_LEFT -> moveCaret(caret - 1, shift)
            GLFW.GLFW_KEY_RIGHT -> moveCaret(caret + 1, shift)
            GLFW.GLFW_KEY_HOME -> moveCaret(0, shift)
            GLFW.GLFW_KEY_END -> moveCaret(text.length, shift)
            // These keys end editing and clear the selection.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_ESCAPE -> stopListening()
            GLFW.GLFW_KEY_A -> if (ctrl) {
                anchor = 0
                caret = text.length
            }
            // Ctrl+C and Ctrl+X hand the selection, possibly empty, to keyboard.method_1455;
            // Ctrl+X then deletes it, and Ctrl+V inserts keyboard.method_1460 in place of the
            // selection.
            GLFW.GLFW_KEY_C -> if (ctrl) keyboard.method_1455(selected(text))
            GLFW.GLFW_KEY_X -> if (ctrl) {
                keyboard.method_1455(selected(text))
                insert("")
            }
            GLFW.GLFW_KEY_V -> if (ctrl) insert(keyboard.method_1460())
        }
        // While listening, true is returned for any key, including keys with no branch above.
        return true
    }

    private fun selected(text: String) = text.substring(minOf(anchor, caret), maxOf(anchor, caret))

    private fun moveCaret(to: Int, select: Boolean) {
        caret = to.coerceIn(0, getter().length)
        if (!select) anchor = caret
    }

    // Replaces the selection, cutting what does not fit in maxLength
    private fun insert(value: String) {
        val text = getter()
        val from = minOf(anchor, caret)
        val to = maxOf(anchor, caret)
        // The room left is maxLength minus the text length plus the size of the selection being
        // replaced, e.g. max 10, 8 chars and 2 selected gives 4, so pasting "abcdef" adds "abcd";
        // negative room becomes 0.
        val added = value.take((maxLength - text.length + (to - from)).coerceAtLeast(0))
        setter(text.substring(0, from) + added + text.substring(to))
        // The caret ends just after the inserted text, with no selection.
        caret = from + added.length
        anchor = caret
    }

    /**
     * end must lie within 0..text.length; draw's clamping and indexAt's range keep it there.
     */
    private fun widthOf(text: String, end: Int) = NVGRenderer.textWidth(text.substring(0, end), textSize)

    private fun indexAt(text: String, mouseX: Float): Int {
        val localX = mouseX - x + scrollX
        // Picks the character boundary whose prefix width is closest to the mouse in scrolled text
        // coordinates; for empty text this is 0.
        return (0..text.length).minBy { abs(widthOf(text, it) - localX) }
    }
}
