/*
 * Makes a fixed set of mod items sellable for Peso and gives them custom tooltips. Both event
 * handlers look up a stack through getFishData, which fills the shared item-to-FishData map on its
 * first call. A sale on the server rolls a rank, scales the item's base price by that rank and
 * maybe doubles it. It then hands out Peso stacks, plays a sound pitched by rank, reports the sale
 * to the quest hooks, consumes one item and broadcasts the result.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class LostSagaFishSellHandler {
    /**
     * Shared generator, used only by rollRank to pick a sale rank.
     */
    private static final Random RNG = new Random();

    /**
     * Keyed by the Item instance, so every stack of a listed item matches whatever its count or
     * data; filled once by buildFishData.
     */
    private static final Map<Item, FishData> FISH_DATA = new HashMap<>();
    /**
     * Set only after every entry is added, so the item suppliers are first resolved at the first
     * lookup rather than when the class loads.
     */
    private static boolean dataBuilt = false;

    /**
     * Highest priority runs this before normal-priority listeners, so lines they add still appear
     * after the cleared tooltip.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        FishData data = getFishData(stack);
        if (data == null) return;

        List<Component> tooltip = event.getToolTip();
        // Removes every line added so far, including the default item name, so a listed item shows
        // exactly the two lines below.
        tooltip.clear();

        tooltip.add(getTooltipNameComponent(data));
        tooltip.add(Component.literal(data.description).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Turns right-clicking a listed item into an instant sale of one item; unlisted items fall
     * through untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickFishItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack usedStack = event.getItemStack();

        FishData data = getFishData(usedStack);
        if (data == null) return;

        // Cancelled on both sides, so the item's own use behaviour never runs and the interaction
        // reports success.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // Only the server goes on from here, so the rank roll, payment, item consumption and
        // broadcast each happen once per click.
        if (player.level().isClientSide()) return;

        RankData rank = rollRank();
        // Math.round on a float gives an int, with halves rounding up: Fish Bread (3) at rank F
        // (0.5) gives 1.5, rounded to 2. DEV-K-BOT (100) at SSS (10) gives 1000. The max keeps the
        // payout at least 1 Peso.
        int pesoAmount = Math.max(1, Math.round(data.basePeso * rank.multiplier));
        // When this returns true the already rank-scaled amount doubles, so the DEV-K-BOT SSS
        // example becomes 2000.
        boolean doubleSell = MedalUtil.rollMedal777Double(player);
        if (doubleSell) {
            pesoAmount *= 2;
        }

        givePeso(player, pesoAmount);
        playFishSellRollSound(player, rank);
        // The quest hooks get the final amount, including any doubling, and the rank letter.
        LostSagaQuestHooks.onFishSold(player, pesoAmount, rank.name);

        // Creative-mode players keep the item, so they can sell it again and again.
        if (!player.getAbilities().instabuild) {
            usedStack.shrink(1);
        }

        // Builds the chat line piece by piece, each piece with its own colour, as "<player> sold
        // <item> (Rank X)" and then the optional tag and price.
        MutableComponent message = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" sold ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(data.name).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD))
                .append(Component.literal(" (Rank " + rank.name + ")").withStyle(ChatFormatting.BLUE));
        if (doubleSell) {
            // copy() gives a fresh component that the tag is appended to, and the result replaces
            // the message.
            message = message.copy()
                    .append(Component.literal(" [Double]").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        // Adds the price last, so the tag sits between the rank and " for N Peso".
        message = message.copy()
                .append(Component.literal(" for ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(String.valueOf(pesoAmount)).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                .append(Component.literal(" Peso").withStyle(ChatFormatting.YELLOW));

        // With a server, every online player sees the sale as a chat message, since false means
        // not the action bar. Without one, only the seller is told.
        MinecraftServer server = player.getServer();
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(message, false);
        } else {
            player.sendSystemMessage(message);
        }
    }

    /**
     * Null or empty stacks return null before the map is built; any item not in the table also
     * yields null, which both handlers treat as "not sellable".
     */
    private static FishData getFishData(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        buildFishData();
        return FISH_DATA.get(stack.getItem());
    }

    /**
     * Guarded by dataBuilt, so repeated lookups skip straight to the map.
     */
    private static void buildFishData() {
        if (dataBuilt) return;

        // Each entry holds a base price in Peso, a display name, a unique flag, a rarity and the
        // tooltip description. Only the last five entries are marked unique.
        add(LostSagaItemModItems.FISH_BREAD.get(), 3, "Fish Bread", false, Rarity.COMMON, "Nutritious snack for everyone made in the 4th dimension!!");
        add(LostSagaItemModItems.EMPTY_CLIP.get(), 5, "Empty Clip", false, Rarity.COMMON, "Hastily discarded bullets while reloading");
        add(LostSagaItemModItems.CHAMPS_PUNCHING_BAG.get(), 5, "Champ's Punching Bag", false, Rarity.COMMON, "Punching bag used by Wild Boxer for practice");
        add(LostSagaItemModItems.GOLDEN_EL_DORADO_IDOL.get(), 6, "Golden El Dorado Idol", false, Rarity.COMMON, "The Golden Prize, the romance of explorers!! Hey, is the gold lacquer coming off?");
        add(LostSagaItemModItems.MILITARY_TENT.get(), 6, "Military Tent", false, Rarity.COMMON, "The army infantrymen worked hard to catch what was installed!!");
        add(LostSagaItemModItems.RUSTY_NINJA_STAR.get(), 7, "Rusty Ninja Star", false, Rarity.COMMON, "It hurts a little when you step on it. Heh~");
        add(LostSagaItemModItems.ICE_ORNAMENT.get(), 7, "Ice Ornament", false, Rarity.COMMON, "Decoration made by Ice Mage because he was bored during training");
        add(LostSagaItemModItems.EXPRESS_RICE_COOKER.get(), 7, "Express Rice Cooker", false, Rarity.COMMON, "It's super space-time, but all it does is cook rice 3 times faster.");
        add(LostSagaItemModItems.MOAI_STATUE.get(), 8, "Moai Statue", false, Rarity.UNCOMMON, "Moai stone statues were discovered in space and time?!");
        add(LostSagaItemModItems.A_DUD.get(), 8, "A Dud", false, Rarity.UNCOMMON, "It seems to have misfired and thrown into the drop zone.");
        add(LostSagaItemModItems.EXTRA_SOUR_LEMON.get(), 8, "Extra Sour Lemon", false, Rarity.UNCOMMON, "Sida~ Sher~ Eiser~");
        add(LostSagaItemModItems.MECHA_FISH.get(), 9, "Mecha Fish", false, Rarity.UNCOMMON, "A large amount of calcium in the subject of mechanics!!");
        add(LostSagaItemModItems.POETS_MANDOLIN.get(), 9, "Poet's Mandolin", false, Rarity.UNCOMMON, "A bard's mandolin that wanders through time and space and sings.");
        add(LostSagaItemModItems.LONG_NECKED_GIRAFFE.get(), 9, "Long-Necked Giraffe", false, Rarity.UNCOMMON, "Just a giraffe with a long neck. Why are you fishing???");
        add(LostSagaItemModItems.FAMILIAR_AFRO.get(), 9, "Familiar Afro", false, Rarity.UNCOMMON, "I think I've seen it somewhere... No way... no?");
        add(LostSagaItemModItems.GAME_WINNING_BALL.get(), 9, "Game Winning Ball", false, Rarity.UNCOMMON, "The ball that the legendary home run hitter hit into space and time!!");
        add(LostSagaItemModItems.MECHA_FISH_20.get(), 10, "Mecha Fish 2.0", false, Rarity.UNCOMMON, "Mecha fish evolved through training!!");
        add(LostSagaItemModItems.BLACKBEAN_NOODLES.get(), 10, "Blackbean Noodles", false, Rarity.UNCOMMON, "If you order, you can deliver anywhere beyond time and space!!");
        add(LostSagaItemModItems.DIGNIFIED_EARTH_SPIRIT.get(), 12, "Dignified Earth Spirit", false, Rarity.RARE, "Serious plastic surgery counseling with a sculptor recently");
        add(LostSagaItemModItems.FRIENDLY_WATER_SPIRIT.get(), 12, "Friendly Water Spirit", false, Rarity.RARE, "I don't like to hear the word water so-called.");
        add(LostSagaItemModItems.PASSIONATE_FIRE_SPIRIT.get(), 12, "Passionate Fire Spirit", false, Rarity.RARE, "What I hate is summer. I hate being hot");
        add(LostSagaItemModItems.RELAXED_WIND_SPIRIT.get(), 12, "Relaxed Wind Spirit", false, Rarity.RARE, "What I hate is a flirt, don't cheat~");
        add(LostSagaItemModItems.CURIOUS_GHOST.get(), 13, "Curious Ghost", false, Rarity.RARE, "A ghost who was caught playing with a traveler");
        add(LostSagaItemModItems.SEALED_GIGGLE_BOX.get(), 15, "Sealed Giggle Box", false, Rarity.RARE, "Popular with depressed people!!");
        add(LostSagaItemModItems.TIME_SPACE_COMPASS.get(), 15, "Time-Space Compass", false, Rarity.RARE, "Even if you get lost in time and space, you can rest assured with this!!");
        add(LostSagaItemModItems.UPSIDE_DOWN_BOAR.get(), 15, "Upside-Down Boar", false, Rarity.RARE, "I don't know why, but he runs around while standing on his hands!!");
        add(LostSagaItemModItems.JUST_CUBE.get(), 16, "Just Cube", false, Rarity.RARE, "A mysterious block that seems to hold no power, yet emanates an unsettling aura.");
        add(LostSagaItemModItems.ATLANTEAN_PENDANT.get(), 16, "Atlantean Pendant", false, Rarity.RARE, "'Made in Atlantis? It says 'not for sale'!?");
        add(LostSagaItemModItems.RHYTHMIC_CUTTLEFISH.get(), 16, "Rhythmic Cuttlefish", false, Rarity.RARE, "He has a good sense of rhythm, but he is said to be a poor swimmer.");
        add(LostSagaItemModItems.FOUR_LEAF_CLOVER.get(), 17, "Four-Leaf Clover", false, Rarity.RARE, "A grass with a legend that brings good luck");
        add(LostSagaItemModItems.SPACE_POLAR_BEAR.get(), 17, "Space Polar Bear", false, Rarity.RARE, "I got angry when I was drinking Coke in space and got caught!!");
        add(LostSagaItemModItems.GALAXY_TOUR_BUS.get(), 17, "Galaxy Tour Bus", false, Rarity.RARE, "A tour bus that people who travel the Milky Way enjoy~\u266c");
        add(LostSagaItemModItems.DAZZLING_RAINBOW.get(), 17, "Dazzling Rainbow", false, Rarity.RARE, "A beautiful rainbow embroidering space and time!! romantic~");
        add(LostSagaItemModItems.MERMAID_PRINCE.get(), 18, "Mermaid Prince", false, Rarity.RARE, "The Little Mermaid has the lower body of a fish, but the Little Mermaid Prince...OTL");
        add(LostSagaItemModItems.PRANKSTER_PENGUIN.get(), 18, "Prankster Penguin", false, Rarity.RARE, "A guy who wanders around time and space and harasses bored people.");
        add(LostSagaItemModItems.MINIATURE_TIME_GATE.get(), 20, "Miniature Time Gate", false, Rarity.RARE, "The romance of those who travel space and time!! Time Gate model!");
        add(LostSagaItemModItems.NUCLEAR_BOMB_DEBRIS.get(), 20, "Nuclear Bomb Debris", false, Rarity.RARE, "This is dangerous as if you were caught while summoning a minor !!");
        add(LostSagaItemModItems.SHOOTING_STAR.get(), 24, "Shooting Star", false, Rarity.RARE, "If you give it to your lover, it will be very romantic. But solo...");
        add(LostSagaItemModItems.LEARNER_UFO.get(), 26, "Learner's UFO", false, Rarity.RARE, "An unidentified flying object with poor driving skills!! It really was!!");
        add(LostSagaItemModItems.SUPER_COMPUTER.get(), 28, "Super Computer", false, Rarity.RARE, "A high-performance computer used to control the time gate!!");
        add(LostSagaItemModItems.TIME_LOST_ENGINE.get(), 30, "Time-Lost Engine", false, Rarity.RARE, "A super rare item used to activate the time gate!!");
        add(LostSagaItemModItems.GOLD_FISH.get(), 40, "Gold Fish", true, Rarity.EPIC, "A mythical fish shining with blinding golden light. It brings unimaginable wealth to its catcher.");
        add(LostSagaItemModItems.TREASURE_CHEST.get(), 50, "Treasure Chest", true, Rarity.EPIC, "A heavy, locked chest salvaged from the dimensional rift. What lies inside?");
        add(LostSagaItemModItems.TIMESPACE_CUBE.get(), 60, "Timespace Cube", true, Rarity.EPIC, "A hyper-dimensional artifact capable of folding reality itself.");
        add(LostSagaItemModItems.SPACE_WHALE.get(), 80, "Space Whale", true, Rarity.EPIC, "A colossal, majestic creature swimming through the cosmic ocean of time and space.");
        add(LostSagaItemModItems.DEV_K_BOT.get(), 100, "DEV-K-BOT", true, Rarity.EPIC, "A mechanical marvel engineered by the legendary DevK. Beep boop, it holds infinite secrets.");

        dataBuilt = true;
    }

    /**
     * HashMap.put replaces any earlier entry for the same item, so on a duplicate the later line
     * wins.
     */
    private static void add(Item item, int basePeso, String name, boolean unique, Rarity rarity, String description) {
        FISH_DATA.put(item, new FishData(basePeso, name, unique, rarity, description));
    }

    /**
     * Item name coloured by rarity; used as the first tooltip line.
     */
    private static Component getTooltipNameComponent(FishData data) {
        MutableComponent name = Component.literal(data.name);
        return name.withStyle(getRarityColor(data));
    }

    /**
     * Checks unique first, so a unique entry is light purple whatever its rarity. Every unique
     * entry shown is also EPIC, which maps to the same colour, and any unlisted rarity falls back
     * to white.
     */
    private static ChatFormatting getRarityColor(FishData data) {
        if (data.unique) return ChatFormatting.LIGHT_PURPLE;
        if (data.rarity == Rarity.COMMON) return ChatFormatting.WHITE;
        if (data.rarity == Rarity.UNCOMMON) return ChatFormatting.YELLOW;
        if (data.rarity == Rarity.RARE) return ChatFormatting.AQUA;
        if (data.rarity == Rarity.EPIC) return ChatFormatting.LIGHT_PURPLE;
        return ChatFormatting.WHITE;
    }

    /**
     * Each rank letter gets its own pitch, from 0.85 for F, through the default branch, up to 1.35
     * for SSS, so better rolls sound higher.
     */
    private static void playFishSellRollSound(Player player, RankData rank) {
        float pitch = switch (rank.name) {
            case "SSS" -> 1.35F;
            case "SS" -> 1.25F;
            case "S" -> 1.15F;
            case "A" -> 1.05F;
            case "B" -> 1.00F;
            case "C" -> 0.95F;
            case "D" -> 0.90F;
            default -> 0.85F;
        };
        // A null player argument leaves no listener out, so the seller and nearby players all hear
        // it at the seller's position.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BARREL_OPEN, SoundSource.PLAYERS, 0.7F, pitch);
    }

    /**
     * Pays the amount in chunks of at most 10000 Peso, so 2000 becomes one stack and 25000 becomes
     * 10000, 10000 and 5000.
     */
    private static void givePeso(Player player, int amount) {
        int remaining = amount;
        while (remaining > 0) {
            int giveAmount = Math.min(remaining, 10000);
            ItemStack pesoStack = new ItemStack(LostSagaItemModItems.PESO.get(), giveAmount);
            // addItem can take part of a stack and shrink it, leaving the rest in pesoStack.
            boolean added = player.addItem(pesoStack);
            // Whatever stays in the stack after a failed insert is dropped at the player's feet,
            // so no Peso is lost to a full inventory.
            if (!added && !pesoStack.isEmpty()) {
                player.drop(pesoStack, false);
            }
            // Subtracts the full chunk whether it went into the inventory or was dropped, so the
            // loop ends after ceil(amount / 10000) passes.
            remaining -= giveAmount;
        }
    }

    private static RankData rollRank() {
        // The roll runs from 0 to 9999, and each threshold takes a share of 10000. The odds are F
        // 30%, D 22%, C 18%, B 13.5%, A 9%, S 5%, SS 2% and SSS 0.5%, so the mean multiplier works
        // out to about 1.18 before rounding.
        int roll = RNG.nextInt(10000);
        // A new RankData is made on each call; callers read only its letter and multiplier.
        if (roll < 3000) return new RankData("F", 0.50F);
        if (roll < 5200) return new RankData("D", 0.75F);
        if (roll < 7000) return new RankData("C", 1.00F);
        if (roll < 8350) return new RankData("B", 1.50F);
        if (roll < 9250) return new RankData("A", 2.00F);
        if (roll < 9750) return new RankData("S", 3.00F);
        if (roll < 9950) return new RankData("SS", 5.00F);
        // Rolls 9950 to 9999 land here, 50 chances in 10000.
        return new RankData("SSS", 10.00F);
    }

    /**
     * Read-only sale entry. basePeso sets the price; name appears in the tooltip and the
     * broadcast; unique and rarity only pick the tooltip colour; description is the second tooltip
     * line.
     */
    private static class FishData {
        private final int basePeso;
        private final String name;
        private final boolean unique;
        private final Rarity rarity;
        private final String description;

        private FishData(int basePeso, String name, boolean unique, Rarity rarity, String description) {
            this.basePeso = basePeso;
            this.name = name;
            this.unique = unique;
            this.rarity = rarity;
            this.description = description;
        }
    }

    /**
     * The rank letter is also the key for the pitch switch and the text sent to the quest hooks
     * and the chat message. The multiplier scales the base price.
     */
    private static class RankData {
        private final String name;
        private final float multiplier;

        private RankData(String name, float multiplier) {
            this.name = name;
            this.multiplier = multiplier;
        }
    }
}
