/*
 * Handles projectile impacts when the projectile's owner is a Mob whose type string contains
 * santa_snowman. A living victim that is not the tamable shooter's owner takes 4 damage, gets
 * Slowness and freeze ticks, and sees snowball particles. A hit counter kept on the victim places
 * powder snow on every fourth hit.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

@EventBusSubscriber
public class SantaSnowballHandler {

	@SubscribeEvent
	public static void onProjectileImpact(ProjectileImpactEvent event) {
		Projectile projectile = event.getProjectile();

		// Any projectile kind qualifies, not only snowballs; only the owner's type text decides.
		if (projectile.getOwner() instanceof Mob shooter) {
			if (shooter.getType().toString().contains("santa_snowman")
					&& event.getRayTraceResult().getType() == HitResult.Type.ENTITY) {

				// The ENTITY type check above ensures the hit result is an EntityHitResult.
				EntityHitResult hitResult = (EntityHitResult) event.getRayTraceResult();

				if (hitResult.getEntity() instanceof LivingEntity victim) {

					// --- FILTER PEMILIK ---
					// Snowball diabaikan jika target adalah pemilik penyerang.
					if (shooter instanceof TamableAnimal tameable) {
						if (victim.getUUID().equals(tameable.getOwnerUUID())) {
							event.setCanceled(true);
							return;
						}
					}

					// The damage is a fixed 4, with Slowness II for 100 ticks and the frozen
					// counter set straight to 240 ticks.
					victim.hurt(victim.damageSources().thrown(projectile, shooter), 4.0f);
					victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
					victim.setTicksFrozen(240);

					if (victim.level() instanceof ServerLevel world) {
						world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.SNOWBALL)),
								victim.getX(), victim.getY() + 1.0, victim.getZ(), 15, 0.3, 0.3, 0.3, 0.05);
						world.sendParticles(ParticleTypes.SNOWFLAKE, victim.getX(), victim.getY() + 1.0, victim.getZ(),
								10, 0.3, 0.3, 0.3, 0.02);

						// The counter lives on the victim and is shared by every shooter. Hits 1
						// to 3 are stored, and the fourth places snow and resets the counter to 0.
						int hitCount = victim.getPersistentData().getInt("SantaComboHit") + 1;

						if (hitCount >= 4) {
							BlockPos pos = victim.blockPosition();
							// Flag 3 updates neighbours and sends the change to clients;
							// replaceable blocks such as grass are overwritten.
							if (world.getBlockState(pos).canBeReplaced() || world.isEmptyBlock(pos)) {
								world.setBlock(pos, Blocks.POWDER_SNOW.defaultBlockState(), 3);
							}
							victim.getPersistentData().putInt("SantaComboHit", 0);
						} else {
							victim.getPersistentData().putInt("SantaComboHit", hitCount);
						}
					}
				}
			}
		}
	}
}
