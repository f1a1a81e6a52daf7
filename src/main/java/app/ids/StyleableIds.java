package app.ids;

/** The styleable attribute sets under the name the custom views use: the app's R.styleable. */
public class StyleableIds extends com.welvodor.R.styleable {
}
