/*
 * Checks Share against Robolectric's default shared preferences. It saves a task list and reads it
 * back, including a corrupted record and a key that was never written. It also tests which file
 * names and tags are accepted, and how byte counts are formatted with their unit.
 */
package com.quasavex.converter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quasavex.converter.entity.TaskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedTasksComeBackInOrderWaitingAsSuspendedAndBrokenOnesSkipped() {
        ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
        for (String name : new String[] { "one", "two" }) {
            TaskItem task = new TaskItem();
            task.setDestFileName(name);
            task.setMetaTitle("");
            tasks.add(task);
        }
        // Only the second task is marked as failed, so the read can show that an error status
        // survives while the first task's default status does not.
        tasks.get(1).setStatus(TaskItem.TASK_STATUS_ERROR);
        Share.saveToPrereference(context, "key", tasks);
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString("key", "");
        // Appends a record that cannot be parsed after the saved ones; reading must drop it and
        // still return both real tasks.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key", saved + TaskItem.OBJ_SPLITER + "not a task").commit();

        ArrayList<TaskItem> read = new ArrayList<TaskItem>();
        Share.readFromPrereference(context, "key", read);
        assertEquals(2, read.size());
        assertEquals("one", read.get(0).getDestFileName());
        assertEquals(TaskItem.TASK_STATUS_SUSPEND, read.get(0).getStatus());
        assertEquals(TaskItem.TASK_STATUS_ERROR, read.get(1).getStatus());

        ArrayList<TaskItem> none = new ArrayList<TaskItem>();
        // A key that was never saved leaves the list empty rather than failing.
        Share.readFromPrereference(context, "nothing saved", none);
        assertTrue(none.isEmpty());
    }

    @Test
    public void fileNamesAndTagsThatWouldBreakAPathOrASavedTaskAreRefused() {
        // Names are refused when they are blank or contain a path separator, a colon or the field
        // separator of a saved task. Tags may be empty but may not contain the record separator.
        assertTrue(Share.isValidFileName("my song.v2"));
        assertFalse(Share.isValidFileName(" "));
        assertFalse(Share.isValidFileName("a/b"));
        assertFalse(Share.isValidFileName("a:b"));
        assertFalse(Share.isValidFileName("a" + TaskItem.SPLITER + "b"));
        assertTrue(Share.isValidString(""));
        assertFalse(Share.isValidString("x" + TaskItem.OBJ_SPLITER + "y"));
    }

    @Test
    public void sizesAreShownInTheirUnit() {
        // Below 1024 the count stays in plain bytes; above that it gets two decimals, so 1536 /
        // 1024 gives 1.50KB. The GB case needs a long, because 2 * 1024^3 = 2147483648 exceeds the
        // int maximum.
        assertEquals("500B", Share.getFormatedFileSize(500));
        assertEquals("1.50KB", Share.getFormatedFileSize(1536));
        assertEquals("5.00MB", Share.getFormatedFileSize(5L * 1024 * 1024));
        assertEquals("2.00GB", Share.getFormatedFileSize(2L * 1024 * 1024 * 1024));
    }
}
