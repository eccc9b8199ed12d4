/*
 * Runs the game inside the test JVM and drives it as a player would. start launches MicroEmulator
 * once; press feeds a key to the canvas and waits for a frame to clear its flag; waitFor polls a
 * condition, since the game acts on its own thread. meetMonster, endFight and loseFight set up
 * fights from whatever state the map is in, and texts and pixel paint one frame on the test thread
 * to read it. start, game or newGame must run first so that midlet is set.
 */
package unnamed;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, headless and in the tests' own process. The game keeps its state
 * in static fields, so each test class has a JVM of its own (see the pom) and starts the MIDlet once.
 */
final class Phone {

    /**
     * Polled by waitFor; the tests pass lambdas.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Null until start runs, and again after restart until start launches the MIDlet anew.
     */
    static MIDlet midlet;

    static MIDlet start() {
        return start("memory");
    }

    /** The MIDlet, started once with record stores kept in memory or, with "file", on disk. */
    static synchronized MIDlet start(String rms) {
        if (midlet == null) {
            // The system class loader is the one the tests use, so the static fields the tests
            // read are the game's own.
            Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "src.RpgMidlet"});
            midlet = MIDletBridge.getCurrentMIDlet();
            // Tests begin only once a screen is current, so current() gives them a screen.
            waitFor("the first screen", () -> current() != null);
        }
        return midlet;
    }

    /** The player quits (the MIDlet ends) and starts the MIDlet again. */
    static void restart(String rms) {
        midlet.notifyDestroyed();
        // Clearing midlet makes start launch the emulator again instead of returning the ended
        // MIDlet.
        midlet = null;
        start(rms);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The game's own thread repaints and handles keys there: a test waits for what it checks. */
    static void waitFor(String what, Condition condition) {
        // Polls every 5 ms for up to 5 s; fail throws, so a condition that never holds ends the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(5);
        }
    }

    /** 开始游戏 on the title, then the map. */
    static GameView newGame() {
        start();
        ((MenuCanvas) current()).keyPressed(-5);
        waitFor("the map", () -> current() instanceof GameView && ((GameView) current()).gameState == 1);
        return (GameView) current();
    }

    /** The game on the map: the one running, or a new one from the title. */
    static GameView game() {
        start();
        // After a lost fight the title is current; otherwise the running game is reused in
        // whatever state earlier tests left it.
        if (current() instanceof MenuCanvas) {
            return newGame();
        }
        GameView game = (GameView) current();
        waitFor("the map", () -> game.gameState == 1);
        return game;
    }

    /** A key press, and the frame that handles it (its flag is cleared first, then it acts). */
    static void press(GameView game, int key) {
        game.keyPressed(key);
        // Frames clear all six flags once read; keys that set no flag, such as -6 on the map or
        // the unpausing key, pass at once. The 20 ms lets the frame finish acting after the clear.
        waitFor("key " + key + " to be handled", () -> !(game.upPressed || game.downPressed
                || game.leftPressed || game.rightPressed || game.okPressed || game.backPressed));
        pause(20);
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the hero beside a monster still on the map (one is put back where the map had one when
     * none is left) and steps toward it; gives the monster's cell once the fight's menu is up.
     */
    static int[] meetMonster(GameView game) {
        // Each step is the hero's offset from the monster and the key that walks toward it: -4
        // from the left, -3 from the right, -2 from above, -1 from below.
        int[][] steps = {{-1, 0, -4}, {1, 0, -3}, {0, -1, -2}, {0, 1, -1}};
        for (int pass = 0; pass < 2; ++pass) {
            for (int x = 0; x < game.mapTiles.length; ++x) {
                for (int y = 0; y < game.mapTiles[x].length; ++y) {
                    // Pass 1 runs only when pass 0 found no monster with ground beside it, and
                    // restores MAP1's 'M' cells.
                    if (pass == 1 && GameView.MAP1[y].charAt(x) == 'M') {
                        game.mapTiles[x][y] = GameView.MONSTER;
                    }
                    for (int[] step : steps) {
                        // The MONSTER test comes first, so neighbours are read only around monster
                        // cells, which lie well inside the array. Example: the monster at (12, 3)
                        // has ground at (11, 3), so the hero goes there and presses -4.
                        if (game.mapTiles[x][y] == GameView.MONSTER
                                && game.mapTiles[x + step[0]][y + step[1]] == GameView.GROUND) {
                            game.heroTileX = (byte) (x + step[0]);
                            game.heroTileY = (byte) (y + step[1]);
                            press(game, step[2]);
                            // Fight state 1 is the action menu the other helpers press from.
                            waitFor("the fight", () -> game.gameState == 3 && game.fight.state == 1);
                            return new int[] {x, y};
                        }
                    }
                }
            }
        }
        throw new AssertionError("no monster");
    }

    /** The enemy falls; confirming the reward screen brings the map back. */
    static void endFight(GameView game) {
        // The first enemy's hp is set to 0, and the fight finishes from there.
        game.fight.enemies[0][4] = 0;
        waitFor("the reward screen", () -> game.fight.state == 52);
        press(game, -5);
        waitFor("the map", () -> game.gameState == 1);
    }

    /** A fight lost from the map, then a key: the title is back. */
    static void loseFight(GameView game) {
        // No damage dealt and 1 hp left, so the enemy's first hit ends the game.
        game.weaponAttack = 0;
        game.hp = 1;
        meetMonster(game);
        press(game, -5);
        press(game, -5);
        waitFor("the end of the game", () -> game.gameState == 51);
        // keyPressed is called directly because in state 51 it goes straight to backToTitle and
        // sets no flag for press to wait on.
        game.keyPressed(-5);
        waitFor("the title", () -> current() instanceof MenuCanvas);
    }

    /** The texts that one frame of the canvas draws. */
    static List<String> texts(Canvas canvas) {
        List<String> texts = new ArrayList<>();
        // A Graphics that records only the strings drawn.
        Graphics screen = new Graphics() {
            // Everything but text is left undrawn.
            @Override
            public void setColor(int rgb) {}
            @Override
            public void setFont(javax.microedition.lcdui.Font font) {}
            @Override
            public void setClip(int x, int y, int w, int h) {}
            @Override
            public void fillRect(int x, int y, int w, int h) {}
            @Override
            public void drawRect(int x, int y, int w, int h) {}
            @Override
            public void drawLine(int x1, int y1, int x2, int y2) {}
            @Override
            public void drawImage(Image image, int x, int y, int anchor) {}
            @Override
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }
        };
        // paint runs on the test thread, and GameView.paint also runs walk or gameMenu, so a
        // pending key flag is handled by this call.
        if (canvas instanceof GameView) {
            ((GameView) canvas).paint(screen);
        } else {
            ((MenuCanvas) canvas).paint(screen);
        }
        return texts;
    }

    /** One frame of the canvas, painted into an image; its 0xRRGGBB pixel at (x, y). */
    static int pixel(Canvas canvas, int x, int y) {
        // 128x128 covers only the game's area.
        Image frame = Image.createImage(128, 128);
        if (canvas instanceof GameView) {
            ((GameView) canvas).paint(frame.getGraphics());
        } else {
            ((MenuCanvas) canvas).paint(frame.getGraphics());
        }
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so that 0xRRGGBB values compare.
        return rgb[0] & 0xffffff;
    }
}
