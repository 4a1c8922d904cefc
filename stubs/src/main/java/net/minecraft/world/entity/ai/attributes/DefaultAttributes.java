// Stand-in for the host's DefaultAttributes: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * The attribute supplier of each living entity type: what the loader collected from
 * EntityAttributeCreationEvent and EntityAttributeModificationEvent first, else the vanilla table.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaDone;

    private static synchronized void fillVanilla() {
        if (vanillaDone) {
            return;
        }
        vanillaDone = true;
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23).add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0).build());
        SUPPLIERS.put(EntityType.SKELETON, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).build());
        SUPPLIERS.put(EntityType.WITHER_SKELETON, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).build());
        SUPPLIERS.put(EntityType.SPIDER, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3).build());
        SUPPLIERS.put(EntityType.VEX, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0).build());
        SUPPLIERS.put(EntityType.WOLF, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.MAX_HEALTH, 8.0).add(Attributes.ATTACK_DAMAGE, 4.0).build());
    }

    /**
     * Minecraft gives null for a type that has no supplier, rather than the monster fallback used
     * below.
     */
    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        fillVanilla();
        AttributeSupplier supplier = CommonHooks.getAttributesView().get(type);
        if (supplier == null) {
            supplier = SUPPLIERS.get(type);
        }
        // Vanilla types the stand-in has no table for get the plain monster attributes.
        return supplier != null ? supplier : Monster.createMonsterAttributes().build();
    }
}
