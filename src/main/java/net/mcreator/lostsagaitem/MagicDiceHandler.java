/*
 * Runs the Magic Dice skill on the server and keeps its state in the player's persistent data
 * under "MagicDice_CD". executeServerSkill checks casting, the worn dice, the cooldown counter and
 * the gauge, then sets the cooldown, plays the throw, locks casting and rolls; forceDiceRoll goes
 * through executeForcedServerSkill and skips those checks. rollDice turns a face into an outcome,
 * applies it, sends MagicDiceResultPayload to the caster and plays particles and a sound. A
 * per-tick handler counts the cooldown down and keeps a fall damage modifier in step with the dice
 * level, and login restores the item cooldown. The client tooltip handler rebuilds the dice
 * tooltip from the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.client.screens.MagicDiceOverlayOverlay;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsthrowProcedure;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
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
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Magic Dice (C): rolls 1 to 60 and applies one of twelve outcomes, five faces each. Rolls 1-20
 * are bad for the caster, 21-60 good, and the highest faces best. The result is shown through
 * MagicDiceOverlayOverlay on the caster's client and counts for the "Gacha Master" quest.
 * "/lsmod dice <roll>" forces a face without gauge or cooldown.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class MagicDiceHandler {

    private static final double GAUGE_COST = 2.0;
    private static final int FACES = 60;
    private static final int OVERLAY_TICKS = 60;
    private static final double STRIKE_RADIUS = 6.0;
    /**
     * Fixed id of the fall damage modifier, so each tick can find, compare and replace it rather
     * than stacking new ones.
     */
    private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "magic_dice_dex");

    /**
     * Server-to-client: the rolled outcome for the overlay.
     */
    public static record MagicDiceResultPayload(String title, String description, boolean positive, int durationTicks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MagicDiceResultPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "magic_dice_result"));

        /**
         * The composite codec writes and reads the four fields in this order, so both sides must
         * use the same order.
         */
        public static final StreamCodec<FriendlyByteBuf, MagicDiceResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, MagicDiceResultPayload::title,
                ByteBufCodecs.STRING_UTF8, MagicDiceResultPayload::description,
                ByteBufCodecs.BOOL, MagicDiceResultPayload::positive,
                ByteBufCodecs.INT, MagicDiceResultPayload::durationTicks,
                MagicDiceResultPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void registerPayloads(RegisterPayloadHandlersEvent event) {
            PayloadRegistrar registrar = event.registrar("lost_saga_item");
            // Registered for the server-to-client direction only. The overlay update is queued
            // onto the client main thread through enqueueWork instead of running on the network
            // thread.
            registrar.playToClient(MagicDiceResultPayload.TYPE, MagicDiceResultPayload.STREAM_CODEC, (payload, context) -> {
                context.enqueueWork(() -> MagicDiceOverlayOverlay.showDiceText(payload.title(), payload.description(), payload.positive(), payload.durationTicks()));
            });
        }
    }

    /**
     * Decides who Lucky Strike spares; the checks run in order and the first match wins. Any other
     * player is judged only by isAlliedTo and never reaches the data checks. An entity type path
     * such as "lich_summon" counts as an ally, but "summon_boss" does not. With a null owner
     * nothing is an ally.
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

    private static int getLevel(ItemStack stack) {
        // Reads GearLevel from the stack's custom data. A stack without custom data, or without
        // that key, gives 0.
        return stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
    }

    /**
     * Outcome effect length: 200 ticks (10 s) at level 1 up to 400 ticks (20 s) at level 30.
     */
    private static int getEffectTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Worked value: level 15 gives 200 + round(14 * 200 / 29) = 200 + round(96.55) = 297
        // ticks. Levels below 1 act as 1, and levels above 30 act as 30.
        return 200 + Math.round((lvl - 1) * 200f / 29f);
    }

    /**
     * Lucky Strike damage: 10 at level 1 up to 30 at level 30, before the skill damage bonus.
     */
    private static float getStrikeDamage(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Worked value: level 15 gives 10 + 14 * 20 / 29 ≈ 19.66, which the tooltip shows as
        // "19.7".
        return 10.0f + (lvl - 1) * 20.0f / 29f;
    }

    /**
     * 400 ticks (20 s) at level 1 down to 200 ticks (10 s) at level 30, before reduction.
     */
    private static int getRawCdTicks(int effectiveLvl) {
        int lvl = Math.max(1, Math.min(30, effectiveLvl));
        // Worked value: level 15 gives 400 - 97 = 303 ticks. Cooldown reduction is applied later
        // by the caller.
        return 400 - Math.round((lvl - 1) * 200f / 29f);
    }

    private static String clean(float value) {
        // Rounds to one decimal and drops a trailing ".0". For example, 15.0 becomes "15", and
        // 19.655 becomes "19.7".
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    /**
     * Five faces per outcome: 1-5 gives 0, 56-60 gives 11.
     */
    private static int outcomeOf(int roll) {
        // Clamps first, then divides as integers. A roll of 23 gives 22 / 5 = 4, which is Swift
        // Feet; a roll of 99 is treated as 60 and gives 11.
        return (Math.max(1, Math.min(FACES, roll)) - 1) / 5;
    }

    /**
     * Indexed by outcome, so the order here must stay in step with the switch cases in rollDice.
     */
    private static final String[] TITLES = {
            "Cursed Roll", "Weak Hands", "Blackout", "Starving",
            "Swift Feet", "Frog Legs", "Lucky Heal", "Regeneration",
            "Iron Skin", "Power Up", "Lucky Strike", "Jackpot"
    };

    public static void executeServerSkill(Player playerIn) {
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        // The cooldown and gauge checks sit inside ifPresent, so a player without an active dice
        // neither pays gauge nor starts a cooldown.
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGIC_DICE.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // This counter, not the item cooldown, is what gates the cast.
            if (pData.getInt("MagicDice_CD") > 0) return;
            // The gauge is taken only after the cooldown check has passed. If it cannot be taken,
            // the cast stops here and nothing is applied.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, GAUGE_COST)) return;

            int effectiveLvl = Math.max(1, getLevel(result.stack()));
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);
            // Example: level 1 with 20% cooldown reduction gives round(400 * 0.8) = 320 ticks.
            int finalCd = Math.round(getRawCdTicks(effectiveLvl) * (1.0f - cdr));
            pData.putInt("MagicDice_CD", finalCd);
            player.getCooldowns().addCooldown(LostSagaItemModItems.MAGIC_DICE.get(), finalCd);

            LsthrowProcedure.execute(player);
            GlobalCastHandler.lockPlayerCast(player, 6);

            // nextInt(60) returns 0 to 59, so the face is 1 to 60 with equal chance.
            int roll = player.getRandom().nextInt(FACES) + 1;
            rollDice(player, roll, effectiveLvl);
        });
    }

    /**
     * "/lsmod dice <roll>" from LostSagaCommand: forces the face and reports it to the source.
     */
    public static int forceDiceRoll(CommandSourceStack source, ServerPlayer player, int roll) {
        int face = executeForcedServerSkill(player, roll);
        // A face of 0 means executeForcedServerSkill rejected the player as null, dead or
        // client-side.
        if (face <= 0) {
            source.sendFailure(Component.literal("§cMagic Dice roll failed."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("§6[Lost Saga] §aMagic Dice forced roll: §f" + face + " §7-> §f" + TITLES[outcomeOf(face)]), true);
        return 1;
    }

    /**
     * Applies the given face with no gauge, cooldown or worn dice needed; a worn dice lends its
     * level. Returns the face that was applied, or 0 when nothing could be rolled.
     */
    public static int executeForcedServerSkill(ServerPlayer player, int roll) {
        if (player == null || !player.isAlive() || player.level().isClientSide()) return 0;
        // An out-of-range request is clamped, and the clamped face is the one applied and
        // reported; for example, 99 becomes 60.
        int face = Math.max(1, Math.min(FACES, roll));
        int effectiveLvl = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGIC_DICE.get())
                .map(r -> Math.max(1, getLevel(r.stack()))).orElse(1);
        rollDice(player, face, effectiveLvl);
        return face;
    }

    private static void rollDice(ServerPlayer player, int roll, int effectiveLvl) {
        ServerLevel world = (ServerLevel) player.level();
        // Called for every roll, so forced rolls also count toward the quest.
        LostSagaQuestHooks.onRollDice(player);

        int outcome = outcomeOf(roll);
        int dur = getEffectTicks(effectiveLvl);
        String durText = clean(dur / 20f) + "s";
        String description;
        // Outcomes 4 and up are rolls 21 to 60. This flag picks the overlay style, the particle
        // and the sound.
        boolean positive = outcome >= 4;

        switch (outcome) {
            case 0 -> description = effect(player, MobEffects.MOVEMENT_SLOWDOWN, dur, 1, "Slowness II for " + durText);
            case 1 -> description = effect(player, MobEffects.WEAKNESS, dur, 0, "Weakness for " + durText);
            // Blindness ignores the level and always lasts 100 ticks.
            case 2 -> description = effect(player, MobEffects.BLINDNESS, 100, 0, "Blindness for 5s");
            case 3 -> description = effect(player, MobEffects.HUNGER, dur, 1, "Hunger II for " + durText);
            case 4 -> description = effect(player, MobEffects.MOVEMENT_SPEED, dur, 1, "Speed II for " + durText);
            case 5 -> description = effect(player, MobEffects.JUMP, dur, 1, "Jump Boost II for " + durText);
            case 6 -> {
                // Example: a 20 HP maximum heals 6 HP.
                player.heal(player.getMaxHealth() * 0.3f);
                description = "Healed 30% HP";
            }
            case 7 -> description = effect(player, MobEffects.REGENERATION, dur, 1, "Regeneration II for " + durText);
            case 8 -> description = effect(player, MobEffects.DAMAGE_RESISTANCE, dur, 1, "Resistance II for " + durText);
            case 9 -> description = effect(player, MobEffects.DAMAGE_BOOST, dur, 1, "Strength II for " + durText);
            case 10 -> {
                // Example: level 1 with a 0.5 damage bonus gives 10 * 1.5 = 15 damage to each
                // target.
                float dmg = getStrikeDamage(effectiveLvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));
                int hit = luckyStrike(world, player, dmg);
                description = "Struck " + hit + " enemies for " + clean(dmg) + " DMG";
            }
            // Reached only by outcome 11, rolls 56 to 60, because outcomeOf never returns more
            // than 11.
            default -> {
                player.heal(player.getMaxHealth());
                LostSagaGaugeHandler.addGauge(player, 3.0);
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, 0, false, true, true));
                description = "Full HP, +3 Gauge, Strength II, Speed II, Resistance for " + durText;
            }
        }

        String title = TITLES[outcome];
        String text = "Rolled " + roll + ": " + description;
        // Sent only to the caster; nearby players see just the particles and hear the sound.
        PacketDistributor.sendToPlayer(player, new MagicDiceResultPayload(title, text, positive, OVERLAY_TICKS));

        LostSagaParticleHelper.force(world, positive ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ANGRY_VILLAGER, player.getX(), player.getY() + 2.2, player.getZ(), 8, 0.4, 0.2, 0.4, 0.02);
        // A null player argument means the sound is sent to everyone nearby, the caster included.
        world.playSound(null, player.getX(), player.getY(), player.getZ(), positive ? SoundEvents.PLAYER_LEVELUP : SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, positive ? 1.4f : 0.8f);
    }

    private static String effect(ServerPlayer player, Holder<MobEffect> effect, int ticks, int amplifier, String description) {
        // The amplifier is zero-based, so 1 is level II. The effect is not ambient, and both its
        // particles and its icon are shown.
        player.addEffect(new MobEffectInstance(effect, ticks, amplifier, false, true, true));
        return description;
    }

    /**
     * Hits every enemy within 6 blocks and knocks it up. Returns how many were hit.
     */
    private static int luckyStrike(ServerLevel world, ServerPlayer player, float dmg) {
        // Inflating the box gives a cube 6 blocks beyond the hitbox on each side, so targets in
        // its corners are farther than 6 blocks away.
        AABB area = player.getBoundingBox().inflate(STRIKE_RADIUS);
        // Every living entity that is not an ally is hit, not only hostile mobs. The caster is
        // left out through isAlly.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e, player));
        for (LivingEntity victim : targets) {
            // Clears the damage cooldown so the hit lands even on a target that was just hurt.
            victim.invulnerableTime = 0;
            victim.hurt(world.damageSources().playerAttack(player), dmg);
            victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.6, 0));
            // Flags the changed motion so the upward push of 0.6 reaches clients.
            victim.hurtMarked = true;
            LostSagaParticleHelper.force(world, ParticleTypes.CRIT, victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(), 10, 0.3, 0.4, 0.3, 0.1);
        }
        // Counts every target found, whether or not its damage took effect.
        return targets.size();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The tick event fires on both sides; only the server counts down and changes attributes.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pData = player.getPersistentData();
        int cd = pData.getInt("MagicDice_CD");
        // Counts down by one each tick, so 320 ticks clear in 16 seconds.
        if (cd > 0) pData.putInt("MagicDice_CD", cd - 1);

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MAGIC_DICE.get()).ifPresentOrElse(r -> {
            // Each level (capped at 30) lowers the fall damage multiplier by 0.01.
            int passiveLvl = Math.max(0, Math.min(30, getLevel(r.stack())));
            double dexBonus = -0.01 * passiveLvl;
            // Replaces the modifier only when it is missing or its amount differs. Example: level
            // 10 wants -0.1, so a matching modifier is left alone each tick.
            if (fallAttr != null && (!fallAttr.hasModifier(DEX_ID) || Math.abs(fallAttr.getModifier(DEX_ID).amount() - dexBonus) > 0.001)) {
                fallAttr.removeModifier(DEX_ID);
                // At level 0 the old modifier is removed and none is added. The modifier is
                // transient, so it is not saved with the player.
                if (passiveLvl > 0) fallAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }, () -> {
            if (fallAttr != null && fallAttr.hasModifier(DEX_ID)) fallAttr.removeModifier(DEX_ID);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("MagicDice_CD");
            // The item cooldown is not kept across a relog, but the counter is, so the remaining
            // ticks are applied again here.
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.MAGIC_DICE.get(), cd);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class MagicDiceTooltip {
        /**
         * Lowest priority lets this run after other tooltip listeners, so its edits to the list
         * come last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.MAGIC_DICE.get()) return;

            int lvl = getLevel(stack);
            // The Dexterity line uses the level clamped to 0 to 30, matching the fall damage
            // bonus; the formulas treat level 0 as 1, and the title shows the raw level.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            int effectiveLvl = Math.max(1, lvl);

            // Removes any existing "Slot:" line; a new one is inserted below.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // With no player entity, for example when no player exists, both cooldown reduction
            // and damage bonus count as 0.
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0f;
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0f;
            float durSec = getEffectTicks(effectiveLvl) / 20f;
            float finalCdSec = getRawCdTicks(effectiveLvl) / 20f * (1.0f - cdr);
            float finalDmg = getStrikeDamage(effectiveLvl) * (1.0f + bonusDmg);

            // The percentages are truncated by the int cast. For example, a 0.255 bonus shows as
            // "+25%".
            String bonusText = bonusDmg > 0 ? " §a(+" + (int) (bonusDmg * 100) + "%)" : "";
            String cdrText = cdr > 0 ? " §a(-" + (int) (cdr * 100) + "%)" : "";

            // The icon is a glyph drawn from the mod's magic_dice font, in white.
            MutableComponent iconComp = Component.literal("\uE001")
                    .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:magic_dice")).withColor(0xFFFFFF));
            if (!event.getToolTip().isEmpty()) {
                // Replaces the item's name line with the icon and the level, when the tooltip has
                // any lines.
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMagic Dice +" + lvl)));
            }

            String pad = "§r         ";
            // Lines are inserted from index 1 onward, so they appear in this order directly under
            // the name line.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Roll the dice (1-60) for a random buff, or a curse"));
            // These face ranges match the five-face groups of outcomeOf: 1-20 covers outcomes 0-3,
            // and 21-50 covers outcomes 4-9.
            event.getToolTip().add(i++, Component.literal(" §71-20: §cSlowness, Weakness, Blindness or Hunger"));
            event.getToolTip().add(i++, Component.literal(" §721-50: §aSpeed, Jump, Heal, Regen, Resistance or Strength"));
            event.getToolTip().add(i++, Component.literal(" §751-55: §aLucky Strike §7DMG: " + clean(finalDmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §756-60: §6Jackpot"));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + clean(durSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + clean(finalCdSec) + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
        }
    }
}
