package com.dradevik.textures.pack;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradevik.textures.pack.ui.MainScreen;
import com.dradevik.textures.pack.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
    }

    static List<String> namesOfType(MainScreen activity, String type) throws Exception {
        JSONArray data = new JSONArray(JsonUtils.getJsonObjectList("jsonfiles/texture_MapsList.json", activity));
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
            View name = list.getChildAt(i).findViewById(R.id.tv_addon_name_mm);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void listsTheTextureEntriesByName() throws Exception {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        List<String> textures = namesOfType(activity, "Texture");

        assertTrue(TestUtil.idleMainLooperUntil(() -> shownNames(list).equals(textures), 10_000));
    }
}
