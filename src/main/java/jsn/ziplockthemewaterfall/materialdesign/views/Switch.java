package jsn.ziplockthemewaterfall.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's lock switch: a check box, so its on and off states show.
 */
public class Switch extends CheckBox {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
