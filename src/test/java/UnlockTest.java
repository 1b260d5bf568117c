/*
 * Runs the locked start and the SMS unlock against the stub gateway with the game's own loop
 * running, so tests wait with Phone.await instead of painting. The stub's sent list and paid flag
 * are static, so each test clears the list before it starts and resets the flag after it ends. The
 * memory store starts empty, so the game begins locked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Jobs 1 and 3: the start on the locked title, and the SMS unlock, with the frame loop running. */
public class UnlockTest {
	private Phone phone;

	@Before
	public void start() throws InterruptedException {
		Connection.sent.removeAllElements();
		phone = new Phone("memory");
	}

	@After
	public void stop() throws InterruptedException {
		Connection.setPaid(false);
		phone.stop();
	}

	/** A key on the title opens the unlock notice; the frame loop then runs on from its tick 0. */
	private void pressOnTitle() throws InterruptedException {
		phone.pause();
		phone.press(53);
		assertEquals(14, phone.canvas.state);
		// The loop was paused only for the key press and restarts here, so the unlock runs on its
		// own.
		phone.midlet.startApp();
	}

	@Test
	public void startShowsTheLockedTitleWithItsMidiPlayer() throws InterruptedException {
		phone.pause();
		phone.frames(1);
		assertEquals(13, phone.canvas.state);
		assertTrue(phone.canvas.locked);
		assertNotNull(phone.canvas.player);
		assertEquals(0xc80000, phone.pixel(127, 127)); // the lock badge, zifei0
	}

	@Test
	public void paidUnlockSendsFourMessagesSavesEachAndOpensTheMenu() throws Exception {
		// The resource is read as two text lines, the expected number and the message text.
		BufferedReader settings = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/h.png")));
		String number = settings.readLine(), text = settings.readLine();
		Connection.setPaid(true);
		pressOnTitle();
		Phone.await(() -> phone.canvas.state == 3);
		assertEquals(3, phone.canvas.state);
		assertEquals(4, Connection.sent.size());
		for (int level = 1; level <= 4; level++)
			assertArrayEquals(new String[] { "sms://" + number, text + level }, (String[]) Connection.sent.elementAt(level - 1));
		assertArrayEquals(new byte[] { 4 }, GameUtil.recordStore(true, null, "smk"));
	}

	@Test
	public void unpaidUnlockRelocksAndGoesBackToTheTitle() throws InterruptedException {
		pressOnTitle();
		// Unpaid, the first send is refused, so nothing is recorded and the store is never
		// written. The game relocks and returns to the title.
		Phone.await(() -> phone.canvas.state == 13);
		assertEquals(13, phone.canvas.state);
		assertTrue(phone.canvas.locked);
		assertEquals(0, Connection.sent.size());
		assertNull(GameUtil.recordStore(true, null, "smk"));
	}

	@Test
	public void rightSoftKeyQuitsBeforeAnyMessageIsSent() throws InterruptedException {
		Connection.setPaid(true);
		phone.pause();
		// The right soft key on the unlock notice must quit before any send.
		phone.press(53, -7);
		Phone.await(phone::ended);
		assertTrue(phone.ended());
		assertEquals(0, Connection.sent.size());
	}
}
