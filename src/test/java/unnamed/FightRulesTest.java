/*
 * Fights a monster through key presses and checks the fight's rules: what a skill costs and does,
 * which skills the mp reaches, when a level is gained, how hard the enemy hits, and that a key
 * left unread on one fight screen does not act on the next. Every test that keeps fighting ends
 * with Phone.endFight, so the next test finds the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FightRulesTest {

    /** From the action menu to the skill list, the cursor on the first skill. */
    private static GameView skillList() {
        GameView game = Phone.game();
        Phone.meetMonster(game);
        // A down press, then fire, opens the skill list.
        Phone.press(game, -2);
        Phone.press(game, -5);
        assertEquals(6, game.fight.state);
        return game;
    }

    @Test
    public void aSkillForAllEnemiesCostsItsMp() {
        GameView game = skillList();
        FightScene fight = game.fight;
        // 10 mp covers the skill; three downs reach the fourth entry, which costs 4 (10 down to 6)
        // and takes 2 * (level + 1) + 4 hp, 8 at level 1.
        game.mp = 10;
        int enemyHp = fight.enemies[0][4];
        for (int i = 0; i < 3; ++i) {
            Phone.press(game, -2);
        }
        Phone.press(game, -5);
        Phone.waitFor("the enemy's turn", () -> fight.state == 7);
        assertEquals(6, game.mp);
        assertEquals(enemyHp - (2 * (game.level + 1) + 4), fight.enemies[0][4]);
        Phone.endFight(game);
    }

    @Test
    public void theSkillListsReachFollowsMp() {
        GameView game = skillList();
        FightScene fight = game.fight;
        // At 3 mp, down moves nowhere; at 5, up wraps to entry 2 and down goes back to 0; at 7, up
        // reaches entry 4.
        game.mp = 3;
        Phone.press(game, -2);
        assertEquals(0, fight.cursor);
        game.mp = 5;
        Phone.press(game, -1);
        assertEquals(2, fight.cursor);
        Phone.press(game, -2);
        assertEquals(0, fight.cursor);
        game.mp = 7;
        Phone.press(game, -1);
        assertEquals(4, fight.cursor);
        Phone.endFight(game);
    }

    @Test
    public void aLevelIsGainedWhenExperienceReachesTheThreshold() {
        GameView game = Phone.game();
        // A high attack makes each fight end in the reward screen.
        game.weaponAttack = 125;
        for (int gap = 1; gap >= 0; --gap) {
            Phone.meetMonster(game);
            FightScene fight = game.fight;
            int level = game.level;
            int attack = game.weaponAttack;
            // After the reward, gap 1 leaves exp one short of the threshold and gap 0 reaches it
            // exactly; at level 1 the threshold is 10.
            game.exp = (short) (game.nextLevelExp - fight.expGain - gap);
            Phone.press(game, -5);
            Phone.press(game, -5);
            Phone.waitFor("the reward", () -> fight.state == 52 && fight.frameCounter == 0);
            // The reward screen takes one press before the values are read.
            Phone.press(game, -2);
            if (gap == 1) {
                assertEquals(level, game.level);
                assertEquals(game.nextLevelExp - 1, game.exp);
            } else {
                assertEquals(level + 1, game.level);
                assertEquals(0, game.exp);
                // The same formula newGame uses, 5 * (level + 1), at the new level.
                assertEquals(5 * (level + 2), game.nextLevelExp);
                assertEquals(attack + 2, game.weaponAttack);
            }
            Phone.press(game, -5);
            Phone.waitFor("the map", () -> game.gameState == 1);
        }
    }

    @Test
    public void theEnemyHitsForAttackLessHalfTheDefenseButNeverUnderThree() {
        GameView game = Phone.game();
        // With attack 0 the enemy survives both rounds.
        game.weaponAttack = 0;
        Phone.meetMonster(game);
        FightScene fight = game.fight;
        int[] defenses = {100, 0};
        // With 100 defense the hit would fall below 3, so the floor of 3 applies; with 0 defense
        // the enemy's full attack, enemies[0][2], lands.
        int[] losses = {3, fight.enemies[0][2]};
        for (int i = 0; i < 2; ++i) {
            game.armorDefense = (byte) defenses[i];
            game.hp = 200;
            Phone.press(game, -5);
            Phone.press(game, -5);
            Phone.waitFor("the enemy's turn", () -> fight.state == 7);
            // Waiting for the enemy's turn and then the hero's makes sure the hit has landed
            // before hp is read.
            Phone.waitFor("the hero's turn", () -> fight.state == 1);
            assertEquals(200 - losses[i], game.hp);
        }
        Phone.endFight(game);
    }

    @Test
    public void aKeyTheActionMenuLeavesUnreadDoesNotCloseTheItemMenu() {
        GameView game = Phone.game();
        Phone.meetMonster(game);
        FightScene fight = game.fight;
        // -7 goes unread by the action menu, then -1 follows without waiting; keyPressed clears
        // the -7 flag, so the item menu opened next must stay at state 2 until a -7 is pressed
        // there.
        game.keyPressed(-7);
        Phone.pause(100);
        game.keyPressed(-1);
        Phone.pause(100);
        Phone.press(game, -5);
        Phone.pause(200);
        assertEquals(2, fight.state);
        Phone.press(game, -7);
        assertEquals(1, fight.state);
        Phone.endFight(game);
    }
}
