/*
 * Shows and edits a beauty artist's own profile. On creation it fetches the profile on a worker
 * thread and posts text, scores, level icons and downloaded pictures back to the main thread. The
 * four picture slots (avatar and three pictures) share imagePosition: a click sets it to 1–4, the
 * dialog opens the gallery (request 1) or the camera (request 2), both lead to a square crop
 * (request 3), and setPicToView saves the crop as a JPEG in file1..file4 and shows it. onAlter
 * gathers the saved files, allows at most one, picks the upload field name from which slot it is,
 * checks the name and distance, and sends everything as one multipart upload. Location upload
 * sends the coordinates from LocationUtils; a successful edit or location save closes the screen,
 * and server result 2 sends the user to login.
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
import com.norradex.beauty.utils.ArtistLevelUtils;
import com.norradex.beauty.utils.BitmapUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美容师个人信息界面
 * */
@SuppressLint("NewApi")
public class ArtistPersonInfoActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set to this activity in initView; used as the Context for toasts, dialogs, network checks
	 * and downloads, including from worker threads.
	 */
	private Context context;
	/**
	 * Each Handler is created in initView on the main thread, so runnables posted from worker
	 * threads run on the UI thread: handler serves the profile fetch, mhandler the location upload
	 * and nhandler the profile edit.
	 */
	private Handler handler;
	private Handler mhandler;
	private Handler nhandler;
	private EditText et_name;
	private EditText et_servicesDistance;
	private EditText et_selfDescription;
	/**
	 * name, service_distance and introduction are trimmed form values captured by onAlter on the
	 * main thread before the edit thread reads them into the request.
	 */
	private String name;
	private String service_distance;
	private String introduction;
	private ImageView iv_headPicture;
	private ImageView iv_pic1;
	private ImageView iv_pic2;
	private ImageView iv_pic3;
	private RelativeLayout rl_headPicture;
	private RelativeLayout rl_picture1;
	private RelativeLayout rl_picture2;
	private RelativeLayout rl_picture3;
	private TextView tv_total_score;
	private TextView tv_average_price;
	private TextView tv_professional_score;
	private TextView tv_punctuality_score;
	private TextView tv_communication_score;
	private TextView tv_good;
	private TextView tv_common;
	private TextView tv_bad;
	private TextView tv_pic1;
	private TextView tv_pic2;
	private TextView tv_pic3;
	private TextView tv_viewComment;
	/**
	 * Coordinates as "latitude,longitude", built by SetLocation just before the upload thread
	 * starts.
	 */
	private String location;
	/**
	 * df formats scores to one decimal place and df1 formats the average price to two, e.g. 4.56
	 * gives "4.6" and 128.5 gives "128.50".
	 */
	private DecimalFormat df;
	private DecimalFormat df1;
	/**
	 * Slot number: 1 is the avatar and 2..4 are picture1..picture3. onClick sets it, setPicToView
	 * reads it, and onAlter overwrites it from the slot that actually holds a file.
	 */
	private int imagePosition = 0;
	private ImageView level1,level2,level3,level4,level5;
	/**
	 * The saved cropped JPEG for each slot, in the same 1..4 order as imagePosition; each stays
	 * null until a crop is saved for that slot.
	 */
	private File file1,file2,file3,file4;
	/**
	 * Files to upload, rebuilt from file1..file4 on every onAlter.
	 */
	private ArrayList<File> fileAll;
	/**
	 * Upload field names given to upLoadMutliImage alongside fileAll; only onAlter sets it, and
	 * only when exactly one picture is chosen.
	 */
	private String[] param;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artistpersoninfo);
	    // Must run before getArtistInfo, because the fetch thread uses context, the handlers, the
	    // formats and the views that initView assigns.
	    initView();
		// Registers this activity with ManageApplication.
		ManageApplication.getApplication().addActivity(this);
		this.getArtistInfo();
	}

	private void initView()
	{
		// A Handler built with no Looper binds to the calling thread's looper, here the main one,
		// which is why these are created in initView and not in the worker threads.
		handler = new Handler();
		mhandler = new Handler();
		nhandler = new Handler();
		context = this;
		df = new DecimalFormat("0.0");
		df1 = new DecimalFormat("0.00");
		et_name = (EditText)this.findViewById(R.id.et_name);
		et_servicesDistance = (EditText)this.findViewById(R.id.et_servicesDistance);
		et_selfDescription = (EditText)this.findViewById(R.id.et_selfDescription);
		rl_headPicture = (RelativeLayout)this.findViewById(R.id.rl_headPicture);
		rl_picture1 = (RelativeLayout)this.findViewById(R.id.rl_picture1);
		rl_picture2 = (RelativeLayout)this.findViewById(R.id.rl_picture2);
		rl_picture3 = (RelativeLayout)this.findViewById(R.id.rl_picture3);
		tv_total_score = (TextView)this.findViewById(R.id.tv_score);
		tv_average_price = (TextView)this.findViewById(R.id.tv_average_price);
		tv_professional_score = (TextView)this.findViewById(R.id.tv_professional_score);
		tv_communication_score = (TextView)this.findViewById(R.id.tv_communication_score);
		tv_punctuality_score = (TextView)this.findViewById(R.id.tv_punctuality_score);
		tv_good = (TextView)this.findViewById(R.id.tv_good);
		tv_common = (TextView)this.findViewById(R.id.tv_common);
		tv_bad = (TextView)this.findViewById(R.id.tv_bad);
		tv_pic1 = (TextView)this.findViewById(R.id.tv_pic1);
		tv_pic2 = (TextView)this.findViewById(R.id.tv_pic2);
		tv_pic3 = (TextView)this.findViewById(R.id.tv_pic3);
		tv_viewComment = (TextView)this.findViewById(R.id.tv_viewComment);
		iv_headPicture = (ImageView)this.findViewById(R.id.iv_headPicture);
		iv_pic1 = (ImageView)this.findViewById(R.id.iv_pic1);
		iv_pic2 = (ImageView)this.findViewById(R.id.iv_pic2);
		iv_pic3 = (ImageView)this.findViewById(R.id.iv_pic3);
		level1 = (ImageView) this.findViewById(R.id.level1);
		level2 = (ImageView) this.findViewById(R.id.level2);
		level3 = (ImageView) this.findViewById(R.id.level3);
		level4 = (ImageView) this.findViewById(R.id.level4);
		level5 = (ImageView) this.findViewById(R.id.level5);
		rl_headPicture.setOnClickListener(this);
		tv_viewComment.setOnClickListener(this);
		rl_picture1.setOnClickListener(this);
		rl_picture2.setOnClickListener(this);
		rl_picture3.setOnClickListener(this);
	}
	
	/**
	 * 获取美容师信息
	 * */
	public void getArtistInfo()
	{
		// When offline, only a toast is shown and the form keeps its layout defaults.
		if(ConnectionUtils.isNetworkConnected(context))
		{
			new Thread(new ArtistSelectInfoConnection()).start();
		}
		else
		{
			ToastUtils.showShotNoInet(context);
		}
	}
	
	/**
	 * 地理位置上传
	 * */
	public void SetLocation()
	{
		// Reads the static coordinates at call time, e.g. latitude 31.23 and longitude 121.47 give
		// "31.23,121.47".
		location = LocationUtils.latitude + "," + LocationUtils.longitude;
		if(ConnectionUtils.isNetworkConnected(context))
		{
			new Thread(new SetLocationConnection()).start();
		}
		else
		{
			ToastUtils.showShotNoInet(context);
		}
	}
	
	/**
	 * 修改美容师
	 * */
	public void artistAlterInfo()
	{
		// Relies on onAlter having already set name, service_distance, introduction, fileAll and,
		// for a picture, param.
		if(ConnectionUtils.isNetworkConnected(context))
		{
			new Thread(new ArtistAlterInfoConnection()).start();
		}
		else
		{
			ToastUtils.showShotNoInet(context);
		}
	}
	
	/**
	 * 返回按钮
	 * */
	public void doClick(View v)
	{
		// Closes the screen without saving any edits or picked pictures.
		this.finish();
	}
	
	/**
	 * 修改信息按钮
	 * */
	public void onAlter(View v)
	{
		// Collects picked files in slot order, skipping any slot never picked or whose file no
		// longer exists on disk.
		fileAll = new ArrayList<File>();
		if(file1 != null && file1.exists())
		{
			fileAll.add(file1);
		}
		if(file2 != null && file2.exists())
		{
			fileAll.add(file2);
		}
		if(file3 != null && file3.exists())
		{
			fileAll.add(file3);
		}
		if(file4 != null && file4.exists())
		{
			fileAll.add(file4);
		}
		
		// With no picture, only the text fields go up. Name and distance must both be non-empty
		// and the name at most 5 characters, so "ABCDEF" (6) is rejected with a toast.
		if(fileAll.size() == 0)
		{
			name = et_name.getText().toString().trim();
			service_distance = et_servicesDistance.getText().toString().trim();
			introduction = et_selfDescription.getText().toString().trim();
			if("".equals(name)||"".equals(service_distance))
			{
				ToastUtils.showShot(context, "请完善必填信息");
			}
			else if(name.length() <= 5)
			{
				artistAlterInfo();
			}
			else
			{
				ToastUtils.showShot(context, "姓名不超过5个字");
			}
		}
		else if(fileAll.size() == 1)
		{
			// 上传的字段取自选了图片的位置, 不是最后点的位置
			imagePosition = fileAll.get(0) == file1 ? 1 : fileAll.get(0) == file2 ? 2 : fileAll.get(0) == file3 ? 3 : 4;
			// The four branches differ only in the upload field name: slot 1 gives "avatar" and
			// slots 2..4 give "picture1".."picture3". For example, if only file3 exists,
			// imagePosition becomes 3 and the field is "picture2". The validation is the same as
			// in the no-picture case.
			if(imagePosition == 1)
			{
				param = new String[]{"avatar"};
				name = et_name.getText().toString().trim();
				service_distance = et_servicesDistance.getText().toString().trim();
				introduction = et_selfDescription.getText().toString().trim();
				if("".equals(name)||"".equals(service_distance))
				{
					ToastUtils.showShot(context, "请完善必填信息");
				}
				else if(name.length() <= 5)
				{
					artistAlterInfo();
				}
				else
				{
					ToastUtils.showShot(context, "姓名不超过5个字");
				}
			}
			else if(imagePosition == 2)
			{
				param = new String[]{"picture1"};
				name = et_name.getText().toString().trim();
				service_distance = et_servicesDistance.getText().toString().trim();
				introduction = et_selfDescription.getText().toString().trim();
				if("".equals(name)||"".equals(service_distance))
				{
					ToastUtils.showShot(context, "请完善必填信息");
				}
				else if(name.length() <= 5)
				{
					artistAlterInfo();
				}
				else
				{
					ToastUtils.showShot(context, "姓名不超过5个字");
				}
			}
			else if(imagePosition == 3)
			{
				param = new String[]{"picture2"};
				name = et_name.getText().toString().trim();
				service_distance = et_servicesDistance.getText().toString().trim();
				introduction = et_selfDescription.getText().toString().trim();
				if("".equals(name)||"".equals(service_distance))
				{
					ToastUtils.showShot(context, "请完善必填信息");
				}
				else if(name.length() <= 5)
				{
					artistAlterInfo();
				}
				else
				{
					ToastUtils.showShot(context, "姓名不超过5个字");
				}
			}
			else if(imagePosition == 4)
			{
				param = new String[]{"picture3"};
				name = et_name.getText().toString().trim();
				service_distance = et_servicesDistance.getText().toString().trim();
				introduction = et_selfDescription.getText().toString().trim();
				if("".equals(name)||"".equals(service_distance))
				{
					ToastUtils.showShot(context, "请完善必填信息");
				}
				else if(name.length() <= 5)
				{
					artistAlterInfo();
				}
				else
				{
					ToastUtils.showShot(context, "姓名不超过5个字");
				}
			}
		}
		else
		{
			// With two or more picked files nothing is sent. All picked file references are
			// dropped and the profile is fetched and the views re-bound again, so the user must
			// pick a single picture again.
			ToastUtils.showShot(context, "只能同时上传一张图片");
			file1 = file2 = file3 = file4 = null;
			getArtistInfo();
			initView();
		}
	}
	
	/**
	 * 上传经纬度
	 * */
	public void onSetLocation(View v)
	{
		// Entry point for the location button; the work happens in SetLocation.
		SetLocation();
	}

	@Override
	public void onClick(View v)
	{
		// The comment link opens the appraisal list. Each picture area records its slot number
		// before the dialog opens, because the later crop result carries no slot.
		switch (v.getId())
		{
		case R.id.tv_viewComment:
			startActivity(new Intent(context,ArtistSelectAppraiseActivity.class));
			break;
		case R.id.rl_headPicture:
			imagePosition = 1;
			ShowPickDialog();// 调用选择相册、拍照的功能
			break;
		case R.id.rl_picture1:
			imagePosition = 2;
			ShowPickDialog();// 调用选择相册、拍照的功能
			break;
		case R.id.rl_picture2:
			imagePosition = 3;
			ShowPickDialog();// 调用选择相册、拍照的功能
			break;
		case R.id.rl_picture3:
			imagePosition = 4;
			ShowPickDialog();// 调用选择相册、拍照的功能
			break;
		}
	}

	// 方法调用相册、调用相机、上传照片的方式切换
	public void ShowPickDialog()
	{
		// The negative button opens the gallery (request 1). The positive button opens the camera
		// (request 2), which writes the full photo to photo.jpg at the external storage root, so
		// its result is read from that path and not from the returned Intent.
		new AlertDialog.Builder(context).setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用系统相册
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 is handled in onActivityResult by cropping the picked URI.
				startActivityForResult(intent, 1);
			}
		}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 调用系统拍照
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 将拍照的照片保存到SD卡
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.jpg")));
				// Request code 2 is handled in onActivityResult by cropping photo.jpg.
				startActivityForResult(intent, 2);
			}
		}).show();
	}

	/**
	 * 处理调用相册、调用相机的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the slot keeps its previous picture and
		// file.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:// 响应调用系统照相机
				// The same fixed path given as EXTRA_OUTPUT in ShowPickDialog; the two must stay
				// in step.
				File temp = new File(Environment.getExternalStorageDirectory() + "/photo.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 1:// 响应调用系统相册程序
				// The gallery returns the chosen image's content URI as the Intent data.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case 3:// 取得裁剪的图片
				// The crop returns the bitmap in the Intent extras, because startPhotoZoom asks
				// for return-data.
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
		// Forwards every result to the base class after handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 实现自动跳转到裁剪图片程序的方法
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 1:1 crop scaled to 300x300, returned as a bitmap in
		// the "data" extra rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// 设置数据源及类型
		intent.putExtra("crop", "true");// 允许裁剪
		intent.putExtra("aspectX", 1);// 设置比例
		intent.putExtra("aspectY", 1);// 同上
		intent.putExtra("outputX", 300);// 显示截图窗口宽
		intent.putExtra("outputY", 300);// 显示截图窗口高
		intent.putExtra("return-data", true);// 将裁剪好的图返回给data
		// Request code 3 is routed to setPicToView.
		startActivityForResult(intent, 3);// 跳转并回调
	}

	// 裁剪程序执行完成后自动调用保存图片的方法，接收result图片数据
	public void setPicToView(Intent picdata) 
	{
		// Turns the crop bitmap into a saved file and a preview for the slot in imagePosition;
		// nothing happens if the result has no extras.
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			// 取得Bitmap对象
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			// Every crop gets a new file at the external storage root, named by
			// TimeDistanceUtils.formatName().
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ 
					TimeDistanceUtils.formatName()+".jpg";
			
			// In each branch the slot's earlier file is deleted first, so at most one crop per
			// slot stays on disk. The bitmap is written as JPEG at quality 50, and an IOException
			// is only printed; onAlter still checks exists() before uploading.
			if(imagePosition == 1)
			{
				if(file1!=null && file1.exists())
				{
					file1.delete();
				}
				file1 = new File(path);
				try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(file1);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
					fileOutputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Only the on-screen avatar is rounded; the saved file keeps the square 300x300
				// crop.
				photo = BitmapUtils.toRoundBitmap(photo);
				Drawable drawable1 = new BitmapDrawable(photo);
				rl_headPicture.setBackground(drawable1);
				iv_headPicture.setVisibility(View.GONE);
			}
			else if(imagePosition == 2)
			{
				if(file2!=null && file2.exists())
				{
					file2.delete();
				}
				file2 = new File(path);
				try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(file2);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
					fileOutputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Picture slots show the unrounded crop and hide their placeholder text and icon.
				rl_picture1.setBackground(drawable);
				tv_pic1.setVisibility(View.GONE);
				iv_pic1.setVisibility(View.GONE);
			}
			else if(imagePosition == 3)
			{
				if(file3!=null && file3.exists())
				{
					file3.delete();
				}
				file3 = new File(path);
				try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(file3);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
					fileOutputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				rl_picture2.setBackground(drawable);
				tv_pic2.setVisibility(View.GONE);
				iv_pic2.setVisibility(View.GONE);
			}
			else if(imagePosition == 4)
			{
				if(file4!=null && file4.exists())
				{
					file4.delete();
				}
				file4 = new File(path);
				try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(file4);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
					fileOutputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				rl_picture3.setBackground(drawable);
				tv_pic3.setVisibility(View.GONE);
				iv_pic3.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 获取用户信息联网线程
	 * */
	class ArtistSelectInfoConnection implements Runnable
	{
		/**
		 * Holds the parsed response; each value is assigned on the worker thread before the
		 * runnables that read it are posted.
		 */
		private String artistName;
		private String artistDistance;
		private String artistIntroduction;
		private String avatar;
		private String artistPic1;
		private String artistPic2;
		private String artistPic3;
		private Bitmap bitmap;
		private String total_score;
		private int comment_good_count;
		private int comment_common_count;
		private int comment_bad_count;
		private String average_price;
		private String professional_score;
		private String communication_score;
		private String punctuality_score;
		
		@Override
		public void run()
		{
			// Sends only the access token; the server works out which artist's profile to return
			// from it.
			String targetUrl = "https://api.example/App/API/api_artificer.php?act=query_artificer_self_info";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",ConnectionUtils.access_token));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try 
			{
				// Result 1 is success, 2 means login is needed, 0 means failure; any other value
				// does nothing.
				int result = jsonObject.getInt("result");
				if(result == 1)
				{
					JSONObject user_info = jsonObject.getJSONObject("data").getJSONObject("user_info");
					artistName = user_info.getString("name");
					artistDistance = user_info.getString("service_distance");
					artistIntroduction = user_info.getString("introduction");
					avatar = user_info.getString("avatar");
					artistPic1 = user_info.getString("picture1");
					artistPic2 = user_info.getString("picture2");
					artistPic3 = user_info.getString("picture3");
					total_score = user_info.getString("total_score");
					
					// 空值按0显示
					if("".equals(user_info.getString("average_price")))
					{
						average_price = "0";
					}
					else
					{
						// Empty strings were already mapped to "0"; here, for example, "128.5"
						// becomes "128.50".
						average_price = df1.format(Double.parseDouble(user_info.getString("average_price")));
					}
					if("".equals(user_info.getString("professional_score")))
					{
						professional_score = "0";
					}
					else
					{
						// One decimal place, e.g. "4.56" becomes "4.6"; the next two scores follow
						// the same rule.
						professional_score = df.format(Double.parseDouble(user_info.getString("professional_score")));
					}
					if("".equals(user_info.getString("communication_score")))
					{
						communication_score = "0";
					}
					else
					{
						communication_score = df.format(Double.parseDouble(user_info.getString("communication_score")));
					}
					if("".equals(user_info.getString("punctuality_score")))
					{
						punctuality_score = "0";
					}
					else
					{
						punctuality_score = df.format(Double.parseDouble(user_info.getString("punctuality_score")));
					}
					
					// The comment counts are read as ints and shown as ":<n>条".
					comment_good_count = user_info.getInt("comment_good_count");
					comment_common_count = user_info.getInt("comment_common_count");
					comment_bad_count = user_info.getInt("comment_bad_count");
					// All text and level updates go to the UI thread in one posted runnable.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							int artistLevel;
							// A JSON null read with getString gives the text "null", which becomes
							// level 0; otherwise, for example, "3" gives level 3 for
							// ArtistLevelUtils.setLevel.
							if("null".equals(total_score))
							{
								artistLevel = 0;
							}
							else
							{
								artistLevel = Integer.parseInt(total_score);
							}
							ArtistLevelUtils.setLevel(artistLevel,level1,level2,level3,level4,level5);
							et_name.setText(artistName);
							et_servicesDistance.setText(artistDistance); 
							et_selfDescription.setText(artistIntroduction);
							tv_total_score.setText("积分："+total_score);
							tv_average_price.setText("均价：￥"+average_price);
							tv_professional_score.setText("专业："+professional_score);
							tv_punctuality_score.setText("守时："+punctuality_score);
							tv_communication_score.setText("沟通："+communication_score);
							tv_good.setText(":"+comment_good_count+"条");
							tv_common.setText(":"+comment_common_count+"条");
							tv_bad.setText(":"+comment_bad_count+"条");
						}
					});
					// Pictures download one after another on this worker thread, and each is
					// posted as soon as it arrives. An empty URL skips the slot and keeps its
					// placeholder. The avatar is rounded before it is shown.
					if(!"".equals(avatar))
					{
						bitmap = BitmapUtils.downloadFromNet(context, avatar);
						bitmap = BitmapUtils.toRoundBitmap(bitmap);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// A failed download leaves the placeholder in place.
								if(bitmap != null)
								{
									rl_headPicture.setBackgroundDrawable(new BitmapDrawable(bitmap));
									iv_headPicture.setVisibility(View.GONE);
								}
							}
						});
					}
					if(!"".equals(artistPic1))
					{
						// Declared final so the posted runnable can capture it; the avatar uses
						// the bitmap field for the same purpose.
						final Bitmap bitmap1 = BitmapUtils.downloadFromNet(context, artistPic1);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(bitmap1 != null)
								{
									rl_picture1.setBackgroundDrawable(new BitmapDrawable(bitmap1));
									tv_pic1.setVisibility(View.GONE);
									iv_pic1.setVisibility(View.GONE);
								}
							}
						});
					}
					if(!"".equals(artistPic2))
					{
						final Bitmap bitmap2 = BitmapUtils.downloadFromNet(context, artistPic2);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(bitmap2 != null)
								{
									rl_picture2.setBackgroundDrawable(new BitmapDrawable(bitmap2));
									tv_pic2.setVisibility(View.GONE);
									iv_pic2.setVisibility(View.GONE);
								}
							}
						});
					}
					if(!"".equals(artistPic3))
					{
						final Bitmap bitmap3 = BitmapUtils.downloadFromNet(context, artistPic3);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(bitmap3 != null)
								{
									rl_picture3.setBackgroundDrawable(new BitmapDrawable(bitmap3));
									tv_pic3.setVisibility(View.GONE);
									iv_pic3.setVisibility(View.GONE);
								}
							}
						});
					}
				}
				else if(result == 2)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs on the UI thread because it starts another screen from this
							// activity.
							GoToLoginUtils.gotoLogin(ArtistPersonInfoActivity.this);
						}
					});
				}
				else if(result == 0)
				{
					ToastUtils.showShot(context, "获取失败");
				}
			}
			catch (JSONException e) 
			{
				// Parse errors are only printed, so the form keeps whatever values were already
				// shown.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 美容师修改信息联网线程
	 * */
	class ArtistAlterInfoConnection implements Runnable
	{
		@Override
		public void run()
		{
			// The text fields go in a map, and the chosen files go with their matching field names
			// from param.
			String targetUrl = "https://api.example/App/API/api_artificer.php?act=action_artificer_modify_self_info";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("service_distance", service_distance);
			params.put("introduction", introduction);
			JSONObject object = ConnectionUtils.upLoadMutliImage(param, targetUrl, params, fileAll);
			try 
			{
				// Same result codes as the fetch: 1 success, 2 login needed, 0 failure.
				int result = object.getInt("result");
				if(result == 1)
				{
					// On success the screen closes, so a later visit fetches the updated profile.
					nhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							ToastUtils.showShot(context, "修改成功");
							ArtistPersonInfoActivity.this.finish();
						}
					});
				}
				else if(result == 2)
				{
					nhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							GoToLoginUtils.gotoLogin(ArtistPersonInfoActivity.this);
						}
					});
				}
				else if(result == 0)
				{
					nhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							ToastUtils.showShot(context, "修改失败");
						}
					});
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * 地理位置上传线程
	 * */
	class SetLocationConnection implements Runnable
	{
		@Override
		public void run()
		{
			// Sends the token and the "latitude,longitude" string from SetLocation.
			String targetUrl = "https://api.example/App/API/api_artificer.php?act=action_artificer_upload_location";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("location",location));
			JSONObject object = ConnectionUtils.sendPost(targetUrl, params);
			try 
			{
				// Result 1 shows a toast and closes the screen, 2 sends the user to login, and 0
				// shows a failure toast, each on the UI thread through mhandler.
				int result = object.getInt("result");
				if(result == 1)
				{
					mhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							ToastUtils.showShot(context, "设置成功");
							ArtistPersonInfoActivity.this.finish();
						}
					});
				}
				else if(result == 2)
				{
					mhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							GoToLoginUtils.gotoLogin(ArtistPersonInfoActivity.this);
						}
					});
				}
				else if(result == 0)
				{
					mhandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							ToastUtils.showShot(context, "设置失败");
						}
					});
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
