/*
 * Shows an editable comment box, prefilled from the "commentdata" argument, over an
 * ActEditScheduleActivity host. While it is open, the host's add_data and tex views are made
 * unclickable. Add and Cancel both hide the keyboard, remove this fragment, hide the host's
 * otherlayout container and make those views clickable again. Only Add passes the edited text back
 * through the host's setcomment.
 */
package com.galsalin.zoomx.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class FrgCommentsFragment extends Fragment {
    SessionManager sessionManager;
    TextView view;
    TextView tvAdd, tvCancel;
    EditText edtComment;
    public ArrayList<JSONObject> selectedCommentsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments, container, false);
        // getArguments() must be non-null, so the fragment needs a Bundle set before it is shown;
        // a missing key gives null and the log shows "null".
        String comment = getArguments().getString("commentdata");
        Log.e("COMMENT DATA", comment + "");
        tvAdd = v.findViewById(R.id.tv_add);
        edtComment = v.findViewById(R.id.edt_comments);
        edtComment.setText(comment);
        edtComment.setFocusable(true);
        final ActEditScheduleActivity actEditScheduleActivity = (ActEditScheduleActivity) getActivity();
        // Blocking these two host views keeps them from being tapped while the editor covers the
        // screen; both buttons undo this.
        getActivity().findViewById(R.id.add_data).setClickable(false);
        getActivity().findViewById(R.id.tex).setClickable(false);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // getCurrentFocus() returns null when no view in the window has focus; the
                    // catch absorbs that so the close still goes ahead.
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                edtComment.clearFocus();
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);

                // The cast throws ClassCastException if the host is any other activity.
                final ActEditScheduleActivity actEditScheduleActivity = (ActEditScheduleActivity) getActivity();
                // commit() only schedules the removal, so getActivity() stays usable for the rest
                // of this handler.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FrgCommentsFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                view = getActivity().findViewById(R.id.comments);
                // The text is read after clearFocus and the removal request, but this view is
                // still intact at that point, so the typed comment reaches the host.
                actEditScheduleActivity.setcomment(edtComment.getText().toString());
            }
        });

        tvCancel = v.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtComment.clearFocus();
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FrgCommentsFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                getActivity().findViewById(R.id.add_data).setClickable(true);
                getActivity().findViewById(R.id.tex).setClickable(true);

            }
        });
        return v;
    }
}
