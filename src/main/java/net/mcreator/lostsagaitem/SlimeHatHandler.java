/*
 * Runs the slime hat's active skill, its per-tick passive and its tooltip, all driven by the
 * "GearLevel" value in the hat's custom data. The skill and the tick handler share the player's
 * persistent "SlimeHat_CD" counter: executeServerSkill sets it, onPlayerTick lowers it by one each
 * tick, and onPlayerLogin copies what remains into the item cooldown tracker. The client tooltip
 * repeats the server's duration and cooldown formulas, so the shown seconds match the ticks the
 * skill uses.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.SlimeEntitySummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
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

@EventBusSubscriber(modid = "lost_saga_item")
public class SlimeHatHandler {

    /**
     * Checks run in order and the first match decides; a null owner is never an ally, and any
     * player other than the owner is judged only by isAlliedTo, never by the tag checks below.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;

        // 0. เช็คโตเอง
        if (e == owner) return true;

        // 1. เช็ค Vanilla Team
        if (e instanceof Player p) return owner.isAlliedTo(p);

        // 2. เช็คสัตว์เลี้ยง (ของผู้เล่น)
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;

        // 3. ชาวบ้านนับเป็นพวกเดียวกัน
        if (e instanceof Villager) return true;

        // 4. เช็คพวก Armor Stand/ของประดับ
        if (e instanceof ArmorStand) return true;

        // 5. เช็ค Tag เจ้าของ
        CompoundTag nbt = e.getPersistentData();
        // The slime summoned by executeServerSkill carries SummonMasterUUID, so it passes the
        // second check for the player who cast it.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        // 6. ไม่ใช่พวกเดียวกัน
        return false;
    }

    /**
     * Order matters: the cooldown check, the entity creation and the gauge payment all come before
     * the cooldown, lock and spawn, so a failed create or a short gauge ends the cast with no
     * cooldown set.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

        // ⭐ เช็ค Global Cast Lock ก่อน
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_HAT.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getInt("SlimeHat_CD") > 0) return;

            ServerLevel world = (ServerLevel) player.level();
            // A hat with no custom data reads as level 0, which the next line raises to 1.
            int lvl = result.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? result.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.min(30, Math.max(1, lvl));

            // Pre-calculate
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            // Duration in ticks, e.g. level 1 gives 400 (20s), level 30 gives 1200 (60s), level 15
            // gives 400 + round(386.2) = 786.
            int durTicks = 400 + Math.round((effectiveLvl - 1) * 800.0f / 29.0f);
            // Base cooldown falls from 800 ticks at level 1 to 600 at level 30.
            int rawCd = 800 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
            // cdr is a fraction, e.g. 0.2 at level 30 gives round(600 * 0.8) = 480 ticks.
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // Execute
            Vec3 look = player.getLookAngle();
            // Two blocks ahead along the look direction, horizontally only, at the player's feet
            // height.
            Vec3 spawnPos = player.position().add(look.x * 2, 0, look.z * 2);
            SlimeEntitySummonEntity slime = LostSagaItemModEntities.SLIME_ENTITY_SUMMON.get().create(world);
            // Nothing has been charged yet, so returning here costs the player nothing.
            if (slime == null) return;

            // Gauge Consume
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            // ⭐ Apply Cooldown & Global Lock
            nbt.putInt("SlimeHat_CD", cdTicks);
            // The NBT counter is what blocks the skill; this vanilla cooldown only gives the item
            // its cooldown display.
            player.getCooldowns().addCooldown(net.mcreator.lostsagaitem.init.LostSagaItemModItems.SLIME_HAT.get(), cdTicks);
            LsbuffareaProcedure.execute(player);

            // Lock global casting for 10 ticks (0.5s)
            GlobalCastHandler.lockPlayerCast(player, 10);

            // The slime faces the player's yaw with zero pitch.
            slime.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, player.getYRot(), 0f);
            // ใช้ Tag พิเศษ ไม่ทับ OwnerUUID (Pet Safe)
            slime.getPersistentData().putUUID("SummonMasterUUID", player.getUUID());
            // The lifetime computed above is stored on the slime in ticks.
            slime.getPersistentData().putInt("SlimeLife", durTicks);

            world.addFreshEntity(slime);
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, spawnPos.x, spawnPos.y + 1, spawnPos.z, 25, 0.6, 0.6, 0.6, 0.1);
            world.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 2.0f, 0.8f);
        });
    }

    /**
     * Runs on the server after each player tick, counting the skill cooldown down and keeping the
     * speed modifier in line with the worn hat.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        // Counts down by one per tick and stops at zero, so 480 ticks take 24 seconds at 20 ticks
        // per second.
        if (nbt.getInt("SlimeHat_CD") > 0) nbt.putInt("SlimeHat_CD", nbt.getInt("SlimeHat_CD") - 1);

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "slime_hat_speed_bonus");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SLIME_HAT.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? r.stack().get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Unlike the skill, level 0 stays 0 here, so an unlevelled hat gives no speed.
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Speed (Multiply Base 1% per level)
            double speedBonus = passiveLvl * 0.01;
            // The modifier is rebuilt only when it is missing or its amount differs, so a steady
            // level leaves the attribute untouched each tick.
            if (speedAttr != null && (!speedAttr.hasModifier(idSpeed) || Math.abs(speedAttr.getModifier(idSpeed).amount() - speedBonus) > 0.001)) {
                speedAttr.removeModifier(idSpeed);
                // The modifier is transient, so it is not saved and is re-added by this handler
                // after a reload.
                if (passiveLvl > 0) speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }

        }, () -> { if (speedAttr != null && speedAttr.hasModifier(idSpeed)) speedAttr.removeModifier(idSpeed); });
    }

    // Sync cooldown on login
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // The remaining NBT count is reapplied to the item cooldown so the display matches the
        // counter after joining.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("SlimeHat_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(net.mcreator.lostsagaitem.init.LostSagaItemModItems.SLIME_HAT.get(), cd);
            }
        }
    }

    /**
     * Rewrites the slime hat tooltip on the client only.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SlimeHatTooltip {
        /**
         * Lowest priority lets other listeners add their lines first, so the removal and
         * insertions below act on the full list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SLIME_HAT.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.min(30, Math.max(1, lvl));
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Drops any existing line containing "Slot:", keeping only the slot line added below.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // ⭐ Helmet CDR Display Logic
            float cdr = 0.0f;
            // With no player, such as a tooltip shown outside a world, cdr stays 0 and the base
            // cooldown is shown.
            if (event.getEntity() instanceof Player p) {
                cdr = GlobalSkillDamageHelper.getHelmetCdr(p);
            }
            float durSec = (400.0f + Math.round((effectiveLvl - 1) * 800.0f / 29.0f)) / 20.0f;
            // Same tick formulas as the skill, divided by 20 to give seconds.
            float rawCdSec = (800.0f - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // For example, level 15 gives 800 - round(96.55) = 703 ticks, 35.15s, shown as 35.
            String cdText = String.valueOf(Math.round(finalCdSec));
            String durText = String.valueOf(Math.round(durSec));
            // The percentage is truncated, e.g. 0.257 shows as -25%.
            String cdrText = cdr > 0 ? " §7(-" + (int)(cdr * 100) + "%)" : "";

            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:slime_hat")).withColor(0xFFFFFF));
            // Replaces the name line with the font icon and the raw, unclamped level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSlime Hat +" + lvl)));
            // Insertions start at index 1 so the new lines follow the name in the order written.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            // A padded blank line separates the passive from the skill text.
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Summon slime to protect area"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            // Matches the 3.0 gauge that executeServerSkill consumes.
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
