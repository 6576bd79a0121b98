/*
 * Loads the main game statistics asynchronously and renders them as a table: a header row of
 * column titles followed by one row per statistic id in a fixed display order. onCreateView
 * inflates the layout, stores the activity and root view in fields, and enqueues the request. The
 * callback then builds rows from those fields, using the makeTextView overloads and
 * makeHeaderTextView for every cell. Cells that do not apply to a game type are filled with a
 * greyed-out empty cell, so every data row keeps the same column count as the header.
 */
package de.brirarex.jskatforandroid.gui.statistics;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.data.StatisticDataRow;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;
import de.brirarex.jskatforandroid.rest.StatisticsService;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Response;

public class MainStatistikFragment extends Fragment {
	
	/**
	 * Set in onCreateView and used by the callback and every cell factory as the Context for new
	 * views and resource lookups.
	 */
	private Activity mActivity;
	private StatisticsService mStatisticsService;
	/**
	 * Kept so the response callback, which runs later, can find the table container to append rows
	 * to.
	 */
	private View rootView;
	
	public MainStatistikFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_statistik, container, false);
		mActivity = getActivity();
		// The request is enqueued only after mActivity and rootView are assigned, because the
		// callback reads both.
		mStatisticsService = RetrofitFactory.getRetrofitService(StatisticsService.class, (MyApplication) mActivity.getApplication());
		
		mStatisticsService.getMain().enqueue(getMainStatistikCallback());
		
		return rootView;
	}

	/**
	 * Builds the response handler, which appends the header and then the data rows to the
	 * statistics table.
	 */
	private Callback<Map<StatisticDataRow.RowId, StatisticDataRow>> getMainStatistikCallback() {
		return new DefaultCallback<Map<StatisticDataRow.RowId, StatisticDataRow>>(mActivity) {
			@Override
			public void callback(Response<Map<StatisticDataRow.RowId, StatisticDataRow>> response) {
				Map<StatisticDataRow.RowId, StatisticDataRow> statRows = response.body();
				// The header has eleven cells: a blank corner cell above the row names, then ten
				// column titles. Each data row below must add exactly eleven cells to stay
				// aligned.
				TableRow headerRow = new TableRow(mActivity);
				headerRow.addView(makeHeaderTextView(""));
				headerRow.addView(makeHeaderTextView("Anzahl Spiele"));
				headerRow.addView(makeHeaderTextView("Anzahl Gewonnen"));
				headerRow.addView(makeHeaderTextView("% Gewonnen"));
				headerRow.addView(makeHeaderTextView("Punkte Gesamt"));
				headerRow.addView(makeHeaderTextView("Durschnittliche Punkte"));
				headerRow.addView(makeHeaderTextView("Anzahl Contra / Re"));
				headerRow.addView(makeHeaderTextView("Anzahl Hand"));
				headerRow.addView(makeHeaderTextView("Anzahl Schneider Angesagt"));
				headerRow.addView(makeHeaderTextView("Anzahl Schwarz Angesagt"));
				headerRow.addView(makeHeaderTextView("Anzahl Ouvert"));
				
				((ViewGroup) rootView.findViewById(R.id.layoutStatisticTable)).addView(headerRow);
				
				// rows in display order
				List<StatisticDataRow.RowId> keyOrder = new LinkedList<>();
				keyOrder.add(StatisticDataRow.RowId.KARO);
				keyOrder.add(StatisticDataRow.RowId.HERZ);
				keyOrder.add(StatisticDataRow.RowId.PIK);
				keyOrder.add(StatisticDataRow.RowId.KREUZ);
				keyOrder.add(StatisticDataRow.RowId.GRAND);
				keyOrder.add(StatisticDataRow.RowId.NULL);
				keyOrder.add(StatisticDataRow.RowId.NULL_OUVERT);
				keyOrder.add(StatisticDataRow.RowId.FARBSPIELE);
				keyOrder.add(StatisticDataRow.RowId.ZWISCHENRAMSCH);
				keyOrder.add(StatisticDataRow.RowId.RAMSCH);
				keyOrder.add(StatisticDataRow.RowId.ALLE_OHNE_RAMSCH);
				keyOrder.add(StatisticDataRow.RowId.KONTRIERT);
				keyOrder.add(StatisticDataRow.RowId.RE_GESAGT);
				
				// Each row adds, in order: name, games, wins, win percentage, total points,
				// average points, contra/re, hand, schneider, schwarz and ouvert.
				for (StatisticDataRow.RowId rowId : keyOrder) {
					TableRow tableRow = new TableRow(mActivity);
					// Underscores become spaces, so NULL_OUVERT is shown as "NULL OUVERT".
					TextView textView = makeTextView(rowId.name().replace("_", " "));
					// Only the name cell is tinted: the suit, grand and colour-game rows are light
					// green and the two ramsch rows are yellow. All other rows keep the light grey
					// set by makeTextView.
					if (rowId == StatisticDataRow.RowId.KARO || rowId == StatisticDataRow.RowId.HERZ
							|| rowId == StatisticDataRow.RowId.PIK || rowId == StatisticDataRow.RowId.KREUZ
							|| rowId == StatisticDataRow.RowId.GRAND || rowId == StatisticDataRow.RowId.FARBSPIELE) {
						
						textView.setBackgroundColor(Color.rgb(220, 240, 200));
					} else if (rowId == StatisticDataRow.RowId.RAMSCH || rowId == StatisticDataRow.RowId.ZWISCHENRAMSCH) {
						textView.setBackgroundColor(Color.rgb(230, 240, 100));
					} 
					
					tableRow.addView(textView);
					// Every id in keyOrder must be present in the response, because data is
					// dereferenced without a check.
					StatisticDataRow data = statRows.get(rowId);
					tableRow.addView(makeTextView(data.anzahlSpiele));
					tableRow.addView(makeTextView(data.anzahlGewonnen));
					String text = "";
					// The guard avoids dividing by zero, so a row with no games gets an empty
					// percentage cell.
					if (data.anzahlSpiele > 0) {
						float quotGewonnen = (float) data.anzahlGewonnen / (float) data.anzahlSpiele;
						// The percent pattern multiplies by 100 and keeps one fraction digit, and
						// the replace gives a comma decimal. For example, 7 wins of 9 games gives
						// 0.777…, formatted as "77.8%" and shown as "77,8%".
						text = new DecimalFormat("##.#%").format(quotGewonnen).replace(".", ",");
					}
					
					tableRow.addView(makeTextView(text));
					tableRow.addView(makeTextView(data.gesamtPunkte));
					
					// Integer division truncates, so 250 points over 3 games shows 83. With zero
					// games the cell shows 0.
					tableRow.addView(makeTextView(data.anzahlSpiele > 0 ? data.gesamtPunkte/data.anzahlSpiele : 0));
					// Ramsch, Zwischenramsch and Re-gesagt rows get a greyed-out blank cell
					// instead of the "contra/re" pair, for example "3/1".
					if (rowId == StatisticDataRow.RowId.RAMSCH || rowId == StatisticDataRow.RowId.ZWISCHENRAMSCH || rowId == StatisticDataRow.RowId.RE_GESAGT) {
						tableRow.addView(makeTextView("", true));
					} else {
						tableRow.addView(makeTextView(data.anzahlContra + "/" + data.anzahlRe));
					}
					if (rowId == StatisticDataRow.RowId.RAMSCH || rowId == StatisticDataRow.RowId.ZWISCHENRAMSCH) {
						tableRow.addView(makeTextView("", true));
					} else {
						tableRow.addView(makeTextView(data.anzahlHand));
					}
					// Schneider and schwarz both get blank cells for ramsch and null games, so two
					// placeholders are added to keep the column count.
					if (rowId == StatisticDataRow.RowId.RAMSCH || rowId == StatisticDataRow.RowId.ZWISCHENRAMSCH 
							|| rowId == StatisticDataRow.RowId.NULL || rowId == StatisticDataRow.RowId.NULL_OUVERT) {
						tableRow.addView(makeTextView("", true));
						tableRow.addView(makeTextView("", true));
					} else {
						
						tableRow.addView(makeTextView(data.anzahlSchneiderAngesagt));
						tableRow.addView(makeTextView(data.anzahlSchwarzAngesagt));						
					}
					if (rowId == StatisticDataRow.RowId.RAMSCH || rowId == StatisticDataRow.RowId.ZWISCHENRAMSCH) {
						tableRow.addView(makeTextView("", true));
					} else {
						tableRow.addView(makeTextView(data.anzahlOuvert));
					}					
					
					((ViewGroup) rootView.findViewById(R.id.layoutStatisticTable)).addView(tableRow);
				}
			}
		};
	}

	/**
	 * Converting to String first matters, because passing an int straight to TextView.setText
	 * would treat it as a string resource id.
	 */
	private TextView makeTextView(int text) {
		return makeTextView(String.valueOf(text));
	}

	/**
	 * Builds one centred data cell sized from dimension resources. A greyed-out cell gets a dark
	 * background and any other cell a light grey one.
	 */
	private TextView makeTextView(String text, boolean greyOut) {
		TextView textView = new TextView(mActivity);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setMinWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.statistik_column_width));
		// The size comes from getDimensionPixelSize, so COMPLEX_UNIT_PX applies it as-is without
		// scaling it a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.tiny_font_display_dependent));
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, mActivity.getResources().getDimensionPixelSize(R.dimen.statistik_column_height));
		// Margins and padding are raw pixel values, not dp, so they look smaller on denser
		// screens.
		lp.setMargins(2, 2, 2, 2);
		textView.setPadding(3, 3, 3, 3);
		textView.setLayoutParams(lp);
		if (greyOut) {
			textView.setBackgroundColor(Color.rgb(60, 60, 60));
		} else {
			
			textView.setBackgroundColor(Color.rgb(220, 220, 220));
		}
		return textView;
	}
	
	private TextView makeTextView(String text) {
		return makeTextView(text, false);
	}

	/**
	 * Header cells use the small font and a capped maximum width from a dimension resource, so
	 * long titles wrap onto several lines.
	 */
	private TextView makeHeaderTextView(String text) {
		TextView textView = new TextView(mActivity, null);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.small_font_display_dependent));
		textView.setMaxWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.statistik_header_height));
		return textView;
	}
}
