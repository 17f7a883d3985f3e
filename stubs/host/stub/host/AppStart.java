/*
 * The host's part of starting the app, which Android (its launcher and system) would play and
 * Robolectric does not: starts the backend stand-in on this machine and points the app's
 * dietogether.base_url setting at it, starts the manifest's FirebaseInitProvider, sends a battery
 * broadcast at a low charge, launches the activity of the manifest's MAIN/LAUNCHER entry as the
 * launcher would, lets it settle, prints the texts of the screen (shown, or hidden as the login
 * form hides the "too charged" panel), saves a picture of it as
 * target/start-screen.png and stops the stand-in. Run by the README's start command.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 8089));
        System.setProperty("dietogether.base_url", backend.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery.level", 7))
                    .putExtra(BatteryManager.EXTRA_SCALE, 100));

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            View screen = activity.getWindow().getDecorView();
            printTexts(screen, "shown");
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the screen: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view, String state) {
        if (view.getVisibility() != View.VISIBLE) state = "hidden";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(state + " text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), state);
            }
        }
    }
}
