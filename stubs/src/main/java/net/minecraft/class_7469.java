// Stand-in for Minecraft 1.21.10: MessageSignatureData (class_7469); chat here is never signed.
package net.minecraft;

public class class_7469 {
}
