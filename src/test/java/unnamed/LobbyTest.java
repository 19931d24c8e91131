package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import de.telbelix.neutron.client.ClientCore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import standin.StandInServer;

public class LobbyTest {
    static HorseRacing_M2 m;

    @BeforeClass
    public static void launch() throws Exception {
        // Set before the launch so the host, and each Opponent that is passed the same user.home,
        // keep their files in an empty temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        m = Game.launch("memory");
        // FIRE works only once the intro state is reached; it leaves the intro for the main menu.
        Game.waitFor(() -> HorseRacing_M2.screenState == 1);
        Game.key(m, Game.FIRE);
    }

    @Test
    public void twoPlayersEnterOneGameAsHostAndGuestAndPingsGoOn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = StandInServer.start(0);
        String port = "" + server.getAddress().getPort();
        m.client.host = "localhost:" + port;
        // Pings every 200 ms instead of every 30 s.
        ClientCore.currentTimeout = 200;
        Game.toMainMenu(m);
        Multiplayer.enter(m);
        assertEquals(0, m.lobbyScreen.role);
        // The handler's name is the game the host created; the sync screen must carry it as its
        // Game parameter, with this MIDlet as player 0.
        String game = ClientCore.peer.handler.getName();
        assertEquals(game, m.syncScreen.params.get("Game"));
        assertEquals("0", m.syncScreen.params.get("Player"));
        List<String> lines = new ArrayList<>();
        // The Opponent joins the same server and stops at the intro text; its ROLE line shows it
        // as the second player.
        Multiplayer.opponent(lines, port, "lobby");
        assertTrue(Multiplayer.line(lines, "ROLE").startsWith("ROLE 1"));
        // The host's pings bring the event that the guest has joined.
        Game.waitFor(() -> ClientCore.peer.handler.state == 1);
        server.stop(0);
    }

    @Test
    public void unreachableServerGivesUpWithTheErrorThenMainMenu() throws Exception {
        HttpServer server = StandInServer.start(0);
        m.client.host = "localhost:" + server.getAddress().getPort();
        // Stopping the server right after it starts leaves a port where nothing listens, so every
        // request fails.
        server.stop(0);
        Game.toMainMenu(m);
        m.menu.mainMenuCursor = 0;
        Game.key(m, Game.FIRE);
        m.menu.modeCursor = 0;
        Game.key(m, Game.FIRE);
        // The lobby is shown and a request is queued once the connection attempt has begun.
        Game.waitFor(() -> m.display.getCurrent() == m.lobbyScreen && !ClientCore.pending.isEmpty());
        // Each resend waits 20 s; the test moves the clock on instead.
        while (!ClientCore.gaveUp) {
            // Moving sentTime back by more than 20 s makes the next resend due at once; the loop
            // ends when the client gives up.
            ClientCore.sentTime -= 20001;
            Thread.sleep(100);
        }
        Game.waitFor(() -> m.display.getCurrent() instanceof Alert);
        // The alert text must contain 202 somewhere after its first character.
        assertTrue(((Alert) m.display.getCurrent()).getString().indexOf("202") > 0);
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, m.display.getCurrent());
        Game.waitFor(() -> HorseRacing_M2.screenState == 2 && m.display.getCurrent() == m.menu);
        // DOWN moving the cursor to 1 shows that the main menu takes keys again after the alert.
        Game.key(m, Game.DOWN);
        assertEquals(1, m.menu.mainMenuCursor);
    }

    @Test
    public void aSecondLaunchLogsInWithTheTokenKeptFromTheFirst() throws Exception {
        HttpServer server = StandInServer.start(0);
        String port = "" + server.getAddress().getPort();
        List<String> first = new ArrayList<>();
        // Each Opponent runs to its end with file-based stores under the shared user.home, so the
        // second launch finds what the first saved.
        Multiplayer.opponent(first, port, "lobby", "file").waitFor();
        List<String> second = new ArrayList<>();
        Multiplayer.opponent(second, port, "lobby", "file").waitFor();
        // The text after TOKEN is what loadSettings returned; both runs must print the same value.
        String token = Multiplayer.line(first, "ROLE").split(" TOKEN ")[1];
        assertEquals(token, Multiplayer.line(second, "ROLE").split(" TOKEN ")[1]);
        server.stop(0);
    }
}
