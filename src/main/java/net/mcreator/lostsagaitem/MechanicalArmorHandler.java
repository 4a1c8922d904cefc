/*
 * Runs an equippable armor item that has one active skill and one passive effect. Casting spends
 * gauge, starts a cooldown and spawns 2 to 5 turrets around the player; each turret stores its
 * master's UUID, a 200-tick life and a damage value in persistent data. The server entity tick
 * reads those keys to age each turret, choose a target and fire homing item-display bullets, which
 * then steer, hit and expire in the same handler. The player tick counts the cooldown down and
 * keeps armor, toughness and knockback-resistance modifiers in step with the item's GearLevel. A
 * client tooltip recomputes the same level formulas for display.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.mcreator.lostsagaitem.entity.MechanicalSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class MechanicalArmorHandler {

    /**
     * One shared generator serves spawn offsets, spawn yaw and the random choice among turret
     * targets.
     */
    private static final Random random = new Random();
    /**
     * Near-black dust of size 0.6, drawn once per tick at each bullet's position to leave a trail.
     */
    private static final DustParticleOptions BLACK_BULLET =
            new DustParticleOptions(new Vector3f(0.05F, 0.05F, 0.05F), 0.6F);
    /**
     * Fixed IDs let the player tick find, compare and replace exactly the modifiers it added;
     * reusing an ID keeps at most one of each on a player.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mech_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mech_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mech_def_kb");

    // ========================================================================
    // === [ ПОМОЩНИКИ: ПРОВЕРКА ВЛАДЕЛЬЦА ] ===
    // ========================================================================
    private static boolean isAlly(Entity e, Player owner) {
        // With no owner (the master is not found in this level), nothing counts as an ally, so
        // turrets target any living entity that passes the height filter.
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are spared only when the owner counts as allied to them; the owner itself
        // already returned true above.
        if (e instanceof net.minecraft.world.entity.player.Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        // Armor stands are never targeted.
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // Three persistent-data keys are accepted as proof of ownership; turrets spawned here set
        // "Master", so turrets of the same owner never shoot each other.
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Builds the NBT float lists that the display entity's transformation expects: three floats
     * for scale or translation, four for a quaternion, where (0,0,0,1) is no rotation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x)); l.add(FloatTag.valueOf(y)); l.add(FloatTag.valueOf(z));
        return l;
    }
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x)); l.add(FloatTag.valueOf(y)); l.add(FloatTag.valueOf(z)); l.add(FloatTag.valueOf(w));
        return l;
    }

    // ========================================================================
    // === [ АКТИВНАЯ ФУНКЦИЯ: СОЗДАНИЕ ДРОНОВ ] ===
    // ========================================================================
    public static void castSkill(ServerPlayer player) {
        // Nothing happens while another cast lock is active or when the armor is not active in a
        // curio slot.
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MECHANICAL_ARMOR.get())
                .ifPresent(result -> {
                    CompoundTag pData = player.getPersistentData();
                    // The cooldown is checked before the gauge, so no gauge is spent during
                    // cooldown; if 3 gauge cannot be paid, no state changes.
                    if (pData.getInt("MechanicalArmor_CD") > 0) return;
                    if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                    ServerLevel world = (ServerLevel) player.level();
                    ItemStack stack = result.stack();
                    // A missing GearLevel reads as 0, and effectiveLvl lifts it to at least 1, so
                    // an unlevelled item casts like level 1.
                    int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);

                    // === ЧИСТЫЙ СКЕЙЛИНГ ===
                    float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                    float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

                    // Перезарядка: от 35 сек (1) до 20 сек (30)
                    int rawCd = 700 - Math.round((effectiveLvl - 1) * 300f / 29f);
                    int finalCd = Math.round(rawCd * (1.0f - cdr));

                    // Урон: от 3 до 5
                    float baseDmg = 3.0f + ((effectiveLvl - 1) * 2.0f / 29f);
                    float finalDmg = baseDmg * (1.0f + bonusDmg);

                    // Количество дронов зависит от уровня
                    int spawnCount = 2;
                    if (effectiveLvl >= 25) spawnCount = 5;
                    else if (effectiveLvl >= 15) spawnCount = 4;
                    else if (effectiveLvl >= 8) spawnCount = 3;

                    // The persistent counter is the real cooldown: it survives relogs and is
                    // decremented in onPlayerTick. The item cooldown only shows it and is restored
                    // at login.
                    pData.putInt("MechanicalArmor_CD", finalCd);
                    player.getCooldowns().addCooldown(LostSagaItemModItems.MECHANICAL_ARMOR.get(), finalCd);
                    // Locks further casting for 10 through the shared cast handler, so other
                    // skills wait too.
                    GlobalCastHandler.lockPlayerCast(player, 10);

                    LsmcsumdoneAniProcedure.execute(player);
                    Vec3 pPos = player.position();
                    world.playSound(null, pPos.x, pPos.y, pPos.z,
                            net.minecraft.sounds.SoundEvents.IRON_GOLEM_REPAIR,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);

                    // Спавн дронов
                    for (int i = 0; i < spawnCount; i++) {
                        boolean spawned = false;
                        for (int tries = 0; tries < 15; tries++) {
                            double rx = pPos.x + (random.nextDouble() - 0.5) * 6;
                            double rz = pPos.z + (random.nextDouble() - 0.5) * 6;
                            double ry = pPos.y + 1.0;
                            BlockPos bp = BlockPos.containing(rx, ry, rz);
                            // Drops the spot while the block under it is empty, stopping at the
                            // world floor or before it sits 4 blocks below the player, so turrets
                            // never land far down a cliff.
                            while (world.isEmptyBlock(bp.below()) && bp.getY() > world.getMinBuildHeight() && pPos.y - bp.getY() < 4) {
                                bp = bp.below();
                            }
                            // A spot is kept only with a solid block under it and two free blocks
                            // for the body; otherwise the next try runs.
                            if (!world.isEmptyBlock(bp.below()) && world.isEmptyBlock(bp) && world.isEmptyBlock(bp.above())) {
                                Entity spawn = LostSagaItemModEntities.MECHANICAL_SUMMON.get().create(world);
                                if (spawn != null) {
                                    // The random X/Z is kept but Y snaps to the found block, so
                                    // the turret stands on the floor.
                                    spawn.moveTo(rx, bp.getY(), rz, random.nextFloat() * 360F, 0);
                                    if (spawn instanceof net.minecraft.world.entity.LivingEntity le) {
                                        // Health is forced to 20, whatever the entity type's
                                        // default is.
                                        le.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(20.0);
                                        le.setHealth(20.0f);
                                    }
                                    CompoundTag pd = spawn.getPersistentData();
                                    pd.putUUID("Master", player.getUUID());
                                    // Life counts down in onEntityTick. MechDmg fixes the damage
                                    // at cast time, so later level or bonus changes do not affect
                                    // turrets already out.
                                    pd.putInt("Life", 200);
                                    pd.putFloat("MechDmg", finalDmg);

                                    world.addFreshEntity(spawn);
                                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, rx, bp.getY() + 1, rz, 1, 0, 0, 0, 0);
                                    spawned = true;
                                    break;
                                }
                            }
                        }
                        // If all 15 tries fail, the turret spawns at the player's feet with no
                        // floor check, so each cast still yields spawnCount turrets unless create
                        // returns null.
                        if (!spawned) {
                            Entity spawn = LostSagaItemModEntities.MECHANICAL_SUMMON.get().create(world);
                            if (spawn != null) {
                                spawn.moveTo(pPos.x, pPos.y, pPos.z, random.nextFloat() * 360F, 0);
                                if (spawn instanceof net.minecraft.world.entity.LivingEntity le) {
                                    le.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(20.0);
                                    le.setHealth(20.0f);
                                }
                                CompoundTag pd = spawn.getPersistentData();
                                pd.putUUID("Master", player.getUUID());
                                pd.putInt("Life", 200);
                                pd.putFloat("MechDmg", finalDmg);
                                world.addFreshEntity(spawn);
                                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, pPos.x, pPos.y + 1, pPos.z, 1, 0, 0, 0, 0);
                            }
                        }
                    }
                });
    }

    // ========================================================================
    // === [ ЛОГИКА СЕРВЕРА ] ===
    // ========================================================================
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Reapplies the visual item cooldown from the stored counter, which the item cooldown
        // itself does not keep across relogs.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("MechanicalArmor_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.MECHANICAL_ARMOR.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;

            // Lowers the cooldown by one per server tick and never goes below 0; at 0 castSkill
            // may run again.
            CompoundTag pData = player.getPersistentData();
            int cd = pData.getInt("MechanicalArmor_CD");
            if (cd > 0) pData.putInt("MechanicalArmor_CD", cd - 1);

            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MECHANICAL_ARMOR.get())
                    .ifPresentOrElse(r -> {
                        int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                        // The passive clamps to 0..30, and level 0 gives no bonus, unlike the
                        // skill, which treats 0 as 1.
                        int passiveLvl = Math.max(0, Math.min(30, lvl));

                        // At level 30: armor +10.02, toughness +5.01, knockback resistance +0.3.
                        double armorBonus = passiveLvl * 0.334;
                        double toughBonus = passiveLvl * 0.167;
                        double kbBonus = passiveLvl * 0.01;

                        // A modifier is rebuilt only when missing or off by more than 0.001, so an
                        // unchanged level does not churn modifiers every tick; at level 0 it is
                        // removed and not re-added. Transient modifiers are not saved with the
                        // player, so they are rebuilt after loading.
                        if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001)) {
                            armorAttr.removeModifier(DEF_ARMOR_ID);
                            if (passiveLvl > 0) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                        if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001)) {
                            toughAttr.removeModifier(DEF_TOUGH_ID);
                            if (passiveLvl > 0) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                        if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001)) {
                            kbAttr.removeModifier(DEF_KB_ID);
                            if (passiveLvl > 0) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }, () -> {
                        // Unequipping or deactivating the armor strips all three bonuses.
                        if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
                        if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
                        if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
                    });
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs only on the server, which makes the ServerLevel cast below valid.
        if (event.getEntity().level().isClientSide()) return;
        ServerLevel w = (ServerLevel) event.getEntity().level();

        if (event.getEntity() instanceof MechanicalSummonEntity turret) {
            CompoundTag pd = turret.getPersistentData();
            // Only turrets that carry the Life key set by castSkill are driven here; any other
            // turret is left alone.
            if (!pd.contains("Life")) return;

            int life = pd.getInt("Life");
            // At 0 the turret puffs and is removed, so it lasts about 200 ticks (10 s at 20 ticks
            // per second).
            if (life <= 0) {
                LostSagaParticleHelper.force(w, ParticleTypes.POOF, turret.getX(), turret.getY() + 1, turret.getZ(), 10, 0.5, 0.5, 0.5, 0.05);
                turret.discard(); return;
            }
            pd.putInt("Life", life - 1);
            // Horizontal velocity is zeroed each tick so the turret stays in place, while vertical
            // velocity is kept so it can still fall.
            turret.setDeltaMovement(0, turret.getDeltaMovement().y, 0);

            // Null when the master is offline or in another level; isAlly then spares no one, and
            // bullets fall back to the turret's UUID as owner.
            Player owner = w.getPlayerByUUID(pd.getUUID("Master"));
            net.minecraft.world.entity.LivingEntity target = null;
            // A stored target is kept while it is alive, within 10 blocks (distance squared 100)
            // and within 1.5 blocks of height; otherwise it is cleared and a new one is searched
            // for in the same tick.
            if (pd.contains("TurretTarget")) {
                Entity t = w.getEntity(pd.getUUID("TurretTarget"));
                if (t instanceof net.minecraft.world.entity.LivingEntity le && le.isAlive() && le.distanceToSqr(turret) <= 100.0 && Math.abs(le.getY() - turret.getY()) <= 1.5) {
                    target = le;
                } else pd.remove("TurretTarget");
            }

            if (target == null) {
                // The search box reaches 10 blocks sideways and 1.5 up or down. A random candidate
                // is chosen rather than the nearest, and its UUID is stored so the turret sticks
                // to it.
                AABB searchBox = turret.getBoundingBox().inflate(10.0, 1.5, 10.0);
                List<net.minecraft.world.entity.LivingEntity> potentials = w.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, searchBox, e -> e.isAlive() && !isAlly(e, owner) && Math.abs(e.getY() - turret.getY()) <= 1.5);
                if (!potentials.isEmpty()) { target = potentials.get(random.nextInt(potentials.size())); pd.putUUID("TurretTarget", target.getUUID()); }
            }

            if (target != null) {
                Vec3 dir = target.getEyePosition().subtract(turret.getEyePosition());
                // Converts atan2 degrees to Minecraft yaw, where 0 faces +Z: a target straight
                // along +Z gives atan2(1,0) = 90°, minus 90 = 0.
                float yaw = (float) (Math.atan2(dir.z, dir.x) * (180.0 / Math.PI)) - 90.0f;
                turret.setYRot(yaw); turret.yHeadRot = yaw; turret.yBodyRot = yaw;

                // Fires on ticks that are multiples of 20, about once a second, so the first shot
                // can come up to 19 ticks after a target is found.
                if (turret.tickCount % 20 == 0) {
                    Display.ItemDisplay bullet = EntityType.ITEM_DISPLAY.create(w);
                    if (bullet != null) {
                        bullet.setPos(turret.getX(), turret.getY() + 0.8, turret.getZ());
                        // Saves the display to NBT, sets the item, billboard and transformation in
                        // that format, then loads it back, which applies them through the entity's
                        // own data reader.
                        CompoundTag bt = new CompoundTag(); bullet.saveWithoutId(bt);
                        CompoundTag itemNbt = new CompoundTag(); itemNbt.putString("id", "lost_saga_item:mecha_orb"); itemNbt.putInt("count", 1); bt.put("item", itemNbt);
                        bt.putString("billboard", "center");
                        CompoundTag trans = new CompoundTag(); trans.put("scale", floatList3(0.3f, 0.3f, 0.3f)); trans.put("translation", floatList3(0, 0, 0)); trans.put("left_rotation", floatList4(0, 0, 0, 1)); trans.put("right_rotation", floatList4(0, 0, 0, 1)); bt.put("transformation", trans);
                        bullet.load(bt);
                        // The "mech_bullet" tag routes this entity to the bullet branch below; the
                        // target, damage and owner are copied into its own data because the bullet
                        // keeps no reference to the turret.
                        bullet.addTag("mech_bullet");
                        bullet.getPersistentData().putUUID("Target", target.getUUID());
                        bullet.getPersistentData().putFloat("Dmg", pd.getFloat("MechDmg"));
                        bullet.getPersistentData().putUUID("BulletOwner", owner != null ? owner.getUUID() : turret.getUUID());
                        w.addFreshEntity(bullet);
                        w.playSound(null, turret.getX(), turret.getY(), turret.getZ(), SoundEvents.SKELETON_SHOOT, SoundSource.PLAYERS, 0.4f, 2.0f);
                    }
                }
            } else { turret.setYRot(turret.yRotO); turret.setXRot(turret.xRotO); turret.yHeadRot = turret.yRotO; turret.yBodyRot = turret.yRotO; }
        } else if (event.getEntity() instanceof Display.ItemDisplay b && b.getTags().contains("mech_bullet")) {
            CompoundTag bpd = b.getPersistentData();
            Entity target = w.getEntity(bpd.getUUID("Target"));
            // A bullet is removed when its target is gone or dead, or after 60 ticks; at 0.8
            // blocks per tick it travels at most about 48 blocks.
            if (target == null || !target.isAlive() || b.tickCount > 60) {
                LostSagaParticleHelper.force(w, ParticleTypes.SMOKE, b.getX(), b.getY(), b.getZ(), 2, 0.1, 0.1, 0.1, 0.01); b.discard(); return;
            }
            // Homes toward the target's bounding-box center by moving its position directly each
            // tick, with no motion or block collision.
            Vec3 dir = target.getBoundingBox().getCenter().subtract(b.position()).normalize();
            b.setPos(b.getX() + dir.x * 0.8, b.getY() + dir.y * 0.8, b.getZ() + dir.z * 0.8);
            LostSagaParticleHelper.force(w, BLACK_BULLET, b.getX(), b.getY(), b.getZ(), 1, 0, 0, 0, 0);
            // The bullet's box is grown by 0.3 so fast steps do not skip past small targets.
            if (b.getBoundingBox().inflate(0.3).intersects(target.getBoundingBox())) {
                // Damage is credited as a player attack when BulletOwner is a player in this
                // level, and as a mob attack when it resolves to a Mob. If neither applies, the
                // bullet still explodes but deals no damage.
                Entity ownerEntity = bpd.contains("BulletOwner") ? w.getEntity(bpd.getUUID("BulletOwner")) : null;
                Player realOwner = bpd.contains("BulletOwner") ? w.getPlayerByUUID(bpd.getUUID("BulletOwner")) : null;
                // Clearing the hurt cooldown lets shots from several turrets land in quick
                // succession.
                target.invulnerableTime = 0;
                if (realOwner != null) target.hurt(w.damageSources().playerAttack(realOwner), bpd.getFloat("Dmg"));
                else if (ownerEntity instanceof Mob mobOwner) target.hurt(w.damageSources().mobAttack(mobOwner), bpd.getFloat("Dmg"));
                LostSagaParticleHelper.force(w, ParticleTypes.EXPLOSION, b.getX(), b.getY(), b.getZ(), 1, 0, 0, 0, 0);
                b.discard();
            }
        }
    }

    /**
     * Registered on the client only, since tooltips are built there.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class MechTooltip {
        /**
         * LOWEST priority runs this after other tooltip handlers, so it can drop their "Slot:"
         * lines and insert its own.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.MECHANICAL_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);
                int passiveLvl = Math.max(0, Math.min(30, lvl));

                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Without a player, for example a tooltip built with no viewer, cooldown reduction
                // and damage bonus count as 0.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
                float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

                // Same cooldown formula as castSkill, shown in seconds: level 15 gives 555 / 20 =
                // 27.75 s. The cdr is applied here without rounding to whole ticks.
                float rawCdSec = (700f - Math.round(((effectiveLvl - 1) * 300f / 29f))) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float rawDmg = 3.0f + ((effectiveLvl - 1) * 2.0f / 29f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                int maxSummons = 2;
                if (effectiveLvl >= 25) maxSummons = 5;
                else if (effectiveLvl >= 15) maxSummons = 4;
                else if (effectiveLvl >= 8) maxSummons = 3;

                // One decimal, then ".0" is stripped: "4.0" becomes "4", while "3.9" stays.
                String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

                // Percentages are truncated, not rounded: 0.255 shows as 25%.
                String bonusText = (bonusDmg > 0) ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";
                String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr*100) + "%)" : "";

                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:mechanical_armor")).withColor(0xFFFFFF));
                // Replaces the item's name line with a glyph in the item's custom font plus the
                // raw, unclamped level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMechanical Armor +" + lvl)));

                // Leading spaces push the slot and defense lines past the icon glyph.
                String pad = "§r         ";
                // Inserts from index 1, so the new lines sit directly under the name, in order,
                // above any other lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + passiveLvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Summon turret"));
                event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + maxSummons));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
