// Stand-in for Minecraft 1.21.10: ClickEvent (class_2558), an interface with one record per action; only RunCommand is used.
package net.minecraft;

public interface class_2558 {
    // RunCommand
    record class_10609(String comp_3506) implements class_2558 {
    }
}
