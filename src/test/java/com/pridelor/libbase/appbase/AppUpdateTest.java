/*
 * Serves the latest version code from a local HTTP server started once for the class. The test
 * then feeds app configs into the view model's appConfig LiveData and reads which update dialog,
 * if any, MainActivity shows. In these tests a prompt needs both the config's updateStatus and a
 * newer version from the server. The server value is read at startup, so a change to latestVersion
 * takes effect only after onCreate runs again.
 */
package com.pridelor.libbase.appbase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.pridelor.libbase.appbase.ui.MainActivity;
import com.pridelor.libbase.http.entity.AppConfigEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update prompt from a first launch: the latest version comes from the app's server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /** The app's API server, answering the latest version code as {@link #latestVersion}. */
    private static HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it.
     */
    private static volatile int latestVersion = 2;

    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port; the chosen port is read back below for the
        // base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/v1/app/version", exchange -> {
            // With latestVersion 2 the body is {"code":0,"msg":"ok","data":2}. The header is given
            // its byte length so the client reads exactly that many bytes.
            byte[] reply = ("{\"code\":0,\"msg\":\"ok\",\"data\":" + latestVersion + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The property must be set before any test starts the app, which is why this happens in
        // @BeforeClass.
        System.setProperty("piano.baseUrl", "http://localhost:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Delivers the app config as the config server's reply does; returns the update dialog shown. */
    private DialogFragment deliver(String config) {
        // Idling lets the LiveData observers run; the tag lookup then returns null when no dialog
        // was shown.
        activity.getAppViewModel().appConfig.setValue(new Gson().fromJson(config, AppConfigEntity.class));
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateAppDialog");
    }

    private static boolean hasLater(DialogFragment update) {
        // The negative button is the later choice, which a forced update hides.
        return ((AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isShown();
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheConfigsUpdateDialogOncePerConfig() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStartTest.agreeToPrivacy(activity);
        AppStartTest.settle();

        DialogFragment update = deliver("{\"updateStatus\":true,\"updateDesc\":\"Faster keys\",\"forceUpdate\":true}");
        assertFalse(update.isCancelable());
        assertFalse(hasLater(update));
        TextView message = update.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Faster keys"));
        update.dismiss();
        // The same config delivered again, as to an activity created later, shows nothing.
        activity.getAppViewModel().appConfig.setValue(activity.getAppViewModel().appConfig.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the same value again imitates a later activity receiving the config; nothing
        // appears because this config was already shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateAppDialog"));

        update = deliver("{\"updateStatus\":true,\"updateDesc\":\"More songs\"}");
        assertTrue(update.isCancelable());
        assertTrue(hasLater(update));
        update.dismiss();

        // The next start finds no newer version on the server.
        latestVersion = 1;
        // latestVersion is lowered to 1 before the restart, so this startup reads the server again
        // and finds nothing newer.
        RuntimeEnvironment.getApplication().onCreate();
        AppStartTest.settle();
        assertNull(deliver("{\"updateStatus\":true,\"updateDesc\":\"x\"}"));
        assertTrue(AppStartTest.logged("AppViewModel", "update skipped"));
    }
}
