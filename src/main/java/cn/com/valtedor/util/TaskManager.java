package cn.com.valtedor.util;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Keeps a screen's tasks so that they can be cancelled when it goes away.
 */
public class TaskManager {
	private ArrayList<GenericTask> tasks = new ArrayList<GenericTask>();

	public void addTask(GenericTask task) {
		tasks.add(task);
	}

	public void cancelAll() {
		for (GenericTask task : tasks) {
			// Finished tasks are skipped; cancel(true) may interrupt a running task's thread.
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		// All tasks are dropped, so the manager can take new ones afterwards.
		tasks.clear();
	}
}
