/*
 * On the server, gives the hat wearer a speed modifier scaled by gear level. Every 10 ticks it
 * also makes living entities within 30 blocks glow and replaces their custom name with a red
 * current/max health readout. Original names are saved as JSON in each target's persistent data
 * and restored once no nearby wearer keeps the target lit. The weak LIT set brings targets that
 * left the scan box back into the scan so they still get restored. DetectiveOwner records the last
 * wearer to light a target, so one wearer's scan does not undo another's; the nested client class
 * rewrites the hat's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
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
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_saga_item")
public class DetectiveHatClientHandler {

    /**
     * Fixed id of the transient speed modifier, so it can be found, replaced or removed without
     * touching others.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "detective_hat_speed");
    /** Entities showing a health name, visited by every scan until restored, even outside all boxes. */
    private static final Set<LivingEntity> LIT = Collections.newSetFromMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // SPEED LOGIC
        boolean hasHat = false;
        Optional<SlotResult> activeHat = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DETECTIVE_HAT.get());

        if (activeHat.isPresent()) {
            hasHat = true;
            int lvl = activeHat.get().stack().has(DataComponents.CUSTOM_DATA)
                    ? activeHat.get().stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);

            double speedBonus = effectiveLvl * 0.02;

            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(SPEED_ID);
                    // ADD_MULTIPLIED_BASE scales base speed: level 5 gives 0.10, which is +10% of
                    // base movement speed. At level 0 a zero-amount modifier is still added.
                    speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }
        else {
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) speedAttr.removeModifier(SPEED_ID);
        }

        // Speed updates every tick, but scans run only every 10 ticks of this player's own
        // tickCount.
        if (player.tickCount % 10 != 0) return;

        // The box reaches 32 blocks, and the 900.0 check (30 squared) narrows it to a 30-block
        // sphere. Entities between the two, lit ones that left the box, or all of them when the hat
        // is off, go through the restore branch unless another nearby wearer lit them.
        AABB area = player.getBoundingBox().inflate(32.0);
        List<LivingEntity> targets = new ArrayList<>(player.level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != player && !(e instanceof ArmorStand)));
        // Adds lit entities outside the box that are alive and in this player's level, skipping
        // any already listed.
        LIT.stream().filter(e -> e.isAlive() && e.level() == player.level() && !targets.contains(e)).forEach(targets::add);

        for (LivingEntity target : targets) {
            CompoundTag nbt = target.getPersistentData();
            // 900 is 30 squared, which makes the 30-block sphere check.
            boolean isWithin30 = target.distanceToSqr(player) <= 900.0;

            if (hasHat && isWithin30) {
                // 1. Maintain Glow
                if (!target.hasEffect(MobEffects.GLOWING) || target.getEffect(MobEffects.GLOWING).getDuration() <= 40) {
                    // Glowing lasts 420 ticks and is renewed only when 40 or fewer remain. Scans
                    // every 10 ticks keep it from lapsing while in range, and particles and icon
                    // are hidden.
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 420, 0, false, false, false));
                    nbt.putBoolean("DetectiveGlow", true);
                }
                // Overwritten on every scan, so when two wearers are near, the last one to scan is
                // recorded.
                nbt.putUUID("DetectiveOwner", player.getUUID());

                // 2. Manage Health Bars
                if (!nbt.getBoolean("DetectiveHealthSet")) {
                    // The original name is saved only once per lit period. Without the
                    // DetectiveHealthSet guard, later scans would save the health text as the
                    // original.
                    if (target.hasCustomName()) {
                        // Save the full JSON object (handles gradients/formatting)
                        nbt.putString("DetectiveSavedName", Component.Serializer.toJson(target.getCustomName(), target.registryAccess()));
                        nbt.putBoolean("DetectiveSavedNameVis", target.isCustomNameVisible());
                    }
                    else {
                        nbt.remove("DetectiveSavedName");
                    }
                    nbt.putBoolean("DetectiveHealthSet", true);
                }
                LIT.add(target);

                // Rounded up, so 0.4 HP shows as 1 instead of 0.
                int currentHP = (int) Math.ceil(target.getHealth());
                int maxHP = (int) Math.ceil(target.getMaxHealth());

                // Permanent RED Text
                Component healthText = Component.literal(currentHP + " / " + maxHP).withStyle(ChatFormatting.RED);

                // Rewritten every scan, so the readout tracks health at a 10-tick rate.
                target.setCustomName(healthText);
                target.setCustomNameVisible(true);

            }
            else if (!nbt.hasUUID("DetectiveOwner") || !isLitByOther(player, target, nbt.getUUID("DetectiveOwner"))) {
                // RESET ALL
                if (nbt.getBoolean("DetectiveGlow")) {
                    // Reached when the hat is off or the target is beyond 30 blocks, unless the
                    // recorded owner is another player within 30 blocks of it. Glowing is removed
                    // only when DetectiveGlow marks that this handler applied it.
                    target.removeEffect(MobEffects.GLOWING);
                    nbt.putBoolean("DetectiveGlow", false);
                }

                if (nbt.getBoolean("DetectiveHealthSet")) {
                    if (nbt.contains("DetectiveSavedName")) {
                        try {
                            // If the saved JSON fails to parse, the target falls back to no custom
                            // name, hidden.
                            Component oldName = Component.Serializer.fromJson(nbt.getString("DetectiveSavedName"), target.registryAccess());
                            target.setCustomName(oldName);
                            target.setCustomNameVisible(nbt.getBoolean("DetectiveSavedNameVis"));
                        }
                        catch (Exception e) {
                            target.setCustomName(null);
                            target.setCustomNameVisible(false);
                        }
                    }
                    else {
                        // No saved name means the entity had no custom name when it was lit.
                        target.setCustomName(null);
                        target.setCustomNameVisible(false);
                    }
                    nbt.putBoolean("DetectiveHealthSet", false);
                }
                LIT.remove(target);
            }
        }
    }

    /**
     * True only when the owner is a different player present in this level and within 30 blocks of
     * the target.
     */
    private static boolean isLitByOther(ServerPlayer player, LivingEntity target, UUID owner) {
        Player p = player.level().getPlayerByUUID(owner);
        return p != null && p != player && p.distanceToSqr(target) <= 900.0;
    }

    /**
     * Registered only on the client, where tooltips are built.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DetectiveHatTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.DETECTIVE_HAT.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(0, lvl);
                int speedDisplay = effectiveLvl * 2;

                // Removes any earlier line containing "Slot:" so the rewritten layout adds it only
                // once.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                String pad = "§r         ";
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:detective_hat")).withColor(0xFFFFFF));

                // Replaces the name line with the icon glyph and the stored level as is, before
                // clamping.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDetective Hat +" + lvl)));

                // Lines are inserted from index 1 in order, directly below the name line.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedDisplay));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Enable Wall Hack"));
                event.getToolTip().add(i++, Component.literal(" §7Effect: Grants a Wall Hack effect, revealing mobs with a glowing"));
                event.getToolTip().add(i++, Component.literal(" §7outline and their HP bar within a 30-block radius."));
            }
        }
    }
}
