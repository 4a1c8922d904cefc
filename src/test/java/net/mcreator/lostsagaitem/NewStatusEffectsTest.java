package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.NewKaitoLeashSyncPayload;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * The mod's crowd-control statuses (stun, exile, iceman freeze, kaito charm, pharaoh mummy, root),
 * and what the client keeps for their renders. The statuses come from the gear that gives them, worn and
 * cast (the stun and the root, which only others give the player, are applied directly), then the entity acts.
 */
class NewStatusEffectsTest extends GameTestBase {
	@Test
	void aStunnedPlayerCanNeitherAttackNorUseNorBeKnockedBack() {
		LivingEntity zombie = stillMob("zombie", 2);
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0));
		run("attack " + zombie.getId());
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
		run("give minecraft:apple");
		player().getFoodData().setFoodLevel(10);
		run("hold right");
		run("tick 40");
		run("release right");
		assertEquals(10, player().getFoodData().getFoodLevel());
		player().knockback(2, 0, -1);
		assertEquals(0, player().getDeltaMovement().horizontalDistance(), 0.001);
	}

	@Test
	void anExiledMobNeitherDealsNorTakesDamageAndTheClientDrawsItExiled() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_ad", "exile_helm", 'X'); // it banishes the mob in the crosshair
		run("tick 4");
		player().hurt(level().damageSources().mobAttack(zombie), 5);
		assertEquals(player().getMaxHealth(), player().getHealth());
		run("attack " + zombie.getId());
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
		assertTrue(ExileTextureOverride.EXILED_UUIDS.contains(zombie.getUUID()));
		zombie.removeEffect(LostSagaItemModMobEffects.NEW_EXILE);
		run("tick 1");
		assertFalse(ExileTextureOverride.EXILED_UUIDS.contains(zombie.getUUID()));
	}

	@Test
	void aFrozenMobIsPinnedAndTheFirstHitShattersTheIceOnItsNeighbours() {
		LivingEntity zombie = stillMob("zombie", 3);
		cast("slot_asd", "iceman_armor", 'Z'); // its icicles freeze the mob
		assertTrue(within(60, () -> zombie.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)));
		run("tick 2");
		LivingEntity neighbour = stillMob("zombie", 4); // brought in after the icicles, which hurt it too
		assertTrue(zombie.isNoGravity());
		assertEquals(0, zombie.getDeltaMovement().length(), 0.001);
		assertTrue(NewIcemanTextureOverride.NEW_ICEMAN_UUIDS.contains(zombie.getUUID()));
		run("attack " + zombie.getId());
		run("tick 1");
		assertFalse(zombie.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));
		assertTrue(neighbour.getHealth() < neighbour.getMaxHealth());
	}

	@Test
	void aCharmedMobAttacksWhatItsMasterHitsAndComesBackWhenFar() {
		Mob charmed = stillMob("zombie", 5);
		cast("slot_ad", "kaito_hat", 'X');
		run("tick 20");
		run("turn 0 45");
		pressSkill('X'); // the gift box charms the mob it lands on
		run("tick 20");
		LivingEntity enemy = stillMob("zombie", 2);
		assertEquals(player().getUUID(), NewKaitoLeashSyncPayload.CLIENT_LEASH_MAP.get(charmed.getUUID()));
		run("attack " + enemy.getId());
		run("tick 2");
		assertTrue(enemy.hasEffect(MobEffects.GLOWING));
		assertEquals(enemy, charmed.getTarget());
		enemy.discard();
		charmed.teleportTo(0.5, 64, -30);
		run("tick 3");
		assertTrue(charmed.distanceTo(player()) < 4, "distance " + charmed.distanceTo(player()));
	}

	@Test
	void aMummifiedMobIsHeldAtItsSpotAndTheClientDrawsAMummy() {
		LivingEntity zombie = mobAhead("zombie", 3);
		cast("slot_asd", "pharaoh_armor", 'Z'); // it mummifies the mobs around
		assertTrue(within(25, () -> zombie.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)));
		run("tick 2");
		double spot = zombie.getZ();
		zombie.teleportTo(5, 64, 9);
		run("tick 2");
		assertEquals(spot, zombie.getZ(), 0.2);
		assertTrue(MummyTextureOverride.MUMMIFIED_UUIDS.contains(zombie.getUUID()));
		zombie.hurt(level().damageSources().playerAttack(player()), 1);
		assertEquals(0, zombie.getDeltaMovement().horizontalDistance(), 0.001);
	}

	@Test
	void aRootedPlayerIsPulledBackToItsAnchorAndCannotJump() {
		NewRootEffectHandler.applyNewRoot(player(), 100); // as another player's Druid Armor does (no line adds a second player)
		run("tick 1");
		player().teleportTo(2.5, 64, 2.5); // a push of two blocks
		run("tick 2");
		assertEquals(0.5, player().getX(), 0.2);
		assertEquals(0.5, player().getZ(), 0.2);
		run("hold key.jump");
		run("tick 5");
		assertTrue(player().getY() < 64.3, "y " + player().getY());
	}

	@Test
	void aMobExiledWhileChasingThePlayerDropsItsTarget() {
		Mob zombie = (Mob) mobAhead("zombie", 3);
		zombie.setTarget(player()); // as its own AI does when it sees the player
		cast("slot_ad", "exile_helm", 'X');
		run("tick 4");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_EXILE));
		assertNull(zombie.getTarget());
	}

	@Test
	void aFrozenPlayerKeepsTheItemItTriesToDrop() {
		NewIcemanEffectHandler.applyNewIceman(player(), 100); // as another player's Iceman Armor does (no line adds a second player)
		run("give minecraft:apple 3");
		assertTrue(run("drop").startsWith("The drop of minecraft:apple was cancelled"));
		assertEquals(3, player().getInventory().countItem(Items.APPLE));
	}
}
