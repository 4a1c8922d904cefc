/*
 * Runs a helmet skill that freezes the player for a short aim phase while drawing a beam, dashes
 * them along the locked view, then damages nearby non-allies and drops timed cobwebs under them.
 * Skill state lives in the player's persistent data: MaskState 0 is idle, 1 is aiming and 2 is
 * dashing. castSkill moves it from 0 to 1, the post-tick handler drives 1 to 2 through
 * handleChargeState and 2 back to 0 through handleDashState and stopAndExplode, and removing the
 * mask resets it to 0. The tick handler also keeps a level-scaled speed modifier, counts down
 * MaskCD and clears expired webs from the shared webTimer map. A client-only nested class rebuilds
 * the item tooltip from copies of the server's cooldown and damage formulas, so changes to one
 * side must be repeated in the other.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsspiderProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class MaskMutantHandler {
    /**
     * Expiry times for placed cobwebs, in wall-clock milliseconds, keyed by level and position.
     * Any player's tick removes the entries that have expired.
     */
    private static final Map<GlobalPos, Long> webTimer = new HashMap<>();

    /**
     * Returns true for entities the skill must not hit; with a null owner nothing counts as an
     * ally. Players count only when isAlliedTo says so, such as shared teams, while every villager
     * is exempt whoever owns it.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof OwnableEntity ownable && ownable.getOwner() == owner) return true;

        // The type id path is lower-cased and matched by substring, so a path such as
        // "zombie_summon" is exempt from every player's skill, but one also containing "boss" is
        // not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        // The three summon flags exempt the entity for any owner; only unflagged entities fall
        // through to the OwnerUUID and SummonMasterUUID checks against this player.
        if (!nbt.getBoolean("IsWitchSummon") && !nbt.getBoolean("IsBugsSummon") && !nbt.getBoolean("IsLichSummon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
            return false;
        }
        return true;
    }

    /**
     * Starts the skill only when no global cast is running, the mask is active, MaskState is 0,
     * MaskCD is spent and 1.0 gauge can be taken; a failed gauge check leaves all state unchanged.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MASK_MUTANT.get()).ifPresent(result -> {
            CompoundTag pNbt = player.getPersistentData();
            if (pNbt.getInt("MaskState") == 0 && pNbt.getInt("MaskCD") <= 0) {
                if (LostSagaGaugeHandler.tryConsumeGauge(player, 1.0)) {
                    int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);
                    float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                    // Cooldown in ticks falls from 300 at level 1 to 100 at level 30; at level 15,
                    // 14*200/29 = 96.55 rounds to 97, giving 203, and a cdr of 0.2 then gives
                    // round(162.4) = 162.
                    int rawCd = 300 - Math.round(((effectiveLvl - 1) * 200.0f / 29.0f));
                    int finalCd = Math.round(rawCd * (1.0f - cdr));

                    pNbt.putInt("MaskState", 1); 
                    // With 13 here, handleChargeState counts down for 13 calls and starts the dash
                    // on the 14th.
                    pNbt.putInt("MaskTimer", 13);
                    pNbt.putInt("MaskCD", finalCd);
                    // The level is cached so stopAndExplode uses the level at cast time even if
                    // the worn stack changes mid-skill.
                    pNbt.putInt("MaskLvlCache", effectiveLvl);
                    // The vanilla item cooldown only mirrors MaskCD for display; castSkill itself
                    // checks MaskCD.
                    player.getCooldowns().addCooldown(LostSagaItemModItems.MASK_MUTANT.get(), finalCd);

                    // The view at cast time is stored so every aim tick can force it back, which
                    // also fixes the beam and dash direction.
                    pNbt.putFloat("MaskLockX", player.getXRot());
                    pNbt.putFloat("MaskLockY", player.getYRot());

                    player.setDeltaMovement(0, 0, 0);
                    // hurtMarked makes the server send the zeroed velocity to the client.
                    player.hurtMarked = true;
                    LsspiderProcedure.execute(player);
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 1.0f, 1.5f);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Reapplies the visible item cooldown from the remaining MaskCD so it matches what
        // castSkill will check.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("MaskCD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.MASK_MUTANT.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pNbt = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mask_mutant_speed");
        
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MASK_MUTANT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Bonus is 1% of base speed per level above 1: level 11 gives 0.10, and level 1 gives
            // 0 and no modifier.
            double bonus = (effectiveLvl - 1) * 0.01;

            // The modifier is rebuilt only when missing or off by more than 0.001, so a steady
            // level does not churn it every tick; being transient, it is not saved and this tick
            // restores it after reload.
            if (speedAttr != null && (!speedAttr.hasModifier(id) || Math.abs(speedAttr.getModifier(id).amount() - bonus) > 0.001)) {
                speedAttr.removeModifier(id);
                if (effectiveLvl > 1) {
                    speedAttr.addTransientModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            if (speedAttr != null && speedAttr.hasModifier(id)) speedAttr.removeModifier(id);
        });

        int cd = pNbt.getInt("MaskCD");
        // MaskCD counts down whether or not the mask is worn.
        if (cd > 0) pNbt.putInt("MaskCD", cd - 1);

        int state = pNbt.getInt("MaskState");
        if (state > 0) {
            // Taking the mask off mid-skill drops straight to idle; leftover timers are
            // overwritten by the next cast and the next dash start.
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MASK_MUTANT.get()).ifPresentOrElse(r -> {
                if (state == 1) {
                    handleChargeState(player, pNbt);
                } else if (state == 2) {
                    handleDashState(player, pNbt);
                }
            }, () -> pNbt.putInt("MaskState", 0));
        }

        // Expiry uses wall-clock time, so webs last 5 seconds of real time whatever the tick rate;
        // the sweep runs on every player's tick over the map shared by all players and levels.
        long currentTime = System.currentTimeMillis();
        webTimer.entrySet().removeIf(entry -> {
            if (currentTime > entry.getValue()) {
                // The block is removed only if a cobweb is still there in the level it was placed
                // in. The entry is dropped either way.
                ServerLevel webLevel = player.server.getLevel(entry.getKey().dimension());
                if (webLevel != null && webLevel.getBlockState(entry.getKey().pos()).is(Blocks.COBWEB)) {
                    webLevel.removeBlock(entry.getKey().pos(), false);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Each aim tick forces the stored rotation and zero velocity so the player cannot turn or
     * drift, then draws 25 white dust points one block apart from 1 to 25 blocks out along the
     * look vector, from one block above the feet.
     */
    private static void handleChargeState(ServerPlayer player, CompoundTag pNbt) {
        int timer = pNbt.getInt("MaskTimer");
        
        player.setXRot(pNbt.getFloat("MaskLockX"));
        player.setYRot(pNbt.getFloat("MaskLockY"));
        player.setYHeadRot(pNbt.getFloat("MaskLockY"));
        player.setDeltaMovement(0, 0, 0);
        player.hurtMarked = true;

        if (player.level() instanceof ServerLevel sl) {
            Vec3 look = player.getLookAngle();
            Vec3 bodyPos = new Vec3(player.getX(), player.getY() + 1.0, player.getZ());
            DustParticleOptions laser = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);

            double laserRange = 25.0;
            for(double d = 1.0; d <= laserRange; d += 1.0) {
                LostSagaParticleHelper.force(sl, laser, bodyPos.x + look.x * d, bodyPos.y + look.y * d, bodyPos.z + look.z * d, 1, 0, 0, 0, 0); 
            }
        }

        if (timer > 0) {
            pNbt.putInt("MaskTimer", timer - 1);
        } else {
            pNbt.putInt("MaskState", 2); 
            // The dash decrements this for 12 calls and ends on the 13th at the latest.
            pNbt.putInt("MaskDashTimeout", 12);
            Vec3 dashDir = player.getLookAngle();
            // The look vector is unit length, so the launch speed is 2.5 blocks per tick along the
            // locked view.
            player.setDeltaMovement(dashDir.x * 2.5, dashDir.y * 2.5, dashDir.z * 2.5);
            player.hurtMarked = true;
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_RIPTIDE_1, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * Ends the dash on the first tick that finds a live non-ally within 0.8 of the player's box,
     * or a horizontal or vertical collision flag from the last move, or a spent timeout.
     */
    private static void handleDashState(ServerPlayer player, CompoundTag pNbt) {
        int timeout = pNbt.getInt("MaskDashTimeout");
        AABB box = player.getBoundingBox().inflate(0.8); 
        List<LivingEntity> hits = player.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive() && !isAlly(e, player));
        
        if (!hits.isEmpty() || player.horizontalCollision || player.verticalCollision || timeout <= 0) {
            stopAndExplode(player, pNbt);
        } else {
            pNbt.putInt("MaskDashTimeout", timeout - 1);
        }
    }

    /**
     * Damage grows from 10 at level 1 to 25 at level 30; level 15 gives 10 + 14*15/29 ≈ 17.24, and
     * a damage bonus of 0.2 makes that about 20.69.
     */
    private static void stopAndExplode(ServerPlayer player, CompoundTag pNbt) {
        player.setDeltaMovement(0, 0, 0);
        player.hurtMarked = true;
        pNbt.putInt("MaskState", 0);

        int effectiveLvl = pNbt.getInt("MaskLvlCache");
        float baseDmg = 10.0f + ((effectiveLvl - 1) * 15.0f / 29.0f);
        float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

        double radius = 2.5; // AOE radius
        // The area is the bounding box grown by 2.5 on each side, a box rather than a sphere.
        AABB aoe = player.getBoundingBox().inflate(radius);
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, aoe, e -> e != player && e.isAlive() && !isAlly(e, player));
        
        for (LivingEntity target : targets) {
            target.hurt(player.level().damageSources().playerAttack(player), finalDmg);
            BlockPos footPos = target.blockPosition();
            // A web is placed only where the target's foot block is empty or replaceable; a repeat
            // at the same position overwrites the stored expiry with the later time.
            if (player.level().isEmptyBlock(footPos) || player.level().getBlockState(footPos).canBeReplaced()) {
                player.level().setBlockAndUpdate(footPos, Blocks.COBWEB.defaultBlockState());
                webTimer.put(GlobalPos.of(player.level().dimension(), footPos.immutable()), System.currentTimeMillis() + 5000L);
            }
        }

        if (player.level() instanceof ServerLevel sl) {
            // Solid white dust cloud
            DustParticleOptions duar = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), (float)radius);
            // The cloud scatters 60 dust particles with spread radius/2 = 1.25 around the chest
            // point.
            LostSagaParticleHelper.force(sl, duar, player.getX(), player.getY() + 1.0, player.getZ(), 60, radius / 2.0, radius / 2.0, radius / 2.0, 0.2);
            LostSagaParticleHelper.force(sl, ParticleTypes.POOF, player.getX(), player.getY() + 1.0, player.getZ(), 10, radius / 3.0, radius / 3.0, radius / 3.0, 0.1);
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 1.5f);
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MutantMaskTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MASK_MUTANT.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
                float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

                // Shows the cooldown in seconds: level 1 gives 300/20 = 15s and level 30 gives 5s,
                // with cdr applied to the seconds value.
                float rawCdSec = (300 - Math.round(((effectiveLvl - 1) * 200.0f / 29.0f))) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float rawDmg = 10.0f + ((effectiveLvl - 1) * 15.0f / 29.0f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                // One decimal is kept and a trailing ".0" is stripped, so 17.24 shows as "17.2"
                // and 10.0 as "10".
                String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

                // The percentage is truncated by the int cast, so a bonus of 0.155 shows as 15%.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100.0f) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100.0f) + "%)" : "";

                String pad = "§r         "; 

                MutableComponent iconComp = Component.literal("\uE001").withStyle((s) -> s.withFont(ResourceLocation.parse("lost_saga_item:mask_mutant")).withColor(0xFFFFFF));
                // The title shows the raw GearLevel, so an unlevelled mask reads +0 while its
                // stats use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMutant Mask +" + lvl)));

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                // Speed +N matches the 1%-per-level modifier set in onTick.
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + (effectiveLvl - 1)));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Shoots a web, moves to the target location, and attacks in the area"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1"));
            }
        }
    }
}
