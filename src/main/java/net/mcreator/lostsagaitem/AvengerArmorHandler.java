/*
 * Runs the Avenger Armor skill and its passive bonuses on the server. A cast spends gauge and
 * finds the nearest non-ally living entity on the player's 30-block look ray. The caster gets
 * NEW_AVENGER at amplifier 0, and the marked entities get it at amplifier 1 with the caster's UUID
 * in their persistent data. While both effects last, the damage handler doubles the caster's hits
 * on their own marks and cuts hits from those marks to 70%. A per-tick handler counts down the
 * stored cooldown and Evo 3 timer and keeps level-scaled armor modifiers matched to whether the
 * armor is active. The login handler restores the visible item cooldown, and a client tooltip
 * shows the same duration and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.Comparator;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LstwoshootProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class AvengerArmorHandler {

	// Modifier id for the temporary Evo 3 knockback resistance
	private static final ResourceLocation AVENGER_EVO3_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
			"avenger_evo3_knockback_resist");

	// Helper to identify allies (prevents friendly fire marking)
	private static boolean isAlly(Entity e, Player owner) {
		// With no owner nothing counts as an ally, so every entity is a valid mark.
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		// Other players are skipped only when on the owner's team; any other player can be marked.
		if (e instanceof Player)
			return owner.isAlliedTo(e);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof Villager)
			return true;
		if (e instanceof ArmorStand)
			return true;

		// Any entity type whose registry path contains "summon" but not "boss" is treated as an
		// ally, whoever owns it.
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;

		CompoundTag nbt = e.getPersistentData();
		// These flags make an entity an ally no matter which player summoned it, unlike the UUID
		// checks below, which match only the owner.
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;

		return false;
	}

	public static void executeServerSkillLogic(Player playerIn) {
		// Runs only for a living ServerPlayer, so marks and NBT change on the logical server
		// alone.
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;

		if (GlobalCastHandler.isCasting(player))
			return;

		var activeRes = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.AVENGER_ARMOR.get());
		if (activeRes.isEmpty())
			return;

		CompoundTag pData = player.getPersistentData();
		// Tick counter that onPlayerTick lowers by one per tick; it is checked before the gauge so
		// no gauge is spent during cooldown.
		if (pData.getInt("AvengerArmor_CD") > 0)
			return;

		// 🎯 GAUGE COST
		double gaugeCost = 2.0;
		// The gauge is taken before the target search, so a cast that finds no target still spends
		// 2 gauge but sets no cooldown.
		if (!LostSagaGaugeHandler.tryConsumeGauge(player, gaugeCost))
			return;

		ServerLevel world = (ServerLevel) player.level();
		var stack = activeRes.get().stack();

		// copyTag gives a detached copy for reading; a stack without custom data reads as level 0
		// and evolution 0.
		CompoundTag itemTag = stack.has(DataComponents.CUSTOM_DATA)
				? stack.get(DataComponents.CUSTOM_DATA).copyTag()
				: new CompoundTag();
		int lvl = itemTag.getInt("GearLevel");
		// Evolution is clamped to 0..3, and a gear level of 0 or less scales like level 1.
		int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
		int effectiveLvl = Math.max(1, lvl);

		// 🧠 TARGET SCANNING
		double lockRange = 30.0;
		Vec3 start = player.getEyePosition();
		Vec3 end = start.add(player.getLookAngle().scale(lockRange));
		LivingEntity target = null;
		double close = Double.MAX_VALUE;

		// The box narrows candidates; each hit test grows the entity's box by 0.2 and clips it
		// against the eye-to-30-block segment, then keeps the one nearest the player by squared
		// distance.
		for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
			if (e == player || !e.isAlive() || isAlly(e, player))
				continue;
			if (e.getBoundingBox().inflate(0.2).clip(start, end).isPresent()) {
				double d = player.distanceToSqr(e);
				if (d < close) {
					close = d;
					target = (LivingEntity) e;
				}
			}
		}

		if (target == null) {
			// The true argument shows the message on the action bar instead of in chat.
			player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
			return;
		}

		// 📊 STATS
		float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
		// Level 1 gives 200 ticks (10 s) and level 30 gives 200 + 200 = 400 ticks; level 15 gives
		// 200 + round(14 × 200 / 29) = 200 + 97 = 297.
		int durTicks = 200 + Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
		// Mirrors the duration curve: 600 ticks at level 1 down to 400 at level 30.
		int rawCd = 600 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
		// CDR scales the result, e.g. 400 ticks with 0.2 CDR becomes round(400 × 0.8) = 320.
		int cdTicks = Math.round(rawCd * (1.0f - cdr));

		// Cast & Visuals
		GlobalCastHandler.lockPlayerCast(player, 10);
		LstwoshootProcedure.execute(player);
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL,
				SoundSource.PLAYERS, 1.0f, 1.0f);

		// 🔒 Self Effect
		player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_AVENGER, durTicks, 0, false, true, true));

		// 🏹 Marking Logic
		List<LivingEntity> markedTargets;
		// Both area branches search a 6-block inflation of the main target's box, and the main
		// target passes the filter, so it is always among the marks.
		if (evo >= 2) {
			// Evo 2+: All mobs in area
			markedTargets = world.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(6.0),
					e -> e != player && e.isAlive() && !isAlly(e, player));
		} else if (evo >= 1) {
			// Evo 1: Max 3 targets closest to initial target
			markedTargets = world.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(6.0),
					e -> e != player && e.isAlive() && !isAlly(e, player));
			// The main target is at distance 0 and sorts first, so Evo 1 marks it plus at most the
			// two entities nearest to it.
			markedTargets.sort(Comparator.comparingDouble(target::distanceToSqr));
			if (markedTargets.size() > 3)
				markedTargets = markedTargets.subList(0, 3);
		} else {
			// Base Evo: Only direct crosshair target
			markedTargets = List.of(target);
		}

		for (LivingEntity marked : markedTargets) {
			// Amplifier 1 marks a target, and amplifier 0 on the caster marks the buffed player;
			// onEntityDamage tells the two apart by these levels.
			marked.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_AVENGER, durTicks, 1, false, true,
					true));
			// A later cast by another player overwrites this UUID, so the mark then counts only
			// for the newest caster.
			marked.getPersistentData().putUUID("AvengerCasterUUID", player.getUUID());
		}

		// 🛡️ Evo 3 Bonus
		if (evo >= 3) {
			player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, durTicks, 1, false, true, true));
			// onPlayerTick counts this down and holds the +1.0 knockback resistance modifier while
			// it is above zero.
			pData.putInt("AvengerEvo3KbTimer", durTicks);
		}

		pData.putUUID("AvengerTargetUUID", target.getUUID());
		// The NBT counter gates casting; the item cooldown below is only the visible bar, which
		// onPlayerLogin rebuilds from this counter.
		pData.putInt("AvengerArmor_CD", cdTicks);
		player.getCooldowns().addCooldown(LostSagaItemModItems.AVENGER_ARMOR.get(), cdTicks);
	}

	// ================= COMBAT INTERACTION =================
	@SubscribeEvent
	public static void onEntityDamage(LivingIncomingDamageEvent event) {
		// getEntity returns the responsible entity, so arrows and other projectiles count as hits
		// from their shooter.
		Entity attacker = event.getSource().getEntity();
		LivingEntity victim = event.getEntity();

		// 🗡️ Dealing Damage to Marked Targets
		if (attacker instanceof Player player && !player.level().isClientSide()) {
			player.getPersistentData();
			CompoundTag victimData = victim.getPersistentData();

			MobEffectInstance casterEff = player.getEffect(LostSagaItemModMobEffects.NEW_AVENGER);
			MobEffectInstance targetEff = victim.getEffect(LostSagaItemModMobEffects.NEW_AVENGER);

			// A caster has amplifier 0 and a mark has 1 or more, so all three checks must pass: a
			// hit of 8 becomes 16.
			boolean isPlayerVisualActive = (casterEff != null && casterEff.getAmplifier() == 0);
			boolean isTargetInfected = (targetEff != null && targetEff.getAmplifier() >= 1);
			boolean isMyMark = victimData.hasUUID("AvengerCasterUUID")
					&& victimData.getUUID("AvengerCasterUUID").equals(player.getUUID());

			if (isPlayerVisualActive && isTargetInfected && isMyMark) {
				event.setAmount(event.getAmount() * 2.0f);
			}
		}

		// 🛡️ Taking Damage from Marked Mobs
		if (victim instanceof Player player && !player.level().isClientSide() && attacker instanceof LivingEntity attackerMob) {
			player.getPersistentData();
			CompoundTag attackerData = attackerMob.getPersistentData();

			MobEffectInstance playerEff = player.getEffect(LostSagaItemModMobEffects.NEW_AVENGER);
			MobEffectInstance attackerEff = attackerMob.getEffect(LostSagaItemModMobEffects.NEW_AVENGER);

			boolean isPlayerActive = (playerEff != null && playerEff.getAmplifier() == 0);
			boolean isAttackerInfected = (attackerEff != null && attackerEff.getAmplifier() >= 1);
			boolean isMyEnemy = attackerData.hasUUID("AvengerCasterUUID")
					&& attackerData.getUUID("AvengerCasterUUID").equals(player.getUUID());

			// Hits from the caster's own marked enemies are scaled to 70%, e.g. 10 becomes 7.
			if (isPlayerActive && isAttackerInfected && isMyEnemy) {
				event.setAmount(event.getAmount() * 0.7f);
			}
		}
	}

	// ================= GLOBAL TICK (ATTRIBUTES & CD) =================
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;

		// 1. Manage Cooldown
		CompoundTag nbt = player.getPersistentData();
		int cd = nbt.getInt("AvengerArmor_CD");
		// The counter stops at 0 and never goes negative.
		if (cd > 0)
			nbt.putInt("AvengerArmor_CD", cd - 1);

		// 2. Manage Evo 3 Knockback Resistance
		int kbTimer = nbt.getInt("AvengerEvo3KbTimer");
		var kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		if (kbTimer > 0) {
			nbt.putInt("AvengerEvo3KbTimer", kbTimer - 1);
			// The modifier is added only once, keyed by id; it stays until the timer runs out even
			// if the armor is removed first.
			if (kbAttr != null && !kbAttr.hasModifier(AVENGER_EVO3_KB_ID)) {
				kbAttr.addTransientModifier(
						new AttributeModifier(AVENGER_EVO3_KB_ID, 1.0, AttributeModifier.Operation.ADD_VALUE));
			}
		} else if (kbAttr != null && kbAttr.hasModifier(AVENGER_EVO3_KB_ID)) {
			// Uses an id separate from the passive avenger_armor_kb modifier, so both can stack on
			// the same attribute.
			kbAttr.removeModifier(AVENGER_EVO3_KB_ID);
		}

		// 3. Manage Passive Armor Bonuses
		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbResistAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

		// These ids must stay the same from tick to tick so the right modifiers are found,
		// replaced and removed.
		ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
				"avenger_armor_def");
		ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
				"avenger_armor_tough");
		ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
				"avenger_armor_kb");

		// If the armor is active, the bonuses are brought in line with its level; if not, the
		// branch after it removes them.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.AVENGER_ARMOR.get()).ifPresentOrElse(r -> {
			CompoundTag tag = r.stack().has(DataComponents.CUSTOM_DATA)
					? r.stack().get(DataComponents.CUSTOM_DATA).copyTag()
					: new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int effectiveLvl = Math.max(1, lvl);

			// Level 30 gives 10.02 armor, 5.01 toughness and 0.30 knockback resistance; levels of
			// 0 or less count as level 1.
			double calculatedArmor = effectiveLvl * 0.334;
			double calculatedTough = effectiveLvl * 0.167;
			double calculatedKb = effectiveLvl * 0.01;

			if (armorAttr != null) {
				AttributeModifier mod = armorAttr.getModifier(idArmor);
				// The modifier is replaced only when missing or off by more than 0.001, so a
				// steady level leaves the attribute alone each tick. It is removed before
				// re-adding because an id can hold only one modifier.
				if (mod == null || Math.abs(mod.amount() - calculatedArmor) > 0.001) {
					armorAttr.removeModifier(idArmor);
					armorAttr.addTransientModifier(
							new AttributeModifier(idArmor, calculatedArmor, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (toughAttr != null) {
				AttributeModifier mod = toughAttr.getModifier(idTough);
				if (mod == null || Math.abs(mod.amount() - calculatedTough) > 0.001) {
					toughAttr.removeModifier(idTough);
					toughAttr.addTransientModifier(
							new AttributeModifier(idTough, calculatedTough, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (kbResistAttr != null) {
				AttributeModifier mod = kbResistAttr.getModifier(idKb);
				if (mod == null || Math.abs(mod.amount() - calculatedKb) > 0.001) {
					kbResistAttr.removeModifier(idKb);
					kbResistAttr.addTransientModifier(
							new AttributeModifier(idKb, calculatedKb, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Each removal checks first, so a player who never wore the armor gets no change.
			if (armorAttr != null && armorAttr.hasModifier(idArmor))
				armorAttr.removeModifier(idArmor);
			if (toughAttr != null && toughAttr.hasModifier(idTough))
				toughAttr.removeModifier(idTough);
			if (kbResistAttr != null && kbResistAttr.hasModifier(idKb))
				kbResistAttr.removeModifier(idKb);
		});
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The stored counter keeps counting ticks after logout, so the login handler restores
			// the visible cooldown for the remaining time.
			int cd = player.getPersistentData().getInt("AvengerArmor_CD");
			if (cd > 0)
				player.getCooldowns().addCooldown(LostSagaItemModItems.AVENGER_ARMOR.get(), cd);
		}
	}

	// ================= TOOLTIP =================
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class AvengerTooltip {
		/**
		 * Lowest priority runs this after other tooltip listeners, so it can strip their lines and
		 * then insert its own layout.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.AVENGER_ARMOR.get())
				return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
					? stack.get(DataComponents.CUSTOM_DATA).copyTag()
					: new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
			int effectiveLvl = Math.max(1, lvl);

			// Removes lines with these markers, including any this handler added before, so the
			// layout below is never duplicated.
			event.getToolTip().removeIf(
					c -> c.getString().contains("Slot:") ||
							c.getString().contains("[Evolution Stats]") ||
							c.getString().contains("[Hold Shift for Evolution Stats]") ||
							c.getString().contains("Evo I :") ||
							c.getString().contains("Evo II :") ||
							c.getString().contains("Evo III :"));

			// Get CDR for display
			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

			// DYNAMIC CALCULATION
			float durSec = (200.0f + Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
			// Uses the same curves as the cast, in seconds: level 1 shows 10 s duration and 30 s
			// cooldown, and level 30 shows 20 s and 20 s.
			float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;

			float finalCdSec = rawCdSec * (1.0f - cdr);

			// One decimal with a trailing ".0" dropped: 10.0 prints as "10", 14.85 prints as
			// "14.9".
			String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			// The percent is truncated: 0.257 CDR shows "(-25%)"; zero CDR shows nothing.
			String cdrText = (cdr > 0)
					? " §a(-" + (int) (cdr * 100) + "%)"
					: "";
			String pad = "§r         ";

			// The glyph comes from the mod's avenger_armor font, set to white.
			MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s
					.withFont(ResourceLocation.parse("lost_saga_item:avenger_armor"))
					.withColor(0xFFFFFF));

			if (evo > 0) {
				String r = evo == 1 ? "I" : evo == 2 ? "II" : "III";
				// Index 0 holds the item name line, which is replaced with the icon and the level;
				// the evolution numeral is added only above 0.
				event.getToolTip().set(0, Component.literal("").append(iconComp)
						.append(Component.literal(" §dAvenger Armor +" + lvl + " Evolution " + r)));
			} else {
				event.getToolTip().set(0, Component.literal("").append(iconComp)
						.append(Component.literal(" §eAvenger Armor +" + lvl)));
			}

			// Each insert goes below the previous one, pushing the remaining original lines after
			// this block.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));

			// Descriptions & Stats
			event.getToolTip().add(i++,
					Component.literal("§fCast: Marks target, doubling your damage and reducing damage from marked enemies"));

			// Dynamic DUR and CD display with CDR!
			event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));

			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
			event.getToolTip().add(i++, Component.literal(""));

			// --- EVOLUTION SHIFT LOGIC ---
			if (Screen.hasShiftDown()) {
				event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("§7Evo I : Max 3 Target"));
				event.getToolTip().add(i++, Component.literal("§7Evo II : Max All Target in Area"));
				event.getToolTip().add(i++, Component.literal("§7Evo III : Get Absorb & Knockback Resist"));
			} else {
				event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
