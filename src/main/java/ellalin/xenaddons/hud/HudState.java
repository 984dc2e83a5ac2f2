/*
 * Single entry, PET_NOTIFICATION, fixing a y offset of -20 and scale 2.5 as public final fields.
 */
package ellalin.xenaddons.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// Default placements the HUD editor resets to
@Environment(EnvType.CLIENT)
public enum HudState {
    PET_NOTIFICATION(-20, 2.5);

    public final int yOffset;
    public final double scale;

    HudState(int yOffset, double scale) {
        this.yOffset = yOffset;
        this.scale = scale;
    }
}
