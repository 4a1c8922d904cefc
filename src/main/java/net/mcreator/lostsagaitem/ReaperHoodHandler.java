/*
 * Runs a helmet curio's active teleport skill, its passive speed bonus and its tooltip.
 * executeServerSkill passes server players to castSkill. castSkill checks the casting state, the
 * worn hood, the cooldown counter in the player's persistent data and the gauge, in that order. It
 * then picks a target by crosshair ray or by nearest search, finds a collision-free landing spot,
 * teleports, and stores the cooldown as both a persistent counter and an item cooldown. Each
 * server tick, onPlayerTick counts the persistent counter down and keeps one transient speed
 * modifier in step with the hood's level; on login the item cooldown is re-applied from the
 * counter.
 */
package net.mcreator.lostsagaitem;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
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
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class ReaperHoodHandler {

    /**
     * Gauge spent per cast; the tooltip prints the literal 2 separately, so the two must be
     * changed together.
     */
    private static final double GAUGE_COST = 2.0;
    /**
     * Length of the crosshair ray, independent of the level-based range; a target seen beyond the
     * range causes a short forward step instead of a teleport behind it.
     */
    private static final double MAX_SIGHT_SCAN = 128.0;

    /**
     * Fixed modifier id so the tick handler can find, compare and replace its own speed modifier
     * instead of stacking a new one each tick.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item",
            "reaper_hood_speed"
    );

    /**
     * Dust colour as RGB components in 0..1, followed by the particle scale.
     */
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(
            new Vector3f(0.55F, 0.05F, 0.95F),
            1.15F
    );

    private static final DustParticleOptions DARK_DUST = new DustParticleOptions(
            new Vector3f(0.08F, 0.00F, 0.12F),
            1.25F
    );

    // =========================================================================
    // SAFE FILTER UCHWYTY
    // =========================================================================

    private static boolean isAlly(Entity e, Player owner) {
        // Without an owner no entity counts as an ally, so every living entity stays targetable.
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are allies only if the owner's team check says so; a player can never
        // match the tag checks below.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Armor stands are always excluded from targeting.
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        // For any entity type, a stored owner or summon-master UUID equal to the caster's marks it
        // as an ally.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        // The "Master" tag is read only when present, so entities without it fall through to not
        // allied.
        return nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID());
    }

    // =========================================================================
    // LOGIKA LEVELI I SKALOWANIA
    // =========================================================================

    private static int getEffectiveLevel(ItemStack stack) {
        // A missing GearLevel key reads as 0, so both an untagged stack and level 0 give effective
        // level 1; the level has no upper cap.
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, tag.getInt("GearLevel"));
        }
        return 1;
    }

    private static int getPassiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            // Passive level is clamped to 0..30, so a level-45 hood still gets the level-30 speed
            // bonus.
            return Math.max(0, Math.min(30, tag.getInt("GearLevel")));
        }
        return 0;
    }

    private static double getRange(int effectiveLvl) {
        // Linear from 24 blocks at level 1 to 128 at level 30; level 15 gives 24 + 14*104/29 ≈
        // 74.2. Since the effective level is uncapped, level 31 gives about 131.6.
        return 24.0 + ((effectiveLvl - 1) * (128.0 - 24.0) / 29.0);
    }

    private static int getCdTicks(int effectiveLvl, float cdr) {
        // Base cooldown runs from 300 ticks at level 1 down to 100 at level 30; level 15 gives 300
        // - round(96.55) = 203. A cdr of 0.2 then gives round(203 * 0.8) = 162 ticks.
        int raw = 300 - Math.round(((effectiveLvl - 1) * 200.0F / 29.0F));
        return Math.round(raw * (1.0F - cdr));
    }

    private static String clean(float value) {
        // Formats to one decimal, then strips ".0", so 74.2 stays "74.2" while 128.0 becomes
        // "128".
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    // =========================================================================
    // BEZPIECZNE RZUTOWANIE (SERVER SIDE)
    // =========================================================================

    public static void executeServerSkill(Player playerIn) {
        // Non-server player objects are ignored, so the skill only ever runs with server-side
        // state.
        if (playerIn instanceof ServerPlayer player) castSkill(player);
    }

    // =========================================================================
    // ZDOLNOŚĆ AKTYWNA: TELEPORT ZA CELEM
    // =========================================================================

    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;
        // Nothing happens while GlobalCastHandler reports the player as casting another skill.
        if (GlobalCastHandler.isCasting(player)) return;

        // Everything below runs only when an active hood is found; its stack supplies the gear
        // level.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_HOOD.get()).ifPresent(result -> {
            CompoundTag data = player.getPersistentData();
            // The counter is set after a cast and counted down by onPlayerTick, so a positive
            // value blocks casting.
            if (data.getInt("ReaperHood_CD") > 0) return;

            // Gauge is spent only after the cooldown check passes. When tryConsumeGauge returns
            // false, no teleport happens and no cooldown starts. A paid cast always teleports,
            // even with no target.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            int effectiveLvl = getEffectiveLevel(result.stack());
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            double range = getRange(effectiveLvl);
            int cdTicks = getCdTicks(effectiveLvl, cdr);

            ServerLevel world = player.serverLevel();
            // The ray is cast to 128 blocks regardless of range, so a distant enemy under the
            // crosshair is still noticed.
            LivingEntity sightTarget = getSightTarget(player, MAX_SIGHT_SCAN);

            LivingEntity finalTarget = null;
            boolean forcedShortStep = false;

            // Crosshair target within range: land behind it. Crosshair target beyond range: no
            // target, a forward step and a message; with range 24 and an enemy seen at 40, the
            // player moves about one block. No crosshair target: the nearest non-ally inside the
            // range box.
            if (sightTarget != null) {
                double dist = player.distanceTo(sightTarget);
                if (dist <= range) {
                    finalTarget = sightTarget;
                } else {
                    forcedShortStep = true;
                }
            } else {
                finalTarget = getNearestTarget(player, range);
            }

            Vec3 destination;
            if (finalTarget != null) {
                destination = getSafeBehindTarget(player, finalTarget);
            } else {
                destination = getForwardFallback(player);
            }

            // Vanish particles are spawned at the old position before teleporting and appear
            // particles at the new one, both about one block above the feet.
            spawnVanishParticles(world, player.position().add(0.0, 1.0, 0.0));
            player.teleportTo(world, destination.x, destination.y, destination.z, player.getYRot(), player.getXRot());
            // Velocity is cleared and hurtMarked set so the client receives the stopped motion;
            // fall distance is reset so a fall before the cast does not carry over.
            player.setDeltaMovement(0.0, 0.0, 0.0);
            player.hurtMarked = true;
            player.fallDistance = 0.0F;
            spawnAppearParticles(world, player.position().add(0.0, 1.0, 0.0));

            if (forcedShortStep) {
                player.displayClientMessage(Component.literal("§5[Reaper Hood] Target out of range."), true);
            }

            world.playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.35F
            );

            // The persistent counter gates casting; the item cooldown uses the same tick count so
            // the hood shows a matching cooldown.
            data.putInt("ReaperHood_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_HOOD.get(), cdTicks);
        });
    }

    /**
     * Clips the eye ray against blocks first, then tests each non-ally's slightly enlarged box
     * against the same ray and keeps the closest hit that lies before the block hit; returns null
     * when none qualifies.
     */
    private static LivingEntity getSightTarget(ServerPlayer player, double maxRange) {
        ServerLevel world = player.serverLevel();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = start.add(look.scale(maxRange));

        BlockHitResult blockHit = world.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        // Compared as squared distances; with no block hit, the cap is the full ray length
        // squared.
        double blockDist = blockHit.getType() == HitResult.Type.BLOCK
                ? start.distanceToSqr(blockHit.getLocation())
                : maxRange * maxRange;

        // Sweeps the player's box along the whole ray and pads it by 1.5, so entities just beside
        // the ray are still collected as candidates.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(look.scale(maxRange))
                .inflate(1.5);

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        List<LivingEntity> candidates = world.getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                e -> e.isAlive() && !isAlly(e, player)
        );

        for (LivingEntity target : candidates) {
            // Enlarging each box by 0.55 lets slightly off-centre aim still hit thin mobs.
            AABB box = target.getBoundingBox().inflate(0.55);
            Optional<Vec3> hit = box.clip(start, end);
            if (hit.isEmpty()) continue;

            double dist = start.distanceToSqr(hit.get());
            // A hit farther than the block hit is skipped, so enemies behind walls are not chosen.
            if (dist > blockDist) continue;
            if (dist < bestDist) {
                bestDist = dist;
                best = target;
            }
        }

        return best;
    }

    private static LivingEntity getNearestTarget(ServerPlayer player, double range) {
        ServerLevel world = player.serverLevel();
        // The search box reaches only half the range vertically; with range 24 it spans ±24
        // horizontally and ±12 vertically around the player's box, and its corners lie beyond 24
        // blocks.
        AABB search = player.getBoundingBox().inflate(range, range * 0.5, range);

        return world.getEntitiesOfClass(
                LivingEntity.class,
                search,
                e -> e.isAlive() && !isAlly(e, player)
        ).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
                .orElse(null);
    }

    private static Vec3 getSafeBehindTarget(ServerPlayer player, LivingEntity target) {
        ServerLevel world = player.serverLevel();

        Vec3 targetLook = target.getLookAngle();
        // "Behind" is the opposite of the target's horizontal facing.
        Vec3 flatBack = new Vec3(-targetLook.x, 0.0, -targetLook.z);
        // A target looking straight up or down has almost no horizontal facing, so the direction
        // from player to target is used, landing past the target's far side.
        if (flatBack.lengthSqr() < 0.001) {
            flatBack = target.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
        }
        // If the player is also directly above or below the target, the reversed body yaw
        // direction is the last fallback.
        if (flatBack.lengthSqr() < 0.001) {
            flatBack = Vec3.directionFromRotation(0.0F, target.getYRot()).scale(-1.0);
        }

        flatBack = flatBack.normalize();

        // Tried in order: 1.35, 1.8 and 2.2 blocks behind, then 1.35 behind shifted 0.7 to either
        // side. (-z, 0, x) and (z, 0, -x) are the back vector rotated 90° each way.
        Vec3[] candidates = new Vec3[]{
                target.position().add(flatBack.scale(1.35)),
                target.position().add(flatBack.scale(1.80)),
                target.position().add(flatBack.scale(2.20)),
                target.position().add(flatBack.scale(1.35)).add(new Vec3(-flatBack.z, 0.0, flatBack.x).scale(0.70)),
                target.position().add(flatBack.scale(1.35)).add(new Vec3(flatBack.z, 0.0, -flatBack.x).scale(0.70))
        };

        for (Vec3 base : candidates) {
            Vec3 safe = findSafeGround(world, player, base);
            if (safe != null) return safe;
        }

        // If all five candidates collide, the player steps forward instead of staying in place.
        return getForwardFallback(player);
    }

    private static Vec3 getForwardFallback(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);

        if (flat.lengthSqr() < 0.001) {
            flat = Vec3.directionFromRotation(0.0F, player.getYRot());
        }

        flat = flat.normalize();
        // The fallback target is one block ahead; when no clear height is found there, this
        // unchecked point is returned as is.
        Vec3 base = player.position().add(flat.scale(1.0));
        Vec3 safe = findSafeGround(player.serverLevel(), player, base);

        return safe != null ? safe : base;
    }

    private static Vec3 findSafeGround(ServerLevel world, ServerPlayer player, Vec3 base) {
        // Half-width, because the test box extends that far on each side of the candidate point.
        double width = player.getBbWidth() / 2.0;
        double height = player.getBbHeight();

        // Heights are tried from one block above the floored base down to three below; base y 64.7
        // tries 65, 64, 63, 62 and 61, and the first clear box wins. Only collision is checked,
        // not whether a block lies underneath.
        for (int yOff = 1; yOff >= -3; yOff--) {
            double x = base.x;
            double y = Math.floor(base.y) + yOff;
            double z = base.z;

            AABB box = new AABB(
                    x - width,
                    y,
                    z - width,
                    x + width,
                    y + height,
                    z + width
            );

            if (world.noCollision(player, box)) {
                return new Vec3(x, y, z);
            }
        }

        return null;
    }

    private static void spawnVanishParticles(ServerLevel world, Vec3 pos) {
        // Arguments after the position are particle count, spread on x, y and z, and speed.
        LostSagaParticleHelper.force(
                world,
                ParticleTypes.WITCH,
                pos.x, pos.y, pos.z,
                35,
                0.45, 0.65, 0.45,
                0.08
        );

        LostSagaParticleHelper.force(
                world,
                PURPLE_DUST,
                pos.x, pos.y, pos.z,
                28,
                0.40, 0.55, 0.40,
                0.03
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.PORTAL,
                pos.x, pos.y, pos.z,
                35,
                0.45, 0.65, 0.45,
                0.16
        );
    }

    private static void spawnAppearParticles(ServerLevel world, Vec3 pos) {
        LostSagaParticleHelper.force(
                world,
                ParticleTypes.SQUID_INK,
                pos.x, pos.y, pos.z,
                35,
                0.45, 0.65, 0.45,
                0.05
        );

        LostSagaParticleHelper.force(
                world,
                DARK_DUST,
                pos.x, pos.y, pos.z,
                30,
                0.35, 0.55, 0.35,
                0.02
        );

        LostSagaParticleHelper.force(
                world,
                ParticleTypes.WITCH,
                pos.x, pos.y, pos.z,
                18,
                0.35, 0.55, 0.35,
                0.05
        );
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The counter is saved with the player's persistent data; on login the remaining ticks
            // are handed back to the item cooldown so the display matches what still blocks
            // casting.
            int cd = player.getPersistentData().getInt("ReaperHood_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.REAPER_HOOD.get(), cd);
            }
        }
    }

    // =========================================================================
    // BEZPIECZNY SYSTEM SPEED MODIFIER + COOLDOWN
    // =========================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A second guard on the level side, so attributes and the counter are only changed
        // server-side.
        if (player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_HOOD.get()).ifPresentOrElse(result -> {
            int passiveLvl = getPassiveLevel(result.stack());
            // ADD_MULTIPLIED_BASE adds a fraction of base speed: passive level 30 gives 0.30, that
            // is +30%.
            double speedBonus = passiveLvl * 0.01;

            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                // The modifier is replaced only when it is missing or its amount differs by more
                // than 0.001, so a steady level causes no per-tick churn.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(SPEED_ID);

                    // At passive level 0 the old modifier is removed and no new one is added.
                    if (passiveLvl > 0) {
                        speedAttr.addTransientModifier(new AttributeModifier(
                                SPEED_ID,
                                speedBonus,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                        ));
                    }
                }
            }
        }, () -> {
            // When no active hood is found, any leftover modifier is removed so the bonus does not
            // outlive the item.
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                speedAttr.removeModifier(SPEED_ID);
            }
        });

        // The countdown runs whether or not the hood is worn, so the cooldown also expires while
        // it is unequipped.
        int cd = data.getInt("ReaperHood_CD");
        if (cd > 0) {
            data.putInt("ReaperHood_CD", cd - 1);
        }
    }

    // =========================================================================
    // TOOLTIP
    // =========================================================================

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ReaperHoodTooltip {

        /**
         * LOWEST priority runs this after other tooltip listeners, so its rewrite of the lines is
         * applied last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.REAPER_HOOD.get()) {
                return;
            }

            // A stack without custom data reads as level 0; the level is clamped the same way as
            // getEffectiveLevel and getPassiveLevel.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Existing lines containing "Slot:" are dropped so the slot line added below is not
            // duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // When the tooltip has no player entity, no reduction is applied and the base cooldown
            // is shown.
            float cdr = event.getEntity() instanceof Player p
                    ? GlobalSkillDamageHelper.getHelmetCdr(p)
                    : 0.0F;

            double range = getRange(effectiveLvl);
            // Ticks are converted to seconds at 20 per second; 203 ticks shows as "10.2".
            float cdSec = getCdTicks(effectiveLvl, cdr) / 20.0F;

            String rangeText = clean((float) range);
            String cdText = clean(cdSec);
            // The percentage is truncated, so a cdr of 0.255 prints as "(-25%)".
            String cdrText = cdr > 0.0F ? " §a(-" + (int) (cdr * 100.0F) + "%)" : "";

            // A single glyph drawn with the hood's own font resource serves as the icon.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:reaper_hood")).withColor(0xFFFFFF));

            // Replaces the first tooltip line with icon plus name; the header shows the raw
            // GearLevel, not the clamped value.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eReaper Hood +" + lvl)));

            int i = 1;
            // The reset code clears inherited styling, and the spaces indent the stat lines.
            String pad = "§r         ";

            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));

            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Teleport behind the nearest enemy"));
            event.getToolTip().add(i++, Component.literal(" §7RANGE: " + rangeText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            // Hard-coded text, kept in step with GAUGE_COST by hand.
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
