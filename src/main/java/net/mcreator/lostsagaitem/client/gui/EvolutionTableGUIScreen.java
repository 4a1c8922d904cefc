package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.EvoListMenu;
import net.mcreator.lostsagaitem.world.inventory.EvolutionTableGUIMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class EvolutionTableGUIScreen extends AbstractContainerScreen<EvolutionTableGUIMenu> {
	private final Player entity;
	/**
	 * The enchanting table texture is drawn at 176 by 166 from a 256 by 256 sheet, which is why
	 * imageWidth and imageHeight are set to those sizes.
	 */
	private static final ResourceLocation ENCHANT_BG = ResourceLocation
			.parse("minecraft:textures/gui/container/enchanting_table.png");

	/**
	 * Side length in pixels of the square "?" button, shared by its drawing and its hit test so
	 * the two always line up.
	 */
	private static final int EVO_LIST_BUTTON_SIZE = 14;

	public EvolutionTableGUIScreen(EvolutionTableGUIMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		entity = inventory.player;
		imageWidth = 176;
		imageHeight = 166;
	}

	private int evoListButtonX() {
		// Right-aligned with a 6 pixel margin, so with leftPos 100 the button starts at 100 + 176
		// - 14 - 6 = 256.
		return leftPos + imageWidth - EVO_LIST_BUTTON_SIZE - 6;
	}

	private int evoListButtonY() {
		return topPos + 5;
	}

	private boolean isMouseOverEvoListButton(double mouseX, double mouseY) {
		int x = evoListButtonX();
		int y = evoListButtonY();
		// Half-open bounds make the hit area exactly 14 pixels wide and tall, matching the outer
		// fill.
		return mouseX >= x && mouseX < x + EVO_LIST_BUTTON_SIZE && mouseY >= y && mouseY < y + EVO_LIST_BUTTON_SIZE;
	}

	private void renderEvoListButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int x = evoListButtonX();
		int y = evoListButtonY();
		boolean hovered = isMouseOverEvoListButton(mouseX, mouseY);

		int borderColor = hovered ? 0xFFFFFFFF : 0xFF3A3A3A;
		int fillColor = hovered ? 0xFFC6C6C6 : 0xFF9A9A9A;
		int innerColor = hovered ? 0xFFE0E0E0 : 0xFFB8B8B8;
		int textColor = hovered ? 0xFFFFFF55 : 0xFF202020;

		// Three nested fills, each inset one more pixel, give a one-pixel border, a one-pixel
		// middle band and an inner face, all in full-alpha colours.
		guiGraphics.fill(x, y, x + EVO_LIST_BUTTON_SIZE, y + EVO_LIST_BUTTON_SIZE, borderColor);
		guiGraphics.fill(x + 1, y + 1, x + EVO_LIST_BUTTON_SIZE - 1, y + EVO_LIST_BUTTON_SIZE - 1, fillColor);
		guiGraphics.fill(x + 2, y + 2, x + EVO_LIST_BUTTON_SIZE - 2, y + EVO_LIST_BUTTON_SIZE - 2, innerColor);

		String text = "?";
		// Centres "?" horizontally using the font's measured width, while the vertical offset is a
		// fixed 3 pixels.
		int textX = x + (EVO_LIST_BUTTON_SIZE - font.width(text)) / 2;
		int textY = y + 3;
		guiGraphics.drawString(font, Component.literal(text), textX, textY, textColor, false);
	}

	private void openEvoListScreen() {
		// Returns early when there is no client or player, since the list menu needs the player's
		// inventory.
		if (minecraft == null || minecraft.player == null) {
			return;
		}
		Inventory inventory = minecraft.player.getInventory();
		// The list menu is built locally with window id 0 and no extra data and shown with
		// setScreen, so this screen is replaced without going through a server menu open.
		EvoListMenu evoListMenu = new EvoListMenu(0, inventory, null);
		minecraft.setScreen(new EvoListScreen(evoListMenu, inventory, Component.literal("Evolution Item List")));
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);

		// Render the "?" button in the top right
		renderEvoListButton(guiGraphics, mouseX, mouseY);

		// Draws the hovered slot's item tooltip first, so the button and bar tooltips below are
		// drawn after it.
		this.renderTooltip(guiGraphics, mouseX, mouseY);

		// Tooltip for the "?" button
		if (isMouseOverEvoListButton(mouseX, mouseY)) {
			guiGraphics.renderTooltip(font, Component.literal("Evolution Item List"), mouseX, mouseY);
		}

		// Tooltips describing each evolution bar not yet reached
		ItemStack gear = menu.getSlot(0).getItem();
		if (!gear.isEmpty()) {
			int currentEvo = 0;
			if (gear.has(DataComponents.CUSTOM_DATA)) {
				// CompoundTag.getInt yields 0 when the key is absent, so gear without the key
				// counts as level 0.
				currentEvo = gear.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel");
			}

			for (int i = 0; i < 3; i++) {
				int evoLevel = i + 1;
				int barX = this.leftPos + 60;
				// Bars are 19 pixels tall and stacked at 14, 33 and 52 pixels below topPos, the
				// same layout used in renderBg and mouseClicked.
				int barY = this.topPos + 14 + (i * 19);

				// The right edge is inclusive and the bottom edge exclusive, as in the other hit
				// tests, and tooltips appear only for levels the gear has not yet reached.
				if (mouseX >= barX && mouseX <= barX + 108 && mouseY >= barY && mouseY < barY + 19
						&& currentEvo < evoLevel) {
					Component tooltipText;
					// Known items get their own three-step descriptions, with a yellow level label
					// followed by white effect text.
					if (gear.getItem() == LostSagaItemModItems.BOTANIST_ARMOR.get()) {
						if (evoLevel == 1) {
							tooltipText = Component.literal("\u00a7eEvolution I: \u00a7fIncrease Target Lock Range");
						} else if (evoLevel == 2) {
							tooltipText = Component.literal("\u00a7eEvolution II: \u00a7fSlowness Effect");
						} else {
							tooltipText = Component.literal("\u00a7eEvolution III: \u00a7fChain Root to Nearby Targets");
						}
					} else if (gear.getItem() == LostSagaItemModItems.LASER_GOGGLES.get()) {
						if (evoLevel == 1) {
							tooltipText = Component.literal("\u00a7eEvolution I: \u00a7fLaser Range 30 Blocks");
						} else if (evoLevel == 2) {
							tooltipText = Component.literal("\u00a7eEvolution II: \u00a7fLaser Range 40 Blocks");
						} else {
							tooltipText = Component.literal("\u00a7eEvolution III: \u00a7fLaser Range 50 Blocks");
						}
					} else if (gear.getItem() == LostSagaItemModItems.SPACE_LORD_HAT.get()) {
						if (evoLevel == 1) {
							tooltipText = Component.literal("\u00a7eEvolution I: \u00a7fShoot 2 Space Orbs");
						} else if (evoLevel == 2) {
							tooltipText = Component.literal("\u00a7eEvolution II: \u00a7fShoot 3 Space Orbs");
						} else {
							tooltipText = Component.literal("\u00a7eEvolution III: \u00a7fShoot 4 Space Orbs");
						}
					} else if (gear.getItem() == LostSagaItemModItems.PHARAOH_HELM.get()) {
						if (evoLevel == 1) {
							tooltipText = Component.literal("\u00a7eEvolution I: \u00a7fInflict Poison II");
						} else if (evoLevel == 2) {
							tooltipText = Component.literal("\u00a7eEvolution II: \u00a7fInflict Slowness II");
						} else {
							tooltipText = Component.literal("\u00a7eEvolution III: \u00a7fInflict Mummified");
						}
					} else if (gear.getItem() == LostSagaItemModItems.SLASHER_SIGN.get()) {
						if (evoLevel == 1) {
							tooltipText = Component.literal("\u00a7eEvolution I: \u00a7fIncrease Range");
						} else if (evoLevel == 2) {
							tooltipText = Component.literal("\u00a7eEvolution II: \u00a7fKnockup After");
						} else {
							tooltipText = Component.literal("\u00a7eEvolution III: \u00a7fIncrease Area and Size");
						}
					} else if (gear.getItem() == LostSagaItemModItems.SCIENTIST_GOGGLES.get()) {
						if (evoLevel == 1) {
							tooltipText = Component.literal("\u00a7eEvolution I: \u00a7fUnlock Stack 4");
						} else if (evoLevel == 2) {
							tooltipText = Component.literal("\u00a7eEvolution II: \u00a7fUnlock Stack 5");
						} else {
							tooltipText = Component.literal("\u00a7eEvolution III: \u00a7fUnlock Stack 6");
						}
					} else {
						// Any other item gets a generic label, with the numeral picked the same
						// way as in renderBg.
						String roman = (evoLevel == 1) ? "I" : (evoLevel == 2) ? "II" : "III";
						tooltipText = Component.literal("\u00a7eEvolution " + roman + " Upgrade");
					}
					guiGraphics.renderTooltip(font, tooltipText, mouseX, mouseY);
				}
			}
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		// Resets the shader colour so a tint left by earlier drawing does not colour the
		// background.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		guiGraphics.blit(ENCHANT_BG, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);

		ItemStack gear = menu.getSlot(0).getItem();
		ItemStack stone = menu.getSlot(1).getItem();

		// Determine current evolution level
		int currentEvo = 0;
		if (gear.has(DataComponents.CUSTOM_DATA)) {
			currentEvo = gear.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel");
		}

		for (int i = 0; i < 3; i++) {
			int evoLevel = i + 1;
			int barX = this.leftPos + 60;
			int barY = this.topPos + 14 + (i * 19);

			boolean hasGear = !gear.isEmpty();
			boolean alreadyEvolved = currentEvo >= evoLevel;
			// The cost covers every level skipped, so at current level 1 the level 3 bar costs (3
			// - 1) * 5 = 10 and the level 2 bar costs 5, while a reached level gives zero or less.
			int actualCost = (evoLevel - currentEvo) * 5;
			// Only the stack size in slot 1 is compared here, and the stone's item type is not
			// checked.
			boolean canAfford = stone.getCount() >= actualCost;
			boolean isActive = hasGear && !alreadyEvolved && canAfford;
			boolean isHovered = mouseX >= barX && mouseX <= barX + 108 && mouseY >= barY && mouseY < barY + 19;

			// 1. Draw the appropriate bar texture based on state
			ResourceLocation barTexture;
			// Same test as isActive, and a bar that is reached, lacks gear or is unaffordable
			// always uses the disabled texture.
			if (hasGear && !alreadyEvolved && canAfford) {
				if (isHovered) {
					barTexture = ResourceLocation.parse("lost_saga_item:textures/screens/enchant_bar_hover.png");
				} else {
					barTexture = ResourceLocation.parse("lost_saga_item:textures/screens/enchant_bar_active.png");
				}
			} else {
				barTexture = ResourceLocation.parse("lost_saga_item:textures/screens/enchant_bar_disabled.png");
			}

			guiGraphics.blit(barTexture, barX, barY, 0, 0, 108, 19, 108, 19);

			// The icon and label are drawn only for unreached levels while gear is present, so
			// reached bars show just the plain disabled texture.
			if (hasGear && !alreadyEvolved) {
				// 2. Draw the SS icon
				// Icon named after the cost, with an 'x' suffix when it cannot be afforded
				String iconName = (isActive) ? "ss" + actualCost : "ss" + actualCost + "x";

				ResourceLocation iconTexture = ResourceLocation
						.parse("lost_saga_item:textures/screens/" + iconName + ".png");
				guiGraphics.blit(iconTexture, barX + 2, barY + 2, 0, 0, 16, 16, 16, 16);

				// 3. Draw Text
				String roman = (evoLevel == 1) ? "I" : (evoLevel == 2) ? "II" : "III";
				String evoText = "Evolution " + roman;

				int textColor;
				if (isActive) {
					// Light yellow on hover vs normal active color
					textColor = isHovered ? 0xFFFF80 : 0x685E4A;
				} else {
					textColor = 0x404040; // Standard Dark Gray
				}

				guiGraphics.drawString(font, Component.literal(evoText), barX + 22, barY + 5, textColor, false);
			}
		}
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// "Evolution" as the label for the GUI window
		guiGraphics.drawString(font, Component.literal("Evolution"), 8, 4, 4210752, false);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button opens the list, and returning true stops the click from reaching
		// the slots.
		if (button == 0 && isMouseOverEvoListButton(mouseX, mouseY)) {
			openEvoListScreen();
			return true;
		}

		ItemStack gear = menu.getSlot(0).getItem();
		ItemStack stone = menu.getSlot(1).getItem();

		int currentEvo = 0;
		if (gear.has(DataComponents.CUSTOM_DATA)) {
			currentEvo = gear.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel");
		}

		for (int i = 0; i < 3; i++) {
			int evoLevel = i + 1;
			// Recomputed on every click from the current data, so the test matches what was last
			// drawn.
			int actualCost = (evoLevel - currentEvo) * 5; // Re-calculate cost based on current level

			int barX = this.leftPos + 60;
			int barY = this.topPos + 14 + (i * 19);

			// Hit box check
			if (mouseX >= barX && mouseX <= barX + 108 && mouseY >= barY && mouseY < barY + 19) {
				boolean hasGear = !gear.isEmpty();
				boolean alreadyEvolved = currentEvo >= evoLevel;
				boolean canAfford = stone.getCount() >= actualCost;

				// Mirrors the active-bar test in renderBg, so clicks on disabled bars fall
				// through.
				if (hasGear && !alreadyEvolved && canAfford) {
					// Use gameMode.handleInventoryButtonClick so the menu logic runs
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, i);
					return true;
				}
			}
		}
		// Clicks that hit neither the button nor a reachable bar go on to normal container
		// handling.
		return super.mouseClicked(mouseX, mouseY, button);
	}

}
