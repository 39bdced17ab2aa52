/*
 * Builds a dialog fragment that gets an asset through the arguments bundle and loads that asset's
 * photo address into a Fresco SimpleDraweeView. newInstance checks for a photo before the fragment
 * exists, and onCreateView relies on that check.
 */
package com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;

/**
 * Shows an asset's photo in a dialog of its own; a touch on the photo closes it.
 */
public class PreviewImageModalFragment extends DialogFragment {

    /** Throws com.tinify.Exception when the asset has no photo to show. */
    public static PreviewImageModalFragment newInstance(Patrimonio patrimonio) {
        // Uses getFotoUrl, which trims the stored text first, so an address that is only blank
        // space also counts as no photo. A null asset is rejected here too.
        if (patrimonio == null || patrimonio.getFotoUrl().length() == 0)
            throw new com.tinify.Exception("Patrimônio sem foto");
        PreviewImageModalFragment fragment = new PreviewImageModalFragment();
        Bundle args = new Bundle();
        args.putSerializable(Patrimonio.TAG, patrimonio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_preview_image, container, false);
        // The cast holds because newInstance is the only place shown that fills these arguments,
        // and it stores a Patrimonio under Patrimonio.TAG.
        Patrimonio patrimonio = (Patrimonio) getArguments().getSerializable(Patrimonio.TAG);
        SimpleDraweeView foto = (SimpleDraweeView) view.findViewById(R.id.foto_img);
        // The address was already checked to be non-empty in newInstance, so the view always gets
        // a request to load.
        foto.setImageURI(patrimonio.getFotoUrl());
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
