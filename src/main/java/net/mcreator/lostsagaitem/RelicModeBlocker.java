/*
 * While a relic detector sits in the player's offhand ("relic mode"), cancels right-click use,
 * entity interaction and attacks made with items from the lost_saga_item namespace, and on every
 * server tick resets a fixed list of skill and cast keys in persistent data.
 * shouldBlockLostSagaUse decides which items count as blocked, exempting block items, detectors,
 * food and drink, and storage-like items. isAllowedRelicAction, an Ender detector plus sneaking,
 * is checked for right-click item use and in clearBlockedState. denyAction limits the warning to
 * one message per 20 game ticks per player, using a tick stored in persistent data.
 */
package net.mcreator.lostsagaitem;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.UseAnim;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public final class RelicModeBlocker {
    /**
     * onPlayerTick sets this each tick in relic mode and removes it on the first tick after
     * leaving.
     */
    private static final String K_ACTIVE = "LSRelic_ModeActive";
    /**
     * Holds the earliest game tick at which the next denial message may be shown.
     */
    private static final String K_DENY_MSG_TICK = "LSRelic_ModeDenyMsgTick";

    // Only clear true runtime/active states.
    // Do NOT clear selected slots, selected detector, selected mode, saved settings, or saved configs.
    private static final String[] BOOL_KEYS_TO_CLEAR = {
            "LaserActive", "BilliardActive", "PharaohActive", "HadesArmorActive", "Trans_Active",
            "GuardianHelmActive", "MonkHat_Active", "WarHornActive", "FlamethrowerActive",
            "SuperHelmAiming", "SuperHelmFlying", "ChiCharging", "GuardianActive", "FuriousArmorActive",
            "KaitoHatActive", "KaitoCloakActive", "ShadowMaskActive", "DrillMachine_Active", "BlazeCapeActive",
            "ParasiteHelmActive", "SlimeOrbActive", "ParasiteArmorActive", "KaitoCostumeActive", "GumihoTailsActive",
            "PhoenixCircletActive", "PhoenixCircletCasting", "MonkRobeActive", "IsPriestDroneActive", "LsPriestEndingPhase",
            "FresutRActive", "FresutAimActive", "FresutTwoActive",
            "MutantActive", "ElaimEarsActive"
    };

    /**
     * Each listed key is forced to 0 every relic-mode tick; keys not listed keep their values.
     */
    private static final String[] INT_KEYS_TO_CLEAR = {
            "LsActiveSlot", "LsCastLockTimer", "LostSagaHardCastLockTicks", "LaserTimer", "IsCastingRedLaser", "LaserAnimHoldRefresh",
            "DevilCastDelay", "ArthurCloak_Timer", "MaskState", "Jinrah_PreTimer", "Jinrah_AnimTimer",
            "Scientist_AnimTimer", "Hook_AnimTimer", "SizeShootDelay", "GangxiShootDelay",
            "JetpackActiveTicks", "MedicJetpackActiveTicks", "Mag_AnimTimer",
            "Gardener_AnimStop", "Valkyrie_AnimTimer", "Parasite_PreTimer",
            "SpaceLord_Delay", "MagWing_AnimTimer", "MagHelm_AnimTimer",
            "NinjaMask_AnimTimer", "Succubus_AnimTimer", "Fujin_AnimTimer", "IceMan_AnimDelay",
            "DruidArmor_AnimDelay", "GalaxyCloak_Delay", "EarthMage_AnimDelay",
            "GalaxyHat_Delay", "ShadowBelt_CastTimer", "ShadowPhaseTimer", "TyrArmor_AnimDelay",
            "AlterEgoArmor_AnimDelay", "WingDash_Timer", "SmackState", "ShamanHat_AnimDelay",
            "AlterEgoCirclet_AnimDelay", "MutantAnimTimer",
            "ElaimEars_AnimDelay", "GalaxyRobe_AnimTimer",
            "SlimeCostume_CastTimer", "MegaRod_ActiveTicks",
            "FresutAimTimer", "FresutHatAimTimer", "FresutCostumeCasting",
            "PhoenixCirclet_CastTimer", "EngiBomb_PreTimer", "EngiBomb_Timer"
    };

    private RelicModeBlocker() {}

    public static boolean isRelicMode(Player player) {
        // Relic mode depends only on the offhand item; there is no separate toggle.
        return player != null && RelicDetectorData.isDetector(player.getOffhandItem());
    }

    public static boolean isAllowedRelicAction(Player player) {
        if (player == null) return false;

        ItemStack detector = player.getOffhandItem();
        // Both conditions are required, so no other detector kind can bypass the block.
        return RelicDetectorData.isEnderDetector(detector) && player.isShiftKeyDown();
    }

    public static boolean shouldBlockLostSagaUse(Player player, ItemStack stack) {
        // Outside relic mode nothing is blocked.
        if (!isRelicMode(player) || stack == null || stack.isEmpty()) return false;

        // Allow normal blocks.
        if (stack.getItem() instanceof BlockItem) {
            // Any BlockItem may be used, including ones from this mod.
            return false;
        }

        // Allow the relic detector itself.
        if (RelicDetectorData.isDetector(stack)) {
            return false;
        }

        // Allow food / drink.
        if (isFoodOrDrink(stack)) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;

        // The path is compared in lower case, and any item whose id contains these words, in any
        // namespace, is exempt.
        String path = id.getPath().toLowerCase(Locale.ROOT);

        if (path.contains("backpack") || path.contains("chest") || path.contains("bundle") || path.contains("storage")) {
            return false;
        }

        // Only this mod's namespace is blocked; vanilla and other mods' items pass.
        return "lost_saga_item".equals(id.getNamespace());
    }

    private static boolean isFoodOrDrink(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;

        // The use animation catches ordinary food and potions from any namespace.
        UseAnim anim = stack.getItem().getUseAnimation(stack);
        if (anim == UseAnim.EAT || anim == UseAnim.DRINK) {
            return true;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The name-based fallback applies only to this mod's own items.
        if (id == null || !"lost_saga_item".equals(id.getNamespace())) {
            return false;
        }

        String path = id.getPath().toLowerCase(Locale.ROOT);
        return path.contains("food")
                || path.contains("drink")
                || path.contains("bread")
                || path.contains("noodle")
                || path.contains("soda")
                || path.contains("potion")
                || path.contains("canned");
    }

    private static boolean isNormalMeleeAttackAllowed(ItemStack stack) {
        // Any SwordItem in the main hand may attack normally in relic mode, whatever its
        // namespace.
        return stack != null
                && !stack.isEmpty()
                && stack.getItem() instanceof SwordItem;
    }

    public static void denyAction(Player player, String message) {
        if (!(player instanceof ServerPlayer sp)) return;

        // The cooldown is measured in world game ticks, not wall-clock time.
        long now = sp.serverLevel().getGameTime();
        CompoundTag data = sp.getPersistentData();

        // An unset tick reads as 0, so the first denial shows at once. Example: a denial at tick
        // 1000 stores 1020, and later denials through tick 1019 stay silent.
        if (now >= data.getLong(K_DENY_MSG_TICK)) {
            sp.displayClientMessage(Component.literal(formatDenyMessage(message)), false);
            data.putLong(K_DENY_MSG_TICK, now + 20L);
        }
    }

    private static String formatDenyMessage(String message) {
        // Only keywords in the message are used, upper-cased; the text itself is never shown.
        // "WEAPON SKILL DISABLED" matches WEAPON, while "SKILL DISABLED" falls through to the cast
        // message.
        String raw = message == null ? "" : message.toUpperCase(Locale.ROOT);

        if (raw.contains("SWAP")) {
            // § plus a letter is Minecraft's legacy colour code; c is red.
            return "§c[!] Can't swap set while relic hunting.";
        }

        if (raw.contains("WEAPON") || raw.contains("USE")) {
            return "§c[!] Can't use while relic hunting.";
        }

        return "§c[!] Can't cast skill while relic hunting.";
    }

    public static void clearBlockedState(ServerPlayer player) {
        if (player == null) return;

        // Runs every tick during relic mode, from onPlayerTick.
        CompoundTag data = player.getPersistentData();

        for (String key : BOOL_KEYS_TO_CLEAR) {
            data.putBoolean(key, false);
        }

        for (String key : INT_KEYS_TO_CLEAR) {
            data.putInt(key, 0);
        }

        // Remove only temporary lock/skill state.
        data.remove("LockX");
        // Position and rotation lock keys are removed, not zeroed, so a later read finds them
        // absent.
        data.remove("LockY");
        data.remove("LockZ");
        data.remove("LockYaw");
        data.remove("LockPitch");
        data.remove("LsLockedGearSet");
        data.remove("IsRootedOnly");
        data.remove("BubbleTargets");

        data.remove("LaserSavedItem");
        data.remove("LaserSavedOffhand");
        data.remove("LaserLockedSlot");

        // Both are read before the unlock calls, so the shift state can be put back and the bypass
        // decision reflects the state on entry.
        boolean wasShiftDown = player.isShiftKeyDown();
        boolean bypassAllowed = isAllowedRelicAction(player);

        GlobalCastHandler.unlock(player);
        LostSagaCastLockHandler.unlock(player);

        // Stop only blocked item use; eating/drinking, other items and the bypass continue.
        if (player.isUsingItem() && !bypassAllowed && shouldBlockLostSagaUse(player, player.getUseItem())) {
            // Only a blocked use is stopped, so eating, drinking and use under the Ender bypass
            // continue.
            player.stopUsingItem();
        }

        // Failsafe: never leave a LostSaga skill/laser/movement-lock pose or shift state stuck.
        player.setShiftKeyDown(wasShiftDown);
        // Restores the sneak flag captured above and drops any forced pose.
        player.setForcedPose(null);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the server side cancels; client copies of the event return here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Only main-hand clicks are checked, so offhand clicks don't send duplicate denial messages.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // Checks run from cheapest to most specific: mode, then bypass, then the item.
        if (!isRelicMode(player)) return;
        if (isAllowedRelicAction(player)) return;
        if (!shouldBlockLostSagaUse(player, event.getItemStack())) return;

        event.setCanceled(true);
        // The FAIL result goes with the cancel so the interaction reports failure rather than a
        // pass.
        event.setCancellationResult(InteractionResult.FAIL);
        denyAction(player, "§c< RELIC MODE : WEAPON SKILL DISABLED >");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Ignore offhand interactions to avoid duplicate denial spam.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // The relic-mode check happens inside shouldBlockLostSagaUse.
        if (!shouldBlockLostSagaUse(player, event.getItemStack())) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        denyAction(player, "§c< RELIC MODE : WEAPON SKILL DISABLED >");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The decision uses the main-hand item, regardless of the attack target.
        ItemStack stack = player.getMainHandItem();
        // Swords are exempted before the namespace check could block them.
        if (isNormalMeleeAttackAllowed(stack)) return;

        if (!shouldBlockLostSagaUse(player, stack)) return;

        event.setCanceled(true);
        // Cancelling stops the attack, and the "SKILL" keyword picks the cast-skill warning.
        denyAction(player, "§c< RELIC MODE : SKILL DISABLED >");
    }

    /**
     * Final safety net.
     * While in Relic mode, clears active/cast states every tick.
     * Selected slots, profiles and detector configuration are left untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // LOWEST priority lets other handlers of this event run first, so state they set this tick
        // is then cleared.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();

        // Detection is repeated every tick, so taking the detector out of the offhand ends the
        // clearing on the next tick.
        if (isRelicMode(player)) {
            data.putBoolean(K_ACTIVE, true);
            clearBlockedState(player);
        } else if (data.getBoolean(K_ACTIVE)) {
            data.remove(K_ACTIVE);
        }
    }
}
