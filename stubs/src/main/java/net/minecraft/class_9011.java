// Stand-in for Minecraft 1.21.10: ScoreboardEntry (class_9011): owner and the optional display text.
package net.minecraft;

public final class class_9011 {
    private final String owner;
    private final class_2561 display;

    public class_9011(String owner, class_2561 display) {
        this.owner = owner;
        this.display = display;
    }

    // name: the display text, else the owner
    public class_2561 method_55387() {
        return display != null ? display : class_2561.method_43470(owner);
    }
}
