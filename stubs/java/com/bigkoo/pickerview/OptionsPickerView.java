// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served by Maven Central).
// The builder keeps the obfuscated setter names its callers use; the picker is a plain list dialog,
// one list per level, that reports the picked indexes.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private String cancelText;
        private boolean outsideCancelable;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** submit text */
        public Builder a(String text) { return this; }
        /** cancel text */
        public Builder b(String text) { cancelText = text; return this; }
        /** title text */
        public Builder c(String text) { title = text; return this; }
        /** button text size */
        public Builder d(int size) { return this; }
        /** submit colour */
        public Builder a(int color) { return this; }
        /** cancel colour */
        public Builder b(int color) { return this; }
        /** title bar colour */
        public Builder c(int color) { return this; }
        /** content text size */
        public Builder e(int size) { return this; }
        /** linkage: the second level follows the first (always so here) */
        public Builder c(boolean linkage) { return this; }
        /** labels */
        public Builder a(String label1, String label2, String label3) { return this; }
        /** cyclic wheels */
        public Builder a(boolean cyclic1, boolean cyclic2, boolean cyclic3) { return this; }
        /** first selection */
        public Builder a(int option1, int option2, int option3) { return this; }
        /** cancel on outside touch */
        public Builder b(boolean cancelable) { outsideCancelable = cancelable; return this; }
        /** dialog mode */
        public Builder a(boolean dialog) { return this; }
        /** build */
        public OptionsPickerView a() { return new OptionsPickerView(this); }
    }

    private final Builder builder;
    private List<String> options1;
    private List<List<String>> options2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    /** show */
    public void e() {
        choose(options1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int first) {
                if (options2 == null || options2.get(first).isEmpty()) {
                    builder.listener.onOptionsSelect(first, 0, 0, null);
                    return;
                }
                choose(options2.get(first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int second) {
                        builder.listener.onOptionsSelect(first, second, 0, null);
                    }
                });
            }
        });
    }

    private void choose(List<String> items, DialogInterface.OnClickListener onPick) {
        AlertDialog dialog = new AlertDialog.Builder(builder.context).setTitle(builder.title)
                .setItems(items.toArray(new String[items.size()]), onPick)
                .setNegativeButton(builder.cancelText, null).create();
        dialog.setCanceledOnTouchOutside(builder.outsideCancelable);
        dialog.show();
    }
}
