/*
 * Gives a player wearing an active Blaze Horn curio three things: a fire splash when they land a
 * hit, a movement speed bonus, and a rewritten tooltip. Each player tick, on both logical sides,
 * refills "blaze_horn_energy" in the player's persistent data by 10 every 20 ticks, up to a cap
 * set by the stack's GearLevel, and keeps the speed modifier matching that level. The damage
 * handler spends 30 of that energy when the player, or an entity traced back to them, causes
 * damage. It then burns and damages every non-allied living entity around the victim. When no
 * active horn is found, the tick handler zeroes the energy and strips the modifier.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class BlazeHornHandler {

    /**
     * One fixed modifier ID lets the tick handler find, compare, replace and remove the same speed
     * modifier across ticks.
     */
    private static final ResourceLocation BLAZE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "blaze_horn_speed_bonus");

    /**
     * Returns true for the owner, players the owner is allied with, the owner's tamed animals,
     * armor stands, any entity type whose registry path contains "summon" but not "boss", and
     * entities carrying one of three summon flags. Anything else is a splash target, and a null
     * argument always gives false.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null || e == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        // The check matches substrings of the lowercased path, so "fire_summon" counts as an ally
        // while "summon_boss" does not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        return nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon");
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        Entity sourceEntity = event.getSource().getEntity();
        if (sourceEntity == null) return;

        Player actualPlayer = null;

        if (sourceEntity instanceof ServerPlayer) {
            actualPlayer = (ServerPlayer) sourceEntity;
        } else {
            // A non-player source is traced back to a player first through an "OwnerUUID" in its
            // persistent data, then through tame ownership. A UUID whose player is not in this
            // level leaves actualPlayer null, and the hit gets no splash.
            CompoundTag srcNbt = sourceEntity.getPersistentData();
            if (srcNbt.contains("OwnerUUID")) {
                UUID ownerId = srcNbt.getUUID("OwnerUUID");
                actualPlayer = victim.level().getPlayerByUUID(ownerId);
            } else if (sourceEntity instanceof TamableAnimal pet && pet.isTame() && pet.getOwner() instanceof Player) {
                actualPlayer = (Player) pet.getOwner();
            }
        }

        if (actualPlayer instanceof ServerPlayer attacker) {
            CompoundTag data = attacker.getPersistentData();

            // The flag is set for the whole splash below, so a nested damage event credited to
            // this player during it returns here without spending energy again.
            if (data.getBoolean("BlazeHornExploding")) return;

            Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(attacker, LostSagaItemModItems.BLAZE_HORN.get());

            if (activeGear.isPresent()) {
                double energy = data.getDouble("blaze_horn_energy");

                // Below 30 energy nothing extra happens. The event is never canceled, so the
                // original hit lands either way.
                if (energy >= 30) {
                    data.putDouble("blaze_horn_energy", energy - 30);
                    // The client-side tick code watches for this 10-tick cooldown to mirror the
                    // 30-energy spend.
                    attacker.getCooldowns().addCooldown(LostSagaItemModItems.BLAZE_HORN.get(), 10);

                    int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA) ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(0, lvl);

                    // Damage and burn both scale with the level clamped to zero. For example,
                    // level 10 gives 6 + 4.67 ≈ 10.67 damage and 3 + round(2.33) = 5 seconds of
                    // burn.
                    float dmg = 6.0F + (effectiveLvl * 0.46666667F);
                    int burnSec = 3 + Math.round(effectiveLvl * 0.23333333F);

                    ServerLevel world = (ServerLevel) victim.level();

                    LostSagaParticleHelper.force(world, ParticleTypes.LAVA, victim.getX(), victim.getY() + victim.getBbHeight() / 2.0F, victim.getZ(), 10, 0.4D, 0.4D, 0.4D, 0.1D);
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME, victim.getX(), victim.getY() + victim.getBbHeight() / 2.0F, victim.getZ(), 15, 0.5D, 0.5D, 0.5D, 0.05D);

                    world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5F, 1.2F);

                    // The ratios point from the victim toward the attacker, which pushes the
                    // victim away from the attacker.
                    victim.knockback(0.4000000059604645D, attacker.getX() - victim.getX(), attacker.getZ() - victim.getZ());

                    data.putBoolean("BlazeHornExploding", true);

                    // The box reaches 1.5 blocks past the victim's bounds, so it contains the
                    // victim and may catch the attacker, whom isAlly excludes.
                    AABB area = victim.getBoundingBox().inflate(1.5D);
                    List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);
                    int victimHurtCooldown = victim.invulnerableTime;

                    for (LivingEntity target : targets) {
                        if (!isAlly(target, attacker)) {
                            // The fire damage source carries no causing entity, so these hurt
                            // calls are not credited to the attacker.
                            target.hurt(world.damageSources().inFire(), dmg);
                            // The hit being handled lands after the splash, so the victim's hurt
                            // cooldown is put back to what it was before the splash.
                            if (target == victim) victim.invulnerableTime = victimHurtCooldown;

                            // Burn time is added on top of any remaining fire, with negative fire
                            // ticks counted as 0. A 5-second burn adds 100 ticks.
                            int currentFireTicks = target.getRemainingFireTicks();
                            if (currentFireTicks < 0) currentFireTicks = 0;
                            target.setRemainingFireTicks(currentFireTicks + (burnSec * 20));
                        }
                    }

                    // Clearing the flag re-enables the splash for this attacker's later hits.
                    data.putBoolean("BlazeHornExploding", false);
                }
            }
        }
    }

    /**
     * Runs on both client and server, so each side keeps its own copy of the energy values in
     * persistent data.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // CURIOS: Check if Blaze Horn is equipped and active
        Optional<SlotResult> activeGear = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_HORN.get());

        if (activeGear.isPresent()) {
            int lvl = activeGear.get().stack().has(DataComponents.CUSTOM_DATA) ? activeGear.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);

            if (speedAttr != null) {
                double speedBonus = 0.02 * effectiveLvl;
                // The modifier is rebuilt only when it is missing or its amount is more than 0.001
                // off, so a steady level leaves it alone. Level 10 gives +0.2, that is 20% of base
                // speed. Level 0 removes the modifier and adds nothing.
                if (!speedAttr.hasModifier(BLAZE_SPEED_ID) || Math.abs(speedAttr.getModifier(BLAZE_SPEED_ID).amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(BLAZE_SPEED_ID);
                    if (speedBonus > 0) {
                        speedAttr.addTransientModifier(new AttributeModifier(BLAZE_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }

            // The cap grows with the level: level 0 gives 30 and level 30 gives 30 + round(70.0) =
            // 100.
            double maxEnergy = 30.0 + Math.round(effectiveLvl * 2.3333333F);
            if (!data.contains("blaze_horn_energy")) data.putDouble("blaze_horn_energy", 0.0);

            // On the client, the horn's cooldown starting is the sign of a spend. The first tick
            // that sees it deducts 30 once, and "BlazeClientSync" blocks any further deduction
            // until the cooldown ends.
            if (player.level().isClientSide()) {
                if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.BLAZE_HORN.get())) {
                    if (!data.getBoolean("BlazeClientSync")) {
                        data.putDouble("blaze_horn_energy", Math.max(0.0, data.getDouble("blaze_horn_energy") - 30.0));
                        data.putBoolean("BlazeClientSync", true);
                    }
                } else {
                    data.putBoolean("BlazeClientSync", false);
                }
            }

            double energy = data.getDouble("blaze_horn_energy");
            if (energy < maxEnergy) {
                // The counter reaches 20 and then adds 10 energy, so refilling from 0 to a cap of
                // 30 takes 60 ticks. At the cap the counter is held at 0, so the first refill
                // after a spend waits a full 20 ticks.
                int tick = data.getInt("BlazeHornRegenTick");
                tick++;
                if (tick >= 20) {
                    tick = 0;
                    energy = Math.min(maxEnergy, energy + 10.0);
                }
                data.putInt("BlazeHornRegenTick", tick);
            } else {
                data.putInt("BlazeHornRegenTick", 0);
            }

            // This clamp also pulls the stored energy down when the cap shrinks, for example after
            // the level is lowered.
            data.putDouble("blaze_horn_energy", Math.max(0.0, Math.min(energy, maxEnergy)));
            data.putDouble("blaze_horn_max_energy", maxEnergy);
        } else {
            // Resets only when the energy key exists. The helper keys are dropped, while
            // "blaze_horn_max_energy" is kept.
            if (data.contains("blaze_horn_energy")) {
                data.putDouble("blaze_horn_energy", 0.0);
                data.remove("BlazeHornRegenTick");
                data.remove("BlazeHornExploding");
                data.remove("BlazeClientSync");
            }
            if (speedAttr != null && speedAttr.hasModifier(BLAZE_SPEED_ID)) {
                speedAttr.removeModifier(BLAZE_SPEED_ID);
            }
        }
    }

    // Client-side tooltip for the Blaze Horn
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BlazeHornTooltip {
        /**
         * Lowest priority makes this run after the other tooltip listeners, so it rewrites the
         * lines they produced.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.BLAZE_HORN.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(0, lvl);
            // The displayed speed is the modifier as a percent, 0.02 × level × 100. Level 10 shows
            // "Speed +20".
            int speedDisplay = effectiveLvl * 2;

            // Removes only the first line containing "Slot:", so the Slot line inserted below is
            // the only one shown.
            for (int j = 0; j < event.getToolTip().size(); j++) {
                if (event.getToolTip().get(j).getString().contains("Slot:")) {
                    event.getToolTip().remove(j);
                    break;
                }
            }

            float dmg = 6.0F + (effectiveLvl * 0.46666667F);
            // Formats to one decimal and drops ".0" for whole values, so 6.0 shows as "6" and
            // 10.67 as "10.7".
            String dmgStr = String.format(Locale.ROOT, "%.1f", dmg).replace(".0", "");
            int burnSec = 3 + Math.round(effectiveLvl * 0.23333333F);
            int maxEnergy = 30 + Math.round(effectiveLvl * 2.3333333F);

            String pad = "§r         ";
            // A single glyph drawn in white with the mod's "blaze_horn" font.
            MutableComponent iconComp = Component.literal("\uE001").withStyle((s) -> s.withFont(ResourceLocation.parse("lost_saga_item:blaze_horn")).withColor(16777215));

            // Replaces the name line. The "+" shows the raw GearLevel, not the clamped one.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBlaze Horn +" + lvl)));

            // Inserting from index 1 upward puts these lines directly under the name, ahead of any
            // remaining original lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: On Hit, Inflict Ignites & burn target"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgStr + " (" + burnSec + "s Burn)"));
            event.getToolTip().add(i++, Component.literal(" §7Use: 30%"));
            event.getToolTip().add(i++, Component.literal(" §7Max: " + maxEnergy + "%"));
        }
    }
}
