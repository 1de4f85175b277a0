// Stand-in loyalty API: what the app shows and filters by (labels so far).
package standin;

final class CatalogueRoutes {

    static void register(StandInServer server) {
        server.route("GET", "/api/labels", true, request -> server.list("labels"));
    }
}
