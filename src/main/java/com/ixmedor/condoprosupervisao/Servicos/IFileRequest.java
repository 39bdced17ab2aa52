/*
 * Callback pair through which MultiPartRequest reports an upload's result.
 */
package com.ixmedor.condoprosupervisao.Servicos;

public interface IFileRequest {

    void onRequestFinished(String response);

    void onRequestError(String message);
}
