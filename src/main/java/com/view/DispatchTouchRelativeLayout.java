/*
 * Declares a class with no members, so it adds nothing beyond plain Object.
 */
package com.view;

public class DispatchTouchRelativeLayout {

}
