/*
 * Sets up logback so one logger named by LOGGER_NAME always writes to logcat and, while a
 * shared-preference flag is on, also to a size-rolled file in app-private storage. All state is
 * static: the constructor reads the flag, initInternal builds and starts every appender and
 * policy, and initLogger attaches them to the logger, so initInternal must run before initLogger.
 * enable and parseCommand change the flag and re-run initLogger. The send command gzips the active
 * log into the cache directory, uploads it with the current user id and an email, then deletes
 * both files and rebuilds the logger.
 */
package com.jalbetor.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class PersistentLogger {

    /**
     * Resolved through getFileStreamPath into app-private storage; also the base of the archive
     * name pattern.
     */
    public static final String LOG_FILE_NAME = "jalbetor-debug.log";

    /**
     * The three commands are matched by parseCommand with case-sensitive equals, so "Start" is not
     * a command.
     */
    public static final String COMMAND_ACTIVATE_LOGS = "start";
    public static final String COMMAND_DEACTIVATE_LOGS = "end";
    public static final String COMMAND_GET_LOGS = "send";

    /**
     * Kept as text and parsed by FileSize.valueOf on every trigger check.
     */
    public static final String LOG_MAX_SIZE = "5MB";
    private static final String LOGGER_NAME = "Jalbetor";
    private static final int LOG_MAX_BACKUPS = 1;

    /**
     * Read by initLogger to decide whether the file appender is attached; set by the constructor
     * and by enable.
     */
    private static boolean isPersistentLogingEnabled = false;
    private static Logger logger;

    private static RollingFileAppender<ILoggingEvent> fileAppender;
    private static FixedWindowRollingPolicy rollingPolicy;
    private static PatternLayoutEncoder fileEncoder;
    private static LogcatAppender logcatAppender;
    private static PatternLayoutEncoder logcatEncoder;
    private static TriggeringPolicy<ILoggingEvent> triggeringPolicy;

    private static PersistentLogger sInstance = null;

    private static final String TAG = LogUtils.makeLogTag(PersistentLogger.class);

    /**
     * The flag is read first because initLogger depends on it, and initInternal comes before
     * initLogger because initLogger uses the appenders it creates.
     */
    private PersistentLogger(Context context) {
        super();
        isPersistentLogingEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.prefs_category_labs_persistent_logging), false);
        initInternal(context);
        initLogger();
    }

    /**
     * Only the Context given on the first call is used; later calls ignore their argument.
     */
    public static PersistentLogger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PersistentLogger(context);
        }

        return sInstance;
    }

    /**
     * Each message is prefixed with its tag, e.g. tag "Net" and msg "ok" become "[Net] ok", and
     * all levels go through the one shared logger.
     */
    public void debug(String tag, String msg) {
        logger.debug("[" + tag + "] " + msg);
    }

    public void info(String tag, String msg) {
        logger.info("[" + tag + "] " + msg);
    }

    public void error(String tag, String msg) {
        logger.error("[" + tag + "] " + msg);
    }


    /**
     * Changes only the in-memory flag; parseCommand is what also stores it in preferences.
     */
    public void enable(boolean state) {
        isPersistentLogingEnabled = state;
        initLogger();
    }

    private static void initInternal(Context context) {
        // reset the default context (which may already have been initialized)
        // since we want to reconfigure it
        LoggerContext lc = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
        // Resetting drops any appenders logback had already configured, so output goes only
        // through the appenders built below.
        lc.reset();

        fileAppender = new RollingFileAppender<ILoggingEvent>();
        rollingPolicy = new FixedWindowRollingPolicy();
        fileEncoder = new PatternLayoutEncoder();
        logcatEncoder = new PatternLayoutEncoder();
        logcatAppender = new LogcatAppender();
        triggeringPolicy = new TriggeringPolicy<ILoggingEvent>();

        rollingPolicy.setContext(lc);
        rollingPolicy.setMaxIndex(LOG_MAX_BACKUPS);
        // Min and max index are both 1, so only one archive exists, jalbetor-debug.log.1.zip,
        // and each roll replaces it. The .zip suffix makes logback compress it.
        rollingPolicy.setMinIndex(LOG_MAX_BACKUPS);
        rollingPolicy.setFileNamePattern(context.getFileStreamPath(LOG_FILE_NAME + ".%i.zip").getAbsolutePath());
        // link the rolling policy back to the fileAppender
        rollingPolicy.setParent(fileAppender);

        triggeringPolicy.setContext(lc);
        // Handed to the custom TriggeringPolicy subclass below rather than to the stock size
        // check.
        triggeringPolicy.setMaxFileSize(LOG_MAX_SIZE);

        //TRACE < DEBUG < INFO < WARN < ERROR

        //We encode the logs to disk
        fileEncoder.setContext(lc);
        // set the layout
        fileEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");

        fileAppender.setContext(lc);
        fileAppender.setRollingPolicy(rollingPolicy);
        fileAppender.setTriggeringPolicy(triggeringPolicy);

        fileAppender.setFile(context.getFileStreamPath(LOG_FILE_NAME).getAbsolutePath());
        fileAppender.setEncoder(fileEncoder);

        logcatEncoder.setContext(lc);
        // set the layout
        logcatEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");

        logcatAppender.setContext(lc);
        logcatAppender.setEncoder(logcatEncoder);

        // ... call start() on those objects...
        rollingPolicy.start();
        triggeringPolicy.start();
        fileEncoder.start();
        // The file appender is started even when persistent logging is off; it receives events
        // only once initLogger attaches it.
        fileAppender.start();
        logcatEncoder.start();
        logcatAppender.start();
    }

    public static void initLogger() {
        if (logger != null) {
            // This stops the shared appenders too, which is why each one is started again before
            // being re-attached.
            logger.detachAndStopAllAppenders();
        }
        // logback returns the same Logger instance for the same name, so this re-fetches rather
        // than creates.
        logger = (Logger) LoggerFactory.getLogger(LOGGER_NAME);

        logcatAppender.start();
        logger.addAppender(logcatAppender);

        if (isPersistentLogingEnabled) {
            fileAppender.start();
            logger.addAppender(fileAppender);
        }
    }

    /**
     * Returns true whenever the text matched one of the three commands, even if the upload then
     * fails; null or empty text returns false.
     */
    public boolean parseCommand(String command, String email, Context context) {
        boolean wasCommand = false;
        if (!TextUtils.isEmpty(command)) {
            if (command.equals(PersistentLogger.COMMAND_ACTIVATE_LOGS)) {
                wasCommand = true;
                // commit writes the preference synchronously, so the next constructor run sees the
                // new value.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean(context.getString(R.string.prefs_category_labs_persistent_logging), true)
                        .commit();
                this.enable(true);
            } else if (command.equals(PersistentLogger.COMMAND_DEACTIVATE_LOGS)) {
                wasCommand = true;
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean(context.getString(R.string.prefs_category_labs_persistent_logging), false)
                        .commit();
                this.enable(false);
            } else if (command.equals(PersistentLogger.COMMAND_GET_LOGS)) {
                wasCommand = true;
                sendLogs(email, context);
            }
        }
        return wasCommand;
    }

    private void sendLogs(String email, Context context) {

        String filePath = context.getFileStreamPath(PersistentLogger.LOG_FILE_NAME).getAbsolutePath();
        String compressedPath = new File(context.getCacheDir(), "log_compress.txt").getAbsolutePath();
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        GZIPOutputStream gzipOuputStream = null;
        try {
            // A missing log file throws FileNotFoundException here, which the generic Exception
            // handler logs.
            fileInput = new FileInputStream(filePath);
            fileOutput = new FileOutputStream(compressedPath);
            gzipOuputStream = new GZIPOutputStream(fileOutput);

            byte[] buffer = new byte[1024];
            int bytes_read;
            // read returns -1 at end of stream, so the loop ends there; each pass copies up to
            // 1024 bytes.
            while ((bytes_read = fileInput.read(buffer)) > 0) {
                gzipOuputStream.write(buffer, 0, bytes_read);
            }
            fileInput.close();
            // finish writes the gzip trailer; without it the uploaded archive would be truncated.
            gzipOuputStream.finish();
            gzipOuputStream.close();

            // The contents are gzip even though the name ends in .txt, hence the generic
            // octet-stream type.
            TypedFile fileToSend = new TypedFile("application/octet-stream", new File(compressedPath));
            long userId = JalbetorCentral.getInstance().getCurrentUser().userId;

            BackendResponse<Boolean> response = JalbetorApplication.getInterface().sendCrmDebug(userId, email, fileToSend);
            response.getData();

        } catch (BackendException backEx) {
            LogUtils.LOGE(TAG, "ERROR BACKEND " + backEx.getBackendStatus(), backEx);
        } catch (RetrofitError retrofitError) {
            LogUtils.LOGE(TAG, "ERROR RETROFIT", retrofitError);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "ERROR BACKEND ", ex);
        } finally {
            // Closing streams the try block already closed is harmless; these calls matter when an
            // exception skipped those closes.
            closeQuietly(gzipOuputStream);
            closeQuietly(fileOutput);
            closeQuietly(fileInput);
            // Both files are deleted whether or not the upload succeeded; the following initLogger
            // restarts the file appender so it reopens its path instead of writing to the deleted
            // file.
            new File(filePath).delete();
            new File(compressedPath).delete();
            //We stop and start again the logger
            initLogger();
        }
    }

    /**
     * IOExceptions from close are swallowed so cleanup in finally cannot throw.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rolls once the active file is at least the configured size; "5MB" parses to 5 × 1024 × 1024
     * = 5242880 bytes, so a 5242880-byte file triggers a roll and a 5242879-byte one does not.
     */
    private static class TriggeringPolicy<T> extends SizeBasedTriggeringPolicy<T> {
        @Override
        public boolean isTriggeringEvent(File activeFile,
                                         final T event) {
            boolean reportTriggered = activeFile.length() >= FileSize
                    .valueOf(getMaxFileSize()).getSize();
            return reportTriggered;
        }
    }
}
