// Stand-in for Minecraft 1.21.10: Registries (class_7923), the sound event registry only.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2370<>(); // SOUND_EVENT

    static {
        // bootstrap: SoundEvents registers its sounds when it is initialised
        Object bootstrap = class_3417.field_15152;
    }

    private class_7923() {
    }
}
