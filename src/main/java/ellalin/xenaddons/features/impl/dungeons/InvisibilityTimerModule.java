/*
 * Tracks a short invincibility window after a Spirit mask, Bonzo's mask or Phoenix pet saves the
 * player in a dungeon, and draws its countdown plus an optional big alert on the HUD. Both chat
 * listeners pass text to handleChat, which matches the save message, starts a 60-tick window and
 * may raise an alert with a sound. The end-of-tick handler counts both the window and the alert
 * down and clears them when they run out or the module is off. The HUD callback then draws
 * whatever is still active, so all four handlers share the same few mutable fields.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class InvisibilityTimerModule extends ellalin.xenaddons.features.Module {
    /**
     * Matched against the whole message after color codes are stripped, so extra text before or
     * after defeats the match.
     */
    private static final Pattern SPIRIT_REGEX = Pattern.compile("^Second Wind Activated! Your Spirit Mask saved your life!$");
    /**
     * The optional group allows one character and a space before the mask name.
     */
    private static final Pattern BONZO_REGEX = Pattern.compile("^Your (?:. )?Bonzo's Mask saved your life!$");
    private static final Pattern PHOENIX_REGEX = Pattern.compile("^Your Phoenix Pet saved you from certain death!$");

    private static final int SPIRIT_INVINC_TICKS = 60;
    private static final int BONZO_INVINC_TICKS = 60;
    private static final int PHOENIX_INVINC_TICKS = 60;
    /**
     * Two identical proc messages closer together than this many milliseconds count as one proc.
     */
    private static final long PROC_MESSAGE_DEBOUNCE_MS = 10_000L;

    private final BooleanSetting maskProcsAlert = new BooleanSetting("Mask procs alert", true);
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 100, -1000, 1000, 1);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);
    private final NumberSetting alertHudOffsetX = new NumberSetting("Alert HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting alertHudY = new NumberSetting("Alert HUD Y", 120, -1000, 1000, 1);
    private final NumberSetting alertHudScale = new NumberSetting("Alert HUD Scale", 4.0, 0.5, 6.0, 0.05);
    private final ModeSetting displayMode = new ModeSetting("Display Mode", "Seconds", "Seconds", "Ticks");
    private final ellalin.xenaddons.settings.ModeSetting procSound = new ellalin.xenaddons.settings.ModeSetting(
        "Proc Sound",
        "Default XP Pickup",
        "Default XP Pickup",
        "Blaze Hurt",
        "Vault Break",
        "Elder Hurt",
        "Totem Use",
        "Sculk Hit",
        "Ender Chest",
        "Iron Xylophone",
        "Bell",
        "Pling"
    );
    private final NumberSetting procSoundVolume = new NumberSetting("Sound Volume", 2.0, 0.0, 5.0, 0.1);
    private final NumberSetting procSoundPitch = new NumberSetting("Sound Pitch", 0.9, 0.0, 2.0, 0.1);
    private final ActionSetting notePlay = new ActionSetting("Note play", this::playProcSoundPreview);
    /**
     * Remaining invincibility ticks and which proc started them; activeType is reset to null
     * whenever the count reaches zero.
     */
    private int activeTicks = 0;
    private String activeType = null;
    /**
     * Remaining ticks and label of the large alert, run separately from the timer so the alert can
     * end sooner.
     */
    private int alertTicks = 0;
    private String alertText = null;
    /**
     * Key and wall-clock time of the last accepted proc, used only for the debounce in handleChat.
     */
    private String lastProcKey = "";
    private long lastProcAt = 0L;

    public InvisibilityTimerModule() {
        super("Invisibility timer", "Shows invincibility duration after mask/phoenix procs", Category.DUNGEON);
        registerSetting(maskProcsAlert);
        // The six position and scale settings are hidden from the settings list but still
        // registered; the public getters and setters at the end of the class read and write them.
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        alertHudOffsetX.setVisibility(() -> false);
        alertHudY.setVisibility(() -> false);
        alertHudScale.setVisibility(() -> false);
        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);
        registerSetting(alertHudOffsetX);
        registerSetting(alertHudY);
        registerSetting(alertHudScale);
        registerSetting(displayMode);
        registerSetting(procSound);
        registerSetting(procSoundVolume);
        registerSetting(procSoundPitch);
        registerSetting(notePlay);

        // Counts down once per client tick, so a 60-tick window lasts about three seconds at the
        // normal 20 ticks per second.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (activeTicks > 0) {
                activeTicks--;
            }
            if (activeTicks <= 0) {
                activeType = null;
            }
            if (alertTicks > 0) {
                alertTicks--;
            }
            if (alertTicks <= 0) {
                alertText = null;
            }

            // Clearing everything while disabled means re-enabling never shows a stale timer or
            // alert.
            if (!isEnabled()) {
                activeTicks = 0;
                activeType = null;
                alertTicks = 0;
                alertText = null;
            }
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!isEnabled()) {
                return;
            }

            handleChat(message.getString());
        });
        // Only observes chat; returning true always lets the message through unchanged.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (isEnabled()) {
                handleChat(message.getString());
            }
            return true;
        });

        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (!isEnabled()) {
                return;
            }

            // The alert is drawn on every frame apart from the timer, so it can stay visible after
            // the timer has ended or before one starts.
            if (activeTicks > 0 && activeType != null) {
                renderLine(drawContext, getDisplayText(false));
            }

            renderProcAlert(drawContext);
        });
    }

    /**
     * Turns a matching save message into an active window; anything outside a dungeon, empty, or
     * not matching any of the three patterns is ignored.
     */
    private void handleChat(String rawMessage) {
        if (!DungeonUtils.inDungeon() || rawMessage == null || rawMessage.isEmpty()) {
            return;
        }

        // Removes section-sign color and format codes (digits, a-f, k-o, r) so the patterns can
        // match the plain text.
        String clean = rawMessage.replaceAll("§[0-9a-fk-or]", "");
        int ticks = 0;
        String type = null;

        if (SPIRIT_REGEX.matcher(clean).matches()) {
            ticks = SPIRIT_INVINC_TICKS;
            type = "Spirit";
        } else if (BONZO_REGEX.matcher(clean).matches()) {
            ticks = BONZO_INVINC_TICKS;
            type = "Bonzo";
        } else if (PHOENIX_REGEX.matcher(clean).matches()) {
            ticks = PHOENIX_INVINC_TICKS;
            type = "Phoenix";
        }

        if (ticks <= 0 || type == null) {
            return;
        }

        // Skip repeats of the same proc message within the debounce window
        long now = System.currentTimeMillis();
        String key = type + "|" + clean;
        // Example: the same Bonzo message at 0 ms and again at 4,000 ms is dropped the second
        // time; at 10,000 ms it is accepted again.
        if (key.equals(lastProcKey) && now - lastProcAt < PROC_MESSAGE_DEBOUNCE_MS) {
            return;
        }
        lastProcKey = key;
        lastProcAt = now;
        // Computed before activeType is overwritten: a repeat of the type that is already counting
        // down refreshes the ticks but raises no new alert or sound.
        boolean newProcWindow = activeType == null || !type.equals(activeType);

        activeType = type;
        activeTicks = ticks;

        if (maskProcsAlert.getValue() && newProcWindow) {
            alertText = type;
            // 22 ticks, a little over one second of alert.
            alertTicks = 22;
            playProcSound();
        }
    }

    /**
     * Preview mode returns a fixed sample of 50 ticks or 2,500 ms so the HUD editor has text to
     * place; otherwise an empty string means nothing is active.
     */
    public String getDisplayText(boolean preview) {
        if (preview) {
            return isTicksDisplay() ? formatTicks(50) : formatMillis(2500);
        }
        if (activeTicks <= 0 || activeType == null) {
            return "";
        }
        // Each tick is taken as 50 ms; 60 ticks shows "3.000" in Seconds mode and "60t" in Ticks
        // mode.
        return isTicksDisplay() ? formatTicks(activeTicks) : formatMillis(activeTicks * 50);
    }

    /**
     * Picks one of three colors by remaining time: over 1,500 ms, from 701 to 1,500 ms, and 700 ms
     * or less. For example 30 ticks is 1,500 ms and takes the middle color, while 14 ticks is 700
     * ms and takes the last.
     */
    private int getDisplayColor(boolean preview) {
        int millis = preview ? 2500 : activeTicks * 50;
        if (millis <= 700) {
            return 0xFFFF2B2B;
        }
        if (millis <= 1500) {
            return 0xFFFFD54A;
        }
        return 0xFF45E164;
    }

    /**
     * Seconds with three decimals, for example 1,050 gives "1.050"; negative input shows "0.000".
     */
    private static String formatMillis(int millis) {
        int clamped = Math.max(0, millis);
        int seconds = clamped / 1000;
        int ms = clamped % 1000;
        return String.format(Locale.ROOT, "%d.%03d", seconds, ms);
    }

    private static String formatTicks(int ticks) {
        return Math.max(0, ticks) + "t";
    }

    private boolean isTicksDisplay() {
        return "Ticks".equals(displayMode.getValue());
    }

    private void renderLine(net.minecraft.class_332 drawContext, String line) {
        renderLine(drawContext, line, getDisplayColor(false));
    }

    /**
     * Centers the text on a point set by the HUD offset and Y settings, clamped so the scaled text
     * stays on screen. Positions are divided by the scale because the matrix is scaled before
     * drawing.
     */
    private void renderLine(net.minecraft.class_332 drawContext, String line, int color) {
        if (line == null || line.isBlank()) {
            return;
        }

        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        int textWidth = mc.field_1772.method_1727(line);
        int textHeight = mc.field_1772.field_2000;

        float scale = (float) hudScale.getValue().doubleValue();
        float inv = 1.0f / scale;
        int centerXRaw = width / 2 + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();

        // Example: text 30 px wide at scale 2 is 60 px on screen, so the center must lie at least
        // 32 px from each edge; on a 640 px wide screen it is clamped to 32 through 608.
        int minCenterX = (int) Math.ceil(textWidth * scale / 2.0f) + 2;
        int maxCenterX = width - minCenterX;
        // Math.max keeps the upper bound no lower than the lower bound when the screen is narrower
        // than the text, so the center then sits at minCenterX.
        int centerX = class_3532.method_15340(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));

        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        int y = class_3532.method_15340(yRaw, 2, Math.max(2, maxY));

        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(scale, scale);
        // Converts the screen center into scaled coordinates, then moves left by half the unscaled
        // text width, since the scale will double that half back.
        int x = (int) (centerX * inv - textWidth / 2.0f);
        int drawY = (int) (y * inv);
        drawContext.method_25303(mc.field_1772, line, x, drawY, color);
        // Popping restores the matrix so the scale does not carry over into later HUD drawing.
        drawContext.method_51448().popMatrix();
    }

    public void renderPreview(net.minecraft.class_332 drawContext) {
        renderLine(drawContext, getDisplayText(true), getDisplayColor(true));
    }

    public void renderAlertPreview(net.minecraft.class_332 drawContext) {
        renderProcAlertText(drawContext, "Bonzo");
    }

    private void renderProcAlert(net.minecraft.class_332 drawContext) {
        if (!maskProcsAlert.getValue() || alertTicks <= 0 || alertText == null || alertText.isBlank()) {
            return;
        }

        renderProcAlertText(drawContext, alertText);
    }

    /**
     * Draws the alert centered at the alert offset and Y settings using the same scale-division
     * approach, but with no edge clamping.
     */
    private void renderProcAlertText(net.minecraft.class_332 drawContext, String text) {
        int width = mc.method_22683().method_4486();
        int textWidth = mc.field_1772.method_1727(text);

        float scale = (float) alertHudScale.getValue().doubleValue();
        float inv = 1.0f / scale;
        int centerX = width / 2 + alertHudOffsetX.getValue().intValue();
        int yRaw = alertHudY.getValue().intValue();
        int x = (int) (centerX * inv - textWidth / 2.0f);
        int y = (int) (yRaw * inv);

        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(scale, scale);
        drawContext.method_25303(mc.field_1772, text, x, y, 0xFFFF2B2B);
        drawContext.method_51448().popMatrix();
    }

    /**
     * Shows the alert and plays the sound even when the alert setting is off; the invincibility
     * timer is left unchanged.
     */
    public void debugTriggerProcAlert() {
        alertText = "Bonzo";
        alertTicks = 22;
        playProcSound();
    }

    /**
     * Starts a window by type name in any letter case, skipping the dungeon check and the
     * debounce; unknown names do nothing. Unlike handleChat, it raises the alert whenever the
     * alert setting is on, even if the same type is already active.
     */
    public void debugTriggerProc(String procType) {
        if (procType == null) {
            return;
        }

        String normalized = procType.toLowerCase(Locale.ROOT);
        int ticks;
        String type;
        switch (normalized) {
            case "spirit":
                ticks = SPIRIT_INVINC_TICKS;
                type = "Spirit";
                break;
            case "bonzo":
                ticks = BONZO_INVINC_TICKS;
                type = "Bonzo";
                break;
            case "phoenix":
            // Both spellings map to the Phoenix window.
            case "pheonix":
                ticks = PHOENIX_INVINC_TICKS;
                type = "Phoenix";
                break;
            default:
                return;
        }

        activeType = type;
        activeTicks = ticks;
        if (maskProcsAlert.getValue()) {
            alertText = type;
            alertTicks = 22;
            playProcSound();
        }
    }

    private void playProcSoundPreview() {
        if (mc.field_1724 == null) {
            return;
        }
        playProcSound();
    }

    /**
     * Plays the selected sound at the player with the chosen volume and pitch; it does nothing
     * when there is no player or the registry lookup yields null.
     */
    private void playProcSound() {
        if (mc.field_1724 == null) {
            return;
        }
        class_3414 event = resolveProcSound(procSound.getValue());
        if (event == null) {
            return;
        }
        float volume = procSoundVolume.getValue().floatValue();
        float pitch = procSoundPitch.getValue().floatValue();
        mc.field_1724.method_5783(event, volume, pitch);
    }

    /**
     * Maps a display name to a sound id and looks it up in the sound registry; null or any
     * unrecognized name falls back to the experience orb pickup sound.
     */
    private class_3414 resolveProcSound(String selected) {
        class_2960 soundId;
        switch (selected == null ? "" : selected) {
            case "Blaze Hurt":
                soundId = class_2960.method_60655("minecraft", "entity.blaze.hurt");
                break;
            case "Vault Break":
                soundId = class_2960.method_60655("minecraft", "block.vault.break");
                break;
            case "Elder Hurt":
                soundId = class_2960.method_60655("minecraft", "entity.elder_guardian.hurt_land");
                break;
            case "Totem Use":
                soundId = class_2960.method_60655("minecraft", "item.totem.use");
                break;
            case "Sculk Hit":
                soundId = class_2960.method_60655("minecraft", "block.sculk_catalyst.hit");
                break;
            case "Ender Chest":
                soundId = class_2960.method_60655("minecraft", "block.ender_chest.close");
                break;
            case "Iron Xylophone":
                soundId = class_2960.method_60655("minecraft", "block.note_block.iron_xylophone");
                break;
            case "Bell":
                soundId = class_2960.method_60655("minecraft", "block.note_block.bell");
                break;
            case "Pling":
                soundId = class_2960.method_60655("minecraft", "block.note_block.pling");
                break;
            case "Default XP Pickup":
            default:
                soundId = class_2960.method_60655("minecraft", "entity.experience_orb.pickup");
                break;
        }
        return class_7923.field_41172.method_63535(soundId);
    }

    /**
     * Integer views of the hidden settings; the double values are truncated toward zero.
     */
    public int getHudOffsetX() {
        return hudOffsetX.getValue().intValue();
    }

    public int getHudY() {
        return hudY.getValue().intValue();
    }

    public double getHudScale() {
        return hudScale.getValue();
    }

    public void setHudOffsetX(int value) {
        hudOffsetX.setValue((double) value);
    }

    public void setHudY(int value) {
        hudY.setValue((double) value);
    }

    public void setHudScale(double value) {
        hudScale.setValue(value);
    }

    public int getAlertHudOffsetX() {
        return alertHudOffsetX.getValue().intValue();
    }

    public int getAlertHudY() {
        return alertHudY.getValue().intValue();
    }

    public double getAlertHudScale() {
        return alertHudScale.getValue();
    }

    public void setAlertHudOffsetX(int value) {
        alertHudOffsetX.setValue((double) value);
    }

    public void setAlertHudY(int value) {
        alertHudY.setValue((double) value);
    }

    public void setAlertHudScale(double value) {
        alertHudScale.setValue(value);
    }
}
