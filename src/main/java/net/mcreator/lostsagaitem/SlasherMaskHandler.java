/*
 * Runs the Slasher Mask helmet skill: a thrown spinning blade that drags and damages nearby
 * enemies, plus a movement speed bonus that grows with gear level. A cast from executeServerSkill
 * checks cooldown and gauge, locks casting, and schedules the throw in the player's persistent
 * data. onPlayerTick counts that delay and the cooldown down, then spawns a tagged item display
 * carrying its flight state in its own persistent data. onDiscTick moves, spins and applies hits
 * each tick until onDiscExpire removes the disc. The client-side tooltip repeats the server's
 * cooldown and damage formulas for display.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsstrangerProcedure;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class SlasherMaskHandler {

    /**
     * Only used for the burst when a disc expires.
     */
    private static final DustParticleOptions DUST_RED = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.2f);
    private static final DustParticleOptions DUST_BLACK = new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.0f), 1.5f);
    /**
     * Fixed modifier id, so the speed bonus can be found, compared and replaced rather than
     * stacked.
     */
    private static final ResourceLocation MASK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slasher_mask_speed_bonus");

    /**
     * Decides which entities the disc ignores; with no owner nothing counts as an ally. A player
     * who is not allied returns false at once and never reaches the summon and UUID checks below.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Matches on the registry path, so a type path such as "skeleton_summon" counts as an ally
        // while one containing both "summon" and "boss" does not.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (id.contains("summon") && !id.contains("boss")) return true;

        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // The contains check guards getUUID, so entities without the key fall through.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Builds the three-float list that the display transformation NBT uses for translation and
     * scale.
     */
    private static net.minecraft.nbt.ListTag floatList3(float x, float y, float z) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        list.add(net.minecraft.nbt.FloatTag.valueOf(x));
        list.add(net.minecraft.nbt.FloatTag.valueOf(y));
        list.add(net.minecraft.nbt.FloatTag.valueOf(z));
        return list;
    }

    /**
     * Four floats in x, y, z, w order, matching a quaternion for the rotation entries.
     */
    private static net.minecraft.nbt.ListTag floatList4(float x, float y, float z, float w) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        list.add(net.minecraft.nbt.FloatTag.valueOf(x));
        list.add(net.minecraft.nbt.FloatTag.valueOf(y));
        list.add(net.minecraft.nbt.FloatTag.valueOf(z));
        list.add(net.minecraft.nbt.FloatTag.valueOf(w));
        return list;
    }

    /**
     * Only a living server player who is not already casting can cast. The gauge is charged only
     * after both the cooldown and the pending-throw delay are confirmed to be zero.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer sPlayer) || !sPlayer.isAlive() || sPlayer.level().isClientSide() || GlobalCastHandler.isCasting(sPlayer)) return;

        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.SLASHER_MASK.get()).ifPresent(result -> {
            CompoundTag pData = sPlayer.getPersistentData();
            if (pData.getInt("SlasherMask_CD") > 0 || pData.getInt("SlasherMask_Delay") > 0) return;

            if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 3.0D)) return;

            // A stack without custom data yields an empty tag, so GearLevel reads 0 and is lifted
            // to 1 below.
            CompoundTag nbt = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();

            int lvl = nbt.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(sPlayer);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(sPlayer);

            // Cooldown in ticks drops from 500 at level 1 to 300 at level 30; at level 15 it is
            // 500 - round(2800/29) = 403, and a 0.2 reduction gives round(322.4) = 322.
            int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200f) / 29f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // Damage rises linearly from 5 at level 1 to 10 at level 30, then scales by the bonus,
            // e.g. 10 * 1.5 = 15.
            float rawDmg = 5.0f + (effectiveLvl - 1) * 5.0f / 29.0f;
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // The 8-tick cast lock matches the throw delay set below.
            GlobalCastHandler.lockPlayerCast(sPlayer, 8);
            LsstrangerProcedure.execute(sPlayer);

            // The disc is spawned by the player tick once the delay runs out
            pData.putInt("SlasherMask_Delay", 8);
            // Damage is fixed at cast time because the disc is only built later in onPlayerTick.
            pData.putFloat("SlasherMask_DmgCache", finalDmg);
            // This counter is what blocks recasting and survives relogging; the item cooldown only
            // mirrors it for the player.
            pData.putInt("SlasherMask_CD", finalCd);
            sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.SLASHER_MASK.get(), finalCd);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Restores the visible item cooldown from the remaining ticks stored in persistent data.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("SlasherMask_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.SLASHER_MASK.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onDiscTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Only server-side item displays carrying the wheel tag are handled; every other entity
        // tick returns here.
        if (!(event.getEntity() instanceof Display.ItemDisplay disc) || !disc.getTags().contains("slasher_mask_wheel") || disc.level().isClientSide()) return;
        ServerLevel w = (ServerLevel) disc.level();
        CompoundTag pd = disc.getPersistentData();
        // The owner is looked up by UUID each tick, so an offline owner yields null and ends the
        // disc.
        Player owner = w.getPlayerByUUID(pd.getUUID("Owner"));
        int life = pd.getInt("LifeTicks");

        // LifeTicks starts at 200, capping a disc at about ten seconds whatever its phase.
        if (owner == null || !owner.isAlive() || life <= 0) {
            onDiscExpire(w, disc, pd);
            return;
        }

        pd.putInt("LifeTicks", life - 1);

        // Phase 0 flies outward along the look direction, phase 1 returns to the owner
        int phase = pd.getInt("Phase");
        Vec3 nextPos = disc.position();

        // Outward flight moves 0.8 blocks per tick along the stored look direction, so the
        // 15-block limit is reached in about 19 ticks.
        if (phase == 0) {
            Vec3 origin = new Vec3(pd.getDouble("SX"), pd.getDouble("SY"), pd.getDouble("SZ"));
            Vec3 dir = new Vec3(pd.getDouble("DX"), pd.getDouble("DY"), pd.getDouble("DZ"));
            nextPos = disc.position().add(dir.scale(0.8));
            // Only the block containing the next position is tested, and the move to it still
            // happens on the tick the phase switches.
            boolean hitBlock = !w.getBlockState(BlockPos.containing(nextPos)).getCollisionShape(w, BlockPos.containing(nextPos)).isEmpty();
            boolean maxRange = disc.position().distanceTo(origin) >= 15.0D;
            if (maxRange || hitBlock) {
                pd.putInt("Phase", 1);
                w.playSound(null, disc.getX(), disc.getY(), disc.getZ(), SoundEvents.MINECART_RIDING, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        } else if (phase == 1) {
            Vec3 targetPos = owner.position().add(0, 1.0, 0);
            double distToPlayer = disc.distanceTo(owner);
            // Caught within 1.5 blocks ends the disc; beyond 50 blocks, such as after the owner
            // teleports, it is removed instead of chasing.
            if (distToPlayer <= 1.5D || distToPlayer > 50.0D) {
                onDiscExpire(w, disc, pd);
                return;
            }
            Vec3 toPlayer = targetPos.subtract(disc.position()).normalize();
            nextPos = disc.position().add(toPlayer.scale(0.8));
            // Yaw comes from the travel direction in radians, so the blade turns to face the owner
            // while returning.
            float newYaw = (float) Math.atan2(toPlayer.x, toPlayer.z);
            pd.putFloat("Yaw", newYaw);
        }

        disc.setPos(nextPos.x, nextPos.y, nextPos.z);

        // Hits reach 1.8 blocks beyond the disc's box, and the isAlly filter keeps the owner and
        // their summons out.
        java.util.List<LivingEntity> targets = w.getEntitiesOfClass(LivingEntity.class, disc.getBoundingBox().inflate(1.8),
                entity -> entity.isAlive() && !isAlly(entity, owner));

        for (LivingEntity target : targets) {
            // Pull targets toward the disc center
            Vec3 toCenter = disc.position().subtract(target.position());
            // Velocity is reset to 90% of the offset to the centre every tick, so targets are
            // carried along with the disc rather than knocked back.
            target.setDeltaMovement(toCenter.x * 0.9, toCenter.y * 0.9, toCenter.z * 0.9);
            // Clearing fall distance stops targets from taking fall damage after being carried
            // through the air.
            target.fallDistance = 0;

            // Damage lands once every 10 disc ticks; clearing invulnerableTime first makes each of
            // those hits count even if the target was just hurt elsewhere.
            if (disc.tickCount % 10 == 0) {
                target.invulnerableTime = 0;
                target.hurt(owner != null ? w.damageSources().playerAttack(owner) : w.damageSources().generic(), pd.getFloat("FinalDmg"));
                LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(0.8f, 0.0f, 0.0f), 1.2f), target.getX(), target.getY() + 1.0, target.getZ(), 5, 0.2, 0.2, 0.2, 0.02);
            }
        }

        float yaw = pd.getFloat("Yaw");
        // Roll grows 0.4 radians per tick, one full spin about every 16 ticks.
        float rollAngle = pd.getFloat("RollAngle") + 0.4f;
        pd.putFloat("RollAngle", rollAngle);

        // Yaw is applied first, then roll about the rotated X axis, so the blade spins
        // edge-forward along its heading.
        Quaternionf animQ = new Quaternionf().rotationY(yaw).rotateX(rollAngle);
        // The rotation is changed through a save, edit and load round trip of the entity NBT; the
        // 2-tick interpolation smooths the client between updates. An exception leaves the
        // previous rotation in place.
        try {
            net.minecraft.nbt.CompoundTag saveTag = new net.minecraft.nbt.CompoundTag();
            disc.saveWithoutId(saveTag);
            net.minecraft.nbt.CompoundTag trans = saveTag.getCompound("transformation");
            trans.put("left_rotation", floatList4(animQ.x(), animQ.y(), animQ.z(), animQ.w()));
            saveTag.put("transformation", trans);
            saveTag.putInt("interpolation_duration", 2);
            saveTag.putInt("start_interpolation", 0);
            disc.load(saveTag);
        } catch (Exception e) {}

        // A smoke puff every other tick, just below the disc, marks its path.
        if (disc.tickCount % 2 == 0) {
            LostSagaParticleHelper.force(w, ParticleTypes.CAMPFIRE_COSY_SMOKE, disc.getX(), disc.getY() - 0.5, disc.getZ(), 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /**
     * Shared end of a disc from both timeout and catch: a particle and sound burst, then removal.
     */
    private static void onDiscExpire(ServerLevel w, Display.ItemDisplay disc, CompoundTag pd) {
        LostSagaParticleHelper.force(w, DUST_BLACK, disc.getX(), disc.getY(), disc.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
        LostSagaParticleHelper.force(w, DUST_RED, disc.getX(), disc.getY(), disc.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
        w.playSound(null, disc.getX(), disc.getY(), disc.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 1.5f);
        disc.discard();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || p.level().isClientSide()) return;
        CompoundTag pData = p.getPersistentData();

        int cd = pData.getInt("SlasherMask_CD");
        // The cooldown counts down one per server tick, whether or not the mask is worn.
        if (cd > 0) pData.putInt("SlasherMask_CD", cd - 1);

        int delay = pData.getInt("SlasherMask_Delay");
        if (delay > 0) {
            pData.putInt("SlasherMask_Delay", delay - 1);
            // The throw fires on the tick the delay goes from 1 to 0, which is the eighth tick
            // after a cast sets it to 8.
            if (delay == 1) {
                ServerLevel world = (ServerLevel) p.level();
                float finalDmg = pData.getFloat("SlasherMask_DmgCache");
                world.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ZOMBIE_VILLAGER_CURE, SoundSource.PLAYERS, 1.0f, 1.5f);
                // If the display cannot be created, nothing is thrown, although gauge and cooldown
                // were already spent.
                Display.ItemDisplay disc = EntityType.ITEM_DISPLAY.create(world);
                if (disc != null) {
                    Vec3 look = p.getLookAngle().normalize();
                    Vec3 spawnPos = p.getEyePosition().add(look.scale(1.2));
                    disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                    // Starting yaw uses the negated player yaw in radians; onDiscTick keeps it
                    // until the return phase replaces it.
                    float yaw = (float) Math.toRadians(-p.getYRot());
                    Quaternionf rotation = new Quaternionf().rotationY(yaw);
                    // The display's item, fixed billboard, threefold scale and starting rotation
                    // are written as NBT and loaded onto the entity before it is added.
                    net.minecraft.nbt.CompoundTag discTag = new net.minecraft.nbt.CompoundTag();
                    disc.saveWithoutId(discTag);
                    net.minecraft.nbt.CompoundTag itemNbt = new net.minecraft.nbt.CompoundTag();
                    itemNbt.putString("id", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.SLASHER_HELM_ITEM.get()).toString());
                    itemNbt.putInt("count", 1);
                    discTag.put("item", itemNbt);
                    discTag.putString("billboard", "fixed");
                    net.minecraft.nbt.CompoundTag trans = new net.minecraft.nbt.CompoundTag();
                    trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
                    trans.put("left_rotation", floatList4(rotation.x(), rotation.y(), rotation.z(), rotation.w()));
                    trans.put("scale", floatList3(3.0f, 3.0f, 3.0f));
                    trans.put("right_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                    discTag.put("transformation", trans);
                    discTag.putInt("interpolation_duration", 0);
                    discTag.putInt("start_interpolation", 0);
                    disc.load(discTag);
                    disc.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                    // This tag is the only thing onDiscTick uses to recognise its discs.
                    disc.addTag("slasher_mask_wheel");
                    CompoundTag pd = disc.getPersistentData();
                    // Direction, origin, phase, damage, owner, angles and lifetime are the state
                    // onDiscTick reads and updates each tick.
                    pd.putDouble("DX", look.x);
                    pd.putDouble("DY", look.y);
                    pd.putDouble("DZ", look.z);
                    pd.putDouble("SX", spawnPos.x);
                    pd.putDouble("SY", spawnPos.y);
                    pd.putDouble("SZ", spawnPos.z);
                    pd.putInt("Phase", 0);
                    pd.putFloat("FinalDmg", finalDmg);
                    pd.putUUID("Owner", p.getUUID());
                    pd.putFloat("Yaw", yaw);
                    pd.putFloat("RollAngle", 0.0f);
                    pd.putInt("LifeTicks", 200);
                    world.addFreshEntity(disc);
                }
            }
        }

        AttributeInstance speedAttr = p.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(p, LostSagaItemModItems.SLASHER_MASK.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Bonus is a fraction of base speed: 0 at level 1, 0.3 at level 30, and 14 * 0.3 / 29
            // ≈ 0.145 at level 15.
            double bonus = ((effectiveLvl - 1) * 0.3) / 29.0;
            if (speedAttr != null) {
                // The modifier is replaced only when it is missing or its amount is off by more
                // than 0.001, so it is not rebuilt every tick; at level 1 it is only removed.
                if (!speedAttr.hasModifier(MASK_SPEED_ID) || Math.abs(speedAttr.getModifier(MASK_SPEED_ID).amount() - bonus) > 0.001) {
                    speedAttr.removeModifier(MASK_SPEED_ID);
                    if (effectiveLvl > 1) speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(MASK_SPEED_ID, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            // Taking the mask off, or it otherwise not being active, removes the bonus.
            if (speedAttr != null && speedAttr.hasModifier(MASK_SPEED_ID)) speedAttr.removeModifier(MASK_SPEED_ID);
        });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SlasherTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SLASHER_MASK.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // The default slot lines are dropped so the custom slot line below is not doubled.
            event.getToolTip().removeIf(component -> component.getString().contains("Slot:"));

            float cdr = event.getEntity() instanceof Player cdrPlayer ? GlobalSkillDamageHelper.getHelmetCdr(cdrPlayer) : 0.0f;
            float bonusDmg = event.getEntity() instanceof Player dmgPlayer ? GlobalSkillDamageHelper.getDamageBonus(dmgPlayer) : 0.0f;

            // Same cooldown formula in seconds, 25 at level 1 and 15 at level 30, though here the
            // reduced value is not rounded to whole ticks as it is on the server.
            float rawCdSec = (500.0f - Math.round(((effectiveLvl - 1) * 200f) / 29f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            float rawDmg = 5.0f + (effectiveLvl - 1) * 5.0f / 29.0f;
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // One decimal is shown and a trailing ".0" is stripped, so 25.0 prints as 25 and 22.5
            // stays 22.5.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // Percentages are truncated, so a 0.159 bonus shows as +15%.
            String bonusText = bonusDmg > 0 ? " \u00A7a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " \u00A7a(-" + (int)(cdr * 100) + "%)" : "";

            String pad = "\u00A7r         ";
            MutableComponent iconComp = Component.literal("\uE001").withStyle(style -> style.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:slasher_mask")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "\u00A7d" : "\u00A7e";
            // The first line, normally the item name, is replaced by an icon glyph and the
            // level-tagged name, coloured differently once EvolutionLevel is above zero.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Slasher Mask +" + lvl)));

            // The speed line shows the gear level clamped to 0 through 30, not the computed
            // modifier.
            int speedVal = Math.max(0, Math.min(30, lvl));
            int i = 1;
            // Lines are inserted at rising indices right after the name, ahead of whatever the
            // tooltip already held.
            event.getToolTip().add(i++, Component.literal(pad + "\u00A76Slot: \u00A7eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "\u00A79Speed +" + speedVal));
            event.getToolTip().add(i++, Component.literal(pad));

            String desc = "\u00A7fCast: Shoot a giant blade that drags enemies around";
            event.getToolTip().add(i++, Component.literal(desc));
            event.getToolTip().add(i++, Component.literal("  \u00A77DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal("  \u00A77CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("\u00A7e\u00A7lGauge Cost: 3"));
        }
    }
}
