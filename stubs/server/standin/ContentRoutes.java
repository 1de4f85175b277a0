// Stand-in loyalty API: CMS pages, advert links and the pages they open, generated images, video
// categories, and what the app reports (push registrations, campaign responses, locations).
package standin;

import static standin.StandInServer.BASE_URL;
import static standin.StandInServer.copy;
import static standin.StandInServer.escape;
import static standin.StandInServer.fail;
import static standin.StandInServer.html;
import static standin.StandInServer.invalid;
import static standin.StandInServer.now;
import static standin.StandInServer.object;
import static standin.StandInServer.same;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer.Raw;
import standin.StandInServer.Request;

final class ContentRoutes {

    static void register(StandInServer server) {
        server.route("GET", "/api/cmsPages/content", false, request -> cmsContent(server, request, "title", request.param("title")));
        server.route("GET", "/pages/{friendlyUrl}", false, request -> {
            Map<String, Object> page = server.found("cmsPages", "friendlyUrl", request.path("friendlyUrl"));
            return html((String) page.get("title"), (String) page.get("content"));
        });
        server.route("GET", "/api/advertLinks/view", false, request -> {
            Map<String, Object> link = server.find("advertLinks", "code", request.param("advertLinkCode"));
            String symbology = request.param("barcodeSymbology");
            if (link == null || symbology != null && !symbology.equals(link.get("barcodeSymbology")))
                throw fail(404, "This code is not known.");
            Map<String, Object> view = copy(link, "barcodeSymbology", "title", "page");
            view.put("url", BASE_URL + "/adverts/" + link.get("code"));
            return view;
        });
        server.route("GET", "/adverts/{code}", false, request -> {
            Map<String, Object> link = server.found("advertLinks", "code", request.path("code"));
            return html((String) link.get("title"), "<h2>" + escape(link.get("title")) + "</h2>" + link.get("page"));
        });
        server.route("GET", "/images/(?<name>[\\w-]+?)-(?<width>\\d+)x(?<height>\\d+)\\.png", false, request ->
                png(request.path("name"), Integer.parseInt(request.path("width")), Integer.parseInt(request.path("height"))));
        server.route("GET", "/api/videoCategories", false, request -> {
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> category : server.list("videoCategories")) {
                Map<String, Object> view = new LinkedHashMap<>(category);
                view.put("name", inCulture((Map<?, ?>) category.get("name"), request.header("Accept-Language")));
                categories.add(view);
            }
            return categories;
        });

        server.route("POST", "/api/pushNotificationRegistrations", true, request -> {
            Object registrationId = registrationId(request);
            List<Map<String, Object>> registrations = server.log("pushRegistrations");
            registrations.removeIf(registration -> registrationId.equals(registration.get("registrationId")));
            registrations.add(object("customerId", request.member.get("id"), "type", request.json().get("type"),
                    "registrationId", registrationId));
            return null;
        });
        server.route("DELETE", "/api/pushNotificationRegistrations", true, request -> {
            Object registrationId = registrationId(request);
            if (!server.log("pushRegistrations").removeIf(registration -> registrationId.equals(registration.get("registrationId"))
                    && same(registration.get("customerId"), request.member.get("id"))))
                throw fail(404, "This device is not registered.");
            return null;
        });
        server.route("POST", "/api/campaignResponse", true, request -> record(server, request, "campaignResponses", "campaignActivityCode"));
        server.route("POST", "/api/location", true, request -> record(server, request, "locations", "latitude"));
    }

    private static Raw cmsContent(StandInServer server, Request request, String key, String value) {
        server.requireApiKey(request);
        Map<String, Object> page = server.find("cmsPages", key, value);
        if (page == null)
            throw fail(404, "No CMS page has the " + key + " " + value + ".");
        return new Raw("text/html; charset=utf-8", ((String) page.get("content")).getBytes(StandardCharsets.UTF_8));
    }

    /** The name in the culture asked for, or in its language, or the data's first. */
    private static Object inCulture(Map<?, ?> names, String acceptLanguage) {
        String culture = acceptLanguage == null ? "" : acceptLanguage.split("[,;]")[0].trim();
        if (names.containsKey(culture))
            return names.get(culture);
        for (Map.Entry<?, ?> name : names.entrySet()) {
            if (culture.length() >= 2 && name.getKey().toString().startsWith(culture.substring(0, 2)))
                return name.getValue();
        }
        return names.values().iterator().next();
    }

    /** A picture for the name: a light field with a darker panel, its hue taken from the name. */
    private static Raw png(String name, int width, int height) {
        if (width < 1 || height < 1 || width > 1024 || height > 1024)
            throw invalid("size", "Images are from 1x1 to 1024x1024.");
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int light = java.awt.Color.HSBtoRGB(hue, 0.25f, 0.95f);
        int dark = java.awt.Color.HSBtoRGB(hue, 0.6f, 0.6f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean panel = x >= width / 6 && x < width - width / 6 && y >= height / 6 && y < height - height / 6;
                image.setRGB(x, y, panel ? dark : light);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Raw("image/png", out.toByteArray());
    }

    private static Object registrationId(Request request) {
        Object registrationId = request.json().get("registrationId");
        if (registrationId == null)
            throw invalid("model.registrationId", "The registration id is required.");
        return registrationId;
    }

    /** Keeps what the member reported, with who and when; the required field must be there. */
    private static Object record(StandInServer server, Request request, String log, String required) {
        Map<String, Object> body = request.json();
        if (body.get(required) == null)
            throw invalid("model." + required, "The " + required + " field is required.");
        Map<String, Object> record = object("customerId", request.member.get("id"), "date", now());
        record.putAll(body);
        server.log(log).add(record);
        return null;
    }
}
