package unnamed;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, headless and in the tests' own process. The game keeps its state
 * in static fields, so each test class has a JVM of its own (see the pom) and starts the MIDlet once.
 */
final class Phone {

    interface Condition {
        boolean holds();
    }

    static MIDlet midlet;

    static synchronized MIDlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "src.RpgMidlet"});
            midlet = MIDletBridge.getCurrentMIDlet();
            waitFor("the first screen", () -> current() != null);
        }
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The game's own thread repaints and handles keys there: a test waits for what it checks. */
    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 开始游戏 on the title, then the map. */
    static GameView newGame() {
        start();
        ((MenuCanvas) current()).keyPressed(-5);
        waitFor("the map", () -> current() instanceof GameView && ((GameView) current()).gameState == 1);
        return (GameView) current();
    }

    /** One frame of the canvas, painted into an image; its 0xRRGGBB pixel at (x, y). */
    static int pixel(Canvas canvas, int x, int y) {
        Image frame = Image.createImage(128, 128);
        if (canvas instanceof GameView) {
            ((GameView) canvas).paint(frame.getGraphics());
        } else {
            ((MenuCanvas) canvas).paint(frame.getGraphics());
        }
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
