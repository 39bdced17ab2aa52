/*
 * Writes unit identifiers onto NFC tags, either one given unit or a batch drawn from the local
 * database. An "UnicaUnidade" extra selects single mode. Without it, each tap writes the unit
 * returned by EscaninhoCrud.ConsultaPrimeiroUnidadeTag and then asks for the next one, until that
 * call returns null. Foreground dispatch, enabled in onResume and disabled in onPause, delivers
 * tapped tags to onNewIntent, which picks the value and calls writeToNfc. After a successful write
 * the tag is made read-only, its status is updated through AtualizaSituacaoTag, and the screen
 * shows the next unit.
 */
package com.ixmedor.condoprosupervisao.Escaninho;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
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

import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud;
import com.ixmedor.condoprosupervisao.R;

import java.io.IOException;
import java.nio.charset.Charset;

public class EscreverTagLoteActivity extends AppCompatActivity {

    // Instancia NFC
    NfcAdapter mNfcAdapter;

    Toolbar toolbar;
    RelativeLayout relativeGravado;
    TextView tvUnidadeGravada, tvValorGravado, txtAproximar, tvUnidade;
    /**
     * Unit for single mode; null means batch mode. It survives recreation through
     * onSaveInstanceState.
     */
    String unicaUnidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escrever_tag_lote);
        relativeGravado = findViewById(R.id.layout_gravado);
        tvUnidadeGravada = findViewById(R.id.tvUnidadeGravada);
        tvValorGravado = findViewById(R.id.tvValorGravado);
        txtAproximar = findViewById(R.id.tvUnidadeGravar);

        // Se receber o extras do chip, faço apenas uma gravação, caso contrário ele grava todas as tags do lote

        if(savedInstanceState == null){
            // On first launch the value comes from the extra; a recreated activity restores the
            // value saved in onSaveInstanceState instead.
            Bundle extras = getIntent().getExtras();
            if(extras == null){
                unicaUnidade = null;
            }
            else{
                unicaUnidade = extras.getString("UnicaUnidade");
            }
        }
        else{
            // It is stored with putString; a String is Serializable, so getSerializable returns
            // the same value.
            unicaUnidade = (String) savedInstanceState.getSerializable("UnicaUnidade");
        }

        tvUnidade = findViewById(R.id.edit_qtd);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String titulo = getIntent().getStringExtra("titulo");
        getSupportActionBar().setTitle(titulo);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // In batch mode the first pending unit is shown as the one to write. With no record and no
        // extra, the label keeps its layout text.
        CadastroTagData cadastroTagData = EscaninhoCrud.ConsultaPrimeiroUnidadeTag();
        if(unicaUnidade != null){
            tvUnidade.setText(unicaUnidade);
        }
        else{
            if(cadastroTagData != null){
                tvUnidade.setText(cadastroTagData.getUnidade());
            }
        }
        initNFC();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps single mode across recreation, such as rotation.
        outState.putString("UnicaUnidade", unicaUnidade);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    // Configuração da NFC

    private void initNFC(){
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matching all three NFC actions lets any tag reach this activity while it is in the
        // foreground.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter[] filters = new IntentFilter[]{tech, tag, ndef};

        // SINGLE_TOP makes the dispatched tag arrive in onNewIntent on this instance instead of
        // starting a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        if(mNfcAdapter != null){
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch must be released before the activity leaves the foreground.
        if(mNfcAdapter != null){
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    public void onNfcDetected(Ndef ndef, String numerAcesso){
        writeToNfc(ndef, numerAcesso);
    }

    // Método para gravação do número na tag

    private void writeToNfc(Ndef ndef, String numeroAcesso){
        // Ndef.get returns null for tags without NDEF support; such tags are skipped with no
        // message.
        if(ndef != null){
            try {
                ndef.connect();
                // The payload is the unit text as US-ASCII bytes under MIME type text/plain,
                // followed by an Android application record for this package.
                NdefRecord mimeRecord = NdefRecord.createMime("text/plain", numeroAcesso.getBytes(Charset.forName("US-ASCII")));
                NdefRecord appRecord = NdefRecord.createApplicationRecord("com.ixmedor.condoprosupervisao");
                ndef.writeNdefMessage(new NdefMessage(mimeRecord, appRecord));
                // Locking is permanent. A tag that refuses it is handled like a failed write and
                // goes to the catch block, even though the message was already written.
                if(!ndef.makeReadOnly()){
                    throw new IOException("Tag não pôde ser bloqueada");
                }
                ndef.close();

                if(relativeGravado.getVisibility() != View.VISIBLE){
                    relativeGravado.setVisibility(View.VISIBLE);
                }

                // Single mode stops after one write; a later tap writes the same unit again onto
                // the new tag.
                if(unicaUnidade != null){
                    EscaninhoCrud.AtualizaSituacaoTag(numeroAcesso);
                    tvUnidadeGravada.setText(unicaUnidade);
                    tvValorGravado.setText(numeroAcesso);
                    txtAproximar.setText("Dados gravado com sucesso");
                    return;
                }
                else{

                    // Batch mode marks this unit, then fetches the next one; a null result means
                    // no units remain.
                    EscaninhoCrud.AtualizaSituacaoTag(numeroAcesso);

                    CadastroTagData cadastroTagData = EscaninhoCrud.ConsultaPrimeiroUnidadeTag();

                    if(cadastroTagData == null){
                        tvUnidadeGravada.setText(numeroAcesso);
                        tvValorGravado.setText(numeroAcesso);
                        txtAproximar.setText("Todas as tags gravadas com sucesso");
                        return;
                    }

                    // Shows the value just written, and tvUnidade moves on to the next unit for
                    // the following tap.
                    tvUnidadeGravada.setText(numeroAcesso);
                    tvValorGravado.setText(numeroAcesso);
                    txtAproximar.setText("Aproxime o seu aparelho de outra TAG NFC: ");
                    tvUnidade.setText(cadastroTagData.getUnidade());
                }


            } catch (IOException | FormatException e) {
                // On failure the connection is closed and the label goes back to the current first
                // unit, so the same unit can be retried on another tag.
                e.printStackTrace();
                try {
                    ndef.close();
                } catch (IOException ignored) {
                }
                CadastroTagData tag = EscaninhoCrud.ConsultaPrimeiroUnidadeTag();
                txtAproximar.setText("Erro ao Gravar, Aproxime outra TAG para gravar o valor: ");
                if(tag != null){
                    tvUnidade.setText(tag.getUnidade());
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags arrive here from the foreground dispatch set up in onResume.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag != null){
            Ndef ndef = Ndef.get(tag);

            if(unicaUnidade != null){
                onNfcDetected(ndef, unicaUnidade);
            }
            else{
                CadastroTagData cadastroTagData = EscaninhoCrud.ConsultaPrimeiroUnidadeTag();

                if(cadastroTagData != null){
                    // Batch mode writes the unit of the first record the query returns.
                    onNfcDetected(ndef, cadastroTagData.getUnidade());
                }
                else{
                    // When batch mode has nothing left to write, only a toast is shown.
                    Toast.makeText(this, "Não há nenhuma tag para ser gravada!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }



        }
    }

    public void finalizar(View v){
        // Bound from the layout; closes the screen through the back path.
        onBackPressed();
    }
}
