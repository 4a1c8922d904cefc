/*
 * Runs the Earth Mage Robe skill in three stages that pass state through entity persistent data.
 * castSkill picks a target point, spends gauge, starts the cooldown and stores the point with a
 * 9-tick delay on the player. onPlayerTick counts these down, spawns a tagged invisible armor
 * stand at the point when the delay ends, and keeps level-scaled defense modifiers in step with
 * the worn robe. onEntityTick then drives that stand for 90 ticks, drawing particles, pulling
 * non-allies inward and stunning them at the center. A nested client-side subscriber rewrites the
 * robe's tooltip using the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LssummshootProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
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
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Every handler is static and found through the annotation, so nothing here is instantiated or
 * registered by hand.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class EarthMageRobeHandler {

    /**
     * Fixed modifier ids let each tick find, compare and replace the same modifier instead of
     * stacking new ones.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "earthmage_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "earthmage_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "earthmage_def_kb");

    /**
     * Total vortex lifetime, counted down on the stand itself; at 20 ticks per second this is 4.5
     * seconds.
     */
    private static final int EARTH_VORTEX_DURATION_TICKS = 90;
    /**
     * Stun length given on capture; 60 ticks matches the tooltip's "CC: 3s".
     */
    private static final int EARTH_VORTEX_CC_TICKS = 60;
    /**
     * Horizontal distance from the stand under which a target counts as captured and is held still
     * rather than pulled.
     */
    private static final double EARTH_VORTEX_CENTER_RADIUS = 0.45D;

    /**
     * Decides who the vortex and the aiming ray skip. A null owner (for example the caster has
     * logged off) returns false for everyone, so the vortex then treats every living entity as a
     * target. Armor stands always count as allies, which also keeps the vortex's own stand out of
     * its target list.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // Any entity type whose registry path contains "summon" counts as friendly unless the path
        // also contains "boss", whoever summoned it.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        // Marker flags and owner UUID fields in persistent data are checked so summons recognised
        // by data, not by type, are spared too.
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Fires the skill for a server player, or does nothing when the player is casting, not wearing
     * an active robe, on cooldown or still waiting on a previous cast.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EARTH_MAGE_ROBE.get())
                .ifPresent(result -> {
                    CompoundTag pData = player.getPersistentData();
                    // Blocking while the delay is above zero stops a second cast from overwriting
                    // the pending target coordinates before the stand spawns.
                    if (pData.getInt("EarthMageCD") > 0 || pData.getInt("EarthMage_AnimDelay") > 0) return;

                    ServerLevel world = (ServerLevel) player.level();
                    double reach = 30.0D;
                    Vec3 start = player.getEyePosition();
                    Vec3 look = player.getLookAngle();
                    Vec3 end = start.add(look.scale(reach));
                    Vec3 targetPos = null;
                    LivingEntity lockedTarget = null;
                    double closestDist = Double.MAX_VALUE;

                    // The box spans the whole 30-block look path plus one block, so every entity
                    // the ray could touch is collected before the exact hit test.
                    AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0D);
                    for (Entity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
                        if (e == player || !e.isAlive() || isAlly(e, player)) continue;
                        // Each hitbox is inflated by half a block before the ray test to make
                        // aiming easier; among hits the nearest by squared distance wins.
                        if (e.getBoundingBox().inflate(0.5D).clip(start, end).isPresent()) {
                            double d = player.distanceToSqr(e);
                            if (d < closestDist) {
                                closestDist = d;
                                lockedTarget = (LivingEntity) e;
                            }
                        }
                    }

                    // Priority is a locked enemy's feet, then the first solid block along the ray,
                    // then the point 30 blocks ahead in empty air, so targetPos is never null
                    // below.
                    if (lockedTarget != null) {
                        targetPos = lockedTarget.position();
                    } else {
                        HitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                        if (blockHit.getType() != HitResult.Type.MISS) {
                            targetPos = blockHit.getLocation();
                        } else {
                            targetPos = end;
                        }
                    }

                    // Gauge is spent only after aiming, and the return leaves no cooldown or delay
                    // set when the player lacks 3 gauge.
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D)) return;

                    ItemStack stack = result.stack();
                    // Levels come from the stack's custom data; a robe without it reads as level 0
                    // and evolution 0.
                    int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
                    // Level 0 is treated as level 1 so the cooldown and bonus formulas never go
                    // below their base.
                    int effectiveLvl = Math.max(1, lvl);

                    float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                    // Cooldown falls linearly from 500 ticks at level 1 to 300 at level 30; e.g.
                    // level 15 gives 2800/29 ≈ 96.55, rounded to 97, so 403 ticks, and a 20% CDR
                    // then makes round(403 × 0.8) = 322.
                    int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
                    int finalCd = Math.round(rawCd * (1.0f - cdr));

                    pData.putInt("EarthMageCD", finalCd);
                    // The item cooldown only drives the client's cooldown overlay; the
                    // persistent-data counter above is the one that gates casting.
                    player.getCooldowns().addCooldown(LostSagaItemModItems.EARTH_MAGE_ROBE.get(), finalCd);
                    // The 9-tick cast lock matches the animation delay set below, so no other
                    // skill starts before the vortex appears.
                    GlobalCastHandler.lockPlayerCast(player, 9);

                    LssummshootProcedure.execute(player);
                    world.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.5F, 0.8F);

                    // These keys hand the cast over to onPlayerTick; the evolution level is cached
                    // now so swapping gear during the delay cannot change the vortex size.
                    pData.putInt("EarthMage_AnimDelay", 9);
                    pData.putDouble("Earth_TargetX", targetPos.x);
                    pData.putDouble("Earth_TargetY", targetPos.y);
                    pData.putDouble("Earth_TargetZ", targetPos.z);
                    pData.putInt("Earth_EvoCache", evo);
                    pData.putUUID("Earth_OwnerID", player.getUUID());
                });
    }

    /**
     * The persistent-data counter outlives a relog, so its remaining ticks are copied back into
     * the item cooldown tracker for the overlay.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("EarthMageCD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.EARTH_MAGE_ROBE.get(), cd);
        }
    }

    /**
     * Runs once per server tick per player and does three independent jobs: syncs the defense
     * modifiers, ticks the cooldown, and ticks the delay that spawns the vortex.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        CompoundTag pNbt = player.getPersistentData();

        // Each attribute may be absent, hence the null checks on every use below.
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EARTH_MAGE_ROBE.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Bonuses grow linearly from zero at level 1; at level 30 they are 29 × 0.334 = 9.686
            // armor, 4.843 toughness and 0.29 knockback resistance.
            double armorBonus = (effectiveLvl - 1) * 0.334D;
            double toughBonus = (effectiveLvl - 1) * 0.167D;
            double kbBonus = (effectiveLvl - 1) * 0.01D;

            // The modifier is replaced only when missing or off by more than 0.001, so a steady
            // level does not churn modifiers each tick.
            if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001D)) {
                armorAttr.removeModifier(DEF_ARMOR_ID);
                // Modifiers are transient, so they are not saved with the player and this tick
                // handler must restore them after login; at effective level 1 nothing is added.
                if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
            }
            if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001D)) {
                toughAttr.removeModifier(DEF_TOUGH_ID);
                if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
            }
            if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001D)) {
                kbAttr.removeModifier(DEF_KB_ID);
                if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }, () -> {
            // With no active robe all three modifiers are stripped, which undoes the bonus as soon
            // as the robe is removed.
            if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
            if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
        });

        // The cooldown keeps counting down whether or not the robe is worn.
        int cd = pNbt.getInt("EarthMageCD");
        if (cd > 0) pNbt.putInt("EarthMageCD", cd - 1);

        // The delay counts 9, 8, … 1, 0; the stand spawns on the tick that reads 1, nine ticks
        // after the cast.
        int delay = pNbt.getInt("EarthMage_AnimDelay");
        if (delay > 0) {
            pNbt.putInt("EarthMage_AnimDelay", delay - 1);
            // Reading the stored target here relies on castSkill having written all the Earth_
            // keys in the same call that set the delay.
            if (delay == 1) {
                ServerLevel world = (ServerLevel) player.level();
                double tX = pNbt.getDouble("Earth_TargetX");
                double tY = pNbt.getDouble("Earth_TargetY");
                double tZ = pNbt.getDouble("Earth_TargetZ");
                int evo = pNbt.getInt("Earth_EvoCache");

                // The stand is invisible, invulnerable and floats so it only marks the vortex
                // center; its tag and persistent data are what onEntityTick looks for.
                ArmorStand dummy = new ArmorStand(world, tX, tY, tZ);
                dummy.setInvisible(true);
                dummy.setInvulnerable(true);
                dummy.setNoGravity(true);
                // This tag is the sole link to onEntityTick, which ignores every armor stand
                // without it.
                dummy.addTag("earth_vortex_dummy");
                dummy.getPersistentData().putInt("EarthVortexTicks", EARTH_VORTEX_DURATION_TICKS);
                dummy.getPersistentData().putInt("EarthEvo", evo);
                dummy.getPersistentData().putUUID("EarthOwner", pNbt.getUUID("Earth_OwnerID"));

                world.addFreshEntity(dummy);
                world.playSound(null, dummy.getX(), dummy.getY(), dummy.getZ(), SoundEvents.SAND_FALL, SoundSource.PLAYERS, 1.5F, 0.8F);
            }
        }
    }

    /**
     * Drives each vortex stand. Tick counter 90 is decremented to 89 and so on; the tick that
     * reads 0 discards the stand, so effects run for 90 ticks.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ArmorStand dummy)) return;
        if (!dummy.getTags().contains("earth_vortex_dummy")) return;
        if (dummy.level().isClientSide()) return;

        int vortexTicks = dummy.getPersistentData().getInt("EarthVortexTicks");
        // A tagged stand with a missing counter reads 0 and is removed at once.
        if (vortexTicks <= 0) {
            dummy.discard();
            return;
        }

        // The elapsed-tick value derived from this counter phases every animation below, so all
        // motion starts from zero at spawn.
        dummy.getPersistentData().putInt("EarthVortexTicks", vortexTicks - 1);
        ServerLevel world = (ServerLevel) dummy.level();
        int evo = dummy.getPersistentData().getInt("EarthEvo");
        Player owner = null;
        // The owner is looked up by UUID each tick; if that player is offline, owner stays null
        // and isAlly then spares no one.
        if (dummy.getPersistentData().contains("EarthOwner")) {
            owner = world.getPlayerByUUID(dummy.getPersistentData().getUUID("EarthOwner"));
        }
        Player finalOwner = owner;

        // Radius grows with evolution: 5, 6.5, 8 and 10 blocks, which the tooltip shows as 13x13,
        // 16x16 and 20x20 areas.
        double baseRadius = 5.0D;
        if (evo == 1) baseRadius = 6.5D;
        else if (evo == 2) baseRadius = 8.0D;
        else if (evo >= 3) baseRadius = 10.0D;
        // The spiral arms stop one block inside the rim so they do not overlap the border ring.
        double innerRadius = baseRadius - 1.0D;

        double cx = dummy.getX();
        double cy = dummy.getY();
        double cz = dummy.getZ();

        // Four earth-toned dust styles built each tick; the loops below cycle between them to vary
        // the pattern.
        DustParticleOptions brownDust = new DustParticleOptions(new Vector3f(0.46F, 0.25F, 0.10F), 0.95F);
        DustParticleOptions sandDust = new DustParticleOptions(new Vector3f(0.78F, 0.58F, 0.32F), 0.78F);
        DustParticleOptions darkBrownDust = new DustParticleOptions(new Vector3f(0.25F, 0.13F, 0.05F), 0.86F);
        DustParticleOptions amberDust = new DustParticleOptions(new Vector3f(0.62F, 0.39F, 0.16F), 0.82F);

        // 외곽 테두리: 땅/황토색 원
        for (int i = 0; i < 360; i += 8) {
            // Rotation starts at phase 0 when the dummy spawns.
            double rad = Math.toRadians(i + (EARTH_VORTEX_DURATION_TICKS - vortexTicks) * 3.0D);
            // Points every 8 degrees give 45 rim particles, with a sand accent on the 15 multiples
            // of 24 and a dark accent on the 9 multiples of 40.
            double px = cx + baseRadius * Math.cos(rad);
            double pz = cz + baseRadius * Math.sin(rad);

            LostSagaParticleHelper.force(world, brownDust, px, cy + 0.075D, pz, 1, 0.018D, 0.0D, 0.018D, 0.0D);
            if (i % 24 == 0) {
                LostSagaParticleHelper.force(world, sandDust, px, cy + 0.085D, pz, 1, 0.016D, 0.0D, 0.016D, 0.0D);
            }
            if (i % 40 == 0) {
                LostSagaParticleHelper.force(world, darkBrownDust, px, cy + 0.095D, pz, 1, 0.012D, 0.0D, 0.012D, 0.0D);
            }
        }

        // 내부 나선: 6개의 팔이 회전한다.
        double spin = (EARTH_VORTEX_DURATION_TICKS - vortexTicks) * 0.38D;
        // Six arms evenly spaced at 60 degrees; along each arm the angle grows with radius, adding
        // up to 5.2π of twist from center to inner edge.
        for (int arm = 0; arm < 6; arm++) {
            double armOffset = arm * (Math.PI * 2.0D / 6.0D);
            for (double r = 0.35D; r <= innerRadius; r += 0.48D) {
                // The 0.001 floor guards against division by zero if innerRadius were ever zero.
                double t = r / Math.max(0.001D, innerRadius);
                double swirlAngle = spin + armOffset + t * Math.PI * 5.2D;
                double wobble = Math.sin((EARTH_VORTEX_DURATION_TICKS - vortexTicks) * 0.18D + r * 1.4D) * 0.025D;
                double px = cx + Math.cos(swirlAngle) * r;
                double pz = cz + Math.sin(swirlAngle) * r;

                // Masking with 3 maps the sum onto 0 to 3 to pick one of four colors, and adding
                // the tick counter makes the colors shimmer along each arm.
                int mix = (arm + (int)(r * 5.0D) + vortexTicks) & 3;
                DustParticleOptions particle = mix == 0 ? brownDust : mix == 1 ? darkBrownDust : mix == 2 ? sandDust : amberDust;
                LostSagaParticleHelper.force(world, particle, px, cy + 0.090D + wobble, pz, 1, 0.018D, 0.0D, 0.018D, 0.0D);
                if (((int)(r * 10.0D) + arm + vortexTicks) % 3 == 0) {
                    LostSagaParticleHelper.force(world, amberDust, px, cy + 0.105D + wobble, pz, 1, 0.014D, 0.0D, 0.014D, 0.0D);
                }
            }
        }

        // 중심으로 끌려들어가는 희미한 황토색 선.
        for (double r = innerRadius; r >= 0.35D; r -= 0.52D) {
            // This strand turns opposite the arms at 1.35 times their speed and walks from the
            // inner edge to the center.
            double angle = -spin * 1.35D + r * 1.75D;
            double px = cx + Math.cos(angle) * r;
            double pz = cz + Math.sin(angle) * r;
            LostSagaParticleHelper.force(world, sandDust, px, cy + 0.110D, pz, 1, 0.016D, 0.0D, 0.016D, 0.0D);
            if (((int)(r * 10.0D) + vortexTicks) % 4 == 0) {
                LostSagaParticleHelper.force(world, darkBrownDust, px, cy + 0.095D, pz, 1, 0.014D, 0.0D, 0.014D, 0.0D);
            }
        }

        // 2. 끌어당기기 디버프 및 중심 속박
        AABB box = dummy.getBoundingBox().inflate(baseRadius, 2.0D, baseRadius);
        // The ally filter uses the owner captured in a final variable because the lambda cannot
        // read the reassigned owner.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box, e -> !isAlly(e, finalOwner));

        for (LivingEntity target : targets) {
            double dX = cx - target.getX();
            double dZ = cz - target.getZ();
            double dist = Math.sqrt(dX * dX + dZ * dZ);
            // Corner entities of the square box that lie outside the circle are skipped, and only
            // horizontal distance is measured.
            if (dist > baseRadius) continue;

            net.minecraft.nbt.CompoundTag targetData = target.getPersistentData();
            // A target remembers the UUID of the stand that captured it, so the stun fires once
            // per vortex, while a new vortex with a fresh stand captures it again.
            boolean alreadyCapturedByThisVortex = targetData.hasUUID("EarthVortexCenterDummy")
                    && targetData.getUUID("EarthVortexCenterDummy").equals(dummy.getUUID());

            // Outside the center radius the target is pulled; inside it the target is pinned.
            if (dist > EARTH_VORTEX_CENTER_RADIUS) {
                double nX = dX / Math.max(0.001D, dist);
                double nZ = dZ / Math.max(0.001D, dist);
                // Pull strength grows toward the center: at the rim (distanceFactor 0) it is
                // 0.055, at 4 of 5 blocks it is 0.055 + 0.2 × 0.17 = 0.089, and near the center it
                // approaches 0.225.
                double distanceFactor = Math.max(0.0D, Math.min(1.0D, (baseRadius - dist) / baseRadius));
                double pullSpeed = 0.055D + distanceFactor * 0.17D;

                net.minecraft.world.phys.Vec3 oldMove = target.getDeltaMovement();
                // Old sideways motion is damped to 45% so targets cannot outrun the pull, and
                // vertical speed is kept at least 0.015 so they stay slightly lifted off the
                // ground.
                target.setDeltaMovement(
                        oldMove.x * 0.45D + nX * pullSpeed,
                        Math.max(oldMove.y * 0.15D, 0.015D),
                        oldMove.z * 0.45D + nZ * pullSpeed
                );
                // The 8-tick slowness is renewed every tick while in range, so it lapses shortly
                // after leaving the vortex.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 1, false, false));
            } else {
                // Pinned targets lose all motion and their fall distance is reset, so being held
                // in the air does not build up fall damage.
                target.setDeltaMovement(0.0D, 0.0D, 0.0D);
                target.fallDistance = 0.0F;

                // The existing stun is removed first so the full 60 ticks applies even if a
                // shorter stun was already running.
                if (!alreadyCapturedByThisVortex) {
                    targetData.putUUID("EarthVortexCenterDummy", dummy.getUUID());
                    // 소용돌이에 빨려들어간 시점에 60틱 보장 스턴을 다시 부여한다.
                    target.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
                    target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, EARTH_VORTEX_CC_TICKS, 0, false, true, true));
                    // At evolution 3 or higher, capture also blinds for 100 ticks, the 5 seconds
                    // shown in the tooltip.
                    if (evo >= 3) {
                        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, false));
                    }
                    LostSagaParticleHelper.force(world, darkBrownDust, target.getX(), target.getY() + 0.35D, target.getZ(), 2, 0.08D, 0.05D, 0.08D, 0.0D);
                    world.playSound(null, target.blockPosition(), SoundEvents.SAND_BREAK, SoundSource.PLAYERS, 1.5F, 0.6F);
                    world.playSound(null, target.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0F, 0.5F);
                }
            }
            // Marking the entity makes the server send the changed motion to clients; without it
            // the pull would not show on the client.
            target.hurtMarked = true;
        }
    }

    // =========================================================
    // 클라이언트 전용 툴팁 처리
    // =========================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class EarthMageTooltip {
        /**
         * LOWEST priority lets this run after other tooltip handlers so its edits act on their
         * lines too.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.EARTH_MAGE_ROBE.get()) return;

            // A stack without custom data reads as level 0, evolution 0 through an empty tag.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // 1. 원본 툴팁 정리
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:") || c.getString().contains("[Evolution Stats]") || c.getString().contains("[Hold Shift for Evolution Stats]")
                    || c.getString().contains("Evo I :") || c.getString().contains("Evo II :") || c.getString().contains("Evo III :"));

            // 2. CDR 적용
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
            // Same formula as castSkill, converted to seconds: level 1 gives 500/20 = 25, level 30
            // gives 300/20 = 15.
            float rawCdSec = (500.0f - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            // One decimal with ROOT locale for a stable dot, then ".0" is dropped, so 15.0 shows
            // as "15" and 20.2 stays "20.2".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // CDR appears as a whole percent, so 0.25 shows as "(-25%)"; at zero the suffix is
            // empty.
            String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            // 3. 이름 및 스크립트 텍스트 & 에보 이름 가공
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:earth_mage_robe")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            String evoName = "";
            // Evolution 3 and above all display as "Evolution III", matching the radius cap in
            // onEntityTick.
            if (evo > 0) { evoName = evo == 1 ? " Evolution I" : evo == 2 ? " Evolution II" : " Evolution III"; }

            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Earth Mage Robe +" + lvl + evoName)));
            String pad = "§r         ";
            // i advances after each insert so every following line goes directly below the
            // previous one.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Summon a vortex that pulls entities"));
            event.getToolTip().add(i++, Component.literal(" §7CC: 3s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));

            // The shift check is read each time the tooltip is built, so the detail lines switch
            // on and off while it is shown.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Area (13x13)"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Increase Area (16x16)"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Increase Area (20x20) and Blindness (5s)"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
