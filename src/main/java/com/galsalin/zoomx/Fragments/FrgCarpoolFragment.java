/*
 * Lets the user pick carpool arrangements from a searchable, alphabet-indexed list and hands the
 * choice to the host ActEditScheduleActivity. onCreateView wires the search box, buttons and fast
 * scroller, and takes the session key from the last stored contact. It then calls getCarpool,
 * which either reuses carpools this instance already loaded or POSTs the session key and keeps
 * only arrangements whose store_id equals the session's "key" value, sorted by name. The adapter
 * filters and tracks the selection. Add passes the selection and a name label to the host and
 * removes the fragment; Cancel only removes it.
 */
package com.galsalin.zoomx.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.viethoa.RecyclerViewFastScroller;
import com.viethoa.models.AlphabetItem;
import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Adapter.AdpCarpoolAdapter;
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.FinalIndexer;
import com.galsalin.zoomx.IndexScroller;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.New_schedule;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgCarpoolFragment extends Fragment {
    /**
     * Passed to every adapter this fragment builds. Nothing in this class assigns it, so it stays
     * null unless outside code sets it. The reuse path in getCarpool hands its current value to
     * the existing adapter.
     */
    public ArrayList<JSONObject> selectedCarpoolList = null;
    AdpCarpoolAdapter carpoolAdapter;
    /**
     * Matching carpools as maps of int_key, id_key and the name under "id", in server order.
     * Recreated empty in each onCreateView and filled by the request's success path.
     */
    ArrayList<HashMap<String, String>> contactList;
    TextView tvCarpool, tvCancel;
    Button tvAdd;
    RecyclerView rvCarpool;
    EditText edtSearchbar;
    DatabaseHandler db;
    New_schedule new_schedule;
    Context context;
    TextView clear_all_carpool;
    FinalIndexer finalindexer;

    /**
     * Starts as the Store_Id session value, but the success path overwrites it with the session's
     * "key" value before comparing store ids.
     */
    String storeid;
    Bundle savedInstanceState;
    String session;
    SessionManager sessionManager;
    TextView cancelsearh;
    TextView cancel;

    private GestureDetector mGestureDetector;
    private IndexScroller mScroller;
    ArrayList<String> sectionindexer = new ArrayList<String>();
    /**
     * First character mapped to the first list position that has it; built by getIndexList and
     * read by displayIndex.
     */
    Map<String, Integer> mapIndex;
    RecyclerViewFastScroller recyclerViewFastScroller;
    private List<AlphabetItem> mAlphabetItems;
    /**
     * Strings the fast scroller takes its letters from: placeholder letters at first, then the
     * lower-cased names of the loaded carpools.
     */
    ArrayList<String> arrayList;
    String[] sectionarry;
    TextView save;

    public FrgCarpoolFragment() {
        arrayList = new ArrayList<>();
    }

    /**
     * Carpools of the current store, each trimmed to int_key, id_key and name, and sorted by
     * lower-cased name. While it is non-empty, getCarpool makes no request.
     */
    ArrayList<JSONObject> AllCarpoolList = new ArrayList<>();
    ArrayList<JSONObject> testCarpoolist = new ArrayList<JSONObject>();
    ArrayList<JSONObject> jasonobjectlist = new ArrayList<JSONObject>();
    ArrayList<String> checkdata=new ArrayList<>();

    ArrayList<String> selectedStrings = new ArrayList<String>();
    ArrayList<String> mArrayList = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_carpool, container, false);

        db = new DatabaseHandler(getActivity());
        sessionManager = new SessionManager(getActivity());

        rvCarpool = root.findViewById(R.id.rv_carpool);

        contactList = new ArrayList<>();
        new_schedule = new New_schedule();

        sessionManager.session_key();
        HashMap<String, String> store = sessionManager.Store_Id();

        storeid = store.get("storeid");

        // The host's add_data and tex views stay unclickable while this fragment is open. Both the
        // Add and the Cancel handler make them clickable again.
        getActivity().findViewById(R.id.add_data).setClickable(false);
        getActivity().findViewById(R.id.tex).setClickable(false);

        edtSearchbar = root.findViewById(R.id.edt_searchbar);
        cancelsearh = root.findViewById(R.id.cancelsearch);
        rvCarpool.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCarpool.setHasFixedSize(true);
        recyclerViewFastScroller = root.findViewById(R.id.fast_scroller);
        recyclerViewFastScroller.setRecyclerView(rvCarpool);
        sectionarry = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        clear_all_carpool=root.findViewById(R.id.clear_all_carpool);


        // Cancel-search only becomes usable once the search box holds text.
        cancelsearh.setEnabled(false);

        // carpoolAdapter starts empty in getCarpool and is replaced in its success path, so these
        // listeners also work after a failed load.
        edtSearchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (edtSearchbar.getText().toString().length() > 0)
                    {
                        carpoolAdapter.searching = true;
                        cancelsearh.setEnabled(true);


                        carpoolAdapter.filter(edtSearchbar.getText().toString().trim());
                        try {

                            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's visibility rather than forcing
                            // a state. A null activity here lands in the catch and is only logged.
                            in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else
                    {
                        // An empty query on search turns the adapter's searching flag off and
                        // redraws the list without filtering.
                        carpoolAdapter.searching = false;
                        cancelsearh.setEnabled(false);
                        carpoolAdapter.notifyDataSetChanged();
                    }


                    return true;
                }
                return false;
            }
        });
        cancelsearh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                // Clearing the text also fires the TextWatcher below with empty text.
                edtSearchbar.setText("");
                carpoolAdapter.searching = false;
                cancelsearh.setEnabled(false);
                edtSearchbar.clearFocus();

                carpoolAdapter.notifyDataSetChanged();

            }
        });

        tvAdd = root.findViewById(R.id.tv_add);

        //searching edittext
        edtSearchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the list filters as the user types. Non-empty text
                // filters on its trimmed value, empty text turns searching off, and the list is
                // redrawn either way.
                if (edtSearchbar.getText().toString().length() > 0) {
                    carpoolAdapter.searching = true;
                    cancelsearh.setEnabled(true);

                    carpoolAdapter.filter(edtSearchbar.getText().toString().trim());


                }
                else
                {
                    carpoolAdapter.searching = false;
                    cancelsearh.setEnabled(false);

                }

                carpoolAdapter.notifyDataSetChanged();

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cancel-search is disabled before each edit and re-enabled in onTextChanged only
                // when text remains.
                cancelsearh.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }



        });

        clear_all_carpool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carpoolAdapter.searching=false;
                // Clears the adapter's selection list in place, so any other holder of that same
                // list object also sees it emptied.
                carpoolAdapter.selectedCarpoolList.clear();
                carpoolAdapter.notifyDataSetChanged();
            }
        });
        getActivity().findViewById(R.id.add_data);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no view has focus, getCurrentFocus() gives null and the catch logs the
                    // error, so closing still goes ahead.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);

                ActEditScheduleActivity activity = (ActEditScheduleActivity) getActivity();
                // commit only schedules the removal, so getActivity() still returns the host for
                // the rest of this handler.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(FrgCarpoolFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);

                // Clearing the search also runs the TextWatcher, which turns the adapter's
                // searching flag off.
                edtSearchbar.setText("");

                tvCarpool = getActivity().findViewById(R.id.tv_carpoolName);


                // Each pass rebuilds the same string: every selected name with a leading comma,
                // e.g. ["A","B"] gives ",A,B". With no selection the loop never runs and the label
                // keeps its old text.
                for (int i = 0; i < carpoolAdapter.selectedStrings.size(); i++) {

                    String filter = "";
                    for (String s : carpoolAdapter.selectedStrings) {
                        filter += "," + s;
                    }
                    tvCarpool.setText(filter);
                }
                // The host receives the adapter's list object itself, then setUpdatedCarpoolStr
                // runs. A JSONException from it is only logged.
                activity.selectedCarpoollist=carpoolAdapter.selectedCarpoolList;

                try {



                   activity.setUpdatedCarpoolStr();



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        tvCancel = root.findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without passing anything to the host, so the host's carpool list and
                // label keep their earlier values.
                edtSearchbar.setText("");

                try {

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);



                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(FrgCarpoolFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
            }
        });

        db = new DatabaseHandler(getActivity());
        // contactList is still empty here, so mapIndex ends up empty and displayIndex adds no
        // letter views.
        getIndexList(contactList);
        displayIndex(root);


        // The last stored contact's session wins. With no contacts, session stays null.
        List<ContactVo> allContacts = db.getAllContacts();
        for (ContactVo cn : allContacts) {
            if (allContacts != null) {

                session = cn.getSession();

            }
        }

        // Letters shown in the fast scroller until the carpools arrive. setUpCarpoolAlphabet then
        // puts the shown carpools' names here, so each letter's position is its first carpool's row.
        arrayList.add("a");
        arrayList.add("b");
        arrayList.add("c");
        arrayList.add("d");
        arrayList.add("e");
        arrayList.add("f");
        arrayList.add("g");
        arrayList.add("h");
        arrayList.add("i");
        arrayList.add("j");
        arrayList.add("k");
        arrayList.add("l");
        // This second "k" is skipped by initialiseData, which keeps only the first position per
        // letter, so "m" gets position 13.
        arrayList.add("k");
        arrayList.add("m");
        arrayList.add("n");
        arrayList.add("o");
        arrayList.add("p");
        arrayList.add("q");
        arrayList.add("r");
        arrayList.add("s");
        arrayList.add("t");
        arrayList.add("u");
        arrayList.add("v");
        arrayList.add("w");
        arrayList.add("x");
        arrayList.add("y");
        arrayList.add("z");


        // Builds the scroller items from the placeholder letters so the scroller has an alphabet
        // before any carpools load.
        initialiseData();

        recyclerViewFastScroller.setRecyclerView(rvCarpool);
        recyclerViewFastScroller.setUpAlphabet(mAlphabetItems);


        // Runs after the scroller setup, since both of its paths that show carpools end by
        // replacing the scroller's alphabet.
        getCarpool();


        return root;
    }

    /**
     * For each non-blank string in arrayList, its first character becomes an item at that string's
     * index, unless that character was already seen. E.g. ["alice","amy","bob"] yields a at 0 and
     * b at 2. Characters are compared as given, so "A" and "a" would be separate items.
     */
    public void initialiseData() {
        mAlphabetItems = new ArrayList<>();
        List<String> strAlphabets = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            String name = arrayList.get(i);
            if (name == null || name.trim().isEmpty())
                continue;

            String word = name.substring(0, 1);
            if (!strAlphabets.contains(word)) {
                strAlphabets.add(word);
                mAlphabetItems.add(new AlphabetItem(i, word, false));
            }
        }
    }


    /**
     * Hands the scroller one lower-case letter per initial of the shown carpools, at its first row.
     */
    private void setUpCarpoolAlphabet() {
        arrayList.clear();
        for (JSONObject carpool : AllCarpoolList)
            arrayList.add(carpool.optString("name").toLowerCase());
        initialiseData();
        recyclerViewFastScroller.setUpAlphabet(mAlphabetItems);
    }

    /**
     * Adds one inflated side_index_item TextView per mapIndex key, in insertion order, to the
     * side_index layout. getIndexList must run first, as mapIndex is null until then.
     */
    private void displayIndex(View rootview) {

        LinearLayout indexLayout = rootview.findViewById(R.id.side_index);

        ArrayList<String> indexList = new ArrayList<String>(mapIndex.keySet());
        for (String index : indexList) {
            TextView textView = (TextView) getLayoutInflater(savedInstanceState).inflate(
                    R.layout.side_index_item, null);
            textView.setText(index);
            textView.setOnClickListener((View.OnClickListener) this);
            indexLayout.addView(textView);
        }
    }


    /**
     * For each distinct first character of the entries' string forms, records the index of the
     * first entry that has it. The LinkedHashMap keeps keys in first-seen order.
     */
    private void getIndexList(ArrayList<HashMap<String, String>> carpoolList) {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < carpoolList.size(); i++) {
            String carpoolId = String.valueOf(carpoolList.get(i));
            String index = carpoolId.substring(0, 1);

            if (mapIndex.get(index) == null)
                mapIndex.put(index, i);
        }

    }

    public void onClick(View v) {
        TextView selectedIndex = (TextView) v;
    }

    //api
    public void getCarpool() {
        // When this instance already loaded carpools, no request is made. The existing adapter
        // takes the current selectedCarpoolList, the search is reset, and the adapter is attached
        // to the newly inflated RecyclerView.
        if (!AllCarpoolList.isEmpty()) {
            Log.e("selectedCarpoolList1",""+selectedCarpoolList);
            carpoolAdapter.selectedCarpoolList = selectedCarpoolList;
            edtSearchbar.setText("");
            carpoolAdapter.searching = false;
            cancelsearh.setEnabled(false);

            rvCarpool.setAdapter(carpoolAdapter);
            setUpCarpoolAlphabet();
            return;
        } else {
            carpoolAdapter = new AdpCarpoolAdapter(getActivity(), contactList, null, AllCarpoolList, selectedCarpoolList,sectionarry,arrayList,testCarpoolist);
            // Not cancelable, so it blocks the screen until the response or the error listener
            // dismisses it.
            final ProgressDialog loading = ProgressDialog.show(getActivity(), "Loading ", "Please wait...", false, false);

            JSONObject jsonobject = null;

            try {
                jsonobject = new JSONObject();
                jsonobject.put("session_key", session);

            } catch (JSONException e) {
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/app/arrangements", jsonobject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println(response.toString());
                            loading.dismiss();

                            // An empty JSON object is treated like an unreachable server.
                            if (response.length() == 0) {
                                serverNotAccessible();
                            } else {
                                try {
                                    Log.e("Response", ">" + response);

                                    JSONObject object = new JSONObject(String.valueOf(response));
                                    // getString throws if result or message is missing. The catch
                                    // below then ends parsing and the adapter is not rebuilt.
                                    String result = object.getString("result");
                                    Log.e("result", ">" + result);
                                    String message = object.getString("message");
                                    Log.e("result", ">" + message);
                                    if (result.equals("success")) {
                                        JSONObject data = object.getJSONObject("data");
                                        JSONArray jsonArray = data.getJSONArray("arrangements");

                                        Log.e("jsonarray", ">" + jsonArray);
                                        // A fresh list replaces the old one. The adapter made
                                        // before the request keeps pointing at the previous, empty
                                        // list.
                                        AllCarpoolList = new ArrayList<JSONObject>();

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject carpoolJsonObject = jsonArray.getJSONObject(i);

                                            // An arrangement missing any of these keys throws and
                                            // ends the whole loop, so later arrangements are
                                            // dropped too.
                                            String name = carpoolJsonObject.getString("name");
                                            String int_key = carpoolJsonObject.getString("int_key");
                                            String id_key = carpoolJsonObject.getString("id_key");

                                            String store_id = carpoolJsonObject.getString("store_id");

                                            Log.e("String_str", "" + store_id);
                                            Log.e("storeid", "" + storeid);

                                            // The store to match is re-read from the session's
                                            // "key" entry for each arrangement. A null value
                                            // matches nothing, since equals(null) is false.
                                            sessionManager = new SessionManager(getActivity());
                                            HashMap<String, String> key = sessionManager.key();

                                            storeid = key.get("key");
                                            if (store_id.equals(storeid)) {

                                                Log.e("name ", "" + name);
                                                HashMap<String, String> contact = new HashMap<>();
                                                contact.put("int_key", int_key);
                                                contact.put("id_key", id_key);
                                                contact.put("id", name);

                                                // contactList keeps server order; only
                                                // AllCarpoolList is sorted.
                                                contactList.add(contact);

                                                final JSONObject carpooljasonobject = new JSONObject();

                                                carpooljasonobject.put("int_key", carpoolJsonObject.getString("int_key"));
                                                carpooljasonobject.put("id_key", carpoolJsonObject.getString("id_key"));
                                                carpooljasonobject.put("name", carpoolJsonObject.getString("name"));
                                                AllCarpoolList.add(carpooljasonobject);

                                                // Re-sorting after each add keeps the list ordered
                                                // by lower-cased name; e.g. "bob" and "Alice" end up
                                                // as Alice, bob. The final order matches a single
                                                // sort after the loop.
                                                Collections.sort(AllCarpoolList, new Comparator<JSONObject>() {
                                                    @Override
                                                    public int compare(JSONObject o1, JSONObject o2) {
                                                        try {
                                                            return o1.getString("name").toLowerCase().compareTo(o2.getString("name").toLowerCase());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        return 0;
                                                    }
                                                });

                                            }
                                        }
                                        // Built only when result is "success". Any other result
                                        // leaves the empty carpoolAdapter made before the request.
                                        carpoolAdapter = new AdpCarpoolAdapter(getActivity(), contactList, null, AllCarpoolList, selectedCarpoolList,sectionarry,arrayList,testCarpoolist);

                                        rvCarpool.setAdapter(carpoolAdapter);
                                        // The alphabet is built after the adapter, from the sorted
                                        // list, so each letter's position follows the row order.
                                        setUpCarpoolAlphabet();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println(error.getMessage());

                            loading.dismiss();

                            // Only server errors and timeouts show the dialog. Other Volley
                            // errors, such as no connection, just close the progress dialog.
                            if (error instanceof ServerError || error instanceof TimeoutError) {
                                serverNotAccessible();

                            }
                        }
                    }
            ) {

            };
            // Volley delivers both listeners on the main thread, so they can update the views
            // directly.
            client.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Shows the dialog_server_not_accessible layout with an OK button that only dismisses it. Used
     * for empty responses, server errors and timeouts.
     */
    public void serverNotAccessible() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Oops!!!");
        alertDialogBuilder.setView(R.layout.dialog_server_not_accessible);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
