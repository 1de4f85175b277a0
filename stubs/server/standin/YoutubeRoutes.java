// Stand-in for the YouTube Data API v3 (search and videos of the channel in data.json's "youtube"),
// which the app reaches through youtube_api_root_url, and for the watch page of a video.
package standin;

import static standin.StandInServer.contains;
import static standin.StandInServer.escape;
import static standin.StandInServer.html;
import static standin.StandInServer.image;
import static standin.StandInServer.number;
import static standin.StandInServer.object;
import static standin.StandInServer.text;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Failure;
import standin.StandInServer.Request;

final class YoutubeRoutes {

    private static final int DEFAULT_MAX_RESULTS = 5;
    private static final int MAX_RESULTS = 50;

    static void register(StandInServer server) {
        server.route("GET", "/youtube/v3/search", false, request -> search(keyed(server, request), request));
        server.route("GET", "/youtube/v3/videos", false, request -> {
            Map<String, Object> channel = keyed(server, request);
            // The real API answers a request without part with a 400 error for the missing
            // required parameter; this stub goes on and returns items holding only kind and id.
            List<String> parts = values(request.params("part"));
            List<Object> items = new ArrayList<>();
            for (String id : values(request.params("id"))) {
                Map<String, Object> video = video(channel, id);
                if (video == null)
                    continue;
                Map<String, Object> item = object("kind", "youtube#video", "id", id);
                if (parts.contains("snippet"))
                    item.put("snippet", snippet(channel, video, true));
                if (parts.contains("statistics"))
                    item.put("statistics", object("viewCount", text(video.get("views")), "likeCount", text(video.get("likes"))));
                items.add(item);
            }
            return object("kind", "youtube#videoListResponse", "items", items,
                    "pageInfo", object("totalResults", items.size(), "resultsPerPage", items.size()));
        });
        server.route("GET", "/watch", false, request -> {
            Map<String, Object> video = video(channel(server), request.param("v"));
            if (video == null)
                throw StandInServer.fail(404, "This video is not available.");
            return html((String) video.get("title"), "<h2>" + escape(video.get("title")) + "</h2><img src=\""
                    + image("video-" + video.get("id"), 480, 360) + "\" width=\"100%\"><p>" + escape(video.get("description")) + "</p>");
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> channel(StandInServer server) {
        return (Map<String, Object>) server.mData.get("youtube");
    }

    /** The channel's data; refuses a request without the app's API key as YouTube does. */
    private static Map<String, Object> keyed(StandInServer server, Request request) {
        if (!server.mData.get("googleApiKey").equals(request.param("key")))
            throw new Failure(400, object("error", object("code", 400, "message", "API key not valid. Please pass a valid API key.")));
        return channel(server);
    }

    /** Comma-separated and repeated parameter values alike. */
    private static List<String> values(List<String> params) {
        List<String> values = new ArrayList<>();
        for (String param : params)
            values.addAll(Arrays.asList(param.split(",")));
        return values;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> videos(Map<String, Object> channel) {
        return (List<Map<String, Object>>) channel.get("videos");
    }

    private static Map<String, Object> video(Map<String, Object> channel, String id) {
        for (Map<String, Object> video : videos(channel)) {
            if (video.get("id").equals(id))
                return video;
        }
        return null;
    }

    /** A tag equal to q counts most, then q in the title, then in the description. */
    private static int relevance(Map<String, Object> video, String q) {
        int score = 0;
        for (Object tag : (List<?>) video.get("tags"))
            score += tag.toString().equalsIgnoreCase(q) ? 4 : 0;
        return score + (contains(video.get("title"), q) ? 2 : 0) + (contains(video.get("description"), q) ? 1 : 0);
    }

    /** The channel's videos matching q in the order asked for (relevance, date, viewCount), a page at a time. */
    private static Object search(Map<String, Object> channel, Request request) {
        String q = request.param("q") == null || request.param("q").trim().isEmpty() ? null : request.param("q").trim();
        List<Map<String, Object>> found = new ArrayList<>();
        if ((request.param("channelId") == null || request.param("channelId").equals(channel.get("channelId")))
                && (request.param("type") == null || values(request.params("type")).contains("video"))) {
            for (Map<String, Object> video : videos(channel)) {
                if (q == null || relevance(video, q) > 0)
                    found.add(video);
            }
        }
        if ("date".equals(request.param("order")))
            found.sort(Comparator.comparing((Map<String, Object> video) -> (String) video.get("publishedAt")).reversed());
        else if ("viewCount".equals(request.param("order")))
            found.sort(Comparator.comparingDouble((Map<String, Object> video) -> number(video.get("views"))).reversed());
        else if (q != null)
            found.sort(Comparator.comparingInt((Map<String, Object> video) -> relevance(video, q)).reversed());

        // The real API rejects a maxResults outside 0 to 50 with an error; this stub clamps it
        // into that range.
        int max = request.param("maxResults") == null ? DEFAULT_MAX_RESULTS
                : Math.max(0, Math.min(MAX_RESULTS, Integer.parseInt(request.param("maxResults"))));
        int from = request.param("pageToken") == null ? 0 : Integer.parseInt(
                new String(Base64.getUrlDecoder().decode(request.param("pageToken")), StandardCharsets.UTF_8).substring("offset:".length()));
        int to = Math.min(found.size(), from + max);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> video : found.subList(Math.min(from, to), to)) {
            items.add(object("kind", "youtube#searchResult", "id", object("kind", "youtube#video", "videoId", video.get("id")),
                    "snippet", snippet(channel, video, false)));
        }
        Map<String, Object> response = object("kind", "youtube#searchListResponse",
                "pageInfo", object("totalResults", found.size(), "resultsPerPage", max), "items", items);
        if (to < found.size())
            response.put("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + to).getBytes(StandardCharsets.UTF_8)));
        return response;
    }

    private static Map<String, Object> snippet(Map<String, Object> channel, Map<String, Object> video, boolean withTags) {
        String name = "video-" + video.get("id");
        Map<String, Object> snippet = object("publishedAt", video.get("publishedAt"), "channelId", channel.get("channelId"),
                "title", video.get("title"), "description", video.get("description"),
                "thumbnails", object("default", object("url", image(name, 120, 90), "width", 120, "height", 90),
                        "medium", object("url", image(name, 320, 180), "width", 320, "height", 180)),
                "channelTitle", channel.get("channelTitle"));
        if (withTags)
            snippet.put("tags", video.get("tags"));
        return snippet;
    }
}
