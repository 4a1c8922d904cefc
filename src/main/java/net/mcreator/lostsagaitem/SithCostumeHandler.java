/*
 * Runs a wearable costume's active skill, passive defense and tooltip. executeServerSkill checks
 * the cooldown, any pending shot and the gauge, then stores the damage, facing and a delay in the
 * player's persistent data. onPlayerTick counts that delay down and spawns an item display that
 * keeps its own state in persistent data. onProjTick moves that display each tick and drags the
 * enemies it touches, then calls triggerExplosion when its life runs out, its owner is gone or it
 * hits a block; that method damages and launches nearby enemies and removes the display.
 * onPlayerTick also ticks the cooldown and keeps three attribute modifiers in step with the gear
 * level, and the client tooltip shows the same damage and cooldown figures.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LstwoshootProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class SithCostumeHandler {

	/**
	 * Fixed IDs let each tick find, compare and replace the same modifier instead of stacking a
	 * new one.
	 */
	private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sith_costume_def_armor");
	private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sith_costume_def_tough");
	private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sith_costume_def_kb");

	/**
	 * With 6, onPlayerTick decrements on six ticks and spawns the projectile on the seventh, when
	 * it reads zero.
	 */
	private static final int SHOOT_DELAY_TICKS = 6;
	/**
	 * While ImmuneTicks stays positive, onProjTick skips every block collision check.
	 */
	private static final int PROJECTILE_IMMUNE_TICKS = 26;

	/**
	 * Returns false when there is no owner. Otherwise the owner counts as an ally, and so do
	 * players allied with the owner, pets the owner has tamed, and entities whose persistent data
	 * holds OwnerUUID or SummonMasterUUID equal to the owner's UUID.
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
		CompoundTag nbt = e.getPersistentData();
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;
		return false;
	}

	/**
	 * Builds the three-float list that the display transformation tags use for scale and
	 * translation.
	 */
	private static ListTag floatList3(float x, float y, float z) {
		ListTag l = new ListTag();
		l.add(FloatTag.valueOf(x));
		l.add(FloatTag.valueOf(y));
		l.add(FloatTag.valueOf(z));
		return l;
	}

	/**
	 * A missing tag, or a GearLevel of 0, gives level 1, so damage and cooldown formulas never see
	 * a level below 1.
	 */
	private static int getEffectiveLevel(ItemStack stack) {
		if (stack.has(DataComponents.CUSTOM_DATA)) {
			CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
			return Math.max(1, tag.getInt("GearLevel"));
		}
		return 1;
	}

	/**
	 * Rises linearly from 10 at level 1 to 20 at level 30, then scales by the bonus. For example,
	 * level 30 with a 0.25 bonus gives 20 * 1.25 = 25.
	 */
	private static float getSithDamage(int effectiveLvl, float bonusDmg) {
		float base = 10.0f + ((effectiveLvl - 1) * 10.0f / 29.0f);
		return base * (1.0f + bonusDmg);
	}

	/**
	 * Formats to one decimal and strips a trailing ".0", so 12.0 becomes "12" and 12.5 stays
	 * "12.5".
	 */
	private static String cleanNumber(float value) {
		return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
	}

	private static void applySpinRotation(Display.ItemDisplay saber, float yawDeg, float pitchDeg, float angleRad) {
		// Yaw turns about Y, pitch plus a quarter turn (1.5708 rad) tilts about X, and angleRad
		// spins the model about its own Z axis.
		Quaternionf q = new Quaternionf().rotationY((float) Math.toRadians(-yawDeg)).rotateX((float) Math.toRadians(pitchDeg) + 1.5708f).rotateZ(angleRad);
		// The display is changed by saving its NBT, patching the transformation and loading it
		// back. Any exception is swallowed, so a failed update leaves the previous pose.
		try {
			CompoundTag ut = new CompoundTag();
			saber.saveWithoutId(ut);
			// The existing transformation is copied so that keys not set here survive. Scale is
			// doubled, translation zeroed and the quaternion stored in x, y, z, w order.
			CompoundTag trans = ut.contains("transformation") ? ut.getCompound("transformation").copy() : new CompoundTag();
			trans.put("scale", floatList3(2.0f, 2.0f, 2.0f));
			trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
			ListTag rot = new ListTag();
			rot.add(FloatTag.valueOf(q.x));
			rot.add(FloatTag.valueOf(q.y));
			rot.add(FloatTag.valueOf(q.z));
			rot.add(FloatTag.valueOf(q.w));
			trans.put("left_rotation", rot);
			ut.put("transformation", trans);
			// A one-tick interpolation smooths the spin between server updates.
			ut.putInt("interpolation_duration", 1);
			saber.load(ut);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The cooldown and pending-shot checks run before tryConsumeGauge, so a cast rejected by
	 * either of them does not spend gauge.
	 */
	public static void executeServerSkill(Player playerIn) {
		if (!(playerIn instanceof ServerPlayer sPlayer) || !sPlayer.isAlive() || sPlayer.level().isClientSide() || GlobalCastHandler.isCasting(sPlayer))
			return;
		LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.SITH_COSTUME.get()).ifPresent(result -> {
			CompoundTag pData = sPlayer.getPersistentData();
			if (pData.getInt("SithCostume_CD") > 0)
				return;
			if (pData.getBoolean("SithPendingShoot"))
				return;
			if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 2.0))
				return;
			ServerLevel world = (ServerLevel) sPlayer.level();
			int effectiveLvl = getEffectiveLevel(result.stack());
			float cdr = GlobalSkillDamageHelper.getArmorCdr(sPlayer);
			float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(sPlayer);
			float finalDmg = getSithDamage(effectiveLvl, bonusDmg);
			// Base cooldown drops from 400 ticks at level 1 to 260 at level 30. A cdr of 0.2 then
			// turns 260 into round(208.0) = 208 ticks.
			int rawCd = 400 - Math.round((effectiveLvl - 1) * 140.0f / 29.0f);
			int cdTicks = Math.round(rawCd * (1.0f - cdr));
			GlobalCastHandler.lockPlayerCast(sPlayer, 10);
			LstwoshootProcedure.execute(sPlayer);
			// The projectile is spawned after a short delay by onPlayerTick
			pData.putBoolean("SithPendingShoot", true);
			pData.putInt("SithShootDelay", SHOOT_DELAY_TICKS);
			pData.putFloat("SithPendingDmg", finalDmg);
			// Yaw and pitch are captured at cast time, so the delayed shot flies where the player
			// faced when casting.
			pData.putFloat("SithPendingYaw", sPlayer.getYRot());
			pData.putFloat("SithPendingPitch", sPlayer.getXRot());
			// The persistent counter is what the check above reads. The vanilla item cooldown is
			// also set, with the same length.
			pData.putInt("SithCostume_CD", cdTicks);
			sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.SITH_COSTUME.get(), cdTicks);
			world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 1.2f);
		});
	}

	/**
	 * The projectile is an item display with no physics of its own. The SithDashProj tag is how
	 * onProjTick recognises it, and its persistent data carries the owner, direction, base angles,
	 * 15 ticks of life, the immunity count and the damage.
	 */
	private static void spawnSithProjectile(ServerPlayer sPlayer, float finalDmg, float baseYaw, float basePitch) {
		ServerLevel world = (ServerLevel) sPlayer.level();
		Display.ItemDisplay visual = EntityType.ITEM_DISPLAY.create(world);
		if (visual == null)
			return;
		Vec3 startPos = sPlayer.getEyePosition().subtract(0, 0.2, 0);
		// directionFromRotation takes pitch first and yaw second.
		Vec3 lookDir = Vec3.directionFromRotation(basePitch, baseYaw).normalize();
		visual.setPos(startPos.x, startPos.y, startPos.z);
		CompoundTag t = new CompoundTag();
		visual.saveWithoutId(t);
		// Billboard "none" makes the display use its own transformation rotation instead of
		// turning toward the viewer, and brightness 15/15 keeps it fully lit.
		t.putString("billboard", "none");
		CompoundTag itemNbt = new CompoundTag();
		itemNbt.putString("id", "lost_saga_item:sith_saber_block");
		itemNbt.putInt("count", 1);
		t.put("item", itemNbt);
		CompoundTag brightness = new CompoundTag();
		brightness.putInt("block", 15);
		brightness.putInt("sky", 15);
		t.put("brightness", brightness);
		visual.load(t);
		visual.addTag("SithDashProj");
		CompoundTag pd = visual.getPersistentData();
		pd.putUUID("SithOwner", sPlayer.getUUID());
		pd.putDouble("DirX", lookDir.x);
		pd.putDouble("DirY", lookDir.y);
		pd.putDouble("DirZ", lookDir.z);
		pd.putFloat("BaseYaw", baseYaw);
		pd.putFloat("BasePitch", basePitch);
		pd.putInt("LifeTicks", 15);
		pd.putInt("ImmuneTicks", PROJECTILE_IMMUNE_TICKS);
		pd.putFloat("SithDmg", finalDmg);
		world.addFreshEntity(visual);
	}

	@SubscribeEvent
	public static void onProjTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof Display.ItemDisplay visual) || !visual.getTags().contains("SithDashProj") || visual.level().isClientSide())
			return;
		ServerLevel world = (ServerLevel) visual.level();
		CompoundTag pd = visual.getPersistentData();
		Player owner = world.getPlayerByUUID(pd.getUUID("SithOwner"));
		int life = pd.getInt("LifeTicks");
		if (life <= 0 || owner == null) {
			triggerExplosion(world, visual.position(), owner, visual);
			return;
		}
		Vec3 pos = visual.position();
		Vec3 dir = new Vec3(pd.getDouble("DirX"), pd.getDouble("DirY"), pd.getDouble("DirZ")).normalize();
		double speed = 1.5;
		Vec3 nextPos = pos.add(dir.scale(speed));
		int immuneTicks = pd.getInt("ImmuneTicks");
		boolean immune = immuneTicks > 0;
		if (immune) {
			pd.putInt("ImmuneTicks", immuneTicks - 1);
		} else {
			// The segment from pos to nextPos is traced against collision shapes, ignoring fluids.
			// Any hit explodes at the hit point.
			BlockHitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, visual));
			if (hit.getType() != HitResult.Type.MISS) {
				triggerExplosion(world, hit.getLocation(), owner, visual);
				return;
			}
			// Even when the trace misses, a solid block at the current or next position still
			// explodes the saber at nextPos.
			if (world.getBlockState(visual.blockPosition()).isSolid() || world.getBlockState(BlockPos.containing(nextPos)).isSolid()) {
				triggerExplosion(world, nextPos, owner, visual);
				return;
			}
		}
		visual.teleportTo(nextPos.x, nextPos.y, nextPos.z);
		pd.putInt("LifeTicks", life - 1);
		// Spin advances 1.5 rad per tick and is stored, so the angle carries from one tick to the
		// next.
		float angle = pd.getFloat("SpinAngle") + 1.5f;
		pd.putFloat("SpinAngle", angle);
		applySpinRotation(visual, pd.getFloat("BaseYaw"), pd.getFloat("BasePitch"), angle);
		LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME, nextPos.x, nextPos.y, nextPos.z, 2, 0.1, 0.1, 0.1, 0);
		// Mark enemies touched by the saber so they get dragged along with it
		AABB catchBox = new AABB(nextPos, nextPos).inflate(1.5);
		// Enemies within 1.5 blocks get the saber's UUID string. The owner, allies and villagers
		// are skipped, and a later saber that touches the same entity overwrites the tag.
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, catchBox)) {
			if (victim == owner || isAlly(victim, owner))
				continue;
			if (victim instanceof AbstractVillager)
				continue;
			victim.getPersistentData().putString("SithDraggedBy", visual.getUUID().toString());
		}
		// Tagged entities are found by scanning 10 blocks around the saber. Each is snapped 0.5
		// below it with its velocity and fall distance cleared, and hurtMarked makes the server
		// send the zeroed velocity to clients.
		AABB dragArea = new AABB(nextPos, nextPos).inflate(10);
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, dragArea)) {
			if (visual.getUUID().toString().equals(victim.getPersistentData().getString("SithDraggedBy"))) {
				victim.teleportTo(nextPos.x, nextPos.y - 0.5, nextPos.z);
				victim.setDeltaMovement(0, 0, 0);
				victim.fallDistance = 0;
				victim.hurtMarked = true;
			}
		}
	}

	/**
	 * Enemies within 2.5 blocks lose their drag tag, have invulnerableTime reset so the hit lands
	 * even right after other damage, and are launched upward at 1.1. The damage is SithDmg, or 12
	 * when that key is absent. With a null owner, no damage is dealt, but the launch still
	 * happens.
	 */
	private static void triggerExplosion(ServerLevel world, Vec3 pos, Player owner, Display.ItemDisplay visual) {
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0f, 0.5f, 1.0f), 2.5f), pos.x, pos.y, pos.z, 150, 2.5, 2.5, 2.5, 0.2);
		LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 2.0f), pos.x, pos.y, pos.z, 100, 2.5, 2.5, 2.5, 0.2);
		world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 2.0f, 1.0f);
		AABB blastBox = new AABB(pos, pos).inflate(2.5);
		for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, blastBox)) {
			if (victim == owner || isAlly(victim, owner))
				continue;
			if (victim instanceof AbstractVillager)
				continue;
			if (victim.getPersistentData().contains("SithDraggedBy"))
				victim.getPersistentData().remove("SithDraggedBy");
			victim.invulnerableTime = 0;
			float dmg = visual.getPersistentData().contains("SithDmg") ? visual.getPersistentData().getFloat("SithDmg") : 12.0f;
			if (owner != null)
				victim.hurt(world.damageSources().playerAttack(owner), dmg);
			victim.setDeltaMovement(0, 1.1, 0);
			victim.hurtMarked = true;
		}
		// A 30-block sweep clears any leftover tags that point at this saber before it is
		// discarded, so no entity keeps a reference to a removed display.
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(30))) {
			if (visual.getUUID().toString().equals(e.getPersistentData().getString("SithDraggedBy")))
				e.getPersistentData().remove("SithDraggedBy");
		}
		visual.discard();
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		CompoundTag pData = p.getPersistentData();

		if (pData.getBoolean("SithPendingShoot")) {
			int delay = pData.getInt("SithShootDelay");
			if (delay > 0) {
				pData.putInt("SithShootDelay", delay - 1);
			} else {
				// The pending keys are cleared only after spawning, so executeServerSkill refuses
				// new casts until the shot is out.
				spawnSithProjectile(p, pData.getFloat("SithPendingDmg"), pData.getFloat("SithPendingYaw"), pData.getFloat("SithPendingPitch"));
				pData.putBoolean("SithPendingShoot", false);
				pData.remove("SithShootDelay");
				pData.remove("SithPendingDmg");
				pData.remove("SithPendingYaw");
				pData.remove("SithPendingPitch");
			}
		}

		int cd = pData.getInt("SithCostume_CD");
		if (cd > 0)
			pData.putInt("SithCostume_CD", cd - 1);

		AttributeInstance armorAttr = p.getAttribute(Attributes.ARMOR);
		AttributeInstance toughAttr = p.getAttribute(Attributes.ARMOR_TOUGHNESS);
		AttributeInstance kbAttr = p.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

		LostSagaCuriosFilter.findActive(p, LostSagaItemModItems.SITH_COSTUME.get()).ifPresentOrElse(r -> {
			// Unlike the skill level, the passive level defaults to 0 and is clamped to 0–30. At
			// 30 it gives armor +10.02, toughness +5.01 and knockback resistance +0.3.
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int passiveLvl = Math.max(0, Math.min(30, lvl));
			double armorBonus = passiveLvl * 0.334;
			double toughBonus = passiveLvl * 0.167;
			double kbBonus = passiveLvl * 0.01;

			if (armorAttr != null) {
				AttributeModifier mod = armorAttr.getModifier(DEF_ARMOR_ID);
				// The modifier is replaced only when it is missing or its amount differs by more
				// than 0.001, so an unchanged level does not churn the modifier each tick. At
				// level 0 it is removed and not added back.
				if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
					armorAttr.removeModifier(DEF_ARMOR_ID);
					if (passiveLvl > 0)
						armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (toughAttr != null) {
				AttributeModifier mod = toughAttr.getModifier(DEF_TOUGH_ID);
				if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
					toughAttr.removeModifier(DEF_TOUGH_ID);
					if (passiveLvl > 0)
						toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
			if (kbAttr != null) {
				AttributeModifier mod = kbAttr.getModifier(DEF_KB_ID);
				if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
					kbAttr.removeModifier(DEF_KB_ID);
					if (passiveLvl > 0)
						kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Without an active costume, all three modifiers are stripped.
			if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID))
				armorAttr.removeModifier(DEF_ARMOR_ID);
			if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID))
				toughAttr.removeModifier(DEF_TOUGH_ID);
			if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID))
				kbAttr.removeModifier(DEF_KB_ID);
		});
	}

	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
	public static class SithTooltip {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onTooltip(ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.SITH_COSTUME.get())
				return;
			var tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int passiveLvl = Math.max(0, Math.min(30, lvl));
			int effectiveLvl = Math.max(1, lvl);

			// Any existing "Slot:" line is removed before this handler inserts its own, which
			// avoids duplicates.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			// Cooldown reduction and damage bonus come from the viewing player, and are 0 when
			// there is none.
			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
			float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

			// Same cooldown formula as executeServerSkill, in seconds but not rounded to whole
			// ticks. Level 1 gives 400 / 20 = 20 s, and a cdr of 0.25 shows 15 s.
			float rawCdSec = (400.0f - Math.round((effectiveLvl - 1) * 140.0f / 29.0f)) / 20.0f;
			float finalCdSec = rawCdSec * (1.0f - cdr);
			String dmgText = cleanNumber(getSithDamage(effectiveLvl, bonusDmg));
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			// The percentage is truncated, so a cdr of 0.199 shows -19%.
			String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

			// A private-use character is drawn with the costume's own font as an icon, coloured
			// white (16777215).
			MutableComponent iconComp = Component.literal("\uE001").withStyle((Style s) -> s.withFont(ResourceLocation.parse("lost_saga_item:sith_costume")).withColor(16777215));
			event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSith Costume +" + lvl)));

			String pad = "§r         ";
			// i inserts each new line directly after the title, in the order written.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
			event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + passiveLvl));
			event.getToolTip().add(i++, Component.literal(pad));

			event.getToolTip().add(i++, Component.literal("§fCast: Shoot lightsaber to push target"));
			event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText));
			event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
		}
	}
}
