/*
 * Runs a curio-slot armor's area skill and keeps its passive bonuses in sync, all on the server.
 * castSkill checks cooldowns and gauge, works out duration and cooldown from the item's level, and
 * parks them in the player's persistent data with a 20-tick windup. The post-tick handler counts
 * those values down, refreshes level-scaled attribute modifiers, and, on the last windup tick,
 * draws a pyramid of dust and mummifies nearby hostile mobs. Login re-applies the item cooldown
 * from saved data; the nested client classes build the tooltip from the same formulas and register
 * an entity renderer that draws nothing.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LspharaohProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class PharaohArmorHandler {

    /**
     * Dust colour is RGB (1.0, 0.8, 0.2) with particle scale 0.6, shared by every particle the
     * cast draws.
     */
    private static final DustParticleOptions YELLOW_DUST = new DustParticleOptions(
            new org.joml.Vector3f(1.0f, 0.8f, 0.2f), 0.6f
    );

    /**
     * Decides which entities the cast spares. Checks run in order and the first match wins: the
     * owner itself, team-allied players, pets owned by the owner, armor stands, any ownable entity
     * whose owner is a player, entity types whose id path has "summon" but not "boss", three
     * summon flags in persistent data, and persistent owner UUIDs equal to the owner's.
     */
    private static boolean isAlly(Entity e, Player owner) {
        if (owner == null) return false;
        if (e == owner) return true;
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal t && t.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;
        if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return true;
        String eid = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        if (eid.contains("summon") && !eid.contains("boss")) return true;
        CompoundTag nbt = e.getPersistentData();
        if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        return false;
    }

    /**
     * Starts a cast only if the armor is active in a curio slot, both timers are zero and 3 gauge
     * can be taken; a failed gauge check returns before any timer is set. The area effect itself
     * is deferred to onPlayerTick.
     */
    public static void castSkill(ServerPlayer player) {
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHARAOH_ARMOR.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // PharaohCastDelay also blocks recasting, so a second press during the 20-tick windup
            // does nothing.
            if (pData.getInt("PharaohArmor_CD") > 0 || pData.getInt("PharaohCastDelay") > 0) return;
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;
            CompoundTag itemTag = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = itemTag.getInt("GearLevel");
            // Evolution is clamped to 0..3; levels below 1 are treated as 1.
            int evo = Math.max(0, Math.min(3, itemTag.getInt("EvolutionLevel")));
            int eff = Math.max(1, lvl);
            // Duration runs from 100 ticks at level 1 to 200 at level 30; level 15 gives 100 +
            // round(1400/29 = 48.3) = 148 ticks.
            int durTicks = 100 + Math.round(((eff - 1) * 100.0f / 29.0f));
            float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
            // Base cooldown falls from 800 to 600 ticks, then cooldown reduction scales it: level
            // 15 gives 800 - round(96.6) = 703, and with cdr 0.2 that is round(562.4) = 562 ticks.
            int cdTicks = Math.round((800 - Math.round((eff - 1) * 200.0f / 29.0f)) * (1.0f - cdr));
            GlobalCastHandler.lockPlayerCast(player, 20);
            LspharaohProcedure.execute(player);
            player.level().playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Duration and evolution are stored here because the effect fires 20 ticks later in
            // onPlayerTick, which reads them back.
            pData.putInt("PharaohCastDelay", 20);
            pData.putInt("PharaohDurTemp", durTicks);
            pData.putInt("PharaohEvoTemp", evo);
            pData.putInt("PharaohArmor_CD", cdTicks);
            // The vanilla item cooldown only drives the on-screen display; PharaohArmor_CD in
            // persistent data is the counter that actually gates casting.
            player.getCooldowns().addCooldown(LostSagaItemModItems.PHARAOH_ARMOR.get(), cdTicks);
        });
    }

    /**
     * Item cooldowns are not saved with the player, so on login the remaining persistent counter
     * is pushed back into the cooldown display.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("PharaohArmor_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.PHARAOH_ARMOR.get(), cd);
        }
    }

    private static final ResourceLocation DEF_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "pharaoh_armor_def");
    private static final ResourceLocation DEF_TOUGH_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "pharaoh_tough_def");
    private static final ResourceLocation DEF_KB_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "pharaoh_kb_def");

    /**
     * Every tick, in order: sync or strip the passive modifiers, count down the cooldown, then
     * count down the windup and fire the effect when it ends.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        CompoundTag pData = player.getPersistentData();

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.PHARAOH_ARMOR.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int eff = Math.max(1, lvl);

            // At level 30 (eff 29 steps) the bonuses are 9.686 armor, 4.843 toughness and 0.29
            // knockback resistance; at level 1 or 0 the apply flag is false and they are removed.
            syncAttr(armorAttr, DEF_ARMOR_ID, (eff - 1) * 0.334D, eff > 1);
            syncAttr(toughAttr, DEF_TOUGH_ID, (eff - 1) * 0.167D, eff > 1);
            syncAttr(kbAttr, DEF_KB_ID, (eff - 1) * 0.010D, eff > 1);
        }, () -> {
            safeRemove(armorAttr, DEF_ARMOR_ID);
            safeRemove(toughAttr, DEF_TOUGH_ID);
            safeRemove(kbAttr, DEF_KB_ID);
        });

        int cd = pData.getInt("PharaohArmor_CD");
        if (cd > 0) pData.putInt("PharaohArmor_CD", cd - 1);

        int delay = pData.getInt("PharaohCastDelay");
        if (delay > 0) {
            pData.putInt("PharaohCastDelay", delay - 1);
            // The effect fires on the tick the counter reads 1, i.e. the 20th tick after castSkill
            // set it to 20.
            if (delay == 1) {
                ServerLevel world = (ServerLevel) player.level();
                int durTicks = pData.getInt("PharaohDurTemp");
                int evo = Math.max(0, Math.min(3, pData.getInt("PharaohEvoTemp")));
                // Only evolution 3 doubles the radius to 10 blocks.
                double areaRadius = evo >= 3 ? 10.0D : 5.0D;

                world.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.5F, 1.0F);
                spawnCastParticles(world, player, areaRadius);

                // The area is a box grown by the radius on every axis around the hitbox, not a
                // sphere.
                AABB area = player.getBoundingBox().inflate(areaRadius, areaRadius, areaRadius);
                java.util.List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e instanceof Mob && e.isAlive() && e != player && !NewPharaohEffectHandler.isNewPharaohMummified(e) && !isAlly(e, player));

                for (LivingEntity v : targets) {
                    // Amplifier 1 is level II and 200 ticks is 10 seconds; evolution 1 adds
                    // Weakness and evolution 2 also adds Slowness.
                    if (evo >= 1) v.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1, false, true, true));
                    if (evo >= 2) v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1, false, true, true));
                    NewPharaohEffectHandler.applyNewPharaoh(v, durTicks);
                }
            }
        }
    }

    /**
     * The 0.001 tolerance leaves an unchanged modifier alone instead of rebuilding it every tick;
     * a changed level swaps it out. Transient modifiers are not saved, so the tick handler
     * rebuilds them after a reload.
     */
    private static void syncAttr(AttributeInstance attr, ResourceLocation id, double amount, boolean apply) {
        if (attr == null) return;
        if (apply) {
            AttributeModifier m = attr.getModifier(id);
            if (m == null || Math.abs(m.amount() - amount) > 0.001) {
                attr.removeModifier(id);
                attr.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            if (attr.hasModifier(id)) attr.removeModifier(id);
        }
    }

    private static void safeRemove(AttributeInstance attr, ResourceLocation id) {
        if (attr != null && attr.hasModifier(id)) attr.removeModifier(id);
    }

    // Draws a square pyramid outline of dust that narrows from baseRadius at the feet to a point at the top
    private static void spawnCastParticles(ServerLevel world, ServerPlayer player, double baseRadius) {
        // Layers are 0.5 blocks apart and the height equals the base radius; at radius 5 that is
        // 11 layers, the base layer using 21 steps per side (84 particles) and the top layer
        // collapsing to four particles at the apex.
        double cx = player.getX(); double cy = player.getY(); double cz = player.getZ();
        double height = baseRadius;
        for (double y = 0; y <= height; y += 0.5) {
            double r = baseRadius * (1.0 - y / height);
            for (double i = -r; i <= r; i += 0.5) {
                LostSagaParticleHelper.force(world, YELLOW_DUST, cx + i, cy + y, cz - r, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, YELLOW_DUST, cx + i, cy + y, cz + r, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, YELLOW_DUST, cx - r, cy + y, cz + i, 1, 0, 0, 0, 0);
                LostSagaParticleHelper.force(world, YELLOW_DUST, cx + r, cy + y, cz + i, 1, 0, 0, 0, 0);
            }
        }
    }

    @EventBusSubscriber(modid = "lost_saga_item", value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class PharaohTooltip {
        /**
         * Lowest priority lets this rewrite the tooltip after other handlers have added their
         * lines.
         */
        @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
        public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.PHARAOH_ARMOR.get()) return;
            net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
            int lvl = tag.getInt("GearLevel"); int evo = tag.getInt("EvolutionLevel");
            int eff = Math.max(1, lvl);
            // Existing lines containing "Slot:" are removed first so the slot line added below is
            // not shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            float cdr = (event.getEntity() instanceof net.minecraft.world.entity.player.Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

            // Same duration formula as castSkill, in seconds: level 1 shows 5, level 30 shows 10.
            float durSec = (100.0f + Math.round((eff - 1) * 100.0f / 29.0f)) / 20.0f;
            // Cooldown reduction here scales the seconds directly, without the tick rounding
            // castSkill applies.
            float finalCdSec = ((800.0f - Math.round((eff - 1) * 200.0f / 29.0f)) / 20.0f) * (1.0f - cdr);
            // With one decimal, "5.0" becomes "5" and "7.4" stays "7.4".
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String cdrText = cdr > 0.0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";
            net.minecraft.network.chat.MutableComponent icon = net.minecraft.network.chat.Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:pharaoh_armor")).withColor(0xFFFFFF));
            if (evo > 0) { String roman = evo == 1 ? "I" : evo == 2 ? "II" : "III"; event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(icon).append(net.minecraft.network.chat.Component.literal(" §dPharaoh Armor +" + lvl + " Evolution " + roman))); }
            else { event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(icon).append(net.minecraft.network.chat.Component.literal(" §ePharaoh Armor +" + lvl))); }
            // Lines are inserted from index 1 upward so this block sits directly under the name,
            // ahead of any lines other handlers left.
            int i = 1; event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("         §6Slot: §eArmor")); event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("         §9Defense +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Mummify surrounding entities"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(""));
            // The evolution breakdown is only listed while Shift is held; otherwise a hint line
            // takes its place.
            if (net.minecraft.client.gui.screens.Screen.hasShiftDown()) {
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Evolution Stats]"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo I : Inflict Weakness II"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo II : Inflict Slowness II"));
                event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§7Evo III : Increase Area Effect"));
            } else { event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§8[Hold Shift for Evolution Stats]")); }
        }
    }

    /**
     * Registered on the mod bus on the client only, so the server never loads the renderer class.
     */
    @EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static class ClientRegistry {
        @net.neoforged.bus.api.SubscribeEvent
        public static void registerRenderer(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(net.mcreator.lostsagaitem.init.LostSagaItemModEntities.MUMMY_STATUE.get(), StatueMimicRenderer::new);
        }
    }

    /**
     * Renderer for the statue entity: render is left empty, so the entity itself draws nothing,
     * while MUMMY_TEX is still returned to any caller asking for its texture.
     */
    public static class StatueMimicRenderer extends net.minecraft.client.renderer.entity.EntityRenderer<net.mcreator.lostsagaitem.entity.MummyStatueEntity> {
        private static final net.minecraft.resources.ResourceLocation MUMMY_TEX = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/entities/pharaohmummy.png");

        public StatueMimicRenderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void render(net.mcreator.lostsagaitem.entity.MummyStatueEntity e, float y, float t, com.mojang.blaze3d.vertex.PoseStack p, net.minecraft.client.renderer.MultiBufferSource b, int l) {
        }

        @Override
        public net.minecraft.resources.ResourceLocation getTextureLocation(net.mcreator.lostsagaitem.entity.MummyStatueEntity e) {
            return MUMMY_TEX;
        }
    }
}
