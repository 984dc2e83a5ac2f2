/*
 * Runs at the start of removeEntity on class_638, while the entity can still be found by id, and
 * forwards only removals with reason field_26998 whose entity is a class_1420 to
 * BatDeathAlertModule.onBatDeath. The removal is never cancelled.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1420;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public class MixinClientWorldBatDeathAlert {

    @Inject(method = "removeEntity", at = @At("HEAD"))
    private void xenaddons$batDeathAlert$onRemoveEntity(int entityId, class_1297.class_5529 removalReason, CallbackInfo ci) {
        if (removalReason != class_1297.class_5529.field_26998) return;

        // Mixin classes cannot be cast straight to their target type, so the cast goes through
        // Object.
        class_638 world = (class_638) (Object) this;

        class_1297 entity = world.method_8469(entityId);
        if (entity instanceof class_1420 bat) {
            BatDeathAlertModule.onBatDeath(bat);
        }
    }
}
