/*
 * Shows a dialog of up to three linked lists for picking one item out of nested JSON, and reports
 * the pick through ICallback. The list data comes from one of three places: the caller, a string
 * cached in preferences under a key built from the four Param key parts, or a request whose reply
 * reaches the Handler. The Handler caches that reply and hands it to applyJson. applyJson decides
 * how many levels are live and fills the first list. Clicks on a row or its check box go through
 * checkClickListener, which records the pick in the shared Selected object and fills the next list
 * from the clicked item's own items array.
 */
package com.renlelia.investigate.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.investigate.R;
import com.renlelia.investigate.base.ActivityBaseExt;
import com.renlelia.investigate.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows its dialog as soon as it is built; show and dismiss afterwards only toggle
 * that same dialog.
 */
public class Cond_Select_ListView {
    /**
     * Used only as the starting value of Selected.level.
     */
    private final int defaultLevel = 1;
    Context context;

    AlertDialog dialog;
    ListView levelOneList = null;
    ListView levelTwoList = null;
    ListView levelThreeList = null;
    LinearLayout levelsLayout = null;
    /**
     * When true, the simple layout is used and param.levels is forced to 1, so the second and
     * third lists, their labels and the extra check box fields stay null.
     */
    boolean simple;
    TextView titleView = null;
    TextView rootLabel = null;
    TextView subLabel = null;
    TextView subSubLabel = null;
    LinearLayout checkLayout = null;
    TextView checkLabel = null;
    TextView checkText = null;
    CheckBox checkBox = null;
    /**
     * Value copied into selected.value when the extra check box outside the lists is clicked.
     */
    String checkValue = null;
    Button noneButton = null;

    private Param param;
    /**
     * Adapter with no items, put on the third list to blank it when a first-level row is clicked.
     */
    private MyListAdapter emptyAdapter;
    /**
     * Current pick shared by init, checkClickListener and the submit button.
     */
    private Selected selected = new Selected();
    /**
     * what 0 carries an error text and what 1 carries the data; built with the no-argument
     * constructor, it runs on the thread that created this object.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // In case 0, msg.obj is the error message; it is shown as a short toast.
                    Toast.makeText(context, "提醒-" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Logger.debug("Cond_Select_ListView", "json: " + msg.obj.toString());
                    // A JSONObject reply is cached under getKey() before use, so a later dialog
                    // built with the same key parts reads it in load instead of requesting it
                    // again.
                    if (msg.obj instanceof JSONObject) {
                        JSONObject json = (JSONObject) msg.obj;
                        ActivityBaseExt.saveStringPref(context, "hzg_cond_list", getKey(), json.toString());
                        applyJson(json,null);
                        selectInitial();
                    }
                    // A bare JSONArray is not cached and is shown as one checkable list, leaving
                    // param.levels untouched.
                    if (msg.obj instanceof JSONArray) {
                        JSONArray json = (JSONArray) msg.obj;
                        setItems(json);
                        selectInitial();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the lists through load, from the cache or a request.
     */
    public Cond_Select_ListView(Context context, Param param, final ICallback callback, boolean simple) {
        init(context, param, callback, simple);
        load();
    }

    /**
     * Uses the caller's items for the first list with no cache or request; rows are checkable only
     * when param.levels is at most 1, and selectInitial then flags the row matching initialId.
     */
    public Cond_Select_ListView(Context context, Param param, final ICallback callback, boolean simple, JSONArray initialItems) {
        init(context, param, callback, simple);
        levelOneList.setAdapter(new MyListAdapter(context, initialItems, param.levels <= 1));
        selectInitial();
    }

    /**
     * The second and third lists and the label row start hidden and are revealed by applyJson or
     * by clicks. selected.value starts as initialId, so submitting without any click reports that
     * id with null text and item.
     */
    private void init(Context context, Param param, final ICallback callback, boolean simple) {
        this.context = context;
        this.simple = simple;
        this.param = param;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown here, before its content view is set at the end of this method.
        dialog.show();
        final View view = LayoutInflater.from(this.context).inflate(this.simple ? R.layout.dlg_select_list_view_simple : R.layout.dlg_select_list_view, null);
        titleView = view.findViewById(R.id.list_title);
        titleView.setText(this.param.title);
        if (!this.simple) {
            checkLayout = view.findViewById(R.id.list_check_box_layout);
            checkLabel = view.findViewById(R.id.list_check_box_label);
            checkText = view.findViewById(R.id.list_check_box_text);
            checkBox = view.findViewById(R.id.list_check_box);
        }
        levelOneList = view.findViewById(R.id.level_one_list_view);
        levelOneList.setOnItemClickListener(itemClickListener);
        // One level keeps applyJson from reading list_title or deep and makes first-level rows
        // checkable.
        if (this.simple) {
            this.param.levels = 1;
        } else {
            rootLabel = view.findViewById(R.id.root_label);
            subLabel = view.findViewById(R.id.sub_label);
            subSubLabel = view.findViewById(R.id.sub_sub_label);
            view.findViewById(R.id.list_labels_layout).setVisibility(View.GONE);
            levelTwoList = view.findViewById(R.id.level_two_list_view);
            levelTwoList.setOnItemClickListener(itemClickListener);
            levelTwoList.setVisibility(View.GONE);
            levelThreeList = view.findViewById(R.id.level_three_list_view);
            levelThreeList.setOnItemClickListener(itemClickListener);
            levelThreeList.setVisibility(View.GONE);
            levelsLayout = view.findViewById(R.id.list_labels_layout);
            levelsLayout.setVisibility(View.GONE);
        }
        selected.value = this.param.initialId;
        Button submit = view.findViewById(R.id.list_submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty value means nothing is picked, so the callback is skipped but the
                // dialog still closes.
                if (selected.value.length() > 0) {
                    callback.onSelected(selected.value, selected.text, selected.item);
                }
                dismiss();
            }
        });
        Button cancel = view.findViewById(R.id.list_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        noneButton = view.findViewById(R.id.list_none_selected);
        noneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports an explicit empty pick: empty id and text with a null item.
                callback.onSelected("", "", null);
                dismiss();
            }
        });
        emptyAdapter = new MyListAdapter(this.context, null, false);
        dialog.getWindow().setContentView(view);
    }

    /**
     * Hides only the button that reports an empty pick; the submit and cancel buttons stay
     * visible.
     */
    public void hideSubmit() {
        if (noneButton != null) {
            noneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Parses cached when json is null, returning early if both are missing or cached is empty,
     * then sets the depth and fills the first list. With list_title, levels is recounted from
     * which of root, sub and sub_sub are strings. For example, root and sub alone give 2, which
     * shows the second list and makes first-level rows uncheckable. Without list_title, a deep
     * value replaces levels. Both depth steps are skipped when levels is already 1 or less.
     */
    private void applyJson(JSONObject json, String cached) {
        try {
            if (json == null) {
                if (cached != null && cached.length() > 0) {
                    json = new JSONObject(cached);
                } else {
                    return;
                }
            }
            if (this.param.levels > 1) {
                if (json.has("list_title") && json.get("list_title") instanceof JSONObject) {
                    JSONObject title = json.getJSONObject("list_title");
                    this.param.levels = 0;
                    if (title.has("root") && title.get("root") instanceof String) {
                        this.param.rootName = title.getString("root");
                        rootLabel.setText(this.param.rootName);
                        this.param.levels++;
                    }
                    if (title.has("sub") && title.get("sub") instanceof String) {
                        this.param.subName = title.getString("sub");
                        subLabel.setText(this.param.subName);
                        subLabel.setVisibility(View.VISIBLE);
                        levelTwoList.setVisibility(View.VISIBLE);
                        this.param.levels++;
                    }
                    if (title.has("sub_sub") && title.get("sub_sub") instanceof String) {
                        this.param.subSubName = title.getString("sub_sub");
                        subSubLabel.setText(this.param.subSubName);
                        subSubLabel.setVisibility(View.VISIBLE);
                        levelThreeList.setVisibility(View.VISIBLE);
                        this.param.levels++;
                    }
                    // The label row appears only when at least one title was a string.
                    if (this.param.levels > 0) {
                        levelsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (json.has("deep")) {
                        this.param.levels = json.getInt("deep");
                    }
                }
            }
            if (json.has("items") && json.get("items") instanceof JSONArray) {
                JSONArray items = json.getJSONArray("items");
                // Rows are checkable only with a single level; in deeper trees a first-level row
                // just opens its children.
                levelOneList.setAdapter(new MyListAdapter(context, items, param.levels <= 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same key is used to read and to write the preference cache, tying a cached reply to the
     * four key parts.
     */
    private String getKey() {
        return ActivityBaseExt.buildKey(param.keyPart1,param.keyPart2,param.keyPart3,param.keyPart4);
    }

    /**
     * Always checkable, whatever param.levels holds.
     */
    private void setItems(JSONArray items) {
        levelOneList.setAdapter(new MyListAdapter(context, items, true));
    }

    /**
     * Adapter over a JSONArray of JSON objects. checkedStates keeps each index's flag apart from
     * the row views, and getView copies it back onto the check box whenever a row is bound,
     * recycled rows included.
     */
    private class MyListAdapter extends BaseAdapter {

        private JSONArray items = null;
        private int count = 0;
        private boolean checkable = true;
        private LayoutInflater inflater;
        /**
         * Holds the last position checked through setChecked; clearing rows leaves it where it
         * was, and getView highlights only that row.
         */
        private int selectedPosition = -1;
        /**
         * Filled with false for every index at construction, so the unboxing of get(pos) in
         * getView finds a value for each valid row.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
        private Context context;

        public MyListAdapter(Context context, JSONArray items, boolean checkable) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            if (this.items != null) {
                this.count = this.items.length();
                for (int i = 0; i < count; i++) {
                    this.checkedStates.put(i, false);
                }
            } else {
                this.count = 0;
            }
            this.checkable = checkable;
        }

        public int getCount() {
            return count;
        }

        /**
         * Returns null; callers reach the JSON through items directly.
         */
        public Object getItem(int pos) {
            return null;
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Only records state; visible rows change only after notifyDataSetChanged or when the
         * caller sets the check box itself.
         */
        public void setChecked(int pos, boolean checked) {
            if (checked) {
                this.selectedPosition = pos;
            }
            this.checkedStates.put(pos, checked);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ItemView itemView;
            // Listener, visibility and padding are set only when a row is inflated and recycled
            // rows keep them, which works because one adapter's checkable value never changes.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                itemView = new ItemView(
                        convertView.findViewById(R.id.list_item_check_box),
                        convertView.findViewById(R.id.list_title),
                        convertView.findViewById(R.id.list_item_arrow)
                );
                if (this.checkable) {
                    itemView.checkBox.setOnClickListener(checkClickListener);
                } else {
                    // Non-checkable rows hide the check box and take row_padding_left on the left
                    // and item_padding on the other sides.
                    itemView.checkBox.setVisibility(View.GONE);
                    int dp16 = (int) context.getResources().getDimension(R.dimen.item_padding);
                    itemView.titleView.setPadding((int) context.getResources().getDimension(R.dimen.row_padding_left), dp16, dp16, dp16);
                }
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            try {
                JSONObject item = this.items.getJSONObject(pos);
                // title takes precedence over name; itemView.name is set only from name.
                if (item.has("title") && item.get("title") instanceof String) {
                    if (null != itemView.checkBox) {
                        itemView.titleView.setText(item.getString("title"));
                    }
                } else {
                    if (item.has("name") && item.get("name") instanceof String) {
                        if (null != itemView.checkBox) {
                            itemView.name = item.getString("name");
                            itemView.titleView.setText(itemView.name);
                        }
                    }
                }
                if (item.has("id")) {
                    // getString also returns numeric ids as text, so itemView.id holds "7" for both
                    // 7 and "7".
                    itemView.id = item.getString("id");
                }

                // Only the highlighted row can show the arrow, and only when its item has an items
                // key.
                if (selectedPosition == pos) {
                    convertView.setBackgroundResource(R.drawable.gray_green);
                    if (item.has("items")) {
                        itemView.arrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    convertView.setBackgroundResource(0);
                    itemView.arrow.setVisibility(View.GONE);
                }
                // checkClickListener reads position back to find the JSON item for a clicked check
                // box.
                itemView.position = pos;
                if (checkable && itemView.checkBox != null) {
                    itemView.checkBox.setChecked(this.checkedStates.get(pos));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Per-row holder stored as the row's tag; clearSelection and the click listeners read id,
         * position and the check box from it.
         */
        class ItemView {
            public ItemView(CheckBox checkBox, TextView titleView, View arrow) {
                this.checkBox = checkBox;
                this.titleView = titleView;
                this.arrow = arrow;
            }

            protected String id = "";
            protected String name = "";
            protected CheckBox checkBox = null;
            protected TextView titleView = null;
            protected View arrow = null;
            protected int position = 0;
        }

    }

    /**
     * Unchecks rows of a visible list in two passes: first the adapter flags, so rows bound later
     * stay clear, then the check boxes of rows now on screen. An id above 0 clears only the first
     * row with that numeric id in each pass; any other id clears every row. A null or hidden list
     * is left as it is.
     */
    private void clearSelection(ListView list, int id) {
        if ((list == null) || (list.getVisibility() != View.VISIBLE)) {
            return;
        }
        try {
            MyListAdapter listAdapter = (MyListAdapter) list.getAdapter();
            if (listAdapter != null) {
                for (int i = 0; i < listAdapter.count; i++) {
                    if (id > 0) {
                        int currentId = listAdapter.items.getJSONObject(i).getInt("id");
                        if (currentId == id) {
                            listAdapter.setChecked(i, false);
                            break;
                        }
                    } else {
                        listAdapter.setChecked(i, false);
                    }
                }
            }
            // getChildCount covers only the rows currently laid out, not the whole adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                View itemView = list.getChildAt(i);
                MyListAdapter.ItemView view = (MyListAdapter.ItemView) itemView.getTag();
                if (id > 0) {
                    // view.id holds the text from getString, so it is parsed as an int to compare
                    // with id.
                    int currentId = Integer.parseInt(view.id);
                    if (currentId == id) {
                        view.checkBox.setChecked(false);
                        break;
                    }
                } else {
                    view.checkBox.setChecked(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags the first row whose id equals initialId. It is skipped for an empty or "0" id and when
     * more than one level is live, since first-level rows are not checkable then. It sets only the
     * adapter flag and leaves selected as init set it.
     */
    private void selectInitial() {
        if (param.initialId.length() > 0 && !param.initialId.equals("0") && param.levels <= 1) {
            MyListAdapter listAdapter = (MyListAdapter) levelOneList.getAdapter();
            for (int i = 0; i < listAdapter.count; i++) {
                try {
                    JSONObject item = listAdapter.items.getJSONObject(i);
                    // String ids are compared as text first.
                    if (item.get("id") instanceof String && item.getString("id").equals(param.initialId)) {
                        listAdapter.setChecked(i, true);
                        break;
                    }
                    // Numeric ids, and string ids that did not match, are compared through getInt,
                    // so 7 and "7" both match "7"; a non-numeric string throws and the loop goes
                    // on to the next row.
                    if (String.valueOf(item.getInt("id")).equals(param.initialId)) {
                        listAdapter.setChecked(i, true);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prefers the cached reply for this key; only a cached value of length 0 sends a request, and
     * the lists stay empty until its answer reaches handler.
     */
    private void load() {
        String cond = ActivityBaseExt.getStringPref(context, "hzg_cond_list", getKey());
        if (cond.length() > 0) {
            applyJson(null,cond);
            selectInitial();
        } else {
            // withFlag chooses which request call is made; both pass handler with 1 and 0, the two
            // message codes its switch handles.
            if (!param.withFlag) {
                ActivityBaseExt.postRequest(
                        param.keyPart1,
                        param.keyPart2,
                        param.keyPart3,
                        param.keyPart4,
                        handler,
                        1,
                        0
                );
            } else {
                ActivityBaseExt.postRequestWithFlag(
                        param.keyPart1,
                        param.keyPart2,
                        param.keyPart3,
                        param.keyPart4,
                        handler,
                        1,
                        0,
                        true
                );

            }

        }
    }

    /**
     * Options for one dialog. levels starts at 3 and is changed in place by init and applyJson, so
     * a Param reused for another dialog carries the last depth found.
     */
    public static class Param {
        int levels = 3;
        boolean withFlag = false;
        String rootName = null;
        String subName = null;
        String subSubName = null;
        String title = null;
        String keyPart1 = null;
        String keyPart2 = null;
        String keyPart3 = null;
        String keyPart4 = null;
        String initialId = null;

        public Param(String title, String keyPart1, String keyPart2, String keyPart3, String keyPart4, String initialId) {
            this.title = title;
            this.keyPart1 = keyPart1;
            this.keyPart2 = keyPart2;
            this.keyPart3 = keyPart3;
            this.keyPart4 = keyPart4;
            this.initialId = initialId;
        }

        public Param(String title, String keyPart1, String keyPart2, String keyPart3, String keyPart4, String initialId,boolean withFlag) {
            this.title = title;
            this.withFlag = withFlag;
            this.keyPart1 = keyPart1;
            this.keyPart2 = keyPart2;
            this.keyPart3 = keyPart3;
            this.keyPart4 = keyPart4;
            this.initialId = initialId;
        }
    }

    /**
     * Gets the picked id, its shown text and its JSON item; the none button passes empty strings
     * and null.
     */
    public interface ICallback {
        public void onSelected(String id, String value, JSONObject item);
    }

    /**
     * Current pick: value is the id, text the shown title, item its JSON, and checkBox the box
     * clicked for it, which lets a repeat click on that same box be ignored.
     */
    class Selected {
        String text = null;
        String value = "";
        JSONObject item = null;
        CheckBox checkBox = null;
        private int level = defaultLevel;

        public void setValue(String value) {
            this.value = value;
        }

        public Selected() {
            value = "";
            checkBox = null;
        }

    }

    /**
     * Re-shows the same dialog; the constructors already show it once.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * A row click is handled as a click on that row's check box, even when the box is hidden, so
     * rows of non-checkable lists still open their children.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            MyListAdapter.ItemView itemView = (MyListAdapter.ItemView) view.getTag();
            checkClickListener.onClick(itemView.checkBox);
        }
    };
    /**
     * Handles clicks on a row check box or on the extra check box. A click on the box already held
     * only rechecks it. Otherwise any held pick is cleared from every visible list. A visible box
     * then records the new pick, and a first- or second-level row fills the next list with the
     * clicked item's items.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {
            if (selected.checkBox != v) {
                try {
                    // selected.level is never changed from defaultLevel in this class. So every
                    // list is cleared whenever a value is already held, including the initialId
                    // set in init, and the held value is dropped with its checks.
                    if ((selected.value.length() > 0) && (selected.level <= 1)) {
                        clearSelection(levelOneList, -1);
                        clearSelection(levelTwoList, -1);
                        clearSelection(levelThreeList, -1);
                        selected.setValue("");
                        selected.checkBox = null;
                    }
                    // The extra check box takes its text from checkText and its value from
                    // checkValue instead of a list row.
                    if (checkLayout != null && checkBox != null && v == checkBox) {
                        if (checkText != null) {
                            selected.text = (String) checkText.getText();
                        }
                        selected.checkBox = (CheckBox) v;
                        selected.value = checkValue;
                    } else {
                        // The check box's parent is the row root, whose tag is the ItemView, and
                        // the row's parent is the ListView; this follows the list_item layout.
                        RelativeLayout parent = (RelativeLayout) v.getParent();
                        ListView listView = (ListView) parent.getParent();
                        MyListAdapter listAdapter = (MyListAdapter) listView.getAdapter();
                        MyListAdapter.ItemView view = (MyListAdapter.ItemView) parent.getTag();
                        int pos = view.position;
                        // A hidden check box marks a non-checkable level: the click only
                        // navigates, so selected stays empty after the clearing above.
                        if (view.checkBox.getVisibility() == View.VISIBLE) {
                            selected.setValue(view.id);
                            if (listAdapter.items != null) {
                                selected.item = listAdapter.items.getJSONObject(pos);
                            }
                            selected.text = (String) view.titleView.getText();
                            selected.checkBox = (CheckBox) v;
                            if (checkLayout != null && checkBox != null && checkLayout.getVisibility() == View.VISIBLE) {
                                checkBox.setChecked(false);
                            }
                        }
                        // Set before notifyDataSetChanged so the rebind highlights this row and
                        // shows its arrow.
                        listAdapter.setChecked(pos, true);
                        listAdapter.notifyDataSetChanged();
                        ListView list = null;
                        TextView label = null;
                        // A new first-level pick empties the third list, so it no longer shows
                        // children of the previous second-level row.
                        if (listView == levelOneList) {
                            if ((levelThreeList != null) && (levelThreeList.getVisibility() == View.VISIBLE)) {
                                levelThreeList.setAdapter(emptyAdapter);
                            }
                            list = levelTwoList;
                            label = subLabel;
                        } else {
                            if (listView == levelTwoList) {
                                list = levelThreeList;
                                label = subSubLabel;
                            }
                        }
                        // list stays null for third-level clicks and in simple mode, where
                        // levelTwoList is null, so nothing more is filled.
                        if (list != null) {
                            listAdapter = (MyListAdapter) listView.getAdapter();
                            JSONObject item = listAdapter.items.getJSONObject(pos);
                            // An item without an items array leaves the next list as it was.
                            if (item.has("items") && item.get("items") instanceof JSONArray) {
                                if (list.getVisibility() != View.VISIBLE) {
                                    if (label.getVisibility() != View.VISIBLE) {
                                        label.setVisibility(View.VISIBLE);
                                    }
                                    list.setVisibility(View.VISIBLE);
                                }
                                // Child rows are always checkable, so any second- or third-level
                                // row can be picked.
                                list.setAdapter(new MyListAdapter(context, item.getJSONArray("items"), true));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ((CheckBox) v).setChecked(true);
        }
    };
}
