/*
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker): year, month and day
 * columns inside the range that c(...) and d(...) set.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends WheelPicker {
    private int[] start = {2000, 1, 1};
    private int[] end = {2050, 12, 31};
    private int[] selected;
    private boolean useWeight;
    private OnYearMonthDayPickListener listener;
    private NumberPicker yearColumn, monthColumn, dayColumn;

    public DatePicker(Activity activity) {
        super(activity);
    }

    /** Columns share the width by weight. */
    public void a(boolean useWeight) {
        // This stub stores the flag but never reads it, so every column gets weight 1.
        this.useWeight = useWeight;
    }

    /** First date. */
    public void c(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    /** Last date. */
    public void d(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    /** Date shown first. */
    public void e(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void a(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeColumns(LinearLayout layout) {
        int[] shown = selected != null ? selected : start;
        String[] years = new String[end[0] - start[0] + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(start[0] + i);
        }
        yearColumn = addColumn(layout, 1);
        fill(yearColumn, years, shown[0] - start[0]);
        monthColumn = addColumn(layout, 1);
        fill(monthColumn, numbers(12), shown[1] - 1);
        dayColumn = addColumn(layout, 1);
        fillDays(shown[2] - 1);
        NumberPicker.OnValueChangeListener refill = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDays(dayColumn.getValue());
            }
        };
        yearColumn.setOnValueChangedListener(refill);
        monthColumn.setOnValueChangedListener(refill);
    }

    private void fillDays(int index) {
        int days = new GregorianCalendar(start[0] + yearColumn.getValue(), monthColumn.getValue(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        fill(dayColumn, numbers(days), index);
    }

    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.format("%02d", i + 1);
        }
        return values;
    }

    @Override
    protected void onSubmit() {
        int date = (start[0] + yearColumn.getValue()) * 10000 + (monthColumn.getValue() + 1) * 100 + dayColumn.getValue() + 1;
        // Unlike the library, which narrows the month and day wheels at the range ends, this stub
        // lists every month and day and only clamps the date on submit: with start 2000-03-15 and
        // a pick of 2000-01-01, 20000101 becomes 20000315.
        date = Math.max(date, start[0] * 10000 + start[1] * 100 + start[2]);
        date = Math.min(date, end[0] * 10000 + end[1] * 100 + end[2]);
        if (listener != null) {
            listener.a(String.valueOf(date / 10000), String.format("%02d", date / 100 % 100), String.format("%02d", date % 100));
        }
    }

    public interface OnYearMonthDayPickListener {
        void a(String year, String month, String day);
    }
}
