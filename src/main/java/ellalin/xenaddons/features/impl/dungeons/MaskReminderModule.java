/*
 * Warns a player in a dungeon, once per run, when a chat or game message signals the Goldor start
 * or a terminal, lever or device activation while they stand in one of five fixed boxes and their
 * helmet holds no Spirit or Bonzo mask. The end-of-tick handler counts the reminder down and
 * records which box the player is in. Three message hooks pass text to handleChat, which reads
 * that box index and arms a 20-tick reminder. The HUD callback draws scaled text while ticks
 * remain. currentRegion, reminderTicks and shownThisRun are shared by these callbacks and are
 * cleared when the player leaves the dungeon or the module is disabled.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.StringSetting;
import ellalin.xenaddons.utils.DungeonUtils;

@Environment(EnvType.CLIENT)
public class MaskReminderModule extends Module {
    /**
     * Corner pairs of the boxes that count as being in position. getRegionIndex orders each axis
     * with min/max, so corners may be listed in either order, and the first box containing the
     * player wins.
     */
    private static final class_238[] REGIONS = {
            new class_238(90, 106, 50,   111, 145, 123),
            new class_238(17, 106, 121,  108, 145, 143),
            new class_238(-2, 106, 51,   20,  145, 142),
            new class_238(-1,  26, 29,   191, 145, 58),
            new class_238(3,   5,  0,    128, 48,  140)
    };

    /**
     * Matches a section sign followed by one colour or style character, so "§cHi" cleans to "Hi"
     * before matching.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("§[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
    /**
     * Checked with contains against the lower-cased, code-stripped message, so it must stay all
     * lower case.
     */
    private static final String GOLDOR_START = "[boss] goldor: who dares trespass into my domain?";

    private final StringSetting displayText = new StringSetting("Display Text", "&c⚠ MASK NOT EQUIPPED! ⚠", 64);
    // Internal-only tuning fields, intentionally not shown in settings UI.
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 60.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 3.0, 0.5, 6.0, 0.05);

    /**
     * -1 means the player is outside every box or outside the dungeon, and handleChat ignores
     * messages while it is negative.
     */
    private int currentRegion = -1;
    /**
     * Client ticks left on screen; decremented once per end of tick and drawn only while above
     * zero.
     */
    private int reminderTicks = 0;
    /**
     * Latches after the first reminder, so later triggers in the run do nothing until tickRegion
     * sees the player leave the dungeon.
     */
    private boolean shownThisRun = false;

    public MaskReminderModule() {
        super("Mask Reminder", "Shows a mask reminder from boss/lever triggers when you are in leap regions", Category.DUNGEON);

        registerSetting(displayText);
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!this.isEnabled()) return;

            if (reminderTicks > 0) reminderTicks--;
            tickRegion();
        });

        // One message can reach handleChat through GAME, ALLOW_CHAT and ALLOW_GAME; the
        // shownThisRun latch turns these into a single reminder.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!this.isEnabled()) return;
            handleChat(message.getString());
        });

        // Always returns true, so the message is never blocked and is only read.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (!this.isEnabled()) return true;
            handleChat(message.getString());
            return true;
        });

        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            if (!this.isEnabled()) return true;
            handleChat(message.getString());
            return true;
        });

        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (!this.isEnabled()) return;
            if (reminderTicks <= 0) return;
            renderHud(drawContext);
        });
    }

    /**
     * Leaving the dungeon, or having no player, clears all run state, which re-arms shownThisRun
     * for the next run.
     */
    private void tickRegion() {
        if (!DungeonUtils.inDungeon() || mc.field_1724 == null) {
            currentRegion = -1;
            shownThisRun = false;
            reminderTicks = 0;
            return;
        }

        currentRegion = getRegionIndex(mc.field_1724);
    }

    /**
     * Returns the index of the first box that holds the player's position, bounds inclusive, or
     * -1. For example, (100, 120, 80) is in box 0 because 90≤100≤111, 106≤120≤145 and 50≤80≤123.
     */
    private int getRegionIndex(class_746 player) {
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();

        for (int i = 0; i < REGIONS.length; i++) {
            class_238 b = REGIONS[i];
            if (x >= Math.min(b.field_1323, b.field_1320) && x <= Math.max(b.field_1323, b.field_1320)
                    && y >= Math.min(b.field_1322, b.field_1325) && y <= Math.max(b.field_1322, b.field_1325)
                    && z >= Math.min(b.field_1321, b.field_1324) && z <= Math.max(b.field_1321, b.field_1324)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A trigger needs the player in a box, no reminder yet this run and no mask, and the mask
     * check runs before any string work.
     */
    private void handleChat(String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) return;
        if (currentRegion < 0) return;
        if (shownThisRun) return;
        if (isMaskEquipped()) return;

        // Colour codes are stripped so that a code in the middle of a phrase does not break the
        // contains checks.
        String clean = COLOR_PATTERN.matcher(rawMessage).replaceAll("").trim();
        if (clean.isBlank()) return;

        String lower = clean.toLowerCase(Locale.ROOT);
        boolean bossTrigger = lower.contains(GOLDOR_START);
        boolean termTrigger = lower.contains("activated a terminal!")
                || lower.contains("completed a terminal!")
                || lower.contains("activated a lever!")
                || lower.contains("completed a lever!")
                || lower.contains("activated a device!")
                || lower.contains("completed a device!");

        if (bossTrigger || termTrigger) {
            reminderTicks = 20;
            shownThisRun = true;
        }
    }

    /**
     * Clamps the centre so the scaled text stays 2 pixels from each edge, then draws in scaled
     * space. With width 960, text width 100 and scale 3: minCenterX = 152, centre = 480, x = 480/3
     * − 50 = 110, which spans 330..630 on screen.
     */
    private void renderHud(class_332 drawContext) {
        String text = getDisplayTextFormatted();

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
        // The Math.max calls keep each clamp range valid when the scaled text is larger than the
        // screen, which pins it to the 2-pixel margin.
        int centerX = class_3532.method_15340(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));
        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        int y = class_3532.method_15340(yRaw, 2, Math.max(2, maxY));

        // Transform around the anchor point so the text stays at hudOffsetX/hudY.
        drawContext.method_51448().pushMatrix();
        drawContext.method_51448().scale(scale, scale);
        // Positions are divided by scale because the matrix multiplies them back. Half the
        // unscaled text width is subtracted to centre the text.
        int x = (int) (centerX * inv - (textWidth / 2.0f));
        int drawY = (int) (y * inv);
        drawContext.method_25303(mc.field_1772, text, x, drawY, 0xFFFF5555);
        drawContext.method_51448().popMatrix();
    }

    /**
     * A null or blank setting falls back to the default. '&' codes become '§' codes, so "&c"
     * renders red.
     */
    private String getDisplayTextFormatted() {
        String text = displayText.getValue();
        if (text == null || text.isBlank()) {
            text = "&c⚠ MASK NOT EQUIPPED! ⚠";
        }
        return text.replace('&', '§');
    }

    public boolean debugHasMaskEquipped() {
        return isMaskEquipped();
    }

    /**
     * Arms the reminder directly, skipping the region, run and mask checks, and leaves
     * shownThisRun unchanged.
     */
    public void debugTriggerNoMask() {
        reminderTicks = 20;
    }

    /**
     * A name containing "spirit" or "bonzo" together with "mask" counts first. Otherwise the
     * SkyBlock id must contain SPIRIT_MASK or BONZO_MASK. No player or an empty stack gives false.
     */
    private boolean isMaskEquipped() {
        if (mc.field_1724 == null) return false;
        class_1799 helmet = mc.field_1724.method_6118(class_1304.field_6169);
        if (helmet == null || helmet.method_7960()) return false;

        String name = class_124.method_539(helmet.method_7964().getString());
        if (name != null) {
            String lowerName = name.toLowerCase(Locale.ROOT);
            if ((lowerName.contains("spirit") || lowerName.contains("bonzo"))
                    && lowerName.contains("mask")) {
                return true;
            }
        }

        String sbId = getSkyblockId(helmet);
        if (sbId == null) return false;
        String upper = sbId.toUpperCase(Locale.ROOT);
        return upper.contains("SPIRIT_MASK") || upper.contains("BONZO_MASK");
    }

    /**
     * Tries ExtraAttributes, then extra_attributes, and inside it "id", then "ID". Then it tries
     * the same keys at the root. Blank values count as absent, and null means nothing was found.
     */
    private String getSkyblockId(class_1799 stack) {
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        if (customData == null) return null;

        class_2487 root = customData.method_57461();
        if (root == null) return null;

        class_2487 extra = root.method_10562("ExtraAttributes")
                .orElse(root.method_10562("extra_attributes").orElse(null));
        if (extra != null) {
            String id = extra.method_68564("id", "");
            if (id != null && !id.isBlank()) return id;
            id = extra.method_68564("ID", "");
            if (id != null && !id.isBlank()) return id;
        }

        String direct = root.method_68564("id", "");
        if (direct != null && !direct.isBlank()) return direct;
        direct = root.method_68564("ID", "");
        if (direct != null && !direct.isBlank()) return direct;

        return null;
    }

    @Override
    public void onDisable() {
        reminderTicks = 0;
        shownThisRun = false;
        currentRegion = -1;
    }
}
