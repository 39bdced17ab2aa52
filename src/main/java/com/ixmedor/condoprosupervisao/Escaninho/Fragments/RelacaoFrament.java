/*
 * Shows the stored Patrimonio records in a RecyclerView and lets the user add, edit, duplicate and
 * delete them, or start NFC tag writing for one record or for all of them. The list loads once,
 * the first time the fragment becomes visible. Online, a server download replaces the local
 * CadastroTagData table. Offline or on a download error, the local table is read as it is. Each
 * change builds a JSON body on the UI thread and sends it from a new thread with this fragment as
 * listener. The reply comes back in requestCompleted or requestError, which choose a branch by URL
 * substring. Fields such as modelTelaCadastroGlobal, positionGlobal, controlePaiGlobal, jsonObject
 * and alert carry state from the click that sent a request to the callback that handles it, so
 * every new click overwrites what the previous one stored.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Escaninho.Adapters.RelacaoTagAdapter;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud;
import com.ixmedor.condoprosupervisao.Escaninho.EscreverTagLoteActivity;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.InputTextHelper;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.SincronizarHelper;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.SplitHelper;
import com.ixmedor.condoprosupervisao.Escaninho.Model.CadastroTag;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ControlesFilho;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ModelTelaCadastro;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelacaoFrament extends Fragment implements RelacaoTagAdapter.IRelacaoTagClick, JsonRequest.PostCommentResponseListener {
    RecyclerView recycler;
    Button btnTagLote;
    TextView txtNenhumEscaninho;
    public RelacaoTagAdapter adapter;
    /**
     * Backing list handed to RelacaoTagAdapter; the edit callback replaces entries here directly
     * and then notifies the adapter, and every load path appends the table's rows to it.
     */
    List<Patrimonio> mDataset = new ArrayList<>();
    /**
     * progressModalNovo is reassigned each time the add, edit or duplicate dialog opens, and
     * progressModalDelete each time the delete dialog opens, so callbacks always act on the most
     * recently opened dialog's bar.
     */
    ProgressBar progressBar, progressModalNovo, progressModalDelete;
    FloatingActionButton btnNovaTag;
    /**
     * Parent control found for the board by IP in onGravarClick; the Adiciona callback uses it
     * when the server answers with only the child and identifier controls.
     */
    String controlePaiGlobal = null;
    Context context;
    /**
     * Model of the last add, edit or delete request; its controleInterno is the key the callbacks
     * use to find or remove the local row.
     */
    ModelTelaCadastro modelTelaCadastroGlobal = null;
    /**
     * Request body built on the UI thread and read by the worker thread that sends it.
     */
    JSONObject jsonObject;
    Gson gson;
    /**
     * selectUnidade holds the space-free unit picked in the edit or duplicate dialog;
     * unidadeAntiga holds the unit of the record being edited, so an unchanged unit can skip the
     * duplicate check.
     */
    String selectUnidade = "", unidade = "", unidadeAntiga = "";
    /**
     * One header map reused by every request; the Token entry is refreshed from Preferencias
     * before each send.
     */
    final Map<String, String> header = new ArrayMap<>();
    CadastroTag cadastroTag = null;
    /**
     * The dialog currently open; each dialog opener overwrites it, and the callbacks dismiss
     * whatever it holds when the reply arrives.
     */
    AlertDialog alert = null;
    Activity activity;
    /**
     * Adapter position captured at delete or edit time, so the callback knows which row to remove
     * or replace.
     */
    int positionGlobal = 0;
    /**
     * Set on the first visible hint so makeRequest runs only once per fragment instance.
     */
    boolean aberto = false;

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_relacao, container, false);
        // Must run before the layout manager and dialogs below call getContext, because that now
        // returns this field.
        setContext(inflater.getContext());

        gson = new Gson();
        recycler = layoutView.findViewById(R.id.recycler_view);
        btnNovaTag = layoutView.findViewById(R.id.add_tag);
        btnTagLote = layoutView.findViewById(R.id.add_tag_lote);
        progressBar = layoutView.findViewById(R.id.progress_circular);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        txtNenhumEscaninho = layoutView.findViewById(R.id.txt_nenhum_escaninho);


        activity = getActivity();

        // Opens the new-record dialog; a valid submission goes through onGravarClick, which sends
        // it to the Adiciona endpoint.
        btnNovaTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(getContext());
                View modalXML = li.inflate(R.layout.modal_cadastro_tag, null);
                ImageView imgClose = modalXML.findViewById(R.id.img_close);
                Spinner spinner = modalXML.findViewById(R.id.spinner_unidade);
                AppCompatEditText editIP = modalXML.findViewById(R.id.edit_ip);
                AppCompatEditText editCanal = modalXML.findViewById(R.id.edit_canal);
                progressModalNovo = modalXML.findViewById(R.id.progressModalNovo);
                Button btnGravar = modalXML.findViewById(R.id.btn_gravar);
                editIP.setFilters(InputTextHelper.mascaraIP());
                InputTextHelper.onKeyUPInput(editIP);

                // Every Unidade row fills the spinner, with "bloco, unidade" passed as the second
                // argument of listAll.
                ArrayAdapter<Unidade> adapter = new ArrayAdapter<Unidade>(getContext(), android.R.layout.simple_spinner_dropdown_item, Unidade.listAll(Unidade.class,"bloco, unidade"));
                spinner.setAdapter(adapter);

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                mBuilder.setView(modalXML);
                alert = mBuilder.create();


                //clique em fechar o modal
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });


                //clique em gravar
                btnGravar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressModalNovo.setVisibility(View.VISIBLE);
                        // When the selected item prints as an empty string, the formatted name of
                        // the adapter's first unit is used instead.
                        String unidade = spinner.getSelectedItem().toString();
                        if(unidade.equals("")){
                            Unidade select = (Unidade) adapter.getItem(0);
                            unidade = select.getunidadeFormatada();
                        }
                        // Spaces are removed so the unit matches the space-free form used in
                        // lookups, e.g. "Bloco A 101" becomes "BlocoA101".
                        unidade = unidade.replace(" ","");
                        String ip = editIP.getText().toString();
                        String canal = editCanal.getText().toString();

                        // The duplicate check runs before field validation; on a match the
                        // progress bar is hidden and the dialog stays open for another choice.
                        if(EscaninhoCrud.ConsultaRegistroExistente(unidade)){
                            Toast.makeText(getContext(), "Já existe um escaninho configurada para essa unidade. Selecione outra unidade!", Toast.LENGTH_SHORT).show();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressModalNovo.setVisibility(View.INVISIBLE);
                                }
                            });
                            return;
                        }



                        if (!unidade.equals("") &&
                                !ip.equals("") &&
                                !canal.equals("") &&
                                ip.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")){
                            // Disabled so a second tap cannot send the same record twice;
                            // reativarGravar turns it back on when the save fails.
                            btnGravar.setEnabled(false);
                            onGravarClick(unidade, ip, canal, alert);
                        }else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressModalNovo.setVisibility(View.INVISIBLE);
                                }
                            });
                            Toast.makeText(getContext(), "Erro ao gravar - Preencha todos os campos corretamente!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                alert.show();

            }
        });

        // Opens batch tag writing only if the device has NFC, NFC is switched on, and
        // EscaninhoCrud.validarTag reports something to write.
        btnTagLote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDefaultAdapter returns null on devices without NFC, which is the first case
                // tested below.
                NfcManager nfcManager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
                NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();
                if (mNfcAdapter == null) {
                    Toast.makeText(getContext(), "Seu dispositivo não possui tecnologia NFC.", Toast.LENGTH_SHORT).show();
                } else if (!mNfcAdapter.isEnabled()) {
                    Toast.makeText(getContext(), "É necessário habilitar o NFC para continuar.", Toast.LENGTH_SHORT).show();
                } else{

                    boolean retorno = EscaninhoCrud.validarTag();

                    if (retorno) {
                        Intent intent = new Intent(getContext(), EscreverTagLoteActivity.class)
                                .putExtra("titulo", "Tag em Lote");
                        startActivity(intent);
                    }else
                        Toast.makeText(getContext(), "Não há tags para serem gravadas!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return layoutView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!aberto) {
                aberto = true;
                makeRequest();
            }
        }
    }

    /**
     * With a connection, the download is sent from a new thread and handled in the Download branch
     * of requestCompleted or requestError. Without one, the local table is read right here on the
     * calling thread and the adapter is built from it.
     */
    public void makeRequest() {
        header.put("Token", Preferencias.getToken());
        boolean con = Conexao.checkInternetConnection(getActivity());
        if (con) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonRequest.jsonObjectRequest(getActivity(), 0, "https://api.example/api/PatrimonioLote/Download",
                            null, header, RelacaoFrament.this);
                }
            }).start();
        } else {
            // Each CadastroTagData row stores one Patrimonio as a JSON string, which is decoded
            // with Gson.
            List<CadastroTagData> listEscaninho = CadastroTagData.listAll(CadastroTagData.class);
            for (int i = 0; i < listEscaninho.size(); i++) {
                String escaninho = listEscaninho.get(i).getPatrimonio();
                Patrimonio patrimonio = gson.fromJson(escaninho, Patrimonio.class);
                mDataset.add(patrimonio);
            }
            adapter = new RelacaoTagAdapter(mDataset, RelacaoFrament.this, getContext());
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(adapter);
            progressBar.setVisibility(View.INVISIBLE);
            chechCountAndShowButton();
        }
    }

    /**
     * Needs the adapter that a load path sets up; before the first load it is still null.
     */
    public void filter(String text) {
        adapter.getFilter().filter(text);
    }

    @Override
    public void onResume() {
        if (adapter != null)
            adapter.refreshItem();
        super.onResume();
    }

    /**
     * Shared by the add and duplicate dialogs. It checks connectivity, finds the board's parent
     * control, builds the model and the CadastroTag body, and sends it to the Adiciona endpoint.
     * Without a connection it hides the progress bar, re-enables the dialog's save button and
     * returns without sending.
     */
    private void onGravarClick(String unidade, String ip, String canal, AlertDialog alert) {
        boolean con = Conexao.checkInternetConnection(getContext());
        if (con) {
            if (progressModalNovo != null)
                progressModalNovo.setVisibility(View.VISIBLE);
        } else {
            progressModalNovo.setVisibility(View.INVISIBLE);
            reativarGravar(alert);
            Toast.makeText(getContext(), "Verifique sua conexão de internet!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The current millisecond time becomes the new record's controleInterno, e.g. a value of
        // 12345 becomes "12345". The Adiciona callback later finds the saved row with
        // "Identificador = 12345".
        Long time = System.currentTimeMillis();
        String _timestamp = Long.toString(time);
        EscaninhoCrud escaninhoCrud = new EscaninhoCrud();
        // The board is looked up by "placa " followed by SplitHelper.SplitIp's result for the
        // typed IP.
        String IpPlaca = "placa " + SplitHelper.SplitIp(ip);
        String controlePai = escaninhoCrud.ConsultarPlaca(IpPlaca);
        // Kept for the callback, which uses it when the response carries only two names.
        controlePaiGlobal = controlePai;

        modelTelaCadastroGlobal = new ModelTelaCadastro(unidade, ip, canal, _timestamp, controlePai, "", "");
        header.put("Token", Preferencias.getToken());
        String json = gson.toJson(modelTelaCadastroGlobal);
        // The string returned by JsonSave is decoded as a Patrimonio and wrapped alone in a
        // CadastroTag list, which is the shape of the body sent to the server.
        String retorno = escaninhoCrud.JsonSave(json);
        ArrayList<Patrimonio> patrimonios = new ArrayList<>();
        patrimonios.add(gson.fromJson(retorno, Patrimonio.class));
        cadastroTag = new CadastroTag(patrimonios);
        String tag = gson.toJson(cadastroTag);
        try {
            jsonObject = new JSONObject(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request leaves the UI thread; its result returns through this fragment's
        // requestCompleted or requestError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonRequest.jsonObjectRequest(getContext(), 1, "https://api.example/api/PatrimonioLote/Adiciona",
                        jsonObject, header, RelacaoFrament.this);
            }
        }).start();
    }

    /**
     * Finds the save button inside the dialog's own view; if the dialog is null or has no such
     * view, the button is left as it is.
     */
    private void reativarGravar(AlertDialog dialog) {
        View botao = dialog != null ? dialog.findViewById(R.id.btn_gravar) : null;
        if (botao != null)
            botao.setEnabled(true);
    }

    @Override
    public void onDeleteClick(Object object, int position) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View modalXML = li.inflate(R.layout.modal_delete_tag, null);
        TextView txtUnidade = modalXML.findViewById(R.id.txt_unidade);
        TextView txtIP = modalXML.findViewById(R.id.txt_IP);
        TextView txtCanal = modalXML.findViewById(R.id.txt_canal);
        TextView txtTag = modalXML.findViewById(R.id.txt_tag);
        Button btnExcluir = modalXML.findViewById(R.id.btn_excluir);
        ImageView imgClose = modalXML.findViewById(R.id.img_close);

        progressModalDelete = modalXML.findViewById(R.id.progressModalDelete);

        Patrimonio patrimonio = (Patrimonio) object;

        // Unit and tag both show the serial of the first identificador of the first filho, so a
        // record with an empty filho or identificadores list throws here.
        txtUnidade.setText(String.format(String.format("Bloco/Unidade: %s", patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial())));
        // The IP is the serial of the patrimonio's own configuracoes, and the channel below is the
        // serial of the first filho's configuracoes.
        txtIP.setText(String.format("IP: %s", patrimonio.getConfiguracoes().getSerial()));
        txtCanal.setText(String.format("Canal: %s", patrimonio.getFilho().get(0).getConfiguracoes().getSerial()));
        txtTag.setText(String.format("Tag: %s", patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial()));


        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder.setView(modalXML);
        alert = mBuilder.create();

        btnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean con = Conexao.checkInternetConnection(getContext());
                if (con) {
                    progressModalDelete.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), "Verifique sua conexão de internet!", Toast.LENGTH_SHORT).show();
                    progressModalDelete.setVisibility(View.INVISIBLE);
                    return;
                }
                EscaninhoCrud escaninhoCrud = new EscaninhoCrud();
                // The model carries only controleInterno, which the Inativa callback passes to
                // Deletar to remove the local row.
                modelTelaCadastroGlobal = new ModelTelaCadastro(patrimonio.getControleInterno());
                // The string ConsultarParaDeletar returns for this record is sent as the only
                // entry of the ControlesFilho list.
                String jsonDelete = escaninhoCrud.ConsultarParaDeletar(patrimonio.getControleInterno());
                ArrayList<String> deletes = new ArrayList<>();
                deletes.add(jsonDelete);
                ControlesFilho controlesFilho = new ControlesFilho(deletes);

                //Variavel global a posicao do recycler a ser manipulada ao retorno do request
                positionGlobal = position;
                String jsonDados = gson.toJson(controlesFilho);
                header.put("Token", Preferencias.getToken());
                try {
                    jsonObject = new JSONObject(jsonDados);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btnExcluir.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JsonRequest.jsonObjectRequest(getContext(), 1, "https://api.example/api/PatrimonioLote/Inativa",
                                jsonObject, header, RelacaoFrament.this);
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

    @Override
    public void onEditClick(Object object, int position) {

        LayoutInflater li = LayoutInflater.from(getContext());
        View modalXML = li.inflate(R.layout.modal_cadastro_tag, null);
        ((TextView) modalXML.findViewById(R.id.titulo_modal)).setText("Editar escaninho");
        ImageView imgClose = modalXML.findViewById(R.id.img_close);
        Spinner spinner = modalXML.findViewById(R.id.spinner_unidade);
        AppCompatEditText editIP = modalXML.findViewById(R.id.edit_ip);
        AppCompatEditText editCanal = modalXML.findViewById(R.id.edit_canal);
        Button btnGravar = modalXML.findViewById(R.id.btn_gravar);
        editIP.setFilters(InputTextHelper.mascaraIP());
        InputTextHelper.onKeyUPInput(editIP);

        progressModalNovo = modalXML.findViewById(R.id.progressModalNovo);


        ArrayAdapter<Unidade> adapter = new ArrayAdapter<Unidade>(getContext(), android.R.layout.simple_spinner_dropdown_item, Unidade.listAll(Unidade.class,"bloco, unidade"));
        spinner.setAdapter(adapter);

        Patrimonio patrimonio = (Patrimonio) object;
        //Setando a unidade corrente no spinner
        unidadeAntiga = patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial();
        // Spinner entries are compared with the stored unit after removing its spaces; if nothing
        // matches, the spinner stays on its first entry.
        for (int i = 0; i < adapter.getCount(); i++) {
            Unidade selecionado = adapter.getItem(i);
            String nomeUnidade = selecionado.getunidadeFormatada();
            if (nomeUnidade.equals(unidadeAntiga.replace(" ",""))) {
                int posicao = i;
                spinner.setSelection(posicao);
                break;
            }
        }

        editIP.setText(patrimonio.getConfiguracoes().getSerial());
        editCanal.setText(patrimonio.getFilho().get(0).getConfiguracoes().getSerial());


        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder.setView(modalXML);
        alert = mBuilder.create();


        //clicque no X para fechar o modal
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        //clique para gravar a edicao
        btnGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean con = Conexao.checkInternetConnection(getContext());
                if (con) {
                    progressModalNovo.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), "Verifique sua conexão de internet!", Toast.LENGTH_SHORT).show();
                    progressModalNovo.setVisibility(View.INVISIBLE);
                    return;
                }

                selectUnidade = spinner.getSelectedItem().toString();
                selectUnidade = selectUnidade.replace(" ","");
                String ip = editIP.getText().toString();
                String canal = editCanal.getText().toString();

                // The duplicate check applies only when the unit changed; otherwise the record
                // being edited would match itself and block the save.
                if (!unidadeAntiga.equals(selectUnidade)) {
                    if (EscaninhoCrud.ConsultaRegistroExistente(selectUnidade)) {
                        Toast.makeText(getContext(), "Já existe um escaninho configurada para essa unidade. Selecione outra unidade!", Toast.LENGTH_SHORT).show();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressModalNovo.setVisibility(View.INVISIBLE);
                            }
                        });
                        return;
                    }
                }

                if (!selectUnidade.equals("") &&
                        !ip.equals("") &&
                        !canal.equals("") &&
                        ip.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    EscaninhoCrud escaninhoCrud = new EscaninhoCrud();
                    // Reuses the record's controleInterno and the controls of the patrimonio, the
                    // first filho and its first identificador, so the local update in the callback
                    // targets the same row.
                    modelTelaCadastroGlobal = new ModelTelaCadastro(
                            selectUnidade,
                            ip,
                            canal,
                            patrimonio.getControleInterno(),
                            patrimonio.getControle(),
                            patrimonio.getFilho().get(0).getControle(),
                            patrimonio.getFilho().get(0).getIdentificadores().get(0).getControle());

                    header.put("Token", Preferencias.getToken());
                    ArrayList<Patrimonio> patrimonios = new ArrayList<>();
                    String json = gson.toJson(modelTelaCadastroGlobal);
                    String retorno = escaninhoCrud.JsonSave(json);
                    patrimonios.add(gson.fromJson(retorno, Patrimonio.class));
                    cadastroTag = new CadastroTag(patrimonios);
                    String tag = gson.toJson(cadastroTag);
                    try {
                        jsonObject = new JSONObject(tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    btnGravar.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JsonRequest.jsonObjectRequest(getContext(), 1, "https://api.example/api/PatrimonioLote/Edita",
                                    jsonObject, header, RelacaoFrament.this);
                        }
                    }).start();

                    // Position whose entry the Edita callback replaces in mDataset.
                    positionGlobal = position;
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressModalNovo.setVisibility(View.INVISIBLE);
                        }
                    });
                    Toast.makeText(getContext(), "Erro ao gravar - Preencha todos os campos corretamente!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        alert.show();
    }

    @Override
    public void onDuplicateClick(Object object, int position) {

        LayoutInflater li = LayoutInflater.from(getContext());
        View modalXML = li.inflate(R.layout.modal_cadastro_tag, null);
        ((TextView) modalXML.findViewById(R.id.titulo_modal)).setText("Duplicar escaninho");
        ImageView imgClose = modalXML.findViewById(R.id.img_close);
        Spinner spinner = modalXML.findViewById(R.id.spinner_unidade);
        AppCompatEditText editIP = modalXML.findViewById(R.id.edit_ip);
        AppCompatEditText editCanal = modalXML.findViewById(R.id.edit_canal);
        progressModalNovo = modalXML.findViewById(R.id.progressModalNovo);
        Button btnGravar = modalXML.findViewById(R.id.btn_gravar);
        editIP.setFilters(InputTextHelper.mascaraIP());
        InputTextHelper.onKeyUPInput(editIP);

        // Unlike the add and edit dialogs, this one calls listAll without the "bloco, unidade"
        // argument.
        ArrayAdapter<Unidade> adapter = new ArrayAdapter<Unidade>(getContext(), android.R.layout.simple_spinner_dropdown_item, Unidade.listAll(Unidade.class));
        spinner.setAdapter(adapter);
        Patrimonio patrimonio = (Patrimonio) object;
        String unidadeAtual = patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial();
        // Stays 0 when no unit matches, leaving the spinner on its first entry.
        int posicao = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Unidade selecionado = adapter.getItem(i);
            String nomeUnidade = selecionado.getunidadeFormatada();
            if (nomeUnidade.equals(unidadeAtual.replace(" ",""))) {
                posicao = i;
                spinner.setSelection(posicao);
                break;
            }
        }

        editIP.setText(patrimonio.getConfiguracoes().getSerial());
        editCanal.setText(patrimonio.getFilho().get(0).getConfiguracoes().getSerial());


        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder.setView(modalXML);
        alert = mBuilder.create();


        //clicque no X para fechar o modal
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        //clique para gravar a duplicação
        btnGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUnidade = spinner.getSelectedItem().toString();
                selectUnidade = selectUnidade.replace(" ","");
                String ip = editIP.getText().toString();
                String canal = editCanal.getText().toString();


                // The duplicate check always runs here, since the copy is a new record; keeping
                // the source's unit therefore always fails this check.
                if (EscaninhoCrud.ConsultaRegistroExistente(selectUnidade)) {
                    Toast.makeText(getContext(), "Já existe um escaninho configurada para essa unidade. Selecione outra unidade!", Toast.LENGTH_SHORT).show();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressModalNovo.setVisibility(View.INVISIBLE);
                        }
                    });
                    return;
                }

                if (!selectUnidade.equals("") &&
                        !ip.equals("") &&
                        !canal.equals("") &&
                        ip.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    btnGravar.setEnabled(false);
                    onGravarClick(selectUnidade, ip, canal, alert);
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressModalNovo.setVisibility(View.INVISIBLE);
                        }
                    });
                    Toast.makeText(getContext(), "Erro ao gravar - Preencha todos os campos corretamente!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        alert.show();

    }

    @Override
    public void onTagClick(Object object, int position) {
        NfcManager nfcManager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
        NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();

        if (mNfcAdapter == null) {
            Toast.makeText(getContext(), "Seu dispositivo não possui tecnologia NFC.", Toast.LENGTH_SHORT).show();
        } else if (!mNfcAdapter.isEnabled()) {
            Toast.makeText(getContext(), "É necessário habilitar o NFC para continuar.", Toast.LENGTH_SHORT).show();
        } else{
            Patrimonio patrimonio = (Patrimonio) object;
            String unicaUnidade = patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial();

            Intent intent = new Intent(getContext(), EscreverTagLoteActivity.class);
            intent.putExtra("UnicaUnidade", unicaUnidade);
            intent.putExtra("titulo", "Tag");
            startActivity(intent);
        }

    }

    /**
     * The batch button appears only with more than one item, e.g. one item hides it and two show
     * it. The empty-list text shows only when there are no items. The adapter must already exist.
     */
    public void chechCountAndShowButton() {
        if (adapter.getItemCount() > 1)
            btnTagLote.setVisibility(View.VISIBLE);
        else
            btnTagLote.setVisibility(View.GONE);
        if (adapter.getItemCount() > 0)
            txtNenhumEscaninho.setVisibility(View.GONE);
        else
            txtNenhumEscaninho.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestCompleted(String response, String url) {

        EscaninhoCrud escaninho = new EscaninhoCrud();

        //################ RETORNO DO REQUEST ADICIONAR TAG #################################//
        if (url.contains("PatrimonioLote/Adiciona")) {
            JSONObject controles = null;
            String controlePatrimonio = null,
                    controleFilho = null,
                    controleIdentificador = null;

            try {
                // A reply that is not a JSON object is handled as an add error, which hides the
                // progress bar and re-enables the save button.
                controles = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                requestError("Erro ao gravar, tente novamente!", url);
                return;
            }
            //Pega os nomes dos objetos no Json de retorno da API esperando
            // 3 objetos os quais pertencem ao pai, filho e identificador respectivamente
            if (controles.length() == 3) {
                try {
                    controlePatrimonio = controles.names().get(0).toString();
                    controleFilho = controles.names().get(1).toString();
                    controleIdentificador = controles.names().get(2).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //Com apenas 2 objetos (filho e identificador), usa o controle do pai guardado
            //na variavel global como "controlePatrimonio"
            if (controles.length() == 2) {
                try {
                    controlePatrimonio = controlePaiGlobal;
                    controleFilho = controles.names().get(0).toString();
                    controleIdentificador = controles.names().get(1).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Long timestamp = System.currentTimeMillis();
            String _timestamp = Long.toString(timestamp);
            escaninho = new EscaninhoCrud();
            // The saved model keeps the unit, IP, channel and timestamp controleInterno from the
            // request and adds the controls the server returned.
            ModelTelaCadastro cadastro = new ModelTelaCadastro(
                    modelTelaCadastroGlobal.getUnidade(),
                    modelTelaCadastroGlobal.getIp(),
                    modelTelaCadastroGlobal.getCanal(),
                    modelTelaCadastroGlobal.getControleInterno(),
                    controlePatrimonio,
                    controleFilho,
                    controleIdentificador
            );

            String json = gson.toJson(cadastro);
            boolean retorno = escaninho.Gravar(json);
            if (retorno) {
                // Looks up the row just written by its controleInterno and adds it to the list
                // only if it is found.
                String query = "Identificador = " + modelTelaCadastroGlobal.getControleInterno();
                List<CadastroTagData> listEscaninho = CadastroTagData.find(CadastroTagData.class, query);
                if (listEscaninho.size() > 0) {
                    String records = listEscaninho.get(0).getPatrimonio();
                    Patrimonio patrimonio = gson.fromJson(records, Patrimonio.class);
                    adapter.addItem(patrimonio);
                }
            }
            Log.i("teste","tste");
            // View changes are sent to the UI thread because this callback may arrive on another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressModalNovo.setVisibility(View.INVISIBLE);
                    alert.dismiss();
                    chechCountAndShowButton();
                }
            });
        }
        //############ FIM DO RETORNO DO REQUEST ADICIONAR TAG ##############################//




        //############## RETORNO DO REQUEST DELETAR TAG #####################################//
        if ((url.contains("PatrimonioLote/Inativa") && response.contains("true")) || (url.contains("PatrimonioLote/Inativa") && response.contains("Não encontrado")) ) {
            // Deletar gets the model that holds only controleInterno; on success the row at
            // positionGlobal leaves the adapter.
            boolean clear = escaninho.Deletar(gson.toJson(modelTelaCadastroGlobal));
            if (clear) {
                Toast.makeText(getContext(), "Registro deletado com sucesso", Toast.LENGTH_SHORT).show();
                adapter.deleteItem(positionGlobal);
            } else {
                Toast.makeText(getContext(), "Erro ao deletar", Toast.LENGTH_SHORT).show();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressModalDelete.setVisibility(View.INVISIBLE);
                    alert.dismiss();
                    chechCountAndShowButton();
                }
            });
        } else if (url.contains("PatrimonioLote/Inativa")) {
            alert.dismiss();
            requestError("Erro ao deletar", url);
        }
        //################ FIM RETORNO DO REQUEST DELETAR TAG ################################//


        //################ RETORNO DO REQUEST DOWNLOAD DE TODOS OS DADOS #####################//
        if (url.contains("/PatrimonioLote/Download")) {

            // The local table is rebuilt on a separate thread. DeletarTodos clears it, then each
            // record from SincronizarHelper.TratarDados is saved with Gravar. With a null response
            // the table is left as it is.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        SincronizarHelper sincronizar = new SincronizarHelper();
                        final EscaninhoCrud escaninhoCrud = new EscaninhoCrud();
                        escaninhoCrud.DeletarTodos();
                        ArrayList<ModelTelaCadastro> listaEscaninhos = sincronizar.TratarDados(response);
                        for (int i = 0; i < listaEscaninhos.size(); i++) {
                            ModelTelaCadastro modelTelaCadastro = listaEscaninhos.get(i);
                            escaninhoCrud.Gravar(gson.toJson(modelTelaCadastro));
                        }
                    }

                    // Whatever the table now holds is decoded into mDataset, and the adapter is
                    // built on the UI thread afterward.
                    List<CadastroTagData> listEscaninho = CadastroTagData.listAll(CadastroTagData.class);
                    for (int i = 0; i < listEscaninho.size(); i++) {
                        String escaninho = listEscaninho.get(i).getPatrimonio();
                        Patrimonio patrimonio = gson.fromJson(escaninho, Patrimonio.class);
                        mDataset.add(patrimonio);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            adapter = new RelacaoTagAdapter(mDataset, RelacaoFrament.this, getContext());
                            recycler.setNestedScrollingEnabled(false);
                            recycler.setAdapter(adapter);
                            chechCountAndShowButton();
                        }
                    });
                }
            }).start();
        }
        //#################### FIM DO RETORNO DO REQUEST DOWNLOAD DE TODOS OS DADOS ###########//


        //#################### RETORNO DO REQUEST EDITAR REGISTRO ###########################//
        if (url.contains("/PatrimonioLote/Edita")) {
            // The dialog closes first, so a parse failure below still leaves no dialog open.
            alert.dismiss();
            JSONObject j = null;
            try {
                j = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                requestError("Erro ao editar, tente novamente!", url);
                return;
            }

            int editados = 0;
            try {
                // If "editados" is missing the count stays 0, which skips the local update but
                // still runs the UI cleanup below.
                editados = (Integer) j.get("editados");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With a count of at least 1, e.g. 1, Atualizar saves the model locally. The stored
            // row is then read back and put in place of the entry at positionGlobal.
            if (editados > 0) {
                boolean retorno = escaninho.Atualizar(gson.toJson(modelTelaCadastroGlobal));
                if (retorno) {
                    String query = "Identificador = " + modelTelaCadastroGlobal.getControleInterno();
                    List<CadastroTagData> listEscaninho = CadastroTagData.find(CadastroTagData.class, query);
                    if (listEscaninho.size() > 0) {
                        mDataset.remove(positionGlobal);
                        String registro = listEscaninho.get(0).getPatrimonio();
                        Patrimonio patrimonio = gson.fromJson(registro, Patrimonio.class);
                        mDataset.add(positionGlobal, patrimonio);
                        adapter.notifyDataSetChanged();

                    }
                    Toast.makeText(getContext(), "Dados atualizados com sucesso!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Erro ao editar, tente novamente!", Toast.LENGTH_SHORT).show();
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressModalNovo.setVisibility(View.INVISIBLE);
                    alert.dismiss();
                    chechCountAndShowButton();
                }
            });
        }
        //#################### FIM DO RETORNO DO REQUEST EDITAR REGISTRO ###########################//
    }


    @Override
    public void requestError(String error, String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        //################ TRATAMENTO QUANDO OCORRE ERRO NO REQUEST DOWNLOAD DOS DADOS #################################//
        if (url.contains("/PatrimonioLote/Download")) {
            // Builds the list from the locally stored rows as they are, the same way the offline
            // path in makeRequest does.
            List<CadastroTagData> listEscaninho = CadastroTagData.listAll(CadastroTagData.class);
            for (int i = 0; i < listEscaninho.size(); i++) {
                String escaninho = listEscaninho.get(i).getPatrimonio();
                Patrimonio patrimonio = gson.fromJson(escaninho, Patrimonio.class);
                mDataset.add(patrimonio);
            }
            adapter = new RelacaoTagAdapter(mDataset, this, getContext());
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(adapter);
            chechCountAndShowButton();
        }
        //################ FIM TRATAMENTO QUANDO OCORRE ERRO NO REQUEST DOWNLOAD DOS DADOS #############################//

        //################ TRATAMENTO QUANDO OCORRE ERRO NO REQUEST DE DELETAR UM REGISTRO ###############################//
        if (url.contains("PatrimonioLote/Inativa")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressModalDelete.setVisibility(View.INVISIBLE);
                    chechCountAndShowButton();
                }
            });

        }
        //################ FIM TRATAMENTO QUANDO OCORRE ERRO NO REQUEST DE DELETAR UM REGISTRO ##########################//
        if (url.contains("PatrimonioLote/Adiciona") || url.contains("PatrimonioLote/Edita") ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressModalNovo.setVisibility(View.INVISIBLE);
                    reativarGravar(alert);
                }
            });
        }
        
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
    }

}
