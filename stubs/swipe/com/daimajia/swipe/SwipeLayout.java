package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for SwipeLayout of the com.daimajia.swipe library (no registry here serves it), with
 * the members this app calls. A FrameLayout whose last child is the surface and whose other
 * children are bottom views, each on the edge its layout_gravity names (start/left or end/right)
 * or the one addDrag gives: a horizontal drag past half a bottom view's width opens that edge and
 * uncovers the bottom view; a shorter one slides back.
 */
public class SwipeLayout extends FrameLayout {
    public enum DragEdge {Left, Right}

    public enum ShowMode {LayDown, PullOut}

    private final Map<DragEdge, View> drags = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX, downY, downOffset;
    private Runnable onOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() - 1; i++) {
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) getChildAt(i).getLayoutParams()).gravity,
                    getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                addDrag(gravity == Gravity.LEFT ? DragEdge.Left : DragEdge.Right, getChildAt(i));
            }
        }
    }

    /** Lets a drag towards that edge uncover the bottom view. */
    public void addDrag(DragEdge edge, View bottomView) {
        drags.put(edge, bottomView);
        slide(getSurfaceView().getTranslationX(), false);
    }

    /** LayDown: the bottom views stay in place under the surface; PullOut: they slide in with it. */
    public void setShowMode(ShowMode mode) {
        showMode = mode;
        slide(getSurfaceView().getTranslationX(), false);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    public void close(boolean smooth) {
        slide(0, smooth);
    }

    /** Told when a drag opens an edge (the adapters' item manager closes the other rows then). */
    public void setOnOpenListener(Runnable listener) {
        onOpen = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || super.onTouchEvent(event);
    }

    private boolean track(MotionEvent event) {
        if (!swipeEnabled || !isEnabled() || drags.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    slide(Math.max(-width(DragEdge.Right), Math.min(width(DragEdge.Left), downOffset + dx)), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float offset = getSurfaceView().getTranslationX();
                    DragEdge edge = offset > 0 ? DragEdge.Left : DragEdge.Right;
                    boolean open = offset != 0 && Math.abs(offset) > width(edge) / 2f;
                    slide(open ? (edge == DragEdge.Left ? width(edge) : -width(edge)) : 0, true);
                    if (open && onOpen != null) {
                        onOpen.run();
                    }
                }
                dragging = false;
                break;
        }
        return true;
    }

    private int width(DragEdge edge) {
        View bottom = drags.get(edge);
        return bottom == null ? 0 : bottom.getWidth();
    }

    private void slide(float offset, boolean smooth) {
        move(getSurfaceView(), offset, smooth);
        for (Map.Entry<DragEdge, View> drag : drags.entrySet()) {
            float pulled = drag.getKey() == DragEdge.Left ? offset - width(DragEdge.Left) : offset + width(DragEdge.Right);
            move(drag.getValue(), showMode == ShowMode.PullOut ? pulled : 0, smooth);
        }
    }

    private static void move(View view, float x, boolean smooth) {
        view.animate().cancel();
        if (smooth) {
            view.animate().translationX(x);
        } else {
            view.setTranslationX(x);
        }
    }
}
