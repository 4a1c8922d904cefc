/*
 * Runs the Vulcan Smoke accessory skill: a cast drops a smoke cloud at the caster's feet that
 * hides allies and blinds and slows everyone else nearby, plus a passive fall-damage reduction and
 * a custom tooltip. castSkill checks the cooldown and gauge, then writes the cooldown, an 8-tick
 * start delay, the gear level and the cloud position into the caster's persistent data.
 * onPlayerTick counts those values down, starts the cloud when the delay ends and applies it every
 * tick until its life runs out. onEntityTick ends each ally's invisibility, and onPlayerAttack
 * ends it early when a hidden player attacks.
 */
package net.mcreator.lostsagaitem;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class VulcanSmokeHandler {

    /**
     * True only when both tags hold the key with the same non-empty string, so two entities that
     * both have an empty value are not matched.
     */
    private static boolean sameTextTag(CompoundTag a, CompoundTag b, String key) {
        if (!a.contains(key) || !b.contains(key)) return false;
        String av = a.getString(key);
        String bv = b.getString(key);
        return !av.isEmpty() && av.equals(bv);
    }

    /**
     * True only when both tags hold the key and it reads as the same UUID in each.
     */
    private static boolean sameUuidTag(CompoundTag a, CompoundTag b, String key) {
        if (!a.contains(key) || !b.contains(key)) return false;
        return a.getUUID(key).equals(b.getUUID(key));
    }

    /**
     * Decides who the smoke hides rather than blinds, trying each rule in turn and returning at
     * the first match; a null owner makes nobody an ally.
     */
    private static boolean isAlly(net.minecraft.world.entity.Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;

        // 1) Vanilla player-team checks
        if (e instanceof Player p) {
            if (owner.isAlliedTo(p) || p.isAlliedTo(owner)) return true;
            if (owner.getTeam() != null && owner.getTeam() == p.getTeam()) return true;
        }

        // 2) Owned tamables
        if (e instanceof net.minecraft.world.entity.TamableAnimal tamable) {
            if (tamable.isOwnedBy(owner)) return true;
        }

        // 3) ArmorStands always count as allies
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;

        // 4) Entity ids containing "summon"
        String entityId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (entityId.contains("summon")) return true;

        // 5) NBT-based owner/team tags
        net.minecraft.nbt.CompoundTag eData = e.getPersistentData();
        net.minecraft.nbt.CompoundTag oData = owner.getPersistentData();
        // Entities tagged in their own persistent data as owned or summoned by this player count
        // as allies.
        if (eData.contains("OwnerUUID") && eData.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (eData.contains("SummonMasterUUID") && eData.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        // Team and party tags only match when the entity and the owner carry the same key with an
        // equal value.
        if (sameTextTag(eData, oData, "LostSagaTeam")) return true;
        if (sameTextTag(eData, oData, "LostSagaTeamId")) return true;
        if (sameTextTag(eData, oData, "Team")) return true;
        if (sameTextTag(eData, oData, "TeamId")) return true;
        if (sameTextTag(eData, oData, "Party")) return true;
        if (sameTextTag(eData, oData, "PartyId")) return true;
        if (sameUuidTag(eData, oData, "TeamUUID")) return true;
        if (sameUuidTag(eData, oData, "PartyUUID")) return true;

        return false;
    }

    /**
     * Cast entry point: does nothing while another cast is locked, while the accessory is not
     * active, or while the cooldown is still running.
     */
    public static void castSkill(ServerPlayer player) {
        if (GlobalCastHandler.isCasting(player)) {
            return;
        }

        LostSagaCuriosFilter
                .findActive(player, LostSagaItemModItems.VULCAN_SMOKE.get())
                .ifPresent(result -> {
                    CompoundTag pData = player.getPersistentData();
                    int cd = pData.getInt("VulcanSmoke_CD");

                    if (cd <= 0) {
                        // The gauge of 3 is consumed only once the cooldown has been checked; if
                        // it cannot be paid, no cooldown or timer is set.
                        if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

                        // GearLevel comes from the stack's custom data; a missing tag reads as 0
                        // and is then raised to 1.
                        int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                                ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                                : 0;
                        int effectiveLvl = Math.max(1, lvl);

                        float cdr = GlobalSkillDamageHelper.getAccCdr(player);

                        // Cooldown in ticks shrinks from 500 at level 1 to 300 at level 30; level
                        // 15 gives 500 - round(14 × 6.897) = 403, and an accessory CDR of 0.2
                        // makes it round(403 × 0.8) = 322.
                        int rawCd = 500 - Math.round((effectiveLvl - 1) * (200f / 29f));
                        int finalCd = Math.round(rawCd * (1.0f - cdr));

                        pData.putInt("VulcanSmoke_CD", finalCd);
                        // The item cooldown mirrors the NBT counter so the client shows the
                        // cooldown overlay; the NBT value is the one castSkill checks.
                        player.getCooldowns().addCooldown(LostSagaItemModItems.VULCAN_SMOKE.get(), finalCd);

                        GlobalCastHandler.lockPlayerCast(player, 10);
                        net.mcreator.lostsagaitem.procedures.LsbuffareaProcedure.execute(player);

                        // The cloud starts 8 ticks later, and the gear level is cached because the
                        // tick handler does not read the stack again when it starts the cloud.
                        pData.putInt("VulcanShootDelay", 8);
                        pData.putInt("VulcanGearCache", effectiveLvl);

                        // The cloud stays where the caster stood at cast time; later movement does
                        // not move it.
                        pData.putDouble("VulcanSmokeX", player.getX());
                        pData.putDouble("VulcanSmokeY", player.getY());
                        pData.putDouble("VulcanSmokeZ", player.getZ());
                    }
                });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The post-tick event fires on both sides; only server players pass this check.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Server side only
        if (player.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) player.level();
        CompoundTag nbt = player.getPersistentData();

        // --- CD & Timers ---
        int cd = nbt.getInt("VulcanSmoke_CD");
        // Every counter here drops by one per tick and stops at 0.
        if (cd > 0) nbt.putInt("VulcanSmoke_CD", cd - 1);

        int reveal = nbt.getInt("VulcanRevealTimer");
        if (reveal > 0) nbt.putInt("VulcanRevealTimer", reveal - 1);

        // --- Start Duration after Delay ---
        int shootDelay = nbt.getInt("VulcanShootDelay");
        if (shootDelay > 0) {
            nbt.putInt("VulcanShootDelay", shootDelay - 1);
            // A value of 1 means this tick takes the delay to zero, so the cloud starts exactly
            // once, 8 ticks after the cast.
            if (shootDelay == 1) {
                int effLvl = nbt.getInt("VulcanGearCache");
                // Life runs from 100 ticks at level 1 to 200 at level 30; level 15 gives 100 +
                // round(14 × 3.448) = 148.
                int durTicks = 100 + Math.round((effLvl - 1) * (100f / 29f));
                nbt.putInt("VulcanSmokeLife", durTicks);

                // SFX: smoke fizzle
                world.playSound(null, nbt.getDouble("VulcanSmokeX"), nbt.getDouble("VulcanSmokeY"), nbt.getDouble("VulcanSmokeZ"), net.minecraft.sounds.SoundEvents.GENERIC_EXTINGUISH_FIRE, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.5F);
            }
        }

        // --- Active Smoke Logic ---
        int smokeLife = nbt.getInt("VulcanSmokeLife");
        if (smokeLife > 0) {
            smokeLife--;
            nbt.putInt("VulcanSmokeLife", smokeLife);

            double sx = nbt.getDouble("VulcanSmokeX");
            double sy = nbt.getDouble("VulcanSmokeY");
            double sz = nbt.getDouble("VulcanSmokeZ");
            double radius = 5.0D;

            // Spawn smoke particles in the area
            for (int i = 0; i < 20; i++) {
                double angle = 2 * Math.PI * world.random.nextDouble();
                // Taking the square root of the random value spreads the 20 particles evenly over
                // the disc's area instead of bunching them at the centre.
                double r = radius * Math.sqrt(world.random.nextDouble());
                double dX = r * Math.cos(angle);
                double dZ = r * Math.sin(angle);
                double dY = world.random.nextDouble() * 0.5;

                LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        sx + dX, sy + dY, sz + dZ, 1, 0, 0, 0, 0);
            }

            // Affect Entities
            AABB areaBox = new AABB(sx - radius, sy - 1.0, sz - radius, sx + radius, sy + 3.0, sz + radius);
            // The box reaches 1 block below and 3 above the centre; the distance check below then
            // trims it to a 5-block sphere.
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, areaBox);

            for (LivingEntity target : targets) {
                if (target.distanceToSqr(sx, sy, sz) <= radius * radius) {
                    if (isAlly(target, player)) {
                        // A player whose reveal timer is still running after an attack is not
                        // hidden again until it reaches 0.
                        if (target.getPersistentData().getInt("VulcanRevealTimer") <= 0) {
                            // The entity's own invisibility (not from the potion effect) is
                            // recorded only on first entry, so the smoke's invisibility is never
                            // recorded as the entity's own.
                            if (!target.getPersistentData().getBoolean("VulcanSmokeInvis")) {
                                target.getPersistentData().putBoolean("VulcanSmokeOwnInvis", target.isInvisible() && !target.hasEffect(MobEffects.INVISIBILITY));
                            }
                            target.getPersistentData().putBoolean("VulcanSmokeInvis", true);
                            // The 120-tick timer is reset each tick the ally stays inside, so it
                            // stays hidden for about 6 seconds after leaving or after the cloud
                            // ends.
                            target.getPersistentData().putInt("VulcanSmokeInvisTimer", 120);
                            target.setInvisible(true);
                        }
                    } else {
                        // Both effects are short and are refreshed every tick, so they fade soon
                        // after the target leaves; Slowness uses amplifier 1, which is level II.
                        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false, true));
                    }
                }
            }

            // Cleanup on Expiry
            if (smokeLife <= 0) {
                for (LivingEntity target : targets) {
                    if (isAlly(target, player)) {
                        target.getPersistentData().remove("VulcanSmokeInvis");
                        target.getPersistentData().remove("VulcanSmokeInvisTimer");
                        // Visibility goes back to what the entity had before the smoke, or stays
                        // on if it has the Invisibility effect.
                        target.setInvisible(target.getPersistentData().getBoolean("VulcanSmokeOwnInvis") || target.hasEffect(MobEffects.INVISIBILITY));
                        target.getPersistentData().remove("VulcanSmokeOwnInvis");
                    } else {
                        target.removeEffect(MobEffects.BLINDNESS);
                        target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    }
                }
            }
        }

        // --- Passive (Dexterity: fall damage reduction) ---
        net.minecraft.world.entity.ai.attributes.AttributeInstance dexAttr = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed modifier id lets the same modifier be found, replaced and removed again on later
        // ticks.
        net.minecraft.resources.ResourceLocation idDex = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "vulcan_smoke_dex");

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.VULCAN_SMOKE.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA)
                    ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;
            int effectiveLvl = Math.max(1, lvl);

            // Each gear level adds −0.01 to the fall damage multiplier, so level 30 lowers it by
            // 0.30.
            double dexBonus = -0.010D * effectiveLvl;

            if (dexAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeModifier mod = dexAttr.getModifier(idDex);
                // The modifier is only swapped when the level has changed, not re-added every
                // tick; being transient, it is not saved with the player.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001D) {
                    dexAttr.removeModifier(idDex);
                    dexAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            idDex, dexBonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // Unequipping the accessory removes the reduction on the next tick.
            if (dexAttr != null && dexAttr.hasModifier(idDex)) dexAttr.removeModifier(idDex);
        });
    }

    // --- Reveal on Attack ---
    @SubscribeEvent
    public static void onPlayerAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        Player player = event.getEntity();
        // Server side only
        if (player.level().isClientSide()) return;

        // Only an attacker still hidden by the smoke is revealed; the 30-tick reveal timer blocks
        // the cloud from hiding it again right away.
        if (player.getPersistentData().getBoolean("VulcanSmokeInvis")) {
            player.getPersistentData().putInt("VulcanRevealTimer", 30);
            player.getPersistentData().remove("VulcanSmokeInvis");
            player.getPersistentData().remove("VulcanSmokeInvisTimer");
            player.setInvisible(false);
        }
    }

    // --- Smoke Invisibility Timer Tick ---
    @SubscribeEvent
    public static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Runs for every entity, players included, and counts down the invisibility the cloud gave
        // to allies.
        if (event.getEntity().level().isClientSide()) return;

        if (event.getEntity() instanceof LivingEntity living) {
            CompoundTag data = living.getPersistentData();
            int timer = data.getInt("VulcanSmokeInvisTimer");
            if (timer > 0) {
                data.putInt("VulcanSmokeInvisTimer", timer - 1);
                // Invisibility is set again every tick while the timer runs, not just once.
                living.setInvisible(true);
            } else if (data.getBoolean("VulcanSmokeInvis")) {
                data.remove("VulcanSmokeInvis");
                data.remove("VulcanSmokeInvisTimer");
                living.setInvisible(data.getBoolean("VulcanSmokeOwnInvis") || living.hasEffect(MobEffects.INVISIBILITY));
                data.remove("VulcanSmokeOwnInvis");
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class VulcanTooltip {
        /**
         * Lowest priority runs this after other tooltip listeners, so its line edits are applied
         * to their output.
         */
        @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() == LostSagaItemModItems.VULCAN_SMOKE.get()) {
                CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                        ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                        : new CompoundTag();
                int lvl = tag.getInt("GearLevel");
                int effectiveLvl = Math.max(1, lvl);

                // Existing "Slot:" lines are removed before the handler adds its own, so only one
                // appears.
                event.getToolTip().removeIf(line -> line.getString().contains("Slot:"));

                // With no player in the event, CDR counts as 0 and the base cooldown is shown.
                float cdr = (event.getEntity() instanceof Player p)
                        ? GlobalSkillDamageHelper.getAccCdr(p)
                        : 0.0f;

                // Uses the same level scaling as the cloud's life: level 1 shows 5s and level 15
                // shows 5 + 70/29 = 7.41, rounded to 7.4.
                float durSec = 5.0f + ((effectiveLvl - 1) * 5.0f / 29f);
                // Repeats castSkill's rounding in ticks and then divides by 20; level 1 with CDR
                // 0.2 shows 500/20 × 0.8 = 20.0, printed as "20".
                float rawCdSec = (500.0f - Math.round((effectiveLvl - 1) * (200f / 29f))) / 20.0f;
                float finalCdSec = rawCdSec * (1.0f - cdr);

                float durRounded = Math.round(durSec * 10.0f) / 10.0f;
                // A trailing ".0" is stripped so whole numbers show without a decimal.
                String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int) durRounded) : String.valueOf(durRounded);

                float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
                String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int) cdRounded) : String.valueOf(cdRounded);

                // The percentage is truncated, so a CDR of 0.155 shows as −15%.
                String cdrText = (cdr > 0) ? " §a(-" + (int) (cdr * 100) + "%)" : "";
                String pad = "§r         ";

                // The glyph is drawn with the mod's vulcan_smoke font, which turns it into the
                // item icon.
                MutableComponent iconComp = Component.literal("\uE001").withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:vulcan_smoke")).withColor(0xFFFFFF));

                // Replaces the name line; the title shows the raw GearLevel, which can be 0, while
                // the numbers use the level clamped to at least 1.
                event.getToolTip().set(0, Component.literal("").append(iconComp)
                        .append(Component.literal(" §eVulcan Smoke +" + lvl)));

                // The new lines are inserted right under the title, so lines from other listeners
                // move below them.
                int i = 1;
                event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
                event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
                event.getToolTip().add(i++, Component.literal(pad));
                event.getToolTip().add(i++, Component.literal("§fCast: Create a smoke area to conceal your position"));
                event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
                event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
                event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            }
        }
    }
}
