/*
 * Implements a fan weapon's abilities through server-side event listeners, plus a client-only
 * listener that rewrites its tooltip. A left click on an entity or block fires a wind projectile:
 * an invisible item display entity tagged "ZhugeLinearTornado", moved and collision-checked each
 * tick by the entity tick listener. A right click spends gauge, starts a cooldown and schedules a
 * big tornado, which the player tick listener spawns seven ticks later and the entity tick
 * listener then drives. State is shared through persistent data: the player holds the cooldown and
 * delay counters, while each spawned display holds its owner UUID, remaining life and the damage
 * and launch values fixed when it was fired.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ZhugeLiangFanHandler {

    // ================= TUNABLES =================

    private static final int LEFT_CD_TICKS = 50; // 2.5s
    /**
     * Maximum distance in blocks a wind projectile travels; tickLinearWind shortens the final step
     * so the total never exceeds it.
     */
    private static final double LEFT_RANGE = 10.0;
    /**
     * Blocks moved per tick. With a Life of 10 ticks this also covers 10 blocks, so the range and
     * lifetime limits agree at this speed.
     */
    private static final double LEFT_SPEED = 1.0;

    /**
     * Gauge spent per right-click tornado; the tooltip prints this cost as a fixed "2".
     */
    private static final double GAUGE_COST = 2.0;

    // ================= HELPER =================

    private static boolean isZhugeFan(ItemStack s) {
        // Compares item identity only, so the stack's count and components don't matter.
        return s.getItem() == LostSagaItemModItems.ZHUGE_LIANG_FAN.get();
    }

    /**
     * Reads "GearLevel" from the stack's custom data and clamps it to 0..30. A stack with no
     * custom data, or no such key, gives 0.
     */
    private static int getGearLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA)
                ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")))
                : 0;
    }

    /**
     * Lifts level 0 to 1 so every scaled stat uses at least its minimum.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    /**
     * Linear interpolation over 29 steps: level 1 gives min and level 30 gives max. For example,
     * getLeftDamage(15) = 4 + 14 * (12 / 29) ≈ 9.79.
     */
    private static float scaleStat(float min, float max, int lvl) {
        int l = getEffectiveLevel(lvl);
        return min + (l - 1) * ((max - min) / 29.0F);
    }

    private static float getLeftDamage(int lvl) {
        return scaleStat(4.0F, 16.0F, lvl);
    }

    private static float getLeftKnockbackBlocks(int lvl) {
        return scaleStat(3.0F, 6.0F, lvl);
    }

    private static float getJumpKnockupBlocks(int lvl) {
        return scaleStat(6.0F, 18.0F, lvl);
    }

    private static float getTornadoDamage(int lvl) {
        return scaleStat(5.0F, 10.0F, lvl);
    }

    private static float getTornadoLaunchBlocks(int lvl) {
        return scaleStat(12.0F, 24.0F, lvl);
    }

    private static int getTornadoCooldownTicks(int lvl) {
        // The min and max are swapped so the cooldown shrinks with level: level 1 gives 10s (200
        // ticks), level 30 gives 5s (100 ticks), and level 15 gives about 7.586s, rounded to 152
        // ticks. The floor of 1 keeps the cooldown positive.
        return Math.max(1, Math.round(scaleStat(10.0F, 5.0F, lvl) * 20.0F));
    }

    /**
     * Turns a block figure into an upward velocity by dividing by 6, so 6 blocks becomes 1.0 and
     * 12 becomes 2.0. The result never falls below 0.1.
     */
    private static double blockLaunchVelocity(float blocks) {
        return Math.max(0.1, blocks / 6.0);
    }

    /**
     * Formats to one decimal place and drops a trailing ".0", so 9.79 becomes "9.8" and 6.0
     * becomes "6".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Builds a display-entity transformation with uniform scale, zero translation and identity
     * quaternions (0,0,0,1) for both rotations. Callers pass scale 0, which collapses the
     * displayed item, so the visible effect comes from particles alone.
     */
    private static CompoundTag createScaleTransform(float scale) {
        CompoundTag transform = new CompoundTag();

        ListTag scaleList = new ListTag();
        scaleList.add(net.minecraft.nbt.FloatTag.valueOf(scale));
        scaleList.add(net.minecraft.nbt.FloatTag.valueOf(scale));
        scaleList.add(net.minecraft.nbt.FloatTag.valueOf(scale));
        transform.put("scale", scaleList);

        ListTag transList = new ListTag();
        transList.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        transList.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        transList.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        transform.put("translation", transList);

        ListTag leftRot = new ListTag();
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(1f));
        transform.put("left_rotation", leftRot);

        ListTag rightRot = new ListTag();
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0f));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(1f));
        transform.put("right_rotation", rightRot);

        return transform;
    }

    /**
     * Decides which entities the wind and tornado skip. With no owner nothing counts as an ally,
     * so every living target in range is affected.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;

        // 1. The Owner Themselves
        if (e == owner)
            return true;

        // 2. Standard Ally Check (Player & Scoreboard)
        if (e instanceof Player p)
            return owner.isAlliedTo(p);

        // 3. Tamed Animals & Armor Stands
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        // Armor stands are always treated as allies, so neither ability ever moves them.
        if (e instanceof ArmorStand)
            return true;

        // 4. Mod Summon Handling
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        // Summons (not bosses) owned by this player are allies
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
                return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
                return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
                return true;
        }

        // Any other entity tagged with this player as owner
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
            return true;

        return false;
    }

    // ================= LEFT CLICK =================

    public static void handleClientLeftClick(ServerPlayer player) {
        // Shared entry for both left-click listeners: server side only, fan in main hand, and the
        // left cooldown must have reached zero.
        if (player == null || player.level().isClientSide())
            return;
        if (!isZhugeFan(player.getMainHandItem()))
            return;

        CompoundTag data = player.getPersistentData();
        if (data.getInt("ZhugeLeftCD") > 0)
            return;

        shootLinearWind(player);
    }

    private static void shootLinearWind(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (!isZhugeFan(stack))
            return;

        CompoundTag data = player.getPersistentData();

        // Extra safety check (just in case)
        if (data.getInt("ZhugeLeftCD") > 0)
            return;

        int lvl = getGearLevel(stack);
        // Airborne state is taken at the moment of firing and stored on the projectile; it decides
        // between a knockup and a damage-plus-knockback hit.
        boolean isJump = !player.onGround();

        // Set CD directly in NBT
        data.putInt("ZhugeLeftCD", LEFT_CD_TICKS);

        // Stop vanilla swing animation
        player.swinging = false;
        // Clearing the swing state together with the line above suppresses the vanilla arm swing
        // for this click.
        player.swingTime = 0;

        ServerLevel world = player.serverLevel();
        net.mcreator.lostsagaitem.procedures.LsfiremageProcedure.execute(player);
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.WIND_CHARGE_THROW,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.5f);

        // The cooldown and sound are already applied by this point, so a null create still uses up
        // the cooldown.
        Display.ItemDisplay proj = EntityType.ITEM_DISPLAY.create(world);
        if (proj == null)
            return;

        // Spawns 0.2 below eye height at the player's horizontal position.
        proj.setPos(player.getX(), player.getEyeY() - 0.2, player.getZ());

        // Writes the entity's current state to a tag, overwrites billboard and transformation,
        // then loads it back so every other saved field stays as it was.
        CompoundTag tag = new CompoundTag();
        proj.saveWithoutId(tag);
        tag.putString("billboard", "center");
        tag.put("transformation", createScaleTransform(0.0f));
        proj.load(tag);

        // onEntityTick routes on this tag, sending the entity to tickLinearWind.
        proj.addTag("ZhugeLinearTornado");
        CompoundTag p = proj.getPersistentData();
        p.putUUID("OwnerUUID", player.getUUID());
        // Ten ticks of life: ticks at life 10 down to 1 move the projectile, and the tick that
        // finds 0 discards it.
        p.putInt("Life", 10);
        p.putBoolean("IsJump", isJump);

        // Server-side validated values (Damage Bonus applied here)
        p.putFloat("LeftDamage", getLeftDamage(lvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player)));
        p.putFloat("KnockbackBlocks", getLeftKnockbackBlocks(lvl));
        p.putFloat("KnockupBlocks", getJumpKnockupBlocks(lvl));
        // Running distance total, compared against LEFT_RANGE each tick.
        p.putDouble("Travelled", 0.0);

        Vec3 look = player.getLookAngle().normalize();
        // tickLinearWind reads this delta movement as the per-tick step and moves the entity
        // itself with setPos.
        proj.setDeltaMovement(look.scale(LEFT_SPEED));

        world.addFreshEntity(proj);
    }

    /**
     * Runs once per player tick after the update, counting down both cooldowns and the pending
     * tornado delay by one tick each.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;

        CompoundTag data = player.getPersistentData();

        // CDs

        int leftCd = data.getInt("ZhugeLeftCD");
        if (leftCd > 0)
            data.putInt("ZhugeLeftCD", leftCd - 1);

        int bigCd = data.getInt("ZhugeBigCD");
        if (bigCd > 0)
            data.putInt("ZhugeBigCD", bigCd - 1);

        // Pending R-skill tornado
        int tornadoDelay = data.getInt("ZhugeTornadoDelay");
        // The delay set by onRightClick counts 7, 6 … 1. The tornado spawns on the tick where it
        // would reach 0, seven ticks (0.35s) after the cast.
        if (tornadoDelay > 0) {
            data.putInt("ZhugeTornadoDelay", tornadoDelay - 1);
            if (tornadoDelay - 1 <= 0) {
                // Reads the level saved at cast time, so swapping items during the delay doesn't
                // change the tornado. Both keys are removed before spawning, so the spawn happens
                // once.
                int lvl = data.getInt("ZhugeTornadoLvl");
                data.remove("ZhugeTornadoDelay");
                data.remove("ZhugeTornadoLvl");
                spawnBigTornado(player, lvl);
            }
        }

        // Force animation stop just in case
        if (isZhugeFan(player.getMainHandItem())) {
            // Repeats the swing reset every tick while the fan is held.
            player.swinging = false;
            player.swingTime = 0;
        }
    }

    // =========================================================
    // Cancel vanilla animation/action while holding Zhuge Fan
    // =========================================================

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // A left click on an entity is cancelled as a melee attack and turned into a wind shot
        // instead.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (!isZhugeFan(player.getMainHandItem()))
            return;

        event.setCanceled(true);
        player.swinging = false;
        player.swingTime = 0;
        handleClientLeftClick(player);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Server players holding the fan fire wind instead of mining. In any other case where the
        // event's stack is the fan, only the block break is cancelled.
        if (event.getEntity() instanceof ServerPlayer player && isZhugeFan(player.getMainHandItem())) {
            event.setCanceled(true);
            player.swinging = false;
            player.swingTime = 0;
            handleClientLeftClick(player);
        } else if (event.getItemStack().getItem() == LostSagaItemModItems.ZHUGE_LIANG_FAN.get()) {
            // Outside the server-player path, only cancel block breaking
            event.setCanceled(true);
        }
    }

    // ================= RIGHT CLICK =================
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Order matters. The cooldown is checked first, then gauge is consumed, and only after a
        // successful consume is the cooldown written, so a failed consume neither spends gauge nor
        // starts a cooldown.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
            return;

        ItemStack stack = event.getItemStack();
        if (!isZhugeFan(stack))
            return;

        CompoundTag pData = player.getPersistentData();
        if (pData.getInt("ZhugeBigCD") > 0) {
            event.setCanceled(true);
            return;
        }

        int lvl = getGearLevel(stack);

        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
            event.setCanceled(true);
            return;
        }

        // Set 5-10s CD (scales with level)
        int cd = getTornadoCooldownTicks(lvl);
        // Stored in ticks and counted down by onPlayerTick. The same value goes to the vanilla
        // item cooldown on the next line, which only greys out the item in the UI.
        pData.putInt("ZhugeBigCD", cd);

        // Grey out item in UI
        player.getCooldowns().addCooldown(LostSagaItemModItems.ZHUGE_LIANG_FAN.get(), cd);

        // Schedule tornado spawn after 0.35s
        pData.putInt("ZhugeTornadoDelay", 7);
        // Level saved for the delayed spawn in onPlayerTick.
        pData.putInt("ZhugeTornadoLvl", lvl);

        // Play casting animation immediately
        net.mcreator.lostsagaitem.procedures.LshookProcedure.execute(player);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.WIND_CHARGE_THROW,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.1f);

        // Cancelling with SUCCESS stops the vanilla item use while still reporting the interaction
        // as handled.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    /**
     * Runs when the delay ends. The aim is the player's look at that moment, not at the time of
     * the cast.
     */
    private static void spawnBigTornado(ServerPlayer player, int lvl) {
        ServerLevel world = player.serverLevel();

        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.EVOKER_PREPARE_WOLOLO,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.0f);

        // Targeting Logic
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(10.0));
        // Ray of 10 blocks from the eyes that stops at block collision shapes and ignores fluids.
        // If it misses, the tornado appears at the ray's end.
        net.minecraft.world.level.ClipContext context = new net.minecraft.world.level.ClipContext(
                start, end,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE,
                player);
        HitResult hit = world.clip(context);
        Vec3 spawnPos = (hit.getType() == HitResult.Type.MISS) ? end : hit.getLocation();

        Display.ItemDisplay tornado = EntityType.ITEM_DISPLAY.create(world);
        if (tornado == null)
            return;

        tornado.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

        CompoundTag tag = new CompoundTag();
        tornado.saveWithoutId(tag);
        tag.putString("billboard", "center");
        tag.put("transformation", createScaleTransform(0.0f));
        tornado.load(tag);

        tornado.addTag("ZhugeBigTornado");
        CompoundTag tData = tornado.getPersistentData();
        tData.putUUID("OwnerUUID", player.getUUID());
        // Lives 60 ticks (3s). tickBigTornado deals damage at life 50, 30 and 10 and launches
        // targets at 1.
        tData.putInt("TornadoLife", 60);
        // Server-side validated damage
        tData.putFloat("TornadoDamage", getTornadoDamage(lvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player)));
        tData.putFloat("TornadoLaunchBlocks", getTornadoLaunchBlocks(lvl));

        world.addFreshEntity(tornado);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Cancels block right-clicks with the fan on the server; the item right-click path in
        // onRightClick is separate.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer))
            return;
        if (!isZhugeFan(event.getItemStack()))
            return;
        event.setCanceled(true);
    }

    // ================= ENTITY TICK =================

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Fires for every entity each tick; the tags route the two display entities to their own
        // tick methods.
        Entity e = event.getEntity();
        if (e.level().isClientSide())
            return;
        // The cast holds because client levels have already returned above.
        ServerLevel world = (ServerLevel) e.level();

        // LINEAR WIND
        if (e instanceof Display.ItemDisplay proj && proj.getTags().contains("ZhugeLinearTornado")) {
            tickLinearWind(world, proj);
            return;
        }

        // BIG TORNADO
        if (e instanceof Display.ItemDisplay tornado && tornado.getTags().contains("ZhugeBigTornado")) {
            tickBigTornado(world, tornado);
            return;
        }

        if (e instanceof LivingEntity le) {
            // Counts "ZhugeHitCD" down toward zero on every living entity that has it.
            CompoundTag t = le.getPersistentData();
            if (t.getInt("ZhugeHitCD") > 0)
                t.putInt("ZhugeHitCD", t.getInt("ZhugeHitCD") - 1);
        }
    }

    /**
     * The life check comes before movement, so a projectile at life 0 is removed without moving
     * again.
     */
    private static void tickLinearWind(ServerLevel world, Display.ItemDisplay proj) {
        CompoundTag data = proj.getPersistentData();
        int life = data.getInt("Life");
        if (life <= 0) {
            proj.discard();
            return;
        }
        data.putInt("Life", life - 1);

        // Move
        Vec3 mov = proj.getDeltaMovement();
        double travelled = data.getDouble("Travelled");
        double step = mov.length();
        if (travelled >= LEFT_RANGE) {
            proj.discard();
            return;
        }

        // Clamps the final step to the remaining range; for example, with 9.5 travelled and a step
        // of 1.0 the move shrinks to 0.5. The step > 0 check avoids normalizing a zero vector.
        if (travelled + step > LEFT_RANGE && step > 0) {
            mov = mov.normalize().scale(LEFT_RANGE - travelled);
            step = mov.length();
        }

        data.putDouble("Travelled", travelled + step);
        proj.setPos(proj.getX() + mov.x, proj.getY() + mov.y, proj.getZ() + mov.z);

        // Visuals: Small Tornado
        for (int y = 0; y < 3; y++) {
            double r = 0.3 + (y * 0.2);
            for (int p = 0; p < 3; p++) {
                double theta = (world.getGameTime() * 0.8) + (p * Math.PI * 2 / 3);
                LostSagaParticleHelper.force(world, ParticleTypes.CLOUD,
                        proj.getX() + Math.cos(theta) * r, proj.getY() + (y * 0.5) - 0.5, proj.getZ() + Math.sin(theta) * r, 1, 0,
                        0, 0, 0);
                if (p == 0)
                    LostSagaParticleHelper.force(world, ParticleTypes.GUST,
                            proj.getX() + Math.cos(theta) * r, proj.getY() + (y * 0.5) - 0.5,
                            proj.getZ() + Math.sin(theta) * r, 1, 0, 0, 0, 0);
            }
        }

        // Collision - Simple AABB Check (1 Block Radius)
        Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
        // If the owner is offline, owner is null: isAlly then returns false for everyone and
        // damage is skipped, but knockback and knockup still apply.
        boolean isJump = data.getBoolean("IsJump");

        // Hits anything within one block of the projectile's box on every side.
        AABB hitBox = proj.getBoundingBox().inflate(1.0);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);

        for (LivingEntity target : targets) {
            if (!target.isAlive() || isAlly(target, owner))
                continue;

            // Avoid hitting same target per projectile instance (track by Proj UUID)
            if (target.getPersistentData().hasUUID("ZhugeLinearLastProj")
                    && target.getPersistentData().getUUID("ZhugeLinearLastProj").equals(proj.getUUID())) {
                continue;
            }

            target.getPersistentData().putUUID("ZhugeLinearLastProj", proj.getUUID());

            // A jump shot only sets vertical speed from the knockup value and keeps horizontal
            // motion; it deals no damage.
            if (isJump) {
                target.setDeltaMovement(
                        target.getDeltaMovement().x,
                        blockLaunchVelocity(data.getFloat("KnockupBlocks")),
                        target.getDeltaMovement().z);
            } else {
                if (owner != null) {
                    // Clearing invulnerability frames lets the hit land even if the target was
                    // hurt moments before.
                    target.invulnerableTime = 0;
                    target.hurt(world.damageSources().playerAttack(owner),
                            Math.max(0.0f, data.getFloat("LeftDamage")));
                }
                // Pushes along the projectile's direction, falling back to +Z when it is nearly
                // stationary.
                Vec3 push = proj.getDeltaMovement().lengthSqr() > 0.001
                        ? proj.getDeltaMovement().normalize()
                        : new Vec3(0, 0, 1);
                // Horizontal speed is knockback blocks / 3, at least 0.1: level 1 gives 1.0 and
                // level 30 gives 2.0, with a small 0.22 hop.
                double strength = Math.max(0.1, data.getFloat("KnockbackBlocks") / 3.0);
                target.setDeltaMovement(push.x * strength, 0.22, push.z * strength);
            }

            // Resetting fall distance cancels fall damage built up before the hit. hurtMarked
            // makes the new velocity sync to the client.
            target.fallDistance = 0;
            target.hurtMarked = true;

            LostSagaParticleHelper.force(world, ParticleTypes.GUST, target.getX(), target.getY() + 1.0, target.getZ(), 8, 0.35, 0.35, 0.35, 0.03);
        }
    }

    /**
     * Each tick the tornado pulls, spins and lifts nearby non-allies, damages them on set ticks
     * and launches them on its last active tick.
     */
    private static void tickBigTornado(ServerLevel world, Display.ItemDisplay tornado) {
        CompoundTag data = tornado.getPersistentData();
        int life = data.getInt("TornadoLife");
        // Life reaches 0 on the 61st tick; that tick only plays the ending burst and removes the
        // tornado.
        if (life <= 0) {
            // End effect
            LostSagaParticleHelper.force(world, ParticleTypes.CLOUD,
                    tornado.getX(), tornado.getY() + 1, tornado.getZ(), 50, 2.0, 2.0, 2.0, 0.1);
            world.playSound(null, tornado.getX(), tornado.getY(), tornado.getZ(),
                    net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
            tornado.discard();
            return;
        }
        data.putInt("TornadoLife", life - 1);

        Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
        double tX = tornado.getX();
        double tY = tornado.getY();
        double tZ = tornado.getZ();

        // Visuals (6 layer vortex)
        for (int y = 0; y < 6; y++) {
            // Six layers, one block apart, with radius growing from 0.5 to 2.5. Each has five
            // points 72° apart turning 0.6 rad per tick, with gusts on even layers.
            double radius = 0.5 + (y * 0.4);
            for (int p = 0; p < 5; p++) {
                double theta = (world.getGameTime() * 0.6) + (p * Math.PI * 2 / 5);
                double pX = tX + Math.cos(theta) * radius;
                double pZ = tZ + Math.sin(theta) * radius;
                LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, pX, tY + y, pZ, 1, 0, 0, 0, 0.05);
                if (y % 2 == 0)
                    LostSagaParticleHelper.force(world, ParticleTypes.GUST, pX, tY + y, pZ, 1, 0, 0, 0, 0);
            }
        }
        // Uses life before the decrement, so the sound plays at 60, 45, 30 and 15.
        if (life % 15 == 0)
            world.playSound(null, tX, tY, tZ, net.minecraft.sounds.SoundEvents.WIND_CHARGE_THROW,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.2f);

        // Negative stored values are floored to 0.
        float damage = Math.max(0.0f, data.getFloat("TornadoDamage"));
        float launchBlocks = Math.max(0.0f, data.getFloat("TornadoLaunchBlocks"));

        // Entity Interaction
        AABB pullBox = new AABB(tX - 5, tY - 2, tZ - 5, tX + 5, tY + 6, tZ + 5);
        // Box 10 blocks wide on X and Z, from 2 blocks below to 6 above the tornado's base.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, pullBox);

        for (LivingEntity target : targets) {
            if (!target.isAlive() || isAlly(target, owner))
                continue;

            // Spin & Smooth Pull
            double dx = tX - target.getX();
            // Pull is 5% of the offset toward the centre, spin is 15% along the perpendicular
            // (-dz, dx), and lift stops 4.5 blocks up. A target 4 blocks along +X gets velocity
            // (0.2, 0.08, 0.6).
            double dz = tZ - target.getZ();
            double pullX = dx * 0.05;
            double pullZ = dz * 0.05;
            double spinX = -dz * 0.15;
            double spinZ = dx * 0.15;
            double liftY = target.getY() < tY + 4.5 ? 0.08 : 0.0;

            // Replaces the target's velocity each tick instead of adding to it.
            target.setDeltaMovement(pullX + spinX, liftY, pullZ + spinZ);

            // Turns the target 25° of yaw per tick and keeps its body and head aligned with that
            // yaw.
            target.setYRot(target.getYRot() + 25.0f);
            target.yBodyRot = target.getYRot();
            target.yHeadRot = target.getYRot();
            target.hurtMarked = true;

            // Damage Ticks (Midpoints)
            if (life == 50 || life == 30 || life == 10) {
                // Uses pre-decrement life, so three hits land per tornado, with invulnerability
                // frames cleared as in the wind hit.
                if (owner != null) {
                    target.invulnerableTime = 0;
                    target.hurt(world.damageSources().playerAttack(owner), damage);
                }
                LostSagaParticleHelper.force(world, ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1,
                        target.getZ(), 5, 0.5, 0.5, 0.5, 0.1);
            }

            // Final Pop
            if (life == 1) {
                // Runs after the spin velocity was set in the same tick and overrides it with a
                // straight launch; for example, level 1 gives 12 / 6 = 2.0.
                target.setDeltaMovement(0, blockLaunchVelocity(launchBlocks), 0);
                target.fallDistance = 0;
                target.hurtMarked = true;
            }
        }
    }

    // ================= TOOLTIP =================

    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class ZhugeLiangFanTooltip {
        /**
         * Lowest priority runs this after other listeners have added their lines. It removes lines
         * by English substring, then writes its own.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ZHUGE_LIANG_FAN.get())
                return;

            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("Entity Interaction Range")
                        || s.contains("Entity Reach") || s.contains("When in Main Hand") || s.contains("When in Off Hand")
                        || s.contains("Tool") || s.contains("Tier:");
            });

            int lvl = getGearLevel(stack);

            float bonusDmg = 0.0f;
            if (event.getEntity() instanceof Player p) {
                bonusDmg = GlobalSkillDamageHelper.getDamageBonus(p);
            }
            // The bonus shown is truncated to a whole percent, so 0.255 shows "+25%".
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";

            event.getToolTip().set(0, Component.literal("§eZhuge Liang Fan +" + lvl));
            // The running index inserts each new line just below the title in order, ahead of any
            // lines that survived the filter.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lShoot wind to knockback target"));
            event.getToolTip().add(i++, Component.literal(
                    " §7DMG: " + clean(getLeftDamage(lvl) * (1.0f + bonusDmg)) + bonusText));
            // 50 / 20.0 prints as "2.5s" through float concatenation.
            event.getToolTip().add(i++, Component.literal(" §7CD: " + (LEFT_CD_TICKS / 20.0f) + "s"));
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§f§lJump + L-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lShoot wind to knockup target"));
            event.getToolTip().add(
                    i++, Component.literal(" §7FALL: " + clean(getJumpKnockupBlocks(lvl)) + " Block"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + (LEFT_CD_TICKS / 20.0f) + "s"));
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lSummon vortex tornado"));
            event.getToolTip().add(
                    i++,
                    Component.literal(" §7DMG: " + clean(getTornadoDamage(lvl) * (1.0f + bonusDmg)) + " / Hit"
                            + bonusText));
            event.getToolTip().add(
                    i++, Component.literal(" §7FALL: " + clean(getTornadoLaunchBlocks(lvl)) + " Block"));
            // Converts ticks back to seconds, so level 15 shows 152 / 20 = "7.6s".
            event.getToolTip().add(
                    i++,
                    Component.literal(" §7CD: " + clean(getTornadoCooldownTicks(lvl) / 20.0f) + "s"));
            // Fixed text that matches GAUGE_COST.
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
