/*
 * Drives the game menu, the item menu, the shop and the pause from the map, and checks the gold,
 * gear, hp and game state that each press leaves. The tune test loses a fight to reach the title
 * and starts a new game from there, reading the title's fields in the same process.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import src.RpgMidlet;

public class GameMenuTest {

    @Test
    public void theGameMenusItemsEquipGearAndAPotionRestoresHp() {
        GameView game = Phone.game();
        Phone.press(game, -6);
        assertEquals(2, game.gameState);
        Phone.press(game, -5);
        assertEquals(4, game.gameState);
        // Attack without the worn weapon's share, which is twice its bonus; a right press and -6
        // wear the next weapon, adding 4 (a bonus of 2).
        int attack = game.weaponAttack - 2 * game.weaponBonus;
        Phone.press(game, -4);
        Phone.press(game, -6);
        assertEquals(attack + 4, game.weaponAttack);
        int defense = game.armorDefense - 2 * game.armorBonus;
        Phone.press(game, -2);
        // Three right presses pick an armor that adds 8.
        for (int i = 0; i < 3; ++i) {
            Phone.press(game, -4);
        }
        Phone.press(game, -6);
        assertEquals(defense + 8, game.armorDefense);
        Phone.press(game, -2);
        // The potion adds half of maxHp, so 10 becomes 35 at maxHp 50, and one potion is left.
        game.hp = 10;
        Phone.press(game, -6);
        assertEquals(10 + game.maxHp / 2, game.hp);
        assertEquals(1, game.itemMenu.potionCounts[0][0]);
        Phone.press(game, -7);
        assertEquals(1, game.gameState);
    }

    @Test
    public void theShopSellsForItsPriceAndNotOnCredit() {
        GameView game = Phone.game();
        // (4, 3) is beside the shopkeeper at (3, 3) in MAP1, so fire opens the shop.
        game.heroTileX = 4;
        game.heroTileY = 3;
        game.gold = 100;
        Phone.press(game, -5);
        assertEquals(5, game.gameState);
        Phone.press(game, -2);
        Phone.press(game, -4);
        // This entry costs 20: gold drops from 100 to 80 and armor count 1 rises to 3.
        Phone.press(game, -5);
        assertEquals(80, game.gold);
        assertEquals(3, game.itemMenu.armorCounts[1][0]);
        // 15 gold is below the price: nothing is bought and the message's timer has just started.
        game.gold = 15;
        Phone.press(game, -5);
        assertEquals(15, game.gold);
        assertEquals(3, game.itemMenu.armorCounts[1][0]);
        assertEquals("\u4f59\u989d\u4e0d\u8db3", game.itemMenu.message.toString());
        assertTrue(game.itemMenu.msgTimer < 10);
        Phone.press(game, -2);
        assertTrue(Phone.texts(game).contains("生命水10"));
        Phone.press(game, -2);
        // Two downs and fire leave the shop for the map.
        Phone.press(game, -5);
        assertEquals(1, game.gameState);
    }

    @Test
    public void aPausedMapStandsStillUntilAKey() {
        GameView game = Phone.game();
        game.heroTileX = 6;
        game.heroTileY = 3;
        ((RpgMidlet) Phone.midlet).pauseApp();
        assertTrue(game.paused);
        // (37, 70) lies in the pause panel's body, inside both borders.
        assertEquals(0x2695D3, Phone.pixel(game, 37, 70));
        // The first press only unpauses; the second one moves.
        Phone.press(game, -4);
        assertFalse(game.paused);
        assertEquals(6, game.heroTileX);
        Phone.press(game, -4);
        assertEquals(7, game.heroTileX);
    }

    @Test
    public void theTunePlaysAsAGameStartsWithTheSwitchOn() {
        GameView game = Phone.game();
        MenuCanvas title = RpgMidlet.mainMenu;
        assertFalse(RpgMidlet.musicEnabled);
        assertEquals(0, title.tune.loops);
        Phone.loseFight(game);
        // These title keys turn the music switch on, as asserted; the new game then plays the tune
        // once.
        title.keyPressed(-4);
        title.keyPressed(-4);
        title.keyPressed(-5);
        title.keyPressed(-5);
        title.keyPressed(-7);
        assertTrue(RpgMidlet.musicEnabled);
        Phone.newGame();
        assertEquals(1, title.tune.loops);
    }
}
