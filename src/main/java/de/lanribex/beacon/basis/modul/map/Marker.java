/*
 * Holds one map marker, with its icon view, position, anchor and callout content, and places or
 * removes that view on a TileView. showCallout centres the map on the marker, sends a touch to the
 * view's callout manager, then shows a callout with title, text and an optional image from
 * internal storage, above the marker when there is room and below it otherwise.
 */
package de.lanribex.beacon.basis.modul.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.layouts.StaticLayout;
import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.CalloutManager;

import de.lanribex.beacon.basis.utils.Conversion;
import de.lanribex.beacon.basis.utils.Helper;

public class Marker {
	private View _view;
	/**
	 * Position in TileView coordinates; the anchors are passed unchanged to addMarker.
	 */
	private int _x;
	private int _y;
	private float _anchorX;
	private float _anchorY;
	private int _id;
	private String _title;
	private String _text;
	private final String _imageFilePath;
	private final String _imageFileName;

	/**
	 * The marker has no image.
	 */
	public Marker(View view, int x, int y, float anchorX, float anchorY, int id, String title, String text) {
		this(view,x,y,anchorX,anchorY,id,title,text,null,null);
	}
	
	public Marker(View view, int x, int y, float anchorX, float anchorY, int id, String title, String text,String imageFilePath, String imageFileName) {
		_view=view;
		_x=x;
		_id = id;
		_y=y;
		_title=title;
		_text=text;
		_anchorX=anchorX;
		_anchorY=anchorY;
		_imageFilePath = imageFilePath;
		_imageFileName = imageFileName;
	}

	/**
	 * Detaches the view from any former parent first, since a view can have only one parent.
	 */
	public void addMarkerToView(TileView tileView) {
		if (_view.getParent() != null) {
			ViewGroup parent = (ViewGroup) _view.getParent();
			parent.removeView(_view);
		}
		tileView.addMarker(_view, _x, _y, _anchorX, _anchorY);
	}
	
	public boolean canFocusMarker(int id) {
		return _id == id;
	}

	public boolean isThisMarker(View view) {
		return _view == view;
	}
	public void removeMarkerFromView(TileView tileView) {
		if (_view.getParent() != null) {
			ViewGroup parent = (ViewGroup) _view.getParent();
			parent.removeView(_view);
		}
		tileView.removeMarker(_view);
	}

	public void bringIntoView(TileView mTileView) {
		mTileView.slideToAndCenter(_x, _y);
	}
	
	public void showCallout(TileView tileView,Helper helper) {
		Resources resources = tileView.getResources();
		tileView.slideToAndCenter(_x,_y);
		
		MarkerCallOut markerCallOut = null;
		CalloutManager calloutManager = findCalloutManagerinTileView(tileView);
		if (calloutManager != null) {
			simulateTouchOnCalloutManager(calloutManager);
		}
		Bitmap bitmap = null;
		if (_imageFileName != null && _imageFilePath != null) {
			bitmap = helper.getBitmapFromInternal(_imageFilePath, _imageFileName);
		}
		markerCallOut = new MarkerCallOut(tileView.getContext(),_title,_text,bitmap);
		// Both specs of 0 mean unspecified, so the measured height is the callout's natural
		// height.
		markerCallOut.measure(0, 0);
		
		int calloutHeight = markerCallOut.getMeasuredHeight();

		double curScale = tileView.getScale();
				
		// A 48 dp margin in pixels; dividing by the scale turns it and the callout height into map
		// units.
		int minOldPos = Conversion.pxFromDp(48, resources);



		int y = _y;
		double calloutHeightScaled;
		double scaledMinOldPos = minOldPos/curScale;
		
		// not enough room above the marker: show the callout below it. The callout and margin
		// pixels are converted to map units like the margin above.
		if ((y - scaledMinOldPos) < (calloutHeight + minOldPos) / curScale)  {
			calloutHeightScaled = calloutHeight/curScale;
			markerCallOut = new MarkerCallOut(tileView.getContext(),_title,_text,bitmap,true);
			tileView.addCallout(markerCallOut, _x, y + calloutHeightScaled,-0.5f,-1.0f);
		} else {
			tileView.addCallout(markerCallOut, _x, y - scaledMinOldPos,-0.5f,-1.0f);
		}
		markerCallOut.transitionIn();
		markerCallOut.announceForAccessibility("Bereich betreten: " + _text);
	}
	/**
	 * Looks only at the direct children of the TileView's first child, and only if that child is a
	 * StaticLayout; returns null otherwise.
	 */
	private CalloutManager findCalloutManagerinTileView(TileView mTileView) {
		CalloutManager manager = null;
		if (mTileView != null) {
			View childAt = mTileView.getChildAt(0);
			if (childAt instanceof StaticLayout) {
				StaticLayout layout = (StaticLayout)childAt;
				int childCount = layout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View view = layout.getChildAt(i);
					if (view instanceof CalloutManager) {
						manager = (CalloutManager) view;
						break;
					}
				}
			}
		}
		return manager;
	}

	/**
	 * Feeds the manager one ACTION_UP at (0, 0), timed 100 ms after its down time, as if the user
	 * had tapped the map.
	 */
	private void simulateTouchOnCalloutManager(CalloutManager manager) {
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 100;
		float x = 0.0f;
		float y = 0.0f;
		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, 
		    MotionEvent.ACTION_UP, x, y, metaState);

		// Dispatch touch event to view
		manager.onTouchEvent(motionEvent);
	}

	/**
	 * Hidden markers use INVISIBLE, so they keep their place in the layout.
	 */
	public void updateView(boolean visible) {
		if (visible) {
			_view.setVisibility(View.VISIBLE);
		} else {
			_view.setVisibility(View.INVISIBLE);
		}
	}
}
