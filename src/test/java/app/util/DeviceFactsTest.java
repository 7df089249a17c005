/*
 * Checks the static helpers AppInfo and DeviceInfo against values planted in Robolectric shadows:
 * package info, Build fields, the active network and raw bytes. setUp hands the application to
 * AppContextHolder before each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appsflyer.events.AppContextHolder;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
    }

    @Test
    public void appInfoGivesVersionAndPackageName() {
        // This mutable info is the object the shadow package manager hands back, so changes made
        // to it are what AppInfo reads.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.4";
        info.setLongVersionCode(14);
        assertEquals("1.4", AppInfo.getVersionName(app));
        assertEquals(14, AppInfo.getVersionCode(app));
        // A non-debuggable app reports its real package name.
        assertEquals("com.android.game", AppInfo.getPackageName(app));
        // Setting FLAG_DEBUGGABLE on the shared ApplicationInfo switches getPackageName to its
        // other branch.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // a debug app reports its hidden package name, empty here
        assertEquals("", AppInfo.getPackageName(app));
    }

    @Test
    public void deviceInfoCollapsesNamesAndReadsTheActiveNetwork() {
        // Runs of spaces, tabs and newlines are expected to collapse to one space with both ends
        // trimmed, so "  Big \t Co " becomes "Big Co".
        ShadowBuild.setManufacturer("  Big \t Co ");
        ShadowBuild.setModel("X\n 1");
        assertEquals("Big Co", DeviceInfo.getManufacturer());
        assertEquals("X 1", DeviceInfo.getModel());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getDeviceIdentifier is expected to return the active network's type name, so that name
        // is set on the NetworkInfo directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(manager).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", DeviceInfo.getDeviceIdentifier(app));
        // the service name of getActiveNetworkType is hidden: no manager
        assertEquals(-1, DeviceInfo.getActiveNetworkType(app));
        // With no active network the identifier is the empty string rather than null.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("", DeviceInfo.getDeviceIdentifier(app));
    }

    @Test
    public void hashesHexAndIdentifiers() {
        // the digest name is hidden: the input's own bytes come back in hex
        assertEquals("61ff", DeviceInfo.hashHex(new byte[]{0x61, (byte) 0xff}));
        // hashString is expected to hex its string's bytes the same way: "ab" is 0x61 0x62, which
        // gives "6162".
        assertEquals("6162", DeviceInfo.hashString("ab"));
        assertTrue(DeviceInfo.isHexString("a9"));
        // An empty string counts as hex, but an odd length does not, so "abc" fails even though
        // each of its characters is a hex digit.
        assertTrue(DeviceInfo.isHexString(""));
        assertFalse(DeviceInfo.isHexString("ag"));
        assertFalse(DeviceInfo.isHexString("abc"));
        // both keys are hidden, so the secure id (its setting name hidden too) overwrites the adid
        assertEquals(Collections.singletonMap("", ""), DeviceInfo.getIdentifierMap());
    }
}
