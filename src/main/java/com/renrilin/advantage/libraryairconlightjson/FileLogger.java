/*
 * Queues log writes onto one background thread and can prune dated .txt files from the AALogs
 * folder on external storage. writeToFile stamps the call time and hands a WriteTask to the
 * single-thread executor, so tasks run one at a time in submission order; CleanupTask reads a date
 * from each file name and deletes by age in days.
 */
package com.renrilin.advantage.libraryairconlightjson;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileLogger {
    private static final String TAG = "DumpStringToFile";
    private static final String LOG_DIR_NAME = "/AALogs/";
    private static final int MAX_LOG_AGE_DAYS = -1;
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static FileLogger instance;

    private FileLogger() {

    }

    /**
     * Lazy singleton; the lock serializes the first creation so concurrent first callers share one
     * instance.
     */
    public static FileLogger getInstance() {
        if (instance == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger();
                }
            }
        }
        return instance;
    }

    private static class WriteTask implements Runnable {
        private final String fileName;
        private final String message;
        private final String date;
        private final String time;
        private static String cachedTag;

        WriteTask(String fileName, String message, String date, String time) {
            this.fileName = fileName;
            this.message = message;
            this.date = date;
            this.time = time;
        }

        @Override
        public void run() {
        }

    }

    private static class CleanupTask implements Runnable {
        @Override
        public void run() {
            Date now = new Date();
            String dirPath = Environment.getExternalStorageDirectory() + LOG_DIR_NAME;
            File dir = new File(dirPath);
            List<String> textFiles = listLogFiles(dir);
            DateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
            for (String s : textFiles) {
                // delete all files at least MAX_LOG_AGE_DAYS old
                try {
                    // The limit 4 keeps further dots in the last part, so a name shaped
                    // yyyy.MM.dd.rest.txt splits into year, month, day and rest.txt; names with
                    // fewer than three dots are skipped and unparsable dates are ignored.
                    String[] as = s.split("\\.", 4);
                    if (as.length == 4) {
                        Date then = df.parse(as[0] + "." + as[1] + "." + as[2]);
                        int age = daysBetween(now, then);
                        Log.d(TAG, "Calculated age as : " + age + " for " + s);
                        if (age >= MAX_LOG_AGE_DAYS) {
                            if (new File(dirPath + s).delete()) {
                                Log.d(TAG, "Deleted : " + s + " for being " + age + " old.");
                            } else {
                                Log.d(TAG, "Failed to delete file : " + s);
                            }

                        }
                    }
                } catch (ParseException e) {
                    // Ignore date parse exception on unknown filename
                }
            }
        }
    }

    static int daysBetween(Date d1, Date d2) {
        return diffInDays(d1, d2);
    }

    static List listLogFiles(File dir) {
        return listTextFiles(dir);
    }

    public void writeToFile(String fileName, String message) {
        Locale locale = Locale.ENGLISH;
        // Date and time are taken here, not in the task, so a write queued behind others still
        // carries the moment writeToFile was called.
        String date = new SimpleDateFormat("yyyy.MM.dd.", locale).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss:SSS ,", locale).format(new Date());
        WriteTask writeTask = new WriteTask(fileName, message, date, time);
        executor.execute(writeTask);
    }

    // diff number of days between 2 dates.
    private static int diffInDays(Date d1, Date d2) {
        // Truncates toward zero: 36 hours apart is 129,600,000 ms, which divided by 86,400,000
        // gives 1; positive when d2 is earlier, and the divisor fits in an int.
        return (int) ((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
    }

    private static List<String> listTextFiles(File dir) {
        List<String> textFiles = new ArrayList<>();
        // dir.list returns null when the folder is absent or not a directory, giving an empty
        // list; the .txt match ignores case and only bare names come back, so callers prefix the
        // folder path.
        String[] names = dir.list();
        if (names != null) {
            for (String s : names) {
                if (s.toLowerCase().endsWith(".txt")) {
                    textFiles.add(s);
                }
            }
        }
        return textFiles;
    }
}
