package app.ids;

/** The view ids under the name the screens use: the app's R.id. */
public class ViewIds extends com.welvodor.R.id {
}
