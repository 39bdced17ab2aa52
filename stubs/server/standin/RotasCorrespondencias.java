// Stand-in server (tests only): routes of mail, full and simple, over the "correspondencias" section of the seed data.
package standin;

public class RotasCorrespondencias {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
