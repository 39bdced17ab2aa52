package com.ixmedor.condoprosupervisao.Patrimonio.Editar;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager.FotoFragment;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.PermissionManager;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Interfaces.IPatrimonioDados;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioDadosFragment;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioItem;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioRefTipo;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioTipo;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioVinculo;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoEditarPatrimonio;
import com.ixmedor.condoprosupervisao.Servicos.ServicoNovoPatrimonio;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * A classe {@code EditarPatrimonioActivity} edita as informações de um patrimônio.
 * É a parte intermediária entre a {@link Activity} que chamou o serviço e
 * {@link ServicoEditarPatrimonio}. O {@link Patrimonio} a ser editado é recebido no Intent
 * que iniciou a Activity. Este serviço é usado para alterar as informações do
 * {@link Patrimonio} no banco de dados.
 * O final do processo tem dois resultados:
 * <br>Patrimônio alterado com sucesso, então fecha a Activity e retorna uma mensagem de sucesso.
 * <br>Patrimônio não alterado, então emite uma mensagem de falha.
 * Este serviço usa PatrimonioDadosFragment para receber os dados iniciais. Em seguida, quando
 * o usuário toca o botão avançar, envia os dados para {@link FotoFragment} para cadastrar uma
 * imagem para o patrimônio.
 *
 * @see Activity
 * @see ServicoEditarPatrimonio
 * @see PatrimonioDadosFragment
 * @see FotoFragment
 * @see PatrimonioItem
 * @see Patrimonio
 */

public class EditarPatrimonioActivity
        extends Activity
        implements ServicoNovoPatrimonio.InfoNovoPatrimonioResposta, IPatrimonioDados, ServicoEditarPatrimonio.IPatrimonioEditar, PermissionManager.IPermissionManagerDialog {

    /**TAG usada para identificar a Activity*/
    public static String TAG = "EditarPatrimonioActivity";

    public static final String EDITAR_TIPO = "EDITAR_TIPO";

    public static final String EDITAR_ITEM = "EDITAR_ITEM";

    public static final String EDITAR_DADOS = "EDITAR_DADOS";
    private FragmentManager fm;
    private ServicoNovoPatrimonio servicoNovoPatrimonio;
    private ServicoEditarPatrimonio servicoEditarPatrimonio;


    private Patrimonio patrimonio;

    private PatrimonioDadosFragment dadosFragment;
    private FotoFragment fotoFragment;
    private InputMethodManager imm;
    private CustomToast toast;
    private Usuario usuario;
    private int reftipo_total = 0;

    /**
     * Esta lista contêm todos os itens do patrimônio por tipo do usuário. Fica
     * disponível para consultas rápidas e evitar ter que solicitar ao servidor.
     */
    public ArrayList<PatrimonioItem> patrimonioReferencias = new ArrayList<>(0);


    /**Mostra um indicador enquanto as informações são carregadas na interface*/
    public Loading loading;

    /**Esta lista contêm os ambientes onde pode ser vinculado um patrimônio*/
    public ArrayList<PatrimonioTipo> ambientes;

    /**Esta lista contêm os patrimônios onde pode ser vinculado um patrimônio*/
    public ArrayList<PatrimonioVinculo> patrimonioVinculos;

    /**Esta lista contêm os tipos de patrimônios baseados nas referências existentes*/
    public ArrayList<PatrimonioTipo> tipos;

    /**Esta lista de objetos, por sua vez, possuem uma lista contêm as descrições dos patrimônios
     * através das referências separadas por tipo*/
    public ArrayList<PatrimonioRefTipo> refTipos = new ArrayList<>(0);


    /**
     * Inicia o CustomToast e as permissões
     * @param savedInstanceState objeto Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_patrimonio);

        fm = getFragmentManager();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        toast = new CustomToast(this);
        // The caller must put a serializable Patrimonio under the key "EditarPatrimonioActivity".
        // getSerializableExtra returns null when it is absent.
        patrimonio = (Patrimonio) getIntent().getSerializableExtra(TAG);

        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        loading.showLoading();
        PermissionManager.INIT(EditarPatrimonioActivity.this);

        usuario = Preferencias.getUsuario();

        // ServicoEditarPatrimonio saves the changes. ServicoNovoPatrimonio is used only to load
        // the same option lists as the new-asset screen.
        servicoEditarPatrimonio = new ServicoEditarPatrimonio(this);
        servicoNovoPatrimonio = new ServicoNovoPatrimonio(this);
        // This starts the chain Tipos, then Ambiente, then Vinculados, then SynkPatrimonioRefTipo.
        // Each callback fires the next request, so all lists are set before the form is built.
        servicoNovoPatrimonio.ObtemTipos();

    }

    /**
     * Método de resposta que captura uma lista de referências objetos {@link PatrimonioVinculo}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Acrescenta a opção sem vínculo e, em seguida, sincroniza as referências por tipo
     * através de {@code SynkPatrimonioRefTipo}.
     * @param patrimonioVinculos objeto ArrayList&lt;{@link PatrimonioVinculo}&gt;
     */
    @Override
    public void VinculadosRecebidos(ArrayList<PatrimonioVinculo> patrimonioVinculos) {
        // "Sem vínculo" is placed first with both ids -1, inside the received list itself.
        patrimonioVinculos.add(0, new PatrimonioVinculo(-1,-1, "Sem vínculo", ""));
        this.patrimonioVinculos = patrimonioVinculos;

        // This is the last request in the chain, so tipos, ambientes and patrimonioVinculos are
        // filled before syncing.
        SynkPatrimonioRefTipo();
    }

    /**
     * Método de resposta que captura um objeto {@link PatrimonioRefTipo}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Quando todos os tipos tiverem sido recebidos, a lista é gravada nas preferências
     * e sincronizada novamente.
     * @param ptr objeto {@link PatrimonioRefTipo}
     */
    @Override
    public void RefTipoRecebidos(PatrimonioRefTipo ptr) {
        refTipos.add(ptr);

        // When every type has arrived the list is saved, so the following sync meets the size
        // check. This happens once per request chain.
        if (refTipos.size() == tipos.size()) {
            Preferencias.setPatrimonioRefTipo(refTipos);
            SynkPatrimonioRefTipo();
        }
    }

    /**
     * Lê a lista de referências por tipo gravada nas preferências. Se estiver completa,
     * carrega o fragmento de dados; caso contrário, solicita a lista ao servidor.
     */
    public AsyncTask<Void, Void, ArrayList<PatrimonioRefTipo>> SynkPatrimonioRefTipo() {
        return new AsyncTask<Void, Void, ArrayList<PatrimonioRefTipo>>() {
            private final ArrayList<PatrimonioItem> referencias = new ArrayList<>(patrimonioReferencias);

            @Override

            protected ArrayList<PatrimonioRefTipo> doInBackground(Void... voids) {
                // This is null when nothing has been saved yet. No merge is done in that case, and
                // onPostExecute asks the server.
                ArrayList<PatrimonioRefTipo> lista = Preferencias.getPatrimonioRefTipo();

                if (lista != null) {

                    // The item lists are copied, so appending here leaves the cached
                    // PatrimonioRefTipo lists unchanged.
                    for (PatrimonioRefTipo ptr : lista)
                        referencias.addAll((ArrayList<PatrimonioItem>) ptr.getItems().clone());

                    // The order ignores accents and case. For example, "Água" compares as "agua"
                    // and lands between "abajur" and "Bomba".
                    Collections.sort(referencias, new Comparator<PatrimonioItem>() {
                        @Override
                        public int compare(PatrimonioItem item1, PatrimonioItem item2) {
                            String st1 = StringUtils.stripAccents(item1.toString());
                            String st2 = StringUtils.stripAccents(item2.toString());

                            return st1.compareToIgnoreCase(st2);
                        }
                    });

                    // This is added after sorting to stay first. Id -1 stands for "no reference".
                    referencias.add(0, new PatrimonioItem(-1, "Sem referência", ""));
                }

                return lista;
            }

            @Override
            protected void onPostExecute(ArrayList<PatrimonioRefTipo> result) {
                super.onPostExecute(result);

                // A cache with fewer types than tipos is treated as incomplete. The lists are then
                // fetched per type, and RefTipoRecebidos calls this again once all have come in.
                if (result != null && result.size() >= tipos.size()) {
                    patrimonioReferencias = referencias;
                    // Unlike the new-asset screen, the form receives the asset being edited and
                    // opens with the EDITAR header.
                    dadosFragment = PatrimonioDadosFragment.newInstance(patrimonio, patrimonioVinculos, ambientes,
                            tipos, result, patrimonioReferencias, PatrimonioDadosFragment.ModeloCabecalho.EDITAR,
                            usuario);

                    // This is added under TAG so Fechar can pop it together with the photo step.
                    fm.beginTransaction()
                            .replace(R.id.fragmento, dadosFragment)
                            .addToBackStack(TAG)
                            .commit();

                    loading.hideLoading();

                } else
                    servicoNovoPatrimonio.ObtemListaRefTipo(tipos);
            }


        }.execute();
    }

    /**
     * Método de resposta que captura uma lista de objetos {@link PatrimonioTipo}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Em seguida, é feito uma solicitação ao servidor através da função {@code ObtemVinculados}
     * @param ambientes objeto ArrayList&lt;{@link PatrimonioTipo}&gt;
     */
    @Override
    public void AmbientesRecebidos(ArrayList<PatrimonioTipo> ambientes) {
        this.ambientes = ambientes;
        // "Sem ambiente" is always the first option, with ids -1.
        ambientes.add(0, new PatrimonioTipo(-1,-1,"Sem ambiente",""));
        servicoNovoPatrimonio.ObtemVinculados();
    }

    /**
     * Método de resposta que captura uma lista de objetos {@link PatrimonioItem}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Em seguida, é feito uma solicitação ao servidor através da função {@code ObtemTipos}
     * @param patrimonioReferencias objeto ArrayList&lt;{@link PatrimonioItem}&gt;
     */
    @Override
    public void ReferenciaTotalRecebidas(ArrayList<PatrimonioItem> patrimonioReferencias) {
        this.patrimonioReferencias = patrimonioReferencias;
        // This restarts the chain from the types request. The list assigned here is the one cached
        // items are appended to during the sync.
        servicoNovoPatrimonio.ObtemTipos();
    }

    /**
     * Método de resposta que captura uma lista de objetos {@link PatrimonioTipo}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Em seguida, é feito uma solicitação ao servidor através da função {@code ObtemAmbiente}
     * @param tipos objeto ArrayList&lt;{@link PatrimonioTipo}&gt;
     */
    @Override
    public void TiposRecebidos(ArrayList<PatrimonioTipo> tipos) {
        this.tipos = tipos;
        servicoNovoPatrimonio.ObtemAmbiente();
    }

    /**
     * Método de resposta chamado quando o servidor retorna uma resposta inválida.
     * Exibe a mensagem recebida.
     * @param erro contêm uma mensagem do servidor.
     */
    @Override
    public void RetornoInvalido(String erro) {
        loading.hideLoading();
        // Unlike the new-asset screen, the server message is shown to the user.
        toast.ToastCancel(erro);
    }

    /**
     * Método de resposta que captura um objeto {@link Patrimonio}
     * através da interface {@link ServicoEditarPatrimonio.IPatrimonioEditar}.
     * Em seguida, devolve o código do {@link Patrimonio} modificado para quem iniciou o
     * serviço
     * @param sucesso confirmação da alteração do patrimônio
     * @param patrimonio objeto {@link Patrimonio}
     */
    @Override
    public void Editado(boolean sucesso, Patrimonio patrimonio) {
        loading.hideLoading();

        if (!sucesso) {
            toast.ToastCancel("Ocorreu um erro ao gravar as alterações.");
            return;
        }

        this.patrimonio = patrimonio;
        toast.ToastOK(String.format("O patrimôminio %s foi editado com sucesso", patrimonio.getDescricao()));

        // Devolve o código do patrimônio editado para a Activity anterior
        setResult(RESULT_OK, new Intent().putExtra(Patrimonio.TAG, patrimonio.getControle()));

        // The result is set first because Fechar ends in onBackPressed, which may finish the
        // Activity. This onBackPressed sets no result of its own, so RESULT_OK is what the caller
        // receives.
        Fechar(null);
    }

    /**
     * Método de resposta chamado quando não foi possível obter uma resposta do servidor.
     * @param e erro obtido do servidor.
     */
    @Override
    public void ErroNoServico(VolleyError e) {
        loading.hideLoading();
        // The screen stays open after a failure, so the save can be tried again.
        toast.ToastCancel("Ocorreu um erro ao gravar as alterações.");
    }

    /**
     * Método enviado diretamente do Fragmento sempre que houver um evento de toque no botão Avançar.
     * Este método é capturado na interface {@link IPatrimonioDados} para mudar de fragmento
     * para configurar a imagem do patrimônio relacionado.
     * @param patrimonio patrimônio captura e redirecionada para o serviço de cadastro de imagem
     */
    @Override
    public void AvancarClick(Patrimonio patrimonio) {
        this.patrimonio = patrimonio;
        fotoFragment = FotoFragment.newInstance(patrimonio);

        fm.beginTransaction()
                .replace(R.id.fragmento, fotoFragment)
                .addToBackStack(TAG)
                .commit();
    }


    /**
     * Botão que volta para tela anterior.
     * @param view objeto View
     */
    public void VoltarPatrimonio(View view) {
        onBackPressed();
    }

    /**
     * Desempilha os fragmentos em execução. A Activity é encerrada quando não houver
     * mais fragmentos em execução.
     */
    @Override
    public void onBackPressed() {
        // With two or more entries only the top fragment is removed. With exactly one, it is
        // popped and the Activity closes.
        int c = getFragmentManager().getBackStackEntryCount();
        if (c > 1)
            getFragmentManager().popBackStack();
        else {

            if (c == 1) {
                getFragmentManager().popBackStack();
                super.onBackPressed();
            } else
                super.onBackPressed();
        }
    }

    public void GravarPatrimonio(View view) {
        loading.showLoading();

        // fotoFragment exists only after AvancarClick. The image is read at save time, so the
        // latest choice is sent.
        patrimonio.setImageByteArray(fotoFragment.getImageByteArray());

        servicoEditarPatrimonio.AtualizaPatrimonio(patrimonio);
    }

    public void EscolherImagem(View view) {
        // The image choice opens here only when RequererPermissao returns true. Otherwise the
        // answer arrives in onRequestPermissionsResult.
        if (PermissionManager.RequererPermissao(PermissionManager.Permissoes.CAMERA))
            fotoFragment.EscolherImagem();
    }

    /**
     * Trata o resultado da solicitação de permissão feita em {@link #EscolherImagem(View)}.
     * Se a permissão da câmera for concedida, abre a escolha de imagem.
     *
     * @param requestCode código da solicitação
     * @param permissions permissões solicitadas
     * @param grantResults resultados das permissões
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result decides. An empty array shows the denial message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == PermissionManager.CAMERA_RESULT_PERMISSION)
                fotoFragment.EscolherImagem();

        } else {
            toast.ToastCancel("Você não tem permissão para fotografar.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED && requestCode == PermissionManager.CAMERA_RESULT_PERMISSION
                && PermissionManager.temPermissao(PermissionManager.Permissoes.CAMERA))
            fotoFragment.EscolherImagem();
        else
            toast.ToastCancel("Você não tem permissão para fotografar.");

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void DialogoCancelado() {
        toast.ToastCancel("Você não tem permissão para fotografar.");
    }

    /**
     * Botão que limpa todos os Fragmentos e retorna à tela anterior.
     * @param v objeto View
     */
    public void Fechar(View v) {
        // All transactions here use TAG, so the inclusive pop clears the whole back stack.
        fm.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The stack is empty by now, so onBackPressed finishes the Activity and any result already
        // set is delivered.
        onBackPressed();
    }


    /** Não utilizado na edição. */
    @Override
    public void PatrimonioCadastrado(boolean cadastro_efetuado, int controle_cadastro) {

    }

    public void HideKeyboard(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
