/*
 * Shows the places of one address level in a popup and reports the tapped one to a listener.
 * setData must run before the popup is shown: it stores the list and the level type, fills the
 * list view with the names and checks the current place. The click handler later reads that same
 * list and type, so the reported id is taken from the field of the level setData last set. The
 * cancel button only closes the popup.
 */
package com.pelvano.student.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker of one address level (type "provinces", "city" or "county"); a pick reports the
 * place's id of that level, its name and the type.
 */
public class AddressPicker extends PopupWindow {

    /**
     * Called once per tap, after the popup has been dismissed; type is whatever string setData
     * last received.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelected(String id, String name, String type);
    }

    private static final String TYPE_CITY = "city";
    private static final String TYPE_COUNTY = "county";

    private Context context;
    private TextView titleText;
    private ListView listView;
    /**
     * Row i of the adapter is element i of this list, because setData builds the names in list
     * order, so a click position indexes straight into it.
     */
    private List<CityInfo> places = new ArrayList<CityInfo>();
    private String type;
    private OnAddressSelectedListener listener;

    public AddressPicker(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.picker_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        View view = getContentView();
        titleText = (TextView) view.findViewById(R.id.picker_title);
        listView = (ListView) view.findViewById(R.id.picker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CityInfo place = places.get(position);
                // The popup is closed before the listener runs, so the listener always sees it
                // dismissed.
                dismiss();
                if (listener != null) {
                    listener.onAddressSelected(idOf(place), place.getName(), type);
                }
            }
        });
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setFocusable(true);
        // A background drawable is set (colour 0, fully transparent); together with focusable this
        // lets the popup close on the back key and on outside touches.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /** The places of one level; the current one is checked by id (or, without id, by name). */
    public void setData(List<CityInfo> places, String title, String type, String selectedId,
                        String selectedName) {
        // The caller's list itself is kept, not a copy, and click positions are later resolved
        // against it.
        this.places = places;
        this.type = type;
        titleText.setText(title);
        List<String> names = new ArrayList<String>();
        for (CityInfo place : places) {
            names.add(place.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, names));
        // Each row is tested on its own, so every matching row gets checked. A non-empty
        // selectedId decides by id alone; a null or empty one falls back to the name, e.g.
        // selectedId "" with selectedName equal to row 2's name checks row 2.
        for (int i = 0; i < places.size(); i++) {
            String id = idOf(places.get(i));
            boolean byId = selectedId != null && !selectedId.equals("") && selectedId.equals(id);
            boolean byName = (selectedId == null || selectedId.equals(""))
                    && selectedName != null && selectedName.equals(places.get(i).getName());
            if (byId || byName) {
                listView.setItemChecked(i, true);
            }
        }
    }

    /**
     * Picks the id field for the current level: "city" gives the city id and "county" the county
     * id. Any other type, including null or "provinces", gives the province id.
     */
    private String idOf(CityInfo place) {
        if (TYPE_CITY.equals(type)) {
            return place.getCityId();
        } else if (TYPE_COUNTY.equals(type)) {
            return place.getCountyId();
        }
        return place.getProvinceId();
    }
}
