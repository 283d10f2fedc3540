/*
 * Checks SdrFeedManager under Robolectric in three areas: built-in feeds built from resource
 * arrays, the filtering done when parsing a receivers CSV, and how saved feeds reload behind the
 * built-ins. The last test also covers the per-URL enabled flags kept in the "swprefs" preference
 * file. Robolectric gives each test a fresh application, so flags written in one test do not reach
 * another.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdrFeedManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the manager writes its enabled flags into, so the test can read
     * them directly.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("swprefs", Context.MODE_PRIVATE);

    @Test
    public void builtinFeedsComeFromTheLabelAndUrlArrays() {
        List<SdrFeed> feeds = SdrFeedManager.builtinFeeds(context);
        // The built-in count must equal the length of this URL array.
        String[] urls = context.getResources().getStringArray(LayoutIds.layoutSecond);
        assertEquals(urls.length, feeds.size());
        // Built-in ids are formed from the index in the array, so the first is builtin_0.
        assertEquals("builtin_0", feeds.get(0).getId());
        assertEquals("http://websdr.ewi.utwente.nl:8901/m.html", feeds.get(0).getUrl());
        assertEquals("Enschede NL", feeds.get(0).getLocation());
        // URL matching ignores letter case and surrounding spaces.
        assertTrue(SdrFeedManager.isBuiltinUrl(context, " HTTP://websdr.ewi.utwente.nl:8901/M.HTML "));
    }

    @Test
    public void receiversCsvKeepsActiveOnlineRowsAfterTheHeader() {
        List<SdrFeed> feeds = SdrFeedManager.parseCsvFeeds(
                "id,name,loc,a,b,url,status,offline\n"
                        + "r1,\"Hill, SDR\",Town,x,y,http://r1.example/,active,no\n"
                        + "r2,Down,Town,x,y,http://r2.example/,inactive,no\n"
                        + "r3,Off,Town,x,y,http://r3.example/,,yes\n"
                        + "r4,Short,Town\n"
                        + "r5,Blank,,x,y,http://r5.example/,,\n");
        // Only r1 and r5 are kept: r2 is inactive, r3 is marked offline, and r4 has too few
        // columns. A blank status and a blank offline value both count as kept.
        assertEquals(2, feeds.size());
        assertEquals("Hill, SDR", feeds.get(0).getName());
        assertEquals("r5", feeds.get(1).getId());
    }

    @Test
    public void savedFeedsReloadAfterTheBuiltinsWithFlagsWrittenOnce() {
        // Its URL equals the first built-in's, so saving it should switch its flag on by default.
        SdrFeed builtinCopy = new SdrFeed("x1", "Copy", "Here", "http://websdr.ewi.utwente.nl:8901/m.html", null, null);
        SdrFeed other = new SdrFeed("x2", "Other", "There", "http://other.example/", "active", "no");
        // This fixed id gets a default-on flag even though its URL is not a built-in one.
        SdrFeed special = new SdrFeed("f82e0c01a790", "Special", null, "http://special.example/", null, null);
        prefs.edit().putBoolean(SdrFeedManager.sdrEnabledPrefKey("http://other.example/"), true).commit();
        SdrFeedManager.saveFeeds(context, Arrays.asList(builtinCopy, other, special));

        List<SdrFeed> all = SdrFeedManager.allFeeds(context, prefs);
        // Built-ins come first and the saved feeds follow in the order they were saved.
        assertEquals(4, all.size());
        assertEquals("builtin_0", all.get(0).getId());
        assertEquals("x2", all.get(2).getId());
        // A null location survives the save and reload.
        assertEquals(null, all.get(3).getLocation());
        // The user's flag stays; new flags default on for builtin URLs and the fixed id only.
        assertTrue(prefs.getBoolean(SdrFeedManager.sdrEnabledPrefKey("http://other.example/"), false));
        assertTrue(prefs.getBoolean(SdrFeedManager.sdrEnabledPrefKey(builtinCopy.getUrl()), false));
        assertTrue(prefs.getBoolean(SdrFeedManager.sdrEnabledPrefKey("http://special.example/"), false));

        // Turning the flag off and then saving again shows that a default is written only when no
        // flag exists yet.
        prefs.edit().putBoolean(SdrFeedManager.sdrEnabledPrefKey("http://special.example/"), false).commit();
        SdrFeedManager.saveFeeds(context, Arrays.asList(special));
        assertFalse(prefs.getBoolean(SdrFeedManager.sdrEnabledPrefKey("http://special.example/"), true));
    }
}
