/*
 * Implements an equippable costume's charm skill on the server, plus its item tooltip on the
 * client. castSkill checks cooldown and gauge, then starts a cooldown and an 11-tick wind-up, both
 * stored in the player's persistent data. The player tick handler counts that wind-up down,
 * refreshes level-based defence modifiers, and fires a ray that charms the nearest non-allied
 * living entity it passes. All charm state lives in the target's persistent data under "Suc" keys.
 * The per-entity tick handler pairs charmed entities and ends each charm with a damaging
 * heartbreak. Damage events wear charms down, and at evolution 3 a short-lived display entity
 * spreads the charm over an area.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lstwoshoot2Procedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Registers the annotated static methods on the game event bus; castSkill carries no annotation
 * and runs only when called directly.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class SuccubusCostumeHandler {

    /**
     * One shared generator, used for picking partners at random and for the sideways part of the
     * heartbreak knockback.
     */
    private static final Random RANDOM = new Random();

    /**
     * Decides which entities the charm, the ring and partner searches must skip. The first
     * matching rule wins, and a null owner (an offline caster) makes nothing an ally. Example: a
     * wolf tamed by the caster returns true before any registry or NBT lookup.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        // Other players count as allies only through the team check, so no player reaches the
        // summon rules below.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        if (e instanceof ArmorStand) return true;

        // Any entity type whose registry path contains "summon" counts as an ally unless the path
        // also contains "boss", whichever mod registers it.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();

        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        // These flags mark summons of any owner, not only summons of this caster.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // Summons tied to the caster through either owner key also count as allies.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // ---------------------------------------------------------
    // 1. CASTING LOGIC
    // ---------------------------------------------------------
    public static void castSkill(ServerPlayer player) {
        // A cast already held by the shared lock stops this one before any state is touched.
        if (GlobalCastHandler.isCasting(player)) return;

        // Everything below runs only when the costume is found active on the player.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUCCUBUS_COSTUME.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // A running cooldown or a pending wind-up both block the skill, so pressing again
            // during the 11 ticks before the ray is ignored.
            if (pData.getInt("Succubus_CD") > 0 || pData.getInt("Succubus_AnimTimer") > 0) return;

            // The sound plays before the gauge check, so it is heard even when the gauge then
            // refuses the cost and the cast stops.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);

            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ItemStack stack = result.stack();
            // Missing custom data reads as level 0 and evolution 0; getInt also returns 0 for a
            // missing key.
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;

            // Levels 0 and 1 both scale as level 1, so each formula below starts from its base
            // value.
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            // Cooldown falls linearly from 600 ticks at level 1 to 400 at level 30. Example: level
            // 30 gives 29*200/29 = 200, so rawCd is 400; with 25% armour CDR, finalCd is
            // round(400*0.75) = 300 ticks.
            int rawCd = 600 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // The NBT counter is what gates the skill; the item cooldown is given the same length
            // so the player sees it on the item.
            pData.putInt("Succubus_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.SUCCUBUS_COSTUME.get(), finalCd);

            // Holds other casts for the same 11 ticks as the wind-up timer set below.
            GlobalCastHandler.lockPlayerCast(player, 11);
            Lstwoshoot2Procedure.execute(player);

            // The player tick fires the ray when it reads this timer as 1, on the 11th tick after
            // the cast. Level and evolution are cached now so the ray uses cast-time values even
            // if the stack changes.
            pData.putInt("Succubus_AnimTimer", 11);
            pData.putInt("Succubus_LvlCache", lvl);
            pData.putInt("Succubus_EvoCache", evo);
        });
    }

    // ---------------------------------------------------------
    // 2. ATTRIBUTE & TICK LOGIC
    // ---------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, once after each of their ticks.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // 1. ATTRIBUTE LOGIC (Buff with transient modifiers)
        var armorAttr = player.getAttribute(Attributes.ARMOR);
        var toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        var kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Fixed ids let each tick find and replace this costume's own modifiers without touching
        // modifiers from other sources.
        net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "succubus_def_armor");
        net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "succubus_def_tough");
        net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "succubus_def_kb");

        // While the costume is active the three modifiers track its level; when it is not found
        // they are removed, so unequipping clears the bonus within one tick.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SUCCUBUS_COSTUME.get())
                .ifPresentOrElse(r -> {
                    // Only GearLevel is read here; evolution has no effect on the defence bonus.
                    int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                    int effectiveLvl = Math.max(1, lvl);

                    // Bonuses grow linearly from zero at level 1. Example: level 30 gives 29*0.334
                    // = 9.686 armour, 29*0.167 = 4.843 toughness and 29*0.01 = 0.29 knockback
                    // resistance.
                    double armorBonus = (effectiveLvl - 1) * 0.334;
                    double toughBonus = (effectiveLvl - 1) * 0.167;
                    double kbBonus = (effectiveLvl - 1) * 0.01;

                    if (armorAttr != null) {
                        // A modifier is rebuilt only when it is missing or differs by more than
                        // 0.001, so an unchanged level leaves it in place from tick to tick.
                        if (!armorAttr.hasModifier(idArmor) || Math.abs(armorAttr.getModifier(idArmor).amount() - armorBonus) > 0.001) {
                            armorAttr.removeModifier(idArmor);
                            // Transient modifiers are not saved with the player, which is why this
                            // handler reapplies them on every tick. At effective level 1 the bonus
                            // is zero and nothing is added.
                            if (effectiveLvl > 1) armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    // Similar logic for Toughness and KB
                    if (toughAttr != null) {
                        if (!toughAttr.hasModifier(idTough) || Math.abs(toughAttr.getModifier(idTough).amount() - toughBonus) > 0.001) {
                            toughAttr.removeModifier(idTough);
                            if (effectiveLvl > 1) toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                    if (kbAttr != null) {
                        if (!kbAttr.hasModifier(idKb) || Math.abs(kbAttr.getModifier(idKb).amount() - kbBonus) > 0.001) {
                            kbAttr.removeModifier(idKb);
                            if (effectiveLvl > 1) kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                        }
                    }
                }, () -> {
                    // Unequipped Logic
                    if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
                    if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
                    if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
                });

        // 2. ANIMATION & CD LOGIC
        int cd = nbt.getInt("Succubus_CD");
        // The cooldown counter drops by one each tick whether or not the costume is still
        // equipped.
        if (cd > 0) nbt.putInt("Succubus_CD", cd - 1);

        int animTimer = nbt.getInt("Succubus_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("Succubus_AnimTimer", animTimer - 1);
            // The check uses the value read before the decrement, so the ray fires once, as the
            // timer goes from 1 to 0.
            if (animTimer == 1) {
                int lvl = nbt.getInt("Succubus_LvlCache");
                int evo = nbt.getInt("Succubus_EvoCache");
                shootLoveRay(world, player, lvl, evo);
            }
        }
    }

    /**
     * Traces a straight ray along the player's view, draws it with heart particles, and charms the
     * nearest non-allied living entity it crosses; at evolution 3 or higher it also spawns the
     * spreading ring.
     */
    private static void shootLoveRay(ServerLevel world, ServerPlayer player, int lvl, int evo) {
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5F, 2.0F);

        Vec3 look = player.getLookAngle();
        // The ray starts one block in front of the eyes and runs 25 blocks further, ending early
        // at the first solid block; fluids do not stop it.
        Vec3 start = player.getEyePosition().add(look.scale(1.0));
        double maxDist = 25.0;
        Vec3 end = start.add(look.scale(maxDist));

        HitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.getType() != HitResult.Type.MISS) end = blockHit.getLocation();

        LivingEntity hitTarget = null;
        double closestDist = Double.MAX_VALUE;
        // Entities are pre-filtered by a box around the whole segment, grown by one block so
        // targets beside the line are not dropped.
        AABB rayBox = new AABB(start, end).inflate(1.0);

        for (Entity e : world.getEntities(player, rayBox)) {
            if (e instanceof LivingEntity target && target.isAlive() && target != player && !isAlly(target, player)) {
                // Each target's hitbox is widened by half a block before the segment is tested
                // against it, which makes the ray easier to land.
                AABB targetBox = target.getBoundingBox().inflate(0.5);
                if (targetBox.clip(start, end).isPresent()) {
                    // The nearest candidate wins, compared by squared distance from the ray start
                    // to the target's feet.
                    double dist = start.distanceToSqr(target.position());
                    if (dist < closestDist) { closestDist = dist; hitTarget = target; }
                }
            }
        }

        // Particles run to the hit target's eyes, or to the ray end when nothing was hit. Example:
        // a target 10 blocks away gets hearts at d = 0, 0.5, up to 9.5, twenty in all.
        double actualDist = Math.sqrt(start.distanceToSqr(hitTarget != null ? hitTarget.getEyePosition() : end));
        for (double d = 0; d < actualDist; d += 0.5) {
            Vec3 pPos = start.add(look.scale(d));
            LostSagaParticleHelper.force(world, ParticleTypes.HEART, pPos.x, pPos.y, pPos.z, 1, 0.1, 0.1, 0.1, 0.0);
        }

        if (hitTarget != null) {
            int effectiveLvl = Math.max(1, lvl);
            // Charm duration grows from 140 ticks (7 s) at level 1 to 300 ticks (15 s) at level
            // 30. Level 15 gives 140 + round(14*160/29) = 140 + 77 = 217 ticks.
            int durTicks = 140 + Math.round(((effectiveLvl - 1) * 160.0f) / 29.0f);
            applyCharm(hitTarget, player, durTicks, lvl, evo);
            if (evo >= 3) spawnLoveRing(world, hitTarget, player, durTicks, lvl, evo);
        }
    }

    /**
     * Writes the full charm state into the target's persistent data, and the entity tick handler
     * does the rest. Calling it on a target that is already charmed restarts its timer and
     * resilience.
     */
    private static void applyCharm(LivingEntity target, ServerPlayer owner, int durTicks, int lvl, int evo) {
        CompoundTag nbt = target.getPersistentData();
        nbt.putInt("SucLoveTimer", durTicks);
        nbt.putInt("SucLvl", lvl);
        nbt.putInt("SucEvo", evo);
        nbt.putUUID("SucOwner", owner.getUUID());

        // Resilience is the number of incoming hits that ends the charm: 1 at evolution 0, 2 at
        // evolution 1, and 3 at evolution 2 or more.
        int resilience = 1;
        if (evo == 1) resilience = 2;
        if (evo >= 2) resilience = 3;
        nbt.putInt("SucResilience", resilience);
        // Any old pairing is dropped so the target looks for a fresh partner under the new charm.
        nbt.remove("SucPartner");
        // Clearing the mob's target stops an attack it had already begun.
        if (target instanceof Mob mob) mob.setTarget(null);
        target.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.HOSTILE, 1.0F, 1.5F);
    }

    /**
     * Spawns an item display above the first target with its transform scale set to zero, tagged
     * for onRingTick and carrying the charm parameters it passes on.
     */
    private static void spawnLoveRing(ServerLevel world, LivingEntity centerHit, ServerPlayer owner, int durTicks, int lvl, int evo) {
        Display.ItemDisplay ring = EntityType.ITEM_DISPLAY.create(world);
        if (ring != null) {
            ring.setPos(centerHit.getX(), centerHit.getY() + 1.0, centerHit.getZ());
            // The entity is saved to NBT, given the zero-scale transform, and reloaded, so the
            // transform is set through the normal entity-loading path.
            CompoundTag t = new CompoundTag(); ring.saveWithoutId(t);
            CompoundTag transform = new CompoundTag(); transform.putFloat("scale", 0.0f); t.put("transform", transform);
            ring.load(t);
            ring.addTag("suc_love_ring");
            ring.getPersistentData().putUUID("OwnerUUID", owner.getUUID());
            // Forty ticks of life give four charm pulses, at 40, 30, 20 and 10 remaining.
            ring.getPersistentData().putInt("RingLife", 40);
            ring.getPersistentData().putInt("SucDur", durTicks);
            ring.getPersistentData().putInt("SucLvl", lvl);
            ring.getPersistentData().putInt("SucEvo", evo);
            world.addFreshEntity(ring);
        }
    }

    /**
     * Runs after every entity tick, but returns at once for anything other than a tagged love ring
     * on the server.
     */
    @SubscribeEvent
    public static void onRingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Display.ItemDisplay ring)) return;
        if (!ring.getTags().contains("suc_love_ring")) return;
        if (ring.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) ring.level();
        CompoundTag data = ring.getPersistentData();
        int life = data.getInt("RingLife");
        // The ring removes itself on the tick after its counter reaches zero.
        if (life <= 0) { ring.discard(); return; }
        data.putInt("RingLife", life - 1);
        double radius = 6.0;
        // Draws 36 hearts, one every 10 degrees, on a 6-block circle at the ring's height on each
        // tick.
        for (int i = 0; i < 360; i += 10) {
            double rad = Math.toRadians(i);
            LostSagaParticleHelper.force(world, ParticleTypes.HEART, ring.getX() + Math.cos(rad) * radius, ring.getY(), ring.getZ() + Math.sin(rad) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Charm pulses happen every 10 ticks and only while the owner is online, because the owner
        // is needed for charm ownership and ally checks.
        if (life % 10 == 0) {
            Player owner = world.getPlayerByUUID(data.getUUID("OwnerUUID"));
            if (owner instanceof ServerPlayer sOwner) {
                // The search box is the ring's own box grown by the radius, so it is square and
                // reaches past the drawn circle.
                AABB area = ring.getBoundingBox().inflate(radius);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);
                for (LivingEntity t : targets) {
                    if (!isAlly(t, sOwner)) {
                        // Already charmed entities are skipped, so a pulse never restarts an
                        // existing charm. Players not allied to the owner can be charmed too.
                        if (t.getPersistentData().getInt("SucLoveTimer") <= 0) {
                            applyCharm(t, sOwner, data.getInt("SucDur"), data.getInt("SucLvl"), data.getInt("SucEvo"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances every charmed living entity once per tick on the server. It counts the timer down,
     * shows a heart every 10 ticks, manages pairing, and ends the charm with a heartbreak.
     */
    @SubscribeEvent
    public static void onEntityTickTarget(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        if (target.level().isClientSide()) return;
        CompoundTag nbt = target.getPersistentData();
        int loveTimer = nbt.getInt("SucLoveTimer");
        // Uncharmed entities read 0 here and skip all work.
        if (loveTimer > 0) {
            nbt.putInt("SucLoveTimer", loveTimer - 1);
            ServerLevel world = (ServerLevel) target.level();
            int evo = nbt.getInt("SucEvo");
            int lvl = nbt.getInt("SucLvl");
            if (loveTimer % 10 == 0) LostSagaParticleHelper.force(world, ParticleTypes.HEART, target.getX(), target.getY() + target.getBbHeight() + 0.3, target.getZ(), 1, 0.3, 0.3, 0.3, 0.0);

            // A charmed player is not steered here; it only seeks one nearby non-player partner,
            // and stops searching once SucPartner is set.
            if (target instanceof ServerPlayer sPlayer) {
                if (!nbt.contains("SucPartner")) {
                    double searchRadius = 15.0;
                    AABB searchBox = sPlayer.getBoundingBox().inflate(searchRadius);
                    Player owner = world.getPlayerByUUID(nbt.getUUID("SucOwner"));
                    // Candidates must be alive, not players, not charmed, free of both summon
                    // flags, and not allied to the owner; with the owner offline, isAlly excludes
                    // nothing.
                    List<LivingEntity> potentials = world.getEntitiesOfClass(LivingEntity.class, searchBox, e ->
                            e.isAlive() && !(e instanceof Player) && e.getPersistentData().getInt("SucLoveTimer") <= 0 && !e.getPersistentData().getBoolean("IsPlayerSummon") && !e.getPersistentData().getBoolean("IsBugsSummon") && !isAlly(e, owner)
                    );
                    if (!potentials.isEmpty()) {
                        LivingEntity simp = potentials.get(RANDOM.nextInt(potentials.size()));
                        // The partner receives the same remaining time as the player. If the owner
                        // is offline, the charmed player is recorded as the owner of the partner's
                        // charm.
                        if (owner instanceof ServerPlayer sOwner) applyCharm(simp, sOwner, loveTimer, lvl, evo);
                        else applyCharm(simp, sPlayer, loveTimer, lvl, evo); // Fallback
                        // The link is stored on both sides so that either side's heartbreak can
                        // reach the other.
                        nbt.putUUID("SucPartner", simp.getUUID());
                        simp.getPersistentData().putUUID("SucPartner", sPlayer.getUUID());
                    }
                }
            } else if (target instanceof Mob mob) {
                // Clearing the target every tick keeps the mob from picking a fight while charmed.
                mob.setTarget(null);
                if (nbt.contains("SucPartner")) {
                    Entity partner = world.getEntity(nbt.getUUID("SucPartner"));
                    // A partner that is missing, dead or no longer charmed has its link dropped,
                    // and the search branch runs on the next tick.
                    if (partner instanceof LivingEntity p && p.isAlive() && p.getPersistentData().getInt("SucLoveTimer") > 0) {
                        // The mob walks toward its partner until it is within 1.5 blocks, faster
                        // when the partner is a player (1.6) than otherwise (1.2), and stops once
                        // close.
                        if (mob.distanceTo(p) > 1.5) {
                            double speedBoost = (p instanceof Player) ? 1.6 : 1.2;
                            mob.getNavigation().moveTo(p, speedBoost);
                        } else mob.getNavigation().stop();
                    } else nbt.remove("SucPartner");
                } else {
                    double searchRadius = 15.0;
                    AABB searchBox = mob.getBoundingBox().inflate(searchRadius);
                    Player owner = world.getPlayerByUUID(nbt.getUUID("SucOwner"));
                    // Unlike the player branch, the summon flags are not checked here, only
                    // isAlly; the mob itself is excluded.
                    List<LivingEntity> potentials = world.getEntitiesOfClass(LivingEntity.class, searchBox, e ->
                            e != mob && !(e instanceof Player) && e.isAlive() && e.getPersistentData().getInt("SucLoveTimer") <= 0 && !isAlly(e, owner)
                    );
                    if (!potentials.isEmpty()) {
                        LivingEntity newPartner = potentials.get(RANDOM.nextInt(potentials.size()));
                        // Without an online owner no partner is charmed, and the search repeats
                        // every tick until an owner is found or the charm ends.
                        if (owner instanceof ServerPlayer sOwner) {
                            applyCharm(newPartner, sOwner, loveTimer, lvl, evo);
                            nbt.putUUID("SucPartner", newPartner.getUUID());
                            newPartner.getPersistentData().putUUID("SucPartner", mob.getUUID());
                        }
                    }
                }
            }
            // Uses the value read before the decrement, so the heartbreak runs once, as the timer
            // goes from 1 to 0.
            if (loveTimer == 1) executeHeartbreak(world, target, lvl);
        }
    }

    /**
     * Cancels any damage whose source entity is a charmed living entity, so charmed attackers deal
     * nothing while the charm lasts.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (attacker.getPersistentData().getInt("SucLoveTimer") > 0) event.setCanceled(true);
        }
    }

    /**
     * Each incoming hit on a charmed entity spends one resilience point, and the last point ends
     * the charm early with a heartbreak. Example: evolution 1 stores 2, the first hit leaves 1,
     * and the second triggers the heartbreak.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        CompoundTag nbt = victim.getPersistentData();
        if (nbt.getInt("SucLoveTimer") > 0 && !victim.level().isClientSide()) {
            int res = nbt.getInt("SucResilience");
            res--;
            if (res <= 0) {
                int lvl = nbt.getInt("SucLvl");
                // The timer is zeroed before the heartbreak, whose own hurt call raises this event
                // again. With the timer at 0, that second pass does nothing, and the tick handler
                // stops seeing the charm.
                nbt.putInt("SucLoveTimer", 0);
                executeHeartbreak((ServerLevel) victim.level(), victim, lvl);
            } else {
                nbt.putInt("SucResilience", res);
            }
        }
    }

    /**
     * Ends a charm: it cuts the partner's charm short, plays effects, deals level-scaled damage
     * with a small random launch, and removes every charm key from the target.
     */
    private static void executeHeartbreak(ServerLevel world, LivingEntity target, int lvl) {
        CompoundTag nbt = target.getPersistentData();
        if (nbt.contains("SucPartner")) {
            Entity partner = world.getEntity(nbt.getUUID("SucPartner"));
            // Setting the partner's timer to 1 makes its next tick run its own heartbreak, so one
            // break takes down both entities in the pair. Partners at 1 or below are left as they
            // are.
            if (partner instanceof LivingEntity p && p.isAlive() && p.getPersistentData().getInt("SucLoveTimer") > 1) {
                p.getPersistentData().putInt("SucLoveTimer", 1);
            }
        }
        LostSagaParticleHelper.force(world, ParticleTypes.ANGRY_VILLAGER, target.getX(), target.getY() + target.getBbHeight(), target.getZ(), 15, 0.5, 0.5, 0.5, 0.0);
        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 1.5F);
        world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.0F, 0.8F);

        int effectiveLvl = Math.max(1, lvl);
        // Damage grows from 10 at level 1 to 40 at level 30; level 15 gives 10 + 14*30/29, about
        // 24.48. The tooltip shows the same curve.
        float baseDmg = 10.0f + (effectiveLvl - 1) * 30.0f / 29.0f;
        Player owner = null;
        // With the owner offline or the key absent, damage is unscaled and comes from a generic
        // source.
        if (nbt.contains("SucOwner")) owner = world.getPlayerByUUID(nbt.getUUID("SucOwner"));

        float finalDmg = owner != null ? baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(owner)) : baseDmg;
        // Resetting invulnerability time lets this hit land even just after other damage.
        target.invulnerableTime = 0;
        target.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().generic(), finalDmg);
        target.setDeltaMovement(target.getDeltaMovement().add((RANDOM.nextDouble() - 0.5) * 0.5, 0.5, (RANDOM.nextDouble() - 0.5) * 0.5));
        // Flags the velocity change for sending to clients so the launch shows up.
        target.hurtMarked = true;

        // With every charm key gone, getInt reads 0 afterwards, and the tick and damage handlers
        // stop treating the entity as charmed.
        nbt.remove("SucLoveTimer");
        nbt.remove("SucPartner");
        nbt.remove("SucResilience");
        nbt.remove("SucLvl");
        nbt.remove("SucEvo");
        nbt.remove("SucOwner");
    }

    // --- TOOLTIP ---
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SuccubusTooltip {
        /**
         * Lowest priority makes this run after other tooltip listeners, so its name replacement
         * and slot-line removal apply to their output.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.SUCCUBUS_COSTUME.get()) {
                // Reads the same keys as the server side, defaulting to 0. The formulas below
                // repeat those in castSkill, shootLoveRay and executeHeartbreak, so the tooltip
                // matches the skill.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);

                // When the event has no player attached, CDR and damage bonus both count as 0.
                float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
                float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;

                // Ticks are divided by 20 to give seconds; level 1 shows a 7 s duration and a 30 s
                // cooldown before CDR.
                float durSec = (140.0f + Math.round(((effectiveLvl - 1) * 160.0f) / 29.0f)) / 20.0f;
                float rawCdSec = (600.0f - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                float rawDmg = 10.0f + (effectiveLvl - 1) * 30.0f / 29.0f;
                float finalDmg = rawDmg * (1.0f + bonusDmg);

                // Values are shown to one decimal place with a ".0" removed, so 7.0 shows as "7"
                // while 10.9 stays "10.9".
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                // Percentages are truncated to whole numbers and shown only when above zero.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                Component iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:succubus_costume")).withColor(0xFFFFFF));
                String nameColor = evo > 0 ? "§d" : "§e";
                // Evolution 1 shows I, 2 shows II, and any higher value shows III.
                String evoName = evo > 0 ? " Evolution " + (evo == 1 ? "I" : evo == 2 ? "II" : "III") : "";

                // Replaces the first tooltip line, the item name, with the icon and a name
                // carrying level and evolution.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Succubus Costume +" + lvl + evoName)));

                // Slot lines from other sources are removed before this handler inserts its own.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";
                // Lines are inserted from index 1 onward, so they sit directly under the name and
                // ahead of any remaining lines.
                int i = 1;

                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                // Shows the raw gear level, not the armour bonus that onPlayerTick actually
                // applies.
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad)); // Spacer

                event.getToolTip().add(i++, Component.literal("§fCast: Throw love for make entity love each other"));

                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

                event.getToolTip().add(i++, Component.literal(""));
                // Shift is checked each time the tooltip is built, so holding it swaps the hint
                // line for the evolution details.
                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I : Charm Resilience x2"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II : Charm Resilience x3"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : Creates Ring of Infatuation (AoE spread)"));
                } else { event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]")); }
            }
        }
    }
}
