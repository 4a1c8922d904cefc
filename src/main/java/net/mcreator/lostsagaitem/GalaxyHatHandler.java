/*
 * Implements a helmet skill. When castSkill runs with the hat active, it ray-picks the nearest
 * non-allied living entity along the player's gaze, spends gauge, starts a cooldown, and stores
 * the target with the cached level and evolution in the player's persistent data. Each server
 * tick, onPlayerTick counts the cooldown and a six-tick delay down. When the delay ends, it tags
 * every non-ally around that target with damage, duration and repeat data and gives them the
 * NEW_GALAXY effect. The tick also keeps a level-scaled speed modifier in sync with the hat, login
 * restores the visible cooldown, and a client-only nested class rebuilds the tooltip from the same
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GalaxyHatHandler {

    /**
     * A fixed id lets the tick handler find, compare and replace its own speed modifier without
     * touching other modifiers on the attribute.
     */
    private static final ResourceLocation GALAXY_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "galaxyhat_speed_bonus");

    /**
     * Decides who the skill skips, both when targeting and in the area effect. A null owner makes
     * nothing an ally, and the owner itself counts as one, so the caster is never caught in its
     * own area. Players count only through owner.isAlliedTo. The owner's tamed pets, armor stands,
     * entity types whose path contains summon but not boss, and entities carrying a summon flag or
     * an owner UUID key equal to the owner's also count.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // Only the lowercased path is matched, so the namespace of the entity type plays no part.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Returns silently while a cast lock is active, when no active Galaxy Hat is found, or while
     * the cooldown or pending-delay counter is above zero.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_HAT.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("GalaxyHat_CD") > 0 || pData.getInt("GalaxyHat_Delay") > 0) return;

            ServerLevel world = (ServerLevel) player.level();

            CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            // Evolution is clamped to 0..3, so a stored 7 behaves like 3 and a negative value
            // behaves like 0.
            int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
            // Evo 1 and above lengthens the pick ray from 30 to 128 blocks.
            double reach = (evo >= 1) ? 128.0 : 30.0;
            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = start.add(look.scale(reach));

            LivingEntity lockedTarget = null;
            double closestDist = Double.MAX_VALUE;
            // This broad-phase box is the player's box stretched along the whole ray and grown by
            // 1, so candidates near the line are fetched once before the precise clip test.
            AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);

            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
                if (e == player || !e.isAlive() || isAlly(e, player)) continue;

                // Each candidate box is padded by 0.5 so near misses still lock on. Among the
                // hits, the smallest squared distance to the player wins, giving the nearest
                // entity on the line rather than the first one returned.
                AABB eBox = e.getBoundingBox().inflate(0.5);
                if (eBox.clip(start, end).isPresent()) {
                    double d = player.distanceToSqr(e);
                    if (d < closestDist) { closestDist = d; lockedTarget = (LivingEntity) e; }
                }
            }

            if (lockedTarget == null) {
                player.displayClientMessage(Component.literal("\u00a7c[!] No target in sight!"), true);
                return;
            }

            // Gauge is spent only after a target was found, so a miss costs nothing. A failed
            // spend sets no cooldown or delay.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0D)) return;

            int lvl = itemTag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

            // Cooldown 25s at level 1 down to 15s at level 30
            int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200.0f / 29.0f));
            // At level 15, round(14*200/29) is round(96.55), which is 97, so rawCd is 403 ticks.
            // With 0.2 helmet CDR, round(322.4) gives 322 ticks.
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // The persistent counter is what gates casts and is decremented each tick. The item
            // cooldown drives the client overlay and is reapplied on login.
            pData.putInt("GalaxyHat_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.GALAXY_HAT.get(), finalCd);
            // Locks casting through GlobalCastHandler for the same 6 ticks as the delay set below.
            GlobalCastHandler.lockPlayerCast(player, 6);

            LsmcsumdoneAniProcedure.execute(player);
            world.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1.5f, 0.8f);

            // The actual infliction happens in onPlayerTick once the delay runs out
            pData.putInt("GalaxyHat_Delay", 6);
            // Only the UUID is kept, and the tick handler resolves it again later, so a target
            // that died or left in between is skipped. Level and evolution are cached so that
            // swapping or upgrading the hat during the delay does not change the outcome.
            pData.putUUID("GalaxyHat_TargetUUID", lockedTarget.getUUID());
            pData.putInt("GalaxyHat_LvlCache", effectiveLvl);
            pData.putInt("GalaxyHat_EvoCache", evo);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only the server-side ServerPlayer proceeds, so the counters tick once per server tick.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // Speed Buff
        var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_HAT.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Level 30 gives 29*0.3/29 = 0.3, applied as ADD_MULTIPLIED_BASE, which is +30% of
            // base movement speed. Level 15 gives about 0.145.
            double bonus = (effectiveLvl - 1) * 0.3 / 29.0; // Level 1 = 0 Speed, Level 30 = 0.3 Speed

            // The modifier is rebuilt only when it is missing or off by more than 0.001, so it is
            // not removed and re-added every tick. At effective level 1 nothing is added because
            // the bonus is zero.
            if (speedAttr != null && (!speedAttr.hasModifier(GALAXY_SPEED_ID) || Math.abs(speedAttr.getModifier(GALAXY_SPEED_ID).amount() - bonus) > 0.001)) {
                speedAttr.removeModifier(GALAXY_SPEED_ID);
                if (effectiveLvl > 1) speedAttr.addTransientModifier(new AttributeModifier(GALAXY_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }, () -> {
            // Without an active hat the bonus is removed, so unequipping drops the speed on the
            // next tick.
            if (speedAttr != null && speedAttr.hasModifier(GALAXY_SPEED_ID)) speedAttr.removeModifier(GALAXY_SPEED_ID);
        });

        int cd = nbt.getInt("GalaxyHat_CD");
        // Decrements once per tick, so a cooldown of 300 clears after 15 seconds at 20 ticks per
        // second.
        if (cd > 0) nbt.putInt("GalaxyHat_CD", cd - 1);

        int delay = nbt.getInt("GalaxyHat_Delay");
        if (delay > 0) {
            nbt.putInt("GalaxyHat_Delay", delay - 1);
            // This branch fires on the tick where the counter goes from 1 to 0, so a delay of 6
            // triggers on the sixth tick after the cast. world.getEntity searches only this
            // player's current level.
            if (delay == 1 && nbt.contains("GalaxyHat_TargetUUID")) {
                Entity target = world.getEntity(nbt.getUUID("GalaxyHat_TargetUUID"));
                if (target instanceof LivingEntity livingTarget && livingTarget.isAlive()) {
                    int effLvl = nbt.getInt("GalaxyHat_LvlCache");
                    int evo = Math.max(0, Math.min(3, nbt.getInt("GalaxyHat_EvoCache")));
                    executeGalaxyInfliction(world, player, livingTarget, effLvl, evo);
                }
            }
        }
    }

    /**
     * Draws a ring of 36 particle points, one every 10 degrees, at the area radius. It then tags
     * each non-ally inside the target's box grown by that radius. The main target is included
     * unless it is an ally, and the caster is excluded because isAlly treats the owner as an ally.
     * Evo 2 and above widens the radius from 2.5 to 4.
     */
    private static void executeGalaxyInfliction(ServerLevel world, ServerPlayer player, LivingEntity mainTarget, int effLvl, int evo) {
        double radius = (evo >= 2) ? 4.0 : 2.5;

        spawnRecallEffect(world, mainTarget);
        world.playSound(null, mainTarget.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.0f, 1.5f);

        org.joml.Vector3f colorDark = new org.joml.Vector3f(0.1f, 0.1f, 0.2f);
        for (int i = 0; i < 360; i += 10) {
            double rad = Math.toRadians(i);
            double xOff = Math.cos(rad) * radius;
            double zOff = Math.sin(rad) * radius;
            LostSagaParticleHelper.force(world, new DustParticleOptions(colorDark, 1.5f), mainTarget.getX() + xOff, mainTarget.getY() + 0.2, mainTarget.getZ() + zOff, 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, mainTarget.getX() + xOff, mainTarget.getY() + 0.2, mainTarget.getZ() + zOff, 1, 0, 0.1, 0, 0.05);
        }

        AABB effectArea = mainTarget.getBoundingBox().inflate(radius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, effectArea, e -> !isAlly(e, player));

        // At level 15, the duration is 400 + round(11200/29) = 786 ticks, about 39.3 s. Base
        // damage is 20 + 560/29, about 39.31, and a 0.25 damage bonus raises it to about 49.14.
        int durTicks = 400 + Math.round(((effLvl - 1) * 800.0f / 29.0f)); // 20s to 60s
        float baseDmg = 20.0f + (((effLvl - 1) * 40.0f) / 29.0f); // 20 to 60
        float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

        for (LivingEntity victim : targets) {
            CompoundTag vNbt = victim.getPersistentData();
            // The values are written before the effect and overwrite earlier tags, so a second
            // infliction replaces the stored owner, damage and duration.
            vNbt.putInt("GalaxyMaxTimer", durTicks);
            vNbt.putUUID("GalaxyOwner", player.getUUID());
            vNbt.putFloat("GalaxyDamage", finalDmg);
            // Evo 3 stores two repeats and sets the triple visual flag, while lower evolutions
            // store 0 and false.
            vNbt.putInt("GalaxyRepeatsLeft", evo >= 3 ? 2 : 0);
            vNbt.putBoolean("GalaxyTripleVisual", evo >= 3);

            victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_GALAXY, durTicks, 0, false, true, true));

            // The main target already got its column at the start, so only secondary victims get
            // one here.
            if (victim != mainTarget) spawnRecallEffect(world, victim);
        }
    }

    /**
     * Draws a column from the entity's feet to 4 blocks up, with ink and portal particles at 9
     * heights spaced 0.5 apart.
     */
    private static void spawnRecallEffect(ServerLevel world, LivingEntity entity) {
        double px = entity.getX(), py = entity.getY(), pz = entity.getZ();
        for (double y = py; y <= py + 4.0; y += 0.5) {
            LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, px, y, pz, 5, 0.3, 0.0, 0.3, 0.0);
            LostSagaParticleHelper.force(world, ParticleTypes.PORTAL, px, y, pz, 2, 0.2, 0.0, 0.2, -0.5);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Reapplies the item cooldown from the persisted tick counter, so after login the overlay
        // shows the time that still blocks casting.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("GalaxyHat_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.GALAXY_HAT.get(), cd);
        }
    }

    /**
     * This client-only listener rebuilds the Galaxy Hat tooltip from GearLevel and EvolutionLevel.
     * It repeats the server's cooldown, duration and damage formulas in seconds.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class GalaxyTooltip {
        /**
         * Lowest priority lets it run after the other tooltip listeners, so its first-line
         * replacement and Slot: filtering act on their output.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            net.minecraft.world.item.ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.GALAXY_HAT.get()) return;

            net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // When the tooltip has no player, neither CDR nor damage bonus is applied to the shown
            // numbers.
            float cdr = (event.getEntity() instanceof net.minecraft.world.entity.player.Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
            float bonusDmg = (event.getEntity() instanceof net.minecraft.world.entity.player.Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;

            // CD 25s to 15s | Duration 20s to 60s | Dmg 20 to 60
            float rawCdSec = (500f - Math.round(((effectiveLvl - 1) * 200.0f / 29.0f))) / 20.0f;
            // Seconds are scaled directly instead of rounding ticks as castSkill does. For
            // example, level 1 with 0.2 CDR shows 25*0.8 = 20.
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float durSec = (400f + Math.round(((effectiveLvl - 1) * 800.0f / 29.0f))) / 20f;

            float rawDmg = 20f + (((effectiveLvl - 1) * 40.0f) / 29.0f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // Values are formatted to one decimal with .0 stripped, so 20.0 becomes 20 while 39.3
            // stays. The root locale keeps a dot as the separator in any client language.
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            // Percentages are truncated, so a 0.255 bonus shows as +25%.
            String bonusText = bonusDmg > 0 ? " \u00a7a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " \u00a7a(-" + (int)(cdr * 100) + "%)" : "";

            java.util.function.UnaryOperator<net.minecraft.network.chat.Style> hoverStyle = s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:galaxy_hat")).withColor(0xFFFFFF);
            // The single private-use character is rendered in white through the
            // lost_saga_item:galaxy_hat font.
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001").withStyle(hoverStyle);

            if (evo > 0) {
                // Evolution is not clamped here, so any value above 2 shows III.
                String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                // The name line shows the raw GearLevel, so an unset level shows +0 even though
                // the formulas use level 1.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" \u00a7dGalaxy Hat +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" \u00a7eGalaxy Hat +" + lvl)));
            }

            // Existing Slot: lines are removed before the custom one is inserted, so the slot
            // appears once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            String pad = "\u00a7r         ";
            // The displayed speed is the level clamped to 0..30, not the 0 to 0.3 multiplier
            // applied in onPlayerTick.
            int speedVal = Math.max(0, Math.min(30, lvl));

            // Insertion starts at index 1, directly under the name, and pushes the remaining
            // original lines below this block.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a76Slot: \u00a7eHelmet"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a79Speed +" + speedVal));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a7fCast: Summons a meteor that bounces off enemies when hit"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77DUR: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a7e\u00a7lGauge Cost: 2"));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));

            // Holding Shift replaces the hint line with the three evolution descriptions.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a78[Evolution Stats]"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a77Evo I : Increase Range Locked Target"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a77Evo II : Increase Area Inflict"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a77Evo III : Increase Triple Explode"));
            } else {
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a78[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
