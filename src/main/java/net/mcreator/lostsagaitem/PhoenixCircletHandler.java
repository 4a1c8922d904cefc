/*
 * Runs a helmet skill in which the wearer rises into the air and then rides a summoned,
 * invulnerable phoenix that burns nearby non-allies until its time runs out, it lands, or the
 * skill is used again. All state lives in persistent data on the player and on the phoenix.
 * executeServerSkill starts an 18-tick rise, onPlayerTick advances it and calls spawnPhoenixMount,
 * and onPhoenixMobTick then steers the mount, deals damage and checks landing and lifetime. Ending
 * on a timer, on landing or by recasting goes through exitPhoenixMode or cancelPhoenixMode, which
 * start the cooldown. Other listeners block damage, dismounting and interaction while
 * PhoenixCircletActive is set, keep a passive speed modifier, clear state on login and logout, and
 * rebuild the item tooltip on the client.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.PhoenixMobEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LslaserProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class PhoenixCircletHandler {
    /**
     * Length in ticks of the upward launch before the phoenix appears; it is also reused as the
     * landing-check grace period for a fresh phoenix.
     */
    private static final int CAST_TICKS = 18;
    /**
     * Gauge units taken by LostSagaGaugeHandler.tryConsumeGauge per cast, also shown in the
     * tooltip.
     */
    private static final int GAUGE_COST = 3;
    /**
     * Ticks before the same phoenix may damage the same target again; together with
     * decrementHitCooldowns this yields one hit every 10 ticks per target.
     */
    private static final int HIT_INTERVAL = 10;

    /**
     * Fixed id of the passive movement-speed modifier, so onPlayerTick can find, compare and
     * replace its own modifier without stacking copies.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item",
            "phoenix_circlet_speed"
    );

    // Entities the phoenix must not hurt: the owner, teammates, own pets, armor stands and summons.
    private static boolean isAlly(Entity e, Player owner) {
        // A missing owner or entity is never treated as an ally, so it stays hittable.
        if (owner == null || e == null) return false;
        if (e == owner) return true;

        // Other players count as allies only when both are on teams and the owner's team reports
        // theirs as allied; a teamless player is always hittable.
        if (e instanceof Player player) {
            if (owner.getTeam() != null && player.getTeam() != null) {
                return owner.getTeam().isAlliedTo(player.getTeam());
            }
            return false;
        }

        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // The registry path is lowercased so the substring tests below ignore case; any type whose
        // path contains summon but not boss is spared.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        // These three UUID keys match those spawnPhoenixMount writes on the phoenix, so an entity
        // tagged with the owner under any of them counts as an ally.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Flat 5 damage up to level 10, then 1.25 more per level: level 14 gives 5 + 4 * 1.25 = 10,
     * and level 30 gives 30.
     */
    private static float getPhoenixDamage(int effectiveLvl) {
        if (effectiveLvl <= 10) return 5.0f;
        return 5.0f + ((effectiveLvl - 10) * 1.25f);
    }

    /**
     * Clamps to 1..30 and scales linearly from 5 s to about 10 s. Level 1 gives 100 ticks; level
     * 30 gives 5 + 29 * 0.1724138 ≈ 10.0 s, rounded to 200 ticks.
     */
    private static int getPhoenixDurationTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float durSec = 5.0f + ((lvl - 1) * 0.1724138f);
        return Math.round(durSec * 20.0f);
    }

    /**
     * The same seconds value as getPhoenixDurationTicks before conversion to ticks; only the
     * tooltip uses it.
     */
    private static float getPhoenixDurationSec(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 5.0f + ((lvl - 1) * 0.1724138f);
    }

    /**
     * The base cooldown is 30 s, dropping 0.75 s per level above 10, then reduced by the fraction
     * cdr. Level 30 with cdr 0.2 gives 15 * 20 * 0.8 = 240 ticks. The level is not clamped here,
     * so callers pass a value already clamped to 1..30.
     */
    private static int getPhoenixCdTicks(int effectiveLvl, float cdr) {
        float cdSec;
        if (effectiveLvl <= 10) {
            cdSec = 30.0f;
        } else {
            cdSec = 30.0f - ((effectiveLvl - 10) * 0.75f);
        }
        return Math.round(cdSec * 20.0f * (1.0f - cdr));
    }

    /**
     * Cooldown in seconds before reduction, for the tooltip; it must stay in step with
     * getPhoenixCdTicks.
     */
    private static float getPhoenixCdSecRaw(int effectiveLvl) {
        if (effectiveLvl <= 10) return 30.0f;
        return 30.0f - ((effectiveLvl - 10) * 0.75f);
    }

    /**
     * Server-side entry point for triggering the skill. A use during the rise or the flight
     * cancels it. Otherwise it checks global casting, the equipped circlet, the cooldown and the
     * gauge, then caches the stats and starts the rise.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        // Using the skill again while casting or riding cancels it.
        if (data.getBoolean("PhoenixCircletActive") || data.getInt("PhoenixCirclet_CastTimer") > 0) {
            cancelPhoenixMode(player);
            return;
        }

        // The skill is refused while GlobalCastHandler reports another cast in progress.
        if (GlobalCastHandler.isCasting(player)) return;

        // Nothing happens unless LostSagaCuriosFilter finds the circlet active on the player.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHOENIX_CIRCLET.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // The cooldown is checked before the gauge, so a use during cooldown costs nothing;
            // once the gauge is taken, the cast always proceeds.
            if (pData.getInt("PhoenixCirclet_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            ItemStack stack = result.stack();
            // The item level is stored in the stack's custom data; a stack without it reads level
            // 0, which the clamp turns into 1.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, Math.min(30, lvl));

            // The damage bonus is read once and frozen in the cache for the whole flight. For
            // example, level 14 with bonus 0.2 gives 10 * 1.2 = 12.
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            float dmg = getPhoenixDamage(effectiveLvl) * (1.0f + bonusDmg);
            int durationTicks = getPhoenixDurationTicks(effectiveLvl);

            // These keys hand the cast over to onPlayerTick: the timer and start height drive the
            // rise, and the caches are read later by spawnPhoenixMount and startCooldown.
            pData.putInt("PhoenixCirclet_CastTimer", CAST_TICKS);
            pData.putDouble("PhoenixCirclet_StartY", player.getY());
            pData.putFloat("PhoenixCirclet_DmgCache", dmg);
            pData.putInt("PhoenixCirclet_LvlCache", effectiveLvl);
            pData.putInt("PhoenixCirclet_DurCache", durationTicks);
            pData.putBoolean("PhoenixCircletCasting", true);
            pData.putBoolean("PhoenixCircletBlockInput", true);

            // Called when the rise starts; LsstopProcedure is called when it ends or is cancelled.
            LslaserProcedure.execute(player);

            // Initial upward launch. hurtMarked makes the server push the new velocity to the
            // client, and clearing fall distance keeps the later descent from causing fall damage.
            player.setDeltaMovement(0, 0.95, 0);
            player.hurtMarked = true;
            player.fallDistance = 0;

            ServerLevel world = (ServerLevel) player.level();
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.4f);
        });
    }

    /**
     * Called from onPlayerTick when the rise ends. It builds the phoenix from the cached stats,
     * puts the player on it and marks both the player and the mount as active.
     */
    private static void spawnPhoenixMount(ServerPlayer player) {
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag data = player.getPersistentData();

        // The fallbacks equal the level-1 values (5 damage, 100 ticks) in case a cache is missing.
        float dmg = data.getFloat("PhoenixCirclet_DmgCache");
        if (dmg <= 0.0f) dmg = 5.0f;

        int durationTicks = data.getInt("PhoenixCirclet_DurCache");
        if (durationTicks <= 0) durationTicks = 100;

        Entity entity = LostSagaItemModEntities.PHOENIX_MOB.get().create(world);
        if (!(entity instanceof PhoenixMobEntity phoenix)) return;

        float yaw = player.getYRot();
        float pitch = player.getXRot();

        // Spawned 1.25 blocks above the player and turned to the player's view, so the first tick
        // of flight already points where the player looks.
        phoenix.moveTo(player.getX(), player.getY() + 1.25, player.getZ(), yaw, pitch);
        phoenix.setYRot(yaw);
        phoenix.setXRot(pitch);
        phoenix.setYHeadRot(yaw);
        phoenix.yBodyRot = yaw;
        phoenix.yHeadRot = yaw;

        // The phoenix cannot die or fall; onPhoenixMobTick reapplies these settings and full
        // health every tick.
        phoenix.setInvulnerable(true);
        phoenix.setNoGravity(true);
        phoenix.setPersistenceRequired();
        phoenix.setGlowingTag(true);
        phoenix.fallDistance = 0;

        AttributeInstance hp = phoenix.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(9999.0D);

        AttributeInstance speed = phoenix.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(0.85D);

        phoenix.setHealth(phoenix.getMaxHealth());

        // Starts at the same speed of 1.22 that movePhoenixByPlayerInput holds on every tick.
        Vec3 startMove = player.getLookAngle().normalize().scale(1.22D);
        phoenix.setDeltaMovement(startMove.x, startMove.y, startMove.z);
        phoenix.hurtMarked = true;

        // The PhoenixCircletMob flag is what onPhoenixMobTick and onPhoenixDamage require before
        // treating an entity as this skill's mount. The owner is written under all three keys
        // isAlly checks.
        CompoundTag pd = phoenix.getPersistentData();
        pd.putBoolean("PhoenixCircletMob", true);
        pd.putUUID("OwnerUUID", player.getUUID());
        pd.putUUID("SummonMasterUUID", player.getUUID());
        pd.putUUID("Master", player.getUUID());
        pd.putInt("PhoenixCircletLife", durationTicks);
        // Landing checks are skipped for the first 18 ticks, so a phoenix spawned near the ground
        // is not dismissed at once.
        pd.putInt("PhoenixCircletGroundCancelGrace", CAST_TICKS);
        pd.putFloat("PhoenixCircletDmg", dmg);

        // onPhoenixMobTick rewrites these animation keys every tick.
        pd.putString("PhoenixMobAnimation", "Phoenixfast");
        pd.putString("animation", "Phoenixfast");
        pd.putBoolean("PhoenixFastActive", true);

        // The entity is added to the world before startRiding. Passing true forces the mount
        // regardless of the phoenix's own riding rules.
        world.addFreshEntity(phoenix);
        player.startRiding(phoenix, true);
        player.setDeltaMovement(0, 0, 0);
        player.fallDistance = 0;

        // Set after mounting. From here on, onDismount refuses dismounts, the other listeners
        // cancel damage and interaction, and onPlayerTick counts PhoenixCircletTimer down.
        data.putBoolean("PhoenixCircletActive", true);
        data.putBoolean("PhoenixCircletBlockInput", true);
        data.putUUID("PhoenixCircletMobUUID", phoenix.getUUID());
        data.putInt("PhoenixCircletTimer", durationTicks);
        data.putFloat("PhoenixCircletModeDmg", dmg);

        // The entity tag is kept in step with the persistent flag; exitPhoenixMode, onPlayerLogin
        // and onPlayerLogout all remove it.
        player.addTag("PhoenixCircletActive");
        player.setInvisible(true);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        LsstopProcedure.execute(player);

        world.playSound(
                null,
                phoenix.getX(),
                phoenix.getY(),
                phoenix.getZ(),
                BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("lost_saga_item:pinixscream")),
                SoundSource.PLAYERS,
                5.0f,
                1.0f
        );

        spawnFireSphere(world, phoenix.getX(), phoenix.getY() + 1.0, phoenix.getZ());
    }

    /**
     * Handles a recast. During the rise, it aborts before any phoenix exists and still starts the
     * cooldown; otherwise it ends the flight through exitPhoenixMode.
     */
    private static void cancelPhoenixMode(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel world)) return;

        CompoundTag data = player.getPersistentData();
        // LvlCache is kept here because startCooldown reads it and then removes it itself.
        if (data.getInt("PhoenixCirclet_CastTimer") > 0) {
            data.remove("PhoenixCirclet_CastTimer");
            data.remove("PhoenixCirclet_StartY");
            data.remove("PhoenixCirclet_DmgCache");
            data.remove("PhoenixCirclet_DurCache");
            data.remove("PhoenixCircletCasting");
            data.remove("PhoenixCircletBlockInput");
            LsstopProcedure.execute(player);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            player.setDeltaMovement(0, 0, 0);
            player.fallDistance = 0;
            startCooldown(player, data);
            return;
        }

        exitPhoenixMode(player, data, world, true);
    }

    /**
     * Takes the level from the cache written at cast time; a missing cache falls back to level 1,
     * giving the full 30 s before reduction. The count is stored in persistent data, which
     * onPlayerTick decrements and executeServerSkill checks, and is mirrored onto the item's
     * cooldown for display.
     */
    private static void startCooldown(ServerPlayer player, CompoundTag data) {
        int effectiveLvl = data.getInt("PhoenixCirclet_LvlCache");
        if (effectiveLvl <= 0) effectiveLvl = 1;

        float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
        int cd = getPhoenixCdTicks(effectiveLvl, cdr);

        data.putInt("PhoenixCirclet_CD", cd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.PHOENIX_CIRCLET.get(), cd);

        data.remove("PhoenixCirclet_LvlCache");
        data.remove("PhoenixCirclet_DurCache");
    }

    /**
     * Ends a flight. It dismounts and reveals the player, removes the phoenix with a sound and
     * burst, clears the flight keys, and then either starts the cooldown or just drops the caches.
     */
    private static void exitPhoenixMode(ServerPlayer player, CompoundTag data, ServerLevel world, boolean startCooldown) {
        // The active flag must be cleared before stopRiding, because onDismount cancels every
        // dismount while the flag is set.
        data.remove("PhoenixCircletActive");
        player.stopRiding();
        player.removeTag("PhoenixCircletActive");
        player.setInvisible(false);
        player.fallDistance = 0;

        if (data.contains("PhoenixCircletMobUUID")) {
            UUID id = data.getUUID("PhoenixCircletMobUUID");
            // The phoenix may already be gone from the level; in that case only the player's state
            // is cleared.
            Entity mob = world.getEntity(id);
            if (mob != null) {
                world.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                        SoundEvents.BLAZE_DEATH, SoundSource.HOSTILE, 1.0f, 1.0f);
                spawnFireSphere(world, mob.getX(), mob.getY() + 0.5, mob.getZ());
                mob.discard();
            }
        }

        data.remove("PhoenixCircletActive");
        data.remove("PhoenixCircletBlockInput");
        data.remove("PhoenixCircletMobUUID");
        data.remove("PhoenixCircletTimer");
        data.remove("PhoenixCircletModeDmg");
        data.remove("PhoenixCircletCasting");
        data.remove("PhoenixCirclet_CastTimer");

        // Every caller in this class passes true; with false, the caches are dropped without a
        // cooldown.
        if (startCooldown) {
            startCooldown(player, data);
        } else {
            data.remove("PhoenixCirclet_LvlCache");
            data.remove("PhoenixCirclet_DurCache");
        }
    }

    /**
     * Runs on the server after each player tick and advances, in this order, the cooldown, the
     * rise, the flight timer and the passive speed bonus.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        // The cooldown only runs down while the skill is neither casting nor active.
        int cd = data.getInt("PhoenixCirclet_CD");
        if (cd > 0 && !data.getBoolean("PhoenixCircletActive") && data.getInt("PhoenixCirclet_CastTimer") <= 0) {
            data.putInt("PhoenixCirclet_CD", cd - 1);
        }

        int castTimer = data.getInt("PhoenixCirclet_CastTimer");
        if (castTimer > 0) {
            // The rise target is 5 blocks above where the cast started. The player is pushed up at
            // 0.95 per tick until reaching it, then held still.
            double startY = data.getDouble("PhoenixCirclet_StartY");
            double targetY = startY + 5.0;

            // The timer is decremented before the end check. Starting from 18, the rise ends on
            // the tick it reads 1 or as soon as the target height is reached, whichever comes
            // first.
            data.putInt("PhoenixCirclet_CastTimer", castTimer - 1);

            player.setDeltaMovement(0, player.getY() < targetY ? 0.95 : 0, 0);
            player.hurtMarked = true;
            player.fallDistance = 0;

            if (castTimer == 1 || player.getY() >= targetY) {
                data.remove("PhoenixCirclet_CastTimer");
                data.remove("PhoenixCirclet_StartY");
                data.remove("PhoenixCircletCasting");
                player.setDeltaMovement(0, 0, 0);
                player.fallDistance = 0;
                // spawnPhoenixMount sets PhoenixCircletActive, so the block below already runs on
                // this same tick and takes the first tick off PhoenixCircletTimer.
                spawnPhoenixMount(player);
            }
        }

        // The player's timer is a second lifetime counter alongside the phoenix's
        // PhoenixCircletLife; whichever reaches zero first ends the flight with a cooldown.
        if (data.getBoolean("PhoenixCircletActive")) {
            player.setInvisible(true);
            player.fallDistance = 0;

            int timer = data.getInt("PhoenixCircletTimer");
            if (timer <= 0) {
                exitPhoenixMode(player, data, world, true);
            } else {
                data.putInt("PhoenixCircletTimer", timer - 1);
            }
        }

        // The passive bonus applies whenever the circlet is active, with or without a flight.
        // Levels 0..30 give 0 to +30% of base speed; level 20 adds 0.20 multiplied on the base
        // value.
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHOENIX_CIRCLET.get())
                .ifPresentOrElse(result -> {
                    int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                            ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                            : 0;
                    int passiveLvl = Math.max(0, Math.min(30, lvl));
                    double speedBonus = passiveLvl * 0.01D;

                    if (speedAttr != null) {
                        AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                        // The modifier is replaced only when it is missing or its amount differs
                        // by more than 0.001, so a level change takes effect without reattaching
                        // it every tick.
                        if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001D) {
                            speedAttr.removeModifier(SPEED_ID);
                            speedAttr.addTransientModifier(new AttributeModifier(
                                    SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                            ));
                        }
                    }
                }, () -> {
                    // Unequipping the circlet removes the bonus.
                    if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                        speedAttr.removeModifier(SPEED_ID);
                    }
                });
    }

    /**
     * Runs for every entity tick but acts only on server-side phoenixes carrying this skill's
     * flag, and keeps each one tied to its rider.
     */
    @SubscribeEvent
    public static void onPhoenixMobTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof PhoenixMobEntity phoenix)) return;
        if (phoenix.level().isClientSide()) return;

        CompoundTag data = phoenix.getPersistentData();
        if (!data.getBoolean("PhoenixCircletMob")) return;

        ServerLevel world = (ServerLevel) phoenix.level();

        Player owner = data.contains("OwnerUUID")
                ? world.getPlayerByUUID(data.getUUID("OwnerUUID"))
                : null;

        // The mount is discarded without touching the player's state when its owner is offline, no
        // longer flagged active, or not riding this phoenix.
        if (!(owner instanceof ServerPlayer player)) {
            phoenix.discard();
            return;
        }

        if (!player.getPersistentData().getBoolean("PhoenixCircletActive") || player.getVehicle() != phoenix) {
            phoenix.discard();
            return;
        }

        // During the grace period the touch counter is also cleared, so ground contact in the
        // first 18 ticks never counts toward landing.
        int groundGrace = data.getInt("PhoenixCircletGroundCancelGrace");
        if (groundGrace > 0) {
            data.putInt("PhoenixCircletGroundCancelGrace", groundGrace - 1);
            data.remove("PhoenixCircletGroundTouchTicks");
        } else if (isPhoenixReallyLanding(world, phoenix, data)) {
            exitPhoenixMode(player, player.getPersistentData(), world, true);
            return;
        }

        // A phoenix starting with N life flies N more ticks and ends the flight, with cooldown, on
        // the tick it reads 0.
        int life = data.getInt("PhoenixCircletLife");
        if (life <= 0) {
            exitPhoenixMode(player, player.getPersistentData(), world, true);
            return;
        }
        data.putInt("PhoenixCircletLife", life - 1);

        // Reasserted every tick so the mount stays invulnerable, weightless and at full health
        // whatever else changes it.
        phoenix.setInvulnerable(true);
        phoenix.setNoGravity(true);
        phoenix.setGlowingTag(true);
        phoenix.setHealth(phoenix.getMaxHealth());
        phoenix.fallDistance = 0;

        phoenix.getPersistentData().putString("PhoenixMobAnimation", "Phoenixfast");
        phoenix.getPersistentData().putString("animation", "Phoenixfast");
        phoenix.getPersistentData().putBoolean("PhoenixFastActive", true);

        // Steering, damage and particles all follow the owner's current facing.
        movePhoenixByPlayerInput(player, phoenix, data);
        damageTouchedTargets(world, player, phoenix, data);
        spawnPhoenixFireEffects(world, phoenix, player);
    }

    // Landing counts only after 8 consecutive ticks of descending with solid ground just below.
    private static boolean isPhoenixReallyLanding(ServerLevel world, PhoenixMobEntity phoenix, CompoundTag data) {
        // Only a descent of at least 0.08 per tick counts; level or rising flight resets the
        // counter.
        Vec3 movement = phoenix.getDeltaMovement();
        if (movement.y > -0.08D) {
            data.remove("PhoenixCircletGroundTouchTicks");
            return false;
        }

        // Probes the block 0.35 below the phoenix's feet; any collision shape there counts as
        // ground.
        double checkY = phoenix.getY() - 0.35D;
        BlockPos pos = BlockPos.containing(phoenix.getX(), checkY, phoenix.getZ());
        boolean hasGroundBelow = !world.getBlockState(pos).getCollisionShape(world, pos).isEmpty();

        if (!hasGroundBelow) {
            data.remove("PhoenixCircletGroundTouchTicks");
            return false;
        }

        // The counter is kept in the phoenix's data across ticks. Eight descending ticks in a row
        // over ground return true on the eighth, and any break removes it back to 0.
        int touch = data.getInt("PhoenixCircletGroundTouchTicks") + 1;
        data.putInt("PhoenixCircletGroundTouchTicks", touch);
        return touch >= 8;
    }

    /**
     * Sets the phoenix's rotation and velocity from the rider's view angles and the rider's xxa
     * and zza values.
     */
    private static void movePhoenixByPlayerInput(ServerPlayer player, PhoenixMobEntity phoenix, CompoundTag data) {
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        phoenix.setYRot(yaw);
        phoenix.setXRot(pitch);
        phoenix.setYHeadRot(yaw);
        phoenix.yBodyRot = yaw;
        phoenix.yHeadRot = yaw;

        double strafeInput = player.xxa;
        double forwardInput = player.zza;

        double playerYawRad = Math.toRadians(yaw);

        Vec3 look = player.getLookAngle().normalize();
        // The horizontal facing from yaw alone, plus a vector perpendicular to it in the
        // horizontal plane, used for sideways steering.
        Vec3 forwardFlat = new Vec3(-Math.sin(playerYawRad), 0, Math.cos(playerYawRad)).normalize();
        Vec3 rightFlat = new Vec3(forwardFlat.z, 0, -forwardFlat.x).normalize();

        // Forward or back input only changes the weight of the look vector before normalising.
        // With no strafe, the result always normalises back to the look direction. With strafe,
        // forward makes the turn gentler (1.47 along look against 0.55 sideways) and back makes it
        // sharper (1.04 against 0.55).
        Vec3 move = look.scale(1.22D);

        if (forwardInput > 0.01D) move = move.add(look.scale(0.25D));
        if (forwardInput < -0.01D) move = move.add(look.scale(-0.18D));

        if (Math.abs(strafeInput) > 0.01D) {
            move = move.add(rightFlat.scale(strafeInput * 0.55D));
        }

        // Fallback for a near-zero sum, which would otherwise have no direction to normalise.
        if (move.lengthSqr() < 0.001D) {
            move = look.scale(1.15D);
        }

        // Input only steers; the flight speed stays constant.
        move = move.normalize().scale(1.22D);

        phoenix.setDeltaMovement(move.x, move.y, move.z);
        phoenix.hurtMarked = true;
    }

    /**
     * Hits every living non-ally within a sphere of radius 4.75. The centre is one block ahead of
     * the phoenix along the owner's view, at 0.6 of the phoenix's height.
     */
    private static void damageTouchedTargets(ServerLevel world, ServerPlayer owner, PhoenixMobEntity phoenix, CompoundTag data) {
        // The countdown runs first, so a target whose timer reaches 1 is released and can be hit
        // on this same tick. A key set to 10 therefore allows the next hit exactly 10 ticks later.
        decrementHitCooldowns(data);

        float dmg = data.getFloat("PhoenixCircletDmg");
        if (dmg <= 0.0f) dmg = 5.0f;

        double hitRadius = 4.75D;

        Vec3 center = phoenix.position()
                .add(owner.getLookAngle().normalize().scale(1.0D))
                .add(0, phoenix.getBbHeight() * 0.6D, 0);

        AABB area = new AABB(
                center.x - hitRadius,
                center.y - hitRadius,
                center.z - hitRadius,
                center.x + hitRadius,
                center.y + hitRadius,
                center.z + hitRadius
        );

        // The box is only a coarse pre-filter with side 9.5. The predicate keeps targets whose
        // mid-height point lies within the radius of the centre.
        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e.isAlive()
                        && e != owner
                        && e != phoenix
                        && !isAlly(e, owner)
                        && e.position()
                        .add(0, e.getBbHeight() * 0.5D, 0)
                        .distanceToSqr(center) <= hitRadius * hitRadius
        );

        for (LivingEntity target : targets) {
            // Per-target cooldown keys live in the phoenix's persistent data, keyed by target
            // UUID, so they go away with the phoenix.
            String key = "PhoenixCircletHitCD_" + target.getUUID();
            if (data.getInt(key) > 0) continue;

            // Resetting invulnerableTime stops the usual post-hit immunity from swallowing this
            // hit. playerAttack attributes the damage to the owner.
            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(owner), dmg);
            target.igniteForSeconds(5);

            // Knockback pushes the target away from the phoenix horizontally at 0.95 with a 0.24
            // lift; a target at the exact same position gets none.
            Vec3 kb = target.position().subtract(phoenix.position());
            if (kb.lengthSqr() > 0.001D) {
                kb = kb.normalize().scale(0.95D);
                target.setDeltaMovement(target.getDeltaMovement().add(kb.x, 0.24D, kb.z));
                target.hurtMarked = true;
            }

            // Hit mobs switch their attack target to the owner.
            if (target instanceof Mob mob) mob.setTarget(owner);

            data.putInt(key, HIT_INTERVAL);

            world.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 0.7f, 1.2f);
        }
    }

    /**
     * Particles are placed from the owner's yaw rather than the phoenix's rotation;
     * movePhoenixByPlayerInput keeps the two equal.
     */
    private static void spawnPhoenixFireEffects(ServerLevel world, PhoenixMobEntity phoenix, ServerPlayer owner) {
        double yawRad = Math.toRadians(owner.getYRot());
        Vec3 forwardFlat = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad)).normalize();
        Vec3 rightFlat = new Vec3(forwardFlat.z, 0, -forwardFlat.x).normalize();

        Vec3 center = phoenix.position().add(0, phoenix.getBbHeight() * 0.55D, 0);

        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, center.x, center.y, center.z, 14, 0.85D, 0.5D, 0.85D, 0.025D);
        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, center.x, center.y - 0.1D, center.z, 4, 0.45D, 0.2D, 0.45D, 0.01D);

        // Wing trails behind the phoenix on both sides.
        Vec3 back = forwardFlat.scale(-1.95D);
        Vec3 leftTrail = center.add(back).add(rightFlat.scale(-1.45D));
        Vec3 rightTrail = center.add(back).add(rightFlat.scale(1.45D));

        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, leftTrail.x, leftTrail.y, leftTrail.z, 8, 0.18D, 0.18D, 0.18D, 0.012D);
        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, rightTrail.x, rightTrail.y, rightTrail.z, 8, 0.18D, 0.18D, 0.18D, 0.012D);
        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, leftTrail.x, leftTrail.y, leftTrail.z, 2, 0.08D, 0.08D, 0.08D, 0.01D);
        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, rightTrail.x, rightTrail.y, rightTrail.z, 2, 0.08D, 0.08D, 0.08D, 0.01D);
    }

    /**
     * Copies the key set before looping, because removing keys while iterating the live set would
     * throw. Values at 1 or below are removed rather than stored as 0, and an absent key reads as
     * 0.
     */
    private static void decrementHitCooldowns(CompoundTag data) {
        List<String> keys = new ArrayList<>(data.getAllKeys());

        for (String key : keys) {
            if (!key.startsWith("PhoenixCircletHitCD_")) continue;

            int value = data.getInt(key);
            if (value <= 1) data.remove(key);
            else data.putInt(key, value - 1);
        }
    }

    /**
     * Highest priority so the cancel happens before other listeners act. The flying rider and this
     * skill's phoenix take no damage of any kind; a phoenix without the PhoenixCircletMob flag is
     * unaffected.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPhoenixDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();

        if (target instanceof Player player && player.getPersistentData().getBoolean("PhoenixCircletActive")) {
            event.setCanceled(true);
            return;
        }

        if (target instanceof PhoenixMobEntity phoenix
                && phoenix.getPersistentData().getBoolean("PhoenixCircletMob")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        if (!event.isDismounting()) return;
        if (!(event.getEntityMounting() instanceof Player player)) return;
        if (player.getPersistentData().getBoolean("PhoenixCircletActive")) event.setCanceled(true);
    }

    /**
     * Melee attacks by a flying rider are cancelled; during flight, damage comes only from
     * damageTouchedTargets.
     */
    @SubscribeEvent
    public static void onPhoenixAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean("PhoenixCircletActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * This listener and the three below it cancel item use, block clicks and entity interaction
     * for a flying player.
     */
    @SubscribeEvent
    public static void onPhoenixRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean("PhoenixCircletActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPhoenixRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean("PhoenixCircletActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPhoenixLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean("PhoenixCircletActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPhoenixEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean("PhoenixCircletActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * Clears flight and rise keys and invisibility left in saved data, so a login never resumes a
     * flight. The caches and PhoenixCirclet_CD are kept, and the saved count is pushed back onto
     * the item's displayed cooldown.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        data.remove("PhoenixCircletActive");
        data.remove("PhoenixCircletCasting");
        data.remove("PhoenixCircletBlockInput");
        data.remove("PhoenixCircletMobUUID");
        data.remove("PhoenixCircletTimer");
        data.remove("PhoenixCirclet_CastTimer");
        data.remove("PhoenixCircletGroundTouchTicks");

        player.removeTag("PhoenixCircletActive");
        player.setInvisible(false);

        int cd = data.getInt("PhoenixCirclet_CD");
        if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.PHOENIX_CIRCLET.get(), cd);
    }

    /**
     * Discards the ridden phoenix and clears the flight keys without starting a cooldown; the
     * caches and PhoenixCirclet_CD are left in place.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel world)) return;

        CompoundTag data = player.getPersistentData();

        if (data.contains("PhoenixCircletMobUUID")) {
            Entity mob = world.getEntity(data.getUUID("PhoenixCircletMobUUID"));
            if (mob != null) mob.discard();
        }

        data.remove("PhoenixCircletActive");
        data.remove("PhoenixCircletCasting");
        data.remove("PhoenixCircletBlockInput");
        data.remove("PhoenixCircletMobUUID");
        data.remove("PhoenixCircletTimer");
        data.remove("PhoenixCirclet_CastTimer");
        data.remove("PhoenixCircletGroundTouchTicks");

        player.removeTag("PhoenixCircletActive");
        player.setInvisible(false);
    }

    /**
     * Emits 80 flame particles from one point, each with a random offset of length 1.8 built from
     * angles theta and phi and a speed of 0.18, followed by one explosion emitter.
     */
    private static void spawnFireSphere(ServerLevel world, double x, double y, double z) {
        for (int i = 0; i < 80; i++) {
            double theta = Math.random() * Math.PI * 2;
            double phi = Math.random() * Math.PI;
            double r = 1.8D;

            double dx = r * Math.sin(phi) * Math.cos(theta);
            double dy = r * Math.cos(phi);
            double dz = r * Math.sin(phi) * Math.sin(theta);

            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, x, y, z, 1, dx, dy, dz, 0.18D);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Client-only listener that rewrites the circlet's tooltip with its computed stats.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class PhoenixCircletTooltip {
        /**
         * Lowest priority so it runs after other tooltip listeners, letting its removeIf catch
         * lines they added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.PHOENIX_CIRCLET.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            // Two clamps: skill stats use 1..30, as executeServerSkill does, while the speed line
            // uses 0..30, as onPlayerTick does. The title shows the raw level.
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Existing lines containing Slot: are dropped before this listener inserts its own
            // slot line.
            event.getToolTip().removeIf(line -> line.getString().contains("Slot:"));

            // When the tooltip has no player, the reduction and the bonus are shown as zero.
            float cdr = event.getEntity() instanceof Player player
                    ? GlobalSkillDamageHelper.getHelmetCdr(player)
                    : 0.0f;

            float bonusDmg = event.getEntity() instanceof Player player
                    ? GlobalSkillDamageHelper.getDamageBonus(player)
                    : 0.0f;

            // Uses the same formulas as the cast path, so the shown values match it. Level 12 with
            // cdr 0.25 shows 28.5 * 0.75 = 21.375, printed as 21.4.
            float rawCdSec = getPhoenixCdSecRaw(effectiveLvl);
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float rawDmg = getPhoenixDamage(effectiveLvl);
            float finalDmg = rawDmg * (1.0f + bonusDmg);
            float durSec = getPhoenixDurationSec(effectiveLvl);

            // One decimal with .0 dropped: 12.0 prints as 12, while 12.5 stays 12.5.
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            // Percentages are truncated toward zero, so a cdr of 0.255 shows 25.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(style -> style
                            .withFont(ResourceLocation.parse("lost_saga_item:phoenix_circlet"))
                            .withColor(0xFFFFFF));

            // Index 0, the item name, is replaced. The stat lines are then inserted from index 1
            // in order, pushing any remaining lines down.
            event.getToolTip().set(0,
                    Component.literal("")
                            .append(iconComp)
                            .append(Component.literal(" §ePhoenix Circlet +" + lvl))
            );

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Become a blazing phoenix and soar"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + GAUGE_COST));
        }
    }
}
