/*
 * Client start-up entry point that initialises the mod's managers and modules, registers client
 * chat commands, and opens screens from a per-tick handler. The commands never open a screen
 * themselves: /invbuttons, /xenaddons, /xa and /xa hud only set one of three static flags. The
 * END_CLIENT_TICK handler reads and clears those flags and opens the matching screen. The /xa
 * subcommands are debug hooks, most of them gated behind the DebugModule and one of its per-test
 * toggles. Each command also gets a capitalised alias that points at the same node.
 */
package ellalin.xenaddons;

import com.mojang.brigadier.tree.LiteralCommandNode;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_640;

import ellalin.xenaddons.config.ConfigManager;
import ellalin.xenaddons.config.CustomPlayerScaleManager;
import ellalin.xenaddons.config.GoatedPlayersManager;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.dev.DebugModule;
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule;
import ellalin.xenaddons.features.impl.dungeons.InvisibilityTimerModule;
import ellalin.xenaddons.features.impl.dungeons.MaskReminderModule;
import ellalin.xenaddons.features.impl.dungeons.ReminderGateModule;
import ellalin.xenaddons.gui.GuiInvButtonMenu;
import ellalin.xenaddons.gui.odin.ui.rendering.NVGSpecialGuiElementRenderer;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.HypixelItemManager;
import ellalin.xenaddons.utils.KotlinGuiBridge;
import ellalin.xenaddons.utils.UpdateChecker;

@Environment(EnvType.CLIENT)
public class XenAddonsClient implements ClientModInitializer {

    // Screens are opened on the next client tick, after the chat screen used to run the command has closed.
    private static boolean openMenuNextTick = false;
    /**
     * Set by /xa hud and read by the tick handler, which opens the HUD editor and clears it.
     */
    private static boolean openEditorNextTick = false;
    /**
     * Set by /xenaddons, /Xenaddons and bare /xa or /Xa, and consumed by the tick handler via
     * KotlinGuiBridge.openConfigScreen().
     */
    private static boolean openClickGUINextTick = false;

    /**
     * Called by Fabric once at client start-up for this ClientModInitializer entrypoint.
     * Everything here runs in the written order, and the command and tick lambdas only run later,
     * when their events fire.
     */
    @Override
    public void onInitializeClient() {
        // Called before any manager or module init below, so whatever XenAddons.load prepares is
        // in place first, including the LOGGER used at the end.
        XenAddons.load();
        HypixelItemManager.loadAsync();

        // Modules are set up here, before the command lambdas that look them up with
        // ModuleManager.getModule. Each lambda still checks for null, since getModule can return
        // nothing.
        ModuleManager.init();

        // The factory is called with a context, and each call builds a new
        // NVGSpecialGuiElementRenderer from that context's vertexConsumers().
        SpecialGuiElementRegistry.register(
                context -> new NVGSpecialGuiElementRenderer(context.vertexConsumers())
        );

        initDungeonUtils();
        UpdateChecker.init();
        AutoPetRuleTitleModule.init();
        ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule.init();
        GoatedPlayersManager.init();

        CustomPlayerScaleManager.init();

        // Runs only after every init call above, so whatever those calls created already exists
        // when the saved config is read.
        ConfigManager.load();
        // The hook runs ConfigManager.save on its own thread when the JVM shuts down, so settings
        // changed during play are written back without an explicit save call.
        Runtime.getRuntime().addShutdownHook(new Thread(ConfigManager::save));

        // The lambda receives the dispatcher each time the callback fires and rebuilds the whole
        // command tree on it. No command exists until then.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // The node is kept so the alias below can reuse its command and redirect to it.
            LiteralCommandNode<FabricClientCommandSource> invbuttonsNode = dispatcher.register(
                    ClientCommandManager.literal("invbuttons")
                            .executes(context -> {
                                // Only sets the flag, and the menu opens at the end of the next
                                // client tick. Returning 1 tells Brigadier the command succeeded.
                                openMenuNextTick = true;
                                return 1;
                            })
            );

            // The alias runs the same command when typed alone, and redirect forwards any further
            // arguments to the original node's children. Here invbuttons has no children, so the
            // alias behaves exactly like /invbuttons.
            dispatcher.register(ClientCommandManager.literal("Invbuttons").executes(invbuttonsNode.getCommand()).redirect(invbuttonsNode));

            LiteralCommandNode<FabricClientCommandSource> pccNode = dispatcher.register(
                    ClientCommandManager.literal("pcc")
                            .executes(context -> {
                                class_310 mc = class_310.method_1551();
                                // Both field_1724 and field_3944 must be non-null before
                                // method_45730 is called. Otherwise the command does nothing and
                                // returns 0.
                                if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
                                    // Passes the fixed string "chat party" to method_45730. /pcc
                                    // takes no arguments, so nothing else can be sent.
                                    mc.field_1724.field_3944.method_45730("chat party");
                                    return 1;
                                }
                                return 0;
                            })
            );

            // Same alias pattern as /Invbuttons. /Pcc runs the same lambda, including its null
            // checks.
            dispatcher.register(ClientCommandManager.literal("Pcc").executes(pccNode.getCommand()).redirect(pccNode));

            LiteralCommandNode<FabricClientCommandSource> xenaddonsNode = dispatcher.register(
                    ClientCommandManager.literal("xenaddons")
                            .executes(context -> {
                                // /xenaddons and bare /xa both set this flag, so they open the
                                // same config screen.
                                openClickGUINextTick = true;
                                return 1;
                            })
            );

            dispatcher.register(ClientCommandManager.literal("Xenaddons").executes(xenaddonsNode.getCommand()).redirect(xenaddonsNode));

            // The xa node is the parent of every debug subcommand below. Its own executes at the
            // end handles bare /xa.
            LiteralCommandNode<FabricClientCommandSource> xaNode = dispatcher.register(
                    ClientCommandManager.literal("xa")
                            .then(ClientCommandManager.literal("hud")
                                    .executes(context -> {
                                        // Only the flag is set here. The tick handler builds the
                                        // editor with KotlinGuiBridge and skips it if that returns
                                        // null.
                                        openEditorNextTick = true;
                                        return 1;
                                    }))
                            .then(ClientCommandManager.literal("pf")
                                    .executes(context -> {
                                        // Typical gate for the debug subcommands: the DebugModule
                                        // must exist and be enabled, and the test's own toggle
                                        // must be on. If any check fails the command returns 0 and
                                        // prints nothing.
                                        ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                        if (debug != null && debug.isEnabled() && debug.enablePfStatsTest.getValue()) {
                                            // Calls the static DungeonsStatsPFModule.debugTrigger
                                            // directly, with no module lookup or enabled check.
                                            // Without an argument the fixed name "SamplePlayer" is
                                            // used.
                                            ellalin.xenaddons.features.impl.dungeons.DungeonsStatsPFModule.debugTrigger("SamplePlayer");
                                            ellalin.xenaddons.utils.ChatUtils.info("PF debug launched for SamplePlayer");
                                            return 1;
                                        }
                                        return 0;
                                    })
                                    .then(ClientCommandManager.argument("player", com.mojang.brigadier.arguments.StringArgumentType.word())
                                            .executes(context -> {
                                                ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                                if (debug != null && debug.isEnabled() && debug.enablePfStatsTest.getValue()) {
                                                    // word() takes one token with no spaces, so "/xa pf
                                                    // Some Name" does not match this branch. Only a
                                                    // single word such as "/xa pf Steve" is passed on.
                                                    String player = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "player");
                                                    ellalin.xenaddons.features.impl.dungeons.DungeonsStatsPFModule.debugTrigger(player);
                                                    ellalin.xenaddons.utils.ChatUtils.info("PF debug launched for " + player);
                                                    return 1;
                                                }
                                                return 0;
                                            })
                                    ))
                            .then(ClientCommandManager.literal("title")
                                    .executes(context -> {
                                        ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                        if (debug != null && debug.isEnabled() && debug.enableTitleTest.getValue()) {
                                            ellalin.xenaddons.features.impl.dungeons.PosTitlesModule pm = ModuleManager.getModule(ellalin.xenaddons.features.impl.dungeons.PosTitlesModule.class);
                                            // The command returns 1 whenever the debug gate
                                            // passes, even when PosTitlesModule is missing and
                                            // nothing is shown.
                                            if (pm != null) pm.debugTrigger();
                                            return 1;
                                        }
                                        return 0;
                                    }))
                            .then(ClientCommandManager.literal("petrule")
                                    .executes(context -> {
                                        ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                        if (debug != null && debug.isEnabled() && debug.enablePetRuleTest.getValue()) {
                                            ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule ap = ModuleManager.getModule(ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule.class);
                                            // Same shape as /xa title: the gate alone decides the
                                            // result, and a missing AutoPetRuleTitleModule just
                                            // skips the trigger.
                                            if (ap != null) ap.debugTrigger();
                                            return 1;
                                        }
                                        return 0;
                                    }))
                            .then(ClientCommandManager.literal("ticlass")
                                    .executes(context -> {
                                        ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                        if (debug != null && debug.isEnabled() && debug.enableTiclassTest.getValue()) {
                                            class_310 mc = class_310.method_1551();
                                            // Without a non-null method_1562() there are no tab
                                            // entries to scan, so the body is skipped. The command
                                            // still returns 1 because the gate passed.
                                            if (mc.method_1562() != null) {
                                            ellalin.xenaddons.utils.ChatUtils.info("§aScanning player classes (Debug Mode)...");

                                            // Called before the loop and the self lookup, so every
                                            // getPlayerClass call below happens after this
                                            // refresh.
                                            ellalin.xenaddons.utils.DungeonUtils.updateClasses();
                                                ellalin.xenaddons.utils.ChatUtils.info("In Dungeon: " + ellalin.xenaddons.utils.DungeonUtils.inDungeon());

                                                // Prints one chat line per entry from method_2880(),
                                                // with the entry's name, the detected class and the
                                                // raw tab display text.
                                                for (class_640 entry : mc.method_1562().method_2880()) {
                                                    String name = entry.method_2966().name();
                                                    class_2561 display = entry.method_2971();
                                                    // A null display is printed as the literal text
                                                    // "null" instead of calling getString on it.
                                                    String rawDisplay = display != null ? display.getString() : "null";
                                                    String clazz = ellalin.xenaddons.utils.DungeonUtils.getPlayerClass(name);
                                                    // If no class is found for the name, the line uses
                                                    // the §7 formatting code and prints "Class: null".
                                                    String color = clazz != null ? ellalin.xenaddons.utils.DungeonUtils.getClassColor(clazz) : "§7";
                                                    ellalin.xenaddons.utils.ChatUtils.info(color + name + " -> Class: " + clazz + " | Tab: " + rawDisplay);
                                                }

                                                if (mc.field_1724 != null) {
                                                    String myName = mc.field_1724.method_5477().getString();
                                                    // Unlike the name-based lookups in the loop, this
                                                    // overload is given field_1724 itself, as are the
                                                    // level lookup below.
                                                    String myClass = ellalin.xenaddons.utils.DungeonUtils.getPlayerClass(mc.field_1724);
                                                    int myClassLevel = ellalin.xenaddons.utils.DungeonUtils.getPlayerClassLevel(mc.field_1724);
                                                    boolean uniqueClass = ellalin.xenaddons.utils.DungeonUtils.isUniqueClass();
                                                    
                                                    ellalin.xenaddons.features.impl.dungeons.PosTitlesModule pm = ModuleManager.getModule(ellalin.xenaddons.features.impl.dungeons.PosTitlesModule.class);
                                                    ellalin.xenaddons.utils.ChatUtils.info("Self -> Class: " + myClass + " | Level: " + myClassLevel + " | UniqueClass: " + uniqueClass);
                                                    
                                                    // The alert is shown only if PosTitlesModule is
                                                    // already enabled. Unlike /xa gate, /xa mask and /xa
                                                    // procs, this command does not switch the module on.
                                                    if (pm != null && pm.isEnabled()) {
                                                        if (myClass != null) {
                                                            pm.showAlert(myName, myClass, "Class Detected via UUID!");
                                                        } else {
                                                            // When no class is detected, the alert is still
                                                            // shown with "Mage" as the class, along with a
                                                            // message saying detection failed.
                                                            pm.showAlert(myName, "Mage", "Class NOT Detected (Still Defaulting Mage)");
                                                        }
                                                    }
                                                }
                                            }
                                            return 1;
                                        }
                                        return 0;
                                    }))
                            .then(ClientCommandManager.literal("secretroom")
                                    .executes(context -> {
                                        DebugModule debugModule = ModuleManager.getModule(DebugModule.class);
                                        if (debugModule != null && debugModule.isEnabled() && debugModule.enableSecretRoomTest.getValue()) {
                                        class_310 mc = class_310.method_1551();
                                            // Positions come from field_1724, so without it the
                                            // command returns 0 before printing anything.
                                            if (mc.field_1724 == null) {
                                                return 0;
                                            }
                                            
                                            // A cast to int truncates toward zero rather than
                                            // flooring. For example, x = -10.7 becomes -10, not
                                            // -11, and 10.7 becomes 10.
                                            int px = (int) mc.field_1724.method_23317();
                                            int pz = (int) mc.field_1724.method_23321();
                                            // The Vector2i holds the centre as (x, z), so center.y
                                            // printed below is the z coordinate.
                                            org.joml.Vector2i center = ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonScanner.getRoomCentre(px, pz);
                                            
                                            ellalin.xenaddons.utils.ChatUtils.info("§b[SecretRoutes Debug]");
                                            ellalin.xenaddons.utils.ChatUtils.info("Pos: " + px + ", " + pz);
                                            ellalin.xenaddons.utils.ChatUtils.info("Room Center: " + center.x + ", " + center.y);
                                            ellalin.xenaddons.utils.ChatUtils.info("In Dungeon: " + ellalin.xenaddons.utils.DungeonUtils.inDungeon());

                                            // Reads the static DungeonScanner.currentRoom as it
                                            // stands. This command does not trigger a scan, so a
                                            // null room means no scan has set it yet.
                                            ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonRoom room = 
                                                ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonScanner.currentRoom;
                                            if (room != null) {
                                                ellalin.xenaddons.utils.ChatUtils.info("Current Room: §a" + room.data.name());
                                                ellalin.xenaddons.utils.ChatUtils.info("Rotation: §e" + room.rotation);
                                            } else {
                                                ellalin.xenaddons.utils.ChatUtils.info("Current Room: §cNone (Scan failed or not triggered)");
                                            }
                                            return 1;
                                        }
                                        return 0;
                                    }))
                            .then(ClientCommandManager.literal("procs")
                                    .executes(context -> {
                                        // /xa procs is not gated by the DebugModule. It runs
                                        // whenever InvisibilityTimerModule exists.
                                        InvisibilityTimerModule module = ModuleManager.getModule(InvisibilityTimerModule.class);
                                        if (module == null) return 0;
                                        // The module is switched on if it was off and stays on
                                        // afterwards, because nothing here turns it off again.
                                        if (!module.isEnabled()) module.setEnabled(true);
                                        module.debugTriggerProcAlert();
                                        return 1;
                                    })
                                    .then(ClientCommandManager.argument("type", com.mojang.brigadier.arguments.StringArgumentType.word())
                                            .executes(context -> {
                                                InvisibilityTimerModule module = ModuleManager.getModule(InvisibilityTimerModule.class);
                                                if (module == null) return 0;
                                                if (!module.isEnabled()) module.setEnabled(true);
                                                String type = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "type");
                                                // Lower-cases with Locale.ROOT so the check does not
                                                // depend on the system locale. For example, "Bonzo"
                                                // becomes "bonzo". A null type becomes "", which
                                                // fails the check below and prints the usage line.
                                                String normalized = type == null ? "" : type.toLowerCase(java.util.Locale.ROOT);
                                                // Four spellings are accepted, including "pheonix".
                                                // The normalised string is passed on unchanged, so
                                                // "pheonix" reaches debugTriggerProc as "pheonix",
                                                // not "phoenix".
                                                if (!normalized.equals("spirit") && !normalized.equals("bonzo") && !normalized.equals("phoenix") && !normalized.equals("pheonix")) {
                                                    ChatUtils.error("Usage: /xa procs <spirit|bonzo|phoenix>");
                                                    return 0;
                                                }
                                                module.debugTriggerProc(normalized);
                                                return 1;
                                            })
                                    ))
                            .then(ClientCommandManager.literal("gate")
                                    .executes(context -> {
                                        ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                        if (debug != null && debug.isEnabled() && debug.enableGateTest.getValue()) {
                                            ReminderGateModule module = ModuleManager.getModule(ReminderGateModule.class);
                                            if (module == null) return 0;
                                            // Force-enables ReminderGateModule before triggering,
                                            // and it stays enabled after the command finishes.
                                            if (!module.isEnabled()) module.setEnabled(true);
                                            module.debugTrigger();
                                            ChatUtils.info("Reminder Gate test triggered.");
                                            return 1;
                                        }
                                        return 0;
                                    }))
                            .then(ClientCommandManager.literal("mask")
                                    .executes(context -> {
                                        ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                        if (debug != null && debug.isEnabled() && debug.enableMaskTest.getValue()) {
                                            MaskReminderModule module = ModuleManager.getModule(MaskReminderModule.class);
                                            if (module == null) return 0;
                                            if (!module.isEnabled()) module.setEnabled(true);
                                            // Bare /xa mask checks the real equipment through
                                            // debugHasMaskEquipped and triggers the notification
                                            // only when no mask is found.
                                            if (module.debugHasMaskEquipped()) {
                                                ChatUtils.info("Mask Reminder debug: mask detected, no notification.");
                                            } else {
                                                module.debugTriggerNoMask();
                                                ChatUtils.info("Mask Reminder debug: no mask detected, notification triggered.");
                                            }
                                            return 1;
                                        }
                                        return 0;
                                    })
                                    .then(ClientCommandManager.literal("has")
                                            .executes(context -> {
                                                ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                                // Only prints a message. The MaskReminderModule is
                                                // not looked up or changed, so "has" simulates
                                                // nothing beyond the chat line.
                                                if (debug != null && debug.isEnabled() && debug.enableMaskTest.getValue()) {
                                                    ChatUtils.info("Mask Reminder debug: simulated MASK equipped (no notification).");
                                                    return 1;
                                                }
                                                return 0;
                                            }))
                                    .then(ClientCommandManager.literal("nomask")
                                            .executes(context -> {
                                                ellalin.xenaddons.features.impl.dev.DebugModule debug = ModuleManager.getModule(ellalin.xenaddons.features.impl.dev.DebugModule.class);
                                                if (debug != null && debug.isEnabled() && debug.enableMaskTest.getValue()) {
                                                    MaskReminderModule module = ModuleManager.getModule(MaskReminderModule.class);
                                                    if (module == null) return 0;
                                                    if (!module.isEnabled()) module.setEnabled(true);
                                                    // Triggers the no-mask notification without checking
                                                    // the equipment, unlike bare /xa mask.
                                                    module.debugTriggerNoMask();
                                                    ChatUtils.info("Mask Reminder debug: simulated NO MASK, notification triggered.");
                                                    return 1;
                                                }
                                                return 0;
                                            })))
                            .executes(context -> {
                                openClickGUINextTick = true;
                                return 1;
                            })
            );

            // Because of the redirect, a subcommand typed after /Xa reaches the children of xa.
            // For example, "/Xa hud" sets the same flag as "/xa hud".
            dispatcher.register(ClientCommandManager.literal("Xa").executes(xaNode.getCommand()).redirect(xaNode));
        });

        // Runs at the end of every client tick and checks all three flags in order: menu, then HUD
        // editor, then click GUI.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (openMenuNextTick) {
                // Each flag is cleared before its screen is opened, so a failure while opening
                // does not repeat on every later tick.
                openMenuNextTick = false;
                client.method_1507(new GuiInvButtonMenu());
            }
            if (openEditorNextTick) {
                openEditorNextTick = false;
                // The screen factory is given client.field_1755. If it returns null, the request
                // is dropped because the flag is already cleared.
                class_437 hudEditor = KotlinGuiBridge.createHudEditorScreen(client.field_1755);
                if (hudEditor != null) {
                    client.method_1507(hudEditor);
                }
            }
            if (openClickGUINextTick) {
                openClickGUINextTick = false;
                KotlinGuiBridge.openConfigScreen();
            }
        });

        // Logged only after every registration above has run without throwing.
        XenAddons.LOGGER.info("XenAddons loaded successfully!");
    }

    /**
     * Wraps DungeonUtils.init so that onInitializeClient calls it at a fixed point, before the
     * other feature inits.
     */
    private static void initDungeonUtils() {
        ellalin.xenaddons.utils.DungeonUtils.init();
    }
}
