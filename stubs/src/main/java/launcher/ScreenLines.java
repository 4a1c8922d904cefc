// Stand-in for the host's player input (part of the launcher, the program start): written from this mod's calls, not the real host.
package launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

// The player's mouse and keyboard on the open screen, through the calls the host's mouse and keyboard
// handlers make: mouseClicked/mouseReleased, mouseScrolled, keyPressed/charTyped/keyReleased. Positions
// are the screen's own (GUI-scaled) coordinates; the cursor stays where it was last put, so the frames
// drawn after a click or a hover see it there. A click moves the cursor and draws a frame before it presses.
final class ScreenLines {
    static final String HELP = " | screen | click <x y | slot <n> | widget <n> | text> [right] | hover <x y | slot <n> | widget <n> | text>"
            + " | scroll <up|down> [n] | type <text> | press <escape|enter|backspace|tab|delete|left|right|up|down|home|end|space|letter|digit>"
            + " | tooltip <inventory slot>";
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", 256), Map.entry("enter", 257), Map.entry("tab", 258),
            Map.entry("backspace", 259), Map.entry("delete", 261), Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264),
            Map.entry("up", 265), Map.entry("home", 268), Map.entry("end", 269), Map.entry("space", 32));
    private static final int PRESS = 1;
    private static final int RELEASE = 0;

    private ScreenLines() {
    }

    // Runs a line whose first word is this part's; null when the word is not.
    static String run(Launcher launcher, String word, String[] args, String line) {
        return switch (word) {
            case "screen" -> list(open());
            case "click" -> click(args);
            case "hover" -> hover(args);
            case "scroll" -> scroll(args);
            case "type" -> type(line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1));
            case "press" -> press(args);
            case "tooltip" -> tooltip(args);
            default -> null;
        };
    }

    private static Screen open() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null)
            throw new Launcher.LineError("No screen is open");
        return screen;
    }

    // One frame drawn as the client draws it, with the cursor where it is.
    private static GuiGraphics frame() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gameRenderer.render(DeltaTracker.ONE);
        return minecraft.gameRenderer.getLastFrame();
    }

    private static String list(Screen screen) {
        GuiGraphics frame = frame();
        List<String> out = new ArrayList<>();
        double[] cursor = cursor();
        out.add("Screen: " + screen.getClass().getSimpleName() + " \"" + plain(screen.getTitle().getString()) + "\" " + screen.width + "x" + screen.height
                + ", cursor at " + point(cursor[0], cursor[1]));
        List<String> widgets = new ArrayList<>();
        List<? extends GuiEventListener> children = screen.children();
        for (int i = 0; i < children.size(); i++) {
            if (!(children.get(i) instanceof AbstractWidget widget))
                continue;
            String text = widget instanceof EditBox box ? "\"" + box.getValue() + "\" (" + plain(widget.getMessage().getString()) + ")"
                    : "\"" + plain(widget.getMessage().getString()) + "\"";
            double[] at = centre(widget);
            widgets.add(i + " " + widget.getClass().getSimpleName() + " " + text + " at " + point(at[0], at[1])
                    + (widget.visible ? "" : " hidden") + (widget.active ? "" : " inactive") + (widget.isFocused() ? " focused" : ""));
        }
        out.add("Widgets: " + (widgets.isEmpty() ? "none" : String.join(" | ", widgets)));
        if (screen instanceof AbstractContainerScreen<?> container) {
            List<String> slots = new ArrayList<>();
            List<Slot> menuSlots = container.getMenu().slots;
            for (int i = 0; i < menuSlots.size(); i++) {
                Slot slot = menuSlots.get(i);
                double[] at = centre(container, slot);
                if (slot.isActive() && at[0] >= 0 && at[1] >= 0 && at[0] < screen.width && at[1] < screen.height) // the slots a screen hides lie outside it
                    slots.add(i + " at " + point(at[0], at[1]) + " " + Launcher.describe(slot.getItem())
                            + (slot.container instanceof Inventory ? " (inventory " + slot.getContainerSlot() + ")" : ""));
            }
            out.add("Slots: " + (slots.isEmpty() ? "none" : String.join(" | ", slots)));
            out.add("Carried: " + Launcher.describe(container.getMenu().getCarried()));
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < frame.drawnText().size(); i++) {
            float[] box = frame.drawnAt().get(i);
            texts.add("\"" + plain(frame.drawnText().get(i)) + "\" at " + point((box[0] + box[2]) / 2, (box[1] + box[3]) / 2));
        }
        out.add("Texts: " + (texts.isEmpty() ? "none" : String.join(" | ", texts)));
        out.add(tooltips(frame));
        return String.join("\n", out);
    }

    private static String click(String[] args) {
        Screen screen = open();
        boolean right = args.length > 0 && args[args.length - 1].equalsIgnoreCase("right");
        double[] at = target(screen, right ? java.util.Arrays.copyOf(args, args.length - 1) : args);
        int button = right ? 1 : 0;
        // The pointer moves there first, and a frame is drawn with it there before the button goes down.
        moveTo(at);
        frame();
        // The screen gets the press straight from this call, so no NeoForge mouse-button screen or
        // input events are posted around it, unlike Minecraft's mouse handler running under
        // NeoForge, which posts them before and after the screen sees the click.
        boolean taken = screen.mouseClicked(at[0], at[1], button);
        Screen now = Minecraft.getInstance().screen;
        if (now != null)
            now.mouseReleased(at[0], at[1], button);
        return "Clicked " + (right ? "right " : "") + "at " + point(at[0], at[1]) + (taken ? "" : " (nothing there took it)") + after(screen);
    }

    private static String hover(String[] args) {
        double[] at = target(open(), args);
        moveTo(at);
        return "Cursor at " + point(at[0], at[1]) + "\n" + tooltips(frame());
    }

    // The wheel turns where the cursor is; up scrolls toward the top of a list.
    private static String scroll(String[] args) {
        Screen screen = open();
        if (args.length < 1 || !(args[0].equalsIgnoreCase("up") || args[0].equalsIgnoreCase("down")))
            return Launcher.incomplete("scroll " + String.join(" ", args));
        int times = args.length > 1 ? Launcher.parseInt(args[1], 1, 100) : 1;
        double[] at = cursor();
        double amount = args[0].equalsIgnoreCase("up") ? 1.0 : -1.0;
        for (int i = 0; i < times && Minecraft.getInstance().screen != null; i++)
            Minecraft.getInstance().screen.mouseScrolled(at[0], at[1], 0.0, amount);
        return "Scrolled " + args[0].toLowerCase(Locale.ROOT) + " " + times + " at " + point(at[0], at[1]) + after(screen);
    }

    // Each character as the keyboard sends it: its key goes down, the character is typed, the key comes up.
    private static String type(String text) {
        Screen screen = open();
        if (text.isEmpty())
            return Launcher.incomplete("type");
        int typed = 0;
        for (char c : text.toCharArray()) {
            if (Minecraft.getInstance().screen == null)
                break;
            // Only a space or an ASCII letter or digit has a key pressed and released around it
            // here. Any other character, punctuation included, reaches the screen through
            // charTyped alone, whereas a real keyboard also presses a key for it.
            int key = c == ' ' ? 32 : Character.isLetterOrDigit(c) && c < 128 ? Character.toUpperCase(c) : -1;
            if (key >= 0)
                key(key, PRESS);
            if (Minecraft.getInstance().screen != null)
                Minecraft.getInstance().screen.charTyped(c, 0);
            if (key >= 0)
                key(key, RELEASE);
            typed++;
        }
        return "Typed \"" + text.substring(0, typed) + "\"" + (typed < text.length() ? " (the rest found no screen)" : "") + after(screen);
    }

    private static String press(String[] args) {
        Screen screen = open();
        if (args.length < 1)
            return Launcher.incomplete("press");
        String name = args[0].toLowerCase(Locale.ROOT);
        Integer key = KEYS.get(name);
        if (key == null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) && name.charAt(0) < 128)
            key = (int) Character.toUpperCase(name.charAt(0));
        if (key == null)
            throw new Launcher.LineError("Unknown key '" + args[0] + "'");
        key(key, PRESS);
        key(key, RELEASE);
        return "Pressed " + name + after(screen);
    }

    // A key going down or up reaches the open screen, then the key input event, as the host's keyboard handler sends them.
    private static void key(int key, int action) {
        Screen screen = Minecraft.getInstance().screen;
        // Scancode and modifiers are always 0 here, so Shift, Control and the like never reach the
        // screen or the key event. Minecraft's keyboard handler instead passes the key's own
        // scancode and the modifier bits that are being held.
        if (screen != null && action == PRESS)
            screen.keyPressed(key, 0, 0);
        else if (screen != null)
            screen.keyReleased(key, 0, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, 0));
    }

    // The tooltip the client draws while the cursor rests on the open screen's slot for that inventory slot.
    private static String tooltip(String[] args) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null)
            throw new Launcher.LineError("No screen is open: a tooltip shows over a slot of an open screen, such as the inventory's");
        if (args.length < 1)
            return Launcher.incomplete("tooltip");
        int index = Launcher.parseInt(args[0], 0, Minecraft.getInstance().player.getInventory().getContainerSize() - 1);
        if (!(screen instanceof AbstractContainerScreen<?> container))
            throw new Launcher.LineError("The open screen has no slots");
        List<Slot> slots = container.getMenu().slots;
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.isActive() && slot.container instanceof Inventory && slot.getContainerSlot() == index) {
                moveTo(centre(container, slot));
                return "Inventory slot " + index + " (screen slot " + i + "): " + Launcher.describe(slot.getItem()) + "\n" + tooltips(frame());
            }
        }
        throw new Launcher.LineError("The open screen shows no inventory slot " + index);
    }

    private static String tooltips(GuiGraphics frame) {
        if (frame.tooltips().isEmpty())
            return "Tooltip: none";
        List<String> out = new ArrayList<>();
        out.add("Tooltip:");
        for (List<String> tooltip : frame.tooltips())
            tooltip.forEach(line -> out.add("  " + line));
        return String.join("\n", out);
    }

    // Where a click or hover lands: x y, the middle of a menu slot or a widget, or the middle of the widget or drawn text with that text.
    private static double[] target(Screen screen, String[] args) {
        if (args.length == 0)
            throw new Launcher.LineError("Unknown or incomplete target: give x y, slot <n>, widget <n> or a text on the screen");
        if (args.length == 2 && number(args[0]) && number(args[1]))
            return new double[] {Double.parseDouble(args[0]), Double.parseDouble(args[1])};
        if (args.length == 2 && args[0].equalsIgnoreCase("slot")) {
            if (!(screen instanceof AbstractContainerScreen<?> container))
                throw new Launcher.LineError("The open screen has no slots");
            return centre(container, container.getMenu().slots.get(Launcher.parseInt(args[1], 0, container.getMenu().slots.size() - 1)));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("widget")) {
            int index = Launcher.parseInt(args[1], 0, Math.max(0, screen.children().size() - 1));
            if (index >= screen.children().size() || !(screen.children().get(index) instanceof AbstractWidget widget))
                throw new Launcher.LineError("No widget " + index + " on the screen");
            return centre(widget);
        }
        String text = String.join(" ", args);
        for (GuiEventListener child : screen.children())
            if (child instanceof AbstractWidget widget && widget.visible && plain(widget.getMessage().getString()).equalsIgnoreCase(text))
                return centre(widget);
        GuiGraphics frame = frame();
        for (int i = 0; i < frame.drawnText().size(); i++) {
            if (plain(frame.drawnText().get(i)).trim().equalsIgnoreCase(text)) {
                float[] box = frame.drawnAt().get(i);
                return new double[] {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2};
            }
        }
        throw new Launcher.LineError("No widget or text \"" + text + "\" on the screen");
    }

    // The middle of a menu slot (16 pixels square) on the screen.
    private static double[] centre(AbstractContainerScreen<?> container, Slot slot) {
        return new double[] {container.getGuiLeft() + slot.x + 8, container.getGuiTop() + slot.y + 8};
    }

    private static double[] centre(AbstractWidget widget) {
        return new double[] {widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0};
    }

    private static void moveTo(double[] at) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.setPosition(at[0] * minecraft.getWindow().getScreenWidth() / minecraft.getWindow().getGuiScaledWidth(),
                at[1] * minecraft.getWindow().getScreenHeight() / minecraft.getWindow().getGuiScaledHeight());
    }

    private static double[] cursor() {
        Minecraft minecraft = Minecraft.getInstance();
        return new double[] {minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth(),
                minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight()};
    }

    // What became of the screen the action started on.
    private static String after(Screen before) {
        Screen now = Minecraft.getInstance().screen;
        if (now == before)
            return "";
        return now == null ? "; the screen closed" : "; screen now " + now.getClass().getSimpleName();
    }

    private static boolean number(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String point(double x, double y) {
        return Launcher.fmt(x) + " " + Launcher.fmt(y);
    }

    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
