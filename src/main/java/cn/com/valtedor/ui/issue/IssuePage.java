/*
 * Builds a form screen for posting a listing: text fields, three radio groups, up to four pictures
 * and picks returned from sub-screens, optionally prefilled from a stored draft. The sub-screens
 * report back through onActivityResult, which writes the choices into the z_ fields and the four
 * maps keyed by picture-view id. Back shows a dialog that can store the current form as a draft
 * via StaticMethod. Submit first passes verifyRadioGroup and verifyTextView, then fills a
 * ProductEntityForPost and hands it to the SendProudct task. That task writes the pictures to
 * files, posts them and turns the returned number into a message.
 */
package cn.com.valtedor.ui.issue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.Constants;
import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ProductEntityForPost;
import cn.com.valtedor.util.model.Value;

import com.test.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 新的二手发布界面，
 * 
 */
public class IssuePage extends Activity {

	/** 调试信息 */
	private static final String TAG = "IssuePage";

	/* 请求码常量 */
	private static final int CAMERA_WITH_DATA = 2001;
	/**
	 * Request codes for the camera and the gallery picker; onActivityResult tells the two replies
	 * apart by them.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2002;
	private TextView issue_o_n, city, issue_detailed;
	EditText amount;
	EditText contact;
	EditText description;
	EditText num;
	EditText instant_messaging;
	EditText price;
	private EditText issue_title;
	private Handler handler;
	RadioGroup invoice_group;
	private RadioButton invoice_y, invoice_n;
	RadioGroup maintenance_group;
	private RadioButton maintenance_y, maintenance_n;
	RadioGroup way_group;
	private RadioButton way_remittance, way_face;
	/** 存储 选择的图片 */
	private Map<Integer, Bitmap> bitmapHash=new HashMap<Integer, Bitmap>();
	/**
	 * Picture-view id to its ImageView; together with delimageHash and isHash it is filled in init
	 * for the four slots image1 to image4.
	 */
	private Map<Integer, ImageView> imageHash=new HashMap<Integer, ImageView>();
	/**
	 * Picture-view id to the fork image shown over that slot; made visible once the slot holds a
	 * picture and hidden again when the picture is cancelled.
	 */
	private Map<Integer, ImageView> delimageHash=new HashMap<Integer, ImageView>();
	/**
	 * Picture-view id to whether the slot holds a picture; choese offers the third, cancel option
	 * only when this is true.
	 */
	private Map<Integer, Boolean> isHash=new HashMap<Integer, Boolean>(); 
	/**
	 * Fields verifyTextView requires to hold non-blank text; filled at the end of init.
	 */
	private ArrayList<EditText> verifyTextViewList=new ArrayList<EditText>();
	private String cityID, z_region, z_area, z_cate, z_subcate;
	/**
	 * Id of the picture slot last tapped; onActivityResult puts the returned picture into this
	 * slot.
	 */
	private int onImage;
	/**
	 * Position passed in the intent when a draft is opened, -1 otherwise; back() uses it to delete
	 * the old draft before saving a new one.
	 */
	private int rowid=-1;
	/**
	 * Stays true until a submit succeeds, so back() offers the save dialog until then.
	 */
	private boolean canSave=true;
	/** 提交数据的变量 start*/
	int xinjiu=-1;
	/**
	 * -1 means no choice yet; mChangeRadio stores 1 or 0 here and in z_repair and z_pay_method,
	 * and verifyRadioGroup rejects -1.
	 */
	int z_invoice=-1;
	int z_repair=-1;
	int z_pay_method=-1;
	int z_brand_id;
	int z_series_id=0;
	/**
	 * Set only from the detail sub-screen's reply and sent as the product id on submit; it is not
	 * part of a saved draft.
	 */
	private int product_serie_id;
	private String z_brand_name;
	protected String z_series_name;
	/** 提交数据的变量 end*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.issue_page);
		Intent intent=getIntent();
		handler = new Handler();
		// The category arrives as an int extra defaulting to 0 and is kept as text, so a missing
		// extra gives "0".
		z_cate=String.valueOf(intent.getIntExtra("issueid", 0));
		z_subcate=intent.getStringExtra("IssueReclassification_id");
		StaticMethod.closeWait(this, handler);
		init();
	}

	/**
	 * Wires the header buttons and form views to the shared listeners, restores a draft when one
	 * was requested, then fills the lookup maps for the four picture slots.
	 */
	private void init() {
		Button[] buttons = StaticMethod.initHead(this, true, true, "填写详情",
				"返回", "提交");
		buttons[0].setOnClickListener(onClickListener);
		buttons[1].setOnClickListener(onClickListener);
		issue_title = (EditText) findViewById(R.id.issue_title);
		issue_o_n = (TextView) findViewById(R.id.issue_o_n);
		city = (TextView) findViewById(R.id.issue_seat);
		issue_detailed = (TextView) findViewById(R.id.issue_detailed);
		issue_detailed.setOnClickListener(onClickListener);
		issue_o_n.setOnClickListener(onClickListener);
		city.setOnClickListener(onClickListener);
		//初始化地址
		city.setText(StaticMethod.getCityEntity(this).getCityName());

		/* 标题价格 */
		price = (EditText) findViewById(R.id.issue_price);
		amount = (EditText) findViewById(R.id.issue_amount);
		description = (EditText) findViewById(R.id.issue_description);
		contact = (EditText) findViewById(R.id.issue_contact);
		num = (EditText) findViewById(R.id.issue_phone);
		instant_messaging = (EditText) findViewById(R.id.issue_instant_messaging);

		invoice_group = (RadioGroup) findViewById(R.id.invoice_group);
		invoice_group.setOnCheckedChangeListener(mChangeRadio);
		maintenance_group = (RadioGroup) findViewById(R.id.maintenance_group);
		maintenance_group.setOnCheckedChangeListener(mChangeRadio);
		way_group = (RadioGroup) findViewById(R.id.way_group);
		way_group.setOnCheckedChangeListener(mChangeRadio);

		invoice_y = (RadioButton) findViewById(R.id.invoice_y);
		invoice_n = (RadioButton) findViewById(R.id.invoice_n);
		maintenance_y = (RadioButton) findViewById(R.id.maintenance_y);
		maintenance_n = (RadioButton) findViewById(R.id.maintenance_n);
		way_remittance = (RadioButton) findViewById(R.id.way_remittance);
		way_face = (RadioButton) findViewById(R.id.way_face);

		/* 判断是否是草稿 */
		rowid=getIntent().getIntExtra("row_id", -1);
		// A draft is loaded only when the "not_falg" extra is present and row_id is at least 0;
		// otherwise the form starts empty apart from the city name.
		if(getIntent().getStringExtra("not_falg")!=null&&rowid>-1){
			Log.i(TAG, "rowid:"+rowid);
			//草稿
			//从表1中查询出主键到表2中查询
			Cursor cursor=StaticMethod.getNotReleased(IssuePage.this);
			// row_id is a position in the draft list query; column 0 at that position is the key
			// used for the second query.
			cursor.moveToPosition(rowid);
			// This local rowid holds the key and hides the field, so the field still holds the
			// position from the intent.
			int rowid=cursor.getInt(0);//取得主键
			cursor.close();
			//查询表2
			cursor=StaticMethod.getNotReleased_row(IssuePage.this, rowid);
			cursor.moveToFirst();
			//赋值
			issue_title.setText(cursor.getString(1));//标题
			issue_o_n.setText(cursor.getString(2));//新旧文字
			city.setText(cursor.getString(3));//地址
			z_cate=cursor.getString(4);//分类
			z_subcate=cursor.getString(5);//分类
			z_region=cursor.getString(6);//区域
			z_area=cursor.getString(7);//商圈
			xinjiu=cursor.getInt(8);
			// Because invoice is made from an int, it is never null or empty, so z_invoice always
			// takes column 9 as is.
			String invoice=String.valueOf(cursor.getInt(9));
			Log.i(TAG, "发票："+invoice);
			if(invoice!=null&&!"".equals(invoice)){
				//发票
				z_invoice=cursor.getInt(9);
			}else{
				z_invoice=-1;
			}
			z_repair=cursor.getInt(10);//维修
			z_pay_method=cursor.getInt(11);//交易方式
			price.setText(cursor.getString(12));
			amount.setText(cursor.getString(13));
			description.setText(cursor.getString(14));
			contact.setText(cursor.getString(15));
			instant_messaging.setText(cursor.getString(16));
			cityID=cursor.getString(17);//城市id
			num.setText(cursor.getString(18));
			// Columns 19, 20 and 21 overwrite what columns 15, 3 and 2 put into contact, city and
			// issue_o_n, so the later columns decide what shows.
			contact.setText(cursor.getString(19));
			city.setText(cursor.getString(20));//城市
			issue_o_n.setText(cursor.getString(21));
			//(z_series_id,z_series_name,z_brand_id,z_brand_name)
			z_series_id=cursor.getInt(22);
			z_series_name=cursor.getString(23);
			z_brand_id=cursor.getInt(24);
			z_brand_name=cursor.getString(25);
			if(z_series_name!=null&&!"".equals(z_series_name)){
				issue_detailed.setText(z_series_name);
			}else{
				issue_detailed.setText(z_brand_name);
			}
			
			// Only stored values 0 or 1 check a button; -1 leaves the group unchecked. Checking a
			// button calls mChangeRadio, which writes the same value back.
			if(z_invoice==0){
				invoice_n.setChecked(true);
			}else if(z_invoice==1){
				invoice_y.setChecked(true);
			}
			if(z_repair==0){
				maintenance_n.setChecked(true);
			}else if(z_repair==1){
				maintenance_y.setChecked(true);
			}
			if(z_pay_method==1){
				way_remittance.setChecked(true);
			}else if(z_pay_method==0){
				way_face.setChecked(true);
			}
			cursor.close();
		}
		
		
		/* 验证TextView是否填写完整的集合 */
		verifyTextViewList.add(issue_title);
		// Price and amount are left out of this list, so they may be blank on submit; a blank
		// amount is sent as "1".
		verifyTextViewList.add(description);
		verifyTextViewList.add(contact);
		verifyTextViewList.add(num);

		ImageView imageView1 = (ImageView) findViewById(R.id.image1);
		ImageView imageView2 = (ImageView) findViewById(R.id.image2);
		ImageView imageView3 = (ImageView) findViewById(R.id.image3);
		ImageView imageView4 = (ImageView) findViewById(R.id.image4);
		imageView1.setOnClickListener(onClickListener);
		imageView2.setOnClickListener(onClickListener);
		imageView3.setOnClickListener(onClickListener);
		imageView4.setOnClickListener(onClickListener);
		
		
		// All four maps use the layout ids image1 to image4 as keys, so a slot's view, fork and
		// flag are found by the same id.
		imageHash.put(R.id.image1, imageView1);
		imageHash.put(R.id.image2, imageView2);
		imageHash.put(R.id.image3, imageView3);
		imageHash.put(R.id.image4, imageView4);
		
		// The fork images are hidden or shown by id alone; choese and onActivityResult look them
		// up here by the slot id.
		delimageHash.put(R.id.image1, (ImageView) findViewById(R.id.fork1));
		delimageHash.put(R.id.image2, (ImageView) findViewById(R.id.fork2));
		delimageHash.put(R.id.image3, (ImageView) findViewById(R.id.fork3));
		delimageHash.put(R.id.image4, (ImageView) findViewById(R.id.fork4));
		
		// Every slot starts empty, so choese first offers only camera and gallery.
		isHash.put(R.id.image1, false);
		isHash.put(R.id.image2, false);
		isHash.put(R.id.image3, false);
		isHash.put(R.id.image4, false);
	}
	
	/**
	 * A city id of 0 means no city has been chosen, and the city text is drawn in the fixed
	 * lighter color instead of black.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//如果已经选择城市，那么颜色變黑，否者為淡色
		if(StaticMethod.getCityEntity(this).getCityId()!=0)
			city.setTextColor(Color.BLACK);
		else
			city.setTextColor(-7763575);
	}
	
	/**
	 * The back key is consumed and routed to back(), so leaving always passes through the
	 * save-draft dialog while canSave is true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
			
		}
		return flag;
	}

	/**
	 * resultCode is not checked; a cancelled pick normally comes back with null data, which leaves
	 * every field unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitMap = null;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (data != null)
				bitMap = (Bitmap) data.getParcelableExtra("data");
			if (bitMap != null) {
				Log.i(TAG, "照相不为空");
				Log.i(TAG, bitMap.getDensity() + bitMap.getHeight() + "");
				// The view shows a copy scaled to the slot's size, while bitmapHash keeps the
				// unscaled bitmap that is later uploaded.
				Bitmap b = zoomBitmap(bitMap, imageHash.get(onImage).getWidth(),
						imageHash.get(onImage).getHeight());
				imageHash.get(onImage).setImageBitmap(b);
				delimageHash.get(onImage).setVisibility(ImageView.VISIBLE);
				bitmapHash.put(onImage, bitMap);
				//标记已选择图片
				isHash.put(onImage, true);
			} else {
				Log.i(TAG, "照相为空");
				// Some camera apps return a Uri instead of a "data" thumbnail. This branch reads the
				// picture through the content resolver, which opens file and content Uris alike; a
				// Uri it can't read leaves the slot unchanged.
				Uri uri = data != null ? data.getData() : null;
				if (uri != null)
					bitMap = readPicture(uri);
				if (bitMap != null) {
					Bitmap b = zoomBitmap(bitMap,
							imageHash.get(onImage).getWidth(), imageHash
									.get(onImage).getHeight());
					imageHash.get(onImage).setImageBitmap(b);
					delimageHash.get(onImage).setVisibility(ImageView.VISIBLE);
					bitmapHash.put(onImage, bitMap);
					//标记已选择图片
					isHash.put(onImage, true);
				}
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			Uri selectedImageUri = null;
			if (data != null) {
				selectedImageUri = data.getData();
			}
			if (selectedImageUri != null) {
				bitMap = readPicture(selectedImageUri);
				if (bitMap != null) {
					Bitmap b = zoomBitmap(bitMap, imageHash.get(onImage)
							.getWidth(), imageHash.get(onImage).getHeight());
					imageHash.get(onImage).setImageBitmap(b);
					delimageHash.get(onImage).setVisibility(ImageView.VISIBLE);
					bitmapHash.put(onImage, bitMap);
					Log.i(TAG, onImage+"");
					//标记已选择图片
					isHash.put(onImage, true);
				}
			}
			break;
		// A reply without "degree_id" falls back to 9, which is still inside the 1 to 10 range
		// verifyRadioGroup accepts.
		case Constants.DEGREE_REQUEST_CODE:
			if (data != null) {
				setDegree(data.getStringExtra("degree_name"), data
						.getIntExtra("degree_id", 9));
			}
			break;
		case Constants.ISSUE_SEAT_REQUEST_CODE:
			if (data != null) {

				Value groupValue = (Value) data
						.getSerializableExtra("groupValue");
				Value childValue = (Value) data
						.getSerializableExtra("childValue");
				// Shown as city, group and child names joined by "-"; only the group and child ids
				// are kept, as z_region and z_area.
				city.setText(StaticMethod.getCityEntity(this).getCityName() + "-"
						+ groupValue.getName() + "-" + childValue.getName());
				z_region =String.valueOf(groupValue.getId());
				z_area =String.valueOf(childValue.getId());
			}
			break;
			// The series name is shown when present, else the brand name, the same rule the draft
			// loader uses.
			case Constants.PARTICULAR_1_REQUEST_CODE:
				if (data != null) {
					z_brand_id=data.getIntExtra("z_brand_id", 0);
					z_brand_name=data.getStringExtra("z_brand_name");
					
					z_series_id=data.getIntExtra("z_series_id", 0);
					z_series_name=data.getStringExtra("z_series_name");
					
					product_serie_id=data.getIntExtra("product_serie_id", 0);
					
					if(z_series_name!=null&&!"".equals(z_series_name)){
						issue_detailed.setText(z_series_name);
					}else{
						issue_detailed.setText(z_brand_name);
					}
				}
				break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 
	 * @Description 启动手机相机拍摄照片
	 *
	 */
	private void doTakePhoto() {
		try {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对话框
	 */
	private void choese(final int id) {
		// Builds the choice list each time, so "取消图片" appears as item 2 only when the slot already
		// holds a picture.
		ArrayList<String> ar=new ArrayList<String>();
		ar.add("相机");
		ar.add("手机相册");
		if(isHash.get(id)){
			ar.add("取消图片");
		}
		
		final String[] ss=ar.toArray(new String[]{});
		new AlertDialog.Builder(this)
				.setItems(ss, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog replies after the click handler has run, so onImage already
						// names the tapped slot by the time these cases use it.
						switch (which) {
						case 0:
							doTakePhoto();
							break;
						case 1:
							doSelectImageFromLoacal();
							break;
						// Puts the add placeholder back, hides the fork and drops the bitmap, so
						// the slot is skipped on upload and isHash reports it empty.
						case 2:
							isHash.put(onImage, false);
							bitmapHash.remove(id);
							imageHash.get(id)
									.setImageBitmap(BitmapFactory
											.decodeResource(getResources(),
                                                    R.drawable.placeholder_add));
							delimageHash.get(onImage).setVisibility(
									ImageView.GONE);
							bitmapHash.remove(onImage);
							break;
                        default:
                            break;
                    }
					}
				}).create().show();
	}

	/**
	 * 
	 * @Description 从本地相册选取图片
	 *
	 */
	private void doSelectImageFromLoacal() {
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(pickIntent, "选择图片"), PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Shared by the header buttons, the four picture slots and the three pickers; each case picks
	 * its action from the view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image1:
				// choese only builds and shows the dialog, so setting onImage right after it is
				// still in time for the dialog's reply.
				choese(R.id.image1);
				onImage = R.id.image1;
				break;
			case R.id.image2:
				choese(R.id.image2);
				onImage = R.id.image2;
				break;
			case R.id.image3:
				choese(R.id.image3);
				onImage = R.id.image3;
				break;
			case R.id.image4:
				choese(R.id.image4);
				onImage = R.id.image4;
				break;
			case R.id.back:
				back();
				break;
			case R.id.function:
				try {
					conmit(v);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.issue_o_n:
				// Click handlers already run on the UI thread, so runOnUiThread runs this at once
				// rather than later.
				runOnUiThread(new Runnable() {    

					@Override
					public void run() { 
						startActivityForResult(new Intent(IssuePage.this,
								Degree.class), Constants.DEGREE_REQUEST_CODE); 
					}
				});
				break;
			case R.id.issue_seat:
				// The seat picker opens only once a city has been chosen; with city id 0 the tap
				// does nothing.
				if(StaticMethod.getCityEntity(IssuePage.this).getCityId()!=0)
				startActivityForResult(new Intent(IssuePage.this,
						IssueSeat.class), Constants.ISSUE_SEAT_REQUEST_CODE);
				break;
			case R.id.issue_detailed:
				runOnUiThread(new Runnable() {    

					@Override
					public void run() { 
						Intent intent=new Intent(IssuePage.this,
								Particular_1.class);
						// z_subcate must hold a number here, because Integer.valueOf parses the
						// text before the detail screen starts.
						intent.putExtra("z_subcate", Integer.valueOf(z_subcate));
						startActivityForResult(intent,
								Constants.PARTICULAR_1_REQUEST_CODE);
					}
				});
				break;
			default:
				break;
			}
		}

	};

	/** 记录发票、维修、交易方式的选择 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The three groups share one listener; the button ids are distinct, so each id sets
			// only its own field.
			switch (checkedId) {
			case R.id.invoice_y:
				z_invoice = 1;
				break;
			case R.id.invoice_n:
				z_invoice = 0;
				break;
			case R.id.maintenance_y:
				z_repair = 1;
				break;
			case R.id.maintenance_n:
				z_repair = 0;
				break;
			case R.id.way_remittance:
				z_pay_method = 1;
				break;
			case R.id.way_face:
				z_pay_method = 0;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reads the picture at a file or content Uri through the content resolver; null when it
	 * can't be read.
	 */
	private Bitmap readPicture(Uri uri) {
		// An unreadable Uri throws FileNotFoundException, an IOException, and an undecodable
		// stream makes decodeStream return null, so both end in null.
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept; for example 400 by 300 into
	 * 100 by 100 gives factors 0.25 and about 0.333 and a 100 by 100 result.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * A null name keeps the current text but the id is still stored.
	 */
	private void setDegree(String name, int id) {
		if (name != null)
			issue_o_n.setText(name);
		xinjiu = id;
		Log.i(TAG, "xinjiu:"+xinjiu);
	}


	/**
	 * While canSave is true, leaving offers save, cancel or leave without saving; after a
	 * successful submit the screen just closes.
	 */
	private void back() {
		/* 如果canSave为true,提示用户保存草稿 */
		if (canSave) {
			Dialog dlg = new AlertDialog.Builder(this)
					.setTitle("您是否要放弃信息发布？")
					.setPositiveButton("保存",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									//编辑的草稿保存后删除此草稿
									if(rowid>-1){
										// The delete call takes a set of keys, so a one-entry map
										// is built only to pass its key set.
										Map<Integer, Object> map=new HashMap<Integer, Object>();
										map.put(rowid, 0);
										StaticMethod.delNotReleased_row(IssuePage.this, map.keySet());
									}

								/* 保存草稿到数据库 */
								ProductEntityForPost productEntityForPost = new ProductEntityForPost();
								// The draft holds the same text and choice fields as a submit, but
								// not the pictures or product_serie_id, so those are lost when a
								// draft is reopened.
								productEntityForPost.setZ_brand_id(z_brand_id+"");
								Log.i(TAG, "z_brand_id："+z_brand_id);
								productEntityForPost.setZ_brandName(z_brand_name);
								Log.i(TAG, "z_brand_name："+z_brand_name);
								productEntityForPost.setZ_seriesName(z_series_name);
								productEntityForPost.setZ_seriesid(z_series_id
										+ "");
								productEntityForPost.setZ_cate(z_cate);
								Log.i(TAG,"z_cate："+z_cate);
								productEntityForPost.setZ_subcate(z_subcate);
								Log.i(TAG,"子类："+z_subcate);
								productEntityForPost.setZ_region(z_region);
								Log.i(TAG,"z_region："+z_region);
								productEntityForPost.setZ_area(z_area);
								Log.i(TAG,"商圈："+z_area);
								productEntityForPost.setZ_title(issue_title
										.getText().toString());
								Log.i(TAG,"标题："+issue_title.getText().toString());
								productEntityForPost.setXiujiu_text(issue_o_n
										.getText().toString());
								Log.i(TAG,"新旧文字："+issue_o_n
										.getText().toString());
								productEntityForPost.setZ_xinjiu(xinjiu + "");
								Log.i(TAG,"新旧："+xinjiu);
								productEntityForPost.setZ_city(cityID);
								Log.i(TAG,"城市id："+cityID);
								productEntityForPost.setZ_cityName(city.getText()
										.toString());
								Log.i(TAG,"城市名称："+city.getText()
										.toString());
								productEntityForPost.setZ_im(instant_messaging
										.getText().toString());
								Log.i(TAG,"及时通讯："+instant_messaging
										.getText().toString());
								productEntityForPost.setZ_invoice(z_invoice + "");
								Log.i(TAG,"发票："+z_invoice);
								productEntityForPost.setZ_mobile(num.getText()
										.toString());
								Log.i(TAG,"电话："+num.getText()
										.toString());
								productEntityForPost.setZ_name(contact.getText()
										.toString());
								Log.i(TAG,"联系人："+contact.getText()
										.toString());
								productEntityForPost.setZ_userid(StaticMethod
										.getUsername(IssuePage.this));
								productEntityForPost.setZ_number(amount.getText()
										.toString());
								Log.i(TAG,"总量："+amount.getText()
										.toString());
								productEntityForPost.setZ_price(price.getText()
										.toString());
								Log.i(TAG,"价格："+price.getText()
										.toString());
								productEntityForPost.setZ_repair(z_repair + "");
								Log.i(TAG,"维修："+z_repair);
								productEntityForPost.setZ_pay_method(z_pay_method
										+ "");
								Log.i(TAG,"交易方式："+z_pay_method);
								productEntityForPost.setZ_desc(description
										.getText().toString());
								Log.i(TAG,"description："+description
										.getText().toString());

								// The new draft is stored after the old one was removed, so an
								// edited draft is replaced rather than copied.
								StaticMethod.insertNotReleased(IssuePage.this,
										productEntityForPost);
								finish();
							}

						}).setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).setNeutralButton("不保存",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes without storing anything; the cancel button only
									// dismisses the dialog.
									finish();
								}
							}).create();
			dlg.show();
		} else
			finish();
	}


	/**
	 * 
	 * @Description 提交的时候
	 *
	 */
	private void conmit(View v) throws HttpException, Exception {
		// Both checks must pass before anything is sent; otherwise only a toast saying the starred
		// items are required appears.
		if (verifyRadioGroup() && verifyTextView()) {
			
			ProductEntityForPost productEntityForPost = new ProductEntityForPost();

			// The submit button stays unclickable until onPostExecute turns it back on, so a
			// second tap cannot start a second upload.
			v.setClickable(false);
			// cityID is set only by a loaded draft; a new form sends the id of the currently
			// chosen city instead.
			if(cityID!=null){
				productEntityForPost.setZ_city(cityID);
			}
			else {
				productEntityForPost.setZ_city(String.valueOf(StaticMethod.getCityEntity(this).getCityId()));
			}
			Log.i(TAG,"城市："+String.valueOf(StaticMethod.getCityEntity(this).getCityId()));
			productEntityForPost.setZ_region(z_region);
			Log.i(TAG,"z_region："+z_region);
			productEntityForPost.setZ_area(z_area);
			Log.i(TAG,"商圈："+z_area);
			productEntityForPost.setZ_xinjiu(xinjiu + "");
			Log.i(TAG,"新旧："+xinjiu);
			productEntityForPost.setZ_im(instant_messaging.getText().toString());
			Log.i(TAG,"及时通讯："+instant_messaging.getText().toString());
			productEntityForPost.setZ_invoice(z_invoice + "");
			Log.i(TAG,"发票："+z_invoice);
			productEntityForPost.setZ_mobile(this.num.getText().toString());
			Log.i(TAG,"电话："+this.num.getText().toString());
			productEntityForPost.setZ_name(contact.getText().toString());
			Log.i(TAG,"联系人："+contact.getText().toString());
			productEntityForPost.setZ_brand_id(z_brand_id+"");
			Log.i(TAG,"z_brand_id："+z_brand_id);
			productEntityForPost.setZ_seriesid(z_series_id+"");
			Log.i(TAG,"z_series_id："+z_series_id);
			productEntityForPost.setZ_product_id(product_serie_id+"");
			Log.i(TAG,"setZ_product_id："+product_serie_id);
			productEntityForPost.setZ_userid(StaticMethod.getUsername(this));
			// A blank amount is sent as "1", so the amount is never empty in the request.
			String z_number=amount.getText().toString();
			if("".equals(z_number))
				z_number="1";
			productEntityForPost.setZ_number(z_number);
			Log.i(TAG,"总量："+z_number);
			productEntityForPost.setZ_price(price.getText().toString());
			Log.i(TAG,"价格："+price.getText().toString());
			productEntityForPost.setZ_title(issue_title.getText().toString());
			Log.i(TAG,"标题："+issue_title.getText().toString());
			productEntityForPost.setZ_repair(z_repair + "");
			Log.i(TAG,"维修："+z_repair);
			productEntityForPost.setZ_pay_method(z_pay_method + "");
			Log.i(TAG,"交易方式："+z_pay_method);
			productEntityForPost.setZ_subcate(z_subcate);
			Log.i(TAG,"子类："+z_subcate);
			productEntityForPost.setZ_cate(z_cate);
			Log.i(TAG,"z_cate："+z_cate);
			productEntityForPost.setZ_desc(description.getText().toString());
			Log.i(TAG,"description："+description.getText().toString());
			
			// The wait indicator shown here is closed in onPostExecute; the parameters go in as
			// entity then view, the order doInBackground casts them in.
			StaticMethod.showWait(this, handler);
			new SendProudct().execute(productEntityForPost,v);
		} else {
			Toast.makeText(this, "带*号条目为必选", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs the upload off the UI thread and reports the result on it; view is saved so the button
	 * can be turned back on afterwards.
	 */
	private class SendProudct extends AsyncTask<Object, Void, String> {
		View view;
		@Override
		protected String doInBackground(Object... params) {
			ProductEntityForPost productEntityForPost = (ProductEntityForPost) params[0];
			File[] picFile = new File[4];

			
			// i counts pictures actually saved, so filled slots are packed to the front: with only
			// image1 and image3 set, picFile[0] and picFile[1] are used and the rest stay null.
			int i=0;
			//给picFile赋值
			if(bitmapHash.get(R.id.image1)!=null){
				// A failed save skips i++, so the next picture takes the same index and file name;
				// the md5 value is only logged.
				Log.i(TAG, "第1张有内容  i="+i);
				try {
					picFile[i] = saveMyBitmap(bitmapHash.get(R.id.image1), i, IssuePage.this);
					//测试md5
					String md5=Test.getFileMD5String(picFile[i]);
					Log.i(TAG,"MD5:"+md5);
					i++;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bitmapHash.get(R.id.image2)!=null){
				try {
					picFile[i] = saveMyBitmap(bitmapHash.get(R.id.image2), i, IssuePage.this);
					Log.i(TAG, "第2张有内容  i="+i);
					//测试md5
					String md5=Test.getFileMD5String(picFile[i]);
					Log.i(TAG,"MD5:"+md5);
					i++;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bitmapHash.get(R.id.image3)!=null){
				Log.i(TAG, "第3张有内容  i="+i);
				try {
					picFile[i] = saveMyBitmap(bitmapHash.get(R.id.image3), i, IssuePage.this);
					//测试md5
					String md5=Test.getFileMD5String(picFile[i]);
					Log.i(TAG,"MD5:"+md5);
					i++;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bitmapHash.get(R.id.image4)!=null){
				Log.i(TAG, "第4张有内容  i="+i);
				try {
					picFile[i] = saveMyBitmap(bitmapHash.get(R.id.image4), i, IssuePage.this);
					//测试md5
					String md5=Test.getFileMD5String(picFile[i]);
					Log.i(TAG,"MD5:"+md5);
					i++;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// view is set before the network call, so onPostExecute can always turn the button
			// back on, even when the call fails.
			view = (View) params[1];
			String res="";
			try {
				// Any exception leaves res as "", which onPostExecute treats as a failure.
				res = ZolApi.sendProudct(productEntityForPost, picFile, IssuePage.this);
				
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, res+"===");
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			StaticMethod.closeWait(IssuePage.this, handler);
			view.setClickable(true);
			// Text that does not parse as an int, including "", leaves id at -1 and falls to the
			// failure toast.
			int id=-1;
			try{
				id=Integer.valueOf(result);
			}catch(Exception e){}
			// Numbers above 2 count as success and close the screen without the draft prompt; 0, 1
			// and 2 each show their own message; negative numbers show the failure toast.
			if(!"".equals(result)&&id>=0){
				if(id>2){
					Toast.makeText(IssuePage.this, "提交成功", Toast.LENGTH_LONG).show();
					//如果提交成功，不进行草稿保存
					canSave=false;
					finish();
				}else if(id==0){
					Toast.makeText(IssuePage.this, "信息发布频繁", Toast.LENGTH_LONG).show();
				}else if(id==1){
					Toast.makeText(IssuePage.this, "信息错误", Toast.LENGTH_LONG).show();
				}else if(id==2){
					Toast.makeText(IssuePage.this, "禁用", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(IssuePage.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
			}
		}

	}


	/**
	 * 
	 * @Description 保存图片到本地
	 *
	 */
	public File saveMyBitmap(Bitmap mBitmap, int index, Context context)
			throws IOException {
		// The file name depends only on index, so each submit overwrites the previous temp files.
		File f = new File(context.getFilesDir() + "/temp" + index + ".png");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * 
	 * @Description 验证所有编辑框是否填写完整
	 *
	 */
	private boolean verifyTextView() {
		// Stops at the first field that is empty or only whitespace, and returns false.
		boolean b = true;
		for (TextView textView : verifyTextViewList) {
			if(textView.getText().toString() == null
					|| textView.getText().toString().trim().equals("")){
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * 
	 * @Description 验证所有RadioGroup是否选择完整
	 *
	 */
	private boolean verifyRadioGroup() {
		// Invoice and payment must be 0 or 1 and xinjiu from 1 to 10; z_repair is not checked, so
		// the repair group may stay unchosen.
		return zeroOrone(z_invoice) && zeroOrone(z_pay_method)&&xinjiu>0&&11>xinjiu;
	}
	
	private boolean zeroOrone(int v){
		if(v==1||v==0)
			return true;
		return false;
	}
	/**
	 * 
	 * @Description 页面初始化所有的数据
	 *
	 */
	private void initData(){
		//图片map
		bitmapHash=new HashMap<Integer, Bitmap>();
		// Puts every submit field back to the same defaults as the field initializers and blanks
		// the form; the new maps and list are empty, so the picture lookups and the required-field
		// check hold nothing until they are filled again.
		imageHash=new HashMap<Integer, ImageView>();
		delimageHash=new HashMap<Integer, ImageView>();
		isHash=new HashMap<Integer, Boolean>(); 
		//必须填写的TextView
		verifyTextViewList=new ArrayList<EditText>();
		//title
		issue_title.setText("");
		issue_o_n.setText("");
		city.setText("");
		//城市id
		cityID=null;
		rowid=-1;
		canSave=true;
		z_cate=null;
		z_subcate=null;
		z_region=null;
		z_area=null;
		onImage=0;
		xinjiu=-1;
		z_invoice=-1;
		z_repair=-1;
		z_pay_method=-1;
		price.setText("");
		amount.setText("");
		description.setText("");
		contact.setText("");
		num.setText("");
		instant_messaging.setText("");
		// setClickable on the groups does not clear or disable their buttons; only the fields
		// reset above reflect the cleared choice.
		invoice_group.setClickable(false);
		maintenance_group.setClickable(false);
		way_group.setClickable(false);
		issue_detailed.setText("");
		z_brand_id=0;
		z_series_id=0;
		z_brand_name=null;
		z_series_name=null;
	}

}
