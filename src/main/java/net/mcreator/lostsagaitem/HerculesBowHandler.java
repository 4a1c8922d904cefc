/*
 * Runs the Hercules Bow skill on the server. A cast charges gauge and opens a 200-tick shooting
 * mode with three shots, and each shot leaves a lingering poison trail that damages non-allies.
 * The mode's state lives in the player's persistent tag (flag, timer, shots left, cast delay,
 * cached gear and evolution levels, cooldown) and advances once per player tick. The trails sit in
 * one static list shared by all server levels and advance in each level's tick. executeServerSkill
 * queues a shot with a 10-tick delay, and onPlayerTick counts the delay down and fires the trail
 * at zero; cancelSkill ends the mode and starts the cooldown. The same player tick keeps a
 * fall-damage modifier in step with the equipped item, and a client-only nested class rewrites the
 * item's tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.item.HerculesBowItem;
import net.mcreator.lostsagaitem.procedures.LsspiderProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class HerculesBowHandler {

	/**
	 * One poison line between two points fixed at fire time, in one dimension. ticksLeft is
	 * counted down by onLevelTick, tickDamage already includes the owner's damage bonus, and
	 * slowAmp is a Slowness amplifier where -1 means no slow.
	 */
	private static class PoisonTrail {
		Vec3 start;
		Vec3 end;
		int ticksLeft;
		ResourceKey<Level> dimension;
		UUID ownerId;
		float tickDamage;
		int slowAmp;

		public PoisonTrail(Vec3 start, Vec3 end, int ticksLeft, ResourceKey<Level> dimension, UUID ownerId, float tickDamage,
				int slowAmp) {
			this.start = start;
			this.end = end;
			this.ticksLeft = ticksLeft;
			this.dimension = dimension;
			this.ownerId = ownerId;
			this.tickDamage = tickDamage;
			this.slowAmp = slowAmp;
		}
	}

	/**
	 * Shared by every level and player. Entries leave only through the iterator in onLevelTick
	 * when their ticks run out, not when the owner dies or logs out.
	 */
	private static final List<PoisonTrail> activeTrails = new ArrayList<>();

	/**
	 * Decides who a trail spares: the owner, players the owner counts as allied, the owner's tamed
	 * animals, every villager and armor stand, and any entity whose persistent tag names the owner
	 * under either owner key. A null owner spares nobody, though onLevelTick only calls this with
	 * an owner present.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof Villager)
			return true;
		if (e instanceof ArmorStand)
			return true;
		CompoundTag nbt = e.getPersistentData();
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Entry point for a cast. While the mode is active, a press only queues the next shot, and it
	 * is ignored if a shot is already pending or none remain. Otherwise the cooldown, another cast
	 * in progress, a missing equipped item, or a failed gauge charge each stop the cast before any
	 * state is written.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();

		if (pData.getBoolean("HerculesModeActive")) {
			if (pData.getInt("HerculesCastDelay") > 0)
				return;
			if (pData.getInt("HerculesShotsLeft") > 0) {
				startShootSequence(player);
			}
			return;
		}

		if (pData.getInt("HerculesBow_CD") > 0)
			return;

		if (GlobalCastHandler.isCasting(player))
			return;

		LostSagaCuriosFilter.findActive(player,
				stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("hercules_bow_bauble")
						|| stack.getItem() instanceof HerculesBowItem)
				.ifPresent(result -> {
					// The 3.0 gauge is charged first, so a failed charge leaves the mode off and
					// sets no cooldown.
					if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
						return;
					ItemStack stack = result.stack();

					// Levels are read from the stack's custom data and default to 0 when it has
					// none.
					int lvl = stack.has(DataComponents.CUSTOM_DATA)
							? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
							: 0;
					int evo = stack.has(DataComponents.CUSTOM_DATA)
							? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel")
							: 0;

					pData.putBoolean("HerculesModeActive", true);
					pData.putInt("HerculesModeTimer", 200); // 10s window
					pData.putInt("HerculesShotsLeft", 3);
					// Records the set active at cast time, with 0 or less counted as set 1, so
					// onPlayerTick can end the mode if the player switches sets.
					pData.putInt("HerculesActiveSet",
							pData.getInt("ActiveLostSagaSlot") <= 0 ? 1 : pData.getInt("ActiveLostSagaSlot"));
					// Clamped to at least 1 so the damage and cooldown formulas start from their
					// base values.
					pData.putInt("HerculesGearLevel", Math.max(1, lvl));
					pData.putInt("HerculesEvoLevel", evo);

					// The first of the three shots is queued at once, in the same call that opens
					// the mode.
					startShootSequence(player);
				});
	}

	/**
	 * Queues a shot rather than firing it. Slowness amplifier 255 holds the player in place for
	 * the same 10 ticks, with particles and icon hidden, and onPlayerTick fires the trail when
	 * HerculesCastDelay reaches 0.
	 */
	private static void startShootSequence(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 255, false, false, false));
		LsspiderProcedure.execute(player);
		pData.putInt("HerculesCastDelay", 10);
	}

	/**
	 * Reads the levels cached at cast time rather than the stack, so all three shots use the same
	 * values.
	 */
	private static void firePoisonTrail(ServerPlayer player) {
		ServerLevel world = (ServerLevel) player.level();
		CompoundTag pData = player.getPersistentData();
		int effectiveLvl = pData.getInt("HerculesGearLevel");
		if (effectiveLvl <= 0)
			effectiveLvl = 1;
		int evo = pData.getInt("HerculesEvoLevel");

		float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
		// Damage per hit rises linearly from 2.5 at level 1 to 5.0 at level 30. With a 0.2 damage
		// bonus, a level 30 shot deals 5.0 × 1.2 = 6.0.
		float baseDmg = 2.5f + ((effectiveLvl - 1) * 2.5f) / 29.0f;
		float finalDmg = baseDmg * (1.0f + bonusDmg);

		double range = 20.0;
		// -1 means no slow. Evolution 1 or higher sets amplifier 1 (Slowness II), and evolution 2
		// and 3 lengthen the trail from 20 to 30 and 40 blocks.
		int slowLvl = -1;

		if (evo >= 1)
			slowLvl = 1;
		if (evo >= 2)
			range = 30.0;
		if (evo >= 3)
			range = 40.0;

		Vec3 startPos = player.getEyePosition();
		Vec3 direction = player.getLookAngle().normalize();
		// The segment follows the look direction at the moment of firing and stays put after that.
		Vec3 endPos = startPos.add(direction.scale(range));

		// Each trail starts with 200 ticks of life, and its damage is dealt later by onLevelTick,
		// not here.
		activeTrails.add(new PoisonTrail(startPos, endPos, 200, world.dimension(), player.getUUID(), finalDmg, slowLvl));
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1f, 0.8f);
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.PLAYERS, 1f, 0.8f);
	}

	/**
	 * Ends the mode and sets the cooldown. The guard makes a second call, such as death followed
	 * by logout, do nothing.
	 */
	private static void cancelSkill(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		if (!pData.getBoolean("HerculesModeActive"))
			return;
		pData.putBoolean("HerculesModeActive", false);
		pData.putInt("HerculesCastDelay", 0);
		int effectiveLvl = pData.getInt("HerculesGearLevel");
		if (effectiveLvl <= 0)
			effectiveLvl = 1;

		float cdr = GlobalSkillDamageHelper.getAccCdr(player);
		// Cooldown falls linearly from 800 ticks at level 1 to 400 at level 30. A 0.25 cooldown
		// reduction then turns 400 into 300 ticks.
		int rawCd = 800 - Math.round(((effectiveLvl - 1) * 400.0f) / 29.0f);
		int cdTicks = Math.round(rawCd * (1.0f - cdr));
		pData.putInt("HerculesBow_CD", cdTicks);
		// Also puts the equipped item on the player's item cooldown for the same ticks.
		// executeServerSkill itself checks HerculesBow_CD instead.
		LostSagaCuriosFilter.findActive(player,
				stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("hercules_bow_bauble")
						|| stack.getItem() instanceof HerculesBowItem)
				.ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), cdTicks));
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();

		// The passive is a transient modifier under a fixed id, so each tick can find it, compare
		// its amount and replace it.
		AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hercules_bow_dex");

		LostSagaCuriosFilter.findActive(player,
				stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("hercules_bow_bauble")
						|| stack.getItem() instanceof HerculesBowItem)
				.ifPresentOrElse(r -> {
					ItemStack stack = r.stack();
					int lvl = stack.has(DataComponents.CUSTOM_DATA)
							? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
							: 0;
					// The gear level is clamped to 0..30 and gives -0.01 per level, so level 30
					// lowers the fall damage multiplier by 0.30.
					int passiveLvl = Math.max(0, Math.min(30, lvl));
					double dexBonus = -0.01 * passiveLvl;

					if (fallAttr != null) {
						AttributeModifier mod = fallAttr.getModifier(idDex);
						if (passiveLvl > 0) {
							// Replaces the modifier only when it is missing or its amount differs,
							// so an unchanged level costs no attribute update.
							if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
								fallAttr.removeModifier(idDex);
								fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
							}
						} else if (mod != null) {
							fallAttr.removeModifier(idDex);
						}
					}
				}, () -> {
					// With no bow equipped, any leftover passive is removed.
					if (fallAttr != null && fallAttr.hasModifier(idDex)) {
						fallAttr.removeModifier(idDex);
					}
				});

		if (pData.getBoolean("HerculesModeActive")) {
			int currentSet = pData.getInt("ActiveLostSagaSlot");
			if (currentSet <= 0)
				currentSet = 1;
			boolean hasItem = LostSagaCuriosFilter.findActive(player,
					stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("hercules_bow_bauble")
							|| stack.getItem() instanceof HerculesBowItem)
					.isPresent();

			// Unequipping the bow or switching away from the set it was cast from ends the mode at
			// once, with cooldown.
			if (!hasItem || pData.getInt("HerculesActiveSet") != currentSet) {
				cancelSkill(player);
				return;
			}

			// The timer is checked before it is decremented, so 200 ticks after the cast the mode
			// ends even if shots remain.
			int timer = pData.getInt("HerculesModeTimer");
			if (timer <= 0) {
				cancelSkill(player);
				return;
			}
			pData.putInt("HerculesModeTimer", timer - 1);

			int delay = pData.getInt("HerculesCastDelay");
			// The delay only moves while a shot is queued. Reaching 0 fires the trail and spends a
			// shot, and the last shot ends the mode.
			if (delay > 0) {
				delay--;
				pData.putInt("HerculesCastDelay", delay);
				if (delay == 0) {
					firePoisonTrail(player);
					int shots = pData.getInt("HerculesShotsLeft") - 1;
					pData.putInt("HerculesShotsLeft", shots);
					if (shots <= 0)
						cancelSkill(player);
				}
			}
		} else {
			// The cooldown only counts down while the mode is off, so it starts from the value
			// cancelSkill wrote.
			int cd = pData.getInt("HerculesBow_CD");
			if (cd > 0)
				pData.putInt("HerculesBow_CD", cd - 1);
		}
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		// Death and logout end an active mode, so the cooldown is applied and no queued shot
		// survives.
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("HerculesModeActive"))
			cancelSkill(p);
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("HerculesModeActive"))
			cancelSkill(p);
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Reapplies the remaining skill cooldown from the persistent tag to the equipped
			// item's cooldown when the player joins.
			int cd = player.getPersistentData().getInt("HerculesBow_CD");
			if (cd > 0) {
				LostSagaCuriosFilter.findActive(player,
						stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("hercules_bow_bauble")
								|| stack.getItem() instanceof HerculesBowItem)
						.ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), cd));
			}
		}
	}

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		// Runs once per server level. Every level scans the shared list but handles only trails of
		// its own dimension, so a trail ages only while its level ticks.
		if (!(event.getLevel() instanceof ServerLevel world))
			return;

		Iterator<PoisonTrail> iterator = activeTrails.iterator();
		while (iterator.hasNext()) {
			PoisonTrail trail = iterator.next();
			if (trail.dimension != world.dimension())
				continue;

			// The decrement comes first, so a new trail runs from 199 down to 1 and is removed on
			// reaching 0.
			trail.ticksLeft--;
			if (trail.ticksLeft <= 0) {
				iterator.remove();
				continue;
			}

			double distance = trail.start.distanceTo(trail.end);
			Vec3 direction = trail.end.subtract(trail.start).normalize();

			// The owner may be offline or in another level. The trail then still draws particles
			// but deals no damage.
			Player owner = world.getPlayerByUUID(trail.ownerId);

			// Places a particle every 0.3 blocks, so a 20-block trail draws 67 points, with a
			// second particle on every other tick.
			for (double d = 0; d <= distance; d += 0.3) {
				Vec3 pos = trail.start.add(direction.scale(d));
				LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER, pos.x, pos.y, pos.z, 1, 0.02, 0.02, 0.02, 0.0);
				if (trail.ticksLeft % 2 == 0) {
					LostSagaParticleHelper.force(world, ParticleTypes.COMPOSTER, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.0);
				}
			}

			// Damage pulses at 190, 180 … 10 ticks left, which is 19 hits over a trail's life. The
			// box inflated by 1.5 is only a rough filter before the exact distance test.
			if (trail.ticksLeft % 10 == 0 && owner != null) {
				AABB bounds = new AABB(trail.start, trail.end).inflate(1.5);
				List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, bounds, e -> e.isAlive() && !isAlly(e, owner));
				for (LivingEntity target : targets) {
					// Projects the target's mid-height onto the segment, with t clamped to 0..1 so
					// points past an end measure to that endpoint. For a trail from (0,0,0) to
					// (20,0,0) and a centre at (25,1,0), t = 500/400 is clamped to 1, the closest
					// point is (20,0,0), and the distance is about 5.1, so there is no hit.
					Vec3 AP = target.position().add(0, target.getBbHeight() / 2.0f, 0).subtract(trail.start);
					Vec3 AB = trail.end.subtract(trail.start);
					double ab2 = AB.dot(AB);
					double ap_ab = AP.dot(AB);
					double t = Math.max(0, Math.min(1, ap_ab / ab2));
					Vec3 closestPoint = trail.start.add(AB.scale(t));

					double distToLine = target.position().add(0, target.getBbHeight() / 2.0f, 0).distanceTo(closestPoint);

					// A target within 1.5 blocks of the line takes damage credited to the owner
					// and, at evolution 1 or higher, 20 ticks of Slowness.
					if (distToLine <= 1.5) {
						target.hurt(world.damageSources().playerAttack(owner), trail.tickDamage);
						if (trail.slowAmp >= 0) {
							target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, trail.slowAmp, false, false));
						}
					}
				}
			}
		}
	}

	/**
	 * Recomputes the skill numbers on the client with the same formulas the server uses, so the
	 * tooltip matches the real damage and cooldown.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class HerculesBowTooltip {
		/**
		 * Lowest priority lets it run after other tooltip listeners. It then drops their lines
		 * containing "Slot:" and overwrites the first line.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (!BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("hercules_bow_bauble")
					&& !(stack.getItem() instanceof HerculesBowItem))
				return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);

			int passiveLvl = Math.max(0, Math.min(30, lvl));

			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// When the event carries no player, both bonuses count as 0.
			float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
			float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

			// Converts ticks to seconds: level 30 gives 400 / 20 = 20.0 s, which shows as 20 once
			// the ".0" is stripped.
			float rawCdSec = (800.0f - Math.round(((effectiveLvl - 1) * 400.0f) / 29.0f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float rawDmg = 2.5f + (((effectiveLvl - 1) * 2.5f) / 29.0f);
			float finalDmg = rawDmg * (1.0f + bonusDmg);

			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
			// Percentages are truncated, so a reduction of 0.255 shows as 25%.
			String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
			String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
			String pad = "§r         ";

			MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:hercules_bow")).withColor(0xFFFFFF));

			if (evo > 0) {
				// Any evolution level above 2 is shown as III.
				String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dHercules Bow +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eHercules Bow +" + lvl)));
			}

			// New lines are inserted right after the title, in order, pushing any remaining lines
			// down.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
			event.getToolTip().add(i++, Component.literal(pad));

			event.getToolTip().add(i++, Component.literal("§fCast: Shoot poison arrow 3x"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

			event.getToolTip().add(i++, Component.literal(""));

			// The evolution block expands only while Shift is held on the client.
			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("§7Evo I : Inflict Slowness II"));
				event.getToolTip().add(i++, Component.literal("§7Evo II : Increase range 30"));
				event.getToolTip().add(i++, Component.literal("§7Evo III : Increase range 40"));
			} else {
				event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
