/*
 * Watches incoming game messages for the autopet equip line and, while the module is on, shows the
 * pet name as a large title with a smaller "Autopet" line under it for 40 client ticks. show sets
 * petName and the tick counter. The end-of-tick listener counts down and clears the name once the
 * counter is spent, and the HUD callback draws only while both are set. Three hidden number
 * settings hold the position offsets and the scale, which are read and written through the getters
 * and setters.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_332;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.NumberSetting;

@Environment(EnvType.CLIENT)
public class AutoPetRuleTitleModule extends Module {
    /**
     * Matched against the message with § codes stripped, e.g. "Autopet equipped your [Lvl 100]
     * Golden Dragon! VIEW RULE" yields "Golden Dragon".
     */
    private static final Pattern AUTOPET_PATTERN = Pattern.compile("^Autopet equipped your \\[Lvl \\d+] (.+?)! VIEW RULE$");
    private static final String SUBTITLE = "Autopet";
    private static final int TITLE_TICKS = 40;

    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudOffsetY = new NumberSetting("HUD Offset Y", -20.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 2.5, 0.5, 6.0, 0.05);

    private String petName = null;
    private int titleTicks = 0;

    public AutoPetRuleTitleModule() {
        super("AutoPet Rule Title", "Shows a title when an autopet rule equips a pet", Category.DUNGEON);

        // A visibility supplier that always returns false hides these settings, yet they are still
        // registered with the module below.
        hudOffsetX.setVisibility(() -> false);
        hudOffsetY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        registerSetting(hudOffsetX);
        registerSetting(hudOffsetY);
        registerSetting(hudScale);

        // The tick and HUD listeners do not check isEnabled, so a title that is already showing
        // runs out its ticks even after the module is turned off.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (titleTicks > 0) {
                titleTicks--;
            } else {
                // petName clears one tick after the counter reaches zero: 40 ticks after show the
                // counter is 0, and the next tick sets petName to null.
                petName = null;
            }
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!isEnabled()) return;
            Matcher matcher = AUTOPET_PATTERN.matcher(message.getString().replaceAll("§[0-9a-fk-or]", ""));
            if (matcher.matches()) show(matcher.group(1));
        });

        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (petName == null || titleTicks <= 0) return;
            renderTitle(drawContext, petName);
        });
    }

    public static void init() {
    }

    /**
     * Shows a fixed pet name without any chat message; it works while the module is disabled
     * because only the message listener checks isEnabled.
     */
    public void debugTrigger() {
        show("Golden Dragon");
    }

    private void show(String pet) {
        petName = pet;
        titleTicks = TITLE_TICKS;
    }

    // Same layout as the HUD editor preview: pet name at HUD Scale, "Autopet" at 0.6x, 25 px lower
    private void renderTitle(class_332 context, String title) {
        // The centre point is half of the window dimensions read here plus the offsets, and
        // intValue drops any fraction of a setting.
        int centerX = mc.method_22683().method_4486() / 2 + hudOffsetX.getValue().intValue();
        int baseY = mc.method_22683().method_4502() / 2 + hudOffsetY.getValue().intValue();

        float titleScale = (float) hudScale.getValue().doubleValue();
        float subScale = titleScale * 0.6f;
        int titleW = mc.field_1772.method_1727(title);
        int subW = mc.field_1772.method_1727(SUBTITLE);

        // Each push is matched by a pop so that the scale does not carry into later HUD drawing.
        context.method_51448().pushMatrix();
        context.method_51448().scale(titleScale, titleScale);
        // The matrix scales everything drawn, so screen positions are divided by the scale first,
        // e.g. centerX 240 at scale 2.5 gives 96, minus half the unscaled text width.
        float titleInv = 1.0f / titleScale;
        context.method_25303(mc.field_1772, title, (int) (centerX * titleInv - titleW / 2.0f), (int) (baseY * titleInv), 0xFFFFAA00);
        context.method_51448().popMatrix();

        context.method_51448().pushMatrix();
        context.method_51448().scale(subScale, subScale);
        float subInv = 1.0f / subScale;
        // The 25 is added before dividing, so the gap stays 25 screen pixels at any scale.
        context.method_25303(mc.field_1772, SUBTITLE, (int) (centerX * subInv - subW / 2.0f), (int) ((baseY + 25) * subInv), 0xFFFF5555);
        context.method_51448().popMatrix();
    }

    public int getHudOffsetX() {
        return hudOffsetX.getValue().intValue();
    }

    public int getHudOffsetY() {
        return hudOffsetY.getValue().intValue();
    }

    public double getHudScale() {
        return hudScale.getValue();
    }

    public void setHudOffsetX(int value) {
        hudOffsetX.setValue((double) value);
    }

    public void setHudOffsetY(int value) {
        hudOffsetY.setValue((double) value);
    }

    public void setHudScale(double value) {
        hudScale.setValue(value);
    }
}
