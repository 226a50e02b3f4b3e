/*
 * Loads the dismissal options for the current session from a web endpoint, keeps those whose
 * store_id matches the stored store id, and lists them in a New_Dismisial_Adapeter for selection.
 * onCreateView reads the session key from the last contact in the local database and then calls
 * getDismisal. The Volley listeners in getDismisal either fill the list or show one of two alert
 * dialogs. Add removes the fragment and, once the adapter exists, copies the adapter's three
 * selection lists into the dismis view and into the New_schedule host's dismisal_int and
 * dismisal_id_key fields. Cancel only removes the fragment and hides otherlayout.
 */
package com.galsalin.zoomx.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.DatabseTaegetHandler;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.New_Dismisial_Adapeter;
import com.galsalin.zoomx.New_schedule;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgDismisalAddFragment extends Fragment {

    ListView lv;
    String storeid, session;
    /**
     * Rows for the adapter, one map per kept dismissal, with keys "id" (the name), "int_key" and
     * "id_key"; it is reset each time onCreateView runs.
     */
    ArrayList<HashMap<String, String>> contactList;
    DatabaseHandler db;
    DatabseTaegetHandler databseTaegetHandler;
    String dismissals;
    TextView student2, student1, tvAddd, tvCancel;
    SessionManager sessionManager;
    ArrayList<String> selectedStrings = new ArrayList<>();
    New_Dismisial_Adapeter dismisalAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dismisal, container, false);
        sessionManager = new SessionManager(getActivity());
        lv = v.findViewById(R.id.lv_dismisal);
        contactList = new ArrayList<>();
        db = new DatabaseHandler(getActivity());

        sessionManager.session_key();
        HashMap<String, String> storeIdDetails = sessionManager.Store_Id();
        // Responses are filtered against this value. If the session has no "storeid" entry, it is
        // null and no row matches, since equals(null) is false.
        storeid = storeIdDetails.get("storeid");
        tvAddd = v.findViewById(R.id.tv_add);
        tvAddd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast runs before the adapter check, so Add needs a New_schedule host even
                // when nothing was loaded.
                New_schedule activity = (New_schedule) getActivity();
                // commit() only schedules the removal, so the activity is still reachable for the
                // rest of this handler.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FrgDismisalAddFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                TextView tvDismis = getActivity().findViewById(R.id.dismis);
                // dismisalAdapter is null until a successful response. Add before then only closes
                // the picker, like Cancel.
                if (dismisalAdapter == null) {
                    return;
                }
                // Each pass rebuilds the whole string from every entry, so the text has a comma
                // before each one: for ["A", "B"] it shows ",A,B". With no entries the loop never
                // runs and the view keeps its old text.
                for (int i = 0; i < dismisalAdapter.selectedStrings.size(); i++) {
                    String val = "";
                    for (String s : dismisalAdapter.selectedStrings) {
                        val += "," + s;
                    }
                    tvDismis.setText(val);
                }
                // The first pass assigns a new list, so dismisal_int ends up holding every entry
                // of selectedStrings1. With no entries it keeps its previous value.
                for (int j = 0; j < dismisalAdapter.selectedStrings1.size(); j++) {
                    if (j == 0) {
                        activity.dismisal_int = new ArrayList<String>();
                    }
                    activity.dismisal_int.add(dismisalAdapter.selectedStrings1.get(j));
                }
                // With no dismissal selected, dismisal_id_key also keeps its previous value.
                if (!dismisalAdapter.selectedStrings2.isEmpty()) {
                    activity.dismisal_id_key = dismisalAdapter.selectedStrings2.get(0);
                }
            }
        });

        tvCancel = v.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FrgDismisalAddFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
            }
        });
        db = new DatabaseHandler(getActivity());
        // After the loop, session holds the value from the last contact returned; with no contacts
        // it stays null.
        List<ContactVo> contacts = db.getAllContacts();
        for (ContactVo cn : contacts) {
            if (contacts == null) {
                continue;
            }
            session = cn.getSession();
        }
        // The request is sent each time the view is created. contactList was just reset, so rows
        // do not pile up when the view is created again.
        getDismisal();

        return v;
    }


    /**
     * Shown when the server answers with a result other than "success"; the OK button only closes
     * the dialog.
     */
    public void failureApiMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
        // The user can't cancel this dialog, so it stays until one of the two listeners dismisses
        // it, which each does before anything else.
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Loading ", "Please wait...", false, false);

        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            // With a null session, put drops the key, so the body is sent as an empty object.
            jsonBody.put("session_key", session);

        } catch (JSONException e) {


        }

        // Volley delivers both listeners on the main thread, so they can touch the views and
        // dialogs directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.dismissal-app.example/app/dismissals", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                // An empty JSON object is treated the same as an unreachable server.
                if (response.length() == 0) {
                    serverNotAccessible();
                } else {
                    try {
                        Log.e("Response", ">" + response);
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        // getString throws if result or message is missing; the catch below then
                        // logs it, and neither a dialog nor the list appears.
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

                                // Entries for other stores are skipped. For example, with storeid
                                // "7", an entry whose store_id is "7" becomes a row and one with
                                // "8" does not. A missing name, int_key, id_key or store_id in any
                                // entry throws and ends the loop, so no adapter is built.
                                if (store_id.equals(storeid)) {
                                    HashMap<String, String> contact = new HashMap<String, String>();
                                    contact.put("id", name);
                                    contact.put("int_key", int_key);
                                    contact.put("id_key", id_key);
                                    contactList.add(contact);
                                }
                            }

                            // The adapter is created only after a "success" result, so
                            // dismisalAdapter stays null on any other path.
                            dismisalAdapter = new New_Dismisial_Adapeter(getActivity(), contactList,null);
                            lv.setAdapter(dismisalAdapter);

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
                // Other Volley errors, such as a missing connection, only close the progress
                // dialog and show nothing.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Used both for an empty response and for server or timeout errors; OK only closes it.
     */
    public void serverNotAccessible() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
