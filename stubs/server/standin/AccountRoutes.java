// Stand-in loyalty API: sign-in (/token), customers and the signed-in loyalty member.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.invalid;
import static standin.StandInServer.oauthError;
import static standin.StandInServer.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountRoutes {

    /** What GET /api/customers/current shows of a customer. */
    private static final List<String> PROFILE = Arrays.asList("id", "username", "email", "firstName", "lastName",
            "gender", "dateOfBirth", "mobileTelephone", "town", "country", "cultureName", "marketingChannelsOptIn",
            "tags", "isVerifiedEmail", "externalAuthProvider");

    /** What PUT /api/customers may change; fields the body leaves out keep their values. */
    private static final List<String> EDITABLE = Arrays.asList("title", "firstName", "middleName", "lastName",
            "gender", "dateOfBirth", "homeTelephone", "mobileTelephone", "addressLine1", "addressLine2", "town",
            "county", "postcode", "country", "cultureName", "marketingChannelsOptIn", "tags");

    private static final int MIN_PASSWORD_LENGTH = 6;

    static void register(StandInServer server) {
        server.route("POST", "/token", false, request -> token(server, request.form()));

        server.route("GET", "/api/customers/obtainLocalAccessToken", false, request -> {
            server.requireApiKey(request);
            String provider = request.param("externalAuthProvider");
            String token = request.param("externalAccessToken");
            for (Map<String, Object> customer : server.list("customers")) {
                if (provider != null && provider.equals(customer.get("externalAuthProvider"))
                        && token != null && token.equals(customer.get("externalAccessToken")))
                    return server.issueTokens(customer);
            }
            throw oauthError("invalid_grant", "No account is registered with this " + provider + " sign-in.");
        });

        server.route("POST", "/api/customers", false, request -> {
            server.requireApiKey(request);
            return profile(server, createCustomer(server, request.json()));
        });

        server.route("GET", "/api/customers/current", true, request -> profile(server, request.member));

        server.route("PUT", "/api/customers", true, request -> {
            Map<String, Object> body = request.json();
            for (String field : EDITABLE) {
                if (body.containsKey(field))
                    request.member.put(field, body.get(field));
            }
            return profile(server, request.member);
        });

        server.route("POST", "/api/customers/forgotPassword", false, request -> {
            server.requireApiKey(request);
            if (findByEmail(server, (String) request.json().get("email")) == null)
                throw fail(400, "No account uses this email address.");
            return null;
        });

        server.route("PUT", "/api/customers/changePassword", true, request -> {
            Map<String, Object> body = request.json();
            Object current = request.member.get("password");
            if (current != null && !current.equals(body.get("currentPassword")))
                throw invalid("model.currentPassword", "The current password is incorrect.");
            request.member.put("password", checkedPassword(body.get("newPassword"), "model.newPassword"));
            return null;
        });

        server.route("GET", "/api/loyaltyMember", true, request -> {
            Map<String, Object> member = request.member;
            return object("loyaltyCard", member.get("loyaltyCard"), "pointBalance", member.get("pointBalance"),
                    "friendReferralCode", member.get("friendReferralCode"),
                    "profileImageUrl", member.get("profileImageUrl"), "hasPassword", member.get("password") != null,
                    "customer", profile(server, member));
        });
    }

    /** POST /token: the OAuth password and refresh_token grants. */
    private static Map<String, Object> token(StandInServer server, Map<String, List<String>> form) {
        String clientId = first(form, "client_id");
        if (!server.mData.get("clientId").equals(clientId))
            throw oauthError("invalid_client", "The client '" + clientId + "' is not known.");
        String grantType = first(form, "grant_type");
        if ("password".equals(grantType)) {
            Map<String, Object> customer = findByEmail(server, first(form, "username"));
            if (customer == null || customer.get("password") == null || !customer.get("password").equals(first(form, "password")))
                throw oauthError("invalid_grant", "The user name or password is incorrect.");
            return server.issueTokens(customer);
        }
        if ("refresh_token".equals(grantType)) {
            Map<String, Object> tokens = server.refreshTokens(first(form, "refresh_token"));
            if (tokens == null)
                throw oauthError("invalid_grant", "The refresh token is invalid or has expired.");
            return tokens;
        }
        throw oauthError("unsupported_grant_type", "The grant type '" + grantType + "' is not supported.");
    }

    private static Map<String, Object> createCustomer(StandInServer server, Map<String, Object> body) {
        String email = (String) body.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw invalid("customer.email", "A valid email address is required.");
        if (findByEmail(server, email) != null)
            throw fail(400, "An account with the email address " + email + " already exists.");
        boolean social = body.get("externalAuthProvider") != null;
        if (social && body.get("externalAccessToken") == null)
            throw invalid("customer.externalAccessToken", "The external access token is required.");

        List<Map<String, Object>> customers = server.list("customers");
        double id = 0;
        for (Map<String, Object> customer : customers)
            id = Math.max(id, (Double) customer.get("id"));
        id++;

        Map<String, Object> customer = new LinkedHashMap<>(body);
        customer.put("id", id);
        customer.putIfAbsent("username", email);
        if (!social || body.get("password") != null)
            customer.put("password", checkedPassword(body.get("password"), "customer.password"));
        customer.put("loyaltyCard", String.format("%s%012d", server.mData.get("loyaltyCardPrefix"), (long) id));
        String name = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z]", "").toUpperCase();
        customer.put("friendReferralCode", name.substring(0, Math.min(4, name.length())) + (long) (1000 + id));
        customer.put("pointBalance", 0.0);
        customer.putIfAbsent("isVerifiedEmail", false);
        customers.add(customer);
        return customer;
    }

    private static String checkedPassword(Object password, String field) {
        if (!(password instanceof String) || ((String) password).length() < MIN_PASSWORD_LENGTH)
            throw invalid(field, "The password must be at least " + MIN_PASSWORD_LENGTH + " characters long.");
        return (String) password;
    }

    /** The customer as the Customer model reads it: marketing channels become {id, name, description}. */
    private static Map<String, Object> profile(StandInServer server, Map<String, Object> customer) {
        Map<String, Object> profile = new LinkedHashMap<>();
        for (String field : PROFILE) {
            if (customer.get(field) != null)
                profile.put(field, customer.get(field));
        }
        List<Object> channels = new ArrayList<>();
        List<?> names = (List<?>) customer.get("marketingChannelsOptIn");
        List<?> known = (List<?>) server.mData.get("marketingChannels");
        if (names != null) {
            for (Object name : names) {
                if (known.contains(name))
                    channels.add(object("id", known.indexOf(name), "name", name, "description", ""));
            }
        }
        profile.put("marketingChannelsOptIn", channels);
        return profile;
    }

    private static Map<String, Object> findByEmail(StandInServer server, String email) {
        for (Map<String, Object> customer : server.list("customers")) {
            if (email != null && (email.equalsIgnoreCase((String) customer.get("email"))
                    || email.equalsIgnoreCase((String) customer.get("username"))))
                return customer;
        }
        return null;
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }
}
