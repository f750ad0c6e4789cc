/*
 * Same learn flow as AddDev433TransActivity, with the add_dev_433_doormag_activity layout.
 */
package com.velvinix.a433;

import com.velvinix.R;

public class AddDev433DoormagActivity extends AddDev433TransActivity {


    @Override
    protected void contentView() {
        setContentView(R.layout.add_dev_433_doormag_activity);
    }
}
