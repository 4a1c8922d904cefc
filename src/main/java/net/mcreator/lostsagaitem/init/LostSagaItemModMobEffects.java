/*
 * Registers the mod's status effects under the "lost_saga_item" namespace, one holder per effect
 * class. Every entry pairs a lowercase registry path with the no-argument constructor of its
 * effect class. The holders stay unbound until REGISTRY is attached to the mod event bus and the
 * effect registry event runs. After that, other code reads the registered instance through each
 * holder.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.potion.ArcanistSealMobEffect;
import net.mcreator.lostsagaitem.potion.ChaoticMobEffect;
import net.mcreator.lostsagaitem.potion.DespairMobEffect;
import net.mcreator.lostsagaitem.potion.DwarfMobEffect;
import net.mcreator.lostsagaitem.potion.FloriaCrownEffectMobEffect;
import net.mcreator.lostsagaitem.potion.LichPoisonMobEffect;
import net.mcreator.lostsagaitem.potion.LostSagaStunMobEffect;
import net.mcreator.lostsagaitem.potion.MasterInvisMobEffect;
import net.mcreator.lostsagaitem.potion.NewAvengerMobEffect;
import net.mcreator.lostsagaitem.potion.NewBerserkMobEffect;
import net.mcreator.lostsagaitem.potion.NewBubbleMobEffect;
import net.mcreator.lostsagaitem.potion.NewDeathAreaMobEffect;
import net.mcreator.lostsagaitem.potion.NewEclipseMobEffect;
import net.mcreator.lostsagaitem.potion.NewExileMobEffect;
import net.mcreator.lostsagaitem.potion.NewFireCapeMobEffect;
import net.mcreator.lostsagaitem.potion.NewGalaxyMobEffect;
import net.mcreator.lostsagaitem.potion.NewGangxiMobEffect;
import net.mcreator.lostsagaitem.potion.NewIceCapeMobEffect;
import net.mcreator.lostsagaitem.potion.NewIcemanMobEffect;
import net.mcreator.lostsagaitem.potion.NewJokerMobEffect;
import net.mcreator.lostsagaitem.potion.NewKaitoMobEffect;
import net.mcreator.lostsagaitem.potion.NewKnightBuffMobEffect;
import net.mcreator.lostsagaitem.potion.NewLaserMobEffect;
import net.mcreator.lostsagaitem.potion.NewMagnetMobEffect;
import net.mcreator.lostsagaitem.potion.NewPaladinMobEffect;
import net.mcreator.lostsagaitem.potion.NewPharaohMobEffect;
import net.mcreator.lostsagaitem.potion.NewRootMobEffect;
import net.mcreator.lostsagaitem.potion.NewScientistMobEffect;
import net.mcreator.lostsagaitem.potion.NewSizeMobEffect;
import net.mcreator.lostsagaitem.potion.NewStrangerLaserMobEffect;
import net.mcreator.lostsagaitem.potion.ParasiteScreenMobEffect;
import net.mcreator.lostsagaitem.potion.ParasiteVirusMobEffect;
import net.mcreator.lostsagaitem.potion.PotionSPMobEffect;
import net.mcreator.lostsagaitem.potion.RealInvisMobEffect;
import net.mcreator.lostsagaitem.potion.StunMobEffect;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class LostSagaItemModMobEffects {
	/**
	 * The namespace must match the one the other registers use, so effect ids share the
	 * lost_saga_item prefix. Registering two entries with the same path throws when register is
	 * called.
	 */
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(Registries.MOB_EFFECT, "lost_saga_item");
	/**
	 * The constructor reference acts as the supplier, so the effect object is created inside the
	 * registry event rather than during class loading. The holder is typed as plain MobEffect, so
	 * callers see the base type and must cast to reach methods specific to
	 * FloriaCrownEffectMobEffect. Because DeferredHolder is also a Holder of MobEffect, it can be
	 * passed directly wherever the game expects an effect holder.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> FLORIA_CROWN_EFFECT = REGISTRY.register("floria_crown_effect", FloriaCrownEffectMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> CHAOTIC = REGISTRY.register("chaotic", ChaoticMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> DESPAIR = REGISTRY.register("despair", DespairMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> PARASITE_VIRUS = REGISTRY.register("parasite_virus", ParasiteVirusMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> ARCANIST_SEAL = REGISTRY.register("arcanist_seal", ArcanistSealMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> LICH_POISON = REGISTRY.register("lich_poison", LichPoisonMobEffect::new);
	/**
	 * STUN and LOST_SAGA_STUN are separate entries with distinct ids and classes. Code that
	 * applies or checks one does not match the other.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> STUN = REGISTRY.register("stun", StunMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> DWARF = REGISTRY.register("dwarf", DwarfMobEffect::new);
	/**
	 * MASTER_INVIS and REAL_INVIS are likewise two separate registrations with their own ids. A
	 * check for one holder does not see the other.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> MASTER_INVIS = REGISTRY.register("master_invis", MasterInvisMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> LOST_SAGA_STUN = REGISTRY.register("lost_saga_stun", LostSagaStunMobEffect::new);
	/**
	 * The entries with the new_ prefix are ordinary ids like the rest. The prefix is part of the
	 * registry path and must stay unchanged, or effects saved under the old id will no longer
	 * resolve.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> NEW_ICEMAN = REGISTRY.register("new_iceman", NewIcemanMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_PHARAOH = REGISTRY.register("new_pharaoh", NewPharaohMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_ROOT = REGISTRY.register("new_root", NewRootMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_EXILE = REGISTRY.register("new_exile", NewExileMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_KAITO = REGISTRY.register("new_kaito", NewKaitoMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_LASER = REGISTRY.register("new_laser", NewLaserMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_STRANGER_LASER = REGISTRY.register("new_stranger_laser", NewStrangerLaserMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_SIZE = REGISTRY.register("new_size", NewSizeMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_MAGNET = REGISTRY.register("new_magnet", NewMagnetMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_JOKER = REGISTRY.register("new_joker", NewJokerMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_BUBBLE = REGISTRY.register("new_bubble", NewBubbleMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> PARASITE_SCREEN = REGISTRY.register("parasite_screen", ParasiteScreenMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_ICE_CAPE = REGISTRY.register("new_ice_cape", NewIceCapeMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_FIRE_CAPE = REGISTRY.register("new_fire_cape", NewFireCapeMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_KNIGHT_BUFF = REGISTRY.register("new_knight_buff", NewKnightBuffMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_BERSERK = REGISTRY.register("new_berserk", NewBerserkMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_PALADIN = REGISTRY.register("new_paladin", NewPaladinMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_AVENGER = REGISTRY.register("new_avenger", NewAvengerMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_GANGXI = REGISTRY.register("new_gangxi", NewGangxiMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_GALAXY = REGISTRY.register("new_galaxy", NewGalaxyMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_SCIENTIST = REGISTRY.register("new_scientist", NewScientistMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_ECLIPSE = REGISTRY.register("new_eclipse", NewEclipseMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NEW_DEATH_AREA = REGISTRY.register("new_death_area", NewDeathAreaMobEffect::new);
	/**
	 * Renaming any path here changes the stored id. Effects already saved on entities under the
	 * old id then fail to load as this effect.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> POTION_SP = REGISTRY.register("potion_sp", PotionSPMobEffect::new);
	/**
	 * Adding an effect means adding one line in this form with a new unique path. The class it
	 * references must have a no-argument constructor, because the method reference is used as the
	 * supplier.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> REAL_INVIS = REGISTRY.register("real_invis", RealInvisMobEffect::new);
}
