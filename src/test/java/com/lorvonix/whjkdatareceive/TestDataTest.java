/*
 * Sets up TestActivity001 and then opens the workbook it leaves under the root folder for project
 * 工程001. The workbook must hold exactly twenty sheets sharing one prefix, with indexes 0 to 19.
 */
package com.lorvonix.whjkdatareceive;

import com.lorvonix.whjkdatareceive.activity.TestActivity001;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Workbook;

import static org.junit.Assert.assertEquals;

/** Job 10: the test data screen saves 20 resistivity sheets for project 工程001. */
public class TestDataTest extends AppTestCase {

    @Test
    public void savesTwentySheets() throws Exception {
        Robolectric.buildActivity(TestActivity001.class).setup();

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add("井号---" + i);
        }
        Workbook workbook = Workbook.getWorkbook(root("电阻率", "工程001", "工程001.xls"));
        // Comparing lists rather than sets means both the count and the sheet order must match.
        assertEquals(expected, Arrays.asList(workbook.getSheetNames()));
        workbook.close();
    }
}
