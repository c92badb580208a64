package me.sellario.eztpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzTPATest {
    @TempDir
    File plugins;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    CraftServer server;

    @BeforeEach
    void start() throws Exception {
        // The maps are reached through static getters, so entries from an earlier test would
        // otherwise carry over into this one.
        EzTPA.getCooldown().clear();
        EzTPA.getRequests().clear();
        server = new CraftServer(plugins, new PrintStream(printed, true));
        // Joining in this order places alice at x 0, bob at 10 and carol at 20.
        run("join alice", "join bob", "join carol");
    }

    /** What the lines, then the ticks, print. */
    String run(long ticks, String... lines) {
        printed.reset();
        for (String line : lines) {
            server.line(line);
        }
        server.tick(ticks);
        return printed.toString();
    }

    String run(String... lines) {
        return run(0, lines);
    }

    static int config(String key) {
        return EzTPA.getInstance().getConfig().getInt(key);
    }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), printed);
        }
    }

    @Test
    void tpaSendsRequestAndHoldsCooldown() {
        assertTrue(new File(plugins, "EzTPA/config.yml").isFile());
        assertHas(run("alice /tpa bob"), "[alice] Sending a teleport request to bob",
                "[bob] alice has sent teleportation request to you. To accept", "type /tpaccept. To deny");
        // The regex must match the whole output, so the cooldown message is the only line printed
        // and bob gets no request.
        assertTrue(run("alice /tpa bob").matches("\\[alice] You must wait \\d+ more seconds.*\\R"));
        assertHas(run("op alice", "alice /tpa bob"), "[bob] alice has sent");

        run("bob /tpa alice");
        // Moves bob's stored send time back by the cooldown in milliseconds, so the cooldown reads
        // as over. For example, a 5-second cooldown moves it back 5000 ms.
        EzTPA.getCooldown().compute("bob", (name, sent) -> sent - config("tpa-cooldown") * 1000L);
        assertHas(run("bob /tpa alice"), "[alice] bob has sent");

        // carol's failed lookup must not start her cooldown, or her second request would be
        // refused.
        assertHas(run("carol /tpa nobody", "carol /tpa bob"), "[carol] The player nobody could not be found", "[bob] carol has");
        assertHas(run("/tpa bob"), "[console] The console has no way");
    }

    @Test
    void onlyUnansweredRequestRunsOut() {
        long timeout = config("tpa-timeout") * 20L;
        assertFalse(run(timeout - 1, "alice /tpa bob", "bob /tpa carol", "carol /tpaccept", "carol /tpa alice", "alice /tpdeny")
                .contains("timed out"));
        // bob is made op to get past the cooldown left by his first request.
        run("op bob", "bob /tpa carol");
        // At exactly the timeout, only alice's unanswered request expires; bob's newer request and
        // the answered ones print nothing.
        assertEquals("[alice] Your teleport request timed out.", run(1).trim());
        assertHas(run("bob /tpaccept"), "[bob] You have no incoming TPA requests.");
    }

    @Test
    void tpacceptCountsDownThenMovesRequester() {
        int duration = config("tpa-duration");
        // Runs the whole countdown but stops one tick before the teleport, which run(1) then
        // triggers.
        String countdown = run(duration * 20L, "alice /tpa bob", "bob /tpaccept");
        assertHas(countdown, "[bob] Teleporting alice to you in " + duration + " seconds.");
        for (int left = duration; left > 0; left--) {
            assertHas(countdown, "[bob] Teleporting in " + left + "...");
        }
        assertEquals(0, server.getPlayer("alice").x);
        assertHas(run(1), "[alice] Teleported.", "[bob] Teleported.");
        assertEquals(server.getPlayer("bob").x, server.getPlayer("alice").x);

        // The first accept fails because carol has quit and drops her request, so the second
        // accept finds none.
        assertHas(run("carol /tpa bob", "quit carol", "bob /tpaccept", "bob /tpaccept"),
                "[bob] That player is no longer online", "[bob] You have no incoming TPA requests.");
        assertHas(run("/tpaccept"), "[console] I'm not sure how");
    }

    @Test
    void tpdenyTellsBothAndDropsRequest() {
        assertHas(run("alice /tpa bob", "bob /tpdeny", "bob /tpaccept", "bob /tpdeny"), "[alice] Your teleportation request was denied.",
                "[bob] Declined teleportation requests.", "[bob] You have no incoming", "[bob] It doesn't seem like you have");
        assertHas(run("/tpdeny"), "[console] Honestly");
    }
}
