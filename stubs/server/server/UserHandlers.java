package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.Map;

import server.WFServer.Reply;
import server.WFServer.Req;

/** WFBaseUserApiService: phone auth, login/register, me, tokens, and tagging invitees on a network. */
class UserHandlers {
    /** WFUpdateMeApiRequest key -> WFUser key, for the keys PATCH me takes. */
    private static final Map<String, String> ME_FIELDS = Map.of("firstName", "firstName", "lastName", "lastName",
            "email", "email", "dateOfBirth", "dob", "street1", "street1", "street2", "street2", "city", "city",
            "state", "state", "zipCode", "zipCode", "profilePhotoUrl", "profilePhotoUrl");

    private final Store mStore;
    private final SecureRandom mRandom = new SecureRandom();

    UserHandlers(Store store) {
        mStore = store;
    }

    void register(WFServer s) {
        s.route("POST", "auth", true, this::auth);
        s.route("POST", "auth/verify", true, this::verify);
        s.route("POST", "auth/refresh-token", true, this::refreshToken);
        s.route("POST", "auth/logout", true, this::logout);
        s.route("POST", "login", true, this::login);
        s.route("POST", "register", true, this::register);
        s.route("POST", "phone/register", true, this::phoneRegister);
        s.route("GET", "me", false, r -> Reply.json(200, r.user));
        s.route("PATCH", "me", false, this::updateMe);
        s.route("POST", "network/{}/tag", false, this::tag);
    }

    /** Makes a 4-digit code for the number and "sends" it by printing it. */
    private Reply auth(Req r) throws Exception {
        String phone = r.json().path("phoneNumber").asText(null);
        if (phone == null || phone.isEmpty()) return Reply.error(400, "Phone number is required");
        String code = String.format("%04d", mRandom.nextInt(10000));
        mStore.codes.put(phone, code);
        System.out.println("WFServer auth code for " + phone + ": " + code);
        return Reply.ok("message", "Code sent", "data", Reply.obj("regex", "^\\d{4}$"));
    }

    private Reply verify(Req r) throws Exception {
        JsonNode body = r.json();
        String phone = body.path("phoneNumber").asText(null);
        String code = body.path("code").asText(null);
        if (phone == null || code == null || !code.equals(mStore.codes.get(phone))) {
            return Reply.error(400, "The verification code is not valid");
        }
        mStore.codes.remove(phone);
        ObjectNode user = mStore.userWith("phoneNumber", phone);
        boolean created = user == null;
        if (created) {
            user = mStore.newUser();
            user.put("phoneNumber", phone);
        }
        user.put("lastLogin", Store.iso(System.currentTimeMillis()));
        ObjectNode token = mStore.issueToken(user.get("_id").asText());
        return Reply.ok("data", Reply.obj("created", created, "user", user, "token", token));
    }

    /** The app sends the old token in the body's phoneNumber key; the header works too. */
    private Reply refreshToken(Req r) throws Exception {
        String old = r.json().path("phoneNumber").asText(r.token);
        ObjectNode user = mStore.userOfToken(old);
        if (user == null) return Reply.error(401, "Unauthorized");
        mStore.revoke(old);
        return Reply.ok("data", mStore.issueToken(user.get("_id").asText()));
    }

    /** Revokes the header's token and the one the app sends in the body's installationId key. */
    private Reply logout(Req r) throws Exception {
        mStore.revoke(r.token);
        mStore.revoke(r.json().path("installationId").asText(null));
        return Reply.ok("message", "Logged out");
    }

    private Reply login(Req r) throws Exception {
        JsonNode body = r.json();
        ObjectNode user = mStore.userWith("username", body.path("username").asText(null));
        if (user == null || !body.path("password").asText("").equals(mStore.passwords.get(user.get("_id").asText()))) {
            return Reply.error(400, "Wrong username or password");
        }
        return session(user, false);
    }

    private Reply register(Req r) throws Exception {
        JsonNode body = r.json();
        String username = body.path("username").asText(null);
        if (username == null || username.isEmpty()) return Reply.error(400, "Username is required");
        if (mStore.userWith("username", username) != null) return Reply.error(409, "This username is taken");
        ObjectNode user = mStore.newUser();
        user.put("username", username);
        mStore.passwords.put(user.get("_id").asText(), body.path("password").asText(""));
        return session(user, true);
    }

    /** Finds or creates the user of countryCode + number. */
    private Reply phoneRegister(Req r) throws Exception {
        JsonNode body = r.json();
        String number = body.path("number").asText(null);
        if (number == null || number.isEmpty()) return Reply.error(400, "Phone number is required");
        if (!number.startsWith("+")) number = "+" + body.path("countryCode").asText("").replace("+", "") + number;
        ObjectNode user = mStore.userWith("phoneNumber", number);
        boolean created = user == null;
        if (created) {
            user = mStore.newUser();
            user.put("phoneNumber", number);
        }
        return session(user, created);
    }

    /** WFUserApiResponse: user, token (string), expireTime, onboard (true for a new account). */
    private Reply session(ObjectNode user, boolean onboard) {
        user.put("lastLogin", Store.iso(System.currentTimeMillis()));
        ObjectNode token = mStore.issueToken(user.get("_id").asText());
        return Reply.ok("user", user, "token", token.get("token").asText(),
                "expireTime", token.get("expire").asLong(), "onboard", onboard);
    }

    private Reply updateMe(Req r) throws Exception {
        JsonNode body = r.json();
        ME_FIELDS.forEach((key, userKey) -> {
            if (body.hasNonNull(key)) r.user.put(userKey, body.get(key).asText());
        });
        r.user.put("updatedAt", System.currentTimeMillis());
        return Reply.ok("id", r.user.get("_id").asText());
    }

    /** friendsTagged [{id}] become invitees; phonesTagged [{number}] too, once a user has that number. */
    private Reply tag(Req r) throws Exception {
        Store.Network network = mStore.networks.get(r.param(0));
        if (network == null || !network.visibleTo(r.user)) return Reply.error(404, "Network not found");
        JsonNode body = r.json();
        String inviter = r.user.get("_id").asText();
        for (JsonNode friend : body.path("friendsTagged")) {
            String id = friend.path("id").asText(null);
            if (mStore.users.containsKey(id) && !id.equals(network.ownerId)) network.invitees.put(id, inviter);
        }
        for (JsonNode phone : body.path("phonesTagged")) {
            String number = phone.path("number").asText(null);
            if (number != null) network.phones.put(number, inviter);
        }
        network.updated = System.currentTimeMillis();
        return Reply.ok("id", network.id);
    }
}
