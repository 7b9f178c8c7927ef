package com.zalrato.common.logger;

import android.util.Log;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.file.DEFileManager;

/**
 * DELogger class manage log details
 * <p>
 * Write log details both Android log and internal log
 *
 * @see android.util.Log
 * @see DEBug
 * @see DEServiceError
 */
public final class DELogger {
    /**
     * Message prefix for error entries. The log method below checks this exact reference to pick
     * the Android error level.
     */
    private static final String TAG_LOG_INFO = "LOGI";
    private static final String TAG_LOG_ERROR = "LOGE";

    /**
     * tagLog is compared by reference, not with equals. Only the TAG_LOG_ERROR constant itself
     * selects Log.e and the "Error" prefix. Any other string goes to Log.i as "Info", even one
     * whose text is "LOGE".
     */
    protected static final void log(final String tagLog,
                              final String message) {
        //
        // Contextual information provided by the Android system
        //
        if (tagLog == TAG_LOG_ERROR) {
            // Every entry is written twice, here to the Android log and then to the internal file.
            Log.e(tagLog, message);
        } else {
            // The file entry drops the LOGI or LOGE tag. It keeps only an "Error: " or "Info: "
            // prefix, for example "Info: Foo.bar(): starting...".
            Log.i(tagLog, message);
        }

        //
        // Internal logging
        //
        DEFileManager.appendLog((tagLog == TAG_LOG_ERROR ? "Error" : "Info") + ": " + message);
    }

    /**
     * This method will log information from log error
     *
     * @param className  the class name
     * @param methodName the method name
     * @param message    the error message
     */
    public static final void log(final String className,
                                 final String methodName,
                                 final String message) {
        //
        // Log the error
        //
        log(TAG_LOG_ERROR,
                className + "." +
                        methodName +
                        "(): " +
                        (message == null ? "no message available" : message));
    }

    /**
     * This method will log information from an DEBug instance
     *
     * @param errorBug the DEBug instance
     */
    public static final void log(final DEBug errorBug) {
        //
        // Log the error
        //
        log(TAG_LOG_ERROR,
                errorBug.getClassName() + "." +
                        errorBug.getMethodName() +
                        "(): " +
                        errorBug.toString());
    }

    /**
     * This method will log information from an DEServiceError instance
     *
     * @param className  the class name
     * @param methodName the method name
     * @param serviceError instance of DEServiceError
     */
    public final static void log(final String className, final String methodName, final DEServiceError serviceError) {
        //
        // Log the error
        //
        log(TAG_LOG_ERROR,
                className + "." +
                        methodName +
                        "(): " +
                        serviceError.toString());
    }

    /**
     * This method will log information from an Exception instance
     *
     * @param className  the class name
     * @param methodName the method name
     * @param execptionError instance of Exception
     */
    public final static void log(final String className, final String methodName, final Exception execptionError) {
        //
        // Log the error
        //
        log(TAG_LOG_ERROR,
                className + "." +
                        methodName +
                        "(): " +
                        "Error Message: " +
                        execptionError.getMessage() +
                        " Error Cause: " +
                        execptionError.getCause() +
                        " Error Stack: " +
                        Log.getStackTraceString(execptionError));
    }
    /**
     * This method will log information from a informational message
     *
     * @param className  the class name
     * @param methodName the method name
     * @param message    text to information log details
     */
    public static final void info(final String className,
                                  final String methodName,
                                  final String message) {
        //
        // Log information message
        //
        log(TAG_LOG_INFO,
                className + "." +
                        methodName +
                        "(): " +
                        (message == null ? "no message available" : message));
    }

    /**
     * This method will log information from a informational parameter value pair
     *
     * @param className  the class name
     * @param methodName the method name
     * @param paramName  the parameter name
     * @param paramValue the parameter value
     */
    public static final void info(final String className,
                                  final String methodName,
                                  final String paramName,
                                  final String paramValue) {
        //
        // Log information parameter value pair
        //
        log(TAG_LOG_INFO,
                className + "." +
                        methodName +
                        "(): " +
                        paramName +
                        " is " +
                        (paramValue == null ? "null" : paramValue));
    }

    /**
     * Marks method entry. With className "Foo" and methodName "bar" this logs "Foo.bar():
     * starting..." at info level. Unlike the other overloads there is no null substitution, so a
     * null name prints as "null".
     */
    public static final void infoBegin(final String className, final String methodName) {
        //
        // Log the start of a method
        //
        log(TAG_LOG_INFO, className + "." +
                methodName +
                "(): " +
                "starting...");
    }

}
