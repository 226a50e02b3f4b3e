/*
 * Collects a free-text comment for a schedule. Add copies the text into the host's comments
 * TextView and the host New_schedule's co field, then removes the fragment, hides otherlayout and
 * closes the keyboard. Cancel only removes the fragment and hides otherlayout, leaving the host's
 * comment unchanged.
 */
package com.galsalin.zoomx.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalin.zoomx.New_schedule;
import com.galsalin.zoomx.R;

public class FrgCommentAddFragment extends Fragment {
    TextView tvAdd,view;

    EditText edtComments;
    TextView tvCancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comments, container, false);

        tvAdd = root.findViewById(R.id.tv_add);
        edtComments = root.findViewById(R.id.edt_comments);

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires a New_schedule host. The removal commit is only scheduled, so
                // getActivity() stays usable below.
                New_schedule activity = (New_schedule) getActivity();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(FrgCommentAddFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
                view = getActivity().findViewById(R.id.comments);

                if (edtComments != null) {
                    view.setText(edtComments.getText());
                }

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped button's window token, so hiding the keyboard does not depend on
                // which view has focus.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                activity.co = edtComments.getText().toString();




            }
        });

        tvCancel = root.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(FrgCommentAddFragment.this)
                        .commit();
                getActivity().findViewById(R.id.otherlayout).setVisibility(View.GONE);
            }
        });

        return root;
    }
}
