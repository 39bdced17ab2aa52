// Stand-in server (tests only): routes of mailboxes (escaninho), over the "escaninho" section of the seed data.
package standin;

public class RotasEscaninho {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
