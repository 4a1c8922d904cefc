/*
 * Receives skill-key presses from clients, decides on the server which equipped gear (if any)
 * should act, and registers four client-bound payloads that add or remove entity UUIDs from
 * texture override sets. A press passes through a fixed chain of gates: relic mode, the slot-3
 * book and cloak shortcuts, escape gear, blocking effects, tags, seal time, optional slot
 * randomization, the cast lock, recast or cancel routing, crowd control, cast conditions, a
 * 20-tick throttle and isActionBlocked. Only then does it try gear for that slot in a fixed
 * priority order. The player's persistent CompoundTag carries the flags and timers these gates
 * read. Whether a cast landed is judged by comparing a snapshot of that tag and the item's
 * cooldown before and after the handler runs. A landed cast triggers the icon, the quest hook and
 * the auto cast lock.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.item.HerculesBowItem;
import net.mcreator.lostsagaitem.item.KarnaBowItem;
import net.mcreator.lostsagaitem.network.ExileTexturePayload;
import net.mcreator.lostsagaitem.network.IcemanTexturePayload;
import net.mcreator.lostsagaitem.network.MonkTexturePayload;
import net.mcreator.lostsagaitem.network.MummyTexturePayload;
import net.mcreator.lostsagaitem.network.UseSkillPayload;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Registered on the mod event bus, so the static registerPayloads method below is invoked when
 * payload handlers are registered.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class SkillRouter {

    /**
     * Always stores the item in slot 0 and returns true, so it can sit at the end of an && chain.
     * It runs only after findActive has succeeded, and it records which item was chosen so the
     * success check after the chain knows which cooldown to compare.
     */
    public static boolean markCast(Item[] tracker, Item item) {
        tracker[0] = item;
        return true;
    }

    /**
     * Returns true when the slot has equipped escape gear, whether or not the cast landed or the
     * gear was on cooldown, and the caller then stops routing the press. Within a slot the first
     * equipped item in the listed order wins. Any slotType other than 1, 2 or 3 falls through
     * every block and returns false, as do a null, dead or spectating player.
     */
    private static boolean tryCastEscapeAnytime(ServerPlayer sPlayer, int slotType) {
        if (sPlayer == null || !sPlayer.isAlive() || sPlayer.isSpectator()) {
            return false;
        }

        // Slot 1 is the key the router later maps to action "Z". These five items are tried in
        // this order, and the first one found active consumes the press.
        if (slotType == 1) {
            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.WIZARD_ROBE.get(), () -> WizardRobeHandler.executeServerSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.TYR_ARMOR.get(), () -> TyrArmorHandler.castSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.WITCH_ROBE.get(), () -> WitchRobeHandler.castSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.KAITO_COSTUME.get(), () -> KaitoCostumeHandler.executeCast(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.MONK_ROBE.get(), () -> MonkRobeHandler.castSkill(sPlayer))) {
                return true;
            }
        }

        // Slot 2 is the key mapped to action "X". The first active item in this order consumes the
        // press.
        if (slotType == 2) {
            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.GUMIHO_EARS.get(), () -> GumihoEarsHandler.executeCast(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.ALTER_EGO_CIRCLET.get(), () -> AlterEgoCircletHandler.castSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.SCIENTIST_GOGGLES.get(), () -> ScientistGogglesHandler.castSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.LILY_CIRCLET.get(), () -> LilyCircletHandler.executeServerSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.NINJA_MASK.get(), () -> NinjaMaskHandler.castSkill(sPlayer))) {
                return true;
            }
        }

        // Slot 3, or action "C", uses the same first-match rule as the other two slots.
        if (slotType == 3) {
            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.PRIEST_WING.get(), () -> PriestWingBauble.executeServerSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.EXILE_CLOAK.get(), () -> ExileCloakHandler.executeServerSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.DRUID_CLOAK.get(), () -> DruidCloakHandler.castSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.MEDIC_JETPACK.get(), () -> MedicJetpackHandler.castSkill(sPlayer))) {
                return true;
            }

            if (tryCastEscapeGear(sPlayer, slotType, LostSagaItemModItems.HOOK_PARROT.get(), () -> HookParrotHandler.castSkill(sPlayer))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false only when the item is missing, air or not actively equipped, which lets
     * tryCastEscapeAnytime try the next candidate. Every other outcome returns true, including a
     * cooldown hit and a cast that changed nothing, so the press is consumed once escape gear is
     * found.
     */
    private static boolean tryCastEscapeGear(ServerPlayer sPlayer, int slotType, Item item, Runnable castAction) {
        if (sPlayer == null || item == null || item == Items.AIR) {
            return false;
        }

        if (LostSagaCuriosFilter.findActive(sPlayer, item).isEmpty()) {
            return false;
        }

        // A press during cooldown is swallowed here. It does not fall through to the normal
        // routing path, where the same item might be picked again.
        if (sPlayer.getCooldowns().isOnCooldown(item)) {
            return true;
        }

        CompoundTag data = sPlayer.getPersistentData();
        // The unlock runs before the snapshot below, so its own writes (zeroing the lock tick and
        // seal keys) are not mistaken for a change made by the cast.
        softUnlockForEscapeCast(sPlayer);

        // The copy is a snapshot taken at this point. Comparing it after the action shows whether
        // the handler wrote anything to persistent data.
        CompoundTag dataBefore = data.copy();
        boolean cooldownBefore = sPlayer.getCooldowns().isOnCooldown(item);

        // Exceptions from the handler are discarded. Whatever state the handler left behind before
        // throwing still counts toward the success check below.
        try {
            castAction.run();
        } catch (Exception ignored) {
        }

        boolean cooldownAfter = sPlayer.getCooldowns().isOnCooldown(item);
        boolean dataChanged = !sPlayer.getPersistentData().equals(dataBefore);
        // A cast counts as landed if the handler changed any persistent data, or if the item was
        // off cooldown before and is on cooldown now. Example: cooldownBefore false, cooldownAfter
        // true and no data change gives success. Both cooldown flags true and no data change gives
        // failure, although the method still returns true.
        boolean castSuccess = dataChanged || (!cooldownBefore && cooldownAfter);

        // The crowd-control cleanup runs before lockAuto. Because clearEscapeCcEffectsOnly zeroes
        // LostSagaHardCastLockTicks, running it afterwards would overwrite any value lockAuto
        // stores under that key.
        if (castSuccess) {
            clearEscapeCcEffectsOnly(sPlayer);
            SkillIconManager.spawnIcon(sPlayer, item);
            LostSagaQuestHooks.onGearSkillCast(sPlayer, slotType);
            LostSagaCastLockHandler.lockAuto(sPlayer);
        }

        return true;
    }

    /**
     * Clears the two persistent blockers that would stop a handler from acting: the hard cast
     * lock, which isActionBlocked checks, and the arcanist seal timestamp, which the router
     * compares against game time. It does nothing on the client side.
     */
    private static void softUnlockForEscapeCast(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        // Setting the lock ticks to 0 makes the hardCastLock test in isActionBlocked false.
        // Setting the seal to 0L makes any non-negative game time count as unsealed.
        data.putInt("LostSagaHardCastLockTicks", 0);
        data.putLong("ArcanistSealedUntil", 0L);

        // Ends any item use in progress. hurtMarked flags the player so the server sends its
        // motion to the client.
        player.stopUsingItem();
        player.hurtMarked = true;
    }

    /**
     * Runs only after a landed escape cast. It removes the mod's control effects, resets fall
     * distance and deletes the persistent keys that track control states. Other active effects are
     * left in place.
     */
    private static void clearEscapeCcEffectsOnly(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        // The active effects are copied into a new list because removeEffect changes the player's
        // effect collection. Removing entries while iterating that collection directly would fail.
        List<MobEffectInstance> activeEffects = new ArrayList<>(player.getActiveEffects());

        for (MobEffectInstance inst : activeEffects) {
            Holder<MobEffect> effect = inst.getEffect();

            // The hasEffect check skips an effect that is no longer present, for example one
            // removed earlier in the same loop.
            if (isForcedEscapeClearEffect(effect) && player.hasEffect(effect)) {
                player.removeEffect(effect);
            }
        }

        player.stopUsingItem();
        // Zeroing fall distance means no fall damage builds up from a fall that started while the
        // player was controlled.
        player.fallDistance = 0.0F;
        player.hurtMarked = true;

        CompoundTag data = player.getPersistentData();

        // The hard cast lock is zeroed again here, because the cast action that just ran may have
        // set it.
        data.putInt("LostSagaHardCastLockTicks", 0);

        // Removing BubbleTargets also clears the bubble exception in isActionBlocked, since that
        // method tests only whether the key exists. The remaining removals drop the per-state tick
        // counters.
        data.remove("BubbleTargets");
        data.remove("StunTicks");
        data.remove("LostSagaStunTicks");
        data.remove("RootTicks");
        data.remove("FreezeTicks");
        data.remove("ControlTicks");
        data.remove("BubbleTicks");
        data.remove("IcemanTicks");
        data.remove("PharaohTicks");
        data.remove("ExileTicks");
        data.remove("ParasiteScreenTicks");
    }

    /**
     * Compares by reference against the mod's registered effect holders. ARCANIST_SEAL is not in
     * this list. The seal is instead released through the timestamp reset in
     * softUnlockForEscapeCast.
     */
    private static boolean isForcedEscapeClearEffect(Holder<MobEffect> effect) {
        return effect == LostSagaItemModMobEffects.STUN
                || effect == LostSagaItemModMobEffects.LOST_SAGA_STUN
                || effect == LostSagaItemModMobEffects.NEW_ROOT
                || effect == LostSagaItemModMobEffects.NEW_ICEMAN
                || effect == LostSagaItemModMobEffects.NEW_PHARAOH
                || effect == LostSagaItemModMobEffects.NEW_EXILE
                || effect == LostSagaItemModMobEffects.NEW_BUBBLE
                || effect == LostSagaItemModMobEffects.PARASITE_SCREEN;
    }

    /**
     * Returns true when the given action ("SWAP", "Z", "X" or "C") must be refused for the state
     * stored in data. Missing keys read as false or 0, so an empty tag blocks nothing. For the
     * eight special states the first active one in the checks below decides the answer, even if
     * blockAll is true.
     */
    public static boolean isActionBlocked(CompoundTag data, String action) {
        boolean bubble = data.contains("BubbleTargets");
        boolean priest = data.getBoolean("IsPriestDroneActive") || data.getBoolean("LsPriestEndingPhase");
        boolean megaRod = data.getInt("MegaRod_ActiveTicks") > 0;
        boolean fresutAim = data.getInt("FresutAimTimer") > 0;
        boolean fresutHatAim = data.getInt("FresutHatAimTimer") > 0;
        boolean fresutCostumeCast = data.getInt("FresutCostumeCasting") > 0;
        boolean monkRobe = data.getBoolean("MonkRobeActive");
        boolean phoenixCirclet = data.getBoolean("PhoenixCircletActive") || data.getBoolean("PhoenixCircletCasting") || data.getInt("PhoenixCirclet_CastTimer") > 0;
        boolean hardCastLock = data.getInt("LostSagaHardCastLockTicks") > 0;

        // Any of these flags or positive timers blocks every action, including SWAP. The hard cast
        // lock is one of them. WitchRobe counts only when both its cooldown and its animation
        // timer are positive.
        boolean blockAll =
                hardCastLock ||

                data.getBoolean("BreakerHatActive")
                        || data.getBoolean("BilliardActive")
                        || data.getBoolean("PharaohActive")
                        || data.getBoolean("HadesArmorActive")
                        || data.getBoolean("Trans_Active")
                        || data.getBoolean("LaserActive")
                        || data.getBoolean("GuardianHelmActive")
                        || data.getBoolean("MonkHat_Active")
                        || data.getInt("DevilCastDelay") > 0
                        || data.getBoolean("WarHornActive")
                        || data.getBoolean("FlamethrowerActive")
                        || data.getBoolean("SuperHelmAiming")
                        || data.getBoolean("SuperHelmFlying")
                        || data.getBoolean("ChiCharging")
                        || data.getBoolean("GuardianActive")
                        || data.getBoolean("FuriousArmorActive")
                        || data.getBoolean("KaitoHatActive")
                        || data.getBoolean("KaitoCloakActive")
                        || data.getBoolean("ShadowMaskActive")
                        || data.getInt("ArthurCloak_Timer") > 0
                        || data.getBoolean("GangxiRobeActive")
                        || data.getInt("MaskState") > 0
                        || data.getBoolean("DrillMachine_Active")
                        || data.getBoolean("BlazeCapeActive")
                        || data.getInt("Jinrah_PreTimer") > 0
                        || data.getInt("Jinrah_AnimTimer") > 0
                        || data.getInt("Scientist_AnimTimer") > 0
                        || data.getInt("Hook_AnimTimer") > 0
                        || data.getInt("SizeShootDelay") > 0
                        || data.getInt("GangxiShootDelay") > 0
                        || data.getInt("JetpackActiveTicks") > 0
                        || data.getInt("Mag_AnimTimer") > 0
                        || data.getInt("Gardener_AnimStop") > 0
                        || data.getBoolean("ParasiteHelmActive")
                        || data.getInt("Valkyrie_AnimTimer") > 0
                        || data.getInt("Parasite_PreTimer") > 0
                        || data.getInt("SpaceLord_Delay") > 0
                        || data.getInt("MagWing_AnimTimer") > 0
                        || data.getInt("MagHelm_AnimTimer") > 0
                        || data.getInt("NinjaMask_AnimTimer") > 0
                        || data.getInt("Succubus_AnimTimer") > 0
                        || data.getInt("Fujin_AnimTimer") > 0
                        || data.getInt("IceMan_AnimDelay") > 0
                        || data.getInt("DruidArmor_AnimDelay") > 0
                        || data.getInt("GalaxyCloak_Delay") > 0
                        || data.getInt("EarthMage_AnimDelay") > 0
                        || data.getInt("GalaxyHat_Delay") > 0
                        || data.getInt("ShadowBelt_CastTimer") > 0
                        || data.getInt("ShadowPhaseTimer") > 0
                        || data.getInt("TyrArmor_AnimDelay") > 0
                        || data.getInt("AlterEgoArmor_AnimDelay") > 0
                        || data.getInt("WingDash_Timer") > 0
                        || data.getInt("SmackState") > 0
                        || data.getInt("ShamanHat_AnimDelay") > 0
                        || data.getInt("AlterEgoCirclet_AnimDelay") > 0
                        || data.getInt("MutantAnimTimer") > 0
                        || data.getInt("ElaimEars_AnimDelay") > 0
                        || (data.getInt("WitchRobe_CD") > 0 && data.getInt("WitchRobe_AnimTimer") > 0)
                        || data.getInt("ExileArmor_Dur") > 0
                        || data.getInt("GalaxyRobe_AnimTimer") > 0
                        || data.getBoolean("SlimeOrbActive")
                        || data.getInt("SlimeCostume_CastTimer") > 0
                        || data.getBoolean("ParasiteArmorActive");

        // blockZXC adds five more states on top of blockAll. They refuse skill keys but are not
        // part of the SWAP decision.
        boolean blockZXC = blockAll
                || data.getBoolean("KaitoCostumeActive") || data.getInt("EngiBomb_PreTimer") > 0 || data.getInt("EngiBomb_Timer") > 0
                || data.getBoolean("FloriaCrownActive") || data.getBoolean("GumihoTailsActive");

        // SWAP is refused by blockAll or by any of the special states. It never gets the per-key
        // exceptions used below, and blockZXC's extra states do not affect it.
        if (action.equals("SWAP")) {
            return blockAll || bubble || priest || megaRod || fresutAim || fresutHatAim || fresutCostumeCast || monkRobe || phoenixCirclet;
        }

        // The following checks run in a fixed order, and the first active state returns an answer.
        // Example: with BubbleTargets present and BreakerHatActive true, "X" returns false and "Z"
        // returns true, even though blockAll is true.
        if (bubble) {
            if (action.equals("X")) return false;
            return true;
        }
        if (priest) {
            if (action.equals("X")) return false;
            return true;
        }
        // Example: MegaRod_ActiveTicks = 5 with no bubble or priest state means "C" is allowed and
        // "Z" or "X" is refused.
        if (megaRod) {
            if (action.equals("C")) return false;
            return true;
        }
        if (fresutAim) {
            if (action.equals("C")) return false;
            return true;
        }
        if (fresutHatAim) {
            if (action.equals("X")) return false;
            return true;
        }
        // While the costume cast counter is positive every key is refused. This state has no
        // exception.
        if (fresutCostumeCast) return true;
        if (monkRobe) {
            if (action.equals("Z")) return false;
            return true;
        }
        if (phoenixCirclet) {
            if (action.equals("X")) return false;
            return true;
        }

        // Reached only when none of the special states is active, so the answer is whether any
        // blockAll or blockZXC condition holds.
        return blockZXC;
    }

    /**
     * Registers one server-bound handler for skill presses and four client-bound handlers for
     * texture flags, all under the "lost_saga_item" registrar.
     */
    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All five payloads below are registered through this one registrar, under the
        // "lost_saga_item" namespace.
        final PayloadRegistrar registrar = event.registrar("lost_saga_item");

        // The handler moves its work onto the main thread with enqueueWork, so all the player,
        // effect and persistent-data access below runs there and not on the network thread.
        registrar.playToServer(
                UseSkillPayload.TYPE,
                UseSkillPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    // Presses from a missing, dead or non-server player are dropped. The pattern
                    // match binds sPlayer for the server-only calls below.
                    if (player == null || !player.isAlive() || !(player instanceof ServerPlayer sPlayer)) {
                        return;
                    }

                    // Relic mode refuses every skill slot with a message. This happens before any
                    // escape gear or recast routing.
                    if (RelicModeBlocker.isRelicMode(sPlayer)) {
                        RelicModeBlocker.denyAction(sPlayer, "§c< RELIC MODE : SKILL DISABLED >");
                        return;
                    }

                    // The raw slot is used for the librarian, Arthur and escape paths. These paths
                    // run before the parasite randomization below, so they always act on the key
                    // the client actually pressed.
                    int rawSlotType = payload.slotType();

                    // With the librarian book equipped, a slot-3 press goes straight to its
                    // handler. That press skips all later gates, the throttle and the success or
                    // icon handling.
                    if (rawSlotType == 3 && LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.LIBRARIAN_BOOK.get()).isPresent()) {
                        LibrarianBookHandler.executeServerSkill(sPlayer);
                        return;
                    }

                    CompoundTag earlyData = sPlayer.getPersistentData();
                    // While the Arthur cloak timer runs, every press returns here. Only a slot-3
                    // press with the cloak equipped reaches the cloak handler. Escape gear is not
                    // consulted in this state.
                    if (earlyData.getInt("ArthurCloak_Timer") > 0) {
                        if (rawSlotType == 3 && LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.ARTHUR_CLOAK.get()).isPresent()) {
                            ArthurCloakHandler.executeServerSkill(sPlayer);
                        }
                        return;
                    }

                    // Escape gear is tried before the blocking effects, seal time, cast lock and
                    // throttle below. This lets it fire while the player is stunned, sealed or
                    // locked.
                    if (tryCastEscapeAnytime(sPlayer, rawSlotType)) {
                        return;
                    }

                    // Any of these effects ends the press silently. Escape gear, checked above, is
                    // the only way to act while they are active.
                    if (sPlayer.hasEffect(LostSagaItemModMobEffects.ARCANIST_SEAL)
                            || sPlayer.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN)
                            || sPlayer.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)
                            || sPlayer.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)
                            || sPlayer.hasEffect(LostSagaItemModMobEffects.NEW_EXILE)
                    ) {
                        return;
                    }

                    long currentTime = sPlayer.level().getGameTime();
                    CompoundTag data = sPlayer.getPersistentData();

                    if (player.getTags().contains("PhoenixModeActive")) return;
                    if (sPlayer.isSpectator()) return;

                    // A missing key reads as 0, so an unsealed player passes. Example: sealed
                    // until 1200 with game time 1150 returns here, and at game time 1200 the press
                    // continues.
                    if (currentTime < data.getLong("ArcanistSealedUntil")) {
                        return;
                    }

                    // slotType starts as the pressed slot and may be replaced just below. From
                    // here on every routing decision uses slotType rather than rawSlotType.
                    int slotType = payload.slotType();

                    // With the parasite timer running and three or more marks, the slot is
                    // replaced by a random value. nextInt(3) gives 0 to 2, so adding 1 gives 1, 2
                    // or 3.
                    if (data.getInt("ParasiteTimerServer") > 0 && data.getInt("ParasiteMarkServer") >= 3) {
                        slotType = sPlayer.level().random.nextInt(3) + 1;
                    }

                    // Maps slot 1 to "Z" and slot 2 to "X". Every other value, including 3, maps
                    // to "C" for isActionBlocked.
                    String actionKey = (slotType == 1 ? "Z" : (slotType == 2 ? "X" : "C"));

                    // The lock checked here is the one lockAuto sets after a landed cast, and the
                    // one the Billiard stance renews every tick, so that stance's Z is routed to
                    // its cancel first. It is checked after the randomization and before any other
                    // recast or cancel routing.
                    if (slotType == 1 && data.getBoolean("BilliardActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BILLIARD_COSTUME.get()).isPresent()) { BilliardCostumeHandler.executeServerSkillLogic(player); return; }
                    // This check comes after the escape path, so escape gear still fires while the
                    // lock holds. Every later recast, cancel or fresh cast is refused.
                    if (LostSagaCastLockHandler.isLocked(sPlayer)) {
                        return;
                    }

                    // A slot-3 press while the jetpack is active always cancels it. This runs
                    // before the crowd-control check and the throttle, so the cancel is available
                    // even while controlled.
                    if (slotType == 3 && data.getInt("MedicJetpackActiveTicks") > 0) {
                        MedicJetpackHandler.cancelSkill(sPlayer);
                        return;
                    }

                    // While the parasite armor state is set, every press stops here. Only slot 1
                    // with the armor equipped recasts it. Its icon is spawned without the
                    // before-and-after success check used for fresh casts.
                    if (data.getBoolean("ParasiteArmorActive")) {
                        if (slotType == 1 && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_ARMOR.get()).isPresent()) {
                            ParasiteArmorHandler.castSkill(sPlayer);
                            SkillIconManager.spawnIcon(sPlayer, LostSagaItemModItems.PARASITE_ARMOR.get());
                        }
                        return;
                    }

                    // A slot-2 press during any phoenix circlet phase goes to the circlet before
                    // the crowd-control gate. The icon is spawned without a success check.
                    if (slotType == 2 && (data.getBoolean("PhoenixCircletActive") || data.getBoolean("PhoenixCircletCasting") || data.getInt("PhoenixCirclet_CastTimer") > 0)
                            && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHOENIX_CIRCLET.get()).isPresent()) {
                        PhoenixCircletHandler.executeServerSkill(player);
                        SkillIconManager.spawnIcon(sPlayer, LostSagaItemModItems.PHOENIX_CIRCLET.get());
                        return;
                    }

                    // A slot-2 press while the arcanist portal is open goes to the circlet
                    // handler, also ahead of crowd control and the throttle.
                    if (slotType == 2 && data.getBoolean("ArcanistPortalActive")
                            && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARCANIST_CIRCLET.get()).isPresent()) {
                        ArcanistCircletHandler.executeServerSkill(player);
                        SkillIconManager.spawnIcon(sPlayer, LostSagaItemModItems.ARCANIST_CIRCLET.get());
                        return;
                    }

                    // A controlled player may continue only if the pressed slot allows a counter
                    // skill. Otherwise the press ends here.
                    boolean isCrowdControlled = GlobalCrowdControlHandler.cannotCast(sPlayer);
                    boolean isCounterAllowed = GlobalCrowdControlHandler.canUseCounterSkillInSlot(sPlayer, slotType);

                    if (isCrowdControlled && !isCounterAllowed) {
                        return;
                    }

                    // isCounterCast is true only when the player is controlled and the slot
                    // permits a counter. It is passed to the cast-condition check and decides
                    // whether control is cleared below.
                    boolean isCounterCast = isCrowdControlled && isCounterAllowed;

                    if (!GlobalCastConditionHandler.canCastSkillNow(sPlayer, slotType, isCounterCast)) {
                        return;
                    }

                    // Presses less than 20 game ticks apart are dropped. The timestamp is written
                    // before any handler runs, so a press refused by a later gate still uses up
                    // the window. Example: last cast at 1000, press at 1015 gives 15 < 20 and
                    // returns. A press at 1020 proceeds.
                    if (currentTime - data.getLong("LsLastSkillCastTime") < 20) return;
                    data.putLong("LsLastSkillCastTime", currentTime);

                    // Control is cleared only after the throttle and cast conditions pass, so a
                    // throttled counter press leaves the player controlled.
                    if (isCounterCast) {
                        GlobalCrowdControlHandler.clearAllCrowdControl(sPlayer);
                    }

                    // While the Kaito costume state is set, a press on any slot cancels it and
                    // nothing else runs.
                    if (data.getBoolean("KaitoCostumeActive")) { KaitoCostumeHandler.cancelSkill(sPlayer); return; }

                    // Recast or cancel routing for gear whose state is already active. Each line
                    // needs both the stored flag or timer and the equipped item. The first match
                    // handles the press without the success check or icon below.
                    if (slotType == 1) {
                        if (data.getBoolean("ChiCharging") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHI_MASTER_ROBE.get()).isPresent()) { ChiMasterRobeHandler.executeServerSkillLogic(player); return; }
                        if (data.getBoolean("GuardianActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUARDIAN_ARMOR.get()).isPresent()) { GuardianArmorHandler.executeServerSkillLogic(player); return; }
                        if (data.getBoolean("FuriousArmorActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FURIOUS_ARMOR.get()).isPresent()) { FuriousArmorHandler.startFuriousTeleport(player); return; }
                        if (data.getBoolean("GangxiRobeActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_ROBE.get()).isPresent()) { GangxiRobeHandler.cancelSkill(sPlayer); return; }
                        if (data.getBoolean("MonkRobeActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_ROBE.get()).isPresent()) { MonkRobeHandler.cancelSkill(sPlayer); return; }
                    } else if (slotType == 2) {
                        if ((data.getBoolean("PhoenixCircletActive") || data.getBoolean("PhoenixCircletCasting") || data.getInt("PhoenixCirclet_CastTimer") > 0) && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHOENIX_CIRCLET.get()).isPresent()) { PhoenixCircletHandler.executeServerSkill(player); return; }
                        if ((data.getBoolean("SuperHelmAiming") || data.getBoolean("SuperHelmFlying")) && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get()).isPresent()) { SuperHelmHandler.executeServerSkill(player); return; }
                        if (data.getBoolean("KaitoHatActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_HAT.get()).isPresent()) { KaitoHatHandler.executeServerSkill(player); return; }
                        if (data.getBoolean("ShadowMaskActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_MASK.get()).isPresent()) { ShadowMaskHandler.executeServerSkill(player); return; }
                        if (data.getInt("MaskState") > 0 && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MASK_MUTANT.get()).isPresent()) { MaskMutantHandler.castSkill(sPlayer); return; }
                        if (data.getBoolean("Trans_Active") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TRANSLOCATOR.get()).isPresent()) { TranslocatorHandler.executeServerSkill(player); return; }
                    } else if (slotType == 3) {
                        if (data.getBoolean("SlimeOrbActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_ORB.get()).isPresent()) { SlimeOrbHandler.cancelIfActive(sPlayer); return; }
                        if (data.getInt("ArthurCloak_Timer") > 0 && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARTHUR_CLOAK.get()).isPresent()) { ArthurCloakHandler.executeServerSkill(player); return; }
                        if (data.getBoolean("KaitoCloakActive") && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_CLOAK.get()).isPresent()) { KaitoCloakHandler.executeCast(player); return; }
                        if (data.getInt("Chi_Timer") > 0 && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HONG_GIL_DONG_CHI.get()).isPresent()) { HongGilDongChiHandler.castSkill(sPlayer); return; }
                        if (data.getInt("MegaRod_ActiveTicks") > 0 && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEGA_ROD.get()).isPresent()) { MegaRodHandler.castSkill(sPlayer); return; }
                    }

                    // Exile cloak on slot 3 skips the isActionBlocked check. The other gates above
                    // still apply to it.
                    boolean isExileCloak = (slotType == 3) && LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_CLOAK.get()).isPresent();
                    if (isActionBlocked(data, actionKey) && !isExileCloak) return;
                    // isActionBlocked lets "X" through while the priest state is set. This line is
                    // what refuses slot 2 during the priest ending phase.
                    if (data.getBoolean("LsPriestEndingPhase") && slotType == 2) return;

                    // The snapshot is taken after the throttle timestamp write and any counter
                    // clear, so those writes are not counted as a cast change.
                    CompoundTag dataBefore = sPlayer.getPersistentData().copy();
                    List<Item> equipped = new ArrayList<>();

                    // Worn armor stacks and then equipped curios are gathered into one list. The
                    // list is used for the cooldown snapshot and for looking up the bow items in
                    // slot 3.
                    for (ItemStack st : sPlayer.getInventory().armor) {
                        if (!st.isEmpty()) {
                            equipped.add(st.getItem());
                        }
                    }

                    // If the player has no curios inventory, only the armor items collected above
                    // are in the list.
                    CuriosApi.getCuriosInventory(sPlayer).ifPresent(inv -> {
                        for (int i = 0; i < inv.getEquippedCurios().getSlots(); i++) {
                            ItemStack st = inv.getEquippedCurios().getStackInSlot(i);
                            if (!st.isEmpty()) {
                                equipped.add(st.getItem());
                            }
                        }
                    });

                    // Records each equipped item's cooldown state before the cast. A duplicate
                    // item just writes the same value again.
                    Map<Item, Boolean> cdBefore = new HashMap<>();
                    for (Item item : equipped) {
                        cdBefore.put(item, sPlayer.getCooldowns().isOnCooldown(item));
                    }

                    // A one-element array lets the bow lambdas below record the chosen item, since
                    // a lambda cannot reassign a local variable.
                    final Item[] castItemTracker = {null};

                    // Fresh slot-1 casts use an if/else-if chain, so only the first active item in
                    // this order is cast. Example: with both berserk armor and monk robe equipped,
                    // only the berserk handler runs. markCast sets the tracker just before its
                    // handler is called.
                    if (slotType == 1) {
                         if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BERSERK_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BERSERK_ARMOR.get())) BerserkArmorHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BLAZE_ARMOR.get())) BlazeAmorHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BOTANIST_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BOTANIST_ARMOR.get())) BotanistArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARRIER_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BARRIER_ARMOR.get())) BarrierArmorHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUGS_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BUGS_ARMOR.get())) BugsArmorHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FENRIR_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FENRIR_COSTUME.get())) FenrirCostumeHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.AVENGER_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.AVENGER_ARMOR.get())) AvengerArmorHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BUBBLE_COSTUME.get())) BubbleArmorSystem.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BILLIARD_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BILLIARD_COSTUME.get())) BilliardCostumeHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUARDIAN_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GUARDIAN_ARMOR.get())) GuardianArmorHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHARAOH_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PHARAOH_ARMOR.get())) PharaohArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICEMAN_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ICEMAN_ARMOR.get())) IcemanArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DR_SPIDER_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DR_SPIDER_ARMOR.get())) DrSpiderHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MECHANICAL_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MECHANICAL_ARMOR.get())) MechanicalArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GLACIER_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GLACIER_ARMOR.get())) GlacierArmorHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARI_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BARI_COSTUME.get())) BariCostumeHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHI_MASTER_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.CHI_MASTER_ROBE.get())) ChiMasterRobeHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.KAITO_COSTUME.get())) KaitoCostumeHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FURIOUS_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FURIOUS_ARMOR.get())) FuriousArmorHandler.startFuriousTeleport(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SITH_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SITH_COSTUME.get())) SithCostumeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JOKER_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.JOKER_COSTUME.get())) JokerCostumeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HADES_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.HADES_ARMOR.get())) HadesArmorHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WIZARD_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.WIZARD_ROBE.get())) WizardRobeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SANTA_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SANTA_COSTUME.get())) SantaCostumeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SLIME_COSTUME.get())) SlimeCostumeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ENGINEER_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ENGINEER_ARMOR.get())) EngineerArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MAGNET_ARMOR.get())) MagnetArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PARASITE_ARMOR.get())) ParasiteArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.HOOK_COSTUME.get())) HookCostumeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUCCUBUS_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SUCCUBUS_COSTUME.get())) SuccubusCostumeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DRUID_ARMOR.get())) DruidArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EARTH_MAGE_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.EARTH_MAGE_ROBE.get())) EarthMageRobeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SHADOW_COSTUME.get())) ShadowCostumeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.TYR_ARMOR.get())) TyrArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ALTER_EGO_ARMOR.get())) AlterEgoArmorHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WITCH_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.WITCH_ROBE.get())) WitchRobeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GANGXI_ROBE.get())) GangxiRobeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.EXILE_ARMOR.get())) ExileArmorHandler.executeServerSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GALAXY_ROBE.get())) GalaxyRobeHandler.executeServerSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ASSASSIN_ARMOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ASSASSIN_ARMOR.get())) AssassinArmorHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.REAPER_ROBE.get())) ReaperRobeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_COSTUME.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FRESUT_COSTUME.get())) FresutCostumeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_ROBE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MONK_ROBE.get())) MonkRobeHandler.castSkill(sPlayer);
                    } else if (slotType == 2) {
                         // Fresh slot-2 casts follow the same first-match rule. Items that also
                         // have a recast branch above reach this point only when their active flag
                         // was not set.
                         if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZEUS_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ZEUS_CIRCLET.get())) ZeusCircletHandle.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TRANSLOCATOR.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.TRANSLOCATOR.get())) TranslocatorHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.STRANGER_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.STRANGER_CIRCLET.get())) StrangerCircletHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARRIER_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BARRIER_HAT.get())) BarrierHatHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BUBBLE_CIRCLET.get())) BubbleCircletSystem.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JESTER_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.JESTER_HAT.get())) JesterHatHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BREAKER_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BREAKER_HAT.get())) BreakerHatHandler.executeServerSkillLogic(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.EXILE_HELM.get())) ExileHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LASER_GOGGLES.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.LASER_GOGGLES.get())) LaserGogglesSystem.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LICH_HEAD.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.LICH_HEAD.get())) LichHeadHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLASHER_MASK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SLASHER_MASK.get())) SlasherMaskHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARI_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BARI_HAT.get())) BariHatHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ANCIENT_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ANCIENT_HELM.get())) AncientHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHARAOH_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PHARAOH_HELM.get())) PharaohHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHOENIX_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PHOENIX_CIRCLET.get())) PhoenixCircletHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUARDIAN_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GUARDIAN_HELM.get())) GuardianHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DIMENSIONAL_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DIMENSIONAL_HELM.get())) DimensionalHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RAINBOW_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.RAINBOW_HELM.get())) RainbowHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_EARS.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GUMIHO_EARS.get())) GumihoEarsHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MONK_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MONK_HAT.get())) MonkHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SOUL_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SOUL_HAT.get())) SoulHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DRUID_CIRCLET.get())) DruidCircletHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PRIEST_HAT.get())) PriestHatHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLORIA_CROWN.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FLORIA_CROWN.get())) FloriaCrownHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHENNONG_HORN.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SHENNONG_HORN.get())) ShennongHornHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LILY_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.LILY_CIRCLET.get())) LilyCircletHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PALADIN_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PALADIN_HELM.get())) PaladinHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SLIME_HAT.get())) SlimeHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.KAITO_HAT.get())) KaitoHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PANDA_HEAD.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PANDA_HEAD.get())) PandaHeadHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.THUNDERBIRD_HEAD.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.THUNDERBIRD_HEAD.get())) ThunderbirdHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARCANIST_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ARCANIST_CIRCLET.get())) ArcanistCircletHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUPER_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SUPER_HELM.get())) SuperHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.JINRAH_MASK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.JINRAH_MASK.get())) JinrahMaskHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.HOOK_HAT.get())) HookHatHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SCIENTIST_GOGGLES.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SCIENTIST_GOGGLES.get())) ScientistGogglesHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GANGXI_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GANGXI_HAT.get())) GangxiHatHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GARDENER_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GARDENER_HAT.get())) GardenerHatHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PARASITE_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PARASITE_HELM.get())) ParasiteHelmHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VALKYRIE_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.VALKYRIE_HELM.get())) ValkyrieHelmHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SPACE_LORD_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SPACE_LORD_HAT.get())) SpaceLordHatHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_HELMET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MAGNET_HELMET.get())) MagnetHelmetHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.NINJA_MASK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.NINJA_MASK.get())) NinjaMaskHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_MAN_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ICE_MAN_CIRCLET.get())) IceManCircletHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GALAXY_HAT.get())) GalaxyHatHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_MASK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SHADOW_MASK.get())) ShadowMaskHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WING_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.WING_HELM.get())) WingHelmHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHAMAN_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SHAMAN_HAT.get())) ShamanHatHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_CIRCLET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ALTER_EGO_CIRCLET.get())) AlterEgoCircletHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MASK_MUTANT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MASK_MUTANT.get())) MaskMutantHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEDIC_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MEDIC_HELM.get())) MedicHelmHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ELAIM_EARS.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ELAIM_EARS.get()))  ElaimEarsHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ECLIPSE_HAT.get())) EclipseHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SITH_HELM.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SITH_HELM.get())) SithHelmHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_MAGE_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ICE_MAGE_HAT.get())) IceMageHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FIRE_MAGE_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FIRE_MAGE_HAT.get())) FireMageHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LIGHTNING_MAGE_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.LIGHTNING_MAGE_HAT.get())) LightningMageHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEVK_AFRO.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DEVK_AFRO.get())) DevkAfroHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EARTH_MAGE_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.EARTH_MAGE_HAT.get())) EarthMageHatHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_HELMET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.KNIGHT_HELMET.get())) KnightHelmetHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_HOOD.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.REAPER_HOOD.get())) ReaperHoodHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_HAT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FRESUT_HAT.get())) FresutHatHandler.castSkill(sPlayer);
                    } else if (slotType == 3) {
                         // Fresh slot-3 casts use the same first-match order. The two bow entries
                         // differ: they match by registry path or item class rather than by a
                         // single registered item.
                         if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEVIL_WING.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DEVIL_WING.get())) DevilWingHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARTHUR_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ARTHUR_CLOAK.get())) ArthurCloakHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLASHER_SIGN.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SLASHER_SIGN.get())) SlasherSignHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WAR_HORN.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.WAR_HORN.get())) WarHornHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.CHAOTIC_DOLL.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.CHAOTIC_DOLL.get())) ChaoticDollHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARI_TRINKET.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BARI_TRINKET.get())) BariTrinketHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGIC_DICE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MAGIC_DICE.get())) MagicDiceHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FLAMETHROWER.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FLAMETHROWER.get())) FlamethrowerHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RAINBOW_VULCAN.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.RAINBOW_VULCAN.get())) RainbowVulcanHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_TAILS.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GUMIHO_TAILS.get())) GumihoTailsHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.BLAZE_CAPE.get())) BlazeCapeHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KAITO_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.KAITO_CLOAK.get())) KaitoCloakHandler.executeCast(player);
                         else if (LostSagaCuriosFilter.findActive(player, (ItemStack st) -> BuiltInRegistries.ITEM.getKey(st.getItem()).getPath().equals("hercules_bow_bauble") || st.getItem() instanceof HerculesBowItem).isPresent()) {
                            // A bow is found active either by the exact path "hercules_bow_bauble"
                            // or by the item class. The tracked item is then the first collected
                            // item whose path contains "hercules_bow". If no collected item
                            // matches, no handler runs, the tracker stays null, and no later
                            // slot-3 entry is tried because this branch was already taken.
                            equipped.stream().filter(i -> BuiltInRegistries.ITEM.getKey(i).getPath().contains("hercules_bow")).findFirst().ifPresent(i -> { if(markCast(castItemTracker, i)) HerculesBowHandler.executeServerSkill(player); });
                         }
                         else if (LostSagaCuriosFilter.findActive(player, (ItemStack st) -> BuiltInRegistries.ITEM.getKey(st.getItem()).getPath().equals("karna_bow_bauble") || st.getItem() instanceof KarnaBowItem).isPresent()) {
                             // Same lookup for the karna bow. The handler runs only if an item
                             // whose path contains "karna_bow" is among the collected armor and
                             // curios stacks.
                             equipped.stream().filter(i -> BuiltInRegistries.ITEM.getKey(i).getPath().contains("karna_bow")).findFirst().ifPresent(i -> { if(markCast(castItemTracker, i)) KarnaBowHandler.executeServerSkill(player); });
                         }
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.KNIGHT_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.KNIGHT_CAPE.get())) KnightCapeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEATH_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DEATH_CLOAK.get())) DeathCloakHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FIRE_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FIRE_CAPE.get())) FireCapeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICE_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ICE_CAPE.get())) IceCapeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.EXILE_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.EXILE_CLOAK.get())) ExileCloakHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZHUGE_LIANG_LUTE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ZHUGE_LIANG_LUTE.get())) ZhugeLiangHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PRIEST_WING.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.PRIEST_WING.get())) PriestWingBauble.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.INDIAN_STINGER.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.INDIAN_STINGER.get())) IndianStingerHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SIZE_BAG.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SIZE_BAG.get())) SizeBagHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEDIC_JETPACK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MEDIC_JETPACK.get())) MedicJetpackHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VULCAN_SMOKE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.VULCAN_SMOKE.get())) VulcanSmokeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_WING.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MAGNET_WING.get())) MagnetWingHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HOOK_PARROT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.HOOK_PARROT.get())) HookParrotHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEGA_ROD.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MEGA_ROD.get())) MegaRodHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FUJIN_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FUJIN_CLOAK.get())) FujinCloakHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GALAXY_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.GALAXY_CLOAK.get())) GalaxyCloakHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRUID_CLOAK.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DRUID_CLOAK.get())) DruidCloakHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_BELT.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SHADOW_BELT.get())) ShadowBeltHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MUTANT_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.MUTANT_CAPE.get())) MutantCapeHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HONG_GIL_DONG_CHI.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.HONG_GIL_DONG_CHI.get())) HongGilDongChiHandler.castSkill(sPlayer);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRILL_MACHINE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.DRILL_MACHINE.get())) DrillMachineHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICEMAN_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.ICEMAN_CAPE.get())) IcemanCapeHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.REAPER_SCROLL.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.REAPER_SCROLL.get())) ReaperScrollHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_ORB.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.SLIME_ORB.get())) SlimeOrbHandler.executeServerSkill(player);
                         else if (LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_CAPE.get()).isPresent() && markCast(castItemTracker, LostSagaItemModItems.FRESUT_CAPE.get())) FresutCapeHandler.castSkill(sPlayer);
                    }

                    // A null tracker means no gear matched the slot, so there is nothing to
                    // report. Otherwise the same rule as tryCastEscapeGear applies: any
                    // persistent-data change or a newly started cooldown counts as a landed cast.
                    if (castItemTracker[0] != null) {
                        CompoundTag dataAfter = sPlayer.getPersistentData();
                        boolean dataChanged = !dataAfter.equals(dataBefore);
                        // An item missing from the cooldown snapshot counts as not on cooldown. A
                        // cooldown it has now is then treated as newly started.
                        boolean wasOnCd = cdBefore.getOrDefault(castItemTracker[0], false);
                        boolean isOnCd = sPlayer.getCooldowns().isOnCooldown(castItemTracker[0]);

                        // Example: the handler only starts the item's cooldown, so wasOnCd is
                        // false and isOnCd is true, and the cast counts. If the item was already
                        // on cooldown and the data is unchanged, nothing is reported and no lock
                        // is applied.
                        if (dataChanged || (!wasOnCd && isOnCd)) {
                            SkillIconManager.spawnIcon(sPlayer, castItemTracker[0]);
                            LostSagaQuestHooks.onGearSkillCast(sPlayer, slotType);
                            LostSagaCastLockHandler.lockAuto(sPlayer);
                        }
                    }
                })
        );

        // On the client, adds the entity's UUID to the mummy override set when the flag is set and
        // removes it otherwise. The change is applied on the main thread.
        registrar.playToClient(
                MummyTexturePayload.TYPE,
                MummyTexturePayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (payload.mummified()) {
                        MummyTextureOverride.MUMMIFIED_UUIDS.add(payload.entityUUID());
                    } else {
                        MummyTextureOverride.MUMMIFIED_UUIDS.remove(payload.entityUUID());
                    }
                })
        );

        // Same add or remove toggle for the exile set. A null payload is ignored before any work
        // is queued.
        registrar.playToClient(
                ExileTexturePayload.TYPE,
                ExileTexturePayload.CODEC,
                (payload, context) -> {
                    if (payload != null) {
                        context.enqueueWork(() -> {
                            if (payload.exiled()) {
                                ExileTextureOverride.EXILED_UUIDS.add(payload.entityUUID());
                            } else {
                                ExileTextureOverride.EXILED_UUIDS.remove(payload.entityUUID());
                            }
                        });
                    }
                }
        );

        // Same add or remove toggle for the iceman set, keyed by the payload's entity UUID.
        registrar.playToClient(
                IcemanTexturePayload.TYPE,
                IcemanTexturePayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (payload.icefied()) {
                        IcemanTextureOverride.ICEFIED_UUIDS.add(payload.entityUUID());
                    } else {
                        IcemanTextureOverride.ICEFIED_UUIDS.remove(payload.entityUUID());
                    }
                })
        );

        // Same add or remove toggle for the golden monk set. A null payload is skipped before
        // enqueuing, as in the exile handler.
        registrar.playToClient(
                MonkTexturePayload.TYPE,
                MonkTexturePayload.CODEC,
                (payload, context) -> {
                    if (payload != null) {
                        context.enqueueWork(() -> {
                            if (payload.isGold()) {
                                MonkTextureOverride.GOLDEN_UUIDS.add(payload.entityUUID());
                            } else {
                                MonkTextureOverride.GOLDEN_UUIDS.remove(payload.entityUUID());
                            }
                        });
                    }
                }
        );
    }
}
