/*
 * Binds a list of string maps to rows holding a label and a check box, and tracks which rows are
 * checked. Each row shows its map's "id" value. Toggling a box updates a per-position flag array
 * and three public parallel lists holding the row's "id", "int_key" and "id_key" values, which the
 * caller reads. The JSON lists given to the second constructor are logged by the row listeners and
 * searched by "id_key" in the two helper methods.
 */
package com.galsalin.zoomx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class New_Dismisial_Adapeter extends BaseAdapter {
    LayoutInflater inflater = null;
    Mybase adapter;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "mypref";

    CheckBox checkBox;
    TextView id;
    Context contex;
    boolean str;
    public ArrayList<String> selectedStrings = new ArrayList<String>();
    public ArrayList<String> selectedStrings1 = new ArrayList<String>();
    public ArrayList<String> selectedStrings2 = new ArrayList<String>();
    /**
     * Holds one checked flag per row, sized from the list at construction; getView restores each
     * row's box from it because row views are reused.
     */
    boolean[] checkState;
    ArrayList<HashMap<String, String>> contactList;


    ArrayList<JSONObject> allDismisalList,selectedDismisalList;
    public New_Dismisial_Adapeter(Activity activity, ArrayList<HashMap<String, String>> contactList, Context applicationContext) {
        this.contactList = contactList;
        this.contex = activity;
        checkState = new boolean[contactList.size()];
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public New_Dismisial_Adapeter(Activity activity, ArrayList<HashMap<String, String>> contactList, Context applicationContext, ArrayList<JSONObject> allDismisalList, ArrayList<JSONObject> selectedDismisalList) {
        this.contactList = contactList;
        this.allDismisalList = allDismisalList;
        this.selectedDismisalList = selectedDismisalList;
        Log.e("allCarpoolsList",""+allDismisalList);
        Log.e("selectedCarpoolList",""+selectedDismisalList);
        this.contex = activity;
        checkState = new boolean[contactList.size()];
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map, so callers that need the data
        // must index contactList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is bound and wired up again for this position
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dismisal_adapter, parent, false);
        }

        id = convertView.findViewById(R.id.tv_className);
        checkBox = convertView.findViewById(R.id.cb_dismiss_check);
        final HashMap finalMp1 = contactList.get(position);
        id.setText((String) finalMp1.get("id"));
        // Detaching the old listener before setChecked keeps the restore of a recycled view's
        // state from firing the previous row's listener and changing that row's selections.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkState[position]);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (b) {
                        // The three lists are appended together, so index i in each describes the
                        // same checked row; for example, checking row 2 and then row 0 stores row
                        // 2's values first.
                        selectedStrings.add(String.valueOf(finalMp1.get("id")));
                        selectedStrings1.add(String.valueOf(finalMp1.get("int_key")));
                        selectedStrings2.add(String.valueOf(finalMp1.get("id_key")));
                        checkState[position] = true;
                        Log.e("selectedStrings", "" + selectedStrings);
                        Log.e("selectedCarpoolList ADD", "" + selectedDismisalList);
                    } else {
                        // Removing by value drops only the first equal string, so if two rows
                        // share an id, unchecking either one removes the earlier entry.
                        selectedStrings.remove(String.valueOf(finalMp1.get("id")));
                        selectedStrings1.remove(String.valueOf(finalMp1.get("int_key")));
                        selectedStrings2.remove(String.valueOf(finalMp1.get("id_key")));
                        Log.e("selectedStrings_remove", "" + selectedStrings);

                        checkState[position] = false;
                        Log.e("selectedCarpoolList LESS", "" + selectedDismisalList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


        convertView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    /**
     * Removes only the first entry whose "id_key" equals the argument, and the break stops the
     * loop before it can skip the element that shifts into index i. getString throws JSONException
     * for an entry with no "id_key".
     */
    public void removeCarpool(String id_key) throws JSONException {
        for (int i=0;i<selectedDismisalList.size();i++)
        {
            if(selectedDismisalList.get(i).getString("id_key").equals(id_key))
            {
                selectedDismisalList.remove(i);
                break;
            }
        }
    }
    /**
     * Scans the whole list and returns true if any entry's "id_key" matches; an empty list gives
     * false.
     */
    public boolean checkCarpool(String id_key) throws JSONException {
        boolean res = false;
        for (int i=0;i<selectedDismisalList.size();i++)
        {
            if(selectedDismisalList.get(i).getString("id_key").equals(id_key))
            {
                res = true;
            }
        }
        return res;
    }
}
