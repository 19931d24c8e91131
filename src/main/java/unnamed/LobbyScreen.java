/*
 * Canvas that shows one status line while it drives the multiplayer start through ClientCore. In
 * mode 0, showNotify resets the shared ClientCore state and queues a login. onAuthenticated then
 * queues the game entry, and onRoomEntered records the role and returns to the menu. Failures and
 * given-up sessions go through onStatusChanged. In mode 1 it only prepares the first race's odds
 * for the sync screen.
 */
package unnamed;

import app.ui.Navigator;
import de.telbelix.neutron.client.ClientCore;
import de.telbelix.neutron.client.Operation;
import de.telbelix.neutron.client.Peer;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The multiplayer lobby. The first visit (mode 0) logs in and enters a game through ClientCore;
 * the second (mode 1, after the intro text) starts round one.
 */
public final class LobbyScreen extends Canvas implements ClientListener {
    /** 0 host, 1 guest. */
    public byte role;
    private final HorseRacing_M2 midlet;
    /**
     * Held after sending so that onRoomEntered can read the game's name from this operation's
     * answer.
     */
    private Operation enter;
    private String status = "";

    LobbyScreen(HorseRacing_M2 midlet) {
        this.midlet = midlet;
    }

    /**
     * Each showing with mode 0 starts a fresh session: the flags and queue are cleared before the
     * login is queued.
     */
    protected void showNotify() {
        if (midlet.mode == 0) {
            status = "Connecting...";
            ClientCore.gaveUp = false;
            ClientCore.waiting = false;
            ClientCore.pending.removeAllElements();
            ClientCore.listener = this;
            ClientCore.pingPacket = new Operation(0);
            Operation.url = midlet.client.address(midlet.client.host) + "neutron";
            Operation login = new Operation(2);
            login.setParameter(ClientCore.CODE_2, ClientCore.loadSettings());
            queue(login);
            // The frame thread ticks ClientCore only while peer is non-null. When it was null,
            // assigning it last means ticking starts only after the url, listener and login are in
            // place.
            ClientCore.peer = new Peer();
        } else {
            status = "Starting the race...";
            // The sync screen will read its next answer as odds.
            midlet.syncMode = 1;
            midlet.raceCanvas.resetState();
            midlet.raceCanvas.setupRace();
            midlet.raceCanvas.generateOdds();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.drawString(status, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Numbers operations in queue order from the shared counter; the short counter wraps from
     * 32767 to -32768.
     */
    private static void queue(Operation op) {
        op.sequenceId = ClientCore.sequence++;
        ClientCore.pending.addElement(op);
    }

    /**
     * Once onStatusChanged has given up, a late login success must not start a game entry.
     */
    public void onAuthenticated() {
        if (ClientCore.gaveUp) {
            return;
        }
        status = "Finding a game...";
        repaint();
        enter = new Operation(65);
        enter.setParameter(ClientCore.CODE_3, ClientCore.peer.sessionId);
        queue(enter);
    }

    /**
     * A refused entry takes the give-up path, because any nonzero code there gives up.
     */
    public void onRoomEntered(int returnCode, byte role) {
        if (returnCode != 0) {
            onStatusChanged(returnCode);
            return;
        }
        this.role = role;
        midlet.syncScreen.params.put("Game", enter.getParameter(ClientCore.CODE_63));
        // Role 0 or 1 rides on every sync post as "0" or "1"; SyncScreen copies the host's speeds
        // only when role is 1.
        midlet.syncScreen.params.put("Player", String.valueOf(role));
        HorseRacing_M2.screenState = 20;
        Navigator.show(midlet.display, midlet.menu);
    }

    /** 0: a request is sent again. 200, 202, 503 (or a refused game): the session is given up. */
    public void onStatusChanged(int status) {
        if (status == 0) {
            this.status = "Retrying...";
            repaint();
            return;
        }
        // The parameter shadows the status field, hence this.status above. The menu is shown
        // before the error so the error has a screen to return to.
        ClientCore.gaveUp = true;
        HorseRacing_M2.screenState = 2;
        Navigator.show(midlet.display, midlet.menu);
        Navigator.showError("The game server cannot be reached (" + status + ").", null);
    }

    /**
     * Only authentication, room entry and status changes move the lobby on; every other callback
     * does nothing here.
     */
    public void onMessageResponse() {
    }

    public void onPingResult() {
    }

    public void onJoined() {
    }

    public void onRoomOperation(int returnCode) {
    }

    public void onAcknowledged() {
    }

    public void onOperationResult(int returnCode) {
    }

    public void onUserListChanged() {
    }

    public void onLeftRoom() {
    }

    public void onDisconnected(int returnCode) {
    }

    public void onServerResponse() {
    }

    public void onDataReceived() {
    }

    public void onSettingChanged() {
    }

    public void onPlayerCreated() {
    }

    public void onPlayerLeft() {
    }

    public void onQueueResult() {
    }

    public void onGameCreated() {
    }

    public void onGameJoined() {
    }

    public void onPeerUpdated(int returnCode) {
    }

    public void onRecordWritten() {
    }

    public void onGameLeft() {
    }

    public void onRoomCreated() {
    }

    /**
     * Events such as 70 still reach the peer's PacketHandler through ClientCore; the lobby ignores
     * them.
     */
    public void onEvent(int code, Hashtable event) {
    }
}
