/*
 * Models one competitor as a small state machine: 1 roams the ground, 2 jumps, 3 slides back after
 * landing, 4 walks in from the side, 5 is carried off, 6 is flung and 7 is struck by lightning.
 * setState sets each state's entry velocities and timer, update moves the fighter once per tick,
 * and draw picks a frame and can itself advance a state; GameCanvas calls update before draw each
 * frame. checkHit counts only while jumping and turns a touched enemy into score or a state
 * change, sharing animTick, hazardActive, lightningX and fighters through GameUtil.
 */
import javax.microedition.lcdui.Graphics;

public final class Fighter {
    // 构造函数，初始化战斗者位置、动画偏移和状态
    public Fighter(int x, int animOffset) {
        this.animOffset = (byte) animOffset;
        this.posX = x;
        this.posY = 110;
        // setState(4) also puts posY at 110 and velX at 4, so every fighter starts by walking
        // right along the ground line.
        setState((byte) 4);
        // Used as half-extents: checkHit adds these to the enemy's values and compares position
        // distances against the sums.
        this.hitWidth = 19;
        this.hitHeight = 19;
        this.score = 0;
    }
    // 绘制战斗者，根据状态和动画帧渲染
    public final void draw(Graphics g, Sprite spr) {
        switch (this.state) {
            case 1:
            case 4:
            case 6: {
                // animOffset shifts the walk cycle; with animTick 5 and animOffset 2 the frame is (5+2)%4
                // = 3.
                spr.drawFrame((GameUtil.animTick + this.animOffset) % 4, g, this.posX, this.posY, false); break;
            }
            case 2: {
                // Rising (velY <= 0) shows frame 1 and breaks early, so only the falling branch
                // reaches the landing check below.
                if (this.velY <= 0) { spr.drawFrame(1, g, this.posX, this.posY, false); break; } else { spr.drawFrame(2, g, this.posX, this.posY, false); }
                // The jump ends here, not in update. From velY -36 with gravity 6, after 13
                // updates posY is back at 110 and velY is 42, the first value above peakVel, so
                // the fighter enters state 3.
                if (this.velY > this.peakVel) setState((byte) 3);
                break;
            }
            case 3: {
                // After entering state 3 the timer reads 7 to 4 with frame 0, then 3 to 1 with
                // frame 3; update switches to state 1 when it hits 0, before the next draw.
                if (this.timer <= 3) {  spr.drawFrame(3, g, this.posX, this.posY, false); break; }
                spr.drawFrame(0, g, this.posX, this.posY, false); break;
            }
            case 5: {
                spr.drawFrame(0, g, this.posX, this.posY, false); break;
            }
            case 7: {
                // A grounded fighter whose timer has run out shows a still frame. Otherwise the
                // sprite animates and the timer is counted down here, because update waits for
                // timer 0 before moving the fighter.
                if (this.posY >= 110 && this.timer <= 0) {
                    spr.drawFrame(0, g, this.posX, this.posY, false);
                } else {
                    spr.drawAnimated(g, this.posX, this.posY, false);
                    if (this.timer > 0) this.timer--;
                }
                break;
            }
        }
    }
    // 更新战斗者状态、运动与动画
    public final void update() {
        switch (this.state) {
            case 1: {
                this.posX += this.velX;
                this.timer--;
                // Edges of the roaming band: past 100 a fresh velocity from randomRange(-4,0)
                // turns it back, and below 30 randomRange(0,4) does. Inside the band a new random
                // velocity is picked each time timer runs out.
                if (this.posX > 100) {
                    this.timer = GameUtil.randomRange(10,20);
                    this.velX = GameUtil.randomRange(-4,0);
                } else if (this.posX < 30) {
                    this.timer = GameUtil.randomRange(10,20);
                    this.velX = GameUtil.randomRange(0,4);
                } else if (this.timer <= 0) {
                    this.timer = GameUtil.randomRange(10,20);
                    this.velX = GameUtil.randomRange(-4,4);
                } break;
            }
            case 2: {
                this.posX += this.velX;
                // Position moves before velocity changes, so the first step rises the full 36 px.
                this.posY += this.velY;
                this.velY+=this.gravity; break;
            }
            case 3: {
                this.posX += this.velX;
                if (--this.timer <= 0) setState((byte) 1); break;
            }
            case 4: {
                this.posX += this.velX;
                // From the starting x of -80 at 4 px per tick, the fighter reaches state 1 after
                // 31 updates, at x 44.
                if (this.posX > 40 && this.posX < 100) setState((byte) 1); break;
            }
            case 5: {
                this.posX += this.velX;
                this.posY += (GameUtil.animTick/2)%2 == 0 ? 2 : -2;
                // When a bubble carries the fighter off the left edge, it re-enters through state
                // 4 and hazardActive is cleared.
                if (this.posX < -20) { setState((byte) 4); GameUtil.hazardActive = false; } break;
            }
            case 6: {
                if (this.posY < 110) {
                    this.posY += this.velY;
                    this.velY += this.gravity;
                    // Landing clamps to the ground line and starts a rightward slide of 7 px per
                    // tick.
                    if (this.posY >= 110) { this.posY = 110; this.velX = 7; }
                } else {
                    this.posX += this.velX;
                    // state is assigned directly instead of through setState, so velX stays -5 and
                    // posY is left alone. The fighter then walks back left until it is between 40
                    // and 100.
                    if (this.posX > 148) { this.state = 4; this.velX = -5; GameUtil.hazardActive = false; }
                } break;
            }
            case 7: {
                // Nothing moves while timer is above 0; draw counts it down from 4.
                if (this.timer <= 0) {
                    if (this.posY < 110) {
                        this.posY += this.velY;
                        this.velY += this.gravity;
                        if (this.posY >= 110) this.posY = 110;
                    } else {
                        this.posX += this.velX;
                        if (this.posX < -20) { setState((byte) 4); GameUtil.hazardActive = false; }
                    }
                } break;
            }
        }
    }
    // 设置战斗者状态并初始化相关参数
    public final void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 1: {
                this.timer = GameUtil.randomRange(10,20 );
                this.velX = GameUtil.randomRange(0,4); break;
            }
            case 2: {
                // Aims the landing near x 88. The formula takes the jump as peakVel/gravity*2 = 12
                // ticks, so from posX 40 velX is (88-40)/12 = 4. Integer division truncates, and a
                // fighter right of 88 jumps leftward.
                this.velX = (5*16+8 - this.posX)/(this.peakVel/this.gravity*2);
                this.velY = -this.peakVel; break;
            }
            case 3: {
                this.velX = -6;
                this.timer = 8; break;
            }
            case 4: {
                this.posY = 110;
                this.velX = 4; break;
            }
            case 6: {
                // Makes velY non-negative so the fighter falls back to the ground from wherever it
                // was hit.
                this.velY = Math.abs(this.velY); break;
            }
            case 7: {
                this.velX = -6;
                // An airborne fighter is sent downward. One already on the ground keeps its velY,
                // which state 7 does not use there.
                if (this.posY < 110) this.velY = Math.abs(this.velY);
                this.timer = 4;
                // Random x at the top of the screen where GameCanvas starts the bolt.
                GameUtil.lightningX = GameUtil.randomRange(31, 139); break;
            }
        }
    }
    // 检查与物体的碰撞并根据物体类型处理得分或状态改变
    public final boolean checkHit(Enemy enemy) {
        // Hits count only in state 2. The boxes overlap when both position distances are strictly
        // below the summed extents, for example 19 + enemy.hitWidth.
        if (this.state != 2 || Math.abs(this.posX - enemy.posX) >= this.hitWidth + enemy.hitWidth || Math.abs(this.posY - enemy.posY) >= this.hitHeight + enemy.hitHeight) return false;
        // Any overlap returns true, including enemy types with no case here such as 4, which
        // change nothing.
        switch (enemy.type) {
            case 0: {
                this.score+=10; break;
            }
            case 1: {
                this.score+=15; break;
            }
            case 2: {
                this.score+=20; break;
            }
            case 3: {
                this.score+=25; break;
            }
            case 5: {
                // State 5 has no setup case in setState, so velX is taken from the enemy afterward
                // and the fighter drifts with it.
                setState((byte) 5);
                this.velX = enemy.speed; break;
            }
            case 6: {
                setState((byte) 6); break;
            }
            case 7: {
                // Lightning strikes the opponent: animOffset 0 is player one, so fighters[1] is
                // frozen.
                if (this.animOffset == 0) {
                    GameUtil.fighters[1].setState((byte) 7); break;
                } else {
                    GameUtil.fighters[0].setState((byte) 7); break;
                }
            }
        }
        return true;
    }
    public int posX;                    // 战斗者当前X坐标
    public int posY;                    // 战斗者当前Y坐标
    public byte state;                  // 战斗者状态
    public byte animOffset;             // 动画帧偏移（0 为一号玩家）
    public int velX;                    // 水平速度
    public int velY;                    // 垂直速度
    public int hitWidth;                // 碰撞宽度
    public int hitHeight;               // 碰撞高度
    public int score;                   // 当前得分
    public int timer;                   // 状态计时器
    public int gravity = 6;             // 重力加速度
    public int peakVel = 36;            // 起跳初速度
}
