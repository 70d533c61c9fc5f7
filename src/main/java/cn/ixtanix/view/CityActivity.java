/*
 * Lists the cities from CityController.cityList and marks the row whose id equals the
 * "currentCityId" extra, which defaults to 852. Clicking a row, or pressing center or enter, calls
 * KeyOk. KeyOk stores the chosen city's id and name in the "city" preferences, returns RESULT_OK
 * and finishes. Menu or back finishes with no result. The city field holds the row last selected
 * or clicked, and KeyOk reads it.
 */
package cn.ixtanix.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cn.ixtanix.controller.CityController;
import cn.ixtanix.model.City;
import cn.ixtanix.tv.test.R;

import java.util.List;

public class CityActivity extends Activity {
	private City city;
	private int currentCityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.city_list);

		// The id is used only to pick the row that gets the check mark.
		currentCityId = getIntent().getIntExtra("currentCityId", 852);

		ListView lv = (ListView) findViewById(R.id.lv_city);
		CityListAdapter cla = new CityListAdapter(this,
				R.layout.simple_spinner_dropdown_item, CityController.cityList);
		lv.setAdapter(cla);

		// Selection follows D-pad focus, so center or enter confirms the highlighted row.
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				city = (City) arg0.getAdapter().getItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				city = (City) arg0.getAdapter().getItem(arg2);
				KeyOk();
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				finish();
				return true;
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				KeyOk();
				return true;
			case KeyEvent.KEYCODE_ENTER:
				KeyOk();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void KeyOk() {
		SharedPreferences mySharedPreferences = getSharedPreferences("city",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("currentCityId", city.i);
		editor.putString("currentCityName", city.n);
		// commit writes synchronously, so the values are stored before the result is delivered.
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}

	class CityListAdapter extends ArrayAdapter<City> {
		private LayoutInflater li = null;
		private int resourceId = 0;

		public CityListAdapter(Context context, int resourceId,
				List<City> objects) {
			super(context, resourceId, objects);
			this.li = getLayoutInflater();
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			City c = getItem(position);
			// Rows are recycled, so the check mark is set on every bind in both branches and no
			// stale mark is carried over.
			if (convertView == null) {
				convertView = li.inflate(resourceId, null);
			}
			CheckedTextView tvName = (CheckedTextView) convertView
					.findViewById(R.id.ctv);
			tvName.setText(c.n);
			if (currentCityId == c.i) {
				tvName.setCheckMarkDrawable(R.drawable.current);
			} else {
				tvName.setCheckMarkDrawable(getResources().getColor(
						R.color.tran));
			}
			return convertView;
		}
	}

}
