/*
 * Backs the carpool list with one row per arrangement, showing its display name beside a checkbox.
 * Checking or unchecking a row updates four selection lists together: the JSON details in
 * selectedCarpoolList, and the name, int_key and id_key strings in selectedStrings,
 * selectedStrings1 and selectedStrings2. Carpool_add reads these lists when the user confirms.
 * Because list rows are recycled, getView rebuilds each checkbox state from selectedCarpoolList
 * rather than trusting the reused view. contactList and allCarpoolsList must have the same length
 * and order, since a row reads both at the same position.
 */
package com.galsalin.zoomx;

import android.app.Activity;
import android.content.Context;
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

public class Carpool_new_Adapter extends BaseAdapter
{
    boolean str;
    ArrayList<HashMap<String,String>> contactList;
    ArrayList<JSONObject> allCarpoolsList;
    Context contex;
    boolean[] checkState ;
    LayoutInflater inflater=null;
    /**
     * Entries in the three string lists are appended in the order the boxes were checked, so index
     * 0 belongs to the earliest row still checked.
     */
    ArrayList<String> selectedStrings = new ArrayList<String>();
    ArrayList<String> selectedStrings1 = new ArrayList<String>();
    ArrayList<String> selectedStrings2 = new ArrayList<String>();
    ArrayList<String> selected = new ArrayList<String>();
    ArrayList<JSONObject> selectedCarpoolList = new ArrayList<JSONObject>();


    public  Carpool_new_Adapter(Activity contex, ArrayList<HashMap<String,String>> contactList, Context contex1) {
        this.contactList=contactList;
        this.contex=contex;
        checkState = new boolean[contactList.size()];
        inflater=(LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The constructor Carpool_add uses. contex1 is not stored, and allCarpoolsList must match
     * contactList index for index.
     */
    public  Carpool_new_Adapter(Activity contex, ArrayList<HashMap<String,String>> contactList, Context contex1, ArrayList<JSONObject> allCarpoolsList) {
        this.contactList=contactList;
        this.allCarpoolsList=allCarpoolsList;
        Log.e("allCarpoolsList",""+this.allCarpoolsList);
        Log.e("selectedCarpoolList",""+selectedCarpoolList);

        this.contex=contex;
        checkState = new boolean[contactList.size()];
        inflater=(LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public  Carpool_new_Adapter(Context contex) {
        this.contex=contex;

    }

    public int getCount()
    {
        return contactList.size();
    }
    /**
     * Returns the position itself rather than the row's data.
     */
    public Object getItem(int position)
    {
        return position;
    }
    public long getItemId(int position)
    {
        return position;
    }
    /**
     * These fields are reassigned on every getView call, so they point at the last bound row. The
     * listeners below capture locals instead.
     */
    TextView id;
    Mybase adapter;
    CheckBox checkBox;
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // a recycled row view is bound again to this position
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.carpool_layout, parent, false);
        }

        id = convertView.findViewById(R.id.carpool);
        checkBox=convertView.findViewById(R.id.car_check);


        HashMap<String, String> mp = new HashMap<String, String>();


        mp= contactList.get(position);
        final HashMap<String, String> finalMp = mp;

        id.setText(finalMp.get("id"));


        JSONObject carpoolDetails=allCarpoolsList.get(position);
        Log.e("carpoolDetails",""+carpoolDetails);
        // Cleared first, so that restoring the state on a recycled view does not fire the listener
        // of the row it showed before and change the selections.
        checkBox.setOnCheckedChangeListener(null);
        try {
            // A row counts as checked when any selected entry has its id_key. A JSONException here
            // skips setChecked, leaving the box as the recycled view had it.
            if(checkCarpool(carpoolDetails.getString("id_key"))){
                Log.e("CHEKED............",""+carpoolDetails);
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
                Log.e("UNCHEKED............",""+carpoolDetails);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A check adds this row's values to all four lists; an uncheck removes one
                // matching entry from each.
                if(isChecked){
                    selectedCarpoolList.add(carpoolDetails);

                    selectedStrings.add(String.valueOf(finalMp.get("id")) );
                    selectedStrings1.add(String.valueOf(finalMp.get("int_key")) );
                    selectedStrings2.add(String.valueOf(finalMp.get("id_key")) );
                    Log.e("selectedStrings",""+selectedCarpoolList);

                    Log.e("selectedCarpoolList ADD",""+selectedCarpoolList );

                }else{
                    selectedCarpoolList.remove(carpoolDetails);

                    selectedStrings.remove(String.valueOf(finalMp.get("id")) );
                    selectedStrings1.remove(String.valueOf(finalMp.get("int_key")) );
                    selectedStrings2.remove(String.valueOf(finalMp.get("id_key")) );
                    Log.e("selectedCarpoolList LESS",""+selectedCarpoolList );
                }
            }
        });



        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        return convertView;
    }


    /**
     * Removes at most one entry, the first whose id_key matches, and leaves the string lists
     * unchanged.
     */
    public void removeCarpool(String idKey) throws JSONException {

        for(int i=0;i< selectedCarpoolList.size();i++){
            if(selectedCarpoolList.get(i).getString("id_key").equals(idKey)){
                selectedCarpoolList.remove(i);
                break;
            }
        }

    }
    /**
     * Scans the whole list without stopping early, and throws JSONException if an entry has no
     * id_key.
     */
    public boolean checkCarpool(String idKey) throws JSONException {
         boolean value= false;
        for(int i=0;i< selectedCarpoolList.size();i++){
            if(selectedCarpoolList.get(i).getString("id_key").equals(idKey)){
                value=true;
            }
        }
        return  value;

    }
}
