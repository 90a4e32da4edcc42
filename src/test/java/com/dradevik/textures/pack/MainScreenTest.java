/*
 * Runs MainScreen at a fixed 360x900 dp size and checks its name list against the bundled maps
 * JSON asset. The checks cover filtering by the type bar and the subtype spinner, a saved ad row,
 * the interstitial on repeated taps, favourites kept in default shared preferences, and the drawer
 * and options menu. The same file also checks TextureInstructionsActivity. open() builds a fresh
 * screen, namesOfType reads the expected names straight from the asset, shownNames reads what the
 * rows show, and shows() polls until the two match.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradevik.textures.pack.ui.MainScreen;
import com.dradevik.textures.pack.ui.SlidingActivity;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;
import com.dradevik.textures.pack.ui.TextureInstructionsActivity;
import com.dradevik.textures.pack.utils.JsonUtils;
import com.pridavan.me.AdHelper;
import com.pridavan.me.AdObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainScreen: the type bar, the list, favourites, the drawer and the menu, and the guide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MainScreenTest {
    /**
     * Kept so tests can replay lifecycle steps, such as returning from the details screen.
     */
    private ActivityController<MainScreen> controller;
    private MainScreen main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainScreen.class).setup();
        main = controller.get();
        // open() reassigns all three fields. Calling it a second time, as the favourites test
        // does, gives a new screen that reads what the first one saved.
        list = main.findViewById(R.id.rv_list);
    }

    static List<String> namesOfType(String type) throws Exception {
        // The expected names come from the same asset file, in file order. Since List.equals also
        // compares order, the list's order is checked as well.
        JSONArray data = new JSONArray(JsonUtils.getJsonObjectList("jsonfiles/texture_MapsList.json", RuntimeEnvironment.getApplication()));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.getJSONObject(i);
            if (entry.getString("type").equals(type)) {
                names.add(entry.getString("name"));
            }
        }
        return names;
    }

    static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_addon_name_mm);
            // Rows without the name view, such as ad rows, and rows with empty text are skipped,
            // so only named entries are compared.
            if (name != null && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private boolean shows(List<String> names) throws InterruptedException {
        // Rows are filled on later looper passes, so equality is polled for up to ten seconds.
        return TestUtil.idleMainLooperUntil(() -> shownNames(list).equals(names), 10_000);
    }

    @Test
    public void listsTheTextureEntriesByName() throws Exception {
        open();
        // With no tap at all, the list shows the Texture entries.
        assertTrue(shows(namesOfType("Texture")));
    }

    @Test
    public void theTypeBarFiltersByTypeWithASubtypeSpinnerOnlyForSeveralSubtypes() throws Exception {
        open();
        View spinnerRow = main.findViewById(R.id.ly_sp_subtype);
        TestUtil.tapRow(main.findViewById(R.id.rv_types), R.id.tv_type_name, "Addons");
        assertTrue(shows(Arrays.asList("Farm Animals", "Guard Dogs")));
        // Addons has several subtypes, so the spinner row is shown and the title changes to
        // "Addons:".
        assertEquals(View.VISIBLE, spinnerRow.getVisibility());
        assertEquals("Addons:", ((TextView) main.findViewById(R.id.tv_title_type)).getText().toString());

        Spinner spinner = main.findViewById(R.id.sp_subtype);
        assertEquals("Tools", spinner.getAdapter().getItem(1));
        // Selecting the spinner item "Tools" narrows the Addons entries down to one.
        spinner.setSelection(1);
        assertTrue(shows(Collections.singletonList("More Tools")));

        TestUtil.tapRow(main.findViewById(R.id.rv_types), R.id.tv_type_name, "Maps");
        assertTrue(shows(namesOfType("Map")));
        // Maps gets no spinner: its row goes back to GONE.
        assertEquals(View.GONE, spinnerRow.getVisibility());
    }

    @Test
    public void aSavedCrossPromotionGoesInAtRowThreeAndItsButtonOpensTheStore() throws Exception {
        ArrayList<AdObject> ads = new ArrayList<>();
        ads.add(new AdObject("com.example.alpha", "Alpha Maps", "file:///android_asset/images/type3.jpg", "1", "More maps"));
        // The ad is saved through AdHelper before open(), so the screen finds it when it starts.
        AdHelper.getInstance().saveAdsList(RuntimeEnvironment.getApplication(), ads);
        open();
        assertTrue(shows(namesOfType("Texture")));

        // The ad sits at adapter position 2, the third row, between the Texture entries.
        View adRow = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Alpha Maps", ((TextView) adRow.findViewById(R.id.txt_title)).getText().toString());
        adRow.findViewById(R.id.btn_ad_install).performClick();
        // The install button opens the store page of the ad's package.
        assertEquals("market://details?id=com.example.alpha", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void everySecondTapGoesThroughTheInterstitial() throws Exception {
        TestUtil.grantStorage();
        open();
        TestUtil.tapRow(list, R.id.tv_addon_name_mm, "Pastel Blocks");
        TestUtil.startNext(main, TextureDetailsActivity.class);
        // Back from the details screen.
        controller.pause().stop().restart().resume();

        // After coming back, the interstitial is loaded again. The second tap uses it up and
        // starts nothing at once; the details screen is started only after the looper has run a
        // little.
        assertTrue(TextureApplication.manager.isAdLoaded());
        TestUtil.tapRow(list, R.id.tv_addon_name_mm, "Pastel Blocks");
        assertFalse(TextureApplication.manager.isAdLoaded());
        assertNull(shadowOf(main).getNextStartedActivity());
        TestUtil.idleMainLooperUntil(() -> false, 100);
        TestUtil.startNext(main, TextureDetailsActivity.class);
    }

    @Test
    public void favouritesAreKeptAcrossARestartAndTheFavouriteTabListsExactlyThem() throws Exception {
        open();
        assertTrue(shows(namesOfType("Texture")));
        list.getChildAt(1).findViewById(R.id.img_addon_fav).performClick();
        // The tapped second row's entry is saved under "fav" as a bracketed id list, here "[1]".
        assertEquals("[1]", PreferenceManager.getDefaultSharedPreferences(main).getString("fav", ""));

        open();
        RecyclerView types = main.findViewById(R.id.rv_types);
        TestUtil.idleMainLooperUntil(() -> types.getChildCount() > 0, 10_000);
        // Favourites is at position 3 of the type bar, so it is scrolled into view before its row
        // is tapped.
        types.scrollToPosition(3);
        TestUtil.tapRow(types, R.id.tv_type_name, "Favourites");
        assertTrue(shows(Collections.singletonList("Pastel Blocks")));
        // The restarted screen marks the saved entry as a favourite.
        assertTrue(list.getChildAt(0).findViewById(R.id.img_addon_fav).isSelected());

        list.getChildAt(0).findViewById(R.id.img_addon_fav).performClick();
        // Un-favouriting from the Favourites tab removes the row at once and leaves "fav" as an
        // empty string. The default "x" tells an empty value apart from a missing key.
        assertTrue(shows(Collections.emptyList()));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("fav", "x"));
    }

    @Test
    public void theDrawerAndTheMenuOpenTheGuideTheStoreTheRatingAndTheTutorial() throws Exception {
        open();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        drawer.performIdentifierAction(R.id.nav_guide, 0);
        TestUtil.startNext(main, TextureInstructionsActivity.class);
        drawer.performIdentifierAction(R.id.nav_more_apps, 0);
        // More apps opens a store search by publisher.
        assertEquals("market://search?q=pub:Example+Publisher", shadowOf(main).getNextStartedActivity().getDataString());
        drawer.performIdentifierAction(R.id.nav_tutorial, 0);
        TestUtil.startNext(main, SlidingActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_guide);
        TestUtil.startNext(main, TextureInstructionsActivity.class);

        drawer.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // Rating opens the store page of this package and stores "rating" as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rating", true));

        TestUtil.goOffline();
        drawer.performIdentifierAction(R.id.nav_rate, 0);
        // Offline, rate starts nothing and shows a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theGuideScreenShowsItsThreeGuidesAndUpClosesIt() {
        TextureInstructionsActivity guide = Robolectric.buildActivity(TextureInstructionsActivity.class).setup().get();

        assertEquals("Guide", ((TextView) guide.findViewById(R.id.addon_toolbar_title)).getText().toString());
        // The guide screen shows the same three lists as the slides' guide page, with three, two
        // and one items.
        assertEquals(3, ((RecyclerView) guide.findViewById(R.id.rv_slide_addon_m)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) guide.findViewById(R.id.rv_slide_texture_m)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) guide.findViewById(R.id.rv_slide_map_m)).getAdapter().getItemCount());
        shadowOf(guide).clickMenuItem(android.R.id.home);
        // The home (up) menu item finishes the guide screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aClosedGuideScreenCanBeFreed() throws Exception {
        assertTrue(TestUtil.isFreedOnceClosed(() -> Robolectric.buildActivity(TextureInstructionsActivity.class).setup()));
    }
}
