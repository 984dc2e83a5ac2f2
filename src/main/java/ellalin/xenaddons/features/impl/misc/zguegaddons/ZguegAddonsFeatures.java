/*
 * Holds a static init that takes no action; the private constructor prevents instances.
 */
package ellalin.xenaddons.features.impl.misc.zguegaddons;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ZguegAddonsFeatures {
    private ZguegAddonsFeatures() {
    }

    public static void init() {
    }
}
