/*
 * Text view that reads an integer rotate attribute from its own XML namespace, defaulting to 0,
 * and draws its text in a font loaded from the app's assets.
 */
package com.valletia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	private final String namespace = "http://net.lwb.mobile.textview";
	private static final String ATTR_ROTATE = "rotate";
	private static final int DEFAULTVALUE_DEGREES = 0;
	private int degrees = DEFAULTVALUE_DEGREES;
	private static Typeface typeface = null;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.degrees = attrs.getAttributeIntValue(namespace, ATTR_ROTATE,
				DEFAULTVALUE_DEGREES);

		// Each new view reloads the font and overwrites the shared static typeface before applying
		// it.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/DinDisplayProLight.otf");

		this.setTypeface(typeface);
	}

}
