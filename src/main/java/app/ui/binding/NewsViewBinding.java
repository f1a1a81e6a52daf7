/*
 * Binds the melvano_news_view layout, whose CardView root doubles as container, to an inner image
 * card, two ImageViews and a title TextView. inflate builds the tree detached, attaches it when
 * asked, and passes the root to bind. bind looks up image_card, news_back, news_image and title in
 * that order, with the root cast in between. It returns a holder only when all four are found;
 * otherwise it throws with the first absent id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class NewsViewBinding {

    private final CardView rootView;

    /**
     * This is the same object as rootView and getRoot(), because bind passes the cast root into
     * both slots.
     */
    @NonNull
    public final CardView container;

    @NonNull
    public final CardView imageCard;

    @NonNull
    public final ImageView newsBack;

    @NonNull
    public final ImageView newsImage;

    @NonNull
    public final TextView title;

    private NewsViewBinding(CardView rootView, @NonNull CardView container,
            @NonNull CardView imageCard, @NonNull ImageView newsBack,
            @NonNull ImageView newsImage, @NonNull TextView title) {
        this.rootView = rootView;
        this.container = container;
        this.imageCard = imageCard;
        this.newsBack = newsBack;
        this.newsImage = newsImage;
        this.title = title;
    }

    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static NewsViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps inflate from adding the view itself, so root is the inflated CardView rather
        // than parent.
        View root = inflater.inflate(R.layout.melvano_news_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NewsViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.image_card;
            CardView imageCard = ViewBindings.findChildViewById(rootView, id);
            if (imageCard == null) {
                break missingId;
            }

            // The cast runs only after image_card is found. A root that is not a CardView
            // therefore fails here with ClassCastException, but if image_card is also missing, the
            // missing-id exception is thrown first.
            CardView container = (CardView) rootView;

            id = R.id.news_back;
            ImageView newsBack = ViewBindings.findChildViewById(rootView, id);
            if (newsBack == null) {
                break missingId;
            }

            id = R.id.news_image;
            ImageView newsImage = ViewBindings.findChildViewById(rootView, id);
            if (newsImage == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // container fills both the root and container parameters, so changing one field's view
            // changes what the other refers to.
            return new NewsViewBinding(container, container, imageCard, newsBack, newsImage,
                    title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
