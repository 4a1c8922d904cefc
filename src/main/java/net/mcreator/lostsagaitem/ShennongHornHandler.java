/*
 * Implements a helmet-slot skill that lays a 10-block green area at the caster's position, slows
 * non-allies inside it and roots them, plus a passive movement-speed bonus scaled by the item's
 * GearLevel. executeServerSkill checks the cooldown and gauge, then appends a ShennongArea to the
 * shared static activeAreas list. onLevelTick advances every area belonging to the ticking
 * dimension, draws its particles, and scans targets every second tick. It also roots everyone
 * still inside when the area expires, then drops the area. onPlayerTick counts down the cooldown
 * stored in player persistent data, and onPlayerLogin mirrors that cooldown onto the item. A
 * client-only nested class rebuilds the tooltip with the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class ShennongHornHandler {

    /**
     * Larger, saturated green dust used for the spiral arms, the outer ring and the end ring.
     */
    private static final DustParticleOptions GREEN_DUST_THIN =
            new DustParticleOptions(new Vector3f(0.20F, 0.90F, 0.20F), 0.65F);

    /**
     * Paler, smaller dust used for spiral accents, the inner counter-spin and the end burst.
     */
    private static final DustParticleOptions GREEN_DUST_SOFT =
            new DustParticleOptions(new Vector3f(0.45F, 1.00F, 0.45F), 0.45F);

    /**
     * All four values are in ticks at 20 ticks per second.
     */
    private static final int SHENNONG_SCAN_TIME = 60;      // 3초
    private static final int SHENNONG_ROOT_TIME = 60;      // 3초
    private static final int SHENNONG_END_ROOT_TIME = 60;  // 종료 시 3초 구속
    private static final int SHENNONG_AREA_TIME = 200;     // 10초

    /**
     * One live area; it lives only in activeAreas and is removed once ticksLeft reaches zero.
     */
    private static class ShennongArea {
        /**
         * Random per area, so the per-entity persistent-data keys of overlapping areas never
         * collide.
         */
        UUID areaId = UUID.randomUUID();
        /**
         * Every entity that was ever scanned as a non-ally, kept so their per-area keys can be
         * removed at expiry.
         */
        Set<UUID> touched = new HashSet<>();
        Vec3 center;
        int ticksLeft;
        int totalDuration;
        UUID ownerId;
        ResourceKey<Level> dimension;

        public ShennongArea(Vec3 center, UUID ownerId, ResourceKey<Level> dimension, int duration) {
            this.center = center;
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.ticksLeft = duration;
            this.totalDuration = duration;
        }
    }

    /**
     * Shared by every dimension's level tick; entries from other dimensions are skipped, not
     * removed.
     */
    private static final List<ShennongArea> activeAreas = new ArrayList<>();

    /**
     * Returns true for entities the area must leave alone. The checks run in order and the first
     * match wins: the owner, allied players, tamed pets of the owner, armor stands, any entity
     * type whose path contains "summon", and entities whose persistent data names the owner under
     * one of three UUID keys.
     */
    private static boolean isAlly(net.minecraft.world.entity.Entity e, Player owner) {
        // With no owner found in this level, nothing counts as an ally, so every living entity in
        // range is affected.
        if (owner == null) {
            return false;
        }

        if (e == owner) {
            return true;
        }

        // Players are decided by team alliance alone and never reach the later checks.
        if (e instanceof Player p) {
            return owner.isAlliedTo(p);
        }

        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable) {
            if (tamable.isOwnedBy(owner)) return true;
        }

        if (e instanceof ArmorStand) {
            return true;
        }

        // Only the path of the registry key is compared, so the namespace of the entity type plays
        // no part.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(e.getType())
                .getPath()
                .toLowerCase();

        if (entityId.contains("summon")) {
            return true;
        }

        // Each key is checked with contains first, so entities without it fall through to the
        // final false.
        CompoundTag nbt = e.getPersistentData();

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * 10 seconds, matching SHENNONG_AREA_TIME of 200 ticks; only the tooltip reads it.
     */
    private static float getAreaDurationSec() {
        return 10.0F;
    }

    /**
     * Entry point for the cast; it does nothing unless the caller is a live ServerPlayer who is
     * not already casting and wears an active Shennong Horn.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHENNONG_HORN.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();

            // The countdown lives in persistent data and is decremented in onPlayerTick; any
            // positive value blocks the cast silently.
            if (nbt.getInt("ShennongHorn_CD") <= 0) {
                // Gauge is consumed before the cooldown is written, so a failed gauge check leaves
                // the cooldown untouched.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                ServerLevel world = (ServerLevel) player.level();
                int lvl = 0;

                // A missing custom-data component or a missing GearLevel leaves lvl at 0.
                if (result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)) {
                    CompoundTag tag = result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag();
                    lvl = tag.getInt("GearLevel");
                }

                // Clamped to 1..30, so level 0 is treated as level 1 for the cooldown.
                int effectiveLvl = Math.max(1, Math.min(30, lvl));

                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

                // Falls linearly from 50 s at level 1 to 30 s at level 30. Example: level 15 gives
                // 50 - 14 * 20/29 ≈ 40.34 s, which is 807 ticks.
                float rawCdSec = 50.0F - ((effectiveLvl - 1) * (20.0F / 29.0F));
                int rawCdTicks = Math.round(rawCdSec * 20.0F);
                // Helmet CDR scales the rounded ticks. Example: 807 ticks at cdr 0.2 gives
                // round(645.6) = 646 ticks.
                int cdTicks = Math.round(rawCdTicks * (1.0F - cdr));

                int durTicks = SHENNONG_AREA_TIME;

                // The NBT counter is the value that gates casting; the item cooldown on the next
                // line only mirrors it for display.
                nbt.putInt("ShennongHorn_CD", cdTicks);
                player.getCooldowns().addCooldown(LostSagaItemModItems.SHENNONG_HORN.get(), cdTicks);
                LsbuffareaProcedure.execute(player);

                // Blocks further casts for 10 ticks through GlobalCastHandler.isCasting.
                GlobalCastHandler.lockPlayerCast(player, 10);

                // The centre is fixed at cast time; the area does not follow the player.
                activeAreas.add(new ShennongArea(
                        player.position(),
                        player.getUUID(),
                        world.dimension(),
                        durTicks
                ));

                world.playSound(
                        null,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        SoundEvents.EVOKER_CAST_SPELL,
                        SoundSource.PLAYERS,
                        1.5F,
                        1.2F
                );
            }
        });
    }

    /**
     * Runs once per level per tick after the level has updated, so each area advances only while
     * its own dimension ticks.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel world)) return;

        Iterator<ShennongArea> it = activeAreas.iterator();

        while (it.hasNext()) {
            ShennongArea area = it.next();

            // Dimension keys are compared by reference, and an area in a different dimension is
            // left for that level's tick.
            if (area.dimension != world.dimension()) continue;

            // Decremented before use, so a 200-tick area first sees 199, and the even-tick work
            // first runs at 198.
            area.ticksLeft--;

            double radius = 10.0;

            // Particles are drawn on even ticksLeft only, which halves the particle load.
            // tickPassed counts up from the cast and drives the rotation.
            if (area.ticksLeft % 2 == 0) {
                int tickPassed = area.totalDuration - area.ticksLeft;
                spawnGreenDustSpiral(world, area.center, radius, tickPassed);
                spawnGreenDustCircle(world, area.center, radius, tickPassed);
            }

            // Looked up in this level only, so an owner who is offline or in another dimension
            // yields null.
            Player owner = world.getPlayerByUUID(area.ownerId);

            if (area.ticksLeft % 2 == 0) {
                // The box spans 2 blocks below to 4 blocks above the centre; the filter then cuts
                // its corners down to a 10-block sphere.
                AABB box = new AABB(
                        area.center.x - radius,
                        area.center.y - 2.0,
                        area.center.z - radius,
                        area.center.x + radius,
                        area.center.y + 4.0,
                        area.center.z + radius
                );

                // Scanning runs on the same even ticks as the particles, so each pass stands for 2
                // ticks of exposure.
                List<LivingEntity> targets = world.getEntitiesOfClass(
                        LivingEntity.class,
                        box,
                        e -> e.isAlive()
                                && e.distanceToSqr(area.center) <= radius * radius
                );

                for (LivingEntity target : targets) {
                    // Ally checks come before the slow, so allies are neither slowed, tracked nor
                    // rooted.
                    if (isAlly(target, owner)) continue;

                    CompoundTag targetData = target.getPersistentData();

                    // Slowness II for 10 ticks, refreshed every 2 ticks, so it stays on while the
                    // target is inside and fades shortly after it leaves.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 1, false, false));

                    // The rooted flag is per area, so one area roots a given target at most once.
                    String rootedKey = "RootedByShennongArea_" + area.areaId.toString();
                    area.touched.add(target.getUUID());

                    // Already rooted targets keep the slow but stop accumulating scan time.
                    if (targetData.getBoolean(rootedKey)) continue;

                    String timerKey = "ShennongAreaScanTimer_" + area.areaId.toString();
                    // Exposure adds 2 per scan and is never reset on leaving, so time spent inside
                    // counts cumulatively. Example: 30 scans reach 60 ticks, the 3-second
                    // threshold.
                    int t = targetData.getInt(timerKey) + 2;

                    // On reaching the threshold the target is rooted, flagged, and its timer key
                    // dropped.
                    if (t >= SHENNONG_SCAN_TIME) {
                        startShennongRoot(world, target);

                        targetData.putBoolean(rootedKey, true);
                        targetData.remove(timerKey);
                    } else {
                        targetData.putInt(timerKey, t);
                    }
                }
            }

            // The last pass (ticksLeft 0) still scans above, then applies the end root to everyone
            // inside and clears state.
            if (area.ticksLeft <= 0) {
                triggerShennongEndRoot(world, area, owner, radius);
                spawnShennongEndPuff(world, area.center, radius);

                // Only entities still loaded in this level have their keys removed; unloaded ones
                // keep them.
                for (UUID id : area.touched) {
                    net.minecraft.world.entity.Entity e = world.getEntity(id);
                    if (e != null) {
                        e.getPersistentData().remove("RootedByShennongArea_" + area.areaId.toString());
                        e.getPersistentData().remove("ShennongAreaScanTimer_" + area.areaId.toString());
                    }
                }

                // Iterator removal keeps the loop valid while dropping the expired area from the
                // shared list.
                it.remove();
            }
        }
    }

    /**
     * Same sphere test as the per-tick scan, but it roots every non-ally present at expiry,
     * regardless of scan time or earlier roots.
     */
    private static void triggerShennongEndRoot(ServerLevel world, ShennongArea area, Player owner, double radius) {
        AABB box = new AABB(
                area.center.x - radius,
                area.center.y - 2.0,
                area.center.z - radius,
                area.center.x + radius,
                area.center.y + 4.0,
                area.center.z + radius
        );

        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e.isAlive()
                        && e.distanceToSqr(area.center) <= radius * radius
        );

        for (LivingEntity target : targets) {
            if (isAlly(target, owner)) continue;

            startShennongEndRoot(world, target);
        }
    }

    /**
     * End root lasts SHENNONG_END_ROOT_TIME ticks and is applied by NewRootEffectHandler.
     */
    private static void startShennongEndRoot(ServerLevel world, LivingEntity target) {
        NewRootEffectHandler.applyNewRoot(target, SHENNONG_END_ROOT_TIME);
    }

    /**
     * Visual and sound burst when the area ends: a poof cloud, a wide pale-green spread, and a
     * ring on the area's edge.
     */
    private static void spawnShennongEndPuff(ServerLevel world, Vec3 center, double radius) {
        LostSagaParticleHelper.force(
                world,
                ParticleTypes.POOF,
                center.x,
                center.y + 0.20,
                center.z,
                45,
                radius * 0.35,
                0.35,
                radius * 0.35,
                0.08
        );

        LostSagaParticleHelper.force(
                world,
                GREEN_DUST_SOFT,
                center.x,
                center.y + 0.15,
                center.z,
                90,
                radius * 0.45,
                0.25,
                radius * 0.45,
                0.02
        );

        // A step of 10 degrees gives 36 points on the edge, each emitting 2 particles.
        for (int i = 0; i < 360; i += 10) {
            double rad = Math.toRadians(i);

            double x = center.x + Math.cos(rad) * radius;
            double z = center.z + Math.sin(rad) * radius;

            LostSagaParticleHelper.force(
                    world,
                    GREEN_DUST_THIN,
                    x,
                    center.y + 0.12,
                    z,
                    2,
                    0.08,
                    0.02,
                    0.08,
                    0.01
            );
        }

        world.playSound(
                null,
                center.x,
                center.y,
                center.z,
                SoundEvents.GRASS_BREAK,
                SoundSource.PLAYERS,
                1.4F,
                0.7F
        );
    }

    /**
     * Mid-area root after enough cumulative scan time, for SHENNONG_ROOT_TIME ticks.
     */
    private static void startShennongRoot(ServerLevel world, LivingEntity target) {
        NewRootEffectHandler.applyNewRoot(target, SHENNONG_ROOT_TIME);
    }

    /**
     * Draws six curved arms from the centre to the edge, plus a small inner swirl turning the
     * other way.
     */
    private static void spawnGreenDustSpiral(ServerLevel world, Vec3 center, double radius, int tickPassed) {
        // 0.22 radians of rotation per tick passed, so the whole pattern turns steadily over the
        // area's life.
        double spin = tickPassed * 0.22;

        int arms = 6;

        for (int arm = 0; arm < arms; arm++) {
            // Arms are spaced evenly at 60 degrees apart.
            double armOffset = (Math.PI * 2.0 / arms) * arm;

            // Points every 0.34 blocks from 0.35 to 9.75 for radius 10, which is about 29 points
            // per arm.
            for (double r = 0.35; r <= radius - 0.25; r += 0.34) {
                double t = r / radius;

                // t runs from near 0 to near 1, so each arm twists 2.4 full turns between centre
                // and edge.
                double angle = spin
                        + armOffset
                        + t * Math.PI * 4.8;

                double x = center.x + Math.cos(angle) * r;
                double z = center.z + Math.sin(angle) * r;

                double y = center.y + 0.08
                        + Math.sin(tickPassed * 0.14 + r * 0.8) * 0.018;

                LostSagaParticleHelper.force(
                        world,
                        GREEN_DUST_THIN,
                        x,
                        y,
                        z,
                        1,
                        0.012,
                        0.0,
                        0.012,
                        0.0
                );

                // Adds a pale accent to roughly every third point; the arm and tick terms shift
                // which points get it, so the accents shimmer.
                if ((((int) (r * 12.0) + arm + tickPassed) % 3) == 0) {
                    LostSagaParticleHelper.force(
                            world,
                            GREEN_DUST_SOFT,
                            x,
                            y + 0.012,
                            z,
                            1,
                            0.014,
                            0.0,
                            0.014,
                            0.0
                    );
                }
            }
        }

        // Inner swirl from 0.25 to 1.65 blocks, turning at 1.5 times the spin in the opposite
        // direction.
        for (double r = 0.25; r <= 1.65; r += 0.18) {
            double angle = -spin * 1.5 + r * 3.1;

            LostSagaParticleHelper.force(
                    world,
                    GREEN_DUST_SOFT,
                    center.x + Math.cos(angle) * r,
                    center.y + 0.10,
                    center.z + Math.sin(angle) * r,
                    1,
                    0.014,
                    0.0,
                    0.014,
                    0.0
            );
        }
    }

    /**
     * Outer ring of 60 points (every 6 degrees), rotating 2 degrees per tick passed.
     */
    private static void spawnGreenDustCircle(ServerLevel world, Vec3 center, double radius, int tickPassed) {
        for (int i = 0; i < 360; i += 6) {
            // The offset is added before conversion, so tickPassed 45 turns the ring by 90
            // degrees.
            double rad = Math.toRadians(i + tickPassed * 2);

            double x = center.x + Math.cos(rad) * radius;
            double z = center.z + Math.sin(rad) * radius;

            LostSagaParticleHelper.force(
                    world,
                    GREEN_DUST_THIN,
                    x,
                    center.y + 0.08,
                    z,
                    1,
                    0.008,
                    0.0,
                    0.008,
                    0.0
            );

            // Every fourth point, 15 in all, also gets a green sparkle.
            if (i % 24 == 0) {
                LostSagaParticleHelper.force(
                        world,
                        ParticleTypes.HAPPY_VILLAGER,
                        x,
                        center.y + 0.10,
                        z,
                        1,
                        0.0,
                        0.0,
                        0.0,
                        0.0
                );
            }
        }
    }

    /**
     * Runs every server tick for each player: counts down the stored cooldown and keeps the
     * passive speed modifier in step with the worn horn.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();

        int cd = nbt.getInt("ShennongHorn_CD");

        // Stops at 0, so the counter never goes negative.
        if (cd > 0) {
            nbt.putInt("ShennongHorn_CD", cd - 1);
        }

        // The fixed id lets the same modifier be found, compared and replaced each tick instead of
        // stacking.
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        net.minecraft.resources.ResourceLocation idSpeed = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shennong_horn_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHENNONG_HORN.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;

            // Unlike the cast, level 0 is allowed here and gives no bonus.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double speedBonus = passiveLvl * 0.01;

            if (attr != null) {
                // The modifier is rebuilt only when it is missing or its amount differs. Example:
                // level 30 wants 0.30, which adds 30% of base movement speed.
                if (!attr.hasModifier(idSpeed) || Math.abs(attr.getModifier(idSpeed).amount() - speedBonus) > 0.001) {
                    attr.removeModifier(idSpeed);

                    // At level 0 the old modifier is removed and nothing is added.
                    if (passiveLvl > 0) {
                        attr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // Horn not active: any leftover bonus is removed.
            if (attr != null && attr.hasModifier(idSpeed)) {
                attr.removeModifier(idSpeed);
            }
        });
    }

    /**
     * Copies the stored countdown onto the item cooldown when a player joins, so the on-screen
     * cooldown matches the counter that gates casting.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("ShennongHorn_CD");

            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.SHENNONG_HORN.get(), cd);
            }
        }
    }

    /**
     * Registered on the client only; it reads the same GearLevel data to rebuild the tooltip.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ShennongTooltip {
        /**
         * Lowest priority runs after other listeners, so this handler edits their lines last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            var stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.SHENNONG_HORN.get()) return;

            var tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            int lvl = tag.getInt("GearLevel");
            // Two clamps mirror the server: cooldown uses 1..30, speed uses 0..30, while the title
            // shows the raw level.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Drops any existing "Slot:" line so the one inserted below is the only one.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without an entity, such as during tooltip building with no player, CDR counts as 0.
            float cdr = event.getEntity() instanceof Player p
                    ? GlobalSkillDamageHelper.getHelmetCdr(p)
                    : 0.0F;

            float durSec = ShennongHornHandler.getAreaDurationSec();
            float rawCdSec = 50.0F - ((effectiveLvl - 1) * (20.0F / 29.0F));
            float finalCdSec = rawCdSec * (1.0F - cdr);

            // One decimal with ".0" removed. Example: 10.0 shows as "10" and 40.3 stays "40.3".
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The percentage is truncated. Example: cdr 0.2 shows " (-20%)".
            String cdrText = cdr > 0.0F ? " §a(-" + (int) (cdr * 100.0F) + "%)" : "";

            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s ->
                    s.withFont(ResourceLocation.parse("lost_saga_item:shennong_horn")).withColor(0xFFFFFF)
            );

            // Replaces the first tooltip line with a glyph from the item's font followed by the
            // name and level.
            event.getToolTip().set(0, Component.literal("")
                    .append(iconComp)
                    .append(Component.literal(" §eShennong Horn +" + lvl)));

            // New lines are inserted from index 1 in order, so they sit directly under the title
            // and above any remaining lines.
            int i = 1;

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Create root area"));
            event.getToolTip().add(i++, Component.literal(" §7CC:" + " 3s"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));

            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
