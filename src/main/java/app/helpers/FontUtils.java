/*
 * Applies Roboto typefaces from the assets font folder to TextViews. An integer style, given
 * directly or read from custom XML attributes, is mapped to an asset path, and the font is loaded
 * through TypefaceCache. If the load fails, the view keeps its current typeface.
 */
package app.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valtevel.lupe.AttributeArrays;

public class FontUtils {

    public static void applyFontByStyle(TextView tv, Context context, int style) {
        setFont(tv, fontPathForStyle(style), context);
    }

    public static void applyFontFromAttributes(TextView tv, Context context, AttributeSet attrs) {
        // The TypedArray must be recycled after reading, which is why the style is read before
        // recycle is called.
        TypedArray styleArray = context.obtainStyledAttributes(attrs, AttributeArrays.customTextViewAttrs);
        // Reads index 0 of AttributeArrays.customTextViewAttrs; an unset attribute gives 0, which
        // maps to Thin.
        setFont(tv, fontPathForStyle(styleArray.getInt(0, 0)), context);
        styleArray.recycle();
    }

    public static void setFont(TextView tv, String fontPath, Context context) {
        // A null path or a failed load leaves the view's typeface unchanged rather than clearing
        // it.
        if(fontPath == null) return;
        Typeface tf = TypefaceCache.loadTypeface(fontPath, context);
        if(tf != null){
            tv.setTypeface(tf);
        }
    }

    /**
     * Styles 1 through 6 select a named weight. Any other value, including 0 and negative numbers,
     * falls back to Thin.
     */
    private static String fontPathForStyle(int style){
        switch(style){
            case 1: return "font/roboto/Roboto-Bold.ttf";
            case 2: return "font/roboto/Roboto-ThinItalic.ttf";
            case 3: return "font/roboto/Roboto-Italic.ttf";
            case 4: return "font/roboto/Roboto-BoldItalic.ttf";
            case 5: return "font/roboto/Roboto-Medium.ttf";
            case 6: return "font/roboto/Roboto-Regular.ttf";
            default: return "font/roboto/Roboto-Thin.ttf";
        }
    }

}
