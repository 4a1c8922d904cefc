/*
 * Gives players of the lost_saga_item mod stat bonuses from the medals they hold, plus a few medal
 * abilities. Each server player's post-tick rebuilds every medal attribute modifier from the
 * current medal set, then updates cowboy mount buffs, counts down strider timers and applies
 * queued alchemist effects. Separate event handlers tame animals on interaction, break connected
 * logs when one is mined, and queue doubled copies of newly gained beneficial effects. All
 * modifiers are transient and keyed by fixed ids, so each tick removes and re-adds them, and a
 * medal's bonus disappears on the first tick after it is no longer held.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Only static handlers and static state, so the maps and flags below are shared by every player on
 * the server.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class MedalAttributeHandler {
    /**
     * Armor, toughness and knockback ids that are only ever removed, by applying zero to them each
     * tick.
     */
    private static final ResourceLocation DEF_ARMOR_ID = id("medal_total_defense_armor");
    private static final ResourceLocation DEF_TOUGH_ID = id("medal_total_defense_toughness");
    private static final ResourceLocation DEF_KB_ID = id("medal_total_defense_kb");

    private static final ResourceLocation MEDAL_DEFENSE_ID = id("medal_total_real_defense");

    private static final ResourceLocation SPEED_ID = id("medal_total_speed");
    private static final ResourceLocation DEX_ID = id("medal_total_dexterity_fall");
    private static final ResourceLocation HP_ID = id("medal_total_health");
    private static final ResourceLocation ATK_DMG_ID = id("medal_total_attack_damage");
    private static final ResourceLocation ATK_SPEED_ID = id("medal_total_attack_speed");
    private static final ResourceLocation LUCK_ID = id("medal_total_luck");
    private static final ResourceLocation STEP_ID = id("medal_total_step_height");
    private static final ResourceLocation ENTITY_RANGE_ID = id("medal_total_entity_range");
    private static final ResourceLocation BLOCK_RANGE_ID = id("medal_total_block_range");

    /**
     * Per-medal knockback ids stay separate from DEF_KB_ID, so Arthur and Berserk stack as two
     * additive modifiers, for example 0.5 + 0.3 = 0.8 with both medals.
     */
    private static final ResourceLocation ARTHUR_KB_ID = id("medal_arthur_kb");
    private static final ResourceLocation BERSERK_KB_ID = id("medal_berserk_kb");
    private static final ResourceLocation COWBOY_RIDE_SPEED_ID = id("medal_cowboy_ride_speed");

    /**
     * One id per medal on the attack-skill attribute, so each medal contributes its own flat
     * amount and can be removed on its own.
     */
    private static final ResourceLocation ATTACK_MEDAL_ATTACK_ID = id("medal_attack_attack_skill");
    private static final ResourceLocation ATTACK_KIRIN_ID = id("medal_kirin_attack_skill");
    private static final ResourceLocation ATTACK_TROOPER_ID = id("medal_trooper_attack_skill");
    private static final ResourceLocation ATTACK_VIKING_ID = id("medal_viking_attack_skill");
    private static final ResourceLocation ATTACK_DRAGON_ID = id("medal_dragon_attack_skill");
    private static final ResourceLocation ATTACK_BURN_ID = id("medal_burn_attack_skill");
    private static final ResourceLocation ATTACK_RAINBOW_ID = id("medal_rainbow_attack_skill");
    private static final ResourceLocation ATTACK_KNIGHT_ID = id("medal_knight_attack_skill");
    private static final ResourceLocation ATTACK_LUCIFER_ID = id("medal_lucifer_attack_skill");
    private static final ResourceLocation ATTACK_MIKAEL_ID = id("medal_mikael_attack_skill");
    private static final ResourceLocation ATTACK_STRIDER_ID = id("medal_strider_attack_skill");
    private static final ResourceLocation ATTACK_DEVIL_ID = id("medal_devil_attack_skill");
    private static final ResourceLocation ATTACK_ARTHUR_ID = id("medal_arthur_attack_skill");
    private static final ResourceLocation ATTACK_ENHANCE_ID = id("medal_enhance_attack_skill_penalty");

    /**
     * Cooldown ids exist per medal and per slot because one medal can touch all three cooldown
     * attributes; Love, Burn and Knight each add one modifier to each slot.
     */
    private static final ResourceLocation ARMOR_CD_ID = id("medal_armor_cd");
    private static final ResourceLocation HELM_CD_ID = id("medal_helm_cd");
    private static final ResourceLocation ACC_CD_ID = id("medal_acc_cd");

    private static final ResourceLocation LOVE_ARMOR_CD_ID = id("medal_love_armor_cd");
    private static final ResourceLocation LOVE_HELM_CD_ID = id("medal_love_helm_cd");
    private static final ResourceLocation LOVE_ACC_CD_ID = id("medal_love_acc_cd");

    private static final ResourceLocation BURN_ARMOR_CD_ID = id("medal_burn_armor_cd");
    private static final ResourceLocation BURN_HELM_CD_ID = id("medal_burn_helm_cd");
    private static final ResourceLocation BURN_ACC_CD_ID = id("medal_burn_acc_cd");

    private static final ResourceLocation SHIELD_ARMOR_CD_ID = id("medal_shield_armor_cd");
    private static final ResourceLocation PROTECT_ACC_CD_ID = id("medal_protect_acc_cd");
    private static final ResourceLocation WINDY_HELM_CD_ID = id("medal_windy_helm_cd");

    // 旧属性ID别名，仅用于移除旧版残留的修饰符。
    private static final ResourceLocation LEGACY_PROTECT_HELM_CD_ID = id("medal_protect_helm_cd");
    private static final ResourceLocation LEGACY_WINDY_ACC_CD_ID = id("medal_windy_acc_cd");

    /**
     * Knight cooldown ids carry negative amounts, cancelling part of the cooldown bonuses from
     * other medals.
     */
    private static final ResourceLocation KNIGHT_ARMOR_CD_ID = id("medal_knight_armor_cd_penalty");
    private static final ResourceLocation KNIGHT_HELM_CD_ID = id("medal_knight_helm_cd_penalty");
    private static final ResourceLocation KNIGHT_ACC_CD_ID = id("medal_knight_acc_cd_penalty");

    private static final ResourceLocation GAUGE_ID = id("medal_gauge_best");

    /**
     * Set only while tickAlchemistPending re-adds queued effects, so onEffectAdded ignores those
     * additions instead of doubling them again.
     */
    private static boolean isDoubling = false;
    /**
     * Player UUID to doubled effect copies waiting to be applied on that player's next tick; the
     * list is cleared after use, not removed.
     */
    private static final Map<UUID, List<MobEffectInstance>> pendingAlchemistEffects = new HashMap<>();
    /**
     * Player UUID to the mobs that received the cowboy speed modifier last tick, used to strip it
     * from mobs that drop out of range.
     */
    private static final Map<UUID, List<UUID>> cowboyBuffedMobs = new HashMap<>();

    /**
     * Every id shares the lost_saga_item namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lost_saga_item", path);
    }

    /**
     * Runs on the server after each player tick; the step order matters only in that the attribute
     * rebuilds come first, so later steps see current modifiers.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        applyCustomPanelAttributes(player);
        applyVanillaStats(player);
        tickCowboyRide(player);
        tickFloria(player);
        tickTempBuffs(player);
        tickAlchemistPending(player);
    }

    /**
     * Recomputes every custom panel modifier from scratch; a medal that is not held passes
     * active=false, which makes applyCustom remove its modifier.
     */
    private static void applyCustomPanelAttributes(ServerPlayer player) {
        Holder<Attribute> attackSkill = LostSagaAttributeAccess.attackSkillHolder();
        Holder<Attribute> armorCd = LostSagaAttributeAccess.armorCdHolder();
        Holder<Attribute> helmCd = LostSagaAttributeAccess.helmCdHolder();
        Holder<Attribute> accCd = LostSagaAttributeAccess.accCdHolder();
        Holder<Attribute> gauge = LostSagaAttributeAccess.gaugeHolder();

        applyCustom(player, attackSkill, ATTACK_MEDAL_ATTACK_ID, 30.0, MedalUtil.has(player, "medal_attack"));
        applyCustom(player, attackSkill, ATTACK_KIRIN_ID, 25.0, MedalUtil.has(player, "medal_kirin"));
        applyCustom(player, attackSkill, ATTACK_TROOPER_ID, 10.0, MedalUtil.has(player, "medal_trooper"));
        applyCustom(player, attackSkill, ATTACK_VIKING_ID, 15.0, MedalUtil.has(player, "medal_viking"));
        applyCustom(player, attackSkill, ATTACK_DRAGON_ID, 30.0, MedalUtil.has(player, "medal_dragon"));
        applyCustom(player, attackSkill, ATTACK_BURN_ID, 10.0, MedalUtil.has(player, "medal_burn"));
        applyCustom(player, attackSkill, ATTACK_RAINBOW_ID, 5.0, MedalUtil.has(player, "medal_rainbow"));
        applyCustom(player, attackSkill, ATTACK_KNIGHT_ID, 35.0, MedalUtil.has(player, "medal_knight"));

        // Reduces world time to a 0..23999 day position; for example a day time of 30000 gives
        // 6000, which falls in the sun window below.
        long dayTime = player.level().getDayTime() % 24000L;
        // Night spans 13000 to 23000 inclusive and sun spans 0 to 11999, so 12000..12999 and
        // 23001..23999 give neither the Lucifer nor the Mikael bonus.
        boolean night = dayTime >= 13000L && dayTime <= 23000L;
        boolean sun = dayTime >= 0L && dayTime < 12000L;

        applyCustom(player, attackSkill, ATTACK_LUCIFER_ID, 30.0, night && MedalUtil.has(player, "medal_lucifer"));
        applyCustom(player, attackSkill, ATTACK_MIKAEL_ID, 30.0, sun && MedalUtil.has(player, "medal_mikael"));
        // Active while either strider persistent-data timer is positive; tickTempBuffs counts
        // those timers down.
        applyCustom(player, attackSkill, ATTACK_STRIDER_ID, 30.0, hasStriderAttackBuff(player));
        // Devil's bonus holds only while the player is in the Nether dimension.
        applyCustom(player, attackSkill, ATTACK_DEVIL_ID, 30.0, MedalUtil.has(player, "medal_devil") && player.level().dimension() == Level.NETHER);
        applyCustom(player, attackSkill, ATTACK_ARTHUR_ID, 5.0, MedalUtil.has(player, "medal_arthur"));
        applyCustom(player, attackSkill, ATTACK_ENHANCE_ID, -30.0, MedalUtil.has(player, "medal_enhance"));

        // The cooldown bonuses are flat ADD_VALUE points that stack per medal; Love plus Burn, for
        // example, add 20 to each of the three slots.
        applyCustom(player, armorCd, ARMOR_CD_ID, 30.0, MedalUtil.has(player, "medal_armor_cd"));
        applyCustom(player, helmCd, HELM_CD_ID, 30.0, MedalUtil.has(player, "medal_helm_cd"));
        applyCustom(player, accCd, ACC_CD_ID, 30.0, MedalUtil.has(player, "medal_acc_cd"));

        applyCustom(player, armorCd, LOVE_ARMOR_CD_ID, 10.0, MedalUtil.has(player, "medal_love"));
        applyCustom(player, helmCd, LOVE_HELM_CD_ID, 10.0, MedalUtil.has(player, "medal_love"));
        applyCustom(player, accCd, LOVE_ACC_CD_ID, 10.0, MedalUtil.has(player, "medal_love"));

        applyCustom(player, armorCd, BURN_ARMOR_CD_ID, 10.0, MedalUtil.has(player, "medal_burn"));
        applyCustom(player, helmCd, BURN_HELM_CD_ID, 10.0, MedalUtil.has(player, "medal_burn"));
        applyCustom(player, accCd, BURN_ACC_CD_ID, 10.0, MedalUtil.has(player, "medal_burn"));

        applyCustom(player, armorCd, SHIELD_ARMOR_CD_ID, 5.0, MedalUtil.has(player, "medal_shield"));
        applyCustom(player, accCd, PROTECT_ACC_CD_ID, 5.0, MedalUtil.has(player, "medal_protect"));
        applyCustom(player, helmCd, WINDY_HELM_CD_ID, 5.0, MedalUtil.has(player, "medal_windy"));

        // 清理旧版本残留的修饰符。
        applyCustom(player, helmCd, LEGACY_PROTECT_HELM_CD_ID, 0.0, false);
        applyCustom(player, accCd, LEGACY_WINDY_ACC_CD_ID, 0.0, false);

        applyCustom(player, armorCd, KNIGHT_ARMOR_CD_ID, -10.0, MedalUtil.has(player, "medal_knight"));
        applyCustom(player, helmCd, KNIGHT_HELM_CD_ID, -10.0, MedalUtil.has(player, "medal_knight"));
        applyCustom(player, accCd, KNIGHT_ACC_CD_ID, -10.0, MedalUtil.has(player, "medal_knight"));

        // A bonus of zero or below is treated as inactive, so only positive gauge bonuses are
        // applied.
        int gaugeBonus = MedalUtil.gaugeBonus(player);
        applyCustom(player, gauge, GAUGE_ID, (double) gaugeBonus, gaugeBonus > 0);
    }

    /**
     * Sums each vanilla stat over the held medals, then writes one modifier per stat, replacing
     * last tick's value.
     */
    private static void applyVanillaStats(ServerPlayer player) {
        int speed = 0;
        int dex = 0;
        double hp = 0.0;
        double attackDamage = 0.0;
        double attackSpeed = 0.0;
        double luck = 0.0;
        double step = 0.0;
        double range = 0.0;

        // Speed is summed in whole percent; for example Speed plus Windy gives 50, and Berserk
        // brings that back to 30.
        if (MedalUtil.has(player, "medal_speed")) speed += 30;
        if (MedalUtil.has(player, "medal_windy")) speed += 20;
        if (MedalUtil.has(player, "medal_flash")) speed += 20;
        if (MedalUtil.has(player, "medal_joker")) speed += 50;
        if (MedalUtil.has(player, "medal_rainbow")) speed += 5;
        if (MedalUtil.has(player, "medal_burn")) speed += 10;
        if (MedalUtil.has(player, "medal_berserk")) {
            speed -= 20;
        }
        if (MedalUtil.has(player, "medal_dragon")) speed -= 10;
        if (MedalUtil.has(player, "medal_enhance")) speed -= 30;

        // 敏捷降低摔落伤害倍率。
        if (MedalUtil.has(player, "medal_dexterity")) dex += 30;
        if (MedalUtil.has(player, "medal_protect")) dex += 20;
        if (MedalUtil.has(player, "medal_rainbow")) dex += 5;
        if (MedalUtil.has(player, "medal_burn")) dex += 10;
        if (MedalUtil.has(player, "medal_trooper")) dex -= 20;
        if (MedalUtil.has(player, "medal_dragon")) dex -= 10;
        if (MedalUtil.has(player, "medal_enhance")) dex -= 30;

        if (MedalUtil.has(player, "medal_flash")) attackSpeed += 0.2;
        if (MedalUtil.has(player, "medal_viking")) attackSpeed -= 0.2;

        if (MedalUtil.has(player, "medal_clover")) luck += 10.0;
        // Both Ninja lines run for the same medal, so Ninja alone gives 3.0 step height.
        if (MedalUtil.has(player, "medal_ninja")) step += 1.0;
        if (MedalUtil.has(player, "medal_ninja")) step += 2.0;
        if (MedalUtil.has(player, "medal_infantry")) range += 2.0;

        // Devk and Ancient share one bundle through the "or", so holding both still adds it only
        // once.
        if (MedalUtil.has(player, "medal_devk") || MedalUtil.has(player, "medal_ancient")) {
            speed += 30;
            dex += 30;
            hp += 20.0;
            attackDamage += 6.0;
            attackSpeed += 0.2;
            luck += 10.0;
            step += 1.0;
            range += 1.0;
        }

        // Percent to factor: 50 becomes 0.5, and ADD_MULTIPLIED_TOTAL then makes the final speed
        // 1.5 times the total.
        double speedModifier = speed * 0.01;
        // Dex is negated: 30 dex gives -0.3 on the fall damage multiplier.
        double fallModifier = dex * -0.01;

        // 防御类修饰符清零。
        apply(player.getAttribute(Attributes.ARMOR), DEF_ARMOR_ID, 0.0, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.ARMOR_TOUGHNESS), DEF_TOUGH_ID, 0.0, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), DEF_KB_ID, 0.0, AttributeModifier.Operation.ADD_VALUE);
        // Attack speed uses the same multiplied-total operation, so Flash's 0.2 means plus 20
        // percent.
        apply(player.getAttribute(Attributes.MOVEMENT_SPEED), SPEED_ID, speedModifier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        apply(player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER), DEX_ID, fallModifier, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.MAX_HEALTH), HP_ID, hp, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.ATTACK_DAMAGE), ATK_DMG_ID, attackDamage, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.ATTACK_SPEED), ATK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        apply(player.getAttribute(Attributes.LUCK), LUCK_ID, luck, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.STEP_HEIGHT), STEP_ID, step, AttributeModifier.Operation.ADD_VALUE);
        // Infantry's range bonus is added to both entity and block reach.
        apply(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ENTITY_RANGE_ID, range, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), BLOCK_RANGE_ID, range, AttributeModifier.Operation.ADD_VALUE);

        // 亚瑟：击退抗性 +0.5。狂战：击退抗性 +0.3。
        apply(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), ARTHUR_KB_ID, MedalUtil.has(player, "medal_arthur") ? 0.5 : 0.0, AttributeModifier.Operation.ADD_VALUE);
        apply(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), BERSERK_KB_ID, MedalUtil.has(player, "medal_berserk") ? 0.3 : 0.0, AttributeModifier.Operation.ADD_VALUE);

        // Losing a health bonus lowers max health, for example Devk's +20, and this clamps current
        // health down to the new maximum.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Buffs tamed mobs near a cowboy-medal holder, and the mount they ride, then strips the buff
     * from any mob buffed last tick but not this tick.
     */
    private static void tickCowboyRide(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        UUID playerId = player.getUUID();
        // Null when this player buffed no mobs on the previous tick.
        List<UUID> oldBuffed = cowboyBuffedMobs.get(playerId);
        List<UUID> currentBuffed = new ArrayList<>();

        // With the medal gone, currentBuffed stays empty, so every old mob is cleared below and
        // the map entry is dropped.
        boolean active = MedalUtil.has(player, "medal_cowboy");
        if (active) {
            Entity vehicle = player.getVehicle();
            // The ridden mob is buffed whether or not it is tame.
            if (vehicle instanceof Mob mob) {
                apply(mob.getAttribute(Attributes.MOVEMENT_SPEED), COWBOY_RIDE_SPEED_ID, 0.50,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                currentBuffed.add(mob.getUUID());
            }

            // The search box reaches 64 blocks beyond the player's bounding box on every axis.
            AABB box = player.getBoundingBox().inflate(64.0);
            for (Mob mob : world.getEntitiesOfClass(Mob.class, box)) {
                if (!isCowboyTameMob(player, mob)) continue;

                apply(mob.getAttribute(Attributes.MOVEMENT_SPEED), COWBOY_RIDE_SPEED_ID, 0.50,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                // Keeps the mount from being listed twice when it is also a tame mob inside the
                // box.
                if (!currentBuffed.contains(mob.getUUID())) {
                    currentBuffed.add(mob.getUUID());
                }
            }
        }

        // Mob ids not in the new list lose their modifier; applying an amount of 0.0 makes apply
        // remove it.
        if (oldBuffed != null) {
            for (UUID oldId : oldBuffed) {
                if (currentBuffed.contains(oldId)) continue;
                // Looks the id up only in the player's current level; mobs that are unloaded or in
                // another level are not found, so their modifier is not removed here.
                Entity oldEntity = world.getEntity(oldId);
                if (oldEntity instanceof Mob oldMob) {
                    apply(oldMob.getAttribute(Attributes.MOVEMENT_SPEED), COWBOY_RIDE_SPEED_ID, 0.0,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                }
            }
        }

        // Removing empty entries keeps players who buff nothing out of the map.
        if (currentBuffed.isEmpty()) {
            cowboyBuffedMobs.remove(playerId);
        } else {
            cowboyBuffedMobs.put(playerId, currentBuffed);
        }
    }

    /**
     * A tamable animal counts only when it is owned by this player, but any tamed horse-type mob
     * counts regardless of owner.
     */
    private static boolean isCowboyTameMob(Player player, Mob mob) {
        if (mob instanceof TamableAnimal tameable && tameable.isOwnedBy(player)) {
            return true;
        }
        if (mob instanceof AbstractHorse horse && horse.isTamed()) {
            return true;
        }
        return false;
    }

    private static void tickFloria(ServerPlayer ignored) {
    }

    /** 叶绿骨连锁砍伐：防重入标志与数量上限。 */
    private static boolean floriaTreeBreaking = false;
    /**
     * Caps how many extra logs one break destroys, not counting the log the player broke.
     */
    private static final int FLORIA_TREECAP_LOG_LIMIT = 256;
    /**
     * Caps how many connected positions the search collects, origin included.
     */
    private static final int FLORIA_TREECAP_SCAN_LIMIT = 384;

    /**
     * When a Floria holder breaks a log, also breaks every log connected to it within the search
     * bounds, dropping their items.
     */
    @SubscribeEvent
    public static void onMedalFloriaTreeBreak(BlockEvent.BreakEvent event) {
        if (floriaTreeBreaking) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel world)) return;
        if (!MedalUtil.has(player, "medal_floria")) return;

        BlockPos origin = event.getPos();
        BlockState originState = world.getBlockState(origin);
        // Only a block in the logs tag starts a chain.
        if (!isFloriaLog(originState)) return;

        List<BlockPos> logs = collectConnectedFloriaLogs(world, origin);
        // A size of 1 means only the origin was found, so there is nothing extra to break.
        if (logs.size() <= 1) return;

        floriaTreeBreaking = true;
        try {
            int broken = 0;
            for (BlockPos pos : logs) {
                // The origin is skipped because the event itself breaks it.
                if (pos.equals(origin)) continue;
                // The search may return up to 383 logs besides the origin, while the break count
                // stops at 256.
                if (broken >= FLORIA_TREECAP_LOG_LIMIT) break;
                BlockState state = world.getBlockState(pos);
                // Re-reads the state, so a position that is no longer a log at this point is
                // skipped without counting.
                if (!isFloriaLog(state)) continue;
                world.destroyBlock(pos, true, player);
                broken++;
            }
        } finally {
            floriaTreeBreaking = false;
        }
    }

    /**
     * Breadth-first search over logs touching by face, edge or corner, so nearer logs come first
     * in the list and are the ones kept when a limit is hit.
     */
    private static List<BlockPos> collectConnectedFloriaLogs(ServerLevel world, BlockPos origin) {
        List<BlockPos> result = new ArrayList<>();
        // An array list plus a read index acts as the queue; entries are never removed, so index
        // marks the next position to expand.
        List<BlockPos> queue = new ArrayList<>();
        result.add(origin.immutable());
        queue.add(origin.immutable());

        int index = 0;
        while (index < queue.size() && result.size() < FLORIA_TREECAP_SCAN_LIMIT) {
            BlockPos current = queue.get(index++);
            // Visits the 3x3x3 cube around the current position; the centre is already in result
            // and is skipped by the contains check.
            for (BlockPos next : BlockPos.betweenClosed(current.offset(-1, -1, -1), current.offset(1, 1, 1))) {
                // Positions from betweenClosed come from one reused mutable object, so each is
                // copied before it is compared or stored.
                BlockPos immutable = next.immutable();
                // A linear list lookup; with at most 384 entries this stays bounded.
                if (result.contains(immutable)) continue;
                // Keeps the search within 10 blocks of the origin on x and z and within 32 blocks
                // vertically.
                if (Math.abs(immutable.getX() - origin.getX()) > 10) continue;
                if (Math.abs(immutable.getY() - origin.getY()) > 32) continue;
                if (Math.abs(immutable.getZ() - origin.getZ()) > 10) continue;
                if (!isFloriaLog(world.getBlockState(immutable))) continue;
                result.add(immutable);
                queue.add(immutable);
                // Stops mid-cube once the scan cap is reached, and the while condition then ends
                // the search.
                if (result.size() >= FLORIA_TREECAP_SCAN_LIMIT) break;
            }
        }
        return result;
    }

    /**
     * Null-tolerant check for membership in the vanilla logs block tag.
     */
    private static boolean isFloriaLog(BlockState state) {
        return state != null && state.is(BlockTags.LOGS);
    }

    /**
     * An absent key reads as 0, so a player without either timer has no buff.
     */
    private static boolean hasStriderAttackBuff(ServerPlayer player) {
        return player.getPersistentData().getInt("MedalStriderAttackBuff") > 0
                || player.getPersistentData().getInt("MedalStriderBuff") > 0;
    }

    /**
     * Counts each timer down by one per player tick until it reaches 0; a stored value of 100
     * lasts 100 ticks.
     */
    private static void tickTempBuffs(ServerPlayer player) {
        int timer = player.getPersistentData().getInt("MedalStriderAttackBuff");
        if (timer > 0) {
            player.getPersistentData().putInt("MedalStriderAttackBuff", timer - 1);
        }
        int legacyTimer = player.getPersistentData().getInt("MedalStriderBuff");
        if (legacyTimer > 0) {
            player.getPersistentData().putInt("MedalStriderBuff", legacyTimer - 1);
        }
    }

    /**
     * A cowboy-medal holder tames an untamed animal or horse just by interacting with it.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (!MedalUtil.has(player, "medal_cowboy")) return;

        Entity target = event.getTarget();
        // An already tame animal returns without cancelling, so normal interaction, such as
        // toggling sit, still happens.
        if (target instanceof TamableAnimal tameable) {
            if (!tameable.isTame()) {
                tameable.tame(player);
                // Newly tamed animals are left standing instead of sitting.
                tameable.setOrderedToSit(false);
                player.serverLevel().sendParticles(ParticleTypes.HEART, target.getX(), target.getY() + 1.0, target.getZ(), 12, 0.4, 0.4, 0.4, 0.02);
                // Cancelling with SUCCESS stops the normal interaction for this click, such as
                // feeding or mounting.
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // Horses only get the tamed flag; no owner is set here.
        if (target instanceof AbstractHorse horse) {
            if (!horse.isTamed()) {
                horse.setTamed(true);
                player.serverLevel().sendParticles(ParticleTypes.HEART, target.getX(), target.getY() + 1.0, target.getZ(), 12, 0.4, 0.4, 0.4, 0.02);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    /**
     * For alchemist-medal holders, queues a copy of each new beneficial effect with twice its
     * duration, applied on the player's next tick.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Ignores the effects that tickAlchemistPending itself re-adds, which would otherwise be
        // doubled without end.
        if (isDoubling) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        if (!MedalUtil.hasAlchemist(player)) return;

        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null) return;
        // Harmful and neutral effects are not doubled.
        if (!instance.getEffect().value().isBeneficial()) return;
        // Non-positive durations, which include the infinite-duration marker, are skipped, since
        // doubling them has no meaning.
        if (instance.getDuration() <= 0) return;

        UUID id = player.getUUID();
        // Creates the player's list on first use and reuses it afterwards.
        pendingAlchemistEffects.putIfAbsent(id, new ArrayList<>());
        List<MobEffectInstance> list = pendingAlchemistEffects.get(id);
        // The copy keeps effect, amplifier and display flags; a 600-tick effect is queued as 1200
        // ticks.
        list.add(new MobEffectInstance(
                instance.getEffect(),
                instance.getDuration() * 2,
                instance.getAmplifier(),
                instance.isAmbient(),
                instance.isVisible(),
                instance.showIcon()
        ));
    }

    /**
     * Applies every queued doubled effect for this player, then leaves the list empty.
     */
    private static void tickAlchemistPending(Player player) {
        UUID id = player.getUUID();
        List<MobEffectInstance> list = pendingAlchemistEffects.get(id);
        if (list == null || list.isEmpty()) return;

        // Works on a copy and clears the original first, so effects queued while adding start a
        // fresh batch instead of joining this loop.
        List<MobEffectInstance> copy = new ArrayList<>(list);
        list.clear();

        // The flag covers only this loop, so player-gained effects outside it are still doubled.
        isDoubling = true;
        for (MobEffectInstance effect : copy) {
            player.addEffect(effect);
        }
        isDoubling = false;
    }

    /**
     * Replaces the modifier under id with a flat ADD_VALUE modifier, or only removes it when the
     * medal is not active or the amount is about zero.
     */
    private static void applyCustom(Player player, Holder<Attribute> holder, ResourceLocation id, double amount, boolean active) {
        if (holder == null) return;
        AttributeInstance attr = player.getAttribute(holder);
        if (attr == null) return;

        // Removing first lets the same id be re-added each tick without a duplicate-modifier
        // clash.
        if (attr.hasModifier(id)) {
            attr.removeModifier(id);
        }
        // Amounts within 1.0E-4 of zero count as no bonus, so zero or false simply clears the id.
        if (active && Math.abs(amount) > 1.0E-4) {
            attr.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Like applyCustom but for a resolved vanilla attribute with any operation; an amount of about
     * zero just removes the modifier.
     */
    private static void apply(AttributeInstance attr, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        if (attr == null) return;

        if (attr.hasModifier(id)) {
            attr.removeModifier(id);
        }
        // Transient modifiers are not saved with the player, which is why every tick rebuilds
        // them.
        if (Math.abs(amount) > 1.0E-4) {
            attr.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }
}
