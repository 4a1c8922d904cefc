// Stand-in for the host's ServerPlayerGameMode: written from this mod's calls, not the real host.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Unlike the game's class, digging makes no reach check and sends no acknowledgement packets.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;
    private int gameTicks;
    private boolean isDestroyingBlock;
    private BlockPos destroyPos = BlockPos.ZERO;
    private int destroyProgressStart;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        setGameModeForPlayer(gameType, gameModeForPlayer);
        return true;
    }

    protected void setGameModeForPlayer(GameType gameType, GameType previous) {
        this.previousGameModeForPlayer = previous;
        this.gameModeForPlayer = gameType;
        var abilities = player.getAbilities();
        abilities.instabuild = gameType == GameType.CREATIVE;
        abilities.mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.mayBuild = !gameType.isBlockPlacingRestricted();
        if (gameType == GameType.SPECTATOR) abilities.flying = true;
        else if (!abilities.mayfly) abilities.flying = false;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /**
     * This only counts ticks; the game's tick also carries on unfinished digging and finishes a
     * delayed break.
     */
    public void tick() {
        gameTicks++;
    }

    /**
     * The client's digging at a block. START posts LeftClickBlock (cancelling it keeps the block untouched), then breaks
     * the block at once in creative or when one tick breaks it, else starts counting; STOP breaks the block dug since
     * START when the ticks since then have broken most of it; ABORT stops the digging.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face) {
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)).isCanceled()) return;
                if (isCreative()) {
                    destroyBlock(pos);
                    return;
                }
                BlockState state = player.level().getBlockState(pos);
                if (!state.isAir() && state.getDestroyProgress(player, player.level(), pos) >= 1.0F) {
                    destroyBlock(pos);
                    return;
                }
                isDestroyingBlock = !state.isAir();
                destroyPos = pos.immutable();
                destroyProgressStart = gameTicks;
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
            case STOP_DESTROY_BLOCK -> {
                if (!isDestroyingBlock || !pos.equals(destroyPos)) return;
                BlockState state = player.level().getBlockState(pos);
                if (state.getDestroyProgress(player, player.level(), pos) * (gameTicks - destroyProgressStart + 1) >= 0.7F) {
                    isDestroyingBlock = false;
                    destroyBlock(pos);
                }
            }
        }
    }

    /** Right click with the item in hand: PlayerInteractEvent.RightClickItem first, then the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        // Unlike the game, this stub does not restore the count and damage of a creative player's
        // stack after use.
        int count = stack.getCount();
        int damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        ItemStack resultStack = result.getObject();
        if (resultStack == stack && resultStack.getCount() == count && resultStack.getUseDuration(player) <= 0 && resultStack.getDamageValue() == damage) {
            return result.getResult();
        }
        if (result.getResult() == InteractionResult.FAIL && resultStack.getUseDuration(player) > 0 && !player.isUsingItem()) {
            return result.getResult();
        }
        if (stack != resultStack) player.setItemInHand(hand, resultStack);
        if (resultStack.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return result.getResult();
    }

    /** Right click on a block: PlayerInteractEvent.RightClickBlock first, then the block's own use. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitResult);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        // A spectator gets PASS here; the game opens the block's menu for a spectator when the
        // block has one.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.getBlockState(pos);
        boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hitResult);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hitResult);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) || event.getUseItem() == TriState.FALSE) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hitResult));
        if (isCreative()) stack.setCount(count);
        return result;
    }

    /** A block broken by the player: BlockEvent.BreakEvent first (cancelling keeps the block), then it is removed and dropped in survival. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // This refuses every break in adventure mode; the game lets an adventure player break
        // blocks the held item is allowed to break.
        if (gameModeForPlayer.isBlockPlacingRestricted()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        return level.destroyBlock(pos, !isCreative(), player);
    }
}
