// Stand-in for SmartTable<T> (des.form), a View that draws a list of rows as a table on its Canvas.
// setData(rows) makes the columns from the fields of the row class (see SmartColumn: annotated
// fields by id, else every instance field with ids 0, 1, 2... in declaration order), each column
// reading its field from every row (Column.formatData). It draws a title row (column names, in the
// config's column-title style) and the cells through each column's TextDrawFormat, with the grid
// of config.tableGridFormat. Columns are as wide as their widest text plus padding and share out
// any spare width of the view. The table scrolls (drag and fling) both ways and reports it through
// canScrollVertically/Horizontally, so a refresh layout around it knows when to pull; with
// config.isFixedXSequence the title row stays at the top while the rows scroll.
package cn.seltazo.assis.des.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.seltazo.assis.des.form.annotation.SmartColumn;
import cn.seltazo.assis.des.form.data.CellInfo;
import cn.seltazo.assis.des.form.data.column.Column;
import cn.seltazo.assis.des.form.utils.DrawUtils;

public class SmartTable<T> extends View {

    private final TableConfig config;
    private final List<T> rows = new ArrayList<>();
    private final List<Column<Object>> columns = new ArrayList<>();
    private Class<?> rowClass;

    private final CellInfo<Object> cellInfo = new CellInfo<>();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cellRect = new Rect();
    private final Rect textRect = new Rect();
    private int[] colWidths = new int[0];
    /** rowTops[r]: top of row r below the title row; rowTops[rows] is the height of all rows. */
    private int[] rowTops = new int[1];
    private int titleHeight;
    private int tableWidth;
    private int tableHeight;
    private boolean dirty = true;
    private int layoutWidth = -1;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config = new TableConfig(context);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
        setVerticalScrollBarEnabled(true);
    }

    public TableConfig getConfig() {
        return config;
    }

    /** Replaces the rows and scrolls back to the top; the columns are made on the first data. */
    public void setData(List<T> data) {
        rows.clear();
        if (data != null) {
            rows.addAll(data);
        }
        makeColumns();
        scroller.forceFinished(true);
        scrollTo(0, 0);
        notifyDataChanged();
    }

    /** Adds rows after the others (isFoot) or before them, keeping the scroll position. */
    public void addData(List<T> data, boolean isFoot) {
        if (data != null) {
            if (isFoot) {
                rows.addAll(data);
            } else {
                rows.addAll(0, data);
            }
        }
        makeColumns();
        notifyDataChanged();
    }

    /** The columns, in drawing order (empty until rows of some class have been set). */
    public List<Column<?>> getColumns() {
        return Collections.<Column<?>>unmodifiableList(columns);
    }

    /** Re-reads every column from the rows and redraws, e.g. after columns were changed. */
    public void notifyDataChanged() {
        for (Column<Object> column : columns) {
            column.fillData(rows);
        }
        dirty = true;
        requestLayout();
        invalidate();
    }

    private void makeColumns() {
        Class<?> cls = null;
        for (T row : rows) {
            if (row != null) {
                cls = row.getClass();
                break;
            }
        }
        if (cls == null || cls == rowClass) {
            return;
        }
        rowClass = cls;
        columns.clear();
        List<Field> fields = new ArrayList<>();
        List<Field> annotated = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                fields.add(f);
                if (f.getAnnotation(SmartColumn.class) != null) {
                    annotated.add(f);
                }
            }
        }
        if (!annotated.isEmpty()) {
            Collections.sort(annotated, (a, b) -> Integer.compare(
                    a.getAnnotation(SmartColumn.class).id(), b.getAnnotation(SmartColumn.class).id()));
            for (Field f : annotated) {
                SmartColumn sc = f.getAnnotation(SmartColumn.class);
                columns.add(new Column<>(sc.id(), sc.name().isEmpty() ? f.getName() : sc.name(), f));
            }
        } else {
            for (int i = 0; i < fields.size(); i++) {
                columns.add(new Column<>(i, fields.get(i).getName(), fields.get(i)));
            }
        }
    }

    // ---- layout --------------------------------------------------------------------------------

    private void computeLayout(int viewWidth) {
        Paint paint = config.getPaint();
        int hp = config.horizontalPadding;
        int vp = config.verticalPadding;
        int n = columns.size();
        int count = rows.size();
        colWidths = new int[n];

        config.getColumnTitleStyle().fillPaint(paint);
        int titleText = 0;
        for (int c = 0; c < n; c++) {
            String[] lines = split(columns.get(c).getColumnName());
            colWidths[c] = DrawUtils.getMultiTextWidth(paint, lines);
            titleText = Math.max(titleText, DrawUtils.getMultiTextHeight(paint, lines));
        }
        titleHeight = n == 0 ? 0 : titleText + 2 * vp;

        rowTops = new int[count + 1];
        int[] rowHeights = new int[count];
        for (int c = 0; c < n; c++) {
            Column<Object> column = columns.get(c);
            for (int r = 0; r < count; r++) {
                colWidths[c] = Math.max(colWidths[c], column.getDrawFormat().measureWidth(column, r, config));
                rowHeights[r] = Math.max(rowHeights[r], column.getDrawFormat().measureHeight(column, r, config));
            }
        }
        for (int r = 0; r < count; r++) {
            rowTops[r + 1] = rowTops[r] + rowHeights[r] + 2 * vp;
        }
        int sum = 0;
        for (int c = 0; c < n; c++) {
            colWidths[c] += 2 * hp;
            sum += colWidths[c];
        }
        if (n > 0 && viewWidth > sum) {
            int extra = viewWidth - sum;
            for (int c = 0; c < n; c++) {
                colWidths[c] += extra / n;
            }
            colWidths[n - 1] += extra % n;
            sum = viewWidth;
        }
        tableWidth = sum;
        tableHeight = titleHeight + rowTops[count];
        layoutWidth = viewWidth;
        dirty = false;
    }

    private void ensureLayout() {
        if (dirty || layoutWidth != getWidth()) {
            computeLayout(getWidth());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        computeLayout(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0);
        setMeasuredDimension(resolveSize(tableWidth, widthMeasureSpec), resolveSize(tableHeight, heightMeasureSpec));
        dirty = true;
    }

    private int maxScrollX() {
        return Math.max(0, tableWidth - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, tableHeight - getHeight());
    }

    // ---- drawing -------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Formats and column titles may have changed since the last frame: measure again.
        computeLayout(getWidth());
        int sx = getScrollX();
        int sy = getScrollY();
        if (sx > maxScrollX() || sy > maxScrollY()) {
            scrollTo(Math.min(sx, maxScrollX()), Math.min(sy, maxScrollY()));
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int hp = config.horizontalPadding;
        int vp = config.verticalPadding;
        boolean fixed = config.isFixedXSequence();
        Paint paint = config.getPaint();

        canvas.save();
        if (fixed) {
            canvas.clipRect(sx, sy + titleHeight, sx + w, sy + h);
        }
        for (int r = 0; r < rows.size(); r++) {
            int top = titleHeight + rowTops[r];
            int bottom = titleHeight + rowTops[r + 1];
            if (bottom < sy || top > sy + h) {
                continue;
            }
            int x = 0;
            for (int c = 0; c < columns.size(); c++) {
                int right = x + colWidths[c];
                if (right >= sx && x <= sx + w) {
                    Column<Object> column = columns.get(c);
                    Object value = column.formatData(r);
                    cellInfo.set(column, value, value == null ? "" : String.valueOf(value), c, r);
                    cellRect.set(x, top, right, bottom);
                    textRect.set(x + hp, top + vp, right - hp, bottom - vp);
                    column.getDrawFormat().draw(canvas, textRect, cellInfo, config);
                    resetGridPaint();
                    config.getTableGridFormat().drawContentGrid(canvas, c, r, cellRect, cellInfo, gridPaint);
                }
                x = right;
            }
        }
        canvas.restore();

        int titleTop = fixed ? sy : 0;
        if (titleHeight > 0 && titleTop + titleHeight >= sy) {
            int x = 0;
            for (int c = 0; c < columns.size(); c++) {
                int right = x + colWidths[c];
                cellRect.set(x, titleTop, right, titleTop + titleHeight);
                textRect.set(x + hp, titleTop + vp, right - hp, titleTop + titleHeight - vp);
                config.getColumnTitleStyle().fillPaint(paint);
                DrawUtils.drawMultiText(canvas, paint, textRect, split(columns.get(c).getColumnName()));
                resetGridPaint();
                config.getTableGridFormat().drawColumnTitleGrid(canvas, cellRect, c, gridPaint);
                x = right;
            }
        }
    }

    private void resetGridPaint() {
        gridPaint.reset();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(config.gridColor);
        gridPaint.setStrokeWidth(config.gridWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    private static String[] split(String text) {
        return text == null ? new String[0] : text.split("\n");
    }

    // ---- scrolling -----------------------------------------------------------------------------

    @Override
    protected int computeVerticalScrollRange() {
        ensureLayout();
        return tableHeight;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        ensureLayout();
        return tableWidth;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Only one-finger drag and fling are handled here; the library's SmartTable can also zoom with
     * a pinch once zoom is turned on through its setZoom, which this stub does not do.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                if (!dragging) {
                    float dx = x - downX;
                    float dy = y - downY;
                    boolean vertical = Math.abs(dy) > Math.abs(dx);
                    if (Math.abs(vertical ? dy : dx) > touchSlop) {
                        // Only a drag the table can follow is taken from the parents; others (a
                        // pull at the top, a swipe of a pager) are left to them.
                        boolean can = vertical ? canScrollVertically(dy > 0 ? -1 : 1)
                                : canScrollHorizontally(dx > 0 ? -1 : 1);
                        if (!can) {
                            return false;
                        }
                        dragging = true;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (dragging) {
                    int nx = clamp(getScrollX() + Math.round(lastX - x), maxScrollX());
                    int ny = clamp(getScrollY() + Math.round(lastY - y), maxScrollY());
                    scrollTo(nx, ny);
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
