/*
 * Binds each schedule JSON object from schdulelist to a row of five text views: target, store,
 * dismissal names, carpool names and comments. The row count comes from list, a parallel list of
 * StoreDates. Position i reads schdulelist during binding and both lists when the row is tapped,
 * so the two lists must share length and order. A tap opens ActEditScheduleActivity with the
 * schedule's JSON text and that StoreDates entry's fields as extras, flagged as an existing
 * schedule.
 */
package com.galsalin.zoomx.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Models.StoreDates;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpSchedularAdapter extends RecyclerView.Adapter<AdpSchedularAdapter.ViewHolder>  {

    Context context;
    HashMap<String, String> con;
    SessionManager sessionManager;
private ArrayList<StoreDates> list;
/**
 * Indexed by the same position as list, which both binding and the click handler rely on.
 */
ArrayList<JSONObject> schdulelist;
    public AdpSchedularAdapter(Context context, ArrayList<StoreDates> list, ArrayList<JSONObject> sachdulelist) {
        this.list = list;
        this.context = context;
        this.schdulelist = sachdulelist;

    }
    @Override
    public AdpSchedularAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_la, parent, false);
        return new AdpSchedularAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(AdpSchedularAdapter.ViewHolder holder, int position) {
        // position ranges over list.size() (see getItemCount), so schdulelist needs at least as
        // many entries.
        JSONObject schedule = schdulelist.get(position);
        Log.e("studentlist", "" + schdulelist);

        try {
            // Only logs the value. A missing "date_key" prints a stack trace and binding carries
            // on.
            Log.e("date_key......1",""+schedule.getString("date_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A dismissal or carpool without a name throws and skips every text field set after it in
        // this block.
        try {
            // optString gives an empty string for a missing key, so these two lines never throw.
            holder.tvTargetName.setText(schedule.optString("target_name"));
            holder.tvStoreName.setText(schedule.optString("store_name"));

            // Dismissal names are joined with a bare comma, for example "A" and "B" give "A,B".
            // "n/a" stays when the array is empty or missing.
            JSONArray dismissalArray= schedule.optJSONArray("dismissals");String dismissal = "n/a";
            for (int i = 0; dismissalArray != null && i<dismissalArray.length(); i++)
            {
                JSONObject dismissalObj = (JSONObject) dismissalArray.opt(i);
                if(i==0){dismissal =  dismissalObj.getString("name");}
                else{dismissal =dismissal+","+dismissalObj.getString("name");}
            }
            holder.tvDismissal.setText(dismissal);

            JSONArray carpoolArray= schedule.optJSONArray("carpools");
            String carpool = "";
            // isNull(0) is also true for an empty array, so no carpools shows "Carpool: n/a", as
            // does a missing array. Otherwise the prefix is written once, for example "Carpool: A, B".
            if(carpoolArray == null || carpoolArray.isNull(0))
            {
                holder.tvCarpool.setText("Carpool: n/a");
            }
            else
            {
                for (int i = 0; i<carpoolArray.length(); i++)
                {
                    JSONObject carpoolObj = (JSONObject) carpoolArray.opt(i);
                    if(i==0){carpool =  "Carpool: "+carpoolObj.getString("name");}
                    else{carpool =carpool+", "+carpoolObj.getString("name");}
                }
                holder.tvCarpool.setText(carpool);
            }

            // A missing comment comes back as an empty string and is shown as "Comments: n/a".
            String comment = schedule.optString("comments");
            if (comment == null || comment.isEmpty())
            {
                holder.tvComment.setText("Comments: n/a");
            }
            else {holder.tvComment.setText("Comments: "+comment);}
        } catch (JSONException e) {e.printStackTrace();}


        // An empty listener still makes the name view clickable. A tap on the name is therefore
        // handled here and does not reach the row listener set in ViewHolder.
        holder.tvTargetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }
    @Override
    public int getItemCount() {
        Log.e("data size",""+ list.size());
        return list.size();
    }
    /**
     * Looks up the five text views once per holder and attaches the row listener. That listener
     * reads the adapter position at tap time, not the position the row was bound with.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
       TextView tvTargetName,tvStoreName,tvDismissal,tvCarpool,tvComment;

        public ViewHolder(View view) {
            super(view);


            tvTargetName=view.findViewById(R.id.t1);
            tvStoreName=view.findViewById(R.id.t2);
            tvDismissal=view.findViewById(R.id.t3);
            tvCarpool=view.findViewById(R.id.t4);
            tvComment=view.findViewById(R.id.t5);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // NO_POSITION is reported while the row is being removed or before a data
                    // change is laid out. Returning here avoids indexing both lists with -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    StoreDates entry =list.get(pos);
                    JSONObject jsonObject = schdulelist.get(pos);
                    Log.e("studentlist",""+schdulelist);
                    Intent intent = new Intent(context, ActEditScheduleActivity.class);
                    // The whole schedule goes as JSON text under "jasonobject". The other extras
                    // come from the StoreDates entry at the same position, under the keys as
                    // spelled here.
                    intent.putExtra("jasonobject",jsonObject.toString());
                    intent.putExtra("date_key", entry.getDate());
                    intent.putExtra("store_int", entry.getStore_int());
                    intent.putExtra("store_id", entry.getStore_id());
                    intent.putExtra("target_int", entry.getTarget_int());
                    intent.putExtra("target_id", entry.getTarget_id());
                    intent.putExtra("dismisal_id", entry.getDissmisal_idkey());
                    intent.putExtra("dismisail_int_key", entry.getDissmisal_intkey());
                    intent.putExtra("sessionkey", entry.getSessionkey());
                    intent.putExtra("target_name",entry.getTargetname());
                    intent.putExtra("getdismisal_name",entry.getDismisal());
                    intent.putExtra("fragment_carpool", entry.getCarpull());
                    intent.putExtra("co",entry.getComent());

                    intent.putExtra("order_ident",entry.getOrder_create_date());
                    intent.putExtra("schdule_ident",entry.getOrder_created_date());
                    intent.putExtra("stier_key",entry.getStoreid());
                    // Each put under "sessionkey" replaces the earlier one with the same value.
                    intent.putExtra("sessionkey", entry.getSessionkey());
                    intent.putExtra("sessionkey", entry.getSessionkey());
                    // Passed as the string "false", not a boolean, so it has to be read back as a
                    // string extra.
                    intent.putExtra("isNewSchedule", "false");

                    // start in a new task
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        }

    }

}
