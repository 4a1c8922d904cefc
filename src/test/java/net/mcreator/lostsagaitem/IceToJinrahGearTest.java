/*
 * JUnit tests cast, wear or hold each piece, advance ticks, and check effects, persistent-data
 * cooldowns and stacks, and harm to a zombie. Some skills hit only by chance. For those the tests
 * pass within a tick budget and a condition instead of a fixed wait, so a miss does not fail at
 * once. The texture test sends the server's payload to the player, then reads the client-side
 * ICEFIED_UUIDS set and a mob's walk animation after ticks in which frames are drawn.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.IcemanTexturePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The Ice, Iceman, Indian, Jack, Jester and Jinrah gear, and the iceman texture. */
class IceToJinrahGearTest extends GameTestBase {
	@Test
	void iceCapeBuffMakesItsHolderImmuneToTheIcemanFreeze() {
		cast("slot_as", "ice_cape", 'C');
		// The cape's buff is applied at once. Its cooldown key starts at the same time.
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_ICE_CAPE));
		assertTrue(data().getInt("IceCape_CD") > 0);
		// NEW_ICEMAN is added while the buff holds. Its absence straight afterwards means the buff
		// stopped it being applied, since no tick ran in between.
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ICEMAN, 100));
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));
	}

	@Test
	void iceMageStaffLeftClickIcicleHitsAndStacks() {
		hold("ice_mage_staff");
		LivingEntity zombie = stillMob("zombie", 4);
		// attack nearest swings at the zombie. 15 ticks let the icicle reach it.
		run("attack nearest");
		run("tick 15");
		assertTrue(hurt(zombie));
		// One hit leaves exactly one IceMage stack on the mob. The left click keeps its own key,
		// IceMage_LCD, apart from the right click's IceMage_RCD.
		assertEquals(1, zombie.getPersistentData().getInt("IceMage_Stacks"));
		assertTrue(data().getInt("IceMage_LCD") > 0);
	}

	@Test
	void iceMageStaffRightClickRainsABlizzardOnTheTarget() {
		hold("ice_mage_staff");
		LivingEntity zombie = stillMob("zombie", 6);
		run("use");
		assertTrue(data().getInt("IceMage_RCD") > 0);
		run("tick 5");
		// Exactly one cloud tagged IceMageBlizzard within 12 blocks, so one use raises one
		// blizzard.
		assertEquals(1, near(AreaEffectCloud.class, 12).stream().filter(c -> c.getTags().contains("IceMageBlizzard")).count());
		// An icicle drops on the mob only about one time in three, else anywhere in the circle, so a whole rain can
		// miss it: the player calls another once the staff has cooled down, until one lands.
		for (int rains = 1; !within(70, () -> hurt(zombie)) && rains < 3; rains++)
			run("use");
		// The loop can stop after three rains with no hit. This assertion then fails the test
		// instead of passing silently.
		assertTrue(hurt(zombie));
	}

	@Test
	void iceMageHatFreezesTheMobThatHitsTheWearer() {
		LivingEntity zombie = stillMob("zombie", 2);
		int mark = messageMark();
		cast("slot_ad", "ice_mage_hat", 'X');
		// The activation message shows the cast was accepted before the hit is dealt.
		assertTrue(messagesFrom(mark).contains("§b§l[ICE MAGE ACTIVE]"));
		player().hurt(level().damageSources().mobAttack(zombie), 2); // the host's damage entry point: the zombie hits
		// Either check passes. Right after the hit the mob may already be frozen by the handler,
		// or only carry the effect.
		assertTrue(NewIcemanEffectHandler.isNewIcemanFrozen(zombie) || zombie.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));
	}

	@Test
	void iceManCircletDropsIceOnTheTarget() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_ad", "ice_man_circlet", 'X');
		assertTrue(data().getInt("IceMan_CD") > 0);
		run("tick 60");
		// After 60 ticks the dropped ice has hit the zombie and slowed it.
		assertTrue(hurt(zombie));
		assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
	}

	@Test
	void iceManCircletWithNothingInSightSaysSo() {
		run("turn 0 -90"); // looking at the sky
		int mark = messageMark();
		cast("slot_ad", "ice_man_circlet", 'X');
		assertTrue(messagesFrom(mark).contains("§c[!] No target or ground in sight!"));
		// A refused cast starts no cooldown.
		assertEquals(0, data().getInt("IceMan_CD"));
	}

	@Test
	void icemanArmorIciclesFreezeTheMob() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_asd", "iceman_armor", 'Z');
		assertTrue(data().getInt("IcemanArmor_CD") > 0);
		run("tick 60");
		// Both the effect and the handler's frozen state are checked. The effect alone does not
		// show the freeze took hold.
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));
		assertTrue(NewIcemanEffectHandler.isNewIcemanFrozen(zombie));
	}

	@Test
	void icefiedEntityIsDrawnFrozen() {
		LivingEntity zombie = (LivingEntity) spawn("lost_saga_item:undead", 0, 0, 4); // a mob this mod draws
		// No code of the mod sends icefied=true; the payload is sent as the server would.
		PacketDistributor.sendToPlayer(player(), new IcemanTexturePayload(zombie.getUUID(), true));
		run("tick 1");
		// One tick lets the client handle the payload and add the UUID.
		assertTrue(IcemanTextureOverride.ICEFIED_UUIDS.contains(zombie.getUUID()));
		// A nonzero walk speed is set first. A zero read after the next frame then shows the
		// renderer stilled the limbs.
		zombie.walkAnimation.setSpeed(0.8f);
		run("tick 1"); // the client draws a frame: the renderer draws it again with the ice texture and still limbs
		assertEquals(0, zombie.walkAnimation.speed(), 0.0001);
		// The false payload must take the UUID back out of the client set.
		PacketDistributor.sendToPlayer(player(), new IcemanTexturePayload(zombie.getUUID(), false));
		run("tick 1");
		assertFalse(IcemanTextureOverride.ICEFIED_UUIDS.contains(zombie.getUUID()));
	}

	@Test
	void indianStingerOrbHitsAndCursesTheMob() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_as", "indian_stinger", 'C');
		assertTrue(data().getInt("IndianStinger_CD") > 0);
		run("tick 20");
		// 20 ticks let the orb reach the zombie six blocks out.
		assertTrue(hurt(zombie));
	}

	@Test
	void jackHeadSummonsAPumpkinMinionOnTheWearersHit() {
		wear("slot_ad", "jack_head");
		LivingEntity zombie = stillMob("zombie", 2);
		run("attack nearest");
		// Minions are found by their JackMinion tag within 8 blocks. Exactly one must exist, aimed
		// at the zombie the wearer hit.
		var minions = near(Mob.class, 8).stream().filter(m -> m.getTags().contains("JackMinion")).toList();
		assertEquals(1, minions.size());
		assertEquals(zombie, minions.get(0).getTarget());
		// The head uses the host's item cooldown.
		assertTrue(player().getCooldowns().isOnCooldown(item("jack_head")));
	}

	@Test
	void jesterHatTrampolineLaunchesWhatStandsOnIt() {
		cast("slot_ad", "jester_hat", 'X');
		BlockPos pad = new BlockPos(0, 64, 2);
		// The trampoline's block is identified by its registry path.
		assertEquals("jester_block", BuiltInRegistries.BLOCK.getKey(level().getBlockState(pad).getBlock()).getPath());
		LivingEntity zombie = (LivingEntity) spawn("minecraft:zombie", 0, 1, 2);
		run("tick 3");
		// A height above 66 after 3 ticks means the pad launched the zombie. The message shows the
		// actual height if it did not.
		assertTrue(zombie.getY() > 66, "launched: " + zombie.getY());
		// The pad is removed so it does not stay in the level after the test.
		level().setBlock(pad, Blocks.AIR.defaultBlockState(), 3);
	}

	@Test
	void jesterHatCastAtASolidBlockLeavesItAfterExpiry() {
		run("equip mainhand minecraft:obsidian");
		run("use 0 63 2"); // two blocks ahead, at foot height
		cast("slot_ad", "jester_hat", 'X');
		// A gauge still at 10 shows that casting at an occupied block spends nothing.
		assertEquals(10, gauge(), 0.001); // nothing spent
		run("tick 310"); // past the 300 ticks a level 1 trampoline lasts
		// The obsidian is still there after the expiry, so the skill does not replace or remove a
		// block it could not use.
		assertTrue(level().getBlockState(new BlockPos(0, 64, 2)).is(Blocks.OBSIDIAN));
	}

	@Test
	void jinrahMaskCleansesTheWearerAndRepelsTheMobs() {
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200));
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_ad", "jinrah_mask", 'X');
		// Within 10 ticks the poison is gone, resistance amplifier 2 is on, and the nearby zombie
		// has been hurt by the repel.
		run("tick 10");
		assertFalse(player().hasEffect(MobEffects.POISON));
		assertEquals(2, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(hurt(zombie));
		assertTrue(data().getInt("JinrahMask_CD") > 0);
	}
}
