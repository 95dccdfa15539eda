/*
 * Turns a list of image paths into pager pages. Each index gets a new ToolTipDummyPageFragment
 * whose arguments carry its 1-based number, its image path, whether it is the last page, and the
 * module id.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ToolTipPagerAdapter extends FragmentPagerAdapter
{
    private final List<String> tList;
    private final String mID;

    public ToolTipPagerAdapter(FragmentManager fm, List<String> tList, String ID)
    {
        super(fm);
        this.tList = tList;
        this.mID = ID;
    }

    @Override
    public final int getCount()
    {
        return tList.size();
    }

    @Override
    public final Fragment getItem(int index)
    {
        Fragment fragment = new ToolTipDummyPageFragment(tList.size());
        Bundle args = new Bundle();
        // With three paths, index 0 becomes section 1 and index 2 becomes section 3, the only page
        // flagged last.
        args.putInt(ToolTipDummyPageFragment.ARG_SECTION_NUMBER, index + 1);
        args.putString(ToolTipDummyPageFragment.ARG_IMAGE_PATH, tList.get(index));
        // The flag is 1 only for the last index. ToolTipDummyPageFragment shows its finish button
        // by it.
        if (index == tList.size() - 1)
        {
            args.putInt(ToolTipDummyPageFragment.ARG_LAST_TOOL_TIP, 1);
        }
        else
        {
            args.putInt(ToolTipDummyPageFragment.ARG_LAST_TOOL_TIP, 0);
        }
        args.putString(ToolTipDummyPageFragment.ARG_MODULE_ID, mID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int i)
    {
        // Titles are 1-based like the section numbers, so index 0 reads "Tip: 1".
        return "Tip: " + (i + 1);
    }
}
