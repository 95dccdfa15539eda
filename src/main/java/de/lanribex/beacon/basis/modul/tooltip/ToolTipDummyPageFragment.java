package de.lanribex.beacon.basis.modul.tooltip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

/* 
 * 
 Das ist nur ein Dummy bzw. Änderbar
 */
public class ToolTipDummyPageFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Argument keys that ToolTipPagerAdapter fills in for each page.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_IMAGE_PATH = "image_path";
    public static final String ARG_LAST_TOOL_TIP = "last_tooltip";
    public static final String ARG_MODULE_ID = "module_id";
    
    TextView tvNumber;
    ImageView ivToolTip;
    RelativeLayout rlBackground;
    Button btnFinish;
    int size;
    
    /**
     * size is the total page count. The last page is detected by ARG_LAST_TOOL_TIP, which also
     * reaches a page that the framework re-creates.
     */
    public ToolTipDummyPageFragment(int size) {
		this.size = size;
	}

    /**
     * The framework re-creates a page with this constructor; its arguments are restored with it.
     */
    public ToolTipDummyPageFragment() {
	}
    
	@Override
	public final void onClick(View v)
	{
		// Only works if the dialog was shown under the tag "t_dialog"; otherwise nothing is
		// dismissed.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("t_dialog");
		if (fragment != null) {
			((DialogFragment)fragment).dismiss();
		}
	}
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_audio_tooltip_one, container, false);
        tvNumber = (TextView) rootView.findViewById(R.id.tv_audioguide_tooltip_number);
        ivToolTip = (ImageView) rootView.findViewById(R.id.iv_tool_tip_dummy);
        ivToolTip.setImageBitmap(Helper.getInstance(getActivity()).getBitmapFromAsset(getArguments().getString(ARG_IMAGE_PATH)));
        int num = getArguments().getInt(ARG_SECTION_NUMBER);
        btnFinish = (Button) rootView.findViewById(R.id.btn_audioguid_tooltip_finish);
        // Only the last page (page 3 of 3 images) shows the finish button. Other pages drop the
        // listener and keep the button's space while hiding it.
        if (getArguments().getInt(ARG_LAST_TOOL_TIP) == 1) {
        	btnFinish.setOnClickListener(this);
        	btnFinish.setVisibility(View.VISIBLE);
		}else{
			btnFinish.setOnClickListener(null);
			btnFinish.setVisibility(View.INVISIBLE);
		}
        tvNumber.setText("" + num);

        return rootView;
    }
}
