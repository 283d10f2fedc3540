/*
 * Draws a route on an osmdroid map as one path through the points given to setPoints, filled with
 * fillPaint and outlined with strokePaint. setPoints appends each GeoPoint as a Point with
 * latitudeE6 in x and longitudeE6 in y. draw turns each newly added point in place into projected
 * pixels once, tracked by drawnCount. On every frame it maps the points to screen pixels, walking
 * from last to first and skipping points within one pixel of the last vertex. Touch events are
 * never consumed.
 */
package app.route;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;

public class RouteOverlay extends Overlay 
{

    protected Paint fillPaint;
	protected Paint strokePaint;
	protected String label;
	protected String description;
	/**
	 * Reused on every frame and rewound before rebuilding.
	 */
	private final Path path = new Path();
	private int[][] pointCoordinates;
	/**
	 * Scratch points reused by toPixelsFromProjected, so drawing allocates no Points.
	 */
	private final Point tempPointA = new Point();
	private final Point tempPointB = new Point();
	/**
	 * Entries before drawnCount hold projected pixels; entries after it still hold raw E6 latitude
	 * and longitude.
	 */
	private List /*<Point>*/ points;
	/**
	 * Number of leading entries of points already converted to projected pixels.
	 */
	private int drawnCount;

public RouteOverlay(final Context pContext) 
	{
	this(new DefaultResourceProxyImpl(pContext));
	}

public RouteOverlay(final ResourceProxy pResourceProxy) 
	{
	super(pResourceProxy);

	fillPaint = new Paint();
	// With a transparent fill only the stroke shows.
	fillPaint.setColor(Color.TRANSPARENT); // default to transparent
	fillPaint.setStyle(Paint.Style.FILL);
	strokePaint = new Paint();
	strokePaint.setColor(Color.BLACK); // default to black
	strokePaint.setStrokeWidth(10.0f); // default to 10
	strokePaint.setStyle(Paint.Style.STROKE);
	pointCoordinates = new int [0][3];

	points = new ArrayList();

	drawnCount = 0;
	label = "";
	description = "";
	}

public void setFillColor(final int pColor) 
	{
	fillPaint.setColor(pColor);
	}

public void setStrokeColor(final int pColor) 
	{
	strokePaint.setColor(pColor);
	}

public void setStrokeWidth(final float pWidth) 
	{
	strokePaint.setStrokeWidth(pWidth);
	}

@Override
protected void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) 
	{
	
	// Nothing is drawn in the shadow pass.
	if (pShadow) 
		return;
	
	final int size = points.size();
	
	// One point or none cannot form a line.
	if (size < 2) 
		// nothing to paint
		return;
	
	final Projection pj = pMapView.getProjection();
	
	// precompute new points to the intermediate projection.
	while (drawnCount < size) 
		{
		final Point pt = (Point) points.get(drawnCount);
		pj.toProjectedPixels(pt.x, pt.y, pt);
		drawnCount++;
		}
	
	path.rewind();
	
	final Point screenPoint0 = (Point) points.get(size - 1); // last point
	Point projectedPoint0 = null;

	// draw lines
	for (int i = size - 2; i >= 0; i--) 
		{
		// for the remaining points, we'll draw a line to the previous one
		final Point screenPoint1 = (Point) points.get(i);
		
		if (projectedPoint0 == null) 
			{
			// On the first iteration the path starts at the last point; projectedPoint0 is
			// tempPointA and then tracks the last vertex drawn.
			projectedPoint0 = pj.toPixelsFromProjected(screenPoint0, tempPointA);
			path.moveTo(projectedPoint0.x, projectedPoint0.y);
			}
		final Point projectedPoint1 = pj.toPixelsFromProjected(screenPoint1, tempPointB);
		// skip this point, too close to previous point
		if (Math.abs(projectedPoint1.x - projectedPoint0.x) + Math.abs(projectedPoint1.y - projectedPoint0.y) <= 1) 
			continue;
		
		path.lineTo(projectedPoint1.x, projectedPoint1.y);
		// Coordinates are copied because projectedPoint1 is tempPointB, which the next iteration
		// overwrites.
		projectedPoint0.x = projectedPoint1.x;
		projectedPoint0.y = projectedPoint1.y;
		}
	// The fill is painted first so the stroke lies on top of it.
	pCanvas.drawPath(path, fillPaint);
	pCanvas.drawPath(path, strokePaint);
	}

/**
 * Points are appended, so earlier points stay. pointCoordinates is sized to this call's list only.
 */
public void setPoints(List gpoints) {
	
	// The array is replaced on every call, while points keeps growing.
	pointCoordinates = new int [gpoints.size()][3];
	int idx = 0;
	for (final GeoPoint gpn : (List<GeoPoint>) gpoints)
		{
		pointCoordinates[idx][0]=gpn.getLatitudeE6();
		pointCoordinates[idx][1]=gpn.getLongitudeE6();
		pointCoordinates[idx][2]=gpn.getAltitude();
		// x holds latitude and y holds longitude, the argument order toProjectedPixels receives in
		// draw.
		points.add(new Point(gpn.getLatitudeE6(), gpn.getLongitudeE6()));
		idx++;
		}
	}

@Override
public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
	// Returning false leaves every touch to other overlays and the map.
	return false;
	}
}
