/*
 * Runs a server-side area skill for a bow accessory and rewrites that item's tooltip on the
 * client. executeServerSkill picks a target point and spends gauge. The point is the nearest
 * non-ally mob on a 40-block aim line, or else the aimed block. It then queues an ArrowRain in the
 * shared static activeRains list. onLevelTick advances each queued rain in its own dimension: it
 * draws a flame ring, drops tagged arrows from 20 blocks up at fixed intervals and, at evolution 3
 * or higher, ends with a blast. It also moves every tagged arrow in the level, either landing it
 * or letting it damage what it touches. Player tick and login keep a per-player cooldown counter
 * in persistent data in step with the item's visible cooldown, and apply a fall-damage modifier
 * while the item is active.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.item.KarnaBowItem;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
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
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class KarnaBowHandler {

    /**
     * One queued cast. ticksLeft counts down once per tick of the matching level. areaSize is the
     * full width of the square where arrows spawn. ringRadius is half of that and sizes both the
     * flame ring and the final blast.
     */
    private static class ArrowRain {
        Vec3 center; int ticksLeft, arrowsPerWave; float arrowDamage, expDamage;
        int spawnInterval; double areaSize, ringRadius; ResourceKey<Level> dimension;
        UUID ownerId; int evo;
        public ArrowRain(Vec3 center, ResourceKey<Level> dimension, UUID ownerId, int ticks, int arpw, float dmg, float expDmg, int si, double as, double rr, int evo) {
            this.center = center; this.dimension = dimension; this.ownerId = ownerId; this.ticksLeft = ticks;
            this.arrowsPerWave = arpw; this.arrowDamage = dmg; this.expDamage = expDmg; this.spawnInterval = si; this.areaSize = as; this.ringRadius = rr; this.evo = evo;
        }
    }

    /**
     * Holds the casts of every player and every level; each level tick walks the whole list and
     * handles only entries whose dimension matches.
     */
    private static final List<ArrowRain> activeRains = new ArrayList<>();
    private static final Random random = new Random();

    // Identifies friendly entities (owner, own pets, villagers, armor stands, summons) that the skill must not damage
    private static boolean isAlly(Entity e, Player owner) {
        // With a null owner nothing counts as an ally, so rains and arrows whose owner can't be
        // resolved hit villagers, pets and armor stands too.
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Only the registry path is checked, lowercased, so an entity type from any namespace
        // whose path contains "summon" is spared.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon")) return true;

        return false;
    }

    /**
     * The order of checks matters. Cooldown and cast lock are tested before the item lookup, and
     * gauge is spent only after a valid target is found, so a missed aim costs nothing. The
     * cooldown is written last, only on success.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if(GlobalCastHandler.isCasting(player)) return;

        CompoundTag nbt = player.getPersistentData();
        // This counter is the real gate; onPlayerTick lowers it by one every tick, and the item
        // cooldown is only its visible mirror.
        if (nbt.getInt("KarnaBow_CD") > 0) return;

        LostSagaCuriosFilter.findActive(player,
                s -> {
                    String itemName = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
                    return itemName.equals("karna_bow_bauble") || s.getItem() instanceof KarnaBowItem;
                })
                .ifPresent(result -> {
                    ServerLevel world = (ServerLevel) player.level();
                    ItemStack stack = result.stack();
                    // A stack with no custom data, or data missing these keys, reads as level 0
                    // and evolution 0.
                    int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;

                    // Level 0 is scaled as level 1 in every formula, while the tooltip still
                    // prints the raw level.
                    int effectiveLvl = Math.max(1, lvl);

                    float cdr = GlobalSkillDamageHelper.getAccCdr(player);

                    // CD CALCULATION (30s at Lv 1, 20s at Lv 30)
                    int rawCd = 600 - Math.round((effectiveLvl - 1) * (200f / 29f));
                    // Worked example: level 15 gives round(14 × 200/29) = 97, so rawCd is 503
                    // ticks. With a cdr of 0.2 this becomes round(402.4) = 402. A cdr of 1 or more
                    // yields 0 or less, which the check above treats as no cooldown.
                    int cdTicks = Math.round(rawCd * (1.0f - cdr));

                    float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

                    // DAMAGE CALCULATION (Lv30 -> Arrow 15, Exp 30)
                    float rawArrDmg = 3.0f + ((effectiveLvl - 1) * (12f / 29f));
                    float arrDmg = rawArrDmg * (1.0f + bonusDmg);

                    // Level 15 gives 15 + 14 × 15/29 ≈ 22.24 for the blast before the bonus.
                    float rawExpDmg = 15.0f + ((effectiveLvl - 1) * (15f / 29f));
                    float expDmg = rawExpDmg * (1.0f + bonusDmg);

                    // --- TARGET PRIORITY: nearest mob on the aim line, else the aimed block ---
                    double maxRange = 40.0;
                    Vec3 start = player.getEyePosition();
                    Vec3 end = start.add(player.getLookAngle().scale(maxRange));
                    LivingEntity lockedTarget = null;
                    double closestDist = Double.MAX_VALUE;

                    // Smart Mob targeting (ignores allies)
                    for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(maxRange))) {
                        if (e == player || !e.isAlive() || isAlly(e, player)) continue;
                        if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                            double dist = player.distanceToSqr(e);
                            if (dist < closestDist) { closestDist = dist; lockedTarget = (LivingEntity) e; }
                        }
                    }

                    Vec3 finalPos = null;
                    if (lockedTarget != null) {
                        // The mob's feet position becomes the rain centre, so its Y is also the
                        // height where arrows land.
                        finalPos = lockedTarget.position();
                    } else {
                        // Block targeting
                        BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                        if (hit.getType() == HitResult.Type.MISS) {
                            player.displayClientMessage(Component.literal("§c[!] Invalid target! Must aim at a mob or block."), true);
                            return;
                        }
                        finalPos = hit.getLocation();
                    }
                    // --------------------------------------------

                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                    int durTicks = 200;
                    int totalArrows = 30;
                    double area = 12.0;
                    // Evolution 3 and above reuse the evolution 2 numbers; the blast is their only
                    // extra.
                    if (evo == 1) { totalArrows = 40; area = 15.0; }
                    else if (evo >= 2) { totalArrows = 50; area = 18.0; }

                    // Spacing is 6 ticks for 30 arrows, 5 for 40 and 4 for 50. Waves fire only
                    // while ticksLeft is 199 down to 1 and a multiple of the spacing, so the real
                    // counts are 33, 39 and 49.
                    int spawnInt = Math.max(1, durTicks / totalArrows); // Prevent division by zero
                    // The ring is inscribed in the square spawn area, so random arrows can still
                    // fall in its corners outside the ring.
                    double radius = area / 2.0;

                    LsmcsumdoneAniProcedure.execute(player);
                    GlobalCastHandler.lockPlayerCast(player, 14);

                    // arrowsPerWave is fixed at 1, so each spawn tick drops a single arrow.
                    activeRains.add(new ArrowRain(finalPos, world.dimension(), player.getUUID(), durTicks, 1, arrDmg, expDmg, spawnInt, area, radius, evo));
                    world.playSound(null, finalPos.x, finalPos.y, finalPos.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5f, 0.8f);

                    // The persistent counter drives the check above; the item cooldown only shows
                    // the remaining time on the slot.
                    nbt.putInt("KarnaBow_CD", cdTicks);
                    player.getCooldowns().addCooldown(result.stack().getItem(), cdTicks);
                });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        // This can be null, which both branches below guard against.
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed modifier id lets the code find and replace its own modifier without stacking a
        // new one each tick.
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "karna_bow_dex");
        LostSagaCuriosFilter.findActive(player,
                s -> {
                    String itemName = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
                    return itemName.equals("karna_bow_bauble") || s.getItem() instanceof KarnaBowItem;
                })
                .ifPresentOrElse(result -> {
                    int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);
                    // Worked example: level 30 adds -0.30 flat to the fall damage multiplier.
                    double dexBonus = -0.01 * effectiveLvl;

                    if (fallAttr != null) {
                        AttributeModifier mod = fallAttr.getModifier(idDex);
                        // The modifier is rebuilt only when missing or off by more than 0.001, so
                        // a level change updates it and unchanged ticks leave it alone. Being
                        // transient, it is not saved and is simply re-added on a later tick.
                        if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                            fallAttr.removeModifier(idDex);
                            fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }, () -> { if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex); });

        // The counter ticks down whether or not the item is equipped.
        int cd = nbt.getInt("KarnaBow_CD");
        if (cd > 0) {
            nbt.putInt("KarnaBow_CD", cd - 1);
            // If the item is (re)equipped mid-cooldown and shows no cooldown, the remaining ticks
            // are applied to it again.
            LostSagaCuriosFilter.findActive(player,
                            s -> {
                                String itemName = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
                                return itemName.equals("karna_bow_bauble") || s.getItem() instanceof KarnaBowItem;
                            })
                    .ifPresent(result -> { if(!player.getCooldowns().isOnCooldown(result.stack().getItem())) player.getCooldowns().addCooldown(result.stack().getItem(), cd); });
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restores the visible item cooldown from the persistent counter when the player
            // joins.
            int cd = player.getPersistentData().getInt("KarnaBow_CD");
            if (cd > 0) LostSagaCuriosFilter.findActive(player, s -> { String itemName = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getPath(); return itemName.equals("karna_bow_bauble") || s.getItem() instanceof KarnaBowItem; }).ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), cd));
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Fires once per level per tick; the dimension check below ensures each rain is advanced
        // only by its own level.
        if (!(event.getLevel() instanceof ServerLevel world)) return;

        Iterator<ArrowRain> it = activeRains.iterator();
        while (it.hasNext()) {
            ArrowRain rain = it.next();
            if (rain.dimension != world.dimension()) continue;
            rain.ticksLeft--;

            // VFX: Ring Area Boundary with Flickering Flames
            if (rain.ticksLeft % 2 == 0) { // Spawns every 2 ticks
                for (int i = 0; i < 360; i += 2) { // 180 points around the ring
                    double rad = Math.toRadians(i);
                    double cos = Math.cos(rad);
                    double sin = Math.sin(rad);

                    // One particle per point, exactly on the ring edge
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME,
                            rain.center.x + cos * rain.ringRadius,
                            rain.center.y + 0.2,
                            rain.center.z + sin * rain.ringRadius,
                            1, 0.0, 0.0, 0.0, 0.0);

                    // Second ring slightly inside the edge
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME,
                            rain.center.x + cos * (rain.ringRadius - 0.2),
                            rain.center.y + 0.2,
                            rain.center.z + sin * (rain.ringRadius - 0.2),
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }

            // The final tick (ticksLeft 0) is excluded, so no arrow spawns in the same tick as the
            // blast.
            if (rain.ticksLeft > 0 && rain.ticksLeft % rain.spawnInterval == 0) {
                // Resolved from this level's players only, so it is null when the owner is offline
                // or elsewhere, and the filter then accepts every living entity.
                Player realOwner = world.getPlayerByUUID(rain.ownerId);
                // Targets are searched in the full square area, from 2 below the centre to 20
                // above it.
                AABB rainBox = new AABB(rain.center.x - rain.areaSize/2, rain.center.y - 2, rain.center.z - rain.areaSize/2,
                        rain.center.x + rain.areaSize/2, rain.center.y + 20, rain.center.z + rain.areaSize/2);
                List<LivingEntity> potentialTargets = world.getEntitiesOfClass(LivingEntity.class, rainBox, e -> e.isAlive() && e != realOwner && !isAlly(e, realOwner));

                for (int i = 0; i < rain.arrowsPerWave; i++) {
                    double tx, tz;
                    // In 60% of cases the arrow drops straight over a random target's current x/z.
                    // Otherwise it lands at a random point in the square. Example: area 12 and a
                    // roll of 0.25 gives an offset of -3.
                    if (!potentialTargets.isEmpty() && random.nextDouble() < 0.6) {
                        LivingEntity t = potentialTargets.get(random.nextInt(potentialTargets.size()));
                        tx = t.getX(); tz = t.getZ();
                    } else {
                        tx = rain.center.x + (random.nextDouble() - 0.5) * rain.areaSize;
                        tz = rain.center.z + (random.nextDouble() - 0.5) * rain.areaSize;
                    }

                    Arrow fA = new Arrow(EntityType.ARROW, world);
                    // Arrows always start 20 above the rain centre, not above the chosen target's
                    // own height.
                    fA.setPos(tx, rain.center.y + 20, tz);
                    fA.setXRot(-90f); fA.xRotO = -90f;
                    fA.setYRot((float)(random.nextDouble() * 360));
                    fA.setRemainingFireTicks(2000);
                    fA.addTag("KarnaArrow");
                    // Damage and landing height are stored on the arrow because the collision pass
                    // reads them back each tick, after the rain may be gone.
                    fA.getPersistentData().putFloat("KarnaDmg", rain.arrowDamage);
                    fA.getPersistentData().putDouble("KarnaBaseY", rain.center.y);
                    if (realOwner != null) fA.setOwner(realOwner);
                    fA.pickup = AbstractArrow.Pickup.DISALLOWED;

                    // noPhysics keeps the arrow from stopping on blocks, so landing and hits are
                    // decided by the collision pass below instead of block contact.
                    fA.noPhysics = true;
                    fA.setDeltaMovement(0, -1.5, 0);
                    world.addFreshEntity(fA);
                    world.playSound(null, tx, rain.center.y + 20, tz, SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.8f, 0.8f + random.nextFloat() * 0.4f);
                }
            }

            // Evo 3 Explosion Event
            if (rain.ticksLeft <= 0) {
                // Only rains cast at evolution 3 or higher explode; the rest are just removed.
                if (rain.evo >= 3) {
                    Player realOwner = world.getPlayerByUUID(rain.ownerId);
                    // The blast radius equals the ring radius, for example 9 blocks at evolution 2
                    // or higher. The box spans 2 below to 4 above the centre, and the filter then
                    // trims it to a horizontal circle.
                    double expRadius = rain.ringRadius;
                    double sqrRadius = expRadius * expRadius;

                    List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, new AABB(rain.center.x - expRadius, rain.center.y - 2, rain.center.z - expRadius, rain.center.x + expRadius, rain.center.y + 4, rain.center.z + expRadius), e -> {
                        if (!e.isAlive() || isAlly(e, realOwner)) return false;
                        double dx = e.getX() - rain.center.x; double dz = e.getZ() - rain.center.z;
                        return (dx * dx + dz * dz) <= sqrRadius; // Perfect circle check
                    });

                    // The damage source has no attacker, so the blast isn't credited to the owner;
                    // targets also burn for 100 ticks.
                    for (LivingEntity t : targets) { t.hurt(world.damageSources().explosion(null), rain.expDamage); t.setRemainingFireTicks(100); }

                    for (int i = 0; i < 200; i++) {
                        // The square root spreads particles evenly over the disc's area instead of
                        // crowding them near the centre.
                        double r = expRadius * Math.sqrt(random.nextDouble());
                        double theta = random.nextDouble() * 2 * Math.PI;
                        double px = rain.center.x + r * Math.cos(theta); double pz = rain.center.z + r * Math.sin(theta);
                        LostSagaParticleHelper.force(world, ParticleTypes.LAVA, px, rain.center.y + 0.5, pz, 1, 0, 0, 0, 0);
                        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, px, rain.center.y + 0.5, pz, 2, 0.0, 0.5, 0.0, 0.1);
                    }
                    world.playSound(null, rain.center.x, rain.center.y, rain.center.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0f, 1.0f);
                }
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
            }
        }

        // Arrow Collisions
        List<Entity> snapshot = new ArrayList<>();
        // Entities are copied first because arrows are discarded inside the loop, which must not
        // alter the live collection being walked. This pass scans every entity in the level each
        // tick, even when no rain is active.
        world.getAllEntities().forEach(snapshot::add);
        for (Entity e : snapshot) {
            if (e instanceof Arrow fA && fA.getTags().contains("KarnaArrow")) {
                // Landed arrows are pinned upright, with zero motion, until their counter passes
                // 40. That takes about 41 more ticks, after which they are discarded.
                if (fA.getTags().contains("LandedKarnaArrow")) {
                    int landedTicks = fA.getPersistentData().getInt("KarnaLandedTicks");
                    if (landedTicks > 40) { fA.discard(); continue; }
                    fA.getPersistentData().putInt("KarnaLandedTicks", landedTicks + 1);
                    fA.setDeltaMovement(0, 0, 0);
                    fA.setXRot(-90f); fA.xRotO = -90f;
                    continue;
                }

                double baseY = fA.getPersistentData().getDouble("KarnaBaseY");
                // Landing uses the stored base height, not terrain, so arrows pass through blocks
                // above it and stop exactly at that Y. Landing is checked before hits, so an arrow
                // that reaches that height does no damage in that tick.
                if (fA.getY() <= baseY) {
                    fA.setPos(fA.getX(), baseY, fA.getZ());
                    fA.setDeltaMovement(0, 0, 0);
                    fA.setXRot(-90f); fA.xRotO = -90f;
                    fA.addTag("LandedKarnaArrow");
                    fA.getPersistentData().putInt("KarnaLandedTicks", 0);

                    LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, fA.getX(), fA.getY(), fA.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                    world.playSound(null, fA.getX(), fA.getY(), fA.getZ(), SoundEvents.ARROW_HIT, SoundSource.PLAYERS, 1.0f, 1.0f);
                    continue;
                }

                // Expands the hitbox of the falling arrow by 0.5 blocks on every side
                AABB radar = fA.getBoundingBox().inflate(0.5);

                // This is null when the owner entity can't be resolved, in which case isAlly
                // spares no one.
                Player finalOwner = fA.getOwner() instanceof Player p ? p : null;

                // Scans and finds targets that are inside this expanded hitbox
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, radar, finalLivingEntity -> finalLivingEntity.isAlive() && !isAlly(finalLivingEntity, finalOwner));

                // Every entity in the box is hit in the same tick before the arrow is discarded,
                // so one arrow can damage several targets.
                if (!targets.isEmpty()) {
                    for (LivingEntity target : targets) {
                        float finalDmg = fA.getPersistentData().getFloat("KarnaDmg");
                        target.hurt(world.damageSources().arrow(fA, fA.getOwner()), finalDmg);
                        target.setRemainingFireTicks(60);
                        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ARROW_HIT_PLAYER, SoundSource.PLAYERS, 1.0f, 1.2f);
                    }
                    LostSagaParticleHelper.force(world, ParticleTypes.SMALL_FLAME, fA.getX(), fA.getY(), fA.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                    fA.discard();
                }
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KarnaBowTooltip {
        /**
         * LOWEST priority runs this after other handlers, so the name replacement and the "Slot:"
         * removal act on lines they have already added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            String itemName = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            if (!itemName.equals("karna_bow_bauble") && !(stack.getItem() instanceof KarnaBowItem)) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Drops any existing line containing "Slot:" before the handler inserts its own slot
            // line below.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // The entity may be absent when a tooltip is built without a player; bonuses then
            // count as zero.
            float cdr = (event.getEntity() instanceof Player player) ? GlobalSkillDamageHelper.getAccCdr(player) : 0.0f;
            float bonusDmg = (event.getEntity() instanceof Player player) ? GlobalSkillDamageHelper.getDamageBonus(player) : 0.0f;

            // CD TOOLTIP
            float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * (200f / 29f))) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // DAMAGE TOOLTIP
            float rawArrDmg = 3.0f + ((effectiveLvl - 1) * (12f / 29f));
            float finalArrDmg = rawArrDmg * (1.0f + bonusDmg);

            float rawExpDmg = 15.0f + ((effectiveLvl - 1) * (15f / 29f));
            float finalExpDmg = rawExpDmg * (1.0f + bonusDmg);

            // One decimal, with a trailing ".0" stripped
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalArrDmg).replace(".0", "");
            String expDmgText = String.format(java.util.Locale.ROOT, "%.1f", finalExpDmg).replace(".0", "");

            // Percentages are truncated, so a cdr of 0.255 shows as "-25%".
            String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr*100) + "%)" : "";
            String bonusText = bonusDmg > 0.0f ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";

            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:karna_bow")).withColor(0xFFFFFF));
            if (evo > 0) { String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III"; event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dKarna Bow +" + lvl + " Evolution " + roman))); }
            else { event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eKarna Bow +" + lvl))); }

            // Inserting at a rising index keeps this block directly under the name, ahead of any
            // lines other handlers added.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Shoot arrow rain from the sky"));
            if (evo >= 3) { event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText + " §7(Explode: " + expDmgText + bonusText + "§7)")); }
            else { event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText)); }
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));

            // The shift state is read from the client screen, which only exists on the client side
            // this nested class is registered for.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I  : Increase Area (15x15) & Arrow (40)"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Increase Area (18x18) & Arrow (50)"));
                event.getToolTip().add(i++, Component.literal("§7Evo III: Explode area when duration ends (Burn 5s)"));
            } else { event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]")); }
        }
    }
}
