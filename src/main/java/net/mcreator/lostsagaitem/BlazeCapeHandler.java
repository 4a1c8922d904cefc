/*
 * Runs a cape accessory's cast skill on the server. executeCast checks the cooldown counter and
 * the gauge, then writes the damage, cooldown, a 50-tick timer and an active flag into the
 * player's persistent data. onPlayerTick reads that state each tick: it roots the player, fires
 * charges at fixed timer steps and ends the skill at zero. Charges are not real projectile
 * entities. They are entries in a static list that onServerTick moves, hit-tests and removes, each
 * with a display entity showing where it is. While the flag is set, the interaction events are
 * cancelled, and a client-only nested class rebuilds the item tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsfireballProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BlazeCapeHandler {

	/**
	 * Checks run in order and the first match decides. A player is judged only by team alliance
	 * and never reaches the persistent-data checks. Tamed pets of the owner and armor stands count
	 * as allies, and with no owner nothing is an ally.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p) {
			return owner.isAlliedTo(p);
		}
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof ArmorStand)
			return true;
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();
		if (entityId.contains("summon")) {
			if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
				return true;
			if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
				return true;
		}
		// Any entity whose persistent data stores the owner's UUID under either key is an ally,
		// whatever its type id.
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Builds the three-float list tag used for the display's translation and scale vectors.
	 */
	private static ListTag floatList3(float x, float y, float z) {
		ListTag l = new ListTag();
		l.add(FloatTag.valueOf(x));
		l.add(FloatTag.valueOf(y));
		l.add(FloatTag.valueOf(z));
		return l;
	}

	/**
	 * Builds the four-float list tag used for rotation quaternions, where (0, 0, 0, 1) is the
	 * identity rotation.
	 */
	private static ListTag floatList4(float x, float y, float z, float w) {
		ListTag l = floatList3(x, y, z);
		l.add(FloatTag.valueOf(w));
		return l;
	}

	/**
	 * A charge that is simulated by hand: onServerTick adds vel to pos each tick and moves dummy,
	 * the visible item display, to match. The damage is fixed when the charge is fired, and age
	 * counts the ticks it has lived.
	 */
	static class BlazeProjectile {
		Vec3 pos;
		Vec3 vel;
		Player owner;
		ServerLevel level;
		Display.ItemDisplay dummy;
		int age;
		float damage;

		public BlazeProjectile(Vec3 pos, Vec3 vel, Player owner, ServerLevel level, Display.ItemDisplay dummy, float damage) {
			this.pos = pos;
			this.vel = vel;
			this.owner = owner;
			this.level = level;
			this.dummy = dummy;
			this.age = 0;
			this.damage = damage;
		}
	}

	/**
	 * All players and levels share this one list. Because it is copy-on-write, onServerTick can
	 * remove entries inside its for-each loop, since the loop walks a snapshot.
	 */
	private static final List<BlazeProjectile> PROJECTILES = new CopyOnWriteArrayList<>();

	/**
	 * Does nothing unless the player is a living server player wearing an active cape whose
	 * persistent cooldown counter has reached zero.
	 */
	public static void executeCast(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player))
			return;
		if (!player.isAlive() || player.level().isClientSide())
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_CAPE.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			if (pData.getInt("BlazeCape_CD") <= 0) {
				ItemStack stack = result.stack();
				// With no custom data the tag is empty, so GearLevel reads 0, which effectiveLvl
				// then lifts to 1.
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(1, lvl);
				float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
				float cdr = GlobalSkillDamageHelper.getAccCdr(player);
				// At level 30, damage is 5 + 29 × 0.3448276 ≈ 15.0 and the cooldown is 400 −
				// round(160.0) = 240 ticks; at level 1 these are 5 and 400. A 20% bonus makes 15
				// into 18, and a 25% reduction makes 240 into 180. Unlike the tick handler, no cap
				// of 30 is applied here.
				float baseDmg = 5.0f + (effectiveLvl - 1) * 0.3448276f;
				float finalDmg = baseDmg * (1.0f + bonusDmg);
				int rawCd = 400 - Math.round((effectiveLvl - 1) * 5.5172415f);
				int finalCd = Math.round(rawCd * (1.0f - cdr));
				// The gauge is taken only after the cooldown check passes. If it cannot be paid,
				// this return leaves the lambda before any state or cooldown is written.
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0))
					return; 
				LsfireballProcedure.execute(player);
				pData.putBoolean("BlazeCapeActive", true);
				pData.putInt("BlazeCapeTimer", 50);
				pData.putFloat("BlazeCape_DMG", finalDmg);
				// The counter gates the cast and counts down in onPlayerTick, while the item
				// cooldown is the one the player sees. Login rebuilds the second from the first.
				pData.putInt("BlazeCape_CD", finalCd);
				player.getCooldowns().addCooldown(LostSagaItemModItems.BLAZE_CAPE.get(), finalCd);
			}
		});
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();
		final AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		final ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "blaze_cape_dex");
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_CAPE.get()).ifPresentOrElse(r -> {
			// The level is clamped to 1 through 30, so the fall-damage modifier ranges from −0.01
			// to −0.30. At level 10 it is −0.10, added to the multiplier.
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, Math.min(30, lvl));
			double dexBonus = effectiveLvl * -0.01;
			if (fallAttr != null) {
				AttributeModifier mod = fallAttr.getModifier(idDex);
				// The modifier is replaced only when it is missing or differs by more than 0.001,
				// so an unchanged level costs nothing per tick. The old one is removed first to
				// free the id for the new one.
				if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
					fallAttr.removeModifier(idDex);
					fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// With no active cape, the modifier is taken off again.
			if (fallAttr != null && fallAttr.hasModifier(idDex))
				fallAttr.removeModifier(idDex);
		});
		// The counter counts down every tick whether or not the cape is worn.
		if (pData.getInt("BlazeCape_CD") > 0)
			pData.putInt("BlazeCape_CD", pData.getInt("BlazeCape_CD") - 1);
		if (pData.getBoolean("BlazeCapeActive")) {
			int timer = pData.getInt("BlazeCapeTimer");
			ServerLevel world = (ServerLevel) player.level();
			// Zeroing horizontal speed each tick roots the player but keeps falling and jumping.
			// hurtMarked makes the server push this velocity to the client.
			player.setDeltaMovement(0.0, player.getDeltaMovement().y, 0.0);
			player.hurtMarked = true;
			// The timer starts at 50 and drops by one per tick. The fireball procedure runs at 40,
			// 20 and 0, on top of its call at cast time. Charges fire at 50, 40, 30, 20 and 10,
			// five per cast, because timer 0 is excluded.
			if (timer % 20 == 0) {
				LsfireballProcedure.execute(player);
			}
			if (timer > 0 && timer % 10 == 0) {
				shootBlazeCharge(player, world);
			}
			// At zero the skill ends instead of the timer going negative.
			if (timer <= 0) {
				cancelSkill(player);
			} else {
				pData.putInt("BlazeCapeTimer", timer - 1);
			}
		}
	}

	private static void shootBlazeCharge(ServerPlayer player, ServerLevel world) {
		CompoundTag pData = player.getPersistentData();
		Vec3 look = player.getLookAngle().normalize();
		// The charge starts 1.2 blocks ahead of the eyes along the look direction.
		Vec3 spawnPos = player.getEyePosition().add(look.scale(1.2));
		Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
		if (d != null) {
			d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
			CompoundTag t = new CompoundTag();
			// Saving the fresh entity first keeps its position and other fields when the edited
			// tag is loaded back. The item, the half-size transformation and the centre billboard,
			// which turns the model to face the viewer, are then overwritten.
			d.saveWithoutId(t);
			CompoundTag item = new CompoundTag();
			item.putString("id", "lost_saga_item:blaze_charge");
			item.putInt("count", 1);
			t.put("item", item);
			CompoundTag trans = new CompoundTag();
			trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
			trans.put("left_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
			trans.put("scale", floatList3(0.5f, 0.5f, 0.5f));
			trans.put("right_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
			t.put("transformation", trans);
			t.putString("billboard", "center");
			d.load(t);
			// This tag lets onEntityJoin recognise charge models reloaded from disk.
			d.addTag("lost_saga_item_blaze_charge");
			world.addFreshEntity(d);
			// A missing or zero stored damage falls back to 5, the level-1 base.
			float damage = pData.getFloat("BlazeCape_DMG");
			if (damage <= 0)
				damage = 5.0f;
			// Velocity is 1.2 blocks per tick along the look direction. If the display entity
			// cannot be created, no charge is fired and no sound plays.
			PROJECTILES.add(new BlazeProjectile(spawnPos, look.scale(1.2), player, world, d, damage));
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.0f);
		}
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		for (BlazeProjectile proj : PROJECTILES) {
			proj.age++;
			Vec3 nextPos = proj.pos.add(proj.vel);
			LostSagaParticleHelper.force(proj.level, ParticleTypes.LARGE_SMOKE, proj.pos.x, proj.pos.y, proj.pos.z, 2, 0.02, 0.02, 0.02, 0.01);
			LostSagaParticleHelper.force(proj.level, ParticleTypes.FLAME, proj.pos.x, proj.pos.y, proj.pos.z, 1, 0.01, 0.01, 0.01, 0.02);
			// The segment from the current to the next position is clipped against block
			// colliders, ignoring fluids. A block hit wins, and entities are searched only when no
			// block was hit.
			ClipContext ctx = new ClipContext(proj.pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, proj.owner);
			BlockHitResult bHit = proj.level.clip(ctx);
			boolean hit = false;
			Vec3 explodePos = nextPos;
			if (bHit.getType() != HitResult.Type.MISS) {
				hit = true;
				explodePos = bHit.getLocation();
			} else {
				// The box covers the whole step, grown by 0.5. Every non-allied living entity
				// inside is hit, not only the first, and the explosion is placed one block above
				// the first listed target.
				AABB box = new AABB(proj.pos, nextPos).inflate(0.5);
				List<LivingEntity> targets = proj.level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && !isAlly(e, proj.owner));
				if (!targets.isEmpty()) {
					hit = true;
					explodePos = targets.get(0).position().add(0, 1, 0);
					for (LivingEntity target : targets) {
						// Clearing invulnerableTime lets the hit land even if the target was hurt
						// a moment before.
						target.invulnerableTime = 0;
						target.hurt(proj.level.damageSources().playerAttack(proj.owner), proj.damage);
						target.igniteForSeconds(5.0f);
						// Knockback points away from the owner, 0.5 sideways plus 0.3 upward, and
						// replaces the target's velocity.
						Vec3 kb = target.position().subtract(proj.owner.position()).normalize().scale(0.5);
						target.setDeltaMovement(kb.x, 0.3, kb.z);
						target.hurtMarked = true;
					}
				}
			}
			// A charge that hits nothing expires on its 61st tick, having swept about 61 × 1.2 ≈
			// 73 blocks. The explosion effects still play at its last next position.
			if (hit || proj.age > 60) {
				proj.dummy.discard();
				LostSagaParticleHelper.force(proj.level, ParticleTypes.EXPLOSION, explodePos.x, explodePos.y, explodePos.z, 1, 0.0, 0.0, 0.0, 0.0);
				LostSagaParticleHelper.force(proj.level, ParticleTypes.FLAME, explodePos.x, explodePos.y, explodePos.z, 15, 0.3, 0.3, 0.3, 0.1);
				proj.level.playSound(null, explodePos.x, explodePos.y, explodePos.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
				PROJECTILES.remove(proj);
			} else {
				// A charge that is kept commits the step and moves its display model with it.
				proj.pos = nextPos;
				proj.dummy.setPos(proj.pos.x, proj.pos.y, proj.pos.z);
			}
		}
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		// A charge model loaded back from disk has no live charge behind it, so it is not kept.
		if (event.loadedFromDisk() && event.getEntity() instanceof Display.ItemDisplay && event.getEntity().getTags().contains("lost_saga_item_blaze_charge"))
			event.setCanceled(true);
	}

	/**
	 * While the skill is active, melee attacks are cancelled. The three handlers below do the same
	 * for item use, block use and entity interaction.
	 */
	@SubscribeEvent
	public static void onAttack(AttackEntityEvent event) {
		if (event.getEntity().getPersistentData().getBoolean("BlazeCapeActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getEntity().getPersistentData().getBoolean("BlazeCapeActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity().getPersistentData().getBoolean("BlazeCapeActive"))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getEntity().getPersistentData().getBoolean("BlazeCapeActive"))
			event.setCanceled(true);
	}

	/**
	 * The guard makes repeated calls harmless. It clears the flag and timer, stops horizontal
	 * motion, removes slowness and runs the stop procedure. The cooldown and any charges already
	 * in flight are left alone.
	 */
	private static void cancelSkill(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		if (!pData.getBoolean("BlazeCapeActive"))
			return;
		pData.putBoolean("BlazeCapeActive", false);
		pData.putInt("BlazeCapeTimer", 0);
		player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
		player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		LsstopProcedure.execute(player);
	}

	/**
	 * Death and logout end an active skill, so the flag is not left set in persistent data.
	 */
	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			if (p.getPersistentData().getBoolean("BlazeCapeActive"))
				cancelSkill(p);
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			if (p.getPersistentData().getBoolean("BlazeCapeActive"))
				cancelSkill(p);
	}

	/**
	 * Item cooldowns are not saved with the player, so the remaining counter ticks are applied to
	 * the item again on login.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("BlazeCape_CD");
			if (cd > 0) {
				player.getCooldowns().addCooldown(LostSagaItemModItems.BLAZE_CAPE.get(), cd);
			}
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class BlazeCapeTooltip {
		/**
		 * LOWEST priority runs this after other handlers, so any line they added containing
		 * "Slot:" is removed before these lines are inserted.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.BLAZE_CAPE.get())
				return;
			// Uses the same formulas as executeCast, with the cooldown shown in seconds: level 1
			// gives 400 / 20 = 20 s.
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int effectiveLvl = Math.max(1, lvl);
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
			float baseDmg = 5.0f + (effectiveLvl - 1) * 0.3448276f;
			float finalDmg = baseDmg * (1.0f + bonusDmg);
			float rawCdSec = (400.0f - Math.round((effectiveLvl - 1) * 5.5172415f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			// Values are rounded to one decimal, and whole numbers drop the ".0", so 15.0 shows as
			// "15" and 12.34 as "12.3".
			float dmgRounded = Math.round(finalDmg * 10f) / 10f;
			String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int) dmgRounded) : String.valueOf(dmgRounded);
			float cdRounded = Math.round(finalCdSec * 10f) / 10f;
			String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
			// Percentages are truncated, so a bonus of 0.255 shows as "+25%".
			String bonusText = (bonusDmg > 0) ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
			String cdrText = (cdr > 0) ? " §a(-" + (int) (cdr * 100) + "%)" : "";
			String pad = "§r         ";
			MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:blaze_cape")).withColor(16777215));
			// The name line is replaced using the raw level, so level 0 shows "+0" even though the
			// stats above are computed for level 1.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBlaze Cape +" + lvl)));
			// The new lines are inserted in order just below the name.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("§fCast: Shoot blaze charge"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + " / Hit" + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
		}
	}

}
