/*
 * Runs the Reaper Robe's chain skill and passive defense bonus on the server, and rewrites the
 * robe's tooltip on the client. A cast checks the cooldown, any pending delay and the gauge, then
 * stores cached crucify and cooldown values in the player's persistent data. The player tick
 * counts that delay down, then fires an item-display chain projectile and starts the cooldown. The
 * entity tick moves the projectile by hand and binds the first non-ally it reaches: it lifts the
 * target one block, freezes its AI, gravity, speed and rotation, and places temporary chain blocks
 * beside it. Bind state lives in the target's persistent data and tags, and clearCrucify restores
 * it. Chain blocks sit in one static list that the server tick expires and shutdown reverts.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.network.ReaperCrucifyPayload;
import net.mcreator.lostsagaitem.procedures.LsrightrotateProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class ReaperRobeHandler {
    /**
     * Ticks between a successful cast and the chain firing; onPlayerTick fires on the tick the
     * stored delay goes from 1 to 0, six ticks after the cast.
     */
    private static final int CAST_DELAY_TICKS = 6;
    /**
     * Gauge consumed per cast; the tooltip's "Gauge Cost: 2" line is a separate literal and does
     * not read this value.
     */
    private static final double GAUGE_COST = 2.0;
    private static final double CHAIN_SPEED = 1.05D;
    /**
     * The chain moves CHAIN_SPEED blocks per tick for up to this many moves, so it reaches at most
     * 28 * 1.05 = 29.4 blocks from its start.
     */
    private static final int CHAIN_LIFE = 28;
    /**
     * Length of every bind in ticks (3 seconds). crucifyTarget and tickCrucified force this value
     * whatever duration a caller passes, and the tooltip derives its CC seconds from it.
     */
    private static final int FIXED_CRUCIFY_TICKS = 60;
    /**
     * Fixed ids let onPlayerTick find its own modifier each tick and replace it instead of
     * stacking a new one; the speed lock has its own id, so removing it never touches the defense
     * bonuses.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_robe_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_robe_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_robe_def_kb");
    private static final ResourceLocation REAPER_SPEED_LOCK_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_robe_speed_lock");

    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.45F, 0.0F, 0.85F), 1.15F);
    private static final DustParticleOptions DARK_DUST = new DustParticleOptions(new Vector3f(0.05F, 0.0F, 0.1F), 1.2F);

    // A chain block placed temporarily around a crucified target, restored once its life runs out
    private static class TempChainBlock {
        /**
         * Kept per record because one list holds chains from every level; cleanup compares it by
         * identity with the caller's level.
         */
        final ServerLevel level;
        final BlockPos pos;
        /**
         * Always air, since placeTempChainBlock places nothing over other blocks. It is written
         * back only if a chain is still there, so a block put in its place later survives.
         */
        final BlockState oldState;
        final UUID targetUUID;
        /**
         * Remaining server ticks; onServerTick lowers it by one per server tick and reverts the
         * block when it reaches zero.
         */
        int life;

        TempChainBlock(ServerLevel level, BlockPos pos, BlockState oldState, UUID targetUUID, int life) {
            this.level = level;
            this.pos = pos;
            this.oldState = oldState;
            this.targetUUID = targetUUID;
            this.life = life;
        }
    }

    /**
     * Copy-on-write so onServerTick and cleanupChainBlocksFor can remove records while looping:
     * each loop walks a snapshot, so a removal neither throws nor skips an entry. Nothing here is
     * saved, which is why onServerStopping reverts what remains.
     */
    private static final List<TempChainBlock> TEMP_CHAIN_BLOCKS = new CopyOnWriteArrayList<>();

    /**
     * Builds the three-float NBT list that display transformation vectors are stored as.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        return list;
    }

    // Display entity transformation with the given scale and identity rotations
    private static CompoundTag createTransform(float sx, float sy, float sz) {
        CompoundTag transform = new CompoundTag();
        transform.put("scale", floatList3(sx, sy, sz));
        transform.put("translation", floatList3(0.0F, 0.0F, 0.0F));

        // Both rotations are the identity quaternion (0, 0, 0, 1), so only the scale changes the
        // chain's shape.
        ListTag leftRot = new ListTag();
        leftRot.add(FloatTag.valueOf(0.0F));
        leftRot.add(FloatTag.valueOf(0.0F));
        leftRot.add(FloatTag.valueOf(0.0F));
        leftRot.add(FloatTag.valueOf(1.0F));
        transform.put("left_rotation", leftRot);

        ListTag rightRot = new ListTag();
        rightRot.add(FloatTag.valueOf(0.0F));
        rightRot.add(FloatTag.valueOf(0.0F));
        rightRot.add(FloatTag.valueOf(0.0F));
        rightRot.add(FloatTag.valueOf(1.0F));
        transform.put("right_rotation", rightRot);

        return transform;
    }

    /**
     * Decides who the chain and the bind must skip. The owner counts as its own ally, so a chain
     * never binds its caster; with a null owner nothing is an ally.
     */
    private static boolean isAlly(Entity e, LivingEntity owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        // Both teams must be set before isAlliedTo is asked, so a teamless owner or target falls
        // through to the later checks.
        if (owner.getTeam() != null && e.getTeam() != null && owner.getTeam().isAlliedTo(e.getTeam())) return true;
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        // Armor stands count as allies, so they are never bound.
        if (e instanceof ArmorStand) return true;

        // The registry path is lower-cased so the "summon" and "boss" substring tests do not
        // depend on letter case.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        // Summon-type entities other than bosses are matched against the owner's UUID under two
        // keys. The checks after this block read the same two keys for every entity type, plus a
        // third "Master" key.
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Reads GearLevel from the stack's custom data and clamps it to 1..30 for cooldown math. A
     * stack without custom data, or without the key, counts as level 1, and a stored 45 becomes
     * 30.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, Math.min(30, tag.getInt("GearLevel")));
        }
        return 1;
    }

    /**
     * Same GearLevel read for the passive bonus, but clamped to 0..30. An unlevelled robe
     * therefore gives no defense, and onPlayerTick adds no modifiers for it.
     */
    private static int getPassiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(0, Math.min(30, tag.getInt("GearLevel")));
        }
        return 0;
    }

    /**
     * Returns 60 ticks at every level; the level argument does not change the result.
     */
    private static int getCcTicks(int effectiveLvl) {
        return FIXED_CRUCIFY_TICKS;
    }

    /**
     * Converts the bind length to seconds for the tooltip: 60 / 20 = 3.0.
     */
    private static float getCcSec(int effectiveLvl) {
        return getCcTicks(effectiveLvl) / 20.0F;
    }

    /**
     * Cooldown in ticks. Level 1 gives 400 (20 s), and each level above 1 removes about 3.45 ticks
     * before rounding, so level 30 gives 400 - round(29 * 3.4482758) = 300. The armor cooldown
     * reduction then scales the result: 300 with cdr 0.2 becomes 240.
     */
    private static int getCdTicks(int effectiveLvl, float cdr) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        int raw = 400 - Math.round((lvl - 1) * 3.4482758F);
        return Math.round(raw * (1.0F - cdr));
    }

    /**
     * Seconds counterpart used by the tooltip. Level 30 gives 20 - 29 * 0.1724138, which prints as
     * 15, matching the 300 ticks from getCdTicks.
     */
    private static float getCdSecRaw(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 20.0F - (lvl - 1) * 0.1724138F;
    }

    /**
     * Formats with one decimal in the root locale so the decimal mark is always a dot, then drops
     * ".0": 15.0 shows as "15", while 12.5 stays "12.5".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Entry point for callers holding a plain Player; only a ServerPlayer goes on to castSkill.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) {
            castSkill(player);
        }
    }

    /**
     * Starts a cast but does not fire the chain; it only records the delay and cached values that
     * onPlayerTick consumes. Nothing happens unless the player is alive on the server, no other
     * cast is running and the robe is found active.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_ROBE.get()).ifPresent(result -> {
            CompoundTag data = player.getPersistentData();

            // The cooldown and pending-delay checks come before the gauge call, so a cast rejected
            // for either reason never reaches tryConsumeGauge.
            if (data.getInt("ReaperRobe_CD") > 0) return;
            if (data.getInt("ReaperRobe_CastDelay") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            // CC and CD are computed now and cached, so the cooldown uses the level and cooldown
            // reduction at cast time even if the gear changes during the delay.
            int effectiveLvl = getEffectiveLevel(result.stack());
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

            // A nonzero delay also blocks a second cast until this chain has fired.
            data.putInt("ReaperRobe_CastDelay", CAST_DELAY_TICKS);
            data.putInt("ReaperRobe_CcCache", getCcTicks(effectiveLvl));
            data.putInt("ReaperRobe_CdCache", getCdTicks(effectiveLvl, cdr));

            GlobalCastHandler.lockPlayerCast(player, CAST_DELAY_TICKS);

            // Any exception from the rotation procedure is swallowed, so the sound and particles
            // still play and the delayed chain still fires.
            try {
                LsrightrotateProcedure.execute(player);
            } catch (Exception ignored) {
            }

            ServerLevel world = player.serverLevel();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.1F, 0.7F);
            LostSagaParticleHelper.force(world, PURPLE_DUST, player.getX(), player.getY() + 1.0D, player.getZ(), 14, 0.35D, 0.45D, 0.35D, 0.01D);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-adds the item cooldown from the persistent tick count when the player joins, so
            // the shown cooldown matches ReaperRobe_CD, which onPlayerTick keeps counting down.
            int cd = player.getPersistentData().getInt("ReaperRobe_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_ROBE.get(), cd);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each server player tick. It keeps the defense modifiers in step with the worn
        // robe and counts down the cast delay and the cooldown.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Passive defense bonuses while the robe is worn, removed otherwise
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_ROBE.get())
                .ifPresentOrElse(result -> {
                    int passiveLvl = getPassiveLevel(result.stack());

                    // Level 30 gives +10.02 armor, +5.01 toughness and +0.3 knockback resistance;
                    // level 0 gives nothing.
                    double armorBonus = passiveLvl * 0.334d;
                    double toughBonus = passiveLvl * 0.167d;
                    double kbBonus = passiveLvl * 0.01d;

                    if (armorAttr != null) {
                        AttributeModifier mod = armorAttr.getModifier(DEF_ARMOR_ID);
                        // The modifier is rebuilt only when it is missing or off by more than
                        // 0.001, so a steady level causes no attribute updates per tick. A level
                        // change replaces the old amount instead of adding a second modifier.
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
                }, () -> {
                    // Robe not active: any bonus left from when it was worn is removed.
                    if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) {
                        armorAttr.removeModifier(DEF_ARMOR_ID);
                    }
                    if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) {
                        toughAttr.removeModifier(DEF_TOUGH_ID);
                    }
                    if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) {
                        kbAttr.removeModifier(DEF_KB_ID);
                    }
                });

        // The cooldown is lowered before the delay is handled, so the value set when firing below
        // is not reduced in the same tick.
        int cd = data.getInt("ReaperRobe_CD");
        if (cd > 0) data.putInt("ReaperRobe_CD", cd - 1);

        int delay = data.getInt("ReaperRobe_CastDelay");
        if (delay > 0) {
            data.putInt("ReaperRobe_CastDelay", delay - 1);

            // Cast delay finished: fire the chain and start the cooldown
            if (delay == 1) {
                shootChain(player);
                int cdTicks = data.getInt("ReaperRobe_CdCache");
                // Falls back to the level-1 cooldown of 400 ticks if the cache is missing or not
                // positive.
                if (cdTicks <= 0) cdTicks = 400;
                data.putInt("ReaperRobe_CD", cdTicks);
                // Also set as an item cooldown so the client shows it; castSkill checks only the
                // persistent counter.
                player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_ROBE.get(), cdTicks);
                // The cooldown cache is dropped once used; the CC cache stays in persistent data
                // until the next cast overwrites it.
                data.remove("ReaperRobe_CdCache");
            }
        }
    }

    private static void shootChain(ServerPlayer player) {
        // Passes the CC length cached by castSkill; shootChainFromCaster stores the fixed 60 ticks
        // on the projectile regardless.
        shootChainFromCaster(player, player.getPersistentData().getInt("ReaperRobe_CcCache"));
    }

    /**
     * Accepts any living caster, not just players. The ccTicks argument does not affect the
     * projectile, which always records the fixed bind length.
     */
    public static void shootChainFromCaster(LivingEntity caster, int ccTicks) {
        if (!(caster.level() instanceof ServerLevel world) || !caster.isAlive()) return;

        Vec3 look = caster.getLookAngle();
        // A near-zero look vector is rebuilt from the caster's pitch and yaw, so normalize never
        // runs on zero length.
        if (look.lengthSqr() < 0.001D) {
            look = Vec3.directionFromRotation(caster.getXRot(), caster.getYRot());
        }
        look = look.normalize();

        // Spawns 0.7 blocks ahead of the eyes and 0.25 below them, so the chain starts in front of
        // the caster rather than inside its head.
        Vec3 start = caster.getEyePosition().add(look.scale(0.70D)).subtract(0.0D, 0.25D, 0.0D);

        Display.ItemDisplay chain = EntityType.ITEM_DISPLAY.create(world);
        if (chain == null) return;

        chain.setPos(start.x, start.y, start.z);
        chain.setYRot(caster.getYRot());
        chain.setXRot(caster.getXRot());

        // Configure the display through NBT so it shows a stretched chain item
        CompoundTag tag = new CompoundTag();
        // The entity is saved to NBT first and the display fields are merged in before load.
        // Fields not set here keep their current values, including the position and rotation set
        // above.
        chain.saveWithoutId(tag);

        tag.putString("billboard", "none");

        CompoundTag itemTag = new CompoundTag();
        itemTag.putString("id", "minecraft:chain");
        itemTag.putInt("count", 1);
        tag.put("item", itemTag);

        // Stretches the chain item to 3.0 along its local Z axis and shrinks the other two axes to
        // 0.35. The zero durations make each per-tick setPos jump show without smoothing.
        tag.put("transformation", createTransform(0.35F, 0.35F, 3.0F));
        tag.putInt("teleport_duration", 0);
        tag.putInt("interpolation_duration", 0);

        chain.load(tag);

        CompoundTag data = chain.getPersistentData();
        // The tag is how onEntityTick recognises the projectile. Owner and direction go into
        // persistent data because tickChainProjectile moves the entity by hand each tick.
        chain.addTag("ReaperRobeChainProjectile");
        data.putUUID("OwnerUUID", caster.getUUID());
        data.putDouble("DirX", look.x);
        data.putDouble("DirY", look.y);
        data.putDouble("DirZ", look.z);
        // Remaining moves: 28 moves at 1.05 blocks each.
        data.putInt("Life", CHAIN_LIFE);
        data.putInt("ReaperRobe_CcCache", FIXED_CRUCIFY_TICKS);

        world.addFreshEntity(chain);

        // Sound category follows the caster: a player's chain uses the player channel, any other
        // caster the hostile one.
        SoundSource source = caster instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE;
        world.playSound(null, start.x, start.y, start.z, SoundEvents.CHAIN_PLACE, source, 1.0F, 0.55F);
        LostSagaParticleHelper.force(world, DARK_DUST, start.x, start.y, start.z, 20, 0.25D, 0.25D, 0.25D, 0.02D);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Client copies are skipped; all chain and bind state is driven from the server.
        if (entity.level().isClientSide()) return;

        // Tagged item displays are chain projectiles and return early, since they are not living
        // entities.
        if (entity instanceof Display.ItemDisplay display && display.getTags().contains("ReaperRobeChainProjectile")) {
            tickChainProjectile(display);
            return;
        }

        if (entity instanceof LivingEntity living) {
            CompoundTag data = living.getPersistentData();

            // Either the flag or a positive timer keeps the entity ticking as bound, so state left
            // with only one of them still reaches clearCrucify.
            if (data.getBoolean("ReaperRobeCrucified") || data.getInt("ReaperRobeCrucifyTimer") > 0) {
                tickCrucified(living);
            }
        }
    }

    private static void tickChainProjectile(Display.ItemDisplay chain) {
        // The cast to ServerLevel holds because onEntityTick returns early on the client.
        ServerLevel world = (ServerLevel) chain.level();
        CompoundTag data = chain.getPersistentData();
        int life = data.getInt("Life");

        // Life is checked before moving, so a projectile spawned with Life 28 makes 28 moves and
        // is discarded on the following tick.
        if (life <= 0) {
            chain.discard();
            return;
        }

        // The projectile is dropped when its owner is not found or is dead, so a chain never binds
        // without an owner to test allies against.
        LivingEntity owner = data.hasUUID("OwnerUUID") ? getLivingOwner(world, data.getUUID("OwnerUUID")) : null;
        if (owner == null || !owner.isAlive()) {
            chain.discard();
            return;
        }

        Vec3 dir = new Vec3(data.getDouble("DirX"), data.getDouble("DirY"), data.getDouble("DirZ"));
        // A zero stored direction cannot be normalized, so the projectile is discarded instead.
        if (dir.lengthSqr() < 0.001D) {
            chain.discard();
            return;
        }
        dir = dir.normalize();

        Vec3 next = chain.position().add(dir.scale(CHAIN_SPEED));
        chain.setPos(next.x, next.y, next.z);
        data.putInt("Life", life - 1);

        LostSagaParticleHelper.force(world, PURPLE_DUST, next.x, next.y, next.z, 2, 0.10D, 0.10D, 0.10D, 0.01D);
        LostSagaParticleHelper.force(world, DARK_DUST, next.x, next.y, next.z, 1, 0.08D, 0.08D, 0.08D, 0.01D);

        // The first living non-ally not already crucified gets bound
        AABB hitBox = chain.getBoundingBox().inflate(0.85D);
        // Candidates come from the display's box grown by 0.85 on each side, so entities near the
        // chain's path are hit, not only those at its exact point.
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
            if (!target.isAlive()) continue;
            if (isAlly(target, owner)) continue;
            if (target.getPersistentData().getBoolean("ReaperRobeCrucified")) continue;

            // Always the fixed length; the CC value stored on the projectile is not read here.
            int ccTicks = FIXED_CRUCIFY_TICKS;
            crucifyTarget(world, owner, target, ccTicks);
            // Discarded right after the first bind, so one chain binds at most one target.
            chain.discard();
            return;
        }
    }

    /**
     * Binds directly, without a projectile, after the same null, alive and ally checks. Unlike the
     * projectile, it does not skip targets that are already bound; crucifyTarget then ends the old
     * bind and applies a fresh one.
     */
    public static void crucifyTargetFromCaster(ServerLevel world, LivingEntity owner, LivingEntity target, int ccTicks) {
        if (world == null || owner == null || target == null) return;
        if (!owner.isAlive() || !target.isAlive()) return;
        if (isAlly(target, owner)) return;

        crucifyTarget(world, owner, target, FIXED_CRUCIFY_TICKS);
    }

    /**
     * Looks the owner up in this level by UUID, then falls back to the level's players; returns
     * null if neither finds it.
     */
    private static LivingEntity getLivingOwner(ServerLevel world, UUID ownerUUID) {
        if (ownerUUID == null) return null;

        Entity entity = world.getEntity(ownerUUID);
        if (entity instanceof LivingEntity living) {
            return living;
        }

        return world.getPlayerByUUID(ownerUUID);
    }

    /**
     * Binds for the fixed 60 ticks whatever ccTicks is passed.
     */
    private static void crucifyTarget(ServerLevel world, LivingEntity owner, LivingEntity target, int ccTicks) {
        ccTicks = FIXED_CRUCIFY_TICKS;

        CompoundTag data = target.getPersistentData();
        // Gravity and AI are saved only when no saved value exists under either prefix. That way
        // clearCrucify below restores the state from before any earlier bind, not the bound state.
        if (!data.contains("ReaperRobeSavedNoGravity") && !data.contains("UndeadReaperSavedNoGravity")) {
            data.putBoolean("ReaperRobeSavedNoGravity", target.isNoGravity());
        }
        if (target instanceof Mob m && !data.contains("ReaperRobeSavedNoAi") && !data.contains("UndeadReaperSavedNoAi")) {
            data.putBoolean("ReaperRobeSavedNoAi", m.isNoAi());
        }
        // Clearing first ends any bind already on the target. It teleports the target back to its
        // saved original position, restores gravity and AI, and removes old chain blocks, so a
        // repeated bind lifts from the ground again instead of stacking another block of height.
        clearCrucify(target);

        Vec3 original = target.position();
        Vec3 lifted = original.add(0.0D, 1.0D, 0.0D);

        float lockedYRot = target.getYRot();
        float lockedXRot = target.getXRot();

        // Remember the state to restore when the crucify ends
        data.putDouble("ReaperRobeOriginalX", original.x);
        data.putDouble("ReaperRobeOriginalY", original.y);
        data.putDouble("ReaperRobeOriginalZ", original.z);
        data.putFloat("ReaperRobeLockedYRot", lockedYRot);
        data.putFloat("ReaperRobeLockedXRot", lockedXRot);
        // Written again after clearCrucify removed the saved keys, so the value recorded here is
        // the restored, unbound state; the AI flag below works the same way.
        data.putBoolean("ReaperRobeSavedNoGravity", target.isNoGravity());

        if (target instanceof Mob mob) {
            data.putBoolean("ReaperRobeSavedNoAi", mob.isNoAi());
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.getNavigation().stop();
        }

        // Lifts the target 1 block above its original position; tickCrucified teleports it back to
        // this lifted point every tick.
        target.teleportTo(lifted.x, lifted.y, lifted.z);
        lockCrucifyRotation(target, lockedYRot, lockedXRot);
        target.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // hurtMarked makes the server send the zeroed velocity to clients, so a bound player also
        // stops on their own screen.
        target.hurtMarked = true;
        target.fallDistance = 0.0F;
        target.setNoGravity(true);

        data.putInt("ReaperRobeCrucifyTimer", ccTicks);
        data.putDouble("ReaperRobeCrucifyX", lifted.x);
        data.putDouble("ReaperRobeCrucifyY", lifted.y);
        data.putDouble("ReaperRobeCrucifyZ", lifted.z);
        // The flag, timer and tag are what onEntityTick and the projectile check. The TPoseVisual
        // entries are set alongside them and cleared in clearCrucify.
        data.putBoolean("ReaperRobeCrucified", true);
        data.putBoolean("ReaperRobeTPoseVisual", true);
        target.addTag("ReaperRobeCrucified");
        target.addTag("ReaperRobeTPoseVisual");

        applySpeedZero(target);

        // Effects last 5 ticks past the bind. tickCrucified renews shorter copies every 10 ticks,
        // and clearCrucify removes them by their amplifiers.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ccTicks + 5, 255, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ccTicks + 5, 10, false, false));

        // Tells every client the target is bound; clearCrucify sends the matching false payload.
        PacketDistributor.sendToAllPlayers(new ReaperCrucifyPayload(target.getUUID(), true));
        spawnBlockBindChains(world, target, ccTicks);

        LostSagaParticleHelper.force(world, PURPLE_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.50D, target.getZ(), 18, 0.30D, 0.55D, 0.30D, 0.01D);
        LostSagaParticleHelper.force(world, DARK_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.50D, target.getZ(), 18, 0.30D, 0.55D, 0.30D, 0.01D);

        SoundSource source = owner instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE;
        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.CHAIN_PLACE, source, 1.3F, 0.45F);
        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WITHER_AMBIENT, source, 0.35F, 1.7F);
    }

    // Places two chain blocks on each side of the target along its sideways axis
    private static void spawnBlockBindChains(ServerLevel world, LivingEntity target, int ccTicks) {
        // Old chains for this target are reverted first, so a repeated bind never leaves extra
        // blocks behind.
        cleanupChainBlocksFor(world, target.getUUID());

        Direction.Axis axis = getHorizontalChainAxis(target);
        // The row sits at 62% of the target's height: a 1.8-tall target lifted to Y 65 gives
        // floor(65 + 1.116) = 66.
        int y = (int) Math.floor(target.getY() + target.getBbHeight() * 0.62D);
        BlockPos center = BlockPos.containing(target.getX(), y, target.getZ());

        boolean xAxis = axis == Direction.Axis.X;

        // Four positions in all, 1 and 2 blocks out on each side along the chosen axis;
        // placeTempChainBlock skips any that are not air.
        for (int side : new int[]{-1, 1}) {
            for (int length = 1; length <= 2; length++) {
                BlockPos pos = xAxis ? center.offset(side * length, 0, 0) : center.offset(0, 0, side * length);
                // Blocks live 8 ticks past the bind, 68 server ticks in all, but clearCrucify
                // removes them as soon as the bind ends.
                placeTempChainBlock(world, pos, axis, target.getUUID(), ccTicks + 8);
            }
        }
    }

    /**
     * Picks the horizontal axis sideways to the target's facing. The look is flattened and turned
     * 90 degrees: facing +Z gives right = (-1, 0, 0), so the chains run along X. Ties go to X.
     */
    private static Direction.Axis getHorizontalChainAxis(LivingEntity target) {
        Vec3 look = target.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);

        // Looking straight up or down leaves no horizontal part, so the facing is rebuilt from yaw
        // alone.
        if (flat.lengthSqr() < 0.001D) {
            flat = Vec3.directionFromRotation(0.0F, target.getYRot());
        }

        flat = flat.normalize();
        Vec3 right = new Vec3(-flat.z, 0.0D, flat.x).normalize();

        return Math.abs(right.x) >= Math.abs(right.z) ? Direction.Axis.X : Direction.Axis.Z;
    }

    private static void placeTempChainBlock(ServerLevel world, BlockPos pos, Direction.Axis axis, UUID targetUUID, int life) {
        BlockState oldState = world.getBlockState(pos);
        // Only air is replaced, so chains never overwrite terrain or other blocks.
        if (!oldState.isAir()) return;

        BlockState chainState = Blocks.CHAIN.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
        // Flag 3 updates neighbours and sends the change to clients.
        world.setBlock(pos, chainState, 3);

        // The position is stored immutable, so a mutable position passed in cannot later change
        // the record.
        TEMP_CHAIN_BLOCKS.add(new TempChainBlock(world, pos.immutable(), oldState, targetUUID, life));
    }

    /**
     * Reverts and forgets every chain block recorded for this target in this level.
     */
    private static void cleanupChainBlocksFor(ServerLevel world, UUID targetUUID) {
        for (TempChainBlock record : TEMP_CHAIN_BLOCKS) {
            if (record.level == world && record.targetUUID.equals(targetUUID)) {
                // Only a block that is still a chain is reverted, so a block placed there since is
                // not turned back into air.
                if (record.level.getBlockState(record.pos).is(Blocks.CHAIN)) {
                    record.level.setBlock(record.pos, record.oldState, 3);
                }
                TEMP_CHAIN_BLOCKS.remove(record);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Ages every chain record once per server tick, whatever level it is in, and reverts the
        // block when its life runs out.
        for (TempChainBlock record : TEMP_CHAIN_BLOCKS) {
            record.life--;

            if (record.life <= 0) {
                if (record.level.getBlockState(record.pos).is(Blocks.CHAIN)) {
                    record.level.setBlock(record.pos, record.oldState, 3);
                }
                TEMP_CHAIN_BLOCKS.remove(record);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The list lives only in memory, so all remaining chains are reverted before shutdown to
        // keep them out of the saved world.
        for (TempChainBlock record : TEMP_CHAIN_BLOCKS) {
            if (record.level.getBlockState(record.pos).is(Blocks.CHAIN)) {
                record.level.setBlock(record.pos, record.oldState, 3);
            }
        }
        TEMP_CHAIN_BLOCKS.clear();
    }

    /**
     * Runs each tick while the target is bound: it re-freezes the target, pins its position and
     * rotation, renews the effects and counts the timer down. A timer of 60 gives 60 frozen ticks;
     * the next tick sees 0 and clears the bind.
     */
    private static void tickCrucified(LivingEntity target) {
        ServerLevel world = (ServerLevel) target.level();
        CompoundTag data = target.getPersistentData();

        int timer = data.getInt("ReaperRobeCrucifyTimer");

        // A larger stored timer is capped at 60.
        if (timer > FIXED_CRUCIFY_TICKS) {
            timer = FIXED_CRUCIFY_TICKS;
            data.putInt("ReaperRobeCrucifyTimer", timer);
        }

        if (timer <= 0) {
            clearCrucify(target);
            return;
        }

        // Keep the target frozen in place each tick
        target.setNoGravity(true);
        target.fallDistance = 0.0F;
        target.setDeltaMovement(0.0D, 0.0D, 0.0D);
        target.hurtMarked = true;

        // AI, attack target and path are reset every tick in case anything re-enabled them during
        // the bind.
        if (target instanceof Mob mob) {
            if (!mob.isNoAi()) mob.setNoAi(true);
            mob.setTarget(null);
            mob.getNavigation().stop();
        }

        applySpeedZero(target);

        // Teleporting to the lifted point each tick undoes any push the target got since the last
        // tick.
        if (data.contains("ReaperRobeCrucifyX")) {
            target.teleportTo(
                    data.getDouble("ReaperRobeCrucifyX"),
                    data.getDouble("ReaperRobeCrucifyY"),
                    data.getDouble("ReaperRobeCrucifyZ")
            );
        }

        if (data.contains("ReaperRobeLockedYRot")) {
            lockCrucifyRotation(target, data.getFloat("ReaperRobeLockedYRot"), data.getFloat("ReaperRobeLockedXRot"));
        }

        // Every 10 ticks the effects are renewed for 15 ticks, so the copies overlap and never
        // lapse during the bind.
        if (timer % 10 == 0) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 255, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 15, 10, false, false));
        }

        if (timer % 5 == 0) {
            LostSagaParticleHelper.force(world, PURPLE_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.65D, target.getZ(), 3, 0.25D, 0.25D, 0.25D, 0.01D);
            LostSagaParticleHelper.force(world, DARK_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.65D, target.getZ(), 2, 0.25D, 0.25D, 0.25D, 0.01D);
        }

        data.putInt("ReaperRobeCrucifyTimer", timer - 1);
    }

    // Ends the crucify and restores the target; also clears the undead reaper variant's state
    private static void clearCrucify(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        // Read before anything is removed, so the closing smoke and sound play only if a bind was
        // active; the false payload is sent either way.
        boolean wasCrucified = data.getBoolean("ReaperRobeCrucified") || target.getTags().contains("ReaperRobeCrucified");

        data.putInt("ReaperRobeCrucifyTimer", 0);
        // Keys under both the ReaperRobe and UndeadReaper prefixes are cleared, so a bind stored
        // under either ends here.
        data.putInt("UndeadReaperCrucifyTimer", 0);

        data.remove("ReaperRobeCrucifyX");
        data.remove("ReaperRobeCrucifyY");
        data.remove("ReaperRobeCrucifyZ");
        data.remove("ReaperRobeCrucified");
        data.remove("ReaperRobeTPoseVisual");
        data.remove("ReaperRobeLockedYRot");
        data.remove("ReaperRobeLockedXRot");

        data.remove("UndeadReaperCrucifyX");
        data.remove("UndeadReaperCrucifyY");
        data.remove("UndeadReaperCrucifyZ");
        data.remove("UndeadReaperCrucified");

        target.removeTag("ReaperRobeCrucified");
        target.removeTag("ReaperRobeTPoseVisual");
        target.removeTag("UndeadReaperCrucified");

        PacketDistributor.sendToAllPlayers(new ReaperCrucifyPayload(target.getUUID(), false));

        if (target.level() instanceof ServerLevel clearWorld) {
            cleanupChainBlocksFor(clearWorld, target.getUUID());
        }

        // The original position is restored before the saved keys are removed further down; the
        // ReaperRobe key wins over the UndeadReaper one.
        if (data.contains("ReaperRobeOriginalX")) {
            target.teleportTo(
                    data.getDouble("ReaperRobeOriginalX"),
                    data.getDouble("ReaperRobeOriginalY"),
                    data.getDouble("ReaperRobeOriginalZ")
            );
        } else if (data.contains("UndeadReaperOriginalX")) {
            target.teleportTo(
                    data.getDouble("UndeadReaperOriginalX"),
                    data.getDouble("UndeadReaperOriginalY"),
                    data.getDouble("UndeadReaperOriginalZ")
            );
        }

        // With no saved value, gravity falls back to on; the AI flag below falls back the same
        // way.
        if (data.contains("ReaperRobeSavedNoGravity")) {
            target.setNoGravity(data.getBoolean("ReaperRobeSavedNoGravity"));
        } else if (data.contains("UndeadReaperSavedNoGravity")) {
            target.setNoGravity(data.getBoolean("UndeadReaperSavedNoGravity"));
        } else {
            target.setNoGravity(false);
        }

        if (target instanceof Mob mob) {
            if (data.contains("ReaperRobeSavedNoAi")) {
                mob.setNoAi(data.getBoolean("ReaperRobeSavedNoAi"));
            } else if (data.contains("UndeadReaperSavedNoAi")) {
                mob.setNoAi(data.getBoolean("UndeadReaperSavedNoAi"));
            } else {
                mob.setNoAi(false);
            }
            mob.setTarget(null);
            mob.getNavigation().stop();
        }

        removeSpeedZero(target);
        target.setDeltaMovement(0.0D, 0.0D, 0.0D);
        target.fallDistance = 0.0F;
        target.hurtMarked = true;

        // Only remove effects strong enough to have come from the crucify
        if (target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
            MobEffectInstance slow = target.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // Amplifiers 255 and 10 are the ones this class applies; weaker slowness or weakness
            // from other sources is kept.
            if (slow != null && slow.getAmplifier() >= 255) target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }

        if (target.hasEffect(MobEffects.WEAKNESS)) {
            MobEffectInstance weak = target.getEffect(MobEffects.WEAKNESS);
            if (weak != null && weak.getAmplifier() >= 10) target.removeEffect(MobEffects.WEAKNESS);
        }

        // The saved keys are removed last because the restore steps above read them.
        data.remove("ReaperRobeOriginalX");
        data.remove("ReaperRobeOriginalY");
        data.remove("ReaperRobeOriginalZ");
        data.remove("ReaperRobeSavedNoGravity");
        data.remove("ReaperRobeSavedNoAi");
        data.remove("UndeadReaperOriginalX");
        data.remove("UndeadReaperOriginalY");
        data.remove("UndeadReaperOriginalZ");
        data.remove("UndeadReaperSavedNoGravity");
        data.remove("UndeadReaperSavedNoAi");

        if (wasCrucified && target.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(), 12, 0.35D, 0.45D, 0.35D, 0.03D);
            world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0F, 1.1F);
        }
    }

    /**
     * Sets the previous-tick rotations too, so nothing is left to interpolate between ticks and
     * neither body nor head can turn.
     */
    private static void lockCrucifyRotation(LivingEntity target, float yRot, float xRot) {
        target.setYRot(yRot);
        target.setXRot(xRot);
        target.yRotO = yRot;
        target.xRotO = xRot;
        target.yBodyRot = yRot;
        target.yBodyRotO = yRot;
        target.yHeadRot = yRot;
        target.yHeadRotO = yRot;
    }

    /**
     * ADD_MULTIPLIED_BASE with -1 adds minus the base value, bringing speed to zero. The
     * hasModifier check stops repeated ticks from adding the same id again.
     */
    private static void applySpeedZero(LivingEntity living) {
        AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        if (!speed.hasModifier(REAPER_SPEED_LOCK_ID)) {
            speed.addTransientModifier(new AttributeModifier(REAPER_SPEED_LOCK_ID, -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Removing by id leaves any other speed modifiers in place.
     */
    private static void removeSpeedZero(LivingEntity living) {
        AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.hasModifier(REAPER_SPEED_LOCK_ID)) {
            speed.removeModifier(REAPER_SPEED_LOCK_ID);
        }
    }

    /**
     * Client-only tooltip for the robe, run at lowest priority so it works on the lines other
     * handlers have already added.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ReaperRobeTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.REAPER_ROBE.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Existing "Slot:" lines are removed before this handler adds its own, so the slot
            // line appears once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // The shown cooldown uses the viewing player's armor cooldown reduction, or none when
            // the event has no player.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0F;

            // Example: level 30 with cdr 0.2 gives 15 * 0.8 = 12, shown as "12s (-20%)".
            float cdSec = getCdSecRaw(effectiveLvl) * (1.0F - cdr);
            float ccSec = getCcSec(effectiveLvl);

            String cdText = clean(cdSec);
            String ccText = clean(ccSec);
            // The reduction shows as a truncated whole percentage: 0.255 shows as -25%.
            String cdrText = cdr > 0.0F ? " §a(-" + (int) (cdr * 100.0F) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:reaper_robe")).withColor(0xFFFFFF));

            // The first line is replaced with the icon glyph and "Reaper Robe +" followed by the
            // raw GearLevel, not the clamped one.
            event.getToolTip().set(0, Component.literal("")
                    .append(iconComp)
                    .append(Component.literal(" §eReaper Robe +" + lvl)));

            String pad = "§r         ";
            int i = 1;

            // Each line is inserted just after the one before, so the stats follow the title in
            // this order.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            // Shows the passive level clamped to 0..30, the same value onPlayerTick uses for the
            // bonuses.
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Knocks out an opponent and launches them upward"));
            // The CC and CD lines come from the same helpers and constants as the server, so
            // changing FIXED_CRUCIFY_TICKS or the cooldown formula changes them too.
            event.getToolTip().add(i++, Component.literal(" §7CC: " + ccText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
