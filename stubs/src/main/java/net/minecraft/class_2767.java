// Stand-in for Minecraft 1.21.10: PlaySoundS2CPacket (class_2767), without position, category and seed.
package net.minecraft;

public class class_2767 {
    private final class_6880<class_3414> sound;
    private final float volume, pitch;

    public class_2767(class_6880<class_3414> sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    // getSound
    public class_6880<class_3414> method_11894() {
        return sound;
    }

    // getVolume
    public float method_11891() {
        return volume;
    }

    // getPitch
    public float method_11892() {
        return pitch;
    }
}
