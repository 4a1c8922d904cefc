/*
 * Runs a revive ability for a Curios-equipped item whose registry path contains "phoenix_armor".
 * When a player with a ready cooldown dies, the death is cancelled and the player rides an
 * invulnerable phoenix mob for 200 ticks, and the mob damages nearby non-allies. A per-tick
 * handler counts the cooldown down, mirrors its progress into a percentage HUD value, applies
 * level-scaled armor, toughness and knockback modifiers, and ends the ride when the timer runs out
 * or a precondition fails. All state lives in the player's persistent data and the
 * "PhoenixModeActive" tag, which the death, tick, mount, damage and login/logout handlers share. A
 * nested client-only subscriber rebuilds the item tooltip from the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.SlotResult;

/**
 * Registered for both sides; the nested tooltip class registers separately for the client only.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class PhoenixArmorHandler {
	/**
	 * Fixed modifier ids let the tick handler find, compare and replace its own modifiers instead
	 * of stacking new ones.
	 */
	private static final ResourceLocation PH_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "phoenix_armor_boost");
	private static final ResourceLocation PH_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "phoenix_tough_boost");
	private static final ResourceLocation PH_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "phoenix_kb_boost");

	/**
	 * Ticks left before the revive is ready; when absent, the cooldown has not been started for
	 * the current item.
	 */
	private static final String PHOENIX_CD_REMAINING = "phoenix_cd_remaining";
	/**
	 * Cooldown length the remaining count was started from; a mismatch with the current level's
	 * value restarts the countdown.
	 */
	private static final String PHOENIX_CD_MAX = "phoenix_cd_max";
	/**
	 * Set true only when the countdown reaches zero; the death handler requires it before
	 * reviving.
	 */
	private static final String PHOENIX_READY = "phoenix_is_ready";
	/**
	 * Registry path of the item the cooldown belongs to; switching to a different phoenix item
	 * restarts the cooldown.
	 */
	private static final String PHOENIX_TRACKED_ITEM = "PhoenixTrackedItemPath";
	/**
	 * Per-hit ride damage fixed at revive time, so a level change during the ride does not alter
	 * it.
	 */
	private static final String PHOENIX_MODE_DAMAGE = "PhoenixModeDamage";
    /**
     * Ride state from the previous tick, used to detect the tick on which a ride starts.
     */
    private static final String PHOENIX_WAS_MODE_ACTIVE = "PhoenixWasModeActive";

	/**
	 * Decides which entities the ride's damage aura skips. A non-allied other player returns false
	 * at once, so the summon checks below never apply to players, and a player with no team treats
	 * every other player as hostile. Entity types whose path contains "summon" but not "boss", and
	 * entities flagged by any of the three summon booleans, count as allies whoever summoned them.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null || e == null)
			return false;
		if (e == owner)
			return true;

		if (e instanceof Player p) {
			if (owner.getTeam() != null && owner.getTeam().isAlliedTo(p.getTeam()))
				return true;
			return false;
		}

		if (e instanceof TamableAnimal tamable) {
			if (tamable.isOwnedBy(owner))
				return true;
		}

		if (e instanceof ArmorStand)
			return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;

		CompoundTag nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;

		return false;
	}

	/**
	 * Cooldown drops 6 seconds per level from 300 seconds. With callers clamping the level to
	 * 0..30, level 0 gives 6000 ticks and level 30 gives 120 s, which is 2400 ticks.
	 */
	private static int getPhoenixMaxCdTicks(int effectiveLvl) {
		float cdSec = 300.0f - (6.0f * effectiveLvl);
		return Math.round(cdSec * 20.0f);
	}

	/**
	 * Damage per hit rises by two thirds per level: level 0 gives 10, level 15 gives 20 and level
	 * 30 gives 30.
	 */
	private static float getPhoenixDamage(int effectiveLvl) {
		return 10.0f + ((2.0f / 3.0f) * effectiveLvl);
	}

	/**
	 * Writes cooldown progress as a 0..100 charge under keys built from the item path, plus a
	 * constant max of 100. It also remembers the key so clearPhoenixHud can remove it later.
	 * Example: 1500 ticks left of 6000 gives (1 - 0.25) * 100 = 75. Zero remaining gives 100, and
	 * a non-positive max gives 0 so nothing is divided by zero.
	 */
	private static void syncPhoenixHud(CompoundTag data, String itemPath, int remainingTicks, int maxTicks) {
		if (itemPath == null || itemPath.isEmpty())
			return;

		String energyKey = itemPath + "_energy";
		String maxEnergyKey = itemPath + "_max_energy";
		data.putString("Phoenix_LastEnergyKey", energyKey);

		double percent;
		if (maxTicks <= 0)
			percent = 0.0;
		else if (remainingTicks <= 0)
			percent = 100.0;
		else
			percent = (1.0 - ((double) remainingTicks / maxTicks)) * 100.0;

		// The clamp covers a remaining count above the max, which would otherwise give a negative
		// percentage.
		percent = Math.max(0.0, Math.min(100.0, percent));
		data.putDouble(energyKey, percent);
		data.putDouble(maxEnergyKey, 100.0);
	}

	/**
	 * Relies only on the remembered key, so it still works after the tracked item is gone; a
	 * missing key skips removal.
	 */
	private static void clearPhoenixHud(CompoundTag data) {
		String lastEnergyKey = data.getString("Phoenix_LastEnergyKey");
		if (lastEnergyKey != null && !lastEnergyKey.isEmpty()) {
			data.remove(lastEnergyKey);
			if (lastEnergyKey.endsWith("_energy")) {
				data.remove(lastEnergyKey.replace("_energy", "_max_energy"));
			}
		}
	}

	/**
	 * Wipes every phoenix key, discards the totem on the server, and ends the ride and the
	 * invisibility. The tag is removed before stopRiding because onDismount cancels dismounting
	 * while the tag is present.
	 */
	private static void resetPhoenixState(Player player) {
		CompoundTag data = player.getPersistentData();
		clearPhoenixHud(data);
		data.remove(PHOENIX_CD_REMAINING);
		data.remove(PHOENIX_CD_MAX);
		data.remove(PHOENIX_READY);
		data.remove(PHOENIX_TRACKED_ITEM);
		data.remove(PHOENIX_MODE_DAMAGE);
        data.remove(PHOENIX_WAS_MODE_ACTIVE);
		data.remove("phoenix_custom_cd");
		data.remove("PhoenixModeTimer");
		// The entity lookup needs a ServerLevel; on the client the UUID is only dropped.
		if (player.level() instanceof ServerLevel world && data.contains("PhoenixTotemUUID")) {
			Entity totem = world.getEntity(data.getUUID("PhoenixTotemUUID"));
			if (totem != null)
				totem.discard();
		}
		data.remove("PhoenixTotemUUID");
		if (player.getTags().contains("PhoenixModeActive")) {
			player.removeTag("PhoenixModeActive");
			player.stopRiding();
		}
		LostSagaSingleInvisHelper.end(player, "PhoenixArmor");
	}

	/**
	 * Scans every stack in the three listed Curios slot types, whereas
	 * LostSagaCuriosFilter.findActive picks the active match. The tick handler uses the difference
	 * to tell an item that is merely present from one that is active.
	 */
	private static boolean hasPhoenixAnywhere(Player player) {
		String[] slotTypes = {"slot_asd", "slot_ad", "slot_as"};

		// Return false if the player has no Curios inventory
		return top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).map(handler -> {

			for (String slotType : slotTypes) {
				var optionalStacksHandler = handler.getStacksHandler(slotType);

				if (optionalStacksHandler.isPresent()) {
					var stacksHandler = optionalStacksHandler.get();
					var stacks = stacksHandler.getStacks();

					for (int i = 0; i < stacks.getSlots(); i++) {
						ItemStack stack = stacks.getStackInSlot(i);

						if (!stack.isEmpty()) {
                            var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
                            if (key != null && key.getPath().contains("phoenix_armor")) {
                                return true; // Found it
                            }
                        }
					}
				}
			}
			return false; // Default if nothing found
		}).orElse(false);
	}

    /**
     * True while the tag is set or while the player rides a phoenix_mob entity, so the edge check
     * in onPlayerTick also sees rides that did not set the tag.
     */
    private static boolean isPhoenixModeVisualActive(Player player) {
        if (player.getTags().contains("PhoenixModeActive"))
            return true;

        Entity vehicle = player.getVehicle();
        if (vehicle == null)
            return false;

        var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType());
        return id != null && "lost_saga_item".equals(id.getNamespace()) && "phoenix_mob".equals(id.getPath());
    }

    /**
     * Checks only the mount's type, not the tag; used to confirm that a tagged ride still has its
     * totem.
     */
    private static boolean isRidingPhoenixTotem(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null)
            return false;

        var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType());
        return id != null && "lost_saga_item".equals(id.getNamespace()) && "phoenix_mob".equals(id.getPath());
    }

    /**
     * Tears down a ride that lost a precondition. Unlike exitPhoenixMode it does not cap health,
     * grant fire resistance or play a sound, and like it, it leaves the cooldown keys untouched.
     * The tag is removed first so onDismount does not cancel stopRiding.
     */
    private static void forceCancelPhoenixBug(Player player, CompoundTag nbt, ServerLevel world) {
        player.removeTag("PhoenixModeActive");
        player.stopRiding();
        LostSagaSingleInvisHelper.end(player, "PhoenixArmor");

        if (nbt.contains("PhoenixTotemUUID")) {
            java.util.UUID totemUUID = nbt.getUUID("PhoenixTotemUUID");
            Entity totem = world.getEntity(totemUUID);
            if (totem != null)
                totem.discard();
        }

        nbt.remove("PhoenixTotemUUID");
        nbt.remove("PhoenixModeTimer");
        nbt.remove(PHOENIX_MODE_DAMAGE);
    }

	/**
	 * Login and logout both wipe the state, so a ride or cooldown never carries across sessions;
	 * the cooldown restarts from full on the next tick with the item equipped.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)
			resetPhoenixState(player);
	}

	@SubscribeEvent
	public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)
			resetPhoenixState(player);
	}

	/**
	 * HIGHEST priority lets the revive cancel the death before lower-priority listeners see it. It
	 * fires only when the cooldown is ready and no ride is running; otherwise the death proceeds.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPhoenixDeathTrigger(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) || player.level().isClientSide)
            return;

        LostSagaCuriosFilter.findActive(
                player,
                stack -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()
                        .contains("phoenix_armor"))
            .ifPresent(result -> {
                CompoundTag data = player.getPersistentData();
                String itemPath = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.stack().getItem())
                        .getPath();
                // GearLevel comes from the stack's custom data, or 0 when there is none, and is
                // clamped to 0..30 to match the tick handler and tooltip.
                int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? result.stack()
                        .get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(0, Math.min(30, lvl));
                int maxCdTicks = getPhoenixMaxCdTicks(effectiveLvl);
                float phoenixDmg = getPhoenixDamage(effectiveLvl);

                if (data.getBoolean(PHOENIX_READY) && !player.getTags().contains("PhoenixModeActive")) {
                    ServerLevel world = (ServerLevel) player.level();
                    // Cancelling the death event keeps the player alive; health is then set to 6
                    // and fire and all effects are cleared.
                    event.setCanceled(true);
                    player.setHealth(6.0F);
                    player.clearFire();
                    player.removeAllEffects();

                    // Reset CD and track item
                    data.putInt(PHOENIX_CD_REMAINING, maxCdTicks);
                    data.putInt(PHOENIX_CD_MAX, maxCdTicks);
                    data.putBoolean(PHOENIX_READY, false);
                    data.putString(PHOENIX_TRACKED_ITEM, itemPath);
                    data.putFloat(PHOENIX_MODE_DAMAGE, phoenixDmg);
                    // The HUD starts at 0 percent because remaining equals max.
                    syncPhoenixHud(data, itemPath, maxCdTicks, maxCdTicks);

                    var phoenixType = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                            .get(ResourceLocation.parse("lost_saga_item:phoenix_mob"));
                    // If the spawn yields no living entity, the death stays cancelled and the
                    // cooldown still restarts, but no ride, tag or invisibility begins.
                    if (phoenixType != null) {
                        Entity phoenix = phoenixType.spawn(world, player.blockPosition(),
                                net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED);
                        if (phoenix instanceof LivingEntity totem) {
                            totem.setInvulnerable(true);
                            totem.setNoGravity(true);
                            totem.getPersistentData().putString("PhoenixMobAnimation", "Phoenixfast");
                            totem.getPersistentData().putString("animation", "Phoenixfast");
                            totem.getPersistentData().putBoolean("PhoenixFastActive", true);
                            player.startRiding(totem);
                            // 200 ticks matches the 10 seconds shown in the tooltip; onPlayerTick
                            // counts it down.
                            data.putInt("PhoenixModeTimer", 200);
                            data.putUUID("PhoenixTotemUUID", totem.getUUID());
                            player.addTag("PhoenixModeActive");
                            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                                    net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(
                                            ResourceLocation.parse("lost_saga_item:pinixscream")),
                                    net.minecraft.sounds.SoundSource.PLAYERS, 5.0F, 1.0F);
                            spawnFireworkParticles(world, player.getX(), player.getY() + 1.0, player.getZ());
                            // Invisibility is claimed under the PhoenixArmor key; onPlayerTick
                            // ends the ride once isOwner stops confirming that key for this
                            // player.
                            LostSagaSingleInvisHelper.begin(player, "PhoenixArmor");
                        }
                    }
                }
            });
	}

	/**
	 * Runs every tick on both sides, and the order matters. Invalid rides are torn down first,
	 * then the ride state used for edge detection is read, then the ride advances. Only after that
	 * does cooldown and attribute upkeep run, and the ride state is stored last for the next tick.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		CompoundTag data = player.getPersistentData();
		boolean isClient = player.level().isClientSide;
		// Computed once, before any teardown, and reused by the validity check and the
		// no-active-item branch.
		boolean hasPhoenixEquippedAnywhere = hasPhoenixAnywhere(player);

		if (!isClient && player.getTags().contains("PhoenixModeActive")) {
            ServerLevel world = (ServerLevel) player.level();

            // Losing invisibility ownership ends the ride and returns early, which skips cooldown
            // upkeep and the ride-state write for this tick.
            if (!LostSagaSingleInvisHelper.isOwner(player, "PhoenixArmor")) {
                forceCancelPhoenixBug(player, data, world);
                return;
            }

            LostSagaSingleInvisHelper.keepAlive(player, "PhoenixArmor");

            boolean validMount = isRidingPhoenixTotem(player);
            // There is no return here: the tag is gone, so the ride block below is skipped but
            // cooldown upkeep still runs.
            if (!validMount || !hasPhoenixEquippedAnywhere) {
                forceCancelPhoenixBug(player, data, world);
            }
        }

		AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Read after teardown, so a ride cancelled this tick counts as inactive.
        boolean visualModeActive = isPhoenixModeVisualActive(player);
        boolean wasVisualModeActive = data.getBoolean(PHOENIX_WAS_MODE_ACTIVE);

		Optional<SlotResult> activePhoenix = LostSagaCuriosFilter.findActive(
				player,
				stack -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()
						.contains("phoenix_armor"));

		// Advances an active ride by one tick. The counter goes from 200 down to 0 while steering
		// and damaging, and the tick that finds 0 ends the ride, so movement lasts 200 ticks.
		if (!isClient && player.getTags().contains("PhoenixModeActive")) {
            ServerLevel world = (ServerLevel) player.level();
            LostSagaSingleInvisHelper.keepAlive(player, "PhoenixArmor");
            int timer = data.getInt("PhoenixModeTimer");
            // Falls back to the level-0 damage of 10 if the stored value is missing.
            float phoenixModeDmg = data.contains(PHOENIX_MODE_DAMAGE) ? data.getFloat(PHOENIX_MODE_DAMAGE) : 10.0f;

			if (timer > 0) {
				data.putInt("PhoenixModeTimer", timer - 1);

				if (player.getVehicle() instanceof LivingEntity totem) {
					Vec3 look = player.getLookAngle();
					double speed = 0.85;
					totem.getPersistentData().putString("PhoenixMobAnimation", "Phoenixfast");
					totem.getPersistentData().putString("animation", "Phoenixfast");
					totem.getPersistentData().putBoolean("PhoenixFastActive", true);
					// Velocity is the look vector times 0.85 blocks per tick, set again every tick
					// so the mount follows the view. The rotations are copied so it faces the same
					// way.
					totem.setDeltaMovement(look.x * speed, look.y * speed, look.z * speed);
					totem.setYRot(player.getYRot());
					totem.setXRot(player.getXRot());
					totem.setYHeadRot(player.getYHeadRot());

					// Ambient sound plays every 40 ticks, as the timer passes multiples of 40.
					if (timer % 40 == 0)
						world.playSound(null, totem.getX(), totem.getY(), totem.getZ(), SoundEvents.BLAZE_AMBIENT,
								SoundSource.HOSTILE, 1.0F, 1.2F);

					// Targets are living entities inside the totem's box grown by 1.5 blocks,
					// excluding rider and mount. Each non-ally takes the frozen damage, attributed
					// to the player, and burns for 5 seconds on every tick it stays in range.
					AABB area = totem.getBoundingBox().inflate(1.5D);
					List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area,
							e -> e != player && e != totem);

					for (LivingEntity target : targets) {
						if (!isAlly(target, player)) {
							target.hurt(world.damageSources().playerAttack(player), phoenixModeDmg);
							target.igniteForSeconds(5.0F);
							if (timer % 5 == 0)
								world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BLAZE_HURT,
										SoundSource.HOSTILE, 0.8F, 1.0F);
						}
					}

					LostSagaParticleHelper.force(world, ParticleTypes.FLAME, totem.getX(), totem.getY(), totem.getZ(), 2, 0.4, 0.4, 0.4, 0.05);
				}
			} else {
				exitPhoenixMode(player, data, world);
			}
		}

		// Upkeep for an active phoenix item: level-scaled attribute modifiers on the server, then
		// the cooldown on both sides.
		if (activePhoenix.isPresent()) {
			ItemStack stack = activePhoenix.get().stack();
			String itemPath = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
			String prevTracked = data.getString(PHOENIX_TRACKED_ITEM);

			int lvl = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(0, Math.min(30, lvl));
			int maxCdTicks = getPhoenixMaxCdTicks(effectiveLvl);

			if (!isClient) {
                // The modifier is replaced only when it is missing or off by more than 0.001, so
                // it is not re-added every tick. Level 30 gives 30 * 0.668 = 20.04 armor; level 0
                // removes the modifier without adding one.
                if (armorAttr != null) {
                    double bonusArmor = effectiveLvl * 0.668;
                    if (!armorAttr.hasModifier(PH_ARMOR_ID)
                            || Math.abs(armorAttr.getModifier(PH_ARMOR_ID).amount() - bonusArmor) > 0.001) {
                        armorAttr.removeModifier(PH_ARMOR_ID);
                        if (bonusArmor > 0)
                            armorAttr.addTransientModifier(
                                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(PH_ARMOR_ID,
                                            bonusArmor,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                    }
                }
                if (toughAttr != null) {
                    // Level 30 gives 10.02 toughness.
                    double bonusTough = effectiveLvl * 0.334;
                    if (!toughAttr.hasModifier(PH_TOUGH_ID)
                            || Math.abs(toughAttr.getModifier(PH_TOUGH_ID).amount() - bonusTough) > 0.001) {
                        toughAttr.removeModifier(PH_TOUGH_ID);
                        if (bonusTough > 0)
                            toughAttr.addTransientModifier(
                                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(PH_TOUGH_ID,
                                            bonusTough,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                    }
                }
                if (kbAttr != null) {
                    // Level 30 gives 0.6 knockback resistance.
                    double bonusKb = effectiveLvl * 0.02;
                    if (!kbAttr.hasModifier(PH_KB_ID)
                            || Math.abs(kbAttr.getModifier(PH_KB_ID).amount() - bonusKb) > 0.001) {
                        kbAttr.removeModifier(PH_KB_ID);
                        if (bonusKb > 0)
                            kbAttr.addTransientModifier(
                                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(PH_KB_ID,
                                            bonusKb,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }

			// Restarts the cooldown when none is stored (first equip or after a reset), when the
			// tracked item changed, or when the level changed the max. Example: raising GearLevel
			// from 10 to 11 changes the max from 4800 to 4680 ticks and restarts the full count.
			if (!data.contains(PHOENIX_CD_REMAINING) || !itemPath.equals(prevTracked) || data.getInt(PHOENIX_CD_MAX) != maxCdTicks) {
				data.putInt(PHOENIX_CD_REMAINING, maxCdTicks);
				data.putInt(PHOENIX_CD_MAX, maxCdTicks);
				data.putBoolean(PHOENIX_READY, false);
				data.putString(PHOENIX_TRACKED_ITEM, itemPath);
				syncPhoenixHud(data, itemPath, maxCdTicks, maxCdTicks);
			}

            // On the tick a ride starts, the cooldown restarts from full and the decrement is
            // skipped; this also covers rides entered without the death handler.
            boolean justResetFromTotem = false;
            if (visualModeActive && !wasVisualModeActive) {
                data.putInt(PHOENIX_CD_REMAINING, maxCdTicks);
                data.putInt(PHOENIX_CD_MAX, maxCdTicks);
                data.putBoolean(PHOENIX_READY, false);
                data.putString(PHOENIX_TRACKED_ITEM, itemPath);
                syncPhoenixHud(data, itemPath, maxCdTicks, maxCdTicks);
                justResetFromTotem = true;
            }

            // One tick is counted per call, including during the ride from its second tick on. A
            // 6000-tick cooldown reaches ready after 6000 calls. At 0 the count stays 0 and READY
            // is set true.
            if (!justResetFromTotem) {
                int remaining = data.getInt(PHOENIX_CD_REMAINING);
                if (remaining > 0) {
                    remaining--;
                    data.putInt(PHOENIX_CD_REMAINING, remaining);
                    data.putBoolean(PHOENIX_READY, false);
                } else {
                    data.putInt(PHOENIX_CD_REMAINING, 0);
                    data.putBoolean(PHOENIX_READY, true);
                }
                syncPhoenixHud(data, itemPath, data.getInt(PHOENIX_CD_REMAINING), maxCdTicks);
            }
		} else {
			// State is wiped only when no phoenix item sits in any scanned slot. An item that is
			// present but not reported active by findActive keeps its cooldown while the modifiers
			// below are removed.
			if (!hasPhoenixEquippedAnywhere) {
				resetPhoenixState(player);
			}
			if (!isClient) {
				if (armorAttr != null && armorAttr.hasModifier(PH_ARMOR_ID))
					armorAttr.removeModifier(PH_ARMOR_ID);
				if (toughAttr != null && toughAttr.hasModifier(PH_TOUGH_ID))
					toughAttr.removeModifier(PH_TOUGH_ID);
				if (kbAttr != null && kbAttr.hasModifier(PH_KB_ID))
					kbAttr.removeModifier(PH_KB_ID);
			}
		}

        // Stored for the next tick's rising-edge check; the early return above skips this write.
        data.putBoolean(PHOENIX_WAS_MODE_ACTIVE, visualModeActive);
	}

	/**
	 * Blocks every dismount of a tagged player, including ones the player asks for; teardown code
	 * removes the tag before stopRiding to get past this check.
	 */
	@SubscribeEvent
	public static void onDismount(net.neoforged.neoforge.event.entity.EntityMountEvent event) {
		if (event.isDismounting() && event.getEntityMounting() instanceof Player player) {
			if (player.getTags().contains("PhoenixModeActive")) {
				event.setCanceled(true);
			}
		}
	}

	/**
	 * Any entity carrying the tag ignores all incoming damage, so the rider is immune for the
	 * whole ride.
	 */
	@SubscribeEvent
	public static void onPhoenixDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
		if (event.getEntity().getTags().contains("PhoenixModeActive")) {
			event.setCanceled(true);
		}
	}

	/**
	 * Normal end of a ride. It removes the tag before stopRiding so onDismount allows it, caps
	 * health at 6 without raising it, and grants 6000 ticks of Fire Resistance. The cooldown keys
	 * are left alone because the countdown has been running since the ride began.
	 */
	private static void exitPhoenixMode(Player player, CompoundTag nbt, ServerLevel world) {
		player.removeTag("PhoenixModeActive");
		player.stopRiding();
		player.setHealth(Math.min(player.getHealth(), 6.0f));
		player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0));

		if (nbt.contains("PhoenixTotemUUID")) {
			java.util.UUID totemUUID = nbt.getUUID("PhoenixTotemUUID");
			Entity totem = world.getEntity(totemUUID);
			if (totem != null) {
				world.playSound(null, totem.getX(), totem.getY(), totem.getZ(), SoundEvents.BLAZE_DEATH, SoundSource.HOSTILE, 1.0F, 1.0F);
				totem.discard();
			}
		}
		nbt.remove("PhoenixTotemUUID");
		nbt.remove("PhoenixModeTimer");
		nbt.remove(PHOENIX_MODE_DAMAGE);
		LostSagaSingleInvisHelper.end(player, "PhoenixArmor");
	}

	/**
	 * Bursts 60 flame particles from one point. Each gets a random direction of length 1.5, built
	 * from a random azimuth theta and polar angle phi, as its offset. One explosion emitter
	 * follows at the same point.
	 */
	private static void spawnFireworkParticles(ServerLevel world, double x, double y, double z) {
		for (int i = 0; i < 60; i++) {
			double r = 1.5D;
			double theta = Math.random() * Math.PI * 2;
			double phi = Math.random() * Math.PI;
			double dx = r * Math.sin(phi) * Math.cos(theta);
			double dy = r * Math.cos(phi);
			double dz = r * Math.sin(phi) * Math.sin(theta);
			LostSagaParticleHelper.force(world, ParticleTypes.FLAME, x, y, z, 1, dx, dy, dz, 0.15);
		}
		LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
	}

	// --- CLIENT TOOLTIP LOGIC ---
	@EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
	public static class PhoenixArmorTooltip {
		/**
		 * LOWEST priority runs this after higher-priority tooltip listeners, so it edits the lines
		 * they produced.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			String itemPath = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();

			if (itemPath.contains("phoenix_armor")) {
				CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int effectiveLvl = Math.max(0, Math.min(30, lvl));

				// Duplicates the server formulas, so a change to getPhoenixMaxCdTicks or
				// getPhoenixDamage needs the same change here. Defense is shown as twice the
				// level.
				int defDisplay = effectiveLvl * 2;
				float cdSec = 300.0f - (6.0f * effectiveLvl);
				float phoenixDmg = 10.0f + ((2.0f / 3.0f) * effectiveLvl);
				// Drops a trailing .0: 300.0 shows as 300, while level-1 damage of 10.67 shows as
				// 10.7.
				String cdStr = String.format(java.util.Locale.ROOT, "%.1f", cdSec).replace(".0", "");
				String dmgStr = String.format(java.util.Locale.ROOT, "%.1f", phoenixDmg).replace(".0", "");

				// Removes only the first line mentioning Slot:, since a replacement slot line is
				// added below.
				for (int j = 0; j < event.getToolTip().size(); j++) {
					if (event.getToolTip().get(j).getString().contains("Slot:")) {
						event.getToolTip().remove(j);
						break;
					}
				}

				String pad = "§r         ";
				MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:phoenix_armor")).withColor(0xFFFFFF));

				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §ePhoenix Armor +" + lvl)));

				// New lines are inserted from index 1 so they sit directly under the header, ahead
				// of any remaining original lines.
				int i = 1;
				event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
				event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + defDisplay));

				event.getToolTip().add(i++, Component.literal(pad));
				event.getToolTip().add(i++, Component.literal("§fPassive: Prevents death and become phoenix"));
				event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgStr + " / Hit"));
				event.getToolTip().add(i++, Component.literal(" §7DUR: 10s"));
				event.getToolTip().add(i++, Component.literal(" §7CD: " + cdStr + "s"));
			}
		}
	}
}
