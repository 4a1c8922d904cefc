package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.particles.DustParticleOptions;
import net.neoforged.fml.common.EventBusSubscriber;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class DeveloperKBossSkillHandler {
    /**
     * Twelve groups of three RGB colours with components in 0..1, one group per colour scheme.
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
     * Dust colours are RGB in 0..1, and the second argument is particle scale.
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
    private static final DustParticleOptions MAG_BLUE = new DustParticleOptions(new Vector3f(0f, 0.2f, 1f), 1.2f);
    private static final DustParticleOptions MAG_RED = new DustParticleOptions(new Vector3f(1f, 0f, 0f), 1.2f);
    private static final java.util.Set<String> ICE_SOUND_PLAYED = new java.util.HashSet<>();

    private static final net.minecraft.resources.ResourceLocation DEVK_PALADIN_SCALE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_paladin_scale");
    private static final net.minecraft.resources.ResourceLocation DEVK_BARI_HAT_SCALE_MARK=
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_bari_hat_scale_mark");

    /**
     * Animation length in ticks per animation name. Any name not listed uses 12.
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
    public static void spawnShieldDeny(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk) {
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
                devk.getX(), devk.getY() + 1.0, devk.getZ(), 16, 0.5, 0.7, 0.5, 0.05);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.SHIELD_BLOCK,
                net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Centres the sound in the block by adding 0.5 on each axis.
     */
    private static void playSound(net.minecraft.server.level.ServerLevel world, net.minecraft.core.BlockPos pos, Object sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        playSound(world, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Accepts either a SoundEvent or a Holder of one. Any other object is skipped silently. The
     * null player means no nearby player is left out.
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
     * Prefers the boss owner as the attacker, then a living carrier, and falls back to generic
     * damage so hits still apply after the boss is gone.
     */
    private static net.minecraft.world.damagesource.DamageSource devKDamageSource(net.minecraft.server.level.ServerLevel world,
                                                                                  net.minecraft.world.entity.Entity carrier) {
        net.minecraft.world.entity.Entity owner = getDevKOwnerFromCarrier(world, carrier);
        if (owner instanceof net.minecraft.world.entity.LivingEntity livingOwner) return world.damageSources().mobAttack(livingOwner);
        if (carrier instanceof net.minecraft.world.entity.LivingEntity livingCarrier) return world.damageSources().mobAttack(livingCarrier);
        return world.damageSources().generic();
    }

    /**
     * Walks the owner keys in a fixed order and returns the first one that resolves to a loaded
     * DeveloperKEntity in this level. A key whose entity is gone or of another type falls through
     * to the next key. Returns the carrier itself when it is the boss, and null when nothing
     * matches.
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
     * Colour and collision rule are set only when the team is first created. An existing team with
     * this name keeps its own settings.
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

    private static void addGreenGlow(net.minecraft.server.level.ServerLevel world,
                                     net.minecraft.world.entity.LivingEntity entity,
                                     String teamName, int ticks) {
        net.minecraft.world.scores.PlayerTeam team = getOrCreateGreenTeam(world.getScoreboard(), teamName);
        // Joining this team moves the entity out of any team it was already in.
        world.getScoreboard().addPlayerToTeam(entity.getScoreboardName(), team);
        entity.setGlowingTag(true);
        entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.GLOWING, ticks, 0, false, false));
        // The team name and timer are stored so cleanupGreenGlow can undo exactly this glow later.
        entity.getPersistentData().putString("DevKGlowTeam", teamName);
        entity.getPersistentData().putInt("DevKGlowTeamTimer", ticks);
    }

    private static void cleanupGreenGlow(net.minecraft.world.entity.LivingEntity entity) {
        net.minecraft.nbt.CompoundTag data = entity.getPersistentData();
        if (!data.contains("DevKGlowTeam")) return;
        net.minecraft.world.scores.Scoreboard scoreboard = entity.level().getScoreboard();
        net.minecraft.world.scores.PlayerTeam team = scoreboard.getPlayerTeam(data.getString("DevKGlowTeam"));
        // Only leaves the team if the entity is still in it, so a later team change is not undone.
        if (team != null && scoreboard.getPlayersTeam(entity.getScoreboardName()) == team) {
            scoreboard.removePlayerFromTeam(entity.getScoreboardName(), team);
        }
        entity.setGlowingTag(false);
        entity.removeEffect(net.minecraft.world.effect.MobEffects.GLOWING);
        data.remove("DevKGlowTeam");
        data.remove("DevKGlowTeamTimer");
    }

    /**
     * Non-living, dead and exiled entities are never hit. Without a boss, summons, armor stands
     * and display entities are excluded. With a boss, only its allies are excluded.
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
     * Invisible, gravity-free, invulnerable armor stand that carries a skill's state in its tag
     * and persistent data. Life is its lifetime in ticks. Returns null when creation fails, and
     * callers then abort the cast.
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
     * When there is no living target, the spot 8 blocks along the boss's look direction is used
     * instead.
     */
    private static net.minecraft.world.phys.Vec3 posOf(net.minecraft.world.entity.LivingEntity target, DeveloperKEntity devk) {
        return target != null && target.isAlive() ? target.position() : devk.position().add(devk.getLookAngle().scale(8));
    }

    private static int devPlus(DeveloperKEntity devk) {
        int lvl = DeveloperKBossLevelHandler.getLevel(devk);
        // Maps boss level onto a 1..30 tier and clamps levels outside 1..100. Level 1 gives 1,
        // level 50 gives 1 + round(49 * 29 / 99) = 1 + round(14.35) = 15, and level 100 gives 30.
        return Math.max(1, Math.min(30, 1 + Math.round(((lvl - 1) * 29.0f) / 99.0f)));
    }

    private static int ccTicks(DeveloperKEntity devk) {
        int plus = devPlus(devk);
        // Runs linearly from 100 ticks at tier 1 to 200 ticks at tier 30. Tier 15 gives 100 +
        // round(14 * 3.448) = 148.
        return 100 + Math.round((plus - 1) * (100.0f / 29.0f));
    }

    private static float scaleDevKDamage(DeveloperKEntity devk, float min, float max) {
        int plus = devPlus(devk);
        // Linear between min at tier 1 and max at tier 30, with no rounding. With min 4 and max
        // 10, tier 15 gives 4 + 14 * (6 / 29) ≈ 6.90.
        return min + (plus - 1) * ((max - min) / 29.0f);
    }

    public static void castZeus(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.world.phys.Vec3 pos = posOf(target, devk);
        net.minecraft.world.entity.decoration.ArmorStand m = marker(world, pos, "DevKZeusCircle", 100);
        if (m == null) return;
        // 3 to 5 waves, since nextInt(3) yields 0..2.
        m.getPersistentData().putInt("Waves", 3 + world.random.nextInt(3));
        m.getPersistentData().putInt("WaveTimer", 10);
        // Base damage 10 to 20 inclusive.
        m.getPersistentData().putFloat("Damage", 10f + world.random.nextInt(11));
        m.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        playSound(world, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 2F, 0.5F);
        playSound(world, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER, net.minecraft.sounds.SoundSource.HOSTILE, 1.2F, 1.2F);
    }

    public static void castIceman(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.world.phys.Vec3 pos = posOf(target, devk);
        net.minecraft.world.entity.decoration.ArmorStand m = marker(world, pos, "DevKIceCircle", 80);
        if (m == null) return;
        m.getPersistentData().putInt("DropTimer", 20);
        m.getPersistentData().putUUID("OwnerUUID", devk.getUUID());
        // Stores the UUID, the runtime id and the boss level at cast time, so the circle keeps the
        // level it was cast with.
        m.getPersistentData().putInt("OwnerId", devk.getId());
        m.getPersistentData().putInt("DevKLevel", DeveloperKBossLevelHandler.getLevel(devk));
        playSound(world, pos.x, pos.y, pos.z, net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    public static void castMagnetic(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 1.5F);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.5F, 0.5F);
        // Seven shells from radius 3.0 to 6.0 in steps of 0.5, with 50 random points each, for 350
        // particles centred one block above the boss.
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
        int devkLevel = Math.max(1, Math.min(100, DeveloperKBossLevelHandler.getLevel(devk)));
        // Level is clamped to 1..100 first, so the duration stays within 300..500 ticks. Level 50
        // gives 300 + round(49 * 200 / 99) = 399.
        int magnetDuration = 300 + Math.round(((devkLevel - 1) * 200.0F) / 99.0F);
        // Affects everything whose bounding box meets the boss box grown by 6 blocks, matching the
        // outer particle shell.
        for (net.minecraft.world.entity.LivingEntity e : world.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, devk.getBoundingBox().inflate(6))) {
            if (!canHit(devk, e)) continue;
            // Clears the hurt cooldown so this hit lands even on entities damaged within the last
            // few ticks.
            e.invulnerableTime = 0;
            DevKSkillBalance.hurtWithShield(world, e, devk.position(), 1, 3, devk != null ? world.damageSources().mobAttack(devk) : world.damageSources().generic(), 10f);
            boolean red = world.random.nextBoolean();
            // The old magnet effect is removed first so the new polarity amplifier and duration
            // always replace it instead of merging with a stronger or longer one.
            e.removeEffect(LostSagaItemModMobEffects.NEW_MAGNET);
            // Amplifier 1 means red and 0 means blue. It must agree with the DevKMagRed flag
            // written below.
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(LostSagaItemModMobEffects.NEW_MAGNET, magnetDuration, red ? 1 : 0, false, true, true));
            e.getPersistentData().putInt("DevKMagTimer", magnetDuration);
            e.getPersistentData().putBoolean("DevKMagRed", red);
        }
    }
    public static void castGardener(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk) {
        // Immunity lasts 100 ticks while the glow lasts 200. Resistance amplifier 3 also ends at
        // 100 ticks.
        devk.getPersistentData().putInt("DevKGardenerImmune", 100);
        addGreenGlow(world, devk, "GardenerLimeTeam", 200);
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.REGENERATION, 200, 1, false, false));
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 100, 3, false, false));
        devk.getPersistentData().putInt("GardenerSpiralTicks", 30);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.5F);
        playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 2.0F);
    }

    public static void castValkyrie(net.minecraft.server.level.ServerLevel world, DeveloperKEntity devk) {
        // Heals 10 health, which is five hearts.
        devk.heal(10.0f);
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 200, 1, false, false));
        devk.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 200, 1, false, false));
        devk.getPersistentData().putInt("ValkyrieBuffTimer", 200);
        double radius = 5;
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.FLASH, devk.getX(), devk.getEyeY(), devk.getZ(), 1, 0, 0, 0, 0.0);
        // 90 ring points, one every 4 degrees. Dust sits at radius 5 and end rods at half that
        // radius, one block up.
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

    public static void startWingHelmet(DeveloperKEntity devk, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.nbt.CompoundTag nbt = devk.getPersistentData();
        nbt.putInt("DevKWingState", 1);
        nbt.putInt("DevKWingDash", 5);
        nbt.putInt("DevKSmackTimer", 60);
        // target must not be null here. Its UUID is stored so the dash can find it again on later
        // ticks.
        nbt.putUUID("DevKWingTarget", target.getUUID());
        // The facing at cast start is stored so later steps can use it rather than the current
        // rotation.
        nbt.putFloat("DevKWingYaw", devk.getYRot());
        nbt.putInt("DevKWingSpin", 0);
        // The wing state is set on either side, but the sound is played only on a server level.
        if (devk.level() instanceof net.minecraft.server.level.ServerLevel world) {
            playSound(world, devk.blockPosition(), net.minecraft.sounds.SoundEvents.ENDER_DRAGON_FLAP, net.minecraft.sounds.SoundSource.HOSTILE, 1F, 1.5F);
        }
    }

}
