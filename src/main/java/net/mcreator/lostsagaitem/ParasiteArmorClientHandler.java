/*
 * Reacts on the client to parasite status keys read from the local player's persistent data. While
 * a camera flag is set, it forces the third-person back view, and it restores the player's
 * previous view once the flag clears. A client-side timer is counted down; during it, mark 1 or
 * higher inverts movement input, and mark 2 or higher adds random jumps and swings every second.
 * When the timer ends, the mark is reset. A tooltip handler rewrites the Parasite Armor tooltip
 * from its gear level.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class ParasiteArmorClientHandler {

    /**
     * These fields persist across ticks so the prior camera is captured only on the off-to-on
     * transition.
     */
    private static boolean wasParasiteCameraActive = false;
    private static CameraType previousCameraType = null;

    private static int getEffectiveLevel(ItemStack stack) {
        int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
        return Math.max(1, lvl);
    }

    /**
     * Falls linearly from 1200 ticks at level 1 to 600 at level 30. At level 15: 14*600/29 =
     * 289.66, rounded to 290, giving 910 ticks or 45.5 s.
     */
    private static int getRawCooldownTicks(int effectiveLvl) {
        return 1200 - Math.round((effectiveLvl - 1) * (600f / 29f));
    }

    /**
     * Rises from 100 to 200 ticks over levels 1–30. Level 15: 14*100/29 = 48.28, rounded to 48,
     * giving 148 ticks or 7.4 s.
     */
    private static int getStackDurationTicks(int effectiveLvl) {
        return 100 + Math.round((effectiveLvl - 1) * (100f / 29f));
    }

    private static String fmt(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null) return;

        boolean cameraActive = player.getPersistentData().getBoolean("ParasiteArmorCameraClient");

        if (cameraActive) {
            // Saving only on the transition restores the player's own choice rather than the
            // forced view.
            if (!wasParasiteCameraActive) {
                previousCameraType = minecraft.options.getCameraType();
                wasParasiteCameraActive = true;
            }
            // Reapplied every tick so the player cannot toggle out of it while the flag is set.
            minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        } else if (wasParasiteCameraActive) {
            if (previousCameraType != null) {
                minecraft.options.setCameraType(previousCameraType);
            }
            previousCameraType = null;
            wasParasiteCameraActive = false;
        }

        int timer = player.getPersistentData().getInt("ParasiteTimerClient");
        if (timer > 0) {
            player.getPersistentData().putInt("ParasiteTimerClient", timer - 1);
            int mark = player.getPersistentData().getInt("ParasiteMarkClient");
            // Once per 20 player ticks, a roll of 0–3 makes the player jump (0, only on the
            // ground) or swing (1); rolls 2 and 3 do nothing.
            if (mark >= 2 && player.tickCount % 20 == 0) {
                int r = player.level().random.nextInt(4);
                if (r == 0 && player.onGround()) player.jumpFromGround();
                if (r == 1) player.swing(InteractionHand.MAIN_HAND);
            }
        } else {
            // Resetting the mark when the timer ends keeps an old mark from applying to a later
            // timer.
            player.getPersistentData().putInt("ParasiteMarkClient", 0);
        }
    }

    @SubscribeEvent
    public static void onInputUpdate(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (player.getPersistentData().getInt("ParasiteTimerClient") > 0) {
            int mark = player.getPersistentData().getInt("ParasiteMarkClient");
            if (mark >= 1) {
                // Negating both axes makes forward input move backward and left input move right.
                event.getInput().forwardImpulse *= -1.0F;
                event.getInput().leftImpulse *= -1.0F;
            }
        }
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.getItem() != LostSagaItemModItems.PARASITE_ARMOR.get()) return;

        CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
        int lvl = tag.getInt("GearLevel");
        int effectiveLvl = getEffectiveLevel(stack);

        float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getArmorCdr(p) : 0f;
        float durSec = getStackDurationTicks(effectiveLvl) / 20f;
        float rawCdSec = getRawCooldownTicks(effectiveLvl) / 20f;
        float finalCdSec = rawCdSec * (1f - cdr);

        String durText = fmt(durSec);
        String cdText = fmt(finalCdSec);
        String pad = "§r         ";

        MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:parasite_armor")).withColor(0xFFFFFF));

        // Guards the title replacement against an empty tooltip list.
        if (!event.getToolTip().isEmpty()) {
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eParasite Armor +" + lvl)));
        }
        event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

        int i = 1;
        event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
        // Defense shows the raw GearLevel, while durations and cooldown use the clamped level.
        event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
        event.getToolTip().add(i++, Component.literal(pad));

        event.getToolTip().add(i++, Component.literal("§fCast: Attacks that cause errors in succession [Max 3x]"));
        // The same duration is shown once for each of the three possible successive casts.
        event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s/" + durText + "s/" + durText + "s"));
        event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s"));
        event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
    }
}
