/*
 * Lists sites held as string maps, showing each site's name and description. Tapping a row while
 * online stores the site's keys, name and here/approaching values through SessionManager. It also
 * writes the site's latitude and longitude to the "mypref" preferences and opens ActPickUpActivity
 * with the same values as extras. Tapping while offline opens the retry dialog from
 * checkInternetconnection. connection is only created in onBindViewHolder, so the tap handler and
 * the dialog use whichever Connection the latest bind made.
 */
package com.galsalin.zoomx.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Activity.ActSitesActivity;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.Connection;
import com.galsalin.zoomx.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AdpSiteAdapter extends RecyclerView.Adapter<AdpSiteAdapter.ViewHolder>  {
    /**
     * Name of the preferences file that a tap writes the coordinates to.
     */
    private static final String PREF_NAME = "mypref";
    private ArrayList<HashMap<String, String>> list;
    Context context;
    /**
     * Reassigned to the row being bound on each bind. The click handler reads its own local map
     * instead.
     */
    HashMap<String, String> con;
    SessionManager sessionManager;
    Activity activity;
    Connection connection;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    public AdpSiteAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> list) {
          this.list = list;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public AdpSiteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sites_adapter, parent, false);
        return new AdpSiteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdpSiteAdapter.ViewHolder holder, int position) {
          con = list.get(position);
        Log.e("con", ">" + con);
         // A new Connection is built on every bind and replaces the previous one.
         connection=new Connection(context);

        holder.tvSiteName.setText(con.get("name"));
        holder.tvSiteLocation.setText(con.get("description"));


    }

    @Override
    public int getItemCount() {
        Log.e("data size",""+ list.size());
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSiteName,tvSiteLocation;
         ImageView imageView;
        SessionManager sessionManager;
       public ViewHolder(View view) {
           super(view);
            tvSiteName=view.findViewById(R.id.tv_schoolName);
            tvSiteLocation=view.findViewById(R.id.tv_pickUpPoint);
            imageView=view.findViewById(R.id.ima) ;



            // One SessionManager per holder, reused by its click listener until a tap replaces it.
            sessionManager = new SessionManager(context);
           view.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(connection.isConnectingToInternet()) {
                           int pos = getAdapterPosition();
                           HashMap<String, String> con = list.get(pos);
                           Log.e("storeid", "" + con.get("siteidkey"));
                           sessionManager.HERE(con.get("here"));
                           sessionManager.APPROCH(con.get("appraching"));
                           sessionManager.ID_KEY_USER(con.get("siteidkey"));
                           sessionManager.INT_KEY(con.get("siteintkey"));
                           sessionManager.STORE_NAME(con.get("name"));
                           SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
                                   PRIVATE_MODE).edit();
                           // Each site map must hold numeric "latitude" and "longitude" strings,
                           // for example "12.5", which gives 12.5f. Float.parseFloat throws on a
                           // missing or non-numeric value before anything is committed or started.
                           editor.putFloat("latitude", Float.parseFloat(con.get("latitude")));
                           editor.putFloat("longitude", Float.parseFloat(con.get("longitude")));
                           // commit writes synchronously, so the coordinates are stored before
                           // ActPickUpActivity is started.
                           editor.commit();

                           // Replaces the holder's instance with a fresh one before key() is read,
                           // and later taps reuse this new instance.
                           sessionManager = new SessionManager(context);
                           Log.e("storeid", "" + sessionManager.key().get("key"));


                           Intent intent = new Intent(context, ActPickUpActivity.class);
                           intent.putExtra("id_key", con.get("siteidkey"));
                           intent.putExtra("session", con.get("session"));
                           intent.putExtra("sitename", con.get("name"));
                           intent.putExtra("timestamp", con.get("timestamp"));
                           intent.putExtra("int_key", con.get("siteintkey"));
                           intent.putExtra("here", con.get("here"));
                           intent.putExtra("appraching", con.get("appraching"));
                           intent.putExtra("latitude", Float.parseFloat(con.get("latitude")));
                           intent.putExtra("longitude", Float.parseFloat(con.get("longitude")));

                           // start in a new task
                           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           context.startActivity(intent);
                   }
                   else { checkInternetconnection(); }
               }
            });


        }

    }

    /**
     * Retry checks the connection again. When back online and hosted by ActSitesActivity, it
     * clears the list and reloads the sites. When still offline, it opens another dialog, repeating until the user
     * cancels. The builder uses activity, so activity must be an Activity window.
     */
    public void checkInternetconnection() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Unable to connect");
        builder.setView(R.layout.dialog_unable_internet_connection);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only an ActSitesActivity host has its list cleared and sites() called. For any
                // other host, Retry while online just closes the dialog.
                if(connection.isConnectingToInternet()) { if(activity instanceof ActSitesActivity) {
                    list.clear();
                    ((ActSitesActivity)activity).sites();
                }}
                else { checkInternetconnection(); }
            }});
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }});
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
