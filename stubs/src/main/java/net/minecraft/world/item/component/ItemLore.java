// Stand-in for the host's ItemLore: written from this mod's calls, not the real host.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
}
