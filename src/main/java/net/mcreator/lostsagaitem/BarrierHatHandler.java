/*
 * Runs a helmet-slot skill that spends 3 gauge and spawns one front wall, or with evolution level
 * 3 a front wall plus two side walls, as block displays in front of the player. Each wall segment
 * is tracked in a static map, and a server tick handler expires the entries. While an entry is
 * live, the handler draws particles and either reflects projectiles or knocks back and damages
 * non-allied living entities inside the wall's thin slab. An entity tick handler discards any
 * tagged wall display that has no live entry. Evolution level 2 or higher makes hits set a
 * corrosion counter, which per-entity ticks count down and which wears equipped gear whenever the
 * marked entity takes damage. The player tick counts down the cooldown kept in persistent data and
 * keeps a level-scaled speed modifier, login re-shows the remaining cooldown, and a client tooltip
 * rebuilds the item's lines.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModBlocks;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsstrangerProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BarrierHatHandler {

    /**
     * Keyed by a fresh random UUID per wall segment, not per player, so one cast can add up to
     * three entries; being static and in memory, the map is empty again after a restart while the
     * display entities remain in the world.
     */
    private static final Map<UUID, BarrierData> ACTIVE_BARRIERS = new HashMap<>();
    private static final Random random = new Random();
    /**
     * Fixed modifier id, so the speed bonus can be found, compared and replaced instead of
     * stacking.
     */
    private static final ResourceLocation BARRIER_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "barrier_speed_bonus");
    /**
     * Added to every spawned display so that onBarrierWallTick can recognise walls that no longer
     * have a map entry.
     */
    private static final String BARRIER_WALL_TAG = "lost_saga_item_barrier_wall";

    /**
     * Geometry of one wall segment: center is the bottom middle, rightDir runs along the wall,
     * forwardDir is its horizontal normal, and halfWidth and height bound the collision slab used
     * by processCollision and renderParticles.
     */
    private static class BarrierData {
        long expireTick;
        Vec3 center, rightDir, forwardDir;
        ServerLevel world;
        UUID ownerUUID;
        UUID displayUUID;
        double halfWidth, height;
        boolean corrosion;

        BarrierData(long et, Vec3 c, Vec3 rd, Vec3 fd, ServerLevel w, UUID owner, UUID disp, double halfWidth, double height, boolean corrosion) {
            this.expireTick = et; this.center = c; this.rightDir = rd; this.forwardDir = fd;
            this.world = w; this.ownerUUID = owner; this.displayUUID = disp;
            this.halfWidth = halfWidth; this.height = height; this.corrosion = corrosion;
        }
    }

    /**
     * Decides which entities the wall ignores. With a null owner, for example when the owner is
     * not found in the wall's level, nothing counts as an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;

        // Matches on the registry path only, lowercased; a type path containing "summon" is an
        // ally unless it also contains "boss".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Returns without effect on the client, for a dead or already casting player, without an
     * active hat, while the persistent cooldown is above zero, or when the gauge cannot pay.
     */
    public static void executeServerSkillLogic(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARRIER_HAT.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("BarrierHat_CD") <= 0) {
                // Requirement: 3 Gauge
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                ServerLevel world = (ServerLevel) player.level();

                // A missing custom data component or GearLevel reads as 0, and the next line lifts
                // that to level 1.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

                // Cooldown Calculation for Lv1-30
                // Starts at 600 (30s), decreases by 200 (10s) at Lv30. Lerps for midpoints.
                int rawCd = 600 - Math.round((effectiveLvl - 1) * 200f / 29f);
                // Level 15 gives 600 - round(14 * 200 / 29) = 600 - 97 = 503 raw ticks; with a
                // helmet CDR of 0.2 this becomes round(402.4) = 402 ticks.
                int cdTicks = Math.round(rawCd * (1.0f - cdr));

                // Duration Calculation for Lv1-30
                // Starts at 200 (10s), increases by 100 (5s) at Lv30.
                int durTicks = 200 + Math.round((effectiveLvl - 1) * 100f / 29f);

                // Locks casting through GlobalCastHandler for 14 ticks before any wall exists, so
                // the isCasting check above turns away repeated presses during that window.
                GlobalCastHandler.lockPlayerCast(player, 14);
                LsstrangerProcedure.execute(player);

                // --- SPAWN LOGIC ---
                CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                // Clamped to 0..3, so any stored value above 3 behaves as full evolution.
                int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));

                Vec3 p = player.position();
                Vec3 look = player.getLookAngle();
                Vec3 flatLook = new Vec3(look.x, 0, look.z);
                // When the player looks almost straight up or down, the horizontal part is near
                // zero and normalize would be meaningless, so the code falls back to +Z.
                if (flatLook.lengthSqr() < 0.001) {
                    flatLook = new Vec3(0, 0, 1);
                }
                flatLook = flatLook.normalize();

                // Uses the block Y under the player, so the wall base sits on whole-block height
                // rather than the player's exact Y.
                double groundY = player.blockPosition().getY();
                // Rotates the facing 90 degrees in the horizontal plane, (x, z) to (-z, x); facing
                // +Z (0, 1) gives right (-1, 0).
                Vec3 right = new Vec3(-flatLook.z, 0, flatLook.x).normalize();
                // Evolution 1 or higher widens the wall from 13 to 17 blocks and raises it from 5
                // to 7.
                double width = evo >= 1 ? 17.0 : 13.0;
                double height = evo >= 1 ? 7.0 : 5.0;
                double halfWidth = width * 0.5;
                boolean corrosion = evo >= 2;
                // The front wall is centered 2.5 blocks ahead of the player, on the ground level
                // found above.
                Vec3 mid = new Vec3(p.x + flatLook.x * 2.5, groundY, p.z + flatLook.z * 2.5);

                // Front segment: its length runs along right and its normal is the facing
                // direction.
                spawnBarrierSegment(world, player, mid, right, flatLook, player.getYRot(), width, height, durTicks, corrosion);

                if (evo >= 3) {
                    // At evolution 3 the width is always 17, so the side length is min(16, 16) =
                    // 16 and the max with 8 does not apply; the side center is pulled back 8
                    // blocks toward the player.
                    double sideLength = Math.max(8.0, Math.min(width - 1.0, 16.0));
                    Vec3 sideCenter = mid.subtract(flatLook.scale(sideLength * 0.5));
                    // halfWidth 8.5 gives an offset of 8.0, which places each side wall half a
                    // block inside the ends of the front wall.
                    double sideOffset = Math.max(0.0, halfWidth - 0.5);
                    // For the side walls the roles swap: the length runs along the facing, the
                    // normal is right or its reverse, and the yaw is turned by plus or minus 90
                    // degrees to match.
                    spawnBarrierSegment(world, player, sideCenter.add(right.scale(sideOffset)), flatLook, right, player.getYRot() + 90.0F, sideLength, height, durTicks, corrosion);
                    spawnBarrierSegment(world, player, sideCenter.add(right.scale(-sideOffset)), flatLook, right.scale(-1.0), player.getYRot() - 90.0F, sideLength, height, durTicks, corrosion);
                }
                world.playSound(null, mid.x, mid.y, mid.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.5f);

                // The persistent value is the cooldown that actually gates casting and is counted
                // down in onPlayerTick; the item cooldown only shows it on the hotbar.
                pData.putInt("BarrierHat_CD", cdTicks);
                player.getCooldowns().addCooldown(LostSagaItemModItems.BARRIER_HAT.get(), cdTicks);
            }
        });
    }

    /**
     * Builds the float lists that the display transformation expects in NBT.
     */
    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.valueOf(value));
        }
        return list;
    }

    /**
     * Round-trips the new display through saveWithoutId and load so that block_state, brightness
     * and transformation are applied through the entity's own NBT reading. The transform scales
     * one block to width by height by 0.5 and shifts it by half the width and a quarter block, so
     * the slab is centered on mid along its length and thickness and rises from mid.y.
     */
    private static void spawnBarrierSegment(ServerLevel world, ServerPlayer player, Vec3 mid, Vec3 widthDir, Vec3 normalDir, float yaw, double width, double height, int durTicks, boolean corrosion) {
        Display.BlockDisplay wall = EntityType.BLOCK_DISPLAY.create(world);
        // If the entity cannot be created, nothing is spawned and no map entry is added, so the
        // segment simply does not exist.
        if (wall == null) return;

        wall.setPos(mid.x, mid.y, mid.z);
        wall.setYRot(yaw);

        CompoundTag nbt = new CompoundTag();
        wall.saveWithoutId(nbt);
        nbt.put("block_state", NbtUtils.writeBlockState(LostSagaItemModBlocks.BARRIER_WALL.get().defaultBlockState()));

        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        nbt.put("brightness", brightness);

        CompoundTag transformNbt = new CompoundTag();
        transformNbt.put("scale", floatList((float) width, (float) height, 0.5f));
        transformNbt.put("translation", floatList((float) (-width * 0.5), 0.0f, -0.25f));
        // Identity quaternion (x, y, z, w); the same list is used for both rotations, leaving the
        // orientation entirely to the entity yaw.
        ListTag rotList = floatList(0.0f, 0.0f, 0.0f, 1.0f);
        transformNbt.put("left_rotation", rotList);
        transformNbt.put("right_rotation", rotList);
        nbt.put("transformation", transformNbt);
        wall.load(nbt);
        wall.addTag(BARRIER_WALL_TAG);

        world.addFreshEntity(wall);
        // Expiry is absolute game time plus the duration; the direction vectors are normalized
        // here so that the dot products in processCollision measure distances in blocks.
        ACTIVE_BARRIERS.put(UUID.randomUUID(), new BarrierData(world.getGameTime() + durTicks, mid, widthDir.normalize(), normalDir.normalize(), world, player.getUUID(), wall.getUUID(), width * 0.5, height, corrosion));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The expiry clock is taken from the overworld, while each entry's own stored level is
        // used for particles, entity lookups and discarding.
        ServerLevel world = event.getServer().overworld();
        long currentTick = world.getGameTime();
        List<UUID> toRemove = new ArrayList<>();
        // Expired keys are collected and removed after the loop, because removing from a HashMap
        // during forEach throws ConcurrentModificationException.
        ACTIVE_BARRIERS.forEach((uuid, data) -> {
            if (currentTick < data.expireTick) {
                // Particles are drawn every sixth tick only; collision runs every tick while the
                // entry is live.
                if (currentTick % 6 == 0) renderParticles(data.world, data);
                processCollision(data.world, data);
            } else {
                // If the display is not loaded, getEntity returns null and the entry is dropped
                // anyway; the tagged entity is then removed by onBarrierWallTick once it ticks
                // again.
                Entity disp = data.world.getEntity(data.displayUUID);
                if (disp != null) disp.discard();
                toRemove.add(uuid);
            }
        });
        toRemove.forEach(ACTIVE_BARRIERS::remove);
    }

    @SubscribeEvent
    public static void onBarrierWallTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        // Only server-side entities carrying the wall tag are checked, so the linear scan over the
        // map stays limited to wall displays.
        if (e.level().isClientSide() || !e.getTags().contains(BARRIER_WALL_TAG)) return;
        // A wall display with no live entry (expired while unloaded, or left from a previous
        // run) is removed when it ticks again.
        for (BarrierData data : ACTIVE_BARRIERS.values()) {
            if (e.getUUID().equals(data.displayUUID)) return;
        }
        e.discard();
    }

    /**
     * Emits two points per call at random places on the wall face, spread over the full length and
     * height and within plus or minus 0.25 blocks of thickness; each point also has a 1 in 8
     * chance of an extra WAX_ON particle.
     */
    private static void renderParticles(ServerLevel world, BarrierData data) {
        for (int i = 0; i < 2; i++) {
            double offsetW = (random.nextFloat() - 0.5) * (data.halfWidth * 2);
            double offsetH = random.nextFloat() * data.height;
            double offsetD = (random.nextFloat() - 0.5) * 0.5;
            double px = data.center.x + data.rightDir.x * offsetW + data.forwardDir.x * offsetD;
            double py = data.center.y + offsetH;
            double pz = data.center.z + data.rightDir.z * offsetW + data.forwardDir.z * offsetD;
            LostSagaParticleHelper.force(world, ParticleTypes.FALLING_HONEY, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            if (random.nextInt(8) == 0) LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static void processCollision(ServerLevel world, BarrierData data) {
        // Axis-aligned broad-phase box of halfWidth plus 1 around the center on both X and Z,
        // large enough for any wall facing; the exact test below uses the wall's own axes.
        AABB area = new AABB(data.center.x - data.halfWidth - 1, data.center.y - 1, data.center.z - data.halfWidth - 1, data.center.x + data.halfWidth + 1, data.center.y + data.height + 1, data.center.z + data.halfWidth + 1);
        // When the owner is not in this level, isAlly treats no entity as an ally and the damage
        // source falls back to generic.
        Player owner = world.getPlayerByUUID(data.ownerUUID);

        world.getEntitiesOfClass(Entity.class, area, e -> e.isAlive() && !isAlly(e, owner)).forEach(e -> {
            Vec3 diff = e.position().subtract(data.center);
            double dotForward = diff.dot(data.forwardDir);
            double dotRight = diff.dot(data.rightDir);
            // Entities beyond either end of the wall's length are skipped.
            if (Math.abs(dotRight) > data.halfWidth) return;

            // The slab is under 1 block on each side of the wall plane and extends half a block
            // below the base and above the top.
            if (e.getY() >= data.center.y - 0.5 && e.getY() <= data.center.y + data.height + 0.5 && Math.abs(dotForward) < 1.0) {
                if (e instanceof Projectile proj) {
                    Vec3 vel = proj.getDeltaMovement();
                    // The projectile is reversed and sped up by a factor of 1.2, so a velocity of
                    // (0, 0, 1) becomes (0, 0, -1.2); this repeats on each tick it stays inside
                    // the slab.
                    proj.setDeltaMovement(vel.scale(-1.2));
                    LostSagaParticleHelper.force(world, ParticleTypes.CRIT, e.getX(), e.getY(), e.getZ(), 5, 0.1, 0.1, 0.1, 0.1);
                } else if (e instanceof LivingEntity living) {
                    // Pushes the entity away on the side it is already on; an entity exactly on
                    // the plane (dot product of 0) is pushed backward.
                    double pushMultiplier = dotForward > 0.0 ? 1.0 : -1.0;
                    living.setDeltaMovement(data.forwardDir.x * pushMultiplier * 1.5, 0.3, data.forwardDir.z * pushMultiplier * 1.5);
                    living.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().generic(), 20.0f);
                    if (data.corrosion) {
                        // Each hit resets the counter to 200 ticks rather than adding to it.
                        living.getPersistentData().putInt("BarrierCorrosionTicks", 200);
                    }
                    // Marks the velocity change so the server sends the new motion to the client.
                    living.hurtMarked = true;
                    LostSagaParticleHelper.force(world, ParticleTypes.FLASH, living.getX(), living.getY() + 1, living.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onCorrosionEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide()) return;
        int ticks = living.getPersistentData().getInt("BarrierCorrosionTicks");
        if (ticks <= 0) return;
        // At 1 the key is removed instead of being written as 0, so the counter leaves no data
        // behind once it runs out.
        if (ticks <= 1) living.getPersistentData().remove("BarrierCorrosionTicks");
        else living.getPersistentData().putInt("BarrierCorrosionTicks", ticks - 1);
    }

    @SubscribeEvent
    public static void onCorrosionDamage(LivingIncomingDamageEvent event) {
        LivingEntity living = event.getEntity();
        if (living == null || living.level().isClientSide()) return;
        if (living.getPersistentData().getInt("BarrierCorrosionTicks") <= 0) return;

        // Every damage event taken while the counter is positive wears each damageable item in
        // every equipment slot by 3 durability.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack gear = living.getItemBySlot(slot);
            if (!gear.isEmpty() && gear.isDamageableItem()) {
                gear.hurtAndBreak(3, living, slot);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("BarrierHat_CD");
        // Stops at 0 and never goes negative, which is the value executeServerSkillLogic requires
        // before a cast.
        if (cd > 0) {
            nbt.putInt("BarrierHat_CD", cd - 1);
        }

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARRIER_HAT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Speed Bonus 0 at Lv1, 0.30 at Lv30
            double bonus = (effectiveLvl - 1) * 0.30 / 29.0;

            if (speedAttr != null) {
                // The modifier is rebuilt only when it is missing or its amount differs by more
                // than 0.001, so a steady level leaves it untouched. Level 15 gives 14 * 0.30 / 29
                // ≈ 0.145, which multiplies base speed by about 1.145.
                if (!speedAttr.hasModifier(BARRIER_SPEED_ID) || Math.abs(speedAttr.getModifier(BARRIER_SPEED_ID).amount() - bonus) > 0.001) {
                    speedAttr.removeModifier(BARRIER_SPEED_ID);
                    // At level 1 the bonus is zero, so no modifier is added after the removal.
                    if (effectiveLvl > 1) {
                        speedAttr.addTransientModifier(new AttributeModifier(BARRIER_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // Remove speed if item is not active
            if (speedAttr != null && speedAttr.hasModifier(BARRIER_SPEED_ID)) {
                speedAttr.removeModifier(BARRIER_SPEED_ID);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("BarrierHat_CD");
            // Re-applies the remaining persistent cooldown as an item cooldown so that the hotbar
            // display matches it again after login.
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.BARRIER_HAT.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BarrierHatTooltip {
        /**
         * LOWEST priority runs this after other listeners have added their lines, including any
         * "Slot:" line that the next steps remove.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.BARRIER_HAT.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // CDR comes from the viewing player and is 0 when there is none.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;

            // Formulas for Tooltip (Lv1-30)
            float durSec = (200f + Math.round((effectiveLvl - 1) * 100f / 29f)) / 20f;
            // Uses the same formulas as the server, converted to seconds; level 1 shows a 30 s
            // cooldown and a 10 s duration.
            float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // Formats to one decimal and strips ".0", so 30.0 shows as "30" while 25.2 stays
            // "25.2".
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(Locale.ROOT, "%.1f", durSec).replace(".0", "");
            // The percentage is truncated to a whole number, so a CDR of 0.157 shows as -15%.
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            // The icon is a single character drawn with the item's own font in white.
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:barrier_hat")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            // Evolution is not clamped here, so any stored value above 2 is shown as III.
            String evoSuffix = evo > 0 ? " Evolution " + (evo == 1 ? "I" : (evo == 2 ? "II" : "III")) : "";

            // Replaces the first line, the item name, with the icon plus a colored name showing
            // the level and evolution.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Barrier Hat +" + lvl + evoSuffix)));

            String pad = "§r         ";

            // Cap stats tooltip visually at 30
            int speedVal = Math.max(0, Math.min(30, lvl));

            // The new lines are inserted in order directly after the name, ahead of whatever lines
            // other listeners left below.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Shows the clamped gear level as a number, not the actual speed fraction that
            // onPlayerTick applies.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Create an invisible wall in front of you"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

            // Reads the client's Shift state each time the tooltip is built, so holding Shift
            // switches between the evolution details and the hint line.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Size +2 Block"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Corrosion Effect"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Front + Left/Right Barrier"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
