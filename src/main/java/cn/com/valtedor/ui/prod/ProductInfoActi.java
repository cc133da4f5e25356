/*
 * Shows the details of one product at a time from an id array passed in the launching intent, and
 * lets the user page through that array with arrow views or horizontal flings. Each page change
 * calls update, whose ProductInfoTask fetches the product and its picture URLs on a background
 * thread into the shared fields zProduct and imageUrls. The task listener clears the labels before
 * the fetch; afterwards it fills them, records browsing history and refreshes the favourite
 * button. The position lives in currentPage and index, copied to oldPage and oldIndex before each
 * flip so a failed load can roll back, and isLoading blocks flips while a load runs. The favourite
 * button hands its work to a separate thread, and the call and SMS handlers open a call or a
 * message to the digits found in the contact label.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.AsyncImageLoader;
import cn.com.valtedor.util.GenericTask;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.TaskListener;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.TaskParams;
import cn.com.valtedor.util.TaskResult;
import cn.com.valtedor.util.model.ZProduct;

import org.apache.http.HttpException;

public class ProductInfoActi extends Activity implements View.OnClickListener,View.OnTouchListener,GestureDetector.OnGestureListener{
	
	/**
	 * Every ProductInfoTask started by update is registered here, and onDestroy cancels them all
	 * through it.
	 */
	private TaskManager taskManager=new TaskManager();
	private ProductInfoTask task;
	private int id; 
	
	/**
	 * One-based twin of index: onCreate sets it to index + 1, and every flip and every rollback
	 * changes both together, so the two stay in step.
	 */
	private int currentPage = 1;//当前页数
	private int pageCount;//总页数
	private int oldPage = 1;//上一次有效的页数
	
	AsyncImageLoader asyncImageLoader;
	
	ImageView imageView; 
	TextView titleLabel;//产品标题
	TextView priceLabel;//价格
	TextView xinjiuLabel;//新旧程度
	TextView dateLabel;//日期
	TextView imgNumLabel;//图片数量
	TextView guanzhuLabel;//关注次数
	TextView jiaoyiLabel;//交易数量
	
	TextView goumaiLabel;//购买发票
	TextView weixiuLabel;//维修纪录
	TextView jiaoyifsLabel;//交易方式
	TextView pinpaiLabel;//品牌
	TextView xinghaoLabel;//型号
	TextView lianxirLabel;//联系人
	TextView lianxifsLabel;//联系方式
	TextView msnLabel;//即时通信
	TextView dizhiLabel;//地址
	
	TextView jianjielabel;//简介
	View xialaview;//下拉简介的布局
	ImageView xialaImg;//下拉简介的图标
	boolean isExpand = false;//下拉简介布局是否展开		
	
	private TextView pageNumLabel;//页数
	
	Button reportButton;//意见反馈
	Button[] buttons;//收藏
	
	/**
	 * Product ids from the intent extra "ids"; pageCount is its length and index points into it.
	 */
	private int[] ids;
	
	private View rightView,leftView;//上下翻页
	
	private int index;//当前展示的索引
	/**
	 * Index before the last flip, restored together with oldPage when a load fails.
	 */
	private int oldIndex;
	
	GestureDetector detector;
	
	/**
	 * Set in onPreExecute and cleared at the very end of onPostExecute; the flip handlers test it
	 * so index cannot move while the fetch for the old index is still running.
	 */
	private boolean isLoading;//正在异步加载
	
	private ZProduct zProduct;//保存后台获取的数据
	String[] imageUrls;//保存后台获取的图片地址
	private static final String IAGE_NUM_STRING = "共%d张图片";
	
	private static final String GUANZHU_NUM_STRING = "关注%d次";
	
	private ProgressDialog progressDialog;
	
	/**
	 * Thresholds for onFling: horizontal travel of more than 50 pixels and horizontal speed of
	 * more than 120 pixels per second, both required.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 120;
	
	boolean isFav;//是否已收藏
	
	/**
	 * Runs the favourite sync off the UI thread, for the product and state shown when the button
	 * was tapped. The server is told that state before the local store is toggled. If anything
	 * throws, both the local store and isFav stay unchanged, and the user sees no message.
	 */
	class addFav extends Thread{
		final int id=ids[index];
		final boolean fav=isFav;
		@Override
		public void run()
		{
			String userid=StaticMethod.getUsername(ProductInfoActi.this);
			try
			{
				ZolApi.syncFav(userid, id, fav, ProductInfoActi.this);
				if(fav){
					StaticMethod.deleteCollectId(ProductInfoActi.this,Integer.toString(id));
				}
				else{
					StaticMethod.insertCollectId(ProductInfoActi.this, id);
				}
								
				// isFav and the button text change on the UI thread, and only while the same
				// product is shown, so this update is posted from the background thread.
				Runnable r=new Runnable() {	
					@Override
					public void run() {
						// If the user has flipped to another product meanwhile, nothing changes
						// here; that product's own onPostExecute already read its state from the
						// local store.
						if(ids[index]!=id)
							return;
						// The new state is the inverse of the captured fav, not of whatever isFav
						// holds now.
						isFav=!fav;
						if(isFav)
							buttons[1].setText("取消收藏");
						else buttons[1].setText("加入收藏");
					}
				};
				runOnUiThread(r);						
			}
			catch(org.apache.http.HttpException e)
			{
				return;
			}
			catch(Exception e)
			{
				return;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_layouts);
						
		// Preconditions: the intent must carry an int array "ids" and an int "index" inside it; a
		// missing bundle or array, or an index outside the array, throws here or on the next line
		// that reads ids[index].
		Bundle b=getIntent().getExtras();
		ids=b.getIntArray("ids");		
		index=b.getInt("index");
		currentPage=index+1;
		pageCount=ids.length;
		// Read before the header is built so the favourite button starts with the matching label.
		isFav=StaticMethod.isCollected(this, ids[index]);
		
		
		buttons=StaticMethod.initHead(this, true, true, "产品信息", "返回",isFav?"取消收藏":"加入收藏");
		buttons[0].setOnClickListener(titleListener);
		buttons[1].setOnClickListener(titleListener);
				
		View allView=findViewById(R.id.product_allview);
		allView.setOnTouchListener(this);
		// onTouch returns the detector's answer, and onDown returns false, so the view's own
		// handling decides the down event; being long-clickable makes it claim that event, so the
		// move and up events a fling needs keep arriving.
		allView.setLongClickable(true);
		
		imageView=(ImageView) findViewById(R.id.productinfo_img);
		imageView.setOnClickListener(imgListener);
		titleLabel=(TextView) findViewById(R.id.productinfo_title);
		priceLabel=(TextView) findViewById(R.id.productinfo_price);
		xinjiuLabel=(TextView) findViewById(R.id.productinfo_xinjiu);
		dateLabel=(TextView) findViewById(R.id.productinfo_date);
		imgNumLabel=(TextView) findViewById(R.id.productinfo_imgnum);
		guanzhuLabel=(TextView) findViewById(R.id.productinfo_guanzhu);
		jiaoyiLabel=(TextView) findViewById(R.id.productinfo_jiaoyinum);
		
		goumaiLabel=(TextView) findViewById(R.id.productinfo_goumai);
		weixiuLabel=(TextView) findViewById(R.id.productinfo_weixiu);
		jiaoyifsLabel=(TextView) findViewById(R.id.productinfo_jiaoyifs);
		pinpaiLabel=(TextView) findViewById(R.id.productinfo_pinpai);
		xinghaoLabel=(TextView) findViewById(R.id.productinfo_xinghao);
		lianxirLabel=(TextView) findViewById(R.id.productinfo_lianxir);
		lianxifsLabel=(TextView) findViewById(R.id.productinfo_lianxifs);
		msnLabel=(TextView) findViewById(R.id.productinfo_msn);
		dizhiLabel=(TextView) findViewById(R.id.productinfo_dizhi);
		
		jianjielabel=(TextView) findViewById(R.id.productinfo_jianjie);
		xialaview=findViewById(R.id.productinfo_xialalayout);
		xialaImg=(ImageView) findViewById(R.id.productinfo_xialaimg);
		xialaview.setOnTouchListener(touchLis);
		
		pageNumLabel=(TextView) findViewById(R.id.prodinfo_num_text);
		
		reportButton=(Button) findViewById(R.id.productinfo_report);
		reportButton.setOnClickListener(reportListener);
		
		rightView=findViewById(R.id.prodinfo_rightpage);
		leftView=findViewById(R.id.prodinfo_leftpage);
		rightView.setOnClickListener(this);
		leftView.setOnClickListener(this);
		
		// The activity itself is the listener; of its callbacks only onFling acts.
		detector=new GestureDetector(this);
		asyncImageLoader=new AsyncImageLoader(this, "img");
		
		// Draws the label before the first load, e.g. index 2 with 5 ids gives "3/5".
		setPageNumLabel(currentPage, pageCount);
		update(ids[index]);		
	}
	
	/**
	 * The parameters shadow the fields of the same name. For example 1 of 5 gives a disabled left
	 * arrow and an active right one, 5 of 5 the reverse, and a total of 1 disables both.
	 */
	private void setPageNumLabel(int currentPage,int totalPage){
		pageNumLabel.setText(currentPage+"/"+totalPage);
		if(totalPage<=1){//不可翻页
			leftView.setBackgroundResource(R.drawable.icon_page_left_no);
			rightView.setBackgroundResource(R.drawable.icon_page_right_no);
		}
		else{
			if(currentPage-1<=0)leftView.setBackgroundResource(R.drawable.icon_page_left_no);
			else leftView.setBackgroundResource(R.drawable.prod_info_left_selector);
			if(currentPage+1>totalPage){
				rightView.setBackgroundResource(R.drawable.icon_page_right_no);
			}
			else{
				rightView.setBackgroundResource(R.drawable.prod_info_right_selector);
			}
		}
	}
	
	View.OnClickListener reportListener= new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(ProductInfoActi.this,AdviceAndFeedback.class);
			startActivity(i);
		}
	}; 
	
	View.OnClickListener titleListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Header buttons are told apart by view id: back closes the screen, and function
			// builds a new addFav thread, which captures the product on show at that moment.
			int vid=v.getId();
			if(vid==R.id.back){
				finish();
			}
			else if(vid==R.id.function){
				new addFav().start();
			}
		}
	};
	
	View.OnClickListener imgListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// imageUrls is only written after getProductInfo has returned in the same task run, so
			// zProduct has already been assigned whenever this branch runs.
			if(imageUrls!=null){
				Intent i=new Intent(ProductInfoActi.this, ProdViewImageActi.class);
				i.putExtra("urls", imageUrls);
				i.putExtra("title", zProduct.getZ_title());
				i.putExtra("index", index);
				startActivity(i);
			}
		}
	};
	
	View.OnTouchListener touchLis=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each press toggles the intro between 3 and 20 lines and swaps the arrow icon;
			// returning true for every action consumes the whole touch on this view.
			if(event.getAction()==MotionEvent.ACTION_DOWN) {
				if(!isExpand) {
					jianjielabel.setMaxLines(20);
					isExpand=true;
					xialaImg.setImageResource(R.drawable.button_intro_arrow2);
				}
				else {
					jianjielabel.setMaxLines(3);
					isExpand=false;
					xialaImg.setImageResource(R.drawable.button_intro_arrow);
				}
			}
		return true;
		}
	};
	
	@Override
	public void onClick(View v) {
		int vid=v.getId();
		switch (vid) {
		
		// Saves the current page and index before moving, so onPostExecute can restore them if the
		// load fails. While a product loads, the arrows and flings do not move.
		case R.id.prodinfo_rightpage:
			// The bound keeps index + 1 inside ids: with 5 ids on page 5, 6 <= 5 fails and nothing
			// happens.
			if(!isLoading&&currentPage+1<=pageCount){
				oldPage=currentPage;
				oldIndex=index;
				currentPage++;
				index++;
				update(ids[index]);
			}
			break;
		case R.id.prodinfo_leftpage:
			if(!isLoading&&currentPage-1>0){
				oldPage=currentPage;
				oldIndex=index;
				currentPage--;
				index--;
				update(ids[index]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.taskManager.cancelAll();
	}
	
	private void update(int id) {
		// A request made while a task is running is dropped with no listener call, so the flip
		// handlers check isLoading before changing index.
		if(task==null||task.getStatus()!=AsyncTask.Status.RUNNING)
		{
			task=new ProductInfoTask();
			task.setFeedback(null);
			task.setListener(mRetrieveTaskListener);
			TaskParams tp=new TaskParams("id", Integer.valueOf(id));
			task.execute(new TaskParams[] {tp});	
			this.taskManager.addTask(task);
		}
	}

	private TaskListener mRetrieveTaskListener = new TaskListener(){

		@Override
		public String getName() {
			return null;
		}
		@Override
		public void onPreExecute(GenericTask task) {
			isLoading=true;
			// Cancelable, so Back closes the dialog while the task keeps running; onPostExecute
			// still calls dismiss on it.
			progressDialog=ProgressDialog.show(ProductInfoActi.this, null,
					"请稍候...", true);
			progressDialog.setCancelable(true);
			// Resets every label to its bare prefix. loadData appends values to those prefixes, so
			// it relies on this clear having run first, or values would pile up behind one
			// another.
			loadClearData();	
		}
		
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
        	progressDialog.dismiss();
            if (result == TaskResult.OK) {
            	loadData();
            	setPageNumLabel(currentPage, pageCount);
            	// Adds the shown product to the browsing history after each successful load, with
            	// the price passed as text, e.g. 1500 becomes "1500".
            	StaticMethod.insertBrowserHistory(ProductInfoActi.this, 
            			ids[index],
            			zProduct.getZ_title(),
            			zProduct.getZ_address(), 
            			zProduct.getXinjiu(),
            			zProduct.getZ_pub_date(), 
            			Integer.toString(zProduct.getZ_price()));
            	// isFav still describes the previous product here, so it is re-read from the local
            	// store for the one now shown.
            	isFav=StaticMethod.isCollected(ProductInfoActi.this, ids[index]);
        		buttons[1].setText(isFav?"取消收藏":"加入收藏");     
            	
			}
            else {
            	// On failure the page and index go back to the values saved before the flip, and the
            	// labels cleared for the load show the old product again. The page label was only
            	// redrawn on success, so it still shows the old page.
            	currentPage=oldPage;
            	index=oldIndex;
            	if(zProduct!=null)
            		loadData();
            	Toast.makeText(ProductInfoActi.this, "数据加载失败", Toast.LENGTH_LONG).show();		
			}
            // imageUrls belongs to the product on screen: a failed picture fetch leaves it null, and
            // the placeholder stays. Only the first URL is shown here.
            if(imageUrls!=null)
            	setImageView(imageUrls[0]);
            // Cleared last, only after the labels and image request are done, which lets the next
            // flip through.
            isLoading=false;       
        }    	
    };
	
	/**
	 * Runs on the UI thread after a successful task, so zProduct is non-null here. Most labels are
	 * built as prefix plus value, e.g. "品牌:" + brand gives "品牌:" followed by the brand. An empty
	 * 新旧程度 value leaves that label hidden; any other shows it.
	 */
	private void loadData() {
		titleLabel.setText(zProduct.getZ_title());
		priceLabel.setText("￥"+zProduct.getZ_price());
		if(zProduct.getXinjiu().equals(""))
			xinjiuLabel.setVisibility(View.GONE);
		else {
			xinjiuLabel.setText(zProduct.getXinjiu());
			xinjiuLabel.setVisibility(View.VISIBLE);
		}
		dateLabel.setText(zProduct.getZ_pub_date());
		// With 3 pictures and 12 hits these lines read "共3张图片" and "关注12次".
		imgNumLabel.setText(String.format(IAGE_NUM_STRING, zProduct.getZ_pic_number()));
		guanzhuLabel.setText(String.format(GUANZHU_NUM_STRING, zProduct.getZ_hits()));
		jiaoyiLabel.setText(jiaoyiLabel.getText().toString()+zProduct.getZ_number());
		goumaiLabel.setText(goumaiLabel.getText().toString()+zProduct.getInvoice());
		weixiuLabel.setText(weixiuLabel.getText().toString()+zProduct.getRepair());
		jiaoyifsLabel.setText(jiaoyifsLabel.getText().toString()+zProduct.getPay_method());
		pinpaiLabel.setText(pinpaiLabel.getText().toString()+zProduct.getBrand());
		xinghaoLabel.setText(xinghaoLabel.getText().toString()+zProduct.getProduct());
		lianxirLabel.setText(lianxirLabel.getText().toString()+zProduct.getZ_name());
		lianxifsLabel.setText(lianxifsLabel.getText().toString()+zProduct.getZ_mobile());
		msnLabel.setText(msnLabel.getText().toString()+zProduct.getZ_im());
		dizhiLabel.setText(dizhiLabel.getText().toString()+zProduct.getZ_address());
		jianjielabel.setText(zProduct.getZ_desc());		
	}
	

	
	private void loadClearData() {
		titleLabel.setText("");
		priceLabel.setText("￥");
		xinjiuLabel.setVisibility(View.GONE);
		dateLabel.setText("");
		imgNumLabel.setText("");
		guanzhuLabel.setText("");
		jiaoyiLabel.setText("交易数量:");
		
		goumaiLabel.setText("购买发票:");
		weixiuLabel.setText("维修记录:");
		jiaoyifsLabel.setText("交易方式:");
		pinpaiLabel.setText("品牌:");
		xinghaoLabel.setText("型号:");
		lianxirLabel.setText("联系人:");
		lianxifsLabel.setText("联系方式:");
		msnLabel.setText("QQ/MSN:");
		dizhiLabel.setText("地址:");
		
		jianjielabel.setText("");	
		imageView.setImageResource(R.drawable.placeholder);
		xialaImg.setImageResource(R.drawable.button_intro_arrow);
		jianjielabel.setMaxLines(3);
		isExpand=false;
	}

	public void callclick(View target){  
		Log.v("button click","done");
		// The label holds its prefix plus the mobile field, so only digits are kept: "联系方式:12-34
		// 5" yields "12345". Character.isDigit also accepts non-ASCII digits.
		String phone=(String) lianxifsLabel.getText();
		int l=phone.length();
		StringBuffer sbu=new StringBuffer();
		for(int i=0;i<l;i++)
		{
			char x=phone.charAt(i);	
			if(Character.isDigit(x))
				sbu.append(x);
		}
		final String fphone=sbu.toString();
		// A label with no digits, such as the bare prefix, opens no dialog at all.
		if(!fphone.equals("")){
			final View call_View=(View)(getLayoutInflater().inflate(R.layout.product_call, null));
        	TextView phoneText=(TextView) call_View.findViewById(R.id.calltext);
        	// Build.VERSION.SDK is the API level as a string; at level 7 and below the number is
        	// padded with spaces on both sides, otherwise shown as is.
        	int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        	if(sdkVersion>7){
        		Log.v("verion is---->",""+sdkVersion);
        		phoneText.setText(fphone);
        	}
        	else{
        		phoneText.setText("           "+fphone+"            ");
        	}	

				AlertDialog.Builder bs=new AlertDialog.Builder(this)
        	  .setView(call_View)
        	  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              		@Override
              		public void onClick(DialogInterface dialog, int whichButton) {
              			Uri uri = Uri.parse("tel:"+fphone);
              			// ACTION_CALL places the call directly, without a dialer step, and needs
              			// the CALL_PHONE permission.
              			Intent it = new Intent(Intent.ACTION_CALL, uri);
              			startActivity(it);		
              		}
      			  })
      		   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				  	// The negative button does nothing beyond the dialog closing itself.
				  	@Override
				  	public void onClick(DialogInterface dialog, int which) {
				  			
				  	}
      		   });
        	bs.create().show();
		} 
	} 
	/**
	 * Same digit extraction, guard and padding as callclick, but with the SMS layout; confirming
	 * opens a message composer addressed to the number.
	 */
	public void smsclick(View target){  
		String phone=(String) lianxifsLabel.getText();
		int l=phone.length();
		StringBuffer sbu=new StringBuffer();
		for(int i=0;i<l;i++)
		{
			char x=phone.charAt(i);	
			if(Character.isDigit(x))
				sbu.append(x);
		}
		final String fphone=sbu.toString();
		if(!fphone.equals("")){
			final View call_View=(View)(getLayoutInflater().inflate(R.layout.product_sms, null));
        	TextView phoneText=(TextView) call_View.findViewById(R.id.calltext);
        	int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        	if(sdkVersion>7){
        		Log.v("verion is---->",""+sdkVersion);
        		phoneText.setText(fphone);
        	}
        	else{
        		phoneText.setText("           "+fphone+"            ");
        	}	

				AlertDialog.Builder bs=new AlertDialog.Builder(this)
        	  .setView(call_View)
        	  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              		@Override
              		public void onClick(DialogInterface dialog, int whichButton) {
              			Uri smsToUri = Uri.parse("smsto:"+fphone);
						Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri); 
						startActivity(it); 
              		}
      			  })
      		   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				  	@Override
				  	public void onClick(DialogInterface dialog, int which) {
				  			
				  	}
      		   });
        	bs.create().show();
		} 
	}  
	
	private class ProductInfoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {	
			// Reads back the boxed id that update stored under "id" and unboxes it.
			int mid=(Integer) params[0].get("id");
			try{
				// Runs off the UI thread and writes the shared field directly; if the call throws,
				// the assignment never happens, so zProduct keeps the previous product that the
				// failure branch of onPostExecute redraws.
				zProduct=ZolApi.getProductInfo(mid, ProductInfoActi.this);
			}
			catch (HttpException e) {
				// Both error results reach the same failure branch, since the listener only tests
				// for OK.
				return TaskResult.IO_ERROR;
			}
			catch (Exception e) {
				return TaskResult.FAILED;
			}
			
			// 图片获取失败不影响产品信息的展示
			imageUrls=null;
			try{
				imageUrls=ZolApi.getProductPic(mid, ProductInfoActi.this);
			}
			catch (HttpException e) {
			}
			catch (Exception e) {
			}
			return TaskResult.OK;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is where the fling began and e2 where it ended. A finger moving left, e.g. from x 300
		// to 200 (100 > 50), goes to the next page; moving right goes to the previous one;
		// vertical flings do nothing.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			if (!isLoading && currentPage + 1 <= pageCount) {
				oldPage = currentPage;
				oldIndex = index;
				currentPage++;
				index++;
				update(ids[index]);
			}
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			if (!isLoading && currentPage - 1 > 0) {
				oldPage = currentPage;
				oldIndex = index;
				currentPage--;
				index--;
				update(ids[index]);
			}
		}
		// Reports the fling as handled every time, whether or not a page changed.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every touch on the product area is fed to the detector, whose only acting callback is
		// onFling.
		return detector.onTouchEvent(event);
	}
	
	private void setImageView(String url)
	 {
	   // Every "320x240" in the URL becomes "120x90" before loading; a URL without it is loaded
	   // unchanged.
	   String mUrl=url.replace("320x240", "120x90");
	   Log.v("产品信息",mUrl);
	   // A non-null return is shown at once below; the callback sets whatever drawable it is later
	   // handed.
	   Drawable cachedImage = asyncImageLoader.loadDrawable(mUrl, new AsyncImageLoader.ImageCallback() {
	   @Override
	   public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	        	imageView.setImageDrawable(imageDrawable);			        	
	   }
	    });
	   if (cachedImage != null) {
        	    imageView.setImageDrawable(cachedImage);
	        }
	 }
}
