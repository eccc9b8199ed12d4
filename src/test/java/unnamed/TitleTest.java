/*
 * Drives the game's title menu through raw key codes passed to keyPressed and checks its index,
 * subscreen flag, scroll line and drawn texts. Every test begins with title(), which starts the
 * phone and asserts that the menu shows entry 0 with no subscreen open; open(i) builds on it by
 * stepping right i times and then confirming. Tests run in name order, so e_, which ends the
 * MIDlet, runs last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import src.RpgMidlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    /**
     * Casts the current screen to MenuCanvas, so it fails if the phone does not start on the title
     * menu.
     */
    private static MenuCanvas title() {
        Phone.start();
        MenuCanvas title = (MenuCanvas) Phone.current();
        assertFalse(title.showingSubscreen);
        assertEquals(0, title.index);
        return title;
    }

    /** Moves to entry i from entry 0, then opens it with the centre key. */
    private static MenuCanvas open(int i) {
        MenuCanvas title = title();
        for (int k = 0; k < i; ++k) {
            title.keyPressed(-4);
        }
        title.keyPressed(-5);
        return title;
    }

    @Test
    public void a_leftAndRightCycleTheFiveEntriesEachWithItsLabel() {
        MenuCanvas title = title();
        String[] labels = {"开始游戏", "继续游戏", "游戏帮助", "关于游戏", "离开游戏"};
        for (int i = 1; i <= 5; ++i) {
            title.keyPressed(-4);
            // The index wraps: the fifth press gives 5 % 5 = 0 and shows the first label again.
            assertEquals(i % 5, title.index);
            assertEquals(labels[i % 5], Phone.texts(title).get(0));
        }
        // Left from entry 0 wraps back to entry 4.
        title.keyPressed(-3);
        assertEquals(4, title.index);
        assertEquals("离开游戏", Phone.texts(title).get(0));
        title.keyPressed(-4);
        assertEquals(0, title.index);
    }

    @Test
    public void b_theHelpPageScrollsWithinItsLinesAndClosesToTheFirstEntry() {
        MenuCanvas title = open(2);
        assertTrue(title.showingSubscreen);
        assertTrue(Phone.texts(title).contains(MenuCanvas.tstr[13]));
        // Ten presses down leave scrollLine at 8, so scrolling stops at that line instead of
        // running past the text.
        for (int k = 0; k < 10; ++k) {
            title.keyPressed(-2);
        }
        assertEquals(8, title.scrollLine);
        assertTrue(Phone.texts(title).contains(MenuCanvas.tstr[26]));
        for (int k = 0; k < 10; ++k) {
            title.keyPressed(-1);
        }
        assertEquals(0, title.scrollLine);
        // Closing returns to entry 0 even though the page was opened from entry 2.
        title.keyPressed(-7);
        assertFalse(title.showingSubscreen);
        assertEquals(0, title.index);
    }

    @Test
    public void c_theIntroPageOpensAndCloses() {
        MenuCanvas title = open(3);
        assertTrue(title.showingSubscreen);
        assertTrue(Phone.texts(title).contains(MenuCanvas.tstr[6]));
        title.keyPressed(-7);
        assertFalse(title.showingSubscreen);
        assertEquals(0, title.index);
    }

    @Test
    public void d_onATextPageTheConfirmKeysToggleTheSwitchAndPickNothing() {
        MenuCanvas title = open(3);
        // musicEnabled is static and shared across tests, so it is read first and toggled twice to
        // leave it as it was found.
        boolean music = RpgMidlet.musicEnabled;
        title.keyPressed(-5);
        assertEquals(!music, RpgMidlet.musicEnabled);
        title.keyPressed(-6);
        assertEquals(music, RpgMidlet.musicEnabled);
        assertTrue(title.showingSubscreen);
        assertTrue(Phone.current() == title);
        // Closes the page so that the subscreen does not stay open.
        title.keyPressed(-7);
    }

    @Test
    public void e_leavingTheGameEndsTheMidlet() {
        open(4);
        // The MIDlet is awaited rather than checked at once.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
