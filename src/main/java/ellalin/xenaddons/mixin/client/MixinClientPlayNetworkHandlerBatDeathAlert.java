/*
 * Watches entity-status packets at the start of onEntityStatus and forwards any class_1420 entity
 * whose status is 3 to BatDeathAlertModule.onBatDeath. The packet is never cancelled, so normal
 * handling still runs afterwards.
 */
package ellalin.xenaddons.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1420;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class MixinClientPlayNetworkHandlerBatDeathAlert {

    @Inject(method = "onEntityStatus", at = @At("HEAD"))
    private void xenaddons$batDeathAlert$onEntityStatus(class_2663 packet, CallbackInfo ci) {
        if (packet == null) return;

        // Status 3 is sent when an entity dies
        if (packet.method_11470() != 3) return;

        class_310 client = class_310.method_1551();
        // The entity lookup below needs field_1687, so without it the packet is ignored.
        if (client == null || client.field_1687 == null) return;

        // If no entity matches, the instanceof check below is false and nothing is reported.
        class_1297 entity = packet.method_11469(client.field_1687);
        if (entity instanceof class_1420 bat) {
            BatDeathAlertModule.onBatDeath(bat);
        }
    }
}
