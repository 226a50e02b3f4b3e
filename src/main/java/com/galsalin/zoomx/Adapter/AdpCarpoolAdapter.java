/*
 * Shows carpool JSON objects as rows, each with a name and a check box. It keeps the caller's
 * selectedCarpoolList in step with the ticks, matching entries by their "id_key". The public
 * searching flag picks the data behind every position: when true, rows come from searchcarpoolist,
 * which filter() rebuilds from allCarpoolsList by name; otherwise they come from allCarpoolsList.
 * filter() never changes searching, so the caller sets it. The selection list is held by
 * reference, so ticks made here reach the caller without any callback. getTextToShowInBubble gives
 * the fast scroller the first letter of a row's name.
 */
package com.galsalin.zoomx.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.viethoa.RecyclerViewFastScroller;
import com.galsalin.zoomx.Mybase;
import com.galsalin.zoomx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdpCarpoolAdapter extends RecyclerView.Adapter<AdpCarpoolAdapter.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {
     ArrayList<HashMap<String, String>> contactList;
    ArrayList<JSONObject> allCarpoolsList;
    ArrayList<JSONObject> searchcarpoolist = new ArrayList<>();
    /**
     * Holds the caller's own list. Ticks add entries and unticks remove them, and checkCarpool
     * reads it to set each box on bind.
     */
    public ArrayList<JSONObject> selectedCarpoolList;
    ArrayList<String> arrayChecklist;
    ArrayList<JSONObject> testcarpoolist;
    Context contex;
    Mybase adapter;
    String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    CheckBox checkBox;
    TextView id;
    boolean str;
    LayoutInflater inflater = null;
    /**
     * Grows together with selectedStrings1 ("int_key") and selectedStrings2 ("id_key") on each
     * tick. Unticking removes the entry only from selectedCarpoolList, not from these three lists.
     */
    public ArrayList<String> selectedStrings = new ArrayList<>();
    ArrayList<String> selectedStrings1 = new ArrayList<>();
    ArrayList<String> selectedStrings2 = new ArrayList<>();
    ArrayList<String> sectionindexer = new ArrayList<>();
    ArrayList<String> selected = new ArrayList<>();
    boolean[] checkState;
    private String[] sections;
    /**
     * Set by the caller. While it is true, every position, count and bubble refers to
     * searchcarpoolist instead of allCarpoolsList.
     */
    public boolean searching = false;
    private HashMap<String, Integer> alphaIndexer;

    /**
     * The Activity is kept in contex and used for filter's toast. The separate context argument
     * and sections are not stored. contactList must be non-null, because its size is read below.
     */
    public AdpCarpoolAdapter(Activity contex, ArrayList<HashMap<String, String>> contactList, Context context,
                             ArrayList<JSONObject> allCarpoolsList, ArrayList<JSONObject> selectedCarpoolList, String[] sections, ArrayList<String> arrayChecklist, ArrayList<JSONObject> testcarpoolist) {
        this.contactList = contactList;
        this.allCarpoolsList = allCarpoolsList;
        this.selectedCarpoolList = selectedCarpoolList;
        this.arrayChecklist = arrayChecklist;
        Log.e("allCarpoolsList", "" + allCarpoolsList);
        Log.e("selectedCarpoolList", "" + selectedCarpoolList);
        // Create Hashmap
        alphaIndexer = new LinkedHashMap<String, Integer>();
        this.contex = contex;
        // Sized once from contactList, so it does not follow later changes to that list.
        checkState = new boolean[contactList.size()];
        searching = false;
        this.testcarpoolist = testcarpoolist;
    }

    @Override
    public AdpCarpoolAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.carpool_layout, parent, false);
        return new AdpCarpoolAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdpCarpoolAdapter.ViewHolder holder, final int position) {
        final JSONObject carpoolDetails;
        // Must choose the same list as getItemCount, since position only indexes whichever list
        // searching selects.
        if (searching) {
            carpoolDetails = searchcarpoolist.get(position);
        } else {
            carpoolDetails = allCarpoolsList.get(position);
        }
        try {
            holder.carpoolname.setText(carpoolDetails.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("carpoolDetails", "" + carpoolDetails);
        try {
            // Holders are recycled, so the tick is reset from selectedCarpoolList on every bind
            // rather than kept in the view, with the previous row's listener detached first.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (checkCarpool(carpoolDetails.getString("id_key"))) {
                Log.e("Checked............", "" + carpoolDetails);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
                Log.e("Unchecked............", "" + carpoolDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Toggles by membership in selectedCarpoolList rather than by isChecked. An id not yet
        // selected is added along with its name, int_key and id_key strings, and an id already
        // present is removed. A row whose JSON lacks a key stops at that getString with only a
        // stack trace.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (!(checkCarpool(carpoolDetails.getString("id_key")))) {
                        selectedCarpoolList.add(carpoolDetails);
                        selectedStrings.add(carpoolDetails.getString("name"));
                        selectedStrings1.add(carpoolDetails.getString("int_key"));
                        selectedStrings2.add(carpoolDetails.getString("id_key"));
                        Log.e("selectedStrings", "" + selectedStrings);
                        Log.e("selectedCarpoolList ADD", "" + selectedCarpoolList);
                    } else {

                        removeCarpool(carpoolDetails.getString("id_key"));
                        Log.e("selectedCarpool LESS", "" + selectedCarpoolList);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * While searching, the count comes from the filtered results. Otherwise it is the
     * allCarpoolsList size, or testcarpoolist's size when allCarpoolsList is null.
     */
    @Override
    public int getItemCount() {
        if (searching)
            return searchcarpoolist.size();

        else if (allCarpoolsList != null)
            return allCarpoolsList.size();

        else
            return testcarpoolist.size();

    }

    /**
     * Uses the same list choice as onBindViewHolder. A position outside that list throws
     * IndexOutOfBoundsException.
     */
    public JSONObject getItem(int position) {
        if (searching) {
            return searchcarpoolist.get(position);
        } else {
            return allCarpoolsList.get(position);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView carpoolname;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            carpoolname = itemView.findViewById(R.id.carpool);
            checkBox = itemView.findViewById(R.id.car_check);
        }
    }

    /**
     * Removes only the first entry whose "id_key" equals id, then stops. An id that is not present
     * leaves the list unchanged.
     */
    public void removeCarpool(String id) throws JSONException {
        for (int i = 0; i < selectedCarpoolList.size(); i++) {
            if (this.selectedCarpoolList.get(i).getString("id_key").equals(id)) {
                this.selectedCarpoolList.remove(i);
                break;
            }
        }
    }

    /**
     * Scans the whole list without stopping early, so the result is true when any entry matches.
     * For example, with entries keyed "7" and "9", checkCarpool("9") is true and checkCarpool("3")
     * is false.
     */
    public boolean checkCarpool(String id) throws JSONException {
        boolean selected = false;
        for (int i = 0; i < selectedCarpoolList.size(); i++) {
            if (this.selectedCarpoolList.get(i).getString("id_key").equals(id))
                selected = true;
        }
        return selected;
    }


    /**
     * Lower-cases the query with the default locale and keeps each allCarpoolsList entry whose
     * lower-cased name contains it, so "ann" matches "Joanne". An empty query leaves
     * searchcarpoolist empty. An entry without a name is skipped through the caught JSONException.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        Log.e("chartest", "" + charText);
        searchcarpoolist.clear();
        if (charText.length() == 0) {
            Log.e("searchcarpoolist", "" + searchcarpoolist);

        } else {

            for (JSONObject postDetail : allCarpoolsList) {
                try {
                    Log.e("postdetaail", "" + postDetail);

                    if (charText.length() != 0 && postDetail.getString("name").toLowerCase(Locale.getDefault()).contains(charText)) {
                        searchcarpoolist.add(postDetail);
                        Log.e("searchcarpoollist", "" + searchcarpoolist);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no matches, a toast is shown and cancelled after 500 ms. The Handler binds to
            // the calling thread's Looper, so filter must run on a thread that has one, such as
            // the main thread.
            if (searchcarpoolist.size() <= 0) {
                final Toast toast = Toast.makeText(contex, "No Match Found", Toast.LENGTH_SHORT);
                toast.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 500);
            }
        }
        // Refreshes every row in both branches. Whether the result list is then shown depends on
        // the caller's searching flag.
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {

        // Returns null for a position outside the shown list, which shows no bubble. The letter is
        // lower case, as the fast scroller's letters are.
        if (pos < 0 || pos >= getItemCount()) {
            return null;
        }
        String name = getItem(pos).optString("name");
        if (name == null || name.length() < 1) {
            return null;
        }
        Log.e("string", name);
        return name.substring(0, 1).toLowerCase();

    }


}
