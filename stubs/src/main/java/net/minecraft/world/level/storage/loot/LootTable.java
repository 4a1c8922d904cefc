// Stand-in for the host's LootTable: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    private final List<LootPool> pools = new ArrayList<>();

    public LootTable() {
    }

    public void addPool(LootPool pool) {
        if (this == EMPTY) throw new IllegalStateException("Cannot add a pool to the empty loot table");
        for (LootPool existing : pools) {
            if (existing.getName() != null && existing.getName().equals(pool.getName())) {
                throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
            }
        }
        pools.add(pool);
    }

    public List<LootPool> getPools() {
        return pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel() != null ? params.getLevel().getRandom() : RandomSource.create());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        // Seed 0 gives a fresh unseeded source here; Minecraft then uses the level's random.
        return getRandomItems(params, seed == 0L ? RandomSource.create() : RandomSource.create(seed));
    }

    private ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        LootContext context = new LootContext(params, random);
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) {
            pool.addRandomItems(out::add, context);
        }
        return out;
    }

    public void fill(Container container, LootParams params, long seed) {
        List<ItemStack> items = getRandomItems(params, seed);
        // Slots come from a second source on the same seed; Minecraft reuses the context's random
        // and splits stacks across slots.
        RandomSource random = RandomSource.create(seed);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) free.add(i);
        }
        for (ItemStack stack : items) {
            if (free.isEmpty()) break;
            int slot = free.remove(random.nextInt(free.size()));
            container.setItem(slot, stack);
        }
    }
}
