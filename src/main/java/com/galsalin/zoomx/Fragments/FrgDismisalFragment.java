/*
 * Loads dismissal options from the web endpoint, keeps those matching a store value from the
 * session, and lists them in an AdpdismisalAdapter whose selections are handed to the
 * ActEditScheduleActivity host. onCreateView makes the host's add_data and tex views unclickable,
 * reads the session key from the last stored contact and calls getDismisal. Add and Cancel both
 * restore that clickability, remove the fragment and hide otherlayout. getDismisal reuses the
 * adapter when AllDismisalList already holds entries; otherwise it sends the request, and its
 * listener fills contactList and AllDismisalList side by side before building the adapter. Add
 * then gives the host the adapter's selected list, writes the joined names into tv_className and
 * calls setUpdateddismisalStr.
 */
package com.galsalin.zoomx.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Adapter.AdpdismisalAdapter;
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.DatabseTaegetHandler;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgDismisalFragment extends Fragment {
    ListView lvDismisal;
    String storeid, session;
    ArrayList<HashMap<String, String>> contactList;
    DatabaseHandler db;
    DatabseTaegetHandler databseTaegetHandler;
    String dismissals;
    TextView student2, student1, tvAdd, tvCancel, tvClassName;
    SessionManager sessionManager;
    /**
     * Public so a caller can set it before the response arrives; whatever it holds at that moment
     * is passed to the adapter.
     */
    public ArrayList<JSONObject> selectedDismisalList;
    AdpdismisalAdapter dismisalAdapter;
    ArrayList<String> selectedStrings = new ArrayList<>();
    /**
     * Holds one JSON object with int_key, id_key and name per kept dismissal, in the same order as
     * contactList. Unlike contactList it is not reset in onCreateView, so it lasts as long as this
     * fragment instance.
     */
    ArrayList<JSONObject> AllDismisalList = new ArrayList<>();

    private static final String PREF_NAME = "mypref";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dismisal, container, false);
        sessionManager = new SessionManager(getActivity());
        lvDismisal = v.findViewById(R.id.lv_dismisal);
        contactList = new ArrayList<>();
        db = new DatabaseHandler(getActivity());
        sessionManager.session_key();
        HashMap<String, String> storeIdDetails = sessionManager.Store_Id();
        storeid = storeIdDetails.get("session");
        tvAdd = v.findViewById(R.id.tv_add);
        // These host views stay unclickable until Add or Cancel is pressed.
        getActivity().findViewById(R.id.add_data).setClickable(false);
        getActivity().findViewById(R.id.tex).setClickable(false);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);
                // The cast throws ClassCastException if the host is not an
                // ActEditScheduleActivity, even when no data has loaded.
                final ActEditScheduleActivity actEditScheduleActivity = (ActEditScheduleActivity) getActivity();
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FrgDismisalFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                tvClassName = getActivity().findViewById(R.id.tv_className);
                // dismisalAdapter is null until a successful response. Add before then only closes
                // the picker, like Cancel.
                if (dismisalAdapter == null) {
                    return;
                }
               // The host receives the same list object the adapter field holds, so it sees later
               // changes made through that reference.
               actEditScheduleActivity.selectedDismisallist=dismisalAdapter.selectedDismisalList;
                // Each pass rebuilds the string from all entries, so for ["A", "B"] the text is
                // ",A,B"; with no selections the view keeps its old text.
                for (int i = 0; i < dismisalAdapter.selectedStrings.size(); i++) {
                    String val = "";
                    for (String s : dismisalAdapter.selectedStrings) {
                        val += "," + s;
                    }
                    tvClassName.setText(val);
                }
                try {
                    // Called after the selected list has been handed over and the label set; a
                    // JSONException from the host is only printed.
                    actEditScheduleActivity.setUpdateddismisalStr();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        HashMap<String, String> storeIdDetails1 = sessionManager.Store_Id();
        // This replaces the value read from the "session" entry before anything uses storeid; the
        // response listener replaces it again for each entry.
        storeid = storeIdDetails1.get("storeid");
        tvCancel = v.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FrgDismisalFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
            }
        });
        db = new DatabaseHandler(getActivity());
        List<ContactVo> contacts = db.getAllContacts();
        for (ContactVo cn : contacts) {
            if (contacts == null) {
                continue;
            }
            // session ends up as the value from the last contact returned, or null with none. In
            // that case put below drops the key and the body is an empty object.
            session = cn.getSession();
        }

        getDismisal();
        getActivity().getSharedPreferences(PREF_NAME, getActivity().MODE_PRIVATE).getBoolean("KEY", false);

        return v;
    }

    /**
     * Shown when result is not "success"; the button only closes it.
     */
    public void failureApiMessage() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Failure");
        builder.setView(R.layout.dialog_dismissal_student);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void getDismisal() {
        // A new fragment starts with an empty list, so the request path runs. The cached branch
        // applies only when this instance creates its view again after entries were added, and it
        // reattaches the existing adapter to the new ListView.
        if (!AllDismisalList.isEmpty()) {
            Log.e("selectedDismisalList1", "" + AllDismisalList);
            lvDismisal.setAdapter(dismisalAdapter);
        } else {
            // The user can't cancel this dialog; each listener dismisses it first.
            final ProgressDialog loading = ProgressDialog.show(getActivity(), "Loading ", "Please wait...", false, false);

            JSONObject jsonBody = null;
            try {
                jsonBody = new JSONObject();
                jsonBody.put("session_key", session);

            } catch (JSONException e) {

            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.dismissal-app.example/app/dismissals", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response.toString());
                    loading.dismiss();
                    // An empty JSON object is handled like an unreachable server.
                    if (response.length() == 0) {
                        serverNotAccessible();
                    } else {
                        try {
                            Log.e("Response", ">" + response);
                            JSONObject jsonObject = new JSONObject(String.valueOf(response));
                            // A missing result or message throws here. The catch only logs it, so
                            // the list stays empty and no dialog shows.
                            String result = jsonObject.getString("result");
                            Log.e("result", ">" + result);
                            String message = jsonObject.getString("message");
                            Log.e("result", ">" + message);

                            if (result.equals("success")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("dismissals");
                                Log.e("jsonarray", ">" + jsonArray);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dismissal = jsonArray.getJSONObject(i);
                                    Log.e("j1", "" + data);

                                    String name = dismissal.getString("name");
                                    Log.e("name ", "" + name);
                                    final String int_key = dismissal.getString("int_key");
                                    final String id_key = dismissal.getString("id_key");
                                    String store_id = dismissal.getString("store_id");

                                    // The store value is read again for every entry, from the
                                    // session's "key" entry, and each store_id is compared with
                                    // it. If that entry is absent, storeid is null and no entry
                                    // matches.
                                    sessionManager = new SessionManager(getActivity());
                                    final HashMap<String, String> storeIdDetails = sessionManager.key();
                                    storeid = storeIdDetails.get("key");
                                    if (store_id.equals(storeid)) {
                                        HashMap<String, String> contact = new HashMap<String, String>();
                                        contact.put("id", name);
                                        contact.put("int_key", int_key);
                                        contact.put("id_key", id_key);
                                        contactList.add(contact);

                                        // Built from the same entry as the map above, so
                                        // AllDismisalList and contactList stay the same length and
                                        // order.
                                        JSONObject dismissalJsonObject = new JSONObject();
                                        dismissalJsonObject.put("int_key", dismissal.getString("int_key"));
                                        dismissalJsonObject.put("id_key", dismissal.getString("id_key"));
                                        dismissalJsonObject.put("name", dismissal.getString("name"));
                                        AllDismisalList.add(dismissalJsonObject);
                                    }
                                }

                                // Both lists are passed by reference, along with
                                // selectedDismisalList as it is now. Add later reads the adapter's
                                // selectedDismisalList field, not this fragment's.
                                dismisalAdapter = new AdpdismisalAdapter(getActivity(), contactList, null, AllDismisalList, selectedDismisalList);
                                lvDismisal.setAdapter(dismisalAdapter);

                            } else {
                                failureApiMessage();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println(error.getMessage());
                    loading.dismiss();
                    // Other Volley errors, such as no connection, only close the progress dialog.
                    if (error instanceof ServerError || error instanceof TimeoutError) {
                        serverNotAccessible();
                    }
                }
            }) {
            };

            // Queued on the request queue from client.getInstance(); nothing is sent when the
            // cached branch is taken.
            client.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Shared by the empty-response path and the server or timeout error path.
     */
    public void serverNotAccessible() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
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


}
