/*
 * Runs a staff weapon's two attacks on the server and shows its stats in a client tooltip. A
 * left-click, whether on an entity or a block, becomes a forward icicle projectile, while a
 * right-click that pays gauge places a cloud entity that drops falling icicles for a few seconds.
 * Hits add stacks in the target's persistent data, and once enough stacks land the target is
 * frozen through NewIcemanEffectHandler, which also receives the shatter damage. Cooldowns and
 * cast flags live in the player's persistent NBT and are counted down each tick. Projectiles and
 * clouds carry a damage snapshot taken at cast time, and the entity tick event uses their tags to
 * decide which ticker runs.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.entity.IcemanIceEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsfiremageProcedure;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Static event subscriber: every handler below is registered on the mod's event bus, with the
 * tooltip handlers in the nested class limited to the client side.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class IceMageHandler {

    /**
     * Ticks between left-click icicles; 30 ticks is 1.5 seconds, counted down by onPlayerTick
     * through the IceMage_LCD key.
     */
    private static final int L_CLICK_DELAY_TICKS = 30; 

    /**
     * Right-click cooldown of 60 ticks (3 seconds), stored both as the IceMage_RCD counter and as
     * a vanilla item cooldown.
     */
    private static final int RAIN_CD_TICKS = 60; 

    /**
     * Amount passed to LostSagaGaugeHandler.tryConsumeGauge; the tooltip's gauge line is fixed
     * text and does not read this value.
     */
    private static final double GAUGE_COST = 2.0;

    /**
     * Maximum distance in blocks an icicle flies. At 1.5 blocks per tick the 15th tick is cut
     * short to 1.0 so the total is exactly 22.
     */
    private static final double L_PROJECTILE_RANGE = 22.0;

    /**
     * Half-width of the blizzard's square hit box and the radius of its particle ring.
     */
    private static final double RAIN_RADIUS = 6.0;
    /**
     * Height above the cloud at which falling icicles are spawned.
     */
    private static final double RAIN_HEIGHT = 12.0;

    /**
     * RGB components are in the 0 to 1 range and the last argument is the particle scale.
     */
    private static final DustParticleOptions ICE_DUST =
            new DustParticleOptions(new Vector3f(0.50f, 0.82f, 1.00f), 1.0f);

    private static final DustParticleOptions WHITE_DUST =
            new DustParticleOptions(new Vector3f(0.95f, 0.98f, 1.00f), 0.90f);

    /**
     * Compares by item identity against the registered staff, so any stack of that item matches
     * whatever its data.
     */
    private static boolean isIceMageStaff(ItemStack stack) {
        return stack.getItem() == LostSagaItemModItems.ICE_MAGE_STAFF.get();
    }

    /**
     * Reads GearLevel from the stack's custom data and clamps it to 0..30; a stack without custom
     * data, or without the key, gives 0.
     */
    private static int getGearLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            return Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
        }

        return 0;
    }

    /**
     * Clamps to 1..30 so level 0 scales the same as level 1.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    /**
     * Linear interpolation in 29 equal steps from min at level 1 to max at level 30. Example: min
     * 2, max 10, level 15 gives 2 + 14 * (8/29) ≈ 5.86.
     */
    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        return min + ((effectiveLvl - 1) * ((max - min) / 29.0F));
    }

    /**
     * Per-hit damage from 2 at level 1 to 10 at level 30, before the skill damage bonus.
     */
    private static float getHitDamage(int lvl) {
        return scaleStat(2.0F, 10.0F, lvl);
    }

    /**
     * Damage handed to the freeze effect as shatter damage, from 10 to 20 across the levels.
     */
    private static float getShatterDamage(int lvl) {
        return scaleStat(10.0F, 20.0F, lvl);
    }

    /**
     * Freeze length of 3 to 5 seconds converted to ticks and rounded. Level 1 gives 60 ticks,
     * level 30 gives 100, and level 15 gives 3.966 * 20 ≈ 79.
     */
    private static int getFreezeTicks(int lvl) {
        return Math.round(scaleStat(3.0F, 5.0F, lvl) * 20.0F);
    }

    /**
     * Converts the rounded tick count back to seconds for display, so level 15 shows 79 / 20 =
     * 3.95.
     */
    private static float getFreezeSeconds(int lvl) {
        return getFreezeTicks(lvl) / 20.0F;
    }

    /**
     * Uses the same 3 to 5 second curve as the freeze; the result becomes the cloud's BlizzardLife
     * in ticks.
     */
    private static int getRainDurationTicks(int lvl) {
        return Math.round(scaleStat(3.0F, 5.0F, lvl) * 20.0F);
    }

    /**
     * Builds a three-element float NBT list, used for a transformation's scale and translation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(net.minecraft.nbt.FloatTag.valueOf(x));
        list.add(net.minecraft.nbt.FloatTag.valueOf(y));
        list.add(net.minecraft.nbt.FloatTag.valueOf(z));
        return list;
    }

    /**
     * Four-element float list, used for quaternion rotations.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag list = new ListTag();
        list.add(net.minecraft.nbt.FloatTag.valueOf(x));
        list.add(net.minecraft.nbt.FloatTag.valueOf(y));
        list.add(net.minecraft.nbt.FloatTag.valueOf(z));
        list.add(net.minecraft.nbt.FloatTag.valueOf(w));
        return list;
    }

    /**
     * Writes a display transformation with uniform scale, zero translation and identity rotations
     * (0, 0, 0, 1) under the "transformation" key.
     */
    private static void putDisplayScale(CompoundTag tag, float scale) {
        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(scale, scale, scale));
        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
        trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        tag.put("transformation", trans);
    }

    /**
     * Particles are centred at 55% of the target's height, and their count and spread grow with
     * the stack count. A count of 0 or less spawns nothing, and any value of 3 or more uses the
     * largest burst.
     */
    private static void spawnIceMarkParticles(ServerLevel world, LivingEntity target, int stacks) {
        double y = target.getY() + target.getBbHeight() * 0.55D;

        if (stacks == 1) {
            LostSagaParticleHelper.force(world, WHITE_DUST, target.getX(), y, target.getZ(), 8, 0.28D, 0.38D, 0.28D, 0.015D);
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), y, target.getZ(), 8, 0.28D, 0.38D, 0.28D, 0.025D);
        } else if (stacks == 2) {
            LostSagaParticleHelper.force(world, ICE_DUST, target.getX(), y, target.getZ(), 10, 0.30D, 0.40D, 0.30D, 0.020D);
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), y, target.getZ(), 10, 0.30D, 0.40D, 0.30D, 0.030D);
        } else if (stacks >= 3) {
            LostSagaParticleHelper.force(world, ParticleTypes.ITEM_SNOWBALL, target.getX(), y, target.getZ(), 12, 0.34D, 0.45D, 0.34D, 0.055D);
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), y, target.getZ(), 12, 0.34D, 0.45D, 0.34D, 0.040D);
            LostSagaParticleHelper.force(world, WHITE_DUST, target.getX(), y, target.getZ(), 7, 0.30D, 0.38D, 0.30D, 0.020D);
        }
    }

    /**
     * Formats with one decimal under the ROOT locale, so the separator is always a dot, then drops
     * ".0": 5.0 becomes "5", 10.0 becomes "10" and 5.86 becomes "5.9".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Decides who the icicles skip. With no owner nothing counts as an ally. The owner itself,
     * players allied by team rules, the owner's tamed animals and every armor stand are allies.
     * After that, any entity whose persistent data holds OwnerUUID, SummonMasterUUID or Master
     * equal to the owner's UUID is an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Uses the lowercased path of the entity type's registry key, so the "summon" and "boss"
        // checks ignore the namespace.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Public entry point for a left-click. It ignores null or client-side players, players not
     * holding the staff in the main hand, a running left-click cooldown and an ongoing right-click
     * cast.
     */
    public static void handleClientLeftClick(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        if (!isIceMageStaff(player.getMainHandItem())) return;

        CompoundTag data = player.getPersistentData();

        if (data.getInt("IceMage_LCD") > 0) return;
        if (data.getBoolean("IsCastingIceRClick")) return;

        shootLeftIcicle(player);
    }

    /**
     * Repeats the caller's checks so this method stays correct when reached on its own.
     */
    private static void shootLeftIcicle(ServerPlayer player) {
        if (!isIceMageStaff(player.getMainHandItem())) return;

        CompoundTag data = player.getPersistentData();
        if (data.getInt("IceMage_LCD") > 0) return;
        if (data.getBoolean("IsCastingIceRClick")) return;

        // The cooldown is set before anything is spawned, so a second click event in the same tick
        // is rejected by the check above.
        data.putInt("IceMage_LCD", L_CLICK_DELAY_TICKS);

        // Clears the swing state so the left-click shows no melee arm swing.
        player.swinging = false;
        player.swingTime = 0;

        ServerLevel world = (ServerLevel) player.level();

        // Runs this procedure with the caster before the projectile is built.
        LsfiremageProcedure.execute(player);

        // The raw level feeds the stat curves, which clamp it themselves; the clamped 1..30 level
        // is what gets stored on the projectile.
        int lvl = getGearLevel(player.getMainHandItem());
        int effectiveLvl = getEffectiveLevel(lvl);

        world.playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOW_GOLEM_SHOOT,
                SoundSource.PLAYERS,
                1.0F,
                1.5F);

        IcemanIceEntity proj = new IcemanIceEntity(
                LostSagaItemModEntities.ICEMAN_ICE.get(),
                world
        );

        // Spawns 0.2 below eye height, at the player's horizontal position.
        proj.setPos(player.getX(), player.getEyeY() - 0.2D, player.getZ());
        proj.setOwner(player);
        proj.setSilent(true);
        proj.setCritArrow(false);
        // Base damage is zero and crits are off; the damage this handler applies comes from the
        // IceMageHitDamage value stored below.
        proj.setBaseDamage(0.0D);
        proj.setNoGravity(true);
        proj.setXRot(player.getXRot());
        proj.setYRot(player.getYRot());
        // onEntityTick looks for this tag to route the entity to tickFlyingIcicle.
        proj.addTag("IceMageProj");

        // Stat snapshot taken at cast time. With a 25% bonus at level 1, hit damage is 2 * 1.25 =
        // 2.5 and shatter damage is 10 * 1.25 = 12.5.
        CompoundTag p = proj.getPersistentData();
        p.putUUID("OwnerUUID", player.getUUID());
        // Hard lifetime of 60 ticks, on top of the range limit.
        p.putInt("ProjLife", 60);
        p.putInt("GearLevel", effectiveLvl);

        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
        p.putFloat("IceMageHitDamage", getHitDamage(lvl) * (1.0F + bonusDmg));
        p.putFloat("IceMageShatterDamage", getShatterDamage(lvl) * (1.0F + bonusDmg));
        p.putInt("IceMageFreezeTicks", getFreezeTicks(lvl));

        p.putDouble("ProjRange", L_PROJECTILE_RANGE);
        p.putDouble("ProjTravelled", 0.0D);
        p.putBoolean("FromRain", false);

        // Initial speed of 1.5 blocks per tick along the look direction; with gravity off, the
        // range clamp in tickFlyingIcicle is the only thing that changes it here.
        Vec3 look = player.getLookAngle();
        proj.setDeltaMovement(look.x * 1.5D, look.y * 1.5D, look.z * 1.5D);

        world.addFreshEntity(proj);
    }

    /**
     * A melee attack made with the staff is cancelled and turned into an icicle cast, so the staff
     * never deals normal hit damage.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isIceMageStaff(player.getMainHandItem())) return;

        event.setCanceled(true);
        player.swinging = false;
        player.swingTime = 0;

        handleClientLeftClick(player);
    }

    /**
     * Left-clicking a block with the staff is cancelled as well, which stops block breaking, and
     * casts instead.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isIceMageStaff(player.getMainHandItem())) return;

        event.setCanceled(true);
        player.swinging = false;
        player.swingTime = 0;

        handleClientLeftClick(player);
    }

    /**
     * Lowers both cooldown counters by one per server tick, stopping at 0; a 30-tick left-click
     * delay therefore clears after 30 ticks. While the staff is held, the swing state is also
     * cleared every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();

        int lcd = data.getInt("IceMage_LCD");
        if (lcd > 0) {
            data.putInt("IceMage_LCD", lcd - 1);
        }

        int rcd = data.getInt("IceMage_RCD");
        if (rcd > 0) {
            data.putInt("IceMage_RCD", rcd - 1);
        }

        if (isIceMageStaff(player.getMainHandItem())) {
            player.swinging = false;
            player.swingTime = 0;
        }
    }

    /**
     * Right-click cast. It checks the cooldowns, pays the gauge, locks onto a target or a point,
     * then spawns the blizzard cloud that drops icicles.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack handItem = event.getItemStack();
        if (!isIceMageStaff(handItem)) return;

        CompoundTag data = player.getPersistentData();

        // Both the vanilla item cooldown and the persistent counter must be clear before a cast
        // can start.
        if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.ICE_MAGE_STAFF.get())) {
            event.setCanceled(true);
            return;
        }

        if (data.getInt("IceMage_RCD") > 0) {
            event.setCanceled(true);
            return;
        }

        // Marks a cast as running so left-clicks are refused. The 10-tick left-click lockout is
        // set before the gauge check, so it also applies when the cast then fails.
        data.putBoolean("IsCastingIceRClick", true);
        data.putInt("IceMage_LCD", 10);

        // Without enough gauge the cast flag is cleared and the use is cancelled; no cooldown is
        // applied in that case.
        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
            data.putBoolean("IsCastingIceRClick", false);
            event.setCanceled(true);
            return;
        }

        int lvl = getGearLevel(handItem);
        int effectiveLvl = getEffectiveLevel(lvl);
        int rainDuration = getRainDurationTicks(lvl);

        // Cooldowns are applied only after the gauge has been paid.
        data.putInt("IceMage_RCD", RAIN_CD_TICKS);
        player.getCooldowns().addCooldown(LostSagaItemModItems.ICE_MAGE_STAFF.get(), RAIN_CD_TICKS);

        ServerLevel world = (ServerLevel) player.level();

        LsmcsumdoneAniProcedure.execute(player);

        // Target search reaches 30 blocks from the eyes.
        double reach = 30.0D;
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(reach));

        LivingEntity lockedTarget = null;
        double closestDist = Double.MAX_VALUE;

        // A box swept from the player along the look vector and grown by 1 block, used to gather
        // candidates before the exact ray test.
        AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0D);

        // Lock onto the nearest non-allied entity along the look ray
        for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
            if (e == player) continue;
            if (!e.isAlive()) continue;
            if (isAlly(e, player)) continue;

            // Tests the ray against each candidate's box grown by 0.5 and keeps the hit with the
            // smallest squared distance to the player.
            if (e.getBoundingBox().inflate(0.5D).clip(start, end).isPresent()) {
                double d = player.distanceToSqr(e);
                if (d < closestDist) {
                    closestDist = d;
                    lockedTarget = (LivingEntity) e;
                }
            }
        }

        Vec3 targetPos;
        if (lockedTarget != null) {
            targetPos = lockedTarget.position();
        } else {
            // With no living target, the first block collider along the ray is used, fluids
            // ignored. If nothing is hit, the point 30 blocks ahead is used even when it is in
            // mid-air.
            HitResult blockHit = world.clip(new ClipContext(
                    start,
                    end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));

            targetPos = blockHit.getType() != HitResult.Type.MISS
                    ? blockHit.getLocation()
                    : end;
        }

        // The cloud has radius 0 and only serves as a positioned carrier for the blizzard data.
        // Its duration exceeds BlizzardLife by 5 ticks, so tickBlizzard's own counter ends it
        // first.
        AreaEffectCloud blizzard = new AreaEffectCloud(world, targetPos.x, targetPos.y, targetPos.z);
        blizzard.setRadius(0.0F);
        blizzard.setDuration(rainDuration + 5);
        blizzard.addTag("IceMageBlizzard");

        // The cloud holds the same stat snapshot as a left-click icicle; each rain icicle copies
        // it in spawnRainIcicle.
        CompoundTag b = blizzard.getPersistentData();
        b.putInt("BlizzardLife", rainDuration);
        b.putUUID("OwnerUUID", player.getUUID());
        b.putInt("GearLevel", effectiveLvl);

        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
        b.putFloat("IceMageHitDamage", getHitDamage(lvl) * (1.0F + bonusDmg));
        b.putFloat("IceMageShatterDamage", getShatterDamage(lvl) * (1.0F + bonusDmg));
        b.putInt("IceMageFreezeTicks", getFreezeTicks(lvl));

        world.addFreshEntity(blizzard);

        world.playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_CAST_SPELL,
                SoundSource.PLAYERS,
                1.0F,
                1.0F);

        // The cast flag is only set while this handler runs and is cleared before it returns.
        data.putBoolean("IsCastingIceRClick", false);

        // Cancels with SUCCESS so no further item use runs for this right-click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Server-side dispatcher. Tagged icicles and clouds go to their tickers and return early. Any
     * other living entity has its direct-hit stack timer counted down.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        if (e.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) e.level();

        if (e instanceof IcemanIceEntity proj && proj.getTags().contains("IceMageProj")) {
            tickFlyingIcicle(world, proj);
            return;
        }

        if (e instanceof AreaEffectCloud blizzard && blizzard.getTags().contains("IceMageBlizzard")) {
            tickBlizzard(world, blizzard);
            return;
        }

        if (e instanceof IcemanIceEntity rain && rain.getTags().contains("IceMageRain")) {
            tickRainIcicle(world, rain);
            return;
        }

        if (e instanceof LivingEntity living) {
            CompoundTag data = living.getPersistentData();

            int stacks = data.getInt("IceMage_Stacks");
            int timer = data.getInt("IceMage_StackTimer");

            // Direct-hit stacks last while IceMage_StackTimer is positive. Each hit resets the
            // timer to 200, it drops by one per tick, and at 0 the stack, timer and need keys are
            // removed. Rain stack and need keys are not touched here.
            if (stacks > 0) {
                if (timer <= 0) {
                    data.remove("IceMage_Stacks");
                    data.remove("IceMage_StackTimer");
                    data.remove("IceMage_Need");
                } else {
                    data.putInt("IceMage_StackTimer", timer - 1);

                    // Marks are redrawn every 8 ticks, when the remaining timer is a multiple of
                    // 8, using at most the 3-stack look.
                    if ((timer % 8) == 0) {
                        spawnIceMarkParticles(world, living, Math.min(3, stacks));
                    }
                }
            }
        }
    }

    /**
     * Moves a left-click icicle. Each tick it ages the icicle, caps the remaining travel at
     * ProjRange, spawns a trail, then checks for hits around it.
     */
    private static void tickFlyingIcicle(ServerLevel world, Entity proj) {
        CompoundTag data = proj.getPersistentData();

        int life = data.getInt("ProjLife");
        if (life <= 0) {
            proj.discard();
            return;
        }

        data.putInt("ProjLife", life - 1);

        Vec3 move = proj.getDeltaMovement();
        double range = Math.max(1.0D, data.getDouble("ProjRange"));
        double travelled = data.getDouble("ProjTravelled");
        double step = move.length();

        // Travel is counted from the velocity rather than the position. After 21 of 22 blocks, a
        // step of 1.5 is scaled down to 1.0; on the next tick travelled equals range and the
        // icicle is removed.
        if (travelled >= range) {
            proj.discard();
            return;
        }

        if (travelled + step > range && step > 0.0D) {
            move = move.normalize().scale(range - travelled);
            step = move.length();
        }

        data.putDouble("ProjTravelled", travelled + step);

        proj.setDeltaMovement(move);

        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, proj.getX(), proj.getY(), proj.getZ(), 2, 0.10D, 0.10D, 0.10D, 0.0D);
        LostSagaParticleHelper.force(world, ICE_DUST, proj.getX(), proj.getY(), proj.getZ(), 1, 0.10D, 0.10D, 0.10D, 0.0D);

        // The owner must be a player present in this level; otherwise the icicle is removed, since
        // damage and ally checks both need the owner.
        Player owner = data.hasUUID("OwnerUUID")
                ? world.getPlayerByUUID(data.getUUID("OwnerUUID"))
                : null;

        if (owner == null) {
            proj.discard();
            return;
        }

        // Hits the first living, non-allied entity within 0.5 blocks of the icicle's box, then
        // removes the icicle.
        AABB hitbox = proj.getBoundingBox().inflate(0.5D);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitbox)) {
            if (!target.isAlive()) continue;
            if (isAlly(target, owner)) continue;

            // Already frozen targets take the plain hit damage without gaining stacks;
            // invulnerableTime is zeroed so the hit is not swallowed by vanilla hurt cooldown.
            if (NewIcemanEffectHandler.isNewIcemanFrozen(target)) {
                target.invulnerableTime = 0;
                target.hurt(world.damageSources().playerAttack(owner), Math.max(0.0F, data.getFloat("IceMageHitDamage")));
                proj.discard();
                return;
            }

            applyIceHit(world, owner, target, data, false);
            proj.discard();
            return;
        }
    }

    /**
     * Runs the blizzard cloud. Each tick it lowers its life and draws the ring; every fourth tick
     * it drops one icicle, sometimes aimed at an enemy.
     */
    private static void tickBlizzard(ServerLevel world, AreaEffectCloud blizzard) {
        CompoundTag data = blizzard.getPersistentData();

        int life = data.getInt("BlizzardLife");
        if (life <= 0) {
            blizzard.discard();
            return;
        }

        data.putInt("BlizzardLife", life - 1);

        double radius = RAIN_RADIUS;

        // The ring uses a point every 4 degrees, which is 90 points, and snowflakes every 12
        // degrees, which is 30 points.
        for (int i = 0; i < 360; i += 4) {
            double rad = Math.toRadians(i);

            double xOff = Math.cos(rad) * radius;
            double zOff = Math.sin(rad) * radius;

            LostSagaParticleHelper.force(world,
                    ICE_DUST,
                    blizzard.getX() + xOff,
                    blizzard.getY() + 0.10D,
                    blizzard.getZ() + zOff,
                    2,
                    0.035D,
                    0.0D,
                    0.035D,
                    0.0D);

            LostSagaParticleHelper.force(world,
                    WHITE_DUST,
                    blizzard.getX() + xOff,
                    blizzard.getY() + 0.13D,
                    blizzard.getZ() + zOff,
                    1,
                    0.035D,
                    0.0D,
                    0.035D,
                    0.0D);

            if ((i % 12) == 0) {
                LostSagaParticleHelper.force(world,
                        ParticleTypes.SNOWFLAKE,
                        blizzard.getX() + xOff,
                        blizzard.getY() + 0.16D,
                        blizzard.getZ() + zOff,
                        1,
                        0.05D,
                        0.0D,
                        0.05D,
                        0.02D);
            }
        }

        // The auto-aim cooldown counts down every tick, independently of the 4-tick drop rhythm.
        int autoAimCooldown = data.getInt("IceMageAutoAimCooldown");
        if (autoAimCooldown > 0) {
            data.putInt("IceMageAutoAimCooldown", autoAimCooldown - 1);
        }

        // Uses the life value read before the decrement. With BlizzardLife 60 the values 60 down
        // to 1 include 15 multiples of 4, giving 15 icicles; at 100 ticks there are 25.
        if ((life % 4) != 0) {
            return;
        }

        Player owner = data.hasUUID("OwnerUUID")
                ? world.getPlayerByUUID(data.getUUID("OwnerUUID"))
                : null;

        if (owner == null) return;

        // Square target box 12 blocks across, from 1 below to 5 above the cloud's Y, not a circle.
        AABB hitBox = new AABB(
                blizzard.getX() - radius,
                blizzard.getY() - 1.0D,
                blizzard.getZ() - radius,
                blizzard.getX() + radius,
                blizzard.getY() + 5.0D,
                blizzard.getZ() + radius
        );

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, t ->
                t.isAlive() && !isAlly(t, owner)
        );

        boolean canAutoAim = data.getInt("IceMageAutoAimCooldown") <= 0;

        // 35% chance to drop the icicle onto a random enemy inside the circle
        boolean doAutoAim = canAutoAim
                && !targets.isEmpty()
                && world.random.nextInt(100) < 35;

        // By default the icicle lands at the cloud's own height.
        double spawnX = blizzard.getX();
        double spawnZ = blizzard.getZ();
        double targetY = blizzard.getY();

        // Aimed drops land within ±0.425 blocks of the victim at the victim's Y, then block
        // further aiming for 12 to 20 ticks.
        if (doAutoAim) {
            LivingEntity victim = targets.get(world.random.nextInt(targets.size()));

            spawnX = victim.getX() + (world.random.nextDouble() - 0.5D) * 0.85D;
            spawnZ = victim.getZ() + (world.random.nextDouble() - 0.5D) * 0.85D;
            targetY = victim.getY();

            data.putInt("IceMageAutoAimCooldown", 12 + world.random.nextInt(9));
        } else {
            // Unaimed drops pick a point uniformly inside the square of ±radius around the cloud.
            spawnX += (world.random.nextDouble() - 0.5D) * radius * 2.0D;
            spawnZ += (world.random.nextDouble() - 0.5D) * radius * 2.0D;
        }

        // Icicles always start RAIN_HEIGHT above the cloud, even when aimed at a victim standing
        // higher or lower.
        spawnRainIcicle(
                world,
                owner,
                spawnX,
                blizzard.getY() + RAIN_HEIGHT,
                spawnZ,
                targetY,
                data
        );
    }

    /**
     * Creates a falling icicle that moves straight down at 1.5 blocks per tick with a 40-tick
     * life. A 12-block drop takes 8 ticks. It copies the cloud's level and damage snapshot so hits
     * match the cast.
     */
    private static void spawnRainIcicle(ServerLevel world, Player owner, double x, double y, double z, double targetY, CompoundTag sourceData) {
        IcemanIceEntity rain = new IcemanIceEntity(
                LostSagaItemModEntities.ICEMAN_ICE.get(),
                world
        );

        rain.setPos(x, y, z);
        rain.setOwner(owner);
        rain.setSilent(true);
        rain.setCritArrow(false);
        rain.setBaseDamage(0.0D);
        rain.setNoGravity(true);
        // Pitch 180 and a random yaw for each icicle.
        rain.setXRot(180.0F);
        rain.setYRot(world.random.nextFloat() * 360.0F);
        // onEntityTick looks for this tag to route the entity to tickRainIcicle.
        rain.addTag("IceMageRain");

        CompoundTag data = rain.getPersistentData();
        data.putUUID("OwnerUUID", owner.getUUID());
        data.putDouble("TargetY", targetY);
        data.putInt("Life", 40);

        data.putInt("GearLevel", sourceData.getInt("GearLevel"));
        data.putFloat("IceMageHitDamage", sourceData.getFloat("IceMageHitDamage"));
        data.putFloat("IceMageShatterDamage", sourceData.getFloat("IceMageShatterDamage"));
        data.putInt("IceMageFreezeTicks", sourceData.getInt("IceMageFreezeTicks"));

        rain.setDeltaMovement(0.0D, -1.5D, 0.0D);
        world.addFreshEntity(rain);
    }

    /**
     * Moves a rain icicle down, checks for hits, and removes it when its life runs out or it
     * reaches TargetY.
     */
    private static void tickRainIcicle(ServerLevel world, Entity rain) {
        CompoundTag data = rain.getPersistentData();

        int life = data.getInt("Life");
        if (life <= 0) {
            rain.discard();
            return;
        }

        data.putInt("Life", life - 1);

        double targetY = data.getDouble("TargetY");

        Vec3 move = rain.getDeltaMovement();

        // Any horizontal drift, or a near-zero vertical speed, resets the motion to a straight
        // 1.5-blocks-per-tick fall.
        if (Math.abs(move.x) > 0.001D || Math.abs(move.z) > 0.001D || Math.abs(move.y) < 0.001D) {
            rain.setDeltaMovement(0.0D, -1.5D, 0.0D);
        }

        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, rain.getX(), rain.getY(), rain.getZ(), 2, 0.20D, 0.20D, 0.20D, 0.0D);
        LostSagaParticleHelper.force(world, ICE_DUST, rain.getX(), rain.getY(), rain.getZ(), 3, 0.10D, 0.30D, 0.10D, 0.0D);

        Player owner = data.hasUUID("OwnerUUID")
                ? world.getPlayerByUUID(data.getUUID("OwnerUUID"))
                : null;

        if (owner != null) {
            // Rain uses a larger 0.85 margin than the left-click icicle's 0.5, and with no owner
            // present it skips hits but keeps falling.
            AABB hitbox = rain.getBoundingBox().inflate(0.85D);

            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitbox)) {
                if (!target.isAlive()) continue;
                if (isAlly(target, owner)) continue;

                // Frozen targets take flat hit damage with a louder break sound and gain no
                // stacks.
                if (NewIcemanEffectHandler.isNewIcemanFrozen(target)) {
                    target.invulnerableTime = 0;
                    target.hurt(world.damageSources().playerAttack(owner), Math.max(0.0F, data.getFloat("IceMageHitDamage")));

                    world.playSound(null, rain.getX(), rain.getY(), rain.getZ(),
                            SoundEvents.GLASS_BREAK,
                            SoundSource.PLAYERS,
                            0.75F,
                            1.25F);

                    rain.discard();
                    return;
                }

                applyIceHit(world, owner, target, data, true);

                world.playSound(null, rain.getX(), rain.getY(), rain.getZ(),
                        SoundEvents.GLASS_BREAK,
                        SoundSource.PLAYERS,
                        0.55F,
                        1.5F);

                rain.discard();
                return;
            }
        }

        // Once the icicle is at or below its target height it shatters there, even without hitting
        // anyone.
        if (rain.getY() <= targetY) {
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, rain.getX(), targetY, rain.getZ(), 6, 0.18D, 0.18D, 0.18D, 0.05D);

            world.playSound(null, rain.getX(), targetY, rain.getZ(),
                    SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS,
                    0.35F,
                    1.7F);

            rain.discard();
        }
    }

    /**
     * Adds a stack to an unfrozen target. Below the threshold the target takes hit damage and a
     * small knockback; at the threshold the stacks reset and the target is frozen instead of
     * damaged.
     */
    private static void applyIceHit(ServerLevel world, Player owner, LivingEntity target, CompoundTag data, boolean fromRain) {
        if (NewIcemanEffectHandler.isNewIcemanFrozen(target)) return;

        CompoundTag tData = target.getPersistentData();

        String stackKey = fromRain ? "IceMage_RainStacks" : "IceMage_Stacks";
        String needKey = fromRain ? "IceMage_RainNeed" : "IceMage_Need";

        // Rain hits need a random 2-3 stacks to freeze, direct hits need 4
        int need;
        // The rain threshold is rolled once and stored until a freeze removes it, while direct
        // hits rewrite 4 on every hit. Direct and rain stacks are counted separately under their
        // own keys.
        if (fromRain) {
            need = tData.getInt(needKey);
            if (need <= 0) {
                need = 2 + world.random.nextInt(2);
                tData.putInt(needKey, need);
            }
        } else {
            need = 4;
            tData.putInt(needKey, need);
        }

        // Direct example: hits 1, 2 and 3 deal damage and store stacks 1 to 3; the 4th reaches
        // need 4 and freezes without dealing hit damage here.
        int stacks = tData.getInt(stackKey) + 1;

        if (stacks >= need) {
            tData.putInt(stackKey, 0);
            tData.remove(needKey);

            spawnIceMarkParticles(world, target, Math.min(3, stacks));

            freezeTarget(
                    target,
                    owner,
                    data.getInt("IceMageFreezeTicks"),
                    data.getInt("GearLevel"),
                    data.getFloat("IceMageShatterDamage")
            );

            return;
        }

        tData.putInt(stackKey, stacks);
        // Every stacking hit restarts the 200-tick (10 second) decay timer that onEntityTick
        // counts down.
        tData.putInt("IceMage_StackTimer", 200);

        spawnIceMarkParticles(world, target, Math.min(3, stacks));

        // Zeroing invulnerableTime lets a hit land even right after another source of damage.
        target.invulnerableTime = 0;
        target.hurt(world.damageSources().playerAttack(owner), Math.max(0.0F, data.getFloat("IceMageHitDamage")));

        // Knockback points horizontally from the owner to the target. If they overlap it uses the
        // owner's flat look direction, and if that is vertical too it falls back to +Z, so
        // normalize never gets a zero vector.
        Vec3 kb = target.position().subtract(owner.position()).multiply(1.0D, 0.0D, 1.0D);

        if (kb.lengthSqr() < 0.001D) {
            kb = owner.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        }

        if (kb.lengthSqr() < 0.001D) {
            kb = new Vec3(0.0D, 0.0D, 1.0D);
        }

        kb = kb.normalize();

        // A push of 0.12 outward and 0.12 upward replaces the target's motion; hurtMarked makes
        // the server send the new velocity to clients.
        target.setDeltaMovement(kb.x * 0.12D, 0.12D, kb.z * 0.12D);
        target.hurtMarked = true;

        world.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.SNOW_GOLEM_HURT,
                SoundSource.PLAYERS,
                0.7F,
                1.3F);
    }

    /**
     * Hands the freeze to NewIcemanEffectHandler with its duration, caster UUID (null with no
     * owner), level and shatter damage, then plays the freeze sound and snowflake burst at the
     * target. It does nothing outside a server level.
     */
    private static void freezeTarget(LivingEntity target, Player owner, int durationTicks, int gearLevel, float shatterDamage) {
        if (!(target.level() instanceof ServerLevel world)) return;

        java.util.UUID casterUUID = owner != null ? owner.getUUID() : null;
        NewIcemanEffectHandler.applyNewIceman(target, durationTicks, 0, casterUUID, gearLevel, shatterDamage);

        world.playSound(
                null,
                target.blockPosition(),
                SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.NEUTRAL,
                1.0F,
                0.5F
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.SNOWFLAKE,
                target.getX(),
                target.getY() + (target.getBbHeight() * 0.5D),
                target.getZ(),
                25,
                0.45D,
                0.55D,
                0.45D,
                0.05D
        );
    }

    /**
     * Client-only tooltip rewrite for the staff.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class IceMageTooltip {
        /**
         * LOWEST priority lets it run after other tooltip handlers, so their attribute lines are
         * already present to be removed.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.ICE_MAGE_STAFF.get()) {
                return;
            }

            // Removes vanilla attribute and tool lines by matching English text, so those lines
            // only disappear when they contain these exact phrases.
            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return s.contains("Attack Damage")
                        || s.contains("Attack Speed")
                        || s.contains("Entity Interaction Range")
                        || s.contains("Entity Reach")
                        || s.contains("When in Main Hand")
                        || s.contains("When in Off Hand")
                        || s.contains("Tool")
                        || s.contains("Tier:");
            });

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            // Same 0..30 clamp as getGearLevel; the title shows this raw level, while the stat
            // curves treat 0 as 1.
            int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));

            // Replaces the first tooltip line, the item name, with the staff name and level.
            event.getToolTip().set(0, Component.literal("§eIce Mage Staff +" + lvl));

            // The bonus applies only when a player is viewing; otherwise stats show at their base
            // values.
            float bonusDmg = event.getEntity() instanceof Player p
                    ? GlobalSkillDamageHelper.getDamageBonus(p)
                    : 0.0F;

            float lDmg = getHitDamage(lvl) * (1.0F + bonusDmg);
            float markDmg = getShatterDamage(lvl) * (1.0F + bonusDmg);

            // The percentage is truncated, so a 0.255 bonus is shown as "+25%".
            String bonusText = bonusDmg > 0.0F
                    ? " §a(+" + (int) (bonusDmg * 100.0F) + "%)"
                    : "";

            float ccSec = getFreezeSeconds(lvl);

            // The stat lines are inserted from index 1 in order, so they sit right after the title
            // and above any remaining lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lShoot icicle and mark target"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(lDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§fMark (3)"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(markDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CC: " + clean(ccSec) + "s"));
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lSummon circle raining ice"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(lDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CC: " + clean(ccSec) + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
