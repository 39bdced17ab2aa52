package com.ixmedor.condoprosupervisao.Patrimonio.Cadastro;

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
import com.ixmedor.condoprosupervisao.Servicos.ServicoNovoPatrimonio;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * A classe {@code NovoPatrimonioActivity} processa as informações para cadastrar um patrimônio.
 * É a parte intermediária entre usuário e {@link ServicoNovoPatrimonio}. No primeiro uso, instancia um
 * serviço que obtêm as informações necessárias sobre os patrimônios para depois carregar
 * as informações na interface. No final, quando o usuário grava o patrimônio,
 * este envia as informações para serem gravadas no banco de dados. <br>
 * Este serviço usa {@link PatrimonioDadosFragment} para receber os dados iniciais. Em seguida, quando
 * o usuário toca o botão avançar, envia os dados para {@link FotoFragment} para cadastrar uma
 * imagem para o patrimônio.
 *
 * @see Activity
 * @see ServicoNovoPatrimonio
 * @see PatrimonioDadosFragment
 * @see FotoFragment
 * @see PatrimonioItem
 * @see Patrimonio
 */

public class NovoPatrimonioActivity
        extends Activity
        implements ServicoNovoPatrimonio.InfoNovoPatrimonioResposta, IPatrimonioDados, PermissionManager.IPermissionManagerDialog{
    /**TAG usada para identificar a Activity*/
    public static String TAG = "NovoDescricaoActivity";

    private FragmentManager fm;
    private ServicoNovoPatrimonio servicoNovoPatrimonio;
    private PatrimonioItem item;
    private Patrimonio patrimonio;

    private PatrimonioTipo tipo;
    private PatrimonioDadosFragment dadosFragment;
    private FotoFragment fotoFragment;
    private InputMethodManager imm;
    private CustomToast toast;
    private Usuario usuario;
    private boolean cadastro_efetuado = false;
    private int controle_cadastro = -1;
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


    /**Etapas do processo de cadastro de patrimônio*/
    public enum Passos {Tipo, Item, Dados, Foto}



    /**
     * Inicia o CustomToast, o gerenciador de permissões, o gerenciador de teclado virtual
     * e configura o serviço de acordo com a tarefa.
     * @param savedInstanceState objeto Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading indicator stays up through the whole request chain. It is hidden by
        // onPostExecute of SynkPatrimonioRefTipo or by an error callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novo_patrimonio);

        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        loading.showLoading();

        toast = new CustomToast(this);
        fm = getFragmentManager();

        patrimonio = new Patrimonio();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This must run before EscolherImagem can call RequererPermissao.
        PermissionManager.INIT(NovoPatrimonioActivity.this);
        usuario = Preferencias.getUsuario();

        servicoNovoPatrimonio = new ServicoNovoPatrimonio(NovoPatrimonioActivity.this);
        // This starts the chain Tipos, then Ambiente, then Vinculados, then SynkPatrimonioRefTipo.
        // Each answer triggers the next request, so tipos, ambientes and patrimonioVinculos are
        // all set before the data fragment is built.
        servicoNovoPatrimonio.ObtemTipos();
    }

    /**
     * Limpa todos os fragmentos previamente guardados.
     */
    public void DestruirBackStack(){
        // Every transaction here is added under TAG, so the inclusive pop empties the whole back
        // stack at once.
        fm.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Botão que limpa todos os fragmentos e fecha a tela.
     * @param view objeto View
     */
    public void Fechar(View view) {
        DestruirBackStack();
        // With the stack now empty, onBackPressed sets the result and finishes the Activity.
        onBackPressed();
    }

    /**
     * Botão que volta para tela anterior.
     * @param view objeto View
     */
    public void VoltarPatrimonio(View view) {
        // While the data form shows any header other than NOVO, back returns it to NOVO and clears
        // its fields instead of leaving the screen.
        if (dadosFragment.isVisible() && dadosFragment.modeloCabecalho != PatrimonioDadosFragment.ModeloCabecalho.NOVO) {
            dadosFragment.MostrarCabeçalho(PatrimonioDadosFragment.ModeloCabecalho.NOVO);
            dadosFragment.LimparCampos();
        } else {
            if (dadosFragment.isVisible() && dadosFragment.modeloCabecalho != PatrimonioDadosFragment.ModeloCabecalho.EDITAR && dadosFragment.modeloCabecalho != PatrimonioDadosFragment.ModeloCabecalho.NOVO)
                dadosFragment.MostrarCabeçalho(PatrimonioDadosFragment.ModeloCabecalho.EDITAR);
            else
                onBackPressed();
        }
    }

    /**
     * Define o resultado da Activity conforme o cadastro e desempilha os fragmentos.
     * A Activity é encerrada quando não houver mais fragmentos em execução.
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the Activity. A
        // controle_cadastro of -1 means no code was received, so the caller gets RESULT_CANCELED
        // even after a save.
        if (cadastro_efetuado) {
            if (controle_cadastro == -1)
                setResult(RESULT_CANCELED);
            else
                setResult(RESULT_OK, new Intent().putExtra("Controle", controle_cadastro));
        } else
            setResult(RESULT_CANCELED);

        // With two or more entries only the top fragment is removed. With exactly one, it is
        // popped and the Activity also closes, so an empty container is never shown.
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

    /**
     * Método de resposta que captura uma lista de referências objetos {@link PatrimonioVinculo}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Acrescenta a opção sem vínculo e, em seguida, sincroniza as referências por tipo
     * através de {@code SynkPatrimonioRefTipo}.
     * @param patrimonioVinculos objeto ArrayList&lt;{@link PatrimonioVinculo}&gt;
     */
    @Override
    public void VinculadosRecebidos(ArrayList<PatrimonioVinculo> patrimonioVinculos) {
        // "Sem vínculo" is inserted at index 0 of the received list itself, with both ids -1, so
        // it is always the first option.
        patrimonioVinculos.add(0, new PatrimonioVinculo(-1,-1,"Sem vínculo","") );
        this.patrimonioVinculos = patrimonioVinculos;

        // This is the last link of the chain, so every list the data fragment needs is already set
        // when the sync runs.
        SynkPatrimonioRefTipo();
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
        // "Sem ambiente" is inserted at index 0 with ids -1, so it is always the first option.
        ambientes.add(0, new PatrimonioTipo(-1,-1,"Sem ambiente","Sem ambiente"));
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
        // This restarts the chain from the types request. The list assigned here is the one
        // SynkPatrimonioRefTipo later appends cached items to.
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
     * Método de resposta que captura um objeto {@link PatrimonioRefTipo}
     * através da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}.
     * Quando todos os tipos tiverem sido recebidos, a lista é gravada nas preferências
     * e sincronizada novamente.
     * @param ptr objeto {@link PatrimonioRefTipo}
     */
    @Override
    public void RefTipoRecebidos(PatrimonioRefTipo ptr) {
        refTipos.add(ptr);

        // Once every type has arrived the list is saved, so the next sync passes the size check
        // in onPostExecute. This happens once per request chain.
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
        // The cached list is read and sorted off the UI thread. The fragment transaction runs back
        // on it in onPostExecute.
        return new AsyncTask<Void, Void, ArrayList<PatrimonioRefTipo>>() {
            @Override
            protected ArrayList<PatrimonioRefTipo> doInBackground(Void... voids) {
                // This is null when nothing has been saved yet. Null skips the merge and leads to
                // a server request.
                ArrayList<PatrimonioRefTipo> lista = Preferencias.getPatrimonioRefTipo();


                if (lista != null) {

                    // Each type's item list is copied before addAll, so appending does not touch
                    // the lists held by the cached PatrimonioRefTipo objects.
                    for (PatrimonioRefTipo ptr : lista)
                        patrimonioReferencias.addAll((ArrayList<PatrimonioItem>) ptr.getItems().clone());

                    // Accents are stripped and case is ignored. For example, "Água" sorts as
                    // "agua", ahead of "Bomba" and after "abajur".
                    Collections.sort(patrimonioReferencias, new Comparator<PatrimonioItem>() {
                        @Override
                        public int compare(PatrimonioItem item1, PatrimonioItem item2) {
                            String st1 = StringUtils.stripAccents(item1.toString());
                            String st2 = StringUtils.stripAccents(item2.toString());

                            return st1.compareToIgnoreCase(st2);
                        }
                    });

                    // This is inserted after sorting so it stays first. Its id -1 is the same "no
                    // reference" value SemReferencia sets.
                    patrimonioReferencias.add(0, new PatrimonioItem(-1, "Sem referência", ""));
                }

                return lista;
            }

            @Override
            protected void onPostExecute(ArrayList<PatrimonioRefTipo> result) {
                super.onPostExecute(result);

                // Fewer cached types than in tipos counts as incomplete. The lists are then requested
                // per type, and RefTipoRecebidos runs this sync again once all are in.
                if (result != null && result.size() >= tipos.size()) {

                    dadosFragment = PatrimonioDadosFragment.newInstance(patrimonioVinculos, ambientes,
                            tipos, result, patrimonioReferencias, PatrimonioDadosFragment.ModeloCabecalho.NOVO,
                            usuario);

                    // The TAG name lets DestruirBackStack remove this entry along with the photo
                    // step.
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
     * Recebe uma interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}
     * com o código do patrimônio cadastrado e verifica se houve alguma mensagem de
     * falha ou sucesso.
     * @param cadastrado booleano que contêm a confirmação do cadastro do patrimônio
     * @param controle inteiro que contêm o código gerado.
     */
    @Override
    public void PatrimonioCadastrado(boolean cadastrado, int controle) {
        loading.hideLoading();
        // Both values are stored before Fechar, because the onBackPressed inside it reads them to
        // build the result.
        cadastro_efetuado = cadastrado;
        controle_cadastro = controle;

        if (cadastrado) {
            toast.ToastOK("Patrimônio cadastrado com sucesso");
            Fechar(null);
        } else
            toast.ToastCancel("Houve uma falha no cadastro. Revise os campos ou tente novamente mais tarde.");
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
     * Método de resposta da interface {@link ServicoNovoPatrimonio.InfoNovoPatrimonioResposta}
     * chamado quando o servidor retorna uma resposta inválida.
     * @param erro contêm uma mensagem do servidor.
     */
    @Override
    public void RetornoInvalido(String erro) {
        loading.hideLoading();
        toast.ToastCancel(erro);
    }

    /**
     * Método de resposta chamado quando não foi possível obter uma resposta do servidor.
     * @param e erro obtido do servidor.
     */
    @Override
    public void ErroNoServico(VolleyError e) {
        loading.hideLoading();
        toast.ToastCancel(e.getMessage());
        // After a connection failure the screen closes, or the top fragment is removed if there
        // are several.
        onBackPressed();
    }

    /**
     * Botão que configura a referência no {@link Patrimonio} como -1, indicando que o usuário
     * não quer utilizar referência no patrimônio. Em seguida, solicita as referências ao serviço.
     * @param v Objeto View
     */
    public void SemReferencia(View v) {
        loading.showLoading();
        // -1 marks "no reference", the same id as the "Sem referência" list entry.
        patrimonio.setReferencia(-1);
        patrimonio.setReferenciaDesc(null);
        item = null;

        servicoNovoPatrimonio.ObtemReferencias(0, "");
    }

    /**
     * Tenta obter uma foto de alguma fonte (câmera ou galeria). Se o gerenciador de permissões
     * ainda não tiver a permissão, a resposta será tratada em {@link #onRequestPermissionsResult}.
     * @param v parâmetro View
     */
    public void EscolherImagem(View v) {
        // The image choice opens here only when RequererPermissao returns true. fotoFragment
        // exists only after AvancarClick has run.
        if (PermissionManager.RequererPermissao(PermissionManager.Permissoes.CAMERA))
            fotoFragment.EscolherImagem();
    }

    /**
     * Trata o resultado da solicitação de permissão feita em {@link #EscolherImagem(View)}.
     * Se a permissão da câmera for concedida, abre a escolha de imagem.
     * @param requestCode código da solicitação
     * @param permissions permissões solicitadas
     * @param grantResults resultados das permissões
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked. An empty array, as from an interrupted request, falls
        // through to the denial message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == PermissionManager.CAMERA_RESULT_PERMISSION)
                fotoFragment.EscolherImagem();

        } else {
            toast.ToastCancel("Você não tem permissão para fotografar.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result for the camera permission request reopens the image choice once
        // camera permission is held.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == PermissionManager.CAMERA_RESULT_PERMISSION) {
                if (PermissionManager.temPermissao(PermissionManager.Permissoes.CAMERA))
                    fotoFragment.EscolherImagem();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void DialogoCancelado() {
        toast.ToastCancel("Você não tem permissão para fotografar.");
    }

    /**
     * Botão que grava o patrimônio com a imagem escolhida.
     *
     * @param v objeto View
     */
    public void GravarPatrimonio(View v) {
        loading.showLoading();

        // The description must not be null. Every "/" is removed, so "Bomba 1/2" is sent as "Bomba
        // 12".
        patrimonio.setDescricao(patrimonio.getDescricao().replace("/", ""));
        // The bytes are read at save time, so the last image chosen in fotoFragment is the one
        // sent.
        patrimonio.setImageByteArray(fotoFragment.getImageByteArray());

        servicoNovoPatrimonio.CadastrarPatrimonio(patrimonio);
    }

    public void HideKeyboard(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
