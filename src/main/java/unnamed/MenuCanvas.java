/*
 * Shows the title menu on a 128 by 128 full-screen canvas: a background image with one menu label,
 * or a black text page for the help or about entry. The constructor loads the image, builds a
 * Sound from a byte tune and starts a thread whose run loop keeps calling repaint, so each key
 * press shows up within a frame. keyPressed moves index left and right through five entries,
 * scrolls the help page with scrollLine, and on select either starts the game through RpgMidlet,
 * opens a page, or ends the midlet. Starting a game clears thread and sets the static stopped
 * flag, which ends the loop and makes paint return at once.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import src.RpgMidlet;

public final class MenuCanvas extends FullCanvas implements Runnable {

    /**
     * The repaint thread is started last, after menuImage and midlet are set, so the loop never
     * paints before the background image is loaded.
     */
    public MenuCanvas(RpgMidlet parentMidlet) {
        tuneData = new byte[] {
            2, 74, 58, 64, 4, 0, -63, 38, 70, 36, 98, 69, -92, 32, -125, 13, 33, 4, -107, -119, 
            88, -107, 105, 8, 17, 105, 8, 17, -119, 88, -104, 105, 8, 24, 105, 8, 
            22, -119, 88, -109, 73, 6, 19, -119, 88, -106, 105, 8, 22, 105, 8, 21, 
            -119, 56, -107, 105, 8, 17, 105, 8, 17, -119, 88, -109, 105, 8, 32, -61, 
            72, 64, -28, 82, 78, 36, 82, 65, -124, 98, 70, 36, 90, 66, 8, 48, 
            -46, 16, 73, 88, -107, -119, 86, -112, -127, 22, -112, -127, 24, -107, -119, -122, 
            -112, -127, -122, -112, -127, 104, -107, -119, 52, -112, 97, 56, -107, -119, 102, -112, 
            -127, 102, -112, -127, 88, -109, -119, 86, -112, -127, 22, -112, -127, 24, -107, 
            -119, 54, -112, -126, 12, 52, -124, 14, 69, 36, -30, 69, 32, 0
        };
        menuImage = GameView.loadImage("menu");
        if (tune == null) {
            // tune is an instance field that starts null, so this test passes for each new
            // MenuCanvas.
            tune = new Sound(tuneData, 1);
        }
        midlet = parentMidlet;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void paint(Graphics g) {
        // stopped is set when a game starts; from then on paint draws nothing, not even the white
        // fill.
        if (stopped) {
            return;
        }
        g.setColor(0xffffff);
        // Clears the whole 128 by 128 screen before either view draws.
        g.setClip(0,0,128,128);
        g.fillRect(0,0,128,128);
        if (!showingSubscreen){
            g.drawImage(menuImage,0,0,20);
            g.setFont(menuFont);
            g.setColor(0xffffff);
            // The clip keeps the label inside a 60 by 20 box at the bottom; anchor 20 is TOP|LEFT.
            g.setClip(38,110,60,20);
            // The five entries are rows 0, 1, 3, 4 and 5 of the table; row 2 has no entry.
            g.drawString(tstr[index < 2 ? index : index + 1],40,110,20);
        }
        else {
            g.setFont(menuFont);
            g.setColor(0x000000);
            // The clip here is still the full screen set above, so the whole page turns black.
            g.fillRect(0,0,128,128);
            if (index==2){
                g.setColor(0xffffff);
                g.setClip(0,0,128,128);
                // Help page: row k of the table is drawn at y = 15*(k-13) - scrollLine*15. At
                // scrollLine 8, row 27 lands at 210-120 = 90.
                g.drawString(tstr[13],0,0 - scrollLine * 15,0);
                g.drawString(tstr[14],0, 15 - scrollLine * 15,0);
                g.drawString(tstr[15],0, 30 - scrollLine * 15,0);
                g.drawString(tstr[16],0, 45 - scrollLine * 15,0);
                g.drawString(tstr[17],0, 60 - scrollLine * 15,0);
                g.drawString(tstr[18],0, 75 - scrollLine * 15,0);
                g.drawString(tstr[19],0, 90 - scrollLine * 15,0);
                // Row 20+n is drawn only when scrollLine is above n, so it first appears at y
                // 105+15n-15(n+1) = 90, the lowest text line. At scrollLine 0 the page ends with
                // row 19 at y 90.
                if (scrollLine>0){
                g.drawString(tstr[20],0, 105 - scrollLine * 15,0);}
                if (scrollLine>1){
                g.drawString(tstr[21],0, 120 - scrollLine * 15,0);}
                if (scrollLine>2){
                g.drawString(tstr[22],0, 135 - scrollLine * 15,0);}
                if (scrollLine>3){
                g.drawString(tstr[23],0, 150 - scrollLine * 15,0);}
                if (scrollLine>4){
                g.drawString(tstr[24],0, 165 - scrollLine * 15,0);}
                if (scrollLine>5){
                g.drawString(tstr[25],0, 180 - scrollLine * 15,0);}
                if (scrollLine>6){
                g.drawString(tstr[26],0, 195 - scrollLine * 15,0);}
                if (scrollLine>7){
                g.drawString(tstr[27],0, 210 - scrollLine * 15,0);}
                // A downward triangle, shown while scrollLine is below its limit of 8, meaning
                // more rows lie below.
                if (scrollLine<8){
                g.drawLine(17,115,19,123);
                g.drawLine(21,115,19,123);
                g.drawLine(17,115,21,115);}
                // An upward triangle, shown once the page has scrolled at least one step.
                if (scrollLine>0){
                g.drawLine(23,123,27,123);
                g.drawLine(23,123,25,115);
                g.drawLine(25,115,27,123);}
                // Anchor 24 is TOP|RIGHT, so the label ends at x 115 in the bottom-right corner.
                g.drawString(ItemMenu.dialogLabels[1],115,110,24);
            }
            if (index==3){
                g.setColor(0xffffff);
                // About page: rows 6 to 12, then two literal lines, 13 pixels apart from y 0 to y
                // 104. In MIDP, anchor 0 counts as TOP|LEFT.
                g.drawString(tstr[6],0,0,0);
                g.drawString(tstr[7],0,13,0);
                g.drawString(tstr[8],0,26,0);
                g.drawString(tstr[9],0,39,0);
                g.drawString(tstr[10],0,52,0);
                g.drawString(tstr[11],0,65,0);
                g.drawString(tstr[12],0,78,0);
                g.drawString("示例路1号",0,91,0);
                g.drawString("传真:12345678",0,104,0);
                g.drawString(ItemMenu.dialogLabels[1],115,110,24);
            }
        }
        // Together with the call in run, this asks for a collection twice in each 30 ms cycle.
        System.gc();
    }

    @Override
    public final void run() {
        // Repaints about every 30 ms until a game starts and clears the thread field.
        while (thread != null) {
            repaint();
            System.gc();
            try {
                Thread.sleep(30);
            } catch (Exception e) {}
        }
    }

    @Override
    public final void keyPressed(int key) {
        // On a FullCanvas, -6 and -7 are the left and right soft keys. The left one acts like
        // select here, and it returns so the game-action switch below does not also handle the
        // key.
        if (key == -6) {
            if (showingSubscreen) {
                // While a text page is open, this key only toggles the music switch and does not
                // pick a menu entry.
                RpgMidlet.musicEnabled = !RpgMidlet.musicEnabled;
                return;
            }

            if (index == 0) {
                // Clearing thread ends the repaint loop in run, and stopped makes any repaint
                // still queued draw nothing, before startGame takes over.
                menuImage = null;
                thread = null;
                GameView.active = false;
                stopped = true;
                System.gc();
                // Entry 0 starts with continueGame false and entry 1 with continueGame true. Both
                // then call startGame.
                RpgMidlet.continueGame = false;
                RpgMidlet.startGame();
            } else if (index == 0) {
                menuImage = null;
                thread = null;
                GameView.active = false;
                stopped = true;
                System.gc();
                RpgMidlet.continueGame = false;
                RpgMidlet.startGame();
            } else if (index == 1) {
                menuImage = null;
                thread = null;
                GameView.active = false;
                stopped = true;
                System.gc();
                RpgMidlet.continueGame = true;
                RpgMidlet.startGame();
            } else if (index == 2) {
                // Entries 2 and 3 share one flag, and paint picks the page from index. index stays
                // at 2 or 3 while the page is open because LEFT and RIGHT are ignored then.
                showingSubscreen = true;
            } else if (index == 3) {
                showingSubscreen = true;
            } else if (index == 4) {
                // Entry 4 shuts the midlet down through its own destroyApp before telling the
                // platform it has ended.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
            return;
        }

        // The right soft key closes a page and resets scroll and selection, so the menu comes back
        // on entry 0 and help reopens at its top. The key then still passes into the switch below.
        if (key == -7 && showingSubscreen) {
            scrollLine = 0;
            index = 0;
            showingSubscreen = false;
        }

        switch (getGameAction(key)) {
            // Select repeats the left soft key branch above, entry for entry, including the music
            // toggle while a page is open.
            case FIRE:
                if (showingSubscreen) {
                    RpgMidlet.musicEnabled = !RpgMidlet.musicEnabled;
                    return;
                }

                if (index == 0) {
                    menuImage = null;
                    thread = null;
                    GameView.active = false;
                    stopped = true;
                    System.gc();
                    RpgMidlet.continueGame = false;
                    RpgMidlet.startGame();
                } else if (index == 0) {
                    menuImage = null;
                    thread = null;
                    GameView.active = false;
                    stopped = true;
                    System.gc();
                    RpgMidlet.continueGame = false;
                    RpgMidlet.startGame();
                } else if (index == 1) {
                    menuImage = null;
                    thread = null;
                    GameView.active = false;
                    stopped = true;
                    System.gc();
                    RpgMidlet.continueGame = true;
                    RpgMidlet.startGame();
                } else if (index == 2) {
                    showingSubscreen = true;
                } else if (index == 3) {
                    showingSubscreen = true;
                } else if (index == 4) {
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                break;

            case UP:
                if (showingSubscreen && index == 2) {
                    // scrollLine is kept between 0 and 8. At 8, row 27, the last row of the help
                    // text, is drawn at y 90.
                    scrollLine--;
                    if (scrollLine < 0) {
                        scrollLine = 0;
                        return;
                    }
                }
                break;

            case DOWN:
                if (showingSubscreen && index == 2) {
                    scrollLine++;
                    if (scrollLine > 8) {
                        scrollLine = 8;
                        return;
                    }
                }
                break;

            case RIGHT:
                if (!showingSubscreen) {
                    // index wraps around: RIGHT from 4 goes to 0 and LEFT from 0 goes to 4, so the
                    // five entries form a loop.
                    index++;
                    if (index > 4) {
                        index = 0;
                        return;
                    }
                }
                break;

            case LEFT:
                if (!showingSubscreen) {
                    index--;
                    if (index < 0) {
                        index = 4;
                        return;
                    }
                }
                break;
        }
    }

    public Sound tune = null;
    public byte[] tuneData;

    public RpgMidlet midlet;

    /**
     * Static, so it is shared by every MenuCanvas; the shown code only ever sets it to true.
     */
    public static boolean stopped = false;
    /**
     * One small proportional font serves both the menu label and the text pages.
     */
    public static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Non-null while the repaint loop should keep running.
     */
    public Thread thread;
    /**
     * Help page scroll step from 0 to 8; each step moves the text up 15 pixels.
     */
    public byte scrollLine = 0;

    public Image menuImage;
    /**
     * The selected entry, 0 to 4; paint maps it to a row of tstr for the label.
     */
    public byte index;

    /**
     * True while the help or about page replaces the menu view; while it is set, select toggles
     * music and LEFT and RIGHT are ignored.
     */
    public boolean showingSubscreen;
    // data
    public static String[] tstr = new String[] {            
            "开始游戏",    // 0
            "继续游戏",    // 1
            "游戏设置",    // 2
            "游戏帮助",    // 3
            "关于游戏",    // 4
            "离开游戏",    // 5
            "游戏简介：",   // 6
            "已长大成人的主角",          // 7
            "想到外面的世界闯荡", // 8
            "却突遇魔军入侵",            // 9
            "主角要帮助村民",         // 10
            "消灭入侵敌军……", // 11
            "主角的命运将会如何",       // 12
            "游戏中有许多",    // 13
            "分支任务可做",    // 14
            "做完后会有不错的",                // 15
            "报酬，应该好好",             // 16
            "把握。",                 // 17
            "",                          // 18
            "",    // 19
            "",            // 20
            "游戏类型:角色扮演类",// 21
            "按键帮助:" ,      // 22
            "2,8,4,6对应上下左右", // 23
            "上下左右对应行走与选择",  // 24
            "左软键调出游戏菜单",            // 25
            "左软键与中键继续对话",        // 26
            "中键与人物对话." // 27
        };
}
