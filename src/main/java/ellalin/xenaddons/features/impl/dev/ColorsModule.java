/*
 * Exposes the GUI theme color as a setting and pushes it to the GUI through KotlinGuiBridge only
 * after the value has stayed the same for two seconds. Each change bumps a shared token and
 * schedules a check on a background thread; only the task holding the newest token applies its
 * color, and it does so on the client thread through mc.execute.
 */
package ellalin.xenaddons.features.impl.dev;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.ColorSetting;
import ellalin.xenaddons.utils.KotlinGuiBridge;

@Environment(EnvType.CLIENT)
public class ColorsModule extends Module {
    public final ColorSetting menuColor = new ColorSetting("Menu Color", 0xFFA020F0);

    // Debounced application of color changes.
    // Keep last known value to avoid reapplying the same color repeatedly.
    private static final java.util.concurrent.ScheduledExecutorService COLOR_APPLY_EXECUTOR =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "xenaddons-color-apply");
                // Daemon, so a pending delayed apply never keeps the JVM alive at shutdown.
                t.setDaemon(true);
                return t;
            });
    /**
     * Each listener call increments this; a scheduled task applies only if its captured value is
     * still current.
     */
    private final java.util.concurrent.atomic.AtomicInteger colorChangeToken = new java.util.concurrent.atomic.AtomicInteger(0);
    /**
     * Volatile because it is written on the client thread and read by the listener on whatever
     * thread changes the setting.
     */
    private volatile int lastAppliedColor;

    public ColorsModule() {
        super("Colors", "Change the GUI theme color", Category.DEV);
        menuColor.expanded = true;
        menuColor.setListener(this::applyMenuColorWithDelay);
        registerSetting(menuColor);
        lastAppliedColor = menuColor.getValue();
        // The starting color is applied at once, with no delay, so the GUI matches the stored
        // value from the start.
        KotlinGuiBridge.applyMenuPrimary(lastAppliedColor);
    }

    private void applyMenuColorWithDelay(Integer newColor) {
        if (newColor == null) return;
        // Example: with red applied, picking blue schedules a task with token 1, and picking red
        // again within two seconds bumps the token to 2, so the blue task finds a mismatch and
        // nothing changes.
        if (newColor == lastAppliedColor) {
            // cancel any pending change back to another color
            colorChangeToken.incrementAndGet();
            return;
        }

        final int token = colorChangeToken.incrementAndGet();
        COLOR_APPLY_EXECUTOR.schedule(() -> {
            if (token != colorChangeToken.get()) return; // superseded by a newer change
            mc.execute(() -> {
                KotlinGuiBridge.applyMenuPrimary(newColor);
                // Updated only after the color is actually applied, so comparisons always refer to
                // what the GUI shows.
                lastAppliedColor = newColor;
            });
        }, 2, java.util.concurrent.TimeUnit.SECONDS);
    }

    public int getColor() {
        return menuColor.getValue();
    }

}
