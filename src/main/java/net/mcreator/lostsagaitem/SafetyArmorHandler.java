/*
 * Runs a wearable armor piece that LostSagaCuriosFilter reports as active. Each player tick, on
 * both sides, it sets level-scaled armor, toughness and knockback-resistance modifiers and refills
 * an energy pool kept in the player's persistent data. When the item is no longer active, the tick
 * zeroes the pool and removes the modifiers. On the server, a hit from another living entity that
 * isSelfOrSummon rejects spends 30 energy to return the damage, push and slow the attacker, and
 * set a short item cooldown that the client tick reads to mirror the spend. A client-only listener
 * rewrites the item tooltip.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class SafetyArmorHandler {

    // --- IDs Modifiers ---
    private static final ResourceLocation SA_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sa_armor_boost");
    /**
     * Each ID names one modifier, so the tick handler can find, compare and remove its own bonus
     * without touching other modifiers on the same attribute.
     */
    private static final ResourceLocation SA_TOUGHNESS_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sa_toughness_boost");
    private static final ResourceLocation SA_KB_RES_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sa_kb_res_boost");

    // --- HELPER: DETEKSI DIRI SENDIRI / ANAK BUAH / SUMMON ---
    private static boolean isSelfOrSummon(Entity attacker, Player owner) {
        // Returns true for null, the owner itself, tamed animals owned by the owner, ownable
        // entities whose owner equals the owner, and entities whose persistent data holds an
        // OwnerUUID matching the owner's; a true result means the hit gets no counter and spends
        // no energy.
        if (attacker == null) return true;
        if (attacker.equals(owner)) return true;
        if (attacker instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (attacker instanceof OwnableEntity ownable && owner.equals(ownable.getOwner())) return true;
        CompoundTag nbt = attacker.getPersistentData();
        // Catches entities whose only link to the owner is a UUID stored in persistent data.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        return false;
    }

    // ==========================================
    // 1. PASSIVE & ENERGY REGEN (TICK)
    // ==========================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // This handler runs on both logical sides, and each side's player has its own persistent
        // data, so energy is tracked twice in parallel.
        CompoundTag data = player.getPersistentData();
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // findActive yields the equipped stack while the item is active; otherwise the cleanup
        // branch runs, every tick.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SAFETY_ARMOR.get()).ifPresentOrElse(result -> {
            // Ambil Level
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ?
                result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;

            // Negative levels count as 0, so no bonus goes below zero; level 10 gives 6.68 armor,
            // 3.34 toughness and 0.2 knockback resistance.
            int effectiveLvl = Math.max(0, lvl);

            // Armor: Lvl x 0.668
            double bonusArmor = effectiveLvl * 0.668;

            // Toughness: Lvl x 0.334
            double bonusToughness = effectiveLvl * 0.334;

            // KB Res: Lvl x 0.02
            double bonusKbRes = effectiveLvl * 0.02;

            // --- APPLY MODIFIERS ---
            if (armorAttr != null) {
                AttributeModifier mod = armorAttr.getModifier(SA_ARMOR_ID);
                // The modifier is rebuilt only when missing or off by more than 0.001, so a steady
                // level does not churn it every tick; at level 0 the bonus is 0 and nothing is
                // added.
                if (mod == null || Math.abs(mod.amount() - bonusArmor) > 0.001) {
                    armorAttr.removeModifier(SA_ARMOR_ID);
                    // Transient modifiers are not saved with the player, so this tick re-adds them
                    // after a reload.
                    if (bonusArmor > 0) armorAttr.addTransientModifier(new AttributeModifier(SA_ARMOR_ID, bonusArmor, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            // Same replace-if-changed rule as armor, keyed by the toughness ID.
            if (toughAttr != null) {
                AttributeModifier mod = toughAttr.getModifier(SA_TOUGHNESS_ID);
                if (mod == null || Math.abs(mod.amount() - bonusToughness) > 0.001) {
                    toughAttr.removeModifier(SA_TOUGHNESS_ID);
                    if (bonusToughness > 0) toughAttr.addTransientModifier(new AttributeModifier(SA_TOUGHNESS_ID, bonusToughness, AttributeModifier.Operation.ADD_VALUE));
                }
            }
            // Same rule again for knockback resistance.
            if (kbAttr != null) {
                AttributeModifier mod = kbAttr.getModifier(SA_KB_RES_ID);
                if (mod == null || Math.abs(mod.amount() - bonusKbRes) > 0.001) {
                    kbAttr.removeModifier(SA_KB_RES_ID);
                    if (bonusKbRes > 0) kbAttr.addTransientModifier(new AttributeModifier(SA_KB_RES_ID, bonusKbRes, AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // --- LOGIKA ENERGI (MAX 90%) ---
            double maxEnergy = 90.0;

            // Creating the key here is what lets the cleanup branch later see it and reset the
            // pool.
            if (!data.contains("safety_armor_energy")) data.putDouble("safety_armor_energy", 0.0);

            // The client keeps its own copy of energy. The server spends a charge in the damage
            // handler, and the item cooldown set or refreshed there is the signal here to take 30
            // off once.
            if (player.level().isClientSide()) {
                if (player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                    // The flag limits this to one deduction per cooldown start or refresh. It is
                    // cleared when the cooldown ends, so the next charge is mirrored too.
                    float cdPct = player.getCooldowns().getCooldownPercent(result.stack().getItem(), 0.0f);
                    // getCooldownPercent falls as a cooldown runs down, so a value above the
                    // stored one means the server set a fresh cooldown during a running one, which
                    // is another spent charge.
                    if (!data.getBoolean("SafetyClientSync") || cdPct > data.getFloat("SafetyClientCd")) {
                        data.putDouble("safety_armor_energy", Math.max(0.0, data.getDouble("safety_armor_energy") - 30.0));
                        data.putBoolean("SafetyClientSync", true);
                    }
                    // Stored on every cooldown tick so the next comparison uses the latest, lower
                    // value.
                    data.putFloat("SafetyClientCd", cdPct);
                } else {
                    data.putBoolean("SafetyClientSync", false);
                }
            }

            // The counter advances once per tick and every 20th tick adds 3 energy, which is 30
            // per 200 ticks, one charge per 10 seconds at 20 ticks per second; from 0 the 90 cap
            // takes 600 ticks.
            double energy = data.getDouble("safety_armor_energy");
            if (energy < maxEnergy) {
                int tick = data.getInt("SafetyRegenTick") + 1;
                if (tick >= 20) {
                    tick = 0;
                    energy = Math.min(maxEnergy, energy + 3.0);
                }
                data.putInt("SafetyRegenTick", tick);
            } else {
                // Held at 0 while full, so the first gain after a spend comes a full 20 ticks
                // later.
                data.putInt("SafetyRegenTick", 0);
            }

            // Clamped to 0..90 before saving; the cap is written next to the energy every tick.
            data.putDouble("safety_armor_energy", Math.max(0.0, Math.min(energy, maxEnergy)));
            data.putDouble("safety_armor_max_energy", maxEnergy);

            // --- PARTICLES ---
            if (!player.level().isClientSide()) {
                // One orbiting particle per full 30 energy: below 30 gives none, 90 gives three.
                int activeParticles = (int)(energy / 30.0);
                ServerLevel world = (ServerLevel) player.level();

                // Particles are only emitted on every second tick.
                if (activeParticles > 0 && player.tickCount % 2 == 0) {
                    // The type is looked up by name on each emission, and the null check skips
                    // spawning if the lookup returns null.
                    ParticleType<?> saParticle = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("lost_saga_item:safety_armor_particle"));

                    if (saParticle != null) {
                        float speed = 0.25f;
                        for (int i = 0; i < activeParticles; i++) {
                            // Particles sit evenly on a circle 1.1 blocks out and 1.1 above the
                            // feet and turn 0.25 radians per tick; with three, the offsets are 0,
                            // 2.09 and 4.19 radians.
                            double angle = (player.tickCount * speed) + (i * (2 * Math.PI / activeParticles));
                            double radius = 1.1; // Jarak ke tubuh

                            double x = player.getX() + (Math.cos(angle) * radius);
                            double y = player.getY() + 1.1;
                            double z = player.getZ() + (Math.sin(angle) * radius);

                            LostSagaParticleHelper.force(world,
                                (ParticleOptions) saParticle,
                                x, y, z, 1, 0, 0, 0, 0);
                        }
                    }
                }
            }

        }, () -> {
            // MATI & CLEANUP
            if (data.contains("safety_armor_energy")) {
                // The key is kept but set to 0, so wearing the item again starts from an empty
                // pool.
                data.putDouble("safety_armor_energy", 0.0);
                data.remove("SafetyRegenTick");
                data.remove("SafetyClientSync");
            }
            // Removing the modifiers here ends the bonuses on the first tick findActive stops
            // returning the item.
            if (armorAttr != null && armorAttr.hasModifier(SA_ARMOR_ID)) armorAttr.removeModifier(SA_ARMOR_ID);
            if (toughAttr != null && toughAttr.hasModifier(SA_TOUGHNESS_ID)) toughAttr.removeModifier(SA_TOUGHNESS_ID);
            if (kbAttr != null && kbAttr.hasModifier(SA_KB_RES_ID)) kbAttr.removeModifier(SA_KB_RES_ID);
        });
    }

    // ==========================================
    // 2. ACTIVE EFFECT (KNOCKBACK, ANTI-SUMMON)
    // ==========================================
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only server players get the counter; the cooldown it sets is what the client tick
        // watches.
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide()) {
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.SAFETY_ARMOR.get()).ifPresent(result -> {
                CompoundTag data = player.getPersistentData();
                double energy = data.getDouble("safety_armor_energy");

                // Ambil Entity Penyebab Kerusakan
                Entity sourceEntity = event.getSource().getEntity();

                // Cek apakah itu LivingEntity (Mob/Player)
                if (sourceEntity instanceof LivingEntity attacker) {

                    // --- FILTER ANAK BUAH & SUMMON ---
                    if (isSelfOrSummon(attacker, player)) {
                        return; // Kalau anak buah/diri sendiri, skip gak ada efek knockback
                    }

                    // Cost 30%
                    if (energy >= 30.0) {
                        // Below 30 energy nothing happens; at 30 or more one charge pays for the
                        // whole counter, and the wearer's incoming damage is not changed here.
                        data.putDouble("safety_armor_energy", energy - 30.0);
                        // Nothing here checks this cooldown before spending; it only serves as the
                        // signal the client uses to mirror the spend.
                        player.getCooldowns().addCooldown(result.stack().getItem(), 10);

                        // --- EFEK SERANGAN BALIK (THORNS) ---

                        // 1. Damage Balik (Thorns)
                        float incomingDmg = event.getAmount();
                        // The attacker takes back the full amount this event reports, as thorns
                        // damage from the player.
                        attacker.hurt(player.damageSources().thorns(player), incomingDmg);

                        // 2. Knockback Custom (Dorong Menjauh)
                        double dx = player.getX() - attacker.getX();
                        double dz = player.getZ() - attacker.getZ();
                        // LivingEntity.knockback pushes against the given direction, so passing
                        // player minus attacker moves the attacker away from the player.
                        attacker.knockback(1.5, dx, dz); // Kekuatan dorong 1.5

                        // 3. Efek Status (Slowness 255 Durasi 5 Detik)
                        attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 255, false, true));
                        // Bonus: Weakness biar lemah
                        attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 255, false, false));

                        // SFX & VFX
                        ServerLevel world = (ServerLevel) player.level();
                        // A null player argument plays the sound to every nearby client, the
                        // wearer included.
                        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 1.5f);

                        // Fifteen hit particles burst around the attacker, one block above its
                        // feet.
                        LostSagaParticleHelper.force(world, ParticleTypes.ENCHANTED_HIT, attacker.getX(), attacker.getY() + 1.0, attacker.getZ(), 15, 0.5, 0.5, 0.5, 0.1);
                    }
                }
            });
        }
    }

    // ==========================================
    // 3. TOOLTIP
    // ==========================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class SafetyArmorTooltip {
        /**
         * Lowest priority runs this after other tooltip listeners, so its edits to the line list
         * come last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.SAFETY_ARMOR.get()) return;

            // A stack with no custom data reads as level 0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(0, lvl);
            // The shown defense is level × 2, worked out apart from the armor amount applied on
            // tick: level 10 shows +20 while the attribute gains 6.68.
            int defDisplay = effectiveLvl * 2;

            // Lines containing "Slot:" are dropped first, so the one inserted below is the only
            // one.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            String pad = "§r         ";

            MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:safety_armor")).withColor(0xFFFFFF));
            // The first line is replaced by the font icon and the raw level, which is shown as
            // stored even when negative.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSafety Armor +" + lvl)));

            // New lines go in from index 1 in order, directly under the title and ahead of lines
            // other listeners added.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + defDisplay));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fPassive: Knockback and hit target when hit"));
            event.getToolTip().add(i++, Component.literal(" §7Use: 30% / Hit"));
            event.getToolTip().add(i++, Component.literal(" §7Fill: 30% / 10s"));
            event.getToolTip().add(i++, Component.literal(" §7Max: 90%"));
        }
    }
}
