/*
 * Gives a helmet item two effects: a passive movement-speed bonus scaled by its gear level, and a
 * cast skill that sends out a growing sphere which strikes non-allied living entities it sweeps
 * over. castSkill checks the guards and seeds the player's persistent data with an active flag, a
 * starting radius, a per-cast UUID and a cooldown counter. The server player tick then grows the
 * sphere by one step per tick, draws its shell and damages targets in a band around its surface
 * until the radius passes the maximum. The same tick counts the cooldown down, and it drops the
 * bonus and cancels any running sphere once the item is no longer found active. A nested
 * client-side listener rewrites the item's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DevkAfroHandler {

    /**
     * Fixed modifier id lets the tick handler find, compare and replace its own speed modifier
     * instead of stacking a new one each tick.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "devk_afro_speed");
    /**
     * 20 ticks, which is the "1s" shown in the tooltip.
     */
    private static final int CD_TICKS = 20;
    private static final float SPHERE_DAMAGE = 999999f;
    private static final double MAX_RANGE = 12.0;
    /**
     * Growth per tick: from the starting 0.25 the radius runs 1.0, 1.75, … and first reaches 12.25
     * on the 16th tick, which ends the sphere.
     */
    private static final double RADIUS_STEP = 0.75;
    private static final double GAUGE_COST = 0.00;

    private static final net.minecraft.core.particles.DustParticleOptions WHITE_DUST = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0f, 1.0f, 1.0f), 1.35f);
    private static final net.minecraft.core.particles.DustParticleOptions PALE_DUST = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.75f, 0.90f, 1.0f), 1.10f);

    /**
     * Decides which entities the sphere skips. With a null owner every entity counts as a target.
     * The owner itself, players allied to the owner, tamed animals owned by the owner and armor
     * stands are allies. Any other entity is an ally only if one of its persistent-data keys
     * "OwnerUUID", "SummonMasterUUID" or "Master" holds the owner's UUID.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        
        // Lower-cased registry path of the entity type, used only to pick out entities with
        // "summon" but not "boss" in it.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        
        // Logika Cerdas: Bedakan Antara Summon Biasa dan Summon Boss!
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            // Jika ini Summon biasa, abaikan tuduhan "Boss" dan periksa komponen UUID pemilik saja
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        // Pengecekan UUID standar untuk entitas pasif / ally script lain
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        
        return false;
    }


    /**
     * Entry point for callers holding a plain Player; anything that is not a ServerPlayer, such as
     * a client-side player, is ignored.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) {
            castSkill(player);
        }
    }

    /**
     * Starts a cast only if the player is alive on the server, no global cast is in progress, the
     * item is found active, the cooldown counter is zero and no sphere is already expanding.
     */
    public static void castSkill(ServerPlayer player) {
        if (!player.isAlive() || player.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEVK_AFRO.get()).ifPresent(result -> {
            CompoundTag data = player.getPersistentData();

            if (data.getInt("DevkAfro_CD") > 0) return;

            if (data.getBoolean("DevkAfroSphereActive")) return;

            // =========================================================================================
            // SERVER SIDE : Initialize, Set Cooldown, and Play Sounds
            // =========================================================================================
            data.putBoolean("DevkAfroSphereActive", true);
            // Starting radius; the tick adds RADIUS_STEP before drawing, so the first shell drawn
            // has radius 1.0.
            data.putDouble("DevkAfroSphereRadius", 0.25);
            // Fresh UUID per cast; targets are stamped with it so one cast damages each entity at
            // most once, while a later cast can hit it again.
            data.putUUID("DevkAfroSphereCastUUID", UUID.randomUUID());
            data.putInt("DevkAfro_CD", CD_TICKS);
            // The vanilla item cooldown only mirrors the counter for the player; the persistent
            // "DevkAfro_CD" value checked above is what actually gates casting.
            player.getCooldowns().addCooldown(LostSagaItemModItems.DEVK_AFRO.get(), CD_TICKS);

            ServerLevel world = player.serverLevel();
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.8f);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 1.2f);

            LostSagaParticleHelper.force(world, ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        });
    }

    /**
     * Rebuilds the item cooldown on login from the remaining ticks stored in persistent data, so
     * the displayed cooldown matches the counter that still gates casting.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("DevkAfro_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.DEVK_AFRO.get(), cd);
            }
        }
    }

    /**
     * Runs once per server player tick after the player updates. It first syncs or clears the
     * speed bonus, then counts the cooldown down, then advances any active sphere.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);

        // =========================================================================================
        // CHECK & UPDATE SPEED MODIFIER (HELMET)
        // =========================================================================================
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEVK_AFRO.get()).ifPresentOrElse(r -> {
            // Gear level comes from the stack's custom data tag; a stack without custom data
            // counts as level 0.
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Clamped to 0..30, at 1% each: level 30 gives 0.30 with ADD_MULTIPLIED_BASE, that is
            // +30% of base movement speed.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double speedBonus = passiveLvl * 0.01;

            if (speedAttr != null) {
                AttributeModifier mod = speedAttr.getModifier(SPEED_ID);
                // The modifier is replaced only when it is missing or its amount differs from the
                // wanted bonus by more than 0.001, so an unchanged level leaves the modifier in
                // place.
                if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                    speedAttr.removeModifier(SPEED_ID);
                    if (passiveLvl > 0) {
                        speedAttr.addTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }
        }, () -> {
            // With the item no longer active, the bonus is removed and a sphere still expanding is
            // cancelled at once; the cooldown counter is left to keep running.
            if (speedAttr != null && speedAttr.hasModifier(SPEED_ID)) {
                speedAttr.removeModifier(SPEED_ID);
            }
            data.putBoolean("DevkAfroSphereActive", false);
            data.remove("DevkAfroSphereRadius");
            data.remove("DevkAfroSphereCastUUID");
        });

        // =========================================================================================
        // TICK EXPANDING SPHERE & COOLDOWN
        // =========================================================================================
        int cd = data.getInt("DevkAfro_CD");
        // Counts down whether or not the item is worn, and before the sphere tick, so a 20-tick
        // cooldown outlasts the 16-tick sphere.
        if (cd > 0) data.putInt("DevkAfro_CD", cd - 1);

        if (data.getBoolean("DevkAfroSphereActive")) {
            tickExpandingSphere(player);
        }
    }

    /**
     * Grows the radius first, then draws and damages, then checks the end condition, so the final
     * 12.25-radius shell still hits targets before the sphere stops.
     */
    private static void tickExpandingSphere(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        CompoundTag data = player.getPersistentData();
        double radius = data.getDouble("DevkAfroSphereRadius") + RADIUS_STEP;
        data.putDouble("DevkAfroSphereRadius", radius);

        java.util.UUID castUUID;
        // If the cast UUID is missing, a new one is made and stored so the hit marks stay
        // consistent for the rest of this sphere.
        if (data.hasUUID("DevkAfroSphereCastUUID")) {
            castUUID = data.getUUID("DevkAfroSphereCastUUID");
        } else {
            castUUID = java.util.UUID.randomUUID();
            data.putUUID("DevkAfroSphereCastUUID", castUUID);
        }

        // The sphere is centred at the player's mid-height rather than at the feet.
        Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
        spawnSphereShell(world, center, radius);
        killTargetsInShell(world, player, center, radius, castUUID);

        if (radius >= MAX_RANGE) {
            data.putBoolean("DevkAfroSphereActive", false);
            data.remove("DevkAfroSphereRadius");
            data.remove("DevkAfroSphereCastUUID");
            world.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 1.7f);
        }
    }

    /**
     * Places 180 points on a golden-angle spiral: y steps evenly from 1 to −1, each point sits on
     * a ring of radius sqrt(1 − y²), and theta advances by the golden angle. This spreads the
     * points roughly evenly over the sphere before they are scaled by radius.
     */
    private static void spawnSphereShell(ServerLevel world, Vec3 center, double radius) {
        int points = 180;
        for (int i = 0; i < points; i++) {
            double y = 1.0 - (2.0 * i / (points - 1.0));
            double ring = Math.sqrt(Math.max(0.0, 1.0 - y * y));
            double theta = i * 2.399963229728653;
            double x = Math.cos(theta) * ring;
            double z = Math.sin(theta) * ring;

            double px = center.x + x * radius;
            double py = center.y + y * radius;
            double pz = center.z + z * radius;

            // Even points get white dust and odd points pale dust; every 9th point (20 in all)
            // adds an end rod and every 18th (10 in all) a poof.
            if (i % 2 == 0) { 
                LostSagaParticleHelper.force(world, WHITE_DUST, px, py, pz, 1, 0, 0, 0, 0); 
            } else { 
                LostSagaParticleHelper.force(world, PALE_DUST, px, py, pz, 1, 0, 0, 0, 0); 
            }
            
            if (i % 9 == 0) { 
                LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, px, py, pz, 1, 0, 0, 0, 0); 
            }
            if (i % 18 == 0) { 
                LostSagaParticleHelper.force(world, ParticleTypes.POOF, px, py, pz, 1, 0, 0, 0, 0); 
            }
        }

        // With radius 0.25 + 0.75k, (radius − 0.25) × 10 is 7.5k, cast to 7, 15, 22, 30, …, so the
        // chime plays on every second tick of expansion.
        if ((int) ((radius - 0.25) * 10.0) % 15 == 0) {
            world.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.45f, 1.6f);
        }
    }

    /**
     * Hits entities whose mid-height lies within 1.2 blocks of the current radius; at radius 3.25
     * the band is 2.05 to 4.45. The band is 2.4 wide against a 0.75 step, so bands overlap between
     * ticks, and the cast-UUID mark prevents repeat hits. The cube around the centre is only a
     * coarse pre-filter before the exact distance test.
     */
    private static void killTargetsInShell(ServerLevel world, ServerPlayer player, Vec3 center, double radius, java.util.UUID castUUID) {
        double shellMin = Math.max(0.0, radius - 1.2);
        double shellMax = radius + 1.2;
        double shellMinSqr = shellMin * shellMin;
        double shellMaxSqr = shellMax * shellMax;
        AABB area = new AABB(center.x - shellMax, center.y - shellMax, center.z - shellMax, center.x + shellMax, center.y + shellMax, center.z + shellMax);

        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area)) {
            if (!target.isAlive() || isAlly(target, player)) continue;
            CompoundTag targetData = target.getPersistentData();
            // Skips targets already stamped with this cast's UUID; the stamp is written before
            // damage is applied.
            if (targetData.hasUUID("DevkAfroSphereHitUUID") && castUUID.equals(targetData.getUUID("DevkAfroSphereHitUUID"))) {
                continue;
            }
            double distSqr = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).distanceToSqr(center);
            if (distSqr < shellMinSqr || distSqr > shellMaxSqr) continue;

            // Mark the target so this cast hits it only once
            targetData.putUUID("DevkAfroSphereHitUUID", castUUID);
            // Clears the target's hurt-immunity window so damage taken shortly before does not
            // cause this hit to be ignored.
            target.invulnerableTime = 0; 
            
            // A player-attack damage source credits the kill to the caster.
            target.hurt(world.damageSources().playerAttack(player), SPHERE_DAMAGE);
            // Flags the target so its motion is sent to clients.
            target.hurtMarked = true;

            // KILLING SHOCKWAVE VISUAL
            LostSagaParticleHelper.force(world, ParticleTypes.FLASH, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.END_ROD, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 35, 0.5, 0.7, 0.5, 0.08);
            world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7f, 1.8f);
        }
    }

    // ========================================================================================
    // ██ DEVK AFRO TOOLTIP
    // ========================================================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DevkAfroTooltip {
        /**
         * LOWEST priority makes this run after other tooltip listeners, so its line removal and
         * header replacement act on what they added.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.DEVK_AFRO.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Bersihkan garis Curios Slot tambahan
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:")); 
            
            // The icon glyph is drawn from the mod's custom font resource rather than the default
            // font.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:devk_afro")).withColor(0xFFFFFF));
            // The header shows the raw GearLevel, while the speed line below shows the value
            // clamped to 0..30.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDevK Afro +" + lvl)));

            // Resets formatting and indents the item-info lines.
            String pad = "§r         ";
            int i = 1;
            // Insertion starts at index 1, so these lines follow the replaced header in this
            // order, ahead of any remaining lines.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad)); // Invisible space division
            event.getToolTip().add(i++, Component.literal("§fCast: Release expanding white sphere"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: 999999"));
            event.getToolTip().add(i++, Component.literal(" §7RANGE: 12 Block"));
            event.getToolTip().add(i++, Component.literal(" §7CD: 1s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 0"));
        }
    }
}
