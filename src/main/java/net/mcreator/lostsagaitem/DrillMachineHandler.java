/*
 * Runs a timed forward charge for the Drill Machine accessory, plus its fall-damage passive and
 * its tooltip. executeServerSkill checks the cooldown and the gauge. It then stores the charge
 * state in the player's persistent data (active flag, timer, damage, direction, display UUID and
 * cooldown counter) and spawns an item display as the drill. onPlayerTick reads that state every
 * server tick to push the player, move the display and hit enemies every fifth tick, and calls
 * cancelSkill once the timer reaches zero. Death and logout also go through cancelSkill, and login
 * clears a leftover charge and rebuilds the item cooldown from the stored counter.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsflamethrowProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Drill Machine (C): the caster charges forward behind a spinning drill. Every 5 ticks of the
 * charge, enemies in front are drilled for damage and shoved ahead. DrillMachine_Active blocks
 * every key while it runs (SkillRouter.isActionBlocked).
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class DrillMachineHandler {

    /**
     * Gauge spent per cast; LostSagaGaugeHandler checks and takes it before any charge state is
     * written.
     */
    private static final double GAUGE_COST = 3.0;
    /**
     * Set as the caster's horizontal speed on every charge tick, along the stored direction.
     */
    private static final double DASH_SPEED = 0.6;
    /**
     * Id of this class's fall damage multiplier modifier, so the tick handler can find, compare
     * and replace its own modifier without touching others.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "drill_machine_dex");

    /**
     * The drill spares the owner, players the owner is allied with, the owner's tamed animals,
     * armor stands, entity types whose registry path has "summon" but not "boss", entities flagged
     * as witch, bugs or lich summons, and entities whose OwnerUUID or SummonMasterUUID is the
     * owner's. Any other player returns false at the Player check, before the summon tests run.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Reads GearLevel from the stack's custom data. A stack without custom data or without the key
     * gives 0, which the skill paths raise to 1.
     */
    private static int getLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
    }

    /**
     * 40 ticks (2 s) at level 1 up to 60 ticks (3 s) at level 30.
     */
    private static int getDurationTicks(int effectiveLvl) {
        // Levels outside 1..30 are clamped first; level 15 gives 40 + round(14 * 20 / 29) = 40 +
        // round(9.66) = 50 ticks.
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 40 + Math.round((lvl - 1) * 20f / 29f);
    }

    /**
     * 3 per drill hit at level 1 up to 8 at level 30, before the skill damage bonus.
     */
    private static float getRawDamage(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Level 15 gives 3 + 14 * 5 / 29 ≈ 5.41.
        return 3.0f + (lvl - 1) * 5.0f / 29f;
    }

    /**
     * 500 ticks (25 s) at level 1 down to 300 ticks (15 s) at level 30, before reduction.
     */
    private static int getRawCdTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Level 15 gives 500 - round(14 * 200 / 29) = 500 - round(96.55) = 403 ticks.
        return 500 - Math.round((lvl - 1) * 200f / 29f);
    }

    /**
     * Formats to one decimal and drops a trailing ".0", so 20.0 prints as "20" while 5.4 stays
     * "5.4".
     */
    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    public static void executeServerSkill(Player playerIn) {
        // Only a live ServerPlayer on the server side gets past this check.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();
        // A charge already running, or another cast in progress, refuses the new cast before the
        // accessory is even looked up.
        if (pData.getBoolean("DrillMachine_Active") || GlobalCastHandler.isCasting(player)) return;

        // Nothing happens unless an active Drill Machine is found on the player; the result's
        // stack supplies the level.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRILL_MACHINE.get()).ifPresent(result -> {
            if (pData.getInt("DrillMachine_CD") > 0) return;
            // The cooldown is tested before the gauge, so a cast refused for cooldown costs no
            // gauge.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            ServerLevel world = (ServerLevel) player.level();
            int effectiveLvl = Math.max(1, getLevel(result.stack()));
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // The accessory cooldown reduction scales the raw ticks: level 1 with 0.2 reduction
            // gives round(500 * 0.8) = 400 ticks.
            int finalCd = Math.round(getRawCdTicks(effectiveLvl) * (1.0f - cdr));

            // The charge keeps the horizontal direction the caster faced when casting.
            Vec3 look = player.getLookAngle();
            Vec3 dir = new Vec3(look.x, 0, look.z);
            // When the player looks almost straight up or down, the horizontal look is near zero,
            // so the direction is rebuilt from yaw; yaw 0 gives (0, 0, 1).
            if (dir.lengthSqr() < 1.0E-4) dir = new Vec3(-Math.sin(Math.toRadians(player.getYRot())), 0, Math.cos(Math.toRadians(player.getYRot())));
            dir = dir.normalize();

            LsflamethrowProcedure.execute(player);
            // Everything the tick handler needs is stored here. The damage, bonus included, is
            // fixed now and not recomputed during the charge.
            pData.putBoolean("DrillMachine_Active", true);
            pData.putInt("DrillMachine_Timer", getDurationTicks(effectiveLvl));
            pData.putFloat("DrillMachine_DMG", getRawDamage(effectiveLvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player)));
            pData.putDouble("DrillMachine_DirX", dir.x);
            pData.putDouble("DrillMachine_DirZ", dir.z);
            // Kept apart from the item cooldown so that cancelSkill and login can rebuild the
            // vanilla cooldown from it.
            pData.putInt("DrillMachine_CD", finalCd);
            // Placeholder cooldown while the drill runs; cancelSkill swaps in the remaining real
            // cooldown.
            player.getCooldowns().addCooldown(LostSagaItemModItems.DRILL_MACHINE.get(), 999999);

            // The drill is only visual. If the display cannot be created, the charge still runs;
            // tick and cancel skip the display because no UUID was stored.
            Display.ItemDisplay drill = EntityType.ITEM_DISPLAY.create(world);
            if (drill != null) {
                Vec3 pos = drillPos(player, dir);
                drill.setPos(pos.x, pos.y, pos.z);
                setupDrillDisplay(drill);
                drill.setYRot(player.getYRot());
                drill.setNoGravity(true);
                drill.addTag("DrillMachineDisplay");
                drill.getPersistentData().putUUID("OwnerUUID", player.getUUID());
                world.addFreshEntity(drill);
                // onPlayerTick and cancelSkill find this display again by this UUID.
                pData.putUUID("DrillMachine_DisplayUUID", drill.getUUID());
            }
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.MINECART_RIDING, SoundSource.PLAYERS, 1.5f, 1.6f);
        });
    }

    /**
     * Point 1.2 blocks ahead along the charge direction, at half the player's height. It places
     * the display and is the tip for the crit particles.
     */
    private static Vec3 drillPos(Player player, Vec3 dir) {
        return new Vec3(player.getX() + dir.x * 1.2, player.getY() + player.getBbHeight() * 0.5, player.getZ() + dir.z * 1.2);
    }

    /**
     * Builds the display through NBT. The entity's current state is saved, the billboard, item,
     * scale and rotations are written over it, and the tag is loaded back, so the position set
     * earlier is kept.
     */
    private static void setupDrillDisplay(Display.ItemDisplay display) {
        CompoundTag tag = new CompoundTag();
        display.saveWithoutId(tag);
        tag.putString("billboard", "fixed");
        CompoundTag itemTag = new CompoundTag();
        itemTag.putString("id", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.DRILL.get()).toString());
        itemTag.putInt("count", 1);
        tag.put("item", itemTag);
        CompoundTag transformation = new CompoundTag();
        // Scale 1.5 on each axis; both rotations are identity quaternions, so the item keeps its
        // default pose and turns only with the yaw set on the entity.
        transformation.put("scale", floatList(1.5f, 1.5f, 1.5f));
        transformation.put("translation", floatList(0.0f, 0.0f, 0.0f));
        transformation.put("left_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
        transformation.put("right_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
        tag.put("transformation", transformation);
        // One-tick smoothing blends the per-tick teleports that keep the drill in front.
        tag.putInt("interpolation_duration", 1);
        tag.putInt("teleport_duration", 1);
        display.load(tag);
    }

    /**
     * Packs the floats into a list tag in the order given, as the transformation fields expect.
     */
    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pData = player.getPersistentData();

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // The passive follows the equipped accessory; when none is active, the second branch drops
        // the modifier.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DRILL_MACHINE.get()).ifPresentOrElse(r -> {
            // Each level (capped at 30) lowers the fall damage multiplier by 0.01.
            int passiveLvl = Math.max(0, Math.min(30, getLevel(r.stack())));
            // Level 30 gives -0.30; at level 0 no modifier is added at all.
            double dexBonus = -0.01 * passiveLvl;
            // The modifier is rebuilt only when it is absent or its amount differs by more than
            // 0.001, so a steady level does no work each tick.
            if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(DEX_ID);
                if (passiveLvl > 0) fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }, () -> {
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
        });

        // Counts down during the charge too, as the flamethrower's does.
        int cd = pData.getInt("DrillMachine_CD");
        if (cd > 0) pData.putInt("DrillMachine_CD", cd - 1);

        if (!pData.getBoolean("DrillMachine_Active")) return;
        int timer = pData.getInt("DrillMachine_Timer");
        // The charge ends on the tick after the timer reaches 0. At level 1 the timer steps from
        // 40 down to 1 across 40 ticks, and the 41st tick calls cancelSkill.
        if (timer <= 0) {
            cancelSkill(player);
            return;
        }
        pData.putInt("DrillMachine_Timer", timer - 1);

        ServerLevel world = (ServerLevel) player.level();
        Vec3 dir = new Vec3(pData.getDouble("DrillMachine_DirX"), 0, pData.getDouble("DrillMachine_DirZ"));

        // The horizontal speed is set each tick; the vertical motion is left to gravity.
        player.setDeltaMovement(dir.x * DASH_SPEED, player.getDeltaMovement().y, dir.z * DASH_SPEED);
        // Fall distance is reset every charge tick, so drops taken during the charge do not add up
        // to fall damage.
        player.fallDistance = 0.0F;
        // hurtMarked makes the server send the new velocity to the client, which is what moves the
        // player.
        player.hurtMarked = true;

        Vec3 tip = drillPos(player, dir);
        // The display is moved only if it still exists in this level; a missing display is
        // ignored.
        if (pData.hasUUID("DrillMachine_DisplayUUID") && world.getEntity(pData.getUUID("DrillMachine_DisplayUUID")) instanceof Display.ItemDisplay drill) {
            drill.teleportTo(tip.x, tip.y, tip.z);
            drill.setYRot(player.getYRot());
        }
        LostSagaParticleHelper.force(world, ParticleTypes.CRIT, tip.x, tip.y, tip.z, 4, 0.3, 0.3, 0.3, 0.1);
        LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, player.getX(), player.getY() + 0.2, player.getZ(), 3, 0.3, 0.1, 0.3, 0.02);

        // The timer is read before its decrement, so hits come at 40, 35, ..., 5: eight hits at
        // level 1, and twelve over level 30's 60 ticks.
        if (timer % 5 == 0) {
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 1.0f, 1.4f);
            float dmg = pData.getFloat("DrillMachine_DMG");
            // getFloat gives 0 for a missing key, so a charge without stored damage falls back to
            // level 1 damage.
            if (dmg <= 0) dmg = getRawDamage(1);
            // The box runs from the caster's body to 2.5 blocks ahead of it.
            AABB hitBox = player.getBoundingBox().expandTowards(dir.scale(2.5)).inflate(0.8, 0.3, 0.8);
            // Only living non-allies are hit, inside the swept body box widened by 0.8 to each
            // side and 0.3 up and down.
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && !isAlly(e, player));
            for (LivingEntity victim : targets) {
                // Cleared so every drill hit lands in full, as the flamethrower pulses do.
                victim.invulnerableTime = 0;
                victim.hurt(world.damageSources().playerAttack(player), dmg);
                // Victims are pushed along the charge at 0.7 blocks per tick with a 0.25 lift, and
                // that velocity replaces their own.
                victim.setDeltaMovement(dir.x * 0.7, 0.25, dir.z * 0.7);
                victim.hurtMarked = true;
                // Mobs that are hit switch their target to the caster.
                if (victim instanceof Mob mob) mob.setTarget(player);
                LostSagaParticleHelper.force(world, ParticleTypes.DAMAGE_INDICATOR, victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(), 4, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    /**
     * Does nothing when no charge is active, so a death followed by a logout tears the charge down
     * only once. DrillMachine_CD is left in place as the remaining real cooldown.
     */
    private static void cancelSkill(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        if (!pData.getBoolean("DrillMachine_Active")) return;
        pData.putBoolean("DrillMachine_Active", false);
        pData.putInt("DrillMachine_Timer", 0);
        LsstopProcedure.execute(player);

        // The display is discarded if it can still be found; its UUID is removed either way.
        if (pData.hasUUID("DrillMachine_DisplayUUID") && player.level() instanceof ServerLevel world) {
            Entity drill = world.getEntity(pData.getUUID("DrillMachine_DisplayUUID"));
            if (drill != null) drill.discard();
        }
        pData.remove("DrillMachine_DisplayUUID");
        pData.remove("DrillMachine_DMG");
        pData.remove("DrillMachine_DirX");
        pData.remove("DrillMachine_DirZ");

        // Stops the charge at once instead of sliding on.
        player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
        player.hurtMarked = true;

        // The 999999-tick placeholder is swapped for what is left on the real counter. After a
        // level 1 charge with no reduction that is 500 - 41 = 459 ticks.
        player.getCooldowns().removeCooldown(LostSagaItemModItems.DRILL_MACHINE.get());
        int realCd = pData.getInt("DrillMachine_CD");
        if (realCd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.DRILL_MACHINE.get(), realCd);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Ending the charge on death also removes the display and the placeholder cooldown.
        if (event.getEntity() instanceof ServerPlayer player) cancelSkill(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cancelSkill(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            // A charge cut off by a disconnect is cleared, then the item cooldown is rebuilt
            // from the stored counter.
            data.putBoolean("DrillMachine_Active", false);
            data.putInt("DrillMachine_Timer", 0);
            // The display UUID is dropped without looking the entity up.
            data.remove("DrillMachine_DisplayUUID");
            player.getCooldowns().removeCooldown(LostSagaItemModItems.DRILL_MACHINE.get());
            int cd = data.getInt("DrillMachine_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.DRILL_MACHINE.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DrillMachineTooltip {
        /**
         * LOWEST priority runs after the other tooltip listeners, so their lines are already in
         * the list this one rewrites.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.DRILL_MACHINE.get()) return;

            int lvl = getLevel(stack);
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // The title shows the raw level, Dexterity is clamped to 0..30, and the skill numbers
            // treat level 0 as 1.
            int effectiveLvl = Math.max(1, lvl);

            // The existing Slot: line is removed and written again below with padding.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            float durSec = getDurationTicks(effectiveLvl) / 20f;
            float finalCdSec = getRawCdTicks(effectiveLvl) / 20f * (1.0f - cdr);
            float finalDmg = getRawDamage(effectiveLvl) * (1.0f + bonusDmg);

            // Percentages are truncated: a 0.157 bonus shows as +15%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:drill_machine")).withColor(0xFFFFFF));
            // The first line, the item name, becomes the font icon plus the level; the check keeps
            // set(0) off an empty list.
            if (!event.getToolTip().isEmpty()) {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDrill Machine +" + lvl)));
            }

            // The padding indents the first three lines past the icon glyph.
            String pad = "§r         ";
            // Inserting from index 1 places the new lines right under the title, ahead of the
            // lines other listeners added.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Charge forward with a drill, hitting every 0.25s"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(finalDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + clean(durSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(finalCdSec) + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
