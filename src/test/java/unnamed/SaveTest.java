/*
 * Checks saving and 继续游戏 across a MIDlet restart, with record stores on disk. Methods run in name
 * order: a_ deletes every store so that no save exists, then b_ saves, restarts and continues.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Record stores on disk here, so that a saved game outlives the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /** 继续游戏 on the title. */
    private static GameView continueGame() {
        MenuCanvas title = (MenuCanvas) Phone.current();
        title.keyPressed(-4);
        title.keyPressed(-5);
        Phone.waitFor("the map", () -> Phone.current() instanceof GameView
                && ((GameView) Phone.current()).gameState == 1);
        return (GameView) Phone.current();
    }

    @Test
    public void a_continuingWithNoSavedGameStartsANewOne() throws Exception {
        Phone.start("file");
        // listRecordStores gives null when the MIDlet has no stores.
        for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(name);
        }
        GameView game = continueGame();
        // With no record, load changes nothing, so the new game's cell (6, 3), level 1 and full hp
        // remain.
        assertEquals(6, game.heroTileX);
        assertEquals(3, game.heroTileY);
        assertEquals(1, game.level);
        assertEquals(game.maxHp, game.hp);
    }

    @Test
    public void b_aSavedGameComesBackAfterTheMidletStartsAgain() {
        GameView game = Phone.game();
        game.gold = 77;
        game.hp = 33;
        game.level = 3;
        game.weaponAttack = 14;
        game.armorBonus = 3;
        game.itemMenu.potionCounts[1][0] = 5;
        // (12, 3) held a monster in MAP1; ground there after the restart shows the map itself was
        // saved, while (9, 8) stays a monster.
        game.mapTiles[12][3] = GameView.GROUND;
        game.heroTileX = 10;
        game.heroTileY = 9;
        // -6 opens the game menu, down moves to 存档, fire saves.
        Phone.press(game, -6);
        Phone.press(game, -2);
        Phone.press(game, -5);
        assertTrue(game.saved);

        Phone.restart("file");
        GameView back = continueGame();
        assertEquals(77, back.gold);
        assertEquals(33, back.hp);
        assertEquals(3, back.level);
        assertEquals(14, back.weaponAttack);
        assertEquals(3, back.armorBonus);
        assertEquals(5, back.itemMenu.potionCounts[1][0]);
        assertEquals(GameView.GROUND, back.mapTiles[12][3]);
        assertEquals(GameView.MONSTER, back.mapTiles[9][8]);
        assertEquals(10, back.heroTileX);
        assertEquals(9, back.heroTileY);
    }
}
