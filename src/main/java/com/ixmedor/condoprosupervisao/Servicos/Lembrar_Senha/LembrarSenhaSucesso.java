package com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmedor.condoprosupervisao.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LembrarSenhaSucesso#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LembrarSenhaSucesso extends Fragment {
    private static final String EMAIL = "EMAIL";

    private String email;

    public LembrarSenhaSucesso() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param email e-mail the password reminder was sent to.
     * @return A new instance of fragment LembrarSenhaSucesso.
     */
    public static LembrarSenhaSucesso newInstance(String email) {
        LembrarSenhaSucesso fragment = new LembrarSenhaSucesso();
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, email stays null and is passed to the format as null.
            email = getArguments().getString(EMAIL);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lembrar_senha_sucesso, container, false);
        TextView sucesso = view.findViewById(R.id.sucuesso_tv);
        // The resource is a format pattern that takes the e-mail as its single argument. The
        // address is inserted before Html.fromHtml runs, so it is parsed as HTML together with the
        // resource's markup.
        sucesso.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.lembrar_senha_sucesso),
                                email)));
        return view;
    }
}
