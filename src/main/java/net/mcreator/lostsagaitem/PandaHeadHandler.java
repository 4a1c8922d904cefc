/*
 * Implements a helmet skill. A server-side punch finds a non-allied living entity along the
 * player's look ray within 3.5 blocks, damages it and launches it. It then tags the target's
 * persistent data so the per-entity tick handler can apply one bounce if the target strikes a wall
 * or another mob within 20 ticks. The authoritative cooldown is the player's "PandaHead_CD" key,
 * counted down every player tick and mirrored onto the item cooldown overlay during ticks and at
 * login. The player tick also keeps a level-scaled speed modifier only while the helmet is active,
 * and a client-only nested class rewrites the tooltip with the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspunchProcedure;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class PandaHeadHandler {

    /**
     * Counts as allies the owner, team-allied players, tamed animals owned by the owner, armor
     * stands, entity types whose registry path contains "summon" but not "boss", entities carrying
     * any of three summon flags, and entities whose OwnerUUID or SummonMasterUUID matches the
     * owner. With a null owner every entity is treated as hostile.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        // Players are settled by team alliance alone, so the summon and UUID checks below never
        // apply to them.
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // contains is checked first so entities without the key are not compared against a default
        // UUID.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    public static void executeServerSkill(Player playerIn) {
        // Skips non-server players, dead players and players still locked by another cast.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PANDA_HEAD.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // A missing key reads as 0, so the first use is allowed.
            if (nbt.getInt("PandaHead_CD") <= 0) {
                ServerLevel world = (ServerLevel) player.level();
                double range = 3.5;
                Vec3 eyePos = player.getEyePosition();
                Vec3 lookVec = player.getLookAngle();
                Vec3 endPos = eyePos.add(lookVec.x * range, lookVec.y * range, lookVec.z * range);
                LivingEntity target = null;

                // Candidates come from the player's box inflated by the range. The first one in
                // list order whose slightly enlarged box intersects the eye-to-end segment is
                // taken, which is not necessarily the nearest.
                for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range))) {
                    if (e != player && e.isAlive() && !isAlly(e, player)) {
                        if (e.getBoundingBox().inflate(0.5).clip(eyePos, endPos).isPresent()) {
                            target = (LivingEntity) e;
                            break;
                        }
                    }
                }

                // With no target the skill spends no gauge and starts no cooldown.
                if (target == null) {
                    player.displayClientMessage(Component.literal("§c[!] No target in range!"), true);
                    return;
                }
                // Gauge is spent only once a target is confirmed. If it can't be paid, nothing
                // else happens.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

                // GearLevel is read from custom data and defaults to 0; the next line clamps it to
                // at least 1 so level 0 and level 1 scale the same.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

                // The cooldown shrinks linearly from 400 ticks at level 1 to 200 at level 30. At
                // level 15: 14*200/29 = 96.55, rounded to 97, giving 303 ticks; with cdr 0.1 that
                // becomes 272.7, rounded to 273.
                int rawCd = 400 - Math.round((effectiveLvl - 1) * 200f / 29f);
                int cdTicks = Math.round(rawCd * (1f - cdr));
                // Base damage runs from 10 to 30 and bounce damage from 20 to 60 over levels 1–30.
                // Level 15 gives 19.66 and 39.31 before the damage bonus multiplier.
                float baseDmg = 10f + (effectiveLvl - 1) * 20f / 29f;
                float bounceDmg = 20f + (effectiveLvl - 1) * 40f / 29f;
                float finalBaseDmg = baseDmg * (1f + bonusDmg);
                float finalBounceDmg = bounceDmg * (1f + bonusDmg);

                // The stored value drives the countdown in onPlayerTick; the item cooldown only
                // shows it on the hotbar.
                nbt.putInt("PandaHead_CD", cdTicks);
                player.getCooldowns().addCooldown(LostSagaItemModItems.PANDA_HEAD.get(), cdTicks);

                LspunchProcedure.execute(player);
                GlobalCastHandler.lockPlayerCast(player, 10);

                target.hurt(world.damageSources().mobAttack(player), finalBaseDmg);
                // The launch direction is horizontal only, pointing from the player to the target;
                // vertical lift is set separately to 0.6.
                Vec3 kbDir = new Vec3(target.getX() - player.getX(), 0, target.getZ() - player.getZ()).normalize();
                target.setDeltaMovement(kbDir.x * 3.8, 0.6, kbDir.z * 3.8);
                // Both flags mark the velocity change so it takes effect and is sent to clients.
                target.hasImpulse = true;
                target.hurtMarked = true;

                LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1.0, target.getZ(), 3, 0.5, 0.5, 0.5, 0.1);
                LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.5, 0.5, 0.5, 0.2);
                world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 1.2F);

                // These tags drive onMobTick: a 20-tick bounce window, bounce damage with bonuses
                // already applied at cast time, the owner for ally checks, and a one-shot flag.
                CompoundTag targetData = target.getPersistentData();
                targetData.putInt("PandaKnockbackTicks", 20);
                targetData.putFloat("PandaBounceDmg", finalBounceDmg);
                targetData.putUUID("PandaOwnerUUID", player.getUUID());
                targetData.putBoolean("PandaCanBounce", true);
            }
        });
    }

    /**
     * Runs for every entity each server tick; only entities still inside a Panda window with the
     * bounce flag set do any work.
     */
    @SubscribeEvent
    public static void onMobTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide() || !(entity instanceof LivingEntity mob)) return;

        CompoundTag data = mob.getPersistentData();
        int ticks = data.getInt("PandaKnockbackTicks");

        if (ticks > 0 && data.getBoolean("PandaCanBounce")) {
            // The window is counted down before the collision checks, so an entity that hits
            // nothing closes its window after 20 ticks.
            data.putInt("PandaKnockbackTicks", ticks - 1);
            ServerLevel world = (ServerLevel) mob.level();

            boolean hitWall = mob.horizontalCollision;
            boolean hitMob = false;
            LivingEntity hitTarget = null;

            // The owner is looked up only among players in this level, so an owner who is offline
            // or elsewhere yields null and isAlly then treats every nearby entity as a target.
            UUID ownerId = data.contains("PandaOwnerUUID") ? data.getUUID("PandaOwnerUUID") : null;
            Player owner = ownerId != null ? world.getPlayerByUUID(ownerId) : null;

            AABB box = mob.getBoundingBox().inflate(0.5);
            List<LivingEntity> nearMobs = world.getEntitiesOfClass(LivingEntity.class, box, e -> e != mob && e.isAlive());
            for (LivingEntity other : nearMobs) {
                // The owner is skipped by UUID even when the owner lookup failed.
                if (ownerId == null || !other.getUUID().equals(ownerId)) {
                    if (!isAlly(other, owner)) {
                        hitMob = true;
                        hitTarget = other;
                        break;
                    }
                }
            }

            // Clearing both the flag and the ticks makes the bounce happen only once per punch.
            if (hitWall || hitMob) {
                float bounceDmg = data.getFloat("PandaBounceDmg");
                data.putBoolean("PandaCanBounce", false);
                data.putInt("PandaKnockbackTicks", 0);

                mob.hurt(world.damageSources().flyIntoWall(), bounceDmg);
                Vec3 currentVelocity = mob.getDeltaMovement();
                // Reverses horizontal motion at 40% and pops the mob upward by 0.5.
                mob.setDeltaMovement(-currentVelocity.x * 0.4, 0.5, -currentVelocity.z * 0.4);
                mob.hasImpulse = true;
                mob.hurtMarked = true;
                LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, mob.getX(), mob.getY() + 1.0, mob.getZ(), 15, 0.5, 0.5, 0.5, 0.1);
                world.playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.0F, 0.8F);

                // A struck mob takes half the bounce damage, credited to the bounced mob, and is
                // pushed with half of that mob's velocity before the reversal. For example, 39.31
                // bounce damage deals 19.66 to the struck mob.
                if (hitTarget != null) {
                    hitTarget.hurt(world.damageSources().mobAttack(mob), bounceDmg * 0.5F);
                    hitTarget.setDeltaMovement(currentVelocity.x * 0.5, 0.4, currentVelocity.z * 0.5);
                    hitTarget.hasImpulse = true;
                    hitTarget.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Counts the stored cooldown down one tick at a time and refreshes the speed buffs.
     */
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        net.minecraft.nbt.CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("PandaHead_CD");

        if (cd > 0) {
            nbt.putInt("PandaHead_CD", cd - 1);
            // Every 20 ticks of the pre-decrement value, the item cooldown is re-added with the
            // remaining ticks if the overlay has lapsed, for example after the helmet is
            // re-equipped.
            if (cd % 20 == 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PANDA_HEAD.get()).ifPresent(result -> {
                    if (!player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                        player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                    }
                });
            }
        }

        // --- LOGIC: MOVE SPEED BUFF WHEN WEARING PANDA HELM ---
        net.minecraft.world.entity.ai.attributes.AttributeInstance attr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        // A fixed id lets the same modifier be found, compared and replaced on every tick.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "panda_head_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PANDA_HEAD.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Level-based speed bonus: +1% per level
            double speedBonus = effectiveLvl * 0.01;

            if (attr != null) {
                // Re-adds the modifier only when it is missing or its amount differs by more than
                // 0.001, so it is not rebuilt each tick. With ADD_MULTIPLIED_BASE, level 10 gives
                // +10% of base speed.
                if (!attr.hasModifier(id) || Math.abs(attr.getModifier(id).amount() - speedBonus) > 0.001) {
                    attr.removeModifier(id);
                    attr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, speedBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
            }
        }, () -> {
            // When no active helmet is found, the buff is removed.
            if (attr != null && attr.hasModifier(id)) {
                attr.removeModifier(id);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The remaining ticks survive in persistent data, and the item cooldown is rebuilt
            // from them at login.
            int cd = player.getPersistentData().getInt("PandaHead_CD");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PANDA_HEAD.get())
                        .ifPresent(result -> player.getCooldowns().addCooldown(result.stack().getItem(), cd));
            }
        }
    }

    /**
     * Client only. LOWEST priority lets it run after other tooltip handlers, so its title and
     * lines win.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class PandaHeadTooltip {
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.PANDA_HEAD.get()) {
                CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);
                // Strips any existing "Slot:" lines so the one inserted below is not duplicated.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Cooldown reduction and damage bonus come from the viewing player; with no entity
                // both are 0.
                float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0f;
                float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;

                // Uses the same formulas as executeServerSkill, converted to seconds. Here only
                // the level term is rounded, while the server also rounds the reduced tick count,
                // so the shown value can differ slightly.
                float rawCdSec = (400 - Math.round((effectiveLvl - 1) * 200f / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1f - cdr);
                float baseDmg = (10f + (effectiveLvl - 1) * 20f / 29f) * (1f + bonusDmg);
                float bounceDmg = (20f + (effectiveLvl - 1) * 40f / 29f) * (1f + bonusDmg);

                // Formats to one decimal and drops a trailing ".0", so 20.0 shows as "20".
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                String baseDmgText = String.format(java.util.Locale.ROOT, "%.1f", baseDmg).replace(".0", "");
                String bounceDmgText = String.format(java.util.Locale.ROOT, "%.1f", bounceDmg).replace(".0", "");
                // Percentages are truncated, so 0.155 shows as 15%.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";

                String pad = "§r         ";
                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:panda_head")).withColor(0xFFFFFF));

                // The title shows the raw GearLevel, so an unset level reads +0, while the stats
                // below use the clamped level.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §ePanda Helm +" + lvl)));

                // Insertion starts at index 1, placing the block directly under the title and
                // ahead of the remaining lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
                event.getToolTip().add(i++, Component.literal(pad));

                event.getToolTip().add(i++, Component.literal("§fCast: Punch with high power"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + baseDmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7DMG Bounce: " + bounceDmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
            }
        }
    }
}
