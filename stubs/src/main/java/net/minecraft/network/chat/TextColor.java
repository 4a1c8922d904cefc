// Stand-in for the host's TextColor: written from this mod's calls, not the real host.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Locale;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int color) {
        return new TextColor(color, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
    }

    /** "#RRGGBB" or a color name such as "red"; null when neither. */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // The constructor masks the value to 24 bits, so "#1000000" (0x1000000) gives 0
                // and so black here, where the host's parser rejects values above 0xFFFFFF.
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(text.toLowerCase(Locale.ROOT));
        return formatting == null ? null : fromLegacyFormat(formatting);
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && value == other.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
