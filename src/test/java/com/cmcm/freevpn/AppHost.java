package com.cmcm.freevpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.cmcm.freevpn.pref.PrefManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

/**
 * The host's part of a run under Robolectric, which is what Android does for the app: the server replacement on
 * 127.0.0.1 with the settings that point the app at it, and the services that the app starts or binds. Robolectric
 * creates a bound service itself (robolectric.bindRealServices, set in the pom) but only records a started one, so
 * each recorded start is handed to the same service instance, created through a bind when it is not there yet.
 */
public final class AppHost {
    private static CloudServer server;

    private AppHost() {
    }

    /** Starts the server replacement once and points the app's hosts at it. */
    public static synchronized CloudServer server() throws Exception {
        if (server == null) {
            server = new CloudServer(0);
            server.start();
            System.setProperty("cm_vpn.cloud_production_api_host", server.getBaseUrl());
            System.setProperty("cm_vpn.location_api_host", server.getBaseUrl());
            System.setProperty("inter_ad.filter_list", server.getBaseUrl() + "/lists/block_words.txt");
            System.setProperty("connecting_app_inter.white_list", server.getBaseUrl() + "/lists/white_list.txt");
            System.setProperty("cm_vpn.flag_image_host", server.getBaseUrl());
        }
        return server;
    }

    /** Delivers every start the app has asked for since the last call, then lets the main looper run. */
    public static void deliverServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the app has asked for create their services, and what the main thread was given before these
        // starts runs first, as on a device, where a start is one more message in the main thread's queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Object record = records().get(component);
            if (record != null && binders(record).containsKey(new Intent.FilterComparison(intent))) {
                continue; // a bind, which Robolectric has delivered already
            }
            Service service = service(component);
            service.onStartCommand(intent, 0, ++startIds);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int startIds;

    /**
     * The running instance of a service, created as a bind with BIND_AUTO_CREATE creates it. The bind carries an
     * action of its own, so the app's later starts of the service (which compare equal to a plain component intent,
     * extras aside) are not taken for this bind.
     */
    public static Service service(ComponentName component) throws Exception {
        Object record = records().get(component);
        if (record != null && field(record, "service") == null) {
            // a bind the app asked for and Robolectric has not delivered yet
            shadowOf(Looper.getMainLooper()).idle();
        } else if (record == null) {
            Application app = RuntimeEnvironment.getApplication();
            app.bindService(new Intent(AppHost.class.getName()).setComponent(component), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, 1);
            shadowOf(Looper.getMainLooper()).idle();
            record = records().get(component);
        }
        return (Service) field(record, "service");
    }

    /** Runs the main looper and the services' starts until the condition holds, for at most the given time. */
    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            deliverServices();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> records() throws Exception {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        Object shadow = Shadow.extract(instrumentation);
        return (Map<ComponentName, Object>) field(field(shadow, "realBoundServices"), "records");
    }

    @SuppressWarnings("unchecked")
    private static Map<Intent.FilterComparison, IBinder> binders(Object record) throws Exception {
        return (Map<Intent.FilterComparison, IBinder>) field(record, "binders");
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static ServerSocket vpnRemote;

    /**
     * A TCP listener on 127.0.0.1 for the OpenVPN engine stand-in to connect to (a region's remote): it accepts each
     * connection and reads what comes until the engine or the test closes it. The port is any free one for 0.
     */
    public static synchronized ServerSocket vpnRemote(int port) throws IOException {
        if (vpnRemote == null) {
            ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(() -> {
                while (!listener.isClosed()) {
                    try {
                        Socket socket = listener.accept();
                        remoteSockets.add(socket);
                        Thread reader = new Thread(() -> {
                            try (InputStream in = socket.getInputStream()) {
                                while (in.read(new byte[512]) >= 0) {
                                    // the engine's keepalives
                                }
                            } catch (IOException e) {
                                // closed
                            }
                        });
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            vpnRemote = listener;
        }
        return vpnRemote;
    }

    private static final List<Socket> remoteSockets = new CopyOnWriteArrayList<>();

    /** Closes the connections the remote has accepted, as a server that drops its clients. */
    public static void dropVpnConnections() throws IOException {
        for (Socket socket : remoteSockets) {
            socket.close();
        }
        remoteSockets.clear();
    }

    /**
     * Starts the launcher activity once the app's services run (as Android has them running by then), and waits
     * until the device is logged in and the region shows.
     */
    public static MainActivityPagerSlidingTab launchMain() throws Exception {
        deliverServices();
        MainActivityPagerSlidingTab activity = Robolectric.buildActivity(MainActivityPagerSlidingTab.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TextView region = activity.findViewById(R.id.start_profile);
        waitFor(() -> region.getText().length() > 0 && PrefManager.getInstance().getUserInfo() != null, 20000);
        return activity;
    }

    /** Waits (as time passes) until the app starts an activity of the given class, and gives its intent. */
    public static Intent waitForActivity(Class<?> activity, long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitForInRealTime(() -> {
            Intent next;
            while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        }, millis);
        return started[0];
    }

    /** Waits (as time passes) until the activity opens the Wi-Fi scan's result screen (request 4002), and gives its intent. */
    public static Intent waitForResultScreen(android.app.Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitForInRealTime(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 4002) {
                started[0] = next.intent;
            }
            return started[0] != null;
        }, 20000);
        return started[0];
    }

    /**
     * Like waitFor, and the main looper's clock follows the real time meanwhile, so that the app's delayed
     * posts (Handler.postDelayed) come due as they would on a device.
     */
    public static void waitForInRealTime(BooleanSupplier condition, long millis) throws Exception {
        long[] last = {System.currentTimeMillis()};
        waitFor(() -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1L, now - last[0])));
            last[0] = now;
            return condition.getAsBoolean();
        }, millis);
    }

    /**
     * As on a device without Google Play services, a bind to its advertising-id service fails, where Robolectric
     * would take the bind and never connect it. Called before the application is created (@LazyApplication), as
     * the app's first use of the service comes from its onCreate.
     */
    public static void withoutPlayServices() throws Exception {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        java.lang.reflect.Method unbindable =
                ShadowInstrumentation.class.getDeclaredMethod("declareActionUnbindable", String.class);
        unbindable.setAccessible(true);
        unbindable.invoke(instrumentation, "com.google.android.gms.ads.identifier.service.START");
    }

    /** Draws the activity's window to target/screenshots/<name>.png and gives the file. */
    public static java.io.File screenshot(android.app.Activity activity, String name) throws IOException {
        android.view.View screen = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Installs an app as the person's device holds it: a launcher activity, its label, and INTERNET among its
     * requested permissions when it uses the network; a preinstalled one carries FLAG_SYSTEM.
     */
    public static void installApp(String packageName, String label, boolean internet, boolean preinstalled) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = preinstalled ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
        info.requestedPermissions = internet ? new String[]{"android.permission.INTERNET"} : new String[0];
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff000000 | packageName.hashCode());
        packages.setApplicationIcon(packageName, new android.graphics.drawable.BitmapDrawable(app.getResources(), icon));
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * A VPN server's port on 127.0.0.1 for a region's config (CloudServer.addRegion): it accepts connections and
     * holds them open, as the engine stand-in needs to connect.
     */
    public static java.net.ServerSocket vpnEndpoint() throws java.io.IOException {
        java.net.ServerSocket endpoint = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            java.util.List<java.net.Socket> open = new java.util.ArrayList<>();
            try {
                while (true) {
                    open.add(endpoint.accept());
                }
            } catch (java.io.IOException e) {
                // closed
            }
        }, "VpnEndpoint");
        acceptor.setDaemon(true);
        acceptor.start();
        return endpoint;
    }
}
