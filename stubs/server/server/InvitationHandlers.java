package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.WFServer.Reply;
import server.WFServer.Req;

/** WFInvitationApiService: invitations (WFInvitation json) and the user search by phone number. */
class InvitationHandlers {
    private final Store mStore;

    InvitationHandlers(Store store) {
        mStore = store;
    }

    void register(WFServer s) {
        s.route("POST", "invitations", false, this::create);
        s.route("GET", "invitations/{}", false, this::fetch);
        s.route("POST", "invitations/{}/accept", false, this::accept);
        s.route("POST", "users/search", false, this::search);
    }

    private Reply create(Req r) throws Exception {
        long now = System.currentTimeMillis();
        ObjectNode invitation = mStore.json.createObjectNode();
        invitation.put("_id", Store.newId());
        invitation.set("inviter", r.user);
        invitation.putNull("inviteePhoneNumber");
        invitation.put("accepted", false);
        invitation.put("inviteeCount", r.json().path("inviteeCount").asInt());
        invitation.put("createdAt", now);
        invitation.put("updatedAt", now);
        mStore.invitations.put(invitation.get("_id").asText(), invitation);
        return Reply.ok("data", invitation);
    }

    /** The invitation itself, with no wrapper. */
    private Reply fetch(Req r) {
        ObjectNode invitation = mStore.invitations.get(r.param(0));
        return invitation == null ? Reply.error(404, "Invitation not found") : Reply.json(200, invitation);
    }

    /** Marks the invitation accepted by the caller's phone number. */
    private Reply accept(Req r) {
        ObjectNode invitation = mStore.invitations.get(r.param(0));
        if (invitation == null) return Reply.error(404, "Invitation not found");
        invitation.put("accepted", true);
        invitation.put("inviteePhoneNumber", r.user.path("phoneNumber").asText(null));
        invitation.put("updatedAt", System.currentTimeMillis());
        return Reply.ok("id", invitation.get("_id").asText());
    }

    /** queries [{phoneNumber}] -> data: the users with those numbers. */
    private Reply search(Req r) throws Exception {
        Set<String> numbers = new HashSet<>();
        for (JsonNode query : r.json().path("queries")) {
            if (query.hasNonNull("phoneNumber")) numbers.add(query.get("phoneNumber").asText());
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode user : mStore.users.values()) {
            if (numbers.contains(user.path("phoneNumber").asText(null))) found.add(user);
        }
        return Reply.ok("data", found);
    }
}
