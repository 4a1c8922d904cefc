/*
 * Runs a server-side area effect that lasts 400 ticks, as an invisible, invulnerable marker mob
 * that cannot collide. Each server tick it draws a rainbow dust ring of radius 20 around itself.
 * Every third tick it spawns a billboarded item display, carrying one of three butterfly items, at
 * a random point inside the ring. It also gives levitation to grounded living entities in a
 * 40-by-40 box that rises 25 blocks above it. An entity whose UUID is stored under the OwnerUUID
 * persistent-data key is exempt from the levitation; without that key nobody is exempt. Spawned
 * displays get the tag bari_butterfly_up and a ColorType value in persistent data, and this class
 * never reads either afterwards.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class BariAreaEntityEntity extends Monster {
    /**
     * A zero-size bounding box, noPhysics and no gravity keep the marker from colliding or being
     * struck. Persistence stops despawning, so only the lifetime check in tick removes it.
     */
    public BariAreaEntityEntity(EntityType<BariAreaEntityEntity> type, Level world) {
        super(type, world);
        xpReward = 0;
        setNoAi(false);
        setPersistenceRequired();
        this.setInvisible(true);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setInvulnerable(true);
        this.setBoundingBox(new AABB(0, 0, 0, 0, 0, 0));
    }

    /**
     * Left empty so the mob never moves or attacks on its own; all behaviour lives in tick.
     */
    @Override
    protected void registerGoals() {
        // AI 제거
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server, and clients receive the particles and spawned
        // displays from there.
        if (!this.level().isClientSide()) {
            ServerLevel world = (ServerLevel) this.level();

            // Lifetime cap: on tick 401 the marker removes itself before drawing anything, which
            // is just over 20 seconds at 20 ticks per second.
            if (this.tickCount > 400) {
                this.discard();
                return;
            }

            // 1. 다채로운 링 파티클
            double radius = 20.0;
            // 240 points spaced 1.5 degrees apart close the full circle. For example, i = 60 gives
            // 90 degrees, which puts the particle 20 blocks along +Z.
            for (int i = 0; i < 240; i++) {
                double angle = Math.toRadians(i * 1.5);
                double px = getX() + Math.cos(angle) * radius;
                double pz = getZ() + Math.sin(angle) * radius;
                double py = getY() + 0.1;

                // Each channel is a sine of the angle shifted by about a third and two thirds of a
                // turn, mapped from -1..1 into 0..1, so the hue cycles once around the ring. At
                // angle 0, red is 0.5, green about 0.93 and blue about 0.07.
                float rCol = (float) (Math.sin(angle) * 0.5 + 0.5);
                float gCol = (float) (Math.sin(angle + 2.094) * 0.5 + 0.5);
                float bCol = (float) (Math.sin(angle + 4.188) * 0.5 + 0.5);

                Vector3f color = new Vector3f(rCol, gCol, bCol);
                LostSagaParticleHelper.force(world, new DustParticleOptions(color, 1.5f), px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }

            // 2. 나비 생성 로직
            if (this.tickCount % 3 == 0) {
                String[] butterflyIds = {
                    "lost_saga_item:bari_blue",
                    "lost_saga_item:bari_green",
                    "lost_saga_item:bari_red"
                };
                int colorType = world.random.nextInt(3);
                // Taking the square root of a uniform draw spreads spawn points evenly over the
                // disc's area instead of crowding the centre; a draw of 0.25 gives r = 10.
                double r = radius * Math.sqrt(world.random.nextDouble());
                double theta = world.random.nextDouble() * 2 * Math.PI;
                double spawnX = getX() + r * Math.cos(theta);
                double spawnZ = getZ() + r * Math.sin(theta);

                // create may return null, and then nothing is spawned and no cloud puff appears
                // that tick.
                Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(world);
                if (d != null) {
                    d.setPos(spawnX, getY(), spawnZ);
                    
                    // The display's current state is saved to NBT, edited and loaded back. Its
                    // position and defaults survive, while billboard, item and transformation are
                    // overridden.
                    CompoundTag t = new CompoundTag();
                    d.saveWithoutId(t);
                    t.putString("billboard", "center");
                    
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.putString("id", butterflyIds[colorType]);
                    itemTag.putInt("count", 1);
                    t.put("item", itemTag);

                    CompoundTag trans = new CompoundTag();
                    ListTag sc = new ListTag();
                    sc.add(FloatTag.valueOf(1.5f)); sc.add(FloatTag.valueOf(1.5f)); sc.add(FloatTag.valueOf(1.5f));
                    trans.put("scale", sc);
                    ListTag rot = new ListTag();
                    // The quaternion (0,0,0,1) is the identity, so both rotations leave the item
                    // unturned; the same list instance is stored under both keys.
                    rot.add(FloatTag.valueOf(0f)); rot.add(FloatTag.valueOf(0f)); rot.add(FloatTag.valueOf(0f)); rot.add(FloatTag.valueOf(1f));
                    trans.put("left_rotation", rot);
                    trans.put("right_rotation", rot);
                    ListTag tl = new ListTag();
                    tl.add(FloatTag.valueOf(0f)); tl.add(FloatTag.valueOf(0f)); tl.add(FloatTag.valueOf(0f));
                    trans.put("translation", tl);
                    t.put("transformation", trans);

                    d.load(t);
                    d.addTag("bari_butterfly_up");
                    d.getPersistentData().putInt("ColorType", colorType);
                    world.addFreshEntity(d);
                    
                    LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, spawnX, getY() + 0.1, spawnZ, 5, 0.2, 0.1, 0.2, 0.05);
                }
            }

            // 3. 지상에 있는 대상 부양
            UUID ownerId = this.getPersistentData().contains("OwnerUUID") ? this.getPersistentData().getUUID("OwnerUUID") : null;
            // The box reaches 20 blocks each way horizontally and runs from the marker's height to
            // 25 above it. It is square, so its corners extend beyond the drawn circle.
            AABB hitBox = new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + 25.0, getZ() + radius);
            List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, hitBox, 
                e -> e.isAlive() && (ownerId == null || !e.getUUID().equals(ownerId)));
            
            for (LivingEntity target : targets) {
                // Only grounded targets without levitation are affected, so a target already
                // floating is not refreshed each tick. Amplifier 5 means Levitation VI for 50
                // ticks, with visible particles.
                if (target.onGround() && !target.hasEffect(MobEffects.LEVITATION)) {
                    target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 50, 5, false, true));
                }
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * A null sound makes the mob silent when hurt or killed.
     */
    @Override
    public SoundEvent getHurtSound(DamageSource ds) {
        return null;
    }

    @Override
    public SoundEvent getDeathSound() {
        return null;
    }

    /**
     * Empty, so no natural spawn placement is registered for this type.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    /**
     * Base mob attributes plus 10 max health, as the entity type's attribute registration
     * requires.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10);
    }
}
