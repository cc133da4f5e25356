/*
 * Loads product pictures as Drawables, first from a cache folder chosen in the constructor and,
 * when no file is there, from the network on a background thread that also saves the picture into
 * that folder. Both loading methods turn a URL into the same file name, so a picture saved by
 * loadDrawable is found on a later call of either method. Network results reach the caller through
 * ImageCallback, passed back by a Handler made on the calling thread. loadImageFromUrl is a
 * separate static fetch that neither reads nor writes the folder.
 */
package cn.com.valtedor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/*
 * 多线程加载产品图片
 */

public class AsyncImageLoader {

	/**
	 * Holds no entries; nothing reads from or writes to it.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private String HOTIMAGE; 
	private Context context;
	private boolean isHaveSD = false;
	private boolean isBigImage = false;
	/**
	 * Fixes the cache folder once: the external storage root when a card is mounted, otherwise the
	 * app's files folder, each followed by zolsecond and whichFile. For example, whichFile "big"
	 * with a card gives <external root>/zolsecond/big. The value "big" also picks the larger
	 * placeholder when a download fails.
	 */
	public AsyncImageLoader(Context context,String whichFile) {
		
		this.context = context;
		this.imageCache = new HashMap<String, SoftReference<Drawable>>();
        isHaveSD = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        android.util.Log.v("SD卡",isHaveSD+"");
        if(isHaveSD){
        	String s1 = Environment.getExternalStorageDirectory().toString();
        	android.util.Log.v("s1",s1);
        	HOTIMAGE = s1 + "/"+"zolsecond"+"/"+whichFile;
        }else{
        	String s1 = context.getFilesDir().toString();
        	android.util.Log.v("目录是",s1);
        	HOTIMAGE = s1 + "/"+"zolsecond"+"/"+whichFile;
        }
        if("big".equals(whichFile)){
        	isBigImage = true;
        }
	}
	
	//从文件取图片的方法
    public Drawable loadFileDrawable(final String imageUrl) {
    	if(null==imageUrl||imageUrl.equals("")) {
    		return null;
    	}
    	BitmapDrawable bd = null;
    	String fileName = imageUrl.replace("http://img.picstore.example/", "")
		.replaceAll("/", "").replaceAll(".jpg", "");
    	android.util.Log.v("fff",fileName);
    	// decodeFile gives null when the file is absent or can't be decoded, and the method then
    	// returns null.
    	Bitmap bit  = BitmapFactory.decodeFile(HOTIMAGE+"/"+fileName);
    	if(bit!=null){
    		 bd = new BitmapDrawable(bit);
    	}
    	return bd;
    }
    
	//先从文件取图片, 文件中没有则从网络取并缓存到文件
    public Drawable loadDrawable(final String imageUrl,final ImageCallback imageCallback) {
    	if(null==imageUrl||imageUrl.equals("")) {
    		return null;
    	}
		//图片的路径
		String fileName = imageUrl.replace("http://img.picstore.example/", "")
									.replaceAll("/", "").replaceAll(".jpg", "");
		android.util.Log.v("fff",fileName);
		Bitmap bit  = BitmapFactory.decodeFile(HOTIMAGE+"/"+fileName);
		if(bit!=null){
			//如果不是空的, 直接用
			return new BitmapDrawable(bit);
		}else{
			//如果是空的, 从网络取
			final Handler handler = new Handler() { 
		        @Override
		        public void handleMessage(Message message) {
		        	imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
		        }
			}; 
			
			new Thread() {
		        @Override
		        public void run() {
		        	BitmapDrawable drawable = null;
		        	Message message;
		        	try {
		        		try {
		        			drawable = ZolApi.getBitmapImage(imageUrl);
		        		} catch (Exception e) {
		        			// Any failure of the download sends a placeholder image in place of
		        			// the picture, and nothing is written to the folder.
		        			if(isBigImage){
		        				drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.bplaceholder);
		        			}else{
		        				drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.placeholder);
		        			}
		        			message = handler.obtainMessage(0, drawable);
		        			handler.sendMessage(message);
		        			return;
		        		}
		        		// The folder is created before the file because createNewFile and
		        		// FileOutputStream fail when the parent directory is missing.
		        		File file = new File(HOTIMAGE);
		        		if(!file.exists()){
		        			file.mkdirs();
		        		}
		        		File file1 = new File(HOTIMAGE+"/"+fileName);
		        		// Only a downloaded picture is written, and its stream is closed even when
		        		// writing fails.
		        		if(drawable!=null && drawable.getBitmap() != null){
		        			Bitmap bt = drawable.getBitmap();
		        			file1.createNewFile();
		        			FileOutputStream fOut = new FileOutputStream(file1);
		        			try {
		        				// Saved as JPEG at quality 100 under the extension-less name
		        				// derived above.
		        				bt.compress(Bitmap.CompressFormat.JPEG, 100, fOut);	
		        				fOut.flush();
		        			} finally {
		        				fOut.close();
		        			}
		        		}
		        	} catch (FileNotFoundException e) {
		        		e.printStackTrace();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	} finally {
		        		// Runs whether or not the file was written, so the caller still gets the
		        		// downloaded picture when saving fails, or null when the download returned
		        		// null.
		        		message = handler.obtainMessage(0, drawable);
	        			handler.sendMessage(message);
					}
		        }
			}.start();
		}
    	// Reached only when bit was null, so the caller always gets null here and must wait for
    	// the callback.
    	return bit==null?null:new BitmapDrawable(bit);
    }
    /*
     * 从URL取图片
     * param url 取图的URL地址
     * return  Drawable
* */
    public static Drawable loadImageFromUrl(String url){
    	// Errors opening the URL are only printed; the stream, when one was opened, is closed
    	// after Drawable.createFromStream has read it.
    	URL m = null;
    	InputStream i = null;
    	try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Drawable d = Drawable.createFromStream(i, "src");
		try {
			if (i != null)
				i.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
    }
    

	/**
	 * Receives the result of loadDrawable's network path together with the URL it was requested
	 * for, so a caller can match it to the right view.
	 */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
