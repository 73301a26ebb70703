/*
 * Layout params for creative layouts that read a placement id from the TDCreativeLayout_Layout XML
 * attributes; the other constructors leave the id null.
 */
package app.creative.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdenix.android.R;

public class CreativeLayoutParams extends FrameLayout.LayoutParams {

    public String mPlacementId;

    public CreativeLayoutParams(@NonNull Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.TDCreativeLayout_Layout);
        // The typed array is recycled after reading. mPlacementId stays null when the attribute is
        // absent.
        if(a != null){
            mPlacementId = a.getString(R.styleable.TDCreativeLayout_Layout_TDCreativeLayout_placement_id);
            a.recycle();
        }
    }

    public CreativeLayoutParams(int w, int h) {
        super(w, h);
    }

    public CreativeLayoutParams(@NonNull ViewGroup.LayoutParams source) {
        super(source);
    }

    public String getPlacementId() {
        return mPlacementId;
    }
}
