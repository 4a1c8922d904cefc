/*
 * Runs a server-checked arithmetic challenge that must be answered before selling from the
 * Moonlight GUI can start. The client sends its container id. If the open menu matches, has fish,
 * and no sale is running, the server picks an addition or subtraction, stores its id, operands,
 * answer and an expiry 600 ticks ahead in the player's persistent data, and sends the operands
 * back. An answer is checked against that stored state and the menu again; the stored challenge is
 * cleared on every outcome, and only a correct answer starts selling. Results come back as a
 * status: -1 invalid, 0 wrong, 1 correct.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.client.gui.MoonlightGuiScreen;
import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MoonlightSellVerificationNetwork {
   private static final String MODID = "lost_saga_item";
   /**
    * These keys live in the player's persistent data and together describe at most one open
    * challenge per player.
    */
   private static final String KEY_ACTIVE = "LsSellVerify_Active";
   private static final String KEY_ID = "LsSellVerify_Id";
   private static final String KEY_LEFT = "LsSellVerify_Left";
   private static final String KEY_RIGHT = "LsSellVerify_Right";
   private static final String KEY_ADD = "LsSellVerify_Add";
   private static final String KEY_ANSWER = "LsSellVerify_Answer";
   private static final String KEY_EXPIRE = "LsSellVerify_Expire";
   /**
    * 600 ticks is 30 seconds at the normal 20 ticks per second.
    */
   private static final long CHALLENGE_LIFETIME_TICKS = 600L;

   private MoonlightSellVerificationNetwork() {
   }

   /**
    * Subscribes on the mod bus, where RegisterPayloadHandlersEvent is posted.
    */
   @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD)
   public static final class NetworkRegistry {
      private NetworkRegistry() {
      }

      @SubscribeEvent
      public static void register(RegisterPayloadHandlersEvent event) {
         // Three server-bound payloads (request, answer, cancel) and two client-bound ones
         // (challenge, result) are registered under this namespace.
         PayloadRegistrar registrar = event.registrar(MODID);

         registrar.playToServer(
                  MoonlightSellVerificationNetwork.RequestPayload.TYPE,
                  MoonlightSellVerificationNetwork.RequestPayload.STREAM_CODEC,
                  (payload, context) -> {
                     // enqueueWork moves handling onto the main thread, so persistent data and the
                     // open menu are touched there; senders that are not a ServerPlayer are
                     // ignored.
                     context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                           MoonlightSellVerificationNetwork.handleRequest(serverPlayer, payload.containerId());
                        }
                     });
                  }
         );

         registrar.playToServer(
                  MoonlightSellVerificationNetwork.AnswerPayload.TYPE,
                  MoonlightSellVerificationNetwork.AnswerPayload.STREAM_CODEC,
                  (payload, context) -> {
                     context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                           MoonlightSellVerificationNetwork.handleAnswer(serverPlayer, payload.challengeId(), payload.answer());
                        }
                     });
                  }
         );

         registrar.playToServer(
                  MoonlightSellVerificationNetwork.CancelPayload.TYPE,
                  MoonlightSellVerificationNetwork.CancelPayload.STREAM_CODEC,
                  (payload, context) -> {
                     context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                           MoonlightSellVerificationNetwork.cancelChallenge(serverPlayer, payload.challengeId());
                        }
                     });
                  }
         );

         registrar.playToClient(
                  MoonlightSellVerificationNetwork.ChallengePayload.TYPE,
                  MoonlightSellVerificationNetwork.ChallengePayload.STREAM_CODEC,
                  (payload, context) -> {
                     // The client handlers act only while a MoonlightGuiScreen is open; otherwise
                     // the payload is dropped.
                     context.enqueueWork(() -> MoonlightSellVerificationNetwork.handleChallengeClient(payload));
                  }
         );

         registrar.playToClient(
                  MoonlightSellVerificationNetwork.ResultPayload.TYPE,
                  MoonlightSellVerificationNetwork.ResultPayload.STREAM_CODEC,
                  (payload, context) -> {
                     context.enqueueWork(() -> MoonlightSellVerificationNetwork.handleResultClient(payload));
                  }
         );
      }
   }

   /**
    * Client-side senders; the server answers a request with either a ChallengePayload or a
    * ResultPayload.
    */
   public static void requestChallenge(int containerId) {
      PacketDistributor.sendToServer(new RequestPayload(containerId));
   }

   public static void submitAnswer(int challengeId, int answer) {
      PacketDistributor.sendToServer(new AnswerPayload(challengeId, answer));
   }

   /**
    * Sending 0 or a negative id clears whatever challenge is stored, whatever its id.
    */
   public static void cancelChallengeClient(int challengeId) {
      PacketDistributor.sendToServer(new CancelPayload(challengeId));
   }

   private static void handleRequest(ServerPlayer player, int containerId) {
      // A wrong container id, an empty menu, or a sale already running rejects the request; the
      // result carries id 0 because no challenge was made.
      if (!(player.containerMenu instanceof MoonlightGuiMenu menu)
              || menu.containerId != containerId
              || !menu.hasFishToSell()
              || FishStorageData.isSelling(player)) {
         clearChallenge(player);
         PacketDistributor.sendToPlayer(player, new ResultPayload(0, -1, 0));
         return;
      }

      boolean addition = player.getRandom().nextBoolean();
      int left;
      int right;
      int answer;
      if (addition) {
         // Addition uses a left of 5 to 50 and a right of 1 to 41, so answers run from 6 to 91.
         left = 5 + player.getRandom().nextInt(46);
         right = 1 + player.getRandom().nextInt(41);
         answer = left + right;
      } else {
         // Subtraction uses a left of 15 to 80 and a right of 1 to left minus 1, so the answer is
         // always 1 to 79 and never zero or negative; left of at least 15 keeps nextInt's bound
         // positive.
         left = 15 + player.getRandom().nextInt(66);
         right = 1 + player.getRandom().nextInt(left - 1);
         answer = left - right;
      }

      // The id is 1 to 1,000,000,000, always positive, so it never equals the 0 used in a rejected
      // request; a new request overwrites any earlier challenge.
      int challengeId = 1 + player.getRandom().nextInt(1_000_000_000);
      CompoundTag tag = player.getPersistentData();
      tag.putBoolean(KEY_ACTIVE, true);
      tag.putInt(KEY_ID, challengeId);
      tag.putInt(KEY_LEFT, left);
      tag.putInt(KEY_RIGHT, right);
      tag.putBoolean(KEY_ADD, addition);
      tag.putInt(KEY_ANSWER, answer);
      // Expiry is absolute game time, e.g. made at 1000 it expires at 1600.
      tag.putLong(KEY_EXPIRE, player.level().getGameTime() + CHALLENGE_LIFETIME_TICKS);

      PacketDistributor.sendToPlayer(player, new ChallengePayload(challengeId, left, right, addition));
   }

   private static void handleAnswer(ServerPlayer player, int challengeId, int answer) {
      CompoundTag tag = player.getPersistentData();
      int storedId = tag.getInt(KEY_ID);
      int storedAnswer = tag.getInt(KEY_ANSWER);
      // A missing active flag reads false, so answers without a stored challenge are invalid; the
      // expiry check is inclusive, accepting at 1600 and rejecting at 1601; the menu checks are
      // repeated because the GUI may have changed since the request.
      boolean valid = tag.getBoolean(KEY_ACTIVE)
              && storedId == challengeId
              && player.level().getGameTime() <= tag.getLong(KEY_EXPIRE)
              && player.containerMenu instanceof MoonlightGuiMenu menu
              && menu.hasFishToSell()
              && !FishStorageData.isSelling(player);

      if (!valid) {
         clearChallenge(player);
         PacketDistributor.sendToPlayer(player, new ResultPayload(challengeId, -1, 0));
         return;
      }

      boolean correct = answer == storedAnswer;
      // Clearing before any reply means a second answer with the same id fails validation, so each
      // challenge gets one attempt.
      clearChallenge(player);

      if (!correct) {
         // A wrong answer still sends back the stored answer with status 0.
         PacketDistributor.sendToPlayer(player, new ResultPayload(challengeId, 0, storedAnswer));
         return;
      }

      // Selling starts only here; broadcastChanges then pushes the menu's changed state to the
      // client.
      FishStorageData.startSelling(player);
      if (player.containerMenu instanceof MoonlightGuiMenu menu) {
         menu.broadcastChanges();
      }

      // A null player in playSound plays the sound to everyone nearby, including this player.
      player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.85F, 1.35F);
      PacketDistributor.sendToPlayer(player, new ResultPayload(challengeId, 1, storedAnswer));
   }

   private static void cancelChallenge(ServerPlayer player, int challengeId) {
      CompoundTag tag = player.getPersistentData();
      if (challengeId <= 0 || tag.getInt(KEY_ID) == challengeId) {
         clearChallenge(player);
      }
   }

   /**
    * Removes all seven challenge keys; afterwards handleAnswer rejects any id.
    */
   public static void clearChallenge(Player player) {
      CompoundTag tag = player.getPersistentData();
      tag.remove(KEY_ACTIVE);
      tag.remove(KEY_ID);
      tag.remove(KEY_LEFT);
      tag.remove(KEY_RIGHT);
      tag.remove(KEY_ADD);
      tag.remove(KEY_ANSWER);
      tag.remove(KEY_EXPIRE);
   }

   private static void handleChallengeClient(ChallengePayload payload) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.screen instanceof MoonlightGuiScreen screen) {
         screen.receiveSellVerificationChallenge(payload.challengeId(), payload.left(), payload.right(), payload.addition());
      }
   }

   private static void handleResultClient(ResultPayload payload) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.screen instanceof MoonlightGuiScreen screen) {
         screen.receiveSellVerificationResult(payload.challengeId(), payload.status(), payload.correctAnswer());
      }
   }

   /**
    * Each payload pairs a namespaced type with a codec whose decode must read fields in the same
    * order encode writes them.
    */
   public record RequestPayload(int containerId) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<RequestPayload> TYPE =
              new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "moonlight_sell_verify_request"));
      public static final StreamCodec<FriendlyByteBuf, RequestPayload> STREAM_CODEC = new StreamCodec<FriendlyByteBuf, RequestPayload>() {
         public RequestPayload decode(FriendlyByteBuf buffer) {
            return new RequestPayload(buffer.readVarInt());
         }

         public void encode(FriendlyByteBuf buffer, RequestPayload payload) {
            buffer.writeVarInt(payload.containerId());
         }
      };

      public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }

   public record ChallengePayload(int challengeId, int left, int right, boolean addition) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<ChallengePayload> TYPE =
              new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "moonlight_sell_verify_challenge"));
      public static final StreamCodec<FriendlyByteBuf, ChallengePayload> STREAM_CODEC = new StreamCodec<FriendlyByteBuf, ChallengePayload>() {
         public ChallengePayload decode(FriendlyByteBuf buffer) {
            // Reads challenge id, left, right and the addition flag in the order encode writes
            // them.
            return new ChallengePayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean());
         }

         public void encode(FriendlyByteBuf buffer, ChallengePayload payload) {
            buffer.writeVarInt(payload.challengeId());
            buffer.writeVarInt(payload.left());
            buffer.writeVarInt(payload.right());
            buffer.writeBoolean(payload.addition());
         }
      };

      public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }

   public record AnswerPayload(int challengeId, int answer) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<AnswerPayload> TYPE =
              new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "moonlight_sell_verify_answer"));
      public static final StreamCodec<FriendlyByteBuf, AnswerPayload> STREAM_CODEC = new StreamCodec<FriendlyByteBuf, AnswerPayload>() {
         public AnswerPayload decode(FriendlyByteBuf buffer) {
            return new AnswerPayload(buffer.readVarInt(), buffer.readVarInt());
         }

         public void encode(FriendlyByteBuf buffer, AnswerPayload payload) {
            buffer.writeVarInt(payload.challengeId());
            buffer.writeVarInt(payload.answer());
         }
      };

      public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }

   public record CancelPayload(int challengeId) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<CancelPayload> TYPE =
              new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "moonlight_sell_verify_cancel"));
      public static final StreamCodec<FriendlyByteBuf, CancelPayload> STREAM_CODEC = new StreamCodec<FriendlyByteBuf, CancelPayload>() {
         public CancelPayload decode(FriendlyByteBuf buffer) {
            return new CancelPayload(buffer.readVarInt());
         }

         public void encode(FriendlyByteBuf buffer, CancelPayload payload) {
            buffer.writeVarInt(payload.challengeId());
         }
      };

      public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }

   public record ResultPayload(int challengeId, int status, int correctAnswer) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<ResultPayload> TYPE =
              new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "moonlight_sell_verify_result"));
      public static final StreamCodec<FriendlyByteBuf, ResultPayload> STREAM_CODEC = new StreamCodec<FriendlyByteBuf, ResultPayload>() {
         public ResultPayload decode(FriendlyByteBuf buffer) {
            // Status is read as a fixed-width int while the other fields are VarInts; changing one
            // side without the other misaligns the buffer.
            return new ResultPayload(buffer.readVarInt(), buffer.readInt(), buffer.readVarInt());
         }

         public void encode(FriendlyByteBuf buffer, ResultPayload payload) {
            buffer.writeVarInt(payload.challengeId());
            buffer.writeInt(payload.status());
            buffer.writeVarInt(payload.correctAnswer());
         }
      };

      public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }
}
