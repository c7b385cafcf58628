/*
 * Posts a reply to the topic passed in the "topic" intent extra. The confirm button checks that
 * the reply is not empty and that the network is connected, then runs TopicReplayConnection on a
 * new thread. That Runnable sends the access token, topic id, content and an app_sign built from
 * the topic id through AddCodeUtils.addCode. It then reports the result on the UI thread through
 * handler.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.norradex.beauty.entiy.Topic;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 园模块-----评论按钮下的帖子回复
 * @Fields et_reply_content : 回复内容
 */
public class BBSTopicReplyActivity extends Activity {

	private Activity activity;
	private Topic topic;
	private String replyContent;
	private EditText et_reply_content;
	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_bbs_topic_reply);
		activity = this;
		ManageApplication.getApplication().addActivity(this);
		// run() dereferences topic, so the starting Intent must carry a Topic under "topic".
		topic = (Topic) getIntent().getSerializableExtra("topic");
		TextView tv_sure_reply = (TextView)findViewById(R.id.tv_sure_reply);
		et_reply_content = (EditText) findViewById(R.id.et_reply_content);
		
		tv_sure_reply.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(TextUtils.isEmpty(et_reply_content.getText())){
					ToastUtils.showShot(BBSTopicReplyActivity.this, "回复不能为空");
				}else{
					// Stored trimmed in a field that the worker thread reads when building the
					// request.
					replyContent = et_reply_content.getText().toString().trim();
					if(ConnectionUtils.isNetworkConnected(activity)){
						new Thread(new TopicReplayConnection()).start();
					}else{
						ToastUtils.showShotNoInet(activity);
					}
				}
			}
		});
	}
	
	/**
	 * 后退按钮
	 * @param v
	 */
	public void onBack(View v){
		finish();
	}
	//页面开始后的统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BBSTopicReply");
		MobclickAgent.onResume(this);
	}
	//页面关闭后的统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BBSTopicReply");
		MobclickAgent.onPause(this);
	}

	//评论服务器回复的线程
	class TopicReplayConnection implements Runnable {
		private String message;

		public void run() {
			String targetUrl = "https://app.example/App/API/api_topic.php?act=action_user_add_reply";	
			// The signature input is the topic id only; for topic 42 the string "topic_id=42" is
			// passed to AddCodeUtils.addCode.
			String app_sign = "topic_id="+topic.getTopicId();
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//拼接参数
			params.add(new BasicNameValuePair("access_token",ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("topic_id",topic.getTopicId()+""));
			params.add(new BasicNameValuePair("content",replyContent+""));
			params.add(new BasicNameValuePair("app_sign",app_sign+""));
			//将请求返回的对象存储起来,是请求返回的所有值
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			try {
				//得到请求的相应值
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if(result == 1){
					//请求成功
					message = "回复成功";
					finish();
					handler.post(new Runnable() {
						public void run() {
							ToastUtils.showShot(activity, message);
						}
					});
				}else if(result == 2){
					//跳转登录
					handler.post(new Runnable() {
						public void run() {
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				}else if(result == 0){
					//对应状态码走的异常处理
					handler.post(new Runnable() {
						public void run() {
							ToastUtils.showShot(activity, message);
						}
					});
				}
			} catch (JSONException e1) {
				// A parse failure is only logged; the screen stays open.
				System.out.println("解析出错" + e1.getMessage());
				e1.printStackTrace();
			}
		}
	}

}
