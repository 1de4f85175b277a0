// Stand-in loyalty API: points of interest (filtered by labels, text, bounding box and region, sorted,
// counted and clustered on a grid), the stores at them, retailers and geo shapes (region outlines).
package standin;

import static standin.StandInServer.anyOf;
import static standin.StandInServer.between;
import static standin.StandInServer.contains;
import static standin.StandInServer.copy;
import static standin.StandInServer.image;
import static standin.StandInServer.number;
import static standin.StandInServer.numbers;
import static standin.StandInServer.object;
import static standin.StandInServer.page;
import static standin.StandInServer.same;
import static standin.StandInServer.sorted;
import static standin.StandInServer.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Request;

final class PlaceRoutes {

    private static final Comparator<Map<String, Object>> BY_NAME =
            Comparator.comparing(poi -> poi.get("name").toString().toLowerCase(Locale.ROOT));

    private final StandInServer mServer;

    PlaceRoutes(StandInServer server) {
        mServer = server;
    }

    static void register(StandInServer server) {
        PlaceRoutes places = new PlaceRoutes(server);
        server.route("GET", "/api/pointsOfInterest/count", false, request -> object("count", places.filtered(request).size()));
        server.route("GET", "/api/pointsOfInterest/geoclusters", false, request ->
                object("data", places.clusters(places.filtered(request), Integer.parseInt(request.param("precision")))));
        server.route("GET", "/api/pointsOfInterest/{id}", false,
                request -> places.poi(server.found("pointsOfInterest", "id", request.path("id"))));
        server.route("GET", "/api/pointsOfInterest", false, places::pointsOfInterest);
        server.route("GET", "/api/stores/popular", false, places::popularStores);
        server.route("GET", "/api/stores/reference", false, request -> {
            Map<String, Object> poi = places.storePoi(request.param("reference"));
            if (poi == null)
                throw StandInServer.fail(404, "No store has the reference " + request.param("reference") + ".");
            return places.store(poi);
        });
        server.route("GET", "/api/stores", false, places::stores);
        server.route("GET", "/api/loyaltyMember/stores", true, places::memberStores);
        server.route("GET", "/api/geoShapes", false, request -> {
            List<Object> shapes = new ArrayList<>();
            for (Map<String, Object> shape : server.list("geoShapes")) {
                if (request.params("categories").isEmpty() || request.params("categories").contains(shape.get("category")))
                    shapes.add(shape(shape));
            }
            return shapes;
        });
    }

    // Points of interest.

    /** The places that pass the request's labelIds, query, boundingBox and geoShapeId filters. */
    private List<Map<String, Object>> filtered(Request request) {
        String query = request.param("query");
        double[] box = request.param("boundingBox") == null ? null : numbers(request.param("boundingBox"));
        Map<String, Object> shape = request.param("geoShapeId") == null ? null
                : mServer.found("geoShapes", "id", request.param("geoShapeId"));
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Map<String, Object> poi : mServer.list("pointsOfInterest")) {
            double latitude = number(poi.get("latitude"));
            double longitude = number(poi.get("longitude"));
            if (anyOf(request.params("labelIds"), (List<?>) poi.get("labelIds"))
                    && (query == null || textScore(poi, query) > 0)
                    && (box == null || latitude >= Math.min(box[0], box[2]) && latitude <= Math.max(box[0], box[2])
                            && longitude >= Math.min(box[1], box[3]) && longitude <= Math.max(box[1], box[3]))
                    && (shape == null || inside(shape, latitude, longitude)))
                pois.add(poi);
        }
        return pois;
    }

    /** How well the place answers the query: its name counts most, then its description, town and labels. */
    private int textScore(Map<String, Object> poi, String query) {
        int score = contains(poi.get("name"), query) ? 4 : 0;
        score += contains(poi.get("description"), query) ? 2 : 0;
        score += contains(((Map<?, ?>) poi.get("pointAddress")).get("town"), query) ? 2 : 0;
        return score + (contains(labels(poi), query) ? 1 : 0);
    }

    private List<Object> labels(Map<String, Object> poi) {
        List<Object> labels = new ArrayList<>();
        for (Object labelId : (List<?>) poi.get("labelIds"))
            labels.add(mServer.found("labels", "id", labelId).get("name"));
        return labels;
    }

    private Object pointsOfInterest(Request request) {
        double[] location = request.location();
        Comparator<Map<String, Object>> order = BY_NAME;
        if ("Distance".equals(request.param("sortKey"))) {
            order = Comparator.comparingDouble(poi -> distance(location, poi));
        } else if ("Relevance".equals(request.param("sortKey"))) {
            String query = request.param("query");
            order = Comparator.comparingInt((Map<String, Object> poi) -> (query == null ? 0 : textScore(poi, query))
                    + (request.params("colourBoost").contains(poi.get("colour")) ? 1 : 0));
        }
        return page(sorted(filtered(request), order, request), request, this::poi);
    }

    /**
     * Groups the places by a grid as fine as a geohash of `precision` characters; a cell with more
     * than one place is answered as one item at their mean position with their count.
     */
    private List<Map<String, Object>> clusters(List<Map<String, Object>> pois, int precision) {
        int bits = 5 * precision;
        double cellLatitude = 180 / Math.pow(2, bits / 2);
        double cellLongitude = 360 / Math.pow(2, bits - bits / 2);
        Map<Long, List<Map<String, Object>>> cells = new LinkedHashMap<>();
        for (Map<String, Object> poi : pois) {
            long row = (long) Math.floor((number(poi.get("latitude")) + 90) / cellLatitude);
            long column = (long) Math.floor((number(poi.get("longitude")) + 180) / cellLongitude);
            cells.computeIfAbsent((long) precision << 56 | row << 28 | column, cell -> new ArrayList<>()).add(poi);
        }
        List<Map<String, Object>> clusters = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> cell : cells.entrySet()) {
            List<Map<String, Object>> members = cell.getValue();
            if (members.size() == 1) {
                clusters.add(poi(members.get(0)));
            } else {
                clusters.add(object("id", -cell.getKey(), "name", members.size() + " places", "count", members.size(),
                        "latitude", members.stream().mapToDouble(poi -> number(poi.get("latitude"))).average().getAsDouble(),
                        "longitude", members.stream().mapToDouble(poi -> number(poi.get("longitude"))).average().getAsDouble()));
            }
        }
        return clusters;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> poi(Map<String, Object> poi) {
        Map<String, Object> view = copy(poi, "labelIds", "store");
        String id = text(poi.get("id"));
        Map<String, Object> store = (Map<String, Object>) poi.get("store");
        view.put("imageUrl", image("place-" + id, 480, 270));
        view.put("logoUrl", image(store == null ? "logo-place-" + id : "logo-retailer-" + text(store.get("retailerId")), 64, 64));
        if (store != null) {
            view.put("storeId", store.get("reference"));
            view.put("storeEmail", store.get("email"));
            view.put("storeTelephone", store.get("telephone"));
        }
        view.put("labels", labels(poi));
        return view;
    }

    /** Great-circle km from the location to the place; as far as can be when the location is unknown. */
    static double distance(double[] location, Map<String, Object> poi) {
        if (location == null)
            return Double.MAX_VALUE;
        double latitude = number(poi.get("latitude"));
        double dLat = Math.toRadians(latitude - location[0]);
        double dLng = Math.toRadians(number(poi.get("longitude")) - location[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(location[0])) * Math.cos(Math.toRadians(latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Ray casting over the shape's outline of [latitude, longitude] points. */
    @SuppressWarnings("unchecked")
    private static boolean inside(Map<String, Object> shape, double latitude, double longitude) {
        List<List<Double>> points = (List<List<Double>>) shape.get("points");
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double latI = points.get(i).get(0), lngI = points.get(i).get(1);
            double latJ = points.get(j).get(0), lngJ = points.get(j).get(1);
            if ((latI > latitude) != (latJ > latitude) && longitude < (lngJ - lngI) * (latitude - latI) / (latJ - latI) + lngI)
                inside = !inside;
        }
        return inside;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shape(Map<String, Object> shape) {
        List<Object> points = new ArrayList<>();
        for (List<Double> point : (List<List<Double>>) shape.get("points"))
            points.add(object("latitude", point.get(0), "longitude", point.get(1)));
        Map<String, Object> view = copy(shape, "category");
        view.put("points", points);
        return view;
    }

    // Stores and retailers: a store is the "store" of a place.

    List<Map<String, Object>> storePois() {
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Map<String, Object> poi : mServer.list("pointsOfInterest")) {
            if (poi.get("store") != null)
                pois.add(poi);
        }
        return pois;
    }

    static String reference(Map<String, Object> poi) {
        return (String) ((Map<?, ?>) poi.get("store")).get("reference");
    }

    Map<String, Object> storePoi(Object reference) {
        for (Map<String, Object> poi : storePois()) {
            if (reference(poi).equals(reference))
                return poi;
        }
        return null;
    }

    Object retailerOf(Object storeReference) {
        Map<String, Object> poi = storePoi(storeReference);
        return poi == null ? null : ((Map<?, ?>) poi.get("store")).get("retailerId");
    }

    Map<String, Object> store(Map<String, Object> poi) {
        Map<?, ?> store = (Map<?, ?>) poi.get("store");
        return object("reference", store.get("reference"), "name", poi.get("name"), "description", poi.get("description"),
                "telephone", store.get("telephone"), "email", store.get("email"), "address", poi.get("pointAddress"),
                "pointOfInterest", poi(poi));
    }

    Map<String, Object> retailer(Object id) {
        return mServer.found("retailers", "id", id);
    }

    private Object stores(Request request) {
        String keyWord = request.param("keyWord");
        String town = request.param("town");
        String toDistance = request.param("toDistance");
        double[] location = request.location();
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Map<String, Object> poi : storePois()) {
            Object poiTown = ((Map<?, ?>) poi.get("pointAddress")).get("town");
            if ((keyWord == null || contains(poi.get("name"), keyWord) || contains(poi.get("description"), keyWord) || contains(poiTown, keyWord))
                    && (town == null || town.equalsIgnoreCase(poiTown.toString()))
                    && (request.param("retailerId") == null || same(request.param("retailerId"), retailerOf(reference(poi))))
                    && (toDistance == null || distance(location, poi) <= Double.parseDouble(toDistance)))
                pois.add(poi);
        }
        Comparator<Map<String, Object>> order = "Distance".equals(request.param("sortKey"))
                ? Comparator.comparingDouble(poi -> distance(location, poi)) : BY_NAME;
        return page(sorted(pois, order, request), request, this::store);
    }

    /** The stores with most points-history entries (of all members) between dateFrom and dateTo. */
    private Object popularStores(Request request) {
        Map<Object, Integer> visits = new HashMap<>();
        for (Map<String, Object> point : mServer.list("points")) {
            if (storePoi(point.get("storeReference")) != null && between(point.get("date"), request.date("dateFrom"), request.date("dateTo")))
                visits.merge(point.get("storeReference"), 1, Integer::sum);
        }
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Object reference : visits.keySet())
            pois.add(storePoi(reference));
        pois.sort(Comparator.comparing((Map<String, Object> poi) -> -visits.get(reference(poi))).thenComparing(BY_NAME));
        return page(pois, request, this::store);
    }

    /** The stores where the member collected or spent points, last visited first. */
    private Object memberStores(Request request) {
        List<Map<String, Object>> points = mServer.mine("points", request.member);
        points.sort(Comparator.comparing((Map<String, Object> point) -> (String) point.get("date")).reversed());
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Map<String, Object> point : points) {
            Map<String, Object> poi = storePoi(point.get("storeReference"));
            if (poi != null && !pois.contains(poi))
                pois.add(poi);
        }
        return page(pois, request, this::store);
    }
}
