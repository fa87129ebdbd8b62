package com.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	/**
	 * Puts the face drawable over every marker that matches regex, e.g. "[f005]" shows drawable
	 * f005 at 25dp, as the expression panel inserts it. Markers without a drawable stay text.
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex) {
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = Pattern.compile(regex).matcher(str);
		int size = (int) (25 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			String key = matcher.group();
			String name = key.substring(1, key.length() - 1);
			int resId = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
