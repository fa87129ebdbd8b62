/*
 * Callback interface; getValue is handed one selected Area value.
 */
package com.base;

import com.bean.Area;

public interface CascadingMenuViewOnSelectListener {
	void getValue(Area value);
}
