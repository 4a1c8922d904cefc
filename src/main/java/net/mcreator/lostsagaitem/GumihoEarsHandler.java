/*
 * Implements the cast ability of an equipped Gumiho Ears accessory, plus the per-player state it
 * leaves in persistent data. executeCast spends gauge, then starts a cooldown and a timed
 * invisibility, storing both as tick counters in persistent data. onPlayerTick counts those down,
 * ends the invisibility, and keeps a movement-speed modifier in step with the gear level.
 * onPlayerLogin resets the transient keys and restores the item cooldown overlay. The damage and
 * knockback listeners read the same Active and Ticks keys that the tick handler maintains, while
 * the nested client class rewrites the item tooltip using the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GumihoEarsHandler {
	/**
	 * The stored owner tag marks who started the invisibility, so this handler ends only
	 * invisibility it began itself.
	 */
	private static final String INVIS_OWNER_KEY = "LostSagaInvisOwner";
	private static final String INVIS_OWNER = "GumihoEars";

	private static void beginInvis(ServerPlayer player) {
		player.getPersistentData().putString(INVIS_OWNER_KEY, INVIS_OWNER);
		player.setInvisible(true);
	}

	/**
	 * Reapplies invisibility each tick while this handler owns it, so it holds for the whole
	 * countdown even if something else turns it off.
	 */
	private static void keepInvis(ServerPlayer player) {
		if (INVIS_OWNER.equals(player.getPersistentData().getString(INVIS_OWNER_KEY)))
			player.setInvisible(true);
	}

	private static void endInvis(ServerPlayer player) {
		if (INVIS_OWNER.equals(player.getPersistentData().getString(INVIS_OWNER_KEY))) {
			player.getPersistentData().remove(INVIS_OWNER_KEY);
			player.setInvisible(false);
		}
	}

	/**
	 * Runs only server-side for a living player wearing an active Gumiho Ears and with a stored
	 * cooldown of zero or less; otherwise nothing changes.
	 */
	public static void executeCast(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_EARS.get()).ifPresent(result -> {
			var pData = player.getPersistentData();
			if (pData.getInt("GumihoEars_CD") <= 0) {
				ItemStack stack = result.stack();
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				// Evolution is clamped to 0..3 and a GearLevel of 0 or less counts as level 1, so
				// a stack without custom data casts as level 1 with no evolution.
				int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
				int effectiveLvl = Math.max(1, lvl);

				double gaugeCost = evo >= 3 ? 1.0 : 2.0;
				// Gauge is taken before anything else, so a failed payment returns from the lambda
				// with no cooldown, cleanse or invisibility applied.
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, gaugeCost)) {
					return;
				}

				ServerLevel world = (ServerLevel) player.level();
				float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
				// Each level past 1 cuts about 10.34 ticks off a 600-tick base: level 1 gives 600
				// ticks (30 s), level 30 gives 600 - round(300.0) = 300 ticks, and a 0.25 helmet
				// reduction then makes round(300 * 0.75) = 225.
				int rawCd = 600 - Math.round((effectiveLvl - 1) * 10.344828f);
				int finalCd = Math.round(rawCd * (1.0f - cdr));

				player.clearFire();
				// Harmful effects are gathered into a list before removal so the active-effects
				// collection is not changed while it is being streamed.
				player.getActiveEffects().stream()
						.filter(e -> !e.getEffect().value().isBeneficial())
						.map(MobEffectInstance::getEffect)
						.toList().forEach(player::removeEffect);
				// Amplifier 2 is Speed III for 30 ticks, with ambient, particles and icon all
				// turned off.
				player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, 2, false, false, false));

				if (evo >= 1) {
					player.heal((float) (player.getMaxHealth() * 0.3));
					LostSagaParticleHelper.force(world, ParticleTypes.HEART, player.getX(), player.getY() + 1, player.getZ(), 8, 0.5, 0.5, 0.5, 0.05);
				}

				// Evolution II or higher adds 100 ticks (5 s) to the 30-tick base invisibility;
				// onPlayerTick counts this value down.
				int invisDuration = evo >= 2 ? 130 : 30;
				pData.putInt("GumihoEars_InvisTicks", invisDuration);
				beginInvis(player);

				LostSagaParticleHelper.force(world, ParticleTypes.POOF, player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 0.5, 0.5, 0.1);
				LostSagaParticleHelper.force(world, ParticleTypes.WITCH, player.getX(), player.getY() + 1, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
				world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1, 1);

				// Clears any channeling flag so the damage and knockback cancels cannot carry over
				// into this cast.
				pData.putBoolean("GumihoEars_Active", false);
				pData.remove("GumihoEars_Ticks");
				// The stored counter is what gates the next cast; the item cooldown only mirrors
				// it for display.
				pData.putInt("GumihoEars_CD", finalCd);
				player.getCooldowns().addCooldown(LostSagaItemModItems.GUMIHO_EARS.get(), finalCd);
			}
		});
	}

	/**
	 * Server-side only; runs after each player tick, whether or not the accessory is worn, so
	 * counters keep running after it is removed.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide())
			return;
		var pData = player.getPersistentData();

		// Clear any channeling state
		if (pData.getBoolean("GumihoEars_Active") || pData.contains("GumihoEars_Ticks")) {
			pData.putBoolean("GumihoEars_Active", false);
			pData.remove("GumihoEars_Ticks");
		}

		// (CDR applies at cast time, not every tick)
		int cd = pData.getInt("GumihoEars_CD");
		if (cd > 0) pData.putInt("GumihoEars_CD", cd - 1);

		// Invisibility expiry
		int invisTicks = pData.getInt("GumihoEars_InvisTicks");
		// With 30 stored ticks, the counter drops by one per tick, and on the tick it reads 1 the
		// key is removed and owned invisibility ends.
		if (invisTicks > 0) {
			keepInvis(player);
			if (invisTicks <= 1) {
				pData.remove("GumihoEars_InvisTicks");
				endInvis(player);
			} else {
				pData.putInt("GumihoEars_InvisTicks", invisTicks - 1);
			}
		}

		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gumiho_ears_speed");
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_EARS.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// Adds 1% of base movement speed per effective level, e.g. level 10 gives +0.10 as
			// ADD_MULTIPLIED_BASE.
			double speedBonus = effectiveLvl * 0.01;
			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(idSpeed);
				// The modifier is replaced only when missing or off by more than 0.001, so an
				// unchanged level does not re-add it every tick.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(idSpeed);
					speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}
		}, () -> {
			// Removes the bonus once no active Gumiho Ears is found, so unequipping drops the
			// speed.
			if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
		});

		if (pData.getBoolean("GumihoEars_Active")) {
			int ticks = pData.getInt("GumihoEars_Ticks");
			ServerLevel world = (ServerLevel) player.level();
			// While more than 10 channel ticks remain, this plays a chime every 4th tick and witch
			// particles every 2nd tick, and emits purple dust on every tick.
			if (ticks > 10) {
				if (ticks % 4 == 0) {
					world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f + player.getRandom().nextFloat() * 0.4f);
				}
				if (ticks % 2 == 0) {
					LostSagaParticleHelper.force(world, ParticleTypes.WITCH, player.getX(), player.getY() + 1, player.getZ(), 2, 0.3, 0.5, 0.3, 0.01);
				}
				LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0.6f, 0.0f, 1.0f), 1.2f), player.getX(), player.getY() + 1, player.getZ(), 5, 0.4, 0.6, 0.4, 0.0);
			}

			// When the channel counter reaches zero, visibility is restored only if the separate
			// invisibility countdown has also finished.
			if (ticks <= 0) {
				pData.putBoolean("GumihoEars_Active", false);
				// Only drop visibility if no invisibility ticks remain
				if (pData.getInt("GumihoEars_InvisTicks") <= 0) endInvis(player);
				// Exceptions from the stop procedure are swallowed so the rest of the tick
				// handling is not aborted.
				try {
					LsstopProcedure.execute(player);
				} catch (Exception ignored) {
				}
			} else {
				pData.putInt("GumihoEars_Ticks", ticks - 1);
			}
		}
	}

	@SubscribeEvent
	public static void onDamageTaken(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var pData = player.getPersistentData();
		// Damage is cancelled only while the channel flag is set and more than 10 channel ticks
		// remain, the same window in which the tick handler emits effects.
		if (pData.getBoolean("GumihoEars_Active") && pData.getInt("GumihoEars_Ticks") > 10) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onKnockback(LivingKnockBackEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var pData = player.getPersistentData();
		if (pData.getBoolean("GumihoEars_Active") && pData.getInt("GumihoEars_Ticks") > 10) {
			event.setCanceled(true);
		}
	}

	/**
	 * Transient ability state is cleared on login so a player who left mid-invisibility does not
	 * stay invisible.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		player.getPersistentData().remove("GumihoEars_InvisTicks");
		player.getPersistentData().putBoolean("GumihoEars_Active", false);
		player.getPersistentData().remove("GumihoEars_Ticks");
		endInvis(player);
		int cd = player.getPersistentData().getInt("GumihoEars_CD");
		// The stored cooldown outlives the session, so it is re-pushed to the item cooldown
		// overlay to match the remaining ticks.
		if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.GUMIHO_EARS.get(), cd);
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
	public static class GumihoEarsTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.GUMIHO_EARS.get()) return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
			int effectiveLvl = Math.max(1, lvl);

			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
			// Uses the same tick formula as executeCast, converted to seconds; with a 0.25
			// reduction, 15 s becomes 11.25 and rounds to 11.3, while 12.0 would print as 12.
			float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 10.344828f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
			String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
			// The reduction is shown as a whole percentage, e.g. 0.25 prints as (-25%).
			String cdrText = cdr > 0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";

			// The padding indents detail lines under the icon glyph, which is drawn from the mod's
			// own font.
			String pad = "§r         ";
			net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
					.withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:gumiho_ears")).withColor(0xFFFFFF));

			if (evo > 0) {
				String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
				event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §dGumiho Ears +" + lvl + " Evolution " + roman)));
			} else {
				event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eGumiho Ears +" + lvl)));
			}

			// Lines are inserted from index 1 so they sit directly under the rewritten name line,
			// ahead of any remaining tooltip lines.
			int i = 1;
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + effectiveLvl));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Evade and remove status effects"));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: " + (evo >= 3 ? "1" : "2")));

			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo I : Instant Health 30% HP"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo II : Get Invisible +5s"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo III : Consume Gauge 1"));
			} else {
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
