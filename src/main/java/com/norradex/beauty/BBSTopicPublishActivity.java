/*
 * Lets the user write a topic with a title and body, attach up to three cropped pictures, and post
 * it to the server. Tapping a picture slot records that slot in imagePosition and opens a
 * gallery-or-camera dialog. The chosen image goes through a crop activity, and setPicToView saves
 * the cropped bitmap as a JPEG in file1, file2 or file3 for that slot. On publish, publishTopic
 * gathers the existing files in slot order and starts either the plain-form or the multipart
 * Runnable on a new thread. Both Runnables parse result and message and hand the outcome back to
 * the UI thread.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 园模块-----发布新帖
 * @Fields tv_topic_sure_publish : 确定发布
 * @Fields et_topic_title : 话题标题
 * @Fields et_topic_content : 话题内容
 * @Fields iv_add_topic_pic1 : 添加图片1
 * @Fields iv_add_topic_pic2 : 添加图片2
 * @Fields iv_add_topic_pic3 : 添加图片3
 */
public class BBSTopicPublishActivity extends Activity implements OnClickListener{

	/**
	 * Kept as a Context for the anonymous listeners and the worker Runnables, where this would
	 * mean the inner object.
	 */
	private Activity activity;
	//话题控件
	private EditText et_topic_title;
	private EditText et_topic_content;
	private ImageView iv_add_topic_pic1;
	private ImageView iv_add_topic_pic2;
	private ImageView iv_add_topic_pic3;
	/**
	 * JPEG saved for each picture slot; it stays null until that slot is cropped, and choosing the
	 * slot again deletes the old file first.
	 */
	private File file1;
	private File file2;
	private File file3;
	/**
	 * Rebuilt on every publish from the slots whose file exists, in slot order, so if only slot 3
	 * is filled it holds one file.
	 */
	private ArrayList<File> fileAll;
	private String title;
	private String content;
	//存储要上传的图片的参数
	private String pictureFields[]; 

	/**
	 * Created when the activity is constructed on the main thread, so Runnables posted from worker
	 * threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	//加载对话框
	private LoadDialog loadDialog;
	//判断点击了哪张图片
	private int imagePosition = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_bbs_topic_publish);
		activity = this;
		ManageApplication.getApplication().addActivity(this);
		// Runs after setContentView because findViewById needs the inflated layout.
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView tv_topic_sure_publish = (TextView) findViewById(R.id.tv_topic_sure_publish);
		et_topic_title = (EditText) findViewById(R.id.et_topic_title);
		et_topic_content = (EditText) findViewById(R.id.et_topic_content);
		iv_add_topic_pic1 = (ImageView) findViewById(R.id.iv_add_topic_pic1);
		iv_add_topic_pic2 = (ImageView) findViewById(R.id.iv_add_topic_pic2);
		iv_add_topic_pic3 = (ImageView) findViewById(R.id.iv_add_topic_pic3);
		
		iv_add_topic_pic1.setOnClickListener(this);
		iv_add_topic_pic2.setOnClickListener(this);
		iv_add_topic_pic3.setOnClickListener(this);

		//确定发表
		tv_topic_sure_publish.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The title is checked before the content; only when both are non-empty is the
				// text copied into the fields that the worker threads read later.
				if(TextUtils.isEmpty(et_topic_title.getText())){
					ToastUtils.showShot(activity, "话题标题不能为空");
				}else if(TextUtils.isEmpty(et_topic_content.getText())){
					ToastUtils.showShot(activity, "话题内容不能为空");
				}else{
					title = ToastUtils.getText(et_topic_title);
					content = ToastUtils.getText(et_topic_content);
					publishTopic();
				}
			}
		});
	}

	/**
	 * 发布话题
	 */
	private void publishTopic() {
		// Empty slots are skipped, so the picture list has no gaps.
		fileAll = new ArrayList<File>();
		if(file1 != null && file1.exists()){
			fileAll.add(file1);
		}
		if(file2 != null && file2.exists()){
			fileAll.add(file2);
		}
		if(file3 != null && file3.exists()){
			fileAll.add(file3);
		}
		// With no pictures a plain form post is sent; otherwise the multipart upload path is
		// taken.
		if(fileAll.size() == 0){
			if(ConnectionUtils.isNetworkConnected(activity)){
				loadDialog = new LoadDialog(activity);
				new Thread(new PublishTopicConnection()).start();
			}else{
				ToastUtils.showShotNoInet(activity);
			}
		}else{
			// Field names follow list position, not slot number: if slots 1 and 3 are filled,
			// fileAll has size 2 and the names are picture1 and picture2.
			if(fileAll.size() == 1){
				pictureFields = new String[]{"picture1"};
			}else if(fileAll.size() == 2){
				pictureFields = new String[]{"picture1", "picture2"};
			}else if(fileAll.size() == 3){
				pictureFields = new String[]{"picture1", "picture2", "picture3"};
			}
			publishImageTopic();
		}
	}
	/**
	 * 上传话题信息带图片
	 */
	private void publishImageTopic() {
		// The network check comes before the LoadDialog is created; when offline only a toast is
		// shown and nothing is sent.
		if(ConnectionUtils.isNetworkConnected(activity)){
			loadDialog = new LoadDialog(activity);
			new Thread(new PublishTopicPhotoConnection()).start();
		}else{
			ToastUtils.showShotNoInet(activity);
		}
	}

	/**
	 * 后退按钮
	 * @param v
	 */
	public void onBack(View v){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BBSTopicPublish");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BBSTopicPublish");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// The tapped slot is stored because setPicToView, which runs after the crop returns, uses
		// it to pick the target file and ImageView.
		switch (v.getId()) {
		case R.id.iv_add_topic_pic1:
			imagePosition = 1;
			ShowPickDialog();
			break;
		case R.id.iv_add_topic_pic2:
			imagePosition = 2;
			ShowPickDialog();
			break;
		case R.id.iv_add_topic_pic3:
			imagePosition = 3;
			ShowPickDialog();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the in-memory upload lists are released; the saved JPEG files are left on storage.
		if(pictureFields != null){
			pictureFields = null;
		}
		if(fileAll != null){
			fileAll.clear();
			fileAll = null;
		}
	}
	/**
	 * 选择从相册还是拍照
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(activity)
		.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Request codes used by onActivityResult: 1 is the gallery, 2 is the camera, 3 is
				// the crop.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
			}
		})
		.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed photo.jpg in the external storage root, so each
				// capture overwrites it; case 2 reads the image back from this same path, not from
				// the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.jpg")));
				startActivityForResult(intent, 2);
			}
		})
		.show();
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the slot keeps its previous picture.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 2:
				// This path must match the EXTRA_OUTPUT file given to the camera in
				// ShowPickDialog.
				File temp = new File(Environment.getExternalStorageDirectory() + "/photo.jpg");     
				System.out.println("temp:" + temp);
				startPhotoZoom(Uri.fromFile(temp)); 
				System.out.println("地址:" + Uri.fromFile(temp));
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截取整张图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// With return-data set to true, the cropped bitmap comes back in the result extras under
		// "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比例1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 获取截取图片并显示
	 * @param picdata
	 */
	public void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			// The file name comes from TimeDistanceUtils.formatName(); the same path is used for
			// whichever slot is active.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+TimeDistanceUtils.formatName()+".jpg";
			// If imagePosition is still 0 (no slot was tapped), nothing is saved or shown.
			if(imagePosition == 1){
				if(file1 != null && file1.exists()){
					file1.delete();
				}
				file1 = new File(path);

				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file1);
					// Saved at JPEG quality 50, and this saved file is what gets uploaded; the
					// ImageView shows the uncompressed bitmap.
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				iv_add_topic_pic1.setImageDrawable(drawable);
			}else if(imagePosition == 2){
				if(file2 != null && file2.exists()){
					file2.delete();
				}
				file2 = new File(path);

				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file2);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				iv_add_topic_pic2.setImageDrawable(drawable);
			}else if(imagePosition == 3){
				if(file3 != null && file3.exists()){
					file3.delete();
				}
				file3 = new File(path);

				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file3);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				iv_add_topic_pic3.setImageDrawable(drawable);
			}
		}
	}

	//发布话题链接服务器的线程
	class PublishTopicConnection implements Runnable {
		/**
		 * Held as a field so the UI-thread Runnable posted below can read the server's message.
		 */
		private String message;

		public void run() {
			String targetUrl = "https://app.example/App/API/api_topic.php?act=action_user_add_topic";	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//拼接参数
			params.add(new BasicNameValuePair("access_token",ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("title",title+""));
			params.add(new BasicNameValuePair("content",content+""));
			//将请求返回的对象存储起来,是请求返回的所有值
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			try {
				//得到请求的相应值
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// Result codes: 1 means success and finishes the screen, 2 sends the user to
				// login, and 0 shows the server's message; each branch dismisses the LoadDialog.
				if(result == 1){
					//请求成功
					handler.postDelayed(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							ToastUtils.showShot(activity, "发布成功");
							finish();
						}
					}, 300);
				}else if(result == 2){
					//跳转登录
					runOnUiThread(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(activity);
						}
					});

				}else if(result == 0){
					//对应状态码走的异常处理
					runOnUiThread(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							ToastUtils.showShot(activity, message);	
						}
					});
				}
			} catch (JSONException e1) {
				// A parse failure is only logged.
				System.out.println("解析出错" + e1.getMessage());
				e1.printStackTrace();
			}
		}
	}
	
	//发布带图片的话题链接服务器的线程
	class PublishTopicPhotoConnection implements Runnable {
		private String message;

		public void run() {
			String targetUrl = "https://app.example/App/API/api_topic.php?act=action_user_add_topic";	
			// Unlike the plain post, these params carry only title and content; access_token is
			// not added here.
			HashMap<String, String> params = new HashMap<String, String>();
			//拼接参数
			params.put("title", title);
			params.put("content", content);
			//将请求返回的对象存储起来,是请求返回的所有值
			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(pictureFields, targetUrl, params, fileAll);
			System.out.println("jsonObject=" + jsonObject);
			try {
				//得到请求的相应值
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// Handled the same way as the plain post: 1 shows success and finishes after 300
				// ms, 2 goes to login, and 0 shows the server's message.
				if(result == 1){
					//请求成功
					handler.postDelayed(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							ToastUtils.showShot(activity, "发布成功");
							finish();
						}
					}, 300);
				}else if(result == 2){
					//跳转登录
					runOnUiThread(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				}else if(result == 0){
					//对应状态码走的异常处理
					runOnUiThread(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							ToastUtils.showShot(activity, message);	
						}
					});
				}
			} catch (JSONException e1) {
				// A parse failure is only logged.
				System.out.println("解析出错" + e1.getMessage());
				e1.printStackTrace();
			}
		}
	}
}
