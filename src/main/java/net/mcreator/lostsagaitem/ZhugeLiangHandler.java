/*
 * Runs the lute accessory's active skill, its fall-damage passive and its tooltip. A cast checks
 * the cast lock, the equipped lute, a cooldown counter and 3 gauge. It then stores a wave count, a
 * timer and the gear and evolution levels in the player's persistent data. onPlayerTick reads
 * those keys every server tick, counts the cooldown down and fires one burning-arrow volley
 * through executeSkillPattern every 5 ticks until the waves run out or the lute is removed.
 * onPlayerLogin copies the stored counter back onto the item cooldown, and a client-only nested
 * class rebuilds the tooltip with the same damage and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsshowitemProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class ZhugeLiangHandler {

    /**
     * Entry point for a cast on the server; it does nothing for clients, dead players, a player
     * under the cast lock or a player without an active lute. The volleys themselves are fired
     * later by onPlayerTick.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZHUGE_LIANG_LUTE.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // The persistent counter, not the item cooldown, decides whether a cast may start.
            if (nbt.getInt("ZhugeCD_Ticks") <= 0) {
                // Gauge is spent only after the cooldown check passes; if there is not enough
                // gauge, the method returns before any cooldown or wave state is written.
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                ItemStack stack = result.stack();
                // A stack with no custom data counts as level 0 and evolution 0.
                int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;

                int effectiveLvl = Math.max(1, lvl);
                // The level term shortens the cooldown linearly and is rounded to whole ticks
                // before the reduction is applied, e.g. +15 gives 500 - round(14*200/29) = 403
                // ticks, and with a 0.2 reduction round(403*0.8) = 322 ticks.
                float cdr = GlobalSkillDamageHelper.getAccCdr(player);
                // Base CD (500 ticks) giảm xuống (300 ticks) ở +30
                int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f);
                
                // Áp dụng giảm hồi chiêu
                int cdTicks = Math.round(rawCd * (1.0f - cdr));
                
                // The counter and the item cooldown get the same tick count, so the hotbar overlay
                // lasts as long as the real gate.
                nbt.putInt("ZhugeCD_Ticks", cdTicks);
                player.getCooldowns().addCooldown(LostSagaItemModItems.ZHUGE_LIANG_LUTE.get(), cdTicks);

                LsshowitemProcedure.execute(player);

                GlobalCastHandler.lockPlayerCast(player, 10); 

                // Evolution 1 and 2 both give 6 waves, 3 and above give 12, anything else gives 3.
                int waves = 3;
                if (evo == 1) waves = 6;
                else if (evo == 2) waves = 6;
                else if (evo >= 3) waves = 12;

                // Evolution and gear level are saved with the waves, so later changes to the stack
                // do not alter volleys already queued. A timer of 0 makes the first volley fire on
                // the next tick.
                nbt.putInt("ZhugeWave", waves);
                nbt.putInt("ZhugeTimer", 0);
                nbt.putInt("ZhugeEvo", evo);
                nbt.putInt("ZhugeGearLvl", lvl);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each server player tick and handles both the passive modifier and any queued
        // volleys.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        
        CompoundTag nbt = player.getPersistentData();

        // Passive Dexterity: giảm hệ số sát thương rơi
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "zhuge_liang_dex");
        // The passive lowers the fall-damage multiplier by 0.01 per gear level, capped at 30
        // levels, so +30 adds -0.30. The modifier is removed as soon as the lute stops being
        // active.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZHUGE_LIANG_LUTE.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double dexBonus = -0.01 * passiveLvl;
            if (fallAttr != null) { 
                AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is replaced only when its amount differs from the target, which
                // avoids rebuilding it every tick. At level 0 nothing is added back after removal.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex); 
                    if (passiveLvl > 0) fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE)); 
                }
            }
        }, () -> { if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex); });

        // The cooldown keeps counting down whether or not the lute is equipped.
        int cd = nbt.getInt("ZhugeCD_Ticks");
        if (cd > 0) nbt.putInt("ZhugeCD_Ticks", cd - 1);

        int wave = nbt.getInt("ZhugeWave");
        if (wave > 0) {
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ZHUGE_LIANG_LUTE.get()).ifPresentOrElse(result -> {
                int timer = nbt.getInt("ZhugeTimer");
                // A volley fires when the timer is 0. The timer is then set to 4 and lowered by
                // one on each following tick (4, 3, 2, 1, 0), so volleys land 5 ticks apart, e.g.
                // ticks 0, 5 and 10 for three waves.
                if (timer <= 0) {
                    executeSkillPattern(player, nbt.getInt("ZhugeEvo"), nbt.getInt("ZhugeGearLvl"));

                    int remainingWaves = wave - 1;
                    nbt.putInt("ZhugeWave", remainingWaves);
                    nbt.putInt("ZhugeTimer", 4);

                    // LsstopProcedure runs once the last wave has fired, and also when the waves
                    // are cancelled below.
                    if (remainingWaves <= 0) {
                        LsstopProcedure.execute(player);
                    }
                } else { 
                    nbt.putInt("ZhugeTimer", timer - 1); 
                }
            }, () -> { 
                // Item was unequipped mid-skill: cancel the remaining waves
                nbt.putInt("ZhugeWave", 0);
                LsstopProcedure.execute(player);
            });
        }
    }

    /**
     * Spawns one volley of burning arrows around the player's view direction; the arrow count and
     * fan width depend on the evolution level.
     */
    private static void executeSkillPattern(ServerPlayer player, int evo, int gearLvl) {
        ServerLevel world = player.serverLevel();
        
        int effectiveLvl = Math.max(1, gearLvl);
        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
        
        // Damage grows linearly from 2.5 at level 1 to 7.0 at level 30, and is then doubled and
        // scaled by the player's damage bonus, so +30 with no bonus sets a base damage of 14.0.
        double rawDmg = 2.5 + ((effectiveLvl - 1) * 4.5 / 29.0);
        double finalDmg = rawDmg * 2.0 * (1.0f + bonusDmg);

        int arrowsToShoot = 3;
        int directions = 3;
        float spreadAngle = 30f;
        
        if (evo == 1) { 
            arrowsToShoot = 6; 
            directions = 6; 
            spreadAngle = 60f; 
        }
        else if (evo == 2) { 
            arrowsToShoot = 12; 
            directions = 6; 
            spreadAngle = 120f; 
        }
        else if (evo >= 3) { 
            arrowsToShoot = 24; 
            directions = 24; 
            spreadAngle = 360f; 
        }

        Vec3 look = player.getLookAngle();
        // The fan is split into directions - 1 gaps so both edges get an arrow, e.g. 30/2 = 15
        // degrees at evolution 0 and 120/5 = 24 degrees at evolution 2. The full circle at
        // evolution 3 uses 24 gaps, 360/24 = 15 degrees, so the first and last arrows do not
        // overlap.
        float step = spreadAngle / Math.max(1, directions - (evo >= 3 ? 0 : 1));
        
        for (int i = 0; i < arrowsToShoot; i++) {
            int dirIndex = i % directions;
            // Partial fans are centred on the view direction (evolution 0 gives -15, 0 and 15
            // degrees). The full circle starts at the view direction and runs from 0 to 345
            // degrees.
            float currentRot = (evo >= 3) ? (step * dirIndex) : (-spreadAngle / 2) + (step * dirIndex);
            Vec3 angle = look.yRot((float) Math.toRadians(currentRot));
            Arrow arrow = EntityType.ARROW.create(world);
            
            if (arrow != null) {
                arrow.setOwner(player); 
                // Each arrow spawns half a block out along its own direction, slightly below eye
                // height.
                arrow.setPos(player.getX() + angle.x * 0.5, player.getEyeY() - 0.1 + angle.y * 0.5, player.getZ() + angle.z * 0.5);
                // When there are more arrows than directions (only evolution 2, 12 arrows in 6
                // directions), each direction is used twice and a random vertical offset in [-0.1,
                // 0.1) separates the pair.
                float vSpread = (arrowsToShoot > directions) ? (world.random.nextFloat() * 0.2f - 0.1f) : 0.0f;
                arrow.shoot(angle.x, angle.y + vSpread, angle.z, 2.8f, 1.0f); 
                arrow.igniteForSeconds(100.0f); 
                arrow.setBaseDamage(finalDmg); 
                
                world.addFreshEntity(arrow);
            }
        }
        // The sound plays once per volley, not once per arrow, at a lower pitch for the
        // full-circle volley.
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0f, evo >= 3 ? 0.8f : 1.4f);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The stored counter is reapplied on login so the item cooldown display matches the
        // remaining ticks.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("ZhugeCD_Ticks");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.ZHUGE_LIANG_LUTE.get(), cd);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ZhugeLiangTooltip {
        /**
         * Client-only listener at lowest priority, so it edits the tooltip after the other
         * listeners have added their lines.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.ZHUGE_LIANG_LUTE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                
                int effectiveLvl = Math.max(1, lvl); 
                int passiveLvl = Math.max(0, Math.min(30, lvl)); 

                // Any existing line containing "Slot:" is removed before the handler inserts its
                // own slot line, which keeps that line from appearing twice.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;
                float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
                
                float rawDmg = 2.5f + ((effectiveLvl - 1) * 4.5f / 29.0f);
                float finalDmg = rawDmg * 2.0f * (1.0f + bonusDmg);

                // This repeats the server cooldown formula in seconds (20 ticks each), e.g. +30
                // gives 300/20 = 15.0 s.
                float rawCdSec = (500.0f - Math.round(((effectiveLvl - 1) * 200.0f) / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                // The format always has one decimal, so removing ".0" turns whole values like
                // "15.0" into "15".
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String bonusText = (bonusDmg > 0) ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String pad = "§r         ";
                String rawIcon = "\uE001"; 
                MutableComponent iconComp = Component.literal(rawIcon).withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:zhuge_liang_lute")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // Any evolution level of 3 or more is shown as III.
                    String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dZhugeliang Lute +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eZhugeliang Lute +" + lvl)));
                }

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
                event.getToolTip().add(i++, Component.literal(pad)); 
                event.getToolTip().add(i++, Component.literal("§fCast: Play lute and shoot fire arrows"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: " + 3));
                event.getToolTip().add(i++, Component.literal(""));

                // The evolution breakdown appears only while Shift is held, and a hint line is
                // shown otherwise.
                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I : Shoots 6 Arrows"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II : Shoots 12 Arrows in 6 Directions"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : Shoots 24 Arrows in 24 Directions"));
                } else {
                    event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
