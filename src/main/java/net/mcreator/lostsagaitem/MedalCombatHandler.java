/*
 * Applies medal effects in combat and runs the lifecycle of summoned necro skeletons. onDamage
 * reworks each incoming hit: it credits projectile damage to the shooter, cuts undead damage to a
 * player with the "medal_necro" id, cancels hits between necros and the targets they must spare,
 * and scales player damage by the MedalSkillBonusHandler bonus plus a demon bonus against burning
 * targets. A player's hit may also call tryNecro, which spawns a tagged, armed, glowing skeleton
 * whose owner UUID and remaining life are kept in its persistent data. onEntityTick,
 * onTargetChange and onDeath read that data to count down life, retarget, follow or teleport to
 * the owner, block forbidden targets and remove the glow team.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalCombatHandler {

    // ===== NECRO =====
    private static final String NECRO_TAG = "MedalNecroSkeleton";
    /**
     * isNecro accepts an entity carrying either tag, so skeletons marked with only the second tag
     * are still handled by every necro rule.
     */
    private static final String OLD_NECRO_TAG = "MedalNecroSummon";

    /**
     * tryNecro writes the owner UUID under both keys, and getNecroOwner reads the first key before
     * falling back to the second.
     */
    private static final String NECRO_OWNER = "MedalOwner";
    private static final String OLD_NECRO_OWNER = "MedalNecroOwner";

    /**
     * Counts the ticks a necro has left. onEntityTick lowers it by one per tick and despawns the
     * necro once it reaches zero.
     */
    private static final String NECRO_LIFE = "MedalNecroLife";
    /**
     * Holds an absolute game tick in the player's persistent data; no necro spawns before it. A
     * spawn at tick 1000 blocks further spawns until tick 1200.
     */
    private static final String NECRO_CD = "MedalNecroCD";

    /**
     * tryNecro spawns only when nextFloat() is at most this value, which gives about a 30% chance
     * per qualifying hit.
     */
    private static final float NECRO_CHANCE = 0.30f;
    /**
     * With 20 ticks per second, this is a 10-second cooldown between spawns.
     */
    private static final int NECRO_CD_TICKS = 200;
    /**
     * 600 ticks gives each necro about 30 seconds of life before it is despawned.
     */
    private static final int NECRO_LIFE_TICKS = 600;
    private static final double NECRO_MAX_HEALTH = 40.0D;
    /**
     * Half the side of the cube that findNecroTarget searches, so the box is 28 blocks wide.
     */
    private static final double NECRO_TARGET_RANGE = 14.0D;
    /**
     * followOwner compares this value squared (25) against squared distance, so the necro walks
     * toward its owner only when more than 5 blocks away.
     */
    private static final double NECRO_FOLLOW_RANGE = 5.0D;
    /**
     * Unlike the follow check, this is compared with the plain distanceTo value.
     */
    private static final float NECRO_TELEPORT_RANGE = 24.0F;

    /**
     * Scoreboard team that necros join, so their glowing outline takes the team's gold colour.
     */
    private static final String NECRO_TEAM = "LS_Necro_Brown";
    /**
     * Game tick of the player's last spawn, so one player cannot spawn two necros within the same
     * tick.
     */
    private static final String NECRO_LAST_SPAWN_TICK = "MedalNecroLastSpawnTick";

    // =========================
    // 伤害逻辑
    // =========================
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // The source's entity is the credited attacker; the direct entity is what actually made
        // contact, such as an arrow.
        DamageSource src = event.getSource();

        Entity attacker = src.getEntity();
        Entity direct = src.getDirectEntity();
        LivingEntity target = event.getEntity();

        // Projectile hits are credited to the shooter, so a player's arrows also get the damage
        // bonus and can trigger a necro spawn.
        if (!(attacker instanceof LivingEntity)
                && direct instanceof Projectile projectile
                && projectile.getOwner() instanceof LivingEntity projectileOwner) {
            attacker = projectileOwner;
        }

        // A "medal_necro" holder takes 80% of damage from undead: a 10-point zombie hit becomes 8.
        if (target instanceof Player targetPlayer
                && MedalUtil.hasId(targetPlayer, "medal_necro")
                && isUndeadDamageSource(attacker, direct)) {
            event.setAmount(event.getAmount() * 0.80f);
        }

        // Checked before the necro-attacker branch, so necro-on-necro hits and hits on the owner
        // or allies are cancelled outright.
        if (attacker instanceof LivingEntity attackerLiving
                && isNecroFriendlyFire(attackerLiving, target)) {
            event.setCanceled(true);
            event.setAmount(0.0F);
            return;
        }

        // Any hit from a necro returns here, so a necro's allowed hits never get the player bonus
        // below; an ownerless necro deals no damage at all.
        if (attacker instanceof Mob mobAttacker && isNecro(mobAttacker)) {
            Player necroOwner = getNecroOwner(mobAttacker);
            if (necroOwner == null || isNecroForbiddenTarget(target, necroOwner, mobAttacker)) {
                event.setCanceled(true);
                event.setAmount(0.0F);
            }
            return;
        }

        if (!(attacker instanceof Player attackerPlayer)) {
            return;
        }

        // 友方目标不获得伤害加成。
        if (MedalUtil.isAlly(target, attackerPlayer)) {
            return;
        }

        // The spawn attempt runs before the bonus is computed, and it never changes the damage
        // amount.
        if (MedalUtil.hasId(attackerPlayer, "medal_necro")) {
            tryNecro(attackerPlayer, target);
        }

        // Bonuses add before they multiply: a 0.10 skill bonus plus the 0.30 demon bonus turns a
        // 10-point hit into 10 × 1.4 = 14.
        float bonus = MedalSkillBonusHandler.getDamageBonus(attackerPlayer);

        // 恶魔：攻击燃烧目标额外 +30%
        if (MedalUtil.hasId(attackerPlayer, "medal_demon")
                && target.isOnFire()) {
            bonus += 0.30f;
        }

        event.setAmount(event.getAmount() * (1.0f + bonus));
    }

    /**
     * Checks the credited source, then the direct entity, then the owner of a projectile. In
     * onDamage, a projectile whose owner is living has already replaced a non-living source.
     */
    private static boolean isUndeadDamageSource(Entity source, Entity direct) {
        if (isUndeadEntity(source)) {
            return true;
        }

        if (isUndeadEntity(direct)) {
            return true;
        }

        if (direct instanceof Projectile projectile
                && isUndeadEntity(projectile.getOwner())) {
            return true;
        }

        return false;
    }

    /**
     * Sorts undead by the path of the entity type's registry id, so a type from any namespace
     * whose path contains "zombie" or "skeleton" counts too. Non-living entities and types without
     * an id are never undead.
     */
    private static boolean isUndeadEntity(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());

        if (id == null) {
            return false;
        }

        String path = id.getPath();

        return path.contains("zombie")
                || path.contains("skeleton")
                || path.equals("husk")
                || path.equals("drowned")
                || path.equals("stray")
                || path.equals("bogged")
                || path.equals("wither")
                || path.equals("phantom")
                || path.equals("zoglin")
                || path.equals("giant");
    }

    // =========================
    // 玩家命中生成死灵
    // =========================
    private static void tryNecro(Player player, LivingEntity hit) {
        // 命中玩家时不生成死灵。
        if (hit instanceof Player) {
            return;
        }

        // Spawning and persistent-data changes happen only on the server side.
        if (!(player.level() instanceof ServerLevel sl)) {
            return;
        }


        CompoundTag ptag = player.getPersistentData();
        long now = sl.getGameTime();

        // Three gates in order: a spawn already happened this tick, the cooldown is running, or
        // the random roll fails.
        if (ptag.getLong(NECRO_LAST_SPAWN_TICK) == now) {
            return;
        }
        if (now < ptag.getLong(NECRO_CD)) {
            return;
        }
        if (sl.random.nextFloat() > NECRO_CHANCE) {
            return;
        }

        // The last-spawn tick and cooldown are stored before the skeleton is created, so a failed
        // create still uses up the attempt.
        ptag.putLong(NECRO_LAST_SPAWN_TICK, now);
        ptag.putLong(NECRO_CD, now + NECRO_CD_TICKS);

        Skeleton skeleton = EntityType.SKELETON.create(sl);
        if (skeleton == null) return;

        // The skeleton appears at the position of the entity that was hit.
        skeleton.setPos(hit.getX(), hit.getY(), hit.getZ());
        skeleton.addTag(NECRO_TAG);

        // 同时写入新旧两套 Owner NBT。
        skeleton.getPersistentData().putUUID(NECRO_OWNER, player.getUUID());
        skeleton.getPersistentData().putUUID(OLD_NECRO_OWNER, player.getUUID());
        skeleton.getPersistentData().putInt(NECRO_LIFE, NECRO_LIFE_TICKS);

        // Clears any target and hurt-by memory and stops pathing, so the target is chosen only by
        // findNecroTarget after spawning.
        skeleton.setTarget(null);
        skeleton.setLastHurtByMob(null);
        skeleton.getNavigation().stop();

        equipNecro(sl, skeleton);
        applyNecroGlowTeam(sl, skeleton);

        // The maximum health is raised before setHealth, because setHealth clamps to the current
        // maximum and would otherwise stop at the default skeleton health.
        var hp = skeleton.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(NECRO_MAX_HEALTH);
            skeleton.setHealth((float) NECRO_MAX_HEALTH);
        }

        // The entity is added to the world before target selection. findNecroTarget skips the
        // skeleton itself through the self and necro checks.
        sl.addFreshEntity(skeleton);
        sl.sendParticles(
                ParticleTypes.SOUL,
                skeleton.getX(),
                skeleton.getY() + 1.0,
                skeleton.getZ(),
                20,
                0.4,
                0.6,
                0.4,
                0.04
        );

        // The search is centred on the hit entity's position, but among candidates it picks the
        // one nearest the new skeleton.
        LivingEntity target = findNecroTarget(sl, player, skeleton, hit.position(), NECRO_TARGET_RANGE);
        if (target != null) {
            skeleton.setTarget(target);
        }
    }

    // =========================
    // Tick 行为
    // =========================
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();

        // Runs only on the server side, which also makes the ServerLevel cast below hold.
        if (entity.level().isClientSide()) return;

        if (!(entity instanceof Mob mob) || !isNecro(mob)) {
            return;
        }

        CompoundTag tag = mob.getPersistentData();
        // A missing life key reads as 0, so a tagged entity without the life counter is despawned
        // on its first tick.
        int life = tag.getInt(NECRO_LIFE);

        if (life <= 0 || (!tag.hasUUID(NECRO_OWNER) && !tag.hasUUID(OLD_NECRO_OWNER))) {
            despawnNecro(mob);
            return;
        }

        // Life is lowered before the owner lookup, so it counts down even on a tick that ends in
        // despawn.
        tag.putInt(NECRO_LIFE, life - 1);

        // getPlayerByUUID searches this level's players, so an owner who cannot be found here
        // makes the necro despawn.
        Player owner = getNecroOwner(mob);
        if (owner == null || !owner.isAlive()) {
            despawnNecro(mob);
            return;
        }

        // The current target is rechecked each tick because it may have become forbidden since it
        // was set, for example by becoming an ally.
        LivingEntity target = mob.getTarget();
        if (isNecroForbiddenTarget(target, owner, mob)) {
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
            target = null;
        }

        // The necro looks for a new target only when it has none. It follows the owner only when
        // no valid mob is within range.
        if (target == null || !target.isAlive()) {
            LivingEntity newTarget = findNecroTarget(
                    (ServerLevel) mob.level(),
                    owner,
                    mob,
                    mob.position(),
                    NECRO_TARGET_RANGE
            );

            if (newTarget != null) {
                mob.setTarget(newTarget);
            } else {
                followOwner(mob, owner);
            }
        }

        // Runs every tick, even while fighting, so a necro more than 24 blocks from its owner is
        // pulled back and loses its path.
        if (mob.distanceTo(owner) > NECRO_TELEPORT_RANGE) {
            mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            mob.getNavigation().stop();
        }

    }

    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent event) {
        // Vetoes target changes as they are made, so vanilla AI such as hurt-by retaliation cannot
        // aim a necro at a player or ally.
        if (!(event.getEntity() instanceof Mob mob) || !isNecro(mob)) {
            return;
        }

        // A null or non-living new target passes through, so the necro can always drop its target.
        if (!(event.getNewAboutToBeSetTarget() instanceof LivingEntity newTarget)) {
            return;
        }

        Player owner = getNecroOwner(mob);
        if (owner == null || isNecroForbiddenTarget(newTarget, owner, mob)) {
            event.setNewAboutToBeSetTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // Handles necros killed in combat; no discard is needed because the entity is already
        // dying.
        if (!isNecro(entity)) {
            return;
        }

        if (entity.level() instanceof ServerLevel sl) {
            removeNecroGlowTeam(entity);
            sl.sendParticles(
                    ParticleTypes.POOF,
                    entity.getX(),
                    entity.getY() + 0.8,
                    entity.getZ(),
                    25,
                    0.45,
                    0.45,
                    0.45,
                    0.04
            );
        }
    }

    // =========================
    // Equip / Team
    // =========================
    private static void equipNecro(ServerLevel sl, Skeleton skeleton) {
        // Both hands get a separate random weapon, and drop chance 0 keeps necro gear out of loot.
        skeleton.setItemInHand(InteractionHand.MAIN_HAND, randomNecroWeapon(sl));
        skeleton.setItemInHand(InteractionHand.OFF_HAND, randomNecroWeapon(sl));
        skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        skeleton.setDropChance(EquipmentSlot.OFFHAND, 0.0F);

        // Each armour slot rolls on its own with a 65% chance, so a necro can wear anything from
        // no armour to a full set.
        if (sl.random.nextFloat() < 0.65F) {
            skeleton.setItemSlot(EquipmentSlot.HEAD, randomNecroArmor(sl, EquipmentSlot.HEAD));
            skeleton.setDropChance(EquipmentSlot.HEAD, 0.0F);
        }
        if (sl.random.nextFloat() < 0.65F) {
            skeleton.setItemSlot(EquipmentSlot.CHEST, randomNecroArmor(sl, EquipmentSlot.CHEST));
            skeleton.setDropChance(EquipmentSlot.CHEST, 0.0F);
        }
        if (sl.random.nextFloat() < 0.65F) {
            skeleton.setItemSlot(EquipmentSlot.LEGS, randomNecroArmor(sl, EquipmentSlot.LEGS));
            skeleton.setDropChance(EquipmentSlot.LEGS, 0.0F);
        }
        if (sl.random.nextFloat() < 0.65F) {
            skeleton.setItemSlot(EquipmentSlot.FEET, randomNecroArmor(sl, EquipmentSlot.FEET));
            skeleton.setDropChance(EquipmentSlot.FEET, 0.0F);
        }
    }

    /**
     * Tier by r: iron below 0.35, gold below 0.60, diamond below 0.90, otherwise netherite
     * (35/25/30/10%); a separate coin flip picks sword or axe.
     */
    private static ItemStack randomNecroWeapon(ServerLevel sl) {
        float r = sl.random.nextFloat();
        boolean sword = sl.random.nextBoolean();

        if (r < 0.35F) {
            return new ItemStack(sword ? Items.IRON_SWORD : Items.IRON_AXE);
        } else if (r < 0.60F) {
            return new ItemStack(sword ? Items.GOLDEN_SWORD : Items.GOLDEN_AXE);
        } else if (r < 0.90F) {
            return new ItemStack(sword ? Items.DIAMOND_SWORD : Items.DIAMOND_AXE);
        }

        return new ItemStack(sword ? Items.NETHERITE_SWORD : Items.NETHERITE_AXE);
    }

    /**
     * Tiers by r: iron 30%, chainmail 20%, gold 20%, diamond 23%, netherite 7%. For example, r =
     * 0.80 gives tier 3, diamond.
     */
    private static ItemStack randomNecroArmor(ServerLevel sl, EquipmentSlot slot) {
        float r = sl.random.nextFloat();
        int tier;

        if (r < 0.30F) tier = 0;
        else if (r < 0.50F) tier = 1;
        else if (r < 0.70F) tier = 2;
        else if (r < 0.93F) tier = 3;
        else tier = 4;

        return switch (slot) {
            case HEAD -> switch (tier) {
                case 0 -> new ItemStack(Items.IRON_HELMET);
                case 1 -> new ItemStack(Items.CHAINMAIL_HELMET);
                case 2 -> new ItemStack(Items.GOLDEN_HELMET);
                case 3 -> new ItemStack(Items.DIAMOND_HELMET);
                default -> new ItemStack(Items.NETHERITE_HELMET);
            };
            case CHEST -> switch (tier) {
                case 0 -> new ItemStack(Items.IRON_CHESTPLATE);
                case 1 -> new ItemStack(Items.CHAINMAIL_CHESTPLATE);
                case 2 -> new ItemStack(Items.GOLDEN_CHESTPLATE);
                case 3 -> new ItemStack(Items.DIAMOND_CHESTPLATE);
                default -> new ItemStack(Items.NETHERITE_CHESTPLATE);
            };
            case LEGS -> switch (tier) {
                case 0 -> new ItemStack(Items.IRON_LEGGINGS);
                case 1 -> new ItemStack(Items.CHAINMAIL_LEGGINGS);
                case 2 -> new ItemStack(Items.GOLDEN_LEGGINGS);
                case 3 -> new ItemStack(Items.DIAMOND_LEGGINGS);
                default -> new ItemStack(Items.NETHERITE_LEGGINGS);
            };
            case FEET -> switch (tier) {
                case 0 -> new ItemStack(Items.IRON_BOOTS);
                case 1 -> new ItemStack(Items.CHAINMAIL_BOOTS);
                case 2 -> new ItemStack(Items.GOLDEN_BOOTS);
                case 3 -> new ItemStack(Items.DIAMOND_BOOTS);
                default -> new ItemStack(Items.NETHERITE_BOOTS);
            };
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * The team is created once per scoreboard with the colour gold, then reused. A non-player's
     * scoreboard name is its UUID string.
     */
    private static void applyNecroGlowTeam(ServerLevel sl, Entity entity) {
        Scoreboard scoreboard = sl.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(NECRO_TEAM);
        if (team == null) {
            team = scoreboard.addPlayerTeam(NECRO_TEAM);
            team.setColor(ChatFormatting.GOLD);
        }

        scoreboard.addPlayerToTeam(entity.getScoreboardName(), team);
        entity.setGlowingTag(true);
    }

    private static void removeNecroGlowTeam(Entity entity) {
        entity.setGlowingTag(false);

        if (entity.level() instanceof ServerLevel sl) {
            Scoreboard scoreboard = sl.getScoreboard();
            // Removes the entity only when its current team is the necro team, so any other team
            // membership is left as it is.
            PlayerTeam team = scoreboard.getPlayersTeam(entity.getScoreboardName());
            if (team != null && NECRO_TEAM.equals(team.getName())) {
                scoreboard.removePlayerFromTeam(entity.getScoreboardName(), team);
            }
        }
    }

    // =========================
    // AI / Target
    // =========================
    private static void followOwner(Mob mob, Player owner) {
        // Compares squared distance with squared range to avoid a square root.
        if (mob.distanceToSqr(owner) > NECRO_FOLLOW_RANGE * NECRO_FOLLOW_RANGE) {
            mob.getNavigation().moveTo(owner, 1.1D);
        } else {
            mob.getNavigation().stop();
        }
    }

    /**
     * Searches a cube, not a sphere, so corner candidates can be up to about 24 blocks away. Only
     * Mob instances qualify; with no valid candidate it returns null.
     */
    private static LivingEntity findNecroTarget(ServerLevel sl, Player owner, LivingEntity death, Vec3 center, double radius) {
        AABB box = new AABB(
                center.x - radius,
                center.y - radius,
                center.z - radius,
                center.x + radius,
                center.y + radius,
                center.z + radius
        );

        LivingEntity closest = null;
        double bestDist = Double.MAX_VALUE;

        for (LivingEntity candidate : sl.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!(candidate instanceof Mob)) continue;
            if (isNecroForbiddenTarget(candidate, owner, death)) continue;

            double dist = candidate.distanceToSqr(death);
            if (dist < bestDist) {
                bestDist = dist;
                closest = candidate;
            }
        }

        return closest;
    }

    /**
     * Returns null off the server, with no owner key, or when the UUID is not found among this
     * level's players.
     */
    private static Player getNecroOwner(Entity entity) {
        if (!(entity.level() instanceof ServerLevel sl)) {
            return null;
        }

        CompoundTag tag = entity.getPersistentData();

        if (tag.hasUUID(NECRO_OWNER)) {
            return sl.getPlayerByUUID(tag.getUUID(NECRO_OWNER));
        }

        if (tag.hasUUID(OLD_NECRO_OWNER)) {
            return sl.getPlayerByUUID(tag.getUUID(OLD_NECRO_OWNER));
        }

        return null;
    }

    /**
     * The team is removed before discard, while the entity still has its level and scoreboard
     * name.
     */
    private static void despawnNecro(Entity entity) {
        removeNecroGlowTeam(entity);

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(
                    ParticleTypes.POOF,
                    entity.getX(),
                    entity.getY() + 0.8,
                    entity.getZ(),
                    25,
                    0.45,
                    0.45,
                    0.45,
                    0.04
            );
        }

        entity.discard();
    }

    /**
     * Returns true for anything the necro must not attack. A null or dead target counts as
     * forbidden, which the tick handler uses to trigger retargeting.
     */
    private static boolean isNecroForbiddenTarget(LivingEntity target, Player owner, Entity necro) {
        if (target == null) return true;
        if (!target.isAlive()) return true;

        // 不攻击自己
        if (target == necro) return true;

        // 不攻击主人
        if (target == owner) return true;

        // 不攻击所有玩家：包含主人、队友、其他物品技能玩家。
        if (target instanceof Player) return true;

        // 不攻击其他死灵。
        if (isNecro(target)) return true;

        // 不攻击友方单位
        if (MedalUtil.isAlly(target, owner)) return true;

        // 不攻击主人的驯服动物 / 已驯服的马
        if (target instanceof TamableAnimal tamable
                && tamable.isOwnedBy(owner)) return true;

        // Any tamed horse is spared, not only the owner's.
        if (target instanceof AbstractHorse horse
                && horse.isTamed()) return true;

        // Spares entities whose persistent data names this owner under any of several summon-owner
        // keys, including the necro keys.
        CompoundTag data = target.getPersistentData();

        if (data.hasUUID("OwnerUUID") && data.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (data.hasUUID("Owner") && data.getUUID("Owner").equals(owner.getUUID())) return true;
        if (data.hasUUID("SummonMasterUUID") && data.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (data.hasUUID("Master") && data.getUUID("Master").equals(owner.getUUID())) return true;
        if (data.hasUUID(NECRO_OWNER) && data.getUUID(NECRO_OWNER).equals(owner.getUUID())) return true;
        if (data.hasUUID(OLD_NECRO_OWNER) && data.getUUID(OLD_NECRO_OWNER).equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Returns true when the hit should be cancelled. Hits between entities that are not necros are
     * never affected here.
     */
    private static boolean isNecroFriendlyFire(LivingEntity attacker, LivingEntity target) {
        boolean attackerNecro = isNecro(attacker);
        boolean targetNecro = isNecro(target);

        if (!attackerNecro && !targetNecro) {
            return false;
        }

        if (attacker == target) return true;

        // 所有死灵互相不伤害。
        if (attackerNecro && targetNecro) {
            return true;
        }

        if (sameNecroOwner(attacker, target)) {
            return true;
        }

        // A necro attacker uses the same rules as its targeting, and a necro without an owner is
        // always blocked.
        if (attackerNecro) {
            Player owner = getNecroOwner(attacker);
            return owner == null || isNecroForbiddenTarget(target, owner, attacker);
        }

        // A necro target is shielded from its owner and the owner's allies or tamed animals, but a
        // zombie or any other player can still hurt it.
        if (targetNecro) {
            Player owner = getNecroOwner(target);
            if (owner == null) return false;

            if (attacker == owner) return true;
            if (attacker instanceof Player player && player.getUUID().equals(owner.getUUID())) return true;

            // 主人的友方单位不伤害死灵。
            if (MedalUtil.isAlly(attacker, owner)) return true;

            if (attacker instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares owner UUIDs across both key names. The first pair of keys present on both entities
     * decides, and the result is false when no pair matches.
     */
    private static boolean sameNecroOwner(LivingEntity a, LivingEntity b) {
        CompoundTag da = a.getPersistentData();
        CompoundTag db = b.getPersistentData();

        if (da.hasUUID(NECRO_OWNER) && db.hasUUID(NECRO_OWNER)) {
            return da.getUUID(NECRO_OWNER).equals(db.getUUID(NECRO_OWNER));
        }

        if (da.hasUUID(OLD_NECRO_OWNER) && db.hasUUID(OLD_NECRO_OWNER)) {
            return da.getUUID(OLD_NECRO_OWNER).equals(db.getUUID(OLD_NECRO_OWNER));
        }

        if (da.hasUUID(NECRO_OWNER) && db.hasUUID(OLD_NECRO_OWNER)) {
            return da.getUUID(NECRO_OWNER).equals(db.getUUID(OLD_NECRO_OWNER));
        }

        if (da.hasUUID(OLD_NECRO_OWNER) && db.hasUUID(NECRO_OWNER)) {
            return da.getUUID(OLD_NECRO_OWNER).equals(db.getUUID(NECRO_OWNER));
        }

        return false;
    }

    /**
     * Either tag marks a necro. These tags are entity tags, not persistent data.
     */
    private static boolean isNecro(Entity entity) {
        return entity.getTags().contains(NECRO_TAG) || entity.getTags().contains(OLD_NECRO_TAG);
    }
}
