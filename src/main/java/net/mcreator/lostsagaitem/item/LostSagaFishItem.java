/*
 * Defines a sellable fish item whose name and tooltip are colored by its rarity or unique flag.
 * Using it on the server rolls a random sale rank and scales the base peso by that rank's
 * multiplier. It then hands the result to the player as peso item stacks, consumes one fish
 * outside creative mode and announces the sale to every player. The random source is the only
 * state shared between instances.
 */
package net.mcreator.lostsagaitem.item;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class LostSagaFishItem extends Item {
	/**
	 * Static, so every fish item draws its ranks from this one generator.
	 */
	private static final Random RNG = new Random();

	private final int basePeso;
	private final String customName;
	private final boolean isUnique;
	private final String description;
	private final Rarity itemRarity;

	public LostSagaFishItem(int basePeso, String customName, boolean isUnique, Rarity itemRarity, String description) {
		super(new Item.Properties().rarity(itemRarity));
		this.basePeso = basePeso;
		this.customName = customName;
		this.isUnique = isUnique;
		this.description = description;
		this.itemRarity = itemRarity;
	}

	public int getBasePeso() {
		return basePeso;
	}

	public String getCustomName() {
		return customName;
	}

	public boolean isUnique() {
		return isUnique;
	}

	public String getDescriptionText() {
		return description;
	}

	public Rarity getItemRarity() {
		return itemRarity;
	}

	/**
	 * The unique flag is checked first, so a unique fish is light purple whatever its rarity; any
	 * rarity other than the four listed falls back to white.
	 */
	public ChatFormatting getNameColorForText() {
		if (isUnique)
			return ChatFormatting.LIGHT_PURPLE;

		if (itemRarity == Rarity.COMMON)
			return ChatFormatting.WHITE;

		if (itemRarity == Rarity.UNCOMMON)
			return ChatFormatting.YELLOW;

		if (itemRarity == Rarity.RARE)
			return ChatFormatting.AQUA;

		if (itemRarity == Rarity.EPIC)
			return ChatFormatting.LIGHT_PURPLE;

		return ChatFormatting.WHITE;
	}

	/**
	 * Uses the same order as getNameColorForText, so the label and its color always match: a
	 * unique RARE fish reads "UNIQUE" in light purple.
	 */
	public String getRarityText() {
		if (isUnique)
			return "UNIQUE";

		if (itemRarity == Rarity.COMMON)
			return "COMMON";

		if (itemRarity == Rarity.UNCOMMON)
			return "UNCOMMON";

		if (itemRarity == Rarity.RARE)
			return "RARE";

		if (itemRarity == Rarity.EPIC)
			return "EPIC";

		return "UNKNOWN";
	}

	@Override
	public Component getName(ItemStack itemStack) {
		if (isUnique) {
			return Component.literal(customName).withStyle(
					ChatFormatting.LIGHT_PURPLE,
					ChatFormatting.BOLD
			);
		}

		return Component.literal(customName).withStyle(getNameColorForText());
	}

	@Override
	public void appendHoverText(ItemStack itemStack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(itemStack, context, tooltip, flag);

		// A null or empty description adds no line at all, rather than an empty gray one.
		if (description != null && !description.isEmpty()) {
			tooltip.add(
					Component.literal(description).withStyle(ChatFormatting.GRAY)
			);
		}

		// An empty literal serves as a spacer between the description and the stats lines.
		tooltip.add(Component.literal(""));

		tooltip.add(
				Component.literal("Rarity: ").withStyle(ChatFormatting.DARK_GRAY)
						.append(Component.literal(getRarityText()).withStyle(
								getNameColorForText(),
								ChatFormatting.BOLD
						))
		);

		tooltip.add(
				Component.literal("Base Peso: ").withStyle(ChatFormatting.DARK_GRAY)
						.append(Component.literal(String.valueOf(basePeso)).withStyle(ChatFormatting.GOLD))
		);

		if (isUnique) {
			tooltip.add(
					Component.literal("UNIQUE ITEM").withStyle(
							ChatFormatting.LIGHT_PURPLE,
							ChatFormatting.BOLD
					)
			);
		}
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack usedStack = player.getItemInHand(hand);

		// The client reports success without rolling, so the roll, payout and broadcast run once,
		// on the server.
		if (level.isClientSide())
			return InteractionResultHolder.success(usedStack);

		if (usedStack.isEmpty())
			return InteractionResultHolder.fail(usedStack);

		FishRankResult rankResult = rollRank();

		// The product is rounded, then raised to at least 1: basePeso 50 at rank B (1.5) gives 75,
		// while basePeso 0 still pays 1.
		int finalPeso = Math.max(1, Math.round(basePeso * rankResult.multiplier));

		givePesoItem(player, finalPeso);

		// Players who can build instantly, as in creative mode, keep the fish.
		if (!player.getAbilities().instabuild)
			usedStack.shrink(1);

		Component itemNameComponent;

		// Styled the same way as getName, so the broadcast name matches the item's own display
		// name.
		if (isUnique) {
			itemNameComponent = Component.literal(customName).withStyle(
					ChatFormatting.LIGHT_PURPLE,
					ChatFormatting.BOLD
			);
		} else {
			itemNameComponent = Component.literal(customName).withStyle(getNameColorForText());
		}

		Component message = Component.literal("")
				.append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
				.append(Component.literal(" Sell ").withStyle(ChatFormatting.WHITE))
				.append(itemNameComponent)
				.append(Component.literal(" Rank ").withStyle(ChatFormatting.WHITE))
				.append(Component.literal(rankResult.rankName).withStyle(
						rankResult.color,
						ChatFormatting.BOLD
				))
				.append(Component.literal(" For ").withStyle(ChatFormatting.WHITE))
				.append(Component.literal(String.valueOf(finalPeso)).withStyle(
						ChatFormatting.GOLD,
						ChatFormatting.BOLD
				))
				.append(Component.literal(" Peso").withStyle(ChatFormatting.YELLOW));

		MinecraftServer server = player.getServer();

		// With a server, every online player sees the sale; otherwise only the seller gets the
		// message.
		if (server != null) {
			server.getPlayerList().broadcastSystemMessage(message, false);
		} else {
			player.sendSystemMessage(message);
		}

		return InteractionResultHolder.success(usedStack);
	}

	// Hands out peso in stacks of at most 10000, dropping whatever doesn't fit in the inventory
	private static void givePesoItem(Player player, int amount) {
		// For example, 25000 peso is handed out as stacks of 10000, 10000 and 5000.
		int remaining = amount;

		while (remaining > 0) {
			int giveAmount = Math.min(remaining, 10000);

			ItemStack pesoStack = new ItemStack(LostSagaItemModItems.PESO.get(), giveAmount);

			boolean added = player.addItem(pesoStack);

			// addItem can insert part of a stack and shrink pesoStack, so only the leftover is
			// dropped at the player.
			if (!added && !pesoStack.isEmpty()) {
				player.drop(pesoStack, false);
			}

			// The full chunk is subtracted whether it was added or dropped, so the loop always
			// ends after ceil(amount / 10000) passes.
			remaining -= giveAmount;
		}
	}

	// Rolls a sale rank out of 10000; the rank's multiplier scales the base peso
	private static FishRankResult rollRank() {
		// chance lies in 0..9999, so the bands are F 30%, D 22%, C 18%, B 13.5%, A 9%, S 5%, SS 2%
		// and SSS 0.5%. Together they give an expected multiplier of about 1.18 before rounding.
		int chance = RNG.nextInt(10000);

		if (chance < 3000)
			return new FishRankResult("F", 0.5F, ChatFormatting.GRAY);

		if (chance < 5200)
			return new FishRankResult("D", 0.75F, ChatFormatting.WHITE);

		if (chance < 7000)
			return new FishRankResult("C", 1.0F, ChatFormatting.GREEN);

		if (chance < 8350)
			return new FishRankResult("B", 1.5F, ChatFormatting.AQUA);

		if (chance < 9250)
			return new FishRankResult("A", 2.0F, ChatFormatting.BLUE);

		if (chance < 9750)
			return new FishRankResult("S", 3.0F, ChatFormatting.LIGHT_PURPLE);

		if (chance < 9950)
			return new FishRankResult("SS", 5.0F, ChatFormatting.GOLD);

		return new FishRankResult("SSS", 10.0F, ChatFormatting.RED);
	}

	/**
	 * Immutable result of one roll, holding the rank label, the peso multiplier and the color used
	 * in the broadcast.
	 */
	private static class FishRankResult {
		private final String rankName;
		private final float multiplier;
		private final ChatFormatting color;

		private FishRankResult(String rankName, float multiplier, ChatFormatting color) {
			this.rankName = rankName;
			this.multiplier = multiplier;
			this.color = color;
		}
	}
}
