// Stand-in for Minecraft 1.21.10: MessageIndicator (class_7591); no indicator is ever shown here.
package net.minecraft;

public class class_7591 {
}
