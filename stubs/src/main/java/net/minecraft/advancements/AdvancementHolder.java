// Stand-in for the host's AdvancementHolder: written from this mod's calls, not the real host.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** A loaded advancement, known by its id. */
public record AdvancementHolder(ResourceLocation id) {
}
