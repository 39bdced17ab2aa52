/*
 * Collects the sender and recipient names for the correspondence being built and offers the unit's
 * residents as suggestions. onCreate decodes the draft from the intent extra and starts a
 * residents request for its unit on a new thread. requestCompleted attaches the result to only one
 * of the two fields, chosen by the draft's origin. Each field is checked as the user types, and
 * publishResults checks both again before copying them onto the draft and sending it as JSON to
 * DataHoraStepActivity. Submission comes either from nextStep or from the keyboard Done action on
 * the recipient field.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.MoradorRetornoList;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Map;

public class RemetenteStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener {

    ProgressBar progress;
    Toolbar toolbar;
    AppCompatAutoCompleteTextView autoCompleteRemetente;
    AppCompatAutoCompleteTextView autoCompleteDestinatario;
    TextInputLayout textLayoutRemetente;
    TextInputLayout textLayoutDestinatario;

    Gson gson = new Gson();
    /**
     * The draft is decoded once in onCreate and kept for the life of the activity.
     * setAutoCompletes reads its origin, and publishResults writes the two names onto it before
     * passing it on.
     */
    Correspondencia correspondencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remetente_step);

        initViews();

        // The draft must be decoded before the URL is built, because the query takes its unidade
        // value from it.
        correspondencia = gson.fromJson(
                getIntent().getStringExtra(getString(R.string.correspondencia)),
                Correspondencia.class);

        final Map<String, String> header = new ArrayMap<>();
        header.put(getString(R.string.token), Preferencias.getToken());

        // The unit value is encoded before it is appended to the query string.
        final String finalUrl = "https://api.example/api/Correspondencia/Cadastro/Moradores?unidade="
                + Uri.encode(String.valueOf(correspondencia.getUnidade()));

                // The request runs on a new thread with this activity as its listener, so
                // requestCompleted, and through it setAutoCompletes, receive the residents list.
                new Thread(new Runnable() {
            @Override
            public void run() {
                JsonRequest.jsonObjectRequest(RemetenteStepActivity.this, 0, finalUrl, null, header, RemetenteStepActivity.this);
            }
        }).start();
    }

    private void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.progress = findViewById(R.id.progress);
        autoCompleteRemetente = findViewById(R.id.autoCompleteRemetente);
        autoCompleteDestinatario = findViewById(R.id.autoCompleteDestinatario);
        textLayoutRemetente = findViewById(R.id.textInputRemetente);
        textLayoutDestinatario = findViewById(R.id.textInputDestinatario);

        progress.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.azul_claro), PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        autoCompleteRemetente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checking after every edit shows or clears the field's error as soon as the text
                // turns empty or non-empty.
                validRemetente(s.toString());
            }
        });

        autoCompleteDestinatario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same live check as for the sender field, using the recipient's own error
                // message.
                validaDestinatario(s.toString());
            }
        });

        autoCompleteDestinatario.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves the default Done handling
                // in place, such as closing the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    publishResults();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    public void requestCompleted(String response, String tag) {
        // The response is parsed into the residents list and passed straight to setAutoCompletes.
        MoradorRetornoList moradorRetornoList = gson.fromJson(response, MoradorRetornoList.class);
        setAutoCompletes(moradorRetornoList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds one suggestion adapter from the residents list, where each row shows the item's
     * toString text, and attaches it to exactly one of the two fields.
     */
    public void setAutoCompletes(MoradorRetornoList retornoList) {
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                retornoList.getRetorno());

        // When the draft's origin equals the unidade_controle string, the suggestions go to the
        // sender field. Any other origin puts them on the recipient field, and the other field
        // stays plain free text.
        if (correspondencia.getOrigem().equals(getString(R.string.unidade_controle))) {
            autoCompleteRemetente.setAdapter(adapter);
            // Touching the field opens the whole suggestion list even before anything is typed.
            // Returning false lets the touch still move the focus and the cursor.
            autoCompleteRemetente.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    autoCompleteRemetente.showDropDown();
                    return false;
                }
            });
        } else {
            autoCompleteDestinatario.setAdapter(adapter);
            // Same open-on-touch behavior, applied to the recipient field in the other origin
            // case.
            autoCompleteDestinatario.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    autoCompleteDestinatario.showDropDown();
                    return false;
                }
            });
        }
    }

    @Override
    public void requestError(String error, String tag) {
        // On failure no suggestions are attached, but both fields can still be typed into and
        // submitted.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Both validators are called before their results are combined, instead of joining them with
     * && in one expression. This way each field shows its own error even when the first one has
     * already failed.
     */
    private boolean validCampos(String remetente, String destinatario) {
        boolean validRemetente = validRemetente(remetente);
        boolean validDestinatario = validaDestinatario(destinatario);

        return validRemetente && validDestinatario;
    }

    private boolean validaDestinatario(String destinatario) {
        boolean valid;
        // Only an exactly empty string fails. Text made only of spaces passes and clears the
        // error.
        if (destinatario.equals("")) {
            valid = false;
            textLayoutDestinatario.setError(getString(R.string.digite_destinatario));
        } else {
            valid = true;
            textLayoutDestinatario.setError(null);
        }
        return valid;
    }

    private boolean validRemetente(String remetente) {
        boolean valid;
        if (remetente.equals("")) {
            valid = false;
            textLayoutRemetente.setError(getString(R.string.digite_remetente));
        } else {
            valid = true;
            textLayoutRemetente.setError(null);
        }
        return valid;
    }

    /**
     * Its single View parameter matches the signature Android requires for an onClick handler set
     * in a layout. It submits through the same path as the Done key.
     */
    public void nextStep(View view) {
        publishResults();
    }

    public void publishResults() {
        String remetente = autoCompleteRemetente.getText().toString();
        String destinatario = autoCompleteDestinatario.getText().toString();

        // When either field is empty, only the validators' errors appear; the draft is changed
        // only when both fields pass.
        if (validCampos(remetente,destinatario)) {
            correspondencia.setRemetente(remetente);
            correspondencia.setDestinatario(destinatario);

            String json = gson.toJson(correspondencia);

            // The draft, now holding both names, moves on to DataHoraStepActivity under the same
            // extra key.
            Intent intent = new Intent(RemetenteStepActivity.this, DataHoraStepActivity.class);
            intent.putExtra(getString(R.string.correspondencia), json);

            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
