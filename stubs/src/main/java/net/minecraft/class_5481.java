// Stand-in for Minecraft 1.21.10: OrderedText (class_5481).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
