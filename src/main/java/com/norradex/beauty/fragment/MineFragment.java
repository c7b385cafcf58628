/*
 * Runs the user's profile screen. It shows the avatar and nickname held in the UserInfo singleton,
 * lets the user edit the nickname or replace the avatar, redeems coupon codes, and opens the
 * address, coupon, collection, redeem and share screens. Network work runs in Runnable inner
 * classes on new threads. These read request data from fragment fields that the UI thread sets
 * just before each thread starts, and they post toasts back through the Handler. Replacing the
 * avatar chains activity results: gallery (1) or camera (2) leads to crop (3), and the crop result
 * is saved to a file and uploaded. onAttach must run before onCreateView, because the
 * InputMethodManager is taken from the stored activity.
 */
package com.norradex.beauty.fragment;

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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norradex.beauty.CollectActivity;
import com.norradex.beauty.CouponActivity;
import com.norradex.beauty.LoginOrRegisterActivity;
import com.norradex.beauty.OftenAddressActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.RedeemActivity;
import com.norradex.beauty.ShareActivity;
import com.norradex.beauty.manage.UserInfo;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.BitmapUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity stored in onAttach and used as the Context for intents, dialogs, toasts and
	 * system services, including from worker threads.
	 */
	private Activity activity;
	/**
	 * Created on the UI thread in onCreateView, so runnables that worker threads post through it
	 * run on the UI thread.
	 */
	private Handler handler;
	private View mineView;
	private ImageView iv_user_photo;
	private InputMethodManager imm;
	private UserInfo userInfo;
	/**
	 * Nickname last committed with the Enter key, where the literal string "null" means no
	 * nickname. UpdateUserNameConnection reads it on its worker thread.
	 */
	private String userNickName;
	/**
	 * JPEG written by setPicToView and read by UpdateImageConnection; it is assigned before the
	 * upload thread starts.
	 */
	private File file;
	/**
	 * Trimmed coupon code from the dialog; it is set before ExchangeCouponConnection starts, which
	 * sends it.
	 */
	private String exChangeCode;
	/**
	 * Request signature built from exChangeCode by AddCodeUtils.addCode and sent along with the
	 * code.
	 */
	private String app_sign;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so popDialog can inflate the coupon dialog layout after onCreateView returns.
		this.inflater = inflater;
		mineView = inflater.inflate(R.layout.norradex_my, null);
		handler = new Handler();
		initView();
		// Relies on activity already being set by onAttach.
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return mineView;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MineFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}
	
	private void initView() {
		// Reads the shared UserInfo singleton once; its avatar and nickname fill the views below.
		userInfo = UserInfo.getUser();
		iv_user_photo = (ImageView) mineView.findViewById(R.id.iv_user_photo);
		iv_user_photo.setOnClickListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_image) // 设置默认显示的图片
				.showImageForEmptyUri(R.drawable.user_image) // 设置url为空时显示的图片
				.showImageOnFail(R.drawable.user_image) // 设置加载失败时的图片
				.cacheInMemory(false) // 设置是否缓存到内存
				.cacheOnDisc(true) // 设置是否缓存到磁盘
				.bitmapConfig(Bitmap.Config.ALPHA_8) // 设置图片解码类型
				.build();
		// The literal string "null" marks a missing avatar and shows a local placeholder. Any
		// other value goes to the image loader, which shows user_image while loading, for an empty
		// URI or on failure, and rounds the image through RoundDisplayListener.
		if(!"null".equals(userInfo.getUserAvatar())){
			imageLoader.displayImage(userInfo.getUserAvatar(), iv_user_photo,
					options, new RoundDisplayListener());
		}else{
			iv_user_photo.setImageResource(R.drawable.user_photo_bg);
		}
		
		final EditText et_user_name = (EditText) mineView.findViewById(R.id.et_user_name);
		// A missing nickname, stored as the string "null", becomes a hint so that "null" is never
		// shown as editable text.
		if("null".equals(userInfo.getUserNickName())){
			et_user_name.setHint("修改用户昵称");
		}else {
			et_user_name.setText(userInfo.getUserNickName());
		}
		// Seeds the committed nickname so the click listener's cursor clamp and a later Enter
		// upload start from the stored value.
		userNickName = userInfo.getUserNickName();
		et_user_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示输入法
				if(!imm.isActive()){
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				et_user_name.setCursorVisible(true);
				// The cursor goes to the shorter of the committed nickname and the current text.
				// For example, committed "Anna" (4) with text "An" (2) puts it at 2, which never
				// passes the end of the text.
				et_user_name.setSelection(Math.min(userNickName.length(), et_user_name.getText().length()));
			}
		});
		//键盘监听
		et_user_name.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of Enter is handled, so the matching ACTION_UP cannot start
				// a second upload. Returning true consumes the key so no newline is inserted.
				// Empty text is sent as the "null" sentinel.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					//关闭键盘
					imm.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
					et_user_name.setCursorVisible(false);
					if(TextUtils.isEmpty(et_user_name.getText())){
						userNickName = "null";
					}else{
						userNickName = et_user_name.getText().toString().trim();
					}
					//上传用户昵称
					updateUserName();
					return true;
				}
				return false;
			}
		});
		
		LinearLayout ll_convert_red = (LinearLayout) mineView.findViewById(R.id.ll_convert_red);
		LinearLayout ll_often_address = (LinearLayout) mineView.findViewById(R.id.ll_often_address);
		LinearLayout ll_my_coupon = (LinearLayout) mineView.findViewById(R.id.ll_my_coupon);
		LinearLayout ll_collection = (LinearLayout) mineView.findViewById(R.id.ll_collection);
		LinearLayout ll_integrate = (LinearLayout) mineView.findViewById(R.id.ll_integrate);
		LinearLayout ll_share = (LinearLayout) mineView.findViewById(R.id.ll_share);
		ll_convert_red.setOnClickListener(this);
		ll_often_address.setOnClickListener(this);
		ll_my_coupon.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		ll_integrate.setOnClickListener(this);
		ll_share.setOnClickListener(this);
	}

	/**
	 * Shared handler for the avatar and every menu row registered in initView; the avatar opens
	 * the source picker and the red-packet row opens the coupon dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_photo:
			ShowPickDialog();
			break;
		case R.id.ll_convert_red:
			popDialog();
			break;
		case R.id.ll_often_address:
			// A static flag on OftenAddressActivity is set before launch; it is read by that
			// class, not here.
			OftenAddressActivity.reloadOnResume = true;
			Intent addressIntent = new Intent(activity, OftenAddressActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.ll_my_coupon:
			Intent intent = new Intent(activity, CouponActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_collection:
			Intent collectIntent = new Intent(activity, CollectActivity.class);
			startActivity(collectIntent);
			break;
		case R.id.ll_integrate:
			Intent redeemintent = new Intent(activity, RedeemActivity.class);
			startActivity(redeemintent);
			break;
		case R.id.ll_share:
			Intent shareIntent = new Intent(activity, ShareActivity.class); 
			startActivity(shareIntent);
			break;
		default:
			break;
		}
	}

	// 弹出dialog
	private void popDialog() {
		// Custom coupon-code layout shown in an AlertDialog with zero padding around the view.
		View convertView = inflater.inflate(
				R.layout.dialog_convert_coupon_code, null);
		final EditText et_coupon_code = (EditText) convertView
				.findViewById(R.id.et_coupon_code);
		Button bt_sure = (Button) convertView.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) convertView.findViewById(R.id.bt_cancel);

		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.create();
		alertDialog.setView(convertView, 0, 0, 0, 0);
		alertDialog.show();
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code shows a toast and leaves the dialog open. Otherwise the dialog is
				// always dismissed, whether or not a request is sent.
				if (TextUtils.isEmpty(et_coupon_code.getText())) {
					ToastUtils.showShot(activity, "兑换码不能为空");
				} else {
					exChangeCode = et_coupon_code.getText().toString().trim();
					// The signature input is "exChangeCode=" plus the trimmed code. For example,
					// code "AB12" gives "exChangeCode=AB12" before AddCodeUtils.addCode transforms
					// it. Both fields are set before the thread starts, because the runnable reads
					// them.
					app_sign = "exChangeCode=" + exChangeCode;
					app_sign = AddCodeUtils.addCode(app_sign);
					if (ConnectionUtils.isNetworkConnected(activity)) {
						new Thread(new ExchangeCouponConnection()).start();
					} else {
						ToastUtils.showShot(activity, "网络断开了，检查网络");
					}
					alertDialog.dismiss();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/* 选择头像来源：相册或拍照 */
	public void ShowPickDialog() {
		// Negative button picks from the gallery (request 1) and positive button takes a photo
		// (request 2); both results reach onActivityResult.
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
						// 调用系统的拍照功能
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后照片的储存路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
								new File(Environment
										.getExternalStorageDirectory(),
										"photo.jpg")));
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					startPhotoZoom(data.getData()); // 开始对图片进行裁剪处理
				}
				break;
			case 2:
				// The camera result is read back from the output file, so this case has no
				// null-data check.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/photo.jpg");
				startPhotoZoom(Uri.fromFile(temp)); // 开始对图片进行裁剪处理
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
	 * Requests a square 1:1 crop scaled to 300x300. With return-data true the bitmap comes back in
	 * the result extras under "data", which setPicToView reads when request 3 returns.
	 */
	public void startPhotoZoom(Uri uri) {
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
		System.out.println("执行这里");
		// Extras missing from the crop result leave the avatar unchanged and start no upload.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Each crop gets a new file named by TimeDistanceUtils.formatName() in the external
			// storage root; the file field then points to it for the upload thread.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TimeDistanceUtils.formatName() + ".jpg";
			file = new File(path);
			try {
			      FileOutputStream fileOutputStream = new FileOutputStream(
			        file);
			      // Saved as JPEG at quality 40. If writing throws IOException, the trace is
			      // printed and the view update and upload still run.
			      photo.compress(Bitmap.CompressFormat.JPEG, 40,
			        fileOutputStream);
			      fileOutputStream.close();
			     } catch (IOException e) {
			      e.printStackTrace();
			    }   
			// Rounding happens after the save, so the uploaded file holds the square crop and only
			// the displayed image is round.
			photo = BitmapUtils.toRoundBitmap(photo); // 这个时候的图片已经被处理成圆形的了
			Drawable drawable = new BitmapDrawable(photo);
			iv_user_photo.setImageDrawable(drawable);
			//上传图片到Server
			System.out.println("执行这里2");
			new Thread(new UpdateImageConnection()).start();
		}
	}

	// 上传用户名
	private void updateUserName() {
		// Without a connection it only shows a toast; the edited nickname stays in userNickName
		// and is sent on the next Enter.
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new UpdateUserNameConnection()).start();
		} else {
			ToastUtils.showShot(activity, "没有网络，请检查网络");
		}
	}

	// 获取用户信息
	private void getUserInfo() {
		// Called through handler.post after a successful update, so the connectivity check and
		// toast run on the UI thread.
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new GetUserInfoConnection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	// 获取用户信息
	class GetUserInfoConnection implements Runnable {

		@Override
		public void run() {
			String targetUrl = "https://backend.example/App/API/api_user.php?act=query_user_info";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));

			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// Result 1 copies the returned fields into the UserInfo singleton. Result 2 opens
				// the login screen and finishes the host. Other values do nothing, and parse
				// errors are only printed.
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject user_info = jsonObject.getJSONObject("data")
							.getJSONObject("userinfo");
					int user_type_id = user_info.getInt("user_type_id");
					String user_id = user_info.getString("user_id");
					String phone_number = user_info
							.getString("phone_number");
					String avatar = user_info.getString("avatar");
					String nickName = user_info.getString("name");
					// 往单例模式中存储用户信息
					UserInfo user = UserInfo.getUser();
					user.setPhoneNumber(phone_number);
					// The numeric type id is stored as a string; for example, 3 becomes "3".
					user.setUserTypeId(user_type_id + "");
					user.setUserId(user_id);
					user.setUserAvatar(avatar);
					user.setUserNickName(nickName);
				} else if (result == 2) {
					activity.startActivity(new Intent(activity,
							LoginOrRegisterActivity.class));
					activity.finish();
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showShot(activity, "");
						}
					});
				}
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	class UpdateUserNameConnection implements Runnable {
		/**
		 * A field rather than a final local, because it is reassigned after the server value is
		 * read and the posted Runnable reads its final value.
		 */
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://backend.example/App/API/api_user.php?act=action_user_modify_info";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("name", userNickName));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据：" + jsonObject);
			try {
				// The server message is read first and replaced with a local text for results 1
				// and 2; any other result shows the server's own message.
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					userInfo.setUserNickName(userNickName);
					message = "修改昵称成功";
					handler.post(new Runnable() {

						@Override
						public void run() {
							getUserInfo();
						}
					});
				} else if (result == 2) {
					activity.startActivity(new Intent(activity,
							LoginOrRegisterActivity.class));
					activity.finish();
					message = "异地登录，请重新登录";
				}

				// Posted for every parsed result, so the user always sees a toast unless parsing
				// throws first.
				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错2:" + e.getMessage());
				e.printStackTrace();
			}// 解析json异常

		}
	}

	/**
	 * 上传头像线程
	 */
	class UpdateImageConnection implements Runnable {

		private String message;

		@Override
		public void run() {
			String targetUrl = "https://backend.example/App/API/api_user.php?act=action_user_modify_info";
			// Sends the saved file under the "avatar" field to the same modify-info action used
			// for nicknames.
			JSONObject jsonObject = ConnectionUtils.upLoadImage("avatar", targetUrl,file);
			System.out.println("jsonObject=" + jsonObject);
			try {
				// Same handling as UpdateUserNameConnection: success re-queries user info, 2 sends
				// the user to login, and anything else shows the server message.
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					userInfo.setUserNickName(userNickName);
					message = "修改头像成功";
					handler.post(new Runnable() {

						@Override
						public void run() {
							getUserInfo();
						}
					});
				} else if (result == 2) {
					activity.startActivity(new Intent(activity,
							LoginOrRegisterActivity.class));
					activity.finish();
					message = "异地登录，请重新登录";
				}

				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}// 解析json异常

		}

	}

	/**
	 * 兑换优惠券
	 */
	class ExchangeCouponConnection implements Runnable {

		@Override
		public void run() {
			String targetUrl = "https://backend.example/App/API/api_user.php?act=action_user_exchange_coupons";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("exchange_code", exChangeCode));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据：" + jsonObject);
			try {
				// The server message is shown whatever the result. Reading "result" still makes a
				// response without that field throw into the catch, which skips the toast.
				final String message = jsonObject.getString("message");
				jsonObject.getInt("result");
				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错2:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
