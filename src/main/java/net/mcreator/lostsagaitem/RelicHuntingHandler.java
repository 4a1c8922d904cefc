/*
 * Runs a server-side relic-hunting game around a detector item held in the offhand: it picks a
 * hidden target block near the player, lets them dig it with a held item, rolls loot and rewards,
 * and keeps the client display updated. Event handlers for clicks, block breaks, ticks and logout
 * feed into shared per-player state kept in RelicHuntingData, RelicRuntimeEnergy and the player's
 * persistent NBT. The per-tick handler drives most of it, in a fixed order: side effects (TNT
 * countdown, pending second result, regeneration), then the re-equip lock, then energy drain,
 * glow, jump boost, target upkeep and dig progress. A dig only advances while a target exists, the
 * detector has energy, the player stands on the target column and the client reports the use key
 * held. Hunting works only in the overworld; in other dimensions digs and targets are cleared
 * instead.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.network.RelicHuntSyncPayload;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.mcreator.lostsagaitem.world.inventory.RelicResultMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.ShriekParticleOption;
import net.minecraft.core.particles.VibrationParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item")
public class RelicHuntingHandler {
    /**
     * A target expires this many ticks after it is chosen (3600 ticks is three minutes at 20 ticks
     * per second), checked in ensureTarget.
     */
    private static final int TARGET_LIFETIME_TICKS = 3600;
    /**
     * Lower bound for the outer search radius in findTarget; the real maximum can grow past it
     * when a distance penalty raises the minimum.
     */
    private static final int MAX_RANGE = 256;
    /**
     * Number of random angle and radius samples findTarget makes before giving up for this search.
     */
    private static final int TARGET_TRIES = 128;
    /**
     * Minimum horizontal radius for special targets before the distance penalty is added.
     */
    private static final int SPECIAL_MIN_RANGE = 96;
    /**
     * Minimum horizontal radius for normal targets before the distance penalty is added.
     */
    private static final int MIN_NORMAL_RANGE = 12;
    /**
     * Minimum ticks between two ender blinks, enforced through both an item cooldown and a stored
     * last-blink tick.
     */
    private static final int ENDER_BLINK_COOLDOWN_TICKS = 200;
    /**
     * Ticks the detector stays locked after being taken out of the offhand;
     * enforceDetectorReequipLock pushes it back out of the offhand until then.
     */
    private static final int DETECTOR_REEQUIP_COOLDOWN_TICKS = 200;
    private static final int ENDER_BLINK_DISTANCE = 10;
    /**
     * Regular client syncs in the tick handler are sent only on ticks divisible by this value, so
     * every fifth tick.
     */
    private static final int SYNC_INTERVAL = 5;
    /**
     * Minimum ticks between two wrong-block signals, passed to RelicHuntingData.canSignal.
     */
    private static final int SIGNAL_COOLDOWN_TICKS = 40;
    /**
     * Persistent NBT keys for jump state; the tick handler removes all three whenever the player
     * is on the ground.
     */
    private static final String K_DOUBLE_JUMP_USED = "LSRelic_DoubleJumpUsed";
    private static final String K_DOUBLE_JUMP_COUNT = "LSRelic_DoubleJumpCount";
    private static final String K_JUMP_BOOST_APPLIED = "LSRelic_JumpBoostApplied";
    /**
     * Glow keys store where the light block was placed, so it can be removed later even after the
     * player has moved.
     */
    private static final String K_GLOW_ACTIVE = "LSRelic_GlowActive";
    private static final String K_GLOW_X = "LSRelic_GlowX";
    private static final String K_GLOW_Y = "LSRelic_GlowY";
    private static final String K_GLOW_Z = "LSRelic_GlowZ";
    /**
     * Ancient TNT keys hold the pending explosion: a flag, the game tick at which it fires, and
     * the block position it fires at.
     */
    private static final String K_ANCIENT_TNT_ACTIVE = "LSRelic_AncientTntActive";
    private static final String K_ANCIENT_TNT_EXPLODE_TICK = "LSRelic_AncientTntExplodeTick";
    private static final String K_ANCIENT_TNT_X = "LSRelic_AncientTntX";
    private static final String K_ANCIENT_TNT_Y = "LSRelic_AncientTntY";
    private static final String K_ANCIENT_TNT_Z = "LSRelic_AncientTntZ";
    /**
     * Game tick of the last successful blink, compared with the cooldown as a second check beside
     * the item cooldown.
     */
    private static final String K_ENDER_BLINK_LAST_TICK = "LSRelic_EnderBlinkLastTick";
    private static final int DIG_VISUAL_INTERVAL_TICKS = 4;
    /**
     * Set while this handler has granted the medal regeneration, so it removes the effect only
     * after having given it.
     */
    private static final String K_RELIC_10_REGEN = "LSRelic_MedalRelic10Regen";
    private static final int MEDAL_RELIC_10_REGEN_TICKS = 12000;
    /**
     * Chance per finished dig, for players holding the medal_relic_30 medal, that a second loot
     * roll is made from the same block.
     */
    private static final float MEDAL_RELIC_30_DOUBLE_CHANCE = 0.30F;

    /**
     * True when the offhand item is any detector; the main-hand item does not matter here.
     */
    public static boolean hasDetector(Player player) {
        return player != null && RelicDetectorData.isDetector(player.getOffhandItem());
    }

    /**
     * A shovel is any non-empty stack whose item is a ShovelItem; used only to decide whether a
     * finished dig damages the main-hand tool.
     */
    public static boolean isShovel(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof ShovelItem;
    }

    /**
     * Decides whether a right-click should be left to vanilla use. Any item with an eat or drink
     * animation counts, and so do items in the lost_saga_item namespace whose lowercased registry
     * path contains one of the listed words, so mod consumables without an eat animation still
     * work while a detector is held.
     */
    private static boolean isFoodOrDrink(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return false;
        UseAnim anim = stack.getItem().getUseAnimation(stack);
        if (anim == UseAnim.EAT || anim == UseAnim.DRINK)
            return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !"lost_saga_item".equals(id.getNamespace()))
            return false;
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return path.contains("food") || path.contains("drink") || path.contains("bread") || path.contains("noodle")
                || path.contains("soda") || path.contains("potion") || path.contains("canned");
    }

    /**
     * Called from the network layer with the client's use-key state; the tick is stored with it so
     * RelicHuntingData.isHolding can judge it against the current tick when processDig runs.
     */
    public static void handleInput(ServerPlayer player, boolean holding) {
        if (player == null)
            return;
        long tick = player.serverLevel().getGameTime();
        RelicHuntingData.setHold(player, holding, tick);
    }

    /**
     * The double-jump packet only triggers an ender blink: it needs an ender detector, the
     * overworld, energy and sneaking. Plain detectors and non-sneaking jumps do nothing here.
     */
    public static void handleDoubleJump(ServerPlayer player) {
        if (player == null)
            return;
        ItemStack detector = player.getOffhandItem();
        if (!RelicDetectorData.isDetector(detector))
            return;
        if (!isDetectorWorld(player.serverLevel()))
            return;
        if (!RelicRuntimeEnergy.hasEnergy(player, detector))
            return;
        if (RelicDetectorData.isEnderDetector(detector) && player.isShiftKeyDown()) {
            handleEnderBlink(player, detector);
        }
    }

    /**
     * Teleports the player up to ENDER_BLINK_DISTANCE blocks along their horizontal look direction
     * and drains 30 energy. Three gates run in order: energy, the item cooldown, then the stored
     * last-blink tick, which restores a cooldown the client may have lost.
     */
    private static void handleEnderBlink(ServerPlayer player, ItemStack detector) {
        ServerLevel level = player.serverLevel();
        if (!RelicRuntimeEnergy.hasEnergy(player, detector)) {
            sync(player, true);
            return;
        }

        if (player.getCooldowns().isOnCooldown(detector.getItem()))
            return;

        long tick = level.getGameTime();
        long last = player.getPersistentData().getLong(K_ENDER_BLINK_LAST_TICK);
        // Example: last blink at tick 1000 and now tick 1050 gives remain 150, so a 150-tick item
        // cooldown is set and no teleport happens. A stored value of 0 on a fresh player gives a
        // large negative remain and passes.
        long remain = ENDER_BLINK_COOLDOWN_TICKS - (tick - last);
        if (remain > 0L) {
            player.getCooldowns().addCooldown(detector.getItem(), (int) Math.min(ENDER_BLINK_COOLDOWN_TICKS, Math.max(1L, remain)));
            return;
        }

        Vec3 dest = findEnderBlinkDestination(player, level);
        // No safe spot found: a quiet, low-pitched teleport sound is the only feedback, and no
        // energy or cooldown is spent.
        if (dest == null) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.20F, 0.55F);
            return;
        }
        // Particles are sent once at the starting point before the teleport and once at the
        // destination after it, since player coordinates change in between.
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 26, 0.35, 0.55, 0.35, 0.18);
        player.teleportTo(dest.x, dest.y, dest.z);
        player.getPersistentData().putLong(K_ENDER_BLINK_LAST_TICK, tick);
        player.getCooldowns().addCooldown(detector.getItem(), ENDER_BLINK_COOLDOWN_TICKS);
        RelicRuntimeEnergy.drain(player, detector, 30);
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 36, 0.45, 0.70, 0.45, 0.20);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.90F, 1.15F);
        sync(player, true);
    }

    /**
     * Looks for the farthest safe landing spot, starting at 10 blocks out and stepping back to 2.
     * At each distance, heights are tried in the order 0, +1, -1, +2, -2, +3, -3 relative to the
     * player's block Y, so level ground is preferred over climbing or dropping.
     */
    private static Vec3 findEnderBlinkDestination(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        // Looking almost straight up or down leaves no usable horizontal direction, so no blink is
        // attempted.
        if (horizontal < 0.001)
            return null;
        // Normalising x and z alone makes each step exactly one block horizontally, however steep
        // the pitch.
        double nx = look.x / horizontal;
        double nz = look.z / horizontal;
        for (int d = ENDER_BLINK_DISTANCE; d >= 2; d--) {
            double x = player.getX() + nx * d;
            double z = player.getZ() + nz * d;
            int baseY = player.blockPosition().getY();
            int[] offsets = new int[]{0, 1, -1, 2, -2, 3, -3};
            for (int offset : offsets) {
                double y = baseY + offset;
                if (isSafeTeleportSpot(level, player, x, y, z)) {
                    return new Vec3(x, y, z);
                }
            }
        }
        return null;
    }

    /**
     * A spot counts as safe when feet and head are inside the build limits, free of fluid and
     * without collision shapes, the block below has a collision shape to stand on, and the
     * player's hitbox moved to the spot hits no blocks or entities.
     */
    private static boolean isSafeTeleportSpot(ServerLevel level, ServerPlayer player, double x, double y, double z) {
        BlockPos feet = BlockPos.containing(x, y, z);
        if (feet.getY() <= level.getMinBuildHeight() || feet.getY() >= level.getMaxBuildHeight() - 2)
            return false;
        BlockPos head = feet.above();
        BlockPos below = feet.below();
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(head).isEmpty())
            return false;
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty())
            return false;
        if (!level.getBlockState(head).getCollisionShape(level, head).isEmpty())
            return false;
        if (level.getBlockState(below).getCollisionShape(level, below).isEmpty())
            return false;
        return level.noCollision(player, player.getBoundingBox().move(x - player.getX(), y - player.getY(), z - player.getZ()));
    }

    /**
     * Runs at HIGHEST priority so it can cancel the click before other handlers or vanilla block
     * use act on it. It returns early without touching the event for off-hand clicks, players
     * without a detector, blocks whose entity provides a menu, held block items and food or drink,
     * so chests, placing and eating still work.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;
        if (!hasDetector(player))
            return;
        if (level.getBlockEntity(event.getPos()) instanceof MenuProvider)
            return;
        if (event.getItemStack().getItem() instanceof BlockItem)
            return;
        if (isFoodOrDrink(event.getItemStack()))
            return;
        // Outside the overworld the click is still swallowed, but any dig, target and glow light
        // are cleared and nothing else happens.
        if (!isDetectorWorld(level)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            clearDimensionBlockedState(player, level);
            sync(player, true);
            return;
        }

        // Every remaining path has consumed the click, so cancelling before the branches keeps
        // vanilla item use from running while the detector is active.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        ItemStack detector = player.getOffhandItem();
        if (RelicDetectorData.isEnderDetector(detector) && player.isShiftKeyDown()) {
            handleEnderBlink(player, detector);
            return;
        }
        // Without energy the target and any running dig are dropped, so hunting restarts with a
        // fresh target once energy returns.
        if (!RelicRuntimeEnergy.hasEnergy(player, detector)) {
            RelicHuntingData.clearTarget(player);
            if (RelicHuntingData.isDigging(player)) {
                BlockPos digPos = RelicHuntingData.getDigPos(player);
                RelicHuntingData.stopDig(player);
                clearDigVisual(player, level, digPos);
            }
            sync(player, true);
            return;
        }

        // ensureTarget may create a target on this click; without one (still on the search
        // cooldown or nothing found) only a normal sync is queued.
        ensureTarget(player, level);
        if (!RelicHuntingData.hasTarget(player)) {
            sync(player, false);
            return;
        }

        BlockPos target = RelicHuntingData.getTarget(player);
        // Clicking a thin cover block such as snow sitting on the target is turned into a click on
        // the target itself, and the cover is broken.
        BlockPos clicked = resolveCoveredDigClick(level, event.getPos(), target, player);
        if (!clicked.equals(target)) {
            // A wrong click only gives feedback with the UP_SHRIEK upgrade; otherwise the player
            // gets nothing beyond the sync.
            if (RelicDetectorData.hasUpgrade(player, detector, LostSagaItemModItems.UP_SHRIEK.get())) {
                sendWrongBlockSignal(player, level, clicked, target);
            }
            sync(player, true);
            return;
        }

        // The player must stand in the target's X/Z column within two blocks of its Y before a dig
        // can start.
        if (!isPlayerAtZeroBlock(player, target)) {
            sync(player, true);
            return;
        }
        // The block may have changed since the target was chosen, so validity is checked again; if
        // it no longer qualifies the target is dropped.
        if (!isValidTargetBlock(level, target, RelicHuntingData.isSpecialTarget(player))) {
            RelicHuntingData.clearTarget(player);
            if (RelicHuntingData.isDigging(player)) {
                BlockPos digPos = RelicHuntingData.getDigPos(player);
                RelicHuntingData.stopDig(player);
                clearDigVisual(player, level, digPos);
            }
            sync(player, true);
            return;
        }
        // Repeated clicks during a dig do not restart it; progress comes from the tick handler,
        // and this click only starts the dig with a length chosen from the main-hand item.
        if (!RelicHuntingData.isDigging(player)) {
            int max = shovelDigTicks(player, event.getItemStack(), detector);
            RelicHuntingData.startDig(player, target, max);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GRAVEL_STEP, SoundSource.PLAYERS, 0.75F, 0.85F);
        }
        sync(player, true);
    }

    /**
     * Covers clicks in the air, where no block event fires: a sneaking player with an ender
     * detector blinks from here. Any other air click is left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;
        if (!hasDetector(player))
            return;

        ItemStack detector = player.getOffhandItem();
        if (RelicDetectorData.isEnderDetector(detector) && player.isShiftKeyDown()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!isDetectorWorld(level)) {
                clearDimensionBlockedState(player, level);
                sync(player, true);
                return;
            }
            handleEnderBlink(player, detector);
        }
    }

    /**
     * Breaking the target block the normal way, in the dimension where it was chosen, ends the
     * hunt for it without loot. The break itself is not cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player))
            return;
        if (!hasDetector(player))
            return;
        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        BlockPos pos = event.getPos();
        if (RelicHuntingData.hasTarget(player) && RelicHuntingData.isTargetDimension(player, level.dimension().location().toString())) {
            if (RelicHuntingData.getTarget(player).equals(pos)) {
                handleTargetBlockBroken(player, level, pos, event.getState());
            }
        }
    }

    /**
     * Clears the dig and target, resets special progress, and sets the next target search ten
     * ticks later, then plays break particles and sound at the block.
     */
    private static void handleTargetBlockBroken(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        if (RelicHuntingData.isDigging(player)) {
            BlockPos digPos = RelicHuntingData.getDigPos(player);
            RelicHuntingData.stopDig(player);
            clearDigVisual(player, level, digPos);
        }
        RelicHuntingData.clearTarget(player);
        RelicHuntingData.resetSpecialProgress(player);
        RelicHuntingData.setNextSearchTick(player, level.getGameTime() + 10L);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5, 24, 0.32, 0.22, 0.32, 0.05);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, SoundEvents.SUSPICIOUS_SAND_BREAK, SoundSource.BLOCKS, 0.95F, 0.75F);
        sync(player, true);
    }

    /**
     * Main per-player driver. The first three calls run before any detector check, so a pending
     * explosion, a second result and the medal regeneration are handled even without a detector or
     * while it is locked.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        ServerLevel level = player.serverLevel();
        long tick = level.getGameTime();

        processAncientTntCountdown(player, level, tick);
        processPendingRelicDoubleResult(player);
        updateMedalRelic10Regeneration(player);

        // While the re-equip lock is active and a detector was pushed out of the offhand this
        // tick, the rest of the tick is skipped.
        if (enforceDetectorReequipLock(player, level, tick))
            return;

        if (player.onGround()) {
            player.getPersistentData().remove(K_DOUBLE_JUMP_USED);
            player.getPersistentData().remove(K_DOUBLE_JUMP_COUNT);
            player.getPersistentData().remove(K_JUMP_BOOST_APPLIED);
        }

        // wasDetectorEquipped tells a fresh removal, which gets the penalty and the lock, apart
        // from simply having no detector, which only clears leftovers. The client gets a
        // no-detector sync once a second.
        if (!hasDetector(player)) {
            if (RelicHuntingData.wasDetectorEquipped(player)) {
                handleDetectorRemoved(player, level);
            } else {
                if (RelicHuntingData.isDigging(player)) {
                    BlockPos digPos = RelicHuntingData.getDigPos(player);
                    RelicHuntingData.stopDig(player);
                    clearDigVisual(player, level, digPos);
                }
                removeGlowLight(player, level);
                RelicRuntimeEnergy.clear(player);
            }
            if (tick % 20L == 0L)
                syncNoDetector(player);
            return;
        }

        // Recording the equipped state each tick is what lets a later tick without a detector be
        // seen as a removal.
        RelicHuntingData.setDetectorEquipped(player, true);
        ItemStack detector = player.getOffhandItem();

        if (!isDetectorWorld(level)) {
            clearDimensionBlockedState(player, level);
            if (tick % SYNC_INTERVAL == 0L)
                sync(player, false);
            return;
        }

        // Order matters: energy is drained before glow, jump and target checks, so a detector that
        // runs empty on this tick stops all effects on the same tick.
        drainDetectorEnergy(player, detector, tick);
        updateGlowLight(player, level, detector);
        updateJumpBoost(player, detector);

        if (!RelicRuntimeEnergy.hasEnergy(player, detector)) {
            RelicHuntingData.clearTarget(player);
            if (RelicHuntingData.isDigging(player)) {
                BlockPos digPos = RelicHuntingData.getDigPos(player);
                RelicHuntingData.stopDig(player);
                clearDigVisual(player, level, digPos);
            }
            if (tick % SYNC_INTERVAL == 0L)
                sync(player, false);
            return;
        }

        ensureTarget(player, level);
        // ensureTarget runs first so processDig sees an expired or invalid target already cleared
        // and cancels the dig.
        processDig(player, level, tick);

        if (tick % SYNC_INTERVAL == 0L)
            sync(player, false);
    }

    /**
     * Removing the glow on logout keeps a light block from staying in the world while its owner is
     * offline.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeGlowLight(player, player.serverLevel());
        }
    }

    /**
     * Gives Regeneration II (amplifier 1) for 12000 ticks while the medal is held and the detector
     * has energy. It re-applies only when the effect is missing, weaker, or has 20 or fewer ticks
     * left, so it does not re-add the effect every tick.
     */
    private static void updateMedalRelic10Regeneration(ServerPlayer player) {
        boolean active = false;
        if (hasDetector(player)) {
            ItemStack detector = player.getOffhandItem();
            active = MedalUtil.hasId(player, "medal_relic_10") && RelicRuntimeEnergy.hasEnergy(player, detector);
        }

        if (active) {
            MobEffectInstance current = player.getEffect(MobEffects.REGENERATION);
            if (current == null || current.getAmplifier() < 1 || current.getDuration() <= 20) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, MEDAL_RELIC_10_REGEN_TICKS, 1, true, false, true));
            }
            player.getPersistentData().putBoolean(K_RELIC_10_REGEN, true);
            return;
        }

        // When the bonus ends, the Regeneration effect is removed only if the flag shows this
        // handler granted it, and then the flag is cleared.
        if (player.getPersistentData().getBoolean(K_RELIC_10_REGEN)) {
            player.removeEffect(MobEffects.REGENERATION);
            player.getPersistentData().remove(K_RELIC_10_REGEN);
        }
    }
    /**
     * Shows the stored second result of a double dig. It waits until the player has no container
     * open (only the inventory menu), which is after they close the first result screen, then
     * promotes the pending result to the current one and opens the menu again.
     */
    private static void processPendingRelicDoubleResult(ServerPlayer player) {
        if (player == null || !RelicHuntingData.hasPendingResult(player)) {
            return;
        }

        if (player.containerMenu != player.inventoryMenu) {
            return;
        }

        RelicHuntingData.movePendingResultToCurrent(player);
        MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new RelicResultMenu(id, inv, null), Component.literal("Relic Result"));
        player.openMenu(provider);
    }

    /**
     * Taking the detector out of the offhand ends the hunt and has costs: the distance penalty
     * grows, so later targets spawn farther away, and a 200-tick re-equip lock starts, shown as
     * item cooldowns on every detector type.
     */
    private static void handleDetectorRemoved(ServerPlayer player, ServerLevel level) {
        if (RelicHuntingData.isDigging(player)) {
            BlockPos digPos = RelicHuntingData.getDigPos(player);
            RelicHuntingData.stopDig(player);
            clearDigVisual(player, level, digPos);
        }
        RelicHuntingData.clearTarget(player);
        RelicHuntingData.resetSpecialProgress(player);
        RelicHuntingData.increaseDistancePenalty(player);
        RelicHuntingData.setDetectorEquipped(player, false);
        long unlockTick = level.getGameTime() + DETECTOR_REEQUIP_COOLDOWN_TICKS;
        RelicHuntingData.setDetectorReequipLockUntil(player, unlockTick);
        applyDetectorCooldownVisual(player, DETECTOR_REEQUIP_COOLDOWN_TICKS);
        removeGlowLight(player, level);
        RelicRuntimeEnergy.clear(player);
        syncNoDetector(player);
    }

    /**
     * Returns true only when the lock is active and a detector was found in the offhand. In that
     * case the detector is copied into the inventory, or dropped if the inventory is full, the
     * offhand is emptied, and all hunting state is cleared. An expired lock is reset to 0 once, so
     * later ticks skip the write.
     */
    private static boolean enforceDetectorReequipLock(ServerPlayer player, ServerLevel level, long tick) {
        long unlockTick = RelicHuntingData.getDetectorReequipLockUntil(player);
        if (unlockTick <= tick) {
            if (unlockTick > 0L)
                RelicHuntingData.setDetectorReequipLockUntil(player, 0L);
            return false;
        }

        ItemStack offhand = player.getOffhandItem();
        if (!RelicDetectorData.isDetector(offhand))
            return false;

        // The stack is copied before the offhand is emptied, so the stack handed to the inventory
        // is not the one just removed from the slot.
        ItemStack blocked = offhand.copy();
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        if (!player.getInventory().add(blocked)) {
            player.drop(blocked, false);
        }
        // Sends the slot changes to the client at once so the moved item shows up without waiting.
        player.containerMenu.broadcastChanges();

        if (RelicHuntingData.isDigging(player)) {
            BlockPos digPos = RelicHuntingData.getDigPos(player);
            RelicHuntingData.stopDig(player);
            clearDigVisual(player, level, digPos);
        }
        RelicHuntingData.clearTarget(player);
        RelicHuntingData.resetSpecialProgress(player);
        RelicHuntingData.setDetectorEquipped(player, false);
        removeGlowLight(player, level);
        RelicRuntimeEnergy.clear(player);
        syncNoDetector(player);
        return true;
    }

    /**
     * Clamps the duration to 1..200 ticks and puts the same cooldown on all five detector items,
     * so whichever one the player holds shows the lock.
     */
    private static void applyDetectorCooldownVisual(ServerPlayer player, int ticks) {
        int safeTicks = Math.max(1, Math.min(DETECTOR_REEQUIP_COOLDOWN_TICKS, ticks));
        player.getCooldowns().addCooldown(LostSagaItemModItems.METAL_DETECTOR.get(), safeTicks);
        player.getCooldowns().addCooldown(LostSagaItemModItems.METAL_RED.get(), safeTicks);
        player.getCooldowns().addCooldown(LostSagaItemModItems.METAL_DIAMOND.get(), safeTicks);
        player.getCooldowns().addCooldown(LostSagaItemModItems.METAL_GOLD.get(), safeTicks);
        player.getCooldowns().addCooldown(LostSagaItemModItems.METAL_ENDER.get(), safeTicks);
    }

    /**
     * Advances a running dig by one tick. It cancels with a fail sound if the detector or energy
     * is gone, the target changed, or the player left the target column; it cancels quietly if the
     * player just stopped holding. Visuals refresh on the first tick and every fourth, a gravel
     * sound plays every twelfth, and the dig finishes when progress reaches the stored maximum.
     */
    private static void processDig(ServerPlayer player, ServerLevel level, long tick) {
        if (!RelicHuntingData.isDigging(player))
            return;
        BlockPos digPos = RelicHuntingData.getDigPos(player);
        ItemStack detector = player.getOffhandItem();

        if (!hasDetector(player) || !RelicRuntimeEnergy.hasEnergy(player, detector)) {
            cancelDig(player, true);
            return;
        }

        if (!RelicHuntingData.hasTarget(player) || !RelicHuntingData.getTarget(player).equals(digPos)) {
            cancelDig(player, true);
            return;
        }

        if (!isPlayerAtZeroBlock(player, digPos)) {
            cancelDig(player, true);
            return;
        }

        if (!RelicHuntingData.isHolding(player, tick)) {
            cancelDig(player, false);
            return;
        }

        int progress = RelicHuntingData.addDigProgress(player, 1);
        if (progress % DIG_VISUAL_INTERVAL_TICKS == 0 || progress == 1) {
            sendDigVisual(player, level, digPos, progress, RelicHuntingData.getDigMax(player));
        }
        if (progress % 12 == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GRAVEL_STEP, SoundSource.PLAYERS, 0.35F, 0.75F + level.getRandom().nextFloat() * 0.25F);
        }
        if (progress >= RelicHuntingData.getDigMax(player)) {
            finishDig(player, level, digPos);
        }
    }

    /**
     * Crack stage is progress scaled to 0..9: progress 30 of a 120-tick dig gives 0.25 × 9 = 2.25,
     * which rounds to stage 2. Math.max(1, ...) keeps a zero maximum from dividing by zero.
     * Nothing is drawn for unloaded chunks or air.
     */
    private static void sendDigVisual(ServerPlayer player, ServerLevel level, BlockPos pos, int progress, int maxProgress) {
        if (!level.hasChunkAt(pos))
            return;
        BlockState state = level.getBlockState(pos);
        if (state.isAir())
            return;

        int stage = Math.max(0, Math.min(9, Math.round((float) progress / Math.max(1, maxProgress) * 9.0F)));
        level.destroyBlockProgress(player.getId(), pos, stage);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 1.02, pos.getZ() + 0.5, 10, 0.35, 0.08, 0.35, 0.05);
    }

    /**
     * Stage -1 removes the crack overlay that sendDigVisual drew under the player's entity id.
     */
    private static void clearDigVisual(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (level == null || pos == null)
            return;
        level.destroyBlockProgress(player.getId(), pos, -1);
    }

    /**
     * Drains energy once a second, 20 per second or 10 with the UP_ENERGY upgrade.
     */
    private static void drainDetectorEnergy(ServerPlayer player, ItemStack detector, long tick) {
        if (tick % 20L != 0L)
            return;
        if (!RelicDetectorData.isDetector(detector))
            return;
        int amount = RelicDetectorData.hasUpgrade(player, detector, LostSagaItemModItems.UP_ENERGY.get()) ? 10 : 20;
        RelicRuntimeEnergy.drain(player, detector, amount);
    }

    /**
     * Strengthens the first jump and slows falling, scaled by the number of UP_JUMP upgrades
     * (clamped to 1..5). The applied flag is cleared on the ground and in water, lava or elytra
     * flight, so each new jump can be boosted once.
     */
    private static void updateJumpBoost(ServerPlayer player, ItemStack detector) {
        int stacks = RelicDetectorData.countUpgrade(player, detector, LostSagaItemModItems.UP_JUMP.get());
        if (stacks <= 0 || !RelicRuntimeEnergy.hasEnergy(player, detector) || player.isInWater() || player.isInLava() || player.isFallFlying()) {
            player.getPersistentData().remove(K_JUMP_BOOST_APPLIED);
            return;
        }

        stacks = Math.max(1, Math.min(5, stacks));
        Vec3 motion = player.getDeltaMovement();

        if (player.onGround()) {
            player.getPersistentData().remove(K_JUMP_BOOST_APPLIED);
            return;
        }

        boolean alreadyBoosted = player.getPersistentData().getBoolean(K_JUMP_BOOST_APPLIED);

        // Jump 1-5: الجمبة الأولى فقط تزيد، مو دابل جمب.
        if (!alreadyBoosted && motion.y > 0.05 && player.fallDistance <= 0.10F) {
            // Example: 1 upgrade gives a target of 0.535 upward speed, 5 give 0.835; the speed is
            // only raised, never lowered.
            double targetY = 0.46 + (0.075 * stacks);
            if (motion.y < targetY) {
                player.setDeltaMovement(motion.x, targetY, motion.z);
                player.hasImpulse = true;
            }
            player.getPersistentData().putBoolean(K_JUMP_BOOST_APPLIED, true);
            return;
        }

        // Jump 1-5: يقلل دمج الهواء بدون ما يلغي القفزة/التعليق بالهواء.
        if (motion.y < 0.0) {
            // Example: 1 upgrade caps the fall speed at -0.32 per tick, 5 at -0.16. Fall distance
            // is also capped at 2 blocks with three or more upgrades and at 4 below that, which
            // limits fall damage.
            double fallCap = -0.36 + (0.04 * stacks);
            if (motion.y < fallCap) {
                player.setDeltaMovement(motion.x, fallCap, motion.z);
                player.hasImpulse = true;
            }
            if (stacks >= 3) {
                player.fallDistance = Math.min(player.fallDistance, 2.0F);
            } else {
                player.fallDistance = Math.min(player.fallDistance, 4.0F);
            }
        }
    }

    /**
     * Keeps an invisible light block of level 15 near the player while the UP_GLOW upgrade and
     * energy are present. The block above the feet is preferred and the feet block is the
     * fallback; either must be air or an existing light. If neither fits, the old light is removed
     * rather than left behind.
     */
    private static void updateGlowLight(ServerPlayer player, ServerLevel level, ItemStack detector) {
        if (!RelicRuntimeEnergy.hasEnergy(player, detector) || !RelicDetectorData.hasUpgrade(player, detector, LostSagaItemModItems.UP_GLOW.get())) {
            removeGlowLight(player, level);
            return;
        }

        BlockPos target = player.blockPosition().above();
        BlockState current = level.getBlockState(target);
        if (!current.isAir() && !current.is(Blocks.LIGHT)) {
            target = player.blockPosition();
            current = level.getBlockState(target);
        }
        if (!current.isAir() && !current.is(Blocks.LIGHT)) {
            removeGlowLight(player, level);
            return;
        }

        // Once the player has moved, the old light is removed before the new one is placed, so
        // only one light per player exists at a time.
        BlockPos old = getGlowPos(player);
        if (old != null && !old.equals(target)) {
            removeGlowLight(player, level);
        }

        if (!level.getBlockState(target).is(Blocks.LIGHT)) {
            level.setBlock(target, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), 3);
        }
        setGlowPos(player, target);
    }

    /**
     * The stored position is valid only while the active flag is set; without it null is returned,
     * even if stale coordinates exist.
     */
    private static BlockPos getGlowPos(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(K_GLOW_ACTIVE))
            return null;
        return new BlockPos(player.getPersistentData().getInt(K_GLOW_X), player.getPersistentData().getInt(K_GLOW_Y), player.getPersistentData().getInt(K_GLOW_Z));
    }

    private static void setGlowPos(ServerPlayer player, BlockPos pos) {
        player.getPersistentData().putBoolean(K_GLOW_ACTIVE, true);
        player.getPersistentData().putInt(K_GLOW_X, pos.getX());
        player.getPersistentData().putInt(K_GLOW_Y, pos.getY());
        player.getPersistentData().putInt(K_GLOW_Z, pos.getZ());
    }

    /**
     * Clears the stored position in every case, even when the block is no longer a light or its
     * chunk is not loaded, so a stale position is never reused later.
     */
    private static void removeGlowLight(ServerPlayer player, ServerLevel level) {
        BlockPos old = getGlowPos(player);
        // The light is only ever placed in the overworld, so it is removed there.
        ServerLevel glowLevel = level.getServer().overworld();
        if (old != null && glowLevel.hasChunkAt(old) && glowLevel.getBlockState(old).is(Blocks.LIGHT)) {
            glowLevel.setBlock(old, Blocks.AIR.defaultBlockState(), 3);
        }
        player.getPersistentData().remove(K_GLOW_ACTIVE);
        player.getPersistentData().remove(K_GLOW_X);
        player.getPersistentData().remove(K_GLOW_Y);
        player.getPersistentData().remove(K_GLOW_Z);
    }

    /**
     * Points the player toward the real target when they dig the wrong block: a vibration particle
     * travels from the player to the block above the target over 64 ticks, and a small grid of
     * shriek particles appears there with delays stepping by 3 ticks. If building these particle
     * types throws, electric sparks are sent instead. The bell sound plays either way, limited to
     * once per 40 ticks.
     */
    private static void sendWrongBlockSignal(ServerPlayer player, ServerLevel level, BlockPos clicked, BlockPos target) {
        long tick = level.getGameTime();
        if (!RelicHuntingData.canSignal(player, tick, SIGNAL_COOLDOWN_TICKS))
            return;

        BlockPos dest = target.above();
        try {
            level.sendParticles(new VibrationParticleOption(new BlockPositionSource(dest), 64), player.getX(), player.getY() + 1.0, player.getZ(), 2, 0.08, 0.10, 0.08, 0.0);
            for (int i = 0; i < 7; i++) {
                // For i from 0 to 6, ox cycles -0.12, 0, 0.12 and oz steps through three rows,
                // spreading the seven particles over a 3-by-3 pattern around the block centre.
                double ox = ((i % 3) - 1) * 0.12;
                double oz = ((i / 3) - 1) * 0.12;
                level.sendParticles(new ShriekParticleOption(i * 3), dest.getX() + 0.5 + ox, dest.getY() + 0.18, dest.getZ() + 0.5 + oz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        } catch (Throwable ignored) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, dest.getX() + 0.5, dest.getY() + 0.35, dest.getZ() + 0.5, 24, 0.22, 0.15, 0.22, 0.03);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.NOTE_BLOCK_BELL, SoundSource.PLAYERS, 0.85F, 1.55F);
    }

    /**
     * The sound flag separates failures (true, item-break sound) from the player simply releasing
     * the key (false, silent); the dig's crack overlay is cleared in both cases.
     */
    private static void cancelDig(ServerPlayer player, boolean sound) {
        BlockPos pos = RelicHuntingData.isDigging(player) ? RelicHuntingData.getDigPos(player) : null;
        RelicHuntingData.stopDig(player);
        if (pos != null)
            clearDigVisual(player, player.serverLevel(), pos);
        if (sound) {
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.45F, 0.8F);
        }
        sync(player, true);
    }

    /**
     * Finishing a dig: the special flag is read before the dig and target are cleared, the
     * main-hand shovel takes damage, and loot is rolled once, or twice with the medal_relic_30
     * chance. The first result goes to the result menu opened here, and the second is stored as
     * pending for processPendingRelicDoubleResult to show after this menu closes. Quest progress
     * uses the first roll's rank only, and one chat broadcast reports both rewards with their
     * summed XP.
     */
    private static void finishDig(ServerPlayer player, ServerLevel level, BlockPos pos) {
        boolean specialDig = RelicHuntingData.isSpecialTarget(player);
        RelicHuntingData.stopDig(player);
        RelicHuntingData.clearTarget(player);
        clearDigVisual(player, level, pos);

        ItemStack detector = player.getOffhandItem();
        damageSuccessfulDigShovel(player, level);

        RelicHuntingLoot.Result first = RelicHuntingLoot.roll(level, player, detector, specialDig);
        // Copies keep the rolled stack apart from the ones handed to the inventory and to the
        // result data.
        ItemStack firstReward = first.stack().copy();
        int firstXp = applyDigResult(player, level, pos, detector, first, firstReward, specialDig);

        // Medal Relic 30: 30% to dig two relic rewards from the same block at once.
        boolean doubleDig = MedalUtil.hasId(player, "medal_relic_30") && level.getRandom().nextFloat() < MEDAL_RELIC_30_DOUBLE_CHANCE;
        RelicHuntingLoot.Result second = null;
        ItemStack secondReward = ItemStack.EMPTY;
        int secondXp = 0;
        if (doubleDig) {
            second = RelicHuntingLoot.roll(level, player, detector, specialDig);
            secondReward = second.stack().copy();
            secondXp = applyDigResult(player, level, pos, detector, second, secondReward, specialDig);
            RelicHuntingData.setPendingResult(player, secondReward, second.rankIndex(), second.peso());
        } else {
            // Without a double, any pending result left from an earlier dig is cleared, so a stale
            // second screen cannot appear.
            RelicHuntingData.clearPendingResult(player);
        }

        RelicHuntingData.setResult(player, firstReward, first.rankIndex(), first.peso());
        RelicHuntingData.markDigCompleted(player, specialDig, level.getRandom());
        LostSagaQuestHooks.onRelicDig(player, first.rankIndex());
        if (doubleDig && second != null) {
            broadcastRelicDoubleDigMessage(player, firstReward, first.rankIndex(), first.peso(), secondReward, second.rankIndex(), second.peso(), specialDig, firstXp + secondXp);
        } else {
            broadcastRelicDigMessage(player, firstReward, first.rankIndex(), first.peso(), specialDig, firstXp);
        }
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.85F, 0.75F);

        MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new RelicResultMenu(id, inv, null), Component.literal("Relic Result"));
        player.openMenu(provider);
        sync(player, true);
    }

    /**
     * Applies one roll's rewards and returns the relic XP it gave. Material loot goes straight
     * into the inventory unless the reward is a troll item; peso goes to the wallet; an Ancient
     * TNT reward starts the three-second countdown at the dug block.
     */
    private static int applyDigResult(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack detector, RelicHuntingLoot.Result result, ItemStack reward, boolean specialDig) {
        if (result.materialLoot() && !RelicHuntingLoot.isTroll(reward)) {
            giveMaterialLoot(player, reward.copy());
        }
        if (result.peso() > 0) {
            addPesoToWallet(player, result.peso());
        }
        int xp = RelicLevelSystem.xpForDig(player, detector, pos, result, specialDig);
        if (xp > 0) {
            RelicLevelSystem.addRelicXp(player, xp);
        }
        if (RelicHuntingLoot.isAncientTnt(reward)) {
            scheduleAncientTntTroll(player, level, pos);
        }
        return xp;
    }

    /**
     * Items that do not fit in the inventory are dropped at the player.
     */
    private static void giveMaterialLoot(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty())
            return;

        ItemStack give = stack.copy();
        if (!player.getInventory().add(give)) {
            player.drop(give, false);
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * Peso is an int kept in the player's persistent NBT under "LostSagaPeso"; zero or negative
     * amounts change nothing, and the new total is synced through PesoWalletSystem.
     */
    private static void addPesoToWallet(ServerPlayer player, int amount) {
        int add = Math.max(0, amount);
        if (add <= 0)
            return;

        int currentPeso = player.getPersistentData().getInt("LostSagaPeso");
        player.getPersistentData().putInt("LostSagaPeso", currentPeso + add);
        PesoWalletSystem.syncPeso(player);
    }

    /**
     * Builds one chat line: player name in yellow, the reward name (with "xN" when more than one),
     * the rank when the item carries one and the index is not negative, a SPECIAL tag, and the
     * peso amount when positive. It goes to every online player, or only to the digger if no
     * server reference is available.
     */
    private static void broadcastRelicDigMessage(ServerPlayer player, ItemStack reward, int rankIndex, int pesoAmount, boolean specialDig, int xpAmount) {
        Component itemName = reward != null && !reward.isEmpty()
                ? reward.getHoverName().copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                : Component.literal("Unknown Relic").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);

        // An empty or missing reward counts as 0 and shows as "Unknown Relic" without a count
        // suffix.
        int rewardCount = reward != null && !reward.isEmpty() ? Math.max(1, reward.getCount()) : 0;
        if (rewardCount > 1) {
            itemName = itemName.copy().append(Component.literal(" x" + rewardCount).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
        }

        RelicHuntingLoot.RankData rank = RelicHuntingLoot.rankByIndex(rankIndex);
        boolean hasRank = RelicHuntingLoot.hasRank(reward) && rankIndex >= 0;

        Component message = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" dig up ").withStyle(ChatFormatting.WHITE))
                .append(itemName);

        if (hasRank) {
            message = message.copy().append(Component.literal(" (Rank " + rank.name() + ")").withStyle(ChatFormatting.AQUA));
        }

        if (specialDig) {
            message = message.copy().append(Component.literal(" [SPECIAL x2]").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        if (pesoAmount > 0) {
            message = message.copy()
                    .append(Component.literal(" for ").withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(String.valueOf(pesoAmount)).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                    .append(Component.literal(" Peso").withStyle(ChatFormatting.YELLOW));
        }

        MinecraftServer server = player.getServer();
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(message, false);
        } else {
            player.sendSystemMessage(message);
        }
    }


    /**
     * Same layout as the single message, with both reward names joined by " + " and a Double tag.
     * Negative peso values count as 0 in the total. The xpAmount parameter is not part of the
     * text.
     */
    private static void broadcastRelicDoubleDigMessage(ServerPlayer player, ItemStack firstReward, int firstRankIndex, int firstPeso, ItemStack secondReward, int secondRankIndex, int secondPeso, boolean specialDig, int xpAmount) {
        Component message = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" dig up ").withStyle(ChatFormatting.WHITE))
                .append(formatRelicRewardName(firstReward, firstRankIndex))
                .append(Component.literal(" + ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(formatRelicRewardName(secondReward, secondRankIndex))
                .append(Component.literal(" [Double]").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        if (specialDig) {
            message = message.copy().append(Component.literal(" [SPECIAL x2]").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        int totalPeso = Math.max(0, firstPeso) + Math.max(0, secondPeso);
        if (totalPeso > 0) {
            message = message.copy()
                    .append(Component.literal(" for ").withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(String.valueOf(totalPeso)).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                    .append(Component.literal(" Peso").withStyle(ChatFormatting.YELLOW));
        }

        MinecraftServer server = player.getServer();
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(message, false);
        } else {
            player.sendSystemMessage(message);
        }
    }

    /**
     * Formats one reward for the double message, applying the same count and rank rules as
     * broadcastRelicDigMessage.
     */
    private static Component formatRelicRewardName(ItemStack reward, int rankIndex) {
        Component itemName = reward != null && !reward.isEmpty()
                ? reward.getHoverName().copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                : Component.literal("Unknown Relic").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);

        int rewardCount = reward != null && !reward.isEmpty() ? Math.max(1, reward.getCount()) : 0;
        if (rewardCount > 1) {
            itemName = itemName.copy().append(Component.literal(" x" + rewardCount).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
        }

        if (RelicHuntingLoot.hasRank(reward) && rankIndex >= 0) {
            RelicHuntingLoot.RankData rank = RelicHuntingLoot.rankByIndex(rankIndex);
            itemName = itemName.copy().append(Component.literal(" (Rank " + rank.name() + ")").withStyle(ChatFormatting.AQUA));
        }
        return itemName;
    }

    /**
     * Arms a delayed fake-TNT blast 60 ticks later at the dug block. The countdown is stored in
     * persistent NBT and advanced by processAncientTntCountdown each tick; the "3" message is sent
     * here, and "2" and "1" follow 20 and 40 ticks later.
     */
    private static void scheduleAncientTntTroll(ServerPlayer player, ServerLevel level, BlockPos pos) {
        player.getPersistentData().putBoolean(K_ANCIENT_TNT_ACTIVE, true);
        player.getPersistentData().putLong(K_ANCIENT_TNT_EXPLODE_TICK, level.getGameTime() + 60L);
        player.getPersistentData().putInt(K_ANCIENT_TNT_X, pos.getX());
        player.getPersistentData().putInt(K_ANCIENT_TNT_Y, pos.getY());
        player.getPersistentData().putInt(K_ANCIENT_TNT_Z, pos.getZ());
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 0.85F, 1.0F);
        player.sendSystemMessage(Component.literal("Ancient TNT activated... 3").withStyle(ChatFormatting.RED));
    }

    /**
     * The "2" and "1" messages check for exact tick differences, so they rely on this running
     * every tick. The blast itself uses <= 0, so it still fires if ticks were missed, for example
     * after a relog with the flag still saved. All keys are cleared before the explosion runs.
     */
    private static void processAncientTntCountdown(ServerPlayer player, ServerLevel level, long tick) {
        if (!player.getPersistentData().getBoolean(K_ANCIENT_TNT_ACTIVE))
            return;

        long explodeTick = player.getPersistentData().getLong(K_ANCIENT_TNT_EXPLODE_TICK);
        long remain = explodeTick - tick;

        if (remain == 40L) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.NOTE_BLOCK_BELL, SoundSource.PLAYERS, 0.85F, 1.15F);
            player.sendSystemMessage(Component.literal("Ancient TNT... 2").withStyle(ChatFormatting.RED));
        } else if (remain == 20L) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.NOTE_BLOCK_BELL, SoundSource.PLAYERS, 0.85F, 1.45F);
            player.sendSystemMessage(Component.literal("Ancient TNT... 1").withStyle(ChatFormatting.RED));
        } else if (remain <= 0L) {
            BlockPos explosionPos = new BlockPos(
                    player.getPersistentData().getInt(K_ANCIENT_TNT_X),
                    player.getPersistentData().getInt(K_ANCIENT_TNT_Y),
                    player.getPersistentData().getInt(K_ANCIENT_TNT_Z));
            player.getPersistentData().remove(K_ANCIENT_TNT_ACTIVE);
            player.getPersistentData().remove(K_ANCIENT_TNT_EXPLODE_TICK);
            player.getPersistentData().remove(K_ANCIENT_TNT_X);
            player.getPersistentData().remove(K_ANCIENT_TNT_Y);
            player.getPersistentData().remove(K_ANCIENT_TNT_Z);
            triggerAncientTntExplosion(player, level, explosionPos);
        }
    }

    /**
     * A visual-only blast: particles and sound, but no blocks are destroyed. Living entities in
     * the 3×3×3 block box around the position take 4–8 generic damage scaled by horizontal
     * distance, and are knocked outward and upward.
     */
    private static void triggerAncientTntExplosion(ServerPlayer player, ServerLevel level, BlockPos pos) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;

        level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 2, 0.20, 0.20, 0.20, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 48, 1.00, 1.00, 1.00, 0.08);
        level.sendParticles(ParticleTypes.FLAME, x, y, z, 28, 0.85, 0.85, 0.85, 0.06);
        for (int ox = -1; ox <= 1; ox++) {
            for (int oy = -1; oy <= 1; oy++) {
                for (int oz = -1; oz <= 1; oz++) {
                    level.sendParticles(ParticleTypes.EXPLOSION, x + ox * 0.65, y + oy * 0.65, z + oz * 0.65, 1, 0.08, 0.08, 0.08, 0.01);
                }
            }
        }
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.20F, 0.92F);

        AABB area = new AABB(pos.getX() - 1.0, pos.getY() - 1.0, pos.getZ() - 1.0, pos.getX() + 2.0, pos.getY() + 2.0, pos.getZ() + 2.0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            double dx = target.getX() - x;
            double dz = target.getZ() - z;
            // Example: an entity 1.5 blocks away gets a factor of 1 − 1.5/3 = 0.5, so 2–4 damage.
            // The 0.35 floors keep close entities from dividing by almost zero and keep far ones
            // at 35% damage.
            double dist = Math.max(0.35, Math.sqrt(dx * dx + dz * dz));
            double distanceFactor = Math.max(0.35, 1.0 - (dist / 3.0));
            float damage = 4.0F + level.getRandom().nextFloat() * 4.0F;
            // Resetting invulnerableTime lets the hit land even if the entity was hurt a moment
            // before.
            target.invulnerableTime = 0;
            target.hurt(level.damageSources().generic(), damage * (float) distanceFactor);
            double horizontalPower = 0.85 + level.getRandom().nextDouble() * 0.80;
            double verticalPower = 0.55 + level.getRandom().nextDouble() * 0.35;
            target.addDeltaMovement(new Vec3((dx / dist) * horizontalPower, verticalPower, (dz / dist) * horizontalPower));
            target.hasImpulse = true;
        }
    }

    /**
     * A finished dig costs the main-hand shovel 10–12 durability (nextInt(3) adds 0..2).
     * Non-shovels, unbreakable items and creative players are skipped.
     */
    private static void damageSuccessfulDigShovel(ServerPlayer player, ServerLevel level) {
        ItemStack tool = player.getMainHandItem();
        if (!isShovel(tool) || !tool.isDamageableItem())
            return;
        if (player.getAbilities().instabuild)
            return;

        int damage = 10 + level.getRandom().nextInt(3);
        tool.hurtAndBreak(damage, player, EquipmentSlot.MAINHAND);
    }

    /**
     * Keeps the player's target current. An existing target is kept only if it is in this
     * dimension, not expired and still valid; otherwise it is dropped along with any dig. A new
     * search runs only when the next-search tick has passed. A special search that fails falls
     * back to a normal one, and a full failure delays the next attempt by 100 ticks.
     */
    private static void ensureTarget(ServerPlayer player, ServerLevel level) {
        long tick = level.getGameTime();
        String dim = level.dimension().location().toString();

        if (!isDetectorWorld(level)) {
            clearDimensionBlockedState(player, level);
            return;
        }

        if (RelicHuntingData.hasTarget(player)) {
            if (!RelicHuntingData.isTargetDimension(player, dim) || RelicHuntingData.getExpireTick(player) <= tick) {
                RelicHuntingData.clearTarget(player);
                if (RelicHuntingData.isDigging(player)) {
                    BlockPos digPos = RelicHuntingData.getDigPos(player);
                    RelicHuntingData.stopDig(player);
                    clearDigVisual(player, level, digPos);
                }
            } else if (!isValidTargetBlock(level, RelicHuntingData.getTarget(player), RelicHuntingData.isSpecialTarget(player))) {
                RelicHuntingData.clearTarget(player);
                if (RelicHuntingData.isDigging(player)) {
                    BlockPos digPos = RelicHuntingData.getDigPos(player);
                    RelicHuntingData.stopDig(player);
                    clearDigVisual(player, level, digPos);
                }
            } else {
                return;
            }
        }

        long nextSearch = RelicHuntingData.getNextSearchTick(player);
        if (nextSearch > tick)
            return;

        int distancePenalty = RelicHuntingData.getDistancePenalty(player);
        boolean special = RelicHuntingData.shouldNextTargetBeSpecial(player, level.getRandom());
        BlockPos found = findTarget(level, player.blockPosition(), special, distancePenalty);
        if (found == null && special) {
            special = false;
            found = findTarget(level, player.blockPosition(), false, distancePenalty);
        }

        if (found != null) {
            RelicHuntingData.setTarget(player, found, dim, tick + TARGET_LIFETIME_TICKS, special);
        } else {
            RelicHuntingData.setNextSearchTick(player, tick + 100L);
        }
    }

    /**
     * Samples random points on a ring around the player. The penalty is clamped to 0..300;
     * example: normal with penalty 200 gives a radius from 212 to 308, and special with no penalty
     * gives 96 to 256. Points in unloaded chunks are skipped, so targets always lie in loaded
     * terrain. Special targets look for a cave floor first and fall back to a surface block that
     * also has open space above it.
     */
    private static BlockPos findTarget(ServerLevel level, BlockPos origin, boolean special, int distancePenalty) {
        int penalty = Math.max(0, Math.min(300, distancePenalty));
        double minRange = (special ? SPECIAL_MIN_RANGE : MIN_NORMAL_RANGE) + penalty;
        double maxRange = Math.max(MAX_RANGE, minRange + 96.0);

        for (int i = 0; i < TARGET_TRIES; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double radius = minRange + level.random.nextDouble() * Math.max(1.0, maxRange - minRange);
            int dx = (int) Math.round(Math.cos(angle) * radius);
            int dz = (int) Math.round(Math.sin(angle) * radius);
            // Rounding dx and dz can move a sample just outside the ring, so the real distance is
            // checked again; only normal targets reject points inside the minimum.
            if (Math.sqrt(dx * dx + dz * dz) > maxRange)
                continue;
            if (!special && Math.sqrt(dx * dx + dz * dz) < minRange)
                continue;

            int x = origin.getX() + dx;
            int z = origin.getZ() + dz;
            if (!level.hasChunk(x >> 4, z >> 4))
                continue;
            BlockPos pos = special ? caveCandidate(level, x, z) : surfaceCandidate(level, x, z);
            if (pos == null || !isValidTargetBlock(level, pos, special)) {
                if (special) {
                    pos = surfaceCandidate(level, x, z);
                    if (pos == null || !isValidTargetBlock(level, pos, true))
                        continue;
                } else {
                    continue;
                }
            }
            return pos;
        }
        return null;
    }

    /**
     * Searches one column for an open cave floor between max(minimum build height + 5, 8) and
     * three blocks below the surface. It tries 24 random heights first, then scans from top to
     * bottom, so a valid floor in range is found whenever one exists.
     */
    private static BlockPos caveCandidate(ServerLevel level, int x, int z) {
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        int minY = Math.max(level.getMinBuildHeight() + 5, 8);
        int maxY = Math.min(surfaceY - 3, level.getMaxBuildHeight() - 3);
        if (maxY <= minY)
            return null;

        for (int i = 0; i < 24; i++) {
            int y = minY + level.getRandom().nextInt(Math.max(1, maxY - minY + 1));
            BlockPos pos = new BlockPos(x, y, z);
            if (isValidTargetBlock(level, pos, true))
                return pos;
        }

        for (int y = maxY; y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (isValidTargetBlock(level, pos, true))
                return pos;
        }

        return null;
    }

    /**
     * Tries the top block of the column first, then the ocean floor, so sea beds under water can
     * also be targets; either must be a relic ground block.
     */
    private static BlockPos surfaceCandidate(ServerLevel level, int x, int z) {
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos surface = new BlockPos(x, surfaceY, z);
        if (surfaceY > level.getMinBuildHeight() && isRelicGround(level.getBlockState(surface)))
            return surface;

        int oceanY = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
        BlockPos ocean = new BlockPos(x, oceanY, z);
        if (oceanY > level.getMinBuildHeight() && isRelicGround(level.getBlockState(ocean)))
            return ocean;

        return null;
    }

    /**
     * A target must be a loaded, solid relic ground block with no fluid or block entity, not one
     * of the listed admin or unbreakable blocks. Normal targets also need an open sky view;
     * special targets need two open blocks above them.
     */
    private static boolean isValidTargetBlock(ServerLevel level, BlockPos pos, boolean special) {
        if (!level.hasChunkAt(pos))
            return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir())
            return false;
        if (!state.getFluidState().isEmpty() && state.getFluidState().getType() != Fluids.EMPTY)
            return false;
        if (level.getBlockEntity(pos) != null)
            return false;
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) || state.is(Blocks.STRUCTURE_BLOCK) || state.is(Blocks.COMMAND_BLOCK)
                || state.is(Blocks.CHAIN_COMMAND_BLOCK) || state.is(Blocks.REPEATING_COMMAND_BLOCK))
            return false;
        if (!isRelicGround(state))
            return false;
        return special ? isOpenCaveFloor(level, pos) : isOpenSurfaceOrSeaFloor(level, pos);
    }

    /**
     * Requires the two blocks above to be fluid-free and without collision, so a player can stand
     * on the floor.
     */
    private static boolean isOpenCaveFloor(ServerLevel level, BlockPos pos) {
        BlockPos feet = pos.above();
        BlockPos head = feet.above();
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(head).isEmpty())
            return false;
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty())
            return false;
        return level.getBlockState(head).getCollisionShape(level, head).isEmpty();
    }

    /**
     * Scans every block up to the build limit; only fluids and blocks without collision shapes
     * (grass, flowers, snow layers and the like) may sit above, so targets under trees or roofs
     * are rejected.
     */
    private static boolean isOpenSurfaceOrSeaFloor(ServerLevel level, BlockPos pos) {
        int maxY = level.getMaxBuildHeight() - 1;
        for (int y = pos.getY() + 1; y <= maxY; y++) {
            BlockState above = level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (above.isAir())
                continue;
            if (above.getFluidState().isEmpty()
                    && !above.getCollisionShape(level, new BlockPos(pos.getX(), y, pos.getZ())).isEmpty())
                return false;
        }
        return true;
    }

    /**
     * The block types relic targets can be chosen from; the same set also marks blocks that are
     * never treated as cover.
     */
    private static boolean isRelicGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.PODZOL) || state.is(Blocks.MUD) || state.is(Blocks.CLAY) || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.TUFF) || state.is(Blocks.CALCITE) || state.is(Blocks.NETHERRACK) || state.is(Blocks.SOUL_SAND)
                || state.is(Blocks.SOUL_SOIL);
    }

    /**
     * Maps a click onto the target when the clicked block is a cover block directly above the
     * target in the same column. The cover is broken with drops and credited to the player. Any
     * other click is returned unchanged.
     */
    private static BlockPos resolveCoveredDigClick(ServerLevel level, BlockPos clicked, BlockPos target, ServerPlayer player) {
        if (clicked == null || target == null)
            return clicked;
        if (clicked.equals(target))
            return clicked;
        if (clicked.getX() != target.getX() || clicked.getZ() != target.getZ())
            return clicked;
        if (clicked.getY() < target.getY())
            return clicked;

        if (clicked.equals(target.above()) && isRelicCoverBlock(level, clicked)) {
            level.destroyBlock(clicked, true, player);
            return target;
        }

        BlockPos below = clicked.below();
        if (below.equals(target) && isRelicCoverBlock(level, clicked)) {
            level.destroyBlock(clicked, true, player);
            return target;
        }

        return clicked;
    }

    /**
     * A cover block is a non-ground, fluid-free block without a block entity that is either snow
     * or vines or has no collision shape, such as grass or flowers.
     */
    private static boolean isRelicCoverBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !level.hasChunkAt(pos))
            return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir())
            return false;
        if (!state.getFluidState().isEmpty())
            return false;
        if (level.getBlockEntity(pos) != null)
            return false;
        if (isRelicGround(state))
            return false;

        if (state.is(Blocks.SNOW) || state.is(Blocks.VINE) || state.is(Blocks.TWISTING_VINES) || state.is(Blocks.WEEPING_VINES)) {
            return true;
        }

        return state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Example: a target at Y 64 and a player standing on it with feet at 65 passes; a player in
     * the same column but three or more blocks away in Y fails.
     */
    private static boolean isPlayerAtZeroBlock(ServerPlayer player, BlockPos target) {
        BlockPos feet = player.blockPosition();
        if (feet.getX() != target.getX() || feet.getZ() != target.getZ())
            return false;
        return Math.abs(feet.getY() - target.getY()) <= 2 || feet.below().equals(target);
    }

    /**
     * Dig length in ticks by shovel tier, from 200 for wood down to 40 for netherite. Any other
     * item, including non-shovel tools, takes 400 ticks.
     */
    private static int shovelDigTicks(ServerPlayer player, ItemStack stack, ItemStack detector) {
        int base;
        if (stack.is(Items.WOODEN_SHOVEL)) {
            base = 200;
        } else if (stack.is(Items.STONE_SHOVEL)) {
            base = 160;
        } else if (stack.is(Items.IRON_SHOVEL)) {
            base = 120;
        } else if (stack.is(Items.GOLDEN_SHOVEL)) {
            base = 80;
        } else if (stack.is(Items.DIAMOND_SHOVEL)) {
            base = 60;
        } else if (stack.is(Items.NETHERITE_SHOVEL)) {
            base = 40;
        } else {
            base = 400;
        }
        return base;
    }

    /**
     * Distance from the player's position to the centre of the target block, ignoring Y, rounded
     * to whole blocks for the client display.
     */
    private static int distanceHorizontal(Player player, BlockPos target) {
        double dx = target.getX() + 0.5 - player.getX();
        double dz = target.getZ() + 0.5 - player.getZ();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /**
     * Hunting is limited to the overworld by comparing the dimension key by reference.
     */
    private static boolean isDetectorWorld(ServerLevel level) {
        return level != null && level.dimension() == Level.OVERWORLD;
    }

    /**
     * Drops dig, target and glow light without touching energy or the distance penalty, so
     * returning to the overworld resumes hunting without cost.
     */
    private static void clearDimensionBlockedState(ServerPlayer player, ServerLevel level) {
        if (RelicHuntingData.isDigging(player)) {
            BlockPos digPos = RelicHuntingData.getDigPos(player);
            RelicHuntingData.stopDig(player);
            clearDigVisual(player, level, digPos);
        }
        if (RelicHuntingData.hasTarget(player)) {
            RelicHuntingData.clearTarget(player);
        }
        removeGlowLight(player, level);
    }

    /**
     * An all-off state that still carries the relic level, XP and the XP needed for the next
     * level, so the client can show progress without a detector.
     */
    private static void syncNoDetector(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new RelicHuntSyncPayload(false, false, 0, 0, 0, 0, 0, false, 0, 1, 0, 20000, false, false, RelicLevelSystem.getLevel(player), RelicLevelSystem.getXp(player), RelicLevelSystem.xpNeededForLevel(RelicLevelSystem.getLevel(player)), false));
    }

    /**
     * Builds the full client state. A target is reported only with a detector, energy and the
     * overworld; without one, distance is -1 and coordinates are zero. Defaults: 20000 max energy
     * without a detector, dig maximum 1 outside the overworld, time left clamped at 0. The
     * immediate flag does not change what is sent.
     */
    private static void sync(ServerPlayer player, boolean immediate) {
        ItemStack detectorStack = player.getOffhandItem();
        boolean detector = RelicDetectorData.isDetector(detectorStack);
        int energy = detector ? RelicRuntimeEnergy.get(player, detectorStack) : 0;
        int maxEnergy = detector ? RelicRuntimeEnergy.getMax(player, detectorStack) : 20000;
        boolean powered = detector && energy > 0;
        boolean detectorWorld = isDetectorWorld(player.serverLevel());
        boolean hasTarget = detector && powered && detectorWorld && RelicHuntingData.hasTarget(player);
        BlockPos target = hasTarget ? RelicHuntingData.getTarget(player) : BlockPos.ZERO;
        int distance = hasTarget ? distanceHorizontal(player, target) : -1;
        int timeLeftTicks = hasTarget ? (int) Math.max(0L, RelicHuntingData.getExpireTick(player) - player.serverLevel().getGameTime()) : 0;
        boolean digging = detectorWorld && powered && RelicHuntingData.isDigging(player);
        int progress = detectorWorld ? RelicHuntingData.getDigProgress(player) : 0;
        int max = detectorWorld ? RelicHuntingData.getDigMax(player) : 1;
        boolean special = hasTarget && RelicHuntingData.isSpecialTarget(player);
        int relicLevel = RelicLevelSystem.getLevel(player);
        boolean upMap = detector && detectorWorld && RelicDetectorData.hasUpgrade(player, detectorStack, LostSagaItemModItems.UP_MAP.get());

        PacketDistributor.sendToPlayer(player, new RelicHuntSyncPayload(detector, hasTarget, target.getX(), target.getY(), target.getZ(), distance, timeLeftTicks, digging, progress, max, energy, maxEnergy, powered, special, relicLevel, RelicLevelSystem.getXp(player), RelicLevelSystem.xpNeededForLevel(relicLevel), upMap));
    }
}
