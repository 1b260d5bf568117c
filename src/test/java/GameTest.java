/*
 * Plays the game's screens end to end through the real MIDlet. Most tests start from a stored
 * unlock and pause the game's own loop, then press keys and paint frames one at a time through
 * Phone. They assert the canvas state number, static GameUtil fields and screen pixels. The menu
 * items, in order, are start, continue, settings, help and exit, and LEFT wraps from the first
 * item to the last. The @After stop must run for every test, because each test starts a MIDlet in
 * the shared headless host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Jobs 4 to 15, each begun behind the unlock, through the real MIDlet and its keys. */
public class GameTest {
	/**
	 * The negative codes are what the full-screen canvas receives for the soft keys and the
	 * joystick. Digit keys arrive as their character codes, so '5' is 53.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
	private Phone phone;

	@After
	public void stop() throws InterruptedException {
		phone.stop();
	}

	/**
	 * Three presses of 5 lead from the unlocked title to the menu, state 3.
	 */
	private void toMenu() throws InterruptedException {
		phone = Phone.unlocked();
		phone.press('5', '5', '5');
		assertEquals(3, phone.canvas.state);
	}

	/**
	 * On the menu, '5' opens map select with one player, and DOWN switches to two players. The
	 * second '5' starts loading, and framesUntil then paints until the match, state 4.
	 */
	private void toMatch(boolean twoPlayers) throws InterruptedException {
		toMenu();
		phone.press('5');
		if (twoPlayers)
			phone.press(DOWN);
		phone.press('5');
		assertTrue(phone.framesUntil(4));
	}

	@Test
	public void savedUnlockSurvivesARestartAndTheTitleGoesThroughTheLogoToTheMenu() throws InterruptedException {
		phone = new Phone("file");
		phone.pause();
		// Saving level 0 relocks the file store, so the paid unlock below starts from the title as
		// on a first install.
		phone.canvas.saveLevel = 0;
		phone.canvas.saveLevel();
		phone.canvas.loadSaveLevel(); // locked again, whatever an earlier test kept
		Connection.setPaid(true);
		phone.press('5');
		phone.canvas.tick = 15;
		phone.frames(1);
		Phone.await(() -> phone.canvas.state == 3);
		Connection.setPaid(false);
		phone.stop();

		// A fresh start on the same file store must read the saved unlock. The title key then
		// gives state 2, which holds for 50 frames and yields the menu on the 51st.
		phone = new Phone("file");
		phone.pause();
		assertFalse(phone.canvas.locked);
		phone.press('1');
		assertEquals(2, phone.canvas.state);
		phone.frames(50);
		assertEquals(2, phone.canvas.state);
		phone.frames(1);
		assertEquals(3, phone.canvas.state);
	}

	@Test
	public void menuItemsReachTheirScreensAndContinueNeedsASave() throws InterruptedException {
		toMenu();
		phone.press(SELECT);
		assertEquals(11, phone.canvas.state);
		phone.press(RIGHT_SOFT, RIGHT, LEFT_SOFT);
		assertEquals(3, phone.canvas.state);
		phone.press(RIGHT, '5');
		assertEquals(7, phone.canvas.state);
		phone.press(RIGHT_SOFT, RIGHT, '5');
		assertEquals(6, phone.canvas.state);
	}

	@Test
	public void mapSelectPicksMapAndPlayersThenLoadsTheMatch() throws InterruptedException {
		toMenu();
		// RIGHT moves to map 1, and two LEFTs go 1 to 0 and then wrap to 2, so map select holds
		// maps 0 to 2.
		phone.press('5', RIGHT);
		assertEquals(1, GameUtil.menuSelect);
		phone.press(LEFT, LEFT);
		assertEquals(2, GameUtil.menuSelect);
		phone.press(DOWN);
		assertTrue(phone.canvas.twoPlayers);
		phone.press(UP);
		assertFalse(phone.canvas.twoPlayers);
		// Leaving map select keeps menuSelect at 2, so re-entering and selecting loads the third
		// background.
		phone.press(RIGHT_SOFT);
		assertEquals(3, phone.canvas.state);
		phone.press('5', SELECT);
		assertEquals(1, phone.canvas.state);
		assertTrue(phone.framesUntil(4));
		phone.frames(1);
		assertEquals(0x5a3c78, phone.pixel(40, 20)); // mapback3
	}

	@Test
	public void matchJumpsCatchesEggsAndEndsAtTheResult() throws InterruptedException {
		toMatch(true);
		assertEquals(Player.STARTED, phone.canvas.player.getState());
		GameUtil.animTick = 1; // no egg spawns while the test paints the frames
		Fighter one = GameUtil.fighters[0], two = GameUtil.fighters[1];
		// Jump keys act only once both fighters reach state 1, and up to 100 frames are allowed
		// for that.
		for (int i = 0; i < 100 && (one.state != 1 || two.state != 1); i++)
			phone.frames(1);
		phone.press('4');
		assertEquals(2, one.state);
		assertEquals(1, two.state);
		phone.press('6');
		assertEquals(2, two.state);
		// The egg is placed 4 pixels right of where fighter one will be after its next move. The
		// next frame's hit test then catches it, scores 10 for kind 0, and empties its slot.
		Enemy egg = new Enemy(0);
		egg.posX = one.posX + one.velX + 4;
		egg.posY = one.posY + one.velY;
		GameUtil.objects[0] = egg;
		GameUtil.objectCount = 1;
		phone.frames(1);
		assertEquals(10, one.score);
		assertEquals(null, GameUtil.objects[0]);
		assertTrue(phone.framesUntil(12));
		assertTrue(GameUtil.timeLeft <= 0);
	}

	@Test
	public void pauseOpensTheMenuAndContinueResumesTheSameMatch() throws InterruptedException {
		toMatch(false);
		phone.frames(5);
		Fighter one = GameUtil.fighters[0];
		// After resuming, one frame must lower timeLeft by exactly one, which shows the match was
		// kept and not rebuilt.
		int level = GameUtil.timeLeft;
		phone.press(LEFT_SOFT);
		assertEquals(3, phone.canvas.state);
		assertEquals(1, phone.canvas.menuIndex);
		assertNotEquals(Player.STARTED, phone.canvas.player.getState());
		phone.press('5');
		assertEquals(4, phone.canvas.state);
		assertEquals(Player.STARTED, phone.canvas.player.getState());
		phone.frames(1);
		assertSame(one, GameUtil.fighters[0]);
		assertEquals(level - 1, GameUtil.timeLeft);
	}

	@Test
	public void resultShowsTheWinnersImageAndAKeyAfter20FramesGoesToMapSelect() throws InterruptedException {
		toMatch(false);
		// Each row holds player one's score, player two's score, and the colour expected at the
		// screen centre: player one wins, player two wins, then a draw.
		int[][] scoresAndImage = { { 30, 10, 0x3c6ee6 }, { 10, 30, 0xe65a96 }, { 20, 20, 0x969696 } };
		for (int i = 0; i < 3; i++) {
			GameUtil.fighters[0].score = scoresAndImage[i][0];
			GameUtil.fighters[1].score = scoresAndImage[i][1];
			phone.canvas.setState((byte) 12);
			phone.frames(1);
			assertEquals(scoresAndImage[i][2], phone.pixel(64, 64));
		}
		// Counting from the last setState, 1 + 1 + 18 = 20 frames are painted in state 12 and the
		// key is ignored. The next key, on frame 21, opens map select.
		phone.press('5');
		phone.frames(18);
		assertEquals(12, phone.canvas.state);
		phone.press('5');
		assertEquals(11, phone.canvas.state);
	}

	@Test
	public void settingsSetTheSoundAppliedWhenAMatchStarts() throws InterruptedException {
		toMenu();
		phone.press(RIGHT, RIGHT, '5');
		assertEquals(7, phone.canvas.state);
		phone.press(RIGHT);
		assertFalse(GameUtil.soundOn);
		phone.press(LEFT);
		assertTrue(GameUtil.soundOn);
		// The menu comes back on settings, index 2, so two LEFTs reach the first item. Sound was
		// left off, so the match's player is not started.
		phone.press(RIGHT, SELECT);
		assertEquals(3, phone.canvas.state);
		phone.press(LEFT, LEFT, '5', '5');
		assertTrue(phone.framesUntil(4));
		assertNotEquals(Player.STARTED, phone.canvas.player.getState());
	}

	@Test
	public void withoutASoundPlayerTheMenuAndMapSelectStillWorkAndTheMatchStarts() throws InterruptedException {
		toMenu();
		phone.canvas.player.close();
		phone.canvas.player = null; // as when startSound fails
		phone.press('5');
		assertEquals(11, phone.canvas.state);
		phone.press('5');
		assertTrue(phone.framesUntil(4));
	}

	@Test
	public void helpReturnsToTheMenuOnAnyKey() throws InterruptedException {
		toMenu();
		phone.press(LEFT, LEFT, '5');
		assertEquals(6, phone.canvas.state);
		phone.press('#');
		assertEquals(3, phone.canvas.state);
	}

	@Test
	public void exitEndsTheMidlet() throws InterruptedException {
		toMenu();
		phone.press(LEFT, '5');
		assertTrue(phone.ended());
	}

	@Test
	public void pauseAppStopsTheLoopAndStartAppRestartsItOnTheSameCanvas() throws InterruptedException {
		phone = Phone.unlocked();
		// Phone.unlocked paused the loop, so tick does not move during 300 ms. startApp must
		// restart it on the same canvas.
		int tick = phone.canvas.tick;
		Thread.sleep(300);
		assertEquals(tick, phone.canvas.tick);
		phone.midlet.startApp();
		assertSame(phone.canvas, phone.midlet.display.getCurrent());
		Phone.await(() -> phone.canvas.tick > tick + 2);
		assertTrue(phone.canvas.tick > tick + 2);
	}

	@Test
	public void hideNotifyInAMatchGoesToTheMenuWithContinueChosen() throws InterruptedException {
		toMatch(false);
		// Losing the screen during a match acts like the pause key: the menu opens with continue
		// chosen.
		phone.canvas.hideNotify();
		assertEquals(3, phone.canvas.state);
		assertEquals(1, phone.canvas.menuIndex);
	}
}
