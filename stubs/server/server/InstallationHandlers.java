package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import server.WFServer.Reply;
import server.WFServer.Req;

/** WFInstallationApiService: the app's installation records; answers data.installation. */
class InstallationHandlers {
    private final Store mStore;

    InstallationHandlers(Store store) {
        mStore = store;
    }

    void register(WFServer s) {
        s.route("POST", "installations", true, this::create);
        s.route("PATCH", "installations/{}", true, this::update);
    }

    private Reply create(Req r) throws Exception {
        long now = System.currentTimeMillis();
        ObjectNode installation = mStore.json.createObjectNode();
        installation.put("_id", Store.newId());
        installation.set("details", r.json().path("details").deepCopy());
        installation.put("createdAt", now);
        installation.put("updatedAt", now);
        mStore.installations.put(installation.get("_id").asText(), installation);
        return Reply.ok("data", Reply.obj("installation", installation));
    }

    /** Merges the details sent into the stored ones; 404 for an unknown id. */
    private Reply update(Req r) throws Exception {
        ObjectNode installation = mStore.installations.get(r.param(0));
        if (installation == null) return Reply.error(404, "Installation not found");
        JsonNode details = r.json().path("details");
        if (details.isObject()) installation.with("details").setAll((ObjectNode) details);
        installation.put("updatedAt", System.currentTimeMillis());
        return Reply.ok("data", Reply.obj("installation", installation));
    }
}
