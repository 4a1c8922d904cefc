/*
 * Runs a glove skill whose progress lives in each player's persistent NBT: a gauge, a state
 * number, timers and locked rotation. A right-click on the server spends 3 gauge and starts one of
 * three skills: an airborne lunge (state 3), a crouching charge (state 1) that becomes a dash
 * (state 2), or an instant web shot along the line of sight. The post-tick handler refills the
 * gauge on both sides, advances the active state on the server and removes expired cobwebs. A
 * payload copies the spent gauge to the client, where the HUD reads it.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class WeaponMutantHandler {
	
	// ★ Web清掃用タイマー
	private static final Map<BlockPos, Long> webTimer = new HashMap<>();
	/**
	 * Kept in step with webTimer: both are written together for each web, and the expiry sweep
	 * removes this entry when it drops the timer entry. Both maps are static, so they hold webs
	 * from all players and dimensions.
	 */
	private static final Map<BlockPos, ResourceKey<Level>> webLevel = new HashMap<>();

	@SubscribeEvent
	public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
		triggerSkill(event.getEntity(), event.getItemStack());
	}

	@SubscribeEvent
	public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
		triggerSkill(event.getEntity(), event.getItemStack());
	}

	/**
	 * Both right-click events funnel here. The guards run in order: server side only, not in relic
	 * mode, glove in the clicked hand, then the gauge and state check.
	 */
	private static void triggerSkill(Player player, ItemStack item) {
		if (player == null || player.level().isClientSide())
			return;
		// ★レリックモード中はスキルを発動させない
		if (RelicModeBlocker.isRelicMode(player))
			return;

		// ★MUTANT_GLOVE を使った時のみ発動する
		if (item.getItem() != LostSagaItemModItems.MUTANT_GLOVE.get())
			return;

		CompoundTag pNbt = player.getPersistentData();
		int gauge = pNbt.getInt("MutantGauge");
		int state = pNbt.getInt("MutantState");
		// A skill starts only from the idle state 0 with at least 3 gauge. With gauge 2 nothing is
		// spent; with gauge 5 the gauge drops to 2.
		if (state > 0 || gauge < 3)
			return;

		pNbt.putInt("MutantGauge", gauge - 3);
		// The client's copy only regenerates, so the spent gauge is sent for the HUD.
		if (player instanceof ServerPlayer sp)
			PacketDistributor.sendToPlayer(sp, new GaugeSyncPayload(gauge - 3));
		player.swing(player.getUsedItemHand(), true);

		// 【空中スキル】突進
		if (!player.onGround()) {
			// While airborne the player lunges with a 20-tick limit. Velocity is the look vector
			// times 2.5 horizontally and times 1.5 plus 0.5 vertically, so a level look still
			// rises by 0.5. Setting hurtMarked makes the server send the new velocity to the
			// client.
			pNbt.putInt("MutantState", 3);
			pNbt.putInt("MutantDashTimeout", 20);
			Vec3 look = player.getLookAngle();
			player.setDeltaMovement(look.x * 2.5, look.y * 1.5 + 0.5, look.z * 2.5);
			player.hurtMarked = true;
			return;
		}
		// 【チャージ】
		if (player.isShiftKeyDown()) {
			// The charge stores the current pitch and yaw so that handleChargeState can hold the
			// view fixed while the 6-tick timer runs.
			pNbt.putInt("MutantState", 1);
			pNbt.putInt("MutantTimer", 6);
			pNbt.putFloat("MutantLockX", player.getXRot());
			pNbt.putFloat("MutantLockY", player.getYRot());
			player.setDeltaMovement(0, 0, 0);
			player.hurtMarked = true;
		}
		// 【視線方向へのウェブ射撃】最初に当たった相手の足元にクモの巣を張る
		else if (player.level() instanceof ServerLevel sl) {
			Vec3 eyePos = player.getEyePosition();
			Vec3 lookVec = player.getLookAngle();
			// Steps from 0 to 15 blocks in 0.5 increments, which gives 31 sample points, each
			// tested with a 1.5-block cube. Only the first living entity found is webbed, and only
			// if its foot block is air or replaceable.
			for (double d = 0.0; d <= 15.0; d += 0.5) {
				Vec3 pos = eyePos.add(lookVec.scale(d));
				LostSagaParticleHelper.force(sl, ParticleTypes.CLOUD, pos.x, pos.y, pos.z, 2, 0.05, 0.05, 0.05, 0.0);
				AABB box = new AABB(pos, pos).inflate(0.75);
				List<LivingEntity> targets = sl.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive());
				if (!targets.isEmpty()) {
					LivingEntity target = targets.get(0);
					LostSagaParticleHelper.force(sl, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1.0, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
					BlockPos footPos = target.blockPosition();
					if (sl.isEmptyBlock(footPos) || sl.getBlockState(footPos).canBeReplaced()) {
						sl.setBlockAndUpdate(footPos, Blocks.COBWEB.defaultBlockState());
						// The web expires 10000 ms after placement. The key is an immutable copy
						// because the map is keyed by position.
						webTimer.put(footPos.immutable(), System.currentTimeMillis() + 10000);
						webLevel.put(footPos.immutable(), sl.dimension());
					}
					break;
				}
			}
		}
	}

	@SubscribeEvent
	public static void onTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		CompoundTag pNbt = player.getPersistentData();

		// ★ グローブを持っていなくてもゲージを回復させる
		int gauge = pNbt.getInt("MutantGauge");
		// Runs on both client and server, so the client's copy refills on its own. It adds one
		// point every 10 ticks up to 10; for example, gauge 9 with counter 9 becomes gauge 10 with
		// counter 0.
		if (gauge < 10) {
			int regenTick = pNbt.getInt("MutantRegenTick") + 1;
			if (regenTick >= 10) {
				pNbt.putInt("MutantGauge", gauge + 1);
				pNbt.putInt("MutantRegenTick", 0);
			} else {
				pNbt.putInt("MutantRegenTick", regenTick);
			}
		}

		if (player.level().isClientSide())
			return;

		int state = pNbt.getInt("MutantState");
		if (state > 0 && player instanceof ServerPlayer sp) {
			// ★もし戦闘中にグローブを手放したら、状態をリセットする安全装置
			if (player.getMainHandItem().getItem() != LostSagaItemModItems.MUTANT_GLOVE.get()) {
				pNbt.putInt("MutantState", 0);
			} else {
				if (state == 1) {
					handleChargeState(sp, pNbt);
				} else if (state == 2) {
					handleDashState(sp, pNbt);
				} else if (state == 3) {
					handleSwingState(sp, pNbt);
				}
			}
		}

		long currentTime = System.currentTimeMillis();
		// The sweep runs inside every server player's tick, so webs are cleared only while some
		// player is ticking. The block is removed only if it is still a cobweb, but the map
		// entries are dropped either way.
		webTimer.entrySet().removeIf(entry -> {
			if (currentTime > entry.getValue()) {
				ServerLevel wl = player.getServer().getLevel(webLevel.remove(entry.getKey()));
				if (wl != null && wl.getBlockState(entry.getKey()).is(Blocks.COBWEB)) {
					wl.removeBlock(entry.getKey(), false);
				}
				return true;
			}
			return false;
		});
	}

	private static void handleChargeState(ServerPlayer player, CompoundTag pNbt) {
		int timer = pNbt.getInt("MutantTimer");
		player.setXRot(pNbt.getFloat("MutantLockX"));
		player.setYRot(pNbt.getFloat("MutantLockY"));
		player.setDeltaMovement(0, 0, 0);
		player.hurtMarked = true;

		if (player.level() instanceof ServerLevel sl) {
			Vec3 look = player.getLookAngle();
			Vec3 bodyPos = new Vec3(player.getX(), player.getY() + 1.0, player.getZ());
			for (double d = 1.0; d <= 15.0; d += 1.0) {
				LostSagaParticleHelper.force(sl, ParticleTypes.CLOUD, bodyPos.x + look.x * d, bodyPos.y + look.y * d, bodyPos.z + look.z * d, 1, 0, 0, 0, 0);
			}
		}

		if (timer > 0) {
			pNbt.putInt("MutantTimer", timer - 1);
		} else {
			pNbt.putInt("MutantState", 2);
			pNbt.putInt("MutantDashTimeout", 20);
			Vec3 dashDir = player.getLookAngle();
			player.setDeltaMovement(dashDir.x * 2.5, dashDir.y * 2.5, dashDir.z * 2.5);
			player.hurtMarked = true;
		}
	}

	/**
	 * The player's box is enlarged by 0.8 to detect contact. A vertical collision that is not
	 * below the player means a ceiling.
	 */
	private static void handleDashState(ServerPlayer player, CompoundTag pNbt) {
		int timeout = pNbt.getInt("MutantDashTimeout");
		AABB box = player.getBoundingBox().inflate(0.8);
		List<LivingEntity> hits = player.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive());

		// The dash ends on contact, on hitting a wall or ceiling, or on timeout. It webs every
		// entity it touched.
		if (!hits.isEmpty() || player.horizontalCollision || (player.verticalCollision && !player.verticalCollisionBelow) || timeout <= 0) {
			// On a wall, ceiling or timeout hit the hits list is empty, so only the explosion
			// particles play.
			stopAndExplode(player, pNbt, hits);
		} else {
			pNbt.putInt("MutantDashTimeout", timeout - 1);
		}
	}

	/**
	 * Ends the dash. It deals no damage; it only places a web at each touched entity's feet where
	 * that block is air or replaceable.
	 */
	private static void stopAndExplode(ServerPlayer player, CompoundTag pNbt, List<LivingEntity> hits) {
		player.setDeltaMovement(0, 0, 0);
		player.hurtMarked = true;
		pNbt.putInt("MutantState", 0);

		if (player.level() instanceof ServerLevel sl) {
			LostSagaParticleHelper.force(sl, ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 5, 1.0, 1.0, 1.0, 0.1);
			for (LivingEntity target : hits) {
				BlockPos footPos = target.blockPosition();
				if (sl.isEmptyBlock(footPos) || sl.getBlockState(footPos).canBeReplaced()) {
					sl.setBlockAndUpdate(footPos, Blocks.COBWEB.defaultBlockState());
					webTimer.put(footPos.immutable(), System.currentTimeMillis() + 10000);
					webLevel.put(footPos.immutable(), sl.dimension());
				}
			}
		}
	}

	/**
	 * The airborne lunge strikes only the first entity found, for 10 magic damage. It knocks the
	 * target along the horizontal look at 1.5 and upward at 0.5, then stops the player. Without a
	 * hit, the lunge ends on landing, on a wall or after 20 ticks.
	 */
	private static void handleSwingState(ServerPlayer player, CompoundTag pNbt) {
		int timeout = pNbt.getInt("MutantDashTimeout");
		if (player.level() instanceof ServerLevel sl) {
			LostSagaParticleHelper.force(sl, ParticleTypes.CLOUD, player.getX(), player.getY() + 1.0, player.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
		}
		AABB box = player.getBoundingBox().inflate(0.8);
		List<LivingEntity> hits = player.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive());
		if (!hits.isEmpty()) {
			LivingEntity target = hits.get(0);
			target.hurt(player.level().damageSources().magic(), 10.0F);
			Vec3 look = player.getLookAngle();
			target.setDeltaMovement(look.x * 1.5, 0.5, look.z * 1.5);
			target.hurtMarked = true;
			player.setDeltaMovement(0, 0, 0);
			player.hurtMarked = true;
			pNbt.putInt("MutantState", 0);
		} else if (player.onGround() || player.horizontalCollision || timeout <= 0) {
			pNbt.putInt("MutantState", 0);
		} else {
			pNbt.putInt("MutantDashTimeout", timeout - 1);
		}
	}

	/**
	 * Carries a single int, the gauge value, under the mutant_gauge_sync id.
	 */
	public record GaugeSyncPayload(int gauge) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<GaugeSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mutant_gauge_sync"));
		public static final StreamCodec<FriendlyByteBuf, GaugeSyncPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.INT, GaugeSyncPayload::gauge, GaugeSyncPayload::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
	public static class GaugeNetwork {
		@SubscribeEvent
		public static void register(RegisterPayloadHandlersEvent event) {
			// The client handler writes the value through enqueueWork, so the client player's NBT
			// is changed on the main thread and not on the network thread.
			event.registrar("lost_saga_item").playToClient(GaugeSyncPayload.TYPE, GaugeSyncPayload.STREAM_CODEC,
					(payload, context) -> context.enqueueWork(() -> context.player().getPersistentData().putInt("MutantGauge", payload.gauge())));
		}
	}

	// ==========================================
	// ★ HUD表示（右下に配置）
	// ==========================================
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class GloveHUD {
		@SubscribeEvent
		public static void onRenderHUD(RenderGuiEvent.Post event) {
			Minecraft mc = Minecraft.getInstance();
			if (mc.player == null)
				return;
			// ★メインハンドにミュータントグローブを持っている時のみ表示する
			if (mc.player.getMainHandItem().getItem() == LostSagaItemModItems.MUTANT_GLOVE.get()) {
				CompoundTag pNbt = mc.player.getPersistentData();
				int gauge = pNbt.getInt("MutantGauge");
				// Draws one filled block per gauge point and then shaded blocks up to 10, using §
				// colour codes. Gauge 4 shows 4 filled and 6 shaded.
				StringBuilder bar = new StringBuilder("§f");
				for (int i = 0; i < gauge; i++)
					bar.append("█");
				bar.append("§7");
				for (int i = gauge; i < 10; i++)
					bar.append("▒");
				String text = "§fWEB GAUGE : §8[ " + bar.toString() + " §8]";
				int textWidth = mc.font.width(text);
				// 右下に配置
				int xPos = event.getGuiGraphics().guiWidth() - textWidth - 15;
				int yPos = event.getGuiGraphics().guiHeight() - 25;
				event.getGuiGraphics().drawString(mc.font, text, xPos, yPos, 0xFFFFFF, true);
			}
		}
	}
}
