// Stand-in for Minecraft 1.21.10: ScoreboardDisplaySlot (class_8646), the first three slots.
package net.minecraft;

public enum class_8646 {
    field_45156, // LIST
    field_45157, // SIDEBAR
    field_45158 // BELOW_NAME
}
