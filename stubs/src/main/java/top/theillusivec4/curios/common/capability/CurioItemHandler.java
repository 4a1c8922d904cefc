// Stand-in for the host's CurioItemHandler: written from this mod's calls, not the real host.
package top.theillusivec4.curios.common.capability;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

// A player's curio slots: the slot types the data packs' entity files give to players, each with the
// starting size of its slot file ("data/<namespace>/curios/slots/<id>.json" and ".../curios/entities/<name>.json"
// on the classpath, read once as the host reads them at load). More slots are added with the "curios add" command.
public class CurioItemHandler implements ICuriosItemHandler {
    // Slot type id and starting size, in the order the entity files list them.
    private static final Map<String, Integer> SLOT_TYPES = slotTypes();

    private LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    private static Map<String, Integer> slotTypes() {
        MultiPackResourceManager data = new MultiPackResourceManager("data");
        Map<String, Integer> sizes = new HashMap<>();
        readJson(data, "curios/slots").forEach((id, json) -> sizes.put(id, json.has("size") ? json.get("size").getAsInt() : 1));
        Map<String, Integer> types = new LinkedHashMap<>();
        readJson(data, "curios/entities").forEach((name, json) -> {
            JsonArray entities = json.getAsJsonArray("entities");
            if (!entities.contains(new JsonPrimitive("player")) && !entities.contains(new JsonPrimitive("minecraft:player")))
                return;
            for (JsonElement slot : json.getAsJsonArray("slots"))
                if (sizes.containsKey(slot.getAsString()))
                    types.put(slot.getAsString(), sizes.get(slot.getAsString()));
        });
        return Collections.unmodifiableMap(types);
    }

    // The JSON files of a folder, by file name without ".json".
    private static Map<String, JsonObject> readJson(MultiPackResourceManager data, String folder) {
        Map<String, JsonObject> files = new LinkedHashMap<>();
        data.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            String path = id.getPath();
            try (Reader reader = resource.openAsReader()) {
                files.put(path.substring(path.lastIndexOf('/') + 1, path.length() - 5), JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return files;
    }

    public CurioItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
        SLOT_TYPES.forEach((id, size) -> curios.put(id, new CurioStacksHandler(wearer, id, size)));
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    // The server's entity for this wearer (after a respawn, the new player).
    public void setWearer(LivingEntity wearer) {
        this.wearer = wearer;
    }

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        return new IItemHandlerModifiable() {
            private ICurioStacksHandler handlerOf(int[] slot) {
                for (ICurioStacksHandler handler : curios.values()) {
                    if (slot[0] < handler.getSlots())
                        return handler;
                    slot[0] -= handler.getSlots();
                }
                // A slot past the end throws here; Curios builds this view as a
                // CombinedInvWrapper, which answers an out-of-range slot like an empty handler
                // instead.
                throw new IndexOutOfBoundsException("No curio slot " + slot[0]);
            }

            @Override
            public int getSlots() {
                return curios.values().stream().mapToInt(ICurioStacksHandler::getSlots).sum();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                int[] s = {slot};
                return handlerOf(s).getStacks().getStackInSlot(s[0]);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                int[] s = {slot};
                handlerOf(s).getStacks().setStackInSlot(s[0], stack);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                int[] s = {slot};
                return handlerOf(s).getStacks().insertItem(s[0], stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                int[] s = {slot};
                return handlerOf(s).getStacks().extractItem(s[0], amount, simulate);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                int[] s = {slot};
                return handlerOf(s).getStacks().isItemValid(s[0], stack);
            }
        };
    }

    @Override
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> results = new ArrayList<>();
        curios.forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.isEmpty() && filter.test(stack))
                    results.add(new SlotResult(new SlotContext(id, wearer, i, false, true), stack));
            }
        });
        return results;
    }

    @Override
    public List<SlotResult> findCurios(Item item) {
        return findCurios(stack -> stack.getItem() == item);
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        return findCurios(filter).stream().findFirst();
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        return findFirstCurio(stack -> stack.getItem() == item);
    }
}
