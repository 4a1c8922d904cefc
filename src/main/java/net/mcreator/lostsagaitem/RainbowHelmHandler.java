/*
 * Runs a helmet skill on the server that marks a circle and rains damaging droplets inside it,
 * plus the helmet's passive speed bonus and its tooltip. executeServerSkill picks a centre point,
 * spends gauge and writes the zone state into the caster's persistent data. onPlayerTick then
 * reads that state each tick to draw the ring and spawn tagged item-display droplets.
 * onDropletTick moves each droplet down and hands the first non-ally it touches to
 * applyRainbowHitCombo. The cooldown lives in the RainbowHelm_CD key, which onPlayerTick counts
 * down and onPlayerLogin copies back onto the item cooldown; the client tooltip repeats the
 * server's cooldown and duration formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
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
public class RainbowHelmHandler {
    /**
     * Shared generator for droplet placement, palette choice and combo launch strength.
     */
    private static final Random random = new Random();
    /**
     * Twelve palettes of three RGB colours with channels from 0 to 1; a droplet stores an index
     * into the outer array and picks one of the three colours at random each tick.
     */
    private static final Vector3f[][] COLOR_MIXES = new Vector3f[][]{
        {new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(1.0F, 0.5F, 0.0F), new Vector3f(1.0F, 0.8F, 0.0F)}, 
        {new Vector3f(0.0F, 0.2F, 1.0F), new Vector3f(0.0F, 0.8F, 1.0F), new Vector3f(0.5F, 0.0F, 1.0F)}, 
        {new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f(0.5F, 1.0F, 0.0F), new Vector3f(0.8F, 1.0F, 0.2F)}, 
        {new Vector3f(1.0F, 0.0F, 1.0F), new Vector3f(1.0F, 0.0F, 0.5F), new Vector3f(0.5F, 0.0F, 0.5F)}, 
        {new Vector3f(0.0F, 1.0F, 1.0F), new Vector3f(0.0F, 0.5F, 1.0F), new Vector3f(0.5F, 0.8F, 1.0F)}, 
        {new Vector3f(1.0F, 1.0F, 0.0F), new Vector3f(1.0F, 0.7F, 0.0F), new Vector3f(0.8F, 0.5F, 0.0F)}, 
        {new Vector3f(0.2F, 0.0F, 0.5F), new Vector3f(0.4F, 0.0F, 0.8F), new Vector3f(0.6F, 0.2F, 1.0F)}, 
        {new Vector3f(1.0F, 1.0F, 1.0F), new Vector3f(0.8F, 0.8F, 1.0F), new Vector3f(0.5F, 0.5F, 1.0F)},
        {new Vector3f(0.1F, 0.8F, 0.1F), new Vector3f(0.0F, 0.5F, 0.0F), new Vector3f(0.0F, 0.3F, 0.0F)},
        {new Vector3f(0.8F, 0.0F, 0.0F), new Vector3f(0.5F, 0.0F, 0.2F), new Vector3f(0.3F, 0.0F, 0.0F)},
        {new Vector3f(1.0F, 0.6F, 0.8F), new Vector3f(1.0F, 0.4F, 0.6F), new Vector3f(1.0F, 0.2F, 0.4F)},
        {new Vector3f(0.4F, 0.2F, 0.0F), new Vector3f(0.6F, 0.4F, 0.2F), new Vector3f(0.8F, 0.6F, 0.4F)}
    };

    /**
     * Decides who the skill must not hit: the owner, players the owner is allied to, the owner's
     * tamed animals and every armor stand; with a null owner nothing counts as ally.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;

        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);

        if (e instanceof TamableAnimal tame && tame.isOwnedBy(owner)) return true;
        
        if (e instanceof ArmorStand) return true;

        // Registry path of the entity type, lowercased so the "summon" test ignores case.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        
        if (entityId.contains("summon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        // Whatever its type, an entity also counts as ally when its persistent data names the
        // owner under OwnerUUID or SummonMasterUUID.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Activates the skill if the player is a live server player who is not mid-cast, has the
     * helmet active and has no stored cooldown; every failed check returns before any state
     * changes.
     */
    public static void executeServerSkill(Player playerIn) {
        if (playerIn instanceof ServerPlayer player) {
            if (!player.isAlive() || player.level().isClientSide() || GlobalCastHandler.isCasting(player)) return;
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RAINBOW_HELM.get()).ifPresent(result -> {
                net.minecraft.nbt.CompoundTag nbt = player.getPersistentData();
                if (nbt.getInt("RainbowHelm_CD") > 0) return;
                ServerLevel world = (ServerLevel) player.level();
                // GearLevel comes from the stack's custom data, and a stack without it reads as
                // level 0, which effectiveLvl then lifts to 1.
                net.minecraft.nbt.CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
                int lvl = itemTag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);
                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
                // Cooldown shrinks linearly from 600 ticks at level 1 to 200 at level 59, e.g.
                // level 30 gives 600 - round(29 * 400/58) = 400; a helmet cdr of 0.2 then makes
                // round(400 * 0.8) = 320 ticks.
                int rawCd = 600 - Math.round((effectiveLvl - 1) * (400.0f / 58.0f));
                int cdTicks = Math.round(rawCd * (1.0f - cdr));
                // Duration grows from 200 ticks at level 1 to 400 at level 59, e.g. level 30 gives
                // 300 ticks.
                int durTicks = 200 + Math.round((effectiveLvl - 1) * (200.0f / 58.0f));
                // Base droplet damage of 4 scaled by the damage bonus, so a 0.5 bonus stores 6.
                float hitDmg = 4.0f * (1.0f + bonusDmg);
                double maxRange = 40.0;
                Vec3 start = player.getEyePosition();
                Vec3 end = start.add(player.getLookAngle().scale(maxRange));
                LivingEntity lockedTarget = null;
                double close = Double.MAX_VALUE;
                // Locks onto the nearest non-ally living entity whose box, grown by 0.5, the
                // 40-block look ray passes through; candidates come from the player's box grown by
                // the same 40 blocks.
                for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(maxRange))) {
                    if (e != player && e.isAlive() && !isAlly(e, player)) {
                        if (e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                            double d = player.distanceToSqr(e);
                            if (d < close) { close = d; lockedTarget = (LivingEntity) e; }
                        }
                    }
                }
                Vec3 finalPos = (lockedTarget != null) ? lockedTarget.position() : null;
                // With no entity on the ray, the first block the ray hits becomes the centre; if
                // the ray reaches 40 blocks without hitting one, the cast is dropped before any
                // gauge is spent.
                if (finalPos == null) {
                    BlockHitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                    if (hit.getType() == HitResult.Type.MISS) return;
                    finalPos = hit.getLocation();
                }
                // Gauge is spent only after a centre is known, and the zone state is written only
                // if the 3-point cost was paid.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;
                nbt.putBoolean("Rainbow_Active", true);
                nbt.putInt("Rainbow_Timer", durTicks);
                nbt.putDouble("Rainbow_X", finalPos.x); nbt.putDouble("Rainbow_Y", finalPos.y); nbt.putDouble("Rainbow_Z", finalPos.z);
                nbt.putFloat("Rainbow_HitDmg", hitDmg);
                nbt.putInt("RainbowHelm_CD", cdTicks);
                // The item cooldown shows the wait on the client, while RainbowHelm_CD is the
                // value the cast check reads.
                player.getCooldowns().addCooldown(LostSagaItemModItems.RAINBOW_HELM.get(), cdTicks);
                LsmcsumdoneAniProcedure.execute(player);
                GlobalCastHandler.lockPlayerCast(player, 14); 
                world.playSound(null, finalPos.x, finalPos.y, finalPos.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 1.5f);
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;
            ServerLevel world = (ServerLevel) player.level();
            net.minecraft.nbt.CompoundTag nbt = player.getPersistentData();
            // The cooldown counts down whether or not the helmet is worn.
            int cd = nbt.getInt("RainbowHelm_CD"); if (cd > 0) nbt.putInt("RainbowHelm_CD", cd - 1);
            net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
            net.minecraft.resources.ResourceLocation idSpeed = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "rainbow_helm_speed");
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RAINBOW_HELM.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                // One percent per level added to base speed, e.g. level 10 gives +10% through
                // ADD_MULTIPLIED_BASE.
                double speedBonus = effectiveLvl * 0.01;
                if (speedAttr != null) {
                    net.minecraft.world.entity.ai.attributes.AttributeModifier mod = speedAttr.getModifier(idSpeed);
                    // Replaces the modifier only when it is missing or its amount is more than
                    // 0.001 off, so it is not rebuilt each tick but still follows level changes.
                    if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(idSpeed);
                        speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idSpeed, speedBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
            }, () -> { if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed); });
            if (nbt.getBoolean("Rainbow_Active")) {
                int timer = nbt.getInt("Rainbow_Timer");
                Vec3 center = new Vec3(nbt.getDouble("Rainbow_X"), nbt.getDouble("Rainbow_Y"), nbt.getDouble("Rainbow_Z"));
                double radius = 10.5; int pointCount = 90;
                // Ninety dust points spaced 4 degrees apart on a 10.5-block ring just above the
                // centre; adding 3 degrees per game tick turns the ring.
                for (int i = 0; i < pointCount; i++) {
                    double angle = Math.toRadians((360.0 / pointCount) * i + (world.getGameTime() * 3));
                    double px = center.x + Math.cos(angle) * radius;
                    double pz = center.z + Math.sin(angle) * radius;
                    float time = (world.getGameTime() * 0.05f) + (i * 0.1f);
                    // Three sine waves offset by about 2π/3 and 4π/3, each mapped into 0..1, so
                    // the hue cycles over time and shifts 0.1 radian from point to point.
                    Vector3f c = new Vector3f((float) Math.sin(time) * 0.5f + 0.5f, (float) Math.sin(time + 2.094f) * 0.5f + 0.5f, (float) Math.sin(time + 4.188f) * 0.5f + 0.5f);
                    LostSagaParticleHelper.force(world, new DustParticleOptions(c, 2.0f), px, center.y + 0.1, pz, 1, 0, 0, 0, 0);
                }
                // One droplet every 5 game ticks; the square root on the radius spreads spawn
                // points evenly over the disc's area rather than crowding the centre.
                if (world.getGameTime() % 5 == 0) {
                    double r = radius * Math.sqrt(random.nextDouble()); double theta = random.nextDouble() * 2 * Math.PI;
                    double rx = center.x + (r * Math.cos(theta)); double rz = center.z + (r * Math.sin(theta));
                    Display.ItemDisplay droplet = EntityType.ITEM_DISPLAY.create(world);
                    if (droplet != null) {
                        // Droplets start 40 blocks above the centre and, at 0.8 blocks per tick,
                        // reach the ground height in 50 ticks unless they hit something first.
                        droplet.setPos(rx, center.y + 40.0, rz);
                        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
                        // The display is built through NBT: its own saved data gets the item and
                        // fixed billboard keys added and is loaded back.
                        droplet.saveWithoutId(t);
                        net.minecraft.nbt.CompoundTag item = new net.minecraft.nbt.CompoundTag();
                        item.putString("id", "lost_saga_item:none_item"); item.putInt("count", 1);
                        t.put("item", item); t.putString("billboard", "fixed");
                        // The RainbowDroplet tag is what onDropletTick uses to pick these displays
                        // out of all item displays.
                        droplet.load(t); droplet.addTag("RainbowDroplet");
                        net.minecraft.nbt.CompoundTag pd = droplet.getPersistentData();
                        // Owner, ground height, palette index and damage go with the droplet, so
                        // it keeps working after the zone ends.
                        pd.putUUID("OwnerUUID", player.getUUID());
                        pd.putDouble("GroundY", center.y); 
                        pd.putInt("MixIndex", random.nextInt(COLOR_MIXES.length));
                        pd.putFloat("RainbowHitDmg", nbt.getFloat("Rainbow_HitDmg"));
                        world.addFreshEntity(droplet);
                    }
                }
                // The zone stays active for one tick after the timer reaches 0, so 200 timer ticks
                // draw the zone on 201 ticks.
                if (timer <= 0) nbt.putBoolean("Rainbow_Active", false); else nbt.putInt("Rainbow_Timer", timer - 1);
            }
        }
    }

    @SubscribeEvent
    public static void onDropletTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Display.ItemDisplay d) {
            if (!d.getTags().contains("RainbowDroplet") || d.level().isClientSide()) return;
            ServerLevel world = (ServerLevel) d.level(); 
            net.minecraft.nbt.CompoundTag pd = d.getPersistentData();
            
            // Looks the owner up by stored UUID in this level only; a missing key also yields
            // null.
            Player owner = pd.contains("OwnerUUID") ? world.getPlayerByUUID(pd.getUUID("OwnerUUID")) : null;
            
            // Discard the droplet at once when its owner is not in this level
            if (owner == null) {
                d.discard();
                return;
            }

            double oldY = d.getY(); 
            double speed = 0.8; 
            double newY = oldY - speed;
            d.setPos(d.getX(), newY, d.getZ());
            
            float t = d.tickCount * 0.3f; 
            int mixIdx = pd.getInt("MixIndex");
            // MixIndex was drawn with nextInt over the palette count, so it is always a valid
            // index.
            Vector3f[] palette = COLOR_MIXES[mixIdx];
            Vector3f color = palette[random.nextInt(3)];
            int steps = 4;
            // Five dust positions from the old height down to the new one, 0.2 blocks apart at 0.8
            // speed, so fast movement still leaves an unbroken trail.
            for (int i = 0; i <= steps; i++) {
                double lerpY = oldY - (speed * ((double)i / steps));
                LostSagaParticleHelper.force(world, new DustParticleOptions(color, 2.0f), d.getX(), lerpY + 0.2, d.getZ(), 3, 0.1, 0.0, 0.1, 0.0);
                LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f), d.getX(), lerpY + 0.2, d.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }

            AABB hitArea = d.getBoundingBox().inflate(1.2);
            // Targets within 1.2 blocks of the droplet's box that are alive and not allies of the
            // owner.
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitArea, e -> e.isAlive() && !isAlly(e, owner));
            
            // Only the first target found is hit, then the droplet is gone
            for (LivingEntity victim : targets) {
                applyRainbowHitCombo(victim, owner, world, pd.getFloat("RainbowHitDmg"));
                LostSagaParticleHelper.force(world, ParticleTypes.CRIT, d.getX(), d.getY(), d.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                d.discard(); 
                return;
            }
            
            // Without a hit, the droplet bursts and is removed once at or below the stored ground
            // height, or when its block is solid.
            if (d.getY() <= pd.getDouble("GroundY") || world.getBlockState(d.blockPosition()).isSolid()) {
                LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5f), d.getX(), d.getY(), d.getZ(), 10, 0.2, 0.1, 0.2, 0.1);
                d.discard();
            }
        }
    }

    /**
     * Damages the victim and launches it, alternating two stages through RainbowHitCount on the
     * victim: a first hit throws it straight up, the next throws it up and away from the owner and
     * resets the count.
     */
    private static void applyRainbowHitCombo(LivingEntity victim, Player owner, ServerLevel world, float damage) {
        if (owner == null) return;

        net.minecraft.nbt.CompoundTag vData = victim.getPersistentData();
        int hitCount = vData.getInt("RainbowHitCount");
        
        // A damage value of 0 or less, such as a missing key read as 0, falls back to 4.
        float finalDamage = (damage > 0) ? damage : 4.0f; 
        
        // Reset invulnerability frames so every droplet hit lands
        victim.invulnerableTime = 0; 

        victim.hurt(world.damageSources().playerAttack(owner), finalDamage);
        
        // Cleared again after the hurt so the next droplet, possibly on the same tick, is not
        // blocked.
        victim.invulnerableTime = 0;

        world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.5f);

        if (hitCount <= 0) {
            // Stage one: upward velocity of 30 to 50 with fall distance cleared; hurtMarked makes
            // the new motion go out to clients.
            double yPower = 30.0 + (random.nextDouble() * 20.0);
            victim.setDeltaMovement(0, yPower, 0);
            victim.fallDistance = 0;
            victim.hurtMarked = true;
            vData.putInt("RainbowHitCount", 1);

            LostSagaParticleHelper.force(world, ParticleTypes.FLASH, victim.getX(), victim.getY() + 1.0, victim.getZ(), 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 20, 0.4, 0.4, 0.4, 0.2);
            world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.SLIME_BLOCK_FALL, SoundSource.PLAYERS, 1.0f, 0.6f);

        } else {
            // Stage two: 40 to 75 upward and 18 to 36 sideways, both chosen at random.
            double yPower = 40.0 + (random.nextDouble() * 35.0);
            double horizontalPower = 18.0 + (random.nextDouble() * 18.0);
            
            // Horizontal direction from owner to victim; when they share almost the same spot, a
            // random direction replaces it so normalize does not get a zero vector.
            Vec3 dir = victim.position().subtract(owner.position()).multiply(1, 0, 1);
            if (dir.lengthSqr() < 0.001) {
                double angle = random.nextDouble() * Math.PI * 2;
                dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            }
            dir = dir.normalize();

            // Adds a perpendicular offset of up to 0.4 either side, then normalizes, so launches
            // fan out instead of all going along one line.
            double randomSide = (random.nextDouble() - 0.5) * 0.8;
            Vec3 side = new Vec3(-dir.z, 0, dir.x).scale(randomSide);
            Vec3 finalDir = dir.add(side).normalize();

            victim.setDeltaMovement(finalDir.x * horizontalPower, yPower, finalDir.z * horizontalPower);
            victim.fallDistance = 0; 
            victim.hurtMarked = true;
            vData.putInt("RainbowHitCount", 0);

            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, victim.getX(), victim.getY() + 1.0, victim.getZ(), 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.FLASH, victim.getX(), victim.getY() + 1.0, victim.getZ(), 1, 0, 0, 0, 0);
            LostSagaParticleHelper.force(world, ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 35, 0.6, 0.6, 0.6, 0.3);
            
            world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 2.0f);
            world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.SLIME_BLOCK_FALL, SoundSource.PLAYERS, 1.0f, 0.4f);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("RainbowHelm_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.RAINBOW_HELM.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class RainbowTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            net.minecraft.world.item.ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.RAINBOW_HELM.get()) return;
            
            net.minecraft.nbt.CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Removes any existing lines containing "Slot:" before adding this handler's own slot
            // line.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player the cooldown reduction is taken as 0, so the raw cooldown is shown.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
            // Same formulas as executeServerSkill, in seconds, e.g. level 4 gives (200 + round(3 *
            // 200/58)) / 20 = 10.5 s.
            float durSec = (200.0f + Math.round((effectiveLvl - 1) * (200.0f / 58.0f))) / 20.0f;
            float rawCdSec = (600.0f - Math.round((effectiveLvl - 1) * (400.0f / 58.0f))) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            
            float durRounded = Math.round(durSec * 10.0f) / 10.0f;
            // Rounds to one decimal and drops a trailing ".0", so 15.0 shows as "15" and 22.5
            // stays "22.5".
            String durText = (String.valueOf(durRounded).endsWith(".0")) ? String.valueOf((int) durRounded) : String.valueOf(durRounded);
            float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
            String cdText = (String.valueOf(cdRounded).endsWith(".0")) ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);
            // Cooldown reduction shown as a whole percentage, e.g. 0.25 shows as "(-25%)"; nothing
            // is shown when it is 0.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            String pad = "§r         ";
            // Icon glyph drawn with the helmet's font resource, put in front of the name line.
            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:rainbow_helm")).withColor(0xFFFFFF));
            
            if (evo > 0) {
                String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §dRainbow Helm +" + lvl + " Evolution " + roman)));
            } else { event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eRainbow Helm +" + lvl))); }

            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eHelmet"));
            // Shows the effective level, which equals the speed bonus in percent set by
            // onPlayerTick.
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Create circle to spaming ranbow laser"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
