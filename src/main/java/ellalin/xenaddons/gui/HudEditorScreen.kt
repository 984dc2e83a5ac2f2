/*
 * Shows an editor overlay where each HUD element is drawn as a labelled preview box that can be
 * dragged, scaled with the wheel and nudged or centred from the keyboard, and every change is
 * written straight into the owning module's placement fields. Each module stores its position in
 * its own convention, so the getXBounds methods turn module fields into a top-left screen box and
 * setTopLeft turns a box position back into module fields. Drawing, hit testing, dragging and
 * tooltips all rebuild these boxes from the module fields on each call, so no box is cached
 * between frames. Modules are looked up once in method_25426, and every later access is null-safe
 * with a built-in fallback. Closing the screen saves the config and returns to the parent screen.
 */
package ellalin.xenaddons.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_11908
import net.minecraft.class_11909
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_437
import net.minecraft.class_5250
import org.lwjgl.glfw.GLFW

import ellalin.xenaddons.config.ConfigManager
import ellalin.xenaddons.features.ModuleManager
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule
import ellalin.xenaddons.features.impl.dungeons.InvisibilityTimerModule
import ellalin.xenaddons.features.impl.dungeons.PlayersLeapedModule
import ellalin.xenaddons.features.impl.dungeons.PosTitlesModule
import ellalin.xenaddons.features.impl.dungeons.ReminderGateModule
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule
import ellalin.xenaddons.hud.HudState
import ellalin.xenaddons.utils.RenderUtils

/**
 * Centralized in-game HUD editor for draggable components.
 */
@Environment(EnvType.CLIENT)
class HudEditorScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Edit HUD")) {

    companion object {
        /**
         * Preview texts are used both to measure a box and to draw inside it, so the box and the
         * drawn text keep the same width.
         */
        private val POS_TITLES_PREVIEW: class_5250 = class_2561.method_43470("Player (M) At P2!")

        private val AUTOPET_TITLE_PREVIEW: class_5250 = class_2561.method_43470("Golden Dragon")
        private val AUTOPET_SUB_PREVIEW: class_5250 = class_2561.method_43470("Autopet")

        private val PLAYERS_LEAPED_PREVIEW: class_5250 = class_2561.method_43470("2/4 Players Leaped")
        private val REMINDER_GATE_PREVIEW: class_5250 = class_2561.method_43470("GATEEEEEE !!!!!!!")
        private val SPOTIFY_PREVIEW: class_5250 = class_2561.method_43470("Spotify > Author - Song Title")
        /**
         * The reset and help buttons share RESET_BTN_MARGIN, so both sit at the same distance from
         * the right edge.
         */
        private const val RESET_BTN_W = 120
        private const val RESET_BTN_H = 16
        private const val RESET_BTN_MARGIN = 10
        private const val HELP_BTN_W = 80
        private const val HELP_BTN_H = 16

        /**
         * Grid lines are GRID_SIZE apart, and snapped positions land SNAP_PADDING pixels past a
         * line, so a snapped box sits inside a cell and not on the line itself.
         */
        private const val GRID_SIZE = 8
        private const val SNAP_PADDING = 4
    }

    /**
     * One entry per editable preview box; the label is drawn above the box and shown in the
     * tooltip. INVISIBILITY_TIMER and MASK_PROC_ALERT are both backed by invisibilityTimerModule,
     * through its plain and its alert-prefixed fields.
     */
    private enum class ComponentType(val label: String) {
        POS_TITLES("Pos Titles"),
        AUTOPET_TITLE("AutoPet Title"),
        PLAYERS_LEAPED("Players Leaped"),
        INVISIBILITY_TIMER("Invisibility timer"),
        MASK_PROC_ALERT("Mask proc alert"),
        REMINDER_GATE("Reminder Gate"),
        SPOTIFY_OVERLAY("Spotify Overlay")
    }

    /**
     * Screen-space box of a preview: top-left corner plus scaled width and height.
     */
    private data class Bounds(val x: Int, val y: Int, val w: Int, val h: Int) {
        /**
         * Edges are inclusive, and a zero width or height counts as 1, so an empty box can still
         * be hit: Bounds(10, 20, 0, 0) contains (11, 21) but not (12, 21).
         */
        fun contains(px: Int, py: Int): Boolean {
            return px >= x && px <= x + w.coerceAtLeast(1) && py >= y && py <= y + h.coerceAtLeast(1)
        }
    }

    /**
     * Filled in by method_25426; any of these may stay null, and then the matching box uses fixed
     * fallback positions and scales while edits to it do nothing.
     */
    private var posTitlesModule: PosTitlesModule? = null
    private var autoPetModule: AutoPetRuleTitleModule? = null
    private var playersLeapedModule: PlayersLeapedModule? = null
    private var invisibilityTimerModule: InvisibilityTimerModule? = null
    private var reminderGateModule: ReminderGateModule? = null
    private var spotifyOverlayModule: SpotifyOverlayModule? = null

    /**
     * Component held by the current drag, or null; while set it also takes priority over the
     * hovered box for scrolling, keys and the tooltip.
     */
    private var dragging: ComponentType? = null
    /**
     * Cursor distance from the box's top-left at press time, kept so the box moves with the cursor
     * instead of jumping its corner onto it.
     */
    private var dragOffsetX: Int = 0
    private var dragOffsetY: Int = 0
    /**
     * Last cursor position seen while drawing, used by key handling because key input carries no
     * cursor position.
     */
    private var lastMouseX: Int = 0
    private var lastMouseY: Int = 0

    private var gridEnabled = false
    private var snapToGrid = false
    private var showHelp = false

    /**
     * Fetches each module once; the instances are then read and written directly by the editor for
     * as long as it is open.
     */
    override fun method_25426() {
        posTitlesModule = ModuleManager.getModule(PosTitlesModule::class.java)
        autoPetModule = ModuleManager.getModule(AutoPetRuleTitleModule::class.java)
        playersLeapedModule = ModuleManager.getModule(PlayersLeapedModule::class.java)
        invisibilityTimerModule = ModuleManager.getModule(InvisibilityTimerModule::class.java)
        reminderGateModule = ModuleManager.getModule(ReminderGateModule::class.java)
        spotifyOverlayModule = ModuleManager.getModule(SpotifyOverlayModule::class.java)
    }

    /**
     * Cursor position is recorded first so that keys pressed before the next frame act on the box
     * under it.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        lastMouseX = mouseX
        lastMouseY = mouseY

        // The drag is also applied once per frame, so the box follows the cursor on every draw and
        // not only on drag events.
        if (dragging != null) {
            applyDrag(mouseX, mouseY)
        }

        // 0x8A000000 does not fit in a signed Int literal, hence the toInt conversion; literals
        // below 0x80000000 elsewhere need none.
        context.method_25294(0, 0, field_22789, field_22790, 0x8A000000.toInt())

        if (gridEnabled) {
            renderGrid(context)
        }

        context.method_25300(field_22793, "HUD Editor", field_22789 / 2, 12, -1)
        context.method_25303(field_22793, "Left click drag | Scroll = scale | ESC = save", 8, field_22790 - 14, 0xFFD0D0D0.toInt())

        // Drawing order sets stacking: later boxes are drawn over earlier ones, with Spotify last.
        renderComponent(context, mouseX, mouseY, ComponentType.POS_TITLES, getPosTitlesBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.AUTOPET_TITLE, getAutoPetBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.PLAYERS_LEAPED, getPlayersLeapedBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.INVISIBILITY_TIMER, getInvisibilityTimerBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.MASK_PROC_ALERT, getMaskProcAlertBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.REMINDER_GATE, getReminderGateBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.SPOTIFY_OVERLAY, getSpotifyBounds())

        // Buttons, tooltip and help panel come after the boxes so they stay on top of any
        // overlapping preview.
        renderResetButton(context, mouseX, mouseY)
        renderHelpButton(context, mouseX, mouseY)
        renderActiveTooltip(context, mouseX, mouseY)
        if (showHelp) {
            renderHelpPanel(context)
        }
    }

    /**
     * Only button 0 is handled here; other buttons go to the superclass. Help is tested before
     * reset, then components, so a button wins over a box lying under it.
     */
    override fun method_25402(click: class_11909, doubled: Boolean): Boolean {
        if (click.method_74245() != 0) return super.method_25402(click, doubled)

        val mouseX = click.comp_4798().toInt()
        val mouseY = click.comp_4799().toInt()

        if (isOverHelpButton(mouseX, mouseY)) {
            showHelp = !showHelp
            return true
        }

        if (isOverResetButton(mouseX, mouseY)) {
            resetAllPlacement()
            return true
        }

        val target = getActiveComponent(mouseX, mouseY)
        if (target != null) {
            // The press point relative to the box is stored here and reused by every applyDrag
            // until release.
            val bounds = getBounds(target)
            dragging = target
            dragOffsetX = mouseX - bounds.x
            dragOffsetY = mouseY - bounds.y
            return true
        }
        return super.method_25402(click, doubled)
    }

    /**
     * Any release ends the drag, whatever button is released.
     */
    override fun method_25406(click: class_11909): Boolean {
        dragging = null
        return super.method_25406(click)
    }

    override fun method_25403(click: class_11909, deltaX: Double, deltaY: Double): Boolean {
        if (dragging == null) return super.method_25403(click, deltaX, deltaY)

        applyDrag(click.comp_4798().toInt(), click.comp_4799().toInt())
        return true
    }

    /**
     * Each wheel notch changes scale by a fixed 0.05 whatever the size of verticalAmount; only the
     * sign matters. A held drag target takes precedence over the hovered box.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (verticalAmount == 0.0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)

        val target = dragging ?: getActiveComponent(mouseX.toInt(), mouseY.toInt()) ?: return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        val scaleStep = if (verticalAmount > 0.0) 0.05 else -0.05

        // setScale bounds the result, so scrolling past the limits leaves the scale pinned there.
        setScale(target, getScale(target) + scaleStep)
        return true
    }

    /**
     * Global shortcuts are checked first and return early, so they work with no box selected.
     */
    override fun method_25404(input: class_11908): Boolean {
        val keyCode = input.comp_4795()
        val modifiers = input.comp_4797()

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419()
            return true
        }

        // Ctrl+G toggles snapping and plain G toggles grid display; the two flags are independent,
        // so snapping also works with the grid hidden.
        if (keyCode == GLFW.GLFW_KEY_G) {
            if ((modifiers and GLFW.GLFW_MOD_CONTROL) != 0) {
                snapToGrid = !snapToGrid
            } else {
                gridEnabled = !gridEnabled
            }
            return true
        }

        if (keyCode == GLFW.GLFW_KEY_F1) {
            showHelp = !showHelp
            return true
        }

        // Ctrl+Shift+R is checked before the per-component R below, so with both modifiers held
        // every component is reset and not just the hovered one.
        if (keyCode == GLFW.GLFW_KEY_R && (modifiers and GLFW.GLFW_MOD_SHIFT) != 0 && (modifiers and GLFW.GLFW_MOD_CONTROL) != 0) {
            resetAllPlacement()
            return true
        }

        // With nothing dragged or hovered the key falls through to the superclass.
        val target = dragging ?: getActiveComponent(lastMouseX, lastMouseY) ?: return super.method_25404(input)
        // Shift moves 8 pixels, the same as GRID_SIZE, so shifted moves keep a snapped box on the
        // grid.
        val step = if ((modifiers and GLFW.GLFW_MOD_SHIFT) != 0) 8 else 1

        when (keyCode) {
            GLFW.GLFW_KEY_LEFT -> moveBy(target, -step, 0)
            GLFW.GLFW_KEY_RIGHT -> moveBy(target, step, 0)
            GLFW.GLFW_KEY_UP -> moveBy(target, 0, -step)
            GLFW.GLFW_KEY_DOWN -> moveBy(target, 0, step)
            GLFW.GLFW_KEY_H -> centerHorizontally(target)
            GLFW.GLFW_KEY_V -> centerVertically(target)
            GLFW.GLFW_KEY_R -> resetPlacement(target)
            else -> return super.method_25404(input)
        }

        return true
    }

    /**
     * Config is saved before switching back, so every edit made while the screen was open is
     * stored.
     */
    override fun method_25419() {
        ConfigManager.save()
        field_22787?.method_1507(parent)
    }

    private fun renderGrid(context: class_332) {
        // Inclusive ranges also draw a line on the far edge when the extent is a multiple of
        // GRID_SIZE.
        for (x in 0..field_22789 step GRID_SIZE) {
            // 0x33FFFFFF fits in an Int, so it needs no conversion, unlike the opaque colours
            // elsewhere.
            context.method_25294(x, 0, x + 1, field_22790, 0x33FFFFFF)
        }
        for (y in 0..field_22790 step GRID_SIZE) {
            context.method_25294(0, y, field_22789, y + 1, 0x33FFFFFF)
        }
    }

    /**
     * The box and label are drawn before the preview so the preview text appears over the tinted
     * fill.
     */
    private fun renderComponent(context: class_332, mouseX: Int, mouseY: Int, type: ComponentType, bounds: Bounds) {
        renderComponentBox(context, mouseX, mouseY, type, bounds)

        when (type) {
            ComponentType.POS_TITLES -> renderPosTitlesPreview(context, bounds)
            ComponentType.AUTOPET_TITLE -> renderAutoPetPreview(context, bounds)
            ComponentType.PLAYERS_LEAPED -> renderPlayersLeapedPreview(context, bounds)
            ComponentType.INVISIBILITY_TIMER -> renderInvisibilityTimerPreview(context, bounds)
            ComponentType.MASK_PROC_ALERT -> renderMaskProcAlertPreview(context, bounds)
            ComponentType.REMINDER_GATE -> renderReminderGatePreview(context, bounds)
            ComponentType.SPOTIFY_OVERLAY -> renderSpotifyPreview(context, bounds)
        }
    }

    /**
     * New top-left is cursor minus the press offset; snapping is applied before clamping, so near
     * an edge the clamp can pull a box off the grid.
     */
    private fun applyDrag(mouseX: Int, mouseY: Int) {
        val target = dragging ?: return
        // Current bounds provide the width and height for clamping, since a drag changes only
        // position.
        val current = getBounds(target)
        var newX = mouseX - dragOffsetX
        var newY = mouseY - dragOffsetY

        if (snapToGrid) {
            newX = snap(newX)
            newY = snap(newY)
        }

        setTopLeft(target, newX, newY, current, clampToScreen = true)
    }

    /**
     * Integer division truncates toward zero: 13 gives 8 + 4 = 12, 20 gives 16 + 4 = 20, and -3
     * gives 0 + 4 = 4.
     */
    private fun snap(value: Int): Int {
        return (value / GRID_SIZE) * GRID_SIZE + SNAP_PADDING
    }

    /**
     * Moves clamp to the screen, so repeated arrow presses stop at an edge rather than going off
     * screen.
     */
    private fun moveBy(type: ComponentType, dx: Int, dy: Int) {
        val bounds = getBounds(type)
        setTopLeft(type, bounds.x + dx, bounds.y + dy, bounds, clampToScreen = true)
    }

    private fun centerHorizontally(type: ComponentType) {
        val bounds = getBounds(type)
        // Horizontal centring passes a left edge of (extent - w) / 2; with field_22789 = 480 and w
        // = 100 that is 190.
        setTopLeft(type, (field_22789 - bounds.w) / 2, bounds.y, bounds, clampToScreen = true)
    }

    private fun centerVertically(type: ComponentType) {
        val bounds = getBounds(type)
        setTopLeft(type, bounds.x, (field_22790 - bounds.h) / 2, bounds, clampToScreen = true)
    }

    /**
     * Restores fixed default placement values for one component; most of these offsets, heights
     * and scales are also the fallbacks used in getScale and the bounds getters.
     */
    private fun resetPlacement(type: ComponentType) {
        when (type) {
            ComponentType.POS_TITLES -> {
                posTitlesModule?.hudOffsetX = 0
                posTitlesModule?.hudY = 30
                posTitlesModule?.hudScale = 1.0
            }
            ComponentType.AUTOPET_TITLE -> {
                autoPetModule?.hudOffsetX = 0
                autoPetModule?.hudOffsetY = -20
                autoPetModule?.hudScale = 2.5
            }
            ComponentType.PLAYERS_LEAPED -> {
                playersLeapedModule?.hudOffsetX = 0
                playersLeapedModule?.hudY = 68
                playersLeapedModule?.hudScale = 1.0
            }
            ComponentType.INVISIBILITY_TIMER -> {
                invisibilityTimerModule?.hudOffsetX = 0
                invisibilityTimerModule?.hudY = 100
                invisibilityTimerModule?.hudScale = 1.0
            }
            ComponentType.MASK_PROC_ALERT -> {
                invisibilityTimerModule?.alertHudOffsetX = 0
                invisibilityTimerModule?.alertHudY = 120
                invisibilityTimerModule?.alertHudScale = 4.0
            }
            ComponentType.REMINDER_GATE -> {
            reminderGateModule?.hudOffsetX = 0
            reminderGateModule?.hudY = 84
            reminderGateModule?.hudScale = 5.0
        }
        ComponentType.SPOTIFY_OVERLAY -> {
            spotifyOverlayModule?.hudOffsetX = 0
            spotifyOverlayModule?.hudY = 84
            spotifyOverlayModule?.hudScale = 1.0
        }
        }
    }

    /**
     * Resets every entry, including both components backed by invisibilityTimerModule.
     */
    private fun resetAllPlacement() {
        ComponentType.entries.forEach { resetPlacement(it) }
    }

    /**
     * Reads the live scale, falling back to the same defaults used when the module is missing.
     */
    private fun getScale(type: ComponentType): Double {
        return when (type) {
            ComponentType.POS_TITLES -> posTitlesModule?.hudScale ?: 1.0
            ComponentType.AUTOPET_TITLE -> autoPetModule?.hudScale ?: 2.5
            ComponentType.PLAYERS_LEAPED -> playersLeapedModule?.hudScale ?: 1.0
            ComponentType.INVISIBILITY_TIMER -> invisibilityTimerModule?.hudScale ?: 1.0
            ComponentType.MASK_PROC_ALERT -> invisibilityTimerModule?.alertHudScale ?: 4.0
            ComponentType.REMINDER_GATE -> reminderGateModule?.hudScale ?: 5.0
            ComponentType.SPOTIFY_OVERLAY -> spotifyOverlayModule?.hudScale ?: 1.0
        }
    }

    /**
     * The value is passed through method_15350 with limits 0.5 and 6.0 before being stored.
     */
    private fun setScale(type: ComponentType, value: Double) {
        val clamped = class_3532.method_15350(value, 0.5, 6.0)
        when (type) {
            ComponentType.POS_TITLES -> posTitlesModule?.hudScale = clamped
            ComponentType.AUTOPET_TITLE -> autoPetModule?.hudScale = clamped
            ComponentType.PLAYERS_LEAPED -> playersLeapedModule?.hudScale = clamped
            ComponentType.INVISIBILITY_TIMER -> invisibilityTimerModule?.hudScale = clamped
            ComponentType.MASK_PROC_ALERT -> invisibilityTimerModule?.alertHudScale = clamped
            ComponentType.REMINDER_GATE -> reminderGateModule?.hudScale = clamped
            ComponentType.SPOTIFY_OVERLAY -> spotifyOverlayModule?.hudScale = clamped
        }
    }

    /**
     * First match wins, so the order is the hit priority where boxes overlap; Spotify, which is
     * drawn last and so on top, is tested first.
     */
    private fun getActiveComponent(mouseX: Int, mouseY: Int): ComponentType? {
        return listOf(
            ComponentType.SPOTIFY_OVERLAY,
            ComponentType.MASK_PROC_ALERT,
            ComponentType.INVISIBILITY_TIMER,
            ComponentType.REMINDER_GATE,
            ComponentType.PLAYERS_LEAPED,
            ComponentType.AUTOPET_TITLE,
            ComponentType.POS_TITLES
        ).firstOrNull { getBounds(it).contains(mouseX, mouseY) }
    }

    /**
     * Dispatches to the per-component bounds getter; every caller goes through here or through
     * those getters.
     */
    private fun getBounds(type: ComponentType): Bounds {
        return when (type) {
            ComponentType.POS_TITLES -> getPosTitlesBounds()
            ComponentType.AUTOPET_TITLE -> getAutoPetBounds()
            ComponentType.PLAYERS_LEAPED -> getPlayersLeapedBounds()
            ComponentType.INVISIBILITY_TIMER -> getInvisibilityTimerBounds()
            ComponentType.MASK_PROC_ALERT -> getMaskProcAlertBounds()
            ComponentType.REMINDER_GATE -> getReminderGateBounds()
            ComponentType.SPOTIFY_OVERLAY -> getSpotifyBounds()
        }
    }

    /**
     * Converts a wanted top-left into module fields; referenceBounds supplies width and height,
     * because scale is not changed here.
     */
    private fun setTopLeft(type: ComponentType, newX: Int, newY: Int, referenceBounds: Bounds, clampToScreen: Boolean) {
        var x = newX
        var y = newY

        if (clampToScreen) {
            // The upper limit is floored at 0, so a box wider than the screen is pinned to x = 0
            // rather than given an inverted range.
            x = class_3532.method_15340(x, 0, (field_22789 - referenceBounds.w).coerceAtLeast(0))
            y = class_3532.method_15340(y, 0, (field_22790 - referenceBounds.h).coerceAtLeast(0))
        }

        when (type) {
            ComponentType.POS_TITLES -> {
                // Most components store the box centre as an offset from the screen centre: with
                // field_22789 = 480, w = 100 and x = 50 the centre is 100 and hudOffsetX becomes
                // -140; the getter then gives (480 - 100) / 2 - 140 = 50.
                val centerX = x + referenceBounds.w / 2
                posTitlesModule?.hudOffsetX = centerX - field_22789 / 2
                posTitlesModule?.hudY = y
            }
            ComponentType.AUTOPET_TITLE -> {
                val centerX = x + referenceBounds.w / 2
                autoPetModule?.hudOffsetX = centerX - field_22789 / 2
                // AutoPet stores its top as an offset from the vertical centre too, matching
                // getAutoPetBounds, which adds hudOffsetY to half of field_22790.
                autoPetModule?.hudOffsetY = y - field_22790 / 2
            }
            ComponentType.PLAYERS_LEAPED -> {
                val centerX = x + referenceBounds.w / 2
                playersLeapedModule?.hudOffsetX = centerX - field_22789 / 2
                playersLeapedModule?.hudY = y
            }
            ComponentType.INVISIBILITY_TIMER -> {
                val centerX = x + referenceBounds.w / 2
                invisibilityTimerModule?.hudOffsetX = centerX - field_22789 / 2
                invisibilityTimerModule?.hudY = y
            }
            ComponentType.MASK_PROC_ALERT -> {
                val centerX = x + referenceBounds.w / 2
                invisibilityTimerModule?.alertHudOffsetX = centerX - field_22789 / 2
                invisibilityTimerModule?.alertHudY = y
            }
            ComponentType.REMINDER_GATE -> {
                val centerX = x + referenceBounds.w / 2
                reminderGateModule?.hudOffsetX = centerX - field_22789 / 2
                reminderGateModule?.hudY = y
            }
            ComponentType.SPOTIFY_OVERLAY -> {
                // Spotify stores its left edge, not its centre, as an offset from the screen
                // centre, matching getSpotifyBounds, which starts from half of field_22789 without
                // subtracting half the width.
                spotifyOverlayModule?.hudOffsetX = x - field_22789 / 2
                spotifyOverlayModule?.hudY = y
            }
        }
    }

    private fun renderResetButton(context: class_332, mouseX: Int, mouseY: Int) {
        // Anchored to the bottom-right corner with RESET_BTN_MARGIN on both sides;
        // isOverResetButton repeats this arithmetic, so both must change together.
        val x = field_22789 - RESET_BTN_W - RESET_BTN_MARGIN
        val y = field_22790 - RESET_BTN_H - RESET_BTN_MARGIN
        val hovered = isOverResetButton(mouseX, mouseY)
        val bg = if (hovered) 0xCC8A2525.toInt() else 0xCC5E1C1C.toInt()
        val border = if (hovered) 0xFFFF8A8A.toInt() else 0xFFE07070.toInt()
        context.method_25294(x, y, x + RESET_BTN_W, y + RESET_BTN_H, bg)
        RenderUtils.drawBorder(context, x, y, RESET_BTN_W, RESET_BTN_H, border)
        context.method_25300(field_22793, "Reset all", x + RESET_BTN_W / 2, y + 5, 0xFFFFFFFF.toInt())
    }

    /**
     * Inclusive ranges make the hit area one pixel wider and taller than the drawn button.
     */
    private fun isOverResetButton(mouseX: Int, mouseY: Int): Boolean {
        val x = field_22789 - RESET_BTN_W - RESET_BTN_MARGIN
        val y = field_22790 - RESET_BTN_H - RESET_BTN_MARGIN
        return mouseX in x..(x + RESET_BTN_W) && mouseY in y..(y + RESET_BTN_H)
    }

    private fun renderHelpButton(context: class_332, mouseX: Int, mouseY: Int) {
        val x = field_22789 - HELP_BTN_W - RESET_BTN_MARGIN
        // Stacked above the reset button with a 6 pixel gap: with field_22790 = 270 the reset top
        // is 244, and the help top is 222 with its bottom at 238.
        val y = field_22790 - RESET_BTN_H - RESET_BTN_MARGIN - HELP_BTN_H - 6
        val hovered = isOverHelpButton(mouseX, mouseY)
        val active = showHelp
        // The open state outranks hover, so the button stays highlighted while the panel is shown.
        val bg = if (active) 0xCC24406E.toInt() else if (hovered) 0xCC293A52.toInt() else 0xCC1C2633.toInt()
        val border = if (active) 0xFF7AA2FF.toInt() else 0xFF6D7A8A.toInt()
        context.method_25294(x, y, x + HELP_BTN_W, y + HELP_BTN_H, bg)
        RenderUtils.drawBorder(context, x, y, HELP_BTN_W, HELP_BTN_H, border)
        context.method_25300(field_22793, "Help", x + HELP_BTN_W / 2, y + 5, 0xFFFFFFFF.toInt())
    }

    private fun isOverHelpButton(mouseX: Int, mouseY: Int): Boolean {
        val x = field_22789 - HELP_BTN_W - RESET_BTN_MARGIN
        val y = field_22790 - RESET_BTN_H - RESET_BTN_MARGIN - HELP_BTN_H - 6
        return mouseX in x..(x + HELP_BTN_W) && mouseY in y..(y + HELP_BTN_H)
    }

    /**
     * Shows label, top-left and scale of the dragged or hovered box; with neither it draws
     * nothing.
     */
    private fun renderActiveTooltip(context: class_332, mouseX: Int, mouseY: Int) {
        val target = dragging ?: getActiveComponent(mouseX, mouseY) ?: return
        val bounds = getBounds(target)
        val label = target.label
        val x = bounds.x
        val y = bounds.y
        // Locale.US keeps the decimal point a dot whatever the system locale.
        val text = "$label | x=$x y=$y | scale=${String.format(java.util.Locale.US, "%.2f", getScale(target))}"

        val textW = field_22793.method_1727(text)
        val textH = field_22793.field_2000
        // The box starts right of the cursor but is pulled left so its right edge stays 10 pixels
        // inside the screen; its top is kept at 6 or more.
        val boxX = (mouseX + 12).coerceAtMost(field_22789 - textW - 10)
        val boxY = (mouseY - 4).coerceAtLeast(6)

        context.method_25294(boxX - 4, boxY - 4, boxX + textW + 4, boxY + textH + 4, 0xD0101010.toInt())
        RenderUtils.drawBorder(context, boxX - 4, boxY - 4, textW + 8, textH + 8, 0xFFCCCCCC.toInt())
        context.method_25303(field_22793, text, boxX, boxY, -1)
    }

    /**
     * Panel size is measured from the text on every draw, so adding or editing lines resizes it
     * with no other changes.
     */
    private fun renderHelpPanel(context: class_332) {
        val lines = arrayOf(
            "Left click: drag component",
            "Scroll on component: scale",
            "Arrow keys: move selected component",
            "Shift + arrows: move by 8px",
            "H / V: center horizontal / vertical",
            "R: reset selected component",
            "Ctrl + Shift + R: reset all",
            "G: toggle grid",
            "Ctrl + G: toggle snap",
            "F1: toggle this help"
        )

        val panelX = 10
        val panelY = 42
        val rowHeight = field_22793.field_2000 + 1
        var maxWidth = 0
        lines.forEach { maxWidth = maxWidth.coerceAtLeast(field_22793.method_1727(it)) }

        val panelW = maxWidth + 14
        val panelH = lines.size * rowHeight + 10

        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xAA111111.toInt())
        RenderUtils.drawBorder(context, panelX, panelY, panelW, panelH, 0xFF6A8DFF.toInt())

        var y = panelY + 5
        lines.forEach { line ->
            val color = if (line.contains("grid") && gridEnabled) {
                0xFF7CFF8A.toInt()
            } else if (line.contains("snap") && snapToGrid) {
                0xFF7CFF8A.toInt()
            } else {
                0xFFE0E0E0.toInt()
            }
            context.method_25303(field_22793, line, panelX + 7, y, color)
            y += rowHeight
        }
    }

    /**
     * Box width and height are the measured text size times the scale, rounded up; the default
     * horizontal position centres the box, and the module's offset shifts it from there.
     */
    private fun getPosTitlesBounds(): Bounds {
        val textWidth = field_22793.method_27525(POS_TITLES_PREVIEW)
        val scale = (posTitlesModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = kotlin.math.ceil((textWidth * scale).toDouble()).toInt()
        var x = (field_22789 - scaledWidth) / 2
        var y = 30

        posTitlesModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, kotlin.math.ceil((field_22793.field_2000 * scale).toDouble()).toInt())
    }

    /**
     * The box spans both texts: the title at titleScale and, 25 pixels lower, the subtitle at 0.6
     * of it. Width is the wider of the two, so with titleW 60 and subW 36 at scale 2.5 it is
     * max(150, 54) = 150.
     */
    private fun getAutoPetBounds(): Bounds {
        var centerX = field_22789 / 2
        var baseY = field_22790 / 2 + HudState.PET_NOTIFICATION.yOffset

        autoPetModule?.let {
            centerX += it.hudOffsetX
            baseY = field_22790 / 2 + it.hudOffsetY
        }

        val titleScale = (autoPetModule?.hudScale ?: HudState.PET_NOTIFICATION.scale).toFloat()
        val subScale = titleScale * 0.6f

        val titleW = field_22793.method_27525(AUTOPET_TITLE_PREVIEW)
        val subW = field_22793.method_27525(AUTOPET_SUB_PREVIEW)

        // Height is the larger of the title height and 25 plus the subtitle height, so the box
        // reaches the subtitle's bottom.
        val widthPx = kotlin.math.ceil(maxOf(titleW * titleScale, subW * subScale).toDouble()).toInt()
        val heightPx = kotlin.math.ceil(
            maxOf(
                (field_22793.field_2000 * titleScale).toDouble(),
                (25.0 + (field_22793.field_2000 * subScale).toDouble())
            )
        ).toInt()

        // The stored position is a centre, so the left edge is half the width to its left.
        val left = centerX - widthPx / 2
        return Bounds(left, baseY, widthPx, heightPx)
    }

    private fun getPlayersLeapedBounds(): Bounds {
        val textWidth = field_22793.method_27525(PLAYERS_LEAPED_PREVIEW)
        val scale = (playersLeapedModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = kotlin.math.ceil((textWidth * scale).toDouble()).toInt()
        var x = (field_22789 - scaledWidth) / 2
        var y = 68

        playersLeapedModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, kotlin.math.ceil((field_22793.field_2000 * scale).toDouble()).toInt())
    }

    private fun getSpotifyBounds(): Bounds {
        val textWidth = field_22793.method_27525(SPOTIFY_PREVIEW)
        val scale = (spotifyOverlayModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = kotlin.math.ceil((textWidth * scale).toDouble()).toInt()
        // Unlike the other getters, the default x is the screen centre itself, so Spotify's offset
        // moves its left edge rather than its centre.
        var x = (field_22789) / 2
        var y = 84

        spotifyOverlayModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, kotlin.math.ceil((field_22793.field_2000 * scale).toDouble()).toInt())
    }

    private fun getInvisibilityTimerBounds(): Bounds {
        // The module's own display text is measured when present, so this box tracks the real text
        // width; the fixed string is used only without the module.
        val preview = invisibilityTimerModule?.getDisplayText(true) ?: "2500"
        val textWidth = field_22793.method_1727(preview)
        val scale = (invisibilityTimerModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = kotlin.math.ceil((textWidth * scale).toDouble()).toInt()
        var x = (field_22789 - scaledWidth) / 2
        var y = 100

        invisibilityTimerModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, kotlin.math.ceil((field_22793.field_2000 * scale).toDouble()).toInt())
    }

    /**
     * Reads the alert-prefixed fields of invisibilityTimerModule, separate from the timer's own
     * placement.
     */
    private fun getMaskProcAlertBounds(): Bounds {
        val preview = "BONZO"
        val textWidth = field_22793.method_1727(preview)
        val scale = (invisibilityTimerModule?.alertHudScale ?: 4.0).toFloat()
        val scaledWidth = kotlin.math.ceil((textWidth * scale).toDouble()).toInt()
        var x = (field_22789 - scaledWidth) / 2
        var y = 120

        invisibilityTimerModule?.let {
            x += it.alertHudOffsetX
            y = it.alertHudY
        }

        return Bounds(x, y, scaledWidth, kotlin.math.ceil((field_22793.field_2000 * scale).toDouble()).toInt())
    }

    private fun getReminderGateBounds(): Bounds {
        val textWidth = field_22793.method_27525(REMINDER_GATE_PREVIEW)
        val scale = (reminderGateModule?.hudScale ?: 5.0).toFloat()
        val scaledWidth = kotlin.math.ceil((textWidth * scale).toDouble()).toInt()
        var x = (field_22789 - scaledWidth) / 2
        var y = 84

        reminderGateModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, kotlin.math.ceil((field_22793.field_2000 * scale).toDouble()).toInt())
    }

    /**
     * Drawing is scaled, so screen coordinates are divided by the scale to land on the box: at
     * scale 2 a box at x = 100 is drawn at 50, which the scale maps back to 100. toInt truncation
     * can shift the text by less than one scaled unit.
     */
    private fun renderPosTitlesPreview(context: class_332, bounds: Bounds) {
        val scale = (posTitlesModule?.hudScale ?: 1.0).toFloat()
        val inv = 1.0f / scale
        // Push and pop bracket the scale so it does not carry over to later drawing.
        context.method_51448().pushMatrix()
        context.method_51448().scale(scale, scale)

        context.method_27535(
            field_22793,
            POS_TITLES_PREVIEW,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            -1
        )

        context.method_51448().popMatrix()
    }

    /**
     * Title and subtitle are centred on the box centre separately, each in its own scaled space,
     * so their different widths and scales both line up on one centre line.
     */
    private fun renderAutoPetPreview(context: class_332, bounds: Bounds) {
        val centerX = bounds.x + bounds.w / 2
        val baseY = bounds.y

        val titleScale = (autoPetModule?.hudScale ?: HudState.PET_NOTIFICATION.scale).toFloat()
        val subScale = titleScale * 0.6f

        val titleW = field_22793.method_27525(AUTOPET_TITLE_PREVIEW)
        val subW = field_22793.method_27525(AUTOPET_SUB_PREVIEW)

        context.method_51448().pushMatrix()
        context.method_51448().scale(titleScale, titleScale)
        val titleInv = 1.0f / titleScale
        val drawTitleX = ((centerX * titleInv) - titleW / 2.0f).toInt()
        val drawTitleY = (baseY * titleInv).toInt()
        context.method_27535(field_22793, AUTOPET_TITLE_PREVIEW, drawTitleX, drawTitleY, 0xFFFFAA00.toInt())
        context.method_51448().popMatrix()

        context.method_51448().pushMatrix()
        context.method_51448().scale(subScale, subScale)
        val subInv = 1.0f / subScale
        val drawSubX = ((centerX * subInv) - subW / 2.0f).toInt()
        // The subtitle offset of 25 is in screen pixels and is added before dividing by subScale,
        // matching the 25 used in getAutoPetBounds.
        val drawSubY = ((baseY + 25) * subInv).toInt()
        context.method_27535(field_22793, AUTOPET_SUB_PREVIEW, drawSubX, drawSubY, 0xFFFF5555.toInt())
        context.method_51448().popMatrix()
    }

    private fun renderPlayersLeapedPreview(context: class_332, bounds: Bounds) {
        val scale = (playersLeapedModule?.hudScale ?: 1.0).toFloat()
        val inv = 1.0f / scale
        context.method_51448().pushMatrix()
        context.method_51448().scale(scale, scale)
        context.method_27535(
            field_22793,
            PLAYERS_LEAPED_PREVIEW,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFF55AAFF.toInt()
        )
        context.method_51448().popMatrix()
    }

    /**
     * The drawn string carries formatting codes, while the box is measured from SPOTIFY_PREVIEW.
     */
    private fun renderSpotifyPreview(context: class_332, bounds: Bounds) {
        val scale = (spotifyOverlayModule?.hudScale ?: 1.0).toFloat()
        val inv = 1.0f / scale
        context.method_51448().pushMatrix()
        context.method_51448().scale(scale, scale)
        context.method_25303(field_22793, "§6Spotify §7> §aAuthor §7- §bSong Title", (bounds.x * inv).toInt(), (bounds.y * inv).toInt(), -1)
        context.method_51448().popMatrix()
    }

    /**
     * The same text source is used as in getInvisibilityTimerBounds, so the drawn text and its box
     * agree.
     */
    private fun renderInvisibilityTimerPreview(context: class_332, bounds: Bounds) {
        val preview = invisibilityTimerModule?.getDisplayText(true) ?: "2500"
        val scale = (invisibilityTimerModule?.hudScale ?: 1.0).toFloat()
        val inv = 1.0f / scale
        context.method_51448().pushMatrix()
        context.method_51448().scale(scale, scale)
        context.method_25303(
            field_22793,
            preview,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFFAA00.toInt()
        )
        context.method_51448().popMatrix()
    }

    private fun renderMaskProcAlertPreview(context: class_332, bounds: Bounds) {
        val scale = (invisibilityTimerModule?.alertHudScale ?: 4.0).toFloat()
        val inv = 1.0f / scale
        context.method_51448().pushMatrix()
        context.method_51448().scale(scale, scale)
        context.method_25303(
            field_22793,
            "BONZO",
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFF2B2B.toInt()
        )
        context.method_51448().popMatrix()
    }

    private fun renderReminderGatePreview(context: class_332, bounds: Bounds) {
        val scale = (reminderGateModule?.hudScale ?: 5.0).toFloat()
        val inv = 1.0f / scale
        context.method_51448().pushMatrix()
        context.method_51448().scale(scale, scale)
        context.method_27535(
            field_22793,
            REMINDER_GATE_PREVIEW,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFF5555.toInt()
        )
        context.method_51448().popMatrix()
    }

    /**
     * Highlight precedence is dragged, then hovered, then idle; these fill literals fit in an Int,
     * so they need no conversion.
     */
    private fun renderComponentBox(context: class_332, mouseX: Int, mouseY: Int, type: ComponentType, bounds: Bounds) {
        val hovered = bounds.contains(mouseX, mouseY)
        val active = dragging == type

        val fillColor = if (active) 0x443E8EFF else if (hovered) 0x333E8EFF else 0x22111111
        val borderColor = if (active) 0xFF7AA2FF.toInt() else if (hovered) 0xFF9FB8FF.toInt() else 0xFF7F7F7F.toInt()

        // Fill and border extend 2 pixels past the box on each side, and the label sits 12 pixels
        // above its top edge.
        context.method_25294(bounds.x - 2, bounds.y - 2, bounds.x + bounds.w + 2, bounds.y + bounds.h + 2, fillColor)
        RenderUtils.drawBorder(context, bounds.x - 2, bounds.y - 2, bounds.w + 4, bounds.h + 4, borderColor)
        context.method_25303(field_22793, type.label, bounds.x, bounds.y - 12, 0xFFE0E0E0.toInt())
    }
}
