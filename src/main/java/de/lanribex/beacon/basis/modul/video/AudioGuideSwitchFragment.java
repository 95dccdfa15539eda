/*
 * Builds a page of switch buttons for one beacon action. The constructor reads a background image
 * and a title from the header resource set of the current config. onCreateView then adds one row
 * per (index, label) pair, wires a listener that reports the pair and the page title to the
 * callback, and marks the row with a video, audio or image icon taken from the resource set at
 * that index. The background bitmap is loaded from the internal "current/" folder, and
 * onViewCreated moves accessibility focus to the title and announces it.
 */
package de.lanribex.beacon.basis.modul.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;
import java.util.Vector;

/**
 * Klasse zur Darstellung von Switch-Buttons im Proxiable Video
 */
public class AudioGuideSwitchFragment extends Fragment {

	/**
	 * Pairs of (index into buttonResourceSets, button label); the same index is what the callback
	 * receives.
	 */
	private List<Pair<Integer, String>> buttons = new Vector<Pair<Integer, String>>();
	private AudioGuideSwitchButtonCallback btnCallback;
	private TextView tvTitle;
	private List<ResourceSetConfig> buttonResourceSets;
	private ResourceItem title;
	private ProximityAction action;
	private String beaconIdent;
	private BeaconConfig conf;
	private ResourceItem bgImage;
	

	/**
	 * For the framework when it re-creates the fragment. The instance is retained, so a rotation
	 * keeps it with its buttons; one re-created after the process ended has none.
	 */
	public AudioGuideSwitchFragment() {
		setRetainInstance(true);
	}

	/**
	 * Resources are read from selectHeader only when docConf and the current config are both non-null.
	 */
	public AudioGuideSwitchFragment(
			List<Pair<Integer, String>> buttons, DocumentConfig docConf,
			ResourceSetConfig selectHeader, AudioGuideSwitchButtonCallback btnCallback, 
			List<ResourceSetConfig> buttonResourceSets, ProximityAction action, String beaconIdent) {
		this();
		this.btnCallback = btnCallback;
		this.buttonResourceSets = buttonResourceSets;
		this.action = action;
		this.beaconIdent = beaconIdent;

		conf = BeaconCMSApp.getInstance().getCurrentConfig();
		int langId = BeaconCMSApp.getInstance().getCurLangId();
		
		// selectHeader itself is not checked, so it must be non-null whenever both of these are.
		if (docConf != null && conf != null) {
			for (Integer i : selectHeader.getResources()) {
				ResourceConfig resrC = conf.getResource(i);
				if (resrC.getResType() == RessourceType.IMAGE) {
					// A resource with several items is treated as one item per language: with
					// three items and langId 1, item 1 is used; with a single item, item 0 is used
					// for every language.
					if (resrC.getItems().size() > 1)
						bgImage = resrC.getItems().get(langId);
					else {
						// Only the single-item image is flagged as an internal file before use;
						// the per-language branch leaves that flag as it is.
						resrC.getItems().get(0)
								.setInternalFile(true);
						bgImage = resrC
								.getItems().get(0);
					}
				}
				// If the header holds several IMAGE or TEXT resources, the last one in the list
				// wins, since each match overwrites the field.
				if (resrC.getResType() == RessourceType.TEXT) {
					if (resrC.getItems().size() > 1)
						title = resrC.getItems().get(langId);
					else {
						title = resrC.getItems()
								.get(0);
					}
				}
			}
		}

		this.buttons = buttons;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}


	private void buildContent(LinearLayout linearLayoutSwitch, TextView tvTitle) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 50, 0, 0);
		params.gravity = Gravity.CENTER_VERTICAL;

		// Zuerst den Titel setzen bzw. laden (none in a fragment re-created without its content)
		tvTitle.setText(title != null ? title.getTitle() : null);

		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());

		// Rows appear in list order; an empty list gives a page with only the title and
		// background.
		for (Pair<Integer, String> bs : buttons) {

			View newRow = inflater.inflate(R.layout.fragment_ag_switch_row,
					new LinearLayout(getActivity().getApplicationContext()),
					false);
			FrameLayout fl = (FrameLayout) newRow.findViewById(R.id.fl_ag_switch_row);
			// Getting hold of the button objects
			Button button = (Button) newRow.findViewById(R.id.btn_ag_switch_row);
			button.setText(bs.second);

			// Callback Handling with AudioguideSwitchButtonCallback
			View.OnClickListener listener = new AudioGuideSwitchButtonOnClickListener(
					bs.first, bs.second, btnCallback, this, action, 
					this.title.getTitle(), beaconIdent);
			// One listener serves both the frame and the button, so a tap anywhere on the row
			// fires the callback once; building it calls title.getTitle(), so title must be set
			// here.
			fl.setOnClickListener(listener);
			button.setOnClickListener(listener);
			
			// Test if there is a audio or video or image in the resources
			// first get the imageview 
			ImageView avi = (ImageView) newRow.findViewById(R.id.iv_ag_switch_row_av);
			boolean audio = false;
			boolean video = false;
			int images = 0;
			
			// Every bs.first must be a valid index into buttonResourceSets.
			for	(Integer resourceConfigId : buttonResourceSets.get(bs.first).getResources()) {
				
			    ResourceConfig resourceConfig = conf.getResource(resourceConfigId);
			    if (resourceConfig.getResType() == RessourceType.VIDEO) {
			    	
			    	avi.setContentDescription("Video");
			    	setAudioVideoGraphic(avi, R.drawable.icon_video);
			    	video = true;
			    	// A later video or audio resource overwrites the icon, so the last such
			    	// resource in the set decides which icon the row shows.
			    	continue;
			    }
			    if (resourceConfig.getResType() == RessourceType.AUDIO) {
			    	
			    	avi.setContentDescription("Audio");
			    	setAudioVideoGraphic(avi, R.drawable.icon_audio);
			    	audio = true;
			    	continue;
			    }
			    if (resourceConfig.getResType() == RessourceType.IMAGE) {

			    	++images;
			    }
			}
			
			// The image icon appears only with no audio or video and exactly two images: [IMAGE,
			// IMAGE] gets it, while [IMAGE] or three images get no icon.
			if (!(audio || video) && (images == 2 ))   {
				
				// In diesem Fall nur ein Image, dann iss aber der Hintergrund
				avi.setContentDescription("Image");
		    	setAudioVideoGraphic(avi, R.drawable.icon_image);
		    	
			}
			
			// Add the row to the switch layout
			linearLayoutSwitch.addView(newRow);
		}
	}

	
	/**
	 * Returns the header text item chosen in the constructor, or null when none was found.
	 */
	public ResourceItem getTitle() {
		
		return title;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_audioguide_switch, container, false);


        LinearLayout linearLayoutSwitch = (LinearLayout) view
                .findViewById(R.id.switchlayout);
        tvTitle = (TextView) view.findViewById(R.id.tv_ag_switch_title);
        
        // Runs before the background is loaded, so tvTitle already holds the title used in the
        // background's content description.
        buildContent(linearLayoutSwitch, tvTitle);
	
		Helper helper = Helper.getInstance(getActivity().getApplicationContext());
		String filePath = helper.getDefaultPathInternal() + "current/";

		ImageView backgroundSwitch = (ImageView) view
				.findViewById(R.id.iv_challenge_dl);
		if (bgImage != null && filePath != null) {
			Bitmap backgroundSwitchBitmap = null;
			// A decode that runs out of memory is only logged; the bitmap stays null and the
			// background view is left unchanged.
			try {
				backgroundSwitchBitmap = helper.getBitmapFromInternal(
						filePath, bgImage.getTextOrFile());
			} catch (OutOfMemoryError e) {
				Log.d("BackgroundSwitch",
						AudioGuideSwitchFragment.class.toString()
								+ " onCreateView(): backgroundSwitch: "
								+ e.getMessage());
			}

			if (backgroundSwitchBitmap != null) {
				backgroundSwitch.setImageBitmap(backgroundSwitchBitmap);
				// The page label and the title text are joined with no separator between them.
				backgroundSwitch.setContentDescription(
						getString(R.string.cd_backgroundimage) +
						": " +  
						getString(R.string.cd_ag_switch_page) +
						 tvTitle.getText());
				Log.d("BackgroundSwitch", AudioGuideSwitchFragment.class.toString()
						+ " onCreateView(): backgroundSwitch: setImageBitmap");
			} else {
				Log.d("BackgroundSwitch", AudioGuideSwitchFragment.class.toString()
						+ " onCreateView(): backgroundSwitch: backgroundSwitch == null");
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().getActionBar().show();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// TalkBack - set focus here
		tvTitle.requestFocus();
		tvTitle.announceForAccessibility(getString(R.string.cd_ag_display_new_area) + " " + tvTitle.getText());
	}
	
	private void setAudioVideoGraphic(ImageView aviImageView, int resouceId) {
		
		aviImageView.setImageResource(resouceId);
	}

}
