package ellalin.xenaddons.features.impl.dungeons;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_9799;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;
import ellalin.xenaddons.utils.RenderUtils;

/**
 * Announces each position once per dungeon run in party chat. Triggered flags reset on leaving the
 * dungeon or disabling the module.
 */
@Environment(EnvType.CLIENT)
public class PosMsgModule extends ellalin.xenaddons.features.Module {

    // Zone colors (ARGB) for when the player is outside / inside a zone
    private static final int ZONE_COLOR_IDLE = 0xAAFF4444;
    private static final int ZONE_COLOR_ACTIVE = 0xAA00FF66;

    // Tracks if the player has triggered each position point
    private final Map<String, Boolean> lastLocation = new HashMap<>();
    // Setting to toggle position zone visualization
    private final BooleanSetting showZones = new BooleanSetting("Show Zones", false);

    // Cooldown to prevent spamming messages
    private long lastSendTime = 0;

    /**
     * Constructor: Registers settings and event listeners.
     */
    public PosMsgModule() {
        super("Pos Message", "Sends a chat message when you reach specific points in F7/M7", Category.DUNGEON);
        registerSetting(showZones);

        // Register tick event to check player position
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The listener stays registered for the client's lifetime, so the enabled check runs
            // on every tick.
            if (isEnabled()) onTick();
        });

        // Register world render event for zone visualization
        WorldRenderEvents.END_MAIN.register(this::onWorldRender);
    }

    /**
     * Called every client tick. Checks if the player has reached any tracked position
     * and sends a message if so.
     */
    private void onTick() {
        // Only run in dungeon context
        if (!DungeonUtils.inDungeon()) {
            // Clearing outside the dungeon lets every position announce again on the next run.
            if (!lastLocation.isEmpty()) lastLocation.clear();
            return;
        }
        class_746 player = mc.field_1724;
        if (player == null || player.method_5767()) return;

        String selfClass = DungeonUtils.getPlayerClass(player);
        // An empty string keeps checkCondition from receiving null when the class is unknown.
        if (selfClass == null) selfClass = "";

        // Iterate through all defined position triggers
        for (DungeonUtils.PositionDefinition pos : DungeonUtils.positionDefinitions) {
            // Skip if already triggered
            if (lastLocation.getOrDefault(pos.id, false)) continue;

            // Special handling for p5 triggers requiring healer visit
            if ("AtP5".equals(pos.id) && !DungeonUtils.hasHealerBeenAtMidThisRun()) continue;

            // Check class condition and player position
            if (pos.checkCondition.apply(selfClass) && pos.checkPosition.apply(player)) {
                // Prevent message spam
                if (System.currentTimeMillis() - lastSendTime < 500) continue;

                // A position is marked only after the 500 ms cooldown has passed. One reached
                // during the cooldown stays unmarked and is retried on a later tick while the
                // player is still inside it.
                lastLocation.put(pos.id, true);
                lastSendTime = System.currentTimeMillis();

                // Sends a party chat message
                String cmd = "pc " + pos.messageText;
                // If method_1562 returns null, no command is sent, but the position stays marked
                // and the local info message still prints.
                if (mc.method_1562() != null) {
                    mc.method_1562().method_45730(cmd);
                }
                ChatUtils.info("Announcing -> " + pos.messageText);
            }
        }
    }

    // Resets triggered positions when module is disabled
    @Override
    public void onDisable() {
        // Re-enabling starts with no positions triggered.
        lastLocation.clear();
    }

    // Bounding boxes for all tracked position zones (used for rendering)
    private static final class_238[] ZONE_BOXES = {
            box(106, 118, 92, 110, 122, 96),

            box(49, 108, 129, 58, 115, 133),
            box(59, 132, 138, 62, 135, 143),

            sphereBox(69.5, 109, 121.5, 0.4999),
            sphereBox(67.5, 109, 121.5, 0.4999),
            sphereBox(48.5, 109, 121.5, 0.4999),
            sphereBox(46.5, 109, 121.5, 0.4999),

            box(63, 132, 146, 66, 133, 147),

            box(0, 108, 98, 4, 115, 107),
            sphereBox(18.5, 121.5, 91.5, 0.45),
            sphereBox(18.5, 121.5, 92.5, 0.45),
            sphereBox(18.5, 121.5, 93.5, 0.45),
            sphereBox(18.5, 121.5, 94.5, 0.45),
            sphereBox(18.5, 121.5, 95.5, 0.45),
            sphereBox(18.5, 121.5, 96.5, 0.45),
            sphereBox(18.5, 121.5, 97.5, 0.45),
            sphereBox(18.5, 121.5, 98.5, 0.45),
            sphereBox(18.5, 121.5, 99.5, 0.45),

            sphereBox(-0.5, 120, 77.5, 1.5),
            sphereBox(58, 120, 122, 0.75),
            box(52, 113, 49, 57, 117, 53),

            box(41, 110, 59, 68, 150, 117),

            sphereBox(63.5, 127, 35.5, 1.5),

            box(47, 64, 69, 61.999, 75, 83.999),
            box(91, 129, 44, 93, 133, 46)
    };

    // Renders colored boxes for each tracked position zone
    private void onWorldRender(WorldRenderContext context) {
        // Rendering is independent of the tick logic and only shows zones; it never marks
        // anything.
        if (!isEnabled() || !showZones.getValue()) return;
        if (!DungeonUtils.inDungeon()) return;
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1773 == null) return;

        // Get camera position for correct rendering
        class_4184 camera = mc.field_1773.method_19418();
        if (camera == null) return;
        class_243 camPos = camera.method_19326();

        // Allocate buffer for rendering
        try (class_9799 buffer = new class_9799(1 << 17)) {
            // The consumers batch into the buffer allocated above, which is 1 << 17 = 131072 in
            // size.
            class_4597.class_4598 consumers = class_4597.method_22991(buffer);
            class_238 playerBox = mc.field_1724.method_5829();

            // Draw each zone, highlight if player is inside
            for (class_238 zone : ZONE_BOXES) {
                // Touching a zone's face already counts as inside, because intersects compares
                // inclusively.
                int color = intersects(zone, playerBox)
                        ? ZONE_COLOR_ACTIVE
                        : ZONE_COLOR_IDLE;

                RenderUtils.drawBox(
                        context.matrices(),
                        consumers,
                        camPos,
                        zone,
                        color,
                        false
                );
            }

            // Runs once after every zone is queued and inside the try, before the buffer is
            // closed.
            consumers.method_22993();
        }
    }

    // Checks if the player's bounding box intersects with a zone
    private static boolean intersects(class_238 zone, class_238 other) {
        // Standard overlap test on each axis with inclusive bounds, so boxes that share only a
        // face intersect.
        return other.field_1320 >= zone.field_1323 && other.field_1323 <= zone.field_1320
                && other.field_1325 >= zone.field_1322 && other.field_1322 <= zone.field_1325
                && other.field_1324 >= zone.field_1321 && other.field_1321 <= zone.field_1324;
    }

    // Helper to create a class_238 box
    private static class_238 box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Corners are normalized, so argument order does not matter. box(110, 122, 96, 106, 118,
        // 92) equals box(106, 118, 92, 110, 122, 96).
        return new class_238(
                Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)
        );
    }

    // Helper to create a small cube box around a point
    private static class_238 sphereBox(double x, double y, double z, double r) {
        // Despite the name this is a cube of half-size r. sphereBox(18.5, 121.5, 91.5, 0.45) spans
        // x 18.05 to 18.95 and leaves a 0.1 gap to the next cube along z.
        return box(x - r, y - r, z - r, x + r, y + r, z + r);
    }
}
