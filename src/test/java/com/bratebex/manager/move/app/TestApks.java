/*
 * Test fixtures for package code. make writes a minimal manifest and one string resource into a
 * temp folder, then runs aapt against the framework resources to build a real APK. install
 * registers a PackageInfo with Robolectric's shadow package manager, with its source paths
 * pointing at such a file so that archive and icon code can read it. addLauncher adds a
 * MAIN/LAUNCHER activity to a package name.
 */
package com.bratebex.manager.move.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Real APK files made at run time with aapt, and apps installed into Robolectric's package
 * manager.
 */
public final class TestApks {
    private TestApks() {
    }

    /**
     * Builds an APK at apk with the package, version and label.
     */
    public static File make(File apk, String pkg, int versionCode, String versionName, String label)
            throws Exception {
        // Each call works in its own new temp directory, so concurrent builds do not share
        // resource files.
        File work = Files.createTempDirectory("apk").toFile();
        File values = new File(work, "res/values");
        values.mkdirs();
        // The manifest's label is @string/label, so the built APK carries the label as a resource
        // string.
        Files.write(new File(values, "strings.xml").toPath(), ("<resources><string name=\"label\">"
                + label + "</string></resources>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(work, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName
                + "\"><application android:label=\"@string/label\" /></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        // aapt writes only the output file, so its folder is made first. getAbsoluteFile stops a
        // bare file name from giving a null parent.
        apk.getAbsoluteFile().getParentFile().mkdirs();
        // -M is the manifest, -S the resource folder, -I the framework APK that android:
        // attributes link against, and -F the output; -f overwrites an existing APK. aapt must be
        // on PATH, with the framework APK at that fixed path.
        Process process = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(work, "AndroidManifest.xml").getPath(),
                "-S", new File(work, "res").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so a full pipe cannot stall the tool. stderr
        // is merged into it for the failure message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + output);
        }
        return apk;
    }

    /**
     * Installs the app with the flags (ApplicationInfo.FLAG_*), its APK file at apk.
     */
    public static PackageInfo install(String pkg, String label, String versionName, int flags, File apk) {
        // nonLocalizedLabel gives the app a label without any resources. flags takes bits such as
        // FLAG_SYSTEM to shape how the app is classified.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        app.enabled = true;
        app.sourceDir = apk.getPath();
        app.publicSourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        info.applicationInfo = app;
        // After installPackage, package lookups such as AppUtils.isInstalled find this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Gives the installed package a launcher activity, which launchApp starts.
     */
    public static ComponentName addLauncher(String pkg) {
        // The activity is named after the package plus .Main. The MAIN and LAUNCHER filter is what
        // a launch intent lookup matches.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }
}
