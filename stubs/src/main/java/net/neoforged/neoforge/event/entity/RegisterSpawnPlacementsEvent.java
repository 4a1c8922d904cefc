// Stand-in for the host's RegisterSpawnPlacementsEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Mods set where and when their entity types may spawn naturally.
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Placement<?>> placements;

    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, Placement<?>> placements) {
        this.placements = placements;
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement<T> placement = new Placement<>(placementType, heightmap, predicate);
        if (operation == Operation.REPLACE || !placements.containsKey(entityType)) {
            placements.put(entityType, placement);
        } else {
            @SuppressWarnings("unchecked")
            Placement<T> old = (Placement<T>) placements.get(entityType);
            SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.AND
                    ? (type, level, reason, pos, random) -> old.predicate().test(type, level, reason, pos, random) && predicate.test(type, level, reason, pos, random)
                    : (type, level, reason, pos, random) -> old.predicate().test(type, level, reason, pos, random) || predicate.test(type, level, reason, pos, random);
            placements.put(entityType, new Placement<>(old.placementType(), old.heightmap(), combined));
        }
    }

    public record Placement<T extends Entity>(SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
    }

    /**
     * NeoForge's Operation also has OR, but this stub has only REPLACE and AND, so no named
     * constant selects the OR-combining branch in register.
     */
    public enum Operation {
        REPLACE,
        AND
    }
}
