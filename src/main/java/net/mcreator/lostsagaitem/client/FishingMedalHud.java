/*
 * Draws a small centred panel near the top of the HUD for players who hold medal_fish_30, reading
 * out the target of a held filled map, compass or recovery compass. onRenderGui picks the readable
 * item, checking the main hand first. resolveTarget turns that item into a NavigationTarget, and
 * drawNavigationReader lays out and paints its three lines. Nothing is drawn while a screen is
 * open, the GUI is hidden or no target resolves.
 */
package net.mcreator.lostsagaitem.client;

import java.util.Optional;

import net.mcreator.lostsagaitem.MedalUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class FishingMedalHud {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null || mc.options.hideGui || mc.screen != null) return;

        GuiGraphics graphics = event.getGuiGraphics();
        if (MedalUtil.hasId(player, "medal_fish_30")) {
            ItemStack held = getReadableHeldItem(player);
            if (!held.isEmpty()) {
                drawNavigationReader(graphics, mc, player, held);
            }
        }
    }

    private static ItemStack getReadableHeldItem(Player player) {
        ItemStack main = player.getMainHandItem();
        if (isReadable(main)) return main;
        ItemStack offhand = player.getOffhandItem();
        return isReadable(offhand) ? offhand : ItemStack.EMPTY;
    }

    private static boolean isReadable(ItemStack stack) {
        return stack.is(Items.FILLED_MAP) || stack.is(Items.COMPASS) || stack.is(Items.RECOVERY_COMPASS);
    }

    private static void drawNavigationReader(GuiGraphics graphics, Minecraft mc, Player player, ItemStack stack) {
        NavigationTarget target = resolveTarget(mc, player, stack);
        if (target == null) return;

        Font font = mc.font;
        String title = target.title;
        String coordinates = "X " + target.x + "  Y " + target.yText + "  Z " + target.z;
        String distance = target.sameDimension ? target.distance + " Meter" : "Different Dimension";

        // Width is the widest line plus 8 pixels of padding per side, centred horizontally. A
        // 120-pixel widest line on a 400-wide GUI gives width 136 at x 132.
        int width = Math.max(font.width(title), Math.max(font.width(coordinates), font.width(distance))) + 16;
        int x = (graphics.guiWidth() - width) / 2;
        int y = 14;

        // Three nested fills form a dark outer frame, a 1-pixel grey border and a dark inner
        // background, 38 pixels tall in total.
        graphics.fill(x, y, x + width, y + 38, 0xD010141A);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 37, 0xFF67717B);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 36, 0xE0182028);

        drawCentered(graphics, font, title, x, width, y + 5, 0xFFFFD86B);
        drawCentered(graphics, font, coordinates, x, width, y + 16, 0xFFFFFFFF);
        drawCentered(graphics, font, distance, x, width, y + 27, target.sameDimension ? 0xFF75F1FF : 0xFFFF7777);
    }

    private static NavigationTarget resolveTarget(Minecraft mc, Player player, ItemStack stack) {
        // A map's target defaults to its centre. The first decoration whose type is an
        // exploration-map element replaces it.
        if (stack.is(Items.FILLED_MAP)) {
            MapItemSavedData mapData = MapItem.getSavedData(stack, mc.level);
            if (mapData == null) return null;
            int targetX = mapData.centerX;
            int targetZ = mapData.centerZ;
            String title = "Map Reader";
            // Decoration offsets are multiplied by 2^scale and halved to get blocks. At scale 2, a
            // decoration x of 10 gives centreX + 10 * 4 / 2 = centreX + 20.
            int mapScale = 1 << mapData.scale;
            for (MapDecoration decoration : mapData.getDecorations()) {
                if (decoration.type().value().explorationMapElement()) {
                    targetX = mapData.centerX + Math.round((decoration.x() * mapScale) / 2.0F);
                    targetZ = mapData.centerZ + Math.round((decoration.y() * mapScale) / 2.0F);
                    title = "Exploration Map Target";
                    break;
                }
            }
            boolean sameDimension = mapData.dimension.equals(player.level().dimension());
            // Map distance ignores height because only X and Z are known. The Y shown is the
            // level's sea level, prefixed with a tilde.
            int distance = sameDimension ? horizontalDistance(player.blockPosition(), targetX, targetZ) : 0;
            String approximateY = "~" + mc.level.getSeaLevel();
            return new NavigationTarget(title, targetX, approximateY, targetZ, distance, sameDimension);
        }

        // Compass targets are tried in order: a lodestone target first, then a recovery compass's
        // last death location, then a plain compass's world spawn. A recovery compass with no
        // recorded death gives no panel.
        Optional<GlobalPos> target = Optional.empty();
        String title = "Compass Reader";
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        if (tracker != null && tracker.target().isPresent()) {
            target = tracker.target();
            title = "Lodestone Compass";
        } else if (stack.is(Items.RECOVERY_COMPASS)) {
            target = player.getLastDeathLocation();
            title = "Recovery Compass";
        } else if (stack.is(Items.COMPASS)) {
            // The spawn position is paired with the player's current dimension, so a plain compass
            // always counts as same-dimension and shows a distance.
            target = Optional.of(GlobalPos.of(player.level().dimension(), mc.level.getSharedSpawnPos()));
        }
        if (target.isEmpty()) return null;

        GlobalPos globalPos = target.get();
        BlockPos pos = globalPos.pos();
        boolean sameDimension = globalPos.dimension().equals(player.level().dimension());
        // In another dimension the distance stays 0, and the panel shows Different Dimension in
        // red instead.
        int distance = sameDimension ? threeDimensionalDistance(player.blockPosition(), pos) : 0;
        return new NavigationTarget(title, pos.getX(), Integer.toString(pos.getY()), pos.getZ(), distance, sameDimension);
    }

    /**
     * Differences are taken as long and squared as double, so extreme coordinates cannot overflow
     * int before the square root.
     */
    private static int horizontalDistance(BlockPos from, int targetX, int targetZ) {
        long dx = (long) targetX - from.getX();
        long dz = (long) targetZ - from.getZ();
        return (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
    }

    private static int threeDimensionalDistance(BlockPos from, BlockPos target) {
        long dx = (long) target.getX() - from.getX();
        long dy = (long) target.getY() - from.getY();
        long dz = (long) target.getZ() - from.getZ();
        return (int) Math.round(Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz));
    }

    private static void drawCentered(GuiGraphics graphics, Font font, String text, int x, int width, int y, int color) {
        graphics.drawString(font, Component.literal(text), x + (width - font.width(text)) / 2, y, color, true);
    }

    private record NavigationTarget(String title, int x, String yText, int z, int distance, boolean sameDimension) {
    }
}
