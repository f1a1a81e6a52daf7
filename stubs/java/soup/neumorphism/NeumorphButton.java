// Stand-in for the neumorphism library (soup.neumorphism, not served): its raised button, drawn as
// a plain button. Callers only set its text and click listener.
package soup.neumorphism;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class NeumorphButton extends AppCompatButton {
    public NeumorphButton(Context context) {
        super(context);
    }

    public NeumorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeumorphButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
