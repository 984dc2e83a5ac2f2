// Stand-in for Minecraft 1.21.10: PlaySoundS2CPacket (class_2767), without category and seed.
package net.minecraft;

public class class_2767 {
    private final class_6880<class_3414> sound;
    private final double x, y, z;
    private final float volume, pitch;

    public class_2767(class_6880<class_3414> sound, double x, double y, double z, float volume, float pitch) {
        this.sound = sound;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
    }

    // getSound
    public class_6880<class_3414> method_11894() {
        return sound;
    }

    // getX
    public double method_11890() {
        return x;
    }

    // getY
    public double method_11889() {
        return y;
    }

    // getZ
    public double method_11893() {
        return z;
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
