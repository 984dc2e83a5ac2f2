// Stand-in for Minecraft 1.21.10: EquipmentSlot (class_1304), main hand and head only.
package net.minecraft;

public enum class_1304 {
    field_6173, // MAINHAND
    field_6169 // HEAD
}
