/*
 * Implements the Alter Ego Cloak accessory. While a player has it active, incoming damage spends
 * stored energy to spawn an AlterEgoSummonEntity clone that copies the player's stats and gear and
 * turns on the attacker. A per-tick handler keeps that energy in the player's persistent data,
 * refilling it, capping it by gear level and applying a fall-damage modifier on the server. Clones
 * and their owner's allies, as decided by isAlly, cannot damage each other; ownership comes from
 * the clone's CloneOwnerUUID tag. A client-only nested class rewrites the cloak's tooltip using
 * the same level formulas, rounded to integers.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Registers the static handlers below on the NeoForge game event bus under the lost_saga_item mod
 * id.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class AlterEgoHandler {

    /**
     * One fixed id for the fall-damage modifier, so the tick handler can find, compare, replace
     * and remove the modifier it added earlier.
     */
    private static final ResourceLocation ALTER_EGO_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "alter_ego_dex");

    /**
     * Decides friendly fire for clones: true for the owner, any villager, animals tamed by the
     * owner, ownables whose owner UUID matches, and entities whose persistent OwnerUUID matches.
     * Entities carrying any of the four summon flags count as allies no matter who owns them. A
     * null owner, such as one who is offline, always yields false.
     */
    private static boolean isAlly(Entity target, Player owner) {
        if (owner == null || target == null) return false;

        if (target == owner) return true;
        if (target instanceof Villager) return true;

        if (target instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (target instanceof OwnableEntity ownable && owner.getUUID().equals(ownable.getOwnerUUID())) return true;

        net.minecraft.nbt.CompoundTag nbt = target.getPersistentData();

        // Summons tagged with their owner's UUID
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;

        // Summons marked by boolean flags
        return nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon") || nbt.getBoolean("IsPlayerSummon");
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // The source entity is null for environmental damage, so both clone checks below test it
        // before calling isAlly.
        Entity victimEntity = event.getEntity();
        Entity attackerEntity = event.getSource().getEntity();

        // A clone hit by one of its owner's allies has the hit cancelled. If the owner is not
        // loaded in this level, getPlayerByUUID gives null and the hit goes through.
        if (victimEntity instanceof AlterEgoSummonEntity victimClone) {
            var cloneNbt = victimClone.getPersistentData();
            if (cloneNbt.contains("CloneOwnerUUID")) {
                Player owner = victimClone.level().getPlayerByUUID(cloneNbt.getUUID("CloneOwnerUUID"));
                if (attackerEntity != null && isAlly(attackerEntity, owner)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
        // Same check in the other direction, so a clone never damages its owner or the owner's
        // allies.
        if (attackerEntity instanceof AlterEgoSummonEntity attackerClone) {
            var cloneNbt = attackerClone.getPersistentData();
            if (cloneNbt.contains("CloneOwnerUUID")) {
                Player owner = attackerClone.level().getPlayerByUUID(cloneNbt.getUUID("CloneOwnerUUID"));
                if (victimEntity != null && isAlly(victimEntity, owner)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
        // Clone spawning is server-only and only for real players. The damage itself is not
        // cancelled here; the clone appears while the hit still lands.
        if (!(victimEntity instanceof ServerPlayer player) || player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_CLOAK.get()).ifPresent(activeGear -> {
            // GearLevel comes from the stack's custom data; a missing component or key gives 0,
            // and negative levels are clamped to 0.
            int lvl = activeGear.stack().has(DataComponents.CUSTOM_DATA) ? activeGear.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);

            // Cost drops by 5 over 30 levels: level 0 costs 25, level 15 costs 22.5, and level 30
            // costs 20.
            double useEnergy = 25.0 - (effectiveLvl * 5.0 / 30.0);
            double energy = nbt.getDouble("alter_ego_cloak_energy");

            // The 5-tick item cooldown keeps a burst of hits in quick succession from spawning
            // several clones and draining energy all at once.
            if (energy >= useEnergy && !player.getCooldowns().isOnCooldown(LostSagaItemModItems.ALTER_EGO_CLOAK.get())) {
                nbt.putDouble("alter_ego_cloak_energy", energy - useEnergy);
                player.getCooldowns().addCooldown(LostSagaItemModItems.ALTER_EGO_CLOAK.get(), 5);

                // create can return null, in which case the energy and cooldown are already spent
                // but nothing spawns.
                AlterEgoSummonEntity newClone = LostSagaItemModEntities.ALTER_EGO_SUMMON.get().create(world);
                if (newClone != null) {
                    newClone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                    newClone.setCloneOwner(player.getUUID(), player.getName().getString());

                    // Health is set after max health so the value is not clamped to the clone's
                    // default maximum.
                    newClone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(player.getAttributeValue(Attributes.MAX_HEALTH));
                    newClone.setHealth(player.getHealth());
                    newClone.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(player.getAttributeValue(Attributes.ATTACK_DAMAGE));
                    newClone.getAttribute(Attributes.ARMOR).setBaseValue(player.getAttributeValue(Attributes.ARMOR));
                    newClone.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
                    newClone.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(player.getAttributeValue(Attributes.MOVEMENT_SPEED));

                    // Each slot gets a copy, so the clone's gear is separate from the player's own
                    // stacks.
                    newClone.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
                    newClone.setItemSlot(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST).copy());
                    newClone.setItemSlot(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS).copy());
                    newClone.setItemSlot(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET).copy());
                    newClone.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.MAINHAND).copy());
                    newClone.setItemSlot(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND).copy());

                    // Speed amplifier 2 (level III) for 100 ticks, with no ambient flag and hidden
                    // particles.
                    newClone.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2, false, false));

                    // Added to the world only after every attribute, item and effect is set, so it
                    // enters already configured.
                    world.addFreshEntity(newClone);
                    world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0F, 1.0F);
                    LostSagaParticleHelper.force(world, ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.5, 0.5, 0.05);

                    // Clone and attacker target each other
                    if (attackerEntity instanceof LivingEntity attacker && !isAlly(attacker, player)) {
                        newClone.setTarget(attacker);
                        if (attacker instanceof Mob mobAttacker) {
                            mobAttacker.setTarget(newClone);
                        }
                    }
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on both logical sides every tick, and both sides keep their own copy of the energy
        // keys.
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        // May be null if the player lacks the attribute; every use below checks for that.
        var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_CLOAK.get()).ifPresentOrElse(activeGear -> {
            int lvl = activeGear.stack().has(DataComponents.CUSTOM_DATA) ? activeGear.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);

            if (!player.level().isClientSide()) {
                // Each level lowers the fall-damage multiplier by 0.02; at level 10 that is -0.2.
                // The modifier is rebuilt only when the amount changes by more than 0.001, and at
                // level 0 it is removed and not re-added.
                double dexBonus = -0.02 * effectiveLvl;
                if (fallAttr != null) {
                    var mod = fallAttr.getModifier(ALTER_EGO_DEX_ID);
                    if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                        fallAttr.removeModifier(ALTER_EGO_DEX_ID);
                        if (dexBonus < 0) {
                            fallAttr.addTransientModifier(new AttributeModifier(ALTER_EGO_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }
            }

            // Capacity grows from 50 at level 0 to 100 at level 30; level 15 gives 75.
            double maxEnergy = 50.0 + (effectiveLvl * 50.0 / 30.0);
            double fillAmount = 5.0;
            double useEnergy = 25.0 - (effectiveLvl * 5.0 / 30.0);

            if (!data.contains("alter_ego_cloak_energy")) data.putDouble("alter_ego_cloak_energy", 0.0);

            // The damage handler deducts energy only on the server. The client subtracts the same
            // cost once per cooldown window, and the AlterEgoClientSync flag stops it from
            // subtracting again on every tick the cooldown lasts.
            if (player.level().isClientSide()) {
                if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.ALTER_EGO_CLOAK.get())) {
                    if (!data.getBoolean("AlterEgoClientSync")) {
                        data.putDouble("alter_ego_cloak_energy", Math.max(0, data.getDouble("alter_ego_cloak_energy") - useEnergy));
                        data.putBoolean("AlterEgoClientSync", true);
                    }
                } else data.putBoolean("AlterEgoClientSync", false);
            }

            double energy = data.getDouble("alter_ego_cloak_energy");

            // Below the cap, a counter counts ticks and adds 5 energy every 20 ticks. For example,
            // 40 of 50 rises to 45 after 20 ticks and to 50 after 40. At the cap the counter
            // resets to 0.
            if (energy < maxEnergy) {
                int tick = data.getInt("AlterEgoRegenTick") + 1;

                if (tick >= 20) {
                    tick = 0;
                    energy = Math.min(maxEnergy, energy + fillAmount);
                }
                data.putInt("AlterEgoRegenTick", tick);
            } else {
                data.putInt("AlterEgoRegenTick", 0);
            }

            // The clamp also covers a cap that shrank because the gear level dropped.
            data.putDouble("alter_ego_cloak_energy", Math.max(0, Math.min(energy, maxEnergy)));
            // The current cap is stored next to the energy in persistent data.
            data.putDouble("alter_ego_cloak_max_energy", maxEnergy);

        }, () -> {
            // Without an active cloak, the stored energy drops to 0, so re-equipping starts empty,
            // and the counter and sync keys are cleared.
            if (data.contains("alter_ego_cloak_energy")) {
                data.putDouble("alter_ego_cloak_energy", 0.0);
                data.remove("AlterEgoRegenTick");
                data.remove("AlterEgoClientSync");
            }
            if (!player.level().isClientSide()) {
                if (fallAttr != null && fallAttr.hasModifier(ALTER_EGO_DEX_ID)) {
                    fallAttr.removeModifier(ALTER_EGO_DEX_ID);
                }
            }
        });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class AlterEgoTooltip {
        /**
         * LOWEST priority lets this run after other tooltip handlers, so its edits apply to their
         * finished lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.ALTER_EGO_CLOAK.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");

                int effectiveLvl = Math.max(0, lvl);
                // Shows 2 per level, matching the 0.02-per-level fall-damage reduction.
                int dexDisplay = effectiveLvl * 2;

                // Only the first line containing "Slot:" is removed, so the slot line inserted
                // below is not duplicated.
                for (int j = 0; j < event.getToolTip().size(); j++) {
                    if (event.getToolTip().get(j).getString().contains("Slot:")) {
                        event.getToolTip().remove(j);
                        break;
                    }
                }

                // Rounded for display: at level 15 this shows Max 75 and Use 22, because
                // Math.round(2.5f) is 3, while the real cost is 22.5.
                int maxEnergy = 50 + Math.round(effectiveLvl * 50.0f / 30.0f);
                int useEnergy = 25 - Math.round(effectiveLvl * 5.0f / 30.0f);
                // The §r code resets formatting before the spaces that indent the stat lines.
                String pad = "§r         ";

                // The icon character is drawn with the lost_saga_item:alter_ego_cloak font
                // resource in white.
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:alter_ego_cloak")).withColor(0xFFFFFF));
                // Replaces the name line at index 0, so the tooltip must already hold at least
                // that line.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eAlter Ego Cloak +" + lvl)));

                // The new lines are inserted from index 1 in order, ahead of any lines that other
                // handlers added.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + dexDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: When attacked, summon a clone to blow up"));
                event.getToolTip().add(i++, Component.literal(" §7Use: " + useEnergy + "%"));
                event.getToolTip().add(i++, Component.literal(" §7Fill: 5% / 1s"));
                event.getToolTip().add(i++, Component.literal(" §7Max: " + maxEnergy + "%"));
            }
        }
    }
}
