/*
 * Main menu screen whose four buttons each open a function screen: system change, speed test, log
 * retrieval and firmware update. A battery receiver registered in onCreate and removed in
 * onDestroy keeps curPower current, and the system-change button is refused below 10. The options
 * menu opens an About dialog filled from stored config values, where tapping the MAC line opens
 * TwoCodeActivity with that text. A double back press within 1.5 seconds asks for confirmation
 * before finishing.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.utils.AppUtils;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;

public class MultipleFunctionSelectActivity extends AppRootActivity {
    /**
     * All four function screens are started with this same request code, so their results cannot
     * be told apart by code alone.
     */
    private static final int REQUEST_BACK_FROM_FUNCTIONACTIVITY = 3;
    public static String TAG="FunctionSelectActivity";
    Button btn_update;
    Button btn_check;
    Button btn_loggget;
    Button btn_system_update;
    AlertDialog alertdialog_About;

    private Context context;
    /**
     * Last battery level received. It is 0 until the first ACTION_BATTERY_CHANGED delivery, and
     * that sticky broadcast normally arrives right after registration.
     */
    int curPower=0;
    private BroadcastReceiver reciver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
         if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // A missing extra gives 0, which keeps the system-change button refused.
                int power= intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                curPower=power;
            }
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplefunctionselect);
        // Must run before iniView, because the four buttons stay null until binding assigns them
        // and setting their listeners would throw.
        ButterKnife.bind(this);
        context=this;
        regeistBatteryNum();
        iniView();

    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(reciver);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.action_about) {
            startAboutDialog();
        }
        // The About item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a new dialog on every call and keeps it in alertdialog_About so the MAC click handler
     * can dismiss it.
     */
    public void startAboutDialog(){
        final View view1 = LayoutInflater.from(this).inflate(
                R.layout.dialog_set_meu, null, false);
        TextView tv_region=(TextView) view1.findViewById(R.id.tv_regionno);
        TextView tv_gigaver=(TextView) view1.findViewById(R.id.tv_linuxversion);
        TextView tv_appversion=(TextView)view1.findViewById(R.id.tv_appversion);
        final TextView tv_Mac=(TextView) view1.findViewById(R.id.tv_Mac);
        TextView tv_systemversion= (TextView) view1.findViewById(R.id.tv_systemversion);

        // Each config value falls back to "-" when it is not stored.
        tv_region.setText(UnitTool.getConfig(context, "region", "-"));
        String ver=AppUtils.getVersionName(this);
        tv_gigaver.setText(UnitTool.getConfig(context, "speetSoftVer", "-"));
        tv_Mac.setText(UnitTool.getConfig(context, "speedmoduleMac", "-"));
        tv_systemversion.setText(UnitTool.getConfig(context, "speedSystemVer", "-"));
        tv_appversion.setText("v"+ver);

        tv_Mac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mactext=tv_Mac.getText().toString().trim();
                char[] macchar=mactext.toCharArray();
                for(char c:macchar){
                    // Rejects any character from U+4E00 up to but not including U+9EAF. The "-"
                    // fallback passes this check and is sent on as the barcode text.
                    if('\u4e00'<=c&&c<'\u9eaf'){
                        Toast.makeText(context,"生成条形码的时刻不能是中文",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("mac", mactext);
                intent.setClass(context,TwoCodeActivity.class);
                startActivityForResult(intent,0);
                // Dismissed only after the barcode screen is started. An invalid MAC returns early
                // and leaves the dialog open.
                alertdialog_About.dismiss();
            }
        });
    // The OK listener does nothing itself; the button click alone closes the dialog.
    alertdialog_About=new AlertDialog.Builder(this)
            .setTitle(R.string.action_about)
            .setView(view1).
            setPositiveButton(R.string.idOk,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        // Touches outside cannot close it; only OK or back can.
        alertdialog_About.setCanceledOnTouchOutside(false);

        alertdialog_About.show();
    }
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.main, menu); // 自己设置的menu.xml路径
            return true;

    }

    public void iniView(){
        //升级系统
        btn_system_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is inclusive. At 10 the screen opens, while at 9 the toast reads
                // "当前电量9%…" and nothing starts.
                if(curPower>=10) {
                    Intent intent = new Intent();
                    intent.setClass(context, P2plusSysChangeActivity.class);
                    startActivityForResult(intent, REQUEST_BACK_FROM_FUNCTIONACTIVITY);
                }else{
                    Toast.makeText(context,"当前电量"+String.valueOf(curPower)+"%,请确保Pda有至少10%的电量。",Toast.LENGTH_SHORT).show();
                }

            }
        });

        //千兆测速
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, P2plusSpeedCompleteActivity.class);
                startActivityForResult(intent, REQUEST_BACK_FROM_FUNCTIONACTIVITY);

            }
        });
        //日志获取
        btn_loggget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context,P2plusSpeedLogGetActivity.class);
                startActivityForResult(intent, REQUEST_BACK_FROM_FUNCTIONACTIVITY);
            }
        });
        //GigaUpdataActivity
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context,GigaUpdataActivity.class);
                startActivityForResult(intent, REQUEST_BACK_FROM_FUNCTIONACTIVITY);
            }
        });




    }
    /*
  * 监听电量
  * */
    public void regeistBatteryNum(){
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(reciver, iFilter);
    }

    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setMessage(R.string.key_areyousure_exit);

        builder.setTitle(R.string.idPrompt);
        builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        // The dialog cannot be dismissed by back or outside touch, so the user must pick Cancel or
        // OK.
        builder.setCancelable(false);
        builder.create().show();
    }
    /**
     * Time of the last back press that showed the hint. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTimeout = 0;

    @Override
    public void onBackPressed() {


        // Example: a press at t shows the toast and records t. A press at t+1000 gives 1000 ≤ 1500
        // and opens the exit dialog. A press at t+2000 instead shows the toast again and records
        // the new time.
        if (System.currentTimeMillis() - mExitTimeout > 1500) {
            final Toast t = Toast.makeText(getApplicationContext(),
                    R.string.key_double_click_exit_test, Toast.LENGTH_SHORT);
            t.show();
            mExitTimeout = System.currentTimeMillis();
        } else {
            showExitDialog();
        }

    }
}
