// Stand-in for Minecraft 1.21.10: ChatScreen (class_408). No input field; the chat is drawn focused, and a left
// click on chat text with a RunCommand click event sends that command, as in vanilla.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat screen"));
    }

    // render
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        field_22787.field_1705.method_1743().method_1805(context, field_22787.field_1705.method_1738(), mouseX, mouseY, true);
    }

    // mouseClicked
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0) {
            class_2583 style = field_22787.field_1705.method_1743().method_1816(click.comp_4798(), click.comp_4799());
            if (style != null && style.method_10970() instanceof class_2558.class_10609 runCommand && field_22787.field_1724 != null) {
                String command = runCommand.comp_3506();
                field_22787.field_1724.field_3944.method_45730(command.startsWith("/") ? command.substring(1) : command);
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    // removed
    @Override
    public void method_25432() {
        field_22787.field_1705.method_1743().method_1820();
    }
}
