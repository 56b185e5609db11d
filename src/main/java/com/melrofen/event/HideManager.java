/*
 * Moves server players into a hiding spot on a bed or a top-half slab and back out again. enter
 * checks the block, the distance and the player's state, then records where the player stood along
 * with their prior no-clip, invulnerability and pose. It then sends a state packet to that player
 * and a visual packet to every online player. tick runs per server tick and glides each hidden
 * player from that start point to the spot over ENTER_ANIMATION_TICKS, using smoothstep easing.
 * The anchors map alone decides who counts as hidden, and the other maps share its keys.
 */
package com.melrofen.event;

import com.melrofen.forge.ForgeNetwork;
import com.melrofen.forge.PacketBuffers;
import com.melrofen.home.HomeData;
import com.melrofen.network.ModPackets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

public final class HideManager {
   /**
    * Length of the glide from the anchor to the hiding spot, in server ticks.
    */
   private static final int ENTER_ANIMATION_TICKS = 14;
   /**
    * Where each player stood on entry. A key here is what isHidden tests, and exit teleports the
    * player back to this point.
    */
   private final Map<UUID, Vec3> anchors = new HashMap<>();
   private final Map<UUID, Vec3> hiddenPositions = new HashMap<>();
   private final Map<UUID, Long> enterStartedAt = new HashMap<>();
   private final Map<UUID, HideMode> hideModes = new HashMap<>();
   /**
    * One slot per hidden player, with beds always stored as their head half, so two players cannot
    * hide in the same block.
    */
   private final Map<UUID, BlockPos> occupiedHideBlocks = new HashMap<>();
   /**
    * Values saved on entry so that restorePlayerState can put the player back as they were.
    */
   private final Map<UUID, Boolean> previousNoClip = new HashMap<>();
   private final Map<UUID, Boolean> previousInvulnerable = new HashMap<>();
   private final Map<UUID, Pose> previousPoses = new HashMap<>();

   public boolean isHidden(UUID player) {
      return this.anchors.containsKey(player);
   }

   public HideMode getMode(UUID player) {
      return this.hideModes.get(player);
   }

   public Optional<BlockPos> getOccupiedHideBlock(UUID player) {
      return Optional.ofNullable(this.occupiedHideBlocks.get(player));
   }

   public boolean enter(ServerPlayer player, HomeData home) {
      // Uses the home's primary bed position, and returns false when there is no home or no bed.
      if (home != null && home.primaryBedPosition != null) {
         return this.enter(player, home, home.primaryBedPosition.toBlockPos());
      }
      return false;
   }

   /**
    * Returns false without changing anything if the player is already hidden, the block is neither
    * a bed nor a top slab, the distance check against 25.0 fails, or one of the excluded player
    * states holds.
    */
   public boolean enter(ServerPlayer player, HomeData home, BlockPos bedPos) {
      if (this.isHidden(player.m_20148_())) {
         return false;
      }
      BlockState hideState = player.m_284548_().m_8055_(bedPos);
      boolean bed = hideState.m_60734_() instanceof BedBlock;
      boolean slab = hideState.m_60734_() instanceof SlabBlock && hideState.m_61138_(BlockStateProperties.f_61397_) && hideState.m_61143_(BlockStateProperties.f_61397_) == SlabType.TOP;
      if ((bed || slab) && player.m_20183_().m_123331_(bedPos) <= 25.0 && !player.m_20159_() && !player.m_21255_() && !player.m_5803_() && !player.m_150110_().f_35935_) {
         BlockPos hideSlot = this.canonicalHideBlock(hideState, bedPos);
         if (bed) {
            BlockState headState = player.m_284548_().m_8055_(hideSlot);
            if (!(headState.m_60734_() instanceof BedBlock)) {
               return false;
            }
            // The foot half lies one step behind the head, opposite the bed's facing. Both halves
            // need a non-air block beneath them.
            BlockPos foot = hideSlot.m_121945_(headState.m_61143_(BedBlock.f_54117_).m_122424_());
            if (player.m_284548_().m_8055_(hideSlot.m_7495_()).m_60795_() || player.m_284548_().m_8055_(foot.m_7495_()).m_60795_()) {
               return false;
            }
         } else if (player.m_284548_().m_8055_(bedPos.m_7495_()).m_60795_()) {
            return false;
         }
         // The player's own entry is skipped, so only other players can block the slot.
         boolean occupied = this.occupiedHideBlocks.entrySet().stream().anyMatch(entry -> !entry.getKey().equals(player.m_20148_()) && entry.getValue().equals(hideSlot));
         if (occupied) {
            player.m_5661_(Component.m_237115_("message.melrofen.hide_occupied"), true);
            return false;
         }
         Vec3 anchor = player.m_20182_();
         Vec3 hiddenPosition = this.cameraPosition(player, bedPos);
         HideMode mode = bed ? HideMode.BED : HideMode.TOP_SLAB;
         // The old flags and pose are stored before the lines below overwrite them. Reversing this
         // order would save the hidden values and restore those on exit.
         this.anchors.put(player.m_20148_(), anchor);
         this.hiddenPositions.put(player.m_20148_(), hiddenPosition);
         this.enterStartedAt.put(player.m_20148_(), (long) player.m_20194_().m_129921_());
         this.hideModes.put(player.m_20148_(), mode);
         this.occupiedHideBlocks.put(player.m_20148_(), hideSlot);
         this.previousNoClip.put(player.m_20148_(), player.f_19794_);
         this.previousInvulnerable.put(player.m_20148_(), player.m_20147_());
         this.previousPoses.put(player.m_20148_(), player.m_20089_());
         player.f_19794_ = true;
         player.m_20331_(true);
         this.applyHidePose(player, mode, hideSlot);
         player.m_20256_(Vec3.f_82478_);
         this.sync(player, true, hiddenPosition);
         this.syncVisual(player, true);
         return true;
      }
      return false;
   }

   /**
    * Removes the anchor first, so calling this for a player who is not hidden, or calling it
    * twice, does nothing. It then teleports back to the anchor, restores the saved state and tells
    * clients the player is visible.
    */
   public void exit(ServerPlayer player) {
      UUID id = player.m_20148_();
      Vec3 anchor = this.anchors.remove(id);
      if (anchor == null) {
         return;
      }
      player.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
      this.restorePlayerState(player, id);
      this.clearHiddenState(id);
      this.sync(player, false, null);
      this.syncVisual(player, false);
   }

   /**
    * Works like exit, but leaves the player where they are instead of teleporting them to the
    * anchor.
    */
   public void cancel(ServerPlayer player) {
      UUID id = player.m_20148_();
      if (this.anchors.remove(id) == null) {
         return;
      }
      this.restorePlayerState(player, id);
      this.clearHiddenState(id);
      this.sync(player, false, null);
      this.syncVisual(player, false);
   }

   public void debugToggle(ServerPlayer player, HomeData home) {
      if (this.isHidden(player.m_20148_())) {
         this.exit(player);
      } else if (home != null && home.primaryBedPosition != null) {
         this.enter(player, home, home.primaryBedPosition.toBlockPos());
      } else {
         player.m_5661_(Component.m_237115_("debug.melrofen.no_registered_bed"), false);
      }
   }

   public void disconnect(ServerPlayer player) {
      this.exit(player);
   }

   /**
    * Sends one visual packet per hidden player to a single receiver, so a receiver that missed
    * earlier broadcasts learns the current set.
    */
   public void syncVisualState(ServerPlayer receiver) {
      for (UUID hiddenPlayer : this.anchors.keySet()) {
         this.sendVisual(receiver, hiddenPlayer, true);
      }
   }

   public void shutdown(MinecraftServer server) {
      // Iterates over a copy because exit removes entries from anchors during the loop. Players
      // not found online only have their records dropped, and no packets are sent.
      for (UUID id : List.copyOf(this.anchors.keySet())) {
         ServerPlayer player = server.m_6846_().m_11259_(id);
         if (player != null) {
            this.exit(player);
         } else {
            this.anchors.remove(id);
            this.clearHiddenState(id);
         }
      }
   }

   public void tick(MinecraftServer server) {
      Iterator<Map.Entry<UUID, Vec3>> iterator = this.anchors.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry<UUID, Vec3> entry = iterator.next();
         ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
         if (player == null) {
            this.clearHiddenState(entry.getKey());
            // Removing through the iterator avoids a ConcurrentModificationException, and
            // clearHiddenState never touches anchors.
            iterator.remove();
         } else {
            // Without a stored target the player is held at the anchor.
            Vec3 hiddenPosition = this.hiddenPositions.get(entry.getKey());
            if (hiddenPosition == null) {
               hiddenPosition = entry.getValue();
            }
            // A missing start time counts as ENTER_ANIMATION_TICKS ago. That gives progress 1, so
            // the player sits at the target.
            long startedAt = this.enterStartedAt.getOrDefault(entry.getKey(), (long) server.m_129921_() - ENTER_ANIMATION_TICKS);
            // Example: with entry at tick 100, tick 107 gives progress 7/14 = 0.5 and eased 0.25 ×
            // 2 = 0.5, which is midway. From tick 114 on, both values stay at 1.
            double progress = Math.min(1.0, Math.max(0.0, (double) (server.m_129921_() - startedAt) / ENTER_ANIMATION_TICKS));
            // smoothstep easing from the anchor to the hiding spot
            double eased = progress * progress * (3.0 - 2.0 * progress);
            Vec3 currentPosition = entry.getValue().m_165921_(hiddenPosition, eased);
            // Flags, pose, position and zero velocity are reapplied every tick, so the player
            // stays fixed while hidden.
            player.f_19794_ = true;
            player.m_20331_(true);
            HideMode mode = this.hideModes.getOrDefault(entry.getKey(), HideMode.TOP_SLAB);
            this.applyHidePose(player, mode, this.occupiedHideBlocks.get(entry.getKey()));
            player.m_6021_(currentPosition.f_82479_, currentPosition.f_82480_, currentPosition.f_82481_);
            player.m_20256_(Vec3.f_82478_);
         }
      }
   }

   private void restorePlayerState(ServerPlayer player, UUID id) {
      // Missing saved values fall back to no-clip off, not invulnerable and STANDING.
      player.f_19794_ = this.previousNoClip.getOrDefault(id, false);
      player.m_20331_(this.previousInvulnerable.getOrDefault(id, false));
      player.m_20124_(this.previousPoses.getOrDefault(id, Pose.STANDING));
      player.m_20256_(Vec3.f_82478_);
   }

   private void clearHiddenState(UUID id) {
      this.hiddenPositions.remove(id);
      this.enterStartedAt.remove(id);
      this.hideModes.remove(id);
      this.occupiedHideBlocks.remove(id);
      this.previousNoClip.remove(id);
      this.previousInvulnerable.remove(id);
      this.previousPoses.remove(id);
   }

   // beds are keyed by their head half so both halves map to the same slot
   private BlockPos canonicalHideBlock(BlockState state, BlockPos pos) {
      // A foot half steps one block in its facing direction to reach its head. All other blocks
      // use their own position.
      if (state.m_60734_() instanceof BedBlock && state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT) {
         return pos.m_121945_(state.m_61143_(BedBlock.f_54117_)).m_7949_();
      }
      return pos.m_7949_();
   }

   private void applyHidePose(ServerPlayer player, HideMode mode, BlockPos hideSlot) {
      // Both modes get the SWIMMING pose, and neither mode nor hideSlot is read.
      player.m_20124_(Pose.SWIMMING);
   }

   private Vec3 cameraPosition(ServerPlayer player, HomeData home) {
      if (home != null && home.primaryBedPosition != null) {
         return this.cameraPosition(player, home.primaryBedPosition.toBlockPos());
      }
      return player.m_20182_().m_82520_(0.0, -1.25, 0.0);
   }

   /**
    * A top slab at (10, 64, 20) gives (10.5, 64.22, 20.5). A bed at (10, 64, 20) with its other
    * half at (11, 64, 20) gives x = 21 × 0.5 + 0.5 = 11.0, y = 64.08 and z = 20.5, the middle of
    * both halves.
    */
   private Vec3 cameraPosition(ServerPlayer player, BlockPos bedPos) {
      BlockState state = player.m_284548_().m_8055_(bedPos);
      if (state.m_60734_() instanceof SlabBlock && state.m_61138_(BlockStateProperties.f_61397_)) {
         SlabType type = state.m_61143_(BlockStateProperties.f_61397_);
         if (type == SlabType.TOP) {
            return new Vec3(bedPos.m_123341_() + 0.5, bedPos.m_123342_() + 0.22, bedPos.m_123343_() + 0.5);
         }
      }
      // Blocks that are neither beds nor top slabs count as their own other half, which yields the
      // block centre.
      BlockPos otherHalf = bedPos;
      if (state.m_60734_() instanceof BedBlock) {
         Direction facing = state.m_61143_(BedBlock.f_54117_);
         otherHalf = state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? bedPos.m_121945_(facing.m_122424_()) : bedPos.m_121945_(facing);
      }
      return new Vec3((bedPos.m_123341_() + otherHalf.m_123341_()) * 0.5 + 0.5, bedPos.m_123342_() + 0.08, (bedPos.m_123343_() + otherHalf.m_123343_()) * 0.5 + 0.5);
   }

   private void sync(ServerPlayer player, boolean hidden, Vec3 cameraPosition) {
      // Packet layout: the hidden flag, then camera x, y and z as doubles only when hidden, so a
      // reader takes the doubles only after a true flag.
      FriendlyByteBuf buf = PacketBuffers.create();
      buf.writeBoolean(hidden);
      if (hidden) {
         buf.writeDouble(cameraPosition.f_82479_);
         buf.writeDouble(cameraPosition.f_82480_);
         buf.writeDouble(cameraPosition.f_82481_);
      }
      ForgeNetwork.sendToClient(player, ModPackets.HIDE_STATE, buf);
   }

   private void syncVisual(ServerPlayer hiddenPlayer, boolean hidden) {
      // Goes to every player in the server's player list, including the hidden player.
      for (ServerPlayer receiver : hiddenPlayer.m_20194_().m_6846_().m_11314_()) {
         this.sendVisual(receiver, hiddenPlayer.m_20148_(), hidden);
      }
   }

   private void sendVisual(ServerPlayer receiver, UUID hiddenPlayer, boolean hidden) {
      // Packet layout: the player's UUID, the hidden flag, then the mode only when hidden,
      // defaulting to TOP_SLAB if none is stored.
      FriendlyByteBuf buf = PacketBuffers.create();
      buf.m_130077_(hiddenPlayer);
      buf.writeBoolean(hidden);
      if (hidden) {
         buf.m_130068_(this.hideModes.getOrDefault(hiddenPlayer, HideMode.TOP_SLAB));
      }
      ForgeNetwork.sendToClient(receiver, ModPackets.HIDE_VISUAL, buf);
   }
}
