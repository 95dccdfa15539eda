/*
 * Shows a module's tooltip as a swipeable pager with one image page per path, mirrored by action
 * bar tabs. onCreateView resolves the tooltip in order: the one passed in, else the first in
 * ToolTipResultHandler.tList whose module ref equals the module id ignoring case, else an empty
 * one. The module id is saved in onSaveInstanceState and read back in onCreateView, so a
 * re-created fragment finds its tooltip again. onPageSelected keeps the selected tab in step with
 * the page, and onDetach drops the pages and tabs.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import de.lanribex.beacon.basis.R;

public class ToolTipFragment extends Fragment implements ActionBar.TabListener
{
    private String moduleId;
    private ToolTip toolTip;
    private ActionBar actionBar;
    private ToolTipPagerAdapter mAdapter;
    private ViewPager viewPager;

    public ToolTipFragment(String moduleId, ToolTip tooltip)
    {
        this.moduleId = moduleId;
        this.toolTip = tooltip;
    }

    /**
     * For the module's creation by reflection and the framework's re-creation: onCreateView shows
     * the tooltip of the module id, the tooltip module's own or the saved one. Without one the
     * pager stays empty.
     */
    public ToolTipFragment()
    {
        this(ToolTipFactory.getModuleType(), null);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(ToolTipDummyPageFragment.ARG_MODULE_ID, moduleId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_audio_guide_tooltip, container, false);
        // The saved id replaces the one the constructor set, which after re-creation is the
        // factory's type.
        if (savedInstanceState != null)
        {
            moduleId = savedInstanceState.getString(ToolTipDummyPageFragment.ARG_MODULE_ID);
        }
        // The first tooltip for the module, as the activity picks it.
        for (ToolTip t : ToolTipResultHandler.tList)
        {
            if (toolTip == null && t.getModulRef().equalsIgnoreCase(moduleId))
            {
                toolTip = t;
            }
        }
        // An empty ToolTip gives the adapter zero pages and adds no tabs.
        if (toolTip == null)
        {
            toolTip = new ToolTip(moduleId);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.pager_audio_guide_tooltip);
        actionBar = getActivity().getActionBar();
        // The pages are the tooltip's image paths, and each page's arguments carry moduleId.
        mAdapter = new ToolTipPagerAdapter(getFragmentManager(), toolTip.getiList(), moduleId);
        viewPager.setAdapter(mAdapter);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // There is one tab per image path, labelled with the path itself, so tab index i matches
        // page index i.
        for (String s : toolTip.getiList())
        {
            // Adding new tab to the ActionBar
            actionBar.addTab(actionBar.newTab().setText(s).setTabListener(this));
        }
        PagerTitleStrip strip = (PagerTitleStrip) rootView.findViewById(R.id.pager_title_strip_tooltip);
        strip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Swiping to page 2 selects tab 2. Selecting a tab does not move the pager, since
                // the tab callbacks are empty.
                actionBar.setSelectedNavigationItem(position);

            }
        });

        return rootView;
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        // The tabs were added to the activity's action bar, so they are removed here or they would
        // stay after the fragment leaves.
        viewPager.removeAllViews();
        // Removing all the Tabs
        actionBar.removeAllTabs();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

}
