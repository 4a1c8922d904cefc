/*
 * Runs a server-side armor skill with three parts. A cast spends gauge and starts a recast window
 * in which the player is rooted, invisible and immune to damage, and can blink up to three times
 * by attacking or recasting. Each landing marks nearby non-allied living entities with stacking
 * marks, and those marks drive timed behaviour on every entity tick. The skill state lives in tags
 * on each entity's persistent data: castSkill and startParasitePhase set the flags, onServerTick
 * counts them down and resolves landings, and finishParasitePhase clears them and starts the
 * cooldown. While the armor is active, the tick also keeps armor, toughness and knockback
 * modifiers scaled to the gear level, and two payloads copy mark and camera state into client-side
 * tags.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class ParasiteArmorHandler {

    /**
     * Length of the recast window, 120 ticks or 6 seconds at 20 ticks per second. Each blink
     * resets the window to this full value.
     */
    private static final int PARASITE_RECAST_WINDOW_TICKS = 120;
    /**
     * Horizontal radius of the landing mark. applyParasiteLandingEffect cuts its square search box
     * down to a circle with a squared-distance test against this value.
     */
    private static final double PARASITE_LANDING_RADIUS = 6.0;
    /**
     * The vertical band searched at a landing runs from 0.25 below the player's feet to 2 above
     * them.
     */
    private static final double PARASITE_LANDING_Y_MIN_OFFSET = -0.25;
    private static final double PARASITE_LANDING_Y_MAX_OFFSET = 2.0;

    /**
     * Decides which entities a landing skips. A null owner means no entity counts as an ally.
     * Teammates are found through isAlliedTo, and owned pets and armor stands always count as
     * allies. The UUID checks inside the "summon" branch are repeated without that condition
     * below, so any entity whose persistent data holds a matching OwnerUUID, SummonMasterUUID or
     * Master counts as an ally, whatever its type id.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) {
            return false;
        }

        if (e == owner) {
            return true;
        }

        if (e instanceof Player p) {
            return owner.isAlliedTo(p);
        }

        if (e instanceof TamableAnimal tamed && tamed.isOwnedBy(owner)) {
            return true;
        }

        if (e instanceof ArmorStand) {
            return true;
        }

        // Only the path of the registry key is tested, so the namespace plays no part in the
        // "summon" match.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                return true;
            }

            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                return true;
            }

            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) {
                return true;
            }
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
            return true;
        }

        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
            return true;
        }

        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) {
            return true;
        }

        return false;
    }

    /**
     * Reads the GearLevel int from the stack's custom data. A missing component or tag reads as 0,
     * and Math.max then raises it to 1, so every level formula below starts at level 1.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
        return Math.max(1, lvl);
    }

    /**
     * Cooldown before the cooldown reduction is applied. Level 1 gives 1200 ticks. Level 30 gives
     * 1200 - round(29 × 20.689655) = 1200 - 600 = 600 ticks.
     */
    private static int getRawCooldownTicks(int effectiveLvl) {
        return 1200 - Math.round((effectiveLvl - 1) * 20.689655F);
    }

    /**
     * Ticks each landing adds to a target's mark timer. Level 1 gives 100. Level 30 gives 100 +
     * round(29 × 3.4482758) = 200.
     */
    private static int getStackDurationTicks(int effectiveLvl) {
        return 100 + Math.round((effectiveLvl - 1) * 3.4482758F);
    }

    /**
     * Formats to one decimal with the ROOT locale so the separator is always a dot, then strips
     * ".0". For example, 2.0 becomes "2", 12.5 stays "12.5" and 10.0 becomes "10".
     */
    private static String fmt(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Sets the invisible flag without any duration, so ticks only guards against non-positive
     * calls. The flag stays on until clearParasiteCastInvis runs, and onServerTick sets it again
     * on each active tick.
     */
    private static void applyParasiteCastInvis(ServerPlayer player, int ticks) {
        if (player == null || ticks <= 0) {
            return;
        }
        player.setInvisible(true);
    }

    private static void clearParasiteCastInvis(ServerPlayer player) {
        if (player == null) {
            return;
        }
        player.setInvisible(false);
    }

    /**
     * Registers both payloads as server-to-client. The handlers only write client-side tags and
     * never touch the server copies.
     */
    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {

        @SubscribeEvent
        public static void registerPayloads(RegisterPayloadHandlersEvent event) {
            PayloadRegistrar registrar = event.registrar("lost_saga_item");

            // enqueueWork moves the write onto the client's main thread. The values go into the
            // Client tags, which are kept apart from the Server tags that the server counts down.
            registrar.playToClient(SyncParasiteMarkPayload.TYPE, SyncParasiteMarkPayload.STREAM_CODEC, (payload, context) -> {
                context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player != null) {
                        player.getPersistentData().putInt("ParasiteMarkClient", payload.mark());
                        player.getPersistentData().putInt("ParasiteTimerClient", payload.ticks());
                    }
                });
            });

            // Any positive value turns the camera flag on, and 0 turns it off.
            registrar.playToClient(SyncParasiteCameraPayload.TYPE, SyncParasiteCameraPayload.STREAM_CODEC, (payload, context) -> {
                context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player != null) {
                        player.getPersistentData().putBoolean("ParasiteArmorCameraClient", payload.active() > 0);
                    }
                });
            });
        }
    }

    /**
     * Entry point of the skill, run on the server only. Once the phase is active, a recast becomes
     * a blink, subject only to the blink input cooldown. The global-cast, cooldown, armor and
     * gauge checks apply only to a fresh cast.
     */
    public static void castSkill(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.level().isClientSide()) {
            return;
        }

        CompoundTag pData = player.getPersistentData();

        // This return also happens when the input cooldown blocks the blink, so a recast can never
        // start a second phase.
        if (pData.getBoolean("ParasiteArmorActive")) {
            if (pData.getInt("ParasiteBlinkInputCD") <= 0) {
                triggerParasiteBlink(player);
            }
            return;
        }

        if (GlobalCastHandler.isCasting(player)) {
            return;
        }

        if (pData.getInt("ParasiteArmor_CD") > 0) {
            return;
        }

        // If no active parasite armor is found, the cast does nothing and no gauge is spent.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_ARMOR.get()).ifPresent(result -> {
            int effectiveLvl = getEffectiveLevel(result.stack());

            // Gauge is taken only after the armor is found. If 3.0 cannot be paid, the phase does
            // not start.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D)) {
                return;
            }

            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

            int rawCd = getRawCooldownTicks(effectiveLvl);
            // Cooldown reduction scales the raw cooldown. For example, level 1 with a cdr of 0.2
            // gives round(1200 × 0.8) = 960 ticks. The result is only stored here and takes effect
            // when the phase finishes.
            int cdTicks = Math.round(rawCd * (1.0F - cdr));
            int stackDurationTicks = getStackDurationTicks(effectiveLvl);

            startParasitePhase(player, cdTicks, stackDurationTicks);
        });
    }

    /**
     * Resets every phase tag, so state from an earlier phase cannot leak into this one. The cast
     * starts with 3 blink charges and a 6-tick input delay, so the same click cannot blink at
     * once.
     */
    private static void startParasitePhase(ServerPlayer player, int cooldownTicks, int stackDurationTicks) {
        CompoundTag data = player.getPersistentData();

        data.putBoolean("ParasiteArmorActive", true);
        data.putInt("ParasiteArmorTimer", PARASITE_RECAST_WINDOW_TICKS);
        data.putInt("ParasiteBlinkLeft", 3);
        data.putInt("ParasiteBlinkInputCD", 6);
        // The slot selected at cast time is stored here, and onServerTick forces it back each tick
        // so the hotbar cannot change during the phase.
        data.putInt("ParasiteLockedHotbar", player.getInventory().selected);
        data.putBoolean("ParasiteLandingPending", false);
        data.putBoolean("ParasiteEndAfterLanding", false);
        data.putInt("ParasiteArmorSavedCD", cooldownTicks);
        data.putInt("ParasiteEffectStackDurationTicks", stackDurationTicks);

        // These three tags are zeroed at each cast start.
        data.putInt("Parasite_PreTimer", 0);
        data.putInt("Parasite_ComboWindow", 0);
        data.putInt("Parasite_ComboState", 0);

        // Slowness with amplifier 255 for 220 ticks, with no particles or icon. onServerTick keeps
        // refreshing it while the phase lasts.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, PARASITE_RECAST_WINDOW_TICKS + 100, 255, false, false, false));
        applyParasiteCastInvis(player, PARASITE_RECAST_WINDOW_TICKS + 100);

        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.75F);

        ServerLevel world = (ServerLevel) player.level();
        spawnFallingTotemRing(world, player.getX(), player.getY(), player.getZ());
        // Tells the casting player's client to switch its camera flag on. finishParasitePhase
        // sends the matching 0.
        PacketDistributor.sendToPlayer(player, new SyncParasiteCameraPayload(1));
    }

    /**
     * Draws a spiral of 9 rings with 32 points each, 288 particles in all. t runs from 0 to 1
     * across the layers, so each ring drops from baseY+2.35 to baseY+0.35 while its start angle
     * turns by up to 0.85π. For example, layer 4 has t = 0.5, sits at y = baseY+1.35 and is turned
     * by 0.425π.
     */
    private static void spawnFallingTotemRing(ServerLevel world, double cx, double baseY, double cz) {
        int layers = 9;
        int points = 32;

        double topY = baseY + 2.35D;
        double bottomY = baseY + 0.35D;
        double radius = 0.85D;

        for (int layer = 0; layer < layers; layer++) {
            double t = (double) layer / (layers - 1);
            double y = topY - ((topY - bottomY) * t);
            double layerRotation = t * Math.PI * 0.85D;

            for (int i = 0; i < points; i++) {
                double angle = layerRotation + (i * Math.PI * 2.0D / points);
                double x = cx + Math.cos(angle) * radius;
                double z = cz + Math.sin(angle) * radius;

                LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, x, y, z, 1, 0.0D, -0.10D, 0.0D, 0.035D);
            }
        }

        world.playSound(null, cx, baseY + 1.0D, cz, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.55F, 1.65F);
    }

    /**
     * Ends the phase. It is reached from timeout, from the final landing, from removing the armor
     * and from logout, and only logout passes false. The saved cooldown is read before its tag is
     * removed at the end.
     */
    private static void finishParasitePhase(ServerPlayer player, boolean startCooldown) {
        CompoundTag data = player.getPersistentData();

        int savedCooldown = data.getInt("ParasiteArmorSavedCD");

        data.putBoolean("ParasiteArmorActive", false);
        data.putInt("ParasiteArmorTimer", 0);
        data.putInt("ParasiteBlinkLeft", 0);
        data.putInt("ParasiteBlinkInputCD", 0);
        data.remove("ParasiteLockedHotbar");
        data.putBoolean("ParasiteLandingPending", false);
        data.putBoolean("ParasiteEndAfterLanding", false);

        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        clearParasiteCastInvis(player);
        // The camera off signal is sent whether or not a cooldown starts.
        PacketDistributor.sendToPlayer(player, new SyncParasiteCameraPayload(0));

        if (startCooldown) {
            // A missing or zero saved value falls back to the level-1 cooldown of 1200 ticks. Both
            // the tag countdown that castSkill checks and the item cooldown are set.
            int cooldown = savedCooldown > 0 ? savedCooldown : 1200;
            data.putInt("ParasiteArmor_CD", cooldown);
            player.getCooldowns().addCooldown(LostSagaItemModItems.PARASITE_ARMOR.get(), cooldown);
        }

        data.remove("ParasiteArmorSavedCD");
        data.remove("ParasiteEffectStackDurationTicks");
    }

    /**
     * Spends one charge and moves the player toward the crosshair. Callers check the input
     * cooldown, and this method checks the charge count. Each blink restores the full 120-tick
     * window and marks a landing as pending, which onServerTick resolves once the player touches
     * the ground.
     */
    private static void triggerParasiteBlink(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int left = data.getInt("ParasiteBlinkLeft");

        if (left <= 0) {
            return;
        }

        ServerLevel world = (ServerLevel) player.level();
        // Blinks reach at most 3.5 blocks from the eyes.
        Vec3 target = getSightTeleportPoint(player, 3.5D);

        // The player lands up to 3 blocks above the hit point, below any block overhead, with a
        // small downward velocity. hurtMarked pushes the new motion to the client.
        Vec3 head = target.add(0.0D, player.getBbHeight(), 0.0D);
        HitResult ceiling = world.clip(new ClipContext(head, head.add(0.0D, 3.0D, 0.0D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double lift = ceiling.getType() == HitResult.Type.MISS ? 3.0D : Math.max(0.0D, ceiling.getLocation().y - head.y);
        player.teleportTo(target.x, target.y + lift, target.z);
        player.setDeltaMovement(0.0D, -0.08D, 0.0D);
        player.fallDistance = 0.0F;
        player.hurtMarked = true;

        // The 6-tick input delay keeps an attack event and the swing check in onServerTick from
        // spending two charges on the same click.
        data.putInt("ParasiteBlinkLeft", left - 1);
        data.putInt("ParasiteBlinkInputCD", 6);
        data.putInt("ParasiteArmorTimer", PARASITE_RECAST_WINDOW_TICKS);
        data.putBoolean("ParasiteLandingPending", true);

        // With the starting 3 charges, the third blink sets this flag, so the phase ends as soon
        // as that blink lands.
        if (left - 1 <= 0) {
            data.putBoolean("ParasiteEndAfterLanding", true);
        }

        world.playSound(null, target.x, target.y, target.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.25F);
        LostSagaParticleHelper.force(world, ParticleTypes.REVERSE_PORTAL, target.x, target.y + 1.0D, target.z, 35, 0.45D, 1.0D, 0.45D, 0.06D);
    }

    private static Vec3 getSightTeleportPoint(ServerPlayer player, double maxRange) {
        ServerLevel world = (ServerLevel) player.level();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(maxRange));

        HitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // A block hit returns a point off the block's surface, clear of it by the player's
        // hitbox. A miss measures the full range from the feet position, not the eye.
        if (hit.getType() != HitResult.Type.MISS && hit instanceof BlockHitResult blockHit) {
            Direction face = blockHit.getDirection();
            double halfWidth = player.getBbWidth() / 2.0D;
            // Worked example with a 0.6-wide, 1.8-tall hitbox: a hit on a block's west face, with
            // step X of -1, is moved 0.3 west. A hit on a ceiling, the DOWN face, is moved 1.8
            // down so the head stays below it.
            return hit.getLocation().add(face.getStepX() * halfWidth, face == Direction.DOWN ? -player.getBbHeight() : 0.0D, face.getStepZ() * halfWidth);
        }

        return player.position().add(look.scale(maxRange));
    }

    /**
     * Draws 12 filled rings, with radii from 0.5 to 6.0 in steps of 0.5. Each ring has max(12, r ×
     * 12) points, so it grows from 12 points at r = 0.5 to 72 at r = 6. Even points are totem
     * particles and odd points are green dust. The marks are applied at the feet height, without
     * the 0.15 lift the particles use.
     */
    private static void spawnParasiteLandingCircle(ServerLevel world, ServerPlayer player) {
        double cx = player.getX();
        double cy = player.getY() + 0.15D;
        double cz = player.getZ();

        for (double r = 0.5; r <= PARASITE_LANDING_RADIUS; r += 0.5D) {
            int points = Math.max(12, (int) (r * 12.0D));

            for (int i = 0; i < points; i++) {
                double angle = (i * Math.PI * 2.0D / points);
                double x = cx + Math.cos(angle) * r;
                double z = cz + Math.sin(angle) * r;

                if (i % 2 == 0) {
                    LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, x, cy, z, 1, 0.0D, 0.08D, 0.0D, 0.02D);
                } else {
                    LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.20F, 1.00F, 0.35F), 1.15F), x, cy, z, 1, 0.0D, 0.05D, 0.0D, 0.01D);
                }
            }
        }

        applyParasiteLandingEffect(world, player, cx, player.getY(), cz);
        world.playSound(null, cx, cy, cz, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.9F, 1.45F);
    }

    /**
     * A stored duration of zero or less, such as the tag being gone, falls back to 100 ticks. The
     * AABB is a square 12 blocks across, and the squared-distance test below trims it to a circle
     * of radius 6.
     */
    private static void applyParasiteLandingEffect(ServerLevel world, ServerPlayer owner, double cx, double baseY, double cz) {
        CompoundTag ownerData = owner.getPersistentData();
        int stackDurationTicks = ownerData.getInt("ParasiteEffectStackDurationTicks");

        if (stackDurationTicks <= 0) {
            stackDurationTicks = 100;
        }

        AABB area = new AABB(cx - PARASITE_LANDING_RADIUS, baseY + PARASITE_LANDING_Y_MIN_OFFSET, cz - PARASITE_LANDING_RADIUS, cx + PARASITE_LANDING_RADIUS, baseY + PARASITE_LANDING_Y_MAX_OFFSET, cz + PARASITE_LANDING_RADIUS);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
            if (!target.isAlive() || isAlly(target, owner)) {
                continue;
            }

            double dx = target.getX() - cx;
            double dz = target.getZ() - cz;

            if ((dx * dx + dz * dz) > (PARASITE_LANDING_RADIUS * PARASITE_LANDING_RADIUS)) {
                continue;
            }

            CompoundTag targetData = target.getPersistentData();

            int currentMark = targetData.getInt("ParasiteMarkServer");
            // Marks go up by one per landing and stop at 3. A negative stored mark is treated as 0
            // first.
            int nextMark = Math.min(3, Math.max(0, currentMark) + 1);

            int currentTimer = Math.max(0, targetData.getInt("ParasiteTimerServer"));
            // Timers add up rather than reset. For example, a target with 40 ticks left, hit with
            // a 100-tick stack, goes to 140.
            int nextTimer = currentTimer + stackDurationTicks;

            targetData.putInt("ParasiteMarkServer", nextMark);
            targetData.putInt("ParasiteTimerServer", nextTimer);

            // Only player targets are synced, since only they have a client that reads the mark
            // tags.
            if (target instanceof ServerPlayer targetPlayer) {
                PacketDistributor.sendToPlayer(targetPlayer, new SyncParasiteMarkPayload(nextMark, nextTimer));
            }
        }
    }

    /**
     * Runs after each player tick on the server. The cooldown countdown and the attribute upkeep
     * run every tick, even outside a phase. Everything after the ActiveArmor check applies only
     * during a phase.
     */
    @SubscribeEvent
    public static void onServerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag pData = player.getPersistentData();

        int cd = pData.getInt("ParasiteArmor_CD");

        if (cd > 0) {
            pData.putInt("ParasiteArmor_CD", cd - 1);
        }

        // getAttribute can return null, so each modifier step below is guarded.
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "parasite_armor_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "parasite_armor_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "parasite_armor_kb");

        // Bonuses grow linearly with level. For example, level 3 gives +1.002 armor, +0.501
        // toughness and +0.03 knockback resistance. A modifier is replaced only when it is missing
        // or off by more than 0.001, so it is not re-added on every tick. Transient modifiers are
        // not saved with the player.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_ARMOR.get()).ifPresentOrElse(result -> {
            int effectiveLvl = getEffectiveLevel(result.stack());
            double armorBonus = effectiveLvl * 0.334D;
            double toughBonus = effectiveLvl * 0.167D;
            double kbBonus = effectiveLvl * 0.01D;

            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(idArmor);
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001D) {
                    armorAttr.removeModifier(idArmor);
                    armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001D) {
                    toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001D) {
                    kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });

        if (!pData.getBoolean("ParasiteArmorActive")) {
            return;
        }

        // Losing the armor mid-phase ends the phase and still starts the cooldown.
        if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_ARMOR.get()).isEmpty()) {
            finishParasitePhase(player, true);
            return;
        }

        if (pData.getInt("ParasiteBlinkInputCD") > 0) {
            pData.putInt("ParasiteBlinkInputCD", pData.getInt("ParasiteBlinkInputCD") - 1);
        }

        // A swingTime of 1 is treated as the first tick of an arm swing. Clearing the swing right
        // away stops it from counting as a second blink on later ticks.
        if (player.swingTime == 1 && pData.getInt("ParasiteBlinkInputCD") <= 0) {
            player.swinging = false;
            player.swingTime = 0;
            triggerParasiteBlink(player);
        }

        int lockedSlot = pData.getInt("ParasiteLockedHotbar");

        // Only slots 0 to 8 are applied, so a missing or out-of-range value leaves the selection
        // alone.
        if (lockedSlot >= 0 && lockedSlot <= 8) {
            player.getInventory().selected = lockedSlot;
        }

        // A 20-tick slowness is added every tick, so the root stays on for as long as the phase
        // lasts. Fall distance is cleared so blink drops do no damage.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 255, false, false, false));
        applyParasiteCastInvis(player, 40);
        player.fallDistance = 0.0F;

        // While a landing is pending, horizontal motion is zeroed but vertical motion is kept, so
        // the player falls straight down. The first tick on the ground draws the circle, applies
        // the marks and may end the phase. hurtMarked sends the changed motion to the client.
        if (pData.getBoolean("ParasiteLandingPending")) {
            player.setDeltaMovement(0.0D, player.getDeltaMovement().y, 0.0D);
            player.hurtMarked = true;

            if (player.onGround()) {
                pData.putBoolean("ParasiteLandingPending", false);
                spawnParasiteLandingCircle(world, player);

                if (pData.getBoolean("ParasiteEndAfterLanding")) {
                    finishParasitePhase(player, true);
                    return;
                }
            }
        } else {
            // With no landing pending, the player is fully rooted. The small downward speed in the
            // air pulls the player back to the ground.
            double yLock = player.onGround() ? 0.0D : -0.08D;
            player.setDeltaMovement(0.0D, yLock, 0.0D);
            player.hurtMarked = true;
        }

        // Blinks reset this timer to 120, so the phase ends 120 ticks after the cast or the last
        // blink if no landing ended it first. A phase that ended on landing returned above, so
        // this count is skipped for it.
        int timer = pData.getInt("ParasiteArmorTimer") - 1;
        pData.putInt("ParasiteArmorTimer", timer);

        if (timer <= 0) {
            finishParasitePhase(player, true);
        }
    }

    /**
     * Runs for every living entity on the server. A mark counts down only while both its value and
     * its timer are positive. At expiry both are zeroed, the zombie StartY is cleared, and marked
     * players get a 0,0 sync. The effects stack by tier, so a higher mark keeps all the lower-tier
     * behaviour.
     */
    @SubscribeEvent
    public static void onMobTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity mob) || mob.level().isClientSide()) {
            return;
        }

        CompoundTag tData = mob.getPersistentData();

        int mark = tData.getInt("ParasiteMarkServer");
        int timer = tData.getInt("ParasiteTimerServer");

        if (mark <= 0 || timer <= 0) {
            return;
        }

        tData.putInt("ParasiteTimerServer", timer - 1);

        if (timer - 1 <= 0) {
            tData.putInt("ParasiteMarkServer", 0);
            tData.putInt("ParasiteTimerServer", 0);
            tData.remove("StartY");

            if (mob instanceof ServerPlayer targetPlayer) {
                PacketDistributor.sendToPlayer(targetPlayer, new SyncParasiteMarkPayload(0, 0));
            }

            return;
        }

        ServerLevel world = (ServerLevel) mob.level();
        int tick = mob.tickCount;

        double orbitSpeed = tick * 0.2D;

        // The mark count sets how many particles orbit at radius 1 around the entity's mid-height.
        // They are evenly spaced, so a mark of 3 places them 120° apart, and the orbit turns 0.2
        // radians per tick.
        for (int i = 0; i < mark; i++) {
            double offsetAngle = orbitSpeed + (i * (Math.PI * 2.0D / mark));
            double r = 1.0D;

            LostSagaParticleHelper.force(world, ParticleTypes.TOTEM_OF_UNDYING, mob.getX() + Math.cos(offsetAngle) * r, mob.getY() + mob.getBbHeight() / 2.0F, mob.getZ() + Math.sin(offsetAngle) * r, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Marked players get only the particles. The forced movement below applies to other
        // entities only.
        if (mob instanceof Player) {
            return;
        }

        if (mark >= 1) {
            if (tick % 10 == 0) {
                // nextFloat() - 0.5 falls in [-0.5, 0.5), so each turn, made every 10 ticks, is at
                // most 90° either way. The body rotation is set to match so the mob faces its new
                // heading.
                mob.setYRot(mob.getYRot() + (world.random.nextFloat() - 0.5F) * 180.0F);
                mob.yBodyRot = mob.getYRot();
            }

            Vec3 look = mob.getLookAngle();
            // Horizontal speed is forced to 0.2 along the facing every tick, and vertical speed is
            // kept, so the mob keeps walking in its random heading.
            mob.setDeltaMovement(look.x * 0.2D, mob.getDeltaMovement().y, look.z * 0.2D);
        }

        if (mark >= 2) {
            if (tick % 15 == 0 && mob.onGround()) {
                mob.jumpFromGround();
            }

            if (tick % 30 == 0) {
                // Every 30 ticks, non-player mobs with a mark of 2 or more target a random living
                // entity within 5 blocks, which can be a mob of their own kind.
                List<LivingEntity> near = world.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(5), e -> e != mob);

                if (!near.isEmpty() && mob instanceof Mob m) {
                    m.setTarget(near.get(world.random.nextInt(near.size())));
                }
            }
        }

        if (mark >= 3) {
            // Every 10 ticks a skeleton turns 45° and fires with itself as the target.
            if (mob instanceof Skeleton skele && tick % 10 == 0) {
                skele.setYRot(skele.getYRot() + 45.0F);
                skele.performRangedAttack(skele, 0.1F);
            } else if (mob instanceof Zombie zombie) {
                if (!zombie.getPersistentData().contains("StartY")) {
                    zombie.getPersistentData().putDouble("StartY", zombie.getY());
                }

                if (tick % 15 == 0) {
                    if (zombie.getY() < zombie.getPersistentData().getDouble("StartY") + 5.0D) {
                        BlockPos pos = zombie.blockPosition().below();

                        // Only an empty or replaceable block under the zombie is turned into dirt,
                        // so solid ground is never overwritten.
                        if (world.isEmptyBlock(pos) || world.getBlockState(pos).canBeReplaced()) {
                            world.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
                            zombie.setDeltaMovement(0.0D, 0.45D, 0.0D);
                        }
                    } else {
                        zombie.setDeltaMovement(0.0D, -1.0D, 0.0D);
                    }
                }

                // StartY is written once per mark and removed when the mark expires. The zombie
                // pillars up on dirt until 5 blocks above it, then is pushed down.
            } else if (mob instanceof Creeper creeper) {
                // Every 30 ticks a creeper shows 20 dust puffs in random colours, plays a firework
                // blast and sets its swell direction to -1.
                if (tick % 30 == 0) {
                    for (int i = 0; i < 20; i++) {
                        float r = world.random.nextFloat();
                        float g = world.random.nextFloat();
                        float b = world.random.nextFloat();

                        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(r, g, b), 1.5F), creeper.getX(), creeper.getY() + 1.0D, creeper.getZ(), 1, 0.5D, 0.5D, 0.5D, 0.1D);
                    }

                    world.playSound(null, creeper.blockPosition(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.HOSTILE, 1.0F, 1.0F);
                    creeper.setSwellDir(-1);
                }
            } else if (mob instanceof IronGolem golem) {
                // The golem gets a fresh rose bush in its main hand on every tick.
                golem.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ROSE_BUSH));

                // Every 20 ticks the golem walks toward the first player found within 10 blocks
                // and drops its attack target.
                if (tick % 20 == 0) {
                    List<Player> players = world.getEntitiesOfClass(Player.class, golem.getBoundingBox().inflate(10));

                    if (!players.isEmpty() && mob instanceof Mob m) {
                        m.getNavigation().moveTo(players.get(0), 1.2D);
                    }

                    golem.setTarget(null);
                }
            } else if (mob instanceof Slime slime) {
                // A slime on the ground is launched upward at 1.5 every 40 ticks.
                if (tick % 40 == 0 && slime.onGround()) {
                    slime.setDeltaMovement(0.0D, 1.5D, 0.0D);
                }
            } else if (mob instanceof Villager villager) {
                LostSagaParticleHelper.force(world, ParticleTypes.HEART, villager.getX(), villager.getY() + 2.0D, villager.getZ(), 2, 0.2D, 0.2D, 0.2D, 0.0D);

                // Every 60 ticks a baby zombie with an iron helmet spawns at the villager's
                // position, for as long as the villager stays marked.
                if (tick % 60 == 0) {
                    Zombie baby = EntityType.ZOMBIE.create(world);

                    if (baby != null) {
                        baby.setBaby(true);
                        baby.moveTo(villager.position());
                        baby.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                        world.addFreshEntity(baby);
                    }
                }
            } else if (!(mob instanceof Chicken) && !(mob instanceof Cow) && !(mob instanceof Pig) || mob.isVehicle()) {
                // Every 40 ticks, each living entity within 10 blocks is pulled to a random spot
                // within ±1 block of the enderman, at the enderman's height.
                if (mob instanceof EnderMan ender) {
                    if (tick % 40 == 0) {
                        List<LivingEntity> near = world.getEntitiesOfClass(LivingEntity.class, ender.getBoundingBox().inflate(10), e -> e != ender);

                        for (LivingEntity v : near) {
                            v.teleportTo(ender.getX() + (world.random.nextDouble() - 0.5D) * 2.0D, ender.getY(), ender.getZ() + (world.random.nextDouble() - 0.5D) * 2.0D);
                        }
                    }
                } else if (mob instanceof Sheep sheep) {
                    // DyeColor has 16 values, so this picks any colour and changes the sheep's
                    // wool on every tick.
                    sheep.setColor(DyeColor.values()[world.random.nextInt(16)]);
                    LostSagaParticleHelper.force(world, ParticleTypes.NOTE, sheep.getX(), sheep.getY() + 1.0D, sheep.getZ(), 1, 0.5D, 0.5D, 0.5D, 0.0D);
                } else {
                    // Any other marked entity turns 30° per tick and hops every 10 ticks while on
                    // the ground.
                    mob.setYRot(mob.getYRot() + 30.0F);

                    if (tick % 10 == 0 && mob.onGround()) {
                        mob.jumpFromGround();
                    }
                }
            } else if (tick % 20 == 0) {
                // Unridden chickens, cows and pigs seek out a nearby non-animal and let it mount them
                List<LivingEntity> near = world.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(8), e -> e != mob && !(e instanceof Animal));

                if (!near.isEmpty()) {
                    // The first entity found becomes the target. Once it comes within 2 blocks it
                    // mounts the animal, and from then on the animal is a vehicle and takes the
                    // spin-and-hop branch above.
                    LivingEntity master = near.get(0);

                    if (mob instanceof Mob m) {
                        m.getNavigation().moveTo(master, 1.5D);
                    }

                    if (mob.distanceTo(master) < 2.0D) {
                        master.startRiding(mob);
                    }
                }
            }
        }
    }

    /**
     * During a phase, all incoming damage to the player is cancelled.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * Attacks made during a phase deal no hit and become blinks instead. Both this path and the
     * swing check share the input cooldown.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            event.setCanceled(true);

            if (player.getPersistentData().getInt("ParasiteBlinkInputCD") <= 0) {
                triggerParasiteBlink(player);
            }
        }
    }

    /**
     * Left-clicking a block during a phase breaks nothing and blinks instead, under the same input
     * cooldown.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            event.setCanceled(true);

            if (player.getPersistentData().getInt("ParasiteBlinkInputCD") <= 0) {
                triggerParasiteBlink(player);
            }
        }
    }

    /**
     * Item use is blocked for the length of the phase.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * Block interaction is blocked during a phase.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * Entity interaction is blocked during a phase.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * Ends an active phase without starting a cooldown. The flags live in persistent data, so
     * without this the player could log back in still marked as active.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.getPersistentData().getBoolean("ParasiteArmorActive")) {
            finishParasitePhase(player, false);
        }
    }

    /**
     * Carries a target's mark count and remaining ticks, written as two fixed-size ints in that
     * order.
     */
    public record SyncParasiteMarkPayload(int mark, int ticks) implements CustomPacketPayload {
        public static final Type<SyncParasiteMarkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sync_parasite_mark"));
        public static final StreamCodec<FriendlyByteBuf, SyncParasiteMarkPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.INT, SyncParasiteMarkPayload::mark, ByteBufCodecs.INT, SyncParasiteMarkPayload::ticks, SyncParasiteMarkPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A single int used as an on/off camera flag: the server sends 1 when a phase starts and 0
     * when it ends.
     */
    public record SyncParasiteCameraPayload(int active) implements CustomPacketPayload {
        public static final Type<SyncParasiteCameraPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sync_parasite_camera"));
        public static final StreamCodec<FriendlyByteBuf, SyncParasiteCameraPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.INT, SyncParasiteCameraPayload::active, SyncParasiteCameraPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
