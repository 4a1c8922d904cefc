/*
 * Tests the medals worn in the slot_medal Curios slot, along with the Medal Chest and Medal Slot
 * items. Damage checks go through the host's hurt entry point with fixed amounts and compare the
 * health lost against a baseline or a known figure. Per-tick medal effects are checked after one
 * tick. Chance-based medals are retried in bounded loops until the expected message or entity
 * appears, and the test fails if the loop runs out. The medal-slot test removes the slots it added
 * in a finally block, so its changes do not outlive it.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.world.inventory.GachaGearMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Medals in combat, summons and mob control, the mafia, redhood and swap medals, virtual
 * enchantments, repair, max health, 777 loot, real defense, the Medal Chest and the Medal Slot.
 */
class MedalCombatLootTest extends GameTestBase {
	/** The damage a fresh zombie takes from the player's 10-point hit. */
	static float playerHitOnAZombie() {
		LivingEntity zombie = stillMob("zombie", 2);
		zombie.hurt(level().damageSources().playerAttack(player()), 10); // the player's hit, through the host's damage entry point
		// Health lost is read as max minus current, so the figure already includes the zombie's
		// armor cut; callers compare two such figures, and the same armor applies to both.
		float lost = zombie.getMaxHealth() - zombie.getHealth();
		// Discarding the zombie means the next call spawns a fresh one at full health instead of
		// finding this one.
		zombie.discard();
		return lost;
	}

	@Test
	void anAttackMedalRaisesThePlayersHitsAndTheDemonMoreOnBurningTargets() {
		// The baseline is taken first, with no medal worn, so the expected values scale with
		// whatever the plain hit does.
		float plain = playerHitOnAZombie();
		wear("slot_medal", "medal_attack");
		run("tick 1");
		// Worked: a plain hit of about 9.84 (10 less the 2-armor cut) times 1.3 is about 12.8, and
		// the boosted 13 less the same 1.6 percent cut agrees within 0.1.
		assertEquals(plain * 1.3, playerHitOnAZombie(), 0.1);
		// The attack medal comes off first so that its 30 percent does not stack on the demon's.
		takeOff("slot_medal");
		wear("slot_medal", "medal_demon");
		run("tick 1");
		LivingEntity burning = stillMob("zombie", 2);
		burning.igniteForSeconds(5);
		burning.hurt(level().damageSources().playerAttack(player()), 10);
		// A burning target gets the demon's boost, and it must match the attack medal's 30
		// percent.
		assertEquals(plain * 1.3, burning.getMaxHealth() - burning.getHealth(), 0.1);
	}

	@Test
	void theNecroMedalSoftensUndeadHits() {
		wear("slot_medal", "medal_necro");
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 10);
		// A zombie is undead, and its 10-damage hit must take only 8 off a 20-health player, a 20
		// percent cut.
		assertEquals(20 - 8, player().getHealth(), 0.01);
	}

	@Test
	void theLichMedalStrengthensOwnedSummons() {
		wear("slot_medal", "medal_lich");
		TamableAnimal wolf = (TamableAnimal) spawn("minecraft:wolf", 0, 0, 2);
		wolf.tame(player());
		double maxHealth = wolf.getMaxHealth();
		run("tick 1");
		// One tick later the owned wolf's max health is 1.2 times what it was.
		assertEquals(maxHealth * 1.2, wolf.getMaxHealth(), 0.01);
		// Its health is filled up to the new maximum, not left at the old value.
		assertEquals(wolf.getMaxHealth(), wolf.getHealth(), 0.01);
		LivingEntity zombie = stillMob("zombie", 4);
		zombie.hurt(level().damageSources().mobAttack(wolf), 10);
		// Worked: 10 times 1.2 is 12, and less the zombie armor's 1.6 percent cut that is about
		// 11.8, above the 11.5 bound; without the boost the loss would stay under 10.
		assertTrue(zombie.getMaxHealth() - zombie.getHealth() > 11.5);
	}

	@Test
	void theJackMedalKeepsEndermenOff() {
		wear("slot_medal", "medal_jack");
		Mob enderman = (Mob) mobAhead("enderman", 3);
		enderman.setTarget(player());
		run("tick 1");
		// The enderman's target is cleared within one tick.
		assertNull(enderman.getTarget());
		player().hurt(level().damageSources().mobAttack(enderman), 6);
		// The enderman's 6-damage hit must be cancelled entirely.
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void theKaitoMedalHidesThePlayerFromFarMobs() {
		wear("slot_medal", "medal_kaito");
		Mob far = (Mob) mobAhead("zombie", 10);
		Mob close = (Mob) mobAhead("zombie", 3);
		// Both zombies have no AI, so during the tick only the medal can change their targets.
		far.setNoAi(true);
		close.setNoAi(true);
		far.setTarget(player());
		close.setTarget(player());
		run("tick 1");
		assertNull(far.getTarget());
		// The zombie 3 away keeps its target while the one 10 away loses it.
		assertEquals(player(), close.getTarget());
	}

	@Test
	void theMafiaMedalDiscountsAVillagersOffers() {
		wear("slot_medal", "medal_mafia");
		AbstractVillager villager = (AbstractVillager) spawn("minecraft:villager", 0, 0, 2);
		// The offer costs 20 emeralds, so the discount shows up as a whole-number price diff.
		MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.IRON_PICKAXE), 10, 1, 0.05F);
		villager.getOffers().add(offer);
		int mark = messageMark();
		rightClick(villager);
		int percent = villager.getPersistentData().getInt("MedalMafiaDiscountPercent");
		assertTrue(percent >= 10 && percent <= 50);
		// Worked: the diff is minus 20 times the stored percent over 100, rounded up, so 25
		// percent gives -5 and 13 percent gives -2.6, rounded to -3.
		assertEquals(-(int) Math.ceil(20 * percent / 100.0), offer.getSpecialPriceDiff());
		assertTrue(messagesFrom(mark).contains("§6Mafia Discount: §e" + percent + "%"));
		takeOff("slot_medal");
		rightClick(villager);
		// A right-click without the medal sets the diff back to 0, so the discount does not stay
		// on the offer.
		assertEquals(0, offer.getSpecialPriceDiff());
	}

	@Test
	void theRedhoodMedalRollsOnEachApple() {
		wear("slot_medal", "medal_redhood");
		List<String> outcomes = List.of("§6Redhood: Golden Apple", "§dRedhood: Enchanted Golden Apple", "§cRedhood: Explode", "§aRedhood: Bonus Heal");
		int mark = messageMark();
		// Up to 30 apples are eaten, stopping as soon as any of the four outcome messages appears.
		for (int i = 0; i < 30 && messagesFrom(mark).stream().noneMatch(outcomes::contains); i++) {
			// A food level of 10 keeps the player hungry enough to eat the apple.
			player().getFoodData().setFoodLevel(10);
			run("equip mainhand minecraft:apple");
			run("hold right");
			// 40 ticks is longer than the 32 ticks an apple takes to eat.
			run("tick 40"); // eaten
			run("release right");
		}
		assertTrue(messagesFrom(mark).stream().anyMatch(outcomes::contains), messagesFrom(mark).toString());
	}

	@Test
	void swapMedalsFireWhenTheGearSetChangesAndThenCoolDown() {
		wear("slot_medal", "medal_hercules");
		// Slot 1 is set and ticked first so that the next change counts as a swap.
		data().putInt("ActiveLostSagaSlot", 1);
		run("tick 1");
		data().putInt("ActiveLostSagaSlot", 2); // what the set swap key stores
		run("tick 1");
		// Amplifier 2 is Resistance III.
		assertEquals(2, player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(player().getCooldowns().isOnCooldown(item("medal_hercules")));
		player().removeAllEffects();
		data().putInt("ActiveLostSagaSlot", 1);
		run("tick 1");
		// Swapping back while the medal is cooling down gives no resistance.
		assertFalse(player().hasEffect(MobEffects.DAMAGE_RESISTANCE));
	}

	@Test
	void theReaperMedalAddsVirtualSharpnessToMeleeWeapons() {
		wear("slot_medal", "medal_reaper");
		run("equip mainhand minecraft:iron_sword");
		run("tick 1");
		var sharpness = level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(Enchantments.SHARPNESS).orElseThrow();
		// The sword was given with no enchantments, yet the level lookup reads 3, so the medal's
		// sharpness counts where the game reads enchantment levels.
		assertEquals(3, player().getMainHandItem().getEnchantmentLevel(sharpness));
		// The tooltip shows the added levels as "(+3)".
		assertTrue(tooltip(player().getMainHandItem()).stream().anyMatch(l -> l.contains("(+3)")), tooltip(player().getMainHandItem()).toString());
	}

	@Test
	void theCsdMedalRepairsDamagedItemsSlowly() {
		wear("slot_medal", "medal_csd");
		run("equip mainhand minecraft:iron_pickaxe");
		player().getMainHandItem().setDamageValue(10);
		run("tick 105");
		int damage = player().getMainHandItem().getDamageValue();
		// Worked: 10 points of damage, after 105 ticks, must end at 8 or 9, which is one or two
		// points repaired and never a full repair.
		assertTrue(damage >= 8 && damage < 10, "damage " + damage);
	}

	@Test
	void theMedicMedalAddsTwentyMaxHealth() {
		wear("slot_medal", "medal_medic");
		run("tick 1");
		assertEquals(40, player().getMaxHealth(), 0.01);
		// The medal fills health up to the new 40.
		assertEquals(40, player().getHealth(), 0.01);
		takeOff("slot_medal");
		run("tick 1");
		// Taking the medal off brings health back down to the old maximum of 20.
		assertEquals(20, player().getHealth(), 0.01);
	}

	@Test
	void theLuckyMedalSometimesDoublesAKillsDrop() {
		wear("slot_medal", "medal_777");
		run("equip mainhand minecraft:netherite_sword");
		int mark = messageMark();
		// A zombie drops up to two rotten flesh, and one kill in ten doubles a drop: the player kills zombies until one is doubled.
		for (int i = 0; i < 150 && messagesFrom(mark).stream().noneMatch(m -> m.startsWith("[LUCK 777] Double Loot! +")); i++) {
			LivingEntity zombie = stillMob("zombie", 2);
			// Each zombie gets up to 5 hits, stopping once it dies.
			for (int hit = 0; hit < 5 && zombie.isAlive(); hit++) {
				// 13 ticks covers a netherite sword's 12.5-tick swing at 1.6 attack speed.
				run("tick 13"); // a full swing
				run("attack nearest");
			}
		}
		// The item name is read from the game rather than written out, so the message check
		// follows the loaded language.
		String flesh = new ItemStack(Items.ROTTEN_FLESH).getHoverName().getString();
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.startsWith("[LUCK 777] Double Loot! +") && m.endsWith("x " + flesh + " (Mob Drop)")), messagesFrom(mark).toString());
	}

	@Test
	void defenseMedalsBecomeRealDefense() {
		wear("slot_medal", "medal_defense");
		run("tick 2");
		assertEquals(30, LostSagaAttributeAccess.defense(player()), 0.001);
		secondMedal("medal_reaper");
		run("tick 2");
		assertEquals(10, LostSagaAttributeAccess.defense(player()), 0.001);
	}

	@Test
	void theMedalChestIsUsedUpForOneMedalAndOpensTheGachaMenu() {
		run("give lost_saga_item:medal_chest 2");
		run("use");
		// Only one of the two chests is used up.
		assertEquals(1, player().getMainHandItem().getCount());
		assertTrue(player().containerMenu instanceof GachaGearMenu);
		// The prize can be any item in the chest handler's medal pool.
		assertTrue(player().getInventory().items.stream().anyMatch(s -> MedalChestHandler.getMedalPool().contains(s.getItem())));
	}

	@Test
	void theMedalSlotUnlocksUpToSixSlots() {
		// The starting count is saved so that the finally block removes only the slots this test
		// added.
		int slots = medalSlots();
		int mark = messageMark();
		run("give lost_saga_item:medal_slot 10");
		try {
			// One item is used for each slot missing below 6.
			for (int i = slots; i < 6; i++)
				run("use");
			assertEquals(6, medalSlots());
			assertTrue(messagesFrom(mark).contains("[SUCCESS] Medal slot unlocked! MEDAL: 6/6"), messagesFrom(mark).toString());
			int left = player().getMainHandItem().getCount();
			run("use");
			assertTrue(messagesFrom(mark).contains("[!] Medal Slot is already maximum. MEDAL: 6/6"));
			// A refused use leaves the item count unchanged.
			assertEquals(left, player().getMainHandItem().getCount());
		} finally {
			// Removes medalSlots() minus the starting count, the number of slots added, so later
			// tests see the original slot count.
			run("/curios remove slot_medal " + player().getGameProfile().getName() + " " + (medalSlots() - slots));
		}
	}

	static int medalSlots() {
		// orElseThrow makes the test fail if the player has no slot_medal handler.
		return CuriosApi.getCuriosInventory(player()).flatMap(inv -> inv.getStacksHandler("slot_medal")).orElseThrow().getSlots();
	}

	@Test
	void theNecroMedalRaisesASkeletonFromTheMobsThePlayerHits() {
		wear("slot_medal", "medal_necro");
		// An iron golem has 100 health, so it survives many hits.
		LivingEntity golem = stillMob("iron_golem", 2);
		// Up to 40 hits, 10 ticks apart, stopping once a tagged skeleton is within 6 blocks.
		for (int hit = 0; hit < 40 && tagged("MedalNecroSkeleton", 6).isEmpty(); hit++) { // about one hit in three raises one
			run("attack " + golem.getId());
			run("tick 10");
		}
		assertFalse(tagged("MedalNecroSkeleton", 6).isEmpty());
	}
}
