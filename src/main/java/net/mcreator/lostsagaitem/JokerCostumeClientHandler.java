/*
 * Gives the local player up to six mid-air jumps while the new_joker effect is active, and
 * rewrites the Joker costume's tooltip. Jump state lives in static fields updated once per client
 * tick: the remaining count resets on ground, ladders or water. A jump triggers only on a fresh
 * key press and is spaced by a short cooldown.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class JokerCostumeClientHandler {

    /**
     * These static counters hold the state of the one local player on this client.
     */
    private static int jumpsLeft = 6;
    private static boolean wasJumping = false;
    private static int jumpCooldown = 0;

    // --- ดึง Effect จาก Registry ที่ Lost Saga โหลดไว้แล้ว ---
    private static java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.effect.MobEffect>> getNewJokerHolder() {
        // The effect is looked up by id on each call and comes back empty if it is not registered.
        return net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getHolder(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_joker")
        );
    }

    @SubscribeEvent
    public static void onPlayerTickClient(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof LocalPlayer player) {

            // Returning here before the cooldown step freezes all counters while the effect is
            // absent.
            if (!getNewJokerHolder().isPresent() || !player.hasEffect(getNewJokerHolder().get())) return;

            // 1. Cooldown ระหว่างครั้งของการกระโดด (0.25 วิ)
            if (jumpCooldown > 0) jumpCooldown--;

            // 2. รีเซ็ต 6 ครั้ง เมื่อแตะพื้น / บันได / น้ำ
            if (player.onGround() || player.onClimbable() || player.isInWater()) {
                jumpsLeft = 6;
            }

            boolean isJumping = player.input.jumping;

            // ดีดตัวตอนอยู่กลางอากาศ
            if (isJumping && !wasJumping && !player.onGround() && !player.onClimbable() && !player.isInWater()) {
                if (jumpCooldown == 0 && jumpsLeft > 0) {
                    jumpsLeft--;
                    // 5 ticks equal 0.25 s at 20 ticks per second.
                    jumpCooldown = 5; // รอเพียง 0.25 วินาที

                    // ดีดขึ้นเล็กน้อย ไม่พลิ้วไกล
                    player.setDeltaMovement(player.getDeltaMovement().x, 0.6, player.getDeltaMovement().z);
                    player.playSound(net.minecraft.sounds.SoundEvents.SLIME_JUMP, 1.0F, 1.5F);
                }
            }

            // This is stored on every tick the effect is active, including on the ground. A press
            // that begins on the ground and is still held in the air does not count as a new
            // press.
            wasJumping = isJumping;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.getItem() == LostSagaItemModItems.JOKER_COSTUME.get()) {
            net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);

            // ดึงค่า CDR ของช่องเกราะ
            float cdr = event.getEntity() instanceof net.minecraft.world.entity.player.Player p ? GlobalSkillDamageHelper.getArmorCdr(p) : 0.0f;

            // Duration rises from 200 ticks (10 s) at level 1 to 2400 ticks (120 s) at level 30.
            // The cooldown falls from 600 ticks (30 s) to 400 ticks (20 s).
            float durSec = (200f + Math.round(((effectiveLvl - 1) * 2200f / 29f))) / 20f;
            float rawCdSec = (600f - Math.round(((effectiveLvl - 1) * 200f / 29f))) / 20f;
            float finalCdSec = rawCdSec * (1.0f - cdr); // หักลบ CD

            // %.1f leaves one decimal, so ".0" is trimmed: 30.0 becomes "30".
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String durText = String.format(java.util.Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdrText = cdr > 0 ? " §a(-" + (int)(cdr*100) + "%)" : "";

            net.minecraft.network.chat.MutableComponent iconComp = net.minecraft.network.chat.Component.literal("\ue001").withStyle(s -> s.withFont(net.minecraft.resources.ResourceLocation.parse("lost_saga_item:joker_costume")).withColor(0xFFFFFF));

            if (evo > 0) {
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §dJoker Costume +" + lvl)));
            } else {
                event.getToolTip().set(0, net.minecraft.network.chat.Component.literal("").append(iconComp).append(net.minecraft.network.chat.Component.literal(" §eJoker Costume +" + lvl)));
            }

            // Runs after the name is replaced, so only the original "Slot:" lines are removed
            // before the new one is inserted.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            String pad = "§r         ";
            int i = 1;
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§6Slot: §eArmor"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad + "§9Defense +" + lvl));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(pad));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§fCast: Transform into little joker get extra jump"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal(" §7CD: " + cdText + "s" + cdrText)); // โชว์ CD
            event.getToolTip().add(i++, net.minecraft.network.chat.Component.literal("§e§lGauge Cost: 3"));
        }
    }
}
