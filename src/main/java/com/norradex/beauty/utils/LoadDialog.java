/*
 * Shows a loading dialog as soon as it is constructed and animates an image in it by cycling
 * through 19 drawable frames every 100 ms. A Runnable on a Handler reposts itself while the stop
 * flag is false, and dismiss() sets that flag and closes the dialog. It must be constructed on a
 * thread with a Looper, normally the UI thread.
 */
package com.norradex.beauty.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norradex.beauty.R;

/**
 * 自定义Loading对话框，每100ms切换一张progress_load图片形成加载动画
 * 使用progress_dialog.xml布局
 * 
 */
public class LoadDialog {

	/**
	 * Bound to the constructing thread's Looper, so every animation step runs on that thread.
	 */
	private Handler handler = new Handler();

	private AlertDialog alertDialog;
	private ImageView iv_progress;

	private int[] image = { R.drawable.progress_load1,
			R.drawable.progress_load2,
			R.drawable.progress_load3,
			R.drawable.progress_load4,
			R.drawable.progress_load5,
			R.drawable.progress_load6,
			R.drawable.progress_load7,
			R.drawable.progress_load8,
			R.drawable.progress_load9,
			R.drawable.progress_load10,
			R.drawable.progress_load11,
			R.drawable.progress_load12,
			R.drawable.progress_load13,
			R.drawable.progress_load14,
			R.drawable.progress_load15,
			R.drawable.progress_load16,
			R.drawable.progress_load17,
			R.drawable.progress_load18,
			R.drawable.progress_load19};
	/**
	 * Index of the next frame, reset to 0 once it passes 18, the last valid index of the 19-entry
	 * array.
	 */
	private int index = 0;

	/**
	 * Read by the animation Runnable, which stops reposting itself once this is true.
	 */
	private boolean isStop = true;

	public LoadDialog(Context context) {
		isStop = false;
		alertDialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog, null);
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		iv_progress = (ImageView) view.findViewById(R.id.iv_progress);

		// The first frame shows at once. At index 18 it shows the 19th frame and moves to 19, and
		// the next run resets to 0, so one cycle lasts 1.9 s.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!isStop) {
					if (index > 18) {
						index = 0;
					}
					iv_progress.setImageResource(image[index]);
					handler.postDelayed(this, 100);
					index++;
				}
			}
		});

	}

	/**
	 * 关闭Loading
	 */
	public void dismiss() {
		// Stops the self-reposting callback, also when the back key has closed the dialog already;
		// a pending run checks isStop first, so it never reads the nulled image array.
		isStop = true;
		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
			image = null;
		}
	}
}
