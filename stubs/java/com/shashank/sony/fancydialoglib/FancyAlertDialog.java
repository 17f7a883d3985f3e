/*
 * Stand-in for the FancyDialog library (com.shashank.sony.fancydialoglib), which no registry here
 * serves: build() shows a plain AlertDialog with the title, message, icon, colours and the two
 * buttons; a button runs its callback and closes the dialog. Only the members that the app calls.
 */
package com.shashank.sony.fancydialoglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

public class FancyAlertDialog {

    public interface Listener {
        void OnClick();
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private int backgroundColor;
        private int positiveBackground;
        private int negativeBackground;
        private boolean cancellable;
        private int icon;
        private boolean slide;
        private Listener positive;
        private Listener negative;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveBtnBackground(int color) {
            this.positiveBackground = color;
            return this;
        }

        public Builder setNegativeBtnBackground(int color) {
            this.negativeBackground = color;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.slide = animation == Animation.SLIDE;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder setIcon(int icon, Icon visibility) {
            this.icon = icon;
            return this;
        }

        public Builder OnPositiveClicked(Listener listener) {
            this.positive = listener;
            return this;
        }

        public Builder OnNegativeClicked(Listener listener) {
            this.negative = listener;
            return this;
        }

        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(icon)
                    .setCancelable(cancellable)
                    .setPositiveButton(positiveText, (d, which) -> {
                        if (positive != null) positive.OnClick();
                    })
                    .setNegativeButton(negativeText, (d, which) -> {
                        if (negative != null) negative.OnClick();
                    })
                    .create();
            if (slide) dialog.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(positiveBackground);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(negativeBackground);
            return dialog;
        }
    }
}
