// Stand-in for the host's Block: written from this mod's calls, not the real host.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Builds each block's state definition in its constructor and keeps its tags in a per-block set
 * matched by id; unlike the game, tags are added in code rather than loaded from data, and asItem
 * returns the first item passed to setItem, or air.
 */
public class Block extends BlockBehaviour implements ItemLike {
    private final Set<TagKey<Block>> tags = new HashSet<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    /** Called by BlockItem so that asItem() finds the item that places this block. */
    public void setItem(Item item) {
        if (this.item == null) this.item = item;
    }

    @Override
    public Item asItem() {
        return item != null ? item : Items.AIR;
    }

    public boolean is(TagKey<Block> tag) {
        for (TagKey<Block> own : tags) {
            if (own.location().equals(tag.location())) return true;
        }
        return false;
    }

    public void addTag(TagKey<Block> tag) {
        tags.add(tag);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "?" : id) + "}";
    }
}
