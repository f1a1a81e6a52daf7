// Stand-in for the unserved Stfalcon image viewer (com.stfalcon.imageviewer): a full-screen image viewer.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images one at a time in a full-screen dialog, starting at the chosen position; a tap
 * moves to the next image and back closes the viewer. The overlay view, if any, lies on top.
 */
public class StfalconImageViewer<T> {
    private final Builder<T> builder;
    private final Dialog dialog;
    private final ImageView imageView;
    private int currentPosition;

    private StfalconImageViewer(Builder<T> builder) {
        this.builder = builder;
        this.currentPosition = builder.startPosition;
        dialog = new Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(builder.context);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(builder.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // In the library, images are paged by swiping, with pinch zoom. In this stub, only a tap
        // moves, and only forward; the last image stays put and there is no way back but closing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition + 1 < StfalconImageViewer.this.builder.images.size()) {
                    setCurrentPosition(currentPosition + 1);
                }
            }
        });
        if (builder.overlayView != null) {
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog.setContentView(root);
    }

    public void show() {
        setCurrentPosition(currentPosition);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public int currentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= builder.images.size()) {
            return;
        }
        currentPosition = position;
        builder.imageLoader.loadImage(imageView, builder.images.get(position));
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;
        private int startPosition;
        private View overlayView;
        private ImageView transitionImageView;

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = new ArrayList<>(images);
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public Builder<T> withOverlayView(View view) {
            this.overlayView = view;
            return this;
        }

        /** The image the viewer opens from; this viewer opens without an animation from it. */
        public Builder<T> withTransitionFrom(ImageView imageView) {
            // The view is stored but the viewer never reads it. The library also animates closing
            // back into this view, which this stub does not.
            this.transitionImageView = imageView;
            return this;
        }

        public StfalconImageViewer<T> build() {
            return new StfalconImageViewer<>(this);
        }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = build();
            viewer.show();
            return viewer;
        }
    }
}
