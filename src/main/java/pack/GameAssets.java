/*
 * Holds the game's shared state and resources: screen size and centre taken from the canvas, a
 * label size measured with the system font, counters for stage, score and time, the images and two
 * sprites for play, and four MIDI players. The constructor reads the canvas size, measures the
 * label, sets the static screen code to 1 and builds the players, then drops its canvas reference.
 * loadImages must run before any image or sprite field is read, and releaseImages clears most of
 * them again. playMusic builds a fresh player for a track on each call, and for tracks 0 to 2 it
 * first stops the others through stopMusic. Both sound methods do nothing while soundEnabled is
 * false, and all media errors are swallowed.
 */
package pack;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameAssets {

    // obiekty globalne
    private GameCanvas mainCanvas;
    int width;
    int height;
    int centerX;
    int centerY;
    Random random;
    // czcionka   
    int fontHeight = 0, charWidth = 0, labelWidth = 0, labelHeight = 0;
    private String labelText = null;
    // zmienne globalne
    public static int screen = 0; // the active screen code, see GameCanvas
    int counter = 0;
    int stage = 1; // etap gry
    int level = 1;
    int lastStage = 4;
    int score = 0;
    int opponentScore = 0;
    int startX;
    long timer = 0;
    long roundSeconds = 60;
    long pauseStart = 0, elapsed = 0;
    boolean soundEnabled = true; // flaga wlaczenia dzwieku
    boolean touchControls = false;
    boolean countingDown = false;
    // ------------ obrazki w grze -------------------------
    // etap 1 do 4
    Image backgroundImage;
    Image lifeBarImage;
    Image[] player1Bodies;
    Image[] player1Legs;
    Image[] player2Bodies;
    Image[] player2Legs;
    Image pauseImage;
    // postaci
    Image[] roleImages; // obrazki postaci
    Sprite leftSprite;
    Sprite rightSprite;
    // czcionka
    Image fontImage;
    Image pauseButton;
    Image skipButton;
    Image[] arrowButtons;
    Image[] pressedButtons;
    Image[] numberImages;
    // dzwiek
    private Player[] midiPlayers;

    /**
     * The canvas is only read here for its size, then set to null, so no later method can reach it
     * through this object.
     */
    public GameAssets(GameCanvas canvas) {
        // przypisanie ekranu
        mainCanvas = canvas;

        // pobranie rozmiaru okna
        random = new Random();
        width = mainCanvas.getWidth();
        height = mainCanvas.getHeight();
        // Integer division rounds down, so a 175 px wide screen gives centerX 87.
        centerX = width / 2;
        centerY = height / 2;

        // pomiar rozmiaru labelu
        labelText = "  Sound Off  ";
        charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).charWidth('a'); // szer. znaku [px] 
        fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight(); // wys. znaku [px] 
        // The label is sized as character count times the width of 'a', not by measuring the
        // string itself; "  Sound Off  " has 13 characters, so a 6 px 'a' gives 78 px.
        labelWidth = labelText.length() * charWidth; //  dlugosc labelu
        labelHeight = fontHeight; // wysokosc labelu
        // The text is needed only for its length, so the reference is cleared once the size is
        // known.
        labelText = null;

        //
        screen = 1; // the logo is the first screen

        // ekran nie jest juz potrzebny
        mainCanvas = null;
        // ------------ MUZYKA W GRZE --------------------------------------
        initPlayers();
    }

    // ----------LADOWANIE ZASOBOW---------------
    // zaladowanie obrazkow dla biezacego etapu oraz wspolnych
    public final void loadImages() {

        //
        // ETAP 1 - 4
        //
        switch (stage) {
            // Stages 1 to 4 share one background and one set of first-player frames; any other
            // stage value skips this block and leaves those fields and both sprites as they were.
            case 1:
            case 2:
            case 3:
            case 4:
                // BACKGROUND
                backgroundImage = loadImage("gamebg0.jpg");
                //
                player1Bodies = new Image[17];
                for (int i = 0; i < player1Bodies.length; i++) {
                    // Frames are named by index, from "p1/body0.png" to "p1/body16.png".
                    player1Bodies[i] = loadImage("p1/body" + i + ".png");
                }
                player1Legs = new Image[2];
                for (int i = 0; i < player1Legs.length; i++) {
                    player1Legs[i] = loadImage("p1/leg" + i + ".png");
                }
                // 
                leftSprite = new Sprite();
                rightSprite = new Sprite();
                // Each sprite starts a quarter of the width in from its edge, 5 px above the
                // bottom; on a 240 by 320 screen that is x 60 and x 180, both at y 315.
                leftSprite.init(width / 4, height - 5, 5, 0, 0, true);
                rightSprite.init(width - width / 4, height - 5, 5, 0, 0, true);

                break;

            default:
                break;

        }

        // POZOSTALE OBRAZKI
        // wskazniki poziomow

        loadImage("round.png"); // wynik nie jest zapisywany

        numberImages = new Image[3];
        for (int i = 0; i < numberImages.length; i++) {
            // Files are numbered from one, so indices 0 to 2 load "1.png", "2.png" and "3.png".
            numberImages[i] = loadImage((i + 1) + ".png");
        }
        // tworzenie obrazkow button
        arrowButtons = new Image[2];
        arrowButtons[0] = loadImage("leftbtn.png");
        arrowButtons[1] = loadImage("rightbtn.png");
        //        
        pressedButtons = new Image[3];
        pressedButtons[0] = loadImage("leftpbtn.png");
        pressedButtons[1] = loadImage("rightpbtn.png");
        pressedButtons[2] = loadImage("blockbtn.png");
        //
        skipButton = loadImage("skipbtn.png");
        pauseButton = loadImage("pausebtn.png");
        // PAS ZYCIA
        lifeBarImage = loadImage("lifebar.png");
        // OBRAZKI POSTACI
        roleImages = new Image[2];
        roleImages[0] = loadImage("role0.png");
        roleImages[1] = loadImage("role1.png");
        //
        // DRUGI HERO
        player2Bodies = new Image[17];
        // The second player's loops take their counts from the first player's arrays, so both sets
        // hold 17 body frames and 2 leg frames.
        for (int i = 0; i < player1Bodies.length; i++) {
            player2Bodies[i] = loadImage("p2/body" + i + ".png");
        }
        player2Legs = new Image[2];
        for (int i = 0; i < player1Legs.length; i++) {
            player2Legs[i] = loadImage("p2/leg" + i + ".png");
        }

        startX = centerX; // poczatkowa pozycja X postaci

        fontImage = loadImage("font.png"); // font      
    }

    // -- zwalnianie obrazkow
    public final void releaseImages() {
        // fontImage and skipButton are not cleared here, so they keep their images until
        // loadImages assigns them again.
        numberImages = null;
        pauseButton = null;

        backgroundImage = null;
        lifeBarImage = null;
        //
        roleImages = null;
        //
        player1Bodies = null;
        player2Bodies = null;
        player1Legs = null;
        player2Legs = null;
        pauseImage = null;

        // --
        arrowButtons = null;
        pressedButtons = null;

        // 
        leftSprite = null;
        rightSprite = null;
    }

    /**
     * The leading slash makes the path relative to the resource root; a missing or unreadable file
     * prints a stack trace and returns null, which callers store as is.
     */
    public static Image loadImage(String pathToImg) {
        try {
            return Image.createImage("/" + pathToImg);
        } catch (IOException ex) {
            // WYRZUCENIE --> BLAD
            ex.printStackTrace();
        }

        return null;
    }

    // wczytanie odtwarzaczy MIDI
    private void initPlayers() {

        // Players are only created here, not realized; if one fails, the catch ends the method and
        // that slot and every later one stay null.
        try {

            // PLAYERY
            midiPlayers = new Player[4];

            // background

            midiPlayers[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");

            midiPlayers[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/gw.mid"), "audio/midi");

            midiPlayers[2] = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");

            // hit
            midiPlayers[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/hit.mid"), "audio/midi");


        } catch (MediaException me) {
        } catch (IOException ie) {
        }

    }

    // odtworzenie utworu o podanym numerze
    public final void playMusic(int nr) {

        // The catch at the end takes every exception, including a NullPointerException from a null
        // player, so playMusic never throws to its caller.
        try {

            if (soundEnabled == false) {
                return;
            }

            switch (nr) {

                case 0:

                    // A track already playing is left alone, so repeated calls do not restart it.
                    if (midiPlayers[0].getState() == Player.STARTED) {
                        return;
                    }


                    // A closed player cannot be used again, so a new one is built from the
                    // resource after each close.
                    midiPlayers[0].close();
                    midiPlayers[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");

                    // realize and prefetch must come in this order, since prefetch needs a
                    // realized player.
                    midiPlayers[0].realize();
                    midiPlayers[0].prefetch();
                    // zapetlanie w nieskonczonosc
                    midiPlayers[0].setLoopCount(-1);

                    // przerwana muzyka
                    stopMusic();

                    // stopMusic runs after the new player is prefetched, and for tracks 1 and 2 it
                    // also stops and deallocates that new player; start then prefetches it again
                    // before playing.
                    midiPlayers[0].start();


                    break;

                case 1:

                    if (midiPlayers[1].getState() == Player.STARTED) {
                        return;
                    }

                    midiPlayers[1].close();
                    midiPlayers[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/gw.mid"), "audio/midi");

                    midiPlayers[1].realize();
                    midiPlayers[1].prefetch();

                    // przerwana muzyka
                    stopMusic();

                    midiPlayers[1].start();

                    break;

                case 2:

                    if (midiPlayers[2].getState() == Player.STARTED) {
                        return;
                    }

                    midiPlayers[2].close();
                    midiPlayers[2] = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");

                    midiPlayers[2].realize();
                    midiPlayers[2].prefetch();

                    // przerwana muzyka
                    stopMusic();

                    midiPlayers[2].start();

                    break;

                case 3:

                    // The hit sound has no playing check and does not call stopMusic, so each call
                    // restarts it from the beginning over whatever music is playing.
                    midiPlayers[3].close();
                    midiPlayers[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/hit.mid"), "audio/midi");

                    midiPlayers[3].realize();
                    midiPlayers[3].prefetch();

                    midiPlayers[3].start();

                    break;

            }


        } catch (Exception ex) {
        }
    }

    // ---------------------------------------
    // zatrzymanie wszystkich dzwiekow
    public final void stopMusic() {
        // Players 1 to 3 are deallocated to free their resources, but player 0 is only stopped; an
        // exception from one player, or a player missing after a failed load, skips the remaining
        // ones.
        if (soundEnabled == true) {
            // Nothing is stopped while soundEnabled is false, so music still playing when the flag
            // is cleared goes on unless this method ran first.
            try {

                midiPlayers[0].stop();
                midiPlayers[1].stop();
                midiPlayers[1].deallocate();
                midiPlayers[3].stop();
                midiPlayers[3].deallocate();
                midiPlayers[2].stop();
                midiPlayers[2].deallocate();

            } catch (Exception me) {
            }
        }
    }
}
