// Stand-in for Minecraft 1.21.10: Keyboard (class_309); the clipboard, printed as `[clipboard] <text>` when set.
package net.minecraft;

import xenhost.session.Out;

public class class_309 {
    /**
     * Starts empty and lives only in this field; vanilla reads and writes the system clipboard.
     */
    private String clipboard = "";

    // getClipboard
    public String method_1460() {
        return clipboard;
    }

    // setClipboard
    public void method_1455(String text) {
        clipboard = text;
        Out.line("clipboard", text);
    }
}
