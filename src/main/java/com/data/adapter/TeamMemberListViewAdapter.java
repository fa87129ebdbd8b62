/*
 * Lists team members with display name, motto, role and playing position, and offers delete,
 * hand-over and set-position actions through the owner's Handler. The constructor and setTeam work
 * out myPosition, the logged-in user's role: "队长" if they own the group, otherwise their job in
 * Team. getView combines myPosition, the row's role and group ownership to decide which buttons a
 * row shows. Clicks send what 100 (delete), 200 (hand over) or 300 (set position) with the target
 * account under "name", read from the clicked button's tag.
 */
package com.data.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.bean.TaldelorUserProxy;
import com.bean.Team;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.io.File;
import java.util.ArrayList;

public class TeamMemberListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TaldelorUserProxy> members;
	private Team team;
	private TaldelorGroup group;
	private TaldelorAPI api;
	private String currentLoginName;
	Handler mHandler;
	String ownerAccount;
	/**
	 * "" means no role; it stays so when the user neither owns the group nor appears in team, and
	 * may become null if getJob returns null, hence the null check in getView.
	 */
	private String myPosition = "";

	public TeamMemberListViewAdapter(Context context, TaldelorGroup group,
			ArrayList<TaldelorUserProxy> members, Team team, Handler handler) {
		super();
		this.context = context;
		this.group = group;
		this.members = members;
		this.team = team;
		mHandler = handler;
		this.api = TaldelorAPI.getInstance();
		this.currentLoginName = api.getLoginUser().getName();
		ownerAccount = group.getOwnerAccount();
		if (this.group.getOwnerAccount().equals(currentLoginName)) {
			myPosition = "队长";
		} else if (team != null) {
			Team.TeamItem t = team.get(currentLoginName);
			if (t != null) {
				myPosition = t.getJob();
			}
		}
	}

	/**
	 * Same role rule as the constructor; when neither branch applies myPosition keeps its previous
	 * value. Rows pick up the new team on their next bind.
	 */
	public void setTeam(Team mTeam) {
		this.team = mTeam;
		if (this.group.getOwnerAccount().equals(currentLoginName)) {
			myPosition = "队长";
		} else if (team != null) {
			Team.TeamItem t = team.get(currentLoginName);
			if (t != null) {
				myPosition = t.getJob();
			}
		}
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_team_member_list_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.motto = (TextView) convertView.findViewById(R.id.motto);
			viewHolder.manager = (TextView) convertView
					.findViewById(R.id.manager);
			viewHolder.position = (Button) convertView.findViewById(R.id.position);
			viewHolder.btn_give = (Button) convertView.findViewById(R.id.btn_give);
			viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TaldelorUserProxy item = (TaldelorUserProxy) getItem(position);
		
		if (item != null){
			viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.nothing));
			setMemberIcon(viewHolder.icon, item.taldelorUser);

			// Alias from ReNameHelper if it differs from the account, else the nickname if it
			// differs, else the account; e.g. account "p7" with no alias and nickname "Leo" shows
			// "Leo".
			String name = item.taldelorUser.getName();
			String newName =  ReNameHelper.get(name);
			if (newName.equals(name)){
				if (!item.taldelorUser.getNickname().equals(name)){
					name = item.taldelorUser.getNickname();
				}
			}else{
				name = newName;
			}
			viewHolder.name.setText(name);
			viewHolder.motto.setText(item.getMotto());
			// Every field and button is reset before the role checks, since a recycled row may
			// still show another member's role or buttons.
			viewHolder.manager.setText("");
			viewHolder.position.setText("");
			viewHolder.btn_delete.setVisibility(View.GONE);
			viewHolder.btn_give.setVisibility(View.GONE);
			// The account is stored in each button's tag so the click listeners read the target
			// from the clicked view.
			viewHolder.position.setTag(item.taldelorUser.getName());
			viewHolder.btn_delete.setTag(item.taldelorUser.getName());
			viewHolder.btn_give.setTag(item.taldelorUser.getName());
			if (team != null){
				Team.TeamItem tItem = team.get(item.taldelorUser.getName());
				if (tItem != null){
					viewHolder.manager.setText(tItem.getJob());
					viewHolder.position.setText(tItem.getPosition());
				}
			}
			// The group owner's role text is forced to captain whatever Team says.
			if (item.taldelorUser.getName().equals(ownerAccount)){
				viewHolder.manager.setText("队长");
			}
			
			// captain and vice-captain may remove others; only the captain may hand over the team
			if (!item.taldelorUser.getName().equals(currentLoginName) && !item.taldelorUser.getName().equals(group.getOwnerAccount())){
				if (myPosition != null && (myPosition.equals("队长") || myPosition.equals("副队长"))){
					viewHolder.btn_delete.setVisibility(View.VISIBLE);
					// This check reads the manager text set above, so it must stay after that
					// step; e.g. a "副队长" viewer sees delete hidden on another "副队长" row but shown
					// on a row with no job.
					if (myPosition.equals("副队长") && viewHolder.manager.getText().toString().equals("副队长")){
						viewHolder.btn_delete.setVisibility(View.GONE);
					}
					if (myPosition.equals("队长")){
						viewHolder.btn_give.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// The what codes 100 and 200 are literals here and must match the Handler's cases.
		viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 100;
				Bundle data = new Bundle();
				data.putString("name", v.getTag().toString());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		});
		
		viewHolder.btn_give.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 200;
				Bundle data = new Bundle();
				data.putString("name", v.getTag().toString());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		});
		
		// Only the user's own row gets a blue, clickable position button; an empty position
		// becomes the prompt "设置位置", and a tap sends what 300.
		if (item.taldelorUser.getName().equals(currentLoginName)) {
			viewHolder.position.setTextColor(Color.BLUE);
			if (viewHolder.position.getText().toString().equals("")){
				viewHolder.position.setText("设置位置");
			}
			viewHolder.position.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 300;
					Bundle data = new Bundle();
					data.putString("name", v.getTag().toString());
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			});
		} else {
			// A recycled own row loses its colour and click.
			viewHolder.position.setTextColor(0xFF666666);
			viewHolder.position.setOnClickListener(null);
		}
		return convertView;
	}

	private void setMemberIcon(ImageView icon, TaldelorUser m) {
		if (m.getIcon() != null) {
			File f = new File(m.getIcon().getPath());
			if (f.exists()) {
				Bitmap b = BitmapFactory.decodeFile(m.getIcon().getPath());
				if (b != null) {
					icon.setImageBitmap(b);
					return;
				}
			}

			// no usable local copy: fetch the icon
			TaldelorMedia media = new TaldelorMedia();
			media.setUrl(m.getIcon().getUrl());
			api.downloadMedia(media);
		}
	}

	/**
	 * Returns the first index whose upper-cased firstChar begins with the char code section, else
	 * -1; e.g. section 'L' (76) matches firstChar "leo". Each member checked needs a non-empty
	 * firstChar.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).firstChar;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView motto;
		TextView manager;
		Button position;
		Button btn_give;
		Button btn_delete;
	}
}
