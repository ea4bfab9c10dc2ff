import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements CommandListener {
    private static final int MENU_SONG = 0;

    // The state that GameStorage saves and loads; slotValues has one row per slot.
    boolean resumeFlag;
    int savedLevel;
    int savedScore;
    int savedLives;
    boolean[] slotActive = new boolean[3];
    int[][] slotValues = new int[3][4];

    final Command exitCommand = new Command("Exit", Command.EXIT, 1);

    GameScreen() {
        addCommand(exitCommand);
        setCommandListener(this);
    }

    static void log(String message) {
        System.out.println(message);
    }

    protected void showNotify() {
        GameMidlet.soundPlayer.play(MENU_SONG);
    }

    protected void hideNotify() {
        GameMidlet.soundPlayer.stopAll();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void commandAction(Command c, Displayable d) {
        GameMidlet.quit();
    }
}
