/*
 * Applies a stacking debuff from a worn dagger. When a player, an entity whose persistent data
 * names an owner player, or a tamed pet hurts a target, and LostSagaCuriosFilter finds the dagger
 * on that player with at least 30 energy, the target gains a Despair stack, up to three. The
 * entity tick handler counts down a 10-tick re-trigger guard and deals stack-scaled damage
 * whenever the remaining duration is a multiple of 20. While that damage runs, a flag on the
 * victim keeps it from re-entering the hit handler. The player tick handler regenerates energy and
 * keeps a fall damage modifier in step with gear level, and the nested client class rewrites the
 * tooltip; all shared state lives in attacker and victim persistent data.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
public class DespairDaggerHandler {

    /**
     * Fixed id of the transient FALL_DAMAGE_MULTIPLIER modifier, so onPlayerTick can find, replace
     * or remove only this one modifier.
     */
    private static final ResourceLocation DAGGER_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "despair_dagger_dex");

    /**
     * TRIGGER: Activates on Hit
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        CompoundTag victimNbt = victim.getPersistentData();

        // 1. IMMEDIATE BYPASS (Don't process our own DoT damage)
        if (victimNbt.getBoolean("DespairDoTTick")) return;

        // 2. TIMER CHECK (Is the immunity timer still running?)
        if (victimNbt.getInt("DespairIFrame") > 0) return;

        // 3. GATHER INFO & FIND OWNER
        Entity sourceEntity = event.getSource().getEntity();
        // Damage with no causing entity, such as falling or fire, never triggers the dagger.
        if (sourceEntity == null) return;

        // The attacker is resolved in order: a direct ServerPlayer, then an OwnerUUID tag on the
        // source looked up in the victim's level, and only when that tag is absent, a tamed
        // animal's owner. A tagged source whose owner is not in the level leaves attacker null and
        // does not fall back to the pet owner.
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        }
        else {
            CompoundTag srcNbt = sourceEntity.getPersistentData();
            if (srcNbt.contains("OwnerUUID")) {
                Player p = victim.level().getPlayerByUUID(srcNbt.getUUID("OwnerUUID"));
                if (p instanceof ServerPlayer sp) attacker = sp;
            }
            else if (sourceEntity instanceof TamableAnimal pet && pet.getOwner() instanceof ServerPlayer sp) {
                attacker = sp;
            }
        }

        // This also ignores a player's own summons or pets hitting that player.
        if (attacker == null || victim.getUUID().equals(attacker.getUUID())) return;

        // 4. ENERGY & CURIOS CHECK
        CompoundTag data = attacker.getPersistentData();
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(attacker, LostSagaItemModItems.DESPAIR_DAGGER.get());

        if (activeGear.isPresent()) {
            double energy = data.getDouble("despair_dagger_energy");
            // Each trigger costs exactly 30 energy, which onPlayerTick refills. With 25 stored
            // nothing happens and no stack is applied; with 45 stored, 15 remains.
            if (energy >= 30.0) {
                // Consume Energy
                data.putDouble("despair_dagger_energy", energy - 30.0);
                // The client branch of onPlayerTick watches this item cooldown so it can mirror
                // the 30-energy deduction on its own copy of the energy value.
                attacker.getCooldowns().addCooldown(LostSagaItemModItems.DESPAIR_DAGGER.get(), 5);

                // 5. CALCULATE GEAR LEVEL
                int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA)
                        ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                // A missing CUSTOM_DATA component or GearLevel key reads as 0, and negative levels
                // clamp to 0.
                int effectiveLvl = Math.max(0, lvl);

                // 6. APPLY STACK LOGIC
                int currentAmp = -1;
                MobEffectInstance existing = victim.getEffect(LostSagaItemModMobEffects.DESPAIR);
                if (existing != null) {
                    currentAmp = existing.getAmplifier();
                }

                // With no effect currentAmp stays -1, so the first hit gives amplifier 0 (one
                // stack), then 1, then 2, where it caps at three stacks. Each hit also restarts
                // the duration at 200 ticks.
                int nextAmp = Math.min(2, currentAmp + 1);
                victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.DESPAIR, 200, nextAmp, false, true));

                // 7. SET PROTECTION
                victimNbt.putInt("DespairGearLevel", effectiveLvl);
                // Both values are overwritten on every trigger, so the latest attacker owns the
                // damage ticks and sets their scaling.
                victimNbt.putUUID("DespairOwnerUUID", attacker.getUUID());

                // Set the immunity timer to 10 ticks so this trigger cannot fire again immediately
                victimNbt.putInt("DespairIFrame", 10);

                // 8. SOUND
                ServerLevel world = (ServerLevel) victim.level();
                // The pitch rises with stacks: 1.4, 1.6 and 1.8 for one to three stacks.
                world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.4f, 1.2f + (nextAmp + 1) * 0.2f);
            }
        }
    }

    /**
     * CONTINUOUS EFFECT: Runs every tick
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs for every living entity on each server tick, whether or not it has Despair.
        if (!(event.getEntity() instanceof LivingEntity victim) || victim.level().isClientSide()) return;
        CompoundTag nbt = victim.getPersistentData();

        // 1. PROCESS TIMER
        if (nbt.getInt("DespairIFrame") > 0) {
            // Counts the 10 set by the hit handler down to 0, so a victim can be triggered at most
            // once per 10 ticks. The countdown runs even after the effect ends.
            nbt.putInt("DespairIFrame", nbt.getInt("DespairIFrame") - 1);
        }

        MobEffectInstance despairEffect = victim.getEffect(LostSagaItemModMobEffects.DESPAIR);

        // 2. DOT LOGIC
        if (despairEffect != null) {
            // Stack is 1 to 3. The modulo checks below use the remaining duration, so a new hit
            // that restarts it at 200, a multiple of 20, re-phases the damage rhythm to that hit.
            int stack = despairEffect.getAmplifier() + 1;
            int timer = despairEffect.getDuration();
            ServerLevel world = (ServerLevel) victim.level();

            // Particles (Every 10 Ticks)
            if (timer % 10 == 0) {
                // One marker appears above the head, and for stacks 2 and 3 more markers are added
                // 0.5 blocks to the left and right.
                LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.DESPAIR_1.get(), victim.getX(), victim.getY() + victim.getBbHeight() + 0.5, victim.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                if (stack >= 2) LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.DESPAIR_2.get(), victim.getX() - 0.5, victim.getY() + victim.getBbHeight() + 0.1, victim.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                if (stack >= 3) LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.DESPAIR_3.get(), victim.getX() + 0.5, victim.getY() + victim.getBbHeight() + 0.1, victim.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }

            // DAMAGE TICK (Every 20 Ticks)
            if (timer % 20 == 0) {
                int gearLvl = nbt.getInt("DespairGearLevel");
                // The per-stack damage grows with the level stored by the hit handler. For
                // example, level 15 gives 2 + 2.0 = 4.0, and three stacks give 12.0 per damage
                // tick.
                float baseDmg = 2.0f + (0.13333334f * gearLvl);
                float finalDmg = baseDmg * stack;

                // Slowness lasts 40 ticks and is renewed every 20, so it persists while Despair
                // lasts; its amplifier matches the stack count minus one.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, stack - 1, false, false));

                /*
                 victim.hurt() re-enters onLivingIncomingDamage; the DespairDoTTick flag
                 makes that handler skip this damage so it doesn't add another Despair stack.
                */

                nbt.putBoolean("DespairDoTTick", true);
                // Owner is null if the UUID is missing or the player is not in this level
                Player despairOwner = nbt.hasUUID("DespairOwnerUUID") ? world.getPlayerByUUID(nbt.getUUID("DespairOwnerUUID")) : null;
                // Damage is credited to the owner through playerAttack when that player is in this
                // level, otherwise it uses a generic source.
                victim.hurt(despairOwner != null ? world.damageSources().playerAttack(despairOwner) : world.damageSources().generic(), finalDmg);
                victim.hurtMarked = true;
                nbt.putBoolean("DespairDoTTick", false);
            }
        }
        else {
            // The gear level is dropped once the effect is gone. The owner UUID stays until the
            // next trigger overwrites it.
            nbt.remove("DespairGearLevel");
        }
    }

    /**
     * PLAYER HANDLER: Handles Energy Bar and Dexterity Attribute
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // There is no side check, so server and client each keep their own energy values in the
        // player's persistent data.
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();
        // The "dex" bonus is applied to fall damage: level 5 adds -0.10 to FALL_DAMAGE_MULTIPLIER.
        AttributeInstance dexAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DESPAIR_DAGGER.get());

        if (activeGear.isPresent()) {
            int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA)
                    ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);

            // Update Dex attribute modifier
            double dexBonus = effectiveLvl * -0.02;
            if (dexAttr != null) {
                AttributeModifier mod = dexAttr.getModifier(DAGGER_DEX_ID);
                // The modifier is rebuilt only when it is missing or its amount is off by more
                // than 0.001, not every tick. At level 0 the bonus is 0, so the old modifier is
                // removed and none is added.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    dexAttr.removeModifier(DAGGER_DEX_ID);
                    if (dexBonus < 0) {
                        dexAttr.addTransientModifier(new AttributeModifier(DAGGER_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }

            // Maximum energy is 30 plus the rounded level share. For example, level 3 gives 30 +
            // round(6.9999999) = 37, and level 15 gives 65.
            double maxEnergy = 30.0 + Math.round(2.3333333f * effectiveLvl);
            double fillAmount = 10.0;

            if (!data.contains("despair_dagger_energy")) data.putDouble("despair_dagger_energy", 0.0);

            // Cooldown sync processing
            if (player.level().isClientSide()) {
                // On the first client tick that sees the cooldown, 30 is deducted once.
                // DespairClientSync blocks repeats during the 5-tick cooldown and resets once the
                // cooldown ends.
                if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.DESPAIR_DAGGER.get())) {
                    if (!data.getBoolean("DespairClientSync")) {
                        double currentClientEnergy = data.getDouble("despair_dagger_energy");
                        data.putDouble("despair_dagger_energy", Math.max(0.0, currentClientEnergy - 30.0));
                        data.putBoolean("DespairClientSync", true);
                    }
                }
                else {
                    data.putBoolean("DespairClientSync", false);
                }
            }

            // Regeneration logic (Every 30t)
            double energy = data.getDouble("despair_dagger_energy");
            if (energy < maxEnergy) {
                // Below max, 10 energy is added every 30 ticks, capped at max. For example, with
                // max 37 and 30 stored, the next fill gives 37. Reaching full resets the counter,
                // so refilling always waits a full 30 ticks.
                int tick = data.getInt("DespairRegenTick") + 1;
                if (tick >= 30) {
                    tick = 0;
                    energy = Math.min(maxEnergy, energy + fillAmount);
                }
                data.putInt("DespairRegenTick", tick);
            }
            else {
                data.putInt("DespairRegenTick", 0);
            }

            // This clamps stored energy when max drops, for example after a lower-level dagger is
            // equipped.
            if (energy > maxEnergy) energy = maxEnergy;
            data.putDouble("despair_dagger_energy", energy);
            data.putDouble("despair_dagger_max_energy", maxEnergy);
        }
        else {
            // Cleanup when gear is removed
            if (data.contains("despair_dagger_energy")) {
                // Energy is zeroed rather than removed, so this branch repeats each tick without
                // the dagger, and re-equipping starts from 0.
                data.putDouble("despair_dagger_energy", 0.0);
                data.remove("DespairRegenTick");
                data.remove("DespairClientSync");
            }
            if (dexAttr != null && dexAttr.hasModifier(DAGGER_DEX_ID)) {
                dexAttr.removeModifier(DAGGER_DEX_ID);
            }
        }
    }

    /**
     * Registered only on the client, where tooltips are built.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DespairDaggerTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.DESPAIR_DAGGER.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(0, lvl);
                int dexDisplay = effectiveLvl * 2;

                // Removes any earlier line containing "Slot:" so the rewritten layout adds it only
                // once.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                float baseDmg = 2.0f + (0.13333334f * effectiveLvl);
                int maxEnergy = 30 + Math.round(2.3333333f * effectiveLvl);
                // Damage is shown in hearts, with a trailing ".0" dropped. Level 0 gives 2.0 / 2 =
                // "1", and level 3 gives 2.4 / 2 = "1.2".
                String dmgHearts = String.format(Locale.ROOT, "%.1f", baseDmg / 2.0f).replace(".0", "");

                String pad = "§r         ";
                // A single glyph drawn from the lost_saga_item:despair_dagger font, used as an
                // icon.
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:despair_dagger")).withColor(0xFFFFFF));

                // Replaces the name line and shows the stored level as is, before clamping.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDespair Dagger +" + lvl)));

                // Lines are inserted from index 1 in order, so they sit directly under the name
                // and above the item's remaining lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + dexDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: On Hit, Inflict despair effect up to 3 stacks"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgHearts));
                event.getToolTip().add(i++, Component.literal(" §7Use: 30%"));
                event.getToolTip().add(i++, Component.literal(" §7Max: " + maxEnergy + "%"));
            }
        }
    }
}
