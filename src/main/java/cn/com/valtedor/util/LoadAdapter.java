/*
 * Wraps a ListAdapter and, while keepOnAppending is set, reports one extra row after the wrapped
 * items that shows a loading view supplied by the subclass. The first time that row is drawn,
 * getView starts an AppendTask, which runs appendCachedData off the UI thread. The task then runs
 * cacheInBackground and addNewCursor on the UI thread and rebinds the row as loaded or as a
 * network error. Change and invalidation notices from the wrapped adapter are forwarded to this
 * adapter's own observers.
 */
package cn.com.valtedor.util;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 装饰器模式：LoadAdapter装饰了普通的ListAdapter，在末尾追加一条"更多"界面
 * 
 */
public abstract class LoadAdapter extends BaseAdapter {
	/**
	 * The decorated adapter; every position below its count is drawn and described by it.
	 */
	private ListAdapter wrapped = null;
	/**
	 * The footer view in use; it stays non-null while a load runs or after a failed load, which
	 * stops getView from starting another task.
	 */
	private View pendingView = null;
	/**
	 * Position of the pending footer, or -1 when none is pending.
	 */
	private int pendingPosition = -1;
	//判断更多的标记变量
	public AtomicBoolean keepOnAppending=new AtomicBoolean(true);
	
	
	public LoadAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		// Forwarding the wrapped adapter's notifications makes the list redraw when the subclass
		// changes the wrapped data.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				notifyDataSetChanged();
			}

			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public Object getItem(int position) {
		return (wrapped.getItem(position));
	}

	public int getViewTypeCount() {
		return (wrapped.getViewTypeCount());
	}

	public int getItemViewType(int position) {
		return (wrapped.getItemViewType(position));
	}

	public boolean areAllItemsEnabled() {
		return (wrapped.areAllItemsEnabled());
	}

	public boolean isEnabled(int position) {
		// Only the footer position, which equals the wrapped count, is disabled, so the loading
		// row can't be clicked; e.g. with 10 wrapped items, position 10 is disabled.
		return (wrapped.getCount() != position);
	}

	public long getItemId(int position) {
		return (wrapped.getItemId(position));
	}

	public ListAdapter getWrappedAdapter() {
		return (wrapped);
	}
	
	/**
	 * 在外面需要调用
	 * @param b
	 */
	public void setKeepOnAppending(boolean b){
		// Setting false drops the footer row from getCount at the next refresh.
		keepOnAppending.set(b);
	}
	
	//Adapter会多一条，就是所谓的linearlayout布局
	public int getCount() {
		// e.g. 20 wrapped items give 21 rows while appending and 20 otherwise.
		return (keepOnAppending.get() ? wrapped.getCount() + 1 : wrapped
				.getCount());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (position == wrapped.getCount() && keepOnAppending.get()) {
			// A task starts only when no footer is pending, so redrawing the footer during a load
			// reuses the same view without loading twice.
			if (pendingView == null) {
				pendingView = getPendingView(parent,position);
				pendingPosition = position;
				new AppendTask().execute(); 
			}

			result = pendingView;
		} else if (convertView == pendingView) {
			// A recycled footer view is not handed to the wrapped adapter as convertView, since
			// its layout comes from the subclass; passing null makes the wrapped adapter build a
			// fresh row.
			result = wrapped.getView(position, null, parent);
		} else {
			result = wrapped.getView(position, convertView, parent);
		}
		return (result);
	}
	
	/**
	 * 获得首次加载时的界面
	 * @param parent
	 * @param position
	 * @return
	 */
	protected abstract View getPendingView(ViewGroup parent,int position);
	
	/**
	 * 在后台线程中执行的加载
	 */
	protected abstract void appendCachedData();
	
	/**
	 * 后台加载结束后调用，返回值决定是否继续显示更多界面
	 */
	protected abstract boolean cacheInBackground();

	/**
	 * 重置更多界面
	 * @param position 位置
	 * @param pendingView 界面view
	 */
	protected abstract void rebindPendingView(int position, View pendingView);
	
	/**
	 * 网络连不到的情况，还是显示更多界面，但是里面的字显示不同的了
	 * @param position
	 * @param pendingView
	 */
	protected abstract void netErrorRebindPendingView(int position, View pendingView);
	
	/**
	 * 在更多界面展示时，改变数据库的链接对象
	 */
	protected abstract boolean addNewCursor();
	
	class AppendTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... values) {
			appendCachedData();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		/**
		 * 执行完后更新Adapter的所有view
		 */
		protected void onPostExecute(Void unused) {
			
			// Runs after appendCachedData has finished, and its result decides whether the footer
			// row stays in the list.
			keepOnAppending.set(cacheInBackground());
			if(addNewCursor()){  //这里的返回值是网络是否连接
				rebindPendingView(pendingPosition, pendingView);
				// Clearing the pending view lets the next display of the footer create a new view
				// and start another load.
				pendingView = null;
				pendingPosition = -1;
				notifyDataSetChanged();
			}else{
				// pendingView is kept here, and it is cleared only on success, so getView keeps
				// showing this error view and starts no further load.
				netErrorRebindPendingView(pendingPosition, pendingView);
			}
		}
	}
}
