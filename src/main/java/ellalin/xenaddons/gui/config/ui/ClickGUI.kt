/*
 * Builds a full-screen config editor: one draggable, scrollable panel per config category, each
 * listing feature rows. A feature row toggles on left click and, on right click, expands to show
 * typed setting widgets grouped in sections. A search bar at the bottom filters rows by name and
 * opens the HUD editor. Every mouse event is first divided by uiScale into layout units, then
 * offered to the search bar and to panels from last to first, so the panel at the end of the list,
 * which is drawn on top, wins. Widgets read values through getConfigValue and write through
 * updateConfig, which stores a serializable form in ConfigManager, saves it, and calls the
 * listeners registered for that key.
 */
package ellalin.xenaddons.gui.config.ui

import java.awt.Color
import kotlin.math.PI
import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_11905
import net.minecraft.class_11908
import net.minecraft.class_11909
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3675
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

import ellalin.xenaddons.gui.HudEditorScreen
import ellalin.xenaddons.gui.config.ui.elements.MCColorCode
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType
import ellalin.xenaddons.gui.managers.config.CategoryElement
import ellalin.xenaddons.gui.managers.config.ConfigElement
import ellalin.xenaddons.gui.managers.config.ConfigManager
import ellalin.xenaddons.gui.managers.config.FeatureElement
import ellalin.xenaddons.gui.managers.config.OptionElement
import ellalin.xenaddons.gui.odin.ui.HoverHandler
import ellalin.xenaddons.gui.odin.ui.TextInputHandler
import ellalin.xenaddons.gui.odin.ui.animations.EaseInOutAnimation
import ellalin.xenaddons.gui.odin.ui.animations.EaseOutAnimation
import ellalin.xenaddons.gui.odin.ui.rendering.Gradient
import ellalin.xenaddons.gui.odin.ui.rendering.NVGPIPRenderer
import ellalin.xenaddons.gui.odin.ui.rendering.NVGRenderer
import ellalin.xenaddons.gui.ui.Theme

/**
 * A single shared object, so listeners and elementRefs registered from anywhere persist across
 * openings. Panels and the search bar are recreated in method_25426, though, so drag positions,
 * scroll offsets, expanded rows and the query reset on each opening.
 */
@Environment(EnvType.CLIENT)
object ClickGUI : class_437(class_2561.method_43470("Click GUI")) {
    private const val PANEL_WIDTH = 240f
    private const val PANEL_SPACING = 18f
    private const val PANEL_HEADER_HEIGHT = 32f
    /**
     * Height of a feature's clickable title row; a collapsed feature occupies exactly this much.
     */
    private const val FEATURE_ROW_HEIGHT = 32f
    private const val FEATURE_GAP = 0f
    private const val FEATURE_PADDING = 8f
    private const val SECTION_HEADER_HEIGHT = 20f
    private const val SECTION_GAP = 6f
    private const val WIDGET_SPACING = 4f
    /**
     * Vertical offset from a stacked widget's label to its input box. 24 plus the 22-unit box plus
     * a little padding gives STACKED_FIELD_BASE_HEIGHT of 50.
     */
    private const val STACKED_FIELD_OFFSET_Y = 24f
    private const val STACKED_FIELD_BASE_HEIGHT = 50f
    private const val SEARCH_WIDTH = 350f
    private const val SEARCH_HEIGHT = 40f
    private const val TOP_MARGIN = 28f
    private const val BOTTOM_MARGIN = 28f
    private const val SIDE_MARGIN = 36f
    private const val PANEL_TOP_OFFSET = 36f
    /**
     * Reference layout height: 32 + 600 + 8 = 640. updateResponsiveMetrics divides the screen
     * height by it to get the height-limited scale.
     */
    private const val BASE_LAYOUT_HEIGHT = PANEL_HEADER_HEIGHT + 600f + FEATURE_PADDING
    /**
     * The final scale is min(MAX_UI_SCALE, widthScale, heightScale) * UI_SCALE_MULTIPLIER, so it
     * can never exceed 0.82 * 0.6 = 0.492.
     */
    private const val MAX_UI_SCALE = 0.82f
    private const val UI_SCALE_MULTIPLIER = 0.6f
    /**
     * Category names in a fixed order. Being internal, this list is readable outside this object.
     */
    internal val categoryOrder = listOf("misc", "dungeons", "dev")

    /**
     * Callbacks per config key. updateConfig calls them with the typed new value, and
     * registerListener calls a new one once with the current value.
     */
    private val configListeners = mutableMapOf<String, MutableList<(Any) -> Unit>>()
    /**
     * Called in registration order by method_25419, after the config has been saved.
     */
    private val closeListeners = mutableListOf<() -> Unit>()
    /**
     * Maps config keys to their elements so registerListener can find a default. FeatureEntry init
     * fills it, and rebuildPanels clears it first, so it only holds keys from the panels currently
     * built.
     */
    private val elementRefs = mutableMapOf<String, ConfigElement>()

    /**
     * Images are created once, when this object is first initialised, and reused on every frame.
     */
    private val movementImage = NVGRenderer.createImage("/assets/xenaddons/odin/MovementIcon.svg")
    private val hueImage = NVGRenderer.createImage("/assets/xenaddons/odin/HueGradient.png")
    private val chevronImage = NVGRenderer.createImage("/assets/xenaddons/odin/chevron.svg")

    /**
     * List order is both draw order and reverse hit-test order. A clicked panel is moved to the
     * end so that it draws last and receives input first.
     */
    private val panels = mutableListOf<PanelState>()
    private var searchBar = SearchBar()

    /**
     * Replaced on every opening, so the zoom-in plays again each time.
     */
    private var openAnim = EaseOutAnimation(350L)
    /**
     * Reset at the start of every frame, so only a tooltip set during that frame's drawing is
     * shown. When several are set, the last one wins.
     */
    private var tooltip = Tooltip("", 0f, 0f, HoverHandler(150L))
    /**
     * Cursor position in layout units from the most recent frame, used by updateTooltip to place
     * tooltips.
     */
    private var lastMouseX = 0f
    private var lastMouseY = 0f
    /**
     * Layout size is the screen size divided by uiScale, so every drawing and hit-test coordinate
     * below is in layout units, not screen pixels.
     */
    private var uiScale = 1f
    private var layoutWidth = 0f
    private var layoutHeight = 0f

    /**
     * Recomputes metrics, rebuilds all panels from ConfigManager.configTree and restarts the open
     * animation. Metrics are computed before the rebuild, from the previous panel count if any,
     * but every frame recomputes them anyway.
     */
    override fun method_25426() {
        updateResponsiveMetrics()
        rebuildPanels()
        openAnim = EaseOutAnimation(350L)
        openAnim.start()
        super.method_25426()
    }

    /**
     * Draws one frame. Metrics are recomputed first so a window resize takes effect immediately,
     * and the cursor is converted into layout units before any widget sees it.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        updateResponsiveMetrics()
        lastMouseX = mouseX.toFloat().toLayoutCoordinate()
        lastMouseY = mouseY.toFloat().toLayoutCoordinate()
        // Clears last frame's tooltip. The offset of 14 keeps the box clear of the cursor.
        tooltip = Tooltip("", lastMouseX + 14f, lastMouseY + 14f, HoverHandler(150L))

        // The dimming rectangle is drawn before the scale is pushed, so it covers the whole screen
        // in pixel units.
        NVGPIPRenderer.draw(context, 0, 0, field_22789, field_22790) {
            NVGRenderer.rect(0f, 0f, field_22789.toFloat(), field_22790.toFloat(), 0xA0000000.toInt())
            NVGRenderer.push()
            // From here until the final pop, all coordinates are layout units.
            NVGRenderer.scale(uiScale, uiScale)

            val animating = openAnim.isAnimating()
            if (animating) {
                // Zooms from 0.92 to 1 about the layout centre. The translate, scale, translate
                // sequence makes the scale pivot on the centre instead of the top-left corner.
                val scale = openAnim.get(0.92f, 1f)
                val centerX = layoutWidth / 2f
                val centerY = layoutHeight / 2f
                NVGRenderer.push()
                NVGRenderer.translate(centerX, centerY)
                NVGRenderer.scale(scale, scale)
                NVGRenderer.translate(-centerX, -centerY)
            }

            // Drawn before the panels, so a panel dragged over the search bar covers it.
            searchBar.render(lastMouseX, lastMouseY)
            // The dragged panel is drawn last so it stays on top
            val draggingPanel = panels.firstOrNull { it.dragging }
            // The other panels draw in list order, so later panels overlap earlier ones.
            panels.forEach { panel ->
                if (panel != draggingPanel) panel.render(lastMouseX, lastMouseY)
            }
            draggingPanel?.render(lastMouseX, lastMouseY)
            // Drawn after every panel so the tooltip is never covered.
            renderTooltip()

            // This pop only runs when the matching push above ran; the last pop undoes the uiScale
            // push.
            if (animating) NVGRenderer.pop()
            NVGRenderer.pop()
        }
    }

    /**
     * Handles a mouse press. Every panel and the search bar first receive globalClick whether or
     * not they were hit, which lets open dropdowns, pickers and text fields close on clicks
     * elsewhere. The click is then offered to the search bar and to the panels, topmost first.
     */
    override fun method_25402(click: class_11909, doubled: Boolean): Boolean {
        updateResponsiveMetrics()
        val mouseX = click.comp_4798().toFloat().toLayoutCoordinate()
        val mouseY = click.comp_4799().toFloat().toLayoutCoordinate()
        panels.forEach { it.globalClick(mouseX, mouseY, click.method_74245()) }
        searchBar.globalClick(mouseX, mouseY, click.method_74245())

        // The search bar is tested before the panels, so it takes clicks even where a panel
        // overlaps it.
        if (searchBar.mouseClicked(mouseX, mouseY, click.method_74245())) return true

        // Reverse order tests the panel drawn on top first. The loop returns right after moving
        // the panel, so the shifted indices are never read.
        for (i in panels.indices.reversed()) {
            if (panels[i].mouseClicked(mouseX, mouseY, click.method_74245())) {
                // Bring the clicked panel to the front
                panels.add(panels.removeAt(i))
                return true
            }
        }

        return super.method_25402(click, doubled)
    }

    /**
     * Releasing any button ends the search-bar selection, panel drags, slider drags and
     * colour-picker drags.
     */
    override fun method_25406(click: class_11909): Boolean {
        searchBar.mouseReleased()
        panels.forEach { it.mouseReleased(click.method_74245()) }
        return super.method_25406(click)
    }

    /**
     * Only reports the drag as handled. Panel and widget positions follow the cursor inside the
     * drawing code, not through these deltas.
     */
    override fun method_25403(click: class_11909, deltaX: Double, deltaY: Double) =
        panels.any { it.dragging || it.hasDraggingWidget() } || super.method_25403(click, deltaX, deltaY)

    /**
     * Handles the scroll wheel. Only the sign of the scroll is kept, so every wheel step moves 16
     * layout units: 3.0 gives 16, -0.5 gives -16 and 0 gives 0.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        updateResponsiveMetrics()
        val amount = Math.signum(verticalAmount).toFloat() * 16f
        val scaledMouseX = mouseX.toFloat().toLayoutCoordinate()
        val scaledMouseY = mouseY.toFloat().toLayoutCoordinate()
        // SearchBar.mouseScrolled always returns false, so scrolling always falls through to the
        // panels.
        if (searchBar.mouseScrolled(scaledMouseX, scaledMouseY, amount)) return true

        for (i in panels.indices.reversed()) {
            if (panels[i].mouseScrolled(scaledMouseX, scaledMouseY, amount)) {
                return true
            }
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Keys go to the search bar and then to panels topmost first, before Escape closes the screen.
     * A keybind widget that is waiting for a key therefore consumes Escape as "unbind" instead of
     * closing the GUI.
     */
    override fun method_25404(input: class_11908): Boolean {
        if (searchBar.keyPressed(input)) return true
        for (i in panels.indices.reversed()) {
            if (panels[i].keyPressed(input)) return true
        }
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }
        return super.method_25404(input)
    }

    /**
     * Typed characters follow the same order as keys: search bar first, then panels from the top.
     */
    override fun method_25400(input: class_11905): Boolean {
        if (searchBar.charTyped(input)) return true
        for (i in panels.indices.reversed()) {
            if (panels[i].charTyped(input)) return true
        }
        return super.method_25400(input)
    }

    override fun method_25421() = false

    /**
     * Saves the config with true, runs the close listeners, then calls method_1507 with null on
     * field_22787 when it is present. Escape reaches this through method_25404.
     */
    override fun method_25419() {
        ConfigManager.saveConfig(true)
        closeListeners.forEach { it.invoke() }
        field_22787?.method_1507(null)
    }

    /**
     * Public way to show a tooltip at the cursor. A fresh HoverHandler is passed each call, and
     * the tooltip is cleared every frame, so it must be called during drawing on each frame it
     * should stay visible.
     */
    fun updateTooltip(description: String) = setTooltip(description, lastMouseX + 14f, lastMouseY + 14f, HoverHandler(150L))

    /**
     * Converts the value into the form stored in ConfigManager. Color(255, 0, 0, 128) becomes a
     * map {r=255, g=0, b=0, a=128}, a Set becomes a List, and an MCColorCode becomes its code.
     * resolveValue reverses these conversions.
     */
    fun updateConfig(configKey: String, newValue: Any) {
        val value = when (newValue) {
            is Color -> mapOf("r" to newValue.red, "g" to newValue.green, "b" to newValue.blue, "a" to newValue.alpha)
            is Set<*> -> newValue.toList()
            is MCColorCode -> newValue.code
            else -> newValue
        }

        // Every change saves immediately with false, so a slider drag or a keystroke in a text
        // field saves once per change.
        ConfigManager.configValueMap[configKey] = value
        ConfigManager.saveConfig(false)
        // Listeners receive the original typed value, not the stored map or list form.
        configListeners[configKey]?.forEach { it(newValue) }
    }

    /**
     * Appends a listener and fires it once right away with the current value, or with the
     * element's default when nothing is stored. It returns this so calls can be chained.
     */
    fun registerListener(configKey: String, listener: (Any) -> Unit): ClickGUI {
        configListeners.getOrPut(configKey) { mutableListOf() }.add(listener)
        // Ensures the config tree exists before values are looked up.
        if (ConfigManager.configTree.isEmpty()) ConfigManager.rebuildFromXenModules()
        (ConfigManager.getConfigValue(configKey) ?: getDefaultValue(elementRefs[configKey]?.type))?.let {
            // The default comes from elementRefs, which is only filled once panels have been
            // built. Before then, a key with no stored value resolves to null and the listener is
            // not called at registration.
            listener(resolveValue(it))
        }
        return this
    }

    fun registerCloseListener(listener: () -> Unit): ClickGUI {
        closeListeners.add(listener)
        return this
    }

    /**
     * Returns the stored value converted back to its typed form (Color, Set, MCColorCode), or null
     * if the key has no value.
     */
    fun getConfigValue(configKey: String) = ConfigManager.getConfigValue(configKey)?.let(::resolveValue)

    /**
     * Computes uiScale from how many panels must fit side by side. For 3 panels the content width
     * is 720 + 36 = 756 and the required width is 828. On a 1920x1080 screen, min(0.82, 2.32,
     * 1.69) = 0.82, and 0.82 * 0.6 = 0.492. On an 800x480 screen, min(0.82, 0.97, 0.75) * 0.6 =
     * 0.45.
     */
    private fun updateResponsiveMetrics() {
        val panelCount = if (panels.isNotEmpty()) panels.size else ConfigManager.configTree.size.coerceAtLeast(1)
        // Panel widths plus the gaps between them; a single panel has no gap.
        val contentWidth = (panelCount * PANEL_WIDTH) + ((panelCount - 1).coerceAtLeast(0) * PANEL_SPACING)
        val requiredWidth = (contentWidth + SIDE_MARGIN * 2f).coerceAtLeast(446f)
        val widthScale = field_22789 / requiredWidth
        val heightScale = field_22790 / BASE_LAYOUT_HEIGHT
        uiScale = (minOf(MAX_UI_SCALE, widthScale, heightScale) * UI_SCALE_MULTIPLIER)
            .takeIf { it.isFinite() && it > 0f } ?: 1f
        // The layout space grows as the scale shrinks. At 1920x1080 with a scale of 0.492, the
        // layout is about 3902 x 2195 units.
        layoutWidth = field_22789 / uiScale
        layoutHeight = field_22790 / uiScale
    }

    /**
     * Turns screen pixels into layout units. It must use the same uiScale as the frame being
     * hit-tested, which is why the input handlers refresh metrics first.
     */
    private fun Float.toLayoutCoordinate() = this / uiScale

    /**
     * The search bar is anchored above the bottom margin, and panel heights and drag limits are
     * measured against it.
     */
    private fun searchBarY() = layoutHeight - SEARCH_HEIGHT - BOTTOM_MARGIN

    /**
     * Recreates every panel and the search bar. elementRefs is cleared first because each
     * FeatureEntry registers its keys while it is being constructed inside PanelState.
     */
    private fun rebuildPanels() {
        elementRefs.clear()
        panels.clear()
        searchBar = SearchBar()

        // Sorted with ThenByCategoryNameComparator wrapping CategoryOrderComparator; the resulting
        // order sets the left-to-right panel order.
        val categories = ConfigManager.configTree.sortedWith(ThenByCategoryNameComparator(CategoryOrderComparator()))
        val totalWidth = (categories.size * PANEL_WIDTH) + ((categories.size - 1).coerceAtLeast(0) * PANEL_SPACING)
        val startX = SIDE_MARGIN
        val startY = TOP_MARGIN + PANEL_TOP_OFFSET

        // Panels are laid out in one row 258 units apart at y = 64. Index 2, for example, starts
        // at x = 36 + 2 * 258 = 552.
        categories.forEachIndexed { index, category ->
            panels += PanelState(category, startX + index * (PANEL_WIDTH + PANEL_SPACING), startY)
        }
    }

    /**
     * Shows the tooltip only once its HoverHandler reports 100 percent, so a short hover shows
     * nothing. The box is wrapped at 300 units with 8 units of padding on each side.
     */
    private fun renderTooltip() {
        if (tooltip.text.isBlank() || tooltip.hover.percent() < 100f) return

        val bounds = NVGRenderer.wrappedTextBounds(tooltip.text, 300f, 15f)
        val textWidth = bounds[2] - bounds[0] + 16f
        val textHeight = bounds[3] - bounds[1] + 16f
        // Only the right and bottom edges are clamped, keeping the box at least 12 units inside
        // the layout. A tooltip near the left or top edge is not moved.
        val x = tooltip.x.coerceAtMost(layoutWidth - textWidth - 12f)
        val y = tooltip.y.coerceAtMost(layoutHeight - textHeight - 12f)

        NVGRenderer.rect(x, y, textWidth, textHeight, Theme.BgLight.color, 5f)
        NVGRenderer.hollowRect(x, y, textWidth, textHeight, 1.5f, Theme.Primary.color, 5f)
        NVGRenderer.drawWrappedString(tooltip.text, x + 8f, y + 8f, 300f, 15f, Theme.Text.color)
    }

    /**
     * Overwrites any tooltip set earlier in the same frame.
     */
    private fun setTooltip(text: String, x: Float, y: Float, hover: HoverHandler) {
        tooltip = Tooltip(text, x, y, hover)
    }

    /**
     * Button, TextParagraph and a null type have no default and yield null.
     */
    private fun getDefaultValue(type: ElementType?): Any? = when (type) {
        is ElementType.Switch -> type.default
        is ElementType.Slider -> type.default
        is ElementType.Dropdown -> type.default
        is ElementType.TextInput -> type.default
        is ElementType.ColorPicker -> type.default
        is ElementType.Keybind -> type.default
        is ElementType.MultiCheckbox -> type.default
        is ElementType.MCColorPicker -> type.default
        else -> null
    }

    /**
     * Converts a stored value back to a typed one. A map becomes a Color, with any missing or
     * non-numeric channel defaulting to 255. A list becomes a Set of its numeric entries, dropping
     * the rest. A string equal to some MCColorCode's code becomes that entry, and any other string
     * is returned unchanged.
     */
    private fun resolveValue(value: Any): Any = when (value) {
        is Map<*, *> -> Color(
            (value["r"] as? Number)?.toInt() ?: 255,
            (value["g"] as? Number)?.toInt() ?: 255,
            (value["b"] as? Number)?.toInt() ?: 255,
            (value["a"] as? Number)?.toInt() ?: 255
        )
        is List<*> -> value.mapNotNull { (it as? Number)?.toInt() }.toSet()
        is String -> MCColorCode.entries.find { it.code == value } ?: value
        else -> value
    }

    /**
     * Text plus position, with the HoverHandler that decides when renderTooltip may show it.
     */
    @Environment(EnvType.CLIENT)
    private data class Tooltip(val text: String, val x: Float, val y: Float, val hover: HoverHandler)

    @Environment(EnvType.CLIENT)
    private class SearchBar {
        private var query = ""
        /**
         * The query is capped at 16 characters both by the handler limit and by take(16) in the
         * setter.
         */
        private val inputHandler = TextInputHandler(this::query, { query = it.take(16) }, 16)
        /**
         * Persistent, unlike the per-call handlers in updateTooltip, so the HUD button's hover
         * delay can build up across frames.
         */
        private val hudHover = HoverHandler(150L)
        /**
         * Position set during drawing; the hit tests use the values from the last frame drawn.
         */
        private var x = 0f
        private var y = 0f

        val currentSearch: String get() = query

        /**
         * Centres the bar horizontally and anchors it to searchBarY, recomputed every frame so it
         * follows window resizes.
         */
        fun render(mouseX: Float, mouseY: Float) {
            x = layoutWidth / 2f - SEARCH_WIDTH / 2f
            y = searchBarY()

            NVGRenderer.dropShadow(x, y, SEARCH_WIDTH, SEARCH_HEIGHT, 10f, 0.75f, 9f)
            NVGRenderer.rect(x, y, SEARCH_WIDTH, SEARCH_HEIGHT, Theme.BgLight.color, 9f)
            NVGRenderer.hollowRect(x, y, SEARCH_WIDTH, SEARCH_HEIGHT, 3f, Theme.Primary.color, 9f)

            // The button is a 40 by 40 square at the right end, the same square
            // isHoveringHudButton tests.
            val hudButtonX = x + SEARCH_WIDTH - SEARCH_HEIGHT
            hudHover.handle(mouseX, mouseY, hudButtonX, y, SEARCH_HEIGHT, SEARCH_HEIGHT)
            if (hudHover.isHovered) {
                // Passing hudHover means renderTooltip waits for this button's own hover delay.
                setTooltip("HUD Editor", hudButtonX - 6f, y + SEARCH_HEIGHT + 8f, hudHover)
            }

            NVGRenderer.line(hudButtonX, y + 6f, hudButtonX, y + SEARCH_HEIGHT - 6f, 1f, Theme.Border.color)
            NVGRenderer.image(movementImage, hudButtonX + 11f, y + 11f, 18f, 18f)

            val placeholder = "Search here..."
            val currentText = query
            if (currentText.isEmpty()) {
                val placeholderWidth = NVGRenderer.textWidth(placeholder, 20f)
                // The placeholder is centred within the area left of the button: (350 - 40) / 2 =
                // 155 units from the bar's left edge, minus half the text width.
                NVGRenderer.text(placeholder, x + (SEARCH_WIDTH - SEARCH_HEIGHT) / 2f - placeholderWidth / 2f, y + 10f, 20f, Theme.TextMuted.color)
            }

            inputHandler.x = x + 12f
            inputHandler.y = y + 9f
            // 350 - 58 = 292 units, leaving room for the button and padding.
            inputHandler.width = SEARCH_WIDTH - 58f
            inputHandler.height = 22f
            inputHandler.draw(mouseX, mouseY, Theme.Primary.withAlpha(0.28f), Theme.Text.color, Theme.Text.color)
        }

        /**
         * Non-left clicks anywhere except the HUD button stop text input. Left clicks are handled
         * by inputHandler.mouseClicked, which the screen always calls before the panels.
         */
        fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (button != 0 && !isHoveringHudButton(mouseX, mouseY)) inputHandler.stopListening()
        }

        /**
         * A left click on the HUD button opens HudEditorScreen and consumes the click. Other
         * buttons on it return false, so the panels may still receive them.
         */
        fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (isHoveringHudButton(mouseX, mouseY)) {
                if (button == 0) {
                    val client = class_310.method_1551()
                    // client.field_1755 is passed to HudEditorScreen.
                    client.method_1507(HudEditorScreen(client.field_1755))
                    return true
                }
                return false
            }

            return inputHandler.mouseClicked(mouseX, mouseY, button)
        }

        fun mouseReleased() = inputHandler.mouseReleased()

        /**
         * Never consumes the scroll wheel.
         */
        fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float) = false

        fun keyPressed(input: class_11908) = inputHandler.keyPressed(input)

        fun charTyped(input: class_11905) = inputHandler.charTyped(input)

        /**
         * The same 40-unit square drawn in render, at the position from the last frame.
         */
        private fun isHoveringHudButton(mouseX: Float, mouseY: Float): Boolean {
            val buttonX = x + SEARCH_WIDTH - SEARCH_HEIGHT
            return mouseX in buttonX..(buttonX + SEARCH_HEIGHT) && mouseY in y..(y + SEARCH_HEIGHT)
        }
    }

    /**
     * One category's panel: a header that drags on left click and collapses on right click, over a
     * clipped, scrollable column of FeatureEntry rows. Every measurement used for hit-testing
     * (totalHeight, maxScroll) is produced by render, so input always works against the last
     * frame.
     */
    @Environment(EnvType.CLIENT)
    internal class PanelState(
        private val category: CategoryElement,
        initialX: Float,
        initialY: Float,
    ) {
        /**
         * Measured once at construction; the category name is not re-read afterwards.
         */
        private val titleWidth = NVGRenderer.textWidth(category.name, 22f)
        /**
         * Sorted by FeatureNameComparator. Constructing each FeatureEntry also registers its
         * config keys in elementRefs.
         */
        private val features = category.features.sortedWith(FeatureNameComparator()).map(::FeatureEntry)

        /**
         * Top-left corner in layout units; updated every frame while dragging.
         */
        var x = initialX
        var y = initialY
        var expanded = true
        /**
         * Only this class sets this flag: a header press sets it and any mouse release clears it.
         */
        var dragging = false
            private set

        /**
         * Offset from the cursor to the panel origin, taken at press time so the panel does not
         * jump to the cursor.
         */
        private var dragOffsetX = 0f
        private var dragOffsetY = 0f
        /**
         * Always between -maxScroll and 0. Content is drawn shifted up by its magnitude.
         */
        private var scrollOffset = 0f
        /**
         * How far the content exceeds the viewport, from the last frame; zero means nothing to
         * scroll.
         */
        private var maxScroll = 0f
        /**
         * Header height plus the visible viewport, not the full content height. Click and scroll
         * hit tests use it.
         */
        private var totalHeight = PANEL_HEADER_HEIGHT
        private var headerHover = false

        /**
         * Draws the panel. While dragging, the panel is clamped to stay 12 units from the side
         * edges, no higher than y = 56, and clear of the search bar.
         */
        fun render(mouseX: Float, mouseY: Float) {
            if (dragging) {
                x = (mouseX + dragOffsetX).coerceIn(SIDE_MARGIN / 3f, layoutWidth - PANEL_WIDTH - SIDE_MARGIN / 3f)
                y = (mouseY + dragOffsetY).coerceIn(56f, searchBarY() - PANEL_HEADER_HEIGHT - SIDE_MARGIN / 3f)
            }

            val px = x
            val py = y
            headerHover = mouseX in px..(px + PANEL_WIDTH) && mouseY in py..(py + PANEL_HEADER_HEIGHT)

            // Rows not matching the query take no space and are not drawn.
            val visibleFeatures = features.filter { it.matchesSearch(searchBar.currentSearch) }
            // A collapsed panel, or one with no matching rows, has zero content height.
            val contentHeight = if (expanded && visibleFeatures.isNotEmpty()) {
                visibleFeatures.sumOf { it.height.toDouble() }.toFloat() + FEATURE_GAP * (visibleFeatures.size - 1)
            } else {
                0f
            }
            // Space left between the header and 16 units above the search bar. With a layout
            // height of 2195 and y = 64: 2127 - 64 - 16 - 32 = 2015.
            val availableHeight = (searchBarY() - y - 16f - PANEL_HEADER_HEIGHT).coerceAtLeast(0f)
            val viewportHeight = contentHeight.coerceAtMost(availableHeight)
            // Content of 500 in 300 available gives a viewport of 300 and a maxScroll of 200.
            // Re-clamping scrollOffset pulls the view back when collapsing rows or searching
            // shrinks the content.
            maxScroll = (contentHeight - viewportHeight).coerceAtLeast(0f)
            scrollOffset = scrollOffset.coerceIn(-maxScroll, 0f)
            // Heights only reach their final values after this frame, so hit tests made before the
            // first render use the constructor defaults.
            totalHeight = PANEL_HEADER_HEIGHT + viewportHeight

            NVGRenderer.dropShadow(x, y, PANEL_WIDTH, totalHeight, 10f, 3f, 6f)
            NVGRenderer.rect(x, y, PANEL_WIDTH, totalHeight, Theme.Bg.color, 6f)
            NVGRenderer.rect(x, y, PANEL_WIDTH, PANEL_HEADER_HEIGHT, if (headerHover) Theme.shift(Theme.Bg.color, 1.08f) else Theme.Bg.color, 6f)
            NVGRenderer.text(category.name, x + PANEL_WIDTH / 2f - titleWidth / 2f, y + PANEL_HEADER_HEIGHT / 2f - 11f, 22f, Theme.Text.color)

            // Collapsed or empty panels show only their header.
            if (!expanded || viewportHeight <= 0f) return

            // The scissor clips rows scrolled above or below the viewport. Each row's render
            // returns the height it used, including any expanded settings.
            NVGRenderer.pushScissor(x, y + PANEL_HEADER_HEIGHT, PANEL_WIDTH, viewportHeight)
            var featureY = y + PANEL_HEADER_HEIGHT + scrollOffset
            visibleFeatures.forEachIndexed { index, feature ->
                featureY += feature.render(x, featureY, PANEL_WIDTH, mouseX, mouseY)
                if (index != visibleFeatures.lastIndex) featureY += FEATURE_GAP
            }
            NVGRenderer.popScissor()
        }

        /**
         * Forwarded to every feature, even filtered-out or collapsed ones, so open popups anywhere
         * can close.
         */
        fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            features.forEach { it.globalClick(mouseX, mouseY, button) }
        }

        /**
         * Tests a press on this panel. The header takes left clicks (start a drag) and right
         * clicks (toggle collapse). Other buttons on the header fall through to the row tests.
         */
        fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (mouseX in x..(x + PANEL_WIDTH) && mouseY in y..(y + PANEL_HEADER_HEIGHT)) {
                when (button) {
                    // Dragging begins immediately; screen-level drag events only report that it is
                    // handled.
                    0 -> {
                        dragOffsetX = x - mouseX
                        dragOffsetY = y - mouseY
                        dragging = true
                        return true
                    }
                    1 -> {
                        expanded = !expanded
                        return true
                    }
                }
            }

            // Presses outside the panel's visible rectangle, or on a collapsed panel, are ignored.
            // Clicks in the clipped-away parts of a scrolled list are therefore never delivered.
            if (!expanded || mouseX !in x..(x + PANEL_WIDTH) || mouseY !in y..(y + totalHeight)) return false
            // Rows are tested last first. The search filter is rechecked because hidden rows still
            // hold bounds from when they were last drawn.
            for (i in features.indices.reversed()) {
                if (features[i].matchesSearch(searchBar.currentSearch) && features[i].mouseClicked(mouseX, mouseY, button)) return true
            }

            return false
        }

        /**
         * Releasing any button ends a panel drag and is passed on to every row.
         */
        fun mouseReleased(button: Int) {
            dragging = false
            features.forEach { it.mouseReleased(button) }
        }

        /**
         * Scrolling over a panel whose content overflows always scrolls the panel, so widgets
         * inside it are only offered the scroll when nothing overflows.
         */
        fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float): Boolean {
            if (mouseX !in x..(x + PANEL_WIDTH) || mouseY !in y..(y + totalHeight)) return false
            if (expanded && maxScroll > 0f) {
                scrollOffset = (scrollOffset + amount).coerceIn(-maxScroll, 0f)
                return true
            }
            // The non-local return inside forEach stops at the first row that consumes the scroll.
            features.forEach { if (it.matchesSearch(searchBar.currentSearch) && it.mouseScrolled(mouseX, mouseY, amount)) return true }
            return false
        }

        /**
         * A collapsed panel passes no keys on; any() stops at the first row that consumes the key.
         */
        fun keyPressed(input: class_11908) = expanded && features.any { it.matchesSearch(searchBar.currentSearch) && it.keyPressed(input) }

        fun charTyped(input: class_11905) = expanded && features.any { it.matchesSearch(searchBar.currentSearch) && it.charTyped(input) }

        /**
         * Not filtered by search, so a drag that started before the query changed still counts.
         */
        fun hasDraggingWidget() = features.any { it.hasDraggingWidget() }
    }

    @Environment(EnvType.CLIENT)
    private class FeatureEntry(val feature: FeatureElement) {
        private val titleWidth = NVGRenderer.textWidth(feature.featureName, 18f)
        private val descriptionHover = HoverHandler(150L)
        /**
         * Takes 180 ms and drives both the settings reveal and the chevron rotation.
         */
        private val expandAnim = EaseInOutAnimation(180L)
        /**
         * Each (section name, options) pair becomes a SectionBlock whose options become widgets
         * through createWidget.
         */
        private val sections = feature.options.map { (sectionName, options) ->
            SectionBlock(sectionName, options.map(::createWidget))
        }
        /**
         * A feature whose sections have no widgets shows no chevron and ignores right clicks.
         */
        private val hasSettings = sections.any { it.widgets.isNotEmpty() }
        private var expanded = false
        /**
         * Bounds from the last render. lastHeight includes the revealed settings and limits where
         * widget clicks are accepted.
         */
        private var lastX = 0f
        private var lastY = 0f
        private var lastWidth = 0f
        private var lastHeight = PANEL_HEADER_HEIGHT

        /**
         * Registers this feature's key and every option key so registerListener can find defaults.
         * For duplicate keys, the last registration wins.
         */
        init {
            elementRefs[feature.configElement.configKey] = feature.configElement
            sections.flatMap { it.widgets }.forEach { elementRefs[it.option.configElement.configKey] = it.option.configElement }
        }

        /**
         * Case-insensitive substring match; a blank query matches every feature. For example,
         * "dung" matches "Dungeon Map".
         */
        fun matchesSearch(query: String) = query.isBlank() || feature.featureName.contains(query, true)

        /**
         * Row height plus the settings height scaled by expand progress. With 120 units of
         * settings halfway through the animation: 32 + 120 * 0.5 = 92.
         */
        val height: Float
            get() {
                val settingsHeight = settingsHeight()
                // While animating, progress comes from expandAnim, with !expanded as the direction
                // flag; at rest it is 0 or 1.
                val progress = when {
                    expandAnim.isAnimating() -> expandAnim.get(0f, 1f, !expanded)
                    expanded -> 1f
                    else -> 0f
                }
                return FEATURE_ROW_HEIGHT + settingsHeight * progress
            }

        /**
         * Draws the row and any revealed settings, and returns the height used. The return value
         * must equal height for the panel's scroll maths to agree with what is drawn.
         */
        fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            lastX = x
            lastY = y
            lastWidth = width
            // Read through the getter, so the settings are measured at this frame's visibility and
            // animation progress.
            lastHeight = height

            // Read from config every frame, so changes made elsewhere show immediately.
            val enabled = featureEnabled
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + FEATURE_ROW_HEIGHT)
            val baseColor = if (enabled) Theme.Primary.color else Theme.BgLight.color
            val rowColor = if (hovered) Theme.shift(baseColor, 1.10f) else baseColor

            descriptionHover.handle(mouseX, mouseY, x, y, width, FEATURE_ROW_HEIGHT)
            // The description tooltip opens just right of the panel, level with the row, and uses
            // this row's persistent hover delay.
            if (hovered && feature.description.isNotBlank()) setTooltip(feature.description, x + width + 10f, y, descriptionHover)

            NVGRenderer.rect(x, y, width, FEATURE_ROW_HEIGHT, rowColor)
            NVGRenderer.text(feature.featureName, x + width / 2f - titleWidth / 2f, y + FEATURE_ROW_HEIGHT / 2f - 9f, 18f, Theme.Text.color)

            if (hasSettings) {
                // The chevron turns from 0 to 90 degrees as progress goes from 0 to 1.
                val rotation = (if (expandAnim.isAnimating()) expandAnim.get(0f, 1f, !expanded) else if (expanded) 1f else 0f) * (PI / 2.0).toFloat()
                NVGRenderer.push()
                NVGRenderer.translate(x + width - 16f, y + FEATURE_ROW_HEIGHT / 2f)
                NVGRenderer.rotate(rotation)
                NVGRenderer.image(chevronImage, -6f, -6f, 12f, 12f)
                NVGRenderer.pop()
            }

            val progress = when {
                expandAnim.isAnimating() -> expandAnim.get(0f, 1f, !expanded)
                expanded -> 1f
                else -> 0f
            }
            // Collapsed rows, and rows with no settings, occupy only the title row.
            if (progress <= 0f || !hasSettings) return FEATURE_ROW_HEIGHT

            // The background is drawn at full height, while the scissor shows only visibleHeight.
            // This produces the sliding reveal.
            val fullHeight = settingsHeight()
            val visibleHeight = fullHeight * progress
            // The widgets are laid out at their full positions, and the clip hides whatever is not
            // yet revealed.
            NVGRenderer.pushScissor(x, y + FEATURE_ROW_HEIGHT, width, visibleHeight)
            NVGRenderer.rect(x, y + FEATURE_ROW_HEIGHT, width, fullHeight, Theme.Bg.color)

            // This layout must stay in step with settingsHeight: 8 units of top padding, a 20-unit
            // header for each non-empty section, 4 units between widgets and 6 after each section.
            // Changing one without the other makes the drawn and measured heights disagree.
            var settingY = y + FEATURE_ROW_HEIGHT + FEATURE_PADDING
            sections.forEach { section ->
                val visibleWidgets = section.widgets.filter { it.isVisible() }
                // A section whose widgets are all hidden takes no space, not even for its header.
                if (visibleWidgets.isEmpty()) return@forEach
                NVGRenderer.text(section.title.uppercase(), x + 8f, settingY + 2f, 11f, Theme.TextMuted.color)
                settingY += SECTION_HEADER_HEIGHT
                visibleWidgets.forEachIndexed { index, widget ->
                    settingY += widget.render(x + 6f, settingY, width - 12f, mouseX, mouseY)
                    if (index != visibleWidgets.lastIndex) settingY += WIDGET_SPACING
                }
                // Added after every drawn section, matching settingsHeight.
                settingY += SECTION_GAP
            }

            NVGRenderer.popScissor()
            return FEATURE_ROW_HEIGHT + visibleHeight
        }

        /**
         * Goes to every widget, even when collapsed, so a widget popup can close from any click.
         */
        fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            sections.flatMap { it.widgets }.forEach { it.globalClick(mouseX, mouseY, button) }
        }

        /**
         * Tests a press on this feature. Left clicking the title row flips the enabled flag in
         * config. Right clicking expands or collapses the settings, when there are any.
         */
        fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (mouseX in lastX..(lastX + lastWidth) && mouseY in lastY..(lastY + FEATURE_ROW_HEIGHT)) {
                when (button) {
                    0 -> {
                        // The stored value is read fresh through featureEnabled, so the toggle
                        // always flips the current state.
                        updateConfig(feature.configElement.configKey, !featureEnabled)
                        return true
                    }
                    1 -> {
                        // The animation is started before the flag flips; expandAnim.get then
                        // takes the new flag as its direction.
                        if (hasSettings) {
                            expandAnim.start()
                            expanded = !expanded
                            return true
                        }
                    }
                }
            }

            // Widget clicks are only accepted inside the settings area, from the bottom of the
            // title row down to lastHeight.
            if (!expanded || mouseX !in lastX..(lastX + lastWidth) || mouseY !in (lastY + FEATURE_ROW_HEIGHT)..(lastY + lastHeight)) return false
            // Widgets are tried from the last to the first. Hidden widgets are skipped because
            // their stored bounds are stale.
            sections.flatMap { it.widgets }.asReversed().forEach { widget ->
                if (widget.isVisible() && widget.mouseClicked(mouseX, mouseY, button)) return true
            }

            return false
        }

        fun mouseReleased(button: Int) = sections.flatMap { it.widgets }.forEach { it.mouseReleased(button) }

        /**
         * There is no bounds check here, so each widget decides on its own. SettingWidget returns
         * false, and none of the widgets below override mouseScrolled.
         */
        fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float): Boolean {
            if (!expanded) return false
            sections.flatMap { it.widgets }.asReversed().forEach { widget ->
                if (widget.isVisible() && widget.mouseScrolled(mouseX, mouseY, amount)) return true
            }
            return false
        }

        /**
         * Keys reach widgets only while the feature is expanded, last widget first. A focused text
         * field or listening keybind in a collapsed feature receives nothing.
         */
        fun keyPressed(input: class_11908): Boolean {
            if (!expanded) return false
            sections.flatMap { it.widgets }.asReversed().forEach { widget ->
                if (widget.isVisible() && widget.keyPressed(input)) return true
            }
            return false
        }

        fun charTyped(input: class_11905): Boolean {
            if (!expanded) return false
            sections.flatMap { it.widgets }.asReversed().forEach { widget ->
                if (widget.isVisible() && widget.charTyped(input)) return true
            }
            return false
        }

        /**
         * True while any slider or colour picker has a drag in progress, visible or not.
         */
        fun hasDraggingWidget() = sections.flatMap { it.widgets }.any { it.isDragging() }

        /**
         * Full settings height at progress 1. One section with a switch (34) and a slider (44): 8
         * + 20 + 78 + 4 + 6 = 116.
         */
        private fun settingsHeight(): Float {
            var total = FEATURE_PADDING
            sections.forEach { section ->
                val visibleWidgets = section.widgets.filter { it.isVisible() }
                if (visibleWidgets.isEmpty()) return@forEach
                // Uses each widget's height property rather than the value render returns, so
                // fixed-height widgets give the right size before their first render.
                total += SECTION_HEADER_HEIGHT + visibleWidgets.sumOf { it.height.toDouble() }.toFloat()
                total += WIDGET_SPACING * (visibleWidgets.size - 1).coerceAtLeast(0)
                total += SECTION_GAP
            }
            return total
        }

        /**
         * Tries the typed value first, then the raw stored value. A missing or non-Boolean value
         * counts as disabled.
         */
        private val featureEnabled: Boolean
            get() = (getConfigValue(feature.configElement.configKey) as? Boolean)
                ?: (ConfigManager.getConfigValue(feature.configElement.configKey) as? Boolean)
                ?: false
    }

    /**
     * One titled group of widgets within a feature.
     */
    @Environment(EnvType.CLIENT)
    private data class SectionBlock(val title: String, val widgets: List<SettingWidget>)

    @Environment(EnvType.CLIENT)
    private abstract class SettingWidget(val option: OptionElement) {
        /**
         * Set on every render; zero until the first render, so hit tests fail before then.
         */
        protected var x = 0f
        protected var y = 0f
        protected var width = 0f
        protected var boundsHeight = 0f

        /**
         * By default, the height drawn last frame. Widgets override it when they can compute their
         * height before being drawn.
         */
        open val height get() = boundsHeight
        /**
         * Checked against the entire value map, so visibility can depend on other options and
         * changes as soon as updateConfig stores a value.
         */
        fun isVisible() = option.configElement.shouldShow(ConfigManager.configValueMap)

        /**
         * Must return the height used, and must set the bound fields, because the input methods
         * test against them.
         */
        abstract fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float

        open fun globalClick(mouseX: Float, mouseY: Float, button: Int) {}
        open fun mouseClicked(mouseX: Float, mouseY: Float, button: Int) = false
        open fun mouseReleased(button: Int) {}
        open fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float) = false
        open fun keyPressed(input: class_11908) = false
        open fun charTyped(input: class_11905) = false
        open fun isDragging() = false

        /**
         * The typed value, or null when nothing is stored; each widget then falls back to its
         * type's default.
         */
        protected fun currentValue() = getConfigValue(option.configElement.configKey)
        protected fun update(value: Any) = updateConfig(option.configElement.configKey, value)
        protected fun isHovered(mouseX: Float, mouseY: Float) = mouseX in x..(x + width) && mouseY in y..(y + boundsHeight)
        /**
         * Vertically centres a label in the widget. A boundsHeight of 34 with a label of 15 gives
         * localY + 9.5.
         */
        protected fun labelY(localY: Float, labelHeight: Float = 15f) = localY + boundsHeight / 2f - labelHeight / 2f
    }

    @Environment(EnvType.CLIENT)
    private class SwitchWidget(option: OptionElement) : SettingWidget(option) {
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = 34f
            // createWidget only builds this widget for Switch types, so the cast matches.
            val enabled = currentValue() as? Boolean ?: (option.configElement.type as ElementType.Switch).default
            NVGRenderer.text(option.optionName, x + 2f, y + 9f, 16f, Theme.Text.color)
            val switchX = x + width - 38f - 8f
            val switchY = y + (boundsHeight - 20f) / 2f
            NVGRenderer.rect(switchX, switchY, 38f, 20f, if (enabled) Theme.Primary.color else Theme.BgLight.color, 10f)
            NVGRenderer.circle(if (enabled) switchX + 28f else switchX + 10f, switchY + 10f, 7f, Theme.Text.color)
            return boundsHeight
        }

        /**
         * Reads the current value again at click time and stores its negation.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0 || !isHovered(mouseX, mouseY)) return false
            val enabled = currentValue() as? Boolean ?: (option.configElement.type as ElementType.Switch).default
            update(!enabled)
            return true
        }
    }

    @Environment(EnvType.CLIENT)
    private class SliderWidget(option: OptionElement) : SettingWidget(option) {
        private var dragging = false

        /**
         * Fixed height, so settingsHeight is correct before the first render.
         */
        override val height = 44f
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            val type = option.configElement.type as ElementType.Slider
            val value = (currentValue() as? Number)?.toDouble() ?: type.default
            val sliderX = x + 2f
            val sliderY = y + 27f
            val sliderWidth = width - 4f

            // The new value is written during drawing, not from drag events. The bar drawn this
            // frame still uses the value read above, so it catches up one frame later.
            if (dragging) {
                // The cursor's fraction along the track, clamped so dragging past either end pins
                // the value to min or max.
                val sliderMouseValue = ((mouseX - sliderX) / sliderWidth).coerceIn(0f, 1f)
                val newValue = type.min + (type.max - type.min) * sliderMouseValue
                // With min 0, max 10 and the cursor 30 percent along, the value is 3.0. It is
                // stored as 3.0 rounded to the nearest whole number, or rounded to 0.01 when
                // showDouble is set.
                update(if (type.showDouble) newValue.roundToStep(0.01) else newValue.roundToInt().toDouble())
            }

            // The value's fraction of the range, clamped to 0 to 1 for the fill width and knob
            // position.
            val percent = (((value - type.min) / (type.max - type.min)).toFloat()).coerceIn(0f, 1f)
            NVGRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Text.color)
            NVGRenderer.text(formatSliderValue(value, type.showDouble), x + width - 48f, y + 2f, 16f, Theme.TextMuted.color)
            NVGRenderer.rect(sliderX, sliderY, sliderWidth, 6f, Theme.BgLight.color, 3f)
            NVGRenderer.rect(sliderX, sliderY, sliderWidth * percent, 6f, Theme.Primary.color, 3f)
            NVGRenderer.circle(sliderX + sliderWidth * percent, sliderY + 3f, 6f, Theme.Text.color)
            return boundsHeight
        }

        /**
         * A press anywhere on the widget, including the label, starts a drag; the next render
         * moves the value to the cursor.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0 || !isHovered(mouseX, mouseY)) return false
            dragging = true
            return true
        }

        override fun mouseReleased(button: Int) { dragging = false }
        override fun isDragging() = dragging
    }

    @Environment(EnvType.CLIENT)
    private class DropdownWidget(option: OptionElement) : SettingWidget(option) {
        private var expanded = false

        /**
         * Grows by 26 units per option while open. Three options give 50 + 78 = 128.
         */
        override val height get() = STACKED_FIELD_BASE_HEIGHT + (if (expanded) (option.configElement.type as ElementType.Dropdown).options.size * (22f + WIDGET_SPACING) else 0f)

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            val type = option.configElement.type as ElementType.Dropdown
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            // Resolved on every frame, so a value changed elsewhere shows immediately.
            val selectedIndex = resolveDropdownIndex(type)
            val boxY = y + STACKED_FIELD_OFFSET_Y

            NVGRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Text.color)
            NVGRenderer.rect(x + 2f, boxY, width - 4f, 22f, Theme.BgLight.color, 5f)
            NVGRenderer.hollowRect(x + 2f, boxY, width - 4f, 22f, 1.5f, Theme.Primary.color, 5f)
            NVGRenderer.text(type.options[selectedIndex], x + 10f, boxY + 4f, 15f, Theme.Text.color)
            NVGRenderer.push()
            NVGRenderer.translate(x + width - 14f, boxY + 11f)
            NVGRenderer.rotate(if (expanded) (PI / 2.0).toFloat() else 0f)
            NVGRenderer.image(chevronImage, -5f, -5f, 10f, 10f)
            NVGRenderer.pop()

            if (expanded) {
                // The first option starts one row below the box; each later option is 26 units
                // further down.
                var optionY = boxY + (22f + WIDGET_SPACING)
                type.options.forEachIndexed { index, value ->
                    val optionHovered = mouseX in (x + 2f)..(x + width - 2f) && mouseY in optionY..(optionY + 22f)
                    NVGRenderer.rect(x + 2f, optionY, width - 4f, 22f, if (optionHovered) Theme.shift(Theme.BgLight.color, 1.08f) else Theme.BgLight.color, 4f)
                    NVGRenderer.text(value, x + 10f, optionY + 4f, 15f, if (index == selectedIndex) Theme.Primary.color else Theme.Text.color)
                    optionY += 22f + WIDGET_SPACING
                }
            }

            return boundsHeight
        }

        /**
         * boundsHeight includes the open list, so clicks on an option do not close it before
         * mouseClicked sees them.
         */
        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (expanded && !isHovered(mouseX, mouseY)) expanded = false
        }

        /**
         * Handles a left click: clicking the box toggles the list, and clicking an option stores
         * that option's text and closes the list.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0) return false
            val type = option.configElement.type as ElementType.Dropdown
            val boxY = y + STACKED_FIELD_OFFSET_Y

            if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in boxY..(boxY + 22f)) {
                expanded = !expanded
                return true
            }

            if (!expanded) return false
            var optionY = boxY + (22f + WIDGET_SPACING)
            type.options.forEach { value ->
                if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in optionY..(optionY + 22f)) {
                    // The option's string is stored, not its index; resolveDropdownIndex accepts
                    // either form.
                    update(value)
                    expanded = false
                    return true
                }
                optionY += 22f + WIDGET_SPACING
            }

            return false
        }

        /**
         * Maps the stored value to an option index. A number is clamped, so 7 with three options
         * gives 2. A string is looked up by text. Anything else, or text not found, falls back to
         * the clamped default.
         */
        private fun resolveDropdownIndex(type: ElementType.Dropdown): Int = when (val value = currentValue()) {
            is Number -> value.toInt().coerceIn(0, type.options.lastIndex)
            is String -> type.options.indexOf(value).takeIf { it >= 0 } ?: type.default.coerceIn(0, type.options.lastIndex)
            else -> type.default.coerceIn(0, type.options.lastIndex)
        }
    }

    @Environment(EnvType.CLIENT)
    private class TextInputWidget(option: OptionElement) : SettingWidget(option) {
        private val type = option.configElement.type as ElementType.TextInput
        /**
         * type.maxLength caps the input length.
         */
        private val input = TextInputHandler(
            { currentValue() as? String ?: type.default },
            { update(it) },
            type.maxLength
        )

        override val height get() = STACKED_FIELD_BASE_HEIGHT
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            NVGRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Text.color)
            NVGRenderer.rect(x + 2f, y + 24f, width - 4f, 22f, Theme.BgLight.color, 5f)
            NVGRenderer.hollowRect(x + 2f, y + 24f, width - 4f, 22f, 1.5f, Theme.Primary.color, 5f)

            this.input.x = x + 6f
            this.input.y = y + 24f + 1f
            this.input.width = width - 12f
            this.input.height = 20f
            this.input.draw(mouseX, mouseY, Theme.Primary.withAlpha(0.28f), Theme.Text.color, Theme.Text.color)

            // The placeholder is drawn over the field only while the stored text is empty.
            val currentText = currentValue() as? String ?: ""
            if (currentText.isEmpty()) {
                NVGRenderer.text(type.placeholder, x + 8f, y + 24f + 4f, 14f, Theme.TextMuted.color)
            }

            return boundsHeight
        }

        /**
         * Clicking outside the widget stops text entry.
         */
        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (!isHovered(mouseX, mouseY)) input.stopListening()
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int) = input.mouseClicked(mouseX, mouseY, button)
        override fun mouseReleased(button: Int) = input.mouseReleased()
        override fun keyPressed(input: class_11908) = this.input.keyPressed(input)
        override fun charTyped(input: class_11905) = this.input.charTyped(input)
    }

    @Environment(EnvType.CLIENT)
    private class ColorWidget(option: OptionElement) : SettingWidget(option) {
        private var expanded = false
        private var dragMode: DragMode? = null
        /**
         * Editing state in the range 0 to 1. syncColorState refreshes these from config, and
         * updateFromMouse changes them while dragging.
         */
        private var hue = 0f
        private var saturation = 1f
        private var brightness = 1f
        private var alpha = 1f
        /**
         * The ARGB value last converted into the HSB fields. Syncing is skipped while the stored
         * colour still equals it, so the editing fields are not recomputed every frame.
         */
        private var lastArgb = Int.MIN_VALUE

        /**
         * 40 units collapsed. Expanded, it adds the picker plus 44 units for the hue and alpha
         * bars: with a 112-unit picker, 40 + 112 + 44 = 196.
         */
        override val height get() = 40f + (if (expanded) pickerSize() + 44f else 0f)

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            // Must run before the colour is built, so the fields reflect the stored value.
            syncColorState()

            val previewSize = 48f
            val previewX = x + width - previewSize - 8f
            val previewY = y + 8f
            val currentColor = buildCurrentColor()
            val hueColor = Color.HSBtoRGB(hue, 1f, 1f) or 0xFF000000.toInt()

            // Moves the dragged control to the cursor, then writes only when the ARGB actually
            // changed, so holding still does not save every frame.
            if (dragMode != null) {
                updateFromMouse(mouseX, mouseY)
                val updatedColor = buildCurrentColor()
                if (updatedColor.rgb != currentColor.rgb) update(updatedColor)
            }

            NVGRenderer.text(option.optionName, x + 2f, y + 11f, 16f, Theme.Text.color)
            NVGRenderer.rect(previewX, previewY, previewSize, 22f, Theme.BgLight.color, 5f)
            NVGRenderer.hollowRect(previewX, previewY, previewSize, 22f, 1.5f, Theme.Primary.color, 5f)
            NVGRenderer.rect(previewX + 20f, previewY + 4f, 22f, 14f, currentColor.rgb, 3f)
            NVGRenderer.text(if (expanded) "Hide" else "Edit", previewX + 4f, previewY + 4f, 12f, Theme.TextMuted.color)

            if (!expanded) return boundsHeight

            val pickerX = x + 2f
            val pickerY = y + 40f
            val pickerSize = pickerSize()
            val infoX = pickerX + pickerSize + 10f
            val infoWidth = (x + width - 2f - infoX).coerceAtLeast(0f)
            val hueY = pickerY + pickerSize + 8f
            val alphaY = hueY + 22f
            val totalDisplayHeight = alphaY + 14f - pickerY

            NVGRenderer.rect(x + 2f, pickerY, width - 4f, totalDisplayHeight, Theme.Bg.color, 6f)
            // The square is filled with the pure hue, then overlaid white to transparent from left
            // to right and transparent to black from top to bottom. Saturation therefore rises to
            // the right and brightness falls downward.
            NVGRenderer.rect(pickerX, pickerY, pickerSize, pickerSize, hueColor, 4f)
            NVGRenderer.gradientRect(pickerX, pickerY, pickerSize, pickerSize, Color.WHITE.rgb, 0xFFFFFF, Gradient.LeftToRight, 4f)
            NVGRenderer.gradientRect(pickerX, pickerY, pickerSize, pickerSize, 0x00000000, Color.BLACK.rgb, Gradient.TopToBottom, 4f)
            NVGRenderer.hollowRect(pickerX, pickerY, pickerSize, pickerSize, 1.5f, Theme.Primary.withAlpha(0.35f), 4f)

            // The selector sits at x = saturation and y = 1 - brightness, the inverse of
            // updateFromMouse's PICKER mapping.
            val selectorX = pickerX + saturation * pickerSize
            val selectorY = pickerY + (1f - brightness) * pickerSize
            NVGRenderer.circle(selectorX, selectorY, 5f, Color.WHITE.rgb)
            NVGRenderer.circle(selectorX, selectorY, 3f, currentColor.rgb)

            // The info column appears only when at least 56 units remain beside the picker. At a
            // widget width of 228, the picker is 112 and 102 units remain.
            if (infoWidth >= 56f) {
                NVGRenderer.text("Preview", infoX, pickerY + 2f, 12f, Theme.TextMuted.color)
                NVGRenderer.rect(infoX, pickerY + 18f, infoWidth, 30f, Theme.BgLight.color, 5f)
                NVGRenderer.hollowRect(infoX, pickerY + 18f, infoWidth, 30f, 1.5f, Theme.Primary.withAlpha(0.35f), 5f)
                NVGRenderer.rect(infoX + 6f, pickerY + 24f, infoWidth - 12f, 18f, currentColor.rgb, 4f)
                NVGRenderer.text("Hex", infoX, pickerY + 58f, 12f, Theme.TextMuted.color)
                NVGRenderer.text(colorHex(currentColor), infoX, pickerY + 72f, 14f, Theme.Text.color)
                NVGRenderer.text("Alpha ${alphaPercent()}%", infoX, pickerY + 92f, 12f, Theme.TextMuted.color)
            }

            NVGRenderer.image(hueImage, x + 2f, hueY, width - 4f, 10f, 3f)
            NVGRenderer.hollowRect(x + 2f, hueY, width - 4f, 10f, 1f, Theme.Primary.withAlpha(0.3f), 3f)
            NVGRenderer.circle(x + 2f + hue * (width - 4f), hueY + 5f, 4f, Color.WHITE.rgb)
            // The alpha bar runs from the current RGB fully transparent to fully opaque.
            NVGRenderer.gradientRect(x + 2f, alphaY, width - 4f, 10f, currentColor.rgb and 0xFFFFFF, currentColor.rgb or 0xFF000000.toInt(), Gradient.LeftToRight, 3f)
            NVGRenderer.hollowRect(x + 2f, alphaY, width - 4f, 10f, 1f, Theme.Primary.withAlpha(0.3f), 3f)
            NVGRenderer.circle(x + 2f + alpha * (width - 4f), alphaY + 5f, 4f, Color.WHITE.rgb)

            return boundsHeight
        }

        /**
         * Does not collapse while a drag is in progress, even if the press lands elsewhere.
         */
        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (dragMode == null && expanded && !isHovered(mouseX, mouseY)) expanded = false
        }

        /**
         * Handles a left click. The preview button toggles the picker; when expanded, a press on
         * the square, hue bar or alpha bar starts the matching drag. The geometry repeats
         * render's, so any layout change must be made in both places.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0) return false

            val previewSize = 48f
            val previewX = x + width - previewSize - 8f
            val previewY = y + 8f

            if (mouseX in previewX..(previewX + previewSize) && mouseY in previewY..(previewY + 22f)) {
                expanded = !expanded
                return true
            }

            if (!expanded) return false

            val pickerX = x + 2f
            val pickerY = y + 40f
            val pickerSize = pickerSize()
            val hueY = pickerY + pickerSize + 8f
            val alphaY = hueY + 22f

            // The first matching area wins; the three areas do not overlap.
            when {
                mouseX in pickerX..(pickerX + pickerSize) && mouseY in pickerY..(pickerY + pickerSize) -> {
                    dragMode = DragMode.PICKER
                    return true
                }
                mouseX in (x + 2f)..(x + width - 2f) && mouseY in hueY..(hueY + 10f) -> {
                    dragMode = DragMode.HUE
                    return true
                }
                mouseX in (x + 2f)..(x + width - 2f) && mouseY in alphaY..(alphaY + 10f) -> {
                    dragMode = DragMode.ALPHA
                    return true
                }
            }

            return false
        }

        override fun mouseReleased(button: Int) { dragMode = null }
        override fun isDragging() = dragMode != null

        /**
         * A stored value that is not a Color falls back to the type's default.
         */
        private fun syncColorState() {
            val value = currentValue()
            val color = value as? Color ?: (option.configElement.type as ElementType.ColorPicker).default
            if (color.rgb == lastArgb) return

            val hsb = Color.RGBtoHSB(color.red, color.green, color.blue, null)
            hue = hsb[0]
            saturation = hsb[1]
            brightness = hsb[2]
            alpha = color.alpha / 255f
            lastArgb = color.rgb
        }

        /**
         * Maps the cursor to the dragged control, clamped to 0 to 1. With a 112-unit picker and
         * the cursor 28 right and 84 down from its corner, saturation is 0.25 and brightness is 1
         * - 0.75 = 0.25.
         */
        private fun updateFromMouse(mouseX: Float, mouseY: Float) {
            val pickerX = x + 2f
            val pickerY = y + 40f
            val pickerSize = pickerSize()
            val hueY = pickerY + pickerSize + 8f
            val alphaY = hueY + 22f
            when (dragMode) {
                DragMode.PICKER -> {
                    saturation = ((mouseX - pickerX) / pickerSize).coerceIn(0f, 1f)
                    brightness = (1f - ((mouseY - pickerY) / pickerSize)).coerceIn(0f, 1f)
                }
                DragMode.HUE -> hue = ((mouseX - (x + 2f)) / (width - 4f)).coerceIn(0f, 1f)
                DragMode.ALPHA -> alpha = ((mouseX - (x + 2f)) / (width - 4f)).coerceIn(0f, 1f)
                null -> {}
            }
        }

        /**
         * Width minus 4, clamped to the range 84 to 112. Before the first render the width is 0,
         * so 228 - 4 is used instead, which clamps to 112.
         */
        private fun pickerSize() = ((if (width > 0f) width else PANEL_WIDTH - 12f) - 4f).coerceAtMost(112f).coerceAtLeast(84f)

        /**
         * Six hex digits, RGB only; alpha is shown separately as a percentage.
         */
        private fun colorHex(color: Color) = "#%02X%02X%02X".format(color.red, color.green, color.blue)

        private fun alphaPercent() = (alpha * 100f).roundToInt().coerceIn(0, 100)

        /**
         * Builds the RGB from the HSB fields and adds alpha scaled to 0 to 255. An alpha of 0.5
         * gives 127.5, which rounds to 128.
         */
        private fun buildCurrentColor(): Color {
            val rgb = Color.HSBtoRGB(hue, saturation, brightness)
            return Color(rgb shr 16 and 0xFF, rgb shr 8 and 0xFF, rgb and 0xFF, (alpha * 255f).roundToInt().coerceIn(0, 255))
        }

        private enum class DragMode { PICKER, HUE, ALPHA }
    }

    @Environment(EnvType.CLIENT)
    private class KeybindWidget(option: OptionElement) : SettingWidget(option) {
        private var listening = false

        override val height = 34f
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            // A missing value uses the type's default.
            val keyCode = currentValue() as? Number ?: (option.configElement.type as ElementType.Keybind).default
            val buttonText = if (listening) "..." else getKeyName(keyCode.toInt())
            val buttonWidth = maxOf(62f, NVGRenderer.textWidth(buttonText, 15f) + 16f)
            val buttonX = x + width - buttonWidth

            NVGRenderer.text(option.optionName, x + 2f, y + 9f, 16f, Theme.Text.color)
            NVGRenderer.rect(buttonX, y + 6f, buttonWidth, 22f, Theme.BgLight.color, 5f)
            NVGRenderer.hollowRect(buttonX, y + 6f, buttonWidth, 22f, 1.5f, if (listening) Theme.Highlight.color else Theme.Primary.color, 5f)
            NVGRenderer.text(buttonText, buttonX + 8f, y + 10f, 15f, Theme.Text.color)
            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (listening && !isHovered(mouseX, mouseY)) listening = false
        }

        /**
         * While listening, any mouse button pressed on the widget becomes the binding: the right
         * button (1) is stored as -99. A press elsewhere has already cancelled listening through
         * globalClick, which runs first.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (!isHovered(mouseX, mouseY)) return false
            if (listening) {
                // Mouse buttons are stored as -100 + button
                update(-100 + button)
                listening = false
                return true
            }

            // Only a left click starts listening; other buttons pass through.
            if (button == 0) {
                listening = true
                return true
            }

            return false
        }

        /**
         * Only acts while listening. This widget sees keys before the screen's Escape handling, so
         * Escape here unbinds instead of closing the GUI.
         */
        override fun keyPressed(input: class_11908): Boolean {
            if (!listening) return false
            val keyCode = when (input.comp_4795()) {
                // Escape and Backspace both clear the binding to -1.
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_BACKSPACE -> -1
                // Enter stops listening and leaves the binding unchanged.
                GLFW.GLFW_KEY_ENTER -> {
                    listening = false
                    return true
                }
                else -> input.comp_4795()
            }

            update(keyCode)
            listening = false
            return true
        }

        /**
         * -1 and 0 read as unbound. Because -1 is matched first, the mouse range effectively
         * covers -100 to -2, so -99 shows "Mouse 1". Any other code is looked up through
         * class_3675.method_15985 and shown as a string.
         */
        private fun getKeyName(keyCode: Int): String = when (keyCode) {
            -1, 0 -> "Not Bound"
            in -100..-1 -> "Mouse ${keyCode + 100}"
            else -> class_3675.method_15985(class_11908(keyCode, 0, 0)).method_27445().string
        }
    }

    @Environment(EnvType.CLIENT)
    private class ButtonWidget(option: OptionElement) : SettingWidget(option) {
        private val type = option.configElement.type as ElementType.Button

        override val height = STACKED_FIELD_BASE_HEIGHT - 14f
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            val hovered = isHovered(mouseX, mouseY)
            NVGRenderer.rect(x + 2f, y + 6f, width - 4f, 24f, if (hovered) Theme.shift(Theme.BgLight.color, 1.08f) else Theme.BgLight.color, 5f)
            NVGRenderer.hollowRect(x + 2f, y + 6f, width - 4f, 24f, 1.5f, Theme.Primary.color, 5f)

            val textWidth = NVGRenderer.textWidth(type.text, 16f)
            NVGRenderer.text(type.text, x + width / 2f - textWidth / 2f, y + 10f, 16f, Theme.Text.color)
            return boundsHeight
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0 || !isHovered(mouseX, mouseY)) return false
            // Runs synchronously inside the click handler; nothing is saved unless onClick saves
            // it.
            type.onClick()
            return true
        }
    }

    @Environment(EnvType.CLIENT)
    private class TextParagraphWidget(option: OptionElement) : SettingWidget(option) {
        private val type = option.configElement.type as ElementType.TextParagraph

        /**
         * Measured from the width of the last render. Before that, the wrap width is clamped to
         * 10, so the first estimate can differ from the height after the first frame.
         */
        override val height: Float
            get() {
                val bounds = NVGRenderer.wrappedTextBounds(type.text, (width - 4f).coerceAtLeast(10f), 14f)
                return (bounds[3] - bounds[1] + 12f).coerceAtLeast(24f)
            }

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height
            NVGRenderer.drawWrappedString(type.text, x + 2f, y + 4f, width - 4f, 14f, Theme.TextMuted.color)
            return boundsHeight
        }
    }

    @Environment(EnvType.CLIENT)
    private class MultiCheckboxWidget(option: OptionElement) : SettingWidget(option) {
        private var expanded = false

        /**
         * Grows by 24 units per option while open.
         */
        override val height get() = STACKED_FIELD_BASE_HEIGHT + (if (expanded) (option.configElement.type as ElementType.MultiCheckbox).options.size * 24f else 0f)

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            val type = option.configElement.type as ElementType.MultiCheckbox
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            // resolveValue turns the stored list into a set; non-numeric entries are dropped, and
            // a missing value falls back to the default set.
            val selected = (currentValue() as? Set<*>)?.mapNotNull { (it as? Number)?.toInt() }?.toSet() ?: type.default

            NVGRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Text.color)
            NVGRenderer.rect(x + 2f, y + STACKED_FIELD_OFFSET_Y, width - 4f, 22f, Theme.BgLight.color, 5f)
            NVGRenderer.hollowRect(x + 2f, y + STACKED_FIELD_OFFSET_Y, width - 4f, 22f, 1.5f, Theme.Primary.color, 5f)
            NVGRenderer.text("${selected.size} selected", x + 10f, y + STACKED_FIELD_OFFSET_Y + 4f, 15f, Theme.Text.color)

            if (expanded) {
                // Rows start just below the box and sit 24 units apart, with a 20-unit clickable
                // height, so the 4-unit gaps hit nothing.
                var optionY = y + 50f
                type.options.forEachIndexed { index, value ->
                    val enabled = index in selected
                    NVGRenderer.rect(x + 2f, optionY, width - 4f, 20f, Theme.BgLight.color, 4f)
                    NVGRenderer.rect(x + 8f, optionY + 4f, 12f, 12f, if (enabled) Theme.Primary.color else Theme.Bg.color, 3f)
                    NVGRenderer.text(value, x + 26f, optionY + 3f, 14f, Theme.Text.color)
                    optionY += 24f
                }
            }

            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (expanded && !isHovered(mouseX, mouseY)) expanded = false
        }

        /**
         * Handles a left click: the box toggles the list, and a row toggles its index in the
         * stored set.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0) return false
            val type = option.configElement.type as ElementType.MultiCheckbox

            if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in (y + STACKED_FIELD_OFFSET_Y)..(y + STACKED_FIELD_OFFSET_Y + 22f)) {
                expanded = !expanded
                return true
            }

            if (!expanded) return false

            // Copied into a mutable set, so the stored value is never changed in place.
            val selected = (currentValue() as? Set<*>)?.mapNotNull { (it as? Number)?.toInt() }?.toMutableSet()
                ?: type.default.toMutableSet()
            var optionY = y + 50f
            type.options.indices.forEach { index ->
                if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in optionY..(optionY + 20f)) {
                    // add returns false when the index is already present, so the same call
                    // toggles. {0, 2} clicked on row 2 becomes {0}.
                    if (!selected.add(index)) selected.remove(index)
                    update(selected.toSet())
                    return true
                }
                optionY += 24f
            }

            return false
        }
    }

    @Environment(EnvType.CLIENT)
    private class MCColorWidget(option: OptionElement) : SettingWidget(option) {
        /**
         * 64 units: swatch rows start at 24 and 39, and the second row ends at 52.
         */
        override val height = STACKED_FIELD_BASE_HEIGHT + 14f
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x; this.y = y; this.width = width; boundsHeight = height

            val selected = currentValue() as? MCColorCode ?: (option.configElement.type as ElementType.MCColorPicker).default
            NVGRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Text.color)

            var colorX = x + 2f
            var colorY = y + 24f
            MCColorCode.entries.forEachIndexed { index, mcColor ->
                val border = if (mcColor == selected) Theme.Primary.color else 0
                NVGRenderer.rect(colorX, colorY, 13f, 13f, mcColor.color.rgb, 3f)
                if (border != 0) NVGRenderer.hollowRect(colorX, colorY, 13f, 13f, 1.5f, border, 3f)
                colorX += 15f
                // Wraps after every eighth swatch; mouseClicked must use the same wrap to stay
                // aligned.
                if ((index + 1) % 8 == 0) {
                    colorX = x + 2f
                    colorY += 15f
                }
            }

            return boundsHeight
        }

        /**
         * Walks the grid exactly as render does and stores the swatch under the cursor; the 2-unit
         * gaps between swatches hit nothing.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0 || !isHovered(mouseX, mouseY)) return false
            var colorX = x + 2f
            var colorY = y + 24f
            MCColorCode.entries.forEachIndexed { index, mcColor ->
                if (mouseX in colorX..(colorX + 13f) && mouseY in colorY..(colorY + 13f)) {
                    update(mcColor)
                    return true
                }
                colorX += 15f
                if ((index + 1) % 8 == 0) {
                    colorX = x + 2f
                    colorY += 15f
                }
            }

            return false
        }
    }

    /**
     * An exhaustive when with no else branch, so every ElementType subtype must have a branch
     * here; adding a subtype requires adding its widget.
     */
    private fun createWidget(option: OptionElement): SettingWidget = when (option.configElement.type) {
        is ElementType.Switch -> SwitchWidget(option)
        is ElementType.Slider -> SliderWidget(option)
        is ElementType.Dropdown -> DropdownWidget(option)
        is ElementType.TextInput -> TextInputWidget(option)
        is ElementType.ColorPicker -> ColorWidget(option)
        is ElementType.Keybind -> KeybindWidget(option)
        is ElementType.Button -> ButtonWidget(option)
        is ElementType.TextParagraph -> TextParagraphWidget(option)
        is ElementType.MultiCheckbox -> MultiCheckboxWidget(option)
        is ElementType.MCColorPicker -> MCColorWidget(option)
    }

    /**
     * With decimals, whole values show one decimal place and others two: 5.0 shows as "5.0" and
     * 5.25 as "5.25". Without decimals, the value is rounded to an integer.
     */
    private fun formatSliderValue(value: Double, showDouble: Boolean) =
        if (showDouble) {
            if (value % 1.0 == 0.0) "%.1f".format(value) else "%.2f".format(value)
        } else {
            value.roundToInt().toString()
        }

    /**
     * Rounds to the nearest multiple of step: 3.14159 with 0.01 gives 314 * 0.01, about 3.14.
     */
    private fun Double.roundToStep(step: Double) = (this / step).roundToInt() * step

    /**
     * Replaces the top byte with alpha scaled to 0 to 255, clamped first. An alpha of 0.28 gives
     * 71.4, which rounds to 71.
     */
    private fun Int.withAlpha(alpha: Float): Int {
        val a = (alpha.coerceIn(0f, 1f) * 255f).roundToInt()
        return (this and 0x00FFFFFF) or (a shl 24)
    }
}
