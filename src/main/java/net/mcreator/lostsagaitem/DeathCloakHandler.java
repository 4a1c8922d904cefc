/*
 * Runs the Death Cloak accessory skill and its timed area debuff. A cast from executeServerSkill
 * spends 2 gauge and writes a cooldown counter and a buff timer into the player's persistent data.
 * onPlayerTick counts both down once per tick and keeps a fall-damage modifier in step with the
 * worn cloak's level. While the buff runs, it draws a soul-fire ring and applies the
 * NEW_DEATH_AREA effect to non-allies around the player. onPlayerLogin copies the stored cooldown
 * back onto the item, and the client tooltip repeats the same level formulas to show duration and
 * cooldown.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DeathCloakHandler {

    /**
     * Decides who the area debuff spares, checking in order and returning at the first match; a
     * null owner counts as no one's ally. Players are settled only by isAlliedTo, so a player
     * outside the owner's team is hit.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;

        // 1. เพื่อนแท้: ตัวเอง หรือ คนในทีม/ผู้เล่นอื่น
        if (e == owner) return true;
        // Players return here, so the summon, NBT and owner-UUID checks below never apply to them.
        if (e instanceof Player) return owner.isAlliedTo(e);

        // 2. สัตว์เลี้ยง: สัตว์ที่เราเป็นเจ้าของ
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable) {
            if (tamable.isOwnedBy(owner)) return true;
        }

        // 3. Villager: ชาวบ้าน
        if (e instanceof net.minecraft.world.entity.npc.Villager) return true;

        // 4. Armor Stand: ถือว่าเป็นเพื่อนเราเสมอ
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // 5. ตรวจสอบจาก ID ของ Entity และ NBT
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        // Only the path of the registry key is matched and the namespace is ignored; for example
        // "zombie_summon" passes, while "summon_boss" fails.
        String entityId = id.getPath().toLowerCase();

        // เช็คตรงๆ ว่าเป็นสมอนมั้ย (ID มีคำว่า summon และไม่ใช่ boss)
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        // อ่าน NBT ที่ระบุว่าเป็นสมอน
        net.minecraft.nbt.CompoundTag nbt = e.getPersistentData();
        // Tags that are missing read as false, so untagged mobs fall through to the owner checks.
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
            return true;
        }

        // เช็คเจ้าของ (ทั้ง OwnerUUID และ SummonMasterUUID)
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    // ==========================================
    // 🧛 สกิล: Death Cloak
    // ==========================================
    public static void executeServerSkill(Player playerIn) {
        // Only a living server-side player can cast, and the skill is refused while a cast lock is
        // active.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return; // 🔒 ติดจิ้ว ห้ามกดอัดสกิล

        // [เช็คว่าใส่ Death Cloak จริงมั้ย]
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEATH_CLOAK.get()).ifPresent(result -> {
            CompoundTag nbt = player.getPersistentData();

            // The cooldown source is this persistent counter, not the item cooldown tracker; the
            // gauge is charged only once the counter has reached zero.
            if (nbt.getInt("DeathCloak_CD") <= 0) {
                // 💎 Gauge Cost: 2
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0)) return;
                ServerLevel world = (ServerLevel) player.level();

                // 1. Logic เวลา 400 ถึง 1200 ticks
                net.minecraft.world.item.ItemStack stack = result.stack();
                // A cloak with no custom data reads as level 0, and the next line clamps it up to
                // 1.
                int lvl = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                        ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                // 2. คำนวณระยะเวลาและคูลดาวน์ (หักลด CDR)
                float cdr = GlobalSkillDamageHelper.getAccCdr(player);
                // Duration grows linearly over levels 1 to 30: level 1 gives 400 ticks, level 30
                // gives 400 + 800 = 1200, and level 15 gives 400 + round(14 × 800 / 29 = 386.2) =
                // 786.
                int durTicks = 400 + Math.round(((effectiveLvl - 1) * 800f) / 29f);
                // The base cooldown shrinks from 600 ticks at level 1 to 400 at level 30; level 15
                // gives 600 - round(96.55) = 503.
                int rawCd = 600 - Math.round(((effectiveLvl - 1) * 200f) / 29f);
                // Cooldown reduction scales the base value, so 600 ticks with a cdr of 0.2 becomes
                // 480.
                int cdTicks = Math.round(rawCd * (1.0f - cdr));
                nbt.putInt("DeathCloak_CD", cdTicks);
                // The item cooldown mirrors the persistent counter for display. Both drop by one
                // each tick, and the counter alone gates recasting.
                player.getCooldowns().addCooldown(LostSagaItemModItems.DEATH_CLOAK.get(), cdTicks);
                net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure.execute(player);

                // 🔒 4. ล็อกท่าทาง 9 ticks
                GlobalCastHandler.lockPlayerCast(player, 9);
                // A recast replaces any remaining buff time with the full duration rather than
                // adding to it.
                nbt.putInt("DeathCloakBuffTimer", durTicks);

                // 6. ซาวด์ร่ายสกิล
                world.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.5f, 0.8f);

                // 7. เอฟเฟกต์ Area วงกว้าง
                for (double r = 0.5; r <= 5.0; r += 0.5) {
                    for (int i = 0; i < 30; i++) {
                        double angle = i * (Math.PI * 2 / 30);
                        double x = player.getX() + Math.cos(angle) * r;
                        double z = player.getZ() + Math.sin(angle) * r;
                        LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME,
                                x, player.getY() + 0.1, z, 1, 0, 0, 0, 0.02);
                    }
                }
            }
        });
    }

    // ==========================================
    // ⚙️ FORGE EVENTS: TICK & EFFECTS
    // ==========================================
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        net.minecraft.world.entity.ai.attributes.AttributeInstance fallAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed modifier id lets each tick find and replace its own modifier instead of stacking
        // new ones.
        net.minecraft.resources.ResourceLocation idDex = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "death_cloak_dex");

        // 1. 💎 ลดดาเมจตก (Dexterity): -1% ต่อเลเวล
        net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEATH_CLOAK.get()).ifPresentOrElse(r -> {
            net.minecraft.world.item.ItemStack stack = r.stack();
            int lvl = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                    ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // The bonus is added to the fall damage multiplier, so level 30 subtracts 0.30.
            double dexBonus = -0.01 * effectiveLvl; // 🔥 LV.30 ลด -30%

            if (fallAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is rebuilt only when it is missing or its amount is off by more
                // than 0.001, such as after the cloak's level changes. Being transient, it is not
                // saved with the player.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    fallAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            idDex, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Taking the cloak off removes the fall-damage bonus on the next tick.
            if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex);
        });

        // 2. 📉 ลด Cooldown
        int cd = nbt.getInt("DeathCloak_CD");
        // The cooldown keeps ticking down whether or not the cloak is worn.
        if (cd > 0) nbt.putInt("DeathCloak_CD", cd - 1);

        // 3. ⚙️ ระบบ Buff Area (Tick สม่ำเสมอ)
        int buffTimer = nbt.getInt("DeathCloakBuffTimer");
        if (buffTimer > 0) {
            // เช็คชุด Cloak ถ้าถอดชุดเลิกบัฟทันที
            boolean hasItem = net.mcreator.lostsagaitem.LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DEATH_CLOAK.get()).isPresent();
            // Removing the cloak ends the buff at once, and the return skips the ring and the
            // debuff for this tick.
            if (!hasItem) { nbt.putInt("DeathCloakBuffTimer", 0); return; }

            // The modulus checks below use the value from before this decrement.
            nbt.putInt("DeathCloakBuffTimer", buffTimer - 1);
            ServerLevel world = (ServerLevel) player.level();
            double radius = 5.0;

            // --- วงเปลวไฟวิญญาณรอบตัว ---
            if (buffTimer % 14 == 0) {
                for (int i = 0; i < 40; i++) {
                    double angle = i * (Math.PI * 2 / 40);
                    double x = player.getX() + Math.cos(angle) * radius;
                    double z = player.getZ() + Math.sin(angle) * radius;
                    LostSagaParticleHelper.force(world, ParticleTypes.SOUL_FIRE_FLAME,
                            x, player.getY() + 0.1, z, 1, 0, 0, 0, 0);
                }
            }

            // --- ใส่เอฟเฟกต์ให้ศัตรูในพื้นที่
            if (buffTimer % 60 == 0) {
                AABB area = player.getBoundingBox().inflate(radius);
                List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area);
                for (LivingEntity target : targets) {
                    if (!isAlly(target, player)) {
                        target.addEffect(new MobEffectInstance(net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects.NEW_DEATH_AREA, 70, 0, false, true, true));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-applies the remaining ticks from persistent data so the item cooldown shown after
            // login matches the counter that gates casting.
            int cd = player.getPersistentData().getInt("DeathCloak_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.DEATH_CLOAK.get(), cd);
        }
    }
    // =========================================================================
    // 🎨 CLIENT SIDE EVENTS (ทูลทิป เช็คเลเวลสายหน้าจอ)
    // =========================================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class DeathCloakTooltip {
        /**
         * LOWEST priority runs this after other tooltip handlers. It strips every line containing
         * "Slot:" and then inserts its own lines.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.DEATH_CLOAK.get()) return;

            // With no custom data, an empty tag makes the level read as 0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");

            // 🔥 ใช้ Effective Level (ขั้นต่ำ 1)
            int effectiveLvl = Math.max(1, lvl);

            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // When there is no player entity to read, cooldown reduction stays 0 and the raw
            // cooldown is shown.
            float cdr = 0;
            if (event.getEntity() instanceof Player p) {
                cdr = GlobalSkillDamageHelper.getAccCdr(p);
            }

            // --- ดึงสถิติ Death Cloak ---
            // 🔥 สูตร: DUR LV.1 = 20s | LV.30 = 60s
            float durSec = (400f + Math.round(((effectiveLvl - 1) * 800f) / 29f)) / 20f;
            // 🔥 สูตร: CD LV.1 = 30s | LV.30 = 20s
            float rawCdSec = (600f - Math.round(((effectiveLvl - 1) * 200f) / 29f)) / 20f;

            // The shown cooldown is not rounded to whole ticks as on the server. For example,
            // level 1 with a cdr of 0.2 gives 30 × 0.8 = 24 seconds.
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // One decimal is kept, and a trailing ".0" is dropped, so 24.0 shows as "24" while
            // 25.5 stays as it is.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");

            // The cast to int truncates the percentage, so a cdr of 0.155 shows as -15%.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            String pad = "§r         ";

            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001")
                    .withStyle((net.minecraft.network.chat.Style style) -> {
                        return style.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:death_cloak"))
                                .withColor(0xFFFFFF);
                    });

            // Replaces the item name line with the icon, rendered in the
            // lost_saga_item:death_cloak font, plus the raw level. An unlevelled cloak therefore
            // shows +0 even though it performs as level 1.
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eDeath Cloak +" + lvl)));
            // The index counter inserts each following line directly under the title, in order.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eAccessories"));
            // Shows the raw level, while the fall-damage bonus uses the level clamped to at least
            // 1.
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));

            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Reduces movement speed and weakness"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fthe target in area"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
