// Stand-in for the host's MutableComponent: written from this mod's calls, not the real host.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/** A literal text or a translation key, a style, and the components appended after it. */
public class MutableComponent implements Component {
    private final String text;
    private final String translationKey;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    @Override
    public String getContentText() {
        return translationKey != null ? translationKey : text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    public MutableComponent append(String appended) {
        return append(Component.literal(appended));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    /** The given style's set parts over this one's. */
    public MutableComponent withStyle(Style newStyle) {
        return setStyle(newStyle.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(getContentText());
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, translationKey);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        return visualOrder(Style.EMPTY);
    }

    /**
     * Parts are kept in logical order and never reordered, where the host runs the component
     * through the current language's bidirectional reordering.
     */
    private FormattedCharSequence visualOrder(Style parent) {
        Style own = style.applyTo(parent);
        List<FormattedCharSequence> parts = new ArrayList<>();
        parts.add(FormattedCharSequence.forward(getContentText(), own));
        for (Component sibling : siblings) {
            parts.add(sibling instanceof MutableComponent mutable
                    ? mutable.visualOrder(own)
                    : FormattedCharSequence.forward(sibling.getString(), sibling.getStyle().applyTo(own)));
        }
        return FormattedCharSequence.composite(parts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text)
                && Objects.equals(translationKey, other.translationKey) && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, translationKey, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text with siblings, where the host's toString gives a debug form of
        // contents, style and siblings.
        return getString();
    }
}
