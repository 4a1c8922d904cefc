/*
 * Posts NeoForge render, name-tag, viewport and input events to the mod's client handlers and
 * reads back what each handler changed: whether the Pre event came back cancelled, which textures
 * a replacement render asked for, the camera roll, the movement impulses or the worn helmet.
 * Recorder is passed as the buffer source so a test can see what a handler drew with no screen,
 * and renderPre pairs a fresh Recorder with the shared renderCancelled helper. Each test first
 * sets up the state the handler reacts to, such as a cast, an effect, a tag or a sent payload, and
 * usually runs a tick before posting the event.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.LaserEarsLeashSyncPayload;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The client-only jobs: beams, render overrides, the view and input changes, the first-person
 * body hiding and the tooltip lines, as the client code computes them. The entity renderer posts
 * RenderLivingEvent/RenderPlayerEvent for each entity it draws; here they are posted with a buffer
 * source that records what is drawn.
 */
class ClientRenderTest extends GameTestBase {
	/** A buffer source that remembers each render type asked for and counts the vertices drawn. */
	static final class Recorder implements MultiBufferSource {
		/**
		 * Render types in the order handlers asked for them, kept as their toString text so a test
		 * can search that text for a texture file name.
		 */
		final List<String> types = new ArrayList<>();
		/**
		 * Counts addVertex calls across every consumer this recorder hands out, so a positive
		 * count shows geometry was written and not just a render type requested.
		 */
		int vertices;

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			// Recorded before the consumer is returned, so a handler that asks for a buffer and
			// writes nothing still appears in types.
			types.add(renderType.toString());
			// Each call gets a new consumer that drops colour, UV and normal data; only addVertex
			// touches the recorder, through the shared vertices field.
			return new VertexConsumer() {
				public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
				public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
				public VertexConsumer setUv(float u, float v) { return this; }
				public VertexConsumer setUv1(int u, int v) { return this; }
				public VertexConsumer setUv2(int u, int v) { return this; }
				public VertexConsumer setNormal(float x, float y, float z) { return this; }
			};
		}

		/**
		 * A substring match over the recorded type text: for example "iceman.png" matches any type
		 * whose text holds that file name, whatever folder comes before it.
		 */
		boolean drewTexture(String png) {
			return types.stream().anyMatch(t -> t.contains(png));
		}
	}

	/** Posts the entity renderer's Pre event with a recorder; returns the recorder, cancelled or not in {@code cancelled[0]}. */
	static Recorder renderPre(LivingEntity entity, boolean[] cancelled) {
		// The cancel outcome goes back through the caller's one-element array because the method
		// already returns the recorder; each call overwrites cancelled[0], so one array can be
		// reused for several posts.
		Recorder recorder = new Recorder();
		cancelled[0] = renderCancelled(entity, recorder);
		return recorder;
	}

	/** A mob the client has a renderer for (the maid), standing still dz blocks ahead. */
	static LivingEntity drawnMob(double dz) {
		// The cast to Mob is needed for setNoAi; the maid is used because the client has a
		// renderer for it, which the render events need.
		Mob maid = (Mob) spawn("lost_saga_item:mob_maid", 0, 0, dz);
		// With no AI the mob stays at dz and cannot walk out of the cast, beam or render checks
		// that follow.
		maid.setNoAi(true);
		return maid;
	}

	@Test
	void laserEarsBeamsDropLinksWhoseTargetIsGone() {
		// A random UUID matches no entity in the level, so the link's target cannot be found when
		// the client processes the map.
		UUID gone = UUID.randomUUID();
		// The missing UUID is the key and the player the value; after the single tick the entry
		// must be gone while the map itself stays usable.
		LaserEarsLeashSyncPayload.CLIENT_LEASH_MAP.put(gone, player().getUUID());
		run("tick 1"); // one frame
		assertFalse(LaserEarsLeashSyncPayload.CLIENT_LEASH_MAP.containsKey(gone));
	}

	@Test
	void aKaitoCharmedMobIsDrawnLeashedToItsMaster() {
		LivingEntity zombie = drawnMob(5);
		// The first X cast and its twenty-tick wait come before the turn and the second press that
		// throws the gift box at the maid.
		cast("slot_ad", "kaito_hat", 'X');
		run("tick 20");
		run("turn 0 45");
		pressSkill('X'); // the gift box charms the mob it lands on
		run("tick 20");
		Recorder recorder = new Recorder();
		// The dispatcher's own renderer for the maid is passed in; the raw LivingEntityRenderer
		// cast lets the generic Post event accept whatever renderer type comes back.
		var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(zombie);
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(zombie, (net.minecraft.client.renderer.entity.LivingEntityRenderer) renderer, 0, new PoseStack(), recorder, 15728880));
		// The leash is recognised by the guardian beam texture among the recorded types, and the
		// vertex count below proves it was actually drawn.
		assertTrue(recorder.drewTexture("guardian_beam.png"), recorder.types.toString());
		assertTrue(recorder.vertices > 0);
	}

	@Test
	void aMummifiedMobIsRedrawnWithTheMummyTexture() {
		LivingEntity zombie = drawnMob(3);
		cast("slot_asd", "pharaoh_armor", 'Z'); // it mummifies the mobs around
		run("tick 25");
		// Starts false, so only a handler that cancels the Pre event can make the first assertion
		// pass.
		boolean[] cancelled = {false};
		Recorder recorder = renderPre(zombie, cancelled);
		// Cancelling skips the maid's own render; the mummy texture in the recorder shows the
		// handler drew its replacement itself.
		assertTrue(cancelled[0]);
		assertTrue(recorder.drewTexture("pharaohmummy.png"), recorder.types.toString());
	}

	@Test
	void aNewPharaohTaggedMobNotOnTheMummyListIsStillDrawnAsAMummy() {
		LivingEntity zombie = drawnMob(4);
		// Only the tag is set and no cast runs, so the mummy redraw must come from the tag alone.
		zombie.addTag("NewPharaohMummified");
		boolean[] cancelled = {false};
		Recorder recorder = renderPre(zombie, cancelled);
		assertTrue(cancelled[0]);
		assertTrue(recorder.drewTexture("pharaohmummy.png"), recorder.types.toString());
		// The absence of maid.png proves the normal maid texture was not drawn as well as the
		// mummy.
		assertFalse(recorder.drewTexture("maid.png"), recorder.types.toString());
	}

	@Test
	void aFrozenMobIsDrawnAsIce() {
		LivingEntity zombie = drawnMob(4);
		cast("slot_asd", "iceman_armor", 'Z'); // its icicles freeze the mob
		assertTrue(within(60, () -> zombie.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)));
		run("tick 1");
		boolean[] cancelled = {false};
		Recorder recorder = renderPre(zombie, cancelled);
		assertTrue(cancelled[0]);
		assertTrue(recorder.drewTexture("iceman.png"), recorder.types.toString());
	}

	@Test
	void theMonkRobeWearerIsDrawnGolden() {
		wear("slot_asd", "monk_robe");
		pressSkill('Z');
		boolean[] cancelled = {false};
		// The client's own player is passed here rather than player(), since it is the entity the
		// client renderer draws.
		Recorder recorder = renderPre(Minecraft.getInstance().player, cancelled);
		assertTrue(cancelled[0]);
		assertTrue(recorder.drewTexture("goldmonk.png"), recorder.types.toString());
		run("tick 20");
		pressSkill('Z'); // ends the robe
	}

	@Test
	void masterInvisibilityHidesOthersAndTheirNamesButNotTheFirstPersonSelf() {
		LivingEntity zombie = drawnMob(4);
		// 100 ticks at amplifier 0 covers the Pre and name-tag checks, which run without any tick
		// in between.
		zombie.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, 100, 0));
		boolean[] cancelled = {false};
		renderPre(zombie, cancelled);
		assertTrue(cancelled[0]);
		// The handler must set the tag event's state to FALSE; a result left at the default state
		// would fail this equality.
		assertEquals(TriState.FALSE, NeoForge.EVENT_BUS.post(new RenderNameTagEvent(zombie, zombie.getName())).canRender());
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.MASTER_INVIS, 100, 0));
		run("tick 1");
		// First person is set after the tick so the camera is in that mode when the local player's
		// Pre event is posted; there the invisibility handler must not cancel.
		Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
		renderPre(Minecraft.getInstance().player, cancelled);
		assertFalse(cancelled[0]);
	}

	@Test
	void theParasiteScreenTurnsTheViewUpsideDown() {
		// Before the effect, the roll read off the event after all handlers ran must be 0, so the
		// 180 below can only come from the effect.
		assertEquals(0, NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0)).getRoll(), 0.001);
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.PARASITE_SCREEN, 100, 0));
		run("tick 1");
		assertEquals(180, NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0)).getRoll(), 0.001);
	}

	@Test
	void theParasiteArmorCastForcesThirdPersonAndGivesTheViewBackAfter() {
		Minecraft minecraft = Minecraft.getInstance();
		// Starting from first person means the switch to third person can only come from the cast.
		minecraft.options.setCameraType(CameraType.FIRST_PERSON);
		wear("slot_asd", "parasite_armor");
		pressSkill('Z');
		run("tick 1");
		assertEquals(CameraType.THIRD_PERSON_BACK, minecraft.options.getCameraType());
		for (int i = 0; i < 3; i++) { // the three blinks end the phase
			run("tick 20");
			pressSkill('Z');
		}
		// The extra 40 ticks after the last blink let the phase finish so both the data flag and
		// the camera can be checked as restored.
		run("tick 40");
		assertFalse(data().getBoolean("ParasiteArmorActive"));
		assertEquals(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
	}

	@Test
	void aParasiteMarkedPlayerWalksBackwards() {
		// The tick after sending lets the client handle the payload before the input event is
		// posted.
		PacketDistributor.sendToPlayer(player(), new ParasiteArmorHandler.SyncParasiteMarkPayload(1, 100)); // what another player's Parasite Armor sends to the player it marks (no line adds a second player)
		run("tick 1");
		// Both impulses start at +1, so the handler's effect shows as exact sign flips to -1 on
		// each axis.
		Input input = new Input();
		input.forwardImpulse = 1;
		input.leftImpulse = 1;
		NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(Minecraft.getInstance().player, input));
		assertEquals(-1, input.forwardImpulse, 0.001);
		assertEquals(-1, input.leftImpulse, 0.001);
	}

	@Test
	void armorIsHiddenFromTheFirstPersonViewDuringACastAndPutBackAfter() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.options.setCameraType(CameraType.FIRST_PERSON);
		run("equip head minecraft:iron_helmet");
		cast("slot_as", "flamethrower", 'C'); // a cast that plays a first-person animation
		var local = minecraft.player;
		// Pre must take the helmet off the local player during the cast animation, and Post must
		// put the same item back; the slot is read directly between them.
		NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(local));
		assertTrue(local.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
		NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(local));
		assertTrue(local.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
	}

	@Test
	void withoutLegendaryTooltipsTheModsTooltipsKeepTheirFirstLine() {
		// Only the first tooltip line is checked: after the tooltip handlers run it must still
		// hold visible text.
		assertNotEquals("", tooltip(new ItemStack(item("medal_mafia"))).get(0).trim());
	}

	@Test
	void medalAndUpgradeItemsGetTheirDescriptionLines() {
		// Exact line matches, including the leading colour code, so any change to the wording or
		// colour fails these checks.
		assertTrue(tooltip(new ItemStack(item("medal_mafia"))).contains("§7Villager Trade Discount 10% - 50% Random"));
		assertTrue(tooltip(new ItemStack(item("up_lure"))).contains("§7[Max 5] Reduces fishing catch time by 10% per upgrade"));
	}
}
