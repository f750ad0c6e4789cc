package com.velvinix.a433;

import com.velvinix.R;

public class AddDev433WaterInducActivity extends AddDev433TransActivity {


    @Override
    protected void contentView() {
        // Only the layout differs; views and learning flow come from AddDev433TransActivity.
        setContentView(R.layout.add_dev_433_waterinduc_activity);
    }
}
