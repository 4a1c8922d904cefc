/*
 * Implements a helmet skill: a cast that costs gauge and starts a short dash in a locked
 * direction. If the dash catches a non-allied living entity, it switches to a two-phase smack that
 * carries the target up and then slams it down for damage that scales with level. All state lives
 * in the player's persistent data. castSkill writes the cooldown, dash timer, yaw and level cache.
 * The tick handler counts these down, runs the dash, sweep and smack phases, and keeps a
 * movement-speed modifier matched to the helm's level. The fall handler cancels fall damage during
 * and just after a smack, and a client-only nested class rebuilds the tooltip from the same
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.EnumSet;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspunchProcedure;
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
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
public class WingHelmHandler {

    /**
     * A fixed id lets the tick handler find, compare and replace its own modifier instead of
     * stacking new ones.
     */
    private static final ResourceLocation WING_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "wing_helm_speed_bonus");

    /**
     * Decides which entities the dash sweep skips. A null owner makes nothing an ally. Allies are
     * the owner, team-allied players, tamables the owner owns, armor stands, entity types whose id
     * path contains "summon" but not "boss", and entities whose summon flags or owner UUID tags
     * point at the owner.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // This is a substring test on the lowercased registry path, so a path like "zombie_summon"
        // counts as an ally but "summon_boss" does not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // The key is checked for presence first, so entities without the tag are skipped before
        // any UUID is read.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Does nothing if a global cast is running, no active helm is found, a cooldown, dash or smack
     * is still running, or the 2-point gauge cost can't be paid.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WING_HELM.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // These checks come before the gauge spend, so a blocked attempt costs nothing.
            if (pData.getInt("WingHelm_CD") > 0 || pData.getInt("WingDash_Timer") > 0 || pData.getInt("SmackState") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // GearLevel is read from custom data. A missing component reads as 0, which is then
            // raised to 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Cooldown in ticks: level 1 gives 500 and level 30 gives 500 - 200 = 300. Level 15
            // gives 500 - round(2800/29 ≈ 96.55) = 403, and with 0.2 CDR that becomes round(322.4)
            // = 322.
            int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // The NBT copy is what the tick handler counts down and what login restores. The item
            // cooldown mirrors it.
            pData.putInt("WingHelm_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.WING_HELM.get(), finalCd);

            LspunchProcedure.execute(player);

            // The dash lasts five ticks at the yaw captured now. The cached level fixes the slam
            // damage at the level used when casting.
            pData.putInt("WingDash_Timer", 5);
            pData.putFloat("WingDash_Yaw", player.getYRot());
            pData.putInt("WingHelm_LvlCache", effectiveLvl);

            player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.0f, 1.5f);
        });
    }

    /**
     * Item cooldowns are rebuilt from the stored tick count, so the remaining wait still shows
     * after a relog.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("WingHelm_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.WING_HELM.get(), cd);
        }
    }

    /**
     * Each tick runs in a fixed order: sync the speed modifier, decrement the cooldown, advance
     * the dash, then advance the smack state machine.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Server-side only
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // Passive speed bonus while the helm is equipped
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WING_HELM.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl1 = Math.max(1, lvl);
            // The multiplier grows linearly with level: 0 at level 1, about 0.103 at level 11, and
            // 0.3 (+30% of base speed) at level 30.
            double bonus = ((effectiveLvl1 - 1) * 0.3) / 29.0;
            
            if (speedAttr != null) {
                // The modifier is replaced only when it is missing or its amount drifts by more
                // than 0.001. At level 1 no modifier is added at all.
                if (!speedAttr.hasModifier(WING_SPEED_ID) || Math.abs(speedAttr.getModifier(WING_SPEED_ID).amount() - bonus) > 0.001) {
                    speedAttr.removeModifier(WING_SPEED_ID);
                    if (effectiveLvl1 > 1) speedAttr.addTransientModifier(new AttributeModifier(WING_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            // Without an active helm, any leftover bonus is removed.
            if (speedAttr != null && speedAttr.hasModifier(WING_SPEED_ID)) speedAttr.removeModifier(WING_SPEED_ID);
        });

        // The cooldown drops by one tick each server tick and never goes below zero.
        if (nbt.getInt("WingHelm_CD") > 0) nbt.putInt("WingHelm_CD", nbt.getInt("WingHelm_CD") - 1);

        int dashTimer = nbt.getInt("WingDash_Timer");
        if (dashTimer > 0) {
            nbt.putInt("WingDash_Timer", dashTimer - 1);
            float lockedYaw = nbt.getFloat("WingDash_Yaw");

            // Rotation is forced on the server every dash tick. The teleport uses relative X/Y/Z
            // flags with the current coordinates, which gives a zero position offset, so only yaw
            // and zero pitch are pushed to the client.
            player.setYRot(lockedYaw);
            player.setYHeadRot(lockedYaw);
            player.setYBodyRot(lockedYaw);
            player.setXRot(0); // Keep player horizontal during the dash phase
            player.connection.teleport(player.getX(), player.getY(), player.getZ(), lockedYaw, 0, EnumSet.of(RelativeMovement.X, RelativeMovement.Y, RelativeMovement.Z));

            // The direction uses pitch 0, so the dash moves 1.2 blocks per tick horizontally with
            // vertical motion cancelled. hurtMarked sends the new velocity to the client.
            Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
            Vec3 dashVelocity = look.scale(1.2);
            player.setDeltaMovement(dashVelocity.x, 0, dashVelocity.z);
            player.hurtMarked = true;

            // Dash trail
            LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, player.getX(), player.getY() + 0.5, player.getZ(), 2, 0.1, 0.1, 0.1, 0.05);

            // The sweep box is the player's box grown 1.5 blocks on every side and shifted one
            // block ahead along the dash.
            AABB sweepBox = player.getBoundingBox().inflate(1.5).move(look.scale(1.0));
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, sweepBox,
                    e -> e.isAlive() && !isAlly(e, player));

            if (!targets.isEmpty()) {
                // The list isn't sorted by distance, so the caught entity is whichever one the
                // query returns first.
                LivingEntity caughtTarget = targets.get(0);
                // Catching a target ends the dash at once and starts smack phase 1 with a 60-tick
                // rise. The target is stored by entity id, which resolves only while it is loaded
                // in this level.
                nbt.putInt("WingDash_Timer", 0);
                player.setDeltaMovement(0, 0, 0);
                nbt.putInt("SmackState", 1);
                nbt.putInt("SmackTimer", 60);
                nbt.putInt("SmackTarget", caughtTarget.getId());
                world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }

        // Smack state: 0 is idle, 1 is rising with the target, and 2 is diving.
        int state = nbt.getInt("SmackState");
        if (state > 0) {
            int targetId = nbt.getInt("SmackTarget");
            Entity rawTarget = player.level().getEntity(targetId);
            // If the id no longer resolves to a living entity, the smack ends. If the player is
            // airborne at that moment, a flag spares their next landing.
            if (!(rawTarget instanceof LivingEntity mob)) {
                nbt.putInt("SmackState", 0);
                if (!player.onGround()) nbt.putBoolean("WingHelm_FallSafe", true);
                return;
            }

            // This is renewed every tick with a two-tick length and zero damage, so the spin lasts
            // exactly as long as the smack.
            player.startAutoSpinAttack(2, 0f, new ItemStack(Items.TRIDENT));
            int timer = nbt.getInt("SmackTimer");
            Vec3 look = player.getLookAngle();
            double speed = 0.6;

            // Phase 1 pushes 1.2 up and 0.6 along the look direction each tick for 60 ticks, then
            // switches to the dive.
            if (state == 1) {
                timer -= 1; nbt.putInt("SmackTimer", timer);
                player.setDeltaMovement(look.x * speed, 1.2, look.z * speed);
                player.hurtMarked = true;
                if (timer <= 0) nbt.putInt("SmackState", 2);
            } else if (state == 2) {
                // Phase 2 drives the player down at 4 blocks per tick until they land or hit
                // anything vertically, including a ceiling.
                player.setDeltaMovement(look.x * speed, -4.0, look.z * speed);
                player.hurtMarked = true;

                if (player.onGround() || player.verticalCollision) {
                    nbt.putInt("SmackState", 0);
                    // The state is cleared here, so the 20-tick immunity window is what keeps
                    // onLanding cancelling the fall from this dive.
                    nbt.putLong("AntiFallImmunity", player.level().getGameTime() + 20);
                    // The carried target is dropped onto the player's landing spot before it is
                    // hit.
                    mob.setPos(player.getX(), player.getY(), player.getZ());

                    if (!player.level().isClientSide()) {
                        // Impact effects
                        LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 100, 2.0, 0.5, 2.0, 0.2);
                        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(), 3, 1.0, 0.5, 1.0, 0.1);
                        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 1.0f);

                        int effectiveLvl = nbt.getInt("WingHelm_LvlCache");
                        // Slam damage: level 1 gives 20, level 30 gives 80, and level 15 gives 20
                        // + 840/29 ≈ 48.97. A 0.25 damage bonus raises that to about 61.2.
                        float baseDmg = 20.0f + ((effectiveLvl - 1) * 60.0f) / 29.0f;
                        float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

                        // Cleared first so no invulnerability window left from carrying applies to
                        // this hit.
                        mob.invulnerableTime = 0;
                        mob.hurt(world.damageSources().playerAttack(player), finalDmg);
                        // A target that survives is launched straight up at 2.5.
                        if (mob.isAlive()) { mob.setDeltaMovement(0, 2.5, 0); mob.hurtMarked = true; }
                    }
                    // Returning here skips the carry step below on the landing tick.
                    return;
                }
            }

            // While carried, the target matches the player's velocity and rides 1.8 blocks above
            // them. It spins 50° in yaw and 30° in pitch per tick. Fall distance is reset for
            // both, so neither builds fall damage.
            if (state == 1 || state == 2) {
                mob.setDeltaMovement(player.getDeltaMovement());
                mob.setPos(player.getX(), player.getY() + 1.8, player.getZ());
                float newRot = mob.getYRot() + 50.0F;
                mob.setYRot(newRot); mob.setYBodyRot(newRot); mob.setYHeadRot(newRot);
                mob.setXRot(mob.getXRot() + 30.0F);
                player.fallDistance = 0f; mob.fallDistance = 0f;
                mob.invulnerableTime = 10; mob.hurtMarked = true;
            }
        }
    }

    /**
     * The fall is cancelled while a smack is active or before the AntiFallImmunity game time. A
     * missing key reads as 0, which grants no immunity.
     */
    @SubscribeEvent
    public static void onLanding(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            CompoundTag nbt = player.getPersistentData();
            long currentTime = player.level().getGameTime();
            if (nbt.getInt("SmackState") > 0 || currentTime < nbt.getLong("AntiFallImmunity")) event.setCanceled(true);
            // A smack that ended in the air because its target was lost spares the next landing.
            if (nbt.getBoolean("WingHelm_FallSafe")) { nbt.remove("WingHelm_FallSafe"); event.setCanceled(true); }
        }
    }

    /**
     * This is registered only on the client, where tooltips are built.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class WingHelmTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.WING_HELM.get()) {
                // A stack without custom data uses an empty tag, so both levels read as 0.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel"), evo = tag.getInt("EvolutionLevel"), effectiveLvl = Math.max(1, lvl);
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
                float bonusDmg = event.getEntity() instanceof Player bonusPlayer ? GlobalSkillDamageHelper.getDamageBonus(bonusPlayer) : 0f;
                // This is the cast's cooldown formula in seconds, but without the final rounding.
                // Level 1 shows 25s and level 30 shows 15s, and with CDR the result can differ by
                // a fraction from the real tick count.
                float rawCdSec = (500.0f - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                float rawDmg = 20.0f + ((effectiveLvl - 1) * 60.0f) / 29.0f;
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                // Values are formatted to one decimal, then ".0" is dropped, so "25.0" shows as
                // "25" while "48.9" stays as it is.
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", ""), cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // Percentages are truncated by the int cast, so a 0.255 bonus shows as +25%.
                String bonusText = bonusDmg > 0.0f ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "", cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                // The single character is drawn with the mod's wing_helm font in white.
                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:wing_helm")).withColor(0xFFFFFF));
                // §d (light purple) marks an evolved helm and §e (yellow) marks an unevolved one.
                String nameColor = evo > 0 ? "§d" : "§e";
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Wing Helm +" + lvl)));

                // The shown speed is the gear level clamped to 0–30, not the actual modifier
                // percentage.
                int speedVal = Math.max(0, Math.min(30, lvl));
                // §r resets formatting before the indent that follows the name line.
                String pad = "§r         ";
                int i = 1;
                // The post-increment index inserts each line directly after the previous one,
                // starting just below the name.
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Dash forward, lift target into the air, and slam them down"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
            }
        }
    }
}
