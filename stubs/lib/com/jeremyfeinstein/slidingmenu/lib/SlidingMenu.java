// Stand-in for the SlidingMenu library: a side menu laid over the activity's window, shown and
// hidden by toggle(). A tap beside the open menu closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundColor(0x66000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** The menu always opens from the left here. */
    public void setMode(int mode) {
    }

    /** The menu opens only through toggle() here. */
    public void setTouchModeAbove(int mode) {
    }

    /** Lays the menu over the whole window of the activity. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layout) {
        if (menu != null)
            removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
        menu.setClickable(true);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public View getMenu() {
        return menu;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /**
     * The menu shows or hides at once and calls the listener right away. The library's toggle
     * slides the menu open or shut.
     */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (onCloseListener != null)
                onCloseListener.onClose();
        } else {
            setVisibility(VISIBLE);
            bringToFront();
            if (onOpenListener != null)
                onOpenListener.onOpen();
        }
    }
}
