/*
 * Tells DiffUtil how two snapshots of StoredateVo lists differ, so an adapter rebinds only the
 * rows that changed. Rows are paired by auth_id, and a paired row counts as changed when any of
 * its pick-up fields differ.
 */
package com.galsalin.zoomx;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.galsalin.zoomx.Models.StoredateVo;

import java.util.List;

public class StoreDateDiffCallback extends DiffUtil.Callback {
    /**
     * Both lists are kept by reference, so they must stay unchanged while DiffUtil computes the
     * result.
     */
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
        // Pairs rows by auth_id alone: two items with the same id are the same row even if their
        // ready state differs, and areContentsTheSame then decides whether to rebind.
        return mOldStoreDateList.get(oldItemPosition).getAuth_id().equals(mNewStoreDateList.get(newItemPosition).getAuth_id());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final StoredateVo oldStoreresponse = mOldStoreDateList.get(oldItemPosition);
        // TextUtils.equals treats two nulls as equal, so a field that is missing from both
        // snapshots does not mark the row changed.
        final StoredateVo newStoreresponse = mNewStoreDateList.get(newItemPosition);
      // Contents count as unchanged when the pick-up state a row shows from the item is the same.
      return  TextUtils.equals(oldStoreresponse.getIs_ready(), newStoreresponse.getIs_ready())
              && TextUtils.equals(oldStoreresponse.getIs_pickingup(), newStoreresponse.getIs_pickingup())
              && TextUtils.equals(oldStoreresponse.getPickedUp(), newStoreresponse.getPickedUp())
              && TextUtils.equals(oldStoreresponse.getPickedUpby(), newStoreresponse.getPickedUpby())
              && TextUtils.equals(oldStoreresponse.getAuth_time(), newStoreresponse.getAuth_time())
              && TextUtils.equals(oldStoreresponse.getRetriving_auth_id(), newStoreresponse.getRetriving_auth_id())
              && TextUtils.equals(oldStoreresponse.getRetriving_auth_gps_on(), newStoreresponse.getRetriving_auth_gps_on())
              && TextUtils.equals(oldStoreresponse.getRetrieved_auth_name(), newStoreresponse.getRetrieved_auth_name())
              && TextUtils.equals(oldStoreresponse.getRetrieved_auth_time(), newStoreresponse.getRetrieved_auth_time());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default returns null, so a changed row comes with no payload and the adapter rebinds
        // the whole row.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
