/*
 * Runs a helmet curio skill that fires burning trails outward in eight directions from the player.
 * castSkill checks that the hat is active and no cooldown, cast delay or trail is running, and
 * that the gauge cost is paid. It then caches cooldown and damage in the player's persistent data
 * and starts a cast delay. onPlayerTick keeps a movement-speed bonus in step with the hat's
 * GearLevel, counts down those NBT timers, calls startFireTrail when the delay ends, and drives
 * tickFireTrails until the trail reaches MAX_RANGE. A client-only nested class rewrites the item
 * tooltip using the same damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsberserkProcedure;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class FireMageHatHandler
{
    /**
     * Ticks the player is frozen between a successful cast and the trail starting; also used as
     * the cast lock and slowness duration.
     */
    private static final int CAST_DELAY_TICKS = 10;
    private static final int MAX_RANGE = 10;

    /**
     * Reload value for FireMageTrail_Delay. The counter runs 3, 2, 1, 0 before the step advances,
     * so each step lasts four ticks and a full trail of MAX_RANGE steps lasts 40 ticks.
     */
    private static final int TRAIL_STEP_INTERVAL = 3;

    /**
     * Gauge charged once per cast, before any other state is written; the tooltip's "Gauge Cost:
     * 2" line repeats this value as text.
     */
    private static final double GAUGE_COST = 2.0;

    /**
     * Fixed id for the passive speed modifier, so the tick handler can find, compare and replace
     * the same modifier instead of stacking new ones.
     */
    private static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fire_mage_hat_speed");

    private static final DustParticleOptions FIRE_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.18f, 0.0f), 1.4f);

    private static final DustParticleOptions EMBER_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.65f, 0.05f), 1.0f);

    /**
     * Eight unit-length horizontal directions (four cardinal, four normalized diagonals), so
     * scaling by the step puts every trail point exactly step blocks from the player.
     */
    private static final Vec3[] BASE_DIRECTIONS = new Vec3[]{
            new Vec3(0, 0, 1),
            new Vec3(0, 0, -1),
            new Vec3(1, 0, 0),
            new Vec3(-1, 0, 0),
            new Vec3(1, 0, 1).normalize(),
            new Vec3(1, 0, -1).normalize(),
            new Vec3(-1, 0, 1).normalize(),
            new Vec3(-1, 0, -1).normalize()
    };

    /**
     * Decides which entities the trail skips: the caster, players on an allied team, the caster's
     * tamed animals, armor stands, and any entity whose persistent data stores the caster's UUID
     * under OwnerUUID, SummonMasterUUID or Master. Other players count as enemies unless both have
     * teams and those teams are allied.
     */
    private static boolean isAlly(Entity e, Player owner)
    {
        if (owner == null) return false;
        if (e == owner) return true;

        if (e instanceof Player p)
        {
            if (owner.getTeam() != null && p.getTeam() != null && owner.getTeam().isAlliedTo(p.getTeam()))
                return true;
            return false;
        }

        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId =
                BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();

        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss"))
        {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
                return true;

            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
                return true;
        }

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;

        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;

        return nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID());
    }

    /**
     * Level used for damage and cooldown formulas: GearLevel clamped to 1..30, so a stack without
     * custom data or without the key (getInt gives 0) counts as level 1.
     */
    private static int getEffectiveLevel(ItemStack stack)
    {
        if (stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA))
        {
            CompoundTag tag =
                    stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag();

            return Math.max(1, Math.min(30, tag.getInt("GearLevel")));
        }

        return 1;
    }

    /**
     * Level used for the passive speed bonus: GearLevel clamped to 0..30, so an unleveled hat
     * gives no speed modifier at all.
     */
    private static int getPassiveLevel(ItemStack stack)
    {
        if (stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA))
        {
            CompoundTag tag =
                    stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag();

            return Math.max(0, Math.min(30, tag.getInt("GearLevel")));
        }

        return 0;
    }

    /**
     * Damage rises linearly from 7 at level 1 to 15 at level 30, then scales by the bonus
     * fraction; for example level 30 with a 0.2 bonus gives 15 * 1.2 = 18.
     */
    private static float getDamage(int effectiveLvl, float bonusDmg)
    {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float base = 7.0f + ((lvl - 1) * (8.0f / 29.0f));

        return base * (1.0f + bonusDmg);
    }

    /**
     * Cooldown falls linearly from 25 s at level 1 to 15 s at level 30, is converted to ticks,
     * then reduced by the CDR fraction; for example level 30 with 0.2 CDR gives round(300 * 0.8) =
     * 240 ticks.
     */
    private static int getCdTicks(int effectiveLvl, float cdr)
    {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        float cdSec = 25.0f - ((lvl - 1) * (10.0f / 29.0f));

        return Math.round((cdSec * 20.0f) * (1.0f - cdr));
    }

    /**
     * Same seconds formula as getCdTicks without tick conversion, so the tooltip shows the value
     * the cooldown is built from.
     */
    private static float getCdSecRaw(int effectiveLvl)
    {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));

        return 25.0f - ((lvl - 1) * (10.0f / 29.0f));
    }

    /**
     * Formats to one decimal and drops a trailing ".0", so 15.0 prints as "15" while 12.5 stays
     * "12.5".
     */
    private static String clean(float value)
    {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    public static void executeServerSkill(Player playerIn)
    {
        if (playerIn instanceof ServerPlayer player)
            castSkill(player);
    }

    /**
     * Validation runs before the gauge is consumed, so a rejected cast costs nothing; once the
     * gauge is paid, every later step still runs.
     */
    public static void castSkill(ServerPlayer player)
    {
        if (!player.isAlive() || player.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(player)) return;

        top.theillusivec4.curios.api.SlotResult curioResult =
                LostSagaCuriosFilter.findActive(
                        player,
                        LostSagaItemModItems.FIRE_MAGE_HAT.get()
                ).orElse(null);

        if (curioResult == null) return;

        CompoundTag data = player.getPersistentData();

        // The three counters cover the whole skill lifetime: the cast delay before the trail, the
        // trail itself, and the cooldown that begins only when the trail starts.
        if (data.getInt("FireMageHat_CD") > 0) return;
        if (data.getInt("FireMageHat_CastDelay") > 0) return;
        if (data.getInt("FireMageTrail_Step") > 0) return;

        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST))
            return;

        // Level, CDR and damage bonus are read now and cached, so the trail uses the values in
        // effect when the cast began, even if gear changes during the delay.
        int effectiveLvl = getEffectiveLevel(curioResult.stack());
        float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

        data.putInt("FireMageHat_CastDelay", CAST_DELAY_TICKS);
        data.putInt("FireMageHat_CdCache", getCdTicks(effectiveLvl, cdr));
        data.putFloat("FireMageTrail_DamageCache", getDamage(effectiveLvl, bonusDmg));

        // Locks other casts for the same span as the cast delay, matching the isCasting check
        // above.
        GlobalCastHandler.lockPlayerCast(player, CAST_DELAY_TICKS);

        // Any exception from this procedure is swallowed so it cannot abort a cast whose gauge has
        // already been spent.
        try
        {
            LsberserkProcedure.execute(player);
        }
        catch (Exception ignored) {}

        // Amplifier 255 slowness roots the player for the cast delay; the tick handler also
        // reapplies a short slowness and zeroes horizontal velocity each tick.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CAST_DELAY_TICKS, 255, false, false));

        ServerLevel world = player.serverLevel();

        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.9f);

        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8f, 0.7f);
    }

    /**
     * Called from the tick handler on the last tick of the cast delay. It turns the cached values
     * into the live cooldown and trail state, and removes the caches.
     */
    private static void startFireTrail(ServerPlayer player)
    {
        CompoundTag data = player.getPersistentData();

        int cdTicks = data.getInt("FireMageHat_CdCache");
        // Fallbacks of 500 ticks and 7 damage equal the level-1 results of getCdTicks and
        // getDamage with no CDR or bonus, used if the caches are missing.
        if (cdTicks <= 0) cdTicks = 500;

        float damage = data.getFloat("FireMageTrail_DamageCache");
        if (damage <= 0) damage = 7.0f;

        data.putInt("FireMageHat_CD", cdTicks);

        data.putInt("FireMageTrail_Step", 1);
        data.putInt("FireMageTrail_Delay", TRAIL_STEP_INTERVAL);
        data.putFloat("FireMageTrail_Damage", damage);
        // A fresh id per cast lets targets' hit counters in tickFireTrails restart for each new
        // cast instead of carrying over from an earlier one.
        data.putUUID("FireMageTrail_CastUUID", UUID.randomUUID());

        data.remove("FireMageHat_CdCache");
        data.remove("FireMageTrail_DamageCache");

        // The item cooldown overlay only shows the delay; the FireMageHat_CD counter in NBT is
        // what castSkill actually checks.
        player.getCooldowns().addCooldown(LostSagaItemModItems.FIRE_MAGE_HAT.get(), cdTicks);

        ServerLevel world = player.serverLevel();

        LostSagaParticleHelper.force(
                world,
                FIRE_DUST,
                player.getX(),
                player.getY() + 1.0,
                player.getZ(),
                20,
                0.45,
                0.45,
                0.45,
                0.02
        );
    }

    /**
     * On login, the cooldown overlay is rebuilt from the saved CD counter, and a pending cast
     * delay and its caches are discarded so an interrupted cast does not fire later.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            int cd = player.getPersistentData().getInt("FireMageHat_CD");

            if (cd > 0)
                player.getCooldowns().addCooldown(LostSagaItemModItems.FIRE_MAGE_HAT.get(), cd);

            player.getPersistentData().remove("FireMageHat_CastDelay");
            player.getPersistentData().remove("FireMageHat_CdCache");
            player.getPersistentData().remove("FireMageTrail_DamageCache");
        }
    }

    /**
     * Per-tick driver on the server: passive speed first, then cooldown, then cast delay, then
     * trail. Because the cast delay runs before the trail, the trail's first step is processed on
     * the same tick it starts.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(
                player,
                LostSagaItemModItems.FIRE_MAGE_HAT.get()
        ).ifPresentOrElse(curioResult ->
        {
            // The bonus is a fraction of base speed, so level 30 gives +30% (0.30 with
            // ADD_MULTIPLIED_BASE).
            int passiveLvl = getPassiveLevel(curioResult.stack());
            double speedBonus = passiveLvl * 0.01;

            if (speedAttr != null)
            {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);

                // The modifier is only replaced when missing or off by more than 0.001, so an
                // unchanged level does not cause a remove and re-add every tick.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001)
                {
                    speedAttr.removeModifier(SPEED_ID);

                    // At passive level 0 the old modifier is removed and none is added.
                    if (passiveLvl > 0)
                    {
                        speedAttr.addTransientModifier(new AttributeModifier(
                                SPEED_ID,
                                speedBonus,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                        ));
                    }
                }
            }
        }, () ->
        {
            // Without an active hat, the speed bonus is removed and any pending cast or running
            // trail is cancelled; the cooldown counter below keeps running. A cast cancelled
            // during its delay never reaches startFireTrail, so no cooldown is applied for it.
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID))
                speedAttr.removeModifier(SPEED_ID);

            data.putInt("FireMageTrail_Step", 0);
            data.remove("FireMageTrail_Delay");
            data.remove("FireMageHat_CastDelay");
            data.remove("FireMageHat_CdCache");
            data.remove("FireMageTrail_DamageCache");
        });

        // The NBT cooldown ticks down by one per server tick whether or not the hat is worn.
        int cd = data.getInt("FireMageHat_CD");
        if (cd > 0)
            data.putInt("FireMageHat_CD", cd - 1);

        int castDelay = data.getInt("FireMageHat_CastDelay");

        if (castDelay > 0)
        {
            data.putInt("FireMageHat_CastDelay", castDelay - 1);

            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 3, 255, false, false));
            // Zeroing horizontal velocity and setting hurtMarked makes the server send the stopped
            // motion to the client, so the player stays rooted for the whole delay.
            player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
            player.hurtMarked = true;

            // A delay of 10 is seen as 10, 9, ..., 1 on successive ticks, so the trail starts on
            // the tenth tick after the cast.
            if (castDelay == 1)
            {
                data.remove("FireMageHat_CastDelay");
                startFireTrail(player);
            }
        }

        int step = data.getInt("FireMageTrail_Step");

        if (step > 0)
        {
            tickFireTrails(player, step);

            // Example with interval 3: the step is applied on the ticks where the delay reads 3,
            // 2, 1 and 0; on the 0 tick the delay reloads to 3 and the step goes up by one, or the
            // trail ends once the step has reached MAX_RANGE.
            int delay = data.getInt("FireMageTrail_Delay");

            if (delay > 0)
            {
                data.putInt("FireMageTrail_Delay", delay - 1);
            }
            else
            {
                data.putInt("FireMageTrail_Delay", TRAIL_STEP_INTERVAL);

                // Removing the cast id here means a cast id created inside tickFireTrails never
                // outlives its trail.
                if (step >= MAX_RANGE)
                {
                    data.putInt("FireMageTrail_Step", 0);
                    data.remove("FireMageTrail_Delay");
                    data.remove("FireMageTrail_CastUUID");
                }
                else
                {
                    data.putInt("FireMageTrail_Step", step + 1);
                }
            }
        }
    }

    /**
     * Applies one tick of the trail at distance step in all eight directions. Each living,
     * non-allied entity in a point's box is damaged and set on fire, and is then either pushed
     * outward a little or, on its fifth hit from the same cast, launched.
     */
    private static void tickFireTrails(ServerPlayer player, int step)
    {
        ServerLevel world = player.serverLevel();
        CompoundTag data = player.getPersistentData();

        float damage = data.getFloat("FireMageTrail_Damage");
        if (damage <= 0) damage = 7.0f;

        UUID castId;

        // If the cast id is missing, one is created and saved so hit counts stay consistent for
        // the rest of this trail.
        if (data.hasUUID("FireMageTrail_CastUUID"))
        {
            castId = data.getUUID("FireMageTrail_CastUUID");
        }
        else
        {
            castId = UUID.randomUUID();
            data.putUUID("FireMageTrail_CastUUID", castId);
        }

        // Tracks targets hit this tick, so an entity inside the boxes of two neighbouring
        // directions is only hit once per tick.
        Set<UUID> damagedThisStep = new HashSet<>();

        for (Vec3 dir : BASE_DIRECTIONS)
        {
            // Points are measured from the player's current position each tick, so the rings move
            // with the player rather than staying where the cast began.
            Vec3 pos = player.position()
                    .add(0, 0.15, 0)
                    .add(dir.scale(step));

            spawnTrailParticles(world, pos);

            // On every tick of steps 1, 5 and MAX_RANGE, the sound plays at each of the eight
            // points.
            if (step == 1 || step == 5 || step == MAX_RANGE)
            {
                world.playSound(
                        null,
                        pos.x, pos.y, pos.z,
                        SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.PLAYERS,
                        0.25f,
                        0.6f
                );
            }

            // The box is 1.6 blocks wide, starts 0.5 below the point and reaches 2 above it, so it
            // covers standing mobs rather than only their feet.
            AABB hitBox = new AABB(
                    pos.x - 0.8, pos.y - 0.5, pos.z - 0.8,
                    pos.x + 0.8, pos.y + 2.0, pos.z + 0.8
            );

            List<LivingEntity> targets =
                    world.getEntitiesOfClass(LivingEntity.class, hitBox);

            for (LivingEntity target : targets)
            {
                if (!target.isAlive()) continue;
                if (isAlly(target, player)) continue;
                if (damagedThisStep.contains(target.getUUID())) continue;

                damagedThisStep.add(target.getUUID());

                // Clearing invulnerableTime lets damage land on every tick. A target that stays in
                // a point's box for a whole four-tick step is therefore hit four times, and
                // reaches its fifth hit early in the next step if it is still in range.
                target.invulnerableTime = 0;
                target.hurt(world.damageSources().playerAttack(player), damage);

                // Fire is raised to at least 60 ticks but never shortened if the target was
                // already burning longer.
                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 60));

                CompoundTag tData = target.getPersistentData();

                // The hit counter is stored on the target and reset whenever it was last hit by a
                // different cast id.
                if (!tData.hasUUID("FireMageHitCastUUID")
                        || !castId.equals(tData.getUUID("FireMageHitCastUUID")))
                {
                    tData.putUUID("FireMageHitCastUUID", castId);
                    tData.putInt("FireMageHitCount", 0);
                }

                int hitCount = tData.getInt("FireMageHitCount") + 1;
                tData.putInt("FireMageHitCount", hitCount);

                Vec3 push = dir.normalize();

                // The fifth hit launches the target outward and upward and resets the counter to
                // 0, so a sixth through tenth hit from the same cast can launch it again.
                if (hitCount >= 5)
                {
                    target.setDeltaMovement(push.x * 1.4, 1.8, push.z * 1.4);
                    // Fall distance is reset on each push, so any fall built up before the
                    // knockback is dropped.
                    target.fallDistance = 0;
                    target.hurtMarked = true;

                    tData.putInt("FireMageHitCount", 0);

                    LostSagaParticleHelper.force(
                            world,
                            ParticleTypes.EXPLOSION,
                            target.getX(),
                            target.getY() + 1.0,
                            target.getZ(),
                            2,
                            0.3,
                            0.3,
                            0.3,
                            0.0
                    );

                    LostSagaParticleHelper.force(
                            world,
                            ParticleTypes.FLAME,
                            target.getX(),
                            target.getY() + 1.0,
                            target.getZ(),
                            35,
                            0.7,
                            0.9,
                            0.7,
                            0.12
                    );

                    world.playSound(
                            null,
                            target.blockPosition(),
                            SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.PLAYERS,
                            0.7f,
                            1.6f
                    );
                }
                else
                {
                    // Hits below the fifth only nudge the target outward along the trail
                    // direction, which can carry it into the next step's point.
                    target.setDeltaMovement(push.x * 0.55, 0.18, push.z * 0.55);
                    target.fallDistance = 0;
                    target.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Visual-only particle burst at one trail point, spawned once per point per tick; it has no
     * effect on damage or hit detection.
     */
    private static void spawnTrailParticles(ServerLevel world, Vec3 pos)
    {
        LostSagaParticleHelper.force(
                world,
                ParticleTypes.FLAME,
                pos.x,
                pos.y + 0.15,
                pos.z,
                12,
                0.35,
                0.25,
                0.35,
                0.06
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.LAVA,
                pos.x,
                pos.y + 0.15,
                pos.z,
                3,
                0.25,
                0.15,
                0.25,
                0.08
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.CAMPFIRE_COSY_SMOKE,
                pos.x,
                pos.y + 0.35,
                pos.z,
                2,
                0.22,
                0.18,
                0.22,
                0.02
        );

        LostSagaParticleHelper.force(
                world,
                FIRE_DUST,
                pos.x,
                pos.y + 0.1,
                pos.z,
                5,
                0.35,
                0.1,
                0.35,
                0.02
        );

        LostSagaParticleHelper.force(
                world,
                EMBER_DUST,
                pos.x,
                pos.y + 0.1,
                pos.z,
                4,
                0.25,
                0.1,
                0.25,
                0.02
        );
    }

    @EventBusSubscriber(
            modid = "lost_saga_item",
            value = Dist.CLIENT
    )
    public static class FireMageHatTooltip
    {
        /**
         * Lowest priority makes this run after other tooltip listeners, so its removal of "Slot:"
         * lines and its rewrite of the first line act on their output.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event)
        {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.FIRE_MAGE_HAT.get()) return;

            CompoundTag tag =
                    stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                            ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                            : new CompoundTag();

            int lvl = tag.getInt("GearLevel");

            // The name line shows the raw GearLevel, while the stats use the same clamps as
            // getEffectiveLevel and getPassiveLevel.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Any existing line containing "Slot:" is removed before this handler inserts its own
            // slot line, so the line is not shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // With no player attached to the event, CDR and damage bonus fall back to 0 and the
            // tooltip shows base values.
            float cdr =
                    event.getEntity() instanceof Player player
                            ? GlobalSkillDamageHelper.getHelmetCdr(player)
                            : 0.0f;

            float bonusDmg =
                    event.getEntity() instanceof Player player
                            ? GlobalSkillDamageHelper.getDamageBonus(player)
                            : 0.0f;

            // Uses the same cooldown and damage formulas as the cast, but in seconds without tick
            // rounding; for example level 1 with 0.2 CDR shows 25 * 0.8 = "20s".
            float finalCdSec = getCdSecRaw(effectiveLvl) * (1.0f - cdr);
            float finalDmg = getDamage(effectiveLvl, bonusDmg);

            String cdText = clean(finalCdSec);
            String dmgText = clean(finalDmg);

            // The percentages are truncated by the int cast, and the suffixes are shown only when
            // the value is positive.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";

            // Icon glyph rendered from the item's custom font
            MutableComponent iconComp =
                    Component.literal("\ue001")
                            .withStyle(
                                    s ->
                                            s.withFont(ResourceLocation.parse("lost_saga_item:fire_mage_hat"))
                                                    .withColor(0xFFFFFF)
                            );

            event.getToolTip().set(
                    0,
                    Component.literal("")
                            .append(iconComp)
                            .append(Component.literal(" §eFire Mage Hat +" + lvl))
            );

            // The padding indents the stat lines so they sit beside the icon glyph placed on the
            // first line.
            String pad = "§r         ";
            int i = 1;

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Release 8 direction burn trails"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
