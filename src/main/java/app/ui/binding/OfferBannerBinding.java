/*
 * Wraps the offer_banner_view layout, a CardView root with one required ImageView, so callers get
 * both as typed references. inflate creates the view and passes it to bind, which returns a
 * binding only if the banner_image child exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

/** A view binding class for the layout <code>{@link R.layout#offer_banner_view}</code>. */
public final class OfferBannerBinding {
    @NonNull
    private final androidx.cardview.widget.CardView rootView;

    @NonNull
    public final android.widget.ImageView bannerImage;

    private OfferBannerBinding(@NonNull androidx.cardview.widget.CardView rootView,
        @NonNull android.widget.ImageView bannerImage) {
        this.rootView = rootView;
        this.bannerImage = bannerImage;
    }

    @NonNull
    public androidx.cardview.widget.CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static OfferBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes the inflater return the new CardView itself; a given parent only supplies
        // layout params, and with attachToParent true it must be non-null.
        View root = inflater.inflate(R.layout.offer_banner_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OfferBannerBinding bind(@NonNull View rootView) {
        // Look up the required child view; if it is missing, report its ID.
        int id;
        missingId: {
            id = R.id.banner_image;
            ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }

            // A root that is not a CardView throws ClassCastException here, after the child check
            // has passed.
            return new OfferBannerBinding((CardView) rootView, bannerImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
