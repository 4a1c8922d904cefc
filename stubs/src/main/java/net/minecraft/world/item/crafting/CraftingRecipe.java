// Stand-in for the host's CraftingRecipe: written from this mod's calls, not the real host.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<Object> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
