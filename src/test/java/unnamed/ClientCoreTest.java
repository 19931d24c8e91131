/*
 * Tests for ClientCore's send, resend, give-up, paging, event and settings rules. Each test first
 * restores ClientCore's static state and installs a proxy listener that logs every callback with
 * its arguments. Most tests feed answers straight to handleResponse with helpers that place the
 * operation at the head of pending. One test runs real sends against a closed port.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import de.telbelix.neutron.client.ClientCore;
import de.telbelix.neutron.client.Operation;
import de.telbelix.neutron.client.PacketHandler;
import de.telbelix.neutron.client.Peer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInServer;

/** The rules ClientCore rests on, with a listener that records its callbacks. */
public class ClientCoreTest {
    /**
     * Callback log, e.g. "onStatusChanged[0]"; methods without arguments log the bare name.
     */
    static final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void launch() throws Exception {
        // Starts the game so its statics exist; destroyApp ends the frame thread, so only the
        // tests drive ClientCore.
        HorseRacing_M2 m = Game.launch("memory");
        // The frame thread would tick ClientCore too.
        m.destroyApp(false);
    }

    @Before
    public void reset() {
        calls.clear();
        ClientCore.listener = (ClientListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ClientListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        ClientCore.peer = new Peer();
        ClientCore.pending.removeAllElements();
        ClientCore.queue = new Vector();
        // Tests start as if a request were out; the send test clears this itself.
        ClientCore.waiting = true;
        ClientCore.gaveUp = false;
        ClientCore.fastMode = false;
        ClientCore.idleThreshold = 0;
        ClientCore.interval = 1;
        ClientCore.idleCount = 0;
    }

    /**
     * Puts op at the head of pending as if it had been sent, so handleResponse matches it as the
     * answer.
     */
    private static Operation answer(int code, int messageType, int returnCode) {
        Operation op = new Operation(code);
        op.messageType = messageType;
        op.returnCode = returnCode;
        ClientCore.pending.addElement(op);
        return op;
    }

    /**
     * Builds an event whose code is stored under "Code" as a Byte.
     */
    private static Hashtable event(int code) {
        Hashtable e = new Hashtable();
        e.put("Code", new Byte((byte) code));
        return e;
    }

    @Test
    public void failedSendsAreDroppedResentAt20SecondsAndGivenUpAfterTheThird() throws Exception {
        HttpServer server = StandInServer.start(0);
        Operation.url = "http://localhost:" + server.getAddress().getPort() + "/neutron";
        // Stopping at once frees the port, so each execute fails and returns 42.
        server.stop(0);
        for (int status : new int[] {202, 200}) {
            reset();
            ClientCore.waiting = false;
            // The expected final status depends on this: 200 with a session id, 202 without one.
            ClientCore.peer.sessionId = status == 200 ? new byte[] {1} : null;
            ClientCore.pending.addElement(new Operation(2));
            ClientCore.tick();
            for (int i = 0; i < 3; i++) {
                // Gives the send thread time to finish before the next tick.
                Thread.sleep(300);
                ClientCore.tick();
                // Execute returned 42: SendThread dropped the result, so nothing was reported.
                assertTrue(calls.toString(), calls.size() == i);
                // Makes the last send look more than 20000 ms old, so the next tick reports a
                // status and sends again. The third such tick gives up.
                ClientCore.sentTime -= 20001;
                ClientCore.tick();
            }
            assertEquals(Arrays.asList("onStatusChanged[0]", "onStatusChanged[0]", "onStatusChanged[" + status + "]"), calls);
            assertTrue(ClientCore.gaveUp);
            assertFalse(ClientCore.waiting);
        }
    }

    @Test
    public void answer129KeepsTheOperationForAResendWithANewSequenceId() {
        Operation op = answer(2, 0, 129);
        op.responseData.put(ClientCore.CODE_13, "x");
        short sequence = ClientCore.sequence;
        ClientCore.handleResponse(op);
        assertSame(op, ClientCore.pending.elementAt(0));
        // The resend gets the number after the counter's value before the call, not its old id.
        assertEquals(sequence + 1, op.sequenceId);
        assertTrue(op.responseData.isEmpty());
        assertFalse(ClientCore.waiting);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void type5CompletesNothingAndType6KeepsThePeerToken() {
        // Type 5 saves the answer's token and calls onAuthenticated, but leaves the operation
        // pending and waiting set. Type 6 only copies the token onto the operation, calls
        // onMessageResponse and removes it.
        ClientCore.saveSettings("kept");
        Operation op = answer(2, 5, 0);
        op.responseData.put(ClientCore.CODE_2, "new");
        ClientCore.handleResponse(op);
        assertSame(op, ClientCore.pending.elementAt(0));
        assertTrue(ClientCore.waiting);
        assertEquals("new", ClientCore.loadSettings());
        ClientCore.saveSettings("kept");
        op.messageType = 6;
        ClientCore.handleResponse(op);
        assertEquals("kept", ClientCore.loadSettings());
        assertEquals("new", op.token);
        assertEquals(Arrays.asList("onAuthenticated", "onMessageResponse"), calls);
        assertTrue(ClientCore.pending.isEmpty());
    }

    @Test
    public void pingsBackOffWhileAnswersCarryNoEvents() {
        ClientCore.idleThreshold = 2;
        ClientCore.currentTimeout = 1000;
        // With idleThreshold 2, six empty answers in a row give these intervals.
        int[] intervals = {1, 2, 2, 3, 3, 3};
        for (int expected : intervals) {
            ClientCore.handleResponse(answer(0, 0, 0));
            assertEquals(expected, ClientCore.interval);
        }
        Operation op = answer(0, 0, 0);
        Vector events = new Vector();
        events.addElement(event(5));
        op.responseData.put(ClientCore.CODE_30, events);
        ClientCore.handleResponse(op);
        assertEquals(1, ClientCore.interval);
        // The next ping is due after currentTimeout times the interval.
        ClientCore.handleResponse(answer(0, 0, 0));
        long wait = ClientCore.nextPingTime - System.currentTimeMillis();
        // A 1000 ms timeout times interval 1 puts the next ping no more than 1000 ms ahead; the
        // 900 ms floor allows for time spent in the test.
        assertTrue(wait > 900 && wait <= 1000);
    }

    @Test
    public void events70And71ReachHandlerAndListenerAndEndFastMode() {
        Operation entered = new Operation(65);
        entered.responseData.put(ClientCore.CODE_63, "game1");
        ClientCore.peer.handler = new PacketHandler(entered, ClientCore.peer);
        ClientCore.fastMode = true;
        ClientCore.currentTimeout = 5;
        Operation op = answer(0, 0, 0);
        Vector events = new Vector();
        events.addElement(event(70));
        events.addElement(event(71));
        op.responseData.put(ClientCore.CODE_30, events);
        ClientCore.handleResponse(op);
        // Event 70 set the entered game's state to 1 through PacketHandler.handleEvent.
        assertEquals(1, ClientCore.peer.handler.state);
        assertFalse(ClientCore.fastMode);
        assertEquals(ClientCore.timeoutMs, ClientCore.currentTimeout);
        assertEquals(Arrays.asList("onPingResult", "onEvent[70, {Code=70}]", "onEvent[71, {Code=71}]"), calls);
        assertEquals(0, ClientCore.queue.size());
        // Outside fastMode, 71 still resets the timeout and 70 does not.
        ClientCore.currentTimeout = 5;
        // Put on the queue directly, so it is handled without fast mode.
        ClientCore.queue.addElement(event(70));
        ClientCore.handleResponse(answer(0, 0, 0));
        assertEquals(5, ClientCore.currentTimeout);
    }

    @Test
    public void settingsRoundTripThroughRecordOne() {
        ClientCore.saveSettings("token7");
        assertEquals("token7", ClientCore.loadSettings());
        // A shorter value overwrites a longer one, so nothing of "token7" remains.
        ClientCore.saveSettings("t8");
        assertEquals("t8", ClientCore.loadSettings());
    }
}
