package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/**
 * Every handler here runs on the game event bus for all entities, so each one first filters by
 * entity class, tag or type and returns early on the client.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {

	// ==========================================
	// 엘라임의 물결 (Elaim's Wave)
	// ==========================================

	private static void spawnDevKElaimWaveParticles(ServerLevel world, double x, double y, double z) {
		LostSagaParticleHelper.force(world, ParticleTypes.SPLASH, x, y, z, 15, 0.5, 0.5, 0.5, 0.2);
		LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, x, y, z, 2, 0.5, 0.5, 0.5, 0.05);
		LostSagaParticleHelper.force(world, ParticleTypes.BUBBLE_POP, x, y + 0.5, z, 5, 0.5, 0.5, 0.5, 0.1);
	}

	private static void hitDevKElaimWave(ServerLevel world, DeveloperKEntity devk, AABB box, double dx, double dz,
			float damage, int evo) {
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && canHit(devk, e));
		for (LivingEntity target : targets) {
			long lastHit = target.getPersistentData().getLong("DevKElaimHitTime");
			// Both the wave and ring hits share the "DevKElaimHitTime" key, so a target hit by
			// either is immune to both for 16 or more ticks. A target with no stored time reads 0
			// and passes on its first hit.
			if (world.getGameTime() - lastHit > 15) {
				// Clearing invulnerability frames lets this hit land even if the target was just
				// damaged by something else.
				target.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 30,
						world.damageSources().mobAttack(devk), damage);
				// The push is 1.5 times the wave direction plus a fixed 0.6 lift. Setting
				// hasImpulse makes the velocity change reach the client.
				target.setDeltaMovement(target.getDeltaMovement().add(dx * 1.5, 0.6, dz * 1.5));
				target.hasImpulse = true;
				target.getPersistentData().putLong("DevKElaimHitTime", world.getGameTime());
				// 진화 3 이상일 때 버블 트랩 부여
				if (evo >= 3)
					applyDevKElaimBubbleTrap(target);
			}
		}
	}

	/**
	 * Only targets within a ring 4 blocks wide around radius are hit. For example, radius 6 hits
	 * horizontal distances from 4 to 8 blocks.
	 */
	private static void hitDevKElaimRadius(ServerLevel world, DeveloperKEntity devk, AABB box, double startX,
			double startZ, int radius, double dirX, double dirZ, boolean isHalfCircle, float damage, int evo) {
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && canHit(devk, e));
		for (LivingEntity target : targets) {
			double dX = target.getX() - startX;
			double dZ = target.getZ() - startZ;
			double distance = Math.sqrt(dX * dX + dZ * dZ);
			if (distance >= radius - 2 && distance <= radius + 2) {
				// A negative dot product with the travel direction means the target is behind the
				// start point.
				if (isHalfCircle && (dX * dirX + dZ * dirZ < 0)) {
					continue; // 반원일 경우 진행 방향 뒤쪽의 대상은 무시
				}
				long lastHit = target.getPersistentData().getLong("DevKElaimHitTime");
				if (world.getGameTime() - lastHit > 15) {
					target.invulnerableTime = 0;
					DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 30,
							world.damageSources().mobAttack(devk), damage);

					// The floor of 0.001 avoids division by zero for a target exactly at the
					// start. The push is outward from the centre with a horizontal size of 1.5.
					double kbX = (dX / Math.max(0.001, distance)) * 1.5;
					double kbZ = (dZ / Math.max(0.001, distance)) * 1.5;
					target.setDeltaMovement(target.getDeltaMovement().add(kbX, 0.6, kbZ));
					target.hasImpulse = true;
					target.getPersistentData().putLong("DevKElaimHitTime", world.getGameTime());

					// 진화 3 이상일 때 버블 트랩 부여
					if (evo >= 3)
						applyDevKElaimBubbleTrap(target);
				}
			}
		}
	}

	// 물결에 맞은 대상을 100틱 동안 공중에 띄우고 기절시킨다.
	private static void applyDevKElaimBubbleTrap(LivingEntity target) {
		// Amplifier 1 is Levitation II. The stored counter and the stun both use the same 100
		// ticks.
		target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 1, false, false));
		target.getPersistentData().putInt("ElaimBubbleTrap", 100);
		DevKSkillBalance.applyLostSagaStun(target, 100);
	}

    // ==========================================
    // 분노 모드: 헬멧 아이템 스킬
    // ==========================================
    @SubscribeEvent
    public static void onDevKNewHelmetItemTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof DeveloperKEntity devk)) return;
        if (devk.level().isClientSide() || !(devk.level() instanceof ServerLevel world)) return;

        // 🔥 분노 모드 체크
        if (!devk.isAngryMode()) return;

        var data = devk.getPersistentData();

        // Cooldowns only count down while angry mode is on, because the return above skips this
        // otherwise.
        dec(data, "DevKStrangerCircletCD");
        dec(data, "DevKBariHatCD");

        int level = DeveloperKBossLevelHandler.getLevel(devk);
        ItemStack head = devk.getItemBySlot(EquipmentSlot.HEAD);
        LivingEntity target = devk.getTarget();

        // Stranger Circlet → 터렛 소환
        if (head.getItem() == LostSagaItemModItems.STRANGER_CIRCLET.get() && level >= 20) {
            // The roll is made only once the cooldown is over. At 5.5% per tick, the cast comes
            // about 18 ticks later on average. The Bari Hat's 4% gives about 25 ticks.
            if (data.getInt("DevKStrangerCircletCD") <= 0 && devk.getRandom().nextFloat() < 0.055f) {
                castDevKStrangerCirclet(world, devk, target);
                data.putInt("DevKStrangerCircletCD", 240); // 12초
            }
        }

        // Bari Hat → 3가지 바리 카드
        if (head.getItem() == LostSagaItemModItems.BARI_HAT.get() && level >= 30) {
            if (data.getInt("DevKBariHatCD") <= 0 && devk.getRandom().nextFloat() < 0.04f) {
                castDevKBariHat(world, devk, target);
                data.putInt("DevKBariHatCD", 500); // 25초
            }
        }
    }

    // === STRANGER CIRCLET: 3D Item Display 터렛 ===
    public static void castDevKStrangerCirclet(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        devk.setActiveAnimation(2, getAnimTicks("devbuff"));
        devk.swing(InteractionHand.MAIN_HAND, true);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_MIRROR_MOVE, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.5f);

        var d = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
        if (d == null) return;

        net.minecraft.world.phys.Vec3 eyePos = devk.getEyePosition();
        net.minecraft.world.phys.Vec3 look = devk.getLookAngle();
        d.setPos(eyePos.x, eyePos.y, eyePos.z);

        // The NBT starts from the display's own saved state, so load keeps its position and other
        // fields. Only billboard, item and transformation are replaced.
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        d.saveWithoutId(t);
        t.putString("billboard", "center");

        net.minecraft.nbt.CompoundTag i = new net.minecraft.nbt.CompoundTag();
        i.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.STRANGER_ORB_ITEM.get()).toString());
        i.putInt("count", 1);
        t.put("item", i);

        net.minecraft.nbt.CompoundTag trans = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag sc = new net.minecraft.nbt.ListTag();
        sc.add(net.minecraft.nbt.FloatTag.valueOf(1.8f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.8f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.8f));
        trans.put("scale", sc);

        net.minecraft.nbt.ListTag rot = new net.minecraft.nbt.ListTag();
        // (0, 0, 0, 1) is the identity quaternion, meaning no rotation.
        rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
        trans.put("left_rotation", rot);
        trans.put("right_rotation", rot);
        t.put("transformation", trans);

        d.load(t);
        // The turret tick handler finds turrets by this tag alone.
        d.addTag("DevKStrangerTurretDummy");

        net.minecraft.nbt.CompoundTag p = d.getPersistentData();
        // The look angle is a unit vector, so phase 0 moves 0.7 blocks per tick and reaches the
        // 7-block limit in about 10 ticks.
        p.putDouble("DX", look.x); p.putDouble("DY", look.y); p.putDouble("DZ", look.z);
        p.putDouble("SX", d.getX()); p.putDouble("SY", d.getY()); p.putDouble("SZ", d.getZ()); // 소환 위치 저장
        p.putInt("Phase", 0);
        // This Life is replaced when phase 1 begins, so the 10-second count only starts once the
        // turret stops moving.
        p.putInt("Life", 200); // 10초 생존
        // Bullet damage is fixed at cast time and copied onto every bullet.
        p.putFloat("FinalBulletDmg", DevKSkillBalance.scaleHp(devk, 1.0f, 2.5f));

        p.putUUID("Owner", devk.getUUID());

        world.addFreshEntity(d);
    }

    @SubscribeEvent
    public static void onDevKStrangerTurretTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d) || d.level().isClientSide() || !d.getTags().contains("DevKStrangerTurretDummy")) return;
        if (!(d.level() instanceof ServerLevel w)) return;

        net.minecraft.nbt.CompoundTag p = d.getPersistentData();
        if (p.getInt("Phase") == 0) {
            // 소환 위치에서 7칸 떨어질 때까지 바라보던 방향으로 이동
            net.minecraft.world.phys.Vec3 startPos = new net.minecraft.world.phys.Vec3(p.getDouble("SX"), p.getDouble("SY"), p.getDouble("SZ"));
            if (d.position().distanceTo(startPos) >= 7.0) {
                p.putInt("Phase", 1);
                p.putInt("Life", 200); // 10초
                playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 2.0f);
            } else {
                d.setPos(d.getX() + p.getDouble("DX") * 0.7, d.getY() + p.getDouble("DY") * 0.7, d.getZ() + p.getDouble("DZ") * 0.7);
            }
            // Phase 0 only moves the turret. It neither fires nor counts down Life.
            return;
        }

        // Life counts down only in phase 1. The turret is discarded on the tick it reads 0, giving
        // 201 ticks of phase 1.
        int life = p.getInt("Life");
        if (life <= 0) {
            d.discard();
            return;
        }
        p.putInt("Life", life - 1);

        // 10틱마다 아이템 크기를 번갈아 스케일 업/다운
        if (d.tickCount % 10 == 0) {
            // On ticks that are multiples of 20 the scale is 1.8, and on the other multiples of 10
            // it is 2.2. The 10-tick interpolation matches this switch interval.
            float s = (d.tickCount % 20 == 0) ? 1.8f : 2.2f;
            net.minecraft.nbt.CompoundTag ut = new net.minecraft.nbt.CompoundTag();
            d.saveWithoutId(ut);
            if (ut.contains("transformation")) {
                net.minecraft.nbt.ListTag sl = new net.minecraft.nbt.ListTag();
                sl.add(net.minecraft.nbt.FloatTag.valueOf(s)); sl.add(net.minecraft.nbt.FloatTag.valueOf(s)); sl.add(net.minecraft.nbt.FloatTag.valueOf(s));
                ut.getCompound("transformation").put("scale", sl);
                ut.putInt("interpolation_duration", 10);
                d.load(ut);
            }
        }

        // 10틱(0.5초)마다 범위 내 대상마다 총알 1발씩 발사
        if (d.tickCount % 10 == 0) {
            // The owner is looked up only on firing ticks, so the turret can outlive a dead or
            // unloaded owner by up to 9 ticks.
            Entity ownerRaw = p.hasUUID("Owner") ? w.getEntity(p.getUUID("Owner")) : null;
            DeveloperKEntity owner = (ownerRaw instanceof DeveloperKEntity devk) ? devk : null;
            if (owner == null || !owner.isAlive()) {
                d.discard();
                return;
            }

            // The search area is a box extending 15 blocks past the turret's box on every side,
            // not a sphere.
            net.minecraft.world.phys.AABB box = d.getBoundingBox().inflate(15.0);
            List<LivingEntity> targets = w.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && canHit(owner, e));
            if (!targets.isEmpty()) {
                boolean playedSound = false;
                for (LivingEntity target : targets) {
                    // Each volley fires one bullet per target. The firing sound plays once per
                    // volley.
                    Entity b = LostSagaItemModEntities.STRANGER_BULLET.get().create(w);
                    if (b instanceof Projectile bullet) {
                        net.minecraft.world.phys.Vec3 spawnPos = new net.minecraft.world.phys.Vec3(d.getX(), d.getY() + 0.15, d.getZ());
                        bullet.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                        bullet.setOwner(owner);
                        bullet.addTag("DevKStrangerBullet");
                        bullet.getPersistentData().putFloat("BulletDmg", p.getFloat("FinalBulletDmg"));

                        // 타겟을 향한 방향 구하기
                        net.minecraft.world.phys.Vec3 tPos = target.position().add(0, target.getBbHeight() / 2.0, 0);
                        net.minecraft.world.phys.Vec3 dir = tPos.subtract(spawnPos).normalize();

                        // 발사 위치가 이미 타겟과 겹치면 즉시 적중 처리
                        if (target.getBoundingBox().inflate(0.3).contains(spawnPos)) {
                            applyDevKStrangerBulletEffect(bullet, target, p.getFloat("FinalBulletDmg"));
                            bullet.discard();
                        } else {
                            // Zero inaccuracy sends the bullet straight at the target's
                            // mid-height.
                            bullet.shoot(dir.x, dir.y, dir.z, 1.6f, 0.0f);
                            w.addFreshEntity(bullet);
                        }
                    }
                    if (!playedSound) {
                        playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_CAST_SPELL, net.minecraft.sounds.SoundSource.HOSTILE, 0.4f, 1.8f);
                        playedSound = true;
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onDevKStrangerBulletTick(EntityTickEvent.Post event) {
        // Both the type and the tag are required, so STRANGER_BULLET entities from other sources
        // are not touched. Tagged bullets are removed after 40 ticks.
        if (!(event.getEntity() instanceof Projectile bullet) || bullet.level().isClientSide() || bullet.getType() != LostSagaItemModEntities.STRANGER_BULLET.get() || !bullet.getTags().contains("DevKStrangerBullet")) return;
        if (bullet.tickCount > 40) { bullet.discard(); return; }
        if (bullet.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.2f, 0.8f, 1.0f), 0.6f), bullet.getX(), bullet.getY() + 0.15, bullet.getZ(), 2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    @SubscribeEvent
    public static void onDevKStrangerBulletHit(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        if (event.getProjectile().getType() != LostSagaItemModEntities.STRANGER_BULLET.get() || !event.getProjectile().getTags().contains("DevKStrangerBullet")) return;
        if (event.getRayTraceResult() instanceof EntityHitResult ehr && ehr.getEntity() instanceof LivingEntity v) {
            // The hit filter applies only while the owner resolves to a DeveloperKEntity.
            // Cancelling stops the impact from being handled, and the bullet is not discarded
            // here.
            if (event.getProjectile().getOwner() instanceof DeveloperKEntity devk && !canHit(devk, v)) {
                event.setCanceled(true); return;
            }
            // A bullet without "BulletDmg" reads 0.
            float dmg = event.getProjectile().getPersistentData().getFloat("BulletDmg");
            applyDevKStrangerBulletEffect(event.getProjectile(), v, dmg);
            event.getProjectile().discard();
        }
    }

    private static void applyDevKStrangerBulletEffect(Projectile bullet, LivingEntity victim, float dmg) {
        // Resetting invulnerability frames lets several bullets from one volley each deal damage.
        victim.invulnerableTime = 0;
        if (victim.level() instanceof ServerLevel world) {
            DevKSkillBalance.hurtWithShield(world, victim, bullet.position(), 1, 26, victim.level().damageSources().thrown(bullet, (Entity) bullet.getOwner()), dmg);
        }
        net.minecraft.world.phys.Vec3 dir = victim.position().subtract(bullet.position()).normalize();
        // Vanilla knockback pushes opposite to the given x and z, so passing the negated direction
        // pushes the victim away from the bullet.
        victim.knockback(0.2f, -dir.x, -dir.z);
        if (victim.level() instanceof ServerLevel sl) {
            LostSagaParticleHelper.force(sl, new DustParticleOptions(new Vector3f(0.2f, 0.8f, 1.0f), 1.0f), victim.getX(), victim.getY() + 1.0, victim.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
        }
    }

    // === 스트레인저 서클릿 터렛 끝 ===

    // Bari Hat: 세 방향으로 바리 카드 발사
    public static void castDevKBariHat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        devk.setActiveAnimation(2, getAnimTicks("devbuff"));
        devk.swing(InteractionHand.MAIN_HAND, true);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.2f);

        // Each index pairs an angle with a colour item and a ColorIndex: one card goes forward and
        // two go back diagonally, 135 degrees either side.
        int[] angles = {0, 135, -135};
        String[] bariItemIds = {"lost_saga_item:bari_blue", "lost_saga_item:bari_green", "lost_saga_item:bari_red"};

        for (int i = 0; i < angles.length; i++) {
            int angleOffset = angles[i];
            var d = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
            if (d == null) continue;

            float yaw = devk.getYRot() + angleOffset;
            // Minecraft yaw 0 faces +Z. For example, yaw 90 gives dirX = -1 and dirZ = 0, which is
            // facing -X. Cards start 2 blocks out and 1 block up.
            double dirX = -Math.sin(yaw * (Math.PI / 180.0F));
            double dirZ = Math.cos(yaw * (Math.PI / 180.0F));
            double spawnX = devk.getX() + dirX * 2.0;
            double spawnY = devk.getY() + 1.0;
            double spawnZ = devk.getZ() + dirZ * 2.0;

            d.setPos(spawnX, spawnY, spawnZ);
            d.setYRot(yaw);
            d.setXRot(90.0f);

            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            d.saveWithoutId(t);
            t.putString("billboard", "fixed");

            net.minecraft.nbt.CompoundTag itemTag = new net.minecraft.nbt.CompoundTag();
            itemTag.putString("id", bariItemIds[i]);
            itemTag.putInt("count", 1);
            t.put("item", itemTag);

            net.minecraft.nbt.CompoundTag trans = new net.minecraft.nbt.CompoundTag();
            net.minecraft.nbt.ListTag sc = new net.minecraft.nbt.ListTag();
            sc.add(net.minecraft.nbt.FloatTag.valueOf(1.5f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.5f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.5f));
            trans.put("scale", sc);
            net.minecraft.nbt.ListTag rot = new net.minecraft.nbt.ListTag();
            rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
            trans.put("left_rotation", rot);
            trans.put("right_rotation", rot);
            net.minecraft.nbt.ListTag tl = new net.minecraft.nbt.ListTag();
            tl.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); tl.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); tl.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            trans.put("translation", tl);
            t.put("transformation", trans);
            d.load(t);

            d.addTag("DevKBariHatCardProjectile");
            net.minecraft.nbt.CompoundTag p = d.getPersistentData();
            // Cards fly flat at 1.1 blocks per tick.
            p.putDouble("DX", dirX * 1.1); p.putDouble("DY", 0.0); p.putDouble("DZ", dirZ * 1.1);
            p.putUUID("Owner", devk.getUUID());
            p.putInt("ColorIndex", i);
            // Card damage is a fixed value, unlike the turret's, and is passed on unchanged to the
            // spawned Bari entity.
            p.putFloat("BariDmg", 35.0f);
            p.putFloat("BariDps", 4.0f);
            world.addFreshEntity(d);
        }
    }

    @SubscribeEvent
    public static void onDevKBariHatCardTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d) || d.level().isClientSide() || !d.getTags().contains("DevKBariHatCardProjectile")) return;
        if (!(d.level() instanceof ServerLevel w)) return;

        net.minecraft.nbt.CompoundTag p = d.getPersistentData();
        // The card is moved by setting its position directly, with no collision check, so it
        // passes through blocks and entities.
        d.setPos(d.getX() + p.getDouble("DX"), d.getY() + p.getDouble("DY"), d.getZ() + p.getDouble("DZ"));
        int colorIdx = p.getInt("ColorIndex");

        Vector3f dustColor = getDevKBariCardColor(colorIdx, d.tickCount);
        LostSagaParticleHelper.force(w, new DustParticleOptions(dustColor, 1.0f), d.getX(), d.getY() + 0.1, d.getZ(), 2, 0.05, 0.05, 0.05, 0.0);

        // After about 11 steps of 1.1 blocks (roughly 12 blocks past its spawn point), the card
        // turns into a Bari entity at its current position.
        if (d.tickCount > 10) {
            spawnDevKBariCardExplodeParticles(w, d.position(), colorIdx);

            Entity homingEntity = LostSagaItemModEntities.BARI_ENTITY.get().create(w);
            if (homingEntity instanceof BariEntityEntity bari) {
                bari.setPos(d.getX(), d.getY(), d.getZ());
                bari.addTag("DevKBariHatEntity");
                net.minecraft.nbt.CompoundTag bData = bari.getPersistentData();
                bData.putUUID("DevKOwnerUUID", p.getUUID("Owner"));
                bData.putInt("DevKBariAge", 0);
                bData.putFloat("BariDmg", p.getFloat("BariDmg"));
                bData.putFloat("BariDps", p.getFloat("BariDps"));
                bData.putInt("ColorIndex", colorIdx);
                w.addFreshEntity(bari);
            }

            playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 1.0f);
            playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_CAST_SPELL, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.5f);
            // The card is removed even if no Bari entity was created.
            d.discard();
        }
    }
}
