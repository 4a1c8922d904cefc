/*
 * Runs the Blaze Armor cast skill and its follow-up effects, passing state between handlers
 * through entity tags and persistent data. A cast fires a snowball tagged "ls_blaze_charge" that
 * carries damage, evolution level and owner UUID, plus an item display tagged "ls_blaze_visual"
 * that points back to it. Each server level tick moves every visual onto its snowball, and every
 * 20 ticks each burn cloud damages nearby non-allies. On impact the snowball deals explosion
 * damage, spawns the burn cloud and is removed. A player tick counts down the cooldown and keeps
 * armor attribute modifiers in line with gear level, and a client-only nested class rebuilds the
 * tooltip using the same formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsthrowProcedure;
import net.minecraft.client.gui.screens.Screen;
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
import net.minecraft.world.entity.AreaEffectCloud;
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
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BlazeAmorHandler {

    /**
     * Decides whether an entity is spared by this skill's damage; a null owner makes everything
     * hostile. Other players count only through the owner's team alliance, so their persistent
     * data is never checked.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player) return owner.isAlliedTo(e);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true; // ArmorStands are always friendly

        // Matching is done on the lowercased path of the registry key, so "summon" and "boss" are
        // looked for only in the entity type's path, not its namespace.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        // 1. Specific Summon Filter (Exclude Bosses)
        if (entityId.contains("summon") && !entityId.contains("boss")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        // 2. Custom Mob Logic (Protect owned minions)
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }

        // 3. Universal Fallback
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Cast entry point; returns without doing anything, and without using gauge, unless the player
     * is a server player, is not casting, has the armor active and is off cooldown.
     */
    public static void executeServerSkillLogic(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || player.level().isClientSide()) return;

        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_ARMOR.get()).ifPresent(slotResult -> {
            CompoundTag pData = player.getPersistentData();
            if (pData.getInt("BlazeArmor_CD") > 0) return;
            // Gauge is taken only after the cooldown check passes, so a cast blocked by cooldown
            // costs nothing; if the gauge is too low, no cooldown is started either.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ServerLevel world = (ServerLevel) player.level();
            
            // A missing custom-data component gives an empty tag, so GearLevel and EvolutionLevel
            // read as 0.
            CompoundTag itemTagData = slotResult.stack().has(DataComponents.CUSTOM_DATA) ? slotResult.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = itemTagData.getInt("GearLevel");
            int evo = itemTagData.getInt("EvolutionLevel");
            // Levels below 1, including the 0 from a missing tag, are raised to 1 so every formula
            // starts at its base value.
            int effectiveLvl = Math.max(1, lvl);

            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

            // Cooldown drops linearly from 500 ticks at level 1 to 300 at level 30, e.g. level 15:
            // 500 - round(14*200/29 = 96.55) = 403 ticks, and with cdr 0.2 that becomes
            // round(322.4) = 322 ticks.
            int rawCd = 500 - Math.round(((effectiveLvl - 1) * 200.0f / 29.0f));
            int cdTicks = Math.round(rawCd * (1.0f - cdr));

            // Calculate Damage with Bonus
            float explodeDmg = (20.0f + ((effectiveLvl - 1) * 40.0f / 29.0f)) * (1.0f + bonusDmg);
            // Burn damage per second runs from 5 at level 1 to 10 at level 30, with the same bonus
            // multiplier.
            float areaDps = (5.0f + ((effectiveLvl - 1) * 5.0f / 29.0f)) * (1.0f + bonusDmg);

            // ACTION: Play throw animation
            LsthrowProcedure.execute(player);
            
            // Lock casting for 10 ticks
            GlobalCastHandler.lockPlayerCast(player, 10);

            // The snowball is the actual projectile; its damage, evolution level and owner are
            // stored in its persistent data for the impact handler to read.
            Snowball blazeCharge = new Snowball(world, player);
            // An empty item stack leaves the snowball with no item of its own, so the item display
            // spawned below gives the charge its look.
            blazeCharge.setItem(new ItemStack(Items.AIR));
            Vec3 look = player.getLookAngle();
            // Adding 0.2 to the look's Y component tilts the throw upward; 1.5 is the speed and
            // 1.0 the spread.
            blazeCharge.shoot(look.x, look.y + 0.2, look.z, 1.5f, 1.0f);
            blazeCharge.addTag("ls_blaze_charge");
            blazeCharge.getPersistentData().putFloat("BlazeExplodeDmg", explodeDmg);
            blazeCharge.getPersistentData().putFloat("BlazeAreaDps", areaDps);
            blazeCharge.getPersistentData().putInt("BlazeEvoLevel", evo);
            blazeCharge.getPersistentData().putUUID("BlazeOwner", player.getUUID());
            world.addFreshEntity(blazeCharge);

            // VISUAL: Spawn ItemDisplay
            Display.ItemDisplay visualCharge = EntityType.ITEM_DISPLAY.create(world);
            // If the display entity cannot be created, the cast still goes ahead with just the
            // snowball.
            if (visualCharge != null) {
                visualCharge.setPos(blazeCharge.getX(), blazeCharge.getY(), blazeCharge.getZ());
                CompoundTag t = new CompoundTag();
                // The display's own state is saved to NBT, edited and loaded back, which is how
                // its billboard mode, displayed item and a 2.5 scale on every axis get set.
                visualCharge.saveWithoutId(t);
                t.putString("billboard", "center");
                CompoundTag itemTag = new CompoundTag();
                itemTag.putString("id", "lost_saga_item:blaze_charge");
                itemTag.putInt("count", 1);
                t.put("item", itemTag);
                CompoundTag transformation = new CompoundTag();
                net.minecraft.nbt.ListTag scaleList = new net.minecraft.nbt.ListTag();
                scaleList.add(net.minecraft.nbt.FloatTag.valueOf(2.5f));
                scaleList.add(net.minecraft.nbt.FloatTag.valueOf(2.5f));
                scaleList.add(net.minecraft.nbt.FloatTag.valueOf(2.5f));
                transformation.put("scale", scaleList);
                t.put("transformation", transformation);
                visualCharge.load(t);
                visualCharge.addTag("ls_blaze_visual");
                // The stored snowball UUID is the only link the world tick uses to move this
                // visual; without it the visual is discarded on the next tick.
                visualCharge.getPersistentData().putUUID("TargetSnowball", blazeCharge.getUUID());
                world.addFreshEntity(visualCharge);
            }

            // The persistent-data counter is what gates casting; the item cooldown below is set to
            // the same number of ticks.
            pData.putInt("BlazeArmor_CD", cdTicks);
            player.getCooldowns().addCooldown(LostSagaItemModItems.BLAZE_ARMOR.get(), cdTicks);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.0f);
        });
    }

    @SubscribeEvent
    public static void onWorldTick(LevelTickEvent.Post event) {
        // Only server levels are handled, and every loaded entity is scanned on every tick.
        if (!(event.getLevel() instanceof ServerLevel world)) return;

        for (Entity entity : world.getAllEntities()) {
            // Sync Blaze Visual
            if (entity instanceof Display.ItemDisplay visual && visual.getTags().contains("ls_blaze_visual")) {
                // Visuals follow their snowball each tick and are discarded once the UUID is
                // missing, the snowball is gone or dead, or it lost its tag, which cleans them up
                // after impact removes the snowball.
                if (visual.getPersistentData().contains("TargetSnowball")) {
                    Entity target = world.getEntity(visual.getPersistentData().getUUID("TargetSnowball"));
                    if (target != null && target.isAlive() && target.getTags().contains("ls_blaze_charge")) {
                        visual.setPos(target.getX(), target.getY(), target.getZ());
                        LostSagaParticleHelper.force(world, ParticleTypes.FLAME, target.getX(), target.getY(), target.getZ(), 5, 0.2, 0.2, 0.2, 0.05);
                    } else visual.discard();
                } else visual.discard();
            }

            // Custom Campfire-Like Burn Logic
            if (entity instanceof AreaEffectCloud aoe && entity.getTags().contains("ls_blaze_aoe")) {
                double radius = aoe.getRadius();
                // Campfire circle particles
                for (int i = 0; i < 360; i += 20) {
                    double rad = Math.toRadians(i);
                    double px = aoe.getX() + (Math.cos(rad) * radius);
                    double pz = aoe.getZ() + (Math.sin(rad) * radius);
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME, px, aoe.getY() + 0.1, pz, 1, 0, 0.1, 0, 0.02);
                }
                
                // Apply Burn Damage every 1s (20 ticks)
                if (world.getGameTime() % 20 == 0) {
                    float areaDps = aoe.getPersistentData().getFloat("BlazeAreaDps");
                    Player owner = null;
                    // The owner is looked up by the stored UUID first and falls back to the
                    // cloud's owner entity; if the owning player is not found in this level, the
                    // UUID path leaves owner null.
                    if (aoe.getPersistentData().contains("BlazeOwner")) {
                        UUID ownerId = aoe.getPersistentData().getUUID("BlazeOwner");
                        owner = world.getPlayerByUUID(ownerId);
                    } else if (aoe.getOwner() instanceof Player p) {
                        owner = p;
                    }
                    
                    // With no owner the cloud deals no damage that tick; continue moves on to the
                    // next entity in the scan.
                    if (owner == null) continue;

                    // Targets are living entities whose boxes meet the cloud's bounding box grown
                    // by 0.5 on each side.
                    List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, aoe.getBoundingBox().inflate(0.5));
                    for (LivingEntity target : targets) {
                        if (!isAlly(target, owner)) {
                            target.hurt(world.damageSources().playerAttack(owner), areaDps);
                            // 100 fire ticks keeps a target burning for 5 seconds, refreshed on
                            // every hit.
                            target.setRemainingFireTicks(100); // Set them on fire for 5s
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onProjectileHit(ProjectileImpactEvent event) {
        Entity projectile = event.getEntity();
        // The hit_processed flag stops a second impact event on the same snowball from exploding
        // it twice before the discard takes effect.
        if (projectile.getPersistentData().getBoolean("hit_processed")) return;
        if (projectile instanceof Snowball && projectile.getTags().contains("ls_blaze_charge")) {
            if (projectile.level() instanceof ServerLevel world) {
                Vec3 hitPos = event.getRayTraceResult().getLocation();
                float explodeDmg = projectile.getPersistentData().getFloat("BlazeExplodeDmg");
                float areaDps = projectile.getPersistentData().getFloat("BlazeAreaDps");
                int evo = projectile.getPersistentData().getInt("BlazeEvoLevel");
                
                // Evolution 1 or higher widens the explosion search from 2.5 to 4 blocks and uses
                // heavier particles.
                double explodeRadius = evo >= 1 ? 4.0 : 2.5;

                // Heavy Explosion Feedback
                if (evo >= 1) {
                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, hitPos.x, hitPos.y, hitPos.z, 2, 0.5, 0.5, 0.5, 0);
                    LostSagaParticleHelper.force(world, ParticleTypes.FLAME, hitPos.x, hitPos.y, hitPos.z, 50, 1.5, 1.5, 1.5, 0.1);
                } else {
                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, hitPos.x, hitPos.y, hitPos.z, 1, 0, 0, 0, 0);
                }
                world.playSound(null, hitPos.x, hitPos.y, hitPos.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5f, 1.0f);
                
                // If the owner is not online in this level, the explosion deals no damage but the
                // burn cloud is still spawned.
                Player owner = projectile.getPersistentData().contains("BlazeOwner") ? 
                               world.getPlayerByUUID(projectile.getPersistentData().getUUID("BlazeOwner")) : null;
                
                if (owner != null) {
                    // The search box grows around the projectile's own bounding box, not around
                    // the reported hit location.
                    List<LivingEntity> victims = world.getEntitiesOfClass(LivingEntity.class, projectile.getBoundingBox().inflate(explodeRadius));
                    for (LivingEntity victim : victims) {
                        if (!isAlly(victim, owner)) {
                            victim.hurt(world.damageSources().playerAttack(owner), explodeDmg);
                            // Vertical speed is overwritten with 0.4 to pop victims upward while
                            // their horizontal motion is kept.
                            victim.setDeltaMovement(victim.getDeltaMovement().x, 0.4, victim.getDeltaMovement().z);
                        }
                    }
                }
                
                AreaEffectCloud aoe = new AreaEffectCloud(world, hitPos.x, hitPos.y, hitPos.z);
                // Burn radius is 4 at evolution 2 or higher and 2.5 below; duration is 160 ticks
                // at evolution 3 or higher and 100 otherwise.
                float burnRadius = evo >= 2 ? 4.0f : 2.5f;
                aoe.setRadius(burnRadius);
                
                // Evo III: Increase Burn Duration (from 5s to 8s)
                int burnDuration = evo >= 3 ? 160 : 100;
                aoe.setDuration(burnDuration);
                
                // Zero wait time lets the cloud act at once, and zero radius-on-use and
                // radius-per-tick keep the radius fixed for its whole life.
                aoe.setWaitTime(0);
                aoe.setParticle(ParticleTypes.FLAME);
                aoe.setRadiusOnUse(0f); aoe.setRadiusPerTick(0f);
                aoe.addTag("ls_blaze_aoe");
                aoe.setOwner(owner);
                aoe.getPersistentData().putFloat("BlazeAreaDps", areaDps);
                // The owner UUID is copied onto the cloud so the world tick can resolve the owner
                // again; with a null owner no UUID is stored, and the cloud never deals damage.
                if (owner != null) aoe.getPersistentData().putUUID("BlazeOwner", owner.getUUID());
                
                world.addFreshEntity(aoe);
                // The flag is set before discard so any later impact event for this snowball
                // returns at the top.
                projectile.getPersistentData().putBoolean("hit_processed", true);
                projectile.discard();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs every tick for each server player whether or not the armor is worn, so the cooldown
        // keeps counting down after the armor is removed.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();
        int cd = nbt.getInt("BlazeArmor_CD");
        // One tick off per tick means the stored cooldown is measured in ticks and stops at 0.
        if (cd > 0) nbt.putInt("BlazeArmor_CD", cd - 1);

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // Fixed modifier ids let the same modifier be found, replaced or removed on later ticks
        // instead of being added again.
        ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "blaze_armor_def");
        ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "blaze_armor_tough");
        ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "blaze_armor_kb");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BLAZE_ARMOR.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Bonuses scale with effective level, e.g. level 30 gives 10.02 armor, 5.01 toughness
            // and 0.3 knockback resistance; level 0 counts as 1, giving 0.334, 0.167 and 0.01.
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            if (armorAttr != null) {
                AttributeModifier m = armorAttr.getModifier(idArmor);
                // The modifier is swapped only when missing or off by more than 0.001, so an
                // unchanged level does not remove and re-add it every tick.
                if (m == null || Math.abs(m.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(idArmor);
                    // Transient modifiers are not saved with the player, so after loading they
                    // come back only through this handler.
                    armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                AttributeModifier m = toughAttr.getModifier(idTough);
                if (m == null || Math.abs(m.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                AttributeModifier m = kbAttr.getModifier(idKb);
                if (m == null || Math.abs(m.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // When the armor is not active, each bonus is removed if present, so taking the armor
            // off drops all three on the next tick.
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BlazeTooltip {
        /**
         * Lowest priority makes this run after handlers of higher priority, so its replacement of
         * the first line and its insertions come after theirs.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.BLAZE_ARMOR.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Any existing line containing "Slot:" is dropped so that only the slot line added
                // below remains.
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // Without a player entity, both bonus and cooldown reduction are 0 and the base
                // values are shown.
                float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

                // Same cooldown formula as the cast but in seconds, e.g. level 1 gives 500 / 20 =
                // 25 s, and cdr 0.1 gives 22.5 s; here the reduction is applied before rounding
                // instead of on ticks.
                float rawCdSec = (500.0f - Math.round(((effectiveLvl - 1) * 200.0f / 29.0f))) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float rawDmg = (20.0f + ((effectiveLvl - 1) * 40.0f / 29.0f)) * (1.0f + bonusDmg);
                float rawDps = (5.0f + ((effectiveLvl - 1) * 5.0f / 29.0f)) * (1.0f + bonusDmg);

                // Rounding & Formatting
                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                // Values are rounded to one decimal and a trailing ".0" is dropped, so 25.0 shows
                // as "25" while 22.5 stays "22.5".
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
                float dmgRounded = Math.round(rawDmg * 10.0f) / 10.0f;
                String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);
                float dpsRounded = Math.round(rawDps * 10.0f) / 10.0f;
                String dpsText = String.valueOf(dpsRounded).endsWith(".0") ? String.valueOf((int)dpsRounded) : String.valueOf(dpsRounded);

                // Bonus and reduction appear as whole percentages, cut down rather than rounded,
                // and only when above 0.
                String bonusText = bonusDmg > 0 ? " \u00a7a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " \u00a7a(-" + (int)(cdr * 100) + "%)" : "";

                String pad = "\u00a7r         ";

                MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:blaze_armor")).withColor(0xFFFFFF));

                if (evo > 0) {
                    // Any evolution above 2 is labelled "III".
                    String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dBlaze Armor +" + lvl + " Evolution " + roman)));
                } else {
                    event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBlaze Armor +" + lvl)));
                }
                
                // Lines are inserted from index 1 up, so they appear right under the title and
                // above any lines that were already there.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Throw an exploding fireball"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7DPS: " + dpsText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
                event.getToolTip().add(i++, Component.literal(""));

                // Evolution details are listed only while Shift is held; otherwise a hint line is
                // shown in their place.
                if (Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("§7Evo I : Increase Explode Area"));
                    event.getToolTip().add(i++, Component.literal("§7Evo II : Increase Burn Area"));
                    event.getToolTip().add(i++, Component.literal("§7Evo III : Increase Burn Area Duration"));
                } else {
                    event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
