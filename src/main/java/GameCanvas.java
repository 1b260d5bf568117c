/*
 * Runs every screen of the game from paint: the state field chooses loading, logo, menu, gameplay,
 * help, options, map select, result, title or intro, and each paint clears keyPressedBits
 * afterward. Loading spreads resource creation over steps 0 to 7, one per frame, then resets the
 * match through GameUtil statics and enters gameplay. Each gameplay frame reads keys, updates
 * fighters and then hazards, and draws scrolling background layers, fighters, hazards and HUD,
 * with the front layer drawn last when the map asks for it. When timeLeft reaches zero the
 * fighters walk off to the right, the result screen shows the winner, and any key leads to map
 * select.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameView {
    public GameCanvas(GameMIDlet MIDlet) {
        super(MIDlet);
        this.mapLayers = new Image[3];
        this.hazardSprites = new Sprite[8];
        this.walkSprites = new Sprite[2];
        this.jumpSprites = new Sprite[2];
        this.flameSprite = null;
        this.idleSprites = new Sprite[2];
        this.bigBlebSprite = null;
        this.starSprite = null;
        this.hudImages = new Image[3];
        // Per layer: [0] is the current x offset, [1] the y position, and [2] the pixels scrolled
        // per frame, where 0 means fixed.
        this.layerScroll = new int[3][3];
        this.frontLayerOnTop = false;
        this.rng = new Random();
    }
    public final void paint(Graphics g) {
        try {
            g.setFont(this.font);
            g.setClip(0, 0, 128, 128);
            switch (this.state) {
                case 1: { drawLoading(g); break; }
                case 2: { paintLogo(g);break; }
                // Music stops on the menu. The clip is reset after paintMenu, then warningImage is
                // drawn at the bottom-right corner; anchor 20 is TOP|LEFT, so its width and height
                // are subtracted.
                case 3: { if (this.player != null) this.player.stop();paintMenu(g); g.setClip(0, 0, 128, 128); if (this.warningImage != null) g.drawImage(this.warningImage, 128 - this.warningImage.getWidth(), 128 - this.warningImage.getHeight(), 20); break; }
                case 4: { drawGameplay(g); break; }
                case 6: { paintHelp(g); break; }
                case 7: { paintOptions(g); break; }
                case 11: { if (this.player != null) this.player.stop();paintSelectMap(g); break; }
                case 12: { if (this.player != null) this.player.stop();drawResult(g); break; }
                case 13: { paintTitle(g); break; }
                case 14: { paintIntro(g); break; }
                default: { GameUtil.log("state : " + this.state + " is have not."); break; }
            }
        } catch (Exception e) {} finally { this.keyPressedBits = 0; }
        // Grey bars cover whatever lies outside the 128x128 play area on larger displays.
        g.setClip(0,0,getWidth(), getHeight());
        g.setColor(0x888888);
        g.fillRect(128, 0, getWidth()-128, getHeight());
        g.fillRect(0, 128, 128, getHeight()-128);
    }
    private void loadMapImages() {
        // menuSelect 0 loads /mapback1.png, /mapmiddle1.png and /mapfront1.png.
        this.mapLayers[0] = GameUtil.loadImage(new StringBuffer("/mapback").append(GameUtil.menuSelect + 1).append(".png").toString());
        this.mapLayers[1] = GameUtil.loadImage(new StringBuffer("/mapmiddle").append(GameUtil.menuSelect + 1).append(".png").toString());
        this.mapLayers[2] = GameUtil.loadImage(new StringBuffer("/mapfront").append(GameUtil.menuSelect + 1).append(".png").toString());
    }
    public final void releaseMapImages(boolean release) {
        // Passing false leaves the images in place.
        if (!release) return;
        this.mapLayers[0] = null;
        this.mapLayers[1] = null;
        this.mapLayers[2] = null;
    }
    private static void resetMatch() {
        // Fighters start off-screen to the left, 40 px apart. Offsets 0 and 2 also put their walk
        // cycles two frames apart.
        GameUtil.fighters[0] = new Fighter(-80, 0);
        GameUtil.fighters[1] = new Fighter(-40, 2);
        // Twenty hazard slots; objectCount tracks how many are filled.
        GameUtil.objects = new Enemy[20];
        GameUtil.objectCount = 0;
        GameUtil.hazardActive = false;
        // Round length in ticks. The HUD shows timeLeft/10, so 600 reads 60.
        GameUtil.timeLeft = 600;
    }
    private void loadResources() {
        // One resource group is loaded per loading frame so the progress bar can advance between
        // loads. Steps 5 and 6 load nothing.
        switch (this.loadStep) {
            case 0: {
                this.hazardSprites[0] = new Sprite("/egg0.png", 4, 6, 6);
                this.hazardSprites[1] = new Sprite("/egg1.png", 4, 6, 6);
                this.hazardSprites[2] = new Sprite("/egg2.png", 4, 6, 6);
                this.hazardSprites[3] = new Sprite("/egg3.png", 4, 6, 6);
                this.hazardSprites[4] = new Sprite("/egg4.png", 4, 6, 6);
                this.hazardSprites[5] = new Sprite("/bleb.png", 4, 6, 5);
                this.hazardSprites[6] = new Sprite("/fire.png", 4, 5, 7);
                this.hazardSprites[7] = new Sprite("/lightning.png", 4, 7, 8);
                break;
            }
            case 1: {
                this.walkSprites[0] = new Sprite("/walk0.png", 4, 15, 15);
                this.jumpSprites[0] = new Sprite("/jump0.png", 4, 16, 16);
                this.idleSprites[0] = new Sprite("/l0.png", 2, 15, 15);
                this.idleSprites[1] = new Sprite("/l1.png", 2, 15, 15);
                break;
            }
            case 2: {
                this.walkSprites[1] = new Sprite("/walk1.png", 4, 15, 15);
                this.jumpSprites[1] = new Sprite("/jump1.png", 4, 16, 16);
                this.flameSprite = new Sprite("/fh.png", 4, 16, 22);
                break;
            }
            case 3: {
                this.bigBlebSprite = new Sprite("/bigbleb.png", 2, 16, 16);
                this.starSprite = new Sprite("/star.png", 3, 8, 4);
                this.hudImages[0] = GameUtil.loadImage("/time.png");
                this.hudImages[1] = GameUtil.loadImage("/1p.png");
                this.hudImages[2] = GameUtil.loadImage("/2p.png");
                break;
            }
            case 4: {
                loadStageData();
                break;
            }
            case 7: {
                // Step 7 marks loading as done, and the next drawLoading call starts the match.
                this.loadDone = true;
                break;
            }
            default: { break; }
        }
    }
    private void drawLoading(Graphics g) {
        // On the frame after step 7 sets loadDone, the match starts here instead of loading more.
        if (this.loadDone) {
            // loadStep returns to 0 so a later load runs every step again.
            this.loadStep = 0;
            resetMatch();
            this.hasSave = true;
            this.loadDone = false;
            // With sound off, stop is tried on player, and any failure, such as player being null,
            // is caught.
            if (GameUtil.soundOn) playLoop();
            else try {
                this.player.stop();
            } catch (Exception e) {}
            setState((byte) 4);
            return;
        } else loadResources();
        // After step 7 loads, loadStep is 8, so the last bar drawn is 80 px wide.
        this.loadStep++;
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xFFFFFF);
        g.drawString(GameUtil.getText(18), 64, 60, 0x11);
        // The bar is min(loadStep, 10) * 10 px wide, so at most 100 px starting at x 23.
        g.fillRect(23, 100, (this.loadStep > 10 ? 10 : this.loadStep)*10, 5);
    }
    private void drawResult(Graphics g) {
        // The winner image is drawn and the map images are freed only on the frame where countdown
        // is 20; later frames count down without drawing it again.
        if (this.countdown == 20) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            Image winImage = null;
            if (GameUtil.fighters[0].score > GameUtil.fighters[1].score) {
                winImage = GameUtil.loadImage("/winnan.png");
            } else if (GameUtil.fighters[1].score > GameUtil.fighters[0].score) {
                winImage = GameUtil.loadImage("/winnv.png");
            } else {
                winImage = GameUtil.loadImage("/ping.png");
            }
            g.drawImage(winImage, 64, 64, 3);
            releaseMapImages(true);
        }
        // For 20 frames no input is checked. After that the prompt shows, and any key returns to
        // map select with countdown restored to 20 for the next result.
        if (this.countdown > 0) {
            this.countdown--;
            return;
        }
        g.setColor(0xFF0000);
        g.drawString("按任意键继续", 64, 108, 0x11);
        if (this.keyPressedBits != 0) { this.countdown = 20; setState((byte) 11); }
    }
    private boolean handleInput() {
        // Returning true makes drawGameplay skip the rest of the frame.
        if (this.keyPressedBits == 0) return false;
        // menuKeys leave the match for the menu with menuIndex 1 and stop music. altKeys are
        // passed to consumeAnyKey and its result is ignored.
        if (consumeAnyKey(this.menuKeys)) {
            setState((byte) 3);
            this.menuIndex = 1;
            try {
                this.player.stop();
            } catch (Exception e) {}
            return true;
        } else consumeAnyKey(this.altKeys);
        return false;
    }
    // 加载关卡数据，初始化图层和滚动参数
    private void loadStageData() {
        // In the mapLayerTable row, [0] is 1 when the front layer is drawn over the fighters. The
        // remaining entries give y and scroll speed for each of the three layers.
        this.frontLayerOnTop = GameUtil.mapLayerTable[GameUtil.menuSelect][0] == 1;
        // x offsets start at 0 so each map's scrolling restarts from its left edge.
        this.layerScroll[0][0] = 0;
        this.layerScroll[0][1] = GameUtil.mapLayerTable[GameUtil.menuSelect][1];
        this.layerScroll[0][2] = GameUtil.mapLayerTable[GameUtil.menuSelect][2];
        this.layerScroll[1][0] = 0;
        this.layerScroll[1][1] = GameUtil.mapLayerTable[GameUtil.menuSelect][3];
        this.layerScroll[1][2] = GameUtil.mapLayerTable[GameUtil.menuSelect][4];
        this.layerScroll[2][0] = 0;
        this.layerScroll[2][1] = GameUtil.mapLayerTable[GameUtil.menuSelect][5];
        this.layerScroll[2][2] = GameUtil.mapLayerTable[GameUtil.menuSelect][6];
        loadMapImages();
    }
    // 绘制背景各层，包括主背景和前景
    private void drawBackground(Graphics g) {
        drawLayer(g,0);
        drawLayer(g,1);
        // When frontLayerOnTop is set, layer 2 is skipped here and drawn by drawGameplay after the
        // fighters and hazards.
        if (!this.frontLayerOnTop) drawLayer(g,2);
    }
    // 绘制单层背景，支持滚动与无滚动两种模式
    private void drawLayer(Graphics g, int layerIndex) {
        if (this.mapLayers[layerIndex] == null) return;
        // Speed 0 draws the layer fixed at its table position; anchor 20 is TOP|LEFT.
        if (this.layerScroll[layerIndex][2] == 0) {
            g.drawImage(this.mapLayers[layerIndex],this.layerScroll[layerIndex][0],this.layerScroll[layerIndex][1], 20);
            return;
        } else {
            // Scrolling happens while drawing, so speed is in pixels per painted frame. With speed
            // 3 the offset runs 0, -3, ... -126, then -129 is reset to 0.
            this.layerScroll[layerIndex][0] -= this.layerScroll[layerIndex][2];
            if (this.layerScroll[layerIndex][0] <= -128) this.layerScroll[layerIndex][0] = 0;
            g.drawImage(this.mapLayers[layerIndex],this.layerScroll[layerIndex][0],this.layerScroll[layerIndex][1], 20);
            // While the offset is negative, a second copy 128 px to the right fills the gap at the
            // right edge.
            if (this.layerScroll[layerIndex][0] < 0) g.drawImage(this.mapLayers[layerIndex],this.layerScroll[layerIndex][0] +128,this.layerScroll[layerIndex][1], 20);
        }
    }
    // 游戏玩法主循环：处理输入、更新逻辑、绘制所有元素
    private void drawGameplay(Graphics g) {
        if (handleInput()) return;
        updateActors(); updateEffects();
        drawBackground(g); drawActors(g); drawEffects(g);
        // The clip is reset first because drawActor narrows it for lightning bolts.
        if (this.frontLayerOnTop) { g.setClip(0, 0, 128, 128); drawLayer(g,2); }
        drawHud(g);
    }
    private void updateActors() {
        if (GameUtil.timeLeft > 0) {
            // Player one can start a jump only from state 1, so there is no jump while in the air,
            // sliding back, walking in or carried.
            if (isKeyHit((byte) 4)) {
                if (GameUtil.fighters[0].state == 1)
                    GameUtil.fighters[0].setState((byte) 2);
            }
            if (isKeyHit((byte) 6)) {
                // twoPlayers lets key 6 control the second fighter; otherwise it is driven by the
                // random jump below.
                if (this.twoPlayers) {
                    if (GameUtil.fighters[1].state == 1)
                        GameUtil.fighters[1].setState((byte) 2);
                }
            }
            if (!this.twoPlayers) {
                // The unsigned shift keeps the value non-negative, so t is 0 to 9 and the computer
                // fighter jumps on about one frame in ten while it is in state 1.
                int t = (rng.nextInt() >>> 1) % 10;
                if ((this.tick % 10) == t && GameUtil.fighters[1].state == 1) {
                    GameUtil.fighters[1].setState((byte) 2);
                }
            }
            GameUtil.timeLeft--;
            if (GameUtil.timeLeft > -30) {
                GameUtil.fighters[0].update();
                GameUtil.fighters[1].update();
            }
        } else {
            // After time runs out, both fighters move 5 px per frame whatever their state, without
            // update. Once both pass x 168 the result screen opens.
            GameUtil.fighters[0].posX += 5;
            GameUtil.fighters[1].posX += 5;
            if (GameUtil.fighters[0].posX > 168 && GameUtil.fighters[1].posX > 168) setState((byte) 12);
        }
    }
    private static void updateEffects() {
        int drawnCount = 0;
        // An object whose alive drops to 0 is freed and objectCount is decremented. drawnCount
        // counts survivors, so the scan stops once every remaining object has been seen.
        for (int i = 0; i < GameUtil.objects.length; i++) {
            if (GameUtil.objects[i] != null) {
                GameUtil.objects[i].update();
                if (GameUtil.objects[i].alive == 0) {
                    GameUtil.objects[i] = null;
                    GameUtil.objectCount--;
                } else drawnCount++;
                if (drawnCount >= GameUtil.objectCount) break;
            }
        }
        // A hazard may spawn on every tenth animTick, and none in the last 20 ticks of the round.
        if (GameUtil.animTick % 10 == 0 && GameUtil.timeLeft > 20)
            GameUtil.spawnEnemy();
    }
    private void drawActors(Graphics g) {
        // The fighter drawn second appears on top, so the higher scorer is drawn last, and on a
        // tie fighter 0 is. With scores 10 and 25, fighter 0 is drawn first, then fighter 1.
        if (GameUtil.fighters[0].score < GameUtil.fighters[1].score) {
            drawActor(g, 0);
            drawActor(g, 1);
        } else {
            drawActor(g, 1);
            drawActor(g, 0);
        }
    }
    private void drawActor(Graphics g, int val) {
        // The sprite set follows the state. State 6 uses the single flameSprite, and every other
        // set is indexed by fighter.
        switch (GameUtil.fighters[val].state) {
            case 1:
            case 4:
                GameUtil.fighters[val].draw(g, this.walkSprites[val]);
                break;
            case 2:
            case 3:
                GameUtil.fighters[val].draw(g, this.jumpSprites[val]);
                break;
            case 5:
                // The bubble is drawn first, so the fighter is drawn over it.
                this.bigBlebSprite.drawAnimated(g, GameUtil.fighters[val].posX, GameUtil.fighters[val].posY, false);
                GameUtil.fighters[val].draw(g, this.jumpSprites[val]);
                break;
            case 6:
                GameUtil.fighters[val].draw(g, this.flameSprite);
                break;
            case 7: {
                if (GameUtil.fighters[val].posY < 160 || GameUtil.fighters[val].timer > 0) GameUtil.fighters[val].draw(g, this.idleSprites[val]);
                else {
                    this.starSprite.drawAnimated(g, GameUtil.fighters[val].posX, GameUtil.fighters[val].posY, false);
                    GameUtil.fighters[val].draw(g, this.jumpSprites[val]);
                }
                if (GameUtil.fighters[val].timer > 0) {
                    // While timer is above 0 the clip spans x 30 to 139 and y 0 to posY, so the
                    // bolt from lightningX at y -2 stops at the fighter.
                    g.setClip(30, 0, 110, GameUtil.fighters[val].posY + 1);
                    GameUtil.drawLightning(g, GameUtil.lightningX, -2, GameUtil.fighters[val].posX, GameUtil.fighters[val].posY);
                    GameUtil.drawLightning(g, GameUtil.lightningX, -2, GameUtil.fighters[val].posX, GameUtil.fighters[val].posY);
                }
                break;
            }
        }
    }
    // 绘制所有特效（障碍物等）
    private void drawEffects(Graphics g) {
        int drawCount = 0;
        for (int i = 0; i < GameUtil.objects.length; i++) {
            if (GameUtil.objects[i] != null) {
                // type indexes hazardSprites, so an object's type has to be 0 to 7. Drawing stops
                // after objectCount objects.
                GameUtil.objects[i].draw(g,this.hazardSprites[GameUtil.objects[i].type] );
                if (++drawCount >= GameUtil.objectCount) break;
            }
        }
    }
    // 绘制HUD，包括时间、分数、玩家头像等
    private void drawHud(Graphics g) {
        // The clip widens to 176x208 so HUD images and text are not cut to the 128x128 area.
        g.setClip(0,0,176,208);
        // Anchors: 17 is TOP|HCENTER, 20 TOP|LEFT and 24 TOP|RIGHT, so the timer is centred at x
        // 64 and the two player images sit against the 0 and 128 px edges.
        g.drawImage(this.hudImages[0],64,0,17);
        g.drawImage(this.hudImages[1],0,0,20);
        g.drawImage(this.hudImages[2],128,0,24);
        g.setColor(0xFFFF00);
        g.drawString(String.valueOf(GameUtil.fighters[0].score), 0, 14, 20);
        g.drawString(String.valueOf(GameUtil.fighters[1].score), 128, 14, 24);
        g.setColor(0xFF0000);
        // timeLeft 437 shows 43; any value at or below 0 shows 0.
        g.drawString(String.valueOf(GameUtil.timeLeft > 0 ? GameUtil.timeLeft / 10 : 0), 64, 14, 17);
        // Player markers show above the heads for the first 70 ticks of a 600-tick round, then
        // blink on even ticks until timeLeft 500.
        if (GameUtil.timeLeft > 530) {
            g.drawImage(this.hudImages[1],GameUtil.fighters[0].posX - 8, GameUtil.fighters[0].posY-40,17);
            g.drawImage(this.hudImages[2],GameUtil.fighters[1].posX - 8, GameUtil.fighters[1].posY-40,17);
        } else if (GameUtil.timeLeft > 500 && GameUtil.animTick % 2 == 0) {
            g.drawImage(this.hudImages[1],GameUtil.fighters[0].posX-8,GameUtil.fighters[0].posY-40,17);
            g.drawImage(this.hudImages[2],GameUtil.fighters[1].posX-8,GameUtil.fighters[1].posY-40,17);
        }
    }

    public Image[] mapLayers;                       // 地图各层图片
    public Image[] hudImages;                       // HUD图片数组
    public Sprite[] hazardSprites;                  // 障碍物精灵数组
    public Sprite[] walkSprites;                    // 行走精灵数组
    public Sprite[] jumpSprites;                    // 跳跃精灵数组
    public Sprite[] idleSprites;                    // 被闪电击中时的精灵数组
    public Sprite flameSprite;                      // 火焰精灵
    public Sprite bigBlebSprite;                    // 大泡泡精灵
    public Sprite starSprite;                       // 星星精灵
    public int[][] layerScroll;                     // 图层滚动参数
    public Random rng;                              // 随机数生成器
    public boolean frontLayerOnTop;                 // 前景层是否绘制在角色之上
}
