/*
 * Removes this mod's spawn eggs from creative tabs by editing, through reflection, whatever
 * storage the tab-building event holds. The listener reads every declared field of the event's
 * class and each superclass. From Maps it removes matching ItemStack keys, and from Collections it
 * removes matching elements. For objects whose class name contains "hashedlinkedmap" it removes
 * keys through a reflectively found keySet and remove pair, or else through the entrySet iterator.
 * Each failure is caught per field, so a field that cannot be opened or changed is simply skipped.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Best-effort reflective filter for creative menu content.
 *
 * It removes Lost Saga spawn eggs from the event contents using bus PRIORITY (no cancel()).
 * Reflection may be blocked under some security environments; failures are ignored.
 */
@EventBusSubscriber(
        modid = "lost_saga_item",
        bus = EventBusSubscriber.Bus.MOD
)
public class HiddenSpawnEggCreativeHandler {


    /**
     * LOWEST priority makes this listener run after those at higher priorities have added their
     * entries, so eggs they contribute are already present to be removed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // best-effort: reflectively modify internal contents collection
        removeLostSagaSpawnEggsReflective(event);
    }

    // ---------- Reflective removal ----------
    private static void removeLostSagaSpawnEggsReflective(BuildCreativeModeTabContentsEvent event) {
        // A null event has no fields to scan.
        if (event == null) return;
        Class<?> clazz = event.getClass();
        // walk up the whole class hierarchy; if something fails, silently ignore
        while (clazz != null) {
            // getDeclaredFields returns only the fields declared on this exact class, so inherited
            // storage is reached only through the superclass step at the end of the outer loop.
            for (Field field : clazz.getDeclaredFields()) {
                try {
                    // setAccessible can throw under module access rules; the catch below then
                    // skips just this field.
                    field.setAccessible(true);
                    Object value = field.get(event);
                    if (value == null) continue;

                    // Keys are gathered first and removed afterwards, because removing from a
                    // standard map while iterating its keySet throws
                    // ConcurrentModificationException.
                    if (value instanceof Map<?, ?> map) {
                        // map of ItemStack -> ?
                        List<Object> removeKeys = new ArrayList<>();
                        for (Object key : map.keySet()) {
                            if (key instanceof ItemStack stack && isLostSagaSpawnEgg(stack)) {
                                removeKeys.add(key);
                            }
                        }
                        for (Object key : removeKeys) {
                            map.remove(key);
                        }
                    } else if (value instanceof Collection<?> coll) {
                        // iterate and remove matching ItemStacks (safe)
                        coll.removeIf(obj -> {
                            if (obj instanceof ItemStack stack) {
                                return isLostSagaSpawnEgg(stack);
                            }
                            return false;
                        });
                    } else {
                        // The class name is lowercased before matching, so any capitalisation of
                        // "hashedlinkedmap" is accepted.
                        String className = value.getClass().getName().toLowerCase();
                        if (className.contains("mutablehashedlinkedmap") || className.contains("hashedlinkedmap")) {
                            removeFromMutableHashedLinkedMap(value);
                        }
                    }
                } catch (Throwable t) {
                    // silently ignore
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * The keySet plus remove(Object) route runs first, and its return skips the entrySet fallback.
     * The fallback runs only when a method is missing, keySet does not return an Iterable, or the
     * first route throws.
     */
    private static void removeFromMutableHashedLinkedMap(Object mapLike) {
        try {
            // try keySet() method
            Method keySetMethod = findNoArgMethod(mapLike.getClass(), "keySet");
            // The parameter type must be exactly Object, so a remove overload declared with a
            // narrower type is not found and the fallback is used instead.
            Method removeMethod = findMethod(mapLike.getClass(), "remove", Object.class);
            if (keySetMethod != null && removeMethod != null) {
                Object keySetObj = keySetMethod.invoke(mapLike);
                if (keySetObj instanceof Iterable<?> iterable) {
                    List<Object> removeKeys = new ArrayList<>();
                    for (Object key : iterable) {
                        if (key instanceof ItemStack stack && isLostSagaSpawnEgg(stack)) {
                            removeKeys.add(key);
                        }
                    }
                    for (Object key : removeKeys) {
                        removeMethod.invoke(mapLike, key);
                    }
                    return;
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        try {
            // fallback: iterate entrySet
            Method entrySetMethod = findNoArgMethod(mapLike.getClass(), "entrySet");
            // Entries are of unknown type, so getKey is looked up reflectively on each one, and
            // removal goes through the iterator rather than the map.
            Object entrySetObj = entrySetMethod != null ? entrySetMethod.invoke(mapLike) : null;
            if (entrySetObj instanceof Collection<?> entries) {
                Iterator<?> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Object entry = iterator.next();
                    try {
                        // A failure on one entry is caught inside the loop, so the remaining
                        // entries are still checked.
                        Method getKeyMethod = findNoArgMethod(entry.getClass(), "getKey");
                        Object key = getKeyMethod != null ? getKeyMethod.invoke(entry) : null;
                        if (key instanceof ItemStack stack && isLostSagaSpawnEgg(stack)) {
                            iterator.remove();
                        }
                    } catch (Throwable t) {
                        // ignore this entry
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * getDeclaredMethod sees only methods declared on the class it is called on, so this walks up
     * the superclasses and returns null past Object. Methods that come only from interfaces are
     * not found.
     */
    private static Method findNoArgMethod(Class<?> clazz, String name) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (Throwable t) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Same upward search as findNoArgMethod, but the parameter types must match exactly.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (Throwable t) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    // ---------- Helpers ----------
    private static boolean isLostSagaSpawnEgg(ItemStack stack) {
        // Null or empty stacks are never treated as eggs.
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return false;
        // Only items whose registry namespace is exactly lost_saga_item can match. For example,
        // lost_saga_item:goblin_spawn_egg matches on its path, and lost_saga_item:dragon_egg
        // matches on its "_egg" suffix.
        if (!"lost_saga_item".equals(id.getNamespace())) return false;
        String path = id.getPath().toLowerCase();
        String className = item.getClass().getName().toLowerCase();
        // Any one test is enough: a SpawnEggItem subclass with an unrelated path, or a class name
        // containing "spawnegg", still counts.
        return path.contains("spawn_egg") || path.endsWith("_egg") || item instanceof SpawnEggItem || className.contains("spawnegg");
    }
}
