/*
 * Runs the subclass's _doInBackground on AsyncTask's worker thread. It relays each main-thread
 * step (start, progress, result, cancel) first to the TaskListener, then to the FeedBack. Either
 * one may be unset. Set both before execute so that onPreExecute reaches them.
 */
package cn.com.valtedor.util;

import android.os.AsyncTask;

/**
 * A background task whose steps are reported to a TaskListener and, when one is set, a FeedBack.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener;
	private FeedBack mFeedback;

	abstract protected TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public void setFeedback(FeedBack feedback) {
		mFeedback = feedback;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
		if (mFeedback != null) {
			mFeedback.start("");
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first progress value is forwarded. A publish with no values passes null.
		Object param = values.length > 0 ? values[0] : null;
		if (mListener != null) {
			mListener.onProgressUpdate(this, param);
		}
		if (mFeedback != null) {
			mFeedback.update(param);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
		if (mFeedback != null) {
			// Only TaskResult.OK counts as success. Any other result, null included, goes to
			// failed.
			if (result == TaskResult.OK) {
				mFeedback.success("");
			} else {
				mFeedback.failed("");
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
		if (mFeedback != null) {
			mFeedback.cancel("");
		}
	}
}
