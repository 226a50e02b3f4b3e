/*
 * Shows a list of student JSON objects as rows, each with the student's "name" and a radio button,
 * and keeps at most one student chosen. The choice lives in selectedStudentList, which the caller
 * passes in and reads back through the public field. Rows match entries by their "id_key" string
 * using checkCarpool and removeCarpool. getView sets each button from that list on every bind. A
 * check change unchecks the button remembered in selected, empties the list, refreshes all rows
 * and stores the tapped student.
 */
package com.galsalin.zoomx.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsalin.zoomx.Fragments.FrgTargetStudentsFragment;
import com.galsalin.zoomx.Mybase;
import com.galsalin.zoomx.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdpStudentAdapter extends BaseAdapter {

    private boolean[] mChecked;
    private String[] version;
    ArrayList<Integer> checkedItem= new ArrayList<>();
    boolean[] checkState;
    HashMap<String, String> mp;
    Context contex;
    boolean str;
    private LayoutInflater inflater;
    boolean[] itemChecked;
    TextView id;
    Mybase adapter;
    private Context context;
    RadioButton checkBox;
    private int mSelectedPosition = -1;

    ArrayList<String> listofchecked = new ArrayList<>();
    ArrayList<HashMap<String, String>> contactList;
    ArrayList<JSONObject> allStudentsList;
    /**
     * The constructor stores the caller's list object itself, so every selection made here is
     * visible to the caller without copying.
     */
    public ArrayList<JSONObject> selectedStudentList;
    ArrayList<String> selectedStrings = new ArrayList<>();
    FrgTargetStudentsFragment trp;
    /**
     * The radio button view of the current choice. Keeping it lets the next change uncheck it,
     * which gives single selection across buttons that live in separate rows.
     */
    private RadioButton selected = null;

    /**
     * The student rows come from allStudentsList. contactList only sizes checkState here and is
     * read by position in getView.
     */
    public AdpStudentAdapter(Activity contex, ArrayList<HashMap<String, String>> contactList, Context context, ArrayList<JSONObject> allStudentsList, ArrayList<JSONObject> selectedStudentList) {
        this.contactList = contactList;
        this.allStudentsList = allStudentsList;
        this.selectedStudentList = selectedStudentList;
        Log.e("allCarpoolList", "" + allStudentsList);
        Log.e("selectedCarpoolList", "" + selectedStudentList);
        this.contex = contex;
        checkState = new boolean[contactList.size()];
        inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AdpStudentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows allStudentsList, so every position given to getView indexes that
        // list directly.
        return allStudentsList.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the student object. getItemId also uses
        // the position as the id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // A row is inflated only when there is no view to recycle. Its two child views go into a
        // Holder stored as the tag, so reused rows skip the lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.student_check_adapter, null);
            holder.rbStudentCheck = convertView.findViewById(R.id.rb_student_check);
            holder.tvStudentName = convertView.findViewById(R.id.tv_studentName);
            convertView.setTag(holder);
        } else {

            holder = (Holder) convertView.getTag();

        }
        // contactList must be at least as long as allStudentsList, since getCount counts the
        // latter.
        HashMap<String, String> finalMp = contactList.get(position);
        final JSONObject carpoolDetails = allStudentsList.get(position);

        try {
            holder.tvStudentName.setText(carpoolDetails.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A recycled row still has its previous row's listener, so it is detached first
            // and this check does not change the selection list.
            holder.rbStudentCheck.setOnCheckedChangeListener(null);
            // A row is checked exactly when some selected entry has the same "id_key". This way a
            // recycled view never keeps the check of the student it showed before.
            if (checkCarpool(carpoolDetails.getString("id_key"))){
                Log.e("CHEKED............", "" + carpoolDetails);
                holder.rbStudentCheck.setChecked(true);
                // Only the first checked row bound is remembered, so a student preselected by the
                // caller can be unchecked when another is picked.
                if (selected == null){
                    selected = holder.rbStudentCheck;
                }

            }else  {
                holder.rbStudentCheck.setChecked(false);
                Log.e("UNCHEKED............", "" + carpoolDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        holder.rbStudentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only one student can be selected: uncheck the previous button
                if(selected  == null){
                    selected = holder.rbStudentCheck;
                }else  {
                    selected.setChecked(false);
                    selected = holder.rbStudentCheck;
                }
                // The selection is emptied and all rows are asked to rebind, so the list ends up
                // holding only the student added below.
                selectedStudentList.clear();
                notifyDataSetChanged();
                final JSONObject  carpoolDetails = allStudentsList.get(position);
                try {
                    // The list was emptied just above, so this lookup finds nothing and the tapped
                    // student becomes its single entry. For example, with student A selected,
                    // tapping student B leaves the list as [B].
                    if (!checkCarpool(carpoolDetails.getString("id_key"))) {

                        selectedStudentList.add(carpoolDetails);
                        Log.e("selectedCarpoolList ADD", "" + selectedStudentList);

                    }
                    else {

                        removeCarpool(carpoolDetails.getString("id_key"));
                        Log.e("selectedCarpoolListLESS", "" + selectedStudentList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });





        return convertView;
    }



    /**
     * Removes only the first entry whose "id_key" equals carpoolID, then stops. With no match the
     * list is unchanged. An entry lacking "id_key" throws JSONException before later entries are
     * checked.
     */
    public void removeCarpool(String carpoolID) throws JSONException {

        for( int i=0; i<selectedStudentList.size(); i++){
            if( selectedStudentList.get(i).getString("id_key").equals(carpoolID) ){
                selectedStudentList.remove(i);
                break;
            }
        }
    }

    /**
     * Scans every entry without stopping early and returns true if any "id_key" matches. An empty
     * list gives false.
     */
    public boolean checkCarpool(String carpoolID) throws JSONException {
        boolean status = false;
        for( int i=0; i<selectedStudentList.size(); i++){
            if( selectedStudentList.get(i).getString("id_key").equals(carpoolID) ){
                status = true;
            }
        }
        return status;
    }

    /**
     * Caches a row's radio button and name label in the row view's tag.
     */
    private class Holder {
       private RadioButton rbStudentCheck;
       private TextView tvStudentName;


    }



}
