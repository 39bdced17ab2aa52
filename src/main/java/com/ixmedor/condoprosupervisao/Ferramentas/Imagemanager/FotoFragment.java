package com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioDadosFragment;
import com.ixmedor.condoprosupervisao.R;

import java.io.ByteArrayOutputStream;

/**
 * The photo step of the asset form: shows the asset's photo, takes a new one with the camera app
 * and hands it over as JPEG bytes. Its buttons call the host activity (EscolherImagem,
 * GravarPatrimonio, VoltarPatrimonio, Fechar).
 */
public class FotoFragment extends Fragment {
    /** How the photo is stored: its file extension. */
    public static final Config foto_config = new Config();

    private static final int CAMERA = 1;
    private Patrimonio patrimonio;
    private SimpleDraweeView foto;
    private byte[] imagem;

    public static class Config {
        public final String tipo = ".jpg";
        final int qualidade = 80;
    }

    public static FotoFragment newInstance(Patrimonio patrimonio) {
        FotoFragment fragment = new FotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(Patrimonio.TAG, patrimonio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_foto, container, false);
        PatrimonioDadosFragment.UpdateCabecalhoVoltar(getActivity(), view, R.string.cad_passo4, 2, 2);
        patrimonio = (Patrimonio) getArguments().getSerializable(Patrimonio.TAG);
        foto = (SimpleDraweeView) view.findViewById(R.id.foto_img);
        if (imagem != null)
            foto.setImageBitmap(BitmapFactory.decodeByteArray(imagem, 0, imagem.length));
        else if (patrimonio != null && patrimonio.getFotoUrl().length() > 0)
            foto.setImageURI(patrimonio.getFotoUrl());
        return view;
    }

    /** Opens the camera app; its picture comes back in onActivityResult. */
    public void EscolherImagem() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera, CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
            return;
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null)
            return;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, foto_config.qualidade, saida);
        imagem = saida.toByteArray();
        foto.setImageBitmap(bitmap);
    }

    /** The JPEG of the photo taken here, or null while none was taken. */
    public byte[] getImageByteArray() {
        return imagem;
    }
}
