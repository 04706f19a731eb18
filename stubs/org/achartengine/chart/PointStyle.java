/*
 * Stand-in for the chart renderer org.achartengine, which no registry here serves.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
