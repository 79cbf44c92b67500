/*
 * Draws one bitmap through a matrix and changes that matrix from touch input. The first placement
 * waits until the view has a size, so setBitmap, onSizeChanged and onDraw all try it and the
 * placed flag makes it happen once per bitmap. A press picks a mode: the delete and edit handles
 * call the listener at once, the bottom-right handle scales and rotates about the bitmap's centre,
 * and a press on the body drags; a second finger switches a drag or corner gesture to pinch. The
 * moved flag separates a tap, reported on release, from a gesture.
 */
package lorlerio.myphotovideocollage.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One sticker on a sticker layer: draws its bitmap through a matrix, and is moved, scaled, rotated
 * and deleted by touch. In edit state it shows a border and delete, edit and scale/rotate handles.
 */
public class EditableOverlayView extends View {

    /** Told when the sticker is touched, tapped, or its edit or delete handle is pressed. */
    public interface OperationListener {
        /**
         * Called on a press inside the bitmap, before any drag, and not on a handle press.
         */
        void onSelect(EditableOverlayView v);
        /**
         * Called on release only when the finger stayed within the touch slop and no handle or
         * second finger was used.
         */
        void onTap(EditableOverlayView v);
        void onEdit(EditableOverlayView v);
        void onDelete(EditableOverlayView v);
    }

    /**
     * MODE_NONE ignores moves; each other mode says how ACTION_MOVE changes the matrix.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_CORNER = 2, MODE_PINCH = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * placed means the matrix is set for the current bitmap; moved means the current gesture is
     * not a tap.
     */
    private boolean placed, inEdit, isText, moved;
    private OperationListener listener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint();
    private final float handleSize, touchSlop;
    private int mode = MODE_NONE;
    /**
     * downX/downY are used for the slop test; lastX/lastY and lastDist/lastAngle hold the previous
     * move so each move applies only its own change.
     */
    private float downX, downY, lastX, lastY, lastDist, lastAngle;

    public EditableOverlayView(Context context) {
        super(context);
        // The handle side is 24 dp, for example 48 px at density 2.
        handleSize = 24 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes a new bitmap start centred again; if the view has no size yet,
        // placeBitmap returns and a later call places it.
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Centres the bitmap at its natural size, once the view has a size. */
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        matrix.reset();
        // The bitmap is centred at scale 1, for example a 200x100 bitmap in a 1080x1080 view is
        // moved by (440, 490).
        matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /** The bitmap's corners after the matrix: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        // The points come back in the order onDraw and onTouchEvent rely on: indexes 0-1 delete,
        // 2-3 edit, 4-5 scale/rotate.
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] centre() {
        // The mapped centre is the pivot for the corner handle, so it stays put while that handle
        // scales and rotates.
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        // Placement is retried here so a bitmap set before the view had a size is centred by the
        // first draw at the latest.
        placeBitmap();
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) return;
        float[] p = corners();
        // A path through the four mapped corners follows the rotation, where an axis-aligned
        // rectangle would not.
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        path.lineTo(p[2], p[3]);
        path.lineTo(p[4], p[5]);
        path.lineTo(p[6], p[7]);
        path.close();
        canvas.drawPath(path, borderPaint);
        // Red top-left deletes, blue top-right edits and green bottom-right scales and rotates;
        // ACTION_DOWN tests the same three points.
        drawHandle(canvas, p[0], p[1], Color.RED);
        drawHandle(canvas, p[2], p[3], Color.BLUE);
        drawHandle(canvas, p[4], p[5], Color.GREEN);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        float r = handleSize / 2;
        canvas.drawRect(x - r, y - r, x + r, y + r, handlePaint);
    }

    private boolean inHandle(float x, float y, float hx, float hy) {
        float r = handleSize / 2;
        // The hit area is an axis-aligned square of handleSize around the handle point, whatever
        // the sticker's rotation.
        return new RectF(hx - r, hy - r, hx + r, hy + r).contains(x, y);
    }

    private boolean inBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, for example after a scale collapsed to zero, every
        // touch misses the body.
        if (!matrix.invert(inverse)) return false;
        float[] pt = {x, y};
        // Mapping the touch back into bitmap coordinates makes the test follow rotation and scale.
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views behind.
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The handles are tested in a fixed order, so where a small sticker's handles
                // overlap, delete wins over edit and edit over scale.
                float[] p = corners();
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (inEdit && inHandle(x, y, p[0], p[1])) {
                    mode = MODE_NONE;
                    // Setting moved keeps the release of this press from also being reported as a
                    // tap.
                    moved = true;
                    if (listener != null) listener.onDelete(this);
                    return true;
                }
                if (inEdit && inHandle(x, y, p[2], p[3])) {
                    mode = MODE_NONE;
                    moved = true;
                    if (listener != null) listener.onEdit(this);
                    return true;
                }
                if (inEdit && inHandle(x, y, p[4], p[5])) {
                    float[] c = centre();
                    // Storing the starting distance and angle from the centre makes the first move
                    // apply only the change since the press.
                    lastDist = distance(c[0], c[1], x, y);
                    lastAngle = angle(c[0], c[1], x, y);
                    mode = MODE_CORNER;
                    return true;
                }
                // Returning false on the press means this view gets no further events of the
                // gesture, so a sticker below can take it.
                if (!inBitmap(x, y)) return false;
                mode = MODE_DRAG;
                if (listener != null) listener.onSelect(this);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch starts only when a drag or corner gesture is active; after a handle press
                // or a lifted second finger the mode stays MODE_NONE.
                if (event.getPointerCount() == 2 && mode != MODE_NONE) {
                    lastDist = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // The angle is taken from pointer 1 to pointer 0, in the same order as the
                    // move case, so the difference does not jump by 180 degrees.
                    lastAngle = angle(event.getX(1), event.getY(1), event.getX(0), event.getY(0));
                    mode = MODE_PINCH;
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the press point, not the last point, so slow movement
                // still adds up to a drag.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) moved = true;
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_CORNER) {
                    float[] c = centre();
                    scaleAndRotate(distance(c[0], c[1], x, y), angle(c[0], c[1], x, y), c[0], c[1]);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
                    scaleAndRotate(distance(x0, y0, x1, y1), angle(x1, y1, x0, y0), (x0 + x1) / 2, (y0 + y1) / 2);
                }
                // The last point is updated in every mode so a drag never applies an old delta.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind keeps the sticker without a jump: no more changes this gesture.
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
                // The listener sees a tap only when moved is still false.
                if (!moved && listener != null) listener.onTap(this);
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    /** Applies the change from the last distance and angle to the new ones, about (px, py). */
    private void scaleAndRotate(float dist, float angle, float px, float py) {
        // A zero distance, with the finger on the pivot, skips scaling to avoid dividing by zero
        // or collapsing the matrix; rotation still runs. For example lastDist 100 and dist 150
        // scale by 1.5 about the pivot.
        if (lastDist > 0 && dist > 0) {
            float s = dist / lastDist;
            matrix.postScale(s, s, px, py);
        }
        // When atan2 wraps past 180 degrees the difference is near 360, for example 179 to -179
        // gives -358, which draws the same as a 2 degree turn.
        matrix.postRotate(angle - lastAngle, px, py);
        lastDist = dist;
        lastAngle = angle;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // The angle lies in -180 to 180 degrees; with y pointing down, positive angles turn
        // clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
