/*
 * Builds the home screen from two parallel tables: gallery screen classes and their title
 * resources. It shows the titles in a list, and a tap on row n starts the gallery class at index
 * n. The toolbar title is set after the base onCreate has installed the layout and toolbar.
 * Whether Up is shown is decided through a ParentReachability shared by every Dashboard.
 */
package tortalio.tutan.apps13;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries and opens the tapped one.
 */
public class Dashboard extends AndromoActivity {

    /**
     * GALLERIES and GALLERY_TITLES are matched by index and must have the same length, because a
     * list position indexes both.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery182056.class, Gallery182057.class, Gallery182058.class, Gallery182059.class
    };
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery182056_activity_title, R.string.Gallery182057_activity_title,
            R.string.Gallery182058_activity_title, R.string.Gallery182059_activity_title
    };

    /**
     * Being static, the reachability answer is computed once per process and reused by every later
     * Dashboard.
     */
    private static AndromoActivity.ParentReachability parentHelper = new AndromoActivity.ParentReachability();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the layout and the support action bar. Without it,
        // setToolbarTitle finds no action bar and findViewById finds no list.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's position picks the class from GALLERIES in the same order as
                // the titles.
                ActivityLauncher.launch(Dashboard.this, new Intent(Dashboard.this, GALLERIES[position]));
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        // Returning false means the base onCreate does not apply the detail overrides style.
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // findParent tries these names in order, skipping Dashboard itself and any name that does
        // not load. If none remains, Up stays hidden and the home item is passed to the
        // superclass.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
