/*
 * Runs a worn costume's active skill and its passive armor bonus on the server, and rewrites the
 * item's tooltip on the client. A cast finds an enemy or block along the player's aim, spends
 * gauge, starts the cooldown and stores the ground target in the player's persistent data. The
 * player tick then counts that timer down and drops a large slime above the spot. The entity tick
 * routes tagged slimes: the large one splits into ten hopping minis when it lands, and each mini
 * chases a spread-out target and marks it on contact. Marks stack in the target's persistent data
 * and, when their timer runs out, launch it upward with a force that grows with the stack count.
 * All state kept across ticks lives in persistent data tags on players and entities, not in
 * fields.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.mcreator.lostsagaitem.entity.SlimeMiniEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffupProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class SlimeCostumeHandler {
    /**
     * Ticks between a successful cast and the big slime's spawn; the same count is passed to
     * GlobalCastHandler as the cast lock.
     */
    private static final int CAST_DELAY = 8;
    /**
     * Ticks the big slime may exist before it is puffed away, even if it never registers a
     * landing.
     */
    private static final int BIG_SLIME_LIFE = 120;
    /**
     * Ticks a mini hops around before it dissolves without marking anything: 220 ticks, or 11
     * seconds at 20 ticks per second.
     */
    private static final int MINI_SLIME_LIFE = 220;
    /**
     * Minis made by one split, placed 36 degrees apart around the landing point.
     */
    private static final int MINI_COUNT = 10;
    /**
     * Mark duration in ticks. Every new mini hit resets it to this full value, so the launch fires
     * 100 ticks after the last hit, not the first.
     */
    private static final int MARK_TICKS = 100;
    /**
     * Gauge spent per cast, taken only after every other check in castSkill has passed.
     */
    private static final int GAUGE_COST = 3;
    /**
     * Ticks a mini waits between hops once it has made a hop.
     */
    private static final int MINI_JUMP_INTERVAL = 30;
    /**
     * Length in blocks of the aim ray used by findCastTarget.
     */
    private static final double TARGET_RANGE = 18.0D;
    /**
     * Radius of a mini's target search, and also the distance past which a locked target is
     * dropped.
     */
    private static final double MINI_TARGET_RANGE = 18.0D;
    /**
     * Contact distance in blocks; compared squared (1.8225) against the mini's squared distance to
     * its target.
     */
    private static final double MINI_HIT_RANGE = 1.35D;
    /**
     * Fixed modifier ids let applyDefense find and replace its own modifiers each tick instead of
     * stacking new ones.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slime_costume_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slime_costume_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slime_costume_def_kb");
    /**
     * Dust colors are RGB floats from 0 to 1 followed by particle size; spawnPinkSphere mixes all
     * three, and stacked marks add the purple one.
     */
    private static final DustParticleOptions PINK_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.75F), 1.3F);
    private static final DustParticleOptions SOFT_PINK_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.65F, 0.95F), 1.05F);
    private static final DustParticleOptions PURPLE_PINK_DUST = new DustParticleOptions(new Vector3f(0.75F, 0.15F, 1.0F), 1.0F);

    /**
     * Decides who the skill leaves alone: the owner, players on allied teams, the owner's tamed
     * animals, armor stands, and any entity whose persistent data names the owner under OwnerUUID,
     * SummonMasterUUID or Master. A null owner or entity yields false.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null || e == null) {
            return false;
        } else if (e == owner) {
            return true;
        } else if (e instanceof Player p) {
            // Two players count as allies only when both have a team and those teams are allied; a
            // player with no team is always a valid target.
            return owner.getTeam() != null && p.getTeam() != null
                    && owner.getTeam().isAlliedTo(p.getTeam())
                    ? true
                    : false;
        } else if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return true;
        } else if (e instanceof ArmorStand) {
            return true;
        } else {
            // Lowercased registry path of the entity type, used only for the substring checks
            // below.
            String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
            CompoundTag nbt = e.getPersistentData();
            if (entityId.contains("summon") && !entityId.contains("boss")) {
                if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                    return true;
                }

                if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                    return true;
                }
            }

            // These are the keys that spawnFallingSlime and splitBigSlime write, so the owner's
            // own slimes count as allies and are skipped by the aim ray and by every mini's target
            // search.
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                return true;
            } else if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                return true;
            } else {
                return nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID());
            }
        }
    }

    /**
     * Keeps three transient additive modifiers in step with the costume level: 0.334 armor, 0.167
     * toughness and 0.01 knockback resistance per level. Level 30 gives 10.02 armor, 5.01
     * toughness and 0.3 knockback resistance. Called every player tick while the costume is
     * active.
     */
    private static void applyDefense(Player player, int passiveLvl) {
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        double armorBonus = passiveLvl * 0.334D;
        double toughBonus = passiveLvl * 0.167D;
        double kbBonus = passiveLvl * 0.01D;
        if (armorAttr != null) {
            AttributeModifier mod = armorAttr.getModifier(DEF_ARMOR_ID);
            // The modifier is rewritten only when it is missing or its amount differs by more than
            // 0.001, so a steady level costs no attribute change per tick. At level 0 the old
            // modifier is removed and nothing is added.
            if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001D) {
                armorAttr.removeModifier(DEF_ARMOR_ID);
                if (passiveLvl > 0) {
                    armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }

        if (toughAttr != null) {
            AttributeModifier mod = toughAttr.getModifier(DEF_TOUGH_ID);
            if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001D) {
                toughAttr.removeModifier(DEF_TOUGH_ID);
                if (passiveLvl > 0) {
                    toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }

        if (kbAttr != null) {
            AttributeModifier mod = kbAttr.getModifier(DEF_KB_ID);
            if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001D) {
                kbAttr.removeModifier(DEF_KB_ID);
                if (passiveLvl > 0) {
                    kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }
    }

    /**
     * Strips the three costume modifiers once the costume is no longer active; checking
     * hasModifier first means the repeated calls each tick do nothing.
     */
    private static void removeDefense(Player player) {
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) {
            armorAttr.removeModifier(DEF_ARMOR_ID);
        }

        if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) {
            toughAttr.removeModifier(DEF_TOUGH_ID);
        }

        if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) {
            kbAttr.removeModifier(DEF_KB_ID);
        }
    }

    /**
     * Maps level 1 to 30 seconds and level 30 to 20 seconds in equal steps of about 0.345 seconds;
     * level 10 gives 30 - 9 * 0.3448276 = 26.90 seconds. Levels outside 1 to 30 are clamped first.
     */
    private static float getCooldownSec(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 30.0F - (lvl - 1) * 0.3448276F;
    }

    /**
     * Converts at 20 ticks per second and rounds: level 1 gives 600 ticks, level 10 gives
     * round(537.93) = 538, and level 30 gives 400.
     */
    private static int getCooldownTicks(int effectiveLvl) {
        return Math.round(getCooldownSec(effectiveLvl) * 20.0F);
    }

    /**
     * Entry point for callers holding a plain Player; for a client-side player it does nothing.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) {
            castSkill(player);
        }
    }

    /**
     * Starts the cast through stages that can each abort: a living server player, no other cast in
     * progress, costume active, cooldown and pending drop both at zero, a target on the aim line
     * and solid ground beneath it, then gauge. Gauge is spent last, so every earlier failure
     * leaves it untouched.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) {
            return;
        }

        if (GlobalCastHandler.isCasting(player)) {
            return;
        }

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_COSTUME.get())
                .ifPresent(result -> {
                    CompoundTag data = player.getPersistentData();
                    // Cooldown ticks live in the player's persistent data and are counted down by
                    // onPlayerTick.
                    if (data.getInt("SlimeCostume_CD") > 0) {
                        return;
                    }

                    // A pending drop blocks a new cast, so only one target position is ever stored
                    // per player.
                    if (data.getInt("SlimeCostume_CastTimer") > 0) {
                        return;
                    }

                    ServerLevel world = player.serverLevel();
                    Vec3 targetPos = findCastTarget(player);
                    if (targetPos == null) {
                        return;
                    }

                    // The ground search starts at the aimed point and runs downward, so a low
                    // ceiling above the target is never taken for the floor.
                    double groundY = findGroundY(world, targetPos.x, targetPos.y, targetPos.z);
                    if (Double.isNaN(groundY)) {
                        return;
                    }

                    // Once gauge is consumed the cast can no longer fail; everything below only
                    // writes state and plays effects.
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
                        return;
                    }

                    ItemStack stack = result.stack();
                    // The level comes from the stack's custom data. A stack without it reads
                    // GearLevel 0, which the clamp turns into level 1 for the cooldown.
                    CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                    int lvl = tag.getInt("GearLevel");
                    int effectiveLvl = Math.max(1, Math.min(30, lvl));
                    int cdTicks = getCooldownTicks(effectiveLvl);
                    // The cooldown is kept in two places: the persistent value gates casting,
                    // while the item cooldown only drives the hotbar overlay and is rebuilt from
                    // the persistent value at login.
                    data.putInt("SlimeCostume_CD", cdTicks);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.SLIME_COSTUME.get(), cdTicks);
                    // The stored Y is the ground height from findGroundY, not the aimed Y, so a
                    // drop aimed at an entity lands on the surface beneath it.
                    data.putInt("SlimeCostume_CastTimer", CAST_DELAY);
                    data.putDouble("SlimeCostume_TargetX", targetPos.x);
                    data.putDouble("SlimeCostume_TargetY", groundY);
                    data.putDouble("SlimeCostume_TargetZ", targetPos.z);
                    // Blocks other casts for the same CAST_DELAY ticks that the drop itself waits.
                    GlobalCastHandler.lockPlayerCast(player, CAST_DELAY);
                    LsbuffupProcedure.execute(player);
                    world.playSound((Player) null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 1.25F, 0.85F);
                    LostSagaParticleHelper.force(world, PINK_DUST,
                            targetPos.x, groundY + 0.25D, targetPos.z,
                            24, 0.35D, 0.25D, 0.35D, 0.02D);
                });
    }

    /**
     * Casts an 18-block ray from the eyes and returns either the nearest non-allied living entity
     * the ray passes through or the block it hits, whichever is closer. It returns null when the
     * ray finds neither, which aborts the cast before any cost.
     */
    private static Vec3 findCastTarget(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(TARGET_RANGE));
        Entity bestEntity = null;
        Vec3 bestEntityHit = null;
        double bestEntityDist = Double.MAX_VALUE;
        // The player's box, stretched along the whole ray and padded by 1.5 blocks, covers every
        // entity the ray could touch, so the per-entity clip below only runs on nearby candidates.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(TARGET_RANGE)).inflate(1.5D);
        List<Entity> entities = world.getEntities(
                player,
                searchBox,
                candidate -> candidate.isAlive()
                        && candidate instanceof LivingEntity
                        && candidate != player
                        && !isAlly(candidate, player));

        for (Entity e : entities) {
            // Each box is padded by 0.35 blocks, so the ray need not strike a small target
            // exactly.
            AABB box = e.getBoundingBox().inflate(0.35D);
            Optional<Vec3> hit = box.clip(eye, end);
            if (hit.isPresent()) {
                double dist = eye.distanceToSqr(hit.get());
                if (dist < bestEntityDist) {
                    bestEntityDist = dist;
                    bestEntity = e;
                    bestEntityHit = hit.get();
                }
            }
        }

        // Only collision shapes stop the block ray, and fluids are ignored, so the ray passes
        // through water.
        BlockHitResult blockHit = world.clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        Vec3 blockPos = null;
        double blockDist = Double.MAX_VALUE;
        // A miss leaves blockDist at Double.MAX_VALUE, so any entity hit wins.
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            if (!world.getBlockState(pos).isAir()) {
                blockPos = blockHit.getLocation();
                blockDist = eye.distanceToSqr(blockPos);
            }
        }

        // On a tie the entity wins. The entity's feet position is returned, not the point where
        // the ray struck its box.
        if (bestEntity != null && bestEntityHit != null && bestEntityDist <= blockDist) {
            return bestEntity.position();
        }
        return blockPos;
    }

    /**
     * Spawns the big slime 15 blocks above the stored ground height with a fixed downward push;
     * from then on tickBigSlime handles it and splits it when it lands.
     */
    private static void spawnFallingSlime(ServerPlayer player, Vec3 targetPos) {
        ServerLevel world = player.serverLevel();
        double groundY = targetPos.y;
        double spawnY = groundY + 15.0D;
        SlimeMiniEntity slime = new SlimeMiniEntity(LostSagaItemModEntities.SLIME_MINI.get(), world);
        slime.moveTo(targetPos.x, spawnY, targetPos.z, player.getYRot(), 0.0F);
        slime.setNoGravity(false);
        // Persistence stops the slime from despawning during its fall.
        slime.setPersistenceRequired();
        slime.addTag("SlimeCostumeBig");
        AttributeInstance hp = slime.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(4.0D);
        }

        AttributeInstance armor = slime.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.setBaseValue(0.0D);
        }

        AttributeInstance speed = slime.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.setBaseValue(0.0D);
        }

        AttributeInstance scale = slime.getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.setBaseValue(2.0D);
        }

        // refreshDimensions after the attribute changes resizes the hitbox for scale 2, which is
        // what makes this the big slime.
        slime.setHealth(4.0F);
        slime.refreshDimensions();
        // The boolean flag routes this entity to tickBigSlime in onEntityTick.
        // SlimeCostumeOwnerUUID is the key getOwner reads, while OwnerUUID and SummonMasterUUID
        // make isAlly treat the slime as the owner's.
        CompoundTag data = slime.getPersistentData();
        data.putBoolean("SlimeCostumeBig", true);
        data.putUUID("SlimeCostumeOwnerUUID", player.getUUID());
        data.putUUID("OwnerUUID", player.getUUID());
        data.putUUID("SummonMasterUUID", player.getUUID());
        data.putInt("SlimeCostumeBigLife", BIG_SLIME_LIFE);
        // findGroundY already returns the block top plus 0.01, so the stored landing height sits
        // 0.02 above the block surface.
        data.putDouble("SlimeCostumeGroundY", groundY + 0.01D);
        data.putInt("SlimeAniTimer", 20);
        data.putString("animation", "slimeani");
        data.putString("SlimeAnimation", "slimeani");
        // Velocity is set after addFreshEntity, and hurtMarked makes the server send the new
        // motion to clients.
        world.addFreshEntity(slime);
        slime.setDeltaMovement(0.0D, -0.85D, 0.0D);
        slime.hasImpulse = true;
        slime.hurtMarked = true;
        world.playSound((Player) null, slime.getX(), slime.getY(), slime.getZ(),
                SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.2F, 0.6F);
        LostSagaParticleHelper.force(world, PINK_DUST,
                slime.getX(), slime.getY() + 0.3D, slime.getZ(),
                30, 0.55D, 0.45D, 0.55D, 0.04D);
    }

    /**
     * Replaces a landed big slime with MINI_COUNT minis in a ring, then discards it. The ground
     * height comes from the stored value when present, otherwise from a scan starting 2 blocks
     * above the slime, and falls back to the slime's own Y if that scan finds nothing.
     */
    private static void splitBigSlime(ServerPlayer owner, SlimeMiniEntity big) {
        if (owner == null || big.isRemoved()) {
            return;
        }

        ServerLevel world = owner.serverLevel();
        CompoundTag bigData = big.getPersistentData();
        double groundY = bigData.contains("SlimeCostumeGroundY")
                ? bigData.getDouble("SlimeCostumeGroundY")
                : findGroundY(world, big.getX(), big.getY() + 2.0D, big.getZ());
        if (Double.isNaN(groundY)) {
            groundY = big.getY();
        }

        Vec3 center = new Vec3(big.getX(), groundY, big.getZ());
        // The big slime is snapped to the ground and stopped before the effects play, so the burst
        // centers on the landing spot.
        big.teleportTo(center.x, groundY, center.z);
        big.setDeltaMovement(0.0D, 0.0D, 0.0D);
        big.hurtMarked = true;
        spawnPinkSphere(world, center.add(0.0D, 0.3D, 0.0D), 1.7D, 130);
        world.playSound((Player) null, center.x, center.y, center.z,
                SoundEvents.SLIME_BLOCK_BREAK, SoundSource.PLAYERS, 1.6F, 0.65F);
        world.playSound((Player) null, center.x, center.y, center.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.65F, 1.65F);

        // Minis are spread evenly in a ring around the landing point
        for (int i = 0; i < MINI_COUNT; i++) {
            // The angle step is 2π / 10, or 36 degrees; i = 3 gives 108 degrees and the direction
            // (-0.309, 0, 0.951).
            double angle = Math.PI * 2.0D * i / MINI_COUNT;
            Vec3 dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle)).normalize();
            SlimeMiniEntity mini = new SlimeMiniEntity(LostSagaItemModEntities.SLIME_MINI.get(), world);
            // Each mini starts 0.55 blocks out from the center along its direction, and 0.5 blocks
            // above the ground found under that spot.
            double mx = center.x + dir.x * 0.55D;
            double mz = center.z + dir.z * 0.55D;
            // The ground scan for each mini runs down from the center's height in the mini's own
            // column; if that column is empty down to the bottom of the world, the center's height
            // is used.
            double my = findGroundY(world, mx, center.y, mz);
            if (Double.isNaN(my)) {
                my = center.y;
            }

            mini.moveTo(mx, my + 0.5D, mz, (float) Math.toDegrees(angle), 0.0F);
            mini.setNoGravity(false);
            mini.setPersistenceRequired();
            mini.addTag("SlimeCostumeMini");
            AttributeInstance hp = mini.getAttribute(Attributes.MAX_HEALTH);
            if (hp != null) {
                hp.setBaseValue(4.0D);
            }

            AttributeInstance armor = mini.getAttribute(Attributes.ARMOR);
            if (armor != null) {
                armor.setBaseValue(0.0D);
            }

            // Minis get 0.2 movement speed and normal scale, where the big slime has 0 and 2.
            AttributeInstance speed = mini.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.setBaseValue(0.2D);
            }

            AttributeInstance scale = mini.getAttribute(Attributes.SCALE);
            if (scale != null) {
                scale.setBaseValue(1.0D);
            }

            mini.setHealth(4.0F);
            mini.refreshDimensions();
            CompoundTag data = mini.getPersistentData();
            data.putBoolean("SlimeCostumeMini", true);
            data.putUUID("SlimeCostumeOwnerUUID", owner.getUUID());
            data.putUUID("OwnerUUID", owner.getUUID());
            data.putUUID("SummonMasterUUID", owner.getUUID());
            // Each mini waits a random 18 to 35 ticks before its first hop, so the ten do not hop
            // in step.
            data.putInt("SlimeCostumeMiniLife", MINI_SLIME_LIFE);
            data.putInt("SlimeCostumeJumpCd", 18 + world.random.nextInt(18));
            // The spread direction is kept for later hops, used whenever the mini has no target.
            data.putDouble("SlimeCostumeSpreadX", dir.x);
            data.putDouble("SlimeCostumeSpreadZ", dir.z);
            data.putInt("SlimeAniTimer", 18);
            data.putString("animation", "slimeani");
            data.putString("SlimeAnimation", "slimeani");
            world.addFreshEntity(mini);
            // Launched outward and upward so the minis burst away from the landing point.
            mini.setDeltaMovement(dir.x * 0.42D, 0.5D, dir.z * 0.42D);
            mini.hasImpulse = true;
            mini.hurtMarked = true;
            LostSagaParticleHelper.force(world, PINK_DUST,
                    mini.getX(), mini.getY() + 0.25D, mini.getZ(),
                    7, 0.18D, 0.18D, 0.18D, 0.03D);
        }

        big.discard();
    }

    /**
     * Runs after each server player tick. It counts down the cooldown and the pending cast, fires
     * the drop when the cast timer expires, and refreshes the passive defense.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        int cd = data.getInt("SlimeCostume_CD");
        if (cd > 0) {
            data.putInt("SlimeCostume_CD", cd - 1);
        }

        int castTimer = data.getInt("SlimeCostume_CastTimer");
        if (castTimer > 0) {
            data.putInt("SlimeCostume_CastTimer", castTimer - 1);
            if (castTimer == 1) {
                Vec3 targetPos = new Vec3(
                        data.getDouble("SlimeCostume_TargetX"),
                        data.getDouble("SlimeCostume_TargetY"),
                        data.getDouble("SlimeCostume_TargetZ"));
                // All pending-cast keys are cleared before spawning, so the drop fires once, on
                // the tick the timer goes from 1 to 0, and the player is free to cast again once
                // the cooldown ends.
                data.remove("SlimeCostume_CastTimer");
                data.remove("SlimeCostume_TargetX");
                data.remove("SlimeCostume_TargetY");
                data.remove("SlimeCostume_TargetZ");
                spawnFallingSlime(player, targetPos);
            }
        }

        // Defense follows the active costume every tick. If the costume is active, applyDefense
        // runs with the level clamped to 0 to 30; if not, removeDefense runs. A GearLevel of 0
        // gives no defense at all, while the cooldown still uses level 1.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_COSTUME.get())
                .ifPresentOrElse(result -> {
                    int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                            ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                            : 0;
                    int passiveLvl = Math.max(0, Math.min(30, lvl));
                    applyDefense(player, passiveLvl);
                },
                        () -> removeDefense(player));
    }

    /**
     * Every living entity on the server goes through the mark countdown. Slimes are routed to the
     * big or mini logic by the flag written at spawn, and a SlimeMiniEntity with neither flag is
     * left alone.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }

        if (entity instanceof LivingEntity living) {
            tickSlimeCostumeMark(living);
        }

        if (entity instanceof SlimeMiniEntity slime) {
            CompoundTag data = slime.getPersistentData();
            if (data.getBoolean("SlimeCostumeBig")) {
                tickBigSlime(slime);
            } else if (data.getBoolean("SlimeCostumeMini")) {
                tickMiniSlime(slime);
            }
        }
    }

    /**
     * Counts the big slime's life down and waits for a landing. Once on the ground it is split if
     * its owner is found in this level; otherwise it just puffs away.
     */
    private static void tickBigSlime(SlimeMiniEntity slime) {
        if (!(slime.level() instanceof ServerLevel world)) {
            return;
        }

        CompoundTag data = slime.getPersistentData();
        int life = data.getInt("SlimeCostumeBigLife");
        // A life already at zero, including a missing key, which reads as 0, removes the slime at
        // once.
        if (life <= 0) {
            puffSlime(world, slime.position().add(0.0D, 0.35D, 0.0D), 1.2D, 70);
            slime.discard();
            return;
        }

        data.putInt("SlimeCostumeBigLife", life - 1);
        double groundY = data.getDouble("SlimeCostumeGroundY");
        // Any of three signs counts as landing, the last being a Y within 0.03 of the stored
        // ground height.
        boolean touchedGround = slime.onGround()
                || slime.verticalCollisionBelow
                || slime.getY() <= groundY + 0.03D;
        if (touchedGround) {
            // Snapping to groundY first gives the split a fixed height to read from the slime's
            // position.
            slime.teleportTo(slime.getX(), groundY, slime.getZ());
            slime.setDeltaMovement(0.0D, 0.0D, 0.0D);
            slime.hurtMarked = true;
            ServerPlayer owner = getOwner(slime);
            if (owner != null) {
                splitBigSlime(owner, slime);
            } else {
                puffSlime(world, slime.position().add(0.0D, 0.35D, 0.0D), 1.2D, 70);
                slime.discard();
            }
        }
    }

    /**
     * Each tick, a mini dies if its owner is not found in this level or its life is over.
     * Otherwise it keeps or picks a target, marks that target and dies on contact, or else hops
     * toward the target, or along its spread direction, every MINI_JUMP_INTERVAL ticks.
     */
    private static void tickMiniSlime(SlimeMiniEntity mini) {
        if (!(mini.level() instanceof ServerLevel world)) {
            return;
        }

        CompoundTag data = mini.getPersistentData();
        ServerPlayer owner = getOwner(mini);
        if (owner == null) {
            puffSlime(world, mini.position().add(0.0D, 0.25D, 0.0D), 0.8D, 45);
            mini.discard();
            return;
        }

        int life = data.getInt("SlimeCostumeMiniLife");
        if (life <= 0) {
            puffSlime(world, mini.position().add(0.0D, 0.25D, 0.0D), 0.8D, 45);
            mini.discard();
            return;
        }

        data.putInt("SlimeCostumeMiniLife", life - 1);
        // A locked target is kept while it stays valid, so a mini does not switch prey each tick;
        // only once it is lost is a new one drawn and locked.
        LivingEntity target = getLockedTarget(world, mini, owner);
        if (target == null) {
            target = findDistributedTarget(world, mini, owner, MINI_TARGET_RANGE);
            if (target != null) {
                data.putUUID("SlimeCostumeTargetUUID", target.getUUID());
            }
        }

        if (target != null && target.isAlive()) {
            mini.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // A mob being chased is set to target the mini itself.
            if (target instanceof Mob mobTarget) {
                mobTarget.setTarget(mini);
            }

            // Contact applies one mark stack, and the mini is then removed, so each mini gives at
            // most one mark.
            if (mini.distanceToSqr(target) <= MINI_HIT_RANGE * MINI_HIT_RANGE) {
                applySlimeMark(owner, target);
                puffSlime(world, mini.position().add(0.0D, 0.25D, 0.0D), 0.9D, 55);
                mini.discard();
                return;
            }
        }

        // While the hop cooldown runs, horizontal speed is zeroed whenever the mini is on the
        // ground, so it stops after landing instead of sliding; in the air it keeps its arc.
        int jumpCd = data.getInt("SlimeCostumeJumpCd");
        if (jumpCd > 0) {
            data.putInt("SlimeCostumeJumpCd", jumpCd - 1);
            if (mini.onGround() || mini.verticalCollisionBelow) {
                mini.setDeltaMovement(0.0D, mini.getDeltaMovement().y, 0.0D);
                mini.hurtMarked = true;
            }
        } else if (mini.onGround() || mini.verticalCollisionBelow || mini.horizontalCollision) {
            Vec3 dir;
            if (target != null && target.isAlive()) {
                dir = target.position().subtract(mini.position()).multiply(1.0D, 0.0D, 1.0D);
                // A target straight above or below gives a near-zero flat vector, so the spread
                // direction is used instead.
                if (dir.lengthSqr() < 0.001D) {
                    dir = new Vec3(
                            data.getDouble("SlimeCostumeSpreadX"),
                            0.0D,
                            data.getDouble("SlimeCostumeSpreadZ"));
                }
            } else {
                dir = new Vec3(
                        data.getDouble("SlimeCostumeSpreadX"),
                        0.0D,
                        data.getDouble("SlimeCostumeSpreadZ"));
            }

            // The last fallback picks a random flat direction, used when the stored spread also
            // reads as near zero.
            if (dir.lengthSqr() < 0.001D) {
                double angle = world.random.nextDouble() * Math.PI * 2.0D;
                dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            }

            dir = dir.normalize();
            data.putInt("SlimeCostumeJumpCd", MINI_JUMP_INTERVAL);
            data.putInt("SlimeAniTimer", 16);
            data.putString("animation", "slimeani");
            data.putString("SlimeAnimation", "slimeani");
            // Yaw follows Minecraft's convention that 0 faces +Z: the direction (1, 0, 0) gives
            // atan2(-1, 0) = -90 degrees, which faces +X.
            mini.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
            // Each hop moves 0.3 blocks per tick sideways and 0.28 up, and the cooldown restarts
            // at 30 ticks.
            mini.setDeltaMovement(dir.x * 0.3D, 0.28D, dir.z * 0.3D);
            mini.hasImpulse = true;
            mini.hurtMarked = true;
            world.playSound((Player) null, mini.getX(), mini.getY(), mini.getZ(),
                    SoundEvents.SLIME_JUMP, SoundSource.HOSTILE, 0.55F, 1.35F);
            LostSagaParticleHelper.force(world, PINK_DUST,
                    mini.getX(), mini.getY() + 0.2D, mini.getZ(),
                    5, 0.16D, 0.08D, 0.16D, 0.02D);
        }
    }

    /**
     * Returns the stored target only if it still exists in this level, is alive, is not an ally
     * and is within 18 blocks. Otherwise the stored UUID is removed and null is returned, so a new
     * target gets drawn.
     */
    private static LivingEntity getLockedTarget(ServerLevel world, SlimeMiniEntity mini, ServerPlayer owner) {
        CompoundTag data = mini.getPersistentData();
        if (!data.hasUUID("SlimeCostumeTargetUUID")) {
            return null;
        }

        Entity e = world.getEntity(data.getUUID("SlimeCostumeTargetUUID"));
        if (e instanceof LivingEntity living) {
            if (living.isAlive() && !isAlly(living, owner)
                    && living.distanceToSqr(mini) <= MINI_TARGET_RANGE * MINI_TARGET_RANGE) {
                return living;
            }
        }

        data.remove("SlimeCostumeTargetUUID");
        return null;
    }

    // Picks one of the five nearest targets by UUID hash so the minis spread out over several enemies
    private static LivingEntity findDistributedTarget(ServerLevel world, SlimeMiniEntity mini, ServerPlayer owner,
            double range) {
        AABB box = mini.getBoundingBox().inflate(range);
        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e.isAlive() && e != mini && !isAlly(e, owner));
        if (targets.isEmpty()) {
            return null;
        }

        // Sorting by squared distance puts the nearest first, so the pool holds at most the five
        // closest.
        targets.sort((first, second) -> Double.compare(
                first.distanceToSqr(mini),
                second.distanceToSqr(mini)));
        // floorMod keeps the index non-negative for negative hash codes: with three candidates and
        // a hash of -7, floorMod(-7, 3) = 2 picks the third nearest, where % would give -1. A
        // mini's UUID never changes, so it draws the same rank whenever the candidate list is the
        // same.
        int pool = Math.min(targets.size(), 5);
        int idx = Math.floorMod(mini.getUUID().hashCode(), pool);
        return targets.get(idx);
    }

    /**
     * Returns the closest living non-ally within range of the mini, or null if there is none; on a
     * tie it keeps whichever was listed first.
     */
    private static LivingEntity findNearestTarget(ServerLevel world, SlimeMiniEntity mini, ServerPlayer owner,
            double range) {
        AABB box = mini.getBoundingBox().inflate(range);
        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                box,
                candidate -> candidate.isAlive() && candidate != mini && !isAlly(candidate, owner));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        for (LivingEntity e : targets) {
            double dist = e.distanceToSqr(mini);
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }

        return best;
    }

    /**
     * Adds one stack to the target's mark and restarts its timer at MARK_TICKS. The owner's UUID
     * is stored alongside, and a mob target is turned onto the owner.
     */
    private static void applySlimeMark(ServerPlayer owner, LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        int count = data.getInt("SlimeCostumeMarkCount");
        count++;
        data.putInt("SlimeCostumeMarkCount", count);
        data.putInt("SlimeCostumeMarkTicks", MARK_TICKS);
        data.putUUID("SlimeCostumeMarkOwnerUUID", owner.getUUID());
        if (target instanceof Mob mob) {
            mob.setTarget(owner);
        }

        if (target.level() instanceof ServerLevel world) {
            world.playSound((Player) null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.SLIME_ATTACK, SoundSource.HOSTILE, 0.85F, 1.4F);
            LostSagaParticleHelper.force(world, PINK_DUST,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                    18, target.getBbWidth() * 0.35D, target.getBbHeight() * 0.25D,
                    target.getBbWidth() * 0.35D, 0.025D);
        }
    }

    /**
     * Runs for every living entity on each server tick and returns at once unless a mark is
     * active. Particles are drawn on even tickCount values, with more dust as the stacks grow,
     * capped at 16 per burst from 12 stacks up; 5 or more stacks add purple dust.
     */
    private static void tickSlimeCostumeMark(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        int ticks = data.getInt("SlimeCostumeMarkTicks");
        if (ticks <= 0) {
            return;
        }

        if (!(target.level() instanceof ServerLevel world)) {
            return;
        }

        // The stack count is read as at least 1, so a timer without a count still launches with
        // the force of one stack.
        int count = Math.max(1, data.getInt("SlimeCostumeMarkCount"));
        if (target.tickCount % 2 == 0) {
            LostSagaParticleHelper.force(world, PINK_DUST,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                    Math.min(4 + count, 16), target.getBbWidth() * 0.45D,
                    target.getBbHeight() * 0.35D, target.getBbWidth() * 0.45D, 0.015D);
            if (count >= 5) {
                LostSagaParticleHelper.force(world, PURPLE_PINK_DUST,
                        target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(),
                        3, target.getBbWidth() * 0.35D, target.getBbHeight() * 0.25D,
                        target.getBbWidth() * 0.35D, 0.01D);
            }
        }

        data.putInt("SlimeCostumeMarkTicks", ticks - 1);
        // On the final tick the launch fires and all mark keys are cleared, so the next hit starts
        // a new stack count from zero.
        if (ticks == 1) {
            triggerMarkLaunch(world, target, count);
            data.remove("SlimeCostumeMarkTicks");
            data.remove("SlimeCostumeMarkCount");
            data.remove("SlimeCostumeMarkOwnerUUID");
        }
    }

    /**
     * Vertical speed is sqrt(20 * stacks * 0.16): 1 stack gives sqrt(3.2) ≈ 1.79, and 5 stacks
     * give sqrt(16) = 4. Sphere radius is 1.4 plus 0.18 per stack and the point count is 80 plus
     * 18 per stack; both reach their caps of 3.0 and 240 at 9 stacks.
     */
    private static void triggerMarkLaunch(ServerLevel world, LivingEntity target, int count) {
        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        double height = 20.0D * Math.max(1, count);
        double yPower = Math.sqrt(height * 0.16D);
        spawnPinkSphere(world, center, Math.min(1.4D + count * 0.18D, 3.0D), Math.min(80 + count * 18, 240));
        world.playSound((Player) null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.SLIME_BLOCK_BREAK, SoundSource.HOSTILE, 1.25F, 0.55F);
        world.playSound((Player) null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.65F, 1.8F);
        // Horizontal motion is cut to 15 percent, so the target goes mostly straight up.
        // hurtMarked sends the new motion to the client, and clearing fallDistance drops any fall
        // built up before the launch.
        target.setDeltaMovement(target.getDeltaMovement().x * 0.15D, yPower, target.getDeltaMovement().z * 0.15D);
        target.hurtMarked = true;
        target.fallDistance = 0.0F;
    }

    /**
     * Looks up the owner's UUID only among players in the entity's own level. A missing key, an
     * offline owner or an owner in another level all give null, which makes the slimes dissolve.
     */
    private static ServerPlayer getOwner(Entity entity) {
        if (entity.level() instanceof ServerLevel world) {
            CompoundTag data = entity.getPersistentData();
            if (!data.hasUUID("SlimeCostumeOwnerUUID")) {
                return null;
            }

            Player owner = world.getPlayerByUUID(data.getUUID("SlimeCostumeOwnerUUID"));
            return owner instanceof ServerPlayer serverOwner ? serverOwner : null;
        } else {
            return null;
        }
    }

    /**
     * Scans one block column downward from ceil(startY), capped below the build limit, to the
     * world's minimum height. It returns the top of the first block with any collision shape, plus
     * 0.01: a startY of 64.3 with a solid block at 63 gives 64.01. NaN means the column holds no
     * such block, and callers test for it with Double.isNaN.
     */
    private static double findGroundY(ServerLevel world, double x, double startY, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int yStart = Math.min(world.getMaxBuildHeight() - 1, (int) Math.ceil(startY));
        int minY = world.getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int y = yStart; y >= minY; y--) {
            pos.set(bx, y, bz);
            if (!world.getBlockState(pos).getCollisionShape(world, pos).isEmpty()) {
                return y + 1.01D;
            }
        }

        return Double.NaN;
    }

    /**
     * Dissolve effect used by every slime removal: a sphere of dust, a burst of poof particles
     * scaled by the radius, and a break sound.
     */
    private static void puffSlime(ServerLevel world, Vec3 center, double radius, int points) {
        spawnPinkSphere(world, center, radius, points);
        LostSagaParticleHelper.force(world, ParticleTypes.POOF,
                center.x, center.y, center.z,
                18, radius * 0.35D, radius * 0.25D, radius * 0.35D, 0.05D);
        world.playSound((Player) null, center.x, center.y, center.z,
                SoundEvents.SLIME_BLOCK_BREAK, SoundSource.HOSTILE, 0.9F, 1.35F);
    }

    // Fibonacci sphere: points spaced by the golden angle for an even spread
    private static void spawnPinkSphere(ServerLevel world, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // y runs from 1 at i = 0 down to -1 at the last point, and ring is the circle's radius
            // at that height. With a single point, the divisor is held at 1, so only the top point
            // is drawn.
            double y = 1.0D - 2.0D * i / Math.max(1.0D, points - 1.0D);
            double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            double theta = i * 2.399963229728653D;
            double x = Math.cos(theta) * ring;
            double z = Math.sin(theta) * ring;
            double px = center.x + x * radius;
            double py = center.y + y * radius;
            double pz = center.z + z * radius;
            // Colors rotate through the three dusts point by point, so each band of the sphere
            // mixes all of them.
            if (i % 3 == 0) {
                LostSagaParticleHelper.force(world, PINK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            } else if (i % 3 == 1) {
                LostSagaParticleHelper.force(world, SOFT_PINK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            } else {
                LostSagaParticleHelper.force(world, PURPLE_PINK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * The stored cooldown survives logout in persistent data, so the item overlay is rebuilt from
     * it. Any pending drop is discarded, so a cast interrupted by logout never fires.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("SlimeCostume_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.SLIME_COSTUME.get(), cd);
            }

            player.getPersistentData().remove("SlimeCostume_CastTimer");
            player.getPersistentData().remove("SlimeCostume_TargetX");
            player.getPersistentData().remove("SlimeCostume_TargetY");
            player.getPersistentData().remove("SlimeCostume_TargetZ");
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SlimeCostumeTooltip {
        /**
         * Lowest priority lets this run after the other tooltip handlers, so the lines it removes
         * and inserts form the final layout.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SLIME_COSTUME.get()) {
                return;
            }

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // Existing lines containing "Slot:" are removed before the new slot line is inserted,
            // so the slot never shows twice.
            event.getToolTip().removeIf(line -> line.getString().contains("Slot:"));
            float cdSec = SlimeCostumeHandler.getCooldownSec(effectiveLvl);
            // One decimal place with ".0" dropped: 20.0 shows as 20, and level 10's 26.90 shows as
            // 26.9.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", cdSec).replace(".0", "");
            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001")
                    .withStyle(style -> style
                            .withFont(ResourceLocation.parse("lost_saga_item:slime_costume"))
                            .withColor(16777215));
            // The first tooltip entry is replaced with the font icon, the name and the raw
            // GearLevel, while the Defense line shows the clamped level.
            event.getToolTip().set(
                    0,
                    Component.literal("").append(iconComp)
                            .append(Component.literal(" §eSlime Costume +" + lvl)));
            // Entries are inserted from index 1 onward, directly after the name.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            // The mark, launch and gauge figures here are literal text, not read from MARK_TICKS,
            // GAUGE_COST or the launch formula, so changing those leaves this text unchanged.
            event.getToolTip().add(i++, Component.literal("§fCast: Drop slime burst from above"));
            event.getToolTip().add(i++, Component.literal(" §7Mark: 5s"));
            event.getToolTip().add(i++, Component.literal(" §7Launch: 20Y"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
