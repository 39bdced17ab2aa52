/*
 * Shows a yes/no dialog whose message is the text built by UtilizarReservaFragment.Descrever, and
 * on the positive button passes the Reserva from the arguments to the host captured in onAttach.
 * "Voltar" has no listener and only closes the dialog.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks whether a requested reservation is to be confirmed. "Confirmar" hands the same Reserva back
 * to the host activity, which sends the new status.
 */
public class ConfirmarReservaFragment extends DialogFragment {
    private OnFragmentInteractionListener mListener;

    /**
     * Keeping the Reserva in the arguments bundle lets the dialog be rebuilt with it after
     * recreation.
     */
    public static ConfirmarReservaFragment newInstance(Reserva reserva) {
        ConfirmarReservaFragment fragment = new ConfirmarReservaFragment();
        Bundle args = new Bundle();
        args.putSerializable(Reserva.TAG, reserva);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Reserva reserva = (Reserva) getArguments().getSerializable(Reserva.TAG);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Confirmar reserva")
                .setMessage(UtilizarReservaFragment.Descrever(reserva))
                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Reserva goes back unchanged; sending the new status is left to the
                        // host.
                        mListener.onConfirmarPositivo(reserva);
                    }
                })
                .setNegativeButton("Voltar", null)
                .create();
    }

    public interface OnFragmentInteractionListener {
        void onConfirmarPositivo(Reserva reserva);
    }
}
