/*
 * Holds the client's one shared registry of feature modules in a static list. init fills the list
 * in a fixed order, keeps the colors module in its own field and then runs two static setup calls.
 * The lookups scan that list by category (sorted by name), by name ignoring case, or by class.
 * Because the state is static, init must run before any lookup finds anything, and each lookup
 * returns an empty list or null when nothing matches.
 */
package ellalin.xenaddons.features;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.features.impl.dev.ColorsModule;
import ellalin.xenaddons.features.impl.dev.DebugModule;
import ellalin.xenaddons.features.impl.dev.EditHudModule;
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule;
import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;
import ellalin.xenaddons.features.impl.dungeons.DungeonNotFullAlertModule;
import ellalin.xenaddons.features.impl.dungeons.DungeonsStatsPFModule;
import ellalin.xenaddons.features.impl.dungeons.InvisibilityTimerModule;
import ellalin.xenaddons.features.impl.dungeons.ItemQualityModule;
import ellalin.xenaddons.features.impl.dungeons.MaskReminderModule;
import ellalin.xenaddons.features.impl.dungeons.PlayersLeapedModule;
import ellalin.xenaddons.features.impl.dungeons.PosMsgModule;
import ellalin.xenaddons.features.impl.dungeons.PosTitlesModule;
import ellalin.xenaddons.features.impl.dungeons.ReminderGateModule;
import ellalin.xenaddons.features.impl.dungeons.SecretRoutesModule;
import ellalin.xenaddons.features.impl.misc.BazaarAHQuickSearchModule;
import ellalin.xenaddons.features.impl.misc.CommandAliasesModule;
import ellalin.xenaddons.features.impl.misc.CompactPotionMessageModule;
import ellalin.xenaddons.features.impl.misc.CooldownItemsModule;
import ellalin.xenaddons.features.impl.misc.CopyChatModule;
import ellalin.xenaddons.features.impl.misc.Cursor189Module;
import ellalin.xenaddons.features.impl.misc.CustomHyperionSoundModule;
import ellalin.xenaddons.features.impl.misc.CustomSizeModule;
import ellalin.xenaddons.features.impl.misc.ExperimentationTableSolverModule;
import ellalin.xenaddons.features.impl.misc.InvButtonsModule;
import ellalin.xenaddons.features.impl.misc.ItemPriceModule;
import ellalin.xenaddons.features.impl.misc.LavaReplacementModule;
import ellalin.xenaddons.features.impl.misc.PeekChatModule;
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule;
import ellalin.xenaddons.features.impl.misc.zguegaddons.ZguegAddonsFeatures;
import ellalin.xenaddons.features.impl.misc.zguegaddons.ZguegAddonsModule;

@Environment(EnvType.CLIENT)
public class ModuleManager {
    /**
     * Registration order decides which module the lookups return first when two match. The list is
     * public and mutable, so any code can add to it.
     */
    public static final List<Module> modules = new ArrayList<>();
    /**
     * Lets other code reach the theme module without a lookup; it stays null until init runs.
     */
    public static ColorsModule colors;

    /**
     * Nothing guards against a second call, which would append a second instance of every module
     * and replace colors.
     */
    public static void init() {
        colors = new ColorsModule();
        modules.add(colors);
        modules.add(new InvButtonsModule());
        modules.add(new ZguegAddonsModule());
        modules.add(new Cursor189Module());
        modules.add(new CustomSizeModule());
        modules.add(new CopyChatModule());
        modules.add(new PeekChatModule());
        modules.add(new LavaReplacementModule());
        modules.add(new CompactPotionMessageModule());
        modules.add(new CooldownItemsModule());
        modules.add(new CustomHyperionSoundModule());
        modules.add(new ExperimentationTableSolverModule());
        modules.add(new ItemPriceModule());
        modules.add(new SpotifyOverlayModule());
        modules.add(new BazaarAHQuickSearchModule());
        modules.add(new AutoPetRuleTitleModule());
        modules.add(new BatDeathAlertModule());
        modules.add(new DungeonsStatsPFModule());
        modules.add(new PosMsgModule());
        modules.add(new PosTitlesModule());
        modules.add(new InvisibilityTimerModule());
        modules.add(new ItemQualityModule());
        modules.add(new DungeonNotFullAlertModule());
        modules.add(new SecretRoutesModule());
        modules.add(new PlayersLeapedModule());
        modules.add(new MaskReminderModule());
        modules.add(new ReminderGateModule());
        modules.add(new CommandAliasesModule());
        modules.add(new EditHudModule());
        modules.add(new DebugModule());
        // These run only after every module is in the list, so any lookup made during them sees
        // the full registry.
        ZguegAddonsFeatures.init();
        CommandAliasesModule.init();
    }

    /**
     * Builds a new list on each call, sorted by case-sensitive String order, so "Zeta" comes
     * before "alpha"; a category with no modules gives an empty list.
     */
    public static List<Module> getModulesByCategory(Category category) {
        return modules.stream().filter(m -> m.category == category)
                .sorted(Comparator.comparing(m -> m.name)).collect(Collectors.toList());
    }

    /**
     * Matches ignoring case, so "bat death alert" finds "Bat Death Alert"; with duplicate names
     * the earliest registered wins, and no match (including a null name) gives null.
     */
    public static Module getModule(String name) {
        return modules.stream().filter(m -> m.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * isInstance also accepts subclasses, so asking for Module.class returns the first registered
     * module, colors; null when none match, which is why callers check for null.
     */
    public static <T extends Module> T getModule(Class<T> clazz) {
        for (Module module : modules) {
            if (clazz.isInstance(module)) {
                return clazz.cast(module);
            }
        }
        return null;
    }
}
