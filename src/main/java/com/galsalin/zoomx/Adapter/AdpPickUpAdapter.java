/*
 * Binds each pickup row of a swipeable list from two parallel lists at the same index: a
 * StoredateVo that drives the row's state and a schedule JSONObject that supplies its display
 * text. During a bind, is_ready, picked_up, is_pickingup and the current user's auth key choose
 * the icons, blink animations, visible panels and allowed swipe edges. Taps on the row, the edit
 * button and the reset panel either open dialogs and screens or post JSON transactions through the
 * shared Volley queue. After a successful transaction the hosting ActPickUpActivity reloads the
 * list. Adapter fields such as auth_key, session and id_keys are refreshed on every bind and then
 * reused by the request methods.
 */
package com.galsalin.zoomx.Adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Activity.ActSchedularActivity;
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.Models.StoredateVo;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.Locationservice;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs feedlist and schdulelist by position, so both lists must be in the same order and at least
 * as long as getItemCount; swipe open and closed state is tracked by the base class's mItemManger.
 */
public class AdpPickUpAdapter extends RecyclerSwipeAdapter<AdpPickUpAdapter.SimpleViewHolder> {
    /**
     * Row state source; its size is the item count and its primary keys are the stable ids.
     */
    public ArrayList<StoredateVo> feedlist;
    /**
     * Host activity, read for isgps, swipeRefreshLayout and checkgpsstatus; it must be assigned
     * before a row in the picking-up state is bound or before any row is tapped or a request
     * finishes.
     */
    public ActPickUpActivity swipe;
    /**
     * Starts as the constructor's context and is replaced by the bound item view's context on each
     * bind; dialogs, intents and the refresh cast all use whichever is current.
     */
    Context mContext;
    /**
     * Written on every bind, so outside onBindViewHolder they hold the values of the most recently
     * bound row or contact, not of the row being tapped.
     */
    String session, site_id, target_id, picked, ispickingup,
            auth_key, id_keys;
    SessionManager sessionManager;
    StoredateVo resetStoredate;
    int count = 0;
    String auth_time, pickedUpbyname, isready, getretriving_auth_id;
    boolean ch = false;
    boolean rs = false;
    /**
     * Set to true when a picked-up row is bound; nothing in this class sets it back to false.
     */
    public boolean pickedstatus = false;
    DatabaseHandler db;
    boolean ab = false;
    Handler handler;
    Runnable runnable;
    Dialog dialog;
    AlertDialog.Builder builder;
    /**
     * True only after binding a row that the current user is picking up while the activity's isgps
     * flag is set; any other picking-up row sets it back to false.
     */
    public boolean required = false;
    float initialX, initialY;
    Locationservice locationservice;
    ActSchedularActivity schedular;
    int data = 1;
    private ArrayList<HashMap<String, String>> contactList;
    RelativeLayout notificationCount1;
    /**
     * Schedule JSON per row, read for target, store, dismissal, carpool and comment text, and
     * passed whole to the edit screen.
     */
    ArrayList<JSONObject> schdulelist;
    public AdpPickUpAdapter() {

    }

    public AdpPickUpAdapter(Context mContext, ArrayList<StoredateVo> feedlist, ArrayList<JSONObject> schdulelist) {
        this.feedlist = feedlist;
        this.mContext = mContext;
        this.schdulelist = schdulelist;
        // Stable ids come from getItemId, so each StoredateVo primary key must be unique in the
        // list.
        setHasStableIds(true);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickup_adapter, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        // position is captured by the click listeners below, so they act on the row as it was at
        // bind time.
        final StoredateVo storedate = feedlist.get(position);
        final JSONObject finalSchedule;
        // Built on every bind so that id_keys below comes from the current session.
        sessionManager = new SessionManager(mContext);
        sessionManager.session_key();
        // A new Locationservice is created on each bind and given a reference back to this
        // adapter.
        locationservice = new Locationservice();
        locationservice.swipeRecyclerViewAdapter = AdpPickUpAdapter.this;
        JSONObject boundSchedule = null;
        try {

            // Any exception here, such as a missing key, a missing array or a shorter schdulelist,
            // is caught below, which leaves the later text fields of this row as they were and
            // boundSchedule null.
            JSONObject schedule=schdulelist.get(position);
            boundSchedule = schedule;
            viewHolder.tvPickUpPoint.setText(schedule.getString("target_name"));
            viewHolder.tvSchoolName.setText(schedule.getString("store_name"));

            // optJSONArray returns null when "dismissals" is absent, and the loop then throws into
            // the catch.
            JSONArray dismissalArray = schedule.optJSONArray("dismissals");
            String dismissal = "n/a";
            // Joins names with commas and no spaces, for example two dismissals A and B show
            // "A,B"; an empty array leaves "n/a".
            for(int i=0;i<dismissalArray.length();i++){
                JSONObject jsonObject = (JSONObject)dismissalArray.opt(i);
                if(i == 0){
                    dismissal= jsonObject.getString("name");
                }else {
                    dismissal = dismissal+","+jsonObject.getString("name");
                }
            }

            viewHolder.tvClassName.setText(dismissal);

            JSONArray carpoolArray = schedule.optJSONArray("carpools");
            // isNull(0) is also true for an empty array, which shows "Carpool: n/a".
            if (carpoolArray.isNull(0)) {
                String carpool = "n/a";
                viewHolder.tvStudentName.setText("Carpool: " + carpool);
            } else {
                String carpool = "";
                // Only the first name carries the "Carpool: " prefix, for example A and B give
                // "Carpool: A, B".
                for (int i = 0; i < carpoolArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) carpoolArray.opt(i);
                    if (i == 0) {
                        carpool = "Carpool: " + jsonObject.getString("name");
                    } else {
                        carpool = carpool + ", " + jsonObject.getString("name");
                    }
                }

                viewHolder.tvStudentName.setText(carpool);
            }
            String comment = schedule.getString("comments");
            // Both a null and an empty comment show "Comments: n/a".
            if((comment == null) || (comment.isEmpty())){
                viewHolder.tvComment.setText("Comments: n/a");
            }else{
                viewHolder.tvComment.setText("Comments: " + comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local so the edit listener can capture it.
        finalSchedule = boundSchedule;
        db = new DatabaseHandler(mContext);
        final List<ContactVo> contactVos = db.getAllContacts();

        // auth_key and session end up holding the last contact's values; with no contacts they
        // keep what an earlier bind set, and auth_key is dereferenced below for picking-up rows.
        for (ContactVo contactVo : contactVos) {
            if (contactVos != null) {
                auth_key = contactVo.getAuthkey();
                session = contactVo.getSession();

            }
            db.close();
        }
        // The builder is made with the context from before the swap on the next line.
        builder = new AlertDialog.Builder(mContext);
        mContext = viewHolder.itemView.getContext();

        // The session's "key" entry is sent as site_id in every transaction request.
        id_keys = sessionManager.key().get("key");

        target_id = storedate.getTarget_id();

        pickedUpbyname = storedate.getPickedUpby();

        ispickingup = String.valueOf(storedate.getIs_pickingup());
        isready = storedate.getIs_ready();
        picked = storedate.getPickedUp();
        // These fields are shared by the adapter and hold the values of the last row bound.
        getretriving_auth_id = storedate.getRetriving_auth_id();
        // Row state: "0" not ready; "1" ready and then split by picked_up and, if not picked up,
        // by is_pickingup and who holds the claim.
        if (storedate.getIs_ready().equals("0")) {

            viewHolder.ivPickUpblue.setImageResource(R.mipmap.not_ready);
            viewHolder.ivPickUpCheck.setVisibility(View.GONE);
        } else if (storedate.getIs_ready().equals("1")) {
            viewHolder.ivPickUpblue.setImageResource(R.drawable.ready);
            viewHolder.ivPickUpblue.setVisibility(View.VISIBLE);
            viewHolder.llReset.setVisibility(View.GONE);
            viewHolder.llEdit.setVisibility(View.VISIBLE);
            if (storedate.getPickedUp().equals("1")) {

                pickedstatus = true;
                viewHolder.ivPickUpblue.setVisibility(View.GONE);
                viewHolder.ivPickUpCheck.setImageResource(R.drawable.roundyellow);

                // An alpha of 1.0 to 1.0 keeps the icon fully opaque, and starting it replaces any
                // blink left on this recycled view by an earlier bind.
                Animation anim = new AlphaAnimation(1.0f, 1.0f);
                anim.setDuration(0); //You can manage the time of the blink with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                viewHolder.ivPickUpCheck.startAnimation(anim);

                // Picked-up rows can be swiped left to show the reset panel and the picked-up
                // details.
                viewHolder.swipeLayout.setSwipeEnabled(true);
                viewHolder.llReset.setVisibility(View.VISIBLE);
                viewHolder.llPickStatus.setVisibility(View.VISIBLE);
                viewHolder.tvReset.setText("RESET(in case extra pickup)");
                viewHolder.tvPickupBy.setText("Picked up By: " + storedate.getRetrieved_auth_name());

                // This local shadows the auth_time field; it is the retrieval time, not the claim
                // time.
                String auth_time = storedate.getRetrieved_auth_time();
                try {
                    // getMonthset catches its own ParseException, so this catch does not run for a
                    // bad timestamp; the raw string is shown instead.
                    viewHolder.tvPickupDateTime.setText(getMonthset(auth_time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper1));


            } else {
                // Ready and unclaimed shows an empty check box and hides the status panel.
                if (storedate.getIs_pickingup().equals("0")) {
                    viewHolder.ivPickUpCheck.setImageResource(R.mipmap.uncheckbox);

                    viewHolder.ivPickUpblue.setImageResource(R.drawable.ready);

                    viewHolder.llPickStatus.setVisibility(View.GONE);
                    viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper1));

                } else if (storedate.getIs_pickingup().equals("1")) {
                    // Closes an open swipe before showing the status; llPickStatus is always
                    // visible by the end of this block.
                    if (viewHolder.swipeLayout.isSwipeEnabled()) {
                        viewHolder.swipeLayout.close(true);
                        viewHolder.llPickStatus.setVisibility(View.GONE);
                    }
                    viewHolder.llPickStatus.setVisibility(View.VISIBLE);
                      // Claimed by the current user when the row's retrieving auth id equals the
                      // stored contact auth key.
                      if (auth_key.equals(storedate.getRetriving_auth_id())) {
                          required = true;
                          viewHolder.ivPickUpCheck.setImageResource(R.mipmap.checkbox);

                          viewHolder.ivPickUpblue.setImageResource(R.drawable.ready);

                          // With GPS tracking on, the row blinks every 200 ms, its edit panel
                          // hides and swiping is disabled, so it cannot be edited while tracked.
                          if (AdpPickUpAdapter.this.swipe.isgps) {

                              viewHolder.swipeLayout.close(true);
                              viewHolder.llEdit.setVisibility(View.GONE);

                              Animation anim = new AlphaAnimation(1.0f, 0.0f);
                              anim.setDuration(200); //You can manage the time of the blink with this parameter
                              anim.setInterpolator(new LinearInterpolator());
                              anim.setRepeatCount(Animation.INFINITE);
                              anim.setRepeatMode(Animation.REVERSE);
                              viewHolder.ivPickUpCheck.startAnimation(anim);

                              viewHolder.swipeLayout.setSwipeEnabled(false);

                              // Requests a rebind of all rows from inside a bind; any exception,
                              // such as the one RecyclerView throws when notified during a layout
                              // pass, is swallowed.
                              try {
                                  notifyDataSetChanged();
                              } catch (Exception e) {

                              }
                          } else {

                              // Without GPS the check box stays steady and the left swipe stays
                              // available.
                              viewHolder.llEdit.setVisibility(View.VISIBLE);
                              required = false;
                              Animation anim = new AlphaAnimation(1.0f, 1.0f);
                              anim.setDuration(200); //You can manage the time of the blink with this parameter
                              anim.setInterpolator(new LinearInterpolator());
                              anim.setRepeatCount(Animation.INFINITE);
                              anim.setRepeatMode(Animation.REVERSE);
                              viewHolder.ivPickUpCheck.startAnimation(anim);
                              viewHolder.swipeLayout.setSwipeEnabled(true);
                              viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper1));

                              try {
                                  notifyDataSetChanged();
                              } catch (Exception e) {

                              }
                          }

                          // For a claimed row the shown time is the claim time and the name is the
                          // claiming user.
                          String auth_time = storedate.getAuth_time();
                          viewHolder.tvPickupBy.setText("Pickingup by:"+storedate.getPickedUpby());
                          try {
                              viewHolder.tvPickupDateTime.setText(getMonthset(auth_time));
                          } catch (ParseException e) {
                              e.printStackTrace();
                          }
                     } else {
                            // Claimed by another user: a yellow circle, both swipe edges in
                            // LayDown mode, and a slow 1500 ms blink only when that user's GPS is
                            // on.
                            required = false;

                            String auth_time = storedate.getAuth_time();

                            rs = true;
                            viewHolder.ivPickUpCheck.setImageResource(R.drawable.roundyellow);
                            viewHolder.tvPickupBy.setText("Pickingup by:"+storedate.getPickedUpby());

                            try {
                                viewHolder.tvPickupDateTime.setText(getMonthset(auth_time));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper));
                            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper1));
                            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                            ab = true;
                            // String.valueOf lets a number or a string field compare with "1".
                            String gpsOn = String.valueOf(storedate.getRetriving_auth_gps_on());
                            if (gpsOn.equals("1")) {
                                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                                anim.setDuration(1500); //You can manage the time of the blink with this parameter
                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(Animation.INFINITE);
                                anim.setRepeatMode(Animation.REVERSE);
                                viewHolder.ivPickUpCheck.startAnimation(anim);
                            }
                        }
                    }
                }
            }
        // Passes the row's schedule JSON and ids to the edit screen. finalSchedule.toString() throws if
        // the schedule JSON could not be read at bind time.
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ActEditScheduleActivity.class);

                intent.putExtra("jasonobject",finalSchedule.toString());
                // "sessionkey" is put twice, and the later getSESSION_ID value replaces
                // getSessionkey.
                intent.putExtra("date_key", storedate.getDate());
                intent.putExtra("isNewSchedule","false");
                intent.putExtra("store_int",storedate.getStore_int());
                intent.putExtra("store_id", storedate.getStore_id());
                intent.putExtra("target_int",storedate.getTarget_int());
                intent.putExtra("target_id",storedate.getTarget_id());
                intent.putExtra("dismisal_id",storedate.getDissmisal_idkey());
                intent.putExtra("dismisail_int_key",storedate.getDissmisal_intkey());
                intent.putExtra("sessionkey",storedate.getSessionkey());
                intent.putExtra("target_name",storedate.getTargetname());
                intent.putExtra("getdismisal_name",storedate.getDismisal());
                intent.putExtra("fragment_carpool",storedate.getCarpull());
                intent.putExtra("co",storedate.getComent());
                intent.putExtra("order_ident",storedate.getOrder_create_date());
                intent.putExtra("schdule_ident",storedate.getOrder_created_date());
                intent.putExtra("stier_key",storedate.getStoreid());
                intent.putExtra("sessionkey",storedate.getSESSION_ID());
                // Needed because startActivity is called on a Context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // position is fixed at bind time. If the list has shrunk since, get throws, the toast
        // shows, and no reset dialog opens.
        viewHolder.llReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Stores the row for resetTransaction, which reads resetStoredate instead of
                    // taking a parameter.
                    resetStoredate = feedlist.get(position);
                } catch (Exception e) {

                    Toast.makeText(mContext, "The list is refreshing, please wait!", Toast.LENGTH_SHORT).show();
                    return;
                }
                resetDialog(position);

            }
        });


        // Tap handling first refuses rows that another user is actively picking up with GPS on,
        // then acts on the row's state.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If auth_key is null this throws, the trace is printed, and handling
                    // continues with the state checks below.
                    if (!auth_key.equals(storedate.getRetriving_auth_id())) {
                        String gpsOn = String.valueOf(storedate.getRetriving_auth_gps_on());
                        if (gpsOn.equals("1") && storedate.getIs_pickingup().equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("");
                            builder.setMessage("Pickup already picked up by another user. So you can not select it.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            return;
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    // Ready and not picked up: a user's own active claim is released with status
                    // "0"; anything else is claimed with "1"; with isgps set no request is sent
                    // and only the refresh spinner stops.
                    if ((storedate.getIs_ready().equals("1")) && (storedate.getPickedUp().equals("0"))) {
                        if (storedate.getRetriving_auth_id().equals(auth_key)) {
                            if (storedate.getIs_pickingup().equals("1")) {
                                if (AdpPickUpAdapter.this.swipe.isgps) {
                                    viewHolder.swipeLayout.setEnabled(false);
                                    AdpPickUpAdapter.this.swipe.swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    // Example: ready, not picked up, claimed by this user, GPS off
                                    // gives transaction(target, "0"), releasing the claim.
                                    transaction(storedate.getTarget_id(), "0");
                                }
                            } else {
                                if (AdpPickUpAdapter.this.swipe.isgps) {
                                    AdpPickUpAdapter.this.swipe.swipeRefreshLayout.setRefreshing(false);
                                    viewHolder.swipeLayout.setEnabled(false);
                                } else {
                                    transaction(storedate.getTarget_id(), "1");
                                }
                            }
                        } else {
                            if (AdpPickUpAdapter.this.swipe.isgps) {
                                AdpPickUpAdapter.this.swipe.swipeRefreshLayout.setRefreshing(false);
                                viewHolder.swipeLayout.setEnabled(false);
                            } else {
                                transaction(storedate.getTarget_id(), "1");
                            }
                        }

                    } else if ((storedate.getIs_ready().equals("0")) && (storedate.getPickedUp().equals("0"))) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("");
                        builder.setMessage("Pickup Site must make your intended Pickup \u2018ready\u2019 before you can select it, and start a coordinated pickup.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else if (storedate.getPickedUp().equals("1")) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("");
                        builder.setMessage("Slide Left to see CheckedOut Details; OR Slide Right to Edit.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Lets the swipe library restore or close this row's swipe state for the position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return feedlist.size();
    }


    @Override
    public long getItemId(int position) {
        // Read from feedlist, so an out-of-range position throws.
        return feedlist.get(position).getPrimarykey();
    }

        @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same SwipeLayout id for every row, matching R.id.swipe in SimpleViewHolder.
        return R.id.swipe;
    }

    /**
     * Claims ("1") or releases ("0") targetId for the current user by posting {"session_key",
     * "transactions":[{auth_id, target_id, site_id, schedule_date, picking_up}]} built from the
     * fields set by the last bind.
     */
    public void transaction(String targetId, String status) {
        // Not cancelable and indeterminate false; it is dismissed only from the response or error
        // callbacks.
        final ProgressDialog loading = ProgressDialog.show(mContext, "Loading", "Please wait...", false, false);

        String url = "https://www.pickup-service.example/app/retriever/transaction";

        Log.e("url", "" + url);

        JSONObject object = new JSONObject();


        // If a put or getMonth throws, the exception is swallowed and the partly filled object is
        // still sent.
        try {
            object.put("session_key", session);
            JSONObject object1 = new JSONObject();
            object1.put("auth_id", auth_key);

            object1.put("target_id", targetId);


            object1.put("site_id", id_keys);

            object1.put("schedule_date", getMonth());


            object1.put("picking_up", status);
            JSONArray array = new JSONArray();
            array.put(object1);
            object.put("transactions", array);

        } catch (Exception e) {

        }
        // Creating volley request obj
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // An empty body is treated like an unreachable server.
                if (response == null || response.length() == 0) {
                    serverNotAccessible();
                    loading.dismiss();
                } else {
                    loading.dismiss();
                    // The list is reloaded after a "success" result, so the row shows the claim or release.
                    if (response.optString("result").equals("success") && mContext instanceof ActPickUpActivity) {
                        ((ActPickUpActivity) mContext).Siterefresh();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                // Only server and timeout errors show the dialog; other errors just dismiss the
                // progress dialog, and the second dismiss has no further effect.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                    loading.dismiss();
                }
                loading.dismiss();
            }

        }) {

        };

        // Volley delivers the listener callbacks on the main thread, which the dialog and refresh
        // calls rely on.
        client.getInstance().getRequestQueue().add(request);


    }

    /**
     * Marks a target as picked up ("picked_up" "1"), with no progress dialog.
     */
    public void transactionzero(String sessionKey, String authId, String targetId, String siteId) {
        // Takes its keys as parameters, so it does not depend on fields set by a bind, but it
        // still needs swipe to be assigned.
        String url = "https://www.pickup-service.example/app/retriever/transaction";

        Log.e("url", "" + url);

        JSONObject object = new JSONObject();


        try {
            object.put("session_key", sessionKey);
            JSONObject object1 = new JSONObject();
            object1.put("auth_id", authId);

            object1.put("target_id", targetId);


            object1.put("site_id", siteId);

            object1.put("schedule_date", getMonth());


            object1.put("picked_up", "1");
            JSONArray array = new JSONArray();
            array.put(object1);
            object.put("transactions", array);

        } catch (Exception e) {

        }
        // Creating volley request obj
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Example: an empty body after the screen has closed fails the window check and
                // goes to the else branch, which clears checkgpsstatus and skips the refresh.
                if ((response == null || response.length() == 0) && swipe.swipeRefreshLayout.getWindowToken() != null) {
                    serverNotAccessible();

                } else {
                    // Any other response clears the activity's GPS check flag and, while the
                    // screen is shown, reloads the list to show the rows as picked up.
                    swipe.checkgpsstatus = false;
                    if (swipe.swipeRefreshLayout.getWindowToken() != null) {
                        swipe.Siterefresh();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                // The location service may send this after the screen has closed.
                if ((error instanceof ServerError || error instanceof TimeoutError) && swipe.swipeRefreshLayout.getWindowToken() != null) {
                    serverNotAccessible();
                }
            }

        }) {

        };

        client.getInstance().getRequestQueue().add(request);


    }

    /**
     * Clears both picked_up and picking_up for resetStoredate, which llReset's click must have set
     * first.
     */
    public void resetTransaction() {
        // auth_id is the row's retrieving user rather than the current user, so a reset clears the
        // record for whoever holds it.
        JSONObject object = new JSONObject();
        try {
            object.put("session_key", session);
            JSONObject object1 = new JSONObject();
            object1.put("auth_id", resetStoredate.getRetriving_auth_id());

            object1.put("target_id", resetStoredate.getTarget_id());

            object1.put("site_id", id_keys);

            object1.put("schedule_date", getMonth());


            object1.put("picked_up", "0");
            object1.put("picking_up", "0");
            JSONArray array = new JSONArray();
            array.put(object1);
            object.put("transactions", array);

        } catch (Exception e) {
        }

        String url = "https://www.pickup-service.example/app/retriever/transaction";
        // Creating volley request obj
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null || response.length() == 0) {

                    serverNotAccessible();

                } else {
                    try {
                        // Reparses the response; a missing "result" or "timestamp" throws
                        // JSONException, which is printed and skips the refresh.
                        JSONObject js = new JSONObject(String.valueOf(response));
                        String result = js.getString("result");
                        String timestamp = js.getString("timestamp");

                        if (result.equals("success")) {
                            if (mContext instanceof ActPickUpActivity) {
                                ((ActPickUpActivity) mContext).Siterefresh();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }

        }) {

        };

        client.getInstance().getRequestQueue().add(request);
        // Runs right after enqueueing, before any response, so rows rebind with the old data and
        // only the refresh on success shows the reset.
        notifyDataSetChanged();


    }

    /**
     * Uses the current mContext, which after a bind is the last bound item view's context.
     */
    public void serverNotAccessible() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Oops!!!");
        builder.setView(R.layout.dialog_server_not_accessible);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }


        });
        builder.create().show();

    }

    /**
     * Returns today's date as an int in yyyyMMdd form, for example four year digits followed by
     * month 03 and day 07 as 0307; eight digits fit in an int.
     */
    private static int getMonth() throws ParseException {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);

        Date date1 = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM");
        SimpleDateFormat format1 = new SimpleDateFormat("dd");
        // The year comes from Calendar and month and day from a separate Date, both in the default
        // time zone.
        String d = year + format.format(date1) + format1.format(date1);


        int finalDate = Integer.parseInt(d);
        Log.e("time", finalDate + "");
        return finalDate;
    }

    /**
     * Holds view lookups for pickup_adapter; llEdit is the bottom_wrapper panel, the one added as
     * the right drag edge for rows claimed by another user.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView  usersitmetime;

        TextView tvPickUpPoint;
        TextView tvSchoolName;
        TextView tvComment;
        SwipeLayout swipeLayout;
        TextView tvClassName, tvStudentName;
        Button edit;
        ImageView ivPickUpCheck;
        ImageView ivPickUpblue;
        TextView tvPickupBy;
        TextView tvPickupDateTime;

        LinearLayout llReset, llPickStatus, llEdit;
        TextView tvReset;

        public SimpleViewHolder(View itemView) {
            super(itemView);


            swipeLayout = itemView.findViewById(R.id.swipe);
            tvPickUpPoint = itemView.findViewById(R.id.tv_PickUpPoint);
            tvSchoolName = itemView.findViewById(R.id.tv_schoolName);
            tvClassName = itemView.findViewById(R.id.tv_className);
            tvStudentName = itemView.findViewById(R.id.tv_studentName);
            edit = itemView.findViewById(R.id.buttonedit);
            tvComment = itemView.findViewById(R.id.tv_comment);
            ivPickUpCheck = itemView.findViewById(R.id.iv_pickUpCheck);
            ivPickUpblue = itemView.findViewById(R.id.iv_pickUpBlue);
            tvPickupBy = itemView.findViewById(R.id.tv_pickupBy);
            tvPickupDateTime = itemView.findViewById(R.id.tv_pickupDatetTime);
            llReset = itemView.findViewById(R.id.ll_reset);
            llPickStatus = itemView.findViewById(R.id.ll_pickStatus);
            llEdit = itemView.findViewById(R.id.bottom_wrapper);
            tvReset = itemView.findViewById(R.id.tv_reset);
        }

    }

    /**
     * Empties the list object that was passed to the constructor, leaves schdulelist as it is and
     * does not notify the RecyclerView.
     */
    public void clear() {
        if (feedlist != null ){
            (feedlist).clear();
        }
    }
    /**
     * Parses and re-formats with the same "dd-MMM-yyyy hh:mm a" pattern in the default locale,
     * which pads a one-digit day to two digits; returns null if parsing fails.
     */
    public static String convertDateStringFormat(String dateinString) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        String data2 = null;
        try {
            Date date = dateFormat.parse(dateinString);
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            data2 = dateFormat.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return data2;
    }

    /**
     * Shows a confirm dialog; Reset sends resetTransaction for resetStoredate, which the llReset
     * click sets before calling this.
     */
    public void resetDialog(
            final int position) {
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_reset, null);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnReset = dialogView.findViewById(R.id.btn_reset);

        alertDialog.setView(dialogView);

        final android.app.AlertDialog dialog = alertDialog.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyItemChanged runs before the server answers, so the row rebinds with
                // unchanged data until the list reloads.
                resetTransaction();
                notifyItemChanged(position);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp to local time for display.
     */

    public static String getMonthset(String dateInString) throws ParseException {

        // Parsing uses the device zone, and adding the device's offset below shifts the time as if
        // the input were UTC; for example 10:00:00 in a zone at UTC+2 shows 12:00 PM.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = ft.parse(dateInString);
            GregorianCalendar gc = new GregorianCalendar();

            TimeZone tz = TimeZone.getDefault();
            // Its return value is not used, so it has no effect on the result.
            tz.useDaylightTime();
            System.out.println("TimeZone  INFO " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID());

            // In milliseconds; daylight savings are added only if the parsed instant falls in
            // daylight time.
            int offset = tz.getRawOffset();
            if (tz.inDaylightTime(date)) {
                int dstOffset = tz.getDSTSavings();
                System.out.println("Daylight time in secs = " + dstOffset);
                offset = offset + dstOffset;
            }

            // TimeUnit conversion truncates, so a +5:30 offset prints as 5 hours, while the full
            // offset is still applied below.
            System.out.printf("GMT offset is %s hours", TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS));
            long curren = date.getTime();
            // The shifted Date is formatted in the device zone with a 12-hour clock and AM/PM
            // marker.
            Date dt = new Date(curren + (long) offset);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
            dateInString = sdf.format(dt);
            System.out.println("Converted date is : " + dateInString);

        } catch (ParseException ex) {
            // On a parse failure the input string is returned unchanged.
            System.out.println("Parse Exception : " + ex);
        }

        return dateInString;


    }

}
