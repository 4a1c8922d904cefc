/*
 * Runs a cast-on-demand armor skill and a level-scaled passive defence bonus for an item found
 * through LostSagaCuriosFilter. castSkill checks cooldown and wind-up, spends gauge, and stores
 * the cooldown, effect type and level in the player's persistent data before starting an 18-tick
 * wind-up. The server tick handler counts these values down. When the wind-up ends it fires a
 * particle burst and a first strike, then runs an aura that damages and pushes or pulls nearby
 * non-allies while the item stays active. The same handler keeps three transient attribute
 * modifiers in step with the item's GearLevel, and a client-only nested subscriber rewrites the
 * tooltip using the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspharaohProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class MagnetArmorHandler {
    /**
     * Fixed modifier ids let the tick handler find, compare and remove its own modifiers each tick
     * instead of stacking new ones.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "magnet_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "magnet_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "magnet_def_kb");

    /**
     * Returns true for the owner, for players allied to the owner, for tamed animals owned by the
     * owner, and for entities whose persistent data holds the owner's UUID under OwnerUUID or
     * SummonMasterUUID. A null owner is never allied to anything.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null)
            return false;
        if (e == owner)
            return true;
        // A player's result is decided here by isAlliedTo alone, so the tame and persistent-data
        // checks below never apply to players.
        if (e instanceof Player p)
            return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable) {
            if (tamable.isOwnedBy(owner))
                return true;
        }
        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        boolean customSummon = entityId.contains("summon") && !entityId.contains("boss");
        boolean taggedSummon = nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon");
        if ((customSummon || taggedSummon) && nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if ((customSummon || taggedSummon) && nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        return false;
    }

    /**
     * The cast needs four things: no cast lock, an active magnet armor, both MagArmor_CD and
     * Mag_AnimTimer at zero, and 3 gauge. Gauge is consumed only after the timer checks pass, so a
     * blocked cast costs nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player))
            return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("MagArmor_CD") > 0 || pData.getInt("Mag_AnimTimer") > 0)
                return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
                return;
            // A stack without custom data, or without GearLevel, reads as level 0. effectiveLvl
            // raises that to 1 so every formula starts from level 1.
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            // Cooldown in ticks: level 1 gives 600, level 30 gives 600 - 260 = 340, and a 20%
            // reduction then makes round(340 * 0.8) = 272. effectiveLvl has no upper clamp here,
            // unlike the passive level.
            int rawCd = 600 - Math.round(((effectiveLvl - 1) * 260f) / 29f);
            int finalCd = Math.round(rawCd * (1.0f - cdr));
            // The persistent-data copy is the value the tick handler counts down and the value
            // onPlayerLogin uses to restore the item's cooldown overlay.
            pData.putInt("MagArmor_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.MAGNET_ARMOR.get(), finalCd);
            GlobalCastHandler.lockPlayerCast(player, 25);
            LspharaohProcedure.execute(player);
            // Starts the wind-up. The burst fires on the tick that finds this timer at 1, about 18
            // ticks later.
            pData.putInt("Mag_AnimTimer", 18);
            // Type 0 is the red push variant and type 1 the blue pull variant, chosen at random on
            // each cast.
            pData.putInt("Mag_EffectType", player.getRandom().nextBoolean() ? 0 : 1);
            // The level is cached so the delayed burst and the aura use the level at cast time,
            // even if the worn stack changes afterwards.
            pData.putInt("Mag_LvlCache", effectiveLvl);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS, 1.0f, 1.5f);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Reapplies the item cooldown overlay from the saved tick count, which the cooldown
        // tracker does not keep across logins.
        if (event.getEntity()instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("MagArmor_CD");
            if (cd > 0)
                player.getCooldowns().addCooldown(LostSagaItemModItems.MAGNET_ARMOR.get(), cd);
        }
    }

    /**
     * Each tick runs in this order: passive modifiers, cooldown, wind-up, aura. Because the
     * wind-up sets Mag_AuraTimer before the aura check reads it, the aura starts on the same tick
     * as the burst.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity()instanceof ServerPlayer player))
            return;
        if (player.level().isClientSide())
            return;
        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();
        boolean isActive = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_ARMOR.get()).isPresent();
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (isActive) {
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGNET_ARMOR.get()).ifPresent(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                        ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                        : 0;
                // Passive level is clamped to 0..30. At level 10 the bonuses are armor 3.34,
                // toughness 1.67 and knockback 0.10. At level 30 the caps hold them to 10, 5 and
                // 0.30.
                int passiveLvl = Math.max(0, Math.min(30, lvl));
                double armorBonus = Math.min(10, passiveLvl * 0.334);
                double toughBonus = Math.min(5, passiveLvl * 0.167);
                double kbBonus = Math.min(0.30, passiveLvl * 0.010);
                // A modifier is replaced only when it is missing or its amount differs by more
                // than 0.001, so an unchanged level leaves it alone. At passive level 0 the
                // modifier is removed and none is added.
                if (armorAttr != null && (!armorAttr.hasModifier(DEF_ARMOR_ID) || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001)) {
                    armorAttr.removeModifier(DEF_ARMOR_ID);
                    if (passiveLvl > 0)
                        armorAttr.addTransientModifier(
                                new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
                if (toughAttr != null && (!toughAttr.hasModifier(DEF_TOUGH_ID) || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001)) {
                    toughAttr.removeModifier(DEF_TOUGH_ID);
                    if (passiveLvl > 0)
                        toughAttr.addTransientModifier(
                                new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
                if (kbAttr != null && (!kbAttr.hasModifier(DEF_KB_ID) || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001)) {
                    kbAttr.removeModifier(DEF_KB_ID);
                    if (passiveLvl > 0)
                        kbAttr.addTransientModifier(
                                new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            });
        } else {
            // Without an active item the three modifiers are stripped and any running aura is
            // cancelled. Mag_AnimTimer is left as it is, so a burst that is already winding up
            // still fires.
            if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID))
                armorAttr.removeModifier(DEF_ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID))
                toughAttr.removeModifier(DEF_TOUGH_ID);
            if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID))
                kbAttr.removeModifier(DEF_KB_ID);
            nbt.putInt("Mag_AuraTimer", 0);
        }
        // The cooldown counts down one per tick whether or not the item is worn.
        int cd = nbt.getInt("MagArmor_CD");
        if (cd > 0)
            nbt.putInt("MagArmor_CD", cd - 1);
        int animTimer = nbt.getInt("Mag_AnimTimer");
        if (animTimer > 0) {
            nbt.putInt("Mag_AnimTimer", animTimer - 1);
            // A timer read as 1 here has just reached 0, so the burst and the first strike happen
            // exactly once per cast.
            if (animTimer == 1) {
                LsstopProcedure.execute(player);
                int type = nbt.getInt("Mag_EffectType");
                int effectiveLvl = nbt.getInt("Mag_LvlCache");
                // Aura length: level 1 gives 100 ticks (5 s) and level 30 gives 200 ticks (10 s).
                int durTicks = 100 + Math.round(((effectiveLvl - 1) * 100f) / 29f);
                spawnSphereBurst(world, player, type);
                applyMagneticForce(world, player, type, effectiveLvl, true);
                nbt.putInt("Mag_AuraTimer", durTicks);
            }
        }
        int auraTimer = nbt.getInt("Mag_AuraTimer");
        // Worked example for 100 ticks: the timer reads 100, 99, down to 1. The ring appears at
        // 96, 80, 64, 48, 32 and 16. Force pulses land at 100, 80, 60, 40 and 20, so the first
        // pulse lands on the burst tick itself.
        if (auraTimer > 0 && isActive) {
            nbt.putInt("Mag_AuraTimer", auraTimer - 1);
            int type = nbt.getInt("Mag_EffectType");
            int effectiveLvl = nbt.getInt("Mag_LvlCache");
            if (auraTimer % 16 == 0)
                renderSaturnRing(world, player, type);
            if (auraTimer % 20 == 0)
                applyMagneticForce(world, player, type, effectiveLvl, false);
        }
    }

    /**
     * Places 200 dust particles on a sphere of radius 3.5, centred one block above the player's
     * feet. Taking phi as acos(1 - 2u) spreads the points evenly over the surface instead of
     * crowding them at the poles.
     */
    private static void spawnSphereBurst(ServerLevel world, Player player, int type) {
        double radius = 3.5;
        Vector3f color1 = (type == 0) ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 0.0f, 1.0f);
        Vector3f color2 = (type == 0) ? new Vector3f(0.5f, 0.0f, 0.0f) : new Vector3f(0.0f, 0.0f, 0.5f);
        for (int i = 0; i < 200; i++) {
            double phi = Math.acos(1 - 2 * Math.random());
            double theta = 2 * Math.PI * Math.random();
            double xOff = radius * Math.sin(phi) * Math.cos(theta);
            double yOff = radius * Math.cos(phi);
            double zOff = radius * Math.sin(phi) * Math.sin(theta);
            Vector3f finalColor = (Math.random() > 0.5) ? color1 : color2;
            LostSagaParticleHelper.force(world, new DustParticleOptions(finalColor, 1.5f), player.getX() + xOff,
                    player.getY() + 1.0 + yOff, player.getZ() + zOff, 1, 0, 0, 0, 0);
        }
        world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Draws 72 particles, one every 5 degrees, on a flat circle of radius 5 just above the
     * player's feet, with colours picked by the effect type.
     */
    private static void renderSaturnRing(ServerLevel world, Player player, int type) {
        double radius = 5.0;
        Vector3f color1 = (type == 0) ? new Vector3f(1.0f, 0.2f, 0.2f) : new Vector3f(0.2f, 0.2f, 1.0f);
        Vector3f color2 = (type == 0) ? new Vector3f(0.6f, 0.0f, 0.0f) : new Vector3f(0.0f, 0.0f, 0.6f);
        for (int i = 0; i < 360; i += 5) {
            double rad = Math.toRadians(i);
            double xOff = Math.cos(rad) * radius;
            double zOff = Math.sin(rad) * radius;
            Vector3f finalColor = (Math.random() > 0.5) ? color1 : color2;
            LostSagaParticleHelper.force(world, new DustParticleOptions(finalColor, 1.2f), player.getX() + xOff,
                    player.getY() + 0.2, player.getZ() + zOff, 1, 0, 0, 0, 0);
        }
        world.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.5f, 2.0f);
    }

    private static void applyMagneticForce(ServerLevel world, Player player, int type, int effectiveLvl,
            boolean isInitial) {
        // The strike radius matches the visuals: 3.5 for the burst sphere and 5.0 for the aura
        // ring. Inflating the bounding box gives a box, though, so targets in its corners and
        // above or below the player are reached too.
        double radius = isInitial ? 3.5 : 5.0;
        AABB area = player.getBoundingBox().inflate(radius);
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != player && !isAlly(e, player));
        // Damage: level 1 gives 5, level 30 gives 10, and a damage bonus of 0.5 turns 10 into 15.
        float baseDmg = 5.0f + (((effectiveLvl - 1) * 5.0f) / 29f);
        float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));
        for (LivingEntity target : targets) {
            // Clearing the hurt cooldown lets this hit land even if the target was just damaged,
            // including by a pulse on the same tick.
            target.invulnerableTime = 0;
            target.hurt(world.damageSources().playerAttack(player), finalDmg);
            double dX = target.getX() - player.getX();
            double dZ = target.getZ() - player.getZ();
            // Distance is horizontal only. A target in the player's exact column (dist 0) still
            // takes damage but gets no knockback.
            double dist = Math.sqrt(dX * dX + dZ * dZ);
            if (dist > 0) {
                double force = isInitial ? 1.5 : 0.6;
                // type 0 pushes targets away, otherwise they are pulled in
                if (type == 0) {
                    target.setDeltaMovement(target.getDeltaMovement().add((dX / dist) * force, 0.2, (dZ / dist) * force));
                } else {
                    // Pull adds velocity only beyond 1 block. Closer targets have their velocity
                    // replaced with a slight downward motion, which holds them in place.
                    if (dist > 1.0) {
                        target.setDeltaMovement(target.getDeltaMovement().add(-(dX / dist) * force, 0.2, -(dZ / dist) * force));
                    } else {
                        target.setDeltaMovement(0, -0.1, 0);
                    }
                }
                // Marks the entity so the server sends the changed velocity to clients.
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Client-only tooltip builder. LOWEST priority makes it run after other tooltip handlers, so
     * its rewrite of the first line is the last one applied.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MagnetTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.MAGNET_ARMOR.get())
                return;
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // Drops any existing "Slot:" lines so that the single Slot line added below is not
            // duplicated.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            // When the event has no player, the cooldown reduction and damage bonus fall back to
            // 0.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            // Uses the same formulas as the server, converted to seconds. Level 1 shows DUR 5s, CD
            // 30s and DMG 5. Level 30 shows DUR 10s, CD 17s and DMG 10.
            float durSec = (100.0f + Math.round(((effectiveLvl - 1) * 100.0f) / 29.0f)) / 20.0f;
            float rawCdSec = (600.0f - Math.round(((effectiveLvl - 1) * 260.0f) / 29.0f)) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);
            float rawDmg = 5.0f + (((effectiveLvl - 1) * 5.0f) / 29f);
            float finalDmg = rawDmg * (1.0f + bonusDmg);
            String durText = String.valueOf(Math.round(durSec));
            String cdText = String.valueOf(Math.round(finalCdSec));
            String dmgText = String.valueOf(Math.round(finalDmg));
            // Percentages are truncated by the int cast, so a 0.255 bonus shows as +25%.
            String bonusText = bonusDmg > 0 ? " (+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " (-" + (int) (cdr * 100) + "%)" : "";
            // The icon is a single character drawn with the item's own font resource, in white, so
            // it renders as a glyph rather than text.
            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s
                            .withFont(ResourceLocation.parse("lost_saga_item:magnet_armor")).withColor(0xFFFFFF));
            event.getToolTip()
                    .set(0,
                            Component.literal("").append(iconComp)
                                    .append(Component.literal(" §eMagnet Armor +" + lvl)));
            // The new lines go in from index 1 in order, right under the replaced name line and
            // above any remaining vanilla lines.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("         §6Slot: §eArmor"));
            // Shows the clamped passive level, not the armor amount actually applied.
            event.getToolTip().add(i++, Component.literal("         §9Defense +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal("         "));
            event.getToolTip().add(i++, Component.literal("§fCast: Generates an electromagnetic field"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
