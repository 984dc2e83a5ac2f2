/*
 * Shows a short red "Bat Dead!" title when a bat dies close to the player inside a dungeon.
 * onBatDeath is the entry point and receives the dying entity; it looks up the registered module
 * by class and then applies its checks in order: module enabled, client world and player present,
 * in a dungeon at phase 0 or below, bat not mounted on a class_1531, within range, and past a 300
 * ms cooldown.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1420;
import net.minecraft.class_1531;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class BatDeathAlertModule extends Module {
    /**
     * Static, so the cooldown is shared by every caller; starting at 0 lets the first alert always
     * pass.
     */
    private static long lastAlertAt = 0;
    private static final long ALERT_COOLDOWN_MS = 300;
    private static final double MAX_ALERT_DISTANCE = 6.0;
    /**
     * Squared once (6.0 becomes 36.0) so range checks compare against a squared value without a
     * square root.
     */
    private static final double MAX_ALERT_DISTANCE_SQ = MAX_ALERT_DISTANCE * MAX_ALERT_DISTANCE;

    public BatDeathAlertModule() {
        super("Bat Death Alert", "Shows a title when bats die in dungeons", Category.DUNGEON);
    }

    public static void init() {
    }

    public static void onBatDeath(class_1420 bat) {
        BatDeathAlertModule module = ModuleManager.getModule(BatDeathAlertModule.class);
        class_310 client = class_310.method_1551();
        // The module is looked up on each call, so the alert stays silent if it was never
        // registered or is disabled.
        if (module == null || !module.isEnabled()) return;
        if (client == null || client.field_1687 == null || client.field_1724 == null) return;

        if (!DungeonUtils.inDungeon()) return;
        if (DungeonUtils.currentPhase > 0) return;
        if (bat == null) return;
        if (bat.method_5765() && bat.method_5854() instanceof class_1531) return;

        // The result is compared with 36.0, so values up to 36 still alert and anything larger is
        // skipped.
        if (client.field_1724.method_5858(bat) > MAX_ALERT_DISTANCE_SQ) return;

        long now = System.currentTimeMillis();
        // Two bats dying 100 ms apart produce one title, since the second call finds less than 300
        // ms elapsed.
        if (now - lastAlertAt < ALERT_COOLDOWN_MS) return;
        // Stored before the HUD null check, so a call that shows no title still starts the
        // cooldown.
        lastAlertAt = now;

        if (client.field_1705 == null) return;
        client.field_1705.method_34004(class_2561.method_30163("§cBat Dead!"));
        client.field_1705.method_34001(5, 20, 5);
    }
}
