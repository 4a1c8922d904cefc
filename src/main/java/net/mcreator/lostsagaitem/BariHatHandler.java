/*
 * Runs a hat skill end to end on the server. A cast checks gates, spends gauge, and stores a
 * cooldown, a cast delay and cached damage values in the player's persistent data. The player tick
 * keeps a movement-speed bonus in step with the hat's level, counts both timers down, and spawns
 * three item-display cards when the delay ends. Each card flies straight for a few ticks and is
 * then replaced by a Bari entity. Every tick, each Bari hits nearby non-allied living entities
 * once and then at intervals, with slowness and knockback. A client-only nested class rewrites the
 * hat's tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbariProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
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
public class BariHatHandler {

    /**
     * Passed to tryConsumeGauge on every cast; the tooltip prints the number 3 as literal text, so
     * both must be changed together.
     */
    private static final int GAUGE_COST = 3;

    /**
     * Used both as the cast lock length and as the tick count before the cards appear.
     */
    private static final int CAST_DELAY = 24;

    /**
     * Blocks added on every side of the Bari bounding box when searching for targets.
     */
    private static final double HIT_RADIUS = 2.4D;

    /**
     * Fixed id lets the player tick find, compare and remove the same speed modifier on every
     * tick.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bari_hat_speed");

    /**
     * A stack without custom data, or with GearLevel 0 or below, counts as level 1, so the stat
     * formulas never see a level under 1; there is no upper clamp.
     */
    private static int getEffectiveLevel(ItemStack stack) {
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            return Math.max(1, tag.getInt("GearLevel"));
        }
        return 1;
    }

    /**
     * Linear from 10 at level 1 to 50 at level 30: 10 + 29 * 40 / 29 = 50; level 15 gives 10 + 14
     * * 40 / 29 ≈ 29.3.
     */
    private static float getBariDmg(int effectiveLvl) {
        return 10.0F + ((effectiveLvl - 1) * 40.0F / 29.0F);
    }

    /**
     * Linear from 2.5 at level 1 to 5.0 at level 30, and it keeps rising past 30, e.g. level 59
     * gives 7.5.
     */
    private static float getBariDps(int effectiveLvl) {
        return 2.5F + ((effectiveLvl - 1) * 2.5F / 29.0F);
    }

    /**
     * 700 ticks (35 s) at level 1 down to 500 at level 30; the reduction is rounded, so level 2
     * gives 700 - round(6.9) = 693.
     */
    private static int getRawCdTicks(int effectiveLvl) {
        return 700 - Math.round(((effectiveLvl - 1) * 200.0F / 29.0F));
    }

    /**
     * Checks run in order and the first match wins; with a null owner nothing is an ally, so every
     * living entity in range can be hit.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;

        if (e == owner) return true;
        // Other players are spared only when the team check says they are allied to the owner.
        if (e instanceof Player && owner.isAlliedTo(e)) return true;

        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        CompoundTag nbt = e.getPersistentData();

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        // These flags count as allied whoever summoned the entity, since no owner is compared
        // here.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
            return true;

        // Any non-boss entity type whose id mentions "summon" counts as friendly
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
                .toLowerCase();
        // For example a path "skeleton_summon" is spared, while "summon_boss" stays hittable.
        if (entityId.contains("summon") && !entityId.contains("boss"))
            return true;

        return false;
    }

    /**
     * Server-only cast entry; gates run in order (alive, not already casting, hat active, no
     * cooldown or pending delay, gauge paid), so a blocked cast spends no gauge.
     */
    public static void executeCast(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer sPlayer))
            return;

        if (!sPlayer.isAlive() || sPlayer.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(sPlayer)) return;

        LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.BARI_HAT.get()).ifPresent(result -> {
            CompoundTag pData = sPlayer.getPersistentData();

            // Checking the delay too stops a second cast while the cards from the first are still
            // pending.
            if (pData.getInt("BariHat_CD") > 0 || pData.getInt("BariHat_Delay") > 0)
                return;

            // Gauge is the last gate; once it is paid, the rest of the cast always runs.
            if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, GAUGE_COST))
                return;

            int effectiveLvl = getEffectiveLevel(result.stack());
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(sPlayer);

            int rawCd = getRawCdTicks(effectiveLvl);
            // Helmet cooldown reduction scales the raw ticks, e.g. 700 with a cdr of 0.2 gives
            // round(560.0) = 560.
            int finalCd = Math.round(rawCd * (1.0F - cdr));

            // The persistent counter is what blocks casts and is decremented by the player tick;
            // the item cooldown only mirrors it for display.
            pData.putInt("BariHat_CD", finalCd);
            sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.BARI_HAT.get(), finalCd);

            GlobalCastHandler.lockPlayerCast(sPlayer, CAST_DELAY);
            LsbariProcedure.execute(sPlayer);

            // Cards are spawned by the player tick once this delay runs out
            pData.putInt("BariHat_Delay", CAST_DELAY);

            pData.putInt("BariHat_LevelCache", effectiveLvl);
            // Damage is fixed at cast time and read back from these keys when the delay ends.
            pData.putFloat("BariHat_DmgCache", getBariDmg(effectiveLvl));
            pData.putFloat("BariHat_DpsCache", getBariDps(effectiveLvl));
        });
    }

    /**
     * Re-adds the item cooldown overlay from the stored remaining ticks when a player joins.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        int cd = player.getPersistentData().getInt("BariHat_CD");

        if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.BARI_HAT.get(), cd);
        }
    }

    /**
     * Runs every server tick for every player; the timers count down even when the hat is not
     * equipped.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        if (player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARI_HAT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                    ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;

            // Level is clamped to 0..30 for the passive, so level 12 adds 0.12 of base speed and
            // anything over 30 gives 0.30.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double speedBonus = passiveLvl * 0.010D;

            if (speedAttr != null) {
                // The modifier is only replaced when it is missing or its amount is off by more
                // than 0.001, so an unchanged level causes no churn.
                if (!speedAttr.hasModifier(SPEED_ID) || Math.abs(speedAttr.getModifier(SPEED_ID).amount() - speedBonus) > 0.001D) {
                    speedAttr.removeModifier(SPEED_ID);
                    // At level 0 the old modifier is removed and none is added.
                    if (passiveLvl > 0) {
                        speedAttr.addTransientModifier(
                                new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // Without an active hat the speed bonus is taken away.
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                speedAttr.removeModifier(SPEED_ID);
            }
        });

        int cd = pData.getInt("BariHat_CD");
        // Stops at 0 and does not go negative.
        if (cd > 0)
            pData.putInt("BariHat_CD", cd - 1);

        int delay = pData.getInt("BariHat_Delay");
        if (delay > 0) {
            pData.putInt("BariHat_Delay", delay - 1);

            // The tick that reads 1 writes 0 and spawns, so a delay of 24 spawns the cards on the
            // 24th player tick after the cast.
            if (delay == 1) {
                spawnBariCards(player, pData.getFloat("BariHat_DmgCache"), pData.getFloat("BariHat_DpsCache"));
            }
        }
    }

    /**
     * Places three tagged item displays 2 blocks out and 1 block up around the player, storing
     * their motion, owner and damage in each display's persistent data for onCardTick.
     */
    private static void spawnBariCards(ServerPlayer sPlayer, float dmg, float dps) {
        ServerLevel world = (ServerLevel) sPlayer.level();

        world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 1.2F);

        // Offsets from the player's facing: straight ahead and the two rear diagonals.
        int[] angles = {0, 135, -135};

        // Index i pairs each angle with an item and with ColorIndex i, which getCardColor maps to
        // blue, green and red in that order.
        String[] bariItemIds = {
                "lost_saga_item:bari_blue",
                "lost_saga_item:bari_green",
                "lost_saga_item:bari_red"
        };

        for (int i = 0; i < angles.length; i++) {
            int angleOffset = angles[i];

            // If the display cannot be created that card is skipped and the others still spawn.
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);

            if (d != null) {
                float yaw = sPlayer.getYRot() + angleOffset;

                // With this sign pair, yaw 0 points along +Z.
                double dirX = -Mth.sin(yaw * Mth.DEG_TO_RAD);
                // Yaw 90 gives (-1, 0), so the card goes along -X; the same unit vector sets both
                // spawn offset and motion.
                double dirZ = Mth.cos(yaw * Mth.DEG_TO_RAD);

                double spawnX = sPlayer.getX() + dirX * 2.0D;
                double spawnY = sPlayer.getY() + 1.0D;
                double spawnZ = sPlayer.getZ() + dirZ * 2.0D;

                d.setPos(spawnX, spawnY, spawnZ);
                d.setYRot(yaw);
                d.setXRot(90.0F);

                // Configure the display through its NBT: shown item, billboard mode and transformation
                CompoundTag t = new CompoundTag();
                // Saving the current state first means the later load keeps the position and
                // rotation already set, overriding only the keys written here.
                d.saveWithoutId(t);

                t.putString("billboard", "fixed");

                CompoundTag itemTag = new CompoundTag();
                itemTag.putString("id", bariItemIds[i]);
                itemTag.putInt("count", 1);
                t.put("item", itemTag);

                CompoundTag trans = new CompoundTag();

                // Uniform 1.5 scale on all three axes.
                ListTag sc = new ListTag();
                sc.add(FloatTag.valueOf(1.5F));
                sc.add(FloatTag.valueOf(1.5F));
                sc.add(FloatTag.valueOf(1.5F));
                trans.put("scale", sc);

                // (0, 0, 0, 1) is the identity quaternion, so the same list serves as both left
                // and right rotation with no extra turn.
                ListTag rot = new ListTag();
                rot.add(FloatTag.valueOf(0.0F));
                rot.add(FloatTag.valueOf(0.0F));
                rot.add(FloatTag.valueOf(0.0F));
                rot.add(FloatTag.valueOf(1.0F));

                trans.put("left_rotation", rot);
                trans.put("right_rotation", rot);

                ListTag tl = new ListTag();
                tl.add(FloatTag.valueOf(0.0F));
                tl.add(FloatTag.valueOf(0.0F));
                tl.add(FloatTag.valueOf(0.0F));
                trans.put("translation", tl);

                t.put("transformation", trans);

                d.load(t);
                // This tag is the only way onCardTick tells these displays apart from other item
                // displays.
                d.addTag("bari_card_projectile");

                CompoundTag p = d.getPersistentData();
                // 1.1 blocks per tick along the horizontal direction; DY is 0, so the card flies
                // level.
                p.putDouble("DX", dirX * 1.1D);
                p.putDouble("DY", 0.0D);
                p.putDouble("DZ", dirZ * 1.1D);
                p.putUUID("Owner", sPlayer.getUUID());
                p.putInt("ColorIndex", i);
                p.putFloat("BariDmg", dmg);
                p.putFloat("BariDps", dps);

                world.addFreshEntity(d);
            }
        }
    }

    /**
     * Fires for every entity tick, so the type and tag checks come first; the card is moved by its
     * stored motion on each server tick.
     */
    @SubscribeEvent
    public static void onCardTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay d))
            return;

        if (!d.getTags().contains("bari_card_projectile"))
            return;

        if (d.level().isClientSide()) return;

        ServerLevel w = (ServerLevel) d.level();
        CompoundTag p = d.getPersistentData();

        d.setPos(
                d.getX() + p.getDouble("DX"),
                d.getY() + p.getDouble("DY"),
                d.getZ() + p.getDouble("DZ")
        );

        int colorIdx = p.getInt("ColorIndex");
        // Indexes 0 to 2 give fixed colours; tickCount only matters for other indexes.
        Vector3f dustColor = getCardColor(colorIdx, d.tickCount);

        LostSagaParticleHelper.force(
                w,
                new DustParticleOptions(dustColor, 1.0F),
                d.getX(),
                d.getY() + 0.1D,
                d.getZ(),
                2,
                0.05D,
                0.05D,
                0.05D,
                0.0D
        );

        // After a short flight the card turns into the homing Bari entity
        if (d.tickCount > 10) {
            // If creation fails or yields another type, no Bari appears, but the sounds still play
            // and the card is still removed.
            Entity homingEntity = LostSagaItemModEntities.BARI_ENTITY.get().create(w);

            if (homingEntity instanceof BariEntityEntity bari) {
                bari.setPos(d.getX(), d.getY(), d.getZ());

                CompoundTag bData = bari.getPersistentData();

                // Copies the owner and damage from the card so the Bari tick can attribute its
                // hits to that player.
                bData.putUUID("OwnerUUID", p.getUUID("Owner"));
                bData.putFloat("BariDmg", p.getFloat("BariDmg"));
                bData.putFloat("BariDps", p.getFloat("BariDps"));
                bData.putInt("ColorIndex", colorIdx);

                w.addFreshEntity(bari);
            }

            w.playSound(null, d.getX(), d.getY(), d.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 2.0F, 1.0F);

            w.playSound(null, d.getX(), d.getY(), d.getZ(),
                    SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.5F, 0.5F);

            // Removing the card right away means each card turns into at most one Bari.
            d.discard();
        }
    }

    /**
     * Does nothing while the owner is not online on this server, since hits need a player as the
     * damage source.
     */
    @SubscribeEvent
    public static void onBariEntityDamageParticleTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof BariEntityEntity bari))
            return;

        if (bari.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) bari.level();
        CompoundTag bData = bari.getPersistentData();

        if (!bData.hasUUID("OwnerUUID"))
            return;

        UUID ownerUUID = bData.getUUID("OwnerUUID");
        ServerPlayer owner = world.getServer().getPlayerList().getPlayer(ownerUUID);

        if (owner == null)
            return;

        // Fallbacks equal getBariDmg(1) and getBariDps(1).
        float dmg = bData.contains("BariDmg") ? bData.getFloat("BariDmg") : 10.0F;
        float dps = bData.contains("BariDps") ? bData.getFloat("BariDps") : 2.5F;
        int colorIdx = bData.getInt("ColorIndex");

        AABB area = bari.getBoundingBox().inflate(HIT_RADIUS);

        // The owner and its allies are filtered out by isAlly before any damage is applied.
        List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e.isAlive() && !isAlly(e, owner)
        );

        for (LivingEntity target : targets) {
            applyBariDamageParticle(world, owner, bari, target, dmg, dps, colorIdx);
        }
    }

    /**
     * Keeps two per-target timers in the target's persistent data: a one-time hit flag and the
     * game time of the last periodic hit.
     */
    private static void applyBariDamageParticle(ServerLevel world, ServerPlayer owner, BariEntityEntity bari, LivingEntity target, float dmg, float dps, int colorIdx) {
        CompoundTag tData = target.getPersistentData();

        // Keys are per Bari entity so each one hits a target once, then ticks every 10 game ticks
        String baseKey = "BariHat_" + bari.getUUID().toString().replace("-", "");
        // Dashes are stripped so the key is the bare UUID hex after the prefix.
        String onceKey = baseKey + "_Once";
        String tickKey = baseKey + "_LastDps";

        long gameTime = world.getGameTime();

        // The flag is never cleared here, so a given Bari deals its full hit to a target only
        // once.
        if (!tData.getBoolean(onceKey)) {
            tData.putBoolean(onceKey, true);

            dealPhysicalDamage(owner, target, dmg);
            spawnColorBurst(world, target, colorIdx, 18, 1.4F);
        }

        // A missing key reads as 0, so on first contact the periodic hit also fires in the same
        // tick.
        long last = tData.getLong(tickKey);

        // With last = 1000 the periodic hits land at 1010, 1020 and so on while the target stays
        // in range.
        if (gameTime - last >= 10) {
            tData.putLong(tickKey, gameTime);

            dealPhysicalDamage(owner, target, dps);

            // 40 ticks of slowness at amplifier 255, not ambient, no particles, icon shown.
            target.addEffect(
                    new MobEffectInstance(
                            MobEffects.MOVEMENT_SLOWDOWN,
                            40,
                            255,
                            false,
                            false,
                            true
                    )
            );

            // Pushes away from the owner, falling back to away from the Bari and then to +Z, so
            // normalize never sees a zero vector.
            Vec3 kb = target.position().subtract(owner.position());

            if (kb.lengthSqr() < 0.001D) {
                kb = target.position().subtract(bari.position());
            }

            if (kb.lengthSqr() < 0.001D) {
                kb = new Vec3(0.0D, 0.0D, 1.0D);
            }

            kb = kb.normalize();

            // Horizontal push of 0.18 away plus a fixed 0.28 upward.
            target.push(
                    kb.x * 0.18D,
                    0.28D,
                    kb.z * 0.18D
            );

            // Marks the velocity change so it is sent to clients.
            target.hurtMarked = true;

            spawnColorBurst(world, target, colorIdx, 24, 1.6F);
            spawnPullLineParticle(world, bari, owner, colorIdx);
        }
    }

    /**
     * Clearing invulnerableTime lets back-to-back hits land, such as the one-time and periodic
     * hits in the same tick; damage is credited to the owner as a player attack.
     */
    private static void dealPhysicalDamage(Player owner, LivingEntity target, float amount) {
        if (owner == null || target.level().isClientSide())
            return;

        if (amount <= 0.0F || !target.isAlive())
            return;

        target.invulnerableTime = 0;
        target.hurt(target.damageSources().playerAttack(owner), amount);
    }

    /**
     * Indexes outside 0..2 cycle through colours with the tick; the three channels are 2 radians
     * apart and abs keeps each in 0..1.
     */
    private static Vector3f getCardColor(int colorIdx, int tick) {
        if (colorIdx == 0) {
            return new Vector3f(0.20F, 0.50F, 1.00F);
        } else if (colorIdx == 1) {
            return new Vector3f(0.20F, 1.00F, 0.20F);
        } else if (colorIdx == 2) {
            return new Vector3f(1.00F, 0.20F, 0.20F);
        }

        float t = tick * 0.35F;

        return new Vector3f(
                Math.abs((float) Math.sin(t)),
                Math.abs((float) Math.sin(t + 2.0F)),
                Math.abs((float) Math.sin(t + 4.0F))
        );
    }

    /**
     * Draws one layer in the card colour and three fixed-colour layers, each with half the count;
     * integer division means count 18 gives 9 and count 1 gives none.
     */
    private static void spawnColorBurst(ServerLevel world, LivingEntity target, int colorIdx, int count, float size) {
        Vector3f base = getCardColor(colorIdx, target.tickCount);

        Vector3f c1 = base;
        Vector3f c2 = new Vector3f(1.00F, 0.95F, 0.25F);
        Vector3f c3 = new Vector3f(0.90F, 0.25F, 1.00F);
        Vector3f c4 = new Vector3f(0.25F, 1.00F, 1.00F);

        // Centred at 55% of the target's height.
        double y = target.getY() + target.getBbHeight() * 0.55D;

        LostSagaParticleHelper.force(
                world,
                new DustParticleOptions(c1, size),
                target.getX(),
                y,
                target.getZ(),
                count,
                0.35D,
                0.45D,
                0.35D,
                0.02D
        );

        LostSagaParticleHelper.force(
                world,
                new DustParticleOptions(c2, size * 0.85F),
                target.getX(),
                y,
                target.getZ(),
                count / 2,
                0.30D,
                0.40D,
                0.30D,
                0.02D
        );

        LostSagaParticleHelper.force(
                world,
                new DustParticleOptions(c3, size * 0.85F),
                target.getX(),
                y,
                target.getZ(),
                count / 2,
                0.30D,
                0.40D,
                0.30D,
                0.02D
        );

        LostSagaParticleHelper.force(
                world,
                new DustParticleOptions(c4, size * 0.85F),
                target.getX(),
                y,
                target.getZ(),
                count / 2,
                0.30D,
                0.40D,
                0.30D,
                0.02D
        );
    }

    /**
     * Draws dots every 0.55 blocks from the Bari toward the owner, capped at 18 dots, so a line
     * covers at most 9.9 blocks; length 5 gives (int) 9.09 = 9 dots.
     */
    private static void spawnPullLineParticle(ServerLevel world, BariEntityEntity bari, ServerPlayer owner, int colorIdx) {
        Vector3f color = getCardColor(colorIdx, bari.tickCount);

        Vec3 from = bari.position().add(0.0D, 0.4D, 0.0D);
        Vec3 to = owner.position().add(0.0D, 1.0D, 0.0D);

        Vec3 diff = to.subtract(from);
        double len = diff.length();

        // A near-zero gap is skipped so normalize is never given a zero vector.
        if (len <= 0.01D)
            return;

        Vec3 step = diff.normalize().scale(0.55D);
        int max = Math.min(18, Math.max(1, (int) (len / 0.55D)));

        Vec3 pos = from;

        for (int i = 0; i < max; i++) {
            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(color, 1.15F),
                    pos.x,
                    pos.y,
                    pos.z,
                    1,
                    0.03D,
                    0.03D,
                    0.03D,
                    0.0D
            );

            pos = pos.add(step);
        }
    }

    /**
     * Client-only listener; lowest priority makes it run after other listeners have edited the
     * tooltip.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BariHatTooltip {

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();

            if (stack.getItem() != LostSagaItemModItems.BARI_HAT.get())
                return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();

            int lvl = tag.getInt("GearLevel");
            // Stats use the level floored at 1 and the passive uses it clamped to 0..30, while the
            // header shows the raw GearLevel.
            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Every existing line containing "Slot:" is removed so only the slot line added below
            // remains.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player, no reduction is shown.
            float cdr = event.getEntity() instanceof Player p
                    ? GlobalSkillDamageHelper.getHelmetCdr(p)
                    : 0.0F;

            // Ticks to seconds: level 1 gives 700 / 20 = 35.
            float rawCdSec = getRawCdTicks(effectiveLvl) / 20.0F;
            float finalCdSec = rawCdSec * (1.0F - cdr);

            // One decimal, then ".0" is stripped: 50.0 shows as 50 and 29.3 stays.
            String dmgText = String.format(Locale.ROOT, "%.1f", getBariDmg(effectiveLvl)).replace(".0", "");
            String dpsText = String.format(Locale.ROOT, "%.1f", getBariDps(effectiveLvl)).replace(".0", "");
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

            // Percent is truncated, so 0.255 shows as 25.
            String cdrText = cdr > 0.0F ? " §a(-" + (int) (cdr * 100.0F) + "%)" : "";

            String pad = "§r         ";

            // Icon glyph rendered from the item's custom font
            MutableComponent iconComp = Component.literal("\ue001")
                    .withStyle(s -> s
                            .withFont(ResourceLocation.parse("lost_saga_item:bari_hat"))
                            .withColor(0xFFFFFF)
                    );

            // The first line is replaced by the icon and level header.
            if (!event.getToolTip().isEmpty()) {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBari Hat +" + lvl)));
            }

            // Lines are inserted from index 1 in order, pushing the remaining original lines below
            // them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHat"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Launch 3 Bari cards and summon homing entity"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText));
            event.getToolTip().add(i++, Component.literal(" §7DPS: " + dpsText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));

            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
