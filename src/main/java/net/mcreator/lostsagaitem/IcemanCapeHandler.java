/*
 * Shares two keys in the caster's persistent data between the handlers: IcemanCape_CD, which is
 * the cooldown counter, and IcemanCapeCircleUUID, which links the caster to the current circle. A
 * cast goes through executeServerSkill, which checks the cooldown, then spends gauge, starts both
 * cooldowns, replaces any older circle and spawns a new display that carries its own cast-time
 * values. From then on onEntityTick runs the circle alone: it counts down Life, freezes enemies
 * every 20 ticks, and discards itself when its life runs out or the owner no longer points at it.
 * onPlayerTick counts down the cooldown and keeps a fall-damage modifier in step with the worn
 * cape, login restores the cooldown overlay, logout removes the circle, and the nested client
 * class rewrites the item's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Iceman Cape (C): lays a frost circle on the ground under the caster. Every second, each enemy
 * standing in it that is not frozen yet is frozen by NEW_ICEMAN. The circle is an item display of
 * lost_saga_item:iceman_circle whose UUID the caster keeps in IcemanCapeCircleUUID. Casting in the
 * air is refused by GlobalCastConditionHandler.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class IcemanCapeHandler {

    /**
     * Spent through tryConsumeGauge on each cast; the tooltip prints a literal 3 rather than
     * reading this value, so change both together.
     */
    private static final double GAUGE_COST = 3.0;
    /**
     * Drives the freeze distance, the search box, the display's scale (8 blocks across), the ring
     * particles and the spread of the expiry burst.
     */
    private static final double RADIUS = 4.0;
    /**
     * Used both as an entity tag and as a persistent boolean; onEntityTick recognises a circle
     * only by the boolean.
     */
    private static final String CIRCLE_TAG = "IcemanCapeCircle";
    /**
     * Fixed id of the fall-damage modifier, so onPlayerTick can find, compare and replace it.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "iceman_cape_dex");

    /**
     * Checks run in order and the first match wins; with a null owner every entity counts as an
     * enemy, and other players are allies only when owner.isAlliedTo says so.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        // A type path such as "ice_summon" counts as an ally, but one such as "summon_boss" does
        // not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Reads GearLevel from the stack's custom data, giving 0 when there is none.
     */
    private static int getLevel(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
    }

    /**
     * Circle life: 100 ticks (5 s) at level 1 up to 160 ticks (8 s) at level 30.
     */
    private static int getDurationTicks(int effectiveLvl) {
        // Levels outside 1 to 30 are clamped, so level 0 behaves as level 1; level 15 gives 100 +
        // round(14 * 60 / 29) = 100 + 29 = 129 ticks.
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 100 + Math.round((lvl - 1) * 60f / 29f);
    }

    /**
     * Freeze per enemy: 40 ticks (2 s) at level 1 up to 80 ticks (4 s) at level 30.
     */
    private static int getFreezeTicks(int effectiveLvl) {
        // Level 15 gives 40 + round(14 * 40 / 29) = 40 + round(19.31) = 59 ticks.
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 40 + Math.round((lvl - 1) * 40f / 29f);
    }

    /**
     * 600 ticks (30 s) at level 1 down to 400 ticks (20 s) at level 30, before reduction.
     */
    private static int getRawCdTicks(int effectiveLvl) {
        // Level 15 gives 600 - round(14 * 200 / 29) = 600 - round(96.55) = 503 ticks.
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        return 600 - Math.round((lvl - 1) * 200f / 29f);
    }

    /**
     * Formats with one decimal under the root locale and drops a trailing ".0", so 6.0 prints as
     * "6" and 6.5 as "6.5".
     */
    private static String clean(float value) {
        return String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Does nothing unless the caller is a living server player who is not already mid-cast.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        // With no active cape the optional is empty and the cast does nothing.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICEMAN_CAPE.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();
            // The cooldown is checked before the gauge, so a cape that is cooling down spends
            // nothing.
            if (nbt.getInt("IcemanCape_CD") > 0) return;
            // When the gauge cannot pay, the method returns before any cooldown is set.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            ServerLevel world = (ServerLevel) player.level();
            int effectiveLvl = Math.max(1, getLevel(result.stack()));
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // The reduction fraction scales the raw ticks, then the result is rounded: level 1
            // with 0.2 reduction gives round(600 * 0.8) = 480 ticks.
            int cdTicks = Math.round(getRawCdTicks(effectiveLvl) * (1.0f - cdr));

            // The persistent counter gates casting and is counted down in onPlayerTick; the
            // vanilla item cooldown only shows the overlay.
            nbt.putInt("IcemanCape_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.ICEMAN_CAPE.get(), cdTicks);

            LsbuffareaProcedure.execute(player);
            GlobalCastHandler.lockPlayerCast(player, 10);

            // A circle still standing from an earlier cast is replaced.
            discardCircle(world, nbt);

            // If create returns null, no circle appears, but the gauge and cooldown are already
            // spent and the sounds and ring still play.
            Display.ItemDisplay circle = EntityType.ITEM_DISPLAY.create(world);
            if (circle != null) {
                // Placed 0.05 above the caster's feet, so the flat display sits just above the
                // ground it was cast on.
                circle.setPos(player.getX(), player.getY() + 0.05, player.getZ());
                setupCircleDisplay(circle);
                circle.addTag(CIRCLE_TAG);
                circle.setNoGravity(true);
                // Everything the tick handler needs is stored on the circle itself, so later gear
                // or bonus changes do not alter a circle that already exists.
                CompoundTag data = circle.getPersistentData();
                data.putBoolean(CIRCLE_TAG, true);
                data.putUUID("OwnerUUID", player.getUUID());
                data.putInt("Life", getDurationTicks(effectiveLvl));
                data.putInt("FreezeTicks", getFreezeTicks(effectiveLvl));
                data.putInt("GearLevel", effectiveLvl);
                // The shatter damage is fixed at cast time, skill damage bonus included.
                data.putFloat("BreakDamage", NewIcemanEffectHandler.getBreakDamageForLevel(effectiveLvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player)));
                world.addFreshEntity(circle);
                // Set only after the entity is added; onEntityTick compares this value with the
                // circle's own UUID on every tick.
                nbt.putUUID("IcemanCapeCircleUUID", circle.getUUID());
            }

            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.5f, 0.6f);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.0f, 0.8f);
            drawRing(world, player.getX(), player.getY(), player.getZ());
        });
    }

    /**
     * Lays the display flat: a -90 degree turn about X (quaternion -0.7071, 0, 0, 0.7071) makes
     * the item face up, and the scale spans the circle's diameter.
     */
    private static void setupCircleDisplay(Display.ItemDisplay display) {
        // The display's item and transformation are set by saving it to NBT, editing the tag and
        // loading it back.
        CompoundTag tag = new CompoundTag();
        display.saveWithoutId(tag);
        tag.putString("billboard", "fixed");
        CompoundTag itemTag = new CompoundTag();
        itemTag.putString("id", BuiltInRegistries.ITEM.getKey(LostSagaItemModItems.ICEMAN_CIRCLE.get()).toString());
        itemTag.putInt("count", 1);
        tag.put("item", itemTag);
        // The circle is twice RADIUS, 8 blocks, on each axis.
        float size = (float) (RADIUS * 2.0);
        CompoundTag transformation = new CompoundTag();
        transformation.put("scale", floatList(size, size, size));
        transformation.put("translation", floatList(0.0f, 0.0f, 0.0f));
        transformation.put("left_rotation", floatList(-0.7071f, 0.0f, 0.0f, 0.7071f));
        transformation.put("right_rotation", floatList(0.0f, 0.0f, 0.0f, 1.0f));
        tag.put("transformation", transformation);
        display.load(tag);
    }

    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    /**
     * Places 36 dust points, one every 10 degrees on a circle of RADIUS, and a snowflake on every
     * third point, giving 12.
     */
    private static void drawRing(ServerLevel world, double x, double y, double z) {
        DustParticleOptions iceDust = new DustParticleOptions(new Vector3f(0.62f, 0.90f, 1.0f), 0.9f);
        for (int i = 0; i < 360; i += 10) {
            double angle = Math.toRadians(i);
            double px = x + Math.cos(angle) * RADIUS;
            double pz = z + Math.sin(angle) * RADIUS;
            LostSagaParticleHelper.force(world, iceDust, px, y + 0.15, pz, 1, 0.01, 0.01, 0.01, 0.0);
            if (i % 30 == 0) LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, px, y + 0.25, pz, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    /**
     * If the old circle is not loaded, getEntity gives null, but the key is still removed; the
     * circle then ends itself on its next tick because the owner no longer points at it.
     */
    private static void discardCircle(ServerLevel world, CompoundTag ownerData) {
        if (!ownerData.hasUUID("IcemanCapeCircleUUID")) return;
        Entity old = world.getEntity(ownerData.getUUID("IcemanCapeCircleUUID"));
        if (old != null) old.discard();
        ownerData.remove("IcemanCapeCircleUUID");
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only server-side item displays that carry the circle boolean go past this point.
        if (!(event.getEntity() instanceof Display.ItemDisplay circle) || circle.level().isClientSide()) return;
        CompoundTag data = circle.getPersistentData();
        if (!data.getBoolean(CIRCLE_TAG)) return;
        ServerLevel world = (ServerLevel) circle.level();

        // getPlayerByUUID searches only this level, so an owner in another dimension counts as
        // gone.
        Player owner = data.hasUUID("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;
        // The circle ends with its life, when its owner has left the level, or when the owner no
        // longer points at it (a newer circle, or the emergency clean-up removed the key).
        boolean ownerLinked = owner != null && owner.getPersistentData().hasUUID("IcemanCapeCircleUUID")
                && owner.getPersistentData().getUUID("IcemanCapeCircleUUID").equals(circle.getUUID());
        // A circle stored with Life 100 runs while life is 100 down to 1 and is discarded on the
        // tick it reads 0, giving 100 active ticks.
        int life = data.getInt("Life");
        if (life <= 0 || !ownerLinked) {
            // The owner's key is cleared only when it points at this circle, so an expiring circle
            // never unlinks a newer one.
            if (ownerLinked) owner.getPersistentData().remove("IcemanCapeCircleUUID");
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, circle.getX(), circle.getY() + 0.3, circle.getZ(), 30, RADIUS * 0.5, 0.2, RADIUS * 0.5, 0.02);
            circle.discard();
            return;
        }
        data.putInt("Life", life - 1);

        // Redraws the ring every 10 ticks of remaining life.
        if (life % 10 == 0) drawRing(world, circle.getX(), circle.getY(), circle.getZ());

        // Freezes once per second, starting on the first tick of the circle.
        if (data.getInt("Age") % 20 == 0) {
            double cx = circle.getX(), cz = circle.getZ();
            // The box reaches from 1 block below to 2.5 blocks above the circle.
            AABB area = new AABB(cx - RADIUS, circle.getY() - 1.0, cz - RADIUS, cx + RADIUS, circle.getY() + 2.5, cz + RADIUS);
            // Targets that already have NEW_ICEMAN are skipped, so a frozen enemy is not frozen
            // again until the effect ends.
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e, owner)
                    && !e.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN));
            // The owner cannot be null here, because the circle would have been discarded above.
            UUID ownerId = owner.getUUID();
            for (LivingEntity target : targets) {
                double dx = target.getX() - cx, dz = target.getZ() - cz;
                // The box is square; only entities inside the round circle are frozen.
                if (dx * dx + dz * dz > RADIUS * RADIUS) continue;
                NewIcemanEffectHandler.applyNewIceman(target, data.getInt("FreezeTicks"), 0, ownerId, data.getInt("GearLevel"), data.getFloat("BreakDamage"));
            }
        }
        // Age is incremented after the check, and a missing Age reads as 0, so the first tick
        // freezes.
        data.putInt("Age", data.getInt("Age") + 1);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("IcemanCape_CD");
        // Counts down every tick, worn or not.
        if (cd > 0) nbt.putInt("IcemanCape_CD", cd - 1);

        // May be null, in which case the modifier is neither added nor removed.
        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ICEMAN_CAPE.get()).ifPresentOrElse(r -> {
            // Each level (capped at 30) lowers the fall damage multiplier by 0.01.
            int passiveLvl = Math.max(0, Math.min(30, getLevel(r.stack())));
            double dexBonus = -0.01 * passiveLvl;
            // The modifier is rebuilt only when it is missing or its amount differs by more than
            // 0.001, so a steady level does not replace it every tick; level 20 gives -0.20.
            if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(DEX_ID);
                // At level 0 the old modifier is removed and no new one is added.
                if (passiveLvl > 0) fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }, () -> {
            // Taking the cape off, or leaving it inactive, removes the modifier.
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The vanilla cooldown overlay starts empty after login, so it is rebuilt from the
            // remaining persistent ticks.
            int cd = player.getPersistentData().getInt("IcemanCape_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.ICEMAN_CAPE.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears the caster's circle and link while the player's level is still at hand.
            discardCircle(player.serverLevel(), player.getPersistentData());
        }
    }

    /**
     * Client-only, so the tooltip code is registered only on the client.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class IcemanCapeTooltip {
        /**
         * LOWEST priority so this runs after other tooltip handlers and can strip their "Slot:"
         * lines before adding its own.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.ICEMAN_CAPE.get()) return;

            // The title shows the raw level, Dexterity shows it clamped to 0 to 30, and the
            // figures use at least level 1.
            int lvl = getLevel(stack);
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            int effectiveLvl = Math.max(1, lvl);

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Without a player entity, no cooldown reduction or damage bonus is shown.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            float durSec = getDurationTicks(effectiveLvl) / 20f;
            float ccSec = getFreezeTicks(effectiveLvl) / 20f;
            // Computed in seconds without the server's tick rounding; level 1 with no reduction
            // shows 30.
            float finalCdSec = getRawCdTicks(effectiveLvl) / 20f * (1.0f - cdr);
            float finalDmg = NewIcemanEffectHandler.getBreakDamageForLevel(effectiveLvl) * (1.0f + bonusDmg);

            // The percentage is truncated, so a 0.155 bonus shows as 15%.
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:iceman_cape")).withColor(0xFFFFFF));
            // Replaces the name line with the icon and level, and only when the tooltip has a
            // first line.
            if (!event.getToolTip().isEmpty()) {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eIceman Cape +" + lvl)));
            }

            String pad = "§r         ";
            int i = 1;
            // Lines are inserted from index 1, right under the title, which pushes any remaining
            // lines below them.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Frost circle that freezes enemies inside (ground only)"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(finalDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + clean(durSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CC: " + clean(ccSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(finalCdSec) + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
