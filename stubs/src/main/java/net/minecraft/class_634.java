// Stand-in for Minecraft 1.21.10: ClientPlayNetworkHandler (class_634).
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import xenhost.session.Out;

public class class_634 {
    private final class_310 client;
    public final Map<UUID, class_640> playerListEntries = new LinkedHashMap<>(); // tab list by profile id: the runner fills it

    public class_634(class_310 client) {
        this.client = client;
    }

    // getPlayerList
    public Collection<class_640> method_2880() {
        return playerListEntries.values();
    }

    // sendChatCommand: the command without its slash
    public void method_45730(String command) {
        Out.line("server", "/" + command);
    }

    // sendChatMessage
    public void method_45729(String message) {
        Out.line("server", message);
    }

    // onEntityStatus
    public void method_11148(class_2663 packet) {
        class_1297 entity = packet.method_11469(client.field_1687);
        if (entity != null) {
            entity.method_5711(packet.method_11470());
        }
    }

    // onPlaySound: the sound plays at the packet's position
    public void method_11146(class_2767 packet) {
        class_3414 sound = packet.method_11894().comp_349();
        Out.line("sound", sound.comp_3319() + " " + packet.method_11891() + " " + packet.method_11892());
    }
}
