// Stand-in for Fabric API: ClientCommandInternals (fabric-command-api-v2 impl); hooks called by the session runner.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientCommandInternals {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommandInternals() {
    }

    // On join: a fresh dispatcher, filled by the registration callback.
    public static void onJoin() {
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    // False when no client command owns the first word (the command then goes to the server).
    public static boolean executeCommand(String command) {
        if (dispatcher == null || dispatcher.getRoot().getChild(command.split(" ", -1)[0]) == null) return false;
        try {
            dispatcher.execute(command);
        } catch (CommandSyntaxException e) {
            class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470("§c" + e.getMessage()));
        }
        return true;
    }
}
