/*
 * Shows the periods from the arguments as a single-choice list rendered by PeriodoAdapter, and
 * reports the outcome through one of two listener methods. The list rows follow the ArrayList
 * order, so the checked row position picks the Periodo directly. The host is captured in onAttach
 * and must implement OnFragmentInteractionListener.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

/**
 * The periods of the chosen day, one to check: reserved ones are shown disabled (PeriodoAdapter).
 * "Reservar" hands the checked period to the host activity; "Voltar", or none checked, tells it that
 * none was chosen.
 */
public class PeriodoDialogFragment extends DialogFragment {
    private OnFragmentInteractionListener mListener;

    /**
     * The periods go into the bundle as a Serializable ArrayList under Periodo.TAG and are read
     * back from there in onCreateDialog.
     */
    public static PeriodoDialogFragment newInstance(ArrayList<Periodo> periodos) {
        PeriodoDialogFragment fragment = new PeriodoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(Periodo.TAG, periodos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        final ArrayList<Periodo> periodos = (ArrayList<Periodo>) getArguments().getSerializable(Periodo.TAG);
        // The initial checked position is -1, so no row starts checked, and pressing "Reservar"
        // right away reports that none was chosen.
        return new AlertDialog.Builder(requireContext())
                .setTitle("Escolha o período")
                .setSingleChoiceItems(new PeriodoAdapter(requireContext(), R.layout.periodo_nao_reservado_view, periodos), -1, null)
                .setPositiveButton("Reservar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int escolhido = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // For example, checking the third row gives position 2 and hands
                        // periodos.get(2) to the host.
                        if (escolhido < 0)
                            mListener.NenhumPeriodoSelecionado();
                        else
                            mListener.PeriodoSelecionado(periodos.get(escolhido));
                    }
                })
                .setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button reports the same outcome as an empty choice, so the
                        // host handles both in one place.
                        mListener.NenhumPeriodoSelecionado();
                    }
                })
                .create();
    }

    public interface OnFragmentInteractionListener {
        void PeriodoSelecionado(Periodo periodo);
        void NenhumPeriodoSelecionado();
    }
}
