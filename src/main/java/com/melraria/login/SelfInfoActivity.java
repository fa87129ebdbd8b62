/*
 * Shows the signed-in user's profile and lets them edit it: nickname, gender, birthday, city,
 * height, weight, position, signature, blood-type and profession lists, school, five ability
 * scores and the avatar. onCreate loads the user's details through the shared api object and
 * registers mDelegate, then initView binds the views and initData fills them. Every edit writes to
 * the TaldelorUserProxy in user and calls modifyUserInfo. The server's reply comes back in
 * mDelegate.onModifyUserInfo, which replaces user and repaints through initData. Text-entry edits
 * use InputDialog activities whose results come back through onActivityResult by request code; the
 * other edits use in-place AlertDialogs.
 */
package com.melraria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.limc.androidcharts.view.SpiderWebChart;
import cn.limc.androidcharts.view.TitleValueEntity;

import com.quasatro.api.ServerUser;
import com.base.BaseActivity;
import com.bean.TaldelorUserProxy;
import com.dialog.InputDialog;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.taldelor.api.TaldelorUserGender;
import com.util.AreaHelper;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.util.PathUtil;
import com.util.ToastUtil;
import com.util.UploadFileUtil;
import com.zenrovex.football.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single onClick serves every editable row, the avatar and the logout button, and tells them
 * apart by view id; the run() required by Runnable has an empty body.
 */
public class SelfInfoActivity extends BaseActivity implements Runnable , OnClickListener{

	/**
	 * Value cells of the profile rows, bound in initView and refilled by every initData call.
	 */
	TextView txt_nick,txt_gender,txt_birthday,txt_city,txt_height,txt_weight,txt_position,txt_remark,txt_btype,txt_profession,txt_school,txt_score;

	/**
	 * Labels for the five raw ability values, in the same a to e order as the spider chart axes.
	 */
	TextView zh_1,zh_2,zh_3,zh_4,zh_5; 
	/**
	 * Adapters are rebuilt each time their dialog opens; adapterCity is replaced again whenever
	 * the province spinner changes.
	 */
	ArrayAdapter<String> adapterPro,adapterCity,adapterXX,adapterZY,adapterHeight,adapterWeight,adapterPosition;
	/**
	 * One field shared by all the edit dialogs; their button listeners dismiss whatever dialog
	 * this field holds at the time of the click.
	 */
	AlertDialog dialog ;
	RelativeLayout rl_loginout;
	TextView btn_loginout;
	/**
	 * Read from the "from" extra; 0 makes the rows clickable, and any other value hides the row
	 * images and adds no row listeners, so the page is view-only.
	 */
	int from = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_self_info);
		// Each creation picks a new timestamped path. The image picker writes the cropped avatar
		// there, and onActivityResult reads it back.
		tempFile = new File(PathUtil.getAppFIlePath() + System.currentTimeMillis() + ".jpg");
		// The parent folder must exist before the picker is asked to write to this path.
		tempFile.getParentFile().mkdirs();
		from = getIntent().getIntExtra("from", 0);
		// Registered before any request is made so that modify, logout and media callbacks reach
		// this screen; onDestroy removes it.
		api.addListener(mDelegate);
		// The user passed in the intent only supplies the name; the next line replaces the proxy
		// with the detail that getUserDetail returns for that name.
		user = new TaldelorUserProxy((TaldelorUser)getIntent().getSerializableExtra("user"));
		user = new TaldelorUserProxy(api.getUserDetail(new TaldelorUser(user.taldelorUser.getName()), true));
		// Kept for onStop, which saves the current proxy through it.
		suApi = new ServerUser();
		// Must run after user is set, because initView ends in initData, which reads every field
		// from user.
		initView();
	}
	

	SpiderWebChart spiderwebchart;
	private   void initOnClick(){
		// Edit mode wires every row to onClick; view mode hides img0 to img12 instead, and any row
		// tap then does nothing.
		if(from == 0){
			icon.setOnClickListener(this);
			((LinearLayout)findViewById(R.id.ll_user_icon)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_nick)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_gender)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_birthday)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_city)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_height)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_weight)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_position)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_remark)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_btype)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_profession)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_school)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_txt_score)).setOnClickListener(this);
		}else{
			((ImageView)findViewById(R.id.img0)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img1)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img2)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img3)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img4)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img5)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img6)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img7)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img8)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img9)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img10)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img11)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img12)).setVisibility(View.GONE);
		}
	}
	ImageView icon;
	TextView name, info;
	private void initView(){
		 ToastUtil.back(this, findViewById(R.id.btn_back));
		((TextView)findViewById(R.id.activity_title)).setText("我的资料");
		((ImageView)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl_loginout = (RelativeLayout)findViewById(R.id.rl_loginout);
		btn_loginout = (TextView)findViewById(R.id.btn_loginout);
		// The logout row stays hidden unless the caller passed loginout=1, and only then does its
		// button get a listener.
		if(getIntent().getIntExtra("loginout", 0)==1){
			rl_loginout.setVisibility(View.VISIBLE);
			btn_loginout.setOnClickListener(this);
		}
		
		// ll_main is assigned here but read nowhere else in this class.
		ll_main = (LinearLayout)findViewById(R.id.ll_main);
		icon = (ImageView)findViewById(R.id.user_icon);
		
		name = (TextView)findViewById(R.id.name);
		info = (TextView)findViewById(R.id.info);
		
		txt_nick= (TextView)findViewById(R.id.txt_nick);
		txt_gender= (TextView)findViewById(R.id.txt_gender);
		txt_birthday= (TextView)findViewById(R.id.txt_birthday);
		txt_city= (TextView)findViewById(R.id.txt_city);
		txt_height= (TextView)findViewById(R.id.txt_height);
		txt_weight= (TextView)findViewById(R.id.txt_weight);
		txt_position= (TextView)findViewById(R.id.txt_position);
		txt_remark= (TextView)findViewById(R.id.txt_remark);
		txt_btype= (TextView)findViewById(R.id.txt_btype);
		txt_profession= (TextView)findViewById(R.id.txt_profession);
		txt_school= (TextView)findViewById(R.id.txt_school);
		txt_score= (TextView)findViewById(R.id.txt_score);
		
		
		zh_1= (TextView)findViewById(R.id.zh_1);
		zh_2= (TextView)findViewById(R.id.zh_2);
		zh_3= (TextView)findViewById(R.id.zh_3);
		zh_4= (TextView)findViewById(R.id.zh_4);
		zh_5= (TextView)findViewById(R.id.zh_5);
	

		// Must follow the findViewById calls, since initOnClick attaches a listener to icon and
		// initData writes into all the text views.
		initOnClick();
		initData();
	}

	/**
	 * Copies every display field from user into the views and rebuilds the summary line and spider
	 * chart. It is called at creation, after the ability dialog's OK and after each successful
	 * modify reply, so it must stay safe to run more than once.
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private  void initData(){
		icon.setImageResource(R.drawable.head_icon_user);
		// The default drawable is set first, so a cache lookup that finds no image still leaves a
		// head picture rather than the previous one.
		ImageCache.getInstance().setIcom(icon, user.taldelorUser);
		
		txt_birthday.setText(user.getBirthday());
		txt_btype.setText(user.getXuexing());
		txt_city.setText(user.getProvincename()+"  "+user.getCityname());

		txt_gender.setText(user.getGender());
		// Zero or less leaves the cell as it was, so a blank height shows no "0CM".
		if(user.getHeight()>0)
			txt_height.setText(user.getHeight()+"CM");
		txt_nick.setText(user.getNick());
		// getNick() is assumed to return non-null; an empty nick shows a placeholder prompt in the
		// header instead of a name.
		if(user.getNick().isEmpty()){
			name.setText("您还没有设置昵称");
			name.setTextColor(R.color.gray);
		}
		else{
			name.setText(user.getNick());
			name.setTextColor(R.color.black);
		}
			
		txt_position.setText(user.getPlayposition());
		txt_profession.setText(user.getProfessionname());
		txt_remark.setText(user.getMotto());

		// single-line signatures are right-aligned, longer ones left-aligned
		txt_remark.post(new Runnable() {
			public void run() {
				// Posted so the check runs after layout; before that, getLineCount() reports 0 and
				// every signature would count as one line.
				if (txt_remark.getLineCount() <= 1) {
					txt_remark.setGravity(Gravity.RIGHT);
				} else {
					txt_remark.setGravity(Gravity.LEFT);
				}
			}
		});
		txt_school.setText(user.getCollegename());


		// The sum and the division by 5 are done on the ints before the assignment to float, so
		// 7+8+9+6+6=36 gives 7.0, not 7.2.
		float score = (user.getAbilitya()  + user.getAbilityb() + user.getAbilityc() + user.getAbilityd() + user.getAbilitye() ) /5  ;

		txt_score.setText(String.valueOf(score));
		if(user.getWeight()>0)
			txt_weight.setText((int)user.getWeight()+"KG");

		zh_1.setText(String.valueOf(user.getAbilitya() ));
		zh_2.setText(String.valueOf(user.getAbilityb() ));
		zh_3.setText(String.valueOf(user.getAbilityc() ));
		zh_4.setText(String.valueOf(user.getAbilityd() ));
		zh_5.setText(String.valueOf(user.getAbilitye() ));

		// Age stays empty when no birthday is stored, so the summary then just has an extra gap.
		String age="";
		if(!user.getBirthday().isEmpty()){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
		Date birthDate = new Date();
		Date now = new Date();
		try {
			// If parsing fails, birthDate keeps its value of now and the age works out to 0.
			birthDate = format.parse(user.getBirthday());
		} catch (ParseException e) {  
			e.printStackTrace(); 
		}
		// getYear() returns years since 1900 for both dates, so the offset cancels. A whole-year
		// difference of 29 drops to 28 when the current month index is 2 and the birth month index
		// is 5.
		int year = (now.getYear()) -  (birthDate.getYear());
		// birthday not yet reached this year
		if(now.getMonth()<birthDate.getMonth())
			year--;
		else if(now.getMonth()==birthDate.getMonth()&&now.getDate()<birthDate.getDate())
			year--;
		age =String.valueOf(year)+"岁";
		}
		// Gender, age, province, then city and position, separated by two spaces; when province
		// and city names are equal the name appears once.
		String summary = user.getGender()+"  "+age+"  "+user.getProvincename()+"  ";
		if(!user.getProvincename().equals(user.getCityname()))
			summary+=user.getCityname()+"  ";
		summary+=user.getPlayposition();
	
		info.setText(summary);
		
		
		spiderwebchart = (SpiderWebChart) this.findViewById(R.id.spiderwebchart);
		List<TitleValueEntity> data = new ArrayList<TitleValueEntity>();
		// Each ability is divided by 10 in integer arithmetic before charting, so 75 plots as 7
		// and 9 plots as 0.
		data.add(new TitleValueEntity(this.getResources().getString(
				R.string.spiderwebchart_title1), user.getAbilitya()/10));
		data.add(new TitleValueEntity(this.getResources().getString(
				R.string.spiderwebchart_title2), user.getAbilityb()/10));
		data.add(new TitleValueEntity(this.getResources().getString(
				R.string.spiderwebchart_title3), user.getAbilityc()/10));
		data.add(new TitleValueEntity(this.getResources().getString(
				R.string.spiderwebchart_title4), user.getAbilityd()/10));
		data.add(new TitleValueEntity(this.getResources().getString(
				R.string.spiderwebchart_title5), user.getAbilitye()/10));

		List<List<TitleValueEntity>> dataList = new ArrayList<List<TitleValueEntity>>();
		dataList.add(data);
		// The chart takes a list of series; this screen draws a single series of five axes.
		spiderwebchart.setData(dataList);
		spiderwebchart.setLatitudeNum(5);

	}


	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Row taps either open a dialog here, or start an activity whose result comes back to
		// onActivityResult under request codes 100, 200, 300 or 400.
		switch (v.getId()) {
		case R.id.user_icon:case R.id.ll_user_icon:
			// Asks an image picker for a square crop written as JPEG to tempFile; request 100 then
			// reads that file back.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 5);
			intent.putExtra("aspectY", 5);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("output", Uri.fromFile(tempFile));
			startActivityForResult(intent, 100);
			break;
		case R.id.ll_txt_nick:
			// The nickname editor gets the current text and limits, and its result is handled
			// under request 200.
			Intent nickIntent = new Intent(SelfInfoActivity.this,InputDialog.class);
			nickIntent.putExtra("title", "昵称");
			nickIntent.putExtra("text", txt_nick.getText());
			nickIntent.putExtra("len", 10);
			nickIntent.putExtra("empty", false);
			startActivityForResult(nickIntent, 200);
			break;
		case R.id.ll_txt_gender:
			// show() comes before setContentView so the custom gender layout replaces the dialog's
			// default content.
			dialog = new AlertDialog.Builder(SelfInfoActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_gender);
			dialog.getWindow().findViewById(R.id.gender_m).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The value name Femal is the enum constant as declared in TaldelorUserGender.
					setGender(TaldelorUserGender.Male);
				}
			});
			dialog.getWindow().findViewById(R.id.gender_f).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setGender(TaldelorUserGender.Femal);
				}
			});
			dialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss(); 
				}
			});
			break;
		case R.id.ll_txt_birthday:
			// The picker opens at the stored birthday, or at the fixed default when the text is
			// empty or fails to parse.
			String txt_birth=(String) txt_birthday.getText();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
			Date initialDate = new Date();
			try {
				initialDate = format.parse("1995-01-01");

				if(!txt_birth.isEmpty())
					initialDate = format.parse(txt_birth);
			} catch (ParseException e) {  
				e.printStackTrace(); 
			}
			new DatePickerDialog(SelfInfoActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// ignore dates in the future
							Date today = new Date();
							// getYear() is years since 1900, so 1900 is added to compare with the
							// picker's full year.
							int thisYear = today.getYear() + 1900;
							// A date is accepted when its year is earlier, or it is in this year
							// with an earlier month, or it is in this month with a day up to
							// today; any later date returns without saving.
							if (!(year < thisYear || (year == thisYear
									&& (monthOfYear < today.getMonth() || (monthOfYear == today.getMonth() && dayOfMonth <= today.getDate()))))) {
								return;
							}
							// monthOfYear is 0-based and the parts are not zero-padded, so year Y,
							// month index 2 and day 5 are stored as "Y-3-5".
							user.setBirthday(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
							modifyUserInfo("");
						}
					}, initialDate.getYear() + 1900, initialDate.getMonth(), initialDate.getDate()).show();
			break;
		case R.id.ll_txt_remark:
			// The signature editor allows 30 characters and passes single=false; its result is
			// handled under request 300.
			Intent remarkIntent = new Intent(SelfInfoActivity.this,InputDialog.class);
			remarkIntent.putExtra("title", "个性签名");
			remarkIntent.putExtra("text", txt_remark.getText());
			remarkIntent.putExtra("len", 30);
			remarkIntent.putExtra("empty", false);
			remarkIntent.putExtra("single", false);
			startActivityForResult(remarkIntent, 300);
			break;
		case R.id.ll_txt_city:
			// Province and city come from AreaHelper; the city list follows the selected province.
			dialog = new AlertDialog.Builder(SelfInfoActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_select_city);

			final Spinner pro_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_pro_list);
			adapterPro = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, AreaHelper.getProvince(this));
			pro_list.setAdapter(adapterPro);
			final Spinner city_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_city_list);
			// Selection events fire when the spinner is first laid out as well, so the city list
			// fills for the first province without a tap.
			pro_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (adapterCity != null && adapterCity.getCount() > 0) {
						adapterCity.clear();
					}
					// The old city adapter is cleared, then a new one is built for the chosen
					// province and attached to the city spinner.
					adapterCity = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_dropdown_item, AreaHelper.getCity(view.getContext(), adapterPro.getItem(position)));
					city_list.setAdapter(adapterCity);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String address = adapterPro.getItem(pro_list.getSelectedItemPosition()) + adapterCity.getItem(city_list.getSelectedItemPosition());
					// Province and city are stored separately from the selected positions of the
					// two spinners.
					user.setProvincename(adapterPro.getItem(pro_list.getSelectedItemPosition()));
					user.setCityname(adapterCity.getItem(city_list.getSelectedItemPosition()));
					modifyUserInfo("");
					dialog.dismiss();
				}
			});
			dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.ll_txt_height:case R.id.ll_txt_weight:case R.id.ll_txt_position:
			// One dialog edits position, height and weight together, whichever of the three rows
			// was tapped.
			ArrayList<String> position = new ArrayList<String>();
			String positionNames[] = getResources().getStringArray(R.array.postion);
			for(int i=0;i<positionNames.length;i++)
				position.add(positionNames[i]);

			ArrayList<String> height = new ArrayList<String>();
			// Heights run 150 to 229 and weights 40 to 119, 80 entries each, stored as strings so
			// that getPosition can match the current value.
			for(int i=150;i<230;i++)
				height.add(String.valueOf(i));

			ArrayList<String> weight = new ArrayList<String>();
			for(int i=40;i<120;i++)
				weight.add(String.valueOf(i));

			dialog = new AlertDialog.Builder(SelfInfoActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_height_weight);
			final Spinner height_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_height_list);
			final Spinner weight_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_weight_list);
			final Spinner position_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_position_list);

			adapterPosition = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, position);
			position_list.setAdapter(adapterPosition);
			// getPosition returns -1 when the current text is not in the list, for example an
			// empty position.
			position_list.setSelection(adapterPosition.getPosition(txt_position.getText().toString()));

			adapterHeight = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, height);
			height_list.setAdapter(adapterHeight);
			// A stored height of 0 becomes "0", which is not in the list, so no matching row is
			// found.
			height_list.setSelection(adapterHeight.getPosition(user.getHeight()+""));

			adapterWeight = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, weight);
			weight_list.setAdapter(adapterWeight);
			// Weight is truncated to an int before matching, so 72.5 selects "72".
			weight_list.setSelection(adapterWeight.getPosition((int)user.getWeight()+""));

			dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A spinner left with no selection (-1: no value stored yet) keeps the old value
					if (position_list.getSelectedItemPosition() >= 0)
						user.setPlayposition(adapterPosition.getItem(position_list.getSelectedItemPosition()));
					if (height_list.getSelectedItemPosition() >= 0)
						user.setHeight(Integer.parseInt(adapterHeight.getItem(height_list.getSelectedItemPosition())));
					if (weight_list.getSelectedItemPosition() >= 0)
						user.setWeight(Float.parseFloat(adapterWeight.getItem(weight_list.getSelectedItemPosition())));

					modifyUserInfo("");
					dialog.dismiss();
				}
			});
			dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.ll_txt_btype:case R.id.ll_txt_profession:
			// Blood type (xx) and profession (zy) come from string arrays and are edited together
			// in one dialog.
			ArrayList<String> xx = new ArrayList<String>();
			String xxs[] = getResources().getStringArray(R.array.xx);
			for(int i=0;i<xxs.length;i++)
				xx.add(xxs[i]);

			ArrayList<String> zy = new ArrayList<String>();
			String zys[] = getResources().getStringArray(R.array.zy);
			for(int i=0;i<zys.length;i++)
				zy.add(zys[i]);

			dialog = new AlertDialog.Builder(SelfInfoActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_profession);
			final Spinner xx_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_xx_list);
			final Spinner zy_list = (Spinner) dialog.getWindow().findViewById(R.id.sp_zy_list);

			adapterXX = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, xx);
			xx_list.setAdapter(adapterXX);
			// Preselects the entries that match the text currently shown in the two rows.
			xx_list.setSelection(adapterXX.getPosition(txt_btype.getText().toString()));

			adapterZY = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, zy);
			zy_list.setAdapter(adapterZY);
			zy_list.setSelection(adapterZY.getPosition(txt_profession.getText().toString()));

			dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A spinner left with no selection (-1: no value stored yet) keeps the old value
					if (xx_list.getSelectedItemPosition() >= 0)
						user.setXuexing(adapterXX.getItem   (xx_list.getSelectedItemPosition()));
					if (zy_list.getSelectedItemPosition() >= 0)
						user.setProfessionname(adapterZY.getItem(zy_list.getSelectedItemPosition()));
					modifyUserInfo("");
					dialog.dismiss();
				}
			});
			dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;	
		case R.id.ll_txt_school:
			// The school editor allows 15 characters and passes empty=true; its result is handled
			// under request 400.
			Intent schoolIntent = new Intent(SelfInfoActivity.this,InputDialog.class);
			schoolIntent.putExtra("title", "毕业院校");
			schoolIntent.putExtra("text", txt_school.getText());
			schoolIntent.putExtra("len", 15);
			schoolIntent.putExtra("empty", true);
			startActivityForResult(schoolIntent, 400);
			break;	
		case R.id.ll_txt_score:
			// Five seek bars edit the ability scores; labels update live, but user changes only
			// when OK is pressed.
			dialog = new AlertDialog.Builder(SelfInfoActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_ability);
			final TextView txt_a = (TextView)dialog.getWindow().findViewById(R.id.txt_a);
			final TextView txt_b = (TextView)dialog.getWindow().findViewById(R.id.txt_b);
			final TextView txt_c = (TextView)dialog.getWindow().findViewById(R.id.txt_c);
			final TextView txt_d = (TextView)dialog.getWindow().findViewById(R.id.txt_d);
			final TextView txt_e = (TextView)dialog.getWindow().findViewById(R.id.txt_e); 
			final SeekBar sb_a	= (SeekBar)dialog.getWindow().findViewById(R.id.sb_a);
			final SeekBar sb_b = (SeekBar)dialog.getWindow().findViewById(R.id.sb_b);
			final SeekBar sb_c = (SeekBar)dialog.getWindow().findViewById(R.id.sb_c);
			final SeekBar sb_d = (SeekBar)dialog.getWindow().findViewById(R.id.sb_d);
			final SeekBar sb_e = (SeekBar)dialog.getWindow().findViewById(R.id.sb_e);
			// Seek bars start at the stored values; the range is whatever dialog_ability defines.
			sb_a.setProgress(user.getAbilitya());
			sb_b.setProgress(user.getAbilityb());
			sb_c.setProgress(user.getAbilityc());
			sb_d.setProgress(user.getAbilityd());
			sb_e.setProgress(user.getAbilitye());
			txt_a.setText("进攻("+user.getAbilitya()+")");
			txt_b.setText("防守("+user.getAbilityb()+")");
			txt_c.setText("策应("+user.getAbilityc()+")");
			txt_d.setText("体能("+user.getAbilityd()+")");
			txt_e.setText("速度("+user.getAbilitye()+")");  
			
			// Each listener only rewrites its own label; the start and stop touch callbacks do
			// nothing.
			sb_a.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					 txt_a.setText("进攻("+progress+")");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					 
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 
					
				}
				
			});
			sb_b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					 txt_b.setText("防守("+progress+")");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					 
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 
					
				}
				
			});
			sb_c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					 txt_c.setText("策应("+progress+")");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					 
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 
					
				}
				
			});
			sb_d.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					 txt_d.setText("体能("+progress+")");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					 
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 
					
				}
				
			});
			sb_e.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					 txt_e.setText("速度("+progress+")");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					 
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 
					
				}
				
			});
			dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// All five values are copied from the bars whether or not they moved.
					user.setAbilitya(sb_a.getProgress());
					user.setAbilityb(sb_b.getProgress());
					user.setAbilityc(sb_c.getProgress());
					user.setAbilityd(sb_d.getProgress());
					user.setAbilitye(sb_e.getProgress());
					modifyUserInfo("");
					// Repaints at once from the local values, before the server's reply calls
					// initData again.
					initData();
					dialog.dismiss();
				}
			});
			dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;	
		case R.id.btn_loginout:
			// Asks for confirmation before logging out; "返回" only closes the prompt.
			new AlertDialog.Builder(this).setMessage("\r\n确定退出当前账号吗?\r\n").setTitle("注销登录").setPositiveButton("注销", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();	
					// Clears the saved password and sets "reb" to "1" in login_config; commit()
					// writes synchronously before logout starts.
					SharedPreferences sp =  getSharedPreferences("login_config", Context.MODE_PRIVATE);  
					 android.content.SharedPreferences.Editor edit  = sp.edit();
					  edit.putString("password", "");
					  edit.putString("reb", "1");
					  edit.commit();
					// Navigation away happens in mDelegate.onLogout once the api reports back.
					api.logout();
				}
			}).setNegativeButton("返回", null).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns before any handling when no data came back, which includes most cancelled picks;
		// resultCode is not checked here.
		if (data == null) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// The cache is updated with the new bitmap first, so the avatar can show it before the
			// upload finishes.
			ImageCache.getInstance().update(user.taldelorUser.getName(), BitmapUtil.getBitmap(tempFile.getAbsolutePath()));
			modifyUserInfo(tempFile.getAbsolutePath());
			// The upload runs off the main thread as an HTTP POST of tempFile under the user's
			// name; exceptions are only printed.
			new Thread(){
				public void run() {
					try {
						List<File> fileList = new ArrayList<File>();
						fileList.add(new File(tempFile.getAbsolutePath()));
						UploadFileUtil.sendDataByHttpClientPost(MyApplication.path, user.taldelorUser.getName(), "",-9, fileList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			
			break;
		case 200:
			String nick =data.getStringExtra("text");
			// The nickname is set on both the wrapped user and the proxy before the modify
			// request.
			user.taldelorUser.setNickname(nick);
			user.setNick(nick);
			modifyUserInfo("");
			break;
		case 300:
			String txt_remark=data.getStringExtra("text");
			user.setMotto(txt_remark);
			modifyUserInfo("");
			break;
		case 400:
			String txt_school=data.getStringExtra("text");
			user.setCollegename(txt_school);
			modifyUserInfo("");
			break;
		}
	}

	/**
	 * The display string on the proxy and the enum on taldelorUser are both set, so the text and the
	 * gender sent to the server agree.
	 */
	private  void setGender(TaldelorUserGender gender) {
		// Male maps to "男", and any other value to "女".
		user.setGender(gender == TaldelorUserGender.Male ? "男" : "女"); 
		user.taldelorUser.setGender(gender);
		modifyUserInfo("");
	}
	@Override
	public void run() {

	}
	LinearLayout ll_main;
	/**
	 * Every edit path ends here; an empty iconPath is passed for every change except a new avatar.
	 * initInfo runs on the proxy before taldelorUser is handed to reqModifyUserInfo.
	 */
	public void modifyUserInfo(String iconPath) { 
		user.initInfo();
		api.reqModifyUserInfo(user.taldelorUser, iconPath);
	}                 
	/**
	 * Callbacks from the api for this screen, registered in onCreate and removed in onDestroy.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onModifyUserInfo(int code, TaldelorUser user) {
			if (code == 0) {
				// The parameter user shadows the field, so the field is named through
				// SelfInfoActivity.this; on code 0 the server's user replaces the local proxy
				// before the repaint.
				SelfInfoActivity.this.user = new TaldelorUserProxy(user);
				initData();
			} else {
				ToastUtil.show(SelfInfoActivity.this, "修改失败!");
			}
		}

		@Override
		public void onLogout(int code) {
			// CLEAR_TOP brings IndexActivity forward and finishes the activities above it in the
			// back stack.
			Intent i = new Intent(SelfInfoActivity.this, IndexActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(i);
		}

		@Override
		public void onDownloadMedia(int code, TaldelorMedia media) {
			// The icon is reloaded from the cache only when this activity is the root of its task.
			if (SelfInfoActivity.this.isTaskRoot()) {
				ImageCache.getInstance().setIcom(icon, user.taldelorUser);
			}
		}
	};
	   
	TaldelorUserProxy user;
	ServerUser suApi;
	@Override
	public void onStop() {

		// The current proxy is saved through ServerUser every time the screen stops, before the
		// framework's own onStop.
		suApi.saveInfo(user);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener so api callbacks stop reaching this activity once it is
		// destroyed.
		api.removeListener(mDelegate);
		super.onDestroy();
	}
	

	private File tempFile;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		}
	};
	
	
}
