package com.galsalin.zoomx;

import android.support.v7.util.DiffUtil;

import com.galsalin.zoomx.Models.StoredateVo;

import java.util.List;

/**
 * Compares old and new StoredateVo snapshots for DiffUtil. Neither list may change while the diff
 * runs.
 */
public class StoreDateDiffCallback extends DiffUtil.Callback {
    private final List<StoredateVo> mOldStoreDateList;

     private final  List<StoredateVo>mNewStoreDateList;

    public StoreDateDiffCallback(List<StoredateVo>oldStoreDateList, List<StoredateVo> newStoreDateList) {

        this.mOldStoreDateList = oldStoreDateList;
        this.mNewStoreDateList = newStoreDateList;
    }
    @Override
    public int getOldListSize() {
        return mOldStoreDateList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewStoreDateList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldStoreDateList.get(oldItemPosition).getAuth_id() == mNewStoreDateList.get(newItemPosition).getAuth_id();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final StoredateVo oldStoreresponse = mOldStoreDateList.get(oldItemPosition);
        final StoredateVo newStoreresponse = mNewStoreDateList.get(newItemPosition);
      // Contents count as unchanged whenever the auth ids are equal, so edits to other fields
      // cause no rebind.
      return  oldStoreresponse.getAuth_id().equals(newStoreresponse.getAuth_id());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base class returns null, which makes a changed item rebind in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
