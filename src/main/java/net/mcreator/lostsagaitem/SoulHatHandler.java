/*
 * Runs a timed Soul Hat skill, keeping all of its state in the player's persistent data. A cast
 * spends gauge, records the duration, cooldown, health and start point, leaves a clone at the
 * start point wearing copies of the player's gear, and moves the player three blocks forward. Each
 * tick the handler counts down the cooldown and duration, keeps a speed bonus in step with the
 * hat's level, and ends the skill when time runs out or the gear set changes. Recasting, lethal
 * damage and logout also go through cancelSkill, which reads the values the cast stored. The
 * client tooltip repeats the same formulas for display.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.SoulCloneEntity;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
public class SoulHatHandler {
    /**
     * Fixed id so the tick handler can find and replace one modifier instead of stacking a new one
     * every tick.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "soul_hat_speed");

    /**
     * Does nothing for non-server or dead players; otherwise a recast ends an active skill before
     * the cooldown or gauge checks, so a running skill can always be cancelled.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();

        // Recasting while active ends the skill and returns the player to the clone
        if (pData.getBoolean("SoulHatActive")) {
            cancelSkill(player, true);
            return;
        }

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SOUL_HAT.get()).ifPresent(result -> {
            if (pData.getInt("SoulHat_CD") > 0) return;

            // Gauge is spent only when an active Soul Hat is found and its cooldown is zero; if
            // the gauge is short, nothing changes.
            if (LostSagaGaugeHandler.tryConsumeGauge(player, 5.0)) {

                ServerLevel world = (ServerLevel) player.level();
                ItemStack stack = result.stack();
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                // A missing or zero GearLevel counts as level 1.
                int effectiveLvl = Math.max(1, lvl);

                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                // Level 1 gives 600 ticks (30 s) of duration and a 1200-tick cooldown; at level 30
                // the shift is round(29 × 20.689655) = 600, giving 1200 ticks of duration and a
                // 600-tick cooldown.
                int durTicks = 600 + Math.round((effectiveLvl - 1) * 20.689655f);
                int rawCd = 1200 - Math.round((effectiveLvl - 1) * 20.689655f);
                // Cooldown reduction is applied at cast time; for example, 1200 ticks with cdr 0.2
                // gives 960. It is stored so cancelSkill uses this value later.
                int finalCd = Math.round(rawCd * (1.0f - cdr));

                pData.putBoolean("SoulHatActive", true);
                pData.putInt("SoulHatTimer", durTicks);
                pData.putInt("SoulHat_FinalCD", finalCd);
                // Health is saved here and restored by cancelSkill, so damage taken during the
                // skill does not last.
                pData.putFloat("SoulHatSavedHP", player.getHealth());

                int gearSet = pData.getInt("ActiveLostSagaSlot");
                // Slot 0 is stored as 1, the same normalisation the tick handler uses, so the
                // comparison there matches.
                pData.putInt("SoulHatLockedGearSet", gearSet == 0 ? 1 : gearSet);

                // The clone is set up and recorded only when create returns an entity.
                SoulCloneEntity clone = LostSagaItemModEntities.SOUL_CLONE.get().create(world);
                if (clone != null) {
                    clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                    clone.setCloneOwner(player.getUUID(), player.getName().getString());
                    // Copies give the clone the player's look without sharing stacks with the
                    // player.
                    clone.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
                    clone.setItemSlot(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST).copy());
                    clone.setItemSlot(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS).copy());
                    clone.setItemSlot(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET).copy());
                    clone.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.MAINHAND).copy());
                    clone.setItemSlot(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND).copy());

                    world.addFreshEntity(clone);
                    // cancelSkill uses the clone's UUID and the start coordinates to find and
                    // discard the clone and to teleport the player back.
                    pData.putUUID("SoulHatCloneID", clone.getUUID());
                    pData.putDouble("SoulHatStartX", player.getX());
                    pData.putDouble("SoulHatStartY", player.getY());
                    pData.putDouble("SoulHatStartZ", player.getZ());

                    world.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1f, 1f);
                    LostSagaParticleHelper.force(world, ParticleTypes.SOUL, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
                }

                // Only the horizontal parts of the look vector are used and Y stays the same, so
                // looking steeply up or down moves the player less than three blocks.
                Vec3 look = player.getLookAngle().normalize();
                player.teleportTo(player.getX() + look.x * 3.0, player.getY(), player.getZ() + look.z * 3.0);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.5f);
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, player.getX(), player.getY() + 1.0, player.getZ(), 15, 0.3, 0.4, 0.3, 0.05);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        int cd = pData.getInt("SoulHat_CD");
        // The cooldown is frozen while the skill is active; cancelSkill sets it again when the
        // skill ends.
        if (cd > 0 && !pData.getBoolean("SoulHatActive")) pData.putInt("SoulHat_CD", cd - 1);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SOUL_HAT.get())
                .ifPresentOrElse(r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);
                    // Level 5 gives 0.05 with ADD_MULTIPLIED_BASE, which is +5% of base movement
                    // speed.
                    double speedBonus = effectiveLvl * 0.01;
                    if (speedAttr != null) {
                        AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                        // The modifier is rebuilt only when missing or when the level changed its
                        // amount by more than 0.001; it is transient, so it is not saved with the
                        // player.
                        if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                            speedAttr.removeModifier(SPEED_ID);
                            speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }, () -> {
                    // The bonus is removed as soon as no active Soul Hat is found.
                    if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) speedAttr.removeModifier(SPEED_ID);
                });

        if (pData.getBoolean("SoulHatActive")) {
            // Switching gear sets ends the skill without returning to the clone
            int currentSet = (pData.getInt("ActiveLostSagaSlot") == 0) ? 1 : pData.getInt("ActiveLostSagaSlot");
            if (currentSet != pData.getInt("SoulHatLockedGearSet")) {
                cancelSkill(player, false);
                return;
            }
            int timer = pData.getInt("SoulHatTimer");
            // The timer reaches zero after its stored count of ticks and the skill ends on the
            // next tick, so 600 stored ticks last about 601 ticks.
            if (timer <= 0) cancelSkill(player, true);
            else pData.putInt("SoulHatTimer", timer - 1);
        }
    }

    @SubscribeEvent
    public static void onFatalDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("SoulHatActive")) {
                // Compares raw incoming damage with current health: 6 damage at 6 health is
                // cancelled and the player is returned to the clone with the saved health.
                if (player.getHealth() - event.getAmount() <= 0) {
                    event.setCanceled(true);
                    cancelSkill(player, true);
                }
            }
        }
    }

    private static void cancelSkill(ServerPlayer player, boolean teleportBack) {
        CompoundTag pData = player.getPersistentData();
        // The guard makes repeated calls on the same tick do nothing, for example lethal damage
        // followed by the timer.
        if (!pData.getBoolean("SoulHatActive")) return;

        ServerLevel world = (ServerLevel) player.level();
        pData.putBoolean("SoulHatActive", false);

        if (pData.contains("SoulHatCloneID")) {
            Entity clone = world.getEntity(pData.getUUID("SoulHatCloneID"));
            if (clone != null) {
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, clone.getX(), clone.getY() + 1.0, clone.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                clone.discard();
            }
            pData.remove("SoulHatCloneID");
        }

        if (teleportBack) {
            player.teleportTo(pData.getDouble("SoulHatStartX"), pData.getDouble("SoulHatStartY"), pData.getDouble("SoulHatStartZ"));
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1.2f);
        }

        // Restores the health saved at cast time, even if the player healed during the skill.
        player.setHealth(pData.getFloat("SoulHatSavedHP"));

        int finalCd = pData.getInt("SoulHat_FinalCD");
        // Falls back to 1200 ticks when no final cooldown was stored.
        if (finalCd <= 0) finalCd = 1200;

        pData.putInt("SoulHat_CD", finalCd);

        // Removing the item cooldown first restarts it at finalCd instead of leaving an older one
        // in place.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.SOUL_HAT.get());
        player.getCooldowns().addCooldown(LostSagaItemModItems.SOUL_HAT.get(), finalCd);
    }

    /**
     * Logging out ends the skill where the player stands and discards the clone.
     */
    @SubscribeEvent public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("SoulHatActive")) cancelSkill(p, false); }
    /**
     * Reapplies the visible item cooldown from the remaining ticks stored in persistent data.
     */
    @SubscribeEvent public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer player) { int cd = player.getPersistentData().getInt("SoulHat_CD"); if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.SOUL_HAT.get(), cd); } }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SoulHatTooltip {
        /**
         * Lowest priority makes this run after other tooltip handlers, so it rewrites the finished
         * list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SOUL_HAT.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Removes any existing "Slot:" line so the one added below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player attached to the tooltip, no cooldown reduction is shown.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;

            // Same tick formulas divided by 20: level 1 gives 30 s and 60 s, and cdr 0.25 gives 45
            // s.
            float durSec = (600.0f + Math.round((effectiveLvl - 1) * 20.689655f)) / 20.0f;
            float rawCdSec = (1200.0f - Math.round((effectiveLvl - 1) * 20.689655f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            float durRounded = Math.round(durSec * 10.0f) / 10.0f;
            // Rounds to one decimal and drops a trailing ".0", so 30.0 shows as "30" while 44.6
            // stays as it is.
            String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int)durRounded) : String.valueOf(durRounded);
            float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

            // cdr 0.25 adds a green " (-25%)" after the cooldown.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:soul_hat")).withColor(0xFFFFFF));
            // Replaces the first tooltip line with the icon and title; the title shows the raw
            // level, so an unleveled hat reads +0.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSoul Hat +" + lvl)));

            // The index advances with each insert, so the added lines follow the title in order,
            // ahead of any remaining lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Transform your soul into a ghost and fight outside your body ( Recast: Cancel )"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 5"));
        }
    }
}
