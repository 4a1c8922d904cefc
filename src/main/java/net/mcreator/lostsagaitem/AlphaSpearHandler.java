/*
 * Runs the Alpha Spear's server-side right-click ability and the snare it leaves on a hit. A
 * main-hand right click, on air or on a block, checks the item cooldown and spends gauge. It then
 * finds the nearest living, non-allied, unhexed entity on a 5-block look ray, draws a particle
 * beam and, on a hit, writes hex state into the target's persistent data and spawns a prison
 * entity. Every server entity tick then keeps the prison pinned to its target, or counts down the
 * target's hex while freezing it, restoring its saved gravity and AI at zero. A player tick evicts
 * the spear from the offhand, and a client tooltip shows the level-scaled hex duration.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.mcreator.lostsagaitem.entity.AlphaHexEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsalphashootProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class AlphaSpearHandler {

    /**
     * Gauge spent per cast through LostSagaGaugeHandler.tryConsumeGauge; CD_TICKS of 100 ticks is
     * the 5 seconds the tooltip shows, and HEX_RANGE sets both the targeting ray and the particle
     * beam length.
     */
    private static final double GAUGE_COST = 2.0;
    private static final int CD_TICKS = 100;
    private static final double HEX_RANGE = 5.0;

    /**
     * Reads the GearLevel int from the stack's custom data and clamps it to 0..30; a stack without
     * custom data, or without the key, yields 0.
     */
    private static int getGearLevel(ItemStack stack) {

        return stack.has(DataComponents.CUSTOM_DATA)
                ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")))
                : 0;
    }

    /**
     * Clamps to 1..30, so a gear level of 0 scales exactly like level 1.
     */
    private static int getEffectiveLevel(int lvl) {

        return Math.max(1, Math.min(30, lvl));
    }

    // Linear interpolation from min (level 1) to max (level 30)
    private static float scaleStat(float min, float max, int lvl) {

        int effectiveLvl = getEffectiveLevel(lvl);
        // For min 2, max 3 and level 15 this gives 2 + 14 * (1 / 29), about 2.483.
        return min + ((effectiveLvl - 1) * ((max - min) / 29.0f));
    }

    private static int getHexDurationTicks(int lvl) {

        // Converts the scaled seconds to ticks: level 0 or 1 gives 40, level 15 gives round(49.66)
        // = 50, and level 30 gives 60; the max keeps the result at least 1.
        return Math.max(1, Math.round(scaleStat(2.0f, 3.0f, lvl) * 20.0f));
    }

    private static String clean(float value) {

        // Locale.ROOT keeps the decimal point a dot, and dropping ".0" turns 2.0 into "2" while
        // 2.5 stays "2.5".
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Ordered ally test used to exclude entities from targeting: no owner means no allies, and the
     * owner, team-allied players, pets it owns and all armor stands count as allies.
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

        // Lowercased registry path of the entity type, tested below for the substrings "summon"
        // and "boss".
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

        // These three owner keys are checked for every entity, whatever its type name.
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;

        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;

        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
            return true;

        return false;
    }

    // Moves the spear out of the offhand, since it may only be held in the main hand
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {

        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (player.level().isClientSide())
            return;

        // Compares item type only, so any Alpha Spear stack in the offhand is moved regardless of
        // its gear level.
        if (player.getOffhandItem().getItem() == LostSagaItemModItems.ALPHA_SPEAR.get()) {

            // The copy is taken before the slot is cleared so the stack survives the clear; if the
            // inventory cannot take it, it is dropped into the world instead.
            ItemStack offhand = player.getOffhandItem().copy();

            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

            if (!player.getInventory().add(offhand))
                player.drop(offhand, false);

            // The true flag shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("§cAlpha Spear is a 1-Handed Weapon!"), true);
        }
    }

    /**
     * Handles right clicks in the air; the block variant below does the same for clicks on blocks,
     * so the ability fires either way.
     */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {

        if (event.getLevel().isClientSide())
            return;

        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        ItemStack stack = event.getItemStack();

        if (stack.getItem() != LostSagaItemModItems.ALPHA_SPEAR.get())
            return;

        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        boolean success = castAlphaSpear(player, stack);

        // Cancelled even when the cast fails, so a click during cooldown or with too little gauge
        // still blocks the item's default use and reports FAIL.
        event.setCanceled(true);

        event.setCancellationResult(success ? InteractionResult.SUCCESS : InteractionResult.FAIL);

    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {

        if (event.getLevel().isClientSide())
            return;

        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        ItemStack stack = event.getItemStack();

        if (stack.getItem() != LostSagaItemModItems.ALPHA_SPEAR.get())
            return;

        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        boolean success = castAlphaSpear(player, stack);

        event.setCanceled(true);

        event.setCancellationResult(success ? InteractionResult.SUCCESS : InteractionResult.FAIL);

    }

    /**
     * The cooldown is checked before gauge is spent, so a click during cooldown costs nothing;
     * gauge is spent before the target search, so a miss still spends it and starts the cooldown.
     */
    private static boolean castAlphaSpear(ServerPlayer player, ItemStack stack) {

        if (player.getCooldowns().isOnCooldown(LostSagaItemModItems.ALPHA_SPEAR.get()))
            return false;

        if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST))
            return false;

        ServerLevel world = player.serverLevel();

        // May be null on a miss; the beam, sound and cooldown still happen.
        LivingEntity target = findHexTarget(player, world);

        int lvl = getGearLevel(stack);
        int duration = getHexDurationTicks(lvl);

        LsalphashootProcedure.execute(player);

        executeAlphaShoot(player, target, duration);

        // The cooldown is keyed on the item, so every Alpha Spear stack the player holds shares
        // it.
        player.getCooldowns().addCooldown(LostSagaItemModItems.ALPHA_SPEAR.get(), CD_TICKS);

        return true;
    }

    // Closest living non-ally along the look ray that is not already hexed
    private static LivingEntity findHexTarget(ServerPlayer player, ServerLevel world) {

        // A 5-block segment from the eyes along the look vector; each candidate's box, padded by
        // 0.3, must intersect this segment.
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(HEX_RANGE));

        // Coarse pre-filter: the player's box stretched along the look direction and grown by one
        // block, so only nearby entities are clip-tested.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(look.scale(HEX_RANGE))
                .inflate(1.0);

        LivingEntity hitTarget = null;
        double closestDist = Double.MAX_VALUE;

        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, searchBox)) {
            if (!entity.isAlive())
                continue;

            // The caster itself falls inside the search box and is skipped here, because isAlly
            // treats the owner as an ally.
            if (isAlly(entity, player))
                continue;

            if (isHexActive(entity))
                continue;

            // clip returns an empty Optional when the segment misses the padded box.
            if (entity.getBoundingBox().inflate(0.3).clip(start, end).isEmpty())
                continue;

            // Squared distance from the player's position keeps the same ordering as real distance
            // without a square root.
            double dist = player.distanceToSqr(entity);

            if (dist < closestDist) {
                closestDist = dist;
                hitTarget = entity;
            }
        }

        return hitTarget;
    }

    /**
     * Any one marker counts as hexed; if only one is left, onEntityTick still sees the entity as
     * hexed, finds AlphaHexTicks at 0 and runs cleanupHex.
     */
    private static boolean isHexActive(LivingEntity target) {

        CompoundTag data = target.getPersistentData();

        return data.getBoolean("AlphaHexActive")
                || data.getInt("AlphaHexTicks") > 0
                || target.getTags().contains("AlphaHexSnared");
    }

    private static void executeAlphaShoot(ServerPlayer player, LivingEntity hitTarget, int durationTicks) {

        ServerLevel world = player.serverLevel();

        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        // Samples the look ray every 0.2 blocks out to HEX_RANGE, placing one still particle and
        // one slightly spread particle at each point.
        for (double i = 0; i <= HEX_RANGE; i += 0.2) {

            Vec3 p = start.add(look.scale(i));

            LostSagaParticleHelper.force(world, ParticleTypes.GLOW, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
            LostSagaParticleHelper.force(world, ParticleTypes.GLOW, p.x, p.y, p.z, 1, 0.01, 0.01, 0.01, 0.0);
        }

        // A null player argument makes the sound audible to every nearby player, the caster
        // included.
        world.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS,
                1.0f,
                2.0f);

        if (hitTarget == null || !hitTarget.isAlive())
            return;

        // Guards against a target that became hexed between the search and this call.
        if (isHexActive(hitTarget))
            return;

        world.playSound(
                null,
                hitTarget.blockPosition(),
                SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS,
                1.0f,
                0.5f);

        applyAlphaHexSnare(world, player, hitTarget, durationTicks);
    }

    /**
     * Writes the hex state that onEntityTick later drives, freezes the target at once, and links
     * it to a new prison entity in both directions.
     */
    private static void applyAlphaHexSnare(
            ServerLevel world,
            ServerPlayer owner,
            LivingEntity target,
            int durationTicks) {

        if (isHexActive(target))
            return;

        CompoundTag data = target.getPersistentData();

        data.putBoolean("AlphaHexActive", true);
        data.putInt("AlphaHexTicks", durationTicks);
        data.putUUID("AlphaHexOwnerUUID", owner.getUUID());

        // Remember the original state so it can be restored when the hex ends
        if (!data.contains("AlphaHexSavedNoGravity"))
            data.putBoolean("AlphaHexSavedNoGravity", target.isNoGravity());

        if (target instanceof Mob mob && !data.contains("AlphaHexSavedNoAi"))
            data.putBoolean("AlphaHexSavedNoAi", mob.isNoAi());

        target.addTag("AlphaHexSnared");

        // Lasts durationTicks + 5 so the stun outlasts the countdown; tickHexTarget refreshes it
        // each tick and cleanupHex removes it explicitly.
        target.addEffect(new MobEffectInstance(
                LostSagaItemModMobEffects.LOST_SAGA_STUN,
                durationTicks + 5,
                0,
                false,
                false,
                false));

        target.setDeltaMovement(0.0, 0.0, 0.0);
        target.setNoGravity(true);
        target.fallDistance = 0.0f;
        // Marks the velocity change to be sent to clients so the zeroed motion shows at once.
        target.hurtMarked = true;

        // Clearing the target and the last attacker and stopping navigation keeps the mob from
        // resuming a chase, with AI off, while the hex lasts.
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
        }

        // If create returns null, the target is still snared but has no AlphaHexEntityUUID, and
        // cleanupHex then has no prison to discard.
        AlphaHexEntity hex = LostSagaItemModEntities.ALPHA_HEX.get().create(world);

        if (hex != null) {

            hex.setPos(target.getX(), target.getY(), target.getZ());

            hex.setNoGravity(true);
            hex.setInvulnerable(true);
            hex.addTag("AlphaHexPrison");

            // The prison finds its target through HexTarget, while the target stores the prison's
            // UUID below so cleanupHex can discard it.
            hex.getPersistentData().putUUID("HexTarget", target.getUUID());
            hex.getPersistentData().putInt("HexLife", durationTicks);

            world.addFreshEntity(hex);

            data.putUUID("AlphaHexEntityUUID", hex.getUUID());
        }
    }

    /**
     * Runs for every entity on every server tick: tagged prison entities are handled first and
     * return early, and any other living entity carrying hex markers is counted down.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {

        Entity entity = event.getEntity();

        if (entity.level().isClientSide())
            return;

        // The cast holds because client-side levels have already returned above.
        ServerLevel world = (ServerLevel) entity.level();

        if (entity instanceof AlphaHexEntity hex && hex.getTags().contains("AlphaHexPrison")) {
            tickHexEntity(world, hex);
            return;
        }

        if (entity instanceof LivingEntity living && isHexActive(living))
            tickHexTarget(world, living);
    }

    private static void tickHexEntity(ServerLevel world, AlphaHexEntity hex) {

        CompoundTag data = hex.getPersistentData();

        int life = data.getInt("HexLife");

        // A prison with no life left or no recorded target is removed straight away.
        if (life <= 0 || !data.hasUUID("HexTarget")) {
            hex.discard();
            return;
        }

        // getEntity returns null when the target is not loaded in this level, and the prison is
        // then discarded.
        Entity targetEntity = world.getEntity(data.getUUID("HexTarget"));

        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
            hex.discard();
            return;
        }

        hex.setPos(target.getX(), target.getY(), target.getZ());
        hex.setDeltaMovement(0.0, 0.0, 0.0);
        hex.hurtMarked = true;

        // Emits glow particles around the target's mid-height only when HexLife is a multiple of
        // 5.
        if (life % 5 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.GLOW,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    5, 0.45, 0.55, 0.45, 0.02);

            LostSagaParticleHelper.force(world, ParticleTypes.GLOW,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    4, 0.45, 0.55, 0.45, 0.03);
        }
    }

    /**
     * Decrements AlphaHexTicks once per tick; with a 40-tick hex, the tick that reads 1 stores 0
     * and cleans up in that same tick, so the target stays frozen for 40 ticks.
     */
    private static void tickHexTarget(ServerLevel world, LivingEntity target) {

        CompoundTag data = target.getPersistentData();

        int ticks = data.getInt("AlphaHexTicks");

        if (ticks <= 0 || !target.isAlive()) {
            cleanupHex(world, target);
            return;
        }

        data.putInt("AlphaHexTicks", ticks - 1);

        target.setDeltaMovement(0.0, 0.0, 0.0);
        target.setNoGravity(true);
        target.fallDistance = 0.0f;
        target.hurtMarked = true;

        // A 10-tick stun renewed every tick, so it cannot lapse while the countdown is still
        // running.
        target.addEffect(new MobEffectInstance(
                LostSagaItemModMobEffects.LOST_SAGA_STUN,
                10,
                0,
                false,
                false,
                false));

        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
        }

        // Cleans up in the same tick the count reaches zero instead of waiting for the next tick.
        if (ticks - 1 <= 0)
            cleanupHex(world, target);
    }

    /**
     * Undoes applyAlphaHexSnare: it discards the prison if it is loaded, removes the tag and stun,
     * and restores the saved gravity and AI, falling back to false when nothing was saved.
     */
    private static void cleanupHex(ServerLevel world, LivingEntity target) {

        CompoundTag data = target.getPersistentData();

        if (data.hasUUID("AlphaHexEntityUUID")) {
            Entity hex = world.getEntity(data.getUUID("AlphaHexEntityUUID"));

            if (hex != null)
                hex.discard();
        }

        target.removeTag("AlphaHexSnared");

        target.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);

        if (data.contains("AlphaHexSavedNoGravity"))
            target.setNoGravity(data.getBoolean("AlphaHexSavedNoGravity"));
        else
            target.setNoGravity(false);

        if (target instanceof Mob mob) {

            if (data.contains("AlphaHexSavedNoAi"))
                mob.setNoAi(data.getBoolean("AlphaHexSavedNoAi"));
            else
                mob.setNoAi(false);

            mob.setTarget(null);
            mob.setLastHurtByMob(null);
            mob.getNavigation().stop();
        }

        target.hurtMarked = true;

        // Removing every hex key makes isHexActive false, which stops onEntityTick from ticking
        // this entity and lets a later cast hex it again.
        data.remove("AlphaHexActive");
        data.remove("AlphaHexTicks");
        data.remove("AlphaHexOwnerUUID");
        data.remove("AlphaHexSavedNoGravity");
        data.remove("AlphaHexSavedNoAi");
        data.remove("AlphaHexEntityUUID");

        LostSagaParticleHelper.force(world, ParticleTypes.POOF,
                target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                12, 0.45, 0.55, 0.45, 0.04);
    }

    /**
     * Registered on the client only, since it rewrites tooltip text.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class AlphaSpearTooltip {

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {

            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.ALPHA_SPEAR.get())
                return;

            int lvl = AlphaSpearHandler.getGearLevel(stack);

            // Ticks to seconds: 50 ticks becomes 2.5, which clean renders as "2.5".
            float cc = AlphaSpearHandler.getHexDurationTicks(lvl) / 20.0f;

            event.getToolTip().set(0, Component.literal("§eAlpha Spear +" + lvl));

            // Inserting from index 1 places the ability lines directly under the renamed title,
            // ahead of any tooltip lines already present.
            int i = 1;

            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal(" §7Shoot hex beam and stun on hit"));
            event.getToolTip().add(i++, Component.literal(" §7CC: " + AlphaSpearHandler.clean(cc) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: 5s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
