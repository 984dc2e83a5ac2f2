/*
 * Draws through one lazily created NanoVG GL3 context with a single font. Callers bracket a frame
 * with beginFrame and endFrame; beginFrame and the text calls go through context(), while the
 * other calls use vg as is, so they belong after beginFrame. Images load on first draw and cache
 * their handle.
 */
package ellalin.xenaddons.gui.odin.ui.rendering

import java.nio.ByteBuffer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.lwjgl.nanovg.NSVGImage
import org.lwjgl.nanovg.NVGColor
import org.lwjgl.nanovg.NVGPaint
import org.lwjgl.nanovg.NanoSVG.nsvgCreateRasterizer
import org.lwjgl.nanovg.NanoSVG.nsvgDelete
import org.lwjgl.nanovg.NanoSVG.nsvgDeleteRasterizer
import org.lwjgl.nanovg.NanoSVG.nsvgParse
import org.lwjgl.nanovg.NanoSVG.nsvgRasterize
import org.lwjgl.nanovg.NanoVG.*
import org.lwjgl.nanovg.NanoVGGL3.NVG_ANTIALIAS
import org.lwjgl.nanovg.NanoVGGL3.NVG_STENCIL_STROKES
import org.lwjgl.nanovg.NanoVGGL3.nvgCreate

/**
 * Immediate-mode drawing on NanoVG (GL3 backend). The context and the font are created on first use,
 * so the first call must come from the render thread.
 */
@Environment(EnvType.CLIENT)
object NVGRenderer {
    private const val FONT_PATH = "/assets/xenaddons/fonts/DejaVuSans.ttf"
    /**
     * Longest side, in pixels, of a rasterized SVG; e.g. a 24×12 SVG becomes 64×32.
     */
    private const val SVG_RASTER_SIZE = 64f

    // An image from the class path, uploaded on first draw
    @Environment(EnvType.CLIENT)
    class Image(val resourcePath: String) {
        /**
         * -1 until first draw, 0 once loading has failed (image() then draws nothing), else the
         * NanoVG image id.
         */
        internal var handle = -1
    }

    /**
     * 0 until context() runs; most draw calls pass it without that check.
     */
    private var vg = 0L
    private var font = -1
    private var fontData: ByteBuffer? = null // NanoVG keeps reading the font from this buffer
    /**
     * Two buffers because argb() writes into and returns its receiver: a gradient needs both
     * colours alive at once, while single-colour calls reuse colorA.
     */
    private val colorA = NVGColor.malloc()
    private val colorB = NVGColor.malloc()
    private val paint = NVGPaint.malloc()
    /**
     * Effective [x, y, w, h] rects, each already cut down to its parent.
     */
    private val scissors = ArrayDeque<FloatArray>()

    private fun context(): Long {
        if (vg == 0L) {
            vg = nvgCreate(NVG_ANTIALIAS or NVG_STENCIL_STROKES)
            fontData = direct(readResource(FONT_PATH)!!)
            font = nvgCreateFontMem(vg, "dejavu", fontData!!, false)
        }
        return vg
    }

    private fun readResource(path: String) = NVGRenderer::class.java.getResourceAsStream(path)?.use { it.readBytes() }

    /**
     * NanoVG reads native memory; flip() rewinds so all bytes are read.
     */
    private fun direct(bytes: ByteArray): ByteBuffer = ByteBuffer.allocateDirect(bytes.size).put(bytes).flip()

    /**
     * E.g. 0x80FF0000 gives r 255, g 0, b 0, a 128: each shift is cut to its low byte by toByte.
     */
    private fun NVGColor.argb(color: Int): NVGColor =
        nvgRGBA((color shr 16).toByte(), (color shr 8).toByte(), color.toByte(), (color ushr 24).toByte(), this)

    fun beginFrame(width: Float, height: Float) {
        scissors.clear()
        // Pixel ratio 1 since width and height are framebuffer pixels; NVGPIPRenderer applies the
        // GUI scale separately.
        nvgBeginFrame(context(), width, height, 1f)
    }

    fun endFrame() = nvgEndFrame(vg)

    fun push() = nvgSave(vg)

    fun pop() = nvgRestore(vg)

    fun translate(x: Float, y: Float) = nvgTranslate(vg, x, y)

    fun scale(x: Float, y: Float) = nvgScale(vg, x, y)

    fun rotate(radians: Float) = nvgRotate(vg, radians)

    // Scissors nest: each one is cut down to the one around it
    fun pushScissor(x: Float, y: Float, w: Float, h: Float) {
        // E.g. parent (0, 0, 100, 100) and new (50, 50, 100, 100) give (50, 50, 50, 50); disjoint
        // ones give zero size.
        val r = scissors.lastOrNull()?.let { p ->
            val left = maxOf(x, p[0])
            val top = maxOf(y, p[1])
            floatArrayOf(left, top, (minOf(x + w, p[0] + p[2]) - left).coerceAtLeast(0f), (minOf(y + h, p[1] + p[3]) - top).coerceAtLeast(0f))
        } ?: floatArrayOf(x, y, w, h)
        scissors.addLast(r)
        nvgScissor(vg, r[0], r[1], r[2], r[3])
    }

    fun popScissor() {
        scissors.removeLast()
        val r = scissors.lastOrNull()
        if (r == null) nvgResetScissor(vg) else nvgScissor(vg, r[0], r[1], r[2], r[3])
    }

    fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float = 0f) {
        nvgBeginPath(vg)
        nvgRoundedRect(vg, x, y, w, h, radius)
        nvgFillColor(vg, colorA.argb(color))
        nvgFill(vg)
    }

    fun hollowRect(x: Float, y: Float, w: Float, h: Float, thickness: Float, color: Int, radius: Float) {
        nvgBeginPath(vg)
        nvgRoundedRect(vg, x, y, w, h, radius)
        nvgStrokeWidth(vg, thickness)
        nvgStrokeColor(vg, colorA.argb(color))
        nvgStroke(vg)
    }

    fun circle(x: Float, y: Float, radius: Float, color: Int) {
        nvgBeginPath(vg)
        nvgCircle(vg, x, y, radius)
        nvgFillColor(vg, colorA.argb(color))
        nvgFill(vg)
    }

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, thickness: Float, color: Int) {
        nvgBeginPath(vg)
        nvgMoveTo(vg, x1, y1)
        nvgLineTo(vg, x2, y2)
        nvgStrokeWidth(vg, thickness)
        nvgStrokeColor(vg, colorA.argb(color))
        nvgStroke(vg)
    }

    fun gradientRect(x: Float, y: Float, w: Float, h: Float, color1: Int, color2: Int, gradient: Gradient, radius: Float) {
        // Only one axis changes: LeftToRight ends at (x + w, y), TopToBottom at (x, y + h).
        val endX = if (gradient == Gradient.LeftToRight) x + w else x
        val endY = if (gradient == Gradient.TopToBottom) y + h else y
        nvgLinearGradient(vg, x, y, endX, endY, colorA.argb(color1), colorB.argb(color2), paint)
        nvgBeginPath(vg)
        nvgRoundedRect(vg, x, y, w, h, radius)
        nvgFillPaint(vg, paint)
        nvgFill(vg)
    }

    // A soft black shadow around the box, leaving the box itself untouched
    fun dropShadow(x: Float, y: Float, w: Float, h: Float, blur: Float, spread: Float, radius: Float) {
        // Black at alpha 0x7D (125 of 255) inside the box grown by spread, fading to transparent
        // across a band blur wide at its edge.
        nvgBoxGradient(vg, x - spread, y - spread, w + 2f * spread, h + 2f * spread, radius + spread, blur,
            colorA.argb(0x7D000000), colorB.argb(0), paint)
        nvgBeginPath(vg)
        // The outer rect reaches past the fade; the inner rounded box, marked a hole by the next
        // winding call, is cut out of the fill.
        nvgRect(vg, x - spread - blur, y - spread - blur, w + 2f * (spread + blur), h + 2f * (spread + blur))
        nvgRoundedRect(vg, x, y, w, h, radius)
        nvgPathWinding(vg, NVG_HOLE)
        nvgFillPaint(vg, paint)
        nvgFill(vg)
    }

    /**
     * Goes through context(), so a text call can create the context; face, size and top-left
     * alignment are set anew each call.
     */
    private fun useFont(size: Float): Long {
        val ctx = context()
        nvgFontFaceId(ctx, font)
        nvgFontSize(ctx, size)
        nvgTextAlign(ctx, NVG_ALIGN_LEFT or NVG_ALIGN_TOP)
        return ctx
    }

    // Top-left anchored
    fun text(text: String, x: Float, y: Float, size: Float, color: Int) {
        nvgFillColor(useFont(size), colorA.argb(color))
        // vg is set here because useFont already ran while nvgFillColor's argument was evaluated.
        nvgText(vg, x, y, text)
    }

    /**
     * nvgTextBounds returns the horizontal advance, used as the width; the bounds array is thrown
     * away.
     */
    fun textWidth(text: String, size: Float) = nvgTextBounds(useFont(size), 0f, 0f, text, FloatArray(4))

    // [minX, minY, maxX, maxY] of the text wrapped at width, drawn at (0, 0)
    fun wrappedTextBounds(text: String, width: Float, size: Float) =
        FloatArray(4).also { nvgTextBoxBounds(useFont(size), 0f, 0f, width, text, it) }

    fun drawWrappedString(text: String, x: Float, y: Float, width: Float, size: Float, color: Int) {
        nvgFillColor(useFont(size), colorA.argb(color))
        nvgTextBox(vg, x, y, width, text)
    }

    fun createImage(resourcePath: String) = Image(resourcePath)

    fun image(image: Image, x: Float, y: Float, w: Float, h: Float, radius: Float = 0f) {
        // Loaded once: a failure stores 0, so it is not retried each frame.
        if (image.handle < 0) image.handle = loadImage(image.resourcePath)
        if (image.handle == 0) return
        nvgImagePattern(vg, x, y, w, h, 0f, image.handle, 1f, paint)
        nvgBeginPath(vg)
        nvgRoundedRect(vg, x, y, w, h, radius)
        nvgFillPaint(vg, paint)
        nvgFill(vg)
    }

    // SVGs are rasterized through NanoSVG, anything else is decoded by NanoVG (PNG); 0 when unreadable
    private fun loadImage(path: String): Int {
        val bytes = readResource(path) ?: return 0
        // Other types go to NanoVG's decoder with no flags; it returns 0 on bytes it cannot
        // decode.
        if (!path.endsWith(".svg", ignoreCase = true)) return nvgCreateImageMem(vg, 0, direct(bytes))

        val svg: NSVGImage = nsvgParse(String(bytes), "px", 96f) ?: return 0
        // The floor of 1 keeps a zero-size SVG from dividing by zero.
        val scale = SVG_RASTER_SIZE / maxOf(svg.width(), svg.height(), 1f)
        val w = (svg.width() * scale).toInt().coerceAtLeast(1)
        val h = (svg.height() * scale).toInt().coerceAtLeast(1)
        val pixels = ByteBuffer.allocateDirect(w * h * 4)
        val rasterizer = nsvgCreateRasterizer()
        nsvgRasterize(rasterizer, svg, 0f, 0f, scale, pixels, w, h, w * 4)
        nsvgDeleteRasterizer(rasterizer)
        nsvgDelete(svg)
        return nvgCreateImageRGBA(vg, w, h, 0, pixels)
    }
}
