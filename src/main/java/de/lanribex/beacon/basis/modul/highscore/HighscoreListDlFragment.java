package de.lanribex.beacon.basis.modul.highscore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import de.lanribex.beacon.basis.R;

import java.util.List;

/**
 * 
 * Dialog mit der Highscore-Liste (gleiche Liste wie HighscoreFragment), z.B. aus dem Punkte-Screen
 *
 */
public class HighscoreListDlFragment extends DialogFragment implements OnHsAsyncCompletedListener,
		OnUserImageDownloadCompleted {

	private ListView lvHighscore;
	private ProgressBar pbLoading;

	public static HighscoreListDlFragment newInstance() {
		return new HighscoreListDlFragment();
	}

	public HighscoreListDlFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list fills the dialog; a wrapping dialog would give the list no height.
		Window window = getDialog().getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_highscore_list, container, false);
		lvHighscore = (ListView) v.findViewById(R.id.lv_dl_highscore_list);
		pbLoading = (ProgressBar) v.findViewById(R.id.pb_dl_highscore_list);
		ImageView ivExit = (ImageView) v.findViewById(R.id.iv_dl_highscore_list_exit);
		ivExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		new HighscoreLoadAsync(getActivity().getApplicationContext(), this)
				.execute(HighscoreFragment.getHighscoreUrl(getActivity()));
		return v;
	}

	/**
	 * Shows the sorted list (empty on any error); a result after the dialog closed is dropped.
	 */
	@Override
	public void onHsAsyncCompleted(List<Highscore> data) {
		View v = getView();
		if (!isAdded() || v == null) {
			return;
		}
		pbLoading.setVisibility(View.GONE);
		lvHighscore.setEmptyView(v.findViewById(R.id.tv_dl_highscore_list_empty));
		HighscoreBaseAdapter adapter = new HighscoreBaseAdapter(getActivity(), data);
		lvHighscore.setAdapter(adapter);
		for (Highscore h : data) {
			h.loadImage(adapter, this);
		}
	}

	/**
	 * The adapter is already refreshed by the image task; nothing else to do.
	 */
	@Override
	public void userImageDonwloadComplteted() {
	}
}
