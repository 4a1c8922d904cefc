/*
 * Registers the /lsmod developer command tree and backs each branch with server-side helpers that
 * edit player persistent NBT, item custom data, Curios slots, nearby entities and blocks. Command
 * lambdas read their arguments and pass the source and target player to a private helper, which
 * returns the Brigadier result count. A per-player boolean in persistent data turns on a cheat
 * mode. The player tick handler re-applies that mode every server tick, zeroing cooldowns, maxing
 * gauge values and clearing cast locks. Test branches drive the nearest Developer K boss through
 * reflection on its declared fields and methods, so those names must stay in step with that class.
 */
package net.mcreator.lostsagaitem;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.SuperCanonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "lost_saga_item")
public class LostSagaCommand {

    /**
     * Server-wide friendly-fire switch, written only by /lsmod ff. It lives in memory only, so it
     * starts true again whenever the class is loaded, and one value is shared by every player and
     * world.
     */
    public static boolean isFriendlyFire = true;

    private static final String MODID = "lost_saga_item";
    /**
     * Persistent-data boolean that marks a player as being in dev cheat mode. It is read through
     * isLsmodCheat and written by setDevCheat.
     */
    private static final String DEV_CHEAT_KEY = "LsmodDevCheat";

    /**
     * Tab-completion words for devskill. These are only suggestions: findDevKSkill decides what is
     * accepted, and it takes more aliases than are listed here.
     */
    private static final String[] DEVK_SKILL_SUGGESTIONS = {
            "zeuscirclet", "iceman", "icemancirclet", "magnethelm", "magnethelmet", "gardenerhat", "valkyriehelm",
            "winghelm", "spacelordhat", "lichhead", "dimensionalhelm", "hookhat", "pandahead", "barrierhat",
            "barrierhelm", "ninjamask", "alteregocirclet", "jinrahmask", "rainbowhelm", "parasitehelm",
            "paladinhelm", "eclipsehat", "exilehelm", "galaxyhat", "druidcirclet", "strangercirclet", "barihat",
            "shennonghorn", "elaimears", "medichelm", "firemagehat", "icemagehat", "lightningmagehat", "lilycirclet",
            "guardianhelm", "fresuthat", "drspiderarmor", "fenrirarmor", "fenrircostume", "avengerarmor", "bubblearmor",
            "bubblecostume", "botanistarmor", "pharaoharmor", "druidarmor", "jokercostume", "jokersuit", "barrierarmor",
            "blazearmor", "icemanarmor", "earthmagerobe", "earthmagearmor", "sitharmor", "hookcostume", "alteregoarmor",
            "bugsarmor", "monkrobe", "baricostume", "fresutcostume", "shadowcostume", "tyrarmor", "magnetarmor",
            "berserkarmor", "karnabow", "herculesbow", "zhugelianglute", "priestwing", "devilwing", "magnetwing",
            "chaoticdoll", "deathcloak", "sizebag", "indianstinger", "fujincloak", "warhorn", "galaxycloak",
            "galaxyacc", "slashersign", "flamethrower", "blazecape", "rainbowvulcan", "vulcansmoke", "baritrinket",
            "druidcloak", "gumihotails", "firecape", "icecape", "knightcape"
    };

    /**
     * Suggestions only. forceDevKBasicAttack also accepts short aliases such as ice, fire, berserk
     * or hit.
     */
    private static final String[] DEVK_ATTACK_SUGGESTIONS = {
            "fireshoot", "iceshoot", "stoneshoot", "punch", "punchknockback", "devberserk", "melee", "helmberserk"
    };

    /**
     * Combo ids are kept as strings because suggestStrings works on text. The integer argument
     * itself is limited to 1..21, which matches the cases in getDevKComboName.
     */
    private static final String[] DEVK_COMBO_SUGGESTIONS = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21"
    };

    /**
     * Entity overload. Any non-player, including a null entity, yields false, because the pattern
     * match fails before the player overload is reached.
     */
    public static boolean isLsmodCheat(Entity entity) {
        return entity instanceof ServerPlayer player && isLsmodCheat(player);
    }

    public static boolean isLsmodCheat(ServerPlayer player) {
        // getBoolean gives false when the key is absent, so a player who never ran /lsmod cheat is
        // not in cheat mode.
        return player != null && player.getPersistentData().getBoolean(DEV_CHEAT_KEY);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds the whole tree in one register call. Every branch sits under requires(canUseDev),
        // so the single permission check covers all subcommands.
        event.getDispatcher().register(
                Commands.literal("lsmod")
                        .requires(LostSagaCommand::canUseDev)

                        .then(Commands.literal("cheat")
                                .then(Commands.argument("state", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // getPlayerOrException makes this branch fail for
                                            // console or command-block sources. The same holds for
                                            // every branch below that calls it.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            boolean state = BoolArgumentType.getBool(ctx, "state");
                                            return setDevCheat(ctx.getSource(), player, state);
                                        }))
                        )


                        .then(Commands.literal("relic")
                                .then(Commands.literal("level")
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                                    return setRelicHuntingLevel(ctx.getSource(), player, level);
                                                })))
                        )


                        .then(Commands.literal("fishing")
                                .then(Commands.literal("level")
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                                    return setFishingLevel(ctx.getSource(), player, level);
                                                })))
                        )


                        .then(Commands.literal("daily")
                                .then(Commands.literal("reset")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            return resetOwnDailyQuests(ctx.getSource(), player);
                                        }))
                        )


                        .then(Commands.literal("stat")
                                .then(Commands.argument("level", IntegerArgumentType.integer(0, 30))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            int level = IntegerArgumentType.getInteger(ctx, "level");

                                            // Writes GearLevel into every Lost Saga stack found.
                                            // The returned count leaves out stacks that already
                                            // hold that value.
                                            int changed = setAllLostSagaGearInt(player, "GearLevel", level);
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "§6[Lost Saga] §aAll gear stat set to +" + level
                                                            + " §7changed: §f" + changed
                                            ), true);
                                            // Returns at least 1, so the command reports success
                                            // even when nothing changed, for example when every
                                            // stack already holds the requested level.
                                            return Math.max(1, changed);
                                        }))
                        )


                        .then(Commands.literal("evo")
                                .then(Commands.argument("level", IntegerArgumentType.integer(0, 3))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            int evo = IntegerArgumentType.getInteger(ctx, "level");

                                            int changed = setAllLostSagaGearInt(player, "EvolutionLevel", evo);
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "§6[Lost Saga] §aAll gear evolution set to " + evo
                                                            + " §7changed: §f" + changed
                                            ), true);
                                            return Math.max(1, changed);
                                        }))
                        )


                        .then(Commands.literal("devk")
                                .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            int level = IntegerArgumentType.getInteger(ctx, "level");
                                            return spawnDeveloperK(ctx.getSource(), player, level);
                                        }))
                        )


                        .then(Commands.literal("devskill")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestStrings(builder, DEVK_SKILL_SUGGESTIONS))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String name = StringArgumentType.getString(ctx, "name");
                                            return forceDevKSkill(ctx.getSource(), player, name);
                                        }))
                        )


                        .then(Commands.literal("devatt")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestStrings(builder, DEVK_ATTACK_SUGGESTIONS))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String name = StringArgumentType.getString(ctx, "name");
                                            return forceDevKBasicAttack(ctx.getSource(), player, name);
                                        }))
                        )


                        .then(Commands.literal("devcom")
                                .then(Commands.argument("id", IntegerArgumentType.integer(1, 21))
                                        .suggests((ctx, builder) -> suggestStrings(builder, DEVK_COMBO_SUGGESTIONS))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            int id = IntegerArgumentType.getInteger(ctx, "id");
                                            return forceDevKCombo(ctx.getSource(), player, id);
                                        }))
                        )


                        .then(Commands.literal("dice")
                                .then(Commands.argument("roll", IntegerArgumentType.integer(1, 60))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            int roll = IntegerArgumentType.getInteger(ctx, "roll");
                                            // The roll, 1..60, and the result count are handed
                                            // straight to MagicDiceHandler.
                                            return MagicDiceHandler.forceDiceRoll(ctx.getSource(), player, roll);
                                        }))
                        )


                        .then(Commands.literal("ff")
                                .then(Commands.argument("state", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean state = BoolArgumentType.getBool(ctx, "state");
                                            // Sets the server-wide flag rather than anything on
                                            // the caller. No player is needed, so this branch also
                                            // works from the console.
                                            isFriendlyFire = state;
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "§6[Lost Saga] §eFriendly Fire: "
                                                            + (state
                                                            ? "§aON §7(player skill/summon PvP allowed)"
                                                            : "§cOFF §7(player skill/summon PvP damage blocked)")
                                            ), true);
                                            return 1;
                                        }))
                        )


                        .then(Commands.literal("cleardisplay")
                                .executes(ctx -> clearLostSagaDisplaysNearSource(ctx.getSource(), 96, false))
                                .then(Commands.literal("all")
                                        .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), false)))
                                .then(Commands.literal("forceall")
                                        .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), true)))
                                .then(Commands.literal("radius")
                                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "blocks"),
                                                        false
                                                ))))
                                .then(Commands.literal("force")
                                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "blocks"),
                                                        true
                                                ))))
                        )

                        .then(Commands.literal("displayclear")
                                .executes(ctx -> clearLostSagaDisplaysNearSource(ctx.getSource(), 96, false))
                                .then(Commands.literal("all")
                                        .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), false)))
                                .then(Commands.literal("forceall")
                                        .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), true)))
                                .then(Commands.literal("radius")
                                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "blocks"),
                                                        false
                                                ))))
                                .then(Commands.literal("force")
                                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "blocks"),
                                                        true
                                                ))))
                        )



                        .then(Commands.literal("recoverheld")
                                .executes(ctx -> {
                                    // Without an argument, the caller's own saved items are
                                    // restored. The player argument lets an operator restore
                                    // another online player's items instead.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    return recoverSavedHeldItem(ctx.getSource(), player);
                                })
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            return recoverSavedHeldItem(ctx.getSource(), target);
                                        }))
                        )

                        .then(Commands.literal("refresh")
                                .executes(ctx -> {
                                    // refresh, like the bare clear branch, runs the emergency
                                    // reset on the caller. The all and targets forms go through
                                    // refreshPlayers, so their feedback counts players and removed
                                    // keys.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    return refreshPlayer(ctx.getSource(), player);
                                })
                                .then(Commands.literal("all")
                                        .executes(ctx -> refreshAllPlayers(ctx.getSource())))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> refreshPlayers(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"))))
                        )

                        .then(Commands.literal("clear")
                                .executes(ctx -> {
                                    // Bare clear is an alias of refresh. Its display and displays
                                    // sub-branches repeat the cleardisplay tree, as displayclear
                                    // does.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    return refreshPlayer(ctx.getSource(), player);
                                })
                                .then(Commands.literal("display")
                                        .executes(ctx -> clearLostSagaDisplaysNearSource(ctx.getSource(), 96, false))
                                        .then(Commands.literal("all")
                                                .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), false)))
                                        .then(Commands.literal("forceall")
                                                .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), true)))
                                        .then(Commands.literal("radius")
                                                .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                        .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                                ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "blocks"),
                                                                false
                                                        ))))
                                        .then(Commands.literal("force")
                                                .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                        .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                                ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "blocks"),
                                                                true
                                                        ))))
                                )
                                .then(Commands.literal("displays")
                                        .executes(ctx -> clearLostSagaDisplaysNearSource(ctx.getSource(), 96, false))
                                        .then(Commands.literal("all")
                                                .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), false)))
                                        .then(Commands.literal("forceall")
                                                .executes(ctx -> clearLostSagaDisplaysAllLoaded(ctx.getSource(), true)))
                                        .then(Commands.literal("radius")
                                                .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                        .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                                ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "blocks"),
                                                                false
                                                        ))))
                                        .then(Commands.literal("force")
                                                .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 512))
                                                        .executes(ctx -> clearLostSagaDisplaysNearSource(
                                                                ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "blocks"),
                                                                true
                                                        ))))
                                )
                                .then(Commands.literal("all")
                                        .executes(ctx -> refreshAllPlayers(ctx.getSource())))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> refreshPlayers(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"))))
                        )

        );
    }

    private static int setRelicHuntingLevel(CommandSourceStack source, ServerPlayer player, int level) {
        if (player == null) return 0;

        // The clamp repeats the 1..100 argument bound, so direct callers also stay in range. XP is
        // set to 0, so the new level starts with no progress.
        int safeLevel = Math.max(1, Math.min(100, level));
        player.getPersistentData().putInt("LSRelic_Level", safeLevel);
        player.getPersistentData().putInt("LSRelic_XP", 0);

        // Only a relic detector held in the offhand is refreshed against the new level. A detector
        // in any other slot is not touched here.
        ItemStack detector = player.getOffhandItem();
        if (RelicDetectorData.isDetector(detector)) {
            RelicDetectorData.clearInactiveUpgrades(player, detector);
            RelicRuntimeEnergy.get(player, detector);
        }

        // The message reads the unlocked slot count and energy bonus back from RelicLevelSystem
        // after the write, so it reflects the level just stored.
        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aRelic Hunting level set to §f" + safeLevel
                        + " §7(slots: §f" + RelicLevelSystem.getUnlockedSlots(player)
                        + "§7, energy bonus: §f+" + RelicLevelSystem.getEnergyBonusPercent(player) + "%§7)"
        ), true);
        return 1;
    }

    private static int setFishingLevel(CommandSourceStack source, ServerPlayer player, int level) {
        if (player == null) return 0;

        // Same clamp-and-reset pattern as the relic level, applied to the LsFish_ keys.
        int safeLevel = Math.max(1, Math.min(100, level));
        player.getPersistentData().putInt("LsFish_Level", safeLevel);
        player.getPersistentData().putInt("LsFish_XP", 0);

        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aFishing level set to §f" + safeLevel
        ), true);
        return 1;
    }

    private static int resetOwnDailyQuests(CommandSourceStack source, ServerPlayer player) {
        if (player == null) return 0;

        // The quest reset is delegated to LostSagaDailyQuestData. Passing false as the second
        // sendSuccess argument keeps the message from being broadcast to other operators.
        LostSagaDailyQuestData.forceResetForTest(player);

        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aDaily quests reset for §f" + player.getName().getString()
                        + " §7(timer unchanged)"
        ), false);
        return 1;
    }

    /**
     * Removes Lost Saga visual remnants, temporary blocks and display-related player state
     * around the command source.
     *
     * It only touches entities that contain Lost Saga visual labels, DevK projectile
     * marks, SuperCanon UUID links, armor-stand marks, display entities, or Lost Saga
     * transient player data. It intentionally avoids arbitrary LivingEntities.
     */
    private static int clearLostSagaDisplaysNearSource(CommandSourceStack source, int radius, boolean force) {
        // Reached from cleardisplay, displayclear, clear display and clear displays. The entity
        // box is a cube of half-width safeRadius around the source position. The block sweep is
        // capped at 64 blocks sideways and 32 vertically to bound its cost: with the default
        // radius of 96, entities are searched in a 192-block cube but blocks in only 129 x 65 x
        // 129 positions.
        ServerLevel level = source.getLevel();
        Vec3 center = source.getPosition();
        int safeRadius = Math.max(1, Math.min(512, radius));
        AABB area = new AABB(
                center.x - safeRadius, center.y - safeRadius, center.z - safeRadius,
                center.x + safeRadius, center.y + safeRadius, center.z + safeRadius
        );

        // The three passes are independent. Player states are counted only for players whose
        // bounding box touches the same box.
        int entities = clearLostSagaVisualEntities(level, area, force);
        int blocks = clearLostSagaVisualBlocks(level, center, Math.min(safeRadius, 64));
        int playerStates = clearDisplayRelatedStatesNear(level, area);

        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aDisplay cleanup radius §f" + safeRadius
                        + "§a: entities §f" + entities
                        + "§a, temp blocks §f" + blocks
                        + "§a, player states §f" + playerStates
        ), true);
        // Returns the sum of the three counts, floored at 1 so an empty sweep still counts as
        // success.
        return Math.max(1, entities + blocks + playerStates);
    }

    /**
     * Sweeps every level on the server. The area is null, so each level's full entity list is
     * checked. Temporary blocks are not touched here because there is no centre point to scan
     * around.
     */
    private static int clearLostSagaDisplaysAllLoaded(CommandSourceStack source, boolean force) {
        int entities = 0;
        int playerStates = 0;
        for (ServerLevel level : source.getServer().getAllLevels()) {
            entities += clearLostSagaVisualEntities(level, null, force);
            playerStates += clearDisplayRelatedStatesInLevel(level);
        }
        // Copied into effectively final locals, because the lambda passed to sendSuccess cannot
        // capture the counters updated in the loop.
        int removedEntities = entities;
        int cleanedPlayers = playerStates;
        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aDisplay cleanup all loaded worlds: entities §f"
                        + removedEntities + "§a, player states §f" + cleanedPlayers
                        + (force ? " §c(force)" : "")
        ), true);
        return Math.max(1, removedEntities + cleanedPlayers);
    }

    /**
     * Collects matches first and discards them afterwards, so the level's entity collections are
     * not changed while they are being walked. Before each discard, the entity is checked again
     * for being alive and still matching, which skips any that were removed in between.
     */
    private static int clearLostSagaVisualEntities(ServerLevel level, AABB area, boolean force) {
        if (level == null) return 0;

        List<Entity> snapshot = new ArrayList<>();
        if (area != null) {
            // getEntities with a null exclusion entity filters within the box using the same
            // predicate that the unbounded branch applies by hand.
            snapshot.addAll(level.getEntities((Entity) null, area, e -> shouldClearVisualEntity(e, force)));
        } else {
            for (Entity entity : level.getAllEntities()) {
                if (shouldClearVisualEntity(entity, force)) snapshot.add(entity);
            }
        }

        int removed = 0;
        for (Entity entity : snapshot) {
            if (entity == null || !entity.isAlive()) continue;
            if (!shouldClearVisualEntity(entity, force)) continue;
            entity.discard();
            removed++;
        }
        return removed;
    }

    private static boolean shouldClearVisualEntity(Entity entity, boolean force) {
        // Rules run from narrowest to broadest. Players and ordinary living mobs are excluded
        // outright and SuperCanon entities always match. Only Display and ArmorStand entities go
        // on to the namespace, tag and NBT tests, so an item entity or arrow returns false at that
        // type check whatever its tags.
        if (entity == null) return false;

        // Never delete online players, even if they carry old Lost Saga NBT.
        if (entity instanceof ServerPlayer) return false;

        // Do not clear ordinary mobs/bosses unless they are SuperCanon/display remnants.
        if (entity instanceof LivingEntity && !(entity instanceof ArmorStand) && !(entity instanceof SuperCanonEntity)) return false;

        // SuperCanon is exempted from the living-entity rule above and matches unconditionally, in
        // force mode or not.
        if (entity instanceof SuperCanonEntity) return true;

        boolean isDisplay = entity instanceof Display;
        boolean isArmorStand = entity instanceof ArmorStand;
        if (!isDisplay && !isArmorStand) return false;

        // Force mode clears every display entity.
        if (force && isDisplay) return true;

        // A display or armor stand whose registered entity type belongs to this mod matches even
        // without tags or NBT.
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (typeId != null && MODID.equals(typeId.getNamespace())) return true;

        // Scoreboard tags are checked next, then every key in the entity's persistent data. A
        // single match is enough.
        for (String tag : entity.getTags()) {
            if (isLostSagaVisualTag(tag)) return true;
        }

        CompoundTag data = entity.getPersistentData();
        for (String key : data.getAllKeys()) {
            if (isLostSagaVisualNbtKey(key)) return true;
        }

        // Invisible Lost Saga circle/projectile marks often use armor stands.
        if (isArmorStand) {
            ArmorStand stand = (ArmorStand) entity;
            return stand.isInvisible()
                    && stand.isNoGravity()
                    && stand.isSilent()
                    && hasAnyLostSagaVisualHint(entity);
        }
        return false;
    }

    /**
     * True when any scoreboard tag or persistent-data key passes the same tests that
     * shouldClearVisualEntity applies.
     */
    private static boolean hasAnyLostSagaVisualHint(Entity entity) {
        for (String tag : entity.getTags()) {
            if (isLostSagaVisualTag(tag)) return true;
        }
        CompoundTag data = entity.getPersistentData();
        for (String key : data.getAllKeys()) {
            if (isLostSagaVisualNbtKey(key)) return true;
        }
        return false;
    }

    private static boolean isLostSagaVisualTag(String tag) {
        if (tag == null || tag.isEmpty()) return false;
        // The test is case-insensitive. Tags starting with devk, ls_ or lost_saga match outright,
        // and any other tag matches only if it contains one of the listed words. For example,
        // LS_Anchor and DevK_Bolt match through their prefixes, player_orb_trail matches through
        // orb, and builder matches nothing.
        String lower = tag.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("devk")) return true;
        if (!(lower.startsWith("ls_") || lower.startsWith("lost_saga"))) {
            return lower.contains("display")
                    || lower.contains("dummy")
                    || lower.contains("visual")
                    || lower.contains("marker")
                    || lower.contains("projectile")
                    || lower.contains("circle")
                    || lower.contains("anchor")
                    || lower.contains("bullet")
                    || lower.contains("orb")
                    || lower.contains("tornado")
                    || lower.contains("portal")
                    || lower.contains("meteor")
                    || lower.contains("bomb")
                    || lower.contains("disc")
                    || lower.contains("ring")
                    || lower.contains("wheel")
                    || lower.contains("drop")
                    || lower.contains("droplet")
                    || lower.contains("beam")
                    || lower.contains("chain")
                    || lower.contains("rubble")
                    || lower.contains("vortex")
                    || lower.contains("card")
                    || lower.contains("flower")
                    || lower.contains("gun")
                    || lower.contains("saber")
                    || lower.contains("canon")
                    || lower.contains("cannon")
                    || lower.contains("floria")
                    || lower.contains("demon")
                    || lower.contains("bari")
                    || lower.contains("fresut")
                    || lower.contains("guardian")
                    || lower.contains("jester")
                    || lower.contains("iceman")
                    || lower.contains("firemage")
                    || lower.contains("icemage")
                    || lower.contains("spacelord")
                    || lower.contains("rainbow")
                    || lower.contains("slasher")
                    || lower.contains("fujin")
                    || lower.contains("karna")
                    || lower.contains("mephisto")
                    || lower.contains("sith")
                    || lower.contains("hook")
                    || lower.contains("botanist")
                    || lower.contains("druid")
                    || lower.contains("earthmage")
                    || lower.contains("chaotic")
                    || lower.contains("stranger")
                    || lower.contains("zhuge")
                    || lower.contains("timegate")
                    || lower.contains("size_bag")
                    || lower.contains("glacier")
                    || lower.contains("indian")
                    || lower.contains("reaper");
        }
        return true;
    }

    private static boolean isLostSagaVisualNbtKey(String key) {
        if (key == null || key.isEmpty()) return false;
        // A substring test on the lower-cased key, with no prefix rule. For example, OwnerUUID,
        // LifeTicks and DamageTimer all match. These keys are only consulted for Display and
        // ArmorStand entities, since shouldClearVisualEntity filters by type first.
        String lower = key.toLowerCase(java.util.Locale.ROOT);
        return lower.contains("owneruuid")
                || lower.contains("ownerid")
                || lower.contains("targetuuid")
                || lower.contains("targetid")
                || lower.contains("life")
                || lower.contains("lifeticks")
                || lower.contains("projlife")
                || lower.contains("timer")
                || lower.contains("damage")
                || lower.contains("circle")
                || lower.contains("display")
                || lower.contains("projectile")
                || lower.contains("visual")
                || lower.contains("devk")
                || lower.contains("floria")
                || lower.contains("demon")
                || lower.contains("bari")
                || lower.contains("fresut")
                || lower.contains("jester")
                || lower.contains("supercanon");
    }

    private static int clearLostSagaVisualBlocks(ServerLevel level, Vec3 center, int radius) {
        if (level == null || center == null || radius <= 0) return 0;

        // The two temporary blocks are looked up by registry id on each call. Only blocks in one
        // of those two states are replaced with air.
        Block jester = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("lost_saga_item:jester_block"));
        Block barrier = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("lost_saga_item:barrier_wall"));

        // Floors the source position to block coordinates, so a centre at x = -0.5 gives cx = -1
        // rather than the 0 a plain cast would give.
        int cx = (int) Math.floor(center.x);
        int cy = (int) Math.floor(center.y);
        int cz = (int) Math.floor(center.z);
        // Vertical reach is capped at 32 and clipped to the level's build range. The maximum build
        // height is exclusive, hence the minus one. Horizontal reach is the full radius passed in,
        // which the caller has already capped at 64.
        int minY = Math.max(level.getMinBuildHeight(), cy - Math.min(radius, 32));
        int maxY = Math.min(level.getMaxBuildHeight() - 1, cy + Math.min(radius, 32));

        int removed = 0;
        // betweenClosed includes both corners, so a radius of 64 visits 129 columns along each
        // axis. setBlockAndUpdate notifies neighbours and clients of each removal.
        for (BlockPos pos : BlockPos.betweenClosed(cx - radius, minY, cz - radius, cx + radius, maxY, cz + radius)) {
            BlockState state = level.getBlockState(pos);
            if (state.is(jester) || state.is(barrier)) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                removed++;
            }
        }
        return removed;
    }

    /**
     * A player counts only when their bounding box intersects the area and at least one listed key
     * was removed. The movement resets in clearDisplayRelatedPlayerState still apply to players in
     * range who are not counted.
     */
    private static int clearDisplayRelatedStatesNear(ServerLevel level, AABB area) {
        if (level == null || area == null) return 0;
        int cleaned = 0;
        for (ServerPlayer player : level.players()) {
            if (player == null || !area.intersects(player.getBoundingBox())) continue;
            if (clearDisplayRelatedPlayerState(player) > 0) cleaned++;
        }
        return cleaned;
    }

    /**
     * Same as the area version, but applied to every player in the level.
     */
    private static int clearDisplayRelatedStatesInLevel(ServerLevel level) {
        if (level == null) return 0;
        int cleaned = 0;
        for (ServerPlayer player : level.players()) {
            if (player != null && clearDisplayRelatedPlayerState(player) > 0) cleaned++;
        }
        return cleaned;
    }

    private static int clearDisplayRelatedPlayerState(ServerPlayer player) {
        if (player == null) return 0;
        // Removes a fixed list of skill-link and display-state keys and returns how many were
        // present. The item-use and movement resets that follow run for every player passed in,
        // even when no key was found.
        CompoundTag data = player.getPersistentData();
        int removed = 0;

        String[] keys = new String[]{
                "SuperCanonUUID",
                "SuperHelmAiming", "SuperHelmFlying", "SuperHelmTimer", "SuperHelmFlyDelay",
                "SuperHelmLockX", "SuperHelmLockY", "SuperHelmLockZ", "SuperHelmLockYRot", "SuperHelmLockXRot",
                "SuperHelmFlyDirX", "SuperHelmFlyDirY", "SuperHelmFlyDirZ", "SuperHelmFlyYRot",
                "SuperHelmLockedGearSet",
                "FloriaCircleUUID", "IsFloriaCharging", "FloriaHoldTimer", "FloriaCircleDamageTimer",
                "FloriaCircleDamage", "FloriaCircleLevel", "FloriaCircleCDCache",
                "DemonCircleUUID", "DemonState", "DemonCircleAimTimer", "DemonCircleMarkTimer",
                "DemonCircleX", "DemonCircleY", "DemonCircleZ", "DemonTeleTimer",
                "DemonCircleThrowDelay", "DemonCircleGroundLockTicks",
                "DemonCircleGroundLockX", "DemonCircleGroundLockY", "DemonCircleGroundLockZ",
                "DemonAiming", "DemonValidTarget",
                "BariFan_MarkCast", "BariMarkUUID",
                "IcemanCapeCircleUUID",
                "FresutWPVisualUUID",
                "GuardianShieldUUID",
                "GuardianCapeUUID",
                "JesterJumping", "jesterWasInAir", "JesterBlastDamage"
        };

        for (String key : keys) {
            if (data.contains(key)) {
                data.remove(key);
                removed++;
            }
        }

        // Stops any item in use and restores gravity. It also clears accumulated fall distance so
        // the player takes no fall damage on landing, and sets hurtMarked so the server sends the
        // player's motion to the client.
        player.stopUsingItem();
        player.setNoGravity(false);
        player.fallDistance = 0F;
        player.hurtMarked = true;

        // LsstopProcedure runs last. Any Throwable it raises is swallowed, so one failing call
        // cannot abort a cleanup sweep over many players.
        try {
            LsstopProcedure.execute(player);
        } catch (Throwable ignored) {
        }

        return removed;
    }

    private static int refreshPlayer(CommandSourceStack source, ServerPlayer player) {
        // Once a player is given, this always returns 1, even when no key was removed; the message
        // carries the actual count.
        if (player == null) return 0;
        int removed = emergencyRefreshPlayerState(player);
        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aEmergency refreshed: §f" + player.getGameProfile().getName()
                        + " §7NBT removed: §f" + removed
        ), true);
        return 1;
    }

    private static int refreshPlayers(CommandSourceStack source, Collection<ServerPlayer> targets) {
        // An empty selector result is reported as a failure with result 0. Null entries are
        // skipped and not counted.
        if (targets == null || targets.isEmpty()) {
            source.sendFailure(Component.literal("§6[Lost Saga] §cNo online player matched."));
            return 0;
        }

        int count = 0;
        int removed = 0;
        for (ServerPlayer player : targets) {
            if (player == null) continue;
            removed += emergencyRefreshPlayerState(player);
            count++;
        }

        int refreshed = count;
        int removedKeys = removed;
        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aEmergency refreshed players: §f" + refreshed
                        + " §7NBT removed: §f" + removedKeys
        ), true);
        // Counts the refreshed players, floored at 1.
        return Math.max(1, count);
    }

    private static int refreshAllPlayers(CommandSourceStack source) {
        // Uses the server's player list, so players in every dimension are covered.
        return refreshPlayers(source, source.getServer().getPlayerList().getPlayers());
    }

    private static int emergencyRefreshPlayerState(ServerPlayer player) {
        // The reset only applies on the logical server, so client-side player objects return 0
        // untouched.
        if (player == null || player.level().isClientSide()) return 0;

        // Order matters here. External handlers release their locks first, then effects and tags
        // are cleared, then movement is reset. Only after that are stuck NBT keys removed and the
        // core cast keys written back as zero. Each handler call sits in its own try, so an
        // exception in one still lets the rest run. The return value counts only keys removed by
        // the pattern scan.
        CompoundTag data = player.getPersistentData();

        try {
            GlobalCastHandler.unlock(player);
        } catch (Throwable ignored) {
        }

        try {
            GlobalStunHandler.removeStun(player);
        } catch (Throwable ignored) {
        }

        try {
            GlobalCrowdControlHandler.clearAllCrowdControl(player);
        } catch (Throwable ignored) {
        }

        try {
            LostSagaCastLockHandler.unlock(player);
        } catch (Throwable ignored) {
        }

        try {
            LostSagaPlayerStateCleanupHandler.clearTransientLocks(player);
        } catch (Throwable ignored) {
        }

        try {
            DeveloperKPassiveHandler.clearDevKArcanistSeal(player);
        } catch (Throwable ignored) {
        }

        clearEmergencyStatusEffects(player);
        clearEmergencyEntityTags(player);

        player.stopUsingItem();
        player.setSprinting(false);
        player.setShiftKeyDown(false);
        player.setForcedPose(null);
        player.setNoGravity(false);
        // Horizontal motion and any upward motion are dropped while falling speed is kept. For
        // example, y = 0.4 becomes 0, while y = -0.8 stays -0.8.
        player.setDeltaMovement(0.0, Math.min(0.0, player.getDeltaMovement().y), 0.0);
        // Setting invulnerableTime to 0 ends the post-hit immunity window. hurtMarked pushes the
        // new velocity to the client.
        player.invulnerableTime = 0;
        player.fallDistance = 0F;
        player.hurtMarked = true;

        data.putBoolean("FirstPersonAnimation", false);
        data.remove("PlayerCurrentAnimation");

        int removed = 0;
        // Keys are copied into a list first, because removing entries while iterating the tag's
        // live key set would throw a concurrent modification error.
        List<String> keys = new ArrayList<>(data.getAllKeys());
        for (String key : keys) {
            if (isEmergencyStuckNbtKey(key)) {
                data.remove(key);
                removed++;
            }
        }

        // The scan above may have removed these keys. They are written back as explicit zeros, so
        // readers find an idle slot and no cast lock rather than a missing key.
        data.putInt("LsActiveSlot", 0);
        data.putInt("LsCastLockTimer", 0);
        data.putInt("PlayerCastLock", 0);
        data.putInt("LostSagaHardCastLockTicks", 0);
        data.putInt("LsAbsoluteStun", 0);

        return removed;
    }

    private static void clearEmergencyStatusEffects(ServerPlayer player) {
        // Removes a fixed set of this mod's effects, followed by several harmful vanilla effects.
        // Beneficial vanilla effects are left alone, and removing an effect the player does not
        // have does nothing.
        player.removeEffect(LostSagaItemModMobEffects.ARCANIST_SEAL);
        player.removeEffect(LostSagaItemModMobEffects.PARASITE_VIRUS);
        player.removeEffect(LostSagaItemModMobEffects.LICH_POISON);
        player.removeEffect(LostSagaItemModMobEffects.DESPAIR);
        player.removeEffect(LostSagaItemModMobEffects.STUN);
        player.removeEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN);
        player.removeEffect(LostSagaItemModMobEffects.CHAOTIC);
        player.removeEffect(LostSagaItemModMobEffects.DWARF);
        player.removeEffect(LostSagaItemModMobEffects.NEW_ICEMAN);
        player.removeEffect(LostSagaItemModMobEffects.NEW_PHARAOH);
        player.removeEffect(LostSagaItemModMobEffects.NEW_ROOT);
        player.removeEffect(LostSagaItemModMobEffects.NEW_EXILE);
        player.removeEffect(LostSagaItemModMobEffects.NEW_KAITO);
        player.removeEffect(LostSagaItemModMobEffects.NEW_LASER);
        player.removeEffect(LostSagaItemModMobEffects.NEW_STRANGER_LASER);
        player.removeEffect(LostSagaItemModMobEffects.NEW_SIZE);
        player.removeEffect(LostSagaItemModMobEffects.NEW_MAGNET);
        player.removeEffect(LostSagaItemModMobEffects.NEW_JOKER);
        player.removeEffect(LostSagaItemModMobEffects.NEW_BUBBLE);
        player.removeEffect(LostSagaItemModMobEffects.PARASITE_SCREEN);

        // Common vanilla negative effects are cleared as well.
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.DARKNESS);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.removeEffect(MobEffects.LEVITATION);
    }

    private static void clearEmergencyEntityTags(ServerPlayer player) {
        // These are scoreboard tags. Removing a tag the player lacks has no effect, so the whole
        // list can be applied without checks.
        String[] tags = new String[]{
                "IsMummified",
                "IsIcefied",
                "IsRooted",
                "Rooted",
                "HasBotanistRoot",
                "HasShennongRoot",
                "WarHornStunHit",
                "AlphaHexSnared",
                "AlphaHexPrison",
                "ReaperRobeCrucified"
        };
        for (String tag : tags) player.removeTag(tag);
    }

    private static boolean isEmergencyStuckNbtKey(String key) {
        if (key == null || key.isEmpty()) return false;
        String lower = key.toLowerCase(java.util.Locale.ROOT);

        // Protected words are tested first, so cooldowns, gear and evolution levels and currency
        // survive even when they also contain a lock word. For example, StunCooldown contains
        // cooldown and is kept, while LsStunTicks starts with lsstun and is removed.
        if (lower.contains("cooldown") || lower.endsWith("cd") || lower.contains("lastcast") || lower.contains("lastskillcast")) return false;
        if (lower.contains("gearlevel") || lower.contains("evolutionlevel") || lower.contains("peso") || lower.contains("coin")) return false;

        // Broad substring rules such as root, seal and stun catch keys that contain those words
        // anywhere. For example, BotanistRootTicks is removed through root. Any new persistent key
        // containing one of these words will be wiped by refresh unless it also contains a
        // protected word.
        return lower.startsWith("lscc_")
                || lower.startsWith("lsstun")
                || lower.startsWith("lscast")
                || lower.startsWith("lostsagahardcast")
                || lower.equals("lsactiveslot")
                || lower.equals("lslockedgearset")
                || lower.equals("isrootedonly")
                // Generic action-lock and crowd-control keys.
                || lower.startsWith("lock")
                || lower.startsWith("stun")
                || lower.contains("actionlock")
                || lower.contains("castlock")
                || lower.contains("cannotattack")
                || lower.contains("cannotcast")
                || lower.contains("noattack")
                || lower.contains("stun")
                || lower.contains("root")
                || lower.contains("mumm")
                || lower.contains("icefied")
                || lower.contains("frozen")
                || lower.contains("sealed")
                || lower.contains("seal")
                || lower.contains("confusion")
                || lower.contains("chaos")
                || lower.contains("dwarf")
                || lower.startsWith("devkarcanist")
                || lower.startsWith("arcanistsealed")
                || lower.equals("issealedbyarcanist")
                || lower.startsWith("devkparasite")
                || lower.startsWith("parasiteold")
                || lower.startsWith("devklichpassive")
                || lower.startsWith("devkdespair")
                || lower.equals("despairiframe")
                || lower.startsWith("devkiceman")
                || lower.startsWith("devkpharaoh")
                || lower.startsWith("devkmonkrobe")
                || lower.startsWith("bubble")
                || lower.startsWith("pharaoh")
                || lower.startsWith("warhorn")
                || lower.startsWith("arthurcloak_")
                || lower.startsWith("barifan_lock")
                || lower.startsWith("billlock")
                || (lower.startsWith("billiard") && lower.contains("lock"))
                || (lower.startsWith("darkseas") && lower.contains("lock"))
                || lower.equals("firstpersonanimation")
                || lower.equals("playercurrentanimation")
                || lower.equals("playercastlock")
                || lower.equals("playermarkseq")
                || lower.equals("playerchaostimer")
                || lower.equals("fujinspintimer");
    }

    /**
     * Each row groups the persistent-data keys for one saved main-hand stack, one saved offhand
     * stack, and the hotbar slot the main-hand stack came from. recoverSavedHeldItem walks the
     * rows in this order.
     */
    private static final String[][] SAVED_HELD_ITEM_KEYS = new String[][]{
            {"FresutSavedItem", "FresutSavedOffhand", "FresutLockedSlot"},
            {"FresutHatSavedItem", "FresutHatSavedOffhand", "FresutHatLockedSlot"},
            {"WarHornSavedItem", "WarHornSavedOffhand", "WarHornLockedSlot"},
            {"BilliardSavedItem", "BilliardSavedOffhand", "BilliardLockedSlot"},
            {"GuardianSavedItem", "GuardianSavedOffhand", "GuardianLockedSlot"},
            {"LaserSavedItem", "LaserSavedOffhand", "LaserLockedSlot"},
            {"MonkRobeSavedMainHand", "MonkRobeSavedOffHand", "MonkRobeLockedSlot"}
    };

    private static int recoverSavedHeldItem(CommandSourceStack source, ServerPlayer player) {
        // A saved stack is put back only into an empty hand, or one holding an item that
        // isRecoveryPlaceholder accepts, so a real item is never overwritten. Its keys are removed
        // only after a successful restore, so a blocked row stays saved and can be retried later.
        CompoundTag data = player.getPersistentData();
        boolean restoredMain = false;
        boolean restoredOffhand = false;
        boolean foundAny = false;
        StringBuilder details = new StringBuilder();

        for (String[] entry : SAVED_HELD_ITEM_KEYS) {
            String mainKey = entry[0];
            String offhandKey = entry[1];
            String slotKey = entry[2];

            // 10 is the NBT compound type id, so only keys that hold an item compound are
            // considered. The slot key is read only when it holds an int, type 3.
            if (data.contains(mainKey, 10)) {
                foundAny = true;
                int slot = data.contains(slotKey, 3) ? data.getInt(slotKey) : player.getInventory().selected;
                // Only hotbar slots 0..8 are valid targets. A missing or out-of-range slot falls
                // back to the selected slot, so a stored 12 restores into the slot currently in
                // hand.
                if (slot < 0 || slot >= 9) slot = player.getInventory().selected;

                // parseOptional yields an empty stack when the compound cannot be read. The
                // empty-stack check below then leaves the keys in place.
                ItemStack saved = ItemStack.parseOptional(player.registryAccess(), data.getCompound(mainKey));
                ItemStack current = player.getInventory().getItem(slot);

                // Once one row fills a slot, later rows aimed at the same slot find a real item
                // there and keep their data.
                if (!saved.isEmpty() && (current.isEmpty() || isRecoveryPlaceholder(current))) {
                    player.getInventory().setItem(slot, saved);
                    data.remove(mainKey);
                    data.remove(slotKey);
                    restoredMain = true;
                    details.append(" main:").append(mainKey).append("->slot").append(slot);
                }
            }

            if (data.contains(offhandKey, 10)) {
                foundAny = true;
                ItemStack savedOffhand = ItemStack.parseOptional(player.registryAccess(), data.getCompound(offhandKey));
                ItemStack currentOffhand = player.getItemInHand(InteractionHand.OFF_HAND);

                if (!savedOffhand.isEmpty() && (currentOffhand.isEmpty() || isRecoveryPlaceholder(currentOffhand))) {
                    player.setItemInHand(InteractionHand.OFF_HAND, savedOffhand);
                    data.remove(offhandKey);
                    restoredOffhand = true;
                    details.append(" offhand:").append(offhandKey);
                }
            }
        }

        // foundAny separates "saved data exists but the hands are occupied" from "no saved data at
        // all". Both cases return 0.
        if (!restoredMain && !restoredOffhand) {
            if (foundAny) {
                source.sendFailure(Component.literal(
                        "§6[Lost Saga] §cSaved held item data exists, but current slot/offhand is occupied by a non-placeholder item. "
                                + "Empty the slot/offhand first to avoid dupe/deletion, then run /lsmod recoverheld again."
                ));
            } else {
                source.sendFailure(Component.literal("§6[Lost Saga] §cNo saved held item data found on this player."));
            }
            return 0;
        }

        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aRecovered saved held item(s)." + "§7" + details
        ), true);
        return 1;
    }

    private static boolean isRecoveryPlaceholder(ItemStack stack) {
        // An empty stack counts as a placeholder, so an empty hand can always be filled.
        // Otherwise, only this mod's items with one of the listed paths qualify.
        if (stack == null || stack.isEmpty()) return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !MODID.equals(id.getNamespace())) return false;
        String path = id.getPath();
        return path.equals("fresut_weapon")
                || path.equals("fresut_wp")
                || path.equals("fresut_display")
                || path.equals("war_horn_skill")
                || path.equals("billiard_ball")
                || path.equals("guardian_shield")
                || path.equals("laser_goggles_beam")
                || path.equals("monk_robe_skill");
    }

    // ------------------------------------------------------------------
    // Dev cheat tick loops
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each player tick. Only server players in cheat mode get the three resets, so
        // turning the cheat off stops the loop without undoing values that were already written.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (!isLsmodCheat(player)) return;

        // setDevCheat runs the same three calls once when the cheat is enabled. Here they repeat
        // every tick, so new cooldowns and drained gauges never last.
        clearLostSagaCooldowns(player);
        forceGaugeLikeValues(player);
        clearGlobalCastData(player);
    }

    // ------------------------------------------------------------------
    // Permission / player cheat helpers
    // ------------------------------------------------------------------

    private static boolean canUseDev(CommandSourceStack source) {
        // Permission level 2 is the usual operator level for game commands.
        if (source.hasPermission(2)) return true;

        Entity entity = source.getEntity();
        // Without that level, only the owner of the integrated server passes, and only while in
        // creative mode. Any other player, or a non-player source, is refused.
        return entity instanceof ServerPlayer player && player.isCreative()
                && source.getServer().isSingleplayerOwner(player.getGameProfile());
    }

    private static int setDevCheat(CommandSourceStack source, ServerPlayer player, boolean state) {
        // Turning the cheat off only clears the flag. Cooldown, gauge and cast values that were
        // already forced stay until game logic changes them.
        CompoundTag data = player.getPersistentData();
        data.putBoolean(DEV_CHEAT_KEY, state);

        if (state) {
            clearLostSagaCooldowns(player);
            forceGaugeLikeValues(player);
            clearGlobalCastData(player);
        }

        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §eDev cheat: " + (state ? "§aTRUE" : "§cFALSE")
        ), true);
        return 1;
    }

    private static int spawnDeveloperK(CommandSourceStack source, ServerPlayer player, int devkLevel) {
        ServerLevel level = player.serverLevel();
        // The entity type's create call can return null, which is reported to the source as a
        // failure.
        DeveloperKEntity devk = LostSagaItemModEntities.DEVELOPER_K.get().create(level);

        if (devk == null) {
            source.sendFailure(Component.literal("§cDeveloper K failed to create."));
            return 0;
        }

        // Placed at the player's position, facing the player's yaw with zero pitch. The boss level
        // is applied before the entity is added to the world.
        devk.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
        DeveloperKBossLevelHandler.setLevel(devk, devkLevel);
        devk.setAngryMode(false);
        // Marked persistent so the mob is not despawned by distance.
        devk.setPersistenceRequired();
        level.addFreshEntity(devk);

        source.sendSuccess(() -> Component.literal(
                "§6[Lost Saga] §aDeveloper K Lv" + devkLevel + " spawned."
        ), true);
        return 1;
    }

    // ------------------------------------------------------------------
    // Test DevK command helpers
    // ------------------------------------------------------------------

    private static CompletableFuture<Suggestions> suggestStrings(SuggestionsBuilder builder, String[] values) {
        // A case-insensitive prefix filter. With nothing typed, every value is suggested. Typing
        // ice offers iceman, icemancirclet, icemagehat, icemanarmor and icecape.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(value);
        }
        return builder.buildFuture();
    }

    private static int forceDevKSkill(CommandSourceStack source, ServerPlayer player, String rawName) {
        DeveloperKEntity devk = findNearestDeveloperK(source, player);
        // When findNearestDeveloperK returns null, it has already sent the failure message.
        if (devk == null) return 0;

        DevKSkillRef ref = findDevKSkill(rawName);
        if (ref == null) {
            source.sendFailure(Component.literal("§cUnknown DevK skill: §f" + rawName + " §7Use TAB suggestions. Examples: §efresutcostume§7, §eshadowcostume§7, §edruidcloak§7, §efirecape§7, §emedichelm§7, §eblazearmor"));
            return 0;
        }

        // The boss is put into a clean state, targeting the player, before the cast. kind selects
        // which of the three reflective cast methods receives the skill number and the player.
        prepareDevKTestCast(devk, player);
        boolean ok;
        switch (ref.kind) {
            case 1 -> ok = invokeDevK(devk, "startSkillCastNow", new Class<?>[]{int.class, LivingEntity.class}, ref.skill, player);
            case 2 -> ok = invokeDevK(devk, "startArmorSkillCastNow", new Class<?>[]{int.class, LivingEntity.class}, ref.skill, player);
            case 3 -> ok = invokeDevK(devk, "startAccessorySkillCastNow", new Class<?>[]{int.class, LivingEntity.class}, ref.skill, player);
            default -> ok = false;
        }
        // Cooldowns are zeroed again after the call, whether it succeeded or not, so any cooldown
        // set by the forced cast does not block the next test.
        zeroDevKCooldowns(devk);

        if (!ok) {
            source.sendFailure(Component.literal("§cFailed to force DevK skill: §f" + rawName));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("§6[Lost Saga] §aDevK forced skill: §f" + ref.label + " §7-> target §f" + player.getName().getString()), true);
        return 1;
    }

    private static int forceDevKBasicAttack(CommandSourceStack source, ServerPlayer player, String rawName) {
        DeveloperKEntity devk = findNearestDeveloperK(source, player);
        if (devk == null) return 0;

        // The name is normalized first, so Fire_Shoot and FIRESHOOT reach the same case as
        // fireshoot.
        String name = normalizeDevKName(rawName);
        prepareDevKTestCast(devk, player);
        // The boss's current level is read once and passed to the shot and punch attacks. The dash
        // and melee variants take only the target.
        int lvl = DeveloperKBossLevelHandler.getLevel(devk);

        boolean ok;
        switch (name) {
            case "iceshoot", "ice", "basicice" ->
                    ok = invokeDevK(devk, "basicIceShot", new Class<?>[]{LivingEntity.class, int.class}, player, lvl);
            case "fireshoot", "fire", "basicfire" ->
                    ok = invokeDevK(devk, "basicFireShot", new Class<?>[]{LivingEntity.class, int.class}, player, lvl);
            case "stoneshoot", "stone", "basicstone" ->
                    ok = invokeDevK(devk, "basicStoneShot", new Class<?>[]{LivingEntity.class, int.class}, player, lvl);
            case "punch", "punchknockback", "knockback", "basicpunch" ->
                    ok = invokeDevK(devk, "basicPunchKnockback", new Class<?>[]{LivingEntity.class, int.class}, player, lvl);
            case "devberserk", "berserk", "basicberserk" ->
                    ok = invokeDevK(devk, "startBasicBerserkDash", new Class<?>[]{LivingEntity.class}, player);
            case "melee", "basicmelee", "hit" ->
                    ok = invokeDevK(devk, "doMeleeAttack", new Class<?>[]{LivingEntity.class}, player);
            case "helmberserk", "dashberserk" ->
                    ok = invokeDevK(devk, "startBerserkDash", new Class<?>[]{LivingEntity.class}, player);
            default -> ok = false;
        }

        zeroDevKCooldowns(devk);
        // Both an unknown name and a reflection failure end up here. The message therefore says
        // "unknown" even when the name was valid but the method could not be called.
        if (!ok) {
            source.sendFailure(Component.literal("§cUnknown DevK basic attack: §f" + rawName + " §7Use: §efireshoot§7, §eiceshoot§7, §estoneshoot§7, §epunch§7, §edevberserk§7, §emelee"));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("§6[Lost Saga] §aDevK forced basic attack: §f" + rawName), true);
        return 1;
    }

    private static int forceDevKCombo(CommandSourceStack source, ServerPlayer player, int comboId) {
        DeveloperKEntity devk = findNearestDeveloperK(source, player);
        if (devk == null) return 0;

        // Combo state is written directly: the chosen id becomes active, and the pending combo,
        // step counter and delay are set to 0. executeComboStep is then called with step 0 and no
        // delay pending.
        prepareDevKTestCast(devk, player);
        zeroDevKCooldowns(devk);
        setDevKInt(devk, "activeComboId", comboId);
        setDevKInt(devk, "pendingComboId", 0);
        setDevKInt(devk, "comboStep", 0);
        setDevKInt(devk, "comboDelay", 0);

        boolean ok = invokeDevK(devk, "executeComboStep", new Class<?>[]{LivingEntity.class}, player);
        if (!ok) {
            source.sendFailure(Component.literal("§cFailed to force DevK combo: §f" + comboId));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("§6[Lost Saga] §aDevK forced combo: §f" + comboId + " §7-> " + getDevKComboName(comboId)), true);
        return 1;
    }

    private static DeveloperKEntity findNearestDeveloperK(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // inflate(30) grows the player's box by 30 blocks on every side, so the search area is a
        // cube. A boss about 52 blocks away along a diagonal can still be picked, and among all
        // candidates the one with the smallest squared distance wins.
        AABB area = player.getBoundingBox().inflate(30.0D);

        DeveloperKEntity nearest = null;
        double best = Double.MAX_VALUE;

        for (DeveloperKEntity devk : level.getEntitiesOfClass(DeveloperKEntity.class, area, e -> e != null && e.isAlive())) {
            double d = devk.distanceToSqr(player);
            if (d < best) {
                best = d;
                nearest = devk;
            }
        }

        if (nearest == null) {
            // The failure message is sent here, so callers only need to return 0 on null.
            source.sendFailure(Component.literal("§cNo Developer K found within 30 blocks."));
        }

        return nearest;
    }

    private static void prepareDevKTestCast(DeveloperKEntity devk, ServerPlayer player) {
        if (devk == null || player == null) return;

        // Angry mode, target and last attacker all point at the player, and navigation is stopped
        // so the boss acts in place.
        devk.setAngryMode(true);
        devk.setTarget(player);
        devk.setLastHurtByPlayer(player);
        devk.getNavigation().stop();

        // Every pending warning, cast, dash and retreat timer is zeroed, so a forced action does
        // not collide with one that is already running.
        zeroDevKCooldowns(devk);
        setDevKInt(devk, "preCastWarningTicks", 0);
        setDevKInt(devk, "preCastWarningKind", 0);
        setDevKInt(devk, "preCastWarningSkill", 0);
        setDevKInt(devk, "castType", 0);
        setDevKInt(devk, "castTicks", 0);
        setDevKInt(devk, "armorCastType", 0);
        setDevKInt(devk, "armorCastTicks", 0);
        setDevKInt(devk, "accCastType", 0);
        setDevKInt(devk, "accCastTicks", 0);
        setDevKInt(devk, "dashTicks", 0);
        setDevKInt(devk, "retreatCastTicks", 0);
        setDevKInt(devk, "moonwalkRetreatTicks", 0);
        setDevKInt(devk, "basicOnlyTicks", 0);
        setDevKInt(devk, "meleeCooldown", 0);
    }

    private static void zeroDevKCooldowns(DeveloperKEntity devk) {
        if (devk == null) return;
        // Each name must match an int field declared on DeveloperKEntity itself. setDevKInt
        // swallows any mismatch, so a renamed field silently stops being reset.
        String[] intFields = {
                "skillCooldown",
                "armorSkillCooldown",
                "accSkillCooldown",
                "berserkCooldown",
                "basicAttackCooldown",
                "basicPunchCooldown",
                "basicProjectileCooldown",
                "counterCooldown",
                "hitTeleportCooldown",
                "meleeCooldown"
        };
        for (String field : intFields) setDevKInt(devk, field, 0);
    }

    private static boolean invokeDevK(DeveloperKEntity devk, String methodName, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod needs the exact parameter types and finds only methods declared on
            // DeveloperKEntity, not inherited ones. setAccessible allows private methods to be
            // called. Any Throwable, including one thrown inside the invoked method, yields false.
            Method method = DeveloperKEntity.class.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            method.invoke(devk, args);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void setDevKInt(DeveloperKEntity devk, String fieldName, int value) {
        try {
            // setInt accepts a field of type int, or a wider numeric type an int converts to. Any
            // lookup or type failure is ignored and the field keeps its old value.
            Field field = DeveloperKEntity.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setInt(devk, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * skill is passed unchanged as the int argument of the chosen cast method. label is used only
     * in the success message.
     */
    private record DevKSkillRef(int kind, int skill, String label) {
    }

    private static DevKSkillRef findDevKSkill(String rawName) {
        // Matches on the normalized name, so several spellings can map to one skill. The helm
        // numbers are not contiguous, so each number is fixed per case rather than derived from
        // its position. Unknown names return null, which forceDevKSkill reports along with example
        // names.
        String name = normalizeDevKName(rawName);
        return switch (name) {
            // 1 = helm skills.
            case "zeus", "zeuscirclet" -> new DevKSkillRef(1, 1, "Zeus Circlet");
            case "iceman", "icemancirclet", "icecirclet", "icemagecirclet", "ice_man_circlet" -> new DevKSkillRef(1, 2, "Iceman Circlet");
            case "magnet", "magnethelm", "magnethelmet" -> new DevKSkillRef(1, 3, "Magnet Helm");
            case "gardener", "gardenerhat" -> new DevKSkillRef(1, 4, "Gardener Hat");
            case "valkyrie", "valkyriehelm" -> new DevKSkillRef(1, 5, "Valkyrie Helm");
            case "winghelm", "wing" -> new DevKSkillRef(1, 6, "Wing Helm");
            case "spacelord", "spacelordhat" -> new DevKSkillRef(1, 7, "Space Lord Hat");
            case "lich", "lichhead" -> new DevKSkillRef(1, 8, "Lich Head");
            case "dimensional", "dimensionalhelm" -> new DevKSkillRef(1, 9, "Dimensional Helm");
            case "hookhat" -> new DevKSkillRef(1, 10, "Hook Hat");
            case "panda", "pandahead", "pandamask" -> new DevKSkillRef(1, 11, "Panda Head");
            case "barrierhat", "barrierhelm" -> new DevKSkillRef(1, 12, "Barrier Hat");
            case "ninjamask" -> new DevKSkillRef(1, 13, "Ninja Mask");
            case "alteregocirclet", "alteregohelm" -> new DevKSkillRef(1, 14, "Alter Ego Circlet");
            case "jinrah", "jinrahmask" -> new DevKSkillRef(1, 15, "Jinrah Mask");
            case "rainbowhelm" -> new DevKSkillRef(1, 16, "Rainbow Helm");
            case "parasitehelm" -> new DevKSkillRef(1, 17, "Parasite Helm");
            case "paladin", "paladinhelm" -> new DevKSkillRef(1, 18, "Paladin Helm");
            case "eclipse", "eclipsehat" -> new DevKSkillRef(1, 19, "Eclipse Hat");
            case "exilehelm" -> new DevKSkillRef(1, 20, "Exile Helm");
            case "galaxyhat", "galaxyhelm" -> new DevKSkillRef(1, 21, "Galaxy Hat");
            case "druidcirclet" -> new DevKSkillRef(1, 22, "Druid Circlet");
            case "stranger", "strangercirclet" -> new DevKSkillRef(1, 26, "Stranger Circlet");
            case "barihat" -> new DevKSkillRef(1, 27, "Bari Hat");
            case "shennong", "shennonghorn" -> new DevKSkillRef(1, 28, "Shennong Horn");
            case "elaim", "elaimears" -> new DevKSkillRef(1, 30, "Elaim Ears");
            case "medic", "medichelm" -> new DevKSkillRef(1, 31, "Medic Helm");
            case "firemage", "firemagehat", "firehat" -> new DevKSkillRef(1, 32, "Fire Mage Hat");
            case "icemage", "icemagehat", "icehat" -> new DevKSkillRef(1, 33, "Ice Mage Hat");
            case "lightningmage", "lightningmagehat", "lightninghat" -> new DevKSkillRef(1, 34, "Lightning Mage Hat");
            case "lily", "lilycirclet" -> new DevKSkillRef(1, 35, "Lily Circlet");
            case "guardian", "guardianhelm" -> new DevKSkillRef(1, 36, "Guardian Helm");
            case "fresut", "fresuthat" -> new DevKSkillRef(1, 37, "Fresut Hat");

            // 2 = armor skills.
            case "drspider", "drspiderarmor" -> new DevKSkillRef(2, 1, "Dr Spider Armor");
            case "fenrir", "fenrirarmor", "fenrircostume" -> new DevKSkillRef(2, 2, "Fenrir Armor");
            case "avenger", "avengerarmor" -> new DevKSkillRef(2, 3, "Avenger Armor");
            case "bubble", "bubblearmor", "bubblecostume" -> new DevKSkillRef(2, 4, "Bubble Costume");
            case "botanist", "botanistarmor" -> new DevKSkillRef(2, 5, "Botanist Armor");
            case "pharaoh", "pharaoharmor" -> new DevKSkillRef(2, 6, "Pharaoh Armor");
            case "druidarmor" -> new DevKSkillRef(2, 7, "Druid Armor");
            case "joker", "jokercostume", "jokersuit" -> new DevKSkillRef(2, 8, "Joker Costume");
            case "barrierarmor" -> new DevKSkillRef(2, 9, "Barrier Armor");
            case "blaze", "blazearmor" -> new DevKSkillRef(2, 10, "Blaze Armor");
            case "icemanarmor", "icearmor" -> new DevKSkillRef(2, 11, "Iceman Armor");
            case "earthmage", "earthmagearmor", "earthmagerobe" -> new DevKSkillRef(2, 12, "Earth Mage Robe");
            case "sith", "sitharmor" -> new DevKSkillRef(2, 13, "Sith Armor");
            case "hookcostume" -> new DevKSkillRef(2, 14, "Hook Costume");
            case "alteregoarmor" -> new DevKSkillRef(2, 15, "Alter Ego Armor");
            case "bugs", "bugsarmor" -> new DevKSkillRef(2, 16, "Bugs Armor");
            case "monk", "monkrobe" -> new DevKSkillRef(2, 17, "Monk Robe");
            case "baricostume" -> new DevKSkillRef(2, 18, "Bari Costume");
            case "fresutcostume", "fresutarmor" -> new DevKSkillRef(2, 19, "Fresut Costume");
            case "shadowcostume", "shadowarmor" -> new DevKSkillRef(2, 20, "Shadow Costume");
            case "tyr", "tyrarmor" -> new DevKSkillRef(2, 21, "Tyr Armor");
            case "magnetarmor" -> new DevKSkillRef(2, 22, "Magnet Armor");
            case "berserkarmor" -> new DevKSkillRef(2, 23, "Berserk Armor");

            // 3 = accessory skills.
            case "karna", "karnabow" -> new DevKSkillRef(3, 1, "Karna Bow");
            case "hercules", "herculesbow" -> new DevKSkillRef(3, 2, "Hercules Bow");
            case "zhugeliang", "zhugelianglute", "zhungelianglute" -> new DevKSkillRef(3, 3, "Zhuge Liang Lute");
            case "priestwing" -> new DevKSkillRef(3, 4, "Priest Wing");
            case "devilwing", "devil" -> new DevKSkillRef(3, 5, "Devil Wing");
            case "magnetwing" -> new DevKSkillRef(3, 6, "Magnet Wing");
            case "chaoticdoll", "doll" -> new DevKSkillRef(3, 7, "Chaotic Doll");
            case "deathcloak" -> new DevKSkillRef(3, 8, "Death Cloak");
            case "sizebag" -> new DevKSkillRef(3, 9, "Size Bag");
            case "indian", "indianstinger" -> new DevKSkillRef(3, 10, "Indian Stinger");
            case "fujin", "fujincloak" -> new DevKSkillRef(3, 11, "Fujin Cloak");
            case "warhorn" -> new DevKSkillRef(3, 12, "War Horn");
            case "galaxycloak", "galaxyacc" -> new DevKSkillRef(3, 13, "Galaxy Cloak");
            case "slashersign" -> new DevKSkillRef(3, 14, "Slasher Sign");
            case "flamethrower" -> new DevKSkillRef(3, 15, "Flamethrower");
            case "blazecape" -> new DevKSkillRef(3, 16, "Blaze Cape");
            case "rainbowvulcan" -> new DevKSkillRef(3, 17, "Rainbow Vulcan");
            case "vulcansmoke" -> new DevKSkillRef(3, 18, "Vulcan Smoke");
            case "baritrinket" -> new DevKSkillRef(3, 19, "Bari Trinket");
            case "druidcloak" -> new DevKSkillRef(3, 20, "Druid Cloak");
            case "gumiho", "gumihotails", "gumihoacc" -> new DevKSkillRef(3, 21, "Gumiho Tails");
            case "firecape" -> new DevKSkillRef(3, 22, "Fire Cape");
            case "icecape" -> new DevKSkillRef(3, 23, "Ice Cape");
            case "knightcape" -> new DevKSkillRef(3, 24, "Knight Cape");
            default -> null;
        };
    }

    private static String normalizeDevKName(String rawName) {
        if (rawName == null) return "";
        // Lower-cases the name with the root locale, then keeps only a-z and 0-9. For example,
        // Zhuge-Liang Lute becomes zhugelianglute. Null becomes an empty string, which matches no
        // case.
        String lower = rawName.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) sb.append(c);
        }
        return sb.toString();
    }

    private static String getDevKComboName(int comboId) {
        // This text is used only in the success message. The id itself reaches the boss through
        // activeComboId.
        return switch (comboId) {
            case 1 -> "Botanist Armor + Chaotic Doll + Stranger Circlet";
            case 2 -> "Death Cloak + Earthmage Armor + Iceman Circlet";
            case 3 -> "Lich Head + DrSpider Armor + Devil Wing";
            case 4 -> "Warhorn + Magnet Helm + Sith Armor";
            case 5 -> "Bubble Armor + Zeus Circlet + Hercules Bow";
            case 6 -> "Earthmage Armor + Karna Bow + Zeus Circlet";
            case 7 -> "Botanist Armor + Galaxy Helm + Galaxy Cloak";
            case 8 -> "Warhorn + Joker Suit + Wing Helm";
            case 9 -> "Botanist Armor + Parasite Helm + Warhorn";
            case 10 -> "Iceman + Elaim Ears + Devil Wing";
            case 11 -> "Slasher Mask + Barrier Armor + Karna Bow";
            case 12 -> "Bari Hat + Bari Costume + Karna Bow";
            case 13 -> "Barrier Armor + Lich Head + Devil Wing";
            case 14 -> "Barrier Armor + Zeus Circlet + Karna Bow";
            case 15 -> "Barrier Armor + Stranger Circlet + Vulcan Smoke";
            case 16 -> "Vulcan Smoke + Blaze Armor + Alter Ego Circlet";
            case 17 -> "Botanist Armor + Flamethrower + Valkyrie Helm";
            case 18 -> "Botanist Armor + Slasher Sign + Panda Mask";
            case 19 -> "Shennong Horn + Bugs Armor + Galaxy Acc";
            case 20 -> "Botanist Armor + Indian Acc + Barrier Helm";
            case 21 -> "Warhorn + Fenrir Costume + Zeus Circlet";
            default -> "Unknown Combo";
        };
    }

    // ------------------------------------------------------------------
    // Dev cheat helpers
    // ------------------------------------------------------------------

    private static void clearLostSagaCooldowns(ServerPlayer player) {
        // Only keys stored as an int, type 3, are set to 0. A cooldown key stored as a long or
        // float is left as is.
        CompoundTag data = player.getPersistentData();
        List<String> keys = new ArrayList<>(data.getAllKeys());

        for (String key : keys) {
            if (!isCooldownKey(key)) continue;

            if (data.contains(key, 3)) data.putInt(key, 0);
        }

        // Next, it walks the whole item registry and clears the vanilla item cooldown of each item
        // in this mod's namespace. This runs every tick in cheat mode, so its cost grows with the
        // size of the registry.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || !MODID.equals(id.getNamespace())) continue;

            player.getCooldowns().removeCooldown(item);
        }
    }

    private static boolean isCooldownKey(String key) {
        if (key == null || key.isEmpty()) return false;

        // Matches keys that end in _cd in any case, or that contain cooldown. For example, Zeus_CD
        // and FireCooldownTicks match, but FireCD does not, because the underscore is required.
        String lower = key.toLowerCase();

        return key.endsWith("_CD")
                || lower.endsWith("_cd")
                || lower.endsWith("cooldown")
                || lower.contains("_cooldown")
                || lower.contains("cooldown");
    }

    private static void forceGaugeLikeValues(ServerPlayer player) {
        // Any key whose lower-cased name contains gauge is set to 999999 if it holds an int, float
        // or double (NBT type ids 3, 5 and 6). Keys of other types are left alone.
        CompoundTag data = player.getPersistentData();
        List<String> keys = new ArrayList<>(data.getAllKeys());

        for (String key : keys) {
            String lower = key.toLowerCase();
            if (!lower.contains("gauge")) continue;

            if (data.contains(key, 3)) data.putInt(key, 999999);
            if (data.contains(key, 5)) data.putFloat(key, 999999f);
            if (data.contains(key, 6)) data.putDouble(key, 999999d);
        }

        // These three keys are always written, so they exist after the first cheat tick even if no
        // gauge key existed before. From then on, the loop above also finds them.
        data.putInt("LostSagaGauge", 999999);
        data.putFloat("LostSagaGaugeFloat", 999999f);
        data.putDouble("LostSagaGaugeDouble", 999999d);
    }

    private static void clearGlobalCastData(ServerPlayer player) {
        // A lighter reset than the emergency refresh. It zeroes the active slot and cast lock
        // timer and drops the position and rotation lock keys, but leaves stun, crowd-control and
        // effect state alone.
        CompoundTag data = player.getPersistentData();

        data.putInt("LsActiveSlot", 0);
        data.putInt("LsCastLockTimer", 0);

        data.remove("LockX");
        data.remove("LockY");
        data.remove("LockZ");
        data.remove("LockYaw");
        data.remove("LockPitch");
        data.remove("LsLockedGearSet");
        data.remove("IsRootedOnly");

        data.remove("LsLastAirCastBlockMessage");
    }

    // ------------------------------------------------------------------
    // General dev commands
    // ------------------------------------------------------------------

    private static int setAllLostSagaGearInt(ServerPlayer player, String key, int value) {
        // Applies to every stack in this mod's namespace, not only gear. The custom data tag is
        // copied, edited and stored back as a new component. getInt reads 0 for a missing key, so
        // setting 0 skips stacks that never had the key and does not count them.
        int changed = 0;

        for (ItemStack stack : getAllInventoryAndCuriosStacks(player)) {
            if (!isLostSagaStack(stack)) continue;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            if (tag.getInt(key) == value) continue;

            tag.putInt(key, value);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            changed++;
        }

        return changed;
    }

    private static List<ItemStack> getAllInventoryAndCuriosStacks(ServerPlayer player) {
        List<ItemStack> stacks = new ArrayList<>();
        // Uses an identity set rather than equals. Two equal but separate stacks are both kept,
        // while the same stack object reached twice is edited only once.
        Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());

        for (ItemStack stack : player.getInventory().items) addUnique(stacks, seen, stack);
        for (ItemStack stack : player.getInventory().armor) addUnique(stacks, seen, stack);
        for (ItemStack stack : player.getInventory().offhand) addUnique(stacks, seen, stack);

        // Curios stacks are added only when the player has a Curios inventory, and only equipped
        // curio slots are visited.
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            for (int i = 0; i < inv.getEquippedCurios().getSlots(); i++) {
                addUnique(stacks, seen, inv.getEquippedCurios().getStackInSlot(i));
            }
        });

        return stacks;
    }

    private static void addUnique(List<ItemStack> stacks, Set<ItemStack> seen, ItemStack stack) {
        // Empty stacks are dropped here, so callers never receive them.
        if (stack == null || stack.isEmpty()) return;
        if (seen.add(stack)) stacks.add(stack);
    }

    private static boolean isLostSagaStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;

        // Membership is decided by registry namespace alone.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && MODID.equals(id.getNamespace());
    }
}
