/*
 * Checks the rules the game screens rest on, in isolation: what Fighter.checkHit does for each
 * item kind, the canvas's key-code-to-bit mapping, and the saved level that decides the lock.
 * checkHit is called directly on new fighters. The key and save tests need a live canvas, so they
 * start a Phone on an empty memory store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on: what a caught item does, the key bits, the saved unlock. */
public class RulesTest {
	private static Fighter jumping(int animOffset) {
		Fighter fighter = new Fighter(60, animOffset);
		// State 2 is the jump, the only state in which checkHit reports a hit.
		fighter.setState((byte) 2);
		return fighter;
	}

	private static Enemy itemAt(int kind, Fighter fighter) {
		Enemy item = new Enemy(kind);
		item.posX = fighter.posX;
		item.posY = fighter.posY;
		return item;
	}

	@Test
	public void checkHitActsPerItemKindOnlyWhileJumpingAndOverlapping() {
		// Kinds 0 to 4 are eggs worth 10, 15, 20, 25 and 0. Kind 4 still counts as a hit even
		// though it scores nothing.
		int[] eggScores = { 10, 15, 20, 25, 0 };
		for (int kind = 0; kind < 5; kind++) {
			Fighter fighter = jumping(0);
			assertTrue(fighter.checkHit(itemAt(kind, fighter)));
			assertEquals(eggScores[kind], fighter.score);
		}
		Fighter fighter = jumping(0);
		assertTrue(fighter.checkHit(itemAt(5, fighter)));
		assertEquals(5, fighter.state); // bubble, carried at the item's speed
		assertEquals(-4, fighter.velX);
		fighter = jumping(0);
		assertTrue(fighter.checkHit(itemAt(6, fighter)));
		assertEquals(6, fighter.state); // fire
		// A fighter's slot is animOffset / 2. For offset 2, the catcher is fighters[1] and the
		// struck player is fighters[0].
		for (int animOffset = 0; animOffset <= 2; animOffset += 2) { // lightning strikes the other player
			GameUtil.fighters[0] = jumping(0);
			GameUtil.fighters[1] = jumping(2);
			Fighter catcher = GameUtil.fighters[animOffset / 2], struck = GameUtil.fighters[1 - animOffset / 2];
			assertTrue(catcher.checkHit(itemAt(7, catcher)));
			assertEquals(2, catcher.state);
			assertEquals(7, struck.state);
		}
		fighter = new Fighter(60, 0);
		assertFalse(fighter.checkHit(itemAt(0, fighter)));
		fighter = jumping(0);
		Enemy far = itemAt(0, fighter);
		// Moved 19 + 8 = 27 pixels right, the item misses and the score stays 0.
		far.posX += 19 + 8;
		assertFalse(fighter.checkHit(far));
		assertEquals(0, fighter.score);
	}

	@Test
	public void eachKeySetsAndClearsItsOwnBit() throws InterruptedException {
		Phone phone = new Phone("memory");
		phone.pause();
		// Codes map in order to bits 0 to 19: digits 0 to 9, then LEFT, UP, RIGHT, DOWN, SELECT,
		// *, #, the two soft keys, and finally 99, which is not a key the game uses.
		int[] codes = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', -3, -1, -4, -2, -5, '*', '#', -6, -7, 99 };
		for (int bit = 0; bit < codes.length; bit++) {
			phone.canvas.clearKeys();
			phone.canvas.keyPressed(codes[bit]);
			assertEquals(1 << bit, phone.canvas.keyHeldBits);
			assertEquals(1 << bit, phone.canvas.keyPressedBits);
			phone.canvas.keyReleased(codes[bit]);
			assertEquals(0, phone.canvas.keyHeldBits);
			// A press stays consumable after the key is released, but only once.
			assertTrue(phone.canvas.consumeKey((byte) bit));
			assertFalse(phone.canvas.consumeKey((byte) bit));
		}
		phone.stop();
	}

	@Test
	public void savedLevelUnlocksOnlyFromFour() throws InterruptedException {
		Phone phone = new Phone("memory");
		phone.pause();
		GameView canvas = phone.canvas;
		canvas.loadSaveLevel();
		assertTrue(canvas.locked);
		canvas.saveLevel = 3;
		canvas.saveLevel();
		canvas.saveLevel = 0;
		canvas.loadSaveLevel();
		assertEquals(3, canvas.saveLevel);
		assertTrue(canvas.locked);
		canvas.saveLevel = 4;
		canvas.saveLevel();
		canvas.loadSaveLevel();
		assertFalse(canvas.locked);
		// Store "smk" keeps the saved level as its first byte.
		assertEquals(4, GameUtil.recordStore(true, null, "smk")[0]);
		phone.stop();
	}
}
