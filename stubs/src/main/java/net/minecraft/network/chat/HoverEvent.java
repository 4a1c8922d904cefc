// Stand-in for the host's HoverEvent: written from this mod's calls, not the real host.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final HoverEvent.Action<?> action;
    private final Object value;

    public <T> HoverEvent(HoverEvent.Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(HoverEvent.Action<T> requested) {
        return action == requested ? (T) value : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HoverEvent other && action == other.action && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    public static class Action<T> {
        /**
         * Only the text action exists here, where the host also has actions that show an item or
         * an entity.
         */
        public static final HoverEvent.Action<Component> SHOW_TEXT = new HoverEvent.Action<>("show_text");
        private final String name;

        private Action(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
