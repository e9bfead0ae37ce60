/*
 * Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework.picker): one column of options.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class OptionPicker extends WheelPicker {
    private final String[] items;
    private int offset;
    private boolean cycleDisable;
    private int textSize;
    private OnOptionPickListener listener;
    private NumberPicker column;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    /** Rows shown above and below the choice. */
    public void a(int offset) {
        // The value is only stored in this stub, like the cycle and text-size settings below; the
        // library's picker applies them to its wheel.
        this.offset = offset;
    }

    public void c(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void b(int textSize) {
        this.textSize = textSize;
    }

    public void a(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeColumns(LinearLayout layout) {
        column = addColumn(layout, 1);
        fill(column, items, 0);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.a(column.getValue(), items[column.getValue()]);
        }
    }

    public interface OnOptionPickListener {
        void a(int index, String item);
    }
}
