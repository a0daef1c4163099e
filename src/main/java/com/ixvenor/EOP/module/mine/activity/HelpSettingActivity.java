/*
 * Builds a help screen with a title bar and two entries: one opens the feedback activity with a
 * heading passed as an extra, the other opens the in-app web view on a fixed help page.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.workbench.activity.SuggestionActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.sunac.EOP.R;

public class HelpSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_setting);
        TextView titleTextView = (TextView) findViewById(R.id.common_top_title);
        titleTextView.setText("帮助");
        // The title bar's left button uses the normal back behaviour, so this screen simply
        // closes.
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpSettingActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.ll_suggestion_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SuggestionActivity receives its heading through the "title" extra instead of
                // setting its own.
                startActivity(new Intent(HelpSettingActivity.this, SuggestionActivity.class).putExtra("title", "意见反馈"));
            }
        });
        findViewById(R.id.ll_help_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpSettingActivity.this, WebViewActivity.class);
                // Extras are looked up by exact key, so the upper-case "URL" has to match the key
                // WebViewActivity reads.
                intent.putExtra("URL", "https://portal.example/gzh/qa2.html");
                startActivity(intent);
            }
        });
    }
}
