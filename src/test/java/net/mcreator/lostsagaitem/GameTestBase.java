package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.vertex.PoseStack;
import launcher.Launcher;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.BeforeEach;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Boots the mod once through the launcher, as the program does, and gives every test the same
 * player in a clean state: nothing held or worn, no effects, no saved data, full health, at the
 * spawn point, with no other entity in the level.
 */
public abstract class GameTestBase {
	protected static final Launcher GAME = Launcher.boot();

	/** Whether a Developer K came into the level since the last reset: its skill areas outlive it (see resetPlayer). */
	private static boolean bossCame;

	static {
		// The skill router drops a press within 20 ticks of game time 0, so time moves past that first.
		GAME.run("tick 20");
		NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> bossCame |= event.getEntity() instanceof DeveloperKEntity);
	}

	@BeforeEach
	void resetPlayer() {
		ServerPlayer player = player();
		player.closeContainer();
		Minecraft.getInstance().setScreen(null);
		run("release all");
		player.getInventory().clearContent();
		for (EquipmentSlot slot : EquipmentSlot.values())
			player.setItemSlot(slot, ItemStack.EMPTY);
		CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.getCurios().values().forEach(handler -> {
			for (int i = 0; i < handler.getSlots(); i++)
				handler.getStacks().setStackInSlot(i, ItemStack.EMPTY);
		}));
		// The other entities go before any tick, so none acts in the reset (an angry boss would still cast).
		discardOthers();
		// A boss's skill area (Shennong Horn: 200 ticks) lasts on without it, as in the game, until it runs out.
		if (bossCame)
			run("tick 200");
		bossCame = false;
		run("tick 2");
		player.removeAllEffects();
		// The client's copy of the player keeps its own data too (a set swap is decided there).
		for (CompoundTag data : List.of(player.getPersistentData(), Minecraft.getInstance().player.getPersistentData()))
			for (String key : new ArrayList<>(data.getAllKeys()))
				data.remove(key);
		// Modifiers whose owner's state was just cleared (a cast lock, a passive) would never be removed.
		for (AttributeInstance attribute : player.getAttributes().getAllInstances())
			for (AttributeModifier modifier : new ArrayList<>(attribute.getModifiers()))
				attribute.removeModifier(modifier.id());
		discardOthers(); // and what the ticks left behind
		// Blocks a test or a skill left behind (webs, snow, workstations, dug holes) go back to the flat level's stone and air.
		for (BlockPos pos : BlockPos.betweenClosed(-32, 56, -32, 32, 96, 32)) {
			Block flat = pos.getY() <= 63 ? Blocks.STONE : Blocks.AIR;
			if (level().getBlockState(pos).getBlock() != flat)
				level().setBlock(pos, flat.defaultBlockState(), 3);
		}
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.teleportTo(0.5, 64, 0.5);
		player.setDeltaMovement(0, 0, 0);
		player.setNoGravity(false);
		player.setForcedPose(null); // a cast lock's standing pose, whose lock data was just cleared
		player.setInvisible(false);
		player.clearFire();
		player.giveExperienceLevels(-player.experienceLevel);
		player.getInventory().selected = 0;
		level().getScoreboard().removePlayerFromTeam(player.getScoreboardName());
		player.fallDistance = 0;
		player.invulnerableTime = 0;
		player.setYRot(0); // facing +Z
		player.setXRot(0);
		BuiltInRegistries.ITEM.forEach(player.getCooldowns()::removeCooldown);
		// Gear sets a test unlocked are given back, so every test starts with one set.
		for (String slot : new String[] {"slot_asd", "slot_ad", "slot_as", "slot_medal"}) {
			int extra = CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.getStacksHandler(slot)).orElseThrow().getSlots() - 1;
			if (extra > 0)
				run("/curios remove " + slot + " " + player.getGameProfile().getName() + " " + extra);
		}
		fullGauge();
		// Two ticks: the first moves the player down onto the floor, the second sees it on the ground.
		run("tick 2");
	}

	private static void discardOthers() {
		List<Entity> others = new ArrayList<>();
		level().getAllEntities().forEach(others::add);
		others.stream().filter(entity -> entity != player()).forEach(Entity::discard);
	}

	/** Runs a launcher line; an exception thrown by the game while it runs fails the test. */
	protected static String run(String line) {
		String out = GAME.run(line);
		if (out.contains("An unexpected error occurred"))
			throw new AssertionError(line + " -> " + out);
		return out;
	}

	protected static ServerPlayer player() {
		return GAME.player();
	}

	protected static ServerLevel level() {
		return GAME.level();
	}

	/** Puts a mod item into the main hand and returns the stack there. */
	protected static ItemStack hold(String id) {
		run("equip mainhand lost_saga_item:" + id);
		return player().getMainHandItem();
	}

	/**
	 * Wears a mod item in the first gear set's curios slot of its kind: "slot_asd" armor, "slot_ad"
	 * helmet, "slot_as" accessory, "slot_medal" medal. Returns the worn stack.
	 */
	protected static ItemStack wear(String slotType, String id) {
		String answer = run("equip curios:" + slotType + ":0 lost_saga_item:" + id);
		if (!answer.startsWith("Put"))
			throw new AssertionError(answer);
		return CuriosApi.getCuriosInventory(player()).flatMap(inv -> inv.getStacksHandler(slotType)).orElseThrow().getStacks().getStackInSlot(0);
	}

	/** Sets the stack's GearLevel (and EvolutionLevel) custom data, as the gear's upgrades do. */
	protected static ItemStack level(ItemStack stack, int gearLevel, int evolutionLevel) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			tag.putInt("GearLevel", gearLevel);
			tag.putInt("EvolutionLevel", evolutionLevel);
		});
		return stack;
	}

	/** Presses a skill key ('Z' armor, 'X' helmet, 'C' accessory) and runs the ticks that carry it to the server. */
	protected static String pressSkill(char key) {
		String name = switch (key) {
			case 'Z' -> "Armor Skill (Z)";
			case 'X' -> "Helmet Skill (X)";
			default -> "Accessory Skill (C)";
		};
		return run("key " + name) + "\n" + run("tick 2");
	}

	/** Spawns an entity type at an offset from the player and returns it. */
	protected static Entity spawn(String entityId, double dx, double dy, double dz) {
		ServerPlayer player = player();
		String answer = run("spawn " + entityId + " " + (player.getX() + dx) + " " + (player.getY() + dy) + " " + (player.getZ() + dz));
		int id = Integer.parseInt(answer.replaceAll("(?s).*\\(id (\\d+)\\).*", "$1"));
		return level().getEntity(id);
	}

	/** Fills the skill gauge to its maximum (it persists between tests and regenerates slowly). */
	static void fullGauge() {
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(LostSagaGaugeHandler.getMaxGauge(player()));
	}

	static double gauge() {
		return player().getAttributeValue(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER);
	}

	static CompoundTag data() {
		return player().getPersistentData();
	}

	/** A mob of a vanilla type standing dz blocks in front of the player, who faces +Z. */
	static LivingEntity mobAhead(String type, double dz) {
		return (LivingEntity) spawn("minecraft:" + type, 0, 0, dz);
	}

	/** Wears a gear item at a gear level and evolution level. */
	static ItemStack wearAt(String slotType, String id, int gearLevel, int evo) {
		return level(wear(slotType, id), gearLevel, evo);
	}

	/** Takes the first gear set's item of a curios slot type off (the launcher has no line for it). */
	static void takeOff(String slotType) {
		CuriosApi.getCuriosInventory(player()).flatMap(inv -> inv.getStacksHandler(slotType)).orElseThrow().getStacks().setStackInSlot(0, ItemStack.EMPTY);
	}

	/**
	 * The tooltip lines the client draws for a carried stack, through the launcher's "tooltip" line with the
	 * inventory open. A stack not carried is put into a free slot for the look (no line makes a stack with
	 * custom data) and taken out after.
	 */
	static List<String> tooltip(ItemStack stack) {
		Inventory inventory = player().getInventory();
		int slot = 0;
		while (slot < inventory.getContainerSize() && inventory.getItem(slot) != stack)
			slot++;
		boolean placed = slot == inventory.getContainerSize();
		if (placed)
			inventory.setItem(slot = inventory.getFreeSlot(), stack);
		boolean opened = Minecraft.getInstance().screen == null;
		if (opened)
			run("inventory");
		if (!ItemStack.matches(Minecraft.getInstance().player.getInventory().getItem(slot), stack))
			run("tick 1"); // the client's copy follows the server's inventory on the next tick
		String out = run("tooltip " + slot);
		if (opened)
			run("press escape");
		if (placed)
			inventory.setItem(slot, ItemStack.EMPTY);
		return out.lines().dropWhile(line -> !line.equals("Tooltip:")).skip(1).takeWhile(line -> line.startsWith("  ")).map(line -> line.substring(2)).toList();
	}

	static <T extends Entity> List<T> near(Class<T> type, double radius) {
		return level().getEntitiesOfClass(type, player().getBoundingBox().inflate(radius));
	}

	static int messageMark() {
		return player().receivedMessages().size();
	}

	static void emptyGauge() {
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(0);
	}

	static double attr(Holder<Attribute> attribute) {
		return player().getAttributeValue(attribute);
	}

	/** How many of a mod item the player carries in the main inventory. */
	static int carried(String id) {
		return player().getInventory().items.stream().filter(s -> s.is(item(id))).mapToInt(ItemStack::getCount).sum();
	}

	/** A mob of a vanilla type standing still (no AI of its own) dz blocks in front of the player, who faces +Z. */
	static Mob stillMob(String type, double dz) {
		Mob mob = (Mob) mobAhead(type, dz);
		mob.setNoAi(true);
		return mob;
	}

	/** Spawns a mod entity dz blocks ahead of the player and gives it the player as owner under a key (none if null). */
	static Entity owned(String id, double dz, String ownerKey) {
		Entity entity = spawn("lost_saga_item:" + id, 0, 0, dz);
		if (ownerKey != null)
			entity.getPersistentData().putUUID(ownerKey, player().getUUID());
		return entity;
	}

	/** A right click on an entity with the main hand, through the launcher's "use <entity id>" line; its answer, without the messages that follow. */
	static String rightClick(Entity entity) {
		return run("use " + entity.getId()).lines().findFirst().orElse("");
	}

	/** /lsmod devk at a level, as an operator types it; the boss stands 4 blocks in front of the player. */
	static DeveloperKEntity devk(int level) {
		run("/lsmod devk " + level);
		DeveloperKEntity devk = near(DeveloperKEntity.class, 2).get(0);
		devk.teleportTo(0.5, 64, 4.5);
		return devk;
	}

	/** Whether the Berserk Armor's rage is on. */
	static boolean raging() {
		return player().hasEffect(LostSagaItemModMobEffects.NEW_BERSERK);
	}

	/** The Peso in the player's wallet. */
	static int peso() {
		return data().getInt("LostSagaPeso");
	}

	/** Unlocks a second medal slot with a Medal Slot item, as a player does, and wears a medal there. */
	static void secondMedal(String id) {
		hold("medal_slot");
		run("use");
		run("equip curios:slot_medal:1 lost_saga_item:" + id);
	}

	/** Unlocks a second gear set (a gear slot item adds one slot of each set-indexed kind). */
	static void unlockSecondSet() {
		hold("gear_slot");
		run("use");
	}

	/** The open screen, as the launcher's "screen" line shows it. */
	@SuppressWarnings("unchecked")
	static <T extends Screen> T screen() {
		run("screen");
		return (T) Minecraft.getInstance().screen;
	}

	/** A left click at a point of a container screen, given from its top-left corner, through the launcher's "click" line. */
	static String click(AbstractContainerScreen<?> screen, int dx, int dy) {
		return run("click " + (screen.getGuiLeft() + dx) + " " + (screen.getGuiTop() + dy));
	}

	/** A left click on the open screen's widget or drawn text with that text, through the launcher's "click" line. */
	static String button(String text) {
		return run("click " + text);
	}

	/** A menu button id sent to the server as a client would send it; for what no widget sends (a forged click). */
	static void button(int id) {
		Minecraft.getInstance().gameMode.handleInventoryButtonClick(player().containerMenu.containerId, id);
	}

	/** Posts the entity renderer's Pre event, as the renderer does when it draws the entity into those buffers; answers whether it came back cancelled. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static boolean renderCancelled(LivingEntity entity, MultiBufferSource buffers) {
		LivingEntityRenderer renderer = (LivingEntityRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
		return NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre(entity, renderer, 0, new PoseStack(), buffers, 15728880)).isCanceled();
	}

	/** The texts the client's last frame drew. */
	static List<String> drawn() {
		return Minecraft.getInstance().gameRenderer.getLastFrame().drawnText();
	}

	/**
	 * Pours a water bucket onto the floor in front of the player, looking 30° down: a rod cast from there lands in it
	 * (the next reset takes the water away with the other blocks left behind).
	 */
	static void pondAhead() {
		run("equip mainhand minecraft:water_bucket");
		run("turn 0 30");
		run("use");
	}

	/** Wears the gear in the first set (the gauge is full) and presses its key. */
	static void cast(String slotType, String id, char key) {
		wear(slotType, id);
		pressSkill(key);
	}

	static boolean hurt(LivingEntity mob) {
		return mob.getHealth() < mob.getMaxHealth() || !mob.isAlive();
	}

	/** Runs up to the given number of ticks, one at a time, until the condition holds; answers whether it did. */
	static boolean within(int ticks, BooleanSupplier condition) {
		for (int i = 0; i < ticks; i++) {
			if (condition.getAsBoolean())
				return true;
			run("tick 1");
		}
		return condition.getAsBoolean();
	}

	/** The entities within radius of the player that carry a scoreboard tag. */
	static List<Entity> tagged(String tag, double radius) {
		return near(Entity.class, radius).stream().filter(e -> e.getTags().contains(tag)).toList();
	}

	protected static Item item(String id) {
		return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", id));
	}

	/** The texts of the messages the player got from the index on. */
	protected static List<String> messagesFrom(int index) {
		List<Component> all = player().receivedMessages();
		return all.subList(Math.min(index, all.size()), all.size()).stream().map(Component::getString).toList();
	}

	/** Places a block at x y z as a player does: the block item in the main hand, used on the top face of the block below. */
	static void place(String id, int x, int y, int z) {
		run("equip mainhand " + id);
		run("use " + x + " " + (y - 1) + " " + z);
	}

	/** Moves an inventory slot's stack into a slot of the open container screen, as the mouse picks it up and puts it down. */
	static void clickInto(int inventorySlot, int menuSlot) {
		run("tick 1"); // the client's copy follows the server's inventory on the next tick
		List<net.minecraft.world.inventory.Slot> slots = player().containerMenu.slots;
		int from = slots.indexOf(slots.stream().filter(s -> s.container instanceof Inventory && s.getContainerSlot() == inventorySlot).findFirst().orElseThrow());
		run("click slot " + from);
		run("click slot " + menuSlot);
	}
}
