/*
 * An activity that collects the details of a new work, with an optional square picture, and
 * submits them in two server steps. The first step sends only the access token and gets back a
 * works_id; the second sends the form fields, a signature derived from that id and the picture
 * file to the modify endpoint. The picture comes from a chooser dialog, either the gallery
 * (request 1) or the camera (request 2), then goes through a crop activity (request 3) and is
 * saved as a JPEG on external storage. onPlus writes the form values into fields on the UI thread,
 * and the worker threads read them later, so a new submit overwrites what an earlier request will
 * send.
 */
package com.norradex.beauty.artist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AristAddWorksActivity extends Activity {
	/**
	 * Both handlers are created in initView on the main thread, so runnables posted from the
	 * worker threads run on the UI thread.
	 */
	private Handler handler;
	private Handler mhandler;
	private Context context;
	private EditText et_name;
	private EditText et_description;
	private EditText et_store_price;
	private EditText et_app_price;
	private EditText et_keyword1;
	private EditText et_keyword2;
	private EditText et_keyword3;
	private EditText et_cost_time;
	private EditText et_keep_time;
	private String name;
	private String description;
	private String keyword1;
	private String keyword2;
	private String keyword3;
	private String store_price;
	private String app_price;
	private String cost_time;
	private String keep_time;
	/**
	 * This is the parsed form of app_price, set to 0 when the field is blank; it is what gets
	 * sent, not the raw text.
	 */
	private double dapp_price;
	/**
	 * Holds the latest cropped picture; setPicToView deletes the previous file before replacing
	 * it.
	 */
	private File file;
	/**
	 * Set by AddWorksConnection from the create response and read by AlterWorksConnection.
	 */
	private String works_id;
	private String message;
	private String app_sign;
	private ImageView iv_plus;
	private TextView tv_plus;
	private RelativeLayout rl_plus;
	private ArrayList<File> fileAll;
	/**
	 * onPlus sets this to the single name "picture" only when a picture is attached; otherwise it
	 * keeps its earlier value, which starts as null.
	 */
	private String[] param;// 处理图片的参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up the views in it.
		setContentView(R.layout.aristaddworks);
		initView();
		ManageApplication.getApplication().addActivity(this);
	}

	private void initView() {
		handler = new Handler();
		mhandler = new Handler();
		context = this;
		et_name = (EditText) findViewById(R.id.et_name);
		et_description = (EditText) findViewById(R.id.et_description);
		et_keyword1 = (EditText) findViewById(R.id.et_keyword1);
		et_keyword2 = (EditText) findViewById(R.id.et_keyword2);
		et_keyword3 = (EditText) findViewById(R.id.et_keyword3);
		et_store_price = (EditText) findViewById(R.id.et_storePrice);
		et_app_price = (EditText) findViewById(R.id.et_nowPrice);
		et_cost_time = (EditText) findViewById(R.id.et_cost_time);
		et_keep_time = (EditText) findViewById(R.id.et_keep_time);
		rl_plus = (RelativeLayout) findViewById(R.id.rl_plus);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);
		tv_plus = (TextView) findViewById(R.id.tv_plus);
		rl_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog();
			}
		});
	}

	/**
	 * Step one runs on a worker thread: result 1 stores works_id and chains straight into
	 * alterWorks, 2 sends the user to login, 0 shows the server's message, and any other value
	 * gets no response.
	 */
	class AddWorksConnection implements Runnable {
		@Override
		public void run() {
			String targetUrl = "https://salon-api.example/App/API/api_artificer.php?act=action_artificer_add_works";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// A missing "result" key throws JSONException, which is only printed, so the user
				// sees no feedback.
				int result = jsonObject.getInt("result");
				// Kept in a field because the posted runnable reads it later on the UI thread.
				message = jsonObject.optString("message");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					works_id = data.getString("works_id");
					alterWorks();
				} else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(AristAddWorksActivity.this);
						}
					});
				} else if (result == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context, message);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Step two uploads the form fields together with fileAll under the names in param, then
	 * reports the outcome on the UI thread.
	 */
	class AlterWorksConnection implements Runnable {
		@Override
		public void run() {
			String targetUrl = "https://salon-api.example/App/API/api_artificer.php?act=action_artificer_modify_works";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("works_id", works_id);
			// The signature covers only the works_id string, which AddCodeUtils.addCode
			// transforms; the other form fields are not part of it.
			app_sign = "works_id="+works_id;
			app_sign = AddCodeUtils.addCode(app_sign);
			params.put("app_sign", app_sign);
			params.put("name", name);
			params.put("description", description);
			params.put("keyword1", keyword1);
			params.put("keyword2", keyword2);
			params.put("keyword3", keyword3);
			params.put("store_price", store_price);
			// The parsed double is sent, so an entry of "12" goes out as "12.0".
			params.put("app_price", dapp_price + "");
			params.put("cost_time", cost_time);
			params.put("keep_time", keep_time);
			JSONObject object = ConnectionUtils.upLoadMutliImage(param, targetUrl,
					params, fileAll);
			try {
				int result = object.getInt("result");
				// On success the activity shows a toast and then finishes.
				if (result == 1) {
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context, "添加成功");
							finish();
						}
					});
				} else if (result == 2) {
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(AristAddWorksActivity.this);
						}
					});
				} else if (result == 0) {
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context, "添加失败");
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * The network check runs before any thread starts, so with no connection nothing is sent.
	 */
	public void addWorks(){
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new AddWorksConnection()).start();// 网络连接开启线程
		}else{
			ToastUtils.showShotNoInet(context);// 没有网络提示
		}
	}
	
	/**
	 * Called from AddWorksConnection's worker thread once a works_id exists.
	 */
	public void alterWorks(){
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new AlterWorksConnection()).start();// 网络连接开启线程
		}else{
			ToastUtils.showShotNoInet(context);// 没有网络提示
		}
	}

	/**
	 * Takes a View so it can act as a click handler. Name, app price and store price are required,
	 * the app price must be above 0.1, and the name may have at most 9 characters and each keyword
	 * at most 5.
	 */
	public void onPlus(View v) {
		fileAll = new ArrayList<File>();
		if(file != null && file.exists()){
			fileAll.add(file);
		}
		name = et_name.getText().toString().trim();
		description = et_description.getText().toString().trim();
		store_price = et_store_price.getText().toString().trim();
		app_price = et_app_price.getText().toString().trim();
		keyword1 = et_keyword1.getText().toString().trim();
		keyword2 = et_keyword2.getText().toString().trim();
		keyword3 = et_keyword3.getText().toString().trim();
		cost_time = et_cost_time.getText().toString().trim();
		keep_time = et_keep_time.getText().toString().trim();
		// A blank price becomes 0, so it fails the required check below instead of reaching
		// parseDouble.
		if ("".equals(app_price)) {
			dapp_price = 0;// 如果优惠价格为空字符串
		} else {
			dapp_price = Double.parseDouble(app_price);// 如果优惠价格有值
		}
		// Both branches check the same rules; the only difference is that the picture branch sets
		// param.
		if(fileAll.size() == 0){
			if ("".equals(name) || "".equals(app_price) || "".equals(store_price)
					|| dapp_price <= 0.1) {
				// Picks which message to show: "0.05" gives dapp_price 0.05, which is not above
				// 0.1 and is not blank, so the price message appears, while a blank price gives 0
				// and the missing-fields message.
				if(dapp_price <= 0.1 && !"".equals(app_price)){
					ToastUtils.showShot(context, "优惠价格要大于0.1元");
				}else{
					ToastUtils.showShot(context, "请完善必填信息");
				}
			}else if(name.length() > 9 || keyword1.length() > 5|| keyword2.length() > 5
					|| keyword3.length() > 5){
				// The name is checked first, so a 10-character name together with a 6-character
				// keyword shows only the name message.
				if (name.length() > 9) {
					ToastUtils.showShot(context, "作品名称不超过9个字");
				} else {
					ToastUtils.showShot(context, "关键字不超过5个字");
				}
			}else{
				addWorks();
			}
		}else{
			param = new String[1];
			param[0] = "picture";
			if ("".equals(name) || "".equals(app_price) || "".equals(store_price)
					|| dapp_price <= 0.1) {
				if(dapp_price <= 0.1 && !"".equals(app_price)){
					ToastUtils.showShot(context, "优惠价格要大于0.1元");
				}else{
					ToastUtils.showShot(context, "请完善必填信息");
				}
			}else if(name.length() > 9 || keyword1.length() > 5|| keyword2.length() > 5
					|| keyword3.length() > 5){
				if (name.length() > 9) {
					ToastUtils.showShot(context, "作品名称不超过9个字");
				} else {
					ToastUtils.showShot(context, "关键字不超过5个字");
				}
			}else{
				addWorks();
			}
		}
	}

	/**
	 * The negative button opens the gallery (request 1); the positive button opens the camera
	 * (request 2), which writes its full-size image to photo.jpg at the root of external storage.
	 */
	public void ShowPickDialog() {
		new AlertDialog.Builder(context)
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 1);
					}
				})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"photo.jpg")));
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK, such as a cancel, are ignored, and super is called in every
		// case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 2:
				// This must be the same path that ShowPickDialog passed as EXTRA_OUTPUT, because
				// the camera saves the image there instead of returning it in data.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/photo.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a 1:1 crop scaled to 300x300, with return-data set so the bitmap
	 * comes back in the result extras under "data" for request 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	public void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The drawable is built from the cropped bitmap for the preview below.
			final Drawable drawable = new BitmapDrawable(photo);
			String pathName = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ TimeDistanceUtils.formatName()
					+ ".jpg";
			// Only the newest crop is kept on disk, so picking again replaces the previous file.
			if(file != null && file.exists()){
				file.delete();
			}
			file = new File(pathName);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// JPEG quality 50 keeps the uploaded file small.
				photo.compress(Bitmap.CompressFormat.JPEG, 50,
						fileOutputStream);
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Shows the crop as the background of the picture area and hides the plus icon and
			// label.
			rl_plus.setBackground(drawable);
			iv_plus.setVisibility(View.GONE);
			tv_plus.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the screen without submitting anything.
	 */
	public void onBack(View v) {
		this.finish();
	}


}
