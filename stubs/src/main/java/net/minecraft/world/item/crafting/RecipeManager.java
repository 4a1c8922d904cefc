// Stand-in for the host's RecipeManager: written from this mod's calls, not the real host.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Crafting recipes read from "data/<namespace>/recipe/*.json" on the classpath the first time they are asked for. */
public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byId;

    private Map<ResourceLocation, RecipeHolder<?>> recipes() {
        if (byId == null) {
            byId = new LinkedHashMap<>();
            Map<ResourceLocation, Resource> files = new MultiPackResourceManager("data").listResources("recipe", id -> id.getPath().endsWith(".json"));
            for (Map.Entry<ResourceLocation, Resource> file : files.entrySet()) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                        file.getKey().getPath().substring("recipe/".length(), file.getKey().getPath().length() - ".json".length()));
                try (Reader reader = file.getValue().openAsReader()) {
                    Recipe<?> recipe = parse(JsonParser.parseReader(reader).getAsJsonObject());
                    if (recipe != null) byId.put(id, new RecipeHolder<>(id, recipe));
                } catch (IOException | RuntimeException e) {
                    // an unreadable recipe is skipped, as the host skips recipes that fail to parse
                }
            }
        }
        return byId;
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes().values()) {
            if (holder.value().getType() == type) out.add((RecipeHolder<T>) holder);
        }
        return out;
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        ItemStack result = stack(json.getAsJsonObject("result"));
        // Only shaped and shapeless crafting recipes are built; any other type gives null and is
        // left out, where the game reads every type it has a serializer for.
        if (type.equals("minecraft:crafting_shaped")) {
            JsonArray pattern = json.getAsJsonArray("pattern");
            JsonObject key = json.getAsJsonObject("key");
            Map<Character, Ingredient> symbols = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : key.entrySet()) symbols.put(entry.getKey().charAt(0), ingredient(entry.getValue()));
            int height = pattern.size();
            int width = 0;
            // Rows shorter than the longest are padded with empty slots, and a symbol missing from
            // the key becomes an empty slot; the game rejects a recipe with uneven rows or an
            // undefined symbol.
            for (JsonElement row : pattern) width = Math.max(width, row.getAsString().length());
            NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y).getAsString();
                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);
                    if (c != ' ') ingredients.set(x + y * width, symbols.getOrDefault(c, Ingredient.EMPTY));
                }
            }
            return new ShapedRecipe(width, height, ingredients, result);
        }
        if (type.equals("minecraft:crafting_shapeless")) {
            NonNullList<Ingredient> ingredients = NonNullList.create();
            for (JsonElement element : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(element));
            return new ShapelessRecipe(ingredients, result);
        }
        return null;
    }

    private static Ingredient ingredient(JsonElement element) {
        if (element.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement part : element.getAsJsonArray()) {
                JsonObject object = part.getAsJsonObject();
                if (object.has("item")) items.add(item(object.get("item").getAsString()));
            }
            return Ingredient.of(items.toArray(new Item[0]));
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("tag")) return Ingredient.of(TagKey.create(Registries.ITEM, ResourceLocation.parse(object.get("tag").getAsString())));
        return Ingredient.of(item(object.get("item").getAsString()));
    }

    private static ItemStack stack(JsonObject json) {
        String id = json.has("id") ? json.get("id").getAsString() : json.get("item").getAsString();
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        return new ItemStack(item(id), count);
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        // An id not in the registry becomes air here, so the recipe still loads; in the game an
        // unknown item makes the recipe fail to parse.
        return item == null ? Items.AIR : item;
    }
}
