/*
 * Implements a recall skill. Each death stores the player's position and dimension in persistent
 * data. Casting while the translocator is active starts a 100-tick channel that holds the player
 * in place and counts down. When it ends, the player and nearby allies are teleported to the
 * stored death point. The server tick handler also keeps a level-scaled speed bonus, counts down
 * the cooldown, shows the arrival aura and runs the Evolution III immunity window. All of this
 * shares state through persistent-data keys. executeServerSkill writes the cached level, evolution
 * and start position that the channel's completion reads. A client-only nested class rebuilds the
 * item tooltip with the same cooldown and speed formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Set;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsarthurProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class TranslocatorHandler {
	/**
	 * Key of the transient speed modifier; onPlayerTick looks it up to replace or remove only this
	 * bonus and leave other movement modifiers untouched.
	 */
	private static final ResourceLocation TRANS_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "translocator_speed_bonus");

	/**
	 * Decides which entities travel with the caster; checks run in order and the first match wins.
	 * The caster itself matches, so it is carried by the same teleport loop. Villagers, armor
	 * stands and any type whose registry path contains "summon" but not "boss" match regardless of
	 * owner: "fire_summon" qualifies, "summon_boss" does not. A null owner matches nothing.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null) return false;
		if (e == owner) return true;
		if (e instanceof Player p) return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
		if (e instanceof Villager) return true;
		if (e instanceof ArmorStand) return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss")) return true;

		CompoundTag nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
		return false;
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		// Runs only server-side and overwrites the previous record on every death; HasDeathLoc is
		// what executeServerSkill checks before allowing a cast.
		if (event.getEntity() instanceof Player player && !player.level().isClientSide()) {
			CompoundTag nbt = player.getPersistentData();
			nbt.putDouble("T_DeathX", player.getX());
			nbt.putDouble("T_DeathY", player.getY());
			nbt.putDouble("T_DeathZ", player.getZ());
			nbt.putString("T_DeathDim", player.level().dimension().location().toString());
			nbt.putBoolean("HasDeathLoc", true);
		}
	}

	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// Persistent data is not carried over on respawn or the return from the End, so the death
		// location and remaining cooldown are copied by hand. Channel and immunity state are not
		// copied.
		Player oldPlayer = event.getOriginal();
		Player newPlayer = event.getEntity();
		CompoundTag oldData = oldPlayer.getPersistentData();
		// The remaining cooldown is copied only inside this branch, so it carries over only for a
		// player who has a recorded death location.
		if (oldData.getBoolean("HasDeathLoc")) {
			CompoundTag newData = newPlayer.getPersistentData();
			newData.putDouble("T_DeathX", oldData.getDouble("T_DeathX"));
			newData.putDouble("T_DeathY", oldData.getDouble("T_DeathY"));
			newData.putDouble("T_DeathZ", oldData.getDouble("T_DeathZ"));
			newData.putString("T_DeathDim", oldData.getString("T_DeathDim"));
			newData.putBoolean("HasDeathLoc", true);
			newData.putInt("Trans_CD", oldData.getInt("Trans_CD"));
		}
	}

	/**
	 * Acts as a toggle. If a channel is running, the call cancels it without setting any cooldown.
	 * Otherwise it starts one, provided the cooldown is zero and the gauge can pay 5. If the gauge
	 * check fails, nothing is written.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

		// Everything below runs only when LostSagaCuriosFilter reports an active translocator for
		// this player.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TRANSLOCATOR.get()).ifPresent(result -> {
			CompoundTag nbt = player.getPersistentData();

			if (nbt.getBoolean("Trans_Active")) {
				nbt.putBoolean("Trans_Active", false);
				nbt.putInt("Trans_Timer", 0);
				player.displayClientMessage(Component.literal("§cTeleport Canceled!"), true);
				player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
				LsstopProcedure.execute(player);
				GlobalCastHandler.unlock(player);
				return;
			}
			if (nbt.getInt("Trans_CD") > 0) return;

			if (nbt.getBoolean("HasDeathLoc")) {
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 5.0D)) return;

				ItemStack stack = result.stack();
				CompoundTag itemTag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = itemTag.getInt("GearLevel");
				// Evolution is clamped to 0..3 and level raised to at least 1. Both are cached so
				// that the cooldown set when the channel ends uses the values from cast time.
				int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
				int effectiveLvl = Math.max(1, lvl);
				nbt.putInt("Trans_LvlCache", effectiveLvl);
				nbt.putInt("Trans_EvoCache", evo);

				if (evo >= 2) player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0, false, true, true));

				nbt.putBoolean("Trans_Active", true);
				nbt.putInt("Trans_Timer", 0);
				nbt.putDouble("Trans_StartX", player.getX());
				nbt.putDouble("Trans_StartY", player.getY());
				nbt.putDouble("Trans_StartZ", player.getZ());

				// The 100-tick lock matches the channel length; onPlayerTick unlocks explicitly at
				// tick 100, and the cancel branch above also unlocks.
				GlobalCastHandler.lockPlayerCast(player, 100);
				LsarthurProcedure.execute(player);

				player.displayClientMessage(Component.literal("§b5..."), true);
				player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.5F);
			} else {
				player.displayClientMessage(Component.literal("§c[!] No Death Location Recorded!"), true);
			}
		});
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("Trans_CD");
			// Item cooldowns shown on the client are not saved with the player, so the bar is
			// rebuilt from the stored tick count.
			if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.TRANSLOCATOR.get(), cd); // Restore the remaining cooldown display
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
		CompoundTag nbt = player.getPersistentData();
		ServerLevel world = (ServerLevel) player.level();
		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TRANSLOCATOR.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// Linear from 0 at level 1 to 0.30 at level 30, applied as ADD_MULTIPLIED_BASE, i.e.
			// up to +30% of base speed. Level 11 gives 10 * 0.30 / 29 ≈ 0.103. The modifier is
			// replaced only when missing or off by more than 0.001. At level 1 it is removed and
			// not re-added.
			double bonus = ((effectiveLvl - 1) * 0.30) / 29.0;
			if (speedAttr != null) if (!speedAttr.hasModifier(TRANS_SPEED_ID) || Math.abs(speedAttr.getModifier(TRANS_SPEED_ID).amount() - bonus) > 0.001) {
				speedAttr.removeModifier(TRANS_SPEED_ID);
				if (effectiveLvl > 1) speedAttr.addTransientModifier(new AttributeModifier(TRANS_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
			}
		}, () -> {
			// Unequipping or deactivating the item drops the bonus on the next tick.
			if (speedAttr != null && speedAttr.hasModifier(TRANS_SPEED_ID)) speedAttr.removeModifier(TRANS_SPEED_ID);
		});

		// Trans_CD is the authoritative cooldown in ticks. Every 20 ticks, if the vanilla cooldown
		// bar has lapsed, it is re-added with the remaining count; for example cd 100 re-adds 100.
		int cd = nbt.getInt("Trans_CD");
		if (cd > 0) {
			nbt.putInt("Trans_CD", cd - 1);
			if (cd % 20 == 0 && !player.getCooldowns().isOnCooldown(LostSagaItemModItems.TRANSLOCATOR.get())) {
				player.getCooldowns().addCooldown(LostSagaItemModItems.TRANSLOCATOR.get(), cd);
			}
		}

		if (nbt.getInt("Trans_DestAura") > 0) {
			LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 0.5, player.getZ(), 12, 0.5, 0.5, 0.5, 0.1); // Aura after tping
			nbt.putInt("Trans_DestAura", nbt.getInt("Trans_DestAura") - 1);
		}

		// Ticked before the Trans_Active early return, so the immunity window keeps counting down
		// after the channel has finished.
		tickTransImmune(player);

		if (!nbt.getBoolean("Trans_Active")) return;

		// Hold the player in place during the channel
		double startX = nbt.getDouble("Trans_StartX");
		double startY = nbt.getDouble("Trans_StartY");
		double startZ = nbt.getDouble("Trans_StartZ");
		player.teleportTo(startX, startY, startZ);
		player.setDeltaMovement(0, 0, 0);

		// At 20 ticks per second, 100 ticks is the 5-second channel; the countdown messages below
		// fall on each 20-tick boundary.
		int timer = nbt.getInt("Trans_Timer") + 1;
		nbt.putInt("Trans_Timer", timer);

		// Fires the cast procedure a second time partway through the channel.
		if (timer == 66) LsarthurProcedure.execute(player);

		DustParticleOptions lightBlue = new DustParticleOptions(new Vector3f(0.3f, 0.8f, 1.0f), 1.5f);
		DustParticleOptions whiteSpark = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.8f);

		// A fixed floor ring of 36 dust points at 10° steps, radius 3.5, matching the horizontal
		// extent of the recall box.
		for (int i = 0; i < 360; i += 10) {
			double rad = Math.toRadians(i);
			LostSagaParticleHelper.force(world, lightBlue, startX + Math.cos(rad) * 3.5, startY + 0.1, startZ + Math.sin(rad) * 3.5, 1, 0, 0, 0, 0);
		}

		// The spark ring rises 0.15 blocks per tick and wraps every 20 ticks: timer 19 puts it at
		// 2.85, timer 20 back at 0.
		double risingOffset = (timer % 20) * 0.15;
		for (int i = 0; i < 360; i += 15) {
			double rad = Math.toRadians(i);
			LostSagaParticleHelper.force(world, whiteSpark, startX + Math.cos(rad) * 3.5, startY + risingOffset, startZ + Math.sin(rad) * 3.5, 1, 0, 0, 0, 0);
		}

		if (timer == 20) player.displayClientMessage(Component.literal("§b4..."), true);
		if (timer == 40) player.displayClientMessage(Component.literal("§b3..."), true);
		if (timer == 60) player.displayClientMessage(Component.literal("§b2..."), true);
		if (timer == 80) player.displayClientMessage(Component.literal("§b1..."), true);
		// Uses >= so completion still triggers if the timer was ever pushed past 100.
		if (timer >= 100) {
			player.displayClientMessage(Component.literal("§aTeleporting..."), true);
			double tx = nbt.getDouble("T_DeathX");
			double ty = nbt.getDouble("T_DeathY");
			double tz = nbt.getDouble("T_DeathZ");
			String dimId = nbt.getString("T_DeathDim");
			ResourceKey<Level> targetDim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimId));
			ServerLevel targetLevel = world.getServer().getLevel(targetDim);
			// A stored dimension that the server has no level for falls back to the overworld.
			if (targetLevel == null) targetLevel = world.getServer().overworld();

			// A 7 x 5 x 7 box around the start point, from 1 block below to 4 above. Allies are
			// collected before anyone moves, since teleporting the caster first would otherwise
			// change what lies in the box.
			AABB recallZone = new AABB(startX - 3.5, startY - 1.0, startZ - 3.5, startX + 3.5, startY + 4.0, startZ + 3.5);
			List<LivingEntity> nearbyAllies = world.getEntitiesOfClass(LivingEntity.class, recallZone, e -> isAlly(e, player)); // Keep ally list before tp

			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 5.0F, 1.0F); // Departure sound

			for (LivingEntity ent : nearbyAllies) {
				world.playSound(null, ent.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F); // Transit sound
				// Players use the ServerPlayer overload that can change dimension. Other entities
				// teleport in place within the same level, or across dimensions with no
				// relative-movement flags.
				if (ent instanceof ServerPlayer sp) sp.teleportTo(targetLevel, tx, ty, tz, sp.getYRot(), sp.getXRot()); // Dim move player
				else if (world == targetLevel) ent.teleportTo(tx, ty, tz);
				else ent.teleportTo(targetLevel, tx, ty, tz, Set.of(), ent.getYRot(), ent.getXRot());
				ent.getPersistentData().putInt("Trans_DestAura", 40); // 2s arrival aura
			}

			targetLevel.playSound(null, tx, ty, tz, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 5.0F, 1.0F); // Arrival sound

			// Channel state is cleared before unlocking so the next tick's Trans_Active check
			// returns early.
			nbt.putBoolean("Trans_Active", false);
			nbt.putInt("Trans_Timer", 0);
			GlobalCastHandler.unlock(player);
			LsstopProcedure.execute(player);

			int effectiveLvl = nbt.getInt("Trans_LvlCache");
			int evo = Math.max(0, Math.min(3, nbt.getInt("Trans_EvoCache")));
			float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
			// Worked values: level 1 gives 1200 ticks (60 s), level 30 gives 600 (30 s), level 11
			// gives 1200 - round(206.9) = 993. Any evolution sets a flat 100 ticks that ignores
			// helmet reduction. Otherwise the result is scaled by (1 - cdr): 993 with cdr 0.2
			// becomes round(794.4) = 794.
			int rawCd = 1200 - Math.round(((effectiveLvl - 1) * 600.0F) / 29.0F);
			int finalCd = evo >= 1 ? 100 : Math.round(rawCd * (1.0F - cdr));

			if (evo >= 2) player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0, false, true, true));
			// 60 ticks is the 3-second immunity the tooltip advertises.
			if (evo >= 3) activateTransImmune(player, 60);

			nbt.putInt("Trans_CD", finalCd);
			player.getCooldowns().addCooldown(LostSagaItemModItems.TRANSLOCATOR.get(), finalCd);
		}
	}

	@SubscribeEvent
	public static void onTransImmuneDamage(LivingIncomingDamageEvent event) {
		// Cancels the event outright and also zeroes the amount, for any handler that still reads
		// it.
		if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().getInt("Trans_ImmuneTicks") > 0) {
			event.setCanceled(true); // Block all incoming damage while immune
			event.setAmount(0.0F);
		}
	}

	/**
	 * Sets the immune counter, flags the player invulnerable and glowing, and moves them into a
	 * shared aqua team so the glow is tinted. The previous team is remembered unless it is already
	 * the immune team; that way a second activation does not record the immune team as the one to
	 * restore.
	 */
	private static void activateTransImmune(ServerPlayer player, int ticks) {
		CompoundTag data = player.getPersistentData();
		data.putInt("Trans_ImmuneTicks", ticks);
		player.setInvulnerable(true);
		player.setGlowingTag(true); // Glow while immunity runs

		Scoreboard scoreboard = player.getScoreboard();
		String name = player.getScoreboardName();
		PlayerTeam oldTeam = scoreboard.getPlayersTeam(name);
		if (oldTeam != null && !("ls_trans_immune".equals(oldTeam.getName()))) {
			data.putString("Trans_PreviousTeam", oldTeam.getName());
		} else data.remove("Trans_PreviousTeam");

		PlayerTeam immuneTeam = scoreboard.getPlayerTeam("ls_trans_immune");
		if (immuneTeam == null) {
			immuneTeam = scoreboard.addPlayerTeam("ls_trans_immune");
			immuneTeam.setColor(ChatFormatting.AQUA);
		}
		scoreboard.addPlayerToTeam(name, immuneTeam);
	}

	/**
	 * Clears everything on the tick the counter reaches zero; with no counter stored, getInt
	 * returns 0 and nothing happens.
	 */
	private static void tickTransImmune(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		int ticks = data.getInt("Trans_ImmuneTicks");
		if (ticks <= 0) return;
		data.putInt("Trans_ImmuneTicks", ticks - 1);
		if (ticks - 1 <= 0) clearTransImmune(player);
	}

	/**
	 * The player is removed from the immune team only if still in it, so a team change made during
	 * immunity is kept. The previous team is restored only if it still exists. The immune team
	 * itself is left on the scoreboard for reuse.
	 */
	private static void clearTransImmune(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.remove("Trans_ImmuneTicks");
		player.setInvulnerable(false);
		player.setGlowingTag(false); // Glow ends, immunity done

		Scoreboard scoreboard = player.getScoreboard();
		String name = player.getScoreboardName();
		PlayerTeam immuneTeam = scoreboard.getPlayerTeam("ls_trans_immune");
		PlayerTeam currentTeam = scoreboard.getPlayersTeam(name);
		if (immuneTeam != null && currentTeam == immuneTeam) scoreboard.removePlayerFromTeam(name, immuneTeam);

		String previous = data.getString("Trans_PreviousTeam");
		if (!previous.isEmpty()) {
			PlayerTeam previousTeam = scoreboard.getPlayerTeam(previous);
			if (previousTeam != null) scoreboard.addPlayerToTeam(name, previousTeam);
		}
		data.remove("Trans_PreviousTeam");
	}

	/**
	 * Registered on the client dist only, since it reads key state and edits tooltips.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class TranslocatorTooltip {
		/**
		 * LOWEST priority lets this run after other tooltip handlers, so its removal and
		 * replacement of lines come last.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.TRANSLOCATOR.get()) return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);

			// Removes every line containing "Slot:", including any added by other handlers,
			// because a fixed slot line is inserted at index 1 below.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:")); // The slot line is rebuilt below

			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0;
			// The server cooldown formula in seconds: level 1 is 60, level 30 is 30. Unlike the
			// server path, evolution is not clamped here, so any positive value shows the flat 5
			// s.
			float rawCdSec = (1200f - Math.round((effectiveLvl - 1) * 600f / 29f)) / 20f;
			float finalCdSec = evo >= 1 ? 5f : rawCdSec * (1f - cdr);
			// Trailing ".0" is stripped: 30.0 shows as "30", while 39.72 formats as "39.7".
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			// The reduction percentage is truncated: cdr 0.155 shows "-15%".
			String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

			// A single private-use character drawn with the item's own font, so it renders as an
			// icon rather than text.
			MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:translocator")).withColor(0xFFFFFF));

			if (evo > 0) {
				String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
				// Index 0 holds the item name, which is replaced rather than appended to.
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dTranslocator +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eTranslocator +" + lvl)));
			}

			// Mirrors the attribute bonus as a whole percent: level 11 gives round(10.34) = 10.
			int speedVal = Math.round(((effectiveLvl - 1) * 30f) / 29f);
			// Lines are inserted sequentially right after the name, so this block ends up above
			// any remaining lines from other handlers.
			int i = 1;
			event.getToolTip().add(i++, Component.literal("         §6Slot: §eHelmet"));
			event.getToolTip().add(i++, Component.literal("         §9Speed +" + speedVal + "%"));
			event.getToolTip().add(i++, Component.literal(""));
			event.getToolTip().add(i++, Component.literal("§fCast: Teleport to last death location"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 5"));
			event.getToolTip().add(i++, Component.literal(""));

			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("§7Evo I : Reduce Cooldown to 5s"));
				event.getToolTip().add(i++, Component.literal("§7Evo II : Get Night Vision"));
				event.getToolTip().add(i++, Component.literal("§7Evo III : Get Immune 3s"));
			} else event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
		}
	}
}
