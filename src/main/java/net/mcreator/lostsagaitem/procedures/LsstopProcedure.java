/*
 * Calls the animation API's stop method on the given entity, so no animation id is needed.
 */
package net.mcreator.lostsagaitem.procedures;

import net.mcreator.lostsagaitem.LostSagaItemModPlayerAnimationAPI;
import net.minecraft.world.entity.Entity;

/**
 * Ends the player's animation.
 */
public class LsstopProcedure {
	public static void execute(Entity entity) {
		LostSagaItemModPlayerAnimationAPI.stopAnimation(entity);
	}
}
