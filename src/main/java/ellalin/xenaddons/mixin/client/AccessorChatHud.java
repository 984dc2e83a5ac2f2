/*
 * Mixin interface on class_338 that exposes its private coordinate conversions, line lookup, both
 * message lists and the scroll offset under xenaddons$-prefixed names. Other code reaches them by
 * casting a class_338 to this interface.
 */
package ellalin.xenaddons.mixin.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public interface AccessorChatHud {
    @Invoker("toChatLineX")
    double xenaddons$toChatLineX(double x);

    @Invoker("toChatLineY")
    double xenaddons$toChatLineY(double y);

    @Invoker("getMessageLineIndex")
    int xenaddons$getMessageLineIndex(double x, double y);

    @Accessor("messages")
    List<class_303> xenaddons$getMessages();

    @Accessor("visibleMessages")
    List<class_303.class_7590> xenaddons$getVisibleMessages();

    @Accessor("scrolledLines")
    int xenaddons$getScrolledLines();

    /**
     * Shares the scrolledLines field with the getter above, so callers can read, adjust and write
     * back the offset.
     */
    @Accessor("scrolledLines")
    void xenaddons$setScrolledLines(int scrolledLines);
}
