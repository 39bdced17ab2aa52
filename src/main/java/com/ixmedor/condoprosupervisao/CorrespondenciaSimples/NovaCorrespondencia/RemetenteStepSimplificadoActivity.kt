/*
 * Registers a piece of mail for the unit passed in the intent, with a sender and an optional
 * photo. The camera writes to a file in the public Pictures folder, salvarImagem re-encodes it
 * into file2 and shows a preview, and FinalizarCadastro posts the JSON record. requestCompleted
 * takes the returned id and uploads file2 as multipart; onRequestFinished then returns to the list
 * screen. The saved id makes a later tap re-send only the image instead of registering again.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.NovaCorrespondencia

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.CorrespondenciaSimplesActivity
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.RetornoCadastroCorrespondencia
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ImageHeader
import com.ixmedor.condoprosupervisao.Ferramentas.BitmapHelper
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.GenericService
import com.ixmedor.condoprosupervisao.Servicos.IFileRequest
import com.ixmedor.condoprosupervisao.Servicos.MultiPartRequest
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class RemetenteStepSimplificadoActivity : AppCompatActivity(), GenericService.PostCommentResponseListener, IFileRequest {
    /**
     * Camera target file; salvarImagem rebuilds it from fileTMP.
     */
    lateinit var file: File
    /**
     * Re-encoded copy made by BitmapHelper; while it is null, registration finishes without
     * uploading.
     */
    private var file2: File? = null
    /**
     * Path of the camera target, kept as a string so it survives activity recreation through the
     * saved state.
     */
    private var fileTMP: String? = null
    /**
     * Set once the server returns an id; from then on FinalizarCadastro only retries the upload.
     */
    private var idCorrespondencia: String? = null
    internal lateinit var toolbar: Toolbar
    /**
     * Request code for the camera intent; onActivityResult does not check it.
     */
    val REQUEST_CODE = 100
    var unidade: String=""
    /**
     * Asks, in a single request, only for the permissions not yet granted; when all are granted,
     * no dialog appears.
     */
    private fun setupPermissions() {
        val permissions = arrayOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permissionsToRequest = ArrayList<String>()
        var i = 0
        while (i < permissions.size) {
            val permission = permissions[i]
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission)
            }
            i++
        }
        if (permissionsToRequest.size > 0) {
            makeRequest(permissionsToRequest.toTypedArray())
        }
    }
    private fun makeRequest(permission: Array<String>) {
        ActivityCompat.requestPermissions(this,
            permission,
            RECORD_REQUEST_CODE
        )
    }
    /**
     * Shared by both permissions, so one callback handles the whole request.
     */
    private val RECORD_REQUEST_CODE = 101
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            RECORD_REQUEST_CODE -> {

                // Only the first entry is checked. It is CAMERA when that was requested, otherwise
                // the storage permission. An empty array, as after a cancelled dialog, counts as
                // denial and closes the screen.
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.i("foi", "Permission has been denied by user")
                   finish();
                } else {
                    Log.i("foi", "Permission has been granted by user")
                }
            }
        }
    }
    /**
     * Keeps the photo path so a picture taken while this activity was destroyed can be reloaded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("file_uri", fileTMP)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Only reload the picture when one was being taken before the activity was recreated
        fileTMP = savedInstanceState.getString("file_uri") ?: return
        // Passes RESULT_OK so the restored photo is shown as a preview.
        salvarImagem(Activity.RESULT_OK)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remetente_step_simplificado)
        toolbar= findViewById(R.id.toolbar);
        intent.extras.apply {
            // Throws if the intent has no extras; a missing Unidade key becomes the literal text
            // "null" through toString.
            unidade = this!!.getString("Unidade").toString()
        }
        setupPermissions()
        setSupportActionBar(toolbar);
        supportActionBar!!.setTitle("Cadastrar Correspondência")
        supportActionBar!!.setSubtitle("Informe Remetente")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setDisplayShowHomeEnabled(true);
    }
    fun AdicionarFoto(view: View) {
        try {
            val start = Intent("android.media.action.IMAGE_CAPTURE")
            // The name is epoch seconds, so two photos taken within the same second share a name
            // and the later one overwrites the earlier.
            val sufix = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
            file = File(
                "${Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )}/izelador_tracking", "$sufix.png"
            )
            // Creates the izelador_tracking folder if needed; the result is ignored when the
            // folder already exists.
            file.parentFile.mkdirs()
            // The authority must match a FileProvider declared in the manifest; otherwise this
            // throws and the catch leaves the screen.
            val photoUri: Uri = FileProvider.getUriForFile(
                this,
                "com.ixmedor.condoprosupervisao.provider",
                file
            )
            // Concatenation stores the file's full path as a string.
            fileTMP = "" + file
            start.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(start, REQUEST_CODE)
        } catch (Ex: Exception) {
            finishActivity(0)
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including a cancelled capture, reaches salvarImagem; only the preview
        // depends on RESULT_OK.
        salvarImagem(resultCode)
    }
    /**
     * Decodes the camera file, re-encodes it through BitmapHelper with 50 and saves the result to
     * file2. Any exception leaves the screen.
     */
    private fun salvarImagem(resultCode:Int){
        try {
            file = File(fileTMP)
            if (file == null) {
                finishActivity(0)
                onBackPressed()
                return;
            }
            var icon = BitmapHelper.getFromFile(file)
            var bitmapHelper = BitmapHelper(icon, 50)
            // file2 is set before the result code is checked, so it exists even when the capture
            // was not confirmed.
            file2 = bitmapHelper.saveImage(this)
            if (resultCode === Activity.RESULT_OK) {
                findViewById<ImageView>(R.id.imgCorresp).setVisibility(View.VISIBLE)
                // The 90-degree rotation affects only the preview; file2 is uploaded as saved.
                Picasso.with(this).load(file2).rotate(90F).into(findViewById<ImageView>(R.id.imgCorresp))
            }
        }catch (EX:Exception){
            finishActivity(0)
            onBackPressed()
        }
    }
    val gson = Gson()
    /**
     * Disables the button to prevent a double submission; the error callbacks enable it again.
     */
    fun FinalizarCadastro(view:View) {
        findViewById<ProgressBar>(R.id.progress).setVisibility(View.VISIBLE)
        findViewById<Button>(R.id.btnFinalizarCadastro).setEnabled(false)
        if(this.idCorrespondencia!=null){
            sendImageToServer(idCorrespondencia,file2)
            return;
        }
        val c = Calendar.getInstance()
        val date = c.time
        // Uses the device clock and time zone; for example, 9:05:03 pm is sent as 21:05:03 with
        // the date as dd/MM/yyyy.
        val simpleDateFormat2 = SimpleDateFormat("HH:mm:ss")
        val hora = simpleDateFormat2.format(date)
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val dataFormatada = simpleDateFormat.format(date)
        var params = ArrayMap<String,String>()
        // The session token travels in the params map, separate from the JSON body.
        params.put("Token",Preferencias.getToken())
        var mapper = JSONObject()
        // These keys match the SerializedName keys of CorrespondenciaModel.
        mapper.put("Unidade",unidade)
        mapper.put("Remetente",findViewById<EditText>(R.id.etRemetente).text.toString())
        mapper.put("Recebimento",dataFormatada)
        mapper.put("HoraRecebimento",hora)
        mapper.put("Documento","")
        mapper.put("CorrespondenciaSemTracking",true)
        // The network call runs off the main thread; the result arrives through requestCompleted
        // or requestError.
        Thread {
            GenericService.requestJsonObjectNew(
                this,
                Request.Method.POST,
                "https://api.example/api/Correspondencia/Cadastro/Nova",
                this,
                mapper,
                params
            )
        }.start()
    }
    /**
     * Stores the id and uploads only when the server returned an id and a photo exists. Otherwise,
     * with no photo or no id, it returns to the list at once.
     */
    override fun requestCompleted(result: String?,request_name: String?) {
        Log.i(request_name,result.toString());
        var dados = gson.fromJson(result,RetornoCadastroCorrespondencia::class.java)

        if(dados?.retorno?.id!=null&&file2!=null){
            this.idCorrespondencia = dados?.retorno!!.id
            sendImageToServer(idCorrespondencia,file2)
            return
        }
        RetornarActivityCorrespondenciaSimples()
    }

    /**
     * Builds a header from the token, the id and "1", then sends the file as multipart on a
     * background thread. The outcome arrives through onRequestFinished or onRequestError.
     */
    fun sendImageToServer(idCriptografado:String?,file:File?){
        Thread {
            var header = ImageHeader(Preferencias.getToken(), idCriptografado, "1")
            var multiPartRequest = MultiPartRequest(
                "https://api.example/api/Correspondencia/Imagem/Form/",
                this,
                header,
                file
            )
            multiPartRequest.uploadImage();
            this.runOnUiThread {

            }
        }.start()
    }

    /**
     * Registration did not complete, so idCorrespondencia stays null and a retry registers again.
     */
    override fun requestError(error: String?) {
        findViewById<Button>(R.id.btnFinalizarCadastro).setEnabled(true)
        Toast.makeText(this, "Error Gravar Correspondencia" + error, Toast.LENGTH_SHORT).show()
        this.runOnUiThread {
            findViewById<ProgressBar>(R.id.progress).setVisibility(View.INVISIBLE)
        }
    }
    /**
     * Called after a successful upload: hides the spinner, confirms with a toast, then leaves.
     */
    override fun onRequestFinished(result: String?) {
        this.runOnUiThread {
            findViewById<ProgressBar>(R.id.progress).setVisibility(View.INVISIBLE)
        }
        this.runOnUiThread { Toast.makeText(this, "Correspondência Cadastrada!", Toast.LENGTH_SHORT).show() }
        RetornarActivityCorrespondenciaSimples();
    }
    /**
     * idCorrespondencia is already set here, so the re-enabled button re-sends only the image.
     */
    override fun onRequestError(error: String?) {
        this.runOnUiThread {
            findViewById<Button>(R.id.btnFinalizarCadastro).setEnabled(true)
            Toast.makeText(this, "Error Gravar Imagem" + error, Toast.LENGTH_SHORT).show()
        }

    }
    fun RetornarActivityCorrespondenciaSimples(){
        val i: Intent
         i = Intent(this, CorrespondenciaSimplesActivity::class.java)
        // CLEAR_TOP reuses the list screen already in the stack and removes the screens above it;
        // finish then closes this one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(i, 201)
        finish();
    }
    /**
     * Up navigation behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
