/*
 * Shows a pop-up list of cities taken from a JSON array and copies the chosen city's name and url
 * into two given text views. The constructor builds and shows the dialog at once, inflates the
 * list layout, attaches an adapter over the array and installs the layout as the window's content.
 * Tapping a row reads that row's object from the same array by position, fills both views and
 * closes the dialog.
 */
package com.renlelia.investigate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.investigate.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDialog {

    private AlertDialog dialog;

    public CityDialog(final Context context,
                      final TextView nameText,
                      final TextView urlText,
                      final JSONArray cities) {
        dialog = new AlertDialog.Builder(context).create();
        // Touching outside only cancels, so both text views keep their previous text.
        dialog.setCanceledOnTouchOutside(true);
        // show() runs before the window content is set at the end of the constructor, so the
        // custom layout replaces the default content the dialog builds while showing.
        dialog.show();
        Window window = dialog.getWindow();
        View layout = LayoutInflater.from(context).inflate(
                R.layout.city_dialog, null);
        ListView cityList = layout.findViewById(R.id.city_dialog_list);
        try {
            cityList.setAdapter(new ListAdapter(context, cities));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    nameText.setText(cities.getJSONObject(position).getString("name"));
                    urlText.setText(cities.getJSONObject(position).getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }
        });
        window.setContentView(layout);

    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private final JSONArray items;

        private ListAdapter(Context context, JSONArray items) throws JSONException {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            // An empty array gives an empty list.
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewTag viewTag;
            // A new row is inflated only when no recycled view is passed in; otherwise its tag
            // already holds the name view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.city_list, null);
                viewTag = new ItemViewTag(convertView.findViewById(R.id.city_list_name));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) convertView.getTag();
            }
            JSONObject city;
            try {
                city = items.getJSONObject(position);
                viewTag.position = position;
                // Only string names are shown; other values show as empty instead of being turned
                // into text by getString.
                if (city.has("name") && city.get("name") instanceof String) {
                    viewTag.nameView.setText(city.getString("name"));
                } else {
                    viewTag.nameView.setText("");
                }
                // Without a "url" key the tag keeps whatever url it held from an earlier row.
                if (city.has("url")) {
                    viewTag.url = city.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's text view so findViewById runs once per inflated row.
         */
        private class ItemViewTag {
            private TextView nameView;
            private String url;
            private int position;

            private ItemViewTag(TextView nameView) {
                this.nameView = nameView;
            }
        }
    }
}
