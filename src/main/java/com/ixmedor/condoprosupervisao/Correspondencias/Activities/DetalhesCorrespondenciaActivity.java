/*
 * Shows the details of one piece of mail chosen on an earlier screen. onCreate decodes the
 * Correspondencia sent as JSON in the intent, takes its controle value and starts two background
 * GET requests: one for the record's details and one for its image list. Both responses arrive in
 * requestCompleted, which tells them apart by a URL fragment. The details fill the labels through
 * tratarCampos and validaCampos, and the image list reveals the signature and document buttons.
 * The status and the deliverer, receiver and delivery notes come from the intent copy, not from
 * the fetched record.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento.AtividadeStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Imagem;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRetorno;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoImagem;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.Map;

public class DetalhesCorrespondenciaActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener
{
    /**
     * Copy decoded from the launching intent; it supplies controle, the status and the deliverer,
     * receiver and delivery-note values that tratarCampos shows.
     */
    Correspondencia correspondenciaIntent;

    /**
     * Record parsed from the details response. rastrear serializes whatever this holds when it
     * runs, including before the response has set it.
     */
    Correspondencia correspondencia;

    /**
     * File values read from the image list. They are passed unchanged to the image viewer by
     * assinatura(View) and documento(View).
     */
    String assinatura;
    String documento;
    /**
     * Identifier appended to both request URLs. It must be set before request() starts its
     * threads, because each thread reads the field.
     */
    String controle = "";

    Toolbar toolbar;
    Gson gson = new Gson();

    ProgressBar progressBar;

    TextView txtUnidade;
    TextView txtDataHora;
    TextView txtDestinatario;
    TextView txtRemetente;

    TextView txtStatus;
    TextView txtNEtiqueta;
    TextView txtTipo;
    TextView txtOrigem;
    TextView txtDocumento;
    TextView txtObservacoes;

    ConstraintLayout layoutEntrega;
    TextView txtDataEntrega;
    TextView txtEntregador;
    TextView txtReceptor;
    TextView txtObservacoesEntrega;
    Button btnAssinatura;
    Button btnDocumento;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_correspondencia);

        // Must run before request(), which shows the progressBar that initViews looks up.
        initViews();
        String correspondenciaTxt = getIntent().getStringExtra(getString(R.string.correspondencia_intent));
        correspondenciaIntent = gson.fromJson(correspondenciaTxt, Correspondencia.class);

        controle = correspondenciaIntent.getControle();
        // The two requests run on separate threads, so their responses can arrive in either order.
        // requestCompleted handles each one on its own, and either one hides the progress bar.
        request("Detalhes?controle=");
        request("Imagens/Lista?id=");
    }

    /**
     * The fragment ends in "=" so the URL ends with the query value: "Detalhes?controle=" plus
     * controle. requestCompleted matches the same fragment text to route the response, so both
     * places must change together.
     */
    private void request(final String request)
    {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url = "https://api.example/api/Correspondencia/" + request + controle;
                Map<String, String> params = new ArrayMap<>();
                // The session token from Preferencias goes in the params map sent with the GET.
                params.put("Token", Preferencias.getToken());
                // 0 = GET
                JsonRequest.jsonObjectRequest(DetalhesCorrespondenciaActivity.this, 0, url, null, params, DetalhesCorrespondenciaActivity.this);

            }
        }).start();
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.toolbar);
        txtUnidade = findViewById(R.id.txtUnidade);
        txtDataHora = findViewById(R.id.txtData);
        txtDestinatario = findViewById(R.id.txtDestinatario);
        txtRemetente = findViewById(R.id.txtRemetente);

        txtStatus = findViewById(R.id.txtStatus);
        txtTipo = findViewById(R.id.txtTipo);
        txtNEtiqueta = findViewById(R.id.txtEtiqueta);
        txtOrigem = findViewById(R.id.txtOrigem);
        txtDocumento = findViewById(R.id.txtDocumentos);
        txtObservacoes = findViewById(R.id.txtObservacoes);

        txtDataEntrega = findViewById(R.id.txtDataEntrega);
        txtEntregador = findViewById(R.id.txtEntregador);
        txtReceptor = findViewById(R.id.txtReceptor);
        txtObservacoesEntrega = findViewById(R.id.txtObservacoesEntrega);
        layoutEntrega = findViewById(R.id.layout_Entrega);
        progressBar = findViewById(R.id.progrress_bar);

        btnAssinatura = findViewById(R.id.btnAssinatura);
        btnDocumento = findViewById(R.id.btnDocumento);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Detalhes da Correspondência");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // Tints the spinner drawable with the app colour; SRC_IN keeps the drawable's shape and
        // replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.azul_claro), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Writes every label through validaCampos. The delivery block is shown only when the status
     * contains "Entregue", so a status such as "Entregue ao morador" also shows it. getStatus is
     * not null here because requestCompleted replaces a null status with "".
     */
    private void tratarCampos(Correspondencia correspondencia)
    {
        validaCampos(txtUnidade, correspondencia.getUnidade(), "Unidade: ", "Sem unidade cadastrada.");
        validaCampos(txtDataHora, String.format("%s - %s", correspondencia.getData(), correspondencia.getHora()), "Recebimento em: ", "Data não disponível.");
        validaCampos(txtDestinatario, correspondencia.getDestinatario(), "Destinatário: ", "Sem destinatário cadastrado.");
        validaCampos(txtRemetente, correspondencia.getRemetente(), "Remetente: ", "Sem remetente.");
        validaCampos(txtStatus, correspondencia.getStatus(), "Status: ", "Sem status.");
        validaCampos(txtNEtiqueta, correspondencia.getEtiqueta(), "Nº Etiqueta: ", "Sem número de etiqueta.");
        validaCampos(txtTipo, correspondencia.getTipo(), "Tipo: ", "Sem tipo selecionado.");
        validaCampos(txtOrigem, correspondencia.getOrigem(), "Origem: ", "Sem origem selecionada.");
        validaCampos(txtDocumento, correspondencia.getDocumento(), "Documento: ", "Sem documento cadastrado.");
        // An empty label leaves only the observation text, after the single space that the format
        // adds.
        validaCampos(txtObservacoes, correspondencia.getObservacoes(), "", "Sem observações.");

        if (correspondencia.getStatus().contains("Entregue"))
        {
            layoutEntrega.setVisibility(View.VISIBLE);
            // The delivery date is reformatted from the "yyyy-MM-dd'T'HH:mm:ss" pattern to
            // "dd/MM/yyyy HH:mm" before it is checked and shown.
            validaCampos(txtDataEntrega, DateHelper.convertDataWithFormats(correspondencia.getDataEntregue(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm"), "Recebido em: ", "Data não informada.");
            validaCampos(txtEntregador, correspondenciaIntent.getEntregador(), "Entregador: ", "Sem informações de entregador.");
            validaCampos(txtReceptor, correspondenciaIntent.getReceptor(), "Receptor: ", "Sem informações de receptor.");
            validaCampos(txtObservacoesEntrega, correspondenciaIntent.getObservacaoEntrega(), "", "Sem observações.");
        } else
        {
            layoutEntrega.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar's up arrow acts as back, so it closes the screen with the same slide animation.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);

        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    /**
     * Builds the text as label, a space, then the value, or the fallback when the value is null or
     * only whitespace. For example, "Unidade: " with "101" gives "Unidade:  101", with two spaces
     * because the label already ends in one.
     */
    void validaCampos(TextView txtLabel, String valor, String labelString, String nullString)
    {
        if (valor != null && !valor.trim().equals(""))
        {
            txtLabel.setText(String.format("%s %s", labelString, valor));
        } else
        {
            txtLabel.setText(String.format("%s %s", labelString, nullString));
        }
    }

    /**
     * Routes by URL substring, so both blocks could run only if one URL held both fragments. A bad
     * details payload is caught and only its stack trace is printed, so the labels keep their
     * layout text.
     */
    @Override
    public void requestCompleted(String response, String requestUrl)
    {
        if (requestUrl.contains("Detalhes?controle="))
        {
            try
            {

                CorrespondenciaRetorno retorno = gson.fromJson(response, CorrespondenciaRetorno.class);
                correspondencia = retorno.getRetorno();
                // The fetched record's status is replaced with the intent copy's status. A null
                // becomes "", because tratarCampos calls contains on it.
                String status = correspondenciaIntent.getStatus();
                if (status == null)
                    correspondencia.setStatus("");
                else
                    correspondencia.setStatus(status);
                tratarCampos(correspondencia);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Each image is compared by description with the signature and photo strings. When several
        // images match, the last one wins. Buttons are only ever made visible here, never hidden
        // again.
        if (requestUrl.contains("Imagens/Lista?id="))
        {
            RetornoImagem imagem = gson.fromJson(response, RetornoImagem.class);
            if (imagem.getRetorno().size() > 0)
            {
                for (Imagem im : imagem.getRetorno())
                {
                    if (im.getDescricao().equals(getString(R.string.assinatura)))
                    {
                        assinatura = im.getArquivo();
                        if (!assinatura.equals(""))
                            btnAssinatura.setVisibility(View.VISIBLE);
                    }

                    if (im.getDescricao().equals(getString(R.string.foto)))
                    {
                        documento = im.getArquivo();
                        if (!documento.equals(""))
                            btnDocumento.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Hides the progress bar on the UI thread after either response has been handled.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the error text and hides the progress bar, whichever of the two requests failed.
     */
    @Override
    public void requestError(String error, String requestUrl)
    {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sends the fetched record, not the intent copy, as JSON under the R.string.correspondencia
     * key to the tracking screen.
     */
    public void rastrear(View view)
    {
        Intent intent = new Intent(DetalhesCorrespondenciaActivity.this, AtividadeStepActivity.class);
        String correspondenciaString = gson.toJson(correspondencia);
        intent.putExtra(getString(R.string.correspondencia), correspondenciaString);
        startActivity(intent);
    }

    /**
     * Opens the shared image viewer with the signature file value and a signature title;
     * documento(View) does the same for the photo.
     */
    public void assinatura(View view)
    {
        Intent it = new Intent(DetalhesCorrespondenciaActivity.this, AssinaturaViewActivity.class);
        it.putExtra("imagem_url", assinatura);
        it.putExtra("title", getString(R.string.assinatura));
        startActivity(it);
    }

    public void documento(View view)
    {
        Intent it = new Intent(DetalhesCorrespondenciaActivity.this, AssinaturaViewActivity.class);
        it.putExtra("imagem_url", documento);
        it.putExtra("title", getString(R.string.documento));
        startActivity(it);
    }
}
