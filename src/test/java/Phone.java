/*
 * Boots GameMIDlet in MicroEmulator's headless host and gives tests a handle on its canvas. frames
 * paints into a 176 by 208 off-screen image, press feeds key events around one painted frame, and
 * pixel reads that image back. The rms argument decides whether saves carry over from one Phone to
 * the next.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real GameMIDlet in MicroEmulator's headless host, as the phone starts it,
 * and drives its canvas one frame at a time once the frame loop is paused.
 */
final class Phone {
	final GameMIDlet midlet;
	final GameCanvas canvas;
	private final Image screen;

	/** rms is "memory" for a fresh store, or "file" for the one kept under user.home. */
	Phone(String rms) throws InterruptedException {
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "GameMIDlet" });
		GameMIDlet started = null;
		// Polls every 20 ms, at most 250 times (5 s), until the bridge reports a GameMIDlet with a
		// current displayable. If none appears, started stays null and the next lines throw a
		// NullPointerException.
		for (int i = 0; i < 250 && (started == null || started.display.getCurrent() == null); i++) {
			Thread.sleep(20);
			Object current = MIDletBridge.getCurrentMIDlet();
			started = current instanceof GameMIDlet ? (GameMIDlet) current : null;
		}
		midlet = started;
		canvas = (GameCanvas) started.display.getCurrent();
		// Painting goes to this image rather than the emulator display, so pixel sees only frames
		// the test painted.
		screen = Image.createImage(176, 208);
	}

	/** Starts the game behind the unlock: a first start saves level 4 to the kept store, a second reads it. */
	static Phone unlocked() throws InterruptedException {
		// Level 4 is the lowest saved level that unlocks. The first instance is stopped so that
		// the second reads the store when it starts.
		Phone first = new Phone("file");
		first.canvas.saveLevel = 4;
		first.canvas.saveLevel();
		first.stop();
		Phone phone = new Phone("file");
		phone.pause();
		return phone;
	}

	/** Stops the frame loop and lets its last frame end, so the test paints the frames. */
	void pause() throws InterruptedException {
		midlet.pauseApp();
		// The 200 ms gives a frame already in progress time to finish before the test paints its
		// own frames.
		Thread.sleep(200);
	}

	void stop() throws InterruptedException {
		midlet.pauseApp();
		midlet.quit();
		Thread.sleep(100);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++)
			canvas.paint(screen.getGraphics());
	}

	/** Each key is pressed, held for one frame and released. */
	void press(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			canvas.keyPressed(keyCodes[i]);
			frames(1);
			canvas.keyReleased(keyCodes[i]);
		}
	}

	/** Paints frames until the canvas is in the state; false when 1000 frames pass first. */
	boolean framesUntil(int state) {
		for (int i = 0; i < 1000 && canvas.state != state; i++)
			frames(1);
		return canvas.state == state;
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off, so results compare with plain 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}

	boolean ended() {
		// Once the MIDlet has quit, the bridge holds no context for it.
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Waits up to 10 s for the running game to meet the condition. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The wait is 500 polls of 20 ms. On timeout it returns silently, so callers must assert
		// the condition themselves afterwards.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
	}
}
