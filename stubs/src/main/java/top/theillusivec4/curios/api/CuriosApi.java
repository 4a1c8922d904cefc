// Stand-in for the host's CuriosApi: written from this mod's calls, not the real host.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;
import top.theillusivec4.curios.common.capability.CurioItemHandler;

public final class CuriosApi {
    // Players have curio slots; other entities none. Kept by UUID, so the client's copy of a player sees the same slots.
    private static final Map<UUID, CurioItemHandler> INVENTORIES = new HashMap<>();

    private static final ICuriosHelper HELPER = new ICuriosHelper() {
        @Override
        public Optional<SlotResult> findFirstCurio(LivingEntity livingEntity, Item item) {
            return getCuriosInventory(livingEntity).flatMap(inv -> inv.findFirstCurio(item));
        }

        @Override
        public List<SlotResult> findCurios(LivingEntity livingEntity, Item item) {
            return getCuriosInventory(livingEntity).map(inv -> inv.findCurios(item)).orElse(List.of());
        }
    };

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        // Only players get a curio inventory here; Curios can give one to other living entities
        // that its entity data files assign slots to.
        if (!(livingEntity instanceof Player))
            return Optional.empty();
        synchronized (INVENTORIES) {
            CurioItemHandler inventory = INVENTORIES.computeIfAbsent(livingEntity.getUUID(), uuid -> new CurioItemHandler(livingEntity));
            if (!livingEntity.level().isClientSide())
                inventory.setWearer(livingEntity);
            return Optional.of(inventory);
        }
    }

    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }
}
