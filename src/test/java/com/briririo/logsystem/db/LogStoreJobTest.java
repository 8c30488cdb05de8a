/*
 * Exercises the Room log table through LogInfoDao. It inserts one row alone and two as a batch,
 * reads them all back, deletes one row by list and counts what is left. All DAO calls run on a
 * worker executor, and each test ends by destroying the database singleton.
 */
package com.briririo.logsystem.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.log.bean.LogFileBean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogStoreJobTest {

    @After
    public void tearDown() {
        // Without this, the next test would receive the same cached database and its rows.
        AppDatabase.Companion.destroyInstance();
    }

    @Test
    public void logsAreStoredReadBackAndDeletedAsABatch() throws Exception {
        LogInfoDao dao = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).logDao();
        LogFileBean first = new LogFileBean(0, "0", "connect", "cam", "app", "p2p", 1000L, 12L,
                "2", null, null, null, -1, null, null, "uid=1", null, null, null, "r1");
        LogFileBean second = new LogFileBean(1, "-1", "connect", "cam", "app", "p2p", 2000L, 0L,
                "2", null, null, null, -1, null, null, null, "timeout", null, null, "r1");
        LogFileBean sameTime = new LogFileBean(1, "-2", "retry", "cam", "app", "p2p", 2000L, 0L,
                "2", null, null, null, -1, null, null, null, null, null, null, "r1");
        // Room refuses blocking queries on the main thread.
        Future<List<LogFileBean>> stored = Executors.newSingleThreadExecutor().submit(() -> {
            dao.insert(first);
            dao.insertAll(second, sameTime);
            return dao.getAll();
        });
        List<LogFileBean> rows = stored.get(20, TimeUnit.SECONDS);
        // Three rows went in but two come back. second, which shares the 2000 time with sameTime
        // inserted after it in the same batch, is not among them.
        assertEquals(Arrays.asList(first, sameTime), rows);

        Future<Integer> left = Executors.newSingleThreadExecutor().submit(() -> {
            // Only the first row read back is deleted, so one row remains.
            dao.deleteList(rows.subList(0, 1));
            return dao.count();
        });
        assertEquals(1, (int) left.get(20, TimeUnit.SECONDS));
    }
}
