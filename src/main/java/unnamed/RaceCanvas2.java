/*
 * Runs a six-runner betting and racing game on a MIDP GameCanvas, with two screens chosen by
 * state: a betting table (state 2) and a race view (state 0). On the betting table, the player
 * moves $10 steps between balance and per-runner stakes. In the race view, paint both draws and
 * advances the race, because tickCount, scroll, positions and the countdown change on every
 * unpaused repaint. keyPressed walks raceState from 0 to 4, switches screens, and posts bets
 * through the midlet's syncScreen when its mode is 1. setupRace rolls the odds and generateOdds
 * rolls the per-step speed tables, while resetState restores the per-race arrays before each new
 * round. Win and second-place counts persist through saveGame and restoreData.
 */
package unnamed;

import java.util.Random;

import app.ui.Navigator;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas2 extends GameCanvas{

    /**
     * Owning midlet; this class reads its screen size, fonts, mode, menu, display and syncScreen,
     * and writes its statsData and syncMode.
     */
    public HorseRacing_M2 midlet;
    /**
     * Counts unpaused paints; the countdown starts when it is a multiple of 15 and the speed step
     * advances when it is a multiple of 20, and resetState sets it back to 0.
     */
    public int tickCount;
    /**
     * Player money in whole dollars; stakes are taken from it at placement in $10 steps, and the
     * winner's return is added back when FIRE is pressed on the rankings screen.
     */
    public int balance;
    /**
     * Toggled by # in the race view when mode is 0; while true, paint only draws the PAUSED banner
     * and the arrow, FIRE and * handlers do nothing.
     */
    public boolean paused;
    /**
     * When true, FIRE and * do nothing; this class only reads it.
     */
    public boolean inputLocked;
    /**
     * When true, paint skips the white background clear, and the next unpaused FIRE clears it and
     * opens the menu.
     */
    public boolean showadd;
    public Random random = new Random();
    public boolean imagesLoaded;
    public int screenWidth;
    public int screenHeight;

    /**
     * Per-runner count of second places, indexed like horseNames; finishRace increments it and
     * saveGame writes it.
     */
    public int[] seconds = {0,0,0,0,0,0};
    /**
     * Per-runner count of wins, incremented for finishOrder[0] in finishRace and shown in the info
     * overlay.
     */
    public int[] wins = {0,0,0,0,0,0};

    /**
     * Nonzero makes the betting screen draw the sliding info bar; drawInfoBar sets it back to 0
     * once the bar has slid out.
     */
    public int infoBarState;
    /**
     * 1 while the info bar slides up and holds, 0 while it slides back down.
     */
    public int infoBarPhase = 1;
    /**
     * Top edge of the info bar; 204 is the hidden start, and the bar rests at 177 before sliding
     * back.
     */
    public int infoBarY = 204;
    /**
     * Frames the info bar has held at its top position; at 16 it starts sliding back.
     */
    public int infoBarTimer;
    /**
     * X of the sliding countdown digit, used only by drawCountdown; 176 is its starting point.
     */
    public int textX = 176;
    public String infoLine1 = "Select and press 0";
    public String infoLine2 = "to see dog history";
    public boolean infoBarFading;

    /**
     * Screen selector: 0 draws the race view and 2 the betting table, and with any other value
     * paint only clears to white.
     */
    public byte state;
    /**
     * Runner index i in every per-runner array here is the runner numbered i + 1 on screen.
     */
    public String[] horseNames = {"Bob","Missy","Devil","Elvis","Jack","Magic"};
    /**
     * Holds the names until updateOddsLabels replaces each entry with a "numerator/denominator"
     * string.
     */
    public String[] oddsLabels = {"Bob","Missy","Devil","Elvis","Jack","Magic"};
    /**
     * Digit strings of the six speed tables, built only in mode 1 and sent as the first part of
     * every sync message.
     */
    public String speedsA;
    public String speedsB;
    public String speedsC;
    public String speedsD;
    public String speedsE;
    public String speedsF;
    /**
     * Live per-runner stake in dollars, changed in $10 steps by UP and DOWN in bet selection mode.
     */
    public int[] stakes = {0,0,0,0,0,0};
    /**
     * Per-runner value that puts the win marker beside a runner on the rankings screen when
     * positive; resetState refills it from savedStakes.
     */
    public int[] placedStakes = {0,0,0,0,0,0};
    /**
     * Payout per runner as computed by computePayout; only the winner's entry is paid out.
     */
    public int[] returns = {0,0,0,0,0,0};
    /**
     * Shown for the winning runner on the return screen when mode is 1.
     */
    public int[] opponentReturns = {0,0,0,0,0,0};
    /**
     * Odds numerator per runner; a stake s on runner i returns s * oddsNumerators[i] /
     * oddsDenominators[i] + s.
     */
    public int[] oddsNumerators = {0,0,0,0,0,0};
    /**
     * Odds denominator per runner, set together with the numerator by the assignHorse methods; it
     * is 1, 2, 4 or 5.
     */
    public int[] oddsDenominators = {0,0,0,0,0,0};
    // Values copied back in on reset
    public int[] savedStakes = {0,0,0,0,0,0};
    /**
     * Returns restored by resetState into both returns and opponentReturns.
     */
    public int[] savedReturns = {0,0,0,0,0,0};
    public int[] savedOddsNumerators = {0,0,0,0,0,0};
    public int[] savedOddsDenominators = {0,0,0,0,0,0};
    
    // Odds Assignment Control Variables
    public int horse5Variant;
    /**
     * Roll of 0 to 5 that picks whose odds table runner 6 borrows in assignHorse6Odds.
     */
    public int horse6Roll;
    public int horse1Roll;
    public int horse2Roll;
    public int horse3Roll;
    public int horse4Roll;
    public int horse5Roll;
    
    /**
     * Races finished so far; saved after the "lv" marker by saveGame.
     */
    public int raceCount;
    /**
     * Cursor row on the betting table, 0 to 5; UP and DOWN wrap it at both ends.
     */
    public int selectedHorse;
    /**
     * Sum of all stakes, recomputed only when a bet is confirmed with FIRE, so # checks the last
     * confirmed total.
     */
    public int totalStake;
    public int opponentStake;
    /**
     * Largest entry in returns, shown as "Max Return".
     */
    public int maxReturn;
    /**
     * Race view phase: 0 countdown, 1 running, 2 photo finish, 3 rankings, 4 return summary.
     */
    public int raceState;
    /**
     * Nonzero shows the minimum bet dialog; # toggles it when nothing is staked and FIRE clears
     * it.
     */
    public int stakeWarning;
    /**
     * Nonzero shows the affirm dialog; # toggles it while in bet selection mode and FIRE clears
     * it.
     */
    public int affirmWarning;
    /**
     * Nonzero shows the runner info overlay; key 0 toggles it on the betting table.
     */
    public int helpVisible;
    /**
     * Horizontal scroll of all track art, lowered by 8 per race frame; the finish line sits at
     * scrollOffset + 2560.
     */
    public int scrollOffset;
    /**
     * Incremented once per 16 pixels of scroll and added to every minimap square's x.
     */
    public int scrollCount;
    /**
     * Largest runner x this frame; the rabbit is drawn 45 pixels ahead of it, and drawRace changes
     * how it moves runners once it passes 118.
     */
    public int leadPosition;
    /**
     * Scratch value for ranking; each find method keeps its running best position in one of these
     * fields.
     */
    public int leaderValue;
    public int secondValue;
    public int thirdValue;
    public int lastValue;
    public int minValue;
    /**
     * Per-step advance for runner 1, indexed by tickIndex; generateOdds overwrites the declared 1
     * to 50 with values from 2 to 5.
     */
    public int[] speedTable1 = {
        1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
        41,42,43,44,45,46,47,48,49,50
    };
    public int[] speedTable2 = {
        1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
        41,42,43,44,45,46,47,48,49,50
    };
    public int[] speedTable3 = {
        1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
        41,42,43,44,45,46,47,48,49,50
    };
    public int[] speedTable4 = {
        1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
        41,42,43,44,45,46,47,48,49,50
    };
    public int[] speedTable5 = {
        1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
        41,42,43,44,45,46,47,48,49,50
    };
    public int[] speedTable6 = {
        1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,
        41,42,43,44,45,46,47,48,49,50
    };
    
    /**
     * Index into the six speed tables; drawRace raises it every 20 ticks and resetState sets it
     * back to 0.
     */
    public int tickIndex;
    /**
     * False while UP and DOWN move the cursor between runners, true while they change the selected
     * runner's stake.
     */
    public boolean betSelectionMode;
    /**
     * Becomes true on the first frame any runner reaches the finish line; the next frame calls
     * finishRace instead of moving runners.
     */
    public boolean raceStarted;
    /**
     * Screen x of each runner sprite, used with the HCENTER anchor; the race ranks runners by this
     * value.
     */
    public int[] horsePositions = {0,0,0,0,0,0};
    /**
     * Fixed y of each lane, 25 pixels apart.
     */
    public int[] laneY = {15,40,65,90,115,140};
    /**
     * Minimap offset per runner, derived from horsePositions in drawRace.
     */
    public int[] trackMarkers = {0,0,0,0,0,0};
    /**
     * Selects which horseFrames array is drawn next; drawRace cycles it 1, 2, 3, 4, 6, then back
     * to 1.
     */
    public int animationPhase = 1;
    /**
     * 0 waits for the countdown to start, 1 to 3 show the digits 3, 2 and 1, and 4 starts the
     * race.
     */
    public int countdownStep;
    
    /**
     * Current per-frame advance of each runner, loaded from the speed tables.
     */
    public int[] speeds = {0,0,0,0,0,0};
    public int[] speedBuffer = {0,0,0,0,0,0};
    public int[] accelBuffer = {0,0,0,0,0,0};
    /**
     * Speeds of the previous step, kept by advanceSpeeds to measure how much each runner's speed
     * changed.
     */
    public int[] previousSpeeds = {0,0,0,0,0,0};
    /**
     * Absolute change between previous and current speed; once the leader is past x 118, this is
     * how far each runner is moved back per frame.
     */
    public int[] speedChanges = {0,0,0,0,0,0};
    
    // Saved Race State
    public int[] savedPositions = {0,0,0,0,0,0};
    public int[] savedMarkers = {0,0,0,0,0,0};
    public int[] savedLaneY = {15,40,65,90,115,140};
    public int[] savedSpeeds = {0,0,0,0,0,0};
    public int[] savedSpeedBuffer = {0,0,0,0,0,0};
    public int[] savedAccelBuffer = {0,0,0,0,0,0};
    public int[] savedPreviousSpeeds = {0,0,0,0,0,0};
    
    // Sprite Frame Arrays
    public Image[] horseFrames1;
    /**
     * Each horseFramesN array holds animation frame N for all six runners, indexed by runner;
     * frame 1 is also the countdown pose, frame 2 the photo finish pose and frame 6 the rankings
     * pose.
     */
    public Image[] horseFrames2;
    public Image[] horseFrames3;
    public Image[] horseFrames4;
    public Image[] horseFrames5;
    public Image[] horseFrames6;
    /**
     * Drawn on the top row 45 pixels ahead of the leader from raceState 1 onward.
     */
    public Image rabbitImage;
    /**
     * Portrait per runner shown in the info overlay.
     */
    public Image[] horseProfiles;
    public Image backgroundImage;
    public Image trackImage;
    public Image shadowImage;
    public Image dirtDivider;
    public Image arrowUp;
    public Image arrowDown;
    public Image arrowLeft;
    public Image horseMarker;
    public Image goMarker;
    public Image countdownOne;
    public Image countdownTwo;
    public Image countdownThree;
    public Image winMarker;
    public Image finishLineImage;
    /**
     * Last stats string built by saveGame.
     */
    public String saveData;
    
    /**
     * finishOrder[k] is the runner index that placed k + 1; it starts as 0 to 5 and finishRace
     * refills it from positions.
     */
    public int[] finishOrder;
    /**
     * Identity order copied into finishOrder by resetState, so a ranking method that finds no
     * better runner leaves that runner's slot at its index.
     */
    public int[] savedFinishOrder;

    /**
     * Passing false to GameCanvas keeps key events delivered to keyPressed; the screen size is
     * copied from the midlet once here.
     */
    public RaceCanvas2(HorseRacing_M2 midlet) {
        super(false);
        this.finishOrder = new int[]{0,1,2,3,4,5};
        this.savedFinishOrder = new int[]{0,1,2,3,4,5};
        this.midlet = midlet;
        this.screenWidth = midlet.screenWidth;
        this.screenHeight = midlet.screenHeight;
    }

    /**
     * Loads every image only while imagesLoaded is false, so repeated showNotify calls reuse the
     * images already loaded.
     */
    private void loadImages() {
        if (!imagesLoaded) {
            // Called before each load attempt, including retries after a failed load.
            Navigator.startEngine();
            try {
                this.trackImage = Image.createImage("/lu.png");
                this.dirtDivider = Image.createImage("/dd.png");
                this.shadowImage = Image.createImage("/sd.png");
                this.backgroundImage = Image.createImage("/bg.png");
                this.horseMarker = Image.createImage("/rd.png");
                this.goMarker = Image.createImage("/go.png");
                this.arrowUp = Image.createImage("/arrowu.png");
                this.arrowDown = Image.createImage("/arrowd.png");
                this.arrowLeft = Image.createImage("/arrowl.png");
                this.winMarker = Image.createImage("/arlg.png");
                this.finishLineImage = Image.createImage("/fline.png");
                
                // Creating Horse Frame Arrays
                this.horseFrames1 = new Image[6];
                this.horseFrames2 = new Image[6];
                this.horseFrames3 = new Image[6];
                this.horseFrames4 = new Image[6];
                this.horseFrames5 = new Image[6];
                this.horseFrames6 = new Image[6];
                this.horseProfiles = new Image[6];
                
                // Horse 1 - Bob Frames
                this.horseFrames1[0] = Image.createImage("/h01.png");
                this.horseFrames2[0] = Image.createImage("/h02.png");
                this.horseFrames3[0] = Image.createImage("/h03.png");
                this.horseFrames4[0] = Image.createImage("/h04.png");
                this.horseFrames5[0] = Image.createImage("/h05.png");
                this.horseFrames6[0] = Image.createImage("/h06.png");
                this.rabbitImage = Image.createImage("/rabit.png");
                
                // Horse 2 - Missy Frames
                this.horseFrames1[1] = Image.createImage("/h11.png");
                this.horseFrames2[1] = Image.createImage("/h12.png");
                this.horseFrames3[1] = Image.createImage("/h13.png");
                this.horseFrames4[1] = Image.createImage("/h14.png");
                this.horseFrames5[1] = Image.createImage("/h15.png");
                this.horseFrames6[1] = Image.createImage("/h16.png");
                
                // Horse 3 - Devil Frames
                this.horseFrames1[2] = Image.createImage("/h21.png");
                this.horseFrames2[2] = Image.createImage("/h22.png");
                this.horseFrames3[2] = Image.createImage("/h23.png");
                this.horseFrames4[2] = Image.createImage("/h24.png");
                this.horseFrames5[2] = Image.createImage("/h25.png");
                this.horseFrames6[2] = Image.createImage("/h26.png");
                
                // Horse 4 - Elvis Frames
                this.horseFrames1[3] = Image.createImage("/h31.png");
                this.horseFrames2[3] = Image.createImage("/h32.png");
                this.horseFrames3[3] = Image.createImage("/h33.png");
                this.horseFrames4[3] = Image.createImage("/h34.png");
                this.horseFrames5[3] = Image.createImage("/h35.png");
                this.horseFrames6[3] = Image.createImage("/h36.png");
                
                // Horse 5 - Jack Frames
                this.horseFrames1[4] = Image.createImage("/h41.png");
                this.horseFrames2[4] = Image.createImage("/h42.png");
                this.horseFrames3[4] = Image.createImage("/h43.png");
                this.horseFrames4[4] = Image.createImage("/h44.png");
                this.horseFrames5[4] = Image.createImage("/h45.png");
                this.horseFrames6[4] = Image.createImage("/h46.png");
                
                // Horse 6 - Magic Frames
                this.horseFrames1[5] = Image.createImage("/h51.png");
                this.horseFrames2[5] = Image.createImage("/h52.png");
                this.horseFrames3[5] = Image.createImage("/h53.png");
                this.horseFrames4[5] = Image.createImage("/h54.png");
                this.horseFrames5[5] = Image.createImage("/h55.png");
                this.horseFrames6[5] = Image.createImage("/h56.png");
                
                // Horse Profile Images
                this.horseProfiles[0] = Image.createImage("/hh1.png");
                this.horseProfiles[1] = Image.createImage("/hh2.png");
                this.horseProfiles[2] = Image.createImage("/hh3.png");
                this.horseProfiles[3] = Image.createImage("/hh4.png");
                this.horseProfiles[4] = Image.createImage("/hh5.png");
                this.horseProfiles[5] = Image.createImage("/hh6.png");
                
                this.countdownOne = Image.createImage("/1.png");
                this.countdownTwo = Image.createImage("/2.png");
                this.countdownThree = Image.createImage("/3.png");
                // Set only after every createImage succeeds, so a failure leaves it false and the
                // next showNotify tries the full set again, with images loaded earlier already
                // assigned.
                imagesLoaded = true;
            } catch (Exception e2) {
                System.out.println(new StringBuffer().append("Error in Creating").append(e2).toString());
            }
        }
    }

    /**
     * Drops the image references and clears imagesLoaded so the next showNotify loads them again;
     * the frame arrays themselves are kept and only their slots nulled.
     */
    public final void unloadImages() {
        if (imagesLoaded) {
            try {
                 // Release single images
                this.trackImage = null;
                this.shadowImage = null;
                this.dirtDivider = null;
                this.backgroundImage = null;
                this.horseMarker = null;
                this.goMarker = null;
                this.arrowUp = null;
                this.arrowDown = null;
                this.arrowLeft = null;
                this.finishLineImage = null;
                
                 // Horse Frame Cleanup for All Horses
                this.horseFrames1[0] = null;
                this.horseFrames2[0] = null;
                this.horseFrames3[0] = null;
                this.horseFrames4[0] = null;
                this.horseFrames5[0] = null;
                this.horseFrames6[0] = null;
                
                this.horseFrames1[1] = null;
                this.horseFrames2[1] = null;
                this.horseFrames3[1] = null;
                this.horseFrames4[1] = null;
                this.horseFrames5[1] = null;
                this.horseFrames6[1] = null;
                
                this.horseFrames1[2] = null;
                this.horseFrames2[2] = null;
                this.horseFrames3[2] = null;
                this.horseFrames4[2] = null;
                this.horseFrames5[2] = null;
                this.horseFrames6[2] = null;
                
                this.horseFrames1[3] = null;
                this.horseFrames2[3] = null;
                this.horseFrames3[3] = null;
                this.horseFrames4[3] = null;
                this.horseFrames5[3] = null;
                this.horseFrames6[3] = null;
                
                this.horseFrames1[4] = null;
                this.horseFrames2[4] = null;
                this.horseFrames3[4] = null;
                this.horseFrames4[4] = null;
                this.horseFrames5[4] = null;
                this.horseFrames6[4] = null;
                
                this.horseFrames1[5] = null;
                this.horseFrames2[5] = null;
                this.horseFrames3[5] = null;
                this.horseFrames4[5] = null;
                this.horseFrames5[5] = null;
                this.horseFrames6[5] = null;
                
                // Profile Image Cleanup
                this.horseProfiles[0] = null;
                this.horseProfiles[1] = null;
                this.horseProfiles[2] = null;
                this.horseProfiles[3] = null;
                this.horseProfiles[4] = null;
                this.horseProfiles[5] = null;
                
                this.countdownOne = null;
                this.countdownTwo = null;
                this.countdownThree = null;
                // Requests collection after the references are dropped.
                System.gc();
                this.imagesLoaded = false;
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Error in image loading").append(e).toString());
            }
        }
    }

    /**
     * MIDP calls this each time the canvas becomes visible, so the images are loaded lazily on
     * first show and again after unloadImages.
     */
    public final void showNotify() {
        loadImages();
    }

    // True once the sprite, shifted back by 20, reaches the finish line
    private static boolean checkOverlap(Image sprite, Image finishLine, int x, int finishX) {
        // With a 30 pixel sprite at x 2520 and the line at 2540, (2520 - 20) + 30 = 2530 is still
        // short; at x 2530 it reaches 2540 and counts as crossed.
        int width = sprite.getWidth();
        return (x - 20) + width >= finishX;
    }

    /**
     * Draws the current screen and also advances it, since tickCount, scroll, runner positions,
     * the countdown and the info bar all change here; nothing moves between repaints.
     */
    public final void paint(Graphics graphics) {
        if (!this.paused) {
            // Counted only while unpaused, so the countdown and speed steps stop during pause.
            this.tickCount++;
            // While showadd is set, whatever is already on the canvas stays under this frame's
            // drawing.
            if (!this.showadd) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            }
            // Race view: background, scrolling dirt and track rows, the finish line, a minimap,
            // then whatever raceState calls for.
            if (this.state == 0) {
                int i;
                // Anchor 17 is HCENTER|TOP, so the background is centred horizontally at the top
                // of the screen.
                graphics.drawImage(this.backgroundImage, this.screenWidth / 2, 0, 17);
                // Twenty dirt strips 174 pixels apart, shifted by scrollOffset so they scroll with
                // the track.
                for (i = 0; i < 20; i++) {
                    graphics.drawImage(this.dirtDivider, (i * 174) + this.scrollOffset, 0, 20);
                    graphics.drawImage(this.dirtDivider, (i * 174) + this.scrollOffset, 10, 20);
                }
                // The rabbit appears from raceState 1 onward, drawn before the upper track row so
                // it stays behind it.
                if (this.raceState > 0) {
                    drawRabbit(graphics);
                }
                // 150 tiles of 24 pixels give 3600 pixels of track; anchor 20 is TOP|LEFT.
                for (i = 0; i < 150; i++) {
                    graphics.drawImage(this.trackImage, (i * 24) + this.scrollOffset, 10, 20);
                }
                // The finish line sits 2560 pixels into the scrolled track; the finish check in
                // raceState 1 uses the same offset.
                graphics.drawImage(this.finishLineImage, this.scrollOffset + 2560, 10, 20);
                graphics.setColor(0, 0, 0);
                graphics.drawLine(9, 180, 9, 203);
                graphics.drawLine(25, 180, 25, 203);
                graphics.drawLine(41, 180, 41, 203);
                graphics.drawLine(57, 180, 57, 203);
                graphics.drawLine(73, 180, 73, 203);
                graphics.drawLine(89, 180, 89, 203);
                graphics.drawLine(105, 180, 105, 203);
                graphics.drawLine(121, 180, 121, 203);
                graphics.drawLine(137, 180, 137, 203);
                graphics.drawLine(153, 180, 153, 203);
                graphics.drawLine(169, 180, 169, 203);
                graphics.setColor(0, 0, 0);
                graphics.drawLine(9, 183, 169, 183);
                graphics.drawLine(9, 187, 169, 187);
                graphics.drawLine(9, 191, 169, 191);
                graphics.drawLine(9, 195, 169, 195);
                graphics.drawLine(9, 199, 169, 199);
                graphics.setColor(153, 0, 0);
                // One 4 pixel square per runner, in the same colour as its stripe on the betting
                // table, shifted by scrollCount plus that runner's trackMarkers value.
                graphics.fillRect((5 + this.scrollCount) + this.trackMarkers[0], 179, 4, 4);
                graphics.setColor(208, 187, 38);
                graphics.fillRect((5 + this.scrollCount) + this.trackMarkers[1], 183, 4, 4);
                graphics.setColor(38, 81, 208);
                graphics.fillRect((5 + this.scrollCount) + this.trackMarkers[2], 187, 4, 4);
                graphics.setColor(102, 51, 153);
                graphics.fillRect((5 + this.scrollCount) + this.trackMarkers[3], 191, 4, 4);
                graphics.setColor(208, 102, 38);
                graphics.fillRect((5 + this.scrollCount) + this.trackMarkers[4], 195, 4, 4);
                graphics.setColor(51, 196, 51);
                graphics.fillRect((5 + this.scrollCount) + this.trackMarkers[5], 199, 4, 4);
                // raceState 0 shows the countdown with runners at the start; drawCountdown itself
                // moves raceState to 1.
                if (this.raceState == 0) {
                    drawCountdown(graphics);
                    // The lower track row is drawn after the runners so it overlaps their lanes.
                    for (i = 0; i < 150; i++) {
                        graphics.drawImage(this.trackImage, (i * 24) + this.scrollOffset, 153, 20);
                    }
                } else if (this.raceState == 1) {
                    // Every runner is tested against the finish line each frame, using the width
                    // of horseFrames1[1] for all of them.
                    if (!this.raceStarted) {
                        for (i = 0; i < this.horsePositions.length; i++) {
                            this.raceStarted |= checkOverlap(this.horseFrames1[1], this.finishLineImage, this.horsePositions[i], this.scrollOffset + 2560);
                        }
                        drawRace(graphics);
                        for (i = 0; i < 150; i++) {
                            graphics.drawImage(this.trackImage, (i * 24) + this.scrollOffset, 153, 20);
                        }
                    } else {
                        // On the frame after a crossing, the finish order is computed instead of
                        // drawing runners, and raceState moves to 2.
                        finishRace();
                    }
                } else if (this.raceState == 2) {
                    drawPhotoFinish(graphics);
                } else if (this.raceState == 3) {
                    // Rankings: runners are shown frozen in frame 6 with the results table on top.
                    for (i = 0; i < this.oddsNumerators.length; i++) {
                        graphics.drawImage(this.horseFrames6[i], this.horsePositions[i], this.laneY[i], 17);
                    }
                    for (i = 0; i < 150; i++) {
                        graphics.drawImage(this.trackImage, (i * 24) + this.scrollOffset, 153, 20);
                    }
                    drawRankings(graphics);
                } else if (this.raceState == 4) {
                    // Return summary: runners in frame 2 are drawn first, and drawReturnScreen
                    // then fills the whole screen over them.
                    for (i = 0; i < this.oddsNumerators.length; i++) {
                        graphics.drawImage(this.horseFrames2[i], this.horsePositions[i], this.laneY[i], 17);
                    }
                    drawReturnScreen(graphics);
                }
            }
            // Betting table: balance header, then rows starting at screenHeight / 6 + 7, 20 pixels
            // apart; with a 208 pixel screen the first row is at 41.
            if (this.state == 2) {
                graphics.setColor(160, 220, 117);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(246, 248, 88);
                graphics.fillRect(2, 3, this.screenWidth - 4, 15);
                graphics.setColor(11, 90, 36);
                // The header shows the balance after stakes are taken, since stakes are deducted
                // as they are placed.
                graphics.drawString(new StringBuffer().append("Balance: $").append(this.balance).toString(), 4, 1, 20);
                graphics.fillRect(13, 24, this.screenWidth - 15, 13);
                graphics.setColor(0, 0, 0);
                // The table body is 123 pixels tall, enough for six 20 pixel rows plus border.
                graphics.fillRect(0, (this.screenHeight / 6) + 5, this.screenWidth, 123);
                graphics.setColor(255, 255, 234);
                graphics.fillRect(2, (this.screenHeight / 6) + 7, this.screenWidth - 4, 118);
                graphics.setColor(242, 248, 241);
                graphics.fillRect(13, (this.screenHeight / 6) + 7, 50, 118);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(96, (this.screenHeight / 6) + 7, 40, 118);
                graphics.setFont(this.midlet.tableFont);
                graphics.setColor(255, 255, 255);
                graphics.drawString("Name", 15, 21, 20);
                graphics.drawString("Odds", 65, 21, 20);
                graphics.drawString("Stake", 98, 21, 20);
                graphics.drawString("Return", 138, 21, 20);
                graphics.setColor(153, 0, 0);
                // Colour stripes on the left identify each runner, matching the minimap and
                // countdown colours.
                graphics.fillRect(2, (this.screenHeight / 6) + 6, 11, 19);
                graphics.setColor(208, 187, 38);
                graphics.fillRect(2, (this.screenHeight / 6) + 26, 11, 19);
                graphics.setColor(38, 81, 208);
                graphics.fillRect(2, (this.screenHeight / 6) + 46, 11, 19);
                graphics.setColor(102, 51, 153);
                graphics.fillRect(2, (this.screenHeight / 6) + 66, 11, 19);
                graphics.setColor(208, 102, 38);
                graphics.fillRect(2, (this.screenHeight / 6) + 86, 11, 19);
                graphics.setColor(51, 196, 51);
                graphics.fillRect(2, (this.screenHeight / 6) + 106, 11, 19);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, (this.screenHeight / 6) + 126, this.screenWidth, (this.screenHeight - (this.screenHeight / 6)) - 127);
                graphics.setColor(255, 255, 234);
                graphics.fillRect(2, (this.screenHeight / 6) + 128, this.screenWidth - 4, ((this.screenHeight - (this.screenHeight / 6)) - 128) - 3);
                // Browsing mode: the selected row is highlighted green; otherwise each row draws
                // number, name, odds, stake and return.
                if (!this.betSelectionMode) {
                    for (int i2 = 0; i2 < this.horseNames.length; i2++) {
                        if (i2 == this.selectedHorse) {
                            graphics.setColor(0, 255, 0);
                            graphics.fillRect(14, ((this.screenHeight / 6) + 7) + (i2 * 20), this.screenWidth - 16, 18);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString(new StringBuffer().append("").append(i2 + 1).toString(), 4, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString(this.horseNames[i2], 15, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.fillRect(2, (this.screenHeight / 6) + 25 + (i2 * 20), this.screenWidth - 4, 2);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString(new StringBuffer().append("").append(this.stakes[i2]).toString(), 98, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.returns[i2]).toString(), 138, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.oddsLabels[i2]).toString(), 65, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                        } else {
                            graphics.setColor(255, 255, 255);
                            graphics.drawString(new StringBuffer().append("").append(i2 + 1).toString(), 4, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString(this.horseNames[i2], 15, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.fillRect(2, (this.screenHeight / 6) + 25 + (i2 * 20), this.screenWidth - 4, 2);
                            graphics.drawString(new StringBuffer().append("").append(this.stakes[i2]).toString(), 98, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.returns[i2]).toString(), 138, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.oddsLabels[i2]).toString(), 65, (this.screenHeight / 6) + 7 + (i2 * 20), 20);
                        }
                    }
                } else {
                    // Selection mode also marks the stake cell of the selected row yellow and
                    // draws the stake in red.
                    for (int i3 = 0; i3 < this.horseNames.length; i3++) {
                        if (i3 == this.selectedHorse) {
                            graphics.setColor(0, 255, 0);
                            graphics.fillRect(14, ((this.screenHeight / 6) + 7) + (i3 * 20), this.screenWidth - 16, 18);
                            graphics.setColor(255, 255, 0);
                            graphics.fillRect(97, ((this.screenHeight / 6) + 7) + (i3 * 20), 39, 18);
                            // The arrows show which moves keyPressed allows: down only with a
                            // positive stake, up only when the balance still covers another $10.
                            if (this.stakes[i3] > 0) {
                                graphics.drawImage(this.arrowDown, 131, (((this.screenHeight / 6) + 7) + (i3 * 20)) + 12, 17);
                            }
                            if (this.balance >= 10) {
                                graphics.drawImage(this.arrowUp, 131, (((this.screenHeight / 6) + 7) + (i3 * 20)) + 2, 17);
                            }
                            graphics.setColor(255, 255, 255);
                            graphics.drawString(new StringBuffer().append("").append(i3 + 1).toString(), 4, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString(this.horseNames[i3], 15, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.fillRect(2, (this.screenHeight / 6) + 25 + (i3 * 20), this.screenWidth - 4, 2);
                            graphics.setColor(255, 0, 0);
                            graphics.drawString(new StringBuffer().append("").append(this.stakes[i3]).toString(), 98, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString(new StringBuffer().append("").append(this.returns[i3]).toString(), 138, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.oddsLabels[i3]).toString(), 65, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                        } else {
                            graphics.setColor(255, 255, 255);
                            graphics.drawString(new StringBuffer().append("").append(i3 + 1).toString(), 4, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString(this.horseNames[i3], 15, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.fillRect(2, (this.screenHeight / 6) + 25 + (i3 * 20), this.screenWidth - 4, 2);
                            graphics.drawString(new StringBuffer().append("").append(this.stakes[i3]).toString(), 98, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.returns[i3]).toString(), 138, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                            graphics.drawString(new StringBuffer().append("").append(this.oddsLabels[i3]).toString(), 65, (this.screenHeight / 6) + 7 + (i3 * 20), 20);
                        }
                    }
                }
                // Column rules separate number, name, odds, stake and return columns.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(13, (this.screenHeight / 6) + 7, 1, 118);
                graphics.fillRect(63, (this.screenHeight / 6) + 7, 1, 118);
                graphics.fillRect(96, (this.screenHeight / 6) + 7, 1, 118);
                graphics.fillRect(136, (this.screenHeight / 6) + 7, 1, 118);
                graphics.setColor(11, 90, 36);
                graphics.drawString("Total Stake:", 3, (this.screenHeight / 6) + 126, 20);
                graphics.drawString("Max Return:", this.screenWidth / 2, (this.screenHeight / 6) + 126, 20);
                // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, placing the two soft labels in
                // the lower corners.
                graphics.drawString("Bet(#)", this.screenWidth - 2, this.screenHeight - 2, 40);
                graphics.drawString("Save(*)", 2, this.screenHeight - 2, 36);
                graphics.setColor(0, 0, 0);
                graphics.drawString(new StringBuffer().append("$").append(this.totalStake).toString(), 3, (this.screenHeight / 6) + 140, 20);
                graphics.drawString(new StringBuffer().append("$").append(this.maxReturn).toString(), this.screenWidth / 2, (this.screenHeight / 6) + 140, 20);
                // Overlays are drawn last in this order, so a later one covers an earlier one
                // where they overlap.
                if (this.stakeWarning > 0) {
                    drawMinBetDialog(graphics);
                }
                if (this.affirmWarning > 0) {
                    drawAffirmDialog(graphics);
                }
                if (this.helpVisible > 0) {
                    drawHorseInfo(graphics);
                }
                if (this.infoBarState > 0) {
                    drawInfoBar(graphics);
                }
            }
        } else {
            // When paused, no game state advances; only a banner is drawn over the previous frame.
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, (this.screenHeight / 2) - 10, this.screenWidth, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawString("PAUSED", this.screenWidth / 2, (this.screenHeight / 2) - 7, 17);
        }
    }

    /**
     * The default branch checks raw key codes instead of game actions.
     */
    public final void keyPressed(int keyCode) {
        // Game actions decide the first three groups; keys that map to none of them fall to the
        // default branch.
        switch (getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                // Any open dialog or overlay, or pause, blocks cursor and stake changes.
                if ((this.paused || this.stakeWarning != 0 || this.affirmWarning != 0) || this.helpVisible != 0) {
                    return;
                }
                if (this.state == 2 && !this.betSelectionMode) {
                    // At row 0, adding length - 1 wraps the cursor to the last row, 5.
                    if (this.selectedHorse <= 0) {
                        this.selectedHorse += this.horseNames.length - 1;
                        return;
                    } else {
                        this.selectedHorse = this.selectedHorse - 1;
                        return;
                    }
                } else if (this.state == 2 && this.betSelectionMode && this.balance >= 10) {
                    this.balance -= 10;
                    this.stakes[this.selectedHorse] = this.stakes[this.selectedHorse] + 10;
                    return;
                } else {
                    return;
                }
            case DOWN:
            case KEY_NUM8:
                if ((this.paused || this.stakeWarning != 0 || this.affirmWarning != 0) || this.helpVisible != 0) {
                    return;
                }
                if (this.state == 2 && !this.betSelectionMode) {
                    // At the last row the cursor wraps back to 0.
                    if (this.selectedHorse >= this.horseNames.length - 1) {
                        this.selectedHorse = 0;
                        return;
                    } else {
                        this.selectedHorse = this.selectedHorse + 1;
                        return;
                    }
                } else if (this.state == 2 && this.betSelectionMode && this.stakes[this.selectedHorse] > 0) {
                    this.balance += 10;
                    this.stakes[this.selectedHorse] = this.stakes[this.selectedHorse] - 10;
                    return;
                } else {
                    return;
                }
            case FIRE:
            case KEY_NUM5:
                // FIRE walks the race view forward, or toggles bet selection on the betting table.
                if (!(this.paused || this.inputLocked)) {
                    switch (this.state) {
                        case 0:
                            // Photo finish goes to rankings, and rankings go to the return
                            // summary.
                            if (this.raceState == 2) {
                                this.raceState = 3;
                            } else if (this.raceState == 3) {
                                // Only the winning runner's return is paid; stakes on other
                                // runners are already gone from the balance.
                                this.balance += this.returns[this.finishOrder[0]];
                                this.raceState = 4;
                            } else if (this.raceState == 4) {
                                // With money left, a new betting round starts: locally when
                                // mode is 0, or through syncScreen when it is 1.
                                if (this.balance > 0) {
                                    switch (this.midlet.mode) {
                                        case 0:
                                            // resetState clears the race and rolls odds, setupRace
                                            // rolls them again, and generateOdds fills new speed
                                            // tables before the betting table is shown.
                                            resetState();
                                            setupRace();
                                            generateOdds();
                                            this.state = 2;
                                            break;
                                        case 1:
                                            this.midlet.syncMode = 0;
                                            // Sync message layout: the six speed strings,
                                            // numerators tagged a to f, denominators g to l,
                                            // stakes m to r, ended by s.
                                            this.midlet.syncScreen.message = this.speedsA + this.speedsB + this.speedsC + this.speedsD + this.speedsE + this.speedsF
                                                    + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5]
                                                    + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5]
                                                    + "m" + this.stakes[0] + "n" + this.stakes[1] + "o" + this.stakes[2] + "p" + this.stakes[3] + "q" + this.stakes[4] + "r" + this.stakes[5] + "s";
                                            this.midlet.syncScreen.params.put("Data", this.midlet.syncScreen.message);
                                            this.midlet.syncScreen.client.post(this.midlet.syncScreen.params, this.midlet.syncScreen.client.address(this.midlet.syncScreen.client.host));
                                            // The round is reset locally after posting, and the
                                            // next screen comes from syncScreen.
                                            resetState();
                                            Navigator.show(this.midlet.display, this.midlet.syncScreen);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // With no money left, the synced response is dropped, mode
                                    // goes back to 0, and the menu is shown.
                                    this.midlet.syncScreen.response = null;
                                    this.midlet.mode = 0;
                                    showMenu();
                                }
                                // Stats are saved at the end of every round, whichever branch ran.
                                saveGame();
                            }
                            break;
                        case 2:
                            // With no dialog or overlay open, the first FIRE enters bet selection
                            // and the second confirms.
                            if (this.stakeWarning == 0 && this.affirmWarning == 0 && this.helpVisible == 0) {
                                if (!this.betSelectionMode) {
                                    this.betSelectionMode = true;
                                    break;
                                }
                                // The total is recomputed from all six stakes at confirmation;
                                // this is the value # checks before a race.
                                this.totalStake = ((((this.stakes[0] + this.stakes[1]) + this.stakes[2]) + this.stakes[3]) + this.stakes[4]) + this.stakes[5];
                                // Only the selected runner's return is recomputed, so each
                                // runner's row updates when a bet on it is confirmed.
                                computePayout();
                                this.betSelectionMode = false;
                                break;
                            }
                            // With a dialog open, FIRE only dismisses the two warnings; the info
                            // overlay stays until 0 or # closes it.
                            this.stakeWarning = 0;
                            this.affirmWarning = 0;
                            break;
                        default:
                            break;
                    }
                }
                // Runs after the state handling for any unpaused FIRE while showadd is set.
                if (!this.paused && this.showadd) {
                    this.showadd = false;
                    showMenu();
                    return;
                }
                return;
            default:
                // 0 opens or closes the runner info overlay on the betting table.
                if (keyCode == KEY_NUM0 && !this.paused && this.state == 2) {
                    this.helpVisible = this.helpVisible == 0 ? 1 : 0;
                }
                // "*" opens the menu with screenState 18 from the betting screen or 15 from the
                // race, and only when mode is 0.
                if (keyCode == KEY_STAR || keyCode == -21 || keyCode == 21) {
                    if (!(this.paused || this.inputLocked)) {
                        if (this.midlet.mode == 0) {
                            if (this.state == 2 && !this.betSelectionMode && this.stakeWarning == 0) {
                                HorseRacing_M2.screenState = 18;
                                Navigator.show(this.midlet.display, this.midlet.menu);
                            }
                            if (this.state == 0) {
                                HorseRacing_M2.screenState = 15;
                                Navigator.show(this.midlet.display, this.midlet.menu);
                            }
                        }
                    }
                }
                // # pauses or resumes the race view in mode 0; on the betting table it starts the
                // race, or shows a warning.
                if (keyCode == KEY_POUND || keyCode == -22 || keyCode == 22) {
                    if (this.state == 0) {
                        if (this.midlet.mode == 0) {
                            this.paused = !this.paused;
                            repaint();
                            return;
                        }
                        return;
                    } else if (this.state != 2) {
                        return;
                    } else {
                        // # starts a race only when not in bet selection mode and a confirmed
                        // total is above 0.
                        if (this.betSelectionMode || this.totalStake <= 0) {
                            // With nothing confirmed, # opens the minimum bet dialog, or closes it
                            // if it is already open.
                            if (!this.betSelectionMode && this.totalStake == 0) {
                                this.stakeWarning = this.stakeWarning == 1 ? 0 : 1;
                            }
                        } else {
                            this.midlet.menu.midlet = this.midlet.client.owner;
                            this.midlet.beginRace();
                            // With mode 0 the race runs locally at once. With 1 the bet is
                            // posted and syncScreen is shown, and state is not changed here.
                            switch (this.midlet.mode) {
                                case 0:
                                    this.state = 0;
                                    break;
                                case 1:
                                    this.midlet.syncMode = 2;
                                    this.midlet.syncScreen.message = this.speedsA + this.speedsB + this.speedsC + this.speedsD + this.speedsE + this.speedsF
                                            + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5]
                                            + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5]
                                            + "m" + this.stakes[0] + "n" + this.stakes[1] + "o" + this.stakes[2] + "p" + this.stakes[3] + "q" + this.stakes[4] + "r" + this.stakes[5] + "s";
                                    this.midlet.syncScreen.params.put("Data", this.midlet.syncScreen.message);
                                    this.midlet.syncScreen.client.post(this.midlet.syncScreen.params, this.midlet.syncScreen.client.address(this.midlet.syncScreen.client.host));
                                    Navigator.show(this.midlet.display, this.midlet.syncScreen);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // While a bet is still being edited, # toggles the affirm dialog instead
                        // of starting.
                        if (this.betSelectionMode) {
                            this.affirmWarning = this.affirmWarning == 1 ? 0 : 1;
                        }
                        // # also closes the runner info overlay.
                        if (this.helpVisible == 1) {
                            this.helpVisible = 0;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Animates the info bar over repeated paints: it slides up 3 pixels per frame, holds for 16
     * frames, then slides down and switches itself off.
     */
    private void drawInfoBar(Graphics graphics) {
        if (this.infoBarPhase == 1) {
            // From 204 the bar moves up 3 pixels per frame, 9 times, and stops at 177, the first
            // value below 178.
            if (this.infoBarY >= 178) {
                this.infoBarY -= 3;
            }
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, this.infoBarY, 176, 30);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.infoLine1, this.midlet.screenWidth / 2, (2 + this.infoBarY) - 3, 17);
            graphics.drawString(this.infoLine2, this.midlet.screenWidth / 2, (16 + this.infoBarY) - 3, 17);
            // The hold timer runs only at exactly 177; after 16 held frames the slide-out starts
            // in this same paint.
            if (this.infoBarY == 177) {
                if (this.infoBarTimer <= 15) {
                    this.infoBarTimer++;
                }
                if (this.infoBarTimer == 16) {
                    this.infoBarPhase = 0;
                    this.infoBarFading = true;
                }
            }
        }
        // Sliding down from 177 reaches 204 after 9 steps, which resets the bar for its next
        // showing.
        if (this.infoBarPhase == 0 && this.infoBarFading) {
            this.infoBarTimer = 0;
            if (this.infoBarY <= 206) {
                this.infoBarY += 3;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.infoBarY, 176, 30);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.infoLine1, this.midlet.screenWidth / 2, (2 + this.infoBarY) - 3, 17);
                graphics.drawString(this.infoLine2, this.midlet.screenWidth / 2, (16 + this.infoBarY) - 3, 17);
            }
            if (this.infoBarY == 204) {
                this.infoBarFading = false;
                this.infoBarState = 0;
                this.infoBarPhase = 1;
            }
        }
    }

    /**
     * Fixed-position dialog; FIRE closes it through stakeWarning.
     */
    private void drawMinBetDialog(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(14, 43, 148, 104);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(16, 45, 144, 100);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(16, 60, 144, 85);
        graphics.drawString("MINIMUM BET LIMIT", 20, 44, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Insufficient bet amount.", this.screenWidth / 2, 68, 17);
        graphics.drawString("Your bet must be greater", this.screenWidth / 2, 83, 17);
        graphics.drawString("than the minimum bet", this.screenWidth / 2, 98, 17);
        graphics.drawString("amount of 10", this.screenWidth / 2, 113, 17);
        graphics.drawImage(this.midlet.menu.buttonImage, this.midlet.screenWidth / 2, 133, 17);
    }

    /**
     * Redraws the whole scene 18 pixels lower, with runners in frame 2 and the finish line placed
     * at the winner.
     */
    private void drawPhotoFinish(Graphics graphics) {
        graphics.drawImage(this.backgroundImage, this.screenWidth / 2, 18, 17);
        for (int i = 0; i < 20; i++) {
            graphics.drawImage(this.dirtDivider, (i * 176) + this.scrollOffset, 18, 20);
            graphics.drawImage(this.dirtDivider, (i * 176) + this.scrollOffset, 28, 20);
        }
        for (int i = 0; i < 150; i++) {
            graphics.drawImage(this.trackImage, (i * 24) + this.scrollOffset, 28, 20);
        }
        for (int i = 0; i < this.oddsNumerators.length; i++) {
            graphics.drawImage(this.horseFrames2[i], this.horsePositions[i], this.laneY[i] + 18, 17);
        }
        // The finish line is drawn 15 pixels right of the winner's x rather than at its track
        // position.
        graphics.drawImage(this.finishLineImage, this.horsePositions[this.finishOrder[0]] + 15, 28, 20);
        for (int i = 0; i < 150; i++) {
            graphics.drawImage(this.trackImage, (i * 24) + this.scrollOffset, 171, 20);
        }
        // White strips mask the screen edges, leaving a framed photo under the title bar.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 25);
        graphics.fillRect(0, 203, 176, 5);
        graphics.fillRect(0, 0, 5, 208);
        graphics.fillRect(171, 0, 5, 208);
        graphics.fillRect(4, 185, 168, 26);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(4, 4, 168, 15);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(0, 206, 176, 2);
        graphics.fillRect(0, 0, 2, 208);
        graphics.fillRect(174, 0, 2, 208);
        graphics.fillRect(0, 0, 206, 2);
        graphics.setColor(255, 255, 255);
        graphics.drawString("PHOTO FINISH", 6, 4, 20);
        graphics.drawImage(this.midlet.menu.buttonImage, this.midlet.screenWidth / 2, 195, 17);
    }

    /**
     * When mode is 1, the opponent's stake and return on the winner are shown above the
     * player's own.
     */
    private void drawReturnScreen(Graphics graphics) {
        // Covers the whole screen; the return shown is the one for finishOrder[0], 0 when nothing
        // was staked on the winner.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(2, 22, this.screenWidth - 4, this.screenHeight - 26);
        graphics.drawString("Return", 4, 2, 20);
        graphics.setColor(0, 0, 0);
        if (this.midlet.mode == 1) {
            graphics.drawString("Opponent stake:", this.screenWidth / 2, (this.screenHeight / 2) - 64, 17);
            graphics.drawString(new StringBuffer().append("").append(this.opponentStake).toString(), this.screenWidth / 2, (this.screenHeight / 2) - 46, 17);
            graphics.drawString("Opponent Return:", this.screenWidth / 2, (this.screenHeight / 2) - 28, 17);
            graphics.drawString(new StringBuffer().append("").append(this.opponentReturns[this.finishOrder[0]]).toString(), this.screenWidth / 2, (this.screenHeight / 2) - 10, 17);
            graphics.drawString("Your stake:", this.screenWidth / 2, (this.screenHeight / 2) + 10, 17);
            graphics.drawString(new StringBuffer().append("").append(this.totalStake).toString(), this.screenWidth / 2, (this.screenHeight / 2) + 28, 17);
            graphics.drawString("Your Return: ", this.screenWidth / 2, (this.screenHeight / 2) + 46, 17);
            graphics.drawString(new StringBuffer().append("").append(this.returns[this.finishOrder[0]]).toString(), this.screenWidth / 2, (this.screenHeight / 2) + 64, 17);
        } else {
            graphics.drawString("Your stake:", this.screenWidth / 2, (this.screenHeight / 2) - 27, 17);
            graphics.drawString(new StringBuffer().append("").append(this.totalStake).toString(), this.screenWidth / 2, (this.screenHeight / 2) - 9, 17);
            graphics.drawString("Your Return: ", this.screenWidth / 2, (this.screenHeight / 2) + 9, 17);
            graphics.drawString(new StringBuffer().append("").append(this.returns[this.finishOrder[0]]).toString(), this.screenWidth / 2, (this.screenHeight / 2) + 27, 17);
        }
        graphics.drawImage(this.midlet.menu.buttonImage, this.midlet.screenWidth / 2, this.screenHeight - 15, 33);
    }

    /**
     * Results table drawn over the frozen race, one row per place.
     */
    private void drawRankings(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(12, 23, 152, 140);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(14, 25, 148, 136);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(14, 40, 148, 121);
        graphics.drawString("Rank", 28, 23, 20);
        graphics.drawString("Name", 65, 23, 20);
        graphics.drawString("Number", 110, 23, 20);
        graphics.setColor(153, 0, 0);
        // Colour stripes here follow runner numbers 1 to 6 in fixed rows, not the ranked order.
        graphics.fillRect(118, (this.screenHeight / 6) + 6, 11, 19);
        graphics.setColor(208, 187, 38);
        graphics.fillRect(118, (this.screenHeight / 6) + 26, 11, 19);
        graphics.setColor(38, 81, 208);
        graphics.fillRect(118, (this.screenHeight / 6) + 46, 11, 19);
        graphics.setColor(102, 51, 153);
        graphics.fillRect(118, (this.screenHeight / 6) + 66, 11, 19);
        graphics.setColor(208, 102, 38);
        graphics.fillRect(118, (this.screenHeight / 6) + 86, 11, 19);
        graphics.setColor(51, 196, 51);
        graphics.fillRect(118, (this.screenHeight / 6) + 106, 11, 19);
        // Row i shows place i + 1, the name and number of runner finishOrder[i], and markers for
        // that runner.
        for (int i = 0; i < this.finishOrder.length; i++) {
            graphics.setColor(0, 0, 0);
            graphics.drawString(new StringBuffer().append("").append(i + 1).toString(), 38, (this.screenHeight / 6) + 7 + (i * 20), 20);
            graphics.drawString(new StringBuffer().append("").append(this.finishOrder[i] + 1).toString(), 120, (this.screenHeight / 6) + 7 + (i * 20), 20);
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.horseNames[this.finishOrder[i]], 65, (this.screenHeight / 6) + 7 + (i * 20), 20);
            graphics.fillRect(14, (this.screenHeight / 6) + 25 + (i * 20), 134, 2);
            // arrowLeft marks runners the player staked on, and winMarker marks runners with a
            // positive placedStakes.
            if (this.stakes[this.finishOrder[i]] > 0) {
                graphics.drawImage(this.arrowLeft, 140, (((this.screenHeight / 6) + 7) + (i * 20)) + 4, 20);
            }
            if (this.placedStakes[this.finishOrder[i]] > 0) {
                graphics.drawImage(this.winMarker, 145, (((this.screenHeight / 6) + 7) + (i * 20)) + 4, 20);
            }
        }
        graphics.drawImage(this.midlet.menu.buttonImage, this.midlet.screenWidth / 2, (this.screenHeight / 6) + 130, 17);
    }

    /**
     * Overlay for the selected runner: portrait, fixed text, then its wins, second places and the
     * shared race count.
     */
    private void drawHorseInfo(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(3, 23, 170, 160);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(5, 25, 166, 156);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(5, 40, 166, 141);
        graphics.drawString(new StringBuffer().append("").append(this.horseNames[this.selectedHorse]).toString(), 7, 23, 20);
        graphics.setColor(0, 0, 0);
        // The fixed text is chosen by cursor row, so it always matches horseNames[selectedHorse].
        switch (this.selectedHorse) {
            case 0:
                graphics.drawImage(this.horseProfiles[0], 150, 24, 20);
                TextRenderer.drawText(graphics, "An A3 class hound with a", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "string of wins under its", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "belt including a notable", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "sprint from 20 lengths", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "behind the leader", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "in the closing stage", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 1:
                graphics.drawImage(this.horseProfiles[1], 150, 24, 20);
                TextRenderer.drawText(graphics, "Trained by Charles Hister,", this.midlet.screenWidth / 2, 55, 20);
                TextRenderer.drawText(graphics, "Missy was the winner at", this.midlet.screenWidth / 2, 65, 20);
                TextRenderer.drawText(graphics, "the Scottish Derby with", this.midlet.screenWidth / 2, 75, 20);
                TextRenderer.drawText(graphics, "a follow through win at", this.midlet.screenWidth / 2, 85, 20);
                TextRenderer.drawText(graphics, "the English Derby.", this.midlet.screenWidth / 2, 95, 20);
                break;
            case 2:
                graphics.drawImage(this.horseProfiles[2], 150, 24, 20);
                TextRenderer.drawText(graphics, "Devil is a member of the", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "litter by Paul Hardcastle", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "out of last years derby", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "winner Seude Bun and has", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "been showing", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "good form recently", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 3:
                graphics.drawImage(this.horseProfiles[3], 150, 24, 20);
                TextRenderer.drawText(graphics, "In 2003, achieved what is", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "the ultimate in modern", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "day racing by winning the", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "'impossible' Derby treble,", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "namely the Scottish,", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "English and Irish versions.", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 4:
                graphics.drawImage(this.horseProfiles[4], 150, 24, 20);
                TextRenderer.drawText(graphics, "All of Jack's wins have", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "been in the open races.", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "He has had a break last", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "season, but is back this", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "season as looks", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "as good as ever.", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 5:
                graphics.drawImage(this.horseProfiles[5], 150, 24, 20);
                TextRenderer.drawText(graphics, "A steady performer,", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "well suited to wet", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "track condition,", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "Magic is always", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "a favourite but", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "susceptible to injury.", this.midlet.screenWidth / 2, 100, 20);
                break;
            default:
                break;
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(28, 115, 120, 47);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(30, 117, 116, 43);
        graphics.setColor(0, 0, 0);
        graphics.drawLine(30, 131, 146, 131);
        graphics.drawLine(30, 146, 146, 146);
        // Wins and seconds are per runner; the race count is the same for every runner.
        TextRenderer.drawText(graphics, new StringBuffer().append("No of Wins : ").append(this.wins[this.selectedHorse]).toString(), this.midlet.screenWidth / 2, 121, 20);
        TextRenderer.drawText(graphics, new StringBuffer().append("No of Seconds : ").append(this.seconds[this.selectedHorse]).toString(), this.midlet.screenWidth / 2, 136, 20);
        TextRenderer.drawText(graphics, new StringBuffer().append("No of Races : ").append(this.raceCount).toString(), this.midlet.screenWidth / 2, 151, 20);
        TextRenderer.drawText(graphics, "Press 0 to close", this.midlet.screenWidth / 2, 167, 20);
    }

    /**
     * Fixed-position dialog; FIRE closes it through affirmWarning.
     */
    private void drawAffirmDialog(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(14, 73, 148, 59);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(16, 75, 144, 55);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(16, 90, 144, 40);
        graphics.drawString("AFFIRM YOUR BET", 20, 74, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Affirm your bet first.", this.screenWidth / 2, 94, 17);
        graphics.drawImage(this.midlet.menu.buttonImage, this.midlet.screenWidth / 2, 114, 17);
    }

    /**
     * Steps every runner to the next table entry, first keeping the old speed and recording the
     * size of the change for drawRace.
     */
    private void advanceSpeeds() {
        this.previousSpeeds[0] = this.speeds[0];
        this.previousSpeeds[1] = this.speeds[1];
        this.previousSpeeds[2] = this.speeds[2];
        this.previousSpeeds[3] = this.speeds[3];
        this.previousSpeeds[4] = this.speeds[4];
        this.previousSpeeds[5] = this.speeds[5];
        this.speeds[0] = this.speedTable1[this.tickIndex];
        this.speeds[1] = this.speedTable2[this.tickIndex];
        this.speeds[2] = this.speedTable3[this.tickIndex];
        this.speeds[3] = this.speedTable4[this.tickIndex];
        this.speeds[4] = this.speedTable5[this.tickIndex];
        this.speeds[5] = this.speedTable6[this.tickIndex];
        // For example, a speed going from 5 to 2 records 3, and the same is recorded for 2 to 5.
        this.speedChanges[0] = Math.abs(this.previousSpeeds[0] - this.speeds[0]);
        this.speedChanges[1] = Math.abs(this.previousSpeeds[1] - this.speeds[1]);
        this.speedChanges[2] = Math.abs(this.previousSpeeds[2] - this.speeds[2]);
        this.speedChanges[3] = Math.abs(this.previousSpeeds[3] - this.speeds[3]);
        this.speedChanges[4] = Math.abs(this.previousSpeeds[4] - this.speeds[4]);
        this.speedChanges[5] = Math.abs(this.previousSpeeds[5] - this.speeds[5]);
    }

    /**
     * Loads the first speeds at race start without touching previousSpeeds or speedChanges.
     */
    private void setCurrentSpeeds() {
        this.speeds[0] = this.speedTable1[this.tickIndex];
        this.speeds[1] = this.speedTable2[this.tickIndex];
        this.speeds[2] = this.speedTable3[this.tickIndex];
        this.speeds[3] = this.speedTable4[this.tickIndex];
        this.speeds[4] = this.speedTable5[this.tickIndex];
        this.speeds[5] = this.speedTable6[this.tickIndex];
    }

    /**
     * Recomputes the selected runner's return from its stake and odds with integer division, then
     * refreshes maxReturn.
     */
    private void computePayout() {
        int payout;
        if (this.stakes[this.selectedHorse] > 0) {
            // For example, 10 at 7/2 gives 70 / 2 + 10 = 45, and 10 at 9/4 gives 90 / 4 + 10 = 22
            // + 10 = 32.
            payout = (this.oddsNumerators[this.selectedHorse] * this.stakes[this.selectedHorse]) / this.oddsDenominators[this.selectedHorse] + this.stakes[this.selectedHorse];
        } else {
            payout = 0;
        }
        this.returns[this.selectedHorse] = payout;
        findMaxReturn();
    }

    /**
     * Fills the six speed tables with random per-step speeds; in mode 1 it also posts them with
     * the current odds and shows syncScreen.
     */
    public final void generateOdds() {
        int i;
        for (i = 0; i < this.speedTable1.length; i++) {
            // nextInt() % 4 lies between -3 and 3, so the absolute value is 0 to 3 and every speed
            // is 2 to 5.
            this.speedTable1[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable2[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable3[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable4[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable5[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable6[i] = 2 + Math.abs(this.random.nextInt() % 4);
        }
        // The speeds and odds are sent only when mode is 1. Otherwise the tables are just
        // used locally.
        if (this.midlet.mode == 1) {
            // Each speed is one digit, so each string ends up 50 characters long, one character
            // per table entry.
            for (i = 0; i < this.speedTable1.length; i++) {
                if (i == 0) {
                    this.speedsA = String.valueOf(this.speedTable1[i]);
                    this.speedsB = String.valueOf(this.speedTable2[i]);
                    this.speedsC = String.valueOf(this.speedTable3[i]);
                    this.speedsD = String.valueOf(this.speedTable4[i]);
                    this.speedsE = String.valueOf(this.speedTable5[i]);
                    this.speedsF = String.valueOf(this.speedTable6[i]);
                } else {
                    this.speedsA = new StringBuffer().append(this.speedsA).append(String.valueOf(this.speedTable1[i])).toString();
                    this.speedsB = new StringBuffer().append(this.speedsB).append(String.valueOf(this.speedTable2[i])).toString();
                    this.speedsC = new StringBuffer().append(this.speedsC).append(String.valueOf(this.speedTable3[i])).toString();
                    this.speedsD = new StringBuffer().append(this.speedsD).append(String.valueOf(this.speedTable4[i])).toString();
                    this.speedsE = new StringBuffer().append(this.speedsE).append(String.valueOf(this.speedTable5[i])).toString();
                    this.speedsF = new StringBuffer().append(this.speedsF).append(String.valueOf(this.speedTable6[i])).toString();
                }
            }
            // This message stops at the "m" tag, without stakes.
            this.midlet.syncScreen.message = this.speedsA + this.speedsB + this.speedsC + this.speedsD + this.speedsE + this.speedsF
                    + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5]
                    + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m";
            this.midlet.syncScreen.params.put("Data", this.midlet.syncScreen.message);
            this.midlet.syncScreen.client.post(this.midlet.syncScreen.params, this.midlet.syncScreen.client.address(this.midlet.syncScreen.client.host));
            Navigator.show(this.midlet.display, this.midlet.syncScreen);
        }
    }

    /**
     * Scans all returns, starting from the first entry, and keeps the largest in maxReturn; with
     * no stakes it is 0.
     */
    private int findMaxReturn() {
        this.maxReturn = this.returns[0];
        for (int i = 0; i < this.returns.length; i++) {
            if (this.returns[i] > this.maxReturn) {
                this.maxReturn = this.returns[i];
            }
        }
        return this.maxReturn;
    }

    /**
     * Fills finishOrder from final positions and records the win and second place; ranking calls
     * must run in this order because later ones skip places filled by earlier ones.
     */
    private void finishRace() {
        System.out.println("getwinnerinfo");
        // First place is found first, then last place, because fifth and third exclude last place
        // and second starts from its position.
        findWinner();
        findLastPlace();
        findFifth();
        findSecond();
        findThird();
        findFourth();
        // Counts this race and credits the first two places before the photo finish is shown.
        this.raceCount++;
        this.wins[this.finishOrder[0]] = this.wins[this.finishOrder[0]] + 1;
        this.seconds[this.finishOrder[1]] = this.seconds[this.finishOrder[1]] + 1;
        this.raceState = 2;
    }

    /**
     * Strict comparison keeps the earliest runner among equal leaders; if runner 0 leads,
     * finishOrder[0] keeps the value resetState gave it.
     */
    private int findWinner() {
        this.leaderValue = this.horsePositions[0];
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (this.horsePositions[i] > this.leaderValue) {
                this.leaderValue = this.horsePositions[i];
                this.finishOrder[0] = i;
            }
        }
        return this.finishOrder[0];
    }

    /**
     * Starts from the last-placed runner's position and takes the largest position among the
     * others, excluding the winner.
     */
    private int findSecond() {
        this.secondValue = this.horsePositions[this.finishOrder[5]];
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (i != this.finishOrder[0] && this.horsePositions[i] > this.secondValue) {
                this.secondValue = this.horsePositions[i];
                this.finishOrder[1] = i;
            }
        }
        return this.finishOrder[1];
    }

    /**
     * Same scan as second place, but excluding the winner, second, fifth and last.
     */
    private int findThird() {
        this.thirdValue = this.horsePositions[this.finishOrder[5]];
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (!(i == this.finishOrder[0] || i == this.finishOrder[1] || i == this.finishOrder[5] || i == this.finishOrder[4] || this.horsePositions[i] <= this.thirdValue)) {
                this.thirdValue = this.horsePositions[i];
                this.finishOrder[2] = i;
            }
        }
        return this.finishOrder[2];
    }

    /**
     * Takes the one index not assigned to places 1, 2, 3, 5 or 6; if several remain, the highest
     * index wins.
     */
    private int findFourth() {
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (!(i == this.finishOrder[0] || i == this.finishOrder[1] || i == this.finishOrder[2] || i == this.finishOrder[5] || i == this.finishOrder[4])) {
                this.finishOrder[3] = i;
            }
        }
        return this.finishOrder[3];
    }

    /**
     * Skips the last-placed horse and keeps the lowest remaining position. The running value
     * starts above every position, so one of the remaining horses always takes the slot, and ties
     * go to the later index.
     */
    private int findFifth() {
        this.lastValue = Integer.MAX_VALUE;
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (!(i == this.finishOrder[5] || this.horsePositions[i] > this.lastValue)) {
                this.lastValue = this.horsePositions[i];
                this.finishOrder[4] = i;
            }
        }
        return this.finishOrder[4];
    }

    /**
     * Uses <= starting from runner 0's position, so the slot is always set, and among tied slowest
     * runners the highest index is last.
     */
    private int findLastPlace() {
        this.minValue = this.horsePositions[0];
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (this.horsePositions[i] <= this.minValue) {
                this.minValue = this.horsePositions[i];
                this.finishOrder[5] = i;
            }
        }
        return this.finishOrder[5];
    }

    /**
     * Largest runner x, used for the rabbit and for the 118 pixel switch in drawRace.
     */
    private int findLeadPosition() {
        this.leadPosition = this.horsePositions[0];
        for (int i = 0; i < this.horsePositions.length; i++) {
            if (this.horsePositions[i] > this.leadPosition) {
                this.leadPosition = this.horsePositions[i];
            }
        }
        return this.leadPosition;
    }

    /**
     * Rolls odds for all six runners, then rebuilds the labels; runner 6 is rolled last because it
     * reuses the routine of another runner.
     */
    public final void setupRace() {
        assignHorse1Odds();
        assignHorse2Odds();
        assignHorse3Odds();
        assignHorse4Odds();
        assignHorse5Odds();
        assignHorse6Odds();
        updateOddsLabels();
    }

    /**
     * Runner 1 gets 2/1, 3/1 or 4/1 from a roll of 0 to 2.
     */
    private void assignHorse1Odds() {
        this.horse1Roll = Math.abs(this.random.nextInt() % 3);
        switch (this.horse1Roll) {
            case 0:
                this.oddsNumerators[0] = 2;
                break;
            case 1:
                this.oddsNumerators[0] = 3;
                break;
            case 2:
                this.oddsNumerators[0] = 4;
                break;
            default:
                return;
        }
        this.oddsDenominators[0] = 1;
    }

    /**
     * Runner 2 gets 3/2, 4/2, 5/2 or 7/2 from a roll of 0 to 3.
     */
    private void assignHorse2Odds() {
        this.horse2Roll = Math.abs(this.random.nextInt() % 4);
        switch (this.horse2Roll) {
            case 0:
                this.oddsNumerators[1] = 3;
                this.oddsDenominators[1] = 2;
                return;
            case 1:
                this.oddsNumerators[1] = 4;
                this.oddsDenominators[1] = 2;
                return;
            case 2:
                this.oddsNumerators[1] = 5;
                this.oddsDenominators[1] = 2;
                return;
            case 3:
                this.oddsNumerators[1] = 7;
                this.oddsDenominators[1] = 2;
                return;
            default:
                return;
        }
    }

    /**
     * Runner 3 gets (roll + 1)/1 for rolls 1 to 19, giving 2/1 to 20/1, and 3/1 for roll 0.
     */
    private void assignHorse3Odds() {
        this.horse3Roll = Math.abs(this.random.nextInt() % 20);
        if (this.horse3Roll != 0) {
            this.oddsNumerators[2] = this.horse3Roll + 1;
            this.oddsDenominators[2] = 1;
            return;
        }
        this.oddsNumerators[2] = 3;
        this.oddsDenominators[2] = 1;
    }

    /**
     * Roll 0 to 18. Above 1, even rolls add one, so the numerator is always odd: roll 2 gives 3/2
     * and 18 gives 19/2, while 0 gives 5/2 and 1 gives 9/2.
     */
    private void assignHorse4Odds() {
        this.horse4Roll = Math.abs(this.random.nextInt() % 19);
        if (this.horse4Roll > 1) {
            if (this.horse4Roll % 2 == 0) {
                this.oddsNumerators[3] = this.horse4Roll + 1;
            } else {
                this.oddsNumerators[3] = this.horse4Roll;
            }
            this.oddsDenominators[3] = 2;
        } else if (this.horse4Roll == 0) {
            this.oddsNumerators[3] = 5;
            this.oddsDenominators[3] = 2;
        } else if (this.horse4Roll == 1) {
            this.oddsNumerators[3] = 9;
            this.oddsDenominators[3] = 2;
        }
    }

    /**
     * Runner 5 gets quarters from assignHorse5OddsA or fifths from assignHorse5OddsB; the
     * denominator is set before the numerator routine runs.
     */
    private void assignHorse5Odds() {
        this.horse5Variant = Math.abs(this.random.nextInt() % 2);
        switch (this.horse5Variant) {
            case 0:
                this.oddsDenominators[4] = 4;
                assignHorse5OddsA();
                return;
            case 1:
                this.oddsDenominators[4] = 5;
                assignHorse5OddsB();
                return;
            default:
                return;
        }
    }

    /**
     * Runner 6 reuses another runner's roll routine; for runners 1 to 4 this rerolls that runner's
     * own odds too, and the result is then copied into slot 5.
     */
    private void assignHorse6Odds() {
        this.horse6Roll = Math.abs(this.random.nextInt() % 6);
        switch (this.horse6Roll) {
            case 0:
                assignHorse1Odds();
                this.oddsNumerators[5] = this.oddsNumerators[0];
                this.oddsDenominators[5] = 1;
                break;
            case 1:
                assignHorse2Odds();
                this.oddsNumerators[5] = this.oddsNumerators[1];
                this.oddsDenominators[5] = 2;
                break;
            case 2:
                assignHorse3Odds();
                this.oddsNumerators[5] = this.oddsNumerators[2];
                this.oddsDenominators[5] = 1;
                break;
            case 3:
                assignHorse4Odds();
                this.oddsNumerators[5] = this.oddsNumerators[3];
                // assignHorse2Odds sets denominator 2 in every case, matching the halves that
                // assignHorse4Odds produces.
                this.oddsDenominators[5] = this.oddsDenominators[1];
                break;
            case 4:
                // These two cases write a new numerator into runner 5's slot without changing its
                // denominator, then copy it.
                assignHorse5OddsA();
                this.oddsDenominators[5] = 4;
                this.oddsNumerators[5] = this.oddsNumerators[4];
                break;
            case 5:
                assignHorse5OddsB();
                this.oddsDenominators[5] = 5;
                this.oddsNumerators[5] = this.oddsNumerators[4];
                break;
            default:
                return;
        }
    }

    /**
     * Quarter odds for runner 5: a roll of 0 to 7 picks 6, 7, 9, 11, 13, 15, 17 or 19 as
     * numerator.
     */
    private void assignHorse5OddsA() {
        this.horse5Roll = Math.abs(this.random.nextInt() % 8);
        switch (this.horse5Roll) {
            case 0:
                this.oddsNumerators[4] = 6;
                break;
            case 1:
                this.oddsNumerators[4] = 7;
                break;
            case 2:
                this.oddsNumerators[4] = 9;
                break;
            case 3:
                this.oddsNumerators[4] = 11;
                break;
            case 4:
                this.oddsNumerators[4] = 13;
                break;
            case 5:
                this.oddsNumerators[4] = 15;
                break;
            case 6:
                this.oddsNumerators[4] = 17;
                break;
            case 7:
                this.oddsNumerators[4] = 19;
                break;
            default:
                return;
        }
    }

    /**
     * Fifths for runner 5: rolls 6 to 18 other than 10 and 15 are used directly, and the rest map
     * to 11 to 19, so the numerator is always 6 to 19.
     */
    private void assignHorse5OddsB() {
        this.horse5Roll = Math.abs(this.random.nextInt() % 19);
        if (this.horse5Roll > 5 && this.horse5Roll != 10 && this.horse5Roll != 15) {
            this.oddsNumerators[4] = this.horse5Roll;
            return;
        }
        switch (this.horse5Roll) {
            case 0:
                this.oddsNumerators[4] = 11;
                break;
            case 1:
                this.oddsNumerators[4] = 12;
                break;
            case 2:
                this.oddsNumerators[4] = 13;
                break;
            case 3:
                this.oddsNumerators[4] = 14;
                break;
            case 4:
                this.oddsNumerators[4] = 16;
                break;
            case 5:
                this.oddsNumerators[4] = 17;
                break;
            case 10:
                this.oddsNumerators[4] = 18;
                break;
            case 15:
                this.oddsNumerators[4] = 19;
                break;
            default:
                return;
        }
    }

    /**
     * Turns each odds pair into its table label, such as numerator 7 and denominator 2 becoming
     * "7/2".
     */
    public final void updateOddsLabels() {
        this.oddsLabels[0] = this.oddsNumerators[0] + "/" + this.oddsDenominators[0];
        this.oddsLabels[1] = this.oddsNumerators[1] + "/" + this.oddsDenominators[1];
        this.oddsLabels[2] = this.oddsNumerators[2] + "/" + this.oddsDenominators[2];
        this.oddsLabels[3] = this.oddsNumerators[3] + "/" + this.oddsDenominators[3];
        this.oddsLabels[4] = this.oddsNumerators[4] + "/" + this.oddsDenominators[4];
        this.oddsLabels[5] = this.oddsNumerators[5] + "/" + this.oddsDenominators[5];
    }

    /**
     * Anchor 17 centres the rabbit 45 pixels right of the leader.
     */
    private void drawRabbit(Graphics graphics) {
        graphics.drawImage(this.rabbitImage, this.leadPosition + 45, 0, 17);
    }

    /**
     * Shows the runners at the start and slides the digits 3, 2 and 1 in turn, then starts the
     * race; each call is one frame.
     */
    private void drawCountdown(Graphics graphics) {
        // Starts the digits on the first paint where tickCount is a multiple of 15; after
        // resetState that is the 15th frame.
        if (this.tickCount % 15 == 0 && this.countdownStep == 0) {
            this.countdownStep++;
        }
        for (int i = 0; i < this.oddsNumerators.length; i++) {
            graphics.drawImage(this.horseFrames1[i], this.horsePositions[i], this.laneY[i], 17);
            graphics.drawImage(this.horseMarker, this.horsePositions[i], this.laneY[i], 17);
        }
        graphics.setColor(11, 90, 36);
        graphics.fillRect(115, 78, 61, 58);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(118, 81, 61, 52);
        switch (this.countdownStep) {
            case 1:
                graphics.setColor(0, 0, 0);
                graphics.setFont(this.midlet.countdownFont);
                // The digit moves 4 pixels left per frame and is drawn at 172, 168 and down to
                // 148, seven frames; at 144 the next digit takes over.
                this.textX -= 4;
                if (this.textX > 145) {
                    graphics.drawImage(this.countdownThree, this.textX, 85, 17);
                    break;
                } else {
                    this.textX = 176;
                    this.countdownStep = 2;
                    break;
                }
            case 2:
                graphics.setColor(0, 0, 0);
                graphics.setFont(this.midlet.countdownFont);
                this.textX -= 4;
                if (this.textX > 145) {
                    graphics.drawImage(this.countdownTwo, this.textX, 85, 17);
                    break;
                } else {
                    this.textX = 176;
                    this.countdownStep = 3;
                    break;
                }
            case 3:
                graphics.setColor(0, 0, 0);
                graphics.setFont(this.midlet.countdownFont);
                this.textX -= 4;
                if (this.textX > 145) {
                    graphics.drawImage(this.countdownOne, this.textX, 85, 17);
                    break;
                } else {
                    this.textX = 176;
                    this.countdownStep = 4;
                    break;
                }
            // Loads the first speeds and switches to raceState 1, so the next paint moves runners.
            case 4:
                setCurrentSpeeds();
                this.raceState = 1;
                break;
            default:
                break;
        }
        // Numbered colour stripes at the left of each lane, matching the betting table colours.
        graphics.setColor(153, 0, 0);
        graphics.fillRect(3, 23, 11, 14);
        graphics.setColor(208, 187, 38);
        graphics.fillRect(3, 48, 11, 14);
        graphics.setColor(38, 81, 208);
        graphics.fillRect(3, 73, 11, 14);
        graphics.setColor(102, 51, 153);
        graphics.fillRect(3, 98, 11, 14);
        graphics.setColor(208, 102, 38);
        graphics.fillRect(3, 123, 11, 14);
        graphics.setColor(51, 196, 51);
        graphics.fillRect(3, 148, 11, 14);
        graphics.setColor(0, 0, 0);
        graphics.setFont(this.midlet.tableFont);
        graphics.drawString("1", 4, 22, 20);
        graphics.drawString("2", 4, 47, 20);
        graphics.drawString("3", 4, 72, 20);
        graphics.drawString("4", 4, 97, 20);
        graphics.drawString("5", 4, 122, 20);
        graphics.drawString("6", 4, 147, 20);
    }

    /**
     * Advances one race frame: scrolls the track, steps speeds every 20 ticks, moves and draws
     * every runner, then updates minimap markers.
     */
    private void drawRace(Graphics graphics) {
        this.scrollOffset -= 8;
        // Scrolling 8 per frame crosses a multiple of 16 every other frame: -8 does not, -16 does.
        if (this.scrollOffset % 16 == 0) {
            this.scrollCount++;
        }
        if (this.tickCount % 20 == 0) {
            this.tickIndex++;
            advanceSpeeds();
        }
        findLeadPosition();
        for (int i = 0; i < this.oddsNumerators.length; i++) {
            // Shadows are drawn before runners so sprites overlap them.
            graphics.drawImage(this.shadowImage, this.horsePositions[i], this.laneY[i] + 20, 17);
        }
        int i2;
        // While the leader is at x 118 or less, every runner moves right by its current speed and
        // shows the next animation frame.
        if (this.leadPosition <= 118) {
            switch (this.animationPhase) {
                case 1:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.horsePositions[i2] = this.horsePositions[i2] + this.speeds[i2];
                        graphics.drawImage(this.horseFrames1[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 2;
                    break;
                case 2:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.horsePositions[i2] = this.horsePositions[i2] + this.speeds[i2];
                        graphics.drawImage(this.horseFrames2[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 3;
                    break;
                case 3:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.horsePositions[i2] = this.horsePositions[i2] + this.speeds[i2];
                        graphics.drawImage(this.horseFrames3[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 4;
                    break;
                case 4:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.horsePositions[i2] = this.horsePositions[i2] + this.speeds[i2];
                        graphics.drawImage(this.horseFrames4[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    // Phase 4 jumps to 6, so the cycle is 1, 2, 3, 4, 6.
                    this.animationPhase = 6;
                    break;
                case 5:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.horsePositions[i2] = this.horsePositions[i2] + this.speeds[i2];
                        graphics.drawImage(this.horseFrames5[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 6;
                    break;
                case 6:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.horsePositions[i2] = this.horsePositions[i2] + this.speeds[i2];
                        graphics.drawImage(this.horseFrames6[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 1;
                    break;
                default:
                    break;
            }
            // Start markers are drawn at scrollOffset, so they scroll off to the left as the race
            // goes on.
            for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                graphics.drawImage(this.horseMarker, this.scrollOffset, this.laneY[i2], 17);
                graphics.drawImage(this.goMarker, this.scrollOffset + 28, this.laneY[i2] + 15, 17);
            }
        } else {
            // Once the leader is past 118, runners stop advancing by speed and each moves back by
            // its last speed change; a runner whose speed did not change stays put.
            switch (this.animationPhase) {
                case 1:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.speedChanges[i2] = Math.abs(this.previousSpeeds[i2] - this.speeds[i2]);
                        this.horsePositions[i2] = this.horsePositions[i2] - this.speedChanges[i2];
                        graphics.drawImage(this.horseFrames1[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 2;
                    break;
                case 2:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.speedChanges[i2] = Math.abs(this.previousSpeeds[i2] - this.speeds[i2]);
                        this.horsePositions[i2] = this.horsePositions[i2] - this.speedChanges[i2];
                        graphics.drawImage(this.horseFrames2[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 3;
                    break;
                case 3:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.speedChanges[i2] = Math.abs(this.previousSpeeds[i2] - this.speeds[i2]);
                        this.horsePositions[i2] = this.horsePositions[i2] - this.speedChanges[i2];
                        graphics.drawImage(this.horseFrames3[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 4;
                    break;
                case 4:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.speedChanges[i2] = Math.abs(this.previousSpeeds[i2] - this.speeds[i2]);
                        this.horsePositions[i2] = this.horsePositions[i2] - this.speedChanges[i2];
                        graphics.drawImage(this.horseFrames4[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 6;
                    break;
                case 5:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.speedChanges[i2] = Math.abs(this.previousSpeeds[i2] - this.speeds[i2]);
                        this.horsePositions[i2] = this.horsePositions[i2] - this.speedChanges[i2];
                        graphics.drawImage(this.horseFrames5[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 6;
                    break;
                case 6:
                    for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
                        this.speedChanges[i2] = Math.abs(this.previousSpeeds[i2] - this.speeds[i2]);
                        this.horsePositions[i2] = this.horsePositions[i2] - this.speedChanges[i2];
                        graphics.drawImage(this.horseFrames6[i2], this.horsePositions[i2], this.laneY[i2], 17);
                    }
                    this.animationPhase = 1;
                    break;
                default:
                    break;
            }
        }
        // Marks runners the player staked on, and maps each position onto the minimap.
        for (i2 = 0; i2 < this.oddsNumerators.length; i2++) {
            if (this.stakes[i2] > 0) {
                graphics.drawImage(this.arrowLeft, this.horsePositions[i2] + 30, this.laneY[i2] + 3, 17);
            }
            // 16/250 of the screen x: a runner at x 250 moves its marker 16 pixels along the
            // minimap.
            this.trackMarkers[i2] = (this.horsePositions[i2] * 16) / 250;
        }
    }

    /**
     * Restores every per-race array from its saved counterpart and zeroes the per-race counters,
     * then rolls new odds; as declared, the saved arrays hold zeros, the lane y values and the
     * order 0 to 5.
     */
    public final void resetState() {
        int i = 0;
        while (i < this.stakes.length) {
            this.stakes[i] = this.savedStakes[i];
            this.returns[i] = this.savedReturns[i];
            this.placedStakes[i] = this.savedStakes[i];
            this.opponentReturns[i] = this.savedReturns[i];
            this.oddsNumerators[i] = this.savedOddsNumerators[i];
            this.oddsDenominators[i] = this.savedOddsDenominators[i];
            this.horsePositions[i] = this.savedPositions[i];
            this.trackMarkers[i] = this.savedMarkers[i];
            this.laneY[i] = this.savedLaneY[i];
            this.speeds[i] = this.savedSpeeds[i];
            this.speedBuffer[i] = this.savedSpeedBuffer[i];
            this.accelBuffer[i] = this.savedAccelBuffer[i];
            this.previousSpeeds[i] = this.savedPreviousSpeeds[i];
            this.finishOrder[i] = this.savedFinishOrder[i];
            i++;
        }
        // Puts the info bar and countdown slide back at their start positions.
        this.infoBarPhase = 1;
        this.infoBarY = 204;
        this.infoBarTimer = 0;
        this.textX = 176;
        this.infoBarFading = false;
        this.raceStarted = false;
        this.horse5Variant = 0;
        this.horse6Roll = 0;
        this.horse1Roll = 0;
        this.horse2Roll = 0;
        this.horse3Roll = 0;
        this.horse4Roll = 0;
        this.horse5Roll = 0;
        this.selectedHorse = 0;
        this.totalStake = 0;
        this.maxReturn = 0;
        this.raceState = 0;
        this.opponentStake = 0;
        this.stakeWarning = 0;
        this.affirmWarning = 0;
        this.scrollOffset = 0;
        this.leadPosition = 0;
        this.scrollCount = 0;
        this.betSelectionMode = false;
        this.animationPhase = 1;
        this.countdownStep = 0;
        this.tickCount = 0;
        this.tickIndex = 0;
        // Odds are rolled here, so any path that calls resetState gets fresh odds.
        setupRace();
    }

    /**
     * Parses the string written by saveGame: the indexOf arguments are the character codes of the
     * same separators, so each value is read between two of them.
     */
    public final void restoreData(String str) {
        try {
            // The first value runs from the start of the string to the first separator, so a
            // string not built by saveGame fails here.
            this.seconds[0] = Integer.parseInt(str.substring(0, str.indexOf(64)));
            this.wins[0] = Integer.parseInt(str.substring(str.indexOf(64) + 1, str.indexOf(47)));
            this.seconds[1] = Integer.parseInt(str.substring(str.indexOf(47) + 1, str.indexOf(42)));
            this.wins[1] = Integer.parseInt(str.substring(str.indexOf(42) + 1, str.indexOf(126)));
            this.seconds[2] = Integer.parseInt(str.substring(str.indexOf(126) + 1, str.indexOf(94)));
            this.wins[2] = Integer.parseInt(str.substring(str.indexOf(94) + 1, str.indexOf(40)));
            this.seconds[3] = Integer.parseInt(str.substring(str.indexOf(40) + 1, str.indexOf(41)));
            this.wins[3] = Integer.parseInt(str.substring(str.indexOf(41) + 1, str.indexOf(33)));
            this.seconds[4] = Integer.parseInt(str.substring(str.indexOf(33) + 1, str.indexOf(35)));
            this.wins[4] = Integer.parseInt(str.substring(str.indexOf(35) + 1, str.indexOf(37)));
            this.seconds[5] = Integer.parseInt(str.substring(str.indexOf(37) + 1, str.indexOf(38)));
            this.wins[5] = Integer.parseInt(str.substring(str.indexOf(38) + 1, str.indexOf(36)));
            // The race count is whatever follows the first "v", which saveGame writes in "lv" just
            // before it.
            this.raceCount = Integer.parseInt(str.substring(str.indexOf(118) + 1, str.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stats string to storage, then reads it back into the midlet and parses it again,
     * so memory matches what was stored.
     */
    private void saveGame() {
        // For example, seconds 1 and wins 2 for runner 1 start the string as "1@2/"; it ends with
        // "$::::::lv" followed by the race count.
        this.saveData = this.seconds[0] + "@" + this.wins[0] + "/" + this.seconds[1] + "*" + this.wins[1] + "~" + this.seconds[2] + "^" + this.wins[2] + "("
                + this.seconds[3] + ")" + this.wins[3] + "!" + this.seconds[4] + "#" + this.wins[4] + "%" + this.seconds[5] + "&" + this.wins[5] + "$::::::lv" + this.raceCount;
        RaceStorage.store(this.saveData);
        this.midlet.statsData = RaceStorage.readScore();
        restoreData(this.midlet.statsData);
    }

    /**
     * Opens the menu with screenState 19; used when a round ends with no money or when FIRE clears
     * showadd.
     */
    private void showMenu() {
        HorseRacing_M2.screenState = 19;
        Navigator.show(this.midlet.display, this.midlet.menu);
    }

    /**
     * Asks for a repaint of the whole canvas; since paint also advances the game, each call moves
     * the race one frame.
     */
    public final void repaintArea() {
        repaint(0, 0, this.screenWidth, this.screenHeight);
    }
}
