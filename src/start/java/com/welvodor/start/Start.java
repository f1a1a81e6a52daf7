/*
 * Runs as a plain Java program. main starts the stub server, publishes its address and the
 * command-line arguments as system properties, then hands over to JUnit, whose Robolectric runner
 * runs Launcher.start inside its sandbox. The system properties are the only channel between the
 * two sides. Launcher prepares the Application, then shows one activity at a time and waits for
 * the next one it starts. It stops when an activity starts nothing or asks the system for
 * something. The exit status tells whether that run threw.
 */
package com.welvodor.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Android launcher's part with Robolectric as the host. It starts the app's
 * server stand-in on this machine and points the app at it, starts the manifest's MAIN/LAUNCHER
 * activity (or the activity named on the command line, with its string extras key=value) under
 * the manifest's Application, runs the main looper, follows each activity that is started, prints
 * each one's name as it shows and saves its screen as target/screens/NN-Name.png.
 */
public class Start {
    static final Path SERVER_LOG = Path.of("target", "stub-server.log");

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the bound address.
        int port = stubserver.StubServer.start(0, SERVER_LOG).getAddress().getPort();
        System.setProperty("app.server", "http://127.0.0.1:" + port);
        System.out.println("Server stand-in on 127.0.0.1:" + port + ", log (codes sent by SMS) " + SERVER_LOG);
        // The arguments are joined and trimmed here and split on whitespace by Launcher. No
        // arguments give an empty string, which selects the launcher activity.
        System.setProperty("start.args", String.join(" ", args).trim());
        // Runs synchronously. Any exception thrown by Launcher.start becomes a Failure, whose
        // stack trace is printed below.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Creates the content providers that the manifest declares (Picasso takes its context from
     * its provider), as Android does when it starts the app's process; Robolectric does not.
     */
    public static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // getPackageInfo leaves providers null when the manifest declares none, and the empty
        // array turns that case into a no-op.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            // asSubclass throws ClassCastException for a class that is not a ContentProvider.
            // create(info) gives the provider its manifest entry, authority included, before its
            // onCreate.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /**
     * The host has no GPU to ask (Robolectric loads no GL library): the image cropper takes the size
     * limit it falls back to when the GPU gives none (2048 px), as it would on a device without GL.
     */
    public static void hostWithoutGpu() throws Exception {
        java.lang.reflect.Field limit = Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize");
        limit.setAccessible(true);
        // The field is static, hence the null receiver. A missing class or field throws here,
        // before any activity starts.
        limit.setInt(null, 2048);
    }

    /** The outside host whose pictures the app loads by its own address (the profile picture). */
    static final String MEDIA_HOST = "https://media.example";

    /**
     * Points Glide's loads from the outside media host at the server stand-in (system property
     * app.server), as the app's own requests are.
     */
    public static void pointImagesAtServer(Application app) {
        // Read once, when the factory is registered. The loader captures this value, so a later
        // change of the property does not reach image loads.
        String server = System.getProperty("app.server");
        // replace removes every loader registered for GlideUrl to InputStream and installs this
        // one, so every load that ends in a GlideUrl passes through it.
        Glide.get(app).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                HttpGlideUrlLoader http = new HttpGlideUrlLoader();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        String link = url.toStringUrl();
                        // Only the host prefix is swapped: the media host followed by "/u/7.jpg"
                        // becomes app.server followed by "/u/7.jpg". Any other URL goes to the
                        // stock HTTP loader unchanged.
                        return http.buildLoadData(link.startsWith(MEDIA_HOST) ? new GlideUrl(server + link.substring(MEDIA_HOST.length())) : url, width, height, options);
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        // Claims every URL, so no other loader is asked. The choice of whether to
                        // rewrite is made per URL in buildLoadData.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels, which save needs to write a
     * useful image.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {
        /**
         * The number of screens shown so far, used to number the files in the order the screens
         * appeared.
         */
        private int shown;

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            installProviders(app);
            hostWithoutGpu();
            pointImagesAtServer(app);
            String args = System.getProperty("start.args", "");
            Intent intent;
            if (args.isEmpty()) {
                // null when the manifest has no MAIN/LAUNCHER activity, in which case the loop
                // below shows nothing.
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            } else {
                // The first token is a fully qualified activity class in the app's package.
                // "pkg.SomeActivity topic=3 debug" adds the extras topic → "3" and debug → "".
                String[] parts = args.split("\\s+");
                intent = new Intent().setComponent(new ComponentName(app, parts[0]));
                for (int i = 1; i < parts.length; i++) {
                    // The limit of 2 keeps any later '=' in the value: "q=a=b" gives q → "a=b".
                    String[] pair = parts[i].split("=", 2);
                    intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
            ShadowApplication shadowApp = shadowOf(app);
            while (intent != null) {
                if (intent.getComponent() == null) {
                    // A request for the system (a permission, a share, a link), which has no screen here.
                    System.out.println("Asks the system: " + intent);
                    break;
                }
                show(intent);
                intent = null;
                // Up to 10 s of the app's time while background requests come back.
                for (int step = 0; step < 100 && intent == null; step++) {
                    // Each step moves the main looper's clock by 100 ms, which runs delayed tasks
                    // such as timers. The real 20 ms sleep gives background threads time to post
                    // their answers.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                    // Takes the oldest started intent off the queue, so each start is followed
                    // once, and the wait ends at the first one found.
                    intent = shadowApp.getNextStartedActivity();
                }
            }
        }

        private void show(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            System.out.println("Showing " + type.getName());
            // The count rises before formatting: the first screen is saved as 01-SimpleName.png.
            // "%02d" pads only to two digits, so the hundredth screen simply gets 100.
            save(activity.getWindow().getDecorView(), String.format("%02d-%s", ++shown, type.getSimpleName()));
        }

        static void save(View view, String name) throws Exception {
            // createBitmap rejects zero sizes, so a view not yet laid out still gives a 1×1 image
            // instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File("target/screens", name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screen saved to " + file);
        }
    }
}
