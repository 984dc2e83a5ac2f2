// Stand-in for Minecraft 1.21.10: PlayerListHud (class_355), the tab list header and footer.
package net.minecraft;

public class class_355 {
    private class_2561 field_2153; // header (nullable)
    private class_2561 field_2154; // footer (nullable)

    public class_355(class_310 client, class_329 inGameHud) {
    }

    // setHeader
    public void method_1925(class_2561 header) {
        this.field_2153 = header;
    }

    // setFooter
    public void method_1924(class_2561 footer) {
        this.field_2154 = footer;
    }
}
