/*
 * Stand-in for AndroidPicker's AddressPicker (cn.qqtheme.framework.picker): province, city and
 * county columns, either end column hideable, preselected by name.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelPicker {
    private final ArrayList<Province> provinces;
    private boolean hideProvince, hideCounty;
    private float[] weights = {1f, 1f, 1f};
    private String[] selectedNames = {"", "", ""};
    private OnAddressPickListener listener;
    private NumberPicker provinceColumn, cityColumn, countyColumn;
    private int provinceIndex;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void a(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void b(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Widths of the shown columns, left to right. */
    public void a(float... weights) {
        this.weights = weights;
    }

    /** Preselects by name: an area whose name starts with the given one. */
    public void a(String province, String city, String county) {
        selectedNames = new String[]{province, city, county};
    }

    public void a(OnAddressPickListener listener) {
        this.listener = listener;
    }

    /**
     * The stub builds these columns from platform NumberPickers, unlike the library, which draws
     * its own wheel views.
     */
    @Override
    protected void makeColumns(LinearLayout layout) {
        int column = 0;
        provinceIndex = indexOf(provinces, selectedNames[0]);
        if (!hideProvince) {
            provinceColumn = addColumn(layout, weights[column++]);
            fill(provinceColumn, names(provinces), provinceIndex);
            provinceColumn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    provinceIndex = newVal;
                    fillCities(0, 0);
                }
            });
        }
        cityColumn = addColumn(layout, weights[Math.min(column++, weights.length - 1)]);
        if (!hideCounty) {
            countyColumn = addColumn(layout, weights[Math.min(column, weights.length - 1)]);
            cityColumn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillCounties(0);
                }
            });
        }
        List<City> cities = provinces.get(provinceIndex).getCities();
        int cityIndex = indexOf(cities, selectedNames[1]);
        fillCities(cityIndex, cities.isEmpty() ? 0 : indexOf(cities.get(cityIndex).getCounties(), selectedNames[2]));
    }

    private void fillCities(int cityIndex, int countyIndex) {
        fill(cityColumn, names(provinces.get(provinceIndex).getCities()), cityIndex);
        fillCounties(countyIndex);
    }

    private void fillCounties(int countyIndex) {
        City city = city();
        if (countyColumn != null) {
            fill(countyColumn, names(city == null ? new ArrayList<County>() : city.getCounties()), countyIndex);
        }
    }

    private City city() {
        List<City> cities = provinces.get(provinceIndex).getCities();
        return cities.isEmpty() ? null : cities.get(cityColumn.getValue());
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (name != null && !name.isEmpty() && areas.get(i).getAreaName().startsWith(name)) {
                return i;
            }
        }
        return 0;
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).getAreaName();
        }
        return names;
    }

    @Override
    protected void onSubmit() {
        City city = city();
        County county = null;
        if (countyColumn != null && city != null && !city.getCounties().isEmpty()) {
            county = city.getCounties().get(countyColumn.getValue());
        }
        if (listener != null) {
            listener.onAddressPicked(provinces.get(provinceIndex), city, county);
        }
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
