/*
 * Shows a form for creating a fight between teams, or shows an existing fight so it can be
 * cancelled or accepted. onCreate registers this activity as the listener of three server API
 * objects and reads the "from" and "fight" extras. initView then calls initVisiable, which decides
 * between editable and read-only, and initData, which loads the class list and asks for the user's
 * teams. Choices arrive through BottomDialog pickers, a date picker and activity results (request
 * 100 for the place, 300 for the remark). save and yz send requests whose callbacks Save and
 * SetFight either finish the screen or re-enable the button.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ServerFight;
import com.quasatro.api.ServerFight.OnRequestFightListener;
import com.quasatro.api.ServerPlace;
import com.quasatro.api.ServerPlace.OnRequestPlaceListener;
import com.quasatro.api.ServerTeam;
import com.quasatro.api.ServerTeam.OnServerTeamListener;
import com.base.BaseActivity;
import com.bean.Fight;
import com.bean.TaldelorGroupProxy;
import com.bean.Place;
import com.bean.Team;
import com.dialog.BottomDialog;
import com.dialog.BottomDialog.OnButtonClickListener;
import com.dialog.InputDialog;
import com.dialog.PlaceDialog;
import com.melraria.team.TeamInfoActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Deprecation is suppressed because the date handling uses the Date(year, month, day) constructor
 * and the getYear, getMonth and getDate methods.
 */
@SuppressWarnings("deprecation")
public class FightCreateActivity extends BaseActivity implements
		OnClickListener, OnRequestPlaceListener, OnRequestFightListener, OnServerTeamListener
{
	/**
	 * Fight passed in the "fight" extra; when it is null the form starts empty and no cancel or
	 * accept controls are shown.
	 */
	Fight			mData;
	
	/**
	 * Class names, rebuilt from the R.array.tclass resource in initData and offered by the class
	 * picker.
	 */
	ArrayList<String>	mTeamClass;
	
	TextView	txt_team, txt_class, txt_place, txt_date, txt_placetime, txt_yz_team,
			txt_remark;
	
	Button btn_create, btn_cancel, btn_yz;
	
	TaldelorUser	user;
	
	TaldelorAPI	api			= TaldelorAPI.getInstance();
	
	/**
	 * Both stay -1 until a place and a time slot are picked; save sends them as strings, so an
	 * unpicked value goes out as "-1".
	 */
	int	placeId		= -1, placeTimeId = -1;
	
	String placeName;
	
	PlaceDialog placeDialog;
	
	ArrayList<String> zoneList;
	
	/**
	 * Parallel to mPlaceTimeId: the slot name at index i belongs to the id at index i, and
	 * OnGetTime keeps both in ascending id order.
	 */
	ArrayList<String> mPlaceTimeList;
	ArrayList<Integer> mPlaceTimeId;
	
	BottomDialog	dailog;
	
	/**
	 * Team names, parallel to taldelorGroupId by index; OnGetTeamList appends to both.
	 */
	ArrayList<String> taldelorGroup;
	ArrayList<Integer> taldelorGroupId;
	
	/**
	 * Team chosen in either team picker; save and yz read its group id, so one of the pickers must
	 * have run first.
	 */
	TaldelorGroupProxy group;
	
	/**
	 * 0 means create mode, where the rows are clickable; any other value is read-only, and 1 also
	 * links the team and place rows to their detail screens.
	 */
	int from = 0;
	
	RelativeLayout ll_bottom;
	
	/**
	 * Set when the team row is tapped before the list has loaded, so that OnGetTeamList opens the
	 * picker once the data arrives.
	 */
	boolean openGroupList = false;
	
	ServerTeam stApi;
	ServerFight sfApi;
	ServerPlace spApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fight_create);
		
		// Listeners are added before initView, because initData already fires getTeamList and its
		// callback must reach this activity.
		stApi = new ServerTeam();
		spApi = new ServerPlace();
		sfApi = new ServerFight();
		
		stApi.addListener(this);
		sfApi.addListener(this);
		spApi.addListener(this);
		
		from = getIntent().getIntExtra("from", 0);
		mData = (Fight) getIntent().getSerializableExtra("fight");
		
		// Must be set before initView, since initData and initVisiable read the user's name.
		user = api.getLoginUser();

		initView();
	}
	
	private void initView()
	{
		ToastUtil.back(this, findViewById(R.id.back));
		
		txt_team = (TextView) findViewById(R.id.txt_team);
		txt_yz_team = (TextView) findViewById(R.id.txt_yz_team);
		txt_class = (TextView) findViewById(R.id.txt_class);
		txt_place = (TextView) findViewById(R.id.txt_place);
		txt_remark = (TextView) findViewById(R.id.txt_remark);
		txt_placetime = (TextView) findViewById(R.id.txt_placetime);
		txt_date = (TextView) findViewById(R.id.txt_date);
		
		btn_create = (Button) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(this);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		btn_yz = (Button) findViewById(R.id.btn_yz);
		btn_yz.setOnClickListener(this);
		
		ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		
		// initVisiable runs before initData; it relies only on mData and from, not on loaded
		// lists.
		initVisiable();
		initData();
	}
	
	private void initVisiable()
	{
		if(from==0)//创建
		{
			((RelativeLayout)findViewById(R.id.ll_team)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_class)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_place)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_date)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.ll_placetime)).setOnClickListener(this);
			
			((RelativeLayout)findViewById(R.id.ll_remark)).setOnClickListener(this);
		}
		else
		{
			((ImageView)findViewById(R.id.img2)).setVisibility(View.GONE);
			// In read-only mode the create button and the row arrow images are hidden.
			btn_create.setVisibility(View.GONE);
			
			((ImageView)findViewById(R.id.img4)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img5)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img6)).setVisibility(View.GONE);
		}
		
		if(mData!=null)
		{
			// Only a fight in state 0 gets an action: its creator sees the cancel button and
			// anyone else sees the bottom bar for choosing a team to accept with.
			if(mData.getState()==0)
			{
				// Ownership is decided by comparing the fight's creator name with the logged-in
				// user's name.
				if(mData.getCreator().equals(user.getName()))
				{
					btn_cancel.setVisibility(View.VISIBLE);
				}
				else
				{
					ll_bottom.setVisibility(View.VISIBLE);
					ll_bottom.setOnClickListener(this);
				}
			}
			
			//跳转
			if(from==1)
			{
				((RelativeLayout)findViewById(R.id.ll_team)).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent i = new Intent(FightCreateActivity.this, TeamInfoActivity.class);
						// Opens the details of the fight's first team, using the id from
						// getGotyeid1.
						i.putExtra("group", api.getGroupDetail(new TaldelorGroup(mData.getGotyeid1()), true));
						startActivity(i);
					}
				});
				((RelativeLayout)findViewById(R.id.ll_place)).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
						Intent intent = new Intent(FightCreateActivity.this, PlaceDetailActivity.class);
						intent.putExtra("id", mData.getPlaceid());
						intent.putExtra("title", mData.getPlacename());
						startActivity(intent);
					}
				});
			}
			
			txt_team.setText(mData.getName1());
			txt_class.setText(mData.getTclass());
			txt_place.setText(mData.getPlacename());
			txt_placetime.setText(mData.getFighttime());
			txt_date.setText(mData.getStarttime());
			txt_remark.setText(mData.getRemark());
			
			// Posted so that it runs after layout, when getLineCount reflects the wrapped text:
			// multi-line remarks align left and single-line remarks align right.
			txt_remark.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(txt_remark.getLineCount()>1)
					{
						txt_remark.setGravity(Gravity.LEFT);
					}
					else
					{
						txt_remark.setGravity(Gravity.RIGHT);
					}
				}
			});
		}
	}
	
	private void initData()
	{
		if(mPlaceTimeList==null)
		{
			mPlaceTimeList = new ArrayList<String>();
		}
		// The lists are reused and cleared, so calling initData again does not double the class
		// entries.
		mPlaceTimeList.clear();
		
		if(mTeamClass==null)
		{
			mTeamClass = new ArrayList<String>();
		}
		mTeamClass.clear();
		
		String [] teamClasses = getResources().getStringArray(R.array.tclass);
		
		for(int index=0; index<teamClasses.length; index++)
		{
			mTeamClass.add(teamClasses[index]);
		}

		taldelorGroup = new ArrayList<String>();
		taldelorGroupId = new ArrayList<Integer>();
		
		// Asynchronous; the names and ids arrive in OnGetTeamList.
		stApi.getTeamList(user.getName());
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_create://保存
				save();
				break;
			case R.id.ll_team://选择球队
				// If the teams are not loaded yet, it shows progress, sets openGroupList and
				// fetches again, then returns so the picker opens from the callback instead.
				if(taldelorGroup == null || taldelorGroup.size() == 0)
				{
					ProgressDialogUtil.showProgress(this, "加载球队列表中...");
					openGroupList = true;
					stApi.getTeamList(user.getName());
					return;
				}
				showGroup();
				break;
			case R.id.ll_class://球队级别
				dailog = new BottomDialog(this, mTeamClass);
				dailog.setButtonClickListener(new OnButtonClickListener()
				{
					@Override
					public void onClick(View v, int which)
					{
						txt_class.setText(mTeamClass.get(which));
						dailog.dismiss();
					}
				});
				dailog.show();
				break;
			case R.id.ll_place://选择场地
				Intent intentPlace = new Intent(FightCreateActivity.this, SelectPlaceActivity.class);
				startActivityForResult(intentPlace, 100);
				break;
			case R.id.ll_date:
				// An empty date field falls to the default below; a field whose text does not
				// parse keeps date as the current moment.
				String seldate = (String) txt_date.getText();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				try
				{
					if (!seldate.isEmpty())
					{
						date = format.parse(seldate);
					}
					else
					{
						// The default date is five days from now, e.g. day 10 of a month opens the
						// picker at day 15.
						Calendar c = new GregorianCalendar();
						c.setFirstDayOfWeek(Calendar.MONDAY);
						c.setTime(new Date(System.currentTimeMillis()));
						c.add(Calendar.DAY_OF_MONTH, 5);
						date = c.getTime();
					}
				} catch (ParseException e1)
				{
					e1.printStackTrace();
				}

				DatePickerDialog dataDialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								// Builds midnight of the picked day (the year is offset from 1900
								// and the month is zero-based). Because after(now) compares
								// against the current moment, picking today is ignored and only
								// later days are accepted.
								Date date = new Date(year-1900, monthOfYear, dayOfMonth);
								Date nowDate = new Date();
								if(date.after(nowDate))
								{
									// Writes the date without zero padding, e.g. month index 6 and
									// day 5 become "-7-5"; the "yyyy-MM-dd" parser used elsewhere
									// still reads this form.
									txt_date.setText(
											new StringBuilder().append(year).append("-")
													.append(monthOfYear + 1)	.append("-")
													.append(dayOfMonth).toString());
								}
							}
						}, date.getYear()+1900, date.getMonth(), date.getDate());
				dataDialog.show();
				break;
			case R.id.ll_placetime://比赛时间段
				// Stays empty until a place is picked and OnGetTime has filled the list.
				dailog = new BottomDialog(this, mPlaceTimeList);
				dailog.setButtonClickListener(new OnButtonClickListener()
				{
					@Override
					public void onClick(View v, int which)
					{
						txt_placetime.setText(mPlaceTimeList.get(which));
						// The same index maps the picked name to its slot id in the parallel
						// mPlaceTimeId list.
						placeTimeId = mPlaceTimeId.get(which);
						dailog.dismiss();
					}
				});
				dailog.show();
				break;
			case R.id.ll_remark:
				// InputDialog is an activity; the edited remark comes back through
				// onActivityResult with request code 300.
				Intent intent = new Intent(this, InputDialog.class);
				intent.putExtra("title", "备注说明");
				intent.putExtra("text", txt_remark.getText());
				intent.putExtra("len", 30);// 输入的最大文字长度
				intent.putExtra("empty", false);// 是否能输入空数据
				intent.putExtra("single", false);// 是否单行
				startActivityForResult(intent, 300);
				break;
			case R.id.btn_cancel://撤销
				cancel();
				break;
			case R.id.ll_bottom:
				// The opponent picker reuses the user's team list and fills txt_yz_team instead of
				// txt_team.
				dailog = new BottomDialog(this, taldelorGroup);
				dailog.setButtonClickListener(new OnButtonClickListener()
				{
					@Override
					public void onClick(View v, int which)
					{
						txt_yz_team.setText(taldelorGroup.get(which));
						group = new TaldelorGroupProxy(api.getGroupDetail(new TaldelorGroup(taldelorGroupId.get(which)), true));
						dailog.dismiss();
					}
				});
				dailog.show();
				break;
			case R.id.btn_yz:
				yz();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the team picker; on selection it shows the name and wraps that team's group details in
	 * group.
	 */
	private void showGroup()
	{
		dailog = new BottomDialog(this, taldelorGroup);
		dailog.setButtonClickListener(new OnButtonClickListener()
		{
			@Override
			public void onClick(View v, int which)
			{
				txt_team.setText(taldelorGroup.get(which));
				group = new TaldelorGroupProxy(api.getGroupDetail(new TaldelorGroup(taldelorGroupId.get(which)), true));
				dailog.dismiss();
			}
		});
		dailog.show();
	}
	
	/**
	 * Asks for confirmation, then sends the cancel request and finishes right away with RESULT_OK;
	 * the Cancel callback does nothing.
	 */
	private void cancel()
	{
		new AlertDialog.Builder(this).setMessage("确定撤销对战吗？\n撤消后，其他人将无法看到您的对战信息了!").setPositiveButton("撤销", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sfApi.cancel(mData.getId());
				setResult(RESULT_OK);
				finish();
			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * Accepts the fight with the chosen team. It requires a team to be picked and a start date
	 * that is not before now, and the parsed date is midnight, so a fight dated today is refused.
	 * The result arrives in SetFight.
	 */
	private void yz()
	{
		
		if(txt_yz_team.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "选择对战的球队!");
		}
		else
		{
			SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
			try
			{
				Date date = todayDf.parse(mData.getStarttime());
				Date nowDate = new Date();
				if(date.before(nowDate))
				{
					ToastUtil.show(this, "比赛时间出错!");
					return;
				}
			} catch (ParseException e)
			{
				e.printStackTrace();
				ToastUtil.show(this, "时间出错!");
				return;
			}
			// Disabled until SetFight answers, which blocks repeat sends; SetFight re-enables it
			// on failure.
			btn_yz.setEnabled(false);
			sfApi.Yz(mData.getId()+"", user.getName(), group.taldelorGroup.getGroupID()+"");
		}
	}
	
	private void save()
	{
		// Fields are checked in screen order and only the first empty one is reported.
		if(txt_team.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "选择比赛球队!");
		}
		else if(txt_class.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "设置球队级别!");
		}
		else if(txt_place.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "选择比赛场地!");
		}
		else if(txt_date.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "选择比赛时间!");
		}
		else if(txt_placetime.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "选择比赛时段!");
		}
		else if(txt_remark.getText().toString().trim().equals(""))
		{
			ToastUtil.show(this, "请输入备注说明!");
		}
		else
		{
			// Disabled while the request runs; Save re-enables it only on failure.
			btn_create.setEnabled(false);
			sfApi.saveFight(txt_team.getText().toString().trim(), group.taldelorGroup.getGroupID()+"",
					txt_class.getText().toString().trim(), txt_place.getText().toString().trim(),
					placeId + "", txt_date.getText().toString().trim(),
					txt_placetime.getText().toString().trim(),
					placeTimeId+"", txt_remark.getText().toString().trim(), user);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one with no Intent is ignored for both request codes.
		if(resultCode == RESULT_OK && data != null)
		{
			switch(requestCode)
			{
				case 100: //选择场地
				{
					if(data != null)
					{
						// The place id comes back as a string extra and is parsed, so it must be
						// numeric.
						placeId = Integer.parseInt(data.getStringExtra("id"));
						placeName = data.getStringExtra("text");
						txt_place.setText(placeName);
						
						// Old slots belong to the previous place, so the list and the shown slot
						// are cleared before the new place's slots are requested.
						mPlaceTimeList.clear();
						txt_placetime.setText("");
						
						spApi.getPlaceTime(placeId+"");
					}
				}
				break;
			case 300: //设置备注
			{
				txt_remark.setText(data.getStringExtra("text"));
				txt_remark.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(txt_remark.getLineCount()>1)
						{
							txt_remark.setGravity(Gravity.LEFT);
						}
						else
						{
							txt_remark.setGravity(Gravity.RIGHT);
						}
					}
				});
				break;
			}
			default:
				break;
			}
		}
	}
	
	@Override
	public void OnGetPlace(int code, HashMap<Integer, String> data)
	{
		
	}
	
	@Override
	public void OnGetTime(int code, HashMap<Integer, String> data)
	{
		// Only code 0 rebuilds the lists; on any other code the list cleared in onActivityResult
		// stays empty.
		if(code==0)
		{
			mPlaceTimeId = new ArrayList<Integer>();
			// HashMap iteration order is unspecified, so entries are sorted by key, e.g. keys
			// {3,1,2} give ids [1,2,3] with their names in the same order.
			ArrayList<Entry<Integer, String>> slots = new ArrayList<Entry<Integer,String>>(data.entrySet());
			Collections.sort(slots, new Comparator<Entry<Integer, String>>()
					{
						@Override
						public int compare(Entry<Integer, String> o1,
								Entry<Integer, String> o2)
						{
							return o1.getKey()-o2.getKey();
						}
					});
			mPlaceTimeList.clear();
			for(int i=0; i<slots.size(); i++)
			{
				Entry<Integer, String> ent = slots.get(i);
				mPlaceTimeList.add(ent.getValue());
				mPlaceTimeId.add(ent.getKey());
			}
		}
	}
	
	@Override
	public void GetList(int code, ArrayList<Fight> data)
	{
		
	}
	
	@Override
	public void SetSupport(int code, Fight data)
	{
		
	}
	
	@Override
	public void Save(int code)
	{
		// On success the activity finishes without setting a result.
		if(code==0)
		{
			ToastUtil.show(this, "创建成功!");
			finish();
		}
		else
		{
			btn_create.setEnabled(true);
			ToastUtil.show(this, sfApi.getMessage());
		}
	}
	
	@Override
	public void OnGetCity(int code, HashMap<Integer, String> data)
	{
		
	}
	
	@Override
	public void OnGetZone(int code, HashMap<Integer, String> data)
	{
		
	}
	
	@Override
	public void OnGetPlaceModel(int code, Place ret)
	{
		
	}
	
	@Override
	public void Cancel(int code)
	{
		
	}
	
	@Override
	public void SetFight(int code)
	{
		if(code==0)
		{
			// On success the creator is sent a text message with the fight's date, time slot and
			// place.
			String text = "我应战了您发布的比赛!\n比赛时间为:"+mData.getStarttime() + " " + mData.getFighttime();
			text += "\n比赛地点为:" + mData.getPlacename();
			text += "\n如果有任何变动请及时通知我.";
			
			// The creator's user details are fetched by name; the resulting user is returned to
			// the caller in the "o_user" extra.
			TaldelorUser o_user = api.getUserDetail(new TaldelorUser(mData.getCreator()), true);
			TaldelorMessage msg = TaldelorMessage.createTextMessage(user, o_user, text);
			api.sendMessage(msg);
			ToastUtil.show(this, "已经发送了消息到对方球队队长,等待对方回应.");
			Intent intent = new Intent();
			intent.putExtra("o_user", o_user);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			btn_yz.setEnabled(true);
			ToastUtil.show(this, sfApi.getMessage());
		}
	}
	
	@Override
	public void OnGetTeamList(int code, ArrayList<Team> list)
	{
		// Progress is dismissed on every callback, whether or not it was shown.
		ProgressDialogUtil.dismiss();
		if (code == 0)
		{
			if (list != null && list.size()>0)
			{
				// Entries are appended, so each name stays at the same index as its id.
				for(int index = 0; index<list.size(); index++)
				{
					taldelorGroup.add(list.get(index).getName());
					taldelorGroupId.add(Integer.valueOf(list.get(index).getTaldelorId()));
				}
			}
		}

		// The picker opens only when the tap in onClick asked for it; an empty list shows a toast
		// instead.
		if(openGroupList)
		{
			if(taldelorGroup == null || taldelorGroup.size() == 0)
			{
				ToastUtil.show(this, "您还没有创建球队.");
			}
			else
			{
				showGroup();
			}
		}
		
		// Reset so that later team-list callbacks do not open the picker.
		openGroupList = false;
	}

	@Override
	public void OnGetTeamListener(int code, Team team)
	{
		
	}

	@Override
	public void OnGetTeamCount(int code, int id)
	{
		
	}

	@Override
	public void OnCreateTeamListener(int code, int tId)
	{
		
	}

	@Override
	public void OnModifyTeamItemListener(int code, Team team)
	{
		
	}

	@Override
	public void OnDeleteTeamItemListener(int code, Team team)
	{
		
	}
	
	/**
	 * List adapter for time-slot names. It builds a fresh padded row for each position and gives
	 * the row at the selected index the highlighted background.
	 */
	class PlaceTimeAdapter extends BaseAdapter
	{
		
		private Context mContext;
		private ArrayList<String> mData;
		
		/**
		 * -1 means no row is highlighted.
		 */
		private int selected = -1;

		public PlaceTimeAdapter(Context context, ArrayList<String> data)
		{
			mContext = context;
			mData = data;
		}
		
		public void	setSelected(int position) 
		{
			selected = position;
		}
		
		@Override
		public int getCount()
		{
			return mData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// The recycled view argument is not reused; each call creates a new layout and text
			// view.
			LinearLayout layout = new LinearLayout(mContext);
			layout.setPadding(10, 10, 10, 10);
			layout.setGravity(Gravity.CENTER);
			
			TextView txt = new TextView(mContext);
			txt.setSingleLine(true);
			txt.setText(getItem(position).toString());
			
			if(position==selected)
			{
				layout.setBackgroundResource(R.drawable.corners_bg_white_gray_selected);
			}
			else
			{
				layout.setBackgroundResource(R.drawable.corners_bg_white_gray);
			}
			
			layout.addView(txt);

			return layout;
		}
	}
}
