// Stand-in for Minecraft 1.21.10: Identifier (class_2960).
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    // of
    public static class_2960 method_60655(String namespace, String path) {
        // No character check here; Minecraft's Identifier.of throws InvalidIdentifierException for
        // disallowed characters.
        return new class_2960(namespace, path);
    }

    // ofVanilla
    public static class_2960 method_60656(String path) {
        // Nor is the path checked here, unlike vanilla.
        return new class_2960("minecraft", path);
    }

    // tryParse: "ns:path" or "path" (namespace minecraft); null when a character is not allowed
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = id.substring(colon + 1);
        if (namespace.isEmpty()) namespace = "minecraft";
        if (!namespace.chars().allMatch(c -> valid(c) && c != '/') || !path.chars().allMatch(class_2960::valid)) return null;
        return new class_2960(namespace, path);
    }

    private static boolean valid(int c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/';
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
