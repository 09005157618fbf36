/*
 * Button that, when inflated from XML, reads a font_name attribute and applies the matching asset
 * typeface through FontCache, falling back to the Roboto regular font when the attribute is
 * absent.
 */
package com.ms.unlock.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ms.unlock.R;
import com.ms.unlock.util.FontCache;

public class ButtonPlus extends Button {


    /**
     * Code-only construction skips the attribute lookup entirely, so the button keeps the platform
     * default typeface.
     */
    public ButtonPlus(Context context) {
        super(context);

    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontPlus);
        if(array!=null){

            String font_name = array.getString(R.styleable.FontPlus_font_name);

            // A missing font_name reads as null and takes the else branch. A named font that fails
            // to load returns null from FontCache, so the typeface is left unchanged.
            if(font_name!=null ){
                Typeface myTypeface = FontCache.get(font_name, context);
                if(myTypeface!=null){
                    setTypeface(myTypeface);
                }
            }else{
                Typeface myTypeface = FontCache.get(FontCache.DEFAULT_ROBOTO_REGULAR, context);
                if(myTypeface!=null){
                    setTypeface(myTypeface);
                }
            }

            array.recycle();
        }else{
            Typeface myTypeface = FontCache.get(FontCache.DEFAULT_ROBOTO_REGULAR, context);
            if(myTypeface!=null){
                setTypeface(myTypeface);
            }
        }
    }


}
