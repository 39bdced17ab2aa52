/*
 * Builds a single-choice dialog from the stored reasons and, on the positive button, writes the
 * checked reason into the Reserva read from the fragment arguments before handing it to the host.
 * The host is captured in onAttach, so it must implement OnFragmentInteractionListener.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;

/**
 * Cancels a requested or scheduled reservation with a reason picked from the ones that
 * ObtemMotivoCancelamento stored (the first comes checked). "Cancelar reserva" puts the reason in the
 * same Reserva and hands it back to the host activity, which sends the new status.
 */
public class CancelarReservaFragment extends DialogFragment {
    private OnFragmentInteractionListener mListener;

    /**
     * The reservation travels in the arguments bundle under Reserva.TAG, so onCreateDialog can
     * read it again when the dialog is recreated.
     */
    public static CancelarReservaFragment newInstance(Reserva reserva) {
        CancelarReservaFragment fragment = new CancelarReservaFragment();
        Bundle args = new Bundle();
        args.putSerializable(Reserva.TAG, reserva);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with ClassCastException as soon
        // as the dialog attaches.
        mListener = (OnFragmentInteractionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Reserva reserva = (Reserva) getArguments().getSerializable(Reserva.TAG);
        final String[] motivos = new Gson().fromJson(Preferencias.getMotivos(), String[].class);
        // No choice listener is set: the checked row is read only when the positive button is
        // pressed, and row 0 starts checked.
        return new AlertDialog.Builder(requireContext())
                .setTitle("Cancelar reserva: escolha o motivo")
                .setSingleChoiceItems(motivos, 0, null)
                .setPositiveButton("Cancelar reserva", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int escolhido = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // A position below zero means no row is checked, as with an empty reason
                        // list, so the reason becomes an empty string instead of indexing the
                        // array.
                        reserva.setMotivo(escolhido < 0 ? "" : motivos[escolhido]);
                        mListener.onCancelarPositivo(reserva);
                    }
                })
                .setNegativeButton("Voltar", null)
                .create();
    }

    public interface OnFragmentInteractionListener {
        void onCancelarPositivo(Reserva reserva);
    }
}
