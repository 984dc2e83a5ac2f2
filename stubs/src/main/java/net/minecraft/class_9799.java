// Stand-in for Minecraft 1.21.10: BufferAllocator (class_9799); no native memory here.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    public class_9799(int size) {
    }

    @Override
    public void close() {
    }
}
