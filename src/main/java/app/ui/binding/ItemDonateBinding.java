/*
 * Holds typed views for the item_donate layout under a ConstraintLayout root: a donation icon, a
 * LinearLayout, and two MaterialTextViews for the amount and the most-popular label. inflate
 * creates the tree detached from parent, attaches it only on request, and then delegates to bind.
 * bind checks the four ids in turn and returns a holder only when each lookup succeeds, so every
 * public field is non-null in a constructed instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;

public final class ItemDonateBinding {
    private final ConstraintLayout rootView;
    @NonNull
    public final MaterialTextView donationAmount;
    @NonNull
    public final ShapeableImageView donationIcon;
    @NonNull
    public final LinearLayout donateLayout;
    @NonNull
    public final MaterialTextView mostPopular;

    /**
     * The parameter order differs from the field declaration order, and bind's call must follow
     * this order. donationAmount and mostPopular share a type, so swapping them would still
     * compile but would silently exchange the two labels.
     */
    private ItemDonateBinding(@NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView donationIcon,
            @NonNull LinearLayout donateLayout,
            @NonNull MaterialTextView donationAmount,
            @NonNull MaterialTextView mostPopular) {
        this.rootView = rootView;
        this.donationIcon = donationIcon;
        this.donateLayout = donateLayout;
        this.donationAmount = donationAmount;
        this.mostPopular = mostPopular;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDonateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_donate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDonateBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run ivDonationIcon, llDonate, tvDonationAmt, tvMostPopular in that order. When
        // several are missing, only the first in this order is reported.
        missingId: {
            id = R.id.ivDonationIcon;
            ShapeableImageView donationIcon = ViewBindings.findChildViewById(rootView, id);
            if (donationIcon == null) {
                break missingId;
            }

            id = R.id.llDonate;
            LinearLayout donateLayout = ViewBindings.findChildViewById(rootView, id);
            if (donateLayout == null) {
                break missingId;
            }

            id = R.id.tvDonationAmt;
            MaterialTextView donationAmount = ViewBindings.findChildViewById(rootView, id);
            if (donationAmount == null) {
                break missingId;
            }

            id = R.id.tvMostPopular;
            MaterialTextView mostPopular = ViewBindings.findChildViewById(rootView, id);
            if (mostPopular == null) {
                break missingId;
            }

            return new ItemDonateBinding((ConstraintLayout) rootView, donationIcon, donateLayout, donationAmount, mostPopular);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName turns the numeric id into the readable package:type/entry form used in
        // the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
