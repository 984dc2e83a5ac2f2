// Stand-in for Minecraft 1.21.10: ScoreboardObjective (class_266).
package net.minecraft;

public class class_266 {
}
