package unnamed;

import app.ui.Navigator;
import de.telbelix.neutron.client.ClientCore;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the host creates it. It holds the screens and the values they share, and runs the
 * frame thread that drives both canvases.
 */
public final class HorseRacing_M2 extends MIDlet implements Runnable {
    /** State of the menu canvas (RaceCanvas). */
    public static int screenState;
    public Display display;
    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;
    public RaceCanvas2 raceCanvas;
    public RaceCanvas menu;
    /** 0 single player, 1 multiplayer (synced races). */
    public int mode;
    /** What the sync screen does with the next answer: 0 race over, 1 odds, 2 bets, 3 scores. */
    public int syncMode;
    public String playerName = "";
    public String statsData;
    public Font font;
    public Font tableFont;
    public Font countdownFont;
    public Player music;
    public LobbyScreen lobbyScreen;
    public SyncScreen syncScreen;
    public GameClient client;
    public ScoreForm scoreForm;
    private boolean started;
    private volatile boolean running;

    protected void startApp() {
        if (started) {
            return;
        }
        started = true;
        Navigator.midlet = this;
        display = Display.getDisplay(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        tableFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        countdownFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        try {
            TextRenderer.highlightImage = Image.createImage("/text/txt6.png");
            TextRenderer.normalImage = Image.createImage("/text/txt5.png");
            music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            music.setLoopCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu = new RaceCanvas(this);
        Navigator.setFullScreen(menu);
        width = screenWidth = menu.getWidth();
        height = screenHeight = menu.getHeight();
        raceCanvas = new RaceCanvas2(this);
        Navigator.setFullScreen(raceCanvas);
        client = new GameClient(this);
        syncScreen = new SyncScreen(this);
        lobbyScreen = new LobbyScreen(this);
        scoreForm = new ScoreForm(this);
        statsData = RaceStorage.readScore();
        if (statsData.length() > 0) {
            raceCanvas.restoreData(statsData);
        }
        try {
            menu.savedCash = Integer.parseInt(RaceStorage.read(2));
        } catch (NumberFormatException e) {
        }
        Navigator.instance.start();
        screenState = 0;
        Navigator.show(display, menu);
        running = true;
        new Thread(this).start();
    }

    /** The frame thread: one frame about every 50 ms until destroyApp. */
    public void run() {
        while (running) {
            refresh();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame of whichever canvas is showing, and one step of an open multiplayer session. */
    public void refresh() {
        Displayable current = display.getCurrent();
        if (current == menu) {
            menu.tick();
        } else if (current == raceCanvas) {
            raceCanvas.repaintArea();
        }
        if (ClientCore.peer != null) {
            ClientCore.tick();
        }
    }

    /** Restarts the race clock, so the countdown waits its 15 frames. */
    public void beginRace() {
        raceCanvas.tickCount = 0;
    }

    /** Saves the cash for the next Start Game and releases both canvases' images. */
    public void cleanup() {
        RaceStorage.write(2, String.valueOf(menu.savedCash));
        menu.releaseImages();
        raceCanvas.unloadImages();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        running = false;
    }
}
