/*
 * Lists the locally stored pickups, lets the user delete one or notify every listed unit at once,
 * and starts NFC tag reading for a new pickup. onCreateView loads the list from ColetaCrud into
 * ColetasAdapter and wires the two buttons. The notify dialog posts a JSON body to the server on a
 * new thread, and the outcome comes back through requestCompleted or requestError. The fields
 * alert, progress and jsonObject are shared between the dialog code and those callbacks. On
 * success the local store and the adapter are both emptied.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Escaninho.Adapters.ColetasAdapter;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.ColetaCrud;
import com.ixmedor.condoprosupervisao.Escaninho.EscaninhoActivity;
import com.ixmedor.condoprosupervisao.Escaninho.LerTagNfc;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.Escaninho.Model.EnvioNotificacao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's delete callback through IColetaClick and as the HTTP result listener
 * through PostCommentResponseListener, passing itself to ColetasAdapter and JsonRequest.
 */
public class ColetaFragment extends Fragment implements ColetasAdapter.IColetaClick, JsonRequest.PostCommentResponseListener {
    /**
     * Holds the context taken from the inflater in onCreateView; it is null until the view has
     * been created.
     */
    Context context;

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    RecyclerView recyclerView;
    ColetasAdapter adapter;
    TextView txtNenhumaColeta;
    Button btNotificarUnidades;
    Activity activity;
    FloatingActionButton fabNovaColeta;
    /**
     * Holds the dialog most recently built, either the notify dialog or the delete dialog; the
     * request callbacks dismiss it or search it for views.
     */
    AlertDialog alert;
    /**
     * Backs the adapter and supplies the unit list that the notify action sends.
     */
    List<Coleta> mDataset = new ArrayList<>();
    /**
     * Request headers; put replaces the existing "Token" entry, so repeated sends keep one key.
     */
    final Map<String, String> header = new ArrayMap<>();
    Gson gson = new Gson();
    /**
     * Request body, written on the UI thread just before the worker thread that reads it is
     * started.
     */
    JSONObject jsonObject;
    /**
     * Progress bar of the current notify dialog, assigned each time that dialog is built so the
     * callbacks can hide it.
     */
    ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coleta, container, false);
        setContext(inflater.getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        fabNovaColeta = view.findViewById(R.id.nova_coleta);
        btNotificarUnidades = view.findViewById(R.id.notificar_unidades);

        ColetaCrud coletaCrud = new ColetaCrud();
        // The adapter is built over the same list instance that the notify loop later reads.
        mDataset = coletaCrud.ConsultarColetas();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ColetasAdapter(mDataset, this);
        recyclerView.setAdapter(adapter);

        // Requires the host to be EscaninhoActivity, otherwise the cast throws; the callbacks use
        // it later for runOnUiThread.
        activity = (EscaninhoActivity) getContext();

        txtNenhumaColeta = view.findViewById(R.id.txt_nenhuma_coleta);
        // Needs both the adapter and txtNenhumaColeta, so it must run after both are assigned.
        checkCountAndShowButton();

        fabNovaColeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NfcManager manager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
                NfcAdapter adapter = manager.getDefaultAdapter();
                // A null default adapter means the device has no NFC hardware; an adapter that
                // exists but is disabled gets a separate message, and only an enabled one opens
                // LerTagNfc.
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        Toast.makeText(getContext(), "É necessário habilitar o NFC para continuar.", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(getContext(), LerTagNfc.class));
                    }
                } else {
                    Toast.makeText(getContext(), "Seu dispositivo não possui tecnologia NFC.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btNotificarUnidades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View viewNotificarUnidades = inflater.inflate(R.layout.modal_notificar_unidades, null);
                TextView txt = viewNotificarUnidades.findViewById(R.id.txt_pergunta);
                Button btnNotificar = viewNotificarUnidades.findViewById(R.id.btn_notificar);
                ImageView imgClose = viewNotificarUnidades.findViewById(R.id.img_close);
                progress = viewNotificarUnidades.findViewById(R.id.progressModal);

                // The count comes from the adapter, so with 3 rows the question reads "...para 3
                // unidades?".
                String texto = String.format("Deseja enviar as notificações para %d unidades?", adapter.getItemCount());
                txt.setText(String.format(texto));

                AlertDialog.Builder alertNotificarUnidades = new AlertDialog.Builder(getContext());
                alertNotificarUnidades.setView(viewNotificarUnidades);
                alert = alertNotificarUnidades.create();
                btnNotificar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button blocks a second send while one is in flight;
                        // requestError enables it again.
                        btnNotificar.setEnabled(false);
                        progress.setVisibility(View.VISIBLE);
                        header.put("Token", Preferencias.getToken());
                        String login = Preferencias.getLogin();

                        List<String> listaUnidades = new ArrayList<>();

                        for (int i = 0; i < mDataset.size(); i++) {
                            // Strips every space from the unit, so "Bloco 1 Apto 2" is sent as
                            // "Bloco1Apto2".
                            listaUnidades.add(mDataset.get(i).getUnidade().replace(" ", ""));
                        }

                        EnvioNotificacao push = new EnvioNotificacao(listaUnidades, login);
                        // Gson turns the payload into a string, which is then parsed into the
                        // JSONObject that JsonRequest expects.
                        String inputString = gson.toJson(push);
                        try {
                            jsonObject = new JSONObject(inputString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The request is started from a new thread instead of the click handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String url = "https://backend.example/api/Escaninho/Aviso";
                                // 1 = POST
                                JsonRequest.jsonObjectRequest(getContext(), 1, url, jsonObject, header, ColetaFragment.this);
                            }
                        }).start();
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });

        return view;
    }

    @Override
    public void delete(Object item, final int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View inflate = layoutInflater.inflate(R.layout.modal_delete_coleta, null);
        TextView txtUnidade = inflate.findViewById(R.id.txt_unidade);
        TextView txtUser = inflate.findViewById(R.id.txt_user);
        TextView txtData = inflate.findViewById(R.id.txtData);
        Button btnExcluir = inflate.findViewById(R.id.btn_excluir);
        ImageView imgClose = inflate.findViewById(R.id.img_close);
        final Coleta coleta = (Coleta) item;
        String unidade = String.format("Bloco/Unidade: %s", coleta.getUnidade());
        unidade = String.format(unidade);
        txtUnidade.setText(unidade);
        String user = String.format("Coletador por: %s", coleta.getUsuario());
        txtUser.setText(user);
        String data = String.format("Data: %s às %s", coleta.getData(), coleta.getHora());
        txtData.setText(data);

        AlertDialog.Builder alertDialogDelete = new AlertDialog.Builder(getContext());
        alertDialogDelete.setView(inflate);
        alert = alertDialogDelete.create();

        btnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColetaCrud coletaCrud = new ColetaCrud();
                // The id is passed to the store as a string.
                boolean delete = coletaCrud.Deletar(String.valueOf(coleta.getId()));
                if (delete) {
                    Toast.makeText(getContext(), "Registro deletado com sucesso", Toast.LENGTH_SHORT).show();
                    alert.dismiss();
                    // The adapter row and the button/empty-text state change only when the store
                    // delete succeeded; on failure the dialog stays open.
                    adapter.deleteItem(position);
                    checkCountAndShowButton();
                } else {
                    Toast.makeText(getContext(), "Erro ao deletar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Shows the notify button when the adapter has rows and shows the empty message otherwise, so
     * the two are never visible together.
     */
    public void checkCountAndShowButton() {
        if (adapter.getItemCount() > 0) {
            btNotificarUnidades.setVisibility(View.VISIBLE);
            txtNenhumaColeta.setVisibility(View.GONE);
        } else {
            btNotificarUnidades.setVisibility(View.GONE);
            txtNenhumaColeta.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestCompleted(String result, String url) {
        // Only responses whose URL contains the notify path are handled here.
        if (url.contains("/api/Escaninho/Aviso")) {
            Toast.makeText(getContext(), "Push enviado com sucesso", Toast.LENGTH_SHORT).show();
            ColetaCrud crud = new ColetaCrud();
            // The adapter is cleared only if the local delete succeeded, so the list shown matches
            // what is stored.
            boolean apagar = crud.DeletarTodos();
            if (apagar)
                adapter.deleteAll();

            // The visibility and dialog changes run on the UI thread through the host activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkCountAndShowButton();
                    progress.setVisibility(View.INVISIBLE);
                    alert.dismiss();
                }
            });
        }
    }

    @Override
    public void requestError(String result, String url) {
        Log.i("", "");
        if (url.contains("/api/Escaninho/Aviso")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "Erro ao enviar notificações", Toast.LENGTH_SHORT).show();
                    progress.setVisibility(View.INVISIBLE);
                    // Looks up the button inside the current dialog; if no such view is found,
                    // nothing is re-enabled.
                    View btnNotificar = alert.findViewById(R.id.btn_notificar);
                    if (btnNotificar != null)
                        btnNotificar.setEnabled(true);
                }
            });
        }
    }
}
