/*
 * A TextView that acts as a picker: a click opens an AlertDialog listing the current items, and
 * choosing one shows its text, stores its index and then notifies the listener. Until a choice is
 * made getSelectedIndex returns -1.
 */
package com.renlelia.investigate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：初始为空文字（表示未选择），点击后列出选项，选中后显示该项并通知监听器。
 */
public class MaterialSpinner extends TextView {
    private List<String> items = new ArrayList<>();
    private int selectedIndex = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dialog is built on each click from items as they are at that moment.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index and text update before the listener runs, so it sees the
                                // new selection; position and id are both the list index.
                                setSelectedIndex(which);
                                if (onItemSelectedListener != null) {
                                    onItemSelectedListener.onItemSelected(MaterialSpinner.this, which, which, items.get(which));
                                }
                            }
                        }).show();
            }
        });
    }

    public void setItems(List<String> items) {
        // Keeps the caller's list itself, so later changes to it show in the next dialog.
        this.items = items;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // position must lie within items; -1 or an index past the end throws from List.get.
        setText(items.get(position));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner view, int position, long id, Object item);
    }
}
