// Stand-in server (tests only): routes of assets (patrimônio), over the "patrimonio" section of the seed data.
package standin;

public class RotasPatrimonio {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
