// Stand-in for android-gif-drawable's GifImageView, whose native library runs on Android devices
// only: a plain ImageView with the constructor that layout inflation calls.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Shows images only as a plain ImageView does, without the library class's GIF decoding and
 * animation.
 */
class GifImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
