/*
 * Drives the running game through Phone's key and pointer helpers and checks the shared GameAssets
 * state after each step: menu rows, level select, intro, fight, rounds, pause and sound. Each test
 * starts from Phone.menu or Phone.fight, which leave whatever screen an earlier test ended on, so
 * all tests share one game and its settings. The helpers below turn a menu row into a y
 * coordinate, tap the bottom-right label and repeat an attack until the opponent's health changes.
 */
package pack;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import junit.framework.TestCase;

/**
 * The jobs of the running game, each driven from the main menu of the one MIDlet that this JVM
 * starts.
 */
public class GameTest extends TestCase {

    /**
     * Rows are 1.5 label heights apart and labelHeight is halved before the multiply, so with
     * labelHeight 20 and centerY 160 row 1 gives 160 - 60 + 10 = 110 and row 4 gives 160 + 30 + 10
     * = 200.
     */
    private static int rowY(GameAssets state, int row) {
        return state.centerY + state.labelHeight / 2 * (3 * row - 9) + state.labelHeight / 2;
    }

    /** A tap on the bottom-right label: "Back", "Skip" or the paused screen's sound toggle. */
    private static void tapRightLabel(GameAssets state) {
        Phone.tap(state.width - state.labelWidth / 2, state.height - state.labelHeight / 2);
    }

    /**
     * Attacks every 300 ms until the opponent's health changes or 100 tries pass; a keyCode of 0
     * means a touch at (x, y) held for 300 ms instead of a key.
     */
    private static void attackUntilHit(GameAssets state, int keyCode, int x, int y) {
        final int health = state.rightSprite.health;
        for (int i = 0; i < 100 && state.rightSprite.health == health; i++) {
            if (keyCode != 0) {
                Phone.key(keyCode);
                Phone.sleep(300);
            } else {
                Phone.canvas.pointerPressed(x, y);
                Phone.sleep(300);
                Phone.canvas.pointerReleased(x, y);
            }
        }
        assertTrue("the opponent was hit", state.rightSprite.health < health);
    }

    public void testMenuByKeysMovesWithinItsRowsAndOpensEachScreen() {
        GameAssets state = Phone.menu();
        // UP on row 1 stays on row 1 and six DOWNs stop at row 5, so the highlight is clamped, not
        // wrapped.
        Phone.key(Phone.UP);
        assertEquals(1, state.counter);
        for (int i = 0; i < 6; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(5, state.counter);
        // Three UPs from row 5 reach row 2, where each FIRE flips the sound.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        boolean sound = state.soundEnabled;
        Phone.key(Phone.FIRE);
        assertEquals(!sound, state.soundEnabled);
        Phone.key(Phone.FIRE);
        assertEquals(sound, state.soundEnabled);
        // Row 3 opens screen 4, row 4 opens screen 5 and row 1 opens screen 12, the level select.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(4, GameAssets.screen);
        Phone.menu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(5, GameAssets.screen);
        Phone.menu();
        Phone.key(Phone.FIRE);
        assertEquals(12, GameAssets.screen);
    }

    public void testMenuByTouchHighlightsOnPressAndActsOnRelease() {
        GameAssets state = Phone.menu();
        // Cleared first, so the assert below shows that a press turns the touch controls on.
        state.touchControls = false;
        Phone.canvas.pointerPressed(state.centerX, rowY(state, 2));
        assertEquals(2, state.counter);
        assertTrue("touch use shows the fight buttons", state.touchControls);
        boolean sound = state.soundEnabled;
        Phone.canvas.pointerReleased(state.centerX, rowY(state, 2));
        assertEquals(!sound, state.soundEnabled);
        Phone.tap(state.centerX, rowY(state, 2));
        assertEquals(sound, state.soundEnabled);
        // The press highlights row 1 but the release lands at (5, 5), off every row, so the menu
        // stays on screen 3.
        Phone.canvas.pointerPressed(state.centerX, rowY(state, 1));
        Phone.canvas.pointerReleased(5, 5);
        assertEquals("a release off the rows does nothing", 3, GameAssets.screen);
        int[] screens = {12, 4, 5};
        // Tapped rows 1, 3 and 4 skip the sound row and map to screens 12, 4 and 5.
        for (int row = 1; row <= 3; row++) {
            Phone.menu();
            Phone.tap(state.centerX, rowY(state, row == 1 ? 1 : row + 1));
            assertEquals(screens[row - 1], GameAssets.screen);
        }
    }

    public void testAboutAndHelpLeaveByTheSoftKeyOrBack() {
        GameAssets state = Phone.menu();
        // Rows 3 and 4 open screens 4 and 5, and each is left once by the right soft key and once
        // by a tap on its right label.
        for (int row = 3; row <= 4; row++) {
            for (int byTap = 0; byTap < 2; byTap++) {
                Phone.menu();
                for (int i = 1; i < row; i++) {
                    Phone.key(Phone.DOWN);
                }
                Phone.key(Phone.FIRE);
                assertEquals(row + 1, GameAssets.screen);
                if (byTap == 1) {
                    tapRightLabel(state);
                } else {
                    Phone.key(Phone.RIGHT_SOFT);
                }
                assertEquals(3, GameAssets.screen);
            }
        }
    }

    public void testLevelSelectOpensTheIntroOrGoesBack() {
        final GameAssets state = Phone.menu();
        // The right soft key and a tap on the right label both go back from the level select to
        // the menu.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, GameAssets.screen);
        Phone.key(Phone.FIRE);
        tapRightLabel(state);
        assertEquals(3, GameAssets.screen);
        // The second row, picked by DOWN or by a tap half a label below centerY, opens the intro,
        // screen 13, for stage 2.
        Phone.menu();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(13, GameAssets.screen);
        assertEquals(2, state.stage);
        Phone.menu();
        Phone.key(Phone.FIRE);
        Phone.tap(state.centerX, state.centerY + state.labelHeight / 2);
        assertEquals(13, GameAssets.screen);
        assertEquals(2, state.stage);
        Phone.menu();
        // The first row is stage 1; leaving it by the right soft key moves on to the stage 2
        // intro.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals("FIRE on the first row opens the practice", 6, GameAssets.screen);
        assertEquals(1, state.stage);
        // Waiting for pose 1 shows the practice has run before it is left.
        Phone.until("the practice is drawn and its idle pose turns", new Phone.Check() {
            public boolean ok() {
                return state.leftSprite.pose == 1;
            }
        }, 2000);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(13, GameAssets.screen);
        assertEquals(2, state.stage);
    }

    public void testIntroSkipStartsTheFightWithItsCountdown() {
        final GameAssets state = Phone.menu();
        // The intro is skipped by key, then by tap; the fight opens on screen 6 with the countdown
        // on and timer still 0 until the countdown ends.
        for (int byTap = 0; byTap < 2; byTap++) {
            Phone.menu();
            Phone.key(Phone.FIRE);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.FIRE);
            if (byTap == 1) {
                tapRightLabel(state);
            } else {
                Phone.key(Phone.RIGHT_SOFT);
            }
            assertEquals(6, GameAssets.screen);
            assertTrue("the countdown runs", state.countingDown);
            assertEquals(0L, state.timer);
        }
        Phone.until("the countdown starts the round clock", new Phone.Check() {
            public boolean ok() {
                return !state.countingDown && state.timer != 0L;
            }
        }, 6000);
    }

    public void testFightMovesHitsChargesAndGuards() {
        final GameAssets state = Phone.fight();
        assertEquals(50, state.leftSprite.health);
        assertEquals(50, state.rightSprite.health);
        // Both fighters start stage 2 on 50 health, and the opponent walks in until the space
        // between their first body frames is 10 to 15 px.
        Phone.until("the opponent closes to its gap", new Phone.Check() {
            public boolean ok() {
                int gap = state.rightSprite.x - state.player2Bodies[0].getWidth() - state.leftSprite.x - state.player1Bodies[0].getWidth();
                return gap >= 10 && gap <= 15;
            }
        }, 3000);
        // LEFT steps back 5 px and '6' steps forward 5 px.
        int x = state.leftSprite.x;
        Phone.key(Phone.LEFT);
        assertEquals(x - 5, state.leftSprite.x);
        Phone.key('6');
        assertEquals(x, state.leftSprite.x);

        // A plain '2' attack takes 1 health; with fullCharge set it takes 5, from 49 to 44, and
        // clears fullCharge.
        attackUntilHit(state, '2', 0, 0);
        assertEquals(49, state.rightSprite.health);
        state.leftSprite.fullCharge = true;
        attackUntilHit(state, '2', 0, 0);
        assertEquals(44, state.rightSprite.health);
        assertFalse(state.leftSprite.fullCharge);

        // Health is reset, and '9' is pressed but not released, so guard pose 9 stays held while
        // the opponent attacks.
        state.leftSprite.health = 50;
        Phone.canvas.keyPressed('9');
        assertEquals(9, state.leftSprite.pose);
        // Once the opponent's pose 3 or 7 has passed, the guard must still show pose 9 and, 300 ms
        // later, full health.
        Phone.until("the opponent's punch or kick reaches its hit frame", new Phone.Check() {
            public boolean ok() {
                return state.rightSprite.pose == 3 || state.rightSprite.pose == 7;
            }
        }, 10000);
        Phone.until("the hit frame is played", new Phone.Check() {
            public boolean ok() {
                return state.rightSprite.pose != 3 && state.rightSprite.pose != 7;
            }
        }, 1000);
        assertEquals("the guard is not knocked back", 9, state.leftSprite.pose);
        Phone.sleep(300);
        assertEquals("the guard blocks the hit", 50, state.leftSprite.health);
        Phone.canvas.keyReleased('9');
        assertEquals(0, state.leftSprite.pose);
    }

    public void testMatchOfThreeRoundsEndsWithTheVerdictAndTheMenu() {
        GameAssets state = Phone.fight();
        // At 1 health the opponent falls to one hit: screen 8, score 1, then the stage 3 intro.
        state.rightSprite.health = 1;
        attackUntilHit(state, '2', 0, 0);
        assertFalse(state.rightSprite.alive);
        Phone.screen(8, 6000);
        assertEquals(1, state.score);
        Phone.screen(13, 12000);
        assertEquals(3, state.stage);

        // Stage 3 gives 60 max health; with the player at 1 health, the opponent has up to 40 s to
        // win the round.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.countdown();
        assertEquals(60, state.leftSprite.maxHealth);
        state.leftSprite.health = 1;
        Phone.screen(7, 40000);
        assertEquals(1, state.opponentScore);
        Phone.screen(13, 12000);
        assertEquals(4, state.stage);

        // Stage 4 starts at 70 health; moving timer back 60000 ms ends the round on time, giving
        // screen 14 with a 1 to 1 score and then the menu.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.countdown();
        assertEquals(70, state.rightSprite.health);
        state.timer -= 60000L;
        Phone.screen(14, 6000);
        assertEquals(state.score, state.opponentScore);
        Phone.screen(3, 12000);
    }

    public void testResultMenuByKeyOrTap() {
        // Each pass runs a fight out on time and leaves screen 14 by the left soft key or the
        // bottom-left label, after which leftSprite is null.
        for (int byTap = 0; byTap < 2; byTap++) {
            GameAssets state = Phone.fight();
            state.timer -= 60000L;
            Phone.screen(14, 6000);
            if (byTap == 1) {
                Phone.tap(state.labelWidth / 2, state.height - state.labelHeight / 2);
            } else {
                Phone.key(Phone.LEFT_SOFT);
            }
            assertEquals(3, GameAssets.screen);
            assertNull(state.leftSprite);
        }
    }

    public void testPauseByKeyButtonOrHidingKeepsTheRoundClock() {
        final GameAssets state = Phone.fight();
        // On resume the paused second must be added to timer and elapsed set back to 0, so the
        // pause costs no round time.
        final long timer = state.timer;
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(9, GameAssets.screen);
        Phone.sleep(1000);
        Phone.key(Phone.FIRE);
        assertEquals(6, GameAssets.screen);
        Phone.until("the paused span is added to the round clock", new Phone.Check() {
            public boolean ok() {
                return state.timer - timer >= 1000L && state.elapsed == 0L;
            }
        }, 1000);

        // The pause button is at the right edge, its centre one and a half sizes from the top; a
        // tap on the bottom centre label resumes.
        int size = state.pauseButton.getWidth();
        Phone.tap(state.width - size / 2, size + size / 2);
        assertEquals(9, GameAssets.screen);
        Phone.tap(state.centerX, state.height - state.labelHeight / 2);
        assertEquals(6, GameAssets.screen);

        // Hiding the canvas also pauses; there the right soft key and the right label each flip
        // the sound, and the left soft key goes to the menu.
        Phone.canvas.hideNotify();
        assertEquals(9, GameAssets.screen);
        boolean sound = state.soundEnabled;
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(!sound, state.soundEnabled);
        tapRightLabel(state);
        assertEquals(sound, state.soundEnabled);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(3, GameAssets.screen);
    }

    public void testTouchFightButtons() {
        GameAssets state = Phone.menu();
        // Every step here is a tap, and the fight that follows must show the touch buttons.
        Phone.tap(5, 5);
        Phone.tap(state.centerX, rowY(state, 1));
        Phone.tap(state.centerX, state.centerY + state.labelHeight / 2);
        tapRightLabel(state);
        Phone.countdown();
        assertTrue(state.touchControls);
        // The left arrow is in the bottom-left corner and the right arrow one button plus 10 px
        // further; each moves the fighter 5 px.
        int button = state.arrowButtons[0].getWidth();
        int bottom = state.height - button / 2;
        int x = state.leftSprite.x;
        Phone.tap(button / 2, bottom);
        assertEquals(x - 5, state.leftSprite.x);
        Phone.tap(button + 10 + button / 2, bottom);
        assertEquals(x, state.leftSprite.x);

        // Just above the bottom row near the right edge is the upper button, which guards while
        // held and returns to pose 0 on release.
        Phone.canvas.pointerPressed(state.width - button - 5, state.height - button * 3 / 2 - 3);
        assertTrue("the upper button guards", state.leftSprite.pose == 9 || state.leftSprite.pose == 10);
        Phone.canvas.pointerReleased(state.width - button - 5, state.height - button * 3 / 2 - 3);
        assertEquals(0, state.leftSprite.pose);
        // Each of the two bottom-right attack buttons must land a hit.
        attackUntilHit(state, 0, state.width - button * 3 / 2 - 10, bottom);
        attackUntilHit(state, 0, state.width - button / 2, bottom);
    }

    public void testFightMusicPlaysOnlyWithSoundOn() throws Exception {
        final GameAssets state = Phone.fight();
        // midiPlayers is private, so reflection reads the array; slot 0 must start playing within
        // 2 s with sound on.
        Field field = GameAssets.class.getDeclaredField("midiPlayers");
        field.setAccessible(true);
        final Player[] players = (Player[]) field.get(state);
        assertTrue(state.soundEnabled);
        Phone.until("the fight music starts", new Phone.Check() {
            public boolean ok() {
                return players[0].getState() == Player.STARTED;
            }
        }, 2000);
        // The old slot 3 player is kept, since the hit sound must close it when replacing it.
        final Player hit = players[3];
        state.leftSprite.fullCharge = true;
        attackUntilHit(state, '2', 0, 0);
        Phone.until("the hit sound closes the player it replaces", new Phone.Check() {
            public boolean ok() {
                return hit.getState() == Player.CLOSED;
            }
        }, 1000);
        // Pause, turn the sound off, resume and hit again; after 500 ms no player may be playing,
        // a null slot counting as silent.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIRE);
        state.leftSprite.fullCharge = true;
        attackUntilHit(state, '2', 0, 0);
        Phone.sleep(500);
        for (int i = 0; i < players.length; i++) {
            assertTrue("nothing plays with Sound Off", players[i] == null || players[i].getState() != Player.STARTED);
        }
        // Sound is turned back on because later tests share this game and its setting.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(state.soundEnabled);
    }
}
