/*
 * Implements an armor piece whose cast either summons two clones of the player or, while clones
 * exist, teleports the player onto the clone under the crosshair and detonates it. State shared
 * between the cast, the per-tick handler and login lives in the player's persistent NBT: a
 * cooldown counter, a summon delay, a cached level, a "has clones" flag and the cooldown to apply
 * later. Casting a summon only arms the delay; the tick handler spawns clones when it expires,
 * then polls for owned clones and starts the cooldown once none remain. Clones are tied to their
 * owner by an ArmorClone_Owner UUID tag, which the clone tick (explode at end of life or death)
 * and the damage filter both key on.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.entity.AlterEgoCloneEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummfrontProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class AlterEgoArmorHandler {

    /**
     * Decides who clone explosions and clone fights must spare; a null owner always yields false,
     * so an ownerless explosion hits every living entity except the exploding clone.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // A player result is returned as is, so a player the owner is not allied with is rejected
        // without reaching the checks below.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        // Any ownable entity whose owner is any player counts, not only the owner's pets.
        if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return true;
        if (e instanceof ArmorStand) return true;

        // The registry path is matched by substring, so any entity type whose path contains
        // "summon" or "clone" is treated as an ally whatever its owner.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon") || entityId.contains("clone")) return true;
        // Entities tagged by other code with the owner's UUID under either key are also spared.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Fetches the team by name and creates it only once per scoreboard; the dark green color tints
     * the glowing outline of members and NEVER collision lets clones pass through other entities.
     */
    private static PlayerTeam getOrCreateDarkGreenTeam(Scoreboard scoreboard) {
        PlayerTeam team = scoreboard.getPlayerTeam("AlterEgoDarkGreen");
        if (team == null) {
            team = scoreboard.addPlayerTeam("AlterEgoDarkGreen");
            team.setColor(ChatFormatting.DARK_GREEN);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        return team;
    }

    // === 技能发射：有分身时换位引爆，否则召唤分身 ===
    public static void castSkill(ServerPlayer player) {
        // Nothing happens while another cast holds the global cast lock.
        if (GlobalCastHandler.isCasting(player)) return;

        // The whole cast is skipped when the armor is not in an active slot.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            ServerLevel world = (ServerLevel) player.level();
            pData.remove("alter_ego_armor_energy");
            pData.remove("alter_ego_armor_max_energy");
            // The flag set by the tick handler selects recast (swap and detonate) over a fresh
            // summon.
            boolean hasActiveClones = pData.getBoolean("AlterEgoArmor_HasClones");

            if (hasActiveClones) {
                double reach = 40.0;
                Vec3 start = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                Vec3 end = start.add(look.scale(reach));
                AlterEgoCloneEntity targetedClone = null;
                double closestDist = Double.MAX_VALUE;

                // A broad box along the 40-block look ray limits the search, then each owned
                // clone's box, grown by 1, is clipped against the ray; among hits the one nearest
                // the player by squared distance wins.
                AABB rayBox = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
                for (Entity e : world.getEntitiesOfClass(AlterEgoCloneEntity.class, rayBox)) {
                    if (e.getPersistentData().contains("ArmorClone_Owner") && e.getPersistentData().getUUID("ArmorClone_Owner").equals(player.getUUID())) {
                        if (e.getBoundingBox().inflate(1.0).clip(start, end).isPresent()) {
                            double d = player.distanceToSqr(e);
                            if (d < closestDist) {
                                closestDist = d;
                                targetedClone = (AlterEgoCloneEntity) e;
                            }
                        }
                    }
                }

                // Recast sets no cooldown itself; the tick handler starts it once its scan finds
                // no living owned clones.
                if (targetedClone != null && targetedClone.isAlive()) {
                    double cX = targetedClone.getX(), cY = targetedClone.getY(), cZ = targetedClone.getZ();
                    player.teleportTo(cX, cY, cZ);
                    world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
                    triggerCloneExplosion(world, targetedClone, player);
                } else {
                    player.displayClientMessage(net.minecraft.network.chat.Component.literal("§c[!] No Alter Ego in sight!"), true);
                }
            } else {
                // Summoning is refused during cooldown or while a summon is already pending; the
                // gauge is charged only after these checks pass.
                if (pData.getInt("AlterEgoArmor_CD") > 0 || pData.getInt("AlterEgoArmor_AnimDelay") > 0) return;
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;
                ItemStack stack = result.stack();
                int lvl = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                        ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                // 计算 CD 并暂存
                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                // Cooldown shrinks linearly from 1200 ticks at level 1 to 600 at level 30; level
                // 15 gives 1200 - round(14*600/29) = 1200 - 290 = 910, and 20% reduction makes
                // round(910*0.8) = 728.
                int rawCd = 1200 - Math.round((effectiveLvl - 1) * 600f / 29f);
                int finalCd = Math.round(rawCd * (1.0f - cdr));
                // Kept until the clones are gone, since cooldown starts then rather than now.
                pData.putInt("AlterEgoArmor_RealCDAmount", finalCd);

                // The 6-tick cast lock matches the summon delay set below.
                GlobalCastHandler.lockPlayerCast(player, 6);
                LssummfrontProcedure.execute(player);
                world.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.5F, 0.8F);
                pData.putInt("AlterEgoArmor_AnimDelay", 6);
                // The tick handler spawns from this cached level because it does not reread the
                // item.
                pData.putInt("AlterEgoArmor_LvlCache", effectiveLvl);
            }
        });
    }

    // === 独立 Tick 和伤害逻辑 ===
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Pushes the saved NBT cooldown back into the item cooldown tracker so the displayed
        // cooldown matches the counter that gates casting.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag nbt = player.getPersistentData();
            nbt.remove("alter_ego_armor_energy");
            nbt.remove("alter_ego_armor_max_energy");

            int cd = nbt.getInt("AlterEgoArmor_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.ALTER_EGO_ARMOR.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();
        nbt.remove("alter_ego_armor_energy");
        nbt.remove("alter_ego_armor_max_energy");

        // Cooldown counts down by one tick while above zero.
        int cd = nbt.getInt("AlterEgoArmor_CD");
        if (cd > 0) nbt.putInt("AlterEgoArmor_CD", cd - 1);

        int delay = nbt.getInt("AlterEgoArmor_AnimDelay");
        if (delay > 0) {
            nbt.putInt("AlterEgoArmor_AnimDelay", delay - 1);
            // A stored value of 1 means the delay ends this tick, so clones appear six ticks after
            // a cast that set 6.
            if (delay == 1) {
                int effectiveLvl = nbt.getInt("AlterEgoArmor_LvlCache");
                spawnArmorClones(world, player, effectiveLvl);
                nbt.putBoolean("AlterEgoArmor_HasClones", true);
            }
        }

        // Every 10 ticks, owned living clones are searched within 100 blocks of the player; a
        // clone farther away counts as gone.
        if (nbt.getBoolean("AlterEgoArmor_HasClones") && player.tickCount % 10 == 0) {
            List<AlterEgoCloneEntity> activeClones = world.getEntitiesOfClass(AlterEgoCloneEntity.class,
                    player.getBoundingBox().inflate(100.0), e -> e.getPersistentData().contains("ArmorClone_Owner")
                            && e.getPersistentData().getUUID("ArmorClone_Owner").equals(player.getUUID()) && e.isAlive());

            if (activeClones.isEmpty()) {
                nbt.putBoolean("AlterEgoArmor_HasClones", false);
                int realCd = nbt.getInt("AlterEgoArmor_RealCDAmount");
                // A missing or zero stored amount falls back to the full 1200-tick cooldown.
                if (realCd <= 0) realCd = 1200;
                nbt.putInt("AlterEgoArmor_CD", realCd);
                player.getCooldowns().addCooldown(LostSagaItemModItems.ALTER_EGO_ARMOR.get(), realCd);
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§8[Alter Ego Armor on Cooldown]"), true);
            }
        }

        // 属性加成
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "alter_ego_armor_def");
        net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "alter_ego_armor_tough");
        net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "alter_ego_armor_kb");
        // Runs every tick; each modifier is replaced only when missing or off by more than 0.001,
        // so level changes take effect without re-adding it each tick. Level 30 gives armor
        // +10.02, toughness +5.01 and knockback resistance +0.3; level 0 counts as 1.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ALTER_EGO_ARMOR.get()).ifPresentOrElse(r -> {
            nbt.remove("alter_ego_armor_energy");
            nbt.remove("alter_ego_armor_max_energy");

            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            if (armorAttr != null) {
                var mod = armorAttr.getModifier(idArmor);
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(idArmor);
                    // Transient modifiers are not saved with the player, so they are rebuilt by
                    // this tick handler after loading.
                    armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                var mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                var mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // When the armor is not active, each bonus is removed if present.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
            nbt.remove("alter_ego_armor_energy");     // 卸载护甲，清空能量 NBT 标签
            nbt.remove("alter_ego_armor_max_energy");
        });
    }

    private static void spawnArmorClones(ServerLevel world, ServerPlayer player, int effectiveLvl) {
        // Lifetime grows from 200 ticks at level 1 to 400 at level 30; level 15 gives 200 +
        // round(14*200/29) = 200 + 97 = 297 ticks.
        int durTicks = 200 + Math.round((effectiveLvl - 1) * 200f / 29f);
        Scoreboard scoreboard = world.getScoreboard();
        PlayerTeam darkGreenTeam = getOrCreateDarkGreenTeam(scoreboard);

        // i takes only -1 and 1, so exactly two clones spawn, one on each side of the player.
        for (int i = -1; i <= 1; i += 2) {
            AlterEgoCloneEntity clone = LostSagaItemModEntities.ALTER_EGO_CLONE.get().create(world);
            if (clone == null) continue;
            // Pitch 0 keeps the direction horizontal; turning it a quarter turn about the vertical
            // axis and scaling by 1.5*i places each clone 1.5 blocks to the player's left or
            // right.
            Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
            Vec3 rightVec = look.yRot(-(float) Math.PI / 2F).normalize().scale(1.5 * i);
            clone.moveTo(player.getX() + rightVec.x, player.getY(), player.getZ() + rightVec.z, player.getYRot(), player.getXRot());
            clone.setCloneOwner(player.getUUID(), player.getName().getString());
            // Max health is raised first so the copied health is not clamped to the clone's
            // default maximum.
            clone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(player.getAttributeValue(Attributes.MAX_HEALTH));
            clone.setHealth(player.getHealth());
            clone.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(player.getAttributeValue(Attributes.ATTACK_DAMAGE)); // 继承玩家的攻击力！
            clone.getAttribute(Attributes.ARMOR).setBaseValue(player.getAttributeValue(Attributes.ARMOR));
            clone.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));

            double playerBaseSpeed = player.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
            double playerCurrentSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
            // The clone keeps the player's speed multiplier; base 0.1 with current 0.13 gives
            // ratio 1.3 and clone speed 0.39, and a zero base falls back to ratio 1.
            double speedRatio = playerBaseSpeed > 0 ? playerCurrentSpeed / playerBaseSpeed : 1.0;
            clone.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.30 * speedRatio);

            // Gear is copied, so the clone's items are separate stacks from the player's.
            clone.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
            clone.setItemSlot(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST).copy());
            clone.setItemSlot(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS).copy());
            clone.setItemSlot(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET).copy());
            clone.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.MAINHAND).copy());
            clone.setItemSlot(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND).copy());

            // This tag marks a clone as spawned by this armor and names its owner for the scan,
            // clone tick and damage filter.
            clone.getPersistentData().putUUID("ArmorClone_Owner", player.getUUID());
            clone.lifeTicks = durTicks;
            // Team membership colors the glowing outline, and glowing lasts 20 ticks past the
            // clone's lifetime.
            scoreboard.addPlayerToTeam(clone.getScoreboardName(), darkGreenTeam);
            clone.addEffect(new MobEffectInstance(MobEffects.GLOWING, durTicks + 20, 0, false, false));
            world.addFreshEntity(clone);
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, clone.getX(), clone.getY()+1, clone.getZ(), 10, 0.3, 0.5, 0.3, 0.05);
        }
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void triggerCloneExplosion(ServerLevel world, AlterEgoCloneEntity clone, Player owner) {
        double cX = clone.getX(), cY = clone.getY(), cZ = clone.getZ();
        DustParticleOptions darkGreenDust = new DustParticleOptions(new Vector3f(0.0f, 0.5f, 0.0f), 2.0f);
        LostSagaParticleHelper.force(world, darkGreenDust, cX, cY + 1, cZ, 40, 1.5, 1.5, 1.5, 0.1);
        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, cX, cY + 1, cZ, 20, 1.0, 1.0, 1.0, 0.1);
        world.playSound(null, cX, cY, cZ, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0F, 1.2F);

        // Damage is 10 scaled by the owner's bonus, so bonus 0.5 gives 15; with no owner it is a
        // flat 10 from a generic source.
        float bonusDmg = owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0.0F;
        float finalDmg = 10.0F * (1.0F + bonusDmg);

        AABB explosionBox = clone.getBoundingBox().inflate(3.0);
        // Targets lie within 3 blocks of the clone's box; allies and the clone itself are
        // excluded.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, explosionBox, e -> !isAlly(e, owner) && e != clone);

        for (LivingEntity target : targets) {
            // 清除无敌帧，保证爆炸伤害生效
            target.invulnerableTime = 0;
            if (owner != null) {
                target.hurt(world.damageSources().playerAttack(owner), finalDmg);
            } else {
                target.hurt(world.damageSources().generic(), finalDmg);
            }

            // Adds 0.4 upward velocity; hurtMarked makes the server send the changed velocity to
            // clients.
            target.setDeltaMovement(target.getDeltaMovement().add(0, 0.4, 0));
            target.hurtMarked = true;
        }
        // The clone is removed after dealing damage, so it cannot explode twice.
        clone.discard();
    }

    @SubscribeEvent
    public static void onCloneTick(EntityTickEvent.Post event) {
        // Only clones carrying the owner tag are handled; others tick unchanged.
        if (!(event.getEntity() instanceof AlterEgoCloneEntity clone) || !clone.getPersistentData().contains("ArmorClone_Owner")) return;
        if (clone.level().isClientSide()) return;
        // Explodes when its lifetime is nearly spent or its health is gone.
        if (clone.lifeTicks <= 1 || clone.getHealth() <= 0) {
            ServerLevel world = (ServerLevel) clone.level();
            // The lookup gives null when the owner is not in this level, and the explosion then
            // uses the ownerless path.
            Player owner = world.getPlayerByUUID(clone.getPersistentData().getUUID("ArmorClone_Owner"));
            triggerCloneExplosion(world, clone, owner);
        }
    }

    @SubscribeEvent
    public static void onCloneDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        // Damage without an attacking entity, such as falls or fire, is never filtered.
        if (target.level().isClientSide() || attacker == null) return;
        // Hits on a clone by the owner or the owner's allies are cancelled.
        if (target instanceof AlterEgoCloneEntity clone && clone.getPersistentData().contains("ArmorClone_Owner")) {
            Player owner = target.level().getPlayerByUUID(clone.getPersistentData().getUUID("ArmorClone_Owner"));
            if (isAlly(attacker, owner)) event.setCanceled(true);
        }
        // Separately, hits by a clone on its owner's allies are cancelled; since isAlly counts
        // clone types, clones do not hurt each other either.
        if (attacker instanceof AlterEgoCloneEntity attackerClone && attackerClone.getPersistentData().contains("ArmorClone_Owner")) {
            Player owner = attacker.level().getPlayerByUUID(attackerClone.getPersistentData().getUUID("ArmorClone_Owner"));
            if (isAlly(target, owner)) event.setCanceled(true);
        }
    }

    // 自定义物品提示信息
    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class AlterEgoArmorTooltip {
        /**
         * Lowest priority lets this listener run after the others and rewrite the finished
         * tooltip.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            // Only this armor's tooltip is changed.
            if (stack.getItem() != LostSagaItemModItems.ALTER_EGO_ARMOR.get()) return;

            CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Drops any existing slot line so the one added below is not shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player entity the reduction is 0 and the base cooldown is shown.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
            // Same curve as the cast, in seconds: level 1 shows 60 s and level 30 shows 30 s.
            float rawCdSec = (1200f - Math.round((effectiveLvl - 1) * 600f / 29f)) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // Duration is shown unrounded to ticks; level 15 gives 10 + 140/29 ≈ 14.8 s, while the
            // spawn uses 297 ticks (14.85 s).
            float durSec = 10.0f + (effectiveLvl - 1) * 10f / 29f;
            float cdRounded = Math.round(finalCdSec * 10f) / 10f;
            // Whole numbers drop their trailing ".0", so 60.0 prints as "60".
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
            float durRounded = Math.round(durSec * 10f) / 10f;
            String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int) durRounded) : String.valueOf(durRounded);

            // The reduction is appended as a truncated percentage, so 0.25 shows "(-25%)"; none is
            // shown at zero.
            String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            String pad = "§r         ";

            // Icon 组件
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
                    .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:alter_ego_armor")).withColor(0xFFFFFF));

            // 重置第 0 行：图标 + 名称
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eAlter Ego Armor +" + lvl)));

            // Lines are inserted in order directly below the name line at index 0.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Summon 2 clones of you with same attribute. Recast to swap position with a clone and blow it"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR Clone: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
