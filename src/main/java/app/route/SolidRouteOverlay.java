package app.route;

import android.content.Context;
import android.graphics.Color;

import d5.c_2;

import e5.f_2;

import java.util.List;

public class SolidRouteOverlay extends f_2 
{

		private int[][] colors;
	
	public SolidRouteOverlay(final Context pContext) 
		{
		this(new r4.a_2(pContext));
		}
	
	public SolidRouteOverlay(final r4.b_2 pTileSource) 
		{
		// Starts black with a stroke width of 10.
		super(Color.BLACK, 10.0f, pTileSource);
		colors = new int [0][3];
		}
	
	public void setStrokeColor(final int pColor) 
		{
		h.setColor(pColor);
		}
	
	public void setStrokeWidth(final float pWidth) 
		{
		h.setStrokeWidth(pWidth);
		}
	
	/**
	 * Each point is passed to v. colors covers only this call's list.
	 */
	public void setPoints(List gpoints) 
		{
		colors = new int [gpoints.size()][3];
		int idx = 0;
		for (final c_2 gpn : (List<c_2>) gpoints)
			{
			colors[idx][0]=gpn.f();
			colors[idx][1]=gpn.e();
			colors[idx][2]=gpn.i();
			super.v(gpn);
			idx++;
			}
		}
	}
