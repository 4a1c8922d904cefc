// Stand-in for the host's player input (part of the launcher, the program start): written from this mod's calls, not the real host.
package launcher;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

// The player's hands on the keyboard and mouse, and the view the mouse turns: a held key, Shift or mouse
// button stays down over ticks and while a screen is open, until released. Walking is holding key.forward
// (key.back, key.left, key.right), sneaking key.sneak, jumping key.jump; holding the right button (key.use)
// keeps the item in use and letting go releases it.
final class InputLines {
    static final String HELP = " | hold <key mapping|key|shift|left|right> | release <key mapping|key|shift|left|right|all>"
            + " | turn <degrees right> [degrees down] | face <x y z|nearest|<entity id>>";
    private static final Map<String, InputConstants.Key> HELD = new LinkedHashMap<>();

    private InputLines() {
    }

    // Runs a line whose first word is this part's; null when the word is not.
    static String run(Launcher launcher, String word, String[] args, String line) {
        String rest = line.substring(word.length()).trim();
        return switch (word) {
            case "hold" -> hold(rest);
            case "release" -> release(rest);
            case "turn" -> turn(args);
            case "face" -> face(launcher, args);
            default -> null;
        };
    }

    // Shift is the left Shift key, left and right the mouse buttons; any other name is a key mapping or key, as the key line finds it.
    private static InputConstants.Key key(String name) {
        InputConstants.Key key = switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "shift" -> InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_SHIFT);
            case "left" -> InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            case "right" -> InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            default -> Minecraft.findKey(name);
        };
        if (key == null)
            throw new Launcher.LineError("Unknown key mapping '" + name + "'");
        return key;
    }

    private static String hold(String name) {
        if (name.isEmpty())
            return Launcher.incomplete("hold");
        InputConstants.Key key = key(name);
        HELD.put(name, key);
        Minecraft.getInstance().setKeyDown(key, true);
        return "Holding " + name + " (until released)";
    }

    private static String release(String name) {
        if (name.isEmpty())
            return Launcher.incomplete("release");
        if (name.equalsIgnoreCase("all")) {
            HELD.values().forEach(key -> Minecraft.getInstance().setKeyDown(key, false));
            String released = String.join(", ", HELD.keySet());
            HELD.clear();
            return "Released " + (released.isEmpty() ? "nothing" : released);
        }
        InputConstants.Key key = key(name);
        HELD.values().remove(key);
        Minecraft.getInstance().setKeyDown(key, false);
        return "Released " + name;
    }

    // The mouse turns the client's view; the server player is told at once, as a use or attack carries the view with it.
    private static String turn(String[] args) {
        if (args.length < 1)
            return Launcher.incomplete("turn");
        LocalPlayer player = Minecraft.getInstance().player;
        float yaw = parseAngle(args[0]);
        float pitch = args.length > 1 ? parseAngle(args[1]) : 0.0F;
        player.setYRot(player.getYRot() + yaw);
        player.setXRot(Math.max(-90.0F, Math.min(90.0F, player.getXRot() + pitch)));
        player.setYHeadRot(player.getYRot());
        return viewTurned(player);
    }

    // Turns the view to the centre of the block at x y z, or to an entity's eyes.
    private static String face(Launcher launcher, String[] args) {
        LocalPlayer player = Minecraft.getInstance().player;
        Vec3 target;
        if (args.length >= 3) {
            target = new Vec3(Launcher.parseInt(args[0], -30000000, 30000000) + 0.5, Launcher.parseInt(args[1], -2048, 2048) + 0.5,
                    Launcher.parseInt(args[2], -30000000, 30000000) + 0.5);
        } else if (args.length == 1) {
            Entity entity = launcher.findTarget(launcher.player(), args[0]);
            if (entity == null)
                throw new Launcher.LineError("No entity was found");
            target = entity.getEyePosition();
        } else {
            return Launcher.incomplete("face " + String.join(" ", args));
        }
        player.lookAt(EntityAnchorArgument.Anchor.EYES, target);
        return viewTurned(player);
    }

    private static float parseAngle(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new Launcher.LineError("Invalid float '" + text + "'");
        }
    }

    // The turned view is drawn (so the crosshair is on what it now faces), and told to the server.
    private static String viewTurned(LocalPlayer player) {
        Minecraft.getInstance().gameRenderer.render(DeltaTracker.ONE);
        player.sendPosition();
        return "Facing yaw " + Launcher.fmt(player.getYRot()) + ", pitch " + Launcher.fmt(player.getXRot());
    }
}
