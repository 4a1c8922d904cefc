/*
 * Runs a cast skill for an equipped Slasher Sign accessory, entirely on the server apart from the
 * tooltip. A cast spends gauge, starts the cooldown, caches stats worked out from the item's level
 * and evolution in the player's persistent data, and arms a 7-tick delay. The player tick handler
 * counts the cooldown and delay down. When the delay runs out it spawns a tagged item display disc
 * that copies those cached stats into its own persistent data. The entity tick handler then moves
 * that disc forward until it stops, pins it in place to pull and damage non-allies, and finishes
 * it with a burst on expiry. The same player tick keeps a fall damage modifier in step with the
 * gear level, login puts back any remaining item cooldown, and a client tooltip rebuilds the
 * item's lines using the server's formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummshootProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class SlasherSignHandler {
    /**
     * Fixed id of the transient fall damage modifier, so the tick handler can find it, compare its
     * amount and replace it.
     */
    private static final ResourceLocation SLASHER_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slasher_sign_dex");

    /**
     * Decides which living entities the disc skips. With a null (offline) owner every entity
     * counts as hostile. Players count as allies only through isAlliedTo; after that come the
     * owner's tamed animals, armor stands, summon-named entity types, flagged summons and entities
     * whose stored owner UUID matches.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal t && t.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Matches on the registry path only: a path like "x_summon" is an ally, while
        // "summon_boss" is not.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (id.contains("summon") && !id.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Builds the three-float NBT lists that the display transformation uses for scale and
     * translation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag(); l.add(FloatTag.valueOf(x)); l.add(FloatTag.valueOf(y)); l.add(FloatTag.valueOf(z)); return l;
    }

    /**
     * Builds the four-float NBT list used for a quaternion (x, y, z, w).
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag(); l.add(FloatTag.valueOf(x)); l.add(FloatTag.valueOf(y)); l.add(FloatTag.valueOf(z)); l.add(FloatTag.valueOf(w)); return l;
    }

    /**
     * Orients the disc by the caster's yaw and pitch saved at spawn, then spins it by angleRad
     * about its own Y axis. The change goes through a full save/edit/load of the entity NBT, and
     * any exception is swallowed, so a failed update leaves the previous pose in place.
     */
    private static void applySpinRotation(Display.ItemDisplay disc, float yawDeg, float pitchDeg, float angleRad) {
        Quaternionf q = new Quaternionf()
                .rotationY((float) Math.toRadians(-yawDeg))
                .rotateX((float) Math.toRadians(pitchDeg))
                .rotateY(angleRad);
        try {
            CompoundTag ut = new CompoundTag();
            disc.saveWithoutId(ut);
            // Starts from a copy of the current transformation so that translation (the evo 3
            // model offset) and right_rotation carry over; only scale and left_rotation are
            // replaced.
            CompoundTag trans = ut.contains("transformation") ? ut.getCompound("transformation").copy() : new CompoundTag();
            float displayScale = disc.getPersistentData().getFloat("DisplayScale");
            // getFloat returns 0 when DisplayScale is missing, so 3 is the fallback scale.
            if (displayScale <= 0.0F) displayScale = 3.0F;
            ListTag sc = new ListTag(); sc.add(FloatTag.valueOf(displayScale)); sc.add(FloatTag.valueOf(displayScale)); sc.add(FloatTag.valueOf(displayScale));
            trans.put("scale", sc);
            ListTag rot = new ListTag(); rot.add(FloatTag.valueOf(q.x)); rot.add(FloatTag.valueOf(q.y)); rot.add(FloatTag.valueOf(q.z)); rot.add(FloatTag.valueOf(q.w));
            trans.put("left_rotation", rot);
            ut.put("transformation", trans);
            // A 2-tick interpolation blends one spin step into the next on the client instead of
            // snapping.
            ut.putInt("interpolation_duration", 2); ut.putInt("start_interpolation", 0);
            disc.load(ut);
        } catch (Exception ignored) {}
    }

    /**
     * Places one dust particle on a circle of the given radius in the disc's local XZ plane. The
     * offset is turned by the same yaw/pitch base rotation, so the ring tilts with the disc, and
     * it is lowered 1.35 to the visual center used throughout.
     */
    private static void spawnOrbitParticle(ServerLevel w, Display.ItemDisplay disc, double radius, double angle, Vector3f color, float baseYaw, float basePitch) {
        Quaternionf baseQ = new Quaternionf().rotationY((float) Math.toRadians(-baseYaw)).rotateX((float) Math.toRadians(basePitch));
        Vector3f offset = new Vector3f((float)(Math.cos(angle) * radius), 0F, (float)(Math.sin(angle) * radius));
        baseQ.transform(offset);
        LostSagaParticleHelper.force(w, new DustParticleOptions(color, 0.8F),
                disc.getX() + offset.x, disc.getY() - 1.35D + offset.y, disc.getZ() + offset.z,
                1, 0D, 0D, 0D, 0D);
    }

    /**
     * Entry point for a cast. It does nothing off the server, for dead players, or while another
     * cast lock is active. It also needs an active Slasher Sign found by LostSagaCuriosFilter.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer sPlayer)) return;
        if (!sPlayer.isAlive() || sPlayer.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(sPlayer)) return;

        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.SLASHER_SIGN.get()).ifPresent(res -> {
            CompoundTag pData = sPlayer.getPersistentData();
            // The cooldown is checked before the gauge, so a cast refused for cooldown costs no
            // gauge; if tryConsumeGauge fails, nothing below is written.
            if (pData.getInt("SlasherSign_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 2.0)) return;

            CompoundTag nbt = res.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? res.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            // GearLevel 0 or missing is treated as level 1, and evolution is clamped to 0..3.
            int lvl = nbt.getInt("GearLevel"); int effectiveLvl = Math.max(1, lvl); int evo = Math.max(0, Math.min(3, nbt.getInt("EvolutionLevel")));

            float cdr = GlobalSkillDamageHelper.getAccCdr(sPlayer);
            // Worked values: level 1 gives 500 ticks; level 15 gives 500 - round(14*6.897)=403;
            // level 30 gives 300. With 20% CDR, 300 becomes 240.
            int rawCd = 500 - Math.round((effectiveLvl - 1) * (200f / 29f));
            int finalCd = Math.round(rawCd * (1f - cdr));
            // The persistent value is what the cast check reads and what survives relog; the item
            // cooldown only mirrors it for the hotbar overlay.
            pData.putInt("SlasherSign_CD", finalCd);
            sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.SLASHER_SIGN.get(), finalCd);

            // The 7-tick cast lock matches SlasherSign_Delay below, so the disc spawns about when
            // the lock ends.
            GlobalCastHandler.lockPlayerCast(sPlayer, 7);
            LssummshootProcedure.execute(sPlayer);

            // Duration goes from 5 s at level 1 to 10 s at level 30, which is 100 to 200 ticks.
            float durSec = 5.0f + (effectiveLvl - 1) * (5.0f / 29f);
            int lifeTicks = Math.round(durSec * 20.0f);

            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(sPlayer);
            // Base damage goes from 3 at level 1 to 5 at level 30, then is scaled by the player's
            // bonus, e.g. 5 * 1.2 = 6.
            float rawDmg = 3.0f + (effectiveLvl - 1) * (2.0f / 29f);
            float finalDmg = rawDmg * (1f + bonusDmg);

            double maxRange = 5.0 + (effectiveLvl - 1) * 10.0 / 29.0;
            if (evo >= 1) maxRange += 10.0;

            // The disc spawns some ticks later in onPlayerTick, so its stats are cached here and
            // frozen at cast time. Only the evo cache is removed once it is read.
            pData.putInt("SlasherSign_Delay", 7);
            pData.putInt("Slasher_LvlCache", effectiveLvl);
            pData.putFloat("Slasher_DmgCache", finalDmg);
            pData.putInt("Slasher_LifeCache", lifeTicks);
            pData.putDouble("Slasher_RangeCache", maxRange);
            pData.putInt("Slasher_EvoCache", evo);
        });
    }

    /**
     * Item cooldowns are not kept across relog but persistent data is, so the remaining ticks are
     * put back on the item.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("SlasherSign_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.SLASHER_SIGN.get(), cd);
        }
    }

    /**
     * Per-tick upkeep for each server player: the fall modifier sync, the cooldown countdown, and
     * the spawn delay.
     */
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        var fallAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FALL_DAMAGE_MULTIPLIER);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLASHER_SIGN.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Fall damage reduction scales from 0 at level 1 to -0.3 at level 30 (29 * 0.3 / 29).
            double dexBonus = -((effectiveLvl - 1) * 0.3 / 29.0);

            // The modifier is rebuilt only when it is missing or its amount differs by more than
            // 0.001, which avoids a remove/add every tick. At level 1 nothing is added, because
            // the bonus is 0.
            if (fallAttr != null && (!fallAttr.hasModifier(SLASHER_DEX_ID) || Math.abs(fallAttr.getModifier(SLASHER_DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(SLASHER_DEX_ID);
                if (effectiveLvl > 1) {
                    fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SLASHER_DEX_ID, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Without an active accessory, any leftover modifier is stripped.
            if (fallAttr != null && fallAttr.hasModifier(SLASHER_DEX_ID)) fallAttr.removeModifier(SLASHER_DEX_ID);
        });

        int cd = pData.getInt("SlasherSign_CD");
        // Counts down once per server tick, whether or not the accessory is worn.
        if (cd > 0) pData.putInt("SlasherSign_CD", cd - 1);

        int delay = pData.getInt("SlasherSign_Delay");
        if (delay > 0) {
            pData.putInt("SlasherSign_Delay", delay - 1);
            // Delay 1 is the tick the counter reaches 0: a cast sets 7, and the disc spawns on the
            // seventh following tick.
            if (delay == 1) {
                ServerLevel world = (ServerLevel) player.level();
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 1.0F, 0.8F);

                Display.ItemDisplay disc = EntityType.ITEM_DISPLAY.create(world);
                if (disc != null) {
                    Vec3 look = player.getLookAngle().normalize();
                    // The disc spawns 1.2 blocks ahead of the eyes and 1 block up; hit boxes and
                    // effects are measured 1.35 below its position.
                    Vec3 spawnPos = player.getEyePosition().add(look.scale(1.2)).add(0, 1.0, 0);
                    float yawDeg = player.getYRot(); float pitchDeg = player.getXRot();
                    disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);

                    // The default entity NBT is saved, edited, and loaded back, so that billboard,
                    // item and transformation can be set through their NBT fields.
                    CompoundTag t = new CompoundTag(); disc.saveWithoutId(t);
                    t.putString("billboard", "fixed");
                    CompoundTag itemNbt = new CompoundTag(); itemNbt.putString("id", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.SLASHER_ITEM.get()).toString()); itemNbt.putInt("count", 1);
                    t.put("item", itemNbt);
                    // This is the same base rotation as applySpinRotation with zero spin, so the
                    // first spin step continues from this pose.
                    Quaternionf q = new Quaternionf().rotationY((float) Math.toRadians(-yawDeg)).rotateX((float) Math.toRadians(pitchDeg));

                    int evo = Math.max(0, Math.min(3, pData.getInt("Slasher_EvoCache")));
                    // Evolution III doubles the model scale and every area radius, and lifts the
                    // model by 1.35.
                    float displayScale = evo >= 3 ? 6.0F : 3.0F;
                    double areaScale = evo >= 3 ? 2.0D : 1.0D;
                    float modelYOffset = evo >= 3 ? 1.35F : 0.0F;

                    CompoundTag trans = new CompoundTag();
                    trans.put("scale", floatList3(displayScale, displayScale, displayScale));
                    trans.put("left_rotation", floatList4(q.x, q.y, q.z, q.w));
                    trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
                    trans.put("translation", floatList3(0f, modelYOffset, 0f));
                    t.put("transformation", trans);
                    t.putInt("interpolation_duration", 0); t.putInt("start_interpolation", 0);
                    disc.load(t); disc.addTag("slasher_disc");

                    // The disc carries everything onDiscTick needs: direction, origin, phase,
                    // frozen stats, base angles and owner UUID.
                    CompoundTag pd = disc.getPersistentData();
                    pd.putDouble("DX", look.x); pd.putDouble("DY", look.y); pd.putDouble("DZ", look.z);
                    pd.putDouble("SX", spawnPos.x); pd.putDouble("SY", spawnPos.y); pd.putDouble("SZ", spawnPos.z);
                    pd.putInt("Phase", 0);

                    pd.putInt("Lvl", pData.getInt("Slasher_LvlCache"));
                    pd.putFloat("FinalDmg", pData.getFloat("Slasher_DmgCache"));
                    pd.putInt("MaxLife", pData.getInt("Slasher_LifeCache"));
                    pd.putDouble("MaxRange", pData.getDouble("Slasher_RangeCache"));
                    pd.putInt("EvoLevel", evo);
                    pd.putFloat("DisplayScale", displayScale);
                    pd.putDouble("AreaScale", areaScale);
                    pd.putFloat("ModelYOffset", modelYOffset);

                    pd.putFloat("BaseYaw", yawDeg); pd.putFloat("BasePitch", pitchDeg); pd.putFloat("SpinAngle", 0f);
                    pd.putUUID("Owner", player.getUUID());
                    // Only the evo cache is cleared; the other caches stay until the next cast
                    // overwrites them.
                    pData.remove("Slasher_EvoCache");
                    world.addFreshEntity(disc);
                }
            }
        }
    }

    /**
     * Drives every tagged disc on the server. Phase 0 travels in a straight line; phase 1 hovers
     * in place, pulling and damaging, until Life runs out.
     */
    @SubscribeEvent
    public static void onDiscTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay disc)) return;
        if (!disc.getTags().contains("slasher_disc") || disc.level().isClientSide()) return;

        ServerLevel w = (ServerLevel) disc.level();
        CompoundTag pd = disc.getPersistentData();
        int phase = pd.getInt("Phase");
        float baseYaw = pd.getFloat("BaseYaw"); float basePitch = pd.getFloat("BasePitch");
        // Owner is null while the caster is offline; then no entity is treated as an ally and
        // damage uses the generic source.
        Player owner = w.getPlayerByUUID(pd.getUUID("Owner"));

        // A quiet sweep sound plays every 4 ticks in both phases.
        if (disc.tickCount % 4 == 0) w.playSound(null, disc.getX(), disc.getY() - 1.35D, disc.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.4F, 1.8F);

        if (phase == 0) {
            Vec3 origin = new Vec3(pd.getDouble("SX"), pd.getDouble("SY"), pd.getDouble("SZ"));
            Vec3 dir = new Vec3(pd.getDouble("DX"), pd.getDouble("DY"), pd.getDouble("DZ"));
            // The disc moves 0.4 blocks per tick, so a 15-block range takes about 38 ticks.
            Vec3 nextPos = disc.position().add(dir.scale(0.4));
            boolean shouldStop = false;

            double currentDist = disc.position().distanceTo(origin);
            double maxRange = pd.getDouble("MaxRange");

            // Distance is measured before moving, so the stop point can pass MaxRange by up to 0.4
            // blocks.
            if (currentDist >= maxRange) {
                shouldStop = true;
            }

            if (!shouldStop) {
                BlockPos bp = BlockPos.containing(nextPos);
                // The disc stops in front of any block with a collision shape at the next
                // position.
                if (!w.getBlockState(bp).getCollisionShape(w, bp).isEmpty()) shouldStop = true;

                if (!shouldStop) {
                    // The hit box is a cube with half-size 0.6, or 1.2 at evolution III, centered
                    // 1.35 below the next position.
                    double colRad = 0.6D * Math.max(1.0D, pd.getDouble("AreaScale"));
                    Vec3 visualCenter = nextPos.add(0, -1.35, 0);
                    AABB check = new AABB(visualCenter.x - colRad, visualCenter.y - colRad, visualCenter.z - colRad, visualCenter.x + colRad, visualCenter.y + colRad, visualCenter.z + colRad);
                    List<LivingEntity> hits = w.getEntitiesOfClass(LivingEntity.class, check, e -> e.isAlive() && !isAlly(e, owner));
                    if (!hits.isEmpty()) {
                        // Only the first contact shortens the range, to 2 blocks past the current
                        // point, so the disc carries hit mobs about two more blocks; Math.min
                        // stops this from ever lengthening the range.
                        if (!pd.getBoolean("HitMob")) {
                            pd.putBoolean("HitMob", true);
                            pd.putDouble("MaxRange", Math.min(maxRange, currentDist + 2.0));
                        }
                        // Hit entities get the disc's own velocity, so they ride along; hurtMarked
                        // makes the server send the new motion to clients.
                        for (LivingEntity hit : hits) { hit.setDeltaMovement(dir.scale(0.4)); hit.hurtMarked = true; }
                    }
                }
            }

            if (shouldStop) {
                // The hover center is the disc's current position, not nextPos, so it stops short
                // of a wall instead of inside it.
                pd.putInt("Phase", 1); pd.putInt("Life", pd.getInt("MaxLife"));
                pd.putDouble("CX", disc.getX()); pd.putDouble("CY", disc.getY()); pd.putDouble("CZ", disc.getZ());
                w.playSound(null, disc.getX(), disc.getY() - 1.35D, disc.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7F, 1.6F);
            } else {
                disc.setPos(nextPos.x, nextPos.y, nextPos.z);
                // The spin advances 0.35 rad per tick, about one turn every 18 ticks.
                float angle = pd.getFloat("SpinAngle") + 0.35F; pd.putFloat("SpinAngle", angle);
                applySpinRotation(disc, baseYaw, basePitch, angle);
                LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 0.8F), disc.getX(), disc.getY() - 1.35D, disc.getZ(), 2, 0.1D, 0.1D, 0.1D, 0.02D);
            }
        } else {
            int life = pd.getInt("Life");
            // Life was set to MaxLife at the stop, so the disc hovers MaxLife ticks and expires on
            // the tick after.
            if (life <= 0) { onDiscExpire(w, disc, pd); return; }
            pd.putInt("Life", life - 1);
            // The disc is pinned to the stored center each tick, so nothing can carry it away.
            disc.setPos(pd.getDouble("CX"), pd.getDouble("CY"), pd.getDouble("CZ"));
            float angle = pd.getFloat("SpinAngle") + 0.35F; pd.putFloat("SpinAngle", angle);
            applySpinRotation(disc, baseYaw, basePitch, angle);

            // Pull radius is 2 blocks, or 4 at evolution III.
            double pullRadius = 2.0D * Math.max(1.0D, pd.getDouble("AreaScale"));
            Vec3 visualCenter = disc.position().add(0, -1.35, 0);
            AABB check = new AABB(visualCenter.x - pullRadius, visualCenter.y - pullRadius, visualCenter.z - pullRadius, visualCenter.x + pullRadius, visualCenter.y + pullRadius, visualCenter.z + pullRadius);
            List<LivingEntity> targets = w.getEntitiesOfClass(LivingEntity.class, check, e -> e.isAlive() && !isAlly(e, owner));

            for (LivingEntity target : targets) {
                // Velocity is replaced, not added, so each target drifts toward the center at 0.15
                // per tick from its mid-height. Slowness X is refreshed for 30 ticks each tick and
                // shows no particles.
                Vec3 toCenter = visualCenter.subtract(target.position().add(0, target.getBbHeight() * 0.5, 0)).normalize();
                target.setDeltaMovement(toCenter.x * 0.15, toCenter.y * 0.15, toCenter.z * 0.15);
                target.hurtMarked = true;
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 9, false, false));

                // Damage lands every 10 ticks of the disc's age. Resetting invulnerableTime lets
                // each hit land even if the target was just hurt by something else. At 100 ticks
                // that is about 10 hits.
                if (disc.tickCount % 10 == 0) {
                    target.invulnerableTime = 0;
                    target.hurt(owner != null ? w.damageSources().playerAttack(owner) : w.damageSources().generic(), pd.getFloat("FinalDmg"));
                    LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(0.5F, 0.0F, 0.0F), 1.2F), target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 8, 0.25D, 0.25D, 0.25D, 0.05D);
                }
            }

            // Every 2 ticks, three particles are placed at phases 0, π and π/2 on an orbit that
            // advances 0.4 rad per tick, wrapped to one turn.
            if (disc.tickCount % 2 == 0) {
                double orbitRadius = 1.3D * Math.max(1.0D, pd.getDouble("AreaScale"));
                double t1 = (disc.tickCount * 0.4D) % (Math.PI * 2.0D);
                spawnOrbitParticle(w, disc, orbitRadius, t1, new Vector3f(1.0F, 0.0F, 0.0F), baseYaw, basePitch);
                spawnOrbitParticle(w, disc, orbitRadius, t1 + Math.PI, new Vector3f(0.1F, 0.0F, 0.0F), baseYaw, basePitch);
                spawnOrbitParticle(w, disc, orbitRadius, t1 + Math.PI / 2.0D, new Vector3f(0.5F, 0.0F, 0.0F), baseYaw, basePitch);
            }
        }
    }

    /**
     * Finishes a disc. At evolution II or higher, non-allies within 2 (or 4) blocks are launched
     * upward at 0.85 while keeping their horizontal motion; then particles and a sound play and
     * the entity is discarded.
     */
    private static void onDiscExpire(ServerLevel w, Display.ItemDisplay disc, CompoundTag pd) {
        Vec3 visualCenter = disc.position().add(0, -1.35, 0);
        double areaScale = Math.max(1.0D, pd.getDouble("AreaScale"));

        if (pd.getInt("EvoLevel") >= 2) {
            // The owner is looked up again with hasUUID, so a missing tag gives null instead of
            // throwing.
            Player owner = pd.hasUUID("Owner") ? w.getPlayerByUUID(pd.getUUID("Owner")) : null;
            double knockRadius = 2.0D * areaScale;
            AABB knockBox = new AABB(visualCenter.x - knockRadius, visualCenter.y - knockRadius, visualCenter.z - knockRadius, visualCenter.x + knockRadius, visualCenter.y + knockRadius, visualCenter.z + knockRadius);
            List<LivingEntity> targets = w.getEntitiesOfClass(LivingEntity.class, knockBox, e -> e.isAlive() && !isAlly(e, owner));
            for (LivingEntity target : targets) {
                Vec3 current = target.getDeltaMovement();
                target.setDeltaMovement(current.x, 0.85D, current.z);
                target.hurtMarked = true;
            }
        }

        LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.5F), visualCenter.x, visualCenter.y, visualCenter.z, 40, 0.6D * areaScale, 0.2D * areaScale, 0.6D * areaScale, 0.05D);
        LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(0.8F, 0.0F, 0.0F), 1.5F), visualCenter.x, visualCenter.y, visualCenter.z, 30, 0.6D * areaScale, 0.2D * areaScale, 0.6D * areaScale, 0.05D);
        w.playSound(null, visualCenter.x, visualCenter.y, visualCenter.z, SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.5F, 1.8F);
        disc.discard();
    }
    /**
     * The client-only tooltip runs at lowest priority, so it edits the list after other handlers
     * have added their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SlasherTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SLASHER_SIGN.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Existing slot lines are dropped first so the one added below is not duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // With no player, as when the tooltip is built without one, CDR and bonus are 0 and
            // base values are shown.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;

            // This mirrors the server cooldown in seconds: level 30 gives 300/20 = 15 s, and 12 s
            // with 20% CDR.
            float rawCdSec = (500f - Math.round((effectiveLvl - 1) * (200f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1f - cdr);

            float durSec = 5.0f + (effectiveLvl - 1) * (5.0f / 29f);

            float rawDmg = 3.0f + (effectiveLvl - 1) * (2.0f / 29f);
            float finalDmg = rawDmg * (1f + bonusDmg);

            // One decimal, with a trailing ".0" removed, so 15.0 shows as "15" and 5.2 stays
            // "5.2".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // Percentages are truncated by the int cast, so 0.257 shows as +25%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr*100) + "%)" : "";
            String pad = "§r         ";

            // A single glyph drawn from the item's own font and used as the name icon.
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:slasher_sign")).withColor(0xFFFFFF));

            String nameColor = evo > 0 ? "§d" : "§e";
            String evoName = evo > 0 ? " Evolution " + (evo == 1 ? "I" : (evo == 2 ? "II" : "III")) : "";

            // Replaces the first line, the item name, with the icon, the level and any evolution
            // numeral; the name turns pink when evolved.
            event.getToolTip().set(0,
                    Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Slasher Sign +" + lvl + evoName))
            );

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            // This shows the raw GearLevel, while the stats above use the level clamped to at
            // least 1.
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Shoot spinning blade that absorbs and attacks surrounding entity"));
            event.getToolTip().add(i++, Component.literal("  §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal("  §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal("  §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));

            event.getToolTip().add(i++, Component.literal(""));

            // The evolution list appears only while Shift is held; otherwise a hint line takes its
            // place.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Range"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Knockup After"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Increase Area and Size"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }

}
