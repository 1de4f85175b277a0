// Stand-in loyalty API: offers (searching and taking them), the member's rewards, points history and
// prize draw entries, generic events that complete an offer, and orders paid through checkout.
package standin;

import static standin.StandInServer.BASE_URL;
import static standin.StandInServer.anyOf;
import static standin.StandInServer.between;
import static standin.StandInServer.contains;
import static standin.StandInServer.copy;
import static standin.StandInServer.daysFromNow;
import static standin.StandInServer.escape;
import static standin.StandInServer.fail;
import static standin.StandInServer.html;
import static standin.StandInServer.image;
import static standin.StandInServer.invalid;
import static standin.StandInServer.now;
import static standin.StandInServer.number;
import static standin.StandInServer.object;
import static standin.StandInServer.page;
import static standin.StandInServer.same;
import static standin.StandInServer.sorted;
import static standin.StandInServer.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Request;

final class OfferRoutes {

    /** Keys of an offer that only the server reads. */
    private static final String[] INTERNAL = {"labelIds", "limitPerMember", "targetCustomerIds", "drawDate",
            "storeReference", "retailerId"};

    /** Award types a member takes in the app; the others are earned at a store or only inform. */
    private static final List<String> TAKEN = Arrays.asList("Points", "Reward", "PrizeDraw");

    private final StandInServer mServer;
    private final PlaceRoutes mPlaces;

    private OfferRoutes(StandInServer server) {
        mServer = server;
        mPlaces = new PlaceRoutes(server);
    }

    static void register(StandInServer server) {
        OfferRoutes routes = new OfferRoutes(server);
        server.route("GET", "/api/loyaltyMember/offers", true, routes::offers);
        server.route("GET", "/api/loyaltyMember/offers/{id}", true,
                request -> routes.offer(server.found("offers", "id", request.path("id")), request.member));
        server.route("PUT", "/api/loyaltyMember/offers/{id}", true, routes::take);
        server.route("GET", "/api/loyaltyMember/rewards", true, routes::rewards);
        server.route("GET", "/api/loyaltyMember/rewards/{id}", true, request -> routes.reward(server.own("rewards", request)));
        server.route("PUT", "/api/loyaltyMember/rewards/{id}", true, routes::redeem);
        server.route("GET", "/api/loyaltyMember/points", true, routes::points);
        server.route("GET", "/api/loyaltyMember/prizeDrawEntries", true, routes::prizeDrawEntries);
        server.route("POST", "/api/genericEvents", true, routes::event);
        server.route("GET", "/api/orders", true, request -> page(newestFirst(server.mine("orders", request.member),
                "createdDate"), request, OfferRoutes::order));
        server.route("GET", "/api/checkout/payment", false, request -> {
            server.requireApiKey(request);
            return server.list("paymentMethods");
        });
        server.route("POST", "/api/checkout/payment", true, routes::initiatePayment);
        server.route("POST", "/api/checkout", true, routes::completePayment);
        server.route("POST", "/standin/pay", false, routes::paymentPage);
        server.route("GET", "/standin/pay", false, routes::paymentPage);
    }

    // Offers.

    /** Live offers that pass every filter of the request, sorted (value ascending by default) and paged. */
    private Object offers(Request request) {
        List<Map<String, Object>> offers = new ArrayList<>();
        for (Map<String, Object> offer : mServer.list("offers")) {
            if (live(offer) && matches(offer, request))
                offers.add(offer);
        }
        double[] location = request.location();
        Comparator<Map<String, Object>> order;
        switch (request.param("sortKey") == null ? "Value" : request.param("sortKey")) {
            case "Distance":
                order = Comparator.comparingDouble(offer -> distance(offer, location));
                break;
            case "Started":
                order = Comparator.comparing(offer -> (String) offer.get("startDate"));
                break;
            case "Created":
                order = Comparator.comparingDouble(offer -> number(offer.get("id")));
                break;
            default:
                order = Comparator.comparingDouble(offer -> number(offer.get("value")));
        }
        return page(sorted(offers, order, request), request, offer -> offer(offer, request.member));
    }

    private boolean matches(Map<String, Object> offer, Request request) {
        Map<String, Object> member = request.member;
        String query = request.param("query");
        String toDistance = request.param("toDistance");
        List<String> rewardTypes = request.params("rewardTypes");
        Map<?, ?> reward = (Map<?, ?>) offer.get("reward");
        return (member == null || request.flag("ignoreTarget") || targets(offer, member))
                && (request.param("storeReference") == null || atStore(offer, request.param("storeReference")))
                && (request.param("retailerId") == null || same(request.param("retailerId"), retailerId(offer)))
                && (!request.flag("onlyAllowRedeem") || refusal(offer, member) == null)
                && (!request.flag("onlyNotReachLimit") || !limitReached(offer, member))
                && (!request.flag("hasEnoughPoints") || enoughPoints(offer, member))
                && (toDistance == null || distance(offer, request.location()) <= Double.parseDouble(toDistance))
                && (query == null || contains(offer.get("name"), query) || contains(offer.get("description"), query))
                && anyOf(request.params("labelIds"), (List<?>) offer.get("labelIds"))
                && (request.params("awardTypes").isEmpty() || request.params("awardTypes").contains(offer.get("awardType")))
                && (rewardTypes.isEmpty() || reward != null && rewardTypes.contains(reward.get("rewardType")));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> offer(Map<String, Object> offer, Map<String, Object> member) {
        Map<String, Object> view = copy(offer, INTERNAL);
        view.put("imageUrl", image("offer-" + text(offer.get("id")), 480, 270));
        view.put("hasEnoughPoints", enoughPoints(offer, member));
        view.put("allowRedeem", refusal(offer, member) == null);
        if (offer.get("reward") != null) {
            Map<String, Object> reward = copy((Map<String, Object>) offer.get("reward"), "validDays");
            reward.put("imageUrl", image("reward-" + text(offer.get("id")), 480, 270));
            view.put("reward", reward);
        }
        placed(view, offer);
        // An offer at one store names that store alone: its retailer's other stores do not have it.
        if (offer.get("storeReference") != null)
            view.remove("retailer");
        return view;
    }

    /** Adds the store and retailer of the offer to its view (or a reward's). */
    private Map<String, Object> placed(Map<String, Object> view, Map<String, Object> offer) {
        if (offer.get("storeReference") != null)
            view.put("store", mPlaces.store(mPlaces.storePoi(offer.get("storeReference"))));
        if (retailerId(offer) != null)
            view.put("retailer", mPlaces.retailer(retailerId(offer)));
        return view;
    }

    private static boolean live(Map<String, Object> offer) {
        return between(now(), (String) offer.get("startDate"), (String) offer.get("endDate"));
    }

    private static boolean targets(Map<String, Object> offer, Map<String, Object> member) {
        List<?> targets = (List<?>) offer.get("targetCustomerIds");
        return targets == null || targets.stream().anyMatch(id -> same(id, member.get("id")));
    }

    /** An offer at one store, or at every store of its retailer. */
    private boolean atStore(Map<String, Object> offer, String storeReference) {
        return offer.get("storeReference") != null ? storeReference.equals(offer.get("storeReference"))
                : mPlaces.storePoi(storeReference) != null && same(offer.get("retailerId"), mPlaces.retailerOf(storeReference));
    }

    private Object retailerId(Map<String, Object> offer) {
        return offer.get("storeReference") != null ? mPlaces.retailerOf(offer.get("storeReference")) : offer.get("retailerId");
    }

    /** Km from the location to the offer's store, or to its retailer's nearest store. */
    private double distance(Map<String, Object> offer, double[] location) {
        double nearest = Double.MAX_VALUE;
        for (Map<String, Object> poi : mPlaces.storePois()) {
            if (atStore(offer, PlaceRoutes.reference(poi)))
                nearest = Math.min(nearest, PlaceRoutes.distance(location, poi));
        }
        return nearest;
    }

    private static boolean enoughPoints(Map<String, Object> offer, Map<String, Object> member) {
        return "Money".equals(offer.get("conversionType"))
                || member != null && number(member.get("pointBalance")) >= number(offer.get("value"));
    }

    private boolean limitReached(Map<String, Object> offer, Map<String, Object> member) {
        return member != null && offer.get("limitPerMember") != null
                && timesTaken(offer, member) >= number(offer.get("limitPerMember"));
    }

    /**
     * What the member got from the offer: its rewards, its prize draw entries and the points it
     * awarded (the points a member spends on an offer are not counted: they come with one of those).
     */
    private int timesTaken(Map<String, Object> offer, Map<String, Object> member) {
        int times = 0;
        for (String name : new String[] {"rewards", "prizeDrawEntries", "points"}) {
            for (Map<String, Object> item : mServer.mine(name, member)) {
                if (same(item.get("offerId"), offer.get("id")) && number(item.get("points")) >= 0)
                    times += item.containsKey("numberOfEntries") ? (int) number(item.get("numberOfEntries")) : 1;
            }
        }
        return times;
    }

    /** Why the member cannot take the offer in the app now, or null when they can. */
    private String refusal(Map<String, Object> offer, Map<String, Object> member) {
        if (member == null)
            return "Sign in to take offers.";
        if (!live(offer))
            return "This offer is not available now.";
        if ("Money".equals(offer.get("conversionType")))
            return "This offer is bought at checkout.";
        if (!TAKEN.contains(offer.get("awardType")) || offer.get("qualificationEvent") != null)
            return "This offer is not taken in the app.";
        if (!targets(offer, member))
            return "This offer is not available to you.";
        if (limitReached(offer, member))
            return "You have already taken this offer.";
        if (!enoughPoints(offer, member))
            return "You do not have enough points for this offer.";
        return null;
    }

    /** PUT: spends the offer's points and awards it; a reward is answered, points and prize draw entries are not. */
    private Object take(Request request) {
        Map<String, Object> offer = mServer.found("offers", "id", request.path("id"));
        String refusal = refusal(offer, request.member);
        if (refusal != null)
            throw fail(400, refusal);
        if (number(offer.get("value")) > 0)
            addPoints(request.member, -number(offer.get("value")), "Taken: " + offer.get("name"), offer);
        Map<String, Object> reward = award(offer, request.member);
        return reward == null ? null : reward(reward);
    }

    private Map<String, Object> award(Map<String, Object> offer, Map<String, Object> member) {
        switch ((String) offer.get("awardType")) {
            case "Points":
                addPoints(member, number(offer.get("awardAmount")), (String) offer.get("name"), offer);
                return null;
            case "PrizeDraw":
                Map<String, Object> entry = null;
                for (Map<String, Object> item : mServer.mine("prizeDrawEntries", member)) {
                    if (same(item.get("offerId"), offer.get("id")))
                        entry = item;
                }
                if (entry == null) {
                    entry = object("customerId", member.get("id"), "offerId", offer.get("id"), "numberOfEntries", 0.0);
                    mServer.list("prizeDrawEntries").add(entry);
                }
                entry.put("numberOfEntries", number(entry.get("numberOfEntries")) + 1);
                return null;
            default:
                return newReward(offer, member);
        }
    }

    private void addPoints(Map<String, Object> member, double points, String description, Map<String, Object> offer) {
        member.put("pointBalance", number(member.get("pointBalance")) + points);
        mServer.list("points").add(object("customerId", member.get("id"), "date", now(), "description", description,
                "points", points, "offerId", offer.get("id"), "storeReference", offer.get("storeReference")));
    }

    /** POST: an event that completes a live offer's qualification awards that offer to the member. */
    @SuppressWarnings("unchecked")
    private Object event(Request request) {
        Map<String, Object> body = request.json();
        Map<String, Object> action = body.get("action") == null ? Collections.emptyMap() : (Map<String, Object>) body.get("action");
        Object code = body.get("eventCode");
        if (code == null)
            throw invalid("eventCode", "The event code is required.");
        mServer.log("genericEvents").add(object("customerId", request.member.get("id"), "date", now(), "event", body));
        for (Map<String, Object> offer : mServer.list("offers")) {
            List<?> events = (List<?>) offer.get("qualificationEvent");
            if (events != null && events.contains(code) && live(offer) && targets(offer, request.member)
                    && !limitReached(offer, request.member) && (action.get("offerId") == null || same(action.get("offerId"), offer.get("id"))))
                award(offer, request.member);
        }
        return object("isRelatedToLocation", action.get("storeReference") != null || action.get("location") != null);
    }

    // Rewards, points and prize draws.

    private Map<String, Object> offerOf(Map<String, Object> item) {
        return mServer.found("offers", "id", item.get("offerId"));
    }

    private static boolean active(Map<String, Object> reward) {
        return reward.get("redemptionDate") == null && between(now(), (String) reward.get("validFromDate"), (String) reward.get("expirationDate"));
    }

    /** A reward of the member that the request's store and retailer filters let through. */
    private boolean valid(Map<String, Object> reward, Request request) {
        Map<String, Object> offer = offerOf(reward);
        return (request.param("storeReference") == null || atStore(offer, request.param("storeReference")))
                && (request.param("retailerId") == null || same(request.param("retailerId"), retailerId(offer)));
    }

    private Object rewards(Request request) {
        List<Map<String, Object>> rewards = new ArrayList<>();
        for (Map<String, Object> reward : mServer.mine("rewards", request.member)) {
            if ((!request.flag("onlyActive") || active(reward)) && valid(reward, request))
                rewards.add(reward);
        }
        return page(newestFirst(rewards, "validFromDate"), request, this::reward);
    }

    /** The reward as the offer's reward describes it, with its own code and dates. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> reward(Map<String, Object> reward) {
        Map<String, Object> offer = offerOf(reward);
        Map<String, Object> view = object("id", reward.get("id"));
        view.putAll(copy((Map<String, Object>) offer.get("reward"), "validDays"));
        view.putAll(copy(reward, "customerId", "offerId"));
        view.put("imageUrl", image("reward-" + text(offer.get("id")), 480, 270));
        return placed(view, offer);
    }

    private Map<String, Object> newReward(Map<String, Object> offer, Map<String, Object> member) {
        Object validDays = ((Map<?, ?>) offer.get("reward")).get("validDays");
        Map<String, Object> reward = object("id", mServer.nextId("rewards"), "customerId", member.get("id"),
                "offerId", offer.get("id"), "code", "LV-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT),
                "validFromDate", now(), "expirationDate", validDays == null ? offer.get("endDate") : daysFromNow(number(validDays)));
        mServer.list("rewards").add(reward);
        return reward;
    }

    private Object redeem(Request request) {
        Map<String, Object> reward = mServer.own("rewards", request);
        if (reward.get("redemptionDate") != null)
            throw fail(400, "This reward has already been used.");
        if (!active(reward))
            throw fail(400, "This reward is not valid now.");
        reward.put("redemptionDate", now());
        return null;
    }

    private Object points(Request request) {
        List<Map<String, Object>> points = new ArrayList<>();
        String storeReference = request.param("storeReference");
        String retailerId = request.param("retailerID");
        for (Map<String, Object> point : mServer.mine("points", request.member)) {
            if (between(point.get("date"), request.date("dateFrom"), request.date("dateTo"))
                    && (storeReference == null || storeReference.equals(point.get("storeReference")))
                    && (retailerId == null || same(retailerId, mPlaces.retailerOf(point.get("storeReference")))))
                points.add(point);
        }
        return page(newestFirst(points, "date"), request, point -> copy(point, "customerId", "offerId", "storeReference"));
    }

    /** isActive "true": draws still to come, soonest first; "false": draws done, latest first. */
    private Object prizeDrawEntries(Request request) {
        String isActive = request.param("isActive");
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Map<String, Object> entry : mServer.mine("prizeDrawEntries", request.member)) {
            boolean ahead = now().compareTo((String) offerOf(entry).get("drawDate")) < 0;
            if (isActive == null || Boolean.parseBoolean(isActive) == ahead)
                entries.add(entry);
        }
        entries.sort(Comparator.comparing(entry -> (String) offerOf(entry).get("drawDate")));
        if ("false".equalsIgnoreCase(isActive))
            Collections.reverse(entries);
        return page(entries, request, entry -> {
            Map<String, Object> offer = offerOf(entry);
            return object("name", offer.get("name"), "description", offer.get("description"),
                    "imageUrl", image("offer-" + text(offer.get("id")), 480, 270), "drawDate", offer.get("drawDate"),
                    "numberOfEntries", entry.get("numberOfEntries"));
        });
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items, String dateKey) {
        items.sort(Comparator.comparing((Map<String, Object> item) -> (String) item.get(dateKey)).reversed());
        return items;
    }

    // Orders and checkout.

    private static Map<String, Object> order(Map<String, Object> order) {
        return copy(order, "customerId", "offerId", "quantity", "paymentMethodCode");
    }

    /** Starts a pending order for a money offer and answers the payment page to post its body to. */
    @SuppressWarnings("unchecked")
    private Object initiatePayment(Request request) {
        mServer.requireApiKey(request);
        Map<String, Object> body = request.json();
        Map<String, Object> offer = mServer.find("offers", "id", body.get("offerId"));
        if (offer == null || !live(offer) || !"Money".equals(offer.get("conversionType")))
            throw invalid("model.offerId", "This offer cannot be bought.");
        double quantity = number(body.get("quantity"));
        if (quantity < 1 || quantity != Math.rint(quantity))
            throw invalid("model.quantity", "The quantity must be a whole number from 1.");
        Map<String, Object> method = mServer.find("paymentMethods", "code", body.get("paymentMethodCode"));
        if (method == null)
            throw invalid("model.paymentMethodCode", "This payment method is not offered.");
        long id = mServer.nextId("orders");
        mServer.list("orders").add(object("id", id, "customerId", request.member.get("id"), "offerId", offer.get("id"),
                "quantity", quantity, "paymentMethodCode", method.get("code"), "createdDate", now(),
                "description", (long) quantity + " × " + ((Map<String, Object>) offer.get("reward")).get("name"),
                "totalAmount", quantity * number(offer.get("value")), "currency", mServer.mData.get("currency"), "status", "Pending"));
        return object("orderId", id, "url", BASE_URL + "/standin/pay", "body", "orderId=" + id);
    }

    /** The stand-in payment provider's page: shows the order and links back to the app to complete it. */
    private Object paymentPage(Request request) {
        List<String> ids = request.form().getOrDefault("orderId", request.params("orderId"));
        Map<String, Object> order = ids.isEmpty() ? null : mServer.find("orders", "id", ids.get(0));
        if (order == null || !"Pending".equals(order.get("status")))
            throw fail(404, "No order is waiting for payment.");
        String id = text(order.get("id"));
        return html("Payment", "<h2>Order " + id + "</h2><p>" + escape(order.get("description")) + "</p><p>Total: "
                + String.format(Locale.ROOT, "%.2f %s", number(order.get("totalAmount")), order.get("currency"))
                + "</p><p>Paying by " + escape(mServer.found("paymentMethods", "code", order.get("paymentMethodCode")).get("name"))
                + "</p><p><a href=\"lantavel://checkout?orderId=" + id + "\">Pay now</a></p>");
    }

    /** Marks the member's pending order paid and gives them the offer's reward once for each one bought. */
    private Object completePayment(Request request) {
        Map<String, Object> order = mServer.find("orders", "id", request.json().get("orderId"));
        if (order == null || !same(order.get("customerId"), request.member.get("id")))
            throw fail(400, "This order is not known.");
        if (!"Pending".equals(order.get("status")))
            throw fail(400, "This order is " + order.get("status").toString().toLowerCase(Locale.ROOT) + " already.");
        order.put("status", "Paid");
        for (int i = 0; i < number(order.get("quantity")); i++)
            newReward(offerOf(order), request.member);
        return object("orderId", order.get("id"), "status", order.get("status"));
    }
}
