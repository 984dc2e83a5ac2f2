// Stand-in for Minecraft 1.21.10: OtherClientPlayerEntity (class_745): the other players the runner adds.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(GameProfile gameProfile) {
        super(gameProfile);
    }
}
