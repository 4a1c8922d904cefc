/*
 * Runs the Hades armor's cast skill and passive stats on the server, and builds its item tooltip
 * on the client. A cast from executeServerSkill passes several checks, spends gauge and starts a
 * cooldown. It then freezes the caster for 41 ticks and writes a mark into the persistent data of
 * the nearest non-allied living entities in a level-scaled box; the mark holds a timer, evolution
 * level, damage and owner UUID. onEntityTick counts each mark down and, at zero, damages the
 * entity and applies effects based on evolution. onPlayerTick counts down the cooldown and cast
 * delay kept in the player's persistent data, pins the player during the cast, and keeps armor
 * modifiers in step with the equipped piece's GearLevel. While HadesArmorActive is set, the
 * interaction handlers cancel attacks and right-clicks, and the tooltip recomputes the same
 * formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LshadesProcedure;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class HadesArmorHandler {
    /**
     * Decides which entities a cast skips, returning false for every entity when owner is null and
     * otherwise checking the cases below in order until one matches.
     */
    private static boolean isAlly(Entity e, net.minecraft.world.entity.player.Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        // Other players count as allies only through isAlliedTo, so a player outside the owner's
        // team stays a valid target.
        if (e instanceof net.minecraft.world.entity.player.Player)
            return owner.isAlliedTo(e);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        if (e instanceof net.minecraft.world.entity.npc.Villager)
            return true;

        // Matches on the lower-cased path of the registry key only, so a path such as fire_summon
        // is an ally while summon_boss is not.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
                .toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss"))
            return true;

        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon"))
            return true;

        // Both owner keys are checked for presence before reading, so entities without them fall
        // through to false.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;

        return false;
    }

    /**
     * Runs one cast for the given player; each check below returns quietly, so callers need no
     * checks of their own. The cast-delay and global-cast checks come before the armor lookup, and
     * the cooldown check comes before tryConsumeGauge, so a cast refused for cooldown never spends
     * gauge.
     */
    public static void executeServerSkill(net.minecraft.world.entity.player.Player playerIn) {
        if (!(playerIn instanceof net.minecraft.server.level.ServerPlayer player))
            return;
        if (!player.isAlive() || player.level().isClientSide())
            return;

        // A positive HadesCastDelay means an earlier cast is still holding the player.
        if (player.getPersistentData().getInt("HadesCastDelay") > 0)
            return;
        if (GlobalCastHandler.isCasting(player))
            return;

        // Everything below runs only when the armor is found active; result.stack() is the
        // equipped stack whose custom data supplies GearLevel and EvolutionLevel.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HADES_ARMOR.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt("hadesCooldown") > 0)
                return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 5.0))
                return;

            ServerLevel world = (ServerLevel) player.level();
            // Missing custom data or missing keys read as 0, giving level 0 and evolution 0.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                            .getInt("GearLevel")
                    : 0;
            int evo = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                            .getInt("EvolutionLevel")
                    : 0;

            // Levels 0 and 1 give the same numbers; the formulas scale linearly from level 1 to
            // 30.
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // Cooldown in ticks falls from 10000 at level 1 to 4000 at level 30; at level 30 with
            // a 0.2 reduction, rawCd 4000 becomes cdTicks 3200.
            int rawCd = 10000 - Math.round(((effectiveLvl - 1) * 6000.0f) / 29.0f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));
            // Radius grows from 40 to 256 blocks and raw damage from 30 to 100 across levels 1 to
            // 30; a 0.5 damage bonus turns 100 into 150.
            double radius = 40.0 + (((effectiveLvl - 1) * 216.0) / 29.0);
            float rawDmg = 30.0f + (((effectiveLvl - 1) * 70.0f) / 29.0f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);

            // The cooldown is kept twice: the persistent-data counter that onPlayerTick decrements
            // and that blocks casting, and the vanilla item cooldown shown on the item.
            nbt.putInt("hadesCooldown", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.HADES_ARMOR.get(), cdTicks);
            // 41 ticks matches HadesCastDelay and the mark timer, so the lock, the hold and the
            // mark expiry end at about the same time.
            GlobalCastHandler.lockPlayerCast(player, 41);

            LshadesProcedure.execute(player);
            // onPlayerTick teleports the player back to the stored position on each tick of the
            // delay, and HadesArmorActive makes the interaction handlers cancel actions until the
            // delay runs out.
            nbt.putInt("HadesCastDelay", 41);
            nbt.putDouble("HadesLockX", player.getX());
            nbt.putDouble("HadesLockY", player.getY());
            nbt.putDouble("HadesLockZ", player.getZ());
            nbt.putBoolean("HadesArmorActive", true);

            world.playSound(null, player.getX(), player.getY(),
                    player.getZ(),
                    net.minecraft.sounds.SoundEvents.PORTAL_TRIGGER, net.minecraft.sounds.SoundSource.PLAYERS,
                    3.0F, 1.0F);

            // inflate grows the box by radius on every side, so the search covers a box about
            // twice the radius wide plus the player's own size, not a sphere.
            net.minecraft.world.phys.AABB area = player.getBoundingBox().inflate(radius);
            // The predicate drops the caster, dead entities and anything isAlly accepts.
            List<LivingEntity> mobs = world.getEntitiesOfClass(LivingEntity.class, area,
                    e -> e != player && e.isAlive() && !isAlly(e, player));

            // Nearest targets are marked first
            mobs.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(player)));

            // Uses the raw level rather than effectiveLvl; hadesMaxTargets treats 0 and 1 alike
            // anyway.
            int maxTargets = hadesMaxTargets(lvl);
            int marked = 0;

            for (LivingEntity mob : mobs) {
                // marked is compared before it is incremented, so exactly maxTargets entities are
                // marked; with a cap of 3, the fourth pass sees 3 and breaks.
                if (marked++ >= maxTargets)
                    break;
                // The mark is consumed by onEntityTick; a new cast overwrites an existing mark,
                // restarting its timer with the new damage and owner.
                mob.getPersistentData().putInt("HadesMarkTick", 41);
                mob.getPersistentData().putInt("HadesMarkEvo", evo);
                mob.getPersistentData().putFloat("HadesMarkDmg", finalDmg);
                mob.getPersistentData().putUUID("HadesOwnerUUID", player.getUUID());
            }
        });
    }

    /**
     * Cancels melee attacks while a cast is active; the three handlers below do the same for
     * right-clicking with an item, on a block and on an entity.
     */
    @SubscribeEvent
    public static void onPlayerAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        if (event.getEntity().getPersistentData().getBoolean("HadesArmorActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractRightClick(
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().getPersistentData().getBoolean("HadesArmorActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractBlock(
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().getPersistentData().getBoolean("HadesArmorActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractEntity(
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().getPersistentData().getBoolean("HadesArmorActive")) {
            event.setCanceled(true);
        }
    }

    /**
     * On login, re-applies the item cooldown from the stored tick count if the armor is active,
     * and resets the saved cast state.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            int cd = player.getPersistentData().getInt("hadesCooldown");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HADES_ARMOR.get())
                        .ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), cd));
            }
            // Clearing both keys stops a cast cut short by logout from resuming its hold or its
            // action blocking.
            player.getPersistentData().putInt("HadesCastDelay", 0);
            player.getPersistentData().putBoolean("HadesArmorActive", false);
        }
    }

    /**
     * Runs after each player tick on the server and advances three things in order: the cooldown
     * counter, the armor stat modifiers and the cast hold.
     */
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;

        CompoundTag nbt = player.getPersistentData();

        int cd = nbt.getInt("hadesCooldown");
        if (cd > 0) {
            // The counter drops by one per tick and stops at 0, since only positive values are
            // decremented.
            nbt.putInt("hadesCooldown", cd - 1);
            // Periodically re-sync the item cooldown overlay
            if (cd % 20 == 0) {
                // cd is the value before the decrement, so this runs when it was a multiple of 20;
                // the vanilla cooldown is re-added with that count only if it is not already
                // running.
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HADES_ARMOR.get()).ifPresent(result -> {
                    if (!player.getCooldowns().isOnCooldown(result.stack().getItem()))
                        player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                });
            }
        }

        net.minecraft.world.entity.ai.attributes.AttributeInstance armorAttr = player
                .getAttribute(Attributes.ARMOR);
        net.minecraft.world.entity.ai.attributes.AttributeInstance toughAttr = player
                .getAttribute(Attributes.ARMOR_TOUGHNESS);
        net.minecraft.world.entity.ai.attributes.AttributeInstance kbAttr = player
                .getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Fixed modifier ids let each tick find, replace or remove the armor's own modifiers
        // without touching others on the same attributes.
        net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation
                .fromNamespaceAndPath("lost_saga_item",
                        "hades_armor_def");
        net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation
                .fromNamespaceAndPath("lost_saga_item",
                        "hades_armor_tough");
        net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation
                .fromNamespaceAndPath("lost_saga_item",
                        "hades_armor_kb");

        // Apply level-scaled stat bonuses while equipped, remove them otherwise
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.HADES_ARMOR.get())
                .ifPresentOrElse(r -> {
                    int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                            ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag()
                                    .getInt("GearLevel")
                            : 0;
                    int effectiveLvl = Math.max(1, lvl);

                    // Level 30 adds 10.02 armor, 5.01 toughness and 0.3 knockback resistance;
                    // level 0 or 1 adds 0.334, 0.167 and 0.01.
                    double armorBonus = effectiveLvl * 0.334;
                    double toughBonus = effectiveLvl * 0.167;
                    double kbBonus = effectiveLvl * 0.01;

                    if (armorAttr != null) {
                        net.minecraft.world.entity.ai.attributes.AttributeModifier mod = armorAttr
                                .getModifier(idArmor);
                        // The modifier is replaced only when missing or when its amount differs by
                        // more than 0.001, so an unchanged level does no work each tick and a
                        // level change takes effect on the next tick. Transient modifiers are not
                        // saved with the player, which is why they are rebuilt here.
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
                            toughAttr.addTransientModifier(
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
                                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(idKb, kbBonus,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }, () -> {
                    // When the armor is not active, each modifier is removed if present, so
                    // unequipping drops the bonus on the next tick.
                    if (armorAttr != null && armorAttr.hasModifier(idArmor))
                        armorAttr.removeModifier(idArmor);
                    if (toughAttr != null && toughAttr.hasModifier(idTough))
                        toughAttr.removeModifier(idTough);
                    if (kbAttr != null && kbAttr.hasModifier(idKb))
                        kbAttr.removeModifier(idKb);
                });

        int delay = nbt.getInt("HadesCastDelay");
        // While the delay counts down, the player is held at the stored cast position and ink and
        // smoke particles are emitted at both hands.
        if (delay > 0) {
            nbt.putInt("HadesCastDelay", delay - 1);
            ServerLevel world = (ServerLevel) player.level();

            // Hold the player in place for the duration of the cast
            player.setDeltaMovement(0, 0, 0);
            // Zeroing velocity and then teleporting each tick undoes any movement from that tick,
            // keeping the player at the spot recorded by executeServerSkill.
            player.teleportTo(nbt.getDouble("HadesLockX"), nbt.getDouble("HadesLockY"),
                    nbt.getDouble("HadesLockZ"));

            // Sneaking is cleared on each tick of the hold.
            if (player.isShiftKeyDown())
                player.setShiftKeyDown(false);

            net.minecraft.world.phys.Vec3 look = player.getLookAngle();
            // The look vector crossed with straight up points to the player's right; the hand
            // points sit 1 block up, 0.5 to either side and 0.3 forward.
            net.minecraft.world.phys.Vec3 rightDir = look
                    .cross(new net.minecraft.world.phys.Vec3(0, 1, 0))
                    .normalize();
            net.minecraft.world.phys.Vec3 rightHand = player.position().add(0, 1.0, 0)
                    .add(rightDir.scale(0.5))
                    .add(look.scale(0.3));
            net.minecraft.world.phys.Vec3 leftHand = player.position().add(0, 1.0, 0).add(rightDir.scale(-0.5))
                    .add(look.scale(0.3));

            LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK,
                    rightHand.x, rightHand.y, rightHand.z, 2, 0.1, 0.1, 0.1,
                    0.02);
            LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE,
                    rightHand.x, rightHand.y, rightHand.z, 1, 0.1, 0.1, 0.1,
                    0.02);
            LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, leftHand.x,
                    leftHand.y, leftHand.z, 2, 0.1, 0.1, 0.1, 0.02);
            LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, leftHand.x,
                    leftHand.y, leftHand.z, 1, 0.1, 0.1, 0.1, 0.02);

            // The flag is cleared on the tick the delay reaches 0, so blocking ends with the hold;
            // the else branch clears a flag left set with no delay running.
            if (delay - 1 <= 0) {
                nbt.putBoolean("HadesArmorActive", false);
            }
        } else if (nbt.getBoolean("HadesArmorActive")) {
            nbt.putBoolean("HadesArmorActive", false);
        }
    }

    /**
     * Runs after each entity tick on the server, counting down a Hades mark on a living entity and
     * carrying out its effect when the count reaches 0. Only entities marked by executeServerSkill
     * have a positive HadesMarkTick; all others pass through with no effect.
     */
    @SubscribeEvent
    public static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity mob))
            return;
        if (mob.level().isClientSide() || !mob.isAlive())
            return;

        CompoundTag nbt = mob.getPersistentData();
        int ticks = nbt.getInt("HadesMarkTick");

        if (ticks > 0) {
            ticks--;
            nbt.putInt("HadesMarkTick", ticks);

            // Particles appear on even counts, which is every other tick while the entity is
            // marked.
            if (mob.level() instanceof ServerLevel serverLevel && ticks % 2 == 0) {
                LostSagaParticleHelper.force(serverLevel, ParticleTypes.LARGE_SMOKE,
                        mob.getX(), mob.getY() + 0.5, mob.getZ(), 1, 0.2, 0.5, 0.2,
                        0.05);
                LostSagaParticleHelper.force(serverLevel, ParticleTypes.SQUID_INK,
                        mob.getX(), mob.getY() + 0.5, mob.getZ(), 1, 0.2, 0.5, 0.2,
                        0.05);
            }

            // Mark expired: execute the target
            if (ticks == 0 && mob.level() instanceof ServerLevel serverLevel) {
                // Evolution and damage were copied into the mark at cast time, so later changes to
                // the armor or to bonuses do not alter a pending execution.
                int evoLevel = nbt.getInt("HadesMarkEvo");
                float finalDmg = nbt.getFloat("HadesMarkDmg");

                // Thirty item particles of the armor burst at the target's mid-height.
                LostSagaParticleHelper.force(serverLevel, new ItemParticleOption(ParticleTypes.ITEM,
                        new ItemStack(LostSagaItemModItems.HADES_ARMOR.get())), mob.getX(),
                        mob.getY()
                                + (mob.getBbHeight() / 2.0f),
                        mob.getZ(), 30, 0.3, 0.5, 0.3, 0.15);
                serverLevel.playSound(null, mob.blockPosition(),
                        net.minecraft.sounds.SoundEvents.BLAZE_DEATH,
                        net.minecraft.sounds.SoundSource.HOSTILE, 2.0F, 1.0F);

                // The owner is looked up among the players in the target's own level; if the UUID
                // is missing or that player is not found there, the damage uses a generic source
                // instead of a player attack.
                UUID ownerId = nbt.contains("HadesOwnerUUID") ? nbt.getUUID("HadesOwnerUUID") : null;
                net.minecraft.world.entity.player.Player owner = ownerId != null
                        ? serverLevel.getPlayerByUUID(ownerId)
                        : null;

                if (owner != null) {
                    // The effects below are applied whatever hurt returns, even when the damage is
                    // refused or kills the target.
                    mob.hurt(serverLevel.damageSources().playerAttack(owner), finalDmg);
                } else {
                    mob.hurt(serverLevel.damageSources().generic(), finalDmg);
                }

                // Evolution 0 adds nothing; 1 applies slowness at amplifier 2 for 200 ticks, 2
                // uses amplifier 255, and 3 or above also adds wither at amplifier 2 for 100
                // ticks.
                if (evoLevel == 1) {
                    mob.addEffect(
                            new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 2, false, true));
                } else if (evoLevel == 2) {
                    mob.addEffect(
                            new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 255, false,
                                    true));
                } else if (evoLevel >= 3) {
                    mob.addEffect(
                            new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 255, false,
                                    true));
                    mob.addEffect(
                            new MobEffectInstance(MobEffects.WITHER, 100, 2, false, true));
                }
            }
        }
    }

    /**
     * Target cap from the raw gear level clamped to 0..30: 3 at level 1 or below, rising to 10 at
     * level 30; level 15 gives 3 + round(14 * 7 / 29) = 3 + round(3.38) = 6.
     */
    private static int hadesMaxTargets(int level) {
        int safe = Math.max(0, Math.min(30, level));
        if (safe <= 1)
            return 3;
        return 3 + Math.round(((safe - 1) * 7.0f) / 29.0f);
    }

    /**
     * Subscribes only on the client, so client classes such as Screen are loaded only there.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class HadesArmorTooltip {
        /**
         * LOWEST priority makes this run after other tooltip handlers, so it rewrites the finished
         * list: it drops lines containing Slot:, replaces the name line and inserts its own lines
         * from index 1.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.HADES_ARMOR.get()) {
                // Missing custom data falls back to an empty tag, so level and evolution read as
                // 0.
                CompoundTag tag = stack
                        .has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                                ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                                        .copyTag()
                                : new CompoundTag();

                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");

                int effectiveLvl = Math.max(1, lvl);
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // When the event carries no player, both modifiers are 0 and the raw values are
                // shown.
                float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p
                        ? GlobalSkillDamageHelper.getArmorCdr(p)
                        : 0.0f;
                float bonusDmg = event.getEntity() instanceof net.minecraft.world.entity.player.Player p
                        ? GlobalSkillDamageHelper.getDamageBonus(p)
                        : 0.0f;

                // Mirrors the server formula in seconds: 10000 ticks at level 1 shows 500s and
                // 4000 at level 30 shows 200s before reduction.
                float rawCdSec = (10000.0f - Math
                        .round(((effectiveLvl - 1) * 6000.0f) / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                float radiusFloat = 40.0f + (((effectiveLvl - 1) * 216.0f) / 29.0f);
                // The radius is shown rounded; level 2 gives 40 + 216 / 29 = 47.45, shown as 47.
                int radius = Math.round(radiusFloat);
                int maxTargets = HadesArmorHandler.hadesMaxTargets(lvl);
                float rawDmg = 30.0f + (((effectiveLvl - 1) * 70.0f) / 29.0f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                // One decimal is kept and then .0 is dropped, so 500.0 shows as 500 while 42.4
                // stays as it is.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");

                // Percentages are truncated, so a 0.155 reduction shows as -15%; nothing is
                // appended when the value is 0.
                String cdrText = cdr > 0 ? " \u00a7a(-" + (int) (cdr * 100) + "%)" : "";
                String bonusText = bonusDmg > 0 ? " \u00a7a(+" + (int) (bonusDmg * 100) + "%)" : "";

                String pad = "\u00a7r         ";

                // The name line starts with a glyph drawn in white from the item's own font
                // resource.
                MutableComponent iconComp = Component.literal("\ue001")
                        .withStyle(s -> s
                                .withFont(net.minecraft.resources.ResourceLocation
                                        .parse("lost_saga_item:hades_armor"))
                                .withColor(0xFFFFFF));

                if (evo > 0) {
                    // Any evolution above 2 shows as III.
                    String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                    // Index 0 is the name line, which is replaced rather than added to.
                    event.getToolTip().set(0,
                            Component.literal("").append(iconComp)
                                    .append(Component
                                            .literal(" \u00a7dHades Armor +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0,
                            Component.literal("").append(iconComp)
                                    .append(Component
                                            .literal(" \u00a7eHades Armor +" + lvl)));
                }

                // i tracks the insert position so these lines keep their order directly below the
                // name, ahead of lines that other handlers added.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "\u00a76Slot: \u00a7eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "\u00a79Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));

                event.getToolTip().add(i++, Component.literal("\u00a7fCast: Marks all entities in area and executes them"));
                event.getToolTip().add(i++, Component.literal(" \u00a77RAD: " + radius + "x" + radius));
                event.getToolTip().add(i++, Component.literal(" \u00a77Max Target : " + maxTargets));
                event.getToolTip().add(i++, Component.literal(" \u00a77DMG: " + dmgText + bonusText));
                event.getToolTip()
                        .add(i++, Component.literal(" \u00a77CD: " + cdText + "s" + cdrText));

                event.getToolTip().add(i++, Component.literal("\u00a7e\u00a7lGauge Cost: 5"));
                event.getToolTip().add(i++, Component.literal(""));

                // Screen.hasShiftDown reads the client keyboard, so the evolution lines appear
                // only while Shift is held as the tooltip is built.
                if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("\u00a78[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("\u00a77Evo I : Inflict Slowness"));
                    event.getToolTip().add(i++, Component.literal("\u00a77Evo II : Inflict Stun"));
                    event.getToolTip().add(i++, Component.literal("\u00a77Evo III : Inflict Wither"));
                } else {
                    event.getToolTip().add(i++,
                            Component.literal("\u00a78[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
