// Stand-in for Minecraft 1.21.10: ClientPlayerEntity (class_746), the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import xenhost.session.Out;

public class class_746 extends class_742 {
    public final class_634 field_3944; // networkHandler

    public class_746(GameProfile gameProfile, class_634 networkHandler) {
        super(gameProfile);
        this.field_3944 = networkHandler;
    }

    // sendMessage: to the chat HUD, or to the action bar ("[actionbar] <text>") when overlay is true
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            Out.line("actionbar", message.getString());
        } else {
            class_310.method_1551().field_1705.method_1743().method_1812(message);
        }
    }

    // playSound: the local player hears it at once, printed as "[sound] <id> <volume> <pitch>"
    public void method_5783(class_3414 sound, float volume, float pitch) {
        Out.line("sound", sound.comp_3319() + " " + volume + " " + pitch);
    }
}
