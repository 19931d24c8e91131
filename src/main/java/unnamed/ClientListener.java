/*
 * Every callback ClientCore can make to the one listener it holds in ClientCore.listener.
 * LobbyScreen implements it, and the test records each call through a proxy.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every callback that ClientCore makes while it runs a multiplayer session.
 */
public interface ClientListener {
    /**
     * The tests show 0 twice for a resend, then the final status, 200 or 202, when ClientCore
     * gives up.
     */
    void onStatusChanged(int status);
    void onMessageResponse();
    void onPingResult();
    void onAuthenticated();
    void onJoined();
    void onRoomOperation(int returnCode);
    void onAcknowledged();
    void onOperationResult(int returnCode);
    void onUserListChanged();
    void onLeftRoom();
    void onRoomEntered(int returnCode, byte role);
    void onDisconnected(int returnCode);
    void onServerResponse();
    void onDataReceived();
    void onSettingChanged();
    void onPlayerCreated();
    void onPlayerLeft();
    void onQueueResult();
    void onGameCreated();
    void onGameJoined();
    void onPeerUpdated(int returnCode);
    void onRecordWritten();
    void onGameLeft();
    void onRoomCreated();
    /**
     * code is also stored in event under "Code".
     */
    void onEvent(int code, Hashtable event);
}
