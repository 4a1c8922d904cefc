// Stand-in for the host's ReloadableServerResources: written from this mod's calls, not the real host.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

/**
 * The data the server reads from "data/<namespace>/..." on the classpath when it starts: item and block tags,
 * enchantments and advancements (their criteria).
 */
public class ReloadableServerResources {
    private static ReloadableServerResources loaded;

    private final Map<ResourceLocation, Set<String>> advancementCriteria = new LinkedHashMap<>();

    public static synchronized ReloadableServerResources load() {
        // Data is read once per JVM and reused by every later server, whereas the host reads it
        // again for each server and on reload.
        if (loaded == null) {
            loaded = new ReloadableServerResources();
            MultiPackResourceManager data = new MultiPackResourceManager("data");
            loaded.loadTags(data, "tags/item", BuiltInRegistries.ITEM, Registries.ITEM, Item::addTag);
            loaded.loadTags(data, "tags/block", BuiltInRegistries.BLOCK, Registries.BLOCK, Block::addTag);
            loaded.loadEnchantments(data);
            loaded.loadAdvancements(data);
        }
        return loaded;
    }

    public Map<ResourceLocation, Set<String>> advancementCriteria() {
        return advancementCriteria;
    }

    private static Map<ResourceLocation, JsonObject> readAll(MultiPackResourceManager data, String folder) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring(folder.length() + 1, path.length() - 5));
            try (Reader reader = file.getValue().openAsReader()) {
                out.put(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                // a file that cannot be read is skipped, as the host skips broken data files
            }
        }
        return out;
    }

    private <T> void loadTags(MultiPackResourceManager data, String folder, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
            java.util.function.BiConsumer<T, TagKey<T>> bind) {
        Map<ResourceLocation, JsonObject> files = readAll(data, folder);
        Map<ResourceLocation, Set<T>> resolved = new HashMap<>();
        for (ResourceLocation id : files.keySet()) resolve(id, files, registry, resolved, new HashSet<>());
        for (Map.Entry<ResourceLocation, Set<T>> tag : resolved.entrySet()) {
            TagKey<T> key = TagKey.create(registryKey, tag.getKey());
            for (T value : tag.getValue()) bind.accept(value, key);
        }
    }

    private static <T> Set<T> resolve(ResourceLocation id, Map<ResourceLocation, JsonObject> files, Registry<T> registry, Map<ResourceLocation, Set<T>> resolved, Set<ResourceLocation> visiting) {
        Set<T> done = resolved.get(id);
        if (done != null) return done;
        Set<T> values = new LinkedHashSet<>();
        JsonObject json = files.get(id);
        if (json == null || !visiting.add(id)) return values;
        for (JsonElement element : json.getAsJsonArray("values")) {
            String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
            if (entry.startsWith("#")) {
                values.addAll(resolve(ResourceLocation.parse(entry.substring(1)), files, registry, resolved, visiting));
            } else {
                ResourceLocation valueId = ResourceLocation.parse(entry);
                // Ids not in the registry are dropped silently, whatever the entry's required
                // flag, whereas the host refuses to load a tag with a missing required entry.
                if (registry.containsKey(valueId)) values.add(registry.get(valueId));
            }
        }
        resolved.put(id, values);
        return values;
    }

    private void loadEnchantments(MultiPackResourceManager data) {
        Registry<Enchantment> registry = Bootstrap.registry(Registries.ENCHANTMENT);
        for (Map.Entry<ResourceLocation, JsonObject> file : readAll(data, "enchantment").entrySet()) {
            // Ids already registered at bootstrap are skipped, so a data file cannot replace them,
            // whereas host data packs can override vanilla enchantments.
            if (registry.containsKey(file.getKey())) continue;
            JsonObject json = file.getValue();
            Component description = description(json.get("description"));
            int maxLevel = json.has("max_level") ? json.get("max_level").getAsInt() : 1;
            // Only description and max_level are read, and the host's other enchantment fields,
            // such as supported items, costs and effects, are ignored.
            Registry.register(registry, file.getKey(), new Enchantment(description, maxLevel, 1));
        }
    }

    private static Component description(JsonElement element) {
        if (element == null) return Component.empty();
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        JsonObject json = element.getAsJsonObject();
        if (json.has("translate")) return Component.translatable(json.get("translate").getAsString());
        if (json.has("text")) return Component.literal(json.get("text").getAsString());
        return Component.empty();
    }

    private void loadAdvancements(MultiPackResourceManager data) {
        Function<JsonObject, Set<String>> criteria = json -> json.has("criteria") ? new LinkedHashSet<>(json.getAsJsonObject("criteria").keySet()) : new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, JsonObject> file : readAll(data, "advancement").entrySet()) {
            advancementCriteria.put(file.getKey(), criteria.apply(file.getValue()));
        }
    }
}
