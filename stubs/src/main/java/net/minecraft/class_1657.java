// Stand-in for Minecraft 1.21.10: PlayerEntity (class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile gameProfile;

    protected class_1657(GameProfile gameProfile) {
        super(gameProfile.name(), 0.6, 1.8);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    // getGameProfile
    public GameProfile method_7334() {
        return gameProfile;
    }
}
