/*
 * Tracks kill energy for a worn Vampire Circlet, turns a full bar into a delayed heal, adds a
 * gear-level speed bonus, and rewrites the item's tooltip. onMobKill adds energy to the player's
 * persistent data. When the bar reaches 100 it starts a 30-tick timer, and onPlayerTick counts
 * that timer down once per server tick. When the timer ends, onPlayerTick resets energy to zero
 * and heals the player with particles and sound. The two server handlers share state only through
 * the persistent-data keys, and taking the circlet off clears the energy, the timer and the speed
 * modifier.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class VampireCircletHandler {

	// ID ควบคุมสปีด (อิงระดับเกียร์)
	private static final ResourceLocation VAMPIRE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "vampire_circlet_speed");

	/**
	 * Runs for every living death, but only counts kills whose damage source entity is a server
	 * player who has an active circlet.
	 */
	@SubscribeEvent
	public static void onMobKill(LivingDeathEvent event) {
		if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VAMPIRE_CIRCLET.get()).ifPresent(result -> {
			CompoundTag data = player.getPersistentData();

			// While the full timer is running, extra kills add nothing, so kills made during the
			// 1.5-second burst window are lost rather than banked.
			if (data.getInt("vampire_circlet_full_timer") > 0) return;

			double maxEnergy = 100.0;

			if (!data.contains("vampire_circlet_energy")) data.putDouble("vampire_circlet_energy", 0.0);

			double energy = data.getDouble("vampire_circlet_energy");
			// Starting from empty, kills give 35, 70, then 105, so the third kill crosses 100 and
			// the value is clamped to 100 below.
			double gain = 35.0; // 3 ฆ่า = 100%

			energy += gain;

			// เช็คว่าเต็มจริงไหม
			if (energy >= maxEnergy) {
				data.putDouble("vampire_circlet_energy", 100.0);
				data.putInt("vampire_circlet_full_timer", 30); // 1.5 วินาที

			} else {
				data.putDouble("vampire_circlet_energy", energy);
			}

			data.putDouble("vampire_circlet_max_energy", 100.0);

			// ใส่ Cooldown ให้ไอเท็มนี้ 5 Tick (0.25 วินาที)
			player.getCooldowns().addCooldown(LostSagaItemModItems.VAMPIRE_CIRCLET.get(), 5);
		});
	}

	/**
	 * Runs after every server-side player tick, so the speed modifier and the burst countdown
	 * advance one step per tick.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		CompoundTag data = player.getPersistentData();
		var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

		Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VAMPIRE_CIRCLET.get());

		if (activeGear.isPresent()) {
			// 1. อ่านเลเวล
			int rawLvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA) ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			// Negative levels become 0 for the speed bonus, but the heal formula uses at least 1,
			// so level 0 heals the same as level 1.
			int level = Math.max(0, rawLvl);
			int lvlForFormula = Math.max(1, rawLvl);

			// 2. เรื่องสปีด (+2% ต่อเลเวล)
			double speedBonus = level * 0.02;

			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(VAMPIRE_SPEED_ID);
				// The modifier is only rebuilt when its amount drifts by more than 0.001 from the
				// target. Level 5 gives 0.10, and ADD_MULTIPLIED_BASE turns that into +10% of base
				// speed.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(VAMPIRE_SPEED_ID);
					speedAttr.addTransientModifier(new AttributeModifier(VAMPIRE_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}

			double maxEnergy = 100.0;

			if (!data.contains("vampire_circlet_energy")) data.putDouble("vampire_circlet_energy", 0.0);
			data.putDouble("vampire_circlet_max_energy", maxEnergy);

			// 4. ระบบ Passive
			int overloadTimer = data.getInt("vampire_circlet_full_timer");
			// The timer set by onMobKill is counted here, and energy is pinned at 100 so the bar
			// stays full for the whole countdown.
			if (overloadTimer > 0) {
				overloadTimer--;
				data.putInt("vampire_circlet_full_timer", overloadTimer);

				data.putDouble("vampire_circlet_energy", 100.0);

				// Fires once, on the tick the timer drops from 1 to 0. At level 3 the heal is 2.0
				// + 0.2667 × 3 ≈ 2.8 health.
				if (overloadTimer <= 0) {
					data.putDouble("vampire_circlet_energy", 0.0);
					float healAmount = 2.0f + (0.26666668f * lvlForFormula);
					player.heal(healAmount);

					ServerLevel sl = (ServerLevel) player.level();
					// ระเบิดความเจ็บปวด
					LostSagaParticleHelper.force(sl,ParticleTypes.DAMAGE_INDICATOR, player.getX(), player.getY() + 1, player.getZ(), 20, 0.4, 0.4, 0.4, 0.1);
					// รักษาหัวใจ
					LostSagaParticleHelper.force(sl,ParticleTypes.HEART, player.getX(), player.getY() + 1.5, player.getZ(), 10, 0.5, 0.5, 0.5, 0.05);
					// A null player argument sends the sound to everyone nearby, including this
					// player.
					player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.8f, 1.4f);
				}
			}

		} else {
			// --- กรณี: ไม่ได้ใส่มงกุฏ ---
			if (data.contains("vampire_circlet_energy")) {
				// Only writes when the energy key exists, so a player who never wore the circlet
				// gets no new data. The timer is cleared so a pending burst cannot fire later.
				data.putDouble("vampire_circlet_energy", 0.0);
				data.putInt("vampire_circlet_full_timer", 0);
			}
			if (speedAttr != null && speedAttr.hasModifier(VAMPIRE_SPEED_ID)) {
				speedAttr.removeModifier(VAMPIRE_SPEED_ID);
			}
		}
	}

	// Client Tooltip
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class VampireCircletTooltip {
		/**
		 * LOWEST priority lets this listener run after others, so its rewrite of the list is the
		 * last one applied.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.VAMPIRE_CIRCLET.get()) return;
			CompoundTag t = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int rawLvl = t.getInt("GearLevel");
			int level = Math.max(0, rawLvl);
			int lvlForFormula = Math.max(1, rawLvl);
			int speedDisplay = level * 2;
			// Drops every existing line containing "Slot:" before the custom slot line is
			// inserted, so it is not shown twice.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
			float healAmount = 2.0f + (0.26666668f * lvlForFormula);
			// Health is halved into hearts, formatted to one decimal and stripped of ".0". Level 0
			// or 1 gives 2.27 / 2 → "1.1", and level 3 gives 2.8 / 2 → "1.4".
			String healHearts = String.format(java.util.Locale.ROOT, "%.1f", healAmount / 2.0f).replace(".0", "");
			String IND = "§r         ";
			MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:vampire_circlet")).withColor(16777215));
			// Index 0 is the name line. It is replaced with the icon glyph from the item's font
			// followed by the level.
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eVampire Circlet +" + rawLvl)));
			// The new lines are inserted one after another directly below the name, ahead of any
			// remaining original lines.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(IND + "§6Slot: §eHelmet"));
			event.getToolTip().add(i++, Component.literal(IND + "§9Speed +" + speedDisplay));
			event.getToolTip().add(i++, Component.literal(IND));
			event.getToolTip().add(i++, Component.literal("§fPassive: Soul Harvest"));
			event.getToolTip().add(i++, Component.literal(" §7Effect: Grants instant health after killing 3 entities."));
			event.getToolTip().add(i++, Component.literal(" §7HP Bonus: " + healHearts + " Hearts"));
		}
	}
}
