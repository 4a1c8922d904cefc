/*
 * Implements a helmet skill that launches the player forward and ends in an area blast on landing.
 * executeServerSkillLogic runs on the server when the hat is active. It checks a per-player
 * cooldown kept in persistent data and a gauge cost, works out level-scaled damage and cooldown,
 * then sets jump state and applies the first launch. The per-tick handler counts the cooldown
 * down, keeps a movement-speed modifier in step with the hat, repeats the launch for its remaining
 * ticks, and fires the blast once grace runs out and the player touches ground or water. Fall
 * damage is cancelled while the hat is active or a jump is in progress, and a client-only nested
 * class rebuilds the tooltip using the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BreakerHatHandler {

    /**
     * Jump state lives in the player's persistent data because it has to carry over from one tick
     * to the next between the cast and the tick handler; the cooldown key is written as a literal
     * where it is used.
     */
    private static final String KEY_JUMPING = "BreakerJumping";
    private static final String KEY_GRACE = "BreakerGrace";
    private static final String KEY_SAVED_DMG = "BreakerSavedDmg";
    private static final String KEY_LAUNCH_TICKS = "BreakerLaunchTicks";

    /**
     * Anything that passes this check is left out of the blast. A null owner makes every entity a
     * target, and other players count as allies only through owner.isAlliedTo, so the
     * registry-path check for "summon" applies only to non-player entities.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        if (e instanceof Player)
            return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
            return true;
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
                .toLowerCase();
        if (entityId.contains("summon"))
            return true;
        return false;
    }

    /**
     * When the player looks almost straight up or down, the horizontal part of the look vector has
     * a squared length under 0.001, so the direction comes from yaw instead; for example, yaw 90
     * degrees gives (-1, 0, 0).
     */
    private static Vec3 horizontalForward(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0, look.z);
        if (forward.lengthSqr() < 0.001) {
            float yaw = player.getYRot() * ((float) Math.PI / 180.0F);
            forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        }
        return forward.normalize();
    }

    /**
     * The speed depends on how many launch ticks are left: at 8, 7 and 6 the player gets 1.55
     * horizontally and 1.05 upward, at 5 only the horizontal stays at 1.55, and below 5 the
     * horizontal drops to 1.22 while the vertical keeps the current y but never less than 0.05.
     * Fall distance is reset on every call, so the launch never builds up a fall.
     */
    private static void applyBreakerLaunch(ServerPlayer player, int launchTicksLeft) {
        Vec3 forward = horizontalForward(player);
        Vec3 current = player.getDeltaMovement();
        double horizontalSpeed = launchTicksLeft >= 5 ? 1.55 : 1.22;
        double ySpeed = launchTicksLeft >= 6 ? 1.05 : Math.max(current.y, 0.05);

        player.setDeltaMovement(forward.x * horizontalSpeed, ySpeed, forward.z * horizontalSpeed);
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    /**
     * The cooldown is checked before the gauge is spent, so casting while on cooldown costs
     * nothing; the gauge is spent before the cooldown is set, so a failed gauge payment starts no
     * cooldown.
     */
    public static void executeServerSkillLogic(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
            return;

        // 글로벌 캐스팅 중에는 스킬 발동 불가
        if (GlobalCastHandler.isCasting(player))
            return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BREAKER_HAT.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();

            if (pData.getInt("BreakerHat_CD") > 0)
                return;

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
                return;

            ServerLevel world = (ServerLevel) player.level();
            int lvl = 0;
            if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }
            // A stack with no GearLevel reads as 0 and is treated as level 1 for both cooldown and
            // damage.
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // Level 1 gives 500 ticks; level 15 gives 500 - round(14 * 6.8966) = 403, and with a
            // cdr of 0.2 that becomes round(403 * 0.8) = 322 ticks.
            int rawCd = 500 - Math.round((effectiveLvl - 1) * (100.0f / 14.5f));
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // Level 1 deals 10 damage and level 30 deals 10 + 29 * 40/29 = 50, before the damage
            // bonus multiplier is applied.
            float baseDmg = 10.0f + ((effectiveLvl - 1) * (40.0f / 29.0f));
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            // The persistent-data counter is the one that actually blocks casting; the item
            // cooldown only shows the same duration on the item.
            pData.putInt("BreakerHat_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.BREAKER_HAT.get(), cdTicks);

            net.mcreator.lostsagaitem.procedures.LsbreakerjumpProcedure.execute(player);

            // The 12-tick grace keeps the blast from going off right away while the player is
            // still on the ground at launch; the tick handler reapplies the launch starting again
            // from 8 and counts down.
            pData.putBoolean(KEY_JUMPING, true);
            pData.putInt(KEY_GRACE, 12);
            pData.putFloat(KEY_SAVED_DMG, finalDmg);
            pData.putInt(KEY_LAUNCH_TICKS, 8);
            applyBreakerLaunch(player, 8);
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.5f);
        });
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide())
            return;
        CompoundTag pData = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        // The cooldown ticks down every server tick whether or not the hat is worn.
        int cd = pData.getInt("BreakerHat_CD");
        if (cd > 0)
            pData.putInt("BreakerHat_CD", cd - 1);

        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "breaker_hat_speed_bonus");
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BREAKER_HAT.get())
                .ifPresentOrElse(r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                            ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                            : 0;
                    int effectiveLvl = Math.max(1, lvl);

                    double speedBonus = effectiveLvl * 0.01;

                    // The modifier is rebuilt only when it is missing or its amount has changed,
                    // so it is not replaced every tick. Level 5 gives 0.05, which is +5% of base
                    // speed, and an unleveled hat (lvl 0) gets no modifier at all.
                    if (attr != null && (!attr.hasModifier(id) || attr.getModifier(id).amount() != speedBonus)) {
                        attr.removeModifier(id);
                        if (lvl > 0)
                            attr.addTransientModifier(
                                    new AttributeModifier(id, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }, () -> {
                    // When the hat is no longer active, the speed bonus is removed.
                    if (attr != null && attr.hasModifier(id))
                        attr.removeModifier(id);
                });

        // Fall distance is cleared on every tick of the jump, not only during the launch ticks.
        if (pData.getBoolean(KEY_JUMPING)) {
            player.fallDistance = 0.0F;
            int launchTicks = pData.getInt(KEY_LAUNCH_TICKS);
            if (launchTicks > 0) {
                applyBreakerLaunch(player, launchTicks);
                pData.putInt(KEY_LAUNCH_TICKS, launchTicks - 1);
            }
            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, player.getX(), player.getY() + 1.0,
                    player.getZ(),
                    2, 0.1, 0.1, 0.1, 0.05);

            // Landing is checked only once grace has reached zero, so the first 12 ticks after a
            // cast can never trigger the blast.
            int grace = pData.getInt(KEY_GRACE);
            if (grace > 0) {
                pData.putInt(KEY_GRACE, grace - 1);
            } else if (player.onGround() || player.isInWater()) {
                // The flag is cleared before the blast, so it fires only once per cast.
                pData.putBoolean(KEY_JUMPING, false);
                pData.remove(KEY_LAUNCH_TICKS);
                net.mcreator.lostsagaitem.procedures.LsstopProcedure.execute(player);

                // The damage was fixed at cast time, so a change in bonus while in the air has no
                // effect on the hit.
                float finalDmg = pData.getFloat(KEY_SAVED_DMG);
                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY(),
                        player.getZ(), 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, ParticleTypes.LAVA, player.getX(), player.getY(),
                        player.getZ(),
                        20, 1.5, 0.5, 1.5, 0.2);
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.8f);

                // The box grows by 2.5 blocks in every direction from the player's bounding box.
                AABB aabb = player.getBoundingBox().inflate(2.5);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aabb,
                        e -> e.isAlive() && !isAlly(e, player));
                for (LivingEntity t : targets) {
                    // Resetting invulnerability lets the hit land even on a target that was
                    // damaged a moment ago.
                    t.invulnerableTime = 0;
                    t.hurt(world.damageSources().playerAttack(player), finalDmg);

                    // Targets are pushed straight away from the player; a target standing at the
                    // same x/z is pushed along the player's facing instead.
                    Vec3 kbDir = new Vec3(t.getX() - player.getX(), 0, t.getZ() - player.getZ());
                    if (kbDir.lengthSqr() < 0.001)
                        kbDir = horizontalForward(player);
                    else
                        kbDir = kbDir.normalize();
                    kbDir = kbDir.scale(1.2);
                    // Knockback is fixed at 1.2 horizontally and 1.8 upward, and it replaces the
                    // target's velocity instead of adding to it.
                    t.setDeltaMovement(kbDir.x, 1.8, kbDir.z);
                    t.hasImpulse = true;
                    t.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Restores the item cooldown display from the stored tick count, so it matches the counter
     * that actually blocks casting.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("BreakerHat_CD");
            if (cd > 0)
                player.getCooldowns().addCooldown(LostSagaItemModItems.BREAKER_HAT.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            boolean hasItem = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BREAKER_HAT.get())
                    .isPresent();
            // Cancels the whole fall event for any player wearing the hat, even when no jump is in
            // progress.
            if (hasItem || player.getPersistentData().getBoolean(KEY_JUMPING)) {
                event.setCanceled(true);
                event.setDamageMultiplier(0.0f);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BreakerTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.BREAKER_HAT.get()) {
                net.minecraft.nbt.CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new net.minecraft.nbt.CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Existing "Slot:" lines are removed first so that only the slot line inserted
                // below remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p
                        ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getHelmetCdr(p)
                        : 0.0f;
                float bonusDmg = event.getEntity() instanceof net.minecraft.world.entity.player.Player p
                        ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p)
                        : 0.0f;

                // Uses the same tick formula as the server, divided by 20 to give seconds; level 1
                // with no cdr shows 25 seconds.
                float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * (100.0f / 14.5f))) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float rawDmg = 10.0f + ((effectiveLvl - 1) * (40.0f / 29.0f));
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                // Stripping ".0" turns 25.0 into "25" while a value like 20.2 stays as it is.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                // A cdr of 0.2 adds " (-20%)" in green; with no cdr nothing is added.
                String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
                String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
                String pad = "§r         ";

                // A single glyph drawn with the item's own font, used as an icon in front of the
                // name.
                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component
                        .literal("\ue001")
                        .withStyle((s) -> s.withFont(ResourceLocation.parse("lost_saga_item:breaker_hat"))
                                .withColor(0xFFFFFF));
                // The title shows the raw level, so an unleveled hat reads "+0" while the speed
                // line shows the effective level of 1.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("")
                        .append(iconComp)
                        .append(net.minecraft.network.chat.Component.literal(" §eBreaker Hat +" + lvl)));

                // The lines are inserted right after the title in order, ahead of any other
                // tooltip lines.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip()
                        .add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + effectiveLvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component
                        .literal("§fCast: Jump and landing to trigger a massive explosion"));
                event.getToolTip()
                        .add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip()
                        .add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip()
                        .add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
