/*
 * Detects when other dungeon teammates reach predefined positions, either by seeing them there in
 * the world each tick or by reading their party chat announcements, and then shows a short
 * on-screen title with a sound. Per-player trigger maps in lastLocations make each position alert
 * once per player until the player leaves the dungeon or the module is disabled. The tick listener
 * also counts down titleTimer, which the HUD callback checks before drawing currentTitle.
 * showAlert hands the title state to the client thread and schedules the sound notes on a single
 * background thread.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class PosTitlesModule extends ellalin.xenaddons.features.Module {

    /**
     * Keyed first by the player's display name, then by position id; true means that position has
     * already been handled for that player.
     */
    private final Map<String, Map<String, Boolean>> lastLocations = new HashMap<>();
    /**
     * Group 1 optionally takes a bracketed rank, group 2 the sender and group 3 the message body:
     * "Party > [MVP+] Foo: at core" gives "Foo" and "at core".
     */
    private final Pattern CHAT_PATTERN = Pattern.compile("Party > (\\[.+?\\] )?(.+?): (.+)");
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private String currentTitle = null;
    /**
     * Ticks left for currentTitle to show; showAlert sets it to 60.
     */
    private int titleTimer = 0;

    /**
     * The three HUD settings are hidden from the settings UI and read or written through the
     * getters and setters at the end of the class.
     */
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 30.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);

    public PosTitlesModule() {
        super("Pos Titles", "Shows titles when teammates reach specific points", Category.DUNGEON);

        // Hide HUD settings from UI
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);

        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);

        // Decrement title timer every tick, clear title if expired
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isEnabled()) onTick();

            // This countdown runs whether or not the module is enabled; the tick after it reaches
            // zero sets currentTitle back to null.
            if (titleTimer > 0) {
                titleTimer--;
            } else {
                currentTitle = null;
            }
        });

        // Listen for party chat messages to detect position triggers
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (isEnabled()) handleChat(message.getString());
        });

        // Render the title on the HUD if active
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (currentTitle == null || titleTimer <= 0) return;
            renderTopTitle(drawContext);
        });
    }

    private void renderTopTitle(class_332 context) {
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        int textW = mc.field_1772.method_1727(currentTitle);
        int textH = mc.field_1772.field_2000;

        float scale = (float) hudScale.getValue().doubleValue();
        float invScale = 1.0F / scale;

        // These values are in screen pixels; they are divided by the scale further down.
        int centerXScaled = screenW / 2 + hudOffsetX.getValue().intValue();
        int yScaled       = hudY.getValue().intValue();

        // To stop title clipping outside HUD (on small screens)
        int minCenterX = (int)Math.ceil((textW * scale) / 2.0f) + 2;
        int maxCenterX = screenW - minCenterX;
        centerXScaled = class_3532.method_15340(centerXScaled, minCenterX, Math.max(minCenterX, maxCenterX));

        int maxY = screenH - (int)Math.ceil(textH * scale) - 2;
        yScaled = class_3532.method_15340(yScaled, 2, Math.max(2, maxY));

        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);

        // Determine drawn X coordinate, centered
        int xDrawn = (int) (centerXScaled * invScale - textW / 2f);
        int yDrawn = (int) (yScaled * invScale);

        // Render text using vanilla shadow, white
        context.method_25303(mc.field_1772, currentTitle, xDrawn, yDrawn, 0xFFFFFFFF);

        context.method_51448().popMatrix();
    }


    private void onTick() {
        // Only run in dungeon context
        if (!DungeonUtils.inDungeon()) {
            if (!lastLocations.isEmpty()) lastLocations.clear();
            return;
        }
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        // Check all players for position triggers
        for (class_742 entity : mc.field_1687.method_18456()) {
            // Compares UUIDs to skip the local player.
            if (entity.method_5667().equals(mc.field_1724.method_5667())) continue;
            if (entity.method_5767()) continue;

            String name = entity.method_5477().getString();
            String entityClass = DungeonUtils.getPlayerClass(entity);
            // Players with no known class get no trigger map and are never alerted.
            if (entityClass == null) continue;

            lastLocations.computeIfAbsent(name, k -> new HashMap<>());
            Map<String, Boolean> locations = lastLocations.get(name);

            for (DungeonUtils.PositionDefinition pos : DungeonUtils.positionDefinitions) {
                // Skip if already triggered
                if (locations.getOrDefault(pos.id, false)) continue;
                // Special handling for p5 triggers requiring healer visit
                if ("AtP5".equals(pos.id) && !DungeonUtils.hasHealerBeenAtMidThisRun()) continue;

                // Check class condition and position
                if (pos.checkCondition.apply(entityClass) && pos.checkPosition.apply(entity)) {
                    // If the local player is standing in the same position, it is marked as
                    // handled with no alert.
                    if (pos.checkPosition.apply(mc.field_1724)) {
                        locations.put(pos.id, true); // already here, skip
                    } else {
                        locations.put(pos.id, true);
                        showAlert(name, entityClass, pos.messageText);
                    }
                }
            }
        }
    }

    private void handleChat(String msg) {
        if (!DungeonUtils.inDungeon()) return;
        if (mc == null || mc.field_1724 == null) return;

        // Removes section-sign formatting codes so that colored chat still matches CHAT_PATTERN.
        String clean = msg.replaceAll("§[0-9a-fk-or]", "");
        Matcher matcher = CHAT_PATTERN.matcher(clean);
        if (!matcher.find()) return;

        String name = matcher.group(2).trim();
        // Keeps only the last space-separated word of the sender, dropping any text before the
        // name.
        if (name.contains(" ")) name = name.substring(name.lastIndexOf(" ") + 1);
        if (name.equals(mc.field_1724.method_5477().getString())) return;

        // The lowercased body is checked with contains against each entry of validMessages, and
        // any single hit counts as a match.
        String partyMessage = matcher.group(3).toLowerCase();

        String cachedClass = DungeonUtils.getPlayerClass(name);
        if (cachedClass == null) return;

        lastLocations.computeIfAbsent(name, k -> new HashMap<>());
        Map<String, Boolean> locations = lastLocations.get(name);

        for (DungeonUtils.PositionDefinition pos : DungeonUtils.positionDefinitions) {
            if (locations.getOrDefault(pos.id, false)) continue;
            if ("AtP5".equals(pos.id) && !DungeonUtils.hasHealerBeenAtMidThisRun()) continue;
            if (!pos.checkCondition.apply(cachedClass)) continue;

            // Check if message contains required trigger words
            boolean matchChat = false;
            for (String valid : pos.validMessages) {
                if (partyMessage.contains(valid)) { matchChat = true; break; }
            }
            if (!matchChat) continue;

            // As in onTick, no alert is shown when the local player is already at this position.
            if (pos.checkPosition.apply(mc.field_1724)) {
                locations.put(pos.id, true);
                continue;
            }

            locations.put(pos.id, true);

            showAlert(name, cachedClass, pos.messageText);
        }
    }

    public void debugTrigger() {
        showAlert("DebugPlayer", "Mage", "Reached Test Point!");
    }

    public void showAlert(String name, String pClass, String msg) {
        if (mc == null || mc.field_1724 == null) return;

        String color = DungeonUtils.getClassColor(pClass);
        // The first letter of the class becomes its abbreviation, so pClass must be non-empty.
        String abb = pClass.substring(0, 1);

        String formatted = String.format("%s%s (%s) §e%s", color, name, abb, msg);

        // The title fields are set inside mc.execute, so the update runs as a task on the client
        // thread.
        mc.execute(() -> {
            currentTitle = formatted;
            titleTimer = 60; // 3 Seconds
            ChatUtils.info(String.format("%s (%s) %s", name, abb, msg));
        });

        playHarpRoll();
    }

    private void playHarpRoll() {
        // Plays five notes at the same pitch, 50 ms apart (0 to 200 ms); each scheduled task goes
        // back through mc.execute to play the sound on the local player.
        for (int i = 0; i < 5; i++) {
            float pitch = 1.6f;
            scheduler.schedule(() -> {
                if (mc.field_1724 != null) {
                    mc.execute(() -> mc.field_1724.method_5783(class_3417.field_15114.comp_349(), 0.7f, pitch));
                }
            }, i * 50L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Also clears any title on screen right away rather than waiting for the timer to run out.
     */
    @Override public void onDisable() { lastLocations.clear(); currentTitle = null; titleTimer = 0; }

    public int getHudOffsetX() { return hudOffsetX.getValue().intValue(); }
    public int getHudY() { return hudY.getValue().intValue(); }

    public void setHudOffsetX(int value) { hudOffsetX.setValue((double)value); }
    public void setHudY(int value) { hudY.setValue((double)value); }

    public double getHudScale() { return hudScale.getValue().doubleValue(); }

    public void setHudScale(double value) { hudScale.setValue(value); }
}
