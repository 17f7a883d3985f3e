/*
 * Runs the three request classes directly, without any screen, and records what their listeners
 * are told. listener builds a dynamic proxy for a listener interface that logs each call as its
 * method name and first argument. told clears that log, starts a request and polls until an entry
 * arrives. The gateway mode set before each request decides which failure gets reported.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import group.bost.dietogether.api.countries.CountriesRequest;
import group.bost.dietogether.api.countries.CountriesRequestListener;
import group.bost.dietogether.api.login.LoginRequest;
import group.bost.dietogether.api.login.LoginRequestListener;
import group.bost.dietogether.api.message.MessageRequest;
import group.bost.dietogether.api.message.MessageRequestListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestsTest extends AppHost {

    private final List<String> told = new ArrayList<>();

    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the first argument is logged; a method without arguments gets null args and
            // would throw here.
            told.add(method.getName() + " " + args[0]);
            return null;
        }));
    }

    private CountriesRequest countries() {
        CountriesRequest request = new CountriesRequest();
        request.setListener(listener(CountriesRequestListener.class));
        request.run();
        return request;
    }

    private LoginRequest login() {
        LoginRequest request = new LoginRequest("Uma", null);
        request.setListener(listener(LoginRequestListener.class));
        request.run();
        return request;
    }

    private MessageRequest messages() {
        MessageRequest request = new MessageRequest(1, "de");
        request.setListener(listener(MessageRequestListener.class));
        request.run();
        return request;
    }

    private String told(Runnable request) {
        told.clear();
        request.run();
        waitUntil(() -> !told.isEmpty());
        return told.get(0);
    }

    @Test
    public void eachRequestTellsARefusalAnHttpErrorAndNoConnectionApart() {
        Gateway[] modes = {Gateway.REFUSE, Gateway.HTTP_ERROR, Gateway.DOWN};
        int[] lost = {R.string.error_connecting, R.string.error_sending_data, R.string.error_sending_data};
        Runnable[] requests = {this::countries, this::login, this::messages};
        for (int r = 0; r < requests.length; r++) {
            // A refusal passes on the server's error text and a 500 passes the id of
            // error_on_a_server. A dropped connection reports error_connecting for countries but
            // error_sending_data for login and messages. The ids appear as their int values.
            String[] expected = {"onFailed refused", "onFailed " + R.string.error_on_a_server, "onFailed " + lost[r]};
            for (int m = 0; m < modes.length; m++) {
                gateway = modes[m];
                assertEquals("request " + r + ", " + modes[m], expected[m], told(requests[r]));
            }
        }
    }

    @Test
    public void aCancelledRequestTellsNobody() {
        countries().cancel();
        login().cancel();
        messages().cancel();
        // A cancelled request gives no event to wait for, so the test idles half a second and then
        // checks that no listener call arrived.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(told.isEmpty());
    }
}
