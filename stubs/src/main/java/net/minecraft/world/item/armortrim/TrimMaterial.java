// Stand-in for the host's TrimMaterial: written from this mod's calls, not the real host.
package net.minecraft.world.item.armortrim;

import net.minecraft.network.chat.Component;

public record TrimMaterial(String assetName, Component description) {
}
