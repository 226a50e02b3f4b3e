/*
 * Shows a selectable list of targets loaded from the server and hands the picked ones back to the
 * host ActEditScheduleActivity. onCreateView binds the views, disables two host controls, wires
 * Add and Cancel, then calls getStudnet. getStudnet either reattaches the adapter or posts the
 * session key and store id and fills contactList and allStudentsList from data.targets. Add copies
 * the adapter's selection into the activity and calls setstudent; both Add and Cancel re-enable
 * the host controls, remove this fragment and hide otherlayout. Empty replies and server or
 * timeout errors open the serverNotAccessible dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Adapter.AdpStudentAdapter;
import com.galsalin.zoomx.DatabseTaegetHandler;
import com.galsalin.zoomx.New_schedule;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgTargetStudentsFragment extends Fragment {
    ListView lvStudent;
    TextView student1;
    AdpStudentAdapter adpStudentAdapter;
    RelativeLayout studentaction;
    TextView tvCancel, tvAdd;
    New_schedule new_schedule;
    boolean st = false;
    /**
     * One map per target, with keys int_key, id_key and id, where id holds the target's name.
     */
    ArrayList<HashMap<String, String>> contactList;
    SessionManager sessionManager;
    String session;
    String storeid;
    DatabseTaegetHandler databseTaegetHandler;
    /**
     * Filled only by a success response and never cleared here, so once it holds entries, later
     * getStudnet calls send no request.
     */
    ArrayList<JSONObject> allStudentsList = new ArrayList<>();
    /**
     * Given to the adapter built from a success response, together with allStudentsList; this
     * class only reads it.
     */
    public ArrayList<JSONObject> selectedStudentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student, container, false
        );
        sessionManager = new SessionManager(getActivity());
        student1 = view.findViewById(R.id.student);
        sessionManager = new SessionManager(getActivity());
        lvStudent = view.findViewById(R.id.lv_student);
        contactList = new ArrayList<HashMap<String, String>>();
        new_schedule = new New_schedule();
        // Placeholder adapter that only has the activity; a success response replaces it with one
        // built from both lists.
        adpStudentAdapter = new AdpStudentAdapter(getActivity());
        session = sessionManager.session_key().get("session");
        // Store id from the session; the request body reads the same "key" entry again rather than
        // this field.
        storeid = sessionManager.key().get(("key"));
        studentaction = view.findViewById(R.id.student_action);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvAdd = view.findViewById(R.id.tv_add);


        // The Add and Cancel handlers below, and the host's Back, make these clickable again.
        getActivity().findViewById(R.id.add_data).setClickable(false);
        getActivity().findViewById(R.id.tex).setClickable(false);

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);
                // The cast requires the host to be ActEditScheduleActivity; any other host throws
                // ClassCastException when Add is tapped.
                ActEditScheduleActivity actEditScheduleActivity = (ActEditScheduleActivity) getActivity();
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);
                // commit() only schedules the removal, so the fragment is still attached and
                // getActivity() still works for the lines that follow.
                getActivity().getSupportFragmentManager().beginTransaction().remove(FrgTargetStudentsFragment.this).commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                // Hands over the adapter's list reference itself, so the activity sees later
                // changes made to that list; it has to be set before setstudent runs.
                actEditScheduleActivity.selectedTargetlist = adpStudentAdapter.selectedStudentList;
                Log.e("", " " + actEditScheduleActivity.selectedTargetlist);
                try {
                    actEditScheduleActivity.setstudent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel does the same teardown as Add but leaves the activity's selectedTargetlist
        // untouched.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);
                getActivity().getSupportFragmentManager().beginTransaction().remove(FrgTargetStudentsFragment.this).commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
            }
        });
        getStudnet();
        return view;
    }

    /**
     * Sends a POST whose body is {"session_key": session, "store_ids": [key]}. Volley runs the
     * listeners below on the main thread, and the progress dialog is dismissed in both of them.
     */
    public void getStudnet() {
        // A non-empty allStudentsList means an earlier response already filled it, so no request is
        // sent and the current adapter is attached again.
        if (!allStudentsList.isEmpty()) {
            lvStudent.setAdapter(adpStudentAdapter);
        } else {

            // The last two arguments make the dialog determinate and not cancelable, so the user
            // is blocked until one of the listeners dismisses it.
            final ProgressDialog loading = ProgressDialog.show(getActivity(), "Loading ", "Please wait...", false, false);
            String URL = "https://www.pickup-service.example/service/app/targets";
            JSONObject jsonBody = null;

            try {
                jsonBody = new JSONObject();
                jsonBody.put("session_key", session);
                JSONArray storeIds = new JSONArray();
                // The store id list has a single element, the session's "key" value.
                storeIds.put(sessionManager.key().get(("key")));



                jsonBody.put("store_ids", storeIds);
                // the body carries the session key, so only the store ids are logged
                Log.e("targets jsonBody", String.valueOf(storeIds));

            } catch (JSONException e) {

            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response.toString());
                    loading.dismiss();
                    // A reply with no keys is treated the same as an unreachable server.
                    if (response.length() == 0) {
                        serverNotAccessible();
                    } else {
                        try {

                            Log.e("Response", ">" + response);
                            JSONObject jsonObject = new JSONObject(String.valueOf(response));
                            // getString throws if result or message is missing; the catch below
                            // only prints the trace, so no dialog appears and the lists stay as
                            // they were.
                            String result = jsonObject.getString("result");
                            Log.e("result", ">" + result);
                            String message = jsonObject.getString("message");
                            Log.e("result", ">" + message);
                            // Any result other than "success" leaves the lists and adapter
                            // unchanged; the message is only logged.
                            if (result.equals("success")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray targets = data.getJSONArray("targets");
                                Log.e("jsonarray", ">" + targets);

                                // For example, two targets add two maps to contactList and two
                                // objects to allStudentsList, and entries 0 and 1 of each describe
                                // the same targets.
                                for (int i = 0; i < targets.length(); i++) {
                                    JSONObject target = targets.getJSONObject(i);
                                    Log.e("j1", "" + data);
                                    String name = target.getString("name");
                                    Log.e("name ", "" + name);
                                    String int_key = target.getString("int_key");
                                    String id_key = target.getString("id_key");
                                    // contactList and allStudentsList grow in step, so index i is
                                    // the same target in both. Here the name is stored under key
                                    // "id"; the JSON copy below stores it under "name".
                                    HashMap<String, String> contact = new HashMap<>();
                                    contact.put("int_key", int_key);
                                    contact.put("id_key", id_key);
                                    contact.put("id", name);
                                    contactList.add(contact);


                                    JSONObject targetJsonObject = new JSONObject();
                                    targetJsonObject.put("int_key", target.getString("int_key"));
                                    targetJsonObject.put("id_key", target.getString("id_key"));
                                    targetJsonObject.put("name", target.getString("name"));

                                    allStudentsList.add(targetJsonObject);

                                    Log.e("studnetlistdetail", "" + targetJsonObject);
                                }
                                // Rebuilt after the loop so the adapter receives the complete
                                // lists at once.
                                adpStudentAdapter = new AdpStudentAdapter(getActivity(), contactList, null, allStudentsList, selectedStudentList);
                                lvStudent.setAdapter(adpStudentAdapter);
                                // Single choice mode lets the ListView itself hold one checked
                                // row; any multiple selection goes through the adapter's
                                // selectedStudentList.
                                lvStudent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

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
                    // Other VolleyError types only dismiss the progress dialog and print the
                    // message, without telling the user.
                    if (error instanceof ServerError || error instanceof TimeoutError) {
                        serverNotAccessible();
                    }
                }
            }) {
            };
            // Queued on the app-wide request queue from client, so the call returns at once and
            // the response arrives later.
            client.getInstance().getRequestQueue().add(jsonObjectRequest);

        }
    }

    /**
     * Shows a dialog whose body is the dialog_server_not_accessible layout and whose OK button
     * only closes it; it needs the fragment to be attached, because it builds from getActivity().
     */
    public void serverNotAccessible() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Oops!!!");
        builder.setView(R.layout.dialog_server_not_accessible);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
