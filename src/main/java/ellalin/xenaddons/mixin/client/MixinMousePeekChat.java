/*
 * Takes over mouse-wheel input while PeekChatController.shouldRenderPeek allows it, the event
 * belongs to this client's window and method_18506 returns null. It turns the vertical delta into
 * a whole-number step passed to method_1802, then cancels onMouseScroll so the wheel does nothing
 * else; any failed check falls through to normal handling.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.misc.PeekChatController;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MixinMousePeekChat {

    @Shadow @Final private class_310 field_1779;

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void xenaddons$scrollPeekChat(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (!PeekChatController.shouldRenderPeek(this.field_1779)) return;

        if (window != this.field_1779.method_22683().method_4490()) return;
        if (this.field_1779.method_18506() != null) return;

        this.field_1779.method_61964().method_61939();

        int scrollAmount = this.xenaddons$getScrollAmount(vertical);
        if (scrollAmount != 0) {
            this.field_1779.field_1705.method_1743().method_1802(scrollAmount);
        }

        ci.cancel();
    }

    @Unique
    private int xenaddons$getScrollAmount(double vertical) {
        boolean discrete = this.field_1779.field_1690.method_42439().method_41753();
        double sensitivity = this.field_1779.field_1690.method_41806().method_41753();
        // For example, a continuous input of 0.5 with sensitivity 1.0 stays 0.5, while discrete
        // mode keeps only the sign, so 0.5 becomes 1.0.
        double adjustedVertical = (discrete ? Math.signum(vertical) : vertical) * sensitivity;

        adjustedVertical = class_3532.method_15350(adjustedVertical, -1.0, 1.0);
        // After clamping to [-1, 1], a false method_74187 multiplies by 7, so 0.5 becomes 3.5 and
        // truncates to 3; otherwise 0.5 truncates to 0 and nothing scrolls.
        if (!this.field_1779.method_74187()) {
            adjustedVertical *= 7.0;
        }

        return (int) adjustedVertical;
    }
}
