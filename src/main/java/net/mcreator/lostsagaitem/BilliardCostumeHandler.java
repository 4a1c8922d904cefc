/*
 * Runs the billiard costume's cast skill on the server. A cast saves the player's held items, puts
 * a stick in the selected slot, freezes the player, and sets a stance in the player's persistent
 * data. The per-player tick reads that stance, fires one of eight balls every 21 ticks and ends
 * the stance through cancelBilliardStance, which puts the items back and starts the real cooldown.
 * Each ball is a point simulated in the shared BALLS list by the server tick, with an item display
 * entity moved along to show it. The same tick also keeps armor, toughness and
 * knockback-resistance modifiers in line with the costume's GearLevel, and a client tooltip shows
 * cast values from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbilliardstandbyProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BilliardCostumeHandler {

    // --- FLOAT LIST HELPERS ---
    private static ListTag floatList3(float x, float y, float z) {
        // Builds an x, y, z float list in the layout that the item display's transformation
        // compound reads for scale and translation.
        ListTag l = new ListTag();
        l.add(FloatTag.valueOf(x));
        l.add(FloatTag.valueOf(y));
        l.add(FloatTag.valueOf(z));
        return l;
    }

    /**
     * Four-float list in x, y, z, w order, used for the rotation quaternions of the display
     * transformation.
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
     * Decides which living entities a ball skips, in this order: the owner, players the owner's
     * team check calls allied, pets owned by the owner, every villager and armor stand, entity
     * types whose registry path contains "summon" but not "boss", entities flagged as witch, bugs
     * or lich summons, and entities whose stored owner or master UUID matches. For example, a path
     * of "frost_summon" is skipped while "summon_boss" is hit. A null owner makes nothing an ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    // --- VIRTUAL BALL SYSTEM ---
    static class VirtualBall {
        /**
         * pos and vel are the ball's real state, advanced by onServerTick in blocks per tick;
         * dummy only follows pos and has no physics of its own. age counts ticks since spawn, and
         * hitCooldown counts down the ticks until the next entity hit is allowed.
         */
        Vec3 pos, vel;
        int age;
        Player owner;
        ServerLevel level;
        Display.ItemDisplay dummy;
        float damage;
        int hitCooldown;
        List<String> hitList;

        /**
         * A new ball starts with age and hit cooldown at zero, so it can hit an entity on its
         * first tick.
         */
        public VirtualBall(Vec3 pos, Vec3 vel, Player owner, ServerLevel level, Display.ItemDisplay dummy, float damage) {
            this.pos = pos;
            this.vel = vel;
            this.owner = owner;
            this.level = level;
            this.dummy = dummy;
            this.age = 0;
            this.damage = damage;
            this.hitCooldown = 0;
            this.hitList = new ArrayList<>();
        }
    }

    /**
     * Shared by all players and levels. A copy-on-write list lets onServerTick remove expired
     * balls while it loops over them, because each loop walks a snapshot of the list.
     */
    private static final List<VirtualBall> BALLS = new CopyOnWriteArrayList<>();

    /**
     * Works as a toggle. If a stance is active it ends it, and if not it tries to start one. Only
     * a living server player gets through the first check.
     */
    public static void executeServerSkillLogic(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        if (pData.getBoolean("BilliardActive")) {
            // A call within 20 game ticks of the cast is ignored, so a stance cannot be cancelled
            // in its first second.
            if (player.level().getGameTime() - pData.getLong("BilliardLastCast") < 20) return;
            cancelBilliardStance(player);
            return;
        }

        // No new stance starts while another cast is in progress; cancelling is handled above,
        // before this check.
        if (GlobalCastHandler.isCasting(player)) return;

        // Runs only when the filter reports an active costume. Each return inside the lambda just
        // skips the cast.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BILLIARD_COSTUME.get()).ifPresent(result -> {
            // Cooldown is checked before the gauge, so no gauge is spent while the skill is on
            // cooldown.
            if (pData.getInt("BilliardCD") > 0) return;

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3)) {
                return;
            }

            // A missing custom data tag or GearLevel reads as 0, which is clamped to level 1
            // below.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // --- DAMAGE BONUS INTEGRATION ---
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

            // Level 1 gives 700 ticks and level 30 gives 700 - 300 = 400. Level 15 gives 700 -
            // round(144.8) = 555, and with a 0.2 cooldown reduction 555 * 0.8 = 444 ticks. Damage
            // runs from 3 at level 1 to 10 at level 30. Level 15 gives about 6.38, or about 9.57
            // with a 0.5 damage bonus.
            int rawCd = 700 - Math.round(((effectiveLvl - 1) * 300f / 29f));
            int cdTicks = Math.round(rawCd * (1.0f - cdr));
            float baseDmg = 3.0f + ((effectiveLvl - 1) * 7.0f / 29.0f);
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            // Both hands are stored as NBT in persistent data, because the next lines overwrite
            // them and cancelBilliardStance rebuilds them from these tags.
            int currentSlot = player.getInventory().selected;
            pData.put("BilliardSavedItem", player.getInventory().getItem(currentSlot).saveOptional(player.registryAccess()));
            pData.put("BilliardSavedOffhand", player.getOffhandItem().saveOptional(player.registryAccess()));
            pData.putInt("BilliardLockedSlot", currentSlot);

            int gearSet = pData.getInt("ActiveLostSagaSlot");
            // A stored gear set of 0 is kept as 1, and the tick handler forces this set back on
            // each tick of the stance.
            pData.putInt("BilliardLockedSet", gearSet == 0 ? 1 : gearSet);

            // The original main-hand item now exists only in BilliardSavedItem until the stance
            // ends.
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            player.getInventory().setItem(currentSlot, new ItemStack(LostSagaItemModItems.BILLIARD_STICK.get()));

            // The 200-tick lock and mining fatigue match the 200-tick stance timer. The effect has
            // amplifier 255 and hides its particles and icon.
            LostSagaCastLockHandler.lock(player, 200);
            pData.putDouble("BillLockX", player.getX());
            pData.putDouble("BillLockY", player.getY());
            pData.putDouble("BillLockZ", player.getZ());
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 200, 255, false, false, false));

            // Shoot delay 0 makes the first ball fire on the next player tick. Cooldown and damage
            // are computed once here, so bonuses that change during the stance do not affect it.
            pData.putBoolean("BilliardActive", true);
            pData.putInt("BilliardAmmo", 8);
            pData.putInt("BilliardStanceTimer", 200);
            pData.putInt("BilliardShootDelay", 0);
            pData.putInt("BilliardSavedCD", cdTicks);
            pData.putFloat("BilliardSavedDmg", finalDmg);
            pData.putLong("BilliardLastCast", player.level().getGameTime());

            // A placeholder 200-tick item cooldown while the stance lasts; cancelBilliardStance
            // swaps it for the real one.
            player.getCooldowns().addCooldown(LostSagaItemModItems.BILLIARD_COSTUME.get(), 200);
            LsbilliardstandbyProcedure.execute(player);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§6[Billiard] §eAuto-Shooting 8 Balls! (Press Z or Swap to cancel)"), true);
        });
    }

    /**
     * Fires the next numbered ball. Ammo 8 maps to ball 1 and ammo 1 to ball 8, through 9 - ammo.
     */
    private static void triggerAutoShoot(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        int ammo = pData.getInt("BilliardAmmo");
        if (ammo <= 0) return;

        int ballNumber = 9 - ammo;
        ItemStack ballItem = ItemStack.EMPTY;
        switch (ballNumber) {
            case 1 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_01.get());
            case 2 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_02.get());
            case 3 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_03.get());
            case 4 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_04.get());
            case 5 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_05.get());
            case 6 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_06.get());
            case 7 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_07.get());
            case 8 -> ballItem = new ItemStack(LostSagaItemModItems.BALL_08.get());
        }

        // Ammo above 8 gives a number below 1 and an empty item, so nothing is fired and no ammo
        // is used.
        if (!ballItem.isEmpty()) {
            ServerLevel sl = (ServerLevel) player.level();

            // The ball moves 1.3 blocks per tick along the look direction and starts 1.5 blocks in
            // front of the eyes.
            Vec3 look = player.getLookAngle().normalize();
            Vec3 vel = look.scale(1.3);
            float finalDmg = pData.getFloat("BilliardSavedDmg");

            Vec3 eyePos = player.getEyePosition();
            Vec3 spawnPos = eyePos.add(look.scale(1.5));

            // The display is set up by saving its current NBT, overwriting billboard, item and
            // transformation, and loading it back. If creation returns null, no ammo is used and
            // the tick handler tries again 21 ticks later.
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(sl);
            if (d != null) {
                d.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                CompoundTag t = new CompoundTag();
                d.saveWithoutId(t);

                t.putString("billboard", "center");
                CompoundTag i = new CompoundTag();
                i.putString("id", BuiltInRegistries.ITEM.getKey(ballItem.getItem()).toString());
                i.putInt("count", 1);
                t.put("item", i);

                CompoundTag trans = new CompoundTag();
                trans.put("scale", floatList3(1f, 1f, 1f));
                trans.put("translation", floatList3(0f, 0f, 0f));
                // The left rotation (0, 1, 0, 0) is a half turn about the Y axis, and the right
                // rotation is the identity quaternion.
                trans.put("left_rotation", floatList4(0f, 1f, 0f, 0f));
                trans.put("right_rotation", floatList4(0f, 0f, 0f, 1f));
                t.put("transformation", trans);

                d.load(t);
                d.addTag("BilliardBallDummy");
                sl.addFreshEntity(d);

                VirtualBall ball = new VirtualBall(spawnPos, vel, player, sl, d, finalDmg);
                BALLS.add(ball);

                sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 1.0F, 0.5F);

                // After the eighth ball, ammo reaches 0 and the stance ends at once, without
                // waiting for the stance timer.
                ammo--;
                pData.putInt("BilliardAmmo", ammo);

                if (ammo <= 0) {
                    cancelBilliardStance(player);
                }
            }
        }
    }

    /**
     * Runs once per player per tick, after the player's own update, and only on the server.
     */
    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Fixed IDs make each bonus replace its own earlier modifier rather than stack with it.
        ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "billiard_def_armor");
        ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "billiard_def_tough");
        ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "billiard_def_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BILLIARD_COSTUME.get())
                .ifPresentOrElse(r -> {
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ?
                            r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);

                    // At level 30 the bonuses are 29 * 0.334 = 9.686 armor, 4.843 toughness and
                    // 0.29 knockback resistance. At level 1 they are all 0 and no modifier is
                    // added.
                    double armorBonus = (effectiveLvl - 1) * 0.334;
                    double toughBonus = (effectiveLvl - 1) * 0.167;
                    double kbBonus = (effectiveLvl - 1) * 0.01;

                    if (armorAttr != null) {
                        // A modifier is rebuilt only when it is missing or its amount differs by
                        // more than 0.001, so a steady level does not re-add it every tick.
                        if (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001) {
                            armorAttr.removeModifier(DEF_ARMOR_ID);
                            if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (toughAttr != null) {
                        if (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001) {
                            toughAttr.removeModifier(DEF_TOUGH_ID);
                            if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (kbAttr != null) {
                        if (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001) {
                            kbAttr.removeModifier(DEF_KB_ID);
                            if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }, () -> {
                    // Without an active costume, all three bonuses are removed and any running
                    // stance is ended, so unequipping the costume restores the saved items.
                    if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
                    if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
                    if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);

                    if (pData.getBoolean("BilliardActive")) {
                        cancelBilliardStance(player);
                    }
                });

        // This counter counts down once per player tick apart from the item cooldown, and it is
        // kept in persistent data so onPlayerLogin can restore it.
        int cd = pData.getInt("BilliardCD");
        if (cd > 0) pData.putInt("BilliardCD", cd - 1);

        if (pData.getBoolean("BilliardActive")) {
            // Each tick of the stance forces the gear set and hotbar slot back, so switching away
            // cannot move the stick or the saved slot.
            int lockedSet = pData.getInt("BilliardLockedSet");
            if (lockedSet <= 0) lockedSet = 1;
            pData.putInt("ActiveLostSagaSlot", lockedSet);

            int lockedSlot = pData.getInt("BilliardLockedSlot");
            if (player.getInventory().selected != lockedSlot) player.getInventory().selected = lockedSlot;

            // The lock is renewed for 4 ticks on each tick, so it lapses soon after the stance
            // ends even if nothing unlocks it.
            LostSagaCastLockHandler.lock(player, 4);
            LostSagaCastLockHandler.freezePlayer(player);

            // After a shot the delay is set to 20 and then counts 20 down to 0, so shots come 21
            // ticks apart. The eighth ball fires 147 ticks after the first, inside the 200-tick
            // timer.
            int shootDelay = pData.getInt("BilliardShootDelay");
            if (shootDelay <= 0) {
                triggerAutoShoot(player);
                // The stance may have ended in triggerAutoShoot; resetting the delay then would
                // leave a stale value for the next cast.
                if (pData.getBoolean("BilliardActive")) {
                    pData.putInt("BilliardShootDelay", 20);
                }
            } else {
                pData.putInt("BilliardShootDelay", shootDelay - 1);
            }

            // Ends the stance when the timer runs out, for example when a display could not be
            // created and ammo is left.
            int timer = pData.getInt("BilliardStanceTimer");
            if (timer > 0) {
                pData.putInt("BilliardStanceTimer", timer - 1);
            } else {
                cancelBilliardStance(player);
            }
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // While the stance flag is set, melee attacks and the block, item and entity interactions
        // below are all cancelled.
        if (event.getEntity().getPersistentData().getBoolean("BilliardActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().getPersistentData().getBoolean("BilliardActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().getPersistentData().getBoolean("BilliardActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().getPersistentData().getBoolean("BilliardActive")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().getPersistentData().getBoolean("BilliardActive")) event.setCanceled(true);
    }

    /**
     * Ends the stance and puts the player's items back. A second call does nothing, because the
     * flag is checked and cleared first.
     */
    public static void cancelBilliardStance(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("BilliardActive")) return;

        pData.putBoolean("BilliardActive", false);
        LostSagaCastLockHandler.unlock(player);
        LsstopProcedure.execute(player);

        // Removes every billiard stick in every inventory slot, not only the locked one.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).getItem() == LostSagaItemModItems.BILLIARD_STICK.get()) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }

        int lockedSlot = pData.getInt("BilliardLockedSlot");
        if (pData.contains("BilliardSavedItem")) {
            ItemStack savedItem = ItemStack.parseOptional(player.registryAccess(), pData.getCompound("BilliardSavedItem"));
            // If the locked slot was filled in the meantime, the saved item goes to another free
            // spot through placeItemBackInInventory.
            if (player.getInventory().getItem(lockedSlot).isEmpty()) player.getInventory().setItem(lockedSlot, savedItem);
            else player.getInventory().placeItemBackInInventory(savedItem);
        }
        // The saved offhand item overwrites whatever the offhand holds now.
        if (pData.contains("BilliardSavedOffhand"))
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("BilliardSavedOffhand")));
        pData.remove("BilliardSavedItem");
        pData.remove("BilliardSavedOffhand");

        // Replaces the 200-tick placeholder with the cooldown saved at cast time. For example, 444
        // ticks becomes both the BilliardCD counter and a 22.2-second item cooldown.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.BILLIARD_COSTUME.get());
        int realCd = pData.getInt("BilliardSavedCD");
        pData.putInt("BilliardCD", realCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.BILLIARD_COSTUME.get(), realCd);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    /**
     * A player who dies mid-stance gets the saved items back and loses the stick.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("BilliardActive")) cancelBilliardStance(player);
        }
    }

    /**
     * Ending the stance on logout keeps the saved items from staying in persistent data with a
     * stick in the hand.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().getBoolean("BilliardActive")) cancelBilliardStance(player);
        }
    }

    /**
     * Rebuilds the visible item cooldown from the remaining BilliardCD ticks kept in persistent
     * data.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("BilliardCD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.BILLIARD_COSTUME.get(), cd);
        }
    }

    /**
     * Balls live only in memory, so their displays are discarded and the list is emptied when the
     * server stops.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (VirtualBall ball : BALLS) ball.dummy.discard();
        BALLS.clear();
    }

    // --- BALL COLLISION PHYSICS ---
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (VirtualBall ball : BALLS) {
            ball.age++;
            // A ball lasts 200 ticks, whether or not it is still moving.
            if (ball.age > 200) {
                ball.dummy.discard();
                BALLS.remove(ball);
                continue;
            }

            Vec3 currentPos = ball.pos;
            Vec3 nextPos = currentPos.add(ball.vel);

            // 1. Scan for Walls/Blocks
            ClipContext context = new ClipContext(currentPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ball.owner);
            // Traces the segment the ball will cover this tick against block collision shapes and
            // ignores fluids.
            BlockHitResult blockHit = ball.level.clip(context);

            // The cooldown is decremented before the entity check, so after it is set to 5 the
            // next hit can land five ticks later.
            if (ball.hitCooldown > 0) ball.hitCooldown--;

            if (blockHit.getType() == HitResult.Type.BLOCK) {
                // The velocity is reflected as v - 2(v·n)n and then scaled by 0.85. For example,
                // (1.3, 0, 0) against a wall with normal (-1, 0, 0) has a dot of -1.3, reflects to
                // (-1.3, 0, 0) and ends as (-1.105, 0, 0).
                Vec3 normal = new Vec3(blockHit.getDirection().step());
                double dot = ball.vel.dot(normal);

                // A dot of zero or more means the ball is already moving away from the face, so
                // its velocity is left as is.
                if (dot < 0) {
                    // Reflect velocity and apply 15% friction absorption
                    ball.vel = ball.vel.subtract(normal.scale(2 * dot)).scale(0.85);
                }

                // Slide out of the block by exactly 0.1 block to prevent clipping inside the wall
                Vec3 calcPos = blockHit.getLocation().add(ball.vel.normalize().scale(0.1));
                nextPos = new Vec3(calcPos.x, calcPos.y, calcPos.z);
                ball.level.playSound(null, BlockPos.containing(nextPos), SoundEvents.SLIME_BLOCK_STEP, SoundSource.PLAYERS, 1.0F, 1.5F);
                ball.level.sendParticles(ParticleTypes.POOF, nextPos.x, nextPos.y, nextPos.z, 3, 0.1, 0.1, 0.1, 0.02);
            }

            // 2. Scan for Entities
            if (ball.hitCooldown <= 0) {
                // The hit box covers this tick's path, using the position already adjusted for a
                // block hit, widened by 0.5 blocks on every side.
                AABB ballBox = new AABB(currentPos, nextPos).inflate(0.5);
                List<LivingEntity> hits = ball.level.getEntitiesOfClass(LivingEntity.class, ballBox,
                        e -> e.isAlive() && !isAlly(e, ball.owner));

                if (!hits.isEmpty()) {
                    // Only the first entity in the returned list is hit on a given tick.
                    LivingEntity hitEntity = hits.get(0);
                    // Clearing the hurt immunity lets this hit land even if the target was damaged
                    // a moment ago.
                    hitEntity.invulnerableTime = 0;
                    // The damage is credited to the owner as a mob attack and uses the damage
                    // saved at cast time.
                    hitEntity.hurt(ball.level.damageSources().mobAttack(ball.owner), ball.damage);

                    // Knockback along the ball's direction of travel
                    Vec3 kbDir = ball.vel.normalize().scale(0.3);
                    // The push is 0.3 horizontally along the ball's path plus 0.2 upward.
                    // hurtMarked makes the server send the new motion to clients.
                    hitEntity.setDeltaMovement(hitEntity.getDeltaMovement().add(kbDir.x, 0.2, kbDir.z));
                    hitEntity.hurtMarked = true;

                    // Bounce off the entity using the center of its bounding box
                    Vec3 entityCenter = hitEntity.position().add(0, hitEntity.getBbHeight() / 2f, 0);
                    // The normal points from the entity's center to the ball. A zero vector falls
                    // back to straight up, so the reflection below still has a direction.
                    Vec3 normal = currentPos.subtract(entityCenter).normalize();
                    if (normal.lengthSqr() == 0.0) normal = new Vec3(0, 1, 0);

                    double dot = ball.vel.dot(normal);
                    // Unlike the block bounce, this reflection happens whatever the sign of the
                    // dot, and it keeps 80% of the speed.
                    ball.vel = ball.vel.subtract(normal.scale(2 * dot)).scale(0.8);
                    // On a hit tick the ball moves only 0.2 blocks from where it started, and this
                    // replaces any block-adjusted position.
                    nextPos = currentPos.add(ball.vel.normalize().scale(0.2));

                    ball.hitCooldown = 5; // Prevents multi-hitting
                    ball.level.playSound(null, hitEntity.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0F, 1.2F);
                    ball.level.sendParticles(ParticleTypes.POOF, hitEntity.getX(), hitEntity.getY() + 1, hitEntity.getZ(), 5, 0.2, 0.2, 0.2, 0.05);
                }
            }

            // 3. Apply Final Positions
            ball.pos = nextPos;
            // Moves the visual entity to the simulated position.
            ball.dummy.setPos(ball.pos.x, ball.pos.y, ball.pos.z);
        }
    }

    // --- CLIENT ONLY TOOLTIP LOGIC ---
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BilliardTooltip {
        /**
         * Lowest priority makes this run after the other tooltip listeners, so its rewrite comes
         * last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.BILLIARD_COSTUME.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Existing "Slot:" lines are dropped first, so the slot line added below appears
                // only once.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Get Personal Bonuses for the player viewing the item
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
                float bonusDmg = event.getEntity() instanceof Player p2 ? GlobalSkillDamageHelper.getDamageBonus(p2) : 0f;

                // Apply bonuses to Tooltip display
                float rawCdSec = (700f - Math.round(((effectiveLvl - 1) * 300f / 29f))) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                float rawDmg = 3.0f + ((effectiveLvl - 1) * 7.0f / 29.0f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                // Formats to one decimal place and drops a trailing ".0", so 35.0 shows as "35"
                // and 20.5 stays "20.5".
                String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");

                // Percentages are cut down, not rounded, so a 0.155 reduction shows as 15%.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";

                // A single glyph from the mod's billiard_costume font serves as the icon, drawn in
                // white.
                MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
                        .withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:billiard_costume")).withColor(0xFFFFFF));

                // Replaces the item name line. It shows the raw GearLevel, so an item with no
                // level data shows +0.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eBilliard Costume +" + lvl)));

                // The padding indents the first lines past the icon.
                String pad = "§r         ";
                int i = 1;
                // Lines are inserted from index 1, right after the title, which pushes the item's
                // other tooltip lines below them.
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eArmor"));
                // Shows the raw level, not the armor value actually added by the tick handler.
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Shoot 8 billiard balls"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
