/*
 * On creation builds twenty resistivity parameter objects that share one project name and carry
 * well numbers 0 through 19. Each one is passed with an empty data list to FileHelper's
 * writeResistivityExcel.
 */
package com.lorvonix.whjkdatareceive.activity;

import android.os.Bundle;

import com.lorvonix.whjkdatareceive.domain.resistivity.ResistivityParam;
import com.lorvonix.whjkdatareceive.utils.FileHelper;

import java.util.ArrayList;

public final class TestActivity001 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        insertTestData();
    }

    private final void insertTestData() {
        for (int i = 0; i < 20; i++) {
            ResistivityParam resistivityParam = new ResistivityParam();
            resistivityParam.setProjectName("工程001");
            resistivityParam.setWellNum("井号---" + i);

            // A fresh empty list is passed on each call, so no measurement rows are supplied.
            FileHelper.Companion.writeResistivityExcel(resistivityParam, new ArrayList<>());
        }
    }

}
