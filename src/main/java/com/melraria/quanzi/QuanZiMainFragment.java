/*
 * Hosts three pages in a ViewPager (the discussion front page, a user list and a team list) and
 * keeps them in step with a RadioGroup tab bar. Choosing a tab moves the pager, and a page change
 * checks the matching tab. Both paths show at most one of two search icons, and each icon opens
 * search on its own page. The shared ischecked flag stops either listener from driving the other
 * back.
 */
package com.melraria.quanzi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.util.FragmentViewPagerAdapter;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class QuanZiMainFragment extends Fragment implements Runnable{
  
	ImageView img_search1,img_search2 ;
	RadioGroup fightmenu; 
	Activity mActivity;
	ArrayList<Fragment> pageViews; 
    boolean ischecked=false ;
	ViewPager viewPager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  View view = inflater.inflate(R.layout.activity_discuss_main,container, false);  
		  return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	

	/**
	 * 初始化
	 */
	private void initView() {
		//初始化图片组件 
		mActivity = getActivity() ;
		// These views are looked up in the whole activity's layout, not only inside this
		// fragment's view.
		img_search1 =(ImageView) mActivity.findViewById(R.id.img_search1);
		img_search2 =(ImageView) mActivity.findViewById(R.id.img_search2);
		fightmenu = (RadioGroup) mActivity.findViewById(R.id.fightmenu);
		viewPager = (ViewPager) mActivity.findViewById(R.id.fight_guidePages);
		// Insertion order fixes the page index: 0 is discussion, 1 is users and 2 is teams. The
		// search handlers' casts and both switches rely on it.
		pageViews = new ArrayList<Fragment>(); 
		Fragment disFrg = new DiscussMain();   
		Fragment user = new UserListFragment(); 
		Fragment team = new TeamListFragment();  
		pageViews.add(disFrg) ;  
		pageViews.add(user) ;
		pageViews.add(team) ;  
		// Opens search on the user page; the cast holds only while index 1 is the
		// UserListFragment.
		img_search1.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				((UserListFragment)pageViews.get(1)).openSearch(); 
			}
		});
		img_search2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TeamListFragment)pageViews.get(2)).openSearch(); 
			}
		});
		// Built with the activity's fragment manager, the pager and the page list, then reports
		// page changes through the extra listener set below.
		FragmentViewPagerAdapter fragmentAdapter= new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(),viewPager,pageViews);
		fragmentAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			
			@Override
			public void onExtraPageSelected(int position) {
				// On a page change the flag is set before fightmenu.check, so the tab listener it
				// fires skips its own switch instead of moving the pager again.
				if(!ischecked){
					ischecked=true;
					switch (position) {
					case 0:
						img_search1.setVisibility(View.GONE);
						img_search2.setVisibility(View.GONE);
						fightmenu.check(R.id.rbDiscuss);
						break;
					case 1:
						img_search1.setVisibility(View.VISIBLE);
						img_search2.setVisibility(View.GONE);
						fightmenu.check(R.id.rbPeople);
						break;
					case 2:
						img_search1.setVisibility(View.GONE);
						img_search2.setVisibility(View.VISIBLE);
						fightmenu.check(R.id.rbZP);
						break;
					default:
						break;
					}
				}
				// Cleared on every exit, so whether this run is the outer call or a nested one,
				// the flag ends false.
				ischecked=false;
			}
		});
		//监听事件
		fightmenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mirrors the pager guard: setCurrentItem below may fire the page listener, which
				// sees the flag set and does not check the tab again.
				if(!ischecked){
					ischecked=true; 
					switch (checkedId) {
					case R.id.rbDiscuss:
						img_search1.setVisibility(View.GONE);
						img_search2.setVisibility(View.GONE);
						viewPager.setCurrentItem(0);
						break;
					case R.id.rbPeople:
						img_search1.setVisibility(View.VISIBLE);
						img_search2.setVisibility(View.GONE);
						viewPager.setCurrentItem(1);
						break;  
					case R.id.rbZP:
						img_search1.setVisibility(View.GONE);
						img_search2.setVisibility(View.VISIBLE); 
						viewPager.setCurrentItem(2);
						break; 
					default:
						break;
					}
				}
				ischecked=false;
			}
		});
		// Selects the discussion tab at start; when this changes the checked button, the listener
		// above moves to page 0 and hides both search icons.
		fightmenu.check(R.id.rbDiscuss);
	}
	@Override
	public void run() {
		 
		
	}
	
	
}
