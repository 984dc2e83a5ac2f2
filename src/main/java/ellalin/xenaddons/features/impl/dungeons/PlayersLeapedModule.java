/*
 * Counts the other players inside a target area during late dungeon stages and shows "n/4 Players
 * Leaped" only while the local player holds one of five class-and-position spots. On each end of
 * tick, tick calls getSpot to get a spot code from the player's class and box. getCountRegion maps
 * that code to a counting box, and the other players overlapping it become leapedCount. The HUD
 * callback draws while inBounds is set. mageSeenAtCoreThisRun and p5HiddenAfterFullCount persist
 * within a run and are cleared when tick finds the player outside the dungeon.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class PlayersLeapedModule extends Module {
    private static final class_238[] REGIONS = {
            new class_238(90, 106, 50,   111, 145, 123),
            new class_238(17, 106, 121,  108, 145, 143),
            new class_238(-2, 106, 51,   20,  145, 142),
            new class_238(-1,  26, 29,   191, 145, 58),
            new class_238(3,   5,  0,    128, 48,  140)
    };

    /**
     * These boxes are tested against the local player's bounding box in getSpot. P5_BOX has the
     * same corners as REGIONS[4].
     */
    private static final class_238 EE2_BOX = new class_238(49, 108, 129, 58, 115, 133);
    private static final class_238 HEE2_BOX = new class_238(59, 132, 138, 62, 135, 143);
    private static final class_238 EE3_BOX = new class_238(0, 108, 98, 4, 115, 107);
    private static final class_238 CORE_BOX = new class_238(52, 113, 49, 57, 117, 53);
    private static final class_238 GOLDOR_TUNNEL_BOX = new class_238(41, 110, 59, 68, 150, 117);
    private static final class_238 P5_BOX = new class_238(3, 5, 0, 128, 48, 140);

    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 68.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);

    private int leapedCount = 0;
    /**
     * Holds 0 when no spot matched, or the code 2 to 6 returned by getSpot.
     */
    private int currentSpot = 0;
    private boolean inBounds = false;
    /**
     * Set when a Mage reaches CORE_BOX. Spot 5 in the Goldor tunnel matches only after this, so
     * the Mage must visit the core first in each run.
     */
    private boolean mageSeenAtCoreThisRun = false;
    /**
     * Latches once four others are counted at spot 6, which hides the HUD there until the player
     * leaves the dungeon or the module is disabled.
     */
    private boolean p5HiddenAfterFullCount = false;

    public PlayersLeapedModule() {
        super("Players Leaped", "Shows how many players leaped in F7/M7 terms", Category.DUNGEON);

        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!this.isEnabled()) {
                inBounds = false;
                return;
            }
            tick();
        });

        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (!this.isEnabled()) return;
            if (!shouldDisplay()) return;
            renderHud(drawContext);
        });
    }

    private void tick() {
        // Outside the dungeon, only the display and the run latches are cleared; leapedCount and
        // currentSpot keep their last values but are not shown.
        if (!DungeonUtils.inDungeon()) {
            inBounds = false;
            mageSeenAtCoreThisRun = false;
            p5HiddenAfterFullCount = false;
            return;
        }

        class_746 player = mc.field_1724;
        class_638 world = mc.field_1687;
        if (player == null || world == null) return;

        currentSpot = getSpot(player);
        if (currentSpot < 2) {
            leapedCount = 0;
            inBounds = false;
            return;
        }

        inBounds = true;
        class_238 box = getCountRegion(currentSpot);
        if (box == null) {
            leapedCount = 0;
            inBounds = false;
            return;
        }

        int currentCount = 0;
        // Skips null entries, the local player and any player for which method_7325 is true. For
        // example, three teammates overlapping the box give leapedCount 3.
        for (class_1657 other : world.method_18456()) {
            if (other == null || other == player || other.method_7325()) continue;
            if (isInBox(box, other.method_5829())) currentCount++;
        }

        leapedCount = currentCount;

        if (currentSpot == 6 && leapedCount >= 4) {
            p5HiddenAfterFullCount = true;
        }
    }

    /**
     * Rules are tried in order and the first match wins. Archer or Mage in EE2/HEE2 gives 2,
     * Healer in EE3 gives 3, Mage at the core gives 4, Mage in the tunnel outside phase 5 after
     * the core gives 5, and Healer in P5_BOX gives 6. The class comes from the player, or from the
     * profile name if that gives null, and no class gives 0.
     */
    private int getSpot(class_746 player) {
        class_238 playerBox = player.method_5829();
        String playerClass = DungeonUtils.getPlayerClass(player);
        if (playerClass == null && player.method_7334() != null) {
            playerClass = DungeonUtils.getPlayerClass(player.method_7334().name());
        }
        if (playerClass == null) return 0;

        if ((isInBox(HEE2_BOX, playerBox) || isInBox(EE2_BOX, playerBox))
                && ("Archer".equals(playerClass) || "Mage".equals(playerClass))) {
            return 2;
        }
        if (isInBox(EE3_BOX, playerBox) && "Healer".equals(playerClass)) {
            return 3;
        }
        if (isInBox(CORE_BOX, playerBox) && "Mage".equals(playerClass)) {
            mageSeenAtCoreThisRun = true;
            return 4;
        }
        if (isInBox(GOLDOR_TUNNEL_BOX, playerBox)
                && !DungeonUtils.inPhase(5)
                && "Mage".equals(playerClass)
                && mageSeenAtCoreThisRun) {
            return 5;
        }
        if (isInBox(P5_BOX, playerBox) && "Healer".equals(playerClass)) {
            return 6;
        }

        return 0;
    }

    /**
     * Spots 5 and 6 share REGIONS[4]. Any other code gives null, which tick treats as out of
     * bounds.
     */
    private class_238 getCountRegion(int spot) {
        return switch (spot) {
            case 2 -> REGIONS[1];
            case 3 -> REGIONS[2];
            case 4 -> REGIONS[3];
            case 5, 6 -> REGIONS[4];
            default -> null;
        };
    }

    /**
     * Tests inclusive overlap, not containment. Box corners are normalised, and the target's
     * fields are read as stored. For example, target x 49.7..50.3 against box x 49..58 passes
     * because 50.3 ≥ 49 and 49.7 ≤ 58.
     */
    private static boolean isInBox(class_238 box, class_238 target) {
        return target.field_1320 >= Math.min(box.field_1323, box.field_1320) && target.field_1323 <= Math.max(box.field_1323, box.field_1320)
                && target.field_1325 >= Math.min(box.field_1322, box.field_1325) && target.field_1322 <= Math.max(box.field_1322, box.field_1325)
                && target.field_1324 >= Math.min(box.field_1321, box.field_1324) && target.field_1321 <= Math.max(box.field_1321, box.field_1324);
    }

    private boolean shouldDisplay() {
        if (currentSpot == 6 && p5HiddenAfterFullCount) return false;

        return inBounds && DungeonUtils.inDungeon();
    }

    /**
     * At spot 3 the count turns blue from 3 others, and at other spots from 4; below that it is
     * dark red. For example, spot 2 with 3 others gives "§43§9/4 Players Leaped". Layout uses the
     * same clamp-and-scale steps as MaskReminderModule.
     */
    private void renderHud(class_332 drawContext) {
        String startColor;
        if (currentSpot == 3) {
            startColor = leapedCount > 2 ? "§9" : "§4";
        } else {
            startColor = leapedCount > 3 ? "§9" : "§4";
        }

        String text = startColor + leapedCount + "§9/4 Players Leaped";

        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();

        int textWidth = mc.field_1772.method_1727(text);
        int textHeight = mc.field_1772.field_2000;
        float scale = (float) hudScale.getValue().doubleValue();
        float inv = 1.0f / scale;

        int centerXRaw = (width / 2) + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();

        int minCenterX = (int) Math.ceil((textWidth * scale) / 2.0f) + 2;
        int maxCenterX = width - minCenterX;
        int centerX = class_3532.method_15340(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));
        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        int y = class_3532.method_15340(yRaw, 2, Math.max(2, maxY));

        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(scale, scale);
        int x = (int) (centerX * inv - (textWidth / 2.0f));
        int drawY = (int) (y * inv);
        drawContext.method_25303(mc.field_1772, text, x, drawY, 0xFFFFFFFF);
        drawContext.method_51448().popMatrix();
    }

    @Override
    public void onDisable() {
        // Clears every field, so re-enabling needs the Mage to reach the core again before spot 5
        // can match.
        leapedCount = 0;
        currentSpot = 0;
        inBounds = false;
        mageSeenAtCoreThisRun = false;
        p5HiddenAfterFullCount = false;
    }

    /**
     * These accessors let other code read and move the hidden HUD settings. Reads truncate offsets
     * to int, and setters widen to double.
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
}
