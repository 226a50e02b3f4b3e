/*
 * Shows one row per entry of contactList, labelled with that entry's "id" value, with a checkbox
 * that toggles the JSON object at the same position of allDismisalList in and out of
 * selectedDismisalList, so several rows can be chosen. Membership is judged by the object's
 * "id_key" through checkCarpool, and removeCarpool drops the first match. Alongside the JSON list,
 * selectedStrings collects each chosen row's "id" label and selectedStrings2 its "id_key", for
 * callers to read. getView restores each checkbox from the selected list before attaching the
 * toggle listener.
 */
package com.galsalin.zoomx.Adapter;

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

import com.galsalin.zoomx.Mybase;
import com.galsalin.zoomx.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdpdismisalAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    TextView tvClassName;
    CheckBox cbDismisalCheck;
    ArrayList<HashMap<String, String>> contactList;
    Context contex;
    boolean str;
    ArrayList<JSONObject> allDismisalList;
    public ArrayList<JSONObject> selectedDismisalList;
    boolean[] checkState;
    Mybase adapter;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private static final String PREF_NAME = "mypref";

    public ArrayList<String> selectedStrings = new ArrayList<>();
    ArrayList<String> selectedStrings1 = new ArrayList<>();
    ArrayList<String> selectedStrings2 = new ArrayList<>();


    /**
     * This constructor sets no JSON lists. getView and both lookups read them, so rows are bound
     * only with the five-argument form.
     */
    public AdpdismisalAdapter(Activity contex, ArrayList<HashMap<String, String>> contactList, Context context){
        this.contactList = contactList;
        this.contex = contex;
        checkState = new boolean[contactList.size()];
        inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Both JSON lists are stored by reference, so selections made in the rows land directly in the
     * caller's selectedDismisalList.
     */
    public AdpdismisalAdapter(Activity contex, ArrayList<HashMap<String, String>> contactList, Context context,ArrayList<JSONObject> allDismisalList, ArrayList<JSONObject> selectedDismisalList ) {
        this.contactList = contactList;
        this.allDismisalList = allDismisalList;
        this.selectedDismisalList = selectedDismisalList;
        Log.e("allCarpoolsList", "" + allDismisalList);
        Log.e("selectedCarpoolList", "" + selectedDismisalList);
        this.contex = contex;
        checkState = new boolean[contactList.size()];
        inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // Counts contactList, while getView also indexes allDismisalList by the same position, so
        // that list must be at least as long.
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are reused when possible. Inflating against the parent without attaching applies
        // its layout params. Child views are looked up on every bind, and the fields keep only the
        // most recently bound row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dismisal_adapter, parent, false);
        }
        tvClassName = convertView.findViewById(R.id.tv_className);
        cbDismisalCheck = convertView.findViewById(R.id.cb_dismiss_check);
        final HashMap<String, String> finalMp1 = contactList.get(position);
        tvClassName.setText(finalMp1.get("id"));
        final JSONObject carpoolDetails = allDismisalList.get(position);

        try {
            // A recycled row still has its previous row's listener, so it is detached before
            // the check is set, and restoring a saved selection does not add it twice.
            cbDismisalCheck.setOnCheckedChangeListener(null);
            if (checkCarpool(carpoolDetails.getString("id_key"))){
                Log.e("CHEKED............", "" + carpoolDetails);
                cbDismisalCheck.setChecked(true);

            }else {
                cbDismisalCheck.setChecked(false);
                Log.e("UNCHECKED............", "" + carpoolDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Toggle this row in the selected list
        cbDismisalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {
                    // The toggle follows list membership, not isChecked: a row not yet selected is
                    // added, otherwise it is removed.
                    if (!checkCarpool(carpoolDetails.getString("id_key"))) {
                        selectedDismisalList.add(carpoolDetails);
                        // String.valueOf turns a missing key into the text "null", so such a row
                        // still adds an entry to both string lists.
                        selectedStrings.add(String.valueOf(finalMp1.get("id")));
                        selectedStrings2.add(String.valueOf(finalMp1.get("id_key")));
                        Log.e("selectedStrings", "" + selectedStrings);
                        Log.e("selectedCarpoolList ADD", "" + selectedDismisalList);
                        Log.e("selectedDismissalNameADD :", "" + selectedStrings);



                    } else {
                        removeCarpool(carpoolDetails.getString("id_key"));
                        // List.remove(Object) drops only the first equal string. If two rows share
                        // an "id" label, the earlier occurrence goes, whichever row was unchecked.
                        selectedStrings.remove(String.valueOf(finalMp1.get("id")));
                        selectedStrings1.remove(String.valueOf(finalMp1.get("int_key")));
                        selectedStrings2.remove(String.valueOf(finalMp1.get("id_key")));
                        Log.e("selectedStrings_remove", "" + selectedStrings);
                        // Safe to index, since checkState was sized from contactList, which also
                        // bounds position through getCount.
                        checkState[position] = false;

                        Log.e("selectedCarpoolList LESS", "" + selectedDismisalList);
                        Log.e("selectedDismissalNameLess :", "" + selectedStrings);
                    }
                } catch (JSONException e) {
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
     * Removes only the first entry whose "id_key" equals carpoolID. With no match the list is
     * unchanged. An entry lacking "id_key" throws JSONException.
     */
    public void removeCarpool(String carpoolID) throws JSONException {
        for( int i=0; i<selectedDismisalList.size(); i++){
            if( selectedDismisalList.get(i).getString("id_key").equals(carpoolID) ){
                selectedDismisalList.remove(i);
                break;
            }
        }
    }

    /**
     * Checks every entry without stopping early and returns true if any "id_key" matches. An empty
     * list gives false.
     */
    public boolean checkCarpool(String carpoolID) throws JSONException {
        boolean status = false;
        for( int i=0; i<selectedDismisalList.size(); i++){
            if( selectedDismisalList.get(i).getString("id_key").equals(carpoolID) ){
                status = true;
            }
        }
        return status;
    }

}
