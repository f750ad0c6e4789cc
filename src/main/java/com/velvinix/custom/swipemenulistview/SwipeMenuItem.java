package com.velvinix.custom.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a glyph drawn with an asset font on a background, with a fixed width
 * in pixels.
 */
public class SwipeMenuItem {
    private Context context;
    private Drawable background;
    private int width;
    private String iconFont;
    private Typeface typeface;
    private int iconFontColor = Color.BLACK;
    private int iconFontSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Takes a colour or drawable resource id, e.g. {@code R.color.x}.
     */
    public void setBackground(int resId) {
        this.background = context.getResources().getDrawable(resId, context.getTheme());
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getIconFont() {
        return iconFont;
    }

    /**
     * The glyph text shown on the item.
     */
    public void setIconFont(String iconFont) {
        this.iconFont = iconFont;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Loads the glyph font from the app's assets, e.g. "iconfont.ttf".
     */
    public void setIconFontFile(String assetName) {
        this.typeface = Typeface.createFromAsset(context.getAssets(), assetName);
    }

    public int getIconFontColor() {
        return iconFontColor;
    }

    public void setIconFontColor(int iconFontColor) {
        this.iconFontColor = iconFontColor;
    }

    public int getIconFontSize() {
        return iconFontSize;
    }

    /**
     * Glyph size in sp; 0 keeps the default text size.
     */
    public void setIconFontSize(int iconFontSize) {
        this.iconFontSize = iconFontSize;
    }
}
