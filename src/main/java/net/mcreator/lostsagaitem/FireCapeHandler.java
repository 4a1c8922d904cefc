/*
 * Runs a wearable cape's cast skill and passive fall-damage bonus on the server, and rewrites its
 * tooltip on the client. executeServerSkill needs an active cape, a zero stored cooldown and
 * enough gauge; it then sets the cooldown, locks casting, draws flame rings and gives a timed
 * effect to allies near the caster. onPlayerTick counts that cooldown down and keeps a
 * fall-damage-multiplier modifier in step with the cape's GearLevel. MAGMA_RECORDS is shared
 * state: updateOrAddRecord fills it, and onServerTick turns each expired magma position into lava.
 * The tooltip repeats the cast formulas so its numbers follow the same level.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class FireCapeHandler {

    /**
     * Gauge spent per successful cast; the tooltip shows the same value.
     */
    private static final int GAUGE_COST = 3;
	/**
	 * Fixed id lets the tick handler find, compare and replace its one modifier instead of
	 * stacking a new one each tick.
	 */
	private static final ResourceLocation FIRE_CAPE_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fire_cape_dex");	
	
    /**
     * One pending melt: the level, the block position and the game tick after which the block may
     * turn to lava.
     */
    private static class MagmaRecord {
        ServerLevel level;
        BlockPos pos;
        long meltTick;
        MagmaRecord(ServerLevel level, BlockPos pos, long meltTick) {
            this.level = level;
            this.pos = pos;
            this.meltTick = meltTick;
        }
    }

    /**
     * Copy-on-write lets onServerTick remove records while iterating, because its loop walks a
     * snapshot and does not throw ConcurrentModificationException.
     */
    private static final List<MagmaRecord> MAGMA_RECORDS = new CopyOnWriteArrayList<>();

    /**
     * Keeps one record per level and position: a match (level by identity, position by equals)
     * just gets the new melt tick, even an earlier one; otherwise a record is appended.
     */
    public static void updateOrAddRecord(ServerLevel world, BlockPos pos, long meltTick) {
        for (MagmaRecord record : MAGMA_RECORDS) {
            if (record.level == world && record.pos.equals(pos)) {
                record.meltTick = meltTick;
                return;
            }
        }
        MAGMA_RECORDS.add(new MagmaRecord(world, pos, meltTick));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (MagmaRecord record : MAGMA_RECORDS) {
            // Strictly greater, so a record with meltTick 100 melts on the first tick whose game
            // time is 101.
            if (record.level.getGameTime() > record.meltTick) {
                // Only a block that is still magma becomes lava, but the record is dropped either
                // way, so a block replaced in the meantime is left alone.
                if (record.level.getBlockState(record.pos).is(Blocks.MAGMA_BLOCK)) {
                    record.level.setBlockAndUpdate(record.pos, Blocks.LAVA.defaultBlockState());
                }
                MAGMA_RECORDS.remove(record);
            }
        }
    }

    /**
     * No owner means nothing counts as an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Players are decided only by isAlliedTo; the tame and UUID checks below never apply to
        // them.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FIRE_CAPE.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // The cooldown is checked before the gauge, so no gauge is spent while on cooldown; a
            // failed gauge spend returns from the lambda only.
            if (nbt.getInt("FireCape_CD") <= 0) {
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;
                
                ServerLevel world = (ServerLevel) player.level();

                int lvl = 0;
                if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                    lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                }

                // A missing GearLevel or level 0 scales as level 1.
                int effectiveLvl = Math.max(1, lvl);
                float cdr = GlobalSkillDamageHelper.getAccCdr(player); 
                
                // LOGIC: Level 1 = 30s / 30s, Level 30 = 120s / 20s
                int durTicks = 600 + Math.round((effectiveLvl - 1) * 1800f / 29f);
                // Level 15 gives 600 - round(14 * 200 / 29) = 600 - 97 = 503 ticks.
                int rawCd = 600 - Math.round((effectiveLvl - 1) * 200f / 29f);
                // The reduction is a fraction: 0.2 on 600 ticks gives 480.
                int cdTicks = Math.round(rawCd * (1.0f - cdr));
				
                // The NBT counter is what gates casting; the item cooldown only mirrors it on the
                // item.
                nbt.putInt("FireCape_CD", cdTicks);
                player.getCooldowns().addCooldown(LostSagaItemModItems.FIRE_CAPE.get(), cdTicks);

                LsbuffareaProcedure.execute(player);
                // Locks casting through GlobalCastHandler, the same check this method makes on
                // entry.
                GlobalCastHandler.lockPlayerCast(player, 9);

                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.5f, 0.8f);
                // Seven rings, radius 0.5 to 3.5 in steps of 0.5 (exact in binary, so 3.5 is
                // reached), 20 points each, 140 flame particles.
                for (double r = 0.5; r <= 3.5; r += 0.5) {
                    for (int i = 0; i < 20; i++) {
                        double angle = i * (Math.PI * 2 / 20);
                        double x = player.getX() + Math.cos(angle) * r;
                        double z = player.getZ() + Math.sin(angle) * r;
                        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, x, player.getY() + 0.1, z, 1, 0, 0, 0, 0.02);
                    }
                }
                
                // The square box matches the outer ring's radius, so its corners reach farther
                // than the ring.
                AABB buffBox = player.getBoundingBox().inflate(3.5);
                List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(LivingEntity.class, buffBox);
                for (LivingEntity target : nearbyEntities) {
                    if (isAlly(target, player)) {
                        // Amplifier 0, not ambient, with particles and icon shown; the caster
                        // qualifies through isAlly.
                        target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_FIRE_CAPE, durTicks, 0, false, true, true));
                    }
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("FireCape_CD");
        // Counts down one per server player tick and stops at 0.
        if (cd > 0) nbt.putInt("FireCape_CD", cd - 1);

		// May be null if the player lacks this attribute; both branches check for that.
		AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

		LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FIRE_CAPE.get()).ifPresentOrElse(r -> {
            
			int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ?
                    r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

			// LOGIC: each level (capped at 30) lowers the fall damage multiplier by 0.01
			int passiveLvl = Math.max(0, Math.min(30, lvl));
			// Level 12 gives -0.12, added to the multiplier's value.
			double dexBonus = -0.01 * passiveLvl;

			if (fallAttr != null) {
                // Only rebuilds when the modifier is missing or off by more than 0.001, so a
                // steady level leaves it untouched; at level 0 it is removed and not re-added.
                if (!fallAttr.hasModifier(FIRE_CAPE_DEX_ID) || Math.abs(fallAttr.getModifier(FIRE_CAPE_DEX_ID).amount() - dexBonus) > 0.001) {
					fallAttr.removeModifier(FIRE_CAPE_DEX_ID);
					if (passiveLvl > 0) {
						fallAttr.addTransientModifier(new AttributeModifier(FIRE_CAPE_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}
		}, () -> {
			// Without an active cape the bonus is taken away.
			if (fallAttr != null && fallAttr.hasModifier(FIRE_CAPE_DEX_ID)) {
				fallAttr.removeModifier(FIRE_CAPE_DEX_ID);
			}
		});
    }

    /**
     * Tooltip work runs only on the client.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FireCapeTooltip {
        /**
         * LOWEST priority runs after other listeners have added lines, including any "Slot:" line
         * removed below.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.FIRE_CAPE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int passiveLvl = Math.max(0, Math.min(30, lvl));
                int effectiveLvl = Math.max(1, lvl);

                // Drops every existing "Slot:" line before this handler inserts its own.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                
                // Apply CDR and calculate stats for tooltip
                float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
                // Same formulas as the cast, divided by 20 ticks per second; the cooldown is
                // scaled in seconds without rounding to ticks, so it can differ slightly from the
                // cast.
                float durSec = (600f + Math.round((effectiveLvl - 1) * 1800f / 29f)) / 20f;
                float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // "30.0" becomes "30"; "25.5" stays as it is.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                // Shown truncated: a reduction of 0.255 reads "-25%".
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                // --- ICON START ---
				MutableComponent iconComp = Component.literal("\uE001")
						.withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:fire_cape"))
						.withColor(0xFFFFFF));

				if (!event.getToolTip().isEmpty()) {
					event.getToolTip().set(0, Component.literal("")
							.append(iconComp)
							.append(Component.literal(" §eFire Cape +" + lvl)));
				}
                // --- ICON END ---

                String pad = "§r         ";
                // Inserts from index 1 on, so these lines follow the name in this order.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Grants buff area for allys + lava walk"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + GAUGE_COST));
            }
        }
    }
}
