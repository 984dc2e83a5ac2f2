// Stand-in for Minecraft 1.21.10: AbstractClientPlayerEntity (class_742).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    /**
     * No world parameter, unlike vanilla.
     */
    protected class_742(GameProfile gameProfile) {
        super(gameProfile);
    }
}
