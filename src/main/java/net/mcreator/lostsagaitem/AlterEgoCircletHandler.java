/*
 * Runs an equippable circlet's active skill, which spends gauge, starts a cooldown and, six ticks
 * later, spawns a ring of one-health clones that hunt nearby non-allies and explode on them.
 * castSkill stores the cooldown, an animation delay and the cached level in the player's
 * persistent data. onPlayerTick counts those values down, keeps a speed modifier in line with the
 * worn circlet and spawns the clones when the delay runs out. onCloneTick and onCloneDamage then
 * drive each clone by its stored owner UUID, using isAlly to decide who is hit or spared. The
 * client-side tooltip repeats the same level formulas so the displayed numbers track the server
 * ones.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummfrontProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class AlterEgoCircletHandler {

	// ==========================================
	// Decides whether an entity counts as friendly to the owner
	// ==========================================
	private static boolean isAlly(Entity e, Player owner) {
		// With no owner (for example, the owner is offline) nothing counts as an ally, so clone
		// scans and explosions then hit every living entity near them apart from the clone itself.
		if (owner == null) return false;
		if (e == owner) return true;
		// Other players are allies only through the scoreboard team alliance check; they never
		// fall through to the later tests.
		if (e instanceof Player p) return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
		if (e instanceof Villager) return true;
		// Any ownable entity with a player owner counts, not just those owned by this owner.
		if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return true;
		if (e instanceof ArmorStand) return true;

		// Matching is done on the lowercased registry path, so any entity type whose path contains
		// "summon" is treated as friendly.
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();
		if (entityId.contains("summon")) return true;
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

		return false;
	}

	/**
	 * The team is created once per scoreboard and reused; the dark green colour tints the clones'
	 * glowing outline and collision is turned off for members.
	 */
	private static PlayerTeam getOrCreateDarkGreenTeam(Scoreboard scoreboard) {
		PlayerTeam team = scoreboard.getPlayerTeam("AlterEgoDarkGreen");
		if (team == null) {
			team = scoreboard.addPlayerTeam("AlterEgoDarkGreen");
			team.setColor(ChatFormatting.DARK_GREEN);
			team.setCollisionRule(Team.CollisionRule.NEVER);
		}
		return team;
	}

	public static void castSkill(ServerPlayer player) {
		// A cast already in progress blocks a new one before any gauge or cooldown is touched.
		if (GlobalCastHandler.isCasting(player)) return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_CIRCLET.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			// Both the cooldown and the pending spawn delay must be zero, so recasting during the
			// six-tick wind-up is refused.
			if (pData.getInt("AlterEgoCirclet_CD") <= 0 && (pData.getInt("AlterEgoCirclet_AnimDelay") <= 0)) {
				
				// Gauge check
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D)) return;

				ServerLevel world = (ServerLevel) player.level();

				ItemStack stack = result.stack();
				// Reads a copy of the stack's custom data; a stack without it gives level 0, which
				// effectiveLvl raises to 1.
				CompoundTag itemTag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = itemTag.getInt("GearLevel");
				int effectiveLvl = Math.max(1, lvl);

				float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
				// Each level above 1 removes about 10.34 ticks: level 1 gives 700 ticks (35 s),
				// and level 30 gives 700 - round(300.0) = 400 ticks (20 s).
				int rawCd = 700 - Math.round((effectiveLvl - 1) * 10.344828f);
				// Helmet cooldown reduction scales the result, e.g. 400 ticks with 0.1 reduction
				// becomes 360.
				int finalCd = Math.round(rawCd * (1.0f - cdr));

				pData.putInt("AlterEgoCirclet_CD", finalCd);
				// The persistent counter is the one the skill checks; the vanilla item cooldown
				// only mirrors it for display.
				player.getCooldowns().addCooldown(LostSagaItemModItems.ALTER_EGO_CIRCLET.get(), finalCd);

				// The cast lock lasts six ticks, matching the animation delay stored below.
				GlobalCastHandler.lockPlayerCast(player, 6);
				LssummfrontProcedure.execute(player);
				world.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.5f, 0.8f);

				pData.putInt("AlterEgoCirclet_AnimDelay", 6); 
				// The level is cached because the clones spawn later in onPlayerTick, which reads
				// this value and does not look at the circlet again.
				pData.putInt("AlterEgoCirclet_LvlCache", effectiveLvl);
			}
		});
	}

	@SubscribeEvent
	public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
		// Vanilla item cooldowns are not saved with the player, so the stored remaining count is
		// reapplied on login to keep the cooldown overlay consistent.
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("AlterEgoCirclet_CD");
			if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.ALTER_EGO_CIRCLET.get(), cd);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;
		ServerLevel world = (ServerLevel) player.level();
		CompoundTag nbt = player.getPersistentData();

		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "alter_ego_circlet_speed");

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_CIRCLET.get()).ifPresentOrElse(r -> {
			// Same level rule as castSkill: missing data means level 0, treated as 1.
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// The bonus is added as a multiple of base speed, so level 10 gives 0.10, meaning +10%
			// of base movement speed.
			double speedBonus = effectiveLvl * 0.010D;

			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(idSpeed);
				// The modifier is only replaced when missing or off by more than 0.001, so it is
				// not removed and re-added every tick; a level change on the worn stack updates
				// it.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001D) {
					speedAttr.removeModifier(idSpeed);
					speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}
		}, () -> {
			// Taking the circlet off removes the speed bonus.
			if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
		});

		// Counters run down whether or not the circlet is worn, so the cooldown keeps elapsing
		// after it is unequipped.
		int cd = nbt.getInt("AlterEgoCirclet_CD");
		if (cd > 0) nbt.putInt("AlterEgoCirclet_CD", cd - 1);

		int delay = nbt.getInt("AlterEgoCirclet_AnimDelay");
		if (delay > 0) {
			nbt.putInt("AlterEgoCirclet_AnimDelay", delay - 1);
			// Checking the value read before the decrement means the spawn fires exactly once, on
			// the tick the delay goes from 1 to 0.
			if (delay == 1) {
				int effectiveLvl = nbt.getInt("AlterEgoCirclet_LvlCache");
				spawnKamikazeClones(world, player, effectiveLvl);
			}
		}
	}

	private static void spawnKamikazeClones(ServerLevel world, ServerPlayer player, int effectiveLvl) {
		Scoreboard scoreboard = world.getScoreboard();
		PlayerTeam darkGreenTeam = getOrCreateDarkGreenTeam(scoreboard);

		// Damage grows linearly from 10 at level 1 to 30 at level 30; level 15 gives 10 + 14 * 20
		// / 29 ≈ 19.66.
		float baseDmg = 10.0f + ((effectiveLvl - 1) * 20.0f / 29.0f);
		float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

		// Clone count tiers by level
		int maxClones = 2;
		// Levels 1-5 give 2 clones, 6-10 give 3, 11-15 give 4, 16-24 give 5 and 25 or more give 6.
		if (effectiveLvl >= 25) maxClones = 6;
		else if (effectiveLvl >= 16) maxClones = 5;
		else if (effectiveLvl >= 11) maxClones = 4;
		else if (effectiveLvl >= 6) maxClones = 3;

		for (int i = 0; i < maxClones; i++) {
			// Clones are spread evenly around the player starting from the facing yaw, e.g. three
			// clones sit 120 degrees apart.
			double angle = (player.getYRot() + (i * (360.0 / maxClones))) * (Math.PI / 180D);
			// Minus sine and plus cosine follow the game's yaw convention, so the first clone
			// stands 2 blocks directly in front of the player.
			double spawnX = player.getX() - (Math.sin(angle) * 2.0D);
			double spawnZ = player.getZ() + (Math.cos(angle) * 2.0D);

			AlterEgoSummonEntity clone = LostSagaItemModEntities.ALTER_EGO_SUMMON.get().create(world);
			if (clone != null) {
				clone.moveTo(spawnX, player.getY(), spawnZ, (float) Math.toDegrees(angle), player.getXRot());
				clone.setCloneOwner(player.getUUID(), player.getName().getString());

				// A single hit makes the clone explode
				clone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0D);
				clone.setHealth(1.0f);

				// Armor values are copied from the player at spawn time and do not follow later
				// changes.
				clone.getAttribute(Attributes.ARMOR).setBaseValue(player.getAttributeValue(Attributes.ARMOR));
				clone.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
				clone.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.35D);

				// Each equipment stack is copied so the clone never shares a stack object with the
				// player's inventory.
				clone.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
				clone.setItemSlot(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST).copy());
				clone.setItemSlot(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS).copy());
				clone.setItemSlot(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET).copy());
				clone.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.MAINHAND).copy());
				clone.setItemSlot(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND).copy());

				// This owner key marks the entity as a circlet clone; onCloneTick and
				// onCloneDamage ignore summon entities without it.
				clone.getPersistentData().putUUID("CircletClone_Owner", player.getUUID());
				clone.getPersistentData().putFloat("CircletClone_Dmg", finalDmg);
				clone.lifeTicks = 200; // 10 seconds

				// Joining the team must come before the glowing effect is seen for the outline to
				// show in the team colour.
				scoreboard.addPlayerToTeam(clone.getScoreboardName(), darkGreenTeam);
				// Glowing lasts 200 ticks, the same as the life value set above.
				clone.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));

				world.addFreshEntity(clone);
				LostSagaParticleHelper.force(world, ParticleTypes.POOF, clone.getX(), clone.getY() + 1.0D, clone.getZ(), 10, 0.3, 0.5, 0.3, 0.05D);
			}
		}
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0f, 1.0f);
	}

	@SubscribeEvent
	public static void onCloneTick(EntityTickEvent.Post event) {
		// Runs on every entity tick, so non-clones are filtered out first.
		if (!(event.getEntity() instanceof AlterEgoSummonEntity clone) || !clone.getPersistentData().contains("CircletClone_Owner")) return;

		// Server side only
		if (clone.level().isClientSide()) return;
		ServerLevel world = (ServerLevel) clone.level();
		// Returns null when the owner is not on this level, which switches explosions to generic
		// damage and makes isAlly reject everyone.
		Player owner = world.getPlayerByUUID(clone.getPersistentData().getUUID("CircletClone_Owner"));

		// Running out of life or having been hit down to zero both end in an explosion instead of
		// a quiet removal.
		if (clone.lifeTicks <= 1 || clone.getHealth() <= 0.0f) {
			triggerKamikazeExplosion(world, clone, owner);
			return;
		}

		int life = clone.lifeTicks;

		// While life is above 180 (the first 20 of the 200 set at spawn) the clone is held in
		// place by maximum slowness and has no target.
		if (life > 180) {
			clone.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 255, false, false));
			clone.setTarget(null);
			return;
		}

		// Retargeting only runs when life is a multiple of 10, limiting the area scans.
		if (life <= 180 && life % 10 == 0) {
			LivingEntity currentTarget = clone.getTarget();
			// 400 is 20 squared, so a target more than 20 blocks away is dropped along with dead
			// or missing ones.
			if (currentTarget == null || !currentTarget.isAlive() || clone.distanceToSqr(currentTarget) > 400.0D) {
				
				// Pick a random non-allied target within 20 blocks
				AABB scanArea = clone.getBoundingBox().inflate(20.0D);
				List<LivingEntity> enemies = world.getEntitiesOfClass(
					LivingEntity.class,
					scanArea,
					e -> !isAlly(e, owner) && e != clone
				);

				if (!enemies.isEmpty()) {
					// The choice is random among every non-ally in range, not the nearest.
					LivingEntity randomTarget = enemies.get(world.random.nextInt(enemies.size()));
					clone.setTarget(randomTarget);
					clone.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
				} else {
					clone.setTarget(null);
					// With nothing to chase the clone is frozen again for 15 ticks, which outlasts
					// the 10-tick gap to the next scan.
					clone.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 255, false, false));
				}
			} else {
				clone.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
			}
		}

		// Contact only detonates the clone once it has a target, so a non-ally passing by during
		// the frozen start does not set it off.
		if (clone.getTarget() != null) {
			AABB hitBox = clone.getBoundingBox().inflate(0.5D);
			List<LivingEntity> touchingEnemies = world.getEntitiesOfClass(
				LivingEntity.class,
				hitBox,
				e -> !isAlly(e, owner) && e != clone
			);
			if (!touchingEnemies.isEmpty()) triggerKamikazeExplosion(world, clone, owner);
		}
	}

	private static void triggerKamikazeExplosion(ServerLevel world, AlterEgoSummonEntity clone, Player owner) {
		double cX = clone.getX(); double cY = clone.getY(); double cZ = clone.getZ();

		DustParticleOptions darkGreenDust = new DustParticleOptions(new Vector3f(0.0F, 0.5F, 0.0F), 2.0f);
		LostSagaParticleHelper.force(world, darkGreenDust, cX, cY + 1.0D, cZ, 40, 1.5, 1.5, 1.5, 0.1D);
		LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, cX, cY + 1.0D, cZ, 20, 1.0, 1.0, 1.0, 0.1D);
		world.playSound(null, cX, cY, cZ, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0f, 1.2f);

		float finalDmg = clone.getPersistentData().getFloat("CircletClone_Dmg");
		// The blast reaches 3 blocks beyond the clone's bounding box on each side.
		AABB explosionBox = clone.getBoundingBox().inflate(3.0D);
		
		List<LivingEntity> targets = world.getEntitiesOfClass(
			LivingEntity.class,
			explosionBox,
			e -> !isAlly(e, owner) && e != clone
		);

		for (LivingEntity target : targets) {
			// Clearing the invulnerability timer lets several clones exploding close together each
			// deal their full damage to the same target.
			target.invulnerableTime = 0;
			
			// Credit the owner for the damage when they are online
			if (owner != null) {
				target.hurt(world.damageSources().playerAttack(owner), finalDmg);
			} else {
				target.hurt(world.damageSources().generic(), finalDmg);
			}
			
			target.setDeltaMovement(target.getDeltaMovement().add(0, 0.4D, 0));
			// Marking the target makes the server send the upward push to clients.
			target.hurtMarked = true;
		}
		// The clone is removed after dealing damage, so each clone explodes only once.
		clone.discard();
	}

	@SubscribeEvent
	public static void onCloneDamage(LivingIncomingDamageEvent event) {
		LivingEntity target = event.getEntity();
		Entity attacker = event.getSource().getEntity();
		// Damage with no entity source (falls, fire and the like) is never cancelled here.
		if (target.level().isClientSide() || attacker == null) return;

		if (target instanceof AlterEgoSummonEntity clone && clone.getPersistentData().contains("CircletClone_Owner")) {
			Player owner = target.level().getPlayerByUUID(clone.getPersistentData().getUUID("CircletClone_Owner"));
			// Stops the owner and their allies from damaging the clone, which would otherwise set
			// off its one-health explosion.
			if (isAlly(attacker, owner)) event.setCanceled(true);
		}

		if (attacker instanceof AlterEgoSummonEntity clone && clone.getPersistentData().contains("CircletClone_Owner")) {
			Player owner = attacker.level().getPlayerByUUID(clone.getPersistentData().getUUID("CircletClone_Owner"));
			// Stops a clone's own attacks on the owner's allies; the explosion's damage source is
			// the owner or generic, not the clone, so it is not caught by this check.
			if (isAlly(target, owner)) event.setCanceled(true);
		}
	}

	// =========================================================================
	// UI TOOLTIP
	// =========================================================================
	@EventBusSubscriber(value = Dist.CLIENT, modid = "lost_saga_item")
	public static class AlterEgoCircletTooltip {
		/**
		 * Lowest priority lets it run after other tooltip handlers, so its removals and insertions
		 * work on their final lines.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.ALTER_EGO_CIRCLET.get()) {
				CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
						? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(1, lvl);

				// Existing slot lines are removed so the custom slot line added below is not
				// duplicated.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
				// Uses the same tick formula as castSkill divided by 20, but the reduction is
				// applied to seconds without rounding to whole ticks.
				float rawCdSec = (700.0f - Math.round((effectiveLvl - 1) * 10.344828f)) / 20.0f;
				float finalCdSec = rawCdSec * (1.0f - cdr);

				float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
				float rawDmg = 10.0f + ((effectiveLvl - 1) * 20.0f / 29.0f);
				float finalDmg = rawDmg * (1.0f + bonusDmg);

				// Clone count tiers, same as in spawnKamikazeClones
				int maxClones = 2;
				if (effectiveLvl >= 25) maxClones = 6;
				else if (effectiveLvl >= 16) maxClones = 5;
				else if (effectiveLvl >= 11) maxClones = 4;
				else if (effectiveLvl >= 6) maxClones = 3;

				// One decimal is kept and a trailing ".0" is dropped, e.g. 19.655 shows as "19.7"
				// and 35.0 as "35".
				float dmgRounded = Math.round(finalDmg * 10.0f) / 10.0f;
				String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int) dmgRounded) : String.valueOf(dmgRounded);
				float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
				String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);

				// Percentages are truncated, so a 0.155 bonus shows as "+15%".
				String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
				String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

				String pad = "§r         ";
				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:alter_ego_circlet")).withColor(0xFFFFFF));
				// The title shows the raw stored level, which can be 0, while the stats below use
				// the effective level.
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eAlter Ego Circlet +" + lvl)));

				// Lines are inserted from index 1 upward, directly under the replaced title and
				// ahead of any remaining lines.
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
				event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
				event.getToolTip().add(i++, Component.literal(pad));

				event.getToolTip().add(i++, Component.literal("§fCast: Summon Exploded clones to protect you"));
				event.getToolTip().add(i++, Component.literal(" §7Max Clone: " + maxClones));
				event.getToolTip().add(i++, Component.literal(" §7DMG Clone: " + dmgText + bonusText));
				event.getToolTip().add(i++, Component.literal(" §7CD: §f" + cdText + "s" + cdrText));
				event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
			}
		}
	}
}
