import javax.microedition.lcdui.Graphics;

/**
 * 敌人
 * 
 */

public final class Enemy {
	public int posX;

	public int posY;

	public byte hitWidth;

	public byte hitHeight;

	public byte type;

	public byte alive;

	public byte speed;

	/**
	 * Kinds 0-4 are 8x8 and kinds 5-7 are larger. Creating a kind of 5 or more sets hazardActive,
	 * which limits new spawns to kinds 0-4.
	 */
	public Enemy(int kind) {// 类型
		type = (byte) kind;
		if (kind >= 5)
			GameUtil.hazardActive = true;
		alive = 1;
		// hitWidth is still 0 at this point, so spawn x is 128.
		posX = 128 + hitWidth;
		posY = GameUtil.randomRange(30, 90);
		speed = -4;
		switch (this.type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			hitWidth = 8;
			hitHeight = 8;
			return;
		case 5:
			hitWidth = 11;
			hitHeight = 8;
			return;
		case 6:
			hitWidth = 8;
			hitHeight = 11;
			return;
		case 7:
			hitWidth = 11;
			hitHeight = 11;
			return;
		}
	}

	public final void draw(Graphics g, Sprite s) {
		s.drawAnimated(g, posX, posY, false);
	}

	public final void update() {
		posX += speed;
		if (checkCollision()) {
			alive = 0;
			return;
		} else {
			// Only leaving off the left edge clears hazardActive.
			if (posX < -8) {
				alive = 0;
				if (type >= 5)
					GameUtil.hazardActive = false;
				return;
			}
		}
	}

	private boolean checkCollision() {
		for (int i = 0; i < 2; i++) {
			// Both fighter slots must be filled before any enemy updates.
			if (GameUtil.fighters[i].checkHit(this)) {
				alive = 0;
				return true;
			}
		}

		return false;
	}
};
