/*
 * Runs a belt accessory skill that lifts every living thing around the caster and then sends them
 * all to the caster's respawn point. executeServerSkill checks the cooldown and gauge, sets a
 * level-scaled cooldown and arms an 18-tick cast. It stores the cast in the player's persistent
 * data under ShadowBelt_* keys. onPlayerTick reads those keys each server tick to count down, draw
 * and lift, and on the last tick it calls executeTeleport. onPlayerTick also keeps a fall-damage
 * modifier in step with the worn belt's level. A client-only nested class rebuilds the item
 * tooltip with the same cooldown formula.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspharaohProcedure;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ShadowBeltHandler {
    /**
     * Fixed modifier id, so each tick can find, compare and remove its own modifier instead of
     * stacking new ones.
     */
    private static final ResourceLocation SHADOW_DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "shadow_belt_dex");

    /**
     * Checks run in order and the first match wins; a null owner is never an ally. Other players
     * count only if isAlliedTo says so. Every villager and armor stand counts, as does any ownable
     * entity whose owner is any player, not only this owner.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        if (e instanceof net.minecraft.world.entity.OwnableEntity ownable && ownable.getOwner() instanceof Player) return true;

        // Matches on the lowercased registry path, so a path like "x_summon" is an ally while one
        // that also contains "boss" falls through to the tag checks.
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Returns silently if the caller is not a live server player, is already casting, has no
     * active belt, is on cooldown, or lacks gauge. Gauge is spent only after the cooldown check,
     * so a cast refused on cooldown costs nothing.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_BELT.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt("ShadowBelt_CD") > 0) return;

            // Consume gauge for skill cast cost
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ItemStack stack = result.stack();
            // A missing GearLevel reads as 0, and the next line raises it to at least 1.
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Level 1 gives 2400 ticks (120 s) and level 30 gives 2400 - 1200 = 1200 ticks. With a
            // 0.2 reduction at level 30, finalCd = round(1200 * 0.8) = 960.
            int rawCd = 2400 - Math.round(((effectiveLvl - 1) * 1200.0f) / 29.0f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // The tick handler counts this stored value down, and login re-reads it. The item
            // cooldown set next only shows it on the client.
            nbt.putInt("ShadowBelt_CD", finalCd);
            player.getCooldowns().addCooldown(stack.getItem(), finalCd);

            // Exceptions from the procedure are swallowed so the cast still starts.
            try { LspharaohProcedure.execute(player); } catch (Exception ignored) {}

            // The start position is saved because the caster rises during the cast. The particle
            // ring and capture box stay anchored here.
            nbt.putInt("ShadowBelt_CastTimer", 18);
            nbt.putDouble("ShadowBelt_X", player.getX());
            nbt.putDouble("ShadowBelt_Y", player.getY());
            nbt.putDouble("ShadowBelt_Z", player.getZ());
            player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0F, 0.5F);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("ShadowBelt_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.SHADOW_BELT.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        ServerLevel world = (ServerLevel) player.level();
        // May be null, so both branches below check it before use.
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SHADOW_BELT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // Ranges from 0 at level 1 to -0.30 at level 30; at level 11 it is -(10 * 0.30 / 29) ≈
            // -0.103. It is added to the fall damage multiplier.
            double dexBonus = -((effectiveLvl - 1) * 0.30 / 29.0);
            if (fallAttr != null) {
                // Rebuilt only when missing or off by more than 0.001, so a steady level causes no
                // churn. At level 1 the modifier is removed and nothing is added. The else branch
                // clears it when no belt is active.
                if (!fallAttr.hasModifier(SHADOW_DEX_ID) || Math.abs(fallAttr.getModifier(SHADOW_DEX_ID).amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(SHADOW_DEX_ID);
                    if (effectiveLvl > 1) fallAttr.addTransientModifier(new AttributeModifier(SHADOW_DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> { if (fallAttr != null && fallAttr.hasModifier(SHADOW_DEX_ID)) fallAttr.removeModifier(SHADOW_DEX_ID); });

        // Counts down every tick whether or not the belt is still worn.
        int cd = nbt.getInt("ShadowBelt_CD");
        if (cd > 0) nbt.putInt("ShadowBelt_CD", cd - 1);

        int timer = nbt.getInt("ShadowBelt_CastTimer");
        if (timer > 0) {
            double startX = nbt.getDouble("ShadowBelt_X");
            double startY = nbt.getDouble("ShadowBelt_Y");
            double startZ = nbt.getDouble("ShadowBelt_Z");
            // Decremented before use, so the first tick after a cast sees 17. The ring height then
            // goes from +0.25 up to +4.5 at timer 0.
            timer--;
            nbt.putInt("ShadowBelt_CastTimer", timer);

            double radius = 7.0;
            // 24 particles, one every 15 degrees, on a circle of radius 7.
            for (int i = 0; i < 360; i += 15) {
                double rad = Math.toRadians(i);
                double pY = startY + ((18 - timer) * 0.25);
                LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, startX + Math.cos(rad) * radius, pY, startZ + Math.sin(rad) * radius, 1, 0, 0, 0, 0.05);
            }

            // Box is 14 by 14 around the start point, from 2 below to 15 above it. It captures
            // allies and enemies alike.
            AABB area = new AABB(startX - radius, startY - 2, startZ - radius, startX + radius, startY + 15, startZ + radius);
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);

            // Each tick this resets upward speed to 0.35 and clears fall distance. hurtMarked
            // makes the server send the new motion to clients.
            if (timer > 0) {
                player.setDeltaMovement(0, 0.35, 0);
                player.fallDistance = 0.0f; player.hurtMarked = true;
                for (LivingEntity e : targets) {
                    e.setDeltaMovement(0, 0.35, 0);
                    e.fallDistance = 0.0f; e.hurtMarked = true;
                }
            } else {
                // On the final tick the caster is added if they have left the box, so the caster
                // always teleports.
                if (!targets.contains(player)) targets.add(player);
                executeTeleport(player, targets);
            }
        }
    }

    /**
     * Uses the respawn point in its dimension. It falls back to the overworld shared spawn when no
     * respawn point is set or that level is not loaded. The destination is the block centre, 0.1
     * above it.
     */
    private static void executeTeleport(ServerPlayer player, List<LivingEntity> targets) {
        var server = player.getServer();
        if (server == null) return;

        net.minecraft.core.BlockPos respawnPos = player.getRespawnPosition();
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> respawnDim = player.getRespawnDimension();
        ServerLevel targetWorld = server.getLevel(respawnDim);

        if (respawnPos == null || targetWorld == null) {
            targetWorld = server.overworld();
            respawnPos = targetWorld.getSharedSpawnPos();
        }

        double destX = respawnPos.getX() + 0.5;
        double destY = respawnPos.getY() + 0.1;
        double destZ = respawnPos.getZ() + 0.5;

        for (LivingEntity entity : targets) {
            ((ServerLevel)entity.level()).playSound(null, entity.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

            entity.setDeltaMovement(0, 0, 0);
            entity.fallDistance = 0.0f;
            entity.hurtMarked = true;

            // Each axis gets a random offset in [-1, 1) so entities do not land on one spot.
            double offsetX = (Math.random() - 0.5) * 2;
            double offsetZ = (Math.random() - 0.5) * 2;

            // Non-allies get Slowness at amplifier 255 for 60 ticks and land 4 blocks higher.
            // Allies and the caster land at the base height. Players use the player teleport so a
            // dimension change is handled for them.
            if (entity != player && !isAlly(entity, player)) {
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 255, false, false));
                sendToSpawn(entity, targetWorld, destX + offsetX, destY + 4.0, destZ + offsetZ);
            } else {
                if (entity instanceof ServerPlayer sp) {
                    sp.teleportTo(targetWorld, destX + offsetX, destY, destZ + offsetZ, sp.getYRot(), sp.getXRot());
                } else {
                    sendToSpawn(entity, targetWorld, destX + offsetX, destY, destZ + offsetZ);
                }
            }
            // Played at the destination once per teleported entity.
            targetWorld.playSound(null, respawnPos, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.5F, 1.2F);
        }
    }

    private static void sendToSpawn(LivingEntity entity, ServerLevel world, double x, double y, double z) {
        // Entities in another level switch dimension with zero velocity and no post-arrival
        // action; others teleport within the level.
        if (entity.level() != world) {
            entity.changeDimension(new DimensionTransition(world, new Vec3(x, y, z), Vec3.ZERO, entity.getYRot(), entity.getXRot(), DimensionTransition.DO_NOTHING));
        } else {
            entity.teleportTo(x, y, z);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ShadowBeltTooltip {
        /**
         * Lowest priority runs after other tooltip handlers, so any "Slot:" lines they add are
         * removed before this one adds its own.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SHADOW_BELT.get()) return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel"); int evo = tag.getInt("EvolutionLevel"); int effectiveLvl = Math.max(1, lvl);
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
            // Same formula as the server, in seconds. Level 30 with a 0.25 reduction gives 60 *
            // 0.75 = 45.0.
            float rawCdSec = (2400.0f - Math.round(((effectiveLvl - 1) * 1200.0f) / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            // Drops a ".0" part, so "45.0" becomes "45" while "37.5" stays.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The reduction percent is truncated, so 0.255 shows as 25%.
            String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:shadow_belt")).withColor(0xFFFFFF));
            String nameColor = evo > 0 ? "§d" : "§e";
            // Replaces the first tooltip line with the font icon and a name line. The name is pink
            // when the EvolutionLevel is above 0, yellow otherwise.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" " + nameColor + "Shadow Belt +" + lvl)));
            // The rest is inserted in order directly after the name line.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("         §6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal("         §9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§fCast: Lift nearby enemies & Teleport to Spawn"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
