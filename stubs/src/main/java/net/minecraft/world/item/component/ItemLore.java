// Stand-in for the host's ItemLore: written from this mod's calls, not the real host.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore(List<Component> lines) {
        this(List.copyOf(lines), List.copyOf(lines));
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> copy = new ArrayList<>(lines);
        copy.add(line);
        return new ItemLore(copy);
    }
}
