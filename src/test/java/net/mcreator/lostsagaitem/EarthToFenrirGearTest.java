/*
 * Casts the Earth Mage, Eclipse, Elaim, Elf, Engineer, Exile and Fenrir skills, mostly through
 * cast(slot, item, key), often at a mob from stillMob. In every test here a slot_ad item is cast
 * with X, slot_asd with Z and slot_as with C. After running ticks, each test checks the gauge,
 * effects, game mode and whether the mob was hurt. It also reads the cooldown and state keys the
 * skills keep in the player's persistent data through data().
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** The Earth Mage, Eclipse, Elaim, Elf, Engineer, Exile and Fenrir gear. */
class EarthToFenrirGearTest extends GameTestBase {
	@Test
	void earthMageHatWaveHurtsTheMobAndStartsTheCooldown() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_ad", "earth_mage_hat", 'X');
		// The gauge must read 8 right after the cast, within 0.01.
		assertEquals(8, gauge(), 0.01);
		assertTrue(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		run("tick 20");
		assertTrue(hurt(zombie));
		// Twenty ticks after the cast more than 400 ticks of cooldown remain.
		assertTrue(data().getInt("EarthMageHat_CD") > 400);
	}

	@Test
	void earthMageRobeVortexPullsAndStunsTheTarget() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_asd", "earth_mage_robe", 'Z');
		run("tick 12");
		// Exactly one armor stand tagged as the vortex dummy must stand within 10 blocks after 12
		// ticks.
		assertEquals(1, near(ArmorStand.class, 10).stream().filter(e -> e.getTags().contains("earth_vortex_dummy")).count());
		run("tick 10");
		// The stun lands by 22 ticks after the cast.
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
	}

	@Test
	void eclipseHatBuffsThenStartsItsCooldownWhenTheBuffEnds() {
		cast("slot_ad", "eclipse_hat", 'X');
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_ECLIPSE));
		// While the buff is on, the cooldown has not started.
		assertEquals(0, data().getInt("EclipseHat_CD"));
		player().removeEffect(LostSagaItemModMobEffects.NEW_ECLIPSE);
		run("tick 1");
		assertFalse(data().getBoolean("EclipseHat_Active"));
		// One tick after the effect is removed, the active flag is cleared and the cooldown reads
		// 600 within 2.
		assertEquals(600, data().getInt("EclipseHat_CD"), 2);
	}

	@Test
	void elaimEarsWaveHitsAndLiftsTheMobInFront() {
		LivingEntity zombie = stillMob("zombie", 3);
		cast("slot_ad", "elaim_ears", 'X');
		run("tick 25");
		assertTrue(hurt(zombie));
		// The cooldown started near 500 and has run down about 27 ticks since the cast, 25 of them
		// from the tick command: 500 − 27 = 473, within 3.
		assertEquals(500, data().getInt("ElaimEars_CD") + 27, 3);
	}

	@Test
	void elfHeaddressLetsAStunnedPlayerSwapSets() {
		unlockSecondSet();
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100));
		// Before the headdress is worn, the stun is the reason given for refusing a swap.
		assertEquals("lost saga stun", GlobalKeybindSwapHandler.getSwapBlockReason(player()));
		wear("slot_ad", "elf_headdress");
		int mark = messageMark();
		run("key Swap to Set 02");
		run("tick 2");
		assertEquals(2, data().getInt("ActiveLostSagaSlot"));
		// The message is matched with its colour code included.
		assertTrue(messagesFrom(mark).contains("§a< GEAR SET SWAPPED: 2 >"));
	}

	@Test
	void engineerArmorBombExplodesAfterItsCountdownAndHurtsTheWearerToo() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_asd", "engineer_armor", 'Z');
		run("tick 60");
		// After 60 ticks the bomb has not gone off yet.
		assertFalse(hurt(zombie));
		run("tick 60");
		// By 120 ticks it has exploded, hurting and igniting the zombie 2 blocks away.
		assertTrue(hurt(zombie));
		assertTrue(zombie.isOnFire());
		// The caster loses health too.
		assertTrue(player().getHealth() < player().getMaxHealth());
		assertTrue(data().getInt("EngineerArmor_CD") > 0);
	}

	@Test
	void engineerArmorTakenOffCancelsTheBomb() {
		cast("slot_asd", "engineer_armor", 'Z');
		run("tick 20");
		int mark = messageMark();
		takeOff("slot_asd");
		run("tick 2");
		assertTrue(messagesFrom(mark).contains("§c[!] Suicide Bomb Canceled!"));
		// Taking the armor off sets the bomb timer back to 0.
		assertEquals(0, data().getInt("EngiBomb_Timer"));
	}

	@Test
	void exileArmorTurnsThePlayerIntoASpectatorForItsDuration() {
		cast("slot_asd", "exile_armor", 'Z');
		assertEquals(GameType.SPECTATOR, player().gameMode.getGameModeForPlayer());
		assertTrue(player().hasEffect(MobEffects.GLOWING));
		run("tick 100");
		// The spectator mode is undone within 100 ticks.
		assertEquals(GameType.SURVIVAL, player().gameMode.getGameModeForPlayer());
	}

	@Test
	void exileCloakTeleportsAStunnedPlayerAwayAndCleansesIt() {
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100));
		cast("slot_as", "exile_cloak", 'C');
		// Horizontal distance from block centre x 0.5, z 0.5, where the player stands before the
		// cast.
		double moved = Math.hypot(player().getX() - 0.5, player().getZ() - 0.5);
		// The teleport covers about 50 blocks, within 1.5.
		assertEquals(50, moved, 1.5);
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		assertTrue(player().isInvisible());
		assertTrue(player().hasEffect(MobEffects.SLOW_FALLING));
		run("tick 45");
		// The invisibility is gone 45 ticks later.
		assertFalse(player().isInvisible());
	}

	@Test
	void exileHelmBanishesTheTargetInTheCrosshair() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_ad", "exile_helm", 'X');
		run("tick 4");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_EXILE));
		assertTrue(data().getInt("ExileHelm_CD") > 0);
	}

	@Test
	void exileHelmWithNoTargetSaysSoAndCostsNothing() {
		int mark = messageMark();
		cast("slot_ad", "exile_helm", 'X');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in crosshair (Max 3 blocks)."));
		// With no target the skill sets no cooldown and spends no gauge, which stays at the
		// player's maximum.
		assertEquals(0, data().getInt("ExileHelm_CD"));
		assertEquals(LostSagaGaugeHandler.getMaxGauge(player()), gauge(), 0.01);
	}

	@Test
	void fenrirCostumeSendsAWolfThatBitesTheTarget() {
		LivingEntity zombie = stillMob("zombie", 8);
		cast("slot_asd", "fenrir_costume", 'Z');
		run("tick 8");
		// Counts entities whose registry path is fenrir_wolf, in any namespace; exactly one must
		// be within 12 blocks.
		assertEquals(1, near(Entity.class, 12).stream().filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals("fenrir_wolf")).count());
		run("tick 40");
		assertTrue(hurt(zombie));
		assertTrue(data().getInt("Fenrir_CD") > 0);
	}
}
