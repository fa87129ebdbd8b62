/*
 * Lets the user pick a province and then a city from a single Spinner inside an AlertDialog.
 * onCreate inflates the layout and loads province names from AreaHelper. The first real province
 * pick swaps the same Spinner over to that province's city list with a new listener, shows
 * btn_select_pro and retitles the dialog. The first real city pick records selectedCity and
 * dismisses the dialog.
 */
package com.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.util.AreaHelper;
import com.zenrovex.football.R;

import java.util.ArrayList;

/**
 * 选择地区
 */
public class AreaDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener, DialogInterface {

	Context mContext;
	private TextView btn_select_pro;
	private TextView dp_title;
	private ArrayList<String> dataPro;
	private ArrayList<String> dataCity;
	private ArrayAdapter<String> adapterPro;
	private ArrayAdapter<String> adapterCity;
	Spinner list;
	/**
	 * Read and cleared only by provinceItemSelected; once the first callback has cleared it, it
	 * stays false, so every later province event counts as a pick.
	 */
	boolean isFrist = true;
	private String selectedPro;
	private String selectedCity;

	public AreaDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_city);
		initView();
	}

	private void initView() {
		list = (Spinner) findViewById(R.id.sp_pro_list);
		dp_title = (TextView) findViewById(R.id.dp_title);
		btn_select_pro = (TextView) findViewById(R.id.btn_select_pro);
		// Province names come from AreaHelper using the dialog's context, and the Spinner starts
		// on this list.
		dataPro = AreaHelper.getProvince(mContext);
		initProvince();
	}

	private void initProvince() {
		adapterPro = new ArrayAdapter<String>(
				mContext,
				android.R.layout.simple_spinner_item,
				dataPro);
		list.setAdapter(adapterPro);
		list.setOnItemSelectedListener(new provinceItemSelected(mContext));
	}
	
	/**
	 * Reuses the province Spinner: swapping the adapter and listener turns it into the city
	 * picker, and the province list can no longer be reached from it.
	 */
	private void initCity(String proName) {
		dataCity = AreaHelper.getCity(mContext, proName);
		adapterCity = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item, dataCity);
		list.setAdapter(adapterCity);
		list.setOnItemSelectedListener(new cityItemSelected(mContext));
	}
	
	class provinceItemSelected implements AdapterView.OnItemSelectedListener{
		Context mContext;
		
		public provinceItemSelected(Context context){
			mContext = context;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// the spinner reports an initial selection on setup; skip it
			if (!isFrist) {
				// Reads the name from adapterPro, which still holds the provinces because initCity
				// runs only after this lookup.
				selectedPro = adapterPro.getItem(position);
				initCity(selectedPro);
				btn_select_pro.setVisibility(View.VISIBLE);
				dp_title.setText("选择城市");
			}
			isFrist = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	class cityItemSelected implements AdapterView.OnItemSelectedListener{
		Context mContext;
		/**
		 * The spinner reports the first city when it is switched to the city list; only later
		 * selections are picks.
		 */
		boolean isFrist = true;
		
		public cityItemSelected(Context context){
			mContext = context;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (!isFrist) {
				selectedCity = adapterCity.getItem(position);
				// A city pick ends the dialog straight away; the choice is kept only in
				// selectedCity.
				dismiss();
			}
			isFrist = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}

}
