/*
 * Runs one battle as a per-frame state machine: loadFight swaps the map images for the battle
 * images and builds the enemy table, and each draw call then reads the pending key flag, advances
 * the battle and renders it. The state field takes control from the action menu to the skill menu
 * or target choice, then to an attack animation and the enemy's reply, and back to the action
 * menu. The enemy table, hp, mp and level are shared between the attack code and the reward code.
 * Victory pays out experience and gold, may raise the level and clears nearby monster tiles;
 * defeat hands control to game state 51.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FightScene renders the turn-based battle: the action and skill menus,
 * normal and skill attack animations on one or two enemies, enemy attacks,
 * damage display, and post-battle rewards (experience, gold, level-up).
 */
public final class FightScene {
	public GameView game;
	/**
	 * Highlighted row of the action or skill menu, or the chosen enemy index during target choice
	 * and the attack animations.
	 */
	public byte cursor;
	/**
	 * Index of the chosen skill, copied from cursor when a skill is picked; the skill animation
	 * switches on it while cursor holds the target.
	 */
	public byte savedCursor;
	// 1 action menu, 2 item menu, 3 target choice, 4 normal attack, 5 skill attack,
	// 6 skill menu, 7 enemy attack, 50 defeat, 52 victory
	public byte state;
	/**
	 * Frame index within the current animation, reset to 0 when an animation ends so the next one
	 * starts from its first step.
	 */
	public byte animStep;
	/**
	 * Counts frames once a hit lands: damage is applied when it reaches 1, and the animation ends
	 * when it passes 10.
	 */
	public byte frameCounter;
	public Image backImage;
	public Image enemySprite;
	public Image heroSprite;
	public Image magicSprite;
	/**
	 * Damage of the last hit, kept between frames so the "-n" text can be drawn on every frame
	 * after the hit.
	 */
	public byte damage = 0;
	public static String[] actionNames = new String[]{"普攻", "技能", "物品"};
	public static String[] skillNames = new String[]{"陨石冲", "冰石飞", "冰刺箭", "冲天劈", "绝地刺"};
	public static String[] hudLabels = new String[]{"鹤利", "生命值:", "灵气值:"};
	/**
	 * Experience awarded per fight index; loadFight indexes it directly, so the index must be 0 to
	 * 6.
	 */
	public byte[] expTable = new byte[]{2, 3, 5, 10, 10, 15, 20};
	// per enemy: {x, y, attack, 5, hp}
	public short[][] enemies;
	/**
	 * Experience and gold are fixed when the fight is loaded and added to the hero's totals once,
	 * on the victory screen.
	 */
	public byte expGain;
	public byte goldGain;
	public String enemyName = null;
	public short heroX;
	public short heroY;
	/**
	 * Set when Skill is chosen from the action menu, so that confirming a target starts a skill
	 * attack (state 5) instead of a normal attack (state 4).
	 */
	public boolean fromSkill;
	/**
	 * Set during the reward payout when the level rises, so each later victory frame still draws
	 * the level-up line.
	 */
	public boolean leveledUp;

	public FightScene(GameView game) {
		this.game = game;
		this.state = 1;
	}

	/**
	 * Prepares a fight: it drops the map images, then loads the background, the enemy sprite named
	 * after the fight index, the hero sprite and the magic sprite. It then fills the enemy table
	 * for that index. Load failures are only printed, so a null sprite reaches drawImage later.
	 */
	public final void loadFight(int fightIndex) {
		this.game.npcImage = null;
		this.game.mapImage = null;
		this.game.heroImage = null;
		// The map, hero and npc images are nulled first so their memory can be reclaimed before
		// the battle images are loaded.
		this.backImage = GameView.loadImage("backImage");
		if (this.enemySprite != null) {
			this.enemySprite = null;
		}

		if (this.heroSprite != null) {
			this.heroSprite = null;
		}

		// The enemy image is named by the index as a decimal string, e.g. fight 3 loads "3".
		this.enemySprite = GameView.loadImage(new StringBuffer().append(fightIndex).toString());
		this.heroSprite = GameView.loadImage("h1");
		if (this.magicSprite != null) {
			this.magicSprite = null;
		}

		// The old references were dropped above, so this collection can free them before the magic
		// sprite is loaded.
		System.gc();
		this.magicSprite = GameView.loadImage("magic");
		if (this.enemySprite == null || this.magicSprite == null || this.heroSprite == null) {
			System.out.println("fight load error!");
		}

		// Builds a single enemy row. The two-enemy branches here and in draw run only if this
		// table has two rows.
		this.enemies = new short[1][5];
		this.expGain = this.expTable[fightIndex];
		// The unsigned shift clears the sign bit, so the remainder is 0 to 19 and never negative.
		this.goldGain = (byte) ((GameView.random.nextInt() >>> 1) % 20);

		for (int i = 0; i < this.enemies.length; ++i) {
			if (fightIndex == 0) {
				this.enemyName = "骷髅";
				// Attack and hp grow with the hero's level; for example, fight 0 at level 3 gives
				// attack 5 and hp 20 + 15 = 35.
				this.enemies[i][2] = (short) (2 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (20 + 5 * this.game.level);
			}

			if (fightIndex == 1) {
				this.enemyName = "机器兵";
				this.enemies[i][2] = (short) (3 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (25 + 5 * this.game.level);
			}

			if (fightIndex == 2) {
				this.enemyName = "野狼精";
				this.enemies[i][2] = (short) (4 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (50 + 5 * this.game.level);
			}

			if (fightIndex == 3) {
				this.enemyName = "霸王石";
				this.enemies[i][2] = (short) (10 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (100 + 10 * this.game.level);
			}

			if (fightIndex == 4) {
				this.enemyName = "黑山老妖";
				this.enemies[i][2] = (short) (9 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (60 + 10 * this.game.level);
			}

			if (fightIndex == 5) {
				this.enemyName = "九尾狐";
				this.enemies[i][2] = (short) (8 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (70 + 10 * this.game.level);
			}

			if (fightIndex == 6) {
				this.enemyName = "狐狸精";
				this.enemies[i][2] = (short) (15 + this.game.level);
				this.enemies[i][3] = 5;
				this.enemies[i][4] = (short) (100 + 10 * this.game.level);
			}
		}

		// Enemies stand at the left edge. With two rows they are stacked at y 47 and 123; with one
		// row it sits at y 70, level with the hero at (85, 70).
		if (this.enemies.length == 2) {
			this.enemies[1][0] = this.enemies[0][0] = 0;
			this.enemies[0][1] = 47;
			this.enemies[1][1] = 123;
		} else {
			this.enemies[0][0] = 0;
			this.enemies[0][1] = 70;
		}

		this.heroX = 85;
		this.heroY = 70;
	}

	/**
	 * Called once per frame. It first handles at most one pending key (up, down or ok, in that
	 * order of priority), then checks for victory or defeat, then draws and advances the current
	 * state. Each key flag is cleared when it is consumed, so one press acts once.
	 */
	public final void draw(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 128, 128);
		g.fillRect(0, 0, 128, 128);
		g.setFont(MenuCanvas.menuFont);
		g.drawImage(this.backImage, 0, 0, 20);
		g.setColor(16711680);
		g.drawString(this.enemyName, 2, 2, 20);
		// Hp values are clamped to 0 for display only; the stored values can go negative after a
		// hit.
		g.drawString(hudLabels[1] + (this.enemies[0][4] > 0 ? this.enemies[0][4] : 0), 2, 15, 20);
		g.drawString(hudLabels[0], 68, 2, 20);
		g.drawString(hudLabels[1] + (this.game.hp > 0 ? this.game.hp : 0), 68, 15, 20);
		g.drawString(hudLabels[2] + (this.game.mp > 0 ? this.game.mp : 0), 68, 28, 20);
		// In the action menu the cursor wraps over 0 to 2. In target choice it moves only if there
		// are two enemies, and it lands on a living one. In the skill menu the range depends on
		// mp.
		if (this.game.upPressed) {
			this.game.upPressed = false;
			if (this.state != 1) {
				if (this.state == 3) {
					if (this.enemies.length > 1) {
						--this.cursor;
						if (this.cursor < 0) {
							if (this.enemies[1][4] > 0) {
								this.cursor = 1;
							} else {
								this.cursor = 0;
							}
						} else if (this.enemies[0][4] > 0) {
							this.cursor = 0;
						} else {
							this.cursor = 1;
						}
					}
				} else if (this.state == 6) {
					// With mp 2 or 3 only skill 0 is reachable. Mp 4 to 6 allows skills 0 to 2
					// (skillNames.length - 3 = 2), and mp 7 or more allows all five. Wrapping
					// follows those bounds.
					if (this.game.mp > 1 && this.game.mp < 4) {
						this.cursor = 0;
					} else {
						--this.cursor;
						if (this.game.mp > 3 && this.game.mp < 7) {
							this.cursor = (byte) (this.cursor < 0 ? skillNames.length - 3 : this.cursor);
						}

						if (this.game.mp > 6) {
							this.cursor = (byte) (this.cursor < 0 ? skillNames.length - 1 : this.cursor);
						}
					}
				} else if (this.state == 2) {
					// The flag is set back so the press stays pending while the item menu is
					// shown.
					this.game.upPressed = true;
				}
			} else if (this.game.mp <= 1) {
				// With mp 1 or less the Skill row (index 1) is skipped, so the cursor toggles
				// between Attack (0) and Item (2).
				this.cursor = (byte) (this.cursor == 0 ? 2 : 0);
			} else {
				--this.cursor;
				this.cursor = (byte) (this.cursor < 0 ? 2 : this.cursor);
			}
		} else if (this.game.downPressed) {
			this.game.downPressed = false;
			if (this.state != 1) {
				if (this.state == 3) {
					if (this.enemies.length > 1) {
						++this.cursor;
						if (this.cursor > 1) {
							if (this.enemies[0][4] > 0) {
								this.cursor = 0;
							} else {
								this.cursor = 1;
							}
						} else if (this.enemies[1][4] > 0) {
							this.cursor = 1;
						} else {
							this.cursor = 0;
						}
					}
				} else if (this.state == 6) {
					if (this.game.mp > 1 && this.game.mp < 4) {
						this.cursor = 0;
					} else {
						++this.cursor;
						if (this.game.mp > 3 && this.game.mp < 7) {
							this.cursor = (byte) (this.cursor > skillNames.length - 3 ? 0 : this.cursor);
						}

						if (this.game.mp > 6) {
							this.cursor = (byte) (this.cursor > skillNames.length - 1 ? 0 : this.cursor);
						}
					}
				} else if (this.state == 2) {
					this.game.downPressed = true;
				}
			} else if (this.game.mp <= 1) {
				this.cursor = (byte) (this.cursor == 0 ? 2 : 0);
			} else {
				++this.cursor;
				this.cursor = (byte) (this.cursor > 2 ? 0 : this.cursor);
			}
		} else if (this.game.okPressed) {
			this.game.okPressed = false;
			switch (this.state) {
				case 1:
					if (this.cursor == 0) {
						this.state = 3;
					} else if (this.cursor == 1) {
						this.cursor = 0;
						this.fromSkill = true;
						this.state = 6;
					} else if (this.cursor == 2) {
						this.cursor = 0;
						this.state = 2;
					}
					break;
				case 2:
					this.game.okPressed = true;
					break;
				case 3:
					// Confirming a target starts the attack on enemy cursor; the skill path clears
					// fromSkill so a later normal attack is not treated as a skill.
					if (this.fromSkill) {
						this.state = 5;
						this.fromSkill = false;
					} else {
						this.state = 4;
					}
					break;
				case 6:
					// Skills 0 to 2 hit one enemy and need a target; skills 3 and 4 hit every
					// enemy, so they go straight to the animation.
					if (this.cursor < 3) {
						this.savedCursor = this.cursor;
						this.cursor = 0;
						this.state = 3;
					} else {
						this.fromSkill = false;
						this.savedCursor = this.cursor;
						this.state = 5;
					}
					break;
				// OK on the victory screen releases the battle images, reloads the map images and
				// returns to game state 1. The early return skips this frame's drawing with the
				// nulled images.
				case 52:
					this.backImage = null;
					this.heroSprite = null;
					this.enemySprite = null;
					this.magicSprite = null;
					System.gc();
					this.state = 1;
					this.game.mapImage = GameView.loadImage("map");
					this.game.heroImage = GameView.loadImage("hero");
					this.game.npcImage = GameView.loadImage("npc");
					this.game.gameState = 1;
					return;
			}
		}

		// This runs every frame after input and overrides the state even in the middle of an
		// animation. A killing blow therefore ends the battle on the next frame and skips the
		// enemy's turn.
		if (this.enemies[0][4] <= 0) {
			if (this.enemies.length == 2) {
				if (this.enemies[1][4] <= 0) {
					this.state = 52;
				}
			} else {
				this.state = 52;
			}
		}

		// Checked after victory, so defeat takes precedence if both the hero and the last enemy
		// are at 0 or below.
		if (this.game.hp <= 0) {
			this.state = 50;
		}

		switch (this.state) {
			case 1:
				drawEnemies(g);
				drawHero(g);
				GameView.drawPanel(g, 60, 60, 30, 55);
				g.setClip(0, 0, 128, 128);
				g.setColor(16711680);

				// Rows are 15 pixels apart from y 63, and the selected row is drawn white while
				// the others are red.
				for (int i = 0; i < actionNames.length; ++i) {
					if (this.cursor == i) {
						g.setColor(16777215);
					}

					g.drawString(actionNames[i], 62, 63 + i * 15, 20);
					g.setColor(16711680);
				}
				break;
			// Animation counters are cleared here so any attack started after the item menu begins
			// from its first step.
			case 2:
				this.frameCounter = 0;
				this.animStep = 0;
				this.cursor = 0;
				this.savedCursor = 0;
				this.game.itemMenu.paintItemMenu(g);
				break;
			case 3:
				drawEnemies(g);
				drawHero(g);
				g.setClip(0, 0, 128, 128);
				g.setColor(16711680);
				g.drawLine(15, 60, 20, 60);
				g.drawLine(15, 60, 17, 67);
				g.drawLine(20, 60, 17, 67);
				break;
			case 4:
				// The normal attack draws one lunge frame (step 0), then stays on step 1 for up to
				// 10 frames of the hit.
				if (this.animStep > 1) {
					this.animStep = 0;
				}

				switch (this.animStep) {
					case 0:
						drawEnemies(g);
						// The clip is shifted up and left of the hero's spot, and the strip is
						// drawn 45 pixels further left, so a different 45-pixel frame of the hero
						// sprite shows.
						g.setClip(this.heroX - 20, this.heroY - 40, 45, 45);
						g.drawImage(this.heroSprite, this.heroX - 20 - 45, this.heroY - 40, 20);
						++this.animStep;
						break;
					case 1:
						for (int i = 0; i < this.enemies.length; ++i) {
							if (i != this.cursor) {
								g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
								g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
							}
						}

						// The target is drawn from the frame at x offset 135 of its sprite strip.
						// The hero's frame is placed in the 45-pixel cell just right of the
						// target, so the hero appears to strike it.
						g.setClip(this.enemies[this.cursor][0], this.enemies[this.cursor][1], 45, 45);
						g.drawImage(this.enemySprite, this.enemies[this.cursor][0] - 135, this.enemies[this.cursor][1], 20);
						g.setClip(this.enemies[this.cursor][0] + 45, this.enemies[this.cursor][1], 45, 45);
						g.drawImage(this.heroSprite, this.enemies[this.cursor][0] - 45, this.enemies[this.cursor][1], 20);
						// The hit applies on frame 1 and its number stays up until the counter
						// passes 10. Then control passes to the enemy attack with the target reset
						// to 0.
						++this.frameCounter;
						if (this.frameCounter > 10) {
							this.animStep = 0;
							this.frameCounter = 0;
							this.cursor = 0;
							this.state = 7;
						} else {
							// Normal damage is the hero's weaponAttack with nothing subtracted for
							// the enemy.
							if (this.frameCounter == 1) {
								this.damage = this.game.weaponAttack;
								this.enemies[this.cursor][4] -= this.damage;
							}

							if (this.damage > 0) {
								g.setClip(0, 0, 128, 128);
								g.setColor(16711680);
								g.drawString("-" + this.damage, this.enemies[this.cursor][0] + 10, this.enemies[this.cursor][1] - 10, 20);
							}
						}
						break;
					default:
						return;
				}
				break;
			case 5:
				// Each skill animation moves the magic sprite for a fixed number of steps, then
				// holds a hit phase that applies damage and mp cost once on frame 1 and moves to
				// state 7 after frame 10.
				switch (this.savedCursor) {
					case 0:
						switch (this.animStep) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
								drawEnemies(g);
								g.setClip(this.heroX, this.heroY, 45, 45);
								g.drawImage(this.heroSprite, this.heroX - 40, this.heroY, 20);
								// The vertical gap is split into five steps. With hero and enemy
								// both at y 70 this is 0, so the bolt moves straight left 9 pixels
								// per step.
								byte dy = (byte) ((this.enemies[this.cursor][1] - this.heroY) / 5);
								g.setClip(this.heroX - 9 * this.animStep, this.heroY + dy * this.animStep, 45, 45);
								g.drawImage(this.magicSprite, this.heroX - 9 * this.animStep, this.heroY + dy * this.animStep, 20);
								++this.animStep;
								break;
							case 5:
								++this.frameCounter;
								g.setClip(this.heroX, this.heroY, 45, 45);
								g.drawImage(this.heroSprite, this.heroX - 40, this.heroY, 20);

								for (int i = 0; i < this.enemies.length; ++i) {
									if (i == this.cursor) {
										g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
										g.drawImage(this.enemySprite, this.enemies[i][0] - 135, this.enemies[i][1], 20);
									} else {
										g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
										g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
									}
								}

								if (this.frameCounter > 10) {
									this.animStep = 0;
									this.state = 7;
									this.cursor = 0;
									this.savedCursor = 0;
									this.frameCounter = 0;
								} else {
									if (this.frameCounter == 1) {
										// Skill 0 deals 2*(level+1)+1 and costs 2 mp; at level 1
										// that is 5 damage.
										this.damage = (byte) (2 * (this.game.level + 1) + 1);
										this.enemies[this.cursor][4] -= this.damage;
										this.game.mp -= 2;
									}

									if (this.damage > 0) {
										g.setClip(0, 0, 128, 128);
										g.setColor(16711680);
										g.drawString("-" + this.damage, this.enemies[this.cursor][0] + 10, this.enemies[this.cursor][1] - 10, 20);
									}
								}
						}
						break;
					case 1:
						if (this.animStep < 7) {
							drawEnemies(g);
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);
							// The fall is split into seven steps down to the target's bottom edge.
							// For an enemy at y 70, dy = 115 / 7 = 16, so the bolt falls from x
							// 120, y 0 to x 0, y 96.
							byte dy = (byte) ((this.enemies[this.cursor][1] + 45) / 7);
							g.setClip(120 - this.animStep * 20, this.animStep * dy, 50, 50);
							g.drawImage(this.magicSprite, 120 - this.animStep * 20 - 50, this.animStep * dy, 20);
							++this.animStep;
						} else if (this.animStep == 7) {
							++this.frameCounter;
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);

							for (int i = 0; i < this.enemies.length; ++i) {
								if (i == this.cursor) {
									g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
									g.drawImage(this.enemySprite, this.enemies[i][0] - 135, this.enemies[i][1], 20);
								} else {
									g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
									g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
								}
							}

							if (this.frameCounter > 10) {
								this.frameCounter = 0;
								this.animStep = 0;
								this.cursor = 0;
								this.savedCursor = 0;
								this.state = 7;
							} else {
								if (this.frameCounter == 1) {
									// Skills 1 and 2 deal 2*(level+1)+3 and cost 3 mp; at level 1
									// that is 7.
									this.damage = (byte) (2 * (this.game.level + 1) + 3);
									this.enemies[this.cursor][4] -= this.damage;
									this.game.mp -= 3;
								}

								if (this.damage > 0) {
									g.setClip(0, 0, 128, 128);
									g.setColor(16711680);
									g.drawString("-" + this.damage, this.enemies[this.cursor][0] + 10, this.enemies[this.cursor][1] - 10, 20);
								}
							}
						}
						break;
					case 2:
						if (this.animStep < 7) {
							drawEnemies(g);
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);
							byte dy = (byte) ((this.enemies[this.cursor][1] - this.heroY) / 7);
							g.setClip(this.heroX - 18 * this.animStep, this.heroY + dy * this.animStep, 50, 50);
							g.drawImage(this.magicSprite, this.heroX - 18 * this.animStep, this.heroY + dy * this.animStep - 50, 20);
							++this.animStep;
						} else if (this.animStep == 7) {
							++this.frameCounter;
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);

							for (int i = 0; i < this.enemies.length; ++i) {
								if (i == this.cursor) {
									g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
									g.drawImage(this.enemySprite, this.enemies[i][0] - 135, this.enemies[i][1], 20);
								} else {
									g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
									g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
								}
							}

							if (this.frameCounter > 10) {
								this.frameCounter = 0;
								this.animStep = 0;
								this.cursor = 0;
								this.savedCursor = 0;
								this.state = 7;
							} else {
								if (this.frameCounter == 1) {
									this.damage = (byte) (2 * (this.game.level + 1) + 3);
									this.enemies[this.cursor][4] -= this.damage;
									this.game.mp -= 3;
								}

								if (this.damage > 0) {
									g.setClip(0, 0, 128, 128);
									g.setColor(16711680);
									g.drawString("-" + this.damage, this.enemies[this.cursor][0] + 10, this.enemies[this.cursor][1] - 10, 20);
								}
							}
						}
						break;
					case 3:
						if (this.animStep < 7) {
							drawEnemies(g);
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);
							// Three magic sprites slide left 15 pixels per step at rows 30 above,
							// 30 below and 90 below the hero, sweeping across every enemy.
							g.setClip(this.heroX - 15 - 15 * this.animStep, this.heroY + 30, 50, 50);
							g.drawImage(this.magicSprite, this.heroX - 15 - 15 * this.animStep, this.heroY + 30, 20);
							g.setClip(this.heroX + 15 - 15 * this.animStep, this.heroY - 30, 50, 50);
							g.drawImage(this.magicSprite, this.heroX + 15 - 15 * this.animStep, this.heroY - 30, 20);
							g.setClip(this.heroX + 15 - 15 * this.animStep, this.heroY + 90, 50, 50);
							g.drawImage(this.magicSprite, this.heroX + 15 - 15 * this.animStep, this.heroY + 90, 20);
							++this.animStep;
						} else if (this.animStep == 7) {
							++this.frameCounter;
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);

							for (int i = 0; i < this.enemies.length; ++i) {
								g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
								g.drawImage(this.enemySprite, this.enemies[i][0] - 135, this.enemies[i][1], 20);
							}

							if (this.frameCounter > 10) {
								this.frameCounter = 0;
								this.animStep = 0;
								this.cursor = 0;
								this.savedCursor = 0;
								this.state = 7;
							} else {
								if (this.frameCounter == 1) {
									// Skill 3 deals 2*(level+1)+4 to the first enemy, and to the
									// second only if it is still alive, for 4 mp in total.
									this.damage = (byte) (2 * (this.game.level + 1) + 4);
									this.enemies[0][4] -= this.damage;
									if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
										this.enemies[1][4] -= this.damage;
									}

									this.game.mp -= 4;
								}

								g.setClip(0, 0, 128, 128);
								g.setColor(16711680);
								if (this.damage > 0) {
									g.drawString("-" + this.damage, this.enemies[0][0] + 10, this.enemies[0][1] - 10, 20);
									if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
										g.drawString("-" + this.damage, this.enemies[1][0] + 10, this.enemies[1][1] - 10, 20);
									}
								}
							}
						}
						break;
					case 4:
						if (this.animStep < 10) {
							drawEnemies(g);
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);
							// Four magic sprites fall diagonally from above the screen, moving 13
							// pixels down per step over ten steps.
							g.setClip(120 - this.animStep * 10, -70 + this.animStep * 13, 50, 50);
							g.drawImage(this.magicSprite, 120 - this.animStep * 10 - 50, -70 + this.animStep * 13, 20);
							g.setClip(45 - this.animStep * 8, -80 + this.animStep * 13, 50, 50);
							g.drawImage(this.magicSprite, 45 - this.animStep * 8 - 50, -80 + this.animStep * 13, 20);
							g.setClip(80 - this.animStep * 8, this.animStep * 13, 50, 50);
							g.drawImage(this.magicSprite, 80 - this.animStep * 8 - 50, this.animStep * 13, 20);
							g.setClip(150 - this.animStep * 10, this.animStep * 13, 50, 50);
							g.drawImage(this.magicSprite, 150 - this.animStep * 10 - 50, this.animStep * 13, 20);
							++this.animStep;
						} else if (this.animStep == 10) {
							++this.frameCounter;
							// screen shake while the hit lands
							if (this.frameCounter < 2) {
								g.translate(-15, 0);
							} else if (this.frameCounter >= 2 && this.frameCounter < 5) {
								g.translate(0, 10);
							} else if (this.frameCounter >= 5 && this.frameCounter < 7) {
								g.translate(10, 15);
							}

							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);

							for (int i = 0; i < this.enemies.length; ++i) {
								g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
								g.drawImage(this.enemySprite, this.enemies[i][0] - 135, this.enemies[i][1], 20);
							}

							// The shift is undone right after the enemies are drawn, so the damage
							// text and later frames use the normal origin.
							if (this.frameCounter < 2) {
								g.translate(15, 0);
							} else if (this.frameCounter >= 2 && this.frameCounter < 5) {
								g.translate(0, -10);
							} else if (this.frameCounter >= 5 && this.frameCounter < 7) {
								g.translate(-10, -15);
							}

							if (this.frameCounter > 10) {
								this.frameCounter = 0;
								this.animStep = 0;
								this.cursor = 0;
								this.savedCursor = 0;
								this.state = 7;
							} else {
								if (this.frameCounter == 1) {
									// Skill 4 deals 3*(level+1)+3 to every living enemy for 5 mp;
									// at level 1 that is 9.
									this.damage = (byte) (3 * (this.game.level + 1) + 3);
									this.enemies[0][4] -= this.damage;
									if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
										this.enemies[1][4] -= this.damage;
									}

									this.game.mp -= 5;
								}

								if (this.damage > 0) {
									g.setClip(0, 0, 128, 128);
									g.setColor(16711680);
									g.drawString("-" + this.damage, this.enemies[0][0] + 10, this.enemies[0][1] - 10, 20);
									if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
										g.drawString("-" + this.damage, this.enemies[1][0] + 10, this.enemies[1][1] - 10, 20);
									}
								}
							}
						}
						break;
					case 5:
						if (this.animStep < 10) {
							drawEnemies(g);
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);
							g.setClip(this.heroX - 10 - this.animStep * 10, this.heroY + this.animStep * 5, 50, 50);
							g.drawImage(this.magicSprite, this.heroX - 10 - this.animStep * 10, this.heroY + this.animStep * 5 - 50, 20);
							g.setClip(this.heroX + 10 - this.animStep * 10, this.heroY - 30 + this.animStep * 5, 50, 50);
							g.drawImage(this.magicSprite, this.heroX + 10 - this.animStep * 10, this.heroY - 30 + this.animStep * 5 - 50, 20);
							g.setClip(this.heroX + 10 - this.animStep * 10, this.heroY + 50 - this.animStep * 8, 50, 50);
							g.drawImage(this.magicSprite, this.heroX + 10 - this.animStep * 10, this.heroY + 50 - this.animStep * 8 - 50, 20);
							++this.animStep;
						} else if (this.animStep == 10) {
							++this.frameCounter;
							g.setClip(this.heroX, this.heroY, 45, 45);
							g.drawImage(this.heroSprite, this.heroX - 90, this.heroY, 20);
							if (this.frameCounter < 2) {
								g.translate(-15, 0);
							} else if (this.frameCounter >= 2 && this.frameCounter < 5) {
								g.translate(0, 10);
							} else if (this.frameCounter >= 5 && this.frameCounter < 7) {
								g.translate(10, 15);
							}

							for (int i = 0; i < this.enemies.length; ++i) {
								g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
								g.drawImage(this.enemySprite, this.enemies[i][0] - 135, this.enemies[i][1], 20);
							}

							if (this.frameCounter < 2) {
								g.translate(15, 0);
							} else if (this.frameCounter >= 2 && this.frameCounter < 5) {
								g.translate(0, -10);
							} else if (this.frameCounter >= 5 && this.frameCounter < 7) {
								g.translate(-10, -15);
							}

							if (this.frameCounter > 10) {
								this.frameCounter = 0;
								this.animStep = 0;
								this.cursor = 0;
								this.savedCursor = 0;
								this.state = 7;
							} else {
								if (this.frameCounter == 1) {
									this.damage = (byte) (3 * (this.game.level + 1) + 4);
									this.enemies[0][4] -= this.damage;
									if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
										this.enemies[1][4] -= this.damage;
									}

									this.game.mp -= 5;
								}

								if (this.damage > 0) {
									g.setClip(0, 0, 128, 128);
									g.setColor(16711680);
									g.drawString("-" + this.damage, this.enemies[0][0] + 10, this.enemies[0][1] - 10, 20);
									if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
										g.drawString("-" + this.damage, this.enemies[1][0] + 10, this.enemies[1][1] - 10, 20);
									}
								}
							}
						}
						break;
				}
				break;
			case 6:
				drawEnemies(g);
				drawHero(g);
				GameView.drawPanel(g, 45, 40, 50, 72);
				g.setClip(0, 0, 128, 128);
				g.setColor(16711680);

				for (int i = 0; i < skillNames.length; ++i) {
					if (this.cursor == i) {
						g.setColor(16777215);
					}

					g.drawString(skillNames[i], 48, 42 + i * 13, 20);
					g.setColor(16711680);
				}
				break;
			case 7:
				if (this.enemies[0][4] > 0) {
					if (this.animStep < 4) {
						drawHero(g);
						if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
							g.setClip(this.enemies[1][0], this.enemies[1][1], 45, 45);
							g.drawImage(this.enemySprite, this.enemies[1][0], this.enemies[1][1], 20);
						}

						// The enemy covers a quarter of the gap each step. With the enemy at (0,
						// 70) and the hero at (85, 70), dx = 65 >> 2 = 16 and dy = 0, so after
						// four steps it stands 64 pixels right.
						short dx = (short) (this.heroX - this.enemies[0][0] - 20 >> 2);
						short dy = (short) (this.heroY - this.enemies[0][1] >> 2);
						g.setClip(this.enemies[0][0] + dx * (this.animStep + 1), this.enemies[0][1] + dy * (this.animStep + 1), 45, 45);
						g.drawImage(this.enemySprite, this.enemies[0][0] + dx * (this.animStep + 1) - 45, this.enemies[0][1] + dy * (this.animStep + 1), 20);
						++this.animStep;
					} else if (this.animStep == 4) {
						if (this.enemies.length == 2 && this.enemies[1][4] > 0) {
							g.setClip(this.enemies[1][0], this.enemies[1][1], 45, 45);
							g.drawImage(this.enemySprite, this.enemies[1][0], this.enemies[1][1], 20);
						}

						g.setClip(this.heroX, this.heroY, 45, 45);
						g.drawImage(this.heroSprite, this.heroX - 135, this.heroY, 20);
						g.setClip(this.heroX - 45, this.heroY, 45, 45);
						g.drawImage(this.enemySprite, this.heroX - 135, this.heroY, 20);
						++this.frameCounter;
						if (this.frameCounter < 5) {
							if (this.frameCounter == 1) {
								// Enemy damage is attack minus half the armor, but any result of 2
								// or less becomes 3. For example, attack 3 against armor 4 gives
								// 1, so 3 is dealt.
								this.damage = (byte) (this.enemies[0][2] - (this.game.armorDefense >> 1) > 2 ? this.enemies[0][2] - (this.game.armorDefense >> 1) : 3);
								if (this.damage < 0) {
									this.damage = 0;
								}

								this.game.hp -= this.damage;
							}

							if (this.damage > 0) {
								g.setClip(0, 0, 128, 128);
								g.setColor(16711680);
								g.drawString("-" + this.damage, this.heroX + 10, this.heroY - 10, 20);
							}
						} else {
							// After four hit frames the enemy turn ends and the counters are reset
							// for the next round.
							this.animStep = 0;
							this.frameCounter = 0;
							if (this.enemies.length == 2) {
								this.state = 18;
							} else {
								this.state = 1;
							}
						}
					}
				} else {
					this.animStep = 0;
					this.frameCounter = 0;
					if (this.enemies.length == 2) {
						this.state = 18;
					} else {
						this.state = 1;
					}
				}
				break;
			// Defeat releases the battle images, reloads the hero and npc images and hands control
			// to game state 51. This runs within a single frame.
			case 50:
				this.frameCounter = 0;
				this.animStep = 0;
				this.cursor = 0;
				this.savedCursor = 0;
				this.backImage = null;
				this.heroSprite = null;
				this.enemySprite = null;
				this.magicSprite = null;
				System.out.println(1);
				this.game.heroImage = GameView.loadImage("hero");
				this.game.npcImage = GameView.loadImage("npc");
				this.game.gameState = 51;
				break;
			case 52:
				this.animStep = 0;
				this.cursor = 0;
				this.savedCursor = 0;
				drawHero(g);
				GameView.drawPanel(g, 0, 0, 128, 128);
				g.setClip(0, 0, 128, 128);
				g.setFont(MenuCanvas.menuFont);
				g.setColor(16711680);
				g.drawString("战斗胜利", 30, 45, 20);
				g.drawString("杀怪数量: " + this.enemies.length, 30, 60, 20);
				g.drawString("获得经验: " + this.expGain, 30, 75, 20);
				g.drawString("获得金币: " + this.goldGain, 30, 90, 20);
				// The counter arrives here at whatever value the killing animation left. Any value
				// other than 0 or 2 is forced to 2, so the payout below runs, resets it to 0 and
				// is skipped on later frames. For example, a normal attack that kills on frame 1
				// arrives with counter 1.
				if (this.frameCounter != 0 && this.frameCounter != 2) {
					this.frameCounter = 2;
				}

				if (this.frameCounter == 2) {
					this.frameCounter = 0;
					this.game.gold += this.goldGain;
					this.game.exp += this.expGain;
					this.leveledUp = false;
					// A level-up resets exp to 0 and sets the next threshold to 5*(level+1);
					// reaching level 2 makes it 15. Attack and defense each rise by 2, max hp by 3
					// and max mp by 2.
					if (this.game.exp >= this.game.nextLevelExp && this.game.level <= 20) {
						++this.game.level;
						this.game.exp = 0;
						this.game.nextLevelExp = (short) (5 * (this.game.level + 1));
						this.game.weaponAttack += 2;
						this.game.armorDefense += 2;
						this.game.maxHp += 3;
						this.game.maxMp += 2;
						this.leveledUp = true;
					}

					// remove the defeated monster's tile around the hero
					switch (this.game.mapIndex) {
						case 1:
							// Scans the 5 by 5 block of tiles centred on the hero and turns each
							// of this map's monster tiles into ground. The hero must be at least
							// two tiles from the map edge to keep the indices in range.
							for (int i = 0; i < 5; ++i) {
								for (int j = 0; j < 5; ++j) {
									if (this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] == GameView.MONSTER) {
										this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] = GameView.GROUND;
									}
								}
							}
							break;
						case 2:
							for (int i = 0; i < 5; ++i) {
								for (int j = 0; j < 5; ++j) {
									if (this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] == 82) {
										this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] = GameView.GROUND;
									}
								}
							}
							break;
						case 5:
							for (int i = 0; i < 5; ++i) {
								for (int j = 0; j < 5; ++j) {
									if (this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] == 82) {
										this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] = GameView.GROUND;
									}
								}
							}
							break;
						case 6:
							for (int i = 0; i < 5; ++i) {
								for (int j = 0; j < 5; ++j) {
									if (this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] == 80) {
										this.game.mapTiles[this.game.heroTileX - 2 + i][this.game.heroTileY - 2 + j] = GameView.GROUND;
									}
								}
							}
							break;
					}
				}

				// Drawn on every victory frame, not only the payout frame, because leveledUp keeps
				// its value until the next payout.
				if (this.leveledUp) {
					g.setColor(16777215);
					g.drawLine(10, 105, 108, 105);
					g.setColor(16711680);
					g.drawString("级别提升至:" + this.game.level, 30, 108, 20);
				}
				break;
		}
	}

	/**
	 * Dead enemies (hp 0 or below) are skipped, so they vanish from every scene that uses this
	 * helper. Each one is clipped to its own 45-pixel cell so only the first frame of the strip
	 * shows.
	 */
	private void drawEnemies(Graphics g) {
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i][4] > 0) {
				g.setClip(this.enemies[i][0], this.enemies[i][1], 45, 45);
				g.drawImage(this.enemySprite, this.enemies[i][0], this.enemies[i][1], 20);
			}
		}
	}

	/**
	 * Draws the hero's first 45-pixel frame at its fixed battle position.
	 */
	private void drawHero(Graphics g) {
		g.setClip(this.heroX, this.heroY, 45, 45);
		g.drawImage(this.heroSprite, this.heroX, this.heroY, 20);
	}
}
