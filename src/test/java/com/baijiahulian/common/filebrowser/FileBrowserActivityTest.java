/*
 * Runs FileBrowserActivity over a real folder in Robolectric's external storage. The title bar
 * shows the current directory, a folder click enters that folder, KEYCODE_BACK goes to the parent,
 * and a file click finishes with RESULT_OK. positionOf finds list rows by file name through the
 * adapter's file list, so the test does not depend on sort order.
 */
package com.baijiahulian.common.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Picking a local file for a group upload: folders open, back goes up, a file comes back as "filePath". */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    @Test
    public void opensFoldersGoesBackUpAndHandsBackTheChosenFile() throws Exception {
        // docs/plan.txt is written under external storage before the activity starts, so the first
        // listing contains docs.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "docs");
        dir.mkdirs();
        File file = new File(dir, "plan.txt");
        FileOutputStream os = new FileOutputStream(file);
        os.write("课程安排".getBytes("UTF-8"));
        os.close();

        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        TextView path = (TextView) activity.findViewById(R.id.titlebar_textView);
        assertEquals(root.getAbsolutePath(), path.getText().toString());

        list.performItemClick(null, positionOf(list, "docs"), 0);
        assertEquals(dir.getAbsolutePath(), path.getText().toString());
        // onKeyDown returns true and the title goes back to the root, so back moved up a folder
        // instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(root.getAbsolutePath(), path.getText().toString());

        // Positions are looked up again after each navigation, because the adapter's list changes
        // with the folder.
        list.performItemClick(null, positionOf(list, "docs"), 0);
        list.performItemClick(null, positionOf(list, "plan.txt"), 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
    }

    private static int positionOf(ListView list, String name) {
        FileBrowserAdapter adapter = (FileBrowserAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getFilelist().get(i).getName().equals(name)) {
                return i;
            }
        }
        // Fails the test when the name is absent, rather than clicking a wrong row.
        throw new AssertionError(name + " not listed");
    }
}
