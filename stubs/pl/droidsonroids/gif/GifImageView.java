/*
 * Stand-in for GifImageView of android-gif-drawable (pl.droidsonroids.gif), whose AAR holds native
 * code that cannot load on the JVM: a plain ImageView with the constructor NativeIconView calls. A
 * background or image set on it is drawn still, not animated.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
