/*
 * Holds one design's font path, colour string and image name parts, and loads the font from the
 * app assets when constructed, so callers reuse the ready Typeface.
 */
package magic.flash.black.weather.widget.birds.models;

import android.content.Context;
import android.graphics.Typeface;

public class DesignItem_Main {
    public String designFont;
    public String designColor;
    public String designBackgroundPrefix;
    public String designImgMask;
    public String designImgPrefix;
    public Typeface font;

    public DesignItem_Main(Context mContext, String designFont, String designColor, String designBackgroundPrefix, String designImgMask, String designImgPrefix, boolean designHasText) {
        this.designFont = designFont;
        this.designColor = designColor;
        this.designBackgroundPrefix = designBackgroundPrefix;
        this.designImgMask = designImgMask;
        this.designImgPrefix = designImgPrefix;
        // designFont must be a font path inside the app's assets folder.
        font = Typeface.createFromAsset(mContext.getAssets(), designFont);
    }
}
