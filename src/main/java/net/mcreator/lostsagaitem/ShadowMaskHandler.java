/*
 * Implements a two-stage helmet skill on the server and its tooltip on the client. A first cast,
 * once no cooldown remains, spends 3 gauge and marks every living non-ally within 60 blocks with
 * the caster's UUID, a glow and an aqua scoreboard team, then opens a 300-tick window in player
 * NBT. A second cast inside that window teleports the player beside the marked entity nearest the
 * crosshair and stuns it. The per-tick handler counts down the window and the cooldown, ends the
 * window when it expires or the mask is removed, and keeps a level-scaled speed modifier in step
 * with the worn mask.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ShadowMaskHandler {
    /**
     * Fixed id of the movement-speed modifier; onPlayerTick finds it by this id to compare, remove
     * and re-add it, so at most one copy is applied.
     */
    private static final ResourceLocation SHADOW_MASK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shadow_mask_speed");

/**
 * Decides who the skill must not mark. A null owner makes nothing an ally, and players are judged
 * solely by owner.isAlliedTo. For other entities any one match suffices: a tamed animal owned by
 * the owner, any armor stand, an entity type whose registry path contains "summon" but not "boss",
 * one of the three summon flags in persistent data, or an OwnerUUID or SummonMasterUUID equal to
 * the owner's UUID.
 */
private static boolean isAlly(Entity e, Player owner) {
    if (owner == null) return false;
    if (e == owner) return true;
    if (e instanceof Player p) return owner.isAlliedTo(p);
    if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true; 
    if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true; 
    
    String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
    if (entityId.contains("summon") && !entityId.contains("boss")) return true; 
    
    net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
    if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true; 
    if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true; 
    if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true; 
    
    return false;
}

    /**
     * Entry point for the skill key, server side only. Does nothing while a global cast lock is
     * held or the mask is not an active curio. With ShadowMask_ActiveTime above zero it runs the
     * teleport stage; otherwise it runs the marking stage only once ShadowMask_CD has reached
     * zero, and during cooldown it silently does nothing.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        // 1. Global Casting Lock (Anti-Overlap)
        if (GlobalCastHandler.isCasting(player)) {
            return; // Dilarang cast skill lain saat sedang ber-animasi
        } 
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_MASK.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            ServerLevel world = (ServerLevel) player.level();
            int activeTimer = nbt.getInt("ShadowMask_ActiveTime");
            
            // --- FASE 2: AKTIF -> TELEPORT ---
            if (activeTimer > 0) {
                // A target counts only if the angle between the look vector and the direction to
                // its center is under about 32 degrees (cosine 0.85); the loop keeps the largest
                // dot product, so the entity closest to the crosshair wins, not the nearest one.
                LivingEntity bestTarget = null;
                double maxDot = 0.85; // Toleransi dikit biar ga terlalu susah klik
                Vec3 look = player.getLookAngle().normalize();
                Vec3 eyePos = player.getEyePosition();
                
                // Cari mob mana yang paling dekat sama titik FOKUS/CROSSHAIR kamu
                for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(60.0D))) {
                    // Only entities marked with this player's UUID qualify, so marks left by
                    // another caster are ignored.
                    if (e.getPersistentData().contains("ShadowMaskMarker") && player.getUUID().equals(e.getPersistentData().getUUID("ShadowMaskMarker"))) {
                        Vec3 dirToEntity = e.getBoundingBox().getCenter().subtract(eyePos).normalize();
                        double dot = look.dot(dirToEntity);
                        if (dot > maxDot) {
                            maxDot = dot;
                            bestTarget = e;
                        }
                    }
                }
                
                if (bestTarget != null) {
                    // The destination is 1.2 blocks from the target on the player's side, with Y
                    // taken from the target's feet; the vector is normalized in 3D, so a height
                    // difference shortens its horizontal part. Example: a player 5 blocks due east
                    // on level ground lands at the target's X + 1.2.
                    Vec3 offset = player.position().subtract(bestTarget.position()).normalize().scale(1.2D);
                    // When player and target share a position the direction has no length, so a
                    // fixed offset along +X is used instead.
                    if (offset.lengthSqr() < 0.1D) offset = new Vec3(1.2, 0, 0); 
                    double destX = bestTarget.getX() + offset.x;
                    double destY = bestTarget.getY(); 
                    double destZ = bestTarget.getZ() + offset.z;
                    
                    player.teleportTo(destX, destY, destZ);
                    world.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
                    
                    // 24 points, one every 15 degrees on a 1.5-block circle around the target: ink
                    // at ground level and soul particles 3 blocks up drifting downward.
                    for (int i = 0; i < 360; i += 15) {
                        double rad = Math.toRadians(i);
                        LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, bestTarget.getX() + Math.cos(rad) * 1.5, bestTarget.getY() + 0.1, bestTarget.getZ() + Math.sin(rad) * 1.5, 1, 0, 0, 0, 0);
                        LostSagaParticleHelper.force(world, ParticleTypes.SOUL, bestTarget.getX() + Math.cos(rad) * 1.5, bestTarget.getY() + 3.0, bestTarget.getZ() + Math.sin(rad) * 1.5, 1, 0, -0.25, 0, 0.05D);
                    }
                    
                    // Slowness at amplifier 255 for 60 ticks (3 s) effectively freezes the target;
                    // weakness at amplifier 4 lasts the same time.
                    bestTarget.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 255, false, false, true));
                    bestTarget.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 4, false, false, false));
                    
                    // Pakai item gear yang aktif untuk menghitung cooldown
                    endShadowMaskPhase(player, true, result.stack());
                } else {
                    // Reached when no marked entity lies inside the aim cone; the window stays
                    // open so the player can aim and cast again.
                    player.displayClientMessage(Component.literal("§c[!] Arahkan kursor ke mob yang menyala (Cyan)!"), true);
                }
            }
            
            // --- FASE 1: TANDAI MUSUH DI SEKITAR ---
            else if (nbt.getInt("ShadowMask_CD") <= 0) {
               // This pass only checks that at least one valid target exists, so neither gauge nor
               // cast lock is spent when nothing is around.
               int markedCount = 0;
                for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(60.0D))) {
                    if (e != player && e.isAlive() && !isAlly(e, player)) markedCount++;
                }
                
                if (markedCount == 0) {
                    player.displayClientMessage(Component.literal("§c[!] Tidak ada target di sekitar!"), true);
                    return;
                } 
                
                // Returns without marking if 3 gauge cannot be paid; nothing has been changed
                // before this point.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3)) return;
                
                GlobalCastHandler.lockPlayerCast(player, 8); 
                
                // Any exception from LssummProcedure is swallowed so the marking below still
                // happens.
                try {
                    LssummProcedure.execute(player);
                } catch (Exception e) {}
                
                net.minecraft.world.scores.Scoreboard scoreboard = world.getScoreboard();
                // The glow outline takes its color from the entity's scoreboard team, so one
                // shared aqua team is created once and reused by every cast.
                PlayerTeam team = scoreboard.getPlayerTeam("ShadowVision");
                if (team == null) {
                    team = scoreboard.addPlayerTeam("ShadowVision");
                    team.setColor(ChatFormatting.AQUA);
                }
                
                for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(60.0D))) {
                    if (e != player && e.isAlive() && !isAlly(e, player)) {
                        e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, false, false));
                        // Entities already on some team keep it, so they glow in that team's color
                        // and endShadowMaskPhase leaves their team alone.
                        if (scoreboard.getPlayersTeam(e.getScoreboardName()) == null) scoreboard.addPlayerToTeam(e.getScoreboardName(), team);
                        // The marker is what the teleport stage and endShadowMaskPhase search for;
                        // a later cast by another player overwrites it.
                        e.getPersistentData().putUUID("ShadowMaskMarker", player.getUUID());
                    }
                }
                world.playSound(null, player.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 0.5F, 1.5F);
                // Opens a 300-tick window (15 s, matching the glow and the tooltip) that
                // onPlayerTick counts down.
                nbt.putInt("ShadowMask_ActiveTime", 300); 
                player.displayClientMessage(Component.literal("§b[!] Shadow Vision Active! Tekan X lagi ke arah target untuk Teleport."), true);
            }
        });
    }

   /**
    * Closes the window and, when triggerCD is set, starts the cooldown. Cleanup reaches only
    * entities inside a 256-block box around the player; each match loses any glowing effect,
    * leaves the ShadowVision team if on it, and drops the marker.
    */
   private static void endShadowMaskPhase(ServerPlayer player, boolean triggerCD, ItemStack stack) {
    CompoundTag nbt = player.getPersistentData();
    ServerLevel world = (ServerLevel) player.level();
    net.minecraft.world.scores.Scoreboard scoreboard = world.getScoreboard();
    PlayerTeam team = scoreboard.getPlayerTeam("ShadowVision");
    
    for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(256.0D))) {
        if (e.getPersistentData().contains("ShadowMaskMarker") && player.getUUID().equals(e.getPersistentData().getUUID("ShadowMaskMarker"))) {
            e.removeEffect(MobEffects.GLOWING);
            if (team != null && scoreboard.getPlayersTeam(e.getScoreboardName()) == team) scoreboard.removePlayerFromTeam(e.getScoreboardName(), team);
            e.getPersistentData().remove("ShadowMaskMarker");
        }
    }
    
    nbt.putInt("ShadowMask_ActiveTime", 0);
    
   if (triggerCD) {
        // GearLevel is read from the stack's custom data; missing data counts as level 0, which is
        // then lifted to 1.
        int lvl = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
        int effectiveLvl = Math.max(1, lvl); // Lv 0 = Lv 1
        
        float cdr = net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(player);
        // Ticks fall linearly from 1000 at level 1 to 600 at level 30; level 15 gives 1000 -
        // round(14*400/29) = 1000 - 193 = 807. Armor CDR then scales it, e.g. 600 with 0.2 CDR
        // becomes 480.
        int rawCd = 1000 - Math.round((effectiveLvl - 1) * 400.0f / 29.0f); 
        int finalCd = Math.round(rawCd * (1.0f - cdr));
        
        // The NBT value gates the marking stage and is counted down in onPlayerTick; the item
        // cooldown shows the same length on the item.
        nbt.putInt("ShadowMask_CD", finalCd);
        player.getCooldowns().addCooldown(stack.getItem(), finalCd);
    }
}

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Runs each server tick for every player, worn mask or not, so the cooldown keeps ticking
        // after the mask is removed.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("ShadowMask_CD");
        if (cd > 0) nbt.putInt("ShadowMask_CD", cd - 1);
        int activeTime = nbt.getInt("ShadowMask_ActiveTime");
        
        boolean hasGear = false;
        ItemStack gearStack = null;
        
        java.util.Optional<top.theillusivec4.curios.api.SlotResult> curioResult = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_MASK.get());
        if (curioResult.isPresent()) {
            hasGear = true;
            gearStack = curioResult.get().stack();
        }

        // Removing the mask mid-window ends it and starts a cooldown computed from a fresh stack
        // with no GearLevel, i.e. the level-1 length of 1000 ticks before CDR.
        if (activeTime > 0) {
       if (!hasGear) {
            player.displayClientMessage(Component.literal("§c[!] Skill Canceled! Gear dilepas."), true);
    // Gear dilepas: pakai item pengganti (level dasar) untuk menghitung CD
           endShadowMaskPhase(player, true, new ItemStack(LostSagaItemModItems.SHADOW_MASK.get())); 
            } else {
                nbt.putInt("ShadowMask_ActiveTime", activeTime - 1);
                // Letting the window run out without teleporting still triggers the full cooldown.
                if (activeTime - 1 <= 0) endShadowMaskPhase(player, true, gearStack);
            }
        }

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (hasGear) {
            int lvl = gearStack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? gearStack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl); // Lv 0 = Lv 1
            // The bonus rises linearly to 0.3 at level 30 and is applied as a multiple of base
            // speed, i.e. +30%; level 15 gives 14*0.3/29 ≈ 0.145.
            double speedBonus = ((effectiveLvl - 1) * 0.3D) / 29.0D;
         // The modifier is replaced only when missing or off by more than 0.001, so a steady level
         // causes no work each tick; at level 1 the bonus is zero and the old modifier is just
         // removed.
         if (speedAttr != null && (!speedAttr.hasModifier(SHADOW_MASK_SPEED_ID) || Math.abs(speedAttr.getModifier(SHADOW_MASK_SPEED_ID).amount() - speedBonus) > 0.001)) {
                speedAttr.removeModifier(SHADOW_MASK_SPEED_ID);
                if (effectiveLvl > 1) speedAttr.addTransientModifier(new AttributeModifier(SHADOW_MASK_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        } else {
            if (speedAttr != null && speedAttr.hasModifier(SHADOW_MASK_SPEED_ID)) speedAttr.removeModifier(SHADOW_MASK_SPEED_ID);
        }
    }

    /**
     * Client-only tooltip builder for the mask.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ShadowMaskTooltip {
        /**
         * Lowest priority lets other listeners add their lines first, so the "Slot:" lines they
         * added are stripped here and replaced by this layout.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.SHADOW_MASK.get()) {
                CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);
                
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? net.mcreator.lostsagaitem.GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
                // Same formula as endShadowMaskPhase, but in seconds and without rounding the CDR
                // result: level 1 shows 50 s, level 30 shows 30 s.
                float rawCdSec = (1000.0f - Math.round((effectiveLvl - 1) * 400.0f / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                
                // One decimal with a trailing ".0" dropped, so "50.0" shows as "50" while "40.5"
                // stays.
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // The CDR percentage is truncated, so 0.155 shows as 15%.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr*100) + "%)" : "";
                // A single character drawn in the mod's shadow_mask font, in white, serves as the
                // icon.
                MutableComponent iconComp = Component.literal("\ue001").withStyle((Style s) -> s.withFont(ResourceLocation.parse("lost_saga_item:shadow_mask")).withColor(0xFFFFFF));
                String nameColor = evo > 0 ? "§d" : "§e"; // Ungu neon + Kuning
                
                // Replaces the item name line; the title shows the raw GearLevel, so an unleveled
                // mask reads +0 while its stats use level 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Shadow Mask +" + lvl)));
                String pad = "§r         ";
                // The displayed speed matches the 30% cap: level 30 shows 30, level 15 shows
                // round(14*30/29) = 14.
                int speedVal = Math.round((effectiveLvl - 1) * 30.0f / 29.0f);
                
                // Lines are inserted right after the title, in order, pushing any other lines
                // below them.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Reveal nearby enemies (15s)"));
                event.getToolTip().add(i++, Component.literal(" §7Cast again on marked enemy to Teleport and Stun"));
                event.getToolTip().add(i++, Component.literal(" §7CD: "+cdText+"s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
