/*
 * Stand-in for AndroidPicker's wheel pickers (cn.qqtheme.framework.picker), which no registry
 * serves: a dialog of NumberPicker columns; 确定 hands the pick to the subclass's listener.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class WheelPicker {
    protected final Activity activity;
    private int topPadding;
    private boolean lineVisible;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** Top padding in px. */
    public void c(int topPadding) {
        this.topPadding = topPadding;
    }

    /** Divider line shown. */
    public void d(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    /** Shows the picker. */
    public void n() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(0, topPadding, 0, 0);
        makeColumns(layout);
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                }).show();
    }

    protected abstract void makeColumns(LinearLayout layout);

    protected abstract void onSubmit();

    protected NumberPicker addColumn(LinearLayout layout, float weight) {
        NumberPicker column = new NumberPicker(activity);
        layout.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return column;
    }

    /** Shows the values in the column and selects the index, kept inside the values. */
    protected static void fill(NumberPicker column, String[] values, int index) {
        if (values.length == 0) {
            values = new String[]{""};
        }
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(values.length - 1);
        column.setDisplayedValues(values);
        column.setValue(Math.max(0, Math.min(index, values.length - 1)));
    }
}
