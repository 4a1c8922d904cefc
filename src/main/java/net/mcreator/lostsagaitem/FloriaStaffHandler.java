/*
 * Turns a left click with the Floria Staff into a hitscan bolt. The first enemy along the caster's
 * look, within 20 blocks and before the first solid block, takes level-scaled damage. Melee swings
 * and block clicks with the staff are cancelled and routed into handleClientLeftClick, which is
 * also the server entry for the client payload. A per-player FloriaStaff_LCD counter in persistent
 * data is set by each bolt and lowered by onPlayerTick, which spaces bolts 15 ticks apart. A
 * client-side listener rewrites the staff's tooltip with its damage and range.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsfiremageProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Floria Staff left click: a bolt of petals flies along the caster's look and hits the first
 * enemy in its path. The click arrives as FloriaStaffLeftClickPayload or as a melee swing or
 * block click with the staff, which is cancelled and turned into the bolt.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class FloriaStaffHandler {

	/**
	 * Ticks between bolts: each accepted click arms this, and later clicks are refused until the
	 * tick handler counts it down to 0.
	 */
	private static final int L_CLICK_DELAY_TICKS = 15;
	/**
	 * Bolt length in blocks from the eye, also shown in the tooltip.
	 */
	private static final double RANGE = 20.0;

	private static boolean isFloriaStaff(ItemStack stack) {
		return stack.getItem() == LostSagaItemModItems.FLORIA_STAFF.get();
	}

	/**
	 * Level from custom data, clamped to 0..30; a plain stack reads 0.
	 */
	private static int getGearLevel(ItemStack stack) {
		if (stack.has(DataComponents.CUSTOM_DATA)) {
			return Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")));
		}
		return 0;
	}

	/**
	 * 3 at level 1 up to 10 at level 30, before the skill damage bonus.
	 */
	private static float getLeftDamage(int lvl) {
		int effectiveLvl = Math.max(1, Math.min(30, lvl));
		// Level 15 gives 3 + 14 * 7 / 29 ≈ 6.38; level 0 is treated as 1 and gives 3.
		return 3f + (effectiveLvl - 1) * (7f / 29.0f);
	}

	private static String clean(float value) {
		return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	/**
	 * The bolt spares the caster, allied players, owned tamed animals, armor stands, entity types
	 * with "summon" but not "boss" in their path, and entities whose OwnerUUID or SummonMasterUUID
	 * is the caster's.
	 */
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;
		if (e instanceof Player p)
			return owner.isAlliedTo(p);
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true;
		if (e instanceof ArmorStand)
			return true;

		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;

		CompoundTag nbt = e.getPersistentData();
		if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	public static void handleClientLeftClick(ServerPlayer player) {
		if (player == null || player.level().isClientSide())
			return;
		if (!isFloriaStaff(player.getMainHandItem()))
			return;
		CompoundTag pData = player.getPersistentData();
		if (pData.getInt("FloriaStaff_LCD") > 0)
			return;
		// Arming the delay first refuses every further click for the next 15 ticks.
		pData.putInt("FloriaStaff_LCD", L_CLICK_DELAY_TICKS);
		player.swinging = false;
		player.swingTime = 0;

		ServerLevel world = (ServerLevel) player.level();
		LsfiremageProcedure.execute(player);
		// Damage uses the level of the staff in the main hand, with the skill damage bonus applied
		// on top.
		int lvl = getGearLevel(player.getMainHandItem());
		float dmg = getLeftDamage(lvl) * (1 + GlobalSkillDamageHelper.getDamageBonus(player));

		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 end = start.add(look.scale(RANGE));
		// The bolt stops at the first solid block, so enemies behind a wall are safe.
		HitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (blockHit.getType() != HitResult.Type.MISS)
			end = blockHit.getLocation();

		LivingEntity target = null;
		double closest = Double.MAX_VALUE;
		// Candidates come from a box around the whole path, 1 block wider on each side. Each
		// candidate is then tested by clipping the segment against its box grown by 0.3.
		AABB rayBox = player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0);
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, rayBox)) {
			if (!e.isAlive() || isAlly(e, player))
				continue;
			if (e.getBoundingBox().inflate(0.3).clip(start, end).isPresent()) {
				// The nearest hit is chosen by squared distance from the player's position, not by
				// distance along the ray.
				double d = player.distanceToSqr(e);
				if (d < closest) {
					closest = d;
					target = e;
				}
			}
		}
		if (target != null)
			end = target.position().add(0, target.getBbHeight() * 0.5, 0);

		DustParticleOptions pinkDust = new DustParticleOptions(new Vector3f(1.0f, 0.55f, 0.8f), 1.0f);
		double length = end.distanceTo(start);
		// Trail points are placed every 0.5 blocks along the look, 0.2 below the eye line; a bolt
		// of length 10 gets 19 points, from 0.5 to 9.5.
		for (double d = 0.5; d < length; d += 0.5) {
			Vec3 p = start.add(look.scale(d));
			LostSagaParticleHelper.force(world, pinkDust, p.x, p.y - 0.2, p.z, 1, 0.05, 0.05, 0.05, 0.0);
			LostSagaParticleHelper.force(world, ParticleTypes.CHERRY_LEAVES, p.x, p.y - 0.2, p.z, 1, 0.1, 0.1, 0.1, 0.0);
		}
		world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.5f);

		if (target != null) {
			// Invulnerability frames are cleared so each bolt deals its full damage.
			target.invulnerableTime = 0;
			target.hurt(world.damageSources().playerAttack(player), dmg);
			target.hurtMarked = true;
			LostSagaParticleHelper.force(world, ParticleTypes.CHERRY_LEAVES, end.x, end.y, end.z, 12, 0.3, 0.3, 0.3, 0.02);
			LostSagaParticleHelper.force(world, pinkDust, end.x, end.y, end.z, 8, 0.3, 0.3, 0.3, 0.0);
		}
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && isFloriaStaff(player.getMainHandItem())) {
			// The vanilla melee hit is replaced by the bolt.
			event.setCanceled(true);
			handleClientLeftClick(player);
		}
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer player && isFloriaStaff(player.getMainHandItem())) {
			// A block click with the staff is cancelled before vanilla handles it and fires the
			// bolt instead.
			event.setCanceled(true);
			handleClientLeftClick(player);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CompoundTag pData = player.getPersistentData();
			int lcd = pData.getInt("FloriaStaff_LCD");
			if (lcd > 0)
				pData.putInt("FloriaStaff_LCD", lcd - 1);
		}
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class FloriaStaffTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (!isFloriaStaff(stack))
				return;

			// The vanilla attribute lines are removed; the bolt's damage is listed below instead.
			event.getToolTip().removeIf(c -> {
				String s = c.getString();
				return s.contains("Attack Damage") || s.contains("Attack Speed") || s.contains("When in Main Hand") || s.contains("When in Off Hand");
			});

			int lvl = getGearLevel(stack);
			if (!event.getToolTip().isEmpty())
				event.getToolTip().set(0, Component.literal("§eFloria Staff +" + lvl));

			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
			String bonusText = bonusDmg > 0 ? " §a(+" + ((int) (bonusDmg * 100)) + "%)" : "";
			float lDmg = getLeftDamage(lvl) * (1 + bonusDmg);

			int i = 1;
			event.getToolTip().add(i++, Component.literal("§f§lL-Click"));
			event.getToolTip().add(i++, Component.literal("§7§lShoot a petal bolt at the first enemy in sight"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(lDmg) + bonusText));
			// The range prints as a whole number, 20.
			event.getToolTip().add(i++, Component.literal(" §7Range: " + (int) RANGE + " blocks"));
		}
	}
}
