// Stand-in for the host's Blocks: written from this mod's calls, not the real host.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers the vanilla blocks this mod refers to under the default namespace, each built from a
 * property chain, then attaches a few tags in the static block. Registration runs when the class
 * is first loaded, so the registry entries and tags exist only after that.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block VOID_AIR = register("void_air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block TUFF = register("tuff", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0.75F).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.8F).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    /**
     * Most entries here are plain Block instances with no state properties, whereas the game gives
     * many of them their own classes and properties, such as snowy on grass block, layers on snow,
     * level on water and lava, and distance and persistent on leaves; code that reads those
     * properties will not find them on these blocks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.6F)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.PODZOL).strength(0.5F)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block MUD = register("mud", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block CLAY = register("clay", new Block(Properties.of().mapColor(MapColor.CLAY).strength(0.6F)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE).strength(0.6F)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.4F).requiresCorrectToolForDrops()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Properties.of().mapColor(MapColor.NETHER).strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.5F).lightLevel(state -> 3).requiresCorrectToolForDrops()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block ICE = register("ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(0.5F).noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(0.5F)));
    public static final Block SNOW = register("snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.1F).replaceable()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.2F)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.25F).noCollission()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.1F)));
    public static final Block SLIME_BLOCK = register("slime_block", new Block(Properties.of().mapColor(MapColor.GRASS).instabreak().noOcclusion()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD)));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.DIRT).strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).noOcclusion().sound(SoundType.GRASS)));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).noOcclusion().sound(SoundType.GRASS)));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).noOcclusion().sound(SoundType.GRASS)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block TALL_GRASS = register("tall_grass", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block FERN = register("fern", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block LARGE_FERN = register("large_fern", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block DANDELION = register("dandelion", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block POPPY = register("poppy", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block BLUE_ORCHID = register("blue_orchid", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block ALLIUM = register("allium", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block RED_TULIP = register("red_tulip", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block CORNFLOWER = register("cornflower", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block TORCHFLOWER = register("torchflower", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block VINE = register("vine", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().strength(0.2F).sound(SoundType.GRASS)));
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak()));
    public static final Block WEEPING_VINES = register("weeping_vines", new Block(Properties.of().mapColor(MapColor.NETHER).noCollission().instabreak()));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().mapColor(MapColor.WOOL).noCollission().strength(4.0F).requiresCorrectToolForDrops()));
    public static final Block FIRE = register("fire", new Block(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().lightLevel(state -> 15)));
    public static final Block WATER = register("water", new Block(Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).liquid(Fluids.WATER)));
    public static final Block LAVA = register("lava", new Block(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().strength(100.0F).lightLevel(state -> 15).liquid(Fluids.LAVA)));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().replaceable().noCollission().strength(-1.0F, 3600000.8F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noOcclusion()));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0F).sound(SoundType.WOOD)));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0F).sound(SoundType.WOOD).lightLevel(state -> 15)));
    public static final Block JUKEBOX = register("jukebox", new Block(Properties.of().mapColor(MapColor.DIRT).strength(2.0F, 6.0F)));
    public static final Block SPAWNER = register("spawner", new Block(Properties.of().mapColor(MapColor.STONE).strength(5.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(-1.0F, 3600000.0F).requiresCorrectToolForDrops()));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(-1.0F, 3600000.0F).requiresCorrectToolForDrops()));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(-1.0F, 3600000.0F).requiresCorrectToolForDrops()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).requiresCorrectToolForDrops()));

    static {
        // Tags are attached in code to the listed blocks only; the game fills its log, leaf and
        // pickaxe-mineable tags from data packs, so here is() answers false for any tag not
        // attached in this block.
        tag(BlockTags.LOGS, OAK_LOG, SPRUCE_LOG, JUNGLE_LOG);
        tag(BlockTags.LEAVES, OAK_LEAVES, SPRUCE_LEAVES, JUNGLE_LEAVES);
        tag(BlockTags.MINEABLE_WITH_PICKAXE, STONE, DEEPSLATE, TUFF, CALCITE, COBBLESTONE, SANDSTONE, NETHERRACK, NETHER_BRICKS, MAGMA_BLOCK,
                OBSIDIAN, ICE, PACKED_ICE, CHAIN, SPAWNER);
        for (Tiers tier : new Tiers[] {Tiers.WOOD, Tiers.STONE, Tiers.IRON, Tiers.GOLD}) OBSIDIAN.addTag(tier.getIncorrectBlocksForDrops());
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private static void tag(TagKey<Block> tag, Block... blocks) {
        for (Block block : blocks) block.addTag(tag);
    }
}
