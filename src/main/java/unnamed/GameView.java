/*
 * Runs the game's screen: a background thread calls repaint every 30 ms, and each paint first lets
 * the current state act on the key flags that keyPressed set (walk on the map, gameMenu in the
 * game menu), then draws. gameState picks both what acts and what is drawn: the map, a panel, or
 * drawing handed to FightScene or ItemMenu. Those two share this object's hero fields and map. The
 * constructor must build itemMenu and run newGame before load, since load writes item counts and
 * fills the mapTiles that newGame allocates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import src.RpgMidlet;

/**
 * The game canvas on a fixed 128x128 area: the map with the hero on it and, through FightScene and
 * ItemMenu, the fight, the item menu and the shop. Key presses only set the pressed-key flags below;
 * whoever handles a flag clears it, and the next press drops one left unhandled.
 */
public final class GameView extends FullCanvas implements Runnable {

    /**
     * The repaint loop runs while this is set; MenuCanvas clears it before a new game.
     */
    public static boolean active;

    /**
     * Shared by the whole game; walk draws from it to pick a fight.
     */
    public static Random random = new Random();

    /**
     * 1 on the map, 2 the game menu, 3 fighting, 4 the item menu, 5 the shop, 51 after a lost fight.
     */
    public byte gameState;

    /**
     * Set by RpgMidlet.pauseApp while on the map.
     */
    public boolean paused;

    /**
     * At most one flag is set at a time, because keyPressed clears all six before setting one;
     * handlers read them on the repaint thread and clear all six once read.
     */
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean okPressed;
    public boolean backPressed;

    /**
     * The game menu's entries, the one picked, and whether 存档 has saved since it opened.
     */
    public static String[] menuNames = {
	"\u7269\u54c1", "\u5b58\u6863"
    };
    /**
     * Only 0 or 1, for the two entries; keyPressed resets it to 0 each time the menu opens.
     */
    public byte menuCursor;
    public boolean saved;

    /**
     * The record store that holds the saved game, in one record.
     */
    public static final String SAVE_STORE = "save";

    /**
     * Both are built in the constructor with a reference back to this view.
     */
    public FightScene fight;
    public ItemMenu itemMenu;

    // The hero. Attack and defense each hold twice the bonus of the gear worn (see ItemMenu).
    public byte weaponAttack;
    public byte weaponBonus;
    public byte armorDefense;
    public byte armorBonus;
    public short hp;
    public short maxHp;
    public short mp;
    public short maxMp;
    public int gold;
    public byte level;
    public short exp;
    /**
     * Experience needed for the next level: 5 * (level + 1), so 10 at level 1.
     */
    public short nextLevelExp;

    // The map: mapTiles[x][y] holds one of the tile values below, on 8 px cells.
    public static final byte GROUND = 0;
    public static final byte WALL = 1;
    public static final byte SHOPKEEPER = 2;
    public static final byte MONSTER = 81;
    /**
     * 16 cells of 8 px fill the 128 px area both ways.
     */
    public static final int TILE = 8;

    /**
     * Map 1, a row a string: '#' wall, 'S' the shopkeeper, 'M' a monster. The two-cell wall at the
     * edges keeps the hero two cells from every edge, as FightScene's victory scan needs.
     */
    public static final String[] MAP1 = {
	"################",
	"################",
	"##............##",
	"##.S........M.##",
	"##............##",
	"##....####....##",
	"##.......#....##",
	"##.......#....##",
	"##.......M....##",
	"##............##",
	"##.M..........##",
	"##.....###....##",
	"##..........M.##",
	"##....M.......##",
	"################",
	"################"
    };

    /**
     * newGame sets it to 1; save and load carry it.
     */
    public byte mapIndex;
    /**
     * Indexed [x][y]: the outer array holds the 16 columns, so MAP1[y].charAt(x) lands in
     * mapTiles[x][y] and save writes the map one column at a time.
     */
    public byte[][] mapTiles;
    /**
     * The hero's cell in mapTiles coordinates; walk reads the cells one step around it.
     */
    public byte heroTileX;
    public byte heroTileY;

    // map.png: ground and wall tiles; npc.png: the shopkeeper and a monster; hero.png: the hero.
    public Image mapImage;
    public Image heroImage;
    public Image npcImage;

    public GameView() {
	// itemMenu must exist before load writes its item counts.
	itemMenu = new ItemMenu(this);
	fight = new FightScene(this);
	// 继续游戏 (continueGame) loads the saved game; with no record it is a new game.
	newGame();
	if (RpgMidlet.continueGame) {
	    load();
	}
	mapImage = loadImage("map");
	heroImage = loadImage("hero");
	npcImage = loadImage("npc");
	// active is set before the thread starts, or run would return at once.
	active = true;
	new Thread(this).start();
    }

    /**
     * The hero's values and the map at the start of a new game.
     */
    public final void newGame() {
	level = 1;
	exp = 0;
	nextLevelExp = (short) (5 * (level + 1));
	weaponBonus = 1;
	weaponAttack = 10;
	armorBonus = 1;
	armorDefense = 6;
	maxHp = hp = 50;
	maxMp = mp = 10;
	gold = 20;
	mapIndex = 1;
	// 16 strings of 16 characters give a 16 by 16 array indexed [x][y].
	mapTiles = new byte[MAP1[0].length()][MAP1.length];
	for (int y = 0; y < MAP1.length; ++y) {
	    for (int x = 0; x < MAP1[y].length(); ++x) {
		char c = MAP1[y].charAt(x);
		// Any character other than '#', 'S' or 'M' becomes ground.
		mapTiles[x][y] = c == '#' ? WALL : c == 'S' ? SHOPKEEPER : c == 'M' ? MONSTER : GROUND;
	    }
	}
	// (6, 3) is ground in MAP1's row 3, between the shopkeeper and a monster.
	heroTileX = 6;
	heroTileY = 3;
    }

    /**
     * Writes what the player has and where he stands to the record store.
     */
    public final void save() {
	try {
	    // The record comes to 290 bytes: 4 gear bytes, 4 shorts of hp and mp, the int gold, level,
	    // 2 experience shorts, 8 gear counts, 2 potion counts, the map index and hero cell, then
	    // 256 map cells.
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    DataOutputStream out = new DataOutputStream(bytes);
	    out.writeByte(weaponAttack);
	    out.writeByte(weaponBonus);
	    out.writeByte(armorDefense);
	    out.writeByte(armorBonus);
	    out.writeShort(hp);
	    out.writeShort(maxHp);
	    out.writeShort(mp);
	    out.writeShort(maxMp);
	    out.writeInt(gold);
	    out.writeByte(level);
	    out.writeShort(exp);
	    out.writeShort(nextLevelExp);
	    // Only column 0 of each count row is stored, weapon then armor for each index; load reads
	    // them back in the same interleaving.
	    for (int i = 0; i < 4; ++i) {
		out.writeByte(itemMenu.weaponCounts[i][0]);
		out.writeByte(itemMenu.armorCounts[i][0]);
	    }
	    out.writeByte(itemMenu.potionCounts[0][0]);
	    out.writeByte(itemMenu.potionCounts[1][0]);
	    out.writeByte(mapIndex);
	    out.writeByte(heroTileX);
	    out.writeByte(heroTileY);
	    for (int x = 0; x < mapTiles.length; ++x) {
		out.write(mapTiles[x]);
	    }
	    byte[] data = bytes.toByteArray();
	    RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
	    // The first record added to a new store gets id 1, so every later save overwrites that
	    // same record.
	    if (store.getNumRecords() == 0) {
		store.addRecord(data, 0, data.length);
	    } else {
		store.setRecord(1, data, 0, data.length);
	    }
	    store.closeRecordStore();
	    // saved is set only after the record is written and the store closed; an exception skips
	    // it, so the menu's confirmation stays hidden.
	    saved = true;
	} catch (Exception e) {
	    System.out.println("save error: " + e);
	}
    }

    /**
     * Reads the saved game back, in the order save wrote it; with no record nothing changes.
     */
    private void load() {
	try {
	    // Opening with create false throws when no save exists, which lands in the catch with the
	    // new game untouched.
	    RecordStore store = RecordStore.openRecordStore(SAVE_STORE, false);
	    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
	    // getRecord hands back its own byte array, so the store can close before the fields are
	    // read.
	    store.closeRecordStore();
	    weaponAttack = in.readByte();
	    weaponBonus = in.readByte();
	    armorDefense = in.readByte();
	    armorBonus = in.readByte();
	    hp = in.readShort();
	    maxHp = in.readShort();
	    mp = in.readShort();
	    maxMp = in.readShort();
	    gold = in.readInt();
	    level = in.readByte();
	    exp = in.readShort();
	    nextLevelExp = in.readShort();
	    for (int i = 0; i < 4; ++i) {
		itemMenu.weaponCounts[i][0] = in.readByte();
		itemMenu.armorCounts[i][0] = in.readByte();
	    }
	    itemMenu.potionCounts[0][0] = in.readByte();
	    itemMenu.potionCounts[1][0] = in.readByte();
	    mapIndex = in.readByte();
	    heroTileX = in.readByte();
	    heroTileY = in.readByte();
	    // readFully fills each existing 16-byte column, so the saved map must match the size
	    // newGame allocated.
	    for (int x = 0; x < mapTiles.length; ++x) {
		in.readFully(mapTiles[x]);
	    }
	} catch (Exception e) {
	    // No saved game: the new game stays.
	}
    }

    /**
     * Loads /res/NAME.png, or gives null when it can't.
     */
    public static Image loadImage(String name) {
	try {
	    return Image.createImage("/res/" + name + ".png");
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Paints a framed box: a filled body inside a black and a white border.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
	// The clip stays on the box afterwards; each caller in paint resets it to 128x128 before
	// drawing text.
	g.setClip(x, y, w, h);
	g.setColor(0x2695D3);
	g.fillRect(x, y, w, h);
	g.setColor(0x000000);
	// MIDP drawRect covers w+1 by h+1 pixels, so w - 1 keeps the black border exactly w wide.
	// Example: a 60x20 box at (34, 54) has black on columns 34 and 93, white on 35 and 92.
	g.drawRect(x, y, w - 1, h - 1);
	g.setColor(0xffffff);
	g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public final void run() {
	while (active) {
	    // repaint only queues a paint; input is handled inside paint, so this sleep paces movement
	    // as well as drawing.
	    repaint();
	    try {
		Thread.sleep(30);
	    } catch (Exception e) {}
	}
    }

    public final void paint(Graphics g) {
	// The screen beyond the game's 128x128 is cleared too: the fight's sprites reach past it.
	g.setClip(0, 0, getWidth(), getHeight());
	g.setColor(0xffffff);
	g.fillRect(0, 0, getWidth(), getHeight());
	g.setClip(0, 0, 128, 128);
	g.setColor(0x000000);
	g.fillRect(0, 0, 128, 128);
	// State logic runs before drawing, so the frame already shows its result, such as the hero's
	// new cell right after a step.
	if (gameState == 1 && !paused) {
	    walk();
	} else if (gameState == 2) {
	    gameMenu();
	}
	if (gameState == 1 || gameState == 2) {
	    // The map stays visible under the game menu's panel.
	    paintMap(g);
	    g.setFont(MenuCanvas.menuFont);
	}
	if (gameState == 1 && paused) {
	    drawPanel(g, 34, 54, 60, 20);
	    // drawPanel left the clip on the panel.
	    g.setClip(0, 0, 128, 128);
	    g.setColor(0xffffff);
	    g.drawString("\u6682\u505c", 64, 57, Graphics.HCENTER | Graphics.TOP);
	} else if (gameState == 2) {
	    drawPanel(g, 34, 36, 60, 56);
	    g.setClip(0, 0, 128, 128);
	    for (int i = 0; i < menuNames.length; ++i) {
		// 16711680 is 0xFF0000, red for the entry under the cursor; 16777215 is white for the
		// other.
		g.setColor(menuCursor == i ? 16711680 : 16777215);
		g.drawString(menuNames[i], 64, 42 + i * 16, Graphics.HCENTER | Graphics.TOP);
	    }
	    // Drawn only once save has succeeded since the menu was opened.
	    if (saved) {
		g.setColor(16711680);
		g.drawString("\u5df2\u5b58\u6863.", 64, 74, Graphics.HCENTER | Graphics.TOP);
	    }
	} else if (gameState == 4) {
	    itemMenu.paintItemMenu(g);
	} else if (gameState == 5) {
	    itemMenu.paintShopMenu(g);
	} else if (gameState == 3) {
	    fight.draw(g);
	} else if (gameState == 51) {
	    // Stays until keyPressed sends any key to backToTitle.
	    drawPanel(g, 24, 44, 80, 40);
	    g.setClip(0, 0, 128, 128);
	    g.setFont(MenuCanvas.menuFont);
	    g.setColor(0xffffff);
	    g.drawString("\u6e38\u620f\u7ed3\u675f", 64, 56, Graphics.HCENTER | Graphics.TOP);
	}
    }

    /**
     * One step a press; walls and people block. A step toward a monster starts a fight and leaves
     * the hero where he is, beside it.
     */
    private void walk() {
	// Horizontal wins if both axes are set, though keyPressed sets only one flag at a time.
	int dx = leftPressed ? -1 : rightPressed ? 1 : 0;
	int dy = dx != 0 ? 0 : upPressed ? -1 : downPressed ? 1 : 0;
	// The centre key talks to the shopkeeper beside the hero: his shop opens.
	boolean talk = okPressed && (mapTiles[heroTileX - 1][heroTileY] == SHOPKEEPER
		|| mapTiles[heroTileX + 1][heroTileY] == SHOPKEEPER
		|| mapTiles[heroTileX][heroTileY - 1] == SHOPKEEPER
		|| mapTiles[heroTileX][heroTileY + 1] == SHOPKEEPER);
	// Clearing before acting means the OK press that opens the shop is not read again there, and
	// each press makes at most one step.
	upPressed = downPressed = leftPressed = rightPressed = okPressed = backPressed = false;
	if (talk) {
	    gameState = 5;
	    return;
	}
	// With no direction pressed, dx and dy are 0 and the hero's own ground cell is read, so
	// nothing moves.
	byte tile = mapTiles[heroTileX + dx][heroTileY + dy];
	if (tile == MONSTER) {
	    // >>> 1 clears the sign bit, so the value is never negative and % 7 gives 0 to 6.
	    fight.loadFight((random.nextInt() >>> 1) % 7);
	    gameState = 3;
	} else if (tile == GROUND) {
	    heroTileX += dx;
	    heroTileY += dy;
	}
    }

    /**
     * The game menu: up and down pick 物品 (the item menu) or 存档 (save); the right soft key closes
     * it.
     */
    private void gameMenu() {
	// Checked in this order: back, then OK on entry 0, then OK on entry 1, then up or down
	// toggling the cursor between 0 and 1.
	if (backPressed) {
	    gameState = 1;
	} else if (okPressed && menuCursor == 0) {
	    gameState = 4;
	} else if (okPressed) {
	    // The menu stays open; saved lets paint show the confirmation.
	    save();
	} else if (upPressed || downPressed) {
	    menuCursor = (byte) (1 - menuCursor);
	}
	upPressed = downPressed = leftPressed = rightPressed = okPressed = backPressed = false;
    }

    /**
     * After a lost fight, any key leaves the game for the title, where a new game can start.
     */
    private void backToTitle() {
	// Ends this view's run loop; the title gets a new thread of its own and is made current.
	active = false;
	MenuCanvas.stopped = false;
	RpgMidlet.mainMenu.menuImage = loadImage("menu");
	RpgMidlet.mainMenu.thread = new Thread(RpgMidlet.mainMenu);
	RpgMidlet.mainMenu.thread.start();
	RpgMidlet.display.setCurrent(RpgMidlet.mainMenu);
    }

    private void paintMap(Graphics g) {
	for (int x = 0; x < mapTiles.length; ++x) {
	    for (int y = 0; y < mapTiles[x].length; ++y) {
		byte tile = mapTiles[x][y];
		// A ground or wall frame goes under every cell, so people are drawn on top of ground.
		drawTile(g, mapImage, tile == WALL ? 1 : 0, x, y);
		if (tile == SHOPKEEPER || tile == MONSTER) {
		    drawTile(g, npcImage, tile == SHOPKEEPER ? 0 : 1, x, y);
		}
	    }
	}
	// The hero is drawn last so he covers the cell below.
	drawTile(g, heroImage, 0, heroTileX, heroTileY);
	g.setClip(0, 0, 128, 128);
    }

    /**
     * Draws frame k of a strip of 8 px frames on cell (x, y).
     */
    private static void drawTile(Graphics g, Image strip, int k, int x, int y) {
	// Example: k = 1 on cell x = 3 draws the strip from x = 16, so its columns 8 to 15 fall on 24
	// to 31, the only pixels the clip lets through.
	g.setClip(x * TILE, y * TILE, TILE, TILE);
	g.drawImage(strip, (x - k) * TILE, y * TILE, Graphics.LEFT | Graphics.TOP);
    }

    public final void keyPressed(int key) {
	// Any key, checked before the flags are touched.
	if (gameState == 51) {
	    backToTitle();
	    return;
	}
	// The key that unpauses is eaten and does not also move the hero.
	if (paused) {
	    paused = false;
	    return;
	}
	// -6 opens the game menu only from the map; in every other state it sets okPressed below.
	if (key == -6 && gameState == 1) {
	    menuCursor = 0;
	    saved = false;
	    gameState = 2;
	    return;
	}
	// A new press replaces any flag that the screen showing left unhandled, so it acts nowhere later.
	upPressed = downPressed = leftPressed = rightPressed = okPressed = backPressed = false;
	// Raw soft-key codes are checked before game actions, and the number keys 2, 8, 4 and 6 also
	// serve as directions.
	int action = getGameAction(key);
	if (key == -6) {
	    okPressed = true;
	} else if (key == -7) {
	    backPressed = true;
	} else if (action == UP || key == KEY_NUM2) {
	    upPressed = true;
	} else if (action == DOWN || key == KEY_NUM8) {
	    downPressed = true;
	} else if (action == LEFT || key == KEY_NUM4) {
	    leftPressed = true;
	} else if (action == RIGHT || key == KEY_NUM6) {
	    rightPressed = true;
	} else if (action == FIRE) {
	    okPressed = true;
	}
    }
}
