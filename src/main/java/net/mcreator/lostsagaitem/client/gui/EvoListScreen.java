package net.mcreator.lostsagaitem.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.EvoListMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class EvoListScreen extends AbstractContainerScreen<EvoListMenu> implements LostSagaItemModScreens.ScreenAccessor {

	private final Level world;
	private final int x, y, z;
	private final Player entity;
	private boolean menuStateUpdateActive = false;

	/**
	 * The 318x214 panel holds the grid: 9 columns of 31 px starting at x+15 end at x+294, and the
	 * 48 entries fill 6 rows of 25 px, from y+36 to y+186, inside the dark area that ends at
	 * y+204.
	 */
	private static final int PANEL_W = 318;
	private static final int PANEL_H = 214;
	private static final int CLOSE_SIZE = 14;
	private static final int CELL_W = 31;
	private static final int CELL_H = 25;
	private static final int ICON_SIZE = 16;

	/**
	 * Built once at class load and shared by every screen instance; the draw order is the sorted
	 * order, not the order of the add calls.
	 */
	private static final List<EvoEntry> EVO_ENTRIES = createEntries();

	public EvoListScreen(EvoListMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;
		this.imageWidth = PANEL_W;
		this.imageHeight = PANEL_H;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		this.menuStateUpdateActive = true;
		this.menuStateUpdateActive = false;
	}

	/**
	 * Each add call supplies the display name, the registry path tried first, and the three
	 * evolution texts in tier order.
	 */
	private static List<EvoEntry> createEntries() {
		List<EvoEntry> list = new ArrayList<>();
		add(list, "Avenger Armor", "avenger_armor", "Max 3 Target", "Max All Target in Area", "Get Absorb & Knockback Resist");
		add(list, "Barrier Hat", "barrier_hat", "Increase Size +2 Block", "Corrosion Effect", "Front + Left/Right Barrier");
		add(list, "Barrier Armor", "barrier_armor", "Slowness Effect", "Weakness Effect", "Increase Barrier Size");
		add(list, "Blaze Armor", "blaze_armor", "Increase Explosion Area", "Increase Burn Area", "Increase Burn Area Duration");
		add(list, "Botanist Armor", "botanist_armor", "Increase Target Lock Range", "Slowness Effect", "Chain Root to Nearby Targets");
		add(list, "Bubble Costume", "bubble_costume", "Piercing Bubble Shot", "Multi Shot", "Big Explosion and Extra Damage");
		add(list, "Bubble Circlet", "bubble_circlet", "Drowning Effect", "Magnetic Singularity", "Big Explosion Chain");
		add(list, "Bugs Armor", "bugs_armor", "Maximum Summon: 13", "Maximum Summon: 16", "Maximum Summon: 20");
		add(list, "Devil Wing", "devil_wing", "Maximum Summon: 13", "Maximum Summon: 16", "Maximum Summon: 20");
		add(list, "Druid Armor", "druid_armor", "Root Target", "Knockup Effect", "All Target");
		add(list, "Dr Spider Armor", "dr_spider_armor", "Spiders inflict Poison III", "+5 Maximum Summons", "+10 Maximum Summons");
		add(list, "Earth Mage Robe", "earth_mage_robe", "Increase Area to 13x13", "Increase Area to 16x16", "Increase Area to 20x20 and Blindness for 5s");
		add(list, "Elaim Ears", "elaim_ears", "Increase Range", "Half Area Wave", "Full Area Wave and Bubble Effect");
		add(list, "Exile Cloak", "exile_cloak", "Grant Absorption", "Grant Regeneration", "Fully Restore HP");
		add(list, "Fenrir Costume", "fenrir_costume", "Increase Explosion Area", "Chain Attack 1 Time", "Chain Attack 2 Times");
		add(list, "Galaxy Hat", "galaxy_hat", "Increase Range Locked Target", "Increase Area Inflict", "Increase Triple Explode");
		add(list, "Gangxi Hat", "gangxi_hat", "Inflict Bleeding 10s", "Area Bleed Cloud", "Bigger Bleed Cloud");
		add(list, "Gangxi Robe", "gangxi_robe", "Increase Range", "Pull Spinning Enemies", "Grant Lifesteal on Hit");
		add(list, "Gumiho Ears", "gumiho_ears", "Instant Health 30% HP", "Get Invisible +5s", "Consume Gauge 1");
		add(list, "Hades Armor", "hades_armor", "Inflict Slowness", "Inflict Stun", "Inflict Wither");
		add(list, "Hercules Bow", "hercules_bow", "Inflict Slowness II", "Increase Range to 30", "Increase Range to 40");
		add(list, "Ice Man Armor", "iceman_armor", "Increase Scan Aim Sight", "Increase Maximum Targets", "Spread Icicle");
		add(list, "Ice Man Circlet", "ice_man_circlet", "Slow Freeze Area", "2x Ice Block", "3x Ice Block");
		add(list, "Jinrah Mask", "jinrah_mask", "Get Strength II 20s", "Get Resistance II 20s", "Not Consume Gauge");
		add(list, "Indian Stinger", "indian_stinger", "Pierce up to 3 Targets", "Multi-Shot and Piercing", "30% Chance to Summon Lingering Curse Area");
		add(list, "Kaito Hat", "kaito_hat", "Increase Area and Hit 2x Targets", "Increase Area and Hit 3x Targets", "Increase Area and Hit All Targets in Area");
		add(list, "Karna Bow", "karna_bow", "Increase Area to 15x15 and Arrows to 40", "Increase Area to 18x18 and Arrows to 50", "Explode Area When Duration Ends and Burn for 5s");
		add(list, "Laser Ears", "laser_ears", "Increase Scan Range", "Increase Disconnect Range", "Target up to 10 Enemies");
		add(list, "Laser Goggles", "laser_goggles", "Laser Range 30 Blocks", "Laser Range 40 Blocks", "Laser Range 50 Blocks");
		add(list, "Space Lord Hat", "space_lord_hat", "Shoot 2 Space Orbs", "Shoot 3 Space Orbs", "Shoot 4 Space Orbs");
		add(list, "Pharaoh Armor", "pharaoh_armor", "Inflict Weakness II", "Inflict Slowness II", "Increase Area Effect");
		add(list, "Pharaoh Helm", "pharaoh_helm", "Inflict Poison II", "Inflict Slowness II", "Inflict Mummified");
		add(list, "Slasher Sign", "slasher_sign", "Increase Range", "Knockup After", "Increase Area and Size");
		add(list, "Scientist Goggles", "scientist_goggles", "Unlock Stack 4", "Unlock Stack 5", "Unlock Stack 6");
		add(list, "Lich Head", "lich_head", "Explosion Inflicts Slowness II", "Explosion Inflicts Poison III", "+5 Maximum Summons");
		add(list, "Medic Helm", "medic_helm", "Heal Area", "Increase Heal Speed", "Instant Healing");
		add(list, "Priest Wing", "priest_wing", "Increase Buff Area", "Grant Absorption III for 30s", "Grant Resistance III for 10s");
		add(list, "Santa Costume", "santa_costume", "Extra Freeze Trap Chance and Slowness Effect", "Maximum Summon: 2", "Maximum Summon: 3");
		add(list, "Shadow Costume", "shadow_costume", "Get Invisible", "Inflict Darkness", "Multiple Target");
		add(list, "Stranger Circlet", "stranger_circlet", "Increase Scan Area", "Unlimited Target Lock", "Increase Turret Duration");
		add(list, "Succubus Costume", "succubus_costume", "Charm Resilience x2", "Charm Resilience x3", "Create Ring of Infatuation with AoE Spread");
		add(list, "Thunderbird Head", "thunderbird_head", "Maximum Summon: 2", "Maximum Summon: 3", "Increase Area Damage");
		add(list, "Translocator", "translocator", "Reduce Cooldown to 5s", "Get Night Vision", "Get Immune 3s");
		add(list, "Valkyrie Helm", "valkyrie_helm", "Grants Attack +10 Buff", "Grants Attack Skill +20%", "Grants Health +10");
		add(list, "Witch Robe", "witch_robe", "Increase Cat Vision Range", "Maximum Summon: 2", "Maximum Summon: 3");
		add(list, "Wizard Robe", "wizard_robe", "Increase Clone Duration by 5s", "Enemy Gets Stunned if Hit by Clone", "Clone Explodes After Duration Ends");
		add(list, "Zeus Circlet", "zeus_circlet", "Increase Circle Area", "Increase Thunder Strike", "Increase Thunder Wave to 5x");
		add(list, "Zhugeliang Lute", "zhuge_liang_lute", "Shoot 6 Arrows", "Shoot 12 Arrows in 6 Directions", "Shoot 24 Arrows in 24 Directions");
		// Sorting uses the lowercased name, so "Indian Stinger" lands before "Jinrah Mask"
		// although it is added later, and "Dr Spider Armor" precedes "Druid Armor" because a space
		// sorts before 'u'.
		list.sort(Comparator.comparing(entry -> entry.name.toLowerCase()));
		return list;
	}

	private static void add(List<EvoEntry> list, String name, String itemPath, String evo1, String evo2, String evo3) {
		list.add(new EvoEntry(name, itemPath, evo1, evo2, evo3));
	}

	private int closeX() {
		// Right-aligned with an 8 px margin: leftPos + 318 - 14 - 8 gives a box spanning x+296 to
		// x+310, and closeY puts it at y+8 to y+22.
		return this.leftPos + this.imageWidth - CLOSE_SIZE - 8;
	}

	private int closeY() {
		return this.topPos + 8;
	}

	private boolean isMouseOverClose(double mouseX, double mouseY) {
		int bx = this.closeX();
		int by = this.closeY();
		// Half-open bounds match exactly the 14x14 area that renderCloseButton fills.
		return mouseX >= bx && mouseX < bx + CLOSE_SIZE && mouseY >= by && mouseY < by + CLOSE_SIZE;
	}

	private void closeThisScreen() {
		// minecraft can still be null if the screen was never opened through the client, so the
		// check avoids a crash. Closing the container also closes the table's menu on the server.
		if (this.minecraft != null) {
			this.minecraft.player.closeContainer();
		}
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		// Icons are drawn after super.render so they sit over the panel, and the hovered entry is
		// kept until after the close button is drawn so the tooltip covers both.
		EvoEntry hovered = this.renderItems(guiGraphics, mouseX, mouseY);
		this.renderCloseButton(guiGraphics, mouseX, mouseY);

		// An item tooltip takes priority; the "Close" tooltip only shows when no cell is hovered.
		if (hovered != null) {
			guiGraphics.renderComponentTooltip(this.font, hovered.tooltip(), mouseX, mouseY);
		} else if (this.isMouseOverClose(mouseX, mouseY)) {
			guiGraphics.renderTooltip(this.font, Component.literal("Close"), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int x0 = this.leftPos;
		int y0 = this.topPos;
		int x1 = x0 + this.imageWidth;
		int y1 = y0 + this.imageHeight;

		// Nested fills form the frame: a 2 px dark edge, a 3 px light band, a 4 px dark band, then
		// a translucent black content area (alpha 0xCC) starting at y+28, below the two text
		// lines.
		guiGraphics.fill(x0, y0, x1, y1, 0xFF6E6E6E);
		guiGraphics.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFFC2C2C2);
		guiGraphics.fill(x0 + 5, y0 + 5, x1 - 5, y1 - 5, 0xFF4A4A4A);
		guiGraphics.fill(x0 + 9, y0 + 28, x1 - 9, y1 - 10, 0xCC000000);

		// The title and hint are drawn here in absolute coordinates, because renderLabels is left
		// empty.
		guiGraphics.drawString(this.font, Component.literal("Evolution Item List"), x0 + 12, y0 + 10, 0xFFFFFFFF, false);
		guiGraphics.drawString(this.font, Component.literal("Hover icon to view Evolution I - III."), x0 + 12, y0 + 20, 0xFFB0B0B0, false);
	}

	private EvoEntry renderItems(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int startX = this.leftPos + 15;
		int startY = this.topPos + 36;
		int cols = 9;
		EvoEntry hovered = null;

		for (int i = 0; i < EVO_ENTRIES.size(); i++) {
			EvoEntry entry = EVO_ENTRIES.get(i);
			// Row-major layout: index 10 gives col 1, row 1, so that cell's corner is at
			// (leftPos+46, topPos+61).
			int col = i % cols;
			int row = i / cols;
			int cellX = startX + col * CELL_W;
			int cellY = startY + row * CELL_H;

			// The whole 31x25 cell counts as hover, while the highlight is a 21x21 square from x+5
			// to x+26 that frames the 16 px icon drawn at x+7 to x+23.
			boolean over = mouseX >= cellX && mouseX < cellX + CELL_W && mouseY >= cellY && mouseY < cellY + CELL_H;
			if (over) {
				hovered = entry;
				guiGraphics.fill(cellX + 5, cellY, cellX + 26, cellY + 21, 0x55FFFFFF);
			}

			// The registry is queried every frame; when no alias resolves, no icon is drawn but
			// the cell still responds to hover and shows its tooltip.
			ItemStack stack = entry.stack();
			int iconX = cellX + 7;
			int iconY = cellY + 4;

			if (!stack.isEmpty()) {
				guiGraphics.renderItem(stack, iconX, iconY);
			}
		}

		// Cells do not overlap, so at most one entry matches; null means none is hovered.
		return hovered;
	}

	private void renderCloseButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int bx = this.closeX();
		int by = this.closeY();
		boolean hovered = this.isMouseOverClose(mouseX, mouseY);
		int border = hovered ? 0xFFFFFFFF : 0xFF2A2A2A;
		// Hovering brightens both the red fill and the border, from dark gray to white.
		int fill = hovered ? 0xFFB33A3A : 0xFF7A2A2A;

		guiGraphics.fill(bx, by, bx + CLOSE_SIZE, by + CLOSE_SIZE, border);
		guiGraphics.fill(bx + 1, by + 1, bx + CLOSE_SIZE - 1, by + CLOSE_SIZE - 1, fill);

		String xText = "X";
		// Integer division centres the glyph horizontally, rounding left by half a pixel when the
		// leftover width is odd; the y offset of 3 roughly centres the font height in the 14 px
		// box.
		int tx = bx + (CLOSE_SIZE - this.font.width(xText)) / 2;
		int ty = by + 3;
		guiGraphics.drawString(this.font, Component.literal(xText), tx, ty, 0xFFFFFFFF, false);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button (0) on the box closes the screen; returning true stops the base
		// class from also handling that click.
		if (button == 0 && this.isMouseOverClose(mouseX, mouseY)) {
			this.closeThisScreen();
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int key, int b, int c) {
		// 256 = tombol Escape
		if (key == 256) {
			// Escape goes through closeThisScreen instead of the base handling; every other key
			// falls through to super.
			this.closeThisScreen();
			return true;
		}
		return super.keyPressed(key, b, c);
	}

	/**
	 * Left empty so the base class draws neither the title nor the player inventory label over the
	 * grid.
	 */
	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	@Override
	public void init() {
		super.init();
	}

	/**
	 * Immutable record of one grid cell: the display name, the first registry path to try, and the
	 * three evolution texts.
	 */
	private static class EvoEntry {
		private final String name;
		private final String itemPath;
		private final String evo1;
		private final String evo2;
		private final String evo3;

		private EvoEntry(String name, String itemPath, String evo1, String evo2, String evo3) {
			this.name = name;
			this.itemPath = itemPath;
			this.evo1 = evo1;
			this.evo2 = evo2;
			this.evo3 = evo3;
		}

		/**
		 * Tries each alias in order and returns the first one registered under the lost_saga_item
		 * namespace; unknown ids resolve to AIR through getOptional, and when none match the
		 * result is ItemStack.EMPTY.
		 */
		private ItemStack stack() {
			String[] candidates = aliases(itemPath);
			for (String path : candidates) {
				Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse("lost_saga_item:" + path)).orElse(Items.AIR);
				if (item != Items.AIR) {
					return new ItemStack(item);
				}
			}
			return ItemStack.EMPTY;
		}

		// Nama registry alternatif yang dicoba berurutan
		private String[] aliases(String path) {
			// Only these six paths have alternatives; for example "thunderbird_head" tries
			// lost_saga_item:thunderbird_head and then lost_saga_item:thunderbird, and any other
			// path is tried alone.
			if (path.equals("bubble_costume")) return new String[]{"bubble_costume", "bubble_armor"};
			if (path.equals("ice_man_circlet")) return new String[]{"ice_man_circlet", "iceman_circlet"};
			if (path.equals("thunderbird_head")) return new String[]{"thunderbird_head", "thunderbird"};
			if (path.equals("zhuge_liang_lute")) return new String[]{"zhuge_liang_lute", "zhuge_liang"};
			if (path.equals("dr_spider_armor")) return new String[]{"dr_spider_armor", "dr_spider"};
			if (path.equals("iceman_armor")) return new String[]{"iceman_armor", "ice_man_armor"};
			return new String[]{path};
		}

		private String shortName() {
			// The first word, cut to 5 characters: "Thunderbird Head" gives "Thund"; the length
			// check covers a name made only of spaces, which splits into no parts.
			String[] parts = name.split(" ");
			String base = parts.length == 0 ? name : parts[0];
			return base.length() > 5 ? base.substring(0, 5) : base;
		}

		private List<Component> tooltip() {
			// A fresh list is built on every call: the name in bold gold (0xFFE6D46A), then one
			// gray line for each tier in order I, II, III.
			List<Component> lines = new ArrayList<>();
			lines.add(Component.literal(name).withStyle(style -> style.withColor(0xFFE6D46A).withBold(true)));
			lines.add(Component.literal("Evolution I: " + evo1).withStyle(style -> style.withColor(0xFFB8B8B8)));
			lines.add(Component.literal("Evolution II: " + evo2).withStyle(style -> style.withColor(0xFFB8B8B8)));
			lines.add(Component.literal("Evolution III: " + evo3).withStyle(style -> style.withColor(0xFFB8B8B8)));
			return lines;
		}
	}
}
