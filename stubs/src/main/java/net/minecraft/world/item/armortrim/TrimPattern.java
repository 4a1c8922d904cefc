// Stand-in for the host's TrimPattern: written from this mod's calls, not the real host.
package net.minecraft.world.item.armortrim;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record TrimPattern(ResourceLocation assetId, Component description) {
}
