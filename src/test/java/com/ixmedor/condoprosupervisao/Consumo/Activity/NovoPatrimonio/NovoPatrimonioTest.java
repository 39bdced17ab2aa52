/*
 * Tests for registering a new meter across three screens. NovoReferenciaActivity lists meter kinds
 * with how many of each exist, NovoDescricaoActivity takes the description, and
 * FinalPatrimonioActivity closes the flow by starting ConsumoActivity. Each step is built from the
 * intent the previous step started, and the result is checked both on the common-area list and in
 * the kind's count.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity.NovoPatrimonio;

import static com.ixmedor.condoprosupervisao.Consumo.TelaConsumo.esperarTexto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Consumo.Activity.ConsumoActivity;
import com.ixmedor.condoprosupervisao.Consumo.TelaConsumo;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NovoPatrimonioTest {

    @Before
    public void servidor() {
        TelaConsumo.sessao();
    }

    /**
     * Taps the first kind, the water meter, checks that it belongs to the HIDRÁULICA group, and
     * opens the description screen with that same intent.
     */
    private static NovoDescricaoActivity escolherRelogioDeAgua() {
        NovoReferenciaActivity referencias = Robolectric.buildActivity(NovoReferenciaActivity.class).setup().get();
        // Only the water and power meters are offered, with how many exist.
        esperarTexto(referencias, "[RELÓGIO DE ÁGUA][1][RELOGIO DE LUZ / ENERGIA][1]");
        RecyclerView lista = referencias.findViewById(R.id.recycler_novo_consumo);
        lista.getChildAt(0).performClick();
        Intent descricao = shadowOf(referencias).getNextStartedActivity();
        assertEquals("HIDRÁULICA", descricao.getStringExtra("nomeGrupo"));
        return Robolectric.buildActivity(NovoDescricaoActivity.class, descricao).setup().get();
    }

    @Test
    public void novoMedidorApareceNaListaDaAreaComum() {
        NovoDescricaoActivity descricao = escolherRelogioDeAgua();
        ((EditText) descricao.findViewById(R.id.TextInputEditTextDescricao)).setText("RELÓGIO DE ÁGUA - JARDIM");
        TelaConsumo.clicar(descricao, "Cadastrar");
        // Registration finishes asynchronously. peekNextStartedActivity leaves the intent queued,
        // so getNextStartedActivity can still take it next.
        Esperar.ate(() -> shadowOf(descricao).peekNextStartedActivity() != null);
        FinalPatrimonioActivity fim = Robolectric.buildActivity(FinalPatrimonioActivity.class,
                shadowOf(descricao).getNextStartedActivity()).setup().get();
        TelaConsumo.clicar(fim, "Finalizar");
        ConsumoActivity consumo = Robolectric.buildActivity(ConsumoActivity.class, shadowOf(fim).getNextStartedActivity()).setup().get();
        esperarTexto(consumo, "[RELÓGIO DE ÁGUA - JARDIM]");
        // A fresh kinds screen now counts two water meters.
        esperarTexto(Robolectric.buildActivity(NovoReferenciaActivity.class).setup().get(), "[RELÓGIO DE ÁGUA][2]");
    }

    @Test
    public void semDescricaoNaoCadastra() {
        NovoDescricaoActivity descricao = escolherRelogioDeAgua();
        ((EditText) descricao.findViewById(R.id.TextInputEditTextDescricao)).setText(" ");
        TelaConsumo.clicar(descricao, "Cadastrar");
        Esperar.ate(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Falha ao cadastrar patrimônio, tente novamente", ShadowToast.getTextOfLatestToast());
    }
}
