/*
 * Backs a forum topic list: setData stores the list by reference, and getView binds title,
 * content, publish time, reply count and poster name into a recycled row. It then either loads the
 * poster's picture through the shared ImageLoader with a RoundDisplayListener or resets the row to
 * a default drawable. Unlike the other adapters it keeps only the LayoutInflater from the Context
 * and decodes in RGB_565.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Topic;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Topic> al;
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public TopicAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Integer subsampling and disk-only caching as elsewhere, but RGB_565 keeps colour at two
		// bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<Topic> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// A null list before setData reports zero rows.
		return (al == null) ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated once and its child views are cached in the ViewHolder tag;
		// recycled rows read the tag instead.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.norradex_bbs_items, null);
			vh.tv_bbs_user_name = (TextView) convertView
					.findViewById(R.id.tv_bbs_user_name);
			vh.tv_topic_title = (TextView) convertView
					.findViewById(R.id.tv_topic_title);
			vh.tv_topic_content = (TextView) convertView
					.findViewById(R.id.tv_topic_content);
			vh.tv_topic_publish_time = (TextView) convertView
					.findViewById(R.id.tv_topic_publish_time);
			vh.tv_topic_reply_count = (TextView) convertView
					.findViewById(R.id.tv_topic_reply_count);
			vh.iv_bbs_user_image = (ImageView) convertView
					.findViewById(R.id.iv_bbs_user_image);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Topic tp = al.get(position);
		vh.tv_topic_title.setText(tp.getTopicTitle());
		vh.tv_topic_content.setText(tp.getTopicContent());
		vh.tv_topic_publish_time.setText(tp.getTopicPublishTime());
		// Appending an empty string turns the reply count into a String, so setText treats it as
		// text whatever the getter's type.
		vh.tv_topic_reply_count.setText(tp.getTopicReplyCount() + "");
		vh.tv_bbs_user_name.setText(tp.getUserName());
		// A fresh RoundDisplayListener is created for every bound row that has a picture URL.
		if (!"".equals(tp.getUserImage())) {
			imageLoader.displayImage(tp.getUserImage(),
					vh.iv_bbs_user_image, options,
					new RoundDisplayListener());
		} else {
			// 没有头像: 复用的行显示默认头像, 不显示上一位用户的头像
			imageLoader.cancelDisplayTask(vh.iv_bbs_user_image);
			// This runs after the cancel, so a load still pending for this recycled ImageView
			// cannot finish later and replace the default drawable.
			vh.iv_bbs_user_image.setImageResource(R.drawable.user_photo_bg);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_bbs_user_name, tv_topic_title, tv_topic_content,
				tv_topic_publish_time, tv_topic_reply_count;
		ImageView iv_bbs_user_image;
	}
}
