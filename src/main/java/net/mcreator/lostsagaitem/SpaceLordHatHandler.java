/*
 * Runs a helmet skill: a cast spends gauge and sets a cooldown, then after a short delay it fires
 * one to four item-display orbs that slide flat along the ground plane, bounce off walls and hurt
 * non-allies they pass through. castSkill writes the cooldown, delay, level and evolution caches
 * into the player's persistent data, and onPlayerTick counts them down each server tick and spawns
 * the orbs when the delay runs out. onOrbTick moves each tagged orb by hand, handles its lifetime
 * and bounces, and applies damage with a per-orb, per-target hit timer stored on the target. The
 * client-only tooltip class repeats the same damage and cooldown formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lstwoshoot2Procedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class SpaceLordHatHandler {

    /**
     * Decides which entities the orbs skip. With a null owner nothing counts as an ally, so every
     * living entity in range is hit. Players are judged only by team alliance and return at once,
     * so an owner key in a player's data is never consulted.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        // Only the path of the registry id is used, so the namespace plays no part in the "summon"
        // test below.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();
        // An entity type whose path contains "summon" counts as an ally unless its owner keys below
        // name someone else.
        if (entityId.contains("summon") && !nbt.contains("OwnerUUID") && !nbt.contains("SummonMasterUUID")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Server entry point for the cast. It returns silently when a cast lock is active, no active
     * hat is found, the cooldown or the pending delay is running, or the gauge cannot be paid. The
     * gauge is checked last, so a refused cast costs nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SPACE_LORD_HAT.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // Blocking during the delay keeps a second cast from overwriting the level and
            // evolution caches before the first orbs fire.
            if (pData.getInt("SpaceLord_CD") > 0 || pData.getInt("SpaceLord_Delay") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // With no custom data the empty tag yields level 0 and evolution 0.
            CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = itemTag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

            // Cooldown in ticks: level 1 gives 500 (25 s), level 15 gives 500 - round(14*200/29 =
            // 96.55) = 403, level 30 gives 500 - 200 = 300.
            int rawCd = 500 - Math.round((effectiveLvl - 1) * 200f / 29f);
            // Helmet cooldown reduction scales the tick count, e.g. 300 * (1 - 0.2) = 240 ticks.
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            pData.putInt("SpaceLord_CD", finalCd);
            // The vanilla item cooldown mirrors the persistent counter for display. The cast
            // itself is gated by SpaceLord_CD above.
            player.getCooldowns().addCooldown(LostSagaItemModItems.SPACE_LORD_HAT.get(), finalCd);

            GlobalCastHandler.lockPlayerCast(player, 12);
            Lstwoshoot2Procedure.execute(player);
            // onPlayerTick decrements this and spawns the orbs on the tick it reads 1, which is
            // the 11th player tick after the cast.
            pData.putInt("SpaceLord_Delay", 11);
            // The orbs are built from these cached values, not from the stack, so swapping or
            // removing the hat during the delay does not change them.
            pData.putInt("SpaceLord_LvlCache", effectiveLvl);
            pData.putInt("SpaceLord_EvoCache", evo);

            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.5f, 0.8f);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5f, 1.2f);
        });
    }

    /**
     * Runs for every server player on every tick, hat or not, so countdowns keep running after the
     * hat is taken off.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // Ekipman seviyesine göre hareket hızı bonusu
        var speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed id lets the modifier be found and replaced instead of stacking a new one each
        // tick.
        var idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "spacelord_speed_bonus");
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SPACE_LORD_HAT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // With ADD_MULTIPLIED_BASE this is a fraction of base speed: level 10 gives 0.10, i.e.
            // +10% of base movement speed.
            double speedBonus = effectiveLvl * 0.01;
            if (speedAttr != null) {
                var mod = speedAttr.getModifier(idSpeed);
                // The modifier is re-added only when it is missing or the level changed its amount
                // by more than 0.001, not every tick.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(idSpeed);
                    speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            // Without an active hat the bonus is removed.
            if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed);
        });

        int cd = nbt.getInt("SpaceLord_CD");
        // Counts down by one per tick and stops at 0.
        if (cd > 0) nbt.putInt("SpaceLord_CD", cd - 1);

        int delay = nbt.getInt("SpaceLord_Delay");
        if (delay > 0) {
            nbt.putInt("SpaceLord_Delay", delay - 1);
            // A value of 1 means the delay reaches 0 on this tick, so the orbs spawn exactly once
            // per cast.
            if (delay == 1) {
                int effectiveLvl = nbt.getInt("SpaceLord_LvlCache");
                // Evrim seviyesi 0-3 arasında sınırlandırılır
                int evo = Math.max(0, Math.min(3, nbt.getInt("SpaceLord_EvoCache")));
                spawnSpaceOrbs(world, player, effectiveLvl, evo);
                // Only the evolution cache is cleared. The level cache stays until the next cast
                // overwrites it.
                nbt.remove("SpaceLord_EvoCache");
            }
        }
    }

    /**
     * Plays the launch sounds, then spawns a forward orb plus extra orbs in fixed directions
     * relative to the player's horizontal facing.
     */
    private static void spawnSpaceOrbs(ServerLevel world, ServerPlayer player, int effectiveLvl, int evo) {
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 2.0f, 1.5f);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 2.0f, 0.5f);

        // Yatay (Y ekseni sıfırlanmış) yön vektörleri
        Vec3 look = player.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0, look.z);
        // When looking almost straight up or down, the flattened look vector is near zero (length
        // under 0.01), so the yaw alone supplies the direction.
        if (forward.lengthSqr() < 0.0001) forward = Vec3.directionFromRotation(0, player.getYRot());
        forward = new Vec3(forward.x, 0, forward.z).normalize();

        // Rotates forward a quarter turn in the XZ plane: forward (0,0,1) gives right (-1,0,0).
        Vec3 right = new Vec3(-forward.z, 0, forward.x).normalize();
        Vec3 left = right.scale(-1.0);
        Vec3 back = forward.scale(-1.0);

        // Evrim seviyesine göre ek küreler
        spawnSpaceOrb(world, player, effectiveLvl, forward);
        // Evolution 0 fires 1 orb, 1 adds back (2), 2 adds left and right (3), and 3 adds left,
        // back and right (4). Callers clamp evo to 0-3.
        if (evo == 1) {
            spawnSpaceOrb(world, player, effectiveLvl, back);
        } else if (evo == 2) {
            spawnSpaceOrb(world, player, effectiveLvl, left);
            spawnSpaceOrb(world, player, effectiveLvl, right);
        } else if (evo >= 3) {
            spawnSpaceOrb(world, player, effectiveLvl, left);
            spawnSpaceOrb(world, player, effectiveLvl, back);
            spawnSpaceOrb(world, player, effectiveLvl, right);
        }
    }

    /**
     * Builds one orb 2 blocks out from the player at eye height minus 0.5 and sets it moving along
     * the flattened direction.
     */
    private static void spawnSpaceOrb(ServerLevel world, ServerPlayer player, int effectiveLvl, Vec3 direction) {
        Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
        if (orb != null) {
            Vec3 dir = new Vec3(direction.x, 0, direction.z);
            // Flattening and the yaw fallback are repeated here so any direction passed in gives a
            // unit horizontal vector.
            if (dir.lengthSqr() < 0.0001) dir = Vec3.directionFromRotation(0, player.getYRot());
            dir = new Vec3(dir.x, 0, dir.z).normalize();

            orb.setPos(player.getX() + dir.x * 2.0, player.getEyeY() - 0.5, player.getZ() + dir.z * 2.0);

            CompoundTag t = new CompoundTag();
            // The entity's current state, including the position just set, goes into the tag
            // first, so load, which reads base fields such as position from the same tag, keeps
            // them while applying the display fields.
            orb.saveWithoutId(t);
            // A centred billboard keeps the item turned toward each viewer.
            t.putString("billboard", "center");

            CompoundTag itemTag = new CompoundTag();
            itemTag.putString("id", "lost_saga_item:space_orb");
            itemTag.putInt("count", 1);
            t.put("item", itemTag);

            CompoundTag transformation = new CompoundTag();
            // Uniform scale of 2 with zero translation. Both rotations are identity quaternions
            // (0,0,0,1).
            ListTag scaleList = new ListTag(); scaleList.add(FloatTag.valueOf(2.0f)); scaleList.add(FloatTag.valueOf(2.0f)); scaleList.add(FloatTag.valueOf(2.0f));
            transformation.put("scale", scaleList);
            ListTag translationList = new ListTag(); translationList.add(FloatTag.valueOf(0f)); translationList.add(FloatTag.valueOf(0f)); translationList.add(FloatTag.valueOf(0f));
            transformation.put("translation", translationList);
            ListTag leftRotList = new ListTag(); leftRotList.add(FloatTag.valueOf(0f)); leftRotList.add(FloatTag.valueOf(0f)); leftRotList.add(FloatTag.valueOf(0f)); leftRotList.add(FloatTag.valueOf(1f));
            transformation.put("left_rotation", leftRotList);
            ListTag rightRotList = new ListTag(); rightRotList.add(FloatTag.valueOf(0f)); rightRotList.add(FloatTag.valueOf(0f)); rightRotList.add(FloatTag.valueOf(0f)); rightRotList.add(FloatTag.valueOf(1f));
            transformation.put("right_rotation", rightRotList);
            t.put("transformation", transformation);

            orb.load(t);

            // 0.75 blocks per tick with no vertical part. onOrbTick adds this to the position
            // itself each tick, so over its 200-tick life an orb covers up to 150 blocks.
            Vec3 horizMotion = dir.scale(0.75);
            // Dümdüz fırlat (Yukarı sıçra "y" eklenmedi)
            orb.setDeltaMovement(horizMotion);

            // onOrbTick uses this tag to tell the orbs apart from other item displays.
            orb.addTag("spacelord_orb");
            orb.getPersistentData().putUUID("OwnerUUID", player.getUUID());
            // Keys the per-target hit timer, so each orb keeps its own timer on a target.
            orb.getPersistentData().putString("OrbUUIDStr", orb.getUUID().toString());
            orb.getPersistentData().putInt("OrbLife", 200);
            // Damage is recomputed every tick from this stored level.
            orb.getPersistentData().putInt("GearLevel", effectiveLvl);
            world.addFreshEntity(orb);
        }
    }

    /**
     * Called for every entity tick and filtered to tagged item displays on the server. It moves
     * the orb, bounces it and deals damage.
     */
    @SubscribeEvent
    public static void onOrbTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay orb)) return;
        if (!orb.getTags().contains("spacelord_orb")) return;
        if (orb.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) orb.level();
        CompoundTag data = orb.getPersistentData();
        int life = data.getInt("OrbLife");
        // Life counts 200 down to 0. The tick that reads 0 plays the burst and sound and removes
        // the orb, so it moves for 200 ticks.
        if (life <= 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, orb.getX(), orb.getY(), orb.getZ(), 80, 1.5, 1.5, 1.5, 0.5);
            world.playSound(null, orb.getX(), orb.getY(), orb.getZ(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 2f, 0.5f);
            orb.discard();
            return;
        }
        data.putInt("OrbLife", life - 1);

        Vec3 pos = orb.position();
        Vec3 motion = orb.getDeltaMovement();
        // Used both as the wall-probe margin ahead of the orb and as the half-size of the hit box.
        double radius = 1.5;

        boolean flipX = false;
        boolean flipZ = false;

        // Duvara çarpınca X/Z ekseninde ayrı ayrı sekme
        if (motion.x != 0) {
            // Probes along X only, from the centre to radius plus this tick's step: motion.x =
            // 0.75 probes 2.25 blocks ahead. Testing X and Z separately makes a diagonal orb flip
            // only the component facing the wall, and flip both in a corner.
            Vec3 endX = pos.add(motion.x > 0 ? radius + motion.x : -radius + motion.x, 0, 0);
            if (world.clip(new ClipContext(pos, endX, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, orb)).getType() != HitResult.Type.MISS) {
                flipX = true;
            }
        }
        if (motion.z != 0) {
            Vec3 endZ = pos.add(0, 0, motion.z > 0 ? radius + motion.z : -radius + motion.z);
            if (world.clip(new ClipContext(pos, endZ, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, orb)).getType() != HitResult.Type.MISS) {
                flipZ = true;
            }
        }

        if (flipX || flipZ) {
            // The Y component is forced back to 0 so a bounce never adds vertical movement.
            motion = new Vec3(flipX ? -motion.x : motion.x, 0, flipZ ? -motion.z : motion.z);
            orb.setDeltaMovement(motion);
            world.playSound(null, orb.getX(), orb.getY(), orb.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 1.2f);
            world.playSound(null, orb.getX(), orb.getY(), orb.getZ(), SoundEvents.CONDUIT_ATTACK_TARGET, SoundSource.PLAYERS, 1.2f, 0.8f);
        }

        // The particles and the hit box below use the position from before this move.
        orb.setPos(pos.add(motion));
        LostSagaParticleHelper.force(world, ParticleTypes.WAX_ON, pos.x, pos.y, pos.z, 2, 0.5, 0.5, 0.5, 0.01);

        // If the owner is not found in this level, damage becomes generic, no damage bonus applies
        // and isAlly spares no one.
        Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
        String orbId = data.getString("OrbUUIDStr");
        int effectiveLvl = data.getInt("GearLevel");
        float bonusDmg = owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0;
        // Level 1 gives 5, level 30 gives 5 + 29*10/29 = 15. A 0.5 bonus turns 15 into 22.5.
        float baseDmg = 5.0f + (effectiveLvl - 1) * 10.0f / 29.0f;
        float finalDmg = baseDmg * (1.0f + bonusDmg);

        // A cube 3 blocks on a side around the orb.
        AABB hitArea = new AABB(pos.x - radius, pos.y - radius, pos.z - radius, pos.x + radius, pos.y + radius, pos.z + radius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitArea);
        for (LivingEntity target : targets) {
            if (isAlly(target, owner)) continue; // Rakip olmayan tuşlanmasın

            // A missing key reads as 0, so a target's first contact with an orb always passes.
            long nextHitTime = target.getPersistentData().getLong("SpaceOrbHit_" + orbId);
            if (world.getGameTime() >= nextHitTime) {
                // Clearing the vanilla invulnerability window lets the orb land even right after
                // other damage. The spacing between repeat hits comes from the per-orb key
                // instead.
                target.invulnerableTime = 0;

                if (owner != null) target.hurt(world.damageSources().playerAttack(owner), finalDmg);
                else target.hurt(world.damageSources().generic(), finalDmg);

                // Ağır yavaşlatma (30 tick)
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 255, false, false));
                // Marks the target so its velocity change is sent to clients.
                target.hurtMarked = true;
                // Entries whose time has passed are dropped first, so keys from old orbs do not
                // pile up in the target's data.
                pruneOrbHits(target.getPersistentData(), world.getGameTime());
                // A target that stays inside the box is hit at most once every 10 ticks by this
                // orb. Other orbs keep their own keys and can hit it in between.
                target.getPersistentData().putLong("SpaceOrbHit_" + orbId, world.getGameTime() + 10);
                world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.PLAYERS, 1.0f, 1.2f);
                Vector3f colorGold = new Vector3f(1.0f, 0.8f, 0.1f);
                LostSagaParticleHelper.force(world, new DustParticleOptions(colorGold, 2.5f), target.getX(), target.getY() + 1.0, target.getZ(), 20, 1.0, 1.0, 1.0, 0.1);
            }
        }
    }

    /**
     * Keys are collected first and removed afterwards, so the tag is not changed while its key set
     * is being iterated.
     */
    private static void pruneOrbHits(CompoundTag tag, long now) {
        List<String> stale = new ArrayList<>();
        for (String k : tag.getAllKeys()) {
            if (k.startsWith("SpaceOrbHit_") && tag.getLong(k) <= now) stale.add(k);
        }
        stale.forEach(tag::remove);
    }

    /**
     * A client-only listener at the lowest priority. It runs after the other listeners have added
     * their lines, so its removal and its overwrite of the first line act on the final list.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class SpaceLordTooltip {
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SPACE_LORD_HAT.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            // Evrim seviyesi 0-3 arasında sınırlandırılır
            int evo = Math.max(0, Math.min(3, tag.getInt("EvolutionLevel")));
            // Drops any existing "Slot:" line so the one added below appears only once.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            // With no player available, the tooltip shows figures without cooldown reduction or
            // damage bonus.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            // Same tick formula as castSkill divided by 20: level 1 gives 25 s. Reduction is
            // applied here to unrounded seconds, while the cast rounds whole ticks, so the two can
            // differ slightly.
            float rawCdSec = (500f - Math.round((effectiveLvl - 1) * (200f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float baseDmg = 5.0f + (effectiveLvl - 1) * 10.0f / 29.0f;
            float finalDmg = baseDmg * (1.0f + bonusDmg);
            float dmgRounded = Math.round(finalDmg * 10f) / 10f;
            // Drops a trailing ".0": 15.0 shows as "15", 22.5 stays "22.5".
            String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);
            float cdRounded = Math.round(finalCdSec * 10f) / 10f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
            // A 0.25 bonus shows as a green " (+25%)". The percentage is truncated, not rounded.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            // Indents the detail lines. §r resets any formatting left over from earlier text.
            String pad = "§r         ";

            // A single character drawn in the font registered under the hat's id, placed before
            // the name as an icon.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:space_lord_hat")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            String evoName = evo > 0 ? " Evolution " + (evo == 1 ? "I" : (evo == 2 ? "II" : "III")) : "";
            // Replaces the item name line. It shows the raw level, so an item with no level reads
            // "+0" even though it acts as level 1.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Space Lord Hat +" + lvl + evoName)));

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Matches the 1% of base speed per effective level applied in onPlayerTick.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Shoot bounce space orb"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
            event.getToolTip().add(i++, Component.literal(""));

            // Checked each time the tooltip is built, so holding Shift switches between the
            // evolution list and the hint line.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Shoot 2 Space Orbs"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Shoot 3 Space Orbs"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Shoot 4 Space Orbs"));
            } else {
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
