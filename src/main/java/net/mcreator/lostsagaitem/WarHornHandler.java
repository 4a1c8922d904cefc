/*
 * Runs the War Horn accessory skill on the server, the stun, cooldown and fall-damage effects tied
 * to it, and the horn's client tooltip. executeServerSkill checks the cooldown, the active flag
 * and the gauge, then records the cooldown. It swaps the held items for a horn item, starts a
 * 60-tick timer in the player's persistent data and stuns nearby entities that isAlly rejects.
 * onPlayerTick counts down the cooldown and timer, keeps the hotbar slot locked and calls
 * cancelSkill at zero to put the saved items back; death and logout also end the skill. Stunned
 * targets carry a flag and a hit count in their persistent data, which damage and effect events
 * update or clear.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.mcreator.lostsagaitem.procedures.LswarhornProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class WarHornHandler {
	/**
	 * Identifier of the transient fall-damage modifier; onPlayerTick finds, compares and removes
	 * it by this id, so a player carries at most one such modifier.
	 */
	private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "warhorn_dex");

	/**
	 * Decides which entities the horn spares; checks run in order and the first match wins. A null
	 * owner gives false. The owner itself, players allied through isAlliedTo, tamables owned by
	 * the owner and armor stands all count as allies. So do entity types whose lowercased registry
	 * path contains "summon" but not "boss", entities flagged with one of three summon booleans,
	 * and entities whose stored OwnerUUID or SummonMasterUUID equals the owner's UUID.
	 */
	private static boolean isAlly(net.minecraft.world.entity.Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;
		String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;
		var nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Entry point for a cast. It returns silently when the caller is not a live server player or
	 * is mid-cast. It also returns when no active horn is found, when WarHorn_CD is above zero,
	 * when the skill is already running, or when 2 gauge cannot be paid. The gauge is only taken
	 * after the cooldown and active checks pass, so a blocked cast costs nothing.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
			return;

		if (GlobalCastHandler.isCasting(player))
			return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WAR_HORN.get()).ifPresent(result -> {
			var pData = player.getPersistentData();
			if (pData.getInt("WarHorn_CD") > 0)
				return;
			if (pData.getBoolean("WarHornActive"))
				return;
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0D))
				return;

			// GearLevel defaults to 0 when the stack has no custom data; effectiveLvl then clamps
			// it to at least 1, so levels 0 and 1 behave the same.
			int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

			int effectiveLvl = Math.max(1, lvl);
			float cdr = GlobalSkillDamageHelper.getAccCdr(player);

			// Cooldown falls from 600 ticks at level 1 to 400 at level 30, and the stun rises from
			// 200 to 300 ticks. Example: level 15 gives 600 - round(96.55) = 503 cooldown ticks
			// and 200 + round(48.28) = 248 stun ticks; a cdr of 0.2 turns 503 into round(402.4) =
			// 402.
			int rawCd = 600 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
			int finalCd = Math.round(rawCd * (1.0f - cdr));
			int ccTicks = 200 + Math.round((effectiveLvl - 1) * 100.0f / 29.0f);

			// The persistent tick counter is what blocks recasting; the item cooldown only mirrors
			// it for display and is rebuilt from it at login.
			pData.putInt("WarHorn_CD", finalCd);
			player.getCooldowns().addCooldown(LostSagaItemModItems.WAR_HORN.get(), finalCd);

			ServerLevel world = player.serverLevel();

			// The cast lock lasts 60 ticks, the same length as WarHornTimer below.
			GlobalCastHandler.lockPlayerCast(player, 60);
			LswarhornProcedure.execute(player);
			world.playSound(null, player.blockPosition(), net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("minecraft:item.goat_horn.sound.5")), net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.0f);

			// Remember the held items so they can be restored when the skill ends
			int currentSlot = player.getInventory().selected;
			// saveOptional also writes an empty hand, so cancelSkill finds both keys and restores
			// an empty slot as empty.
			pData.put("WarHornSavedItem", player.getInventory().getItem(currentSlot).saveOptional(player.registryAccess()));
			pData.put("WarHornSavedOffhand", player.getOffhandItem().saveOptional(player.registryAccess()));
			pData.putInt("WarHornLockedSlot", currentSlot);

			// The hands are replaced only after the originals are stored above; swapping first
			// would lose them.
			ItemStack hornStack = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse("lost_saga_item:war_horn_skill")));
			player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, hornStack);
			player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, ItemStack.EMPTY);

			// onPlayerTick decrements the timer once per tick and cancels on the tick it reads 0,
			// so a timer of 60 keeps the skill up for 61 player ticks.
			pData.putBoolean("WarHornActive", true);
			pData.putInt("WarHornTimer", 60);

			// The area is a 30 by 10 by 30 box centred on the player. The caster is skipped
			// explicitly and isAlly filters out the rest of the allies.
			AABB aoeBox = new AABB(player.getX() - 15.0, player.getY() - 5.0, player.getZ() - 15.0, player.getX() + 15.0, player.getY() + 5.0, player.getZ() + 15.0);

			List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aoeBox);
			for (LivingEntity target : targets) {
				if (target != player && !isAlly(target, player))
					applyWarHornStun(target, ccTicks);
			}
		});
	}

	/**
	 * Each application resets the hit counter to 0, so a re-stunned target needs three fresh hits
	 * before the stun breaks.
	 */
	private static void applyWarHornStun(LivingEntity target, int durationTicks) {
		var nbt = target.getPersistentData();
		nbt.putBoolean("WarHornLostSagaStunActive", true);
		nbt.putInt("WarHornLostSagaStunHits", 0);
		target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, durationTicks, 0, false, true, true));
	}

	private static boolean hasWarHornLostSagaStun(LivingEntity target) {
		return target.getPersistentData().getBoolean("WarHornLostSagaStunActive") && target.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
	}

	private static void clearWarHornLostSagaStunData(LivingEntity target) {
		var nbt = target.getPersistentData();
		nbt.remove("WarHornLostSagaStunActive");
		nbt.remove("WarHornLostSagaStunHits");
	}

	/**
	 * Both overloads send stun expiry and stun removal to the same cleanup, so the flag does not
	 * outlive the effect.
	 */
	private static boolean isLostSagaStun(MobEffectEvent.Expired event) {
		return event.getEffectInstance() != null && event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.LOST_SAGA_STUN);
	}

	private static boolean isLostSagaStun(MobEffectEvent.Remove event) {
		return event.getEffect().equals(LostSagaItemModMobEffects.LOST_SAGA_STUN);
	}

	/**
	 * Counts incoming hits on a stunned target. Example: a fresh stun holds 0 hits, and the next
	 * three damage events store 1, 2 and 3; on the third, the effect is removed and the data
	 * cleared. If the flag is still set but the effect is already gone, the data is cleared and
	 * the hit is not counted.
	 */
	@SubscribeEvent
	public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		if (victim.level().isClientSide())
			return;
		var nbt = victim.getPersistentData();

		if (!nbt.getBoolean("WarHornLostSagaStunActive"))
			return;

		if (!victim.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN)) {
			clearWarHornLostSagaStunData(victim);
			return;
		}

		int hitCount = nbt.getInt("WarHornLostSagaStunHits") + 1;
		nbt.putInt("WarHornLostSagaStunHits", hitCount);

		if (hitCount >= 3) {
			victim.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
			clearWarHornLostSagaStunData(victim);
		}
	}

	@SubscribeEvent
	public static void onLostSagaStunExpired(MobEffectEvent.Expired event) {
		if (isLostSagaStun(event))
			clearWarHornLostSagaStunData(event.getEntity());
	}

	@SubscribeEvent
	public static void onLostSagaStunRemoved(MobEffectEvent.Remove event) {
		if (isLostSagaStun(event))
			clearWarHornLostSagaStunData(event.getEntity());
	}

	/**
	 * Runs on each server player tick, in this order: cooldown countdown, upkeep of the
	 * fall-damage modifier, then the slot lock and timer of a running skill.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide())
			return;

		var pData = player.getPersistentData();
		// Counts down one per tick and stops at 0, so the stored value is the number of ticks left
		// before a recast.
		if (pData.getInt("WarHorn_CD") > 0)
			pData.putInt("WarHorn_CD", pData.getInt("WarHorn_CD") - 1);

		var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WAR_HORN.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// The modifier scales from 0 at level 1 to -0.30 at level 30; level 11 gives -(10 *
			// 0.30 / 29) ≈ -0.1034. It is only rewritten when it is missing or off by more than
			// 0.001. At level 1 nothing is ever added, so each tick only runs a removal.
			double dexBonus = -((effectiveLvl - 1) * 0.30D / 29.0D);
			if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001D)) {
				fallAttr.removeModifier(DEX_ID);
				if (effectiveLvl > 1)
					fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
			}
		}, () -> {
			// Without an active horn the modifier is dropped, so the bonus ends when the horn
			// does.
			if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) {
				fallAttr.removeModifier(DEX_ID);
			}
		});

		if (pData.getBoolean("WarHornActive")) {
			// Forces the selection back to the saved hotbar slot every tick, so the player cannot
			// switch away from the horn item while the skill runs.
			player.getInventory().selected = pData.getInt("WarHornLockedSlot");
			int timer = pData.getInt("WarHornTimer");

			if (timer > 0) {
				pData.putInt("WarHornTimer", timer - 1);
			} else {
				cancelSkill(player);
			}
		}
	}

	/**
	 * Ends the skill. The flag is cleared before anything else, so later calls from the timer,
	 * death or logout return at the guard and the restore runs at most once per cast.
	 */
	private static void cancelSkill(ServerPlayer player) {
		var pData = player.getPersistentData();
		if (!pData.getBoolean("WarHornActive"))
			return;

		pData.putBoolean("WarHornActive", false);
		LsstopProcedure.execute(player);

		int lockedSlot = pData.getInt("WarHornLockedSlot");

		// Removes every horn item, wherever it was moved, before the saved stacks go back.
		net.minecraft.world.item.Item hornItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse("lost_saga_item:war_horn_skill"));
		// A count of -1 removes without limit, and the crafting grid is searched as well as the
		// inventory.
		player.getInventory().clearOrCountMatchingItems(s -> s.is(hornItem), -1, player.inventoryMenu.getCraftSlots());
		ItemStack displacedMain = ItemStack.EMPTY;
		ItemStack displacedOff = ItemStack.EMPTY;

		if (pData.contains("WarHornSavedItem")) {
			// Puts the saved stack into the locked slot. Anything placed there meanwhile is kept.
			displacedMain = player.getInventory().getItem(lockedSlot);
			player.getInventory().setItem(lockedSlot, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("WarHornSavedItem")));
		}

		if (pData.contains("WarHornSavedOffhand")) {
			displacedOff = player.getOffhandItem();
			player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("WarHornSavedOffhand")));
		}

		// Whatever sat in the slot or the offhand goes back into the inventory;
		// placeItemBackInInventory drops it when there is no room.
		if (!displacedMain.isEmpty())
			player.getInventory().placeItemBackInInventory(displacedMain);
		if (!displacedOff.isEmpty())
			player.getInventory().placeItemBackInInventory(displacedOff);

		// WarHornLockedSlot stays behind, but it is only read while WarHornActive is true, which
		// is now false.
		pData.remove("WarHornSavedItem");
		pData.remove("WarHornSavedOffhand");
	}

	/**
	 * Death and logout end a running skill early, so the saved items are returned instead of being
	 * left in persistent data.
	 */
	@SubscribeEvent
	public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			if (p.getPersistentData().getBoolean("WarHornActive"))
				cancelSkill(p);
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			if (p.getPersistentData().getBoolean("WarHornActive"))
				cancelSkill(p);
		}
	}

	/**
	 * Rebuilds the item cooldown from the tick counter stored in persistent data, which stays with
	 * the player.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			int cd = player.getPersistentData().getInt("WarHorn_CD");
			if (cd > 0)
				player.getCooldowns().addCooldown(LostSagaItemModItems.WAR_HORN.get(), cd);
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class WarHornTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.WAR_HORN.get()) {
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");

				int effectiveLvl = Math.max(1, lvl);
				float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;

				float ccSec = (200.0f + Math.round((effectiveLvl - 1) * 100.0f / 29.0f)) / 20.0f;
				float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
				float finalCdSec = rawCdSec * (1.0f - cdr);

				// One decimal, then ".0" is stripped: 30.0 shows as "30" and 12.4 stays "12.4".
				String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
				String ccText = String.format(java.util.Locale.ROOT, "%.1f", ccSec).replace(".0", "");
				// The percentage is truncated, so a cdr of 0.257 shows as "-25%".
				String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:war_horn")).withColor(0xFFFFFF));
				String nameColor = evo > 0 ? "§d" : "§e";
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "War Horn +" + lvl)));
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				String pad = "§r         ";
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
				event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fCast: Blowing the horn to stun entity"));
				event.getToolTip().add(i++, Component.literal(" §7CC: " + ccText + "s (Canceled after 3 hits)"));
				event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
			}
		}
	}
}
