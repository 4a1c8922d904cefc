// Stand-in for the host's Component: written from this mod's calls, not the real host.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;
import java.util.Locale;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without its siblings. */
    String getContentText();

    String getString();

    MutableComponent plainCopy();

    MutableComponent copy();

    FormattedCharSequence getVisualOrderText();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** The stand-in has no language files, so the text is the key. */
    static MutableComponent translatable(String key) {
        // Takes only a key, where the host also has overloads whose format arguments are filled
        // into the translation.
        return new MutableComponent(null, key);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Components as JSON text: text or translate, the style's set parts, extra for siblings. */
    class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            // Always writes a JSON object, even for plain text, where the host's serializer writes
            // an unstyled literal with no siblings as a bare JSON string.
            return serialize(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            if (json == null || json.isEmpty()) {
                return null;
            }
            return deserialize(JsonParser.parseString(json));
        }

        private static JsonObject serialize(Component component) {
            JsonObject object = new JsonObject();
            if (component instanceof MutableComponent mutable && mutable.getTranslationKey() != null) {
                object.addProperty("translate", mutable.getTranslationKey());
            } else {
                object.addProperty("text", component.getContentText());
            }
            Style style = component.getStyle();
            if (style.getColor() != null) {
                object.addProperty("color", style.getColor().serialize());
            }
            addFlag(object, "bold", style.boldValue());
            addFlag(object, "italic", style.italicValue());
            addFlag(object, "underlined", style.underlinedValue());
            addFlag(object, "strikethrough", style.strikethroughValue());
            addFlag(object, "obfuscated", style.obfuscatedValue());
            if (style.fontValue() != null) {
                object.addProperty("font", style.fontValue().toString());
            }
            if (style.getClickEvent() != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.getClickEvent().getAction().getName());
                click.addProperty("value", style.getClickEvent().getValue());
                object.add("clickEvent", click);
            }
            if (style.getHoverEvent() != null && style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT) != null) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", HoverEvent.Action.SHOW_TEXT.getName());
                hover.add("contents", serialize(style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT)));
                object.add("hoverEvent", hover);
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) {
                    extra.add(serialize(sibling));
                }
                object.add("extra", extra);
            }
            return object;
        }

        private static void addFlag(JsonObject object, String name, Boolean value) {
            if (value != null) {
                object.addProperty(name, value);
            }
        }

        private static MutableComponent deserialize(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return literal(element.getAsString());
            }
            if (element.isJsonArray()) {
                MutableComponent result = null;
                for (JsonElement part : element.getAsJsonArray()) {
                    MutableComponent next = deserialize(part);
                    if (result == null) {
                        result = next;
                    } else {
                        result.append(next);
                    }
                }
                return result == null ? empty() : result;
            }
            JsonObject object = element.getAsJsonObject();
            MutableComponent result = object.has("translate")
                    ? translatable(object.get("translate").getAsString())
                    : literal(object.has("text") ? object.get("text").getAsString() : "");
            Style style = Style.EMPTY;
            if (object.has("color")) {
                style = style.withColor(TextColor.parseColor(object.get("color").getAsString()));
            }
            if (object.has("bold")) {
                style = style.withBold(object.get("bold").getAsBoolean());
            }
            if (object.has("italic")) {
                style = style.withItalic(object.get("italic").getAsBoolean());
            }
            if (object.has("underlined")) {
                style = style.withUnderlined(object.get("underlined").getAsBoolean());
            }
            if (object.has("strikethrough")) {
                style = style.withStrikethrough(object.get("strikethrough").getAsBoolean());
            }
            if (object.has("obfuscated")) {
                style = style.withObfuscated(object.get("obfuscated").getAsBoolean());
            }
            if (object.has("font")) {
                style = style.withFont(ResourceLocation.parse(object.get("font").getAsString()));
            }
            if (object.has("clickEvent")) {
                JsonObject click = object.getAsJsonObject("clickEvent");
                ClickEvent.Action action = ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(Locale.ROOT));
                style = style.withClickEvent(new ClickEvent(action, click.get("value").getAsString()));
            }
            if (object.has("hoverEvent")) {
                JsonObject hover = object.getAsJsonObject("hoverEvent");
                if (HoverEvent.Action.SHOW_TEXT.getName().equals(hover.get("action").getAsString())) {
                    style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, deserialize(hover.get("contents"))));
                }
            }
            result.setStyle(style);
            if (object.has("extra")) {
                for (JsonElement extra : object.getAsJsonArray("extra")) {
                    result.append(deserialize(extra));
                }
            }
            return result;
        }
    }
}
