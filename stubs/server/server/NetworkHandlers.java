package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import server.Store.Network;
import server.WFServer.Reply;
import server.WFServer.Req;

/** NetworkApiService: storing, finding, sharing and downloading Wi-Fi networks. */
class NetworkHandlers {
    private final Store mStore;

    NetworkHandlers(Store store) {
        mStore = store;
    }

    void register(WFServer s) {
        s.route("POST", "network", false, this::add);
        s.route("GET", "network/mine", false, this::mine);
        s.route("GET", "me/network", false, this::all);
        s.route("GET", "network/nearby", false, this::nearby);
        s.route("POST", "network/bssid/array", false, this::byBssids);
        s.route("GET", "network/bssid/{}/tag", false, this::tagByBssid);
        s.route("GET", "network/bssid/{}", false, this::byBssid);
        s.route("GET", "network/{}/raw", false, this::raw);
        s.route("POST", "network/{}/report-invalid", false, this::reportInvalid);
        s.route("POST", "network/{}/deny", false, this::deny);
        s.route("PUT", "network/{}", false, this::edit);
        s.route("DELETE", "network/{}", false, this::delete);
    }

    private Network withBssid(String bssid) {
        for (Network n : mStore.networks.values()) {
            if (bssid != null && bssid.equalsIgnoreCase(n.bssid)) return n;
        }
        return null;
    }

    private Reply add(Req r) throws Exception {
        JsonNode body = r.json();
        Network existing = withBssid(body.path("bssid").asText(null));
        if (existing != null) {
            return Reply.error(409, "This network is already shared", "network", existing.toJson(null));
        }
        Network n = mStore.new Network();
        n.ownerId = r.user.get("_id").asText();
        apply(n, body);
        n.ssid = body.path("ssid").asText(null);
        n.bssid = body.path("bssid").asText(null);
        n.mac = body.path("macAddress").asText(null);
        n.displayName = body.path("displayName").asText(null);
        n.orgName = body.path("orgName").asText(null);
        n.encType = body.path("encType").asInt();
        mStore.networks.put(n.id, n);
        return Reply.ok("id", n.id, "message", "Network added");
    }

    /** The fields an edit may change: non-null desc, password, shareType, tagType; lat/lng unless both 0. */
    private void apply(Network n, JsonNode body) {
        if (body.hasNonNull("desc")) n.desc = body.get("desc").asText();
        if (body.hasNonNull("password")) n.password = body.get("password").asText();
        if (body.hasNonNull("shareType")) n.shareType = body.get("shareType").asText();
        if (body.hasNonNull("tagType")) n.tagType = body.get("tagType").asInt();
        if (body.path("lat").asDouble() != 0 || body.path("lng").asDouble() != 0) {
            n.lat = body.path("lat").asDouble();
            n.lng = body.path("lng").asDouble();
        }
        n.updated = System.currentTimeMillis();
    }

    private List<ObjectNode> json(List<Network> networks) {
        List<ObjectNode> result = new ArrayList<>();
        for (Network n : networks) result.add(n.toJson(null));
        return result;
    }

    private Reply mine(Req r) {
        List<Network> mine = new ArrayList<>();
        for (Network n : mStore.networks.values()) {
            if (n.ownerId.equals(r.user.get("_id").asText())) mine.add(n);
        }
        return Reply.ok("results", json(mine));
    }

    private record Page(List<ObjectNode> items, boolean hasMore) {
    }

    /** Networks nearest to lat/lng first, paged by limit/skip; hasMore when more are left. */
    private Page page(Req r, List<Network> networks) {
        double lat = Double.parseDouble(r.query("lat")), lng = Double.parseDouble(r.query("lng"));
        networks.sort(Comparator.comparingDouble(n -> distance(lat, lng, n.lat, n.lng)));
        int skip = r.query("skip") == null ? 0 : Integer.parseInt(r.query("skip"));
        int limit = r.query("limit") == null ? networks.size() : Integer.parseInt(r.query("limit"));
        int from = Math.min(skip, networks.size()), to = Math.min(from + limit, networks.size());
        return new Page(json(networks.subList(from, to)), to < networks.size());
    }

    /** Distance in km between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** nearby: public networks not shared with the caller; shared: the caller's invitations, with inviter. */
    private Reply all(Req r) {
        List<Network> publics = new ArrayList<>();
        List<ObjectNode> shared = new ArrayList<>();
        for (Network n : mStore.networks.values()) {
            String inviter = n.inviterOf(r.user);
            if (inviter != null) shared.add(n.toJson(mStore.users.get(inviter)));
            else if (n.isPublic()) publics.add(n);
        }
        Page nearby = page(r, publics);
        return Reply.ok("nearby", nearby.items(), "shared", shared, "hasMore", nearby.hasMore());
    }

    private Reply nearby(Req r) {
        List<Network> publics = new ArrayList<>();
        for (Network n : mStore.networks.values()) {
            if (n.isPublic()) publics.add(n);
        }
        Page results = page(r, publics);
        return Reply.ok("results", results.items(), "hasMore", results.hasMore());
    }

    private Reply byBssid(Req r) {
        Network n = withBssid(r.param(0));
        if (n == null || !n.visibleTo(r.user)) return Reply.json(200, Reply.obj("success", false, "error", "Unknown network"));
        return Reply.ok("network", n.toJson(null));
    }

    /** Form field bssids (repeated): the known networks among them, and the first one's tagType (-1 for none). */
    private Reply byBssids(Req r) {
        List<Network> results = new ArrayList<>();
        for (String bssid : r.form("bssids")) {
            Network n = withBssid(bssid);
            if (n != null && n.visibleTo(r.user) && !results.contains(n)) results.add(n);
        }
        return Reply.ok("results", json(results), "tagType", results.isEmpty() ? -1 : results.get(0).tagType);
    }

    private Reply tagByBssid(Req r) {
        Network n = withBssid(r.param(0));
        return Reply.ok("tagType", n == null ? -1 : n.tagType);
    }

    /** NetworkRawObject: SSID_STR, Password, EncryptionType, for the owner, invitees and public networks. */
    private Reply raw(Req r) {
        Network n = mStore.networks.get(r.param(0));
        if (n == null) return Reply.error(404, "Network not found");
        if (!n.visibleTo(r.user)) return Reply.error(403, "This network is not shared with you");
        return Reply.ok("network", Reply.obj("SSID_STR", n.ssid, "Password", n.password, "EncryptionType", n.encType));
    }

    private Reply reportInvalid(Req r) {
        Network n = mStore.networks.get(r.param(0));
        if (n == null) return Reply.error(404, "Network not found");
        n.valid = false;
        n.updated = System.currentTimeMillis();
        return Reply.ok("id", n.id);
    }

    /** Drops the network from the caller's shared list. */
    private Reply deny(Req r) {
        Network n = mStore.networks.get(r.param(0));
        if (n == null) return Reply.error(404, "Network not found");
        n.invitees.remove(r.user.get("_id").asText());
        n.phones.remove(r.user.path("phoneNumber").asText(null));
        return Reply.ok("id", n.id);
    }

    private Reply edit(Req r) throws Exception {
        Network n = mStore.networks.get(r.param(0));
        if (n == null) return Reply.error(404, "Network not found");
        if (!n.ownerId.equals(r.user.get("_id").asText())) return Reply.error(403, "Only the owner can edit this network");
        apply(n, r.json());
        return Reply.ok("id", n.id);
    }

    private Reply delete(Req r) {
        Network n = mStore.networks.get(r.param(0));
        if (n == null) return Reply.error(404, "Network not found");
        if (!n.ownerId.equals(r.user.get("_id").asText())) return Reply.error(403, "Only the owner can delete this network");
        mStore.networks.remove(n.id);
        return Reply.ok("id", n.id);
    }
}
