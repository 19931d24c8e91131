package unnamed;

import app.ui.Navigator;
import java.util.Hashtable;
import javax.microedition.lcdui.Form;

/**
 * "Waiting for the server": shown while a post is out. On the answer it acts by midlet.syncMode:
 * 1 odds, 2 bets, 0 race over, 3 scores.
 */
public final class SyncScreen extends Form implements Runnable {
    public String message;
    /** The game's name ("Game") and the player ("Player") ride on every sync post. */
    public Hashtable params = new Hashtable();
    public GameClient client;
    public String response;
    private final HorseRacing_M2 midlet;

    SyncScreen(HorseRacing_M2 midlet) {
        super("Please wait");
        append("Waiting for the server...");
        this.midlet = midlet;
        this.client = midlet.client;
    }

    /** Acts on response; runs on the display's thread (Display.callSerially). */
    public void run() {
        RaceCanvas2 race = midlet.raceCanvas;
        String s = response;
        try {
            if (s == null) {
                throw new IllegalStateException("no answer");
            }
            switch (midlet.syncMode) {
                case 3:
                    midlet.menu.parseScores(s);
                    HorseRacing_M2.screenState = 23;
                    Navigator.show(midlet.display, midlet.menu);
                    return;
                case 1:
                    // The guest races on the host's speeds and odds; the host keeps its own.
                    if (midlet.lobbyScreen.role == 1) {
                        int[][] tables = {race.speedTable1, race.speedTable2, race.speedTable3, race.speedTable4, race.speedTable5, race.speedTable6};
                        int[] fields = fields(s, 0, 12);
                        String digits = s.substring(0, 300);
                        for (int t = 0; t < 6; t++) {
                            for (int i = 0; i < 50; i++) {
                                tables[t][i] = digits.charAt(t * 50 + i) - '0';
                            }
                        }
                        race.speedsA = digits.substring(0, 50);
                        race.speedsB = digits.substring(50, 100);
                        race.speedsC = digits.substring(100, 150);
                        race.speedsD = digits.substring(150, 200);
                        race.speedsE = digits.substring(200, 250);
                        race.speedsF = digits.substring(250, 300);
                        System.arraycopy(fields, 0, race.oddsNumerators, 0, 6);
                        System.arraycopy(fields, 6, race.oddsDenominators, 0, 6);
                    }
                    race.updateOddsLabels();
                    race.state = 2;
                    Navigator.show(midlet.display, race);
                    return;
                case 2:
                    int[] stakes = fields(s, 12, 6);
                    race.opponentStake = 0;
                    for (int i = 0; i < 6; i++) {
                        race.placedStakes[i] = stakes[i];
                        race.opponentStake += stakes[i];
                        race.opponentReturns[i] = stakes[i] > 0 ? race.oddsNumerators[i] * stakes[i] / race.oddsDenominators[i] + stakes[i] : 0;
                    }
                    race.state = 0;
                    Navigator.show(midlet.display, race);
                    return;
                case 0:
                    midlet.syncMode = 1;
                    race.setupRace();
                    race.generateOdds();
                    return;
                default:
                    return;
            }
        } catch (RuntimeException e) {
            // No answer, or one cut short: back to the main menu (out of multiplayer) with the error.
            midlet.mode = 0;
            HorseRacing_M2.screenState = 2;
            Navigator.show(midlet.display, midlet.menu);
            Navigator.showError("No valid answer from the server.", e);
        }
    }

    /**
     * Reads count numbers from the message, from field first on: field j stands between the
     * letters 'a' + j and 'a' + j + 1, after the 300 speed digits.
     */
    static int[] fields(String s, int first, int count) {
        int[] values = new int[count];
        for (int j = 0; j < count; j++) {
            char c = (char) ('a' + first + j);
            values[j] = Integer.parseInt(s.substring(s.indexOf(c, 300) + 1, s.indexOf(c + 1, 300)));
        }
        return values;
    }
}
