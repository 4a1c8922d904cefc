/*
 * Server-side passive for the Tyr Cloak curio. On each post-tick, while
 * LostSagaCuriosFilter.findActive finds the cloak, it keeps a level-scaled fall-damage modifier in
 * sync and strips a fixed set of harmful effects, fire, freezing, scale changes and overlapping
 * cobwebs; the else branch removes the modifier once the cloak is gone. An incoming-damage
 * listener cancels fire, hot-floor and freeze damage while the cloak is active. Both paths share
 * triggerCleanseVfx, which is rate-limited by a per-player "TyrCloak_VfxCD" counter that the tick
 * handler counts down. A client-only nested listener rewrites the cloak's tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class TyrCloakHandler {

	/**
	 * Plays a chime, one flash and 15 end-rod particles, then arms a 60-tick cooldown in
	 * persistent data. onPlayerTick lowers it by one per tick, so calls made while it is above
	 * zero are ignored. Feedback therefore appears at most about once per 60 ticks, even when
	 * damage or debuffs are removed on every tick.
	 */
	private static void triggerCleanseVfx(ServerPlayer sp) {
		CompoundTag nbt = sp.getPersistentData();
		if (nbt.getInt("TyrCloak_VfxCD") <= 0) {
			ServerLevel sl = (ServerLevel) sp.level();
			sl.playSound(null, sp.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2F, 1.5F);
			LostSagaParticleHelper.force(sl, ParticleTypes.FLASH, sp.getX(), sp.getY() + 1.0, sp.getZ(), 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(sl, ParticleTypes.END_ROD, sp.getX(), sp.getY() + 1.0, sp.getZ(), 15, 0.4, 0.5, 0.4, 0.05);
			nbt.putInt("TyrCloak_VfxCD", 60);
		}
	}

	// ── Passive: Anti-Debuff + Cobweb Immunity + Fall Damage Reduction ──
	@SubscribeEvent
	public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		CompoundTag nbt = player.getPersistentData();
		// The countdown runs before the cloak check, so it keeps expiring after the cloak is
		// unequipped.
		int vfxCd = nbt.getInt("TyrCloak_VfxCD");
		if (vfxCd > 0) nbt.putInt("TyrCloak_VfxCD", vfxCd - 1);

		net.minecraft.world.entity.ai.attributes.AttributeInstance dexAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
		// A fixed id lets the same modifier be found, replaced or removed on later ticks.
		ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "tyr_cloak_dex");

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_CLOAK.get()).ifPresentOrElse(result -> {
			// GearLevel comes from the stack's custom data and is 0 when that is absent; Math.max
			// then treats level 0 as level 1.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);

			// Dexterity stat bonus: each level = -1% fall damage multiplier (= more agile dexterity)
			double dexBonus = effectiveLvl * -0.01;
			// For example, GearLevel 5 gives -0.05, which is added to the fall damage multiplier
			// (1.0 becomes 0.95).
			if (dexAttr != null) {
				AttributeModifier mod = dexAttr.getModifier(idDex);
				// The modifier is rebuilt only when it is missing or differs by more than 0.001.
				// This stops it being re-added every tick, and a level change still takes effect
				// on the next tick.
				if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
					dexAttr.removeModifier(idDex);
					// A transient modifier is not saved with the player; the tick handler puts it
					// back after a reload.
					dexAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}

			// ── ANTI-DEBUFF + COBWEB CLEANSE ──
			boolean cleansed = false;
			ServerLevel world = (ServerLevel) player.level();

			// Mob Effects — Full immunity: Weakness, Nausea, Levitation, Mining Fatigue, Infestation, Darkness, Blindness, Oozing, Wind Charged, Bad Omen, Hunger, Slowness I-II
			if (player.hasEffect(MobEffects.WEAKNESS)) { player.removeEffect(MobEffects.WEAKNESS); cleansed = true; }
			if (player.hasEffect(MobEffects.CONFUSION)) { player.removeEffect(MobEffects.CONFUSION); cleansed = true; }
			if (player.hasEffect(MobEffects.LEVITATION)) { player.removeEffect(MobEffects.LEVITATION); cleansed = true; }
			if (player.hasEffect(MobEffects.DIG_SLOWDOWN)) { player.removeEffect(MobEffects.DIG_SLOWDOWN); cleansed = true; }
			if (player.hasEffect(MobEffects.INFESTED)) { player.removeEffect(MobEffects.INFESTED); cleansed = true; }
			if (player.hasEffect(MobEffects.DARKNESS)) { player.removeEffect(MobEffects.DARKNESS); cleansed = true; }
			if (player.hasEffect(MobEffects.BLINDNESS)) { player.removeEffect(MobEffects.BLINDNESS); cleansed = true; }
			if (player.hasEffect(MobEffects.OOZING)) { player.removeEffect(MobEffects.OOZING); cleansed = true; }
			if (player.hasEffect(MobEffects.WIND_CHARGED)) { player.removeEffect(MobEffects.WIND_CHARGED); cleansed = true; }
			if (player.hasEffect(MobEffects.BAD_OMEN)) { player.removeEffect(MobEffects.BAD_OMEN); cleansed = true; }
			if (player.hasEffect(MobEffects.HUNGER)) { player.removeEffect(MobEffects.HUNGER); cleansed = true; }
			MobEffectInstance slowness = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
			if (slowness != null && slowness.getAmplifier() <= 1) { player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN); cleansed = true; }

			// Fire, Freeze
			if (player.getRemainingFireTicks() > 0) { player.clearFire(); cleansed = true; }
			if (player.getTicksFrozen() > 0) { player.setTicksFrozen(0); cleansed = true; }

			// Shrink / unwanted scale modifiers
			net.minecraft.world.entity.ai.attributes.AttributeInstance scaleAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
			// Any scale other than 1.0 triggers the cleanse. It removes every scale modifier,
			// whatever its source, and resets the base value to 1.0.
			if (scaleAttr != null && scaleAttr.getValue() != 1.0) {
				// The loop iterates a copy, so removeModifier does not change the collection being
				// walked.
				java.util.List<net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers = new java.util.ArrayList<>(scaleAttr.getModifiers());
				for (net.minecraft.world.entity.ai.attributes.AttributeModifier mod : modifiers) {
					scaleAttr.removeModifier(mod);
				}
				scaleAttr.setBaseValue(1.0);
				cleansed = true;
			}

			// Cobweb immunity (with VFX on cleanse)
			net.minecraft.world.phys.AABB box = player.getBoundingBox();
			// BlockPos.containing floors each coordinate, so every block the box touches is
			// scanned. For example, box X from 0.7 to 1.3 gives x = 0..1.
			net.minecraft.core.BlockPos min = net.minecraft.core.BlockPos.containing(box.minX, box.minY, box.minZ);
			net.minecraft.core.BlockPos max = net.minecraft.core.BlockPos.containing(box.maxX, box.maxY, box.maxZ);
			for (int x = min.getX(); x <= max.getX(); x++) {
				for (int y = min.getY(); y <= max.getY(); y++) {
					for (int z = min.getZ(); z <= max.getZ(); z++) {
						net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(x, y, z);
						// Passing false to destroyBlock drops no item.
						if (world.getBlockState(p).is(net.minecraft.world.level.block.Blocks.COBWEB)) { world.destroyBlock(p, false); cleansed = true; }
					}
				}
			}

			// Feedback runs once per tick after all checks, and the cooldown may still suppress
			// it.
			if (cleansed) triggerCleanseVfx(player);

		}, () -> {
			if (dexAttr != null && dexAttr.hasModifier(idDex)) dexAttr.removeModifier(idDex);
		});
	}

	// ── Damage Immunity: Fire, Lava, Magma, Freeze ──
	@SubscribeEvent
	public static void onLivingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
		// Each listed source is cancelled before it can deal damage. IS_FIRE covers the
		// fire-tagged types, HOT_FLOOR covers magma blocks, and FREEZE covers powder snow
		// freezing.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_CLOAK.get()).ifPresent(result -> {
			if (event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE) || event.getSource().is(net.minecraft.world.damagesource.DamageTypes.HOT_FLOOR) || event.getSource().is(net.minecraft.world.damagesource.DamageTypes.FREEZE)) {
				event.setCanceled(true);
				triggerCleanseVfx(player);
			}
		});
	}

	// ── Tooltip ──
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class TyrCloakTooltip {
		/**
		 * LOWEST priority runs this after other tooltip listeners, so its rewrite sees their lines
		 * and replaces the first one.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.TYR_CLOAK.get()) {
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				// Existing "Slot:" lines are dropped so that the one inserted below is the only
				// one.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
				String pad = "§r         ";
				net.minecraft.network.chat.MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:tyr_cloak")).withColor(0xFFFFFF));
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §e" + "Tyr Cloak +" + lvl)));
				// i is the insertion index, so the added lines follow the name in order and push
				// any earlier lines down.
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
				// This shows the raw GearLevel, which is 0 when the data is absent, while the tick
				// handler applies at least level 1.
				event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§bPassive: Anti-Debuff"));
				event.getToolTip().add(i++, Component.literal(" §7Effect: Immune from Negative effects"));
				event.getToolTip().add(i++, Component.literal(" §7Effect: Immune from Hazard effect"));
			}
		}
	}
}
