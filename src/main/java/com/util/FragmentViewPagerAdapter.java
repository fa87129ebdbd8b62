package com.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fragments on a ViewPager. Each fragment is added to the manager once, into the pager,
 * and its view is taken out when the pager drops the page and put back when the page returns; the
 * fragment itself stays, with its state. The constructor installs the adapter and itself as the
 * pager's page listener, which passes page changes on to the extra listener.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
			List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		onExtraPageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			// the manager puts the fragment's view into the pager when the transaction runs, which
			// may be later: the pager can be built while a transaction runs
			fragmentManager.beginTransaction().add(container.getId(), fragment,
					fragment.getClass().getSimpleName()).commit();
			try {
				// runs the add at once, so that the page has its view when the page listener hears of it
				fragmentManager.executePendingTransactions();
			} catch (IllegalStateException e) {
				// inside a running transaction: the add runs when that one ends
			}
		} else if (fragment.getView() != null && fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((Fragment) object).getView());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Told of the page the pager moved to.
	 */
	public interface OnExtraPageChangeListener {
		public void onExtraPageSelected(int position);
	}
}
