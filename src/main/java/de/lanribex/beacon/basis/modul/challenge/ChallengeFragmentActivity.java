/*
 * Hosts the challenge module's submodules behind a navigation drawer. onCreate fetches the
 * ChallengeModule, resolves each submodule ref plus "Factory" to a module for the drawer list and,
 * on a fresh start, shows the third entry. Drawer entry 0 leaves the activity with a startPage
 * flag in the result. Other entries replace content_frame with a new fragment tagged with the
 * module id, which is the tag isModuleActive looks for.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.ItemArrayAdapter;
import de.lanribex.beacon.basis.modul.ModuleInterface;

import java.util.List;
import java.util.Vector;

public class ChallengeFragmentActivity extends AbstractBeaconActivity {
    /**
     * Sent to the caller in finish. It is set by drawer entry 0 and cleared by the back button.
     */
    private boolean changeToStartPage = false;

    @Override
    protected void initClickListener() {

    }

    @Override
    public final void finish() {
        // The result is always RESULT_OK, and only the startPage extra tells the caller where to
        // go.
        Intent intent = new Intent();
        intent.putExtra("startPage", changeToStartPage);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void initUI() {

    }

    @Override
    public boolean isModuleActive(String id) {
        // changeFragmentTo tags the shown submodule with its id.
        return getSupportFragmentManager().findFragmentByTag(id) != null;
    }

    // Titel der Fragmente
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    // Submodule Liste
    List<ModuleInterface> items = new Vector<ModuleInterface>();
    // Navigations Drawer
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ChallengeModule module = (ChallengeModule) BeaconCMSApp
                .getInstance()
                .getModule(
                        "de.lanribex.beacon.basis.modul.challenge"
                                + ".ChallengeFactory");
        // Example: a ref "foo.Bar" is looked up as module "foo.BarFactory". Order in items is the
        // drawer order.
        for (String id : module.getSubModules()) {
            items.add(BeaconCMSApp.getInstance().getModule(id + "Factory"));
        }

        // Both titles start as the activity title. The drawer callbacks switch the action bar
        // between them.
        mTitle = mDrawerTitle = getTitle();

        // instance Navigation Drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        // setting the nav drawer list adapter
        ItemArrayAdapter adapter = new ItemArrayAdapter(
                getApplicationContext(), items);
        mDrawerList.setAdapter(adapter);

        mDrawerLayout.setDrawerShadow(null, Gravity.START);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // listener of navigation drawer
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(
                mDrawerLayout));

        // The anonymous subclass updates the action bar title on open and close and calls
        // invalidateOptionsMenu to rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* Icon */
                R.string.drawer_open, /* "open drawer" description for
                                         accessibility */
                R.string.drawer_close /* "close drawer" description for
                                         accessibility */
        ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Needs at least three submodules, or get(2) throws IndexOutOfBoundsException. On
        // recreation it is skipped, because the fragment manager restores the shown fragment.
        if (savedInstanceState == null) {
            // on first start display the view of the third nav item
            changeFragmentTo(items.get(2).getId());
        }

    }

    @Override
    protected void switchIsMenuSwipeEnabled() {

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume taps on the home icon so they open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after state restore so the drawer indicator matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public final void setTitle(CharSequence title) {
        // mTitle is stored for onDrawerClosed, but the action bar here always shows the fixed text
        // "Herausforderung".
        mTitle = title;
        getActionBar().setTitle("Herausforderung");
    }

    /**
     * Slide Menu click listener
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        private final DrawerLayout drawerLayout;

        public DrawerItemClickListener(DrawerLayout layout) {
            drawerLayout = layout;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, final View view,
                                      int position, final long id) {
            // position indexes items in the same order the adapter shows them.
            final ModuleInterface mi = items.get(position);

            // Entry 0 is not shown as a fragment. It returns to the start page through finish.
            if (position == 0) {
                changeToStartPage = true;
                finish();
            } else {
                changeFragmentTo(mi.getId());
            }

            drawerLayout.closeDrawers();
        }
    }

    @Override
    public final void changeFragmentTo(String moduleName) {
        final int id = R.id.content_frame;
        ModuleInterface mi;

        try {
            mi = BeaconCMSApp.getInstance().getModule(moduleName);
            // getFragment supplies a class that newInstance instantiates. If that fails, the stack
            // trace is printed and the shown fragment stays.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(id, mi.getFragment().newInstance(),
                            mi.getId().toString()).commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onBackPressed() {
        // Back means leaving without going to the start page, even after an earlier drawer tap set
        // the flag.
        changeToStartPage = false;
        super.onBackPressed();
    }
}
