package net.mcreator.lostsagaitem;

import org.junit.jupiter.api.Test;

class T1ScratchTest extends JobsOneTestBase {
	@Test
	void probe() {
		System.out.println("onGround=" + player().onGround() + " y=" + player().getY() + " dm=" + player().getDeltaMovement());
		run("tick 1");
		System.out.println("onGround=" + player().onGround() + " y=" + player().getY() + " dm=" + player().getDeltaMovement());
		System.out.println("CMD: " + run("/lsarthur spawnpoint"));
		System.out.println("CMD2: " + run("/lsmod"));
		hold("arcanist_warp");
		System.out.println("USE: " + run("use"));
		fullGauge();
		wear("slot_asd", "assassin_armor");
		pressSkill('Z');
		System.out.println("inv=" + player().isInvisible() + " " + player().getPersistentData().getBoolean("AssassinArmor_InvisActive"));
		var z = mobAhead("zombie", 2);
		System.out.println("ATT: " + run("attack " + z.getId()));
		System.out.println("inv=" + player().isInvisible() + " " + player().getPersistentData().getBoolean("AssassinArmor_InvisActive"));
	}
}
