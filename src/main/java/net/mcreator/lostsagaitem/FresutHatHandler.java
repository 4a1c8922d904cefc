/*
 * Runs a helmet skill in which casting starts a 200-tick aiming phase. During it a display gun is
 * held in a locked hotbar slot and the nearest non-allied living entity on the look ray is
 * highlighted. A swing or a second cast then fires a homing ItemDisplay bullet at that entity.
 * Bullets are plain display entities, moved each server tick by onEntityTick through their tags
 * and persistent NBT. A hit deals level-scaled damage and can spawn a ring of scatter bullets that
 * chain onward, sharing one chain id so a target does not re-trigger a ring in the same chain. Aim
 * state lives in player persistent data, and shooting, timeout, death and logout all end through
 * clearFresutAim, which restores items and sets the cooldown.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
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
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class FresutHatHandler {

	/**
	 * Two dust colours drawn at the same points, so each trail point shows a magenta and a purple
	 * particle.
	 */
	private static final DustParticleOptions TRAIL_MAGENTA = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 1.0f), 1.2f);
	private static final DustParticleOptions TRAIL_PURPLE = new DustParticleOptions(new Vector3f(0.5f, 0.0f, 0.8f), 1.0f);
	/**
	 * Ring size; spawnScatterBullets spaces them 360 / 15 = 24 degrees apart on the horizontal
	 * plane.
	 */
	private static final int SCATTER_BULLET_COUNT = 15;
	/**
	 * Blocks moved per tick; with a life of 120 ticks a scatter bullet can travel at most 0.65 *
	 * 120 = 78 blocks.
	 */
	private static final double SCATTER_BULLET_SPEED = 0.65;
	private static final int SCATTER_BULLET_LIFE = 120;
	/**
	 * A scatter bullet ignores entities until it is this far from its spawn point, so the ring
	 * does not immediately strike the entity it burst from. At 0.65 per tick that first happens on
	 * the fourth move (2.6 blocks).
	 */
	private static final double SCATTER_MIN_HIT_DISTANCE = 2.25;

	/**
	 * With a null owner nothing counts as an ally, so ownerless bullets can hit any living entity.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null) return false;
		// Kiểm tra các loại Entity đặc biệt cần bỏ qua
		if (e == owner) return true;
		// Another player is an ally only if the owner's scoreboard team says so; teamless players
		// stay valid targets.
		if (e instanceof Player p) return owner.isAlliedTo(p);
		if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
		// Matches on the registry path only, lowercased, so any entity type whose path contains
		// "summon" is spared regardless of namespace.
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		CompoundTag nbt = e.getPersistentData();
		// Kiểm tra các loại quái triệu hồi
		if (entityId.contains("summon")) return true;
		// UUID chủ sở hữu
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
		// Both persistent-data owner keys are checked against the owner's UUID; these are keys
		// other code may write on summoned entities.
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
		return false;
	}

	/**
	 * Builds an NBT float list in the layout the Display transformation NBT reads for vectors.
	 */
	private static ListTag floatList3(float x, float y, float z) {
		ListTag l = new ListTag();
		l.add(FloatTag.valueOf(x));
		l.add(FloatTag.valueOf(y));
		l.add(FloatTag.valueOf(z));
		return l;
	}

	/**
	 * Four-float variant for the rotation quaternions; callers pass (0, 0, 0, 1), the identity
	 * rotation.
	 */
	private static ListTag floatList4(float x, float y, float z, float w) {
		ListTag l = new ListTag();
		l.add(FloatTag.valueOf(x));
		l.add(FloatTag.valueOf(y));
		l.add(FloatTag.valueOf(z));
		l.add(FloatTag.valueOf(w));
		return l;
	}

	/**
	 * Substring test on the registry path, so modded types with these words also match; any
	 * exception while resolving the key yields false.
	 */
	private static boolean isSplitMob(Entity e) {
		if (e == null) return false;
		try {
			String path = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
			return path.contains("slime") || path.contains("magma_cube") || path.contains("magmacube");
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Entities that split on death are excluded from spawning scatter rings.
	 */
	private static boolean isNoScatterTarget(LivingEntity target) {
		return isSplitMob(target);
	}

	/**
	 * The chain is a concatenation of "|uuid|" blocks; the pipes keep one UUID from matching
	 * inside another.
	 */
	private static boolean chainHasTarget(String chain, LivingEntity target) {
		if (chain == null || chain.isEmpty() || target == null) return false;
		return chain.contains("|" + target.getStringUUID() + "|");
	}

	/**
	 * Appends the target only if absent, so "" then A then B gives "|A||B|", and adding A again
	 * leaves it unchanged. A null chain is treated as "".
	 */
	private static String chainAddTarget(String chain, LivingEntity target) {
		if (target == null) return chain == null ? "" : chain;
		String safeChain = chain == null ? "" : chain;
		String key = "|" + target.getStringUUID() + "|";
		if (!safeChain.contains(key)) safeChain += key;
		return safeChain;
	}

	private static String createChainId() {
		return java.util.UUID.randomUUID().toString();
	}

	/**
	 * NBT getString returns "" for a missing key, which produces a fresh random id. That id is not
	 * written back, so repeated calls on data without ChainId give different ids.
	 */
	private static String getChainId(CompoundTag data) {
		String id = data.getString("ChainId");
		return id == null || id.isEmpty() ? createChainId() : id;
	}

	/**
	 * Each target stores only one chain id, so marking it for a new chain overwrites the old one.
	 */
	private static boolean hasTriggeredScatterInChain(LivingEntity target, String chainId) {
		if (target == null || chainId == null || chainId.isEmpty()) return false;
		return chainId.equals(target.getPersistentData().getString("FresutHatScatterChainId"));
	}

	private static void markTriggeredScatterInChain(LivingEntity target, String chainId) {
		if (target == null || chainId == null || chainId.isEmpty()) return;
		target.getPersistentData().putString("FresutHatScatterChainId", chainId);
	}

	/**
	 * A cast during an active aim fires immediately. Otherwise it starts aiming only when the hat
	 * is active, the cooldown is zero and 2 gauge can be paid. The held items are saved before
	 * they are replaced.
	 */
	public static void castSkill(ServerPlayer player) {
		CompoundTag pData = player.getPersistentData();
		if (pData.getInt("FresutHatAimTimer") > 0) {
			executeShoot(player);
			return;
		}
		// Checked after the aim-timer branch so an ongoing aim can still fire even while another
		// cast is flagged.
		if (GlobalCastHandler.isCasting(player)) return;
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_HAT.get()).ifPresent(result -> {
			if (pData.getInt("FresutHat_CD") <= 0) {
				// This return leaves only the lambda; when the gauge can't be paid no aim state is
				// written.
				if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;
				// GearLevel from the stack's custom data, defaulting to 0 and clamped to at least
				// 1 below, so an unlevelled hat behaves as level 1.
				int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
				int effectiveLvl = Math.max(1, lvl);
				// 200 ticks is 10 seconds of aiming before the timeout in onPlayerTick ends it.
				pData.putInt("FresutHatAimTimer", 200);
				pData.putInt("FresutHatLvlCache", effectiveLvl);
				// Lưu lại item của slot đang cầm
				int currentSlot = player.getInventory().selected;
				// saveOptional also encodes an empty stack, so an empty hand is restored as empty
				// later.
				pData.put("FresutHatSavedItem", player.getInventory().getItem(currentSlot).saveOptional(player.registryAccess()));
				pData.put("FresutHatSavedOffhand", player.getOffhandItem().saveOptional(player.registryAccess()));
				// Lưu slot gốc để khóa và khôi phục sau
				pData.putInt("FresutHatLockedSlot", currentSlot);
				// Hiển thị ngay Display súng vào tay chính
				net.minecraft.world.item.ItemStack sniperStack = FresutDisplayHandler.createDisplayStack();
				// The off hand is emptied so only the display gun is held while aiming; its prior
				// content was saved just above.
				player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, sniperStack);
				player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, net.minecraft.world.item.ItemStack.EMPTY);
			}
		});
	}

	/**
	 * Exceptions from the stop procedure are swallowed so the shoot animation state is still set.
	 * The timers and lock start at 7 ticks.
	 */
	private static void playFresutLeftClickShootAnimation(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		try {
			LsstopProcedure.execute(player);
		} catch (Exception ignored) {
		}
		data.putInt("FresutWeaponAnimState", 1);
		data.putInt("FresutWeaponLAnimTimer", 7);
		data.putInt("FresutWeaponShoot2Lock", 7);
		FresutDisplayHandler.playShootAnimation(player);
	}

	// Bắn viên đạn chính
	private static void executeShoot(ServerPlayer player) {
		// Uses the target chosen by the aim scan; with none, only a fail sound plays. The aim is
		// still cleared, so the cooldown applies either way.
		CompoundTag pData = player.getPersistentData();
		String targetId = pData.getString("FresutHatTarget");
		ServerLevel world = (ServerLevel) player.level();
		if (!targetId.isEmpty()) {
			playFresutLeftClickShootAnimation(player);
			Display.ItemDisplay bullet = EntityType.ITEM_DISPLAY.create(world);
			if (bullet != null) {
				Vec3 look = player.getLookAngle();
				// Spawns 1.5 blocks ahead along the look vector, 0.2 below eye height.
				bullet.setPos(player.getX() + look.x * 1.5, player.getEyeY() - 0.2 + look.y * 1.5, player.getZ() + look.z * 1.5);
				CompoundTag bt = new CompoundTag();
				// The entity is saved to NBT, edited, and loaded back so the display item,
				// billboard and transformation can be set through their NBT fields.
				bullet.saveWithoutId(bt);
				// Item NBT – dùng mecha_orb
				CompoundTag itemNbt = new CompoundTag();
				itemNbt.putString("id", "lost_saga_item:mecha_orb");
				itemNbt.putInt("count", 1);
				bt.put("item", itemNbt);
				bt.putString("billboard", "center");
				bt.putString("item_display", "none");
				// Scale nhỏ, gọn để làm đạn
				CompoundTag trans = new CompoundTag();
				trans.put("scale", floatList3(0.2f, 0.2f, 0.2f));
				trans.put("translation", floatList3(0f, 0f, 0f));
				trans.put("left_rotation", floatList4(0f, 0f, 0f, 1f));
				trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
				bt.put("transformation", trans);
				bullet.load(bt);
				// This tag is what onEntityTick uses to drive the entity as a main bullet.
				bullet.addTag("fresut_hat_main");
				CompoundTag bData = bullet.getPersistentData();
				bData.putUUID("OwnerUUID", player.getUUID());
				bData.putUUID("TargetUUID", java.util.UUID.fromString(targetId));
				// Each shot starts a new chain, and every scatter bullet it causes inherits this
				// id.
				bData.putString("ChainId", createChainId());
				// The level is taken from the cache written at cast time, so the damage matches
				// the level when aiming began.
				bData.putInt("GearLevel", pData.getInt("FresutHatLvlCache"));
				world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_SHOOT, net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.5f);
				world.addFreshEntity(bullet);
			}
		} else {
			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.5f);
		}
		clearFresutAim(world, player);
	}

	/**
	 * Runs at highest priority and only while aiming. A toss of the display gun is cancelled, its
	 * dropped entity removed, and the gun placed back in the locked slot.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onItemToss(ItemTossEvent event) {
		if (event.getPlayer() instanceof ServerPlayer player) {
			if (player.getPersistentData().getInt("FresutHatAimTimer") > 0 && ItemStack.isSameItemSameComponents(event.getEntity().getItem(), FresutDisplayHandler.createDisplayStack())) {
				event.setCanceled(true);
				event.getEntity().discard();
				ensureFresutDisplayInLockedSlot(player, "FresutHatLockedSlot");
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// The instanceof check and the client-side check keep all of this server-only; later code
		// sends packets through player.connection.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (player.level().isClientSide()) return;
		ServerLevel world = (ServerLevel) player.level();
		CompoundTag pData = player.getPersistentData();
		// 1. Cooldown và Speed Buff
		int cd = pData.getInt("FresutHat_CD");
		// The cooldown counts down every tick, whether or not the hat is still worn.
		if (cd > 0) pData.putInt("FresutHat_CD", cd - 1);
		AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
		ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fresut_hat_speed");
		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_HAT.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// 1% base speed per level via ADD_MULTIPLIED_BASE; level 10 gives +0.10, that is +10%
			// of base movement speed.
			double speedBonus = effectiveLvl * 0.01;
			if (speedAttr != null) {
				AttributeModifier mod = speedAttr.getModifier(idSpeed);
				// Re-adds the modifier only when missing or its amount has changed by more than
				// 0.001, avoiding churn each tick; when the hat is inactive it is removed.
				if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
					speedAttr.removeModifier(idSpeed);
					speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
				}
			}
		}, () -> {
			if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
		});
		// 2. Logic Aim Timer
		int aimTimer = pData.getInt("FresutHatAimTimer");
		if (aimTimer > 0) {
			pData.putInt("FresutHatAimTimer", aimTimer - 1);
			// Giữ nguyên slot hotbar
			if (player.getInventory().selected != pData.getInt("FresutHatLockedSlot")) {
				player.getInventory().selected = pData.getInt("FresutHatLockedSlot");
				player.connection.send(new ClientboundSetCarriedItemPacket(player.getInventory().selected));
			}
            ensureFresutDisplayInLockedSlot(player, "FresutHatLockedSlot");
			// Run the aim procedure every 10 ticks (0.5s)
			if (aimTimer % 10 == 0) {
				LsfresuttwoProcedure.execute(player);
			}
			// Timeout is checked before the swing test, so a swing on the last aiming tick does
			// not fire.
			if (aimTimer <= 1) {
				clearFresutAim(world, player);
				return;
			}
			// Vung tay (click trái) để bắn sớm
			if (player.swingTime == 1) {
				executeShoot(player);
				return;
			}
			Vec3 start = player.getEyePosition();
			Vec3 look = player.getLookAngle();
			Vec3 end = start.add(look.scale(40.0));
			// The scan box is the player's box swept 40 blocks along the look vector plus a block
			// of margin, covering the whole ray.
			AABB scanBox = player.getBoundingBox().expandTowards(look.scale(40.0)).inflate(1.0);
			LivingEntity aimedTarget = null;
			double closest = 9999.0;
			for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, scanBox)) {
				if (e.isAlive() && !isAlly(e, player)) {
					// Ray test against the entity's box grown by 0.5, making thin or small targets
					// easier to pick.
					if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
						// Among entities the ray touches, the winner is the one closest to the
						// player by squared distance.
						double dist = e.distanceToSqr(player);
						if (dist < closest) {
							closest = dist;
							aimedTarget = e;
						}
					}
				}
			}
			// 3. Quản lý Team và Glowing
			net.minecraft.world.scores.Scoreboard board = world.getServer().getScoreboard();
			// Tạo team màu nếu chưa có
			net.minecraft.world.scores.PlayerTeam teamMagenta = board.getPlayerTeam("fresut_magenta");
			if (teamMagenta == null) {
				teamMagenta = board.addPlayerTeam("fresut_magenta");
				teamMagenta.setColor(ChatFormatting.LIGHT_PURPLE); // Màu hồng tím
				// Không set collision rule, giữ nguyên mặc định
			}
			String prevTarget = pData.getString("FresutHatTarget");
			if (aimedTarget != null) {
				String currentTarget = aimedTarget.getStringUUID();
				// Nếu đổi mục tiêu: xóa hiệu ứng của target cũ
				if (!currentTarget.equals(prevTarget)) {
					if (!prevTarget.isEmpty()) clearGlow(world, prevTarget);
					pData.putString("FresutHatTarget", currentTarget);
				}
				// Áp hiệu ứng Glowing lên mục tiêu hiện tại
				aimedTarget.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false, false));
				// Vào team nếu chưa có
				String entry = aimedTarget.getScoreboardName();
				// Entities already on any team are left in it, so their own team colour stays and
				// clearGlow won't remove them.
				if (board.getPlayersTeam(entry) == null) {
					// The team entry is the scoreboard name: the UUID string for a non-player
					// entity, the name for a player.
					board.addPlayerToTeam(entry, teamMagenta);
				}
			} else {
				// Không nhắm vào ai: xóa target cũ
				if (!prevTarget.isEmpty()) clearGlow(world, prevTarget);
				pData.putString("FresutHatTarget", "");
			}
		}
	}

	/**
	 * Puts a fresh display gun in the locked slot and hands whatever was there to
	 * FresutDisplayHandler.returnSwappedItem. A slot outside the inventory bounds leaves
	 * everything unchanged.
	 */
	private static void ensureFresutDisplayInLockedSlot(ServerPlayer player, String lockedSlotKey) {
        if (player == null) return;
        CompoundTag pData = player.getPersistentData();
        int lockedSlot = pData.getInt(lockedSlotKey);
        if (lockedSlot < 0 || lockedSlot >= player.getInventory().getContainerSize()) return;
        player.getInventory().selected = lockedSlot;
        ItemStack displayStack = FresutDisplayHandler.createDisplayStack();
        ItemStack current = player.getInventory().getItem(lockedSlot);
        player.getInventory().setItem(lockedSlot, displayStack);
        FresutDisplayHandler.returnSwappedItem(player, lockedSlot, current, displayStack);
        player.getInventory().selected = lockedSlot;
        player.setItemInHand(InteractionHand.MAIN_HAND, displayStack);
        // Pushes the inventory change to the client in the same tick.
        player.containerMenu.broadcastChanges();
    }

	/**
	 * Clears the glow, zeroes the timer, sets the cooldown, and restores the saved main-hand and
	 * off-hand stacks into the locked slot and off hand.
	 */
	private static void clearFresutAim(ServerLevel world, Player player) {
		CompoundTag pData = player.getPersistentData();
		String prevTarget = pData.getString("FresutHatTarget");
		if (!prevTarget.isEmpty()) clearGlow(world, prevTarget);
		pData.putString("FresutHatTarget", "");
		pData.putInt("FresutHatAimTimer", 0);
		int effectiveLvl = pData.getInt("FresutHatLvlCache");
		// A missing cache reads as 0 and is treated as level 1.
		if (effectiveLvl <= 0) effectiveLvl = 1;
		float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
		// CD 25s ~ 500 ticks ở level 1, và 15s ~ 300 ticks ở level 30
		int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
		// Reduction applies to the tick count; 403 ticks with 20% reduction gives round(322.4) =
		// 322.
		int finalCd = Math.round(rawCd * (1.0f - cdr));
		pData.putInt("FresutHat_CD", finalCd);
		// Also places the hat item on the vanilla item cooldown for the same duration.
		player.getCooldowns().addCooldown(LostSagaItemModItems.FRESUT_HAT.get(), finalCd);
		LsstopProcedure.execute(player);
		// Khôi phục lại đồ cũ
		int lockedSlot = pData.getInt("FresutHatLockedSlot");
		if (pData.contains("FresutHatSavedItem")) {
			// Sử dụng parseOptional để an toàn
			player.getInventory().setItem(lockedSlot, net.minecraft.world.item.ItemStack.parseOptional(player.registryAccess(), pData.getCompound("FresutHatSavedItem")));
		}
		if (pData.contains("FresutHatSavedOffhand")) {
			player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, net.minecraft.world.item.ItemStack.parseOptional(player.registryAccess(), pData.getCompound("FresutHatSavedOffhand")));
		}
		// Xóa bộ nhớ tạm
		pData.remove("FresutHatSavedItem");
		pData.remove("FresutHatSavedOffhand");
		pData.remove("FresutHatLvlCache");
	}

	/**
	 * Looks up the entity by UUID string and removes its glow. Any exception, such as a malformed
	 * string, is swallowed.
	 */
	private static void clearGlow(ServerLevel world, String uuid) {
		try {
			Entity e = world.getEntity(java.util.UUID.fromString(uuid));
			if (e instanceof LivingEntity le) le.removeEffect(MobEffects.GLOWING);
			// Xóa khỏi team
			net.minecraft.world.scores.Scoreboard board = world.getServer().getScoreboard();
			// With the entity unloaded the raw UUID string is used, which matches the entry used
			// for non-player entities.
			String entry = e != null ? e.getScoreboardName() : uuid;
			net.minecraft.world.scores.PlayerTeam currentTeam = board.getPlayersTeam(entry);
			// Removes the entry only from the skill's own team, leaving other team memberships
			// alone.
			if (currentTeam != null && currentTeam.getName().equals("fresut_magenta")) {
				board.removePlayerFromTeam(entry, currentTeam);
			}
		} catch (Exception ignored) {
		}
	}

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		if (event.getEntity().level().isClientSide()) return;
		ServerLevel world = (ServerLevel) event.getEntity().level();
		Entity e = event.getEntity();
		// 1. Logic ĐẠN CHÍNH
		if (e instanceof Display.ItemDisplay bullet && bullet.getTags().contains("fresut_hat_main")) {
			CompoundTag data = bullet.getPersistentData();
			// A bullet without a target UUID, for example loaded from an unknown source, is
			// removed.
			if (!data.contains("TargetUUID")) {
				bullet.discard();
				return;
			}
			Entity target = world.getEntity(data.getUUID("TargetUUID"));
			// The bullet is removed as soon as the target is gone, dead, not living or an armor
			// stand, so it never flies on without a target.
			if (target == null || !target.isAlive() || !(target instanceof LivingEntity livingTarget) || livingTarget instanceof net.minecraft.world.entity.decoration.ArmorStand) {
				bullet.discard();
				return;
			}
			// An offline owner gives null, which makes isAlly false and the damage source generic.
			Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
			if (isAlly(livingTarget, owner)) {
				bullet.discard();
				return;
			}
			Vec3 oldPos = bullet.position();
			// Homes on the target's box centre, recomputed each tick, so the bullet follows a
			// moving target.
			Vec3 toTarget = livingTarget.getBoundingBox().getCenter().subtract(bullet.position());
			// A zero-length vector would normalize to NaN; a fixed +Z direction is used instead.
			if (toTarget.lengthSqr() < 0.0001) toTarget = new Vec3(0, 0, 1);
			Vec3 dir = toTarget.normalize();
			// Tốc độ 1.5 mỗi tick
			bullet.setPos(bullet.getX() + dir.x * 1.5, bullet.getY() + dir.y * 1.5, bullet.getZ() + dir.z * 1.5);
			// The hit test runs after the move, against the bullet's box grown by 0.3.
			if (bullet.getBoundingBox().inflate(0.3).intersects(livingTarget.getBoundingBox())) {
				Vec3 scatterCenter = livingTarget.getBoundingBox().getCenter();
				boolean canScatter = !isNoScatterTarget(livingTarget);
				int effectiveLvl = data.getInt("GearLevel");
				float bonusDmg = owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0f;
				// Level 1 gives 20 and level 30 gives 30; level 15 gives 20 + 140 / 29 ≈ 24.83,
				// and a 0.5 bonus makes it ≈ 37.24. A missing GearLevel (0) gives about 19.66.
				float baseDmg = 20.0f + ((effectiveLvl - 1) * 10.0f) / 29.0f;
				float finalDmg = baseDmg * (1.0f + bonusDmg);
				if (owner != null) livingTarget.hurt(world.damageSources().playerAttack(owner), finalDmg);
				else livingTarget.hurt(world.damageSources().generic(), finalDmg);
				// Horizontal push of 0.5 along the flight direction plus 0.3 upward. hurtMarked
				// makes the server send the new velocity.
				livingTarget.setDeltaMovement(dir.x * 0.5, 0.3, dir.z * 0.5);
				livingTarget.hurtMarked = true;
				LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, bullet.getX(), bullet.getY(), bullet.getZ(), 1, 0, 0, 0, 0);
				world.playSound(null, bullet.getX(), bullet.getY(), bullet.getZ(), SoundEvents.GENERIC_EXPLODE, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.5f);
				// Dùng chung một chainId cho cụm đạn tỏa và đạn lan để chống nhả AOE lặp.
				String chainId = getChainId(data);
				// The local hit chain starts with only this target, and scatter bullets carry it
				// onward.
				String hitChain = chainAddTarget("", livingTarget);
				if (canScatter && !hasTriggeredScatterInChain(livingTarget, chainId)) {
					markTriggeredScatterInChain(livingTarget, chainId);
					spawnScatterBullets(world, scatterCenter, owner, hitChain, chainId, effectiveLvl);
				}
				bullet.discard();
				return;
			}
			// Reached only when no hit occurred, since a hit returns above.
			drawTrails(world, oldPos, bullet.position());
		}
		// 2. Logic ĐẠN PHỤ (Scatter)
		if (e instanceof Display.ItemDisplay sBullet && sBullet.getTags().contains("fresut_hat_scatter")) {
			CompoundTag data = sBullet.getPersistentData();
			// A life of 0 discards the bullet; Life counts down from 120, so it lives about 120
			// ticks.
			int life = data.getInt("Life");
			if (life <= 0) {
				sBullet.discard();
				return;
			}
			data.putInt("Life", life - 1);
			Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
			Vec3 oldPos = sBullet.position();
			double dX = data.getDouble("DirX"), dY = data.getDouble("DirY"), dZ = data.getDouble("DirZ");
			// Moves in a fixed straight line, with no gravity or homing.
			sBullet.setPos(sBullet.getX() + dX, sBullet.getY() + dY, sBullet.getZ() + dZ);
			Vec3 spawnPos = new Vec3(data.getDouble("SpawnX"), data.getDouble("SpawnY"), data.getDouble("SpawnZ"));
			double travelled = sBullet.position().distanceTo(spawnPos);
			if (travelled >= SCATTER_MIN_HIT_DISTANCE) {
				AABB hitBox = sBullet.getBoundingBox().inflate(0.5);
				java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);
				// The first qualifying entity in the list takes the hit and the bullet is
				// discarded, so each scatter bullet hits at most once.
				for (LivingEntity hitTarget : targets) {
					if (hitTarget.isAlive() && !isAlly(hitTarget, owner) && !(hitTarget instanceof net.minecraft.world.entity.decoration.ArmorStand)) {
						// Slime/magma không lan tiếp để hạn chế đạn tỏa chồng dày.
						String currentChain = data.getString("HitTargets");
						String chainId = getChainId(data);
						// Computed before the target is appended, so it reflects only earlier
						// links of this bullet's chain.
						boolean alreadyInLocalChain = chainHasTarget(currentChain, hitTarget);
						Vec3 scatterCenter = hitTarget.getBoundingBox().getCenter();
						boolean canScatter = !isNoScatterTarget(hitTarget);
						String updatedChain = chainAddTarget(currentChain, hitTarget);
						int effectiveLvl = data.getInt("GearLevel");
						float bonusDmg = owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0f;
						float baseDmg = 20.0f + ((effectiveLvl - 1) * 10.0f) / 29.0f;
						float finalDmg = baseDmg * (1.0f + bonusDmg);
						if (owner != null) hitTarget.hurt(world.damageSources().playerAttack(owner), finalDmg);
						else hitTarget.hurt(world.damageSources().generic(), finalDmg);
						hitTarget.hurtMarked = true;
						LostSagaParticleHelper.force(world, ParticleTypes.CRIT, hitTarget.getX(), hitTarget.getY() + 1, hitTarget.getZ(), 3, 0.15, 0.15, 0.15, 0.08);
						world.playSound(null, hitTarget.getX(), hitTarget.getY(), hitTarget.getZ(), SoundEvents.AMETHYST_BLOCK_HIT, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 2.0f);
						// Chỉ tạo cụm đạn tỏa nếu mục tiêu chưa kích hoạt trong chuỗi này.
						if (canScatter && !alreadyInLocalChain && !hasTriggeredScatterInChain(hitTarget, chainId)) {
							markTriggeredScatterInChain(hitTarget, chainId);
							spawnScatterBullets(world, scatterCenter, owner, updatedChain, chainId, effectiveLvl);
						}
						sBullet.discard();
						return;
					}
				}
			}
			// Life here is the value before the decrement, so trails are drawn every other tick to
			// halve the particle count.
			if (life % 2 == 0) drawTrails(world, oldPos, sBullet.position());
		}
	}

	// Spawn cụm đạn nhỏ tỏa ra khi đạn trúng mục tiêu
	private static void spawnScatterBullets(ServerLevel world, Vec3 center, Player owner, String hitTargets, String chainId, int effectiveLvl) {
		for (int i = 0; i < SCATTER_BULLET_COUNT; i++) {
			Display.ItemDisplay sBullet = EntityType.ITEM_DISPLAY.create(world);
			if (sBullet != null) {
				sBullet.setPos(center.x, center.y, center.z);
				CompoundTag bt = new CompoundTag();
				sBullet.saveWithoutId(bt);
				CompoundTag itemNbt = new CompoundTag();
				itemNbt.putString("id", "lost_saga_item:mecha_orb");
				itemNbt.putInt("count", 1);
				bt.put("item", itemNbt);
				bt.putString("billboard", "center");
				bt.putString("item_display", "none");
				// Scale 0.15 vừa phải, vừa để làm đạn con dễ nhìn rõ nhưng không quá to
				CompoundTag trans = new CompoundTag();
				trans.put("scale", floatList3(0.15f, 0.15f, 0.15f));
				trans.put("translation", floatList3(0f, 0f, 0f));
				trans.put("left_rotation", floatList4(0f, 0f, 0f, 1f));
				trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
				bt.put("transformation", trans);
				sBullet.load(bt);
				sBullet.addTag("fresut_hat_scatter");
				// i = 5 gives 120 degrees, a step of (-0.325, 0, 0.563).
				double angle = Math.toRadians(i * (360.0 / SCATTER_BULLET_COUNT));
				double dX = Math.cos(angle) * SCATTER_BULLET_SPEED;
				double dZ = Math.sin(angle) * SCATTER_BULLET_SPEED;
				double dY = 0;
				CompoundTag bData = sBullet.getPersistentData();
				// With no owner the key is omitted, so these bullets treat every entity as hostile
				// and deal generic damage.
				if (owner != null) bData.putUUID("OwnerUUID", owner.getUUID());
				bData.putInt("Life", SCATTER_BULLET_LIFE); // Đủ thời gian bay xa
				bData.putDouble("DirX", dX);
				bData.putDouble("DirY", dY);
				bData.putDouble("DirZ", dZ);
				bData.putDouble("SpawnX", center.x);
				bData.putDouble("SpawnY", center.y);
				bData.putDouble("SpawnZ", center.z);
				bData.putString("HitTargets", hitTargets);
				bData.putString("ChainId", chainId);
				bData.putInt("GearLevel", effectiveLvl);
				world.addFreshEntity(sBullet);
			}
		}
		LostSagaParticleHelper.force(world, ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.1, 0.1, 0.1, 0.03);
	}

	// Vẽ vệt trail đạn bằng particle chia đoạn
	private static void drawTrails(ServerLevel world, Vec3 oldPos, Vec3 newPos) {
		// Samples steps + 1 points from old to new position, with steps = ceil(distance * 3) and
		// at least 1. A main-bullet step of 1.5 gives 5 steps, 6 points and 12 particles; a
		// scatter step of 0.65 gives 3 points.
		double travelDist = oldPos.distanceTo(newPos);
		int steps = (int) Math.max(1, Math.ceil(travelDist * 3));
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			double px = oldPos.x + (newPos.x - oldPos.x) * t;
			double py = oldPos.y + (newPos.y - oldPos.y) * t;
			double pz = oldPos.z + (newPos.z - oldPos.z) * t;
			LostSagaParticleHelper.force(world, TRAIL_MAGENTA, px, py, pz, 1, 0, 0, 0, 0);
			LostSagaParticleHelper.force(world, TRAIL_PURPLE, px, py, pz, 1, 0, 0, 0, 0);
		}
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            if (p.getPersistentData().getInt("FresutHatAimTimer") > 0) {
                clearFresutAim((ServerLevel) p.level(), p);
            }
        }
    }

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            if (p.getPersistentData().getInt("FresutHatAimTimer") > 0) {
                clearFresutAim((ServerLevel) p.level(), p);
            }
        }
    }

	@SubscribeEvent
    public static void onRightClickItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer sp && sp.getPersistentData().getInt("FresutHatAimTimer") > 0) {
            event.setCanceled(true);
        }
    }

	@SubscribeEvent
    public static void onRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer sp && sp.getPersistentData().getInt("FresutHatAimTimer") > 0) {
            event.setCanceled(true);
        }
    }

	@SubscribeEvent
    public static void onLeftClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer sp && sp.getPersistentData().getInt("FresutHatAimTimer") > 0) {
            event.setCanceled(true);
        }
    }

	/**
	 * Client-only class; it shares no state with the server logic and uses the same formulas for
	 * display.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class FresutHatTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == LostSagaItemModItems.FRESUT_HAT.get()) {
				CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(1, lvl);
				// Removes any existing line containing "Slot:" before the custom lines are added,
				// so the slot line appears only once.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
				float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
				float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
				// Calculate display values based on effectiveLvl (scaling from 1 to 30)
				// CD 25s (500 ticks) at level 1, 15s (300 ticks) at level 30
				float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
				float finalCdSec = rawCdSec * (1.0f - cdr);
				// Damage 20-30 scale
				float baseDmg = 20.0f + ((effectiveLvl - 1) * 10.0f) / 29.0f;
				float finalDmg = baseDmg * (1.0f + bonusDmg);
				float dmgRounded = Math.round(finalDmg * 10) / 10.0f;
				// Drops a trailing ".0", so 30.0 shows as "30" while 24.8 stays "24.8".
				String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int) dmgRounded) : String.valueOf(dmgRounded);
				float cdRounded = Math.round(finalCdSec * 10) / 10.0f;
				String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
				// The percentage is truncated, so a 0.255 bonus shows as +25%.
				String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
				String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
				String pad = "§r         ";
				net.minecraft.network.chat.MutableComponent iconComp = Component.literal("\uE001")
						.withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:fresut_hat"))
								.withColor(0xFFFFFF));
				// Replaces the first line with the icon and the raw GearLevel, so an unlevelled
				// hat shows +0 while its stats use level 1.
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eFreishutz Hat +" + lvl)));
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
				// Shows the effective level, matching the 1%-per-level speed modifier.
				event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fCast: Shoot a magic bullet that spreads and chaining when hitting an enemy."));
				event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
				event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
			}
		}
	}
}
