/*
 * Screen that lists bound other people as radio buttons and opens JFXM_WaterActivity for the one
 * checked. onCreate sets the layout, registers the activity with the ActivityisClose singleton and
 * finds the views in initWedgets. Only then does initPeople attach the checked-change listener,
 * because the listener needs radioGroup already looked up. Each pick starts the water screen with
 * a fixed "hh" extra, and the header buttons are handled in onClick.
 */
package com.pelletia.hbyt.jfpt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

public class ChoosePeopleActivity extends BaseActivity {

    private RadioGroup   radioGroup;
    private RadioButton  rb_choose_people, rb_choose_people1;

    private TextView     top_title_text;
    private ImageButton  top_back_btn, top_home_btn;

    private ChoosePeopleActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance is set before super.onCreate, so it is ready to serve as the Intent context
        // inside the listener and onClick.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfxm_water_choosepeople);
        ActivityisClose.getInstance().addActivity(instance);
        initWedgets();
        initPeople();
    }

    // 初始化其他人信息
    private void initPeople() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取选中的radiobutton
                int radioButtonId = group.getCheckedRadioButtonId();
                // Each of the two known button ids starts a new JFXM_WaterActivity with its own
                // fixed "hh" value, so checking one and then the other opens two screens; any
                // other id does nothing.
                switch (radioButtonId) {
                    case R.id.rb_choose_people:
                        Intent intent = new Intent(instance, JFXM_WaterActivity.class);
                        intent.putExtra("hh", "2015011");
                        startActivity(intent);
                        break;
                    case R.id.rb_choose_people1:
                        Intent intent1 = new Intent(instance, JFXM_WaterActivity.class);
                        intent1.putExtra("hh", "2015012");
                        startActivity(intent1);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void initWedgets() {
        top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
        top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
        top_title_text = (TextView) findViewById(R.id.top_title_text);
        top_title_text.setText("已绑定的他人信息");
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_choose_people = (RadioButton) findViewById(R.id.rb_choose_people);
        rb_choose_people1 = (RadioButton) findViewById(R.id.rb_choose_people1);
    }

    /**
     * Back defers to the system back behaviour. Home starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which, when MainActivity already exists in the task, finishes the
     * activities above it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.top_home_btn:
                Intent intent = new Intent(instance, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
