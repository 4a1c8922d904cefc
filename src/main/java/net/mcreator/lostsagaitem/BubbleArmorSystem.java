/*
 * Runs a costume skill that fires a bubble in a straight line to trap hostile entities, and also
 * gives the wearer armor stats that scale with level. executeServerSkill checks the cast, spends
 * gauge, stores the projectile's state in the player's persistent data and starts a cooldown.
 * onPlayerTick then counts that cooldown down, keeps the attribute modifiers in sync and moves the
 * bubble each server tick, using the same data keys. onPlayerLogin re-applies the item cooldown
 * from the stored counter, and the client tooltip shows the results of the same damage, stun and
 * cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.procedures.LstwoshootProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BubbleArmorSystem
{
	/**
	 * Returns true for entities the bubble must skip. A null owner makes every entity count as a
	 * target. Other players count only through team alliance. Non-player entities count as allies
	 * if they are tamed by the owner, are armor stands, or have "summon" but not "boss" in their
	 * type path. They also count if their persistent data carries a summon flag or an owner UUID
	 * equal to the caster's.
	 */
	private static boolean isAlly(Entity e, Player owner)
	{
		if (owner == null) return false;
		if (e == owner) return true;
		if (e instanceof Player) { return owner.isAlliedTo(e); }
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
		if (e instanceof ArmorStand) { return true; }
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss")) { return true; }
		CompoundTag nbt = e.getPersistentData();
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) { return true; }
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
		return false;
	}

	/**
	 * Exits silently on the client, for a dead player, while a cast is locked, or when the costume
	 * is not active. The cooldown is checked before the gauge, so no gauge is spent while the
	 * skill is cooling down.
	 */
	public static void executeServerSkill(Player playerIn)
	{
		if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
		if (GlobalCastHandler.isCasting(player)) return;

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_COSTUME.get()).ifPresent(result -> {
			CompoundTag pData = player.getPersistentData();
			if (pData.getInt("BubbleArmor_CD") > 0) return;
			if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

			ServerLevel world = (ServerLevel) player.level();
			// A stack without GearLevel reads as 0. The value is then clamped to at least 1, so
			// every formula below starts at level 1.
			int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int evo = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);

			GlobalCastHandler.lockPlayerCast(player, 6);
			LstwoshootProcedure.execute(player);

			// Khởi tạo dữ liệu Projectile
			pData.putBoolean("BubbleProj_Active", true);
			// The lifetime is counted in ticks. At 0.8 blocks per tick, 40 ticks gives about 32
			// blocks of range, and 50 ticks at evolution 1 or higher gives about 40.
			pData.putInt("BubbleProj_Life", evo >= 1 ? 50 : 40);
			pData.putDouble("BubbleProj_X", player.getX());
			// The projectile starts 1.2 blocks above the player's feet, near chest height.
			pData.putDouble("BubbleProj_Y", player.getY() + 1.2);
			pData.putDouble("BubbleProj_Z", player.getZ());
			Vec3 look = player.getLookAngle().normalize();
			// The look vector is normalized and then scaled, so the bubble always moves 0.8 blocks
			// per tick whatever the pitch.
			pData.putDouble("BubbleProj_DX", look.x * 0.8);
			pData.putDouble("BubbleProj_DY", look.y * 0.8);
			pData.putDouble("BubbleProj_DZ", look.z * 0.8);
			pData.putInt("BubbleProj_Lvl", effectiveLvl);
			pData.putInt("BubbleProj_Evo", evo);
			// The hit list holds comma-separated UUID strings. Clearing it lets a new shot hit
			// entities that the previous shot already trapped.
			pData.putString("BubbleProj_HitList", ""); // Reset list quái bị dính

			world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.2f, 1.5f);

			float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
			// Traced: level 1 gives 500 ticks, and level 30 gives 500 - round(5800/29) = 300
			// ticks. With a 20% cooldown reduction, 300 becomes 240.
			int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200f) / 29f);
			int finalCd = Math.round(rawCd * (1.0f - cdr));

			// onPlayerTick counts the persistent counter down, and that counter is what gates the
			// skill. The item cooldown only mirrors it.
			pData.putInt("BubbleArmor_CD", finalCd);
			player.getCooldowns().addCooldown(LostSagaItemModItems.BUBBLE_COSTUME.get(), finalCd);
		});
	}

	/**
	 * Runs in this order each tick: cooldown countdown, attribute sync, then projectile movement.
	 * The projectile step may return early, so it must stay last.
	 */
	@SubscribeEvent public static void onPlayerTick(PlayerTickEvent.Post event)
	{
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
		CompoundTag pData = player.getPersistentData();

		// Giảm CD
		int cd = pData.getInt("BubbleArmor_CD");
		if (cd > 0) pData.putInt("BubbleArmor_CD", cd - 1);

		// Cập nhật Thuộc tính
		var armorAttr = player.getAttribute(Attributes.ARMOR);
		var toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
		var kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		var idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bubble_armor_def");
		var idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bubble_armor_tough");
		var idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bubble_armor_kb");

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_COSTUME.get()).ifPresentOrElse(r -> {
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
			int effectiveLvl = Math.max(1, lvl);
			// At level 30 the bonuses are 29 × 0.334 = 9.686 armor, 4.843 toughness and 0.29
			// knockback resistance. At level 1 all three are 0.
			double armorBonus = (effectiveLvl - 1) * 0.334;
			double toughBonus = (effectiveLvl - 1) * 0.167;
			double kbBonus = (effectiveLvl - 1) * 0.01;

			if (armorAttr != null)
			{
				var mod = armorAttr.getModifier(idArmor);
				// The modifier is replaced only when it is missing or its amount has drifted by
				// more than 0.001, so the same value is not removed and re-added every tick.
				// Transient modifiers are not saved with the player.
				if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001)
				{
					armorAttr.removeModifier(idArmor);
					armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}

			if (toughAttr != null)
			{
				var mod = toughAttr.getModifier(idTough);
				if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001)
				{
					toughAttr.removeModifier(idTough);
					toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}

			if (kbAttr != null)
			{
				var mod = kbAttr.getModifier(idKb);
				if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001)
				{
					kbAttr.removeModifier(idKb);
					kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
				}
			}
		}, () -> {
			// Removing the modifiers when the costume is not active keeps the bonuses from
			// lingering after it is taken off.
			if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
			if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
			if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
		});

		// Logic Bay của Đạn/Hitbox
		if (pData.getBoolean("BubbleProj_Active"))
		{
			ServerLevel world = (ServerLevel) player.level();
			int life = pData.getInt("BubbleProj_Life");
			// A life that reaches 0 ends the shot on the next tick. The return skips moving the
			// bubble and testing for hits.
			if (life <= 0)
			{
				pData.putBoolean("BubbleProj_Active", false);
				return;
			}
			pData.putInt("BubbleProj_Life", life - 1);

			int evo = pData.getInt("BubbleProj_Evo");
			double dx = pData.getDouble("BubbleProj_DX"), dy = pData.getDouble("BubbleProj_DY"), dz = pData.getDouble("BubbleProj_DZ");
			// The position advances before the hit test, so the first checked point is one step
			// ahead of where the bubble spawned.
			double px = pData.getDouble("BubbleProj_X") + dx;
			double py = pData.getDouble("BubbleProj_Y") + dy;
			double pz = pData.getDouble("BubbleProj_Z") + dz;
			pData.putDouble("BubbleProj_X", px);
			pData.putDouble("BubbleProj_Y", py);
			pData.putDouble("BubbleProj_Z", pz);

			Vec3 dir = new Vec3(dx, dy, dz).normalize();
			// The sideways axis for the particle row is the flight direction crossed with world
			// up. Firing straight up or down makes that cross product zero, so the x axis is used
			// instead.
			Vec3 right = dir.cross(new Vec3(0, 1, 0)).normalize();
			if (right.lengthSqr() == 0)
				right = new Vec3(1, 0, 0);

			// The particle count is evo + 1, clamped to 1–4. For evo 2 there are 3 particles:
			// center is 1, so the offsets are -0.72, 0 and 0.72 blocks along the sideways axis.
			int particleCount = Math.max(1, Math.min(4, evo + 1));
			double spacing = 0.72;
			double center = (particleCount - 1) * 0.5;
			for (int i = 0; i < particleCount; i++)
			{
				double rowOffset = (i - center) * spacing;
				LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.BUBBLE_COSTUME_PARTICLE_SHOOT.get(), px + right.x * rowOffset, py + right.y * rowOffset, pz + right.z * rowOffset, 1, 0, 0, 0, 0);
			}
			// From evolution 2 the hitbox grows to 5.5 × 2 × 5.5 blocks. Otherwise it is a
			// 1.2-block cube.
			double hw = evo >= 2 ? 2.75 : 0.6;
			double hh = evo >= 2 ? 1.0 : 0.6;
			AABB hitbox = new AABB(px - hw, py - hh, pz - hw, px + hw, py + hh, pz + hw);

			List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitbox, e -> e.isAlive() && !isAlly(e, player));
			String hitList = pData.getString("BubbleProj_HitList");

			for (LivingEntity target : targets)
			{
				// A substring match against the stored list stops one shot from trapping the same
				// entity twice across ticks.
				if (hitList.contains(target.getUUID().toString())) continue;

				int projLvl = pData.getInt("BubbleProj_Lvl");
				// projLvl is already at least 1. Stun runs from 100 ticks at level 1 up to 200
				// ticks at level 30.
				int stunTime = 100 + Math.round(((projLvl - 1) * 100f) / 29f);
				int effLvl = Math.max(1, projLvl);
				// Base damage runs from 10 at level 1 to 30 at level 30. For example, level 30
				// with a 0.5 damage bonus gives 45, and evolution 3 doubles that to 90.
				float baseDmg = 10.0f + ((effLvl - 1) * 20f / 29f);
				float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
				float finalDmg = baseDmg * (1.0f + bonusDmg);
				if (evo >= 3) finalDmg *= 2.0f;

				NewBubbleTrap.applyBubbleTrap(target, stunTime, finalDmg, evo, player.getUUID());
				// Clearing the mob's target makes it drop its aggression toward whoever it was
				// chasing.
				if (target instanceof Mob m) m.setTarget(null);
				hitList += target.getUUID().toString() + ",";
				world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.PLAYERS, 1.0f, 1.2f);
				// At evolution 0 the bubble stops at its first target. From evolution 1 it pierces
				// and can trap every entity in the box.
				if (evo < 1)
				{
					pData.putBoolean("BubbleProj_Active", false);
					break;
				}
			}
			// The list is written back after the loop, so hits recorded before a break are kept as
			// well.
			pData.putString("BubbleProj_HitList", hitList);
			// Only evolution 0 bubbles stop on entering a non-air block. Piercing bubbles pass
			// through terrain until their life runs out.
			if (evo < 1 && !world.getBlockState(BlockPos.containing(px, py, pz)).isAir()) pData.putBoolean("BubbleProj_Active", false);
		}
	}

	/**
	 * The remaining ticks of the persistent counter are pushed back into the item cooldown so the
	 * cooldown overlay matches the real gate after login.
	 */
	@SubscribeEvent public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
	{
		if (event.getEntity() instanceof ServerPlayer player)
		{
			int cd = player.getPersistentData().getInt("BubbleArmor_CD");
			if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.BUBBLE_COSTUME.get(), cd);
		}
	}

	/**
	 * Registered only on the client, because it reads the Shift key and builds display text.
	 */
	@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT) public static class BubbleArmorTooltip
	{
		/**
		 * Lowest priority makes this run after other listeners, so it can remove and rebuild the
		 * lines they added.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST) public static void onTooltip(ItemTooltipEvent event)
		{
			ItemStack stack = event.getItemStack();
			if (stack.getItem() != LostSagaItemModItems.BUBBLE_COSTUME.get()) return;

			CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			int lvl = tag.getInt("GearLevel");
			int evo = tag.getInt("EvolutionLevel");
			int effectiveLvl = Math.max(1, lvl);

			// Any existing "Slot:" line is dropped so that the line added below does not appear
			// twice.
			event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

			float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
			float bonusDmg = event.getEntity() instanceof Player p1 ? GlobalSkillDamageHelper.getDamageBonus(p1) : 0f;

			// Uses the server's stun and cooldown formulas divided by 20 to get seconds. Level 1
			// shows a 5 s stun and a 25 s cooldown.
			float stunSec = (100.0f + Math.round(((effectiveLvl - 1) * 100f) / 29f)) / 20f;
			float rawCdSec = (500.0f - Math.round(((effectiveLvl - 1) * 200f) / 29f)) / 20f;
			float finalCdSec = rawCdSec * (1.0f - cdr);

			float rawDmg = 10.0f + ((effectiveLvl - 1) * 20f / 29f);
			if (evo >= 3) rawDmg *= 2.0f;
			// Evolution doubling is applied before the bonus here and after it on the server.
			// Because multiplication commutes, the numbers match.
			float finalDmg = rawDmg * (1.0f + bonusDmg);

			// Formats to one decimal and strips a trailing ".0", so 5.0 shows as "5" while 5.5
			// stays "5.5".
			String stunText = String.format(java.util.Locale.ROOT, "%.1f", stunSec).replace(".0", "");
			String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
			String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
			// The reduction is shown as a truncated whole percent and only when it is positive.
			// The same holds for the damage bonus on the next line.
			String cdrText = (cdr > 0) ? " \u00A7a(-" + (int) (cdr * 100) + "%)" : "";
			String bonusText = (bonusDmg > 0) ? " \u00A7a(+" + (int) (bonusDmg * 100) + "%)" : "";
			String pad = "\u00A7r         ";

			// The icon is a single glyph drawn from the mod's bubble_armor font in white.
			MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:bubble_armor")).withColor(0xFFFFFF));
			if (evo > 0)
			{
				// Any evolution of 3 or above shows as "III".
				String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
				// Replaces the first line, the item name, with the icon and a title that includes
				// the level.
				event.getToolTip()
						.set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00A7dBubble Costume +" + lvl + " Evolution " + roman)));
			}
			else
			{
				event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00A7eBubble Costume +" + lvl)));
			}

			// The insertion index starts at 1 so the added lines follow the title in order, ahead
			// of any remaining lines.
			int i = 1;
			event.getToolTip().add(i++, Component.literal(pad + "\u00A76Slot: \u00A7eArmor"));
			event.getToolTip().add(i++, Component.literal(pad + "\u00A79Defense +" + lvl));
			event.getToolTip().add(i++, Component.literal(pad));
			event.getToolTip().add(i++, Component.literal("\u00A7fCast: Shoot bubble to trap target"));
			event.getToolTip().add(i++, Component.literal(" \u00A77DMG: " + dmgText + bonusText));
			event.getToolTip().add(i++, Component.literal(" \u00A77CC: " + stunText + "s"));
			event.getToolTip().add(i++, Component.literal(" \u00A77CD: " + cdText + "s" + cdrText));
			event.getToolTip().add(i++, Component.literal("\u00A7e\u00A7lGauge Cost: 3"));
			event.getToolTip().add(i++, Component.literal(""));

			// The Shift state is read on each tooltip render, so the evolution details appear only
			// while Shift is held.
			if (Screen.hasShiftDown())
			{
				event.getToolTip().add(i++, Component.literal("\u00A78[Evolution Stats]"));
				event.getToolTip().add(i++, Component.literal("\u00A77Evo I : Piercing bubble shoot"));
				event.getToolTip().add(i++, Component.literal("\u00A77Evo II : Multi shoot"));
				event.getToolTip().add(i++, Component.literal("\u00A77Evo III : Big explode & Extra damage"));
			}
			else
			{
				event.getToolTip().add(i++, Component.literal("\u00A78[Hold Shift for Evolution Stats]"));
			}
		}
	}
}
