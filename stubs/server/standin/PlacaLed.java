// Stand-in for the LED board device that Escaninho calls at http://<ip>:3000/escaninho/<canal>/1:
// a plain HTTP listener on 127.0.0.1:3000 that records every path it is told and answers 200.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class PlacaLed {

    private final List<String> caminhos = new ArrayList<>();

    PlacaLed() throws IOException {
        ServidorStandIn.liberar("standin.placa");
        HttpServer servidor = HttpServer.create(new InetSocketAddress(ServidorStandIn.IP, 3000), 0);
        servidor.createContext("/", troca -> {
            synchronized (caminhos) {
                caminhos.add(troca.getRequestURI().getPath());
            }
            troca.sendResponseHeaders(200, -1);
            troca.close();
        });
        servidor.start();
        System.getProperties().put("standin.placa", servidor);
    }

    /** The paths told so far, oldest first. */
    public List<String> caminhos() {
        synchronized (caminhos) {
            return new ArrayList<>(caminhos);
        }
    }

    void limpar() {
        synchronized (caminhos) {
            caminhos.clear();
        }
    }
}
