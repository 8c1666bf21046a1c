/*
 * Turns raw touch events on the overlay window into three outcomes. ACTION_DOWN records the raw
 * finger point and the window's position, and moves within touch slop go on to ImageView so its
 * normal click and long-click detection run. Past the slop the touch becomes a drag that moves the
 * window by the raw finger delta. The release is then judged as a swipe, which restores the start
 * position and runs an action, or as a drop, which settles at an edge. Raw screen coordinates are
 * used because the view itself moves under the finger.
 */
package net.ralnovik.backbutton.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.pro.R;
import net.ralnovik.backbutton.util.AppHelpers;

/**
 * The overlay button that SpriteManager shows. Taps and long presses reach the listeners that
 * SpriteManager sets; a quick vertical swipe runs the stored swipe action; a drag moves the window
 * and, on release, settles it at the nearer screen edge and saves that place.
 */
public class FloatingBackButton extends ImageView {
    // A swipe is a vertical move of at least SWIPE_DP, mostly vertical, done within SWIPE_MILLIS.
    private static final int SWIPE_DP = 40;
    private static final long SWIPE_MILLIS = 300;

    /**
     * Pixels the finger must travel from the down point before a touch counts as a drag, already
     * scaled for the display density.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Window position at the down event; every drag position is this plus the finger delta.
     */
    private int startX;
    private int startY;
    private boolean dragging;

    public FloatingBackButton(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setImageResource(R.drawable.ic_arrow_back_white_24dp);
        int padding = AppHelpers.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0x99000000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // Worked out before the switch, so on ACTION_DOWN they are measured against the previous
        // gesture and go unused.
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance: with a slop of 8, a move of 6 by 6 gives about 8.49 and
                // starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // Ends the pending press so no click or long click follows the drag.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    moveTo(params, startX + (int) dx, startY + (int) dy);
                    // Consumed here so super never sees the moving finger of a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a drag the release goes to super below, which runs the click listener if
                // the press was still pending.
                if (!dragging) {
                    break;
                }
                dragging = false;
                // Example: up 100 px and across 2 px within 100 ms, with the 40 dp limit being 40
                // px, passes all three tests and is a swipe up.
                boolean swipe = event.getEventTime() - event.getDownTime() < SWIPE_MILLIS
                        && Math.abs(dy) >= AppHelpers.dpToPx(getContext(), SWIPE_DP)
                        && Math.abs(dy) > 2 * Math.abs(dx);
                if (swipe) {
                    moveTo(params, startX, startY);
                    String key = dy < 0 ? "default_gesture_up" : "default_gesture_down";
                    int action = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                            .getInt(key, dy < 0 ? 1 : 2);
                    SpriteManager.getInstance(getContext()).performAction(action);
                } else {
                    settle(params, startX + (int) dx, startY + (int) dy);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(WindowManager.LayoutParams params, int x, int y) {
        params.x = x;
        params.y = y;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
    }

    /**
     * Puts the button, released at x, y, at the nearer edge and saves its place as SpriteManager.show reads it: the y
     * offset, negative on the right edge.
     */
    private void settle(WindowManager.LayoutParams params, int x, int y) {
        int screenWidth = SpriteManager.getInstance(getContext()).getScreenWidth();
        // Integer halves: on a 1080 wide screen, a 100 wide button released at x 480 has its
        // centre at 530, not past 540, so it goes left.
        boolean right = x + getWidth() / 2 > screenWidth / 2;
        moveTo(params, right ? screenWidth : 0, y);
        getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("default_position", right ? -y : y).apply();
    }
}
