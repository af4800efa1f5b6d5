/*
 * Settings screen. Its rows open the about, city-change, offline and help screens, and a switch
 * stores the auto-location flag "isLoc" through SpTools. onResume re-reads the chosen city from
 * the "loginInfo" preferences and the switch position from "isLoc", which defaults to true.
 * initView sets the layout first and initData then looks up views in it, so that order matters.
 * Resume and pause are also forwarded to JPush.
 */
package com.alsaza.goodpark.menu;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.seldedor.epark.R;
import com.alsaza.goodpark.MainActivity;
import com.alsaza.goodpark.menu.menu6.AboutUsActivity;
import com.alsaza.goodpark.menu.menu6.CityChangeActivity;
import com.alsaza.goodpark.menu.menu6.HelpActivity_main;
import com.alsaza.goodpark.menu.menu6.OfflineActivity;
import com.alsaza.goodpark.utils.LogUtil;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.SlidingMenuView;
import com.alsaza.goodpark.view.WiperSwitch;

public class Menu7Activity extends ActivityGroup {
    // 标题栏视图引用
    private TextView text_title;
    // 菜单按钮
    private ImageButton button_menu;
    private SharedPreferences sp;
    private TextView tv_menu6_city;
    private RelativeLayout layout_menu6_changecity;
    private RelativeLayout layout_menu6_offline;
    private RelativeLayout layout_menu6_aboutus;
    private RelativeLayout layout_menu6_help;
    private WiperSwitch switch_menu6_autoloc;
    private long mExitTime;

    WifiManager wifiManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.logWithMethod(new Exception(), "instanceID=" + this.toString());
        super.onCreate(savedInstanceState);
        // initView must come first because initData's findViewById calls need the layout that
        // initView sets.
        initView();
        initData();
    }

    private void initData() {
        // Assigned here and read in onResume, which runs after onCreate.
        sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        tv_menu6_city = (TextView) findViewById(R.id.tv_menu6_city);
        switch_menu6_autoloc = (WiperSwitch) findViewById(R.id.switch_menu6_autoloc);
        layout_menu6_offline = (RelativeLayout) findViewById(R.id.layout_menu6_offline);
        layout_menu6_changecity = (RelativeLayout) findViewById(R.id.layout_menu6_changecity);
        layout_menu6_aboutus = (RelativeLayout) findViewById(R.id.layout_menu6_aboutus);
        layout_menu6_help = (RelativeLayout) findViewById(R.id.layout_menu6_help);

        layout_menu6_aboutus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(Menu7Activity.this, AboutUsActivity.class);
                startActivity(i);
            }
        });

        layout_menu6_changecity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(Menu7Activity.this, CityChangeActivity.class);
                startActivity(i);

            }
        });
        layout_menu6_offline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.setClass(Menu7Activity.this, OfflineActivity.class);
                startActivity(i);

            }
        });
        // Stores the switch position in "isLoc" on each change; the read-back that follows uses
        // the same default of true as onResume.
        switch_menu6_autoloc.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {

                Log.v("admin", "check if auto loc" + checkState);
                if (checkState) {
                    SpTools.setBoolean(Menu7Activity.this, "isLoc", true);
                    System.out.println(SpTools.getBoolean(Menu7Activity.this, "isLoc", true));
                } else {
                    SpTools.setBoolean(Menu7Activity.this, "isLoc", false);
                    System.out.println(SpTools.getBoolean(Menu7Activity.this, "isLoc", true));
                }
            }
        });
        layout_menu6_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(Menu7Activity.this, HelpActivity_main.class);
                startActivity(i);

            }
        });

    }

    private void initView() {
        // The layout is set here and not in onCreate, so anything that looks up views has to run
        // after this method.
        setContentView(R.layout.activity_menu6);

        // 获取头部的菜单按钮并设置点击监听
        button_menu = (ImageButton) findViewById(R.id.ib_base_content_menu);
        button_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Screen 1 opens the sliding menu; any other screen closes it.
                int currentScreen = MainActivity.slidingMenuView.getCurrentScreen();
                if (currentScreen == 1) {
                    MainActivity.showMenu(Menu7Activity.this);
                } else {
                    MainActivity.hideMenu();
                }
            }
        });
        // 获取头部翻页标题文字视图引用
        text_title = (TextView) findViewById(R.id.tv_base_content_title);
        text_title.setText(R.string.menu7);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.logWithMethod(new Exception(), "toMain");
            toMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces MainActivity.tabcontent with Menu1Activity's decor view, started through the local
     * activity manager, and sets SlidingMenuView.state to 1 and MainActivity.flag to the first
     * menu's layout id.
     */
    private void toMain() {
        LogUtil.logWithMethod(new Exception());
        Intent i = new Intent(Menu7Activity.this, Menu1Activity.class);
        SlidingMenuView.state = 1;
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        @SuppressWarnings("deprecation")
        // 获取需要打开的Activity的View
                View view = getLocalActivityManager().startActivity(Menu1Activity.class.getName(), i).getDecorView();
        MainActivity.tabcontent.requestChildFocus(view, MainActivity.tabcontent);
        MainActivity.tabcontent.removeAllViews();
        MainActivity.tabcontent.addView(view);
        MainActivity.flag = R.id.layout_menu1;
    }

    @Override
    protected void onResume() {
        // Read again on every resume, so a value changed while another screen was open shows on
        // return. When no city is stored, the label is empty.
        tv_menu6_city.setText(sp.getString("ChooseCity", ""));
        // With no stored value, the switch shows as on because the default is true.
        switch_menu6_autoloc.setChecked(SpTools.getBoolean(Menu7Activity.this, "isLoc", true));
        System.out.println(SpTools.getBoolean(Menu7Activity.this, "isLoc", true));
        LogUtil.logWithMethod(new Exception(), "isLoc");
        super.onResume();
        // JPush's lifecycle hooks, called next to the activity's own resume and pause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        LogUtil.logWithMethod(new Exception());
        super.onPause();
        JPushInterface.onPause(this);
    }

}
