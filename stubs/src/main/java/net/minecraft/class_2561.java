// Stand-in for Minecraft 1.21.10: Text (class_2561).
package net.minecraft;

import java.util.ArrayList;

public interface class_2561 extends class_5348 {
    // literal
    static class_5250 method_43470(String string) {
        return new class_5250(string, new ArrayList<>(), class_2583.field_24360);
    }

    // of
    static class_2561 method_30163(String string) {
        return method_43470(string == null ? "" : string);
    }

    // empty
    static class_5250 method_43473() {
        return method_43470("");
    }

    // asOrderedText
    class_5481 method_30937();
}
