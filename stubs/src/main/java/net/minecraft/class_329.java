// Stand-in for Minecraft 1.21.10: InGameHud (class_329). Titles are printed as `[title] <text>`; the chat is
// rendered by renderChat as in vanilla.
package net.minecraft;

import xenhost.session.Out;

public class class_329 {
    // client
    private final class_310 field_2035;
    // chatHud
    private final class_338 field_2021;
    private final class_355 playerListHud;
    // ticks
    private int field_2042;

    public class_329(class_310 client) {
        this.field_2035 = client;
        this.field_2021 = new class_338(client);
        this.playerListHud = new class_355(client, this);
    }

    // tick (vanilla's tick(boolean paused) counts the HUD ticks the chat lines are stamped with)
    public void tick() {
        field_2042++;
    }

    // getTicks
    public int method_1738() {
        return field_2042;
    }

    // getChatHud
    public class_338 method_1743() {
        return field_2021;
    }

    // getPlayerListHud
    public class_355 method_1750() {
        return playerListHud;
    }

    // setTitle
    public void method_34004(class_2561 title) {
        Out.line("title", title.getString());
    }

    // setTitleTicks: fade in, stay, fade out
    public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) {
    }

    // renderChat
    public void method_55802(class_332 context, class_9779 tickCounter) {
        class_1041 window = field_2035.method_22683();
        int mouseX = class_3532.method_15357(field_2035.field_1729.method_68879(window));
        int mouseY = class_3532.method_15357(field_2035.field_1729.method_68883(window));
        field_2021.method_1805(context, field_2042, mouseX, mouseY, false);
    }
}
