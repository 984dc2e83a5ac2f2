/*
 * Declares the dev "Debug" module with eight on/off toggles, each labelled with an "/xa" test
 * command and each on by default. The module only creates and registers these toggles; nothing in
 * it reads them.
 */
package ellalin.xenaddons.features.impl.dev;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.BooleanSetting;

@Environment(EnvType.CLIENT)
public class DebugModule extends Module {
    /**
     * Public and final, so other code reads each toggle directly; the true default keeps every
     * test available until it is switched off.
     */
    public final BooleanSetting enableTitleTest = new BooleanSetting("/xa title", true);
    public final BooleanSetting enablePetRuleTest = new BooleanSetting("/xa petrule", true);
    public final BooleanSetting enableTiclassTest = new BooleanSetting("/xa ticlass", true);
    public final BooleanSetting enableSecretRoomTest = new BooleanSetting("/xa secretroom", true);
    public final BooleanSetting enableProcsTest = new BooleanSetting("/xa procs", true);
    public final BooleanSetting enableGateTest = new BooleanSetting("/xa gate", true);
    public final BooleanSetting enableMaskTest = new BooleanSetting("/xa mask", true);
    public final BooleanSetting enablePfStatsTest = new BooleanSetting("/xa pf [pseudo]", true);

    /**
     * Each toggle is passed to registerSetting in declaration order, so adding a test means adding
     * both a field and a call here.
     */
    public DebugModule() {
        super("Debug", "Dev tools for testing features", Category.DEV);
        registerSetting(enableTitleTest);
        registerSetting(enablePetRuleTest);
        registerSetting(enableTiclassTest);
        registerSetting(enableSecretRoomTest);
        registerSetting(enableProcsTest);
        registerSetting(enableGateTest);
        registerSetting(enableMaskTest);
        registerSetting(enablePfStatsTest);
    }
}
