/*
 * Runs a barrier skill for a worn barrier armor. executeServerSkill spends gauge and stores a
 * fixed circular domain (center, duration, evolution level) plus a cooldown in the player's
 * persistent data. onPlayerTick counts that data down and keeps level-scaled armor, toughness and
 * knockback modifiers in step with whether the armor is active. While the domain lasts,
 * onPlayerTick also draws its ring and stamps each non-ally living entity inside with a short trap
 * record, which onEntityTick counts down and enforces by teleporting escapees back to the center.
 * Login re-applies the item cooldown from the stored ticks, and a client tooltip handler shows the
 * same duration and cooldown formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.joml.Vector3f;

/**
 * 【引力のバリア (Barrier Armor)】専用管理クラス
 * 敵の移動を阻害する特殊領域を展開。ただし自分の召喚物はすり抜ける。
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class BarrierArmorHandler {

    /**
     * Gold dust at scale 0.5 traces the ground ring; the larger white dust is sprinkled at random
     * heights on every fifth ring point.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.84f, 0.0f), 0.5f);
    private static final DustParticleOptions THIN_WHITE_DUST = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.8f);

    /**
     * A null owner makes nothing an ally. Owned tamables and armor stands count, and so do
     * summon-flagged entities and summon-named types whatever their owner. Stored OwnerUUID or
     * SummonMasterUUID count only when they match this owner.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // The registry path is matched as a substring, so a type path such as "skeleton_summon" is
        // spared, while any path that also contains "boss" stays a target.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon") && !entityId.contains("boss")) return true;

        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;

        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    /**
     * Only an alive server player who is not already mid-cast and has an active barrier armor gets
     * past the guards below.
     */
    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player)) return;
        if (!player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARRIER_ARMOR.get()).ifPresent(result -> {
            CompoundTag pNbt = player.getPersistentData();
            // Barrier_CD is decremented by onPlayerTick each tick. A missing key reads as 0, so
            // the first cast is allowed.
            if (pNbt.getInt("Barrier_CD") <= 0) {
                net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) player.level();

                int lvl = 0;
                int evo = 0;
                // Without custom data, level and evolution stay 0, and effectiveLvl clamps the
                // level to 1 for the formulas.
                if (result.stack().has(DataComponents.CUSTOM_DATA)) {
                    CompoundTag tag = result.stack().get(DataComponents.CUSTOM_DATA).copyTag();
                    lvl = tag.getInt("GearLevel");
                    evo = tag.getInt("EvolutionLevel");
                }
                int effectiveLvl = Math.max(1, lvl);
                float cdr = GlobalSkillDamageHelper.getArmorCdr(player);

                // 時間・CD計算 (Lv1: 全効果10秒, Lv30: 30秒 / Lv1: CD 30秒, Lv30: CD 20秒)
                int durTicks = 200 + Math.round((effectiveLvl - 1) * 400.0f / 29.0f);
                // Both values are linear over levels 1 to 30. For example, Lv15 gives duration 200
                // + round(14·400/29 = 193.1) = 393 ticks and raw cooldown 600 − round(96.55) = 503
                // ticks. With a cdr of 0.2 the stored cooldown becomes round(503·0.8) = 402 ticks.
                int rawCd = 600 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f);
                int cdTicks = Math.round(rawCd * (1.0f - cdr));

                // 術者の座標を記録（領域は展開した場所に固定）
                double cx = player.getX();
                double cy = player.getY();
                double cz = player.getZ();

                // ★ ゲージ消費チェック
                if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                // ★ NBTに領域情報を保存
                pNbt.putInt("BarrierDomainTime", durTicks);
                // Reached only after the gauge was paid, so a failed cost writes nothing. The
                // center is stored once, so the domain stays where it was cast even as the player
                // moves.
                pNbt.putDouble("BarrierDomainX", cx);
                pNbt.putDouble("BarrierDomainY", cy);
                pNbt.putDouble("BarrierDomainZ", cz);
                pNbt.putInt("Barrier_EvoLevel", evo);
                pNbt.putInt("Barrier_CD", cdTicks);

                // 視覚的なクールダウン表示を追加
                player.getCooldowns().addCooldown(LostSagaItemModItems.BARRIER_ARMOR.get(), cdTicks);
                LsbuffareaProcedure.execute(player);

                // ★ 固定14tick (0.7秒) の詠唱ホールド
                GlobalCastHandler.lockPlayerCast(player, 14);

                // The sound is looked up by id and skipped if the registry returns null.
                SoundEvent sfx = BuiltInRegistries.SOUND_EVENT.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "block.beacon.activate"));
                if (sfx != null) world.playSound(null, player.blockPosition(), sfx, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        });
    }

    // ==========================================
    // 領域の展開・維持・トラップ回収処理 (プレイヤー)
    // ==========================================
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag pNbt = player.getPersistentData();
        // The cooldown drops by one per server tick and stops at 0, so cdTicks is measured
        // directly in ticks.
        int cd = pNbt.getInt("Barrier_CD");
        if (cd > 0) pNbt.putInt("Barrier_CD", cd - 1);

        // ==========================================
        // ★ 常時発動アーマー ステータス付与・解除システム
        // ==========================================
        net.minecraft.world.entity.ai.attributes.AttributeInstance armorAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
        net.minecraft.world.entity.ai.attributes.AttributeInstance toughAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS);
        net.minecraft.world.entity.ai.attributes.AttributeInstance kbAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);

        // Fixed ids let each tick find and replace this armor's modifiers rather than stacking a
        // new one every tick.
        net.minecraft.resources.ResourceLocation idArmor = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "barrier_armor_def");
        net.minecraft.resources.ResourceLocation idTough = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "barrier_armor_tough");
        net.minecraft.resources.ResourceLocation idKb = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "barrier_armor_kb");

        // When the armor is active the modifiers are synced to its level. Otherwise the empty
        // branch strips them, so the bonuses last only while the item is active.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BARRIER_ARMOR.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);

            // At Lv1 this gives +0.334 armor, +0.167 toughness and +0.01 knockback resistance. At
            // Lv30 it gives +10.02, +5.01 and +0.3.
            double armorBonus = effectiveLvl * 0.334;
            double toughBonus = effectiveLvl * 0.167;
            double kbBonus = effectiveLvl * 0.01;

            if (armorAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = armorAttr.getModifier(idArmor);
                // The modifier is rebuilt only when it is missing or its amount differs by more
                // than 0.001, so a level change takes effect on the next tick. Because the
                // modifier is transient, it is not saved with the player and is re-added here
                // after loading.
                if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001) {
                    armorAttr.removeModifier(idArmor);
                    armorAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idArmor, armorBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (toughAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = toughAttr.getModifier(idTough);
                if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001) {
                    toughAttr.removeModifier(idTough);
                    toughAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idTough, toughBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (kbAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = kbAttr.getModifier(idKb);
                if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001) {
                    kbAttr.removeModifier(idKb);
                    kbAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(idKb, kbBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // スロットから消滅した場合、即座にボーナスを削除
            if (armorAttr != null && armorAttr.hasModifier(idArmor)) armorAttr.removeModifier(idArmor);
            if (toughAttr != null && toughAttr.hasModifier(idTough)) toughAttr.removeModifier(idTough);
            if (kbAttr != null && kbAttr.hasModifier(idKb)) kbAttr.removeModifier(idKb);
        });

        // ==========================================
        // 領域維持・拘束処理
        // ==========================================
        int domainTime = pNbt.getInt("BarrierDomainTime");
        // The domain ticks down from durTicks. Position and evolution are read back from the
        // values executeServerSkill stored.
        if (domainTime > 0) {
            pNbt.putInt("BarrierDomainTime", domainTime - 1);

            double cx = pNbt.getDouble("BarrierDomainX");
            double cy = pNbt.getDouble("BarrierDomainY");
            double cz = pNbt.getDouble("BarrierDomainZ");
            int evo = pNbt.getInt("Barrier_EvoLevel");

            net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) player.level();

            // Lv3進化（Evo 3）の場合は半径の「直径」が15mとなるため、半径は7.5m
            double radius = (evo >= 3) ? 7.5 : 5.0;
            // Squared horizontal distance is compared against this to avoid a square root. That is
            // 25 for the 5-block radius and 56.25 for 7.5.
            double radSq = radius * radius;

            // パーティクル描画 (円周)
            for (int i = 0; i < 360; i += 4) {
                // Stepping 4 degrees gives 90 gold ring points, drawn just above the stored Y so
                // they sit on the floor.
                double rad = Math.toRadians(i);
                double px = cx + Math.cos(rad) * radius;
                double pz = cz + Math.sin(rad) * radius;
                LostSagaParticleHelper.force(world, GOLD_DUST, px, cy + 0.02, pz, 1, 0, 0, 0, 0);

                // Every 20 degrees (18 points) a white particle is also placed 0.5 to 2.0 blocks
                // above the ring.
                if (i % 20 == 0) {
                    LostSagaParticleHelper.force(world, THIN_WHITE_DUST, px, cy + 0.5 + (Math.random() * 1.5), pz, 1, 0, 0, 0, 0);
                }
            }

            // ★ 検索範囲はY軸 +-5
            net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(cx - radius, cy - 5, cz - radius, cx + radius, cy + 5, cz + radius);

            // ★ フィルター判定 (isAlly に該当するものは対象外)
            java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e, player));

            // The box is square in XZ and spans ±5 in Y. The distance test below trims its corners
            // to a circle but never rechecks height.
            for (LivingEntity target : targets) {
                double dX = target.getX() - cx;
                double dZ = target.getZ() - cz;

                // 領域内にいる敵にはトラップタグを付与 (毎tick 10tickに更新し続ける)
                if ((dX * dX + dZ * dZ) <= radSq) {
                    CompoundTag targetNbt = target.getPersistentData();
                    // Ten ticks are rewritten every tick while the entity stays inside. The trap
                    // therefore keeps working for about 10 ticks after the domain ends.
                    targetNbt.putInt("BarrierTrapTime", 10);
                    targetNbt.putDouble("BarrierTrapX", cx);
                    targetNbt.putDouble("BarrierTrapY", cy); // ★ Y軸も保存
                    targetNbt.putDouble("BarrierTrapZ", cz);
                    // The squared radius is copied onto the target so onEntityTick can enforce the
                    // boundary without knowing the evolution level.
                    targetNbt.putDouble("BarrierTrapRadiusSq", radSq);

                    // ★ 進化デバフ付与
                    if (evo >= 1) target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false, true));
                    // Each effect lasts 20 ticks at amplifier 1 with hidden particles but a
                    // visible icon, refreshed every tick. Evo 3 keeps both effects and also widens
                    // the radius.
                    if (evo >= 2) target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 20, 1, false, false, true));
                }
            }

            // domainTime is the value before this tick's decrement, so 1 marks the final tick and
            // the deactivate sound plays once.
            if (domainTime == 1) {
                SoundEvent sfx = BuiltInRegistries.SOUND_EVENT.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "block.beacon.deactivate"));
                if (sfx != null) world.playSound(null, player.blockPosition(), sfx, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    // ==========================================
    // トラップによる強制回収処理
    // ==========================================
    @SubscribeEvent
    public static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        if (target.level().isClientSide()) return;

        CompoundTag nbt = target.getPersistentData();
        int trapTime = nbt.getInt("BarrierTrapTime");
        // The trap record is independent of the caster's tick. It is counted down here and lapses
        // after 10 ticks unless onPlayerTick refreshes it.
        if (trapTime > 0) {
            nbt.putInt("BarrierTrapTime", trapTime - 1);

            double cx = nbt.getDouble("BarrierTrapX");
            double cy = nbt.getDouble("BarrierTrapY");
            double cz = nbt.getDouble("BarrierTrapZ");
            double radSq = nbt.getDouble("BarrierTrapRadiusSq");

            // Only horizontal distance is checked, so jumping or falling within the radius is not
            // pulled back.
            double dX = target.getX() - cx;
            double dZ = target.getZ() - cz;

            // 領域外に出ようとしたら強制テレポートして領域の中心へ戻す
            if ((dX * dX + dZ * dZ) > radSq) {
                net.minecraft.server.level.ServerLevel tWorld = (net.minecraft.server.level.ServerLevel) target.level();
                SoundEvent sfx = BuiltInRegistries.SOUND_EVENT.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "entity.enderman.teleport"));
                if (sfx != null) tWorld.playSound(null, target.blockPosition(), sfx, SoundSource.NEUTRAL, 1.0F, 1.2F);

                // The entity is sent to the exact center at the caster's stored height, not just
                // to the nearest point on the edge.
                target.teleportTo(cx, cy, cz);
            }
        }
    }

    // ==========================================
    // ログイン時にクールタイムを復元
    // ==========================================
    @SubscribeEvent
    public static void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // The stored tick count outlives the session, so re-adding it restores the item's cooldown
        // overlay to match Barrier_CD.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int cd = player.getPersistentData().getInt("Barrier_CD");
        if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.BARRIER_ARMOR.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class BarrierTooltip {
        /**
         * LOWEST priority runs this after other handlers have added lines. It can then strip any
         * "Slot:" line and overwrite the title.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.BARRIER_ARMOR.get()) {
                // A stack without custom data falls back to an empty tag, so level and evolution
                // read 0.
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int evo = tag.getInt("EvolutionLevel");
                int effectiveLvl = Math.max(1, lvl);
                event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

                // The viewing player's armor cdr is used, or 0 when there is none.
                float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

                // These are the server formulas converted to seconds. Lv15 shows 19.65 s duration
                // and 25.15 s raw cooldown. The cdr is applied to seconds without tick rounding,
                // so the shown cooldown can differ from the stored one by a fraction of a tick.
                float durSec = (200 + Math.round((effectiveLvl - 1) * 400.0f / 29.0f)) / 20.0f;
                float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 200.0f / 29.0f)) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                // With one decimal, ".0" can only be the fraction, so "10.0" becomes "10" while
                // "19.7" is kept.
                String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
                String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
                // The reduction percentage is truncated, so a cdr of 0.155 shows as 15%.
                String cdrText = cdr > 0 ? " \u00A7a(-" + (int)(cdr * 100) + "%)" : "";
                String pad = "\u00A7r         ";

                net.minecraft.network.chat.MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:barrier_armor")).withColor(0xFFFFFF));

                if (!event.getToolTip().isEmpty()) {
                    if (evo > 0) {
                        // Any evolution above 2 is shown as III.
                        String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III";
                        event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00A7dBarrier Armor +" + lvl + " Evolution " + roman)));
                    } else {
                        event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" \u00A7eBarrier Armor +" + lvl)));
                    }
                }

                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "\u00A76Slot: \u00A7eArmor"));
                // The line shows the raw GearLevel, not the 0.334-per-level armor amount
                // onPlayerTick actually applies.
                event.getToolTip().add(i++, Component.literal(pad + "\u00A79Defense +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("\u00A7fCast: Summons a barrier preventing the target from escaping"));
                event.getToolTip().add(i++, Component.literal(" \u00A77DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" \u00A77CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("\u00A7e\u00A7lGauge Cost: 3"));
                event.getToolTip().add(i++, Component.literal(""));

                // The evolution details are shown only while Shift is held.
                if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                    event.getToolTip().add(i++, Component.literal("\u00A78[Evolution Stats]"));
                    event.getToolTip().add(i++, Component.literal("\u00A77Evo I : Slowness Effect"));
                    event.getToolTip().add(i++, Component.literal("\u00A77Evo II : Weakness Effect"));
                    event.getToolTip().add(i++, Component.literal("\u00A77Evo III : Increase Barrier Size"));
                } else {
                    event.getToolTip().add(i++, Component.literal("\u00A78[Hold Shift for Evolution Stats]"));
                }
            }
        }
    }
}
