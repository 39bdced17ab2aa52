/*
 * Toolbar fragment with a menu button and message and notification buttons that carry a count
 * badge. msgativa and notativa record which panel is open, and each toggle is reported to the host
 * through OnFragmentInteractionListener. At most one panel is open at a time, because clicking one
 * button first closes the other. Counts are kept in static fields, capped at 99, so badge state
 * survives the fragment being rebuilt and is shared by all instances. The host must implement the
 * listener, as onAttach enforces, and onCreateView hands this instance to it.
 */
package com.ixmedor.condoprosupervisao.ToolBar;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ToolBarFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ToolBarFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ToolBarFragment extends Fragment
{

    /**
     * Static, so the count outlives this instance; onCreateView reads it to restore the badge and
     * whether the button is clickable.
     */
    public static int MSG_NUM = 0;
    public static int NOT_NUM = 0;
    public static String TAG = "TOOLBAR";


    private ImageView ic_new_msg, ic_new_not, app_menu_bt;
    private FrameLayout msgbt, notbt;
    private TextView not_num_tv, msg_num_tv;
    private LinearLayout area_morta;
    /**
     * True while the matching panel is open; only the button click handlers flip these flags.
     */
    private boolean msgativa = false;
    private boolean notativa = false;

    private OnFragmentInteractionListener mListener;
    private ArrayList<Diario> diarios;
    private ArrayList<Mensagem> mensagens;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ToolBarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     *
     * @return A new instance of fragment ToolBarFragment.
     */
    public static ToolBarFragment newInstance(String param1, String param2)
    {
        ToolBarFragment fragment = new ToolBarFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lists start empty, so a click before any update passes empty lists to the host rather
        // than null.
        diarios     = new ArrayList<>();
        mensagens   = new ArrayList<>();

        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tool_bar, container, false);

        ic_new_msg = (ImageView) view.findViewById(R.id.ic_new_msg);
        ic_new_not = (ImageView) view.findViewById(R.id.ic_new_not);

        app_menu_bt = (ImageView) view.findViewById(R.id.appmenubt);
        app_menu_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMenuInteraction();
            }
        });

        area_morta = (LinearLayout) view.findViewById(R.id.area_morta);
        // Tapping the empty part of the bar closes any open panel through the same path as the
        // buttons.
        area_morta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgativa)
                    CloseMSG();

                if (notativa)
                    CloseNOT();
            }
        });

        msgbt = (FrameLayout) view.findViewById(R.id.msgbt);
        msgbt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any click turns the icon grey, marking messages as seen even when no panel
                // opens.
                ic_new_msg.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_mensagem_cinza));

                // Closes the notification panel first so that only one panel is open at a time.
                if(notativa)
                {
                    notativa = false;
                    mListener.onNotificacaoToolBarFragmentInteraction(notativa, diarios);
                }

                // With no count and no open panel the click stops here; an open panel is always
                // closed, even when the count is 0.
                if(MSG_NUM == 0 && msgativa == false)
                    return;

                // Toggles the panel and resets the badge: with MSG_NUM at 5 and the panel closed,
                // the panel opens and the count drops to 0, and the next click closes it because
                // msgativa is true.
                msgativa = !msgativa;
                mListener.onMSGToolBarFragmentInteraction(msgativa, mensagens);
                MSG_NUM = 0;
                msg_num_tv.setText(String.valueOf(MSG_NUM));
                msg_num_tv.setVisibility(View.GONE);
            }
        });

        notbt = (FrameLayout) view.findViewById(R.id.notificacaobt);
        notbt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ic_new_not.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_notificacao_cinza));

                if(msgativa)
                {
                    msgativa = false;
                    mListener.onMSGToolBarFragmentInteraction(msgativa, mensagens);
                }

                // Same rule as for messages: no count and no open panel means no change.
                if(NOT_NUM == 0 && notativa == false)
                    return;

                notativa = !notativa;
                mListener.onNotificacaoToolBarFragmentInteraction(notativa, diarios);

                NOT_NUM = 0;
                not_num_tv.setText(String.valueOf(NOT_NUM));
                not_num_tv.setVisibility(View.GONE);
            }
        });

        not_num_tv          = (TextView) view.findViewById(R.id.notnum);
        msg_num_tv          = (TextView) view.findViewById(R.id.msgnum);

        // Restores each badge from the static counts; a count of 0 hides the badge and disables
        // its button.
        if (NOT_NUM == 0)
        {
            not_num_tv.setVisibility(View.GONE);
            notbt.setClickable(false);
        }
        else
        {
            not_num_tv.setVisibility(View.VISIBLE);
            not_num_tv.setText(String.valueOf(NOT_NUM));
            notbt.setClickable(true);
        }

        if (MSG_NUM == 0)
        {
            msg_num_tv.setVisibility(View.GONE);
            msgbt.setClickable(false);
        }
        else
        {
            msg_num_tv.setVisibility(View.VISIBLE);
            msg_num_tv.setText(String.valueOf(MSG_NUM));
            msgbt.setClickable(true);
        }

        // mListener was set in onAttach, which runs before onCreateView, so the host gets this
        // instance here.
        mListener.OnInstanceCreation(this);
        return view;
    }

    public void AtualizarTotalReservas(ArrayList<Diario> notificacoes)
    {
        // Updates that come while the fragment is not attached are ignored.
        if (getActivity() == null)
            return;

        // Keeps the new list by reference; the next notification click passes this list to the
        // host.
        diarios = notificacoes;

        if (diarios.size() == 0){
            NOT_NUM = 0;
            not_num_tv.setText(String.valueOf(NOT_NUM));
            not_num_tv.setVisibility(View.GONE);

            ic_new_not.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_notificacao_cinza));

            // An open panel keeps its button clickable so it can still be closed.
            if (!notativa)
                notbt.setClickable(false);
        }
        else{
            not_num_tv.setVisibility(View.VISIBLE);

            ic_new_not.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icone_notificacao));

            // The badge is capped at two digits: 150 entries show as 99.
            NOT_NUM = (diarios.size() > 99) ? 99 : diarios.size();
            not_num_tv.setText(String.valueOf(NOT_NUM));

            notbt.setClickable(true);
        }
    }

    public void AtualizarTotalMensagens(ArrayList<Mensagem> mensagens)
    {
        if (getActivity() == null)
            return;

        this.mensagens = mensagens;

        // A null list means no messages: the badge resets and the host is told to close the panel.
        // An empty but non-null list takes the else branch and shows a visible badge of 0.
        if (this.mensagens == null)
        {
            MSG_NUM = 0;
            msg_num_tv.setText(String.valueOf(MSG_NUM));
            msg_num_tv.setVisibility(View.GONE);

            ic_new_msg.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_mensagem_cinza));

            if (!msgativa)
            {
                msgbt.setClickable(false);
            }

            mListener.onMSGToolBarFragmentInteraction(false, this.mensagens);
        }
        else{
            msg_num_tv.setVisibility(View.VISIBLE);

            ic_new_msg.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icone_mensagem));

            MSG_NUM = (this.mensagens.size() > 99) ? 99 : this.mensagens.size();
            msg_num_tv.setText(String.valueOf(MSG_NUM));

            msgbt.setClickable(true);
        }
    }

    public void CloseMSG()
    {
        // Closes by simulating a click, so it only closes while msgativa is true; with the panel
        // closed and a nonzero count it would open it instead.
        msgbt.performClick();
    }

    public void CloseNOT()
    {
        notbt.performClick();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the interface fails here with a message naming that
            // host.
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to its former host.
        mListener = null;
    }

    private void ButtonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Sets a background color filter
                        v.getBackground().setColorFilter(getResources().getColor(R.color.main_tab_text), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Removes the background filter
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }

                // Returning false leaves the touch unconsumed, so the view's normal click handling
                // still runs after the tint is applied or cleared.
                return false;
            }

        });
    }

    /**
    * This interface must be implemented by activities that contain this
    * fragment to allow an interaction in this fragment to be communicated
    * to the activity and potentially other fragments contained in that
    * activity.
    */
    public interface OnFragmentInteractionListener
    {
        void onMenuInteraction();
        void onMSGToolBarFragmentInteraction(boolean ativo, ArrayList<Mensagem> mensagens);
        void onNotificacaoToolBarFragmentInteraction(boolean ativo, ArrayList<Diario> notificacao);
        /**
         * Called from onCreateView on every view creation, so the host always holds the instance
         * whose views are current.
         */
        void OnInstanceCreation(ToolBarFragment fragment);
    }

}
