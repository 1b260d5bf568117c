/*
 * Runs the game's front-end screens on a canvas: title, unlock intro, logo, main menu, options,
 * help and map selection. A thread started by startLoop advances tick and GameUtil.animTick and
 * repaints about every 100 ms, until stopLoop clears the thread field. Key events only set bits in
 * keyHeldBits and keyPressedBits; each paint method reads and consumes those bits and then draws,
 * so screen logic advances only as frames are painted. setState switches the screen number, loads
 * or releases images for some states and clears pending keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameView extends MusicCanvas implements Runnable {

	/**
	 * 初始化画面，播放背景音乐。
	 */
	public GameView(GameMIDlet midlet) {
		// Runs first so that locked and saveLevel are set before the title screen first paints.
		loadSaveLevel();
		tileMap = new TileMap(midlet, "/h.png");
		this.midlet = midlet;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		setState((byte) 13);// 标题画面
		GameUtil.soundOn = true;
		GameUtil.animTick = 0;
		// Entries are bit indices in the key masks, not key codes.
		selectKeys = new byte[] { 5, 17, 14 };// 确定按键：数字5、左软键、中键
		backKeys = new byte[] { 18 };// 后退按键：右软键
		altKeys = new byte[] { 18 };
		menuKeys = new byte[] { 17 };
		startSound();
	}

	public void run() {
		// ------主要循环
		Thread thread = Thread.currentThread();
		while (thread == this.thread) {
			tick++;
			// Resets to 99999 instead of 0 so that tick never comes back down through the small
			// values paintIntro tests.
			if (tick >= 999999999)
				tick = 99999;

			try {
				GameUtil.animTick++;
				if (GameUtil.animTick == 120)
					GameUtil.animTick = 0;
				frameTime = System.currentTimeMillis();
				if (isShown()) {
					repaint();
					serviceRepaints();
				}
				frameTime = System.currentTimeMillis() - frameTime;
				// Pads each frame to 100 ms: a 30 ms paint waits 70 ms, while a paint of 100 ms or
				// more only yields. wait needs the monitor, hence the synchronized block.
				if (frameTime < 100) {
					synchronized (this) {
						wait(100 - frameTime);
					}
				} else
					Thread.yield();
			} catch (Exception e) {
			}
		}
	}

	// 每个按键对应一个位：0-9为数字键，10左 11上 12右 13下 14中键，15为*，16为#，17左软键，18右软键，19为按键99
	public void keyPressed(int keyCode) {
		// Sets the key's bit, using the layout above, in keyHeldBits; codes not listed leave it
		// unchanged.
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			keyHeldBits |= 1;
			break;
		case Canvas.KEY_NUM1:
			keyHeldBits |= 2;
			break;

		case Canvas.KEY_NUM2:
			keyHeldBits |= 4;
			break;
		case Canvas.KEY_NUM3:
			keyHeldBits |= 8;
			break;
		case Canvas.KEY_NUM4:
			keyHeldBits |= 16;
			break;
		case Canvas.KEY_NUM5:
			keyHeldBits |= 32;
			break;
		case Canvas.KEY_NUM6:
			keyHeldBits |= 64;
			break;
		case Canvas.KEY_NUM7:
			keyHeldBits |= 128;
			break;
		case Canvas.KEY_NUM8:
			keyHeldBits |= 256;
			break;
		case Canvas.KEY_NUM9:
			keyHeldBits |= 512;
			break;
		case Canvas.KEY_STAR:
			keyHeldBits |= 32768;
			break;
		case Canvas.KEY_POUND:
			keyHeldBits |= 65536;
			break;
		case -6:// 左软键
			keyHeldBits |= 131072;
			break;
		case -7:// 右软键
			keyHeldBits |= 262144;
			break;
		case -1:// 上
			keyHeldBits |= 2048;
			break;
		case -2:// 下
			keyHeldBits |= 8192;
			break;
		case -3:// 左
			keyHeldBits |= 1024;
			break;
		case -4:// 右
			keyHeldBits |= 4096;
			break;
		case -5:// 中键
			keyHeldBits |= 16384;
			break;
		case 99:
			keyHeldBits |= 524288;
			break;
		}
		// Copies every held bit, not only the new one, so a key already held counts as pressed
		// again when another key goes down.
		keyPressedBits = keyHeldBits;
	}

	public void keyReleased(int keyCode) {
		// Clears the bit only in keyHeldBits; keyPressedBits keeps it until it is consumed or
		// cleared, so a press released before the next frame is still seen. Each mask is ~(1 <<
		// bit), e.g. -33 clears bit 5 for key 5.
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			keyHeldBits &= -2;
			break;
		case Canvas.KEY_NUM1:
			keyHeldBits &= -3;
			break;
		case Canvas.KEY_NUM2:
			keyHeldBits &= -5;
			break;
		case Canvas.KEY_NUM3:
			keyHeldBits &= -9;
			break;
		case Canvas.KEY_NUM4:
			keyHeldBits &= -17;
			break;
		case Canvas.KEY_NUM5:
			keyHeldBits &= -33;
			break;
		case Canvas.KEY_NUM6:
			keyHeldBits &= -65;
			break;
		case Canvas.KEY_NUM7:
			keyHeldBits &= -129;
			break;
		case Canvas.KEY_NUM8:
			keyHeldBits &= -257;
			break;
		case Canvas.KEY_NUM9:
			keyHeldBits &= -513;
			break;
		case Canvas.KEY_STAR:
			keyHeldBits &= -32769;
			break;
		case Canvas.KEY_POUND:
			keyHeldBits &= -65537;
			break;
		case -6:// 左软键
			keyHeldBits &= -131073;
			break;
		case -7:// 右软键
			keyHeldBits &= -262145;
			break;
		case -1:// 上
			keyHeldBits &= -2049;
			break;
		case -2:// 下
			keyHeldBits &= -8193;
			break;
		case -3:// 左
			keyHeldBits &= -1025;
			break;
		case -4:// 右
			keyHeldBits &= -4097;
			break;
		case -5:// 中键
			keyHeldBits &= -16385;
			break;
		case 99:
			keyHeldBits &= -524289;
			break;
		}
	}

	public final boolean isKeyHit(byte keyIndex) {
		// Consumes the press bit but keeps the held bit, so this returns true every frame the key
		// stays down; the menus use it for left and right.
		if ((keyPressedBits >>> keyIndex & 1) == 1) {
			keyPressedBits = keyPressedBits & (1 << keyIndex ^ 0xffffffff);
			return true;
		}
		if ((keyHeldBits >>> keyIndex & 1) == 1)// 按住不放也算按下
			return true;
		return false;
	}

	public final boolean consumeKey(byte keyIndex) {
		// Only a fresh press counts. Both bits are cleared, so a held key is not reported again
		// until keyPressed fires.
		if ((keyPressedBits >>> keyIndex & 1) == 1) {
			keyPressedBits = keyPressedBits & (1 << keyIndex ^ 0xffffffff);
			keyHeldBits = keyHeldBits & (1 << keyIndex ^ 0xffffffff);
			return true;
		}
		return false;
	}

	public final boolean consumeAnyKey(byte[] keyIndexArray) {
		if (keyPressedBits == 0)
			return false;
		for (int i = 0; i < keyIndexArray.length; i++) {
			// Checks indices in array order and consumes only the first match, leaving other
			// pressed keys for later checks.
			if ((keyPressedBits >>> keyIndexArray[i] & 1) == 1) {
				keyPressedBits = keyPressedBits & (1 << keyIndexArray[i] ^ 0xffffffff);
				keyHeldBits = keyHeldBits & (1 << keyIndexArray[i] ^ 0xffffffff);
				return true;
			}
		}
		return false;
	}

	public final void clearKeys() {
		keyPressedBits = 0;
		keyHeldBits = 0;
	}

	public final void setState(byte state) {
		this.state = state;
		// State 3 loads the menu and map-select images on demand; state 12 releases map images
		// through the subclass and starts countdown at 20.
		switch (this.state) {
		case 3:// 主菜单
			loadSelectImages();
			break;
		case 12:
			releaseMapImages(true);
			countdown = 20;
			break;
		}

		// Dropping all keys here stops the press that caused the switch from acting again on the
		// new screen.
		clearKeys();
	}

	private void loadSelectImages() {// 载入菜单与选图画面的图片
		// Each image is loaded only while its slot is null, so returning to the menu reuses them.
		if (menuImage == null)
			menuImage = GameUtil.loadImage("/menu.png");
		if (mapImage == null)
			mapImage = GameUtil.loadImage("/selectmap.png");
		if (selectSprites[0] == null)
			selectSprites[0] = new Sprite("/select0.png", 2, 12, 0);
		if (selectSprites[1] == null)
			selectSprites[1] = new Sprite("/select1.png", 4, 10, 10);
		if (selectSprites[2] == null)
			selectSprites[2] = new Sprite("/select2.png", 4, 5, 5);
	}

	public abstract void releaseMapImages(boolean release);

	public final synchronized void startLoop() {
		// Each call makes a new thread; run loops only while its thread is the current value of
		// thread, so any older loop ends.
		thread = new Thread(this);
		thread.start();
	}

	public final synchronized void stopLoop() {
		thread = null;
	}

	/**
	 * 变量
	 */

	public int keyHeldBits = 0;
	public int keyPressedBits = 0;
	public boolean hasSave = false;
	private volatile Thread thread;
	public GameMIDlet midlet = null;
	public Font font;
	public byte state = (byte) 0;
	public long frameTime;

	public final byte[] selectKeys;
	public final byte[] backKeys;
	public final byte[] altKeys;
	public final byte[] menuKeys;

	private Image logoImage = null;
	private byte logoStep = 0;// 分成50份 最后根据值读取
	private Image menuImage = null;
	public byte menuIndex = 0;
	public byte loadStep = 0;
	public boolean loadDone = false;
	public byte countdown;

	public final void paintLogo(Graphics g) {
		// A key skips ahead: first to the second logo at step 25, then to the end at step 50.
		if (keyPressedBits != 0 || keyHeldBits != 0) {
			if (logoStep < 25)
				logoStep = 25;
			else
				logoStep = 50;
			clearKeys();
		}
		// At step 50 the image is dropped, memory is collected and the menu opens; logoStep is
		// reset so the logo can run again.
		if (logoStep >= 50) {
			if (logoImage != null) {
				logoImage = null;
				System.gc();
			}
			logoStep = 0;
			setState((byte) 3);
			return;
		}
		// Images load only at steps 0 and 25 and are nulled right after drawing, so only those two
		// frames paint; at the 100 ms pace each logo spans about 2.5 seconds.
		switch (logoStep) {
		case 0:
			logoImage = GameUtil.loadImage("/logo_0.png");
			break;
		case 25:
			logoImage = GameUtil.loadImage("/logo_1.png");
			break;
		}
		if (logoImage != null) {
			g.setColor(16777215);
			g.fillRect(0, 0, 128, 128);
			g.drawImage(logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			logoImage = null;
		}
		logoStep++;
	}

	public final void paintMenu(Graphics g) { // 画出菜单
		// A confirmed choice that leaves the menu skips this frame's menu drawing; choosing to
		// continue a game does not skip it.
		if (updateMenu())
			return;
		g.setColor(16777215);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(menuImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0x404040);// 底色
		g.fillRect(0, 96, 128, 19);
		g.setColor(16776960);// 字色
		// Greys out 继续游戏 when there is no save.
		if (!hasSave && menuIndex == 1)// "继续游戏"
			g.setColor(9671571);
		g.drawString(GameUtil.getText(GameUtil.menuIndices[menuIndex]), 64, 97, Graphics.TOP | Graphics.HCENTER);
	}

	private boolean updateMenu() {// 更新菜单项目
		if (keyPressedBits == 0)
			return false;
		boolean loadMap = false;
		// Select keys take priority over left and right, and only one action happens per frame.
		if (consumeAnyKey(selectKeys)) {// 选择
			activateMenuItem();
			if (menuIndex != 1)// 继续原游戏 不过图
				loadMap = true;
		} else if (isKeyHit((byte) 10)) {
			menuIndex--;
			// Wraps around the 5 entries: left from 0 goes to 4, and right from 4 goes to 0.
			if (menuIndex < 0)
				menuIndex = (byte) (GameUtil.menuIndices.length - 1);
		} else if (isKeyHit((byte) 12)) {
			menuIndex++;
			if (menuIndex == GameUtil.menuIndices.length)
				menuIndex = 0;
		}

		// Also drops any other keys pressed together with the handled one.
		clearKeys();
		return loadMap;
	}

	private void activateMenuItem() {
		switch (menuIndex) {
		case 0:
			setState((byte) 11);// 跳到选择画面
			break;
		case 1:
			// Without a save, choosing 继续游戏 does nothing.
			if (hasSave) {
				setState((byte) 4);
				// Calls the inherited playLoop when sound is on; otherwise stops the inherited
				// player and ignores any exception.
				if (GameUtil.soundOn)
					playLoop();
				else
					try {
						super.player.stop();
					} catch (Exception e) {
					}
			}
			break;
		case 2:
			setState((byte) 7);// 游戏设置
			break;
		case 3:
			setState((byte) 6);// 帮助说明
			break;
		case 4:
			// Stops the paint loop before quitting, so run ends once it sees the thread field is
			// null.
			stopLoop();// 先全部停止线程
			midlet.quit();
		}
	}

	public final void paintOptions(Graphics g) {
		// Select or back returns to the menu without drawing this frame.
		if (consumeAnyKey(selectKeys) || consumeAnyKey(backKeys)) {
			setState((byte) 3);
			clearKeys();
			return;
		}
		// Left turns sound on and right turns it off; the chosen word is drawn white and the other
		// grey.
		if (isKeyHit((byte) 10))
			GameUtil.soundOn = true;
		else if (isKeyHit((byte) 12))
			GameUtil.soundOn = false;
		clearKeys();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16776960);
		g.drawString(GameUtil.getText(17), 64, 45, Graphics.TOP | Graphics.HCENTER);
		g.setColor(GameUtil.soundOn ? 16777215 : 0x888888);
		g.drawString(GameUtil.getText(25), 44, 80, Graphics.TOP | Graphics.HCENTER);
		g.setColor(GameUtil.soundOn ? 0x888888 : 16777215);
		g.drawString(GameUtil.getText(26), 84, 80, Graphics.TOP | Graphics.HCENTER);
	}

	public Image mapImage = null;
	/**
	 * 游戏界面选择的图片
	 */
	private Sprite[] selectSprites = new Sprite[3];

	public final void paintSelectMap(Graphics g) {
		// Only one input is handled per frame, in this order: select, back, up/down, left, right.
		if (consumeAnyKey(selectKeys))
			setState((byte) 1);
		else if (consumeAnyKey(backKeys))
			setState((byte) 3);// 返回主菜单
		else if (consumeKey((byte) 13) || consumeKey((byte) 11)) {// 上下键切换单人/双人
			twoPlayers = !twoPlayers;
		} else if (consumeKey((byte) 10)) {// 左
			// menuSelect lives in GameUtil and wraps over 0..2, so the chosen map is kept across
			// screens.
			GameUtil.menuSelect--;
			if (GameUtil.menuSelect < 0)
				GameUtil.menuSelect = 2;
		} else if (consumeKey((byte) 12)) {// 右
			GameUtil.menuSelect++;
			if (GameUtil.menuSelect > 2)
				GameUtil.menuSelect = 0;
		}
		g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);// 地图图片
		if (twoPlayers)
			selectSprites[1].drawAnimated(g, 20, 42, false);
		else
			selectSprites[1].drawAnimated(g, 20, 18, false);
		// Four-step cycle over animTick/2. The offset (frame < 3 ? frame : 1) * 2 gives 0, 2, 4, 2
		// pixels, so the marker bobs.
		byte frame = (byte) (GameUtil.animTick / 2 % 4);
		switch (GameUtil.menuSelect) {
		case 0:
			selectSprites[2].drawAnimated(g, 23, 65 + (frame < 3 ? frame : 1) * 2, false);
			break;
		case 1:
			selectSprites[2].drawAnimated(g, 63, 85 + (frame < 3 ? frame : 1) * 2, false);
			break;
		case 2:
			selectSprites[2].drawAnimated(g, 108, 62 + (frame < 3 ? frame : 1) * 2, false);
			break;
		}
		// Sprite.drawAnimated leaves the clip set to one frame, so the clip is reset to the full
		// 128x128 screen before the text is drawn.
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		if (!twoPlayers)
			g.drawString("玩家1按4键跳起", 64, 116, Graphics.HCENTER | Graphics.TOP);
		else if (twoPlayers)
			g.drawString("玩家1按4,玩家2按6跳起", 64, 116, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * 是否为双人模式
	 */
	public boolean twoPlayers = false;

	public void hideNotify() {// 画面被隐藏时触发
		// Acts only once saveLevel reaches 4. Hiding during state 4 moves the menu cursor to 继续游戏,
		// and the screen then goes back to the menu.
		if (saveLevel >= 4) {
			if (state == 4)
				menuIndex = 1;
			setState((byte) 3);
		}
	}

	/**
	 * 游戏说明
	 */
	public final void paintHelp(Graphics g) {
		// Any pressed key leaves, but the help text is still drawn this frame.
		if (keyPressedBits != 0)// 按任意键返回主菜单
			setState((byte) 3);
		g.setClip(0, 0, 128, 128);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0, 0, 0);
		g.drawString("玩家1按4键控制跳跃", 64, 24, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("玩家2按6键控制跳跃", 64, 44, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("部分物品可能阻碍你", 64, 64, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("前进！得分最高的玩", 64, 84, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("家胜利！", 64, 104, Graphics.HCENTER | Graphics.BASELINE);

	}

	public final void saveLevel() {// 存储关卡
		try {
			// Stores saveLevel as one byte in the store smk; the byte cast keeps only the low 8
			// bits.
			GameUtil.recordStore(false, new byte[] { (byte) saveLevel }, "smk");
		} catch (Exception e) {
		}
	}

	public final void loadSaveLevel() {// 读取关卡
		byte[] bytes;
		// With no record, saveLevel stays 0 and locked keeps its default of true.
		if ((bytes = GameUtil.recordStore(true, null, "smk")) == null) {
			return;
		} else {
			saveLevel = bytes[0];
			if (saveLevel >= 4) {
				locked = false;
				return;
			}
		}
		locked = true;
	}

	private TileMap tileMap;
	public int tick = 0;
	public int saveLevel;

	public boolean locked = true;// 默认关卡是否锁定

	public final void paintIntro(Graphics g) {
		// The right soft key quits only during the first 15 ticks on this screen; paintTitle
		// resets tick to 0 when it switches here.
		if (isKeyHit((byte) 18) && tick < 15)
			midlet.quit();
		else if (tick == 15)
			new Thread() {

				public final void run() {
					boolean unlocked;
					// Unlocks one level at a time up to 4 and saves after each success, so
					// progress survives a stop part way; the first false result ends the loop.
					while (saveLevel < 4 && (unlocked = getTileMap(GameView.this).unlockLevel(saveLevel + 1, true))) {
						saveLevel++;
						saveLevel();// 存储游戏状态
					}
					// If fewer than 4 levels are unlocked, the game stays locked and returns to
					// the title; otherwise it opens the menu.
					if (saveLevel < 4) {
						locked = true;
						setState((byte) 13);
					} else
						setState((byte) 3); // 全部解锁后回到主菜单
				}
			}.start();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setGrayScale(255);
		// Anchor 65 is Graphics.BASELINE | Graphics.HCENTER.
		g.drawString("系统将发送四次文字短", 64, 34, 65);
		g.drawString("信请连续按确认键，即", 64, 49, 65);
		g.drawString("可开始精彩游戏！要有", 64, 64, 65);
		g.drawString("耐心哦！", 64, 79, 65);
	}

	public Image warningImage = null;// 解锁图片

	public final void paintTitle(Graphics g) {// 标题画面
		// Both images load lazily. The warning image is chosen by locked when it first loads and
		// is not swapped if locked changes later.
		if (menuImage == null)
			menuImage = GameUtil.loadImage("/menu.png");// 菜单
		if (warningImage == null)
			if (locked)
				warningImage = GameUtil.loadImage("/zifei0.png");
			else
				warningImage = GameUtil.loadImage("/zifei1.png");
		// When unlocked, a key goes to state 2 if saveLevel is at least 4, and nothing is drawn
		// this frame. When locked, a key opens the intro screen and resets tick, so its 15-tick
		// window starts fresh.
		if (keyPressedBits != 0)
				if (!locked) {
					if (saveLevel >= 4)// 解锁完毕
						setState((byte) 2);
					return;
				} else {
					setState((byte) 14);
					tick = 0;// 重新计时
				}
		if (menuImage != null)
			g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Blinks the prompt: it is hidden when animTick/2 % 4 is 0, which is 2 ticks of every 8.
		if ((GameUtil.animTick / 2 % 4) != 0) {
			drawOutlinedText(g, "按任意键确定", 64, 64, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
			drawOutlinedText(g, "让你爽翻天", 64, 84, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, 128, 128);
		// Anchored at the bottom-right corner of the 128x128 screen.
		if (warningImage != null)
			g.drawImage(warningImage, 128 - warningImage.getWidth(), 128 - warningImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);
	}

	public static void drawOutlinedText(Graphics g, String str, int x, int y, int color0, int color1,
			int anchor) {
		// Four copies in color0, shifted one pixel left, right, up and down, form an outline;
		// color1 is then drawn on top.
		g.setColor(color0);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(color1);
		g.drawString(str, x, y, anchor);
	}

	public static TileMap getTileMap(GameView mainCanvas) {
		// Returns the TileMap built in the constructor from /h.png.
		return mainCanvas.tileMap;
	}
}
