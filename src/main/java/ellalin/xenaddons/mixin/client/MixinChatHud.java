/*
 * Rewrites each chat message arriving through either of two addMessage overloads by passing it
 * through CompactPotionMessageProcessor.compact and then GoatedPlayersManager.applyVisualWords.
 * Every replaced/original pair is recorded in VisualWordsChatStore. Per-thread fields remember the
 * last pair, so if an already-replaced text reaches the three-argument overload it is recognised
 * and not processed twice. render is bracketed by push and pop calls on VisualWordsRenderState,
 * and its tail also clears the per-thread pair.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.config.GoatedPlayersManager;
import ellalin.xenaddons.config.VisualWordsChatStore;
import ellalin.xenaddons.config.VisualWordsRenderState;
import ellalin.xenaddons.features.impl.misc.CompactPotionMessageProcessor;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class MixinChatHud {
    @Unique
    private static final ThreadLocal<class_2561> XENADDONS_ORIGINAL_MESSAGE = new ThreadLocal<class_2561>();

    @Unique
    private static final ThreadLocal<class_2561> XENADDONS_REPLACED_MESSAGE = new ThreadLocal<class_2561>();

    @ModifyVariable(method = "addMessage(Lnet/minecraft/text/Text;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 xenaddons$replaceChatTextSimple(class_2561 text) {
        class_2561 compacted = CompactPotionMessageProcessor.compact(text);
        class_2561 replaced = GoatedPlayersManager.applyVisualWords(compacted);
        // The pair stays on this thread until the next render tail clears it, for the check in the
        // three-argument hook.
        XENADDONS_ORIGINAL_MESSAGE.set(text);
        XENADDONS_REPLACED_MESSAGE.set(replaced);
        VisualWordsChatStore.put(replaced, text);
        return replaced;
    }

    @ModifyVariable(method = "addMessage(Lnet/minecraft/text/Text;Lnet/minecraft/network/message/MessageSignatureData;Lnet/minecraft/client/gui/hud/MessageIndicator;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 xenaddons$replaceChatTextAdvanced(class_2561 text) {
        class_2561 pendingOriginal = XENADDONS_ORIGINAL_MESSAGE.get();
        class_2561 pendingReplaced = XENADDONS_REPLACED_MESSAGE.get();
        // Compared with equals, so any text equal to the last replacement passes through unchanged
        // and is mapped back to the remembered original.
        if (pendingOriginal != null && pendingReplaced != null && pendingReplaced.equals(text)) {
            VisualWordsChatStore.put(text, pendingOriginal);
            return text;
        }
        // Text not matching the pending pair gets the same two-step processing as the one-argument
        // hook and replaces the pending pair.
        class_2561 compacted = CompactPotionMessageProcessor.compact(text);
        class_2561 replaced = GoatedPlayersManager.applyVisualWords(compacted);
        XENADDONS_ORIGINAL_MESSAGE.set(text);
        XENADDONS_REPLACED_MESSAGE.set(replaced);
        VisualWordsChatStore.put(replaced, text);
        return replaced;
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void xenaddons$beginChatRender(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        VisualWordsRenderState.pushChatRender();
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void xenaddons$endChatRender(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        // Clearing here limits the pass-through window: after a render ends, get returns null, so
        // the next three-argument message is always processed afresh.
        XENADDONS_ORIGINAL_MESSAGE.remove();
        XENADDONS_REPLACED_MESSAGE.remove();
        VisualWordsRenderState.popChatRender();
    }
}
