/*
 * Drives the patrimônio browser from a fresh session with the server's seeded data. It starts at
 * the group list, opens a group, follows one item's linked items, and runs a search. It then
 * checks that tapping a result opens the detail screen for that item, and that Back leaves the
 * search and returns to the groups without closing the screen.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PatrimonioActivityTest {

    @Before
    public void sessao() {
        // Runs before each test, so every test starts from the same seeded patrimônios and a
        // stored session.
        Sessao.abrir();
    }

    /** The texts of the list's rows, once the list shows rows. */
    static List<String> linhas(ListView lista) {
        List<String> textos = new ArrayList<>();
        // Each row comes from getView with no view to reuse, so the rows can be read without the
        // ListView being laid out. Each row must hold a patrimonio_descricao TextView, or the cast
        // fails.
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            textos.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.patrimonio_descricao)).getText().toString());
        return textos;
    }

    @Test
    public void gruposAbremSeusPatrimoniosVinculadosEBusca() {
        PatrimonioActivity tela = Robolectric.buildActivity(PatrimonioActivity.class).setup().get();
        ListView lista = tela.findViewById(R.id.patrimonio_lista);
        // The list fills only after the server answers, so the test waits for at least one row.
        Esperar.ate(() -> lista.getAdapter().getCount() > 0);
        assertEquals(List.of("Áreas comuns", "Bombas", "Elétrica", "Mobília"), linhas(lista));

        // Position 1 is "Bombas" in the list checked above.
        lista.performItemClick(null, 1, 1);
        Esperar.ate(() -> linhas(lista).contains("Bomba de recalque 2"));
        assertEquals(List.of("Bomba de recalque 1", "Bomba de recalque 2"), linhas(lista));

        // Row 0 is "Bomba de recalque 1". Its patrimonio_filhos button swaps the list for that
        // item's linked items and sets the title.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.patrimonio_filhos).performClick();
        Esperar.ate(() -> linhas(lista).equals(List.of("Quadro de comando das bombas")));
        assertEquals("Vinculados a Bomba de recalque 1", ((TextView) tela.findViewById(R.id.patrimonio_titulo)).getText().toString());

        ((TextView) tela.findViewById(R.id.patrimonio_busca)).setText("mesa");
        // Calls the search button's handler directly, with no view.
        tela.Buscar(null);
        // The lower-case "mesa" finds "Mesa de jogos", so the match ignores case.
        Esperar.ate(() -> linhas(lista).equals(List.of("Mesa de jogos")));

        lista.performItemClick(null, 0, 0);
        // The default of -1 makes a missing extra fail the check. The row's control number, 5
        // here, must arrive under Patrimonio.TAG.
        assertEquals(5, shadowOf(tela).getNextStartedActivityForResult().intent.getIntExtra(Patrimonio.TAG, -1));
        tela.onBackPressed();
        Esperar.ate(() -> linhas(lista).contains("Bombas"));
        assertTrue(!tela.isFinishing());
    }
}
