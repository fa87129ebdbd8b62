/*
 * Shared base fragment; adds only a NewApi lint suppression to Fragment.
 */
package com.base;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

}
