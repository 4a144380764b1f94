package com.renvono.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renvono.R;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.JsonParser;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.UserConfig;
import com.renvono.utils.Log2;

import java.util.Map;

/**
 * 关于我们(帮助)
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    private TextView tv_back;
    private TextView about_content;
    private TextView about_copyright;
    /**
     * Written by the worker thread and read by mHandler after the signal.
     */
    private String about;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * The message content is ignored, and null or empty text leaves the view unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (about != null && !about.equals("")) {
                about_content.setText(about);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initView();
        // Called after initView because the handler writes to about_content.
        getAboutUsInformationTask();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        about_content = (TextView) findViewById(R.id.about_content);
        about_copyright = (TextView) findViewById(R.id.about_copyright);
        tv_back.setOnClickListener(this);
        about_copyright.setText(getString(R.string.string_copy));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getAboutUsInformationTask() {
        Runnable myrunnable = new Runnable() {

            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                UserConfig config = UserConfig.getInstance();
                String[] keys = new String[] { "phone", "code" };
                // The code value is the MD5 of the phone followed by a fixed suffix.
                String[] values = new String[] {
                        config.phone,
                        MD5.toMD5(config.phone
                                + "YOUR_SIGN_KEY") };
                String API = "http://biz.service.example/abusapi.php";
                String re = http.getJson(API, keys, values, 1);
                JsonParser parser = new JsonParser();
                Map<Object, Object> result = parser.parserAboutUs(re);
                // When parsing yields null, the screen keeps its layout text.
                if (result == null) {
                    System.out.println("接口错误，没有返回的数据");
                    return;
                }
                // err_code 0 shows the data as text, 1 logs it, and any other code is ignored.
                int msg = (Integer) result.get("err_code");
                if (msg == 0) {
                    about = (String) result.get("data");
                    mHandler.sendEmptyMessage(0);
                }
                if (msg == 1) {
                    System.out.println("获取失败了");
                    String str = (String) result.get("data");
                    Log2.i("SettingHelp", str);
                }

            }
        };
        Thread mytd = new Thread(myrunnable);
        mytd.start();
    }

}
