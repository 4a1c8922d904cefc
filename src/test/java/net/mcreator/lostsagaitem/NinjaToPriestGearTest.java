/*
 * Equips one piece of gear at a time through the GameTestBase helpers, fires its skill with
 * pressSkill or a plain attack, lets game time pass with run("tick n"), and then checks the result
 * in the running game. The checks read player effects and position, the persistent data returned
 * by data(), entities found by near(), and chat lines read from a messageMark() position. Order
 * matters within a test: cast locks, gauges and energy have to run out or fill before the next
 * press or attack counts.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.entity.PharaohSnakeEntity;
import net.mcreator.lostsagaitem.entity.PhoenixMobEntity;
import net.mcreator.lostsagaitem.entity.PriestCrossEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Ninja Mask, Paladin Helm, Panda Head, the Parasite gear, the Pharaoh gear, the Phoenix gear, the Priest gear, Necro Crown. */
class NinjaToPriestGearTest extends GameTestBase {
	@Test
	void ninjaMaskCleansesBlinksForwardAndLeavesADecoyTheMobsChase() {
		wear("slot_ad", "ninja_mask");
		// The zombie is cast to Mob so that its current target can be read once the decoy exists.
		Mob zombie = (Mob) mobAhead("zombie", -4);
		// Poison goes on before the press, so the cleanse can be checked straight after it, before
		// any tick runs.
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
		pressSkill('X');
		assertFalse(player().hasEffect(MobEffects.POISON));
		// Ten ticks let the blink finish; a z above 3 shows the player was carried forward.
		run("tick 10");
		assertTrue(player().getZ() > 3, "z " + player().getZ());
		// The decoy is the armor stand flagged IsNinjaDecoy, and orElseThrow fails the test if
		// none is within 12 blocks.
		ArmorStand decoy = near(ArmorStand.class, 12).stream().filter(e -> e.getPersistentData().getBoolean("IsNinjaDecoy")).findFirst().orElseThrow();
		assertTrue(decoy.isInvisible() && decoy.isInvulnerable());
		// The zombie aiming at the decoy shows the decoy pulled its attention off the player.
		assertEquals(decoy, zombie.getTarget());
		// 10 plus 70 gives 80 ticks after the press, by which time the decoy must be gone.
		run("tick 70");
		assertTrue(decoy.isRemoved());
	}

	@Test
	void paladinHelmGivesStrengthAndKnocksHitTargetsAway() {
		wear("slot_ad", "paladin_helm");
		pressSkill('X');
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_PALADIN));
		// Amplifier 1 is Strength II.
		assertEquals(1, player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
		LivingEntity zombie = stillMob("zombie", 2);
		run("tick 12"); // the cast lock ends
		run("attack " + zombie.getId());
		// A z velocity above 1 from one hit shows the helm's knock-away on top of the normal
		// attack.
		assertTrue(zombie.getDeltaMovement().z > 1, "pushed " + zombie.getDeltaMovement());
	}

	@Test
	void pandaHeadWithNothingInReachSaysSo() {
		wear("slot_ad", "panda_head");
		// Only chat sent after this mark is searched, so older lines can't satisfy the check.
		int mark = messageMark();
		pressSkill('X');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in range!"));
		// The gauge still reads 10, so a press that finds no target spends nothing.
		assertEquals(10, gauge(), 0.001);
	}

	@Test
	void pandaHeadPunchesTheTargetFarAway() {
		wear("slot_ad", "panda_head");
		LivingEntity zombie = stillMob("zombie", 2);
		pressSkill('X');
		assertTrue(hurt(zombie));
		// A cooldown set here, and not in the no-target case, shows that only a landed punch
		// starts it.
		assertTrue(data().getInt("PandaHead_CD") > 0);
		assertTrue(zombie.getDeltaMovement().horizontalDistance() > 2, "knocked " + zombie.getDeltaMovement());
	}

	@Test
	void parasiteArmorHidesTheCasterAndEachBlinkMarksWhatItLandsOn() {
		wear("slot_asd", "parasite_armor");
		LivingEntity zombie = stillMob("zombie", 4);
		pressSkill('Z');
		assertTrue(data().getBoolean("ParasiteArmorActive"));
		assertTrue(player().isInvisible());
		// Slowness amplifier 255 holds the hidden caster in place until the blink.
		assertEquals(255, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		run("tick 20");
		pressSkill('Z'); // blink to the aimed point
		run("tick 20");
		assertTrue(player().getZ() > 3, "z " + player().getZ());
		// A mark count of exactly 1 shows one blink landed on the zombie 4 blocks ahead.
		assertEquals(1, zombie.getPersistentData().getInt("ParasiteMarkServer"));
	}

	@Test
	void parasiteHelmStealthThenHijacksTheAimedTargetsScreen() {
		wear("slot_ad", "parasite_helm");
		pressSkill('X');
		assertTrue(data().getBoolean("Parasite_InvisActive"));
		assertTrue(player().isInvisible());
		assertEquals(1, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
		LivingEntity zombie = stillMob("zombie", 6);
		// The zombie stands 6 blocks ahead when the second press aims the hijack.
		run("tick 20");
		int mark = messageMark();
		pressSkill('X');
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.PARASITE_SCREEN));
		assertTrue(messagesFrom(mark).contains("§d[Parasite Helm] Target Parasite Screen Hijacked!"));
		assertFalse(player().isInvisible(), "the hijack ends the stealth");
	}

	@Test
	void pharaohArmorMummifiesTheMobsAround() {
		wear("slot_asd", "pharaoh_armor");
		LivingEntity zombie = stillMob("zombie", 3);
		pressSkill('Z');
		// The cooldown is set at the press, but the mummy effect shows only after 25 ticks.
		assertTrue(data().getInt("PharaohArmor_CD") > 0);
		run("tick 25");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH));
	}

	@Test
	void pharaohHelmSummonsSnakesThatBiteEnemies() {
		wear("slot_ad", "pharaoh_helm");
		LivingEntity zombie = stillMob("zombie", 5);
		pressSkill('X');
		run("tick 20");
		assertFalse(near(PharaohSnakeEntity.class, 10).isEmpty());
		// A further 100 ticks give the snakes time to reach the zombie 5 blocks away and bite.
		run("tick 100");
		assertTrue(hurt(zombie));
	}

	@Test
	void phoenixCircletRidesAPhoenixUntilItsTimeRunsOut() {
		wear("slot_ad", "phoenix_circlet");
		pressSkill('X');
		// The gauge already reads 7 at the press, so the ride's cost is paid up front.
		assertEquals(7, gauge(), 0.001);
		run("tick 25");
		assertTrue(player().getVehicle() instanceof PhoenixMobEntity);
		assertTrue(player().isInvisible());
		// Polls in 10-tick steps, 400 ticks at most, until the cooldown appears, which marks the
		// end of the ride.
		for (int i = 0; i < 40 && data().getInt("PhoenixCirclet_CD") == 0; i++)
			run("tick 10");
		assertTrue(data().getInt("PhoenixCirclet_CD") > 0);
		assertFalse(player().isPassenger());
		assertTrue(near(PhoenixMobEntity.class, 60).isEmpty());
	}

	@Test
	void priestHatRidesACrossAndAnAttackAbductsEnemiesToTheClone() {
		wear("slot_ad", "priest_hat");
		pressSkill('X');
		run("tick 3");
		// The cast passes null through unchanged, so the assertNotNull below is the real check
		// that the player is riding.
		PriestCrossEntity cross = (PriestCrossEntity) player().getVehicle();
		assertNotNull(cross);
		assertTrue(player().isInvisible());
		assertFalse(near(AlterEgoSummonEntity.class, 5).isEmpty());
		LivingEntity zombie = stillMob("zombie", 3);
		// The zombie is moved one block beside the cross so the attack from the seat reaches it.
		zombie.teleportTo(cross.getX() + 1, cross.getY(), cross.getZ());
		run("tick 40"); // the cast lock after the press ends
		run("attack " + zombie.getId());
		assertTrue(data().getBoolean("LsPriestEndingPhase"));
		run("tick 35");
		assertFalse(player().isPassenger());
		// A squared distance below 1 means the zombie lies within one block of 0.5, 64, 0.5.
		assertTrue(zombie.distanceToSqr(0.5, 64, 0.5) < 1, "abducted to " + zombie.position());
		// The hat uses the vanilla item cooldown, not a data() counter.
		assertTrue(player().getCooldowns().isOnCooldown(item("priest_hat")));
		int mark = messageMark();
		// Twenty ticks on, the item cooldown still blocks a fresh press and posts the cooldown
		// message.
		run("tick 20");
		pressSkill('X');
		assertTrue(messagesFrom(mark).contains("§c[!] Skill on Cooldown!"));
	}

	@Test
	void priestWingCleansesAndBuffsItsWearer() {
		wearAt("slot_as", "priest_wing", 1, 3);
		player().addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
		pressSkill('C');
		// Sixteen ticks let the wing's cast finish before the effects are read.
		run("tick 16");
		assertFalse(player().hasEffect(MobEffects.WEAKNESS));
		// Amplifier 2 means level III of speed, absorption and resistance.
		assertEquals(2, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
		assertEquals(2, player().getEffect(MobEffects.ABSORPTION).getAmplifier());
		assertEquals(2, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(data().getInt("PriestWing_CD") > 0);
	}

	@Test
	void phoenixArmorCheatsDeathAndFlies() {
		wear("slot_asd", "phoenix_armor");
		// The first tick lets the worn armor run its own tick before the wait is zeroed, so the
		// zero isn't overwritten.
		run("tick 1");
		data().putInt("phoenix_cd_remaining", 0); // the armor's wait after being put on has run out
		run("tick 1");
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 1000); // a killing blow, through the host's damage entry point
		// The blow of 1000 would kill, yet the player lives at 6 health, riding a phoenix.
		assertTrue(player().isAlive());
		assertEquals(6, player().getHealth(), 0.01);
		assertTrue(player().getTags().contains("PhoenixModeActive"));
		assertTrue(player().getVehicle() instanceof PhoenixMobEntity);
		// After 230 ticks the mode tag is cleared and fire resistance is left behind.
		run("tick 230");
		assertFalse(player().getTags().contains("PhoenixModeActive"));
		assertTrue(player().hasEffect(MobEffects.FIRE_RESISTANCE));
	}

	@Test
	void necroCrownFullOfEnergyRaisesASkeletonFromASkillHit() {
		wear("slot_ad", "necro_crown");
		run("tick 400"); // the crown's energy fills in 400 ticks
		LivingEntity zombie = stillMob("zombie", 5);
		hold("lightning_mage_staff");
		run("use"); // a skill that spends gauge, then hits
		assertTrue(hurt(zombie));
		Skeleton skeleton = near(Skeleton.class, 10).stream().filter(e -> e.getTags().contains("MedalNecroSkeleton")).findFirst().orElseThrow();
		// A max health of 40 marks the skeleton raised by the crown.
		assertEquals(40, skeleton.getMaxHealth(), 0.01);
		// The energy falls back to about 0; a margin of 5 allows for refill during the ticks
		// since.
		assertEquals(0, data().getDouble("necro_crown_energy"), 5);
	}

	@Test
	void parasiteCloakInfectsTheHitTargetAndStripsItsBuffs() {
		wear("slot_as", "parasite_cloak");
		run("tick 100"); // the cloak's energy fills: 10 a second up to 50
		LivingEntity zombie = stillMob("zombie", 2);
		// With the energy full, a plain melee hit is enough to infect.
		run("attack " + zombie.getId());
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.PARASITE_VIRUS));
		// Regeneration added after infection is gone two ticks later, so the virus strips buffs
		// gained later as well.
		zombie.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
		run("tick 2");
		assertFalse(zombie.hasEffect(MobEffects.REGENERATION));
	}

	@Test
	void ninjaMaskLeavesAnOakLogCeilingOverTheStartStanding() {
		// The player stands at z 3.5 while building and breaking a column of three logs at x 0, z
		// 0.
		run("/tp @s 0.5 64 3.5");
		place("minecraft:oak_log", 0, 64, 0);
		place("minecraft:oak_log", 0, 65, 0);
		place("minecraft:oak_log", 0, 66, 0);
		// Breaking 65 and then 64 leaves the log at 66 as a ceiling over two air blocks where the
		// player then stands.
		run("break 0 65 0");
		run("break 0 64 0");
		run("/tp @s 0.5 64 0.5");
		wear("slot_ad", "ninja_mask");
		pressSkill('X');
		run("tick 80");
		// After the skill's 80 ticks the ceiling log remains and the gap at 65 holds no leftover
		// block.
		assertEquals(Blocks.OAK_LOG, level().getBlockState(new BlockPos(0, 66, 0)).getBlock());
		assertTrue(level().getBlockState(new BlockPos(0, 65, 0)).isAir());
	}

	@Test
	void phoenixArmorsPhoenixGoesWhenThePlayerLogsOutInFlight() {
		wear("slot_asd", "phoenix_armor");
		run("tick 1");
		data().putInt("phoenix_cd_remaining", 0);
		run("tick 1");
		// A generic killing blow triggers the same revive and flight as a mob hit.
		player().hurt(level().damageSources().generic(), 1000);
		assertTrue(player().getVehicle() instanceof PhoenixMobEntity);
		// The phoenix must be gone within 2 ticks of the rejoin, not left behind in the world.
		run("relog");
		run("tick 2");
		assertTrue(near(PhoenixMobEntity.class, 30).isEmpty());
	}

	@Test
	void parasiteCloakInfectionOnABurningTargetRunsOut() {
		wear("slot_as", "parasite_cloak");
		run("tick 100");
		LivingEntity zombie = stillMob("zombie", 2);
		run("attack " + zombie.getId());
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.PARASITE_VIRUS));
		zombie.setRemainingFireTicks(140); // no line sets a mob alight
		// Ticks 210 outlast the 140 fire ticks; the zombie survives and the virus has worn off.
		run("tick 210");
		assertTrue(zombie.isAlive());
		assertFalse(zombie.hasEffect(LostSagaItemModMobEffects.PARASITE_VIRUS));
	}
}
