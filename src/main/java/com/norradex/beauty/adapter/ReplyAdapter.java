/*
 * Lists replies to a topic. Each row shows the replier's round avatar, name, time and text, plus a
 * floor number taken from its position. setData only swaps the list, so the caller must notify the
 * adapter, and rows are inflated once and reused through a ViewHolder in the tag. Avatars load
 * through the ImageLoader singleton, and one drawable serves as the placeholder while loading, on
 * failure and for an empty URI.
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
import com.norradex.beauty.entiy.TopicReply;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 回复列表adapter
 */
public class ReplyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<TopicReply> al;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ReplyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// With the same drawable set for loading, failure and an empty URI, a reused row shows the
		// placeholder instead of the previous avatar while its new one loads, and failed or
		// missing avatars look alike.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photo11111)
				.showImageOnFail(R.drawable.photo11111)
				.showImageOnLoading(R.drawable.photo11111)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<TopicReply> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// An unset list counts as zero rows.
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
		// Child lookups run only when a row is first inflated; reused rows take them from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_reply_items, null);
			vh.tv_topic_reply_floor = (TextView) convertView.findViewById(R.id.tv_topic_reply_floor);
			vh.tv_topic_reply_user_name = (TextView) convertView.findViewById(R.id.tv_topic_reply_user_name);
			vh.tv_topic_reply_time = (TextView) convertView.findViewById(R.id.tv_topic_reply_time);
			vh.tv_topic_reply_describe = (TextView) convertView.findViewById(R.id.tv_topic_reply_describe);
			vh.iv_topic_reply_user_photo = (ImageView) convertView.findViewById(R.id.iv_topic_reply_user_photo);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		TopicReply topicReply = al.get(position);
		vh.tv_topic_reply_user_name.setText(topicReply.getReplyUserName());
		vh.tv_topic_reply_time.setText(topicReply.getReplyTime());
		vh.tv_topic_reply_describe.setText(topicReply.getReplyContent());
		// A non-empty URL loads the round avatar; an empty one goes to the loader too, which cancels a
		// reused row's load and shows the empty-URI placeholder in place of the last user's avatar.
		if (!("".equals(topicReply.getUserImage()))) {
			imageLoader.displayImage(topicReply.getUserImage(),vh.iv_topic_reply_user_photo, options,new RoundDisplayListener());
		} else {
			imageLoader.displayImage(topicReply.getUserImage(), vh.iv_topic_reply_user_photo, options);
		}
		// Floors count from one: position 0 reads 1楼 and position 4 reads 5楼. The number follows
		// list order, not any field of the reply.
		vh.tv_topic_reply_floor
				.setText((position + 1) + "楼");
		return convertView;
	}

	class ViewHolder {
		ImageView iv_topic_reply_user_photo;
		TextView tv_topic_reply_user_name;
		TextView tv_topic_reply_floor;
		TextView tv_topic_reply_time;
		TextView tv_topic_reply_describe;
	}
}
