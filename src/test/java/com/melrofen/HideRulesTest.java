/*
 * Checks the server's hiding rules by sending client actions and ticking once so the server
 * handles them: "hide_toggle:x,y,z" hides at a block and a bare "hide_toggle" leaves. Results are
 * read from MelroFen.HIDING, from the player's position and pose, and from the text the tick
 * prints, which includes action bar messages.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrofen.client.MelroFenClient;
import com.melrofen.event.HideMode;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class HideRulesTest {
    /**
     * Returns the output of the handling tick, where refusals appear as action bar lines.
     */
    private static String send(TestWorld w, String action) {
        MelroFenClient.send(action);
        return w.run("tick 1");
    }

    private static boolean hidden(TestWorld w) {
        return MelroFen.HIDING.isHidden(w.host.player.m_20148_());
    }

    /** Both bed halves are one slot: nobody hides in a bed another player is hidden in. */
    @Test
    void anOccupiedBedIsRefusedThroughEitherHalf() {
        try (TestWorld w = new TestWorld()) {
            w.run("join Other");
            ServerPlayer other = w.host.server.m_6846_().byName("Other");
            // Other hides straight through the hiding registry, in the bed's other half at 2,65,5.
            assertTrue(MelroFen.HIDING.enter(other, null, new BlockPos(2, 65, 5)));
            for (String half : new String[] {"2,65,4", "2,65,5"}) {
                assertTrue(send(w, "hide_toggle:" + half).contains("[action bar] Someone is already hiding there."), half);
                assertFalse(hidden(w));
            }
            MelroFen.HIDING.exit(other);
            // Once Other has left, the same half the host was refused through now accepts the
            // hide.
            send(w, "hide_toggle:2,65,4");
            assertEquals(HideMode.BED, MelroFen.HIDING.getMode(w.host.player.m_20148_()));
        }
    }

    /** A bed with air under either half and a bottom slab are refused; a top slab is accepted. */
    @Test
    void bedsOverAirAndBottomSlabsAreRefused() {
        try (TestWorld w = new TestWorld()) {
            // Air under the half that was not clicked still refuses the hide, so support is
            // checked under both halves.
            w.run("set 2 64 5 air");
            send(w, "hide_toggle:2,65,4");
            assertFalse(hidden(w));
            w.run("set 2 64 5 oak_planks", "set 2 64 4 air");
            send(w, "hide_toggle:2,65,5");
            assertFalse(hidden(w));
            w.run("set 4 65 3 oak_slab[type=bottom]");
            send(w, "hide_toggle:4,65,3");
            assertFalse(hidden(w));
            w.run("set 4 65 3 oak_slab[type=top]");
            send(w, "hide_toggle:4,65,3");
            assertEquals(HideMode.TOP_SLAB, MelroFen.HIDING.getMode(w.host.player.m_20148_()));
        }
    }

    /** Exit puts the player back where they stood; a respawn cancels the hide where they are. */
    @Test
    void exitReturnsToTheAnchorAndRespawnCancelsInPlace() {
        try (TestWorld w = new TestWorld()) {
            ServerPlayer p = w.host.player;
            // The position before hiding becomes the anchor, and leaving restores it exactly.
            w.run("tp 4.5 65 3.5");
            send(w, "hide_toggle:2,65,4");
            w.run("tick 20");
            // After 20 ticks the hidden player rests at this fixed spot in the bed.
            assertEquals("(2.5, 65.08, 5.0)", p.m_20182_().toString());
            send(w, "hide_toggle");
            assertFalse(hidden(w));
            assertEquals("(4.5, 65.0, 3.5)", p.m_20182_().toString());
            assertFalse(p.f_19794_ || p.m_20147_());
            assertEquals(Pose.STANDING, p.m_20089_());
            send(w, "hide_toggle:2,65,4");
            // A respawn ends the hide at the respawn position, 3.5 65 2.5, not at the 4.5 65 3.5
            // anchor, and still restores the standing pose.
            w.run("tick 20", "respawn", "tick 2");
            assertFalse(hidden(w));
            assertEquals("(3.5, 65.0, 2.5)", p.m_20182_().toString());
            assertFalse(p.f_19794_ || p.m_20147_());
            assertEquals(Pose.STANDING, p.m_20089_());
        }
    }

    /** While hidden, breaking, attacking and using are cancelled; after leaving they work again. */
    @Test
    void hiddenPlayersCannotBreakAttackOrUse() {
        try (TestWorld w = new TestWorld()) {
            BlockPos wall = new BlockPos(0, 65, 1);
            // The mob at 4 65 4 is the attack target; the wall block at 0 65 1 and the door at 3
            // 65 0 are the break and use targets.
            w.run("spawn 4 65 4");
            send(w, "hide_toggle:2,65,4");
            String out = w.run("break 0 65 1", "attack", "use 3 65 0");
            // Cancelled actions show as an unhurt mob, no door sound and an unchanged wall.
            assertTrue(out.contains("was not hurt") && !out.contains("wooden_door"), out);
            assertEquals(Blocks.OAK_PLANKS, w.host.server.m_129783_().m_8055_(wall).m_60734_());
            send(w, "hide_toggle");
            out = w.run("break 0 65 1", "attack", "use 3 65 0");
            assertTrue(out.contains("was hurt") && out.contains("wooden_door.open"), out);
            assertEquals(Blocks.f_50016_, w.host.server.m_129783_().m_8055_(wall).m_60734_());
        }
    }
}
