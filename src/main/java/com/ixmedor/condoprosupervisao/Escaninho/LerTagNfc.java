/*
 * Reads a unit identifier from an NFC tag and records it as a Coleta, with the current user's name
 * and the current date and time. Foreground dispatch, enabled in onResume and released in onPause,
 * delivers each tag to onNewIntent, which passes it through onNfcDetected to readFromNFC. A unit
 * that was already recorded is rejected. Otherwise the record is stored as JSON and, when
 * AcionarPlaca returns a URL for the unit, a request is sent to it. Leaving the screen reopens
 * EscaninhoActivity on its coleta tab.
 */
package com.ixmedor.condoprosupervisao.Escaninho;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.Escaninho.DAO.ColetaCrud;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.AcionarPlaca;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LerTagNfc extends AppCompatActivity implements JsonRequest.PostCommentResponseListener {
    Toolbar toolbar;

    //NFC da instância
    NfcAdapter mNfcAdapter;

    RelativeLayout layoutColetado;
    TextView tvValorTag, tvAproxime;

    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ler_tag_nfc);
        tvValorTag = findViewById(R.id.tvValorTag);

        // Objetos da toolbar

        toolbar = findViewById(R.id.toolbar);
        layoutColetado = findViewById(R.id.layout_coletado);
        tvAproxime = findViewById(R.id.tvAproxime);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.escaninho));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Configurar NFC

        initNFC();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, the tab screen is restarted with CLEAR_TOP and the extra
        // "coleta", which configureTabs maps to page 0.
        super.onBackPressed();

        Intent intent = new Intent(this, EscaninhoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tab", "coleta");
        startActivity(intent);
        finish();
    }

    private void initNFC(){
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter[] filters = new IntentFilter[]{tech, tag, ndef};

        // SINGLE_TOP routes tapped tags to onNewIntent on this instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        if(mNfcAdapter != null){
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mNfcAdapter != null){
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    public void onNfcDetected(Ndef ndef){
        readFromNFC(ndef);
    }

    private void readFromNFC(Ndef ndef){
        // Tags sem suporte a NDEF não podem ser lidas
        if(ndef == null){
            tvValorTag.setText(getString(R.string.erro_ao_ler_tag));
            return;
        }
        try{
            ndef.connect();
            NdefMessage ndefMessage = ndef.getNdefMessage();

            // A blank NDEF tag gives a null message; the user sees a toast and nothing is stored.
            if(ndefMessage == null){
                Toast.makeText(this, getString(R.string.erro_ao_ler_getRecords), Toast.LENGTH_SHORT).show();
                ndef.close();
                return;
            }
            // Only the first record's payload is used, decoded with the platform default charset.
            // For a tag written by EscreverTagLoteActivity that payload is the unit text.
            String messageToString = new String(ndefMessage.getRecords()[0].getPayload());
            tvValorTag.setText(messageToString);
            ndef.close();

            // The timestamp is formatted once and split on its single space: the first part is
            // dd/MM/yyyy and the second is HH:mm:ss.
            SimpleDateFormat dateFormatBrasil = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dataAtual = dateFormatBrasil.format(new Date());
            String[] dataHora = dataAtual.split(" ");
            String data = dataHora[0];
            String hora = dataHora[1];

            Coleta coleta = new Coleta(messageToString, Preferencias.getUsuario().getNome(), data, hora);
            ColetaCrud coletaCrud = new ColetaCrud();

            // A unit already collected is refused before saving, although its value is already
            // shown in tvValorTag.
            boolean ConsultaUnidade = coletaCrud.ConsultarColetasUnidade(messageToString);
            if(ConsultaUnidade){
                Toast.makeText(LerTagNfc.this, "Essa unidade já foi coletada, escolha outra unidade", Toast.LENGTH_SHORT).show();
                return;
            }

            coletaCrud.Gravar(gson.toJson(coleta));

            // Aciona a placa para acender o LED da unidade coletada

            AcionarPlaca acionarPlaca = new AcionarPlaca();
            // A null URL skips the request, but the collection is still kept.
            String url = acionarPlaca.AcenderLed(messageToString);
            if(url != null){

                // The response comes back to this activity's listener methods.
                JsonRequest.jsonObjectRequest(getBaseContext(), 0, url, null, null, this);
            }

            // The collected panel appears on the first successful read and stays visible.
            if(layoutColetado.getVisibility() == View.GONE){
                layoutColetado.setVisibility(View.VISIBLE);
            }

            tvAproxime.setText("Aproxime seu aparelho de outro escaninho ou clique em finalizar.");

        } catch (IOException | FormatException e) {
            // A read failure closes the connection and shows the error text; nothing is stored.
            e.printStackTrace();
            try { ndef.close(); } catch (IOException ignored) { }
            tvValorTag.setText(getString(R.string.erro_ao_ler_tag));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if(tag != null){
            // Ndef.get may return null; readFromNFC handles that case with an error message.
            Ndef ndef = Ndef.get(tag);
            onNfcDetected(ndef);
        }
    }

    public void finalizar(View v){
        onBackPressed();
    }


    @Override
    public void requestCompleted(String response, String nameServico) {

    }

    @Override
    public void requestError(String message, String nameServico) {

    }
}
