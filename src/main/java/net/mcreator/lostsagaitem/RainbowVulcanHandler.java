/*
 * Runs a rainbow-beam skill for an accessory item on the server. executeCast checks that the
 * accessory is active, that the cooldown kept in the player's persistent data is zero and that one
 * gauge unit can be spent. It then stores damage, range, cooldown and a six-tick shoot delay in
 * that data. Each player tick counts the cooldown down, keeps a fall-damage modifier matched to
 * the item level, and spawns a tagged item display entity carrying the beam's stats once the delay
 * runs out. Each entity tick moves that entity, draws its trail, hurts and knocks back non-allies,
 * and removes it at its range or inside a solid block.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LstwoshootProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class RainbowVulcanHandler {
    /**
     * One shared generator is used for both the trail jitter and the random choice of knock-back
     * style.
     */
    private static final Random random = new Random();

    // --- HIỆU ỨNG MÀU CẦU VỒNG ---
    private static Vector3f getSmoothRainbow(double offset) {
        float speed = 0.5f;
        // At half speed the colour cycle repeats every 4π, about 12.6 blocks of beam travel,
        // because callers pass the distance travelled as the offset.
        float t = (float) (offset * speed);
        float r = (float) Math.sin(t) * 0.5f + 0.5f;
        // The phases 2π/3 and 4π/3 put the channels a third of a cycle apart, and each sine is
        // mapped from [-1,1] to [0,1]; at offset 0 this gives r 0.5, g about 0.93 and b about
        // 0.07.
        float g = (float) Math.sin(t + 2.0943952f) * 0.5f + 0.5f;
        float b = (float) Math.sin(t + 4.1887903f) * 0.5f + 0.5f;
        return new Vector3f(r, g, b);
    }

    // --- CHECK BẠN BÈ ---
    private static boolean isAlly(Entity e, Player owner) {
        // With no owner nothing counts as an ally, so every living entity in reach is a target.
        if (owner == null) return false;
        // The caster is an ally, which keeps the beam from hitting the player who fired it.
        if (e == owner) return true;
        // For players only isAlliedTo decides, so the UUID checks further down never apply to
        // them.
        if (e instanceof Player p) return owner.isAlliedTo(p);
        if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
        if (e instanceof ArmorStand) return true;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
        CompoundTag nbt = e.getPersistentData();

        if (entityId.contains("summon")) {
            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
            if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        }
        // For any entity type, a persistent OwnerUUID or SummonMasterUUID equal to the owner's
        // UUID marks it as an ally.
        if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

        return false;
    }

    public static void executeCast(Player playerIn) {
        // Only a living server player can cast, so every later write to persistent data happens on
        // the server.
        if (!(playerIn instanceof ServerPlayer player) || !player.isAlive() || player.level().isClientSide()) return;

        // Curios GUARD
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RAINBOW_VULCAN.get()).ifPresent(result -> {
            CompoundTag pData = player.getPersistentData();
            // The persistent cooldown is checked before the gauge, so no gauge is spent while the
            // skill is still recharging.
            if (pData.getInt("RainbowBeam_CD") > 0) return;

            ItemStack stack = result.stack();
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            // getInt returns 0 when the stack has no custom data or no GearLevel, and the Math.max
            // below then treats that as level 1.
            int lvl = tag.getInt("GearLevel");

            // Level tối thiểu là 1 để công thức không bị âm
            int effectiveLvl = Math.max(1, lvl);

            // --- SKILL DAMAGE BONUS & CDR ---
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            float cdr = GlobalSkillDamageHelper.getAccCdr(player);

            // --- CÔNG THỨC THEO LEVEL ---
            float baseDmg = 10.0f + (effectiveLvl - 1) * (10.0f / 29.0f);
            // Base damage goes from 10 at level 1 to 20 at level 30, at 10/29 per level, and the
            // skill bonus then multiplies it; level 30 with a 0.2 bonus gives 20 × 1.2 = 24. The
            // level is not capped here, so higher levels keep growing.
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            // Range goes from 15 blocks at level 1 to 64 at level 30; level 15 gives 15 + 14 ×
            // 49/29 ≈ 38.7.
            double range = 15.0 + (effectiveLvl - 1) * (49.0 / 29.0);
            // The cooldown goes from 200 ticks at level 1 to 60 at level 30; at level 15, round(14
            // × 4.83) = 68, which leaves 132 ticks.
            int rawCd = 200 - Math.round((effectiveLvl - 1) * (140.0f / 29.0f));
            // cdr is a fraction, so 132 ticks with a cdr of 0.25 rounds to 99. A cdr of 1 or more
            // would give zero or a negative value, which the tick decrement ignores.
            int finalCd = Math.round(rawCd * (1.0f - cdr));

            // --- TRỪ GAUGE (1 GAUGE) ---
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 1.0)) {
                // A failed gauge spend returns before any cooldown, delay or effect is set.
                return;
            }

            // --- TẠO HIỆU ỨNG SÚNG ---
            LstwoshootProcedure.execute(player);

            // Xóa delay cũ
            pData.remove("VulcanShootDelay");
            pData.remove("LsCastLock");
            pData.remove("GlobalCastLock");

            // Setup Projectile
            pData.putInt("RainbowBeam_ShootDelay", 6);
            // onPlayerTick reads this flag and the delay: it decrements the delay six times and
            // spawns the beam on the tick after that.
            pData.putBoolean("RainbowBeam_Charging", true);
            // The stats are parked in player data because spawnRainbowBeamProjectile copies them
            // into the projectile only when the delay expires.
            pData.putFloat("RainbowBeam_DMG", finalDmg);
            pData.putDouble("RainbowBeam_RANGE", range);
            pData.putInt("RainbowBeam_CD", finalCd);

            // The persistent value is what gates recasting; the item cooldown only shows the same
            // length on the client overlay.
            player.getCooldowns().addCooldown(LostSagaItemModItems.RAINBOW_VULCAN.get(), finalCd);
        });
    }

    // --- PLAYER TICK (CD, chỉ số Dexterity & Đạn) ---
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        CompoundTag pData = player.getPersistentData();

        // 1. CD
        int cd = pData.getInt("RainbowBeam_CD");
        // The decrement runs every server tick whether or not the accessory is equipped, so
        // unequipping does not pause the cooldown.
        if (cd > 0) pData.putInt("RainbowBeam_CD", cd - 1);

        AttributeInstance fallAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        // A fixed modifier id lets the code below replace or remove its own modifier without
        // stacking duplicates.
        ResourceLocation idDex = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "rainbow_vulcan_dex");

        // Curios GUARD
        LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.RAINBOW_VULCAN.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
                    ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel")
                    : 0;

            // The level is clamped to 1–30 here, unlike in the cast formulas.
            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            // Each level lowers the fall damage multiplier by 0.01, so level 30 adds -0.30.
            double dexBonus = effectiveLvl * -0.01;

            if (fallAttr != null) {
                AttributeModifier mod = fallAttr.getModifier(idDex);
                // The modifier is re-added only when it is missing or its amount has drifted by
                // more than 0.001, so a steady level causes no attribute change per tick.
                if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                    fallAttr.removeModifier(idDex);
                    // A transient modifier is not saved with the player, and the next tick with
                    // the item active adds it back.
                    fallAttr.addTransientModifier(new AttributeModifier(idDex, dexBonus, AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }, () -> {
            // If the accessory is not active, the modifier is removed.
            if (fallAttr != null && fallAttr.hasModifier(idDex)) fallAttr.removeModifier(idDex);
        });

        // 3. Đạn
        if (pData.getBoolean("RainbowBeam_Charging")) {
            int delay = pData.getInt("RainbowBeam_ShootDelay");
            // With a delay of 6 the shot fires on the seventh tick after the cast.
            if (delay > 0) {
                pData.putInt("RainbowBeam_ShootDelay", delay - 1);
            } else {
                spawnRainbowBeamProjectile(player);
                // Clearing the flag makes each cast spawn exactly one projectile.
                pData.putBoolean("RainbowBeam_Charging", false);
            }
        }
    }

    private static void spawnRainbowBeamProjectile(ServerPlayer player) {
        // The cast is valid because the only caller passes a server player from a server-side
        // tick.
        ServerLevel world = (ServerLevel) player.level();
        Display.ItemDisplay projectile = EntityType.ITEM_DISPLAY.create(world);
        if (projectile == null) return;
        CompoundTag pData = player.getPersistentData();
        // The projectile starts one block ahead of the eyes along the look vector.
        Vec3 startPos = player.getEyePosition().add(player.getLookAngle().scale(1.0));
        projectile.setPos(startPos.x, startPos.y, startPos.z);
        // CẤU HÌNH NHÌN (Invisible + Full Bright)
        CompoundTag nbt = new CompoundTag();
        // The entity's own saved data is loaded back with only the item and brightness replaced,
        // so the position set above and other fields survive load().
        projectile.saveWithoutId(nbt);

        CompoundTag itemNbt = new CompoundTag();
        itemNbt.putString("id", "lost_saga_item:none_item");
        itemNbt.putInt("count", 1);
        nbt.put("item", itemNbt);

        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        nbt.put("brightness", brightness);

        projectile.load(nbt);
        // onProjectileTick handles only item displays that carry this tag.
        projectile.addTag("RainbowBeamProjectile");
        CompoundTag pd = projectile.getPersistentData();
        pd.putUUID("OwnerUUID", player.getUUID());
        // The flight direction is fixed at spawn from the look vector and never re-aimed.
        pd.putDouble("RainbowBeam_DirX", player.getLookAngle().x);
        pd.putDouble("RainbowBeam_DirY", player.getLookAngle().y);
        pd.putDouble("RainbowBeam_DirZ", player.getLookAngle().z);
        pd.putDouble("RainbowBeam_DistTravelled", 0.0);
        // The hit list starts empty and gains one comma-prefixed UUID per entity it damages.
        pd.putString("RainbowBeam_HitList", "");
        pd.putFloat("RainbowBeam_DMG", pData.getFloat("RainbowBeam_DMG"));
        pd.putDouble("RainbowBeam_RANGE", pData.getDouble("RainbowBeam_RANGE"));

        world.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 2.0f);
        world.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        // The sounds play at the player's block position just before the entity enters the world.
        world.addFreshEntity(projectile);
    }

    // --- PROJECTILE TICK (Bay & Gây dmg) ---
    @SubscribeEvent
    public static void onProjectileTick(EntityTickEvent.Post event) {
        // All other entities, untagged item displays and client-side ticks are ignored.
        if (!(event.getEntity() instanceof Display.ItemDisplay projectile) ||
                !projectile.getTags().contains("RainbowBeamProjectile") ||
                projectile.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) projectile.level();
        CompoundTag pd = projectile.getPersistentData();
        // The owner is looked up in this level only, so the projectile is discarded if its owner
        // is offline or in another dimension.
        Player owner = pd.contains("OwnerUUID") ? world.getPlayerByUUID(pd.getUUID("OwnerUUID")) : null;
        if (owner == null) { projectile.discard(); return; }

        // 1. DI CHUYỂN
        double speed = 0.8;
        Vec3 dir = new Vec3(pd.getDouble("RainbowBeam_DirX"), pd.getDouble("RainbowBeam_DirY"), pd.getDouble("RainbowBeam_DirZ")).normalize();
        double oldX = projectile.getX(); double oldY = projectile.getY(); double oldZ = projectile.getZ();
        // The projectile moves 0.8 blocks per tick, so a 64-block range takes 80 ticks.
        projectile.setPos(oldX + dir.x * speed, oldY + dir.y * speed, oldZ + dir.z * speed);
        double currentDist = pd.getDouble("RainbowBeam_DistTravelled") + speed;
        pd.putDouble("RainbowBeam_DistTravelled", currentDist);

        // 2. TRAIL CẦU VỒNG
        Vector3f trailColor = getSmoothRainbow(currentDist);
        // Six sample points (i = 0 to 5) span the segment just travelled. Each gets three coloured
        // dust particles jittered by up to ±0.1 and one white core, 24 particles per tick.
        int steps = 5;
        for (int i = 0; i <= steps; i++) {
            double lerpX = oldX + (dir.x * speed) * ((double) i / steps);
            double lerpY = oldY + (dir.y * speed) * ((double) i / steps);
            double lerpZ = oldZ + (dir.z * speed) * ((double) i / steps);
            for(int j=0; j<3; j++) { // Tăng dày
                double offsetX = (random.nextDouble() - 0.5) * 0.2;
                double offsetY = (random.nextDouble() - 0.5) * 0.2;
                double offsetZ = (random.nextDouble() - 0.5) * 0.2;
                LostSagaParticleHelper.force(world, new DustParticleOptions(trailColor, 1.2f), lerpX + offsetX, lerpY + offsetY, lerpZ + offsetZ, 1, 0, 0, 0, 0);
            }
            LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(1f, 1f, 1f), 0.8f), lerpX, lerpY, lerpZ, 1, 0, 0, 0, 0);
        }


        // 3. GÂY DAMAGE (AOE)
        AABB hitBox = projectile.getBoundingBox().inflate(1.2);
        // Allies are filtered out during the query, so only living non-allies around the inflated
        // box are considered.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && !isAlly(e, owner));
        String hitList = pd.getString("RainbowBeam_HitList");
        float damage = pd.getFloat("RainbowBeam_DMG");

        // Safety
        if (damage <= 0) damage = 10.0f;

        for (LivingEntity victim : targets) {
            String victimId = victim.getUUID().toString();
            // Each entity is damaged at most once per projectile, even though it may stay in the
            // box for several ticks.
            if (!hitList.contains(victimId)) {
                // Resetting invulnerability lets the hit land even if the victim was hurt just
                // before.
                victim.invulnerableTime = 0;
                victim.hurt(world.damageSources().playerAttack(owner), damage);
                hitList += "," + victimId;
                // The list is written back after each hit so the next tick sees it.
                pd.putString("RainbowBeam_HitList", hitList);

                // --- HIỆU ỨNG ĐẨY LUNG TUNG (PUSH EFFECTS) ---
                int effectType = random.nextInt(3); // 0, 1, 2
                // The push direction points from the projectile to the victim; only its x and z
                // are used, and the upward speed is fixed per case.
                Vec3 kbDir = victim.position().subtract(projectile.position()).normalize();

                switch (effectType) {
                    case 0: // Đẩy ra xa
                        victim.setDeltaMovement(kbDir.x * 3.5, 1.8, kbDir.z * 3.5);
                        break;
                    case 1: // Đẩy ngang
                        // The cross product with up is horizontal and perpendicular to the beam; a
                        // beam flying east (1,0,0) pushes toward +z.
                        Vec3 side = dir.cross(new Vec3(0, 1, 0)).normalize();
                        victim.setDeltaMovement(side.x * 1.5, 0.4, side.z * 1.5);
                        break;
                    case 2: // Đẩy vừa và hất lên
                        victim.setDeltaMovement(kbDir.x * 2.0, 1.0, kbDir.z * 2.0);
                        break;
                }
                // hurtMarked makes the server send the new velocity to clients.
                victim.hurtMarked = true; // Sync velocity

                LostSagaParticleHelper.force(world, ParticleTypes.FLASH, victim.getX(), victim.getY() + 1, victim.getZ(), 1, 0, 0, 0, 0);
                world.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, SoundSource.PLAYERS, 0.8f, 1.8f);
            }
        }

        // 4. Hủy đạn
        double maxRange = pd.getDouble("RainbowBeam_RANGE");
        // A zero or missing range falls back to 15 blocks.
        if (maxRange <= 0) maxRange = 15.0;
        // This check runs after damage, so targets reached on the final step are still hit.
        if (currentDist >= maxRange || world.getBlockState(projectile.blockPosition()).isSolid()) {
            LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, projectile.getX(), projectile.getY(), projectile.getZ(), 1, 0, 0, 0, 0);
            projectile.discard();
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The persistent cooldown outlives a relog while the item cooldown does not, so the
        // remaining ticks are applied again at login.
        if (event.getEntity() instanceof ServerPlayer player) {
            int cd = player.getPersistentData().getInt("RainbowBeam_CD");
            if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.RAINBOW_VULCAN.get(), cd);
        }
    }

    // --- TOOLTIP CLIENT ---
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class RainbowBeamTooltip {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (stack.getItem() != LostSagaItemModItems.RAINBOW_VULCAN.get()) return;

            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
                    ? stack.get(DataComponents.CUSTOM_DATA).copyTag()
                    : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");

            // Level dùng cho công thức tối thiểu là 1
            int effectiveLvl = Math.max(1, lvl);

            // Any existing line containing "Slot:" is removed before a new one is added, so the
            // slot line is never shown twice.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            // Bonus info cho Tooltip
            float bonusDmg = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0f;
            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getAccCdr(p) : 0.0f;

            float baseDmg = 10.0f + (effectiveLvl - 1) * (10.0f / 29.0f);
            float finalDmg = baseDmg * (1.0f + bonusDmg);

            double range = 15.0 + (effectiveLvl - 1) * (49.0 / 29.0);
            // The cooldown in ticks is divided by 20 to give seconds; cdr is applied after that,
            // with no tick rounding.
            float rawCdSec = (200 - Math.round((effectiveLvl - 1) * (140.0f / 29.0f))) / 20.0f;
            float finalCdSec = rawCdSec * (1.0f - cdr);

            // FORMAT SỐ LIỆU
            float dmgRounded = Math.round(finalDmg * 10.0f) / 10.0f;
            // Values are rounded to one decimal and a trailing ".0" is dropped, so 24.0 shows as
            // "24" and 13.1 stays "13.1".
            String dmgText = String.valueOf(dmgRounded).endsWith(".0") ? String.valueOf((int)dmgRounded) : String.valueOf(dmgRounded);
            int rangeText = (int) Math.round(range);
            float cdRounded = Math.round(finalCdSec * 10.0f) / 10.0f;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

            // The percentages are truncated, so a bonus of 0.155 shows as 15%.
            String bonusText = (bonusDmg > 0) ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
            String cdrText = (cdr > 0) ? " §a(-" + (int)(cdr * 100) + "%)" : "";

            int i = 1;
            String pad = "§r         ";

            // The icon is a single character drawn with the item's own font resource.
            MutableComponent iconComp = Component.literal("\uE001").withStyle(s ->
                    s.withFont(ResourceLocation.parse("lost_saga_item:rainbow_vulcan"))
                            .withColor(0xFFFFFF));

            if (evo > 0) {
                // Every evolution level of 3 or more is shown as "III".
                String roman = (evo == 1) ? "I" : (evo == 2 ? "II" : "III");
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dRainbow Vulcan +" + lvl + " Evolution " + roman)));
            } else {
                event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eRainbow Vulcan +" + lvl)));
            }

            // Each insert uses an increasing index from 1, so these lines appear directly under
            // the name in this order, ahead of any other lines.
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + lvl));
            event.getToolTip().add(i++, Component.literal(pad));

            event.getToolTip().add(i++, Component.literal("§fCast: Shoot rainbow laser to knock target"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7RANGE: " + rangeText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));

            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 1"));
        }
    }
}
