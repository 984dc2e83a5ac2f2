/*
 * Base for every setting: a named value with one optional change listener and a visibility
 * supplier; subclasses narrow input by overriding setValue.
 */
package ellalin.xenaddons.settings;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Setting<T> {
    public final String name;
    public Setting<?> parentSetting = null;

    private T value;
    private Consumer<T> listener;
    /**
     * Visible unless setVisibility replaces this.
     */
    private Supplier<Boolean> visibility = () -> true;

    public Setting(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    // The listener hears about real changes only
    public void setValue(T value) {
        // Compared with Objects.equals, so null to null counts as no change.
        if (Objects.equals(this.value, value)) return;
        this.value = value;
        // Only one listener: setListener replaces the earlier one; it gets the value after it is
        // stored.
        if (listener != null) listener.accept(value);
    }

    public void setListener(Consumer<T> listener) {
        this.listener = listener;
    }

    public void setVisibility(Supplier<Boolean> visibility) {
        this.visibility = visibility;
    }

    public boolean isVisible() {
        return visibility.get();
    }
}
