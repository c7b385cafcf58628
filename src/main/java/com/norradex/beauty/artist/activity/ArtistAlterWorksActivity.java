/*
 * Lets an artist edit or delete one existing work. The work's current values arrive as Intent
 * extras and are shown in editable fields; onAlter reads them back, validates them and runs
 * AlterWorksConnection on a new thread, and onDelete runs DeleteWorksConnection the same way. A
 * new picture comes through a chain of activity results: ShowPickDialog opens the gallery (request
 * 1) or camera (request 2), both lead to startPhotoZoom (request 3), and setPicToView saves the
 * cropped bitmap to the file field that onAlter then uploads. Worker threads report back through
 * handler posts and close the screen on success.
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

import com.norradex.beauty.R;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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
 * @useing:对现有作品资料进行修改
 */

@SuppressLint("NewApi")
public class ArtistAlterWorksActivity extends Activity {
	
	private Context context;
	/**
	 * Key of the work being edited, taken from the "worksId" extra; both the modify and delete
	 * requests send it and sign it.
	 */
	private String worksId;
	private String name;										//作品名称
	private String description;									//作品描述    
	private String keyword1;									//关键词1 
	private String keyword2;									//关键词2
	private String keyword3;									//关键词3
	private String store_price;									//作品原价格
	private String app_price;									//作品现价格
	private String cost_time;									//耗时
	private String keep_time;									//美丽保持时间
	/**
	 * Image URL extra; the literal text "null" means the work has no picture.
	 */
	private String picture;										//作品图片显示
	private EditText et_name;							
	private EditText et_description;
	private EditText et_keyword1;
	private EditText et_keyword2;
	private EditText et_keyword3;
	private EditText et_store_price;							//作品原价
	private EditText et_app_price;								//作品现价
	private EditText et_cost_time;								//耗时
	private EditText et_keep_time;								//美丽保持时间
	private ImageView iv_picture;
	
	/**
	 * Trimmed values read from the fields in onAlter; AlterWorksConnection reads them on its
	 * worker thread, so they must be set before that thread starts.
	 */
	private String mname;										//作品名称
	private String mdescription;								//作品描述    
	private String mkeyword1;									//关键词1 
	private String mkeyword2;									//关键词2
	private String mkeyword3;									//关键词3
	private String mstore_price;								//作品原价
	private String mapp_price;									//作品现价
	private String mcost_time;									//耗时
	private String mkeep_time;									//美丽保持时间
	/**
	 * Result of AddCodeUtils.addCode over "works_id=<worksId>", rebuilt before every modify or
	 * delete request.
	 */
	private String app_sign;
	
	/**
	 * Numeric form of mapp_price; an empty field counts as 0.
	 */
	private double dapp_price;
	/**
	 * Cropped picture saved by setPicToView; stays null until the user picks a new image, and only
	 * then is anything uploaded.
	 */
	private File file;//定义文件缓冲区
	private ArrayList<File> fileAll;//文件集合
	/**
	 * Multipart field names for the upload; only set when a new picture exists, in which case
	 * "picture" is paired with the one file in fileAll.
	 */
	private String[] param;//文件键名
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler handler;
	private DecimalFormat df;
	/**
	 * Server message from the latest response, written on a worker thread and read later by the
	 * posted UI runnable.
	 */
	private String message;

    @Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.aristalterworks); 
		initView(); 
		// Registers this screen with the application-wide list kept by ManageApplication.
		ManageApplication.getApplication().addActivity(this);
	} 
	
    /**
     * 初始化控件
     */
    private void initView() {
    	context = this;
    	// Created on the main thread inside onCreate, so runnables posted from the worker threads
    	// run on the UI thread.
    	handler = new Handler();
    	imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options=new DisplayImageOptions.Builder()//对图片进行缩放显示  
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片的显示比例
        .cacheInMemory(true)//缓存图片在内存中
        .cacheOnDisc(true)//设置缓存图片在sd中
        .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的模式
        .build();
        
        // Shows prices with two decimals, e.g. "12.5" becomes "12.50".
        df = new DecimalFormat("0.00");
        //接收传递的参数
        
        Intent intent = getIntent();
    	worksId = intent.getStringExtra("worksId");
    	name = intent.getStringExtra("name");
    	description = intent.getStringExtra("description");
    	keyword1 = intent.getStringExtra("keyword1");
    	keyword2 = intent.getStringExtra("keyword2");
    	keyword3 = intent.getStringExtra("keyword3");
    	store_price = intent.getStringExtra("store_price");
    	app_price = intent.getStringExtra("app_price");
    	cost_time = intent.getStringExtra("cost_time");
    	keep_time = intent.getStringExtra("keep_time");
    	picture = intent.getStringExtra("picture");
    	
    	iv_picture = (ImageView) findViewById(R.id.iv_picture);
    	et_name = (EditText) findViewById(R.id.et_name);		
    	et_description = (EditText) findViewById(R.id.et_description);
    	et_keyword1 = (EditText) findViewById(R.id.et_keyword1);
    	et_keyword2 = (EditText) findViewById(R.id.et_keyword2);
    	et_keyword3 = (EditText) findViewById(R.id.et_keyword3);
    	et_store_price = (EditText) findViewById(R.id.et_storePrice);
    	et_app_price = (EditText) findViewById(R.id.et_nowPrice);
    	et_cost_time = (EditText) findViewById(R.id.et_timeConsuming);
    	et_keep_time = (EditText) findViewById(R.id.et_duration);
    	
        //绑定数据到控件中
    	et_name.setText(name);	
    	// An empty price extra shows "0"; any other value goes through Double.parseDouble, so it
    	// must be numeric.
    	if("".equals(store_price)){
    		et_store_price.setText("0");
    	}else{
    		et_store_price.setText(df.format(Double.parseDouble(store_price)));
    	}
    	
    	if("".equals(app_price)){
    		et_app_price.setText("0");
    	}else{
    		et_app_price.setText(df.format(Double.parseDouble(app_price)));
    	}
    	et_description.setText(description);
    	et_keyword1.setText(keyword1);
    	et_keyword2.setText(keyword2);
    	et_keyword3.setText(keyword3);
    	et_cost_time.setText(cost_time);
    	et_keep_time.setText(keep_time);
    	// Compared with the text "null" rather than a null reference; in that case a placeholder
    	// background is shown instead of loading a URL.
    	if(!"null".equals(picture)){
    		imageLoader.displayImage(picture, iv_picture, options);
    	}else{
    		iv_picture.setBackgroundResource(R.drawable.works_image);
    	}
    	
        //设置监听器
        iv_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog();
			}
		}); 
	}
    
	/**
     * 返回
     */
    public void onBack(View v){
    	finish();
    }
    
    
	/**
     * 遍历保存文件并调用上传方法
     */
    public void onAlter(View v){
    	// Rebuilt on every tap, so it holds the cropped picture only if setPicToView saved one and
    	// the file is still on disk.
    	fileAll = new ArrayList<File>();
    	if(file != null && file.exists()){
    		fileAll.add(file);
    	}
        mname = et_name.getText().toString().trim();					
        mdescription = et_description.getText().toString().trim();
        mkeyword1 = et_keyword1.getText().toString().trim();
    	mkeyword2 = et_keyword2.getText().toString().trim();
    	mkeyword3 = et_keyword3.getText().toString().trim();
    	mstore_price = et_store_price.getText().toString().trim();
    	mapp_price = et_app_price.getText().toString().trim();
    	mcost_time = et_cost_time.getText().toString().trim();
    	mkeep_time = et_keep_time.getText().toString().trim();
    	
    	// The signature covers only the work key, not the edited fields.
    	app_sign = "works_id=" + worksId;
    	app_sign = AddCodeUtils.addCode(app_sign);
    	
    	// An empty price becomes 0 here so the checks below can run; a non-empty value must parse
    	// as a double.
    	if("".equals(mapp_price)){
    		dapp_price = 0;
    	}else{
    		dapp_price = Double.parseDouble(mapp_price);
    	}
    	
    	// Both branches run the same checks; the only difference is that the picture branch also
    	// sets param for the upload.
    	if(fileAll.size() == 0){
	    	// Name, current price and original price are required, and the current price must be
	    	// strictly above 0.1, e.g. "0.1" fails and "0.11" passes.
	    	if("".equals(mname) || "".equals(mapp_price) || "".equals(mstore_price) || !(dapp_price > 0.1))
	    	{
	    		// Picks the message: a filled-in price of 0.1 or less gets the price message,
	    		// while an empty required field gets the general "incomplete" message.
	    		if(dapp_price <= 0.1 && !"".equals(mapp_price))
	    		{
	    			ToastUtils.showShot(context, "优惠价格要大于0.1元");
	    		}else{
	    			ToastUtils.showShot(context, "请完善必填信息");
	    		}
	    	}else{
				// Limits the name to 9 characters and each keyword to 5, counted as Java chars;
				// the request starts only when every limit holds and the device reports a network
				// connection.
				if(mname.length() <= 9 && mkeyword1.length() <= 5 && mkeyword2.length() <= 5 && mkeyword3.length() <= 5){
					if(ConnectionUtils.isNetworkConnected(context)){
				 		new Thread(new AlterWorksConnection()).start();
				 	}else{
				 		ToastUtils.showShotNoInet(context);
				 	}
				}else{
					// If the name and a keyword are both too long, only the name message is shown.
					if(mname.length() > 9){
						ToastUtils.showShot(context, "作品名称不超过9个字");
					}else{
						ToastUtils.showShot(context, "关键字不超过5个字");
					}
				}
	    	}
    	}else{
    		// Names the multipart field "picture" for the single cropped file.
    		param = new String[] { "picture"};
    		if("".equals(mname) || "".equals(mapp_price) || "".equals(mstore_price) || !(dapp_price > 0.1))
	    	{
	    		if(dapp_price <= 0.1 && !"".equals(mapp_price))
	    		{
	    			ToastUtils.showShot(context, "优惠价格要大于0.1元");
	    		}else{
	    			ToastUtils.showShot(context, "请完善必填信息");
	    		}
	    	}else{
	    		if(mname.length() <= 9 && mkeyword1.length() <= 5 && mkeyword2.length() <= 5 && mkeyword3.length() <= 5){
	    			if(ConnectionUtils.isNetworkConnected(context)){
	    		 		new Thread(new AlterWorksConnection()).start();
	    		 	}else{
	    		 		ToastUtils.showShotNoInet(context);
	    		 	}
	    		}else{
	    			if(mname.length() > 9){
	    				ToastUtils.showShot(context, "作品名称不超过9个字");
	    			}else{
	    				ToastUtils.showShot(context, "关键字不超过5个字");
	    			}
	    		}
	    	}
    	}
    }
    
    /**
     * 修改作品,实现网络访问
     */
    @SuppressWarnings("deprecation")
	class AlterWorksConnection implements Runnable {  
         @Override
         public void run() {  
        	String targetUrl = "https://api.app.example/App/API/api_artificer.php?act=action_artificer_modify_works";
     		HashMap<String, String> params = new HashMap<String, String>();
 			params.put("works_id", worksId);   
 			params.put("app_sign", app_sign);   
 			params.put("name", mname);				
 			params.put("description", mdescription);    
 			params.put("keyword1", mkeyword1); 
 			params.put("keyword2", mkeyword2); 
 			params.put("keyword3", mkeyword3); 
 			params.put("store_price", mstore_price); 
 			// Sends the parsed double rather than the typed text, so "12.50" goes out as "12.5"
 			// and an empty field as "0.0".
 			params.put("app_price", dapp_price + ""); 
 			params.put("cost_time", mcost_time); 
 			params.put("keep_time", mkeep_time); 

 			// With an empty fileAll, param keeps whatever value it already had (null unless an
 			// earlier tap set it).
 			JSONObject jsonObject = ConnectionUtils.upLoadMutliImage(param, targetUrl, params, fileAll);
 			try {
 				int result = jsonObject.getInt("result");
 				// Reads "message" before checking the result, so a response without it ends up in
 				// the JSONException handler and nothing is shown.
 				message = jsonObject.getString("message");
 				// Result 1 shows a success toast and closes the screen, 2 sends the user to login,
 				// 0 shows the server message; any other code gives no feedback.
 				if(result == 1){
 					handler.post(new Runnable(){
 						@Override
 						public void run() {
 							ToastUtils.showShot(context, "修改成功");
 							finish();
 						}
 					});
 				}else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ArtistAlterWorksActivity.this);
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
     * 删除作品
     */
    public void onDelete(View v){
        // Rebuilds the same work-key signature used for modifying.
        app_sign = "works_id=" + worksId;
        app_sign = AddCodeUtils.addCode(app_sign);
        if(ConnectionUtils.isNetworkConnected(context)){
	 		new Thread(new DeleteWorksConnection()).start();
	 	}else{
	 		ToastUtils.showShotNoInet(context);
	 	}
        
    }
    
    /**
     * 删除作品,实现网络访问
     */
    class DeleteWorksConnection implements Runnable {  
         @Override
         public void run() {  
        	// Unlike the modify request, this one is a plain form POST that also sends the stored
        	// access token.
        	String targetUrl = "https://api.app.example/App/API/api_artificer.php?act=action_artificer_delete_works";
     		List<NameValuePair> params = new ArrayList<NameValuePair>();
 			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token)); 
 			params.add(new BasicNameValuePair("works_id", worksId)); 
 			params.add(new BasicNameValuePair("app_sign", app_sign)); 

 			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
 			try {
 				int result = jsonObject.getInt("result");
 				message = jsonObject.getString("message");
 				// Handles result codes the same way as AlterWorksConnection, closing the screen
 				// after a successful delete.
 				if(result == 1){
 					handler.post(new Runnable(){
 						@Override
 						public void run() {
 							ToastUtils.showShot(context, "删除成功");
 							finish();
 						}
 					});
 				}else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ArtistAlterWorksActivity.this);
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
     * 更换作品图片
     */
    public void onAlterPic(View v){
    	ShowPickDialog();
    }
    
	/***
     * 弹出选择框
     */
    public void ShowPickDialog() {  
        new AlertDialog.Builder(context)  
        .setNegativeButton("相册", new DialogInterface.OnClickListener() {  
                @Override
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.dismiss();  
                    // Request code 1 means a gallery pick; onActivityResult hands its URI to the
                    // cropper.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);  
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
                    startActivityForResult(intent, 1);   
                }  
        })  
        .setPositiveButton("拍照", new DialogInterface.OnClickListener() {  
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {  
            dialog.dismiss();  
             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                     // The camera writes to photo.jpg in the external storage root, and request
                     // code 2 in onActivityResult rebuilds that same path, so the two names must
                     // stay in step.
                     intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri  
                             .fromFile(new File(Environment  
                                     .getExternalStorageDirectory(), "photo.jpg")));  
               startActivityForResult(intent, 2);  
          }  
       })  
    .show();  
    } 
    
    /**
     * 在startActivityForResult()执行完后系统会调用当前Activity的这个方法(重写)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码为成功时
        if (resultCode == RESULT_OK) {
            // Results other than RESULT_OK, such as a cancelled pick or crop, are ignored and
            // leave the current picture in place.
            switch (requestCode) {
            case 1://调用Gallery返回的
                if(data!=null){  
                     startPhotoZoom(data.getData());  
                }  
                break;  
            case 2://调用相机返回的  
                // The camera result carries no data, so the photo is read back from the file named
                // in EXTRA_OUTPUT.
                File temp = new File(Environment.getExternalStorageDirectory()  
                        + "/photo.jpg");  
                startPhotoZoom(Uri.fromFile(temp));  
                break;  
            case 3://返回的结果  
                // Request code 3 is the crop result, which holds the bitmap itself because
                // "return-data" was set.
                if(data!=null){  
                     setPicToView(data);  
                }  
            break;  
            }  
        }
         super.onActivityResult(requestCode, resultCode, data);  
    }
    
    /**  
     * 用于裁剪图片
     * @param uri  
     */  
    public void startPhotoZoom(Uri uri) {  
        // Asks the system crop activity for a square (1:1) 300x300 image.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        //宽高的比例
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
         //返回图片的大小   
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        // Returns the cropped bitmap in the "data" extra instead of writing it to a file;
        // setPicToView reads it from there.
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 3);  
    }  
    
    /** 
     * 保存裁剪之后的图片 
     * @param picdata 
     */  
     public void setPicToView(Intent picdata) {  
            Bundle extras = picdata.getExtras();  
            if (extras != null) {  
                Bitmap photo = extras.getParcelable("data");  
                Drawable drawable = new BitmapDrawable(photo);  

        		// Each crop gets a new file in the external storage root, named by
        		// TimeDistanceUtils.formatName().
        		String path = Environment.getExternalStorageDirectory().getAbsolutePath() 
      			 	+ "/" + TimeDistanceUtils.formatName() + ".jpg";
        		// Deletes the previous crop so repeated picks leave only one pending file.
        		if(file != null && file.exists()){
        			file.delete();
        		}
        		
        		file = new File(path);
        		try {
        			FileOutputStream fileOutputStream = new FileOutputStream(file);
        			// JPEG at quality 50; if writing fails the stack trace is printed, file still
        			// points at the new path, and onAlter uploads it only if it exists.
        			photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
        			fileOutputStream.close();
        			
        		} catch (IOException e) {
        			e.printStackTrace();
        		}  
        		
        		// The preview uses the in-memory bitmap, not the saved file.
        		iv_picture.setImageDrawable(drawable);
            }  
     }  

}
