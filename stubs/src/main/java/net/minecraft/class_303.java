// Stand-in for Minecraft 1.21.10: ChatHudLine (class_303), one stored chat message, and its wrapped lines.
package net.minecraft;

// creationTick, content
public record class_303(int comp_892, class_2561 comp_893) {
    // Visible: addedTime, content
    public record class_7590(int comp_895, class_5481 comp_896) {
    }
}
