/*
 * Shows the user's imported text books as a grid shelf and hosts a sliding side menu of app
 * features. On each resume, listFileName reads the shelf rows of the book database into the book
 * list, and ShelfAdapter draws one cover per book, then an add cell, then blank padding cells.
 * Tapping a cover fills and shows a reused details popup whose buttons open, look up, share or
 * delete that book. A long press toggles a delete mode in which taps delete instead. Reading
 * progress lives in StoreageData under an MD5 of the book path, and the update status reported
 * back decides whether the search button shows an upgrade prompt.
 */
package com.calronix.spaceshelf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calronix.activity.AboutActivity;
import com.calronix.activity.GuideActivity;
import com.calronix.activity.InActivity;
import com.calronix.activity.OpenFileActivity;
import com.calronix.activity.ReadBookActivity;
import com.calronix.activity.SearchActivity;
import com.calronix.activity.SettingActivity;
import com.calronix.helper.BookDB;
import com.calronix.helper.MarkHelper;
import com.calronix.helper.MenuListFragment;
import com.calronix.scanbook.ScanBookActivity;
import com.calronix.util.Const;
import com.calronix.util.DateUtil;
import com.calronix.util.IntentUtil;
import com.calronix.util.LoadingDialog;
import com.calronix.util.NetWorkUtil;
import com.calronix.util.StoreageData;
import com.calronix.util.StringUtil;
import com.calronix.util.ToastUtils;
import com.calronix.util.ToolUtils;
import com.calronix.vo.BookVo;
import com.iflytek.cloud.SpeechUtility;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements OnClickListener{

	private static final String TAG = "MainActivity";
	private static final int REQUEST_CODE_OPEN_FILE = 1;
	private Dialog mpDialog;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ShelfAdapter adapter;
	private String cpId;
	private GridView bookShelf;
	private PopupWindow detailPopupWindow;
	private Button openBtn;
	private Button detailBtn;
	private Button shareBtn;
	private Button delBtn;
	private PopupWindow cPopupWindow;
	private Button znBtn;
	private Button ksBtn;
	private RelativeLayout mainlayout;
	private LinearLayout detailDialoglayout;
	private LinearLayout chooseDialoglayout;
	private LinearLayout tipsDialoglayout;
	/**
	 * Always this activity, kept so anonymous listeners can pass it as a Context.
	 */
	private MainActivity context;
	private boolean isShowDelete;
	private List<BookVo> book;
	private TextView titleTxt;
	private TextView statusTxt;
	private TextView processTxt;
	private TextView storageTxt;
	private TextView timeTxt;
	/**
	 * One handle shared by listFileName, deleteBook and the open button; each reassigns and closes
	 * it, and onDestroy closes whatever was opened last.
	 */
	private SQLiteDatabase db;
	private BookDB bookDB;
	private StoreageData sd;
	private PopupWindow tipsPopupWindow;
	private Button tipsNo;
	private Button tipsYes;
	private TextView tipsContent;
	private Intent it;
	private MarkHelper markhelper;
	//统计打开次数
	private int playNum;
	/**
	 * Time of the last back press that showed the exit toast; starting at -1 makes the first press
	 * always count as outside the window.
	 */
	private long mBackTime = -1L;
	private static final long DIFF_DEFAULT_BACK_TIME = 2000;
	
	
	private Fragment menuFragment;
	private SlidingMenu sm;
	private FeedbackAgent agent;
	private Toast mToast;
	/**是否需要更新*/
	private int updateMark = 1;
	
	/**
	 * Rebuilds the shelf list in place: it clears the same list object and fills it from rows with
	 * type=1. deleteBook sets type to 0, so deleted books stay in the table but drop out of this
	 * query.
	 */
	public void listFileName(){
		db = bookDB.getReadableDatabase();
		String[] col = { "path", "ready","now" };
		if(book == null){
			book = new ArrayList<BookVo>();
		}
		book.clear();
		Cursor cur = null;
		try{
			// Any exception inside the loop ends the listing, and the rows read before it stay in
			// the list.
			cur = db.query("spacebook", col, "type=1", null, null, null, null);
			while(cur.moveToNext()){
				BookVo bv = new BookVo();
				String path = cur.getString(cur.getColumnIndex("path"));
				File file = new File(path);
				String fileName = file.getName();
				if(StringUtil.isNull(fileName)==false){
					// Drops the last four characters, so "novel.txt" becomes "novel".
					fileName = fileName.substring(0, fileName.length()-4);
				}
				// The whole title is kept for the details popup, the web search and sharing.
				bv.setTitle(fileName);
				// subName accumulates across its own recursion, so it must be emptied before each
				// book or every cover would carry the previous names.
				subName = "";
				fileName = subName(fileName);
				// The length here counts the inserted line breaks: "ABCDEFGHIJ" becomes
				// "ABCD\nEFGH\nIJ" (12 characters) and is cut to "ABCD\nEFGH\n" plus "...".
				if(fileName.length()>10){
					fileName = fileName.substring(0, 10) + "...";
				}
				String now = cur.getString(cur.getColumnIndex("now"));
				int ready = cur.getInt(cur.getColumnIndex("ready"));
				bv.setPath(path);
				bv.setNow(now);
				bv.setReady(ready);
				bv.setName(fileName);
				book.add(bv);
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		
		// Closed here rather than in the finally block, after the cursor.
		db.close();
		
	}
	
	/**
	 * Output buffer for subName(String); listFileName resets it before each call.
	 */
	private String subName = "";
	
	// Breaks the name into short lines for the shelf cover, collected in subName
	private String subName(String name){
		
		// The counter reaches 5 only at index 4, so each call splits off at most one
		// four-character line and leaves the rest to the recursive call. For "ABCDE" it adds
		// "ABCD\n", then the call on "E" adds "E".
		int mark = 0;
		for(int i = 0 ; i < name.length();i++){
			mark++;
			if(mark == 5){
				String line = name.substring(0, i);
				subName = subName + line + "\n";
				subName(name.substring(i));
			}
		}
		// Only names shorter than five characters, including the empty tail, are appended whole
		// here; longer ones were already handled by the recursion above.
		if(mark < 5){
			subName = subName + name;
		}
		return subName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, so these two calls must
		// stay ahead of it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		context = this;
		bookDB = new BookDB(this, "spacebook");
		sp = getSharedPreferences("shared_file", MODE_PRIVATE);
		editor = sp.edit();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		sd = new StoreageData(context);
		// Install time and version are written only when missing, so they keep the values from the
		// first launch.
		String time = sd.getDataString(Const.INSTALL_TIME);
		if(ToolUtils.isNull(time)){
			time = ToolUtils.getDateTimeByFormat("yyyy-MM-dd HH:mm:ss");
			sd.setDataString(Const.INSTALL_TIME, time);
		}
		String version = sd.getDataString(Const.INSTALL_VERSION);
		if(ToolUtils.isNull(version)){
			version = ToolUtils.getVersionName(context);
			sd.setDataString(Const.INSTALL_VERSION, version);
		}
		Log.i("安装时间与版本",time + "-" + version);
		playNum = sd.getDataInt("playNum");
		// The open count rises only when the launch intent marks the splash screen as its source,
		// not on other returns to this screen.
		String inType = getIntent().getStringExtra("in_main");
		if("splash".equals(inType)){
			playNum++;
			sd.setDataInt("playNum", playNum);
		}
		// Screen size is stored for other screens to read from StoreageData.
		sd.setDataInt("screenWidth", screenWidth);
		sd.setDataInt("screenHeight", screenHeight);
		// One Toast is reused by showTip so rapid progress updates replace its text instead of
		// stacking new toasts.
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// The sliding menu must exist before initSlidingLayout, whose button calls sm.showMenu().
		initSlidingMenu(savedInstanceState);
		initSlidingLayout();
		
		cpId = ToolUtils.getCp(context);
		initDialog();
		try {
			// The remote services are started only with a network; without one, agent stays null
			// until the feedback menu item creates it.
			if(ToolUtils.isNetworkConnected(context)){
				initAd();
			}else{
				ToastUtils.showToastByImg(context, "亲，网络未连接，请先连接网络", R.drawable.shangxin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button app = (Button)findViewById(R.id.shelf_image_button);
		// The search button shows only with a non-empty cp id and a network, and when the online
		// flag is "yes" or contains that cp id. An empty flag falls back to Const.DEFAULT_CP.
		String search = OnlineConfigAgent.getInstance().getConfigParams(context, Const.SEARCH_ACTIVITY);
		if(ToolUtils.isNull(search)){
			search = Const.DEFAULT_CP;
		}
		if(!ToolUtils.isNull(cpId) && ToolUtils.isNetworkConnected(context) && ("yes".equals(search) || search.indexOf(cpId)!=-1)){
			app.setVisibility(View.VISIBLE);
			app.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onStart() {
		// Runs before the base onStart on every start, so the speech defaults are stored before
		// any screen that reads them.
		setTingshuParams();
		super.onStart();
	}
	
	/**
	 * Fills in reading-aloud settings: a stored 0 counts as unset and becomes volume 100, speed 40
	 * and pitch 50. The voice name is defaulted only when tingshu_type is true and no name is
	 * stored. Every value is written back, so later reads get the defaults.
	 */
	private void setTingshuParams() {
		int yl = sd.getDataInt("tingshu_yinliang");
		int ys = sd.getDataInt("tingshu_yinsu");
		int yd = sd.getDataInt("tingshu_yindiao");
		String fyr = sd.getDataString("tingshu_fayinren");
		boolean isLine = sd.getDataBoolean("tingshu_type");
		if(isLine==true && StringUtil.isNull(fyr)){
			fyr = "xiaoyan";
		}
		if(yl==0){
			yl = 100;
		}
		if(ys==0){
			ys = 40;
		}
		if(yd==0){
			yd = 50;
		}
		sd.setDataString("tingshu_fayinren", fyr);
		sd.setDataInt("tingshu_yindiao", yd);
		sd.setDataInt("tingshu_yinsu", ys);
		sd.setDataInt("tingshu_yinliang", yl);
	}

	private void initDialog(){
		// A second copy of the main layout, used only as the anchor view for showAtLocation.
		mainlayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.main, null);
		// The popup layouts are inflated once and reused by every popup; the item click handler
		// writes into these text views before each details popup is shown.
		detailDialoglayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.book_details_info, null);
		chooseDialoglayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scan_book_choose, null);
		tipsDialoglayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tips_info, null);
		titleTxt = (TextView)detailDialoglayout.findViewById(R.id.detail_title);
		statusTxt = (TextView)detailDialoglayout.findViewById(R.id.detail_status);
		processTxt = (TextView)detailDialoglayout.findViewById(R.id.detail_progress);
		storageTxt = (TextView)detailDialoglayout.findViewById(R.id.detail_storage);
		timeTxt = (TextView)detailDialoglayout.findViewById(R.id.detail_time);
	}
	
	private void initAd(){
		OnlineConfigAgent.getInstance().updateOnlineConfig(context);
		// Starts the speech service used by the reading screens.
		SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
		agent = new FeedbackAgent(context);
		agent.sync();
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Stores the raw status; only the value 0 is acted on, by onClick and by the tips
				// Yes button.
				updateMark = updateStatus;
			}

		});
		
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			
			@Override
			public void OnDownloadUpdate(int progress) {
				// Download callbacks go through showTip, which posts to the UI thread and reuses
				// mToast.
				showTip(String.format(context.getString(R.string.update_version), progress));
			}
			
			@Override
			public void OnDownloadStart() {
				Toast.makeText(context, "开始下载新版本...", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void OnDownloadEnd(int result, String file) {
				Toast.makeText(context, "下载完成，请点击安装！", Toast.LENGTH_SHORT).show();
			}
		});
		
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		mPushAgent.setDebugMode(false);
		PushAgent.getInstance(context).onAppStart();
		UmengUpdateAgent.silentUpdate(this);
	}
	
	/**
	 * Can be called from any thread; the text is set and shown on the UI thread.
	 */
	private void showTip(final String msg){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(msg);
				mToast.show();
			}
		});
	}
	
	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
		// After a restore the fragment manager has already re-created the menu fragment, so it is
		// only looked up. A new fragment would duplicate it.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new MenuListFragment(new MenuListFragment.onMenuItemClick() {
				
				@Override
				public void click(int position) {
					// Forwards the tapped menu row to setContentFragmentView, then slides the
					// shelf back over the menu.
					setContentFragmentView(position);
					sm.showContent();
				}
			});
			
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
	}
	

	/**
	 * Maps side-menu rows 0 to 6 to actions; any other index does nothing. Rows 0 and 2 need a
	 * network, and row 1 only shows a message.
	 */
	public void setContentFragmentView(int index) {
		
		switch (index) {
		case 0:
			//扫描入库
			MobclickAgent.onEvent(context, "scan_book");
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络未连接，请先连接网络", Toast.LENGTH_SHORT).show();
			}else{
				IntentUtil.start_activity(MainActivity.this, ScanBookActivity.class);
			}
			break;
		case 1:
			//热销app下载
			if(ToolUtils.isNetworkConnected(context)){
				ToastUtils.showToastByImg(context, "亲，该版本为我们的青春版，暂不提供精品应用的展示哟，敬请期待旗舰版的上线哈", R.drawable.shangxin);
			}else{
				ToastUtils.showToastByImg(context, "亲，网络未连接，请先连接网络", R.drawable.shangxin);
			}
			break;
		case 2:
			//意见反馈
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络未连接，请先连接网络", Toast.LENGTH_SHORT).show();
			}else{
				// initAd() made no agent when the shelf started without a network.
				if(agent == null){
					agent = new FeedbackAgent(context);
				}
				agent.startFeedbackActivity();
			}
			break;
		case 3:
			//帮助
			MobclickAgent.onEvent(context, "help");
			IntentUtil.start_activity(MainActivity.this, GuideActivity.class);
			break;
		case 4:
			//关于
			MobclickAgent.onEvent(context, "about");
			IntentUtil.start_activity(MainActivity.this, AboutActivity.class);
			break;
		case 5:
			//设置
			MobclickAgent.onEvent(context, "setting");
			IntentUtil.start_activity(MainActivity.this, SettingActivity.class);
			break;
		case 6:
			//分享应用
			MobclickAgent.onEvent(context, "share_app");
			// This loading dialog stays up until onPause closes it when the share chooser covers
			// the screen.
			showProgressDialog("正在加载...");
			try {
				ToolUtils.shareWithOther(context, Const.SHARE_MSG, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	private void initSlidingLayout(){
		Button btn_showMenu = (Button) findViewById(R.id.btn_leftTop);
		btn_showMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sm.showMenu();
			}
		});
	}
	
	/**
	 * Called from onResume and after every delete. It reloads the list, then makes a new adapter
	 * and sets fresh listeners each time.
	 */
	private void loadBook(){
		listFileName();
		bookShelf = (GridView)findViewById(R.id.bookShelf);
		adapter = new ShelfAdapter();
		bookShelf.setAdapter(adapter);
		bookShelf.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// A long press on any cell flips delete mode for the whole grid, and the adapter
				// redraw shows or hides every delete badge.
				if(isShowDelete){
					isShowDelete = false;
				}else{
					isShowDelete = true;
				}
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		bookShelf.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The adapter reports book.size() + 5 cells. Index book.size() is the add
					// cell, and the higher indexes are blank padding cells that this check
					// ignores.
					if(position <= book.size()){
						if(position == book.size()){
							showChoosePopupWindow();
						}else{
							if(isShowDelete){
								deleteBook(book.get(position));
							}else{
								BookVo bv = book.get(position);
								String path = bv.getPath();
								File f = new File(path);
								// File.length() returns 0 for a path that no longer exists, so a
								// removed file or an empty one only gets a toast.
								if(f.length()==0){
									Toast.makeText(context, "该书籍已从SD卡中被移除", Toast.LENGTH_SHORT).show();
									return;
								}
								titleTxt.setText("书名:" + bv.getTitle());
								// Progress is keyed by the MD5 of the path, matching what the
								// adapter reads and deleteBook removes.
								String percent = sd.getDataString(StringUtil.encryptMD5(bv.getPath()));
								if(StringUtil.isNull(percent)){
									percent = "0%";
								}
								processTxt.setText("进度:" + percent);
								storageTxt.setText(bv.getPath()+"");
								String status = "未读";
								if(bv.getReady() == 1){
									status = "已读";
								}
								statusTxt.setText("状态:" + status);
								timeTxt.setText(bv.getNow());
								//show detail dialog
								showDetailsPopupWindow(0,0,bv);
							}
						}
					}
				} catch (SQLException e) {
					Log.e(TAG, "list.setOnItemClickListener-> SQLException error",e);
				} catch (Exception e) {
					Log.e(TAG, "list.setOnItemClickListener Exception",e);
				}
			}
		});
	}
	
	/**
	 * Soft delete: the row is kept, with type 0, ready 0 and a fresh time, so listFileName skips
	 * it. The stored progress, the three per-path reading keys and every bookmark for that path
	 * are also removed.
	 */
	private void deleteBook(BookVo bv){

		try {
			db = bookDB.getWritableDatabase();
			String path = bv.getPath();
			//delete book
			ContentValues values = new ContentValues();
			values.put("now", DateUtil.getNow());
			values.put("type", 0);
			values.put("ready", 0);
			// The type=1 condition touches only rows still on the shelf.
			db.update("spacebook", values, "path=? and type=1", new String[] { path });
			sd.removeData(StringUtil.encryptMD5(bv.getPath()));
			//delete book record
			editor.remove(path + "jumpPage");
			editor.remove(path + "count");
			editor.remove(path + "begin");
			editor.commit();
			//delete book mark
			markhelper = new MarkHelper(context, "spacemark");
			SQLiteDatabase markDb = markhelper.getWritableDatabase();
			markDb.delete("spacemark", "path=?", new String[] { path });
			markDb.close();
			
			db.close();
		} catch (SQLException e) {
			Log.e(TAG, "onContextItemSelected-> SQLException error", e);
		} catch (Exception e) {
			Log.e(TAG, "onContextItemSelected-> Exception error", e);
		}
		
		// Reloads even when a step above failed, so the grid matches whatever the database now
		// holds. Delete mode is left as it was.
		loadBook();
	
	}
	
	/**
	 * Each call makes a new PopupWindow around the same reused layout and binds the buttons again,
	 * so they act on the book passed in this time.
	 */
	public void showDetailsPopupWindow(int x,int y, final BookVo bv){

		openBtn = (Button)detailDialoglayout.findViewById(R.id.openBookBtn);
		shareBtn = (Button)detailDialoglayout.findViewById(R.id.shareBtn);
		detailBtn = (Button)detailDialoglayout.findViewById(R.id.detailBtn);
		delBtn = (Button)detailDialoglayout.findViewById(R.id.delBtn);
		
		// x and y are offsets from the centre of the anchor; the only shown caller passes 0, 0.
		detailPopupWindow = new PopupWindow(detailDialoglayout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A PopupWindow needs some background drawable before outside touches and Back will dismiss
		// it, so it gets a fully transparent one.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		detailPopupWindow.setBackgroundDrawable(cd);
		detailPopupWindow.setOutsideTouchable(true);
		detailPopupWindow.setFocusable(true);
		detailPopupWindow.setAnimationStyle(R.style.book_info_dialog);
		detailPopupWindow.showAtLocation(mainlayout, Gravity.CENTER, x, y);
		openBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDetailDialog();
				if(book != null){
					// Marks every row with this path as read (ready 1), with no type filter,
					// before the reader opens.
					db = bookDB.getWritableDatabase();
					String path = bv.getPath();
					// The loading dialog is closed by onPause once the reader covers this screen.
					showProgressDialog("正在打开书籍...");
					ContentValues values = new ContentValues();
					values.put("ready", 1);
					db.update("spacebook", values, "path=?", new String[] { path });
					db.close();
					
					it = new Intent();
					it.setClass(context, ReadBookActivity.class);
					// The reader receives the book only through the "bookPath" extra.
					it.putExtra("bookPath", path);
					MainActivity.this.startActivity(it);
					overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
				}
			}
		});
		
		detailBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				closeDetailDialog();
				if(book != null){
					MobclickAgent.onEvent(context, "baike");
					String bookName = bv.getTitle();
					// The full title, not the shortened cover name, is encoded into the search
					// query.
					String word = ToolUtils.encode(bookName);
					String url = "http://wapbaike.baidu.com/search?word=" + word + "&submit=%E8%BF%9B%E5%85%A5%E8%AF%8D%E6%9D%A1&uid=YOUR_BAIDU_UID&ssid=&st=1&bk_fr=srch&bd_page_type=1";
					Intent i = new Intent("android.intent.action.VIEW");
					i.setData(Uri.parse(url));
					startActivity(i);
					overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
				}
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MobclickAgent.onEvent(context, "share_book");
				// Unlike the other buttons, sharing leaves the details popup open.
				ToolUtils.shareWithOther(context, "我觉得《" + bv.getTitle() + "》这本书还不错，推荐一下！",null);
			}
		});
		delBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				closeDetailDialog();
				deleteBook(bv);
			}
		});
	}
	
	public void closeDetailDialog(){
		if(detailPopupWindow !=null && detailPopupWindow.isShowing()){
			detailPopupWindow.dismiss();
		}
	}
	
	public void showChoosePopupWindow(){

		znBtn = (Button)chooseDialoglayout.findViewById(R.id.zn_button);
		ksBtn = (Button)chooseDialoglayout.findViewById(R.id.ks_button);
		// Both import screens are started for a result, but the new books only appear through the
		// reload in onResume when this screen returns.
		cPopupWindow = new PopupWindow(chooseDialoglayout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		cPopupWindow.setBackgroundDrawable(cd);
		cPopupWindow.setOutsideTouchable(true);
		cPopupWindow.setFocusable(true);
		cPopupWindow.setAnimationStyle(R.style.book_info_dialog);
		cPopupWindow.showAtLocation(mainlayout, Gravity.CENTER, 0, 0);
		znBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				closeChooseDialog();
				Intent i = new Intent(context, InActivity.class);
				startActivityForResult(i, REQUEST_CODE_OPEN_FILE);
				overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
			}
		});
		
		ksBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				closeChooseDialog();
				Intent i = new Intent(context, OpenFileActivity.class);
				startActivityForResult(i, REQUEST_CODE_OPEN_FILE);
				overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
			}
		});
	}
	
	/**
	 * Used for the upgrade prompt. No simply closes it, and Yes starts the forced update only
	 * while updateMark is 0.
	 */
	public void showTipsPopupWindow(String msg){

		tipsNo = (Button)tipsDialoglayout.findViewById(R.id.tips_no);
		tipsYes = (Button)tipsDialoglayout.findViewById(R.id.tips_yes);
		tipsContent = (TextView)tipsDialoglayout.findViewById(R.id.tips_content);
		tipsContent.setText(msg);
		tipsPopupWindow = new PopupWindow(tipsDialoglayout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		tipsPopupWindow.setBackgroundDrawable(cd);
		tipsPopupWindow.setOutsideTouchable(true);
		tipsPopupWindow.setFocusable(true);
		tipsPopupWindow.setAnimationStyle(R.style.book_info_dialog);
		tipsPopupWindow.showAtLocation(mainlayout, Gravity.CENTER, 0, 0);
		tipsNo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				closeTipsDialog();
			}
		});
		
		tipsYes.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				closeTipsDialog();
				if(updateMark==0){
					UmengUpdateAgent.forceUpdate(context);
				}
			}
		});
	}
	
	/**
	 * Each close method can be called any number of times, including before its popup was ever
	 * created.
	 */
	public void closeChooseDialog(){
		if(cPopupWindow !=null && cPopupWindow.isShowing()){
			cPopupWindow.dismiss();
		}
	}
	
	public void closeTipsDialog(){
		if(tipsPopupWindow !=null && tipsPopupWindow.isShowing()){
			tipsPopupWindow.dismiss();
		}
	}
	
	public void closeProgressDialog(){
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}
	
	private void showProgressDialog(String msg) {
		mpDialog = LoadingDialog.createLoadingDialog(context, msg);
		mpDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes any popup. It then leaves delete mode if that is on, and only
		// otherwise goes to the exit check.
		closeDetailDialog();
		closeChooseDialog();
		closeTipsDialog();
		if(isShowDelete){
			isShowDelete = false;
			adapter.notifyDataSetChanged();
		}else{
			isExit();
		}
	}
	/**
	 * Two back presses less than 2000 ms apart leave the screen. With a toast at 10000 ms, a press
	 * at 11500 ms exits, while one at 12500 ms shows the toast again and restarts the window.
	 */
	private void isExit(){
		long nowTime = System.currentTimeMillis();
		if ((nowTime - mBackTime) >= DIFF_DEFAULT_BACK_TIME) {
			mBackTime = nowTime;
			Toast.makeText(getApplicationContext(), R.string.exit_news_str,
					Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume picks up books imported in other screens and progress saved by
		// the reader.
		this.loadBook();
	}

	
	@Override
	protected void onDestroy() {
		closeProgressDialog();
		closeDetailDialog();
		closeChooseDialog();
		closeTipsDialog();
		// Closes the handle the last database call opened, if there was one.
		if(db != null) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closing the dialogs here ends the loading dialogs left up by the open button and by
		// share-app.
		closeProgressDialog();
		closeDetailDialog();
		closeChooseDialog();
		closeTipsDialog();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only reachable when onCreate made the search button visible and registered this
		// listener.
		case R.id.shelf_image_button:
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络未连接，请先连接网络",Toast.LENGTH_SHORT).show();
			}else{
				// An update status of 0 shows the upgrade prompt in place of opening search.
				if(updateMark==0){
					closeTipsDialog();
					showTipsPopupWindow("亲，新版本上线啦！广告少了，内容多了，系统稳了，更好玩了，简直就是硕堡了，还不赶紧去升级！！！");
				}else{
					Intent i = new Intent(context,SearchActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scales the image at filePath to 40 by 40 pixels and passes it, with a market string built
	 * from the package name, to ToolUtils.createBitmap. On any failure the input path is returned
	 * unchanged.
	 */
	private String createQrCode(String filePath){
		final int IMAGE_HALFWIDTH = 20;
		try {
			ContentResolver resolver = this.getContentResolver();
			File file = new File(filePath);
			Uri originalUri = Uri.fromFile(file);
			Bitmap mBitmap = MediaStore.Images.Media.getBitmap(resolver,originalUri);

			Matrix matrix = new Matrix();

			// Both factors target 2 * IMAGE_HALFWIDTH: a 200 by 100 image gives sx 0.2 and sy 0.4,
			// so the result is 40 by 40.
			float sx = (float) 2 * IMAGE_HALFWIDTH/ mBitmap.getWidth();

			float sy = (float) 2 * IMAGE_HALFWIDTH/ mBitmap.getHeight();

			matrix.setScale(sx, sy);

			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);

			String packName = Const.APP_MARKET + context.getPackageName();
			// Re-reads the default-charset bytes as ISO-8859-1 characters.
			packName = new String(packName.getBytes(),"ISO-8859-1");
			filePath = ToolUtils.createBitmap(packName,mBitmap,"logo.png");
		} catch (Exception e) {

			Log.e("TAG-->Error", e.toString());
		}
		return filePath;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {//action
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.in_scan_book:
			Intent i = new Intent();
			i.setClass(context, OpenFileActivity.class);
			// Unlike the add cell, this opens the file browser without asking for a result.
			startActivity(i);
			overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
		break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Draws the shelf from the activity's book list, sd and isShowDelete, so notifyDataSetChanged
	 * is enough after any of them changes.
	 */
	class ShelfAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One cell per book, plus the add cell, plus four blank padding cells.
			return book.size() + 5;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself; the click handler reads books from the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_item, null);
			TextView cover = (TextView) view.findViewById(R.id.imageView1);
			TextView bp = (TextView) view.findViewById(R.id.book_percent);
			ImageView deleteView = (ImageView)view.findViewById(R.id.deleteView);
			if(position < book.size()){
				BookVo bv = book.get(position);
				int ready = bv.getReady();
				cover.setText(bv.getName());
				String percent = sd.getDataString(StringUtil.encryptMD5(bv.getPath()));
				if(StringUtil.isNull(percent)){
					percent = "0%";
				}
				// Books marked read (ready 1) show their percentage in green.
				if(ready == 1){
					bp.setTextColor(context.getResources().getColor(R.color.forestgreen));
				}
				bp.setText(percent);
				deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
				cover.setBackgroundResource(R.drawable.cover_txt);
			}else if(position == book.size()){
				cover.setBackgroundResource(R.drawable.cover_add);
			}else{
				// Padding cells keep their place in the grid but show nothing; taps on them still
				// reach the click listener, which ignores them.
				cover.setClickable(false);
				cover.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
}
