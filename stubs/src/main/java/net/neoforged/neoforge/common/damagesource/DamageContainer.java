// Stand-in for the host's DamageContainer: written from this mod's calls, not the real host.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

// One hurt() call's damage, carried through LivingIncomingDamageEvent and LivingDamageEvent.Pre/Post.
public class DamageContainer {
    private final DamageSource source;
    private float newDamage;
    private int invulnerabilityTicks = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public int getPostAttackInvulnerabilityTicks() {
        return invulnerabilityTicks;
    }

    public void setPostAttackInvulnerabilityTicks(int ticks) {
        this.invulnerabilityTicks = ticks;
    }
}
