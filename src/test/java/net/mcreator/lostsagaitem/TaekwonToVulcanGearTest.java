/*
 * Tests the gear from Taekwon to Vulcan. Each test wears or holds a piece, triggers it by a skill
 * key, a use or a game event, then checks the player's persistent data, effects, health and the
 * entities nearby. cast() takes the same slot and item as wear() plus the skill key. Cooldowns and
 * skill state are read back through data() under keys such as Thunderbird_CD. Where health gain is
 * measured, food is set to 10 so the gain can only come from the gear.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.entity.ThunderbirdSummonEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Taekwon, Thunderbird, Timegate, Translocator, Tyr, Valkyrie, Vampire, Viking and Vulcan gear. */
class TaekwonToVulcanGearTest extends GameTestBase {
	@Test
	void taekwonSignWipesTheCooldownThatJustStarted() {
		wear("slot_as", "taekwon_sign");
		wear("slot_ad", "reaper_hood");
		stillMob("zombie", 8);
		run("tick 2");
		// The hood and the sign share the X key. Right after the press the hood's cooldown is zero
		// and its item cooldown cleared, while the sign's own cooldown has begun.
		pressSkill('X');
		assertEquals(0, data().getInt("ReaperHood_CD"));
		assertFalse(player().getCooldowns().isOnCooldown(item("reaper_hood")));
		// Sixty seconds is 1200 ticks, and the margin below it allows for ticks already counted
		// down.
		assertTrue(data().getInt("TaekwonSign_CD") > 1100); // level 1: 60 seconds
	}

	@Test
	void thunderbirdHeadSummonsABirdOnTheLockedTarget() {
		LivingEntity zombie = stillMob("zombie", 10);
		cast("slot_ad", "thunderbird_head", 'X');
		// The locked target is stored by entity id, so it must equal the zombie's id.
		assertEquals(zombie.getId(), data().getInt("TB_LockedTargetID"));
		run("tick 8");
		// Exactly one bird within 20 blocks after eight ticks.
		assertEquals(1, near(ThunderbirdSummonEntity.class, 20).size());
		assertTrue(data().getInt("Thunderbird_CD") > 0);
	}

	@Test
	void thunderbirdHeadWithNothingInSightSaysSoAndSetsNoCooldown() {
		int mark = messageMark();
		cast("slot_ad", "thunderbird_head", 'X');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in sight!"));
		assertEquals(0, data().getInt("Thunderbird_CD"));
		assertEquals(10, gauge(), 0.001); // nothing spent
	}

	@Test
	void timegateSwordLinksTwoPortalsThatCarryAMobAcross() {
		hold("timegate_sword");
		int mark = messageMark();
		run("turn 0 20"); // aim at the floor about 4.5 blocks ahead
		run("use");
		run("turn 180"); // then behind
		run("use");
		List<String> said = messagesFrom(mark);
		assertTrue(said.contains("§bPortal 1 Placed. §fTarget Portal 2!"), said.toString());
		assertTrue(said.contains("§bTimegate Link Established!"), said.toString());
		// Each placed portal carries the TimegatePortalEntity tag, and both must exist within 10
		// blocks.
		assertEquals(2, tagged("TimegatePortalEntity", 10).size());
		// The zombie is placed at 4.45, on the first portal about 4.5 ahead. Three ticks later it
		// is behind the player at z below -2, having come out of the second portal.
		LivingEntity zombie = stillMob("zombie", 4.45);
		run("tick 3");
		assertTrue(zombie.getZ() < -2, "z " + zombie.getZ());
	}

	@Test
	void timegateFirstPortalTimesOutWithoutASecond() {
		hold("timegate_sword");
		run("turn 0 20");
		run("use");
		int mark = messageMark();
		// 601 ticks is just past thirty seconds (600 ticks), after which the lone first portal is
		// cancelled and removed.
		run("tick 601");
		assertTrue(messagesFrom(mark).contains("§cTimegate Setup Canceled (Timeout)"));
		assertTrue(tagged("TimegatePortalEntity", 10).isEmpty());
	}

	@Test
	void translocatorWithoutADeathRefuses() {
		int mark = messageMark();
		cast("slot_ad", "translocator", 'X');
		assertTrue(messagesFrom(mark).contains("§c[!] No Death Location Recorded!"));
		assertFalse(data().getBoolean("Trans_Active"));
	}

	@Test
	void translocatorChannelsThenTakesThePlayerToWhereItDied() {
		player().teleportTo(20.5, 64, 20.5);
		// Dying at (20.5, 20.5) records that spot, and the respawned player is then moved to the
		// origin.
		player().hurt(level().damageSources().generic(), 1000);
		ServerPlayer respawned = player().connection.handleRespawn(); // the death screen's Respawn button
		respawned.teleportTo(0.5, 64, 0.5);
		run("tick 2");
		cast("slot_ad", "translocator", 'X');
		assertTrue(data().getBoolean("Trans_Active"));
		run("tick 50");
		assertEquals(0.5, player().getX(), 0.2); // held in place while channelling
		// 50 + 55 = 105 ticks ends the channel, and the player stands at the death spot to within
		// half a block.
		run("tick 55");
		assertEquals(20.5, player().getX(), 0.5);
		assertEquals(20.5, player().getZ(), 0.5);
		assertTrue(data().getInt("Trans_CD") > 0);
	}

	@Test
	void translocatorSecondPressCancelsTheChannel() {
		data().putBoolean("HasDeathLoc", true); // what a death records
		data().putDouble("T_DeathX", 20.5);
		data().putDouble("T_DeathY", 64);
		data().putDouble("T_DeathZ", 20.5);
		data().putString("T_DeathDim", "minecraft:overworld");
		cast("slot_ad", "translocator", 'X');
		// A second X press 25 ticks into the channel stops it. The 80 further ticks show that no
		// teleport follows, the player staying at x 0.5.
		run("tick 25");
		int mark = messageMark();
		pressSkill('X');
		assertFalse(data().getBoolean("Trans_Active"));
		assertTrue(messagesFrom(mark).contains("§cTeleport Canceled!"));
		run("tick 80");
		assertEquals(0.5, player().getX(), 0.2);
	}

	@Test
	void tyrArmorPurgesDebuffsShieldsAndBlastsCloseEnemies() {
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
		LivingEntity zombie = stillMob("zombie", 2);
		// Z is the armor's skill key, and the zombie at distance 2 is within the blast.
		cast("slot_asd", "tyr_armor", 'Z');
		run("tick 10");
		assertFalse(player().hasEffect(MobEffects.POISON));
		// Amplifier 1 on resistance is the shield.
		assertEquals(1, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(hurt(zombie));
	}

	@Test
	void tyrArmorKeepsTheItemAPlayerIsMadeToDropWhileHurt() {
		wear("slot_asd", "tyr_armor");
		// A copy keeps the item type to count afterwards, whatever happens to the held stack.
		ItemStack held = hold("berserk_sword").copy();
		player().hurt(level().damageSources().generic(), 1);
		// The drop comes right after a hit, while the player is hurt. The item stays in the
		// inventory and no item entity appears within 8 blocks.
		run("drop");
		assertEquals(1, player().getInventory().countItem(held.getItem()));
		assertTrue(near(ItemEntity.class, 8).isEmpty());
	}

	@Test
	void tyrCloakShakesOffDebuffsAndFire() {
		wear("slot_as", "tyr_cloak");
		player().addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
		player().addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
		run("tick 2");
		assertFalse(player().hasEffect(MobEffects.WEAKNESS));
		assertFalse(player().hasEffect(MobEffects.BLINDNESS));
		// A fire hit of 4 must leave health at its maximum, so the cloak cancels fire damage
		// entirely.
		player().hurt(level().damageSources().onFire(), 4);
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void tyrHelmKeepsBuffsAndCleansesTheExileSeal() {
		wear("slot_ad", "tyr_helm");
		player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0));
		// Removing the buff by hand is undone while the helm is worn, so speed is still present
		// right after.
		player().removeEffect(MobEffects.MOVEMENT_SPEED);
		assertTrue(player().hasEffect(MobEffects.MOVEMENT_SPEED));
		// The seal is set up on both sides, with the InExile tag on the player and the UUID in the
		// override's set.
		ExileTextureOverride.EXILED_UUIDS.add(player().getUUID());
		player().addTag("InExile");
		int mark = messageMark();
		run("tick 2");
		assertFalse(player().getTags().contains("InExile"));
		assertFalse(ExileTextureOverride.EXILED_UUIDS.contains(player().getUUID())); // the client was told
		assertTrue(messagesFrom(mark).contains("§b[Tyr Helm]: Hostile Seal Cleansed!"));
	}

	@Test
	void valkyrieHelmHealsAndBuffsTheCaster() {
		player().setHealth(5);
		player().getFoodData().setFoodLevel(10); // no natural healing
		cast("slot_ad", "valkyrie_helm", 'X');
		run("tick 14");
		// Health 5 rising to exactly 15 is a 10-point heal.
		assertEquals(15, player().getHealth(), 0.01);
		assertEquals(1, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
		assertEquals(1, player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
	}

	@Test
	void vampireCircletHealsAfterThreeKills() {
		wear("slot_ad", "vampire_circlet");
		player().setHealth(10);
		player().getFoodData().setFoodLevel(10); // no natural healing
		for (int i = 0; i < 3; i++) {
			LivingEntity zombie = stillMob("zombie", 2);
			zombie.hurt(level().damageSources().playerAttack(player()), 1000); // the wearer's killing blow
			run("tick 6");
		}
		// Three kills bring the energy to exactly 100.
		assertEquals(100, data().getDouble("vampire_circlet_energy"), 0.001);
		// 31 further ticks let the heal run. From 10 health the expected 12.27 is a heal of 2.27,
		// and the energy is spent back to 0.
		run("tick 31");
		assertEquals(12.27, player().getHealth(), 0.05); // 2 + 0.267 at level 1
		assertEquals(0, data().getDouble("vampire_circlet_energy"), 0.001);
	}

	@Test
	void vikingShieldHalvesHitsFromBehind() {
		wear("slot_as", "viking_shield");
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 8); // from in front: a full hit
		// 20 less a full 8 from the front leaves 12.
		assertEquals(12, player().getHealth(), 0.01);
		// Clearing invulnerableTime lets the second hit land at once instead of inside the first
		// hit's immunity window.
		player().invulnerableTime = 0;
		run("turn 180"); // the zombie is behind now
		player().hurt(level().damageSources().mobAttack(zombie), 8);
		// From behind the 8 is halved to 4, so 12 - 4 = 8.
		assertEquals(8, player().getHealth(), 0.01);
	}

	@Test
	void vikingWeaponSlashIgnoresArmorAndSlowsTheSwinger() {
		hold("viking_weapon");
		LivingEntity zombie = stillMob("zombie", 2);
		run("use");
		assertEquals(12, zombie.getHealth(), 0.01); // 8 magic damage at level 1, whatever the armor
		// The swinger is slowed at amplifier 3, and the item goes on cooldown.
		assertEquals(3, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertTrue(player().getCooldowns().isOnCooldown(item("viking_weapon")));
	}

	@Test
	void vulcanSmokeHidesTheCasterAndBlindsEnemiesUntilTheCasterAttacks() {
		LivingEntity zombie = stillMob("zombie", 3);
		cast("slot_as", "vulcan_smoke", 'C');
		run("tick 12");
		assertTrue(player().isInvisible());
		assertTrue(zombie.hasEffect(MobEffects.BLINDNESS));
		// An attack breaks the invisibility at once and starts VulcanRevealTimer.
		run("attack nearest");
		assertFalse(player().isInvisible());
		assertTrue(data().getInt("VulcanRevealTimer") > 0);
	}
}
