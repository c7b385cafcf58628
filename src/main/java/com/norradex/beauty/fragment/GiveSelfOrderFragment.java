/*
 * Shows a map of the device's position and collects a booking time and a detailed address, then
 * writes them into the shared DownOrder object and opens the next screen. onAttach stores the
 * activity, and onCreateView starts the map engine, inflates the layout, builds the map and
 * location client, and wires the views. Location fixes arrive on MyLocationListenner, which fills
 * the address label, places a single marker and re-centres the map. The last fix is kept in a
 * static field, which is cleared on pause. The client, map and engine start in onResume and are
 * released in onPause and onDestroy.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norradex.beauty.ChooseChooseActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.SureOrderActivity;
import com.norradex.beauty.connection.TimeOrderConnection;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.entiy.OftenAddress;
import com.norradex.beauty.manage.UserInfo;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.utils.OrderTimeUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class GiveSelfOrderFragment extends Fragment {
	/**
	 * Passed to BMapManager.init; if init fails, only a toast is shown and the map is still built.
	 */
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	private MapView mMapView;
	/**
	 * Null until onCreateView and set back to null in onDestroy, so a recreated view builds a
	 * fresh engine.
	 */
	public BMapManager mBMapManager = null;
	private LocationClient mLocClient;

	private View giveSelfView;
	private ProgressDialog pd;
	/**
	 * Static, so all instances share it; it holds raw gcj02 coordinates, not the converted Baidu
	 * ones.
	 */
	private static BDLocation lastLocation = null;
	private Activity activity;	
	private MapController mapController;
	private ItemizedOverlay<OverlayItem> mAddrOverlay;
	private TextView tv_location_address;// 定位到的位置
	private TextView tv_order_time_self;// 预约时间
	private EditText et_detail_address;// 详细地址
	private OrderTimeUtils orderTime;
	private String position;
	/**
	 * Once true, later location fixes stop overwriting the address label; nothing in this class
	 * sets it back to false.
	 */
	private boolean isSavedAddress = false;// 选了常用地址

	/**
	 * Relies on onAttach having set activity, which the engine toast, progress dialog and location
	 * client all use.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化百度引擎
		if (mBMapManager == null) {
			initEngineManager(activity);
		}
		giveSelfView = inflater.inflate(R.layout.norradex_ask_forher_order, null);
		// The engine must exist before this, because showMapWithLocationClient registers the map
		// listener with mBMapManager.
		initMapView();// 初始化地图
		initView();
		return giveSelfView;
	}

	
	private void initMapView() {
		mMapView = (MapView) giveSelfView.findViewById(R.id.bmapView);
		mMapView.setLongClickable(true);
		mMapView.setBuiltInZoomControls(true);

		mapController = mMapView.getController();
		// Same zoom the listener sets again after each new fix.
		mapController.setZoom(17);
		mapController.enableClick(true);
		showMapWithLocationClient();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	

	/**
	 * 初始化地图
	 */
	private void showMapWithLocationClient() {

		// The spinner stays up until the first non-null fix dismisses it or the user cancels with
		// back; touches outside do not close it.
		pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);
		// 设置ProgressDialog 样式
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在确定你的位置...");
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		pd.show();

		// Created here but only started in onResume, so fixes arrive only while the fragment is
		// resumed.
		mLocClient = new LocationClient(activity);
		LocationClientOption option = new LocationClientOption();
		mLocClient.registerLocationListener(new MyLocationListenner());
		option.setOpenGps(true);// 是否打开gps
		option.setCoorType("gcj02");
		// 30000 ms gives one fix every 30 seconds while the client runs.
		option.setScanSpan(30000);// 定时定位
		option.setAddrType("all");
		mLocClient.setLocOption(option);

		Drawable marker = getResources().getDrawable(R.drawable.icon_marka);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// One overlay is reused for the fragment's lifetime; the listener clears it before adding,
		// so it shows at most one marker.
		mAddrOverlay = new ItemizedOverlay<OverlayItem>(marker, mMapView);

		mMapView.getOverlays().add(mAddrOverlay);

		MKMapViewListener mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				String title = "";
				if (mapPoiInfo != null) {
					title = mapPoiInfo.strText;
					Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		mMapView.regMapViewListener(mBMapManager, mMapListener);

		if (lastLocation != null) {

			// GeoPoint takes microdegrees: latitude 39.915 becomes 39915000, and the int cast
			// drops digits past the sixth decimal.
			GeoPoint point = new GeoPoint(
					(int) (lastLocation.getLatitude() * 1000000),
					(int) (lastLocation.getLongitude() * 1000000));

			// The client reports gcj02, which the map does not use directly, so the point must be
			// converted before centring.
			point = CoordinateConvert.fromGcjToBaidu(point);

			mapController.setCenter(point);
		}

		mMapView.refresh();
		mMapView.invalidate();

	}

	private void initView() {
		// Comes from the hosting activity's intent; "2" selects the technician branch both here
		// and in the click handler.
		position = activity.getIntent().getStringExtra("position");

		tv_location_address = (TextView)giveSelfView.findViewById(R.id.tv_location_address);// 定位到的地址
		tv_order_time_self = (TextView)giveSelfView.findViewById(R.id.tv_order_time_self);//预约时间
		// 设置预约时间的监听事件
		RelativeLayout rl_order_time_self = (RelativeLayout)giveSelfView.findViewById(R.id.rl_order_time_self);
		rl_order_time_self.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A new helper is made on each click; only the latest is kept in orderTime and
				// cleared in onDestroy.
				orderTime = new OrderTimeUtils(activity, tv_order_time_self);
				orderTime.chooseOrderTime();
			}
		});
		
		// 选技师, 选择作品
		LinearLayout ll_choose_art_left = (LinearLayout)giveSelfView.findViewById(R.id.ll_choose_art_left);
		ll_choose_art_left.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// downOrder both validates and fills the singleton; the screen changes only when
				// it returns true.
				boolean canGo = downOrder();
				if (canGo) {
					if ("2".equals(position)) {
						Intent intent = new Intent(activity, ChooseChooseActivity.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent(activity, SureOrderActivity.class);
						intent.putExtra("isLeatherCare", false);
						startActivity(intent);
					}
				}
			}
		});
		
		TextView tv_choose_art_left = (TextView)giveSelfView.findViewById(R.id.tv_choose_art_left);
		if ("2".equals(position)) {
			tv_choose_art_left.setText("选技师");
		}else {
			tv_choose_art_left.setText("选中作品");
		}
		
		// 详细地址
		et_detail_address = (EditText)giveSelfView.findViewById(R.id.et_detail_address);
	}
	
	
	/**
	 * 设置常用地址
	 * @param address
	 */
	public void setAddress(OftenAddress address) {
		// Both fields come from the saved address, which later fixes no longer overwrite. The
		// views exist only after onCreateView.
		isSavedAddress = true;
		tv_location_address.setText(address.getMainAddress());
		et_detail_address.setText(address.getSecondaryAddress());
	}

	
	
	// 下单并判断是否能够下单(时间是否为空? 时间是否空闲?)
	private boolean downOrder() {
		// Returns true only when a time is picked, the slot is free or the order already has a
		// service time, and the detail address is non-empty. Fields written before a failure, such
		// as name and phone, remain in the singleton.
		boolean result = false;
		DownOrder downOrder = DownOrder.getDownOrder();// 单例
		downOrder.setOrderUserName(UserInfo.getUser().getUserNickName());
		downOrder.setOrderUserPhone(UserInfo.getUser().getPhoneNumber());
		String orderServiceTime = tv_order_time_self.getText().toString().trim();
		System.out.println("orderServiceTime="+orderServiceTime);
		// The label still showing its prompt text means no time was chosen.
		if ("选择预约时间".equals(orderServiceTime)) {
			ToastUtils.showShot(activity, "请选择预约时间");
		}else{
			
			// 当前位置
			String orderLocationAddress = tv_location_address.getText().toString().trim();
			// The placeholder label text is stored as an empty location.
			if ("当前地址".equals(orderLocationAddress)) {
				orderLocationAddress = "";
			}
			downOrder.setOrderLocation_address(orderLocationAddress);
			boolean isFree = true;
			
			// 已有服务时间时不检查是否空闲
			if (!downOrder.isHasServiceTime()) {
				isFree = TimeOrderConnection.isFree;
				System.out.println("是否空闲:"+isFree);
			}
			// 如果时间空闲
			if (isFree) {
				// 设置下单的时间
				downOrder.setOrderServiceTime(orderServiceTime);
				// With an empty detail field, a toast is shown and the result stays false, but the
				// service time set just above is already stored.
				if (TextUtils.isEmpty(et_detail_address.getText())) {
					ToastUtils.showShot(activity, "详细地址不能为空");
				}else {
					downOrder.setOrderDetailAddress(ToastUtils.getText(et_detail_address));// 详细地址
					result = true;
				}
			}else {
				ToastUtils.showShot(activity, "该时间已被预约，请重新选择时间");
			}
		}
		return result;
	}
	
	
	/**
	 * 初始化百度地图引擎管理
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			// Uses the activity field rather than the context parameter for the toast.
			Toast.makeText(activity, "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}else {
			System.out.println("地图出现了");
		}
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		// locationClient
		if (mLocClient != null) {
			mLocClient.start();
		}
		mBMapManager.start();
		super.onResume();
		MobclickAgent.onPageStart("GiveSelfOrderFragment");
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		// locationClient
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onPause();
		// Clearing the static fix means the first fix after resuming always counts as changed, so
		// the marker is redrawn and a new view does not centre on a stale spot.
		lastLocation = null;
		MobclickAgent.onPageEnd("GiveSelfOrderFragment");
		
	}

	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// The map view is destroyed before the engine it was registered with.
		mMapView.destroy();
		if (pd != null) {
			pd.dismiss();
		}
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
		// Clears only the helper from the most recent time-picker click.
		if (orderTime != null) {			
			orderTime.clear();
		}
	}

	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				Toast.makeText(activity, "您的网络出错啦！", Toast.LENGTH_LONG)
						.show();
			} else if (iError == 3) {
				Toast.makeText(activity, "输入正确的检索条件！", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权失败
			if (iError == 300) {
				Log.e("map", "permissio denied. check your app key");
				System.out.println("map授权Key错误");
			}
		}
	}

	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

				System.out.println("最新地址:" + location.getAddrStr());
				String newAddres = location.getAddrStr();
				
				// A chosen saved address takes precedence in the label, but the shared
				// LocationUtils address and the label colour are still updated on every fix.
				if (!isSavedAddress) {
					tv_location_address.setText(newAddres);// 保存定位到的地址
				}
				LocationUtils.locationAddress = newAddres;
				tv_location_address.setTextColor(Color.parseColor("#555555"));// 真实定位的地址
				// Closes the spinner on the first non-null fix; later fixes find it already
				// dismissed.
				if (pd != null) {
					pd.dismiss();
				}
				// 判断位置是否有变化
				if (lastLocation == null
						|| lastLocation.getLatitude() != location.getLatitude()
						|| lastLocation.getLongitude() != location
								.getLongitude()) {
					lastLocation = location;

					// gcj02到百度坐标系的转换
					GeoPoint gcj02Point = new GeoPoint(
							(int) (location.getLatitude() * 1000000),
							(int) (location.getLongitude() * 1000000));
					GeoPoint point = CoordinateConvert
							.fromGcjToBaidu(gcj02Point);

					System.out.println(point);
					OverlayItem addrItem = new OverlayItem(point, "title",
							location.getAddrStr());

					// Removing before adding keeps exactly one marker for the latest position.
					mAddrOverlay.removeAll();
					mAddrOverlay.addItem(addrItem);

					// Zoom is reset before animating, so the map returns to 17 even if the user
					// zoomed out.
					mapController.setZoom(17);
					mMapView.refresh();
					mapController.animateTo(point);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
