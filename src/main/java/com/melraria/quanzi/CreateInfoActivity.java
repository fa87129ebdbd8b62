/*
 * Collects text, images and a location, and hands them back to the caller as an activity result
 * instead of sending them itself. The image limit comes from the "id" extra, and the grid works on
 * mData with a trailing "" add cell, as in the discussion form. The location starts from
 * MyApplication's current province, city and zone. It changes through ProvinceDialog, which gives
 * a comma-separated string, or through the cascading menu fragment that showFragmentMenu toggles
 * in the liner container. OK returns the text, location parts and image list, then finishes. Back
 * closes the menu first when it is open.
 */
package com.melraria.quanzi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.CascadingMenuFragment;
import com.base.CascadingMenuViewOnSelectListener;
import com.base.DBhelper;
import com.bean.Area;
import com.data.adapter.SelectImageAdapter;
import com.dialog.BottomDialog;
import com.dialog.ProvinceDialog;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;
import com.zhy.imageloader.MainActivity;

import java.util.ArrayList;

/**
 * 发布新模式,添加图片，输入文字即可，无需选择主题
 * 
 */
public class CreateInfoActivity extends BaseActivity {

	TextView txt_content;
	TextView txt_type;
	Button ok;
	GridView gv_images;
	BottomDialog selectDailog;
	SelectImageAdapter adapter;
	private int typeIndex = -1;
	String fixStart = "位置：";
	private int type = 0;
	/**
	 * Holds 6 only as a default; onCreate replaces it with the "id" intent extra.
	 */
	private int maxCount = 6;
	TaldelorUser user;
	/**
	 * Shown by initAddress and returned on OK; initView overwrites these "" starts with
	 * MyApplication's current location.
	 */
	private String Prov = "";
	private String City = "";
	private String Zone = "";
	ArrayList<String> mData;
	private DBhelper dBhelper;// 数据库对象
	ArrayList<Area> provinceList;
	
	/**
	 * Non-null exactly while the menu is shown; showFragmentMenu and onKeyDown decide open or
	 * close from this.
	 */
	private CascadingMenuFragment cascadingMenuFragment = null;
	RelativeLayout liner;
	ProvinceDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_text_images);
		maxCount = getIntent().getIntExtra("id", 6);
		user = api.getLoginUser();
		initView();

	}

	private void initView() {
		pd = new ProvinceDialog(this);
		pd.setOnAreaSelectedListener(new ProvinceDialog.OnAreaSelectedListener() {
			@Override
			public void OnSelected(String data) {
				// Expects "prov,city,zone"; a string with fewer than three parts throws
				// ArrayIndexOutOfBoundsException here.
				String[] list = data.split(",");
				Prov = list[0];
				City = list[1];
				Zone = list[2];
				initAddress();
			}
		});
		
		liner = (RelativeLayout) findViewById(R.id.liner);

		// 初始化数据库
		dBhelper = new DBhelper(this);
		// Loaded once here and used as the top-level items whenever the cascading menu is built.
		provinceList = dBhelper.getProvince();

		ToastUtil.back(this, findViewById(R.id.back));

		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);

		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_type = (TextView) findViewById(R.id.txt_type);
		
		Prov = MyApplication.myCurrentProv;
		City = MyApplication.myCurrentCity;
		Zone = MyApplication.myCurrentZone;
		initAddress();
		
		txt_type.setOnClickListener(this);

		gv_images = (GridView) findViewById(R.id.gv_images);
		// 添加默认第一张的空标识图片
		if (mData == null) {
			mData = new ArrayList<String>();
			mData.add("");
		}
		if (adapter == null) {
			adapter = new SelectImageAdapter(this, mData);
		}
		gv_images.setAdapter(adapter);

		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mData.get(position).equals(""))
					// 选择图片或者视频
					openPicOrMoive();
				else {
					mData.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initAddress(){
		String tip = fixStart+Prov+" , "+City+" , "+Zone;
		// When province and city match, the prefix and province are dropped: Prov "A", City "A",
		// Zone "B" shows "A , B", otherwise fixStart + "A , C , B".
		if(Prov.equals(City)){
			tip =City+" , "+Zone;
		}
		txt_type.setText(tip);
	}

	/**
	 * 选择图片或者视频
	 */
	private void openPicOrMoive() {
		// 上传最多maxCount张图片
		if (mData.size() - 1 == maxCount) {
			ToastUtil.show(this,"最多还可以上传" + (maxCount + 1 - mData.size()) + "张图片.");
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// Passes the whole maximum and the images held; the picker allows the difference.
			intent.putExtra("max", maxCount);
			intent.putExtra("count", mData.size() - 1);

			startActivityForResult(intent, 100);
		}

	}

	@Override
	public void onDestroy() {

		// 关闭软键盘
		final View v = this.getWindow().peekDecorView();
		if (v != null) {
			final InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
						.getWindowToken(), 0);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Unlike the discussion form, text is required here even when images are picked.
			if (txt_content.getText().toString().equals("")) {
				ToastUtil.show(this, "亲,至少说一句吧.");
			} else {
				v.setEnabled(false);
				Intent data = new Intent();
				data.putExtra("text",txt_content.getText().toString());
				data.putExtra("prov",Prov);
				data.putExtra("city", City);
				data.putExtra("zone", Zone);
				// The list still holds the trailing "" cell, so the caller has to skip it.
				data.putExtra("imgs", mData);
				
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case R.id.txt_type:
			pd.show();
			break;
		}
	}

	/**
	 * 选省选市
	 */
	public void showFragmentMenu() {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in,
				R.anim.short_menu_pop_out);

		// The first call builds the menu with the current location preselected and shows liner;
		// the next call removes it, hides liner and clears the field.
		if (cascadingMenuFragment == null) {
			cascadingMenuFragment = CascadingMenuFragment.getInstance();
			cascadingMenuFragment.setMenuItems(provinceList, Prov, City, Zone);
			cascadingMenuFragment
					.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
			liner.setVisibility(View.VISIBLE);
		} else {
			fragmentTransaction.remove(cascadingMenuFragment);
			liner.setVisibility(View.GONE);
			cascadingMenuFragment = null;
		}
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null
				&& data.getStringArrayListExtra("list") != null) {
			// Picked paths go before the "" cell so it stays last.
			mData.addAll(mData.size() - 1, data.getStringArrayListExtra("list"));
			adapter.notifyDataSetChanged();
		}
	}

	class NMCascadingMenuViewOnSelectListener implements
			CascadingMenuViewOnSelectListener {

		/**
		 * After copying the area, showFragmentMenu finds the fragment non-null and therefore
		 * closes the menu.
		 */
		@Override
		public void getValue(Area area) {
			Prov = area.getProv();
			City = area.getCity();
			Zone = area.getName();

			initAddress();
			
			// 关闭菜单
			showFragmentMenu();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press acts, so a held back key does not toggle the menu again
		// on auto-repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (cascadingMenuFragment != null) {
				showFragmentMenu();
			} else {
				finish();
			}
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} 
		return super.onKeyDown(keyCode, event);
	}
}
