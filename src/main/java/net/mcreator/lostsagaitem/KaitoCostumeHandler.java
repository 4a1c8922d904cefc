/*
 * Runs a two-phase stealth skill tied to an equipped Kaito costume curio, keeping all of its state
 * in the player's persistent NBT. executeCast starts the skill, or ends it early while it runs.
 * The server player tick then drives phase 0, a short lift with gravity off, into phase 1, a timed
 * stretch where nearby mobs drop the player as target and incoming damage is canceled. Every exit
 * goes through stopSkill: interaction, attack, death, logout, switching gear set, unequipping the
 * costume and the timer running out. The same tick keeps level-scaled armor, toughness and
 * knockback resistance modifiers in step with whether the costume is worn.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LskaitoasdProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "lost_saga_item")
public class KaitoCostumeHandler {

	/**
	 * Black dust of size 1.5, emitted every fifth tick of phase 1 one block above the player's
	 * feet.
	 */
	private static final DustParticleOptions DUST_BLACK = new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.5F);

	/**
	 * With the skill idle, this checks the cooldown and gauge, then starts phase 0. With the skill
	 * active, it ends the skill early, but only once 20 ticks have passed since the cast. Both
	 * paths need findActive to locate the costume, so without it nothing happens.
	 */
	public static void executeCast(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;
		CompoundTag pData = player.getPersistentData();
		boolean isActive = pData.getBoolean("KaitoCostumeActive");
		// Another cast lock blocks starting the skill, but it never blocks ending an active one.
		if (!isActive && GlobalCastHandler.isCasting(player))
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_COSTUME.get()).ifPresent(result -> {
			if (isActive) {
				if (player.level().getGameTime() - pData.getLong("KaitoCostumeLastCast") < 20L)
					return;
				// An early end still goes through cancelSkill, so the full cooldown starts.
				cancelSkill(player);
			} else {
				if (pData.getInt("KaitoCostume_CD") > 0)
					return;
				// The cooldown is checked before the gauge, so a skill that is still cooling down
				// never spends the 3 gauge.
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D))
					return;
				ServerLevel world = (ServerLevel) player.level();
				ItemStack stack = result.stack();
				// Missing custom data or a missing GearLevel gives 0, which is raised to 1 for the
				// formulas.
				int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
				int effectiveLvl = Math.max(1, lvl);
				float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
				// At level 30, rawCd = 700 - round(29 * 10.344828) = 400 ticks and durTicks = 200
				// + round(29 * 13.793103) = 600 ticks. With 25% armor CDR, finalCd = round(400 *
				// 0.75) = 300. Level 1 gives 700 and 200.
				int rawCd = 700 - Math.round((effectiveLvl - 1) * 10.344828F);
				int finalCd = Math.round(rawCd * (1.0F - cdr));
				int durTicks = 200 + Math.round((effectiveLvl - 1) * 13.793103F);
				GlobalCastHandler.setLock(player, 1, 10);
				int gearSet = pData.getInt("ActiveLostSagaSlot");
				// Slot 0 is stored as 1, matching the normalization in onPlayerTick, so that a
				// gear-set switch can be detected by comparison.
				pData.putInt("KaitoCostumeLockedSet", (gearSet == 0) ? 1 : gearSet);
				pData.putBoolean("KaitoCostumeActive", true);
				pData.putInt("KaitoCostumePhase", 0);
				// Phase 0 counts down from 10 before the teleport. Duration and cooldown are
				// stored now, so the tick handler and stopSkill use the values computed at cast
				// time.
				pData.putInt("KaitoCostumeTimer", 10);
				pData.putInt("Kaito_Dur", durTicks);
				pData.putInt("Kaito_FinalCD", finalCd);
				pData.putLong("KaitoCostumeLastCast", player.level().getGameTime());
				// Gravity stays off through phase 0 and is restored at the teleport or in
				// stopSkill.
				player.setNoGravity(true);
				LskaitoasdProcedure.execute(player);
				world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1.0F, 1.0F);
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
		ServerLevel world = (ServerLevel) player.level();
		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "kaito_armor_def");
		ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "kaito_armor_tough");
		ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "kaito_armor_kb");
		// Transient modifiers keyed by fixed ids are rebuilt only when the amount differs by more
		// than 0.001, which avoids re-adding them every tick. For example, level 3 gives armor
		// 1.002, toughness 0.501 and knockback resistance 0.03. Without the costume, any existing
		// modifier is removed.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_COSTUME.get()).ifPresentOrElse(result -> {
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			double armorBonus = effectiveLvl * 0.334D;
			double toughBonus = effectiveLvl * 0.167D;
			double kbBonus = effectiveLvl * 0.01D;
			if (armorAttr != null) {
				AttributeModifier mod = armorAttr.getModifier(idArmor);
				if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001D) {
					armorAttr.removeModifier(idArmor);
					armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (toughAttr != null) {
				AttributeModifier mod = toughAttr.getModifier(idTough);
				if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001D) {
					toughAttr.removeModifier(idTough);
					toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (kbAttr != null) {
				AttributeModifier mod = kbAttr.getModifier(idKb);
				if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001D) {
					kbAttr.removeModifier(idKb);
					kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			if (armorAttr != null && armorAttr.hasModifier(idArmor))
				armorAttr.removeModifier(idArmor);
			if (toughAttr != null && toughAttr.hasModifier(idTough))
				toughAttr.removeModifier(idTough);
			if (kbAttr != null && kbAttr.hasModifier(idKb))
				kbAttr.removeModifier(idKb);
		});
		int cd = pData.getInt("KaitoCostume_CD");
		// The cooldown counts down one per tick, but only while the skill is idle.
		if (cd > 0 && !pData.getBoolean("KaitoCostumeActive"))
			pData.putInt("KaitoCostume_CD", cd - 1);
		if (pData.getBoolean("KaitoCostumeActive")) {
			int phase = pData.getInt("KaitoCostumePhase");
			int timer = pData.getInt("KaitoCostumeTimer");
			int currentSet =
					(pData.getInt("ActiveLostSagaSlot") == 0) ? 1 : pData.getInt("ActiveLostSagaSlot");
			// Switching to another gear set mid-skill ends it with cooldown.
			if (currentSet != pData.getInt("KaitoCostumeLockedSet")) {
				cancelSkill(player);
				return;
			}
			// This check queries the Curios inventory directly, and unequipping the costume ends
			// the skill.
			boolean isEquipped = CuriosApi.getCuriosInventory(player).map(
					h -> h.findFirstCurio(LostSagaItemModItems.KAITO_COSTUME.get()).isPresent()).orElse(false);
			if (!isEquipped) {
				cancelSkill(player);
				return;
			}
			if (phase == 0) {
				// Velocity is reset to a straight 0.3 upward each tick, and hurtMarked makes the
				// change get sent to the client.
				player.setDeltaMovement(0.0D, 0.3D, 0.0D);
				player.hurtMarked = true;
				if (timer <= 0) {
					player.clearFire();
					// The effects are collected into a list first, so none are removed while the
					// stream is still walking the active effect collection.
					player.getActiveEffects().stream().filter(e -> !e.getEffect().value().isBeneficial()).map(MobEffectInstance::getEffect).toList()
							.forEach(player::removeEffect);
					world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITCH_CELEBRATE, SoundSource.PLAYERS, 1.0F, 1.2F);
					// The target spot is 2.5 blocks along the horizontal part of the look vector,
					// so looking straight up or down moves the player very little.
					Vec3 look = player.getLookAngle().normalize();
					double tx = player.getX() + look.x * 2.5D;
					double tz = player.getZ() + look.z * 2.5D;
					BlockPos pos;
					// Walk down from above the target spot until a non-air block is found
					for (pos = BlockPos.containing(tx, player.getY() + 2.0D, tz);
							pos.getY() > world.getMinBuildHeight() && world.getBlockState(pos).isAir(); pos = pos.below()) {
					}
					// The player lands one block above the first non-air block found. If the whole
					// column is air, the player lands one above the minimum build height.
					player.teleportTo(tx, (pos.getY() + 1), tz);
					player.setNoGravity(false);
					// Grants ten ticks of invisibility with no particles and no icon.
					player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 10, 0, false, false));
					pData.putInt("KaitoCostumePhase", 1);
					// The phase 1 timer starts at the duration stored at cast time.
					pData.putInt("KaitoCostumeTimer", pData.getInt("Kaito_Dur"));
				} else {
					pData.putInt("KaitoCostumeTimer", timer - 1);
				}
			} else if (phase == 1) {
				// Because the timer counts down, dust appears every fifth tick.
				if (timer % 5 == 0)
					LostSagaParticleHelper.force(world, DUST_BLACK, player.getX(), player.getY() + 1.0D, player.getZ(), 1, 0.3D, 0.5D, 0.3D, 0.0D);
				// Targets are cleared every tick, so any mob within 32 blocks that picks the
				// player again loses the target on the next tick.
				List<Mob> mobs = world.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32.0D));
				for (Mob mob : mobs) {
					if (mob.getTarget() == player)
						mob.setTarget(null);
				}
				// A natural end also goes through cancelSkill, so the cooldown starts either way.
				if (timer <= 0) {
					cancelSkill(player);
				} else {
					pData.putInt("KaitoCostumeTimer", timer - 1);
				}
			}
		}
	}

	/**
	 * Public exit for every in-game end of the skill, and it always starts the cooldown.
	 */
	public static void cancelSkill(ServerPlayer player) {
		stopSkill(player, true);
	}

	/**
	 * The active-flag guard makes repeated calls do nothing after the first, for example an attack
	 * followed by death. With startCooldown, Kaito_FinalCD (or 700 when none was stored) is
	 * applied to both the NBT counter and the vanilla item cooldown. Without it, every stored
	 * timing value is zeroed.
	 */
	private static void stopSkill(ServerPlayer player, boolean startCooldown) {
		CompoundTag pData = player.getPersistentData();
		if (!pData.getBoolean("KaitoCostumeActive"))
			return;
		pData.putBoolean("KaitoCostumeActive", false);
		pData.putInt("KaitoCostumePhase", 0);
		pData.putInt("KaitoCostumeTimer", 0);
		player.setNoGravity(false);
		LsstopProcedure.execute(player);
		GlobalCastHandler.unlock(player);
		// The item cooldown is cleared on both paths, so only the cooldown branch leaves one in
		// place.
		player.getCooldowns().removeCooldown(LostSagaItemModItems.KAITO_COSTUME.get());
		if (startCooldown) {
			int finalCd = pData.getInt("Kaito_FinalCD");
			if (finalCd <= 0)
				finalCd = 700;
			pData.putInt("KaitoCostume_CD", finalCd);
			player.getCooldowns().addCooldown(LostSagaItemModItems.KAITO_COSTUME.get(), finalCd);
			ServerLevel world = (ServerLevel) player.level();
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_DEATH, SoundSource.PLAYERS, 1.0F, 1.5F);
			LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 20, 0.4D, 0.4D, 0.4D, 0.05D);
		} else {
			pData.putInt("KaitoCostume_CD", 0);
			pData.putInt("Kaito_FinalCD", 0);
			pData.putInt("Kaito_Dur", 0);
		}
	}

	/**
	 * Shared by the interact handlers: any click ends the skill, but the click itself is not
	 * canceled.
	 */
	private static void checkAndCancelInteract(Player player) {
		if (player instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoCostumeActive"))
			cancelSkill(p);
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		checkAndCancelInteract(event.getEntity());
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		checkAndCancelInteract(event.getEntity());
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		checkAndCancelInteract(event.getEntity());
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		checkAndCancelInteract(event.getEntity());
	}

	@SubscribeEvent
	public static void onAttack(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoCostumeActive")) {
			cancelSkill(p);
			// The attack is also canceled, so the hit that ends the skill does not land.
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		// Damage is blocked only in phase 1, not during the phase 0 lift.
		if (event.getEntity() instanceof ServerPlayer p && (p.getPersistentData().getBoolean("KaitoCostumeActive")
				&& p.getPersistentData().getInt("KaitoCostumePhase") == 1))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("KaitoCostumeActive"))
			cancelSkill(p);
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Ends the skill without a cooldown, and clears any running cooldown even when the skill
		// was idle, so none carries over to the next login.
		if (event.getEntity() instanceof ServerPlayer p) {
			if (p.getPersistentData().getBoolean("KaitoCostumeActive"))
				stopSkill(p, false);
			p.getPersistentData().putInt("KaitoCostume_CD", 0);
			p.getPersistentData().putInt("Kaito_FinalCD", 0);
			p.getCooldowns().removeCooldown(LostSagaItemModItems.KAITO_COSTUME.get());
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT})
	public static class KaitoTooltip {
		// LOWEST priority makes this run after the other listeners, so their entries are in place
		// when it strips any entry containing "Slot:" and rewrites the top of the tooltip.
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.KAITO_COSTUME.get())
				return;
			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int effectiveLvl = Math.max(1, lvl);
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			// CDR comes from the viewing player, and is 0 when the event has no player.
			float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0F;
			// Uses the same tick formulas as executeCast, converted to seconds at 20 ticks each.
			// CDR is applied to the unrounded value rather than to rounded ticks.
			float rawCdSec = (700 - Math.round((effectiveLvl - 1) * 10.344828F)) / 20.0F;
			float finalCdSec = rawCdSec * (1.0F - cdr);
			float durSec = (200 + Math.round((effectiveLvl - 1) * 13.793103F)) / 20.0F;
			// Values are rounded to one decimal and a trailing ".0" is dropped. Level 1 shows CD
			// 35 and DUR 10, and level 2 shows CD 34.5 and DUR 10.7.
			float cdRounded = Math.round(finalCdSec * 10.0F) / 10.0F;
			String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
			float durRounded = Math.round(durSec * 10.0F) / 10.0F;
			String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int) durRounded) : String.valueOf(durRounded);
			String pad = "§r         ";
			// The single glyph is drawn from the item's own font in white.
			MutableComponent iconComp = Component.literal("\ue001")
					.withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:kaito_costume")).withColor(16777215));
			// The first entry is replaced with the icon, the name and the raw level, which shows
			// +0 when no level is stored. The other entries are then inserted in order from index
			// 1, ahead of whatever followed.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eKaito Costume +" + lvl)));
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("§fCast: Thief mode and become enemy ally"));
			event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s"));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
		}
	}
}
