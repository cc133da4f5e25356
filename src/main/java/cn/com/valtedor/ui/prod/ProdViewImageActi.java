/*
 * Shows the product image URLs from the launching intent as a swipeable full-size gallery with a
 * "current/total" counter, and can save the selected image as a JPEG in the public Pictures
 * directory. Gallery items load through an AsyncImageLoader held by the adapter. The save runs on
 * a worker thread: it tries a file under the external storage cache directory first, falls back to
 * ZolApi.getBitmapImage, and reports every outcome by toast. The shared position field ties the
 * selection listener to the save and to the back result.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.MApplication;
import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.AsyncImageLoader;
import cn.com.valtedor.util.AsyncImageLoader.ImageCallback;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.ZGallery;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 完整产品图片页面
 */

public class ProdViewImageActi extends Activity {
    private ZGallery galleryView;
    View donwImage;
    /**
     * Taken from the required "urls" extra; its length sets imgNum and the gallery's item count.
     */
    String[] imageurls;
    String title;
    TextView showNumText;
    int imgNum;
    MApplication application;
    String size;
    Handler handler;
    Button[] buttons;
    int index;
    int screenWidth;
    /**
     * Zero-based index of the selected gallery item. The selection listener writes it; downLoad
     * and ImageBackBucLis read it. It starts at 0, so the gallery opens on the first image.
     */
    int position = 0;

    OnClickListener titleButLis = new OnClickListener() {

	@Override
	public void onClick(View v) {
	    finish();

	}
    };

    OnClickListener downLoadBucLis = new OnClickListener() {

	@Override
	public void onClick(View v) {
	    downLoad();
	}
    };

    /**
     * Hands the selected position back to the caller under the key "position" with RESULT_OK, then
     * closes.
     */
    OnClickListener ImageBackBucLis = new OnClickListener() {

	@Override
	public void onClick(View v) {
	    Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    bundle.putInt("position", position);
	    intent.putExtras(bundle);
	    setResult(RESULT_OK, intent);
	    ProdViewImageActi.this.finish();
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	handler = new Handler();
	setContentView(R.layout.prod_bigimage);
	application = (MApplication) getApplication();
	Bundle bundle = getIntent().getExtras();
	// The extras must hold "urls", because imgNum reads its length straight away.
	imageurls = bundle.getStringArray("urls");
	title = bundle.getString("title");
	index = bundle.getInt("index");
	imgNum = imageurls.length;
	buttons = StaticMethod.initHead(ProdViewImageActi.this, true, true,
		"", "返回", "下载");
	// buttons[0] and buttons[1] are the back and download buttons, in the order their labels were
	// passed to initHead.
	buttons[0].setOnClickListener(titleButLis);
	buttons[1].setOnClickListener(downLoadBucLis);
	showNumText = (TextView) findViewById(R.id.title);

	galleryView = (ZGallery) findViewById(R.id.gallery_view);
	{
	    // Posting to the handler attaches the adapter on a later pass of the main looper, after
	    // onCreate has returned.
	    handler.post(new Runnable() {
		public void run() {

		    galleryView.setAdapter(new ImageShowAdapter(
			    ProdViewImageActi.this, imageurls));
		    galleryView.setSelection(position);

		}
	    });
	}

	galleryView
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent,
			    View view, int pos, long id) {
			position = pos;
			// pos is zero-based, so the third of ten images shows as "3/10".
			setPageNumLabel(pos + 1, imgNum);

		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});

    }

    public class ImageShowAdapter extends BaseAdapter {
	private Context myContext;
	private final LayoutInflater mInflater;
	private String[] mImageUrlList;

	public ImageShowAdapter(Context context, String[] imageUrlList) {
	    this.myContext = context;
	    this.mImageUrlList = imageUrlList;
	    mInflater = LayoutInflater.from(context);
	    // Each adapter builds its own loader with the "big" argument, so every adapter instance
	    // has a separate loader.
	    asyncImageLoader = new AsyncImageLoader(myContext, "big");
	}

	@Override
	public int getCount() {
	    return mImageUrlList.length;
	}

	@Override
	public Object getItem(int position) {
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	AsyncImageLoader asyncImageLoader ;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Holder pattern: the subviews are looked up once when a view is inflated, and later
	    // rebinds read them back from the view's tag.
	    BigImageViewHolder holder;
	    if (convertView == null) {
		holder = new BigImageViewHolder();

		convertView = mInflater.inflate(R.layout.product_content_image,
			null);

		holder.image = (ImageView) convertView
			.findViewById(R.id.testimageswitch);
		holder.ll = (LinearLayout) convertView
			.findViewById(R.id.progress_small_title_);

		convertView.setTag(holder);
	    } else {
		holder = (BigImageViewHolder) convertView.getTag();
	    }

	    String url = mImageUrlList[position];
	    Log.v("big image", url);
	    // A final copy is needed so the anonymous callback can reach the holder. A recycled view
	    // may already show a different position by the time the callback runs, so the view keeps
	    // the URL it shows and a late image for another one is dropped.
	    final BigImageViewHolder holder1 = holder ;
	    holder.image.setTag(url);
	    Drawable cachedImage = asyncImageLoader.loadDrawable(url,
		    new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable,
					String imageUrl) {
				    if (!imageUrl.equals(holder1.image.getTag()))
					return;
				    holder1.image.setBackgroundDrawable(imageDrawable);
				    holder1.image.setVisibility(View.VISIBLE);
				    holder1.ll.setVisibility(View.GONE);
				}
			});
	    // A non-null result means the loader already has the drawable, so it is shown now and the
	    // progress layout is hidden. With null, showing the image is left to the callback.
	    if (cachedImage != null) {
			holder.image.setBackgroundDrawable(cachedImage);
			holder.image.setVisibility(View.VISIBLE);
			holder.ll.setVisibility(View.GONE);

	    }

	    return convertView;
	}
    }

    static class BigImageViewHolder {
	ImageView image;
	LinearLayout ll;
    }

    /**
     * Writes e.g. "3/10"; callers pass a one-based page.
     */
    private void setPageNumLabel(int currentPage, int totalPage) {
	showNumText.setText(currentPage + "/" + totalPage);
    }

    private void downLoad() {
	// The gallery position is read once, here on the UI thread, so a swipe during the download
	// changes neither the picture nor its file name.
	final int position = this.position;
	new Thread() {
	    public void run() {
		// Runs on a worker thread; every user message goes through showWarn, which posts to the
		// UI thread.
		String url = imageurls[position];
		int start = 0;
		int end = 0;
		// A null or empty URL cannot give a file name, so it fails before any storage access.
		if (url == null || url.equals("")) {
		    showWarn("图片下载失败.");
		    return;
		}
		try {
		    start = url.lastIndexOf("/");
		    end = url.lastIndexOf(".");
		} catch (Exception e) {
		    showWarn("图片下载失败.");
		    return;
		}
		// lastIndexOf returns -1 when there is no slash, so only a URL that starts with its only
		// slash is rejected here. A URL with no dot after its last slash has no extension to drop.
		if (start == 0) {
		    showWarn("图片下载失败.");
		    return;
		}
		if (end < start) {
		    end = url.length();
		}
		final String fileName = url.substring(start + 1, end);
		// 判断sd卡是否存在
		boolean isHaveSD = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
		if (isHaveSD == true) {
		    // Build.VERSION.SDK is the API level as a string. Level 8 (Android 2.2) is where
		    // getExternalStoragePublicDirectory, used below, was added.
		    if(Integer.valueOf(android.os.Build.VERSION.SDK)<8){
		    	showWarn("抱歉,不支持低于2.2的系统");
		    	return;
		    }
		    String sdRoot = Environment.getExternalStorageDirectory()
			    .toString();
		    Log.v("s1", sdRoot);
		    // Directory where a previously fetched copy of the image is looked for, under the name
		    // derived above.
		    String HOTIMAGE = sdRoot + "/zolimagecache/big";
		    Bitmap bmp;
		    try {
			// decodeFile returns null when the file is absent or cannot be decoded, which triggers
			// the fallback fetch.
			bmp = BitmapFactory.decodeFile(HOTIMAGE + "/" + fileName);
			if(bmp==null){
			    BitmapDrawable drawable=ZolApi.getBitmapImage(url);
			    if(drawable!=null){
				bmp=drawable.getBitmap();
			    }
			}
			
			File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The name joins title, position and index. Title "X", position 2, index 5 gives
			// "X25.jpg", so saving the same image again reuses that file.
			File file = new File(path, title + position + index
				+ ".jpg");
			path.mkdirs();
			// createNewFile does nothing if the file exists. The stream below truncates it, so a
			// repeat save replaces the old picture.
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			try {
			    // If neither source gave a bitmap, bmp is null and this call throws. The catch
			    // below turns that into the failure toast.
			    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			    fOut.flush();
			} finally {
			    // Closing in finally releases the file even when compress or flush throws.
			    fOut.close();
			}
			// The scan registers the new file with the media store so that other apps can list it.
			// Its callback only logs the result.
			MediaScannerConnection.scanFile(ProdViewImageActi.this,
				new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
				    public void onScanCompleted(String path,
					    Uri uri) {
					Log.i("ExternalStorage", "Scanned "
						+ path + ":");
					Log.i("ExternalStorage", "-> uri="
						+ uri);
				    }
				});

		    } catch (Exception e) {
			e.printStackTrace();
			showWarn("图片下载失败.");
			return;
		    }
		    // Reached only when the write and the scan request finished without an exception.
		    showWarn("图片下载成功.");
		} else {
		    showWarn("SD卡不可用.");
		}
	    }

	}.start();
    }

    /**
     * Toasts must be shown on the UI thread, and downLoad calls this from its worker thread, so
     * the message is posted with runOnUiThread.
     */
    private void showWarn(final String info) {
	runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		Toast.makeText(ProdViewImageActi.this, info, Toast.LENGTH_SHORT)
			.show();

	    }
	});

    }
}
