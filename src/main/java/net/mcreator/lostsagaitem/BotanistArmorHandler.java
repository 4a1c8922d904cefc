/*
 * Implements the Botanist armor skill and its passive bonuses, tied together by persistent-data
 * keys. castSkill, run on the server, fires a homing item-display orb at the nearest non-allied
 * living entity in the player's line of sight, then starts a cooldown. onOrbTick moves each tagged
 * orb toward its stored target, roots the target on contact and, at evolution 3, spawns chain orbs
 * at nearby enemies. onPlayerTick counts the cooldown down and keeps three attribute modifiers in
 * step with the gear level. The client-only nested class rewrites the item tooltip using the same
 * formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightProcedure;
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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BotanistArmorHandler {

    // Entities that the orb must never target: the owner, allies, pets, villagers, armor stands and summons.
    private static boolean isAlly(Entity e, Player owner) {
        // The villager, armor stand and summon checks run before the owner null check, so they
        // still hold when no owner is available.
        if (e instanceof Villager) return true;
        if (e instanceof ArmorStand) return true;
        // Only the registry path is matched, lowercased, with no namespace, so any entity type
        // whose path merely contains "summon" (for example "skeleton_summoner") counts as an ally.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon")) return true;
        // With no owner, only villagers, armor stands and summons count as allies.
        if (owner == null) return false;
        if (e == owner) return true;
        // Other players are spared only when owner.isAlliedTo reports them as allied; any other
        // player stays a valid target.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("Master") && nbt.getUUID("Master").equals(owner.getUUID())) return true;
        return false;
    }

    // Pets and entities whose persistent data links them to the given owner UUID.
    private static boolean isOwnedById(Entity e, UUID ownerId) {
        // Does the ownership part of isAlly using only a UUID, so it works when no Player object
        // can be loaded; a pet with no owner UUID fails the equals check.
        if (e instanceof TamableAnimal tamable && ownerId.equals(tamable.getOwnerUUID())) return true;
        CompoundTag nbt = e.getPersistentData();
        return (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(ownerId))
                || (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(ownerId))
                || (nbt.contains("Master") && nbt.getUUID("Master").equals(ownerId));
    }

    /**
     * Silently does nothing while a cast lock is held, while no active Botanist armor is found, or
     * while the BotanistArmor_CD counter is above zero.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) return;
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BOTANIST_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("BotanistArmor_CD") <= 0) {
                ServerLevel world = (ServerLevel) player.level();
                CompoundTag nbt = new CompoundTag();
                if (result.stack().has(DataComponents.CUSTOM_DATA)) nbt = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();
                // With no custom data the tag is empty, so level and evolution both read as 0; the
                // gear level is clamped to 0..30.
                int lvl = Math.max(0, Math.min(30, nbt.getInt("GearLevel")));
                int evo = nbt.getInt("EvolutionLevel");
                double lockRange = (evo >= 1) ? 128.0D : 60.0D;
                // Pick the closest non-allied entity along the player's line of sight
                Vec3 start = player.getEyePosition(); Vec3 end = start.add(player.getLookAngle().scale(lockRange));
                LivingEntity target = null; double close = Double.MAX_VALUE;
                // The search box is the player's box grown by lockRange on every side, and the ray
                // test below narrows it to the look line, which ends exactly lockRange blocks from
                // the eyes.
                for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
                    if (e != player && e.isAlive() && !isAlly(e, player)) {
                        // Each candidate's box is grown by 0.2 to make the ray easier to hit. The
                        // winner is whichever is nearest to the player by squared distance, not
                        // the first one hit along the ray.
                        if (e.getBoundingBox().inflate(0.2D).clip(start, end).isPresent()) {
                            double d = player.distanceToSqr(e);
                            if (d < close) { close = d; target = (LivingEntity) e; }
                        }
                    }
                }
                // Returning here happens before any lock or cooldown is set, so a miss costs the
                // player nothing.
                if (target == null) { player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true); return; }
                // Stun in ticks: level 0 gives 100, level 15 gives 100 + 70 = 170, level 30 gives
                // 240.
                int stun = 100 + Math.round(lvl * 140f / 30f);
                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
                int rawCd = 400 - (lvl * 8);
                // Example: level 30 gives rawCd 400 - 240 = 160 ticks, and with a 0.25 armor
                // reduction finalCd is round(160 × 0.75) = 120 ticks. Level 0 with no reduction
                // gives 400.
                int finalCd = Math.round(rawCd * (1.0f - cdr));
                GlobalCastHandler.lockPlayerCast(player, 10);
                LsrightProcedure.execute(player);
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1.5f, 0.8f);
                Display.ItemDisplay orb = EntityType.ITEM_DISPLAY.create(world);
                if (orb != null) {
                    orb.setPos(player.getX(), player.getY() + 1.2, player.getZ());
                    // The display entity is set up by saving it to a tag, editing the billboard
                    // and item fields, and then loading the tag back.
                    CompoundTag t = new CompoundTag(); orb.saveWithoutId(t);
                    t.putString("billboard", "center");
                    CompoundTag i = new CompoundTag(); i.putString("id", "lost_saga_item:botanist_orb"); i.putInt("count", 1);
                    t.put("item", i); orb.load(t); orb.addTag("botanist_orb_projectile");
                    // Everything onOrbTick needs is carried in the orb's own persistent data: stun
                    // length, target UUID, a life of 100 ticks, evolution level, owner and the
                    // chain flag.
                    orb.getPersistentData().putInt("DynamicStunTime", stun);
                    orb.getPersistentData().putUUID("OrbTarget", target.getUUID());
                    orb.getPersistentData().putInt("OrbLife", 100); orb.getPersistentData().putInt("EvoLevel", evo);
                    orb.getPersistentData().putUUID("OwnerUUID", player.getUUID()); orb.getPersistentData().putBoolean("IsChainOrb", false);
                    world.addFreshEntity(orb);
                }
                // The cooldown is kept twice: this counter, checked at cast time and decremented
                // in onPlayerTick, and the item cooldown on the player's cooldown tracker.
                pData.putInt("BotanistArmor_CD", finalCd);
                player.getCooldowns().addCooldown(LostSagaItemModItems.BOTANIST_ARMOR.get(), finalCd);
            }
        });
    }

    @SubscribeEvent
    public static void onOrbTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof Display.ItemDisplay orb && orb.getTags().contains("botanist_orb_projectile") && !orb.level().isClientSide()) {
            ServerLevel world = (ServerLevel) orb.level(); CompoundTag d = orb.getPersistentData();
            // Life is checked before it is decremented, so an orb with life 100 moves up to 100
            // times and is discarded on the next tick.
            if (d.getInt("OrbLife") <= 0) { orb.discard(); return; }
            d.putInt("OrbLife", d.getInt("OrbLife") - 1);
            // The target is looked up by UUID only in the orb's own level. If it is gone, dead or
            // not a living entity, the orb is discarded.
            Entity target = world.getEntity(d.getUUID("OrbTarget"));
            if (target instanceof LivingEntity t && t.isAlive()) {
                // The orb aims at the target's mid-height rather than its feet.
                Vec3 tPos = t.position().add(0, t.getBbHeight() / 2.0f, 0);
                double dist = orb.position().distanceTo(tPos);
                if (dist < 1.5D) {
                    // Horizontal speed is zeroed while vertical speed is kept; hurtMarked makes
                    // the server send the new velocity to clients.
                    t.setDeltaMovement(0, t.getDeltaMovement().y, 0); t.hurtMarked = true;
                    int stunTime = d.getInt("DynamicStunTime"); int evo = d.getInt("EvoLevel");
                    NewRootEffectHandler.applyNewRoot(t, stunTime);
                    // Evolution III: a primary orb spawns chain orbs towards every enemy near the hit target
                    if (evo >= 3 && !d.getBoolean("IsChainOrb")) {
                        UUID ownerId = d.contains("OwnerUUID") ? d.getUUID("OwnerUUID") : null;
                        // If the owner is offline, owner is null; pets and linked entities are
                        // then excluded by the stored owner UUID.
                        Player owner = ownerId != null ? world.getPlayerByUUID(ownerId) : null;
                        // Chain candidates are taken from a box grown by 5 blocks around the hit
                        // target.
                        List<LivingEntity> nearbyTargets = world.getEntitiesOfClass(LivingEntity.class, t.getBoundingBox().inflate(5.0D));
                        for (LivingEntity nextTarget : nearbyTargets) {
                            // Both checks are needed: isAlly covers the owner's online state, and
                            // isOwnedById still excludes the owner's pets and linked entities when
                            // owner is null.
                            if (nextTarget != t && nextTarget.isAlive() && !isAlly(nextTarget, owner) && (ownerId == null || !isOwnedById(nextTarget, ownerId))) {
                                Display.ItemDisplay chainOrb = EntityType.ITEM_DISPLAY.create(world);
                                if (chainOrb != null) {
                                    // Chain orbs start above the hit target with a life of 60
                                    // ticks, and they inherit the primary orb's stun time and
                                    // evolution level.
                                    chainOrb.setPos(t.getX(), t.getY() + 1.2, t.getZ());
                                    CompoundTag tag = new CompoundTag(); chainOrb.saveWithoutId(tag);
                                    tag.putString("billboard", "center");
                                    CompoundTag itemTag = new CompoundTag(); itemTag.putString("id", "lost_saga_item:botanist_orb"); itemTag.putInt("count", 1);
                                    tag.put("item", itemTag); chainOrb.load(tag); chainOrb.addTag("botanist_orb_projectile");
                                    chainOrb.getPersistentData().putInt("DynamicStunTime", stunTime);
                                    chainOrb.getPersistentData().putUUID("OrbTarget", nextTarget.getUUID());
                                    chainOrb.getPersistentData().putInt("OrbLife", 60); chainOrb.getPersistentData().putInt("EvoLevel", evo);
                                    chainOrb.getPersistentData().putBoolean("IsChainOrb", true);
                                    if (ownerId != null) chainOrb.getPersistentData().putUUID("OwnerUUID", ownerId);
                                    world.addFreshEntity(chainOrb);
                                }
                            }
                        }
                    }
                    // The orb is discarded right after the hit, so each orb roots at most one
                    // target.
                    world.playSound(null, t.getX(), t.getY(), t.getZ(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.PLAYERS, 0.5f, 1.5f);
                    orb.discard();
                } else {
                    // Home in on the target's center
                    Vec3 dir = tPos.subtract(orb.position()).normalize().scale(1.3D);
                    // The position is set directly, 1.3 blocks per tick, so the orb passes through
                    // blocks and gets no physics.
                    orb.setPos(orb.getX() + dir.x, orb.getY() + dir.y, orb.getZ() + dir.z);
                }
            } else { orb.discard(); }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The counter drops by one per server tick, so a 120-tick cooldown clears in 6 seconds;
        // casting is allowed once it reaches 0.
        int cd = player.getPersistentData().getInt("BotanistArmor_CD"); if (cd > 0) player.getPersistentData().putInt("BotanistArmor_CD", cd - 1);

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Fixed identifiers let syncAttribute replace this mod's modifier in place instead of
        // stacking a new one each tick.
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "botanist_armor_defense");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "botanist_armor_toughness");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "botanist_armor_knockback_resistance");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BOTANIST_ARMOR.get()).ifPresentOrElse(r -> {
            int lvl = 0;
            if (r.stack().has(DataComponents.CUSTOM_DATA)) lvl = r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // At level 30 the bonuses are armor 10.02, toughness 5.01 and knockback resistance
            // 0.30; at level 0 all three are zero, so syncAttribute removes the modifiers.
            double armorBonus = passiveLvl * 0.334D;
            double toughBonus = passiveLvl * 0.167D;
            double kbBonus = passiveLvl * 0.010D;
            syncAttribute(armorAttr, idArmor, armorBonus); syncAttribute(toughAttr, idTough, toughBonus); syncAttribute(kbAttr, idKb, kbBonus);
        }, () -> {
            // While the armor is not active, any leftover modifiers are stripped on every tick.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });
    }

    // Replaces the modifier only when its amount changed, dropping it entirely when the amount is zero
    private static void syncAttribute(AttributeInstance attr, ResourceLocation id, double amount) {
        if (attr == null) return;
        AttributeModifier mod = attr.getModifier(id);
        // Comparing within 0.001 means an unchanged level causes no remove-and-add churn each
        // tick.
        if (mod == null || Math.abs(mod.amount() - amount) > 0.001D) {
            // Transient modifiers are not saved with the player; this handler adds them again on
            // the next tick while the armor is active.
            attr.removeModifier(id); if (Math.abs(amount) > 0.001D) attr.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BotanistTooltip {
        /**
         * Lowest priority lets this handler run after other tooltip handlers and edit the final
         * list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.BOTANIST_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = Math.max(0, Math.min(30, tag.getInt("GearLevel")));
                int evo = tag.getInt("EvolutionLevel");

                // Matching lines are removed before the new block is inserted, so the rewritten
                // lines appear only once, whatever was already in the list.
                event.getToolTip().removeIf(c -> {
                    String s = c.getString();
                    return s.contains("Slot:") || s.contains("[Evolution Stats]") || s.contains("[Hold Shift for Evolution Stats]") ||
                            s.contains("Evo I :") || s.contains("Evo II :") || s.contains("Evo III :");
                });

                // Without a player entity the reduction is treated as 0.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
                // Uses the same formulas as castSkill, in seconds. The cooldown is not rounded to
                // whole ticks here, so level 30 with a 0.25 reduction shows 8 × 0.75 = 6.
                float stunSec = (100 + Math.round(lvl * 140f / 30f)) / 20.0f;
                float rawCdSec = (400 - (lvl * 8)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);
                String stunText = formatSeconds(stunSec);
                String cdText = formatSeconds(finalCdSec);
                // The percentage is truncated, so a reduction of 0.255 shows as 25%.
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";

                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:botanist_armor")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // Any evolution level above 2 is shown as Evolution III.
                    String evoName = evo == 1 ? " Evolution I" : (evo == 2 ? " Evolution II" : " Evolution III");
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dBotanist Armor +" + lvl + evoName)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBotanist Armor +" + lvl)));
                }

                // Insertion starts at index 1, so the rewritten block sits directly under the name
                // line, ahead of any remaining lines.
                String pad = "         "; int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Shoot Root to target"));
                event.getToolTip().add(i++, Component.literal(" §7CC: " + stunText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
                event.getToolTip().add(i++, Component.literal(""));

                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Range Locked Target"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II : Slowness Effect"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : Chain Root Nearby Target"));
                } else {
                    event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }

        private static String formatSeconds(float value) {
            // Rounds to one decimal and drops a trailing .0: 5.0 gives "5", 8.5 gives "8.5", 6.666
            // gives "6.7".
            float rounded = Math.round(value * 10f) / 10f;
            if (Math.abs(rounded - Math.round(rounded)) < 0.001f) return String.valueOf(Math.round(rounded));
            return String.valueOf(rounded);
        }
    }
}
