/*
 * Runs a four-step picker for leather care orders and turns the picks into a service name and a
 * price. Taps on category buttons (onChoose1), service buttons (onChoose2), material or accessory
 * buttons and two-choice row views each set one of chooseType0 to chooseType3. addThirdPartView
 * and addFourthPartView swap sub-layouts, inflated once, into two containers and rewrite their
 * price labels to fit the current picks. Changing a step clears some or all later picks. On
 * "next", sureServiceType looks the four indices up in a fixed table, and if a service matches,
 * sureOrder starts LeatherSureOrderActivity with the name and price.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.HorizontalItemsView;
import com.norradex.beauty.view.HorizontalItemsView.OnMethodCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Holds both the view references and the selection state for one screen. All of it is built once
 * in onCreate through initView and lives as long as the activity.
 */
public class LeatherCareActivity extends Activity {

	private Button bt_luggage,bt_leather_clothing,bt_shoes_boots;//行李、皮衣、鞋靴
	private Button bt_base_clean,bt_all_change_color,
	bt_all_renovate,bt_repair,bt_part_lighty;//护理类型
	private Button bt_ordinary_material,bt_special_material,
	bt_suitcase,bt_wallet;//普通材质，特殊材质，行李/拉杆,钱包
	/**
	 * Shoe material buttons inside materialView2. onChooseMaterical2 turns a tap on them into
	 * chooseType2 0 or 1.
	 */
	private Button bt_ordinary_material2,bt_special_material2;
	/**
	 * ll_third_part hosts the third-step sub-layout. ll_fourth_part is shown or hidden as a whole.
	 * ll_fourth_part_child hosts the fourth-step sub-layout.
	 */
	private LinearLayout ll_third_part,ll_fourth_part,ll_fourth_part_child;
	private View thirdPartView;//箱包-材质选择
	private View materialView2;//鞋靴-普通/特殊材质
	private View leatherClotherView;//皮衣护理布局
	private View repairView2;//鞋靴护理-维修类
	private View matericalChildView;//第四层三部分布局
	private View chooseSizeView;//选择大小
	private View chooseShoesView;//鞋靴-款式选择
	private View ornamentCare2View;//配饰护理-清洗/翻新
	private View ornamentCare4View;//配饰护理-四项选择
	private View ornamentCleanView;//配饰护理-非皮质清洗
	private LayoutInflater inflater;
	/**
	 * The seven two-choice luggage repair rows, in hiv1 to hiv7 order. OnHivClick uses the list
	 * index as the row number.
	 */
	private ArrayList<HorizontalItemsView> repairViews1;
	/**
	 * The four shoe repair rows, hiv11 to hiv14, indexed the same way for OnHivClick2.
	 */
	private ArrayList<HorizontalItemsView> repairViews2;
	/**
	 * The two garment rows, whose labels and prices addThirdPartView rewrites for each leather
	 * clothing service. OnHivClick3 turns a tap on them into chooseType2 0 to 3.
	 */
	private ArrayList<HorizontalItemsView> leatherClotherViews;
	private ArrayList<HorizontalItemsView> ornamentCareItems;//配饰护理-四项选择
	/**
	 * Shoe style rows. Index 0 holds single shoes and short boots, index 1 the two long boot
	 * kinds. OnHivClick5 turns a tap into chooseType3 0 to 3.
	 */
	private ArrayList<HorizontalItemsView> shoesView;
	private ArrayList<HorizontalItemsView> mChildViews;//箱包尺寸选择
	private View repairView1;//箱包护理-维修类
	/**
	 * hiv_size is the one small/large row for trolley cases and wallets, and hiv_double is the
	 * clean/renew row for leather gloves and hats. For both, the left half gives chooseType3 0 and
	 * the right half gives 1.
	 */
	private HorizontalItemsView hiv_size,hiv_double;
	private View ornamentView;
	/**
	 * Each of these holds -1 until its step is picked. chooseType0 is 0 for luggage, 1 for leather
	 * clothing and 2 for shoes, and chooseType1 is 0 to 4 for the five service buttons.
	 * chooseType2 is the material, garment row or accessory (up to 8). chooseType3 is the
	 * fourth-step pick (up to 14, for luggage repair).
	 */
	private int chooseType0 = -1;//第一层，第二层，第三层
	private int chooseType1 = -1;
	private int chooseType2 = -1;
	private int chooseType3 = -1;
	private LinearLayout ll_above_71cm,ll_fourth_five_part,ll_viscose_deal,ll_clean;
	private Button bt1_left,bt1_right,bt2_left,bt2_right,bt3_left,
	bt3_right,bt4_left,bt4_right,bt5_left;
	/**
	 * Written only by addThirdPartView. It is true when the chosen category and service need a
	 * fourth step, and it decides whether ll_fourth_part is shown and refilled.
	 */
	private boolean isHaveFourthPart = false;//是否包含第四层
	private TextView tv_above_71cm_text,tv_above_71cm_price,tv_viscose_deal,
	tv_viscose_deal_price,tv_clean,tv_clean_price;
	/**
	 * Both are written by sureServiceType and read by sureOrder. serviceType stays null when the
	 * picks match no entry in the table.
	 */
	private String serviceType;
	private String totalPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_leather_care);
		// Registers this activity with the application-wide ManageApplication object.
		ManageApplication.getApplication().addActivity(this);
		// The inflater must exist before initView runs, because every init method inflates its
		// sub-layout with it.
		inflater = LayoutInflater.from(this);
		TextView tv_leather_care_next = (TextView) findViewById(R.id.tv_leather_care_next);//下一步
		tv_leather_care_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both results are reset on every tap, so a service found on an earlier tap cannot
				// outlive picks that now match nothing. Each branch of sureServiceType that sets
				// serviceType also sets totalPrice, so "0.1" is never passed on.
				serviceType = null;
				totalPrice = "0.1";
				sureServiceType();
				System.out.println("serviceType="+serviceType);
				// A null name means the four picks form no priced combination, for example a
				// category and service with no size yet. In that case a toast asks the user to
				// finish choosing.
				if (serviceType != null) {
					sureOrder();
				}else {
					ToastUtils.showShot(LeatherCareActivity.this,"请选择好服务类型");
				}
			}
		});
		initView();
	}
	
	/**
	 * Hands the chosen service to the confirmation screen as two string extras. totalPrice is a
	 * bare number string with no unit, matching the 元 figure shown on the row labels.
	 */
	private void sureOrder() {
		Intent mIntent = new Intent(this,LeatherSureOrderActivity.class);
		mIntent.putExtra("serviceType",serviceType);
		mIntent.putExtra("totalPrice",totalPrice);
		startActivity(mIntent);
	}

	/**
	 * Binds the top-level buttons and containers, then inflates every sub-layout once. Those
	 * detached views, with their callbacks and row lists, are then moved in and out of the
	 * containers instead of being inflated again.
	 */
	private void initView() {
		bt_luggage = (Button) findViewById(R.id.bt_luggage);
		bt_leather_clothing = (Button) findViewById(R.id.bt_leather_clothing);
		bt_shoes_boots = (Button) findViewById(R.id.bt_shoes_boots);
		
		bt_base_clean = (Button) findViewById(R.id.bt_base_clean);
		bt_all_change_color = (Button) findViewById(R.id.bt_all_change_color);
		bt_all_renovate = (Button) findViewById(R.id.bt_all_renovate);
		bt_repair = (Button) findViewById(R.id.bt_repair);
		bt_part_lighty = (Button) findViewById(R.id.bt_part_lighty);
		// The third-step container is the view with id ll_second_part in the main layout.
		ll_third_part = (LinearLayout) findViewById(R.id.ll_second_part);
		ll_fourth_part = (LinearLayout) findViewById(R.id.ll_fourth_part);
		ll_fourth_part_child = (LinearLayout) findViewById(R.id.ll_fourth_part_child);
		
		// Every tap handler and addThirdPartView dereferences the views and lists created here, so
		// these calls must all finish inside onCreate.
		initMaterialView();
		initRepairView();
		initMaterialView2();
		initRepairView2();
		
		initLeatherClotherView();
		initOrnamentView();//配饰护理
		initMatericalChildView();//第四层三部分布局
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking. The page name "LeatherCare" started here must match the one ended
		// in onPause.
		MobclickAgent.onPageStart("LeatherCare");
		MobclickAgent.onResume(this);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeatherCare");
		MobclickAgent.onPause(this);		
	}
	
	/**
	 * Inflates the fourth-step layouts: luggage sizes, trolley/wallet sizes, shoe styles and the
	 * three accessory forms. Each row is wired so that a tap writes chooseType3.
	 */
	private void initMatericalChildView() {
		matericalChildView = inflater.inflate(R.layout.choose_choose_material,null);
		// Holds the two size rows in order, 0-35cm then 36-70cm. OnHivClick4 relies on indices 0
		// and 1 matching hiv_0_35cm and hiv_36_70cm.
		mChildViews = new ArrayList<HorizontalItemsView>();
		HorizontalItemsView hiv_0_35cm = (HorizontalItemsView) matericalChildView.findViewById(R.id.hiv_0_35cm);
		hiv_0_35cm.setMethodCallback(new OnHivClick4());
		mChildViews.add(hiv_0_35cm);
		HorizontalItemsView hiv_36_70cm = (HorizontalItemsView) matericalChildView.findViewById(R.id.hiv_36_70cm);
		hiv_36_70cm.setMethodCallback(new OnHivClick4());
		mChildViews.add(hiv_36_70cm);
		
		ll_above_71cm = (LinearLayout) matericalChildView.findViewById(R.id.ll_above_71cm);
		ll_fourth_five_part = (LinearLayout) matericalChildView.findViewById(R.id.ll_fourth_five_part);
		tv_above_71cm_text = (TextView) matericalChildView.findViewById(R.id.tv_above_71cm_text);
		tv_above_71cm_price = (TextView) matericalChildView.findViewById(R.id.tv_above_71cm_price);
		// The above-71cm item is a plain layout outside mChildViews. Choosing it therefore greys
		// both rows by hand and sets code 4, the entry after the row codes 0 to 3.
		ll_above_71cm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_above_71cm.setBackgroundResource(R.drawable.choosed_care_purple);
				tv_above_71cm_text.setTextColor(Color.parseColor("#b891c6"));
				tv_above_71cm_price.setTextColor(Color.parseColor("#b891c6"));
				for (int i = 0;i < mChildViews.size();i++) {
					mChildViews.get(i).setBgGrey();
					mChildViews.get(i).setTextColorLeftAndRight(0);
				}
				chooseType3 = 4;
			}
		});
		
		// Used for trolley cases and wallets, which come in only small and large sizes.
		chooseSizeView = inflater.inflate(R.layout.choose_choose_size,null);
		hiv_size = (HorizontalItemsView) chooseSizeView.findViewById(R.id.hiv_size);
		hiv_size.setMethodCallback(new OnMethodCallback() {
			@Override
			public void doMethod(View v) {
				// isClickLeft tells which half of the row was tapped. sureServiceType reads 0 as
				// small and 1 as large.
				if (hiv_size.isClickLeft) {
					chooseType3 = 0;
				}else {
					chooseType3 = 1;
				}
			}
			
		});	
		
		chooseShoesView = inflater.inflate(R.layout.choose_choose_material_shoes,null);
		shoesView = new ArrayList<HorizontalItemsView>();
		HorizontalItemsView hiv_shoes = (HorizontalItemsView) chooseShoesView.findViewById(R.id.hiv_shoes);
		hiv_shoes.setMethodCallback(new OnHivClick5());
		shoesView.add(hiv_shoes);
		HorizontalItemsView hiv_boots = (HorizontalItemsView) chooseShoesView.findViewById(R.id.hiv_boots);
		hiv_boots.setMethodCallback(new OnHivClick5());
		shoesView.add(hiv_boots);
		
		// Two-choice row for leather gloves and hats. addFourthPartView labels it clean (200) and
		// renew (800).
		ornamentCare2View = inflater.inflate(R.layout.choose_choose_ornament_items2, null);
		hiv_double = (HorizontalItemsView) ornamentCare2View.findViewById(R.id.hiv_double);
		hiv_double.setMethodCallback(new OnMethodCallback() {
			@Override
			public void doMethod(View v) {
				if (hiv_double.isClickLeft) {
					chooseType3 = 0;
				}else {
					chooseType3 = 1;
				}
			}
			
		});
		
		// Two rows of four choices, used for leather watch straps, leather belts and
		// shawls/accessories.
		ornamentCare4View = inflater.inflate(R.layout.choose_choose_ornament_items4, null);
		ornamentCareItems = new ArrayList<HorizontalItemsView>();
		HorizontalItemsView hiv_four1 = (HorizontalItemsView) ornamentCare4View.findViewById(R.id.hiv_four1);
		hiv_four1.setMethodCallback(new OnHivClick6());
		ornamentCareItems.add(hiv_four1);
		HorizontalItemsView hiv_four2 = (HorizontalItemsView) ornamentCare4View.findViewById(R.id.hiv_four2);
		hiv_four2.setMethodCallback(new OnHivClick6());
		ornamentCareItems.add(hiv_four2);
		
		// Single clean-only item for non-leather accessories. Choosing it sets code 0, the only
		// code sureServiceType prices for those accessories.
		ornamentCleanView = inflater.inflate(R.layout.choose_choose_ornament_clean, null);
		ll_clean = (LinearLayout) ornamentCleanView.findViewById(R.id.ll_clean);
		tv_clean = (TextView) ornamentCleanView.findViewById(R.id.tv_clean);
		tv_clean_price = (TextView) ornamentCleanView.findViewById(R.id.tv_clean_price);
		ll_clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_clean.setBackgroundResource(R.drawable.choosed_care_purple);
				tv_clean.setTextColor(Color.parseColor("#b891c6"));
				tv_clean_price.setTextColor(Color.parseColor("#b891c6"));
				chooseType3 = 0;
			}
		});
	}
	
	/**
	 * Maps a tap on either four-choice accessory row to chooseType3: row 0 gives 0 or 1 and row 1
	 * gives 2 or 3, by side. For example, the right half of hiv_four2 for a leather belt gives 3,
	 * priced at 300 for shortening.
	 */
	class OnHivClick6 implements OnMethodCallback {
		@Override
		public void doMethod(View v) {
			int position = 0;
			switch (v.getId()) {
			case R.id.hiv_four1:
				position = 1;
				if (ornamentCareItems.get(0).isClickLeft) {
					chooseType3 = 0;
				}else {
					chooseType3 = 1;
				}
				break;
			case R.id.hiv_four2:
				if (ornamentCareItems.get(1).isClickLeft) {
					chooseType3 = 2;
				}else {
					chooseType3 = 3;
				}
				position = 2;
				break;
			default:
				break;
			}
			// position is the 1-based row number, so position-1 is the tapped row's index, and
			// every other row is greyed. An unknown id leaves position at 0, so position-1 is -1
			// and all rows are greyed.
			for (int i = 0;i < ornamentCareItems.size();i++) {
				if (position-1 != i) {
					ornamentCareItems.get(i).setBgGrey();
					ornamentCareItems.get(i).setTextColorLeftAndRight(0);
				}
			}
		}
	}
	
	/**
	 * Same mapping for shoe styles. hiv_shoes gives 0 (single shoe) or 1 (short boot), and
	 * hiv_boots gives 2 or 3 for the above-knee and below-knee long boots.
	 */
	class OnHivClick5 implements OnMethodCallback {
		@Override
		public void doMethod(View v) {
			int position = 0;
			switch (v.getId()) {
			case R.id.hiv_shoes:
				position = 1;
				if (shoesView.get(0).isClickLeft) {
					chooseType3 = 0;
				}else {
					chooseType3 = 1;
				}
				break;
			case R.id.hiv_boots:
				if (shoesView.get(1).isClickLeft) {
					chooseType3 = 2;
				}else {
					chooseType3 = 3;
				}
				position = 2;
				break;
			default:
				break;
			}
			// Greys every style row except the one just tapped, found by the same position-1
			// index.
			for (int i = 0;i < shoesView.size();i++) {
				if (position-1 != i) {
					shoesView.get(i).setBgGrey();
					shoesView.get(i).setTextColorLeftAndRight(0);
				}
			}
		}			
	}
	
	/**
	 * 箱包尺寸选择的点击事件
	 */
	class OnHivClick4 implements OnMethodCallback {
		@Override
		public void doMethod(View v) {
			// The above-71cm item is hidden for partial color. Only while it is showing is its
			// highlight cleared here, since a row pick replaces it.
			if (ll_fourth_five_part.getVisibility() == View.VISIBLE) {
				ll_above_71cm.setBackgroundResource(R.drawable.choosed_care_grey);
				tv_above_71cm_text.setTextColor(Color.parseColor("#555555"));
				tv_above_71cm_price.setTextColor(Color.parseColor("#555555"));
			}
			int position = 0;
			// Row 0 gives 0 or 1 and row 1 gives 2 or 3, by side. For example, luggage base clean
			// in ordinary material with row 1's left half is code 2, which sureServiceType prices
			// at 480.
			switch (v.getId()) {
			case R.id.hiv_0_35cm:
				position = 1;
				if (mChildViews.get(0).isClickLeft) {
					chooseType3 = 0;
				}else {
					chooseType3 = 1;
				}
				break;
			case R.id.hiv_36_70cm:
				if (mChildViews.get(1).isClickLeft) {
					chooseType3 = 2;
				}else {
					chooseType3 = 3;
				}
				position = 2;
				break;
			default:
				break;
			}
			for (int i = 0;i < mChildViews.size();i++) {
				if (position-1 != i) {
					mChildViews.get(i).setBgGrey();
					mChildViews.get(i).setTextColorLeftAndRight(0);
				}
			}
		}
			
	}
	
	/**
	 * Garment rows write chooseType2, not chooseType3, because for leather clothing the garment is
	 * the last step. Row 0 gives 0 or 1 and row 1 gives 2 or 3; with repair chosen, row 1's right
	 * half is code 3, gluing at 800.
	 */
	class OnHivClick3 implements OnMethodCallback {
		@Override
		public void doMethod(View v) {
			int position = 0;
			switch (v.getId()) {
			case R.id.hiv_leather_clothing1:
				position = 1;
				if (leatherClotherViews.get(0).isClickLeft) {
					chooseType2 = 0;
				}else {
					chooseType2 = 1;
				}
				break;
			case R.id.hiv_leather_clothing2:
				if (leatherClotherViews.get(1).isClickLeft) {
					chooseType2 = 2;
				}else {
					chooseType2 = 3;
				}
				position = 2;
				break;
			default:
				break;
			}
			for (int i = 0;i < leatherClotherViews.size();i++) {
				if (position-1 != i) {
					leatherClotherViews.get(i).setBgGrey();
					leatherClotherViews.get(i).setTextColorLeftAndRight(0);
				}
			}
		}
		
	}
	
	/**
	 * 鞋靴维修类布局 choose_choose_repair2.xml 的点击事件
	 *
	 */
	class OnHivClick2 implements OnMethodCallback {
		/**
		 * Four shoe repair rows give chooseType3 0 to 7, computed as two times the row index plus
		 * one for the right half. For example, hiv13's right half is 5, heel repair at 300.
		 */
		@Override
		public void doMethod(View v) {
			int position = 0;
			switch (v.getId()) {
			case R.id.hiv11:
				position = 1;
				if (repairViews2.get(0).isClickLeft) {
					chooseType3 = 0;
				}else {
					chooseType3 = 1;
				}
				break;
			case R.id.hiv12:
				if (repairViews2.get(1).isClickLeft) {
					chooseType3 = 2;
				}else {
					chooseType3 = 3;
				}
				position = 2;
				break;
			case R.id.hiv13:
				if (repairViews2.get(2).isClickLeft) {
					chooseType3 = 4;
				}else {
					chooseType3 = 5;
				}
				position = 3;
				break;
			case R.id.hiv14:
				if (repairViews2.get(3).isClickLeft) {
					chooseType3 = 6;
				}else {
					chooseType3 = 7;
				}
				position = 4;
				break;
			default:
				break;
			}
			for (int i = 0;i < repairViews2.size();i++) {
				if (position-1 != i) {
					repairViews2.get(i).setBgGrey();
					repairViews2.get(i).setTextColorLeftAndRight(0);
				}
			}
		}
	}
	
	/**
	 * 行李第三层单独布局时，choose_choose_repair1.xml
	 *
	 */
	class OnHivClick implements OnMethodCallback {
		/**
		 * Luggage repair rows give chooseType3 0 to 13 by the same rule, and they also set
		 * serviceType directly. For example, hiv5's right half is 9, lining replacement at 1500;
		 * sureServiceType derives the same names from these codes when next is tapped.
		 */
		@Override
		public void doMethod(View v) {
			int position = 0;
			switch (v.getId()) {
			case R.id.hiv1:
				position = 1;
				if (repairViews1.get(0).isClickLeft) {
					chooseType3 = 0;
					serviceType = "奢侈箱包护理-维修类-手柄边油重做";
				}else {
					chooseType3 = 1;
					serviceType = "奢侈箱包护理-维修类-整包边油重做";
				}
				break;
			case R.id.hiv2:
				if (repairViews1.get(1).isClickLeft) {
					chooseType3 = 2;
					serviceType = "奢侈箱包护理-维修类-手柄修复";
				}else {
					chooseType3 = 3;
					serviceType = "奢侈箱包护理-维修类-金属件氧化腐蚀还原";
				}
				position = 2;
				break;
			case R.id.hiv3:
				if (repairViews1.get(2).isClickLeft) {
					chooseType3 = 4;
					serviceType = "奢侈箱包护理-维修类-金属配件维修";
				}else {
					chooseType3 = 5;
					serviceType = "奢侈箱包护理-维修类-缝线";
				}
				position = 3;
				break;
			case R.id.hiv4:
				position = 4;
				if (repairViews1.get(3).isClickLeft) {
					chooseType3 = 6;
					serviceType = "奢侈箱包护理-维修类-换皮处理";
				}else {
					chooseType3 = 7;
					serviceType = "奢侈箱包护理-维修类-边角修补";
				}
				break;
			case R.id.hiv5:
				position = 5;
				if (repairViews1.get(4).isClickLeft) {
					chooseType3 = 8;
					serviceType = "奢侈箱包护理-维修类-起层修复";
				}else {
					chooseType3 = 9;
					serviceType = "奢侈箱包护理-维修类-更换里衬";
				}
				break;
			case R.id.hiv6:
				position = 6;
				if (repairViews1.get(5).isClickLeft) {
					chooseType3 = 10;
					serviceType = "奢侈箱包护理-维修类-换拉头";
				}else {
					chooseType3 = 11;
					serviceType = "奢侈箱包护理-维修类-换拉链";
				}
				break;
			case R.id.hiv7:
				position = 7;
				if (repairViews1.get(6).isClickLeft) {
					chooseType3 = 12;
					serviceType = "奢侈箱包护理-维修类-补皮";
				}else {
					chooseType3 = 13;
					serviceType = "奢侈箱包护理-维修类-裂痕修复";
				}
				break;
			default:
				break;
			}
			// Greys every repair row except the tapped one, using the 1-based position as in the
			// other row handlers.
			for (int i = 0;i < repairViews1.size();i++) {
				if (position-1 != i) {
					repairViews1.get(i).setBgGrey();
					repairViews1.get(i).setTextColorLeftAndRight(0);
				}
			}
			// Any row pick also deselects the gluing item, which sits outside repairViews1 and
			// uses code 14.
			ll_viscose_deal.setBackgroundResource(R.drawable.choosed_care_grey);
			tv_viscose_deal.setTextColor(Color.parseColor("#555555"));
			tv_viscose_deal_price.setTextColor(Color.parseColor("#555555"));
		}
	}
	
	/**
	 * Binds the nine accessory buttons without setting listeners here. doDoClick switches on their
	 * ids.
	 */
	private void initOrnamentView() {
		ornamentView = inflater.inflate(R.layout.choose_choose_ornament, null);
		bt1_left = (Button) ornamentView.findViewById(R.id.bt1_left);
		bt1_right = (Button) ornamentView.findViewById(R.id.bt1_right);
		bt2_left = (Button) ornamentView.findViewById(R.id.bt2_left);
		bt2_right = (Button) ornamentView.findViewById(R.id.bt2_right);
		bt3_left = (Button) ornamentView.findViewById(R.id.bt3_left);
		bt3_right = (Button) ornamentView.findViewById(R.id.bt3_right);
		bt4_left = (Button) ornamentView.findViewById(R.id.bt4_left);
		bt4_right = (Button) ornamentView.findViewById(R.id.bt4_right);
		bt5_left = (Button) ornamentView.findViewById(R.id.bt5_left);
	}
	
	/**
	 * Luggage third step: ordinary material, special material, trolley case and wallet.
	 * onChooseMaterical turns these into chooseType2 0 to 3.
	 */
	private void initMaterialView() {
		thirdPartView = inflater.inflate(R.layout.choose_choose_choose1,null);
		
		bt_ordinary_material = (Button) thirdPartView.findViewById(R.id.bt_ordinary_material);
		bt_special_material = (Button) thirdPartView.findViewById(R.id.bt_special_material);
		bt_suitcase = (Button) thirdPartView.findViewById(R.id.bt_suitcase);
		bt_wallet = (Button) thirdPartView.findViewById(R.id.bt_wallet);
	}
	
	/**
	 * Shoe third step, which offers only ordinary and special material.
	 */
	private void initMaterialView2() {
		materialView2 = inflater.inflate(R.layout.choose_choose_choose2,null);
		bt_ordinary_material2 = (Button) materialView2.findViewById(R.id.bt_ordinary_material2);
		bt_special_material2 = (Button) materialView2.findViewById(R.id.bt_special_material2);
	}
	
	/**
	 * Labels each of the seven repair rows with two items and their prices. The figures shown are
	 * kept apart from sureServiceType's codes 0 to 13, so both must be changed together.
	 */
	private void initRepairView() {		
		repairView1 = inflater.inflate(R.layout.choose_choose_repair1,null);
		repairViews1 = new ArrayList<HorizontalItemsView>();
		HorizontalItemsView hiv1 = (HorizontalItemsView) repairView1.findViewById(R.id.hiv1);
		hiv1.setText("手柄边油重做", "500元", "整包边油重做", "800元");
		hiv1.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv1);
		HorizontalItemsView hiv2 = (HorizontalItemsView)repairView1.findViewById(R.id.hiv2);
		hiv2.setText("手柄修复", "300元/根", "金属件氧化腐蚀还原", "300元/处");
		hiv2.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv2);
		HorizontalItemsView hiv3 =(HorizontalItemsView)repairView1.findViewById(R.id.hiv3);
		hiv3.setText("金属配件维修", "300元/处", "缝线", "200元/处");
		hiv3.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv3);
		HorizontalItemsView hiv4 = (HorizontalItemsView) repairView1.findViewById(R.id.hiv4);
		hiv4.setText("换皮处理", "1000元", "边角修补", "800元");
		hiv4.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv4);
		HorizontalItemsView hiv5 =(HorizontalItemsView) repairView1.findViewById(R.id.hiv5);
		hiv5.setText("起层修复", "900元", "更换里衬", "1500元");
		hiv5.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv5);
		HorizontalItemsView hiv6 =(HorizontalItemsView) repairView1.findViewById(R.id.hiv6);
		hiv6.setText("换拉头", "200元/处", "换拉链", "300元/处");
		hiv6.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv6);
		HorizontalItemsView hiv7 = (HorizontalItemsView) repairView1.findViewById(R.id.hiv7);
		hiv7.setText("补皮", "300元/处", "裂痕修复", "300元");
		hiv7.setMethodCallback(new OnHivClick());
		repairViews1.add(hiv7);
		// The gluing item is a separate layout rather than a row. Its tap greys all seven rows
		// itself and sets code 14, priced at 200.
		ll_viscose_deal = (LinearLayout) repairView1.findViewById(R.id.ll_viscose_deal);
		tv_viscose_deal = (TextView) repairView1.findViewById(R.id.tv_viscose_deal);
		tv_viscose_deal_price = (TextView) repairView1.findViewById(R.id.tv_viscose_deal_price);
		ll_viscose_deal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_viscose_deal.setBackgroundResource(R.drawable.choosed_care_purple);
				tv_viscose_deal.setTextColor(Color.parseColor("#b891c6"));
				tv_viscose_deal_price.setTextColor(Color.parseColor("#b891c6"));
				for (int i = 0;i < repairViews1.size();i++) {
					repairViews1.get(i).setBgGrey();
					repairViews1.get(i).setTextColorLeftAndRight(0);
				}
				chooseType3 = 14;
			}
		});
		
	}
	
	/**
	 * Shoe repair labels. The per-pair and per-cm units shown are not carried into the price
	 * string; sureServiceType passes only the number, for example 50 for stitching.
	 */
	private void initRepairView2() {
		repairView2 = inflater.inflate(R.layout.choose_choose_repair2,null);
		repairViews2 = new ArrayList<HorizontalItemsView>();
		HorizontalItemsView hiv11 = (HorizontalItemsView)repairView2.findViewById(R.id.hiv11);
		hiv11.setText("换/加前掌", "300元/双", "换/加后跟", "400元/双");
		hiv11.setMethodCallback(new OnHivClick2());
		repairViews2.add(hiv11);
		HorizontalItemsView hiv12 = (HorizontalItemsView) repairView2.findViewById(R.id.hiv12);
		hiv12.setText("加全掌", "400元/双", "扩楦撑大", "300元/双");
		hiv12.setMethodCallback(new OnHivClick2());
		repairViews2.add(hiv12);
		HorizontalItemsView hiv13 = (HorizontalItemsView) repairView2.findViewById(R.id.hiv13);
		hiv13.setText("缝线", "50元/cm", "修后跟", "300元/双");
		hiv13.setMethodCallback(new OnHivClick2());
		repairViews2.add(hiv13);
		HorizontalItemsView hiv14 = (HorizontalItemsView) repairView2.findViewById(R.id.hiv14);
		hiv14.setText("粘胶", "300元/双", "粘胶(3cm以上)", "500元/双");
		hiv14.setMethodCallback(new OnHivClick2());
		repairViews2.add(hiv14);
	}
	
	/**
	 * The garment rows are left unlabelled here. addThirdPartView writes labels and prices for the
	 * chosen service each time it shows this layout.
	 */
	private void initLeatherClotherView() {
		leatherClotherView = inflater.inflate(R.layout.choose_choose_choose3,null);
		leatherClotherViews = new ArrayList<HorizontalItemsView>();
		HorizontalItemsView hiv_leather_clothing1 = (HorizontalItemsView)leatherClotherView.findViewById(R.id.hiv_leather_clothing1);
		hiv_leather_clothing1.setMethodCallback(new OnHivClick3());
		leatherClotherViews.add(hiv_leather_clothing1);
		HorizontalItemsView hiv_leather_clothing2 = (HorizontalItemsView) leatherClotherView.findViewById(R.id.hiv_leather_clothing2);
		hiv_leather_clothing2.setMethodCallback(new OnHivClick3());
		leatherClotherViews.add(hiv_leather_clothing2);		
	}
	
	/**
	 * Closes this screen. It has the public void(View) shape of a layout click handler, and
	 * nothing in this class calls it.
	 */
	public void onBack(View v) {
		this.finish();
	}
	
	/**
	 * 按下行李、皮衣、鞋靴按钮触发的函数
	 * @param v
	 */
	public void onChoose1(View v) {
		// All three buttons are greyed first and only the tapped one turns purple, so only that
		// one looks chosen.
		setBGAndTextColorGrey(bt_luggage,bt_leather_clothing,bt_shoes_boots);
		// The second service button reads as color change for luggage and shoes but is relabelled
		// accessory care for leather clothing. Its text is therefore restored before the switch.
		bt_all_change_color.setText("整体改色");
		// The picks of step three and four belong to the category left, so they are cleared.
		chooseType2 = -1;
		chooseType3 = -1;
		switch (v.getId()) {
		case R.id.bt_luggage:
			setBGAndTextColorPurple(bt_luggage);
			chooseType0 = 0;
			break;
		case R.id.bt_leather_clothing:
			setBGAndTextColorPurple(bt_leather_clothing);
			chooseType0 = 1;
			bt_all_change_color.setText("配饰护理");
			break;
		case R.id.bt_shoes_boots:
			setBGAndTextColorPurple(bt_shoes_boots);
			chooseType0 = 2;
			break;
		default:
			break;
		}
		// Rebuilds the third step for the new category with the service still chosen. If no
		// service has been picked, chooseType1 is -1, nothing is added and the container stays
		// empty.
		addThirdPartView(chooseType0,chooseType1);
	}
	
	/**
	 * 按下基础清洁、整体改色按钮触发的函数
	 * @param v
	 */
	public void onChoose2(View v) {
		setBGAndTextColorGrey(bt_base_clean,bt_all_change_color,bt_all_renovate,bt_repair,bt_part_lighty);
		// For leather clothing an accessory, a repair and a garment row share chooseType2, so moving to
		// or from accessory care or repair clears it, and the rows show no pick.
		if (chooseType0 == 1 && (chooseType1 == 1 || chooseType1 == 3
				|| v.getId() == R.id.bt_all_change_color || v.getId() == R.id.bt_repair)) {
			chooseType2 = -1;
			for (int i = 0;i < leatherClotherViews.size();i++) {
				leatherClotherViews.get(i).setBgGrey();
				leatherClotherViews.get(i).setTextColorLeftAndRight(0);
			}
		}
		// For luggage and shoes chooseType2 is kept. A material picked earlier still drives the
		// fourth step after the service changes, and its button stays purple.
		switch (v.getId()) {
		case R.id.bt_base_clean:
			setBGAndTextColorPurple(bt_base_clean);
			chooseType1 = 0;
			break;
		case R.id.bt_all_change_color:
			setBGAndTextColorPurple(bt_all_change_color);
			chooseType1 = 1;
			break;
		case R.id.bt_all_renovate:
			setBGAndTextColorPurple(bt_all_renovate);
			chooseType1 = 2;
			break;
		case R.id.bt_repair:
			setBGAndTextColorPurple(bt_repair);
			chooseType1 = 3;
			break;
		case R.id.bt_part_lighty:
			setBGAndTextColorPurple(bt_part_lighty);
			chooseType1 = 4;
			break;
		default:
			break;
		}
		// Example: leather clothing then repair shows the garment rows labelled with repair items
		// and hides ll_fourth_part. A row tap then fills chooseType2.
		addThirdPartView(chooseType0,chooseType1);
	}
	
	/**
	 * 配饰护理-选择配饰
	 */
	public void doDoClick(View v) {
		setBGAndTextColorGrey(bt1_left,bt1_right,bt2_left,bt2_right,bt3_left,
				bt3_right,bt4_left,bt4_right,bt5_left);
		// Accessory codes pair leather and non-leather versions: 0/1 gloves, 2/3 hats, 4/5 watch
		// straps, 6/7 belts and 8 shawls/accessories. Codes 0 and 2 get the clean/renew row, 4, 6
		// and 8 get the four-choice rows, and odd codes get the single clean item.
		switch (v.getId()) {
		case R.id.bt1_left:
			setBGAndTextColorPurple(bt1_left);
			chooseType2 = 0;
			break;
		case R.id.bt1_right:
			setBGAndTextColorPurple(bt1_right);
			chooseType2 = 1;
			break;
		case R.id.bt2_left:
			setBGAndTextColorPurple(bt2_left);
			chooseType2 = 2;
			break;
		case R.id.bt2_right:
			setBGAndTextColorPurple(bt2_right);
			chooseType2 = 3;
			break;
		case R.id.bt3_left:
			setBGAndTextColorPurple(bt3_left);
			chooseType2 = 4;
			break;
		case R.id.bt3_right:
			setBGAndTextColorPurple(bt3_right);
			chooseType2 = 5;
			break;
		case R.id.bt4_left:
			setBGAndTextColorPurple(bt4_left);
			chooseType2 = 6;
			break;
		case R.id.bt4_right:
			setBGAndTextColorPurple(bt4_right);
			chooseType2 = 7;
			break;
		case R.id.bt5_left:
			setBGAndTextColorPurple(bt5_left);
			chooseType2 = 8;
			break;
		default:
			break;
		}
		// This goes through addThirdPartView, which re-adds ornamentView. Because isHaveFourthPart
		// is true for accessory care, it then refills the fourth step for the new accessory and
		// resets chooseType3 to -1.
		addThirdPartView(chooseType0,chooseType1);
	}
	
	/**
	 * 点击普通材质、特殊材质、行李/拉杆、钱包
	 * @param v
	 */
	public void onChooseMaterical(View v) {
		setBGAndTextColorGrey(bt_ordinary_material,bt_special_material,bt_suitcase,bt_wallet);
		switch (v.getId()) {
		case R.id.bt_ordinary_material:
			setBGAndTextColorPurple(bt_ordinary_material);
			chooseType2 = 0;
			break;
		case R.id.bt_special_material:
			setBGAndTextColorPurple(bt_special_material);
			chooseType2 = 1;
			break;
		case R.id.bt_suitcase:
			setBGAndTextColorPurple(bt_suitcase);
			chooseType2 = 2;
			break;
		case R.id.bt_wallet:
			setBGAndTextColorPurple(bt_wallet);
			chooseType2 = 3;
			break;
		default:
			break;
		}
		// addFourthPartView clears chooseType3 and shows the size layout for this material. For
		// example, wallet (3) with base clean labels hiv_size small 120 and large 200.
		addFourthPartView();
	}
	
	public void onChooseMaterical2(View v) {
		setBGAndTextColorGrey(bt_ordinary_material2,bt_special_material2);
		switch (v.getId()) {
		case R.id.bt_ordinary_material2:
			setBGAndTextColorPurple(bt_ordinary_material2);
			chooseType2 = 0;
			break;
		case R.id.bt_special_material2:
			setBGAndTextColorPurple(bt_special_material2);
			chooseType2 = 1;
			break;
		default:
			break;
		}
		// Shows the shoe style rows priced for this material and the current service, with no
		// style picked yet.
		addFourthPartView();
	}
	
	/**
	 * Empties ll_third_part and adds the one sub-layout that fits the category and service. It
	 * then shows and refills ll_fourth_part only when a fourth step applies. Android lets a view
	 * have only one parent, so the removeAllViews first is what allows the same inflated view to
	 * be added again.
	 */
	private void addThirdPartView(int category,int service) {
		ll_third_part.removeAllViews();
		if (category == 0) {
			/**
			 * 奢侈品箱包护理
			 */
			switch (service) {
			// Every luggage service except repair shares the material layout, and the sizes follow
			// in the fourth step.
			case 0:
				ll_third_part.addView(thirdPartView);
				isHaveFourthPart = true;
				break;
			case 1:
				ll_third_part.addView(thirdPartView);
				isHaveFourthPart = true;
				break;
			case 2:
				ll_third_part.addView(thirdPartView);
				isHaveFourthPart = true;
				break;
			case 3:
				// Luggage repair has its own full list of items, so no fourth step follows and any
				// earlier fourth-step code is dropped.
				ll_third_part.addView(repairView1);
				chooseType3 = -1;// 维修项目要重新选
				isHaveFourthPart = false;
				break;
			case 4:
				ll_third_part.addView(thirdPartView);
				isHaveFourthPart = true;
				break;
			default:
				break;
			}				
		}else if (category == 1) {
			/**
			 * 皮衣护理
			 */
			switch (service) {
			// Each leather service relabels the same two rows. The texts written here must agree
			// with sureServiceType's leather branches for services 0, 2, 3 and 4, codes 0 to 3.
			case 0:
				ll_third_part.addView(leatherClotherView);
				leatherClotherViews.get(0).setText("马甲", "580元", "短款", "680元");
				leatherClotherViews.get(1).setText("长款", "880元", "皮裙/皮裤", "500元");
				isHaveFourthPart = false;
				break;
			case 1:
				// Accessory care is the only leather service that has a fourth step.
				ll_third_part.addView(ornamentView);//奢侈品皮衣护理-配饰护理
				isHaveFourthPart = true;
				break;
			case 2:
				ll_third_part.addView(leatherClotherView);
				leatherClotherViews.get(0).setText("马甲", "1380元", "短款", "1480元");
				leatherClotherViews.get(1).setText("长款", "1680元", "皮裙/皮裤", "1300元");
				isHaveFourthPart = false;
				break;
			case 3:
				ll_third_part.addView(leatherClotherView);
				leatherClotherViews.get(0).setText("缝线(3cm以内)", "500元", "破损/划痕修补", "1000元");
				leatherClotherViews.get(1).setText("换皮", "2000元", "粘胶", "800元");
				isHaveFourthPart = false;
				break;
			case 4:
				ll_third_part.addView(leatherClotherView);
				leatherClotherViews.get(0).setText("马甲", "300元/处/色", "短款", "300元/处/色");
				leatherClotherViews.get(1).setText("长款", "300元/处/色", "皮裙/皮裤", "300元/处/色");
				isHaveFourthPart = false;
				break;
			default:
				break;
			}			
		}else if (category == 2) {
			/**
			 * 鞋靴护理
			 */
			switch (service) {
			// Every shoe service except repair shows the two-material layout.
			case 0:
				ll_third_part.addView(materialView2);
				isHaveFourthPart = true;
				break;
			case 1:
				ll_third_part.addView(materialView2);
				isHaveFourthPart = true;
				break;
			case 2:
				ll_third_part.addView(materialView2);
				isHaveFourthPart = true;
				break;
			case 3:
				// Shoe repair lists its items directly, like luggage repair.
				ll_third_part.addView(repairView2);
				chooseType3 = -1;// 维修项目要重新选
				isHaveFourthPart = false;
				break;
			case 4:
				ll_third_part.addView(materialView2);
				isHaveFourthPart = true;
				break;
			default:
				break;
			}			
		}	
		// When no case above matches, for example while the service is still -1, isHaveFourthPart
		// keeps its earlier value, which starts as false.
		if (isHaveFourthPart) {
			ll_fourth_part.setVisibility(View.VISIBLE);
			addFourthPartView();
		}else {
			ll_fourth_part.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks the four indices up in a fixed table and sets serviceType and totalPrice together. A
	 * combination with no entry leaves both as the caller set them, so serviceType stays null.
	 * Example: luggage (0), full renovation (2), special material (1) and chooseType3 4 gives
	 * 1800.
	 */
	private void sureServiceType() {
		if (chooseType0 == 0) {
			//奢侈品箱包护理
			switch (chooseType1) {
			case 0:
				//基本清洁
				if (chooseType2 == 0) {// 普通材质
					if (chooseType3 == 0) {
						totalPrice = "240";
						serviceType = "奢侈品箱包护理-基本清洁保养-普通材质-20cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "360";
						serviceType = "奢侈品箱包护理-基本清洁保养-普通材质-20cm~35cm";
					}else if (chooseType3 == 2) {
						totalPrice = "480";
						serviceType = "奢侈品箱包护理-基本清洁保养-普通材质-36cm~55cm";
					}else if (chooseType3 == 3) {
						totalPrice = "720";
						serviceType = "奢侈品箱包护理-基本清洁保养-普通材质-56cm~70cm";
					}else if (chooseType3 == 4) {
						totalPrice = "850";
						serviceType = "奢侈品箱包护理-基本清洁保养-普通材质-71cm以上";
					}
				}else if (chooseType2 == 1) {// 特殊材质
					if (chooseType3 == 0) {
						totalPrice = "380";
						serviceType = "奢侈品箱包护理-基本清洁保养-特殊材质-20cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "560";
						serviceType = "奢侈品箱包护理-基本清洁保养-特殊材质-20cm~35cm";
					}else if (chooseType3 == 2) {
						totalPrice = "680";
						serviceType = "奢侈品箱包护理-基本清洁保养-特殊材质-36cm~55cm";
					}else if (chooseType3 == 3) {
						totalPrice = "880";
						serviceType = "奢侈品箱包护理-基本清洁保养-特殊材质-56cm~70cm";
					}else if (chooseType3 == 4) {
						totalPrice = "1100";
						serviceType = "奢侈品箱包护理-基本清洁保养-特殊材质-71cm以上";
					}
				}else if (chooseType2 == 2) {// 行李/拉杆
					if (chooseType3 == 0) {
						totalPrice = "800";
						serviceType = "奢侈品箱包护理-基本清洁保养-旅行箱/拉杆-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "1200";
						serviceType = "奢侈品箱包护理-基本清洁保养-旅行箱/拉杆-大号";
					}
				}else if (chooseType2 == 3) {// 钱包
					if (chooseType3 == 0) {
						totalPrice = "120";
						serviceType = "奢侈品箱包护理-基本清洁保养-钱包-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "200";
						serviceType = "奢侈品箱包护理-基本清洁保养-钱包-大号";
					}
				}					
				break;
			case 1:
				//整体改色
				if (chooseType2 == 0) {// 普通材质
					if (chooseType3 == 0) {
						totalPrice = "840";
						serviceType = "奢侈品箱包护理-整体改色-普通材质-20cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "960";
						serviceType = "奢侈品箱包护理-整体改色-普通材质-20cm~35cm";
					}else if (chooseType3 == 2) {
						totalPrice = "1080";
						serviceType = "奢侈品箱包护理-整体改色-普通材质-36cm~55cm";
					}else if (chooseType3 == 3) {
						totalPrice = "1320";
						serviceType = "奢侈品箱包护理-整体改色-普通材质-56cm~70cm";
					}else if (chooseType3 == 4) {
						totalPrice = "1450";
						serviceType = "奢侈品箱包护理-整体改色-普通材质-71cm以上";
					}
				}else if (chooseType2 == 1) {// 特殊材质
					if (chooseType3 == 0) {
						totalPrice = "980";
						serviceType = "奢侈品箱包护理-整体改色-特殊材质-20cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "1160";
						serviceType = "奢侈品箱包护理-整体改色-特殊材质-20cm~35cm";
					}else if (chooseType3 == 2) {
						totalPrice = "1280";
						serviceType = "奢侈品箱包护理-整体改色-特殊材质-36cm~55cm";
					}else if (chooseType3 == 3) {
						totalPrice = "1480";
						serviceType = "奢侈品箱包护理-整体改色-特殊材质-56cm~70cm";
					}else if (chooseType3 == 4) {
						totalPrice = "2100";
						serviceType = "奢侈品箱包护理-整体改色-特殊材质-71cm以上";
					}
				}else if (chooseType2 == 2) {// 行李/拉杆
					if (chooseType3 == 0) {
						totalPrice = "1500";
						serviceType = "奢侈品箱包护理-整体改色-旅行箱/拉杆-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "1800";
						serviceType = "奢侈品箱包护理-整体改色-旅行箱/拉杆-大号";
					}
				}else if (chooseType2 == 3) {// 钱包
					if (chooseType3 == 0) {
						totalPrice = "720";
						serviceType = "奢侈品箱包护理-整体改色-钱包-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "800";
						serviceType = "奢侈品箱包护理-整体改色-钱包-大号";
					}
				}
				break;
			case 2:
				//整体翻新
				if (chooseType2 == 0) {// 普通材质
					if (chooseType3 == 0) {
						totalPrice = "840";
						serviceType = "奢侈品箱包护理-整体翻新-普通材质-20cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "960";
						serviceType = "奢侈品箱包护理-整体翻新-普通材质-20cm~35cm";
					}else if (chooseType3 == 2) {
						totalPrice = "1080";
						serviceType = "奢侈品箱包护理-整体翻新-普通材质-36cm~55cm";
					}else if (chooseType3 == 3) {
						totalPrice = "1320";
						serviceType = "奢侈品箱包护理-整体翻新-普通材质-56cm~70cm";
					}else if (chooseType3 == 4) {
						totalPrice = "1450";
						serviceType = "奢侈品箱包护理-整体翻新-普通材质-71cm以上";
					}
				}else if (chooseType2 == 1) {// 特殊材质
					if (chooseType3 == 0) {
						totalPrice = "980";
						serviceType = "奢侈品箱包护理-整体翻新-特殊材质-20cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "1160";
						serviceType = "奢侈品箱包护理-整体翻新-特殊材质-20cm~35cm";
					}else if (chooseType3 == 2) {
						totalPrice = "1280";
						serviceType = "奢侈品箱包护理-整体翻新-特殊材质-36cm~55cm";
					}else if (chooseType3 == 3) {
						totalPrice = "1480";
						serviceType = "奢侈品箱包护理-整体翻新-特殊材质-56cm~70cm";
					}else if (chooseType3 == 4) {
						totalPrice = "1800";
						serviceType = "奢侈品箱包护理-整体翻新-特殊材质-71cm以上";
					}
				}else if (chooseType2 == 2) {// 行李/拉杆
					if (chooseType3 == 0) {
						totalPrice = "1500";
						serviceType = "奢侈品箱包护理-整体翻新-旅行箱/拉杆-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "1800";
						serviceType = "奢侈品箱包护理-整体翻新-旅行箱/拉杆-大号";
					}
				}else if (chooseType2 == 3) {// 钱包
					if (chooseType3 == 0) {
						totalPrice = "720";
						serviceType = "奢侈品箱包护理-整体翻新-钱包-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "800";
						serviceType = "奢侈品箱包护理-整体翻新-钱包-大号";
					}
				}
				break;
			// Repair reads only chooseType3: codes 0 to 13 from the OnHivClick rows plus 14 from
			// the gluing item. The material pick is ignored.
			case 3:
				//维修
				switch (chooseType3) {
				case 0:
					totalPrice = "500";
					serviceType = "奢侈箱包护理-维修类-手柄边油重做";
					break;
				case 1:
					totalPrice = "800";
					serviceType = "奢侈箱包护理-维修类-整包边油重做";
					break;
				case 2:
					totalPrice = "300";
					serviceType = "奢侈箱包护理-维修类-手柄修复";
					break;
				case 3:
					totalPrice = "300";
					serviceType = "奢侈箱包护理-维修类-金属件氧化腐蚀还原";
					break;
				case 4:
					totalPrice = "300";
					serviceType = "奢侈箱包护理-维修类-金属配件维修";
					break;
				case 5:
					totalPrice = "200";
					serviceType = "奢侈箱包护理-维修类-缝线";
					break;
				case 6:
					totalPrice = "1000";
					serviceType = "奢侈箱包护理-维修类-换皮处理";
					break;
				case 7:
					totalPrice = "800";
					serviceType = "奢侈箱包护理-维修类-边角修补";
					break;
				case 8:
					totalPrice = "900";
					serviceType = "奢侈箱包护理-维修类-起层修复";
					break;
				case 9:
					totalPrice = "1500";
					serviceType = "奢侈箱包护理-维修类-更换里衬";
					break;
				case 10:
					totalPrice = "200";
					serviceType = "奢侈箱包护理-维修类-换拉头";
					break;
				case 11:
					totalPrice = "300";
					serviceType = "奢侈箱包护理-维修类-换拉链";
					break;
				case 12:
					totalPrice = "300";
					serviceType = "奢侈箱包护理-维修类-补皮";
					break;
				case 13:
					totalPrice = "300";
					serviceType = "奢侈箱包护理-维修类-裂痕修复";
					break;
				case 14:
					totalPrice = "200";
					serviceType = "奢侈箱包护理-维修类-粘胶处理";
					break;
				default:
					break;
				}
				break;
			// Codes 0 to 3 are the four partial-area rows, from under 5cm to over 21cm. Trolley
			// cases and wallets use only 0 and 1.
			case 4:
				//局部补色
				if (chooseType2 == 0) {// 普通材质
					if (chooseType3 == 0) {
						totalPrice = "200";
						serviceType = "奢侈品箱包护理-局部补色-普通材质-5cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "380";
						serviceType = "奢侈品箱包护理-局部补色-普通材质-6cm~15cm";
					}else if (chooseType3 == 2) {
						totalPrice = "560";
						serviceType = "奢侈品箱包护理-局部补色-普通材质-16cm~20cm";
					}else if (chooseType3 == 3) {
						totalPrice = "680";
						serviceType = "奢侈品箱包护理-局部补色-普通材质-21cm以上";
					}else if (chooseType3 == 4) {
						totalPrice = "500";
						serviceType = "奢侈品箱包护理-局部补色-普通材质-71cm以上";
					}
				}else if (chooseType2 == 1) {// 特殊材质
					if (chooseType3 == 0) {
						totalPrice = "300";
						serviceType = "奢侈品箱包护理-局部补色-特殊材质-5cm以下";
					}else if (chooseType3 == 1) {
						totalPrice = "480";
						serviceType = "奢侈品箱包护理-局部补色-特殊材质-6cm~15cm";
					}else if (chooseType3 == 2) {
						totalPrice = "660";
						serviceType = "奢侈品箱包护理-局部补色-特殊材质-16cm~20cm";
					}else if (chooseType3 == 3) {
						totalPrice = "780";
						serviceType = "奢侈品箱包护理-局部补色-特殊材质-21cm以上";
					}else if (chooseType3 == 4) {
						totalPrice = "1000";
						serviceType = "奢侈品箱包护理-局部补色-特殊材质-71cm以上";
					}
				}else if (chooseType2 == 2) {// 行李/拉杆
					if (chooseType3 == 0) {
						totalPrice = "300";
						serviceType = "奢侈品箱包护理-局部补色-旅行箱/拉杆-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "480";
						serviceType = "奢侈品箱包护理-局部补色-旅行箱/拉杆-大号";
					}
				}else if (chooseType2 == 3) {// 钱包
					if (chooseType3 == 0) {
						totalPrice = "180";
						serviceType = "奢侈品箱包护理-局部补色-钱包-小号";
					}else if (chooseType3 == 1) {
						totalPrice = "300";
						serviceType = "奢侈品箱包护理-局部补色-钱包-大号";
					}
				}
				break;
			default:
				break;
			}
		}else if (chooseType0 == 1) {
			//奢侈品皮衣护理
			switch (chooseType1) {
			// Leather services other than accessory care end at chooseType2, the garment row
			// picked through OnHivClick3.
			case 0:
				//基本清洁保养
				if (chooseType2 == 0) {
					totalPrice = "580";
					serviceType = "奢侈品皮衣护理-基本清洁保养-马甲";
				}else if (chooseType2 == 1) {
					totalPrice = "680";
					serviceType = "奢侈品皮衣护理-基本清洁保养-短款";
				}else if (chooseType2 == 2) {
					totalPrice = "880";
					serviceType = "奢侈品皮衣护理-基本清洁保养-长款";
				}else if (chooseType2 == 3) {
					totalPrice = "500";
					serviceType = "奢侈品皮衣护理-基本清洁保养-皮裙/皮裤";
				}
				break;
			// Accessory care combines the accessory code with chooseType3. Non-leather items
			// accept only code 0, the single clean item. Shawls/accessories use 0 to 3 for collar,
			// shawl, scarf and silk scarf.
			case 1:
				//配饰护理
				if (chooseType2 == 0) {//皮质手套
					if (chooseType3 == 0) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质手套-清洗";
					}else if (chooseType3 == 1) {
						totalPrice = "800";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质手套-翻新";
					}
				}else if (chooseType2 == 1) {//非皮质手套
					if (chooseType3 == 0) {
						totalPrice = "150";
						serviceType = "奢侈品皮衣护理-配饰护理-非皮质手套-清洗";
					}
				}else if (chooseType2 == 2) {
					if (chooseType3 == 0) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质帽子-清洗";
					}else if (chooseType3 == 1) {
						totalPrice = "800";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质帽子-翻新";
					}
				}else if (chooseType2 == 3) {
					if (chooseType3 == 0) {
						totalPrice = "150";
						serviceType = "奢侈品皮衣护理-配饰护理-非皮质帽子-清洗";
					}
				}else if (chooseType2 == 4) {//皮质手表带
					if (chooseType3 == 0) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质手表带-清洗";
					}else if (chooseType3 == 1) {
						totalPrice = "800";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质手表带-翻新";
					}else if (chooseType3 == 2) {
						totalPrice = "30";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质手表带-打孔";
					}else if (chooseType3 == 3) {
						totalPrice = "300";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质手表带-改短";
					}
				}else if (chooseType2 == 5) {
					if (chooseType3 == 0) {
						totalPrice = "150";
						serviceType = "奢侈品皮衣护理-配饰护理-非皮质手表带-清洗";
					}
				}else if (chooseType2 == 6) {
					if (chooseType3 == 0) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质皮带-清洗";
					}else if (chooseType3 == 1) {
						totalPrice = "800";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质皮带-翻新";
					}else if (chooseType3 == 2) {
						totalPrice = "30";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质皮带-打孔";
					}else if (chooseType3 == 3) {
						totalPrice = "300";
						serviceType = "奢侈品皮衣护理-配饰护理-皮质皮带-改短";
					}
				}else if (chooseType2 == 7) {
					if (chooseType3 == 0) {
						totalPrice = "150";
						serviceType = "奢侈品皮衣护理-配饰护理-非皮质皮带-清洗";
					}
				}else if (chooseType2 == 8) {//披肩/配饰
					if (chooseType3 == 0) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-披肩/配饰-毛领";
					}else if (chooseType3 == 1) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-披肩/配饰-披肩";
					}else if (chooseType3 == 2) {
						totalPrice = "200";
						serviceType = "奢侈品皮衣护理-配饰护理-披肩/配饰-围巾";
					}else if (chooseType3 == 3) {
						totalPrice = "300";
						serviceType = "奢侈品皮衣护理-配饰护理-披肩/配饰-丝巾";
					}
				}
				break;
			case 2://整体翻新
				if (chooseType2 == 0) {
					totalPrice = "1380";
					serviceType = "奢侈品皮衣护理-整体翻新-马甲";
				}else if (chooseType2 == 1) {
					totalPrice = "1480";
					serviceType = "奢侈品皮衣护理-整体翻新-短款";
				}else if (chooseType2 == 2) {
					totalPrice = "1680";
					serviceType = "奢侈品皮衣护理-整体翻新-长款";
				}else if (chooseType2 == 3) {
					totalPrice = "1300";
					serviceType = "奢侈品皮衣护理-整体翻新-皮裙/皮裤";
				}
				break;
			case 3:
				//维修类
				if (chooseType2 == 0) {
					totalPrice = "500";
					serviceType = "奢侈品皮衣护理-维修类-缝线（3cm以内）";
				}else if (chooseType2 == 1) {
					totalPrice = "1000";
					serviceType = "奢侈品皮衣护理-维修类-破损/划痕修补";
				}else if (chooseType2 == 2) {
					totalPrice = "2000";
					serviceType = "奢侈品皮衣护理-维修类-换皮";
				}else if (chooseType2 == 3) {
					totalPrice = "800";
					serviceType = "奢侈品皮衣护理-维修类-粘胶";
				}
				break;
			case 4:
				//局部补色
				if (chooseType2 == 0) {
					totalPrice = "300";
					serviceType = "奢侈品皮衣护理-局部补色-马甲";
				}else if (chooseType2 == 1) {
					totalPrice = "300";
					serviceType = "奢侈品皮衣护理-局部补色-短款";
				}else if (chooseType2 == 2) {
					totalPrice = "300";
					serviceType = "奢侈品皮衣护理-局部补色-长款";
				}else if (chooseType2 == 3) {
					totalPrice = "300";
					serviceType = "奢侈品皮衣护理-局部补色-皮裙/皮裤";
				}
				break;
			default:
				break;
			}
		}else if (chooseType0 == 2) {
			//奢侈品鞋靴护理
			switch (chooseType1) {
			// Shoes read chooseType2 as the material (0 ordinary, 1 special) and chooseType3 as
			// the style: 0 single shoe, 1 short boot, 2 and 3 the two long boots.
			case 0:
				//基本清洗
				if (chooseType2 == 0) {
					if (chooseType3 == 0) {
						totalPrice = "180";
						serviceType = "奢侈品鞋靴护理-基本清洗-普通材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "240";
						serviceType = "奢侈品鞋靴护理-基本清洗-普通材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "400";
						serviceType = "奢侈品鞋靴护理-基本清洗-普通材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "300";
						serviceType = "奢侈品鞋靴护理-基本清洗-普通材质-长靴（膝下）";
					}
				}else if (chooseType2 == 1) {
					if (chooseType3 == 0) {
						totalPrice = "240";
						serviceType = "奢侈品鞋靴护理-基本清洗-特殊材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "380";
						serviceType = "奢侈品鞋靴护理-基本清洗-特殊材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "620";
						serviceType = "奢侈品鞋靴护理-基本清洗-特殊材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "500";
						serviceType = "奢侈品鞋靴护理-基本清洗-特殊材质-长靴（膝下）";
					}
				}
				break;
			case 1:
				//整体改色
				if (chooseType2 == 0) {
					if (chooseType3 == 0) {
						totalPrice = "680";
						serviceType = "奢侈品鞋靴护理-整体改色-普通材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "740";
						serviceType = "奢侈品鞋靴护理-整体改色-普通材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "900";
						serviceType = "奢侈品鞋靴护理-整体改色-普通材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "800";
						serviceType = "奢侈品鞋靴护理-整体改色-普通材质-长靴（膝下）";
					}
				}else if (chooseType2 == 1) {
					if (chooseType3 == 0) {
						totalPrice = "740";
						serviceType = "奢侈品鞋靴护理-整体改色-特殊材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "880";
						serviceType = "奢侈品鞋靴护理-整体改色-特殊材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "1120";
						serviceType = "奢侈品鞋靴护理-整体改色-特殊材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "1000";
						serviceType = "奢侈品鞋靴护理-整体改色-特殊材质-长靴（膝下）";
					}
				}
				break;
			case 2:
				//整体翻新
				if (chooseType2 == 0) {
					if (chooseType3 == 0) {
						totalPrice = "680";
						serviceType = "奢侈品鞋靴护理-整体翻新-普通材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "740";
						serviceType = "奢侈品鞋靴护理-整体翻新-普通材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "900";
						serviceType = "奢侈品鞋靴护理-整体翻新-普通材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "800";
						serviceType = "奢侈品鞋靴护理-整体翻新-普通材质-长靴（膝下）";
					}
				}else if (chooseType2 == 1) {
					if (chooseType3 == 0) {
						totalPrice = "740";
						serviceType = "奢侈品鞋靴护理-整体翻新-特殊材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "880";
						serviceType = "奢侈品鞋靴护理-整体翻新-特殊材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "1120";
						serviceType = "奢侈品鞋靴护理-整体翻新-特殊材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "1000";
						serviceType = "奢侈品鞋靴护理-整体翻新-特殊材质-长靴（膝下）";
					}
				}
				break;
			// Shoe repair codes 0 to 7 come from OnHivClick2, two per row.
			case 3:
				// 维修类
				switch (chooseType3) {
				case 0:
					totalPrice = "300";
					serviceType = "奢侈品鞋靴护理-维修类-换/加前掌";
					break;
				case 1:
					totalPrice = "400";
					serviceType = "奢侈品鞋靴护理-维修类-换/加后跟";
					break;
				case 2:
					totalPrice = "400";
					serviceType = "奢侈品鞋靴护理-维修类-加全掌";
					break;
				case 3:
					totalPrice = "300";
					serviceType = "奢侈品鞋靴护理-维修类-扩楦撑大";
					break;
				case 4:
					totalPrice = "50";
					serviceType = "奢侈品鞋靴护理-维修类-缝线";
					break;
				case 5:
					totalPrice = "300";
					serviceType = "奢侈品鞋靴护理-维修类-修后跟";
					break;
				case 6:
					totalPrice = "300";
					serviceType = "奢侈品鞋靴护理-维修类-粘胶";
					break;
				case 7:
					totalPrice = "500";
					serviceType = "奢侈品鞋靴护理-维修类-粘胶（3cm以上）";
					break;
				default:
					break;
				}
				break;
			case 4:
				//局部补色
				if (chooseType2 == 0) {
					if (chooseType3 == 0) {
						totalPrice = "300";
						serviceType = "奢侈品鞋靴护理-局部补色-普通材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "300";
						serviceType = "奢侈品鞋靴护理-局部补色-普通材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "300";
						serviceType = "奢侈品鞋靴护理-局部补色-普通材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "300";
						serviceType = "奢侈品鞋靴护理-局部补色-普通材质-长靴（膝下）";
					}
				}else if (chooseType2 == 1) {
					if (chooseType3 == 0) {
						totalPrice = "450";
						serviceType = "奢侈品鞋靴护理-局部补色-特殊材质-单鞋";
					}else if (chooseType3 == 1) {
						totalPrice = "450";
						serviceType = "奢侈品鞋靴护理-局部补色-特殊材质-短靴";
					}else if (chooseType3 == 2) {
						totalPrice = "450";
						serviceType = "奢侈品鞋靴护理-局部补色-特殊材质-长靴（膝上）";
					}else if (chooseType3 == 3) {
						totalPrice = "450";
						serviceType = "奢侈品鞋靴护理-局部补色-特殊材质-长靴（膝下）";
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Empties ll_fourth_part_child, resets the highlights and chooseType3 for the current
	 * category, and adds the fourth-step layout labelled for the chosen service and third-step
	 * pick. If chooseType2 matches no branch, the container stays empty.
	 */
	private void addFourthPartView() {
		ll_fourth_part_child.removeAllViews();
		if (chooseType0 == 0) {
			//奢侈品箱包护理
			ll_fourth_five_part.setVisibility(View.VISIBLE);
			for (int i = 0;i < mChildViews.size();i++) {
				mChildViews.get(i).setTextColorLeftAndRight(0);
				mChildViews.get(i).setBgGrey();
			}
			hiv_size.setTextColorLeftAndRight(0);
			hiv_size.setBgGrey();
			ll_above_71cm.setBackgroundResource(R.drawable.choosed_care_grey);
			tv_above_71cm_text.setTextColor(Color.parseColor("#555555"));
			tv_above_71cm_price.setTextColor(Color.parseColor("#555555"));
			// A new fourth step starts with nothing chosen. A size picked under another material
			// or service can then never be priced under this one.
			chooseType3 = -1;
			switch (chooseType1) {
			case 0:
				//基本清洁
				if (chooseType2 == 0) {//普通材质
					// These labels duplicate sureServiceType's prices: ordinary base clean is 240,
					// 360, 480 and 720 for codes 0 to 3 and 850 for code 4.
					mChildViews.get(0).setText("20cm以下", "240元", "21cm-35cm", "360元");
					mChildViews.get(1).setText("36cm-55cm", "480元", "56cm-70cm", "720元");
					tv_above_71cm_text.setText("71cm以上");
					tv_above_71cm_price.setText("850元");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 1) {//特殊材质
					mChildViews.get(0).setText("20cm以下", "380元", "21cm-35cm", "560元");
					mChildViews.get(1).setText("36cm-55cm", "680元", "56cm-70cm", "880元");
					tv_above_71cm_price.setText("1100元");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 2) {//行李/拉杆
					hiv_size.setText("小号", "800元", "大号", "1200元");
					ll_fourth_part_child.addView(chooseSizeView);
				}else if (chooseType2 == 3) {//钱包
					hiv_size.setText("小号", "120元", "大号", "200元");
					ll_fourth_part_child.addView(chooseSizeView);
				}
				break;
			case 1:
				//整体改色
				if (chooseType2 == 0) {//普通材质
					mChildViews.get(0).setText("20cm以下", "840元", "21cm-35cm", "960元");
					mChildViews.get(1).setText("36cm-55cm", "1080元", "56cm-70cm", "1320元");
					tv_above_71cm_text.setText("71cm以上");
					tv_above_71cm_price.setText("1450元");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 1) {//特殊材质
					mChildViews.get(0).setText("20cm以下", "980元", "21cm-35cm", "1160元");
					mChildViews.get(1).setText("36cm-55cm", "1280元", "56cm-70cm", "1480元");
					tv_above_71cm_price.setText("2100元");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 2) {//行李/拉杆
					hiv_size.setText("小号", "1500元", "大号", "1800元");
					ll_fourth_part_child.addView(chooseSizeView);
				}else if (chooseType2 == 3) {//钱包
					hiv_size.setText("小号", "720元", "大号", "800元");
					ll_fourth_part_child.addView(chooseSizeView);
				}
				break;
			case 2:
				//整体翻新
				if (chooseType2 == 0) {//普通材质
					mChildViews.get(0).setText("20cm以下", "840元", "21cm-35cm", "960元");
					mChildViews.get(1).setText("36cm-55cm", "1080元", "56cm-70cm", "1320元");
					tv_above_71cm_text.setText("71cm以上");
					tv_above_71cm_price.setText("1450元");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 1) {//特殊材质
					mChildViews.get(0).setText("20cm以下", "980元", "21cm-35cm", "1160元");
					mChildViews.get(1).setText("36cm-55cm", "1280元", "56cm-70cm", "1480元");
					tv_above_71cm_text.setText("71cm以上");
					tv_above_71cm_price.setText("1800元");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 2) {//行李/拉杆
					hiv_size.setText("小号", "1500元", "大号", "1800元");
					ll_fourth_part_child.addView(chooseSizeView);
				}else if (chooseType2 == 3) {//钱包
					hiv_size.setText("小号", "720元", "大号", "800元");
					ll_fourth_part_child.addView(chooseSizeView);
				}
				break;
			// Luggage repair has no fourth step; addThirdPartView hides the container for it.
			case 3:
				//维修
				break;
			case 4:
				//局部补色
				ll_fourth_five_part.setVisibility(View.GONE);
				if (chooseType2 == 0) {//普通材质
					mChildViews.get(0).setText("5cm以下", "200元/处/色", "6cm-15cm", "380元/处/色");
					mChildViews.get(1).setText("16cm-20cm", "560元/处/色", "21cm以上", "680元/处/色");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 1) {//特殊材质
					mChildViews.get(0).setText("5cm以下", "300元/处/色", "6cm-15cm", "480元/处/色");
					mChildViews.get(1).setText("16cm-20cm", "660元/处/色", "21cm以上", "780元/处/色");
					ll_fourth_part_child.addView(matericalChildView);
				}else if (chooseType2 == 2) {//行李/拉杆
					hiv_size.setText("小号", "300元/处/色", "大号", "480元/处/色");
					ll_fourth_part_child.addView(chooseSizeView);
				}else if (chooseType2 == 3) {//钱包
					hiv_size.setText("小号", "180元/处/色", "大号", "300元/处/色");
					ll_fourth_part_child.addView(chooseSizeView);
				}
				break;
			default:
				break;
			}
		}else if (chooseType0 == 1) {
			//奢侈品皮衣护理
			switch (chooseType1) {
			// Only accessory care has a fourth step for leather clothing. Other services leave the
			// child container empty.
			case 1:
				//配饰护理
				for (int i = 0;i < ornamentCareItems.size();i++) {
					ornamentCareItems.get(i).setTextColorLeftAndRight(0);
					ornamentCareItems.get(i).setBgGrey();
				}
				hiv_double.setTextColorLeftAndRight(0);
				hiv_double.setBgGrey();
				chooseType3 = -1;
				// The clean-only item is deselected too; otherwise it would keep its purple look
				// from an earlier pick.
				ll_clean.setBackgroundResource(R.drawable.choosed_care_grey);
				tv_clean.setTextColor(Color.parseColor("#555555"));
				tv_clean_price.setTextColor(Color.parseColor("#555555"));
				if (chooseType2 == 0) {//皮质手套
					hiv_double.setText("清洗", "200元", "翻新", "800元");
					ll_fourth_part_child.addView(ornamentCare2View);
				}else if (chooseType2 == 1) {//非皮质手套
					ll_fourth_part_child.addView(ornamentCleanView);
				}else if (chooseType2 == 2) {//皮质帽子
					hiv_double.setText("清洗", "200元", "翻新", "800元");
					ll_fourth_part_child.addView(ornamentCare2View);
				}else if (chooseType2 == 3) {//非皮质帽子
					ll_fourth_part_child.addView(ornamentCleanView);
				}else if (chooseType2 == 4) {//皮质手表带
					ornamentCareItems.get(0).setText("清洗", "200元", "翻新", "800元");
					ornamentCareItems.get(1).setText("打孔", "30元/个", "改短", "300元");
					ll_fourth_part_child.addView(ornamentCare4View);
				}else if (chooseType2 == 5) {//非皮质手表带
					ll_fourth_part_child.addView(ornamentCleanView);
				}else if (chooseType2 == 6) {//皮质皮带
					ornamentCareItems.get(0).setText("清洗", "200元", "翻新", "800元");
					ornamentCareItems.get(1).setText("打孔", "30元/个", "改短", "300元");
					ll_fourth_part_child.addView(ornamentCare4View);
				}else if (chooseType2 == 7) {//非皮质皮带
					ll_fourth_part_child.addView(ornamentCleanView);
				}else if (chooseType2 == 8) {//披肩/配饰
					ornamentCareItems.get(0).setText("毛领", "200元", "披肩", "200元");
					ornamentCareItems.get(1).setText("围巾", "200元", "丝巾", "300元");
					ll_fourth_part_child.addView(ornamentCare4View);
				}
				break;
			default:
				break;
			}
		}else if (chooseType0 == 2) {
			//奢侈品鞋靴护理
			for (int i = 0;i < shoesView.size();i++) {
				shoesView.get(i).setBgGrey();
				shoesView.get(i).setTextColorLeftAndRight(0);
			}
			chooseType3 = -1;
			switch (chooseType1) {
			case 0:
				//基本清洗
				if (chooseType2 == 0) {//普通材质
					shoesView.get(0).setText("单鞋", "180元/双", "短靴", "240元/双");
					shoesView.get(1).setText("长靴(膝上)", "400元/双", "长靴(膝下)", "300元/双");
					ll_fourth_part_child.addView(chooseShoesView);
				}else if (chooseType2 == 1) {//特殊材质
					shoesView.get(0).setText("单鞋", "240元/双", "短靴", "380元/双");
					shoesView.get(1).setText("长靴(膝上)", "620元/双", "长靴(膝下)", "500元/双");
					ll_fourth_part_child.addView(chooseShoesView);
				}
				break;
			case 1:
				//整体改色
				if (chooseType2 == 0) {//普通材质
					shoesView.get(0).setText("单鞋", "680元/双", "短靴", "740元/双");
					shoesView.get(1).setText("长靴(膝上)", "900元/双", "长靴(膝下)", "800元/双");
					ll_fourth_part_child.addView(chooseShoesView);
				}else if (chooseType2 == 1) {//特殊材质
					shoesView.get(0).setText("单鞋", "740元/双", "短靴", "880元/双");
					shoesView.get(1).setText("长靴(膝上)", "1120元/双", "长靴(膝下)", "1000元/双");
					ll_fourth_part_child.addView(chooseShoesView);
				}
				break;
			case 2:
				//整体翻新
				if (chooseType2 == 0) {//普通材质
					shoesView.get(0).setText("单鞋", "680元/双", "短靴", "740元/双");
					shoesView.get(1).setText("长靴(膝上)", "900元/双", "长靴(膝下)", "800元/双");
					ll_fourth_part_child.addView(chooseShoesView);
				}else if (chooseType2 == 1) {//特殊材质
					shoesView.get(0).setText("单鞋", "740元/双", "短靴", "880元/双");
					shoesView.get(1).setText("长靴(膝上)", "1120元/双", "长靴(膝下)", "1000元/双");
					ll_fourth_part_child.addView(chooseShoesView);
				}
				break;
			// Shoe repair has no fourth step.
			case 3:
				
				break;
			case 4:
				//局部补色
				if (chooseType2 == 0) {//普通材质
					shoesView.get(0).setText("单鞋", "300元/处/色", "短靴", "300元/处/色");
					shoesView.get(1).setText("长靴(膝上)", "300元/处/色", "长靴(膝下)", "300元/处/色");
					ll_fourth_part_child.addView(chooseShoesView);
				}else if (chooseType2 == 1) {//特殊材质
					shoesView.get(0).setText("单鞋", "450元/处/色", "短靴", "450元/处/色");
					shoesView.get(1).setText("长靴(膝上)", "450元/处/色", "长靴(膝下)", "450元/处/色");
					ll_fourth_part_child.addView(chooseShoesView);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 这2个函数用于控制点击时，按钮的颜色切换效果
	 * @param bt
	 */
	private void setBGAndTextColorGrey(Button...bt) {
		// Gives every button passed in the grey, unchosen look. Because the parameter is varargs,
		// each group of mutually exclusive buttons can be reset in one call.
		for (int i = 0;i < bt.length;i++) {
			bt[i].setBackgroundResource(R.drawable.choosed_care_grey);
			bt[i].setTextColor(Color.parseColor("#555555"));
		}
	}
	
	/**
	 * Chosen look. These purple and grey colors are also set directly on the above-71cm, gluing
	 * and clean items, so they must be kept in step.
	 */
	private void setBGAndTextColorPurple(Button bt) {
		bt.setBackgroundResource(R.drawable.choosed_care_purple);
		bt.setTextColor(Color.parseColor("#b891c6"));		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties and drops the row lists built during initView once the activity is torn down.
		repairViews1.clear();
		repairViews1 = null;
		repairViews2.clear();
		repairViews2 = null;
		leatherClotherViews.clear();
		leatherClotherViews = null;
		mChildViews.clear();
		mChildViews = null; 
		ornamentCareItems.clear();
		ornamentCareItems = null;
	}
}
