// Stand-in for the material-intro library's SimpleSlide (com.heinrichreimersoftware.materialintro): holds only the members the app calls.
package com.heinrichreimersoftware.materialintro.slide;

/**
 * One intro page: a title, an optional description and image, on a background colour. The dark
 * background colour is for the status bar. Resource ids of 0 mean "none".
 */
public class SimpleSlide {

    private final String title;
    private final String description;
    private final int image;
    private final int background;
    private final int backgroundDark;
    private final boolean scrollable;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        image = builder.image;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        scrollable = builder.scrollable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Drawable resource id, or 0. */
    public int getImage() {
        return image;
    }

    /** Colour resource id, or 0. */
    public int getBackground() {
        return background;
    }

    /** Colour resource id, or 0. */
    public int getBackgroundDark() {
        return backgroundDark;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Builds a SimpleSlide. Slides scroll unless told not to, so long text is never cut off.
     */
    public static class Builder {

        private String title;
        private String description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean scrollable = true;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder image(int drawableRes) {
            this.image = drawableRes;
            return this;
        }

        public Builder background(int colorRes) {
            this.background = colorRes;
            return this;
        }

        public Builder backgroundDark(int colorRes) {
            this.backgroundDark = colorRes;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
