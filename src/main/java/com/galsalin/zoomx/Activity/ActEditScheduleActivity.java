/*
 * Lets the user build or edit one pickup schedule and sends add, update or delete requests for it
 * through a shared Volley request queue. onCreate reads the intent extras and, in edit mode,
 * copies the target, dismissals and carpools from the schedule JSON into the selected lists. It
 * also fills the date labels from the saved yyyyMMdd date or from today. Date pickers, weekday
 * buttons and the two radio buttons keep listdays current, and getDayOfWeek folds listdays into
 * the dow bitmask that every save request sends. Overlay fragments report their choices back
 * through the set* methods, and a Handler loop, started last in onCreate and stopped in onDestroy,
 * decides whether the save button is shown.
 */
package com.galsalin.zoomx.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Fragments.FrgCarpoolFragment;
import com.galsalin.zoomx.Fragments.FrgCommentsFragment;
import com.galsalin.zoomx.Fragments.FrgDismisalFragment;
import com.galsalin.zoomx.Fragments.FrgTargetStudentsFragment;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that creates or edits one pickup schedule. The "isNewSchedule" extra picks the mode, and
 * in edit mode the schedule JSON arrives in the "jasonobject" extra. It listens to the one-time
 * and repeating radio buttons. The pickers get copies of the selected* lists, which Add writes
 * back; the selected* lists are the source for every save request.
 */
public class ActEditScheduleActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Carpools chosen for this schedule, each a JSONObject with "name", "int_key" and "id_key".
     * Edit mode seeds it from the "carpools" array, and setUpdatedCarpoolStr builds the label from
     * it. Each add method sends only the two keys, so an entry lacking either key makes getString
     * throw and the request is abandoned.
     */
    public ArrayList<JSONObject> selectedCarpoollist = new ArrayList<JSONObject>();
    /**
     * Dismissals chosen for this schedule, with the same entry shape as the carpool list. It is
     * seeded from "dismissals" in edit mode and read by setUpdateddismisalStr and by the three add
     * methods.
     */
    public ArrayList<JSONObject> selectedDismisallist = new ArrayList<JSONObject>();
    /**
     * Pickup target entries with "int_key", "id_key" and "name". Edit mode adds exactly one entry.
     * setstudent shows only the first entry's name, while the add methods send the keys of every
     * entry.
     */
    public ArrayList<JSONObject> selectedTargetlist = new ArrayList<JSONObject>();
    /**
     * The add methods send the tvComment label text as "comments", not the contents of this list.
     */
    ArrayList<JSONObject> selectedCommentslist = new ArrayList<>();
    ArrayList<JSONObject> UpdatedCarpoollist = new ArrayList<JSONObject>();
    String target_int_key, target_id_key;
    FrgCarpoolFragment carpoolFragment, mybase, carpoolFragmentCache;
    FrgDismisalFragment dismisalFragment;
    FrgCommentsFragment commentsFragment;
    ArrayList<String> days = new ArrayList<>();
    /**
     * dismisalname is the full comma-joined dismissal label and starts as "n/a". dismisalNameExtra
     * holds its 30-character cut only when onCreate had to shorten it, and stays null otherwise.
     * The save-button loop accepts either one as the unchanged label.
     */
    String dismisalname = "n/a", dismisalNameExtra;
    /**
     * DismisalCheck and CarpoolCheck are set by the label text watchers in
     * RunnableForSaveCancelBtn. Nothing in this class sets them back to false, so once either
     * label's text changes the save button stays shown.
     */
    boolean isPressed = false, DismisalCheck, CarpoolCheck;
    String carpoolNames = "n/a";
    TextView student, dismis, carpool, comment, tvSchoolName, tvPickupPoint, tvClassName,
            tvCarpool, tvComment, tvStartdate, tvEnddate, tvRsStartDate, tvRsEndDate, tvDayOfWeeeks;
    String weekDaysStr, EndDateMemory, StartDateMemory, selectedMonth, selectedYear, SelectedDate;
    Button btnMon, btnTue, btnWed, btnThu, btnFri, btnSat, btnSun, btnSaveData, btnCancel, deleschdulebutton;
    int flag_mon = 0, flag_tue = 0, flag_wed = 0, flag_th = 0, flag_fr = 0, flag_sat = 0, flag_sun = 0;// 0 means not Selected 1 means Selected
    String text;
    String sitename, commentsIntentKey, profile, sites, day_digit, dismisal_id_key, disimsal_int_key, DismisaclCutName, carpool_list_id_key, here;
    /**
     * Change markers read by the save-button loop. The four date flags go true when a picker is
     * opened, and the two schedule-type flags go true when a radio button is tapped. None of them
     * is set back to false within this class.
     */
    boolean tvStartCheck, tvEndCheck, tvRStartCheck, tvREndCheck, checkOneTime, checkRepeatingTime, dismisallength, dismisallengthextra;
    String dismisal_edit, carpoollist_int, student_edit_intent, carpool_edit_intent, commenteditintent;
    DateTime start, end;
    RadioButton repeat, onetime;
    RelativeLayout calender, rlComments;
    CheckBox repeatEndDateCheck;
    FrameLayout otherlayout;
    RelativeLayout rlPickUpPoint;
    RelativeLayout rlCarpoolisting;
    int count;
    String carpoolCutName;
    String order_ident;
    RelativeLayout rlClassName;
    boolean isfalg = false;
    /**
     * Weekday bitmask sent as "dates.dow", built by getDayOfWeek from listdays with Mon = 1 up to
     * Sun = 64. For example, Mon, Wed and Fri give 1 + 4 + 16 = 21.
     */
    int dow;
    /**
     * schde_indent comes from the "schdule_ident" extra and goes out as "sched_ident" in every
     * add, update and delete request.
     */
    String sessionkey, schde_indent;
    SessionManager sessionManager;
    /**
     * Parsed "jasonobject" extra. It stays null in new-schedule mode or when parsing fails. The
     * save-button check reads it only after all its flags and the class-name test pass; a null
     * access there is caught inside the loop, leaving the button as it was.
     */
    JSONObject scheduleJson;
    boolean isNewSchedule = false;
    /**
     * Main-thread handler that drives the save-button loop. It is created in
     * RunnableForSaveCancelBtn and emptied in onDestroy.
     */
    Handler handler;
    ActSchedularActivity schedular;
    /**
     * month, today and yeartoday hold the most recently set date, with a 1-based month. onCreate
     * fills them from the yyyyMMdd string, and every picker callback overwrites them after adding
     * 1 to the picker's 0-based month.
     */
    int month, today, yeartoday, updatedmonth, updatedtoday, updatedyeartoday, today1, getYeartoday1, monthofday;
    DatePickerDialog repeatingStartPicker;
    DatePickerDialog repeatingEndPicker;
    DatePickerDialog oneTimeEndPicker;
    DatePickerDialog oneTimeStartPicker;
    String store_id, store_int;
    /**
     * mYear, mMonth and mDay keep the raw picker values. mMonth stays 0-based, so a third-month
     * pick stores 2 here and 3 in month.
     */
    int mYear;
    int mMonth;
    int mDay;
    ArrayList<String> arrayList;
    int flag = 0;
    /**
     * Selected weekdays as Calendar.DAY_OF_WEEK ids stored as strings, Sunday = "1" through
     * Saturday = "7", in the order they were added. Because the entries are strings,
     * listdays.remove(String) removes by value; an Integer list would select remove(int) and
     * remove by index instead.
     */
    ArrayList<String> listdays;
    /**
     * Initial date for edit mode, from the "date_key" extra and expected as yyyyMMdd. onCreate
     * slices it at fixed positions.
     */
    String saveddate;
    int datetime3year, datetime3month, datetime3today, datetime2year, datetime2month, datetime2today;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editschedular);
        getSupportActionBar().setCustomView(R.layout.editsched);
        // Only the custom view set above is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mybase = new FrgCarpoolFragment();
        sessionkey = getIntent().getStringExtra("sessionkey");
        tvSchoolName = findViewById(R.id.tv_schoolName);
        repeat = findViewById(R.id.repeating_schedule);
        onetime = findViewById(R.id.one_time_schedule);
        // Tapping either radio button only raises a change marker for the save-button loop.
        // Switching the layout is done separately by onCheckedChanged, which is registered further
        // down.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRepeatingTime = true;
            }
        });
        onetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOneTime = true;
            }
        });
        tvPickupPoint = findViewById(R.id.tv_pickUpPoint);
        student_edit_intent = getIntent().getStringExtra("target_name");
        tvClassName = findViewById(R.id.tv_className);
        dismisal_edit = getIntent().getStringExtra("getdismisal_name");
        tvCarpool = findViewById(R.id.tv_carpoolName);
        carpool_edit_intent = getIntent().getStringExtra("fragment_carpool");
        tvComment = findViewById(R.id.tv_comments);
        commenteditintent = getIntent().getStringExtra("co");
        deleschdulebutton = findViewById(R.id.deletshcedularbutton);
        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getStore_name();
        sitename = user.get("storename");
        // The schedule being edited, as a JSON string. It is parsed only when the isNewSchedule
        // extra is not "true".
        profile = getIntent().getStringExtra("jasonobject");
        saveddate = getIntent().getStringExtra("date_key");
        String isNewScheduleExtra = getIntent().getStringExtra("isNewSchedule");
        tvSchoolName.setText(sitename);
        // The "isNewSchedule" extra must always be present. A missing extra makes equals() throw
        // here, before the screen is set up.
        if (isNewScheduleExtra.equals("true")) {
            isNewSchedule = true;
            // New schedules get a different action bar view, and the delete button is hidden
            // because no stored schedule exists yet to delete.
            getSupportActionBar().setCustomView(R.layout.addschdulename);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            deleschdulebutton.setVisibility(View.GONE);
        } else {
            isNewSchedule = false;
            deleschdulebutton.setVisibility(View.VISIBLE);
            try {
                // A parse failure is only logged and leaves scheduleJson null. The fill-in block
                // below then throws on first access, and its empty catch leaves every view at its
                // layout default.
                scheduleJson = new JSONObject(profile);
                Log.e("OnCLicked---", String.valueOf(scheduleJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        carpoolFragment = new FrgCarpoolFragment();
        try {
            // Edit mode copies the stored schedule into the views and selected lists. Each
            // getString throws on a missing key and jumps to the empty catch below, so everything
            // after the failing key is skipped. For example, a missing "comments" key leaves the
            // dismissal and carpool labels and lists unfilled.
            if (!isNewSchedule == true) {
                Log.e("profile", "" + profile);
                // The pickup label shows the stored target name straight away; setstudent replaces
                // it whenever it is called.
                tvPickupPoint.setText(scheduleJson.getString("target_name"));
                String target_name = scheduleJson.getString("target_name");
                String targetInt = scheduleJson.getString("target_int");
                String targetId = scheduleJson.getString("target_id");
                // The target is rebuilt under the key names that the save requests and setstudent
                // read ("int_key", "id_key", "name"), because the schedule JSON stores them as
                // target_int, target_id and target_name.
                JSONObject target = new JSONObject();
                target.put("int_key", targetInt);
                target.put("id_key", targetId);
                target.put("name", target_name);
                JSONArray targets = new JSONArray();
                targets.put(target);
                selectedTargetlist.add(target);
                Log.e("selectedTargetlist", "" + selectedTargetlist);
                // The save-button loop later compares the comment label with this same "comments"
                // value to decide whether anything changed.
                tvComment.setText(scheduleJson.getString("comments"));
                Log.e("date_key", "" + scheduleJson.getString("date_key"));
                // optJSONArray returns null when "dismissals" is absent or is not an array. The
                // length() call then throws, and the catch below skips the rest of the fill-in.
                dismissalsList = scheduleJson.optJSONArray("dismissals");
                dismisalname = "n/a";
                // Names are comma-joined in array order, so "A" and "B" become "A,B". Each item
                // also goes into selectedDismisallist unchanged, so a later save resends the
                // existing dismissals unless the overlay replaces them.
                for (int i = 0; i < dismissalsList.length(); i++) {
                    JSONObject item = (JSONObject) dismissalsList.opt(i);
                    if (i == 0) {
                        dismisalname = item.getString("name");
                    } else {
                        dismisalname = dismisalname + "," + item.getString("name");
                    }
                    selectedDismisallist.add(item);
                }
                // Labels longer than 30 characters are cut to the first 30 plus an ellipsis, so a
                // 35-character list shows as 31 characters. The cut text is kept in
                // dismisalNameExtra because the save-button check compares the label against it.
                if (dismisalname.length() > 30) {
                    dismisalNameExtra = dismisalname.substring(0, 30) + "…";
                    tvClassName.setText(dismisalNameExtra);
                }
                else
                    tvClassName.setText(dismisalname);
                JSONArray carpoolLists = scheduleJson.optJSONArray("carpools");
                // This local shadows the carpoolNames field, which stays "n/a" until
                // setUpdatedCarpoolStr runs.
                String carpoolNames = "n/a";
                for (int i = 0; i < carpoolLists.length(); i++) {
                    JSONObject item = (JSONObject) carpoolLists.opt(i);
                    if (i == 0) {
                        carpoolNames = item.getString("name");
                    } else {
                        carpoolNames = carpoolNames + "," + item.getString("name");
                    }
                    selectedCarpoollist.add(item);
                }
                // Same 30-character cut as the dismissal label. The cut text is not stored,
                // because the save-button check does not compare the carpool label text.
                if (carpoolNames.length() > 30) {
                    tvCarpool.setText(carpoolNames.substring(0, 30) + "…");
                } else
                    tvCarpool.setText(carpoolNames);
            }
        } catch (Exception e) {
        }
        // The store keys from the extras serve only for navigation back. Each add method reloads
        // them from SessionManager and overwrites these fields before sending.
        store_int = getIntent().getStringExtra("store_int");
        store_id = getIntent().getStringExtra("store_id");
        order_ident = getIntent().getStringExtra("order_ident");
        schde_indent = getIntent().getStringExtra("schdule_ident");
        btnCancel = findViewById(R.id.tex);
        // Cancel returns to the schedule list with the store id and session. At this point here is
        // normally still null, and String.valueOf turns a null reference into the text "null".
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id_key", store_id);
                intent.putExtra("session", sessionkey);
                intent.putExtra("here", String.valueOf(here));
                startActivity(intent);
                finish();
            }
        });
        btnSaveData = findViewById(R.id.add_data);
        // These listeners run on every change of checked state, including setChecked calls made in
        // code, and drive the layout switch in onCheckedChanged.
        repeat.setOnCheckedChangeListener(this);
        onetime.setOnCheckedChangeListener(this);
        comment = findViewById(R.id.comments);
        otherlayout = findViewById(R.id.otherlayout);
        listdays = new ArrayList<>();
        repeatEndDateCheck = findViewById(R.id.checkBox2);
        tvStartdate = findViewById(R.id.tv_startDate);
        tvEnddate = findViewById(R.id.tv_endDate);
        tvRsStartDate = findViewById(R.id.tv_rs_startDate);
        tvRsEndDate = findViewById(R.id.tv_rs_endDate);
        tvDayOfWeeeks = findViewById(R.id.tv_dayofweeeks);
        btnMon = findViewById(R.id.mo);
        btnTue = findViewById(R.id.tu);
        btnWed = findViewById(R.id.we);
        btnThu = findViewById(R.id.th);
        btnFri = findViewById(R.id.fr);
        btnSat = findViewById(R.id.sa);
        btnSun = findViewById(R.id.su);
        // The delete dialog offers three choices: remove the current instance, remove the whole
        // schedule, or cancel.
        deleschdulebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ActEditScheduleActivity.this);
                dialog.setContentView(R.layout.deletereport);
                TextView deleteInstanceButton = dialog.findViewById(R.id.deleteinstance);
                deleteInstanceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Which delete runs depends on the mode. Repeating with the no-end box
                        // ticked deletes from the repeating start with a null end. Repeating with
                        // the box clear needs an end date. One-time sends both one-time dates.
                        // With neither radio button checked, the tap does nothing and the dialog
                        // stays open.
                        if (repeatEndDateCheck.isChecked() && repeat.isChecked()) {
                            deleteRepeatingScheduleStartDate();
                            dialog.dismiss();
                        } else if (!repeatEndDateCheck.isChecked() && repeat.isChecked()) {
                            dialog.dismiss();
                            // The dialog is already closed, so an empty end date only shows a
                            // toast and sends nothing.
                            if (tvRsEndDate.getText().toString().equals("")) {
                                Toast.makeText(getApplicationContext(), "Please Select End Date", Toast.LENGTH_SHORT).show();
                            } else {
                                deleteRepeatingSchedule();
                            }
                        }else if(onetime.isChecked()){
                            deleteOneTimeSchedule();
                            dialog.dismiss();
                        }
                    }
                });
                TextView deleteEntireButton = dialog.findViewById(R.id.deleteentire);
                deleteEntireButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is left open here; a successful delete finishes the whole
                        // activity.
                        deleteentireschdule();
                    }
                });
                TextView cancelDeleteButton = dialog.findViewById(R.id.canceldelete);
                cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Each weekday button flips its own flag, swaps its drawable and adds or removes its day
        // in listdays, then rebuilds the day label and dow. The list changes only on API 16 and
        // up, where setBackground exists; below that, only the flag flips.
        btnMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag_mon == 0) {
                    flag_mon = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnMon.setBackground(getResources().getDrawable(R.drawable.mo));
                        // Calendar.MONDAY is 2, so "2" is added; getDayOfWeekIdFromDate later maps
                        // it to bit 1.
                        listdays.add(String.valueOf(Calendar.MONDAY));
                        Log.e("days", "" + days);
                        // This text is replaced by the rebuilt weekday string a few lines further
                        // down.
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_mon == 1) {
                    flag_mon = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnMon.setBackground(getResources().getDrawable(R.drawable.mo1));
                        // Removes the "2" entry by value, because listdays holds strings.
                        listdays.remove(String.valueOf(Calendar.MONDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                // Rebuilds the label from listdays in insertion order, so ["2","4"] gives
                // "Mon,Wed". An empty list gives "", which the Save handler treats as no day
                // chosen.
                String weekDaysStr = "";
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                // Recomputes dow from the list just changed, so ["2","4"] gives 1 + 4 = 5.
                getDayOfWeek();
            }
        });
        // Same toggle as Monday, for Calendar.TUESDAY with id "3" and dow bit 2.
        btnTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weekDaysStr = "";
                if (flag_tue == 0) {
                    flag_tue = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnTue.setBackground(getResources().getDrawable(R.drawable.tu));
                        listdays.add(String.valueOf(Calendar.TUESDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_tue == 1) {
                    flag_tue = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnTue.setBackground(getResources().getDrawable(R.drawable.tu1));
                        listdays.remove(String.valueOf(Calendar.TUESDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                // New days are appended, so the label follows tap order: tapping Fri and then Tue
                // shows "Fri,Tue".
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                getDayOfWeek();
            }
        });
        // Same toggle for Calendar.WEDNESDAY, with id "4" and dow bit 4.
        btnWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weekDaysStr = "";
                if (flag_wed == 0) {
                    flag_wed = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnWed.setBackground(getResources().getDrawable(R.drawable.we));
                        listdays.add(String.valueOf(Calendar.WEDNESDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_wed == 1) {
                    flag_wed = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnWed.setBackground(getResources().getDrawable(R.drawable.we1));
                        listdays.remove(String.valueOf(Calendar.WEDNESDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                getDayOfWeek();
            }
        });
        // Same toggle for Calendar.THURSDAY, with id "5" and dow bit 8.
        btnThu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weekDaysStr = "";
                if (flag_th == 0) {
                    flag_th = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnThu.setBackground(getResources().getDrawable(R.drawable.th));
                        listdays.add(String.valueOf(Calendar.THURSDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_th == 1) {
                    flag_th = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnThu.setBackground(getResources().getDrawable(R.drawable.th1));
                        listdays.remove(String.valueOf(Calendar.THURSDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                getDayOfWeek();
            }
        });
        // Same toggle for Calendar.FRIDAY, with id "6" and dow bit 16.
        btnFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weekDaysStr = "";
                if (flag_fr == 0) {
                    flag_fr = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnFri.setBackground(getResources().getDrawable(R.drawable.fr));
                        listdays.add(String.valueOf(Calendar.FRIDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_fr == 1) {
                    flag_fr = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnFri.setBackground(getResources().getDrawable(R.drawable.fr1));
                        listdays.remove(String.valueOf(Calendar.FRIDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                getDayOfWeek();
            }
        });
        // Same toggle for Calendar.SATURDAY, with id "7" and dow bit 32.
        btnSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weekDaysStr = "";
                if (flag_sat == 0) {
                    flag_sat = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnSat.setBackground(getResources().getDrawable(R.drawable.sa));
                        listdays.add(String.valueOf(Calendar.SATURDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_sat == 1) {
                    flag_sat = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnSat.setBackground(getResources().getDrawable(R.drawable.sa1));
                        listdays.remove(String.valueOf(Calendar.SATURDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                getDayOfWeek();
            }
        });
        // Same toggle for Calendar.SUNDAY, with id "1" but the highest dow bit, 64, because the
        // mask puts Sunday last while Calendar puts it first.
        btnSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weekDaysStr = "";
                if (flag_sun == 0) {
                    flag_sun = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnSun.setBackground(getResources().getDrawable(R.drawable.su));
                        listdays.add(String.valueOf(Calendar.SUNDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                        tvDayOfWeeeks.setText(String.valueOf(days));
                    }
                } else if (flag_sun == 1) {
                    flag_sun = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnSun.setBackground(getResources().getDrawable(R.drawable.su1));
                        listdays.remove(String.valueOf(Calendar.SUNDAY));
                        tvDayOfWeeeks.setText(String.valueOf(days));
                        Log.e("days", "" + days);
                    }
                }
                for (int j = 0; j < listdays.size(); j++) {
                    Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                    if (j == 0) {
                        weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    } else {
                        weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                    }
                }
                Log.e("weekDaysStr", "" + weekDaysStr);
                tvDayOfWeeeks.setText(weekDaysStr);
                getDayOfWeek();
            }
        });
        // Picks the starting date string: the saved yyyyMMdd date in edit mode, or today's date in
        // the same format for a new schedule.
        Calendar calendar = Calendar.getInstance();
        String dateString = null;
        Log.e("j1........", "" + scheduleJson);
        if (!isNewSchedule == true) {
            dateString = saveddate;
        } else {
            Date today = Calendar.getInstance().getTime();
            System.out.println("Current time => " + calendar);
            // Current Date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            dateString = sdf.format(today);
        }
        try {
            // The string is sliced by position: characters 0-4 are the year, 4-6 the month and 6-8
            // the day. A null or shorter string throws, and the empty catch swallows it. The
            // selected* strings then stay null, so the labels read "null/null/null " and the
            // jodatime parse below fails and is caught.
            yeartoday = Integer.parseInt(dateString.substring(0, 4));
            month = Integer.parseInt(dateString.substring(4, 6));
            today = Integer.parseInt(dateString.substring(6, 8));
            selectedYear = dateString.substring(0, 4);
            selectedMonth = dateString.substring(4, 6);
            SelectedDate = dateString.substring(6, 8);
        } catch (Exception p) {
        }
        // The labels carry a trailing space. SimpleDateFormat.parse(String) reads from the start
        // and ignores leftover text, so jodatime and getDateForSave still parse them.
        tvStartdate.setText(selectedMonth + "/" + SelectedDate + "/" + selectedYear + " ");
        tvEnddate.setText(selectedMonth + "/" + SelectedDate + "/" + selectedYear + " ");
        // The repeating end label is left blank, which the Save and delete handlers take to mean
        // no end date has been chosen.
        tvRsStartDate.setText(selectedMonth + "/" + SelectedDate + "/" + selectedYear + " ");
        String date1 = tvStartdate.getText().toString();
        String date2 = tvEnddate.getText().toString();
        // Seeds listdays and dow from the one-time range; with equal start and end dates this
        // yields that single weekday.
        jodatime(date1, date2);
        tvStartdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change marker is set as soon as the picker opens, even if the user then
                // cancels it.
                tvStartCheck = true;
                Calendar calendar1 = Calendar.getInstance();
                // The picker opens on today's date, not on the date shown in the label.
                int year1 = calendar1.get(Calendar.YEAR);
                int month1 = calendar1.get(Calendar.MONTH);
                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
                System.out.println("the selected " + day1);
                oneTimeStartPicker = new DatePickerDialog(
                        ActEditScheduleActivity.this, new setStartDateOneTime(), year1, month1, day1);
                oneTimeStartPicker.setTitle("Choose Start Date");
                oneTimeStartPicker.show();
            }
        });
        tvEnddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEndCheck = true;
                Calendar calendar1 = Calendar.getInstance();
                int year1 = calendar1.get(Calendar.YEAR);
                int month1 = calendar1.get(Calendar.MONTH);
                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
                System.out.println("the selected " + day1);
                oneTimeEndPicker = new DatePickerDialog(ActEditScheduleActivity.this, new
                        setEndDateOneTime(), year1, month1, day1);
                oneTimeEndPicker.setTitle("Choose End Date ");
                oneTimeEndPicker.show();
            }
        });
        tvRsStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRStartCheck = true;
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Same pattern for the repeating start date. Its callback does not touch listdays,
                // because repeating weekdays come only from the day buttons.
                repeatingStartPicker = new DatePickerDialog(ActEditScheduleActivity.this, new setStartDateRepeating(), year, month, day);
                repeatingStartPicker.setTitle("Choose Start Date");
                repeatingStartPicker.show();
            }
        });
        tvRsEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvREndCheck = true;
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                repeatingEndPicker = new DatePickerDialog(
                        ActEditScheduleActivity.this, new setEndDateRepeating(), year, month, day);
                repeatingEndPicker.setTitle("Choose End Date");
                repeatingEndPicker.show();
            }
        });
        rlCarpoolisting = findViewById(R.id.rl_carpoolisting);
        rlCarpoolisting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay container is shown before the fragment swap and hidden again in
                // onBackPressed. addToBackStack lets Back pop the fragment.
                otherlayout.setVisibility(View.VISIBLE);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
                transaction.addToBackStack("");
                transaction.replace(R.id.otherlayout, carpoolFragment);
                transaction.commit();
                Log.e("selectedCarpoolList0..", "" + selectedCarpoollist);
                // The fragment gets a copy, so only Add changes selectedCarpoollist. The commit
                // runs later, so the field is already set when the fragment starts. The carpool
                // fragment is one instance reused across openings, while the other overlays are
                // created anew each time.
                carpoolFragment.selectedCarpoolList = new ArrayList<>(selectedCarpoollist);
            }
        });
        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save has three paths. Repeating with the no-end box ticked sends an empty end.
                // Repeating with the box clear needs both repeating dates. One-time needs only a
                // weekday label, because its date labels are always filled. With neither radio
                // button checked, nothing is sent.
                if (repeat.isChecked() && repeatEndDateCheck.isChecked()) {
                    if (tvRsStartDate.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please Select End Date first", Toast.LENGTH_SHORT).show();
                    } else if (tvDayOfWeeeks.getText().toString().equals("")) {
                        // An empty weekday label means listdays was empty when the label was last
                        // rebuilt, so dow would be 0.
                        Toast.makeText(getApplicationContext(), "Must Schedule One Day", Toast.LENGTH_SHORT).show();
                    } else {
                        addScheduleRepeatingwithEndDate();
                    }
                } else if (!repeatEndDateCheck.isChecked() && repeat.isChecked()) {
                    if (tvRsStartDate.getText().toString().equals("") || tvRsEndDate.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Should Select the Date first", Toast.LENGTH_SHORT).show();
                    } else if (tvDayOfWeeeks.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Must Schedule One Day", Toast.LENGTH_SHORT).show();
                    } else {
                        addScheduleRepeating();
                    }
                } else if (onetime.isChecked()) {
                    if (tvDayOfWeeeks.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Must Schedule One Day", Toast.LENGTH_SHORT).show();
                    } else {
                        addScheduleOneTime();
                    }
                }
            }
        });
        rlClassName = findViewById(R.id.rl_className);
        rlComments = findViewById(R.id.rl_comments);
        repeatEndDateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A ticked box means the schedule has no end, so the end label is locked; clearing
                // the box unlocks the label for picking.
                if (!repeatEndDateCheck.isChecked()) {
                    tvRsEndDate.setEnabled(true);
                } else {
                    tvRsEndDate.setEnabled(false);
                    Calendar calendar1 = Calendar.getInstance();
                    int dayOfWeek = calendar1.get(Calendar.DAY_OF_WEEK);
                }
            }
        });
        rlComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments overlay is created anew each time and receives the current comment
                // text under "commentdata".
                Bundle bundle = new Bundle();
                bundle.putString("commentdata", tvComment.getText().toString());
                commentsFragment = new FrgCommentsFragment();
                otherlayout.setVisibility(View.VISIBLE);
                commentsFragment.setArguments(bundle);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
                transaction.addToBackStack("Comment");
                transaction.replace(R.id.otherlayout, commentsFragment);
                transaction.commit();
                // The same list object is passed, not a copy, so this overlay has no Add/Cancel
                // separation like the copied lists do.
                commentsFragment.selectedCommentsList = selectedCommentslist;
            }
        });
        rlClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherlayout.setVisibility(View.VISIBLE);
                // A fresh dismissal fragment is created for each opening, so it starts from the
                // copy set below.
                dismisalFragment = new FrgDismisalFragment();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
                transaction.addToBackStack("Dismisal");
                transaction.replace(R.id.otherlayout, dismisalFragment);
                transaction.commit();
                // A copy: Add writes the dismissals picked in the fragment back, Cancel drops them.
                dismisalFragment.selectedDismisalList = new ArrayList<>(selectedDismisallist);
            }
        });
        rlPickUpPoint = findViewById(R.id.rl_pickUpPoint);
        rlPickUpPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherlayout.setVisibility(View.VISIBLE);
                FrgTargetStudentsFragment targetStudent = new FrgTargetStudentsFragment();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
                transaction.addToBackStack("Targetstudent");
                transaction.replace(R.id.otherlayout, targetStudent);
                transaction.commit();
                // A copy, written back by Add. setstudent reads only its first entry.
                targetStudent.selectedStudentList = new ArrayList<>(selectedTargetlist);
            }
        });
        try {
            // Starts the save-button loop last, after every view it reads has been looked up.
            RunnableForSaveCancelBtn();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds listdays from every calendar day between the two MM/dd/yyyy dates, both ends
     * included, then refreshes the day label and dow. Any weekday-button picks are discarded
     * first.
     */
    public void jodatime(String date1, String date2) {
        listdays.clear();
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date rangeStart = myFormat.parse(date1);
            Date rangeEnd = myFormat.parse(date2);
            Log.e("date1.....", "" + rangeStart);
            Log.e("date2.....", "" + rangeEnd);
            // Whole days between the dates, truncated. For a Monday start and a Wednesday end this
            // is 2, so the loop below runs 3 times and yields ["2","3","4"], "Mon,Tue,Wed" and dow
            // 7. Seven or more days give all weekdays and dow 127. An end before the start gives a
            // negative count, so the loop never runs, the label becomes "" and dow becomes 0.
            int days = Integer.parseInt(String.valueOf((rangeEnd.getTime() - rangeStart.getTime()) / (1000 * 60 * 60 * 24)));
            Log.e("days1", "" + days);
            Calendar c = Calendar.getInstance();
            Date startDate = rangeStart;
            Log.e("startDate", "" + startDate);
            //adding days by one in rangeStart and if its equal to rangeEnd then end
            for (int i = 0; i <= days; i++) {
                c.setTime(startDate);
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                Log.e("dayOfWeek", "" + dayOfWeek);
                // The contains check keeps each weekday once, even when the range covers several
                // weeks.
                if (!listdays.contains(String.valueOf(dayOfWeek)))
                    listdays.add(String.valueOf(dayOfWeek));
                Log.e("listdays", "" + listdays);
                long addOneDay = DateUtils.DAY_IN_MILLIS;
                // Steps forward by a fixed 24 hours of milliseconds rather than by a calendar day.
                startDate = new Date(startDate.getTime() + addOneDay);
                Log.e("startDate.....", "" + startDate);
            }
            weekDaysStr = "";
            for (int j = 0; j < listdays.size(); j++) {
                Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
                if (j == 0) {
                    weekDaysStr = getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                } else {
                    weekDaysStr = weekDaysStr + "," + getWeekDayNameFromDayofWeekId(Integer.parseInt(listdays.get(j)));
                }
            }
            Log.e("weekDaysStr", "" + weekDaysStr);
            tvDayOfWeeeks.setText(weekDaysStr);
            getDayOfWeek();
        } catch (ParseException e) {
            // On a parse failure listdays has already been cleared, but the label and dow keep
            // their previous values.
            e.printStackTrace();
        }
    }

    /**
     * Callback for the one-time start picker. It stores the pick in the shared date fields and
     * rejects a day earlier in the current month. Otherwise it writes a zero-padded MM/dd/yyyy
     * label and recomputes the weekdays for the new range.
     */
    class setStartDateOneTime implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Calendar calendar1 = Calendar.getInstance();
            int year1 = calendar1.get(Calendar.YEAR);
            yeartoday = mYear;
            month = mMonth + 1;
            today = mDay;
            // validatePastDate1 rejects only days before today within the current month and year,
            // and then resets the start label to today; the range recompute is skipped in that
            // case.
            if (!validatePastDate1(getApplicationContext(), today, month, yeartoday)) {
                String monthString;
                String dayString;
                // Zero padding keeps the label in MM/dd form, so month 3 and day 7 become "03/07".
                if (month < 10) {
                    monthString = "0" + month;
                } else {
                    monthString = String.valueOf(month);
                }
                if (today < 10) {
                    dayString = "0" + today;
                } else {
                    dayString = String.valueOf(today);
                }
                tvStartdate.setText(monthString + "/" + dayString + "/" + yeartoday + " ");
                String date1 = tvStartdate.getText().toString();
                String date2 = tvEnddate.getText().toString();
                jodatime(date1, date2);
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes the touch by returning true and only marks the start date as changed.
            tvStartCheck = true;
            return true;
        }
    }

    /**
     * Callback for the one-time end picker. It follows the same steps as the start callback, with
     * validatePastDate guarding and resetting the end label.
     */
    class setEndDateOneTime implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Calendar calendar1 = Calendar.getInstance();
            int year1 = calendar1.get(Calendar.YEAR);
            yeartoday = mYear;
            month = mMonth + 1;
            today = mDay;
            if (!validatePastDate(getApplicationContext(), today, month, yeartoday)) {
                String monthString;
                String dayString;
                if (month < 10) {
                    monthString = "0" + month;
                } else {
                    monthString = String.valueOf(month);
                }
                if (today < 10) {
                    dayString = "0" + today;
                } else {
                    dayString = String.valueOf(today);
                }
                tvEnddate.setText(monthString + "/" + dayString + "/" + yeartoday + " ");
                String date1 = tvStartdate.getText().toString();
                String date2 = tvEnddate.getText().toString();
                // The range recompute uses both current labels, so picking an end before the start
                // leaves an empty weekday label.
                jodatime(date1, date2);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            tvEndCheck = true;
            return true;
        }
    }

    /**
     * Callback for the repeating start picker. It updates only the label, and validatePastDate2
     * resets tvRsStartDate to today when the picked day has already passed this month.
     */
    class setStartDateRepeating implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Calendar calendar1 = Calendar.getInstance();
            int year1 = calendar1.get(Calendar.YEAR);
            yeartoday = mYear;
            month = mMonth + 1;
            today = mDay;
            if (!validatePastDate2(getApplicationContext(), today, month, yeartoday)) {
                String monthString;
                String dayString;
                if (month < 10) {
                    monthString = "0" + month;
                } else {
                    monthString = String.valueOf(month);
                }
                if (today < 10) {
                    dayString = "0" + today;
                } else {
                    dayString = String.valueOf(today);
                }
                tvRsStartDate.setText(monthString + "/" + dayString + "/" + yeartoday + " ");
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            tvRStartCheck = true;
            return true;
        }
    }

    /**
     * Callback for the repeating end picker. A rejected past day leaves tvRsEndDate unchanged, and
     * the weekday list is not recomputed.
     */
    class setEndDateRepeating implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Calendar calendar1 = Calendar.getInstance();
            int year1 = calendar1.get(Calendar.YEAR);
            yeartoday = mYear;
            month = mMonth + 1;
            today = mDay;
            if (!validatePastDate1(getApplicationContext(), today, month, yeartoday)) {
                String monthString;
                String dayString;
                if (month < 10) {
                    monthString = "0" + month;
                } else {
                    monthString = String.valueOf(month);
                }
                if (today < 10) {
                    dayString = "0" + today;
                } else {
                    dayString = String.valueOf(today);
                }
                tvRsEndDate.setText(monthString + "/" + dayString + "/" + yeartoday + " ");
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            tvREndCheck = true;
            return true;
        }
    }

    /**
     * Sums the mask bit of each entry in listdays and stores the result in the dow field, which
     * the local of the same name shadows until the last step. Each weekday has its own bit, so the
     * sum of distinct days equals their bitwise OR: ["1","7"] gives 64 + 32 = 96.
     */
    public void getDayOfWeek() {
        int dow = 0;
        for (int j = 0; j < listdays.size(); j++) {
            Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(j)));
            dow += getDayOfWeekIdFromDate(Integer.parseInt(listdays.get(j)));
        }
        Log.e("weekDaysStr", "" + dow);
        this.dow = dow;
        Log.e("dowaaaaaaaaaaaaaaaaa", "" + this.dow);
    }

    /**
     * Turns a Calendar.DAY_OF_WEEK id into a three-letter label; an id outside 1-7 yields "".
     */
    public String getWeekDayNameFromDayofWeekId(int weekOfday) {
        String dayString = "";
        switch (weekOfday) {
            case Calendar.SUNDAY:
                dayString = "Sun";
                break;
            case Calendar.MONDAY:
                dayString = "Mon";
                break;
            case Calendar.TUESDAY:
                dayString = "Tue";
                break;
            case Calendar.WEDNESDAY:
                dayString = "Wed";
                break;
            case Calendar.THURSDAY:
                dayString = "Thu";
                break;
            case Calendar.FRIDAY:
                dayString = "Fri";
                break;
            case Calendar.SATURDAY:
                dayString = "Sat";
                break;
        }
        return dayString;
    }

    // Maps Calendar.DAY_OF_WEEK to the bit used in the "dow" mask (Mon = 1 ... Sun = 64)
    public int getDayOfWeekIdFromDate(int weekOfday) {
        // An id outside the seven Calendar constants adds 0 to the mask.
        int dow2 = 0;
        switch (weekOfday) {
            case Calendar.SUNDAY:
                dow2 = 64;
                break;
            case Calendar.MONDAY:
                dow2 = 1;
                break;
            case Calendar.TUESDAY:
                dow2 = 2;
                break;
            case Calendar.WEDNESDAY:
                dow2 = 4;
                break;
            case Calendar.THURSDAY:
                dow2 = 8;
                break;
            case Calendar.FRIDAY:
                dow2 = 16;
                break;
            case Calendar.SATURDAY:
                dow2 = 32;
                break;
        }
        return dow2;
    }

    /**
     * Sets the comment label unless given null, in which case the current text stays.
     */
    public void setcomment(String comment) {
        if (comment != null) {
            tvComment.setText(comment);
        }
    }

    /**
     * Rebuilds the dismissal label from selectedDismisallist, comma-joining the names and cutting
     * at 30 characters as onCreate does. An empty list runs the loop zero times, so the label
     * shows whatever dismisalname held before. The new label text also triggers the text watcher
     * that marks dismissals as changed.
     */
    public void setUpdateddismisalStr() throws JSONException {


        for (int i = 0; i < selectedDismisallist.size(); i++) {
            JSONObject item = selectedDismisallist.get(i);
            if (i == 0) {
                dismisalname = item.getString("name");
            } else {
                dismisalname = dismisalname + "," + item.getString("name");
            }

        }
        if (dismisalname.length() > 30) {
            DismisaclCutName = dismisalname.substring(0, 30) + "…";
            tvClassName.setText(DismisaclCutName);
        } else {
            tvClassName.setText(dismisalname);
        }
    }

    /**
     * Sets the comment label exactly as given; unlike setcomment, it does not skip null.
     */
    public void setComments(String comment) throws JSONException {
        tvComment.setText(comment);
    }

    /**
     * Carpool version of the same rebuild. It keeps the full text in carpoolNames and the cut text
     * in carpoolCutName; an empty list leaves the previous names in place.
     */
    public void setUpdatedCarpoolStr() throws JSONException {
        for (int i = 0; i < selectedCarpoollist.size(); i++) {
            JSONObject item = selectedCarpoollist.get(i);
            if (i == 0) {
                carpoolNames = item.getString("name");
            } else {
                carpoolNames = carpoolNames + "," + item.getString("name");
            }
        }
        if (carpoolNames.length() > 30) {
            carpoolCutName = carpoolNames.substring(0, 30) + "…";
            tvCarpool.setText(carpoolCutName);
        } else {
            tvCarpool.setText(carpoolNames);
        }
    }

    /**
     * Shows only the first target's name, or "n/a" when the list is empty. Later entries are
     * looped over but have no effect.
     */
    public void setstudent() throws JSONException {
        Log.e("selectedtargetlist", "" + selectedTargetlist);
        String targetname = "n/a";
        for (int i = 0; i < selectedTargetlist.size(); i++) {
            JSONObject item = selectedTargetlist.get(i);
            if (i == 0) {
                targetname = item.getString("name");
            }
        }
        tvPickupPoint.setText(targetname);
    }

    /**
     * Shown by every request's error handler for server and timeout errors; OK only closes it.
     */
    public void serverNotAccessible() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ActEditScheduleActivity.this);
        alert.setTitle("Oops!!!"); //Set Alert dialog title here
        alert.setView(R.layout.dialog_unable_internet_connection);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Sends the one-time schedule to the add endpoint for a new schedule, or to the update
     * endpoint otherwise. The body is {session_key, schedules:[schedule]}. The schedule holds
     * sched_ident, order_ident, comments, store, targets, dismissals, carpools and dates with
     * start, end and dow.
     */
    public void addScheduleOneTime() {
        String URLs = "";
        HashMap<String, String> params = new HashMap<String, String>();
        // The progress dialog cannot be cancelled, so every exit path below dismisses it: the
        // catch block, the success handler and the error handler.
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        if (isNewSchedule == true) {
            URLs = "https://www.pickup-service.example/app/schedules/add";
        } else {
            URLs = "https://www.pickup-service.example/app/schedules/update";
        }
        JSONObject json = new JSONObject();
        try {
            // session_key comes from the "sessionkey" extra; if that extra was absent the value is
            // null, and org.json then leaves the key out.
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            schedule.put("order_ident", order_ident);
            schedule.put("comments", tvComment.getText().toString());
            JSONObject store = new JSONObject();
            sessionManager = new SessionManager(getApplicationContext());
            // The store keys are read from SessionManager at send time. They replace the extras
            // read in onCreate and are also what the success handler passes back.
            HashMap<String, String> user = sessionManager.getIntKey();
            store_int = user.get("intkey");
            HashMap<String, String> user1 = sessionManager.key();
            store_id = user1.get("key");// id key
            store.put("int_key", store_int);
            store.put("id_key", store_id);
            JSONArray jsa1 = new JSONArray();
            // The schedule object goes into the array before its remaining fields are set.
            // JSONArray keeps the reference, so the later puts still appear in the body that is
            // sent.
            jsa1.put(schedule);
            JSONArray jsa2 = new JSONArray();
            // Only the two keys are sent for each target; the display name stays local.
            for (int i = 0; i < selectedTargetlist.size(); i++) {
                JSONObject jsoD3 = new JSONObject();
                jsoD3.put("int_key", selectedTargetlist.get(i).getString("int_key"));
                jsoD3.put("id_key", selectedTargetlist.get(i).getString("id_key"));
                jsa2.put(jsoD3);
            }
            JSONArray jsaD4 = new JSONArray();
            for (int i = 0; i < selectedDismisallist.size(); i++) {
                JSONObject jsoD4 = new JSONObject();
                jsoD4.put("int_key", selectedDismisallist.get(i).getString("int_key"));
                jsoD4.put("id_key", selectedDismisallist.get(i).getString("id_key"));
                jsaD4.put(jsoD4);
            }
            // jsaD5for carpool
            JSONArray jsaD5 = new JSONArray();
            for (int i = 0; i < selectedCarpoollist.size(); i++) {
                JSONObject jsoD5 = new JSONObject();
                jsoD5.put("int_key", selectedCarpoollist.get(i).getString("int_key"));
                jsoD5.put("id_key", selectedCarpoollist.get(i).getString("id_key"));
                jsaD5.put(jsoD5);
            }
            Log.e("dismissals", "" + jsaD4);
            Log.e("carpoollist", "" + jsaD5);
            JSONObject dates = new JSONObject();
            // Dates go out as yyyyMMdd ints taken from the one-time labels. An unparsable label
            // throws and aborts the send in the catch below.
            dates.put("start", getDateForSave(tvStartdate.getText().toString()));
            dates.put("end", getDateForSave(tvEnddate.getText().toString()));
            // dow reflects the last getDayOfWeek call, whether that came from a weekday button, a
            // date pick or a radio switch.
            dates.put("dow", dow);// int value of seclted day
            JSONArray jsa7 = new JSONArray();
            jsa7.put(jsa7);
            schedule.put("store", store);
            schedule.put("targets", jsa2);
            schedule.put("dismissals", jsaD4);
            schedule.put("carpools", jsaD5);
            schedule.put("dates", dates);
            json.put("schedules", jsa1);
            Log.w("jsaonarray", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }
        // On success the screen returns to the schedule list and finishes. Only ServerError and
        // TimeoutError show the alert; any other VolleyError just closes the progress dialog.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                try {
                    Log.e("Response", ">" + response);
                    Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                    intent.putExtra("id_key", store_id);
                    intent.putExtra("session", sessionkey);
                    intent.putExtra("here", String.valueOf(here));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        // Requests go through the request queue owned by the client singleton.
        client.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Repeating schedule with no end. The body is the same as the one-time request, but start
     * comes from the repeating start label and end is sent as an empty string.
     */
    public void addScheduleRepeatingwithEndDate() {
        String URLs = "";
        HashMap<String, String> params = new HashMap<String, String>();
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        if (isNewSchedule == true) {
            URLs = "https://www.pickup-service.example/app/schedules/add";
        } else {
            URLs = "https://www.pickup-service.example/app/schedules/update";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            schedule.put("order_ident", order_ident);
            schedule.put("comments", tvComment.getText().toString());
            JSONObject store = new JSONObject();
            sessionManager = new SessionManager(getApplicationContext());
            HashMap<String, String> user = sessionManager.getIntKey();
            store_int = user.get("intkey");
            HashMap<String, String> user1 = sessionManager.key();
            store_id = user1.get("key");// id key
            store.put("int_key", store_int);
            store.put("id_key", store_id);
            JSONArray jsa1 = new JSONArray();
            jsa1.put(schedule);
            JSONArray jsa2 = new JSONArray();
            for (int i = 0; i < selectedTargetlist.size(); i++) {
                JSONObject jsoD3 = new JSONObject();
                jsoD3.put("int_key", selectedTargetlist.get(i).getString("int_key"));
                jsoD3.put("id_key", selectedTargetlist.get(i).getString("id_key"));
                jsa2.put(jsoD3);
            }
            JSONArray jsaD4 = new JSONArray();
            for (int i = 0; i < selectedDismisallist.size(); i++) {
                JSONObject jsoD4 = new JSONObject();
                jsoD4.put("int_key", selectedDismisallist.get(i).getString("int_key"));
                jsoD4.put("id_key", selectedDismisallist.get(i).getString("id_key"));
                jsaD4.put(jsoD4);
            }
            // jsaD5for carpool
            JSONArray jsaD5 = new JSONArray();
            for (int i = 0; i < selectedCarpoollist.size(); i++) {
                JSONObject jsoD5 = new JSONObject();
                jsoD5.put("int_key", selectedCarpoollist.get(i).getString("int_key"));
                jsoD5.put("id_key", selectedCarpoollist.get(i).getString("id_key"));
                jsaD5.put(jsoD5);
            }
            Log.e("dismissals", "" + jsaD4);
            Log.e("carpoollist", "" + jsaD5);
            JSONObject dates = new JSONObject();
            dates.put("start", getDateForSave(tvRsStartDate.getText().toString()));
            dates.put("end", "");
            dates.put("dow", dow);// int value of seclted day
            JSONArray jsa7 = new JSONArray();
            jsa7.put(jsa7);
            schedule.put("store", store);
            schedule.put("targets", jsa2);
            schedule.put("dismissals", jsaD4);
            schedule.put("carpools", jsaD5);
            schedule.put("dates", dates);
            json.put("schedules", jsa1);
            Log.e("JSON BODY:", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                try {
                    Log.e("Response", ">" + response);
                    // here is set to "100" before returning, so the list screen receives that
                    // value; after a one-time save it arrives as "null".
                    here = "100";
                    Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                    intent.putExtra("id_key", store_id);
                    intent.putExtra("session", sessionkey);
                    intent.putExtra("here", String.valueOf(here));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        client.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Repeating schedule that sends both repeating dates; otherwise the body matches the other add
     * methods.
     */
    public void addScheduleRepeating() {
        String URLs = "";
        HashMap<String, String> params = new HashMap<String, String>();
        Log.e("addSchedule2 comments", "" + comment.toString());
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        if (isNewSchedule == true) {
            URLs = "https://www.pickup-service.example/app/schedules/add";
        } else {
            URLs = "https://www.pickup-service.example/app/schedules/update";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            schedule.put("order_ident", order_ident);
            schedule.put("comments", tvComment.getText().toString());
            JSONObject store = new JSONObject();
            sessionManager = new SessionManager(getApplicationContext());
            HashMap<String, String> user = sessionManager.getIntKey();
            store_int = user.get("intkey");
            HashMap<String, String> user1 = sessionManager.key();
            store_id = user1.get("key");// id key
            store.put("int_key", store_int);
            store.put("id_key", store_id);
            JSONArray jsa1 = new JSONArray();
            jsa1.put(schedule);
            JSONArray jsa2 = new JSONArray();
            for (int i = 0; i < selectedTargetlist.size(); i++) {
                JSONObject jsoD3 = new JSONObject();
                jsoD3.put("int_key", selectedTargetlist.get(i).getString("int_key"));
                jsoD3.put("id_key", selectedTargetlist.get(i).getString("id_key"));
                jsa2.put(jsoD3);
            }
            JSONArray jsaD4 = new JSONArray();
            for (int i = 0; i < selectedDismisallist.size(); i++) {
                JSONObject jsoD4 = new JSONObject();
                jsoD4.put("int_key", selectedDismisallist.get(i).getString("int_key"));
                jsoD4.put("id_key", selectedDismisallist.get(i).getString("id_key"));
                jsaD4.put(jsoD4);
            }
            // jsaD5for carpool
            JSONArray jsaD5 = new JSONArray();
            for (int i = 0; i < selectedCarpoollist.size(); i++) {
                JSONObject jsoD5 = new JSONObject();
                jsoD5.put("int_key", selectedCarpoollist.get(i).getString("int_key"));
                jsoD5.put("id_key", selectedCarpoollist.get(i).getString("id_key"));
                jsaD5.put(jsoD5);
            }
            Log.e("dismissals", "" + jsaD4);
            Log.e("carpoollist", "" + jsaD5);
            JSONObject dates = new JSONObject();
            dates.put("start", getDateForSave(tvRsStartDate.getText().toString()));
            // The Save handler has already checked that this label is not empty, so the parse
            // normally succeeds.
            dates.put("end", getDateForSave(tvRsEndDate.getText().toString()));
            dates.put("dow", dow);// int value of seclted day
            JSONArray jsa7 = new JSONArray();
            jsa7.put(jsa7);
            schedule.put("store", store);
            schedule.put("targets", jsa2);
            schedule.put("dismissals", jsaD4);
            schedule.put("carpools", jsaD5);
            schedule.put("dates", dates);
            json.put("schedules", jsa1);
            Log.w("jsaonarray", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                try {
                    Log.e("Response", ">" + response);
                    // This success path sends no "here" extra at all.
                    Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                    intent.putExtra("id_key", store_id);
                    intent.putExtra("session", sessionkey);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        client.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Switches between the one-time and repeating layouts. Going one-time recomputes the weekdays
     * from the one-time date range. Going repeating clears listdays, the day label and dow, ticks
     * the no-end box and locks the end label, so the user must pick weekdays with the buttons.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.one_time_schedule:
                // Unchecks the other button, which keeps the pair exclusive.
                repeat.setChecked(!checked);
                findViewById(R.id.layone).setVisibility(View.VISIBLE);
                findViewById(R.id.layrepeat).setVisibility(View.GONE);
                listdays.clear();
                jodatime(tvStartdate.getText().toString(), tvEnddate.getText().toString());
                break;
            case R.id.repeating_schedule:
                onetime.setChecked(!checked);
                listdays.clear();
                tvDayOfWeeeks.setText("");
                dow = 0;
                // INVISIBLE, not GONE, so the one-time layout keeps its space reserved.
                findViewById(R.id.layone).setVisibility(View.INVISIBLE);
                findViewById(R.id.layrepeat).setVisibility(View.VISIBLE);
                repeatEndDateCheck.setChecked(true);
                tvRsEndDate.setEnabled(false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts. setChecked(false) on its partner fires this listener
        // again with isChecked false, which is ignored. setChecked(true) on a button that is
        // already checked fires nothing, so these calls do not loop.
        if (isChecked) {
            if (buttonView.getId() == R.id.one_time_schedule) {
                onetime.setChecked(true);
                repeat.setChecked(false);
                onRadioButtonClicked(buttonView);
            }
            if (buttonView.getId() == R.id.repeating_schedule) {
                repeat.setChecked(true);
                onetime.setChecked(false);
                onRadioButtonClicked(buttonView);
            }
        }
    }

    /**
     * Treats a pick as past only when it falls in the current year and month and its day is before
     * today. With today the 15th, the 10th of this month is rejected, while the 10th of last month
     * passes. On rejection tvStartdate is reset to today without zero padding, such as "3/5/"
     * followed by the year.
     */
    public boolean validatePastDate1(Context context, int pickedDay, int pickedMonth, int pickedYear) {
        boolean isOldDate = false;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDate = calendar.get(Calendar.DATE);
        if ((currentDate > pickedDay) && (pickedYear == currentYear) && (pickedMonth == currentMonth)) {
            isOldDate = true;
            tvStartdate.setText(currentMonth + "/" + currentDate + "/" + currentYear + " ");
        }
        return isOldDate;
    }

    /**
     * Same check, but it resets tvRsStartDate instead.
     */
    public boolean validatePastDate2(Context context, int pickedDay, int pickedMonth, int pickedYear) {
        boolean isOldDate = false;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDate = calendar.get(Calendar.DATE);
        if ((currentDate > pickedDay) && (pickedYear == currentYear) && (pickedMonth == currentMonth)) {
            isOldDate = true;
            tvRsStartDate.setText(currentMonth + "/" + currentDate + "/" + currentYear + " ");
        }
        return isOldDate;
    }

    /**
     * Same check, but it resets tvEnddate instead.
     */
    public boolean validatePastDate(Context context, int pickedDay, int pickedMonth, int pickedYear) {
        boolean isOldDate = false;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDate = calendar.get(Calendar.DATE);
        if ((currentDate > pickedDay) && (pickedYear == currentYear) && (pickedMonth == currentMonth)) {
            isOldDate = true;
            tvEnddate.setText(currentMonth + "/" + currentDate + "/" + currentYear + " ");
        }
        return isOldDate;
    }

    /**
     * Deletes the whole schedule. The start date is taken from the repeating or the one-time label
     * according to the current mode, and end_date is sent as JSON null.
     */
    public void deleteentireschdule() {
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        String URLs = "https://www.pickup-service.example/app/schedules/delete";
        JSONObject json = new JSONObject();
        try {
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            // This start date is read from the label on screen, which edit mode initialises from
            // the saved date passed in.
            if (repeat.isChecked() == true) {
                schedule.put("start_date", getDateForSave(tvRsStartDate.getText().toString()));
            } else {
                schedule.put("start_date", getDateForSave(tvStartdate.getText().toString()));
            }
            // JSONObject.NULL writes a literal null into the body; putting a plain Java null would
            // remove the key instead.
            schedule.put("end_date", JSONObject.NULL);
            JSONArray jsa1 = new JSONArray();
            jsa1.put(schedule);
            json.put("schedules", jsa1);
            Log.w("deleteentire jsaonarray", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                intent.putExtra("id_key", store_id);
                intent.putExtra("session", sessionkey);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Deletes the repeating schedule from its start date onward, with end_date sent as JSON null;
     * the body is built the same way as in deleteentireschdule.
     */
    public void deleteRepeatingScheduleStartDate() {
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        String URLs = "https://www.pickup-service.example/app/schedules/delete";
        JSONObject json = new JSONObject();
        try {
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            schedule.put("start_date", getDateForSave(tvRsStartDate.getText().toString()));
            schedule.put("end_date", JSONObject.NULL);
            JSONArray jsa1 = new JSONArray();
            jsa1.put(schedule);
            json.put("schedules", jsa1);
            Log.w("jsaonarray", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                here = "100";
                Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                intent.putExtra("id_key", store_id);
                intent.putExtra("session", sessionkey);
                intent.putExtra("here", String.valueOf(here));
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Deletes a bounded repeating span by sending both repeating labels as yyyyMMdd ints.
     */
    public void deleteRepeatingSchedule() {
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        String URLs = "https://www.pickup-service.example/app/schedules/delete";
        JSONObject json = new JSONObject();
        try {
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            schedule.put("start_date", getDateForSave(tvRsStartDate.getText().toString()));
            // Both labels must parse. A blank end label, which the dialog checks for first, would
            // throw here and abort the request.
            schedule.put("end_date", getDateForSave(tvRsEndDate.getText().toString()));
            JSONArray jsa1 = new JSONArray();
            jsa1.put(schedule);
            json.put("schedules", jsa1);
            Log.w("jsaonarray", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                here = "100";
                Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                intent.putExtra("id_key", store_id);
                intent.putExtra("session", sessionkey);
                intent.putExtra("here", String.valueOf(here));
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Deletes a one-time schedule using the one-time start and end labels; on success it returns
     * without a "here" extra.
     */
    public void deleteOneTimeSchedule() {
        final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
        String URLs = "https://www.pickup-service.example/app/schedules/delete";
        JSONObject json = new JSONObject();
        try {
            json.put("session_key", sessionkey);
            JSONObject schedule = new JSONObject();
            schedule.put("sched_ident", schde_indent);
            schedule.put("start_date", getDateForSave(tvStartdate.getText().toString()));
            // The one-time labels are filled from onCreate onward, so both normally parse.
            schedule.put("end_date", getDateForSave(tvEnddate.getText().toString()));
            JSONArray jsa1 = new JSONArray();
            jsa1.put(schedule);
            json.put("schedules", jsa1);
            Log.w("jsaonarray", "" + json);
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLs, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                loading.dismiss();
                Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                intent.putExtra("id_key", store_id);
                intent.putExtra("session", sessionkey);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Raw "dismissals" array from the schedule JSON, kept after onCreate copies its items into
     * selectedDismisallist.
     */
    JSONArray dismissalsList;

    // Converts "MM/dd/yyyy" into an int of the form yyyyMMdd
    private static int getDateForSave(String unformattedDate) throws ParseException {
        // Parses the label, takes the year from the Calendar and the month and day as two-digit
        // strings, then concatenates them, so month 3, day 7 give the year followed by "0307".
        // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year. A
        // four-digit year keeps the result at most 99991231, well inside int range.
        Calendar cal = Calendar.getInstance();
        final String OLD_FORMAT = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date date = sdf.parse(unformattedDate);
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        Date m = new Date();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String currentMonth = monthFormat.format(date);
        String currentdate = dayFormat.format(date);
        String OutDate = year + currentMonth + currentdate;
        int val = Integer.parseInt(OutDate);
        Log.e("timeforsubmitdate", "" + val);
        return val;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the save button check, which otherwise goes on every 300 ms after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the top overlay off the back stack, or finishes the activity when no entry is
        // left.
        super.onBackPressed();
        // Hides the overlay container and makes both buttons clickable again after an overlay
        // closes.
        otherlayout.setVisibility(View.GONE);
        btnSaveData.setClickable(true);
        btnCancel.setClickable(true);
    }

    // Polls every 300 ms and shows the save button only when something differs from the loaded schedule
    public void RunnableForSaveCancelBtn() throws JSONException {
        try {
            // Created on the main thread, so the loop runs there and may touch views. The first
            // check runs 2000 ms after onCreate, and later checks follow every 300 ms.
            handler = new Handler();
            final Runnable r = new Runnable() {
                // The two text watchers below are added on the first run only.
                boolean watching;

                @Override
                public void run() {
                    try {
                        if (!watching) {
                            watching = true;
                            // Any setText on the class label, such as one from
                            // setUpdateddismisalStr, marks the dismissals as changed.
                            tvClassName.addTextChangedListener(new TextWatcher() {

                                public void afterTextChanged(Editable s) {
                                }

                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                    DismisalCheck = true;
                                }
                            });

                            // Same marker for the carpool label, which setUpdatedCarpoolStr sets.
                            tvCarpool.addTextChangedListener(new TextWatcher() {

                                public void afterTextChanged(Editable s) {
                                }

                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                    CarpoolCheck = true;
                                }
                            });
                        }
                        // The button is hidden only when no marker is set, the class label equals
                        // the full or the cut dismissal name, and the comment, school and pickup
                        // labels equal the loaded schedule values. The && chain stops at the first
                        // false part, so scheduleJson is read only when every earlier part holds.
                        if (!tvStartCheck && !tvEndCheck && !tvRStartCheck && !tvREndCheck && !checkRepeatingTime && !checkOneTime && !DismisalCheck && !CarpoolCheck && (tvClassName.getText().toString().equals(dismisalNameExtra) || tvClassName.getText().toString().equals(dismisalname)) && tvComment.getText().toString().equals(scheduleJson.getString("comments")) && tvSchoolName.getText().toString().equals(scheduleJson.getString("store_name")) && tvPickupPoint.getText().toString().equals(scheduleJson.getString("target_name")))
                        {
                            // Hidden and made unclickable, so an unchanged schedule cannot be
                            // resent.
                            btnSaveData.setClickable(false);
                            btnSaveData.setVisibility(View.GONE);

                        }
                        else {
                            // Any difference shows a clickable red SAVE button.
                            btnSaveData.setVisibility(View.VISIBLE);
                            btnSaveData.setClickable(true);
                            btnSaveData.setText("SAVE");
                            btnSaveData.setTextColor(Color.RED);

                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // Re-posted after the catch, so an exception in one check does not stop the
                    // loop.
                    handler.postDelayed(this, 300);
                }
            };
            // Only this first post is delayed 2000 ms; each run then schedules the next one
            // itself.
            handler.postDelayed(r, 2000);
        } catch (Exception e) {
        }
    }

}
