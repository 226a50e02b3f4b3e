/*
 * Builds a new schedule for a store and posts it as JSON with Volley. The user picks one-time or
 * repeating mode with two radio buttons. One-time mode gets its weekdays from the start and end
 * date labels through jodatime, and repeating mode gets them from seven toggle buttons. Both paths
 * keep listdays and recompute dow through getDow. Date pickers write per-label year, month and day
 * ints, which the add methods turn into yyyyMMdd numbers, and add_data chooses among the three add
 * methods by mode and end-date box. Carpool, comment, dismissal and target-student panels are
 * fragments shown in otherlayout on the back stack, and a successful post returns to
 * ActSchedularActivity.
 */
package com.galsalin.zoomx;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Activity.ActSchedularActivity;
import com.galsalin.zoomx.Fragments.FrgCarpoolFragment;
import com.galsalin.zoomx.Fragments.FrgCommentAddFragment;
import com.galsalin.zoomx.Fragments.FrgDismisalAddFragment;
import com.galsalin.zoomx.Fragments.FrgTargetStudentsFragment;
import com.galsalin.zoomx.Utilities.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all form state in fields shared by the click handlers, the picker listeners and the three
 * add methods. It is also the checked-change listener for the two mode radio buttons, which keeps
 * them mutually exclusive.
 */
public class New_schedule extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	CheckBox endDateCheckBox;
	/**
	 * datetime and datetime1 are the one-time labels whose dates addSchedule sends as start and
	 * end, and datetime2 and datetime3 are the repeating ones. dayiofweeeks shows the comma-joined
	 * weekday names and is also the non-empty check that add_data applies before posting.
	 */
	TextView datetime, datetime1, datetime2, datetime3, dismis, comment, dayiofweeeks, carpoolsettext, add_data, student, carpool, cancel, sitecheck;
	String day_digit, day_d, dat, carpoolvalue, target_int_key, target_id_key, disimsal_int_key, carpool_list_id_key, carpoollist_int, approching, here, store_id, sessionkey, store_int, sites;
	public String dismisal_id_key;
	/**
	 * Sent as the schedule's "comments" by all three add methods. It is public and no method here
	 * assigns it.
	 */
	public String co;
	RelativeLayout calender, commentsss, dismisalview, calenderid, carpoolisting;
	Date currentDate, d1, d2, select, currnt, selectedDate;
	int day1, day2;
	/**
	 * Date parts per label, with 0-based months as Calendar gives them: yeartoday/month/today for
	 * datetime, getYeartoday1/monthofday/today1 for datetime1, and the datetime2 and datetime3
	 * groups for the repeating labels. onCreate seeds every group except datetime3 with today.
	 */
	int yeartoday, month, month1, month2, today, datetime3year, datetime3month, datetime3today, datetime2year, datetime2month, datetime2today, today1, getYeartoday1, monthofday;
	DatePicker datePicker, datePicke2;
	DatePickerDialog datePickerDialog, datePickerDialog1, datePickerDialog3, datePickerDialog4;
	Button sunday, monday, tuesday, wednesday, thursday, friday, saturday;
	/**
	 * Joda dates take 1-based months, so the Calendar month gets +1 wherever these are built.
	 */
	DateTime start, end;
	FrameLayout otherlayout;
	boolean flagdate = false;
	boolean falgdates = false;
	String selectedMonth, selectedYear, SelectedDate;
	SessionManager sessionManager;
	boolean isPressed = false;
	RadioButton repeat, onetime;
	ArrayList<JSONObject> carpoollist = new ArrayList<JSONObject>();
	Calendar ca1, cal, cal2, newdate1, cal21, newDate;
	/**
	 * One flag per weekday button, 0 for not selected and 1 for selected. Each tap flips the flag,
	 * and its old value decides whether the day is added to listdays or removed from it.
	 */
	int flag = 0, flag_mon = 0, flag_tue = 0, flag_wed = 0, flag_th = 0, flag_fr = 0, flag_sat = 0, flag_sun = 0;
	public ArrayList<String> dismisal_int;
	FrgCarpoolFragment ct;
	JSONObject j1;
	/**
	 * Entries are JSON objects that setUpdatedCarpoolStr reads for a "name" string.
	 */
	ArrayList<JSONObject> selectedCarpoollist = new ArrayList<JSONObject>();
	ArrayList<JSONObject> selectedDismisallist = new ArrayList<JSONObject>();
	/**
	 * Handed by reference to each new FrgTargetStudentsFragment, so the fragment and this screen
	 * share one list.
	 */
	ArrayList<JSONObject> selectedTargetlist = new ArrayList<JSONObject>();
	ArrayList<JSONObject> selectedCommentslist = new ArrayList<JSONObject>();
	ArrayList<String> arrayList;
	boolean dayflag = false;
	int count = 0;
	/**
	 * Bit sum of the selected weekdays (Mon=1, Tue=2, Wed=4, Thu=8, Fri=16, Sat=32, Sun=64), sent
	 * as "dow". getDow recomputes it, and entering repeating mode resets it to 0.
	 */
	int dow;
	ArrayList<String> days = new ArrayList<String>();
	/**
	 * Selected weekdays as strings of Calendar day numbers, from "1" for Sunday to "7" for
	 * Saturday, kept in the order they were added. That order sets the order of names in the
	 * weekday label.
	 */
	ArrayList<String> listdays;
	String text = "";
	FrgCarpoolFragment mybase;
	@Override
	public void onBackPressed() {
		// super pops the top panel fragment when the back stack has one, and finishes the activity
		// when it has none. The container is hidden in either case.
		super.onBackPressed();
		otherlayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addschedule_main);
		getSupportActionBar().setCustomView(R.layout.newscedule_actionbar);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		mybase = new FrgCarpoolFragment();
		// These extras are sent back to ActSchedularActivity on cancel and after a successful
		// post. sessionkey also goes into every request body as session_key.
		sessionkey = getIntent().getStringExtra("sessionkey");
		repeat = findViewById(R.id.repeating_schedule);
		sitecheck = findViewById(R.id.sitecheck);
		onetime = findViewById(R.id.one_time_schedule);
		listdays = new ArrayList<String>();
		sessionManager = new SessionManager(getApplicationContext());
		/*Imp  Variable used for keep "which view open previous and again open on onBackPressed".*/
		here = getIntent().getStringExtra("here");
		approching = getIntent().getStringExtra("appraching");
		cancel = findViewById(R.id.tex);
		getIntent().getStringExtra("jasonobject");
		// Returns to the scheduler screen with the same extras the success path sends, then
		// finishes this screen without posting anything.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ActSchedularActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("id_key", store_id);
				i.putExtra("session", sessionkey);
				i.putExtra("here", String.valueOf(here));
				i.putExtra("appraching", String.valueOf(approching));
				startActivity(i);
				finish();
			}
		});
		carpoolsettext = findViewById(R.id.carpoolche);
		add_data = findViewById(R.id.add_data);
		
		// Because the activity is the listener, onCheckedChanged runs for both buttons and
		// switches the form layout.
		repeat.setOnCheckedChangeListener(this);
		onetime.setOnCheckedChangeListener(this);
		comment = findViewById(R.id.comments);
		otherlayout = findViewById(R.id.otherlayout);
		endDateCheckBox = findViewById(R.id.checkBox2);
		datetime = findViewById(R.id.tv_startDate);
		datetime1 = findViewById(R.id.tv_endDate);
		datetime2 = findViewById(R.id.tv_rs_startDate);
		datetime3 = findViewById(R.id.tv_rs_endDate);
		dayiofweeeks = findViewById(R.id.dayiofweeeks);
		monday = findViewById(R.id.mo);
		tuesday = findViewById(R.id.tu);
		wednesday = findViewById(R.id.we);
		thursday = findViewById(R.id.th);
		friday = findViewById(R.id.fr);
		saturday = findViewById(R.id.sa);
		sunday = findViewById(R.id.su);
		// store_int and store_id become the store's int_key and id_key in every request body.
		store_int = getIntent().getStringExtra("store_int");
		store_id = getIntent().getStringExtra("store_id");
		sites = getIntent().getStringExtra("sitename");
		sitecheck.setText(sites);
		// Toggles Monday. A select adds "2" (Calendar.MONDAY) to listdays and a deselect removes
		// it. remove receives a String, so it drops that element rather than an index. The six
		// other day handlers have the same shape, each with its own day number and drawables.
		monday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag_mon == 0) {
					flag_mon = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						monday.setBackground(getResources().getDrawable(R.drawable.mo));
						listdays.add("2");
						Log.e("days", "" + days);
						// This text is replaced by the label rebuilt after the if/else.
						dayiofweeeks.setText(String.valueOf(days));
					}
					
				} else if (flag_mon == 1) {
					flag_mon = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						monday.setBackground(getResources().getDrawable(R.drawable.mo1));
						listdays.remove("2");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
					}
				}
				
				// Rebuilds the label from listdays in insertion order. Tapping Wed and then Mon
				// shows "Wed,Mon", and getDow then sets dow to 4+1=5.
				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				getDow();
			}
		});
		// Tuesday toggle: day "3", which getDow counts as bit 2.
		tuesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag_tue == 0) {
					flag_tue = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						tuesday.setBackground(getResources().getDrawable(R.drawable.tu));
						listdays.add("3");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						dayiofweeeks.setText(String.valueOf(days));
					}
				} else if (flag_tue == 1) {
					flag_tue = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						tuesday.setBackground(getResources().getDrawable(R.drawable.tu1));
						listdays.remove("3");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
					}
				}

				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				
				
				getDow();
			}
		});
		// Wednesday toggle: day "4", bit 4.
		wednesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag_wed == 0) {
					flag_wed = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						wednesday.setBackground(getResources().getDrawable(R.drawable.we));
						listdays.add("4");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						dayiofweeeks.setText(String.valueOf(days));
					}
					
				} else if (flag_wed == 1) {
					flag_wed = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						wednesday.setBackground(getResources().getDrawable(R.drawable.we1));
						listdays.remove("4");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
					}
					
				}
				
				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				
				getDow();
			}
		});
		// Thursday toggle: day "5", bit 8.
		thursday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag_th == 0) {
					flag_th = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						thursday.setBackground(getResources().getDrawable(R.drawable.th));
						listdays.add("5");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						dayiofweeeks.setText(String.valueOf(days));
					}
					
				} else if (flag_th == 1) {
					flag_th = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						thursday.setBackground(getResources().getDrawable(R.drawable.th1));
						listdays.remove("5");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						
					}
					
				}
				
				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				getDow();
			}
		});
		// Friday toggle: day "6", bit 16.
		friday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag_fr == 0) {
					flag_fr = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						friday.setBackground(getResources().getDrawable(R.drawable.fr));
						listdays.add("6");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						dayiofweeeks.setText(String.valueOf(days));
					}
					
				} else if (flag_fr == 1) {
					
					flag_fr = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						friday.setBackground(getResources().getDrawable(R.drawable.fr1));
						listdays.remove("6");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						
					}
					
				}
				
				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				getDow();
			}
		});
		// Saturday toggle: day "7", bit 32.
		saturday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag_sat == 0) {
					flag_sat = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						saturday.setBackground(getResources().getDrawable(R.drawable.sa));
						listdays.add("7");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						dayiofweeeks.setText(String.valueOf(days));
					}
					
				} else if (flag_sat == 1) {
					
					flag_sat = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						saturday.setBackground(getResources().getDrawable(R.drawable.sa1));
						listdays.remove("7");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						
					}
					
				}
				
				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				
				
				getDow();
				
				
			}
		});
		// Sunday toggle: day "1", which maps to the highest bit, 64, although Calendar numbers it
		// first.
		sunday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (flag_sun == 0) {

					flag_sun = 1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						sunday.setBackground(getResources().getDrawable(R.drawable.su));
						listdays.add("1");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						dayiofweeeks.setText(String.valueOf(days));
					}
					
				} else if (flag_sun == 1) {
					
					flag_sun = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						sunday.setBackground(getResources().getDrawable(R.drawable.su1));
						listdays.remove("1");
						dayiofweeeks.setText(String.valueOf(days));
						Log.e("days", "" + days);
						
					}
					
				}
				
				String weekDaysStr = "";
				for (int i = 0; i < listdays.size(); i++) {
					Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
					if (i == 0) {
						weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					} else {
						weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
					}
				}
				Log.e("weekDaysStr", "" + weekDaysStr);
				dayiofweeeks.setText(weekDaysStr);
				getDow();
			}
		});
		// Calendar months are 0-based, which is why the labels and the Joda start below add 1 to
		// month.
		final Calendar calendar = Calendar.getInstance();
		yeartoday = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		today = calendar.get(Calendar.DAY_OF_MONTH);
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		start = new DateTime(yeartoday, month + 1, today, 0, 0, 0);
		// day_digit holds today's weekday as a dow bit (Mon=1 ... Sun=64)
		switch (dayOfWeek) {
			case Calendar.MONDAY:
				dayiofweeeks.setText("Mon");
				day_digit = String.valueOf(1);
				break;
			case Calendar.TUESDAY:
				day_digit = String.valueOf(2);
				dayiofweeeks.setText("Tue");
				break;
			case Calendar.WEDNESDAY:
				dayiofweeeks.setText("Wed");
				day_digit = String.valueOf(4);
				break;
			case Calendar.THURSDAY:
				dayiofweeeks.setText("Thu");
				day_digit = String.valueOf(8);
				break;
			case Calendar.FRIDAY:
				dayiofweeeks.setText("Fri");
				day_digit = String.valueOf(16);
				break;
			case Calendar.SATURDAY:
				dayiofweeeks.setText("sat");
				day_digit = String.valueOf(32);
				break;
			case Calendar.SUNDAY:
				dayiofweeeks.setText("Sun");
				day_digit = String.valueOf(64);
				break;
			
		}
		// Every Calendar weekday has a case above, so day_digit is set before it is parsed. dow
		// therefore starts as today's single bit, for example 8 on a Thursday.
		dow = Integer.parseInt(day_digit);
		/**this for take start and end date for one time **/
		datetime1.setText((month + 1) + "/" + today + "/" + yeartoday + " ");
		datetime.setText((month + 1) + "/" + today + "/" + yeartoday + " ");
		datetime2.setText((month + 1) + "/" + today + "/" + yeartoday + "");
		// Seeding these parts with today lets addSchedule and addSchedule1 send today when the
		// matching picker is never opened.
		getYeartoday1 = yeartoday; monthofday = month; today1 = today;
		datetime2year = yeartoday; datetime2month = month; datetime2today = today;
		/* this for disply current date and selected date up to the selected field */
		datetime1.setOnClickListener(new View.OnClickListener() {
			// The dialog always opens on today rather than on the last pick. mDateSetListener
			// stores the result in the datetime1 parts.
			public void onClick(View v) {
				
				Calendar cal = Calendar.getInstance();
				int yearfordate = cal.get(Calendar.YEAR);
				int getMonthInOneDigit = cal.get(Calendar.MONTH);
				int getDateInOneDigit = cal.get(Calendar.DAY_OF_MONTH);
				currnt = new Date(yearfordate, getMonthInOneDigit, getDateInOneDigit);
				System.out.println("the selected " + getDateInOneDigit);
				datePickerDialog3 = new DatePickerDialog(New_schedule.this, new mDateSetListener(), yearfordate, getMonthInOneDigit,
						getDateInOneDigit);
				datePickerDialog3.setTitle("Choose Start Date ");
				datePickerDialog3.show();
			}
		});
		// Mdat stores the pick in yeartoday/month/today, which addSchedule sends as the start.
		datetime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				int yearfordate = cal.get(Calendar.YEAR);
				int getMonthInOneDigit = cal.get(Calendar.MONTH);
				int getDateInOneDigit = cal.get(Calendar.DAY_OF_MONTH);
				currnt = new Date(yearfordate, getMonthInOneDigit, getDateInOneDigit);
				System.out.println("the selected " + getDateInOneDigit);
				datePickerDialog4 = new DatePickerDialog(New_schedule.this, new Mdat(), yearfordate, getMonthInOneDigit, getDateInOneDigit);
				datePickerDialog4.setTitle("Choose End Date");
				datePickerDialog4.show();
				
			}
		});
		/**It is for repeating schedule layout**/
		datetime2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				int yearfordate = cal.get(Calendar.YEAR);
				int getMonthInOneDigit = cal.get(Calendar.MONTH);
				int getDateInOneDigit = cal.get(Calendar.DAY_OF_MONTH);
				// Mdatdatetime2 is the only writer of the datetime2 parts after onCreate seeds
				// them.
				datePickerDialog = new DatePickerDialog(New_schedule.this, new Mdatdatetime2(), yearfordate, getMonthInOneDigit, getDateInOneDigit);
				datePickerDialog.setTitle("Choose Start Date");
				datePickerDialog.show();
				
			}
		});
		datetime3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				int yearfordate = cal.get(Calendar.YEAR);
				int getMonthInOneDigit = cal.get(Calendar.MONTH);
				int getDateInOneDigit = cal.get(Calendar.DAY_OF_MONTH);
				// Mdatdatetime3 is the only place the datetime3 parts are set, and addSchedule2
				// sends them as end.
				datePickerDialog1 = new DatePickerDialog(New_schedule.this, new Mdatdatetime3(), yearfordate, getMonthInOneDigit, getDateInOneDigit);
				datePickerDialog1.setTitle("Choose End Date");
				datePickerDialog1.show();
			}
		});
		carpoolisting = findViewById(R.id.carpoolisting);
		// Shows the panel container and swaps the carpool fragment into it on the back stack. Back
		// then removes the fragment, and onBackPressed hides the container.
		carpoolisting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				otherlayout.setVisibility(View.VISIBLE);
				Carpool_add carpoolFragment = new Carpool_add(getApplicationContext());
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
						.addToBackStack("Comment").replace(R.id.otherlayout, carpoolFragment).commit();
			}
		});
		// Chooses the request by mode. Repeating with the box checked posts with no end
		// (addSchedule1). Repeating with the box clear also needs the end label (addSchedule2).
		// One-time needs both date labels (addSchedule). An empty weekday label sends nothing, and
		// only the one-time date check shows a toast.
		add_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (repeat.isChecked()) {
					
					if (endDateCheckBox.isChecked()) {
						
						if (!datetime2.getText().toString().equals("") && !dayiofweeeks.getText().toString().equals("")) {
							addSchedule1();
						}
						
						
					} else if (!endDateCheckBox.isChecked() && repeat.isChecked()) {
						
						if (!datetime2.getText().toString().equals("") && !datetime3.getText().toString().equals("") && (!dayiofweeeks.getText().toString().equals(""))) {
							addSchedule2();
						}
						
					}
					
					
				} else if (onetime.isChecked()) {
					// This label is empty when jodatime found no days, for example when the end
					// date is before the start.
					if (!dayiofweeeks.getText().toString().equals("")) {
						if (!datetime1.getText().toString().equals("") && !datetime.getText().toString().equals("")) {
							addSchedule();
						} else {
							Toast.makeText(getApplicationContext(), "Must Select Start and End Date", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}
		});
		dismisalview = findViewById(R.id.dismisalview);
		commentsss = findViewById(R.id.commentsss);
		// A checked box means open-ended, so the end picker is disabled. Checking it also paints
		// today's weekday button as selected, but only its background changes. The flags, listdays
		// and dow stay as they were, so the next tap on that button still takes its select branch.
		endDateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (!endDateCheckBox.isChecked()) {
					datetime3.setEnabled(true);
					
				} else {
					
					datetime3.setEnabled(false);
					Calendar calendars = Calendar.getInstance();
					int todays = calendars.get(Calendar.DAY_OF_WEEK);
					switch (todays) {
						case Calendar.SUNDAY:
							if (repeat.isChecked() && endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									sunday.setBackground(getResources().getDrawable(R.drawable.su));
								}
							}
							break;
						case Calendar.MONDAY:
							if (repeat.isChecked() && endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									monday.setBackground(getResources().getDrawable(R.drawable.mo));
								}
							}
							break;
						case Calendar.TUESDAY:
							if (repeat.isChecked() && endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									tuesday.setBackground(getResources().getDrawable(R.drawable.tu));
								}
							}
							break;
						case Calendar.WEDNESDAY:
							if (repeat.isChecked() && endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									wednesday.setBackground(getResources().getDrawable(R.drawable.we));
								}
							}
							break;
						
						case Calendar.THURSDAY:
							if (repeat.isChecked() && endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									thursday.setBackground(getResources().getDrawable(R.drawable.th));
								}
							}
							break;
						case Calendar.FRIDAY:
							if (repeat.isChecked() && endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									friday.setBackground(getResources().getDrawable(R.drawable.fr));
								}
							}
							break;
						case Calendar.SATURDAY:
							if (endDateCheckBox.isChecked()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									saturday.setBackground(getResources().getDrawable(R.drawable.sa));
									
								}
								
							}
							
							break;
					}
				}
				
			}
		});
		// Uses the same panel pattern as the carpool list, with a fresh FrgCommentAddFragment on
		// each tap.
		commentsss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				otherlayout.setVisibility(View.VISIBLE);
				FrgCommentAddFragment commentFragment = new FrgCommentAddFragment();
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
						.addToBackStack("Comment").replace(R.id.otherlayout, commentFragment).commit();
				
			}
			
		});
		// Uses the same panel pattern for dismissals, under its own back-stack name.
		dismisalview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				otherlayout.setVisibility(View.VISIBLE);
				FrgDismisalAddFragment dismisalFragment = new FrgDismisalAddFragment();
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
						.addToBackStack("FrgDismisalFragment").replace(R.id.otherlayout, dismisalFragment).commit();
				
				
			}
		});
		calenderid = findViewById(R.id.calenderid);
		calenderid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				otherlayout.setVisibility(View.VISIBLE);
				FrgTargetStudentsFragment targetStudent = new FrgTargetStudentsFragment();
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
						.addToBackStack("Targetstudent").replace(R.id.otherlayout, targetStudent).commit();
				// commit only schedules the transaction on the main thread, so this list is set
				// before the fragment's lifecycle methods run.
				targetStudent.selectedStudentList = selectedTargetlist;
			}
		});
	}
	
	/* Collects the weekdays covered by the range start..end (MM/dd/yyyy) and shows them */
	public void jodatime(String start, String end) {
		listdays.clear();
		String dtStart = start;
		String dtStop = end;
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		try {
			Date date1 = format.parse(dtStart);
			Date date2 = format.parse(dtStop);
			Log.e("date1.....", "" + date1);
			Log.e("date2.....", "" + date2);
			// Counts whole days between the two parsed midnights using integer division.
			// 03/05/2024 to 03/07/2024 gives 2, so the loop visits 3 days. An end before the start
			// gives a negative count, and then the loop never runs, the label becomes empty and
			// dow becomes 0.
			String days = String.valueOf((date2.getTime() - date1.getTime()) / 1000 / 60 / 60 / 24);
			int totalDays = Integer.parseInt(days);
			Log.e("days1", "" + totalDays);
			Calendar c = Calendar.getInstance();
			int dayOfWeek1;
			Date startDate = date1;
			Log.e("startDate", "" + startDate);
			// Steps one day at a time from the start, and contains keeps each weekday once, so any
			// range of seven or more days lists all seven.
			for (int i = 0; i <= totalDays; i++) {
				
				c.setTime(startDate);
				dayOfWeek1 = c.get(Calendar.DAY_OF_WEEK);
				Log.e("dayOfWeek", "" + dayOfWeek1);
				
				
				if(!listdays.contains(String.valueOf(dayOfWeek1))){
					listdays.add(String.valueOf(dayOfWeek1));
				}
				
				Log.e("listdays", "" + listdays);
				startDate = new Date(startDate.getTime() + (1000 * 60 * 60 * 24));
				Log.e("startDate.....", "" + startDate);
				
			}
			// Continuing the example, Tue, Wed and Thu give listdays "3","4","5", the label
			// "Tue,Wed,Thu" and dow 2+4+8=14.
			String weekDaysStr = "";
			for (int i = 0; i < listdays.size(); i++) {
				Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
				if (i == 0) {
					weekDaysStr = WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
				} else {
					weekDaysStr = weekDaysStr + "," + WeekDayName_From_DayNo(Integer.parseInt(listdays.get(i)));
				}
			}
			Log.e("weekDaysStr", "" + weekDaysStr);
			dayiofweeeks.setText(weekDaysStr);
			
			getDow();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Adds the bit of each listdays entry into dow, so ["2","4","1"] gives 1+4+64=69 and an empty
	 * list gives 0. The sum equals the OR of the bits only while each day appears once.
	 */
	public void getDow() {
		int total=0;
		for (int i = 0; i < listdays.size(); i++) {
			Log.e("listdaysssss...", "" + Integer.parseInt(listdays.get(i)));
			int days=Dow_From_DayNo(Integer.parseInt(listdays.get(i)));
			total= total+days;
			
		}
		Log.e("weekDaysStr", "" + total);
		dow=total;
		
	}
	
	/**
	 * Posts a repeating schedule with "end" sent as an empty string. The start comes from the
	 * datetime2 picker fields, which hold today until that picker is used. "dow" carries dow,
	 * the bits of the selected days.
	 */
	public void addSchedule1() {
		Log.e("comments", "" + comment);
		// The dialog cannot be cancelled by the user, so both the success and the error listener
		// dismiss it.
		final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
		JSONObject jsonBody = new JSONObject();
		try {
			
			jsonBody.put("session_key", sessionkey);
			JSONObject schedule = new JSONObject();
			schedule.put("sched_ident", "");
			schedule.put("order_ident", "");
			// JSONObject.put with a null value removes the key, so co and any identifier field
			// that is still null are left out of the body rather than sent as null.
			schedule.put("comments", co);
			JSONObject store = new JSONObject();
			store.put("int_key", store_int);
			store.put("id_key", store_id);
			
			JSONArray schedules = new JSONArray();
			// schedule enters the array before its store, targets and other keys are put. The
			// array holds the same object, so those later puts still appear in the posted body.
			schedules.put(schedule);
			JSONObject target = new JSONObject();
			// targets, dismissals and carpools are each one-element arrays built from a single
			// int_key/id_key pair held in fields.
			target.put("int_key", target_int_key);
			target.put("id_key", target_id_key);
			JSONArray targets = new JSONArray();
			targets.put(target);
			JSONObject dismissal = new JSONObject();
			dismissal.put("int_key", disimsal_int_key);
			dismissal.put("id_key", dismisal_id_key);
			JSONArray dismissals = new JSONArray();
			dismissals.put(dismissal);
			JSONObject carpool = new JSONObject();
			carpool.put("int_key", carpoollist_int);
			carpool.put("id_key", carpool_list_id_key);
			JSONArray carpools = new JSONArray();
			carpools.put(carpool);
			JSONObject dates = new JSONObject();
			dates.put("start", firstdate(datetime2year, datetime2month, datetime2today));
			dates.put("end", "");
			dates.put("dow", dow);
			JSONArray arrdates = new JSONArray();
			arrdates.put(arrdates);
			schedule.put("store", store);
			schedule.put("targets", targets);
			schedule.put("dismissals", dismissals);
			schedule.put("carpools", carpools);
			schedule.put("dates", dates);
			
			jsonBody.put("schedules", schedules);
			Log.w("jsaonarray", "" + jsonBody.opt("schedules"));
			
		} catch (Exception e) {
			
			
		}
		// An exception while building leaves jsonBody with whatever was put before it, and that
		// partial body is still posted.
		String URL = "https://www.schedules.example/app/schedules/add";
		// Volley delivers both callbacks on the main thread. An error only dismisses the dialog,
		// so the form stays as filled and the user can try again.
		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						loading.dismiss();
						try {
							Log.e("Response", ">" + response);
							
							// The response body is only printed. Any successful response leads to
							// the scheduler screen with the same extras that cancel sends.
							Intent i = new Intent(getApplicationContext(), ActSchedularActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("id_key", store_id);
							i.putExtra("session", sessionkey);
							i.putExtra("here", String.valueOf(here));
							i.putExtra("appraching", String.valueOf(approching));
							startActivity(i);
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
			}
		}
		
		) {
		};
		client.getInstance().getRequestQueue().add(jsonObj);
		
		
	}
	
	/**This for json post methord take complex parameter**/
	public void addSchedule2() {
		// Builds the same body and listeners as addSchedule1; only the "end" value differs.
		Log.e("comments", "" + comment);
		final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
		JSONObject jsonBody = new JSONObject();
		try {
			
			jsonBody.put("session_key", sessionkey);
			
			JSONObject schedule = new JSONObject();
			schedule.put("sched_ident", "");
			schedule.put("order_ident", "");
			schedule.put("comments", co);
			JSONObject store = new JSONObject();
			store.put("int_key", store_int);
			store.put("id_key", store_id);
			
			JSONArray schedules = new JSONArray();
			schedules.put(schedule);
			JSONObject target = new JSONObject();
			target.put("int_key", target_int_key);
			target.put("id_key", target_id_key);
			JSONArray targets = new JSONArray();
			targets.put(target);
			JSONObject dismissal = new JSONObject();
			dismissal.put("int_key", disimsal_int_key);
			dismissal.put("id_key", dismisal_id_key);
			JSONArray dismissals = new JSONArray();
			dismissals.put(dismissal);
			JSONObject carpool = new JSONObject();
			carpool.put("int_key", carpoollist_int);
			carpool.put("id_key", carpool_list_id_key);
			JSONArray carpools = new JSONArray();
			carpools.put(carpool);
			JSONObject dates = new JSONObject();
			dates.put("start", firstdate(datetime2year, datetime2month, datetime2today));
			// Start comes from the datetime2 parts, and end comes from the datetime3 parts, which
			// only Mdatdatetime3 writes.
			dates.put("end", enddate(datetime3year, datetime3month, datetime3today));
			dates.put("dow", dow);
			
			JSONArray arrdates = new JSONArray();
			arrdates.put(arrdates);
			schedule.put("store", store);
			schedule.put("targets", targets);
			schedule.put("dismissals", dismissals);
			schedule.put("carpools", carpools);
			schedule.put("dates", dates);
			
			jsonBody.put("schedules", schedules);
			
			Log.w("jsaonarray", "" + jsonBody.opt("schedules"));
			
		} catch (Exception e) {
			
			
		}
		
		String URL = "https://www.schedules.example/app/schedules/add";
		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						loading.dismiss();
						try {
							Log.e("Response", ">" + response);
							Intent i = new Intent(getApplicationContext(), ActSchedularActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("id_key", store_id);
							i.putExtra("session", sessionkey);
							i.putExtra("here", String.valueOf(here));
							i.putExtra("appraching", String.valueOf(approching));
							startActivity(i);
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
			}
		}
		
		) {
		};
		client.getInstance().getRequestQueue().add(jsonObj);
		
	}
	
	/**
	 * One-time request. The start comes from month/today, which hold today until the datetime
	 * picker changes them. The end comes from monthofday/today1, which likewise hold today until
	 * the datetime1 picker changes them.
	 */
	public void addSchedule() {
		Log.e("comments", "" + comment);
		final ProgressDialog loading = ProgressDialog.show(this, "Loading ", "Please wait...", false, false);
		JSONObject jsonBody = new JSONObject();
		try {
			
			jsonBody.put("session_key", sessionkey);
			JSONObject schedule = new JSONObject();
			schedule.put("sched_ident", "");
			schedule.put("order_ident", "");
			schedule.put("comments", co);
			JSONObject store = new JSONObject();
			store.put("int_key", store_int);
			store.put("id_key", store_id);
			
			JSONArray schedules = new JSONArray();
			schedules.put(schedule);
			JSONObject target = new JSONObject();
			target.put("int_key", target_int_key);
			target.put("id_key", target_id_key);
			JSONArray targets = new JSONArray();
			targets.put(target);
			JSONObject dismissal = new JSONObject();
			dismissal.put("int_key", disimsal_int_key);
			dismissal.put("id_key", dismisal_id_key);
			JSONArray dismissals = new JSONArray();
			dismissals.put(dismissal);
			JSONObject carpool = new JSONObject();
			carpool.put("int_key", carpoollist_int);
			carpool.put("id_key", carpool_list_id_key);
			JSONArray carpools = new JSONArray();
			carpools.put(carpool);
			JSONObject dates = new JSONObject();
			dates.put("start", firstdate(yeartoday, month, today));
			dates.put("end", enddate(getYeartoday1, monthofday, today1));
			// dow holds the last value set, either by getDow or as onCreate's bit for today.
			// Choosing one-time mode recomputes it through jodatime from the two labels.
			dates.put("dow", dow);
			JSONArray arrdates = new JSONArray();
			arrdates.put(arrdates);
			schedule.put("store", store);
			schedule.put("targets", targets);
			schedule.put("dismissals", dismissals);
			schedule.put("carpools", carpools);
			schedule.put("dates", dates);
			
			jsonBody.put("schedules", schedules);
			Log.w("jsaonarray", "" + jsonBody.opt("schedules"));
			
		} catch (Exception e) {
			
			
		}
		String URL = "https://www.schedules.example/app/schedules/add";
		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						loading.dismiss();
						try {
							Log.e("Response", ">" + response);
							
							Intent i = new Intent(getApplicationContext(), ActSchedularActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("id_key", store_id);
							i.putExtra("session", sessionkey);
							i.putExtra("here", String.valueOf(here));
							i.putExtra("appraching", String.valueOf(approching));
							startActivity(i);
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
			}
		}
		
		) {
		};
		client.getInstance().getRequestQueue().add(jsonObj);
		
		
	}
	
	/**
	 * Switches the form between the two modes. onCheckedChanged calls it each time a mode button
	 * becomes checked.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch (view.getId()) {
			case R.id.one_time_schedule: {
				// checked is true on this path, so this unchecks repeat. That change re-enters
				// onCheckedChanged with false, which does nothing.
				repeat.setChecked(!checked);
				RelativeLayout oneTime = findViewById(R.id.layone);
				oneTime.setVisibility(View.VISIBLE);
				RelativeLayout repeating = findViewById(R.id.layrepeat);
				repeating.setVisibility(View.GONE);
				listdays.clear();
				// Recomputes listdays, the label and dow from the one-time labels as they read
				// now, with datetime as start and datetime1 as end.
				jodatime(datetime.getText().toString(),datetime1.getText().toString());
			}
			break;
			case R.id.repeating_schedule: {
				onetime.setChecked(!checked);
				listdays.clear();
				dayiofweeeks.setText("");
				// Repeating mode starts with no weekdays, so add_data sends nothing until a day
				// button fills the label.
				dow = 0;
				RelativeLayout oneTime = findViewById(R.id.layone);
				oneTime.setVisibility(View.INVISIBLE);
				RelativeLayout repeating = findViewById(R.id.layrepeat);
				repeating.setVisibility(View.VISIBLE);
				// setChecked fires the box's listener only when the state changes. That listener
				// disables datetime3 and paints today's button, and the next line repeats the
				// disable for a box that was already checked.
				endDateCheckBox.setChecked(true);
				datetime3.setEnabled(false);
			}
			break;
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Only a check does anything: it forces the pair into the matching state and switches the
		// layout. setChecked on a button already in that state fires nothing, and the unchecked
		// partner's false callback falls through, so this does not loop.
		if (b) {
			if (compoundButton.getId() == R.id.one_time_schedule) {
				onetime.setChecked(true);
				repeat.setChecked(false);
				onRadioButtonClicked(compoundButton);
				
			}
			if (compoundButton.getId() == R.id.repeating_schedule) {
				repeat.setChecked(true);
				onetime.setChecked(false);
				onRadioButtonClicked(compoundButton);
				
			}
			
			
		}
		
	}
	
	/* this for user not choose past date and use to validate in current date */
	public boolean validatePastDate(Context c, int day, int month, int year) {
		// The month argument is 1-based. Returns true only for a day earlier than today within the
		// current month and year, and then resets datetime1 to today as M/d/yyyy. A date in an
		// earlier month or year returns false. Callers skip their own setText when this returns
		// true.
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		if (currentDay > day && year == currentYear && month == currentMonth) {
			datetime1.setText(currentMonth + "/" + currentDay + "/" + currentYear + " ");
			return true;
			
		} else
			return false;
	}
	
	/**
	 * Applies the same rule as validatePastDate but resets the datetime label instead, as
	 * M/d/yyyy. For example, with today 3/10/2024, 3/9/2024 is rejected while 2/9/2024 and
	 * 3/10/2024 are returned as false.
	 */
	public boolean validatePastDate1(Context c, int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		if (currentDay > day && year == currentYear && month == currentMonth) {
			datetime.setText(currentMonth + "/" + currentDay + "/" + currentYear + " ");
			return true;
			
		} else
			return false;
	}
	
	/**
	 * Applies the same rule but resets datetime2 in year-first y/M/d form, the form Mdatdatetime2
	 * also writes.
	 */
	public boolean validatePastDate2(Context c, int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		if (currentDay > day && year == currentYear && month == currentMonth) {
			datetime2.setText(currentYear + "/" + currentMonth + "/" + currentDay + " ");
			return true;
			
		} else
			return false;
	}
	
	/**
	 * Applies the same rule but resets datetime3 in year-first y/M/d form, matching
	 * Mdatdatetime3's own label text.
	 */
	public boolean validatePastDate3(Context c, int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		if (currentDay > day && year == currentYear && month == currentMonth) {
			datetime3.setText(currentYear + "/" + currentMonth + "/" + currentDay + " ");
			return true;
			
		} else
			return false;
	}
	
	/**
	 * Builds a yyyyMMdd integer from a 0-based month and a day. For example, month 2 and day 5 in
	 * 2024 give "2024" + "03" + "05" = 20240305, which fits in an int. The year is the picked one.
	 */
	private int firstdate(int datetime2year, int datetime2month, int datetime2today) throws ParseException {
		// This Date constructor offsets its year by 1900; only MM and dd are read from it.
		Date day = new Date(datetime2year - 1900, datetime2month, datetime2today);
		Log.e("date", "" + day);
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM");
		SimpleDateFormat simpleDate1 = new SimpleDateFormat("dd");
		String month1 = simpleDate.format(day);
		Log.e("month1", "" + month1);
		String date1 = simpleDate1.format(day);
		// An int plus a String concatenates text, so 2024 + "03" + "05" becomes "20240305" before
		// parseInt.
		int time = Integer.parseInt(datetime2year + month1 + date1);
		Log.e("time", "" + time);
		return time;
		
	}
	
	/**
	 * Applies the same conversion as firstdate to the end parts. 2024, 11, 31 gives
	 * "2024"+"12"+"31", which is 20241231.
	 */
	private int enddate(int getYeartoday1, int monthofday, int today1) throws ParseException {
		Date day = new Date(getYeartoday1 - 1900, monthofday, today1);
		Log.e("date", "" + day);
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM");
		SimpleDateFormat simpleDate1 = new SimpleDateFormat("dd");
		String month1 = simpleDate.format(day);
		Log.e("month1", "" + month1);
		String date1 = simpleDate1.format(day);
		int time = Integer.parseInt(getYeartoday1 + month1 + date1);
		Log.e("time", "" + time);
		return time;
		
	}
	
	/**
	 * Returns today's date as yyyyMMdd, taking the year from Calendar and MM and dd from a new
	 * Date. On 5 March 2024 it returns 20240305.
	 */
	private static int getMonth() throws ParseException {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		Date date = new Date();
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM");
		SimpleDateFormat simpleDate1 = new SimpleDateFormat("dd");
		String month = simpleDate.format(date);
		String date1 = simpleDate1.format(date);
		int time = Integer.parseInt(currentYear + month + date1);
		Log.e("time", "" + time);
		return time;
		
	}
	
	
	/**
	 * Listener for the datetime1 picker. When the label is reset to today, the fields are reset to
	 * today as well, since addSchedule sends them as "end".
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			getYeartoday1 = year;
			monthofday = month;
			today1 = day;
			// validatePastDate takes a 1-based month. It rejects only dates in the current year,
			// so getYeartoday1 already holds the right year and only month and day are reset.
			boolean isvaliDate = validatePastDate(getApplicationContext(), today1, (monthofday + 1), getYeartoday1);
			if (isvaliDate) {
				monthofday = cal.get(Calendar.MONTH);
				today1 = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				// An accepted pick is written as M/d/yyyy, the form jodatime parses when one-time
				// mode is chosen.
				datetime1.setText((monthofday + 1) + "/" + today1 + "/" + getYeartoday1 + " ");
			}
		}
	}

	
	/**
	 * Listener for the datetime3 picker. end is only replaced when the date is accepted; a rejected
	 * pick leaves datetime3month and datetime3today at today, as the label shows.
	 */
	class Mdatdatetime3 implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			datetime3year = year;
			datetime3month = month;
			datetime3today = day;
			boolean isvaliDate = validatePastDate3(getApplicationContext(), datetime3today, (datetime3month + 1), datetime3year);
			if (isvaliDate) {
				datetime3month = cal.get(Calendar.MONTH);
				datetime3today = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				// Written year-first as y/M/d, matching validatePastDate3's reset text.
				datetime3.setText(datetime3year + "/" + (datetime3month + 1) + "/" + datetime3today + " ");
				end = new DateTime(datetime3year, datetime3month + 1, datetime3today, 0, 0, 0);
			}
		}
	}
	
	/**
	 * Listener for the datetime2 picker. start is only replaced when the date is accepted; a rejected
	 * pick leaves datetime2month and datetime2today at today, as the label shows.
	 */
	class Mdatdatetime2 implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			datetime2year = year;
			datetime2month = month;
			datetime2today = day;
			boolean isvaliDate = validatePastDate2(getApplicationContext(), datetime2today, (datetime2month + 1), datetime2year);
			if (isvaliDate) {
				datetime2month = cal.get(Calendar.MONTH);
				datetime2today = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				datetime2.setText(datetime2year + "/" + (datetime2month + 1) + "/" + datetime2today + " ");
				// Joda's DateTime constructor throws for an impossible date. Any exception is
				// swallowed, and start keeps its previous value.
				try {
					
					start = new DateTime(datetime2year, datetime2month + 1, datetime2today, 0, 0, 0);
					
				} catch (Exception e) {
				
				}
			}
		}
	}
	
	/**
	 * Listener for the datetime picker. Its parts are the one-time start that addSchedule sends.
	 */
	class Mdat implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			yeartoday = year;
			// The month parameter shadows the field, so the field is reached through
			// New_schedule.this. Below, bare month is the picked value.
			New_schedule.this.month = month;
			today = day;
			boolean isvaliDate = validatePastDate1(getApplicationContext(), today, (month + 1), yeartoday);
			if (isvaliDate) {
				// A rejection implies the current year, so yeartoday needs no reset.
				New_schedule.this.month = c.get(Calendar.MONTH);
				today = c.get(Calendar.DAY_OF_MONTH);
			} else {
				datetime.setText((month + 1) + "/" + today + "/" + yeartoday + " ");
			}
		}
	}
	
	
	
	/**This number convert to WeekDay**/
	public String WeekDayName_From_DayNo(int DayNo) {
		
		String WeekDayName = "";
		// Maps Calendar day numbers to short names, so 4 gives "Wed". A number outside 1..7
		// matches no case and returns an empty string.
		switch (DayNo) {
			case Calendar.SUNDAY:
				WeekDayName = "Sun";
				break;
			
			case Calendar.MONDAY:
				WeekDayName = "Mon";
				break;
			
			case Calendar.TUESDAY:
				WeekDayName = "Tue";
				break;
			
			case Calendar.WEDNESDAY:
				WeekDayName = "Wed";
				break;
			
			case Calendar.THURSDAY:
				WeekDayName = "Thu";
				break;
			
			case Calendar.FRIDAY:
				WeekDayName = "Fri";
				break;
			
			case Calendar.SATURDAY:
				WeekDayName = "Sat";
				break;
		}
		
		return (WeekDayName);
	}
	/*This Convert DayNumber to dow code for most used places*/
	public int Dow_From_DayNo(int DayNo) {
		
		int Dow = 0;
		// Gives each day its own bit with Monday lowest: Calendar.WEDNESDAY (4) gives 4 and
		// Calendar.SUNDAY (1) gives 64. A number outside 1..7 returns 0, which adds nothing in
		// getDow.
		switch (DayNo) {
			case Calendar.SUNDAY:
				Dow = 64;
				break;
			
			case Calendar.MONDAY:
				Dow = 1;
				break;
			
			case Calendar.TUESDAY:
				Dow = 2;
				break;
			
			case Calendar.WEDNESDAY:
				Dow = 4;
				break;
			
			case Calendar.THURSDAY:
				Dow = 8;
				break;
			
			case Calendar.FRIDAY:
				Dow = 16;
				break;
			
			case Calendar.SATURDAY:
				Dow = 32;
				break;
		}
		
		return (Dow);
	}
	
	/**
	 * Shows the selected carpools' names joined by commas, so entries named A and B give "A,B",
	 * and an empty list shows "n/a". getString throws JSONException for an entry without "name",
	 * and then the method exits before the label is set.
	 */
	void setUpdatedCarpoolStr() throws JSONException {

		String name= "n/a";
			for (int i = 0; i < selectedCarpoollist.size(); i++) {

				JSONObject carpoolData = selectedCarpoollist.get(i);
				if(i==0){

					name = carpoolData.getString("name");

				}else{

					name = name + "," + carpoolData.getString("name");
				}

			}
			carpoolsettext.setText(""+name);

	}

}
