/*
 * Runs a helmet skill that locks onto an enemy in the player's sight and, after a short delay,
 * summons one to three thunderbird entities at it, plus a speed bonus and a rewritten tooltip.
 * executeServerSkill checks the equipped helmet, its cooldown and the gauge, then stores a summon
 * delay, level, evolution and target id in the player's persistent data. onPlayerTick counts the
 * cooldown and delay down each tick, keeps the speed modifier in step with the helmet, and spawns
 * the summons from the saved values once the delay reaches zero. The client tooltip reuses the
 * same cooldown and damage formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.ThunderbirdSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightrotateProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Subscribes on the mod's event bus so onPlayerTick receives every player's post-tick event.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class ThunderbirdHandler {

    // =========================================================================
    // HELPER: CEK KAWAN/MUSUH
    // =========================================================================
    private static boolean isAlly(Entity e, Player owner) {
        // With no owner everything counts as an enemy; otherwise the first check that matches
        // decides, so the order matters.
        if (owner == null) return false;
        
        if (e == owner) return true;
        // Players return here, so only team alliance decides for them and the tag checks below
        // never apply to players.
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        
        // Sistem Tag Teman (Summon Storage)
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        // An entity type path containing "summon" counts as an ally unless it also contains
        // "boss", e.g. "x_summon" is an ally but "summon_boss" is not.
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;
        
        CompoundTag nbt = e.getPersistentData();
        
        // Cek Summon SourceID / MasterUUID
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        // The contains checks keep getUUID from running on entities that lack these keys.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        // This is the key written onto each thunderbird at spawn, so the player's own summons are
        // never locked on.
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // =========================================================================
    // SERVER LOGIC: EXECUTE SKILL
    // =========================================================================
    public static void executeServerSkill(Player playerIn) {
        // Only a server-side player can cast; client calls do nothing.
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;

        // Refuses to start while another cast still holds the player.
        if (GlobalCastHandler.isCasting(player)) return;

        // Validate Data Slot
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.THUNDERBIRD_HEAD.get()).ifPresent(result -> {
            // The skill cooldown lives in the player's persistent data and is counted down once
            // per tick in onPlayerTick.
            CompoundTag nbt = player.getPersistentData();
            
            // Cek Cooldown Manual
            if (nbt.getInt("Thunderbird_CD") > 0) return;

            ServerLevel world = (ServerLevel) player.level();
            
            // --- [AMBIL DATA DARI SLOT] ---
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int evo = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
            
            // Min level 1 (Anti Level 0)
            int effectiveLvl = Math.max(1, lvl);

            // Hitung Status Dasar (Sesuai Rumus Tooltip)
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Level 1 gives 400 ticks, level 30 gives 200; level 15 gives 400 - round(14*200/29) =
            // 400 - 97 = 303, and a cdr of 0.25 turns that into round(303*0.75) = 227 ticks.
            int rawCd = 400 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // [LOGIKA VISUAL: LOCK ON TARGET]
            double sightRange = 30.0;
            Vec3 eyePos = player.getEyePosition();
            Vec3 lookVec = player.getLookAngle();
            // The sight ray runs 30 blocks from the eyes along the look direction.
            Vec3 endPos = eyePos.add(lookVec.x * sightRange, lookVec.y * sightRange, lookVec.z * sightRange);
            
            LivingEntity lockedTarget = null;
            // The search box only gathers candidates; the ray clip below does the real selection.
            net.minecraft.world.phys.AABB searchBox = player.getBoundingBox().inflate(sightRange);
            
            // The loop breaks on the first listed enemy the ray hits, which need not be the
            // nearest one.
            for (Entity e : world.getEntitiesOfClass(LivingEntity.class, searchBox)) {
                if (e != player && e.isAlive() && !isAlly(e, player)) {
                    // Widening each enemy box by one block on every side makes it easier to lock
                    // onto small or moving targets.
                    net.minecraft.world.phys.AABB entBox = e.getBoundingBox().inflate(1.0); // Hitbox pengunci agak besar biar gampang
                    if (entBox.clip(eyePos, endPos).isPresent()) {
                        lockedTarget = (LivingEntity) e;
                        break; // Ambil target pertama yang tertembak mata
                    }
                }
            }

            // Guard Clause: Harus klik target musuh
            if (lockedTarget == null) {
                // Shown in the action bar; no gauge is spent and no cooldown starts when nothing
                // is locked.
                player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
                return; // Batalkan skill kalau angin kosong
            }

            // The 2 gauge is spent only once a target is locked.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;

            // Set Cooldown jika musuh ditemukan
            nbt.putInt("Thunderbird_CD", cdTicks);
            // The item cooldown mirrors the persistent-data cooldown so the client shows the sweep
            // on the helmet.
            player.getCooldowns().addCooldown(LostSagaItemModItems.THUNDERBIRD_HEAD.get(), cdTicks);
            LsrightrotateProcedure.execute(player);

            // Lock Player (0.3 Detik = 6 Ticks)
            GlobalCastHandler.lockPlayerCast(player, 6);

            // The 6-tick delay matches the 6-tick cast lock, and onPlayerTick spawns the summons
            // when it runs out.
            nbt.putInt("TB_SummonDelay", 6);
            nbt.putInt("TB_SavedLvl", effectiveLvl);
            nbt.putInt("TB_SavedEvo", evo);
            // Level, evolution and the target's runtime id are saved now, so the spawn uses
            // cast-time values even if the helmet changes in between.
            nbt.putInt("TB_LockedTargetID", lockedTarget.getId()); // Langsung curi ID Musuhnya!
        });
    }

    // =========================================================================
    // TICK HANDLER (SPAWNER & SPEED)
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Skill state only exists on the server, so client ticks are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();

        // Cooldown Manual Tick
        int cd = nbt.getInt("Thunderbird_CD");
        // One tick off per tick, so 400 ticks clear in 20 seconds.
        if (cd > 0) nbt.putInt("Thunderbird_CD", cd - 1);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A fixed id lets the bonus be replaced instead of stacked each tick.
        ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "thunderbird_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.THUNDERBIRD_HEAD.get())
            .ifPresentOrElse(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                
                // Anti Level 0
                int effectiveLvl = Math.max(1, lvl); 
                
                // Speed Bonus: Lvl * 0.01
                double speedBonus = effectiveLvl * 0.01;

                if (speedAttr != null) {
                    // The modifier is rebuilt only when it is missing or its amount differs from
                    // the current level by more than 0.001; level 5 gives 0.05, i.e. 5% of base
                    // speed.
                    if (!speedAttr.hasModifier(idSpeed) || Math.abs(speedAttr.getModifier(idSpeed).amount() - speedBonus) > 0.001) {
                        speedAttr.removeModifier(idSpeed);
                        if (effectiveLvl > 0) {
                            speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }
            }, () -> {
                // Taking the helmet off removes the bonus.
                if (speedAttr != null && speedAttr.hasModifier(idSpeed)) {
                    speedAttr.removeModifier(idSpeed);
                }
            });

        // CORE SUMMON LOGIC
        int delay = nbt.getInt("TB_SummonDelay");
        // The summon fires on the tick the delay goes from 1 to 0, six ticks after the cast.
        if (delay > 0) {
            nbt.putInt("TB_SummonDelay", delay - 1);

            if (delay - 1 <= 0) {
                ServerLevel world = (ServerLevel) player.level();
                int effLvl = nbt.getInt("TB_SavedLvl");
                int evo = nbt.getInt("TB_SavedEvo");
                // getInt gives 0 for a missing key, and the level saved at cast time is at least
                // 1.
                int targetId = nbt.getInt("TB_LockedTargetID");

                // --- [AMBIL TARGET DARI ID SKILL] ---
                Entity targetEntity = world.getEntity(targetId);
                LivingEntity finalTarget = null;
                // Pastikan target masih ada dan belum mati
                if (targetEntity instanceof LivingEntity le && le.isAlive()) {
                    finalTarget = le;
                }

                float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
                // Level 1 deals 10 and level 30 deals 30; level 15 gives 10 + 14*20/29 ≈ 19.66,
                // and a 0.5 damage bonus raises it to about 29.48.
                float rawDmg = 10.0f + (((effLvl - 1) * 20.0f) / 29.0f);
                float dmg = rawDmg * (1.0f + bonusDmg);

                // Evolution 0 gives one summon, 1 gives two, and 2 or more gives three.
                int amount = (evo >= 2) ? 3 : (evo == 1) ? 2 : 1;

                Vec3 look = player.getLookAngle();
                // The look direction is flattened so summons spread horizontally; looking straight
                // up or down leaves a zero vector and all summons appear at the player.
                look = new Vec3(look.x, 0, look.z).normalize();
                // Crossing with up gives the horizontal perpendicular; looking along +z yields
                // (-1, 0, 0).
                Vec3 right = look.cross(new Vec3(0,1,0)).normalize();

                for(int i = 0; i < amount; i++) {
                    Vec3 offset = Vec3.ZERO;
                    // One summon sits 1.5 blocks ahead, two sit 1.5 blocks to each side, and three
                    // put one ahead and one on each side.
                    if (amount == 1) offset = look.scale(1.5);
                    else if (amount == 2) offset = right.scale((i == 0) ? 1.5 : -1.5);
                    else if (amount == 3) {
                        if (i == 0) offset = look.scale(1.5);
                        else offset = right.scale((i == 1) ? 1.5 : -1.5);
                    }

                    // Each summon starts one block above the player's feet, facing the player's
                    // yaw.
                    Vec3 spawnPos = player.position().add(offset).add(0, 1.0, 0);
                    ThunderbirdSummonEntity summon = new ThunderbirdSummonEntity(LostSagaItemModEntities.THUNDERBIRD_SUMMON.get(), world);
                    summon.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, player.getYRot(), 0);
                    summon.setYBodyRot(player.getYRot());
                    summon.setYHeadRot(player.getYRot());
                    // The master UUID makes isAlly treat the summon as the caster's ally, while
                    // damage, evolution and a 600-tick lifetime travel in its persistent data.
                    summon.getPersistentData().putUUID("SummonMasterUUID", player.getUUID());
                    summon.getPersistentData().putFloat("TB_Dmg", dmg);
                    summon.getPersistentData().putInt("TB_Evo", evo);
                    summon.getPersistentData().putInt("TB_LifeTimer", 600); 

                    // INJECT TARGET KE SUMMON
                    if (finalTarget != null) {
                        // The target is set before the summon joins the world.
                        summon.setTarget(finalTarget);
                    }

                    world.addFreshEntity(summon);
                }
                
                // A null player plays the sound to everyone nearby, the caster included, at
                // doubled pitch.
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0f, 2.0f);
            }
        }
    }

    // =========================================================================
    // TOOLTIP LIHAT
    // =========================================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ThunderbirdTooltip {

        /**
         * Lowest priority runs this after other listeners, so their lines already exist when the
         * name is replaced and old slot lines are removed.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            // Any other item keeps its tooltip unchanged.
            if (stack.getItem() != LostSagaItemModItems.THUNDERBIRD_HEAD.get()) return;

            // A helmet without custom data reads as level 0 and evolution 0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Removes existing "Slot:" lines so the one added below is not shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // AMBIL BONUS CDR & DAMAGE PEMAIN
            float cdr = (event.getEntity() instanceof Player) ? GlobalSkillDamageHelper.getHelmetCdr((Player) event.getEntity()) : 0.0f;
            float bonusDmg = (event.getEntity() instanceof Player) ? GlobalSkillDamageHelper.getDamageBonus((Player) event.getEntity()) : 0.0f;

            // Hitung Teks
            float rawCdSec = (400.0f - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr); // Terapkan CDR
            
            float rawDmg = 10.0f + (((effectiveLvl - 1) * 20.0f) / 29.0f);
            float finalDmg = rawDmg * (1.0f + bonusDmg); // Terapkan Bonus Damage

            int maxSummon = (evo >= 2) ? 3 : (evo == 1) ? 2 : 1;

            // One decimal place with a trailing ".0" stripped, so 20.0 shows as "20" and 19.7
            // stays "19.7".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // The percentage is truncated, e.g. a cdr of 0.25 shows "(-25%)" and nothing is shown
            // when cdr is 0.
            String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr*100) + "%)" : "";
            String bonusText = (bonusDmg > 0) ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";

            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:thunderbird_head")).withColor(0xFFFFFF));

            if (evo > 0) {
                String roman = (evo == 1) ? "I" : (evo == 2) ? "II" : "III";
                // Index 0 is the item name line, which is replaced here; any evolution of 3 or
                // more shows "III".
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dThunderbird Helm +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eThunderbird Helm +" + lvl)));
            }

            // Lines are inserted from index 1 with a running index, so they stay in order directly
            // under the name and push existing lines down.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // Shows the clamped level, matching the 1% speed per level applied on the server.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Locked target with Thunderbird"));
            event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + maxSummon));
            event.getToolTip().add(i++, Component.literal(" §7DMG Summon: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));

            // Holding Shift swaps the hint line for the evolution table.
            if (Screen.hasShiftDown()) {
                event.getToolTip().add(i++, Component.literal(""));
                event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, Component.literal("§7Evo I : Max Summon 2"));
                event.getToolTip().add(i++, Component.literal("§7Evo II : Max Summon 3"));
                event.getToolTip().add(i++, Component.literal("§7Evo III : Increase area damage"));
            } else {
                event.getToolTip().add(i++, Component.literal(""));
                event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
        }
    }
}
