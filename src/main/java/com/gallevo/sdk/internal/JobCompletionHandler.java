/*
 * Runs an upload for each job it is handed and records when that upload succeeded.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.services.GallevoWorker;

import kotlinx.coroutines.Job;

public class JobCompletionHandler implements EncryptedDataCallback<Job> {

    public Context context;

    public JobCompletionHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void accept(Job job) {

        UploaderTask task = new UploaderTask(context);

        // runJob runs on the calling thread; only a SUCCESS result stamps the last upload time,
        // and any other result leaves it unchanged.
        GallevoWorker.WorkRequest result = task.runJob(job);
        if(result == GallevoWorker.WorkRequest.SUCCESS) {
            SharedPreferenceStore.getInstance(this.context).setLastUploadJobTimestamp(TimeProvider.getTimestamp());
        }
    }

}
