/*
 * Connects the MIDlet lifecycle to one GameCanvas: startApp builds it on the first call, starts
 * its loop and shows it; pauseApp stops the loop, and destroyApp calls notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    public Display display = null;
    public final void startApp() {
        this.display = Display.getDisplay(this);
        try {
            // The canvas is built once and reused on resume, so game state is kept across a pause.
            if (this.gameCanvas == null) this.gameCanvas = new GameCanvas(this);
            this.gameCanvas.startLoop();
            this.display.setCurrent(this.gameCanvas);
        } catch (Exception e) {}
    }
    public final void pauseApp() {
        // gameCanvas stays null when startApp failed to build it.
        if (this.gameCanvas != null) this.gameCanvas.stopLoop(); // 暂停时停止游戏主循环
    }
    public final void destroyApp(boolean unconditional) {
        quit(); // 销毁 MIDlet
    }
    public final void quit() {
        this.notifyDestroyed();
    }

    // 游戏画布实例
    private GameCanvas gameCanvas = null;
}
