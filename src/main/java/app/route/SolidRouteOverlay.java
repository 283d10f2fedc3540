/*
 * Wraps osmdroid's PathOverlay with a black, 10-pixel stroke by default, setters for its inherited
 * paint, and a setPoints that hands each GeoPoint to addPoint while recording its latitude,
 * longitude and altitude.
 */
package app.route;

import android.content.Context;
import android.graphics.Color;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

import java.util.List;

public class SolidRouteOverlay extends PathOverlay 
{

		private int[][] pointCoordinates;
	
	public SolidRouteOverlay(final Context pContext) 
		{
		this(new DefaultResourceProxyImpl(pContext));
		}
	
	public SolidRouteOverlay(final ResourceProxy pResourceProxy) 
		{
		super(Color.BLACK, 10.0f, pResourceProxy);
		pointCoordinates = new int [0][3];
		}
	
	public void setStrokeColor(final int pColor) 
		{
		// mPaint is the paint PathOverlay strokes the path with.
		mPaint.setColor(pColor);
		}
	
	public void setStrokeWidth(final float pWidth) 
		{
		mPaint.setStrokeWidth(pWidth);
		}
	
	/**
	 * Each point is passed to addPoint. pointCoordinates covers only this call's list.
	 */
	public void setPoints(List gpoints) 
		{
		// Only this call's points are recorded here; earlier calls' entries are dropped.
		pointCoordinates = new int [gpoints.size()][3];
		int idx = 0;
		for (final GeoPoint gpn : (List<GeoPoint>) gpoints)
			{
			pointCoordinates[idx][0]=gpn.getLatitudeE6();
			pointCoordinates[idx][1]=gpn.getLongitudeE6();
			pointCoordinates[idx][2]=gpn.getAltitude();
			// addPoint appends, so each call extends the path after points added by earlier calls.
			super.addPoint(gpn);
			idx++;
			}
		}
	}
