/*
 * Draws and drives two full-screen menus over a 176 by 204 area. The shop spends game.gold to
 * raise item counts. The equip screen lists only owned items, applies weapon and armor bonuses to
 * game.attack and game.defense, and uses potions to restore hp or mp. Each paint method first
 * takes at most one pending direction flag from the canvas, then draws the tabs and items, then
 * handles the action flag, then advances the message timer and draws the soft-key labels. Both
 * screens share the same selection, message and timer fields and the same count arrays, so items
 * bought in the shop appear in the equip list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen {

    /**
     * Both paint methods draw index 1 at the bottom-left corner and index 0 at the bottom-right
     * corner.
     */
    public static String[] buttonLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
    /**
     * Entry i goes with weaponCounts row i. In the shop it costs 10 + 10*i gold, and when equipped
     * it adds 2*(i+1) to attack, so index 3 costs 40 and gives 8.
     */
    public static String[] weaponNames = {"\u6728\u5251", "\u94a2\u7eb9\u5251", "\u8d64\u94dc\u5251", "\u8d64\u8840\u5203"};
    /**
     * Entry i goes with armorCounts row i, with the same price rule (10 + 10*i) and the same bonus
     * rule (2*(i+1)) as weapons, applied to defense.
     */
    public static String[] armorNames = {"\u5e03\u886b", "\u94c1\u94fe\u7532", "\u864e\u76ae\u886b", "\u5929\u795e\u94e0"};
    /**
     * Index 0 restores hp and index 1 restores mp, as applied in paintEquipMenu. Each costs a flat
     * 10 gold in the shop.
     */
    public static String[] potionNames = {"\u751f\u547d\u6c34", "\u7075\u6c14\u6c34"};
    /**
     * In the shop the range is 0..3, where 3 is the exit tab with no item list. The equip screen
     * uses 0..2. Both wrap at the ends, and changing tab resets selectedIndex to 0.
     */
    public byte selectedTab; // 选项卡索引
    /**
     * Holds the row index into the current tab's count array, not a screen slot. The equip screen
     * packs owned items together, so the highlight is found by comparing each drawn row's index
     * against this value.
     */
    public byte selectedIndex; // 选中项索引
    /**
     * A single reused buffer. Every writer clears it with delete before appending, so only the
     * latest text is shown.
     */
    public StringBuffer message;
    public RpgCanvas game;
    /**
     * Setting it to 0 starts a message. The message is drawn only while the value is below 10. The
     * value 11 keeps it hidden indefinitely, because the counter only advances while below 10.
     */
    public byte messageTimer = 11; // 消息显示计时器
    /**
     * Each row holds one element, and only [i][0] is used as the number owned. Purchases add 1 to
     * it. Equipping does not change it; using a potion subtracts 1.
     */
    public byte[][] weaponCounts;
    public byte[][] armorCounts;
    public byte[][] potionCounts;


    /**
     * Allocates four weapon rows, four armor rows and two potion rows, and seeds every count with
     * 2, so the equip screen has items to list before anything is bought.
     */
    public ShopScreen(RpgCanvas game) {
        this.game = game;
        this.message = new StringBuffer();
        weaponCounts = new byte[4][1];
        armorCounts = new byte[4][1];
        potionCounts = new byte[2][1];
        for (int i = 0; i < 4; i++) {
            weaponCounts[i][0] = 2;
            armorCounts[i][0] = 2;
            if (i < 2) {
                potionCounts[i][0] = 2;
            }
        }
    }

    // 绘制商店菜单画面
    public final void paintShopMenu(Graphics g) {
        // Fill the panel, frame it, then clip to it so text drawn later cannot spill outside the
        // 176 by 204 area.
        g.setFont(GameFonts.font);
        g.setColor(0x2695D3);
        g.fillRect(0, 0, 176, 204);
        RpgCanvas.drawBox(g, 0, 0, 176, 204);
        g.setClip(0, 0, 176, 204);
        // Item slots step by 60 in x and wrap past 120. Four items land at (50,40), (110,40),
        // (50,70), (110,70).
        int itemX = 50;
        int itemY = 40;

        // Draw dividing line
        g.setColor(0x00000000);
        g.drawLine(40, 20, 40, 188);
        g.setColor(0x00FFFFFF);

        // The else-if chain handles at most one direction per frame. Clearing the flag makes one
        // press move one step.
        if (game.leftHeld) {
            game.leftHeld = false;
            selectedTab--;
            // Wraps left from tab 0 to tab 3.
            selectedTab = selectedTab < 0 ? 3 : selectedTab;
            selectedIndex = 0;
        } else if (game.rightHeld) {
            game.rightHeld = false;
            selectedTab++;
            selectedTab = selectedTab > 3 ? 0 : selectedTab;
            selectedIndex = 0;
        } else if (game.upHeld) {
            game.upHeld = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                if (selectedTab == 2) {
                    selectedIndex = 1;
                } else {
                    selectedIndex = 3;
                }
            }
        } else if (game.downHeld) {
            game.downHeld = false;
            selectedIndex++;
            // The down wrap limit depends on the tab's row count: two potions, four of everything
            // else.
            if (selectedTab != 2) {
                selectedIndex = selectedIndex > 3 ? 0 : selectedIndex;
            } else {
                selectedIndex = selectedIndex > 1 ? 0 : selectedIndex;
            }
        }

        // Draw tabs
        if (selectedTab == 0) {
            g.setColor(0x00FF0000);
        }
        g.drawString("\u6b66\u5668", 5, 30, 20); // "Weapon"
        if (selectedTab == 1) {
            g.setColor(0x00FF0000);
        } else {
            g.setColor(0x00FFFFFF);
        }
        g.drawString("\u88c5\u5907", 5, 50, 20); // "Equipment"
        if (selectedTab == 2) {
            g.setColor(0x00FF0000);
        } else {
            g.setColor(0x00FFFFFF);
        }
        g.drawString("\u836f\u6c34", 5, 70, 20); // "Potion"
        if (selectedTab == 3) {
            g.setColor(0x00FF0000);
        } else {
            g.setColor(0x00FFFFFF);
        }
        g.drawString("\u9000\u51fa", 5, 90, 20); // "Exit"
        g.setColor(0x00FFFFFF);
        g.drawString("\u94b1:", 5, 120, 20); // "Money:"
        // Gold is drawn before the action branch below, so a purchase made this frame shows its
        // new balance on the next frame.
        g.drawString(new StringBuffer().append(game.gold).toString(), 10, 140, 20); // Displaying Money

        switch (selectedTab) {
            case 0:
                // The label is the name followed directly by the price digits. For i = 2 the
                // suffix is "30".
                for (int i = 0; i < weaponCounts.length; i++) {
                    if (selectedIndex == i) {
                        g.setColor(0x00FF0000);
                    }
                    g.drawString(new StringBuffer(weaponNames[i]).append(Integer.toString(10 + 10 * i)).toString(), // Displaying weapon name and price
                            itemX, itemY, 20);
                    // Advance to the next slot. Past x 120, return to the left column one row
                    // lower.
                    itemX += 60;
                    if (itemX > 120) {
                        itemX = 50;
                        itemY += 30;
                    }
                    // Reset to white so that only the selected row is drawn red.
                    g.setColor(0x00FFFFFF);
                }
                break;

            case 1:
                for (int i = 0; i < armorCounts.length; i++) {
                    if (selectedIndex == i) {
                        g.setColor(0x00FF0000);
                    }
                    g.drawString(new StringBuffer(armorNames[i]).append(Integer.toString(10 + 10 * i)).toString(), // Displaying armor name and price
                            itemX, itemY, 20);
                    itemX += 60;
                    if (itemX > 120) {
                        itemX = 50;
                        itemY += 30;
                    }
                    g.setColor(0x00FFFFFF);
                }
                break;

            case 2:
                for (int i = 0; i < potionCounts.length; i++) {
                    if (selectedIndex == i) {
                        g.setColor(0x00FF0000);
                    }
                    // Potions use a fixed price string and a fixed cost of 10, unlike the
                    // index-based prices on the other tabs.
                    g.drawString(new StringBuffer(potionNames[i]).append("10").toString(), // Displaying potion name and price
                            itemX, itemY, 20);
                    itemX += 60;
                    if (itemX > 120) {
                        itemX = 50;
                        itemY += 30;
                    }
                    g.setColor(0x00FFFFFF);
                }
                break;
        }
        // The purchase is handled after drawing, and the flag is cleared so a single press buys
        // one item.
        if (game.actionPressed) {
            game.actionPressed = false;

            switch (selectedTab) {
                case 0:
                    // Bounds the index to the four rows of the array.
                    if (selectedIndex < 4) {
                        // Example: index 3 costs 40. With 35 gold the check fails, gold and counts
                        // stay unchanged, and the message branch runs instead.
                        if (game.gold >= 10 + selectedIndex * 10) {
                            weaponCounts[selectedIndex][0]++;
                            game.gold -= (10 + selectedIndex * 10);
                        } else {
                            // Restart the timer and replace the message text, so the message is
                            // shown for the next frames.
                            messageTimer = 0;
                            message.delete(0, message.length());
                            message.append("\u4f59\u989d\u4e0d\u8db3"); // "Insufficient balance"
                        }
                    }
                    break;

                case 1:
                    if (selectedIndex < 4) {
                        if (game.gold >= 10 + selectedIndex * 10) {
                            armorCounts[selectedIndex][0]++;
                            game.gold -= (10 + selectedIndex * 10);
                        } else {
                            messageTimer = 0;
                            message.delete(0, message.length());
                            message.append("\u4f59\u989d\u4e0d\u8db3"); // "Insufficient balance"
                        }
                    }
                    break;

                case 2:
                    // The potion tab has only two rows, so index 1 is the largest valid value.
                    if (selectedIndex < 2) {
                        if (game.gold >= 10) {
                            potionCounts[selectedIndex][0]++;
                            game.gold -= 10;
                        } else {
                            messageTimer = 0;
                            message.delete(0, message.length());
                            message.append("\u4f59\u989d\u4e0d\u8db3"); // "Insufficient balance"
                        }
                    }
                    break;

                // Exit: hands control back by setting gameState to 1. Resetting the selection and
                // setting the timer to 11 means the next menu opened starts at the first tab with
                // no leftover message.
                case 3:
                    game.gameState = 1;
                    selectedTab = 0;
                    selectedIndex = 0;
                    messageTimer = 11;
                    break;
            }
        }

        // Timer for displaying message
        if (messageTimer < 10) {
            messageTimer++;
        }

        // Draw buttons
        g.setClip(0, 0, 176, 204);
        g.setColor(0x00FF0000);
        if (messageTimer < 10) {
            g.drawString(new StringBuffer().append(message).toString(), 60, 170, 20);
        }
        g.setColor(0x00FFFFFF);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, pinning the two labels to the lower
        // corners at y 200.
        g.drawString(buttonLabels[1], 3, 200, 36); // Back button
        g.drawString(buttonLabels[0], 173, 200, 40); // Confirm button
    }

    /**
     * Shows owned items under three tabs, moves the highlight only between rows whose count is
     * above zero, and on the action key equips a weapon or armor or drinks a potion. It returns to
     * the caller's mode through the soft key, with the target depending on whether gameState is 3.
     */
    public final void paintEquipMenu(Graphics g) {
        g.setFont(GameFonts.font);
        g.setColor(0x2695D3);
        g.fillRect(0, 0, 176, 204);
        RpgCanvas.drawBox(g, 0, 0, 176, 204);
        g.setClip(0, 0, 176, 204);
        int itemX = 50;
        int itemY = 40;
        g.setColor(0x00000000);
        g.drawLine(40, 20, 40, 188);
        g.setColor(0x00FFFFFF);

        // The soft key is checked first and ends the frame, so nothing is drawn or applied on the
        // frame that leaves. In gameState 3 only worldView.mode changes; otherwise gameState
        // becomes 1.
        if (game.softKeyHeld) {
            game.softKeyHeld = false;
            if (game.gameState == 3) {
                game.worldView.mode = 1;
                selectedTab = 0;
                selectedIndex = 0;
                messageTimer = 11;
            } else {
                game.gameState = 1;
                selectedTab = 0;
                selectedIndex = 0;
                messageTimer = 11;
            }
            return;
        } else if (game.leftHeld) {
            game.leftHeld = false;
            selectedTab--;
            // Only three tabs here, wrapping 0..2. There is no exit tab, so leaving goes through
            // the soft key.
            selectedTab = selectedTab < 0 ? 2 : selectedTab;
            selectedIndex = 0;
        } else if (game.rightHeld) {
            game.rightHeld = false;
            selectedTab++;
            selectedTab = selectedTab > 2 ? 0 : selectedTab;
            selectedIndex = 0;
        } else if (game.upHeld) {
            game.upHeld = false;
            selectedIndex--;

            // Moving up: after decrementing, search downward for a row with a positive count. If
            // the index went below zero, the search starts from the last row, so moving up from
            // the top wraps to the lowest owned item.
            switch (selectedTab) {
                case 0:
                    if (selectedIndex < 0) {
                        for (int i = weaponCounts.length - 1; i >= 0; i--) {
                            if (weaponCounts[i][0] > 0) {
                                selectedIndex = (byte) i;
                                break;
                            }
                        }
                    } else {
                        // Starting at the decremented index itself: from 2 with row 1 unowned and
                        // row 0 owned, the search lands on 0. If no owned row lies at or below it,
                        // the decremented value is kept.
                        for (int i = selectedIndex; i >= 0; i--) {
                            if (weaponCounts[i][0] > 0) {
                                selectedIndex = (byte) i;
                                break;
                            }
                        }
                    }
                    break;

                case 1:
                    if (selectedIndex < 0) {
                        for (int i = armorCounts.length - 1; i >= 0; i--) {
                            if (armorCounts[i][0] > 0) {
                                selectedIndex = (byte) i;
                                break;
                            }
                        }
                    } else {
                        for (int i = selectedIndex; i >= 0; i--) {
                            if (armorCounts[i][0] > 0) {
                                selectedIndex = (byte) i;
                                break;
                            }
                        }
                    }
                    break;

                case 2:
                    // With two rows: moving up from 0 goes to 1 if it is owned, else stays at 0.
                    // Moving up from 1 goes to 0 if it is owned, else stays at 1.
                    if (selectedIndex < 0) {
                        if (potionCounts[1][0] > 0) {
                            selectedIndex = 1;
                        } else {
                            selectedIndex = 0;
                        }
                    } else if (potionCounts[0][0] > 0) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = 1;
                    }
                    break;
            }
        } else if (game.downHeld) {
            game.downHeld = false;

            // Move to the next owned item; stop after the first move
            switch (selectedTab) {
                case 0:
                    // Example: at index 1 with only rows 0 and 1 owned, block 1 checks 2, then 3,
                    // then finds 0, and breaks with index 0.
                    if (selectedIndex == 0) {
                        if (weaponCounts[1][0] > 0) {
                            selectedIndex = 1;
                            break;
                        } else if (weaponCounts[2][0] > 0) {
                            selectedIndex = 2;
                            break;
                        } else if (weaponCounts[3][0] > 0) {
                            selectedIndex = 3;
                            break;
                        }
                    }
                    if (selectedIndex == 1) {
                        if (weaponCounts[2][0] > 0) {
                            selectedIndex = 2;
                            break;
                        } else if (weaponCounts[3][0] > 0) {
                            selectedIndex = 3;
                            break;
                        } else if (weaponCounts[0][0] > 0) {
                            selectedIndex = 0;
                            break;
                        }
                    }
                    if (selectedIndex == 2) {
                        if (weaponCounts[3][0] > 0) {
                            selectedIndex = 3;
                            break;
                        } else if (weaponCounts[0][0] > 0) {
                            selectedIndex = 0;
                            break;
                        } else if (weaponCounts[1][0] > 0) {
                            selectedIndex = 1;
                            break;
                        }
                    }
                    // The last block needs no inner breaks because the break below ends the case
                    // anyway. It tries 0, 1, 2 in that order.
                    if (selectedIndex == 3) {
                        if (weaponCounts[0][0] > 0) {
                            selectedIndex = 0;
                        } else if (weaponCounts[1][0] > 0) {
                            selectedIndex = 1;
                        } else if (weaponCounts[2][0] > 0) {
                            selectedIndex = 2;
                        }
                    }
                    break;

                case 1:
                    if (selectedIndex == 0) {
                        if (armorCounts[1][0] > 0) {
                            selectedIndex = 1;
                            break;
                        } else if (armorCounts[2][0] > 0) {
                            selectedIndex = 2;
                            break;
                        } else if (armorCounts[3][0] > 0) {
                            selectedIndex = 3;
                            break;
                        }
                    }
                    if (selectedIndex == 1) {
                        if (armorCounts[2][0] > 0) {
                            selectedIndex = 2;
                            break;
                        } else if (armorCounts[3][0] > 0) {
                            selectedIndex = 3;
                            break;
                        } else if (armorCounts[0][0] > 0) {
                            selectedIndex = 0;
                            break;
                        }
                    }
                    if (selectedIndex == 2) {
                        if (armorCounts[3][0] > 0) {
                            selectedIndex = 3;
                            break;
                        } else if (armorCounts[0][0] > 0) {
                            selectedIndex = 0;
                            break;
                        } else if (armorCounts[1][0] > 0) {
                            selectedIndex = 1;
                            break;
                        }
                    }
                    if (selectedIndex == 3) {
                        if (armorCounts[0][0] > 0) {
                            selectedIndex = 0;
                        } else if (armorCounts[1][0] > 0) {
                            selectedIndex = 1;
                        } else if (armorCounts[2][0] > 0) {
                            selectedIndex = 2;
                        }
                    }
                    break;

                case 2:
                    // Moving down from 1 wraps toward 0 if it is owned, else stays at 1. Moving
                    // down from 0 goes to 1 if it is owned, else stays at 0.
                    selectedIndex++;
                    if (selectedIndex > 1) {
                        if (potionCounts[0][0] > 0) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = 1;
                        }
                    } else if (potionCounts[1][0] > 0) {
                        selectedIndex = 1;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
            }
        }

        // Draw tabs
        if (selectedTab == 0) {
            g.setColor(0x00FF0000);
        }
        g.drawString("\u6b66\u5668", 5, 30, 20); // "Weapon"
        if (selectedTab == 1) {
            g.setColor(0x00FF0000);
        } else {
            g.setColor(0x00FFFFFF);
        }
        g.drawString("\u88c5\u5907", 5, 50, 20); // "Equipment"
        if (selectedTab == 2) {
            g.setColor(0x00FF0000);
        } else {
            g.setColor(0x00FFFFFF);
        }
        g.drawString("\u836f\u54c1", 5, 70, 20); // "Potion"
        g.setColor(0x00FFFFFF);

        switch (selectedTab) {
            case 0:
                // Rows with a count of zero are skipped and take no slot, so owned items pack into
                // the first slots in row order.
                for (int i = 0; i < weaponCounts.length; i++) {
                    if (weaponCounts[i][0] > 0) {
                        if (selectedIndex == i) {
                            g.setColor(0x00FF0000);
                        }
                        // The label is the name, a space and the owned count.
                        g.drawString(new StringBuffer(weaponNames[i]).append(" ").append(weaponCounts[i][0]).toString(), // Displaying weapon name and count
                                itemX, itemY, 20);
                        itemX += 60;
                        if (itemX > 120) {
                            itemX = 50;
                            itemY += 30;
                        }
                        g.setColor(0x00FFFFFF);
                    }
                }
                break;

            case 1:
                for (int i = 0; i < armorCounts.length; i++) {
                    if (armorCounts[i][0] > 0) {
                        if (selectedIndex == i) {
                            g.setColor(0x00FF0000);
                        }
                        g.drawString(new StringBuffer(armorNames[i]).append(" ").append(armorCounts[i][0]).toString(), // Displaying armor name and count
                                itemX, itemY, 20);
                        itemX += 60;
                        if (itemX > 120) {
                            itemX = 50;
                            itemY += 30;
                        }
                        g.setColor(0x00FFFFFF);
                    }
                }
                break;

            case 2:
                for (int i = 0; i < potionCounts.length; i++) {
                    if (potionCounts[i][0] > 0) {
                        if (selectedIndex == i) {
                            g.setColor(0x00FF0000);
                        }
                        g.drawString(new StringBuffer(potionNames[i]).append(" ").append(potionCounts[i][0]).toString(), // Displaying potion name and count
                                itemX, itemY, 20);
                        itemX += 60;
                        if (itemX > 120) {
                            itemX = 50;
                            itemY += 30;
                        }
                        g.setColor(0x00FFFFFF);
                    }
                }
                break;
        }

        // Applied after drawing, so stat and count changes show on the next frame.
        if (game.actionPressed) {
            game.actionPressed = false;

            switch (selectedTab) {
                case 0:
                    // Equipping requires the selected row to be owned. It does not consume the
                    // item, and selecting an unowned row does nothing and shows no message.
                    if (selectedIndex == 0 && weaponCounts[0][0] != 0) {
                        messageTimer = 0;
                        // The current bonus is 2*weaponId, removed before the new one is added.
                        // Example: switching from weaponId 3 to row 0 gives attack - 6 + 2, a net
                        // change of -4. When weaponId is 0, nothing is subtracted.
                        game.attack -= game.weaponId << 1;
                        game.attack += 2;
                        game.weaponId = 1;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    } else if (selectedIndex == 1 && weaponCounts[1][0] != 0) {
                        messageTimer = 0;
                        game.attack -= game.weaponId << 1;
                        game.attack += 4;
                        game.weaponId = 2;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    } else if (selectedIndex == 2 && weaponCounts[2][0] != 0) {
                        messageTimer = 0;
                        game.attack -= game.weaponId << 1;
                        game.attack += 6;
                        game.weaponId = 3;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    } else if (selectedIndex == 3 && weaponCounts[3][0] != 0) {
                        messageTimer = 0;
                        game.attack -= game.weaponId << 1;
                        game.attack += 8;
                        game.weaponId = 4;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    }
                    break;

                case 1:
                    if (selectedIndex == 0 && armorCounts[0][0] != 0) {
                        messageTimer = 0;
                        // Same scheme for armor: remove 2*armorId from defense, then add 2*(row+1)
                        // and store the new armorId.
                        game.defense -= game.armorId << 1;
                        game.defense += 2;
                        game.armorId = 1;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    } else if (selectedIndex == 1 && armorCounts[1][0] != 0) {
                        messageTimer = 0;
                        game.defense -= game.armorId << 1;
                        game.defense += 4;
                        game.armorId = 2;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    } else if (selectedIndex == 2 && armorCounts[2][0] != 0) {
                        messageTimer = 0;
                        game.defense -= game.armorId << 1;
                        game.defense += 6;
                        game.armorId = 3;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    } else if (selectedIndex == 3 && armorCounts[3][0] != 0) {
                        messageTimer = 0;
                        game.defense -= game.armorId << 1;
                        game.defense += 8;
                        game.armorId = 4;
                        message.delete(0, message.length());
                        message.append("\u5df2\u88c5\u5907."); // "Equipped."
                    }
                    break;

                case 2:
                    // A potion is consumed only if at least one is owned. Otherwise nothing
                    // happens and no message appears.
                    if (selectedIndex == 0) {
                        if (potionCounts[0][0] > 0) {
                            messageTimer = 0;
                            potionCounts[0][0]--;
                            // Restores half of maxHp, using integer division, then caps the result
                            // at maxHp. Example: maxHp 100 and hp 70 gives 120, which is capped to
                            // 100. A maxHp of 15 restores 7.
                            game.hp += game.maxHp / 2;
                            if (game.hp > game.maxHp) {
                                game.hp = game.maxHp;
                            }
                            message.delete(0, message.length());
                            message.append("\u4f53\u529b\u63d0\u5347."); // "Health increased."
                        }
                    } else if (selectedIndex == 1 && potionCounts[1][0] > 0) {
                        messageTimer = 0;
                        potionCounts[1][0]--;
                        // Same half-restore and cap, applied to mp using maxMp.
                        game.mp += game.maxMp / 2;
                        if (game.mp > game.maxMp) {
                            game.mp = game.maxMp;
                        }
                        message.delete(0, message.length());
                        message.append("\u7075\u529b\u63d0\u5347."); // "Mana increased."
                    }
                    break;
            }

            // In gameState 3, any press of the action key sets worldView.mode to 7, even when
            // nothing was equipped or used.
            if (game.gameState == 3) {
                game.worldView.mode = 7;
            }
        }

        // Timer for displaying message
        if (messageTimer < 10) {
            messageTimer++;
        }

        // Draw buttons
        g.setClip(0, 0, 176, 204);
        g.setColor(0x00FF0000);
        if (messageTimer < 10) {
            g.drawString(new StringBuffer().append(message).toString(), 60, 170, 20);
        }
        g.setColor(0x00FFFFFF);
        g.drawString(buttonLabels[1], 3, 200, 36); // Back button
        g.drawString(buttonLabels[0], 173, 200, 40); // Confirm button
    }



}
