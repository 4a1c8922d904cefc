package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class T2ScratchTest extends JobsTwoTestBase {
	@Test
	void earth() {
		LivingEntity z = mobAhead("zombie", 4);
		cast("slot_ad", "earth_mage_hat", 'X');
		System.out.println("CD " + data().getInt("EarthMageHat_CD") + " gauge " + gauge());
		run("tick 40");
		System.out.println("health " + z.getHealth() + "/" + z.getMaxHealth());
		System.out.println(run("status"));
	}
}
