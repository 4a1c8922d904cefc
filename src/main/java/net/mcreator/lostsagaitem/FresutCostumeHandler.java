/*
 * Implements a costume skill: castSkill, when cooldown and gauge allow, spawns ten item-display
 * guns tagged fresut_wing_gun at the caster and starts a 20-tick casting timer in the player's
 * persistent data. Each entity tick moves every gun onto a ring that turns with its owner's yaw.
 * On the timer's last tick, the player tick swaps each owned gun for a fresut_bounce_bullet
 * display. Bullets fly flat, reflect off collisions, veer at random and damage non-allied living
 * entities until their life runs out. The player tick also keeps level-scaled armor modifiers in
 * step with the worn costume, and a client tooltip shows the derived numbers.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummProcedure;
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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class FresutCostumeHandler {

    /**
     * Both dust colours are drawn at every trail sample, so a bullet leaves a mixed purple and
     * magenta line; both use particle size 1.0.
     */
    private static final DustParticleOptions TRAIL_PURPLE = new DustParticleOptions(new Vector3f(0.5f, 0.0f, 0.8f), 1.0f);
    private static final DustParticleOptions TRAIL_MAGENTA = new DustParticleOptions(new Vector3f(0.8f, 0.1f, 1.0f), 1.0f);

    /**
     * The count sets both how many guns spawn and their angular spacing: 2π/10 puts 36 degrees
     * between ring slots.
     */
    private static final int FRESUT_GUN_COUNT = 10;
    /**
     * Ring radius is in blocks and centre height is measured from the owner's feet; the same
     * height is used when spawning guns, placing them each tick and deriving bullet directions.
     */
    private static final double FRESUT_GUN_RADIUS = 2.3D;
    private static final double FRESUT_GUN_CENTER_Y = 1.35D;

    private static final float FRESUT_GUN_SCALE = 1.05F;
    private static final float FRESUT_GUN_ROLL_OFFSET_DEG = 0.0F;
    /**
     * With this offset at 90, the subtraction in onEntityTick and the later +90 cancel, so a gun's
     * yaw equals the outward direction's atan2 angle in degrees.
     */
    private static final float FRESUT_GUN_YAW_OFFSET_DEG = 90.0F;

    /**
     * Bullet speed is in blocks per tick. At 1.2 per tick a bullet passes the 10-block turn range
     * on its ninth step without a bounce (9 × 1.2 = 10.8) and then turns by 45 to 120 degrees; 300
     * ticks of life is 15 seconds.
     */
    private static final double FRESUT_BULLET_SPEED = 1.2D;
    private static final double FRESUT_BULLET_TURN_RANGE = 10.0D;
    private static final int FRESUT_BULLET_LIFE = 300;
    private static final double FRESUT_BULLET_MIN_TURN_DEG = 45.0D;
    private static final double FRESUT_BULLET_MAX_TURN_DEG = 120.0D;

    /**
     * Decides which entities bullets spare. A null owner makes nothing an ally, so ownerless
     * bullets can hit any living target. Other players count only through Player.isAlliedTo. The
     * owner's tamed animals, armor stands, any entity whose type path contains summon (whoever
     * summoned it) and entities whose persistent data names the owner under OwnerUUID or
     * SummonMasterUUID are spared.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        if (e instanceof Player p)
            return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        if (e instanceof ArmorStand)
            return true;

        // The type key path is lowercased so the summon substring match ignores case.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon"))
            return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;

        return false;
    }

    /**
     * Builds the three-float list form that display transformation NBT uses for scale and
     * translation.
     */
    private static ListTag floatList3(float x, float y, float z) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Builds the four-float list used for rotation quaternions in x, y, z, w order; (0,0,0,1) is
     * the identity rotation.
     */
    private static ListTag floatList4(float x, float y, float z, float w) {
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        l.add(FloatTag.valueOf(w));
        return l;
    }

    /**
     * Rewrites a display's transformation by round-tripping the whole entity through NBT. It saves
     * the entity, replaces the transformation with a uniform scale, zero translation, identity
     * left rotation and a right rotation about Z, then loads the result back. onEntityTick runs it
     * on every gun each tick.
     */
    private static void applyDisplayTransformNBT(Display.ItemDisplay display, float scale, float rollDeg) {
        // Reloading from NBT can drop the tag and persistent data, so both are restored afterwards
        boolean keepGunTag = display.getTags().contains("fresut_wing_gun");
        CompoundTag keepData = display.getPersistentData().copy();

        CompoundTag bt = new CompoundTag();
        display.saveWithoutId(bt);

        // A quaternion for a rotation of rollDeg about Z uses half the angle: 0 degrees gives
        // (0,0,0,1), and 90 degrees gives about (0,0,0.707,0.707).
        float half = (float) Math.toRadians(rollDeg) * 0.5f;
        float qz = (float) Math.sin(half);
        float qw = (float) Math.cos(half);

        CompoundTag trans = new CompoundTag();
        trans.put("scale", floatList3(scale, scale, scale));
        trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
        trans.put("left_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
        trans.put("right_rotation", floatList4(0.0f, 0.0f, qz, qw));

        bt.put("transformation", trans);
        // With item_display set to none and a fixed billboard, only the entity yaw and this
        // transformation orient the model; it does not turn toward the camera.
        bt.putString("item_display", "none");
        bt.putString("billboard", "fixed");
        display.load(bt);

        if (keepGunTag) {
            display.addTag("fresut_wing_gun");
        }
        display.getPersistentData().merge(keepData);
    }

    /**
     * Returns the horizontal unit vector the owner faces, ignoring pitch: yaw 0 gives (0,0,1) and
     * yaw 90 gives (-1,0,0).
     */
    private static Vec3 getOwnerForward(Player owner) {
        double yawRad = Math.toRadians(owner.getYRot());
        return new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad)).normalize();
    }

    /**
     * Returns a horizontal vector perpendicular to forward, made by swapping components and
     * negating one; for yaw 0 it is (1,0,0). Ring slot 0 lies along this vector.
     */
    private static Vec3 getOwnerRight(Player owner) {
        Vec3 forward = getOwnerForward(owner);
        return new Vec3(forward.z, 0.0D, -forward.x).normalize();
    }

    /**
     * Gives the launch direction for a gun's bullet as the horizontal vector from the ring centre
     * to the gun. If the gun is within 0.01 blocks of the centre, as it is before its first ring
     * placement, it falls back to the slot's nominal angle. That fallback uses the same forward
     * and right basis as onEntityTick.
     */
    private static Vec3 getRadialDirectionFromGun(Player owner, Display.ItemDisplay gun, int gunIndex) {
        Vec3 center = owner.position().add(0.0D, FRESUT_GUN_CENTER_Y, 0.0D);
        Vec3 dir = new Vec3(gun.getX() - center.x, 0.0D, gun.getZ() - center.z);
        if (dir.lengthSqr() > 0.0001D) {
            return dir.normalize();
        }

        double angle = (Math.PI * 2.0D / FRESUT_GUN_COUNT) * gunIndex;
        Vec3 forward = getOwnerForward(owner);
        Vec3 right = getOwnerRight(owner);
        double localRight = Math.cos(angle);
        double localForward = Math.sin(angle);
        return right.scale(localRight).add(forward.scale(localForward)).normalize();
    }

    /**
     * Picks a turn uniformly between 45 and 120 degrees and negates it half the time, so a course
     * change is never smaller than 45 degrees in either direction.
     */
    private static double getRandomTurnRadians(ServerLevel world) {
        double turnDeg = FRESUT_BULLET_MIN_TURN_DEG + world.random.nextDouble() * (FRESUT_BULLET_MAX_TURN_DEG - FRESUT_BULLET_MIN_TURN_DEG);
        if (world.random.nextBoolean())
            turnDeg = -turnDeg;
        return Math.toRadians(turnDeg);
    }

    /**
     * Activates the costume skill. It does nothing while GlobalCastHandler reports a cast, when
     * the costume is not found active, while FresutCostume_CD is positive, or when 2.0 gauge
     * cannot be consumed. The gauge is charged before any state is written, so a failed charge
     * leaves the cooldown untouched.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player))
            return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_COSTUME.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("FresutCostume_CD") <= 0) {
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0D))
                    return;

                // Gear level comes from the stack's custom data. A missing component or key reads
                // 0, which is clamped to 1 for every formula.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                // Cooldown in ticks falls linearly from 500 at level 1 to 300 at level 30. Level
                // 15 gives 500 - round(14 × 200 / 29) = 500 - 97 = 403. Armor cooldown reduction
                // then scales it, so a reduction of 0.2 turns 500 into 400.
                int rawCd = 500 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
                int finalCd = Math.round(rawCd * (1.0f - cdr));

                // The persistent counter gates recasting and is counted down in onPlayerTick; the
                // item cooldown is set to the same length so the item shows it.
                pData.putInt("FresutCostume_CD", finalCd);
                player.getCooldowns().addCooldown(LostSagaItemModItems.FRESUT_COSTUME.get(), finalCd);
                // onPlayerTick reads the casting timer and the cached level and fires the volley
                // when the timer runs out. Because the level is cached, a change to the item's
                // level mid-cast does not alter the volley.
                pData.putInt("FresutCostumeCasting", 20);
                pData.putInt("FresutCostumeLvlCache", effectiveLvl);

                // The cast lock lasts as long as the 20-tick casting timer.
                GlobalCastHandler.lockPlayerCast(player, 20);
                LssummProcedure.execute(player);

                ServerLevel world = (ServerLevel) player.level();
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_PREPARE_WOLOLO, SoundSource.PLAYERS, 1.5F, 1.0F);

                // All ten guns spawn at the ring centre and get their ring positions on their
                // first entity tick from GunIndex; getRadialDirectionFromGun's fallback covers a
                // gun still sitting on the centre.
                for (int i = 0; i < FRESUT_GUN_COUNT; i++) {
                    Display.ItemDisplay gun = EntityType.ITEM_DISPLAY.create(world);
                    if (gun != null) {
                        gun.setPos(player.getX(), player.getY() + FRESUT_GUN_CENTER_Y, player.getZ());
                        CompoundTag bt = new CompoundTag();
                        // The gun's current state is saved first, so loading the edited tag keeps
                        // its position and defaults while setting the shown item and
                        // transformation.
                        gun.saveWithoutId(bt);
                        CompoundTag itemNbt = new CompoundTag();
                        itemNbt.putString("id", "lost_saga_item:fresut_weapon");
                        itemNbt.putInt("count", 1);
                        bt.put("item", itemNbt);
                        bt.putString("item_display", "none");
                        bt.putString("billboard", "fixed");
                        CompoundTag trans = new CompoundTag();
                        trans.put("scale", floatList3(FRESUT_GUN_SCALE, FRESUT_GUN_SCALE, FRESUT_GUN_SCALE));
                        trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
                        trans.put("left_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                        trans.put("right_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                        bt.put("transformation", trans);
                        gun.load(bt);
                        // The tag and OwnerUUID let onEntityTick and onPlayerTick recognise this
                        // player's guns; GunIndex fixes each gun's ring slot.
                        gun.addTag("fresut_wing_gun");

                        CompoundTag gData = gun.getPersistentData();
                        gData.putUUID("OwnerUUID", player.getUUID());
                        gData.putInt("GunIndex", i);
                        world.addFreshEntity(gun);
                    }
                }
            }
        });
    }

    /**
     * Runs after each server player tick and does three things in order: counts down the skill
     * cooldown, syncs the costume's attribute modifiers, and advances the casting timer, firing
     * the volley on its last tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide())
                return;
            CompoundTag pData = player.getPersistentData();

            int cd = pData.getInt("FresutCostume_CD");
            // The counter stops at 0 and keeps falling even while the costume is not worn.
            if (cd > 0)
                pData.putInt("FresutCostume_CD", cd - 1);

            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

            // Fixed modifier ids let the same modifier be found, replaced or removed each tick
            // without stacking copies.
            ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fresut_costume_def");
            ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fresut_costume_tough");
            ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fresut_costume_kb");

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.FRESUT_COSTUME.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                // Bonuses grow linearly with level. Level 1 adds 0.334 armor, 0.167 toughness and
                // 0.01 knockback resistance; level 30 adds 10.02, 5.01 and 0.3.
                double armorBonus = effectiveLvl * 0.334D;
                double toughBonus = effectiveLvl * 0.167D;
                double kbBonus = effectiveLvl * 0.010D;

                if (armorAttr != null) {
                    AttributeModifier mod = armorAttr.getModifier(idArmor);
                    // A modifier is replaced only when it is missing or off by more than 0.001, so
                    // steady ticks change nothing. Transient modifiers are not saved with the
                    // player, and this check adds them again.
                    if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001D) {
                        armorAttr.removeModifier(idArmor);
                        armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
                if (toughAttr != null) {
                    AttributeModifier mod = toughAttr.getModifier(idTough);
                    if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001D) {
                        toughAttr.removeModifier(idTough);
                        toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
                if (kbAttr != null) {
                    AttributeModifier mod = kbAttr.getModifier(idKb);
                    if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001D) {
                        kbAttr.removeModifier(idKb);
                        kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }, () -> {
                // When the costume is not active, any of the three modifiers left from earlier
                // ticks are removed.
                if (armorAttr != null && armorAttr.hasModifier(idArmor))
                    armorAttr.removeModifier(idArmor);
                if (toughAttr != null && toughAttr.hasModifier(idTough))
                    toughAttr.removeModifier(idTough);
                if (kbAttr != null && kbAttr.hasModifier(idKb))
                    kbAttr.removeModifier(idKb);
            });

            int castingTimer = pData.getInt("FresutCostumeCasting");
            if (castingTimer > 0) {
                pData.putInt("FresutCostumeCasting", castingTimer - 1);

                // The volley fires on the tick the timer is read as 1, which is the twentieth
                // player tick after castSkill set it to 20. The timer is left at 0, so the volley
                // cannot fire twice.
                if (castingTimer == 1) {
                    ServerLevel world = (ServerLevel) player.level();
                    int effectiveLvl = pData.getInt("FresutCostumeLvlCache");

                    world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.0F, 1.5F);

                    // Guns are searched in a box 7 blocks around the player, which covers the
                    // 2.3-block ring. Only displays with the gun tag and this player's OwnerUUID
                    // are converted.
                    for (Display.ItemDisplay gun : world.getEntitiesOfClass(Display.ItemDisplay.class, player.getBoundingBox().inflate(7.0D))) {
                        CompoundTag gData = gun.getPersistentData();
                        if (gun.getTags().contains("fresut_wing_gun") && gData.hasUUID("OwnerUUID") && gData.getUUID("OwnerUUID").equals(player.getUUID())) {
                            Display.ItemDisplay bullet = EntityType.ITEM_DISPLAY.create(world);
                            if (bullet != null) {
                                // Each bullet starts at its gun's position and shows a small orb
                                // scaled to 0.28, billboarded to face the camera.
                                bullet.setPos(gun.getX(), gun.getY(), gun.getZ());

                                CompoundTag bt = new CompoundTag();
                                bullet.saveWithoutId(bt);
                                CompoundTag itemNbt = new CompoundTag();
                                itemNbt.putString("id", "lost_saga_item:mecha_orb");
                                itemNbt.putInt("count", 1);
                                bt.put("item", itemNbt);
                                bt.putString("item_display", "none");
                                bt.putString("billboard", "center");

                                CompoundTag trans = new CompoundTag();
                                trans.put("scale", floatList3(0.28f, 0.28f, 0.28f));
                                trans.put("translation", floatList3(0.0f, 0.0f, 0.0f));
                                trans.put("left_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                                trans.put("right_rotation", floatList4(0.0f, 0.0f, 0.0f, 1.0f));
                                bt.put("transformation", trans);
                                bullet.load(bt);
                                bullet.addTag("fresut_bounce_bullet");

                                int gunIndex = gData.getInt("GunIndex");
                                // Velocity is the gun's outward direction scaled to 1.2 blocks per
                                // tick. Only X and Z are stored, so a bullet keeps its gun's
                                // height for its whole life.
                                Vec3 dir = getRadialDirectionFromGun(player, gun, gunIndex);
                                double dX = dir.x * FRESUT_BULLET_SPEED;
                                double dZ = dir.z * FRESUT_BULLET_SPEED;

                                CompoundTag bData = bullet.getPersistentData();
                                bData.putUUID("OwnerUUID", player.getUUID());
                                // onEntityTick reads and rewrites this bullet state every tick;
                                // GearLevel holds the level cached at cast time and is used for
                                // damage.
                                bData.putInt("Life", FRESUT_BULLET_LIFE);
                                bData.putDouble("DirX", dX);
                                bData.putDouble("DirZ", dZ);
                                bData.putDouble("TravelSinceTurn", 0.0D);
                                bData.putInt("GearLevel", effectiveLvl);

                                world.addFreshEntity(bullet);
                                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, gun.getX(), gun.getY(), gun.getZ(), 5, 0.1, 0.1, 0.1, 0.1);
                            }
                            // The gun is discarded whether or not a bullet could be created.
                            gun.discard();
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives both display kinds on the server each tick. Guns are placed again on the ring around
     * their owner. Bullets are moved, bounced, turned, checked for hits and given a particle
     * trail. Entities without either tag are left alone.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide())
            return;
        ServerLevel world = (ServerLevel) event.getEntity().level();
        Entity e = event.getEntity();

        if (e instanceof Display.ItemDisplay gun && gun.getTags().contains("fresut_wing_gun")) {
            CompoundTag data = gun.getPersistentData();
            // A gun removes itself when OwnerUUID is absent, the owner is not found by this
            // level's player lookup, or the owner is dead, so guns do not remain without a living
            // owner.
            if (!data.hasUUID("OwnerUUID")) {
                gun.discard();
                return;
            }
            Player owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
            if (owner == null || !owner.isAlive()) {
                gun.discard();
                return;
            }

            int gunIndex = data.getInt("GunIndex");
            // Each slot is 36 degrees past the last, measured from the right vector toward
            // forward. Index 0 lies 2.3 blocks along right and index 5 lies 2.3 blocks the
            // opposite way. Index 2, at 72 degrees, lies about 0.71 along right and 2.19 forward.
            double angle = (Math.PI * 2.0D / FRESUT_GUN_COUNT) * gunIndex;
            Vec3 forward = getOwnerForward(owner);
            Vec3 right = getOwnerRight(owner);
            double localRight = Math.cos(angle) * FRESUT_GUN_RADIUS;
            double localForward = Math.sin(angle) * FRESUT_GUN_RADIUS;
            Vec3 outward = right.scale(localRight).add(forward.scale(localForward));
            Vec3 center = owner.position().add(0.0D, FRESUT_GUN_CENTER_Y, 0.0D);
            Vec3 finalPos = center.add(outward);

            gun.setPos(finalPos.x, finalPos.y, finalPos.z);

            // Yaw points the gun outward from the centre: outward (1,0,0) gives 0 degrees and
            // (0,0,1) gives 90.
            float outwardYaw = (float) Math.toDegrees(Math.atan2(outward.z, outward.x)) - FRESUT_GUN_YAW_OFFSET_DEG;
            gun.setYRot(outwardYaw + 90.0F);
            gun.setXRot(0.0F);

            // The transform is applied again every tick, so each gun keeps the fixed scale and
            // roll.
            applyDisplayTransformNBT(gun, FRESUT_GUN_SCALE, FRESUT_GUN_ROLL_OFFSET_DEG);

            // Owner and index are written again after the NBT round trip, so the next tick still
            // finds them.
            CompoundTag newData = gun.getPersistentData();
            newData.putUUID("OwnerUUID", owner.getUUID());
            newData.putInt("GunIndex", gunIndex);

        } else if (e instanceof Display.ItemDisplay bullet && bullet.getTags().contains("fresut_bounce_bullet")) {

            // A bullet whose Life is at or below 0 puffs and is removed. Otherwise one point of
            // life is spent first, so a bullet starting at 300 moves on 300 ticks.
            CompoundTag data = bullet.getPersistentData();
            int life = data.getInt("Life");
            if (life <= 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, bullet.getX(), bullet.getY(), bullet.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                bullet.discard();
                return;
            }
            data.putInt("Life", life - 1);

            // Owner is null when the UUID is absent or the player is not found. The bullet still
            // flies but then treats nothing as an ally and deals generic damage without a bonus.
            Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
            Vec3 oldPos = bullet.position();
            double dX = data.getDouble("DirX");
            double dZ = data.getDouble("DirZ");
            boolean bounced = false;

            // Each axis is probed on its own with the box grown by 0.14 and shifted one step along
            // that axis. A collision reverses only that component, so a wall flips X or Z, a
            // corner flips both, and the speed stays 1.2.
            AABB xBox = bullet.getBoundingBox().inflate(0.14D).move(dX, 0.0D, 0.0D);
            if (!world.noCollision(bullet, xBox)) {
                dX = -dX;
                bounced = true;
                world.playSound(null, bullet.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.5F, 2.0F);
            }

            AABB zBox = bullet.getBoundingBox().inflate(0.14D).move(0.0D, 0.0D, dZ);
            if (!world.noCollision(bullet, zBox)) {
                dZ = -dZ;
                bounced = true;
                world.playSound(null, bullet.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.5F, 2.0F);
            }

            // The position advances after the probes, using the possibly reflected components; Y
            // never changes.
            bullet.setPos(bullet.getX() + dX, bullet.getY(), bullet.getZ() + dZ);

            double stepDistance = Math.sqrt(dX * dX + dZ * dZ);
            // Distance since the last course change adds up per step, and a bounce resets it
            // instead of turning. A bullet therefore turns only after 10 blocks without a bounce,
            // which at 1.2 per tick is its ninth step (10.8).
            double travelSinceTurn = data.getDouble("TravelSinceTurn") + stepDistance;

            if (bounced) {
                travelSinceTurn = 0.0D;
            } else if (travelSinceTurn >= FRESUT_BULLET_TURN_RANGE) {
                // A turn rotates the current heading by the random angle and rebuilds the velocity
                // at full speed. A heading of (1.2, 0) in X and Z turned by +90 degrees becomes
                // about (0, 1.2).
                double currentAngle = Math.atan2(dZ, dX);
                double newAngle = currentAngle + getRandomTurnRadians(world);
                dX = Math.cos(newAngle) * FRESUT_BULLET_SPEED;
                dZ = Math.sin(newAngle) * FRESUT_BULLET_SPEED;
                travelSinceTurn = 0.0D;
                LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, bullet.getX(), bullet.getY(), bullet.getZ(), 2, 0.05, 0.05, 0.05, 0.02);
            }

            data.putDouble("DirX", dX);
            data.putDouble("DirZ", dZ);
            data.putDouble("TravelSinceTurn", travelSinceTurn);

            float rotY = (float) Math.toDegrees(Math.atan2(dZ, dX)) - 90.0f;
            bullet.setYRot(rotY);

            // Targets are searched in the bullet's box grown by 0.5 on each side. The bullet is
            // not removed on a hit, so it can strike several targets and later strike the same
            // target again.
            AABB hitBox = bullet.getBoundingBox().inflate(0.5D);
            for (LivingEntity hitTarget : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
                // Targets whose invulnerableTime is above 10 are skipped, because they are still
                // early in the post-damage window that follows a hit.
                if (hitTarget.isAlive() && !isAlly(hitTarget, owner) && hitTarget.invulnerableTime <= 10) {
                    int effectiveLvl = data.getInt("GearLevel");
                    float bonusDmg = owner != null ? GlobalSkillDamageHelper.getDamageBonus(owner) : 0.0f;
                    // Damage rises from 10 at level 1 to 20 at level 30; level 2 gives about
                    // 10.34. The owner's damage bonus then multiplies it, so a bonus of 0.5 turns
                    // 20 into 30.
                    float baseDmg = 10.0f + (effectiveLvl - 1) * 10.0f / 29.0f;
                    float finalDmg = baseDmg * (1.0f + bonusDmg);

                    if (owner != null) {
                        hitTarget.hurt(world.damageSources().playerAttack(owner), finalDmg);
                    } else {
                        hitTarget.hurt(world.damageSources().generic(), finalDmg);
                    }

                    // Knockback replaces the target's velocity with 0.5 horizontally along the
                    // bullet's heading and 0.3 upward; hurtMarked makes the server send that
                    // velocity to the client.
                    Vec3 knockDir = new Vec3(dX, 0.0D, dZ).normalize();
                    hitTarget.setDeltaMovement(knockDir.x * 0.5D, 0.3D, knockDir.z * 0.5D);
                    LostSagaParticleHelper.force(world, ParticleTypes.CRIT, hitTarget.getX(), hitTarget.getY() + 1.0, hitTarget.getZ(), 5, 0.2, 0.2, 0.2, 0.1);
                    hitTarget.hurtMarked = true;
                }
            }

            Vec3 newPos = bullet.position();
            double travelDist = oldPos.distanceTo(newPos);
            // The trail uses at least 2 segments, otherwise about 5 per block travelled. A
            // 1.2-block step gives about 6 segments, with points at both ends.
            int steps = (int) Math.max(2, Math.ceil(travelDist * 5.0));

            for (int i = 0; i <= steps; i++) {
                double t = i / (double) steps;
                double px = oldPos.x + (newPos.x - oldPos.x) * t;
                double py = oldPos.y + (newPos.y - oldPos.y) * t;
                double pz = oldPos.z + (newPos.z - oldPos.z) * t;
                LostSagaParticleHelper.force(world, TRAIL_PURPLE, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                LostSagaParticleHelper.force(world, TRAIL_MAGENTA, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * Clearing the casting timer on death stops a pending volley from firing later; the guns
     * remove themselves in onEntityTick once the owner is dead.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p)
            p.getPersistentData().putInt("FresutCostumeCasting", 0);
    }

    /**
     * The same reset on logout means the timer is 0 if this player's data is loaded again.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p)
            p.getPersistentData().putInt("FresutCostumeCasting", 0);
    }

    /**
     * Rewrites the costume item's tooltip on the client only.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class FresutCostumeTooltip {
        /**
         * LOWEST priority places this handler after other listeners, so it removes the Slot: lines
         * and replaces the first line of an otherwise finished tooltip.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.FRESUT_COSTUME.get())
                return;

            // GearLevel is read and clamped as on the server side, but the unclamped lvl is what
            // the title and Defense line show, so an item without a level reads +0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Existing lines mentioning Slot: are dropped because a Slot line is inserted below.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Cooldown reduction and damage bonus come from the viewing entity when it is a player
            // and are otherwise 0, so the numbers reflect whoever views the tooltip.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

            // Mirrors castSkill's tick formula divided by 20: level 1 gives 25 seconds and level
            // 30 gives 15, before cooldown reduction.
            float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            float baseDmg = 10.0f + (effectiveLvl - 1) * 10.0f / 29.0f;
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            // Values are rounded to one decimal and a trailing .0 is cut, so 20.0 shows as 20 and
            // 10.3448 shows as 10.3.
            float dmgRounded = Math.round(finalDmg * 10f) / 10f;
            String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int) dmgRounded) : String.valueOf(dmgRounded);

            float cdRounded = Math.round(finalCdSec * 10f) / 10f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);

            // Bonus and reduction texts appear only when positive, as whole percentages truncated
            // by the int cast; 0.25 shows as +25%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";
            // The padding string indents the detail lines and also serves as a blank separator
            // line.
            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:fresut_costume")).withColor(0xFFFFFF));
            // The first line, normally the item name, is replaced by an icon glyph in the
            // lost_saga_item:fresut_costume font, followed by the name and raw level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eFreishutz Costume +" + lvl)));

            // Detail lines are inserted from index 1 in this order, pushing any remaining original
            // lines below them.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Shoot magic bullets in all directions with constantly changing trajectories"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText + " / Bullet"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
