/*
 * Builds a yes/no dialog over the Reserva held in its arguments, and supplies the static Descrever
 * text that this dialog and ConfirmarReservaFragment use as their message. The positive button
 * returns the Reserva to the host captured in onAttach.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks whether a scheduled reservation was used. "Utilizada" hands the same Reserva back to the
 * host activity, which sends the new status.
 */
public class UtilizarReservaFragment extends DialogFragment {
    private OnFragmentInteractionListener mListener;

    public static UtilizarReservaFragment newInstance(Reserva reserva) {
        UtilizarReservaFragment fragment = new UtilizarReservaFragment();
        Bundle args = new Bundle();
        args.putSerializable(Reserva.TAG, reserva);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The reservation as the three dialogs show it: resource, date and period, unit and name.
     */
    static String Descrever(Reserva reserva) {
        // Lowercasing before capitalize leaves only the first letter upper-case: resource "SALAO
        // DE FESTAS", date d, period p, unit 101 and name n give "Salao de festas", then "d - p",
        // then "101 n" on three lines.
        return String.format("%s\n%s - %s\n%s %s", StringUtils.capitalize(reserva.getPatrimonioNome().toLowerCase()),
                reserva.getDataReserva(), reserva.getPeriodo(), reserva.getUnidade(), reserva.getNome());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without the listener interface fails here with ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Reserva reserva = (Reserva) getArguments().getSerializable(Reserva.TAG);
        return new AlertDialog.Builder(requireContext())
                .setTitle("A reserva foi utilizada?")
                .setMessage(Descrever(reserva))
                .setPositiveButton("Utilizada", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Reserva is passed back unchanged; "Voltar" has no listener and only
                        // dismisses the dialog.
                        mListener.onUtilizadaPositivo(reserva);
                    }
                })
                .setNegativeButton("Voltar", null)
                .create();
    }

    public interface OnFragmentInteractionListener {
        void onUtilizadaPositivo(Reserva reserva);
    }
}
