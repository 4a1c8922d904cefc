/*
 * Runs a server-side active skill for a trinket that throws six item-display cards which grab
 * enemies and drag them back to the caster, plus a client tooltip. executeCast checks the trinket,
 * cooldown and gauge, then stores a cooldown, an 11-tick delay and level-scaled damage in the
 * player's persistent data. onPlayerTick counts those down and spawns the cards when the delay
 * runs out. onTrinketTick flies each card out (phase 0) and back to its owner (phase 1), holding
 * at most one target per card. All state between these steps lives in persistent NBT on the
 * player, the card and the victim, and onPlayerTick also keeps a level-based fall damage modifier
 * in place.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class BariTrinketHandler {
    /**
     * Fixed id of the transient fall damage modifier, so the per-tick code can find, compare and
     * replace its own modifier without touching others.
     */
    private static final ResourceLocation TRINKET_DEX_ID = ResourceLocation.fromNamespaceAndPath(
            "lost_saga_item", "bari_trinket_dex");
    /**
     * Blocks added on every side of the card's bounding box when searching for a target to grab.
     */
    private static final double BARI_HIT_RADIUS = 2.0;
    /**
     * Length of the velocity, in blocks per tick, that pulls a grabbed target toward its card.
     */
    private static final double BARI_DRAG_SPEED = 0.95;

    /**
     * Decides which entities a card must not grab: the owner, allied players, tamed animals owned
     * by the owner, armor stands, summon-type entities and anything whose stored owner or master
     * UUID matches the owner. With a null owner nothing counts as an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        if (e instanceof Player p)
            return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal t && t.isOwnedBy(owner))
            return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand)
            return true;
        // Matches on the registry path, so a type path such as "witch_summon" counts as an ally
        // while "summon_boss" does not.
        String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
                .toLowerCase();
        if (id.contains("summon") && !id.contains("boss"))
            return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
            return true;
        // The contains checks come first so getUUID is only read from keys that exist.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        return false;
    }

    /**
     * Gives a card its single target, doing nothing if it already has one. Candidates must be
     * alive, not allied and not carrying the BariDraggedBy marker, so two cards never share one
     * entity; the first match in the list is taken.
     */
    private static void tryAttachTarget(ServerLevel world, Display.ItemDisplay card, CompoundTag p, Player owner) {
        if (owner == null)
            return;
        if (p.contains("DraggedTargetUUID"))
            return;
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class,
                card.getBoundingBox().inflate(BARI_HIT_RADIUS),
                e -> e.isAlive() && !isAlly(e, owner) && !e.getPersistentData().contains("BariDraggedBy"));
        if (!targets.isEmpty()) {
            LivingEntity victim = targets.get(0);
            p.putUUID("DraggedTargetUUID", victim.getUUID());
            // Stores the card's UUID on the victim so a later release only clears the marker if
            // this same card set it.
            victim.getPersistentData().putString("BariDraggedBy", card.getUUID().toString());
            // Gravity is switched off so the pull velocity set each tick is not undone by falling,
            // and fall distance is reset so the drag does not cause fall damage.
            victim.setNoGravity(true);
            victim.fallDistance = 0.0f;
            // hurtMarked makes the server send the new motion to clients.
            victim.hurtMarked = true;
            world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS,
                    1.0f, 1.6f);
        }
    }

    /**
     * Pulls the held target toward the card each tick and damages it on a timer. A stale UUID, or
     * one whose entity is dead or not living, is dropped from the card so a new target can be
     * grabbed.
     */
    private static void dragAttachedTarget(ServerLevel world, Display.ItemDisplay card, CompoundTag p, Player owner) {
        if (!p.contains("DraggedTargetUUID"))
            return;
        Entity t = world.getEntity(p.getUUID("DraggedTargetUUID"));
        if (!(t instanceof LivingEntity victim) || !victim.isAlive()) {
            p.remove("DraggedTargetUUID");
            return;
        }
        victim.setNoGravity(true);
        victim.fallDistance = 0.0f;
        Vec3 cardCenter = card.position();
        // Aims at the victim's mid-height rather than its feet, so its body ends up centred on the
        // card.
        Vec3 toCard = cardCenter.subtract(victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0));
        // A squared distance of 0.04 is 0.2 blocks; inside that range the victim is stopped
        // instead of being pushed past the card and back every tick.
        if (toCard.lengthSqr() > 0.04) {
            Vec3 pull = toCard.normalize().scale(BARI_DRAG_SPEED);
            victim.setDeltaMovement(pull.x, pull.y, pull.z);
        } else {
            victim.setDeltaMovement(0.0, 0.0, 0.0);
        }
        victim.hurtMarked = true;
        // Fires when the card's tickCount is a multiple of 10, i.e. twice a second at 20 ticks per
        // second; clearing invulnerableTime stops the hit being swallowed by the victim's
        // invulnerability frames.
        if (owner != null && card.tickCount % 10 == 0) {
            victim.invulnerableTime = 0;
            victim.hurt(world.damageSources().playerAttack(owner), p.getFloat("DpsCache"));
        }
    }

    /**
     * Lets go of the held target when the card is removed early: gravity comes back, the victim's
     * marker is removed only if it names this card, and the key is cleared even when the entity is
     * not found.
     */
    private static void releaseAttachedTarget(ServerLevel world, Display.ItemDisplay card, CompoundTag p) {
        if (!p.contains("DraggedTargetUUID"))
            return;
        Entity t = world.getEntity(p.getUUID("DraggedTargetUUID"));
        if (t instanceof LivingEntity victim) {
            victim.setNoGravity(false);
            if (card.getUUID().toString().equals(victim.getPersistentData().getString("BariDraggedBy")))
                victim.getPersistentData().remove("BariDraggedBy");
        }
        p.remove("DraggedTargetUUID");
    }

    /**
     * Server-side cast entry point. It returns early if a cast lock is active, no active trinket
     * is found, the cooldown or spawn delay is still running, or 3 gauge cannot be consumed; the
     * gauge is only spent after the timer checks pass.
     */
    public static void executeCast(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer sPlayer))
            return;
        if (!sPlayer.isAlive() || sPlayer.level().isClientSide())
            return;
        if (GlobalCastHandler.isCasting(sPlayer))
            return;
        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.BARI_TRINKET.get()).ifPresent(result -> {
            CompoundTag pData = sPlayer.getPersistentData();
            if (pData.getInt("BariTrinket_CD") > 0 || pData.getInt("BariTrinket_Delay") > 0)
                return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 3.0))
                return;
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            // A missing or zero GearLevel is treated as level 1 so the formulas below never start
            // below their base values.
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getAccCdr(sPlayer);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(sPlayer);
            // Cooldown in ticks drops linearly from 700 at level 1 to 500 at level 30; e.g. level
            // 15 gives 700 - round(14 * 200 / 29) = 700 - 97 = 603, and with 20% reduction
            // round(603 * 0.8) = 482 ticks.
            int rawCd = 700 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // Drag damage rises from 2.5 to 5.0 and the final hit from 10 to 50 between levels 1
            // and 30, both then scaled by the damage bonus; e.g. level 30 with a 0.2 bonus gives
            // 6.0 and 60.
            float rawDps = 2.5f + (((effectiveLvl - 1) * 2.5f) / 29.0f);
            float finalDps = rawDps * (1.0f + bonusDmg);
            float rawDmg = 10.0f + (((effectiveLvl - 1) * 40.0f) / 29.0f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);
            pData.putInt("BariTrinket_CD", finalCd);
            // Mirrors the NBT counter onto the item's cooldown so the client shows the remaining
            // time.
            sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.BARI_TRINKET.get(), finalCd);
            // The cast lock uses the same 11 as the spawn delay written below.
            GlobalCastHandler.lockPlayerCast(sPlayer, 11);
            net.mcreator.lostsagaitem.procedures.LsbarihatProcedure.execute(sPlayer);
            pData.putInt("BariTrinket_Delay", 11);
            // The values are cached now so the cards spawned after the delay use the stats from
            // cast time.
            pData.putFloat("BariTrinket_DpsCache", finalDps);
            pData.putFloat("BariTrinket_DmgCache", finalDmg);
        });
    }

    /**
     * Re-applies the item cooldown from the saved NBT counter on login so the displayed cooldown
     * matches the ticks still left.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("BariTrinket_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.BARI_TRINKET.get(), cd);
            }
        }
    }

    /**
     * Runs every server tick for each player: keeps the passive modifier in step with the trinket,
     * ticks down the cooldown and delay, and spawns the cards on the last delay tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;
        CompoundTag pData = player.getPersistentData();
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARI_TRINKET.get()).ifPresentOrElse(r -> {
            // Re-apply the fall damage modifier only when its amount no longer matches the level
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                    ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            // The passive is clamped to 0–30, so level 30 adds -0.30 to the fall damage multiplier
            // and level 0 adds no modifier at all.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double dexBonus = -0.01 * passiveLvl;

            if (fallAttr != null) {
                // Comparing within 0.001 means the modifier is only replaced when the level
                // changes, not rebuilt every tick.
                if (!fallAttr.hasModifier(TRINKET_DEX_ID) || Math.abs(fallAttr.getModifier(TRINKET_DEX_ID).amount() - dexBonus) > 0.001) {
                    // The old modifier is removed first because a new one with the same id cannot
                    // be added while the old one is still applied.
                    fallAttr.removeModifier(TRINKET_DEX_ID);
                    if (passiveLvl > 0) {
                        fallAttr.addTransientModifier(
                                new AttributeModifier(TRINKET_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }
        }, () -> {
            // Without an active trinket the passive modifier is taken off.
            if (fallAttr != null && fallAttr.hasModifier(TRINKET_DEX_ID)) {
                fallAttr.removeModifier(TRINKET_DEX_ID);
            }
        });

        // The cooldown keeps counting down even while the trinket is not equipped.
        int cd = pData.getInt("BariTrinket_CD");
        if (cd > 0) {
            pData.putInt("BariTrinket_CD", cd - 1);
        }

        int delay = pData.getInt("BariTrinket_Delay");
        if (delay > 0) {
            pData.putInt("BariTrinket_Delay", delay - 1);
            // The cards spawn only when the delay goes from 1 to 0, so each cast spawns them once,
            // 11 ticks after casting.
            if (delay == 1) {
                ServerLevel world = (ServerLevel) player.level();
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                        SoundSource.PLAYERS, 1.0f, 1.5f);
                float finalDps = pData.getFloat("BariTrinket_DpsCache");
                float finalDmg = pData.getFloat("BariTrinket_DmgCache");
                // Six cards fanned from -30 to +30 degrees around the player's facing, 12 degrees
                // apart.
                int[] angles = { -30, -18, -6, 6, 18, 30 };
                String[] bariItemIds = { "lost_saga_item:bari_red", "lost_saga_item:bari_blue",
                        "lost_saga_item:bari_green", "lost_saga_item:bari_red",
                        "lost_saga_item:bari_blue", "lost_saga_item:bari_green" };
                // Each entry matches the item at the same position: red uses 2, blue 0 and green
                // 1, the indices onTrinketTick turns into dust colours.
                int[] colorIdxs = { 2, 0, 1, 2, 0, 1 };
                for (int i = 0; i < angles.length; i++) {
                    int angleOffset = angles[i];
                    Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
                    if (d != null) {
                        float yaw = player.getYRot() + angleOffset;
                        // Standard yaw-to-forward conversion, so a yaw of 0 points toward +Z; each
                        // card starts 2 blocks out and 1 block above the player's feet.
                        double dirX = -Mth.sin(yaw * Mth.DEG_TO_RAD);
                        double dirZ = Mth.cos(yaw * Mth.DEG_TO_RAD);
                        double spawnX = player.getX() + dirX * 2.0;
                        double spawnY = player.getY() + 1.0;
                        double spawnZ = player.getZ() + dirZ * 2.0;
                        d.setPos(spawnX, spawnY, spawnZ);
                        d.setYRot(yaw);
                        d.setXRot(90.0F);
                        CompoundTag t = new CompoundTag();
                        // The entity's current state is saved first, so loading the edited tag
                        // below keeps the position and rotation already set.
                        d.saveWithoutId(t);
                        t.putString("billboard", "fixed");
                        CompoundTag itemTag = new CompoundTag();
                        itemTag.putString("id", bariItemIds[i]);
                        itemTag.putInt("count", 1);
                        t.put("item", itemTag);
                        // An identity transformation: unit scale, no translation and the
                        // quaternion (0, 0, 0, 1) for both rotations, so the item is drawn as is.
                        CompoundTag trans = new CompoundTag();
                        ListTag sc = new ListTag();
                        sc.add(FloatTag.valueOf(1.0f));
                        sc.add(FloatTag.valueOf(1.0f));
                        sc.add(FloatTag.valueOf(1.0f));
                        trans.put("scale", sc);
                        ListTag rot = new ListTag();
                        rot.add(FloatTag.valueOf(0.0f));
                        rot.add(FloatTag.valueOf(0.0f));
                        rot.add(FloatTag.valueOf(0.0f));
                        rot.add(FloatTag.valueOf(1.0f));
                        trans.put("left_rotation", rot);
                        trans.put("right_rotation", rot);
                        ListTag tl = new ListTag();
                        tl.add(FloatTag.valueOf(0.0f));
                        tl.add(FloatTag.valueOf(0.0f));
                        tl.add(FloatTag.valueOf(0.0f));
                        trans.put("translation", tl);
                        t.put("transformation", trans);
                        d.load(t);
                        // This tag is the only thing onTrinketTick uses to recognise a card.
                        d.addTag("bari_trinket_projectile");
                        CompoundTag p = d.getPersistentData();
                        // Outward speed is 1.5 blocks per tick along the fan direction, with no
                        // vertical movement.
                        p.putDouble("DX", dirX * 1.5);
                        p.putDouble("DY", 0.0);
                        p.putDouble("DZ", dirZ * 1.5);
                        p.putUUID("Owner", player.getUUID());
                        p.putInt("ColorIndex", colorIdxs[i]);
                        p.putInt("Phase", 0);
                        p.putFloat("DpsCache", finalDps);
                        p.putFloat("DmgCache", finalDmg);
                        world.addFreshEntity(d);
                    }
                }
            }
        }
    }

    /**
     * Advances every card each server tick. If the owner is offline or dead the card releases its
     * target and is removed, so a card never runs without an owner.
     */
    @SubscribeEvent
    public static void onTrinketTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d) || !d.getTags().contains("bari_trinket_projectile")
                || d.level().isClientSide())
            return;
        ServerLevel w = (ServerLevel) d.level();
        CompoundTag p = d.getPersistentData();
        int phase = p.getInt("Phase");
        Player owner = w.getPlayerByUUID(p.getUUID("Owner"));
        if (owner == null || !owner.isAlive()) {
            releaseAttachedTarget(w, d, p);
            d.discard();
            return;
        }
        if (phase == 0) {
            // Phase 0 moves the card by its stored step; it turns at tickCount 17, after about 17
            // steps, roughly 25 blocks out.
            d.setPos(d.getX() + p.getDouble("DX"), d.getY() + p.getDouble("DY"), d.getZ() + p.getDouble("DZ"));
            int colorIdx = p.getInt("ColorIndex");
            Vector3f dustColor = new Vector3f(1.0F, 1.0F, 1.0F);
            // Index 0 gives blue, 1 green and 2 red dust; any other value stays white.
            if (colorIdx == 0) {
                dustColor = new Vector3f(0.2F, 0.5F, 1.0F);
            } else if (colorIdx == 1) {
                dustColor = new Vector3f(0.2F, 1.0F, 0.2F);
            } else if (colorIdx == 2) {
                dustColor = new Vector3f(1.0F, 0.2F, 0.2F);
            }
            LostSagaParticleHelper.force(w, new DustParticleOptions(dustColor, 1.0F), d.getX(), d.getY() + 0.1,
                    d.getZ(),
                    2, 0.05, 0.05, 0.05, 0.0);
            // Grabbing comes before dragging so a target caught this tick is pulled at once.
            tryAttachTarget(w, d, p, owner);
            dragAttachedTarget(w, d, p, owner);
            if (d.tickCount > 16) {
                p.putInt("Phase", 1);
                w.playSound(null, d.getX(), d.getY(), d.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS,
                        1.5f, 0.5f);
                // A ring of 12 particles, one every 30 degrees, 2 blocks around the card, marks
                // the turn.
                for (int i = 0; i < 360; i += 30) {
                    double rad = Math.toRadians(i);
                    LostSagaParticleHelper.force(w, new DustParticleOptions(dustColor, 1.5F),
                            d.getX() + Math.cos(rad) * 2.0, d.getY() + 0.5, d.getZ() + Math.sin(rad) * 2.0, 1, 0.0,
                            0.0, 0.0, 0.0);
                }
                tryAttachTarget(w, d, p, owner);
            }
        } else if (phase == 1) {
            // Phase 1 flies the card back to the owner's mid-height at 0.6 blocks per tick.
            Vec3 targetPos = owner.position().add(0.0, owner.getBbHeight() / 2.0F, 0.0);
            Vec3 moveDir = targetPos.subtract(d.position());
            // The return ends when the card is within about 1.22 blocks of the owner (squared
            // distance under 1.5) or once tickCount passes 200, which caps a card's life at about
            // 10 seconds.
            if (moveDir.lengthSqr() < 1.5 || d.tickCount > 200) {
                if (p.contains("DraggedTargetUUID")) {
                    Entity t = w.getEntity(p.getUUID("DraggedTargetUUID"));
                    // On arrival a living target is freed, hit once for the cached final damage,
                    // knocked away from the owner (0.8 horizontally, 1.2 upward) and given
                    // slowness at amplifier 255 for 40 ticks.
                    if (t instanceof LivingEntity victim && victim.isAlive()) {
                        victim.setNoGravity(false);
                        if (d.getUUID().toString().equals(victim.getPersistentData().getString("BariDraggedBy")))
                            victim.getPersistentData().remove("BariDraggedBy");
                        victim.invulnerableTime = 0;
                        victim.hurt(w.damageSources().playerAttack(owner), p.getFloat("DmgCache"));
                        // If the victim stands exactly on the owner, normalize returns a zero
                        // vector and only the upward push remains.
                        Vec3 kbDir = victim.position().subtract(owner.position()).normalize();
                        victim.setDeltaMovement(kbDir.x * 0.8, 1.2, kbDir.z * 0.8);
                        victim.addEffect(
                                new net.minecraft.world.effect.MobEffectInstance(
                                        net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 40, 255, false, false,
                                        false));
                        victim.hurtMarked = true;
                        LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.2F), 1.5F),
                                victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                        LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(0.2F, 1.0F, 0.2F), 1.5F),
                                victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                        LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(0.2F, 0.2F, 1.0F), 1.5F),
                                victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                        LostSagaParticleHelper.force(w, new DustParticleOptions(new Vector3f(1.0F, 1.0F, 0.2F), 1.5F),
                                victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
                        w.playSound(null, victim.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                                SoundSource.PLAYERS, 1.0f, 1.5f);
                    }
                }
                w.playSound(null, d.getX(), d.getY(), d.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 2.0f,
                        1.0f);
                d.discard();
                return;
            }
            // moveDir cannot be near zero here, because close positions already ended the return
            // above.
            Vec3 normDir = moveDir.normalize();
            double slowSpeed = 0.6;
            d.setPos(d.getX() + normDir.x * slowSpeed, d.getY() + normDir.y * slowSpeed, d.getZ() + normDir.z * slowSpeed);
            // Multiplying by 180/pi turns radians into degrees, and subtracting 90 turns the atan2
            // angle into a yaw that faces the owner.
            float yawToPlayer = (float) (Mth.atan2(normDir.z, normDir.x) * 57.29577951308232) - 90.0f;
            d.setYRot(yawToPlayer);
            Vector3f rainbowColor = new Vector3f(1.0F, 1.0F, 1.0F);
            // The trail colour steps through seven colours, changing every tick and repeating
            // every 7 ticks.
            switch (d.tickCount % 7) {
                case 0:
                    rainbowColor = new Vector3f(1.0F, 0.08F, 0.08F);
                    break;
                case 1:
                    rainbowColor = new Vector3f(1.0F, 0.55F, 0.0F);
                    break;
                case 2:
                    rainbowColor = new Vector3f(1.0F, 1.0F, 0.08F);
                    break;
                case 3:
                    rainbowColor = new Vector3f(0.2F, 1.0F, 0.2F);
                    break;
                case 4:
                    rainbowColor = new Vector3f(0.0F, 1.0F, 1.0F);
                    break;
                case 5:
                    rainbowColor = new Vector3f(0.08F, 0.24F, 1.0F);
                    break;
                case 6:
                    rainbowColor = new Vector3f(1.0F, 0.0F, 1.0F);
                    break;
            }
            LostSagaParticleHelper.force(w, new DustParticleOptions(rainbowColor, 1.5F), d.getX(), d.getY() + 0.1,
                    d.getZ(), 2, 0.1, 0.1, 0.1, 0.0);
            // Cards can still grab and drag targets on the way back.
            tryAttachTarget(w, d, p, owner);
            dragAttachedTarget(w, d, p, owner);
        }
    }

    /**
     * Builds the trinket's tooltip on the client. Lowest priority lets it run after other
     * listeners, and it rewrites the name line and inserts its own lines from index 1.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BariTrinketTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.BARI_TRINKET.get())
                return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");

            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Lines containing "Slot:" are removed first so the slot line inserted below is not
            // shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player entity, cooldown reduction and damage bonus count as zero, so the
            // tooltip shows base values.
            float cdr = event.getEntity() instanceof Player cdrPlayer
                    ? GlobalSkillDamageHelper.getAccCdr(cdrPlayer)
                    : 0.0f;
            float bonusDmg = event.getEntity() instanceof Player bonusPlayer
                    ? GlobalSkillDamageHelper.getDamageBonus(bonusPlayer)
                    : 0.0f;

            // Uses the same cooldown formula as executeCast but in seconds and without rounding to
            // whole ticks: level 1 gives 700 / 20 = 35 seconds.
            float rawCdSec = (700.0f - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float rawDps = 2.5f + (((effectiveLvl - 1) * 2.5f) / 29.0f);
            float finalDps = rawDps * (1.0f + bonusDmg);
            float rawDmg = 10.0f + (((effectiveLvl - 1) * 40.0f) / 29.0f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // One decimal with the ".0" removed, so 35.0 shows as "35" and 36.5 stays "36.5".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dpsText = String.format(java.util.Locale.ROOT, "%.1f", finalDps).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // The percentage is truncated, so a 0.155 bonus shows as "+15%".
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            // Indents the stat lines past the space taken by the icon.
            String pad = "§r         ";

            // Glyph drawn with the trinket's own font resource, used as the icon in the name line.
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s
                    .withFont(ResourceLocation.parse("lost_saga_item:bari_trinket")).withColor(0xFFFFFF));
            event.getToolTip().set(0,
                    Component.literal("").append(iconComp).append(Component.literal(" §eBari Trinket +" + lvl)));

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++,
                    Component.literal("§fCast: Shoot talisman cards that drag targets back to the caster"));
            event.getToolTip().add(i++, Component.literal(" §7DPS: " + dpsText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
