/*
 * Shows one correspondence entry from the fields passed by the list screen, and loads its picture
 * from the image list endpoint. onCreate fills the text views from the intent extras and starts
 * BuscarImagemCorresponcia, which sends a GET with the token header on a new thread.
 * GenericService reports back through requestCompleted or requestError. The image view stays
 * hidden until a response with at least one image arrives. Either callback hides the progress bar
 * and loading label again.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.volley.Request
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.RetornoImagens
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.GenericService
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import org.json.JSONObject

class CorrespondenciaSimplesDetalhes : AppCompatActivity(), GenericService.PostCommentResponseListener {

    internal lateinit var toolbar: Toolbar
    val gson = Gson()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correspondencia_simples_detalhes)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Correspondência Detalhes")

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // The screen requires extras, under the keys set by the list screen's onCustomClick. A
        // missing string is printed as null in the text views below.
        val extras = intent.extras!!
        val id = extras.getString("id")
        val data = extras.getString("data")
        val hora = extras.getString("hora")
        val unidade = extras.getString("unidade")
        val remetente = extras.getString("remetente")

        findViewById<TextView>(R.id.tvData).text = "Data: ${data}às ${hora}"
        findViewById<TextView>(R.id.tvUnidade).text = "Bloco/Unidade: ${unidade}"
        findViewById<TextView>(R.id.tvRemetente).text = "Remetente: ${remetente}"
        findViewById<ImageView>(R.id.imgCorresp).visibility = View.INVISIBLE
        // A missing id is passed on as the text null, because toString is applied to the nullable
        // value.
        BuscarImagemCorresponcia(id.toString())
    }

    /**
     * The id travels only in the query string, and the request is sent with no body.
     */
    private fun BuscarImagemCorresponcia(id: String){
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCarregando).visibility = View.VISIBLE

        val url = "https://api.example/api/Correspondencia/Imagens/Lista?id=$id"
        val headers: ArrayMap<String, String> = ArrayMap()
        headers["Token"] = Preferencias.getToken()
        var params = JSONObject()
        params.put("id", id)
        val thread = Thread(Runnable {
            GenericService.requestJsonObjectNew(
                this,
                Request.Method.GET,
                url,
                this,
                null, headers
            )
        })

        thread.start()


    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun requestCompleted(json: String?, request: String?) {
        val retornoImagem = gson.fromJson(json, RetornoImagens::class.java)

        // A null parse, a null list and an empty list each show the same no-image message.
        if(retornoImagem != null){
            if(retornoImagem.retorno != null){
                if(retornoImagem.retorno!!.size > 0){
                    findViewById<ImageView>(R.id.imgCorresp).visibility = View.VISIBLE
                    val picasso = Picasso.with(this@CorrespondenciaSimplesDetalhes)
                    // Only the first entry's arquivo is loaded. It is turned by 90 degrees and
                    // placed into the view made visible just above.
                    picasso.load(retornoImagem.retorno!![0].arquivo)
                        .rotate(90.0f)
                        .into(findViewById<ImageView>(R.id.imgCorresp))
                }else{
                    Toast.makeText(this@CorrespondenciaSimplesDetalhes, "Correspondência não possui imagem.", Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(this@CorrespondenciaSimplesDetalhes, "Correspondência não possui imagem.", Toast.LENGTH_SHORT).show()
            }
        }else{
            Toast.makeText(this@CorrespondenciaSimplesDetalhes, "Correspondência não possui imagem.", Toast.LENGTH_SHORT).show()
        }

        // Every branch reaches this point, so the loading indicators clear whether or not an image
        // was found.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvCarregando).visibility = View.INVISIBLE
    }

    /**
     * Shows the error text and hides the progress bar and the loading label.
     */
    override fun requestError(error: String?) {
        Toast.makeText(this@CorrespondenciaSimplesDetalhes,
            error,
            Toast.LENGTH_SHORT).show()

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvCarregando).visibility = View.INVISIBLE
    }

}
