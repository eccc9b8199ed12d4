package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;
import unnamed.MenuCanvas;

/**
 * The game is driven through the static fields below, which MenuCanvas and GameView reach without
 * holding a reference to this MIDlet.
 */
public class RpgMidlet extends MIDlet {

    /**
     * The Display object used by the application.
     */
    public static Display display;

    /**
     * The main game view.
     */
    public static GameView gameView;

    /**
     * The menu view.
     */
    public static MenuCanvas mainMenu;

    public static boolean musicEnabled;

    public static boolean continueGame;

    /**
     * Create the menu canvas and show it.
     */
    public RpgMidlet() {
	// startApp does nothing, so the menu is created and shown only once, here, and not again on
	// resume.
	mainMenu = new MenuCanvas(this);
	display = Display.getDisplay(this);
	display.setCurrent(mainMenu);
    }

    public final void startApp() throws MIDletStateChangeException {
    }

    /**
     * Only a running game (state 1) is flagged as paused; other states are left as they are.
     */
    public final void pauseApp() {
	// Pause the game.
	if ((gameView != null) && (gameView.gameState == 1)) {
	    gameView.paused = true;
	}
    }

    public final void destroyApp(boolean unconditional) {
	// Remove the reference to the game view.
	gameView = null;
    }

    public static void startGame() {
	// The music switch is toggled on the title's text pages: the title's tune plays.
	if (musicEnabled) {
	    mainMenu.tune.play(1);
	}

	// Switch to the game view.
	gameView = new GameView();
	display.setCurrent(gameView);

	// Set the game state.
	gameView.gameState = 1;
    }

    public static void reportError() {
	// Always throws, so a call to this never returns.
	throw new Error("\u65e0\u6cd5\u89e3\u6790\u7684\u7f16\u8bd1\u95ee\u9898\uff1a\n\t\u4e0d\u80fd\u89e3\u6790 gameMenu.logoTime\uff0c\u6216\u8005\u5b83\u4e0d\u662f\u4e00\u4e2a\u5b57\u6bb5\n");
    }
}
