/*
 * Runs a two-stage helmet skill off one cast key. The first cast, if the helm is active, its
 * cooldown is at zero and 3 gauge can be paid, starts a timed invisibility with a speed effect. A
 * cast while still invisible ends the stealth and puts a screen effect on the nearest non-ally the
 * player is looking at. The server tick handler counts down the cooldown and stealth timer, keeps
 * a level-scaled speed modifier while the helm is active, and ends stealth when the helm is gone.
 * Damage the player deals also ends stealth. The parts share state only through the player's
 * persistent data keys "Parasite_InvisActive", "Parasite_InvisTimer" and "ParasiteHelm_CD". On the
 * client, the effect rolls the camera upside down and the tooltip is rebuilt from the same
 * formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ParasiteHelmHandler {
    /**
     * Set as the stealth timer on activation; onServerTick removes one per tick and ends stealth
     * once it reaches zero.
     */
    private static final int STEALTH_TICKS = 300; // 20 ticks = 1s, 300 = 15s

    /**
     * Decides who the screen hijack may not target. A null owner has no allies. The owner, every
     * player while friendly fire is off, and the owner's tamed animals count as allies. So does
     * any entity whose type path contains "summon", whoever owns it, and any entity whose
     * persistent data holds an owner or summon-master UUID equal to the owner's.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (!LostSagaCommand.isFriendlyFire && e instanceof Player) return true;
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    private static void applyTotalStealth(Player player, int ticks) {
        // The floor of 1 makes sure the tick handler does not clear the stealth on its first
        // check. Only the timer and the visibility flag are set here; callers set
        // "Parasite_InvisActive" themselves.
        player.getPersistentData().putInt("Parasite_InvisTimer", Math.max(1, ticks));
        player.setInvisible(true);
    }

    private static void clearTotalStealth(Player player) {
        player.getPersistentData().remove("Parasite_InvisTimer");
        player.setInvisible(false);
        // This removes the Speed effect whatever its source, not only the one granted on
        // activation. Callers must reset "Parasite_InvisActive" themselves.
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
    }

    public static void castSkill(ServerPlayer player) {
        // Does nothing while another cast is in progress or when no active Parasite Helm is found.
        // The stealth flag is checked before the cooldown, so during stealth a cast always goes to
        // the hijack branch, whatever the cooldown.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_HELM.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            ServerLevel world = (ServerLevel) player.level();
            CompoundTag nbt = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            // A stack without custom data yields an empty tag, so GearLevel reads 0 and is raised
            // to level 1 by the next line.
            int lvl = nbt.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // 1. STEALTH ATTACK TO ENEMY → Screen Hijack
            if (pData.getBoolean("Parasite_InvisActive")) {
                double lockRange = 20.0;
                Vec3 start = player.getEyePosition();
                Vec3 end = start.add(player.getLookAngle().scale(lockRange));
                LivingEntity target = null;
                double close = Double.MAX_VALUE;

                // Candidates come from a box grown 20 blocks around the player. Each one's hitbox,
                // grown by 0.2, must cross the 20-block segment from the eyes along the look
                // vector. Among the hits, the one closest to the player by squared distance is
                // chosen.
                for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
                    if (e != player && e.isAlive() && !isAlly(e, player) && e.getBoundingBox().inflate(0.2).clip(start, end).isPresent()) {
                        double d = player.distanceToSqr(e);
                        if (d < close) { close = d; target = (LivingEntity) e; }
                    }
                }

                // Returning here leaves the stealth and its timer untouched, so the player can aim
                // again and retry.
                if (target == null) {
                    player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
                    return;
                }

                pData.putBoolean("Parasite_InvisActive", false);
                clearTotalStealth(player);
                GlobalCastHandler.lockPlayerCast(player, 10);

                // 10s @ Lv1 → 60s @ Lv30
                float durSec = 10.0f + (effectiveLvl - 1) * 50.0f / 29.0f;
                // Level 1 gives 10 s, or 200 ticks. Level 15 gives 10 + 14·50/29 ≈ 34.14 s, which
                // rounds to 683 ticks. Level 30 gives 60 s, or 1200 ticks. There is no upper
                // clamp, so level 31 gives about 61.7 s.
                int durationTicks = Math.round(durSec * 20.0f);

                // Short knockback along the look direction before scrambling
                Vec3 look = player.getLookAngle();
                // The look components are negated because knockback pushes away from the given
                // vector.
                target.knockback(0.5, -look.x, -look.z);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 255, false, false)); // Anchor for 1s

                // Amplifier 0, not ambient, with particles and an icon shown. The client handler
                // below checks this effect to flip the camera.
                target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.PARASITE_SCREEN, durationTicks, 0, false, true, true));
                world.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0f, 0.5f);

                if (target instanceof ServerPlayer) {
                    player.displayClientMessage(Component.literal("§d[Parasite Helm] Target Screen Inverted!"), true);
                } else {
                    player.displayClientMessage(Component.literal("§d[Parasite Helm] Target Parasite Screen Hijacked!"), true);
                }

            } else if (pData.getInt("ParasiteHelm_CD") <= 0) {
                // 2. ACTIVATE INVISIBILITY (CD: 30s @ Lv1 → 20s @ Lv30)
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                int rawCd = 600 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
                // Ticks: 600 at level 1 and 600 − 200 = 400 at level 30. At level 15, 14·200/29 ≈
                // 96.55 rounds to 97, giving 503. With a helmet reduction of 0.2, that becomes
                // round(503 · 0.8) = 402 ticks.
                int finalCd = Math.round(rawCd * (1.0f - cdr));

                pData.putInt("ParasiteHelm_CD", finalCd);
                // The persistent-data value is what the branch above checks. The item cooldown is
                // set to the same length.
                player.getCooldowns().addCooldown(LostSagaItemModItems.PARASITE_HELM.get(), finalCd);
                pData.putBoolean("Parasite_InvisActive", true);
                applyTotalStealth(player, STEALTH_TICKS);
                // Speed II for 300 ticks, the same length as the stealth. It is stripped early by
                // clearTotalStealth if the stealth ends first.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300, 1, false, false, true));
                world.playSound(null, player.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.PLAYERS, 1.0f, 2.0f);
            }
        });
    }

    @SubscribeEvent
    public static void onServerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        int cd = pData.getInt("ParasiteHelm_CD");
        // Counts down one per player tick and stops at zero, which reopens the activation branch
        // in castSkill.
        if (cd > 0) pData.putInt("ParasiteHelm_CD", cd - 1);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "parasite_helm_speed");

        // With the helm active, movement speed gets +1% of base per effective level, so level 30
        // gives +30%. The transient modifier is rebuilt only when it is missing or its amount
        // differs by more than 0.001, so it is not replaced every tick. Without the helm, the
        // modifier is removed and any running stealth ends.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_HELM.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            double speedBonus = effectiveLvl * 0.01;

            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(idSpeed);
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(idSpeed);
                    speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
            if (pData.getBoolean("Parasite_InvisActive")) {
                pData.putBoolean("Parasite_InvisActive", false);
                clearTotalStealth(player);
            }
        });

        // Timer trace: activation sets 300, the next 300 ticks count it down to 0, and the tick
        // after that clears the stealth, about 15 s. The invisibility flag is set again on every
        // active tick, so it holds even if something else cleared it.
        if (pData.getBoolean("Parasite_InvisActive")) {
            int invisTimer = pData.getInt("Parasite_InvisTimer");
            if (invisTimer <= 0) {
                pData.putBoolean("Parasite_InvisActive", false);
                clearTotalStealth(player);
            } else {
                pData.putInt("Parasite_InvisTimer", invisTimer - 1);
                player.setInvisible(true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingDamageEvent.Post event) {
        // The source's causing entity is checked, not the direct one, so projectile hits also end
        // the stealth.
        if (event.getSource().getEntity() instanceof Player player) {
            if (!player.level().isClientSide() && player.getPersistentData().getBoolean("Parasite_InvisActive")) {
                player.getPersistentData().putBoolean("Parasite_InvisActive", false);
                clearTotalStealth(player);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ClientInvertEffect {
        @SubscribeEvent
        public static void onCameraSetup(net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles event) {
            Player player = Minecraft.getInstance().player;
            if (player != null && player.hasEffect(LostSagaItemModMobEffects.PARASITE_SCREEN)) {
                // Adding 180 degrees of roll every frame shows the local player's view upside down
                // for as long as the effect lasts.
                event.setRoll(event.getRoll() + 180.0f);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ParasiteTooltip {
        /**
         * Lowest priority lets other handlers add their lines first. This handler then drops any
         * line containing "Slot:" and inserts its own.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            var stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.PARASITE_HELM.get()) {
                var tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                        ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Without a player, for example when no one is viewing, the reduction is 0 and the
                // base cooldown is shown.
                float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;

                // 30s @ Lv1 → 20s @ Lv30
                float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * (200.0f / 29.0f))) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // 10s @ Lv1 → 60s @ Lv30
                float durSec = 10.0f + (effectiveLvl - 1) * 50.0f / 29.0f;

                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                // Rounds to one decimal and drops a trailing ".0", so 30.0 shows as "30" while
                // 20.1 stays as it is.
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

                float durRounded = Math.round(durSec * 10.0f) / 10.0f;
                String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int)durRounded) : String.valueOf(durRounded);

                // The percentage is truncated, not rounded, so 0.155 shows as "-15%".
                String cdrText = (cdr > 0.0f) ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String pad = "§r         "; // Spacer alignment
                String iconStr = "\uE001"; // Icon glyph from the item's custom font

                net.minecraft.network.chat.MutableComponent iconComp = Component.literal(iconStr)
                        .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:parasite_helm")).withColor(0xFFFFFF));

                // Replace the first line (item name) to hold both icon and name on one line
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eParasite Helm +" + lvl)));

                int i = 1;
                // Lines are inserted from index 1 upward in order, which pushes any remaining
                // lines below this block.
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
                event.getToolTip().add(i++, Component.literal(pad));

                event.getToolTip().add(i++, Component.literal("§fCast: Attacks from total stealth and flips the screen target"));
                // This duration is fixed text; it matches the 300 ticks of STEALTH_TICKS.
                event.getToolTip().add(i++, Component.literal(" §7DUR Invis: 15s"));
                event.getToolTip().add(i++, Component.literal(" §7DUR Effect: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
