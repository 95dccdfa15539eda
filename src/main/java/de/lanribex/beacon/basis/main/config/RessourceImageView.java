/*
 * An ImageView subclass with a private filePath field and only the Context constructor.
 */
package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.widget.ImageView;

public class RessourceImageView extends ImageView {
	private String filePath;

	public RessourceImageView(Context context) {
		super(context);
	}

}
