// Stand-in for the host's CaelusApiImpl: written from this mod's calls, not the real host.
package com.illusivesoulworks.caelus.common;

import com.illusivesoulworks.caelus.api.CaelusApi;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

// Registers caelus:fall_flying and gives it to players; loaded by the loader like a mod.
public class CaelusApiImpl extends CaelusApi {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "caelus");
    private static final DeferredHolder<Attribute, Attribute> FALL_FLYING = ATTRIBUTES.register("fall_flying",
            () -> new RangedAttribute("caelus.fall_flying", 0.0D, 0.0D, 1.0D).setSyncable(true));

    public CaelusApiImpl(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.addListener(EntityAttributeModificationEvent.class, event -> event.add(EntityType.PLAYER, FALL_FLYING));
        setInstance(this);
    }

    @Override
    public Holder<Attribute> getFallFlyingAttribute() {
        return FALL_FLYING;
    }
}
