import com.nokia.mid.ui.FullCanvas;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// 音乐播放画布抽象类，支持MIDI音乐加载与循环播放
public abstract class MusicCanvas extends FullCanvas {
    // 初始化MIDI播放器并加载音乐资源
    public final void startSound() {
        try {
            // 读取游戏音频资源，创建播放器，并预加载
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/sound.mid"), "audio/midi");
            this.player.realize();
            this.player.prefetch();
        } catch (Exception e) {
            System.out.println("sound create fail");
        }
    }
    // 循环播放音乐
    public final void playLoop() {
        // A track already playing is not restarted. player stays null
        // when startSound failed, and then nothing plays.
        if (player != null && player.getState() != Player.STARTED) {
            try {
                // A loop count of -1 repeats without end.
                this.player.setLoopCount(-1);
                this.player.start();
            } catch (MediaException e) {}
        }
    }

    // 音乐播放器对象
    public Player player = null;
}
