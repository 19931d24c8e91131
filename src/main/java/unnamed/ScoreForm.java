/*
 * Form that takes the player's name and then either files the balance in the local top five or
 * posts it, or just the name, to the score server. Its OK path reads selected and the menu's
 * showingPrompt flag to pick the branch, and Back returns to menu state 2. A post shows the sync
 * screen with syncMode 3, so the answer is parsed as scores there.
 */
package unnamed;

import app.ui.Navigator;
import java.util.Hashtable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The player's name for the score table: selected 0 submits the balance (or, after "No", enters
 * it in the local top five), selected 1 fetches the Global Scorecard.
 */
public final class ScoreForm extends Form implements CommandListener {
    /**
     * Set by the caller before showing; both commands reset it to 0, so a stale value never
     * survives a visit.
     */
    public int selected;
    private final HorseRacing_M2 midlet;
    private final TextField name;
    private final StringItem note = new StringItem(null, "");
    final Command ok = new Command("OK", Command.OK, 1);
    final Command back = new Command("Back", Command.BACK, 1);

    ScoreForm(HorseRacing_M2 midlet) {
        super("Score");
        this.midlet = midlet;
        // Prefilled with the last accepted name and limited to 12 characters.
        name = new TextField("Your name", midlet.playerName, 12, TextField.ANY);
        append(name);
        append(note);
        addCommand(ok);
        addCommand(back);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == back) {
            selected = 0;
            HorseRacing_M2.screenState = 2;
            Navigator.show(midlet.display, midlet.menu);
            return;
        }
        String player = name.getString().trim();
        // A blank or all-space name keeps the form up with a note, and nothing is saved or sent.
        if (player.length() == 0) {
            note.setText("Please enter your name.");
            return;
        }
        note.setText("");
        midlet.playerName = player;
        int balance = midlet.raceCanvas.balance;
        if (selected == 0 && !midlet.menu.showingPrompt) {
            insertLocal(midlet.menu, player, balance);
            HorseRacing_M2.screenState = 23;
            Navigator.show(midlet.display, midlet.menu);
        } else {
            Hashtable params = new Hashtable();
            params.put("Name", player);
            if (selected == 0) {
                // Without Score the post asks only for the table, under the player's name.
                params.put("Score", String.valueOf(balance));
            }
            midlet.syncMode = 3;
            // The sync screen goes up first; post answers on its own thread and reaches the screen
            // through callSerially.
            Navigator.show(midlet.display, midlet.syncScreen);
            midlet.client.post(params, midlet.client.address(midlet.client.host));
        }
        selected = 0;
    }

    /** Puts the entry into the local top five, ahead of the first score it reaches. */
    static void insertLocal(RaceCanvas table, String player, int score) {
        // Expects scoreValues in descending order, with at least five entries. With {500, 400,
        // 300, 200, 100} and a score of 300, i stops at 2 because ties go first. 200 and the old
        // 300 shift down one place, 100 falls off, and the result is {500, 400, 300, 300, 200}. A
        // score below all five changes nothing.
        for (int i = 0; i < 5; i++) {
            if (score >= table.scoreValues[i]) {
                for (int j = 4; j > i; j--) {
                    table.scoreNames[j] = table.scoreNames[j - 1];
                    table.scoreValues[j] = table.scoreValues[j - 1];
                }
                table.scoreNames[i] = player;
                table.scoreValues[i] = score;
                return;
            }
        }
    }
}
