/*
 * Turns a killing blow from a player with an active Yukime crown into a delayed ice bomb.
 * onFatalDamage cancels the lethal hit on a non-player target, leaves it at 0.1 health, stops mob
 * AI, covers it in tagged ice block displays and stores a 24-tick countdown and the attacker's
 * UUID in its persistent data. onEntityTick counts that down on the server, then removes the
 * displays, plays effects, hurts and slows nearby living entities except the owner, and kills the
 * target. The YukimeExploding flag lets the final hits pass through the damage hook.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Method;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class YukimeCrownHandler {

    @SubscribeEvent
    public static void onFatalDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity target = event.getEntity();
        if (target instanceof Player) return;
        // The flag is set just before the blast's own hurt calls, so those hits are neither zeroed
        // nor able to start a second bomb.
        if (target.getPersistentData().getBoolean("YukimeExploding")) return;
        // A frozen target takes no damage until the blast.
        if (target.getPersistentData().contains("YukimeIceBomb")) {
            event.setNewDamage(0.0F);
            return;
        }

        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            // A hit counts as fatal when it meets or exceeds current health, e.g. 8 damage against
            // 6 health.
            if (event.getNewDamage() >= target.getHealth() && !target.getPersistentData().contains("YukimeIceBomb")) {

                boolean hasCrown = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.YUKIME_CROWN.get()).isPresent();
                // Without an active crown the hit is left unchanged and the target dies normally.
                if (!hasCrown) return;

                event.setNewDamage(0.0F);
                // Leaving 0.1 health keeps the target alive until the tick handler ends it.
                target.setHealth(0.1F);
                if (target instanceof Mob mob) mob.setNoAi(true);

                ServerLevel world = (ServerLevel) target.level();
                AABB box = target.getBoundingBox();
                // BlockPos.containing floors each corner, so the loop covers every block cell the
                // box overlaps; a box from y 64.0 to 65.8 gives cells 64 and 65.
                BlockPos minPos = BlockPos.containing(box.minX, box.minY, box.minZ);
                BlockPos maxPos = BlockPos.containing(box.maxX, box.maxY, box.maxZ);

                // The tag carries the target's UUID so the blast can find and remove only this
                // target's displays.
                String displayTag = "YukimeIce_" + target.getUUID().toString();

                for (BlockPos pos : BlockPos.betweenClosed(minPos, maxPos)) {
                    Display.BlockDisplay iceVisual = EntityType.BLOCK_DISPLAY.create(world);
                    if (iceVisual != null) {
                        // The block state setter is not public, so find it by its single BlockState parameter
                        try {
                            Method[] methods = Display.BlockDisplay.class.getDeclaredMethods();
                            for (Method m : methods) {
                                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == BlockState.class) {
                                    m.setAccessible(true);
                                    // Only the first matching method is called; if none matches or
                                    // the call throws, the display spawns with its default block
                                    // state.
                                    m.invoke(iceVisual, Blocks.ICE.defaultBlockState());
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        iceVisual.setPos(pos.getX(), pos.getY(), pos.getZ());
                        iceVisual.addTag(displayTag);
                        world.addFreshEntity(iceVisual);
                    }
                }

                // The countdown is decremented once per tick down to 0 and the blast fires on the
                // following tick, so 24 means 25 ticks.
                target.getPersistentData().putInt("YukimeIceBomb", 24);
                target.getPersistentData().putUUID("YukimeOwner", player.getUUID());
                target.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.0F, 0.5F);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;

        CompoundTag nbt = target.getPersistentData();
        if (nbt.contains("YukimeIceBomb")) {
            int timer = nbt.getInt("YukimeIceBomb");
            if (timer > 0) {
                timer--;
                nbt.putInt("YukimeIceBomb", timer);
            } else {
                ServerLevel world = (ServerLevel) target.level();
                // Removing the bomb key first stops onFatalDamage from zeroing the blast's damage
                // to this target.
                nbt.remove("YukimeIceBomb");
                nbt.putBoolean("YukimeExploding", true);
                if (target instanceof Mob mob) mob.setNoAi(false);

                String displayTag = "YukimeIce_" + target.getUUID().toString();
                // Displays sit on whole block corners around the target, so the search box is
                // widened by 3 to reach them.
                List<Display.BlockDisplay> visuals = world.getEntitiesOfClass(Display.BlockDisplay.class,
                        target.getBoundingBox().inflate(3.0),
                        e -> e.getTags().contains(displayTag));
                for (Display.BlockDisplay visual : visuals) visual.discard();

                LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + (target.getBbHeight() / 2), target.getZ(), 200, 1.5, 1.5, 1.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, target.getX(), target.getY() + (target.getBbHeight() / 2), target.getZ(), 100, 1.5, 1.5, 1.5, 0.05);

                world.playSound(null, target.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 2.0F, 0.5F);
                world.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.5F, 1.5F);

                Player owner = null;
                if (nbt.contains("YukimeOwner")) {
                    // If the owner is not in this level the lookup yields null and the kill falls
                    // back to generic damage.
                    owner = world.getPlayerByUUID(nbt.getUUID("YukimeOwner"));
                }

                // Blast damage scales with the frozen target, e.g. 20 max health gives 6 damage to
                // each victim.
                float explosionDamage = target.getMaxHealth() * 0.3F;
                AABB aabb = target.getBoundingBox().inflate(3.0);
                List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, aabb,
                        e -> e != target && e.isAlive());

                for (LivingEntity victim : victims) {
                    // Only the owner is spared; other players in range are hit.
                    if (owner != null && victim == owner) continue;
                    victim.hurt(world.damageSources().freeze(), explosionDamage);
                    // Slowness for 60 ticks at amplifier 2, which is level III.
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                }

                if (owner != null) {
                    // A player-attack source credits the kill to the owner; kill() follows in case
                    // the hurt does not finish the target.
                    target.hurt(world.damageSources().playerAttack(owner), Float.MAX_VALUE);
                } else {
                    target.hurt(world.damageSources().generic(), Float.MAX_VALUE);
                }
                target.kill();
            }
        }
    }
}
