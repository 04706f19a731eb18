/*
 * Stand-in for the chart renderer org.achartengine, which no registry here serves.
 * Keeps the chart-wide settings and the series renderers.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores what its setters are given; unlike the achartengine renderer, whose settings shape
 * the drawn chart, nothing reads these here.
 */
public class XYMultipleSeriesRenderer {
	final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	boolean showLegend = true;
	boolean zoomButtonsVisible;
	boolean showGrid;
	boolean applyBackgroundColor;
	int backgroundColor;
	int marginsColor;
	String yTitle = "";
	boolean panX = true, panY = true;
	boolean zoomX = true, zoomY = true;
	boolean clickEnabled;
	int selectableBuffer;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panX = enabledX;
		panY = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomX = enabledX;
		zoomY = enabledY;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setSelectableBuffer(int buffer) {
		this.selectableBuffer = buffer;
	}
}
