package cn.com.valtedor.util;

/**
 * Callbacks for a GenericTask. All default to no-ops, and only getName must be implemented.
 */
public abstract class TaskListener {
    public void onPreExecute(GenericTask task) {
        // Default implementation is a no-op
    }
    public void onPostExecute(GenericTask task, TaskResult result) {
        // Default implementation is a no-op
    }
    
    public void onProgressUpdate(GenericTask task, Object param) {
        // Default implementation is a no-op
    }
    
    public void onCancelled(GenericTask task) {
        // Default implementation is a no-op
    }

    public abstract String getName();
}
