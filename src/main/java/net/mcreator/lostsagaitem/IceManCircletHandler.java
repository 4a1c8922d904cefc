/*
 * Implements a helmet-slot curio skill that drops falling ice blocks on a target. A cast
 * ray-traces up to 40 blocks, picks the nearest non-ally living entity on that line or else the
 * first block hit, spends 3 gauge, starts a cooldown, and caches the target and gear stats in the
 * player's persistent NBT. The per-player tick counts the cooldown and an 8-tick windup down, then
 * runs a zone that draws a ring, may slow enemies, and spawns one to three item-display "bombs" 13
 * blocks above the target at intervals. Each bomb's own entity tick moves it down and either
 * explodes it into area freeze damage or discards it. A client-only nested class rewrites the item
 * tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummProcedure;
import net.minecraft.client.gui.screens.Screen;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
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
public class IceManCircletHandler {

    private static final Random random = new Random();
    /**
     * Id of the transient movement-speed modifier; the player tick replaces it only when it is
     * missing or its amount has changed.
     */
    private static final ResourceLocation ICE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "iceman_speed_bonus");
    /**
     * The display item is looked up by this id first, then by the alternate id below, and falls
     * back to packed ice if neither is registered.
     */
    private static final ResourceLocation ICEMAN_BLOCK_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "iceman_block");
    private static final ResourceLocation ICEMAN_BLOCK_ID_ALT = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "icemanblock");

    /**
     * Decides who the skill spares, and every damage, slow and targeting path goes through it. A
     * null owner yields false. Other players count only when on the owner's team. Villagers and
     * armor stands are always spared, whoever owns them.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        
        // Summon checks
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // The contains checks guard the UUID reads, so entities without these keys fall through to
        // false.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        
        return false;
    }

    /**
     * Server-side cast entry point. The gates run in order: global cast lock, active circlet,
     * cooldown and windup both zero, a valid target, then gauge. The gauge is spent only after a
     * target is found, so a failed aim costs nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_MAN_CIRCLET.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // The windup counter also blocks recasting, so a second cast cannot overwrite the
            // cached target during the 8 ticks before the zone starts.
            if (pData.getInt("IceMan_CD") > 0 || pData.getInt("IceMan_AnimDelay") > 0) return;

            ServerLevel world = (ServerLevel) player.level();
            double reach = 40.0;
            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = start.add(look.scale(reach));
            
            Vec3 targetPos = null;
            LivingEntity lockedTarget = null;
            double closestDist = Double.MAX_VALUE;
            
            // Broad phase: the player's box is stretched 40 blocks along the look vector and grown
            // by 1, so every entity near the ray becomes a candidate for the exact test below.
            AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
                if (e == player || !e.isAlive() || isAlly(e, player)) continue;
                // Exact test: each candidate box, grown by 0.5, must intersect the eye-to-end
                // segment. The winner is the candidate closest to the player by squared distance,
                // not the first one along the ray.
                if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                    double d = player.distanceToSqr(e);
                    if (d < closestDist) { closestDist = d; lockedTarget = (LivingEntity) e; }
                }
            }

            if (lockedTarget != null) {
                targetPos = lockedTarget.position();
            } else {
                // Only used when no entity was hit; fluids are ignored, so aiming at water finds
                // the block beneath it.
                HitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (blockHit.getType() != HitResult.Type.MISS) {
                    targetPos = blockHit.getLocation();
                }
            }

            if (targetPos == null) {
                // The true flag sends this to the action bar rather than chat.
                player.displayClientMessage(Component.literal("§c[!] No target or ground in sight!"), true);
                return;
            }

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ItemStack stack = result.stack();
            // Missing custom data reads as level 0, which effectiveLvl below treats as level 1.
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Cooldown in ticks shrinks linearly from 600 at level 1 to 400 at level 30. At level
            // 15: round(14*200/29)=97, giving 503, and a 0.2 helmet CDR then gives
            // round(503*0.8)=402.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 200f / 29f); 
            int finalCd = Math.round(rawCd * (1f - cdr)); 
            
            // The NBT counter is the real gate, counted down in the player tick. The item cooldown
            // only shows the overlay, and login restores it from this counter.
            pData.putInt("IceMan_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ICE_MAN_CIRCLET.get(), finalCd);

            // The 8-tick cast lock matches the 8-tick windup stored below.
            GlobalCastHandler.lockPlayerCast(player, 8);
            
            LssummProcedure.execute(player);
            
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.5f, 0.8f);

            // Target position, level and evolution are cached at cast time, so the later drops use
            // these values even if the helmet is removed or changed during the windup.
            pData.putInt("IceMan_AnimDelay", 8);
            pData.putDouble("IceMan_TargetX", targetPos.x); pData.putDouble("IceMan_TargetY", targetPos.y); pData.putDouble("IceMan_TargetZ", targetPos.z);
            pData.putInt("IceMan_LvlCache", effectiveLvl);
            pData.putInt("IceMan_EvoCache", evo);
        });
    }

    /**
     * Item cooldowns are not kept across a relog, so the remaining NBT ticks are reapplied to keep
     * the overlay in step with the real gate.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("IceMan_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.ICE_MAN_CIRCLET.get(), cd);
        }
    }

    /**
     * Runs once per server player per tick, in three stages: sync the speed modifier, count the
     * cooldown and windup down, then advance the active zone.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_MAN_CIRCLET.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Speed bonus as a fraction of base speed: 0 at level 1, 0.3 at level 30, and
            // 14*0.3/29≈0.145 at level 15.
            double bonus = (effectiveLvl - 1) * 0.3d / 29d; 
            if (speedAttr != null) {
                // Replacing only on a change above 0.001 avoids removing and re-adding the
                // modifier every tick. At level 1 nothing is added.
                if (!speedAttr.hasModifier(ICE_SPEED_ID) || Math.abs(speedAttr.getModifier(ICE_SPEED_ID).amount() - bonus) > 0.001) {
                    speedAttr.removeModifier(ICE_SPEED_ID);
                    if (effectiveLvl > 1) speedAttr.addTransientModifier(new AttributeModifier(ICE_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> { if (speedAttr != null && speedAttr.hasModifier(ICE_SPEED_ID)) speedAttr.removeModifier(ICE_SPEED_ID); });

        // Cooldown & Anim Delay
        int cd = nbt.getInt("IceMan_CD");
        // The cooldown counts down whether or not the circlet is still worn.
        if (cd > 0) nbt.putInt("IceMan_CD", cd - 1);

        int delay = nbt.getInt("IceMan_AnimDelay");
        if (delay > 0) {
            nbt.putInt("IceMan_AnimDelay", delay - 1);
            // The zone starts on the tick the windup runs from 1 to 0, eight ticks after a cast.
            if (delay == 1) {
                nbt.putBoolean("IceMan_ZoneActive", true);
                int evo = nbt.getInt("IceMan_EvoCache");
                // Wave count: evolution 2 gives 2, evolution 3 or more gives 3, and anything else
                // gives 1.
                nbt.putInt("IceMan_WavesLeft", evo == 2 ? 2 : (evo >= 3 ? 3 : 1)); 
                // The first block drops after this 20-tick timer runs out. Later waves use 25
                // ticks.
                nbt.putInt("IceMan_DropTimer", 20);
            }
        }

        // Zone Tick Update
        if (nbt.getBoolean("IceMan_ZoneActive")) {
            double tx = nbt.getDouble("IceMan_TargetX"); double ty = nbt.getDouble("IceMan_TargetY"); double tz = nbt.getDouble("IceMan_TargetZ");
            int evo = nbt.getInt("IceMan_EvoCache");
            // The ring radius grows from 4.5 to 5.5 at evolution 1 or higher, and the slow box
            // below uses the same radius.
            double rad = evo >= 1 ? 5.5 : 4.5; 

            spawnIceCircle(world, tx, ty, tz, rad);

            if (evo >= 1) {
                // A square box from 1 below to 3 above the target. Slowness II for 20 ticks,
                // without particles, is reapplied every tick, so it lasts about a second after an
                // enemy leaves.
                AABB sa = new AABB(tx-rad, ty-1, tz-rad, tx+rad, ty+3, tz+rad);
                for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, sa, e -> !isAlly(e, player))) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false));
                }
            }

            int dt = nbt.getInt("IceMan_DropTimer");
            // Each wave spawns one block. With 3 waves the count goes 3→2→1 across two drops, the
            // third drop finds 1 and ends the zone, so exactly three blocks fall.
            if (dt <= 0) {
                // A fresh cluster id per drop means discard and explosion only touch this wave's
                // display.
                String clusterId = UUID.randomUUID().toString();
                // Spawns 13 blocks above the target and passes the target height as the block's
                // stop level.
                spawnIceManDisplayBlock(world, player, tx, ty + 13.0, tz, ty, clusterId, nbt.getInt("IceMan_LvlCache"));
                if (nbt.getInt("IceMan_WavesLeft") > 1) { nbt.putInt("IceMan_WavesLeft", nbt.getInt("IceMan_WavesLeft") - 1); nbt.putInt("IceMan_DropTimer", 25); } 
                else nbt.putBoolean("IceMan_ZoneActive", false);
            } else { nbt.putInt("IceMan_DropTimer", dt - 1); }
        }
    }

    /**
     * Called every tick while the zone is active. The loop visits 120 points at 3° steps with two
     * dust layers each. Every 6° (60 points) it adds inner and outer dust 0.08 off the radius, and
     * every 18° (20 points) a snowflake.
     */
    private static void spawnIceCircle(ServerLevel world, double tx, double ty, double tz, double rad) {
        DustParticleOptions blueDust = new DustParticleOptions(new Vector3f(0.32f, 0.70f, 1.00f), 0.95f);
        DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.62f, 0.90f, 1.00f), 0.90f);
        DustParticleOptions whiteDust = new DustParticleOptions(new Vector3f(0.96f, 0.99f, 1.00f), 0.80f);

        for (int i = 0; i < 360; i += 3) {
            double angle = Math.toRadians(i);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            double x = tx + cos * rad;
            double z = tz + sin * rad;

            // LostSagaParticleHelper.force is the only particle path used in this class.
            LostSagaParticleHelper.force(world, blueDust, x, ty + 0.14, z, 1, 0.006, 0.004, 0.006, 0.0);
            LostSagaParticleHelper.force(world, iceDust, x, ty + 0.20, z, 1, 0.005, 0.004, 0.005, 0.0);

            if (i % 6 == 0) {
                double innerX = tx + cos * (rad - 0.08);
                double innerZ = tz + sin * (rad - 0.08);
                double outerX = tx + cos * (rad + 0.08);
                double outerZ = tz + sin * (rad + 0.08);

                LostSagaParticleHelper.force(world, whiteDust, innerX, ty + 0.18, innerZ, 1, 0.004, 0.003, 0.004, 0.0);
                LostSagaParticleHelper.force(world, iceDust, outerX, ty + 0.22, outerZ, 1, 0.004, 0.003, 0.004, 0.0);
            }

            if (i % 18 == 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, ty + 0.25, z, 1, 0.012, 0.006, 0.012, 0.004);
            }
        }
    }

    /**
     * Builds the three-float NBT list used for the display's scale and translation vectors.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        return list;
    }

    /**
     * Builds a four-float quaternion list; (0,0,0,1) is the identity rotation used for both
     * rotations.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        list.add(FloatTag.valueOf(w));
        return list;
    }

    /**
     * The item registry returns air for unknown ids, which is what the two air checks test.
     */
    private static ItemStack getIcemanBlockStack() {
        Item item = BuiltInRegistries.ITEM.get(ICEMAN_BLOCK_ID);
        if (item == Items.AIR) item = BuiltInRegistries.ITEM.get(ICEMAN_BLOCK_ID_ALT);
        if (item == Items.AIR) item = Items.PACKED_ICE;
        return new ItemStack(item);
    }

    /**
     * Round-trips the entity through NBT. It saves the current state, overwrites the billboard,
     * item, transformation and interpolation fields, and loads the result back, so untouched
     * fields keep their values.
     */
    private static void setupIcemanDisplay(Display.ItemDisplay display) {
        CompoundTag tag = new CompoundTag();
        display.saveWithoutId(tag);

        tag.putString("billboard", "fixed");

        ItemStack itemStack = getIcemanBlockStack();
        // The item is written as an id-and-count compound in the form the display's load reads.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        CompoundTag itemTag = new CompoundTag();
        itemTag.putString("id", itemId.toString());
        itemTag.putInt("count", 1);
        tag.put("item", itemTag);

        CompoundTag transformation = new CompoundTag();
        // Uniform 3.5 scale makes the single item render as a large block.
        transformation.put("scale", floatList3(3.5f, 3.5f, 3.5f));
        transformation.put("translation", floatList3(0.0f, 0.0f, 0.0f));
        transformation.put("left_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
        transformation.put("right_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
        tag.put("transformation", transformation);

        // One-tick interpolation and teleport smoothing let the per-tick teleports in the fall
        // render as smooth motion.
        tag.putInt("interpolation_duration", 1);
        tag.putInt("teleport_duration", 1);

        display.load(tag);
    }

    /**
     * Burst of dust, snowflakes and a low-pitched glass sound at the spawn point above the target.
     */
    private static void spawnIceSummonDust(ServerLevel world, double x, double y, double z) {
        DustParticleOptions blueDust = new DustParticleOptions(new Vector3f(0.35f, 0.72f, 1.00f), 1.35f);
        DustParticleOptions whiteDust = new DustParticleOptions(new Vector3f(0.95f, 0.98f, 1.00f), 1.05f);
        DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.65f, 0.92f, 1.00f), 1.15f);

        LostSagaParticleHelper.force(world, blueDust, x, y + 0.15, z, 32, 0.75, 0.25, 0.75, 0.035);
        LostSagaParticleHelper.force(world, whiteDust, x, y + 0.20, z, 18, 0.55, 0.18, 0.55, 0.025);
        LostSagaParticleHelper.force(world, iceDust, x, y + 0.45, z, 20, 0.45, 0.45, 0.45, 0.025);
        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y + 0.35, z, 24, 0.65, 0.35, 0.65, 0.030);

        world.playSound(null, x, y, z, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.9f, 0.65f);
    }

    /**
     * Larger, wider burst at the point where a bomb explodes.
     */
    private static void spawnIceBreakDust(ServerLevel world, double x, double y, double z) {
        DustParticleOptions deepBlue = new DustParticleOptions(new Vector3f(0.22f, 0.55f, 1.00f), 1.25f);
        DustParticleOptions iceBlue = new DustParticleOptions(new Vector3f(0.58f, 0.88f, 1.00f), 1.10f);
        DustParticleOptions whiteIce = new DustParticleOptions(new Vector3f(0.98f, 1.00f, 1.00f), 0.95f);

        LostSagaParticleHelper.force(world, deepBlue, x, y + 0.65, z, 42, 1.15, 0.55, 1.15, 0.075);
        LostSagaParticleHelper.force(world, iceBlue, x, y + 0.65, z, 52, 1.35, 0.65, 1.35, 0.090);
        LostSagaParticleHelper.force(world, whiteIce, x, y + 0.75, z, 34, 1.00, 0.55, 1.00, 0.065);
        LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y + 0.85, z, 46, 1.25, 0.75, 1.25, 0.070);
        LostSagaParticleHelper.force(world, ParticleTypes.POOF, x, y + 0.45, z, 18, 0.55, 0.35, 0.55, 0.045);
    }

    /**
     * If the display cannot be created, nothing spawns and the wave is still counted as used.
     */
    private static void spawnIceManDisplayBlock(ServerLevel world, ServerPlayer player, double x, double y, double z, double targetY, String clusterId, int lvl) {
        Display.ItemDisplay ice = EntityType.ITEM_DISPLAY.create(world);
        if (ice != null) {
            setupIcemanDisplay(ice);
            ice.setPos(x, y, z);

            // The random yaw is stored in NBT and reapplied every tick, so teleports do not reset
            // the block's facing.
            float yaw = world.random.nextFloat() * 360f;
            ice.setYRot(yaw);
            ice.setXRot(0f);

            ice.addTag("IceMan_Bomb_Display");
            ice.setNoGravity(true);

            spawnIceSummonDust(world, x, y, z);
            
            CompoundTag data = ice.getPersistentData();
            // This persistent flag, not the scoreboard tag above, is what the entity tick filters
            // on.
            data.putBoolean("IceMan_Bomb_Display", true);
            data.putString("ClusterID", clusterId); 
            data.putUUID("IceOwner", player.getUUID());
            data.putInt("IceMan_Lvl", lvl); 
            data.putDouble("TargetY", targetY);
            // Constant fall speed in blocks per tick. From 13 above the target it reaches the stop
            // level (targetY+0.55) after 16 ticks.
            data.putDouble("IceVelY", -0.78); 
            data.putFloat("IceYaw", yaw);
            data.putInt("IceLifeTick", 0);

            // Added only after all data is set, so its first tick reads complete NBT.
            world.addFreshEntity(ice);
        }
    }

    /**
     * Fires for every server entity every tick; only displays carrying the bomb flag go on.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        if (entity instanceof Display.ItemDisplay display && display.getPersistentData().getBoolean("IceMan_Bomb_Display")) {
            tickIceManDisplayBlock(display);
        }
    }

    private static void tickIceManDisplayBlock(Display.ItemDisplay display) {
        if (!(display.level() instanceof ServerLevel world)) return;

        CompoundTag data = display.getPersistentData();
        String myId = data.getString("ClusterID");
        UUID ownerId = data.getUUID("IceOwner");
        // getPlayerByUUID only searches this level, so an owner who is offline or in another
        // dimension gives null. The block then hits nobody and deals no damage, but still falls
        // and explodes at its stop level.
        Player owner = world.getPlayerByUUID(ownerId);
        double targetY = data.getDouble("TargetY");

        int life = data.getInt("IceLifeTick") + 1;
        data.putInt("IceLifeTick", life);

        // Hard cap of 120 ticks, after which the cluster is removed quietly without particles or
        // damage.
        if (life > 120) {
            discardIceCluster(world, display, myId, false);
            return;
        }

        double velY = data.getDouble("IceVelY");
        double nx = display.getX();
        // The velocity is never changed, so the fall is linear with no acceleration.
        double ny = display.getY() + velY;
        double nz = display.getZ();

        display.teleportTo(nx, ny, nz);
        display.setYRot(data.getFloat("IceYaw"));
        display.setXRot(0f);
        // Marks the entity so its new position is sent to clients this tick.
        display.hurtMarked = true;

        if (life % 2 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, nx, ny + 0.45, nz, 2, 0.18, 0.18, 0.18, 0.010);
        }

        // Contact box 2.4 wide, from 0.25 below to 1.9 above the block's position.
        AABB hitBox = new AABB(nx - 1.2, ny - 0.25, nz - 1.2, nx + 1.2, ny + 1.9, nz + 1.2);

        List<LivingEntity> ts = world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> owner != null && !isAlly(e, owner) && e.isAlive());
        // Explodes on the first enemy contact or once within 0.55 above target height. At 0.78 per
        // tick it ends between targetY+0.55 and targetY-0.23.
        if (!ts.isEmpty() || ny <= targetY + 0.55) {
            explodeIceCluster(world, display, myId, owner, targetY);
        }
    }

    /**
     * Removes every bomb display within 24 blocks that shares the cluster id, including the source
     * itself, which stops it from ticking or exploding again.
     */
    private static void discardIceCluster(ServerLevel world, Display.ItemDisplay source, String clusterId, boolean particles) {
        world.getEntitiesOfClass(Display.ItemDisplay.class, source.getBoundingBox().inflate(24.0), other ->
            other.getPersistentData().getBoolean("IceMan_Bomb_Display") &&
            other.getPersistentData().getString("ClusterID").equals(clusterId)
        ).forEach(other -> {
            if (particles) LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, other.getX(), other.getY(), other.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
            other.discard();
        });
    }

    /**
     * Particles come first, then the discard ends the display's ticking, then sound, then damage.
     */
    private static void explodeIceCluster(ServerLevel world, Display.ItemDisplay source, String clusterId, Player finalOwner, double targetY) {
        spawnIceBreakDust(world, source.getX(), source.getY(), source.getZ());
        discardIceCluster(world, source, clusterId, true);

        world.playSound(null, source.getX(), source.getY(), source.getZ(), SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 2f, 0.8f);

        int effectiveLvl = Math.max(1, source.getPersistentData().getInt("IceMan_Lvl"));
        // Damage grows from 20 at level 1 to 60 at level 30. Level 15 gives 20+14*40/29≈39.3, and
        // a 0.25 damage bonus raises that to about 49.1.
        float baseDmg = 20f + ((effectiveLvl - 1) * 40f / 29f);
        float finalDmg = finalOwner != null ? baseDmg * (1f + GlobalSkillDamageHelper.getDamageBonus(finalOwner)) : baseDmg;
        
        // The box is 10×10 across, centred on the block's final x and z, but its height of 5 runs
        // from targetY-1 to targetY+4 whatever height the block exploded at.
        AABB damageArea = new AABB(source.getX()-5.0, targetY-1.0, source.getZ()-5.0, source.getX()+5.0, targetY+4.0, source.getZ()+5.0);
        world.getEntitiesOfClass(LivingEntity.class, damageArea).forEach(e -> {
            if (finalOwner != null && !isAlly(e, finalOwner)) {
                // Clearing the invulnerability frames lets the hit land even right after other
                // damage, such as a previous wave.
                e.invulnerableTime = 0; 
                e.hurt(world.damageSources().freeze(), finalDmg);
                // Slowness III for 60 ticks.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                e.hurtMarked = true;
            }
        });
    }

    /**
     * Client-only tooltip handler. LOWEST priority makes it run after other handlers have added
     * lines, so it can strip and rewrite them.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class IceManTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ICE_MAN_CIRCLET.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Drops any existing "Slot:" lines so only the one inserted below remains.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
            // Same cooldown formula as the cast, in seconds: 30 at level 1 and 20 at level 30. The
            // CDR here is applied to seconds without rounding to ticks.
            float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1f - cdr);

            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            float rawDmg = 20f + ((effectiveLvl - 1) * 40f / 29f);
            float finalDmg = rawDmg * (1f + bonusDmg);

            // Formats to one decimal and drops ".0", so 30.0 shows as "30" and 25.2 stays "25.2".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // The int cast truncates the percent, so 0.155 shows as 15.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr*100) + "%)" : "";
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:ice_man_circlet")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            String evoName = evo > 0 ? " Evolution " + (evo == 1 ? "I" : evo == 2 ? "II" : "III") : "";
            // Replaces the first line with the font icon, level and evolution numeral. Any
            // evolution other than 1 or 2 shows as III.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Iceman Circlet +" + lvl + evoName)));

            // Shows the speed bonus as a whole percent matching the modifier: level 15 gives
            // round(14*30/29)=14.
            int speedVal = Math.round((effectiveLvl - 1) * 30f / 29f);
            String pad = "§r         ";
            // Lines are inserted from index 1 upward, so they sit directly under the rewritten
            // name and above older lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
            event.getToolTip().add(i++, Component.literal(pad));
            
            event.getToolTip().add(i++, Component.literal("§fCast: Summon Ice block"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));
            // The evolution list appears only while Shift is held.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Slow Freeze Area"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : 2x Ice Block"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : 3x Ice Block"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
