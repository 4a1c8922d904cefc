/*
 * Runs a two-mode ranged weapon on the server. A left click fires a short straight bullet. Holding
 * right click enters an aiming state that roots the player and outlines every living entity on the
 * aim line; releasing it spends gauge to fire a longer piercing bullet. All per-player state lives
 * in the player's persistent data as timers and flags. The input events only set a click buffer or
 * start item use, and onPlayerTick counts the timers down and acts on them each tick. Bullets are
 * item display entities that carry their own direction, range, damage and hit list, and
 * onEntityTick moves them and tests their hits. Changing slot, set or skill time during an action,
 * or letting go of the weapon, goes through cancelActive, which returns to idle without firing.
 */
package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lsfresutshoot2Procedure;
import net.mcreator.lostsagaitem.procedures.LsfresuttwoProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class FresutWeaponHandler {

    /**
     * Value of FresutWeaponState while no aim is running. Left shots are only fired from this
     * state, both by handleClientLeftClick and by the tick's buffered-click path.
     */
    private static final int STATE_IDLE = 0;

    /**
     * Value of FresutWeaponState while right click is held. Each tick in this state roots the
     * player, redraws the guide line and refreshes the glow. Releasing from this state fires the
     * piercing shot.
     */
    private static final int STATE_R_AIM = 2;

    /**
     * These values are stored in FresutWeaponAnimState and record which procedure was last
     * started. stopAnim and the forcePlay methods use them to run LsstopProcedure only when
     * something is recorded.
     */
    private static final int ANIM_NONE = -1;

    private static final int ANIM_SHOOT2 = 1;

    private static final int ANIM_TWO = 2;

    /**
     * Length in ticks of both the left-shot animation timer and the lock after a right shot.
     * During either window right click cannot start, and the tick counts the weapon as active.
     */
    private static final int SHOOT2_TICKS = 7;

    /**
     * Ticks before another left shot may fire. At 20 ticks per second this is 1.2 s, so the 7-tick
     * animation ends well before the next shot.
     */
    private static final int L_CLICK_DELAY_TICKS = 24;

    /**
     * Upper limit on aiming: 300 ticks, or 15 s. After that the tick cancels the aim without
     * firing, even though item use was started with a far longer duration.
     */
    private static final int R_ACTIVE_MAX = 300;

    private static final int R_COOLDOWN_FALLBACK = 100;

    /**
     * Ticks between re-runs of LsfresuttwoProcedure while aiming, counted down in
     * FresutWeaponAnimRefresh.
     */
    private static final int TWO_LOOP_REFRESH = 20;

    /**
     * Blocks moved per tick by a bullet. With range 12 a bullet makes six full steps (11.1 blocks)
     * and a final 0.9-block step, then is removed on the next tick.
     */
    private static final double BULLET_SPEED = 1.85D;

    /**
     * Tick lifetime cap for a bullet. At 1.85 blocks per tick even the longest range, 48, takes
     * only 26 steps, so range normally ends a bullet before Life does.
     */
    private static final int BULLET_LIFE = 42;

    /**
     * Gauge spent by each right-click release. If LostSagaGaugeHandler refuses it, no bullet and
     * no cooldown follow.
     */
    private static final double GAUGE_COST = 1.0D;

    /**
     * Dust colours: black for left-shot trails and hits; purple and magenta together for right
     * shots.
     */
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.0F);

    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.90F), 1.0F);

    private static final DustParticleOptions MAGENTA_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.15F, 1.0F), 1.0F);

    /**
     * Builds the three-float NBT list used for the scale and translation entries of a display
     * transformation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        return list;
    }

    /**
     * Four-float variant used for the rotation entries. Callers pass 0,0,0,1, the identity
     * quaternion in x,y,z,w order.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(x));
        list.add(FloatTag.valueOf(y));
        list.add(FloatTag.valueOf(z));
        list.add(FloatTag.valueOf(w));
        return list;
    }

    /**
     * Compares item identity only, so any stack of the registered item counts, whatever its data.
     */
    private static boolean isFresutWP(ItemStack stack) {
        return stack.getItem() == LostSagaItemModItems.FRESUT_WP.get();
    }

    /**
     * Every handler reads and writes its timers and flags through this tag, which belongs to the
     * player entity, so the state carries over from tick to tick.
     */
    private static CompoundTag pData(ServerPlayer p) {
        return p.getPersistentData();
    }

    private static ResourceLocation getFresutWPItemId() {
        return BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.FRESUT_WP.get());
    }

    /**
     * Reads GearLevel from the custom data component and clamps it to 0..30. A stack with no
     * custom data or no GearLevel key reads as 0.
     */
    private static int getGearLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            return Math.max(0, Math.min(30, (stack.get(DataComponents.CUSTOM_DATA)).copyTag().getInt("GearLevel")));
        }
        return 0;
    }

    /**
     * Raises level 0 to 1, so an unleveled weapon gets the level-1 stats.
     */
    private static int getEffectiveLevel(int lvl) {
        return Math.max(1, Math.min(30, lvl));
    }

    /**
     * Linear step from min at level 1 to max at level 30 over 29 equal steps; max may be below
     * min. Example: left damage at level 15 is 5 + 14 × 10/29 ≈ 9.83.
     */
    private static float scaleStat(float min, float max, int lvl) {
        int effectiveLvl = getEffectiveLevel(lvl);
        return min + ((effectiveLvl - 1) * ((max - min) / 29.0F));
    }

    private static float getLeftDamage(int lvl) {
        return scaleStat(5.0F, 15.0F, lvl);
    }

    private static float getLeftRange(int lvl) {
        return scaleStat(12.0F, 22.0F, lvl);
    }

    private static float getRightDamage(int lvl) {
        return scaleStat(15.0F, 40.0F, lvl);
    }

    private static float getRightRange(int lvl) {
        return scaleStat(16.0F, 48.0F, lvl);
    }

    /**
     * Scales from 5 s down to 1.5 s and converts to ticks. Level 1 gives 100 ticks and level 30
     * gives 30. Level 15 gives 3.31 s, which rounds to 66 ticks. The max(1) keeps the result
     * positive.
     */
    private static int getRightCooldownTicks(int lvl) {
        float sec = scaleStat(5.0F, 1.5F, lvl);
        return Math.max(1, Math.round(sec * 20.0F));
    }

    /**
     * Formats with one decimal and a dot whatever the locale, then drops a trailing .0. For
     * example, 12.0 shows as 12 and 9.83 as 9.8.
     */
    private static String clean(float value) {
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Decides which entities bullets pass over. A null owner makes nothing an ally. The owner
     * itself, players the owner is allied to, animals tamed by the owner and armor stands always
     * count.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;

        if (e == owner)
            return true;

        if (e instanceof Player p)
            return owner.isAlliedTo(p);

        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;

        if (e instanceof ArmorStand)
            return true;

        // Other entities count when their persistent data holds OwnerUUID, SummonMasterUUID or
        // Master equal to the owner's UUID. The first block does this for type paths containing
        // summon but not boss; the same keys are then checked for every entity.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
                return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
                return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
                return true;
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
            return true;

        return false;
    }

    /**
     * Looks up the scoreboard team that colours the aim outline, creating it in light purple on
     * first use. It lives on the server scoreboard, so every player using the weapon shares it.
     */
    private static PlayerTeam getMagentaTeam(ServerLevel world) {
        Scoreboard board = world.getServer().getScoreboard();

        PlayerTeam team = board.getPlayerTeam("fresut_weapon_magenta");

        if (team == null) {
            team = board.addPlayerTeam("fresut_weapon_magenta");
            team.setColor(ChatFormatting.LIGHT_PURPLE);
        }

        return team;
    }

    /**
     * Entities that drop out of the aim lose their glow and team. New ones get 10 ticks of
     * glowing, renewed every aim tick, and join the magenta team. The team colour sets the
     * outline colour, and a target on another team stays on that team.
     */
    private static void setGlowTargets(ServerLevel world, ServerPlayer player, Set<String> newTargets) {
        CompoundTag data = pData(player);
        // Earlier targets are kept as comma-separated UUID strings under FresutWeaponGlowTargets;
        // an empty string means there were none.
        String oldRaw = data.getString("FresutWeaponGlowTargets");

        if (!oldRaw.isEmpty()) {
            for (String id : oldRaw.split(",")) {
                if (!id.isEmpty() && !newTargets.contains(id))
                    clearGlow(world, id);
            }
        }

        PlayerTeam team = getMagentaTeam(world);
        Scoreboard board = world.getServer().getScoreboard();

        for (String id : newTargets) {
            Entity e = null;
            // A malformed id makes UUID.fromString throw; the catch leaves e null, so that id is
            // skipped.
            try {
                e = world.getEntity(UUID.fromString(id));
            } catch (Exception ignored) {
            }

            if (e instanceof LivingEntity living) {
                // Ten ticks with every display flag off. The aim tick calls this each tick, so the
                // effect does not run out while the entity stays on the line.
                living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false, false));

                String entry = living.getScoreboardName();
                // Only entries with no team join, so an entity already on some other team keeps
                // that team.
                if (board.getPlayersTeam(entry) == null)
                    board.addPlayerToTeam(entry, team);
            }
        }

        // The new set is stored whole and becomes the old list on the next call. It comes from a
        // HashSet, so the stored order is arbitrary.
        data.putString("FresutWeaponGlowTargets", String.join(",", newTargets));
    }

    /**
     * Clears glow and magenta team from every stored target, then deletes the key. Called on
     * release, on cancel and on logout.
     */
    private static void clearGlowTargets(ServerLevel world, ServerPlayer player) {
        CompoundTag data = pData(player);
        String oldRaw = data.getString("FresutWeaponGlowTargets");

        if (!oldRaw.isEmpty()) {
            for (String id : oldRaw.split(",")) {
                if (!id.isEmpty())
                    clearGlow(world, id);
            }
        }

        data.remove("FresutWeaponGlowTargets");
    }

    /**
     * Removes the glowing effect from a loaded living entity. It then removes the scoreboard entry
     * from its team only if that team is the magenta one, so other team memberships stay.
     */
    private static void clearGlow(ServerLevel world, String uuid) {
        // The whole body sits in a try, so one bad id cannot stop the callers' loops.
        try {
            Entity e = world.getEntity(UUID.fromString(uuid));
            if (e instanceof LivingEntity living)
                living.removeEffect(MobEffects.GLOWING);

            Scoreboard board = world.getServer().getScoreboard();
            // When the entity is not loaded, the raw UUID string is used as the entry. For
            // non-player entities this equals their scoreboard name, so their team entry is still
            // cleared.
            String entry = e != null ? e.getScoreboardName() : uuid;
            PlayerTeam currentTeam = board.getPlayersTeam(entry);
            if (currentTeam != null && currentTeam.getName().equals("fresut_weapon_magenta"))
                board.removePlayerFromTeam(entry, currentTeam);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns UUID strings of living entities whose box, grown by 0.45, is crossed by the eye ray
     * out to the right-click range. The scan does not stop at the first hit and does not filter
     * out allies, so everything on the line is included.
     */
    private static Set<String> scanPiercingAimTargets(ServerLevel world, ServerPlayer player) {
        Set<String> targets = new HashSet<>();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        int lvl = getGearLevel(player.getItemInHand(InteractionHand.MAIN_HAND));

        // Example: level 1 scans 16 blocks and level 30 scans 48.
        double scanRange = getRightRange(lvl);
        Vec3 end = start.add(look.scale(scanRange));

        // Broad phase: the player's box is swept along the look vector and padded by 1 block, so
        // only a short candidate list reaches the exact clip test.
        AABB scanBox = player.getBoundingBox().expandTowards(look.scale(scanRange)).inflate(1.0D);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, scanBox)) {
            if (target == player || target instanceof ArmorStand || !target.isAlive())
                continue;

            // Uses the same 0.45 padding as the bullet's segment test.
            if (target.getBoundingBox().inflate(0.45D).clip(start, end).isPresent())
                targets.add(target.getStringUUID());
        }

        return targets;
    }

    /**
     * Server entry point for a left click reported from the client. It fires at once when the
     * weapon is idle and no delay, animation or shot lock is running. It also records slot, set
     * and skill time as the baseline that onPlayerTick compares against.
     */
    public static void handleClientLeftClick(ServerPlayer player) {
        if (player == null || player.level().isClientSide())
            return;

        if (!isFresutWP(player.getItemInHand(InteractionHand.MAIN_HAND)))
            return;

        CompoundTag data = pData(player);

        if (data.getInt("FresutWeaponState") != 0)
            return;

        if (data.getInt("FresutWeaponLClickDelay") > 0)
            return;

        if (data.getInt("FresutWeaponLAnimTimer") > 0)
            return;

        if (data.getInt("FresutWeaponShoot2Lock") > 0)
            return;

        // Clears any buffered press so the tick does not fire a second shot for the same click.
        data.putInt("FresutLClickBuffer", 0);

        data.putBoolean("FresutWeaponHolding", true);
        data.putInt("FresutWeaponLastSlot", player.getInventory().selected);
        data.putInt("FresutWeaponLastSet", data.getInt("ActiveLostSagaSlot"));
        data.putLong("FresutWeaponLastSkillCastTime", data.getLong("LsLastSkillCastTime"));

        player.swinging = false;
        player.swingTime = 0;

        startLeftShot(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (player.level().isClientSide())
            return;

        CompoundTag data = pData(player);
        ServerLevel world = (ServerLevel) player.level();
        ItemStack mainHand = player.getItemInHand(InteractionHand.MAIN_HAND);
        boolean holdingWeapon = isFresutWP(mainHand);

        // Every tick the stored display is removed and FresutWPDisplaySpawnDelay is dropped. Every
        // 20 ticks, nearby tagged displays that belong to this player or to no one are also
        // discarded.
        removeWeaponDisplay(player);

        if (player.tickCount % 20 == 0)
            cleanupDuplicateWeaponDisplays(player, null);

        data.remove("FresutWPDisplaySpawnDelay");

        // All countdowns run before the holding and cancel checks, so they keep falling even while
        // the weapon is not held.
        int rCD = data.getInt("FresutWeaponRCooldown");
        if (rCD > 0)
            data.putInt("FresutWeaponRCooldown", rCD - 1);

        int lDelay = data.getInt("FresutWeaponLClickDelay");
        if (lDelay > 0)
            data.putInt("FresutWeaponLClickDelay", lDelay - 1);

        int lAnim = data.getInt("FresutWeaponLAnimTimer");
        if (lAnim > 0) {
            data.putInt("FresutWeaponLAnimTimer", lAnim - 1);

            // lAnim is the value before the decrement, so 1 means the timer has just reached 0 and
            // the left-shot animation stops now.
            if (lAnim == 1)
                stopAnim(player, data);
        }

        int shootLock = data.getInt("FresutWeaponShoot2Lock");
        if (shootLock > 0) {
            data.putInt("FresutWeaponShoot2Lock", shootLock - 1);

            // When the shot lock ends, the animation stops only if no aim or left animation has
            // taken over since, so a newer animation is not cut off.
            if (shootLock == 1 && data.getInt("FresutWeaponState") != STATE_R_AIM && data.getInt("FresutWeaponLAnimTimer") <= 0)
                stopAnim(player, data);
        }

        int state = data.getInt("FresutWeaponState");
        // Active means an aim, a right-shot lock or a left-shot animation is running. Only then do
        // slot, set or skill-time changes cancel.
        boolean active = state == STATE_R_AIM || data.getInt("FresutWeaponShoot2Lock") > 0 || data.getInt("FresutWeaponLAnimTimer") > 0;

        int currentHotbarSlot = player.getInventory().selected;
        int currentSet = data.getInt("ActiveLostSagaSlot");
        long currentSkillCastTime = data.getLong("LsLastSkillCastTime");

        // First tick after the weapon was not held: the current slot, set and skill time become
        // the baseline and the state is forced idle, so the checks below do not read an old value
        // as a change.
        if (!data.getBoolean("FresutWeaponHolding")) {
            data.putBoolean("FresutWeaponHolding", holdingWeapon);
            data.putInt("FresutWeaponLastSlot", currentHotbarSlot);
            data.putInt("FresutWeaponLastSet", currentSet);
            data.putLong("FresutWeaponLastSkillCastTime", currentSkillCastTime);
            data.putInt("FresutWeaponState", STATE_IDLE);
        }

        if (active) {
            // Switching hotbar slots cancels before the held-item check, refreshes this baseline
            // and ends the tick.
            if (data.contains("FresutWeaponLastSlot") && data.getInt("FresutWeaponLastSlot") != currentHotbarSlot) {
                cancelActive(player, data);
                data.putInt("FresutWeaponLastSlot", currentHotbarSlot);
                data.putBoolean("FresutWeaponHolding", holdingWeapon);
                return;
            }

            // A change of the stored ActiveLostSagaSlot or LsLastSkillCastTime value also cancels.
            // Each branch updates only its own baseline and returns.
            if (data.contains("FresutWeaponLastSet") && data.getInt("FresutWeaponLastSet") != currentSet) {
                cancelActive(player, data);
                data.putInt("FresutWeaponLastSet", currentSet);
                return;
            }

            if (data.contains("FresutWeaponLastSkillCastTime")
                    && data.getLong("FresutWeaponLastSkillCastTime") != currentSkillCastTime) {
                cancelActive(player, data);
                data.putLong("FresutWeaponLastSkillCastTime", currentSkillCastTime);
                return;
            }
        }

        // Not holding the weapon: if an action or the holding flag is still set, cancel and clear
        // the flag, so the next tick with the weapon starts from a fresh baseline.
        if (!holdingWeapon) {
            if (active || data.getBoolean("FresutWeaponHolding")) {
                cancelActive(player, data);
                data.putInt("FresutWeaponState", STATE_IDLE);
                data.putBoolean("FresutWeaponHolding", false);
            }

            return;
        }

        // While the weapon is held, all baselines are refreshed every tick, so the checks above
        // only see a change made during an active action.
        data.putBoolean("FresutWeaponHolding", true);
        data.putInt("FresutWeaponLastSlot", currentHotbarSlot);
        data.putInt("FresutWeaponLastSet", currentSet);
        data.putLong("FresutWeaponLastSkillCastTime", currentSkillCastTime);

        // The click events set FresutLClickBuffer to 5, and leftClicked reads the value before
        // this decrement. A press therefore stays usable for 5 ticks: one made up to 5 ticks
        // before the delay or lock ends still fires.
        int lClickBuffer = data.getInt("FresutLClickBuffer");
        if (lClickBuffer > 0)
            data.putInt("FresutLClickBuffer", lClickBuffer - 1);

        boolean leftClicked = lClickBuffer > 0;

        // The swing fields are reset every tick while the weapon is held, as each click handler
        // also does.
        player.swinging = false;
        player.swingTime = 0;

        state = data.getInt("FresutWeaponState");

        // When idle, a buffered press fires only if delay, animation and lock are all clear. The
        // buffer is then zeroed, so one press gives one shot.
        if (state == STATE_IDLE) {
            if (leftClicked && data.getInt("FresutWeaponLClickDelay") <= 0 && data.getInt("FresutWeaponLAnimTimer") <= 0
                    && data.getInt("FresutWeaponShoot2Lock") <= 0) {
                data.putInt("FresutLClickBuffer", 0);
                startLeftShot(player);
            }

            return;
        }

        if (state == STATE_R_AIM) {
            // Aiming roots the player with slowness at amplifier 255 for 5 ticks, renewed every
            // tick, and zeroes horizontal velocity. hurtMarked makes the server send the changed
            // velocity to the client.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 255, false, false, false));
            player.setDeltaMovement(0.0D, player.getDeltaMovement().y, 0.0D);
            player.hurtMarked = true;

            int activeTimer = data.getInt("FresutWeaponRActiveTimer");
            // When the 300-tick limit runs out the aim is cancelled, not released, so no bullet,
            // gauge cost or cooldown follows.
            if (activeTimer <= 0) {
                cancelActive(player, data);
                return;
            }

            data.putInt("FresutWeaponRActiveTimer", activeTimer - 1);

            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();

            // The guide line is drawn each tick from 1 to 39.5 blocks at half-block spacing, 78
            // points. Its length is fixed and does not follow the level-based range.
            for (double i = 1.0D; i < 40.0D; i += 0.5D) {
                Vec3 dot = start.add(look.scale(i));

                LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.8F, 0.1F, 1.0F), 0.16F), dot.x, dot.y, dot.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            // Refreshing every tick keeps the outline on entities now under the line and drops it
            // from those that have left.
            setGlowTargets(world, player, scanPiercingAimTargets(world, player));
            playTwoLoop(player, data);

            // Once item use has ended, the shot fires here. onRightClickStop may get there first;
            // whichever runs second finds the state already idle and does nothing.
            if (!player.isUsingItem())
                releaseRightClick(player, data);
        }
    }

    /**
     * Keeps one item display showing the weapon in front of the player. A stored UUID is reused
     * only while it still resolves to a display tagged FresutWPVisual. Otherwise a new display is
     * built, tagged, given this player as OwnerUUID, and its UUID is stored.
     */
    private static void spawnOrUpdateWeaponDisplay(ServerPlayer player) {
        CompoundTag data = pData(player);
        ServerLevel world = player.serverLevel();
        Display.ItemDisplay display = null;

        if (data.hasUUID("FresutWPDisplayUUID")) {
            Entity e = world.getEntity(data.getUUID("FresutWPDisplayUUID"));

            if (e instanceof Display.ItemDisplay itemDisplay && itemDisplay.getTags().contains("FresutWPVisual")) {
                display = itemDisplay;
            } else {
                data.remove("FresutWPDisplayUUID");
            }
        }

        if (display == null) {
            cleanupDuplicateWeaponDisplays(player, null);

            display = EntityType.ITEM_DISPLAY.create(world);
            if (display == null)
                return;

            // The display is set up by saving its default NBT, replacing the item and
            // transformation entries, then loading it back. The result shows this weapon at 0.85
            // scale with identity rotations.
            CompoundTag tag = new CompoundTag();
            display.saveWithoutId(tag);

            CompoundTag itemNbt = new CompoundTag();
            itemNbt.putString("id", getFresutWPItemId().toString());
            itemNbt.putInt("count", 1);
            tag.put("item", itemNbt);

            CompoundTag trans = new CompoundTag();
            trans.put("scale", floatList3(0.85F, 0.85F, 0.85F));
            trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
            trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
            trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
            tag.put("transformation", trans);

            display.load(tag);
            display.setNoGravity(true);
            display.addTag("FresutWPVisual");
            display.getPersistentData().putUUID("OwnerUUID", player.getUUID());

            world.addFreshEntity(display);
            data.putUUID("FresutWPDisplayUUID", display.getUUID());
        }

        // Every 10 ticks, strays owned by this player other than the kept display are discarded.
        if (player.tickCount % 10 == 0)
            cleanupDuplicateWeaponDisplays(player, display);

        Vec3 look = player.getLookAngle().normalize();
        // Horizontal right-hand vector, perpendicular to the look direction. Looking straight up
        // or down makes it almost zero, so it falls back to a direction built from yaw plus 90.
        Vec3 right = new Vec3(-look.z, 0.0D, look.x);
        if (right.lengthSqr() < 0.001D)
            right = Vec3.directionFromRotation(0.0F, player.getYRot() + 90.0F);

        right = right.normalize();

        // Placed 0.72 blocks ahead of the eyes, 0.34 to the right and 0.28 down, then turned to
        // the player's yaw and pitch.
        Vec3 pos = player.getEyePosition()
                .add(look.scale(0.72D))
                .add(right.scale(0.34D))
                .add(0.0D, -0.28D, 0.0D);

        display.setPos(pos.x, pos.y, pos.z);
        display.setYRot(player.getYRot());
        display.setXRot(player.getXRot());
        display.hurtMarked = true;
    }

    /**
     * Discards the stored display only if it still carries the visual tag, and forgets the UUID
     * whether or not the entity was found.
     */
    private static void removeWeaponDisplay(ServerPlayer player) {
        CompoundTag data = pData(player);
        ServerLevel world = player.serverLevel();

        if (data.hasUUID("FresutWPDisplayUUID")) {
            Entity e = world.getEntity(data.getUUID("FresutWPDisplayUUID"));

            if (e != null && e.getTags().contains("FresutWPVisual"))
                e.discard();

            data.remove("FresutWPDisplayUUID");
        }
    }

    /**
     * Checks tagged displays within 256 blocks of the player and discards those owned by this
     * player or with no OwnerUUID. Displays of other owners survive, and so does keep; passing
     * null discards every match.
     */
    private static void cleanupDuplicateWeaponDisplays(ServerPlayer player, Display.ItemDisplay keep) {
        ServerLevel world = player.serverLevel();

        for (Display.ItemDisplay display : world.getEntitiesOfClass(Display.ItemDisplay.class, player.getBoundingBox().inflate(256.0D))) {
            if (!display.getTags().contains("FresutWPVisual"))
                continue;

            CompoundTag d = display.getPersistentData();

            boolean ownerMissing = !d.hasUUID("OwnerUUID");
            boolean ownerIsPlayer = !ownerMissing && d.getUUID("OwnerUUID").equals(player.getUUID());
            if (!ownerMissing && !ownerIsPlayer)
                continue;

            if (keep != null && display.getUUID().equals(keep.getUUID()))
                continue;

            display.discard();
        }
    }

    /**
     * Forgets the stored display UUID and clears every matching stray near the player. Used on
     * login so no earlier display stays behind.
     */
    private static void hardResetWeaponDisplays(ServerPlayer player) {
        CompoundTag data = pData(player);
        data.remove("FresutWPDisplayUUID");
        cleanupDuplicateWeaponDisplays(player, null);
    }

    @SubscribeEvent
    public static void onFresutLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            hardResetWeaponDisplays(player);
            pData(player).remove("FresutWPDisplaySpawnDelay");
        }
    }

    @SubscribeEvent
    public static void onFresutLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logout clears glow and team from aimed targets and removes the display. It then
            // deletes the state, timer and animation keys so the next login starts idle.
            // FresutWeaponRCooldown is among the keys left in the data.
            clearGlowTargets(player.serverLevel(), player);
            removeWeaponDisplay(player);

            pData(player).remove("FresutWeaponState");
            pData(player).remove("FresutWeaponLAnimTimer");
            pData(player).remove("FresutWeaponShoot2Lock");
            pData(player).remove("FresutWeaponLClickDelay");
            pData(player).remove("FresutWPDisplaySpawnDelay");
            pData(player).remove("FresutWeaponAnimState");
            pData(player).remove("FresutWeaponAnimRefresh");
        }
    }

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!isFresutWP(player.getItemInHand(InteractionHand.MAIN_HAND)))
            return;

        CompoundTag data = pData(player);
        // Only buffers the press; the tick fires it within the next 5 ticks once the weapon is
        // idle and ready.
        data.putInt("FresutLClickBuffer", 5);

        player.swinging = false;
        player.swingTime = 0;
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!isFresutWP(player.getItemInHand(InteractionHand.MAIN_HAND)))
            return;

        // Cancelling stops the click from acting on the block; the press is buffered like an empty
        // click.
        event.setCanceled(true);

        CompoundTag data = pData(player);
        data.putInt("FresutLClickBuffer", 5);

        player.swinging = false;
        player.swingTime = 0;
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!isFresutWP(player.getItemInHand(InteractionHand.MAIN_HAND)))
            return;

        // Melee is cancelled, so the weapon never deals contact damage; the press becomes a
        // buffered shot instead.
        event.setCanceled(true);

        CompoundTag data = pData(player);
        data.putInt("FresutLClickBuffer", 5);

        player.swinging = false;
        player.swingTime = 0;
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide())
            return;

        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!isFresutWP(event.getItemStack()))
            return;

        CompoundTag data = pData(player);

        // Right click is refused while on cooldown, while already aiming, or during either
        // post-shot window. The event is cancelled so the item's own use does not run.
        if (data.getInt("FresutWeaponRCooldown") > 0 || data.getInt("FresutWeaponState") == STATE_R_AIM
                || data.getInt("FresutWeaponLAnimTimer") > 0 || data.getInt("FresutWeaponShoot2Lock") > 0) {
            event.setCanceled(true);
            return;
        }

        // Starting item use here raises LivingEntityUseItemEvent.Start, where the aim is set up.
        // Cancelling with CONSUME replaces the normal use result.
        player.startUsingItem(event.getHand());
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    @SubscribeEvent
    public static void onRightClickStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!isFresutWP(event.getItem()))
            return;

        CompoundTag data = pData(player);

        // Same gates as onRightClickItem except the aim check; cancelling here refuses the item
        // use.
        if (data.getInt("FresutWeaponRCooldown") > 0 || data.getInt("FresutWeaponLAnimTimer") > 0
                || data.getInt("FresutWeaponShoot2Lock") > 0) {
            event.setCanceled(true);
            return;
        }

        // Enters aim with the 300-tick limit and fresh baselines, so a slot, set or skill-time
        // change during the hold cancels it.
        data.putInt("FresutWeaponState", STATE_R_AIM);
        data.putInt("FresutWeaponRActiveTimer", R_ACTIVE_MAX);
        data.putInt("FresutWeaponLastSlot", player.getInventory().selected);
        data.putInt("FresutWeaponLastSet", data.getInt("ActiveLostSagaSlot"));
        data.putLong("FresutWeaponLastSkillCastTime", data.getLong("LsLastSkillCastTime"));

        forcePlayTwo(player, data);
        // A duration of 72000 ticks keeps the item in use until release; the 300-tick active timer
        // is what actually ends a long hold.
        event.setDuration(72000);
    }

    @SubscribeEvent
    public static void onRightClickStop(LivingEntityUseItemEvent.Stop event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (!isFresutWP(event.getItem()))
            return;

        CompoundTag data = pData(player);

        // A stop that follows cancelActive is consumed here: the flag is cleared and no shot
        // fires.
        if (data.getBoolean("FresutWeaponCanceling")) {
            data.putBoolean("FresutWeaponCanceling", false);
            return;
        }

        // A normal release while aiming fires through releaseRightClick. That method sets idle
        // first, so the tick's own release check does nothing afterwards.
        if (data.getInt("FresutWeaponState") == STATE_R_AIM)
            releaseRightClick(player, data);
    }

    /**
     * Starts the shoot2 animation with its 7-tick timer and the 24-tick delay, spawns a
     * non-piercing black bullet, plays a sound and refreshes the baselines.
     */
    private static void startLeftShot(ServerPlayer player) {
        CompoundTag data = pData(player);

        forcePlayShoot2(player, data);

        data.putInt("FresutWeaponLAnimTimer", SHOOT2_TICKS);
        data.putInt("FresutWeaponLClickDelay", L_CLICK_DELAY_TICKS);

        // Damage is the level-scaled value times one plus the damage bonus. For example, level 1
        // with a 0.2 bonus gives 5 × 1.2 = 6 damage over 12 blocks.
        spawnStraightBullet(player, false, getLeftDamage(getGearLevel(player.getItemInHand(InteractionHand.MAIN_HAND)))
                * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)),
                getLeftRange(getGearLevel(player.getItemInHand(InteractionHand.MAIN_HAND))));

        ServerLevel world = (ServerLevel) player.level();
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.55F, 2.0F);

        data.putInt("FresutWeaponLastSlot", player.getInventory().selected);
        data.putInt("FresutWeaponLastSet", data.getInt("ActiveLostSagaSlot"));
        data.putLong("FresutWeaponLastSkillCastTime", data.getLong("LsLastSkillCastTime"));
    }

    /**
     * Ends an aim. If a cancel is pending, it only clears the flag and goes idle. Otherwise glow
     * is cleared, the state goes idle and the aim animation stops before any gauge is spent.
     */
    private static void releaseRightClick(ServerPlayer player, CompoundTag data) {
        if (data.getBoolean("FresutWeaponCanceling")) {
            data.putBoolean("FresutWeaponCanceling", false);
            setStateIdle(player, data, false);
            return;
        }

        clearGlowTargets((ServerLevel) player.level(), player);

        data.putInt("FresutWeaponState", STATE_IDLE);
        data.remove("FresutWeaponRActiveTimer");

        LsstopProcedure.execute(player);
        // LsstopProcedure has just run, so the state is set to none directly and forcePlayShoot2
        // below skips a second stop.
        data.putInt("FresutWeaponAnimState", ANIM_NONE);

        // Without enough gauge the release ends here with no bullet and no cooldown, so right
        // click can be tried again at once.
        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) {
            stopAnim(player, data);
            return;
        }

        int lvl = getGearLevel(player.getItemInHand(InteractionHand.MAIN_HAND));
        int rCd = getRightCooldownTicks(lvl);

        // The cooldown is written to player data, which gates right click, and is also applied as
        // the item cooldown.
        data.putInt("FresutWeaponRCooldown", rCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.FRESUT_WP.get(), rCd);

        forcePlayShoot2(player, data);
        // The shot lock blocks left and right input for 7 ticks and, when it ends, stops the
        // shoot2 animation.
        data.putInt("FresutWeaponShoot2Lock", SHOOT2_TICKS);

        // Example: level 30 with no bonus fires a piercing purple bullet for 40 damage over 48
        // blocks.
        spawnStraightBullet(player, true,
                getRightDamage(lvl) * (1.0F + GlobalSkillDamageHelper.getDamageBonus(player)), getRightRange(lvl));

        ServerLevel world = (ServerLevel) player.level();
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS,
                1.0F, 1.5F);
    }

    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        // Jumping while aiming keeps horizontal velocity but zeroes the upward part, so the player
        // stays planted.
        if (pData(player).getInt("FresutWeaponState") == STATE_R_AIM)
            player.setDeltaMovement(player.getDeltaMovement().x, 0.0D, player.getDeltaMovement().z);
    }

    /**
     * Creates a bullet as a small item display 1.35 blocks ahead of the eyes, pointed along the
     * look vector. The persistent data written below drives its movement, range, damage and hits;
     * tickStraightBullet reads it each tick.
     */
    private static void spawnStraightBullet(ServerPlayer player, boolean purple, float damage, float range) {
        ServerLevel world = (ServerLevel) player.level();
        Display.ItemDisplay bullet = EntityType.ITEM_DISPLAY.create(world);

        if (bullet == null)
            return;

        Vec3 look = player.getLookAngle().normalize();
        Vec3 spawn = player.getEyePosition().add(look.scale(1.35D));

        CompoundTag tag = new CompoundTag();
        bullet.saveWithoutId(tag);

        CompoundTag itemNbt = new CompoundTag();
        // Shows the mecha_orb item at 0.2 scale, built with the same save, edit and load steps as
        // the weapon display.
        itemNbt.putString("id", "lost_saga_item:mecha_orb");
        itemNbt.putInt("count", 1);
        tag.put("item", itemNbt);

        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(0.20F, 0.20F, 0.20F));
        trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
        trans.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        trans.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
        tag.put("transformation", trans);

        bullet.load(tag);
        bullet.setPos(spawn.x, spawn.y, spawn.z);
        // Yaw and pitch in degrees, using 180/π as the factor. The minus 90 fits the entity
        // convention where yaw 0 faces +Z: a look straight along +Z gives atan2 = 90, so yaw is 0.
        bullet.setYRot((float) (Math.atan2(look.z, look.x) * 57.29577951308232D) - 90.0F);
        bullet.setXRot((float) -(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)) * 57.29577951308232D));
        bullet.setNoGravity(true);

        bullet.addTag("fresut_weapon_straight_bullet");

        CompoundTag bData = bullet.getPersistentData();
        bData.putUUID("OwnerUUID", player.getUUID());
        bData.putDouble("DirX", look.x);
        bData.putDouble("DirY", look.y);
        bData.putDouble("DirZ", look.z);
        bData.putInt("Life", BULLET_LIFE);
        bData.putFloat("BulletDamage", damage);
        bData.putFloat("BulletRange", range);
        bData.putDouble("Travelled", 0.0D);
        bData.putBoolean("PurpleBullet", purple);
        // Right shots are both purple and piercing; left shots are neither. HitTargets starts
        // empty and collects struck UUIDs, so a piercing bullet damages each entity only once.
        bData.putBoolean("Piercing", purple);
        bData.putString("HitTargets", "");

        world.addFreshEntity(bullet);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();

        if (e.level().isClientSide())
            return;

        // Bullets are found by tag alone, so they keep moving after the owner leaves. Without a
        // resolved owner the hit code records targets but deals no damage.
        if (e instanceof Display.ItemDisplay bullet && bullet.getTags().contains("fresut_weapon_straight_bullet"))
            tickStraightBullet(bullet);

        // A weapon display removes itself when it has no owner UUID, when the owner is not a
        // server player in this level, or when the owner's main hand no longer holds the weapon.
        if (e instanceof Display.ItemDisplay display && display.getTags().contains("FresutWPVisual")) {
            CompoundTag data = display.getPersistentData();

            if (!(display.level() instanceof ServerLevel world) || !data.hasUUID("OwnerUUID")) {
                display.discard();
                return;
            }

            Entity owner = world.getEntity(data.getUUID("OwnerUUID"));

            if (!(owner instanceof ServerPlayer player) || !isFresutWP(player.getItemInHand(InteractionHand.MAIN_HAND)))
                display.discard();
        }
    }

    private static void tickStraightBullet(Display.ItemDisplay bullet) {
        if (!(bullet.level() instanceof ServerLevel world))
            return;

        CompoundTag data = bullet.getPersistentData();
        int life = data.getInt("Life");

        // Life is a backstop at 42 ticks; the bullet puffs and is removed.
        if (life <= 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, bullet.getX(), bullet.getY(), bullet.getZ(), 5, 0.1D, 0.1D,
                    0.1D, 0.05D);

            bullet.discard();
            return;
        }

        data.putInt("Life", life - 1);

        // The owner is looked up by UUID in this level every tick and is null if absent.
        Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;

        boolean purple = data.getBoolean("PurpleBullet");
        boolean piercing = data.getBoolean("Piercing");

        Vec3 oldPos = bullet.position();
        // The stored direction is normalised again. Travelled distance against range, at least 1
        // block, is what normally ends a bullet.
        Vec3 dir = new Vec3(data.getDouble("DirX"), data.getDouble("DirY"), data.getDouble("DirZ")).normalize();

        double range = Math.max(1.0D, data.getFloat("BulletRange"));
        double travelled = data.getDouble("Travelled");

        if (travelled >= range) {
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, bullet.getX(), bullet.getY(), bullet.getZ(), 5, 0.1D, 0.1D,
                    0.1D, 0.05D);

            bullet.discard();
            return;
        }

        // The last step is shortened so travel ends exactly at range, e.g. 0.9 blocks for range 12
        // after six full steps.
        double step = Math.min(BULLET_SPEED, range - travelled);
        Vec3 newPos = oldPos.add(dir.scale(step));

        data.putDouble("Travelled", travelled + step);

        // Position and rotation are set directly each tick rather than through velocity, so the
        // bullet has no physics.
        bullet.setPos(newPos.x, newPos.y, newPos.z);
        bullet.setYRot((float) (Math.atan2(dir.z, dir.x) * 57.29577951308232D) - 90.0F);
        bullet.setXRot((float) -(Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * 57.29577951308232D));

        spawnBulletTrail(world, oldPos, newPos, purple);

        // HitTargets is stored as a comma-separated string in persistent data between ticks and
        // rebuilt into a set here.
        String hitRaw = data.getString("HitTargets");
        Set<String> hitTargets = new HashSet<>();

        if (!hitRaw.isEmpty()) {
            for (String id : hitRaw.split(",")) {
                if (!id.isEmpty())
                    hitTargets.add(id);
            }
        }

        // The candidate box spans both ends of this tick's step, padded by 0.55. The exact test is
        // a segment clip against each target's box grown by 0.45.
        AABB hitBox = new AABB(Math.min(oldPos.x, newPos.x) - 0.55D, Math.min(oldPos.y, newPos.y) - 0.55D,
                Math.min(oldPos.z, newPos.z) - 0.55D, Math.max(oldPos.x, newPos.x) + 0.55D,
                Math.max(oldPos.y, newPos.y) + 0.55D, Math.max(oldPos.z, newPos.z) + 0.55D);

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);

        for (LivingEntity target : targets) {
            if (!target.isAlive() || target instanceof ArmorStand)
                continue;

            // Allies are skipped before being recorded, so they never enter HitTargets.
            if (owner != null && isAlly(target, owner))
                continue;

            String id = target.getStringUUID();
            if (hitTargets.contains(id))
                continue;

            if (!target.getBoundingBox().inflate(0.45D).clip(oldPos, newPos).isPresent())
                continue;

            // A target is recorded before it is damaged, so a piercing bullet hits it only once
            // across all its ticks.
            hitTargets.add(id);

            if (owner == null || isAlly(target, owner))
                continue;

            // Invulnerability frames are reset so the hit lands even right after other damage. The
            // damage counts as a player attack by the owner and is clamped at 0.
            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(owner), Math.max(0.0F, data.getFloat("BulletDamage")));

            // Knockback points from the step's start to the target, or along the bullet when the
            // two overlap: 0.75 horizontally and a fixed 0.35 upward.
            Vec3 knock = target.position().subtract(oldPos);
            if (knock.lengthSqr() < 0.001D)
                knock = dir;

            knock = knock.normalize();
            target.setDeltaMovement(knock.x * 0.75D, 0.35D, knock.z * 0.75D);
            target.hurtMarked = true;

            if (purple) {
                LostSagaParticleHelper.force(world, PURPLE_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                        target.getZ(), 16, 0.35D, 0.40D, 0.35D, 0.08D);

                LostSagaParticleHelper.force(world, MAGENTA_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                        target.getZ(), 16, 0.35D, 0.40D, 0.35D, 0.08D);
            } else {
                LostSagaParticleHelper.force(world, BLACK_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                        target.getZ(), 22, 0.35D, 0.40D, 0.35D, 0.08D);
            }

            world.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.55F,
                    purple ? 1.7F : 2.0F);

            // A left bullet stops at its first valid hit and returns before HitTargets is saved,
            // since the bullet is discarded anyway.
            if (!piercing) {
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, bullet.getX(), bullet.getY(), bullet.getZ(), 8, 0.12D, 0.12D,
                        0.12D, 0.04D);

                bullet.discard();
                return;
            }
        }

        // Piercing bullets save the grown set for the next tick's checks.
        data.putString("HitTargets", String.join(",", hitTargets));
    }

    /**
     * Lays dust along the step at about five points per block, with at least two intervals. A full
     * 1.85-block step gives ceil(9.25) = 10 intervals, or 11 points; right shots place both purple
     * and magenta at each point.
     */
    private static void spawnBulletTrail(ServerLevel world, Vec3 oldPos, Vec3 newPos, boolean purple) {
        double travelDist = oldPos.distanceTo(newPos);
        int steps = (int) Math.max(2.0D, Math.ceil(travelDist * 5.0D));

        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;

            double px = oldPos.x + ((newPos.x - oldPos.x) * t);
            double py = oldPos.y + ((newPos.y - oldPos.y) * t);
            double pz = oldPos.z + ((newPos.z - oldPos.z) * t);

            if (purple) {
                LostSagaParticleHelper.force(world, PURPLE_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);

                LostSagaParticleHelper.force(world, MAGENTA_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            } else {
                LostSagaParticleHelper.force(world, BLACK_DUST, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * If another animation was last recorded, this restarts the aim animation. Otherwise it
     * re-runs LsfresuttwoProcedure each time the counter falls from 20 past 0, which is once every
     * 21 ticks.
     */
    private static void playTwoLoop(ServerPlayer player, CompoundTag data) {
        if (data.getInt("FresutWeaponAnimState") != ANIM_TWO) {
            forcePlayTwo(player, data);
            return;
        }

        int refresh = data.getInt("FresutWeaponAnimRefresh");

        if (refresh <= 0) {
            data.putInt("FresutWeaponAnimRefresh", TWO_LOOP_REFRESH);
            LsfresuttwoProcedure.execute(player);
        } else {
            data.putInt("FresutWeaponAnimRefresh", refresh - 1);
        }
    }

    /**
     * Stops whatever is recorded, records shoot2 and drops the refresh counter, since this
     * animation is not looped.
     */
    private static void forcePlayShoot2(ServerPlayer player, CompoundTag data) {
        if (data.getInt("FresutWeaponAnimState") != ANIM_NONE)
            LsstopProcedure.execute(player);

        data.putInt("FresutWeaponAnimState", ANIM_SHOOT2);
        data.remove("FresutWeaponAnimRefresh");

        Lsfresutshoot2Procedure.execute(player);
    }

    /**
     * Stops any recorded animation, then starts the aim procedure with a fresh refresh counter.
     */
    private static void forcePlayTwo(ServerPlayer player, CompoundTag data) {
        if (data.getInt("FresutWeaponAnimState") != ANIM_NONE)
            LsstopProcedure.execute(player);

        data.putInt("FresutWeaponAnimState", ANIM_TWO);
        data.putInt("FresutWeaponAnimRefresh", TWO_LOOP_REFRESH);

        LsfresuttwoProcedure.execute(player);
    }

    /**
     * Stops only when something is recorded, so repeated calls run LsstopProcedure at most once.
     */
    private static void stopAnim(ServerPlayer player, CompoundTag data) {
        if (data.getInt("FresutWeaponAnimState") != ANIM_NONE)
            LsstopProcedure.execute(player);

        data.putInt("FresutWeaponAnimState", ANIM_NONE);
        data.remove("FresutWeaponAnimRefresh");
    }

    /**
     * Aborts any action without firing. An aim is ended through the Canceling flag, which the next
     * onRightClickStop or releaseRightClick consumes instead of shooting. Timers and delay are
     * cleared so a left shot can follow at once, but the right cooldown stays.
     */
    private static void cancelActive(ServerPlayer player, CompoundTag data) {
        if (data.getInt("FresutWeaponState") == STATE_R_AIM) {
            data.putBoolean("FresutWeaponCanceling", true);
            clearGlowTargets((ServerLevel) player.level(), player);
            player.stopUsingItem();
        }

        stopAnim(player, data);

        data.remove("FresutWeaponShoot2Lock");
        data.remove("FresutWeaponLAnimTimer");
        data.remove("FresutWeaponLClickDelay");

        setStateIdle(player, data, true);
    }

    /**
     * Shared end state: idle, no aim timer and no buffered press. alreadyStopped skips stopAnim
     * when the caller has just run it.
     */
    private static void setStateIdle(ServerPlayer player, CompoundTag data, boolean alreadyStopped) {
        if (!alreadyStopped)
            stopAnim(player, data);

        data.putInt("FresutWeaponState", STATE_IDLE);
        data.remove("FresutWeaponRActiveTimer");
        data.remove("FresutLClickBuffer");
    }

    /**
     * Client-only listener at lowest priority, so it runs after other tooltip listeners have added
     * their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FresutWPTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.FRESUT_WP.get())
                return;

            // Attribute, hand and tool lines are removed by matching their English text.
            event.getToolTip().removeIf(c -> {
                String s = c.getString();
                return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("Entity Interaction Range")
                        || s.contains("Entity Reach") || s.contains("When in Main Hand") || s.contains("When in Off Hand")
                        || s.contains("Tool") || s.contains("Tier:");
            });

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            // Same clamp as getGearLevel; the stat functions then raise 0 to 1 as elsewhere.
            int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
            // The bonus is a fraction shown as a whole percent, e.g. 0.25 shows as +25%; nothing
            // is shown when the bonus is 0.
            String bonusText = bonusDmg > 0.0F ? " \u00A7a(+" + (int) (bonusDmg * 100.0F) + "%)" : "";

            // Index 0, the item name line, is replaced by the name with the gear level.
            event.getToolTip().set(0, Component.literal("\u00A7dFreishutz Musket +" + lvl));

            float lDmg = getLeftDamage(lvl) * (1.0F + bonusDmg);
            float lRange = getLeftRange(lvl);

            float rDmg = getRightDamage(lvl) * (1.0F + bonusDmg);
            float rRange = getRightRange(lvl);
            // Example: level 15 gives 66 ticks, shown as 3.3s.
            float rCd = getRightCooldownTicks(lvl) / 20.0F;

            // Lines are inserted in order from index 1, just below the name.
            int i = 1;

            event.getToolTip().add(i++, Component.literal("\u00A7f\u00A7lL-Click"));
            event.getToolTip().add(i++, Component.literal("\u00A77\u00A7lShoot bullet per second"));
            event.getToolTip().add(i++, Component.literal(" \u00A77DMG: " + clean(lDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" \u00A77RANGE: " + clean(lRange)));

            event.getToolTip().add(i++, Component.literal(""));

            event.getToolTip().add(i++, Component.literal("\u00A7f\u00A7lR-Click"));
            event.getToolTip().add(i++, Component.literal("\u00A77\u00A7lHold and shoot piercing magic bullet"));
            event.getToolTip().add(i++, Component.literal(" \u00A77DMG: " + clean(rDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" \u00A77RANGE: " + clean(rRange)));
            event.getToolTip().add(i++, Component.literal(" \u00A77CD: " + clean(rCd) + "s"));
            event.getToolTip().add(i++, Component.literal("\u00A7e\u00A7lGauge Cost: 1"));
        }
    }
}
