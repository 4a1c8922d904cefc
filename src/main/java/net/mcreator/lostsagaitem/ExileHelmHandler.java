/*
 * Runs the helmet's banish skill and its passive speed bonus. On a cast, a server player wearing
 * the active helm targets the nearest non-allied living entity along a 3-block sight ray, pays 3
 * gauge, and starts a cooldown. The banish itself is deferred through the player's persistent data
 * and applied later by the post-tick handler, which also counts down the cooldown and keeps a
 * level-scaled speed modifier in step with the helm. Login copies the stored cooldown back to the
 * item, and a client tooltip repeats the server formulas, so these formulas must be changed
 * together.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspunchProcedure;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ExileHelmHandler {
    /**
     * A fixed id lets the tick handler find, compare and replace its own modifier instead of
     * stacking new ones.
     */
    private static final ResourceLocation EXILE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "exile_helm_speed");

    /**
     * Checks run in order and the first match wins. A null owner is never an ally, and other
     * players count only through isAlliedTo. The summon flags make an entity an ally of every
     * owner, while the two UUID keys must match this owner.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        // The lowercase type path is matched by substring, so any entity type whose path contains
        // "summon" but not "boss" is spared.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Most early exits are silent: client side, dead, already casting, no active helm, or a
     * running cooldown or cast delay. Only a missing target sends a message.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_HELM.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // The cast delay is checked too, so a second cast cannot overwrite a target that is
            // still waiting to be exiled.
            if (pData.getInt("ExileHelm_CD") > 0 || pData.getInt("ExileCastDelay") > 0) return;

            ServerLevel world = (ServerLevel) player.level();
            double maxRange = 3.0;

            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = start.add(look.x * maxRange, look.y * maxRange, look.z * maxRange);
            // This box is only a coarse filter: the player's box stretched 3 blocks along the look
            // vector and grown by 1. The exact hit test is the clip below.
            AABB searchBox = player.getBoundingBox().expandTowards(look.scale(maxRange)).inflate(1.0);
            
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, searchBox, candidate -> 
                candidate.isAlive() && !isAlly(candidate, player) && !NewExileEffectHandler.isNewExiled(candidate));
            
            LivingEntity victim = null;
            double closestDistSq = Double.MAX_VALUE;
            
            for (LivingEntity e : targets) {
                // Each candidate's box, grown by 0.3, is clipped against the eye-to-end segment.
                // The nearest entry point wins, so an entity hidden behind another is not chosen.
                Optional<Vec3> hitOpt = e.getBoundingBox().inflate(0.3).clip(start, end);
                if (hitOpt.isPresent()) {
                    double distSq = start.distanceToSqr(hitOpt.get());
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        victim = e;
                    }
                }
            }
            
            if (victim == null) {
                player.displayClientMessage(Component.literal("§c[!] No target in crosshair (Max 3 blocks)."), true);
                return;
            }

            // Gauge is spent only after a target is found. If payment fails, the method returns
            // before any cooldown is set.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // Missing custom data gives level 0, which the next line raises to 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            
            // 핵심 수치 (10초 ~ 30초, 쿨타임 40초 ~ 20초)
            int durTicks = 200 + Math.round((effectiveLvl - 1) * 400.0f / 29.0f);
            
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // The cooldown shrinks by the same offset that lengthens the duration. At level 15,
            // 14*400/29 = 193.1, which rounds to 193. That gives 393 duration ticks and 607 raw
            // cooldown ticks. At level 30 with 25% CDR, 400 * 0.75 = 300 ticks.
            int rawCd = 800 - Math.round((effectiveLvl - 1) * 400.0f / 29.0f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            GlobalCastHandler.lockPlayerCast(player, 1);
            LspunchProcedure.execute(player);
            
            // The target UUID and duration are stashed so the tick handler can resolve them later.
            // It decrements 2 to 1 on one tick and applies the exile on the next.
            pData.putInt("ExileCastDelay", 2); // 0.1초 대기
            pData.putUUID("ExileTargetUUID", victim.getUUID());
            pData.putInt("ExileDurTemp", durTicks);

            // The persistent-data count is what gates casting. The item cooldown only mirrors it
            // for display.
            pData.putInt("ExileHelm_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.EXILE_HELM.get(), cdTicks);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();
        int cd = pData.getInt("ExileHelm_CD");
        // Counts down once per server tick and stops at 0.
        if (cd > 0) pData.putInt("ExileHelm_CD", cd - 1);

        int delay = pData.getInt("ExileCastDelay");
        if (delay > 0) {
            pData.putInt("ExileCastDelay", delay - 1);
            // Firing on the tick that reads 1 means the exile lands as the delay reaches 0. The
            // target is looked up and checked again because it may have died, unloaded or been
            // exiled in between. If that happens, the cast does nothing, but the gauge and
            // cooldown stay spent.
            if (delay == 1) {
                ServerLevel world = (ServerLevel) player.level();
                UUID targetId = pData.getUUID("ExileTargetUUID");
                int durTicks = pData.getInt("ExileDurTemp");
                Entity targetEntity = world.getEntity(targetId);
                if (targetEntity instanceof LivingEntity victim && victim.isAlive()) {
                    if (!NewExileEffectHandler.isNewExiled(victim)) {
                        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.2F);
                        NewExileEffectHandler.applyNewExile(victim, durTicks);
                    }
                }
            }
        }

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_HELM.get()).ifPresentOrElse(found -> {
            int lvl = found.stack().has(DataComponents.CUSTOM_DATA)
                    ? found.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            
            // Level 1 gives 0 and level 30 gives 0.30. As ADD_MULTIPLIED_BASE, that adds 30% of
            // base movement speed.
            double speedBonus = (effectiveLvl - 1) * 0.30 / 29.0;
            
            if (speedAttr != null) {
                // The modifier is rebuilt only when it is missing or its amount drifts by more
                // than 0.001, which avoids a remove and add every tick. At level 1 nothing is
                // added, so the removal repeats harmlessly.
                if (!speedAttr.hasModifier(EXILE_SPEED_ID) || Math.abs(speedAttr.getModifier(EXILE_SPEED_ID).amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(EXILE_SPEED_ID);
                    if (effectiveLvl > 1) {
                        speedAttr.addTransientModifier(new AttributeModifier(EXILE_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // Without an active helm, any leftover bonus is removed.
            if (speedAttr != null && speedAttr.hasModifier(EXILE_SPEED_ID)) {
                speedAttr.removeModifier(EXILE_SPEED_ID);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("ExileHelm_CD");
            // Restores the item cooldown from the stored countdown, so the display matches the
            // real gate after joining.
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.EXILE_HELM.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ExileTooltip {
        /**
         * Lowest priority makes this run after other tooltip handlers, so its rewrite of the list
         * comes last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.EXILE_HELM.get()) return;
            
            // Missing custom data yields an empty tag, so both level and evolution read 0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
            
            // Same tick formulas as the server, divided by 20. Level 1 shows 10s duration and 40s
            // raw cooldown.
            float durSec = (200.0f + Math.round((effectiveLvl - 1) * 400.0f / 29.0f)) / 20.0f;
            float rawCdSec = (800.0f - Math.round((effectiveLvl - 1) * 400.0f / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            
            // One decimal, then a trailing ".0" is dropped. Level 2 gives 214/20 = 10.7, shown as
            // "10.7", while level 1 gives "10".
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // CDR is shown as a truncated percent, so 0.255 displays as 25.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\ue001")
                    .withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:exile_helm"))
                    .withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            
            // Replaces the first line with the icon glyph in the helm font plus the name. The name
            // uses the raw level, so an unset level shows "+0", and it is colored differently once
            // evolved.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Exile Helm +" + lvl)));
            // Drops any existing slot line before inserting its own, so it isn't shown twice.
            event.getToolTip().removeIf(component -> component.getString().contains("Slot:"));

            String pad = "§r         ";
            
            // A whole-percent form of the server bonus: level 30 gives 30.
            int speedVal = Math.round((effectiveLvl - 1) * 30.0f / 29.0f);
            
            // New lines are inserted from index 1, directly under the name line, in the order
            // written.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
            event.getToolTip().add(i++, Component.literal(pad));
            
            event.getToolTip().add(i++, Component.literal("§fCast: Banishes the target to another dimension"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
