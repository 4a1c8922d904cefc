/*
 * Implements a wearable robe skill that summons cats which chase, mount and repeatedly damage
 * nearby non-allied creatures. castSkill checks the skill cooldown and gauge, stores the cooldown
 * in the player's persistent data and spawns up to three cats. It writes owner, range, damage,
 * heading and lifetime into each cat's persistent data. onCatTick reads those keys every server
 * tick to steer each cat, claim a victim with a HasWitchCat flag, ride it and hurt it, and
 * releaseClaim clears that flag. onPlayerTick counts the cooldown down and keeps level-scaled
 * armor, toughness and knockback modifiers in step with the equipped robe, while a client-only
 * nested class rebuilds the item tooltip from the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.entity.WitchCatSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Pose;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class WitchRobeHandler {

    /**
     * One shared generator for target picking and the random shoves given to mounted victims.
     */
    private static final Random random = new Random();

    /**
     * Fixed ids let onPlayerTick find, compare and remove its own modifier on each tick without
     * stacking duplicates.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "witchrobe_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "witchrobe_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "witchrobe_def_kb");

    /**
     * Decides which entities a cat must never target; with a null owner nothing counts as an ally,
     * so every living non-cat entity becomes eligible.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;

        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;

        // Any ownable entity whose owner is some player counts, not only those owned by this
        // owner.
        if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return true;

        // Entity types whose registry path contains "summon" count as friendly unless the path
        // also contains "boss".
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        // The summon flags and owner UUIDs in persistent data are checked last and catch entities
        // that the type checks above do not.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Clears the HasWitchCat flag on the cat's stored target so other cats can claim it again;
     * nothing happens if the cat has no target or that entity is not loaded.
     */
    private static void releaseClaim(ServerLevel world, CompoundTag catData) {
        if (catData.contains("WitchTarget")) {
            Entity t = world.getEntity(catData.getUUID("WitchTarget"));
            if (t != null) t.getPersistentData().remove("HasWitchCat");
        }
    }

    /**
     * Entry point for the skill; it returns without effect while another cast is locked, while
     * WitchRobe_CD is above zero, or when the gauge cost of 3 cannot be paid.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WITCH_ROBE.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();

            if (pData.getInt("WitchRobe_CD") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ItemStack stack = result.stack();
            // Both levels come from the stack's custom data and default to 0 when that component
            // is absent.
            int lvl = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ?
                    stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int evo = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ?
                    stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
            // Level 0 is treated as level 1, so unlevelled robes still get the base cooldown and
            // damage.
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            // Cooldown ticks fall from 600 at level 1 to 400 at level 30; for example level 15
            // gives round(14*200/29)=97, so 503 ticks, and a cdr of 0.2 makes round(503*0.8)=402.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 200f / 29f);
            int finalCd = Math.round(rawCd * (1f - cdr));

            // The same tick count goes into the persistent counter, which is authoritative for the
            // gate above, and into the item cooldown, which shows the sweep on the item.
            pData.putInt("WitchRobe_CD", finalCd);
            pData.putInt("WitchRobe_AnimTimer", 6);

            player.getCooldowns().addCooldown(LostSagaItemModItems.WITCH_ROBE.get(), finalCd);
            GlobalCastHandler.lockPlayerCast(player, 6);
            LsrightProcedure.execute(player);

            ServerLevel world = (ServerLevel) player.level();

            // Evolution 0 or 1 gives one cat, 2 gives two, and 3 or more gives three.
            int maxSummon = 1;
            if (evo >= 3) maxSummon = 3;
            else if (evo == 2) maxSummon = 2;

            double searchRange = evo >= 1 ? 10.0 : 5.0;

            // Per-cat damage per hit climbs from 2.0 at level 1 to 10.0 at level 30; a damage
            // bonus of 0.5 turns 10.0 into 15.0.
            float baseDmg = 2.0f + ((effectiveLvl - 1) * 8.0f / 29.0f);
            float dmgMult = GlobalSkillDamageHelper.getDamageBonus(player);
            float finalDmg = baseDmg * (1.0f + dmgMult);

            float playerYaw = player.getYRot();
            // The first cat goes straight ahead of the player and the others 45 degrees to the
            // right and left; the index never exceeds 2 because maxSummon is at most 3.
            float[] angles = {0f, -45f, 45f};

            for (int i = 0; i < maxSummon; i++) {
                Entity cat = LostSagaItemModEntities.WITCH_CAT_SUMMON.get().create(world);
                if (cat != null) {
                    float angle = playerYaw + angles[i % 3];
                    // A zero pitch keeps the direction horizontal, so the spawn point is 2 blocks
                    // out on the ground plane and 0.2 above the player's feet.
                    Vec3 dir = Vec3.directionFromRotation(0, angle).normalize();

                    double spawnX = player.getX() + dir.x * 2.0;
                    double spawnY = player.getY() + 0.2;
                    double spawnZ = player.getZ() + dir.z * 2.0;

                    cat.moveTo(spawnX, spawnY, spawnZ, playerYaw, 0);

                    CompoundTag catData = cat.getPersistentData();
                    catData.putUUID("WitchOwner", player.getUUID());
                    catData.putDouble("WitchRange", searchRange);
                    catData.putFloat("WitchDmg", finalDmg);

                    // The heading is stored so an idle cat keeps walking outward along it when it
                    // has no target.
                    catData.putDouble("WitchDirX", dir.x);
                    catData.putDouble("WitchDirZ", dir.z);
                    // Lifetime of 200 ticks, about 10 seconds, spent searching or chasing before
                    // the cat vanishes unmounted.
                    catData.putInt("WitchLife", 200);

                    world.addFreshEntity(cat);
                    LostSagaParticleHelper.force(world, ParticleTypes.WITCH, spawnX, spawnY + 0.5, spawnZ, 30, 0.5, 0.5, 0.5, 0.1);
                }
            }

            world.playSound(null, player.blockPosition(), SoundEvents.CAT_AMBIENT, SoundSource.PLAYERS, 1f, 1.2f);
            world.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1f, 1.5f);
        });
    }

    /**
     * Re-registers the item cooldown from the stored tick count on login, so the item display
     * matches the counter that onPlayerTick keeps decrementing.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("WitchRobe_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.WITCH_ROBE.get(), cd);
            }
        }
    }

    /**
     * Runs each server tick for every player, whether or not the robe is worn, so the cooldown and
     * animation counters keep falling.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;

            CompoundTag nbt = player.getPersistentData();

            int cd = nbt.getInt("WitchRobe_CD");
            if (cd > 0) nbt.putInt("WitchRobe_CD", cd - 1);

            int animTimer = nbt.getInt("WitchRobe_AnimTimer");
            if (animTimer > 0) nbt.putInt("WitchRobe_AnimTimer", animTimer - 1);

            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

            // While the robe is active the bonuses track its level; when it is absent every robe
            // modifier is stripped.
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.WITCH_ROBE.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ?
                        r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                // Level 10 yields 9*0.334=3.006 armor, 1.503 toughness and 0.09 knockback
                // resistance; level 1 yields zero and no modifier is added.
                double armorBonus = (effectiveLvl - 1) * 0.334;
                double toughBonus = (effectiveLvl - 1) * 0.167;
                double kbBonus = (effectiveLvl - 1) * 0.01;

                if (armorAttr != null) {
                    // Replacing the modifier only when it is missing or off by more than 0.001
                    // avoids removing and re-adding an identical modifier each tick.
                    if (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001) {
                        armorAttr.removeModifier(DEF_ARMOR_ID);
                        if (effectiveLvl > 1) {
                            // Transient modifiers are not saved with the player, so this tick loop
                            // is what puts them back after a reload.
                            armorAttr.addTransientModifier(new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }
                if (toughAttr != null) {
                    if (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001) {
                        toughAttr.removeModifier(DEF_TOUGH_ID);
                        if (effectiveLvl > 1) {
                            toughAttr.addTransientModifier(new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }
                if (kbAttr != null) {
                    if (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001) {
                        kbAttr.removeModifier(DEF_KB_ID);
                        if (effectiveLvl > 1) {
                            kbAttr.addTransientModifier(new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }
            }, () -> {
                if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID)) armorAttr.removeModifier(DEF_ARMOR_ID);
                if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID)) toughAttr.removeModifier(DEF_TOUGH_ID);
                if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID)) kbAttr.removeModifier(DEF_KB_ID);
            });
        }
    }

    /**
     * Drives every witch cat on the server through two states: riding a victim under
     * WitchMountTimer, or roaming under WitchLife.
     */
    @SubscribeEvent
    public static void onCatTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        if (entity instanceof WitchCatSummonEntity cat) {
            ServerLevel world = (ServerLevel) cat.level();
            CompoundTag catData = cat.getPersistentData();

            // Mounted state: the cat stays only while its vehicle is a living, alive entity, and
            // otherwise disappears in a puff.
            if (cat.isPassenger()) {
                Entity vehicle = cat.getVehicle();
                if (vehicle instanceof LivingEntity victim && victim.isAlive()) {

                    int mountTimer = catData.getInt("WitchMountTimer");
                    if (mountTimer > 0) {
                        catData.putInt("WitchMountTimer", mountTimer - 1);

                        // The pose flips every 5 ticks, sitting then standing, to show the cat
                        // clawing.
                        if (cat.tickCount % 10 < 5) cat.setPose(Pose.SITTING);
                        else cat.setPose(Pose.STANDING);

                        if (cat.tickCount % 5 == 0) {
                            // Every 5 ticks the victim gets a horizontal shove of up to 0.3 on
                            // each axis, swings, and if it is a mob it retargets the cat.
                            victim.setDeltaMovement(victim.getDeltaMovement().add((random.nextDouble() - 0.5) * 0.6, 0, (random.nextDouble() - 0.5) * 0.6));
                            victim.swing(InteractionHand.MAIN_HAND, true);
                            if (victim instanceof Mob mob) mob.setTarget(cat);
                        }

                        // The check uses the value read before the decrement, so a 200-tick mount
                        // hits at 200, 180 and so on down to 20, which is ten hits, the first on
                        // the first mounted tick.
                        if (mountTimer % 20 == 0) {
                            Player owner = null;
                            if (catData.contains("WitchOwner")) {
                                owner = world.getPlayerByUUID(catData.getUUID("WitchOwner"));
                            }
                            float dmg = catData.getFloat("WitchDmg");
                            // Resetting the victim's hurt cooldown lets each hit land even if it
                            // was damaged moments earlier.
                            victim.invulnerableTime = 0;
                            if (owner != null) {
                                // Damage is credited to the owner as a player attack when that
                                // player is online, and is generic otherwise.
                                victim.hurt(world.damageSources().playerAttack(owner), dmg);
                            } else {
                                victim.hurt(world.damageSources().generic(), dmg);
                            }

                            Vec3 look = victim.getLookAngle();
                            LostSagaParticleHelper.force(world, ParticleTypes.SWEEP_ATTACK, victim.getX() + look.x, victim.getY() + victim.getEyeHeight(), victim.getZ() + look.z, 1, 0, 0, 0, 0);
                            world.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1f, 1.5f);
                        }
                    } else {
                        // Clear the "HasWitchCat" tag so another cat can latch onto this victim later
                        victim.getPersistentData().remove("HasWitchCat");
                        // The cat leaves once the mount timer reaches zero; the victim's flag was
                        // cleared just above, so releaseClaim is not needed here.
                        LostSagaParticleHelper.force(world, ParticleTypes.POOF, cat.getX(), cat.getY(), cat.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                        cat.discard();
                    }
                } else {
                    LostSagaParticleHelper.force(world, ParticleTypes.POOF, cat.getX(), cat.getY(), cat.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                    cat.discard();
                }
            }

            else {
                // An unmounted cat that still has WitchMountTimer was knocked off its victim, so
                // it releases its claim and vanishes instead of roaming again.
                if (catData.contains("WitchMountTimer")) {
                    releaseClaim(world, catData);
                    LostSagaParticleHelper.force(world, ParticleTypes.POOF, cat.getX(), cat.getY(), cat.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                    cat.discard();
                    return;
                }

                int life = catData.getInt("WitchLife");
                // The life check runs before the decrement, so a cat spawned with 200 roams for
                // 200 ticks.
                if (life <= 0) {
                    releaseClaim(world, catData);
                    LostSagaParticleHelper.force(world, ParticleTypes.POOF, cat.getX(), cat.getY(), cat.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                    cat.discard();
                    return;
                }
                catData.putInt("WitchLife", life - 1);

                Player owner = null;
                if (catData.contains("WitchOwner")) {
                    owner = world.getPlayerByUUID(catData.getUUID("WitchOwner"));
                }

                LivingEntity target = null;
                // A stored target that is unloaded, dead or no longer living is dropped, which
                // forces a fresh search below.
                if (catData.contains("WitchTarget")) {
                    Entity t = world.getEntity(catData.getUUID("WitchTarget"));
                    if (t instanceof LivingEntity le && le.isAlive()) {
                        target = le;
                    } else {
                        catData.remove("WitchTarget");
                    }
                }

                if (target == null) {
                    double range = catData.getDouble("WitchRange");
                    // The search box is the cat's bounding box grown by 5 blocks, or 10 from
                    // evolution 1 upward, on every side.
                    AABB searchBox = cat.getBoundingBox().inflate(range);
                    Player finalOwner = owner;

                    // Skip allies, mobs already claimed by a cat, and other witch cats
                    List<LivingEntity> potentials = world.getEntitiesOfClass(LivingEntity.class, searchBox,
                            e -> e.isAlive() && !isAlly(e, finalOwner) && !e.getPersistentData().getBoolean("HasWitchCat") && !(e instanceof WitchCatSummonEntity));

                    if (!potentials.isEmpty()) {
                        // A random eligible entity is chosen, so several cats spread over
                        // different victims instead of piling onto the nearest one.
                        target = potentials.get(random.nextInt(potentials.size()));
                        catData.putUUID("WitchTarget", target.getUUID());
                        // Tag the mob so no other cats try to latch onto it
                        target.getPersistentData().putBoolean("HasWitchCat", true);
                    }
                }

                if (target != null) {
                    Vec3 dir = target.position().subtract(cat.position()).normalize();
                    // Chasing sets horizontal speed to 0.6 toward the target while keeping the
                    // vertical velocity, so gravity and jumps still apply.
                    cat.setDeltaMovement(dir.x * 0.6, cat.getDeltaMovement().y, dir.z * 0.6);

                    // atan2 gives the math angle from +X, and subtracting 90 converts it to the
                    // game's yaw, where 0 faces +Z.
                    float yaw = (float) (Math.atan2(dir.z, dir.x) * (180D / Math.PI)) - 90f;
                    cat.setYRot(yaw); cat.setYHeadRot(yaw); cat.setYBodyRot(yaw);

                    // Squared distance below 4 means within 2 blocks; the forced ride then starts
                    // the 200-tick mounted phase on the next tick.
                    if (cat.distanceToSqr(target) < 4.0) {
                        cat.startRiding(target, true);
                        catData.putInt("WitchMountTimer", 200);
                        world.playSound(null, target.blockPosition(), SoundEvents.CAT_HISS, SoundSource.PLAYERS, 1f, 1f);
                    }
                } else {
                    // With no target the cat walks along its spawn heading at speed 0.5.
                    double dirX = catData.getDouble("WitchDirX");
                    double dirZ = catData.getDouble("WitchDirZ");
                    cat.setDeltaMovement(dirX * 0.5, cat.getDeltaMovement().y, dirZ * 0.5);

                    float yaw = (float) (Math.atan2(dirZ, dirX) * (180D / Math.PI)) - 90f;
                    cat.setYRot(yaw); cat.setYHeadRot(yaw); cat.setYBodyRot(yaw);
                }
            }
        }
    }

    /**
     * Cancels all incoming damage to witch cats, so they end only by being discarded.
     */
    @SubscribeEvent
    public static void onCatHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof WitchCatSummonEntity) {
            event.setCanceled(true);
        }
    }

    /**
     * Client-only tooltip listener; the lowest priority makes it run after other listeners, so its
     * edits act on their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class WitchRobeTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.WITCH_ROBE.get()) {
                // A missing custom-data component yields an empty tag, so both levels read as 0.
                net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                        ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();

                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Any existing "Slot:" line is removed before this listener inserts its own, so
                // the line appears once.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // The bonuses come from the entity viewing the tooltip, and fall back to zero when
                // there is none.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
                float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

                // Same cooldown formula as castSkill, converted to seconds; level 1 gives 600/20 =
                // 30 s, and cdr is applied without tick rounding.
                float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1f - cdr);

                // Damage per ONE cat
                float rawDmg = 2.0f + ((effectiveLvl - 1) * 8.0f / 29.0f);
                // Shows the damage of each hit from one cat, not the total of all summoned cats.
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                int maxSummon = 1;
                if (evo >= 3) maxSummon = 3;
                else if (evo == 2) maxSummon = 2;

                // One decimal is kept and a trailing ".0" is dropped, so 10.0 prints as "10" and
                // 2.3 stays "2.3".
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

                // Bonuses are shown as whole percents truncated toward zero, so 0.25 prints as
                // (+25%).
                String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

                // The icon is a single character drawn in the robe's own font.
                net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001")
                        .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:witch_robe")).withColor(0xFFFFFF));

                // Evolved robes use a different name colour and append I, II or III, with any
                // value of 3 or more shown as III.
                String nameColor = evo > 0 ? "§d" : "§e";
                String evoName = evo > 0 ? " Evolution " + (evo == 1 ? "I" : evo == 2 ? "II" : "III") : "";

                // The first tooltip line, the item name, is replaced rather than added to.
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("")
                        .append(iconComp)
                        .append(net.minecraft.network.chat.Component.literal(" " + nameColor + "Witch Robe +" + lvl + evoName)));

                // Leading spaces after a style reset push the slot and defense lines to the right
                // of the icon.
                String pad = "§r         ";
                // Inserting at a running index keeps these lines in order just under the name,
                // ahead of any lines other listeners added.
                int i = 1;

                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));

                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Summon a cat to harass the target"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Max Summon: " + maxSummon));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DPS Summon: " + dmgText + bonusText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));

                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));

                // Evolution details appear only while Shift is held; otherwise a hint line takes
                // their place.
                if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo I : Increase range cat vision"));
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo II : Max Summon 2"));
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo III : Max Summon 3"));
                } else {
                    event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
