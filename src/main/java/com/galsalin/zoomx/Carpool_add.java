/*
 * Shows the carpool arrangements that belong to the current store as a checkable list, and hands
 * the user's picks back to the hosting New_schedule activity. onCreateView reads the store id from
 * SessionManager and a session key from the local contact table. getCarpool then posts that key to
 * the arrangements service, keeps only the rows whose store_id matches, and builds a
 * Carpool_new_Adapter over two lists filled in the same order. The adapter owns the selection
 * state. The done button copies that state into New_schedule fields and closes the panel, while
 * cancel only closes it.
 */
package com.galsalin.zoomx;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Carpool_add  extends Fragment {
    ListView lv;
    ArrayList<HashMap<String, String>> contactList;
    New_schedule new_schedule;
    SessionManager sessionManager;
    Carpool_new_Adapter mybase;
    TextView tv2,tv1;
    TextView view;

    ArrayList<String> selectedStrings = new ArrayList<String>();
    /**
     * Filtered arrangements, each a JSONObject holding only int_key, id_key and name, kept in the
     * same order as contactList. Once this list is non-empty, getCarpool reuses mybase instead of
     * fetching again.
     */
    ArrayList<JSONObject> AllCarpoolList=new ArrayList<>();
    Map<String, Integer> mapIndex;
    String session;
    String carpoolvalue;

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * fragment.
     */
    public Carpool_add(){
    }
    public Carpool_add(Context context){
        this.context=context;
    }
    Bundle savedInstanceState;
    Context context;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_carpool, container, false);

        //receiving data through sqlite
        db = new DatabaseHandler(getActivity());



        sessionManager = new SessionManager(getActivity());
        contactList = new ArrayList<HashMap<String, String>>();
        new_schedule = new New_schedule();

        sessionManager.session_key();
        // Store id that SessionManager keeps under "storeid"; getCarpool compares each
        // arrangement's store_id to it.
        storeid = sessionManager.Store_Id().get("storeid");


        //for getting rendered check box values to new schedular page
        tv2 = rootView.findViewById(R.id.textView13);
        // Done button: the fragment is removed and the overlay hidden before any checks, so the
        // panel closes even when nothing was picked.
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 New_schedule new_schedule = ((New_schedule) getActivity());


                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                fragManager.beginTransaction().remove(Carpool_add.this).commit();

                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                // Stops before the selections are copied when the response has not yet built
                // mybase or when no row is checked. This also protects the get(0) calls below.
                if (mybase == null || mybase.selectedStrings2.isEmpty()) return;
                view=getActivity().findViewById(R.id.carpoolche);

                // Joins the checked display names, each with a leading comma, so picking "A" then
                // "B" writes ",A,B" into the carpoolche view.
                for (int i=0;i<mybase.selectedStrings.size();i++){
                    String carpoolvalue="";
                for ( String i1 : mybase.selectedStrings)
                {

                    carpoolvalue =  carpoolvalue + "," +i1  ;
                }
                    view.setText(carpoolvalue);
                }
                // dismisal_int is replaced with a new list of every checked int_key, in the order
                // the boxes were checked.
                new_schedule.dismisal_int=new ArrayList<>();
                for (int i=0;i<mybase.selectedStrings1.size();i++){
                    new_schedule.dismisal_int.add(mybase.selectedStrings1.get(i));

                }
                // The first row still checked supplies the single int_key and id_key. With picks X
                // then Y, carpoollist_int gets X's int_key and carpool_list_id_key gets X's
                // id_key.
                new_schedule.carpoollist_int=mybase.selectedStrings1.get(0);
                new_schedule.carpool_list_id_key=mybase.selectedStrings2.get(0);

                Log.e("stringcarpoolvalue",""+new_schedule.carpoollist_int);

            }
        });
        ///cancel button

        tv1 = rootView.findViewById(R.id.textView27);
        // Cancel button: closes the panel the same way as done, but leaves New_schedule untouched.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                fragManager.beginTransaction().remove(Carpool_add.this).commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);

            }
        });



        db= new DatabaseHandler(getActivity());

        getIndexList(contactList);

        List<ContactVo> contacts = db.getAllContacts();

        // session is overwritten on every row, so it ends up holding the last stored contact's
        // session. When the table is empty on first creation, it stays null.
        for (ContactVo cn : contacts) {
            if (contacts == null) {

            } else {
                session = cn.getSession();

            }
        }

        // Called after session is read, because the request body carries it.
        getCarpool();
        return rootView;

    }


    ////////////////////////////creating listview/////////////

    public void getCarpool() {

        // Fetches only while no arrangements are loaded. On later calls the existing adapter, with
        // its checked rows, is reattached to the list.
        if (AllCarpoolList.isEmpty()) {
            final ProgressDialog loading = ProgressDialog.show(getActivity(), "Loading ", "Please wait...", false, false);

            String URL = "https://www.pickup-service.example/service/app/arrangements";
            JSONObject jsonBody = null;

            try {
                jsonBody = new JSONObject();
                jsonBody.put("session_key", session);

            } catch (JSONException e) {
            }


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response.toString());
                    // Dismissed before parsing, so a missing field that throws into the catch
                    // below cannot leave the non-cancelable dialog showing.
                    loading.dismiss();
                    try {
                        Log.e("Response", ">" + response);
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        // getString throws JSONException when "result" or "message" is absent,
                        // which ends handling in the catch without building an adapter.
                        String result = jsonObject.getString("result");
                        Log.e("result", ">" + result);
                        String message = jsonObject.getString("message");
                        Log.e("result", ">" + message);
                        if (result.equals("success")) {

                            JSONObject j1 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = j1.getJSONArray("arrangements");

                            Log.e("jsonarray", ">" + jsonArray);
                            // Only AllCarpoolList is recreated here. Each matching row is appended
                            // to both it and contactList in one step, and the adapter relies on
                            // index i naming the same arrangement in both lists.
                            AllCarpoolList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Log.e("j1", "" + j1);
                                String name = jsonObject1.getString("name");
                                String int_Key = jsonObject1.getString("int_key");
                                String id_Key = jsonObject1.getString("id_key");
                                String String_str = jsonObject1.getString("store_id");
                                Log.e("String_str", "" + String_str);
                                Log.e("storeid", "" + storeid);
                                // Plain string equality, so a store_id of "07" does not match a
                                // stored "7".
                                if (String_str.equals(storeid)) {
                                    Log.e("name ", "" + name);

                                    HashMap<String, String> mp = new HashMap<String, String>();

                                    // the display name is stored under "id"
                                    mp.put("int_key", int_Key);
                                    mp.put("id_key", id_Key);
                                    mp.put("id", name);
                                    contactList.add(mp);
                                     JSONObject jsonObject2=new JSONObject();
                                    jsonObject2.put("int_key",jsonObject1.getString("int_key"));
                                    jsonObject2.put("id_key",jsonObject1.getString("id_key"));
                                    jsonObject2.put("name",jsonObject1.getString("name"));
                                    AllCarpoolList.add(jsonObject2);
                                }

                            }
                            Log.e("selectedCarpoolList1",""+AllCarpoolList);
                            // The null third argument selects the four-argument constructor that
                            // takes the JSON list.
                            mybase = new Carpool_new_Adapter( getActivity(), contactList,null,AllCarpoolList);
                            lv.setAdapter(mybase);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println(error.getMessage());
                    loading.dismiss();
                }
            }) {
            };
            // The request runs asynchronously, so onCreateView returns with the list still empty,
            // and the adapter is set later in onResponse.
            client.getInstance().getRequestQueue().add(jsonObjectRequest);
        } else {
            lv.setAdapter(mybase);
        }
    }


    /**
     * Records in mapIndex, for each first character of a row's string form, the lowest row
     * position that produced it. LinkedHashMap keeps those keys in first-seen order.
     */
    private void getIndexList(ArrayList<HashMap<String,String>> contacts) {
        mapIndex = new LinkedHashMap<String, Integer>();

        for (int i = 0; i < contacts.size(); i++) {
            String contact = String.valueOf(contacts.get(i));
            String name = contact.substring(0, 1);

            if (mapIndex.get(name) == null)

                mapIndex.put(name, i);
        }

    }







    /**
     * Scrolls the list to the position that mapIndex holds for the tapped view's text.
     */
    public void onClick(View view) {
        TextView tv = (TextView) view;
        lv.setSelection(mapIndex.get(tv.getText()));

    }

    /////sqlite//////////
    DatabaseHandler db;
    String storeid;


}
