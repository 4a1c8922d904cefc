/*
 * Implements a summon skill for a costume item and the combat of the snowmen it spawns. castSkill
 * passes a casting lock, a cooldown stored in the player's persistent data and a gauge cost, then
 * spawns one to three SantaSnowmanEntity instances. Each one carries its master's UUID, lifetime,
 * damage and evolution level in its own persistent data. onSnowballHit reads those tags when one
 * of their snowballs hits a living entity: it skips allies through isAlly, deals damage, may place
 * powder snow and adds Slowness. onPlayerTick counts the cooldown down and keeps three stat
 * modifiers in step with the gear level. The client tooltip repeats the skill formulas for
 * display.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.SantaSnowmanEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lost_saga_item")
public class SantaCostumeHandler {

	// --- FUNGSI FILTER SERANGAN (Abaikan Summon & Teman Tim) ---
	private static boolean isAlly(Entity e, Player owner) {
		// The only caller reaches this with a non-null owner, so this guard matters only for new
		// callers.
		if (owner == null)
			return false;
		if (e == owner)
			return true; // Player sendiri
		// Players return here, so the persistent-data checks below never apply to a player target;
		// only a shared scoreboard team makes one an ally.
		if (e instanceof Player)
			return owner.isAlliedTo(e); // Teman Tim Scoreboard
		if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
			return true; // Hewan Tamed

		if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
			return true;

		// Mengecek entity summon berdasarkan ID registry
		String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
				.toLowerCase();
		// A hypothetical id like ice_summon counts as an ally, while one like summon_boss does
		// not.
		if (entityId.contains("summon") && !entityId.contains("boss"))
			return true;

		CompoundTag nbt = e.getPersistentData();
		// These flags mark a summon as an ally whoever its summoner is, unlike the UUID checks
		// below.
		if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
			return true;

		// contains guards each getUUID; these two checks only match entities tied to this specific
		// owner.
		if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
			return true;
		if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
			return true;

		return false;
	}

	// --- EVENT DAMAGE PROYEKTIL & TRAP FREEZE ---
	@SubscribeEvent
	public static void onSnowballHit(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
		// Only snowballs whose owner is a SantaSnowmanEntity are handled; every other impact
		// passes through unchanged.
		if (event.getProjectile() instanceof net.minecraft.world.entity.projectile.Snowball snowball) {
			if (snowball.getOwner() instanceof SantaSnowmanEntity snowman) {

				// Block hits fall through here with no effect.
				if (event.getRayTraceResult() instanceof net.minecraft.world.phys.EntityHitResult hit) {
					if (hit.getEntity() instanceof LivingEntity target) {

						// --- FILTER PEMILIK ---
						java.util.UUID aMaster = snowman.getPersistentData().hasUUID("SummonMasterUUID")
								? snowman.getPersistentData().getUUID("SummonMasterUUID") : null;
						// This finds the master only among players in the target's level. A master
						// who is absent, or none (a snowman from its spawn egg), leaves owner null,
						// which skips the ally filter and leaves the damage source with no owner.
						Player owner = aMaster == null ? null : target.level().getPlayerByUUID(aMaster);

						// Cancelling the impact stops the hit from being processed, and the return
						// skips the damage, trap and slow.
						if (owner != null && isAlly(target, owner)) {
							event.setCanceled(true); // Batalkan serangan jika target adalah sekutu Tuan
							return;
						}

						// Absent tags read as 0 and 0.0f, so a snowman without them deals no
						// damage and acts as evo 0.
						int evo = snowman.getPersistentData().getInt("SantaEvo");
						float baseDmg = snowman.getPersistentData().getFloat("SantaBaseDamage");

						// Clearing the post-hit immunity lets every snowball land, for example
						// when two or three snowmen hit the same target in one tick.
						target.invulnerableTime = 0;
						// The snowman is the attacker and the master is the owner; with no master
						// found, the source has no owning player.
						target.hurt(target.level().damageSources().mobProjectile(snowman, owner), baseDmg);

						// --- MEKANIK FREEZE TRAP (30% Normal / 60% Evo 1) ---
						double trapChance = (evo >= 1) ? 0.6 : 0.3;
						// For example, evo 0 gives a 30% roll and evo 1 or higher gives 60%.
						if (Math.random() < trapChance) {
							// Pasang jebakan jika di posisi target udara kosong
							if (target.level().getBlockState(target.blockPosition())
									.isAir()) {
								// Only the block at the target's feet is filled, and only when it
								// is air, so no existing block is overwritten.
								target.level().setBlockAndUpdate(target.blockPosition(), Blocks.POWDER_SNOW
										.defaultBlockState());
							}
						}

						// --- EFEK TAMBAHAN EVO 1 (Slow) ---
						if (evo >= 1) {
							// Slowness lasts 60 ticks (3 s) at amplifier 1 (level II), with
							// ambient off and no particles.
							target.addEffect(
									new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, false));
						}
					}
				}
			}
		}
	}

	/**
	 * The cast returns silently at each gate, in this order: an active cast lock, no active
	 * costume, a running cooldown, then the gauge. Because the gauge is spent only after the
	 * cooldown check passes, a cast on cooldown costs nothing.
	 */
	public static void castSkill(ServerPlayer player) {
		if (GlobalCastHandler.isCasting(player))
			return;

		net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player,
						net.mcreator.lostsagaitem.init.LostSagaItemModItems.SANTA_COSTUME.get())
				.ifPresent(result -> {
					CompoundTag pData = player.getPersistentData();
					if (pData.getInt("SantaCostume_CD") > 0)
						return;
					if (!net.mcreator.lostsagaitem.LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
						return;

					ServerLevel world = (ServerLevel) player.level();
					// A stack without custom data reads as level 0 and evo 0; effectiveLvl then
					// clamps to 1, so every formula starts at its base value.
					int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
							? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
									.getInt("GearLevel")
							: 0;
					int evo = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
							? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
									.getInt("EvolutionLevel")
							: 0;
					int effectiveLvl = Math.max(1, lvl);

					// Evo 0 or 1 gives 1 summon, evo 2 gives 2 and evo 3 or more gives 3, which
					// never exceeds the three spawn offsets.
					int maxSummon = (evo >= 3) ? 3 : (evo == 2 ? 2 : 1);
					// This scales linearly from level 1 to 30. Level 1 gives 15 s (300 ticks), and
					// level 30 gives 15 + 29·45/29 = 60 s (1200 ticks).
					float durSec = 15.0f + (effectiveLvl - 1) * 45.0f / 29.0f;
					int lifeTicks = Math.round(durSec * 20.0f);

					// Level 30 gives 7.0 projectile damage here and 120 health below. A damage
					// bonus of 0.25 multiplies the damage by 1.25.
					float baseProjDmg = 3.0f + (effectiveLvl - 1) * 4.0f / 29.0f;
					float finalProjDmg = baseProjDmg
							* (1.0f + net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(player));
					float hpSanta = 40.0f + (effectiveLvl - 1) * 80.0f / 29.0f;

					// --- LOGIKA COOLDOWN (CDR) ---
					float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(player);
					// For example, a cdr of 0.2 gives round(480) = 480 ticks, or 24 s.
					int finalCd = Math.round(600.0f * (1.0f - cdr)); // Base CD 30 Detik (600 Ticks)

					// This tick counter, decremented by onPlayerTick, is what actually gates the
					// skill; the item cooldown beside it shows the same length on the item.
					pData.putInt("SantaCostume_CD", finalCd);
					player.getCooldowns().addCooldown(
							net.mcreator.lostsagaitem.init.LostSagaItemModItems.SANTA_COSTUME.get(), finalCd);
					// Locks further casts through the same GlobalCastHandler that is checked at
					// the top of this method.
					GlobalCastHandler.lockPlayerCast(player, 10);

					net.mcreator.lostsagaitem.procedures.LssummfrontProcedure.execute(player);

					world.playSound(null, player.getX(), player.getY(), player.getZ(),
							net.minecraft.sounds.SoundEvents.SNOW_GOLEM_HURT, net.minecraft.sounds.SoundSource.PLAYERS,
							1.2f, 0.5f);

					Vec3 look = player.getLookAngle().normalize();
					Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
					// The first snowman spawns 2 blocks ahead; the second and third spawn 1 block
					// ahead and 1.5 blocks to the right or left. All three are 1 block up, and
					// only the first maxSummon offsets are used.
					Vec3[] spawnOffsets = new Vec3[] {
							player.position().add(look.scale(2.0)).add(0, 1, 0),
							player.position().add(look.scale(1.0)).add(right.scale(1.5)).add(0, 1, 0),
							player.position().add(look.scale(1.0)).add(right.scale(-1.5)).add(0, 1, 0)
					};

					for (int i = 0; i < maxSummon; i++) {
						Vec3 pos = spawnOffsets[i];
						SantaSnowmanEntity bat = new SantaSnowmanEntity(
								net.mcreator.lostsagaitem.init.LostSagaItemModEntities.SANTA_SNOWMAN.get(), world);
						bat.moveTo(pos.x, pos.y, pos.z, player.getYRot(), 0.0F);
						// The base max health is raised before setHealth, since setHealth clamps
						// to the current maximum.
						bat.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
								.setBaseValue(hpSanta);
						bat.setHealth(hpSanta);

						CompoundTag batData = bat.getPersistentData();
						// The tags are written before addFreshEntity, so the snowman carries its
						// master, lifetime, damage and evo from its first tick.
						batData.putUUID("SummonMasterUUID", player.getUUID());
						batData.putInt("SantaLifeTicks", lifeTicks);
						batData.putFloat("SantaBaseDamage", finalProjDmg);
						batData.putInt("SantaEvo", evo);

						world.addFreshEntity(bat);

						// Fifteen snowflakes scatter within ±0.5 horizontally and up to 2 blocks
						// above each spawn point.
						for (int p = 0; p < 15; p++) {
							net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world,
									net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
									pos.x + (Math.random() - 0.5), pos.y + Math.random() * 2.0,
									pos.z + (Math.random() - 0.5), 1, 0, 0, 0, 0.05);
						}
					}
				});
	}

	// --- EVENT SYNC STATS KE PLAYER (DENGAN PROTEKSI) ---
	@SubscribeEvent
	public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (player.level().isClientSide())
			return;

		CompoundTag pData = player.getPersistentData();
		// The cooldown drops by one per server tick and stops at 0, so a 600-tick cooldown lasts
		// 30 s.
		int cd = pData.getInt("SantaCostume_CD");
		if (cd > 0)
			pData.putInt("SantaCostume_CD", cd - 1);

		var armorAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
		var toughAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS);
		var kbAttr = player.getAttribute(
				net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);

		// Fixed ids let the same modifier be found, replaced or removed on each tick.
		net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
				"lost_saga_item", "santa_costume_def");
		net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
				"lost_saga_item", "santa_costume_tough");
		net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
				"lost_saga_item", "santa_costume_kb");

		net.mcreator.lostsagaitem.LostSagaCuriosFilter
				.findActive(player, net.mcreator.lostsagaitem.init.LostSagaItemModItems.SANTA_COSTUME.get())
				.ifPresentOrElse(r -> {
					int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
							? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
									.getInt("GearLevel")
							: 0;
					int effectiveLvl = Math.max(1, lvl);
					// For example, level 10 gives +3.006 armor, +1.503 toughness and +0.09
					// knockback resistance. Level 1 gives 0 but still installs the modifiers.
					double armorBonus = (effectiveLvl - 1) * 0.334;
					double toughBonus = (effectiveLvl - 1) * 0.167;
					double kbBonus = (effectiveLvl - 1) * 0.01;

					if (armorAttr != null) {
						net.minecraft.world.entity.ai.attributes.AttributeModifier mod = armorAttr.getModifier(idArmor);
						// The modifier is rebuilt only when it is missing or off by more than
						// 0.001, so unchanged ticks do no work. The old one is removed first so
						// the id is free. Transient modifiers are not saved, and this tick
						// reinstalls them.
						if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
							armorAttr.removeModifier(idArmor);
							armorAttr.addTransientModifier(
									new net.minecraft.world.entity.ai.attributes.AttributeModifier(idArmor,
											armorBonus,
											net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
						}
					}
					if (toughAttr != null) {
						net.minecraft.world.entity.ai.attributes.AttributeModifier mod = toughAttr
								.getModifier(idTough);
						if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
							toughAttr.removeModifier(idTough);
							toughAttr
									.addTransientModifier(
											new net.minecraft.world.entity.ai.attributes.AttributeModifier(idTough,
													toughBonus,
													net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
						}
					}
					if (kbAttr != null) {
						net.minecraft.world.entity.ai.attributes.AttributeModifier mod = kbAttr.getModifier(idKb);
						if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
							kbAttr.removeModifier(idKb);
							kbAttr.addTransientModifier(
									new net.minecraft.world.entity.ai.attributes.AttributeModifier(idKb,
											kbBonus,
											net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
						}
					}
				}, () -> {
					// Cabut modifier saat kostum tidak aktif
					if (armorAttr != null && armorAttr.hasModifier(idArmor))
						armorAttr.removeModifier(idArmor);
					if (toughAttr != null && toughAttr.hasModifier(idTough))
						toughAttr.removeModifier(idTough);
					if (kbAttr != null && kbAttr.hasModifier(idKb))
						kbAttr.removeModifier(idKb);
				});
	}

	/**
	 * This subscriber registers only on the client, which is the only side where the Screen key
	 * check below runs.
	 */
	@net.neoforged.fml.common.EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
	public static class SantaTooltip {
		/**
		 * LOWEST priority runs after other listeners, so this can rewrite the first line and strip
		 * their "Slot:" lines.
		 */
		@net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
		public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
			ItemStack stack = event.getItemStack();
			if (stack.getItem() == net.mcreator.lostsagaitem.init.LostSagaItemModItems.SANTA_COSTUME.get()) {
				var tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
						? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
						: new CompoundTag();
				int lvl = tag.getInt("GearLevel");
				int evo = tag.getInt("EvolutionLevel");
				int effectiveLvl = Math.max(1, lvl);

				// This drops any earlier line containing "Slot:", so only the one added below
				// remains.
				event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

				// With no player attached to the event, the cooldown reduction and the damage
				// bonus count as 0.
				float cdr = event.getEntity() instanceof Player p
						? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p)
						: 0.0f;
				float bonusDmg = event.getEntity() instanceof Player p
						? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getDamageBonus(p)
						: 0.0f;

				// These formulas copy castSkill's and must change together with them to keep the
				// tooltip accurate.
				int maxSummon = (evo >= 3) ? 3 : (evo == 2 ? 2 : 1);
				float durSec = 15.0f + (effectiveLvl - 1) * 45.0f / 29.0f;
				float baseProjDmg = 3.0f + (effectiveLvl - 1) * 4.0f / 29.0f;
				float finalProjDmg = baseProjDmg * (1.0f + bonusDmg);
				float finalCdSec = 30.0f * (1.0f - cdr);

				// Pembersihan Angka Float
				String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
				String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalProjDmg).replace(".0", "");
				String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

				// The percentage is truncated, so a bonus of 0.255 shows as +25%.
				String bonusText = bonusDmg > 0.0f ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
				String cdrText = cdr > 0.0f ? " §a(-" + (int) (cdr * 100) + "%)" : "";
				String pad = "§r         ";

				// The single character is drawn with the font lost_saga_item:santa_costume.
				net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component
						.literal("\ue001")
						.withStyle((net.minecraft.network.chat.Style s) -> s
								.withFont(net.minecraft.resources.ResourceLocation.parse(
										"lost_saga_item:santa_costume"))
								.withColor(0xFFFFFF));
				if (evo > 0) {
					// Any evo above 2 shows as III.
					String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
					// This replaces the first tooltip line, the item name. The raw level is shown,
					// so an unleveled costume reads +0.
					event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("")
							.append(iconComp)
							.append(net.minecraft.network.chat.Component
									.literal(" §dSanta Costume +" + lvl + " Evolution " + roman)));
				} else {
					event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("")
							.append(iconComp)
							.append(
									net.minecraft.network.chat.Component.literal(
											" §eSanta Costume +" + lvl)));
				}

				// i is the insertion index, so the added lines follow the title in order, ahead of
				// lines other listeners added.
				int i = 1;
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal(pad + "§6Slot: §eArmor"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal(pad + "§9Defense +" + lvl));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal("§fCast: Summon snowman to fight for you"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal(" §7Max Summon: " + maxSummon));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal(" §7DUR: " + durText + "s"));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal(" §7DMG: " + dmgText + bonusText));
				event.getToolTip().add(i++, net.minecraft.network.chat.Component
						.literal(" §7CD: " + cdText + "s" + cdrText));
				event.getToolTip().add(i++,
						net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));

				// hasShiftDown reads the client's current key state, so the tooltip switches views
				// as Shift is held.
				if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
					event.getToolTip().add(i++,
							net.minecraft.network.chat.Component.literal(""));
					event.getToolTip().add(i++,
							net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
					event.getToolTip().add(i++, net.minecraft.network.chat.Component
							.literal("§7Evo I : Extra Freeze Trap chance & Slowness effect"));
					event.getToolTip().add(i++, net.minecraft.network.chat.Component
							.literal("§7Evo II : Max Summon 2"));
					event.getToolTip()
							.add(i++, net.minecraft.network.chat.Component
									.literal("§7Evo III : Max Summon 3"));
				} else {
					event.getToolTip().add(i++,
							net.minecraft.network.chat.Component.literal(""));
					event.getToolTip().add(i++, net.minecraft.network.chat.Component
							.literal("§8[Hold Shift for Evolution Stats]"));
				}
			}
		}
	}
}
