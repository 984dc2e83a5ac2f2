// Stand-in for Minecraft 1.21.10: ChatHudLine (class_303), one stored chat message, and its wrapped lines.
package net.minecraft;

// creationTick, content, signature, indicator
public record class_303(int comp_892, class_2561 comp_893, class_7469 comp_915, class_7591 comp_894) {
    // Visible: addedTime, content, indicator, endOfEntry
    public record class_7590(int comp_895, class_5481 comp_896, class_7591 comp_897, boolean comp_898) {
    }
}
