/*
 * Starts the sketch as samegame.main does, finds it in the AWT component tree and stops its loop,
 * then drives each test by writing colours straight into game.pf and calling the mouse handlers,
 * frame() and game methods directly. All tests share the one static sketch and board, so tests
 * that depend on the layout first overwrite every cell with board(), while dealt keeps the board
 * as first dealt. Cell (x, y) is centred at pixel (30 + 40x, 30 + 40y).
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the sketch that samegame.main starts, through its AWT mouse listener. The sketch's loop
 * is stopped, and each frame() runs draw() once on the sketch's own thread. Needs an X display.
 */
public class samegameTest {

    static samegame s;
    static int[][] dealt;

    @BeforeClass
    public static void startAsMainDoes() throws Exception {
        samegame.main(new String[0]);
        // Waits until some frame's component tree holds the sketch and at least two frames have
        // been drawn.
        while (s == null || s.frameCount < 2) {
            Thread.sleep(20);
            for (Frame f : Frame.getFrames()) {
                s = s != null ? s : find(f);
            }
        }
        s.noLoop();
        Thread.sleep(200); // a frame under way ends
        dealt = copy(s.game.pf);
    }

    /**
     * Depth-first search that returns the first samegame found, or null if the tree holds none.
     */
    static samegame find(Component c) {
        if (c instanceof samegame) {
            return (samegame) c;
        }
        samegame found = null;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found = found != null ? found : find(child);
            }
        }
        return found;
    }

    /**
     * Clones each column so that later writes to pf leave the copy unchanged.
     */
    static int[][] copy(int[][] pf) {
        return Arrays.stream(pf).map(int[]::clone).toArray(int[][]::new);
    }

    /**
     * On a stopped sketch redraw() asks for one draw; a change in frameCount shows that draw() has
     * run, and the wait never ends if it does not.
     */
    static void frame() throws InterruptedException {
        int f = s.frameCount;
        s.redraw();
        while (s.frameCount == f) {
            Thread.sleep(2);
        }
    }

    /**
     * Calls the listener directly with a left-button press, so the handler runs at once on the
     * test thread.
     */
    static void press(int x, int y) {
        s.mousePressed(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Presses the mouse on the centre of cell (x, y). */
    static void click(int x, int y) {
        press(30 + x * 40, 30 + y * 40);
    }

    /** Moves the mouse to the centre of cell (x, y) and lets draw() mark what lies under it. */
    static void hover(int x, int y) throws InterruptedException {
        s.mouseMoved(new MouseEvent(s, MouseEvent.MOUSE_MOVED, 0, 0, 30 + x * 40, 30 + y * 40, 0,
                false));
        frame();
    }

    /** Deals a board of colours 1 to 4 on which no two joined tiles share a colour. */
    static int[][] board() {
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                // Neighbours in a row differ by 1 mod 4 and in a column by 2, so no two joined
                // tiles match; (0,0) is 1, (1,0) is 2, (0,1) is 3. Colour 5 never appears, which
                // leaves it free for test groups.
                s.game.pf[x][y] = (x + 2 * y) % 4 + 1;
            }
        }
        return s.game.pf;
    }

    static long marked() {
        // The tests take a negative cell as a marked tile.
        return Arrays.stream(s.game.pf).flatMapToInt(Arrays::stream).filter(v -> v < 0).count();
    }

    @Test
    public void startDealsA16By8BoardOfFiveColours() {
        assertEquals(660, s.width);
        assertEquals(400, s.height);
        assertNotNull(s.font);
        assertEquals(16, dealt.length);
        for (int[] column : dealt) {
            assertEquals(8, column.length);
            for (int v : column) {
                assertTrue(v >= 1 && v <= 5);
            }
        }
    }

    @Test
    public void hoverMarksAGroupAndLeavesALoneTile() throws Exception {
        int[][] pf = board();
        // All five cells join through (6,6) and (6,7), and no other cell holds colour 5.
        pf[5][7] = pf[6][7] = pf[7][7] = pf[6][6] = pf[6][5] = 5; // a T of five tiles
        hover(6, 5);
        assertEquals(5L, marked());
        assertTrue(s.game.selected(5, 7) && s.game.selected(7, 7));
        assertEquals(9, s.lp); // Possible: (5 - 2)^2
        hover(0, 0);
        assertEquals(0L, marked());
    }

    @Test
    public void clickClearsTheGroupTilesFallAndTheEmptyColumnCloses() throws Exception {
        int[][] pf = board();
        // Column 1 plus (2,7) is nine joined tiles, so clearing them empties column 1 entirely.
        for (int y = 0; y < 8; y++) {
            pf[1][y] = 5;
        }
        pf[2][7] = 5; // nine tiles: 49 points
        int[][] before = copy(pf);
        s.score = 3;
        samegame.hs = 10;
        hover(1, 0);
        // Neither a lone tile nor a press outside the cells may start clearing.
        click(0, 0); // a lone tile
        press(650, 30); // the board's outer edge
        assertFalse(s.clearing);
        click(1, 0);
        assertTrue(s.clearing);
        press(100, 370); // would start a new game
        assertEquals(3, s.score);
        // The first cell of the group is already gone when the press returns.
        assertEquals(0, pf[1][0]);
        // The cap of 100 frames ends the loop even if clearing never stops.
        for (int i = 0; s.clearing && i < 100; i++) {
            frame();
        }
        // Column 2 lost its bottom tile, so its rows 0 to 6 fall to rows 1 to 7 and, with columns
        // 3 to 15, shift one column left; the last column stays empty.
        int[][] want = new int[16][8];
        want[0] = before[0];
        System.arraycopy(before[2], 0, want[1], 1, 7);
        System.arraycopy(before, 3, want, 2, 13);
        assertArrayEquals(want, s.game.pf);
        // 3 + (9 - 2)^2 = 52, which is above hs of 10, so hs follows.
        assertEquals(52, s.score);
        assertEquals(52, samegame.hs);
    }

    @Test
    public void clickBelowTheBoardDealsANewGame() throws Exception {
        int[][] pattern = copy(board());
        s.score = 7;
        s.drawScore();
        samegame.hs = 20;
        press(100, 370);
        assertEquals(0, s.score);
        assertEquals(20, samegame.hs);
        assertFalse(Arrays.deepEquals(pattern, s.game.pf));
        // Captures a strip 15 pixels high above scorey, cs pixels wide.
        int[] shown = s.get(s.scorex, s.scorey - 15, s.cs, 15).pixels;
        s.drawScore(); // the label already reads 0, so no pixel changes
        assertArrayEquals(shown, s.get(s.scorex, s.scorey - 15, s.cs, 15).pixels);
    }

    @Test
    public void dumpPrintsTheBoardRowByRow() {
        board();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            s.game.dump();
        } finally {
            System.setOut(out);
        }
        String[] rows = printed.toString().split("\n");
        assertEquals(8, rows.length);
        // Row y holds (x + 2y) % 4 + 1 for x from 0 to 15, each followed by a space.
        assertEquals("1 2 3 4 1 2 3 4 1 2 3 4 1 2 3 4 ", rows[0]);
        assertEquals("3 4 1 2 3 4 1 2 3 4 1 2 3 4 1 2 ", rows[1]);
    }

    @Test
    public void compactDropsTilesOneRowPerCallAndSlidesColumnsLeft() {
        int[][] pf = board();
        // After the first call column 0 sits one row lower, the empty column 2 is gone, columns 3
        // to 15 move left and column 15 is empty.
        pf[0][6] = pf[0][7] = 0; // a gap two rows deep
        Arrays.fill(pf[2], 0);
        int[][] before = copy(pf);
        s.game.compact();
        int[] fallen = new int[8];
        System.arraycopy(before[0], 0, fallen, 1, 6);
        assertArrayEquals(fallen, pf[0]);
        assertArrayEquals(before[3], pf[2]);
        assertArrayEquals(before[15], pf[14]);
        assertArrayEquals(new int[8], pf[15]);
        // A second call drops column 0 one more row, closing the gap.
        s.game.compact();
        System.arraycopy(before[0], 0, fallen, 2, 6);
        fallen[1] = 0;
        assertArrayEquals(fallen, pf[0]);
    }

    @Test
    public void clearAreaTakesOneCellOfTheMarkedGroupPerCall() {
        int[][] pf = board();
        pf[4][0] = pf[4][1] = -5;
        pf[9][3] = 5; // same colour, not marked
        // Here (4,0) goes first; a call with (-1, -1) takes the next marked cell and returns false
        // once none is left, and the unmarked 5 at (9,3) stays.
        assertTrue(s.game.clearArea(4, 1));
        assertEquals(0, pf[4][0]);
        assertEquals(-5, pf[4][1]);
        assertTrue(s.game.clearArea(-1, -1));
        assertEquals(0, pf[4][1]);
        assertFalse(s.game.clearArea(-1, -1));
        assertEquals(5, pf[9][3]);
    }
}
