/*
 * Runs the Lich Armor item worn in Curios slots. The item gives armor, toughness and knockback
 * bonuses that scale with the item's GearLevel, and it keeps a cooldown in the player's persistent
 * data, mirrored to the HUD as a percent. When the cooldown is ready, the death handler cancels a
 * player's death, puts the player on an invulnerable totem and sets the "LichModeActive" tag. The
 * tick handler then runs a 200-tick timer, turns swings into wither skulls and ends the mode.
 * Other handlers block melee, item use, knockback and damage while the tag is present, and cancel
 * the mode on dismount, login or logout. A nested client class rewrites the item's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Every handler is static and the class has no mutable fields, so all per-player state lives in
 * the player's persistent data and entity tags.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class LichArmorHandler {
    /**
     * Fixed modifier IDs let the tick handler find, compare and replace its own three modifiers
     * instead of stacking a new one each tick.
     */
    private static final ResourceLocation LICH_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lich_armor_boost");
    private static final ResourceLocation LICH_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lich_tough_boost");
    private static final ResourceLocation LICH_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lich_kb_boost");

    /**
     * Cooldown ticks left; counts down to 0 while the mode is off, and then LICH_READY turns true.
     */
    private static final String LICH_CD_REMAINING = "lich_cd_remaining";
    /**
     * Maximum cooldown for the current level; a change in this value restarts the cooldown from
     * full.
     */
    private static final String LICH_CD_MAX = "lich_cd_max";
    private static final String LICH_READY = "lich_is_ready";
    /**
     * Path of the item last tracked; it names the HUD keys, and a different path restarts the
     * cooldown.
     */
    private static final String LICH_TRACKED_ITEM = "LichTrackedItemPath";
    /**
     * Skull damage fixed when the mode starts and read every mode tick; the tick handler falls
     * back to 5 when it is missing.
     */
    private static final String LICH_MODE_DAMAGE = "LichModeDamage";
    /**
     * Mode visibility from the previous tick, compared with the current tick to detect the tick
     * after the mode ends.
     */
    private static final String LICH_WAS_MODE_ACTIVE = "LichWasModeActive";

    /**
     * Decides whether a Lich skull spares an entity. The owner is always spared. Another player is
     * spared only when the owner has a team allied to that player's team, so a teamless owner hits
     * every other player. For other entities, owned tamed animals, armor stands, entity types
     * whose path contains "summon" but not "boss", and entities carrying any of the three summon
     * flags count as allies.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null || e == null) return false;
        if (e == owner) return true;

        if (e instanceof Player p) {
            if (owner.getTeam() != null && owner.getTeam().isAlliedTo(p.getTeam())) return true;
            return false;
        }

        if (e instanceof TamableAnimal t && t.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        return nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon");
    }

    /**
     * Takes 6 seconds off 300 seconds per level and converts at 20 ticks per second. Level 0 gives
     * 6000 ticks, level 10 gives 240 s = 4800 ticks, and level 30 (the cap callers apply) gives
     * 120 s = 2400 ticks.
     */
    private static int getLichMaxCdTicks(int effectiveLvl) {
        float cdSec = 300.0f - (6.0f * effectiveLvl);
        return Math.round(cdSec * 20.0f);
    }

    /**
     * Adds 0.5 per level to a base of 5: level 0 gives 5, level 10 gives 10 and level 30 gives 20.
     */
    private static float getLichProjectileDamage(int effectiveLvl) {
        return 5.0f + (0.5f * effectiveLvl);
    }

    /**
     * Writes cooldown progress as a percent under "<itemPath>_energy" and a constant 100 under
     * "<itemPath>_max_energy". It also saves the energy key so clearLichHud can remove it later. A
     * null or empty path writes nothing.
     */
    private static void syncLichHud(CompoundTag data, String itemPath, int remainingTicks, int maxTicks) {
        if (itemPath == null || itemPath.isEmpty()) return;

        String energyKey = itemPath + "_energy";
        String maxEnergyKey = itemPath + "_max_energy";

        data.putString("Lich_LastEnergyKey", energyKey);

        // The percent is the share of cooldown that has passed. Remaining 1200 of 4800 gives (1 -
        // 0.25) * 100 = 75. Remaining 0, which covers both the ready state and the running mode,
        // gives 100. A non-positive max gives 0.
        double percent;
        if (maxTicks <= 0) {
            percent = 0.0d;
        } else if (remainingTicks <= 0) {
            percent = 100.0d;
        } else {
            percent = (1.0d - (double) remainingTicks / maxTicks) * 100.0d;
        }
        // The clamp keeps a negative remaining value, or one above max, inside 0..100.
        percent = Math.max(0.0d, Math.min(100.0d, percent));

        data.putDouble(energyKey, percent);
        data.putDouble(maxEnergyKey, 100.0d);
    }

    /**
     * Removes only the keys written by the last sync, and builds the max key by replacing
     * "_energy" in the saved key. The "Lich_LastEnergyKey" entry itself stays.
     */
    private static void clearLichHud(CompoundTag data) {
        String lastEnergyKey = data.getString("Lich_LastEnergyKey");
        if (lastEnergyKey != null && !lastEnergyKey.isEmpty()) {
            data.remove(lastEnergyKey);
            if (lastEnergyKey.endsWith("_energy")) {
                data.remove(lastEnergyKey.replace("_energy", "_max_energy"));
            }
        }
    }

    /**
     * Wipes every cooldown, HUD and mode key. Because LICH_CD_REMAINING is gone, the next tick
     * with the armor worn starts the cooldown again from full.
     */
    private static void resetLichState(Player player) {
        CompoundTag data = player.getPersistentData();

        clearLichHud(data);
        data.remove(LICH_CD_REMAINING);
        data.remove(LICH_CD_MAX);
        data.remove(LICH_READY);
        data.remove(LICH_TRACKED_ITEM);
        data.remove(LICH_MODE_DAMAGE);
        data.remove(LICH_WAS_MODE_ACTIVE);
data.remove("LichModeTimer");
data.remove("LichTotemUUID");
data.remove("LichShootCD");

// The tag is removed before stopRiding, so onDismount finds no tag and does not run
// forceCancelLichBug a second time.
if (player.getTags().contains("LichModeActive")) {
    player.removeTag("LichModeActive");
    player.stopRiding();
}

// Calls the helper's end under the "LichArmor" key whether or not a mode was running, matching the
// begin call in the death handler.
LostSagaSingleInvisHelper.end(player, "LichArmor");
    }

    /**
     * Scans three fixed Curios slot types for any non-empty stack whose item path contains
     * "lich_armor", separately from LostSagaCuriosFilter.findActive. It returns false when the
     * player has no Curios inventory. The tick handler uses it to decide whether to cancel the
     * mode and whether to wipe state.
     */
    private static boolean hasLichAnywhere(Player player) {
        String[] slotTypes = {"slot_asd", "slot_ad", "slot_as"};
        return CuriosApi.getCuriosInventory(player).map(handler -> {
            for (String slotType : slotTypes) {
                Optional<ICurioStacksHandler> optionalStacksHandler = handler.getStacksHandler(slotType);
                if (optionalStacksHandler.isPresent()) {
                    ICurioStacksHandler stacksHandler = optionalStacksHandler.get();
                    IDynamicStackHandler stacks = stacksHandler.getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        ItemStack stack = stacks.getStackInSlot(i);
                        if (!stack.isEmpty()) {
                            ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
                            if (key != null && key.getPath().contains("lich_armor")) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * True when the player has the mode tag or rides the lich_totem entity type. The HUD logic
     * treats the mode as visible while either condition holds.
     */
    private static boolean isLichModeVisualActive(Player player) {
        if (player.getTags().contains("LichModeActive")) return true;

        Entity vehicle = player.getVehicle();
        if (vehicle == null) return false;

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType());
        return id != null
                && "lost_saga_item".equals(id.getNamespace())
                && "lich_totem".equals(id.getPath());
    }

    /**
     * Checks only the mount; the tick guard uses it to drop the mode once the player is off the
     * totem.
     */
    private static boolean isRidingLichTotem(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null) return false;

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType());
        return id != null
                && "lost_saga_item".equals(id.getNamespace())
                && "lich_totem".equals(id.getPath());
    }

    /**
     * Restarts the cooldown at the stored max, so the HUD shows 0 percent. It does nothing when no
     * max was stored, because the tick handler sets the max first.
     */
    private static void resetLichCooldownNow(CompoundTag data) {
        if (data.contains(LICH_CD_MAX)) {
            int maxCdTicks = data.getInt(LICH_CD_MAX);
            data.putInt(LICH_CD_REMAINING, maxCdTicks);
            data.putBoolean(LICH_READY, false);

            if (data.contains(LICH_TRACKED_ITEM)) {
                syncLichHud(data, data.getString(LICH_TRACKED_ITEM), maxCdTicks, maxCdTicks);
            }
        }
    }

    /**
     * Abort path for a mode whose conditions no longer hold. Unlike exitLichMode, it leaves health
     * unchanged. It discards the totem by its stored UUID only if that entity is still found in
     * the level.
     */
    private static void forceCancelLichBug(Player player, CompoundTag nbt, ServerLevel world) {
        player.removeTag("LichModeActive");
        player.stopRiding();
        LostSagaSingleInvisHelper.end(player, "LichArmor");

        if (nbt.contains("LichTotemUUID")) {
            UUID totemUUID = nbt.getUUID("LichTotemUUID");
            Entity totem = world.getEntity(totemUUID);
            if (totem != null) totem.discard();
        }

        nbt.remove("LichTotemUUID");
        nbt.remove("LichModeTimer");
        nbt.remove("LichShootCD");
        nbt.remove(LICH_MODE_DAMAGE);

        resetLichCooldownNow(nbt);
    }

    /**
     * Both login and logout reset the state, so a mode never carries over between sessions and the
     * cooldown restarts after rejoining.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            resetLichState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            resetLichState(player);
        }
    }
    /**
     * Runs at HIGHEST priority so the death is canceled before lower-priority death listeners run.
     * It acts only for a server player who has an active lich item found in Curios, has the ready
     * flag set and is not already in the mode.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
public static void onLichDeathTrigger(LivingDeathEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    if (player.level().isClientSide()) return;

    // cari Lich Armor aktif di Curios
    LostSagaCuriosFilter.findActive(player, stack -> {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return rl.getPath().contains("lich_armor");
    }).ifPresent(result -> {
        CompoundTag data = player.getPersistentData();
        ItemStack stack = result.stack();

        String itemPath = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();

        // ambil GearLevel (sama seperti di tick handler)
        int lvl = stack.has(DataComponents.CUSTOM_DATA)
                ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                : 0;

        // The level comes from the item's "GearLevel" custom data; a missing value counts as 0,
        // and it is clamped to 0..30, matching the tick handler.
        int effectiveLvl = Math.max(0, Math.min(30, lvl));
        int maxCdTicks = getLichMaxCdTicks(effectiveLvl);
        float lichDmg = getLichProjectileDamage(effectiveLvl);

        // sudah ready + belum lagi mode?
        if (!data.getBoolean(LICH_READY) || player.getTags().contains("LichModeActive")) return;

        ServerLevel world = (ServerLevel) player.level();

        // BATALKAN kematian
        event.setCanceled(true);
        // Restores 20 health, puts out fire and removes every effect, so the revived player does
        // not die again at once.
        player.setHealth(20.0f);
        player.clearFire();
        player.removeAllEffects();

        // simpan cooldown maksimum
        data.putInt(LICH_CD_MAX, maxCdTicks);
        // tidak ready selama mode aktif
        data.putBoolean(LICH_READY, false);
        data.putString(LICH_TRACKED_ITEM, itemPath);
        data.putFloat(LICH_MODE_DAMAGE, lichDmg);

        // spawn totem + masuk mode
        EntityType<?> lichType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("lost_saga_item:lich_totem"));
        if (lichType == null) return;

        // The totem spawns at the player's block position, and the mode starts only when the
        // spawned entity is living.
        Entity lich = lichType.spawn(world, player.blockPosition(), MobSpawnType.MOB_SUMMONED);
        if (lich instanceof LivingEntity totem) {
            // The totem is invulnerable and has full knockback resistance. Its slowness lasts 210
            // ticks, 10 more than the 200-tick mode timer.
            totem.setInvulnerable(true);
            if (totem.getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null) {
                totem.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0d);
            }
            totem.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 210, 245, false, false));

            // The player rides the totem; the tick guard cancels the mode on any tick when the
            // player is not riding it.
            player.startRiding(totem);

            // 200 ticks is 10 seconds at 20 ticks per second, counted down by the tick handler.
            data.putInt("LichModeTimer", 200);
            data.putUUID("LichTotemUUID", totem.getUUID());
            player.addTag("LichModeActive");

            LostSagaSingleInvisHelper.begin(player, "LichArmor");

            // selama mode aktif remaining=0; tick handler set remaining=max saat mode berhenti
            data.putInt(LICH_CD_REMAINING, 0);
            syncLichHud(data, itemPath, 0, maxCdTicks);
        }
    });
}

    /**
     * Runs each tick on both sides. First, a server guard cancels the mode if the helper no longer
     * reports ownership, the mount is gone or no lich is equipped. Next, the server runs the
     * timer, shooting and particles, and exits at 0. Then both sides update the cooldown and HUD
     * data, while the server adds or removes modifiers. Finally, the tick's mode visibility is
     * stored.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        boolean isClient = player.level().isClientSide();
        boolean hasLichEquippedAnywhere = hasLichAnywhere(player);
        if (!isClient && player.getTags().contains("LichModeActive")) {
    ServerLevel world = (ServerLevel) player.level();

    // This is the only early return, and it skips the cooldown and attribute update for this tick.
    if (!LostSagaSingleInvisHelper.isOwner(player, "LichArmor")) {
        forceCancelLichBug(player, data, world);
        return;
    }

    LostSagaSingleInvisHelper.keepAlive(player, "LichArmor");

    boolean validMount = isRidingLichTotem(player);

    // Cancels without the health change that exitLichMode applies. Because the tag is now gone,
    // the mode block below is skipped this tick.
    if (!validMount || !hasLichEquippedAnywhere) {
        forceCancelLichBug(player, data, world);
    }
}

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Read before the mode block can exit. On the exit tick this is still true, so the HUD
        // stays full, and the reset to max happens on the following tick.
        boolean visualModeActive = isLichModeVisualActive(player);
        boolean wasVisualModeActive = data.getBoolean(LICH_WAS_MODE_ACTIVE);

        Optional<SlotResult> activeLich = LostSagaCuriosFilter.findActive(
                player,
                stack ->
                        BuiltInRegistries.ITEM.getKey(stack.getItem())
                                .getPath().contains("lich_armor")
        );

        if (!isClient && player.getTags().contains("LichModeActive")) {
    ServerLevel world = (ServerLevel) player.level();

    LostSagaSingleInvisHelper.keepAlive(player, "LichArmor");

    int timer = data.getInt("LichModeTimer");
    float lichModeDmg = data.contains(LICH_MODE_DAMAGE) ? data.getFloat(LICH_MODE_DAMAGE) : 5.0f;

            // The timer drops by one each tick. A tick that starts with the timer at 0 ends the
            // mode.
            if (timer > 0) {
                data.putInt("LichModeTimer", timer - 1);

                int shootCd = data.getInt("LichShootCD");
                if (shootCd > 0) data.putInt("LichShootCD", shootCd - 1);
                // Fires only on the first tick of a swing (swingTime 1), and at most once every 5
                // ticks. The swings come from onAttack and onInteractItem, which cancel the action
                // and force a main-hand swing.
                if (player.swinging && player.swingTime == 1 && data.getInt("LichShootCD") <= 0) {
    shootLichSkull(player, lichModeDmg);
    data.putInt("LichShootCD", 5);
}

                // The totem's body and head follow the rider's yaw.
                if (player.getVehicle() instanceof LivingEntity totem) {
                    totem.setYRot(player.getYRot());
                    totem.setYHeadRot(player.getYHeadRot());

                    // On even timer values, draws six particles at 60° steps on a 1.5-block
                    // circle, offset by timer * 5 degrees. The timer drops by 2 between drawn
                    // frames, so the ring turns 10° each time.
                    if (timer % 2 == 0) {
                        for (int i = 0; i < 360; i += 60) {
                            double rad = Math.toRadians(i + (timer * 5));
                            LostSagaParticleHelper.force(
                                world,
                                ParticleTypes.COMPOSTER,
                                totem.getX() + Math.cos(rad) * 1.5,
                                totem.getY() + 0.2,
                                totem.getZ() + Math.sin(rad) * 1.5,
                                1,
                                0.0, 0.0, 0.0, 0.0
        );
    }
}
                }
            } else {
                exitLichMode(player, data, world);
            }
        }

        if (activeLich.isPresent()) {
            ItemStack stack = activeLich.get().stack();
            String itemPath = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            String prevTracked = data.getString(LICH_TRACKED_ITEM);

            int lvl = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(0, Math.min(30, lvl));
            int maxCdTicks = getLichMaxCdTicks(effectiveLvl);

            if (!isClient) {
                if (armorAttr != null) {
                    // Adds 0.668 armor, 0.334 toughness and 0.02 knockback resistance per level,
                    // so level 30 gives 20.04, 10.02 and 0.6. A modifier is replaced only when it
                    // is missing or off by more than 0.001, so an unchanged level leaves the
                    // attribute alone. Level 0 removes the modifier and adds nothing.
                    double bonusArmor = effectiveLvl * 0.668d;
                    if (!armorAttr.hasModifier(LICH_ARMOR_ID) || Math.abs(armorAttr.getModifier(LICH_ARMOR_ID).amount() - bonusArmor) > 0.001d) {
                        armorAttr.removeModifier(LICH_ARMOR_ID);
                        if (bonusArmor > 0.0d) {
                            armorAttr.addTransientModifier(new AttributeModifier(
                                    LICH_ARMOR_ID,
                                    bonusArmor,
                                    AttributeModifier.Operation.ADD_VALUE
                            ));
                        }
                    }
                }

                if (toughAttr != null) {
                    double bonusTough = effectiveLvl * 0.334d;
                    if (!toughAttr.hasModifier(LICH_TOUGH_ID) || Math.abs(toughAttr.getModifier(LICH_TOUGH_ID).amount() - bonusTough) > 0.001d) {
                        toughAttr.removeModifier(LICH_TOUGH_ID);
                        if (bonusTough > 0.0d) {
                            toughAttr.addTransientModifier(new AttributeModifier(
                                    LICH_TOUGH_ID,
                                    bonusTough,
                                    AttributeModifier.Operation.ADD_VALUE
                            ));
                        }
                    }
                }

                if (kbAttr != null) {
                    double bonusKb = effectiveLvl * 0.02d;
                    if (!kbAttr.hasModifier(LICH_KB_ID) || Math.abs(kbAttr.getModifier(LICH_KB_ID).amount() - bonusKb) > 0.001d) {
                        kbAttr.removeModifier(LICH_KB_ID);
                        if (bonusKb > 0.0d) {
                            kbAttr.addTransientModifier(new AttributeModifier(
                                    LICH_KB_ID,
                                    bonusKb,
                                    AttributeModifier.Operation.ADD_VALUE
                            ));
                        }
                    }
                }
            }

            // Restarts the cooldown from full when it was never started, when the worn item path
            // changes, or when the level changes the max. For example, going from level 10 to 11
            // changes the max from 4800 to 4680, and remaining becomes 4680.
            if (!data.contains(LICH_CD_REMAINING)
                    || !itemPath.equals(prevTracked)
                    || data.getInt(LICH_CD_MAX) != maxCdTicks) {

                data.putInt(LICH_CD_REMAINING, maxCdTicks);
                data.putInt(LICH_CD_MAX, maxCdTicks);
                data.putBoolean(LICH_READY, false);
                data.putString(LICH_TRACKED_ITEM, itemPath);
                syncLichHud(data, itemPath, maxCdTicks, maxCdTicks);
            }

            // While the mode is visible, remaining is held at 0, so the HUD reads 100 percent.
            if (visualModeActive) {
                data.putInt(LICH_CD_REMAINING, 0);
                data.putBoolean(LICH_READY, false);
                data.putString(LICH_TRACKED_ITEM, itemPath);
                syncLichHud(data, itemPath, 0, maxCdTicks);
            } else if (wasVisualModeActive) {
                data.putInt(LICH_CD_REMAINING, maxCdTicks);
                data.putInt(LICH_CD_MAX, maxCdTicks);
                data.putBoolean(LICH_READY, false);
                data.putString(LICH_TRACKED_ITEM, itemPath);
                syncLichHud(data, itemPath, maxCdTicks, maxCdTicks);
            } else {
                // Counts down one per tick and sets ready on the tick remaining is found at 0.
                // Starting from 4800, ready turns true on the 4801st tick.
                int remaining = data.getInt(LICH_CD_REMAINING);
                if (remaining > 0) {
                    remaining--;
                    data.putInt(LICH_CD_REMAINING, remaining);
                    data.putBoolean(LICH_READY, false);
                } else {
                    data.putInt(LICH_CD_REMAINING, 0);
                    data.putBoolean(LICH_READY, true);
                }
                syncLichHud(data, itemPath, data.getInt(LICH_CD_REMAINING), maxCdTicks);
            }
        } else {
            // State is wiped only when hasLichAnywhere also finds no lich. Otherwise the cooldown
            // keys stay, while the modifiers below are still removed.
            if (!hasLichEquippedAnywhere) {
                resetLichState(player);
            }

            if (!isClient) {
                if (armorAttr != null && armorAttr.hasModifier(LICH_ARMOR_ID)) armorAttr.removeModifier(LICH_ARMOR_ID);
                if (toughAttr != null && toughAttr.hasModifier(LICH_TOUGH_ID)) toughAttr.removeModifier(LICH_TOUGH_ID);
                if (kbAttr != null && kbAttr.hasModifier(LICH_KB_ID)) kbAttr.removeModifier(LICH_KB_ID);
            }
        }

        // Stored every tick, even with no lich worn, so the next tick can detect the mode ending.
        data.putBoolean(LICH_WAS_MODE_ACTIVE, visualModeActive);
    }

    /**
     * Server-side only, because of the ServerLevel cast. Spawns a wither skull half a block ahead
     * of the eyes along the look direction, shot at speed 1.5 with no spread. The skull is tagged
     * "LichSkull" and carries its damage in persistent data for onLichSkullHit.
     */
    private static void shootLichSkull(Player player, float damage) {
    ServerLevel world = (ServerLevel) player.level();
    Vec3 look = player.getLookAngle();

    WitherSkull skull = new WitherSkull(EntityType.WITHER_SKULL, world);
    skull.setOwner(player);
    skull.moveTo(
            player.getX() + look.x * 0.5,
            player.getEyeY() + look.y * 0.5,
            player.getZ() + look.z * 0.5,
            player.getYRot(),
            player.getXRot()
    );
    skull.shoot(look.x, look.y, look.z, 1.5f, 0.0f);
    skull.addTag("LichSkull");
    skull.getPersistentData().putFloat("LichSkullDamage", damage);

    world.addFreshEntity(skull);
    world.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.0f, 1.3f);
}

    /**
     * Runs for incoming damage to any living entity. A Lich skull deals nothing to allies. Against
     * others, the skull's own damage is canceled and replaced with the stored damage (default 5),
     * using a player-attack source when a player owns the skull and a generic source otherwise.
     * Wither is then removed. The replacement hit's direct entity is not the skull, so it does not
     * loop back into this branch.
     */
    @SubscribeEvent
    public static void onLichSkullHit(LivingIncomingDamageEvent event) {
        Entity source = event.getSource().getDirectEntity();
        if (source instanceof WitherSkull skull && skull.getTags().contains("LichSkull")) {
            LivingEntity target = event.getEntity();
            Entity owner = skull.getOwner();

            if (owner instanceof Player ownerPlayer && isAlly(target, ownerPlayer)) {
                event.setCanceled(true);
                return;
            }

            // ambil damage lich dari skull (default 5 kalau tidak ada)
            float finalDamage = skull.getPersistentData().contains("LichSkullDamage")
        ? skull.getPersistentData().getFloat("LichSkullDamage")
        : 5.0f;

            // cancel damage asli dari skull
            event.setCanceled(true);

            if (owner instanceof Player playerOwner) {
                target.hurt(target.damageSources().playerAttack(playerOwner), finalDamage);
            } else {
                target.hurt(target.damageSources().generic(), finalDamage);
            }

            // hilangkan efek wither dari skull
            target.removeEffect(MobEffects.WITHER);
            return;
        }

        // Any other damage to an entity carrying the mode tag is canceled, so the player is immune
        // while the mode runs.
        if (event.getEntity().getTags().contains("LichModeActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * The normal end at timer 0. It leaves the mode with health set to 4, discards the totem,
     * clears the mode keys and restarts the cooldown. The tag is removed before stopRiding so
     * onDismount does not run.
     */
    private static void exitLichMode(Player player, CompoundTag nbt, ServerLevel world) {
        player.removeTag("LichModeActive");
        player.stopRiding();
        player.setHealth(4.0F);

        if (nbt.contains("LichTotemUUID")) {
            UUID totemUUID = nbt.getUUID("LichTotemUUID");
            Entity totem = world.getEntity(totemUUID);
            if (totem != null) totem.discard();
        }

        nbt.remove("LichTotemUUID");
        nbt.remove("LichModeTimer");
        nbt.remove("LichShootCD");
        nbt.remove(LICH_MODE_DAMAGE);

        resetLichCooldownNow(nbt);
        LostSagaSingleInvisHelper.end(player, "LichArmor");
    }

    /**
     * During the mode, melee hits are canceled but a main-hand swing is forced, which the tick
     * handler turns into a skull.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity().getTags().contains("LichModeActive")) {
            event.setCanceled(true);
            event.getEntity().swing(InteractionHand.MAIN_HAND, true);
        }
    }

    /**
     * Right-click item use is canceled in the mode and also forces a swing, so right-clicking
     * fires skulls too.
     */
    @SubscribeEvent
    public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().getTags().contains("LichModeActive")) {
            event.setCanceled(true);
            event.getEntity().swing(InteractionHand.MAIN_HAND, true);
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (event.getEntity().getTags().contains("LichModeActive")) event.setCanceled(true);
    }

    /**
     * On the server, a player dismounting while the tag is still set has the mode canceled through
     * forceCancelLichBug.
     */
    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        if (event.isDismounting() && event.getEntityMounting() instanceof Player player) {
            if (player.getTags().contains("LichModeActive") && !player.level().isClientSide()) {
                forceCancelLichBug(player, player.getPersistentData(), (ServerLevel) player.level());
            }
        }
    }

    /**
     * Client-only listener that rewrites the tooltip of any item whose path contains "lich_armor".
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class LichArmorTooltip {
        /**
         * LOWEST priority, so it runs after other tooltip listeners and its edits come last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            String itemPath = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();

            if (!itemPath.contains("lich_armor")) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            // The stats use the clamped level, while the title shows the raw GearLevel.
            int effectiveLvl = Math.max(0, Math.min(30, lvl));
            // Defense is shown as level × 2, so level 30 shows 60.
            int defDisplay = effectiveLvl * 2;

            float cdSec = 300.0f - (6.0f * effectiveLvl);
            float lichDmg = 5.0f + (0.5f * effectiveLvl);
            // Removing ".0" drops the decimal from whole numbers: 240.0 becomes "240", damage 6.0
            // becomes "6", and 5.5 stays "5.5".
            String cdStr = String.format(Locale.ROOT, "%.1f", cdSec).replace(".0", "");
            String dmgStr = String.format(Locale.ROOT, "%.1f", lichDmg).replace(".0", "");

            // Removes the first existing line that contains "Slot:", so only the Slot line added
            // below remains.
            for (int j = 0; j < event.getToolTip().size(); j++) {
                if (event.getToolTip().get(j).getString().contains("Slot:")) {
                    event.getToolTip().remove(j);
                    break;
                }
            }

            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:lich_armor")).withColor(0xFFFFFF));
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eLich Armor +" + lvl)));

            // Lines are inserted from index 1 in order, pushing the remaining existing lines below
            // them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + defDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: Prevents death and become lich"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgStr + " / Hit"));
            // The duration text is fixed at 10 s, matching the 200-tick mode timer set in the
            // death handler.
            event.getToolTip().add(i++, Component.literal(" §7DUR: 10s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdStr + "s"));
        }
    }
}
