// Stand-in server (tests only): routes of reservations, over the "reserva" section of the seed data.
package standin;

public class RotasReserva {

    public static void registrar(ServidorStandIn s) {
        // Routes come with the issue of each job that calls them.
    }
}
