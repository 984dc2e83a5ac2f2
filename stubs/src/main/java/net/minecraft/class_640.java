// Stand-in for Minecraft 1.21.10: PlayerListEntry (class_640), one tab list entry.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_2561 displayName;

    // displayName may be null (the tab list then shows the profile name)
    public class_640(GameProfile profile, class_2561 displayName) {
        this.profile = profile;
        this.displayName = displayName;
    }

    // getProfile
    public GameProfile method_2966() {
        return profile;
    }

    // getDisplayName
    public class_2561 method_2971() {
        return displayName;
    }
}
