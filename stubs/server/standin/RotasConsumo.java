// Stand-in server (tests only): routes of meter readings (consumo), over the "consumo" section of the seed data.
package standin;

public class RotasConsumo {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
