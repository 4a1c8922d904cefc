/*
 * Draws a client-side HUD panel after the game GUI renders: a "SET n" label, a half-scale gauge
 * bar with its numeric value, and a frame holding three Curios gear icons for the active set. Each
 * frame onRenderHUD reads the player's persistent data and gauge attributes and clamps them. It
 * then takes, from each of three Curios slot types, the stack at the active set's index. Items in
 * the lost_saga_item namespace are drawn as skill icons that fill from the bottom according to a
 * vanilla item cooldown, an NBT energy value or an NBT countdown, with a seconds label and a key
 * badge; other items use standard item rendering. Vanilla cooldowns expose only a fraction, so
 * total durations are estimated across frames in three static maps keyed by item and cleared once
 * that item leaves cooldown.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.client.KeySkillHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Registered only on the physical client, so the static handler below never runs on a dedicated
 * server.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class GlobalCooldownHUD {

    /**
     * The frame texture is 62x22 and is drawn at full size around the three icons.
     */
    private static final ResourceLocation GEAR_BAR = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/screens/gearbar1.png");
    /**
     * Background for the key badge, blitted at 16x9 under each icon.
     */
    private static final ResourceLocation BAR_NUMBER = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/screens/barnumber.png");
    /**
     * Both gauge textures are 150x22 and are drawn at half scale, so the bar covers 75x11 GUI
     * pixels; GAUGE_FILL is cropped horizontally to show only the filled part.
     */
    private static final ResourceLocation GAUGE_EMPTY = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/screens/gaugebar0.png");
    private static final ResourceLocation GAUGE_FILL = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/screens/gaugebar1.png");

    // Jenis tampilan untuk gear pasif
    private enum PassiveRenderType {
        /**
         * NONE is returned for items that match no passive rule; their fill then comes from the
         * vanilla item cooldown.
         */
        NONE,
        GENERIC_ENERGY,
        /**
         * The two countdown types read remaining and max ticks from player NBT and show seconds,
         * while GENERIC_ENERGY shows only a fill from an energy and max-energy pair.
         */
        PHOENIX_COUNTDOWN,
        LICH_COUNTDOWN
    }

    /**
     * Matches by substring after lowercasing and removing underscores, so both "phoenix_wing" and
     * "phoenixwing_v2" match. Any item whose raw path plus "_energy" exists as a key in the given
     * tag also counts, even when it is not in the list.
     */
    public static boolean isPassiveGear(String itemPath, net.minecraft.nbt.CompoundTag nbt) {
        String path = itemPath.toLowerCase().replace("_", "");
        return path.contains("phoenixwing") ||
                path.contains("licharmor") ||
                path.contains("phoenixarmor") ||
                path.contains("blazehorn") ||
                path.contains("necrocrown") ||
                path.contains("alteregocloak") ||
                path.contains("arcanistcloak") ||
                path.contains("parasitecloak") ||
                path.contains("lichcloak") ||
                path.contains("despairdagger") ||
                path.contains("luciferhalo") ||
                path.contains("vampirecirclet") ||
                path.contains("mikaelhalo") ||
                path.contains("laserears") ||
                nbt.contains(itemPath + "_energy");
    }

    /**
     * Order matters: phoenix_armor and lich_armor also satisfy isPassiveGear, so they are tested
     * first to get a countdown type instead of GENERIC_ENERGY. These two checks use the raw path
     * with underscores, unlike isPassiveGear.
     */
    private static PassiveRenderType getPassiveRenderType(String itemPath, net.minecraft.nbt.CompoundTag nbt) {
        if (itemPath.contains("phoenix_armor")) return PassiveRenderType.PHOENIX_COUNTDOWN;
        if (itemPath.contains("lich_armor")) return PassiveRenderType.LICH_COUNTDOWN;
        if (isPassiveGear(itemPath, nbt)) return PassiveRenderType.GENERIC_ENERGY;
        return PassiveRenderType.NONE;
    }

    /**
     * Fallback max cooldown used when player NBT holds no positive phoenix_cd_max. GearLevel from
     * the stack's custom data is clamped to 0..30 (a missing tag reads as 0), and each level
     * removes 6 seconds from 300: level 10 gives 240 s, or 4800 ticks; level 30 or higher gives
     * 120 s, or 2400 ticks.
     */
    private static int getPhoenixMaxCdTicksFromStack(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
        int lvl = tag.getInt("GearLevel");
        int effectiveLvl = Math.max(0, Math.min(30, lvl));
        float cdSec = 300.0F - 6.0F * effectiveLvl;
        return Math.round(cdSec * 20.0F);
    }

    /**
     * Same formula as the phoenix version, used when lich_cd_max is missing or not positive.
     */
    private static int getLichMaxCdTicksFromStack(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) ? stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag() : new net.minecraft.nbt.CompoundTag();
        int lvl = tag.getInt("GearLevel");
        int effectiveLvl = Math.max(0, Math.min(30, lvl));
        float cdSec = 300.0F - 6.0F * effectiveLvl;
        return Math.round(cdSec * 20.0F);
    }

    /**
     * Looks the item up by id in this mod's namespace, then asks Curios whether it is equipped in
     * any curio slot of the player.
     */
    private static boolean hasGaugeMedal(net.minecraft.world.entity.player.Player player, String itemPath) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", itemPath);
        net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(id);
        return item != null && CuriosApi.getCuriosHelper().findFirstCurio(player, item).isPresent();
    }

    /**
     * The highest tier is tested first, so the best equipped medal wins: wearing tiers 2 and 4
     * yields 4.0, not 6.0. This costs up to five Curios lookups per frame.
     */
    private static double getClientGaugeMedalBonus(net.minecraft.world.entity.player.Player player) {
        if (hasGaugeMedal(player, "medal_gauge_5")) return 5.0;
        if (hasGaugeMedal(player, "medal_gauge_4")) return 4.0;
        if (hasGaugeMedal(player, "medal_gauge_3")) return 3.0;
        if (hasGaugeMedal(player, "medal_gauge_2")) return 2.0;
        if (hasGaugeMedal(player, "medal_gauge_1")) return 1.0;
        return 0.0;
    }

    /**
     * Cooldown estimation state shared by all slots and frames, keyed by Item: the fraction and
     * tick when a cooldown was first seen, and the estimated total ticks once measured. Two slots
     * holding the same item share one entry.
     */
    public static final java.util.Map<net.minecraft.world.item.Item, Float> startPercentMap = new java.util.HashMap<>();
    public static final java.util.Map<net.minecraft.world.item.Item, Integer> startTickMap = new java.util.HashMap<>();
    public static final java.util.Map<net.minecraft.world.item.Item, Integer> maxTicksMap = new java.util.HashMap<>();

    /**
     * Turns a snake_case path into PascalCase plus "_CD": "knight_armor" becomes "KnightArmor_CD".
     * Empty pieces from repeated or edge underscores are skipped, so "_a__b" becomes "AB_CD".
     */
    public static String getAutoNBTKey(String itemPath) {
        String[] parts = itemPath.split("_");
        StringBuilder camelCase = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                camelCase.append(part.substring(0, 1).toUpperCase()).append(part.substring(1));
            }
        }
        return camelCase.toString() + "_CD";
    }

    /**
     * Lowercases and strips underscores, hyphens and spaces, then requires an exact match, unlike
     * the substring test in isPassiveGear: "knight_armor" matches but "knight_armor_2" does not.
     */
    public static boolean shouldHideKeyBadge(String itemPath) {
        String path = itemPath.toLowerCase()
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "");

        // Cek semua gear yang tidak menampilkan badge tombol
        return path.equals("knightarmor") ||
                path.equals("phoenixarmor") ||
                path.equals("arcanistarmor") ||
                path.equals("arcanistrobe") ||
                path.equals("safetyarmor") ||
                path.equals("licharmor") ||
                path.equals("robinhoodarmor") ||
                path.equals("robinhoodcostume") ||
                path.equals("zorrohat") ||
                path.equals("hadescrown") ||
                path.equals("runningbackhelm") ||
                path.equals("bunnyears") ||
                path.equals("detectivehelm") ||
                path.equals("detectivehat") ||
                path.equals("arthurcrown") ||
                path.equals("safetyhelm") ||
                path.equals("muskethelm") ||
                path.equals("muskethat") ||
                path.equals("luciferhalo") ||
                path.equals("mikaelhalo") ||
                path.equals("laserears") ||
                path.equals("elfheaddress") ||
                path.equals("blazehorn") ||
                path.equals("arcanistcloak") ||
                path.equals("vikingshield") ||
                path.equals("angelicwing") ||
                path.equals("phoenixwing") ||
                path.equals("wingphoenix") ||
                path.equals("safetybox") ||
                path.equals("lichcloak") ||
                path.equals("alteregocape") ||
                path.equals("alteregocloak") ||
                path.equals("despairdagger") ||
                path.equals("parasittrinket") ||
                path.equals("parasitetrinket") ||
                path.equals("parasitecloak") ||
                path.equals("tyrhelm") ||
                path.equals("tyrcloak") ||
                path.equals("guardiancloak") ||
                path.equals("guardiancape") ||
                path.equals("taekwonsign");
    }

    @SubscribeEvent
    public static void onRenderHUD(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // Nothing is drawn when there is no local player or when the GUI has been hidden through
        // the game options.
        if (player == null || mc.options.hideGui) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // This one tag feeds the set number here and the countdown ticks and energy values read
        // for each icon below.
        net.minecraft.nbt.CompoundTag nbt = player.getPersistentData();
        int rawSet = nbt.getInt("ActiveLostSagaSlot");
        // A missing key reads as 0, so absent or non-positive values fall back to set 1;
        // activeIndex is the zero-based slot read from each Curios slot type, so set 2 reads slot
        // 1.
        int activeSet = rawSet <= 0 ? 1 : rawSet;
        int activeIndex = activeSet - 1;

        // Anchor for the whole panel: 145 GUI pixels right of screen center and 40 above the
        // bottom edge.
        int xBase = (screenWidth / 2) + 145;
        int yBase = screenHeight - 40;

        // Blending stays on for the whole panel so transparent texture pixels show the scene
        // behind; it is switched off at the end.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        // ✅ TEKS SET ditampilkan mengambang di atas gear bar
        String setStr = "§lSET " + activeSet;
        // Centers the label over the 62-pixel frame with integer division, so a 30-pixel string
        // starts at xBase + 16; the true flag adds a drop shadow, and "§l" is Minecraft's bold
        // formatting code.
        guiGraphics.drawString(mc.font, setStr, xBase + (62 - mc.font.width(setStr)) / 2, yBase - 26, 0xFFFFFF, true);

        // =====================================================================
        // ✅ BATANG DAN ANGKA GAUGE
        // =====================================================================
        double maxGauge = 10.0;
        // These defaults stay in use when the gauge attributes are unavailable.
        double currentGauge = 0.0;

        // Each holder is checked for null and for presence on the player, so a missing
        // registration or attribute keeps the default instead of throwing.
        if (net.mcreator.lostsagaitem.LostSagaGaugeHandler.MAX_GAUGE_HOLDER != null && player.getAttributes().hasAttribute(net.mcreator.lostsagaitem.LostSagaGaugeHandler.MAX_GAUGE_HOLDER)) {
            maxGauge = player.getAttributeValue(net.mcreator.lostsagaitem.LostSagaGaugeHandler.MAX_GAUGE_HOLDER);
        }
        if (net.mcreator.lostsagaitem.LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER != null && player.getAttributes().hasAttribute(net.mcreator.lostsagaitem.LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER)) {
            currentGauge = player.getAttributeValue(net.mcreator.lostsagaitem.LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER);
        }

        // Medals can only raise the max: an attribute max of 12 with a tier 3 medal becomes 13,
        // while a max of 16 stays 16.
        double medalGaugeMax = 10.0 + getClientGaugeMedalBonus(player);
        if (medalGaugeMax > maxGauge) maxGauge = medalGaugeMax;

        // The max is then forced positive and the current value clamped into 0..max, so the fill
        // can never exceed the bar.
        if (maxGauge <= 0) maxGauge = 10.0;
        if (currentGauge < 0) currentGauge = 0;
        if (currentGauge > maxGauge) currentGauge = maxGauge;

        final int BAR_WIDTH_ASLI = 150;
        final int BAR_HEIGHT_ASLI = 22;

        // The 150 source pixels are spread over at least 10 units: a max of 15 gives 10 pixels per
        // unit, so a gauge of 6 fills 60 of 150 source pixels, which is 30 on screen after the
        // half scale.
        double visualMaxGauge = Math.max(10.0, maxGauge);
        double pixelPerGauge = BAR_WIDTH_ASLI / visualMaxGauge;

        // Hitung panjang pixel terisi berdasarkan gauge saat ini
        int renderBarWidth = (int) Math.round(currentGauge * pixelPerGauge);
        // The clamp catches rounding past either end of the texture.
        renderBarWidth = Math.max(0, Math.min(BAR_WIDTH_ASLI, renderBarWidth));

        int barX = xBase - 6;
        int barY = yBase - 14;

        // Gambar batang gauge dengan skala 0.5
        guiGraphics.pose().pushPose();
        // Translating before scaling keeps barX and barY in screen units while the blits below use
        // source-pixel sizes.
        guiGraphics.pose().translate(barX, barY, 0);
        guiGraphics.pose().scale(0.5f, 0.5f, 1f);

        // Gambar batang kosong penuh
        guiGraphics.blit(GAUGE_EMPTY, 0, 0, 0, 0, BAR_WIDTH_ASLI, BAR_HEIGHT_ASLI, BAR_WIDTH_ASLI, BAR_HEIGHT_ASLI);

        // Gambar bagian terisi sesuai gauge
        if (renderBarWidth > 0) {
            // Only the left renderBarWidth columns of the fill texture are copied over the empty
            // bar, so it fills from left to right.
            guiGraphics.blit(GAUGE_FILL, 0, 0, 0, 0, renderBarWidth, BAR_HEIGHT_ASLI, BAR_WIDTH_ASLI, BAR_HEIGHT_ASLI);
        }

        guiGraphics.pose().popPose();

        // Angka gauge dengan outline
        String gaugeText = String.valueOf((int) currentGauge);
        // The value is truncated, not rounded, so a gauge of 6.9 shows as 6.
        int textWidth = mc.font.width(gaugeText);

        guiGraphics.pose().pushPose();

        // Posisikan teks di tengah batang gauge (barX + 37.5, barY + 8)
        guiGraphics.pose().translate(barX + 37.5f, barY + 8f, 500);

        // The z of 500 in the translation keeps the number in front of the bar; centering uses
        // half the unscaled width because the offset is applied inside the scaled pose.
        guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);

        float textX = -(textWidth / 2.0f);
        float textY = 0f;

        // Outline abu-abu gelap
        int colorHitam = 0xFF303030;
        // Four copies shifted one pixel left, right, up and down form an outline; the yellow text
        // must be drawn after them so it covers their middle.
        guiGraphics.drawString(mc.font, gaugeText, textX - 1f, textY, colorHitam, false);
        guiGraphics.drawString(mc.font, gaugeText, textX + 1f, textY, colorHitam, false);
        guiGraphics.drawString(mc.font, gaugeText, textX, textY - 1f, colorHitam, false);
        guiGraphics.drawString(mc.font, gaugeText, textX, textY + 1f, colorHitam, false);

        // Gambar angka utama warna kuning
        guiGraphics.drawString(mc.font, gaugeText, textX, textY, 0xFFFFFF00, false);

        guiGraphics.pose().popPose();

        // Bingkai gear bar
        guiGraphics.blit(GEAR_BAR, xBase, yBase, 0, 0, 62, 22, 62, 22);

        // Index i picks the slot type and also the key mapping for the badge: 0 pairs with
        // KEY_ARMOR_Z, 1 with KEY_HELM_X and 2 with KEY_ACC_C.
        String[] slotTypes = {"slot_asd", "slot_ad", "slot_as"};

        for (int i = 0; i < 3; i++) {
            // Icons sit 20 pixels apart, starting 3 pixels inside the frame.
            int itemX = xBase + 3 + (i * 20);
            int itemY = yBase + 3;
            // A copy of i is needed because the lambdas below can capture only effectively final
            // locals.
            int slotIndex = i;

            // When the player has no Curios inventory or the slot type is absent, the Optionals
            // are empty and that icon position stays blank.
            CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                handler.getStacksHandler(slotTypes[slotIndex]).ifPresent(stacksHandler -> {
                    // A set number beyond this slot type's slot count leaves the position blank
                    // instead of reading out of range.
                    if (activeIndex < stacksHandler.getStacks().getSlots()) {
                        ItemStack stack = stacksHandler.getStacks().getStackInSlot(activeIndex);

                        if (!stack.isEmpty()) {
                            ResourceLocation itemReg = BuiltInRegistries.ITEM.getKey(stack.getItem());
                            net.minecraft.world.item.Item itemObj = stack.getItem();

                            boolean isEnergyGear = false;
                            // Cooldown tracking runs for every non-empty stack, including items
                            // outside this mod's namespace.
                            boolean isOnCooldown = player.getCooldowns().isOnCooldown(itemObj);
                            double fillPercentage = 1.0;
                            int remainingSeconds = 0;

                            if (isOnCooldown) {
                                // Vanilla gives only the remaining fraction, which starts at 1 and
                                // falls to 0.
                                float cdPercent = player.getCooldowns().getCooldownPercent(itemObj, 0.0f);
                                int currentTick = player.tickCount;

                                // Perkirakan total durasi cooldown dari penurunan persentase antar tick
                                if (!maxTicksMap.containsKey(itemObj)) {
                                    if (!startPercentMap.containsKey(itemObj)) {
                                        startPercentMap.put(itemObj, cdPercent);
                                        startTickMap.put(itemObj, currentTick);
                                    } else {
                                        float startP = startPercentMap.get(itemObj);
                                        int startT = startTickMap.get(itemObj);
                                        float percentDropped = startP - cdPercent;
                                        int ticksPassed = currentTick - startT;
                                        // Several frames can fall in one tick and the fraction may
                                        // not have moved yet; the guard avoids dividing by zero or
                                        // by a tiny drop.
                                        if (percentDropped > 0.001f && ticksPassed > 0) {
                                            int estimatedMax = Math.round(ticksPassed / percentDropped);
                                            maxTicksMap.put(itemObj, estimatedMax);
                                        }
                                    }
                                }

                                int maxTicks = maxTicksMap.getOrDefault(itemObj, 0);
                                if (maxTicks > 0) {
                                    // Remaining ticks from the estimate, rounded up to whole
                                    // seconds: 200 * 0.80 = 160 ticks, 8 seconds. Until an
                                    // estimate exists maxTicks is 0 and no seconds are shown.
                                    int tLeft = Math.round(maxTicks * cdPercent);
                                    remainingSeconds = (int) Math.ceil(tLeft / 20.0);
                                }
                            } else {
                                // Clearing on the first frame off cooldown makes the item's next
                                // cooldown be measured afresh, since its length may differ.
                                startPercentMap.remove(itemObj);
                                startTickMap.remove(itemObj);
                                maxTicksMap.remove(itemObj);
                            }

                            if (itemReg.getNamespace().equals("lost_saga_item")) {
                                String itemPath = itemReg.getPath();

                                // The player's persistent tag is passed, so the "_energy" key test
                                // in isPassiveGear looks at player data, not at the stack.
                                PassiveRenderType passiveType = getPassiveRenderType(itemPath, nbt);

                                if (passiveType == PassiveRenderType.PHOENIX_COUNTDOWN) {
                                    isEnergyGear = true;
                                    // Countdown values come from player NBT and replace any
                                    // seconds from the vanilla estimate; the max falls back to the
                                    // level formula and is forced to at least 1 so the division is
                                    // defined. Example: 1200 remaining of 4800 fills 0.75 and
                                    // shows 60 seconds.
                                    int remTicks = nbt.getInt("phoenix_cd_remaining");
                                    int maxTicks = nbt.getInt("phoenix_cd_max");
                                    if (maxTicks <= 0) maxTicks = getPhoenixMaxCdTicksFromStack(stack);

                                    remTicks = Math.max(0, remTicks);
                                    maxTicks = Math.max(1, maxTicks);

                                    fillPercentage = 1.0 - ((double) remTicks / maxTicks);
                                    fillPercentage = Math.max(0.0, Math.min(1.0, fillPercentage));
                                    remainingSeconds = remTicks > 0 ? (int) Math.ceil(remTicks / 20.0) : 0;

                                } else if (passiveType == PassiveRenderType.LICH_COUNTDOWN) {
                                    isEnergyGear = true;
                                    // Same handling as the phoenix branch, using the lich keys and
                                    // fallback.
                                    int remTicks = nbt.getInt("lich_cd_remaining");
                                    int maxTicks = nbt.getInt("lich_cd_max");
                                    if (maxTicks <= 0) maxTicks = getLichMaxCdTicksFromStack(stack);

                                    remTicks = Math.max(0, remTicks);
                                    maxTicks = Math.max(1, maxTicks);

                                    fillPercentage = 1.0 - ((double) remTicks / maxTicks);
                                    fillPercentage = Math.max(0.0, Math.min(1.0, fillPercentage));
                                    remainingSeconds = remTicks > 0 ? (int) Math.ceil(remTicks / 20.0) : 0;

                                } else if (passiveType == PassiveRenderType.GENERIC_ENERGY) {
                                    isEnergyGear = true;
                                    // Keys are built from the raw path: "blaze_horn" reads
                                    // "blaze_horn_energy" and "blaze_horn_max_energy".
                                    String energyNBT = itemPath + "_energy";
                                    String maxEnergyNBT = itemPath + "_max_energy";

                                    double gauge = nbt.contains(energyNBT) ? nbt.getDouble(energyNBT) : 0.0;
                                    // Missing energy reads as empty and a missing max as 100; a
                                    // max below 1 is treated as 1. Example: 25 of 100 fills a
                                    // quarter of the icon.
                                    double maxEnergy = nbt.contains(maxEnergyNBT) ? nbt.getDouble(maxEnergyNBT) : 100.0;

                                    fillPercentage = Math.max(0, Math.min(1.0, gauge / Math.max(1.0, maxEnergy)));
                                } else if (isOnCooldown) {
                                    // Other items fill as their cooldown runs down: a remaining
                                    // fraction of 0.8 gives a fill of 0.2.
                                    fillPercentage = 1.0 - player.getCooldowns().getCooldownPercent(itemObj, 0.0f);
                                }

                                // --- RENDER ICON ---
                                guiGraphics.pose().pushPose();
                                // Icons are 32x32 textures at half scale, so 16 GUI pixels; z 100
                                // places them above the frame.
                                guiGraphics.pose().translate(itemX, itemY, 100);
                                guiGraphics.pose().scale(0.5f, 0.5f, 1.0f);

                                // Blend and an opaque white shader color are set before each icon
                                // so the textures draw with their own colors and alpha.
                                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                                com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                                // Each item of this namespace needs two textures named after its
                                // path, an "_empty" and a "_skill" variant, under the mod's item
                                // textures.
                                ResourceLocation emptyIcon = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/item/" + itemReg.getPath() + "_empty.png");
                                ResourceLocation skillIcon = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/item/" + itemReg.getPath() + "_skill.png");

                                if (isEnergyGear || isOnCooldown) {
                                    guiGraphics.blit(emptyIcon, 0, 0, 0, 0, 32, 32, 32, 32);
                                    // The fill rises from the bottom: a fraction of 0.4 gives 12
                                    // rows, so the skill texture's bottom 12 rows, source and
                                    // destination both starting at row 20, cover the empty icon.
                                    // The cast truncates, so a fill below 1/32 draws nothing.
                                    int fillHeight = (int) (32.0 * fillPercentage);
                                    if (fillHeight > 0) {
                                        int yOff = 32 - fillHeight;
                                        guiGraphics.blit(skillIcon, 0, yOff, 0, yOff, 32, fillHeight, 32, 32);
                                    }
                                } else {
                                    guiGraphics.blit(skillIcon, 0, 0, 0, 0, 32, 32, 32, 32);
                                }

                                guiGraphics.pose().popPose();

                                // --- RENDER ANGKA WAKTU COOLDOWN ---
                                boolean showNumber = (!isEnergyGear && isOnCooldown) || passiveType == PassiveRenderType.PHOENIX_COUNTDOWN || passiveType == PassiveRenderType.LICH_COUNTDOWN;

                                // Seconds appear for ordinary cooldowns and the two countdown
                                // types, never for generic energy gear; remainingSeconds stays 0
                                // while an estimate is pending or a countdown has ended, which
                                // hides the label.
                                if (showNumber && remainingSeconds > 0) {
                                    guiGraphics.pose().pushPose();

                                    String secStr = String.valueOf(remainingSeconds);
                                    float secWidth = mc.font.width(secStr);

                                    // Geser titik pusat kordinat ke tengah icon (8 dari kiri, 8 dari atas)
                                    guiGraphics.pose().translate(itemX + 8, itemY + 8, 200);
                                    guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);

                                    // Koreksi posisi untuk angka satu digit
                                    float offsetX = (secStr.length() == 1) ? 1.0f : 0.0f;

                                    // Hitung letak X dan Y agar tepat dan presisi di tengah
                                    float secX = -(secWidth / 2.0f) + offsetX;
                                    // The label centers on the icon middle: half the text width to
                                    // the left, a one-pixel nudge right for single digits, and 4
                                    // pixels up, roughly half the font height.
                                    float secY = -4.0f;

                                    // Efek gambar outline hitam tebal
                                    int outlineColor = 0;
                                    // Same four-offset outline as the gauge number, drawn before
                                    // the main digits so they sit on top.
                                    guiGraphics.drawString(mc.font, secStr, secX - 1f, secY, outlineColor, false);
                                    guiGraphics.drawString(mc.font, secStr, secX + 1f, secY, outlineColor, false);
                                    guiGraphics.drawString(mc.font, secStr, secX, secY - 1f, outlineColor, false);
                                    guiGraphics.drawString(mc.font, secStr, secX, secY + 1f, outlineColor, false);

                                    // Gambar angka utama warna putih bersih
                                    guiGraphics.drawString(mc.font, secStr, secX, secY, 0xFFFFFF, false);

                                    guiGraphics.pose().popPose();
                                }
                                // --- RENDER KEY BADGE ---
                                // Jangan gambar badge tombol untuk gear energi atau gear yang disembunyikan
                                boolean hideBadge = shouldHideKeyBadge(itemPath);

                                // Badges are skipped for every energy or countdown item and for
                                // every name listed in shouldHideKeyBadge.
                                if (!isEnergyGear && !hideBadge) {
                                    String keyName = "";
                                    // The key's current display name is read each frame, so a
                                    // rebound key shows its new name.
                                    if (slotIndex == 0) keyName = KeySkillHandler.KeyMappings.KEY_ARMOR_Z.getTranslatedKeyMessage().getString().toUpperCase();
                                    else if (slotIndex == 1) keyName = KeySkillHandler.KeyMappings.KEY_HELM_X.getTranslatedKeyMessage().getString().toUpperCase();
                                    else if (slotIndex == 2) keyName = KeySkillHandler.KeyMappings.KEY_ACC_C.getTranslatedKeyMessage().getString().toUpperCase();

                                    // Shortened to fit the 16-pixel badge: "BUTTON 4" becomes
                                    // "B.4", and other names longer than three characters are cut,
                                    // so "SPACE" becomes "SPA".
                                    if (keyName.contains("BUTTON ")) keyName = keyName.replace("BUTTON ", "B.");
                                    else if (keyName.length() > 3) keyName = keyName.substring(0, 3);

                                    int keyBgX = itemX; // Dipangkas agar rapat dengan icon gear
                                    // The badge sits 18 pixels below the icon top, just under the
                                    // 16-pixel icon.
                                    int keyBgY = itemY + 18;

                                    // Gambar kotak background key badge
                                    guiGraphics.blit(BAR_NUMBER, keyBgX, keyBgY, 0, 0, 16, 9, 16, 9);

                                    // Teks tombol di tengah badge
                                    guiGraphics.pose().pushPose();

                                    guiGraphics.pose().translate(keyBgX + 8, (keyBgY + 1.4), 500);
                                    guiGraphics.pose().scale(0.7f, 0.7f, 0.7f);

                                    int keyWidth = mc.font.width(keyName);
                                    float keyTextX = -(keyWidth / 2.0f);
                                    float keyTextY = 0f;

                                    // Bold text untuk Key Badge
                                    String boldKeyName = "§l" + keyName;
                                    // The width is measured again with the bold prefix because
                                    // bold glyphs are wider; the first measurement is discarded.
                                    keyWidth = mc.font.width(boldKeyName);
                                    keyTextX = -(keyWidth / 2.0f);
                                    // A grey copy one pixel down and right acts as a shadow
                                    // beneath the dark text drawn next.
                                    guiGraphics.drawString(mc.font, boldKeyName, keyTextX + 1f, keyTextY + 1f, 0xFF808080, false); // Shadow
                                    guiGraphics.drawString(mc.font, boldKeyName, keyTextX, keyTextY, 0xFF303030, false); // Dark Text

                                    guiGraphics.pose().popPose();
                                }

                            } else {
                                // Items from other namespaces have no skill textures here, so they
                                // are drawn as normal items with their standard decorations.
                                guiGraphics.renderItem(stack, itemX, itemY);
                                guiGraphics.renderItemDecorations(mc.font, stack, itemX, itemY);
                            }
                        }
                    }
                });
            });
        }

        // Pairs with the enableBlend at the top so GUI rendering after this handler does not
        // inherit blending.
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }
}
