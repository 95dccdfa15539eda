/*
 * Shows the player's final points, takes a name and an optional picture, and uploads the score.
 * Tapping the picture opens a small chooser dialog. A camera result arrives in onActivityResult as
 * a thumbnail that is compressed into _image. A picker result goes to a BitmapLoadTask that fills
 * the ImageView and gets this fragment as its listener for the image bytes. The submit icon builds
 * a Highscore and starts HighscorePostAsync with those bytes, and the completion callback closes
 * the dialog and notifies the OnDialogDismissListener. Points survive recreation through the
 * saved-state key "points", and the listener survives through the target fragment.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.BitmapLoadTask;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.ByteArrayOutputStream;

/**
 * 
 * Klasse für den Highscore in form eines Dialogfeldes,dort kann ein name vergeben werden und ein bild bei der kamera aufgenommen oder aus der gallery ausgewählt werden
 *
 */


public class HighScoreDialogFragment extends DialogFragment implements OnAsyncHttpPostCompleted,
		DialogInterface.OnClickListener, OnGalleryImageSelectedListener {

	/**
	 * Request codes for onActivityResult: the camera uses 1, the pre-KitKat chooser 2 and the
	 * KitKat document picker 0, so each branch there can be told apart.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IAMAGE_FROM_GALLERY = 2;
	private static final int GALLERY_KITKAT_INTENT_CALLED = 0;

	private ImageView ivSumbitScore;
	private EditText etUsername;
	private ImageView userImage;
	/**
	 * JPEG bytes from the camera or bytes from the gallery callback; stays null until a picture
	 * arrives, and submit passes it on as it is.
	 */
	private byte[] _image;
	private Uri curImageUri;
	private String filePath;
	private ImageView ivExit;
	private TextView tvHighScore;
	private Bitmap userImageBitmap;
	private int points;
	private OnDialogDismissListener dialogDismissListener;

	//Helperklasse
	private Helper helper;

	/**
	 * Set to the gallery code on both picker paths, even when the KitKat picker is launched with
	 * request code 0; it is only handed on to share_highscore.
	 */
	private int requestType;

	/**
	 * The listener and points go through the argument constructor, which also makes the listener
	 * the target fragment when it is a Fragment.
	 */
	public static HighScoreDialogFragment newInstance(OnDialogDismissListener dialogDismissListener,int points) {
		return new HighScoreDialogFragment(dialogDismissListener, points);
	}

	/**
	 * Empty constructor that the framework uses when it recreates the fragment. In that case
	 * points comes back through the saved state and the listener as the target fragment
	 * (onCreate).
	 */
	public HighScoreDialogFragment() {
		helper = Helper.getInstance();
	}

	public HighScoreDialogFragment(OnDialogDismissListener dialogDismissListener,int points) {
		helper = Helper.getInstance(getActivity());
		this.dialogDismissListener = dialogDismissListener;
		this.points = points;
		// Kept as target, so a recreated dialog finds its listener again.
		if (dialogDismissListener instanceof Fragment) {
			setTargetFragment((Fragment) dialogDismissListener, 0);
		}
	}

	/**
	 * Startet die Kamera App des Handys
	 */

	private void getCameraImageIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera intent is started only if some app can handle it; requestType is set either
		// way.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

		}
		requestType = REQUEST_IMAGE_CAPTURE;
	}

	/**
	 * Startet die Gallery des Handys
	 */

	private void getGalleryImageIntent() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		Intent photoPickerIntent;
		// Below KitKat a GET_CONTENT chooser limited to JPEG is started with request code 2. From
		// KitKat on, ACTION_OPEN_DOCUMENT for any image type is started with request code 0, and
		// its result takes a persistable URI permission in onActivityResult.
		if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
			photoPickerIntent = new Intent();
			photoPickerIntent.setType("image/jpeg");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			Intent chooser = Intent.createChooser(photoPickerIntent, "Select an Image");
			startActivityForResult(chooser, REQUEST_IAMAGE_FROM_GALLERY);
		} else {
			photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
			photoPickerIntent.setType("image/*");
			this.startActivityForResult(photoPickerIntent, GALLERY_KITKAT_INTENT_CALLED);
		}
		requestType = REQUEST_IAMAGE_FROM_GALLERY;

	}

	private void initUi(View view,int currentPoints) {
		tvHighScore = (TextView) view.findViewById(R.id.tv_highscore_dl_title);
		etUsername = (EditText) view.findViewById(R.id.et_highscore_dl_name);
		// The title resource is a format string; the points are filled in as text, and the result
		// is parsed as HTML, so markup in the resource shows as styling.
		tvHighScore.setText(Html.fromHtml(String.format(getString(R.string.tv_highscore_dl_title),
				String.valueOf(currentPoints))));

		// ImageView für das Userbild anzeigen
		userImage = (ImageView) view.findViewById(R.id.iv_highscore_dl_userpic);
		// Fenster für Auswahl ob über Kamera oder Gallery Bild hinzuwefügen
		// werden soll
		userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A plain, title-less Dialog separate from this DialogFragment offers camera or
				// gallery; each choice starts its intent and then closes the chooser.
				final Dialog chooseCameraOrGallery = new Dialog(getActivity());
				chooseCameraOrGallery.requestWindowFeature(Window.FEATURE_NO_TITLE);
				chooseCameraOrGallery.setContentView(R.layout.dl_highscore_camera_or_gallery_layout);
				ImageView camera = (ImageView) chooseCameraOrGallery
						.findViewById(R.id.iv_dl_highscore_choice_camera);
				ImageView gallery = (ImageView) chooseCameraOrGallery
						.findViewById(R.id.iv_dl_highscore_choice_gallery);

				camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getCameraImageIntent();

						chooseCameraOrGallery.dismiss();
					}
				});

				gallery.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getGalleryImageIntent();
						chooseCameraOrGallery.dismiss();

					}
				});
				chooseCameraOrGallery.show();

			}
		});

		// DialogFragement beenden
		ivExit = (ImageView) view.findViewById(R.id.iv_dl_highscore_exit);
		ivExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This icon closes the dialog directly, since back presses and outside taps
				// cannot.
				getDialog().dismiss();
			}
		});

		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared only while the field is focused and already holds text; in
				// every other case the name hint is shown again.
				if (hasFocus) {
					if (etUsername.getText().length() != 0) {
						etUsername.setHint("");
					} else {
						etUsername.setHint(R.string.et_highscore_dl_hint_name);
					}

				} else {
					etUsername.setHint(R.string.et_highscore_dl_hint_name);
				}

			}
		});

		ivSumbitScore = (ImageView) view.findViewById(R.id.iv_highscore_dl_share);
		ivSumbitScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty name blocks the upload and shows the invalid-name message through
				// Helper; any non-empty text, even spaces, is accepted.
				if (etUsername.getText().length() != 0) {
					share_highscore(userImageBitmap, curImageUri, filePath,
							requestType, _image);
				} else {
					helper.message(R.string.toast_highscore_username_invalid);
				}

			}

		});
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera returns a thumbnail bitmap in the "data" extra. It is compressed to JPEG at
		// quality 100 and kept in _image for the upload.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			userImageBitmap = (Bitmap) extras.get("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			userImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			_image = stream.toByteArray();
			userImage.setImageBitmap(userImageBitmap);

		}

		// Request code 2 comes from the pre-KitKat chooser; here resultCode is not checked, so the
		// only guard is data != null. The URI is decoded by BitmapLoadTask.
		if (requestCode == REQUEST_IAMAGE_FROM_GALLERY && data != null) {

			Uri selectedImage = data.getData();

			BitmapLoadTask bmlt = new BitmapLoadTask(userImage, getActivity(), this);
			bmlt.execute(selectedImage);

		}
		// Handles the request for KitKat
		else if (requestCode == GALLERY_KITKAT_INTENT_CALLED && data != null) {

			Uri returnUri = data.getData();

			// Only the read and write grant bits of the returned intent are kept, since
			// takePersistableUriPermission accepts just those; the grant keeps access to the
			// document across restarts.
			final int takeFlags = data.getFlags()
					& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			getActivity().getContentResolver().takePersistableUriPermission(returnUri, takeFlags);

			BitmapLoadTask bmlt = new BitmapLoadTask(userImage, getActivity(), this);
			bmlt.execute(returnUri);

		}
	}

	/**
	 * Called when the highscore upload has succeeded. The dialog closes first, then the owner is
	 * told.
	 */
	@Override
	public final void onAsyncHttpPostTaskcompleted() {
		getDialog().dismiss();
		dialogDismissListener.onDialogDissmis();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Shows a long toast with the index of the clicked button.
		Toast.makeText(getActivity(), "Ausgewählt wurde: " + which, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		// Non-cancelable, so back presses and touches outside leave the dialog open.
		setCancelable(false);
		// After recreation the empty constructor leaves the listener null, so it is read back from
		// the target fragment that the other constructor set.
		if (dialogDismissListener == null) {
			dialogDismissListener = (OnDialogDismissListener) getTargetFragment();
		}

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dl_highscore_dialog_layout, container, false);

		// The saved points replace the field only when the fragment is being recreated, before
		// initUi writes them into the title.
		if (savedInstanceState != null) {
			points = savedInstanceState.getInt("points");
		}

		initUi(v, points);
		return v;

	}

	@Override
	public final void onGalleryImageSelectedListener(byte[] image) {
		// Replaces any earlier camera bytes, so the last chosen picture is the one uploaded.
		_image = image;

	}
		
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The key "points" must match the read in onCreateView.
		outState.putInt("points", points);

	}

	/**Eine Methode um einen Highscore zum speichern in der datenbank vorzubereiten
	 */

	
	private void share_highscore(Bitmap scoreImage, Uri imageUri, String filePath,
			int requestType, byte[] image) {
		// The stored Bluetooth address goes into the slot the constructor calls imageFileName. The
		// email stays empty and myScore is true, and the timestamp comes from Helper inside that
		// constructor.
		String bluetoothAdressFromPrefs = helper.getBluetoothAdressFromPrefs();

		Highscore uH = new Highscore(bluetoothAdressFromPrefs, etUsername.getText().toString(), String
				.valueOf(points), "", true, getContext());

		// The picture bytes go to the post task separately from the Highscore; execute gets the
		// upload URL from resources, and this fragment is called back on completion.
		HighscorePostAsync postTask = new HighscorePostAsync(uH, getActivity(), 
				this, image);

		Log.i(HighScoreDialogFragment.class.getSimpleName(),
				"Post Return Val: "
						+ postTask.execute(getActivity().getApplicationContext().getResources()
								.getString(R.string.url_highscore)));

	}
}
