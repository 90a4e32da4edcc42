/*
 * Tests the reusable list pieces on a bare Activity. A SnappyRecyclerView subclass records its
 * snap scrolls instead of animating them. AddonMapsAdapter is checked for its sticky headers and
 * its ad rows. ListAdapter, the type bar's adapter, is checked for labels, exclusive selection,
 * Picasso loads and filtering. Several row adapters are checked for rebinding a recycled holder.
 * show() is the shared fixture: it puts a list on a horizontal LinearLayoutManager, makes it the
 * activity's content and idles the main looper, so children are laid out before a test reads them.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.texturecommons.DescriptionItem;
import com.dradevik.textures.pack.texturecommons.ListAdapter;
import com.dradevik.textures.pack.texturecommons.ListTouchListener;
import com.dradevik.textures.pack.texturecommons.Textures;
import com.dradevik.textures.pack.texturecommons.TypeModel;
import com.dradevik.textures.pack.texturecommons.WrappedUser;
import com.dradevik.textures.pack.texturefragments.adapters.AddonDetailsAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.AddonHelpAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.AddonMapsAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.ModListAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.TextureAddonListAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.TextureMapListAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.TexturesListAdapter;
import com.dradevik.textures.pack.utils.SnappyRecyclerView;
import com.pridavan.me.AdObject;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list parts: the snapping row, the sticky-header adapter and the type bar's adapter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Rebuilt before each test. It gives the adapters their context and gives the lists a window
     * to be laid out in.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the same list it was given, so callers can cast it back to its own subclass, as the
     * snapping tests do with SnappingRow.
     */
    private RecyclerView show(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling runs the pending layout pass. Without it, getChildAt and findViewByPosition would
        // find no children.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** {@code count} tiles of 200 px. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> tiles(int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View tile = new View(parent.getContext());
                // Fixed 200-px-wide tiles make the edges predictable: after scrollBy(150, 0), tile
                // 0 spans -150 to 50, tile 1 spans 50 to 250 and tile 2 spans 250 to 450.
                tile.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(tile) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }

    /** Records the scrolls the row asks for instead of animating them. */
    static class SnappingRow extends SnappyRecyclerView {
        /**
         * Every dx handed to smoothScrollBy, in call order; the last entry is the snap under test.
         */
        final List<Integer> scrolls = new ArrayList<>();

        SnappingRow(Activity activity) {
            super(activity);
        }

        @Override
        public void smoothScrollBy(int dx, int dy) {
            // Recording without calling super leaves the real offset unchanged, so every fling and
            // idle call in a test is measured against the same layout.
            scrolls.add(dx);
        }

        /** Where the centre of a tile lands once the last asked scroll is done. */
        int centreAfterScroll(int position) {
            View tile = getLayoutManager().findViewByPosition(position);
            // Works out the tile's current centre minus the last requested dx. For tile 0 (centre
            // -50) and a screen centre c, the snap must have asked for dx = -50 - c.
            return (tile.getLeft() + tile.getRight()) / 2 - scrolls.get(scrolls.size() - 1);
        }
    }

    @Test
    public void theSnappingRowCentresTheTileAFlingOrAStopPointsAt() {
        // Half the system display width: the spot every snap must bring a tile centre to.
        int centre = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        SnappingRow row = (SnappingRow) show(new SnappingRow(activity), tiles(10));
        row.scrollBy(150, 0); // tile 0 mostly gone, tile 1 across the centre, tile 2 peeking in

        row.fling(100, 0); // slow: the last tile in view starts right of the centre, so the first comes back
        assertEquals(centre, row.centreAfterScroll(0));
        row.fling(2_000, 0); // fast to the right: the last tile in view
        assertEquals(centre, row.centreAfterScroll(2));
        // Calling the idle callback directly stands in for a drag that stops. Because the recorded
        // flings never moved the row, it must snap back to tile 0.
        row.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(centre, row.centreAfterScroll(0));
    }

    @Test
    public void theSnappingRowLeavesAnEmptyListAlone() {
        SnappingRow row = (SnappingRow) show(new SnappingRow(activity), tiles(0));
        row.fling(2_000, 0);
        row.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // With no tiles, neither a fling nor the idle callback may ask for any scroll.
        assertTrue(row.scrolls.isEmpty());
    }

    private static AddonObject addon(String type) {
        // Only the name and type vary: the name is the type plus " one", and every other argument
        // is zero or empty.
        return new AddonObject(0, type + " one", type, 0, "0", new ArrayList<String>(), "", new ArrayList<Textures>(), "");
    }

    @Test
    public void theStickyHeaderAdapterGroupsByTypeAndShowsAdsByCategory() {
        List<Object> items = new ArrayList<>();
        items.add(addon("Addon"));
        items.add(addon("Addon"));
        items.add(addon("Map"));
        // An AdObject in the same list makes this position an ad row among the add-on rows.
        items.add(new AdObject("com.example.alpha", "Alpha Maps", "file:///android_asset/images/type3.jpg", "1"));
        // The " Guide" suffix is appended to the type in the header text, which is why the header
        // for the Map entry reads "Map Guide".
        AddonMapsAdapter adapter = new AddonMapsAdapter(items, activity, " Guide");
        FrameLayout parent = new FrameLayout(activity);

        long[] headers = new long[4];
        for (int i = 0; i < 4; i++) {
            headers[i] = adapter.getHeaderId(i);
        }
        // Equal ids put both Addon entries under one header, while the Map entry and the ad each
        // start a header of their own.
        assertEquals("[65, 65, 77, 49]", java.util.Arrays.toString(headers));
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(header, 2);
        assertEquals("Map Guide", ((TextView) header.itemView).getText().toString());

        // View type 1 marks an ad row; add-on rows are created with view type 0 in the rebinding
        // test below.
        assertEquals(1, adapter.getItemViewType(3));
        RecyclerView.ViewHolder ad = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(ad, 3);
        // The ad row shows the ad's title in the same name view that add-on rows use.
        assertEquals("Alpha Maps", ((TextView) ad.itemView.findViewById(R.id.tv_addon_name_mm)).getText().toString());
    }

    @Test
    public void theTypeBarNamesItsTypesSelectsExactlyTheTappedOneAndFilters() {
        ArrayList<WrappedUser> types = new ArrayList<>();
        String[] names = {"All", "Map", "Texture"};
        for (int i = 0; i < names.length; i++) {
            // Each TypeModel gets its list index as its id, so tapping position 2 is expected to
            // report 2.
            types.add(new WrappedUser(new TypeModel(names[i], i)));
        }
        List<Uri> loaded = new ArrayList<>();
        // The transformer records the URI of every image Picasso is asked to load and passes the
        // request on unchanged. It is installed as the singleton before the adapter binds any row.
        Picasso.setSingletonInstance(new Picasso.Builder(activity).requestTransformer(request -> {
            loaded.add(request.uri);
            return request;
        }).build());
        List<Integer> tapped = new ArrayList<>();
        ListAdapter adapter = new ListAdapter(activity, new ListTouchListener() {
            @Override
            public void onClick(int userId, View view) {
                tapped.add(userId);
            }

            @Override
            public void onSelect(int userId) {
            }
        }, types);
        RecyclerView bar = show(new RecyclerView(activity), adapter);

        assertEquals("All", ((TextView) bar.getChildAt(0).findViewById(R.id.tv_type_name)).getText().toString());
        // The type "Map" is labelled "Maps", so the bar's labels are not the raw type names.
        assertEquals("Maps", ((TextView) bar.getChildAt(1).findViewById(R.id.tv_type_name)).getText().toString());
        bar.getChildAt(2).performClick();
        // Tapping the same row twice must report both taps and leave the row selected rather than
        // toggle it off.
        bar.getChildAt(2).performClick();
        // Clicks can post work, so the looper is idled before the listener calls and the selection
        // flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2, 2), tapped);
        // Selection is exclusive: only the tapped type is marked, both in the model and in the
        // row's overlay view.
        assertTrue(!types.get(0).isSelected() && !types.get(1).isSelected() && types.get(2).isSelected());
        assertTrue(bar.getChildAt(2).findViewById(R.id.view_overlay_type).isSelected());

        // "MA" is matched regardless of case. Of "All", "Map" and "Texture" only "Map" contains
        // it, so one item is left.
        adapter.setFilter("MA");
        assertEquals(1, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maps", ((TextView) bar.getChildAt(0).findViewById(R.id.tv_type_name)).getText().toString());
        // The single remaining row rebinds to the Map type's picture, whose last path segment is
        // type1.jpg.
        assertEquals("type1.jpg", loaded.get(loaded.size() - 1).getLastPathSegment());

        // With a null listener and a null list, setFilter must not fail and must leave zero items.
        ListAdapter empty = new ListAdapter(activity, null, null);
        empty.setFilter("a");
        assertEquals(0, empty.getItemCount());
    }

    private static DescriptionItem guideLine(String desc, String imagePath) {
        Parcel parcel = Parcel.obtain();
        // The CREATOR reads the fields back in the order they are written here, description first
        // and image path second.
        parcel.writeString(desc);
        parcel.writeString(imagePath);
        // Rewinds the parcel so createFromParcel reads from the first string.
        parcel.setDataPosition(0);
        return DescriptionItem.CREATOR.createFromParcel(parcel);
    }

    /** Binds one holder to the first item, which lacks a name, text or picture, then to the second. */
    private void assertRecycledRowShowsAll(RecyclerView.Adapter adapter, int viewType, int... ids) {
        // The holder is created directly with a detached FrameLayout as its parent, not through a
        // RecyclerView.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), viewType);
        adapter.onBindViewHolder(holder, 0);
        // Rebinding the same holder to item 1 after item 0 checks that views hidden for the bare
        // first item are shown again.
        adapter.onBindViewHolder(holder, 1);
        for (int id : ids) {
            assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aRecycledRowShowsTheNameTextAndPictureOfItsNewItem() {
        String picture = "file:///android_asset/images/type0.jpg";
        // In each pair below, the first item fills its missing fields with "0" or null, and the
        // second has real text and a picture.
        assertRecycledRowShowsAll(new AddonDetailsAdapter(Arrays.asList(guideLine("0", "0"), guideLine("Step", picture)), activity, ""),
                0, R.id.tv_desc_mm, R.id.img_desc_preview_mm);
        assertRecycledRowShowsAll(new ModListAdapter(Arrays.asList(new AddonDescObject("0", "0", "Mod"), new AddonDescObject("Step", picture, "Mod")), activity, ""),
                0, R.id.tv_desc_mm, R.id.img_desc_preview_mm);
        assertRecycledRowShowsAll(new AddonHelpAdapter(Arrays.asList(new AddonDescObject(null, "0", "Addon"), new AddonDescObject("Step", picture, "Addon")), activity, "Addon", 1),
                0, R.id.tv_help_name_mm, R.id.img_addon_help_mm);
        assertRecycledRowShowsAll(new TexturesListAdapter(Arrays.asList(new Textures(null, "#202020"), new Textures("Stone", "#202020")), activity),
                0, R.id.tv_texture_name);

        List<Object> addons = Arrays.asList(new AddonObject(0, null, "Map", 0, "0", new ArrayList<String>(), "", new ArrayList<Textures>(), ""),
                new AddonObject(1, "Map one", "Map", R.drawable.thumb_map, "0", new ArrayList<String>(), "", new ArrayList<Textures>(), ""));
        List<Object> ads = Arrays.asList(new AdObject("com.example.alpha", null, picture, "1"), new AdObject("com.example.beta", "Beta Maps", picture, "1"));
        // TextureMapListAdapter uses view type 0 for add-on rows, checked by name and image, and
        // view type 1 for ad rows, checked by title.
        assertRecycledRowShowsAll(new TextureMapListAdapter(activity, addons, null), 0, R.id.tv_addon_name_mm, R.id.img_addon_image_mm);
        assertRecycledRowShowsAll(new TextureMapListAdapter(activity, ads, null), 1, R.id.txt_title);
        assertRecycledRowShowsAll(new TextureAddonListAdapter(activity, addons, null), 0, R.id.img_addon_image_mm);
        assertRecycledRowShowsAll(new AddonMapsAdapter(addons, activity, " Guide"), 0, R.id.img_addon_image_mm);
    }
}
