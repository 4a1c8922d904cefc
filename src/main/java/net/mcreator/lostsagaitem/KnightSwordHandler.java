/*
 * Handles a sword's right-click skill on the server and its tooltip on the client. onRightClick
 * checks the vanilla item cooldown, takes one gauge point, starts a 100-tick cooldown and then
 * sweeps twelve small boxes along the look ray, damaging and pushing back each non-ally once. The
 * tooltip applies the same damage formula with the viewing player's bonus and rewrites the item's
 * tooltip lines.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lsmedic1Procedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class KnightSwordHandler {

    // ==========================================
    // HELPER RUMUS
    // ==========================================
    private static float getTrueDamage(int lvl) {
        // Linear from 20 at level 1 to 40 at level 30; values below 1 count as 1, so level 0 also
        // gives 20.
        return 20.0f + ((Math.max(1, lvl) - 1) * 20.0f / 29.0f);
    }

    private static int getGearLevel(ItemStack stack) {
        // Tooltip level clamped to 0..30, and 0 when the stack has no custom data.
        return stack.has(DataComponents.CUSTOM_DATA)
                ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")))
                : 0;
    }

    private static String clean(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    // ==========================================
    // SERVER LOGIC
    // ==========================================

    private static boolean isAlly(Entity e, Player owner) {
        // Players count as allies only through team alliance; pets owned by the caster and every
        // armor stand always count; any other entity counts when its persistent data holds an
        // OwnerUUID, SummonMasterUUID or Master UUID equal to the caster's, and a null caster
        // makes nothing an ally.
        if (owner == null)
            return false;
        if (e == owner)
            return true;

        if (e instanceof Player p)
            return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner))
            return true;
        if (e instanceof ArmorStand)
            return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        // Spesifik untuk entity summon (bukan boss)
        boolean isGenericSummon = entityId.contains("summon") && !entityId.contains("boss");

        if (isGenericSummon) {
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
                return true;
            if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
                return true;
            if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
                return true;
        }

        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID()))
            return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID()))
            return true;
        if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID()))
            return true;

        return false;
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Only the server runs the skill; the client's copy of the event passes through untouched.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.KNIGHT_SWORD.get()) return;

        // 1. Cek Cooldown
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            // Canceling while on cooldown stops the use entirely, before any gauge is spent.
            event.setCanceled(true);
            return;
        }

        // 2. Cek Gauge 1.0
        if (!LostSagaGaugeHandler.tryConsumeGauge(player, 1.0)) {
            event.setCanceled(true); // Batalkan aksi jika Gauge kurang dari 1.0
            return;
        }

        // 3. Set Cooldown (Server)
        player.getCooldowns().addCooldown(stack.getItem(), 100);

        // The 100-tick cooldown set just above matches the tooltip's "CD: 5s"; the cast to
        // ServerLevel holds because client-side calls returned earlier.
        ServerLevel world = (ServerLevel) player.level();

        // Eksekusi Animasi (Lsmedic1Procedure)
        Lsmedic1Procedure.execute(player);

        // Suara Slash
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5f, 1.2f);

        // Hitung Damage
        int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 1;
        // A missing tag counts as level 1 and getTrueDamage lifts any lower stored value to 1; the
        // bonus is then multiplied in, e.g. level 30 with a 0.25 bonus gives 50.
        float dmg = getTrueDamage(lvl) * (1.0f + GlobalSkillDamageHelper.getDamageBonus(player));

        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Tracks entities already hit, because neighbouring sample boxes overlap and would
        // otherwise hurt the same target several times.
        List<LivingEntity> hitTargets = new ArrayList<>();

        // 1 Loop untuk Sapuan (Particle) sekaligus Damage, step 0.5
        for (double d = 0.5; d <= 6.0; d += 0.5) {
            // Samples run from 0.5 to 6.0 blocks along the look direction in 0.5 steps, twelve
            // points in all, each with a 1.5-block cube, so the sweep reaches about 6.75 blocks
            // from the eyes.
            Vec3 pos = start.add(look.scale(d));

            // Jejak Sapuan Pedang
            LostSagaParticleHelper.force(world, ParticleTypes.CRIT, pos.x, pos.y, pos.z, 3, 0.2, 0.2, 0.2, 0.05);

            AABB hitBox = new AABB(pos.x - 0.75, pos.y - 0.75, pos.z - 0.75, pos.x + 0.75, pos.y + 0.75, pos.z + 0.75);
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox);

            for (LivingEntity target : targets) {
                // Filter Sekutu & Cegah Kena 2 Kali
                if (target != player && !isAlly(target, player) && !hitTargets.contains(target)) {

                    // Damage is dealt as indirect magic with the player as both the direct and the
                    // causing entity.
                    target.hurt(world.damageSources().indirectMagic(player, player), dmg);

                    // knockback pushes opposite to the given components, so passing the negated
                    // direction sends the target away from the player.
                    Vec3 kbDir = target.position().subtract(player.position()).normalize();
                    target.knockback(0.4, -kbDir.x, -kbDir.z);

                    world.playSound(null, target.getX(), target.getY(), target.getZ(),
                            SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 1.0f);

                    // Partikel Terkena Serangan
                    LostSagaParticleHelper.force(world, ParticleTypes.ENCHANTED_HIT, target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(), 10, 0.3, 0.3, 0.3, 0.1);

                    hitTargets.add(target);
                }
            }
        }

        // Batalkan aksi vanilla dan kembalikan SUCCESS
        event.setCanceled(true);
        // Canceling with SUCCESS stops the normal item use while still reporting the click as
        // handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ==========================================
    // CLIENT-SIDE TOOLTIP
    // ==========================================
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class KnightSwordTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.KNIGHT_SWORD.get()) return;

            // Lines mentioning "Tool" or "Tier:" are removed before the custom lines are added.
            event.getToolTip().removeIf(c -> c.getString().contains("Tool") || c.getString().contains("Tier:"));
            int lvl = getGearLevel(stack);

            // The bonus comes from the viewing player when there is one, otherwise zero, so the
            // shown damage is the base value.
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg*100) + "%)" : "";
            float dmg = getTrueDamage(lvl) * (1.0f + bonusDmg);

            // The first entry, the item name, is replaced by the name with the clamped level.
            event.getToolTip().set(0, Component.literal("§eKnight Sword +" + lvl));

            // Skill lines are inserted from index 1 upwards, directly under the title.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lPierces through all enemies in a line"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + clean(dmg) + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: 5s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1")); // Tampilkan biaya Gauge
        }
    }
}
