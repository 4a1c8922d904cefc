/*
 * Plays the "lost_saga_item:lsfresutshoot2" player animation on the given entity through
 * LostSagaItemModPlayerAnimationAPI.playAnimation, keeping no state.
 */
package net.mcreator.lostsagaitem.procedures;

import net.mcreator.lostsagaitem.LostSagaItemModPlayerAnimationAPI;
import net.minecraft.world.entity.Entity;

public class Lsfresutshoot2Procedure {
	public static void execute(Entity entity) {
		LostSagaItemModPlayerAnimationAPI.playAnimation(entity, "lost_saga_item:lsfresutshoot2");
	}
}
