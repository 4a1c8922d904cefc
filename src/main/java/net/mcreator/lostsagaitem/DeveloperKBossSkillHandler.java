/*
 * Runs the Developer K boss's skills on the server. Public cast methods set up buffs, status keys
 * or carrier entities, and the event handlers below advance them each tick. Most area skills spawn
 * a tagged carrier: an invisible armor stand, an item or block display, or a summoned mob. Its
 * remaining life, owner, centre and damage sit in that carrier's persistent NBT, and onEntityTick
 * and the other EntityTickEvent handlers dispatch on the tag. Effects on victims and on the boss
 * are countdown keys in each entity's persistent data, while the Shennong areas live only in a
 * static list advanced by the level tick. Damage goes mostly through
 * DevKSkillBalance.hurtWithShield, and canHit decides who counts as an enemy of a given boss.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.AncientSummonEntity;
import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModBlocks;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * Boss skill routines for the Developer K boss: the wing-helmet dive, the space orb, the lich circle,
 * the ninja counter, and the dimensional curtain with its particle drawing.
 *
 * Every handler here runs on the game event bus for all entities, so each one first filters by
 * entity class, tag or type and returns early on the client.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
    /**
     * Twelve palettes of three RGB colours each. tickRainbow stores a MixIndex from 0 to 11 on
     * every drop, and onDisplayTick picks one of that row's three colours at random on each tick,
     * so one drop's trail flickers within its palette. The clamp to 0..11 in onDisplayTick relies
     * on this array keeping exactly twelve rows.
     */
    private static final Vector3f[][] RAINBOW_COLOR_MIXES = new Vector3f[][]{
            // Kırmızı / Turuncu / Sarı
            {new Vector3f(1F, 0F, 0F), new Vector3f(1F, 0.5F, 0F), new Vector3f(1F, 0.8F, 0F)},
            // Mavi / Cyan / Mor
            {new Vector3f(0F, 0.2F, 1F), new Vector3f(0F, 0.8F, 1F), new Vector3f(0.5F, 0F, 1F)},
            // Yeşil / Açık Yeşil / Sarı-Yeşil
            {new Vector3f(0F, 1F, 0F), new Vector3f(0.5F, 1F, 0F), new Vector3f(0.8F, 1F, 0.2F)},
            // Mor / Pembe / Koyu Mor
            {new Vector3f(1F, 0F, 1F), new Vector3f(1F, 0F, 0.5F), new Vector3f(0.5F, 0F, 0.5F)},
            // Cyan / Mavi / Açık Mavi
            {new Vector3f(0F, 1F, 1F), new Vector3f(0F, 0.5F, 1F), new Vector3f(0.5F, 0.8F, 1F)},
            // Sarı / Altın / Turuncu
            {new Vector3f(1F, 1F, 0F), new Vector3f(1F, 0.7F, 0F), new Vector3f(0.8F, 0.5F, 0F)},
            // Deep Purple / Indigo / Violet
            {new Vector3f(0.2F, 0F, 0.5F), new Vector3f(0.4F, 0F, 0.8F), new Vector3f(0.6F, 0.2F, 1F)},
            // Beyaz / Pale Purple / Light Blue
            {new Vector3f(1F, 1F, 1F), new Vector3f(0.8F, 0.8F, 1F), new Vector3f(0.5F, 0.5F, 1F)},
            // Forest Green / Emerald / Deep Green
            {new Vector3f(0.1F, 0.8F, 0.1F), new Vector3f(0.0F, 0.5F, 0.0F), new Vector3f(0.0F, 0.3F, 0.0F)},
            // Crimson / Burgundy / Blood Red
            {new Vector3f(0.8F, 0F, 0F), new Vector3f(0.5F, 0F, 0.2F), new Vector3f(0.3F, 0F, 0F)},
            // Blush Pink / Rose / Coral
            {new Vector3f(1F, 0.6F, 0.8F), new Vector3f(1F, 0.4F, 0.6F), new Vector3f(1F, 0.2F, 0.4F)},
            // Rustic Brown / Bronze / Copper
            {new Vector3f(0.4F, 0.2F, 0F), new Vector3f(0.6F, 0.4F, 0.2F), new Vector3f(0.8F, 0.6F, 0.4F)}
    };

    /**
     * Shared dust options, each an RGB colour plus a particle size. The drawing and tick routines
     * reuse them instead of building a new option for every particle.
     */
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1f, 0f, 0f), 1.6f);
    private static final DustParticleOptions DARK_RED_DUST = new DustParticleOptions(new Vector3f(0.35f, 0f, 0f), 1.3f);
    private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.05f, 0.35f, 1f), 1.3f);
    private static final DustParticleOptions CYAN_DUST = new DustParticleOptions(new Vector3f(0.4f, 0.9f, 1f), 1.1f);
    private static final DustParticleOptions DEEP_BLUE_DUST = new DustParticleOptions(new Vector3f(0.1f, 0.3f, 0.9f), 1.5f);
    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(new Vector3f(0.1f, 0.9f, 0.2f), 1.3f);
    private static final DustParticleOptions DARK_GREEN_DUST = new DustParticleOptions(new Vector3f(0.0f, 0.45f, 0.0f), 1.5f);
    private static final DustParticleOptions LIGHT_GREEN_DUST = new DustParticleOptions(new Vector3f(0.4f, 1.0f, 0.4f), 1.0f);
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1f, 0.75f, 0.1f), 1.25f);
    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(new Vector3f(1f, 1f, 1f), 1.1f);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02f, 0.02f, 0.04f), 1.2f);
    /**
     * The two magnet polarities. castMagnetic scatters both at random, and tickLivingEffects draws
     * whichever one the victim's DevKMagRed flag selects.
     */
    private static final DustParticleOptions MAG_BLUE = new DustParticleOptions(new Vector3f(0f, 0.2f, 1f), 1.2f);
    private static final DustParticleOptions MAG_RED = new DustParticleOptions(new Vector3f(1f, 0f, 0f), 1.2f);
    /**
     * Cluster ids whose falling-block ice impact sound has already played. Set.add returns false
     * for an id already present, so several falling blocks of one cluster landing near each other
     * produce a single sound.
     */
    private static final java.util.Set<String> ICE_SOUND_PLAYED = new java.util.HashSet<>();

    private static final net.minecraft.resources.ResourceLocation DEVK_PALADIN_SCALE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_paladin_scale");
    private static final net.minecraft.resources.ResourceLocation DEVK_BARI_HAT_SCALE_MARK=
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_bari_hat_scale_mark");

    /**
     * Length in ticks of a named boss animation, with 12 for any name not listed. castExile uses
     * the devgun value, 13, both as the wind-up delay and as the animation length, so the exile
     * lands as the animation ends.
     */
    public static int getAnimTicks(String anim) {
        return switch (anim) {
            case "devshoot" -> 20;
            case "devbuff" -> 18;
            case "devgun" -> 13;
            case "devcast" -> 20;
            case "devjinrah" -> 10;
            case "devsummup" -> 14;
            case "devdeff" -> 18;
            default -> 12;
        };
    }
    /**
     * Visual and audio cue only, centred one block above the boss's feet. It deals no damage and
     * changes no state.
     */
    public static void spawnShieldDeny(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk) {
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
                devk.getX(), devk.getY() + 1.0, devk.getZ(), 16, 0.5, 0.7, 0.5, 0.05);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.SHIELD_BLOCK,
                net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Converts a block position to its centre by adding 0.5 on each axis before delegating.
     */
    private static void playSound(net.minecraft.server.level.ServerLevel world, net.minecraft.core.BlockPos pos, Object sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        playSound(world, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Accepts either a SoundEvent or a Holder wrapping one, so callers can pass either form of the
     * SoundEvents constants. Any other object is silently ignored. The null player argument sends
     * the sound to every nearby player, including one standing at the source.
     */
    private static void playSound(net.minecraft.server.level.ServerLevel world, double x, double y, double z, Object sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        net.minecraft.sounds.SoundEvent event = null;
        if (sound instanceof net.minecraft.sounds.SoundEvent s) {
            event = s;
        } else if (sound instanceof net.minecraft.core.Holder<?> holder && holder.value() instanceof net.minecraft.sounds.SoundEvent s) {
            event = s;
        }
        if (event != null) {
            world.playSound(null, x, y, z, event, source, volume, pitch);
        }
    }

    /**
     * Credits damage to the owning boss when the carrier can be traced to one, otherwise to the
     * carrier itself if it is living, otherwise to generic damage. Example: a barrier wall display
     * whose OwnerUUID resolves to a live boss gives mobAttack(boss). If that boss has unloaded, a
     * display is not living, so the result is generic damage.
     */
    private static net.minecraft.world.damagesource.DamageSource devKDamageSource(net.minecraft.server.level.ServerLevel world,
                                                                                  net.minecraft.world.entity.Entity carrier) {
        net.minecraft.world.entity.Entity owner = getDevKOwnerFromCarrier(world, carrier);
        if (owner instanceof net.minecraft.world.entity.LivingEntity livingOwner) return world.damageSources().mobAttack(livingOwner);
        if (carrier instanceof net.minecraft.world.entity.LivingEntity livingCarrier) return world.damageSources().mobAttack(livingCarrier);
        return world.damageSources().generic();
    }

    /**
     * Finds the boss behind a carrier by trying, in order, the UUID keys the skills write:
     * OwnerUUID, DevKOwnerUUID, DevKCloneOwner, GalaxyOwnerDevK and SummonMasterUUID. The first
     * key that resolves to a loaded DeveloperKEntity wins. A key pointing at another kind of
     * entity or at an unloaded one falls through to the next key. A boss passed as its own carrier
     * is returned unchanged, and null carriers give null.
     */
    private static net.minecraft.world.entity.Entity getDevKOwnerFromCarrier(net.minecraft.server.level.ServerLevel world,
                                                                             net.minecraft.world.entity.Entity carrier) {
        if (carrier == null) return null;
        if (carrier instanceof DeveloperKEntity) return carrier;
        net.minecraft.nbt.CompoundTag data = carrier.getPersistentData();

        if (data.hasUUID("OwnerUUID")) {
            net.minecraft.world.entity.Entity owner = world.getEntity(data.getUUID("OwnerUUID"));
            if (owner instanceof DeveloperKEntity) return owner;
        }
        if (data.hasUUID("DevKOwnerUUID")) {
            net.minecraft.world.entity.Entity owner = world.getEntity(data.getUUID("DevKOwnerUUID"));
            if (owner instanceof DeveloperKEntity) return owner;
        }
        if (data.hasUUID("DevKCloneOwner")) {
            net.minecraft.world.entity.Entity owner = world.getEntity(data.getUUID("DevKCloneOwner"));
            if (owner instanceof DeveloperKEntity) return owner;
        }
        if (data.hasUUID("GalaxyOwnerDevK")) {
            net.minecraft.world.entity.Entity owner = world.getEntity(data.getUUID("GalaxyOwnerDevK"));
            if (owner instanceof DeveloperKEntity) return owner;
        }
        if (data.hasUUID("SummonMasterUUID")) {
            net.minecraft.world.entity.Entity owner = world.getEntity(data.getUUID("SummonMasterUUID"));
            if (owner instanceof DeveloperKEntity) return owner;
        }
        return null;
    }

    /**
     * Looks up a scoreboard team by name and creates it if missing. Only a newly created team gets
     * green colour and the no-collision rule, so settings on an existing team of the same name are
     * left as they are.
     */
    private static net.minecraft.world.scores.PlayerTeam getOrCreateGreenTeam(net.minecraft.world.scores.Scoreboard scoreboard,
                                                                             String name) {
        net.minecraft.world.scores.PlayerTeam team = scoreboard.getPlayerTeam(name);
        if (team == null) {
            team = scoreboard.addPlayerTeam(name);
            team.setColor(net.minecraft.ChatFormatting.GREEN);
            team.setCollisionRule(net.minecraft.world.scores.Team.CollisionRule.NEVER);
        }
        return team;
    }

    /**
     * The outline colour comes from the scoreboard team, so the entity joins the green team and
     * gets Glowing for the given ticks. The team name and tick count are saved so that
     * tickDevKTimers can count DevKGlowTeamTimer down and call cleanupGreenGlow at zero. Calling
     * again resets the timer; tickDruid relies on this to keep the glow alive by re-adding 10
     * ticks on every tick.
     */
    private static void addGreenGlow(net.minecraft.server.level.ServerLevel world,
                                     net.minecraft.world.entity.LivingEntity entity,
                                     String teamName, int ticks) {
        net.minecraft.world.scores.PlayerTeam team = getOrCreateGreenTeam(world.getScoreboard(), teamName);
        world.getScoreboard().addPlayerToTeam(entity.getScoreboardName(), team);
        entity.setGlowingTag(true);
        entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.GLOWING, ticks, 0, false, false));
        entity.getPersistentData().putString("DevKGlowTeam", teamName);
        entity.getPersistentData().putInt("DevKGlowTeamTimer", ticks);
    }

    /**
     * Undoes addGreenGlow. The entity leaves the recorded team only if it is still on that team,
     * so a team change made elsewhere in the meantime is kept. Without a DevKGlowTeam key the
     * method does nothing.
     */
    private static void cleanupGreenGlow(net.minecraft.world.entity.LivingEntity entity) {
        net.minecraft.nbt.CompoundTag data = entity.getPersistentData();
        if (!data.contains("DevKGlowTeam")) return;
        net.minecraft.world.scores.Scoreboard scoreboard = entity.level().getScoreboard();
        net.minecraft.world.scores.PlayerTeam team = scoreboard.getPlayerTeam(data.getString("DevKGlowTeam"));
        if (team != null && scoreboard.getPlayersTeam(entity.getScoreboardName()) == team) {
            scoreboard.removePlayerFromTeam(entity.getScoreboardName(), team);
        }
        entity.setGlowingTag(false);
        entity.removeEffect(net.minecraft.world.effect.MobEffects.GLOWING);
        data.remove("DevKGlowTeam");
        data.remove("DevKGlowTeamTimer");
    }

    /**
     * Target filter used by most skills. Non-living entities, dead ones and exiled ones are
     * rejected. With a boss, the decision passes to DevKSummonHelper.isDevKAlly. With a null boss,
     * as when a Shennong area's owner is not loaded, boss summons, armor stands and displays are
     * spared and every other living entity counts as a target.
     */
    private static boolean canHit(DeveloperKEntity devk, net.minecraft.world.entity.Entity entity) {
        if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
            if (!living.isAlive()) return false;
            if (NewExileEffectHandler.isNewExiled(living)) return false;
            if (devk == null) {
                return !DevKSummonHelper.isDevKSummon(entity)
                        && !(entity instanceof net.minecraft.world.entity.decoration.ArmorStand)
                        && !(entity instanceof net.minecraft.world.entity.Display);
            }
            return !DevKSummonHelper.isDevKAlly(entity, devk);
        }
        return false;
    }

    /**
     * Spawns an invisible, gravity-free, invulnerable, silent armor stand as a skill carrier. The
     * tag picks the routine onEntityTick runs for it, and Life is its countdown. It returns null
     * only when the entity type cannot create an instance, and each caller then abandons the cast.
     */
    private static net.minecraft.world.entity.decoration.ArmorStand marker(net.minecraft.server.level.ServerLevel world, net.minecraft.world.phys.Vec3 pos, String tag, int life) {
        net.minecraft.world.entity.decoration.ArmorStand m = net.minecraft.world.entity.EntityType.ARMOR_STAND.create(world);
        if (m == null) return null;
        m.setInvisible(true);
        m.setNoGravity(true);
        m.setInvulnerable(true);
        m.setSilent(true);
        m.setPos(pos.x, pos.y, pos.z);
        m.addTag(tag);
        m.getPersistentData().putInt("Life", life);
        world.addFreshEntity(m);
        return m;
    }

    /**
     * Aim point for ground circles: the living target's feet, or 8 blocks along the boss's look
     * vector when there is no live target. A cast with no target therefore still lands in front of
     * the boss.
     */
    private static net.minecraft.world.phys.Vec3 posOf(net.minecraft.world.entity.LivingEntity target, DeveloperKEntity devk) {
        return target != null && target.isAlive() ? target.position() : devk.position().add(devk.getLookAngle().scale(8));
    }

    /**
     * Maps boss level linearly onto a 1..30 scale, where level 1 gives 1 and level 100 gives 30.
     * Example: level 50 gives 1 + round(49 × 29 / 99) = 1 + round(14.35) = 15. The outer clamp
     * catches levels outside 1..100.
     */
    private static int devPlus(DeveloperKEntity devk) {
        int lvl = DeveloperKBossLevelHandler.getLevel(devk);
        return Math.max(1, Math.min(30, 1 + Math.round(((lvl - 1) * 29.0f) / 99.0f)));
    }

    /**
     * Crowd-control length rising from 100 ticks at +1 to 200 ticks at +30. Example: +15 gives 100
     * + round(14 × 100 / 29) = 100 + round(48.28) = 148 ticks.
     */
    private static int ccTicks(DeveloperKEntity devk) {
        int plus = devPlus(devk);
        return 100 + Math.round((plus - 1) * (100.0f / 29.0f));
    }

    /**
     * Linear interpolation from min at +1 to max at +30. Example: min 10 and max 40 at +15 give 10
     * + 14 × 30 / 29 ≈ 24.48.
     */
    private static float scaleDevKDamage(DeveloperKEntity devk, float min, float max) {
        int plus = devPlus(devk);
        return min + (plus - 1) * ((max - min) / 29.0f);
    }

    /**
     * Places a 100-tick armor stand at the target. tickZeus reads three values from it: Waves (3
     * to 5), WaveTimer (first wave after 10 ticks) and Damage (10 to 20, from nextInt(11)). The
     * owner UUID matters because tickZeus only deals damage when it can resolve the owning boss
     * for the damage source.
     */
    public static void castZeus(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.world.phys.Vec3 pos = posOf(target, devk);
        net.minecraft.world.entity.decoration.ArmorStand m = marker(world, pos, "DevKZeusCircle", 100);
        if (m == null) return;
        m.getPersistentData().putInt("Waves", 3 + world.random.nextInt(3));
        m.getPersistentData().putInt("WaveTimer", 10);
        m.getPersistentData().putFloat("Damage", 10f + world.random.nextInt(11));
        m.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        playSound(world, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 2F, 0.5F);
        playSound(world, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.2F);
    }

    /**
     * Spawns an 80-tick ice circle at the target. The owner's numeric entity id is stored
     * alongside its UUID because tickIce and the falling ice display look the owner up by id.
     * DevKLevel is copied so the later explosion scales its damage from the level at cast time.
     */
    public static void castIceman(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.world.phys.Vec3 pos = posOf(target, devk);
        net.minecraft.world.entity.decoration.ArmorStand m = marker(world, pos, "DevKIceCircle", 80);
        if (m == null) return;
        // tickIce spawns the single falling ice display when this counter reaches exactly zero, 20
        // ticks after the cast.
        m.getPersistentData().putInt("DropTimer", 20);
        m.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        m.getPersistentData().putInt("OwnerId", devk.getId());
        m.getPersistentData().putInt("DevKLevel", DeveloperKBossLevelHandler.getLevel(devk));
        playSound(world, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    /**
     * Draws a particle shell, then hits and magnetises every enemy within 6 blocks of the boss's
     * box. Each victim gets a random polarity. It is stored as the NEW_MAGNET amplifier (1 for
     * red, 0 for blue) and in DevKMagRed, so tickLivingEffects can draw matching particles and set
     * slow falling.
     */
    public static void castMagnetic(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 1.5F);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.5F);
        // Fifty random points on each of seven spheres, radius 3 to 6 in 0.5 steps, for 350
        // particles in all.
        for (double r = 3.0; r <= 6.0; r += 0.5) {
            for (int i = 0; i < 50; i++) {
                double phi = world.random.nextDouble() * Math.PI * 2.0;
                double theta = world.random.nextDouble() * Math.PI;
                double dx = r * Math.sin(theta) * Math.cos(phi);
                double dy = r * Math.sin(theta) * Math.sin(phi);
                double dz = r * Math.cos(theta);
                LostSagaParticleHelper.force(world, world.random.nextBoolean() ? MAG_RED : MAG_BLUE, devk.getX() + dx, devk.getY() + 1 + dy, devk.getZ() + dz, 1, 0, 0, 0, 0.1);
            }
        }
        // Magnet length rises from 300 ticks at level 1 to 500 at level 100. Example: level 50
        // gives 300 + round(49 × 200 / 99) = 300 + round(98.99) = 399 ticks.
        int devkLevel = Math.max(1, Math.min(100, DeveloperKBossLevelHandler.getLevel(devk)));
        int magnetDuration = 300 + Math.round(((devkLevel - 1) * 200.0F) / 99.0F);
        for (net.minecraft.world.entity.LivingEntity e : world.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, devk.getBoundingBox().inflate(6))) {
            if (!canHit(devk, e)) continue;
            // Clearing invulnerableTime lets this hit land even if the victim took damage from
            // something else within its invulnerability window.
            e.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, e, devk.position(), 1, 3, devk != null ? world.damageSources().mobAttack(devk) : world.damageSources().generic(), 10f);
            boolean red = world.random.nextBoolean();
            // Removing the old magnet first means the new polarity and duration replace it, even
            // when the existing effect has the higher amplifier and addEffect alone would keep it.
            e.removeEffect(LostSagaItemModMobEffects.NEW_MAGNET);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(LostSagaItemModMobEffects.NEW_MAGNET, magnetDuration, red ? 1 : 0, false, true, true));
            e.getPersistentData().putInt("DevKMagTimer", magnetDuration);
            e.getPersistentData().putBoolean("DevKMagRed", red);
        }
    }
    /**
     * Makes the boss ignore damage and knockback for 100 ticks through DevKGardenerImmune, which
     * onDamage and onKnockBack check and tickDevKTimers counts down. It also adds a 200-tick lime
     * glow, Regeneration II for 200 ticks and Resistance IV for 100 ticks.
     */
    public static void castGardener(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk) {
        devk.getPersistentData().putInt("DevKGardenerImmune", 100);
        addGreenGlow(world, devk, "GardenerLimeTeam", 200);
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.REGENERATION, 200, 1, false, false));
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 100, 3, false, false));
        devk.getPersistentData().putInt("GardenerSpiralTicks", 30);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.5F);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 2.0F);
    }

    /**
     * Heals 10 health and grants Speed II and Strength II for 200 ticks. The ring has 90 points at
     * 4-degree steps on a 5-block radius, alternating gold and white dust, with end rods on an
     * inner ring at half that radius.
     */
    public static void castValkyrie(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk) {
        devk.heal(10.0f);
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 200, 1, false, false));
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 200, 1, false, false));
        devk.getPersistentData().putInt("ValkyrieBuffTimer", 200);
        double radius = 5;
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.FLASH, devk.getX(), devk.getEyeY(), devk.getZ(), 1, 0, 0, 0, 0.0);
        for (int i = 0; i < 360; i += 4) {
            double a = Math.toRadians(i);
            double xo = Math.cos(a) * radius;
            double zo = Math.sin(a) * radius;

            LostSagaParticleHelper.force(world, world.random.nextBoolean() ? GOLD_DUST : WHITE_DUST, devk.getX() + xo, devk.getY() + 0.2, devk.getZ() + zo, 1, 0, 0, 0, 0.0);
            LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.END_ROD, devk.getX() + xo * 0.5, devk.getY() + 1, devk.getZ() + zo * 0.5, 1, 0, 0, 0, 0.05);
        }
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.5F);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    /**
     * Arms the dive state machine that tickWingHelmet runs. State 1 is the dash, DevKWingDash
     * counts its remaining ticks, the yaw is frozen at the current facing, and the target is
     * remembered by UUID. The target must not be null, because its UUID is read unconditionally.
     */
    public static void startWingHelmet(DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.nbt.CompoundTag nbt = devk.getPersistentData();
        nbt.putInt("DevKWingState", 1);
        nbt.putInt("DevKWingDash", 5);
        nbt.putInt("DevKSmackTimer", 60);
        nbt.putUUID("DevKWingTarget", target.getUUID());
        nbt.putFloat("DevKWingYaw", devk.getYRot());
        nbt.putInt("DevKWingSpin", 0);
        if (devk.level() instanceof net.minecraft.server.level.ServerLevel world) {
            playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ENDER_DRAGON_FLAP, net.minecraft.sounds.SoundSource.HOSTILE, 1F, 1.5F);
        }
    }



	/**
	 * Advances the dive by one tick. It returns true when the skill is over (inactive, target
	 * lost, or slam landed) and false while it is still running. State 1 dashes forward until an
	 * enemy is just ahead or the dash runs out. State 2 carries the target upward for
	 * DevKSmackTimer ticks. State 3 drives both down until the boss lands, then deals the slam.
	 */
	public static boolean tickWingHelmet(ServerLevel world, DeveloperKEntity devk, LivingEntity fallbackTarget) {
		CompoundTag nbt = devk.getPersistentData();
		int state = nbt.getInt("DevKWingState");
		if (state <= 0) {
			return true;
		}

		// The fallback target is used only when no UUID was stored. A stored UUID that no longer
		// resolves gives null here, which ends the skill instead of switching targets.
		Entity rawTarget = nbt.hasUUID("DevKWingTarget") ? world.getEntity(nbt.getUUID("DevKWingTarget")) : fallbackTarget;
		if (!(rawTarget instanceof LivingEntity target) || !target.isAlive()) {
			nbt.putInt("DevKWingState", 0);
			return true;
		}

		float lockedYaw = nbt.getFloat("DevKWingYaw");
		// The visible spin adds 45 degrees per tick to the locked yaw, a full turn every 8 ticks,
		// while movement keeps using lockedYaw so the path stays straight. The previous-rotation
		// fields are set 45 degrees behind so that interpolation between ticks covers only this
		// step.
		int spin = nbt.getInt("DevKWingSpin") + 1;
		nbt.putInt("DevKWingSpin", spin);
		float visualYaw = lockedYaw + spin * 45.0F;
		devk.setYRot(visualYaw);
		devk.yHeadRot = visualYaw;
		devk.yBodyRot = visualYaw;
		devk.yRotO = visualYaw - 45;
		devk.yHeadRotO = visualYaw - 45;
		devk.yBodyRotO = visualYaw - 45;
		// Pitch alternates between +25 and -25 on even and odd spin counts.
		devk.setXRot(spin % 2 == 0 ? 25 : -25);

		if (state == 1) {
			int dash = nbt.getInt("DevKWingDash");
			// Pitch 0 yields a horizontal unit vector from the frozen yaw, so the dash never
			// climbs or sinks.
			Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
			devk.setDeltaMovement(look.x * 1.2, 0.0, look.z * 1.2);
			// hurtMarked makes the server send the new velocity to clients this tick.
			devk.hurtMarked = true;
			LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, devk.getX(), devk.getY() + 0.5, devk.getZ(), 2, 0.1, 0.1, 0.1, 0.05);
			// The sweep is the boss's box grown by 1.5 and shifted one block ahead, so the catch
			// triggers just before contact. Any hittable entity in the sweep ends the dash, not
			// only the stored target, but state 2 always carries the stored target.
			net.minecraft.world.phys.AABB sweep = devk.getBoundingBox().inflate(1.5).move(look.scale(1.0));
			boolean hit = !world.getEntitiesOfClass(LivingEntity.class, sweep, e -> canHit(devk, e)).isEmpty();
			// The counter is checked before it is decremented, so a dash starting at 5 lasts at
			// most six ticks, with the checks seeing 5, 4, 3, 2, 1 and 0.
			if (hit || dash <= 0) {
				nbt.putInt("DevKWingState", 2);
				nbt.putInt("DevKSmackTimer", 60);
				devk.setDeltaMovement(0.0, 0.0, 0.0);
				playSound(world, devk.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.0F, 1.0F);
			} else {
				nbt.putInt("DevKWingDash", dash - 1);
			}
			return false;
		}

		int timer = nbt.getInt("DevKSmackTimer");
		// Each tick the boss rises at 1.2 blocks per tick while the target is pinned 1.8 blocks
		// above it with the same velocity. Zeroing fallDistance keeps the lift from building up
		// fall damage for the target.
		if (state == 2) {
			timer--;
			nbt.putInt("DevKSmackTimer", timer);
			Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
			devk.setDeltaMovement(look.x * 0.6, 1.2, look.z * 0.6);
			devk.hurtMarked = true;
			target.setDeltaMovement(devk.getDeltaMovement());
			target.setPos(devk.getX(), devk.getY() + 1.8, devk.getZ());
			target.fallDistance = 0.0F;
			target.invulnerableTime = 10;
			target.hurtMarked = true;
			// DevKSmackTimer was reset to 60 when the catch happened, so the carry lasts 60 ticks
			// before the drop starts.
			if (timer <= 0) {
				nbt.putInt("DevKWingState", 3);
			}
			return false;
		}

		if (state == 3) {
			Vec3 look = Vec3.directionFromRotation(0, lockedYaw).normalize();
			// Drives boss and target down at 4 blocks per tick with the target still pinned above.
			// The drop ends when the boss is on the ground or has any vertical collision.
			devk.setDeltaMovement(look.x * 0.6, -4.0, look.z * 0.6);
			devk.hurtMarked = true;
			target.setDeltaMovement(devk.getDeltaMovement());
			target.setPos(devk.getX(), devk.getY() + 1.8, devk.getZ());
			target.fallDistance = 0.0F;
			target.invulnerableTime = 10;
			target.hurtMarked = true;
			if (devk.onGround() || devk.verticalCollision) {
				nbt.putInt("DevKWingState", 0);
				// The target is moved down onto the boss's position before the blast, so the slam
				// lands where the boss landed.
				target.setPos(devk.getX(), devk.getY(), devk.getZ());
				LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, devk.getX(), devk.getY(), devk.getZ(), 100, 2.0, 0.5, 2.0, 0.2);
				LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, devk.getX(), devk.getY(), devk.getZ(), 3, 1.0, 0.5, 1.0, 0.1);
				playSound(world, devk.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.0F);
				// Slam damage is 20 through hurtWithShield. A target that survives is launched
				// straight up at 2.5 blocks per tick.
				target.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 6, world.damageSources().mobAttack(devk), 20.0F);
				if (target.isAlive()) {
					target.setDeltaMovement(0.0, 2.5, 0.0);
					target.hurtMarked = true;
				}
				return true;
			}
			return false;
		}
		// Any state other than 1, 2 or 3 also ends the skill.
		return true;
	}

	/**
	 * Launches an item-display orb 2 blocks ahead of the boss, 0.5 below its eyes, which
	 * tickSpaceOrb steers at the target for up to 200 ticks. The item, billboard mode and scale
	 * are set by saving the display to NBT, editing the tag and loading it back. Tags and
	 * persistent data are added after the load so the reload does not reset them.
	 */
	public static void castSpaceLord(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
		// Returning before addFreshEntity means a missing target leaves no orb in the world.
		if (orb == null || target == null) {
			return;
		}
		Vec3 look = devk.getLookAngle();
		orb.setPos(devk.getX() + look.x * 2.0, devk.getEyeY() - 0.5, devk.getZ() + look.z * 2.0);
		CompoundTag t = new CompoundTag();
		// Saving first keeps the position just set in the tag, so load restores it along with the
		// new display fields.
		orb.saveWithoutId(t);
		t.putString("billboard", "center");
		CompoundTag item = new CompoundTag();
		item.putString("id", "lost_saga_item:space_orb");
		item.putInt("count", 1);
		t.put("item", item);
		CompoundTag tr = new CompoundTag();
		ListTag sc = new ListTag();
		sc.add(FloatTag.valueOf(2.0F));
		sc.add(FloatTag.valueOf(2.0F));
		sc.add(FloatTag.valueOf(2.0F));
		tr.put("scale", sc);
		t.put("transformation", tr);
		orb.load(t);
		orb.addTag("DevKSpaceOrb");
		orb.getPersistentData().putUUID("TargetUUID", target.getUUID());
		orb.getPersistentData().putInt("Life", 200);
		orb.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
		world.addFreshEntity(orb);
		playSound(world, devk.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 1.5F, 0.8F);
		playSound(world, devk.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.5F, 1.2F);
	}

	/**
	 * Places a 200-tick summoning circle under a locked target, or where the boss's 40-block look
	 * ray hits a block. With neither, the cast does nothing. tickLich reads the centre, bomb
	 * damage, summon budget and spawn delay from the marker. Bomb damage grows 0.5 per devPlus
	 * step, from 5 at +1 to 5 + 29 × 0.5 = 19.5 at +30.
	 */
	public static void castLich(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		int lvl = devPlus(devk);
		int evo = 0;
		int effectiveLvl = Math.max(1, lvl);
		float rawDmg = 5.0F + ((effectiveLvl - 1) * 0.5F);
		float bombDmg = rawDmg;
		int maxSummon = DevKSkillBalance.lichMaxSummons(devk);

		double maxRange = 40;
		Vec3 start = devk.getEyePosition();
		Vec3 end = start.add(devk.getLookAngle().scale(maxRange));
		LivingEntity lockedTarget = null;
		double closestDist = Double.MAX_VALUE;

		// A valid given target wins outright. Otherwise the choice is the nearest hittable entity
		// whose box, grown by 0.5, the 40-block look ray crosses.
		if (target != null && target.isAlive() && canHit(devk, target)) {
			lockedTarget = target;
		} else {
			for (Entity e : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(maxRange))) {
				if (!e.isAlive() || !canHit(devk, e)) {
					continue;
				}
				if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
					double dist = devk.distanceToSqr(e);
					if (dist < closestDist) {
						closestDist = dist;
						lockedTarget = (LivingEntity) e;
					}
				}
			}
		}

		Vec3 finalPos = null;
		if (lockedTarget != null) {
			finalPos = lockedTarget.position();
		} else {
			// With no entity on the ray, the circle goes at the first block collider along it,
			// ignoring fluids. A ray that hits nothing cancels the cast.
			BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, devk));
			if (hit.getType() == HitResult.Type.MISS) {
				return;
			}
			finalPos = hit.getLocation();
		}

		ArmorStand m = marker(world, finalPos, "DevKLichCircle", 200);
		if (m == null) {
			return;
		}
		CompoundTag nbt = m.getPersistentData();
		nbt.putInt("Lich_EvoLevel", evo);
		nbt.putDouble("Lich_TargetX", finalPos.x);
		nbt.putDouble("Lich_TargetY", finalPos.y);
		nbt.putDouble("Lich_TargetZ", finalPos.z);
		nbt.putFloat("Lich_BombDmg", bombDmg);
		nbt.putInt("Lich_CircleTimer", 200);
		nbt.putInt("Lich_SummonsLeft", maxSummon);
		nbt.putInt("Lich_SpawnDelay", 0);
		DevKSummonHelper.mark(m, devk, lockedTarget, 220, bombDmg);
		nbt.putUUID("Lich_OwnerUUID", devk.getUUID());
		playSound(world, finalPos.x, finalPos.y, finalPos.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 2.0F, 0.5F);
	}

	/**
	 * Removes any earlier log decoy within 16 blocks, then tries up to 25 random spots within 7
	 * blocks on each horizontal axis at the boss's own height. The boss teleports to the first
	 * spot found, and a 60-tick oak-log display is left where it stood. If none of the 25 spots
	 * qualifies, the boss stays put but the log still appears over it.
	 */
	public static void castNinjaCounter(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Vec3 old = devk.position();
		for (Entity e : world.getEntitiesOfClass(Entity.class, devk.getBoundingBox().inflate(16.0), ent -> ent.getTags().contains("DevKNinjaWood"))) {
			e.discard();
		}
		for (int i = 0; i < 25; i++) {
			double nx = devk.getX() + (world.random.nextDouble() - 0.5) * 14.0;
			double nz = devk.getZ() + (world.random.nextDouble() - 0.5) * 14.0;
			BlockPos bp = BlockPos.containing(nx, devk.getY(), nz);
			// A spot needs air at the boss's current Y with solid footing directly beneath it, and
			// the loop stops at the first such spot.
			if (world.getBlockState(bp).isAir() && world.getBlockState(bp.below()).isSolid()) {
				devk.teleportTo(nx, bp.getY(), nz);
				break;
			}
		}
		Display.ItemDisplay wood = EntityType.ITEM_DISPLAY.create(world);
		if (wood != null) {
			wood.setPos(old.x, old.y + 0.35, old.z);
			CompoundTag tag = new CompoundTag();
			wood.saveWithoutId(tag);
			CompoundTag item = new CompoundTag();
			item.putString("id", "minecraft:oak_log");
			item.putInt("count", 1);
			tag.put("item", item);
			tag.putString("billboard", "fixed");
			CompoundTag transform = new CompoundTag();
			ListTag scale = new ListTag();
			scale.add(FloatTag.valueOf(1.0F));
			scale.add(FloatTag.valueOf(1.0F));
			scale.add(FloatTag.valueOf(1.0F));
			transform.put("scale", scale);
			tag.put("transformation", transform);
			wood.load(tag);
			wood.addTag("DevKNinjaWood");
			// tickLifeOnly, reached through onEntityTick's DevKNinjaWood branch, counts this down
			// and removes the log at zero.
			wood.getPersistentData().putInt("Life", 60);
			world.addFreshEntity(wood);
		}
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 2.5F), old.x, old.y + 1.0, old.z, 60, 0.4, 0.8, 0.4, 0.05);
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 2.5F), devk.getX(), devk.getY() + 1.0, devk.getZ(), 60, 0.4, 0.8, 0.4, 0.05);
		playSound(world, old.x, old.y, old.z, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.HOSTILE, 1.0F, 0.5F);
		playSound(world, devk.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.5F);
	}

	/**
	 * Picks a target within 64 blocks: the given one if it is valid and within 4096 (64 squared)
	 * by distance, otherwise the nearest enemy in a box grown by 64. A 40-tick marker is placed on
	 * that target. tickDimensional follows the target, lifts a dust ring from its feet to 12
	 * blocks up over the marker's life, and captures every enemy inside on the last tick.
	 */
	public static void castDimensional(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		LivingEntity lockedTarget = target != null && target.isAlive() && target.distanceToSqr(devk) <= 4096.0 && canHit(devk, target) ? target : null;
		if (lockedTarget == null) {
			double best = Double.MAX_VALUE;
			for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(64.0), ent -> ent.isAlive() && canHit(devk, ent))) {
				double d = e.distanceToSqr(devk);
				if (d < best) {
					best = d;
					lockedTarget = e;
				}
			}
		}
		if (lockedTarget == null) {
			return;
		}
		Vec3 targetPos = lockedTarget.position();
		ArmorStand marker = marker(world, targetPos, "DevKDimCircle", 40);
		if (marker == null) {
			return;
		}
		CompoundTag data = marker.getPersistentData();
		// Life is written again after marker() set it, and StartLife keeps the original so
		// tickDimensional can turn remaining life into progress.
		data.putInt("Life", 40);
		data.putInt("StartLife", 40);
		data.putUUID("TargetUUID", lockedTarget.getUUID());
		data.putUUID("OwnerUUID", devk.getUUID());
		data.putInt("OwnerId", devk.getId());
		data.putDouble("CenterX", targetPos.x);
		data.putDouble("CenterY", targetPos.y);
		data.putDouble("CenterZ", targetPos.z);
		// Draws the ring at progress 0, at the target's feet, on the cast tick itself.
		drawDevKDimensionalCurtain(world, targetPos, 0.0F);
		LostSagaParticleHelper.force(world, ParticleTypes.SONIC_BOOM, targetPos.x, targetPos.y + 0.8, targetPos.z, 1, 0.0, 0.0, 0.0, 0.0);
		playSound(world, targetPos.x, targetPos.y, targetPos.z, SoundEvents.PORTAL_TRIGGER, SoundSource.HOSTILE, 1.2F, 2.0F);
	}

	/**
	 * Discards the marker once Life is spent or the owning boss is gone. Otherwise the marker
	 * follows its locked target, falls back to the last stored centre once the target is lost, and
	 * saves the centre each tick. Progress is (StartLife - Life) / StartLife, so with 40 ticks the
	 * ring rises 12 / 40 = 0.3 blocks per tick.
	 */
	private static void tickDimensional(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) {
			return;
		}
		CompoundTag data = marker.getPersistentData();
		int life = data.getInt("Life");
		if (life <= 0) {
			marker.discard();
			return;
		}
		Entity ownerRaw = data.hasUUID("OwnerUUID") ? world.getEntity(data.getUUID("OwnerUUID")) : null;
		if (!(ownerRaw instanceof DeveloperKEntity devk) || !devk.isAlive()) {
			marker.discard();
			return;
		}
		LivingEntity lockedTarget = null;
		if (data.hasUUID("TargetUUID")) {
			Entity rawTarget = world.getEntity(data.getUUID("TargetUUID"));
			if (rawTarget instanceof LivingEntity living && living.isAlive() && canHit(devk, living)) {
				lockedTarget = living;
			}
		}
		Vec3 center = lockedTarget != null ? lockedTarget.position() : new Vec3(data.getDouble("CenterX"), data.getDouble("CenterY"), data.getDouble("CenterZ"));
		marker.setPos(center.x, center.y, center.z);
		data.putDouble("CenterX", center.x);
		data.putDouble("CenterY", center.y);
		data.putDouble("CenterZ", center.z);
		int startLife = Math.max(1, data.getInt("StartLife"));
		float progress = (float) (startLife - life) / startLife;
		drawDevKDimensionalCurtain(world, center, progress);
		// On the tick Life reaches 1, every enemy in a 20-wide, 14-tall box around the centre is
		// marked as captured for 30 ticks and lifted. tickLivingEffects then runs
		// tickDevKDimCaptured on each of them. The box reaches 13 blocks up, just above the ring's
		// 12-block top.
		if (life <= 1) {
			net.minecraft.world.phys.AABB pullArea = new net.minecraft.world.phys.AABB(center.x - 10.0, center.y - 1.0, center.z - 10.0, center.x + 10.0, center.y + 13.0, center.z + 10.0);
			for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, pullArea, e -> e.isAlive() && canHit(devk, e))) {
				CompoundTag vData = victim.getPersistentData();
				vData.putInt("DevKDimCaptured", 30);
				vData.putUUID("DevKDimOwner", devk.getUUID());
				victim.setDeltaMovement(0.0, 0.22, 0.0);
				victim.hurtMarked = true;
			}
			marker.discard();
			return;
		}
		data.putInt("Life", life - 1);
	}

	/**
	 * Draws a 10-block ring of 120 points, colours cycling blue, cyan and deep blue by index. Its
	 * height comes from progress clamped to 0..1, so 0 is at the centre's Y and 1 is 12 blocks up.
	 * Once the ring is more than half a block up, a second ring of 60 points is drawn 0.4 blocks
	 * below it.
	 */
	private static void drawDevKDimensionalCurtain(ServerLevel world, Vec3 center, float progress) {
		double curtainY = center.y + Math.max(0.0F, Math.min(1.0F, progress)) * 12.0;
		int pointCount = 120;
		for (int i = 0; i < pointCount; i++) {
			double angle = Math.toRadians((360.0 / pointCount) * i);
			double px = center.x + Math.cos(angle) * 10.0;
			double pz = center.z + Math.sin(angle) * 10.0;
			DustParticleOptions col = switch (i % 3) {
				case 0 -> BLUE_DUST;
				case 1 -> CYAN_DUST;
				default -> DEEP_BLUE_DUST;
			};
			LostSagaParticleHelper.force(world, col, px, curtainY, pz, 1, 0.0, 0.0, 0.0, 0.0);
		}
		if (curtainY > center.y + 0.5) {
			DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.4F, 0.95F, 1.0F), 1.0F);
			for (int i = 0; i < 60; i++) {
				// 6 degrees times 60 points closes the full circle.
				double angle = Math.toRadians(6 * i);
				double px = center.x + Math.cos(angle) * 10.0;
				double pz = center.z + Math.sin(angle) * 10.0;
				LostSagaParticleHelper.force(world, i % 2 == 0 ? iceDust : DEEP_BLUE_DUST, px, curtainY - 0.4, pz, 1, 0.0, 0.0, 0.0, 0.0);
			}
		}
	}


	// Lifts the victim, hides it at 20 ticks left, then drops it back near the boss at 10 ticks left.
	private static void tickDevKDimCaptured(ServerLevel world, LivingEntity victim) {
		CompoundTag vData = victim.getPersistentData();
		int timer = vData.getInt("DevKDimCaptured");
		// A missing or dead capturing boss releases the victim at once: gravity and visibility are
		// restored and both capture keys removed.
		Entity ownerRaw = vData.hasUUID("DevKDimOwner") ? world.getEntity(vData.getUUID("DevKDimOwner")) : null;
		if (!(ownerRaw instanceof DeveloperKEntity devk) || !devk.isAlive()) {
			victim.setNoGravity(false);
			victim.setInvisible(false);
			vData.remove("DevKDimCaptured");
			vData.remove("DevKDimOwner");
			return;
		}
		// The counter starts at 30. From 30 down to 21 the victim rises 0.22 blocks per tick
		// without gravity. At 20 it vanishes with a boom, and from 19 down to 11 it is held still
		// and hidden. At 10 it reappears near the boss.
		if (timer > 20) {
			victim.setNoGravity(true);
			victim.setDeltaMovement(0.0D, 0.22D, 0.0D);
			victim.hurtMarked = true;
			LostSagaParticleHelper.force(world, BLUE_DUST, victim.getX(), victim.getY() + 1.0D, victim.getZ(), 3, 0.3D, 0.4D, 0.3D, 0.0D);
			LostSagaParticleHelper.force(world, CYAN_DUST, victim.getX(), victim.getY() + 0.5D, victim.getZ(), 2, 0.2D, 0.3D, 0.2D, 0.0D);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer == 20) {
			victim.setDeltaMovement(0.0D, 0.0D, 0.0D);
			victim.setNoGravity(true);
			victim.setInvisible(true);
			double vx = victim.getX();
			double vy = victim.getY() + 1.0D;
			double vz = victim.getZ();
			LostSagaParticleHelper.force(world, ParticleTypes.SONIC_BOOM, vx, vy, vz, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, BLUE_DUST, vx, vy, vz, 30, 0.5D, 0.5D, 0.5D, 0.0D);
			LostSagaParticleHelper.force(world, CYAN_DUST, vx, vy, vz, 20, 0.4D, 0.4D, 0.4D, 0.0D);
			LostSagaParticleHelper.force(world, DEEP_BLUE_DUST, vx, vy, vz, 15, 0.6D, 0.6D, 0.6D, 0.0D);
			playSound(world, vx, vy, vz, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.0F, 1.3F);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer > 10) {
			victim.setDeltaMovement(0.0D, 0.0D, 0.0D);
			victim.setNoGravity(true);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer == 10) {
			// The drop point is a random direction 3 to 4.5 blocks from the boss and 5 blocks
			// above it, with a small downward start of 0.3 per tick.
			double angle = world.random.nextDouble() * Math.PI * 2.0D;
			double dist = 3.0D + world.random.nextDouble() * 1.5D;
			double tx = devk.getX() + Math.cos(angle) * dist;
			double tz = devk.getZ() + Math.sin(angle) * dist;
			double ty = devk.getY() + 5.0D;
			victim.teleportTo(tx, ty, tz);
			victim.setInvisible(false);
			victim.setNoGravity(false);
			victim.setDeltaMovement(0.0D, -0.3D, 0.0D);
			victim.hurtMarked = true;
			LostSagaParticleHelper.force(world, ParticleTypes.SONIC_BOOM, tx, ty + 0.5D, tz, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, BLUE_DUST, tx, ty + 0.5D, tz, 25, 0.5D, 0.5D, 0.5D, 0.0D);
			LostSagaParticleHelper.force(world, CYAN_DUST, tx, ty + 0.5D, tz, 18, 0.4D, 0.5D, 0.4D, 0.0D);
			LostSagaParticleHelper.force(world, DEEP_BLUE_DUST, tx, ty + 0.5D, tz, 10, 0.6D, 0.5D, 0.6D, 0.0D);
			playSound(world, tx, ty, tz, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 0.8F, 0.7F);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else if (timer > 0) {
			victim.setNoGravity(false);
			vData.putInt("DevKDimCaptured", timer - 1);
		} else {
			victim.setNoGravity(false);
			victim.setInvisible(false);
			vData.remove("DevKDimCaptured");
			vData.remove("DevKDimOwner");
		}
	}

	/**
	 * Holds the target with a 24-tick Lost Saga stun during the wind-up. A null target is ignored.
	 */
	public static void startHookPrep(DeveloperKEntity devk, LivingEntity target) {
		if (target != null)
			target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 24, 0, false, false));
	}

	/**
	 * Twenty soul particles around the target's midsection per call while it is alive; visual
	 * only.
	 */
	public static void tickHookPrep(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target != null && target.isAlive()) {
			for (int i = 0; i < 20; i++)
				LostSagaParticleHelper.force(world, ParticleTypes.SOUL, target.getX() + (world.random.nextDouble() - 0.5D), target.getY() + 1.0D, target.getZ() + (world.random.nextDouble() - 0.5D), 1, 0, 0.1D, 0, 0.05D);
		}
	}

	/**
	 * Disarms one item. Slots are checked in the order main hand, off hand, head, chest, legs,
	 * feet, and only the first non-empty one drops. A copy is spawned as an item entity with a
	 * 20-tick pickup delay. The slot is emptied only when the world accepts that entity, so the
	 * item is not lost if spawning fails. A 24-tick stun follows whether or not anything dropped.
	 */
	public static void castHook(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null)
			return;
		EquipmentSlot[] slots = new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
		for (EquipmentSlot slot : slots) {
			ItemStack stack = target.getItemBySlot(slot);
			if (!stack.isEmpty()) {
				ItemStack disarmedStack = stack.copy();
				net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(world, target.getX(), target.getY() + 0.65D, target.getZ(), disarmedStack);
				itemEntity.setPickUpDelay(20);
				itemEntity.setDeltaMovement((world.random.nextDouble() - 0.5D) * 0.18D, 0.22D, (world.random.nextDouble() - 0.5D) * 0.18D);
				if (world.addFreshEntity(itemEntity))
					target.setItemSlot(slot, ItemStack.EMPTY);
				break;
			}
		}
		DevKSkillBalance.applyLostSagaStun(target, 24);
		playSound(world, target.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.HOSTILE, 1.0F, 0.8F);
		playSound(world, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.6F, 1.5F);
		playSound(world, target.blockPosition(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.2F, 0.8F);
		playSound(world, target.blockPosition(), SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 1.2F, 1.0F);
	}

	/**
	 * Hits the target for 10, throws it away from the boss at 3.8 blocks per tick horizontally,
	 * and sets DevKPandaBounceTicks to 20. tickLivingEffects deals the extra wall hit if the
	 * target collides horizontally within that window.
	 */
	public static void castPanda(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null)
			return;
		target.invulnerableTime = 0;
		DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 11, world.damageSources().mobAttack(devk), 10.0F);
		// If the target stands exactly on the boss's position, normalize yields a zero vector and
		// the throw becomes a straight 0.6 lift.
		Vec3 knock = target.position().subtract(devk.position()).normalize();
		target.setDeltaMovement(knock.x * 3.8D, 0.6D, knock.z * 3.8D);
		target.hurtMarked = true;
		target.getPersistentData().putInt("DevKPandaBounceTicks", 20);
		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1.0D, target.getZ(), 3, 0.5D, 0.5D, 0.5D, 0.1D);
		LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0D, target.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.2D);
		playSound(world, target.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.2F);
	}

	/**
	 * Raises a wall 13 wide, 5 high and half a block thick, 1.5 blocks in front of the boss, for
	 * 200 ticks. Flattened forward and right vectors are stored with the centre, so tickBarrier
	 * can test positions in the wall's own frame each tick.
	 */
	public static void castBarrier(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Vec3 look = devk.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		// Looking straight up or down leaves no horizontal component, so the wall then faces +Z.
		if (look.lengthSqr() < 0.001D)
			look = new Vec3(0.0D, 0.0D, 1.0D);
		look = look.normalize();
		Vec3 mid = devk.position().add(look.scale(1.5D));
		// (-z, 0, x) is the forward vector turned 90 degrees in the horizontal plane, giving the
		// wall's width axis.
		Vec3 right = new Vec3(-look.z, 0.0D, look.x).normalize();
		net.minecraft.world.entity.Display.BlockDisplay wall = net.minecraft.world.entity.EntityType.BLOCK_DISPLAY.create(world);
		if (wall == null)
			return;
		wall.setPos(mid.x, mid.y, mid.z);
		wall.setYRot(devk.getYRot());
		CompoundTag nbt = new CompoundTag();
		wall.saveWithoutId(nbt);
		nbt.put("block_state", net.minecraft.nbt.NbtUtils.writeBlockState(LostSagaItemModBlocks.BARRIER_WALL.get().defaultBlockState()));
		CompoundTag brightness = new CompoundTag();
		// Fixed full block and sky light, so the wall renders at full brightness whatever the
		// surrounding light.
		brightness.putInt("block", 15);
		brightness.putInt("sky", 15);
		nbt.put("brightness", brightness);
		CompoundTag transform = new CompoundTag();
		net.minecraft.nbt.ListTag scale = new net.minecraft.nbt.ListTag();
		scale.add(net.minecraft.nbt.FloatTag.valueOf(13.0F));
		scale.add(net.minecraft.nbt.FloatTag.valueOf(5.0F));
		scale.add(net.minecraft.nbt.FloatTag.valueOf(0.5F));
		transform.put("scale", scale);
		net.minecraft.nbt.ListTag translation = new net.minecraft.nbt.ListTag();
		// The block model spans 0..1 on each axis, so after scaling it spans 0..13 wide and 0..0.5
		// deep. Translating by -6.5 and -0.25 centres it on the entity while the base stays at the
		// entity's Y.
		translation.add(net.minecraft.nbt.FloatTag.valueOf(-6.5F));
		translation.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		translation.add(net.minecraft.nbt.FloatTag.valueOf(-0.25F));
		transform.put("translation", translation);
		// (0, 0, 0, 1) is the identity quaternion, so neither rotation changes the shape. Facing
		// comes from the yaw set before the save.
		net.minecraft.nbt.ListTag rot = new net.minecraft.nbt.ListTag();
		rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0F));
		rot.add(net.minecraft.nbt.FloatTag.valueOf(1.0F));
		transform.put("left_rotation", rot);
		transform.put("right_rotation", rot);
		nbt.put("transformation", transform);
		wall.load(nbt);
		wall.addTag("DevKBarrierWall");
		wall.getPersistentData().putInt("Life", 200);
		wall.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
		wall.getPersistentData().putDouble("CenterX", mid.x);
		wall.getPersistentData().putDouble("CenterY", mid.y);
		wall.getPersistentData().putDouble("CenterZ", mid.z);
		wall.getPersistentData().putDouble("RightX", right.x);
		wall.getPersistentData().putDouble("RightZ", right.z);
		wall.getPersistentData().putDouble("ForwardX", look.x);
		wall.getPersistentData().putDouble("ForwardZ", look.z);
		world.addFreshEntity(wall);
		playSound(world, mid.x, mid.y, mid.z, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 1.5F);
	}

	/**
	 * Visual only: green dust and witch sparkles around the boss's body.
	 */
	public static void spawnAlterAura(ServerLevel world, DeveloperKEntity devk) {
		LostSagaParticleHelper.force(world, GREEN_DUST, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 8, 0.7D, 0.8D, 0.7D, 0.02D);
		LostSagaParticleHelper.force(world, ParticleTypes.WITCH, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 4, 0.6D, 0.7D, 0.6D, 0.01D);
	}

	/**
	 * Spawns six copies of the boss's own entity type on a 4.5-block ring at 60-degree steps, with
	 * yaw set to each ring angle. Each copy carries DevKCloneOwner, which getDevKOwnerFromCarrier
	 * recognises, plus clone flags, a 200-tick life, a 10-tick wait and the target if one was
	 * given. cloneExplode is the blast routine that takes such a clone.
	 */
	public static void castAlterEgo(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		for (int i = 0; i < 6; i++) {
			double angle = Math.toRadians((60.0D * i));
			net.minecraft.world.entity.Entity createdClone = devk.getType().create(world);
			if (createdClone instanceof DeveloperKEntity clone) {
				clone.moveTo(devk.getX() + Math.cos(angle) * 4.5D, devk.getY(), devk.getZ() + Math.sin(angle) * 4.5D, (float) Math.toDegrees(angle), 0.0F);
				clone.getPersistentData().putBoolean("DevKCloneBomb", true);
				clone.getPersistentData().putBoolean("DevKAlterClone", true);
				clone.getPersistentData().putUUID("DevKCloneOwner", devk.getUUID());
				clone.getPersistentData().putInt("DevKCloneLife", 200);
				clone.getPersistentData().putInt("DevKCloneWait", 10);
				if (target != null)
					clone.getPersistentData().putUUID("DevKCloneTarget", target.getUUID());
				world.addFreshEntity(clone);
				LostSagaParticleHelper.force(world, ParticleTypes.POOF, clone.getX(), clone.getY() + 1.0D, clone.getZ(), 10, 0.3D, 0.5D, 0.3D, 0.05D);
			}
		}
		playSound(world, devk.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.0F, 1.0F);
	}

	/**
	 * Bursts 200 soul-fire points on a 2.5-block sphere around the boss. The boss then gets
	 * Resistance III and Speed III for 200 ticks, and DevKJinrahAura is set; tickDevKTimers counts
	 * it down while drawing two orbiting flames. Enemies within 2.5 blocks of the boss's box take
	 * 10 and are thrown out at 1.5 horizontally and 0.5 up.
	 */
	public static void castJinrah(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		for (int i = 0; i < 200; i++) {
			// acos(1 - 2u) for the polar angle spreads points evenly over the sphere's surface
			// instead of bunching them at the poles.
			double phi = Math.acos(1.0D - 2.0D * Math.random());
			double theta = Math.TAU * Math.random();
			double r = 2.5D;
			LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, devk.getX() + r * Math.sin(phi) * Math.cos(theta), devk.getY() + 1.0D + r * Math.cos(phi), devk.getZ() + r * Math.sin(phi) * Math.sin(theta), 1, 0.0D, 0.0D, 0.0D, 0.02D);
			if (i % 2 == 0)
				LostSagaParticleHelper.force(world, ParticleTypes.SOUL, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 1, 1.2D, 1.2D, 1.2D, 0.05D);
		}
		LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, devk.getX(), devk.getY() + 1.0D, devk.getZ(), 50, 1.5D, 1.5D, 1.5D, 0.05D);
		playSound(world, devk.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0F, 1.2F);
		playSound(world, devk.blockPosition(), SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 1.5F, 0.8F);
		devk.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, false, true));
		devk.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 2, false, false, true));
		devk.getPersistentData().putInt("DevKJinrahAura", 200);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(2.5D))) {
			if (canHit(devk, e)) {
				e.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, e, devk.position(), 1, 15, world.damageSources().mobAttack(devk), 10.0F);
				Vec3 k = e.position().subtract(devk.position()).normalize();
				e.setDeltaMovement(k.x * 1.5D, 0.5D, k.z * 1.5D);
				e.hurtMarked = true;
			}
		}
	}

	/**
	 * Places a 200-tick marker at the target. tickRainbow draws the turning ring and spawns the
	 * falling drops, and onDisplayTick moves the drops and resolves their hits.
	 */
	public static void castRainbow(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		Vec3 pos = posOf(target, devk);
		ArmorStand m = marker(world, pos, "DevKRainbowCircle", 200);
		if (m == null)
			return;
		m.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
		playSound(world, pos.x, pos.y, pos.z, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 1.5F);
	}

	/**
	 * Keeps the boss invisible and backs it away from the target at 0.12 blocks per tick
	 * horizontally, keeping its vertical speed. Each call renews an 80-tick invisibility, so it
	 * holds while the caller keeps calling; castParasite removes it.
	 */
	public static void tickParasiteApproach(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		devk.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 80, 0, false, false));
		if (target != null) {
			Vec3 away = devk.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
			if (away.lengthSqr() > 0.001D) {
				away = away.normalize();
				devk.setDeltaMovement(away.x * 0.12D, devk.getDeltaMovement().y, away.z * 0.12D);
				devk.hurtMarked = true;
			}
		}
	}

	/**
	 * Marks the target and every enemy within 2.5 blocks of its box with a 400-tick NEW_GALAXY
	 * effect, 20 damage and the boss's UUID. tickLivingEffects sees the GalaxyOwnerDevK key and
	 * runs tickGalaxyTarget, which orbits a charge around each victim until it strikes.
	 */
	public static void castGalaxy(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null || !target.isAlive())
			return;
		spawnGalaxyRecallEffect(world, target);
		playSound(world, target.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.0F, 1.5F);
		Vector3f colorDark = new Vector3f(0.1F, 0.1F, 0.2F);
		double radius = 2.5D;
		// Thirty-six points at 10-degree steps on a 2.5-block ring at the target's feet.
		for (int i = 0; i < 360; i += 10) {
			double rad = Math.toRadians(i);
			double xOff = Math.cos(rad) * radius;
			double zOff = Math.sin(rad) * radius;
			LostSagaParticleHelper.force(world, new DustParticleOptions(colorDark, 1.5F), target.getX() + xOff, target.getY() + 0.2D, target.getZ() + zOff, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, target.getX() + xOff, target.getY() + 0.2D, target.getZ() + zOff, 1, 0.0D, 0.1D, 0.0D, 0.05D);
		}
		AABB effectArea = target.getBoundingBox().inflate(radius);
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, effectArea, e -> canHit(devk, e))) {
			net.minecraft.nbt.CompoundTag v = victim.getPersistentData();
			v.putUUID("GalaxyOwnerDevK", devk.getUUID());
			v.putFloat("GalaxyDamage", 20.0F);
			victim.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_GALAXY, 400, 0, false, false, true));
			// The main target already got its recall column above, so only the other victims get
			// one here.
			if (victim != target)
				spawnGalaxyRecallEffect(world, victim);
		}
	}

	/**
	 * A column of ink and portal particles from the entity's feet to 4 blocks up, at half-block
	 * steps over nine levels.
	 */
	private static void spawnGalaxyRecallEffect(ServerLevel world, LivingEntity entity) {
		double px = entity.getX();
		double py = entity.getY();
		double pz = entity.getZ();
		for (double y = py; y <= py + 4.0D; y += 0.5D) {
			LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, px, y, pz, 5, 0.3D, 0.0D, 0.3D, 0.0D);
			LostSagaParticleHelper.force(world, ParticleTypes.PORTAL, px, y, pz, 2, 0.2D, 0.0D, 0.2D, -0.5D);
		}
	}


	/**
	 * Ends the approach invisibility, stuns the target, adds 200 ticks of PARASITE_SCREEN, and
	 * nudges the target 0.5 away from the boss with a 0.25 lift. Math.min(100, ccTicks) is 100 at
	 * every level, since ccTicks starts at 100.
	 */
	public static void castParasite(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null || !target.isAlive()) return;
		devk.removeEffect(MobEffects.INVISIBILITY);
		DevKSkillBalance.applyLostSagaStun(target, Math.min(100, ccTicks(devk)));
		target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.PARASITE_SCREEN, 200, 0, false, true, true));
		Vec3 k = target.position().subtract(devk.position());
		if (k.lengthSqr() > 0.001) {
			k = k.normalize();
			target.setDeltaMovement(k.x * 0.5, 0.25, k.z * 0.5);
			target.hurtMarked = true;
		}
		playSound(world, target.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 0.5f);
	}

	/**
	 * 200 ticks of NEW_PALADIN. While it lasts, onDamage shoves anything this boss damages 2.5
	 * along its look direction.
	 */
	public static void castPaladin(ServerLevel world, DeveloperKEntity devk) {
		devk.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_PALADIN, 200, 0, false, false, true));
		playSound(world, devk.blockPosition(), SoundEvents.PILLAGER_CELEBRATE, SoundSource.HOSTILE, 1.0f, 1.0f);
	}

	/**
	 * 300 ticks of NEW_ECLIPSE. While the effect lasts, tickDevKTimers calls tickEclipse every
	 * tick to orbit a stunning gold point and a damaging black point around the boss.
	 */
	public static void castEclipse(ServerLevel world, DeveloperKEntity devk) {
		devk.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ECLIPSE, 300, 0, false, false, true));
		playSound(world, devk.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5f, 0.8f);
		LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.WITCH, devk.getX(), devk.getY() + 1.0, devk.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
	}

	/**
	 * Turns a disc of radius 6 in the layer under the boss into moss for 200 ticks and anchors the
	 * effect on a torchflower block display. Each replaced block is recorded so tickDruid can put
	 * it back. While the boss stands on the disc, tickDruid keeps it invulnerable and glowing. If
	 * the display cannot be created, only the sounds play.
	 */
	public static void castDruid(ServerLevel world, DeveloperKEntity devk) {
		BlockPos center = devk.blockPosition().below();
		Display.BlockDisplay anchor = EntityType.BLOCK_DISPLAY.create(world);
		if (anchor != null) {
			anchor.setPos(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5);
			anchor.addTag("DevKDruidSanctuary");
			CompoundTag nbt = new CompoundTag();
			anchor.saveWithoutId(nbt);
			nbt.put("block_state", NbtUtils.writeBlockState(Blocks.TORCHFLOWER.defaultBlockState()));
			CompoundTag transform = new CompoundTag();
			ListTag scale = new ListTag();
			scale.add(FloatTag.valueOf(2.0f));
			scale.add(FloatTag.valueOf(2.0f));
			scale.add(FloatTag.valueOf(2.0f));
			transform.put("scale", scale);
			nbt.put("transformation", transform);
			anchor.load(nbt);
			CompoundTag data = anchor.getPersistentData();
			data.putInt("Life", 200);
			data.putUUID("OwnerUUID", devk.getUUID());
			// Y of the replaced layer. tickDruid uses it for particle height and to check that the
			// boss is not below the platform.
			data.putDouble("PlatformY", center.getY());
			// Record each replaced block so the sanctuary can be reverted later
			ListTag memory = new ListTag();
			int radius = 6;
			int radiusSqr = radius * radius;
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					// x² + z² ≤ 36 selects a disc of 113 block positions for radius 6.
					if (x * x + z * z <= radiusSqr) {
						BlockPos p = center.offset(x, 0, z);
						BlockState state = world.getBlockState(p);
						CompoundTag blockData = new CompoundTag();
						blockData.putInt("X", p.getX());
						blockData.putInt("Y", p.getY());
						blockData.putInt("Z", p.getZ());
						// The full state and any block entity data are stored beside the block id, so
						// the revert keeps the block's properties and contents.
						blockData.putString("State", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
						DruidCloakHandler.recordBlock(world, p, state, blockData);
						memory.add(blockData);
						// Every position in the disc is replaced, air included, so gaps in the
						// floor also become moss until the revert.
						world.setBlockAndUpdate(p, Blocks.MOSS_BLOCK.defaultBlockState());
					}
				}
			}
			data.put("TerraformMemory", memory);
			world.addFreshEntity(anchor);
		}
		playSound(world, devk.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 2.0f, 1.2f);
		playSound(world, devk.blockPosition(), SoundEvents.BONE_MEAL_USE, SoundSource.HOSTILE, 1.5f, 0.8f);
	}

	/**
	 * Starts a wind-up instead of exiling at once. The target must be alive, not already exiled,
	 * hittable and within 3 blocks (9 squared), and no earlier wind-up may still be pending. The
	 * delay equals the devgun animation length, 13 ticks, and onDevKExileCastTick applies the
	 * stored 200-tick exile when it ends.
	 */
	public static void castExile(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (target == null || !target.isAlive() || NewExileEffectHandler.isNewExiled(target)) return;
		if (!canHit(devk, target)) return;
		if (devk.distanceToSqr(target) > 9.0) return;

		CompoundTag pData = devk.getPersistentData();
		if (pData.getInt("ExileCastDelay") > 0) return;

		pData.putInt("ExileCastDelay", getAnimTicks("devgun"));
		pData.putUUID("ExileTargetUUID", target.getUUID());
		pData.putInt("ExileDurTemp", 200);

		devk.setActiveAnimation(1, getAnimTicks("devgun"));
		devk.getLookControl().setLookAt(target, 30.0F, 30.0F);
		playSound(world, devk.blockPosition(), SoundEvents.CROSSBOW_QUICK_CHARGE_3, SoundSource.HOSTILE, 1.0f, 1.0f);
	}

	/**
	 * Counts the exile wind-up down and keeps the boss looking at the target. On the final tick it
	 * re-checks the castExile conditions before applying the stored duration. The three keys are
	 * removed whether or not the exile landed, so a failed check simply ends the cast.
	 */
	@SubscribeEvent
	public static void onDevKExileCastTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof DeveloperKEntity devk)) return;
		if (devk.level().isClientSide() || !(devk.level() instanceof ServerLevel world)) return;

		CompoundTag pData = devk.getPersistentData();
		int delay = pData.getInt("ExileCastDelay");
		if (delay <= 0) return;

		pData.putInt("ExileCastDelay", delay - 1);

		if (pData.hasUUID("ExileTargetUUID")) {
			Entity rawTarget = world.getEntity(pData.getUUID("ExileTargetUUID"));
			if (rawTarget instanceof LivingEntity living && living.isAlive()) {
				devk.getLookControl().setLookAt(living, 30.0F, 30.0F);
			}
		}

		// delay holds the value from before this tick's decrement, so 1 means the counter has just
		// reached 0. A 13-tick delay fires on its 13th tick.
		if (delay == 1) {
			if (pData.hasUUID("ExileTargetUUID")) {
				Entity targetEntity = world.getEntity(pData.getUUID("ExileTargetUUID"));
				int durTicks = pData.getInt("ExileDurTemp");

				if (targetEntity instanceof LivingEntity victim && victim.isAlive()) {
					if (!NewExileEffectHandler.isNewExiled(victim) && canHit(devk, victim) && devk.distanceToSqr(victim) <= 9.0) {
						NewExileEffectHandler.applyNewExile(victim, durTicks);
						world.playSound(null, devk.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 1.2f);
					}
				}
			}
			pData.remove("ExileCastDelay");
			pData.remove("ExileTargetUUID");
			pData.remove("ExileDurTemp");
		}
	}

	/**
	 * Hits every living entity within 3 blocks of the clone for 10, except DeveloperKEntity
	 * instances, adds 0.4 upward speed, and removes the clone. canHit is not used here, and the
	 * damage is credited to the clone itself rather than to its owner.
	 */
	public static void cloneExplode(ServerLevel world, DeveloperKEntity clone, LivingEntity forceTarget) {
		LostSagaParticleHelper.force(world, DARK_GREEN_DUST, clone.getX(), clone.getY() + 1.0, clone.getZ(), 40, 1.5, 1.5, 1.5, 0.1);
		LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SQUID_INK, clone.getX(), clone.getY() + 1.0, clone.getZ(), 20, 1.0, 1.0, 1.0, 0.1);
		playSound(world, clone.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.0f, 1.2f);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, clone.getBoundingBox().inflate(3.0))) {
			if (e instanceof DeveloperKEntity) continue;
			e.invulnerableTime = 0;
			DevKSkillBalance.hurtWithShield(world, e, clone.position(), 1, 14, world.damageSources().mobAttack(clone), 10.0f);
			e.setDeltaMovement(e.getDeltaMovement().add(0.0, 0.4, 0.0));
			e.hurtMarked = true;
		}
		clone.discard();
	}

	/**
	 * Server-side dispatcher: boss timers first, then the skill carriers by tag, then per-entity
	 * effects for every living entity. An entity with several tags runs each matching routine. The
	 * boss is itself living, so it also reaches tickLivingEffects.
	 */
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		Entity entity = event.getEntity();
		if (entity.level().isClientSide()) return;

		if (entity instanceof DeveloperKEntity devk) tickDevKTimers(devk);
		if (entity.getTags().contains("DevKZeusCircle")) tickZeus(entity);
		if (entity.getTags().contains("DevKIceCircle")) tickIce(entity);
		if (entity.getTags().contains("DevKLichCircle")) tickLich(entity);
		if (entity.getTags().contains("DevKRainbowCircle")) tickRainbow(entity);
		if (entity.getTags().contains("DevKSpaceOrb")) tickSpaceOrb(entity);
		if (entity.getTags().contains("DevKNinjaWood")) tickLifeOnly(entity);
		if (entity.getTags().contains("DevKBarrierWall")) tickBarrier(entity);
		if (entity.getTags().contains("DevKDruidSanctuary")) tickDruid(entity);
		if (entity.getTags().contains("DevKDimCircle")) tickDimensional(entity);
		if (entity instanceof LivingEntity living) tickLivingEffects(living);
	}

	/**
	 * Per-tick upkeep on the boss. It counts down the immunity keys, clears the green glow when
	 * its timer reaches zero, draws the Jinrah aura while it lasts, and drives the eclipse orbit
	 * while NEW_ECLIPSE is active.
	 */
	private static void tickDevKTimers(DeveloperKEntity devk) {
		CompoundTag d = devk.getPersistentData();
		dec(d, "DevKGardenerImmune");
		dec(d, "DevKDruidInvul");
		if (d.getInt("DevKGlowTeamTimer") > 0) {
			d.putInt("DevKGlowTeamTimer", d.getInt("DevKGlowTeamTimer") - 1);
			if (d.getInt("DevKGlowTeamTimer") <= 0) cleanupGreenGlow(devk);
		}
		if (d.getInt("DevKJinrahAura") > 0) {
			int t = d.getInt("DevKJinrahAura") - 1;
			d.putInt("DevKJinrahAura", t);
			if (devk.level() instanceof ServerLevel world) {
				// Two flames on opposite sides of a 0.8-block circle, their angle changing 0.4
				// radians per tick as t counts down.
				double a = t * 0.4;
				LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, devk.getX() + Math.cos(a) * 0.8, devk.getY() + 1.0, devk.getZ() + Math.sin(a) * 0.8, 1, 0.0, 0.0, 0.0, 0.0);
				LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, devk.getX() - Math.cos(a) * 0.8, devk.getY() + 1.0, devk.getZ() - Math.sin(a) * 0.8, 1, 0.0, 0.0, 0.0, 0.0);
			}
		}
		if (devk.hasEffect(LostSagaItemModMobEffects.NEW_ECLIPSE) && devk.level() instanceof ServerLevel world) {
			tickEclipse(world, devk);
		}
	}

	/**
	 * Decrements a countdown key only while it is positive, so a missing key (read as 0) is never
	 * written.
	 */
	private static void dec(CompoundTag d, String key) {
		if (d.getInt(key) > 0) d.putInt(key, d.getInt(key) - 1);
	}

	/**
	 * Draws a 9-block gold ring each tick. Whenever WaveTimer reaches 0 with waves left, it
	 * strikes 3 to 5 visual-only bolts at random points inside the ring. Each strike hits living
	 * non-boss entities in a 5 × 5 × 5 box around it, but only while the owner resolves, since the
	 * damage source needs it. Later waves follow every 15 ticks.
	 */
	private static void tickZeus(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) return;
		CompoundTag d = marker.getPersistentData();
		// Life is ticked first. On the tick it runs out, the marker is discarded, but the rest of
		// this call still draws and may still strike.
		tickLifeOnly(marker);
		drawCircle(world, marker.position(), 9.0, GOLD_DUST);
		int timer = d.getInt("WaveTimer") - 1;
		d.putInt("WaveTimer", timer);
		DeveloperKEntity owner = null;
		if (d.hasUUID("OwnerUUID")) {
			Entity rawOwner = world.getEntity(d.getUUID("OwnerUUID"));
			if (rawOwner instanceof DeveloperKEntity devk) owner = devk;
		}
		if (timer <= 0 && d.getInt("Waves") > 0) {
			d.putInt("Waves", d.getInt("Waves") - 1);
			d.putInt("WaveTimer", 15);
			playSound(world, marker.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 2.0f, 0.8f);
			int strikes = 3 + world.random.nextInt(3);
			for (int i = 0; i < strikes; i++) {
				// The square root of a uniform number spreads strike points evenly over the disc's
				// area instead of clustering them near the centre.
				double r = 9.0 * Math.sqrt(world.random.nextDouble());
				double a = world.random.nextDouble() * Math.PI * 2.0;
				double x = marker.getX() + Math.cos(a) * r;
				double z = marker.getZ() + Math.sin(a) * r;
				LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
				if (bolt != null) {
					bolt.moveTo(x, marker.getY(), z);
					bolt.setVisualOnly(true);
					world.addFreshEntity(bolt);
				}
				if (owner != null) {
					AABB hitBox = new AABB(x - 2.5, marker.getY() - 1.0, z - 2.5, x + 2.5, marker.getY() + 4.0, z + 2.5);
					// A plain DeveloperKEntity check stands in for canHit here, so every other
					// living entity in the box is struck.
					for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
						if (e instanceof DeveloperKEntity) continue;
						e.invulnerableTime = 0;
						DevKSkillBalance.hurtWithShield(world, e, marker.position(), 1, 1, world.damageSources().mobAttack(owner), d.getFloat("Damage"));
					}
				}
			}
		}
	}

	/**
	 * Draws the 4.5-block ice ring each tick and applies Slowness II, renewed for 20 ticks, to
	 * entities within 4.5 blocks of the marker's box. When the owner resolves, canHit picks the
	 * victims; otherwise only DeveloperKEntity instances are spared. DropTimer counts down from
	 * 20, and when it reaches exactly 0 one ice display is spawned 13 blocks above the marker with
	 * a fresh random cluster id.
	 */
	private static void tickIce(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) return;
		CompoundTag d = marker.getPersistentData();
		tickLifeOnly(marker);
		Entity ownerRaw = d.contains("OwnerId") ? world.getEntity(d.getInt("OwnerId")) : null;
		DeveloperKEntity devk = (ownerRaw instanceof DeveloperKEntity owner) ? owner : null;
		double tx = marker.getX();
		double ty = marker.getY();
		double tz = marker.getZ();
		double rad = 4.5;
		spawnDevKIceCircle(world, tx, ty, tz, rad);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, marker.getBoundingBox().inflate(rad))) {
			if (devk != null) {
				if (canHit(devk, e)) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false));
			} else if (!(e instanceof DeveloperKEntity)) {
				e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false));
			}
		}
		int dt = d.getInt("DropTimer") - 1;
		d.putInt("DropTimer", dt);
		// Testing for == 0 means the counter can keep going negative afterwards without spawning
		// again.
		if (dt == 0) {
			String cluster = UUID.randomUUID().toString();
			spawnDevKIceDisplay(world, marker.getX(), marker.getY() + 13.0, marker.getZ(), marker.getY(), cluster, d.getInt("OwnerId"), d.getInt("DevKLevel"));
		}
	}

	/**
	 * Runs the circle while Lich_CircleTimer lasts, with 20 dark-green dust points on a 6-block
	 * disc each tick. Summons come in batches until Lich_SummonsLeft is spent: 1 or 2 per batch,
	 * or 1 to 3 at evolution 3 or higher, capped by what is left. The next batch waits 20 to 39
	 * ticks. When the timer is 0 the marker is removed.
	 */
	private static void tickLich(Entity marker) {
		if (!(marker.level() instanceof ServerLevel world)) return;
		CompoundTag nbt = marker.getPersistentData();
		int circleTimer = nbt.getInt("Lich_CircleTimer");
		if (circleTimer > 0) {
			nbt.putInt("Lich_CircleTimer", circleTimer - 1);
			Vec3 center = new Vec3(nbt.getDouble("Lich_TargetX"), nbt.getDouble("Lich_TargetY"), nbt.getDouble("Lich_TargetZ"));
			double radius = 6.0;
			for (int i = 0; i < 20; i++) {
				double r = radius * Math.sqrt(world.random.nextDouble());
				double theta = world.random.nextDouble() * 2.0 * Math.PI;
				double x = center.x + r * Math.cos(theta);
				double z = center.z + r * Math.sin(theta);
				LostSagaParticleHelper.force(world, DARK_GREEN_DUST, x, center.y + 0.1 + world.random.nextDouble() * 0.5, z, 1, 0.0, 0.0, 0.0, 0.0);
			}
			int left = nbt.getInt("Lich_SummonsLeft");
			int spawnDelay = nbt.getInt("Lich_SpawnDelay");
			if (left > 0) {
				if (spawnDelay <= 0) {
					int evo = nbt.getInt("Lich_EvoLevel");
					float bombDmg = nbt.getFloat("Lich_BombDmg");
					// castLich writes Lich_OwnerUUID on every circle, and this read relies on it.
					UUID ownerId = nbt.getUUID("Lich_OwnerUUID");
					int toSpawn = (evo >= 3) ? (1 + world.random.nextInt(3)) : (1 + world.random.nextInt(2));
					toSpawn = Math.min(toSpawn, left);
					for (int i = 0; i < toSpawn; i++) {
						double r = radius * Math.sqrt(world.random.nextDouble());
						double theta = world.random.nextDouble() * 2.0 * Math.PI;
						Vec3 spawnPos = new Vec3(center.x + r * Math.cos(theta), center.y + 0.2, center.z + r * Math.sin(theta));
						Entity spawn = LostSagaItemModEntities.LICH_SKELETON_SUMMON.get().create(world);
						if (spawn != null) {
							spawn.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, world.random.nextFloat() * 360.0f, 0.0f);
							spawn.getPersistentData().putBoolean("IsLichSummon", true);
							spawn.getPersistentData().putBoolean("DevKLichSummon", true);
							if (ownerId != null) spawn.getPersistentData().putUUID("LS_DevKUUID", ownerId);
							spawn.getPersistentData().putBoolean("LS_DevKSummon", true);
							spawn.getPersistentData().putInt("LS_SummonLife", 220);
							spawn.getPersistentData().putFloat("LS_SummonDamage", bombDmg);
							spawn.getPersistentData().putFloat("LichBombDmg", bombDmg);
							spawn.getPersistentData().putInt("LichEvo", evo);
							world.addFreshEntity(spawn);
							LostSagaParticleHelper.force(world, LIGHT_GREEN_DUST, spawnPos.x, spawnPos.y + 1.0, spawnPos.z, 20, 0.5, 0.5, 0.5, 0.1);
						}
					}
					world.playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5f, 1.5f);
					nbt.putInt("Lich_SummonsLeft", left - toSpawn);
					// 20 + nextInt(20) gives a wait of 20 to 39 ticks before the next batch.
					nbt.putInt("Lich_SpawnDelay", 20 + world.random.nextInt(20));
				} else {
					nbt.putInt("Lich_SpawnDelay", spawnDelay - 1);
				}
			}
		} else {
			marker.discard();
		}
	}



    /**
     * Draws a 10.5-block ring of 90 colour-cycling dust points that turns 3 degrees per game tick.
     * On every game tick divisible by 5 it drops one display 40 blocks above a random point on the
     * disc. The drop records the ground Y and a palette index; onDisplayTick then lowers it and
     * applies its hit.
     */
    private static void tickRainbow(Entity marker) {
        if (!(marker.level() instanceof ServerLevel world)) return;
        tickLifeOnly(marker);
        Vec3 center = marker.position();
        double radius = 10.5;
        for (int i = 0; i < 90; i++) {
            double a = Math.toRadians(i * 4 + world.getGameTime() * 3L);
            float time = world.getGameTime() * 0.05f + i * 0.1f;
            // Three sine waves a third of a turn apart (2.094 and 4.188 radians) put each RGB
            // channel in 0..1, so the hue cycles along the ring and over time.
            Vector3f c = new Vector3f((float) Math.sin(time) * 0.5f + 0.5f, (float) Math.sin(time + 2.094f) * 0.5f + 0.5f, (float) Math.sin(time + 4.188f) * 0.5f + 0.5f);
            LostSagaParticleHelper.force(world, new DustParticleOptions(c, 2.0f), center.x + Math.cos(a) * radius, center.y + 0.1, center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
        if (world.getGameTime() % 5L == 0) {
            // The square root spreads drop points evenly over the disc's area rather than bunching
            // them at the centre.
            double r = radius * Math.sqrt(world.random.nextDouble());
            double a = world.random.nextDouble() * Math.PI * 2;
            Display.ItemDisplay drop = EntityType.ITEM_DISPLAY.create(world);
            if (drop != null) {
                drop.setPos(center.x + Math.cos(a) * r, center.y + 40.0, center.z + Math.sin(a) * r);
                CompoundTag tag = new CompoundTag();
                drop.saveWithoutId(tag);
                CompoundTag item = new CompoundTag();
                item.putString("id", "lost_saga_item:none_item");
                item.putInt("count", 1);
                tag.put("item", item);
                tag.putString("billboard", "fixed");
                drop.load(tag);
                drop.addTag("DevKRainbowDrop");
                drop.getPersistentData().putDouble("GroundY", center.y);
                drop.getPersistentData().putInt("MixIndex", world.random.nextInt(12));
                world.addFreshEntity(drop);
            }
        }
    }

    /**
     * Flies the orb 1.1 blocks per tick straight at the target's mid-height. Within 1.5 blocks
     * (2.25 squared) it deals 10, stuns for 100 ticks and removes itself. A missing or dead target
     * removes it silently, while running out of its 200 ticks ends it with a burst and a sound.
     */
    private static void tickSpaceOrb(Entity orb) {
        if (!(orb.level() instanceof ServerLevel world)) return;
        var d = orb.getPersistentData();
        int life = d.getInt("Life");
        if (life <= 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, orb.getX(), orb.getY(), orb.getZ(), 80, 1.5, 1.5, 1.5, 0.5);
            playSound(world, orb.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.0f, 0.5f);
            orb.discard();
            return;
        }
        d.putInt("Life", life - 1);
        if (!d.hasUUID("TargetUUID")) {
            orb.discard();
            return;
        }
        Entity targetEntity = world.getEntity(d.getUUID("TargetUUID"));
        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
            orb.discard();
            return;
        }
        Vec3 dir = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(orb.position()).normalize();
        // Moves by setPos rather than by velocity, so blocks in the way do not stop the orb.
        orb.setPos(orb.getX() + dir.x * 1.1, orb.getY() + dir.y * 1.1, orb.getZ() + dir.z * 1.1);
        LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, orb.getX(), orb.getY(), orb.getZ(), 2, 0.5, 0.5, 0.5, 0.01);
        if (orb.distanceToSqr(target) < 2.25) {
            target.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, target, orb.position(), 1, 7, devKDamageSource(world, orb), 10.0f);
            target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0, false, false));
            LostSagaParticleHelper.force(world, GOLD_DUST, target.getX(), target.getY() + 1, target.getZ(), 20, 1, 1, 1, 0.1);
            playSound(world, target.blockPosition(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 1.0f, 1.2f);
            orb.discard();
        }
    }

    /**
     * Redraws honey particles across the wall face each tick and pushes out any living entity
     * inside the slab. In the wall's own frame, inside means within 6.5 blocks sideways, less than
     * 1 block from the plane, and between half a block below and 5.5 above the base. Living
     * entities there are shoved 1.5 per tick out of the side they stand on and damaged for 20;
     * non-living entities are left alone.
     */
    private static void tickBarrier(Entity wall) {
        if (!(wall.level() instanceof ServerLevel world)) return;
        tickLifeOnly(wall);
        CompoundTag data = wall.getPersistentData();
        Vec3 center = new Vec3(data.getDouble("CenterX"), data.getDouble("CenterY"), data.getDouble("CenterZ"));
        Vec3 right = new Vec3(data.getDouble("RightX"), 0.0, data.getDouble("RightZ")).normalize();
        Vec3 forward = new Vec3(data.getDouble("ForwardX"), 0.0, data.getDouble("ForwardZ")).normalize();
        for (int i = 0; i < 15; i++) {
            // Random offsets covering the wall: ±6.5 across, 0 to 5 up and ±0.25 through its
            // thickness.
            double offsetW = (world.random.nextFloat() - 0.5) * 13.0;
            double offsetH = world.random.nextFloat() * 5.0;
            double offsetD = (world.random.nextFloat() - 0.5) * 0.5;
            double px = center.x + right.x * offsetW + forward.x * offsetD;
            double py = center.y + offsetH;
            double pz = center.z + right.z * offsetW + forward.z * offsetD;
            LostSagaParticleHelper.force(world, ParticleTypes.FALLING_HONEY, px, py, pz, 1, 0, 0, 0, 0);
            if (world.random.nextInt(3) == 0) LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, px, py, pz, 1, 0, 0, 0, 0);
        }
        AABB area = new AABB(center.x - 7.0, center.y - 1.0, center.z - 7.0, center.x + 7.0, center.y + 6.0, center.z + 7.0);
        for (Entity e : world.getEntitiesOfClass(Entity.class, area, Entity::isAlive)) {
            if (e instanceof DeveloperKEntity || e == wall) continue;

            Vec3 diff = e.position().subtract(center);
            double dotForward = diff.dot(forward);
            double dotRight = diff.dot(right);
            if (Math.abs(dotRight) > 6.5 || e.getY() < center.y - 0.5 || e.getY() > center.y + 5.5 || Math.abs(dotForward) >= 1.0) {
                continue;
            }

            if (e instanceof LivingEntity living) {
                // An entity exactly on the plane (dot product 0) counts as behind and is pushed
                // backward.
                double pushMultiplier = dotForward > 0.0 ? 1.0 : -1.0;
                living.setDeltaMovement(forward.x * pushMultiplier * 1.5, 0.3, forward.z * pushMultiplier * 1.5);
                DevKSkillBalance.hurtWithShield(world, living, wall.position(), 1, 12, devKDamageSource(world, wall), 20.0f);
                living.hurtMarked = true;
                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, living.getX(), living.getY() + 1, living.getZ(), 1, 0, 0, 0, 0);
                playSound(world, living.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0f, 1.5f);
            }
        }
    }

    /**
     * Counts the sanctuary down, and at the end restores every recorded block through
     * DruidCloakHandler and removes the anchor. While active it draws dust over the disc. If the
     * boss is within 6 blocks horizontally and not below the platform layer, it keeps
     * DevKDruidInvul at 5 and the glow at 10 ticks, so both lapse a few ticks after the boss steps
     * off.
     */
    private static void tickDruid(Entity marker) {
        if (!(marker.level() instanceof ServerLevel world)) return;
        var data = marker.getPersistentData();
        int life = data.getInt("Life");
        if (life <= 0) {
            if (data.contains("TerraformMemory")) {
                // Type 10 selects compound entries. Each block comes back in its recorded state,
                // with its block entity data.
                ListTag memory = data.getList("TerraformMemory", 10);
                for (int i = 0; i < memory.size(); i++) {
                    CompoundTag blockData = memory.getCompound(i);
                    BlockPos p = new BlockPos(blockData.getInt("X"), blockData.getInt("Y"), blockData.getInt("Z"));
                    DruidCloakHandler.restoreBlock(world, p, blockData);
                }
            }
            playSound(world, marker.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5f, 1.5f);
            marker.discard();
            return;
        }
        data.putInt("Life", life - 1);
        double cx = marker.getX(), cy = data.getDouble("PlatformY"), cz = marker.getZ();
        double radius = 6.0;
        for (int i = 0; i < 10; i++) {
            double r = radius * Math.sqrt(world.random.nextDouble());
            double theta = world.random.nextDouble() * Math.PI * 2;
            double px = cx + r * Math.cos(theta);
            double pz = cz + r * Math.sin(theta);
            LostSagaParticleHelper.force(world, GREEN_DUST, px, cy + 1.0 + world.random.nextDouble() * 1.5, pz, 1, 0, 0, 0, 0);
        }
        if (data.hasUUID("OwnerUUID")) {
            Entity owner = world.getEntity(data.getUUID("OwnerUUID"));
            if (owner instanceof DeveloperKEntity devk && devk.isAlive()) {
                // Passing the boss's own Y to distanceToSqr makes this a horizontal-only distance
                // check.
                if (devk.distanceToSqr(cx, devk.getY(), cz) <= radius * radius && devk.getY() >= cy) {
                    devk.getPersistentData().putInt("DevKDruidInvul", 5);
                    addGreenGlow(world, devk, "DruidGreenTeam", 10);
                }
            }
        }
    }

    /**
     * Per-tick effects on any living entity, driven by keys other skills set: dimensional capture,
     * magnet timer, DevK galaxy charge, parasite wandering and panda wall impact. An entity
     * flagged DevKIceBomb skips everything after the capture step.
     */
    private static void tickLivingEffects(LivingEntity living) {
        var d = living.getPersistentData();
        if (d.getInt("DevKDimCaptured") > 0 && living.level() instanceof ServerLevel world) tickDevKDimCaptured(world, living);
        if (d.getBoolean("DevKIceBomb")) return;
        if (d.getInt("DevKMagTimer") > 0) {
            int t = d.getInt("DevKMagTimer") - 1;
            d.putInt("DevKMagTimer", t);
            if (living.level() instanceof ServerLevel world)
                LostSagaParticleHelper.force(world, d.getBoolean("DevKMagRed") ? MAG_RED : MAG_BLUE, living.getX(), living.getY() + 1, living.getZ(), 1, 0.3, 0.3, 0.3, 0.02);
            // Slow falling is renewed for 10 ticks on each tick, stronger for red, so it wears off
            // shortly after the magnet timer ends.
            living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, d.getBoolean("DevKMagRed") ? 1 : 0, false, false));
            if (t <= 0) {
                d.remove("DevKMagTimer");
                d.remove("DevKMagRed");
            }
        }
        // Only DevK's own galaxies (and any galaxy on DevK itself); a player's Galaxy Hat orb is run by NewGalaxyMobEffect.
        if (living.hasEffect(LostSagaItemModMobEffects.NEW_GALAXY) && (d.hasUUID("GalaxyOwnerDevK") || living instanceof DeveloperKEntity) && living.level() instanceof ServerLevel world) tickGalaxyTarget(world, living);
        // While ParasiteMobTimer runs, facing turns by up to ±90 degrees every 10 ticks. The
        // entity is driven forward at 0.25 along its look and jumps with a 1 in 20 chance per tick
        // when on the ground.
        if (d.getInt("ParasiteMobTimer") > 0) {
            d.putInt("ParasiteMobTimer", d.getInt("ParasiteMobTimer") - 1);
            if (living.tickCount % 10 == 0) {
                living.setYRot(living.getYRot() + (living.level().random.nextFloat() - 0.5f) * 180f);
                living.yBodyRot = living.getYRot();
                living.yHeadRot = living.getYRot();
            }
            Vec3 look = living.getLookAngle();
            living.setDeltaMovement(look.x * 0.25, living.getDeltaMovement().y, look.z * 0.25);
            if (living.level().random.nextInt(20) == 0 && living.onGround()) {
                living.jumpFromGround();
            }
        }
        if (d.getInt("DevKPandaBounceTicks") > 0) {
            d.putInt("DevKPandaBounceTicks", d.getInt("DevKPandaBounceTicks") - 1);
            // The bounce ends at the first horizontal collision within 20 ticks. That collision
            // deals 20 with the fly-into-wall source, and removing the key stops it triggering
            // twice.
            if (living.horizontalCollision && living.level() instanceof ServerLevel world) {
                DevKSkillBalance.hurtWithShield(world, living, living.position(), 1, 11, world.damageSources().flyIntoWall(), 20.0f);
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, living.getX(), living.getY() + 1, living.getZ(), 15, 0.5, 0.5, 0.5, 0.1);
                playSound(world, living.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0f, 0.8f);
                d.remove("DevKPandaBounceTicks");
            }
        }
    }

    /**
     * A boss carrying the galaxy simply has it stripped. For other victims the charge orbits at 2
     * blocks and detonates when it overlaps another living non-boss, sits in a block with
     * collision, or the effect reaches its last tick. The blast hits living non-boss entities
     * within 2.5 blocks for GalaxyDamage and pushes them out horizontally, then clears the effect
     * and keys.
     */
    private static void tickGalaxyTarget(ServerLevel world, LivingEntity target) {
        if (target instanceof DeveloperKEntity) {
            var self = target.getPersistentData();
            target.removeEffect(LostSagaItemModMobEffects.NEW_GALAXY);
            self.remove("GalaxyOwnerDevK");
            self.remove("GalaxyDamage");
            return;
        }

        var nbt = target.getPersistentData();
        MobEffectInstance galaxyEffect = target.getEffect(LostSagaItemModMobEffects.NEW_GALAXY);
        if (galaxyEffect == null) {
            nbt.remove("GalaxyOwnerDevK");
            nbt.remove("GalaxyDamage");
            return;
        }

        int timer = galaxyEffect.getDuration();
        double speed = 0.15;
        double orbitRadius = 2.0;
        // (1200 - duration) × 0.15 turns the shrinking duration into a growing angle, 0.15 radians
        // per tick. A 400-tick effect starts at (1200 - 400) × 0.15 = 120 radians, which only
        // shifts the starting point on the circle.
        double angle = (1200 - timer) * speed;

        double px = target.getX() + Math.cos(angle) * orbitRadius;
        double py = target.getY() + (target.getBbHeight() / 2.0);
        double pz = target.getZ() + Math.sin(angle) * orbitRadius;

        LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.GALAXY_HAT_PARTICLE.get(), px, py, pz, 3, 0, 0, 0, 0);
        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, px, py, pz, 1, 0.05, 0.05, 0.05, 0.01);
        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.1F, 0.1F, 0.1F), 0.8F), px, py, pz, 2, 0.1, 0.1, 0.1, 0);

        AABB particleBox = new AABB(px - 0.5, py - 0.5, pz - 0.5, px + 0.5, py + 0.5, pz + 0.5);

        // A boss touching the charge's box, grown by a further 0.35, holds the charge back for
        // this tick, so the charge never detonates against the boss.
        boolean touchDevK = !world.getEntitiesOfClass(DeveloperKEntity.class, particleBox.inflate(0.35), Entity::isAlive).isEmpty();

        if (touchDevK) return;

        boolean hitMob = !world.getEntitiesOfClass(LivingEntity.class, particleBox, e -> e != target && !(e instanceof DeveloperKEntity) && e.isAlive()).isEmpty();

        BlockPos pos = BlockPos.containing(px, py, pz);
        boolean hitBlock = !world.getBlockState(pos).getCollisionShape(world, pos).isEmpty();

        // timer <= 1 makes the charge go off on the effect's last tick instead of fading silently.
        if (hitMob || hitBlock || timer <= 1) {
            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, px, py, pz, 1, 0, 0, 0, 0);
            playSound(world, px, py, pz, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.5f, 1.0f);

            AABB explosionBox = new AABB(px - 2.5, py - 2.5, pz - 2.5, px + 2.5, py + 2.5, pz + 2.5);
            float dmg = nbt.getFloat("GalaxyDamage");

            for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, explosionBox, e -> !(e instanceof DeveloperKEntity) && e.isAlive())) {
                victim.invulnerableTime = 0;
                DevKSkillBalance.hurtWithShield(world, victim, target.position(), 1, 8, devKDamageSource(world, target), dmg);
                double dx = victim.getX() - px;
                double dz = victim.getZ() - pz;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // A victim straight above or below the charge has no horizontal offset and only
                // gets the 0.4 upward push.
                if (dist != 0) {
                    dx /= dist;
                    dz /= dist;
                }
                victim.setDeltaMovement(victim.getDeltaMovement().add(dx * 0.5, 0.4, dz * 0.5));
                victim.hurtMarked = true;
            }

            target.removeEffect(LostSagaItemModMobEffects.NEW_GALAXY);
            nbt.remove("GalaxyOwnerDevK");
            nbt.remove("GalaxyDamage");
        }
    }

    /**
     * Two points on opposite sides of a 4-block circle orbit the boss at 0.15 radians per tick.
     * The gold one stuns enemies within 0.7 blocks for ccTicks, and the black one deals 10 to
     * enemies within 0.7 blocks on every tick they stay in it.
     */
    private static void tickEclipse(ServerLevel world, DeveloperKEntity devk) {
        double radius = 4.0;
        double speed = 0.15;
        double a = devk.tickCount * speed;
        double gx = devk.getX() + Math.cos(a) * radius;
        double gz = devk.getZ() + Math.sin(a) * radius;
        double bx = devk.getX() + Math.cos(a + Math.PI) * radius;
        double bz = devk.getZ() + Math.sin(a + Math.PI) * radius;
        double y = devk.getY() + 1.2;
        LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.ECLIPSE_GOLD.get(), gx, y, gz, 1, 0, 0, 0, 0);
        LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.ECLIPSE_BLACK.get(), bx, y, bz, 1, 0, 0, 0, 0);
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(gx - 0.7, y - 0.7, gz - 0.7, gx + 0.7, y + 0.7, gz + 0.7))) if (canHit(devk, e)) e.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, ccTicks(devk), 0, false, false, true));
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(bx - 0.7, y - 0.7, bz - 0.7, bx + 0.7, y + 0.7, bz + 0.7))) if (canHit(devk, e)) {
            e.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, e, new Vec3(bx, y, bz), 1, 16, world.damageSources().mobAttack(devk), 10.0f);
        }
    }

    /**
     * Decrements Life and discards the entity once Life is 0 or below. An entity without a Life
     * key is discarded on its first tick.
     */
    private static void tickLifeOnly(Entity entity) {
        int life = entity.getPersistentData().getInt("Life");
        if (life <= 0) {
            entity.discard();
            return;
        }
        entity.getPersistentData().putInt("Life", life - 1);
    }


	/**
	 * Cancels all incoming damage while the victim's DevKDruidInvul or DevKGardenerImmune is
	 * positive. When the attacker is a boss with NEW_PALADIN, the victim is also shoved 2.5 along
	 * the boss's look and 0.4 up.
	 */
	@SubscribeEvent
	public static void onDamage(LivingIncomingDamageEvent event) {
		LivingEntity e = event.getEntity();
		if(e.getPersistentData().getInt("DevKDruidInvul") > 0 || e.getPersistentData().getInt("DevKGardenerImmune") > 0) {
			event.setCanceled(true);
			return;
		}
		if(event.getSource().getEntity() instanceof DeveloperKEntity abi
				&& abi.hasEffect(LostSagaItemModMobEffects.NEW_PALADIN)) {
			Vec3 look = abi.getLookAngle();
			e.push(look.x * 2.5, 0.4, look.z * 2.5);
			e.hurtMarked = true;
		}
	}

	/**
	 * The same two immunity keys cancel knockback, so immunity blocks both the hit and the push.
	 */
	@SubscribeEvent
	public static void onKnockBack(LivingKnockBackEvent event) {
		LivingEntity e = event.getEntity();
		if(e.getPersistentData().getInt("DevKDruidInvul") > 0 || e.getPersistentData().getInt("DevKGardenerImmune") > 0)
			event.setCanceled(true);
	}
	/**
	 * Rebuilds the ring each tick: 120 points at 3-degree steps with blue and ice dust, extra
	 * white and ice dust just inside and outside the radius every 6 degrees, and a snowflake every
	 * 18 degrees.
	 */
	private static void spawnDevKIceCircle(ServerLevel world, double tx, double ty, double tz, double rad) {
		var blueDust = new DustParticleOptions(
				new Vector3f(0.32F, 0.70F, 1.0F),
				0.95F);
		var iceDust = new DustParticleOptions(
				new Vector3f(0.62F, 0.90F, 1.0F),
				0.90F);
		var whiteDust = new DustParticleOptions(
				new Vector3f(0.96F, 0.99F, 1.0F),
				0.80F);
		for(int i = 0; i < 360; i += 3) {
			double angle = Math.toRadians(i);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			double x = tx + cos * rad;
			double z = tz + sin * rad;
			LostSagaParticleHelper.force(world, blueDust, x, ty + 0.14, z, 1, 0.006, 0.004, 0.006, 0.0);
			LostSagaParticleHelper.force(world, iceDust, x, ty + 0.20, z, 1, 0.005, 0.004, 0.005, 0.0);
			if(i % 6 == 0) {
				double innerX = tx + cos * (rad - 0.08);
				double innerZ = tz + sin * (rad - 0.08);
				double outerX = tx + cos * (rad + 0.08);
				double outerZ = tz + sin * (rad + 0.08);
				LostSagaParticleHelper.force(world, whiteDust, innerX, ty + 0.18, innerZ, 1, 0.004, 0.003, 0.004, 0.0);
				LostSagaParticleHelper.force(world, iceDust, outerX, ty + 0.22, outerZ, 1, 0.004, 0.003, 0.004, 0.0);
			}
			if(i % 18 == 0)
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, ty + 0.25, z, 1, 0.012, 0.006, 0.012, 0.004);
		}
	}

	/**
	 * Sets up the falling ice display through its NBT: the iceman block item at 3.5 scale,
	 * identity rotations, and interpolation and teleport durations of 1 tick so clients smooth its
	 * per-tick teleports.
	 */
	private static void setupDevKIcemanDisplay(Display.ItemDisplay display) {
		CompoundTag tag = new CompoundTag();
		display.saveWithoutId(tag);
		tag.putString("billboard", "fixed");
		CompoundTag itemTag = new CompoundTag();
		itemTag.putString("id", "lost_saga_item:iceman_block");
		itemTag.putInt("count", 1);
		tag.put("item", itemTag);
		CompoundTag transformation = new CompoundTag();
		ListTag scale = new ListTag();
		scale.add(FloatTag.valueOf(3.5F));
		scale.add(FloatTag.valueOf(3.5F));
		scale.add(FloatTag.valueOf(3.5F));
		transformation.put("scale", scale);
		ListTag translation = new ListTag();
		translation.add(FloatTag.valueOf(0.0F));
		translation.add(FloatTag.valueOf(0.0F));
		translation.add(FloatTag.valueOf(0.0F));
		transformation.put("translation", translation);
		ListTag leftRot = new ListTag();
		leftRot.add(FloatTag.valueOf(0.0F));
		leftRot.add(FloatTag.valueOf(0.0F));
		leftRot.add(FloatTag.valueOf(0.0F));
		leftRot.add(FloatTag.valueOf(1.0F));
		transformation.put("left_rotation", leftRot);
		ListTag rightRot = new ListTag();
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(0.0F));
		rightRot.add(FloatTag.valueOf(1.0F));
		transformation.put("right_rotation", rightRot);
		tag.put("transformation", transformation);
		tag.putInt("interpolation_duration", 1);
		tag.putInt("teleport_duration", 1);
		display.load(tag);
	}

	private static void spawnDevKIceSummonDust(ServerLevel world, double x, double y, double z) {
		var blueDust = new DustParticleOptions(new Vector3f(0.35F, 0.72F, 1.0F), 1.35F);
		var whiteDust = new DustParticleOptions(new Vector3f(0.95F, 0.98F, 1.0F), 1.05F);
		var iceDust = new DustParticleOptions(new Vector3f(0.65F, 0.92F, 1.0F), 1.15F);
		LostSagaParticleHelper.force(world, blueDust, x, y + 0.15, z, 32, 0.75, 0.25, 0.75, 0.035);
		LostSagaParticleHelper.force(world, whiteDust, x, y + 0.20, z, 18, 0.55, 0.18, 0.55, 0.025);
		LostSagaParticleHelper.force(world, iceDust, x, y + 0.45, z, 20, 0.45, 0.45, 0.45, 0.025);
		LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y + 0.35, z, 24, 0.65, 0.35, 0.65, 0.03);
		playSound(world, x, y, z, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.9F, 0.65F);
	}

	private static void spawnDevKIceBreakDust(ServerLevel world, double x, double y, double z) {
		var blueDust = new DustParticleOptions(new Vector3f(0.32F, 0.70F, 1.0F), 1.40F);
		var whiteDust = new DustParticleOptions(new Vector3f(0.96F, 0.99F, 1.0F), 1.20F);
		var iceDust = new DustParticleOptions(new Vector3f(0.62F, 0.90F, 1.0F), 1.30F);
		LostSagaParticleHelper.force(world, blueDust, x, y + 0.45, z, 42, 1.10, 0.80, 1.10, 0.070);
		LostSagaParticleHelper.force(world, whiteDust, x, y + 0.45, z, 28, 0.90, 0.65, 0.90, 0.060);
		LostSagaParticleHelper.force(world, iceDust, x, y + 0.45, z, 36, 1.00, 0.70, 1.00, 0.065);
		LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y + 0.55, z, 38, 1.00, 0.80, 1.00, 0.060);
		LostSagaParticleHelper.force(world, ParticleTypes.POOF, x, y + 0.35, z, 14, 0.55, 0.35, 0.55, 0.040);
	}

	/**
	 * Removes every ice display with the same ClusterID within 24 blocks of the source, the source
	 * included, optionally with snow particles on each.
	 */
	private static void discardDevKIceCluster(ServerLevel world, Display.ItemDisplay source, String clusterId, boolean particles) {
		var cluster = world.getEntitiesOfClass(Display.ItemDisplay.class,
				source.getBoundingBox().inflate(24.0),
				entity -> entity.getPersistentData().getBoolean("DevKIceBombDisplay")
						&& entity.getPersistentData().getString("ClusterID").equals(clusterId));
		cluster.forEach(entity -> {
			if(particles)
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY(), entity.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
			entity.discard();
		});
	}
	/**
	 * Creates one falling ice display with a random fixed yaw. It stores the owner's numeric id
	 * and level, the ground Y to stop at, and a fall speed of 0.78 per tick for
	 * tickDevKIceDisplay. A null cluster id falls back to the display's own UUID.
	 */
	private static void spawnDevKIceDisplay(ServerLevel world, double x, double y, double z, double groundY, String clusterId, int ownerId, int devkLevel) {
		Display.ItemDisplay ice = EntityType.ITEM_DISPLAY.create(world);
		if(ice == null)
			return;
		setupDevKIcemanDisplay(ice);
		ice.setPos(x, y, z);
		float yaw = world.random.nextFloat() * 360.0F;
		ice.setYRot(yaw);
		ice.setXRot(0.0F);
		ice.addTag("DevKIceBombDisplay");
		ice.setNoGravity(true);
		spawnDevKIceSummonDust(world, x, y, z);
		CompoundTag data = ice.getPersistentData();
		data.putBoolean("DevKIceBombDisplay", true);
		data.putString("ClusterID", clusterId == null ? ice.getUUID().toString() : clusterId);
		data.putInt("OwnerId", ownerId);
		data.putInt("DevKLevel", devkLevel);
		data.putDouble("GroundY", groundY);
		data.putDouble("IceVelY", -0.78);
		data.putFloat("IceYaw", yaw);
		data.putInt("IceLifeTick", 0);
		world.addFreshEntity(ice);
	}

	/**
	 * Lowers the display by IceVelY each tick, for at most 120 ticks. It explodes when an enemy of
	 * the owner is in its 2.4-wide, 2.15-tall box or when it is within 0.55 of the ground Y. With
	 * no resolvable owner the filter accepts nobody, so only the ground or the age limit ends it.
	 * Example: 13 blocks up at 0.78 per tick reaches ground Y + 0.55 on the 16th tick.
	 */
	private static void tickDevKIceDisplay(Display.ItemDisplay display) {
		if(!(display.level() instanceof ServerLevel world))
			return;
		CompoundTag data = display.getPersistentData();
		String clusterId = data.getString("ClusterID");
		DeveloperKEntity owner = null;
		var ownerRaw = data.contains("OwnerId") ? world.getEntity(data.getInt("OwnerId")) : null;
		if(ownerRaw instanceof DeveloperKEntity devk)
			owner = devk;
		DeveloperKEntity finalOwner = owner;
		double groundY = data.getDouble("GroundY");
		int life = data.getInt("IceLifeTick") + 1;
		data.putInt("IceLifeTick", life);
		if(life > 120) {
			discardDevKIceCluster(world, display, clusterId, false);
			return;
		}
		double velY = data.getDouble("IceVelY");
		double nx = display.getX();
		double ny = display.getY() + velY;
		double nz = display.getZ();
		// Moves by teleport; the 1-tick teleport_duration set in setupDevKIcemanDisplay lets
		// clients interpolate each step.
		display.teleportTo(nx, ny, nz);
		display.setYRot(data.getFloat("IceYaw"));
		display.setXRot(0.0F);
		display.hurtMarked = true;
		if(life % 2 == 0)
			LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, nx, ny + 0.45, nz, 2, 0.18, 0.18, 0.18, 0.01);
		var hitBox = new AABB(nx - 1.20, ny - 0.25, nz - 1.20,
				nx + 1.20, ny + 1.90, nz + 1.20);
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox,
				e -> finalOwner != null && canHit(finalOwner, e) && e.isAlive());
		if(!targets.isEmpty() || ny <= groundY + 0.55)
			explodeDevKIceDisplay(world, display);
	}

	/**
	 * Shatters the whole cluster, then hits enemies of the owner in a 10 × 5 × 10 box around the
	 * landing point. Damage scales from the stored level, from 20 at +1 to 20 + 29 × 1.3793104 ≈
	 * 60 at +30, and victims also get Slowness III for 60 ticks. With no resolvable owner nobody
	 * is damaged.
	 */
	private static void explodeDevKIceDisplay(ServerLevel world, Display.ItemDisplay display) {
		CompoundTag data = display.getPersistentData();
		String clusterId = data.getString("ClusterID");
		if(clusterId == null || clusterId.isEmpty())
			clusterId = display.getUUID().toString();
		spawnDevKIceBreakDust(world, display.getX(), display.getY(), display.getZ());
		discardDevKIceCluster(world, display, clusterId, true);
		playSound(world, display.blockPosition(), SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 2.0F, 0.8F);
		DeveloperKEntity owner = null;
		var ownerRaw = data.contains("OwnerId") ? world.getEntity(data.getInt("OwnerId")) : null;
		if(ownerRaw instanceof DeveloperKEntity devk)
			owner = devk;
		int lvl = Math.max(1, Math.min(100, data.getInt("DevKLevel")));
		// The same level-to-plus mapping as devPlus, worked from the stored level rather than the
		// live boss.
		int plus = Math.max(1, Math.min(30, 1 + Math.round((lvl - 1) * 29.0F / 99.0F)));
		float damage = 20.0F + (plus - 1) * 1.3793104F;
		double targetY = data.getDouble("GroundY");
		var damageArea = new AABB(display.getX() - 5.0, targetY - 1.0, display.getZ() - 5.0,
				display.getX() + 5.0, targetY + 4.0, display.getZ() + 5.0);
		for(var e : world.getEntitiesOfClass(LivingEntity.class, damageArea)) {
			if(owner != null && canHit(owner, e)) {
				e.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, e, display.position(), 1, 2, world.damageSources().mobAttack(owner), damage);
				e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
				e.hurtMarked = true;
			}
		}
	}

	/**
	 * Handles falling blocks flagged DevKIceBomb. When one lands, collides vertically or drops
	 * within 0.5 of GroundY, it bursts and hits every living non-boss within 5 blocks of its box.
	 * The hit is 20 generic damage plus Slowness II for 100 ticks, and the block is then
	 * discarded. Only the first block of a cluster plays the impact sound.
	 */
	@SubscribeEvent
	public static void onFallingBlockTick(EntityTickEvent.Post event) {
		Entity ent = event.getEntity();
		if(ent instanceof FallingBlockEntity f && f.getPersistentData().getBoolean("DevKIceBomb") && !f.level().isClientSide()) {
			ServerLevel world = (ServerLevel) f.level();
			double groundY = f.getPersistentData().getDouble("GroundY");
			if(f.onGround() || f.verticalCollision || f.getY() <= groundY + 0.5) {
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, f.getX(), f.getY(), f.getZ(), 35, 1.0, 0.7, 1.0, 0.05);
				String clusterId = f.getPersistentData().getString("ClusterID");
				if(clusterId.isEmpty())
					clusterId = f.getUUID().toString();
				if(ICE_SOUND_PLAYED.add(clusterId))
					playSound(world, f.blockPosition(), SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 2.0F, 0.8F);
				for(LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, f.getBoundingBox().inflate(5))) {
					if(!(e instanceof DeveloperKEntity)) {
						e.invulnerableTime = 0;
						DevKSkillBalance.hurtWithShield(world, e, f.position(), 1, 2, world.damageSources().generic(), 20.0F);
						e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
					}
				}
				f.discard();
			}
		}
	}
	/**
	 * Drives the ice displays and the rainbow drops. A drop falls 0.8 per tick and trails dust in
	 * its palette colour. The first living non-boss within 1.2 blocks gets applyRainbowHit, and
	 * the drop disappears. Reaching GroundY or entering a solid block also removes it.
	 */
	@SubscribeEvent
	public static void onDisplayTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if(e.level().isClientSide())
			return;
		if(e.getTags().contains("DevKIceBombDisplay") && e instanceof Display.ItemDisplay iceDisplay)
			tickDevKIceDisplay(iceDisplay);
		if(e.getTags().contains("DevKRainbowDrop") && e instanceof Display.ItemDisplay d) {
			ServerLevel world = (ServerLevel) d.level();
			var tag = d.getPersistentData();
			double oldY = d.getY();
			double newY = oldY - 0.8;
			d.setPos(d.getX(), newY, d.getZ());
			int mixIdx = Math.max(0, Math.min(11, tag.getInt("MixIndex")));
			Vector3f[] palette = RAINBOW_COLOR_MIXES[mixIdx];
			// A new random colour from the drop's palette on every tick gives the trail its
			// flicker.
			var color = palette[d.level().random.nextInt(3)];
			for(int i = 0; i <= 4; i++) {
				// Five points from the old height down to the new one, 0.2 apart, fill the
				// 0.8-block gap so the trail looks continuous.
				double lerpY = oldY - 0.8 * (i / 4.0);
				LostSagaParticleHelper.force(world, new DustParticleOptions(color, 2.0F), d.getX(), lerpY + 0.2, d.getZ(), 3, 0.1, 0.0, 0.1, 0.0);
				LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F), d.getX(), lerpY + 0.2, d.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
			}
			// Only the first eligible entity found is hit, because the drop is discarded and the
			// method returns right away.
			for(LivingEntity v : world.getEntitiesOfClass(LivingEntity.class, d.getBoundingBox().inflate(1.2))) {
				if(!(v instanceof DeveloperKEntity)) {
					applyRainbowHit(v, world, d.position(), d);
					d.discard();
					return;
				}
			}
			if(d.getY() <= tag.getDouble("GroundY") || world.getBlockState(d.blockPosition()).isSolid()) {
				LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5F), d.getX(), d.getY(), d.getZ(), 10, 0.2, 0.1, 0.2, 0.1);
				d.discard();
			}
		}
	}
	/**
	 * After a 4-damage hit, throws the victim upward at 12 to 24 blocks per tick, keeping 15% of
	 * its horizontal speed. DevKRainbowNextHit is a per-victim cooldown in game time: the next hit
	 * is accepted only 5 ticks later, so a drop arriving sooner is spent without effect.
	 */
	private static void applyRainbowHit(LivingEntity victim, ServerLevel world, Vec3 pos, Entity carrier) {
		if(victim instanceof DeveloperKEntity)
			return;
		var v = victim.getPersistentData();
		long nextHit = v.getLong("DevKRainbowNextHit");
		if(world.getGameTime() < nextHit)
			return;
		v.putLong("DevKRainbowNextHit", world.getGameTime() + 5);
		victim.invulnerableTime = 0;
		DevKSkillBalance.hurtWithShield(world, victim, pos, 1, 16, devKDamageSource(world, carrier), 4.0F);
		double yBoost = 12.0 + world.random.nextDouble() * 12.0;
		victim.setDeltaMovement(victim.getDeltaMovement().x * 0.15, yBoost, victim.getDeltaMovement().z * 0.15);
		victim.hurtMarked = true;
		LostSagaParticleHelper.force(world, ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.15, 0.15, 0.15, 0.05);
		LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, victim.getX(), victim.getY() + 1.0, victim.getZ(), 3, 0.12, 0.12, 0.12, 0.03);
		playSound(world, victim.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 0.6F, 1.5F);
	}
	/**
	 * 120 points spaced 0.05235987755982988 radians apart, which is 2π / 120, make one closed ring
	 * at 3-degree spacing just above the centre's Y.
	 */
	private static void drawCircle(ServerLevel w, Vec3 pos, double radius, DustParticleOptions dust) {
		for(int i = 0; i < 120; i++) {
			double angle = 0.05235987755982988 * i;
			LostSagaParticleHelper.force(w, dust, pos.x + Math.cos(angle) * radius, pos.y + 0.08, pos.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
		}
	}


	/**
	 * Shennong timings at 20 ticks per second: 3 seconds inside before a root, a 3-second root,
	 * the same root on expiry, and a 10-second area.
	 */
	private static final int DEVK_SHENNONG_SCAN_TIME = 20 * 3;
	private static final int DEVK_SHENNONG_ROOT_TIME = 20 * 3;
	private static final int DEVK_SHENNONG_END_ROOT_TIME = 20 * 3;
	private static final int DEVK_SHENNONG_AREA_TIME = 20 * 10;


	/**
	 * Two green dust options, thin for rings and spiral lines and soft for the sparser accent
	 * dots.
	 */
	private static final DustParticleOptions DEVK_SHENNONG_GREEN_THIN =
			new DustParticleOptions(new Vector3f(0.20F, 0.90F, 0.20F), 0.65F);

	private static final DustParticleOptions DEVK_SHENNONG_GREEN_SOFT =
			new DustParticleOptions(new Vector3f(0.45F, 1.00F, 0.45F), 0.45F);

	/**
	 * One active area, held only in memory: a random id that namespaces per-victim keys, the fixed
	 * centre, remaining and total ticks, the owner's UUID and its dimension. Because it is not
	 * stored in NBT, an area does not outlive the server process.
	 */
	private static class DevKShennongArea {
		UUID areaId = UUID.randomUUID();
		net.minecraft.world.phys.Vec3 center;
		int ticksLeft;
		int totalDuration;
		UUID ownerId;
		ResourceKey<Level> dimension;

		DevKShennongArea(net.minecraft.world.phys.Vec3 center, UUID ownerId, ResourceKey<Level> dimension, int duration) {
			this.center = center;
			this.ownerId = ownerId;
			this.dimension = dimension;
			this.ticksLeft = duration;
			this.totalDuration = duration;
		}
	}

	/**
	 * Every active area across all dimensions. Each level tick walks the whole list and skips
	 * areas belonging to other dimensions.
	 */
	private static final List<DevKShennongArea> DEVK_SHENNONG_AREAS = new ArrayList<>();

	/**
	 * Registers a 200-tick area centred where the boss stands. The centre is fixed, so the area
	 * does not follow the boss afterwards.
	 */
	public static void castDevKShennongHorn(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		if (world == null || devk == null || !devk.isAlive())
			return;

		int durTicks = DEVK_SHENNONG_AREA_TIME;
		net.minecraft.world.phys.Vec3 center = devk.position();

		devk.setActiveAnimation(4, DeveloperKBossSkillHandler.getAnimTicks("devbuff"));
		devk.swing(InteractionHand.MAIN_HAND, true);

		DEVK_SHENNONG_AREAS.add(new DevKShennongArea(center, devk.getUUID(), world.dimension(), durTicks));

		LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
				center.x, center.y + 0.20D, center.z,
				90, 4.50D, 0.25D, 4.50D, 0.02D);

		LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER,
				center.x, center.y + 0.35D, center.z,
				28, 3.00D, 0.35D, 3.00D, 0.04D);

		DeveloperKBossSkillHandler.playSound(world, devk.getX(), devk.getY(), devk.getZ(),
				SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5F, 1.2F);
	}

	/**
	 * Advances the areas of the ticking level. On every even ticksLeft it draws the spiral and
	 * ring and scans enemies within 10 blocks. Each gets Slowness II for 10 ticks and a per-area
	 * scan counter raised by 2, so after 30 scans (60 ticks inside) it is rooted once for this
	 * area. On the final tick everyone still inside is rooted again, a puff is drawn, and the area
	 * is removed.
	 */
	@SubscribeEvent
	public static void onDevKShennongLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel world))
			return;

		Iterator<DevKShennongArea> it = DEVK_SHENNONG_AREAS.iterator();

		while (it.hasNext()) {
			DevKShennongArea area = it.next();

			// ResourceKey instances are interned, so comparing by identity is enough to match
			// dimensions.
			if (area.dimension != world.dimension())
				continue;

			area.ticksLeft--;

			double radius = 10.0D;
			int tickPassed = area.totalDuration - area.ticksLeft;

			// Both this check and the scan below run on even ticksLeft, which is why the scan
			// counter adds 2 each time.
			if ((area.ticksLeft % 2) == 0) {
				spawnDevKShennongDustSpiral(world, area.center, radius, tickPassed);
				spawnDevKShennongDustCircle(world, area.center, radius, tickPassed);
			}

			Entity ownerRaw = world.getEntity(area.ownerId);
			DeveloperKEntity owner = ownerRaw instanceof DeveloperKEntity d ? d : null;

			if ((area.ticksLeft % 2) == 0) {
				AABB box = new AABB(
						area.center.x - radius,
						area.center.y - 2.0D,
						area.center.z - radius,
						area.center.x + radius,
						area.center.y + 4.0D,
						area.center.z + radius
				);

				// The box query is narrowed to a sphere of radius 10 around the centre, with
				// canHit deciding enemies. A null owner falls into canHit's null-boss rules.
				List<LivingEntity> targets = world.getEntitiesOfClass(
						LivingEntity.class,
						box,
						e -> e.isAlive()
								&& e.distanceToSqr(area.center) <= radius * radius
								&& DeveloperKBossSkillHandler.canHit(owner, e)
				);

				for (LivingEntity target : targets) {
					CompoundTag targetData = target.getPersistentData();

					target.addEffect(new MobEffectInstance(
							MobEffects.MOVEMENT_SLOWDOWN,
							10,
							1,
							false,
							false
					));

					// Both keys contain the area's random id, so overlapping areas keep separate
					// counters and root flags on the same victim.
					String rootedKey = "RootedByDevKShennongArea_" + area.areaId.toString();
					if (targetData.getBoolean(rootedKey))
						continue;

					String timerKey = "DevKShennongAreaScanTimer_" + area.areaId.toString();
					int timer = targetData.getInt(timerKey) + 2;

					// The counter reaches 60 after 30 even-tick scans, which triggers the root and
					// removes the counter.
					if (timer >= DEVK_SHENNONG_SCAN_TIME) {
						startDevKShennongRoot(world, target);
						targetData.putBoolean(rootedKey, true);
						targetData.remove(timerKey);
					} else {
						targetData.putInt(timerKey, timer);
					}
				}
			}

			// Removing through the iterator keeps the loop valid while the list shrinks.
			if (area.ticksLeft <= 0) {
				triggerDevKShennongEndRoot(world, area, owner, radius);
				spawnDevKShennongEndPuff(world, area.center, radius);
				it.remove();
			}
		}
	}

	/**
	 * Uses the same sphere and canHit filter as the periodic scan, but roots every match again,
	 * including those rooted earlier.
	 */
	private static void triggerDevKShennongEndRoot(ServerLevel world, DevKShennongArea area, DeveloperKEntity owner, double radius) {
		AABB box = new AABB(
				area.center.x - radius,
				area.center.y - 2.0D,
				area.center.z - radius,
				area.center.x + radius,
				area.center.y + 4.0D,
				area.center.z + radius
		);

		List<LivingEntity> targets = world.getEntitiesOfClass(
				LivingEntity.class,
				box,
				e -> e.isAlive()
						&& e.distanceToSqr(area.center) <= radius * radius
						&& DeveloperKBossSkillHandler.canHit(owner, e)
		);

		for (LivingEntity target : targets) {
			startDevKShennongEndRoot(world, target);
		}
	}

	/**
	 * Both root helpers hand off to NewRootEffectHandler with 60 ticks.
	 */
	private static void startDevKShennongRoot(ServerLevel world, LivingEntity target) {
		NewRootEffectHandler.applyNewRoot(target, DEVK_SHENNONG_ROOT_TIME);
	}

	private static void startDevKShennongEndRoot(ServerLevel world, LivingEntity target) {
		NewRootEffectHandler.applyNewRoot(target, DEVK_SHENNONG_END_ROOT_TIME);
	}

	private static void spawnDevKShennongEndPuff(ServerLevel world, net.minecraft.world.phys.Vec3 center, double radius) {
		LostSagaParticleHelper.force(world, ParticleTypes.POOF,
				center.x, center.y + 0.20D, center.z,
				45, radius * 0.35D, 0.35D, radius * 0.35D, 0.08D);

		LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
				center.x, center.y + 0.15D, center.z,
				90, radius * 0.45D, 0.25D, radius * 0.45D, 0.02D);

		for (int i = 0; i < 360; i += 10) {
			double rad = Math.toRadians(i);
			double x = center.x + Math.cos(rad) * radius;
			double z = center.z + Math.sin(rad) * radius;

			LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_THIN,
					x, center.y + 0.12D, z,
					2, 0.08D, 0.02D, 0.08D, 0.01D);
		}

		DeveloperKBossSkillHandler.playSound(world, center.x, center.y, center.z,
				SoundEvents.GRASS_BREAK, SoundSource.HOSTILE, 1.4F, 0.7F);
	}

	/**
	 * Six arms, each a spiral of points every 0.34 blocks from 0.35 out to just under the radius.
	 * Each arm turns 4.8π across that span and rotates 0.22 radians per elapsed tick, with the
	 * height bobbing by at most 0.018. A small counter-rotating inner spiral fills the first 1.65
	 * blocks.
	 */
	private static void spawnDevKShennongDustSpiral(ServerLevel world, net.minecraft.world.phys.Vec3 center, double radius, int tickPassed) {
		double spin = tickPassed * 0.22D;
		int arms = 6;

		for (int arm = 0; arm < arms; arm++) {
			double armOffset = (Math.PI * 2.0D / arms) * arm;

			for (double r = 0.35D; r <= radius - 0.25D; r += 0.34D) {
				double t = r / radius;
				double angle = spin + armOffset + t * Math.PI * 4.80D;
				double x = center.x + Math.cos(angle) * r;
				double z = center.z + Math.sin(angle) * r;
				double y = center.y + 0.08D + Math.sin(tickPassed * 0.14D + r * 0.80D) * 0.018D;

				LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_THIN,
						x, y, z,
						1, 0.012D, 0.0D, 0.012D, 0.0D);

				// A soft accent dot on about one point in three, the pattern shifting with arm and
				// tick.
				if (((int) (r * 12.0D) + arm + tickPassed) % 3 == 0) {
					LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
							x, y + 0.012D, z,
							1, 0.014D, 0.0D, 0.014D, 0.0D);
				}
			}
		}

		for (double r = 0.25D; r <= 1.65D; r += 0.18D) {
			double angle = -spin * 1.50D + r * 3.10D;

			LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_SOFT,
					center.x + Math.cos(angle) * r,
					center.y + 0.10D,
					center.z + Math.sin(angle) * r,
					1, 0.014D, 0.0D, 0.014D, 0.0D);
		}
	}

	/**
	 * Sixty points at 6-degree steps on the 10-block ring, rotating 2 degrees per elapsed tick,
	 * with a happy-villager particle every 24 degrees.
	 */
	private static void spawnDevKShennongDustCircle(ServerLevel world, net.minecraft.world.phys.Vec3 center, double radius, int tickPassed) {
		for (int i = 0; i < 360; i += 6) {
			double rad = Math.toRadians(i + tickPassed * 2);
			double x = center.x + Math.cos(rad) * radius;
			double z = center.z + Math.sin(rad) * radius;

			LostSagaParticleHelper.force(world, DEVK_SHENNONG_GREEN_THIN,
					x, center.y + 0.08D, z,
					1, 0.008D, 0.0D, 0.008D, 0.0D);

			if (i % 24 == 0) {
				LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER,
						x, center.y + 0.10D, z,
						1, 0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
	}

	// =========================================================================
	// Ancient Helm - Level 20: summons one big and two small golems
	// =========================================================================

	public static void castDevKAncientHelm(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// Below boss level 20 nothing happens. The target falls back to the boss's current target.
		// The big golem goes 3 blocks ahead, and the two small ones 2 blocks to either side and 1
		// ahead.
		int lvl = DeveloperKBossLevelHandler.getLevel(devk);
		if (lvl < 20)
			return;

		devk.setActiveAnimation(4, DeveloperKBossSkillHandler.getAnimTicks("devbuff"));
		devk.swing(InteractionHand.MAIN_HAND, true);

		DeveloperKBossSkillHandler.playSound(world, devk.getX(), devk.getY(), devk.getZ(),
				SoundEvents.IRON_GOLEM_REPAIR, SoundSource.HOSTILE, 1.0F, 0.8F);

		LivingEntity lockedTarget = target != null && target.isAlive() ? target : devk.getTarget();
		net.minecraft.world.phys.Vec3 look = devk.getLookAngle().multiply(1.0D, 0.0D, 1.0D);

		if (look.lengthSqr() < 0.001D)
			look = new net.minecraft.world.phys.Vec3(0.0D, 0.0D, 1.0D);

		look = look.normalize();
		net.minecraft.world.phys.Vec3 rightVec = new net.minecraft.world.phys.Vec3(-look.z, 0.0D, look.x).normalize();

		spawnDevKAncientGolem(world, devk, lockedTarget, devk.position().add(look.scale(3.0D)), "big");
		spawnDevKAncientGolem(world, devk, lockedTarget, devk.position().add(rightVec.scale(2.0D)).add(look.scale(1.0D)), "small");
		spawnDevKAncientGolem(world, devk, lockedTarget, devk.position().add(rightVec.scale(-2.0D)).add(look.scale(1.0D)), "small");
	}

	/**
	 * Writes the owner under OwnerUUID, SummonMasterUUID and DevKOwnerUUID, all of which
	 * getDevKOwnerFromCarrier recognises, with a 600-tick life and a 20-tick first skill cooldown.
	 * A "big" golem gets 600 health, speed 0.24, scale 1.45 and knockback resistance 0.9. Any
	 * other type string gets 200, 0.38, 1.0 and 0.55. Attack damage is set to zero for both.
	 */
	private static void spawnDevKAncientGolem(ServerLevel world, DeveloperKEntity owner, LivingEntity lockedTarget, net.minecraft.world.phys.Vec3 pos, String type) {
		net.minecraft.world.entity.Entity spawn = LostSagaItemModEntities.ANCIENT_SUMMON.get().create(world);
		if (!(spawn instanceof AncientSummonEntity golem))
			return;

		golem.moveTo(pos.x, pos.y + 1.0D, pos.z, owner.getYRot(), 0.0F);

		CompoundTag pd = golem.getPersistentData();
		pd.putUUID("OwnerUUID", owner.getUUID());
		pd.putUUID("SummonMasterUUID", owner.getUUID());
		pd.putUUID("DevKOwnerUUID", owner.getUUID());
		pd.putInt("OwnerId", owner.getId());
		pd.putInt("Life", 20 * 30);
		pd.putInt("AncientSkillCD", 20);
		pd.putString("GolemType", type);
		pd.putBoolean("AncientSummonGolem", true);
		pd.putBoolean("DevKAncientSummonGolem", true);
		pd.putBoolean("IsLichSummon", true);
		pd.putString("ancientgolemAnimation", "ancientgolemAnimation");

		if (lockedTarget != null && lockedTarget.isAlive()) {
			pd.putUUID("AncientTargetUUID", lockedTarget.getUUID());
			pd.putInt("AncientTargetId", lockedTarget.getId());
			golem.setTarget(lockedTarget);
		}

		if (type.equals("big")) {
			net.minecraft.world.entity.ai.attributes.AttributeInstance hp = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
			if (hp != null)
				hp.setBaseValue(600.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance dmg = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
			if (dmg != null)
				dmg.setBaseValue(0.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance spd = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
			if (spd != null)
				spd.setBaseValue(0.24D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance scale = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
			if (scale != null)
				scale.setBaseValue(1.45D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance kb = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
			if (kb != null)
				kb.setBaseValue(0.90D);
		} else {
			net.minecraft.world.entity.ai.attributes.AttributeInstance hp = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
			if (hp != null)
				hp.setBaseValue(200.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance dmg = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
			if (dmg != null)
				dmg.setBaseValue(0.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance spd = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
			if (spd != null)
				spd.setBaseValue(0.38D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance scale = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
			if (scale != null)
				scale.setBaseValue(1.0D);

			net.minecraft.world.entity.ai.attributes.AttributeInstance kb = golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
			if (kb != null)
				kb.setBaseValue(0.55D);
		}

		// The golem was created at its old maximum health, so health is refilled after the new
		// maximum is set.
		golem.setHealth(golem.getMaxHealth());

		world.addFreshEntity(golem);

		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION,
				pos.x, pos.y + 1.0D, pos.z,
				1, 0.0D, 0.0D, 0.0D, 0.0D);

		LostSagaParticleHelper.force(world, ParticleTypes.POOF,
				pos.x, pos.y + 1.0D, pos.z,
				25, 0.80D, 0.80D, 0.80D, 0.05D);
	}

	// =========================================================================
	// Elaim Ears - a wave carried by an invisible ArmorStand marker that
	// advances one step per tick
	// =========================================================================

	public static void castDevKElaimEars(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
		// The wave's start point, yaw, level and evolution are frozen on the marker, so it keeps
		// its course however the boss moves afterwards. The marker is built here rather than with
		// marker(), so it has no Life key; onDevKElaimTsunamiTick ends it by Tick instead.
		int lvl = devPlus(devk);
		int evo = 0;

		devk.setActiveAnimation(0, DeveloperKBossSkillHandler.getAnimTicks("devshoot"));
		devk.swing(InteractionHand.MAIN_HAND, true);

		ArmorStand marker = EntityType.ARMOR_STAND.create(world);
		if (marker == null)
			return;

		marker.setInvisible(true);
		marker.setInvulnerable(true);
		marker.setNoGravity(true);
		marker.setSilent(true);
		marker.addTag("DevKElaimTsunami");
		marker.setPos(devk.getX(), devk.getY(), devk.getZ());

		CompoundTag data = marker.getPersistentData();
		data.putInt("OwnerId", devk.getId());
		data.putInt("Tick", 1);
		data.putInt("Evo", evo);
		data.putInt("Lvl", lvl);
		data.putFloat("Yaw", devk.getYRot());
		data.putDouble("StartX", devk.getX());
		data.putDouble("StartY", devk.getY());
		data.putDouble("StartZ", devk.getZ());

		world.addFreshEntity(marker);

		DeveloperKBossSkillHandler.playSound(world, devk.blockPosition(),
				SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 2.0F, 0.5F);
	}

	@SubscribeEvent
	public static void onDevKElaimTsunamiTick(EntityTickEvent.Post event) {
		// Advances the wave one block per tick along the saved yaw, for Tick 1 to 15. Evolution 0
		// or 1 sends a line of five points and hits a 6 × 4 × 6 box at its front. Evolution 2
		// expands a forward half ring, and higher values expand a full ring. The marker is removed
		// when its owner is not loaded.
		if (!(event.getEntity() instanceof ArmorStand marker) || !marker.getTags().contains("DevKElaimTsunami") || !(marker.level() instanceof ServerLevel world))
			return;

		CompoundTag data = marker.getPersistentData();
		int tsunamiTick = data.getInt("Tick");
		Entity ownerRaw = world.getEntity(data.getInt("OwnerId"));
		DeveloperKEntity devk = ownerRaw instanceof DeveloperKEntity d ? d : null;

		if (devk == null || tsunamiTick <= 0) {
			marker.discard();
			return;
		}

		int evo = data.getInt("Evo");
		// Lvl is raised to at least 10 before the formula, so damage runs from 15 + 9 × 25 / 29 ≈
		// 22.76 up to 40 at +30.
		int lvl = Math.max(10, data.getInt("Lvl"));
		int maxTick = 15;
		float finalDmg = 15.0F + (Math.max(1, Math.min(30, lvl)) - 1) * 25.0F / 29.0F;

		float yaw = data.getFloat("Yaw");
		double startX = data.getDouble("StartX");
		double startY = data.getDouble("StartY");
		double startZ = data.getDouble("StartZ");

		double playerRad = Math.toRadians(yaw);
		// (-sin yaw, cos yaw) is the horizontal facing for a yaw in degrees; yaw 0 faces +Z.
		double dx = -Math.sin(playerRad);
		double dz = Math.cos(playerRad);

		if (evo <= 1) {
			double waveX = startX + dx * tsunamiTick;
			double waveZ = startZ + dz * tsunamiTick;

			// (cos, sin) is perpendicular to the facing, so offsets from -2 to 2 spread the five
			// points across the wave's path.
			double px = Math.cos(playerRad);
			double pz = Math.sin(playerRad);

			for (int w = -2; w <= 2; w++) {
				spawnDevKElaimWaveParticles(world, waveX + px * w, startY + 0.5D, waveZ + pz * w);
			}

			DeveloperKBossSkillHandler.playSound(world, BlockPos.containing(waveX, startY, waveZ),
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.0F, 1.2F);

			AABB hitBox = new AABB(waveX - 3.0D, startY - 1.0D, waveZ - 3.0D, waveX + 3.0D, startY + 3.0D, waveZ + 3.0D);
			hitDevKElaimWave(world, devk, hitBox, dx, dz, finalDmg, evo);
		} else if (evo == 2) {
			for (int i = -90; i <= 90; i += 10) {
				double rad = Math.toRadians(yaw + i);
				spawnDevKElaimWaveParticles(world,
						startX + -Math.sin(rad) * tsunamiTick,
						startY + 0.5D,
						startZ + Math.cos(rad) * tsunamiTick);
			}

			DeveloperKBossSkillHandler.playSound(world, BlockPos.containing(startX, startY, startZ),
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.5F, 0.8F);

			// The square box only bounds the ring; hitDevKElaimRadius keeps targets within 2
			// blocks of the current radius.
			AABB hitBox = new AABB(startX - tsunamiTick - 2.0D, startY - 1.0D, startZ - tsunamiTick - 2.0D,
					startX + tsunamiTick + 2.0D, startY + 3.0D, startZ + tsunamiTick + 2.0D);

			hitDevKElaimRadius(world, devk, hitBox, startX, startZ, tsunamiTick, dx, dz, true, finalDmg, evo);
		} else {
			for (int i = 0; i < 360; i += 10) {
				double rad = Math.toRadians(i);
				spawnDevKElaimWaveParticles(world,
						startX + -Math.sin(rad) * tsunamiTick,
						startY + 0.5D,
						startZ + Math.cos(rad) * tsunamiTick);
			}

			DeveloperKBossSkillHandler.playSound(world, BlockPos.containing(startX, startY, startZ),
					SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 2.0F, 0.5F);

			AABB hitBox = new AABB(startX - tsunamiTick - 2.0D, startY - 1.0D, startZ - tsunamiTick - 2.0D,
					startX + tsunamiTick + 2.0D, startY + 3.0D, startZ + tsunamiTick + 2.0D);

			hitDevKElaimRadius(world, devk, hitBox, startX, startZ, tsunamiTick, dx, dz, false, finalDmg, evo);
		}

		// The wave's last step is Tick 15, and the marker is discarded after it.
		tsunamiTick++;
		if (tsunamiTick > maxTick)
			marker.discard();
		else
			data.putInt("Tick", tsunamiTick);
	}


	// ==========================================
	// 엘라임의 물결 (Elaim's Wave)
	// ==========================================

	private static void spawnDevKElaimWaveParticles(ServerLevel world, double x, double y, double z) {
		LostSagaParticleHelper.force(world, ParticleTypes.SPLASH, x, y, z, 15, 0.5, 0.5, 0.5, 0.2);
		LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, x, y, z, 2, 0.5, 0.5, 0.5, 0.05);
		LostSagaParticleHelper.force(world, ParticleTypes.BUBBLE_POP, x, y + 0.5, z, 5, 0.5, 0.5, 0.5, 0.1);
	}

	/**
	 * Hits each enemy in the box at most once per 16 game ticks, tracked in DevKElaimHitTime, so a
	 * wave passing over someone for several ticks lands once. The push follows the wave direction,
	 * 1.5 horizontally plus 0.6 up.
	 */
	private static void hitDevKElaimWave(ServerLevel world, DeveloperKEntity devk, AABB box, double dx, double dz,
			float damage, int evo) {
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && canHit(devk, e));
		for (LivingEntity target : targets) {
			long lastHit = target.getPersistentData().getLong("DevKElaimHitTime");
			if (world.getGameTime() - lastHit > 15) {
				target.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 30,
						world.damageSources().mobAttack(devk), damage);
				target.setDeltaMovement(target.getDeltaMovement().add(dx * 1.5, 0.6, dz * 1.5));
				target.hasImpulse = true;
				target.getPersistentData().putLong("DevKElaimHitTime", world.getGameTime());
				// 진화 3 이상일 때 버블 트랩 부여
				if (evo >= 3)
					applyDevKElaimBubbleTrap(target);
			}
		}
	}

	/**
	 * Keeps targets whose horizontal distance from the start is within 2 of the current radius.
	 * For the half ring, a negative dot product with the facing marks a target as behind, and it
	 * is skipped. Knockback points away from the start, and the 0.001 floor on the divisor avoids
	 * dividing by zero at the centre.
	 */
	private static void hitDevKElaimRadius(ServerLevel world, DeveloperKEntity devk, AABB box, double startX,
			double startZ, int radius, double dirX, double dirZ, boolean isHalfCircle, float damage, int evo) {
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && canHit(devk, e));
		for (LivingEntity target : targets) {
			double dX = target.getX() - startX;
			double dZ = target.getZ() - startZ;
			double distance = Math.sqrt(dX * dX + dZ * dZ);
			if (distance >= radius - 2 && distance <= radius + 2) {
				if (isHalfCircle && (dX * dirX + dZ * dirZ < 0)) {
					continue; // 반원일 경우 진행 방향 뒤쪽의 대상은 무시
				}
				long lastHit = target.getPersistentData().getLong("DevKElaimHitTime");
				if (world.getGameTime() - lastHit > 15) {
					target.invulnerableTime = 0;
					DevKSkillBalance.hurtWithShield(world, target, devk.position(), 1, 30,
							world.damageSources().mobAttack(devk), damage);

					double kbX = (dX / Math.max(0.001, distance)) * 1.5;
					double kbZ = (dZ / Math.max(0.001, distance)) * 1.5;
					target.setDeltaMovement(target.getDeltaMovement().add(kbX, 0.6, kbZ));
					target.hasImpulse = true;
					target.getPersistentData().putLong("DevKElaimHitTime", world.getGameTime());

					// 진화 3 이상일 때 버블 트랩 부여
					if (evo >= 3)
						applyDevKElaimBubbleTrap(target);
				}
			}
		}
	}

	// 물결에 맞은 대상을 100틱 동안 공중에 띄우고 기절시킨다.
	private static void applyDevKElaimBubbleTrap(LivingEntity target) {
		target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 1, false, false));
		target.getPersistentData().putInt("ElaimBubbleTrap", 100);
		DevKSkillBalance.applyLostSagaStun(target, 100);
	}

    // ==========================================
    // 분노 모드: 헬멧 아이템 스킬
    // ==========================================
    @SubscribeEvent
    public static void onDevKNewHelmetItemTick(EntityTickEvent.Post event) {
        // Helmet skills trigger only in angry mode, and both cooldowns count down only then. A
        // ready circlet at level 20 or more fires with a 5.5% chance per tick, about one try in
        // 18. A ready Bari hat at level 30 or more fires with a 4% chance. Only one helmet is worn
        // at a time, so at most one of the two fires on a given tick.
        if (!(event.getEntity() instanceof DeveloperKEntity devk)) return;
        if (devk.level().isClientSide() || !(devk.level() instanceof ServerLevel world)) return;

        // 🔥 분노 모드 체크
        if (!devk.isAngryMode()) return;

        var data = devk.getPersistentData();

        dec(data, "DevKStrangerCircletCD");
        dec(data, "DevKBariHatCD");

        int level = DeveloperKBossLevelHandler.getLevel(devk);
        ItemStack head = devk.getItemBySlot(EquipmentSlot.HEAD);
        LivingEntity target = devk.getTarget();

        // Stranger Circlet → 터렛 소환
        if (head.getItem() == LostSagaItemModItems.STRANGER_CIRCLET.get() && level >= 20) {
            if (data.getInt("DevKStrangerCircletCD") <= 0 && devk.getRandom().nextFloat() < 0.055f) {
                castDevKStrangerCirclet(world, devk, target);
                data.putInt("DevKStrangerCircletCD", 240); // 12초
            }
        }

        // Bari Hat → 3가지 바리 카드
        if (head.getItem() == LostSagaItemModItems.BARI_HAT.get() && level >= 30) {
            if (data.getInt("DevKBariHatCD") <= 0 && devk.getRandom().nextFloat() < 0.04f) {
                castDevKBariHat(world, devk, target);
                data.putInt("DevKBariHatCD", 500); // 25초
            }
        }
    }

    // === STRANGER CIRCLET: 3D Item Display 터렛 ===
    public static void castDevKStrangerCirclet(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Launches a turret display from the boss's eyes along its full look vector, pitch
        // included. onDevKStrangerTurretTick flies it until it is 7 blocks from its spawn point
        // and then starts firing. Bullet damage is computed once here with
        // DevKSkillBalance.scaleHp and stored on the turret.
        devk.setActiveAnimation(2, getAnimTicks("devbuff"));
        devk.swing(InteractionHand.MAIN_HAND, true);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_MIRROR_MOVE, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.5f);

        var d = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
        if (d == null) return;

        net.minecraft.world.phys.Vec3 eyePos = devk.getEyePosition();
        net.minecraft.world.phys.Vec3 look = devk.getLookAngle();
        d.setPos(eyePos.x, eyePos.y, eyePos.z);

        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        d.saveWithoutId(t);
        t.putString("billboard", "center");

        net.minecraft.nbt.CompoundTag i = new net.minecraft.nbt.CompoundTag();
        i.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.STRANGER_ORB_ITEM.get()).toString());
        i.putInt("count", 1);
        t.put("item", i);

        net.minecraft.nbt.CompoundTag trans = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag sc = new net.minecraft.nbt.ListTag();
        sc.add(net.minecraft.nbt.FloatTag.valueOf(1.8f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.8f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.8f));
        trans.put("scale", sc);

        net.minecraft.nbt.ListTag rot = new net.minecraft.nbt.ListTag();
        rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
        trans.put("left_rotation", rot);
        trans.put("right_rotation", rot);
        t.put("transformation", trans);

        d.load(t);
        d.addTag("DevKStrangerTurretDummy");

        net.minecraft.nbt.CompoundTag p = d.getPersistentData();
        p.putDouble("DX", look.x); p.putDouble("DY", look.y); p.putDouble("DZ", look.z);
        p.putDouble("SX", d.getX()); p.putDouble("SY", d.getY()); p.putDouble("SZ", d.getZ()); // 소환 위치 저장
        p.putInt("Phase", 0);
        p.putInt("Life", 200); // 10초 생존
        p.putFloat("FinalBulletDmg", DevKSkillBalance.scaleHp(devk, 1.0f, 2.5f));

        p.putUUID("Owner", devk.getUUID());

        world.addFreshEntity(d);
    }

    /**
     * Phase 0 moves the turret 0.7 per tick along the stored direction until it is 7 blocks from
     * its start, about 10 ticks, then switches to phase 1 with a fresh 200-tick life. Phase 1
     * pulses the turret's scale and every 10 ticks fires one bullet at each enemy within 15 blocks
     * of its box. A missing or dead owner removes it on the next firing tick.
     */
    @SubscribeEvent
    public static void onDevKStrangerTurretTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d) || d.level().isClientSide() || !d.getTags().contains("DevKStrangerTurretDummy")) return;
        if (!(d.level() instanceof ServerLevel w)) return;

        net.minecraft.nbt.CompoundTag p = d.getPersistentData();
        if (p.getInt("Phase") == 0) {
            // 소환 위치에서 7칸 떨어질 때까지 바라보던 방향으로 이동
            net.minecraft.world.phys.Vec3 startPos = new net.minecraft.world.phys.Vec3(p.getDouble("SX"), p.getDouble("SY"), p.getDouble("SZ"));
            if (d.position().distanceTo(startPos) >= 7.0) {
                p.putInt("Phase", 1);
                p.putInt("Life", 200); // 10초
                playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 2.0f);
            } else {
                d.setPos(d.getX() + p.getDouble("DX") * 0.7, d.getY() + p.getDouble("DY") * 0.7, d.getZ() + p.getDouble("DZ") * 0.7);
            }
            return;
        }

        int life = p.getInt("Life");
        if (life <= 0) {
            d.discard();
            return;
        }
        p.putInt("Life", life - 1);

        // 10틱마다 아이템 크기를 번갈아 스케일 업/다운
        if (d.tickCount % 10 == 0) {
            // Multiples of 20 get 1.8 and other multiples of 10 get 2.2, so the size alternates
            // every 10 ticks with a 10-tick interpolation between sizes.
            float s = (d.tickCount % 20 == 0) ? 1.8f : 2.2f;
            net.minecraft.nbt.CompoundTag ut = new net.minecraft.nbt.CompoundTag();
            d.saveWithoutId(ut);
            if (ut.contains("transformation")) {
                net.minecraft.nbt.ListTag sl = new net.minecraft.nbt.ListTag();
                sl.add(net.minecraft.nbt.FloatTag.valueOf(s)); sl.add(net.minecraft.nbt.FloatTag.valueOf(s)); sl.add(net.minecraft.nbt.FloatTag.valueOf(s));
                ut.getCompound("transformation").put("scale", sl);
                ut.putInt("interpolation_duration", 10);
                d.load(ut);
            }
        }

        // 10틱(0.5초)마다 범위 내 대상마다 총알 1발씩 발사
        if (d.tickCount % 10 == 0) {
            Entity ownerRaw = p.hasUUID("Owner") ? w.getEntity(p.getUUID("Owner")) : null;
            DeveloperKEntity owner = (ownerRaw instanceof DeveloperKEntity devk) ? devk : null;
            if (owner == null || !owner.isAlive()) {
                d.discard();
                return;
            }

            net.minecraft.world.phys.AABB box = d.getBoundingBox().inflate(15.0);
            List<LivingEntity> targets = w.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && canHit(owner, e));
            if (!targets.isEmpty()) {
                boolean playedSound = false;
                for (LivingEntity target : targets) {
                    Entity b = LostSagaItemModEntities.STRANGER_BULLET.get().create(w);
                    if (b instanceof Projectile bullet) {
                        net.minecraft.world.phys.Vec3 spawnPos = new net.minecraft.world.phys.Vec3(d.getX(), d.getY() + 0.15, d.getZ());
                        bullet.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                        bullet.setOwner(owner);
                        bullet.addTag("DevKStrangerBullet");
                        bullet.getPersistentData().putFloat("BulletDmg", p.getFloat("FinalBulletDmg"));

                        // 타겟을 향한 방향 구하기
                        net.minecraft.world.phys.Vec3 tPos = target.position().add(0, target.getBbHeight() / 2.0, 0);
                        net.minecraft.world.phys.Vec3 dir = tPos.subtract(spawnPos).normalize();

                        // 발사 위치가 이미 타겟과 겹치면 즉시 적중 처리
                        if (target.getBoundingBox().inflate(0.3).contains(spawnPos)) {
                            applyDevKStrangerBulletEffect(bullet, target, p.getFloat("FinalBulletDmg"));
                            bullet.discard();
                        } else {
                            // Shoots at speed 1.6 with zero inaccuracy, straight at the target's
                            // mid-height.
                            bullet.shoot(dir.x, dir.y, dir.z, 1.6f, 0.0f);
                            w.addFreshEntity(bullet);
                        }
                    }
                    if (!playedSound) {
                        playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_CAST_SPELL, net.minecraft.sounds.SoundSource.HOSTILE, 0.4f, 1.8f);
                        playedSound = true;
                    }
                }
            }
        }
    }

    /**
     * Trails blue dust behind turret bullets and removes any that fly past 40 ticks, so a missed
     * shot does not linger.
     */
    @SubscribeEvent
    public static void onDevKStrangerBulletTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Projectile bullet) || bullet.level().isClientSide() || bullet.getType() != LostSagaItemModEntities.STRANGER_BULLET.get() || !bullet.getTags().contains("DevKStrangerBullet")) return;
        if (bullet.tickCount > 40) { bullet.discard(); return; }
        if (bullet.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.2f, 0.8f, 1.0f), 0.6f), bullet.getX(), bullet.getY() + 0.15, bullet.getZ(), 2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /**
     * On an entity hit, a boss-owned bullet striking an ally of that boss is cancelled and passes
     * through. Otherwise the stored BulletDmg is applied and the bullet removed. Block hits are
     * left to the projectile's normal handling.
     */
    @SubscribeEvent
    public static void onDevKStrangerBulletHit(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        if (event.getProjectile().getType() != LostSagaItemModEntities.STRANGER_BULLET.get() || !event.getProjectile().getTags().contains("DevKStrangerBullet")) return;
        if (event.getRayTraceResult() instanceof EntityHitResult ehr && ehr.getEntity() instanceof LivingEntity v) {
            if (event.getProjectile().getOwner() instanceof DeveloperKEntity devk && !canHit(devk, v)) {
                event.setCanceled(true); return;
            }
            float dmg = event.getProjectile().getPersistentData().getFloat("BulletDmg");
            applyDevKStrangerBulletEffect(event.getProjectile(), v, dmg);
            event.getProjectile().discard();
        }
    }

    /**
     * Damage is credited as thrown by the bullet on behalf of its owner. knockback pushes away
     * from the direction it is given, so passing the negated bullet-to-victim vector sends the
     * victim away from the bullet with strength 0.2.
     */
    private static void applyDevKStrangerBulletEffect(Projectile bullet, LivingEntity victim, float dmg) {
        victim.invulnerableTime = 0;
        if (victim.level() instanceof ServerLevel world) {
            DevKSkillBalance.hurtWithShield(world, victim, bullet.position(), 1, 26, victim.level().damageSources().thrown(bullet, bullet.getOwner()), dmg);
        }
        net.minecraft.world.phys.Vec3 dir = victim.position().subtract(bullet.position()).normalize();
        victim.knockback(0.2f, -dir.x, -dir.z);
        if (victim.level() instanceof ServerLevel sl) {
            LostSagaParticleHelper.force(sl, new DustParticleOptions(new Vector3f(0.2f, 0.8f, 1.0f), 1.0f), victim.getX(), victim.getY() + 1.0, victim.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
        }
    }

    // === 스트레인저 서클릿 터렛 끝 ===

    // Bari Hat: 세 방향으로 바리 카드 발사
    public static void castDevKBariHat(ServerLevel world, DeveloperKEntity devk, LivingEntity target) {
        // Throws three card displays from 2 blocks around the boss at yaw offsets 0, +135 and
        // -135, one colour item each, each moving 1.1 blocks per tick horizontally. Each card
        // carries 35 one-time damage and 4 per pulse for the bari entity it becomes.
        devk.setActiveAnimation(2, getAnimTicks("devbuff"));
        devk.swing(InteractionHand.MAIN_HAND, true);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.2f);

        int[] angles = {0, 135, -135};
        String[] bariItemIds = {"lost_saga_item:bari_blue", "lost_saga_item:bari_green", "lost_saga_item:bari_red"};

        for (int i = 0; i < angles.length; i++) {
            int angleOffset = angles[i];
            var d = net.minecraft.world.entity.EntityType.ITEM_DISPLAY.create(world);
            if (d == null) continue;

            float yaw = devk.getYRot() + angleOffset;
            double dirX = -Math.sin(yaw * (Math.PI / 180.0F));
            double dirZ = Math.cos(yaw * (Math.PI / 180.0F));
            double spawnX = devk.getX() + dirX * 2.0;
            double spawnY = devk.getY() + 1.0;
            double spawnZ = devk.getZ() + dirZ * 2.0;

            d.setPos(spawnX, spawnY, spawnZ);
            d.setYRot(yaw);
            d.setXRot(90.0f);

            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            d.saveWithoutId(t);
            t.putString("billboard", "fixed");

            net.minecraft.nbt.CompoundTag itemTag = new net.minecraft.nbt.CompoundTag();
            itemTag.putString("id", bariItemIds[i]);
            itemTag.putInt("count", 1);
            t.put("item", itemTag);

            net.minecraft.nbt.CompoundTag trans = new net.minecraft.nbt.CompoundTag();
            net.minecraft.nbt.ListTag sc = new net.minecraft.nbt.ListTag();
            sc.add(net.minecraft.nbt.FloatTag.valueOf(1.5f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.5f)); sc.add(net.minecraft.nbt.FloatTag.valueOf(1.5f));
            trans.put("scale", sc);
            net.minecraft.nbt.ListTag rot = new net.minecraft.nbt.ListTag();
            rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); rot.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
            trans.put("left_rotation", rot);
            trans.put("right_rotation", rot);
            net.minecraft.nbt.ListTag tl = new net.minecraft.nbt.ListTag();
            tl.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); tl.add(net.minecraft.nbt.FloatTag.valueOf(0.0f)); tl.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            trans.put("translation", tl);
            t.put("transformation", trans);
            d.load(t);

            d.addTag("DevKBariHatCardProjectile");
            net.minecraft.nbt.CompoundTag p = d.getPersistentData();
            p.putDouble("DX", dirX * 1.1); p.putDouble("DY", 0.0); p.putDouble("DZ", dirZ * 1.1);
            p.putUUID("Owner", devk.getUUID());
            p.putInt("ColorIndex", i);
            p.putFloat("BariDmg", 35.0f);
            p.putFloat("BariDps", 4.0f);
            world.addFreshEntity(d);
        }
    }

    /**
     * Moves the card by its stored step and trails colour dust. Once tickCount passes 10 it
     * bursts, spawns a BariEntityEntity carrying the owner, damage values and colour, and removes
     * itself after roughly a dozen blocks of travel.
     */
    @SubscribeEvent
    public static void onDevKBariHatCardTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d) || d.level().isClientSide() || !d.getTags().contains("DevKBariHatCardProjectile")) return;
        if (!(d.level() instanceof ServerLevel w)) return;

        net.minecraft.nbt.CompoundTag p = d.getPersistentData();
        d.setPos(d.getX() + p.getDouble("DX"), d.getY() + p.getDouble("DY"), d.getZ() + p.getDouble("DZ"));
        int colorIdx = p.getInt("ColorIndex");

        Vector3f dustColor = getDevKBariCardColor(colorIdx, d.tickCount);
        LostSagaParticleHelper.force(w, new DustParticleOptions(dustColor, 1.0f), d.getX(), d.getY() + 0.1, d.getZ(), 2, 0.05, 0.05, 0.05, 0.0);

        if (d.tickCount > 10) {
            spawnDevKBariCardExplodeParticles(w, d.position(), colorIdx);

            Entity homingEntity = LostSagaItemModEntities.BARI_ENTITY.get().create(w);
            if (homingEntity instanceof BariEntityEntity bari) {
                bari.setPos(d.getX(), d.getY(), d.getZ());
                bari.addTag("DevKBariHatEntity");
                net.minecraft.nbt.CompoundTag bData = bari.getPersistentData();
                bData.putUUID("DevKOwnerUUID", p.getUUID("Owner"));
                bData.putInt("DevKBariAge", 0);
                bData.putFloat("BariDmg", p.getFloat("BariDmg"));
                bData.putFloat("BariDps", p.getFloat("BariDps"));
                bData.putInt("ColorIndex", colorIdx);
                w.addFreshEntity(bari);
            }

            playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 1.0f);
            playSound(w, d.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_CAST_SPELL, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.5f);
            d.discard();
        }
    }


	/**
	 * Runs the bari's 40-tick life. For 10 ticks it grows a ring to radius 10, then holds it for
	 * 5. For the last 25 it flies back to the owner at 0.35 per tick while the ring shrinks,
	 * pulling enemies toward the owner and hitting them for 1 each tick. In every phase, enemies
	 * within 2.4 blocks also get the card hits from applyDevKBariHatDamageParticle. A missing or
	 * dead owner removes the bari at once.
	 */
	@SubscribeEvent
	public static void onDevKBariHatEntityTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof BariEntityEntity bari))
			return;
		if (!bari.getTags().contains("DevKBariHatEntity"))
			return;
		if (bari.level().isClientSide())
			return;
		if (!(bari.level() instanceof ServerLevel world))
			return;

		CompoundTag bData = bari.getPersistentData();
		if (!bData.hasUUID("DevKOwnerUUID")) {
			bari.discard();
			return;
		}

		Entity ownerRaw = world.getEntity(bData.getUUID("DevKOwnerUUID"));
		if (!(ownerRaw instanceof DeveloperKEntity owner) || !owner.isAlive()) {
			bari.discard();
			return;
		}

		int age = bData.getInt("DevKBariAge") + 1;
		bData.putInt("DevKBariAge", age);

		// Phases: expand, hold, then return to the owner while shrinking and pulling targets in
		int expandTicks = 10;
		int holdTicks = 5;
		int returnTicks = 25;
		float maxRadius = 10.0F;
		float currentRadius;
		if (age <= expandTicks) {
			// Example: at age 4 the ring radius is 10 × 4 / 10 = 4 blocks.
			currentRadius = maxRadius * ((float) age / expandTicks);
			bari.setDeltaMovement(Vec3.ZERO);
		} else if (age <= expandTicks + holdTicks) {
			currentRadius = maxRadius;
			bari.setDeltaMovement(Vec3.ZERO);
		} else if (age <= expandTicks + holdTicks + returnTicks) {
			int rTick = age - (expandTicks + holdTicks);
			// Example: at rTick 5 progress is 0.2 and the radius is 8.
			float progress = (float) rTick / returnTicks;
			currentRadius = maxRadius * (1.0F - progress);
			Vec3 targetPos = owner.position().add(0.0D, owner.getBbHeight() / 2.0D, 0.0D);
			Vec3 moveDir = targetPos.subtract(bari.position());
			// Within about 0.7 blocks (0.5 squared) of the owner's middle the bari stops instead
			// of overshooting back and forth.
			if (moveDir.lengthSqr() > 0.5D) {
				Vec3 step = moveDir.normalize().scale(0.35D);
				bari.setPos(bari.getX() + step.x, bari.getY() + step.y, bari.getZ() + step.z);
				bari.setDeltaMovement(step);
			} else {
				bari.setDeltaMovement(Vec3.ZERO);
			}
			if (age % 5 == 0)
				playSound(world, bari.getX(), bari.getY(), bari.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.HOSTILE,
						0.8F, 2.0F);
			AABB suckBox = new AABB(bari.getX() - currentRadius - 1.0D, bari.getY() - currentRadius - 1.0D,
					bari.getZ() - currentRadius - 1.0D, bari.getX() + currentRadius + 1.0D,
					bari.getY() + currentRadius + 1.0D, bari.getZ() + currentRadius + 1.0D);
			for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, suckBox,
					e -> e.isAlive() && canHit(owner, e))) {
				Vec3 pullDir = owner.position().subtract(victim.position());
				if (pullDir.lengthSqr() > 0.001D) {
					pullDir = pullDir.normalize().scale(0.25D);
					victim.setDeltaMovement(pullDir.x, pullDir.y + 0.05D, pullDir.z);
					victim.hasImpulse = true;
					victim.hurtMarked = true;
				}

				victim.invulnerableTime = 0;
				DevKSkillBalance.hurtWithShield(world, victim, bari.position(), 1, 27,
						world.damageSources().mobAttack(owner), 1.0F);
			}
		} else {
			bari.discard();
			return;
		}

		spawnDevKBariEntityRingParticles(world, bari, currentRadius);
		// Defaults of 10 and 2.5 apply only when the keys are missing.
		float dmg = bData.contains("BariDmg") ? bData.getFloat("BariDmg") : 10.0F;
		float dps = bData.contains("BariDps") ? bData.getFloat("BariDps") : 2.5F;
		int colorIdx = bData.getInt("ColorIndex");
		AABB hitBox = new AABB(bari.getX() - 2.4D, bari.getY() - 2.4D, bari.getZ() - 2.4D, bari.getX() + 2.4D,
				bari.getY() + 2.4D, bari.getZ() + 2.4D);
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox,
				e -> e.isAlive() && canHit(owner, e)))
			applyDevKBariHatDamageParticle(world, owner, bari, target, dmg, dps, colorIdx);
	}

	/**
	 * Per-bari state on the victim, keyed by the bari's UUID without dashes. First contact deals
	 * dmg once. Pulses come at most every 10 game ticks: dps damage, a 30-tick stun, a small push
	 * away from the owner and particles. Two baris use separate keys, so a victim inside both
	 * takes both.
	 */
	private static void applyDevKBariHatDamageParticle(ServerLevel world, DeveloperKEntity owner, BariEntityEntity bari,
			LivingEntity target, float dmg, float dps, int colorIdx) {
		CompoundTag tData = target.getPersistentData();
		String baseKey = "DevKBariHat_" + bari.getUUID().toString().replace("-", "");
		String onceKey = baseKey + "_Once";
		String tickKey = baseKey + "_LastDps";
		long gameTime = world.getGameTime();
		if (!tData.getBoolean(onceKey)) {
			tData.putBoolean(onceKey, true);
			dealDevKBariPureDamage(owner, target, dmg);
			spawnDevKBariColorBurst(world, target, colorIdx, 18, 1.4F);
		}

		// A missing LastDps key reads 0, so the first contact also triggers a pulse on the same
		// tick.
		long last = tData.getLong(tickKey);
		if (gameTime - last >= 10L) {
			tData.putLong(tickKey, gameTime);
			dealDevKBariPureDamage(owner, target, dps);
			target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 30, 0, false, false, true));
			// Falls back to pushing away from the bari, then to +Z, when the victim stands exactly
			// on the owner or the bari.
			Vec3 kb = target.position().subtract(owner.position());
			if (kb.lengthSqr() < 0.001D)
				kb = target.position().subtract(bari.position());

			if (kb.lengthSqr() < 0.001D)
				kb = new Vec3(0.0D, 0.0D, 1.0D);

			kb = kb.normalize();
			target.push(kb.x * 0.18D, 0.28D, kb.z * 0.18D);
			target.hurtMarked = true;
			spawnDevKBariColorBurst(world, target, colorIdx, 24, 1.6F);
			spawnDevKBariPullLineParticle(world, bari, owner, colorIdx);
		}
	}

	/**
	 * Caps any single amount at 20, so the 35 card damage lands as 20. Zero or negative amounts
	 * and dead targets are skipped.
	 */
	private static void dealDevKBariPureDamage(DeveloperKEntity owner, LivingEntity target, float amount) {
		if (target.level().isClientSide() || amount <= 0.0F || !target.isAlive())
			return;
		if (!(target.level() instanceof ServerLevel world))
			return;
		float safeAmount = Math.min(20.0F, amount);
		target.invulnerableTime = 0;
		DevKSkillBalance.hurtWithShield(world, target, owner.position(), 1, 27,
				world.damageSources().mobAttack(owner), safeAmount);
	}

	/**
	 * Fixed blue, green and red for indices 0 to 2. Any other index gets a colour that cycles with
	 * the tick, from three phase-shifted sine waves.
	 */
	private static Vector3f getDevKBariCardColor(int colorIdx, int tick) {
		if (colorIdx == 0)
			return new Vector3f(0.2F, 0.5F, 1.0F);
		if (colorIdx == 1)
			return new Vector3f(0.2F, 1.0F, 0.2F);
		if (colorIdx == 2)
			return new Vector3f(1.0F, 0.2F, 0.2F);
		float t = tick * 0.35F;
		return new Vector3f(Math.abs((float) Math.sin(t)), Math.abs((float) Math.sin(t + 2.0F)),
				Math.abs((float) Math.sin(t + 4.0F)));
	}

	/**
	 * A burst in the card's colour plus gold, violet and cyan dust and a few poof particles at the
	 * point where the card turns into a bari.
	 */
	private static void spawnDevKBariCardExplodeParticles(ServerLevel world, Vec3 pos, int colorIdx) {
		Vector3f base = getDevKBariCardColor(colorIdx, (int) world.getGameTime());
		LostSagaParticleHelper.force(world, new DustParticleOptions(base, 1.7F), pos.x, pos.y + 0.15D, pos.z, 34, 0.65D,
				0.45D, 0.65D, 0.08D);
		LostSagaParticleHelper
				.force(world, new DustParticleOptions(new Vector3f(1.0F, 0.95F, 0.25F), 1.25F), pos.x, pos.y + 0.15D,
						pos.z, 16, 0.55D, 0.35D, 0.55D, 0.06D);
		LostSagaParticleHelper
				.force(world, new DustParticleOptions(new Vector3f(0.9F, 0.25F, 1.0F), 1.25F), pos.x, pos.y + 0.15D,
						pos.z, 16, 0.55D, 0.35D, 0.55D, 0.06D);
		LostSagaParticleHelper
				.force(world, new DustParticleOptions(new Vector3f(0.25F, 1.0F, 1.0F), 1.25F), pos.x, pos.y + 0.15D,
						pos.z, 16, 0.55D, 0.35D, 0.55D, 0.06D);
		LostSagaParticleHelper.force(world, ParticleTypes.POOF, pos.x, pos.y + 0.15D, pos.z, 8, 0.35D, 0.25D, 0.35D,
				0.04D);
	}

	/**
	 * Thirty-six points 10 degrees apart on the current radius, coloured by index through a
	 * seven-step rainbow. Nothing is drawn once the radius is 0.05 or less.
	 */
	private static void spawnDevKBariEntityRingParticles(ServerLevel world, BariEntityEntity bari,
			float currentRadius) {
		if (currentRadius <= 0.05F)
			return;
		for (int i = 0; i < 36; i++) {
			double angle = Math.toRadians(i * 10.0D);
			double px = bari.getX() + Math.cos(angle) * currentRadius;
			double pz = bari.getZ() + Math.sin(angle) * currentRadius;
			double py = bari.getY() + 0.2D;
			Vector3f ringColor = switch (i % 7) {
				case 0 -> new Vector3f(1.0F, 0.08F, 0.08F);
				case 1 -> new Vector3f(1.0F, 0.55F, 0.0F);
				case 2 -> new Vector3f(1.0F, 1.0F, 0.08F);
				case 3 -> new Vector3f(0.2F, 1.0F, 0.2F);
				case 4 -> new Vector3f(0.0F, 1.0F, 1.0F);
				case 5 -> new Vector3f(0.08F, 0.24F, 1.0F);
				default -> new Vector3f(1.0F, 0.0F, 1.0F);
			};
			Vector3f color = ringColor;
			LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5F), px, py, pz, 1, 0.0D, 0.0D, 0.0D,
					0.0D);
		}

	}

	/**
	 * count / 2 uses integer division, so a count of 18 gives 9 of each of the three extra
	 * colours.
	 */
	private static void spawnDevKBariColorBurst(ServerLevel world, LivingEntity target, int colorIdx, int count,
			float size) {
		Vector3f base = getDevKBariCardColor(colorIdx, target.tickCount);
		Vector3f c1 = base;
		Vector3f c2 = new Vector3f(1.0F, 0.95F, 0.25F);
		Vector3f c3 = new Vector3f(0.9F, 0.25F, 1.0F);
		Vector3f c4 = new Vector3f(0.25F, 1.0F, 1.0F);
		double y = target.getY() + target.getBbHeight() * 0.55D;
		LostSagaParticleHelper.force(world, new DustParticleOptions(c1, size), target.getX(), y, target.getZ(), count,
				0.35D, 0.45D, 0.35D, 0.02D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(c2, size * 0.85F), target.getX(), y, target.getZ(),
				count / 2, 0.3D, 0.4D, 0.3D, 0.02D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(c3, size * 0.85F), target.getX(), y, target.getZ(),
				count / 2, 0.3D, 0.4D, 0.3D, 0.02D);
		LostSagaParticleHelper.force(world, new DustParticleOptions(c4, size * 0.85F), target.getX(), y, target.getZ(),
				count / 2, 0.3D, 0.4D, 0.3D, 0.02D);
	}

	/**
	 * Dots from the bari to the owner's chest height every 0.55 blocks, at most 18 of them. Beyond
	 * about 9.9 blocks the line stops short of the owner.
	 */
	private static void spawnDevKBariPullLineParticle(ServerLevel world, BariEntityEntity bari, DeveloperKEntity owner,
			int colorIdx) {
		Vector3f color = getDevKBariCardColor(colorIdx, bari.tickCount);
		Vec3 from = bari.position().add(0.0D, 0.4D, 0.0D);
		Vec3 to = owner.position().add(0.0D, 1.0D, 0.0D);
		Vec3 diff = to.subtract(from);
		double len = diff.length();
		if (len <= 0.01D)
			return;
		Vec3 step = diff.normalize().scale(0.55D);
		int max = Math.min(18, Math.max(1, (int) (len / 0.55D)));
		Vec3 pos = from;
		for (int i = 0; i < max; i++) {
			LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.15F), pos.x, pos.y, pos.z, 1, 0.03D,
					0.03D, 0.03D, 0.0D);
			pos = pos.add(step);
		}

	}
}
