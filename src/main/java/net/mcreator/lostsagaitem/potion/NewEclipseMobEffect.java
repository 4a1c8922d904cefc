package net.mcreator.lostsagaitem.potion;

import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NewEclipseMobEffect extends MobEffect {
	public NewEclipseMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}

	// Dostlarımızı (Player, Tame mob, Armor Stand veya Summon) tespit eden yardımcı metod
	private static boolean isAlly(Entity e, Player owner) {
		if (owner == null)
			return false;
		if (e == owner)
			return true;

		// 1. Oyuncular: sadece takım arkadaşları müttefik
		if (e instanceof Player)
			return owner.isAlliedTo(e);

		// Sahibi olduğumuz TamableAnimal (Kurt, Kedi, vb.) arkadaşlarım
		if (e instanceof TamableAnimal tamable) {
			if (tamable.isOwnedBy(owner))
				return true;
		}

		// Zırh standları müttefik sayılır
		if (e instanceof ArmorStand)
			return true;

		// Kimliğinde "summon" geçen (boss olmayan) varlıkları müttefik sayıyorum
		String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (entityId.contains("summon") && !entityId.contains("boss")) {
			return true;
		}

		return false;
	}

@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

@Override
public boolean applyEffectTick(LivingEntity entity, int amplifier) {
    // Only server players drive the orbit; other entities holding this effect get nothing.
    if (!(entity instanceof net.minecraft.server.level.ServerPlayer player) || player.level().isClientSide())
        return true;

    CompoundTag nbt = player.getPersistentData();
    net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) player.level();

    // The angle grows 0.15 rad per tick, so one orbit takes 2π/0.15, about 42 ticks; the black
    // flame sits opposite at +π on the same 4-block circle, 1.2 blocks up.
    double timer = player.tickCount;
    double speed = 0.15;
    double radius = 4.0; // Yörünge yarıçapı (blok)

    // 1. Altın Alev (Gold Fire) Pozisyonu
    double angleGold = timer * speed;
    double goldX = player.getX() + Math.cos(angleGold) * radius;
    double goldY = player.getY() + 1.2;
    double goldZ = player.getZ() + Math.sin(angleGold) * radius;

    // 2. Kara Alev (Black Fire) Pozisyonu - Tam karşı açıda (180 derece fark)
    double angleBlack = (timer * speed) + Math.PI;
    double blackX = player.getX() + Math.cos(angleBlack) * radius;
    double blackY = player.getY() + 1.2;
    double blackZ = player.getZ() + Math.sin(angleBlack) * radius;

    // Altın Partikülü (ECLIPSE_GOLD)
    world.sendParticles(LostSagaItemModParticleTypes.ECLIPSE_GOLD.get(),
        goldX, goldY, goldZ, 1, 0, 0, 0, 0);

    // Kara Partikülü (ECLIPSE_BLACK)
    world.sendParticles(LostSagaItemModParticleTypes.ECLIPSE_BLACK.get(),
        blackX, blackY, blackZ, 1, 0, 0, 0, 0);

    // Damage is read from persistent data; a missing key gives 0.
    float dmg = nbt.getFloat("Eclipse_Dmg");
    int ccTicks = 30; // 1.5 Saniye CC süresi

    // --- ALTIN ALEV MANTIĞI: ROOT / STASIS ---
    AABB goldBox = new AABB(goldX - 0.6, goldY - 0.6, goldZ - 0.6, goldX + 0.6, goldY + 0.6, goldZ + 0.6);
    List<LivingEntity> goldTargets = world.getEntitiesOfClass(LivingEntity.class, goldBox,
        e -> e.isAlive() && !isAlly(e, player));

    for (LivingEntity target : goldTargets) {
        // Slowness 255 (Mutlak Durdurma)
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ccTicks, 255, false, false));
        // Hiçbir fırlatma kodu yok, sadece yumuşak altın partikülü var
        world.sendParticles(ParticleTypes.WAX_OFF, target.getX(), target.getY() + 1.0, target.getZ(), 3, 0.2, 0.2, 0.2, 0.05);
    }

    // --- KARA ALEV MANTIĞI: DAMAGE ONLY ---
    AABB blackBox = new AABB(blackX - 0.6, blackY - 0.6, blackZ - 0.6, blackX + 0.6, blackY + 0.6, blackZ + 0.6);
    List<LivingEntity> blackTargets = world.getEntitiesOfClass(LivingEntity.class, blackBox,
        e -> e.isAlive() && !isAlly(e, player));

    for (LivingEntity target : blackTargets) {
        // SADECE HASAR VERIYOR. (Savurma, kaldırma, effect ekleme yok!)
        if (target.hurt(world.damageSources().playerAttack(player), dmg)) {
            world.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + 1.0, target.getZ(), 3, 0.2, 0.2, 0.2, 0.02);
        }
    }

    return true;
}
}
