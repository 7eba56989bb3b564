package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;

import java.util.ArrayList;

/**
 * 课程列表页: shows EXTRA_SHOW_TITLE and one row per ClassDataItem of EXTRA_DATA_LIST.
 */
public class FixedClassActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_class);
        String title = getIntent().getStringExtra("EXTRA_SHOW_TITLE");
        ((TextView) findViewById(R.id.fixed_class_title)).setText(title);
        ArrayList<ClassDataItem> items = (ArrayList<ClassDataItem>) getIntent().getSerializableExtra("EXTRA_DATA_LIST");
        ArrayList<String> names = new ArrayList<>();
        for (ClassDataItem item : items) {
            // A lesson opened from the grid comes as one item without a name: its row shows the title.
            names.add(TextUtils.isEmpty(item.getName()) ? title : item.getName());
        }
        ((ListView) findViewById(R.id.fixed_class_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
