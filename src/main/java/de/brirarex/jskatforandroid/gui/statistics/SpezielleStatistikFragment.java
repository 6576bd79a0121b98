/*
 * Fetches the special statistics and shows the text stored under the "special" key of the returned
 * map in a single TextView. onCreateView stores the root view and activity before enqueuing the
 * request, because the callback reads both to find the view and its font size.
 */
package de.brirarex.jskatforandroid.gui.statistics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;
import de.brirarex.jskatforandroid.rest.StatisticsService;

import java.util.Map;

import retrofit2.Callback;
import retrofit2.Response;

public class SpezielleStatistikFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	private Activity mActivity;
	private StatisticsService mStatisticsService;
	private View rootView;

	public SpezielleStatistikFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_spezielle_statistik, container, false);
		mActivity = getActivity();
		mStatisticsService = RetrofitFactory.getRetrofitService(StatisticsService.class, (MyApplication) mActivity.getApplication());
		mStatisticsService.getSpecial().enqueue(getSpecialCallback());
		
		return rootView;
	}

	private Callback<Map<String, String>> getSpecialCallback() {
		return new DefaultCallback<Map<String, String>>(mActivity) {
			@Override
			public void callback(Response<Map<String, String>> response) {
				// Runs when the response arrives, writing into the view inflated in onCreateView.
				TextView textView = rootView.findViewById(R.id.specialStatisticsText);
				textView.setText(response.body().get("special"));
				// The pixel size from getDimensionPixelSize is applied in PX units so it is not
				// scaled again.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.small_font_display_dependent));
			}
		};
	}

	/**
	 * Forwards the Uri to the listener when one is set, and does nothing otherwise.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Callback for the host, receiving a Uri from onButtonPressed.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
