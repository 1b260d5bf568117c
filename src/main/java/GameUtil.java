/*
 * Holds shared static state and helpers for the game. It keeps two fighter slots and a 20-slot
 * enemy table that spawnEnemy fills and Enemy reads, plus the menu texts and animTick, which
 * GameView's loop advances and Sprite reads. It also loads images, returning null on failure,
 * draws non-negative random numbers, saves and loads a single RecordStore record, and draws jagged
 * lightning using an integer square root.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 工具类
 * 
 */
public final class GameUtil {
	public static Fighter[] fighters = new Fighter[2];
	public static boolean soundOn;
	/**
	 * Wraps over 0..119 in GameView.run; Sprite takes it modulo its frame count to pick frames.
	 */
	public static byte animTick;
	public static byte menuSelect = 0;
	public static Enemy[] objects = new Enemy[20];
	public static byte objectCount = 0;
	public static int lightningX = 0;
	public static boolean hazardActive = false;
	public static int timeLeft; // 本局剩余时间（帧）
	public static final byte[] menuIndices = { 0, 1, 2, 3, 4 };// 选择内容
	private static String[] texts = { "新游戏", "继续游戏", "游戏设置", "帮助说明", "退出", "", "", "", ".......帮助说明中的内容",
			"", "", "", "", "", "", "", "", "声音", "请稍候...", "确定", "返回", "请输入姓名：", "选择", "后退", "", "开", "关", "",
			"" };

	public final static String getText(int index) {
		return texts[index];
	}

	public final static Image loadImage(String path) // path为路径
	{
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Image :\"" + path + "\" load fail."); // 加载失败
		}

		return image;
	}

	private static Random random = new Random(); // 获取随机数

	private static int nextRandom() {// 正整数
		// Shifting left and then logically right clears the sign bit, so the result is 0..2^31-1;
		// e.g. -1 becomes 0x7FFFFFFF.
		return random.nextInt() << 1 >>> 1;
	}

	public static int randomRange(int min, int max) {
		int value = nextRandom();
		// Both ends are inclusive: randomRange(-10, 10) takes the value modulo 21 and adds -10,
		// giving -10..10.
		return value % (max - min + 1) + min;
	}

	public static void log(String message) {
		System.out.println(message);
	}

	/**
	 * To save (loadData false), it deletes the store, recreates it and adds data as record 1. To
	 * load, it returns record 1, or null if the store is empty. Null data on save returns null at
	 * once, and every RecordStore exception is swallowed, so callers only ever see null on
	 * failure.
	 */
	public final static byte[] recordStore(boolean loadData, byte[] data, String storeName) {
		byte[] result = (byte[]) null;
		if (data == null && !loadData)
			return null;
		if (!loadData)
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception e) {
			}
		try {
			RecordStore rs;
			if ((rs = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
				if (!loadData)
					rs.addRecord(data, 0, data.length);
			} else if (loadData)
				result = rs.getRecord(1);
			else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return result;
	}

	private static int isqrt(int x) { // 平方根
		int m = 0x8000, y = 0, square = 0;
		for (int i = 0xf; i >= 0; i--) {
			int next;
			// next = (y + m) 的平方
			if ((next = square + (y << i + 1) + (m << i)) <= x) {
				y |= m;
				square = next;
			}
			m >>= 1;
		}
		return y;
	}

	public static void spawnEnemy() {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				if (hazardActive)
					objects[i] = new Enemy(nextRandom() % 5);
				else
					objects[i] = new Enemy(nextRandom() % 8);
				GameUtil.objectCount++;
				return;
			}
		}
	}

	public static void drawLightning(Graphics g, int sx, int sy, int ex, int ey) { // 闪电
		int dx = ex - sx;
		int dy = ey - sy;
		int distance = isqrt(dx * dx + dy * dy);
		// One point per 12 pixels plus both ends; a zero distance gives only the two end points,
		// so the division below never runs with distance 0.
		int[][] points = new int[distance / 12 + 2][2];
		for (int i = 1; i < points.length - 1; i++) {
			points[i][0] = sx + 12 * i * dx / distance + GameUtil.randomRange(-10, 10);// 随机闪电的方向
			points[i][1] = sy + 12 * i * dy / distance + GameUtil.randomRange(-10, 10);
		}
		points[0][0] = sx;
		points[0][1] = sy;
		points[points.length - 1][0] = ex;
		points[points.length - 1][1] = ey;
		for (int i = 0; i < points.length; i++) {// 画闪电
			if (i < points.length - 1)
				drawSegment(g, points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
		}
	}

	private static void drawSegment(Graphics g, int sx, int sy, int ex, int ey) {
		g.setColor(0xff);
		if (Math.abs(ex - sx) > Math.abs(ey - sy)) {
			// For mostly horizontal spans the blue side lines sit one pixel above and below the
			// segment, otherwise one pixel left and right, framing the white core line.
			g.drawLine(ex, ey + 1, sx, sy + 1);
			g.drawLine(ex, ey - 1, sx, sy - 1);
		} else {
			g.drawLine(ex + 1, ey, sx + 1, sy);
			g.drawLine(ex - 1, ey, sx - 1, sy);
		}
		g.setColor(0xffffff);
		g.drawLine(ex, ey, sx, sy);
	}

	public static final short mapLayerTable[][] = { { 0, 0, 2, 0, 4, 63, 6 },
			{ 0, 0, 2, 45, 4, 87, 6 }, { 0, 0, 2, 33, 4, 87, 3 } };
}
