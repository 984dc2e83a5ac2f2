// Stand-in for Fabric API: ClientReceiveMessageEvents (fabric-message-api-v1).
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

/**
 * Lacks Fabric's CHAT, MODIFY_GAME, CHAT_CANCELED and GAME_CANCELED events.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (AllowGame listener : listeners) {
            if (!listener.allowReceiveGameMessage(message, overlay)) return false;
        }
        return true;
    });

    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> {
        for (Game listener : listeners) listener.onReceiveGameMessage(message, overlay);
    });

    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
        for (AllowChat listener : listeners) {
            if (!listener.allowReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp)) return false;
        }
        return true;
    });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                                        class_2556.class_7602 params, Instant receptionTimestamp);
    }
}
