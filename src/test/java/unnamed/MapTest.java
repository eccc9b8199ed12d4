/*
 * Checks walking on the map, a won fight's reward and the removed monster, the way back to the
 * title after a lost fight, and using an item in a fight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

    @Test
    public void theHeroWalksOneCellAPressAndWallsBlock() {
        GameView game = Phone.game();
        // From (6, 3) the cell to the right and the one above it are ground; the row above that is
        // wall, so the last up press leaves y at 2.
        game.heroTileX = 6;
        game.heroTileY = 3;
        Phone.press(game, -4);
        Phone.press(game, GameView.KEY_NUM2);
        assertEquals(7, game.heroTileX);
        assertEquals(2, game.heroTileY);
        Phone.press(game, -1);
        assertEquals(2, game.heroTileY);
    }

    @Test
    public void aWonFightPaysOnceAndTheMonsterIsGone() {
        GameView game = Phone.game();
        // 127 is the largest byte attack; nextLevelExp 1000 keeps a level-up from resetting exp
        // before it is compared.
        game.weaponAttack = 127;
        game.nextLevelExp = 1000;
        int gold = game.gold;
        int exp = game.exp;
        int[] monster = Phone.meetMonster(game);
        FightScene fight = game.fight;
        Phone.press(game, -5);
        Phone.press(game, -5);
        Phone.waitFor("the reward", () -> fight.state == 52 && game.exp > exp);
        // A later key on the reward screen must not pay a second time.
        Phone.press(game, GameView.KEY_NUM8);
        assertEquals(gold + fight.goldGain, game.gold);
        assertEquals(exp + fight.expGain, game.exp);
        assertEquals(GameView.GROUND, game.mapTiles[monster[0]][monster[1]]);
        Phone.press(game, -6);
        assertEquals(1, game.gameState);
        assertNotNull(game.mapImage);
        assertNotNull(game.npcImage);
    }

    @Test
    public void aLostFightLeadsToTheTitleAndANewGame() {
        GameView game = Phone.game();
        // active false ends the old view's run loop; the title is current with its image and a
        // running thread.
        Phone.loseFight(game);
        assertFalse(GameView.active);
        assertFalse(MenuCanvas.stopped);
        assertNotNull(((MenuCanvas) Phone.current()).menuImage);
        assertTrue(((MenuCanvas) Phone.current()).thread.isAlive());
        GameView again = Phone.newGame();
        assertNotSame(game, again);
        // newGame builds a new view, with hp full.
        assertEquals(again.maxHp, again.hp);
    }

    @Test
    public void anItemInAFightGoesBackOrHandsTheTurnToTheEnemy() {
        GameView game = Phone.game();
        Phone.meetMonster(game);
        FightScene fight = game.fight;
        // Up and fire open the fight's item menu; -7 goes back to the action menu.
        Phone.press(game, -1);
        Phone.press(game, -5);
        assertEquals(2, fight.state);
        Phone.press(game, -7);
        assertEquals(1, fight.state);
        Phone.press(game, -1);
        Phone.press(game, -5);
        // Two downs pick the potion; after the enemy's turn, hp holds half of maxHp added to 10,
        // less the enemy's hit, fight.damage.
        Phone.press(game, -2);
        Phone.press(game, -2);
        game.hp = 10;
        Phone.press(game, -6);
        assertEquals(1, game.itemMenu.potionCounts[0][0]);
        Phone.waitFor("the enemy's turn", () -> fight.state == 1);
        assertEquals(10 + game.maxHp / 2 - fight.damage, game.hp);
        Phone.endFight(game);
    }
}
