/*
 * Checks the first screens in name order: a_ the title with its 128-wide image and its colour at
 * (5, 5), then b_ a new game that stops the title's thread and draws the hero on ground.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_theMidletStartsOnTheTitleWithItsImage() {
        Phone.start();
        assertTrue(Phone.current() instanceof MenuCanvas);
        MenuCanvas title = (MenuCanvas) Phone.current();
        assertEquals(128, title.menuImage.getWidth());
        assertEquals(0x202040, Phone.pixel(title, 5, 5));
    }

    @Test
    public void b_startingAGameShowsTheHeroOnTheMapAndEndsTheTitlesLoop() throws InterruptedException {
        Thread titleLoop = ((MenuCanvas) Phone.current()).thread;
        GameView game = Phone.newGame();
        // Waits up to 1 s for the title's loop to end.
        titleLoop.join(1000);
        assertFalse(titleLoop.isAlive());
        assertEquals(GameView.GROUND, game.mapTiles[game.heroTileX][game.heroTileY]);
        int x = game.heroTileX * GameView.TILE + 4;
        int y = game.heroTileY * GameView.TILE + 4;
        // The centre of the hero's cell shows the hero's colour; the cell to the right, ground in
        // MAP1's row 3, shows the ground's colour.
        assertEquals(0x2850c8, Phone.pixel(game, x, y));
        assertEquals(0x3c8c3c, Phone.pixel(game, x + GameView.TILE, y));
    }
}
