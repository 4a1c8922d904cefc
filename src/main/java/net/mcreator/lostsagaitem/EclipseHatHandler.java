/*
 * Runs a hat's cast skill and everything that follows it. executeServerSkill checks the casting
 * locks, spends gauge and computes duration, damage, CC and cooldown from the stack's GearLevel.
 * It stores those values in the player's persistent data and applies the NEW_ECLIPSE effect. The
 * tick handler counts the cooldown down, keeps a movement-speed modifier in step with the equipped
 * hat, and starts the saved cooldown once the effect is gone; the death and login handlers keep
 * the same keys consistent. The client tooltip recomputes the same formulas for display, so both
 * copies of the level formulas must change together.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class EclipseHatHandler {

    // ========================================================================
    // HELPER: ตรวจสอบว่าเป็นมิตรหรือไม่
    // ========================================================================
    private static boolean isAlly(Entity entity, Player owner) {
        // With no owner nothing counts as an ally; the owner always counts as their own ally.
        if (owner == null) return false;
        if (entity == owner) return true;
        // Other players are allies only through team alliance, never by default.
        if (entity instanceof Player) return owner.isAlliedTo(entity);
        if (entity instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (entity instanceof ArmorStand) return true;

        // Checks the registry path in lowercase, so a type path such as "shadow_summon" is an ally
        // but "summon_boss" is not.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        return false;
    }

    // ========================================================================
    // MAIN LOGIC (Server Cast & Effects)
    // ========================================================================
    public static void executeServerSkill(Player playerIn) {
        // Only living server players can cast; client calls and dead players return silently.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        CompoundTag nbt = player.getPersistentData();

        // ล็อค Casting ของหมวก (ป้องกันคนกด cast ครั้งที่ 2 ตอนทำสกิลอยู่)
        if (GlobalCastHandler.isCasting(player)) return;
        // The Active flag stays true while the effect runs, which blocks a recast until the tick
        // or death handler clears it.
        if (nbt.getBoolean("EclipseHat_Active")) return;

        // Nothing happens unless the hat is found active for this player.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).ifPresent(result -> {

            int currentCD = nbt.getInt("EclipseHat_CD");
            // A cast is ignored, with no message, while the stored countdown is above zero.
            if (currentCD <= 0) {

                // หักเกจ
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                ServerLevel world = (ServerLevel) player.level();
                // A missing custom-data component or GearLevel reads as 0, and effectiveLvl raises
                // it to 1, so levels 0 and 1 give identical stats.
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);

                // --- คำนวณสเตตัสที่มาจากหมวก ---
                float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);

                // Example at level 30: 10 + 29 × 0.6896552 ≈ 30 s, rounded to 600 ticks.
                float durSec = 10.0F + ((effectiveLvl - 1) * 0.6896552F);
                int durTicks = Math.round(durSec * 20.0F);

                // Level 30 gives 10 + 29 × 0.3448276 ≈ 20 raw damage.
                float rawDmg = 10.0F + ((effectiveLvl - 1) * 0.3448276F);
                // bonusDmg is a fraction, so a bonus of 0.25 turns 20 into 25.
                float finalDmg = rawDmg * (1.0F + bonusDmg); // เอา Bonus Dmg ไปคูณ

                // Level 30 gives 1.5 + 29 × 0.03448276 ≈ 2.5 s, or 50 ticks.
                float ccSec = 1.5F + ((effectiveLvl - 1) * 0.03448276F);
                int ccTicks = Math.round(ccSec * 20.0F);

                // Level 30 gives 30 − 10 = 20 s, or 400 ticks; with a cdr of 0.2 the stored
                // cooldown becomes 320 ticks.
                float rawCdSec = 30.0F - ((effectiveLvl - 1) * 0.3448276F);
                int cdTicks = Math.round((rawCdSec * 20.0F) * (1.0F - cdr)); // เอา CDR ไปหักลบ

                // ---------------------------------------------------------
                // เก็บสถานะ ดาเมจ CC และ CD ไว้ใน NBT ของผู้เล่น
                nbt.putBoolean("EclipseHat_Active", true);
                // Damage and CC are fixed in persistent data at cast time, next to the Active
                // flag.
                nbt.putFloat("Eclipse_Dmg", finalDmg);
                nbt.putInt("Eclipse_CC", ccTicks);
                nbt.putInt("Eclipse_SavedCD", cdTicks); // เก็บ CD ไว้เริ่มนับเมื่อเอฟเฟกต์หมด

                // ใส่เอฟเฟกต์ Eclipse ตามระยะเวลาที่คำนวณไว้
                player.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ECLIPSE, durTicks, 0, false, true, true));
                LsbuffareaProcedure.execute(player);

                // ล็อกการร่ายของผู้เล่น
                GlobalCastHandler.lockPlayerCast(player, 10);

                // A null player argument sends the sound to everyone nearby, including the caster.
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.5F, 0.8F);
                // Thirty witch particles spread around chest height mark the cast.
                LostSagaParticleHelper.force(world, ParticleTypes.WITCH, player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.5D, 0.5D, 0.5D, 0.1D);
            }
        });
    }

    // ========================================================================
    // GLOBAL TICK & PASSIVE SPEED & COOLDOWN SYNC
    // ========================================================================
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after every tick of every server player, whether or not the hat is worn.
        if (event.getEntity() instanceof ServerPlayer player) {

            // 1. ทำงานฝั่ง Server เท่านั้น
            if (player.level().isClientSide()) return;

            CompoundTag nbt = player.getPersistentData();

            // 2. นับถอยหลัง CD
            int cd = nbt.getInt("EclipseHat_CD");
            // The countdown drops by one per tick, so 400 stored ticks last 20 seconds.
            if (cd > 0) {
                nbt.putInt("EclipseHat_CD", cd - 1);

                // Every 20 ticks, if the item shows no vanilla cooldown (for example after the hat
                // was re-equipped), it is restored from the pre-decrement value, so a count of 400
                // sets 400.
                if (cd % 20 == 0) {
                    LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).ifPresent(result -> {
                        if (!player.getCooldowns().isOnCooldown(result.stack().getItem())) {
                            player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                        }
                    });
                }
            }

            // 3. สกิล Passive เพิ่มความเร็ว
            AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            // The fixed id lets the modifier be replaced instead of stacked.
            var idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "eclipse_hat_speed");

            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).ifPresentOrElse(result -> {
                int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                int effectiveLvl = Math.max(1, lvl);
                // Each level adds one percent of base speed, so level 5 gives +0.05 with
                // ADD_MULTIPLIED_BASE.
                double speedBonus = effectiveLvl * 0.01;
                if (attr != null) {
                    // The modifier is rebuilt only when it is missing or its amount differs, so a
                    // steady level causes no per-tick churn.
                    if (!attr.hasModifier(idSpeed) || attr.getModifier(idSpeed).amount() != speedBonus) {
                        attr.removeModifier(idSpeed);
                        // At GearLevel 0 no modifier is added, although effectiveLvl still reads
                        // 1.
                        if (lvl > 0) {
                            attr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                        }
                    }
                }
            }, () -> {
                // Without an active hat, the speed modifier is removed.
                if (attr != null && attr.hasModifier(idSpeed)) {
                    attr.removeModifier(idSpeed);
                }
            });

            // ========================================================================
            // 4. เอฟเฟกต์หมดแล้ว -> เริ่มนับ CD
            // ========================================================================
            // สกิลยัง Active แต่เอฟเฟกต์หายไปแล้ว -> ตั้ง CD ที่เก็บไว้และแสดงคูลดาวน์ของไอเทม
            if (nbt.getBoolean("EclipseHat_Active") && !player.hasEffect(LostSagaItemModMobEffects.NEW_ECLIPSE)) {
                // Clearing the flag first makes this branch run once per cast, however the effect
                // ended.
                nbt.putBoolean("EclipseHat_Active", false);
                int savedCd = nbt.getInt("Eclipse_SavedCD");
                // The next tick starts counting down from the saved value.
                nbt.putInt("EclipseHat_CD", savedCd);

                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).ifPresent(result -> {
                    // Shows the full cooldown on the item straight away, instead of waiting for
                    // the 20-tick resync.
                    player.getCooldowns().addCooldown(result.stack().getItem(), savedCd);
                });
            }
        }
    }

    // ========================================================================
    // PLAYER DEATH EVENT - ยกเลิก Active ล้างบัฟ และเริ่ม CD ในคราวเดียว
    // ========================================================================
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Death during an active cast ends it here, so the tick branch never sees it.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag nbt = player.getPersistentData();

            // เช็คว่ากำลังร่ายคาถาอยู่หรือไม่
            if (nbt.getBoolean("EclipseHat_Active")) {

                // เปลี่ยนสถานะเป็น 'เลิกร่ายแล้ว'
                nbt.putBoolean("EclipseHat_Active", false);

                // ล้าง Effect บัฟ
                player.removeEffect(LostSagaItemModMobEffects.NEW_ECLIPSE);

                // Dying starts the full saved cooldown at once, whatever effect time was left.
                int savedCd = nbt.getInt("Eclipse_SavedCD");
                nbt.putInt("EclipseHat_CD", savedCd);

                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).ifPresent(result -> {
                    player.getCooldowns().addCooldown(result.stack().getItem(), savedCd);
                });
            }
        }
    }

    // Event เผื่อปิดเกม/เข้าเกมใหม่
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The countdown survives in persistent data, but vanilla item cooldowns do not persist
            // across logins, so the item cooldown is restored here.
            int cd = player.getPersistentData().getInt("EclipseHat_CD");
            if (cd > 0) {
                LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ECLIPSE_HAT.get()).ifPresent(result -> {
                    player.getCooldowns().addCooldown(result.stack().getItem(), cd);
                });
            }
        }
    }

    // ========================================================================
    // CLIENT TOOLTIP
    // ========================================================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class EclipseTooltip {

        /**
         * LOWEST priority lets this listener run after the others and rewrite the lines they
         * added.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.ECLIPSE_HAT.get()) {

                // Without custom data an empty tag is used, so the level reads 0.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Drops any earlier line containing "Slot:" so only the slot line inserted below
                // remains.
                event.getToolTip().removeIf(component -> component.getString().contains("Slot:"));

                // With no player (the entity can be absent) cdr and the damage bonus fall back to
                // zero.
                float cdr = event.getEntity() instanceof Player cdrPlayer ?
                        GlobalSkillDamageHelper.getHelmetCdr(cdrPlayer) : 0.0F;
                float bonusDmg = event.getEntity() instanceof Player bonusPlayer ?
                        GlobalSkillDamageHelper.getDamageBonus(bonusPlayer) : 0.0F;

                // คำนวณตัวเลข
                float durSec = 10.0F + ((effectiveLvl - 1) * 0.6896552F);
                float ccSec = 1.5F + ((effectiveLvl - 1) * 0.03448276F);
                float rawDmg = 10.0F + ((effectiveLvl - 1) * 0.3448276F);
                float rawCdSec = 30.0F - ((effectiveLvl - 1) * 0.3448276F);

                float finalDmg = rawDmg * (1.0F + bonusDmg);
                // Shows unrounded seconds, while the cast rounds the cooldown to whole ticks.
                float finalCdSec = rawCdSec * (1.0F - cdr);

                // Formats to one decimal and strips ".0", so 30.0 shows as "30" and 2.5 stays
                // "2.5".
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                String ccText = String.format(java.util.Locale.ROOT, "%.1f", ccSec).replace(".0", "");
                String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");

                // Percentages are truncated, so a bonus of 0.255 shows as +25%.
                String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
                String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
                String pad = "§r         "; // เว้นวรรคให้ทรงสวย

                // A private-use character drawn with the hat's own font acts as the icon before
                // the name.
                var iconComp = Component.literal("\uE001").withStyle(style ->
                        style.withFont(ResourceLocation.parse("lost_saga_item:eclipse_hat"))
                                .withColor(0xFFFFFF)
                );

                // แทนที่หัวข้อแรก
                event.getToolTip().set(0, Component.literal("")
                        .append(iconComp)
                        .append(Component.literal(" §eEclipse Hat +" + lvl)));

                // Each line is inserted after the title in order, pushing the remaining lines
                // down.
                int i = 1;
                // บรรทัดต่อจากนี้ใช้ฟอนต์เริ่มต้น (Default)
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
                // Shows effectiveLvl, the percentage used by the speed modifier, without a percent
                // sign.
                event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));

                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Summon two orbital energy"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
                event.getToolTip().add(i++, Component.literal(" §7CC: " + ccText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                // Matches the 3.0 gauge cost charged at cast time.
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
