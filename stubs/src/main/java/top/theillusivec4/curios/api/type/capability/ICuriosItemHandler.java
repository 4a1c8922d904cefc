// Stand-in for the host's ICuriosItemHandler: written from this mod's calls, not the real host.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

// An entity's curio slots, by slot type id.
public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    // Every curio slot of every type as one handler, in slot type order.
    IItemHandlerModifiable getEquippedCurios();

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    List<SlotResult> findCurios(Item item);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    Optional<SlotResult> findFirstCurio(Item item);
}
