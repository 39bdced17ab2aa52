// Stand-in server (tests only): routes of anomalies and inspections, over the "anomalias" section of the seed data.
package standin;

public class RotasAnomalias {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
