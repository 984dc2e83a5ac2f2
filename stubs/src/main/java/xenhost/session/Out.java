// Part of the stand-in host (not Minecraft): the one printer of the session's lines, `[tag] text`.
package xenhost.session;

public final class Out {
    private Out() {
    }

    public static void line(String tag, String text) {
        synchronized (System.out) {
            System.out.println("[" + tag + "] " + text);
        }
    }
}
