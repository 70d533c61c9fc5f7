// Stand-in for the AMap map SDK (map renderer): a plain map with no tiles. It keeps a centre and a zoom level,
// draws a grid of the 256 px map tiles over a plain background and then its overlays; dragging pans it, a tap
// goes to the overlays. The remote drives it through the activity's keys, so it shows no zoom controls.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 10;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final Paint mGridPaint = new Paint();
	private float mLastX, mLastY;
	private boolean mDragged;

	public MapView(Context context) {
		this(context, (AttributeSet) null, 0);
	}

	/**
	 * The API key is ignored in this stub, unlike the SDK, which uses it to reach its map service.
	 */
	public MapView(Context context, String apiKey) {
		this(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mGridPaint.setColor(Color.rgb(200, 200, 190));
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	void setMapCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	int setZoomLevel(int zoom) {
		mZoom = Math.max(3, Math.min(20, zoom));
		invalidate();
		return mZoom;
	}

	/** No zoom controls: the stand-in is driven by the remote. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Child views are never laid out in this stub, so a view added to the map keeps zero size,
	 * unlike the SDK's MapView, which places its children on the map.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(238, 236, 225));
		Point origin = mProjection.toPixels(new GeoPoint(85051128, -180000000), null);
		for (int x = ((origin.x % 256) + 256) % 256; x < getWidth(); x += 256) {
			canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
		}
		for (int y = ((origin.y % 256) + 256) % 256; y < getHeight(); y += 256) {
			canvas.drawLine(0, y, getWidth(), y, mGridPaint);
		}
		for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = mLastX - event.getX(), dy = mLastY - event.getY();
			if (mDragged || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragged = true;
				mController.scrollBy((int) dx, (int) dy);
			} else {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragged) {
				GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
