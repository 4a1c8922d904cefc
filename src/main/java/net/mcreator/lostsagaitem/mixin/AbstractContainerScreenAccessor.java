/*
 * Generates getters for the container screen's private hovered slot and its left and top pixel
 * offsets, so other code can read which slot is under the cursor and where the panel is placed.
 */
package net.mcreator.lostsagaitem.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
	@Accessor("hoveredSlot")
	Slot lost_saga_item$getHoveredSlot();

	@Accessor("leftPos")
	int lost_saga_item$getLeftPos();

	@Accessor("topPos")
	int lost_saga_item$getTopPos();
}
