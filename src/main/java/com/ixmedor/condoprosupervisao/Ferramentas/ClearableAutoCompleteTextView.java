/*
 * Puts a clear button at the end of the text field, and a tap released over it empties the field.
 * hideClearButton removes the button, so touches there are handled as usual.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear button at its end: a touch on the button empties the text.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
    private final Drawable botaoLimpar;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        botaoLimpar = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Drawn at half the icon's own size, which also sets the touch zone that onTouchEvent
        // checks.
        botaoLimpar.setBounds(0, 0, botaoLimpar.getIntrinsicWidth() / 2, botaoLimpar.getIntrinsicHeight() / 2);
        showClearButton();
    }

    public void showClearButton() {
        setCompoundDrawables(null, null, botaoLimpar, null);
    }

    public void hideClearButton() {
        setCompoundDrawables(null, null, null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable fim = getCompoundDrawables()[2];
        // Index 2 is the end drawable, and the hit zone is its width inside the right padding. For
        // example, with width 600, padding 20 and button 40, a release at x above 540 clears the
        // text.
        if (fim != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - fim.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
