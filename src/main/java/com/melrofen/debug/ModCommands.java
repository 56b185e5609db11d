/*
 * Wires a /melrofen command tree into a Brigadier dispatcher and routes each leaf to a handler
 * that reads or changes mod state for the calling player. Handlers work on the player's home
 * through MelroFen.HOMES. They drive events, hiding and monsters through MelroFen.EVENTS, HIDING
 * and MONSTERS, and keep per-world sets of player UUIDs in WorldData. Access rests partly on the
 * debugEnabled set: setDebug writes the caller's own UUID into it, and allowed() later accepts
 * that entry even when the caller is neither in singleplayer nor at permission level 2.
 */
package com.melrofen.debug;

import com.melrofen.MelroFen;
import com.melrofen.danger.DangerStage;
import com.melrofen.entity.ReplacementState;
import com.melrofen.home.HomeData;
import com.melrofen.persistence.WorldData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the /melrofen debug command tree and its handlers. Every handler except setDebug
 * goes through allowed() first, and all of them report success as 1.
 */
public final class ModCommands {
    private ModCommands() {
    }

    /**
     * Each leaf runs a lambda that takes the source and any argument from the context and passes
     * them on. Brigadier rejects out-of-range numbers before a handler runs, so stage only ever
     * sees 0 to 5 and suspicion 0 to 100. The action strings passed to event and monster are
     * exactly the names of their leaves, so those switches receive only the strings they list.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("melrofen")
            .then(Commands.m_82127_("debug")
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                    .executes(context -> setDebug(context.getSource(), BoolArgumentType.getBool(context, "enabled")))))
            .then(Commands.m_82127_("home")
                .then(Commands.m_82127_("inspect").executes(context -> inspect(context.getSource())))
                .then(Commands.m_82127_("scan").executes(context -> scan(context.getSource())))
                .then(Commands.m_82127_("register").executes(context -> register(context.getSource())))
                .then(Commands.m_82127_("clear").executes(context -> clear(context.getSource())))
                .then(Commands.m_82127_("bedmissing").executes(context -> bedMissing(context.getSource())))
                .then(Commands.m_82127_("abandon").executes(context -> abandon(context.getSource()))))
            .then(Commands.m_82127_("stage")
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 5))
                        .executes(context -> stage(context.getSource(), IntegerArgumentType.getInteger(context, "level"))))))
            .then(Commands.m_82127_("suspicion")
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                        .executes(context -> suspicion(context.getSource(), IntegerArgumentType.getInteger(context, "value"))))))
            .then(Commands.m_82127_("event")
                .then(Commands.m_82127_("start").executes(context -> event(context.getSource(), "start")))
                .then(Commands.m_82127_("stop").executes(context -> event(context.getSource(), "stop")))
                .then(Commands.m_82127_("next").executes(context -> event(context.getSource(), "next")))
                .then(Commands.m_82127_("previous").executes(context -> event(context.getSource(), "previous")))
                .then(Commands.m_82127_("restart").executes(context -> event(context.getSource(), "restart"))))
            .then(Commands.m_82127_("hide")
                .then(Commands.m_82127_("enter").executes(context -> hide(context.getSource(), true)))
                .then(Commands.m_82127_("exit").executes(context -> hide(context.getSource(), false))))
            .then(Commands.m_82127_("replacement")
                .then(Commands.m_82127_("apply").executes(context -> replacement(context.getSource(), true)))
                .then(Commands.m_82127_("clear").executes(context -> replacement(context.getSource(), false))))
            .then(Commands.m_82127_("monster")
                .then(Commands.m_82127_("spawn").executes(context -> monster(context.getSource(), "spawn")))
                .then(Commands.m_82127_("search").executes(context -> monster(context.getSource(), "search")))
                .then(Commands.m_82127_("checkbed").executes(context -> monster(context.getSource(), "checkbed")))
                .then(Commands.m_82127_("leave").executes(context -> monster(context.getSource(), "leave")))
                .then(Commands.m_82127_("remove").executes(context -> monster(context.getSource(), "remove")))));
    }

    // Debug commands are allowed in singleplayer, for operators, or for players who enabled debug mode.
    private static ServerPlayer allowed(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        WorldData data = WorldData.get(player.m_284548_());
        // A caller is denied only when all three conditions fail. Denial throws an
        // IllegalStateException instead of sending a message, so a refused command ends in that
        // exception rather than returning 0 as setDebug does.
        if (!source.m_81377_().m_129792_() && !source.m_6761_(2) && !data.debugEnabled.contains(player.m_20148_())) {
            throw new IllegalStateException("Debug permission denied");
        }
        return player;
    }

    private static int setDebug(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Only singleplayer or level-2 sources get past this check. The debugEnabled entry is not
        // consulted here, so a player admitted by that entry alone cannot switch it off. Refusal
        // sends the debug.melrofen.denied key and returns 0.
        if (!source.m_81377_().m_129792_() && !source.m_6761_(2)) {
            source.m_81352_(Component.m_237115_("debug.melrofen.denied"));
            return 0;
        }
        WorldData data = WorldData.get(player.m_284548_());
        // Adds or removes only the caller's UUID. After the change, m_77762_ is called on the same
        // WorldData, the call each handler here makes after editing WorldData or a home.
        if (enabled) {
            data.debugEnabled.add(player.m_20148_());
        } else {
            data.debugEnabled.remove(player.m_20148_());
        }
        data.m_77762_();
        source.m_288197_(() -> Component.m_237113_("MelroFen debug: " + enabled), false);
        return 1;
    }

    private static int inspect(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        // A missing home becomes null, so the message shows Home: NONE instead of failing.
        HomeData home = MelroFen.HOMES.getHome(player).orElse(null);
        source.m_288197_(() -> Component.m_237113_(home == null
            ? "Home: NONE"
            : "Home " + home.homeId + " state=" + home.status + " stage=" + home.dangerStage + " suspicion=" + home.suspicionValue + " bed=" + home.primaryBedPosition), false);
        return 1;
    }

    private static int scan(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        // The scan leaf calls forceRegister, while the register leaf calls forceRegisterNow.
        MelroFen.HOMES.forceRegister(player);
        return 1;
    }

    private static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        MelroFen.HOMES.clear(player);
        return 1;
    }

    /**
     * This overloads the dispatcher-taking register. The CommandSourceStack argument in the tree's
     * lambda selects this version.
     */
    private static int register(CommandSourceStack source) throws CommandSyntaxException {
        MelroFen.HOMES.forceRegisterNow(allowed(source));
        return 1;
    }

    private static int bedMissing(CommandSourceStack source) throws CommandSyntaxException {
        MelroFen.HOMES.beginBedMissing(allowed(source));
        return 1;
    }

    private static int abandon(CommandSourceStack source) throws CommandSyntaxException {
        MelroFen.HOMES.abandon(allowed(source));
        return 1;
    }

    private static int stage(CommandSourceStack source, int level) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        // Both fields, the WorldData call and the feedback sit inside the callback, so nothing
        // changes or is reported unless withDebugHome invokes it.
        MelroFen.HOMES.withDebugHome(player, home -> {
            home.dangerStage = DangerStage.fromLevel(level);
            // Suspicion is set to the threshold of the chosen stage
            home.suspicionValue = switch (Math.max(0, Math.min(5, level))) {
                case 1 -> MelroFen.CONFIG.danger.observingThreshold;
                case 2 -> MelroFen.CONFIG.danger.approachingThreshold;
                case 3 -> MelroFen.CONFIG.danger.testingThreshold;
                case 4 -> MelroFen.CONFIG.danger.preBreachThreshold;
                case 5 -> MelroFen.CONFIG.danger.finalEventThreshold;
                default -> 0;
            };
            WorldData.get(source.m_81372_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Danger stage set to " + level), false);
        });
        return 1;
    }

    private static int suspicion(CommandSourceStack source, int value) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        MelroFen.HOMES.withDebugHome(player, home -> {
            // The raw value is written and dangerStage is left as it was, so the two can differ
            // after this command.
            home.suspicionValue = value;
            WorldData.get(source.m_81372_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Suspicion set to " + value), false);
        });
        return 1;
    }

    private static int event(CommandSourceStack source, String action) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        MelroFen.HOMES.withDebugHome(player, home -> {
            switch (action) {
                // restart makes the same start call as start, and no stop call precedes it here.
                case "start", "restart" -> MelroFen.EVENTS.start(player, home);
                case "stop" -> MelroFen.EVENTS.stop(player, home);
                case "next" -> MelroFen.EVENTS.next(player, home);
                case "previous" -> MelroFen.EVENTS.previous(player, home);
                default -> {
                }
            }
            source.m_288197_(() -> Component.m_237113_("Event action executed: " + action), false);
        });
        return 1;
    }

    private static int hide(CommandSourceStack source, boolean enter) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        if (enter) {
            // The isHidden guard keeps a repeated enter from toggling the player back out.
            // debugToggle receives the current home, or null when there is none.
            if (!MelroFen.HIDING.isHidden(player.m_20148_())) MelroFen.HIDING.debugToggle(player, MelroFen.HOMES.getHome(player).orElse(null));
        } else {
            // exit is called whether or not the player is currently hidden.
            MelroFen.HIDING.exit(player);
        }
        return 1;
    }

    private static int replacement(CommandSourceStack source, boolean apply) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        WorldData data = WorldData.get(player.m_284548_());
        HomeData home = MelroFen.HOMES.getHome(player).orElse(null);
        // The compromised flag follows apply only when a home exists, but the replacedPlayers
        // entry changes either way. This handler sends no feedback message.
        if (home != null) {
            home.isCompromised = apply;
        }
        if (apply) {
            data.replacedPlayers.add(player.m_20148_());
        } else {
            data.replacedPlayers.remove(player.m_20148_());
        }
        data.m_77762_();
        return 1;
    }

    private static int monster(CommandSourceStack source, String action) throws CommandSyntaxException {
        ServerPlayer player = allowed(source);
        // remove returns before withDebugHome, so it does not go through the home callback and
        // sends no feedback message.
        if ("remove".equals(action)) {
            MelroFen.MONSTERS.remove(player);
            return 1;
        }
        MelroFen.HOMES.withDebugHome(player, home -> {
            switch (action) {
                // spawn hands the home to spawnDebug, while search, checkbed and leave each pass
                // one ReplacementState to setState together with the player and home.
                case "spawn" -> MelroFen.MONSTERS.spawnDebug(player, home);
                case "search" -> MelroFen.MONSTERS.setState(player, home, ReplacementState.SEARCHING);
                case "checkbed" -> MelroFen.MONSTERS.setState(player, home, ReplacementState.CHECKING_BED);
                case "leave" -> MelroFen.MONSTERS.setState(player, home, ReplacementState.LEAVING);
                default -> {
                }
            }
            source.m_288197_(() -> Component.m_237113_("Monster action executed: " + action), false);
        });
        return 1;
    }

    private static HomeData requireHome(ServerPlayer player) {
        return MelroFen.HOMES.getHome(player).orElseThrow(() -> new IllegalStateException("No registered home"));
    }
}
