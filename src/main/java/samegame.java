/*
 * Plays a same-colour tile game as a Processing sketch. The grid is 16 by 8 cells of random
 * colours 1 to 5, where hovering highlights the connected group under the mouse and clicking a
 * highlighted group removes it. The inner Game class owns the grid (0 is empty, a negative value
 * is a highlighted tile of that colour) and draws it with the sketch's drawing calls and cell
 * size. Each frame, draw either recomputes the hover highlight and its possible points or, while
 * clearing, runs one gravity pass and erases one highlighted tile, adding the points once none
 * remain.
 */
import processing.core.PApplet;
import processing.core.PFont;

public class samegame extends PApplet {

    //Same game

    class Game {
        /**
         * Palette indexed by the absolute tile value, so a highlighted tile keeps its colour;
         * index 0 is black for empty cells.
         */
        int bc[];
        int pf[][];
        final int pfx;
        final int pfy;
        /**
         * Number of columns that resetArea, selectArea, compact and clearArea scan; newGame sets
         * it back to pfx.
         */
        int pfx0;
        int pts;
        /**
         * Negative value of the group being removed, set by clearArea when x >= 0 and reused by
         * later calls that pass -1.
         */
        int clear;
        int tiles;

        /**
         * Blanks the cell to black, then draws a full square for a plain tile, a half-size inner
         * square for a highlighted one, and nothing for an empty cell.
         */
        public void pfe(int x, int y) {
            int t = pf[x][y];
            int c = bc[abs(t)];
            stroke(0);
            fill(0);
            rect(11 + x * cs, 11 + y * cs, cs - 2, cs - 2);
            stroke(c);
            fill(c);
            if (t < 0) {
                rect(20 + x * cs, 20 + y * cs, cs / 2, cs / 2);
            } else if (t > 0) {
                rect(12 + x * cs, 12 + y * cs, cs - 4, cs - 4);
            }
        }

        public boolean selected(int x, int y) {
            if (pf[x][y] < 0) {
                return true;
            } else {
                return false;
            }
        }

        public void resetArea() {
            int x;
            int y;
            for (x = 0; x < pfx0; x++) {
                for (y = 0; y < pfy; y++) {
                    pf[x][y] = abs(pf[x][y]);
                }
            }
        }

        /**
         * Flood fill that scans row y right and then left over cells equal to t, negating each so
         * it is not counted twice, and recurses up and down from every scanned cell. It returns
         * the group size, or 0 on an empty cell; three reds in a row with one red above the middle
         * returns 4. draw calls resetArea first so t is positive.
         */
        public int selectArea(int x, int y) {
            int t = pf[x][y];
            int cx, cy, i = 0;
            if (t == 0) {
                return i;
            }
            cy = y;
            for (cx = x; (cx < pfx0) && (pf[cx][cy] == t); cx++) {
                i++;
                pf[cx][cy] = -t;

                if (cy > 0) {
                    if (pf[cx][cy - 1] == t) {
                        i += selectArea(cx, cy - 1);
                    }
                }
                if (cy < (pfy - 1)) {
                    if (pf[cx][cy + 1] == t) {
                        i += selectArea(cx, cy + 1);
                    }
                }
            }
            // Starts at x - 1 because the first loop already marked x.
            for (cx = x - 1; (cx >= 0) && (pf[cx][cy] == t); cx--) {
                i++;
                pf[cx][cy] = -t;
                if (cy > 0) {
                    if (pf[cx][cy - 1] == t) {
                        i += selectArea(cx, cy - 1);
                    }
                }
                if (cy < (pfy - 1)) {
                    if (pf[cx][cy + 1] == t) {
                        i += selectArea(cx, cy + 1);
                    }
                }
            }
            return i;
        }

        /**
         * Gravity step: scanning each column bottom-up, every tile directly above a gap drops one
         * row, so a gap rises one row per call and clearing calls this once per frame to animate
         * the fall.
         */
        public boolean compact() {
            int cx, cy;
            for (cx = 0; cx < pfx0; cx++) {
                int t = 0;
                for (cy = (pfy - 1); cy > 0; cy--) {
                    if (pf[cx][cy] == 0) {
                        if (pf[cx][cy - 1] != 0) {
                            pf[cx][cy] = pf[cx][cy - 1];
                            pf[cx][cy - 1] = 0;
                        } else {
                            // Counts empty cells with an empty cell above; the count reaches pfy -
                            // 1 only when the whole column is empty.
                            t++;
                        }
                    }
                }
                // An empty column takes the next column's tiles; the loop then reaches that
                // emptied column, so every column to its right moves left by one in the same pass.
                if ((t == (pfy - 1)) && (cx < (pfx0 - 1))) {
                    for (cy = 0; cy < pfy; cy++) {
                        tiles--;
                        pf[cx][cy] = pf[cx + 1][cy];
                        pf[cx + 1][cy] = 0;
                    }
                    if (cx == pfx0 - 1) {
                        pfx0--;
                    }
                }
            }
            return false;
        }

        /**
         * Zeroes only the first cell, in column order, that equals clear, so each call removes one
         * tile; it returns false once none remain, which ends clearing.
         */
        public boolean clearArea(int x, int y) {
            int cx, cy;
            if (x >= 0) {
                clear = pf[x][y];
            }
            for (cx = 0; cx < pfx0; cx++) {
                for (cy = 0; cy < pfy; cy++) {
                    if (pf[cx][cy] == clear) {
                        pf[cx][cy] = 0;
                        return true;
                    }
                }
            }
            return false;
        }

        public void redraw() {
            int i, j;
            // Draws all pfx columns, not just pfx0.
            for (i = 0; i < pfx; i++) {
                for (j = 0; j < pfy; j++) {
                    pfe(i, j);
                }
            }
        }

        public void newGame() {
            int i, j;
            // score belongs to the sketch, so a new game also resets the shown score.
            score = 0;
            pfx0 = pfx;
            tiles = pfx * pfy;
            for (i = 0; i < pfx; i++) {
                for (j = 0; j < pfy; j++) {
                    // random(5) gives a float below 5 that truncates to 0 through 4, so tiles are
                    // 1 through 5, matching palette entries 1 through 5.
                    pf[i][j] = 1 + PApplet.parseInt(random(5));
                }
            }
        }

        Game(int x, int y) {
            pfx = pfx0 = x;
            pfy = y;
            pf = new int[pfx][pfy];
            bc = new int[6];
            bc[0] = color(0, 0, 0);
            bc[1] = color(255, 0, 0);
            bc[2] = color(0, 255, 0);
            bc[3] = color(0, 0, 255);
            bc[4] = color(0, 255, 255);
            bc[5] = color(255, 0, 255);
            clear = 0;
            newGame();
        }

        /**
         * Prints the grid to the console one row per line, with highlighted tiles shown as
         * negative values.
         */
        public void dump() {
            int x, y;
            for (y = 0; y < pfy; y++) {
                for (x = 0; x < pfx; x++) {
                    print(pf[x][y] + " ");
                }
                println("");
            }
        }

    };

    final int white = color(255, 255, 255);
    final int gray = color(128, 128, 128);
    /**
     * Grid size in cells; with 40-pixel cells and a 10-pixel margin the window is 16 * 40 + 20 =
     * 660 by 8 * 40 + 80 = 400.
     */
    final int pfx = 16;
    final int pfy = 8;
    final int cs = 40;
    final int ppx = 120;
    final int ppy = 370;
    final int scorex = ppx;
    final int scorey = 350;
    final int hscorex = 400;
    final int hscorey = 350;

    Game game;
    static int hs = 0;
    boolean clearing = false;
    PFont font;
    /**
     * Points last shown as Possible; draw leaves it unchanged while clearing, so it is the amount
     * added to score when the clear ends.
     */
    int lp = -1;
    int score;

    public void setup() {
        size(pfx * cs + 20, pfy * cs + 80);
        background(0);
        frameRate(60);
        stroke(gray);
        noFill();
        font = loadFont("Tahoma-12.vlw");
        textFont(font, 12);
        rect(10, 10, pfx * cs, pfy * cs);
        fill(white);
        text("Score:", scorex - 80, scorey);
        fill(255, 0, 0);
        text("HScore:", hscorex - 80, hscorey);
        text(hs, hscorex, hscorey);
        fill(gray);
        text("Possible:", ppx - 80, ppy);
        game = new Game(pfx, pfy);
    }

    public void mousePressed() {
        // si todavia esta borrando ignorar
        if (clearing) {
            return;
        }

        // A click inside the field's x range but above or below the field falls through to start a
        // new game.
        if ((mouseX >= 10) && (mouseX <= (pfx * cs + 10))) {
            if ((mouseY >= 10) && (mouseY <= (pfy * cs + 10))) {
                int x = (mouseX - 10) / cs;
                int y = (mouseY - 10) / cs;
                // the outer border pixel maps one cell past the playfield
                if (x < pfx && y < pfy && game.selected(x, y)) {
                    clearing = game.clearArea(x, y);
                }
                return;
            }
            game.newGame();
            drawScore();
        }
    }

    public void draw() {
        if (!clearing) { // Si el juego no esta borrando nada
            int x = (mouseX - 10) / cs;
            int y = (mouseY - 10) / cs;
            if ((mouseX > 10) && (mouseY > 10) && (x >= 0) && (x < pfx) && (y >= 0) && (y < pfy)) {
                // Empty branch keeps the current highlight instead of redoing the flood fill every
                // frame.
                if (game.selected(x, y)) {

                } else {
                    game.resetArea();
                    int i = game.selectArea(x, y);
                    if (i == 1) {
                        game.resetArea();
                    } else {
                        int k = 0;
                        // Points are (i - 2) squared: a group of 5 gives 9, a group of 2 gives 0.
                        if (i > 2) {
                            k = (i - 2) * (i - 2);
                        }
                        // Repaints the Possible value only when it changes.
                        if (k != lp) {
                            fill(0);
                            stroke(0);
                            // Negative height draws the black box upward from the text baseline,
                            // covering the old number.
                            rect(ppx, ppy, 30, -15);
                            fill(white);
                            stroke(white);
                            text(k, ppx, ppy);
                            lp = k;
                        }
                    }
                }
            } else {
                game.resetArea();
            }
        } else { // Si el juego esta borrando
            // Drops tiles before removing the next one, so the removal and the fall animate
            // together.
            game.compact(); // Compacta el mapa
            clearing = game.clearArea(-1, -1); // Borra algo

            if (!clearing) { // Si termino de borrar todos los bloques posibles
                score += lp;
                drawScore(); // Actualiza el Score
            }
            // Waits 25 ms per frame to slow the removal animation.
            delay(25);
        }
        game.redraw();
    }

    public void drawScore() {
        fill(0);
        stroke(0);
        // Blanks the old number before writing the new score.
        rect(scorex, scorey, cs, -15);
        fill(white);
        stroke(white);
        text(score, scorex, scorey);

        if (score > hs) { // Si el jugador supera en puntos a la HScore
            hs = score;
            drawHScore(); // Actualiza la hscore
        }
    }

    public void drawHScore() {
        fill(0);
        stroke(0);
        rect(hscorex, hscorey, cs, -15);
        fill(255, 0, 0);
        text(hs, hscorex, hscorey);
    }

    static public void main(String[] args) {
        // Starts the sketch by class name, passing a background-colour option.
        PApplet.main(new String[] { "--bgcolor=#d4d0c8", "samegame" });
    }
}
