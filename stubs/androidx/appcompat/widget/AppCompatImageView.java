package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for AndroidX AppCompat's image view: the framework's ImageView.
 */
public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}
