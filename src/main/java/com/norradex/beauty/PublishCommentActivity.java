/*
 * Collects a review of one order and posts it to the server. Three rows of five star images set
 * three scores, a good/middle/bad choice sets comment_status_id, free text is required, and up to
 * three cropped photos are saved as JPEG files. Image picks run a request chain: code 1 (gallery)
 * or code 2 (camera) leads to code 3 (crop), and setPicToView stores that bitmap in the slot
 * recorded in imagePosition. doClick checks the text, then publishComment chooses between two
 * Runnables by whether any photo file exists: a plain form post or a multi-image upload. Both read
 * the activity's fields on a worker thread, return to the UI through handler or runOnUiThread, and
 * on success request a coupon and finish.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.norradex.beauty.connection.AddCouponConnection;
import com.norradex.beauty.entiy.Order;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ConstantUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;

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

public class PublishCommentActivity extends Activity {

	/**
	 * Star image rows in display order; index 0 is the first star, and setStarLevel lights the
	 * first score entries of a row.
	 */
	private ArrayList<ImageView> professionView;
	private ArrayList<ImageView> communicateView;
	private ArrayList<ImageView> timekeepingView;
	private EditText et_comment_content;
	/**
	 * Each score stays 0 until a star in its row is tapped, and 0 is sent as is if never set;
	 * otherwise it is 1 to 5.
	 */
	private int professional_score = 0;
	private int communication_score = 0;
	private int punctuality_score = 0;
	/**
	 * Read from the "order" intent extra; both worker Runnables take the order id and artificer id
	 * from it.
	 */
	private Order order;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the workers run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private Activity activity ;
	private ImageView add_image1, add_image2, add_image3;
	private LoadDialog loadDialog;
	/**
	 * One cropped photo file per image slot; replaced when the slot is picked again and deleted in
	 * onDestroy.
	 */
	private File file1, file2, file3;
	private ArrayList<File> fileAll;
	/**
	 * Form field names for the upload, one per entry of fileAll and in the same order; built in
	 * publishComment.
	 */
	private String[] param;
	/**
	 * Set by onComment to 1 (good), 2 (middle) or 3 (bad); starts at 1, so good is sent if no
	 * choice is tapped.
	 */
	private int comment_status_id = 1;// 评论状态
	/**
	 * Copied from the EditText before any worker starts, so the background thread reads a string
	 * rather than the view.
	 */
	private String content = "";// 评论内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_publish_order);
		activity=this;
		initView();

	}

	private void initView() {
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");

		professionView = new ArrayList<ImageView>();
		communicateView = new ArrayList<ImageView>();
		timekeepingView = new ArrayList<ImageView>();
		// 专业技能
		ImageView iv_profession1 = (ImageView) findViewById(R.id.iv_profession1);
		ImageView iv_profession2 = (ImageView) findViewById(R.id.iv_profession2);
		ImageView iv_profession3 = (ImageView) findViewById(R.id.iv_profession3);
		ImageView iv_profession4 = (ImageView) findViewById(R.id.iv_profession4);
		ImageView iv_profession5 = (ImageView) findViewById(R.id.iv_profession5);
		professionView.add(iv_profession1);
		professionView.add(iv_profession2);
		professionView.add(iv_profession3);
		professionView.add(iv_profession4);
		professionView.add(iv_profession5);

		// 交流能力
		ImageView iv_communicate1 = (ImageView) findViewById(R.id.iv_communicate1);
		ImageView iv_communicate2 = (ImageView) findViewById(R.id.iv_communicate2);
		ImageView iv_communicate3 = (ImageView) findViewById(R.id.iv_communicate3);
		ImageView iv_communicate4 = (ImageView) findViewById(R.id.iv_communicate4);
		ImageView iv_communicate5 = (ImageView) findViewById(R.id.iv_communicate5);
		communicateView.add(iv_communicate1);
		communicateView.add(iv_communicate2);
		communicateView.add(iv_communicate3);
		communicateView.add(iv_communicate4);
		communicateView.add(iv_communicate5);

		// 守时
		ImageView iv_timekeeping1 = (ImageView) findViewById(R.id.iv_timekeeping1);
		ImageView iv_timekeeping2 = (ImageView) findViewById(R.id.iv_timekeeping2);
		ImageView iv_timekeeping3 = (ImageView) findViewById(R.id.iv_timekeeping3);
		ImageView iv_timekeeping4 = (ImageView) findViewById(R.id.iv_timekeeping4);
		ImageView iv_timekeeping5 = (ImageView) findViewById(R.id.iv_timekeeping5);
		timekeepingView.add(iv_timekeeping1);
		timekeepingView.add(iv_timekeeping2);
		timekeepingView.add(iv_timekeeping3);
		timekeepingView.add(iv_timekeeping4);
		timekeepingView.add(iv_timekeeping5);

		et_comment_content = (EditText) findViewById(R.id.et_publish_comment_content);

		add_image1 = (ImageView) findViewById(R.id.add_comment_image1);
		add_image2 = (ImageView) findViewById(R.id.add_comment_image2);
		add_image3 = (ImageView) findViewById(R.id.add_comment_image3);

	}

	/**
	 * Takes a View so it can act as a click handler; closes the screen without sending anything.
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * 上传评论到服务器
	 */
	private void publishComment() {
		// Rebuilt on every publish in slot order, skipping empty slots and files that no longer
		// exist. Example: only slots 1 and 3 filled gives [file1, file3], later named picture1 and
		// picture2.
		fileAll = new ArrayList<File>();
		if (file1 != null && file1.exists()) {
			fileAll.add(file1);
		}

		if (file2 != null && file2.exists()) {
			fileAll.add(file2);
		}

		if (file3 != null && file3.exists()) {
			fileAll.add(file3);
		}

		System.out.println("传图片张数:" + fileAll.size());
		// No usable photo means the plain form post; otherwise field names are paired with the
		// files by position.
		if (fileAll.size() == 0) {
			// 不传图片就普通上传数据
			if (ConnectionUtils.isNetworkConnected(activity)) {
				// The dialog is created before the thread starts because every finished path in
				// the worker dismisses it.
				loadDialog = new LoadDialog(activity);
				new Thread(new CommentOrderConnection()).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
		} else {
			// 传图片和一些参数
			System.out.println("走这边");
			// Size is at most 3, since only three slots exist.
			if (fileAll.size() == 1) {
				param = new String[] { "picture1" };
			} else if (fileAll.size() == 2) {
				param = new String[] { "picture1", "picture2" };
			} else if (fileAll.size() == 3) {
				param = new String[] { "picture1", "picture2", "picture3" };
			}
			// 传评论数据和评论图片
			publishImageComment();

		}

	}

	/**
	 * 上传评论和评论图片
	 */
	private void publishImageComment() {
		if (ConnectionUtils.isNetworkConnected(activity)) {
			loadDialog = new LoadDialog(activity);
			new Thread(new PublishCommentPhotoConnection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	/**
	 * Remembers which slot started the pick so the crop result lands in that slot. It is 0 until a
	 * slot is tapped, and setPicToView stores nothing for 0.
	 */
	private int imagePosition = 0;

	public void addImage(View v) {
		switch (v.getId()) {
		case R.id.add_comment_image1:
			imagePosition = 1;
			ShowPickDialog();
			break;
		case R.id.add_comment_image2:
			imagePosition = 2;
			ShowPickDialog();
			break;
		case R.id.add_comment_image3:
			imagePosition = 3;
			ShowPickDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * The gallery choice requests code 1, and the camera choice requests code 2 with a fixed
	 * output file.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(activity)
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
						// The camera writes the full image to photo.jpg in the external storage
						// root; onActivityResult case 2 reopens that same path, so the two paths
						// must agree.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the switch and leave the slot unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			// The camera result carries no usable data here; the image is read back from the fixed
			// file instead.
			case 2:
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/photo.jpg");
				System.out.println("temp:" + temp);
				startPhotoZoom(Uri.fromFile(temp));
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

	public void startPhotoZoom(Uri uri) {
		// Crop request: square 1:1 aspect, 300x300 output, return-data true so the bitmap comes
		// back in the "data" extra, which setPicToView reads under code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	public void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			// The name comes from TimeDistanceUtils.formatName, so the slot file is separate from
			// the camera's photo.jpg.
			String fileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ TimeDistanceUtils.formatName()
					+ ".jpg";
			if (imagePosition == 1) {
				// The old file for this slot is deleted first, so each slot owns at most one file
				// on disk.
				if (file1 != null && file1.exists()) {
					file1.delete();
				}
				file1 = new File(fileName);
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file1);
					// Writes JPEG at quality 50. If the stream cannot be opened, the field still
					// points at a file that does not exist, and publishComment's exists() check
					// then leaves it out.
					photo.compress(Bitmap.CompressFormat.JPEG, 50,
							fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The preview shows the bitmap whether or not the file write succeeded.
				add_image1.setImageDrawable(drawable);
			} else if (imagePosition == 2) {
				if (file2 != null && file2.exists()) {
					file2.delete();
				}
				file2 = new File(fileName);
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file2);
					photo.compress(Bitmap.CompressFormat.JPEG, 50,
							fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				add_image2.setImageDrawable(drawable);
			} else if (imagePosition == 3) {
				if (file3 != null && file3.exists()) {
					file3.delete();
				}
				file3 = new File(fileName);
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file3);
					photo.compress(Bitmap.CompressFormat.JPEG, 50,
							fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				add_image3.setImageDrawable(drawable);
			}

		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.bt_publish_comment:
			// 发布
			if (TextUtils.isEmpty(et_comment_content.getText())) {
				ToastUtils.showShot(activity, "评论不能为空");
			} else {
				content = ToastUtils.getText(et_comment_content);
				publishComment();

			}

			break;

		default:
			break;
		}
	}

	/**
	 * 技能
	 * 
	 * @param v
	 */
	public void playScore1(View v) {
		// An id outside this row leaves the score as it was, but the row is still redrawn.
		switch (v.getId()) {
		case R.id.iv_profession1:
			professional_score = 1;
			break;
		case R.id.iv_profession2:
			professional_score = 2;
			break;
		case R.id.iv_profession3:
			professional_score = 3;
			break;
		case R.id.iv_profession4:
			professional_score = 4;
			break;
		case R.id.iv_profession5:
			professional_score = 5;
			break;

		default:
			break;
		}
		setStarLevel(professionView, professional_score);
	}

	/**
	 * 沟通
	 * 
	 * @param v
	 */
	public void playScore2(View v) {
		switch (v.getId()) {
		case R.id.iv_communicate1:
			communication_score = 1;
			break;
		case R.id.iv_communicate2:
			communication_score = 2;
			break;
		case R.id.iv_communicate3:
			communication_score = 3;
			break;
		case R.id.iv_communicate4:
			communication_score = 4;
			break;
		case R.id.iv_communicate5:
			communication_score = 5;
			break;

		default:
			break;
		}
		setStarLevel(communicateView, communication_score);
	}

	/**
	 * 守时
	 * 
	 * @param v
	 */
	public void playScore3(View v) {
		switch (v.getId()) {
		case R.id.iv_timekeeping1:
			punctuality_score = 1;
			break;
		case R.id.iv_timekeeping2:
			punctuality_score = 2;
			break;
		case R.id.iv_timekeeping3:
			punctuality_score = 3;
			break;
		case R.id.iv_timekeeping4:
			punctuality_score = 4;
			break;
		case R.id.iv_timekeeping5:
			punctuality_score = 5;
			break;

		default:
			break;
		}
		setStarLevel(timekeepingView, punctuality_score);
	}

	/**
	 * 点星
	 * 
	 * @param al
	 * @param index
	 */
	private void setStarLevel(ArrayList<ImageView> al, int index) {
		// Example: index 3 on five stars makes positions 0 to 2 purple and 3 to 4 grey; index 0
		// makes all five grey.
		for (int i = 0; i < al.size(); i++) {
			if (i < index) {
				al.get(i).setImageResource(R.drawable.purple_star_score);
			} else {
				al.get(i).setImageResource(R.drawable.grey_star_score);
			}
		}
	}

	/**
	 * 选择评论方式，如好评，中评，差评
	 * 
	 * @param v
	 */
	public void onComment(View v) {
		ImageView iv_good = (ImageView) findViewById(R.id.iv_good_comment_give);
		ImageView iv_middle = (ImageView) findViewById(R.id.iv_middle_comment_give);
		ImageView iv_bad = (ImageView) findViewById(R.id.iv_bad_comment_give);
		// All three marks are hidden first, and then only the tapped one is shown; an unknown id
		// leaves all hidden and the status unchanged.
		iv_good.setVisibility(View.GONE);
		iv_middle.setVisibility(View.GONE);
		iv_bad.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.ll_good:
			iv_good.setVisibility(View.VISIBLE);
			comment_status_id = 1;
			break;
		case R.id.ll_middle:
			iv_middle.setVisibility(View.VISIBLE);
			comment_status_id = 2;
			break;
		case R.id.ll_bad:
			iv_bad.setVisibility(View.VISIBLE);
			comment_status_id = 3;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the view lists and deletes the slot files, so saved photos last only as long as
		// this activity.
		if (professionView != null) {
			professionView.clear();
			professionView = null;
		}

		if (communicateView != null) {
			communicateView.clear();
			communicateView = null;
		}

		if (timekeepingView != null) {
			timekeepingView.clear();
			timekeepingView = null;
		}

		if (param != null) {
			param = null;
		}

		if (file1 != null) {
			file1.delete();
		}

		if (file2 != null) {
			file2.delete();
		}

		if (file3 != null) {
			file3.delete();
		}

		if (fileAll != null) {
			fileAll.clear();
			fileAll = null;
		}
	}

	/**
	 * 领取优惠券
	 */
	private void getCoupon() {
		// Runs AddCouponConnection with COMMENT_COUPON on its own thread; both publish paths call
		// it after a result of 1.
		new Thread(new AddCouponConnection(activity, ConstantUtils.COMMENT_COUPON)).start();
	}

	/**
	 * Multi-image path: sends the scores, text and signature as form fields together with fileAll
	 * under the names in param.
	 */
	class PublishCommentPhotoConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			// 签名的接口
			String targetUrl = "https://api.example/App/API/api_artificer.php?act=action_user_add_comment";
			// The signed string covers only status, order id and artificer id, in that order,
			// before AddCodeUtils.addCode; the plain path builds the same string, and scores and
			// content are not part of it.
			String app_sign = "comment_status_id=" + comment_status_id
					+ "&order_id=" + order.getOrderId()
					+ "&user_artificer_id=" + order.getArtificerId();
			app_sign = AddCodeUtils.addCode(app_sign);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_artificer_id", order.getArtificerId());
			params.put("comment_status_id", comment_status_id + "");
			params.put("order_id", order.getOrderId() + "");
			params.put("professional_score", professional_score + "");
			params.put("communication_score", communication_score + "");
			params.put("punctuality_score", punctuality_score + "");
			params.put("content", content + "");
			params.put("app_sign", app_sign + "");

			// 签名接口结束
			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(param,
					targetUrl, params, fileAll);
			System.out.println("jsonObject=" + jsonObject);

			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// Result codes: 1 success, 2 go to login, 0 show the server's message.
				if (result == 1) {
					// On success the dialog closes, the coupon is requested, a toast is shown and
					// the screen finishes after 300 ms on the UI thread.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							loadDialog.dismiss();
							// 领取优惠券
							getCoupon();
							ToastUtils.showShot(activity, "发布成功");
							finish();
						}
					}, 300);

				} else if (result == 2) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 跳到登录界面
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				} else if (result == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadDialog.dismiss();
							ToastUtils.showShot(activity, message);
						}
					});
				}
			} catch (JSONException e) {
				// A parse failure only closes the dialog, which leaves the user on the form.
				System.out.println("解析出错" + e.getMessage());
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadDialog.dismiss();
					}
				});
			}
		}

	}

	/**
	 * 普通评论
	 */
	class CommentOrderConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			// 签名的接口
			String targetUrl = "https://api.example/App/API/api_artificer.php?act=action_user_add_comment";
			String app_sign = "comment_status_id=" + comment_status_id
					+ "&order_id=" + order.getOrderId()
					+ "&user_artificer_id=" + order.getArtificerId();
			app_sign = AddCodeUtils.addCode(app_sign);
			// The plain path also sends access_token from ConnectionUtils, which the upload path
			// does not put in its map.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_artificer_id", order
					.getArtificerId()));
			params.add(new BasicNameValuePair("comment_status_id", ""
					+ comment_status_id));
			params.add(new BasicNameValuePair("order_id", ""
					+ order.getOrderId()));
			params.add(new BasicNameValuePair("professional_score", ""
					+ professional_score));
			params.add(new BasicNameValuePair("communication_score", ""
					+ communication_score));
			params.add(new BasicNameValuePair("punctuality_score", ""
					+ punctuality_score));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			// 签名接口结束
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据：" + jsonObject);

			try {

				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					// The server's message is replaced with local success text, which the shared
					// post below then shows.
					message = "评论成功";
					// 领取优惠券
					getCoupon();
					finish();
				} else if (result == 2) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// 跳到登录界面
							GoToLoginUtils.gotoLogin(PublishCommentActivity.this);
						}
					});
				}
				// Posted for every parsed result, so the dialog closes and message is shown,
				// including after a login redirect queued above.
				handler.post(new Runnable() {

					@Override
					public void run() {
						loadDialog.dismiss();
						ToastUtils.showShot(activity, message);
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
				handler.post(new Runnable() {

					@Override
					public void run() {
						loadDialog.dismiss();
					}
				});
			}

		}
	}

}
