/*
 * A seek bar whose progress moves only when a touch starts on or near the thumb. It keeps its own
 * reference to the thumb, since the hit test needs the thumb's bounds.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NoSkipSeekBar extends AppCompatSeekBar {
    /**
     * Assigned whenever setThumb runs. While it is null, touches fall back to the default
     * behaviour.
     */
    private Drawable mThumb;

    /**
     * True from an accepted ACTION_DOWN until the following UP or CANCEL.
     */
    private boolean isDragging = false;


    public NoSkipSeekBar(Context context) {
        super(context);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    /**
     * Tests a copy of the thumb bounds, so the drawable is not changed. Expanding widens the box
     * by 24 on each side, with the left edge clamped at 0; for example, 10..40 becomes 0..64. The
     * height is unchanged.
     */
    private boolean isWithinThumb(MotionEvent event, boolean expandThumbHitArea) {
        int hotspotSize = 24;
        Rect imageBounds = new Rect(getSeekBarThumb().getBounds());
        if (expandThumbHitArea) {
            int left = imageBounds.left - hotspotSize;
            imageBounds.left = left < 0 ? 0 : left;
            imageBounds.right += hotspotSize;
        }

        return imageBounds.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Steps one key increment in the direction of the sign by sending a DPAD left or right
     * key-down; the size of the value is ignored, and zero does nothing.
     */
    private void increment(int increment) {
        if (increment != 0) {
            KeyEvent keyEvent;
            if (increment < 0)
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
            else
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            onKeyDown(keyEvent.getKeyCode(), keyEvent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getSeekBarThumb() == null) {
            return super.onTouchEvent(event);
        }

        // Only touches that start on the thumb move the progress; taps on the track are ignored
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true consumes the event, so super never starts tracking.
                if (!isWithinThumb(event, true))
                    return true;

                isDragging = true;
                break;
            case MotionEvent.ACTION_UP:
                // A release with no active drag is consumed without changing progress.
                if (!isDragging) {
                    getSeekBarThumb().getBounds();
                    return true;
                }
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the drag and still reaches super so it can end tracking.
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging)
                    return true;
                break;
        }
        return super.onTouchEvent(event);
    }
}
