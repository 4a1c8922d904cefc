// Stand-in for the host's launcher (the program start): written from this mod's calls, not the real host.
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

// The program's start: loads the mod, starts a server with one flat level and one operator
// player, sets up the client that mirrors that player, then runs typed lines. A line is one of
// the mod's commands ("/lsmod ...") or one of the player's actions below; what it produced is
// printed. A wrong line is answered with the host's error text.
public final class Launcher {
    private static final String HELP = "Lines: /<command> | give <item> [count] | equip <head|chest|legs|feet|mainhand|offhand|curios:<slot>[:index]> <item>"
            + " | use [x y z | nearest | <entity id>] | attack [nearest|<entity id>|<uuid>] | key <key mapping> | inventory | tick [n] | spawn <entity> [x y z] | status | help | quit"
            + ScreenLines.HELP + InputLines.HELP + WorldLines.HELP;
    private static Launcher instance;

    static {
        // The event bus logs through log4j's API; without this it complains at start that no logging backend is present.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final List<String> bootReport;
    private final MinecraftServer server;
    private final UUID playerId;
    private int messagesShown;
    private ServerPlayer shownTo;

    public static synchronized Launcher boot() {
        if (instance == null)
            instance = new Launcher();
        return instance;
    }

    private Launcher() {
        Bootstrap.bootStrap();
        List<String> report = new ArrayList<>(ModLoader.loadMods());
        server = MinecraftServer.create();
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        server.setSingleplayerProfile(profile);
        ServerPlayer player = server.getPlayerList().placeNewPlayer(profile);
        playerId = player.getUUID();
        server.getPlayerList().op(player.getGameProfile());
        Minecraft.getInstance().joinWorld(player);
        report.add("Server started: 1 level, player " + player.getGameProfile().getName() + " (operator) at " + blockPos(player));
        bootReport = List.copyOf(report);
        messagesShown = player.receivedMessages().size();
        shownTo = player;
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = boot();
        launcher.bootReport.forEach(System.out::println);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String trimmed = line.trim();
            if (trimmed.equals("quit") || trimmed.equals("exit"))
                break;
            String out = launcher.run(trimmed);
            if (!out.isEmpty())
                System.out.println(out);
        }
        ServerLifecycleHooks.handleServerStopping(launcher.server);
    }

    public List<String> bootReport() {
        return bootReport;
    }

    // The level the player is in.
    public ServerLevel level() {
        return player().serverLevel();
    }

    // The player's current entity (a respawn replaces it).
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(playerId);
    }

    // Runs one typed line and returns what it printed: its own answer, then the messages the player got meanwhile.
    public String run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty())
            return "";
        List<String> out = new ArrayList<>();
        try {
            String answer = dispatch(trimmed);
            if (answer != null && !answer.isEmpty())
                out.add(answer);
        } catch (LineError e) {
            out.add(e.getMessage());
        } catch (VirtualMachineError e) {
            throw e;
        } catch (Throwable e) {
            out.add("An unexpected error occurred trying to execute that command: " + e);
        }
        List<Component> messages = player().receivedMessages();
        if (player() != shownTo)
            messagesShown = 0; // a respawned or rejoined player starts a new list
        shownTo = player();
        for (int i = messagesShown; i < messages.size(); i++)
            out.add(messages.get(i).getString());
        messagesShown = messages.size();
        return String.join("\n", out);
    }

    private String dispatch(String line) {
        ServerPlayer player = player();
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(1));
            return "";
        }
        String[] words = line.split("\\s+");
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        return switch (words[0].toLowerCase(Locale.ROOT)) {
            case "give" -> give(player, args);
            case "equip" -> equip(player, args);
            case "use" -> use(player, args);
            case "attack" -> attack(player, args);
            case "key" -> key(line.substring(words[0].length()).trim());
            case "inventory" -> inventory();
            case "tick" -> tick(args);
            case "spawn" -> spawn(player, args);
            case "status" -> status(player);
            case "help" -> HELP;
            default -> other(words[0].toLowerCase(Locale.ROOT), args, line);
        };
    }

    // The lines of the screens, the held keys and moves, and the world and life; each answers null to a word not its own.
    private String other(String word, String[] args, String line) {
        String answer = ScreenLines.run(this, word, args, line);
        if (answer == null)
            answer = InputLines.run(this, word, args, line);
        if (answer == null)
            answer = WorldLines.run(this, word, args, line);
        return answer != null ? answer : incomplete(line);
    }

    static String incomplete(String line) {
        return "Unknown or incomplete command, see below for error\n" + line + "<--[HERE]";
    }

    static Item item(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        Item item = location == null ? null : BuiltInRegistries.ITEM.get(location);
        if (item == null || item == Items.AIR)
            throw new LineError("Unknown item '" + id + "'");
        return item;
    }

    private String give(ServerPlayer player, String[] args) {
        if (args.length < 1)
            return incomplete("give");
        Item item = item(args[0]);
        int count = args.length > 1 ? parseInt(args[1], 1, 6400) : 1;
        ItemStack stack = new ItemStack(item, count);
        Component name = stack.getHoverName();
        if (!player.getInventory().add(stack))
            player.drop(stack, false);
        return "Gave " + count + " [" + name.getString() + "] to " + player.getGameProfile().getName();
    }

    private String equip(ServerPlayer player, String[] args) {
        if (args.length < 2)
            return incomplete("equip");
        ItemStack stack = new ItemStack(item(args[1]));
        String slot = args[0].toLowerCase(Locale.ROOT);
        if (slot.startsWith("curios:")) {
            String[] parts = slot.split(":");
            if (parts.length < 2)
                return incomplete("equip " + slot);
            int index = parts.length > 2 ? parseInt(parts[2], 0, Integer.MAX_VALUE) : 0;
            ICurioStacksHandler handler = CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.getStacksHandler(parts[1]))
                    .orElseThrow(() -> new LineError("Unknown slot type " + parts[1]));
            if (index >= handler.getSlots())
                throw new LineError("Slot " + parts[1] + " has " + handler.getSlots() + " slot(s); index " + index + " is locked");
            if (!handler.getStacks().isItemValid(index, stack))
                throw new LineError("Slot " + parts[1] + " refuses [" + stack.getHoverName().getString() + "]: it is not in the item tag curios:" + parts[1]);
            handler.getStacks().setStackInSlot(index, stack);
            return "Put [" + stack.getHoverName().getString() + "] into curios slot " + parts[1] + ":" + index;
        }
        EquipmentSlot equipmentSlot;
        try {
            equipmentSlot = EquipmentSlot.byName(slot);
        } catch (IllegalArgumentException e) {
            throw new LineError("Unknown slot '" + slot + "'");
        }
        player.setItemSlot(equipmentSlot, stack);
        return "Put [" + stack.getHoverName().getString() + "] into " + equipmentSlot.getName();
    }

    // Right click with the main hand: in the air, on an entity, or on the top face of the block at x y z. The
    // client acts first, then the server, as the host does.
    private String use(ServerPlayer player, String[] args) {
        Minecraft minecraft = Minecraft.getInstance();
        String used = describe(player.getMainHandItem());
        if (args.length == 0) {
            InteractionResult clientResult = minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
            if (player.getMainHandItem().isEmpty()) // an empty hand sends the server nothing
                return "Used " + used + ": " + clientResult;
            return "Used " + used + ": " + player.gameMode.useItem(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        }
        if (args.length == 1) {
            Entity target = findTarget(player, args[0]);
            if (target == null)
                throw new LineError("No entity was found");
            return "Used " + used + " on " + target.getName().getString() + ": " + player.interactOn(target, InteractionHand.MAIN_HAND);
        }
        if (args.length < 3)
            return incomplete("use " + String.join(" ", args));
        BlockPos pos = new BlockPos(parseInt(args[0], -30000000, 30000000), parseInt(args[1], -2048, 2048), parseInt(args[2], -30000000, 30000000));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0.0, 0.5, 0.0), Direction.UP, pos, false);
        InteractionResult clientResult = minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, hit);
        InteractionResult result = player.gameMode.useItemOn(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        // Neither the block nor the item took the click on the block: the client goes on to use the item, as in the air.
        if (clientResult == InteractionResult.PASS && result == InteractionResult.PASS) {
            minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
            result = player.gameMode.useItem(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        }
        return "Used " + used + " on " + BuiltInRegistries.BLOCK.getKey(level().getBlockState(pos).getBlock()) + " at " + args[0] + " " + args[1] + " "
                + args[2] + ": " + result;
    }

    private String attack(ServerPlayer player, String[] args) {
        Entity target = findTarget(player, args.length == 0 ? "nearest" : args[0]);
        Minecraft minecraft = Minecraft.getInstance();
        // The client's click swings the arm whether or not it hits (the server player swings with it).
        player.swing(InteractionHand.MAIN_HAND);
        if (target == null) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(minecraft.player));
            return "Swung at nothing";
        }
        player.attack(target);
        String health = target instanceof LivingEntity living ? " (health " + fmt(living.getHealth()) + "/" + fmt(living.getMaxHealth())
                + (living.isAlive() ? "" : ", dead") + ")" : "";
        return "Attacked " + target.getName().getString() + health;
    }

    Entity findTarget(ServerPlayer player, String which) {
        List<Entity> near = level().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(6.0), e -> e != player && e.isAlive());
        if (which.equals("nearest"))
            return near.stream().filter(e -> e instanceof LivingEntity).min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElse(null);
        for (Entity e : level().getAllEntities()) {
            if (e == player || !e.isAlive())
                continue;
            if (e.getStringUUID().equals(which) || String.valueOf(e.getId()).equals(which))
                return e;
        }
        ResourceLocation type = ResourceLocation.tryParse(which);
        return near.stream().filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(type))
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElseThrow(() -> new LineError("No entity was found"));
    }

    private String key(String name) {
        if (name.isEmpty())
            return incomplete("key");
        if (!Minecraft.getInstance().pressKey(name))
            throw new LineError("Unknown key mapping '" + name + "'");
        return "Pressed " + name + " (the next client tick sees it)";
    }

    // Opens the inventory screen, as its key does, and lists what the player carries with the cooldown left on each item.
    private String inventory() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new InventoryScreen(minecraft.player));
        return "Opened the inventory\n" + carried(player());
    }

    private String carried(ServerPlayer player) {
        List<String> inventory = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty())
                continue;
            int cooldown = player.getCooldowns().ticksLeft(stack.getItem());
            inventory.add(i + "=" + describe(stack) + (cooldown > 0 ? " (cooldown " + cooldown + " t)" : ""));
        }
        return "Inventory: " + (inventory.isEmpty() ? "empty" : String.join(", ", inventory));
    }

    private String tick(String[] args) {
        int n = args.length > 0 ? parseInt(args[0], 1, 100000) : 1;
        for (int i = 0; i < n; i++)
            tickOnce();
        return "Ran " + n + " tick(s); game time " + level().getGameTime();
    }

    // One server tick, then one client tick; payload work queued for each side runs first.
    public void tickOnce() {
        PacketDistributor.runQueuedWork(PacketFlow.SERVERBOUND);
        server.tickServer();
        PacketDistributor.runQueuedWork(PacketFlow.CLIENTBOUND);
        Minecraft.getInstance().tick();
    }

    private String spawn(ServerPlayer player, String[] args) {
        if (args.length < 1)
            return incomplete("spawn");
        ResourceLocation id = ResourceLocation.tryParse(args[0]);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null)
            throw new LineError("Can't find element '" + args[0] + "' of type 'minecraft:entity_type'");
        Entity entity = type.create(level());
        if (entity == null)
            throw new LineError("Unable to summon entity");
        double x = args.length >= 4 ? Double.parseDouble(args[1]) : player.getX() + 2;
        double y = args.length >= 4 ? Double.parseDouble(args[2]) : player.getY();
        double z = args.length >= 4 ? Double.parseDouble(args[3]) : player.getZ();
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        if (!level().addFreshEntity(entity))
            throw new LineError("Unable to summon entity");
        return "Summoned new " + entity.getName().getString() + " (id " + entity.getId() + ") at " + fmt(x) + " " + fmt(y) + " " + fmt(z);
    }

    private String status(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        out.add(player.getGameProfile().getName() + " at " + blockPos(player) + ", health " + fmt(player.getHealth()) + "/" + fmt(player.getMaxHealth())
                + ", food " + player.getFoodData().getFoodLevel() + ", level " + player.experienceLevel + ", game time " + level().getGameTime());
        List<String> effects = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects())
            effects.add(effect.getEffect().getRegisteredName() + " " + (effect.getAmplifier() + 1) + " (" + effect.getDuration() + " t)");
        out.add("Effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        List<String> attributes = new ArrayList<>();
        for (AttributeInstance attribute : player.getAttributes().getAllInstances()) {
            Attribute type = attribute.getAttribute().value();
            if (!attribute.getModifiers().isEmpty() || BuiltInRegistries.ATTRIBUTE.getKey(type).getNamespace().equals("lost_saga_item"))
                attributes.add(BuiltInRegistries.ATTRIBUTE.getKey(type).getPath() + " " + fmt(attribute.getValue()));
        }
        out.add("Attributes: " + (attributes.isEmpty() ? "default" : String.join(", ", attributes)));
        List<String> slots = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (!player.getItemBySlot(slot).isEmpty())
                slots.add(slot.getName() + "=" + describe(player.getItemBySlot(slot)));
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.getCurios().forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++)
                slots.add("curios:" + id + ":" + i + "=" + describe(handler.getStacks().getStackInSlot(i)));
        }));
        out.add("Slots: " + String.join(", ", slots));
        out.add(carried(player));
        List<Component> messages = player.receivedMessages();
        out.add("Messages: " + messages.size() + (messages.isEmpty() ? "" : ", last: " + messages.get(messages.size() - 1).getString()));
        messagesShown = messages.size();
        List<String> near = new ArrayList<>();
        for (Entity e : level().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(16.0), e -> e != player))
            near.add(e.getName().getString() + " #" + e.getId() + " at " + blockPos(e)
                    + (e instanceof LivingEntity living ? " health " + fmt(living.getHealth()) : ""));
        out.add("Entities near: " + (near.isEmpty() ? "none" : String.join(", ", near)));
        if (Minecraft.getInstance().screen != null)
            out.add("Screen: " + Minecraft.getInstance().screen.getClass().getSimpleName());
        return String.join("\n", out);
    }

    static String describe(ItemStack stack) {
        if (stack.isEmpty())
            return "empty";
        return (stack.getCount() > 1 ? stack.getCount() + " " : "") + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    static String blockPos(Entity e) {
        return e.getBlockX() + " " + e.getBlockY() + " " + e.getBlockZ();
    }

    static String fmt(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    static int parseInt(String text, int min, int max) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new LineError("Invalid integer '" + text + "'");
        }
        if (value < min)
            throw new LineError("Integer must not be less than " + min + ", found " + value);
        if (value > max)
            throw new LineError("Integer must not be more than " + max + ", found " + value);
        return value;
    }

    // A line that cannot run; its message is the answer.
    static final class LineError extends RuntimeException {
        LineError(String message) {
            super(message, null, false, false);
        }
    }
}
