/*
 * Shows the weight records of ScaleApp.defaultUser as a scrollable list and as a time chart of
 * weight against date. onCreate and the NEED_REFRESH handler run the same sequence: look up the
 * two container layouts, read the records from the database, rebuild the list, then rebuild the
 * chart. The list adapter is built with the current edit mode and the handler, and the edit button
 * toggles that mode and rebuilds the list.
 */
package com.gk.carescale.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.gk.carescale.R;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.RecordDB_Adapter;
import com.gk.carescale.data.RecordData;
import com.gk.carescale.template.BaseActivity;
import com.gk.own.template.BounceListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RecordActivity extends BaseActivity {
	private static final String TAG = "BaseActivity";
	private static final boolean D = true;
	private RecordDB_Adapter mAdapter;
	
	/**
	 * Replaced by each call to getRecordData; both the list and the chart read it.
	 */
	public List<RecordData> datas = new ArrayList<RecordData>();
	public RecordListAdapter rAdapter;
	/**
	 * Edit mode handed to each new RecordListAdapter; it starts false in onCreate.
	 */
	public Boolean iSadmin;

	public LinearLayout recordListLayout, recordChartLayout;
	private GraphicalView mChart;

	/**
	 * Passed to every RecordListAdapter. A NEED_REFRESH (999) message reloads the records and
	 * redraws the list and chart; other message codes are ignored.
	 */
	Handler RFHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEED_REFRESH:
				findView();
				getRecordData();
				setList();
				setChart();
				break;
			}
		}
	};

	public final static int NEED_REFRESH = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalligraphyConfig.initDefault("arial.ttf");
		setContentView(R.layout.record_screen);
		iSadmin = false;
		findView();
		
		getRecordData();
		setList();
		setChart();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Opens the record table only for this read and closes it right after.
	 */
	public void getRecordData() {
		mAdapter = new RecordDB_Adapter(this);
		mAdapter.open();
		datas = mAdapter.getUserRecord(ScaleApp.defaultUser._id);
		mAdapter.close();
	}

	/**
	 * Clears the old chart and rereads the records itself, so it does not depend on an earlier
	 * getRecordData call.
	 */
	public void setChart() {
		recordChartLayout.removeAllViews();
		getRecordData();
		
		int count = datas.size();
		Date[] dt = new Date[count];
		double[] weight = new double[count];
		
		// Weights use the default user's unit: KG takes the kilogram value and any other unit the
		// pound value. The unit also titles the Y axis.
		String unit = ScaleApp.defaultUser.weightUnit;
		
		for(int i = 0; i < count; i++) {
			dt[i] = datas.get(i).getDate();
			if(unit.equals("KG"))
				weight[i] = datas.get(i).getWeightWithKG();
			else
				weight[i] = datas.get(i).getWeightWithLB();
		}

		
		TimeSeries weightsSeries = new TimeSeries("weights");
		// Points are added from the last record back to the first.
		for(int i = count - 1; i >= 0; i--) {
			weightsSeries.add(dt[i], weight[i]);
		}

		// Creating a dataset to hold each series
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Adding the weights series to the dataset
		dataset.addSeries(weightsSeries);

		// Creating XYSeriesRenderer to customize weightsSeries
		XYSeriesRenderer visitsRenderer = new XYSeriesRenderer();
		visitsRenderer.setColor(Color.WHITE);
		visitsRenderer.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer.setFillPoints(true);
		visitsRenderer.setLineWidth(2);
		visitsRenderer.setDisplayChartValues(true);

		// Creating a XYMultipleSeriesRenderer to customize the whole chart
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		multiRenderer.setShowLegend(false);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setShowGrid(true);
		
		multiRenderer.setApplyBackgroundColor(true);
		// An alpha of 0 makes the chart and margin backgrounds transparent.
		multiRenderer.setBackgroundColor(Color.argb(0, 255, 0, 0));
		multiRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		multiRenderer.setYTitle(unit);
		
		multiRenderer.setPanEnabled(true, true);
		multiRenderer.setZoomEnabled(true, true);

		// Adding visitsRenderer to multiRenderer
		multiRenderer.addSeriesRenderer(visitsRenderer);

		// Creating a time chart view from dataset and multiRenderer
		mChart = ChartFactory.getTimeChartView(getBaseContext(), dataset, multiRenderer, "dd-MMM-yyyy");

		multiRenderer.setClickEnabled(true);
		multiRenderer.setSelectableBuffer(10);

		mChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		recordChartLayout.addView(mChart);
	}

	@Override
	protected void onResume() {
		if (D)
			Log.d(TAG, "Activity onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (D)
			Log.d(TAG, "Activity onDestory");
		super.onDestroy();
	}

	public void re_click(View v) {
		switch (v.getId()) {
		case R.id.re_back_btn:
			finish();
			break;

		case R.id.re_edit_btn:
			// Toggles edit mode. The button shows the save image while editing, and the list is
			// rebuilt so the adapter receives the new mode.
			iSadmin = !iSadmin;

			ImageButton re_edit_btn = (ImageButton) findViewById(R.id.re_edit_btn);
			if (iSadmin)
				re_edit_btn.setImageResource(R.drawable.save_bg);
			else
				re_edit_btn.setImageResource(R.drawable.edit_btn_bg);

			setList();
			break;
		default:
			break;
		}
	}

	public void finish() {
		if (D)
			Log.d(TAG, "Activity finish");
		// Commits shared preferences on every exit before the slide-down animation.
		PreferencesAction.commitSharedData(getApplicationContext());
		super.finish();
		overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void findView() {
		recordListLayout = (LinearLayout) findViewById(R.id.recordListLayout);
		recordChartLayout = (LinearLayout) findViewById(R.id.recordChartLayout);
	}

	/**
	 * Rebuilds the list from scratch and replaces rAdapter every time.
	 */
	public void setList() {
		recordListLayout.removeAllViews();

		BounceListView mlist = new BounceListView(this);

		rAdapter = new RecordListAdapter(this, iSadmin, RFHandler);
		mlist.setAdapter(rAdapter);

		// A height of 0 with weight 1 lets the list take the remaining height of its LinearLayout
		// container.
		TableLayout.LayoutParams listParms = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, 0);

		listParms.weight = 1;

		mlist.setLayoutParams(listParms);

		recordListLayout.addView(mlist);
	}
}
