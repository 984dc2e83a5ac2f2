/*
 * Holds the shared client-side logger named "XenAddons"; load only writes one loading message to
 * it.
 */
package ellalin.xenaddons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class XenAddons {
    public static final Logger LOGGER = LoggerFactory.getLogger("XenAddons");

    public static void load() {
        LOGGER.info("Loading XenAddons...");
    }
}
