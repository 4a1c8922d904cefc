// Stand-in for the host's ItemCooldowns: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cooldowns here are kept per item against a tick counter, as in the game. The ticksLeft helper
 * exists only in this stub and is not part of the game's class.
 */
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTicks) {
        CooldownInstance cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (tickCount + partialTicks);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** The ticks left of an item's cooldown, 0 when none (what the launcher shows beside the item). */
    public int ticksLeft(Item item) {
        CooldownInstance cooldown = cooldowns.get(item);
        return cooldown == null ? 0 : Math.max(0, cooldown.endTime - tickCount);
    }

    public void tick() {
        tickCount++;
        Iterator<Map.Entry<Item, CooldownInstance>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Item, CooldownInstance> entry = it.next();
            if (entry.getValue().endTime <= tickCount) {
                it.remove();
                onCooldownEnded(entry.getKey());
            }
        }
    }

    public void addCooldown(Item item, int ticks) {
        if (item == null) return;
        cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    public void removeCooldown(Item item) {
        if (cooldowns.remove(item) != null) onCooldownEnded(item);
    }

    public void copyFrom(ItemCooldowns other) {
        cooldowns.clear();
        cooldowns.putAll(other.cooldowns);
        tickCount = other.tickCount;
    }

    protected void onCooldownStarted(Item item, int ticks) {
    }

    protected void onCooldownEnded(Item item) {
    }

    private record CooldownInstance(int startTime, int endTime) {
    }
}
