/*
 * Shows a screen of buttons, each running one fixed operation against the local tag and collection
 * storage with hard-coded values, and reports the outcome through toasts or logs. onCreate binds
 * the buttons and parses every stored CadastroTagData row into a Patrimonio list. It then attaches
 * click handlers, which share a single Gson instance. Most handlers build a ModelTelaCadastro,
 * serialize it to JSON, and pass that string to EscaninhoCrud for save, delete or update. The sync
 * handler clears all records, converts a literal JSON tree through SincronizarHelper, and saves
 * each resulting model. Both JsonRequest listener callbacks are empty, so responses and errors are
 * ignored.
 */
package com.ixmedor.condoprosupervisao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.ColetaCrud;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.SincronizarHelper;
import com.ixmedor.condoprosupervisao.Escaninho.LerTagNfc;
import com.ixmedor.condoprosupervisao.Escaninho.Model.CadastroTag;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ModelTelaCadastro;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TesteSaraiva extends AppCompatActivity implements JsonRequest.PostCommentResponseListener {
    /**
     * One field for each button in the layout, assigned in onCreate before any listener is
     * attached.
     */
    private Button btCadastrotag, btDeletarTag, btEditarTag, btSincronizatTag,btLerTag, btConsultarColeta,btAcionaLed, btDeletarColeta;




    @Override
    public void requestCompleted(String tag, String response) {

    }

    @Override
    public void requestError(String tag, String error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste_saraiva);

        // The IDs must exist in activity_teste_saraiva; the explicit casts assume each view is a
        // Button.
        btCadastrotag = (Button) findViewById(R.id.btCadastroTag);
        btDeletarTag = (Button) findViewById(R.id.btDetetarTag);
        btEditarTag = (Button) findViewById(R.id.btEditarTag);
        btSincronizatTag = (Button) findViewById(R.id.btSincronizarTag);
        btLerTag = (Button) findViewById(R.id.btLerTag);
        btConsultarColeta = (Button)findViewById(R.id.btConsultarColeta);
        btAcionaLed = (Button)findViewById(R.id.btAcionaLed);
        btDeletarColeta = (Button)findViewById(R.id.btDeletarColeta);

        final ArrayList<Patrimonio> patrimonios = new ArrayList<>();
        // Final so the anonymous click handlers can capture it. Every handler below uses this one
        // instance.
        final Gson gson = new Gson();

        // Each stored row's patrimonio JSON string is parsed into a Patrimonio. An empty table
        // leaves the list empty, and Gson returns null for a null string, which would add a null
        // entry.
        List<CadastroTagData> listaCadastroTagData = CadastroTagData.listAll(CadastroTagData.class);
        for (int i = 0; i < listaCadastroTagData.size(); i++) {
            patrimonios.add(gson.fromJson(listaCadastroTagData.get(i).getPatrimonio(), Patrimonio.class));
        }

       btCadastrotag.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               try {
                   EscaninhoCrud crud = new EscaninhoCrud();

                   // Models 1 and 2 share the second value and differ in the third ("1" and "2").
                   // Models 3 and 4 repeat that pattern with another second value; the last four
                   // fields are empty.
                   ModelTelaCadastro model1 = new ModelTelaCadastro("1/AP/000103", "192.168.0.153", "1", "", "", "", "");
                   ModelTelaCadastro model2 = new ModelTelaCadastro("1/AP/000203", "192.168.0.153", "2", "", "", "", "");
                   ModelTelaCadastro model3 = new ModelTelaCadastro("2/AP/000103", "192.168.0.155", "1", "", "", "", "");
                   ModelTelaCadastro model4 = new ModelTelaCadastro("2/AP/000203", "192.168.0.155", "2", "", "", "", "");

                   crud.Gravar(gson.toJson(model1));
                   crud.Gravar(gson.toJson(model2));
                   crud.Gravar(gson.toJson(model3));
                   // Only the result of the fourth Gravar decides the toast. The first three
                   // return values are discarded.
                   if (crud.Gravar(gson.toJson(model4))) {
                       Toast.makeText(TesteSaraiva.this, "Dados Gravado com sucesso", Toast.LENGTH_SHORT).show();
                   } else {
                       Toast.makeText(TesteSaraiva.this, "Falha ao gravar", Toast.LENGTH_SHORT).show();
                   }
               } catch (Exception e) {
                   Log.i("", "");
               }

               // Shown after every click, whether or not saving succeeded or threw.
               Toast.makeText(TesteSaraiva.this, "Funcionou", Toast.LENGTH_SHORT).show();
           }


       });

       btDeletarTag.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               EscaninhoCrud crud = new EscaninhoCrud();
               // The single-argument constructor carries only this value, and its JSON form is
               // what Deletar receives.
               ModelTelaCadastro model = new ModelTelaCadastro("1509471967");


               if (crud.Deletar(gson.toJson(model))) {
                   Toast.makeText(TesteSaraiva.this, "Registro deletado com sucesso", Toast.LENGTH_SHORT).show();
               } else {
                   Toast.makeText(TesteSaraiva.this, "Erro ao deletar", Toast.LENGTH_SHORT).show();
               }
           }
       });

        btEditarTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EscaninhoCrud crud = new EscaninhoCrud();
                // The fourth value matches the one used by the delete button, so both handlers
                // address the same stored record.
                ModelTelaCadastro model = new ModelTelaCadastro("2/AP/000103","192.168.0.153","7","1509471967","","","");


                // Atualizar's boolean result alone chooses which toast appears.
                if (crud.Atualizar(gson.toJson(model))) {
                    Toast.makeText(TesteSaraiva.this, "Registro deletado com sucesso", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TesteSaraiva.this, "Erro ao deletar", Toast.LENGTH_SHORT).show();
                }
            }
        });

       btSincronizatTag.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               SincronizarHelper sync = new SincronizarHelper();

               ArrayList<ModelTelaCadastro> arrayModel;
               EscaninhoCrud crud = new EscaninhoCrud();

               // Clearing first means that afterwards the store holds only the records built from
               // the literal below. Clearing after saving would wipe them.
               crud.DeletarTodos();

               // Holds one "Patrimonio" array with two parent entries. Each parent has its own
               // Configuracoes.Serial and a "Filho" array of two children, and each child has a
               // Configuracoes.Serial plus one Identificadores entry with an Ator.
               String dados = "{ \"Patrimonio\" : [" +
                    "{" +
                    "\"Controle\": \"00121248\"," +
                    "\"Descricao\": \"Placa numero 1\"," +
                    "\"Familia\": \"A definir\"," +
                    "\"Pai\": null," +
                    "\"Configuracoes\": {" +
                    "\"Serial\" : \"192.168.0.152\"," +
                    "\"Outra\" : \"outra configuracao\"" +
                    "}," +
                    "\"Filho\": [{" +
                    "\"Controle\": \"0021555\"," +
                    "\"Descricao\": \"Canal 1\"," +
                    "\"Familia\": \"A definir\"," +
                    "\"Configuracoes\": {" +
                    "\"Serial\" : \"1\"," +
                    "\"Outra\" : \"outra configuracao\"" +
                    "}," +
                    "\"Identificadores\" : [{" +
                    "\"Serial\" : \"000203 tag\"," +
                    "\"Resumido\" : \"\"," +
                    "\"TipoAtor\" : \"Unidade\"," +
                    "\"Tipoidentificador\" : \"140\"," +
                    "\"Ator\" : \"0/AP/000203\"" +
                    "}]" +
                    "},{" +
                        "\"Controle\": \"00345676\"," +
                        "\"Descricao\": \"Canal 2\"," +
                        "\"Familia\": \"A definir\"," +
                        "\"Configuracoes\": {" +
                        "\"Serial\" : \"2\"," +
                        "\"Outra\" : \"outra configuracao\"" +
                        "}," +
                        "\"Identificadores\" : [{" +
                        "\"Serial\" : \"000103\"," +
                        "\"Resumido\" : \"\"," +
                        "\"TipoAtor\" : \"Unidade\"," +
                        "\"Tipoidentificador\" : \"140\"," +
                        "\"Ator\" : \"1/AP/000103\"" +
                        "}]" +
                    "}]" +
                    "},{" +
                    "\"Controle\": \"004567865\"," +
                    "\"Descricao\": \"Placa numero 2\"," +
                    "\"Familia\": \"A definir\"," +
                    "\"Pai\": null," +
                    "\"Configuracoes\": {" +
                    "\"Serial\" : \"192.168.0.153\"," +
                    "\"Outra\" : \"outra configuracao\"" +
                    "}," +
                    "\"Filho\": [{" +
                    "\"Controle\": \"00578797\"," +
                    "\"Descricao\": \"Canal 1\"," +
                    "\"Familia\": \"A definir\"," +
                    "\"Configuracoes\": {" +
                    "\"Serial\" : \"1\"," +
                    "\"Outra\" : \"outra configuracao\"" +
                    "}," +
                    "\"Identificadores\" : [{" +
                    "\"Serial\" : \"000203\"," +
                    "\"Resumido\" : \"\"," +
                    "\"TipoAtor\" : \"Unidade\"," +
                    "\"Tipoidentificador\" : \"140\"," +
                    "\"Ator\" : \"0/AP/000203\"" +
                    "}]" +
                    "},{" +
                    "\"Controle\": \"00685646\"," +
                    "\"Descricao\": \"Canal 2\"," +
                    "\"Familia\": \"A definir\"," +
                    "\"Configuracoes\": {" +
                    "\"Serial\" : \"2\"," +
                    "\"Outra\" : \"outra configuracao\"" +
                    "}," +
                    "\"Identificadores\" : [{" +
                    "\"Serial\" : \"000103\"," +
                    "\"Resumido\" : \"\"," +
                    "\"TipoAtor\" : \"Unidade\"," +
                    "\"Tipoidentificador\" : \"140\"," +
                    "\"Ator\" : \"1/AP/000103\"" +
                    "}]" +
                    "}]" +
                    "}" +
                    "]}";

               // TratarDados turns that tree into flat ModelTelaCadastro records; how many it
               // yields depends on that helper.
               arrayModel = sync.TratarDados(dados);

               for (int i = 0; i < arrayModel.size(); i++) {
                   ModelTelaCadastro model = arrayModel.get(i);

                   // Each model is saved as JSON in list order, and Gravar's return value is
                   // ignored.
                   crud.Gravar(gson.toJson(model));
               }

               Log.i("", "");

           }
       });

        btLerTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the LerTagNfc activity; nothing is passed in the intent.
                Intent it = new Intent(TesteSaraiva.this, LerTagNfc.class);
                TesteSaraiva.this.startActivity(it);
            }
        });

        btConsultarColeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColetaCrud crud = new ColetaCrud();

                String scriptWhere = "";
                // An empty where string is passed, and the query result is not kept or shown.
                crud.Consultar(scriptWhere);
            }
        });

        btAcionaLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local list, separate from the one built in onCreate, that holds just the
                // Patrimonio parsed from JsonSave's output.
                ArrayList<Patrimonio> patrimonios = new ArrayList<>();
                ModelTelaCadastro model = new ModelTelaCadastro("0/AP/000203","192.168.0.166","666","","","","");

                EscaninhoCrud crud = new EscaninhoCrud();
                // JsonSave receives the model's JSON and returns a JSON string, which Gson parses
                // into a Patrimonio.
                patrimonios.add(gson.fromJson(crud.JsonSave(gson.toJson(model)), Patrimonio.class));
                CadastroTag cadastroTag = new CadastroTag(patrimonios);
                // The CadastroTag is only serialized and logged; nothing is stored or sent.
                Log.i("teste",gson.toJson(cadastroTag));
            }
        });

        btDeletarColeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColetaCrud crud = new ColetaCrud();

                Coleta coleta;

                int i=0;
                String id=null;

                // procura o primeiro id existente
                while(id == null){
                    // The pre-increment makes the first lookup use id 1, then 2, 3 and so on. The
                    // loop stops at the first id that findById returns a record for.
                    coleta = Coleta.findById(Coleta.class, Integer.valueOf(++i));
                    if (coleta != null){
                        id = Integer.toString(i);
                    }
                }
                // ColetaCrud.Deletar receives the bare id as a string, unlike
                // EscaninhoCrud.Deletar, which receives a model's JSON.
                crud.Deletar(id);
            }
        });
    }
}
