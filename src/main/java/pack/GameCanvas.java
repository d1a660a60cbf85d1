/*
 * Runs a whole boxing game on one full-screen MIDP canvas. The run loop requests a repaint every
 * 100 ms. Each paint draws the screen chosen by the static GameAssets.screen and also advances
 * that screen's logic: splash timers, the round clock, opponent AI, hit tests, damage and screen
 * changes. Key and pointer callbacks route on the same screen code to per-screen handlers, which
 * change the screen code, the menu selection (state.counter) and the fighter fields kept in the
 * shared GameAssets object. A fight starts through loadImages and resetRound, and result screens
 * either advance to the next stage's intro or release images and return to the menu. The unlocked
 * level is read from a ScoreStore at construction and saved whenever a higher stage is reached.
 */
package pack;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Single screen for the whole game. The active screen is the static GameAssets.screen, and
 * paint() both draws that screen and advances game logic. The screen codes are 1 logo, 2 splash, 3
 * main menu, 4 about, 5 help, 6 fight, 7 and 8 round result after a knockout, 14 round result on
 * time-out, 9 paused, 12 level select and 13 round intro. Key and pointer events are routed by the
 * same code.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Used only to end the application when Exit is chosen from the menu.
     */
    private MIDlet midlet;
    /**
     * Shared game state and images. Every screen reads layout values (width, height, centerX,
     * centerY, labelWidth, labelHeight) from it, and handlers write stage, counter and fighter
     * fields into it for paint to pick up on the next repaint.
     */
    GameAssets state;
    Thread thread;
    /**
     * Multi-use tick counter. During a fight it paces charge growth and the countdown digits, one
     * step per 12 ticks. On result screens it counts up to 100 repaints before moving on.
     * resetRound and the end of the countdown set it back to 0.
     */
    private int tickCounter = 0;
    /**
     * Frame counter for the logo and the splash (0 to 40 each) and the index of the countdown step
     * (0 to 3). It goes back to 0 whenever one of those phases ends.
     */
    private int animFrame = 0;
    /**
     * Seconds left on the round clock, recomputed from timer by drawArena on each frame once the
     * countdown is over.
     */
    private int secondsLeft = 0;
    /**
     * Delay counter for knockouts and time-outs, where a result screen opens once it passes 35. On
     * the last stage's result screen it also marks the switch from the round result to the match
     * verdict at 30.
     */
    private int delayTicks = 0;
    /**
     * Scratch text for the label being drawn. Each drawing block sets it just before drawString
     * and clears it to null when done.
     */
    private String label = null;
    /**
     * Persists the unlocked level across runs through readLevel, writeLevel and saveLevel.
     */
    private ScoreStore saveStore;
    /**
     * Edge latch for the practice stage. An overlap sets it so that the idle recoil (pose 11)
     * fires once per contact, and it is cleared when the fighters stop overlapping.
     */
    private boolean collided = false;
    /**
     * True only while resetRound has set up stage 1. drawArena then skips the opponent's knockdown
     * frames 15 and 16.
     */
    private boolean practiceRound = false;
    /**
     * Opponent decision timer. updateAi counts it up each fight tick and picks a new opponent pose
     * on the tick after it passes 5, which gives one choice every 7 ticks, about 0.7 s at the 100
     * ms loop.
     */
    private int aiTimer = 0;
    /**
     * Idle sway pacing for the player. While the player is idle, drawArena flips pose 0 and 1 on
     * every fourth frame.
     */
    private int playerFrame = 0;
    /**
     * The same four-frame sway pacing for the opponent.
     */
    private int opponentFrame = 0;

    public GameCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.state = new GameAssets(this);
        this.saveStore = new ScoreStore();
        // When the store reports level 0, the string "3" is written first. state.level is then
        // taken from a second read, so the store's value decides the starting level, not a
        // constant here.
        if (this.saveStore.readLevel() == 0) {
            this.saveStore.writeLevel("3");
        }
        this.state.level = this.saveStore.readLevel();
    }

    /**
     * The system calls this when the canvas is hidden. Only a running fight reacts: it drops into
     * the paused screen (9). It stamps pauseStart so that resuming can measure how long the round
     * clock was stopped, and it silences music.
     */
    protected final void hideNotify() {
        if (GameAssets.screen == 6) {
            GameAssets.screen = 9;
            // pauseStart is stamped only while the round clock is running: not during the pre-round
            // countdown (countingDown), and not before timer is set.
            if (!this.state.countingDown && this.state.timer != 0L) {
                this.state.pauseStart = System.currentTimeMillis();
            }
            this.state.stopMusic();
        }
    }

    /**
     * Each repaint runs exactly one case. A case that changes GameAssets.screen returns at once,
     * so the new screen first appears on the next repaint. Codes without a case (10, 11 and any
     * other) paint nothing. Images are fetched by name through GameAssets.loadImage on every frame
     * that draws them.
     */
    public final void paint(Graphics g) {
        switch(GameAssets.screen){
            case 1:
                // The logo is drawn for 40 repaints, about 4 s at the run loop's 100 ms sleep,
                // centred by anchor 3 (HCENTER | VCENTER). On the 41st repaint nothing is drawn:
                // animFrame goes back to 0 for the splash and the screen code moves on.
                if (this.animFrame < 40) {
                    g.drawImage(GameAssets.loadImage("logo.jpg"), this.state.centerX, this.state.centerY, 3);
                    this.animFrame++;
                    return;
                } else {
                    this.animFrame = 0;
                    GameAssets.screen = 2;
                    return;
                }
            case 2:
                // The splash gets the same 40-repaint hold and then leads to the main menu.
                // animFrame is left at 0 for the next timed phase.
                if (this.animFrame < 40) {
                    g.drawImage(GameAssets.loadImage("splash.jpg"), this.state.centerX, this.state.centerY, 3);
                    this.animFrame++;
                    return;
                } else {
                    this.animFrame = 0;
                    GameAssets.screen = 3;
                    return;
                }
            case 3:
                this.label = null;
                // Font.getFont(0, 1, 0) is the system face, bold, medium size. Every menu label
                // uses it.
                g.setFont(Font.getFont(0, 1, 0));
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.state.width, this.state.height);
                g.setColor(34, 24, 95);
                // Shared backdrop for the menu-like screens: a black clear, then a rounded panel
                // inset 5 px on every side.
                g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
                g.setColor(128, 0, 128);
                // Panel behind the five rows. Rows sit at centerY plus -6, -3, 0, 3 and 6 half-row
                // heights and are two halves tall, so from the top of row 1 they span 14 halves.
                // With labelHeight 20 the rows start at centerY-60, -30, 0, +30 and +60. The panel
                // then covers 140 px, plus a labelWidth/3 margin on each side.
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2 - this.state.labelWidth / 3, this.state.centerY - this.state.labelHeight / 2 * 6 - this.state.labelWidth / 3, this.state.labelWidth + (this.state.labelWidth / 3 << 1), this.state.labelHeight / 2 * 14 + (this.state.labelWidth / 3 << 1), 7, 7);
                g.setColor(64, 128, 128);
                // These five row rectangles must match the hit boxes in handleMenuPointer and the
                // highlight rectangles below. Moving one means moving all three.
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, 0, 0);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, 0, 0);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, 0, 0);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, 0, 0);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, 0, 0);
                g.setColor(213, 115, 139);
                // The selected row (counter 1 to 5) is repainted in pink. A glove image is drawn 2
                // px past the row's right edge and 3 px above its top (anchor 20 is TOP | LEFT).
                // Counter 0, which a pointer release sets, highlights no row.
                switch(this.state.counter){
                    case 1:
                        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, 0, 0);
                        g.drawImage(GameAssets.loadImage("glove.png"), this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth + 2, this.state.centerY - this.state.labelHeight / 2 * 6 - 3, 20);
                        break;
                    case 2:
                        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, 0, 0);
                        g.drawImage(GameAssets.loadImage("glove.png"), this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth + 2, this.state.centerY - this.state.labelHeight / 2 * 3 - 3, 20);
                        break;
                    case 3:
                        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, 0, 0);
                        g.drawImage(GameAssets.loadImage("glove.png"), this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth + 2, this.state.centerY - 3, 20);
                        break;
                    case 4:
                        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, 0, 0);
                        g.drawImage(GameAssets.loadImage("glove.png"), this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth + 2, this.state.centerY + this.state.labelHeight / 2 * 3 - 3, 20);
                        break;
                    case 5:
                        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, 0, 0);
                        g.drawImage(GameAssets.loadImage("glove.png"), this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth + 2, this.state.centerY + this.state.labelHeight / 2 * 6 - 3, 20);
                }
                // Each label is white when its row is selected and black otherwise. It is drawn
                // labelWidth/6 in from the row's left edge.
                if (this.state.counter == 1) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                this.label = "Start";
                g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth / 6, this.state.centerY - this.state.labelHeight / 2 * 6, 20);
                if (this.state.counter == 2) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                // The sound row shows the current soundEnabled value, which FIRE or a tap on this
                // row toggles.
                this.label = "Sound " + (this.state.soundEnabled ? "On" : "Off");
                g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth / 6, this.state.centerY - this.state.labelHeight / 2 * 3, 20);
                if (this.state.counter == 3) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                this.label = "About Us";
                g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth / 6, this.state.centerY, 20);
                if (this.state.counter == 4) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                this.label = "Help";
                g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth / 6, this.state.centerY + this.state.labelHeight / 2 * 3, 20);
                if (this.state.counter == 5) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                this.label = "Exit";
                g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth / 6, this.state.centerY + this.state.labelHeight / 2 * 6, 20);
                this.label = null;
                // The title image is top-centred (anchor 17, TOP | HCENTER) 1 px below the screen
                // top, drawn over the panel.
                g.drawImage(GameAssets.loadImage("mk.png"), this.state.centerX, 1, 17);
                return;
            case 4:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.state.width, this.state.height);
                g.setColor(34, 24, 95);
                g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
                // About and help each show one centred image over the backdrop, plus a Back label
                // at bottom right. Only key -7 or a tap in the bottom-right box leaves them.
                g.drawImage(GameAssets.loadImage("aboutus.png"), this.state.centerX, this.state.centerY, 3);
                drawBackButton(g);
                return;
            case 5:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.state.width, this.state.height);
                g.setColor(34, 24, 95);
                g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
                g.drawImage(GameAssets.loadImage("help.jpg"), this.state.centerX, this.state.centerY, 3);
                drawBackButton(g);
                return;
            // Fight tick. The logic runs only once the pre-round countdown has finished
            // (countingDown false). The drawing that follows still runs during the countdown.
            case 6:
                if (!this.state.countingDown) {
                    // Outside practice, playMusic(0) is called on every logic tick of the fight.
                    if (this.state.stage > 1) {
                        this.state.playMusic(0);
                    }
                    // Practice (stage 1) and any stage above lastStage skip the round clock.
                    // Practice ends when the opponent is knocked out: the stage becomes 2, the
                    // saved level is raised if stage 2 is new, and the intro screen (13) opens.
                    // resetRound for stage 2 runs when the intro is left.
                    if ((this.state.stage <= 1 || this.state.stage > this.state.lastStage)) {
                        if (this.state.stage < this.state.lastStage && !this.state.rightSprite.alive) {
                            this.state.stage++;
                            if (this.state.stage > this.state.level) {
                                this.state.level = this.state.stage;
                                this.saveStore.saveLevel(String.valueOf(this.state.level));
                            }
                            GameAssets.screen = 13;
                        }
                    } else {
                        // The round clock is in whole seconds: (now - timer)/1000 compared against
                        // roundSeconds. For example, with roundSeconds 60 the time-out branch
                        // starts 60 s after timer was set, once pause time has been added back.
                        if ((System.currentTimeMillis() - this.state.timer) / 1000L >= this.state.roundSeconds) {
                            // Time-out handling. If either fighter is down, the same knockout path
                            // as before the time-out runs. With both standing, delayTicks is
                            // counted only by the increment after this if-else, and once it passes
                            // 35 (about 36 ticks, 3.6 s) the draw screen 14 opens. When the
                            // knockout path also increments, delayTicks rises by 2 per tick and
                            // the result opens after about 18 ticks.
                            if ((!this.state.leftSprite.alive || !this.state.rightSprite.alive) || this.delayTicks <= 35) {
                                if (!this.state.leftSprite.alive) {
                                    this.delayTicks++;
                                    if (this.delayTicks > 35) {
                                        this.delayTicks = 0;
                                        GameAssets.screen = 7;
                                        this.state.stopMusic();
                                        this.state.playMusic(2);
                                    }
                                } else if (!this.state.rightSprite.alive) {
                                    this.delayTicks++;
                                    if (this.delayTicks > 35) {
                                        this.delayTicks = 0;
                                        GameAssets.screen = 8;
                                        this.state.stopMusic();
                                        this.state.playMusic(1);
                                    }
                                }
                            } else {
                                // The draw screen starts its own phase with delayTicks 0, and the
                                // increment below then leaves it at 1. Music 1 is requested
                                // without a stopMusic first.
                                GameAssets.screen = 14;
                                this.state.playMusic(1);
                                this.delayTicks = 0;
                            }
                            this.delayTicks++;
                        } else if (!this.state.leftSprite.alive) {
                            // Knockout before the time-out: the fall frames play for 36 ticks
                            // (delayTicks 1 to 36), and then the lost screen 7 opens with track 2.
                            // An opponent knockout leads to the won screen 8 with track 1 in the
                            // same way.
                            this.delayTicks++;
                            if (this.delayTicks > 35) {
                                this.delayTicks = 0;
                                GameAssets.screen = 7;
                                this.state.stopMusic();
                                this.state.playMusic(2);
                            }
                        } else if (!this.state.rightSprite.alive) {
                            this.delayTicks++;
                            if (this.delayTicks > 35) {
                                this.delayTicks = 0;
                                GameAssets.screen = 8;
                                this.state.stopMusic();
                                this.state.playMusic(1);
                            }
                        }
                        // Resume adjustment. The paused handlers store the pause length in
                        // elapsed, and adding it (plus 1 ms) to timer moves the round start
                        // forward so paused time does not count. For example, timer 10000 and a
                        // 5000 ms pause give timer 15001. elapsed and pauseStart are then cleared
                        // so the shift happens once.
                        if (this.state.elapsed != 0L) {
                            this.state.timer += this.state.elapsed + 1L;
                            this.state.elapsed = 0L;
                            this.state.pauseStart = 0L;
                        }
                    }
                    // updateAi sets struck when an opponent attack overlaps the player, and it is
                    // consumed here once. If the opponent's charge bar was full, the hit costs 5
                    // health, empties that bar and plays sound 3. Otherwise it costs 1.
                    if (this.state.leftSprite.struck) {
                        this.state.leftSprite.struck = false;
                        if (this.state.rightSprite.fullCharge) {
                            this.state.rightSprite.fullCharge = false;
                            this.state.rightSprite.charge = 0;
                            this.state.leftSprite.health -= 5;
                            this.state.playMusic(3);
                        } else {
                            this.state.leftSprite.health--;
                        }
                        // Player knocked out: pose 15 starts the fall sequence (15 then 16), and
                        // the opponent returns to idle. Outside stage 1 the opponent's round-win
                        // count (opponentScore) goes up.
                        if (this.state.leftSprite.health <= 0) {
                            this.state.leftSprite.pose = 15;
                            this.state.leftSprite.alive = false;
                            this.state.leftSprite.charge = 0;
                            this.state.rightSprite.pose = 0;
                            if (this.state.stage != 1) {
                                this.state.opponentScore++;
                            }
                        }
                    }
                    // Charge grows only in real stages and only while both fighters stand.
                    // tickCounter reaches 11 after 11 ticks, so every 12th tick adds 2 to each
                    // bar. A bar already at or above maxCharge sets fullCharge instead. With a
                    // maxCharge of 40, a bar fills after 20 steps (240 ticks, about 24 s) and is
                    // flagged full on the step after.
                    if (this.state.stage > 1) {
                        if ((this.tickCounter > 10 && this.state.leftSprite.alive) && this.state.rightSprite.alive) {
                            this.tickCounter = 0;
                            if (this.state.rightSprite.charge < this.state.rightSprite.maxCharge) {
                                this.state.rightSprite.charge += 2;
                            } else {
                                this.state.rightSprite.fullCharge = true;
                            }
                            if (this.state.leftSprite.charge < this.state.leftSprite.maxCharge) {
                                this.state.leftSprite.charge += 2;
                            } else {
                                this.state.leftSprite.fullCharge = true;
                            }
                        } else {
                            this.tickCounter++;
                        }
                    }
                    // updateAi runs first. It applies any hit on the opponent from the previous
                    // tick, moves the opponent, may pick a new opponent pose and tests the
                    // opponent's attack against the player.
                    this.updateAi();
                    // Player attack test for real stages. It runs only while the opponent's pose
                    // is below 9, so poses 9, 10 and the knockdown 15 and 16 cannot be hit. The
                    // player is drawn with anchor BOTTOM | LEFT and the opponent with BOTTOM |
                    // RIGHT. The target is therefore a rectangle the size of the opponent's frame
                    // 9, starting one frame-0 width left of rightSprite.x and rising from
                    // rightSprite.y.
                    if ((this.state.rightSprite.pose < 9 && this.state.leftSprite.alive) && this.state.stage > 1) {
                        switch(this.state.leftSprite.pose){
                            case 0:
                                if(rectsOverlap(this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[0].getHeight() - this.state.player1Legs[0].getHeight() + 2, this.state.player1Bodies[0].getWidth(), this.state.player1Bodies[0].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[0].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())){
                                }
                                break;
                            // Key 5 sets pose 2, which drawArena turns into 3 on its next frame,
                            // so this case sees the punch on that one tick. A hit puts the
                            // opponent in pose 11 (drawn as 11, then 12, then 0) and sets struck.
                            // updateAi turns struck into damage on the next tick.
                            case 3:
                                if (rectsOverlap(this.state.leftSprite.x + this.state.player1Legs[1].getWidth() / 2, this.state.leftSprite.y - this.state.player1Bodies[3].getHeight() - this.state.player1Legs[1].getHeight(), this.state.player1Bodies[3].getWidth(), this.state.player1Bodies[3].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[0].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight()))
                                    {
                                        this.state.rightSprite.pose = 11;
                                        this.state.rightSprite.struck = true;
                                    }
                                break;
                            // Key 2 sets pose 4 directly. Like pose 3, it sends the opponent into
                            // the 11-12 recoil.
                            case 4:
                                if (rectsOverlap(this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[4].getHeight() - this.state.player1Legs[1].getHeight(), this.state.player1Bodies[4].getWidth(), this.state.player1Bodies[4].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[0].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())) {
                                    this.state.rightSprite.pose = 11;
                                    this.state.rightSprite.struck = true;
                                }
                                break;
                            // Pose 6 comes from key 1 (pose 5 is drawn first, then 6) or from the
                            // right touch button. Its box uses the body image alone with no legs
                            // offset, and its hit gives the opponent the 13-14 recoil instead.
                            case 6:
                                if (rectsOverlap(this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[6].getHeight(), this.state.player1Bodies[6].getWidth(), this.state.player1Bodies[6].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[0].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())) {
                                    this.state.rightSprite.pose = 13;
                                    this.state.rightSprite.struck = true;
                                }
                                break;
                            // Pose 7 comes from key 3 (pose 8, then 7) or from the right touch
                            // button. Its box is shifted right by half a leg width, as for pose 3.
                            case 7:
                                if (rectsOverlap(this.state.leftSprite.x + this.state.player1Legs[1].getWidth() / 2, this.state.leftSprite.y - this.state.player1Bodies[7].getHeight() - this.state.player1Legs[1].getHeight(), this.state.player1Bodies[7].getWidth(), this.state.player1Bodies[7].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[0].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())) {
                                    this.state.rightSprite.pose = 11;
                                    this.state.rightSprite.struck = true;
                                }
                                break;
                        }
                    } else if ((this.state.rightSprite.pose < 9 && this.state.leftSprite.alive) && this.state.stage <= 1) {
                        // The practice target is the opponent's frame 9, as in the real stages.
                        switch(this.state.leftSprite.pose){
                            // Practice, idle poses 0 and 1. The player's box is pushed half a
                            // frame plus 6 px forward, and the target is moved a third of its
                            // width plus 6 px toward the player. The player therefore recoils
                            // (pose 11) on first touching the target, and the collided latch stops
                            // it repeating until contact is broken.
                            case 0:
                            case 1:
                                if(rectsOverlap(this.state.leftSprite.x + this.state.player1Bodies[9].getWidth() / 2 + 6, this.state.leftSprite.y - this.state.player1Bodies[9].getHeight(), this.state.player1Bodies[9].getWidth(), this.state.player1Bodies[9].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[9].getWidth() / 3 - 6, this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())){
                                    if (!this.collided) {
                                        this.collided = true;
                                        this.state.leftSprite.pose = 11;
                                    }
                                }else{
                                   this.collided = false;
                                }
                                break;
                            case 3:
                            case 4:
                            case 7:
                                // Practice attacks 3, 4 and 7 test the attack frame itself, raised
                                // above the standing legs. A hit only sets struck; updateAi then
                                // resets the practice target to pose 0 and applies the damage.
                                // Setting collided also stops the idle recoil while the fighters
                                // still overlap after the attack ends.
                                if (rectsOverlap(this.state.leftSprite.x + this.state.player1Bodies[this.state.leftSprite.pose].getWidth() / 2, (this.state.leftSprite.y - this.state.player1Legs[0].getHeight()) - this.state.player1Bodies[this.state.leftSprite.pose].getHeight(), this.state.player1Bodies[this.state.leftSprite.pose].getWidth(), this.state.player1Bodies[this.state.leftSprite.pose].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[9].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())) {
                                    this.state.rightSprite.struck = true;
                                    this.collided = true;
                                }
                                break;
                            case 6:
                                if (rectsOverlap(this.state.leftSprite.x + this.state.player1Bodies[6].getWidth(), this.state.leftSprite.y - this.state.player1Bodies[6].getHeight(), this.state.player1Bodies[6].getWidth(), this.state.player1Bodies[6].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[9].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[9].getHeight(), this.state.player2Bodies[9].getWidth(), this.state.player2Bodies[9].getHeight())) {
                                    this.state.rightSprite.struck = true;
                                    this.collided = true;
                                }
                                break;
                        }
                    }
                }
                // Drawing starts here and also runs during the countdown: black clear, arena,
                // countdown overlay, then controls.
                g.setColor(0, 0, 0);
                
                g.fillRect(0, 0, this.state.width, this.state.height);
                // The arena is drawn for the practice stage 1 and the real fight stages 2 to 4.
                // Other stage values leave just the black clear.
                switch(this.state.stage){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.drawArena(g);
                        break;
                }
                // Countdown. Every 12th tick moves animFrame on, and frames 0, 1 and 2 show
                // numberImages[2], [1] and [0] over cir.png. At animFrame 3 the round clock
                // starts: timer is stamped with the current time and countingDown is cleared, so
                // the fight logic above begins on the next repaint. The three steps last about 3.6
                // s.
                if (this.state.countingDown) {
                    if (this.tickCounter > 10) {
                        this.animFrame++;
                        this.tickCounter = 0;
                    } else {
                        this.tickCounter++;
                    }

                    if (this.animFrame < 3) {
                        g.drawImage(GameAssets.loadImage("cir.png"), this.state.centerX, this.state.centerY, 3);
                        g.drawImage(this.state.numberImages[2 - this.animFrame], this.state.centerX, this.state.centerY, 3);
                    } else {
                        this.state.countingDown = false;
                        this.animFrame = 0;
                        this.tickCounter = 0;
                        this.state.timer = System.currentTimeMillis();
                    }
                }
                // touchControls is set by a touch on the menu and cleared by key use, so it marks a
                // touch device. Only then are the on-screen buttons drawn: pause or skip at top
                // right, arrows at bottom left, three attack buttons at bottom right. Their
                // rectangles must match the ones tested in handleFightPointer.
                if (this.state.touchControls) {
                    if (this.state.stage > 1) {
                        // The pause button sits at the right edge, one button height below the
                        // top; anchor 0 is treated as TOP | LEFT. The arrows sit on the bottom
                        // edge, the second 10 px right of the first. Practice shows the skip
                        // button in the pause button's place and no arrows.
                        g.drawImage(this.state.pauseButton, this.state.width - this.state.pauseButton.getWidth(), this.state.pauseButton.getHeight(), 0);
                        g.drawImage(this.state.arrowButtons[0], 0, this.state.height - this.state.arrowButtons[0].getHeight(), 0);
                        g.drawImage(this.state.arrowButtons[1], this.state.arrowButtons[0].getWidth() + 10, this.state.height - this.state.arrowButtons[1].getHeight(), 0);
                    } else {
                        g.drawImage(this.state.skipButton, this.state.width - this.state.skipButton.getWidth(), this.state.skipButton.getHeight(), 0);
                    }
                    // Attack buttons: [1] touches the right edge, and [0] sits one button width
                    // plus 10 px to its left. [2] starts midway between their left edges, raised
                    // by two button heights plus 3 px.
                    g.drawImage(this.state.pressedButtons[0], this.state.width - (this.state.pressedButtons[1].getWidth() << 1) - 10, this.state.height - this.state.arrowButtons[0].getHeight(), 0);
                    g.drawImage(this.state.pressedButtons[1], this.state.width - this.state.pressedButtons[1].getWidth(), this.state.height - this.state.arrowButtons[1].getHeight(), 0);
                    g.drawImage(this.state.pressedButtons[2], this.state.width - this.state.pressedButtons[1].getWidth() - this.state.pressedButtons[1].getWidth() / 2 - 5, this.state.height - (this.state.pressedButtons[0].getHeight() << 1) - 3, 0);
                    // With touch controls on, the soft-key labels are not drawn.
                    return;
                }
                this.drawSoftKeys(g);
                return;
            case 7:
            case 8:
            case 14:
                // All three result screens share drawRoundResult, which picks the lost, won or
                // draw art from the screen code.
                this.drawRoundResult(g);
                return;
            // Paused screen. No fight logic runs here; the time spent is measured from pauseStart
            // and added back to timer on resume. The title uses a large bold system font (size 16
            // is LARGE), top-centred just above the middle.
            case 9:
                this.label = null;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.state.width, this.state.height);
                g.setColor(34, 24, 95);
                g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
                g.setColor(128, 0, 128);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2 - this.state.labelWidth / 3, this.state.centerY - this.state.labelHeight / 2 * 6 - this.state.labelWidth / 3, this.state.labelWidth + (this.state.labelWidth / 3 << 1), this.state.labelHeight / 2 * 11 + (this.state.labelWidth / 3 << 1), 7, 7);
                this.label = "Game Paused";
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 16));
                g.drawString(this.label, this.state.width / 2, this.state.height / 2 - this.state.fontHeight / 2 - 2, 17);
                this.drawSoftKeys(g);
                this.label = null;
                return;
            // Level select shows one row, "Match", at the middle row position, and counter 2
            // highlights it. Counter 1 has no row here, though FIRE with counter 1 still starts
            // the practice stage.
            case 12:
                this.label = null;
                g.setFont(Font.getFont(0, 1, 0));
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.state.width, this.state.height);
                g.setColor(34, 24, 95);
                g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
                g.setColor(128, 0, 128);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2 - this.state.labelWidth / 3, this.state.centerY - this.state.labelHeight / 2 * 6 - this.state.labelWidth / 3, this.state.labelWidth + (this.state.labelWidth / 3 << 1), this.state.labelHeight / 2 * 11 + (this.state.labelWidth / 3 << 1), 7, 7);
                g.setColor(64, 128, 128);
                g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, 0, 0);
                g.setColor(213, 115, 139);
                switch(this.state.counter){
                    case 2:
                        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, 0, 0);
                        g.drawImage(GameAssets.loadImage("glove.png"), this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth + 2, this.state.centerY - 3, 20);
                        break;
                    default: 
                        break;
                }
                if (this.state.counter == 2) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                this.label = "Match";
                g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 + this.state.labelWidth / 6, this.state.centerY, 20);
                g.setColor(255, 0, 0);
                g.setFont(Font.getFont(0, 1, 16));
                this.label = "X";
                // The red X is right-anchored (24, TOP | RIGHT) just left of the row and shows
                // while level is below 2, which is when choosing the row does nothing.
                if (this.state.level < 2) {
                    g.drawString(this.label, this.state.centerX - this.state.labelWidth / 2 - 5, this.state.centerY, 24);
                }
                this.drawBackButton(g);
                this.label = null;
                return;
            // Round intro. A purple ellipse with a triangular tail forms a speech bubble. Stages
            // 2, 3 and 4 each print a quote inside it in proportional bold-italic text (face 32,
            // style 3), and other stage values show an empty bubble. Key -7 or the Skip box starts
            // the fight.
            case 13:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.state.width, this.state.height);
                g.setColor(34, 24, 95);
                g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
                g.setColor(128, 0, 128);
                g.fillArc(this.state.width / 18 + 2, this.state.height / 3 + 18, this.state.width - this.state.width / 9 + 2, this.state.height / 3 + 18, 0, 360);
                g.fillTriangle(this.state.width - this.state.width / 5 - 40, this.state.height - this.state.height / 2 + 2, this.state.width - this.state.width / 5 + 10, this.state.height / 4, this.state.width - this.state.width / 5, this.state.height - this.state.height / 2);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(32, 3, 0));
                switch(this.state.stage){
                    case 2:
                        g.drawString("\"You are so", this.state.centerX, this.state.centerY - (this.state.fontHeight << 1) + 28, 17);
                        g.drawString("much stronger", this.state.centerX, this.state.centerY - this.state.fontHeight + 29, 17);
                        g.drawString("than you", this.state.centerX, this.state.centerY + 30, 17);
                        g.drawString("think keep Fighting.\"", this.state.centerX, this.state.centerY + this.state.fontHeight + 31, 17);
                        break;
                    case 3:
                        g.drawString("\"Be Fearless,Be Brave\"", this.state.centerX, this.state.centerY - (this.state.fontHeight << 1) + 28, 17);
                        g.drawString("Keep fighting. All the best.", this.state.centerX, this.state.centerY + 29, 17);
                        break;
                    case 4:
                        g.drawString("\"When life\"", this.state.centerX, this.state.centerY - (this.state.fontHeight << 1) + 28, 17);
                        g.drawString("gets tough ", this.state.centerX, this.state.centerY - this.state.fontHeight + 29, 17);
                        g.drawString(" put your", this.state.centerX, this.state.centerY + 30, 17);
                        g.drawString(" Boxing gloves on.\"", this.state.centerX, this.state.centerY + this.state.fontHeight + 31, 17);
                }
                this.drawSoftKeys(g);
                return;
        }
    }

    /**
     * Prepares the fight for the current stage: it clears the clock, pause bookkeeping and
     * counters. Each stage sets both fighters to equal health: 30, 50, 60 and 70 for stages 1 to
     * 4. Stage 2 also clears the round-win counts, so a match is scored over stages 2 to 4. Stages
     * 2 and up start with the pre-round countdown (countingDown true), and practice starts at once.
     * Other stage values change nothing beyond the cleared counters.
     */
    private void resetRound() {
        this.practiceRound = false;
        this.state.timer = 0L;
        this.state.pauseStart = 0L;
        this.state.elapsed = 0L;
        this.secondsLeft = 0;
        // tickCounter and animFrame are shared with the countdown. Clearing them makes each new
        // round's countdown start at numberImages[2].
        this.tickCounter = 0;
        this.animFrame = 0;
        this.collided = false;
        switch (this.state.stage) {
            case 1:
                this.practiceRound = true;
                this.state.countingDown = false;
                this.state.leftSprite.maxHealth = 30;
                this.state.leftSprite.health = 30;
                this.state.rightSprite.maxHealth = 30;
                this.state.rightSprite.health = 30;
                this.state.score = 0;
                this.state.opponentScore = 0;
                return;
            case 2:
            	this.state.score = 0;
                this.state.opponentScore = 0;
                this.state.countingDown = true;
                this.state.leftSprite.maxHealth = 50;
                this.state.leftSprite.health = 50;
                this.state.rightSprite.maxHealth = 50;
                this.state.rightSprite.health = 50;
                return;
            case 3:
                this.state.countingDown = true;
                this.state.leftSprite.maxHealth = 60;
                this.state.leftSprite.health = 60;
                this.state.rightSprite.maxHealth = 60;
                this.state.rightSprite.health = 60;
                return;
            case 4:
                this.state.countingDown = true;
                this.state.leftSprite.maxHealth = 70;
                this.state.leftSprite.health = 70;
                this.state.rightSprite.maxHealth = 70;
                this.state.rightSprite.health = 70;
                return;
        }
    }

    /**
     * Draws the arena and advances the sprite animation, so pose changes made here take effect on
     * the next logic tick. The order is background, bars and round dots, opponent, player, then
     * clock and round number. It runs on every fight repaint for stages 1 to 4, including the
     * countdown.
     */
    private void drawArena(Graphics g) {

        // The background is top-centred (anchor 17) at startX, the life bar image is top-centred
        // on the screen, and the two portraits sit at the top corners.
        g.drawImage(this.state.backgroundImage, this.state.startX, 0, 17);
        g.drawImage(this.state.lifeBarImage, this.state.centerX, 0, 17);
        g.drawImage(this.state.roleImages[0], 0, 5, 0);
        g.drawImage(this.state.roleImages[1], this.state.width - this.state.roleImages[1].getWidth(), 5, 0);
        g.setColor(255, 0, 0);
        // Health is drawn 1 px per point in 10 px tall bars. The player's bar grows rightward from
        // 10 px inside the left portrait's right edge. The opponent's bar grows leftward from the
        // right portrait's left edge. Each sits inside a green outline maxHealth wide, so health
        // 35 of 50 fills 35 px of a 50 px outline.
        g.fillRect(this.state.roleImages[0].getWidth() - 10, 0, this.state.leftSprite.health, 10);
        g.fillRect(this.state.width - this.state.roleImages[1].getWidth() - this.state.rightSprite.health, 0, this.state.rightSprite.health, 10);
        g.setColor(0, 255, 0);
        g.drawRect(this.state.roleImages[0].getWidth() - 10, 0, this.state.leftSprite.maxHealth, 10);
        g.drawRect(this.state.width - this.state.roleImages[1].getWidth() - this.state.rightSprite.maxHealth, 0, this.state.rightSprite.maxHealth, 10);
        g.setColor(0, 255, 0);
        // Charge bars sit under the health bars, 5 px tall, on the same 1 px per point scale, with
        // a yellow outline maxCharge wide.
        g.fillRect(this.state.roleImages[0].getWidth() - 10, 10, this.state.leftSprite.charge, 5);
        g.fillRect(this.state.width - this.state.roleImages[1].getWidth() - this.state.rightSprite.charge, 10, this.state.rightSprite.charge, 5);
        g.setColor(255, 255, 0);
        g.drawRect(this.state.roleImages[0].getWidth() - 10, 10, this.state.leftSprite.maxCharge, 5);
        g.drawRect(this.state.width - this.state.roleImages[1].getWidth() - this.state.rightSprite.maxCharge, 10, this.state.rightSprite.maxCharge, 5);
        g.setColor(255, 255, 0);
        // The marker icons are offset from each portrait by twice maxCharge. The right one uses
        // anchor 24 (TOP | RIGHT), so it extends toward the centre.
        g.drawImage(GameAssets.loadImage("bpg.png"), this.state.roleImages[0].getWidth() + (this.state.leftSprite.maxCharge << 1) - 5, 10, 0);
        g.drawImage(GameAssets.loadImage("rpg.png"), this.state.width - this.state.roleImages[1].getWidth() - (this.state.rightSprite.maxCharge << 1), 10, 24);

        // One 10 px dot per round won. The player's dots run rightward from the left portrait. The
        // opponent's dots (opponentScore) run leftward from the right portrait.
        for(int i=0; i< this.state.score; i++) {

            g.fillArc(this.state.roleImages[0].getWidth() + (i * 10), 15, 10, 10, 0, 360);
        }
        
        for(int i = 0; i < this.state.opponentScore; i++) {

            g.fillArc((this.state.width - this.state.roleImages[1].getWidth()) - (i * 10) - 10, 15, 10, 10, 0, 360);
        }

            // Opponent idle sway: while its pose is 0 or 1, every fourth frame toggles it between
            // 0 and 1. opponentFrame also keeps rising during other poses, so the first idle frame
            // after an attack can toggle at once.
            if(opponentFrame > 2 && this.state.rightSprite.pose < 2){
                if(this.state.rightSprite.pose != 1) {
                    this.state.rightSprite.pose++;
                }   else{
                    this.state.rightSprite.pose = 0;  
                }              
                opponentFrame = 0;
            }else{
                opponentFrame++;
            }
        // Opponent frames are anchored 40 (BOTTOM | RIGHT), so rightSprite.x is the right edge and
        // y the feet. The body sits on the legs, raised by the leg height less 2 px of overlap.
        // Transient poses move on after one frame: 2 to 3 to 0, 4 to 0, 5 to 6 to 0, 8 to 7 to 0,
        // 11 to 12 to 0, and 13 to 14 to 0. Poses 9, 10 and 16 hold until logic changes them.
        switch (this.state.rightSprite.pose) {
                case 0:
                    g.drawImage(this.state.player2Legs[0], this.state.rightSprite.x, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[0], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[0].getHeight() + 2, 40);
                    break;
                case 1:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 13, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[1], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    break;
                case 2:
                    g.drawImage(this.state.player2Legs[0], this.state.rightSprite.x, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[2], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[0].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 3;
                    break;
                case 3:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 9, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[3], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 0;
                    break;
                case 4:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 9, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[4], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 0;
                    break;
                case 5:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 9, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[5], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 6;
                    break;
                case 6:
                    g.drawImage(this.state.player2Bodies[6], this.state.rightSprite.x + 10, this.state.rightSprite.y, 40);
                    this.state.rightSprite.pose = 0;
                    break;
                case 7:
                    g.drawImage(this.state.player2Legs[0], this.state.rightSprite.x, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[7], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[0].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 0;
                    break;
                case 8:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 13, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[8], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 7;
                    break;
                case 9:
                    g.drawImage(this.state.player2Bodies[9], this.state.rightSprite.x, this.state.rightSprite.y, 40);
                    break;
                case 10:
                    g.drawImage(this.state.player2Bodies[10], this.state.rightSprite.x, this.state.rightSprite.y, 40);
                    break;
                case 11:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 13, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[11], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 12;
                    break;
                case 12:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 13, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[12], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 0;
                    break;
                case 13:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 14, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[13], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 14;
                    break;
                case 14:
                    g.drawImage(this.state.player2Legs[1], this.state.rightSprite.x + 14, this.state.rightSprite.y, 40);
                    g.drawImage(this.state.player2Bodies[14], this.state.rightSprite.x, this.state.rightSprite.y - this.state.player2Legs[1].getHeight() + 2, 40);
                    this.state.rightSprite.pose = 0;
                    break;
                case 15:
                    // In practice, pose 15 neither draws nor advances. The next logic tick sees
                    // the knockout and moves to the stage 2 intro.
                    if (!this.practiceRound) {
                        g.drawImage(this.state.player2Bodies[15], this.state.rightSprite.x, this.state.rightSprite.y, 33);
                        this.state.rightSprite.pose = 16;
                    }
                    break;
                case 16:
                    if (!this.practiceRound) {
                        g.drawImage(this.state.player2Bodies[16], this.state.rightSprite.x, this.state.rightSprite.y, 33);
                    }
                    break;
            }
        // Player sway uses the same four-frame toggle, counted by playerFrame.
        if(playerFrame > 2 && this.state.leftSprite.pose < 2){
            if(this.state.leftSprite.pose != 1) {
                this.state.leftSprite.pose++;
            }   else{
                this.state.leftSprite.pose = 0; 
            }    
            playerFrame = 0;
        }else{
            playerFrame++;
        }        
        // The player is anchored 36 (BOTTOM | LEFT), so leftSprite.x is the left edge, and attack
        // frames are shifted toward the opponent. The pose chain matches the opponent's. Frames 15
        // and 16 are centred on x (anchor 33, BOTTOM | HCENTER), and 16 holds.
        switch (this.state.leftSprite.pose) {
                case 0:
                    g.drawImage(this.state.player1Legs[0], this.state.leftSprite.x, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[0], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[0].getHeight() + 2, 36);
                    break;
                case 1:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 11, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[1], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    break;
                case 2:
                    g.drawImage(this.state.player1Legs[0], this.state.leftSprite.x, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[2], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[0].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 3;
                    break;
                case 3:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 10 + this.state.player1Legs[1].getWidth() / 2, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[3], this.state.leftSprite.x + this.state.player1Legs[1].getWidth() / 2, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 0;
                    break;
                case 4:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 7, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[4], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 0;
                    break;
                case 5:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 8, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[5], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 6;
                    break;
                case 6:
                    g.drawImage(this.state.player1Bodies[6], this.state.leftSprite.x - this.state.player1Legs[0].getWidth() / 2, this.state.leftSprite.y, 36);
                    this.state.leftSprite.pose = 0;
                    break;
                case 7:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 13 + this.state.player1Legs[1].getWidth() / 2, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[7], this.state.leftSprite.x + this.state.player1Legs[1].getWidth() / 2, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 0;
                    break;
                case 8:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 13, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[8], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 7;
                    break;
                case 9:
                    g.drawImage(this.state.player1Bodies[9], this.state.leftSprite.x, this.state.leftSprite.y, 36);
                    break;
                case 10:
                    g.drawImage(this.state.player1Bodies[10], this.state.leftSprite.x, this.state.leftSprite.y, 36);
                    break;
                case 11:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 13, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[11], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 12;
                    break;
                case 12:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 13, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[12], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 0;
                    break;
                case 13:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 13, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[13], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 14;
                    break;
                case 14:
                    g.drawImage(this.state.player1Legs[1], this.state.leftSprite.x - 13, this.state.leftSprite.y, 36);
                    g.drawImage(this.state.player1Bodies[14], this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Legs[1].getHeight() + 2, 36);
                    this.state.leftSprite.pose = 0;
                    break;
                case 15:
                    g.drawImage(this.state.player1Bodies[15], this.state.leftSprite.x, this.state.leftSprite.y, 33);
                    this.state.leftSprite.pose = 16;
                    break;
                case 16:
                    g.drawImage(this.state.player1Bodies[16], this.state.leftSprite.x, this.state.leftSprite.y, 33);
                    
                    break;
            }
        if (!this.state.countingDown) {
            // Seconds left = roundSeconds - whole seconds since timer, e.g. 60 - 15 gives 45.
            // A negative value is shown as 0, and two-digit values are moved 5 px further left to
            // stay centred.
            this.secondsLeft = (int)(this.state.roundSeconds - (System.currentTimeMillis() - this.state.timer) / 1000L);
            this.drawNumber(g, this.secondsLeft < 0 ? 0 : this.secondsLeft, this.state.centerX - (this.secondsLeft > 9 ? 15 : 10), this.state.lifeBarImage.getHeight() / 2 - 4);
            g.setColor(0, 200, 0);
            g.setFont(Font.getFont(0, 1, 16));
            // The round number under "Round" is stage minus 1, so stages 2, 3 and 4 show rounds 1,
            // 2 and 3. Practice shows the label with no number.
            g.drawString("Round", this.state.centerX, this.state.lifeBarImage.getHeight(), 17);

            switch(this.state.stage){
                case 2: 
                    this.drawNumber(g, 1, this.state.centerX - this.state.charWidth, this.state.lifeBarImage.getHeight() + this.state.fontHeight);
                    break;
                case 3:
                    this.drawNumber(g, 2, this.state.centerX - this.state.charWidth, this.state.lifeBarImage.getHeight() + this.state.fontHeight);
                    break;
                case 4:
                    this.drawNumber(g, 3, this.state.centerX - this.state.charWidth, this.state.lifeBarImage.getHeight() + this.state.fontHeight);
                    break;
            }
        }
    }

    /**
     * Key presses are passed on as type 1 (releases use 3 and repeats 2). The logo and splash
     * ignore keys, and codes 10, 11 or any unknown screen do nothing.
     */
    protected final void keyPressed(int keyCode) {
    	switch (GameAssets.screen) {
    	case 1:
    		return;
    	case 2:
    		return;
    	case 3:
    		this.handleMenuKey(1, keyCode);
    		return;
    	case 4:
    		this.handleAboutKey(1, keyCode);
    		return;
    	case 5:
    		this.handleHelpKey(1, keyCode);
    		return;
    	case 6:
            this.handleFightKey(1, keyCode);
    		return;
    	case 7:
    	case 14:
    		this.handleResultKey(1, keyCode);
    		return;
    	case 8:
            this.handleResultKey(1, keyCode);
    		return;
    	case 9:
            this.handlePausedKey(1, keyCode);
    	case 10:
    	case 11:
    	default:
    		break;
    	case 12:
    		this.handleLevelKey(1, keyCode);
    		return;
    	case 13:
    		this.handleRoundIntroKey(1, keyCode);
    		return;
    	}
    }

    /**
     * Same routing as keyPressed with type 3. Handlers that act only on type 1 ignore releases;
     * the fight handler uses releases to end the held poses 9 and 10.
     */
    protected final void keyReleased(int keyCode) {
    	switch (GameAssets.screen) {
    	case 1:
    		return;
    	case 2:
    		return;
    	case 3:
    		this.handleMenuKey(3, keyCode);
    		return;
    	case 4:
    		this.handleAboutKey(3, keyCode);
    		return;
    	case 5:
    		this.handleHelpKey(3, keyCode);
    		return;
    	case 6:
            this.handleFightKey(3, keyCode);
    		return;
    	case 7:
    	case 14:
    		this.handleResultKey(3, keyCode);
    		return;
    	case 8:
            this.handleResultKey(3, keyCode);
    		return;
    	case 9:
            this.handlePausedKey(3, keyCode);
    	case 10:
    	case 11:
    	default:
    		break;
    	case 12:
    		this.handleLevelKey(3, keyCode);
    		return;
    	case 13:
    		this.handleRoundIntroKey(3, keyCode);
    		return;
    	}
    }

    /**
     * Repeats go to the fight handler whatever the screen. That handler acts only on types 1 and
     * 3, so a held key does not repeat a move or an attack.
     */
    protected final void keyRepeated(int keyCode) {
        this.handleFightKey(2, keyCode);

    }

    /**
     * A drag during a fight is sent as a release (6), so sliding a finger ends any held pose and
     * returns a standing player to pose 0.
     */
    protected final void pointerDragged(int x, int y) {
    	if (GameAssets.screen == 6) {
    		this.handleFightPointer(6, x, y);
    	}
    }

    /**
     * Pointer presses are passed as 4 (releases as 6), with the same screen routing as the key
     * callbacks.
     */
    protected final void pointerPressed(int x, int y) {
        switch (GameAssets.screen) {
        case 1:
            return;
        case 2:
        	return;
        case 3:
            this.handleMenuPointer(4, x, y);
        	return;
        case 4:
            this.handleAboutPointer(4, x, y);
        	return;
        case 5:
            this.handleHelpPointer(4, x, y);
        	return;
        case 6:
            this.handleFightPointer(4, x, y);
            return;
        case 7:
        case 14:
            this.handleResultPointer(4, x, y);
        	return;
        case 8:
            this.handleResultPointer(4, x, y);
        	return;
        case 9:
            this.handlePausedPointer(4, x, y);
        case 10:
        case 11:
        default:
        	break;
        case 12:
        	this.handleLevelPointer(4, x, y);
        	return;
        case 13:
        	this.handleRoundIntroPointer(4, x, y);
        	return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        switch (GameAssets.screen) {
        case 1:
            return;
        case 2:
        	return;
        case 3:
            this.handleMenuPointer(6, x, y);
        	return;
        case 4:
            this.handleAboutPointer(6, x, y);
        	return;
        case 5:
            this.handleHelpPointer(6, x, y);
        	return;
        case 6:
            this.handleFightPointer(6, x, y);
            return;
        case 7:
        case 14:
            this.handleResultPointer(6, x, y);
        	return;
        case 8:
            this.handleResultPointer(6, x, y);
        	return;
        case 9:
            this.handlePausedPointer(6, x, y);
        case 10:
        case 11:
        default:
        	break;
        case 12:
        	this.handleLevelPointer(6, x, y);
        	return;
        case 13:
        	this.handleRoundIntroPointer(6, x, y);
        	return;
        }
    }

    /**
     * Game loop: sleep 100 ms, then repaint. repaint only requests a paint, so every count of
     * ticks in this class assumes about 10 paints per second. The loop has no exit; an interrupt
     * is printed and the loop goes on.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(100L);
                this.repaint();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fight keys. Key -7 pauses a real stage, with pauseStart stamped for the pause-time
     * adjustment. In practice it skips ahead while a later stage exists, and saves a newly reached
     * level. Movement and attacks count only on press, after the countdown, while the player is
     * standing.
     */
    private void handleFightKey(int type, int keyCode) {
        if (type == 1 && keyCode == -7) {
            if (this.state.stage > 1) {
                GameAssets.screen = 9;
                this.state.pauseStart = System.currentTimeMillis();
                this.state.stopMusic();
            } else if (this.state.stage < this.state.lastStage) {
                this.state.stage++;
                if (this.state.stage > this.state.level) {
                    this.state.level = this.state.stage;
                    this.saveStore.saveLevel(String.valueOf(this.state.level));
                }
                GameAssets.screen = 13;
            }
        }
        if (type == 1 && this.state.countingDown == false && this.state.leftSprite.alive) {
            switch (keyCode) {
            case -4:
            case KEY_NUM6:
                // Moving right needs a gap between the player's right edge (x plus body width) and
                // the opponent's left edge (x minus body width), and it stops at four fifths of
                // the width; each step is speed pixels. Moving left is a fixed 5 px, down to about
                // one fifth of the width. With width 240 the limits are 48 and 192.
                if (this.state.stage > 1 && this.state.leftSprite.x + this.state.player1Bodies[0].getWidth() < this.state.rightSprite.x - this.state.player2Bodies[0].getWidth()) {
                    if (this.state.leftSprite.x < this.state.width - this.state.width / 5) {
                        this.state.leftSprite.x += this.state.leftSprite.speed;
                    }
                }
                break;
            case -3:
            case KEY_NUM4:
                if (this.state.stage > 1) {
                    if (this.state.leftSprite.x > this.state.width / 5) {
                        this.state.leftSprite.x -= 5;
                    }
                }
                break;
            // Attack keys only set the starting pose, and drawArena plays the rest: 1 gives 5 then
            // 6, 3 gives 8 then 7, 5 gives 2 then 3, and 2 gives 4. Keys 7 and 9 set the held
            // poses 10 and 9. While they are held, updateAi's hit test on the player is skipped
            // because it requires a pose below 9.
            case KEY_NUM1:
                this.state.leftSprite.pose = 5;
                break;
            case KEY_NUM2:
                this.state.leftSprite.pose = 4;
                break;
            case KEY_NUM3:
                this.state.leftSprite.pose = 8;
                break;
            case KEY_NUM5:
                this.state.leftSprite.pose = 2;
                break;
            case KEY_NUM7:
                this.state.leftSprite.pose = 10;
                break;
            case KEY_NUM9:
                this.state.leftSprite.pose = 9;
            }
        }
        // Releasing 7 or 9 ends the held pose. Other releases are ignored, since attack poses
        // return to 0 by themselves.
        if (type == 3 && this.state.leftSprite.alive) {
            switch (keyCode) {
            case KEY_NUM7:
                this.state.leftSprite.pose = 0;
                return;
            case KEY_NUM9:
                this.state.leftSprite.pose = 0;
            }
        }
    }

    /**
     * Strict test with edges excluded: for a box at x 10 with width 20, points 11 to 29 hit and 10
     * or 30 miss. The box comes first in the parameters and the point last.
     */
    private static boolean isPointInButton(int x, int y, int w, int h, int px, int py) {
        return px > x && px < x + w && py > y && py < y + h;
    }

    /**
     * Axis-aligned overlap with strict comparisons, so rectangles that only touch do not count.
     * (0,0,10,10) against (10,0,10,10) gives false, while a second box starting at x 9 gives true.
     */
    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 + w1 > x2 && y1 + h1 > y2 && x2 + w2 > x1 && y2 + h2 > y1;
    }

    /**
     * Opponent step for each fight tick, called from paint before the player's attack test. It
     * first turns a struck flag from the previous tick into damage. In real stages it then moves
     * the opponent, picks a new pose every 7 ticks and tests that pose against the player.
     */
    private void updateAi() {
        // A struck opponent loses 5 health, and the player's charge is spent, if the player's bar
        // was full; otherwise it loses 1. Practice resets the target to pose 0 on every hit.
        // Reaching 0 health starts the knockdown (pose 15) and, outside practice, adds a round to
        // the player's score.
        if (this.state.rightSprite.struck) {
            this.state.rightSprite.struck = false;
            if (this.state.stage <= 1) {
                this.state.rightSprite.pose = 0;
            }
            if (this.state.leftSprite.fullCharge) {
                this.state.leftSprite.fullCharge = false;
                this.state.leftSprite.charge = 0;
                this.state.rightSprite.health -= 5;
                this.state.playMusic(3);
            } else {
                this.state.rightSprite.health--;
            }
            if (this.state.rightSprite.health <= 0) {
                this.state.rightSprite.alive = false;
                this.state.rightSprite.charge = 0;
                this.state.rightSprite.pose = 15;
                if (this.state.stage != 1) {
                    ++this.state.score;
                }
            }
        }
        // The opponent keeps a 15 px gap between its left edge (x minus frame-0 width) and the
        // player's right edge. With a gap of 20 it steps 5 px left, with 10 it steps 5 px right,
        // and at exactly 15 it stays. It also stays between one fifth and four fifths of the
        // width.
        if (this.state.stage > 1) {
            if (this.state.rightSprite.x - this.state.player2Bodies[0].getWidth() > this.state.leftSprite.x + this.state.player1Bodies[0].getWidth() + 15) {
                if (this.state.rightSprite.x > this.state.width / 5) {
                    this.state.rightSprite.x -= 5;
                }
            } else if (this.state.rightSprite.x - this.state.player2Bodies[0].getWidth() < this.state.leftSprite.x + this.state.player1Bodies[0].getWidth() + 15) {
                if (this.state.rightSprite.x < this.state.width - this.state.width / 5) {
                    this.state.rightSprite.x += 5;
                }
            }
            if (this.aiTimer > 5 && this.state.rightSprite.alive && this.state.leftSprite.alive) {
                this.aiTimer = 0;
                // nextInt(11) gives 0 to 10. A 9 or 10 is redrawn from 0 to 8 while the player is
                // idle (0 or 1) or in pose 9 or above. Odd picks other than 9 move up one, which
                // leaves only 0, 2, 4, 6, 8, 9 or 10. drawArena then expands 2 into 3 and 8 into
                // 7.
                this.state.rightSprite.pose = this.state.random.nextInt(11);
                if (this.state.rightSprite.pose > 8 && (this.state.leftSprite.pose < 2 || this.state.leftSprite.pose > 8)) {
                    this.state.rightSprite.pose = this.state.random.nextInt(9);
                }
                if (this.state.rightSprite.pose != 9 && this.state.rightSprite.pose % 2 != 0) {
                    ++this.state.rightSprite.pose;
                }
            } else {
                ++this.aiTimer;
            }
            // The opponent's attack frames 3, 4, 6 and 7 are tested against a frame-0-sized box at
            // leftSprite.x, raised from the feet by frame 9's height. A hit sets the player's
            // struck, which paint applies on the next tick. Pose 6 gives the player the 13-14
            // recoil, and the others give 11-12.
            if (this.state.leftSprite.pose < 9 && this.state.rightSprite.alive) {
                switch (this.state.rightSprite.pose) {
                    case 0:
                        if (rectsOverlap(this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[9].getHeight(), this.state.player1Bodies[0].getWidth(), this.state.player1Bodies[0].getHeight(), this.state.rightSprite.x - this.state.player2Bodies[0].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[0].getHeight() - this.state.player2Legs[0].getHeight() + 2, this.state.player2Bodies[0].getWidth(), this.state.player2Bodies[0].getHeight())) {

                        }
                        break;
                    case 3:
                        if (rectsOverlap(this.state.rightSprite.x - this.state.player2Bodies[3].getWidth() - this.state.player2Legs[1].getWidth() / 2, this.state.rightSprite.y - this.state.player2Bodies[3].getHeight() - this.state.player2Legs[1].getHeight(), this.state.player2Bodies[3].getWidth(), this.state.player2Bodies[3].getHeight(), this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[9].getHeight(), this.state.player1Bodies[0].getWidth(), this.state.player1Bodies[0].getHeight())) {
                            this.state.leftSprite.pose = 11;
                            this.state.leftSprite.struck = true;
                        }
                        break;
                    case 4:
                        if (rectsOverlap(this.state.rightSprite.x - this.state.player2Bodies[4].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[4].getHeight() - this.state.player2Legs[1].getHeight() + 2, this.state.player2Bodies[4].getWidth(), this.state.player2Bodies[4].getHeight(), this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[9].getHeight(), this.state.player1Bodies[0].getWidth(), this.state.player1Bodies[0].getHeight())) {
                            this.state.leftSprite.pose = 11;
                            this.state.leftSprite.struck = true;
                        }
                        break;
                    case 6:
                        if (rectsOverlap(this.state.rightSprite.x - this.state.player2Bodies[6].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[6].getHeight(), this.state.player2Bodies[6].getWidth(), this.state.player2Bodies[6].getHeight(), this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[9].getHeight(), this.state.player1Bodies[0].getWidth(), this.state.player1Bodies[0].getHeight())) {
                            this.state.leftSprite.pose = 13;
                            this.state.leftSprite.struck = true;
                        }
                        break;
                    case 7:
                        if (rectsOverlap(this.state.rightSprite.x - this.state.player2Legs[1].getWidth() / 2 - this.state.player2Bodies[7].getWidth(), this.state.rightSprite.y - this.state.player2Bodies[7].getHeight() - this.state.player2Legs[1].getHeight() + 2, this.state.player2Bodies[7].getWidth(), this.state.player2Bodies[7].getHeight(), this.state.leftSprite.x, this.state.leftSprite.y - this.state.player1Bodies[9].getHeight(), this.state.player1Bodies[0].getWidth(), this.state.player1Bodies[0].getHeight())) {
                            this.state.leftSprite.pose = 11;
                            this.state.leftSprite.struck = true;
                        }
                }
            }
        }

    }

    /**
     * Draws a non-negative integer from fontImage, a strip of 11 equal cells in which digit d uses
     * cell d (the character minus '0'). Digits go left to right one cell width apart, so 45 draws
     * cell 4 at drawX and cell 5 one cell to the right. drawRegion uses transform 0 (no rotation)
     * and anchor 0 (TOP | LEFT).
     */
    private void drawNumber(Graphics g, int num, int drawX, int drawY) {
        String s = String.valueOf(num);

        for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            g.drawRegion(this.state.fontImage, ((c - 48) * this.state.fontImage.getWidth()) / 11, 0, this.state.fontImage.getWidth() / 11, this.state.fontImage.getHeight(), 0, drawX + i * this.state.fontImage.getWidth() / 11, drawY, 0);
        }

    }

    /**
     * Back label: a black strip from half a label width left of the right edge, with "Back"
     * right-aligned 5 px in (anchor 24, TOP | RIGHT). The handlers' hit box for it is the full
     * labelWidth at the bottom-right corner.
     */
    private void drawBackButton(Graphics g) {
        g.setFont(Font.getFont(0, 1, 0));
        this.label = "Back";
        g.setColor(0, 0, 0);
        g.fillRect(this.state.width - this.state.labelWidth / 2, this.state.height - this.state.labelHeight, this.state.width, this.state.labelHeight);
        g.setColor(255, 255, 255);
        g.drawString(this.label, this.state.width - 5, this.state.height - this.state.labelHeight, 24);
        this.label = null;
    }

    /**
     * Soft-key labels on the bottom row, placed to match the pointer boxes: the left box for Menu,
     * the centre for Resume, and the right for Next, Sound, Pause or Skip. The fight screen gets
     * no black strip and draws its right label in black over the arena. The intro shows only Skip.
     */
    private void drawSoftKeys(Graphics g) {
        g.setFont(Font.getFont(0, 1, 0));
        g.setColor(0, 0, 0);
        if (GameAssets.screen != 6) {
            g.fillRect(0, this.state.height - this.state.labelHeight, this.state.width, this.state.labelHeight);
        }
        g.setColor(255, 255, 255);
        this.label = "";
        if (GameAssets.screen != 6  && GameAssets.screen != 13) {
            this.label = "Menu";
            g.drawString(this.label, 5, this.state.height - this.state.labelHeight, 20);
        }

        // Next appears on result screens only while a later stage exists, which is where
        // drawRoundResult advances instead of returning to the menu.
        if ((GameAssets.screen == 14 || GameAssets.screen == 7 || GameAssets.screen == 8) && this.state.stage < this.state.lastStage) {
            this.label = "Next";
            g.drawString(this.label, this.state.width - 5, this.state.height - this.state.labelHeight, 24);
        }

        if (GameAssets.screen == 9) {
            this.label = "Resume";
            g.drawString(this.label, this.state.centerX - 5, this.state.height - this.state.labelHeight, 17);
            this.label = "Sound " + (this.state.soundEnabled ? "On" : "Off");
            g.drawString(this.label, this.state.width - 5, this.state.height - this.state.labelHeight, 24);
        }

        if (GameAssets.screen == 6 ) {
    		g.setColor(0, 0, 0);
    		if (this.state.stage > 1) {
                this.label = "Pause";
    		} else {
                this.label = "Skip";
    		}

            g.drawString(this.label, this.state.width - 5, this.state.height - this.state.labelHeight, 24);
    	}
    	if (GameAssets.screen == 13) {
            this.label = "Skip";
            g.drawString(this.label, this.state.width - 5, this.state.height - this.state.labelHeight, 24);
        }
        this.label = null;
    }

    /**
     * Round result: "round N" with the you won, you lost or draw image, where N uses
     * numberImages[stage-2]. On the last stage, once delayTicks passes 30, the match verdict
     * compares score (player rounds) with opponentScore (opponent rounds): a tie is a draw. After
     * up to 100 repaints it moves to the next stage's intro, or back to the menu with images freed.
     */
    private void drawRoundResult(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.state.width, this.state.height);
        g.setColor(34, 24, 95);
        g.fillRoundRect(5, 5, this.state.width - 10, this.state.height - 10, 10, 10);
        g.setColor(128, 0, 128);
        g.fillRoundRect(this.state.centerX - this.state.labelWidth / 2 - this.state.labelWidth / 3, this.state.centerY - (this.state.labelHeight / 2 << 2) - this.state.labelWidth / 3, this.state.labelWidth + (this.state.labelWidth / 3 << 1), this.state.labelHeight / 2 * 9 + (this.state.labelWidth / 3 << 1), 7, 7);
        // Only stages 2 to lastStage show round art; stage 1 or an out-of-range stage shows just
        // the panel and soft keys. The round art needs delayTicks below 30. Before the last stage
        // delayTicks is not advanced here, so the round art stays for the whole screen.
        if (this.state.stage <= this.state.lastStage && this.state.stage > 1) {
            if (this.state.stage != 1 && this.delayTicks < 30) {
                g.drawImage(GameAssets.loadImage("round.png"), this.state.centerX, this.state.centerY - this.state.centerY / 3, 3);
                g.drawImage(this.state.numberImages[this.state.stage - 2], this.state.centerX, this.state.centerY, 3);
                switch(GameAssets.screen){
                    case 7:
                            // you.png is right-anchored (24) 14 px left of centre, and the result
                            // word is left-anchored (20) 6 px left of centre, both just below the
                            // round number.
                            g.drawImage(GameAssets.loadImage("you.png"), this.state.centerX - 14, this.state.centerY + this.state.numberImages[this.state.stage - 2].getHeight(), 24);
                            g.drawImage(GameAssets.loadImage("lost.png"), this.state.centerX - 6, this.state.centerY + this.state.numberImages[this.state.stage - 2].getHeight(), 20);
                            break;
                    case 8: 
                            g.drawImage(GameAssets.loadImage("you.png"), this.state.centerX - 14, this.state.centerY + this.state.numberImages[this.state.stage - 2].getHeight(), 24);
                            g.drawImage(GameAssets.loadImage("won.png"), this.state.centerX - 6, this.state.centerY + this.state.numberImages[this.state.stage - 2].getHeight(), 20);
                            break;
                    case 14:
                            g.drawImage(GameAssets.loadImage("draw.png"), this.state.centerX, this.state.centerY + this.state.numberImages[this.state.stage - 2].getHeight(), 17);
                         break;
                    default:
                        break;
                }
            } 

            // On the last stage delayTicks climbs by 1 per repaint up to 31. The round result
            // shows below 30, neither image shows at exactly 30, and the match verdict shows from
            // 31 on, with its music call repeated on each repaint.
            if (this.state.stage == this.state.lastStage) {
                if (this.delayTicks > 30) {
        			g.drawImage(GameAssets.loadImage("match.png"), this.state.centerX, this.state.centerY - this.state.numberImages[0].getHeight(), 3);
        			if (this.state.score > this.state.opponentScore) {
        				g.drawImage(GameAssets.loadImage("won.png"), this.state.centerX, this.state.centerY + this.state.numberImages[0].getHeight(), 3);
        				this.state.playMusic(1);
        			} else if (this.state.score < this.state.opponentScore) {
        				g.drawImage(GameAssets.loadImage("lost.png"), this.state.centerX, this.state.centerY + this.state.numberImages[0].getHeight(), 3);
        				this.state.playMusic(2);
        			} else if (this.state.score == this.state.opponentScore) {
        				g.drawImage(GameAssets.loadImage("draw.png"), this.state.centerX, this.state.centerY + this.state.numberImages[0].getHeight(), 3);
        				this.state.playMusic(2);
        			}
                } else {
                    ++this.delayTicks;
                }
            }
        }
        this.drawSoftKeys(g);
        // After about 100 more repaints (10 s) the screen moves on by itself. tickCounter may
        // start above 0 from the fight's charge pacing, which shortens the wait by a few ticks.
        // Earlier stages advance to the next intro with images reloaded and the round reset; the
        // last stage returns to the menu.
        if (this.tickCounter < 100) {
            ++this.tickCounter;
        } else {
            this.delayTicks = 0;
            this.tickCounter = 0;
            if (this.state.stage < this.state.lastStage) {
                this.state.stage++;
                GameAssets.screen = 13;
                this.state.loadImages();
                this.resetRound();
            } else {
                GameAssets.screen = 3;
                this.state.releaseImages();
                this.state.stopMusic();
            }
        }

    }


    /**
     * Menu keys use game actions UP (1), DOWN (6) and FIRE (8). The selection stops at rows 1 and
     * 5 rather than wrapping. Key use clears touchControls, hiding the on-screen fight buttons.
     */
    private void handleMenuKey(int pressRelease, int keyCode) {

        this.state.touchControls = false;
        int action = this.getGameAction(keyCode);
        switch (pressRelease) {
        case 1:
            switch (action) {
            case UP:
                if (this.state.counter != 1) {
                    this.state.counter--;
                }
                break;
            case DOWN:
                if (this.state.counter != 5) {
                    this.state.counter++;
                }
                break;
            case FIRE:
                // FIRE acts on the selected row. Start opens level select with counter still 1,
                // which that screen shows with no row highlighted. About and Help reset the
                // counter to 1. Exit calls notifyDestroyed.
                switch (this.state.counter) {
                case 1:
                    GameAssets.screen = 12;
                    return;
                case 2:
                    this.state.soundEnabled = !this.state.soundEnabled;
                    return;
                case 3:
                    GameAssets.screen = 4;
                    this.state.counter = 1;
                    return;
                case 4:
                    GameAssets.screen = 5;
                    this.state.counter = 1;
                    return;
                case 5:
                    this.midlet.notifyDestroyed();
                    break;
                }
            }
        }
    }

    /**
     * Only a press of key -7 returns to the menu, with row 1 selected; every other key is ignored.
     */
    private void handleAboutKey(int pressRelease, int keyCode) {
        if (pressRelease == 1 && keyCode == -7) {
            GameAssets.screen = 3;
            this.state.counter = 1;
        }

    }

    /**
     * Same single exit as the about screen: a press of key -7 back to menu row 1.
     */
    private void handleHelpKey(int pressRelease, int keyCode) {
        if (pressRelease == 1 && keyCode == -7) {
            GameAssets.screen = 3;
            this.state.counter = 1;
        }

    }

    /**
     * Level select keys. Key -7 returns to the menu and clears stage to 0. UP and DOWN move
     * counter between 1 and 2. FIRE copies counter into stage and starts only a stage not above
     * level. Stage 1 loads images, resets and goes straight into the fight, while stage 2 opens
     * its intro, whose handlers do the loading. With level 1 and counter 2, stage becomes 2 and
     * the screen stays.
     */
    private void handleLevelKey(int pressRelease, int keyCode) {
        int action = this.getGameAction(keyCode);
        switch (pressRelease) {
        case 1:
            if (keyCode == -7) {
                GameAssets.screen = 3;
                this.state.counter = 1;
                this.state.stage = 0;
            }

            switch (action) {
            case UP:
                if (this.state.counter != 1) {
                    this.state.counter--;
                }
                break;
            case DOWN:
                if (this.state.counter != 2) {
                    this.state.counter++;
                }
                break;
            case FIRE:
                this.state.stage = this.state.counter;
                if (this.state.stage <= this.state.level) {
                    if (this.state.stage == 1) {
                        this.state.loadImages();
                        this.resetRound();
                        GameAssets.screen = 6;
                    } else {
                    	GameAssets.screen = 13;
                    }
                }
            }

            return;
        case 2:
            return;
        case 3:
            return;
        }
    }

    /**
     * A press of key -6 on any result screen returns to the menu at once, releasing images and
     * stopping music. Otherwise the screen waits for its own timeout.
     */
    private void handleResultKey(int pressRelease, int keyCode) {
        if (pressRelease == 1 && keyCode == -6 ) {
            GameAssets.screen = 3;
            this.state.releaseImages();
            this.state.counter = 1;
            this.state.stopMusic();
        }
    }

    /**
     * Paused keys: -6 quits to the menu and releases images, -7 toggles sound, and FIRE resumes.
     * elapsed is set only when the clock had been running, the same cases in which pauseStart was
     * stamped, and paint's fight case adds it to timer.
     */
    private void handlePausedKey(int pressRelease, int keyCode) {
        int action = this.getGameAction(keyCode);
        if (pressRelease == 1) {
            if (keyCode == -6) {
                GameAssets.screen = 3;
                this.state.counter = 1;
                this.state.releaseImages();
            }

            if (keyCode == -7) {
                this.state.soundEnabled = !this.state.soundEnabled;
            }
            switch (action) {
            case FIRE:
                GameAssets.screen = 6;
                if (!this.state.countingDown && this.state.timer != 0L) {
                    this.state.elapsed = System.currentTimeMillis() - this.state.pauseStart;
                }
            default:
            }

        }

    }

    /**
     * Pointer use sets touchControls, so fight buttons are drawn. A press selects the row under
     * the pointer. A release clears the selection and then acts on the row under the pointer, so a
     * drag off a row cancels it.
     */
    private void handleMenuPointer(int pressRelease, int pointX, int pointY) {
        this.state.touchControls = true;
        if (pressRelease == 4) {
            // These boxes are the same rectangles the menu draws for rows 1 to 5.
            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.counter = 1;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.counter = 2;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.counter = 3;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.counter = 4;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.counter = 5;
            }
        }

        if (pressRelease == 6) {
            // The selection is cleared before acting, so no row stays highlighted after a tap.
            // Sound toggles in place; the other rows change screens.
            this.state.counter = 0;
            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                GameAssets.screen = 12;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY - this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.soundEnabled = !this.state.soundEnabled;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                GameAssets.screen = 4;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 3, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                GameAssets.screen = 5;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY + this.state.labelHeight / 2 * 6, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.midlet.notifyDestroyed();
            }

        }

    }

    /**
     * Fight touch. A press on the pause button pauses a real stage exactly as key -7 does, and in
     * practice the skip button advances to stage 2's intro. Presses on the controls act only after
     * the countdown and while the player stands. A release or drag returns a standing player to
     * pose 0.
     */
    private void handleFightPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4) {
            if (this.state.stage > 1) {
                if (isPointInButton(this.state.width - this.state.pauseButton.getWidth(), this.state.pauseButton.getHeight(), this.state.pauseButton.getWidth(), this.state.pauseButton.getHeight(), pointX, pointY)) {
                    if (this.state.stage > 1) {
                    	GameAssets.screen = 9;
                        this.state.pauseStart = System.currentTimeMillis();
                        this.state.stopMusic();
                    }
                }
            } else if (isPointInButton(this.state.width - this.state.skipButton.getWidth(), this.state.skipButton.getHeight(), this.state.skipButton.getWidth(), this.state.skipButton.getHeight(), pointX, pointY) && this.state.stage < this.state.lastStage) {
                this.state.stage++;
                if (this.state.stage > this.state.level) {
                    this.state.level = this.state.stage;
                    this.saveStore.saveLevel(String.valueOf(this.state.level));
                }
                GameAssets.screen = 13;

            }
        }

        if (pressRelease == 4 && this.state.countingDown == false && this.state.leftSprite.alive) {
            if (this.state.stage > 1) {
                // Both arrow boxes use arrowButtons[0]'s size: the left arrow at the left edge and
                // the right arrow 10 px past it. They keep the same limits as the keypad moves.
                if (isPointInButton(0, this.state.height - this.state.arrowButtons[0].getHeight(), this.state.arrowButtons[0].getWidth(), this.state.arrowButtons[0].getHeight(), pointX, pointY)) {
                    if (this.state.leftSprite.x > this.state.width / 5) {
                        this.state.leftSprite.x -= 5;
                    }
                }

                if (isPointInButton(this.state.arrowButtons[0].getWidth() + 10, this.state.height - this.state.arrowButtons[0].getHeight(), this.state.arrowButtons[0].getWidth(), this.state.arrowButtons[0].getHeight(), pointX, pointY) && this.state.leftSprite.x + this.state.player1Bodies[0].getWidth() < this.state.rightSprite.x - this.state.player2Bodies[0].getWidth()) {
                    if (this.state.leftSprite.x < this.state.width - this.state.width / 5) {
                        this.state.leftSprite.x += this.state.leftSprite.speed;
                    }
                }
            }

            // Each attack button chooses between two poses: randomBetween(1, 3) gives 1 or 2, so
            // the left button plays 3 or 4 and the right button 6 or 7. The upper button sets the
            // held pose 9 or 10 until the pointer is released or dragged.
            if (isPointInButton(this.state.width - (this.state.pressedButtons[1].getWidth() << 1) - 10, this.state.height - this.state.pressedButtons[0].getHeight(), this.state.pressedButtons[0].getWidth(), this.state.pressedButtons[0].getHeight(), pointX, pointY)) {
                this.state.leftSprite.pose = randomBetween(1, 3);
                switch (this.state.leftSprite.pose) {
                    case 1:
                        this.state.leftSprite.pose = 3;
                        break;
                    case 2:
                        this.state.leftSprite.pose = 4;
                    default:
                }
            }

            if (isPointInButton(this.state.width - this.state.pressedButtons[1].getWidth(), this.state.height - this.state.pressedButtons[0].getHeight(), this.state.pressedButtons[0].getWidth(), this.state.pressedButtons[0].getHeight(), pointX, pointY)) {
                this.state.leftSprite.pose = randomBetween(1, 3);
                switch (this.state.leftSprite.pose) {
                    case 1:
                        this.state.leftSprite.pose = 6;
                        break;
                    case 2:
                        this.state.leftSprite.pose = 7;
                    default:
                }
            }

            if (isPointInButton(this.state.width - this.state.pressedButtons[1].getWidth() - this.state.pressedButtons[1].getWidth() / 2 - 5, this.state.height - (this.state.pressedButtons[0].getHeight() << 1) - 3, this.state.pressedButtons[0].getWidth(), this.state.pressedButtons[0].getHeight(), pointX, pointY)) {
                this.state.leftSprite.pose = randomBetween(9, 11);
            }
        }

        if (pressRelease == 6 && this.state.leftSprite.alive) {
            this.state.leftSprite.pose = 0;
        }

    }

    /**
     * Only a press inside the bottom-right Back box returns to the menu, with no row selected.
     */
    private void handleAboutPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4 && isPointInButton(this.state.width - this.state.labelWidth, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
            GameAssets.screen = 3;
            this.state.counter = 0;
        }

    }

    /**
     * Same bottom-right Back box as the about screen, on press only.
     */
    private void handleHelpPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4 && isPointInButton(this.state.width - this.state.labelWidth, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
            GameAssets.screen = 3;
            this.state.counter = 0;
        }

    }

    /**
     * Level select touch. A press selects the Match row (counter 2) if it is under the pointer and
     * otherwise clears the selection. A release in the bottom-right box returns to the menu. A
     * release on the row copies counter into stage, and a non-zero stage not above level then
     * opens the intro. The launch test uses whatever stage holds, and counter is cleared at the
     * end.
     */
    private void handleLevelPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4) {
            this.state.counter = 0;
            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.counter = 2;
            }
        }

        if (pressRelease == 6) {
            if (isPointInButton(this.state.width - this.state.labelWidth, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                GameAssets.screen = 3;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.centerY, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.stage = this.state.counter;
            }

            if (this.state.stage <= this.state.level && this.state.counter != 0 && this.state.stage != 0) {
                if (this.state.stage == 1) {
                    this.state.loadImages();
                    this.resetRound();
                } else {
                	GameAssets.screen = 13;
                }
            }

            this.state.counter = 0;
        }

    }

    /**
     * Only a press in the bottom-left Menu box reacts, leaving the same way key -6 does.
     */
    private void handleResultPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4
                && isPointInButton(0, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
            GameAssets.screen = 3;
            this.state.counter = 0;
            this.state.releaseImages();
            this.state.stopMusic();
        }

    }

    /**
     * The boxes match drawSoftKeys. The right box toggles sound, and the centre box resumes with
     * the pause length put in elapsed, as the FIRE key does. The left box quits to the menu with
     * images released.
     */
    private void handlePausedPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4) {
            if (isPointInButton(this.state.width - this.state.labelWidth, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
                this.state.soundEnabled = !this.state.soundEnabled;
            }

            if (isPointInButton(this.state.centerX - this.state.labelWidth / 2, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
            	GameAssets.screen = 6;
                if (!this.state.countingDown && this.state.timer != 0L) {
                    this.state.elapsed = System.currentTimeMillis() - this.state.pauseStart;
                }
            }

            if (isPointInButton(0, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
            	GameAssets.screen = 3;
                this.state.counter = 0;
                this.state.releaseImages();
            }
        }

    }

    /**
     * Key -7 on the intro starts the fight for the stage already chosen: loadImages, then
     * resetRound, which for stages 2 to 4 starts the countdown.
     */
    private void handleRoundIntroKey(int pressRelease, int keyCode) {
        if (pressRelease == 1 && keyCode == -7) {
        	GameAssets.screen = 6;
            this.state.loadImages();
            this.resetRound();
        }

    }

    /**
     * Same start as key -7, from a press in the bottom-right Skip box.
     */
    private void handleRoundIntroPointer(int pressRelease, int pointX, int pointY) {
        if (pressRelease == 4 && isPointInButton(this.state.width - this.state.labelWidth, this.state.height - this.state.labelHeight, this.state.labelWidth, this.state.labelHeight, pointX, pointY)) {
        	GameAssets.screen = 6;
            this.state.loadImages();
            this.resetRound();
        }

    }

    /**
     * When min < max, returns a value from min up to but not including max, so (1, 3) gives 1 or 2
     * and (9, 11) gives 9 or 10. When min > max it counts down from min instead. Equal bounds
     * would call nextInt(0), which throws IllegalArgumentException. A new Random is built on each
     * call.
     */
    private static int randomBetween(int min, int max) {
        return min < max ? min + (new Random()).nextInt(Math.abs(max - min)) : min - (new Random()).nextInt(Math.abs(max - min));
    }

}
