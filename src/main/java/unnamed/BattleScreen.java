/*
 * Runs one turn-based fight on the game canvas. loadEncounter sets up the enemy, images and
 * rewards, and paint, called once per frame, is both the input handler and the renderer. Each
 * paint call first consumes at most one key flag from the shared RpgCanvas, then checks for
 * victory or defeat, then draws the current state and advances it one step, so every animation
 * moves one step per call. The player's turn runs menu, optional skill list, target choice, then
 * an attack animation that applies damage once; the enemy's strike follows, and with one enemy the
 * loop returns to the menu. Victory and defeat drop the battle images, reload the map images and
 * set game.gameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import src.RpgMidlet;

public final class BattleScreen {

   	/**
   	 * Damage of the most recent hit by either side. Each hit sets it on its first tick, and the
   	 * following ticks redraw it as a blinking number; the number is skipped while the value is
   	 * zero or negative.
   	 */
   	public byte lastDamage = 0;
   	/**
   	 * Hero's resting position, set to (70, 85) by loadEncounter; the attack animations draw the
   	 * hero's frames at offsets from it.
   	 */
   	public short heroX;
   	public short heroY;
   	
   	/**
   	 * Main menu entries; in state 1, cursor 0 picks a plain attack, 1 the skill list and 2 the
   	 * item screen.
   	 */
   	public static String[] menuTabs = {"普攻","技能","物品"};
   	
   	/**
   	 * frame steps through an animation and tick counts the frames of its hit or result phase.
   	 * cursor is the highlighted entry of whichever list the state shows, and savedCursor holds the
   	 * chosen skill while cursor is reused for the target choice.
   	 */
   	public byte frame,tick,cursor,savedCursor;
   	//每个敌人: 0=x,1=y,2=攻击力,4=生命值
   	public short enemies[][];
   	/**
   	 * Frame counter of the victory screen, kept in 1..100 so the byte stays in range; it drives
   	 * the colour blink.
   	 */
   	public byte victoryTimer;
   	/**
   	 * Battle images, loaded by loadEncounter and set to null again when the fight ends so they can
   	 * be collected.
   	 */
   	public Image castFrame,thrustFrame,magicEffect,background;
   	/**
   	 * Encounter type passed to loadEncounter; it selects the enemy sprite, stats and experience,
   	 * and type 3 is checked for the quest step on victory.
   	 */
   	public byte enemyType;
   	public Image hitFrame,heroSprite,slashFrame,finisherFrame,auraFrame,swingFrame,burstFrame,enemySprite; 
   	
   /**
    * Skill list in the order of savedCursor's cases in state 5, costing 4, 5, 6, 8 and 10 mp in
    * that order; the left and right handlers limit which of them the cursor can reach.
    */
   public static String[] skillNames = {"陨石冲","冰石飞","冰刺箭","冲天劈","绝地刺"};
   public byte state;//战斗界面状态:1=菜单,2=物品,3=选择目标,4=普攻,5=技能,6=技能选择,7=敌人攻击,50=失败,52=胜利
   
   /**
    * Starting HP of the enemy, used as the width of its HP bar's outline and white background, so
    * the red part shrinks from the right as enemies[0][4] falls.
    */
   public short enemyHp;
   /**
    * Set when the skill tab is chosen and cleared on leaving, so confirming a target goes to the
    * skill animation (state 5) instead of the plain attack (state 4).
    */
   public boolean skillMode;
   /**
    * Set only on the frame that pays out rewards; it stays true for the remaining victory frames
    * so the level-up line keeps showing.
    */
   public boolean leveledUp; 
   	
   /**
    * Only entry 0 is drawn here, at the top of the screen beside the enemy name.
    */
   public static String[] statLabels = {"鹤利","生命值:","灵气值:"};
   public RpgCanvas game;
   	
   public String enemyName = null;
   
   
   /**
    * Experience per enemy type, indexed by the type given to loadEncounter; its seven entries
    * cover types 0 to 6.
    */
   public byte[] expRewards = {2, 3, 5, 10, 10, 15, 20};
   /**
    * Cycles 0 to 3 while a target is chosen; 0 and 1 draw the arrow red, 2 and 3 cyan.
    */
   public byte blinkFrame;
   /**
    * Rewards of the current fight, fixed in loadEncounter and added to the hero's totals once on
    * the victory screen.
    */
   public byte expGained;
   public byte goldGained;
   
   /**
    * Starts on the main menu. paint reads enemies and the images, so loadEncounter must run before
    * the first paint.
    */
   public BattleScreen(RpgCanvas game) {
      this.game = game;
      this.state = 1;
   }

   
   /**
    * Prepares a fight against enemy type 0 to 6: picks the background from the current map, loads
    * the enemy and hero frames, rolls the gold reward and builds one enemy row whose attack and HP
    * grow with the hero's level. The index into expRewards throws for any other type.
    */
   public final void loadEncounter(int type) {
      // Fonts are loaded here and released when the player leaves the victory screen, both only
      // while RpgMidlet.fontsEnabled is set.
      if (RpgMidlet.fontsEnabled) {
         GameFonts.load();
      } 
      
      this.enemyType = (byte)type;
      // The map's hero and NPC images are dropped for the fight; the victory and defeat exits both
      // load them again.
      this.game.npcImage = null;
      this.game.heroImage = null;
      
      if(this.background != null) {
         this.background = null;
      } 
      
      // Map 1 uses f2, maps 2, 5 and 6 use f1, and map 4 uses f3; map 3 and any other map load no
      // background.
      switch(this.game.mapId) {
         case 1:
            this.background = RpgCanvas.loadImage("f2");
            break;
         case 2:
            this.background = RpgCanvas.loadImage("f1");
            break;
         case 3:
         default:
            break;
         case 4:
            this.background = RpgCanvas.loadImage("f3");
            break;
         case 5:
            this.background = RpgCanvas.loadImage("f1");
            break;
         case 6:
            this.background = RpgCanvas.loadImage("f1");
      }


      if(this.enemySprite != null) {
         this.enemySprite = null;
      }
        if (this.heroSprite != null) {
            this.heroSprite = null;
        }

      
      // The enemy image resource is named by the type number itself, so type 2 loads "2".
      this.enemySprite = RpgCanvas.loadImage(type + "");//加载怪物图片
      this.heroSprite =RpgCanvas. loadImage("hero_0");//加载英雄图片
      this.hitFrame = RpgCanvas.loadImage("hero_1");
      this.castFrame = RpgCanvas.loadImage("hero_2");
      this.swingFrame = RpgCanvas.loadImage("hero_3");
      this.finisherFrame = RpgCanvas.loadImage("hero_4");
      this.burstFrame = RpgCanvas.loadImage("hero_5");
      this.thrustFrame = RpgCanvas.loadImage("hero_6");
      this.slashFrame = RpgCanvas.loadImage("hero_7");
      this.auraFrame = RpgCanvas.loadImage("hero_8");
      if(this.magicEffect != null) {
         this.magicEffect = null;
      } 

      this.magicEffect = RpgCanvas.loadImage("magic");
      // Builds one enemy row of five shorts, in the layout noted at the enemies field.
      int enemyCount = 1;
     
      this.enemies = new short[enemyCount][5];
      this.expGained = this.expRewards[type];
      // The unsigned shift clears the sign bit, so the remainder and the gold reward lie in 0 to
      // 19.
      this.goldGained = (byte)((RpgCanvas.random.nextInt() >>> 1) % 20);
      
      // Each type sets its name, attack and HP from the hero's current level. For example, type 3
      // at level 2 gets attack 6 + 2*2 = 10 and HP 30 + 10*2 = 50, and enemyHp keeps that starting
      // HP.
      for(int i=0;i< enemies.length;i++)
      {
    	  if (type == 0){this.enemyName = "骷髅"; this.enemies[i][2] = (short) (3 + this.game.level * 2);this.enemies[i][3] = 5;this.enemyHp = this.enemies[i][4] = (short) (25 + 10 * this.game.level); }
    	  if (type == 1){this.enemyName = "机器兵"; this.enemies[i][2] = (short) (4 + this.game.level * 2);this.enemies[i][3] = 10;this.enemyHp = this.enemies[i][4] = (short) (25 + 10 * this.game.level); }
    	  if (type == 2){this.enemyName = "野狼精"; this.enemies[i][2] = (short) (5 + this.game.level * 2);this.enemies[i][3] = 10;this.enemyHp = this.enemies[i][4] = (short) (25 + 10 * this.game.level); }
    	  if (type == 3){this.enemyName = "霸王石"; this.enemies[i][2] = (short) (6 + this.game.level * 2);this.enemies[i][3] = 15;this.enemyHp = this.enemies[i][4] = (short) (30 + 10 * this.game.level); }
    	  if (type == 4){this.enemyName = "权武兽"; this.enemies[i][2] = (short) (10 + this.game.level * 2);this.enemies[i][3] = 15;this.enemyHp = this.enemies[i][4] = (short) (35 + 10 * this.game.level); }
    	  if (type == 5){this.enemyName = "九尾狐"; this.enemies[i][2] = (short) (4 + this.game.level * 2);this.enemies[i][3] = 10;this.enemyHp = this.enemies[i][4] = (short) (40 + 10 * this.game.level); }
    	  if (type == 6){this.enemyName = "黑衣人"; this.enemies[i][2] = (short) (5 + this.game.level * 2);this.enemies[i][3] = 30;this.enemyHp = this.enemies[i][4] = (short) (80 + 10 * this.game.level); }
      
      }
      // A lone enemy stands at the left edge (x 0, y 90), facing the hero at (70, 85); two rows
      // would stack at y 47 and 123.
      if (this.enemies.length == 2) {
            enemies[0][0] = enemies[1][0] = 0; enemies[0][1] = 47; enemies[1][1] = 123;

        } else {this.enemies[0][0] = 0;this.enemies[0][1] = 90; }
      this.heroX = 70;
      this.heroY = 85;
   }

   /**
    * Called once per frame: consumes one pending key flag, tests for victory and defeat, then
    * draws the current state and advances its animation by one step. The frame and tick counters
    * live in fields, so each animation advances only as fast as paint is called.
    */
   public final void paint(Graphics g) {
      if(this.state!=7)
      System.gc();
      g.setColor(0);
      // Clears the whole 176 x 204 screen; later draws reset the clip to this rectangle after
      // drawing through 100 x 100 sprite windows.
      g.setClip(0, 0, 176, 204);
      g.fillRect(0, 0, 176, 204);
      g.setFont(GameFonts.font);
      g.drawImage(this.background, 0, 0, 20);
      g.setColor(0xFFFFFF);
      g.drawString(enemyName, 5, 5, 20);
      g.drawString(statLabels[0], 80, 5, 20);
      // White bars the length of the maxima form the empty part of each bar, and the coloured
      // fills below cover the current value at one pixel per point. For example, maxHp 30 with hp
      // 12 shows 12 red pixels, then 18 white.
      g.fillRect(81,36, this.game.maxMp, 5);
      g.fillRect(81,26, this.game.maxHp, 5);
      g.fillRect(6,26, enemyHp, 5);

      g.setColor(0);
      g.drawRect(5, 25, this.enemyHp + 1, 6);
      g.setColor(0xFF3434);
      // Negative HP is drawn as an empty bar instead of passing a negative width.
      g.fillRect(6, 26, this.enemies[0][4] > 0 ? this.enemies[0][4] : 0, 5);

      g.setColor(0);
      g.drawRect(80, 25, game.maxHp + 1, 6);
      g.setColor(0xFF3434);
      g.fillRect(81, 26, game.hp > 0 ? game.hp : 0, 5);

      g.setColor(0);
      g.drawRect(80, 35, game.maxMp + 1, 6);
      g.setColor(0x3EB1FA);
      g.fillRect(81, 36, game.mp > 0 ? game.mp : 0, 5);

      // Only one key flag is handled per frame, in the order left, right, soft key, action; each
      // flag is cleared when consumed.
      if(this.game.leftHeld) {
         this.game.leftHeld = false;
         if(this.state == 1)
         {
        	 // With 3 mp or less, below the cheapest skill's 4, the cursor toggles between 0 and 2,
        	 // so the skill tab cannot be reached.
        	 if (this.game.mp <= 3) 
             {this.cursor = this.cursor == 0 ? (byte) ( menuTabs.length - 1) : 0;}
        	 else { this.cursor--;this.cursor = this.cursor<0?(byte) (menuTabs.length-1): this.cursor;}
        	 
         }else if(this.state == 3)
         {
        	 // With a single enemy row the cursor stays put. Otherwise the move lands on the other
        	 // enemy if it is alive, and stays on the living one if not.
        	 if(enemies.length>1) {
        		   this.cursor--;
        		   if(this.cursor<0){
        	             if(enemies[1][4]>0) cursor=1; else cursor=0;
        	           }else {
        	             if(enemies[0][4]>0) cursor=0; else cursor=1;
        	           }}
         }else if(this.state == 6)
         {
        	 // The skill list length follows mp and the skills' costs (4, 5, 6, 8, 10): 4 or 5 pins
        	 // the cursor to the first skill, 6 to 9 wraps over the first three, and 10 or more wraps
        	 // over all five.
        	 if(this.game.mp>3&&this.game.mp<6) this.cursor = 0;
        	 else {
        		 this.cursor--; this.cursor = this.game.mp > 5 && this.game.mp < 10? this.cursor<0?(byte) (skillNames.length-3): this.cursor:this.cursor;
                 this.cursor = this.game.mp > 9? this.cursor<0?(byte) (skillNames.length-1): this.cursor:this.cursor;  		 
        	 }
        	 }
         else if(this.state == 2)
         {
        	 // The flag is set again so the item screen drawn by sideScene in state 2 receives the
        	 // same key.
        	 this.game.leftHeld = true;
         }
            
      }else if(this.game.rightHeld) {
         this.game.rightHeld = false;
         if(this.state == 1)
         {
        	 // As on the left key, mp of 3 or less toggles between attack and items, skipping the
        	 // skill tab; otherwise the cursor steps forward and wraps from 2 to 0.
        	 if (this.game.mp <= 3) {
                 this.cursor = this.cursor == 0 ? (byte) (menuTabs.length-1) : 0;
              } else {
                 this.cursor++;
                 this.cursor = this.cursor >menuTabs.length-1 ? 0 : this.cursor;
              }
         }else if(this.state == 3)
         {
        	 // Mirrors the left key: the cursor moves to the other enemy if it is alive, and
        	 // otherwise stays on the living one.
        	 if(enemies.length>1) {
        		 this.cursor++;
        		    if(this.cursor>1){
        		      if(enemies[0][4]>0) cursor=0; else cursor=1;
        		    }else {
        		      if(enemies[1][4]>0) cursor=1; else cursor=0;
        		    }
        		  }
        }else if(this.state == 6)
        {
        	 if(this.game.mp>3&&this.game.mp<6) this.cursor = 0;
        	 else {
        		 // With mp 6 to 9 the cursor wraps from 2 back to 0, and the next line wraps from
        		 // 4 to 0 once mp is 10 or more. For example, mp 7 with skill 2 highlighted moves
        		 // to skill 0.
        		 this.cursor++; this.cursor = this.game.mp > 5 && this.game.mp < 10? this.cursor>skillNames.length-3?0: this.cursor:this.cursor;
                 this.cursor = this.game.mp > 9? this.cursor>skillNames.length-1?0: this.cursor:this.cursor;
        	 }
        }
         else if(this.state == 2)
         {
        	 this.game.rightHeld = true;
         }
         
      } else if(this.game.softKeyHeld) {
         // The soft key backs out of target selection, the skill list or a running attack to the
         // main menu; an attack's animation starts again from its first frame next time.
         this.game.softKeyHeld = false;
         // Only states 2 to 6 react here; in any other state the soft key is consumed and ignored.
         switch(this.state) {
          case 2:
             // Set again for the item screen, which leaves on this key.
             this.game.softKeyHeld = true;
             break;
         	case 3:
        	 state = 1;
        	 this.cursor = 0;
       	    this.skillMode = false;
        	 break;
          case 4:
             state = 1;
             this.cursor = 0;
             this.skillMode = false;
             this.frame = 0;
             this.tick = 0;
             break;
          case 5:
             state = 1;
             this.cursor = 0;
             this.skillMode = false;
             this.frame = 0;
             this.tick = 0;
             break;
          case 6:
             state = 1;
             this.cursor = 0;
             this.skillMode = false;
             break;

         }
      } else if(this.game.actionPressed) {
         // Action confirms the current choice; state 52's branch ends the fight and returns
         // without drawing.
         this.game.actionPressed = false;
         switch(this.state) {
         case 1:
        	 // Cursor 0 goes straight to target choice with skillMode left false, so the confirmed
        	 // target gets a plain attack.
        	 if(this.cursor == 0)
             {
                this.state = 3;
             }
        	 else if(this.cursor == 1)
             {
                this.cursor = 0;
                this.skillMode = true;
                this.state = 6;
             }
        	 else if(this.cursor == 2)
             {
                this.cursor = 0;
                this.state = 2;
             }
        	 break;
         case 2:
            // As with the other keys, the flag is restored for the item screen.
            this.game.actionPressed = true;
            break;
         case 3:
            // skillMode is cleared on the way into the skill animation, so the next target choice
            // defaults to a plain attack.
            if(this.skillMode) {
               this.state = 5;
               this.skillMode = false;
            } else {
               this.state = 4;
            }
            break;
         case 6:
            // The chosen skill is parked in savedCursor because cursor now indexes the target;
            // state 5 reads savedCursor to pick the animation.
            this.savedCursor = this.cursor;
            this.cursor = 0;
            this.state = 3;
            break;
         // Leaving the victory screen: every battle image is dropped and collected before the map
         // images are loaded again.
         case 52:
            this.background = null;
            this.heroSprite = null;
            this.hitFrame = null;
            this.castFrame = null;
            this.swingFrame = null;
            this.finisherFrame = null;
            this.burstFrame = null;
            this.thrustFrame = null;
            this.slashFrame = null;
            this.auraFrame = null;
            this.enemySprite = null;
            this.magicEffect = null;
            System.gc();
            this.state = 1;
            this.game.heroImage =RpgCanvas. loadImage("hero");
            this.game.npcImage =RpgCanvas. loadImage("npc");
            // Beating an enemy of type 3 advances questStates[1][0] from 1 to 2; any other value
            // is left as is.
            switch(this.enemyType) {
            case 3:
            	if(this.game.questStates[1][0] == 1) {
                    this.game.questStates[1][0] = 2;
               	 }
               break;
            default:
               break;
            }
            // With state reset to 1, the next fight opens on the main menu; the return skips this
            // frame's drawing now that the images are gone.
            this.game.gameState = 1;
            if(RpgMidlet.fontsEnabled) {
               GameFonts.release();
            }

            return;
         }
      }
      
      // Runs every frame after input, so an enemy killed on an attack's first tick switches to the
      // victory screen on the next call; with one enemy row, its HP alone decides.
      if (enemies[0][4] <= 0) {
    	  if (enemies.length == 2) {
              if (enemies[1][4] <= 0) {
                 this.state = 52;
              }
           } else {
              this.state = 52;
           }
      }
      // Checked after the victory test, so if both sides are down on the same frame, defeat wins.
      if (game.hp <= 0) {
          this.state = 50;
       }

      int i;
      switch(this.state) {
      case 1:
   	   	drawEnemies(g);

   		// Menu: the enemies and hero at rest, with the three tabs in a box and the highlighted one
   		// in red.
   		g.setClip(heroX, heroY, 100, 100);
   		g.drawImage(this.heroSprite, heroX, heroY, 20);
   		
         RpgCanvas.drawBox(g, 85, 70, 40, 55);
         g.setClip(0, 0, 176, 204);
         g.setColor(0xFFFFFF);
         for(i = 0; i < menuTabs.length; ++i) {
            if(this.cursor == i) {
               g.setColor(0xFF0000);
            }
            g.drawString(menuTabs[i], 87, 73 + i * 16, 20);
            g.setColor(0xFFFFFF);
         }
         return;
         
      case 2:
         // Item screen: the counters are zeroed and drawing is handed to game.sideScene, which
         // also reads the key flags restored above.
         this.tick = 0;
         this.frame = 0;
         this.cursor = 0;
         this.savedCursor = 0;
         this.game.sideScene.paint(g);
         return;
         
      case 3:
    	  // blinkFrame runs 0, 1, 2, 3, then back to 0, one step per frame.
    	  if (blinkFrame < 3) {
              ++blinkFrame;
           } else {
              blinkFrame = 0;
           }
    	  	
   		drawEnemies(g);
   		drawHero(g);
               
         g.setClip(0, 0, 176, 204);
         if(blinkFrame < 2) {
            g.setColor(0xFF0000);
         } else {
            g.setColor(0x40FFF8);
         }
         // Downward-pointing arrow 8 pixels wide above the targeted enemy: corners at x+30 and
         // x+38 at y-15, tip at x+34, y-5.
         g.fillTriangle(this.enemies[this.cursor][0]+30, this.enemies[this.cursor][1]-15,
                 this.enemies[this.cursor][0]+38, this.enemies[this.cursor][1]-15,
                 this.enemies[this.cursor][0]+34, this.enemies[this.cursor][1]-5);
         g.setFont(GameFonts.font);
         // Anchor 36 is BOTTOM|LEFT, so the back label sits on the bottom edge at y 204; the 20
         // used elsewhere is TOP|LEFT.
         g.drawString("后退", 1, 204, 36);
         return;
         
      case 4:
         // Plain attack: frames 0 to 2 slide the hero left 10 pixels a step, frames 3 to 6 hold
         // the cast pose at -40, and frame 7 is the hit phase, which stays on frame 7 while tick
         // counts.
         if (this.frame > 7) {
                this.frame = 0;
             }

             switch(this.frame) {
             case 0:
     	   		drawEnemies(g);
     			
     	        g.setClip(0, 0, 176, 204);
     	        g.drawImage(heroSprite, heroX-10, heroY, 20);	           
     			
     	       ++this.frame;
     			break;
             case 1:
       	   		drawEnemies(g);
       			
       	        g.setClip(0, 0, 176, 204);
       	        g.drawImage(heroSprite, heroX-20, heroY, 20);	           
     			
       	       ++this.frame;
       			break;
             case 2:
          	   	drawEnemies(g);
          			
         	        g.setClip(0, 0, 176, 204);
         	        g.drawImage(heroSprite, heroX-30, heroY, 20);	           
          			
         	       ++this.frame;
          			break;
   			case 3:
   				drawEnemies(g);
   				
   		         g.setClip(0, 0, 176, 204);
   		         g.drawImage(castFrame, heroX-40, heroY, 20);
   		         
   		         ++this.frame;
   		         break;
   			case 4:
   				drawEnemies(g);
   				
   		         g.setClip(0, 0, 176, 204);
   		         g.drawImage(castFrame, heroX-40, heroY, 20);
   		         
   		         ++this.frame;
   		         break;
   			case 5:
   				drawEnemies(g);
   				
   		         g.setClip(0, 0, 176, 204);
   		         g.drawImage(castFrame, heroX-40, heroY, 20);
   		         
   		         ++this.frame;
   		         break;
   			case 6:
   				drawEnemies(g);
   				
   		         g.setClip(0, 0, 176, 204);
   		         g.drawImage(castFrame, heroX-40, heroY, 20);
   		         
   		         ++this.frame;
   		         break;
   			case 7:
   				{for(i = 0; i < this.enemies.length; ++i) {
                    if(i != this.cursor) {
                      g.setClip(0, 0, 176, 204);
                      g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
                   }
                 }
   					g.setClip(0, 0, 176, 204);
 		         	// The targeted enemy is drawn 300 pixels left of its place under the
 		         	// full-screen clip, in place of its normal frame.
 		         	g.drawImage(this.enemySprite, this.enemies[this.cursor][0]-300, this.enemies[this.cursor][1], 20);   
   					
   					g.setClip(0, 0, 176, 204);
 			        g.drawImage(this.hitFrame, heroX-40, heroY, 20);
   					
                  ++this.tick;
   				
                  // After 16 hit frames the enemy's turn (state 7) starts, with every counter at
                  // zero.
                  if(this.tick > 15) {
                     this.frame = 0;
                     this.tick = 0;
                     this.cursor = 0;
                     this.state = 7;
                  } else {
                     if(this.tick == 1) {

                        // Damage is applied once, on tick 1, and equals the hero's attack; for
                        // example, attack 12 takes a 50 HP enemy to 38.
                        this.lastDamage = (byte)this.game.attack;
                        this.enemies[this.cursor][4] -= this.lastDamage;
                     }

                     if(this.lastDamage > 0) {
                    	g.setClip(0, 0, 176, 204);
                        // The damage number alternates red and cyan on odd and even ticks.
                        if(this.tick % 2 == 1) {
                           g.setColor(0xFF0000);
                        } else {
                           g.setColor(0xFFFF);
                        }
                        g.drawString("-" + this.lastDamage, this.enemies[this.cursor][0]+20, this.enemies[this.cursor][1]-10, 20);
                     }
                  }
                  break;
                 }
         
   			default:
   			 break;
         }
         return;
         
      case 5:
         // savedCursor selects the skill. Skills 0 to 2 play a projectile phase, then a hit phase
         // that ends once tick passes 10. Skills 3 and 4 play a lunge like the plain attack, then
         // a hit phase that ends once tick passes 15.
         switch(this.savedCursor) {
         case 0:
        	 // Frames 0 to 6 draw three copies of magicEffect moving 15 pixels left per frame
        	 // through 50 x 50 clips; frame 7 then holds while tick runs.
        	 if(this.frame < 7) {
          		drawEnemies(g);
 	            

 	              g.setClip(heroX,heroY,100,100);
 		    	  g.drawImage(this.auraFrame, heroX, heroY, 20);
 		            
 		            g.setClip(heroX-15-15*this.frame,heroY+25,50,50);
 		            g.drawImage(this.magicEffect, heroX-15-15*this.frame,heroY+25, 20);
 		            g.setClip(heroX+15-15*this.frame,heroY-25,50,50);
 		            g.drawImage(this.magicEffect, heroX+15-15*this.frame,heroY-25, 20);
 		            g.setClip(heroX+15-15*this.frame,heroY+75,50,50);
 		            g.drawImage(this.magicEffect, heroX+15-15*this.frame,heroY+75, 20);
         		++this.frame;
         	}else if(this.frame == 7) {
               ++this.tick;
 		         
            
            g.setClip(heroX,heroY,100,100);
 	    	g.drawImage(this.auraFrame, heroX, heroY, 20);
 	    	
 	    	for(i = 0; i < this.enemies.length; ++i) {
                 // The 100 x 100 clip at the enemy's place shows the part of enemySprite that
                 // starts 300 pixels into the image.
                 g.setClip(this.enemies[i][0], this.enemies[i][1], 100,100);
                 g.drawImage(this.enemySprite, this.enemies[i][0]-300, this.enemies[i][1], 20);
             }
 	                  

               if(this.tick > 10) {
                  this.tick = 0;
                  this.frame = 0;
                  this.cursor = 0;
                  this.savedCursor = 0;
                  this.state = 7;
               } else {
                  if(this.tick == 1) {
                     // Damage 3*(level+1)+2 hits enemy 0 and a living second enemy; at level 2
                     // that is 11. The 4 mp cost is paid on the same tick.
                     this.lastDamage = (byte)(3 * (this.game.level + 1) + 2);
                     this.enemies[0][4] -= this.lastDamage;
                        
                    

                     if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                        this.enemies[1][4] -= this.lastDamage;
                     }
                     
                     this.game.mp-=4;
                  }
                  g.setClip(0, 0, 176, 204);
                  if(this.tick % 2 == 1) {
                     g.setColor(0xFF0000);
                  } else {
                     g.setColor(0xFFFF);
                  }
                  
                  if(this.lastDamage > 0) {

                     g.drawString("-" + this.lastDamage, this.enemies[0][0]+10, this.enemies[0][1]-10, 20);
                     if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                        g.drawString("-" + this.lastDamage, this.enemies[1][0]+20, this.enemies[1][1]-10, 20);
                     }
                  }
               }
        }
           break;
         case 1:
        	 // Four magicEffect copies fall from above the screen, moving 13 pixels down per
        	 // frame, for frames 0 to 9; frame 10 is the hit phase.
        	 if(this.frame < 10) {
          		drawEnemies(g);
  	            g.setClip(heroX,heroY,100,100);
  		    	g.drawImage(this.auraFrame, heroX, heroY, 20);
  		            
  		            // Each clip starts 50 pixels right of its image's x, so each copy shows the
  		            // part of magicEffect 50 pixels into the image.
  		            g.setClip(120-10*this.frame,-70 + 13*this.frame,50,50);
  		            g.drawImage(this.magicEffect, 120-10*this.frame-50,-70 + 13*this.frame, 20);
  		            g.setClip(60-8*this.frame,-80 + 13*this.frame,50,50);
  		            g.drawImage(this.magicEffect,60-8*this.frame-50,-80 + 13*this.frame, 20);
  		            g.setClip(80-8*this.frame,13*this.frame,50,50);
  		            g.drawImage(this.magicEffect, 80-8*this.frame-50,13*this.frame, 20);
  		            g.setClip(150-10*this.frame,13*this.frame,50,50);
  		            g.drawImage(this.magicEffect, 150-10*this.frame-50,13*this.frame, 20);
         		++this.frame;
         	}else if(this.frame == 10) {
               ++this.tick;
               
               // Screen shake: the origin shifts (-15, 0) on tick 1, (0, 10) on ticks 2 to 4 and
               // (10, 15) on ticks 5 and 6, and only the aura and enemies are drawn shifted.
               if(this.tick<2){
   	  	    	   g.translate(-15, 0);
   	  	    	}else  if(this.tick >= 2 && this.tick<5){
   	  	    		g.translate(0, 10);
   	  	    	}else  if(this.tick >= 5 && this.tick<7){
   	  	    		 g.translate(10, 15);
   	  	    	}

 		         
   	  	    	g.setClip(heroX,heroY,100,100);
   		    	g.drawImage(this.auraFrame, heroX, heroY, 20);
   		    	
   		    	for(i = 0; i < this.enemies.length; ++i) {
                    g.setClip(this.enemies[i][0], this.enemies[i][1], 100,100);
                    g.drawImage(this.enemySprite, this.enemies[i][0]-300, this.enemies[i][1], 20);
                }
   		                  
               
               // The same tick picks the same branch, so this exactly undoes the shift before the
               // damage number and the next frame are drawn.
               if(this.tick<2){
  	  	    	   g.translate(15, 0);
  	  	    	}else  if(this.tick >= 2 && this.tick<5){
  	  	    		g.translate(0, -10);
  	  	    	}else  if(this.tick >= 5 && this.tick<7){
  	  	    		 g.translate(-10, -15);
  	  	    	}
               if(this.tick > 10) {
                  this.tick = 0;
                  this.frame = 0;
                  this.cursor = 0;
                  this.savedCursor = 0;
                  this.state = 7;
               } else {
                  if(this.tick == 1) {
                     // 4*(level+1)+2, e.g. 14 at level 2, for 5 mp.
                     this.lastDamage = (byte)(4 * (this.game.level + 1) + 2);
                     this.enemies[0][4] -= this.lastDamage;

                    

                     if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                        this.enemies[1][4] -= this.lastDamage;
                     }
                     
                     this.game.mp-=5;
                  }
                  if(lastDamage>0){
                  g.setClip(0, 0, 176, 204);
                  if(this.tick % 2 == 1) {
                     g.setColor(0xFF0000);
                  } else {
                     g.setColor(0xFFFF);
                  }

                  g.drawString("-" + this.lastDamage, this.enemies[0][0]+10, this.enemies[0][1]-10, 20);
                  if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                     g.drawString("-" + this.lastDamage, this.enemies[1][0]+20, this.enemies[1][1]-10, 20);
                  }
                  }
               }
        }
           break;
   		
         case 2:
        	 // Three copies slide left 10 pixels per frame, two of them sinking 5 pixels and one
        	 // rising 8 pixels per frame, for frames 0 to 9.
        	 if(this.frame < 10) {
          		drawEnemies(g);
 	            

 	              g.setClip(heroX,heroY,100,100);
 		    	  g.drawImage(this.auraFrame, heroX, heroY, 20);
 		            
 		            g.setClip(heroX-10-10*this.frame,heroY+5*this.frame,50,50);
 		            // Each image sits 50 pixels above its clip, so the clip shows the lower part
 		            // of magicEffect.
 		            g.drawImage(this.magicEffect, heroX-10-10*this.frame,heroY+5*this.frame-50, 20);
 		            g.setClip(heroX+10-10*this.frame,heroY-30+5*this.frame,50,50);
 		            g.drawImage(this.magicEffect, heroX+10-10*this.frame,heroY-30+5*this.frame-50, 20);
 		            g.setClip(heroX+10-10*this.frame,heroY+50-8*this.frame,50,50);
 		            g.drawImage(this.magicEffect, heroX+10-10*this.frame,heroY+50-8*this.frame-50, 20);
         		++this.frame;
         	}else if(this.frame == 10) {
               ++this.tick;
               g.setClip(heroX,heroY,100,100);
 	    	   g.drawImage(this.auraFrame, heroX, heroY, 20);
               
 	                  
               // Same shake as skill 1, but the aura was drawn before the shift, so only the
               // enemies shake.
               if(this.tick<2){
   	  	    	   g.translate(-15, 0);
   	  	    	}else  if(this.tick >= 2 && this.tick<5){
   	  	    		g.translate(0, 10);
   	  	    	}else  if(this.tick >= 5 && this.tick<7){
   	  	    		 g.translate(10, 15);
   	  	    	}

 		         
               for(i = 0; i < this.enemies.length; ++i) {
                    g.setClip(this.enemies[i][0], this.enemies[i][1], 100,100);
                    g.drawImage(this.enemySprite, this.enemies[i][0]-300, this.enemies[i][1], 20);
                }
 	            
               if(this.tick<2){
  	  	    	   g.translate(15, 0);
  	  	    	}else  if(this.tick >= 2 && this.tick<5){
  	  	    		g.translate(0, -10);
  	  	    	}else  if(this.tick >= 5 && this.tick<7){
  	  	    		 g.translate(-10, -15);
  	  	    	}
               if(this.tick > 10) {
                  this.tick = 0;
                  this.frame = 0;
                  this.cursor = 0;
                  this.savedCursor = 0;
                  this.state = 7;
               } else {
                  if(this.tick == 1) {
                     // 4*(level+1)+3, e.g. 15 at level 2, for 6 mp.
                     this.lastDamage = (byte)(4 * (this.game.level + 1) + 3);
                     this.enemies[0][4] -= this.lastDamage;

                    
                     if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                        this.enemies[1][4] -= this.lastDamage;
                     }
                     
                     this.game.mp-=6;
                  }
                  if(lastDamage>0){
                  g.setClip(0, 0, 176, 204);
                  if(this.tick % 2 == 1) {
                     g.setColor(0xFF0000);
                  } else {
                     g.setColor(0xFFFF);
                  }
                  
               
                  g.drawString("-" + this.lastDamage, this.enemies[0][0]+10, this.enemies[0][1]-10, 20);
                  if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                     g.drawString("-" + this.lastDamage, this.enemies[1][0]+20, this.enemies[1][1]-10, 20);
                  }
                  }
               }
        }
           break;
         case 3:
        	 // Lunge skill: the hero's resting frame first, then thrustFrame stepping 8 pixels
        	 // left per frame to -48; frame 7 draws slashFrame at -56 as the hit phase.
        	 if (this.frame > 7) {
                 this.frame = 0;
              }

              switch(this.frame) {
              case 0:
      	   		drawEnemies(g);
      			
      	        g.setClip(0, 0, 176, 204);
      	        g.drawImage(heroSprite, heroX, heroY, 20);	
      			
      	        ++this.frame;
      			break;
              case 1:
        	   		drawEnemies(g);
        			
        	        g.setClip(0, 0, 176, 204);
        	        g.drawImage(this.thrustFrame, heroX-8, heroY, 20);	
      			
        	        ++this.frame;
      			break;
              case 2:
           	   	drawEnemies(g);
      			
         	        g.setClip(0, 0, 176, 204);
         	        g.drawImage(this.thrustFrame, heroX-16, heroY, 20);	
      			
         	       ++this.frame;
      			break;
              case 3:
              	   	drawEnemies(g);
          			
             	        g.setClip(0, 0, 176, 204);
             	        g.drawImage(this.thrustFrame, heroX-24, heroY, 20);	
          			
             	       ++this.frame;
          			break;
              case 4:
               	   	drawEnemies(g);
           			
              	        g.setClip(0, 0, 176, 204);
              	        g.drawImage(this.thrustFrame, heroX-32, heroY, 20);	
           			
              	       ++this.frame;
           			break;
              case 5:
            	   	drawEnemies(g);
        			
           	        g.setClip(0, 0, 176, 204);
           	        g.drawImage(this.thrustFrame, heroX-40, heroY, 20);	
        			
           	       ++this.frame;
        			break;
              case 6:
           	   	drawEnemies(g);
       			
          	        g.setClip(0, 0, 176, 204);
          	        g.drawImage(this.thrustFrame, heroX-48, heroY, 20);	
       			
          	       ++this.frame;
       			break;
   			case 7:
   				for(i = 0; i < this.enemies.length; ++i) {
                    if(i != 0) {
                      g.setClip(0, 0, 176, 204);
                      g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
                   }
                 }
   					g.setClip(0, 0, 176, 204);
 		         	g.drawImage(this.enemySprite, this.enemies[0][0]-300, this.enemies[0][1], 20);
   				
  	             g.setClip(0, 0, 176, 204);
  	             g.drawImage(this.slashFrame, heroX-56, heroY, 20);
   				

  	            this.tick++;
  	       	 if(this.tick > 15) {
                 this.frame = 0;
                 this.state = 7;
                 this.cursor = 0;
                 this.savedCursor = 0;
                 this.tick = 0;
              } else {
                 if(this.tick == 1) {
                    // 4*(level+1)+4, e.g. 16 at level 2, for 8 mp, applied to enemies[0] only.
                    this.lastDamage = (byte)(4 * (this.game.level + 1) + 4);
                    this.enemies[0][4] -= this.lastDamage;
                    this.game.mp-=8;
                 }
                 if(lastDamage>0){
                 g.setClip(0, 0, 176, 204);
                 if(this.tick % 2 == 1) {
                    g.setColor(0xFF0000);
                 } else {
                    g.setColor(0xFFFF);
                 }

                 g.drawString("-" + this.lastDamage, this.enemies[0][0]+20, this.enemies[0][1]-10, 20);
              }        
              }
     
   			break;
         }
        	 break;
   		
         case 4:
        	 // The hero swings forward, then back: swingFrame at +10, +5, 0 and -8, burstFrame
        	 // twice at rest, and finisherFrame at -50 on frame 7.
        	 if (this.frame > 7) {
                 this.frame = 0;
              }

              switch(this.frame) {
              case 0:
      	   		drawEnemies(g);
      			
      	        g.setClip(0, 0, 176, 204);
      	        g.drawImage(heroSprite, heroX, heroY, 20);	
      			
      	        ++this.frame;
      			break;
              case 1:
        	   		drawEnemies(g);
        			
        	        g.setClip(0, 0, 176, 204);
        	        g.drawImage(this.swingFrame, heroX+10, heroY, 20);	
      			
        	        ++this.frame;
      			break;
              case 2:
           	   	drawEnemies(g);
      			
         	        g.setClip(0, 0, 176, 204);
         	        g.drawImage(this.swingFrame, heroX+5, heroY, 20);	
      			
         	       ++this.frame;
      			break;
              case 3:
              	   	drawEnemies(g);
          			
             	        g.setClip(0, 0, 176, 204);
             	        g.drawImage(this.swingFrame, heroX, heroY, 20);	
          			
             	       ++this.frame;
          			break;
              case 4:
               	   	drawEnemies(g);
           			
              	        g.setClip(0, 0, 176, 204);
              	        g.drawImage(this.swingFrame, heroX-8, heroY, 20);	
           			
              	       ++this.frame;
           			break;
              case 5:
            	   	drawEnemies(g);
        			
           	        g.setClip(0, 0, 176, 204);
           	        g.drawImage(this.burstFrame, heroX, heroY, 20);	
        			
           	       ++this.frame;
        			break;
              case 6:
           	   	drawEnemies(g);
       			
          	        g.setClip(0, 0, 176, 204);
          	        g.drawImage(this.burstFrame, heroX, heroY, 20);	
       			
          	       ++this.frame;
       			break;
   			case 7:
   				for(i = 0; i < this.enemies.length; ++i) {
                    if(i != 0) {
                      g.setClip(0, 0, 176, 204);
                      g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
                   }
                 }
   					g.setClip(0, 0, 176, 204);
 		         	g.drawImage(this.enemySprite, this.enemies[0][0]-300, this.enemies[0][1], 20);
   				
  	             g.setClip(0, 0, 176, 204);
  	             g.drawImage(this.finisherFrame, heroX-50, heroY, 20);
   				

  	            this.tick++;
  	       	 if(this.tick > 15) {
                 this.tick = 0;
                 this.frame = 0;
                 this.cursor = 0;
                 this.savedCursor = 0;
                 this.state = 7;
              } else {
                 if(this.tick == 1) {
                    // 5*(level+1)+4, e.g. 19 at level 2, for 10 mp, applied to enemies[0] only.
                    this.lastDamage = (byte)(5 * (this.game.level + 1) + 4);
                    this.enemies[0][4] -= this.lastDamage;
                    this.game.mp-=10;
                 }
                 if(lastDamage>0){
                 g.setClip(0, 0, 176, 204);
                 if(this.tick % 2 == 1) {
                    g.setColor(0xFF0000);
                 } else {
                    g.setColor(0xFFFF);
                 }

                 g.drawString("-" + this.lastDamage, this.enemies[0][0]+20, this.enemies[0][1]-10, 20);
              }        
              }
     
   			break;
         }
        	 break;
   		
         
      }


      return;
   // Skill list: all five names are drawn, but the left and right handlers keep the highlight on
   // the skills that the current mp allows.
   case 6:
   {
	   drawEnemies(g);
   	 drawHero(g);
         RpgCanvas.drawBox(g, 75, 60, 54, 95);
         g.setClip(0, 0, 176, 204);
         g.setColor(0xFFFFFF);
         for(i=0; i < skillNames.length; ++i) {
            if(this.cursor == i) {
               g.setColor(0xFF0000);
            }

            g.drawString(skillNames[i], 78, 63 + i * 17, 20);
            g.setColor(0xFFFFFF);
         }

         g.drawString("后退",  1, 204, 36);
         return;
      }
      
   // Enemy's turn. If enemy 0 is alive, it advances toward the hero over frames 0 to 3, then
   // strikes on frame 4 for four ticks; if it is dead, the turn is skipped.
   case 7:
   {
         if(this.enemies[0][4] > 0) {
            if(this.frame < 4) {
               this.drawHero(g);
               if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                  g.setClip(this.enemies[1][0], this.enemies[1][1], 100, 100);
                  g.drawImage(this.enemySprite, this.enemies[1][0], this.enemies[1][1], 20);
               }

               // 敌人每帧向英雄移动的步长
               short stepX = (short)(this.heroX - this.enemies[0][0] - 20 >> 2);
               short stepY = (short)(this.heroY - this.enemies[0][1] >> 2);
                     
               // With the hero at (70, 85) and the enemy at (0, 90), stepX = 50 >> 2 = 12 and
               // stepY = -5 >> 2 = -2, so the enemy is drawn at x 12, 24, 36, 48 and y 88, 86, 84,
               // 82. The -100 offset shows the second 100-pixel column of enemySprite.
               g.setClip(this.enemies[0][0] + stepX * (this.frame + 1), this.enemies[0][1] + stepY * (this.frame + 1), 100, 100);
               g.drawImage(this.enemySprite, this.enemies[0][0] + stepX * (this.frame + 1) - 100, this.enemies[0][1] + stepY * (this.frame + 1), 20);
               ++this.frame;
            } else if(this.frame == 4) {
               if(this.enemies.length == 2 && this.enemies[1][4] > 0) {
                  g.setClip(this.enemies[1][0], this.enemies[1][1], 100, 100);
                  g.drawImage(this.enemySprite, this.enemies[1][0], this.enemies[1][1], 20);
               }
               g.setClip(this.heroX + 25, this.heroY, 100, 100);
               g.drawImage(this.burstFrame, this.heroX+25, this.heroY, 20);
               g.setClip(this.heroX - 90, this.heroY, 100, 100);
               g.drawImage(this.enemySprite, -200, this.heroY, 20);
               ++this.tick;
               if(tick < 5) {
               if(this.tick == 1) {
                  
                	   // Damage is the enemy's attack minus half the hero's defense when that
                	   // exceeds 2, and 3 otherwise. Attack 10 against defense 10 gives 5; attack
                	   // 7 against defense 10 gives 3.
                	   this.lastDamage = (byte)(this.enemies[0][2] - (this.game.defense >> 1) > 2 ? this.enemies[0][2] - (this.game.defense >> 1) : 3);
                     if(this.lastDamage < 0) {
                        this.lastDamage = 0;
                     }
                     this.game.hp -= this.lastDamage;
               }

               if(this.lastDamage > 0) {
            	  g.setClip(0, 0, 176, 204);
                  if(this.tick % 2 == 1) {
                     g.setColor(0xFF0000);
                  } else {
                     g.setColor(0xFFFF);
                  }

                  // Ticks 1 to 4 show the number beside the hero; tick 5 ends the turn below.
                  g.drawString("-" + this.lastDamage, 140, this.heroY-10, 20);
               }
        	   }
                  else
                  { this.frame= 0;
                  // The counters are cleared and a single enemy row returns to the main menu;
                  // state 18 is taken when there are two rows.
                  this.tick = 0;
                  if(this.enemies.length == 2) {
                     this.state = 18;
                  } else {
                     this.state = 1;
                  }
                  return;}
            }
            	
            }else{
            	// Enemy 0 is already dead: no attack, straight back with the same counter reset.
            	this.frame= 0;
                this.tick = 0;
               if(this.enemies.length == 2) {
                  this.state = 18;
               } else {
                  this.state = 1;
               }
               return;}

      return;}
      
   // Defeat: the same image release as the victory exit, with no key press. game.gameState is then
   // set to 51 and the frame ends without drawing.
   case 50:
           this.tick = 0;
           this.frame = 0;
           this.cursor = 0;
           this.savedCursor = 0;
           this.background = null;
           this.heroSprite = null;
           this.hitFrame = null;
           this.castFrame = null;
           this.swingFrame = null;
           this.finisherFrame = null;
           this.burstFrame = null;
           this.thrustFrame = null;
           this.slashFrame = null;
           this.auraFrame = null;
           this.enemySprite = null;
           this.magicEffect = null;
           this.game.heroImage =RpgCanvas. loadImage("hero");
           this.game.npcImage =RpgCanvas. loadImage("npc");
           this.game.gameState = 51;
           return;
           
        // Victory screen, redrawn each frame until the action key, which the input branch above
        // handles.
        case 52:
           this.frame = 0;
           this.cursor = 0;
           this.savedCursor = 0;
           drawHero(g);
           RpgCanvas.drawBox(g, 0, 0, 176, 204);
           g.setClip(0, 0, 176, 204);
           g.setFont(GameFonts.font);
           g.setColor(0xFFFFFF);
           g.drawString("战斗胜利", 50, 50, 20);
           // The kill count is the number of enemy rows.
           g.drawString("杀怪数量: " + this.enemies.length, 50, 70, 20);
           g.drawString("获得经验: " + this.expGained, 50, 90, 20);
           g.drawString("获得金币: " + this.goldGained, 50, 110, 20);
           // victoryTimer runs 1 to 100 and wraps to 1. Values ending in 1 to 5 colour the quest
           // line green and the rest red, so it blinks every five frames.
           ++this.victoryTimer;
           if(this.victoryTimer > 100) {
              this.victoryTimer = 1;
           }

           if(this.victoryTimer % 10 == 1 || this.victoryTimer % 10 == 2 || this.victoryTimer % 10 == 3 || this.victoryTimer % 10 == 4 || this.victoryTimer % 10 == 5) {
              g.setColor(0x04FE97);
           } else {
              g.setColor(0xFF3B2C);
           }

           // Shown while questStates[1][0] is still 1, that is, until the action key advances it
           // to 2 on leaving.
           if(enemyType ==3 && this.game.questStates[1][0] == 1) {
              g.drawString("得到项链", 50, 130, 20);
           }

           // 奖励只结算一次
           if(this.tick != 0 && this.tick != 2) {
              // An attack applies its kill on tick 1, so the first victory frame arrives with tick
              // nonzero. That value is turned into 2 for the payout below, which sets tick back to
              // 0, so later frames skip both branches.
              this.tick = 2;
           }

           if(this.tick == 2) {
              this.tick = 0;
              this.game.gold+=this.goldGained;
              this.game.experience+=this.expGained;
              this.leveledUp = false;
              // A level-up spends the whole experience total: it resets to 0 instead of carrying
              // the excess, and nextLevelExp becomes 5*(level+1), e.g. 20 on reaching level 3. At
              // most one level is gained per fight, and none once the level is past 20.
              if(this.game.experience >= this.game.nextLevelExp && this.game.level <= 20) {
                 ++this.game.level;
                 this.game.experience =0;
                 this.game.nextLevelExp = (short)(5 * (this.game.level + 1));
                 this.game.attack+=2;
                 this.game.defense+=2;
                 this.game.maxHp+=2;
                 this.game.maxMp+=2;
                 this.leveledUp = true;
              }

                 // Clears matching cells in the 5 x 5 block centred on the hero's tile (offsets -2
                 // to +2): value 81 on map 1, 82 on maps 2 and 5, 80 on map 6. The hero's tile
                 // must be at least two cells from each edge of collisionMap, or the index throws.
                 switch(this.game.mapId) {
                 case 1:
                    for(int j = 0; j < 5; ++j) {
                       for(int k = 0; k < 5; ++k) {
                          if(this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] == 81) {
                             this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] = 0;
                          }
                       }
                    }
                    break;
                 case 2:
                    for(int j = 0; j < 5; ++j) {
                       for(int k = 0; k < 5; ++k) {
                          if(this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] == 82) {
                             this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] = 0;
                          }
                       }
                    }
                    break;
                 case 5:
                     for(int j = 0; j < 5; ++j) {
                        for(int k = 0; k < 5; ++k) {
                           if(this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] == 82) {
                              this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] = 0;
                           }
                        }
                     }
                     break;
                 case 6:
                     for(int j = 0; j < 5; ++j) {
                        for(int k = 0; k < 5; ++k) {
                           if(this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] == 80) {
                              this.game.collisionMap[this.game.tileX - 2 + j][this.game.tileY - 2 + k] = 0;
                           }
                        }
                     }
                     break;
                 
                 
                 default:
                    break;
                 }
           }

           // The level-up line is drawn in red on every victory frame once leveledUp is set.
           if(this.leveledUp) {
              g.setColor(0xFFFFFF);
              g.setColor(0xFF0000);
              g.drawString("级别提升至:" + this.game.level, 50, 150, 20);
           }

           return;
        default:
	      
      }
	}
   /**
    * Draws each living enemy through a 100 x 100 clip at its place, so only the top-left 100 x 100
    * part of the image shows; dead enemies are left out.
    */
   private void drawEnemies(Graphics g) {
	        for (int i = 0; i < this.enemies.length; ++i) {
	            if (this.enemies[i][4] > 0) {
	                g.setClip(this.enemies[i][0], this.enemies[i][1], 100, 100);
	                g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
	            }
	        }
	    }

	    /**
	     * Draws the hero's resting frame the same way, through a 100 x 100 clip at (heroX, heroY).
	     */
	    private void drawHero(Graphics g) {
	        g.setClip(this.heroX, this.heroY, 100, 100);
	        g.drawImage(this.heroSprite, this.heroX, this.heroY, 20);
	    }
   
}
