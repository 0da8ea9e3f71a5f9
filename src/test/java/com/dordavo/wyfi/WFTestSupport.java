package com.dordavo.wyfi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.network.response.WFTwilioVerifyApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import butterknife.internal.DebouncingOnClickListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.WFServer;

/**
 * One backend stand-in for the whole run, the settings that point the app at it, and a wait for
 * answers that come back on the main looper.
 */
public final class WFTestSupport {
    private static WFServer sServer;

    private WFTestSupport() {
    }

    /**
     * Starts the server once and points the app at it; forgets the stored session. Lets ButterKnife
     * take clicks again: it ignores them until a runnable it posted runs, and Robolectric drops the
     * main looper's queue between tests.
     */
    public static WFServer server() {
        if (sServer == null) {
            sServer = WFServer.start(0);
            String base = "http://127.0.0.1:" + sServer.port();
            System.setProperty("wyfi.api.url", base + "/api/v1");
            System.setProperty("wyfi.s3.url", base);
        }
        WFConstants.API_BASE_URL = System.getProperty("wyfi.api.url");
        WFBaseUserManager.instance = null;
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs a phone number in on the server (auth, then auth/verify with the code it printed) and
     * stores the user and token in the app, as the code entry screen does; a first name given names
     * the user in the app only (the server keeps the user unnamed).
     */
    public static WFTwilioVerifyApiResponse.WFTwilioVerifyApiResponseData signIn(String phone, String firstName, String lastName) {
        WFServer server = server();
        post("auth", "{\"phoneNumber\":\"" + phone + "\"}", null);
        String body = post("auth/verify", "{\"phoneNumber\":\"" + phone + "\",\"code\":\"" + server.codeFor(phone) + "\"}", null);
        try {
            WFTwilioVerifyApiResponse.WFTwilioVerifyApiResponseData data = new ObjectMapper().readValue(body, WFTwilioVerifyApiResponse.class).data;
            if (firstName != null) {
                data.user.firstName = firstName;
                data.user.lastName = lastName;
            }
            WFBaseUserManager manager = WFBaseUserManager.getInstance(RuntimeEnvironment.getApplication());
            manager.setCurrentUser(data.user);
            manager.setAccessToken(data.token);
            return data;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs JSON to the server's API and answers the body. */
    public static String post(String path, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wyfi.api.url") + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Begins behind the Wi-Fi SDK's licence check, as the tests alone may: a fresh manager for this
     * app with its private isActiveSDK set.
     */
    public static WFNetworkManager activateWifiSdk() {
        try {
            Field instance = WFNetworkManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            WFNetworkManager manager = WFNetworkManager.getInstance(RuntimeEnvironment.getApplication());
            Field active = WFNetworkManager.class.getDeclaredField("isActiveSDK");
            active.setAccessible(true);
            active.set(manager, true);
            return manager;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The looper of the thread that a monitor service does its work on (its mServiceLooper). */
    public static Looper serviceLooper(Object service) {
        try {
            Field looper = service.getClass().getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            return (Looper) looper.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Enqueues the request and waits for its answer; a transport failure fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> Response<T> await(Consumer<Callback<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.set(t);
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return (Response<T>) result.get();
    }
}
