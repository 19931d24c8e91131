/*
 * Draws and drives the game's front-end screens: the loading bar, intro, main menu, mode choice,
 * pause menu, the text pages, the top-five table and the score-submit prompt. All of them are
 * chosen by the shared static HorseRacing_M2.screenState, which this class and other screens both
 * read and write. tick() counts frames and asks for a repaint. paint() then draws whatever the
 * current state needs, and some states only switch state or hand the display to another screen.
 * keyPressed() moves the cursors and routes confirm, star and pound keys, and handleSelect() turns
 * a confirmed choice into a new state, a reset of the race balance, or a switch of the shown
 * Displayable.
 */
package unnamed;

import app.ui.Navigator;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas {
    /**
     * Owner that holds the display, the font, the screen size, the other screens and the shared
     * mode flag; every screen switch goes through it.
     */
    public HorseRacing_M2 midlet;
    /**
     * Slots 0-4 are the five ranked entries drawn by state 23; slot 5 holds the current player's
     * entry, filled by parseScores or by the pound key on state 13.
     */
    public String[] scoreNames;
    public int[] scoreValues;
    public int mainMenuCursor;
    /**
     * Set to 0 or 2 here; state 23 draws its table only while this is 0.
     */
    public int nextScreen;
    /**
     * 0 after the Singleplayer choice, 1 after Multiplayer; state 20 reads it on confirm to start
     * a local race or open the lobby.
     */
    public int menuChoice;
    public int frameCounter;
    /**
     * One-based page shown by drawPagedList; keys may push it to 0 or past the last page, and
     * drawPagedList clamps it back on the next paint.
     */
    public int scrollPage;
    public int pageCount;
    public int savedCash;
    /**
     * Grows by 5 on each state-0 paint; it is the width in pixels of the red bar inside a
     * 120-pixel frame, so it tops out at 120 and stays inside the byte range.
     */
    public byte loadProgress;
    public Image introImage;
    public Image loadingImage;
    public Image betImage;
    public Image buttonImage;
    public Image titleImage;
    public Image menuBackground;
    public Image pointerImage;
    public String[] mainMenuItems;
    public String[] modeItems;
    public int modeCursor;
    public String[] pauseMenuItems;
    public int pauseMenuCursor;
    public String[] textLines;
    /**
     * While true, the cursor keys and the confirm key make no change on any menu.
     */
    public boolean inputLocked;
    public boolean showingPrompt;
    /**
     * When true, state 20 hands straight back to the race screen instead of showing the intro
     * text, and the pause menu's New Game clears it.
     */
    public boolean gameInProgress;

    public RaceCanvas(HorseRacing_M2 midlet) {
        // false means key events are not suppressed, so keyPressed is called for the game keys as
        // well.
        super(false);
        this.scoreNames = new String[]{"A", "B", "C", "D", "E", "F"};
        this.scoreValues = new int[]{0, 0, 0, 0, 0, 0};
        this.mainMenuItems = new String[]{"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Pixelfin", "Exit"};
        this.pauseMenuItems = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
        this.modeItems = new String[]{"Multiplayer", "Singleplayer"};
        this.midlet = midlet;
        // All images load in one try block, so a failure leaves the failing image and every image
        // after it null.
        try {
            this.introImage = Image.createImage("/intro.png");
            this.menuBackground = Image.createImage("/menu.png");
            this.loadingImage = Image.createImage("/intro/loading.png");
            // The two arrow images are created but not stored.
            Image.createImage("/intro/arrowu.png");
            Image.createImage("/intro/arrowd.png");
            this.pointerImage = Image.createImage("/p.png");
            this.buttonImage = Image.createImage("/btns2.png");
            this.titleImage = Image.createImage("/title.png");
            this.betImage = Image.createImage("/bet.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the menu images, including the two text images held statically by TextRenderer, so
     * their memory can be reclaimed while another screen runs. introImage's neighbours
     * pointerImage and the arrow images are left alone, and reloadImages must run before the menu
     * draws text again.
     */
    public final void releaseImages() {
        this.introImage = null;
        this.menuBackground = null;
        this.loadingImage = null;
        this.buttonImage = null;
        this.titleImage = null;
        this.betImage = null;
        TextRenderer.highlightImage = null;
        TextRenderer.normalImage = null;
        System.gc();
    }

    /**
     * Frees the race screen's images first, then recreates only the images the menu states need;
     * the intro, loading and pointer images are not recreated here. Errors are printed and leave
     * the remaining images as they were.
     */
    private void reloadImages() {
        this.midlet.raceCanvas.unloadImages();
        try {
            this.menuBackground = Image.createImage("/menu.png");
            this.buttonImage = Image.createImage("/btns2.png");
            this.titleImage = Image.createImage("/title.png");
            this.betImage = Image.createImage("/bet.png");
            TextRenderer.highlightImage = Image.createImage("/text/txt6.png");
            TextRenderer.normalImage = Image.createImage("/text/txt5.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        g.setFont(this.midlet.font);
        g.setColor(0, 0, 0);
        // Clears a fixed 250x250 area first, and the states that use the full screen then paint
        // their own background over it.
        g.fillRect(0, 0, 250, 250);
        switch (HorseRacing_M2.screenState) {
            case 0:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.midlet.width, this.midlet.height);
                // State 0 shows the loading picture and the progress bar.
                g.drawImage(this.loadingImage, this.midlet.width / 2, this.midlet.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(255, 255, 255);
                g.fillRect(this.midlet.width / 2 - 60, this.midlet.height - 20, 120, 10);
                g.setColor(255, 0, 0);
                // Advances once per paint, not once per tick, so repaints that the platform merges
                // slow the bar; 24 paints take it from 0 to 120 and move on to the intro.
                this.loadProgress = (byte) (this.loadProgress + 5);
                g.fillRect(this.midlet.width / 2 - 60, this.midlet.height - 20, this.loadProgress, 10);
                g.setColor(0, 0, 0);
                g.drawRect(this.midlet.width / 2 - 60, this.midlet.height - 20, 120, 10);
                if (this.loadProgress >= 120) {
                    this.loadProgress = 0;
                    HorseRacing_M2.screenState = 1;
                    return;
                }
                return;
            case 1:
                try {
                    // The intro starts the music; a failure to start is ignored, and because this
                    // runs on every paint the start call repeats while the intro is up.
                    this.midlet.music.start();
                } catch (Exception e) {}
                g.drawImage(this.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pointerImage, this.midlet.width / 2, this.midlet.height - 10, Graphics.HCENTER | Graphics.TOP);
                return;
            case 2:
                try {
                    this.midlet.music.stop();
                } catch (Exception e2) {}
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                // Only six button slots fit, while mainMenuItems has seven entries. With the
                // cursor on 0-5 the slots show items 0-5; with it on 6 the list scrolls by one, so
                // the slots show items 1-6 and slot 5 is highlighted.
                for (int i = 0; i < 6; i++) {
                    if (this.mainMenuCursor < 6) {
                        if (i == this.mainMenuCursor) {
                            // Each slot sits 25 pixels below the last; for a height of 208, slot
                            // 0's button starts at 208/6-8+30 = 56 and its text 7 pixels lower, at
                            // 63.
                            g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 6 - 8 + (i * 25)) + 30, Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.drawText(g, this.mainMenuItems[i], this.midlet.width / 2, ((this.midlet.height / 6) - 1) + (i * 25) + 30, 20, 0, TextRenderer.highlightImage);
                        } else {
                            g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 6 - 8 + (i * 25)) + 30, Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.drawText(g, this.mainMenuItems[i], this.midlet.width / 2, ((this.midlet.height / 6) - 1) + (i * 25) + 30, 20, 0, TextRenderer.normalImage);
                        }
                    } else if (i == 5) {
                        g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 6 - 8 + (i * 25)) + 30, Graphics.HCENTER | Graphics.TOP);
                        // cursor-5 is the scroll offset, so cursor 6 maps slot 5 to item 6 (Exit).
                        TextRenderer.drawText(g, this.mainMenuItems[i + (this.mainMenuCursor - 5)], this.midlet.width / 2, ((this.midlet.height / 6) - 1) + (i * 25) + 30, 20, 0, TextRenderer.highlightImage);
                    } else {
                        g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 6 - 8 + (i * 25)) + 30, Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.drawText(g, this.mainMenuItems[i + (this.mainMenuCursor - 5)], this.midlet.width / 2, ((this.midlet.height / 6) - 1) + (i * 25) + 30, 20, 0, TextRenderer.normalImage);
                    }
                }
                // Fixed scroll markers at the top and bottom of the right edge, drawn whatever the
                // cursor position.
                TextRenderer.drawText(g, "{", this.midlet.width - 15, (this.midlet.height / 6 - 8) + 30, 20);
                TextRenderer.drawText(g, "}", this.midlet.width - 15, this.midlet.height - 15, 20);
                return;
            case 3:
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                // Mode rows are 31 pixels apart, starting 20 pixels above mid-screen; modeCursor
                // picks the highlighted one.
                for (int i1 = 0; i1 < this.modeItems.length; i1++) {
                    if (i1 == this.modeCursor) {
                        g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 2 - 8) + (i1 * 31) - 20, Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.drawText(g, this.modeItems[i1], this.midlet.width / 2, ((this.midlet.height / 2) - 1) + (i1 * 31) - 20, 20, 0, TextRenderer.highlightImage);
                    } else {
                        g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 2 - 8) + (i1 * 31) - 20, Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.drawText(g, this.modeItems[i1], this.midlet.width / 2, ((this.midlet.height / 2) - 1) + (i1 * 31) - 20, 20, 0, TextRenderer.normalImage);
                    }
                }
                return;
            case 10:
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                g.setColor(255, 0, 0);
                // State 10 waits on a plain title screen; FIRE in keyPressed moves it to the main
                // menu.
                g.drawImage(this.pointerImage, this.midlet.width / 2, this.midlet.height - 18, Graphics.HCENTER | Graphics.TOP);
                return;
            case 13:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.midlet.width, this.midlet.height);
                g.setColor(0, 0, 0);
                // The lines are rebuilt on every paint; the Yes(*) and No(#) labels match the star
                // and pound handling in keyPressed.
                this.textLines = new String[]{"Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"};
                drawPagedList(g, this.textLines, 65, 7);
                TextRenderer.drawText(g, "No(#)", this.midlet.width - 25, this.midlet.height - 15, 20);
                TextRenderer.drawText(g, "Yes(*)", 35, this.midlet.height - 15, 20);
                return;
            case 15:
                // States 15-19 draw nothing: each reloads the menu images, sets the next state and
                // label, and breaks to the menu switch after the switch.
                reloadImages();
                this.mainMenuItems[0] = "Continue";
                // The race is still on, so the first menu entry becomes Continue and the pause
                // menu (100) is shown.
                this.gameInProgress = true;
                HorseRacing_M2.screenState = 100;
                this.nextScreen = 0;
                break;
            case 16:
                reloadImages();
                this.mainMenuItems[0] = "Play Again";
                // After a finished game the first entry restarts, and state 11 waits for the score
                // prompt keys.
                HorseRacing_M2.screenState = 11;
                this.nextScreen = 0;
                break;
            case 17:
                reloadImages();
                this.nextScreen = 0;
                HorseRacing_M2.screenState = 10;
                break;
            case 18:
                reloadImages();
                this.mainMenuItems[0] = "Continue";
                this.gameInProgress = true;
                HorseRacing_M2.screenState = 13;
                this.nextScreen = 0;
                break;
            case 19:
                reloadImages();
                // Full return to a fresh main menu: singleplayer choice, mode 0 and the Start Game
                // label.
                this.menuChoice = 0;
                this.midlet.mode = 0;
                this.mainMenuItems[0] = "Start Game";
                HorseRacing_M2.screenState = 2;
                this.nextScreen = 0;
                break;
            case 20:
                // The intro text is shown only before a game starts; pressing confirm here runs
                // handleSelect's state-20 branch.
                if (!this.gameInProgress) {
                    this.textLines = new String[]{"Be the Top Dog in", "the sport of Kings,", "by placing your bets", "and competing with other", "punters from around the", "world in this fast paced", "multi-player version", "of Grey Hound racing.", "Study the class the", "current form of each dog", "before you put down", "your virtual money."};
                    g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                    drawPagedList(g, this.textLines, 80, 6);
                    g.drawImage(this.betImage, this.midlet.width / 2, this.midlet.height - 15, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
                // A game is already running: resume the race screen
                this.nextScreen = 2;
                // With no break, control falls into case 23; nextScreen is now 2, so that case
                // draws nothing.
                Navigator.show(this.midlet.display, this.midlet.raceCanvas);
            case 23:
                if (this.nextScreen == 0) {
                    g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                    // The table starts at y 85 and each row is 22 pixels below the last.
                    int yOffset = 85;
                    drawOutlinedText(g, "TOP 5", 30, 63, 255, 255, 255, 0, 0, 0);
                    drawOutlinedText(g, "Name", 75, 63, 255, 255, 255, 0, 0, 0);
                    drawOutlinedText(g, "Score", 145, 63, 255, 255, 255, 0, 0, 0);
                    // Runs length-1 times, so only slots 0-4 are listed and slot 5, the player's
                    // own entry, is not.
                    for (int i3 = 0; i3 < this.scoreValues.length - 1; i3++) {
                        g.setColor(0, 0, 0);
                        g.drawLine(10, yOffset - 3, this.midlet.width - 10, yOffset - 3);
                        // Names and numbers are drawn white with a black outline.
                        drawOutlinedText(g, new StringBuffer().append("").append(i3 + 1).toString(), 30, yOffset + 2, 255, 255, 255, 0, 0, 0);
                        drawOutlinedText(g, new StringBuffer().append("").append(this.scoreNames[i3]).toString(), 75, yOffset + 2, 255, 255, 255, 0, 0, 0);
                        drawOutlinedText(g, new StringBuffer().append("").append(this.scoreValues[i3]).toString(), 145, yOffset + 2, 255, 255, 255, 0, 0, 0);
                        yOffset = (yOffset + 20) + 2;
                    }
                    return;
                }
                return;
            case 21:
                this.textLines = new String[]{"You can choose to play", "Greyhound racing in", "either a multiplayer", "mode or as a single", "player. In each case,", "you start with $ 500", "cash and can place bets", "in $ 10 increments.", "Select and press '0'", "to study the hounds and", "their past performance.", "The odds for winning", "change with each race", "and as with greyhound", "racing, winning", "always a mixture", "skill and luck."};
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                // 17 lines at 9 per page give two pages, paged with the up and down keys.
                drawPagedList(g, this.textLines, 70, 9);
                return;
            case 24:
                this.textLines = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"};
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                drawPagedList(g, this.textLines, 65, 6);
                // Back and Continue match the pound and star handling for state 24 in keyPressed.
                TextRenderer.drawText(g, "Back", this.midlet.width - 25, this.midlet.height - 15, 20);
                TextRenderer.drawText(g, "Continue", 35, this.midlet.height - 15, 20);
                return;
            case 25:
                this.textLines = new String[]{"Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart but yet deliciously", "prepared menu of games", "@ www.pixelfin.example.", "What are you waiting for?", "Get Hooked!"};
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                drawPagedList(g, this.textLines, 65, 8);
                return;
            case 26:
                // The balance is copied into menu.savedCash before the app is destroyed.
                // Start Game can later restore it.
                this.midlet.menu.savedCash = this.midlet.raceCanvas.balance;
                // Shutdown runs in this order: owner cleanup, then destroyApp, then the Navigator
                // shutdown.
                this.midlet.cleanup();
                this.midlet.destroyApp(false);
                Navigator.shutdown();
                return;
            case 100:
                // State 100 is the pause menu; its four rows are 31 pixels apart, starting near
                // the top quarter of the screen.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.midlet.width, this.midlet.height);
                g.drawImage(this.menuBackground, this.midlet.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.titleImage, this.midlet.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
                for (int i2 = 0; i2 < this.pauseMenuItems.length; i2++) {
                    if (i2 == this.pauseMenuCursor) {
                        g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 4 - 6) + (i2 * 31) + 20, Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.drawText(g, this.pauseMenuItems[i2], this.midlet.width / 2, ((this.midlet.height / 4) + 1) + (i2 * 31) + 20, 20, 0, TextRenderer.highlightImage);
                    } else {
                        g.drawImage(this.buttonImage, this.midlet.width / 2, (this.midlet.height / 4 - 6) + (i2 * 31) + 20, Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.drawText(g, this.pauseMenuItems[i2], this.midlet.width / 2, ((this.midlet.height / 4) + 1) + (i2 * 31) + 20, 20, 0, TextRenderer.normalImage);
                    }
                }
                return;
            default:
                return;
        }
        // States 15-19 reload the menu resources and switch back to the menu screen
        Navigator.show(this.midlet.display, this.midlet.menu);
    }

    /**
     * Called once per game-loop step; frameCounter cycles through 0..100 (101 values) before the
     * repaint that drives paint.
     */
    public final void tick() {
        this.frameCounter = this.frameCounter < 100 ? this.frameCounter + 1 : 0;
        repaint();
    }

    public final void keyPressed(int keyCode) {
        Display display;
        Displayable next;
        // Other game actions fall to the raw key-code checks in default.
        switch (getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                if (!this.inputLocked) {
                    if (HorseRacing_M2.screenState == 2) {
                        // Wraps: moving up from 0 goes to the last entry, for example 0 + (7-1) =
                        // 6 on the main menu.
                        this.mainMenuCursor = this.mainMenuCursor <= 0 ? this.mainMenuCursor + (this.mainMenuItems.length - 1) : this.mainMenuCursor - 1;
                    } else if (HorseRacing_M2.screenState == 3) {
                        this.modeCursor = this.modeCursor <= 0 ? this.modeCursor + (this.modeItems.length - 1) : this.modeCursor - 1;
                    } else if (HorseRacing_M2.screenState == 100) {
                        this.pauseMenuCursor = this.pauseMenuCursor <= 0 ? this.pauseMenuCursor + (this.pauseMenuItems.length - 1) : this.pauseMenuCursor - 1;
                    }
                }
                // On the three scrolling text states, up steps back a page but never below 0.
                switch (HorseRacing_M2.screenState) {
                    case 20:
                    case 21:
                    case 25:
                        if (this.scrollPage > 0) {
                            this.scrollPage--;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case DOWN:
            case KEY_NUM8:
                if (!this.inputLocked) {
                    if (HorseRacing_M2.screenState == 2) {
                        this.mainMenuCursor = this.mainMenuCursor >= this.mainMenuItems.length - 1 ? 0 : this.mainMenuCursor + 1;
                    } else if (HorseRacing_M2.screenState == 3) {
                        this.modeCursor = this.modeCursor >= this.modeItems.length - 1 ? 0 : this.modeCursor + 1;
                    } else if (HorseRacing_M2.screenState == 100) {
                        this.pauseMenuCursor = this.pauseMenuCursor >= this.pauseMenuItems.length - 1 ? 0 : this.pauseMenuCursor + 1;
                    }
                }
                switch (HorseRacing_M2.screenState) {
                    case 20:
                    case 21:
                    case 25:
                        // No upper bound here; drawPagedList clamps the page to the page count
                        // when it next draws.
                        this.scrollPage++;
                        return;
                    default:
                        return;
                }
            case FIRE:
            case KEY_NUM5:
                if (!this.inputLocked) {
                    // States 10, 7, 13 and 11 have their own confirm handling here, and every
                    // other state goes to handleSelect. Of these four, only 10 and 11 change
                    // screen: 10 goes to the main menu and 11 to the score prompt (13). On 7 and
                    // 13 confirm does nothing.
                    if (HorseRacing_M2.screenState == 10 || HorseRacing_M2.screenState == 7 || HorseRacing_M2.screenState == 13 || HorseRacing_M2.screenState == 11) {
                        if (HorseRacing_M2.screenState == 10) {
                            HorseRacing_M2.screenState = 2;
                            display = this.midlet.display;
                            next = this.midlet.menu;
                        } else if (HorseRacing_M2.screenState == 11) {
                            HorseRacing_M2.screenState = 13;
                            display = this.midlet.display;
                            next = this.midlet.menu;
                        } else {
                            return;
                        }
                    } else {
                        handleSelect();
                        return;
                    }
                    // Leaves the switch with display and next set, so that the shared
                    // Navigator.show at the end runs.
                    break;
                }
                return;
            default:
                // The other codes are accepted as the same action as KEY_STAR.
                if (keyCode == -21 || keyCode == KEY_STAR || keyCode == 21) {
                    if (HorseRacing_M2.screenState == 13) {
                        this.showingPrompt = true;
                        Navigator.show(this.midlet.display, this.midlet.scoreForm);
                    } else if (HorseRacing_M2.screenState == 24) {
                        // The Global Scorecard Continue sets the score form's selection to 1 and
                        // moves to state 12. Since 12 is not in the list below, handleSelect then
                        // runs, which changes nothing on state 12 except resetting scrollPage and
                        // modeCursor.
                        HorseRacing_M2.screenState = 12;
                        this.midlet.scoreForm.selected = 1;
                        Navigator.show(this.midlet.display, this.midlet.scoreForm);
                    } else if (HorseRacing_M2.screenState == 11) {
                        this.showingPrompt = true;
                        Navigator.show(this.midlet.display, this.midlet.scoreForm);
                    }
                    // The prompt states stop here; in any other state star also acts as confirm.
                    if (HorseRacing_M2.screenState == 10 || HorseRacing_M2.screenState == 7 || HorseRacing_M2.screenState == 13 || HorseRacing_M2.screenState == 11) {
                        return;
                    }
                    handleSelect();
                    return;
                } else if (keyCode != -22 && keyCode != KEY_POUND && keyCode != 22) {
                    return;
                } else {
                    // Pound (No / Back) handling.
                    if (HorseRacing_M2.screenState == 13) {
                        this.showingPrompt = false;
                        // The race balance is stored in the player's slot before the check.
                        this.scoreValues[5] = this.midlet.raceCanvas.balance;
                        // The score form opens only when the balance is at least one of the five
                        // ranked scores; for example, a balance of 400 against scores of 900, 850,
                        // 800, 750 and 700 returns without opening it.
                        if (this.midlet.raceCanvas.balance < this.scoreValues[0] && this.midlet.raceCanvas.balance < this.scoreValues[1] && this.midlet.raceCanvas.balance < this.scoreValues[2] && this.midlet.raceCanvas.balance < this.scoreValues[3] && this.midlet.raceCanvas.balance < this.scoreValues[4]) {
                            return;
                        }
                        display = this.midlet.display;
                        next = this.midlet.scoreForm;
                    } else if (HorseRacing_M2.screenState == 24) {
                        HorseRacing_M2.screenState = 2;
                        display = this.midlet.display;
                        next = this.midlet.menu;
                    } else {
                        return;
                    }
                }
        }
        Navigator.show(display, next);
    }

    /**
     * Acts on the confirmed item of the current state and ends by resetting scrollPage and
     * modeCursor on every call, so text pages reopen at page 1 and the mode menu at its first row.
     */
    private void handleSelect() {
        // Confirm on the intro or on an info page (instructions, top score, about) returns to the
        // main menu.
        if (HorseRacing_M2.screenState == 1 || HorseRacing_M2.screenState == 21 || HorseRacing_M2.screenState == 23 || HorseRacing_M2.screenState == 25) {
            HorseRacing_M2.screenState = 2;
        } else if (HorseRacing_M2.screenState == 2) {
            // The first main-menu entry acts by its current label, which states 15-19 change: Play
            // Again resets the race, Start Game restores the balance, and Continue reopens the
            // race screen. Each then sets state 3 as well.
            if (this.mainMenuCursor == 0) {
                if (this.mainMenuItems[0].equals("Play Again")) {
                    this.gameInProgress = false;
                    this.midlet.raceCanvas.balance = 500;
                    this.midlet.raceCanvas.resetState();
                }
                if (this.mainMenuItems[0].equals("Start Game")) {
                    // The saved cash is used only when it is positive and differs from the current
                    // balance; for example, a saved 740 against a balance of 500 gives 740, and a
                    // saved 0 gives 500.
                    if (this.midlet.raceCanvas.balance == this.midlet.menu.savedCash || this.midlet.menu.savedCash <= 0) {
                        this.midlet.raceCanvas.balance = 500;
                    } else {
                        this.midlet.raceCanvas.balance = this.midlet.menu.savedCash;
                    }
                    this.midlet.mode = 0;
                }
                if (this.mainMenuItems[0].equals("Continue")) {
                    this.nextScreen = 2;
                    Navigator.show(this.midlet.display, this.midlet.raceCanvas);
                }
                HorseRacing_M2.screenState = 3;
            } else if (this.mainMenuCursor == 2) {
                // Only the label is toggled here; nothing in this class reads it to change the
                // sound.
                if (this.mainMenuItems[2].equals("Sound On")) {
                    this.mainMenuItems[2] = "Sound Off";
                } else if (this.mainMenuItems[2].equals("Sound Off")) {
                    this.mainMenuItems[2] = "Sound On";
                }
            } else {
                // Maps the menu entries to their screen states: 1 to 21 (instructions), 3 to 23
                // (top score), 4 to 24 (global scorecard), 5 to 25 (about) and 6 to 26 (exit).
                HorseRacing_M2.screenState = this.mainMenuCursor + 20;
            }
        } else if (HorseRacing_M2.screenState == 3) {
            switch (this.modeCursor) {
                // Multiplayer: the balance is restored as for Start Game, then the lobby opens
                // with mode 0.
                case 0:
                    this.menuChoice = 1;
                    if (this.midlet.raceCanvas.balance == this.midlet.menu.savedCash || this.midlet.menu.savedCash <= 0) {
                        this.midlet.raceCanvas.balance = 500;
                    } else {
                        this.midlet.raceCanvas.balance = this.midlet.menu.savedCash;
                    }
                    this.midlet.mode = 0;
                    Navigator.show(this.midlet.display, this.midlet.lobbyScreen);
                    break;
                case 1:
                    // Singleplayer goes through the state-20 intro text first, and a later confirm
                    // there starts the race.
                    this.menuChoice = 0;
                    HorseRacing_M2.screenState = 20;
                    Navigator.show(this.midlet.display, this.midlet.menu);
                    break;
            }
        } else if (HorseRacing_M2.screenState == 100) {
            switch (this.pauseMenuCursor) {
                case 0:
                    // Continue returns to state 20, and since gameInProgress is set, the next
                    // paint hands control back to the race screen.
                    HorseRacing_M2.screenState = 20;
                    break;
                case 1:
                    this.gameInProgress = false;
                    this.midlet.raceCanvas.balance = 500;
                    this.midlet.raceCanvas.resetState();
                    HorseRacing_M2.screenState = 20;
                    Navigator.show(this.midlet.display, this.midlet.menu);
                    break;
                case 2:
                    HorseRacing_M2.screenState = 2;
                    Navigator.show(this.midlet.display, this.midlet.menu);
                    break;
                case 3:
                    // Exit goes to state 26, which saves the balance and shuts down on the next
                    // paint.
                    HorseRacing_M2.screenState = 26;
                    break;
            }
        } else if (HorseRacing_M2.screenState == 20) {
            switch (this.menuChoice) {
                case 0:
                    // A local race is prepared on the race screen in a fixed order: reset, race
                    // setup, odds, info bar mode 1, then race screen state 2, all before it is
                    // shown.
                    this.midlet.raceCanvas.resetState();
                    this.midlet.raceCanvas.setupRace();
                    this.midlet.raceCanvas.generateOdds();
                    this.midlet.raceCanvas.infoBarState = 1;
                    this.nextScreen = 2;
                    this.midlet.raceCanvas.state = 2;
                    Navigator.show(this.midlet.display, this.midlet.raceCanvas);
                    break;
                case 1:
                    // Mode 1 marks the choice made from the intro text; menuChoice 1 came from
                    // Multiplayer, so the lobby opens again.
                    this.midlet.mode = 1;
                    Navigator.show(this.midlet.display, this.midlet.lobbyScreen);
                    break;
            }
        }
        this.scrollPage = 0;
        this.modeCursor = 0;
    }

    /**
     * Draws text with a one-pixel outline: four copies offset left, right, down and up in the
     * outline colour, then the text on top in the fill colour. Anchor 17 is TOP|HCENTER, so x is
     * the text's centre.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineR, int outlineG, int outlineB, int fillR, int fillG, int fillB) {
        g.setColor(outlineR, outlineG, outlineB);
        g.drawString(text, x - 1, y, 17);
        g.drawString(text, x + 1, y, 17);
        g.drawString(text, x, y + 1, 17);
        g.drawString(text, x, y - 1, 17);
        g.setColor(fillR, fillG, fillB);
        g.drawString(text, x, y, 17);
    }

    private void drawPagedList(Graphics g, String[] items, int startY, int itemsPerPage) {
        // A ceiling division, for example 12 lines at 6 per page give 2 pages and 17 lines at 9
        // per page give 17/9+1 = 2 pages.
        this.pageCount = items.length % itemsPerPage == 0 ? items.length / itemsPerPage : (items.length / itemsPerPage) + 1;
        if (this.scrollPage < 1) {
            this.scrollPage = 1;
        }
        if (this.scrollPage > this.pageCount) {
            this.scrollPage = this.pageCount;
        }
        // Walks the indices of the current page only, for example 9..17 for page 2 of 9, and
        // places each row 13 pixels below the last, starting from startY.
        for (int i = (this.scrollPage * itemsPerPage) - itemsPerPage; i < this.scrollPage * itemsPerPage; i++) {
            TextRenderer.drawText(g, items[i], this.midlet.width / 2, startY + (i - (this.scrollPage * itemsPerPage) + itemsPerPage) * 13, 20);
            // Setting i to 100 ends the loop at the last item, so a short final page stops early;
            // for 17 lines the second page ends at index 16.
            if (i == items.length - 1) {
                i = 100;
            }
        }
        // "{" is drawn when an earlier page exists and "}" when a later one does. Page 1 of
        // several shows only "}", the last page shows only "{", a middle page shows both, and a
        // single page shows neither.
        if (this.scrollPage != 1 || this.pageCount == 1) {
            if (this.scrollPage == this.pageCount && this.pageCount != 1) {
                TextRenderer.drawText(g, "{", this.midlet.width - 10, this.midlet.height - 25, 20);
                return;
            } else if (this.pageCount > 1) {
                TextRenderer.drawText(g, "{", this.midlet.width - 10, this.midlet.height - 25, 20);
                TextRenderer.drawText(g, "}", this.midlet.width - 10, this.midlet.height - 20, 20);
                return;
            } else {
                return;
            }
        }
        TextRenderer.drawText(g, "}", this.midlet.width - 10, this.midlet.height - 20, 20);
    }

    // Format: name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by $playerName
    public final void parseScores(String s) {
        System.out.println(new StringBuffer().append("temp ").append(s).toString());
        try {
            // Each field is cut between the first occurrences of two of the separators, so a name
            // that contains a separator shifts every field after it. For example,
            // "Ann@900/Bo*850~Cy^800(Di)750!Ed#700%Me&650$Me" gives Ann 900 through Ed 700, slot 5
            // "Me" with 650, and player name "Me".
            this.scoreNames[0] = s.substring(0, s.indexOf(64));
            this.scoreValues[0] = Integer.parseInt(s.substring(s.indexOf(64) + 1, s.indexOf(47)));
            this.scoreNames[1] = s.substring(s.indexOf(47) + 1, s.indexOf(42));
            this.scoreValues[1] = Integer.parseInt(s.substring(s.indexOf(42) + 1, s.indexOf(126)));
            this.scoreNames[2] = s.substring(s.indexOf(126) + 1, s.indexOf(94));
            this.scoreValues[2] = Integer.parseInt(s.substring(s.indexOf(94) + 1, s.indexOf(40)));
            this.scoreNames[3] = s.substring(s.indexOf(40) + 1, s.indexOf(41));
            this.scoreValues[3] = Integer.parseInt(s.substring(s.indexOf(41) + 1, s.indexOf(33)));
            this.scoreNames[4] = s.substring(s.indexOf(33) + 1, s.indexOf(35));
            this.scoreValues[4] = Integer.parseInt(s.substring(s.indexOf(35) + 1, s.indexOf(37)));
            this.scoreNames[5] = s.substring(s.indexOf(37) + 1, s.indexOf(38));
            // With a $ part, slot 5's score ends at the $ and the rest becomes the player name;
            // without one, the score runs to the end of the string.
            if (s.indexOf("$") != -1) {
                this.scoreValues[5] = Integer.parseInt(s.substring(s.indexOf(38) + 1, s.indexOf(36)));
                this.midlet.playerName = s.substring(s.indexOf(36) + 1, s.length());
            } else {
                this.scoreValues[5] = Integer.parseInt(s.substring(s.indexOf(38) + 1, s.length()));
            }
        } catch (Exception err) {
            err.printStackTrace();
            System.out.println(new StringBuffer().append("Here is an exception in reading Game settings").append(err).toString());
        }
    }
}
