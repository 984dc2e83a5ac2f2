/*
 * Hooks the start of onPlaySound on class_634 and hands the packet to CustomHyperionSoundHandler;
 * a true result cancels the method, skipping the game's own handling.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2767;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.misc.CustomHyperionSoundHandler;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class MixinClientPlayNetworkHandlerHyperionSound {

    @Inject(method = "onPlaySound", at = @At("HEAD"), cancellable = true)
    private void xenaddons$hyperionSound$onPlaySound(class_2767 packet, CallbackInfo ci) {
        // HEAD is first entered on the network thread, which only re-schedules the packet
        if (!class_310.method_1551().method_18854()) return;

        // Reached only on the rescheduled call, so the handler sees each packet once.
        if (CustomHyperionSoundHandler.onPlaySound(packet)) {
            ci.cancel();
        }
    }
}
