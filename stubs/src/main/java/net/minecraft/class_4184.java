// Stand-in for Minecraft 1.21.10: Camera (class_4184); the runner puts it at the player's eyes before a frame.
package net.minecraft;

public class class_4184 {
    public class_243 pos = new class_243(0, 0, 0);

    // getPos
    public class_243 method_19326() {
        return pos;
    }
}
