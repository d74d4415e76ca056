/*
 * Turns touch input into an ordered list of grid cells and draws it. A down event starts a fresh
 * pattern, move events (batched history points included) add each cell whose centre area the
 * finger passes, and up reports the finished list to the listener; cancel clears it. Cells are the
 * shared Cell instances, so list look-ups by equals match by identity. onDraw reads the list, the
 * display mode and correctMode each frame, and each state change calls invalidate to redraw.
 */
package com.talrotra.videoplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 lock pattern. A finger drawn across the dots joins them into a path, a dot jumped over
 * in a straight line included. The path shows in one colour while Correct and in another once
 * set Wrong.
 */
public class PatternView extends View {

    /**
     * A dot of the grid. of() hands out one shared instance per position.
     */
    public static class Cell {
        /**
         * Filled once in the static block; of() with a row or column outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface PatternListener {
        /** A finger went down. */
        void onPatternStart();

        /** A cell was added to the pattern being drawn. */
        void onPatternProgress(List<Cell> cells);

        /** The finger went up with at least one cell drawn. */
        void onPatternComplete(List<Cell> cells);

        /** The pattern was cleared and shows as Correct again. */
        void onPatternCorrect();
    }

    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF2E7D32;
    private static final int COLOR_WRONG = 0xFFD32F2F;

    /**
     * Cells in drawing order without duplicates; listeners get copies, never this list.
     */
    private final List<Cell> cells = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Only the value 1 changes drawing; any other value hides the path in Correct mode.
     */
    private int correctMode;
    /**
     * True from a down event until up or cancel; moves outside that span are ignored.
     */
    private boolean drawing;
    /**
     * Last touch point, used for the trailing line from the last cell to the finger.
     */
    private float fingerX;
    private float fingerY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(COLOR_DOT);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * 1 keeps the drawn path visible in Correct mode; otherwise only the dots show until Wrong.
     */
    public void setCorrectMode(int mode) {
        correctMode = mode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Empties the pattern, back in Correct mode, and tells the listener.
     */
    public void clearPattern() {
        cells.clear();
        drawing = false;
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCorrect();
        }
    }

    private float centerX(Cell cell) {
        // Centres divide the view into thirds: with a width of 300, column 1 lies at x = 150.
        return (cell.getColumn() + 0.5f) * getWidth() / 3f;
    }

    private float centerY(Cell cell) {
        return (cell.getRow() + 0.5f) * getHeight() / 3f;
    }

    /**
     * Adds the cell under (x, y) when the point lies near its centre.
     */
    private void addHit(float x, float y) {
        // Position in cell units: with a width of 300, x = 160 gives 1.6.
        float column = x * 3 / getWidth();
        float row = y * 3 / getHeight();
        // The fraction must lie within 0.3 of the middle, between 0.2 and 0.8 of the cell: 1.6
        // hits column 1, while 1.95 lies in the gap and adds nothing.
        if (column < 0 || column >= 3 || row < 0 || row >= 3
                || Math.abs(column % 1 - 0.5f) > 0.3f || Math.abs(row % 1 - 0.5f) > 0.3f) {
            return;
        }
        Cell cell = Cell.of((int) row, (int) column);
        if (cells.contains(cell)) {
            return;
        }
        if (!cells.isEmpty()) {
            Cell last = cells.get(cells.size() - 1);
            int rowStep = cell.getRow() - last.getRow();
            int columnStep = cell.getColumn() - last.getColumn();
            // Both steps even means the move skipped exactly one cell in a line, e.g. (0,0) to
            // (2,2) or (0,0) to (0,2); the middle cell is added first so the path passes through
            // it. A move of one step, or a step like (1,2), has an odd part and adds no middle.
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Cell middle = Cell.of(last.getRow() + rowStep / 2, last.getColumn() + columnStep / 2);
                if (!cells.contains(middle)) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        cells.add(cell);
        AccessibilityHelper.announce(this, "Cell added");
        if (listener != null) {
            // A copy, so a listener that keeps or changes it cannot alter the pattern.
            listener.onPatternProgress(new ArrayList<>(cells));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // Historical points are replayed before the current one so fast swipes still
                    // catch cells passed between events.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addHit(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    // An up with no cell hit reports nothing.
                    if (!cells.isEmpty() && listener != null) {
                        listener.onPatternComplete(new ArrayList<>(cells));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        // Always true, so the view keeps getting the gesture's later events.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot size follows the smaller side: 300 by 300 gives radius 10 and a stroke of 10, and
        // dots in the path are drawn at twice the radius.
        float radius = Math.min(getWidth(), getHeight()) / 30f;
        boolean pathVisible = displayMode == DisplayMode.Wrong || correctMode == 1;
        pathPaint.setColor(displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT);
        pathPaint.setStrokeWidth(radius);
        if (pathVisible) {
            for (int i = 1; i < cells.size(); i++) {
                Cell from = cells.get(i - 1);
                Cell to = cells.get(i);
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), pathPaint);
            }
            if (drawing && !cells.isEmpty()) {
                Cell last = cells.get(cells.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, pathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Cell cell = Cell.of(row, column);
                // When the path is hidden, cells in it look like any other dot.
                boolean on = pathVisible && cells.contains(cell);
                canvas.drawCircle(centerX(cell), centerY(cell), on ? radius * 2 : radius, on ? pathPaint : dotPaint);
            }
        }
    }
}
