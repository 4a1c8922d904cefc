/*
 * Gives an equippable armor item its server-side behaviour and builds its client tooltip. While
 * the item is active, a per-tick handler keeps three level-scaled attribute modifiers on the
 * player and strips them once it is gone. The same handler counts down a skill cooldown and an
 * animation delay kept in the player's persistent data. castSkill spends gauge and arms both
 * counters; when the delay runs out the tick handler triggers the purge, which cleanses the player
 * and hits nearby non-allies. The tooltip repeats the cooldown and damage formulas so the shown
 * numbers match what a cast uses.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcchargedAniProcedure;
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
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class TyrArmorHandler {

    /**
     * Shared generator, used only to scatter the falling particles around the player.
     */
    private static final Random random = new Random();

    /**
     * Fixed modifier ids let the tick handler find, compare and remove its own modifier, so each
     * attribute carries at most one bonus from this item.
     */
    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
            "tyrarmor_def_armor");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
            "tyrarmor_def_tough");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
            "tyrarmor_def_kb");

    // Check if the entity counts as an ally of the owner (self, allies, pets, summons)
    private static boolean isAlly(Entity e, Player owner) {
        // With no owner, no entity counts as an ally.
        if (owner == null)
            return false;

        // 1. Yourself are always protected
        if (e == owner)
            return true;

        // 2. Other Players (Friendly Fire immunity)
        if (e instanceof Player p)
            return owner.isAlliedTo(p);

        // 3. Tamed Pets (Wolf, Cat, Parrot)
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;

        // 4. Villagers (Optional, usually friendly)
        if (e instanceof Villager)
            return true;

        // 5. Universal Summons (Interface Scan)
        // Checks any mod's OwnableEntity interface
        if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) {
            // Any OwnableEntity whose owner is any player, not just this owner, is spared.
            return true;
        }

        // 6. Summons (Generic Name Check)
        // Protects entity ids containing "summon" but ignores ones that also
        // contain "boss"
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        // Matches on the lowercased path of the registry id, so a type such as "skeleton_summon"
        // is spared while "summon_boss" falls through to the checks below.
        if (entityId.contains("summon") && !entityId.contains("boss"))
            return true;

        // 7. Your Specific Mod Summons (NBT Scan)
        CompoundTag nbt = e.getPersistentData();
        // A missing key reads as false, so entities without these flags fall through.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
            return true;
        }

        // 8. Generic Minions (owner UUID stored in NBT)
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
            return true;
        }
        // Unlike the OwnableEntity check, these UUID keys must match this particular owner.
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
            return true;
        }

        // Anything not matched above is a valid purge target.
        return false;
    }

    /**
     * True while the armor is found active through the curios filter; used by the toss guard.
     */
    public static boolean hasAntiDisarm(Player player) {
        return LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_ARMOR.get()).isPresent();
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();

        // Logic: If Player has Tyr Item AND Player is currently taking damage
        if (player != null && !player.level().isClientSide() && hasAntiDisarm(player)) {
            // hurtTime is above zero only in the short window after taking damage, so drops are
            // blocked only while being hit.
            if (player.hurtTime > 0) {
                // Cancelling stops the thrown entity from entering the world, but the stack has
                // already left the inventory, so it is put back next.
                event.setCanceled(true);

                // Return the dropped item to the inventory immediately
                ItemStack dropped = event.getEntity().getItem();
                player.getInventory().add(dropped);
            }
        }
    }

    /**
     * A cast proceeds only if the player is not already casting, the armor is active, and both the
     * cooldown and the animation delay are zero. Gauge is consumed only after those checks pass,
     * so a blocked cast costs nothing.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player))
            return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("TyrArmor_CD") <= 0 && pData.getInt("TyrArmor_AnimDelay") <= 0) {

                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0))
                    return;

                // Cooldown Calculation: 40s (800 ticks) at Lv1 -> 20s (400 ticks) at Lv30
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                        ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                        : 0;
                int effectiveLvl = Math.max(1, lvl);
                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

                // Linear from 800 ticks at level 1 to 400 at level 30. For example, level 15 gives
                // 800 - round(14*400/29) = 800 - 193 = 607 ticks, and a 20% reduction makes it
                // round(607*0.8) = 486.
                int rawCd = 800 - Math.round((effectiveLvl - 1) * 400f / 29f);
                int finalCd = Math.round(rawCd * (1.0f - cdr));

                // The stored value gates castSkill and is counted down each tick. The item
                // cooldown mirrors it on the item, and onPlayerLogin restores that mirror from the
                // stored value.
                pData.putInt("TyrArmor_CD", finalCd);
                player.getCooldowns().addCooldown(LostSagaItemModItems.TYR_ARMOR.get(), finalCd);
                // The eight-tick lock matches the animation delay set below, so the player cannot
                // start another cast before the purge fires.
                GlobalCastHandler.lockPlayerCast(player, 8); // 0.4s Freeze

                try {
                    LsmcchargedAniProcedure.execute(player);
                } catch (Exception e) {
                }
                player.level().playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_BLINDNESS,
                        SoundSource.PLAYERS, 1f, 0.8f);

                // The level is cached so the purge uses the level at cast time, even if the stack
                // changes during the delay.
                pData.putInt("TyrArmor_AnimDelay", 8);
                pData.putInt("TyrArmor_LvlCache", effectiveLvl);
            }
        });
    }

    /**
     * Re-applies the item cooldown display from the stored tick count on login.
     */
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("TyrArmor_CD");
            if (cd > 0) {
                player.getCooldowns().addCooldown(LostSagaItemModItems.TYR_ARMOR.get(), cd);
            }
        }
    }

    /**
     * Runs every server tick for each player. It syncs the modifiers, then advances the cooldown
     * and delay counters.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide())
                return;
            ServerLevel world = (ServerLevel) player.level();
            CompoundTag nbt = player.getPersistentData();

            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.TYR_ARMOR.get()).ifPresentOrElse(r -> {
                int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                        ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                        : 0;
                int effectiveLvl = Math.max(1, lvl);
                // At level 30 the bonuses are 29*0.334 = 9.686 armor, 4.843 toughness and 0.29
                // knockback resistance. Level 1, or a missing GearLevel, gives zero, and then no
                // modifier is added.
                double armorBonus = (effectiveLvl - 1) * 0.334;
                double toughBonus = (effectiveLvl - 1) * 0.167;
                double kbBonus = (effectiveLvl - 1) * 0.01;

                // The modifier is rebuilt only when it is missing or its amount differs by more
                // than 0.001, so an unchanged level leaves it alone. At level 1 it stays absent
                // and removing it does nothing.
                if (armorAttr != null
                        && (!armorAttr.hasModifier(DEF_ARMOR_ID)
                                || Math.abs(armorAttr.getModifier(DEF_ARMOR_ID).amount() - armorBonus) > 0.001)) {
                    armorAttr.removeModifier(DEF_ARMOR_ID);
                    if (effectiveLvl > 1)
                        armorAttr.addTransientModifier(
                                new AttributeModifier(DEF_ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
                if (toughAttr != null
                        && (!toughAttr.hasModifier(DEF_TOUGH_ID)
                                || Math.abs(toughAttr.getModifier(DEF_TOUGH_ID).amount() - toughBonus) > 0.001)) {
                    toughAttr.removeModifier(DEF_TOUGH_ID);
                    if (effectiveLvl > 1)
                        toughAttr.addTransientModifier(
                                new AttributeModifier(DEF_TOUGH_ID, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
                if (kbAttr != null
                        && (!kbAttr.hasModifier(DEF_KB_ID)
                                || Math.abs(kbAttr.getModifier(DEF_KB_ID).amount() - kbBonus) > 0.001)) {
                    kbAttr.removeModifier(DEF_KB_ID);
                    if (effectiveLvl > 1)
                        kbAttr.addTransientModifier(
                                new AttributeModifier(DEF_KB_ID, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }, () -> {
                // With the armor no longer active, each bonus is removed so it does not outlive
                // the item.
                if (armorAttr != null && armorAttr.hasModifier(DEF_ARMOR_ID))
                    armorAttr.removeModifier(DEF_ARMOR_ID);
                if (toughAttr != null && toughAttr.hasModifier(DEF_TOUGH_ID))
                    toughAttr.removeModifier(DEF_TOUGH_ID);
                if (kbAttr != null && kbAttr.hasModifier(DEF_KB_ID))
                    kbAttr.removeModifier(DEF_KB_ID);
            });

            // The cooldown keeps counting down whether or not the armor is worn.
            int cd = nbt.getInt("TyrArmor_CD");
            if (cd > 0)
                nbt.putInt("TyrArmor_CD", cd - 1);

            int delay = nbt.getInt("TyrArmor_AnimDelay");
            if (delay > 0) {
                nbt.putInt("TyrArmor_AnimDelay", delay - 1);

                // On each delay tick, gold dust and end rod particles spawn 3 to 5 blocks above
                // the player, within 1 block on x and z, and drift downward.
                Vector3f goldColor = new Vector3f(1.0f, 0.8f, 0.2f);
                DustParticleOptions goldDust = new DustParticleOptions(goldColor, 1.5f);

                for (int i = 0; i < 5; i++) {
                    double px = player.getX() + (random.nextDouble() - 0.5) * 2.0;
                    double pz = player.getZ() + (random.nextDouble() - 0.5) * 2.0;
                    double py = player.getY() + 3.0 + random.nextDouble() * 2.0;

                    LostSagaParticleHelper.force(world, goldDust, px, py, pz, 1, 0, -0.2, 0, 0.05);
                    LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.END_ROD, px, py, pz,
                            1, 0, -0.1, 0, 0.02);
                }

                // A read of 1 means this tick took the delay to zero, so the purge runs exactly
                // once, on the eighth tick after the cast.
                if (delay == 1) {
                    int lvl = nbt.getInt("TyrArmor_LvlCache");
                    executeHolyPurge(world, player, lvl);
                }
            }
        }
    }

    /**
     * Plays the effects, cleanses the caster, then damages and knocks back every non-ally within 3
     * blocks of the player's bounding box.
     */
    private static void executeHolyPurge(ServerLevel world, ServerPlayer player, int effectiveLvl) {
        world.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1f, 1.2f);
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.FLASH, player.getX(),
                player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);

        // 1. Cleansing (Always works)
        player.clearFire();
        // The effects are copied first because removeEffect changes the live collection that is
        // being iterated.
        List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
        for (MobEffectInstance effect : effects) {
            // Only harmful effects are removed; beneficial and neutral effects stay.
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
            }
        }

        // 2. Resistance (Always works)
        player.addEffect(
                new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE,
                        200, 1, false, false));

        // 3. Damage (Scales with Level)
        // Level 1: 10.0, Level 30: 30.0
        float baseDmg = 10.0f + ((effectiveLvl - 1) * 20f / 29f);
        // Level 15 gives 10 + 14*20/29 = 19.66 base, and a 0.5 damage bonus makes it 29.48.
        float finalDmg = baseDmg * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

        // 4. AOE (Holy Waves)
        AABB knockbackBox = player.getBoundingBox().inflate(3.0);
        // The caster and anything isAlly accepts are filtered out before any damage is applied.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, knockbackBox,
                e -> !isAlly(e, player) && e != player);

        for (LivingEntity target : targets) {
            // Clearing invulnerability frames means a target hit moments earlier still takes this
            // damage.
            target.invulnerableTime = 0; // Ưu tiên 1: Bỏ bất tử

            // Apply Damage
            target.hurt(world.damageSources().playerAttack(player), finalDmg);

            // Apply Knockback
            double dX = target.getX() - player.getX();
            double dZ = target.getZ() - player.getZ();
            double dist = Math.sqrt(dX * dX + dZ * dZ);
            // A target exactly above or below the player has zero horizontal distance; it skips
            // normalisation and gets only the upward push.
            if (dist != 0) {
                dX /= dist;
                dZ /= dist;
            }

            // The push is 1.5 along the unit direction away from the player plus 0.5 upward.
            // Setting hurtMarked makes the server send the new velocity to clients.
            target.setDeltaMovement(target.getDeltaMovement().add(dX * 1.5, 0.5, dZ * 1.5));
            target.hurtMarked = true;
        }
    }

    /**
     * A client-only listener at lowest priority, so it edits the tooltip after other handlers have
     * added their lines.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class TyrArmorTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.TYR_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);
                
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
                // Uses the same tick formula as castSkill, divided by 20 to give seconds; level 1
                // gives 40 seconds.
                float rawCdSec = (800f - Math.round((effectiveLvl - 1) * 400f / 29f)) / 20f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                
                // Calculate Scaled Damage
                float bonusDmg = event.getEntity() instanceof Player p1 ? GlobalSkillDamageHelper.getDamageBonus(p1) : 0f;
                float rawDmg = 10.0f + ((effectiveLvl - 1) * 20f / 29f);
                float finalDmg = rawDmg * (1.0f + bonusDmg);
                // Formats to one decimal and strips ".0", so 30.0 shows as "30".
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");

                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

                // Percentages are truncated by the int cast, so a 0.255 bonus shows as 25%.
                String bonusText = bonusDmg > 0.0f ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s
                        .withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:tyr_armor"))
                        .withColor(16777215));
                String nameColor = evo > 0 ? "§d" : "§e";
                // Replaces the first line, the item name, with an icon glyph drawn from the item's
                // custom font and a coloured name: pink once evolved, yellow otherwise.
                event.getToolTip().set(0, Component.literal("").append(iconComp)
                        .append(net.minecraft.network.chat.Component.literal(" " + nameColor + "Tyr Armor +" + lvl)));

                // Any existing "Slot:" line is dropped before the custom lines go in, so it is not
                // shown twice.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
                String pad = "§r         ";
                // Lines are inserted from index 1, directly under the rewritten name, ahead of any
                // remaining tooltip lines.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fPassive: Anti disarm tools"));
                event.getToolTip().add(i++,
                        Component.literal("§fCast: Holy Purge and Aura Blast & Remove negative effect"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
