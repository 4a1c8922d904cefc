/*
 * On the server, twice a second, this gives poison to every living entity near a player while a
 * lookup finds a chemical armor active on that player. The lookup is skipped on the client and on
 * ticks that aren't a multiple of 10. Targets are found with a box around the player and then
 * filtered by horizontal distance. Entities within 1 block get a stronger poison than those out to
 * 3.5 blocks, and half of the pulses also add sneeze particles around the player.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ChemicalArmorHandler {
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide())
			return;
		// Pulses fire every 10 ticks, and each poison lasts 60 ticks, so a target that stays in
		// range keeps being refreshed before its poison wears off.
		if (player.tickCount % 10 != 0)
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHEMICAL_ARMOR.get()).ifPresent(
				slotResult -> {
					ServerLevel world = (ServerLevel) player.level();
					double outerRadius = 3.5D;
					double innerRadius = 1.0D;
					double outerRadSq = outerRadius * outerRadius;
					double innerRadSq = innerRadius * innerRadius;
					// The inflated box also reaches 3.5 blocks above and below the player's box,
					// and this is the only limit on height, since the distance test below ignores
					// Y.
					AABB searchArea = player.getBoundingBox().inflate(outerRadius);
					List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, searchArea,
							e -> (e != player && !e.isAlliedTo(player)));
					for (LivingEntity target : targets) {
						double dX = target.getX() - player.getX();
						double dZ = target.getZ() - player.getZ();
						// Only X and Z count: a target at dX 2, dZ 2 gives 8, which is within
						// 12.25 and gets level 0 poison; one at 0.5, 0.5 gives 0.5, which is
						// within 1.0 and gets amplifier 1.
						double distSq = dX * dX + dZ * dZ;
						if (distSq <= outerRadSq) {
							if (distSq <= innerRadSq) {
								target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1, false, true, true));
								continue;
							}
							target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0, false, true, true));
						}
					}
					if (world.random.nextFloat() < 0.5F) {
						double pX = player.getX() + ((world.random.nextDouble() - 0.5D) * 1.5D);
						double pY = player.getY() + world.random.nextDouble() * 1.5D;
						double pZ = player.getZ() + ((world.random.nextDouble() - 0.5D) * 1.5D);
						LostSagaParticleHelper.force(world, ParticleTypes.SNEEZE, pX, pY, pZ, 2, 0.0D,
								0.0D, 0.0D, 0.01D);
					}
				});
	}
}
