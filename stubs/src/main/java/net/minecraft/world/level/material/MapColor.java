// Stand-in for the host's MapColor: written from this mod's calls, not the real host.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor PODZOL = new MapColor(0x815631);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(0xD1B1A1);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);

    /**
     * Only the color is kept here; Minecraft's map colors also carry an id, the index stored in
     * map data.
     */
    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
