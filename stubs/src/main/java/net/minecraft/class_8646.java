// Stand-in for Minecraft 1.21.10: ScoreboardDisplaySlot (class_8646), the sidebar slot only.
package net.minecraft;

public enum class_8646 {
    field_45157 // SIDEBAR
}
