/*
 * Lists the three module categories: MISC, DUNGEON and DEV.
 */
package ellalin.xenaddons.features;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum Category {
    MISC,
    DUNGEON,
    DEV
}
