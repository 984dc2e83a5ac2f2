// Stand-in for Minecraft 1.21.10: SpecialGuiElementRenderer (class_11239). Vanilla renders the element into a
// texture and blits it; here it renders straight into the window.
package net.minecraft;

public abstract class class_11239<T extends class_11256> implements AutoCloseable {
    // vertexConsumers
    protected final class_4597.class_4598 field_59933;

    protected class_11239(class_4597.class_4598 vertexConsumers) {
        this.field_59933 = vertexConsumers;
    }

    // render: called for each queued element, with the window's GL context current
    public void method_70913(T state, class_11246 guiState, int windowScaleFactor) {
        // Ignores guiState and windowScaleFactor, which vanilla uses.
        method_70905(state, new class_4587());
        field_59933.method_22993();
    }

    // getElementClass
    public abstract Class<T> method_70903();

    // render (the element's content)
    protected abstract void method_70905(T state, class_4587 matrices);

    // getName
    protected abstract String method_70906();

    @Override
    public void close() {
    }
}
