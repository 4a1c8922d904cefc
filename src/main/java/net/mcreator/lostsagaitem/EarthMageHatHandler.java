/*
 * Runs a helmet skill on the server that sends a collapsing earth wave out in eight horizontal
 * directions. castSkill checks that the hat is active, the cooldown is zero, no wave is running
 * and gauge can be paid, then writes damage, cooldown, a step counter and a fresh cast id into the
 * player's persistent data. onPlayerTick applies a level-scaled speed modifier, counts the
 * cooldown down and drives the wave by calling tickEarthWave while the step is above zero.
 * tickEarthWave raises rubble displays, which onEntityTick animates, and damages and bounces
 * non-allies. A nested client listener rebuilds the tooltip using the same damage and cooldown
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsberserkProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(
        modid = "lost_saga_item"
)
public class EarthMageHatHandler {
    /**
     * Farthest wave step, in blocks from the player; the wave ends after processing this step.
     */
    private static final int MAX_RANGE = 20;
    /**
     * Ticks the delay counts down before the step advances, so each step lasts this value plus one
     * ticks (4).
     */
    private static final int WAVE_STEP_INTERVAL = 3;
    private static final int CD_TICKS = 500;
    /**
     * Gauge paid per cast, and only once every other cast check has passed.
     */
    private static final double GAUGE_COST = 2.0;
    /**
     * Fixed modifier id, so onPlayerTick can find, compare and replace its own speed bonus without
     * stacking copies.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "earth_mage_hat_speed");
    /**
     * Brown dust: the vector is an RGB colour in the 0 to 1 range, and the float is the particle
     * size.
     */
    private static final net.minecraft.core.particles.DustParticleOptions EARTH_DUST = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.45F, 0.32F, 0.18F), 1.15F);
    private static final net.minecraft.core.particles.DustParticleOptions PALE_DUST = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.85F, 0.78F, 0.60F), 0.95F);

    /**
     * Builds a three-float NBT list in the shape display transformation fields expect.
     */
    private static net.minecraft.nbt.ListTag floatList3(float x, float y, float z) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        list.add(net.minecraft.nbt.FloatTag.valueOf(x));
        list.add(net.minecraft.nbt.FloatTag.valueOf(y));
        list.add(net.minecraft.nbt.FloatTag.valueOf(z));
        return list;
    }

    /**
     * Builds a display transformation that scales evenly by the given factor with no offset; both
     * rotations are the identity quaternion (x, y, z, w) = (0, 0, 0, 1).
     */
    private static net.minecraft.nbt.CompoundTag createTransform(float scale) {
        net.minecraft.nbt.CompoundTag transform = new net.minecraft.nbt.CompoundTag();
        transform.put("scale", floatList3(scale, scale, scale));
        transform.put("translation", floatList3(0F, 0F, 0F));
        net.minecraft.nbt.ListTag leftRot = new net.minecraft.nbt.ListTag();
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0F));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0F));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(0F));
        leftRot.add(net.minecraft.nbt.FloatTag.valueOf(1F));
        transform.put("left_rotation", leftRot);
        net.minecraft.nbt.ListTag rightRot = new net.minecraft.nbt.ListTag();
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0F));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0F));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(0F));
        rightRot.add(net.minecraft.nbt.FloatTag.valueOf(1F));
        transform.put("right_rotation", rightRot);
        return transform;
    }

    /**
     * Decides who the wave skips. A null owner makes nothing an ally. The owner, allied players,
     * pets owned by the owner and armor stands are allies. Any other entity is an ally when its
     * persistent data holds an OwnerUUID, SummonMasterUUID or Master UUID equal to the owner's.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) {
            return false;
        } else if (e == owner) {
            return true;
        } else if (e instanceof Player p) {
            return owner.isAlliedTo(p);
        } else if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return true;
        } else if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            return true;
        } else {
            String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
            net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
            // Entity types whose id path contains "summon" but not "boss" are checked against the
            // owner keys first; the checks that follow apply the same keys to every entity.
            if (entityId.contains("summon") && !entityId.contains("boss")) {
                if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                    return true;
                }

                if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                    return true;
                }
            }

            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                return true;
            } else if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                return true;
            } else {
                return nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID());
            }
        }
    }

    /**
     * Damage scales linearly from 5 at level 1 to 10 at level 30, then is multiplied by 1 + bonus.
     * For example, level 30 with a 0.5 bonus gives 10 × 1.5 = 15.
     */
    private static float getSkillDamage(int lvl, float bonusDmg) {
        float base = 5.0F + (Math.max(1, Math.min(30, lvl)) - 1) * 0.1724138F;
        return base * (1.0F + bonusDmg);
    }

    /**
     * The cooldown runs from 25 s at level 1 down to 15 s at level 30, is cut by the cdr fraction
     * and converted at 20 ticks per second. Level 30 with cdr 0.2 gives round(15 × 20 × 0.8) = 240
     * ticks.
     */
    private static int getSkillCdTicks(int lvl, float cdr) {
        float sec = 25.0F - (Math.max(1, Math.min(30, lvl)) - 1) * 0.3448276F;
        return Math.round(sec * 20.0F * (1.0F - cdr));
    }

    /**
     * Entry point for callers that only hold a Player; casts only for a ServerPlayer and ignores
     * other players.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) {
            castSkill(player);
        }

    }

    /**
     * The checks are nested so that the gauge is consumed last: a cast refused by casting state, a
     * missing hat, a running cooldown or an active wave costs nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (player.isAlive() && !player.level().isClientSide()) {
            if (!GlobalCastHandler.isCasting(player)) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EARTH_MAGE_HAT.get()).ifPresent((result) -> {
                    net.minecraft.nbt.CompoundTag data = player.getPersistentData();
                    if (data.getInt("EarthMageHat_CD") <= 0) {
                        if (data.getInt("EarthMageWave_Step") <= 0) {
                            if (LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
                                // A missing GearLevel reads as 0, and the clamp below turns that
                                // into level 1.
                                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                                int effectiveLvl = Math.max(1, Math.min(30, lvl));
                                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                                int cdTicks = getSkillCdTicks(effectiveLvl, cdr);
                                data.putFloat("EarthMageWave_Damage", getSkillDamage(effectiveLvl, GlobalSkillDamageHelper.getDamageBonus(player)));

                                // Any exception from the berserk procedure is swallowed, so the
                                // rest of the cast still runs.
                                try {
                                    LsberserkProcedure.execute(player);
                                } catch (Exception ignored) {
                                }

                                // Slowness at amplifier 255 for 10 ticks holds the caster in place
                                // for half a second while the wave starts.
                                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 255, false, false));
                                data.putInt("EarthMageHat_CD", cdTicks);
                                // Step 1 with delay 3 starts the wave on the next player tick, one
                                // block out.
                                data.putInt("EarthMageWave_Step", 1);
                                data.putInt("EarthMageWave_Delay", WAVE_STEP_INTERVAL);
                                // A fresh id per cast lets tickEarthWave restart each target's
                                // bounce count for a new cast while keeping it across the steps of
                                // the same cast.
                                data.putUUID("EarthMageWave_CastUUID", UUID.randomUUID());
                                // The item cooldown only shows the wait; the persistent counter
                                // above is what castSkill actually checks.
                                player.getCooldowns().addCooldown(LostSagaItemModItems.EARTH_MAGE_HAT.get(), cdTicks);
                                ServerLevel world = player.serverLevel();
                                world.playSound((Player)null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.55F, 0.55F);
                                world.playSound((Player)null, player.getX(), player.getY(), player.getZ(), SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 1.4F, 0.65F);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Restores the item cooldown overlay from the persisted counter, so the remaining wait is
     * still shown after a relog.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("EarthMageHat_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.EARTH_MAGE_HAT.get(), cd);
            }
        }

    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) {
                return;
            }

            net.minecraft.nbt.CompoundTag data = player.getPersistentData();
            // Can be null, which is why both branches below check it before touching modifiers.
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EARTH_MAGE_HAT.get()).ifPresentOrElse((r) -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                // The passive range is 0 to 30, unlike the skill's 1 to 30, so level 0 gives no
                // speed bonus at all.
                int passiveLvl = Math.max(0, Math.min(30, lvl));
                double speedBonus = passiveLvl * 0.01;
                if (speedAttr != null) {
                    AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                    // The modifier is rebuilt only when it is missing or its amount differs by
                    // more than 0.001. At level 30 it adds 0.30 times base speed, that is +30%.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(SPEED_ID);
                        if (passiveLvl > 0) {
                            speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }

                }
            }, () -> {
                if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                    speedAttr.removeModifier(SPEED_ID);
                }

                data.putInt("EarthMageWave_Step", 0);
                data.remove("EarthMageWave_Delay");
                data.remove("EarthMageWave_CastUUID");
            });
            // The cooldown counts down on every server tick whether or not the hat is worn.
            int cd = data.getInt("EarthMageHat_CD");
            if (cd > 0) {
                data.putInt("EarthMageHat_CD", cd - 1);
            }

            int step = data.getInt("EarthMageWave_Step");
            if (step > 0) {
                // tickEarthWave runs on each tick of a step, not only when the step changes, so
                // each ring is processed on 4 consecutive ticks before it moves out.
                tickEarthWave(player, step);
                int delay = data.getInt("EarthMageWave_Delay");
                if (delay > 0) {
                    data.putInt("EarthMageWave_Delay", delay - 1);
                } else {
                    data.putInt("EarthMageWave_Delay", WAVE_STEP_INTERVAL);
                    // After the delay expires on step 20, the wave data is cleared. A full wave
                    // lasts 20 × 4 = 80 ticks.
                    if (step >= MAX_RANGE) {
                        data.putInt("EarthMageWave_Step", 0);
                        data.remove("EarthMageWave_Delay");
                        data.remove("EarthMageWave_CastUUID");
                    } else {
                        data.putInt("EarthMageWave_Step", step + 1);
                    }
                }
            }

        }
    }

    /**
     * For the current step, checks one ground block in each of the eight directions. Each one gets
     * rubble, particles and a hit box of about 1.7 by 1.7 blocks that reaches 3.5 blocks above the
     * block.
     */
    private static void tickEarthWave(ServerPlayer player, int step) {
        ServerLevel world = player.serverLevel();
        Vec3[] directions = getEightDirections(player);
        // Deduplicates ground positions within this call, because two directions can round to the
        // same block.
        Set<BlockPos> spawnedBlocks = new HashSet();
        // Stops a target standing in overlapping hit boxes from being hit twice in one call; the
        // set is rebuilt on every call.
        Set<UUID> hitThisStep = new HashSet();
        Vec3[] dirArray = directions;
        int dirCount = directions.length;

        for(int dirIndex = 0; dirIndex < dirCount; ++dirIndex) {
            Vec3 dir = dirArray[dirIndex];
            // dir is a horizontal unit vector, so the sample lies exactly step blocks from the
            // player on the horizontal plane.
            Vec3 sample = player.position().add(dir.scale(step));
            BlockPos groundPos = findGroundBlock(world, sample.x, player.getY(), sample.z);
            if (groundPos != null && spawnedBlocks.add(groundPos.immutable())) {
                BlockState state = world.getBlockState(groundPos);
                if (!state.isAir() && !state.getCollisionShape(world, groundPos).isEmpty()) {
                    spawnCollapseBlock(world, groundPos, state, step);
                }

                spawnGroundParticles(world, groundPos);
                AABB hitBox = new AABB(groundPos.getX() - 0.35, groundPos.getY(), groundPos.getZ() - 0.35, groundPos.getX() + 1.35, groundPos.getY() + 3.5, groundPos.getZ() + 1.35);
                Iterator targetIt = world.getEntitiesOfClass(LivingEntity.class, hitBox).iterator();

                while(targetIt.hasNext()) {
                    LivingEntity target = (LivingEntity)targetIt.next();
                    if (target.isAlive() && !isAlly(target, player) && !hitThisStep.contains(target.getUUID())) {
                        hitThisStep.add(target.getUUID());
                        float damage = player.getPersistentData().getFloat("EarthMageWave_Damage");
                        // Falls back to 5 damage when no positive damage was stored.
                        if (damage <= 0.0F) {
                            damage = 5.0F;
                        }

                        // Clearing the invulnerability window stops hurt from discarding the hit
                        // as too soon after a previous one.
                        target.invulnerableTime = 0;
                        target.hurt(world.damageSources().playerAttack(player), damage);
                        Vec3 quakeDir = new Vec3(dir.x, 0.0, dir.z);
                        if (quakeDir.lengthSqr() < 0.001) {
                            quakeDir = new Vec3(0.0, 0.0, 1.0);
                        }

                        quakeDir = quakeDir.normalize();
                        // Bounce count is tracked per cast; the third hit launches the target
                        net.minecraft.nbt.CompoundTag tData = target.getPersistentData();
                        UUID castId = player.getPersistentData().getUUID("EarthMageWave_CastUUID");
                        // A missing or older cast id resets the count, so bounces never carry over
                        // from a previous cast.
                        if (!tData.hasUUID("EarthMageBounceCast") || !tData.getUUID("EarthMageBounceCast").equals(castId)) {
                            tData.putUUID("EarthMageBounceCast", castId);
                            tData.putInt("EarthMageBounceCount", 0);
                        }

                        int bounceCount = tData.getInt("EarthMageBounceCount") + 1;
                        tData.putInt("EarthMageBounceCount", bounceCount);
                        // Hits 1 and 2 push the target 0.85 along the wave with upward speed 0.43
                        // and then 0.51. Hit 3 launches it at 2.45 horizontally and 1.15 upward
                        // and sets the count back to 0.
                        if (bounceCount < 3) {
                            target.setDeltaMovement(quakeDir.x * 0.85, 0.35 + bounceCount * 0.08, quakeDir.z * 0.85);
                            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 2, false, false, false));
                            LostSagaParticleHelper.force(world, EARTH_DUST, target.getX(), target.getY() + 0.5, target.getZ(), 12, 0.35, 0.25, 0.35, 0.03);
                            world.playSound((Player)null, target.getX(), target.getY(), target.getZ(), SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 0.75F, 0.8F + bounceCount * 0.08F);
                        } else {
                            target.setDeltaMovement(quakeDir.x * 2.45, 1.15, quakeDir.z * 2.45);
                            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 16, 3, false, false, false));
                            tData.putInt("EarthMageBounceCount", 0);
                            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 0.4, target.getZ(), 1, 0.1, 0.1, 0.1, 0.0);
                            LostSagaParticleHelper.force(world, EARTH_DUST, target.getX(), target.getY() + 0.5, target.getZ(), 22, 0.45, 0.35, 0.45, 0.04);
                            world.playSound((Player)null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.55F, 1.1F);
                        }

                        // Clearing the fall distance keeps the launch from also causing fall
                        // damage based on height built up before it.
                        target.fallDistance = 0.0F;
                        // Marks the new velocity to be sent to clients.
                        target.hurtMarked = true;
                    }
                }
            }
        }

    }

    /**
     * Returns front, back, right, left and the four diagonals, all horizontal unit vectors. Facing
     * straight up or down leaves no horizontal look, so +Z is used instead. Rotating (x, z) to
     * (-z, x) turns front (0, 0, 1) into right (-1, 0, 0).
     */
    private static Vec3[] getEightDirections(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 front = new Vec3(look.x, 0.0, look.z);
        if (front.lengthSqr() < 0.001) {
            front = new Vec3(0.0, 0.0, 1.0);
        }

        front = front.normalize();
        Vec3 back = front.scale(-1.0);
        Vec3 right = (new Vec3(-front.z, 0.0, front.x)).normalize();
        Vec3 left = right.scale(-1.0);
        // The diagonals are normalized so they reach the same distance as the straight directions
        // instead of about 1.41 times it.
        return new Vec3[]{front, back, right, left, front.add(right).normalize(), front.add(left).normalize(), back.add(right).normalize(), back.add(left).normalize()};
    }

    /**
     * Scans nine blocks down, from two above the given Y to six below it, and returns the first
     * block with a collision shape. Null means no ground in reach, and tickEarthWave skips that
     * direction.
     */
    private static BlockPos findGroundBlock(ServerLevel world, double x, double y, double z) {
        BlockPos start = BlockPos.containing(x, y + 2.0, z);

        for(int i = 0; i <= 8; ++i) {
            BlockPos pos = start.below(i);
            BlockState state = world.getBlockState(pos);
            if (!state.isAir() && !state.getCollisionShape(world, pos).isEmpty()) {
                return pos;
            }
        }

        return null;
    }

    private static void spawnCollapseBlock(ServerLevel world, BlockPos pos, BlockState state, int step) {
        // create can return null, and then no rubble is spawned.
        net.minecraft.world.entity.Display.ItemDisplay rubble = EntityType.ITEM_DISPLAY.create(world);
        if (rubble != null) {
            double startY = pos.getY() + 0.5;
            // Starts one block below its base, hidden in the ground, until onEntityTick raises it.
            rubble.setPos(pos.getX() + 0.5, startY - 1.0, pos.getZ() + 0.5);
            rubble.addTag("EarthMageCollapseBlock");
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            // Saves the entity's current NBT, overwrites the display fields and loads it back, so
            // the display mode, 2× scale and shown item are set through entity data.
            rubble.saveWithoutId(tag);
            tag.putString("item_display", "fixed");
            tag.put("transformation", createTransform(2.0F));
            net.minecraft.nbt.CompoundTag itemTag = new net.minecraft.nbt.CompoundTag();
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // The item id is the block's registry id, with dirt used when no key is found.
            itemTag.putString("id", blockId != null ? blockId.toString() : "minecraft:dirt");
            itemTag.putInt("count", 1);
            tag.put("item", itemTag);
            rubble.load(tag);
            net.minecraft.nbt.CompoundTag data = rubble.getPersistentData();
            data.putDouble("BaseX", pos.getX() + 0.5);
            data.putDouble("BaseY", startY);
            data.putDouble("BaseZ", pos.getZ() + 0.5);
            // Negative life delays the rise, so farther steps pop up later
            data.putInt("Life", -(step * 1));
            // The initial upward speed is between 0.48 and 0.56 blocks per tick, and onEntityTick
            // reduces it by gravity each tick.
            data.putInt("Age", 0);
            data.putDouble("Vy", 0.48 + world.random.nextDouble() * 0.08);
            data.putString("BlockID", blockId != null ? blockId.toString() : "minecraft:dirt");
            world.addFreshEntity(rubble);
        }
    }

    /**
     * Particles are centred just above the top face of the ground block.
     */
    private static void spawnGroundParticles(ServerLevel world, BlockPos pos) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.05;
        double z = pos.getZ() + 0.5;
        LostSagaParticleHelper.force(world, ParticleTypes.POOF, x, y, z, 8, 0.35, 0.08, 0.35, 0.04);
        LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, 3, 0.35, 0.05, 0.35, 0.02);
        LostSagaParticleHelper.force(world, EARTH_DUST, x, y, z, 7, 0.40, 0.08, 0.40, 0.03);
        LostSagaParticleHelper.force(world, PALE_DUST, x, y + 0.15, z, 4, 0.35, 0.08, 0.35, 0.02);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!entity.level().isClientSide()) {
            if (entity instanceof net.minecraft.world.entity.Display.ItemDisplay rubble && rubble.getTags().contains("EarthMageCollapseBlock")) {
                ServerLevel world = (ServerLevel)rubble.level();
                net.minecraft.nbt.CompoundTag data = rubble.getPersistentData();
                int life = data.getInt("Life");
                // Waiting phase: count up to zero, then pop the block up to its base position
                if (life < 0) {
                    data.putInt("Life", life + 1);
                    // On the tick Life reaches 0, the display snaps up one block to its base and
                    // gives off a sound and block particles. A wave at step 5 therefore rises
                    // after 5 ticks.
                    if (life + 1 == 0) {
                        rubble.setPos(data.getDouble("BaseX"), data.getDouble("BaseY"), data.getDouble("BaseZ"));
                        String blockId = data.getString("BlockID");
                        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
                        BlockState state = block != null ? block.defaultBlockState() : Blocks.DIRT.defaultBlockState();
                        world.playSound((Player)null, rubble.getX(), rubble.getY(), rubble.getZ(), SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 0.8F, 0.65F);
                        LostSagaParticleHelper.force(world, new BlockParticleOption(ParticleTypes.BLOCK, state), rubble.getX(), rubble.getY(), rubble.getZ(), 10, 0.3, 0.12, 0.3, 0.04);
                    }

                    // Physics starts on the next tick, because the waiting phase always returns
                    // here.
                    return;
                }

                // Simple ballistic motion with 0.075 of gravity per tick. With Vy 0.5, the display
                // climbs about 1.43 blocks and drops back below its base on the 13th tick.
                double vy = data.getDouble("Vy");
                vy -= 0.075;
                data.putDouble("Vy", vy);
                rubble.setPos(rubble.getX(), rubble.getY() + vy, rubble.getZ());
                // The Life > 2 guard keeps the display from being removed during its first rising
                // ticks; after that, crossing back to base ends it with a dust burst.
                if (life > 2 && rubble.getY() <= data.getDouble("BaseY")) {
                    String blockId = data.getString("BlockID");
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
                    BlockState state = block != null ? block.defaultBlockState() : Blocks.DIRT.defaultBlockState();
                    LostSagaParticleHelper.force(world, new BlockParticleOption(ParticleTypes.BLOCK, state), rubble.getX(), data.getDouble("BaseY"), rubble.getZ(), 12, 0.3, 0.14, 0.3, 0.04);
                    LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, rubble.getX(), data.getDouble("BaseY"), rubble.getZ(), 2, 0.25, 0.12, 0.25, 0.02);
                    rubble.discard();
                    return;
                }

                data.putInt("Life", life + 1);
            }

        }
    }

    /**
     * Quadratic ease-out: t = 0.5 gives 0.75.
     */
    private static double easeOut(double t) {
        return 1.0 - Math.pow(1.0 - t, 2.0);
    }

    /**
     * Quadratic ease-in: t = 0.5 gives 0.25.
     */
    private static double easeIn(double t) {
        return t * t;
    }
    /**
     * Client-only tooltip listener at the lowest priority, so it edits the list after other
     * listeners have added their lines.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class EarthMageHatTooltip {
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.EARTH_MAGE_HAT.get()) {
                net.minecraft.nbt.CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new net.minecraft.nbt.CompoundTag();
                // The title shows the raw GearLevel, while the numbers below use the clamped
                // levels, as the server does.
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, Math.min(30, lvl));
                int passiveLvl = Math.max(0, Math.min(30, lvl));
                // Existing "Slot:" lines are removed before the custom slot line is added, so it
                // is not shown twice.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0F;
                // Uses the same formula as the server. Level 10 with no cdr gives round(21.897 ×
                // 20) = 438 ticks, shown as 21.9.
                float cdSec = EarthMageHatHandler.getSkillCdTicks(effectiveLvl, cdr) / 20F;
                float dmg = EarthMageHatHandler.getSkillDamage(effectiveLvl, event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0F);
                // A trailing ".0" is removed, so 25.0 shows as "25" while 21.9 stays as it is.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", cdSec).replace(".0", "");
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", dmg).replace(".0", "");
                // The reduction is shown as a whole percentage only when positive; cdr 0.2 shows
                // as "(-20%)" in green.
                String cdrText = cdr > 0F ? " \u00a7a(-" + (int)(cdr * 100F) + "%)" : "";
                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001")
                        .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:earth_mage_hat")).withColor(0xFFFFFF));
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" \u00a7eEarth Mage Hat +" + lvl)));
                String pad = "\u00a7r         ";
                // The new lines are inserted from index 1 upward in order, so they sit right under
                // the title and above any remaining lines.
                int i = 1;
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a76Slot: \u00a7eHelmet"));
                // The number is the passive level, which matches the percentage speed bonus
                // applied in onPlayerTick.
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "\u00a79Speed +" + passiveLvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a7fCast: Release 8 direction collapsing earth wave"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77DMG: " + dmgText + " / HIT"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("\u00a7e\u00a7lGauge Cost: 2"));
            }
        }
    }
}
