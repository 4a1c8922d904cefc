/*
 * Runs a head-slot accessory's thunder skill and passive speed bonus on the server, and builds its
 * tooltip on the client. executeServerSkill picks a strike point along the player's look ray,
 * spends gauge, and writes the strike settings and cooldown into the player's persistent data.
 * onPlayerTick then counts that cooldown down, keeps a movement-speed modifier in step with the
 * equipped item's level, and fires one lightning wave every 16 ticks while the stored wave count
 * is positive. onPlayerLogin rebuilds the item cooldown overlay from the stored counter, and the
 * nested tooltip class repeats the same damage and cooldown formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ZeusCircletHandle {

    /**
     * Shared random source for how many bolts a wave has and where each one lands.
     */
    private static final Random random = new Random();

    /**
     * Decides who the thunder spares. A null owner makes nothing an ally, so every entity gets
     * hit. A registry path containing "summon" but not "boss" counts as friendly, so "x_summon" is
     * spared and "summon_boss" is not.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are spared only when vanilla team alliance says so.
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true; 
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        return false; 
    }

    // ========================================================================
    // 🌟 PC 伺服器端大腦接口
    // ========================================================================
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;
        // Refuses to start while a cast lock from GlobalCastHandler is still running; this skill
        // sets its own lock further down.
        if (GlobalCastHandler.isCasting(player)) return; 

        // The whole skill runs only when findActive returns an equipped circlet, and its stack
        // supplies the level and evolution data.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZEUS_CIRCLET.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // This counter, not the vanilla item cooldown, gates casting; onPlayerTick lowers it
            // by one each tick.
            if (nbt.getInt("ZeusCirclet_CD") > 0) return;
            ServerLevel world = (ServerLevel) player.level();
            
            double maxRange = 40.0;
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(maxRange));
            
            LivingEntity lockedTarget = null;
            double closestDist = Double.MAX_VALUE;
            
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(maxRange))) {
                if (e == player || !e.isAlive() || isAlly(e, player)) continue;
                // A mob qualifies when the 40-block look segment crosses its hitbox grown by 0.5.
                // Among those, the one nearest the player by squared distance wins, not the one
                // nearest along the ray.
                if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                    double dist = player.distanceToSqr(e);
                    if (dist < closestDist) {
                        closestDist = dist;
                        lockedTarget = (LivingEntity) e;
                    }
                }
            }

            Vec3 finalPos;
            if (lockedTarget != null) {
                finalPos = lockedTarget.position();
            } else {
                // With no mob locked, the first solid block collider on the ray is used and fluids
                // are ignored. A miss returns before any gauge or cooldown is spent.
                BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (hit.getType() == HitResult.Type.MISS) {
                    player.displayClientMessage(Component.literal("§c[!] Invalid target! Must aim at a mob or block."), true);
                    return;
                }
                finalPos = hit.getLocation();
            }

            // Gauge is taken only once a valid point exists; if it fails, no cooldown or strike
            // settings are written.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            int lvl = 0; int evo = 0;
            if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                CompoundTag tag = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();
                lvl = tag.getInt("GearLevel");
                evo = tag.getInt("EvolutionLevel");
            }
            // A missing or zero GearLevel counts as level 1 in every formula.
            int effectiveLvl = Math.max(1, lvl);

            // 🌟 獲取頭盔 CDR 與 Damage Bonus
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // Cooldown falls linearly from 600 ticks at level 1 to 300 at level 30, and damage
            // rises from 10 to 30. At level 15 the cooldown is 600 - round(144.83) = 455 ticks,
            // which becomes 364 with 0.2 CDR, and base damage is 10 + 280/29 ≈ 19.66.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 300f / 29f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr)); // 套用 CDR
            float baseDmg = 10f + ((effectiveLvl - 1) * 20f / 29f);
            float thunderDmg = baseDmg * (1.0f + bonusDmg); // 套用傷害加成
            // Evolution 3 or more gives 5 waves; otherwise 3.
            int waves = (evo >= 3) ? 5 : 3; 

            // These keys let onPlayerTick run the waves on later ticks. The position is fixed now,
            // so the strikes do not follow a target that moves.
            nbt.putInt("Zeus_EvoLevel", evo);
            nbt.putDouble("Zeus_TargetX", finalPos.x);
            nbt.putDouble("Zeus_TargetY", finalPos.y);
            nbt.putDouble("Zeus_TargetZ", finalPos.z);
            nbt.putFloat("Zeus_ThunderDmg", thunderDmg);
            nbt.putInt("Zeus_SpamCount", waves);
            // A timer of 0 makes the first wave fire on the next player tick.
            nbt.putInt("Zeus_SpamTimer", 0); 
            
            // The item cooldown mirrors the counter so the client shows the timer; onPlayerLogin
            // restores it from the same counter.
            nbt.putInt("ZeusCirclet_CD", cdTicks);
            nbt.putUUID("Zeus_OwnerUUID", player.getUUID()); 
            player.getCooldowns().addCooldown(LostSagaItemModItems.ZEUS_CIRCLET.get(), cdTicks);
            
            LsmcsumdoneAniProcedure.execute(player);
            // The 14-tick cast lock is what the isCasting check above respects.
            GlobalCastHandler.lockPlayerCast(player, 14);

            world.playSound(null, finalPos.x, finalPos.y, finalPos.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0F, 0.5F);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0F, 1.2F);
        });
    }

    // ========================================================================
    // 🌟 伺服器實體持續執行 (Tick)
    // ========================================================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // 1. 持續減 CD
        int cd = nbt.getInt("ZeusCirclet_CD");
        // The countdown runs every tick whether or not the circlet is worn.
        if (cd > 0) nbt.putInt("ZeusCirclet_CD", cd - 1);

        // 2. Curios 驗證與被動屬性更改
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed id means the bonus is replaced rather than stacked.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "zeus_circlet_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZEUS_CIRCLET.get()).ifPresentOrElse(r -> {
            int lvl = 0;
            if (r.stack().has(DataComponents.CUSTOM_DATA)) {
                lvl = r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            }
            int effectiveLvl = Math.max(1, lvl);
            // Each effective level adds 1% of base speed, so level 10 gives +0.10 with
            // ADD_MULTIPLIED_BASE, which is +10% of base movement speed.
            double speedBonus = effectiveLvl * 0.01;

            if (attr != null) {
                // The modifier is re-added only when it is missing or its amount differs by more
                // than 0.001, so unchanged levels are not rebuilt every tick. As a transient
                // modifier, it is not saved with the player.
                if (!attr.hasModifier(id) || Math.abs(attr.getModifier(id).amount() - speedBonus) > 0.001) {
                    attr.removeModifier(id);
                    attr.addTransientModifier(new AttributeModifier(id, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            // Unequipping removes the bonus on the next tick.
            if (attr != null && attr.hasModifier(id)) attr.removeModifier(id);
        });

        // 3. 連續雷擊波控制 (Spam Logic)
        int spamCount = nbt.getInt("Zeus_SpamCount");
        // Waves depend only on the stored keys, so they keep firing even if the circlet is removed
        // after casting.
        if (spamCount > 0) {
            int evo = nbt.getInt("Zeus_EvoLevel");
            int spamTimer = nbt.getInt("Zeus_SpamTimer");
            float thunderDmg = nbt.getFloat("Zeus_ThunderDmg");
            Vec3 targetPos = new Vec3(nbt.getDouble("Zeus_TargetX"), nbt.getDouble("Zeus_TargetY"), nbt.getDouble("Zeus_TargetZ"));
            
            // Evolution 1 or higher widens the strike circle from 6 to 9 blocks.
            double radius = (evo >= 1) ? 9.0 : 6.0;

            // The ring is redrawn every tick while waves remain, and it disappears once the last
            // wave drops the count to 0.
            spawnThickGoldCircle(world, targetPos, radius);

            // After a wave the timer is set to 15 and counts down to 0 over 15 ticks, so the next
            // wave fires on the 16th tick.
            if (spamTimer <= 0) {
                spawnRandomThunderWave(world, targetPos, radius, thunderDmg, evo, player);
                nbt.putInt("Zeus_SpamCount", spamCount - 1);
                nbt.putInt("Zeus_SpamTimer", 15); // 每 15 Ticks 下一個連續波
            } else {
                nbt.putInt("Zeus_SpamTimer", spamTimer - 1);
            }
        }
    }

    private static void spawnRandomThunderWave(ServerLevel world, Vec3 center, double radius, float damage, int evo, Player owner) {
        // At evolution 2 or higher, nextInt(3) gives 5 to 7 bolts; otherwise nextInt(4) gives 2 to
        // 5.
        int amount = (evo >= 2) ? 5 + random.nextInt(3) : 2 + random.nextInt(4); // EV 2 Random 5~7
        world.playSound(null, center.x, center.y, center.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.0F, 0.8F);

        for (int i = 0; i < amount; i++) {
            // Taking the square root of a uniform value spreads strikes evenly over the disc's
            // area; a plain uniform radius would crowd them toward the centre. Every strike uses
            // the centre's height.
            double r = radius * Math.sqrt(random.nextDouble());
            double theta = random.nextDouble() * 2 * Math.PI;
            double rx = center.x + r * Math.cos(theta);
            double rz = center.z + r * Math.sin(theta);
            spawnLightningClean(world, new Vec3(rx, center.y, rz), damage, owner);
        }
    }

    private static void spawnLightningClean(ServerLevel world, Vec3 pos, float damage, Player owner) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
        if (bolt != null) {
            bolt.moveTo(pos.x, pos.y, pos.z);
            // A visual-only bolt skips vanilla lightning damage and fire, so the only damage comes
            // from the loop below.
            bolt.setVisualOnly(true); 
            world.addFreshEntity(bolt);

            // The hit box is 5 blocks wide on each horizontal axis and reaches from 1 block below
            // the strike to 4 blocks above.
            AABB area = new AABB(pos.x - 2.5, pos.y - 1.0, pos.z - 2.5, pos.x + 2.5, pos.y + 4.0, pos.z + 2.5);
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);
            
            for (LivingEntity e : targets) {
                if (!isAlly(e, owner)) { 
                    // Clearing the hurt cooldown lets overlapping bolts in the same wave each deal
                    // full damage instead of being absorbed.
                    e.invulnerableTime = 0;
                    // Damage is credited to the owner as a player attack when an owner exists.
                    e.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().generic(), damage);
                }
            }
            
            BlockPos bpos = BlockPos.containing(pos.x, pos.y, pos.z);
            // A fire block at the strike position is cleared.
            if (world.getBlockState(bpos).is(Blocks.FIRE)) {
                world.setBlockAndUpdate(bpos, Blocks.AIR.defaultBlockState());
            }
        }
    }

    private static void spawnThickGoldCircle(ServerLevel world, Vec3 pos, double radius) {
        // Draws 180 points, one every 2 degrees, each emitting 2 particles with zero spread.
        for (double i = 0; i < 360; i += 2) { // 每 2 度一個粒子點
            double angle = i * Math.PI / 180;
            double x = pos.x + Math.cos(angle) * radius;
            double z = pos.z + Math.sin(angle) * radius;
            world.sendParticles(ParticleTypes.WAX_OFF, x, pos.y, z, 2, 0, 0, 0, 0); // count=2 加厚線條
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The persistent counter outlives a relog but the vanilla cooldown overlay does not, so
        // the overlay is rebuilt from the ticks left.
        int cd = player.getPersistentData().getInt("ZeusCirclet_CD");
        if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.ZEUS_CIRCLET.get(), cd);
    }

    // ========================================================================
    // 🌟 客戶端：Tooltip (Client Only)
    // ========================================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ZeusTooltip {
        /**
         * The lowest priority lets this handler rewrite the list after other tooltip listeners
         * have added their lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ZEUS_CIRCLET.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel"); int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Existing slot lines are removed so that only the line inserted below remains.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // 🌟 計算前端預覽真實數據
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            
            // This is the same cooldown formula as on the server, converted to seconds: level 1
            // gives 600/20 = 30s.
            float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 300f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            
            float rawDmg = 10f + ((effectiveLvl - 1) * 20f / 29f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // Whole values lose their ".0", so "30.0" is shown as "30" and "19.7" stays as it is.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // Percentages are cut to whole numbers, so a 0.155 bonus shows as +15%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            String pad = "§r         "; 
            // An icon character drawn with the item's own font, placed in front of the name.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:zeus_circlet")).withColor(0xFFFFFF));
            
            if (evo > 0) {
                // Evolution 1 maps to I, 2 to II, and any higher value to III.
                String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                // Index 0 is the item's name line, which is replaced with the icon and level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dZeus Circlet +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eZeus Circlet +" + lvl)));
            }

            // The counter inserts each line directly after the previous one, so the order below is
            // the order shown.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // The number shown is the effective level, which matches the percentage the speed
            // modifier applies.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Summon Thunder Strikes"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("")); event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Circle Area"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Increase Thunder Strike"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Increase Thunder Wave 5x"));
            } else {
                event.getToolTip().add(i++, Component.literal("")); event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
