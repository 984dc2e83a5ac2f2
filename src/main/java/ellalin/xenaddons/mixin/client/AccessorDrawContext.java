/*
 * Mixin accessor that exposes the state field of class_332 as a class_11246, reachable by casting
 * any class_332 to this interface.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11246;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public interface AccessorDrawContext {
    @Accessor("state")
    class_11246 xenaddons$getState();
}
