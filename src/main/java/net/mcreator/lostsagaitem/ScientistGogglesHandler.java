/*
 * Runs the Scientist Goggles skill on the server, keeping its state as tick counters and a stack
 * count in the player's persistent NBT. `castSkill` pays the gauge, sets the cooldown and starts
 * two timers. The per-tick handler counts those timers down. When the sphere timer expires,
 * `executeBuffSuccess` adds one stack up to an evolution-based cap, reapplies the Scientist effect
 * and purges harmful effects. Unequipping, death, logout and cloning all call
 * `resetScientistState`, which clears everything except the cooldown. A client-only nested class
 * rebuilds the item tooltip using the same cooldown formula as the cast.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.potion.NewScientistMobEffect;
import net.mcreator.lostsagaitem.procedures.Lsmcbuff1Procedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ScientistGogglesHandler {

	public static void castSkill(ServerPlayer player) {
    	// Returns before anything is checked or spent while another cast lock is active.
    	if (GlobalCastHandler.isCasting(player)) return;

    	// The filter rejects the goggles while either the cooldown or the animation timer is still
    	// running, so `found` is empty in both cases.
    	var found = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SCIENTIST_GOGGLES.get()).filter(r -> {
        	CompoundTag pData = player.getPersistentData();
        	return pData.getInt("Scientist_CD") <= 0 && pData.getInt("Scientist_AnimTimer") <= 0;
    	});
    	if (found.isEmpty()) return;

    	// Gauge is consumed only after the item checks pass; if it cannot be paid, no timers or
    	// cooldowns are set.
    	if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

    	var result = found.get();
    	CompoundTag pData = player.getPersistentData();

    	// A missing custom-data component reads as level 0, which the clamp below raises to 1.
    	int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) 
              	? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
    	int effectiveLvl = Math.max(1, Math.min(30, lvl));
    	float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
    	// Cooldown falls linearly from 1200 ticks at level 1 to 600 at level 30; e.g. level 15
    	// gives 1200 - round(14 * 20.69) = 910 ticks.
    	int rawCd = 1200 - Math.round((effectiveLvl - 1) * (600.0f / 29.0f));
    	// Helmet cooldown reduction scales the result, e.g. 910 with cdr 0.1 becomes 819 ticks.
    	int finalCd = Math.round(rawCd * (1.0f - cdr));

    	// The NBT value is what gates recasting and is counted down in `onPlayerTick`; the item
    	// cooldown below mirrors it on the client overlay.
    	pData.putInt("Scientist_CD", finalCd);
    	player.getCooldowns().addCooldown(LostSagaItemModItems.SCIENTIST_GOGGLES.get(), finalCd);

    	// Lock length matches the 16-tick animation timer set below.
    	GlobalCastHandler.lockPlayerCast(player, 16);

    	Lsmcbuff1Procedure.execute(player);

    	// The buff lands when this reaches its last tick, 12 ticks after the cast, while the
    	// animation runs 4 ticks longer.
    	pData.putInt("Scientist_SphereTimer", 12);
    	pData.putInt("Scientist_AnimTimer", 16);
    	player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
        	net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.5F);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
    	// Client-side tick events are ignored; all timer and buff logic is server-only.
    	if (!(event.getEntity() instanceof ServerPlayer player)) return;
    	ServerLevel world = (ServerLevel) player.level();
    	CompoundTag nbt = player.getPersistentData();

    	LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SCIENTIST_GOGGLES.get()).isPresent();
    	// Scans every Curios slot directly, independent of the `findActive` filter used for
    	// casting.
    	boolean hasGogglesEquipped = hasScientistEquippedAnywhere(player);

    	if (!hasGogglesEquipped) {
        	// Runs on every tick the goggles are absent, so stacks and the effect stay cleared
        	// until they are worn again.
        	resetScientistState(player);
    	}

    	// Remove the old flat passive movement modifier if it exists.
    	AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
    	ResourceLocation oldPassiveSpeedId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "scientist_speed");
    	// Strips a leftover flat speed modifier each tick if one is still attached.
    	if (speedAttr != null && speedAttr.hasModifier(oldPassiveSpeedId)) {
            speedAttr.removeModifier(oldPassiveSpeedId);
    	}

    	// --- 1. CAST COOLDOWN COUNTDOWN ---
    	int cd = nbt.getInt("Scientist_CD");
    	// The cooldown keeps counting even when the goggles are removed, because the reset never
    	// touches `Scientist_CD`.
    	if (cd > 0) nbt.putInt("Scientist_CD", cd - 1);

    	// --- 2. ANIMATION TIMER (stops the animation when it runs out) ---
    	int anim = nbt.getInt("Scientist_AnimTimer");
    	if (anim > 0) {
        	nbt.putInt("Scientist_AnimTimer", anim - 1);
        	// A value of 1 means this decrement reaches zero, so the stop procedure fires once at
        	// the end of the animation.
        	if (anim == 1) LsstopProcedure.execute(player);
    	}

    	int sphere = nbt.getInt("Scientist_SphereTimer");
    	if (sphere > 0) {
        	nbt.putInt("Scientist_SphereTimer", sphere - 1);
        	// Same last-tick pattern: the buff is applied exactly once per cast when the sphere
        	// timer runs out.
        	if (sphere == 1) executeBuffSuccess(player, world);
    	}
	}

	/**
	 * Reads `EvolutionLevel` from the active goggles and clamps it to 0–3; no active goggles gives
	 * 0.
	 */
	private static int getScientistEvolution(ServerPlayer player) {
   		if (player == null) return 0;
   		return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SCIENTIST_GOGGLES.get()).map(result -> {
            CompoundTag tag = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) 
                   	? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int evo = tag.getInt("EvolutionLevel");
            return Math.max(0, Math.min(3, evo));
   		}).orElse(0);
	}

	private static int getMaxScientistStacks(ServerPlayer player) {
        // Scientist starts at 3 maximum stacks.
        // Every Scientist evolution adds +1 maximum stack, up to 6.
        // The effect amplifier is 0-based, so levels 1-6 = amplifier 0-5.
   		int evo = getScientistEvolution(player);
   		// With evo already clamped to 0–3, this yields 3–6, e.g. evo 2 gives 5 stacks.
   		return Math.max(3, Math.min(6, 3 + evo));
	}

	private static void executeBuffSuccess(ServerPlayer player, ServerLevel world) {
    	CompoundTag nbt = player.getPersistentData();
    	int stacks = nbt.getInt("GoggleStacks");
        int maxStacks = getMaxScientistStacks(player);
    	// At the cap the count stays put, but the effect refresh, cleanse and particles below
    	// still happen.
    	if (stacks < maxStacks) {
        	stacks += 1;
        	nbt.putInt("GoggleStacks", stacks);
    	}

        // Removing first makes the new instance replace the old one outright instead of going
        // through `addEffect`'s merge rules; 3 stacks become amplifier 2.
        player.removeEffect(LostSagaItemModMobEffects.NEW_SCIENTIST);
        player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_SCIENTIST, Integer.MAX_VALUE, Math.max(0, stacks - 1), false, true, true));

    	player.clearFire();
    	// Copied so that removing effects does not alter the collection being iterated.
    	List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
    	for (MobEffectInstance effect : effects) {
        	if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            	player.removeEffect(effect.getEffect());
        	}
    	}

    	double radius = 2.5;
    	for (int i = 0; i < 150; i++) {
        	// Taking `acos(1 - 2u)` spreads points evenly over the sphere surface instead of
        	// bunching them at the poles.
        	double phi = Math.acos(1.0 - 2.0 * Math.random());
        	double theta = 2.0 * Math.PI * Math.random();
        	
        	// Only the red channel varies (0.5–1.0), giving a purple-to-pink spread.
        	float r = 0.5F + world.random.nextFloat() * 0.5F; 
        	org.joml.Vector3f color = new org.joml.Vector3f(r, 0.2F, 0.9F);
        	
        	double xOff = radius * Math.sin(phi) * Math.cos(theta);
        	double yOff = radius * Math.cos(phi);
        	double zOff = radius * Math.sin(phi) * Math.sin(theta);
        	
        	// The sphere is centred 1.2 blocks above the player's feet with radius 2.5.
        	LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5F), 
                   	player.getX() + xOff, player.getY() + 1.2 + yOff, player.getZ() + zOff, 1, 0, 0, 0, 0);
    	}
    	world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5F, 1.2F);
    	// The `true` argument shows the message on the action bar rather than in chat.
    	player.displayClientMessage(Component.literal("§d§l[!] Scientist Buff Level: " + stacks), true);
	}

	private static boolean hasScientistEquippedAnywhere(ServerPlayer player) {
   		if (player == null) return false;

   		// A one-element array lets the lambdas below set the result.
   		final boolean[] found = { false };

   		top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
       		inv.getCurios().forEach((slotId, handler) -> {
           		// Skips remaining slot types once a match is found; `return` only exits this
           		// lambda call.
           		if (found[0]) return;
           		for (int i = 0; i < handler.getStacks().getSlots(); i++) {
                		net.minecraft.world.item.ItemStack stack = handler.getStacks().getStackInSlot(i);
                		if (!stack.isEmpty() && stack.getItem() == LostSagaItemModItems.SCIENTIST_GOGGLES.get()) {
                    		found[0] = true;
                    		// Leaves the slot loop for this slot type; the flag stops later slot
                    		// types.
                    		return;
                		}
           		}
       		});
   		});

   		return found[0];
	}

	/**
	 * Clears stacks, both skill timers, the effect and the stat bonuses, but leaves `Scientist_CD`
	 * so the cooldown cannot be bypassed.
	 */
	private static void resetScientistState(ServerPlayer player) {
   		if (player == null) return;
   		CompoundTag nbt = player.getPersistentData();
   		nbt.putInt("GoggleStacks", 0);
   		nbt.remove("Scientist_SphereTimer");
   		// Checked before removal so the stop procedure runs only when an animation was actually
   		// playing.
   		if (nbt.getInt("Scientist_AnimTimer") > 0) LsstopProcedure.execute(player);
   		nbt.remove("Scientist_AnimTimer");
   		player.removeEffect(LostSagaItemModMobEffects.NEW_SCIENTIST);
        NewScientistMobEffect.clearScientistStats(player);
	}

	@SubscribeEvent
	public static void onScientistDeath(LivingDeathEvent event) {
   		// Stacks and the effect do not survive death.
   		if (event.getEntity() instanceof ServerPlayer player) {
       		resetScientistState(player);
   		}
	}

	@SubscribeEvent
	public static void onScientistLogout(PlayerEvent.PlayerLoggedOutEvent event) {
   		// Logging out drops all stacks, so they never persist into the next session.
   		if (event.getEntity() instanceof ServerPlayer player) {
       		resetScientistState(player);
   		}
	}

	@SubscribeEvent
    public static void onScientistClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Always reset the custom Scientist state after death/dimension/clone transitions.
            resetScientistState(player);
        }
    }

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public static class ScientistTooltip {
    	/**
    	 * `LOWEST` priority lets this handler edit the tooltip after other listeners have added
    	 * their lines.
    	 */
    	@SubscribeEvent(priority = EventPriority.LOWEST)
    	public static void onTooltip(ItemTooltipEvent event) {
        	ItemStack stack = event.getItemStack();
        	if (stack.getItem() != LostSagaItemModItems.SCIENTIST_GOGGLES.get()) return;

        	CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
        	int lvl = tag.getInt("GearLevel");
        	int effectiveLvl = Math.max(1, Math.min(30, lvl));
            // The passive speed line may show 0, while the cooldown uses a level of at least 1.
            int passiveLvl = Math.max(0, Math.min(30, lvl));

        	// Drops any existing slot line so the one added below is not duplicated.
        	event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

        	// A missing or non-player entity falls through to zero reduction.
        	float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p 
                  	? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
        	// Same formula as `castSkill` in seconds: 60 s at level 1, 30 s at level 30.
        	float rawCdSec = (1200.0f - Math.round((effectiveLvl - 1) * (600.0f / 29.0f))) / 20.0f;
        	float finalCdSec = rawCdSec * (1.0f - cdr);
        	String cdText = String.valueOf(Math.round(finalCdSec));
        	// The percentage is truncated, e.g. cdr 0.155 shows -15%.
        	String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

        	String pad = "§r         "; 
        	int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));

        	MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:scientist_goggles")).withColor(0xFFFFFF));
        	String nameColor = evo > 0 ? "§d" : "§e";
        	String evoName = evo > 0 ? " Evolution " + (evo == 1 ? "I" : (evo == 2 ? "II" : "III")) : "";
        	// Replaces the first tooltip line, the item name, with the icon glyph, level and
        	// evolution suffix.
        	event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Scientist Goggles +" + lvl + evoName)));

        	// New lines are inserted starting just below the name.
        	int i = 1;
        	event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
        	event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
        	event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§7Cast: Purify and upgrade Stack Effect"));
        	event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
        	event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        	event.getToolTip().add(i++, Component.literal(""));
        	event.getToolTip().add(i++, Component.literal(" §7Effect I : Speed +10 | Defense +10 | Dexterity +10"));
        	event.getToolTip().add(i++, Component.literal(" §7Effect II : Heart +10"));
        	event.getToolTip().add(i++, Component.literal(" §7Effect III : Attack Skill +10%"));
        	// Each evolution level adds one effect line, matching the extra stack it unlocks in
        	// `getMaxScientistStacks`.
        	if (evo >= 1) event.getToolTip().add(i++, Component.literal(" §7Effect IV : HelmCD +10%"));
        	if (evo >= 2) event.getToolTip().add(i++, Component.literal(" §7Effect V : AccCD +10%"));
        	if (evo >= 3) event.getToolTip().add(i++, Component.literal(" §7Effect VI : ArmorCD +10%"));
        	event.getToolTip().add(i++, Component.literal(""));
        	if (Screen.hasShiftDown()) {
            	event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
            	event.getToolTip().add(i++, Component.literal("§7Evo I : Unlock Stack 4"));
            	event.getToolTip().add(i++, Component.literal("§7Evo II : Unlock Stack 5"));
            	event.getToolTip().add(i++, Component.literal("§7Evo III : Unlock Stack 6"));
        	} else {
            	event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
        	}
        	event.getToolTip().add(i++, Component.literal("§8[Death, logout, or removing item resets stacks]"));
		}
	}
}
