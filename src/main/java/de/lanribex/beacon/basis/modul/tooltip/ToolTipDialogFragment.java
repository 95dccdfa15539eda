package de.lanribex.beacon.basis.modul.tooltip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.utils.Helper;

/**
 * Full-screen dialog that pages through one tooltip's images and then opens the module's own
 * screen when it is dismissed.
 */
public class ToolTipDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
{
	private ModuleInterface module;
	private ToolTip toolTip;
	// Adapter für Pager
	private ToolTipPagerAdapter mAdapter;
	private ViewPager viewPager;
	
	public ToolTipDialogFragment(ToolTip tootip, ModuleInterface module)
	{this.toolTip = tootip;this.module = module;}

	/**
	 * The framework re-creates the dialog with this constructor; onCreate then finds the module
	 * and its tooltip again by the saved module id.
	 */
	public ToolTipDialogFragment()
	{this(null, null);}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		Helper.getInstance(getActivity()).message("Cancel", Toast.LENGTH_SHORT);	
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			module = BeaconCMSApp.getInstance().getModule(savedInstanceState.getString(ToolTipDummyPageFragment.ARG_MODULE_ID));
			// The first tooltip for the module, as the activity picks it.
			for (ToolTip t : ToolTipResultHandler.tList)
			{
				if (toolTip == null && module.getId().equalsIgnoreCase(t.getModulRef()))
				{
					toolTip = t;
				}
			}
		}
        // Black theme without a title bar, so the pager fills the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(ToolTipDummyPageFragment.ARG_MODULE_ID, module.getId());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ return inflater.inflate(R.layout.fragment_audio_guide_tooltip, container, false);}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// The tooltip is already marked as started, so the activity now opens the module itself.
		// A dialog closed because its activity goes away (rotation) is detached by now; its
		// re-created copy opens the module once the user closes it.
		if (getActivity() != null)
		{
			((AbstractBeaconActivity) getActivity()).changeFragmentTo(module.getId());
		}
		super.onDismiss(dialog);
		viewPager.removeAllViews();
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.pager_audio_guide_tooltip);
		// Pages live inside this dialog, so they use the child fragment manager.
		mAdapter = new ToolTipPagerAdapter(getChildFragmentManager(), toolTip.getiList(), module.getId());
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}
}
