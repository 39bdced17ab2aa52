/*
 * Exercises the box screens under Robolectric against ServidorStandIn, covering collections,
 * notifications and history, the relation of boxes on a board, and NFC tag reading and writing.
 * Before each test, a session, login, user, four units and an enabled NFC adapter are prepared.
 * Tests open EscaninhoActivity on a tab, where 0 is collections, 1 is history and 2 is the
 * relation. They reach each tab's fragment through the pager adapter and find rows by their
 * visible text after forcing a layout pass. TagFalsa plays the NFC tag through a proxy INfcTag, so
 * reads, writes and read-only locking go through Android's Tag and Ndef objects.
 */
package com.ixmedor.condoprosupervisao.Escaninho;

import com.ixmedor.condoprosupervisao.Sessao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Escaninho.Fragments.RelacaoFrament;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class EscaninhoTest {

    @Before
    public void sessao() {
        Sessao.abrir();
        Preferencias.setLogin("zelador");
        // This user's name is what the history rows show after "Notificado por", and in title case
        // it is the collector's name on a Coleta.
        Preferencias.setUsuario(new Usuario("11", "ZELADOR CENTRAL", "", "zelador@condominio.example", "912345678", "00017000", "566171", "17332"));
        // the device's units (the start downloads them) and its NFC, present and on
        for (String[] u : new String[][]{{"A", "Apto", "101"}, {"A", "Apto", "102"}, {"B", "Apto", "201"}, {"B", "Sala", "01"}})
            new Unidade(u[0], u[1], u[2]).save();
        // NFC is switched on at three levels: the hardware flag, the package manager's feature and
        // the default adapter's enabled state.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    // ---- jobs ----

    @Test
    public void relacaoBaixaOsEscaninhosEPesquisa() {
        // Two boxes are on the seeded board. The unit A/Apto/101 is on channel 1, and each
        // downloaded box is also saved locally with its IP.
        EscaninhoActivity a = relacao();
        RecyclerView lista = lista(aba(a, 2));
        assertEquals(2, lista.getAdapter().getItemCount());
        String texto = texto(linha(lista, "A/Apto/101"));
        assertTrue(texto, texto.contains("IP: " + ServidorStandIn.IP) && texto.contains("Canal: 1"));
        assertEquals(ServidorStandIn.IP, CadastroTagData.find(CadastroTagData.class, "Unidade = ?", "A/Apto/102").get(0).getIp());
        assertEquals(View.VISIBLE, aba(a, 2).getView().findViewById(R.id.add_tag_lote).getVisibility());

        // The search view lives in the activity's options menu. Querying "102" leaves only the box
        // on channel 2.
        SearchView busca = (SearchView) a.mMenu.findItem(R.id.action_search).getActionView();
        busca.setQuery("102", false);
        Esperar.ate(() -> lista.getAdapter().getItemCount() == 1);
        assertTrue(texto(linha(lista, "Canal: 2")).contains("A/Apto/102"));
    }

    /**
     * The first open downloads and stores the boxes. With the token replaced, the second download
     * is refused, yet the stored pair is still listed and the login-error toast is shown.
     */
    @Test
    public void comODownloadRecusadoARelacaoMostraOsEscaninhosGuardados() {
        relacao();
        Preferencias.setToken("expirado");
        EscaninhoActivity a = relacao();
        assertEquals(2, lista(aba(a, 2)).getAdapter().getItemCount());
        assertEquals("Verifique seu nome de usuário e senha.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coletaPelaTagAcendeOEscaninho() {
        EscaninhoActivity a = relacao();
        aba(a, 0).getView().findViewById(R.id.nova_coleta).performClick();
        // The reader is built from the intent the new-collection button started, so it receives
        // whatever extras the activity passed along.
        ActivityController<LerTagNfc> leitor = Robolectric.buildActivity(LerTagNfc.class, shadowOf(a).getNextStartedActivity()).setup();
        leitor.newIntent(new TagFalsa("A/Apto/101").intent());
        // Reading a tag that holds a unit shows the unit, reveals the collected layout and saves
        // one Coleta. The server then gets a request for the path "/escaninho/1/1".
        assertEquals("A/Apto/101", leitor.get().tvValorTag.getText().toString());
        assertEquals(View.VISIBLE, leitor.get().layoutColetado.getVisibility());
        Coleta coleta = Coleta.listAll(Coleta.class).get(0);
        assertEquals("A/Apto/101 Zelador Central", coleta.getUnidade() + " " + coleta.getUsuario());
        Esperar.ate(() -> ServidorStandIn.iniciar().placa().caminhos().contains("/escaninho/1/1"));

        // the same unit again is refused: no second collection, no second light
        leitor.newIntent(new TagFalsa("A/Apto/101").intent());
        assertEquals("Essa unidade já foi coletada, escolha outra unidade", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Coleta.count(Coleta.class));
        assertEquals(1, ServidorStandIn.iniciar().placa().caminhos().size());

        // finalizar starts EscaninhoActivity, and the new instance built from that intent lists
        // the collection on tab 0.
        leitor.get().finalizar(null);
        Intent volta = shadowOf(leitor.get()).getNextStartedActivity();
        EscaninhoActivity coletas = Robolectric.buildActivity(EscaninhoActivity.class, volta).setup().get();
        assertTrue(texto(lista(aba(coletas, 0))).contains("Unidade: A/Apto/101"));
    }

    @Test
    public void excluiUmaColeta() {
        new Coleta("A/Apto/101", "Zelador Central", "17/12/2026", "10:00:00").save();
        EscaninhoActivity a = abrir(0);
        // Deleting asks for confirmation in a dialog, and btn_excluir confirms it. After that no
        // Coleta remains and the empty-state text shows.
        linha(lista(aba(a, 0)), "A/Apto/101").findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_excluir).performClick();
        assertEquals(0, Coleta.count(Coleta.class));
        assertEquals(View.VISIBLE, aba(a, 0).getView().findViewById(R.id.txt_nenhuma_coleta).getVisibility());
    }

    @Test
    public void notificaAsUnidadesColetadasQueOHistoricoMostra() {
        new Coleta("A/Apto/101", "Zelador Central", "17/12/2026", "10:00:00").save();
        new Coleta("B/Apto/201", "Zelador Central", "17/12/2026", "10:05:00").save();
        EscaninhoActivity a = abrir(0);
        aba(a, 0).getView().findViewById(R.id.notificar_unidades).performClick();
        Dialog pergunta = ShadowDialog.getLatestDialog();
        // The question counts the two saved collections. Confirming removes them locally and
        // closes the dialog.
        assertEquals("Deseja enviar as notificações para 2 unidades?", ((TextView) pergunta.findViewById(R.id.txt_pergunta)).getText().toString());
        pergunta.findViewById(R.id.btn_notificar).performClick();
        Esperar.ate(() -> Coleta.count(Coleta.class) == 0 && !pergunta.isShowing());

        // The history tab must then list both units as notified by the saved user.
        a.tabLayout.getTabAt(1).select();
        RecyclerView historico = lista(aba(a, 1));
        Esperar.ate(() -> historico.getAdapter() != null && historico.getAdapter().getItemCount() == 2);
        String texto = texto(historico);
        assertTrue(texto, texto.contains("A/Apto/101") && texto.contains("B/Apto/201") && texto.contains("Notificado por ZELADOR CENTRAL"));
    }

    @Test
    public void filtraOHistoricoPorDatas() {
        EscaninhoActivity a = abrir(1);
        Fragment historico = aba(a, 1);
        // The wait targets INVISIBLE rather than GONE, because the history tab hides its progress
        // bar that way once loading ends.
        Esperar.ate(() -> historico.getView().findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        // Days 1 to 2 return three notifications across two days, so the date appears twice in the
        // joined text.
        filtrar(a, 1, 2);
        RecyclerView lista = lista(historico);
        Esperar.ate(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 3);
        assertEquals("Histórico de 01/12/2026 a 02/12/2026", ((TextView) historico.getView().findViewById(R.id.layout_data_text)).getText().toString());
        // each day shows its date once, on its first notification
        assertEquals("01/12/2026|09:15|B/Apto/201|Notificado por ZELADOR CENTRAL|16:40|A/Apto/101|Notificado por ZELADOR CENTRAL|02/12/2026|10:05|B/Sala/01|Notificado por ZELADOR CENTRAL|", texto(lista));

        // a range with no notification shows none, not the previous range's
        filtrar(a, 3, 9);
        Esperar.ate(() -> historico.getView().findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, historico.getView().findViewById(R.id.txt_nenhum_historico).getVisibility());
        // The same list instance is checked, so an empty range must clear the rows it showed
        // before.
        assertEquals(0, lista.getAdapter().getItemCount());
    }

    @Test
    public void adicionaUmEscaninhoAPlacaQueJaExiste() {
        EscaninhoActivity a = relacao();
        aba(a, 2).getView().findViewById(R.id.add_tag).performClick();
        // Spinner position 3 comes out as B/Apto/201 here, with the IP of the existing board and
        // channel 3.
        gravar(ShadowDialog.getLatestDialog(), 3, ServidorStandIn.IP, "3");
        RelacaoFrament relacao = aba(a, 2);
        Esperar.ate(() -> relacao.adapter.getItemCount() == 3);
        assertTrue(texto(linha(lista(relacao), "B/Apto/201")).contains("Canal: 3"));
        CadastroTagData novo = CadastroTagData.find(CadastroTagData.class, "Unidade = ?", "B/Apto/201").get(0);
        // The new local record is tied to the board's control, and the board now holds three
        // children.
        assertEquals("5000", novo.getControlePai());
        assertEquals(3, placa().getAsJsonArray("filho").size());

        // a unit that already has a box is refused before the server is asked
        aba(a, 2).getView().findViewById(R.id.add_tag).performClick();
        // Position 0 is a unit that already has a box, so the toast appears and the board keeps
        // three children.
        gravar(ShadowDialog.getLatestDialog(), 0, ServidorStandIn.IP, "4");
        assertEquals("Já existe um escaninho configurada para essa unidade. Selecione outra unidade!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, placa().getAsJsonArray("filho").size());
    }

    @Test
    public void editaUmEscaninho() {
        EscaninhoActivity a = relacao();
        RecyclerView lista = lista(aba(a, 2));
        linha(lista, "A/Apto/102").findViewById(R.id.action_editar).performClick();
        Dialog edicao = ShadowDialog.getLatestDialog();
        ((EditText) edicao.findViewById(R.id.edit_canal)).setText("5");
        // Saving channel 5 updates both the local record and the serial in the second child's
        // settings on the board.
        edicao.findViewById(R.id.btn_gravar).performClick();
        Esperar.ate(() -> texto(lista).contains("Canal: 5"));
        assertEquals("5", CadastroTagData.find(CadastroTagData.class, "Unidade = ?", "A/Apto/102").get(0).getCanal());
        assertEquals("5", placa().getAsJsonArray("filho").get(1).getAsJsonObject().getAsJsonObject("configuracoes").get("serial").getAsString());
    }

    @Test
    public void duplicaUmEscaninhoParaOutraUnidade() {
        EscaninhoActivity a = relacao();
        RecyclerView lista = lista(aba(a, 2));
        linha(lista, "A/Apto/101").findViewById(R.id.action_duplicate).performClick();
        // IP is null, so the duplicate keeps the copied box's IP. Position 3 lands on B/Sala/01 in
        // this dialog.
        gravar(ShadowDialog.getLatestDialog(), 3, null, "4");
        Esperar.ate(() -> lista.getAdapter().getItemCount() == 3);
        assertTrue(texto(linha(lista, "B/Sala/01")).contains("IP: " + ServidorStandIn.IP));
        assertEquals("B/Sala/01", placa().getAsJsonArray("filho").get(2).getAsJsonObject()
                .getAsJsonArray("identificadores").get(0).getAsJsonObject().get("serial").getAsString());
    }

    @Test
    public void inativaUmEscaninho() {
        EscaninhoActivity a = relacao();
        RecyclerView lista = lista(aba(a, 2));
        linha(lista, "A/Apto/101").findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_excluir).performClick();
        Esperar.ate(() -> lista.getAdapter().getItemCount() == 1);
        assertEquals(0, CadastroTagData.find(CadastroTagData.class, "Unidade = ?", "A/Apto/101").size());
        JsonArray filhos = placa().getAsJsonArray("filho");
        // The size and control are joined into one string, so a single assertion checks that one
        // child is left and which one it is.
        assertEquals("1:5003", filhos.size() + ":" + filhos.get(0).getAsJsonObject().get("controle").getAsString());
    }

    @Test
    public void gravaATagDeUmEscaninho() {
        EscaninhoActivity a = relacao();
        linha(lista(aba(a, 2)), "A/Apto/102").findViewById(R.id.action_tag).performClick();
        ActivityController<EscreverTagLoteActivity> gravador = Robolectric.buildActivity(EscreverTagLoteActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // A blank tag receives the box's unit, is then locked read-only, and the local record is
        // marked with the string "true".
        TagFalsa tag = new TagFalsa(null);
        gravador.newIntent(tag.intent());
        assertEquals("A/Apto/102", tag.unidade());
        assertTrue(tag.somenteLeitura);
        assertEquals("Dados gravado com sucesso", gravador.get().txtAproximar.getText().toString());
        assertEquals("true", CadastroTagData.find(CadastroTagData.class, "Unidade = ?", "A/Apto/102").get(0).getTagGravada());
    }

    @Test
    public void gravadorDeUmEscaninhoRecriadoGravaOMesmo() {
        EscaninhoActivity a = relacao();
        linha(lista(aba(a, 2)), "A/Apto/102").findViewById(R.id.action_tag).performClick();
        ActivityController<EscreverTagLoteActivity> gravador = Robolectric.buildActivity(EscreverTagLoteActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // After recreate, the new instance must still write the same box's unit.
        gravador.recreate();
        TagFalsa tag = new TagFalsa(null);
        gravador.newIntent(tag.intent());
        assertEquals("A/Apto/102", tag.unidade());
    }

    @Test
    public void gravaAsTagsEmLote() {
        EscaninhoActivity a = relacao();
        aba(a, 2).getView().findViewById(R.id.add_tag_lote).performClick();
        ActivityController<EscreverTagLoteActivity> gravador = Robolectric.buildActivity(EscreverTagLoteActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        TagFalsa primeira = new TagFalsa(null), segunda = new TagFalsa(null);
        // After the first tag, the screen asks for another. The second completes the batch, and
        // the tags receive the units in the order A/Apto/101, A/Apto/102.
        gravador.newIntent(primeira.intent());
        assertEquals("Aproxime o seu aparelho de outra TAG NFC: ", gravador.get().txtAproximar.getText().toString());
        gravador.newIntent(segunda.intent());
        assertEquals("A/Apto/101 A/Apto/102", primeira.unidade() + " " + segunda.unidade());
        assertEquals("Todas as tags gravadas com sucesso", gravador.get().txtAproximar.getText().toString());
        // Once every box's tag is written, ConsultaPrimeiroUnidadeTag finds none left.
        assertNull(com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud.ConsultaPrimeiroUnidadeTag());
    }

    @Test
    public void marcaTodasAsUnidadesParaNotificar() {
        new Coleta("A/Apto/101", "Zelador Central", "17/12/2026", "10:00:00").save();
        new Coleta("B/Apto/201", "Zelador Central", "17/12/2026", "10:05:00").save();
        NotificarUnidadesActivity n = Robolectric.buildActivity(NotificarUnidadesActivity.class).setup().get();
        // Checking "select all" must tick the checkbox on both collection rows.
        n.checkSelectAll.setChecked(true);
        for (int i = 0; i < 2; i++)
            assertTrue(((CheckBox) linha(n.recyclerView, i == 0 ? "A/Apto/101" : "B/Apto/201").findViewById(R.id.chkBoxColeta)).isChecked());
    }

    // ---- helpers ----

    private EscaninhoActivity abrir(int aba) {
        // Idling the main looper after selecting the tab lets the fragment's pending work run
        // before the caller reads its views.
        EscaninhoActivity a = Robolectric.buildActivity(EscaninhoActivity.class).setup().get();
        a.tabLayout.getTabAt(aba).select();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** The relation tab, once the boxes are downloaded. */
    private EscaninhoActivity relacao() {
        EscaninhoActivity a = abrir(2);
        RelacaoFrament relacao = aba(a, 2);
        // The relation fragment's adapter is set only once the download answer has been handled.
        Esperar.ate(() -> relacao.adapter != null);
        return a;
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F aba(EscaninhoActivity a, int posicao) {
        // instantiateItem gives back the fragment the pager holds at that position. The unchecked
        // cast lets callers take it as RelacaoFrament or as a plain Fragment.
        return (F) a.viewPager.getAdapter().instantiateItem(a.viewPager, posicao);
    }

    private RecyclerView lista(Fragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** The row showing this text, after a layout pass. */
    private View linha(RecyclerView lista, String contem) {
        // The layout pass comes first so every row exists as a child. If no row matches, the error
        // shows the whole list's text.
        linhaDeLayout(lista);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (texto(lista.getChildAt(i)).contains(contem))
                return lista.getChildAt(i);
        throw new AssertionError(contem + " não está em " + texto(lista));
    }

    /** The visible texts under a view, each followed by "|". */
    private String texto(View v) {
        // Unlike textos in the mail test, a hidden view or subtree gives "" here, and each
        // TextView's text is followed by "|". A RecyclerView is laid out before it is read.
        if (v instanceof RecyclerView)
            linhaDeLayout((RecyclerView) v);
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(texto(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private void linhaDeLayout(RecyclerView lista) {
        // Measuring 1080 by 4000 exactly and then laying out turns every bound row into a child,
        // so rows can be found without a window.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
    }

    /** Fills the box dialog (unit at a spinner position, IP unless null, channel) and saves. */
    private void gravar(Dialog d, int unidade, String ip, String canal) {
        ((Spinner) d.findViewById(R.id.spinner_unidade)).setSelection(unidade);
        // A null IP leaves whatever the dialog already shows, such as the copied IP in a
        // duplicate.
        if (ip != null)
            ((EditText) d.findViewById(R.id.edit_ip)).setText(ip);
        ((EditText) d.findViewById(R.id.edit_canal)).setText(canal);
        d.findViewById(R.id.btn_gravar).performClick();
    }

    /** The history's date filter, from day to day of December 2026, picked on the date pickers. */
    private void filtrar(EscaninhoActivity a, int de, int ate) {
        shadowOf(a).clickMenuItem(R.id.action_filter);
        Dialog filtro = ShadowDialog.getLatestDialog();
        int[] campos = {R.id.edit_data_inicio, R.id.edit_data_final};
        int[] dias = {de, ate};
        for (int i = 0; i < 2; i++) {
            filtro.findViewById(campos[i]).performClick();
            DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at 0, so 11 is the twelfth month. Idling afterwards lets the
            // picked date reach its field before the next picker opens.
            data.updateDate(2026, 11, dias[i]);
            data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        filtro.findViewById(R.id.btn_gravar).performClick();
    }

    /** The board of the seed, as the server holds it now. */
    private com.google.gson.JsonObject placa() {
        // The seed's first board under "placas" is read fresh on each call, so it reflects every
        // change the server has applied.
        return ServidorStandIn.iniciar().dados("escaninho").getAsJsonArray("placas").get(0).getAsJsonObject();
    }

    /** The device's part: an NDEF tag holding a unit (or blank), writable until made read-only. */
    private static class TagFalsa {
        /**
         * The message stays null for a blank tag until an ndefWrite sets it. Calling unidade()
         * before that write throws NullPointerException.
         */
        NdefMessage mensagem;
        boolean somenteLeitura;

        TagFalsa(String unidade) {
            if (unidade != null)
                mensagem = new NdefMessage(NdefRecord.createMime("text/plain", unidade.getBytes(StandardCharsets.US_ASCII)));
        }

        String unidade() {
            return new String(mensagem.getRecords()[0].getPayload(), StandardCharsets.US_ASCII);
        }

        Intent intent() {
            Bundle extras = new Bundle();
            // These extras are what Tag hands to its NDEF technology: the starting message, the
            // maximum length, the card state and the type.
            extras.putParcelable("ndefmsg", mensagem);
            extras.putInt("ndefmaxlength", 1024);
            extras.putInt("ndefcardstate", 2);
            extras.putInt("ndeftype", 2);
            // Reads return the current message. Writes store args[1] and return 0, or return -1
            // once the tag is read-only. Any other call gets true, 0 or null by its return type.
            INfcTag servico = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, (p, m, args) -> {
                switch (m.getName()) {
                    case "ndefRead":
                        return mensagem;
                    case "ndefWrite":
                        if (somenteLeitura)
                            return -1;
                        mensagem = (NdefMessage) args[1];
                        return 0;
                    case "ndefMakeReadOnly":
                        somenteLeitura = true;
                        return 0;
                }
                return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null;
            });
            Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0, servico);
            // Robolectric's connect() keeps the tag's connected technology unset
            tag.setConnectedTechnology(TagTechnology.NDEF);
            // The intent is delivered with newIntent, as the system does for an activity already
            // in front.
            return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        }
    }
}
