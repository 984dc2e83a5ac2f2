/*
 * When PeekChatController.shouldUseFocusedHeight returns true for the shadowed field_2062, the
 * getHeight result is replaced with class_338.method_1818 applied to a value read from
 * field_2062's options. Otherwise the original method runs unchanged.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.features.impl.misc.PeekChatController;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class MixinChatHudPeekChat {
    @Shadow
    @Final
    private class_310 field_2062;

    @Inject(method = "getHeight", at = @At("HEAD"), cancellable = true)
    private void xenaddons$useFocusedHeightWhilePeeking(CallbackInfoReturnable<Integer> cir) {
        if (!PeekChatController.shouldUseFocusedHeight(field_2062)) {
            return;
        }
        // Setting a return value in a cancellable HEAD injection skips the original getHeight body
        // entirely for this call.
        cir.setReturnValue(class_338.method_1818(field_2062.field_1690.method_41803().method_41753()));
    }
}
