/*
 * Base activity for screens that host the toolbar fragment, a sliding menu and a message or
 * notification panel shown over the content. The toolbar reports its buttons through listener
 * callbacks, and this activity answers by adding or removing a MensagemFragment or
 * NotificacaoFragment in the apptoolbarfragment container and fading that container in or out.
 * setSlidingMenu must be called and the layout set before onResume runs, since onResume uses both
 * the menu and the container view. The toolbar reference arrives through OnInstanceCreation, which
 * the fragment calls from its onCreateView.
 */
package com.ixmedor.condoprosupervisao.ToolBar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.NavUtils;

import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.Mensagem.MensagemFragment;
import com.ixmedor.condoprosupervisao.Notificacao.NotificacaoFragment;
import com.ixmedor.condoprosupervisao.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Classe pai para classe customtoolbar extendendo a activity.
 */

public class CustomToolBar extends Activity implements ToolBarFragment.OnFragmentInteractionListener, MensagemFragment.OnFragmentInteractionListener{






    /**
     * Supplied by the subclass through setSlidingMenu; nothing here creates it, so onResume needs
     * it already set.
     */
    private SlidingMenu menu;
    /**
     * Set by OnInstanceCreation; the menu listeners and the overlay click reach the toolbar's
     * views and close methods through it.
     */
    private ToolBarFragment bar;
    private FragmentManager fm;
    /**
     * A new transaction is begun for every add or remove; this field only holds the latest one.
     */
    private FragmentTransaction ft;

    private final String TAG = "TOOLBAR";
    /**
     * Duration in milliseconds of the alpha fades in MostrarAreaMenu and EsconderAreaMenu.
     */
    private final int ANIMATION_DURATION = 600;

    /**
     * Non-null only while its panel is added; the overlay click uses this to decide which close to
     * trigger.
     */
    private MensagemFragment mensagemFragment;
    private NotificacaoFragment notificacaoFragment;
    private FrameLayout menu_area;
    private boolean frag_ativo = false;



    public CustomToolBar() {
    }

    public void setSlidingMenu(SlidingMenu menu)
    {
        this.menu = menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once here and reused for every panel transaction.
        fm = getFragmentManager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Looked up on each resume, so the subclass layout must contain this id by then.
        menu_area = (FrameLayout) findViewById(R.id.apptoolbarfragment);
        menu_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay closes the open panel by simulating a click on the matching
                // toolbar button, which calls back into the handlers below with active set to
                // false.
                EsconderAreaMenu();

                if (mensagemFragment != null)
                    bar.CloseMSG();

                if (notificacaoFragment != null)
                    bar.CloseNOT();

                // Runs the queued removal at once instead of waiting for the next frame.
                fm.executePendingTransactions(); // Remove Menu Area.
            }
        });
        // The container starts out non-clickable so it does not catch taps before a panel is
        // shown.
        menu_area.setClickable(false);

        menu.setOnOpenListener(new SlidingMenu.OnOpenListener()
        {
            public void onOpen()
            {
                // When Sliding Menu is Opened
                ImageView bt1 = (ImageView) bar.getView().findViewById(R.id.appmenubt);
                ImageView bt2 = (ImageView) bar.getView().findViewById(R.id.app_logo_bt);
                // While the menu is open, the logo and menu button shift 30 px right and the menu
                // icon becomes the close icon; onClose puts both back to 0 and the menu icon.
                bt2.setTranslationX(30);
                bt1.setTranslationX(30);
                bt1.setImageResource(R.drawable.icon_x);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bt1.getLayoutParams();
            }
        });

        menu.setOnCloseListener(new SlidingMenu.OnCloseListener()
        {
            public void onClose()
            {
                //Show Sliding Menu was closed
                ImageView bt1 = (ImageView) bar.getView().findViewById(R.id.appmenubt);
                ImageView bt2 = (ImageView) bar.getView().findViewById(R.id.app_logo_bt);
                bt2.setTranslationX(0);
                bt1.setTranslationX(0);
                bt1.setImageResource(R.drawable.icon_menu);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bt1.getLayoutParams();
            }
        });
    }



    /**
     * Called from the toolbar's menu button; toggle opens or closes the menu, which fires the open
     * and close listeners set in onResume.
     */
    @Override
    public void onMenuInteraction()
    {
        // Handler menu Slider
        menu.toggle();
    }

    @Override
    public void onMSGToolBarFragmentInteraction(boolean active, ArrayList<Mensagem> mensagens)
    {
        // Handler do evento Mensagem.

        frag_ativo = active;
        // Opening shows the overlay first, then adds a new fragment built from the given list, so
        // each opening gets a fresh instance.
        if (active)
        {
            MostrarAreaMenu();

            mensagemFragment = MensagemFragment.newInstance(mensagens); // Lista Mensagem

            ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout);
            ft.add(R.id.apptoolbarfragment, mensagemFragment); // troca o Fragment.
            ft.commit();
        }
        else
        {
            ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout);
            // With no fragment to remove, the transaction is never committed and is simply
            // dropped; the toolbar sends false here even when no panel is open.
            if (mensagemFragment != null)
            {
                ft.remove(mensagemFragment); // trocando o Fragment.
                ft.commit();
            }
            mensagemFragment = null;

            EsconderAreaMenu();
        }
    }

    @Override
    public void onNotificacaoToolBarFragmentInteraction(boolean active, ArrayList<Diario> notificacao) {
        frag_ativo = active;

        if (active)
        {
            MostrarAreaMenu();

            notificacaoFragment = NotificacaoFragment.newInstance(notificacao); // Lista Notificacao

            ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout);
            ft.add(R.id.apptoolbarfragment, notificacaoFragment); // troca o Fragment.
            ft.commit();
        }
        else
        {
            ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.fadein, R.animator.fadeout);
            ft.remove(notificacaoFragment); // trocando o Fragment.
            ft.commit();

            notificacaoFragment = null;

            EsconderAreaMenu();
        }
    }

    @Override
    public void OnMensagemClick(int controle_ID, int mode)
    {

    }

    @Override
    public void OnInstanceCreation(ToolBarFragment toolBarFragment)
    {
        // Receives the toolbar each time its view is created, so a rebuilt view replaces the old
        // reference.
        bar = toolBarFragment;
    }

    @Override
    public void onBackPressed()
    {
        // getParentActivityIntent returns null when no parent activity is declared; in that case
        // the user is asked to confirm leaving, otherwise the parent starts and this activity
        // finishes.
        Intent email = NavUtils.getParentActivityIntent(this);
        if (email == null)
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sair))
                    .setMessage(getString(R.string.confirmar_saida))
                    .setPositiveButton(R.string.sair, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            }
                    )
                    .setNegativeButton(R.string.voltar, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The dialog closes by itself after a button click; leaving is
                                    // cancelled by doing nothing else.
                                    closeContextMenu();
                                }
                            }
                    ).show();
        }
        else
        {
            startActivity(email);
            finish();
        }
    }

    public void MostrarAreaMenu()
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menu_area.getLayoutParams();
        // Puts the panel 70 dp below the top so the toolbar stays visible; at density 2.0 that is
        // 140 px.
        params.setMargins(0, ConverterPX_DP(70), 0, 0);
        menu_area.setClickable(true);
        menu_area.animate().alpha(1.0f).setDuration(ANIMATION_DURATION);
    }

    public void EsconderAreaMenu()
    {
        // The fade only changes alpha and the view stays in the layout, so turning off clickable
        // is what stops it from catching taps.
        menu_area.setClickable(false);
        menu_area.animate().alpha(0.0f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Takes a value in dp and returns pixels for the current density, truncated by the int cast;
     * 70 at density 1.5 gives 105.
     */
    public int ConverterPX_DP(int pixels)
    {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, metrics);

        return px;
    }
}
