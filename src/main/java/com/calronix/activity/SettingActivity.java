/*
 * Lets the user adjust read-aloud settings: online or offline mode, speaker, volume, pitch and
 * speed. onCreate builds the views, then initValue loads the saved values from StoreageData into
 * the seek bars, the labels and the mode icon. Clicks and bar moves only update the fields isLine,
 * fyr, yl, yd, ys and selectedNum. setValue writes all of them back in onPause. setFayinren keeps
 * the speaker label and selectedNum in step with fyr whenever the mode or the speaker changes.
 */
package com.calronix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.calronix.helper.ApkInstaller;
import com.calronix.spaceshelf.R;
import com.calronix.util.StoreageData;
import com.calronix.util.StringUtil;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SettingActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener {
	
	// 听书类型 true在线 false离线
	private Boolean isLine;
	// 音量，音调，语速
	private int yl, yd, ys;
	// 发音人
	private String fyr;
	// 仓库
	private StoreageData sd;
	private SettingActivity context;
	private ImageButton tingshuType, fayinren;
	private SeekBar yinliangBar, yindiaoBar, yinsuBar;
	private TextView yinliangTxt, yindiaoTxt, yinsuTxt, fayinrenTxt;
	private ApkInstaller mInstaller;
	/**
	 * Parallel arrays: entry i is the display name shown in the dialog and the label, and value i
	 * is the id stored in fyr.
	 */
	private String[] cloudVoicersEntries,cloudVoicersValue;
	/**
	 * Index into those arrays, used as the preselected row of the speaker dialog; set by
	 * setFayinren and by a pick in the dialog.
	 */
	private int selectedNum = 0;// 默认选中的发声人
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sd = new StoreageData(context);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		// initLayout must come before initValue, which writes into the views and reads the arrays
		// that initLayout looks up.
		initLayout();
		initValue();
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
	}
	
	private void initLayout() {
		tingshuType = (ImageButton) findViewById(R.id.tingshu_type);
		fayinren = (ImageButton) findViewById(R.id.setting_fayinren);
		yinliangBar = (SeekBar) findViewById(R.id.seekBar_yinliang);
		yindiaoBar = (SeekBar) findViewById(R.id.seekBar_yindiao);
		yinsuBar = (SeekBar) findViewById(R.id.seekBar_yinsu);
		yinliangTxt = (TextView) findViewById(R.id.txt_yinliang);
		yindiaoTxt = (TextView) findViewById(R.id.txt_yindiao);
		yinsuTxt = (TextView) findViewById(R.id.txt_yinsu);
		fayinrenTxt = (TextView) findViewById(R.id.txt_fayinren);
		tingshuType.setOnClickListener(this);
		fayinren.setOnClickListener(this);
		yinliangBar.setOnSeekBarChangeListener(this);
		yindiaoBar.setOnSeekBarChangeListener(this);
		yinsuBar.setOnSeekBarChangeListener(this);
		mInstaller = new ApkInstaller(this);
		// 云端发音人名称列表
		cloudVoicersEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
		cloudVoicersValue = getResources().getStringArray(R.array.voicer_cloud_values);
	}
	
	private void initValue() {
		// Read under the same keys that setValue writes, so values survive between visits.
		yl = sd.getDataInt("tingshu_yinliang");
		ys = sd.getDataInt("tingshu_yinsu");
		yd = sd.getDataInt("tingshu_yindiao");
		fyr = sd.getDataString("tingshu_fayinren");
		isLine = sd.getDataBoolean("tingshu_type");
		
		yinliangBar.setProgress(yl);
		yinsuBar.setProgress(ys);
		yindiaoBar.setProgress(yd);
		yinliangTxt.setText(yl + "");
		yindiaoTxt.setText(yd + "");
		yinsuTxt.setText(ys + "");
		if (isLine) {
			tingshuType.setImageResource(R.drawable.zaixian);
		} else {
			tingshuType.setImageResource(R.drawable.lixian);
		}
		//设置发音人
		setFayinren();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tingshu_type:
			// Going from online to offline clears fyr, and the mode switches only when
			// SpeechUtility reports the speech service installed, after its tts settings are
			// opened. Otherwise the installer runs and isLine stays true, so setFayinren below
			// refills fyr with the default speaker.
			if (isLine) {
				//当前在线,则按钮切换为离线
				fyr = "";
				//检测在线语音合成引擎是否安装
				if (!SpeechUtility.getUtility().checkServiceInstalled()) {
					//未安装在线语音合成引擎
					mInstaller.install();
				} else {
					//直接开启在线语音设置界面
					SpeechUtility.getUtility().openEngineSettings("tts");
					tingshuType.setImageResource(R.drawable.lixian);
					isLine = false;
				}
			} else {
				//当前离线,则按钮切换为在线
				tingshuType.setImageResource(R.drawable.zaixian);
				// Switching to online keeps fyr as it is; setFayinren then finds its matching
				// entry, or uses the default when fyr is empty.
				isLine = true;
			}
			setFayinren();
			break;
		case R.id.setting_fayinren:
			// Online mode offers the cloud speaker list; offline mode blanks the label and sends
			// the user to install or configure the speech service instead.
			if(isLine){
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("选择发音人");
				//选择单选按钮--参数：发音人集合  、 默认选中
				ad.setSingleChoiceItems(cloudVoicersEntries,selectedNum, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						// which is the tapped row, so the value array at the same index gives the
						// id to store.
						fyr = cloudVoicersValue[which];
						selectedNum = which;
						setFayinren();
						dialog.dismiss();
					}
				}).show();
			}else{
				// With isLine false, this call only blanks the label.
				setFayinren();
				fyr = "";
				//检测在线语音合成引擎是否安装
				if (!SpeechUtility.getUtility().checkServiceInstalled()) {
					//未安装在线语音合成引擎
					mInstaller.install();
				} else {
					//直接开启在线语音设置界面
					SpeechUtility.getUtility().openEngineSettings("tts");
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		//页面回收之前保存参数
		setValue();
		// Settings are saved before the analytics pause call and before super.onPause.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default closing transition with the app's close animations, after
		// super.onBackPressed has started finishing the activity.
		overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the bar field rather than the progress argument, and both hold the same value. The
		// label gets a percent sign, so progress 50 shows "50%".
		switch (seekBar.getId()) {
		case R.id.seekBar_yinsu:
			ys = yinsuBar.getProgress();
			yinsuTxt.setText(ys + "%");
			break;
		case R.id.seekBar_yinliang:
			yl = yinliangBar.getProgress();
			yinliangTxt.setText(yl + "%");
			break;
		case R.id.seekBar_yindiao:
			yd = yindiaoBar.getProgress();
			yindiaoTxt.setText(yd + "%");
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		System.out.println("------开始拖动-------");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		System.out.println("------结束拖动-------");
	}
	
	/**
	 * Writes every field back under the keys that initValue reads; after switching to offline, fyr
	 * is saved as "".
	 */
	private void setValue(){
		System.out.println("-----发音人/音调/音速/音量-------" + fyr + "---" + yd + "---" + ys + "---" + yl);
		sd.setDataString("tingshu_fayinren", fyr);
		sd.setDataInt("tingshu_yindiao", yd);
		sd.setDataInt("tingshu_yinsu", ys);
		sd.setDataInt("tingshu_yinliang", yl);
		sd.setDataBoolean("tingshu_type", isLine);
	}
	private void setFayinren(){
		// In online mode an empty speaker falls back to "xiaoyan". The loop then finds fyr in
		// cloudVoicersValue and sets selectedNum and the label from the same index. There is no
		// break, so with duplicate values the last match wins. If fyr matches nothing, selectedNum
		// and the label keep their old values.
		if(isLine){
			if(StringUtil.isNull(fyr)){
				fyr = "xiaoyan";
			}
			for(int i=0; i<cloudVoicersValue.length;i++){
				if(fyr.equals(cloudVoicersValue[i])){
					selectedNum = i;
					fayinrenTxt.setText("[" + cloudVoicersEntries[i] + "]");
				}
			}
		}else{
			fayinrenTxt.setText("");
		}
	}
}
