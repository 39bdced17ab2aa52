/*
 * Shows the full details of one Patrimonio, identified by an integer id passed in the Intent, and
 * offers edit and delete actions on it. onCreate binds the views, creates the service, shows the
 * loading overlay and requests the details; the service replies through the IPatrimonioPreview
 * callbacks, and every one of them hides the overlay again. PatrimonioDetalhadoRecebido fills the
 * text rows, hiding the empty ones, and loads the photo through Fresco. The photo only becomes
 * clickable after the pipeline has processed it. Deleting starts with a local confirmation dialog,
 * after which the service may ask for a second confirmation or refuse outright. After a successful
 * edit the details are fetched again and the edit result is passed back to this screen's caller.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager.PreviewImageModalFragment;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Patrimonio.Editar.EditarPatrimonioActivity;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoPreviewPatrimonio;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PreviewPatrimonioActivity extends Activity implements ServicoPreviewPatrimonio.IPatrimonioPreview {

    /**
     * Bitmap cache whose budget is counted in kilobytes, because sizeOf below reports each
     * bitmap's size in KB rather than as one item.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Latest Patrimonio received from the service. It stays null until the first detail callback
     * arrives, which is why ExcluirPatrimonio returns early. EditarPatrimonio does not check it.
     */
    private Patrimonio pat;
    private SimpleDraweeView img;

    private TextView tipo;
    private TextView nome;
    private TextView ativo;
    private TextView marca;
    private TextView serie;
    private TextView local;
    private TextView ambiente;
    private TextView detalhes;
    private TextView grupo;
    private TextView vinc;
    private TextView ref;

    private CustomToast toast;
    private ServicoPreviewPatrimonio servicoPreviewPatrimonio;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_patrimonio);

        LoadInterface();

        servicoPreviewPatrimonio = new ServicoPreviewPatrimonio(this);
        toast = new CustomToast(this);
        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);

        // Heap limit in KB. For example, a 256 MB limit gives 262144 KB, so cacheSize is 32768 KB,
        // in the same unit that sizeOf returns.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // The overlay stays up until PatrimonioDetalhadoRecebido, ErroNoServico or RetornoVazio
        // hides it.
        loading.showLoading();

        // If the Intent has no id, -1 is sent to the service as is.
        servicoPreviewPatrimonio.ObtemPatrimonioDetalhado(getIntent().getIntExtra(Patrimonio.TAG, -1));
    }

    /**
     * Only stores the bitmap when the key is absent, so an existing entry is never replaced. The
     * lookup also marks that entry as recently used.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Request code 52 must match the check in onActivityResult, or the reload after editing never
     * happens.
     */
    public void EditarPatrimonio(View v) {
        Intent it = new Intent(this, EditarPatrimonioActivity.class);
        it.putExtra(EditarPatrimonioActivity.TAG, pat);
        startActivityForResult(it, 52);
    }

    /**
     * First step of deletion. Choosing yes calls the service with false. If the service then
     * answers through ConfirmarExclusao, the call is repeated with true.
     */
    public void ExcluirPatrimonio(View v) {
        if (pat == null) {
            return;
        }
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage("Você deseja remover este patrimônio?")
                .setTitle(getString(R.string.remover_patrimonio))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.nao),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                closeContextMenu();
                            }
                        })
                .setPositiveButton(getString(R.string.sim),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                closeContextMenu();
                                loading.showLoading();
                                servicoPreviewPatrimonio.ExcluiPatrimonio(pat.getControle(), false);
                            }
                        }).create().show();
    }

    /**
     * Must run after setContentView, because before the layout is set findViewById finds nothing.
     */
    private void LoadInterface() {
        tipo = (TextView) findViewById(R.id.tipo);
        nome = (TextView) findViewById(R.id.nome);
        ativo = (TextView) findViewById(R.id.ativo);
        marca = (TextView) findViewById(R.id.marca);
        serie = (TextView) findViewById(R.id.serie);
        local = (TextView) findViewById(R.id.local);
        ambiente = (TextView) findViewById(R.id.ambiente);
        detalhes = (TextView) findViewById(R.id.detalhes);
        grupo = (TextView) findViewById(R.id.grupo);
        ref = (TextView) findViewById(R.id.referencia);
        vinc = (TextView) findViewById(R.id.vinculo);
        img = (SimpleDraweeView) findViewById(R.id.img);
    }

    public void Voltar(View v) {
        onBackPressed();
    }

    /**
     * The body is posted with runOnUiThread, so the views are only touched on the main thread,
     * whatever thread delivers the callback. This callback runs again after every successful edit.
     */
    @Override
    public void PatrimonioDetalhadoRecebido(final Patrimonio patrimonio) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any earlier listener, so that on a reload the enlarged view can't be
                // opened until the new image has been processed.
                img.setOnClickListener(null);
                pat = patrimonio;
                tipo.setText(Html.fromHtml(getString(R.string.editar_tipo, pat.getTipoDesc())));
                nome.setText(pat.getDescricao());

                // Each optional row follows the same rule: an empty string hides the row, and any
                // other value fills the string resource and shows it. A null from a getter would
                // throw here.
                if (pat.getAtivo_Fixo().length() == 0) {
                    ativo.setVisibility(View.GONE);
                } else {
                    ativo.setText(Html.fromHtml(getString(R.string.editar_ativo, pat.getAtivo_Fixo())));
                    ativo.setVisibility(View.VISIBLE);
                }

                if (pat.getMarca().length() == 0) {
                    marca.setVisibility(View.GONE);
                } else {
                    marca.setText(Html.fromHtml(getString(R.string.editar_marca, pat.getMarca())));
                    marca.setVisibility(View.VISIBLE);
                }

                if (pat.getSerie().length() == 0) {
                    serie.setVisibility(View.GONE);
                } else {
                    serie.setText(Html.fromHtml(getString(R.string.editar_serie, pat.getSerie())));
                    serie.setVisibility(View.VISIBLE);
                }

                if (pat.getLocal().length() == 0) {
                    local.setVisibility(View.GONE);
                } else {
                    local.setText(Html.fromHtml(getString(R.string.editar_local, pat.getLocal())));
                    local.setVisibility(View.VISIBLE);
                }

                if (pat.getAmbienteDesc().length() == 0) {
                    ambiente.setVisibility(View.GONE);
                } else {
                    ambiente.setText(Html.fromHtml(getString(R.string.editar_ambiente, pat.getAmbienteDesc())));
                    ambiente.setVisibility(View.VISIBLE);
                }

                if (pat.getDetalhes().length() == 0) {
                    detalhes.setVisibility(View.GONE);
                } else {
                    // Newlines are turned into <br/> because Html.fromHtml treats a bare line
                    // break as whitespace. For example, "a\nb" shows on two lines only after this
                    // replacement.
                    detalhes.setText(Html.fromHtml(getString(R.string.editar_detalhes, pat.getDetalhes().replaceAll("\\n", "<br/>"))));
                    detalhes.setVisibility(View.VISIBLE);
                }

                if (pat.getGrupo().length() == 0) {
                    grupo.setVisibility(View.GONE);
                } else {
                    grupo.setText(Html.fromHtml(getString(R.string.editar_grupo, pat.getGrupo())));
                    grupo.setVisibility(View.VISIBLE);
                }

                if (pat.getReferenciaDesc().length() == 0) {
                    ref.setVisibility(View.GONE);
                } else {
                    ref.setText(Html.fromHtml(getString(R.string.editar_ref, pat.getReferenciaDesc())));
                    ref.setVisibility(View.VISIBLE);
                }

                if (pat.getPaiDesc().length() == 0) {
                    vinc.setVisibility(View.GONE);
                } else {
                    vinc.setText(Html.fromHtml(getString(R.string.editar_vinculo, pat.getPaiDesc())));
                    vinc.setVisibility(View.VISIBLE);
                }

                Uri uri = Uri.parse(pat.getFotoUrlRaw());
                // The image only becomes clickable once it has been loaded
                BasePostprocessor basePostprocessor = new BasePostprocessor() {
                    @Override
                    public void process(Bitmap bitmap) {
                        // Fresco runs postprocessors off the main thread, so enabling the click is
                        // posted back to the UI thread.
                        super.process(bitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SetClickViewIMG();
                            }
                        });
                    }
                };

                // The decode width is the screen width converted from dp to pixels, and the height
                // is capped at 100. For example, 360 dp at density 3.0 gives 1080.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(ConvertPixelToDPI(getResources().getConfiguration().screenWidthDp), 100))
                        .setPostprocessor(basePostprocessor)
                        .build();

                // Passing the old controller lets Fresco reuse it for the view instead of building
                // unrelated state on each reload.
                PipelineDraweeController controller = (PipelineDraweeController) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setOldController(img.getController()))
                        .setImageRequest(imageRequest).build();

                img.setController(controller);

                loading.hideLoading();
            }
        });
    }

    /**
     * Opens the enlarged image for the current pat, using its description as the fragment tag. It
     * reads pat when clicked, not when the listener is set.
     */
    public void SetClickViewIMG() {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PreviewImageModalFragment.newInstance(pat).show(getFragmentManager(), pat.getDescricao());
                } catch (com.tinify.Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Result of a deletion request. On success, RESULT_OK tells the caller to refresh, and the
     * screen closes. On failure the screen stays open so the user can try again.
     */
    @Override
    public void PatrimonioExcluido(boolean status) {
        loading.hideLoading();

        if (status) {
            // pat is non-null here because a deletion can only start from ExcluirPatrimonio, which
            // returns early when it is null.
            toast.ToastOK(String.format("O patrimônio %s foi excluido", pat.getDescricao()));
            setResult(RESULT_OK);
            onBackPressed();
        } else {
            toast.ToastCancel("Houve um erro durante a exclusão, tente novamente.");
        }
    }

    /**
     * The service has asked for an explicit second confirmation, given in message. Choosing yes
     * repeats the deletion with the flag set to true.
     */
    @Override
    public void ConfirmarExclusao(String message) {
        loading.hideLoading();
        new AlertDialog.Builder(this)
                .setMessage(String.format("%s\nVocê realmente deseja excluir este patrimônio?", message))
                .setTitle(getString(R.string.confirmar_remover_patrimoino))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.nao),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                closeContextMenu();
                            }
                        })
                .setPositiveButton(getString(R.string.sim),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                closeContextMenu();
                                loading.showLoading();
                                servicoPreviewPatrimonio.ExcluiPatrimonio(pat.getControle(), true);
                            }
                        }).show();
    }

    /**
     * Deletion is refused. The dialog only informs and offers a neutral button, with no way to
     * retry from it. Concatenating the fromHtml result turns it into plain text inside the
     * message.
     */
    @Override
    public void ProibirExclusao(String controle, String message) {
        loading.hideLoading();
        new AlertDialog.Builder(this, R.style.alerta_excluir_theme)
                .setMessage(controle + "\n" + Html.fromHtml(getString(R.string.restricoes)) + "\n" + message + "\n" + getString(R.string.remova_restricoes))
                .setTitle(getString(R.string.proibir_excluir_patrimonio))
                .setCancelable(true)
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                closeContextMenu();
                            }
                        }).show();
    }

    /**
     * A network failure only shows the error's localized message. The screen keeps whatever it
     * displayed before.
     */
    @Override
    public void ErroNoServico(VolleyError error) {
        loading.hideLoading();
        toast.ToastCancel(error.getLocalizedMessage());
    }

    @Override
    public void RetornoVazio(String message) {
        loading.hideLoading();
        toast.ToastCancel(message);
    }

    /**
     * After a successful edit, the details are fetched again using the id returned in data, not
     * pat. data is assumed non-null whenever RESULT_OK arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 52) {
            Log.i("PREVIEW", "Patrimonio editado");
            loading.showLoading();
            servicoPreviewPatrimonio.ObtemPatrimonioDetalhado(data.getIntExtra(Patrimonio.TAG, -1));
            // Forwards the edit result and its data, so the screen that opened this preview also
            // learns that the Patrimonio changed.
            setResult(RESULT_OK, data);
        }
    }

    /**
     * Converts a dp value to pixels by multiplying by the display density and rounding to nearest.
     * For example, 100 at density 2.625 gives 262.5 + 0.5, truncated to 263.
     */
    public int ConvertPixelToDPI(int pixel) {
        return (int) ((pixel * getResources().getDisplayMetrics().density) + 0.5f);
    }
}
