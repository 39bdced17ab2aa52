/*
 * Lets the user dictate a notice by voice, edit it as text and hand it to the host activity for
 * sending. Pressing the microphone makes text-to-speech speak a prompt; when that utterance
 * finishes, the speech recognizer starts listening with the intent built after the engine
 * initialized, and each partial result replaces the text field. The falando and parar flags are
 * shared between the button handler and the recognizer callbacks: the first tells whether a
 * session is running, the second whether the next error came from a manual stop. The send button
 * is enabled only while the field holds text, and the engine and recognizer are released when the
 * view is destroyed.
 */
package com.ixmedor.condoprosupervisao.Aviso;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.PermissionManager;
import com.ixmedor.condoprosupervisao.Interfaces.IAviso;
import com.ixmedor.condoprosupervisao.R;

import java.util.HashMap;
import java.util.Locale;

public class EnviarAvisoFragment extends Fragment {

    public static final String TAG = "Enviar";
    /**
     * Request codes passed to startActivityForResult: 230 when opening the store page for the
     * speech engine package, 231 when opening the system settings for the voice language.
     */
    public static final int TTS_CHECK_RESULT=230;
    public static final int TTS_LANGUAGE_CHECK_RESULT=231;

    private EditText area_voz;
    private Button limpar_bt;
    private LinearLayout enviar;
    private ImageButton microfone_bt;

    private SpeechRecognizer rec;
    private TextToSpeech tts;
    private Intent voz_intent;
    private MediaPlayer mp;

    /**
     * True from the moment the prompt finishes or the recognizer is ready until speech ends, an
     * error is shown or the user stops. The microphone click reads it as "session active".
     */
    private boolean falando=false;
    /**
     * Set by a manual stop so that the error the recognizer may report after cancel is swallowed
     * instead of shown. The error callback clears it again.
     */
    private boolean parar=false;

    private final Locale ptbr = new Locale("pt", "BR");

    /**
     * Host activity, bound in onAttach. The send button forwards the field text through it.
     */
    private IAviso mListener;

    public EnviarAvisoFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty because this fragment takes no parameters.
     */
    public static EnviarAvisoFragment newInstance() {
        EnviarAvisoFragment fragment = new EnviarAvisoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so it comes before the microphone permission request that CfgTTS makes
        // from onCreateView.
        PermissionManager.INIT(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enviar_aviso, container, false);

        area_voz = view.findViewById(R.id.area_voz);

        microfone_bt = view.findViewById(R.id.microfone_bt);
        microfone_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Idle means the prompt is not being spoken and no recognition session is active,
                // so a new one starts. Otherwise the click acts as stop.
                if(!tts.isSpeaking() && !falando)
                    startVoiceRecognition();
                else{
                    // parar is set before cancel so that any error the cancel triggers is consumed
                    // silently. AtivarMicrofone then restores the blue idle button.
                    parar=true;
                    tts.stop();
                    rec.stopListening();
                    rec.cancel();
                    AtivarMicrofone();
                    falando=false;
                }
            }
        });

        enviar = view.findViewById(R.id.enviar_aviso);
        // Starts disabled and grey. The text watcher enables it once the field has content.
        enviar.setEnabled(false);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current field text, which is non-empty whenever the watcher has left
                // the button enabled.
                mListener.EnviarAviso(area_voz.getText().toString());
            }
        });
        enviar.setBackgroundColor(getResources().getColor(R.color.desabilitado));

        limpar_bt = view.findViewById(R.id.limpar_bt);
        limpar_bt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Clearing fires the text watcher, which disables the send button again.
                area_voz.setText("");
            }
        });

        area_voz.addTextChangedListener(getAreaVozListener());

        // Runs after all views are bound, because CfgTTS may call DesativarMicrofone, which
        // touches microfone_bt.
        CfgTTS();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases and nulls the engine and recognizer. AtivarMicrofone's null check on tts then
        // rebuilds them through CfgTTS, and a recreated view rebuilds them as well.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        if (rec != null) {
            rec.destroy();
            rec = null;
        }
        falando = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement IAviso, so mListener is non-null for as long as
        // the fragment is attached.
        if (context instanceof IAviso) {
            mListener = (IAviso) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IAviso");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called from the engine's init callback with its status. It first builds the recognition
     * intent: pt-BR, free form, partial results on, 5000 ms of complete silence and 3500 ms of
     * possibly-complete silence. It then checks the engine. If init failed and the engine package
     * is absent, it opens that package's store page. Otherwise it applies the device locale, and
     * if that language is missing or unsupported it offers a dialog that opens the system
     * settings.
     */
    public void CfgVozIntent(int status){

        //definição do reconhecimento de fala
        voz_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voz_intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        voz_intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 3500);
        voz_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voz_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        voz_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "pt-BR");
        voz_intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        voz_intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.google.android.tts");
        try {
            boolean installed = isPackageInstalled("com.google.android.tts", getActivity());
            // The store page opens only when both conditions hold. A failed init while the package
            // is present falls through to setLanguage.
            if (status != TextToSpeech.SUCCESS && !installed) {

                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setData(Uri.parse("market://details?id=com.google.android.tts"));
                startActivityForResult(installIntent,TTS_CHECK_RESULT);

            }else{

                // Uses the device default locale, not pt-BR, for the spoken prompt.
                int result=tts.setLanguage(Locale.getDefault());

                if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
                    Log.e("TTS", "This Language is not supported");

                    new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setMessage(Html.fromHtml("Clique em <b>Configurações</b> e ative a <b>Conversão de Texto em Voz</b> no menu <b>Idioma</b>"))
                            .setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), TTS_LANGUAGE_CHECK_RESULT);
                                }
                            }).setNegativeButton("Cancelar",null).show();

                }
            }
        }catch(Exception e){
            // Any exception thrown by the package lookup, setLanguage or the dialog leads to the
            // same store page as the missing-package case.
            e.printStackTrace();
            //Redirect to google tts page
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setData(Uri.parse("market://details?id=com.google.android.tts"));
            startActivityForResult(installIntent,TTS_CHECK_RESULT);
        }
    }

    /**
     * Does its work only when PermissionManager reports the microphone permission as granted. Each
     * call creates a fresh engine and wires its utterance listener. The recognizer is created only
     * if recognition is available and none exists yet. Returns true only when the recognizer was
     * created in this call; every other path disables the microphone button. Example: a second
     * call while rec already exists replaces tts, then returns false and greys out the button.
     */
    public boolean CfgTTS(){

        if(PermissionManager.RequererPermissao(PermissionManager.Permissoes.MICROPHONE)) {
            tts = new TextToSpeech(this.getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    CfgVozIntent(status);
                }
            });

            //ao terminar de falar o aviso, começa a ouvir
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.w("TTS", "voz android inicio");
                }

                @Override
                public void onDone(String utteranceId) {
                    Log.w("TTS", "voz android fim");
                    // Marks the session active before listening starts, so the microphone click
                    // now acts as stop.
                    falando = true;
                    // Utterance callbacks arrive off the main thread, while SpeechRecognizer has
                    // to be driven from the main thread, so the start is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Relies on voz_intent, which exists only once the engine's init
                            // callback has run CfgVozIntent.
                            rec.startListening(voz_intent);
                        }
                    });
                }

                    @Override
                public void onError(String utteranceId) {
                    Log.w("TTS", "voz android erro");
                }
            });

            //se pode Ouvir
            if (SpeechRecognizer.isRecognitionAvailable(getActivity()) && rec==null) {
                //cria o ouvinte de voz
                rec = SpeechRecognizer.createSpeechRecognizer(getActivity());
                //configura o callback da classe que trata a resposta da Ouvida
                rec.setRecognitionListener(getRecognitionListener());

                Log.i("TTS", "CONFIGURADO");

                return true;
            }else{
                DesativarMicrofone();
                Log.i("TTS", "NÃO CONFIGURADO");
            }
        }else{
            Log.i("TTS", "NÃO CONFIGURADO");
            DesativarMicrofone();
        }
        return false;
    }

    /**
     * Recognizer callbacks update falando and the button color, show errors as a toast and stream
     * partial text into the field. onResults does nothing, so the last partial result is the text
     * that stays.
     */
    private RecognitionListener getRecognitionListener(){
        return new RecognitionListener() {
            @Override public void onReadyForSpeech(Bundle bundle) {
                falando=true;
                Log.i("TTS","antes do inicio da fala");
            }

            @Override public void onBeginningOfSpeech() {
                Log.i("TTS","falar inicio");
            }

            @Override
            public void onRmsChanged(float v) {
                // Only the magnitude is logged, so a negative RMS dB value is flipped; for
                // example, -2.0 logs as 2.0.
                if(v<0)
                    v*=-1;
                Log.w("VOLUME",""+v);
            }

            @Override public void onBufferReceived(byte[] buffer) {
                Log.i("TTS","buffer da fala");
            }

            // After speech ends, falando is false and the microphone turns blue again.
            @Override public void onEndOfSpeech() {
                falando=false;
                AtivarMicrofone();
                Log.w("TTS","falar fim");
            }

            @Override public void onError(int i) {
                // Errors after a manual stop are silent. The else branch
                // consumes parar once.
                if (!parar){
                    Log.w("TTS", "falar erro");
                    String razao = "";

                    // Maps the recognizer error code to a Portuguese message. Any code not listed
                    // falls to the default message.
                    switch (i) {
                        case SpeechRecognizer.ERROR_AUDIO:
                            razao = "Erro durante a gravação";
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            razao = "Erro no aparelho";
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            razao = "Sem permissão";
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            razao = "Erro na internet";
                            break;
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            razao = "O tempo acabou";
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            razao = "Fale alguma coisa";
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            razao = "microfone ocupado";
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            razao = "Erro no servidor do Google";
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            razao = "Você demorou para falar";
                            break;
                        default:
                            razao = "Não entendi, tente novamente.";
                            break;
                    }
                    // After the reason is shown, the session ends and the button returns to blue,
                    // re-running CfgTTS if tts has been released.
                    new CustomToast(getActivity()).ToastCancel(razao);
                    falando=false;
                    AtivarMicrofone();
                }else{
                    parar=false;
                }
            }

            @Override public void onPartialResults(Bundle resultsBundle) {
                String tempVoz = resultsBundle
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                // Clears through the clear button so the text watcher runs, then writes index 0 of
                // the recognition list. Each partial result therefore replaces the field rather
                // than appending to it.
                limpar_bt.performClick();
                area_voz.setText(tempVoz);
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
                Log.w("TTS","fala event");
            }

            @Override public void onResults(Bundle results) {
            }

        };
    }

    private TextWatcher getAreaVozListener(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                // An edit that leaves the field empty, such
                // as clearing, disables enviar.
                if(charSequence.length()>0){
                    // Any non-empty text enables the button, including whitespace only; for
                    // example, a single space has length 1.
                    enviar.setEnabled(true);
                    enviar.setBackgroundColor(getResources().getColor(R.color.azul_claro));
                }else{
                    enviar.setEnabled(false);
                    enviar.setBackgroundColor(getResources().getColor(R.color.desabilitado));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }



    /**
     * Turns the button red and speaks the prompt at full volume with utterance id "100".
     * QUEUE_FLUSH drops any queued speech, and the prompt's onDone starts listening. From Android
     * M on, the Bundle overload is used; below that, the HashMap overload carries the id in its
     * params.
     */
    private void startVoiceRecognition() {
        //coloca o microfone no vermelho
        microfone_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.circulo_vermelho));
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Bundle b = new Bundle(1);
            b.putFloat("volume",1);
            tts.speak("Fale o aviso após o sinal",TextToSpeech.QUEUE_FLUSH,b,String.valueOf(100));
        }else{
            HashMap<String, String> params = new HashMap<String, String>(2);
            params.put("volume","1.0");
            params.put("utteranceId",String.valueOf(100));
            tts.speak("Fale o aviso após o sinal",TextToSpeech.QUEUE_FLUSH,params);
        }
    }

    /**
     * Asks PackageManager for the package info; NameNotFoundException means the package is not
     * installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Re-enables the button and shows it blue, rebuilding the engine and recognizer through CfgTTS
     * first when tts is null.
     */
    public void AtivarMicrofone(){
        microfone_bt.setEnabled(true);
        if(tts==null){
            CfgTTS();
        }
        microfone_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.circulo_azul));
    }

    /**
     * Disables the button and greys it out. CfgTTS calls this when the permission is missing or a
     * recognizer cannot be created.
     */
    public void DesativarMicrofone(){
        microfone_bt.setEnabled(false);
        microfone_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.circulo_desabilidatado));
    }

    @Override
    public String toString() {
        return TAG;
    }
}
