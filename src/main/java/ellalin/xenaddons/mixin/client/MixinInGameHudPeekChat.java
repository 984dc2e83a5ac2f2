/*
 * Replaces the HUD's chat drawing while PeekChatController.shouldRenderPeek allows it. Chat
 * (field_2021) is drawn with the current mouse position, field_2042 and a final true flag, and the
 * original renderChat is then cancelled so chat is not drawn twice. When the check fails, the
 * method returns at once and the normal rendering runs unchanged.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.misc.PeekChatController;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class MixinInGameHudPeekChat {

    @Shadow @Final private class_310 field_2035;
    @Shadow @Final private class_338 field_2021;
    @Shadow private int field_2042;

    @Inject(method = "renderChat", at = @At("HEAD"), cancellable = true)
    private void xenaddons$renderPeekChat(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (!PeekChatController.shouldRenderPeek(this.field_2035)) return;

        class_1041 window = this.field_2035.method_22683();
        // Cursor coordinates are read from field_1729 for this window and floored with
        // method_15357, because method_1805 takes int coordinates.
        int mouseX = class_3532.method_15357(this.field_2035.field_1729.method_68879(window));
        int mouseY = class_3532.method_15357(this.field_2035.field_1729.method_68883(window));

        context.method_71048();

        this.field_2021.method_1805(context, this.field_2042, mouseX, mouseY, true);

        ci.cancel();
    }
}
