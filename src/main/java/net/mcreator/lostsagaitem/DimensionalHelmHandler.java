/*
 * Runs a helmet skill in three stages. A cast picks a point: the nearest non-allied living entity
 * on the player's look ray, or else the first block hit within a level-scaled range. It then
 * spends gauge and stores that point, a 40-tick countdown and a cooldown in the player's
 * persistent data. Each server player tick counts the cooldown down, keeps a level-scaled speed
 * modifier while the helmet is active, draws a rising particle ring, and at zero tags non-allies
 * near the point with a capture timer and owner UUID. Each entity tick then steps tagged entities
 * through rise, vanish, hold, reappear-beside-owner and fall phases. A login hook and a client
 * tooltip reuse the stored cooldown and the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class DimensionalHelmHandler {
    /**
     * Capture timer values, counting down from 30. Above 20 the victim rises, at 20 it vanishes,
     * from 19 to 11 it is held, at 10 it reappears, from 9 to 1 it falls, and at 0 the tags are
     * cleared.
     */
    private static final int PHASE_RISE_START = 30;
    private static final int PHASE_VANISH     = 20;
    private static final int PHASE_APPEAR     = 10;

    /**
     * RGB components run from 0 to 1, and the last argument is the particle size; the ring and the
     * capture bursts share these colors.
     */
    private static final DustParticleOptions DUST_BLUE      = new DustParticleOptions(new Vector3f(0.0f, 0.5f, 1.0f), 1.4f);
    private static final DustParticleOptions DUST_CYAN      = new DustParticleOptions(new Vector3f(0.0f, 0.9f, 1.0f), 1.2f);
    private static final DustParticleOptions DUST_DEEP_BLUE = new DustParticleOptions(new Vector3f(0.1f, 0.3f, 0.9f), 1.6f);
    private static final DustParticleOptions DUST_ICE       = new DustParticleOptions(new Vector3f(0.4f, 0.95f, 1.0f), 1.0f);

    /**
     * Decides who the skill skips. A null owner means nothing counts as an ally, and the checks
     * run in order, so the first match wins.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        // 1. Jugador dueño
        if (e == owner) return true;
        // 2. Otros jugadores con scoreboard team
        if (e instanceof Player p) return owner.isAlliedTo(p);
        // 3. Mobs domesticados (wolf, parrot, cat, etc.)
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable
                && tamable.isOwnedBy(owner)) return true;
        // 4. ArmorStand cuenta como aliado
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        // 5. Mobs invocados (LivingEntity con OwnerUUID)
        net.minecraft.resources.ResourceLocation entityId =
            BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        // The path is only used for the "summon" substring test; the UUID keys are read from the
        // entity's persistent data, not its saved entity NBT.
        String pathLower = entityId.getPath().toLowerCase();
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        // Entidades invocadas (cualquier path con "summon")
        if (pathLower.contains("summon")) {
            // An entity counts as an ally when either stored UUID equals the owner's UUID.
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }
        // 6. NBT genérico
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Only a living server player who is not already casting gets past here, and everything else
     * runs only if the Curios filter reports an active helmet.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player && player.isAlive() && !player.level().isClientSide()))
            return;
        if (GlobalCastHandler.isCasting(player)) return;

        // ── 1. CHEQUEO PRINCIPAL DE CURIOSAPI ───────────────────────────────
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DIMENSIONAL_HELM.get())
            .ifPresent(result -> {

            CompoundTag nbt = player.getPersistentData();
            // The cooldown is kept in ticks and counted down by onPlayerTick; any positive value
            // stops the cast before range, target or gauge are looked at.
            if (nbt.getInt("DimHelm_CD") > 0) return;

            ServerLevel world = (ServerLevel) player.level();

            // ── 2. LECTURA DEL NIVEL ──
            CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA)
                                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag()
                                    : new CompoundTag();

            // A missing GearLevel reads as 0, and max(1, lvl) makes levels 0 and 1 behave the
            // same.
            int lvl = itemTag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Example: level 1 gives rawCd 600 ticks and range 24; level 30 gives 600 - round(29 *
            // 6.8965516) = 400 ticks and range 24 + 29 * 3.5862 = 128. A cdr of 0.25 at level 1
            // gives 450 ticks.
            int rawCd = 600 - Math.round((effectiveLvl - 1) * 6.8965516f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));
            double maxRange = 24.0 + (effectiveLvl - 1) * 3.586206896551724;

            // ── 3. MIRA LÁSER ──
            Vec3 start = player.getEyePosition();
            // The ray segment ends maxRange blocks along the look direction from the eyes.
            Vec3 end   = start.add(player.getLookAngle().scale(maxRange));

            LivingEntity lockedTarget = null;
            double closestDist = Double.MAX_VALUE;

            // Candidates come from the player's box grown by maxRange. Each living non-ally whose
            // box, grown by 0.5, crosses the segment is ranked by squared distance to the player's
            // feet, and the nearest one wins.
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(maxRange))) {
                if (e == player || !e.isAlive() || isAlly(e, player)) continue;
                if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                    double dist = player.distanceToSqr(e);
                    if (dist < closestDist) {
                        closestDist = dist;
                        lockedTarget = (LivingEntity) e;
                    }
                }
            }

            Vec3 finalPos = null;
            if (lockedTarget != null) {
                finalPos = lockedTarget.position();
            } else {
                // With no entity on the ray, a collider-only block trace that ignores fluids is
                // used; a miss ends the cast with no gauge, cooldown or state spent.
                net.minecraft.world.phys.BlockHitResult hit = world.clip(new net.minecraft.world.level.ClipContext(
                    start, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
                if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) return;
                finalPos = hit.getLocation();
            }
            // ── COSTO DE GAUGE ──
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // onPlayerTick reads these keys: the active flag, the 40-tick countdown and the target
            // point. The cooldown is also pushed to the vanilla item cooldown so the hotbar shows
            // it.
            nbt.putBoolean("DimHelm_Active", true);
            nbt.putInt("DimHelm_Ticks", 40);
            nbt.putDouble("DimHelm_TargetX", finalPos.x);
            nbt.putDouble("DimHelm_TargetY", finalPos.y);
            nbt.putDouble("DimHelm_TargetZ", finalPos.z);
            nbt.putInt("DimHelm_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.DIMENSIONAL_HELM.get(), cdTicks);
            LsmcsumdoneAniProcedure.execute(player);
            GlobalCastHandler.lockPlayerCast(player, 10);

            // A null player argument means every nearby player hears the sound at the target
            // point, the caster included.
            world.playSound(null, finalPos.x, finalPos.y, finalPos.z, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 1.2f, 2.0f);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Everything below runs on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // The cooldown counts down every tick whether or not the helmet is worn.
        int cd = nbt.getInt("DimHelm_CD");
        if (cd > 0) nbt.putInt("DimHelm_CD", cd - 1);

        // ── BONUS DE VELOCIDAD ──
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed ID lets the same modifier be found, replaced or removed on each tick.
        ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "dimensional_helm_speed");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DIMENSIONAL_HELM.get())
            .ifPresentOrElse(r -> {
                // Example: level 5 gives 0.05 with ADD_MULTIPLIED_BASE, which is 5% of base
                // movement speed.
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                        ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                double speedBonus = effectiveLvl * 0.01;
                if (speedAttr != null) {
                    AttributeModifier mod = speedAttr.getModifier(idSpeed);
                    // The modifier is rebuilt only when it is missing or its amount differs by
                    // more than 0.001, so a level change takes effect without re-adding it every
                    // tick. Transient modifiers are not saved with the player.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(idSpeed);
                        speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }, () -> {
                // Removing the helmet removes the bonus on the next tick.
                if (speedAttr != null && speedAttr.hasModifier(idSpeed))
                    speedAttr.removeModifier(idSpeed);
            });

        // The ring and capture code below runs only while a cast is pending.
        if (!nbt.getBoolean("DimHelm_Active")) return;

        int ticks = nbt.getInt("DimHelm_Ticks");
        Vec3 targetPos = new Vec3(
                nbt.getDouble("DimHelm_TargetX"),
                nbt.getDouble("DimHelm_TargetY"),
                nbt.getDouble("DimHelm_TargetZ"));

        // The countdown runs from 40 to 0: ticks 40 gives progress 0, 20 gives 0.5, and 0 gives 1,
        // so the ring climbs from the target's height to 12 blocks above it.
        float progress = (40 - ticks) / 40.0f;
        double curtainY = targetPos.y + progress * 12.0;

        // 120 points sit 3 degrees apart on a radius-10 circle, with colors cycling blue, cyan and
        // deep blue by index mod 3.
        int pointCount = 120;
        for (int i = 0; i < pointCount; i++) {
            double angle = Math.toRadians((360.0 / pointCount) * i);
            double px = targetPos.x + Math.cos(angle) * 10.0;
            double pz = targetPos.z + Math.sin(angle) * 10.0;
            DustParticleOptions col = (i % 3 == 0) ? DUST_BLUE : (i % 3 == 1) ? DUST_CYAN : DUST_DEEP_BLUE;
            world.sendParticles(col, px, curtainY, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // The second ring, 0.4 below, starts once the curtain is more than 0.5 up. At ticks 39 it
        // is 0.3 up, so nothing is drawn; from ticks 38 it is 0.6 up.
        if (curtainY > targetPos.y + 0.5) {
            for (int i = 0; i < 60; i++) {
                double angle = Math.toRadians(i * 6.0);
                double px = targetPos.x + Math.cos(angle) * 10.0;
                double pz = targetPos.z + Math.sin(angle) * 10.0;
                DustParticleOptions col = (i % 2 == 0) ? DUST_ICE : DUST_DEEP_BLUE;
                world.sendParticles(col, px, curtainY - 0.4, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // The box is 20 by 20 around the target and runs from 1 below to 13 above it, covering the
        // ring's 12-block climb. Its corners reach past the radius-10 ring.
        if (ticks <= 0) {
            double hh = 10.0;
            AABB pullArea = new AABB(targetPos.x - hh, targetPos.y - 1.0, targetPos.z - hh,
                                     targetPos.x + hh, targetPos.y + 13.0, targetPos.z + hh);

            // Allies of the caster, the caster included, are filtered out again at the moment of
            // capture.
            List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, pullArea,
                    e -> e.isAlive() && !isAlly(e, player));

            // Each victim gets timer 30 and the caster's UUID for onEntityTick; an entity that is
            // already captured restarts at 30.
            for (LivingEntity victim : victims) {
                CompoundTag vData = victim.getPersistentData();
                vData.putInt("DimCaptured", PHASE_RISE_START);
                vData.putUUID("DimOwner", player.getUUID());
            }
            // Clearing the flag stops the ring on the following ticks.
            nbt.putBoolean("DimHelm_Active", false);
        } else {
            nbt.putInt("DimHelm_Ticks", ticks - 1);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs for every living entity on each server tick, so untagged entities leave at the
        // contains check.
        if (!(event.getEntity() instanceof LivingEntity victim) || victim.level().isClientSide()) return;
        CompoundTag vData = victim.getPersistentData();
        if (!vData.contains("DimCaptured")) return;

        int timer = vData.getInt("DimCaptured");
        ServerLevel world = (ServerLevel) victim.level();

        // A timer without an owner UUID is dropped at once.
        if (!vData.contains("DimOwner")) {
            vData.remove("DimCaptured");
            return;
        }
        // The owner is null when that player is not in this level. Only the appear phase uses the
        // owner, so the other phases still run.
        Player owner = world.getPlayerByUUID(vData.getUUID("DimOwner"));

        // Over timers 30 to 21 (10 ticks) the victim floats up at 0.22 per tick. hurtMarked makes
        // the server resend the new motion to clients.
        if (timer > PHASE_VANISH) {
            victim.setNoGravity(true);
            victim.setDeltaMovement(0.0, 0.22, 0.0);
            victim.hurtMarked = true;
            world.sendParticles(DUST_BLUE, victim.getX(), victim.getY() + 1.0, victim.getZ(), 3, 0.3, 0.4, 0.3, 0.0);
            world.sendParticles(DUST_CYAN, victim.getX(), victim.getY() + 0.5, victim.getZ(), 2, 0.2, 0.3, 0.2, 0.0);
            vData.putInt("DimCaptured", timer - 1);

        } else if (timer == PHASE_VANISH) {
            victim.setDeltaMovement(0.0, 0.0, 0.0);
            victim.setNoGravity(true);
            victim.setInvisible(true);
            double vx = victim.getX(), vy = victim.getY() + 1.0, vz = victim.getZ();
            world.sendParticles(ParticleTypes.SONIC_BOOM, vx, vy, vz, 1, 0.0, 0.0, 0.0, 0.0);
            world.sendParticles(DUST_BLUE, vx, vy, vz, 30, 0.5, 0.5, 0.5, 0.0);
            world.sendParticles(DUST_CYAN, vx, vy, vz, 20, 0.4, 0.4, 0.4, 0.0);
            world.sendParticles(DUST_DEEP_BLUE, vx, vy, vz, 15, 0.6, 0.6, 0.6, 0.0);
            world.sendParticles(DUST_ICE, vx, vy, vz, 10, 0.3, 0.3, 0.3, 0.0);
            world.playSound(null, vx, vy, vz, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 1.3f);
            vData.putInt("DimCaptured", timer - 1);

        } else if (timer > PHASE_APPEAR) {
            victim.setDeltaMovement(0.0, 0.0, 0.0);
            victim.setNoGravity(true);
            vData.putInt("DimCaptured", timer - 1);

        } else if (timer == PHASE_APPEAR) {
            if (owner != null && owner.isAlive()) {
                double angle = Math.random() * Math.PI * 2;
                double dist = 3.0 + Math.random() * 1.5;
                double tx = owner.getX() + Math.cos(angle) * dist;
                double tz = owner.getZ() + Math.sin(angle) * dist;
                double ty = owner.getY() + 5.0;
                victim.teleportTo(tx, ty, tz);
                victim.setInvisible(false);
                victim.setNoGravity(false);
                victim.setDeltaMovement(0.0, -0.3, 0.0);
                world.sendParticles(ParticleTypes.SONIC_BOOM, tx, ty + 0.5, tz, 1, 0.0, 0.0, 0.0, 0.0);
                world.sendParticles(DUST_BLUE, tx, ty + 0.5, tz, 25, 0.5, 0.5, 0.5, 0.0);
                world.sendParticles(DUST_CYAN, tx, ty + 0.5, tz, 18, 0.4, 0.5, 0.4, 0.0);
                world.sendParticles(DUST_ICE, tx, ty + 0.5, tz, 12, 0.3, 0.4, 0.3, 0.0);
                world.sendParticles(DUST_DEEP_BLUE, tx, ty + 0.5, tz, 10, 0.6, 0.5, 0.6, 0.0);
                world.playSound(null, tx, ty, tz, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.8f, 0.7f);
            }
            vData.putInt("DimCaptured", timer - 1);

        } else if (timer > 0) {
            victim.setNoGravity(false);
            vData.putInt("DimCaptured", timer - 1);

        } else {
            victim.setNoGravity(false);
            victim.setInvisible(false);
            vData.remove("DimCaptured");
            vData.remove("DimOwner");
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Copies the stored remaining ticks onto the item cooldown so the hotbar overlay matches
        // the stored cooldown after login.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int cd = player.getPersistentData().getInt("DimHelm_CD");
        if (cd > 0)
            player.getCooldowns().addCooldown(LostSagaItemModItems.DIMENSIONAL_HELM.get(), cd);
    }

    /**
     * Client-side listener at LOWEST priority, so it runs after higher-priority listeners and
     * rewrites the lines they left.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DimHelmTooltip {
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            // Only the Dimensional Helm's tooltip is changed.
            if (stack.getItem() != LostSagaItemModItems.DIMENSIONAL_HELM.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl    = tag.getInt("GearLevel");
            int evo    = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Quitar línea de Stats previa
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // CDR
            float cdr = (event.getEntity() instanceof Player p)
                ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;

            // Rango
            double range = 24.0 + (effectiveLvl - 1) * 3.586206896551724;
            // Uses the same range and cooldown formulas as executeServerSkill.
            int rangeText = (int) Math.round(range);

            // Cooldown final
            float rawCdSec   = (600 - Math.round((effectiveLvl - 1) * 6.8965516f)) / 20.0f;
            // Example: level 1 with cdr 0.25 gives 30 s * 0.75 = 22.5, shown as "22.5s (-25%)".
            // Level 30 with no cdr gives 20.0, shown as "20".
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float cdRounded  = Math.round(finalCdSec * 10f) / 10f;
            String cdText    = String.valueOf(cdRounded).endsWith(".0")
                    ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
            // The cdr percentage is truncated, not rounded.
            String cdrText   = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            // Tooltip principal

            // Slot JUSTO después del nombre
            String pad = "§r         ";
            // Insertion starts at index 1, so the new lines go in order right after the name and
            // push the existing lines down.
            int i = 1;
            // The icon is a single glyph drawn from the helmet's custom font resource, in white.
            MutableComponent iconComp = Component.literal("\ue001")
                .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:dimensional_helm"))
                                 .withColor(0xFFFFFF));
            if (evo > 0) {
                // Evolution 1 shows I, 2 shows II, and any other positive value shows III.
                String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                // Index 0 is replaced, swapping the default name line for the icon plus the level
                // text.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dDimensional Helm +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDimensional Helm +" + lvl)));
            }
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // The displayed speed matches the percent bonus applied in onPlayerTick.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Create circle area to teleport target into player"));
            event.getToolTip().add(i++, Component.literal(" §7RANGE: " + rangeText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
