/*
 * Shows an on-screen text reminder and plays a sound when a lever phase starts while the player is
 * inside one of several fixed regions of a dungeon, and stops reminding once the gate is reported
 * destroyed. Chat and game messages arrive through three receive hooks and go to handleChat, which
 * strips colour codes, drops quick repeats and reads the lever total from a "(n/m)" fraction to
 * track the current phase. A per-tick update counts down the notification, tracks the player's
 * region, scans recent chat history on entering a region, and clears all run state when the player
 * leaves the dungeon or the dungeon timer goes backwards. The HUD callback draws the text while a
 * notification or debug display is active, scaled and clamped to stay on screen.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.mixin.client.AccessorChatHud;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.StringSetting;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class ReminderGateModule extends ellalin.xenaddons.features.Module {
    /**
     * Captures only the denominator of a fraction such as "(3 / 7)", allowing spaces around the
     * numbers and slash; the numerator is matched but ignored.
     */
    private static final Pattern LEVER_FRACTION_PATTERN = Pattern.compile("\\(\\s*\\d+\\s*/\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a section sign followed by one formatting code character, so "§cLever" becomes
     * "Lever" once matches are replaced with nothing.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("§[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
    /**
     * Compared against lowercased text, so it must stay lowercase to ever match.
     */
    private static final String GATE_DESTROYED = "the gate has been destroyed!";

    /**
     * Chat lines whose stored tick is more than this far behind the current HUD tick are skipped
     * during the history scan.
     */
    private static final int CHAT_HISTORY_SYNC_TICKS = 300;
    /**
     * Only this many entries from the start of the chat list are inspected.
     */
    private static final int CHAT_HISTORY_SYNC_MESSAGES = 10;
    /**
     * Client ticks a notification stays visible before it expires.
     */
    private static final int NOTIFICATION_DURATION_TICKS = 100;

    /**
     * Each box is tested with min/max per axis in getRegionIndex, so corner order does not matter;
     * the array index becomes currentRegion, and where boxes overlap the lower index wins.
     */
    private static final net.minecraft.class_238[] REGIONS = new net.minecraft.class_238[] {
            new net.minecraft.class_238(90.0, 106.0, 50.0, 111.0, 145.0, 123.0),
            new net.minecraft.class_238(17.0, 106.0, 121.0, 108.0, 145.0, 143.0),
            new net.minecraft.class_238(-2.0, 106.0, 51.0, 20.0, 145.0, 142.0),
            new net.minecraft.class_238(-1.0, 26.0, 29.0, 191.0, 145.0, 58.0),
            new net.minecraft.class_238(3.0, 5.0, 0.0, 128.0, 48.0, 140.0)
    };

    /**
     * Candidates for the "Random" mode; the ids are the same as those in resolveSoundId's named
     * cases.
     */
    private static final net.minecraft.class_2960[] RANDOM_SOUND_POOL = new net.minecraft.class_2960[] {
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.fah"),
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.nuke_bomb"),
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.android_meme"),
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.pump_shotgun"),
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.knocked"),
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.hog_rider"),
            net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.airhorn")
    };

    private final StringSetting displayText = new StringSetting("Display Text", "GATEEEEEE !!!!!!!", 64);
    private final BooleanSetting enableSound = new BooleanSetting("Enable Sound", true);
    /**
     * These option strings are matched literally in resolveSoundId, so renaming one here without
     * changing that switch sends it to the default branch.
     */
    private final ModeSetting sound = new ModeSetting("Sound",
            "FAHHHHHHHHHHHHHH",
            "Random", "FAHHHHHHHHHHHHHH", "Nuke Bomb", "Android Meme", "Pump Shotgun", "Knocked", "Hog Rider", "Airhorn");
    /**
     * Goes through the same path as a real reminder, so it stays silent when sound is disabled or
     * no player or world exists.
     */
    private final ActionSetting playSound = new ActionSetting("Play Sound", this::playSelectedSoundPreview);

    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 84.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 5.0, 0.5, 6.0, 0.05);

    /**
     * 0 means no lever phase seen yet; resolvePhase moves it to 1, 2 or 3.
     */
    private int phaseIndex = 0;
    /**
     * Total from the last accepted lever message, 0 after a reset; resolvePhase compares it with
     * the new total.
     */
    private int lastDenominator = 0;

    private boolean notificationActive = false;
    /**
     * Keeps the sound from playing twice in one phase if the notification is started again.
     */
    private boolean soundPlayedForCurrentGate = false;
    /**
     * While set, lever messages in the current phase no longer show the reminder.
     */
    private boolean gateBrokenThisPhase = false;

    /**
     * Index into REGIONS, or -1 when the player is outside all of them.
     */
    private int currentRegion = -1;
    private int previousRegion = -1;
    /**
     * Dungeon timer value from the previous tick, used to spot the timer going backwards.
     */
    private int lastDungeonSeconds = -1;
    /**
     * Ticks left for the debug display, independent of the phase state.
     */
    private int debugDisplayTicks = 0;
    private int notificationTicks = 0;

    /**
     * Last cleaned message and its arrival time, used to drop a copy delivered by another hook
     * within 80 ms.
     */
    private String lastMessage = "";
    private long lastMessageAtMs = 0L;

    public ReminderGateModule() {
        super("Reminder Gate", "Shows a gate reminder when lever phases start", Category.DUNGEON);
        registerSetting(displayText);
        registerSetting(enableSound);
        registerSetting(sound);
        registerSetting(playSound);

        // HUD position and scale stay registered but are hidden from the settings list.
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);

        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);

        // GAME, ALLOW_CHAT and ALLOW_GAME can each deliver the same text, which is why handleChat
        // deduplicates.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (isEnabled()) {
                handleChat(message.getString());
            }
        });
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (isEnabled()) {
                handleChat(message.getString());
            }
            // Returning true lets the message through; these hooks only observe.
            return true;
        });
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            if (isEnabled()) {
                handleChat(message.getString());
            }
            return true;
        });

        // The debug countdown runs here even outside a dungeon; updateRuntimeState does the
        // dungeon checks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!isEnabled()) {
                return;
            }
            if (debugDisplayTicks > 0) {
                debugDisplayTicks--;
            }
            updateRuntimeState();
        });

        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (!isEnabled()) {
                return;
            }
            // Draws nothing unless a debug trigger or a notification is active.
            if (debugDisplayTicks <= 0 && !notificationActive) {
                return;
            }

            renderHud(drawContext, getDisplayText());
        });
    }

    /**
     * The destroyed-gate check runs before the region check, so it is recorded wherever the player
     * stands.
     */
    private void handleChat(String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) {
            return;
        }

        String clean = COLOR_PATTERN.matcher(rawMessage).replaceAll("").trim();
        if (clean.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        // A second copy of the same cleaned text within 80 ms is dropped; the same text arriving
        // later is processed again.
        if (clean.equals(lastMessage) && now - lastMessageAtMs < 80L) {
            return;
        }
        lastMessage = clean;
        lastMessageAtMs = now;

        String lower = clean.toLowerCase();

        if (lower.contains(GATE_DESTROYED)) {
            notificationActive = false;
            notificationTicks = 0;
            soundPlayedForCurrentGate = false;
            gateBrokenThisPhase = true;
            return;
        }

        // Lever messages only count while the player is inside one of REGIONS.
        if (currentRegion < 0) {
            return;
        }

        if (!lower.contains("lever")) {
            return;
        }
        // The text needs "lever" plus "activated" or "completed", and then a fraction, before any
        // state changes.
        if (!(lower.contains("activated") || lower.contains("completed"))) {
            return;
        }

        Matcher matcher = LEVER_FRACTION_PATTERN.matcher(clean);
        if (!matcher.find()) {
            return;
        }

        int denominator;
        // The group holds only digits, but a value too large for int throws and the message is
        // ignored.
        try {
            denominator = Integer.parseInt(matcher.group(1));
        } catch (Exception ignored) {
            return;
        }
        // Only totals of 7 or 8 count as lever phases; anything else leaves state untouched.
        if (denominator != 7 && denominator != 8) {
            return;
        }

        int previousPhase = phaseIndex;
        int resolvedPhase = resolvePhase(denominator);
        // A gate destroyed before any phase was known carries into the first phase instead of
        // being cleared by the phase change.
        boolean destroyedBeforeFirstLeverOfPhase = gateBrokenThisPhase && previousPhase == 0;
        // A new phase resets notification and sound state so the reminder can fire again; staying
        // in the same phase keeps them.
        if (resolvedPhase != phaseIndex) {
            phaseIndex = resolvedPhase;
            notificationActive = false;
            notificationTicks = 0;
            soundPlayedForCurrentGate = false;
            gateBrokenThisPhase = destroyedBeforeFirstLeverOfPhase;
        }

        lastDenominator = denominator;
        // Example: in phase 1 with the gate destroyed, further 7 messages are ignored; the first 8
        // moves to phase 2, clears the flag and the reminder fires.
        if (gateBrokenThisPhase) {
            return;
        }

        // Further lever messages in a phase do nothing while a notification is showing, because
        // activateNotification returns early.
        activateNotification();
    }

    /**
     * Starts the countdown and plays the sound at most once per phase.
     */
    private void activateNotification() {
        if (notificationActive) {
            return;
        }

        notificationActive = true;
        notificationTicks = NOTIFICATION_DURATION_TICKS;

        if (!soundPlayedForCurrentGate) {
            playSelectedSound();
            soundPlayedForCurrentGate = true;
        }
    }

    /**
     * From no phase, 8 gives 2 and 7 gives 1. Afterwards a change from 7 to 8 gives phase 2 and
     * from 8 to 7 gives phase 3; otherwise phase 1 with 8 gives 2, phase 2 with 7 gives 3, and
     * anything else keeps the current phase. Example: totals 7, 7, 8, 7 give phases 1, 1, 2, 3.
     */
    private int resolvePhase(int denominator) {
        if (phaseIndex == 0) {
            return denominator == 8 ? 2 : 1;
        }

        if (lastDenominator == 7 && denominator == 8) {
            return 2;
        }
        if (lastDenominator == 8 && denominator == 7) {
            return 3;
        }

        if (phaseIndex < 2 && denominator == 8) {
            return 2;
        }
        if (phaseIndex == 2 && denominator == 7) {
            return 3;
        }

        return phaseIndex;
    }

    /**
     * The countdown runs before region tracking, and the timer check comes last so that a reset
     * can also recompute the region.
     */
    private void updateRuntimeState() {
        // Leaving the dungeon or having no player wipes all phase state, so the next run starts
        // from phase 0.
        if (!DungeonUtils.inDungeon() || mc.field_1724 == null) {
            clearDungeonRuntime();
            return;
        }

        // Example: a notification started with 100 ticks expires on the 100th in-dungeon tick, and
        // the phase is then marked spent so it will not fire again.
        if (notificationActive && notificationTicks > 0) {
            notificationTicks--;
            if (notificationTicks <= 0) {
                notificationActive = false;

                // Once the duration counter expires, this gate phase is spent.
                gateBrokenThisPhase = true;
            }
        }

        // previousRegion lets the code catch the tick on which the player enters a region from
        // outside.
        previousRegion = currentRegion;
        currentRegion = getRegionIndex(mc.field_1724);

        // Leaving all regions hides the reminder at once without marking the phase spent, so a
        // later lever message in the same phase can show it again.
        if (currentRegion < 0) {
            notificationActive = false;
            notificationTicks = 0;
        } else if (previousRegion < 0) {
            // On entering a region, a destroyed-gate line already in recent chat history marks the
            // gate as broken.
            syncGateStateFromChat();
        }

        int currentSeconds = DungeonUtils.dungeonSeconds;
        // A timer lower than last tick's value is treated as a new run; clearing sets the region
        // to -1, so it is recomputed. A negative value on either side skips the check.
        if (lastDungeonSeconds >= 0 && currentSeconds >= 0 && currentSeconds < lastDungeonSeconds) {
            clearDungeonRuntime();
            currentRegion = getRegionIndex(mc.field_1724);
        }
        lastDungeonSeconds = currentSeconds;
    }

    /**
     * Returns the index of the first region containing the player's position, inclusive on every
     * face, or -1.
     */
    private int getRegionIndex(net.minecraft.class_746 player) {
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();

        for (int i = 0; i < REGIONS.length; i++) {
            net.minecraft.class_238 box = REGIONS[i];
            if (x >= Math.min(box.field_1323, box.field_1320) && x <= Math.max(box.field_1323, box.field_1320)
                    && y >= Math.min(box.field_1322, box.field_1325) && y <= Math.max(box.field_1322, box.field_1325)
                    && z >= Math.min(box.field_1321, box.field_1324) && z <= Math.max(box.field_1321, box.field_1324)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads the chat HUD's message list through the accessor and stops at the first recent
     * destroyed-gate line, applying the same reset as handleChat.
     */
    private void syncGateStateFromChat() {
        if (mc.field_1705 == null || mc.field_1724 == null) {
            return;
        }

        AccessorChatHud accessor = (AccessorChatHud) mc.field_1705.method_1743();
        List<net.minecraft.class_303> messages = accessor.xenaddons$getMessages();
        if (messages == null || messages.isEmpty()) {
            return;
        }

        int end = Math.min(messages.size(), CHAT_HISTORY_SYNC_MESSAGES);
        int currentTick = mc.field_1705.method_1738();

        for (int i = 0; i < end; i++) {
            net.minecraft.class_303 line = messages.get(i);
            if (line == null || line.comp_893() == null) {
                continue;
            }
            if (currentTick - line.comp_892() > CHAT_HISTORY_SYNC_TICKS) {
                continue;
            }

            String clean = COLOR_PATTERN.matcher(line.comp_893().getString()).replaceAll("").trim();
            if (clean.isEmpty()) {
                continue;
            }

            String lower = clean.toLowerCase();

            if (lower.contains(GATE_DESTROYED)) {
                notificationActive = false;
                notificationTicks = 0;
                soundPlayedForCurrentGate = false;
                gateBrokenThisPhase = true;
                return;
            }
        }
    }

    /**
     * Falls back to the default text when the setting is null or blank.
     */
    private String getDisplayText() {
        String text = displayText.getValue();
        return text == null || text.isBlank() ? "GATEEEEEE !!!!!!!" : text;
    }

    /**
     * Position is clamped in screen pixels first, then converted into the scaled drawing space.
     */
    private void renderHud(class_332 drawContext, String text) {
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        int textWidth = mc.field_1772.method_1727(text);
        int textHeight = mc.field_1772.field_2000;
        float scale = (float) hudScale.getValue().doubleValue();
        float inv = 1.0F / scale;

        int centerXRaw = width / 2 + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();

        // Example: text 40 px wide at scale 5 gives minCenterX 102, so the centre stays at least
        // 102 px from each edge; on a screen narrower than 204 px the max() pins it to minCenterX.
        int minCenterX = (int) Math.ceil((textWidth * scale) / 2.0F) + 2;
        int maxCenterX = width - minCenterX;
        int centerX = class_3532.method_15340(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));

        // Keeps the scaled text height plus a 2 px margin above the bottom edge, and y never goes
        // below 2.
        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        int y = class_3532.method_15340(yRaw, 2, Math.max(2, maxY));

        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(scale, scale);

        // Screen coordinates are divided by scale because the matrix scales everything drawn;
        // centerX 400 at scale 5 becomes 80, minus half the unscaled width 20 gives x 60.
        int x = (int) (centerX * inv - textWidth / 2.0F);
        int drawY = (int) (y * inv);
        drawContext.method_25303(mc.field_1772, text, x, drawY, 0xFFFF5555);

        // Popping the matrix keeps the scale from affecting later HUD drawing.
        drawContext.method_51448().popMatrix();
    }

    /**
     * Draws regardless of whether the module is enabled or a notification is active.
     */
    public void renderPreview(class_332 drawContext) {
        renderHud(drawContext, getDisplayText());
    }

    private void playSelectedSoundPreview() {
        playSelectedSound();
    }

    /**
     * Shows the text for 80 ticks and plays the sound without touching phase state.
     */
    public void debugTrigger() {
        debugDisplayTicks = 80;
        playSelectedSound();
    }

    /**
     * Plays from the player's entity at volume 8 and pitch 1; does nothing if sound is off or
     * there is no player or world.
     */
    private void playSelectedSound() {
        if (!enableSound.getValue()) {
            return;
        }
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }

        net.minecraft.class_2960 soundId = resolveSoundId(sound.getValue());

        net.minecraft.class_3414 event = net.minecraft.class_3414.method_47908(soundId);
        mc.field_1724.method_5783(event, 8.0F, 1.0F);
    }

    private net.minecraft.class_2960 resolveSoundId(String selected) {
        return switch (selected) {
            case "Random" -> {
                // Each "Random" play picks independently, so the same sound can come up twice in a
                // row.
                int idx = ThreadLocalRandom.current().nextInt(RANDOM_SOUND_POOL.length);
                yield RANDOM_SOUND_POOL[idx];
            }
            case "FAHHHHHHHHHHHHHH" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.fah");
            case "Nuke Bomb" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.nuke_bomb");
            case "Android Meme" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.android_meme");
            case "Pump Shotgun" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.pump_shotgun");
            case "Knocked" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.knocked");
            case "Hog Rider" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.hog_rider");
            case "Airhorn" -> net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.airhorn");
            // An unrecognised selection is parsed as an id, with the first pool sound used when
            // parsing returns null.
            default -> {
                net.minecraft.class_2960 parsed = net.minecraft.class_2960.method_12829(selected);
                yield parsed != null ? parsed : net.minecraft.class_2960.method_60655("xenaddons", "reminder_gate.fah");
            }
        };
    }

    /**
     * Resets all dungeon state but leaves debugDisplayTicks alone, so a debug display can outlast
     * a dungeon reset.
     */
    private void clearDungeonRuntime() {
        phaseIndex = 0;
        lastDenominator = 0;
        notificationActive = false;
        notificationTicks = 0;
        soundPlayedForCurrentGate = false;
        gateBrokenThisPhase = false;
        currentRegion = -1;
        previousRegion = -1;
        lastDungeonSeconds = -1;
        lastMessage = "";
        lastMessageAtMs = 0L;
    }

    /**
     * Full reset used when the module is disabled, including the debug countdown.
     */
    private void resetRuntime() {
        clearDungeonRuntime();
        debugDisplayTicks = 0;
    }

    @Override
    public void onDisable() {
        resetRuntime();
    }

    /**
     * The HUD getters truncate the stored double toward zero.
     */
    public int getHudOffsetX() {
        return hudOffsetX.getValue().intValue();
    }

    public int getHudY() {
        return hudY.getValue().intValue();
    }

    public double getHudScale() {
        return hudScale.getValue().doubleValue();
    }

    /**
     * These setters let the hidden HUD settings be changed from outside the settings list.
     */
    public void setHudOffsetX(int value) {
        hudOffsetX.setValue((double) value);
    }

    public void setHudY(int value) {
        hudY.setValue((double) value);
    }

    public void setHudScale(double value) {
        hudScale.setValue(value);
    }
}
