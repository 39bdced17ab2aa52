/*
 * An EditText with an eye icon on its right edge. Pressing the icon shows the text as typed, and
 * losing focus masks it again with a password transformation. Each constructor calls init, which
 * places the icon and registers this view as its own touch and focus listener.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class OlhoMagicoEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener
{
    /**
     * This icon is the drawable placed in the right compound slot and used for hit-testing.
     */
    Drawable olho_id;
    /**
     * This holds the identity transformation, which is switched in when the icon is pressed.
     */
    TransformationMethod tornar_visivel;

    public OlhoMagicoEditText(Context context)
    {
        super(context);
        init();
    }

    public OlhoMagicoEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public OlhoMagicoEditText(Context context, AttributeSet attrs,
                        int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    public OlhoMagicoEditText(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Masks the text whenever focus leaves, whatever was showing before.
        if (!hasFocus)
        {
            setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Returns the source unchanged, so the raw characters are displayed.
     */
    public TransformationMethod getNoTransformationMethod()
    {
       return new TransformationMethod()
       {
            @Override
            public CharSequence getTransformation(CharSequence source, View view)
            {
                return source;
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect)
            {
            }
       };
    }


    private void init()
    {
        // Ícone do olho fornecido pelo sistema
        olho_id = getResources().getDrawable(android.R.drawable.ic_menu_view);
        // setCompoundDrawables uses each drawable's current bounds, so without these bounds the
        // icon would have zero size.
        olho_id.setBounds(0, 0, olho_id.getIntrinsicWidth(), olho_id.getIntrinsicHeight());

        MostrarOlhoMagico(true);
        // A View keeps only one touch listener and one focus listener, so a later setter call from
        // outside replaces this behavior.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        tornar_visivel = getNoTransformationMethod();
    }

    protected void MostrarOlhoMagico(boolean mostrar)
    {
        // Slot 2 is the right-hand drawable. The method does nothing when the icon is already in
        // the requested state.
        if (mostrar == (getCompoundDrawables()[2] != null))
            return;

        // Eye drawable on the right, or none
        Drawable OD = mostrar ? olho_id : null;

        // Set our drawables
        setCompoundDrawables(    getCompoundDrawables()[0],
                                 getCompoundDrawables()[1],
                                 OD,
                                 getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final float x = event.getX();

        if (getCompoundDrawables()[2] == null)
            return false;

        // The hot zone is the icon's width plus the right padding, measured from the right edge.
        // With a width of 600, padding of 20 and an icon of 48, any x above 532 counts.
        if (x > getWidth() - getPaddingRight() - olho_id.getIntrinsicWidth())
        {
            // Only the press reveals the text, and it stays visible until focus is lost. Every
            // event in the zone is consumed, so touches on the icon do not reach the text field.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                setTransformationMethod(tornar_visivel);
            }
            return true;
        }

        return false;
    }
}
