/*
 * Runs an accessory skill that starts a 400-tick charge when cast, then teleports the player to a
 * target they click in chat. During the charge the player is frozen in place and stunned, and they
 * get a chat menu of clickable targets. Each click runs the /lsarthur command, which moves them to
 * the chosen online player or to their respawn point and starts the cooldown. All per-player state
 * lives in persistent NBT keys that every method reads and writes. The tick handler counts down
 * the cooldown and the charge, re-pins the player each tick and cancels the skill with cooldown
 * when time runs out.
 */
package net.mcreator.lostsagaitem;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsarthurProcedure;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ArthurCloakHandler {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Only sources whose entity is a ServerPlayer can run the command. "spawnpoint" passes a
        // null target. "player <uuid>" passes the raw word unparsed, so malformed text reaches the
        // invalid-target branch of executeClickedTeleport.
        event.getDispatcher().register(Commands.literal("lsarthur")
                .requires(source -> source.getEntity() instanceof ServerPlayer)
                .then(Commands.literal("spawnpoint")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            return executeClickedTeleport(player, null);
                        }))
                .then(Commands.literal("player")
                        .then(Commands.argument("uuid", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String raw = StringArgumentType.getString(ctx, "uuid");
                                    return executeClickedTeleport(player, raw);
                                }))));
    }

    public static void executeServerSkill(Player playerIn) {
        // Skips dead players, non-server players and client-side calls, so all the NBT writes
        // below happen on the server only.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide())
            return;
        CompoundTag nbt = player.getPersistentData();

        // A cast during a running charge only resends the menu. The cooldown, gauge and timer are
        // left untouched, so spamming the key can't restart or extend the charge.
        if (nbt.getInt("ArthurCloak_Timer") > 0) {
            sendArthurTargetMenu(player, nbt);
            return;
        }

        if (GlobalCastHandler.isCasting(player))
            return;

        // Cooldown is checked before the gauge so that a cast on cooldown spends no gauge. Both
        // checks sit inside the active-cloak lookup, so nothing happens without the cloak.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARTHUR_CLOAK.get()).ifPresent(result -> {
            if (nbt.getInt("ArthurCloak_CD") > 0)
                return; // 1. CHECK CD FIRST

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 5.0))
                return; // 2. CHECK GAUGE

            ServerLevel world = (ServerLevel) player.level();
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Cooldown is in ticks and drops linearly with gear level, and a missing level counts
            // as 1. Level 1 gives 3000 (150 s). Level 15 gives 3000 - round(14*1800/29) = 3000 -
            // 869 = 2131. Level 30 gives 1200. With 20% reduction, level 15 becomes
            // round(2131*0.8) = 1705.
            int rawCd = 3000 - Math.round(((effectiveLvl - 1) * 1800f) / 29f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // The cooldown is only stored in SavedCD here. It takes effect when the charge ends,
            // either in executeTeleport or in cancelArthurCharge.
            nbt.putInt("ArthurCloak_Timer", 400);
            nbt.putInt("ArthurCloak_SavedCD", cdTicks);
            nbt.putInt("ArthurTargetIndex", 0);
            nbt.remove("ArthurTargetUUID");
            nbt.putBoolean("ArthurCloak_ClickMode", true);
            // The hotbar slot, position and facing captured here are what the tick handler forces
            // back onto the player every tick of the charge.
            nbt.putInt("ArthurCloak_LastHotbarSlot", player.getInventory().selected);
            nbt.putInt("ArthurCloak_LockedHotbarSlot", player.getInventory().selected);
            nbt.putDouble("ArthurCloak_LockX", player.getX());
            nbt.putDouble("ArthurCloak_LockY", player.getY());
            nbt.putDouble("ArthurCloak_LockZ", player.getZ());
            nbt.putFloat("ArthurCloak_LockYaw", player.getYRot());
            nbt.putFloat("ArthurCloak_LockPitch", player.getXRot());
            nbt.putBoolean("ArthurCloak_Targeting", true);
            // Taking the max keeps a longer stun that is already running. StunEnd records the
            // absolute game time at which this charge's own stun ends. clearArthurChargeData
            // compares against it to tell the charge's stun apart from others.
            nbt.putInt("LsAbsoluteStun", Math.max(nbt.getInt("LsAbsoluteStun"), 400));
            nbt.putLong("ArthurCloak_StunEnd", world.getGameTime() + 400);

            LsarthurProcedure.execute(player);
            sendArthurTargetMenu(player, nbt);
            world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.EVOKER_PREPARE_SUMMON,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
        });
    }

    /**
     * Index 0 means spawnpoint and 1..n map to the sorted target list. With two other players,
     * moving forward from 2 wraps to 0 and moving back from 0 wraps to 2. The list is rebuilt on
     * every call, so a stored index can point at a different player after someone joins or leaves.
     */
    public static void scrollTarget(ServerPlayer player, boolean forward) {
        CompoundTag nbt = player.getPersistentData();
        if (nbt.getInt("ArthurCloak_Timer") <= 0)
            return;

        ServerLevel world = (ServerLevel) player.level();
        List<ServerPlayer> players = getArthurTargets(player);
        int maxIndex = players.size(); // 0 is Spawn, 1..players.size() are real players

        int currentIndex = nbt.getInt("ArthurTargetIndex");
        if (forward)
            currentIndex++;
        else
            currentIndex--;

        if (currentIndex > maxIndex)
            currentIndex = 0; // Wrap to Spawn
        if (currentIndex < 0)
            currentIndex = maxIndex; // Wrap to last player

        nbt.putInt("ArthurTargetIndex", currentIndex);
        // With no other players maxIndex is 0, so every scroll lands on spawnpoint and no UUID is
        // kept.
        if (currentIndex == 0 || players.isEmpty()) {
            nbt.putInt("ArthurTargetIndex", 0);
            nbt.remove("ArthurTargetUUID");
        } else {
            ServerPlayer target = players.get(currentIndex - 1);
            nbt.putUUID("ArthurTargetUUID", target.getUUID());
        }
        displayArthurTargetMessage(player, nbt);
        world.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.5F,
                1.2F);
    }

    private static void displayArthurTargetMessage(ServerPlayer player, CompoundTag nbt) {
        sendArthurTargetMenu(player, nbt);
    }

    /**
     * The menu is rebuilt from the current player list each time it is sent. Each entry carries
     * the /lsarthur command that the click runs as the player, and the action-bar line warns that
     * the charge times out.
     */
    private static void sendArthurTargetMenu(ServerPlayer player, CompoundTag nbt) {
        if (player == null || player.server == null)
            return;

        MutableComponent menu = Component.literal("§e§lTeleport to ");
        menu.append(clickTarget("[Spawnpoint]", "/lsarthur spawnpoint"));

        for (ServerPlayer target : getArthurTargets(player)) {
            menu.append(Component.literal(" "));
            menu.append(clickTarget("[" + target.getName().getString() + "]",
                    "/lsarthur player " + target.getUUID().toString()));
        }

        player.sendSystemMessage(menu);
        player.displayClientMessage(Component.literal(
                "§e§lArthur Cloak: click target in chat. No click = skill canceled when timer ends."), true);
    }

    /**
     * A RUN_COMMAND click event makes the client send the command as the clicking player, so the
     * click passes through the requires() check registered above.
     */
    private static MutableComponent clickTarget(String label, String command) {
        return Component.literal("§e§l" + label)
                .withStyle(style -> style
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, command))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent(
                                net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT,
                                Component.literal("§eClick to teleport"))));
    }

    /**
     * Returns the Brigadier result: 1 only when a teleport happened, and 0 otherwise. Clicks on an
     * old menu after the charge ended, or after it was cleared, are rejected by the first check.
     */
    private static int executeClickedTeleport(ServerPlayer player, String targetUuidRaw) {
        if (player == null)
            return 0;
        CompoundTag nbt = player.getPersistentData();
        if (nbt.getInt("ArthurCloak_Timer") <= 0 || !nbt.getBoolean("ArthurCloak_Targeting")) {
            player.displayClientMessage(Component.literal("§cArthur Cloak target menu is no longer active."), true);
            return 0;
        }

        // The target is reset before parsing, so a spawnpoint click (null raw) leaves no UUID, and
        // executeTeleport then falls back to the respawn point.
        nbt.putInt("ArthurTargetIndex", 0);
        nbt.remove("ArthurTargetUUID");

        if (targetUuidRaw != null && !targetUuidRaw.isBlank()) {
            try {
                UUID id = UUID.fromString(targetUuidRaw);
                ServerPlayer target = player.server.getPlayerList().getPlayer(id);
                // A target that left, died or became a spectator after the menu was sent ends the
                // charge at once, and the saved cooldown is applied.
                if (target == null || !target.isAlive() || target.isSpectator()) {
                    player.displayClientMessage(Component.literal("§cArthur target is not available anymore."),
                            true);
                    cancelArthurCharge(player, nbt, true);
                    return 0;
                }
                nbt.putUUID("ArthurTargetUUID", id);
                // Index 1 only marks that a player was chosen. executeTeleport reads the UUID, not
                // the index.
                nbt.putInt("ArthurTargetIndex", 1);
            } catch (Throwable ignored) {
                player.displayClientMessage(Component.literal("§cInvalid Arthur target."), true);
                cancelArthurCharge(player, nbt, true);
                return 0;
            }
        }

        executeTeleport(player, nbt);
        return 1;
    }

    /**
     * Other living, non-spectator players, sorted by UUID string. The sort keeps the menu order
     * and the scroll indices stable between calls while the set of players stays the same.
     */
    private static List<ServerPlayer> getArthurTargets(ServerPlayer player) {
        List<ServerPlayer> players = new java.util.ArrayList<>();
        if (player == null || player.server == null)
            return players;

        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            if (p != null && p.isAlive() && !p.isSpectator() && p != player)
                players.add(p);
        }

        players.sort(Comparator.comparing(p -> p.getUUID().toString()));
        return players;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        CompoundTag nbt = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();

        // The cooldown counter runs down every tick, whether or not the cloak is worn, so it keeps
        // pace with the item cooldown set from the same number.
        int cd = nbt.getInt("ArthurCloak_CD");
        if (cd > 0)
            nbt.putInt("ArthurCloak_CD", cd - 1);

        int timer = nbt.getInt("ArthurCloak_Timer");
        // The timer is read before it is decremented. A value of 1 means it reaches 0 on this
        // tick, which triggers the expiry cancel. Particles use the old value, so they fire every
        // fifth tick.
        if (timer > 0) {
            nbt.putInt("ArthurCloak_Timer", timer - 1);
            lockArthurChargePosition(player, nbt);
            if (nbt.contains("ArthurCloak_LockedHotbarSlot")) {
                // Forcing the selected slot every tick keeps the player on the slot they held when
                // casting.
                player.getInventory().selected = nbt.getInt("ArthurCloak_LockedHotbarSlot");
            }
            if (timer % 5 == 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0,
                        player.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
            }
            if (timer == 1) {
                cancelArthurCharge(player, nbt, true);
            }
        }

        // Level 10 adds -0.10 to the fall damage multiplier. The modifier is replaced only when it
        // is missing or its amount has moved by more than 0.001, so a level change applies on the
        // next tick without re-adding it every tick. The else branch strips the modifier once the
        // cloak is no longer active.
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        ResourceLocation fallModId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "arthur_cloak_fall_bonus");
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ARTHUR_CLOAK.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                    ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            double dexBonus = -0.01 * effectiveLvl;
            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(fallModId);
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(fallModId);
                    fallAttr.addTransientModifier(new AttributeModifier(fallModId, dexBonus,
                            AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            if (fallAttr != null && fallAttr.hasModifier(fallModId))
                fallAttr.removeModifier(fallModId);
        });
    }

    private static void lockArthurChargePosition(ServerPlayer player, CompoundTag nbt) {
        // The lock is captured here if the keys are missing, so a charge without stored lock
        // values freezes the player where they stand at that tick.
        if (!nbt.contains("ArthurCloak_LockX")) {
            nbt.putDouble("ArthurCloak_LockX", player.getX());
            nbt.putDouble("ArthurCloak_LockY", player.getY());
            nbt.putDouble("ArthurCloak_LockZ", player.getZ());
            nbt.putFloat("ArthurCloak_LockYaw", player.getYRot());
            nbt.putFloat("ArthurCloak_LockPitch", player.getXRot());
        }

        double x = nbt.getDouble("ArthurCloak_LockX");
        double y = nbt.getDouble("ArthurCloak_LockY");
        double z = nbt.getDouble("ArthurCloak_LockZ");
        float yaw = nbt.getFloat("ArthurCloak_LockYaw");
        float pitch = nbt.getFloat("ArthurCloak_LockPitch");

        // The player is teleported back, and velocity and fall distance are zeroed every tick, so
        // no fall damage builds up while held in the air. hurtMarked makes the server send the
        // zeroed motion to the client.
        player.teleportTo(player.serverLevel(), x, y, z, yaw, pitch);
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.fallDistance = 0.0F;
        player.hurtMarked = true;
        player.setSprinting(false);
        player.setShiftKeyDown(false);
    }

    /**
     * Removes every charge key except Timer, SavedCD and CD, so each caller sets the timer itself.
     */
    private static void clearArthurChargeData(ServerPlayer player, CompoundTag nbt) {
        nbt.remove("ArthurTargetUUID");
        nbt.remove("ArthurCloak_LastHotbarSlot");
        nbt.remove("ArthurCloak_LockedHotbarSlot");
        nbt.remove("ArthurCloak_Targeting");
        nbt.remove("ArthurCloak_ClickMode");
        nbt.remove("ArthurShiftWasDown");
        nbt.remove("ArthurCloak_LockX");
        nbt.remove("ArthurCloak_LockY");
        nbt.remove("ArthurCloak_LockZ");
        nbt.remove("ArthurCloak_LockYaw");
        nbt.remove("ArthurCloak_LockPitch");
        boolean hasStunEnd = nbt.contains("ArthurCloak_StunEnd");
        // Example: StunEnd is 1000 and the current time is 900, so chargeStunLeft is 100. A stun
        // of 100 passes the ≤101 test and is cleared, while a stun of 300 is kept. Without StunEnd
        // the stun is always cleared.
        long chargeStunLeft = nbt.getLong("ArthurCloak_StunEnd") - player.level().getGameTime();
        nbt.remove("ArthurCloak_StunEnd");
        // A stun that outlasts the charge's own stun came from another source and is kept.
        if (!hasStunEnd || nbt.getInt("LsAbsoluteStun") <= chargeStunLeft + 1) {
            nbt.putInt("LsAbsoluteStun", 0);
            GlobalStunHandler.removeStun(player);
        }
    }

    private static void cancelArthurCharge(ServerPlayer player, CompoundTag nbt, boolean expired) {
        // SavedCD is read before cleanup. Only the expired branch applies it, and every call in
        // this class passes true.
        int finalCd = nbt.getInt("ArthurCloak_SavedCD");
        nbt.putInt("ArthurCloak_Timer", 0);
        clearArthurChargeData(player, nbt);
        // Exceptions from the stop procedure are swallowed so that cancellation always finishes
        // and the cooldown is still applied.
        try {
            net.mcreator.lostsagaitem.procedures.LsstopProcedure.execute(player);
        } catch (Exception ignored) {
        }

        if (expired) {
            if (finalCd > 0) {
                nbt.putInt("ArthurCloak_CD", finalCd);
                player.getCooldowns().addCooldown(LostSagaItemModItems.ARTHUR_CLOAK.get(), finalCd);
            }
            player.displayClientMessage(Component.literal("§cArthur Cloak canceled. Cooldown applied."), true);
        }
    }

    private static void executeTeleport(ServerPlayer player, CompoundTag nbt) {
        ServerLevel currentWorld = (ServerLevel) player.level();

        // The cooldown is committed before anything else, so it holds even if a later step fails.
        int finalCd = nbt.getInt("ArthurCloak_SavedCD");
        nbt.putInt("ArthurCloak_Timer", 0);
        nbt.putInt("ArthurCloak_CD", finalCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.ARTHUR_CLOAK.get(), finalCd);

        currentWorld.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
        LostSagaParticleHelper.force(currentWorld, ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0,
                player.getZ(), 50, 0.5, 1.0, 0.5, 0.1);

        float yRot = player.getYRot();
        float xRot = player.getXRot();
        ServerPlayer targetPlayer = null;
        if (nbt.hasUUID("ArthurTargetUUID"))
            targetPlayer = player.server.getPlayerList().getPlayer(nbt.getUUID("ArthurTargetUUID"));
        ServerLevel targetWorld;
        BlockPos arrivalPos;
        // Falls back to the respawn dimension, or the overworld if that level is missing. It uses
        // the respawn position and angle if one is set, and the world's shared spawn with the
        // current facing otherwise.
        if (targetPlayer == null || !targetPlayer.isAlive() || targetPlayer.isSpectator()) {
            targetWorld = player.server.getLevel(player.getRespawnDimension());
            if (targetWorld == null)
                targetWorld = player.server.overworld();
            BlockPos respawnPos = player.getRespawnPosition();
            if (respawnPos != null) {
                arrivalPos = respawnPos;
                yRot = player.getRespawnAngle();
                xRot = 0.0F;
            } else {
                arrivalPos = targetWorld.getSharedSpawnPos();
            }
        } else {
            targetWorld = (ServerLevel) targetPlayer.level();
            arrivalPos = targetPlayer.blockPosition();
            yRot = targetPlayer.getYRot();
            xRot = targetPlayer.getXRot();
        }

        // The charge data, including its stun, is cleared before the move, so the player arrives
        // free to act.
        clearArthurChargeData(player, nbt);
        try {
            net.mcreator.lostsagaitem.procedures.LsstopProcedure.execute(player);
        } catch (Exception ignored) {
        }

        currentWorld.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LAUNCH,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
        LostSagaParticleHelper.force(currentWorld, ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 16,
                0.25, 0.25, 0.25, 0.1);
        LostSagaParticleHelper.force(currentWorld, ParticleTypes.END_ROD, player.getX(), player.getY(), player.getZ(),
                10, 0.15, 0.15, 0.15, 0.05);

        // The player arrives centred on the block and two blocks above it, with an upward push of
        // 0.8. hurtMarked sends that motion to the client. Effects after the teleport use the new
        // coordinates in the target world.
        player.teleportTo(targetWorld, arrivalPos.getX() + 0.5, arrivalPos.getY() + 2.0, arrivalPos.getZ() + 0.5, yRot,
                xRot);
        player.setDeltaMovement(0, 0.8, 0);
        player.hurtMarked = true;

        LostSagaParticleHelper.force(targetWorld, ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0,
                player.getZ(), 80, 0.5, 1.0, 0.5, 0.5);
        LostSagaParticleHelper.force(targetWorld, ParticleTypes.WAX_ON, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.5, 1.0, 0.5, 0.1);
        targetWorld.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TOTEM_USE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Death ends the charge without applying SavedCD, so no cooldown starts.
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getInt("ArthurCloak_Timer") > 0) {
            p.getPersistentData().putInt("ArthurCloak_Timer", 0);
            clearArthurChargeData(p, p.getPersistentData());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The NBT counter survives relogging, and this call restores the matching item
            // cooldown on the client.
            int cd = player.getPersistentData().getInt("ArthurCloak_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.ARTHUR_CLOAK.get(), cd);
            }

            if (player.getPersistentData().getInt("ArthurCloak_Timer") > 0) {
                // StunEnd is removed first, so clearArthurChargeData sees no charge stun end and
                // clears the stun unconditionally.
                player.getPersistentData().remove("ArthurCloak_StunEnd");
                player.getPersistentData().putInt("ArthurCloak_Timer", 0);
                clearArthurChargeData(player, player.getPersistentData());
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ArthurTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ARTHUR_CLOAK.get())
                return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            // Uses the same formula as executeServerSkill, but in seconds. Level 30 gives 1200/20
            // = 60.0, which shows as "60". With 25% reduction it shows "45" and "(-25%)". Without
            // a player entity the reduction is 0.
            float rawCdSec = (3000f - Math.round(((effectiveLvl - 1) * 1800f) / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s
                    .withFont(ResourceLocation.parse("lost_saga_item:arthur_cloak")).withColor(0xFFFFFF));
            // Existing "Slot:" lines are removed first, so the Slot line inserted below doesn't
            // appear twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            int i = 1;
            // The name line is replaced by a glyph drawn with the cloak's own font, followed by
            // the raw gear level. The entries after it are inserted in order from index 1.
            event.getToolTip().set(0, Component.literal("").append(iconComp)
                    .append(Component.literal(" §eArthur Cloak +" + lvl)));
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: open clickable teleport menu"));
            event.getToolTip().add(i++,
                    Component.literal("  §7Click §e§l[Spawnpoint]§7 or an online player in chat"));
            event.getToolTip().add(i++,
                    Component.literal("  §7No click before timeout cancels and applies cooldown"));
            event.getToolTip().add(i++, Component.literal("  §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 5"));
        }
    }
}
