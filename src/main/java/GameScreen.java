/*
 * Shows the game's one screen: a white canvas with the string table's title centred at the top
 * and, below it, a wrapped text. Which text is wrapped depends on resumeFlag: "resume" when it is
 * set, "body" when it is not. When the screen is shown, it restores the saved state from slot "B"
 * if that slot can be loaded, then starts the menu song. When it is hidden, it stops every song,
 * sets resumeFlag and saves the state to slot "B".
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements CommandListener {
    private static final int MENU_SONG = 0;
    private static final int MARGIN = 4;

    private final StringTable strings = new StringTable();
    private final TextLayout layout = new TextLayout();

    // The state that GameStorage saves and loads; slotValues has one row per slot.
    boolean resumeFlag;
    int savedLevel;
    int savedScore;
    int savedLives;
    boolean[] slotActive = new boolean[3];
    int[][] slotValues = new int[3][4];

    /**
     * Fields are initialised in textual order, so strings already exists when this label is looked
     * up.
     */
    final Command exitCommand = new Command(strings.getString("exit"), Command.EXIT, 1);

    GameScreen() {
        // Set in the constructor, before the screen can be shown and painted with the layout.
        layout.defaultFont = Font.getDefaultFont();
        addCommand(exitCommand);
        setCommandListener(this);
    }

    static void log(String message) {
        System.out.println(message);
    }

    protected void showNotify() {
        // Loading comes before the song starts; when slot "B" was never saved, the fields keep
        // their values.
        if (GameStorage.canLoadGame("B")) {
            new GameStorage().loadGame("B");
        }
        GameMidlet.soundPlayer.play(MENU_SONG);
    }

    protected void hideNotify() {
        GameMidlet.soundPlayer.stopAll();
        // Set before saving, so the saved record and the next paint both carry the flag.
        resumeFlag = true;
        new GameStorage().saveGame("B");
    }

    protected void paint(Graphics g) {
        final int width = getWidth();
        // The title band is the font height with MARGIN above and below; for a glyph height h, the
        // body starts at h + 8.
        final int top = Fonts.bitmapFont.getHeight() + 2 * MARGIN;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, getHeight());
        g.setColor(0x000000);
        Fonts.bitmapFont.drawStringCentered(g, width, MARGIN, strings.getString("title"));
        // wrap adds to the lines of the one before unless the layout is reset
        layout.reset();
        final Vector lines = layout.wrap(strings.getString(resumeFlag ? "resume" : "body"), width);
        // The body box starts at top and spans the rest of the screen's height.
        layout.draw(lines, width, 0, top, getHeight() - top, getHeight() - top, g);
    }

    public void commandAction(Command c, Displayable d) {
        // Exit is the only command added, so any command quits.
        GameMidlet.quit();
    }
}
