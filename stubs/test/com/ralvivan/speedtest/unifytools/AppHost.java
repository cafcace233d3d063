package com.ralvivan.speedtest.unifytools;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivan.speedtest.unifytools.standin.ModuleHostStandIn;
import com.ralvivan.speedtest.unifytools.standin.UpdateServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The app's start in its host, Robolectric (not one of the tests):
 * <pre>mvn -q test -Dtest=AppHost</pre>
 * starts the stand-ins the app needs (the speed module's SSH and FTP host, the update server, both
 * on loopback and routed to), builds the launcher MultipleFunctionSelectActivity and prints what
 * its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The module's accounts as the screens name them. */
    public static final Map<String, String> MODULE_SSH = ModuleHostStandIn.accounts("root", "bananapi");
    public static final Map<String, String> MODULE_FTP = ModuleHostStandIn.accounts("senter", "senter");

    @Test
    public void start() throws Exception {
        File module = Files.createTempDirectory("speedmodule").toFile();
        write(module, ModuleHostStandIn.VERSION_FILE, "2.6\n");
        write(module, "/tmp/log.txt", "speed module log\n");
        write(module, "/bpi-data/senter/senterspeed/senterspeed.sh", "#!/bin/sh\n");
        write(module, "/bpi-data/senter/senterspeed/log.txt", "speed module log\n");
        write(module, "/var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh", "/bpi-data/senter/senterspeed/senterspeed.sh &\n");
        File updates = Files.createTempDirectory("speedupdates").toFile();
        write(updates, "senterspeed.sh", "#!/bin/sh\n");
        ModuleHostStandIn host = new ModuleHostStandIn(module, MODULE_SSH, MODULE_FTP);
        UpdateServerStandIn updateServer = new UpdateServerStandIn(updates, "3.0", "0");
        host.start();
        updateServer.start();
        try {
            Class<? extends Activity> launcher = Class.forName(
                    "com.ralvivan.speedtest.unifytools.activities.MultipleFunctionSelectActivity").asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher).setup().get();
            System.out.println("== " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        } finally {
            updateServer.stop();
            host.stop();
        }
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
