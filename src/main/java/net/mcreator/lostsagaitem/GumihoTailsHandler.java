/*
 * Runs the Gumiho Tails accessory skill on the server. A cast takes 3 gauge and turns on a shield
 * that cancels incoming damage until its hit charges or its tick timer run out. While the shield
 * is up, the player loses fire and harmful effects each tick and glows purple through a scoreboard
 * team. The cast, tick, damage, death and logout handlers share all shield state through
 * "Gumiho_*" keys in the player's persistent data, and the cooldown only starts when
 * removeGumihoEffect ends the shield. Wearing the item also lowers fall damage, and a client-only
 * listener rewrites the item's tooltip from the same level formulas.
 */
package net.mcreator.lostsagaitem;


import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LstwoshootProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class GumihoTailsHandler {
    /**
     * Name of the scoreboard team whose colour tints the glowing outline while the shield is up.
     */
    private static final String TEAM_NAME = "GlowPurple";

    public static void executeCast(Player playerIn) {
        // The shield state lives in server-side persistent data, so dead players and client-side
        // players are ignored.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;
        if (GlobalCastHandler.isCasting(player)) return;

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_TAILS.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // A cast is refused while the shield is already up or while the "Gumiho_CD" tick
            // countdown is still running.
            if (pData.getInt("Gumiho_CD") > 0 || pData.getBoolean("Gumiho_Active")) return;

            // The gauge is only taken after the checks above pass, so a refused cast costs
            // nothing, and the cast stops here when the gauge is not taken.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

            ItemStack stack = result.stack();
            // A stack without custom data gets an empty tag, so GearLevel reads 0, and
            // effectiveLvl then treats it as level 1.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            float cdr = GlobalSkillDamageHelper.getAccCdr(player);

            // Each stat moves linearly from level 1 to level 30; for example, level 15 gives 5 +
            // round(14 × 4/29 = 1.93) = 7 hits, 1200 + 579 = 1779 ticks and 600 − 97 = 503
            // cooldown ticks.
            int maxHits = 5 + Math.round((effectiveLvl - 1) * (4.0F / 29.0F));
            int durTicks = 1200 + Math.round((effectiveLvl - 1) * (1200.0F / 29.0F));
            int rawCd = 600 - Math.round((effectiveLvl - 1) * (200.0F / 29.0F));
            // Accessory cooldown reduction scales the cooldown; with cdr 0.2, 503 ticks becomes
            // round(402.4) = 402.
            int finalCd = Math.round(rawCd * (1.0F - cdr));

            LstwoshootProcedure.execute(player);
            GlobalCastHandler.lockPlayerCast(player, 15);

            pData.putBoolean("Gumiho_Active", true);
            pData.putInt("Gumiho_Hits", maxHits);
            pData.putInt("Gumiho_MaxHits", maxHits);
            pData.putInt("Gumiho_Timer", durTicks);
            // The cooldown is saved here but only applied when the shield ends, in
            // removeGumihoEffect.
            pData.putInt("Gumiho_FinalCD", finalCd);

            // For now the item cooldown only matches the shield duration; removeGumihoEffect
            // replaces it with the real cooldown.
            player.getCooldowns().addCooldown(LostSagaItemModItems.GUMIHO_TAILS.get(), durTicks);
            applyGlowTeam(player, true);

            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.5F);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();

        // The dexterity modifier is checked every tick, before the shield logic, so it applies
        // whether or not a shield is active.
        var fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gumiho_tails_dex");

        // Dexterity bonus: equipped tails lower fall damage by 1% per gear level (capped at 30)
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_TAILS.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // Level is clamped to 1–30, so the bonus ranges from −0.01 to −0.30 added to the fall
            // damage multiplier.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            double dexBonus = effectiveLvl * -0.010;
            if (fallAttr != null) {
                var mod = fallAttr.getModifier(idDex);
                // The modifier is only replaced when it is missing or its amount is off by more
                // than 0.001, so a steady level causes no change from tick to tick.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> { if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex); });

        // With no shield, this handler only counts the stored cooldown down by one tick and stops
        // there.
        if (!pData.getBoolean("Gumiho_Active")) {
            int cd = pData.getInt("Gumiho_CD");
            if (cd > 0) pData.putInt("Gumiho_CD", cd - 1);
            return;
        }

        boolean isEquipped = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GUMIHO_TAILS.get()).isPresent();
        // Taking the tails off ends the shield at once and starts its cooldown.
        if (!isEquipped) { removeGumihoEffect(player); return; }

        int timer = pData.getInt("Gumiho_Timer");
        // The timer runs out one tick after it reaches zero; a 1200-tick shield lasts about 1200
        // ticks.
        if (timer <= 0) { removeGumihoEffect(player); return; }
        pData.putInt("Gumiho_Timer", timer - 1);

        player.clearFire();
        // The harmful effects are first collected into a list, so removing them does not change
        // the effect collection while the stream is still reading it.
        player.getActiveEffects().stream().filter(e -> !e.getEffect().value().isBeneficial()).map(net.minecraft.world.effect.MobEffectInstance::getEffect).toList().forEach(player::removeEffect);
        // A 20-tick hidden glow is renewed every tick, so it stays on while the shield lasts and
        // ends about a second after it stops being renewed.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.GLOWING, 20, 0, false, false, false));

        // Particles are spawned only on every fifth game tick, one purple dust at a random spot
        // around the player's body.
        if (player.level().getGameTime() % 5 == 0) {
            ServerLevel world = (ServerLevel) player.level();
            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(new Vector3f(0.6f, 0.0f, 1.0f), 1.0f),
                    player.getX() + (world.random.nextDouble() - 0.5),
                    player.getY() + world.random.nextDouble() * 2.0,
                    player.getZ() + (world.random.nextDouble() - 0.5),
                    1, 0, 0, 0, 0
            );
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        // Only server players are handled; other living entities take damage normally.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();
        // While active, every incoming hit is blocked and uses up one charge
        if (pData.getBoolean("Gumiho_Active")) {
            event.setCanceled(true);
            // Each cancelled hit uses one charge; with 5 charges, the fifth hit is still blocked
            // and then ends the shield.
            int hitsLeft = pData.getInt("Gumiho_Hits") - 1;
            pData.putInt("Gumiho_Hits", hitsLeft);

            ServerLevel world = (ServerLevel) player.level();

            LostSagaParticleHelper.force(
                    world,
                    new DustParticleOptions(new Vector3f(0.8f, 0.0f, 1.0f), 1.5f),
                    player.getX(), player.getY() + 1, player.getZ(),
                    15, 0.3, 0.5, 0.3, 0.1
            );

            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1.0F, 1.2F);

            // At zero charges a breaking sound plays and the shield ends, so the next hit deals
            // damage again.
            if (hitsLeft <= 0) {
                world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0F, 0.8F);
                removeGumihoEffect(player);
            }
        }
    }

    private static void removeGumihoEffect(ServerPlayer player) {
        CompoundTag pData = player.getPersistentData();
        // This guard makes the method run only once per shield, even if death and logout both call
        // it.
        if (!pData.getBoolean("Gumiho_Active")) return;

        pData.putBoolean("Gumiho_Active", false);
        pData.putInt("Gumiho_Hits", 0);
        pData.putInt("Gumiho_MaxHits", 0);
        pData.putInt("Gumiho_Timer", 0);

        player.removeEffect(net.minecraft.world.effect.MobEffects.GLOWING);
        applyGlowTeam(player, false);

        int finalCd = pData.getInt("Gumiho_FinalCD");
        // When no cooldown was stored, 600 ticks is used.
        if (finalCd <= 0) finalCd = 600;
        pData.putInt("Gumiho_CD", finalCd);
        // The duration cooldown set at cast time is removed first, so the item shows the real
        // cooldown, counted down alongside "Gumiho_CD".
        player.getCooldowns().removeCooldown(LostSagaItemModItems.GUMIHO_TAILS.get());
        player.getCooldowns().addCooldown(LostSagaItemModItems.GUMIHO_TAILS.get(), finalCd);
    }

    private static void applyGlowTeam(ServerPlayer player, boolean join) {
        net.minecraft.world.scores.Scoreboard scoreboard = player.getScoreboard();
        // The team is created the first time it is needed, in dark purple, because the glowing
        // outline takes the team colour.
        net.minecraft.world.scores.PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        if (join) {
            if (team == null) {
                team = scoreboard.addPlayerTeam(TEAM_NAME);
                team.setColor(net.minecraft.ChatFormatting.DARK_PURPLE);
                team.setDisplayName(net.minecraft.network.chat.Component.literal("Gumiho Glow"));
            }
            if (player.getTeam() == null || !player.getTeam().getName().equals(TEAM_NAME)) {
                // The player's current team is saved so it can be joined again when the shield
                // ends; with no team, any old saved name is cleared.
                if (player.getTeam() != null) player.getPersistentData().putString("Gumiho_PrevTeam", player.getTeam().getName());
                else player.getPersistentData().remove("Gumiho_PrevTeam");
                scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
            }
        } else {
            // The player is only moved out when they are still on the glow team.
            if (team != null && player.getTeam() != null && player.getTeam().getName().equals(TEAM_NAME)) {
                scoreboard.removePlayerFromTeam(player.getScoreboardName(), team);
                // The team the player had before the shield is joined again.
                String prevName = player.getPersistentData().getString("Gumiho_PrevTeam");
                net.minecraft.world.scores.PlayerTeam prevTeam = prevName.isEmpty() ? null : scoreboard.getPlayerTeam(prevName);
                if (prevTeam != null) scoreboard.addPlayerToTeam(player.getScoreboardName(), prevTeam);
            }
            // The saved team name is always dropped, even when no team was restored.
            player.getPersistentData().remove("Gumiho_PrevTeam");
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The remaining cooldown ticks in persistent data are used to put the item cooldown
            // back on when the player logs in.
            int cd = player.getPersistentData().getInt("Gumiho_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.GUMIHO_TAILS.get(), cd);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // Dying with the shield up ends it and starts its cooldown, so no shield carries over past
        // death.
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("Gumiho_Active")) {
            removeGumihoEffect(p);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out with the shield up ends it the same way, so the team and active flag are not
        // left behind.
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().getBoolean("Gumiho_Active")) {
            removeGumihoEffect(p);
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class GumihoTooltip {
        /**
         * Lowest priority lets this run after other listeners, so its rewrite of the list comes
         * last.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.GUMIHO_TAILS.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);

            // Any "Slot:" line already present is removed, so only the line added below is shown.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // With no player to read from, the tooltip shows the cooldown without reduction.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;

            int maxHits = 5 + Math.round((effectiveLvl - 1) * (4.0F / 29.0F));
            // Same tick formulas as the cast, shown in seconds; level 1 shows 1200/20 = 60 s for
            // duration and 600/20 = 30 s for cooldown.
            float durSec = (1200.0F + Math.round((effectiveLvl - 1) * (1200.0F / 29.0F))) / 20.0F;
            float rawCdSec = (600.0F - Math.round((effectiveLvl - 1) * (200.0F / 29.0F))) / 20.0F;
            float finalCdSec = rawCdSec * (1.0F - cdr);

            float durRounded = Math.round(durSec * 10.0f) / 10.0f;
            // One decimal place is kept, and a whole value like 60.0 is shown as "60".
            String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int) durRounded) : String.valueOf(durRounded);

            // For example, at level 15 with cdr 0.2: 25.15 s × 0.8 = 20.12 s, shown as "20.1".
            float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);

            // A reduction of 0.25 adds a green " (-25%)" note after the cooldown.
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            String pad = "§r         ";

            MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\uE001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:gumiho_tails")).withColor(0xFFFFFF));
            // The first line, the item name, is replaced by a glyph from the mod's own font
            // followed by the name and raw gear level.
            event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eGumiho Tails +" + lvl)));

            // The new lines are inserted right after the name, starting at index 1, so lines from
            // other listeners move below them.
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Absolute protection from status effects and attacks for times"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7Max: " + maxHits));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
