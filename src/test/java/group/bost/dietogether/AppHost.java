package group.bost.dietogether;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import group.bost.dietogether.api.ServerRequest;
import group.bost.dietogether.database.DataBaseSaves;
import group.bost.dietogether.messager.MessagerFragment;
import group.bost.dietogether.messager.service.MessageServerPost;
import group.bost.dietogether.models.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.backend.BackendServer;

/**
 * Plays the host for the tests, as the README's start does: the backend stand-in behind a gateway
 * on this machine (which records what the app sends, and can answer an HTTP error or drop the
 * connection), FirebaseInitProvider, battery broadcasts and the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    enum Gateway { PASS, REFUSE, HTTP_ERROR, DOWN }

    static final BackendServer backend;
    static volatile Gateway gateway = Gateway.PASS;
    /** The form fields of the last request to each endpoint. */
    static final Map<String, Map<String, String>> sent = new HashMap<>();

    static {
        // Retrofit answers on the main thread where the VM is Android's, which it tells by this name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        try {
            backend = BackendServer.start(0);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", AppHost::pass);
            server.start();
            System.setProperty("dietogether.base_url", "http://localhost:" + server.getAddress().getPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;
    File firestore;

    @Before
    public void startHost() throws Exception {
        gateway = Gateway.PASS;
        synchronized (sent) {
            sent.clear();
        }
        firestore = Files.createTempDirectory("firestore").toFile();
        System.setProperty("firestore.dir", firestore.getPath());
        FirebaseApp.clearInstancesForTest();
        // Firebase messaging keeps its topic store, with the Context of the test that made it, past the FirebaseApp.
        Field topics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        topics.setAccessible(true);
        topics.set(null, null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "group.bost.dietogether.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        FirebaseApp.clearInstancesForTest();
    }

    private static void pass(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        synchronized (sent) {
            sent.put(name, form);
        }
        if (gateway == Gateway.DOWN) {
            exchange.close();
            return;
        }
        if (gateway == Gateway.REFUSE) {
            byte[] refusal = "{\"success\":0,\"error\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, refusal.length);
            exchange.getResponseBody().write(refusal);
            exchange.close();
            return;
        }
        if (gateway == Gateway.HTTP_ERROR) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + name).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        if (body.length > 0) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            connection.getOutputStream().write(body);
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = exchange.getResponseBody()) {
            byte[] answer = in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
            exchange.sendResponseHeaders(connection.getResponseCode(), answer.length);
            out.write(answer);
        }
    }

    static Map<String, String> sent(String endpoint) {
        synchronized (sent) {
            return sent.get(endpoint);
        }
    }

    /** The phone's battery broadcast, sticky as Android's, from a gauge that counts to 200. */
    static void battery(int percent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent * 2).putExtra(BatteryManager.EXTRA_SCALE, 200));
        idle();
    }

    /** How many receivers the app has registered for the battery broadcast. */
    static int batteryListeners() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size();
    }

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    @SuppressWarnings("unchecked")
    MainActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity((Class<MainActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    void remoteParams(String json) throws IOException {
        File document = new File(firestore, "background/params.json");
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static DataBaseSaves db() {
        return new DataBaseSaves(RuntimeEnvironment.getApplication());
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app's background work and its answers on the main thread run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The backend's endpoints as the app declares them, for seeding and reading it. */
    static <T> T api(Class<T> endpoints) {
        return new Retrofit.Builder().baseUrl(ServerRequest.BASE_URL).addConverterFactory(GsonConverterFactory.create())
                .build().create(endpoints);
    }

    /** A user known to the backend, saved as the app saves its session. */
    static User register(String name) throws IOException {
        User user = api(ServerRequest.class).postLogin(ServerRequest.KEY_LOGIN, name, "", null, "US").execute().body().getUser();
        DataBaseSaves db = db();
        db.setKey(DataBaseSaves.KEY_ID, user.getId());
        db.setKey(DataBaseSaves.KEY_LOGIN, name);
        db.setKey(DataBaseSaves.KEY_TOKEN, user.getToken());
        db.close();
        return user;
    }

    /** Logs the saved user in with a saved country, which opens that country's chat. */
    MessagerFragment openChat(String country) throws Exception {
        DataBaseSaves db = db();
        db.setKey(DataBaseSaves.KEY_COUNTRY_CODE, country);
        db.close();
        battery(5);
        launch();
        activity.findViewById(R.id.enter).performClick();
        waitUntil(() -> screen() instanceof MessagerFragment
                && activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return (MessagerFragment) screen();
    }

    /** A message posted to the backend as the chat posts it. */
    static void post(String country, int userId, String text, String imeUrl) throws IOException {
        api(MessageServerPost.class).postMessage(MessageServerPost.KEY_MESSAGE, userId, "user" + userId, 9, text, country, "US", imeUrl)
                .execute();
    }
}
