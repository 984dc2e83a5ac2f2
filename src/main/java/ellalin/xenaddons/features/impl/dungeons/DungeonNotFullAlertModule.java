package ellalin.xenaddons.features.impl.dungeons;

import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class DungeonNotFullAlertModule extends Module {
    private static final Pattern STARTING_IN_PATTERN =
            Pattern.compile("^Starting in \\d+ second(?:s)?\\.$", Pattern.CASE_INSENSITIVE);

    // Debounce repeated start messages.
    private static final long START_TRIGGER_DEBOUNCE_MS = 15_000;

    private int pendingCheckTicks = -1;
    private int retries = 0;
    private long lastStartTriggerMs = 0;

    // Prevent multiple alerts for the same start.
    private boolean alertedForCurrentStart = false;

    public DungeonNotFullAlertModule() {
        super("Dungeon not full alert",
                "Shows an alert when the dungeon starts but it is not 5/5",
                Category.DUNGEON);

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!isEnabled() || overlay) return;
            handleStartMessage(message.getString());
        });

        // Also check chat messages; never blocks them.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (isEnabled()) {
                handleStartMessage(message.getString());
            }
            return true;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!isEnabled()) {
                pendingCheckTicks = -1;
                retries = 0;
                alertedForCurrentStart = false;
                return;
            }

            if (pendingCheckTicks < 0) return;
            if (--pendingCheckTicks > 0) return;

            int players = DungeonUtils.getDungeonPartyCountFromTab();
            if (players <= 0) {
                players = DungeonUtils.getDetectedDungeonClassCount();
            }

            if (players <= 0 && retries > 0) {
                retries--;
                pendingCheckTicks = 10;
                return;
            }

            pendingCheckTicks = -1;
            retries = 0;

            if (alertedForCurrentStart) return;

            if (players > 0 && players < 5) {
                if (mc.field_1705 != null) {
                    mc.field_1705.method_34004(class_2561.method_30163("§cNot 5/5!"));
                    mc.field_1705.method_34001(10, 40, 10);
                }
                ChatUtils.warning("Dungeon not full (" + players + "/5)!");
                alertedForCurrentStart = true;
            }
        });
    }

    private void handleStartMessage(String rawMessage) {
        if (rawMessage == null || rawMessage.isEmpty()) return;
        String stripped = rawMessage.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
        if (!STARTING_IN_PATTERN.matcher(stripped).matches()) return;

        long now = System.currentTimeMillis();

        // While a scheduled check is pending, ignore extra start messages (keeps the countdown stable).
        if (pendingCheckTicks >= 0) return;
        // Only reset the per-start alert flag when it is actually a new start event.
        // (This prevents duplicate triggers from showing two alerts.)
        if (now - lastStartTriggerMs < START_TRIGGER_DEBOUNCE_MS) return;

        lastStartTriggerMs = now;
        // New start (outside the previous debounce window) -> allow a new alert.
        alertedForCurrentStart = false;

        // Do the check a bit after "Starting in", to allow tab-list/class detection to update.
        pendingCheckTicks = 20; // 1 second
        retries = 8; // retried every 10 ticks
    }
}
