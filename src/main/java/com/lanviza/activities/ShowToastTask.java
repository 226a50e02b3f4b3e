/*
 * Shows a long toast with the StringKeys message, using the upload task's stored context. Any
 * failure is ignored.
 */
package com.lanviza.activities;

import android.widget.Toast;

import com.lanviza.utils.StringKeys;

class ShowToastTask implements Runnable {

    ShowToastTask(FeedbackUploadTask task) {
        this.uploadTask = task;
    }

    final FeedbackUploadTask uploadTask;

    @Override
    public void run() {
        try {
            // Errors are dropped.
            Toast.makeText(uploadTask.contextRef.get(), StringKeys.TOAST_MESSAGE, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            // not interested
        }
    }
}
