/*
 * Implements a worn cloak that lets a player's hits spend stored energy to infect enemies with a
 * virus effect. While infected, a target has its armor stats zeroed, loses certain protective
 * effects and takes extra damage from fire, lava and poison. The player tick keeps the energy, its
 * regeneration and a fall-damage modifier in persistent data. The incoming-damage handler spends
 * the energy and applies the infection. The entity tick runs each infection and restores the
 * stripped stats at its end, and the static flag stops that tick's own damage from counting as a
 * new hit.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class ParasiteCloakHandler {

	// Set while the infection's tick damage is being dealt, so onHitTarget does not treat it as a hit.
	private static boolean parasiteTickDamage = false;

	/**
	 * Returns true for the owner, any villager, tamed or ownable entities owned by the player,
	 * entities whose persistent OwnerUUID matches, and any entity whose registry path contains
	 * "summon". It screens both the struck target and every entity in the area spread.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (e == owner) return true;
		if (e instanceof Villager) return true;
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
		if (e instanceof OwnableEntity ownable && owner.equals(ownable.getOwner())) return true;

		CompoundTag nbt = e.getPersistentData();
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		return entityId.contains("summon");
	}

	/**
	 * Runs on both sides after each player tick. Server and client each keep their own copy of the
	 * energy values in persistent data.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		CompoundTag nbt = player.getPersistentData();
		Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_CLOAK.get());
		AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

		final ResourceLocation FALL_MOD_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "parasite_cloak_dex");
		if (activeGear.isPresent()) {
			// A missing custom-data component reads as level 0, and a negative level is clamped to
			// 0.
			int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA) ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(0, lvl);

			if (!player.level().isClientSide()) {
				// Each level gives 0.02, so level 5 gives 0.10, which is added as -0.10 to the
				// fall damage multiplier.
				double dexBonus = ((2 * effectiveLvl) * 0.01);
				if (fallAttr != null) {
					var mod = fallAttr.getModifier(FALL_MOD_ID);
					// The modifier is replaced only when it is missing or its amount is off by
					// more than 0.001, so it is not rebuilt every tick. At level 0 the old one is
					// removed and none is added.
					if (mod == null || Math.abs(mod.amount() - (-dexBonus)) > 0.001) {
						fallAttr.removeModifier(FALL_MOD_ID);
						if (dexBonus > 0) fallAttr.addTransientModifier(new AttributeModifier(FALL_MOD_ID, -dexBonus, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}
			// Math.round of a float gives an int. Level 3 gives 4.9999998, which rounds to 5, for
			// a max of 55. Level 6 rounds to 10, for 60.
			double maxEnergy = 50 + Math.round(1.6666666F * effectiveLvl);
			if (!nbt.contains("parasite_cloak_energy")) nbt.putDouble("parasite_cloak_energy", 0.0);

			// Energy is spent in onHitTarget, which returns on the client. So the client mirrors
			// the 50-point cost by watching the cooldown that a hit starts or refreshes. The flag
			// makes sure it is taken once per start or refresh, not on every tick of it.
			if (player.level().isClientSide()) {
				if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.PARASITE_CLOAK.get())) {
					float cdPct = player.getCooldowns().getCooldownPercent(LostSagaItemModItems.PARASITE_CLOAK.get(), 0.0f);
					if (!nbt.getBoolean("ParasiteClientSync") || cdPct > nbt.getFloat("ParasiteClientCd")) {
						double currentClientEnergy = nbt.getDouble("parasite_cloak_energy");
						nbt.putDouble("parasite_cloak_energy", Math.max(0, currentClientEnergy - 50.0));
						nbt.putBoolean("ParasiteClientSync", true);
					}
					// Stored so the next tick can see whether the percentage went up, which means
					// a new hit refreshed the cooldown.
					nbt.putFloat("ParasiteClientCd", cdPct);
				} else nbt.putBoolean("ParasiteClientSync", false);
			}

			// Below max, a counter adds 10 energy every 20 ticks, capped at max. Starting from 0
			// with a max of 50, it refills in 100 ticks. At full the counter stays at 0, so the
			// first regeneration after a spend waits a full 20 ticks.
			double currentEnergy = nbt.getDouble("parasite_cloak_energy");
			if (currentEnergy < maxEnergy) {
				int regenTick = nbt.getInt("ParasiteRegenTick") + 1;
				if (regenTick >= 20) {
					nbt.putDouble("parasite_cloak_energy", Math.min(maxEnergy, currentEnergy + 10.0));
					regenTick = 0;
				}
				nbt.putInt("ParasiteRegenTick", regenTick);
			} else nbt.putInt("ParasiteRegenTick", 0);
			nbt.putDouble("parasite_cloak_max_energy", maxEnergy);
		} else {
			// Without the cloak, the server drops the fall modifier and energy is zeroed, so
			// re-equipping starts empty.
			if (!player.level().isClientSide() && fallAttr != null && fallAttr.hasModifier(FALL_MOD_ID)) fallAttr.removeModifier(FALL_MOD_ID);
			if (nbt.contains("parasite_cloak_energy")) {
				nbt.putDouble("parasite_cloak_energy", 0);
				nbt.remove("ParasiteRegenTick");
				nbt.remove("ParasiteClientSync");
			}
		}
	}

	/**
	 * Fires before the damage is applied, on the server side only. The client learns of a spend
	 * only through the cooldown.
	 */
	@SubscribeEvent
	public static void onHitTarget(LivingIncomingDamageEvent event) {
		Entity attacker = event.getSource().getEntity();
		LivingEntity target = event.getEntity();

		// STRICT CHECK: Only trigger on Server + Player Attacker
		if (target.level().isClientSide() || !(attacker instanceof ServerPlayer player)) return;
		// Skips damage dealt by the infection's own ticks, which would otherwise respend energy
		// and reinfect.
		if (parasiteTickDamage) return;

		// FRIENDLY FIRE PROTECTION: Server Side Check
		if (isAlly(target, player)) return;

		// When the cloak isn't active, the Optional is empty and the hit goes through unchanged.
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_CLOAK.get()).ifPresent(result -> {
			CompoundTag playerNbt = player.getPersistentData();
			double currentEnergy = playerNbt.getDouble("parasite_cloak_energy");

			// Only apply if there is enough energy for one use
			if (currentEnergy >= 50) {
				// One use costs 50. At 60 energy a hit leaves 10, and a second hit is refused
				// until regeneration brings it back to 50.
				playerNbt.putDouble("parasite_cloak_energy", currentEnergy - 50);
				// This short cooldown is the signal the client watches to mirror the spend.
				player.getCooldowns().addCooldown(LostSagaItemModItems.PARASITE_CLOAK.get(), 5);
				ServerLevel world = (ServerLevel) player.level();

				int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
				int effectiveLvl = Math.max(0, lvl);

				// Above level 0, every living non-ally within 6 blocks of the target's box is
				// infected, including the target itself. At level 0 only the target is.
				if (effectiveLvl > 0) {
					AABB searchArea = target.getBoundingBox().inflate(6.0D);
					List<LivingEntity> enemies = world.getEntitiesOfClass(LivingEntity.class, searchArea, e -> e.isAlive() && !isAlly(e, player));
					for (LivingEntity enemy : enemies) applyParasite(enemy, world, player);
				} else applyParasite(target, world, player);
			}
		});
	}

	/**
	 * Stats are stripped and the sound plays only on first infection, since a second strip would
	 * save 0 as the old value. Reinfection just resets the effect to 200 ticks and updates the
	 * owner.
	 */
	private static void applyParasite(LivingEntity victim, ServerLevel world, ServerPlayer owner) {
		if (!victim.hasEffect(LostSagaItemModMobEffects.PARASITE_VIRUS)) {
			stripStat(victim, Attributes.ARMOR, "ParasiteOldArmor");
			stripStat(victim, Attributes.ARMOR_TOUGHNESS, "ParasiteOldToughness");
			stripStat(victim, Attributes.KNOCKBACK_RESISTANCE, "ParasiteOldKB");
			world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.7F);
		}
		victim.getPersistentData().putUUID("ParasiteOwnerUUID", owner.getUUID());
		victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.PARASITE_VIRUS, 200, 0, false, false));
	}

	/**
	 * Saves the attribute's base value under the key, then sets the base to 0. Modifiers on top of
	 * the base are left alone, and entities without the attribute are skipped.
	 */
	private static void stripStat(LivingEntity entity, Holder<Attribute> attr, String nbtKey) {
		AttributeInstance inst = entity.getAttribute(attr);
		if (inst != null) {
			entity.getPersistentData().putDouble(nbtKey, inst.getBaseValue());
			inst.setBaseValue(0);
		}
	}

	@SubscribeEvent
	public static void onTargetTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof LivingEntity target)) return;
		if (target.level().isClientSide()) return;

		if (target.hasEffect(LostSagaItemModMobEffects.PARASITE_VIRUS)) {
			ServerLevel world = (ServerLevel) target.level();
			int timer = target.getEffect(LostSagaItemModMobEffects.PARASITE_VIRUS).getDuration();
			// The duration counts down from 200, so the angle grows by 0.15 per tick. At 190 ticks
			// left it is 1.5 radians, and the particle circles at radius 1 about once every 42
			// ticks.
			double angle = (200 - timer) * 0.15D;
			double radius = 1.0D;
			LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, target.getX() + Math.cos(angle) * radius, target.getY() + 1.0D, target.getZ() + Math.sin(angle) * radius, 1, 0, 0, 0, 0);

			// Cleared on every tick of the infection, so these effects can't take hold again while
			// it lasts.
			target.removeEffect(MobEffects.FIRE_RESISTANCE);
			target.removeEffect(MobEffects.DAMAGE_RESISTANCE);
			target.removeEffect(MobEffects.REGENERATION);
			target.removeEffect(MobEffects.ABSORPTION);

			// If no owner was recorded or that player isn't found, the damage uses a generic
			// source.
			Player parasiteOwner = target.getPersistentData().hasUUID("ParasiteOwnerUUID") ? world.getPlayerByUUID(target.getPersistentData().getUUID("ParasiteOwnerUUID")) : null;
			// Reset in finally so an exception inside hurt can't leave the flag set, which would
			// block every later cloak hit.
			parasiteTickDamage = true;
			try {
				// Tied to the remaining duration: 1 damage every 20 ticks while burning, 4 every
				// 10 in lava and 1 every 25 while poisoned. These can stack on the same tick, as
				// at timer 100 for fire and poison.
				if (target.isOnFire() && timer % 20 == 0) target.hurt(parasiteOwner != null ? world.damageSources().playerAttack(parasiteOwner) : world.damageSources().generic(), 1.0F);
				if (target.isInLava() && timer % 10 == 0) target.hurt(parasiteOwner != null ? world.damageSources().playerAttack(parasiteOwner) : world.damageSources().generic(), 4.0F);
				if (target.hasEffect(MobEffects.POISON) && timer % 25 == 0) target.hurt(parasiteOwner != null ? world.damageSources().playerAttack(parasiteOwner) : world.damageSources().generic(), 1.0F);
			} finally {
				parasiteTickDamage = false;
			}

			// A remaining duration of 1 or less is treated as the last tick, so stats are restored
			// before the effect expires.
			if (timer <= 1) {
				restoreStat(target, Attributes.ARMOR, "ParasiteOldArmor");
				restoreStat(target, Attributes.ARMOR_TOUGHNESS, "ParasiteOldToughness");
				restoreStat(target, Attributes.KNOCKBACK_RESISTANCE, "ParasiteOldKB");
				LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, target.getX(), target.getY() + 1.0D, target.getZ(), 30, 0.5, 1.0, 0.5, 0.1);
				world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.0F, 1.5F);
			}
		}
	}

	/**
	 * Acts only when the saved key exists, then deletes it so the next infection records a fresh
	 * base value.
	 */
	private static void restoreStat(LivingEntity entity, Holder<Attribute> attr, String nbtKey) {
		CompoundTag nbt = entity.getPersistentData();
		AttributeInstance inst = entity.getAttribute(attr);
		if (inst != null && nbt.contains(nbtKey)) {
			inst.setBaseValue(nbt.getDouble(nbtKey));
			nbt.remove(nbtKey);
		}
	}

	/**
	 * Registered for the client only. Lowest priority lets it run after other tooltip listeners
	 * have added their lines.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class ParasiteTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.PARASITE_CLOAK.get()) {
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(0, lvl);
				int dexDisplay = effectiveLvl * 2;
				// Removes only the first existing line containing "Slot:" before the cloak inserts
				// its own slot line.
				for (int j = 0; j < event.getToolTip().size(); j++) {
					if (event.getToolTip().get(j).getString().contains("Slot:")) {
						event.getToolTip().remove(j);
						break;
					}
				}
				double maxEnergy = 50 + Math.round(1.6666666F * effectiveLvl);
				String targetText = effectiveLvl > 0 ? "Multiple Targets" : "Single Target";
				String pad = "§r         ";
				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:parasite_cloak")).withColor(0xFFFFFF));
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eParasite Cloak +" + lvl)));
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
				// Shows 2 per level, which matches the 0.02-per-level fall reduction that the
				// player tick applies.
				event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + dexDisplay));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fPassive: On Hit, inflicts target with Parasite Virus."));
				event.getToolTip().add(i++, Component.literal(" §7Effect: Strips armor, resistance, and increases condition damage"));
				event.getToolTip().add(i++, Component.literal(" §7Target: " + targetText));
				event.getToolTip().add(i++, Component.literal(" §7Use: 50% Energy"));
				// maxEnergy is already a whole number, so the int cast drops nothing. Level 3
				// shows 55%.
				event.getToolTip().add(i++, Component.literal(" §7Max Energy: " + (int) maxEnergy + "%"));
			}
		}
	}
}
