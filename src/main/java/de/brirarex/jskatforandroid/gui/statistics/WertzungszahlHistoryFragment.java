/*
 * Fetches each player's rating history and draws it as a line chart with one line per player. The
 * response maps player names to timestamped values. groupWZByDate turns it into timestamp →
 * (player → value), and showHistoryChart sorts the timestamps and gives each one an x index. The
 * chart field is looked up in onActivityCreated, while the request is enqueued earlier in
 * onCreateView, so drawing requires that lookup to have happened before the callback runs.
 */
package de.brirarex.jskatforandroid.gui.statistics;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.data.WZObject;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;
import de.brirarex.jskatforandroid.rest.StatisticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Response;

public class WertzungszahlHistoryFragment extends Fragment {
	
	private LineChart mChart;
	
	private StatisticsService mStatisticsService;

	/**
	 * Creates the fragment with an empty arguments Bundle.
	 */
	public static WertzungszahlHistoryFragment newInstance(String param1, String param2) {
		WertzungszahlHistoryFragment fragment = new WertzungszahlHistoryFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mStatisticsService = RetrofitFactory.getRetrofitService(StatisticsService.class, (MyApplication) getActivity().getApplication());
		
		mStatisticsService.getWertungszahl().enqueue(getWZCallback());
	
		return inflater.inflate(R.layout.fragment_wertzungszahl_history, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks the chart up through the activity's view hierarchy rather than the fragment's own
		// root view.
		mChart = getActivity().findViewById(R.id.wertungszahlHistoryChart);
		mChart.getDescription().setEnabled(false);
		// Shown until showHistoryChart calls setData.
		mChart.setNoDataText("Wertungszahl Historie wird geladen...");
	}

	private Callback<Map<String, List<WZObject>>> getWZCallback() {
		return new DefaultCallback<Map<String, List<WZObject>>>(getActivity()) {
			@Override
			public void callback(	Response<Map<String, List<WZObject>>> response) {
				Map<String, List<WZObject>> resultMap = response.body();
				Map<Date, Map<String, Float>> wzmap = groupWZByDate(resultMap);
				showHistoryChart(wzmap);
			}

		};
	}

	/**
	 * Turns the per-player lists into a map keyed by timestamp. For example, {P1: [(t1, 1500),
	 * (t2, 1510)], P2: [(t1, 1400)]} becomes {t1: {P1: 1500, P2: 1400}, t2: {P1: 1510}}. If one
	 * player has two values at the same timestamp, the later one in the list wins.
	 */
	private Map<Date, Map<String, Float>> groupWZByDate(Map<String, List<WZObject>> resultMap) {
		
		Map<Date, Map<String, Float>> wzmap = new HashMap<>();
		for (Map.Entry<String,List<WZObject>> entry : resultMap.entrySet()) {
			String playerName = entry.getKey();
			for (WZObject wzval : entry.getValue()) {
				Date date = wzval.getTimestamp();
				if(!wzmap.containsKey(date)) {
					wzmap.put(date, new HashMap<String, Float>());
				}
				wzmap.get(date).put(playerName, wzval.getValue());
			}
		}
		return wzmap;
	}

	/**
	 * Turns the grouped values into one chart line per player and then redraws the chart.
	 */
	private void showHistoryChart(	Map<Date, Map<String, Float>> wzmap) {
		Map<String,List<Entry>> playerWZLists = new HashMap<>();
		
		// The HashMap keys have no order, so they are sorted to place the points chronologically.
		List<Date> timestamps = new ArrayList<>(wzmap.keySet());
		Collections.sort(timestamps);
		// x is the position in sorted timestamp order, not elapsed time, so points are evenly
		// spaced however far apart the games were.
		int x = 0;
		for(Date date : timestamps) {
			Map<String, Float> wzmapForGame = wzmap.get(date);
			// A player with no value at a timestamp gets no point at that x. In the example above,
			// P2's line has only the point (0, 1400).
			for(String playerName : wzmapForGame.keySet()) {
				if(!playerWZLists.containsKey(playerName)) {
					playerWZLists.put(playerName, new ArrayList<Entry>());
				}
				playerWZLists.get(playerName).add(new Entry(x, wzmapForGame.get(playerName)));
			}
			x++;
		}
		
		List<ILineDataSet> dataSets = new ArrayList<>();
		int i=0;
		int[] rgbColorArray = {Color.rgb(137, 230, 81), Color.rgb(240, 240, 30), Color.rgb(89, 199, 250), Color.rgb(250, 104, 104)};
		// Colours are assigned in HashMap order, so a player's colour can change between loads;
		// from the fifth player on the colours repeat.
		for(String playerName : playerWZLists.keySet()) {
			LineDataSet dataSet = new LineDataSet(playerWZLists.get(playerName), playerName);
			dataSet.setColor(rgbColorArray[i]);
			dataSet.setValueTextColor(rgbColorArray[i]);
			dataSet.setCircleColor(rgbColorArray[i]);
			dataSets.add(dataSet);
			i = (i + 1) % rgbColorArray.length;
		}
		
		// All player lines go into one LineData, and invalidate redraws the chart with it.
		LineData data = new LineData(dataSets);
		
		mChart.setData(data);
		
		mChart.invalidate();
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
