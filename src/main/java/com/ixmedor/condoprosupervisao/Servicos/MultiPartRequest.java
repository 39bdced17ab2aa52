/*
 * Uploads one file as a multipart form POST with OkHttp and reports the result through an
 * IFileRequest. The constructor only stores the target URL, the callback, the header source and
 * the file. uploadImage builds a new client, sends the request synchronously and then answers
 * through the callback on the calling thread.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.ImageHeader;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MultiPartRequest {

    ImageHeader imageHeader;
    String url;
    IFileRequest iFileRequest;
    File file;
    /**
     * Every upload is labelled image/png, whatever the file holds.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");



    public MultiPartRequest(String api, IFileRequest receiveResponse, ImageHeader imageHeader, File file) {

        this.url = api;
        this.iFileRequest = receiveResponse;
        this.imageHeader = imageHeader;
        this.file = file;


    }


    /**
     * Blocks on execute(), so call it off the main thread. An IOException is printed and reported
     * through onRequestError.
     */
    public void uploadImage() {

        // A fresh client is built for each upload, with only its connect timeout set to 10
        // seconds.
        OkHttpClient okhttpclient = new OkHttpClient();
        okhttpclient.setConnectTimeout(10, TimeUnit.SECONDS);

        // The single part is named file, and its filename is always mImg.
        RequestBody formDataBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", "mImg", RequestBody.create(MEDIA_TYPE_PNG, file))
                .build();


        // The Token, Controle and Tipo headers are read from imageHeader when the request is
        // built.
        Request request = new Request.Builder()
                .url(url)
                .post(formDataBody)
                .addHeader("Token", imageHeader.getToken())
                .addHeader("Controle", imageHeader.getControle())
                .addHeader("Tipo", imageHeader.getTipo())
                .build();

        try {
            Response okhttpresponse = okhttpclient.newCall(request).execute();
            // The body is closed unread. On success the callback receives response.toString(),
            // which is OkHttp's summary of protocol, code, message and URL, not the server's text.
            okhttpresponse.body().close();

            if (okhttpresponse.isSuccessful()) {

                iFileRequest.onRequestFinished(okhttpresponse.toString());
            } else {

                // A non-2xx status and an IOException give the same error text.
                iFileRequest.onRequestError("Erro ao enviar o arquivo");
            }


        } catch (IOException e) {
            e.printStackTrace();
            iFileRequest.onRequestError("Erro ao enviar o arquivo");
        }

    }

}
