/*
 * Runs a per-player auto-fishing loop on the server. A press casts through the rod's normal use
 * path and opens a session. After that, each post-tick for the player checks the menu, rod, bait
 * and storage before it advances the session's state machine. The session waits for the bobber to
 * land in water, counts in-water ticks up to a randomly rolled catch time and passes the catch to
 * the loot handler, then waits briefly and uses the rod again. A failed check ends the session
 * through stop, which usually discards the bobber, and INTERNAL_USE marks the moments when this
 * class itself is using the rod.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side auto cast / auto fish / auto recast for Moonlight Fishing Rod.
 *
 * State summary:
 * - No bait => auto mode off immediately.
 * - Fish Storage full and no loot => auto mode off.
 * - Rod/bait/storage validation happens every server tick.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public final class MoonlightAutoFishingHandler {

	/**
	 * These codes are stored in Session.state and returned by getState. IDLE is reported only when
	 * no session exists, because start moves a new session straight to PENDING_WATER.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_PENDING_WATER = 1; // wait until the cast bobber lands in water
	public static final int STATE_FISHING = 2;
	public static final int STATE_RECASTING = 3;

	/**
	 * All three limits count player ticks. At 20 ticks per second, 80 gives the bobber four
	 * seconds to land. The grace check is outOfWaterTicks > 14, so the 15th dry tick in a row
	 * stops fishing. Recasting waits 12 ticks.
	 */
	private static final int WATER_LAND_TIMEOUT = 80;
	private static final int WATER_GRACE_TICKS = 14;
	private static final int RECAST_DELAY_TICKS = 12;

	private static final Random RNG = new Random();

	/**
	 * Keyed by player UUID. An entry exists only while a session runs, and start overwrites any
	 * earlier entry for the same player.
	 */
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();
	/**
	 * A UUID is present only inside the try/finally around a rod use made by this class, so
	 * isInternalUse is true only during that window.
	 */
	private static final Set<UUID> INTERNAL_USE = new HashSet<>();

	private MoonlightAutoFishingHandler() {}

	public static boolean isInternalUse(Player player) {
		return player != null && INTERNAL_USE.contains(player.getUUID());
	}

	public static int getState(Player player) {
		if (player == null) return STATE_IDLE;
		Session session = SESSIONS.get(player.getUUID());
		return session == null ? STATE_IDLE : session.state;
	}

	/**
	 * The catch time is rolled here, but ticks only count toward it once the bobber has landed and
	 * the session is in FISHING.
	 */
	public static void start(ServerPlayer player, InteractionHand hand) {
		if (player == null || hand == null) return;
		Session session = new Session(hand);
		session.state = STATE_PENDING_WATER;
		session.ticks = 0;
		session.nextCatchTicks = rollNextCatchTicks(player);
		SESSIONS.put(player.getUUID(), session);
	}

	/**
	 * First press without a bobber -> uses the normal fishing-rod use path to cast.
	 * Press while bobber exists -> uses the same use path to retrieve it.
	 */
	public static boolean pressFishingButton(ServerPlayer player) {
		// Returns true when the press retrieved an existing bobber or when a cast produced a live
		// bobber. Every other case returns false.
		if (player == null) return false;

		// Prefers the main hand and falls back to the off hand.
		InteractionHand hand = findMoonRodHand(player, InteractionHand.MAIN_HAND);
		if (hand == null) {
			player.displayClientMessage(Component.literal("Moonlight Fishing Rod not found.").withStyle(ChatFormatting.RED), true);
			// A missing rod also ends any running session and discards its bobber.
			stop(player, true);
			return false;
		}

		// This is decided before the use call, because the rod use itself changes whether a bobber
		// exists. A live bobber means this press is a retrieve.
		boolean pullingExistingHook = player.fishing != null && player.fishing.isAlive();
		// The bait and storage checks apply only to a new cast. A retrieve skips them.
		if (!pullingExistingHook) {
			if (FishStorageData.getSelectedBaitCount(player) <= 0) {
				showNeedBait(player);
				return false;
			}

			if (!MoonlightUpgradeData.hasLootable(player) && !FishStorageData.hasFreeFishSlot(player)) {
				player.displayClientMessage(Component.literal("Fish Storage Full! Sell fish first.").withStyle(ChatFormatting.RED), true);
				return false;
			}
		}

		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty() || !(stack.getItem() instanceof FishingRodItem)) return false;

		// The UUID is removed in finally, so an exception from use cannot leave the player
		// flagged.
		INTERNAL_USE.add(player.getUUID());
		try {
			stack.getItem().use(player.level(), player, hand);
		} finally {
			INTERNAL_USE.remove(player.getUUID());
		}

		// After a retrieve, the vanilla rod use has already pulled the bobber in, so the session
		// is dropped without discarding anything.
		if (pullingExistingHook) {
			stop(player, false);
			return true;
		}

		// A session starts only if the cast actually left a live bobber.
		if (player.fishing != null && player.fishing.isAlive()) {
			start(player, hand);
			return true;
		}
		return false;
	}

	public static void stop(Player player, boolean removeHook) {
		if (player == null) return;
		SESSIONS.remove(player.getUUID());
		if (removeHook && player.fishing != null) {
			player.fishing.discard();
			player.fishing = null;
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Only server players have sessions. Client ticks and other entities return here.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;

		Session session = SESSIONS.get(player.getUUID());
		if (session == null) return;

		// If GUI/menu closed, stop and retract the hook.
		if (!(player.containerMenu instanceof MoonlightGuiMenu)) {
			stop(player, true);
			return;
		}

		// If the rod/hand item disappeared, stop immediately.
		if (!hasMoonRod(player)) {
			fail(player, "Moonlight Fishing stopped: rod not found.");
			return;
		}

		// Rule: no bait => auto mode off immediately.
		if (FishStorageData.getSelectedBaitCount(player) <= 0) {
			showNeedBait(player);
			stop(player, true);
			return;
		}

		// Rule: Fish Storage full => auto mode off, unless there is an already-stored Lootable waiting for retrieval.
		if (!MoonlightUpgradeData.hasLootable(player) && !FishStorageData.hasFreeFishSlot(player)) {
			fail(player, "Moonlight Fishing stopped: Fish Storage full.");
			return;
		}

		// The hook is read before the recast branch, but only the later states use it.
		FishingHook hook = player.fishing;

		// This branch must come before the bobber-missing check, because removeCurrentHook set
		// player.fishing to null when the session entered this state. With a delay of 12, recast
		// runs on the 12th tick after the catch.
		if (session.state == STATE_RECASTING) {
			session.ticks++;
			if (session.ticks >= RECAST_DELAY_TICKS) {
				if (!recast(player, session)) {
					fail(player, "Moonlight Fishing stopped: recast failed.");
				} else {
					session.state = STATE_PENDING_WATER;
					session.ticks = 0;
					session.outOfWaterTicks = 0;
					// A fresh catch time is rolled for every cast, from the player's current
					// upgrade values.
					session.nextCatchTicks = rollNextCatchTicks(player);
				}
			}
			return;
		}

		if (hook == null || !hook.isAlive()) {
			fail(player, "Moonlight Fishing stopped: bobber missing.");
			return;
		}

		boolean inWater = isHookInWater(hook);

		// Here ticks counts every tick since the cast. If the bobber is still not in water on the
		// 80th tick, the session fails.
		if (session.state == STATE_PENDING_WATER) {
			session.ticks++;
			if (inWater) {
				playWaterLandingSound(player, hook);
				session.state = STATE_FISHING;
				session.ticks = 0;
				session.outOfWaterTicks = 0;
				return;
			}

			if (session.ticks >= WATER_LAND_TIMEOUT) {
				fail(player, "Moonlight Fishing stopped: bait did not land in water.");
			}
			return;
		}

		if (session.state != STATE_FISHING) return;

		// The dry counter resets as soon as the bobber is back in water, so only an unbroken dry
		// spell ends fishing. The catch counter pauses during a dry spell; it is not reset.
		if (!inWater) {
			session.outOfWaterTicks++;
			if (session.outOfWaterTicks > WATER_GRACE_TICKS) {
				fail(player, "Moonlight Fishing stopped: bobber left water.");
			}
			return;
		}
		session.outOfWaterTicks = 0;

		session.ticks++;
		// For example, with nextCatchTicks at 160 the catch fires on the 160th in-water tick after
		// landing.
		if (session.ticks < session.nextCatchTicks) return;

		// Auto catch is handled by the loot handler.
		boolean caught = FishingLootHandler.handleMoonlightAutoCatch(player, hook);
		if (!caught) {
			fail(player, "Moonlight Fishing stopped.");
			return;
		}

		// The main-hand fallback only affects which arm swings.
		InteractionHand catchHand = findMoonRodHand(player, session.hand);
		if (catchHand == null) catchHand = InteractionHand.MAIN_HAND;

		// Swing and play the retrieve sound server-side, since no client click drives the auto path.
		player.swing(catchHand, true);
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 1.0F,
				0.90F + player.getRandom().nextFloat() * 0.20F);

		// The bobber is discarded directly rather than through a rod use. The session then enters
		// the recast wait with its counters cleared.
		removeCurrentHook(player);
		session.state = STATE_RECASTING;
		session.ticks = 0;
		session.outOfWaterTicks = 0;
	}

	private static void showNeedBait(ServerPlayer player) {
		if (player != null)
			player.displayClientMessage(Component.literal("[!] Need Bait for fishing").withStyle(ChatFormatting.RED), false);
	}

	private static void fail(ServerPlayer player, String message) {
		if (player != null)
			player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
		stop(player, true);
	}

	/**
	 * Uses the session's original hand when it still holds the rod, otherwise either hand. Returns
	 * true only if the rod use left a live bobber.
	 */
	private static boolean recast(ServerPlayer player, Session session) {
		InteractionHand hand = findMoonRodHand(player, session.hand);
		if (hand == null) return false;

		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty() || !(stack.getItem() instanceof FishingRodItem)) return false;

		INTERNAL_USE.add(player.getUUID());
		try {
			stack.getItem().use(player.level(), player, hand);
		} finally {
			INTERNAL_USE.remove(player.getUUID());
		}
		return player.fishing != null && player.fishing.isAlive();
	}

	/**
	 * The preferred hand is checked first, then the main hand, then the off hand. Returns null
	 * when neither hand holds either rod item.
	 */
	private static InteractionHand findMoonRodHand(ServerPlayer player, InteractionHand preferred) {
		if (preferred != null && isMoonRod(player.getItemInHand(preferred))) return preferred;
		if (isMoonRod(player.getMainHandItem())) return InteractionHand.MAIN_HAND;
		if (isMoonRod(player.getOffhandItem())) return InteractionHand.OFF_HAND;
		return null;
	}

	private static boolean hasMoonRod(ServerPlayer player) {
		return findMoonRodHand(player, InteractionHand.MAIN_HAND) != null;
	}

	private static boolean isMoonRod(ItemStack stack) {
		return stack != null && !stack.isEmpty()
				&& (stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())
				|| stack.is(LostSagaItemModItems.ROD_MOON.get()));
	}

	/**
	 * Samples four heights, from the bobber's y down to 0.54 below it in steps of 0.18. A bobber
	 * sitting slightly above the water surface still counts as in water.
	 */
	private static boolean isHookInWater(FishingHook hook) {
		if (hook == null || !hook.isAlive()) return false;
		Level level = hook.level();
		double x = hook.getX();
		double y = hook.getY();
		double z = hook.getZ();

		// Check a few points just below the bobber for water.
		for (int i = 0; i < 4; i++) {
			double yy = y - i * 0.18D;
			BlockPos pos = BlockPos.containing(x, yy, z);
			if (level.getFluidState(pos).is(FluidTags.WATER)) return true;
		}
		return false;
	}

	private static void playWaterLandingSound(ServerPlayer player, FishingHook hook) {
		if (player == null || hook == null || !hook.isAlive()) return;
		player.level().playSound(null, hook.getX(), hook.getY(), hook.getZ(),
				SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.85F, 1.05F + player.getRandom().nextFloat() * 0.15F);
	}

	private static void removeCurrentHook(ServerPlayer player) {
		if (player.fishing != null) {
			player.fishing.discard();
			player.fishing = null;
		}
	}

	/**
	 * Picks a uniform integer in [min, max]. For min 100 and max 200, nextInt(101) gives 100 to
	 * 200. If max is below min, the bound clamps to 1 and the result is always min.
	 */
	private static int rollNextCatchTicks(ServerPlayer player) {
		int min = MoonlightUpgradeData.getMinCatchTicks(player);
		int max = MoonlightUpgradeData.getMaxCatchTicks(player);
		return min + RNG.nextInt(Math.max(1, max - min + 1));
	}

	/**
	 * Holds the mutable state of one player's run. ticks means time since the cast in
	 * PENDING_WATER, in-water time in FISHING, and the delay count in RECASTING.
	 */
	private static class Session {
		private final InteractionHand hand;
		private int state = STATE_IDLE;
		private int ticks = 0;
		private int outOfWaterTicks = 0;
		/**
		 * 160 ticks is only an initial value, because start always replaces it with a rolled one.
		 */
		private int nextCatchTicks = 8 * 20;

		private Session(InteractionHand hand) {
			this.hand = hand;
		}
	}
}
