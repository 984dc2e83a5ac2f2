package ellalin.xenaddons.gui.odin.ui.rendering

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_11239
import net.minecraft.class_11246
import net.minecraft.class_4587
import net.minecraft.class_4597

// Runs the NanoVG content of NanoVgGuiElementRenderState
@Environment(EnvType.CLIENT)
class NVGSpecialGuiElementRenderer(vertexConsumers: class_4597.class_4598) :
    class_11239<NanoVgGuiElementRenderState>(vertexConsumers) {

    override fun method_70903() = NanoVgGuiElementRenderState::class.java

    // NanoVG draws straight into the window at the window's size: no offscreen texture, no viewport of its own
    override fun method_70913(state: NanoVgGuiElementRenderState, guiState: class_11246, windowScaleFactor: Int) =
        state.renderContent().run()

    override fun method_70905(state: NanoVgGuiElementRenderState, matrices: class_4587) = state.renderContent().run()

    override fun method_70906() = "xenaddons_nanovg"
}
