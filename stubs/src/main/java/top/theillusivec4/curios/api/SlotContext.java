// Stand-in for the host's SlotContext: written from this mod's calls, not the real host.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

// Where a curio sits: slot type id, wearer and index within that slot type.
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
