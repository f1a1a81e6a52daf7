/*
 * Holds typed references to the views of the banner_pager_layout layout, so callers can reach each
 * view without their own findViewById calls. A caller gets an instance either from inflate, which
 * creates the layout and hands its root to bind, or from bind directly on a root that already
 * exists. bind looks up each required child by id in a fixed order. It then either passes all of
 * them to the private constructor or throws as soon as one is absent, so a returned binding never
 * holds a null view. The instance keeps no other state, and its fields point at views that stay in
 * the hierarchy where they were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

/**
 * Class to provide easy access to views in a banner pager.
 */
public final class BannerPagerBinding {

    /**
     * The layout's top view, exposed only through getRoot. bind casts the root it receives to
     * ConstraintLayout and stores it here, so this is the same object that was passed to bind.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public view field is final and set once by the constructor from a view that bind found.
     * None can be null, because bind throws before construction if any lookup returns null.
     */
    public final TextView addonTitle;

    public final Button bannerBuyButton;

    public final TextView bannerDiscount;

    /**
     * Typed only as View, so bind stores whatever view carries the banner_shine id without casting
     * it to a subclass.
     */
    public final View bannerShine;

    public final TextView comingSoonDay;

    public final TextView daysTitle;

    public final CardView discountBanner;

    public final TextView discountOn;

    public final TextView discountTitle;

    public final TextView hoursTitle;

    public final ImageView leftSideDefaultDiscount;

    /**
     * Filled from an id whose name carries an extra prefix before pizza_title. Renaming that id in
     * the layout means changing the lookup in bind, not this field.
     */
    public final TextView pizzaTitle;

    public final TextView minutesTitle;

    public final ImageView newBanner;

    public final ImageView offerEndsTag;

    public final CardView pizzaBanner;

    public final TextView secondsTitle;

    public final Button specialBannerBuyButton;

    public final TextView specialBannerTimer;

    public final TextView specialBannerTitle;

    public final CardView specialDiscountBanner;

    public final TextView specialDiscountTitle;

    public final TextView specialEndsInTitle;

    public final ImageView specialNewBanner;

    public final TextView startsPizza;

    /**
     * Only bind calls this, after every lookup has succeeded. Many neighbouring parameters share a
     * type, so a swapped argument would still compile and silently bind the wrong view. Keep this
     * order in step with the call in bind.
     */
    private BannerPagerBinding(ConstraintLayout rootView, TextView addonTitle,
            Button bannerBuyButton, TextView bannerDiscount, View bannerShine,
            TextView comingSoonDay, TextView daysTitle, CardView discountBanner,
            TextView discountOn, TextView discountTitle, TextView hoursTitle,
            ImageView leftSideDefaultDiscount, TextView pizzaTitle, TextView minutesTitle,
            ImageView newBanner, ImageView offerEndsTag, CardView pizzaBanner,
            TextView secondsTitle, Button specialBannerBuyButton, TextView specialBannerTimer,
            TextView specialBannerTitle, CardView specialDiscountBanner,
            TextView specialDiscountTitle, TextView specialEndsInTitle, ImageView specialNewBanner,
            TextView startsPizza) {
        this.rootView = rootView;
        this.addonTitle = addonTitle;
        this.bannerBuyButton = bannerBuyButton;
        this.bannerDiscount = bannerDiscount;
        this.bannerShine = bannerShine;
        this.comingSoonDay = comingSoonDay;
        this.daysTitle = daysTitle;
        this.discountBanner = discountBanner;
        this.discountOn = discountOn;
        this.discountTitle = discountTitle;
        this.hoursTitle = hoursTitle;
        this.leftSideDefaultDiscount = leftSideDefaultDiscount;
        this.pizzaTitle = pizzaTitle;
        this.minutesTitle = minutesTitle;
        this.newBanner = newBanner;
        this.offerEndsTag = offerEndsTag;
        this.pizzaBanner = pizzaBanner;
        this.secondsTitle = secondsTitle;
        this.specialBannerBuyButton = specialBannerBuyButton;
        this.specialBannerTimer = specialBannerTimer;
        this.specialBannerTitle = specialBannerTitle;
        this.specialDiscountBanner = specialDiscountBanner;
        this.specialDiscountTitle = specialDiscountTitle;
        this.specialEndsInTitle = specialEndsInTitle;
        this.specialNewBanner = specialNewBanner;
        this.startsPizza = startsPizza;
    }

    /**
     * Returns the same root that bind received. Callers that need the whole layout, for example to
     * add it to a container, use this rather than any child field.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false so that the inflater returns the layout's own root, which
     * bind needs; with true it would return parent instead. Passing parent still lets the inflater
     * build layout parameters suited to that parent. When attachToRoot is true, parent must be
     * non-null, or addView throws a NullPointerException.
     */
    public static BannerPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.banner_pager_layout, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BannerPagerBinding bind(View rootView) {
        // Declared outside the labelled block and updated before each lookup. After a break it
        // therefore still holds the id of the view that was not found, which the code after the
        // block turns into the error message.
        int id;
        // Breaking out of missingId skips the constructor call at the end of the block. Control
        // reaches the code after the block only through a break, because the block ends in a
        // return.
        missingId: {
            id = R.id.addon_title;
            // findChildViewById searches below rootView and returns null when no view has the id.
            // If a view with the id exists but is not a TextView, the cast throws
            // ClassCastException instead of producing null.
            TextView addonTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (addonTitle == null) {
                break missingId;
            }

            id = R.id.banner_buy_button;
            Button bannerBuyButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (bannerBuyButton == null) {
                break missingId;
            }

            id = R.id.banner_discount;
            TextView bannerDiscount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (bannerDiscount == null) {
                break missingId;
            }

            id = R.id.banner_shine;
            // No cast here, because the field is a plain View; any view class carrying this id is
            // accepted.
            View bannerShine = ViewBindings.findChildViewById(rootView, id);
            if (bannerShine == null) {
                break missingId;
            }

            id = R.id.coming_soon_day;
            TextView comingSoonDay = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (comingSoonDay == null) {
                break missingId;
            }

            id = R.id.days_title;
            TextView daysTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (daysTitle == null) {
                break missingId;
            }

            id = R.id.discount_banner;
            CardView discountBanner = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (discountBanner == null) {
                break missingId;
            }

            id = R.id.discount_on;
            TextView discountOn = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (discountOn == null) {
                break missingId;
            }

            id = R.id.discount_title;
            TextView discountTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (discountTitle == null) {
                break missingId;
            }

            id = R.id.hours_title;
            TextView hoursTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hoursTitle == null) {
                break missingId;
            }

            id = R.id.left_side_default_discount;
            ImageView leftSideDefaultDiscount = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (leftSideDefaultDiscount == null) {
                break missingId;
            }

            id = R.id.melvano_pizza_title;
            TextView pizzaTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (pizzaTitle == null) {
                break missingId;
            }

            id = R.id.minutes_title;
            TextView minutesTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (minutesTitle == null) {
                break missingId;
            }

            id = R.id.new_banner;
            ImageView newBanner = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (newBanner == null) {
                break missingId;
            }

            id = R.id.offer_ends_tag;
            ImageView offerEndsTag = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (offerEndsTag == null) {
                break missingId;
            }

            id = R.id.pizza_banner;
            CardView pizzaBanner = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (pizzaBanner == null) {
                break missingId;
            }

            id = R.id.seconds_title;
            TextView secondsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondsTitle == null) {
                break missingId;
            }

            id = R.id.special_banner_buy_button;
            Button specialBannerBuyButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (specialBannerBuyButton == null) {
                break missingId;
            }

            id = R.id.special_banner_timer;
            TextView specialBannerTimer = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (specialBannerTimer == null) {
                break missingId;
            }

            id = R.id.special_banner_title;
            TextView specialBannerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (specialBannerTitle == null) {
                break missingId;
            }

            id = R.id.special_discount_banner;
            CardView specialDiscountBanner = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (specialDiscountBanner == null) {
                break missingId;
            }

            id = R.id.special_discount_title;
            TextView specialDiscountTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (specialDiscountTitle == null) {
                break missingId;
            }

            id = R.id.special_ends_in_title;
            TextView specialEndsInTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (specialEndsInTitle == null) {
                break missingId;
            }

            id = R.id.special_new_banner;
            ImageView specialNewBanner = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (specialNewBanner == null) {
                break missingId;
            }

            id = R.id.starts_pizza;
            TextView startsPizza = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (startsPizza == null) {
                break missingId;
            }

            // Reached only when all twenty-five lookups returned non-null views. The root cast
            // runs after the child lookups, so a missing child is reported first. A top view that
            // is not a ConstraintLayout then throws ClassCastException here.
            return new BannerPagerBinding((ConstraintLayout) rootView, addonTitle, bannerBuyButton,
                    bannerDiscount, bannerShine, comingSoonDay, daysTitle, discountBanner,
                    discountOn, discountTitle, hoursTitle, leftSideDefaultDiscount, pizzaTitle, minutesTitle,
                    newBanner, offerEndsTag, pizzaBanner, secondsTitle, specialBannerBuyButton,
                    specialBannerTimer, specialBannerTitle, specialDiscountBanner,
                    specialDiscountTitle, specialEndsInTitle, specialNewBanner, startsPizza);
        }
        // getResourceName returns the package:type/entry form. For example, a missing days_title
        // view leaves id at R.id.days_title, and the message ends in the app package followed by
        // :id/days_title.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes a missing view fail at bind time and name the view, rather than
        // failing later as a null dereference in code that reads a field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
