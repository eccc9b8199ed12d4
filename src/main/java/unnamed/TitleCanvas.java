/*
 * Draws the game's title screen and runs its menu. The main view is a background image with the
 * text of one menu entry; three subscreens (settings, help, about) are drawn over a black fill.
 * keyPressed changes selected, showingSubscreen and scrollLine, and paint reads them on each
 * repaint from the run loop. Choosing the first or second entry clears the image and thread
 * fields, which ends the loop, starts the looping title MIDI if music is on, and calls
 * RpgMidlet.startGame with continueGame set. The stream and player are static and are created only
 * while midiStream is null, so every instance shares one player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import src.RpgMidlet;

/**
 * Title menu screen. A thread started in the constructor repaints it about every 30 ms until a
 * game starts, and key presses change the state that paint reads.
 */
public final class TitleCanvas extends Canvas implements Runnable {

    /**
     * Indices 0-5 are the menu entries picked by selected, 6-12 are shown on subscreen 4, and
     * 13-27 are the scrolling lines of subscreen 3.
     */
    public static String[] menuItems = new String[]{"开始游戏","继续游戏","游戏设置","游戏帮助","关于游戏","离开游戏","游戏简介："
    ,"已长大成人的主角","想到外面的世界闯荡","却突遇魔军入侵","主角要帮助村民","消灭入侵敌军……","主角的命运将会如何",
    "游戏中有许多","分支任务可做","做完后会有不错的","报酬，应该好好","把握。",""
    ,"","","游戏类型:角色扮演类","按键帮助:","2,8,4,6对应上下左右","上下左右对应行走与选择","左软键调出游戏菜单"
    ,"左软键与中键继续对话","中键与人物对话."};

    /**
     * Static small proportional font, used for both the menu text and every subscreen.
     */
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Goes up by one on each main-menu paint and wraps from 16 back to 0, so it takes 17 values.
     */
    public byte frame = 0;
    /**
     * Help scroll offset in lines. It only changes while the help subscreen is shown, and leaving
     * a subscreen resets it to 0.
     */
    public byte scrollLine = 0;
    /**
     * Menu index 0-5. While showingSubscreen is true it also picks which subscreen paint draws: 2
     * settings, 3 help, 4 about.
     */
    public byte selected;
    public static InputStream midiStream;
    /**
     * Stays null if creating the player failed; startMusic then swallows the resulting exception.
     */
    public static Player player = null;
    public static Image image;
    /**
     * Set by confirming entry 2, 3 or 4 and cleared by key code 21.
     */
    public boolean showingSubscreen;
    /**
     * The repaint loop runs only while this field is non-null.
     */
    public Thread thread;
    public RpgMidlet midlet;

	/**
	 * Any failure while loading the MIDI is ignored, so the title screen still works without
	 * music. The thread is started last, after the image and midlet are assigned, so the first
	 * repaint can use them.
	 */
	public TitleCanvas(RpgMidlet midlet) {
        setFullScreenMode(true);
        image = GameView.loadImage("menu");
        try {
            if (midiStream == null) {
                midiStream = getClass().getResourceAsStream("/res/title.mid");
                player = Manager.createPlayer(midiStream, "audio/midi");
            }
        }
        catch (Exception ex) {}
        this.midlet = midlet;
        thread = new Thread(this);
        thread.start();
    }
	
	/**
	 * Always clears the whole 176x204 area first, then draws either the main menu or the subscreen
	 * for selected.
	 */
	public final void paint(Graphics g) {
	        g.setColor(0xffffff);
	        // The layout assumes a fixed 176x204 screen; every clip and coordinate below uses
	        // these bounds.
	        g.setClip(0, 0, 176, 204);
	        g.fillRect(0, 0, 176, 204);
	        if (showingSubscreen == false) {
		        if (frame < 16) {
		        	frame = (byte)(frame + 1);
			     } else {
		            frame = 0;
			     }  
	            // Anchor 20 is Graphics.TOP|LEFT (16+4), so the image's top-left corner sits at
	            // the origin.
	            g.drawImage(image, 0, 0, 20);
	            g.setFont(font);
	            g.setClip(0, 0, 176, 204);
	            g.setColor(0xffffff);
	            // Only the selected entry's text is drawn, in white at (55,180), over the
	            // background image.
	            g.drawString(menuItems[selected], 55, 180, 20);
	            g.setClip(0, 0, 176, 204);
	            return;
	        }
	        g.setFont(font);
	        g.setColor(0);
	        // Subscreens replace the white clear with a black background.
	        g.fillRect(0, 0, 176, 204);
	        if (selected == 2) {
	            g.setColor(0xffffff);
	            // The label follows musicEnabled, which confirming in a subscreen toggles.
	            if (RpgMidlet.musicEnabled) {
	                g.drawString("音乐: 开", 60, 90, 20);
	            } else {
	                g.drawString("音乐: 关", 60, 90, 20);
	            }
	            // Anchor 40 is BOTTOM|RIGHT (32+8), placing label 0 in the bottom-right corner.
	            // Anchor 36, BOTTOM|LEFT, puts label 1 in the bottom-left.
	            g.drawString(ItemMenu.dialogLabels[0], 176, 204, 40);
	            g.drawString(ItemMenu.dialogLabels[1], 0, 204, 36);
	        }
	        if (selected == 3) {
	            g.setColor(0xffffff);
	            g.setClip(0, 0, 176, 204);
	            // Help lines sit 17 px apart and shift up by scrollLine*17. At scrollLine 8,
	            // menuItems[27] lands at 258-136 = 122.
	            g.drawString(menuItems[13], 0, 20 - scrollLine * 17, 0);
	            g.drawString(menuItems[14], 0, 37 - scrollLine * 17, 0);
	            g.drawString(menuItems[15], 0, 54 - scrollLine * 17, 0);
	            g.drawString(menuItems[16], 0, 71 - scrollLine * 17, 0);
	            g.drawString(menuItems[17], 0, 88 - scrollLine * 17, 0);
	            g.drawString(menuItems[18], 0, 105 - scrollLine * 17, 0);
	            g.drawString(menuItems[19], 0, 122 - scrollLine * 17, 0);
	            // Lines after menuItems[19] are drawn only once scrolling has moved them onto the
	            // screen. For example, at scrollLine 1 menuItems[20] is drawn at 139-17 = 122, the
	            // slot menuItems[19] had at scrollLine 0.
	            if (scrollLine > 0) {
	                g.drawString(menuItems[20], 0, 139 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 1) {
	                g.drawString(menuItems[21], 0, 156 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 2) {
	                g.drawString(menuItems[22], 0, 173 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 3) {
	                g.drawString(menuItems[23], 0, 190 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 4) {
	                g.drawString(menuItems[24], 0, 207 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 5) {
	                g.drawString(menuItems[25], 0, 224 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 6) {
	                g.drawString(menuItems[26], 0, 241 - scrollLine * 17, 0);
	            }
	            if (scrollLine > 7) {
	                g.drawString(menuItems[27], 0, 258 - scrollLine * 17, 0);
	            }
	            // scroll-down arrow
	            if (scrollLine < 8) {
	                // The down arrow is hidden at scrollLine 8, the last scroll position.
	                g.drawLine(17, 168, 19, 176);
	                // These three lines form a triangle with its tip at (19,176), pointing down.
	                g.drawLine(21, 168, 19, 176);
	                g.drawLine(17, 168, 21, 168);
	            }
	            // scroll-up arrow
	            if (scrollLine > 0) {
	                // A triangle with its tip at (25,168), pointing up, shown once the text has
	                // scrolled at least one line.
	                g.drawLine(23, 176, 27, 176);
	                g.drawLine(23, 176, 25, 168);
	                g.drawLine(25, 168, 27, 176);
	            }
	            g.drawString(ItemMenu.dialogLabels[1], 1, 204, 36);
	        }
	        if (selected == 4) {
	            g.setColor(0xffffff);
	            g.drawString(menuItems[6], 0, 10, 0);
	            g.drawString(menuItems[7], 0, 30, 0);
	            g.drawString(menuItems[8], 0, 50, 0);
	            g.drawString(menuItems[9], 0, 70, 0);
	            g.drawString(menuItems[10], 0, 90, 0);
	            g.drawString(menuItems[11], 0, 110, 0);
	            g.drawString(menuItems[12], 0, 130, 0);
	            g.drawString(ItemMenu.dialogLabels[1], 1, 204, 36);
	        }
	    }
	
	/**
	 * The loop ends once the thread field is cleared, when a game starts.
	 */
	public final void run() {
        // Calls System.gc on every frame, in addition to repainting about every 30 ms.
        while (thread != null) {
            repaint();
            System.gc();
            try {
                Thread.sleep(30L);
            }
            catch (Exception ex) {
                // The exception from an interrupted sleep is only logged, and the loop keeps
                // going.
                System.out.println("the Menu Thread sleep is Error.");
            }
        }
    }

	/**
	 * Raw key codes are checked first, then the game action of the same code. Every path for code
	 * 22 returns, while code 21 breaks, so its game action is still checked in the second switch.
	 */
	public final void keyPressed(int keyCode) {
        // 22 confirms the current entry, 21 leaves a subscreen
        switch (keyCode) {
            case 22: {
                // Inside a subscreen, confirm toggles musicEnabled whichever subscreen is shown,
                // not only on settings.
                if (showingSubscreen) {
                    RpgMidlet.musicEnabled = !RpgMidlet.musicEnabled;
                    return;
                }
                if (selected == 0) {
                    // Clearing thread stops the run loop, and clearing image lets it be collected
                    // before the game starts.
                    image = null;
                    thread = null;
                    System.gc();
                    // With music off, the player is not started at all.
                    if (RpgMidlet.musicEnabled) {
                        startMusic();
                    }
                    RpgMidlet.continueGame = false;
                    RpgMidlet.startGame();
                    return;
                }
                if (selected == 1) {
                    image = null;
                    thread = null;
                    System.gc();
                    if (RpgMidlet.musicEnabled) {
                        startMusic();
                    }
                    RpgMidlet.continueGame = true;
                    RpgMidlet.startGame();
                    return;
                }
                if (selected == 2) {
                    showingSubscreen = true;
                    return;
                }
                if (selected == 3) {
                    showingSubscreen = true;
                    return;
                }
                if (selected == 4) {
                    showingSubscreen = true;
                    return;
                }
                if (selected == 5) {
                    // The exit entry calls destroyApp before notifyDestroyed to shut the MIDlet
                    // down.
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                return;
            }
            case 21: {
                if (showingSubscreen) {
                    // Leaving any subscreen goes back to the first menu entry with the help text
                    // unscrolled.
                    scrollLine = 0;
                    selected = 0;
                    showingSubscreen = false;
                    break;
                }
                break;
            }
        }
        // UP and DOWN scroll help only; LEFT and RIGHT cycle the menu; FIRE repeats the confirm
        // handling above.
        switch (getGameAction(keyCode)) {
            case UP: {
                // Only the help subscreen scrolls; on the main menu UP and DOWN do nothing.
                if (showingSubscreen && selected == 3) {
                    --scrollLine;
                    // scrollLine is kept within 0..8, the scroll range the help drawing and arrows
                    // expect.
                    if (scrollLine < 0) {
                        scrollLine = 0;
                    }
                    return;
                }
                break;
            }
            case DOWN: {
                if (showingSubscreen && selected == 3) {
                    ++scrollLine;
                    // Eight is the largest offset, the point where menuItems[27] becomes visible.
                    if (scrollLine > 8) {
                        scrollLine = 8;
                    }
                    return;
                }
                break;
            }
            case LEFT: {
                if (!showingSubscreen) {
                    // selected is a byte, so decrementing from 0 gives -1, and that wraps to entry
                    // 5.
                    --selected;
                    if (selected < 0) {
                        selected = 5;
                    }
                    return;
                }
                break;
            }
            case RIGHT: {
                if (!showingSubscreen) {
                    // Moving right from entry 5 wraps around to entry 0.
                    ++selected;
                    if (selected > 5) {
                        selected = 0;
                    }
                    return;
                }
                break;
            }
            case FIRE: {
                // FIRE repeats the key-code-22 branch step for step.
                if (showingSubscreen) {
                    RpgMidlet.musicEnabled = !RpgMidlet.musicEnabled;
                    return;
                }
                if (selected == 0) {
                    image = null;
                    thread = null;
                    System.gc();
                    if (RpgMidlet.musicEnabled) {
                        startMusic();
                    }
                    RpgMidlet.continueGame = false;
                    RpgMidlet.startGame();
                    return;
                }
                if (selected == 1) {
                    image = null;
                    thread = null;
                    System.gc();
                    if (RpgMidlet.musicEnabled) {
                        startMusic();
                    }
                    RpgMidlet.continueGame = true;
                    RpgMidlet.startGame();
                    return;
                }
                if (selected == 2) {
                    showingSubscreen = true;
                    return;
                }
                if (selected == 3) {
                    showingSubscreen = true;
                    return;
                }
                if (selected == 4) {
                    showingSubscreen = true;
                    return;
                }
                if (selected == 5) {
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                    break;
                }
                break;
            }
        }
    }

	/**
	 * A loop count of -1 makes the MIDI repeat until it is stopped. A null player throws a
	 * NullPointerException here, which the second catch swallows silently.
	 */
	public static void startMusic() {
        try {
            player.setLoopCount(-1);
            player.start();
        }
        catch (MediaException ex) {
            System.out.println(ex);
        }
        catch (Exception ex2) {}
    }

    public static void stopMusic() {
        try {
            // Only stops when both the stream and the player were set up by the constructor.
            if (player != null && midiStream != null) {
                player.stop();
            }
        }
        catch (MediaException ex) {
            System.out.println(ex);
        }
    }
}
