/*
 * Keeps the player's stock of four weapons, four armors and two potions, and draws two 128 by 128
 * screens over it: an inventory screen and a shop screen, each meant to be called once per
 * repaint. Each paint call first handles at most one direction key flag from the shared GameView
 * and clears it, so one press moves once. It then draws the tab labels and item rows, and handles
 * the OK flag last. The two screens share tab, cursor, message and msgTimer, and each exit path
 * resets these so the next screen opens on its first tab. Using or buying items writes stats, hp,
 * mp and gold straight into GameView fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu {

    /**
     * OK/Back dialog labels.
     */
    public static String[] dialogLabels = {
	"确定", "返回"
    };

    /**
     * Quantity of each weapon owned.
     */
    public byte[][] weaponCounts;

    /**
     * Quantity of each armor owned.
     */
    public byte[][] armorCounts;

    /**
     * Quantity of each potion owned.
     */
    public byte[][] potionCounts;

    /**
     * Weapon labels.
     */
    public static String[] weaponNames = {
	"木剑", "钢纹剑", "赤铜剑", "赤血刃"
    };

    /**
     * Armor labels.
     */
    public static String[] armorNames = {
	"布衫", "铁链甲", "虎皮衫", "天神铠"
    };

    /**
     * Potion labels.
     */
    public static String[] potionNames = {
	"生命水", "灵气水"
    };

    /**
     * Counts frames while the current message is shown.
     */
    public byte msgTimer = 11;

    /**
     * The current message.
     */
    public StringBuffer message;

    /**
     * The tab the cursor is currently in.
     */
    public byte tab;

    /**
     * The position of the cursor.
     */
    public byte cursor;

    /**
     * The {@link GameView} object.
     */
    public GameView gameView;

    /**
     * Every count row has a single slot. The countdown loop from index 3 to 0 starts each of the
     * four weapons and armors at 2 owned, and the i < 2 test limits the potion writes to the two
     * potion rows.
     */
    public ItemMenu(GameView gameView) {
	this.gameView = gameView;
	message = new StringBuffer();

	byte i = 4;
	weaponCounts = new byte[i][1];
	armorCounts = new byte[i][1];
	potionCounts = new byte[2][1];
	while ((i -= 1) >= 0) {
	    weaponCounts[i][0] = 2;
	    armorCounts[i][0] = 2;
	    if (i < 2) {
		potionCounts[i][0] = 2;
	    }
	}
    }

    /**
     * Paint the item menu.
     * @param g The Graphics context
     */
    public final void paintItemMenu(Graphics g) {
	g.setFont(MenuCanvas.menuFont);
	// Draw the background.
	g.setColor(0x2695D3);
	g.fillRect(0, 0, 128, 128);
	GameView.drawPanel(g, 0, 0, 128, 128);
	g.setClip(0, 0, 128, 128);

	// Rows are laid out two per line. x goes 26, then 76, then 126, which exceeds 100, so it
	// resets to 26 and y moves down 20.
	int lineX = 26;
	int lineY = 40;
	
	g.setColor(0x000000);
	g.drawLine(25, 20, 25, 115);
	g.setColor(16777215);

	// Back leaves before the labels and items are drawn. Inside a fight (gameState 3) it sets the
	// fight's state to 1; otherwise it returns gameState to 1. Either way it resets tab, cursor
	// and msgTimer so the next opening starts clean.
	if (gameView.backPressed) {
	    gameView.backPressed = false;

	    if (gameView.gameState == 3) {
		gameView.fight.state = 1;
		tab = 0;
		cursor = 0;
		msgTimer = 11;
	    } else {
		gameView.gameState = 1;
		tab = 0;
		cursor = 0;
		msgTimer = 11;
	    }
	    return;
	} else if (gameView.upPressed) {
	    gameView.upPressed = false;

	    tab--;
	    tab = (tab < 0) ? 2 : tab;
	    cursor = 0;
	} else if (gameView.downPressed) {
	    gameView.downPressed = false;

	    tab++;
	    tab = (tab > 2) ? 0 : tab;
	    cursor = 0;
	} else if (gameView.leftPressed) {
	    gameView.leftPressed = false;

	    // Left steps back to the nearest owned item at or below the decremented cursor; from slot
	    // 0 it wraps by scanning down from the last slot. Example: cursor 3, with weapon 2 at zero
	    // and weapon 1 owned, lands on 1. If the downward scan finds nothing, the cursor keeps its
	    // decremented value.
	    cursor--;
	    int i;
	    switch (tab) {
		case 0:
		    if (cursor < 0) {
			i = weaponCounts.length - 1;
			for (; i >= 0; --i) {
			    if (weaponCounts[i][0] > 0) {
				cursor = (byte) i;
				break;
			    }
			}
		    } else {
			for (i = cursor; i >= 0; --i) {
			    if (weaponCounts[i][0] > 0) {
				cursor = (byte) i;
				break;
			    }
			}
		    }
		    break;
		case 1:
		    if (cursor < 0) {
			i = armorCounts.length - 1;
			for (; i >= 0; --i) {
			    if (armorCounts[i][0] > 0) {
				cursor = (byte) i;
				break;
			    }
			}
		    } else {
			for (i = cursor; i >= 0; --i) {
			    if (armorCounts[i][0] > 0) {
				cursor = (byte) i;
				break;
			    }
			}
		    }
		    break;
		case 2:
		    // With two potion slots, a wrap from slot 0 picks slot 1 if owned and otherwise 0. A
		    // step from slot 1 picks slot 0 if owned and otherwise stays on 1.
		    if (cursor < 0) {
			if (potionCounts[1][0] > 0) {
			    cursor = 1;
			} else {
			    cursor = 0;
			}
		    } else if (potionCounts[0][0] > 0) {
			cursor = 0;
		    } else {
			cursor = 1;
		    }
	    }
	} else if (gameView.rightPressed) {
	    gameView.rightPressed = false;

	    // Right tries the following slots in wrap-around order and takes the first owned one. Each
	    // match breaks out of the switch, so a later cursor test cannot move the cursor again.
	    // Example: cursor 1 with weapons 2 and 3 at zero moves to 0.
	    switch (tab) {
		case 0:
		    if (cursor == 0) {
			if (weaponCounts[1][0] > 0) {
			    cursor = 1;
			    break;
			} else if (weaponCounts[2][0] > 0) {
			    cursor = 2;
			    break;
			} else if (weaponCounts[3][0] > 0) {
			    cursor = 3;
			    break;
			}
		    }
		    if (cursor == 1) {
			if (weaponCounts[2][0] > 0) {
			    cursor = 2;
			    break;
			} else if (weaponCounts[3][0] > 0) {
			    cursor = 3;
			    break;
			} else if (weaponCounts[0][0] > 0) {
			    cursor = 0;
			    break;
			}
		    }
		    if (cursor == 2) {
			if (weaponCounts[3][0] > 0) {
			    cursor = 3;
			    break;
			} else if (weaponCounts[0][0] > 0) {
			    cursor = 0;
			    break;
			} else if (weaponCounts[1][0] > 0) {
			    cursor = 1;
			    break;
			}
		    }
		    if (cursor == 3) {
			if (weaponCounts[0][0] > 0) {
			    cursor = 0;
			} else if (weaponCounts[1][0] > 0) {
			    cursor = 1;
			} else if (weaponCounts[2][0] > 0) {
			    cursor = 2;
			}
		    }
		    break;
		case 1:
		    if (cursor == 0) {
			if (armorCounts[1][0] > 0) {
			    cursor = 1;
			    break;
			} else if (armorCounts[2][0] > 0) {
			    cursor = 2;
			    break;
			} else if (armorCounts[3][0] > 0) {
			    cursor = 3;
			    break;
			}
		    }
		    if (cursor == 1) {
			if (armorCounts[2][0] > 0) {
			    cursor = 2;
			    break;
			} else if (armorCounts[3][0] > 0) {
			    cursor = 3;
			    break;
			} else if (armorCounts[0][0] > 0) {
			    cursor = 0;
			    break;
			}
		    }
		    if (cursor == 2) {
			if (armorCounts[3][0] > 0) {
			    cursor = 3;
			    break;
			} else if (armorCounts[0][0] > 0) {
			    cursor = 0;
			    break;
			} else if (armorCounts[1][0] > 0) {
			    cursor = 1;
			    break;
			}
		    }
		    if (cursor == 3) {
			if (armorCounts[0][0] > 0) {
			    cursor = 0;
			} else if (armorCounts[1][0] > 0) {
			    cursor = 1;
			} else if (armorCounts[2][0] > 0) {
			    cursor = 2;
			}
		    }
		    break;
		case 2:
		    // Cursor 0 becomes 1 if slot 1 is owned, otherwise 0. Cursor 1 goes past 1 and becomes
		    // 0 if slot 0 is owned, otherwise 1.
		    cursor++;
		    if (cursor > 1) {
			if (potionCounts[0][0] > 0) {
			    cursor = 0;
			} else {
			    cursor = 1;
			}
		    } else if (potionCounts[1][0] > 0) {
			cursor = 1;
		    } else {
			cursor = 0;
		    }
	    }
	}

	// The selected tab label is drawn red and the others white; tab 0 relies on the white set just
	// above.
	if (tab == 0) {
	    g.setColor(16711680);
	}
	g.drawString("武器", 0, 30, Graphics.LEFT | Graphics.TOP);
	if (tab == 1) {
	    g.setColor(16711680);
	} else {
	    g.setColor(16777215);
	}
	g.drawString("装备", 0, 50, Graphics.LEFT | Graphics.TOP);
	if (tab == 2) {
	    g.setColor(16711680);
	} else {
	    g.setColor(16777215);
	}
	g.drawString("药品", 0, 70, Graphics.LEFT | Graphics.TOP);

	g.setColor(16777215);

	int i;
	// Only items with a positive count get a position, so unowned items leave no gaps. The cursor
	// is compared with the item index, not with the drawn position.
	switch (tab) {
	    case 0:
		for (i = 0; i < weaponCounts.length; ++i) {
		    if (weaponCounts[i][0] > 0) {
			if (cursor == i) {
			    g.setColor(16711680);
			}
			g.drawString(new StringBuffer(weaponNames[i]).append(" ").append(weaponCounts[i][0]).toString(), lineX, lineY, Graphics.LEFT | Graphics.TOP);

			lineX += 50;
			if (lineX > 100) {
			    lineX = 26;
			    lineY += 20;
			}
			g.setColor(16777215);
		    }
		}
		break;
	    case 1:
		for (i = 0; i < armorCounts.length; ++i) {
		    if (armorCounts[i][0] > 0) {
			if (cursor == i) {
			    g.setColor(16711680);
			}
			g.drawString(new StringBuffer(armorNames[i]).append(" ").append(armorCounts[i][0]).toString(), lineX, lineY, Graphics.LEFT | Graphics.TOP);

			lineX += 50;
			if (lineX > 100) {
			    lineX = 26;
			    lineY += 20;
			}
			g.setColor(16777215);
		    }
		}
		break;
	    case 2:
		for (i = 0; i < potionCounts.length; ++i) {
		    if (potionCounts[i][0] > 0) {
			if (cursor == i) {
			    g.setColor(16711680);
			}
			// When one potion count is zero, the cursor is forced onto the other slot and that row
			// is drawn red, so with a single potion kind left it stays selected.
			if (potionCounts[0][0] == 0) {
			    cursor = 1;
			    g.setColor(16711680);
			}
			if (potionCounts[1][0] == 0) {
			    cursor = 0;
			    g.setColor(16711680);
			}
			g.drawString(new StringBuffer(potionNames[i]).append(" ").append(potionCounts[i][0]).toString(), lineX, lineY, Graphics.LEFT | Graphics.TOP);

			lineX += 50;
			if (lineX > 100) {
			    lineX = 26;
			    lineY += 20;
			}
			g.setColor(16777215);
		    }
		}
	}

	// OK is handled after drawing, so the counts and stats it changes show on the next paint; only
	// the message appears in the same frame.
	if (gameView.okPressed) {
	    gameView.okPressed = false;
	    switch (tab) {
		case 0:
		    // Equipping does not use up the item. Attack loses twice the old bonus and gains twice
		    // the new one, where the bonus is the slot plus one. Example: with bonus 2 equipped
		    // (attack includes 4), choosing slot 2 subtracts 4, adds 6 and sets bonus 3, a net
		    // gain of 2.
		    if ((cursor == 0) && (weaponCounts[0][0] != 0)) {
			msgTimer = 0;
			gameView.weaponAttack -= gameView.weaponBonus << 1;
			gameView.weaponAttack += 2;
			gameView.weaponBonus = 1;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    } else if ((cursor == 1) && (weaponCounts[1][0] != 0)) {
			msgTimer = 0;
			gameView.weaponAttack -= gameView.weaponBonus << 1;
			gameView.weaponAttack += 4;
			gameView.weaponBonus = 2;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    } else if ((cursor == 2) && (weaponCounts[2][0] != 0)) {
			msgTimer = 0;
			gameView.weaponAttack -= gameView.weaponBonus << 1;
			gameView.weaponAttack += 6;
			gameView.weaponBonus = 3;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    } else if ((cursor == 3) && (weaponCounts[3][0] != 0)) {
			msgTimer = 0;
			gameView.weaponAttack -= gameView.weaponBonus << 1;
			gameView.weaponAttack += 8;
			gameView.weaponBonus = 4;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    }
		    break;
		case 1:
		    // Armor follows the same rule on armorDefense and armorBonus, so re-equipping the same
		    // piece leaves defense unchanged.
		    if ((cursor == 0) && (armorCounts[0][0] != 0)) {
			msgTimer = 0;
			gameView.armorDefense -= gameView.armorBonus << 1;
			gameView.armorDefense += 2;
			gameView.armorBonus = 1;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    } else if ((cursor == 1) && (armorCounts[1][0] != 0)) {
			msgTimer = 0;
			gameView.armorDefense -= gameView.armorBonus << 1;
			gameView.armorDefense += 4;
			gameView.armorBonus = 2;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    } else if ((cursor == 2) && (armorCounts[2][0] != 0)) {
			msgTimer = 0;
			gameView.armorDefense -= gameView.armorBonus << 1;
			gameView.armorDefense += 6;
			gameView.armorBonus = 3;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    } else if ((cursor == 3) && (armorCounts[3][0] != 0)) {
			msgTimer = 0;
			gameView.armorDefense -= gameView.armorBonus << 1;
			gameView.armorDefense += 8;
			gameView.armorBonus = 4;

			message.delete(0, message.length());
			message.append("\u5df2\u88c5\u5907.");
		    }
		    break;
		case 2:
		    // Potions are consumed: one is removed and half the maximum is restored, using integer
		    // division, then capped at the maximum. Example: hp 30 of maxHp 45 gains 22 to reach
		    // 52 and is clipped to 45.
		    if (cursor == 0) {
			if (potionCounts[0][0] > 0) {
			    msgTimer = 0;
			    potionCounts[0][0]--;
			    gameView.hp += (gameView.maxHp / 2);

			    if (gameView.hp > gameView.maxHp) {
				gameView.hp = gameView.maxHp;
			    }

			    message.delete(0, message.length());
			    message.append("\u4f53\u529b\u63d0\u5347.");
			}
		    } else if ((cursor == 1) && (potionCounts[1][0] > 0)) {
			msgTimer = 0;
			potionCounts[1][0]--;
			gameView.mp += (gameView.maxMp / 2);

			if (gameView.mp > gameView.maxMp) {
			    gameView.mp = gameView.maxMp;
			}

			message.delete(0, message.length());
			message.append("\u7075\u529b\u63d0\u5347.");
		    }
		    break;
	    }

	    // In a fight, any OK press sets the fight's state to 7, even one that changed nothing.
	    if (gameView.gameState == 3) {
		gameView.fight.state = 7;
	    }
	}

	// msgTimer counts up to 10 and stops there. OK resets it to 0, and since it is incremented
	// before the test below, a message stays on screen for nine paints, at values 1 through 9. The
	// reset value 11 keeps it hidden.
	if (msgTimer < 10) {
	    msgTimer++;
	}

	g.setClip(0, 0, 128, 128);
	g.setColor(16711680);
	if (msgTimer < 10) {
	    g.drawString(message.toString(), 40, 105, Graphics.LEFT | Graphics.TOP);
	}

	g.setColor(16777215);
	// The OK and back labels sit in the bottom corners, one font height plus 5 pixels above the
	// bottom edge, with the right label placed by its measured width.
	g.drawString(dialogLabels[0], 4, 128 - MenuCanvas.menuFont.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
	g.drawString(dialogLabels[1], 128 - MenuCanvas.menuFont.stringWidth(dialogLabels[1]), 128 - MenuCanvas.menuFont.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Paint the shop menu.
     * @param g The Graphics
     */
    public final void paintShopMenu(Graphics g) {
	
	g.setFont(MenuCanvas.menuFont);
	// Draw the background.
	g.setColor(0x2695D3);
	g.fillRect(0, 0, 128, 128);
	GameView.drawPanel(g, 0, 0, 128, 128);
	g.setClip(0, 0, 128, 128);
	
	int lineX = 26;
	int lineY = 30;
	
	g.setColor(0x000000);
	g.drawLine(25, 20, 25, 115);
	g.setColor(16777215);

	// The shop has four tabs, with tab 3 as the exit, and changing tab leaves the cursor where it
	// was.
	if (gameView.upPressed) {
	    gameView.upPressed = false;
	    tab--;

	    tab = tab < 0 ? 3 : tab;
	} else if (gameView.downPressed) {
	    gameView.downPressed = false;
	    tab++;

	    tab = tab > 3 ? 0 : tab;
	} else if (gameView.leftPressed) {
	    // Left and right wrap the cursor over four slots, or two on the potion tab (tab 2), with
	    // no check of what is owned since every item is for sale.
	    gameView.leftPressed = false;
	    cursor--;

	    if (cursor < 0) {
		if (tab == 2) {
		    cursor = 1;
		} else {
		    cursor = 3;
		}
	    }
	} else if (gameView.rightPressed) {
	    gameView.rightPressed = false;
	    cursor++;

	    if (tab != 2) {
		cursor = cursor > 3 ? 0 : cursor;
	    } else {
		cursor = cursor > 1 ? 0 : cursor;
	    }
	}

	if (tab == 0) {
	    g.setColor(16711680);
	}
	g.drawString("武器", 0, 10, Graphics.LEFT | Graphics.TOP);
	if (tab == 1) {
	    g.setColor(16711680);
	} else {
	    g.setColor(16777215);
	}
	g.drawString("服装", 0, 25, Graphics.LEFT | Graphics.TOP);
	if (tab == 2) {
	    g.setColor(16711680);
	} else {
	    g.setColor(16777215);
	}
	g.drawString("药水", 0, 40, Graphics.LEFT | Graphics.TOP);
	if (tab == 3) {
	    g.setColor(16711680);
	} else {
	    g.setColor(16777215);
	}
	g.drawString("退出", 0, 55, Graphics.LEFT | Graphics.TOP);
	
	g.setColor(16777215);
	g.drawString("钱:", 0, 70, Graphics.LEFT | Graphics.TOP);
	g.drawString(new StringBuffer().append(gameView.gold).toString(), 5, 85, Graphics.LEFT | Graphics.TOP);
	int i;
	switch (tab) {
	    case 0:
		for (i = 0; i < weaponCounts.length; ++i) {
		    if (cursor == i) {
			g.setColor(16711680);
		    }
		    // Each row shows the name followed by its price, 10 plus 10 per slot index, so slots 0
		    // to 3 cost 10, 20, 30 and 40; the price is appended with no space.
		    g.drawString(new StringBuffer(weaponNames[i]).append(Integer.toString(10 + 10 * i)).toString(), lineX, lineY, Graphics.LEFT | Graphics.TOP);

		    lineX += 50;
		    if (lineX > 100) {
			lineX = 26;
			lineY += 20;
		    }
		    g.setColor(16777215);
		}
		break;
	    case 1:
		for (i = 0; i < armorCounts.length; ++i) {
		    if (cursor == i) {
			g.setColor(16711680);
		    }
		    g.drawString(new StringBuffer(armorNames[i]).append(Integer.toString(10 + 10 * i)).toString(), lineX, lineY, Graphics.LEFT | Graphics.TOP);

		    lineX += 50;

		    if (lineX > 100) {
			lineX = 26;
			lineY += 20;
		    }
		    g.setColor(16777215);
		}
		break;
	    case 2:
		for (i = 0; i < potionCounts.length; ++i) {
		    if (cursor == i) {
			g.setColor(16711680);
		    }
		    // Both potions show a fixed price of 10.
		    g.drawString(new StringBuffer(potionNames[i]).append("10").toString(), lineX, lineY, Graphics.LEFT | Graphics.TOP);

		    lineX += 50;
		    if (lineX > 100) {
			lineX = 26;
			lineY += 20;
		    }
		    g.setColor(16777215);
		}
		break;

	}

	if (gameView.okPressed) {
	    gameView.okPressed = false;
	    switch (tab) {
		case 0:
		    // The price charged matches the one drawn. Example: cursor 2 with 25 gold fails and
		    // shows the message; with 30 gold the count rises by one and gold drops to 0.
		    if (cursor < 4) {
			if (gameView.gold >= 10 + cursor * 10) {
			    weaponCounts[cursor][0]++;
			    gameView.gold -= 10 + cursor * 10;
			} else {
			    msgTimer = 0;
			    message.delete(0, message.length());
			    message.append("\u4f59\u989d\u4e0d\u8db3");
			}
		    }
		    break;
		case 1:
		    if (cursor < 4) {
			if (gameView.gold >= 10 + cursor * 10) {
			    armorCounts[cursor][0]++;
			    gameView.gold -= 10 + cursor * 10;
			} else {
			    msgTimer = 0;
			    message.delete(0, message.length());
			    message.append("\u4f59\u989d\u4e0d\u8db3");
			}
		    }
		    break;
		case 2:
		    // A cursor left at 2 or 3 by another tab fails the cursor < 2 test, so OK buys nothing
		    // until the cursor is moved.
		    if (cursor < 2) {
			if (gameView.gold >= 10) {
			    potionCounts[cursor][0]++;
			    gameView.gold -= 10;
			} else {
			    msgTimer = 0;
			    message.delete(0, message.length());
			    message.append("\u4f59\u989d\u4e0d\u8db3");
			}
		    }
		    break;
		// The exit tab returns gameState to 1 and resets the shared tab, cursor and msgTimer for
		// the next opening.
		case 3:
		    gameView.gameState = 1;
		    tab = 0;
		    cursor = 0;
		    msgTimer = 11;
	    }
	}

	// Same message countdown as in the item menu: nine paints after a failed purchase.
	if (msgTimer < 10) {
	    msgTimer++;
	}

	g.setClip(0, 0, 128, 128);
	g.setColor(16711680);

	if (msgTimer < 10) {
	    g.drawString(message.toString(), 40, 105, Graphics.LEFT | Graphics.TOP);
	}

	g.setColor(16777215);
	g.drawString(dialogLabels[0], 4, 128 - MenuCanvas.menuFont.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
	g.drawString(dialogLabels[1], 128 - MenuCanvas.menuFont.stringWidth(dialogLabels[1]), 128 - MenuCanvas.menuFont.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
    }
}
