package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's state, in memory. Users, tokens, invitations and installations are kept as the JSON
 * the app reads (dates of WFBaseObject as epoch milliseconds); networks as {@link Network}.
 */
class Store {
    static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;

    final ObjectMapper json = new ObjectMapper();
    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();          // user id -> password
    final Map<String, String> codes = new ConcurrentHashMap<>();    // phone number -> auth code
    final Map<String, ObjectNode> tokens = new HashMap<>();         // token string -> WFToken json
    final Map<String, String> tokenUsers = new HashMap<>();         // token string -> user id
    final Map<String, Network> networks = new LinkedHashMap<>();
    final Map<String, ObjectNode> invitations = new HashMap<>();
    final Map<String, ObjectNode> installations = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();              // "/bucket/key" -> content
    final Map<String, String> fileTypes = new HashMap<>();

    /** 24 hex digits, like the ids the app is used to. */
    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    ObjectNode newUser() {
        long now = System.currentTimeMillis();
        ObjectNode user = json.createObjectNode();
        user.put("_id", newId());
        user.put("createdAt", now);
        user.put("updatedAt", now);
        users.put(user.get("_id").asText(), user);
        return user;
    }

    ObjectNode userWith(String field, String value) {
        if (value == null) return null;
        for (ObjectNode user : users.values()) {
            if (value.equals(user.path(field).asText(null))) return user;
        }
        return null;
    }

    /** A WFToken for the user: _id, token, expire, createdAt, updatedAt. */
    ObjectNode issueToken(String userId) {
        long now = System.currentTimeMillis();
        ObjectNode token = json.createObjectNode();
        token.put("_id", newId());
        token.put("token", UUID.randomUUID().toString());
        token.put("expire", now + TOKEN_LIFETIME);
        token.put("createdAt", now);
        token.put("updatedAt", now);
        tokens.put(token.get("token").asText(), token);
        tokenUsers.put(token.get("token").asText(), userId);
        return token;
    }

    /** The user a live token belongs to, or null. */
    ObjectNode userOfToken(String token) {
        ObjectNode stored = token == null ? null : tokens.get(token);
        if (stored == null || stored.get("expire").asLong() < System.currentTimeMillis()) return null;
        return users.get(tokenUsers.get(token));
    }

    void revoke(String token) {
        if (token == null) return;
        tokens.remove(token);
        tokenUsers.remove(token);
    }

    /** First and last name as WFUser.getFullName builds them. */
    static String fullName(ObjectNode user) {
        String result = user.path("firstName").asText("");
        if (user.hasNonNull("lastName")) result += " " + user.get("lastName").asText();
        return result;
    }

    /** A shared Wi-Fi network. The password leaves the server only through network/{id}/raw. */
    class Network {
        String id = newId();
        String ownerId, ssid, bssid, mac, displayName, orgName, desc, password, shareType;
        int encType, tagType = -1;
        double lat, lng;
        boolean valid = true;
        long created = System.currentTimeMillis(), updated = created;
        final Map<String, String> invitees = new LinkedHashMap<>();  // user id -> inviter id
        final Map<String, String> phones = new LinkedHashMap<>();    // phone number -> inviter id

        boolean isPublic() {
            return "public".equals(shareType);
        }

        /** Id of whoever invited the user, or null when the user is not invited. */
        String inviterOf(ObjectNode user) {
            String inviter = invitees.get(user.get("_id").asText());
            return inviter != null ? inviter : phones.get(user.path("phoneNumber").asText(null));
        }

        boolean visibleTo(ObjectNode user) {
            return isPublic() || user.get("_id").asText().equals(ownerId) || inviterOf(user) != null;
        }

        /** NetworkObject json; with the inviter when one is given. */
        ObjectNode toJson(ObjectNode inviter) {
            ObjectNode owner = users.get(ownerId);
            ObjectNode o = json.createObjectNode();
            o.put("_id", id);
            o.put("id", id);
            o.put("ssid", ssid);
            o.put("bssid", bssid);
            o.put("macAddress", mac);
            o.put("displayName", displayName);
            o.put("orgName", orgName);
            o.put("desc", desc);
            o.put("encType", encType);
            o.put("tagType", tagType);
            o.put("shareType", shareType);
            o.put("lat", lat);
            o.put("lng", lng);
            o.put("isValid", valid);
            o.put("created", iso(created));
            o.put("updated", iso(updated));
            o.put("authorId", ownerId);
            if (owner != null) {
                o.put("authorFullName", fullName(owner));
                o.put("authorProfile", owner.path("profilePhotoUrl").asText(null));
                o.put("username", owner.path("username").asText(null));
            }
            if (inviter != null) o.set("inviter", inviter);
            return o;
        }
    }
}
