/*
 * Java side of a native checking library: most public methods call one native method and turn an
 * UnsatisfiedLinkError into a default result. The constructor hands database directories to native
 * code, retrying once after loading the library from SmartMedic.libraryPath. A ReentrantLock
 * serializes the native work: checkAll, checkFile and lastDbLog wait for it, the root checks give
 * up after 60 s, and cancel, cancelCheck and checkFilePath run without it. During a check, native
 * code calls back into callbackEvent and callbackElfCheckList, and callbackEvent is where pausing
 * and cancellation take effect.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.dalleria.quariren.crypto.StringTableD;
import com.dalleria.quariren.crypto.StringTableY;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {
    /**
     * Static, so it is shared by every instance; each constructor replaces it and
     * callbackElfCheckList appends to it.
     */
    public static StringBuilder ElfCheckFile;
    public static int checkSUFile;
    public static int rooting_DelayExit;
    public static SmartMedicJni smartMedicJni;

    public static int CB_START, CB_FILE_START, CB_FILE_END, CB_END;

    public static boolean loaded;
    Callback callback;
    Context context;
    boolean checking;
    boolean cancelled;
    /**
     * volatile because setPaused runs on another thread while callbackEvent polls this flag on the
     * checking thread.
     */
    volatile boolean paused;
    private ReentrantLock lock;

    public SmartMedicJni(Context context, Callback callback, String s, String s1) {
        lock = new ReentrantLock();
        this.context = context;
        this.callback = callback;

        ElfCheckFile = new StringBuilder(StringTableD.decode(""));

        // Only dbDir gets the decoded subdirectory, and only when SmartMedic.useDbSubDir is set;
        // dbPath is always the files directory itself.
        String dbDir = SmartMedic.useDbSubDir
                ? context.getFilesDir().getAbsolutePath() + StringTableY.decode("")
                : context.getFilesDir().getAbsolutePath() + "";
        String dbPath = context.getFilesDir().getAbsolutePath() + "";

        SmartMedicJni.this.lock.lock();

        try {
            nativeSetDbPathReload(context, dbDir, dbPath);
        } catch (UnsatisfiedLinkError e) {
            VLog.log(null, e.getMessage());
            SmartMedicJni.loaded = false;
            // retry once after loading the library from the remembered path
            if (SmartMedic.libraryPath.length() > 0) {
                loadLibrary(SmartMedic.libraryPath);
            }
            // This second call runs whether or not a reload happened; if it fails again, loaded
            // stays false and later native calls fall back to their default results.
            try {
                nativeSetDbPathReload(context, dbDir, dbPath);
            } catch (UnsatisfiedLinkError e1) {
                VLog.log(null, e.getMessage());
                SmartMedicJni.loaded = false;
            }
        }

        SmartMedicJni.this.lock.unlock();
    }

    public SmartMedicJni(Context context, Callback callback) {
        this(context, callback, "", "");
        // Runs the full constructor, then replaces ElfCheckFile with a different decoded start
        // text.
        ElfCheckFile = new StringBuilder(StringTableY.decode(""));
    }

    // Not under the lock: a running check holds it until it ends.
    public void cancel() {
        // Clearing paused lets a callback waiting in callbackEvent leave its loop; because
        // cancelled is not set here, that callback still reports its result and returns 1 unless
        // setCancelled was also called.
        paused = false;
        try {
            nativeCheckCancel(context);
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public void checkAll(boolean flag, boolean flag1) {
        // cancelled is reset before waiting for the lock, so a setCancelled made before this call
        // is discarded; the lock is held for the whole native run.
        cancelled = false;
        SmartMedicJni.this.lock.lock();
        try {
            nativeCheckAll(context, flag, flag1);
        } catch (UnsatisfiedLinkError e) {
        }
        SmartMedicJni.this.lock.unlock();
    }

    /**
     * This overload catches Exception, not UnsatisfiedLinkError, so a missing native method
     * reaches the caller; finally still releases the lock.
     */
    public void checkAll(boolean flag) {
        cancelled = false;
        SmartMedicJni.this.lock.lock();
        try {
            nativeCheckAll(context, flag, false);
        } catch (Exception e) {
        } finally {
            SmartMedicJni.this.lock.unlock();
        }
    }

    public void checkAll() {
        checkAll(false);
    }

    // Called from native code for each ELF file found.
    public int callbackElfCheckList(String fileName) {
        // Each name is added after a decoded separator.
        ElfCheckFile.append(StringTableD.decode("") + fileName);

        return 1;
    }

    // Called from native code; returns 0 to stop the check once cancelled.
    public int callbackEvent(final int type, final int errno, final String errStr) {
        // While paused and not cancelled, the native thread sleeps in 50 ms steps; an interrupt
        // ends the wait early.
        while (paused && !cancelled) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A cancelled check gets 0 and onResult is not called; otherwise onResult receives errno
        // and errStr, and type is not passed on.
        if (cancelled) {
            return 0;
        }
        SmartMedicJni.this.callback.onResult(errno, errStr);
        return 1;
    }

    public String checkFilePath(String packageName, String path) {
        // Runs without the lock and without catching UnsatisfiedLinkError, so a missing binding
        // reaches the caller.
        return nativeCheckFilePath(context, packageName, path);
    }

    native String nativeCheckFilePath(Context context, String packageName, String path);

    public String checkFile(String s) {
        String s1 = "";
        SmartMedicJni.this.lock.lock();
        try {
            s1 = nativeCheckFile(context, s);
        } catch (UnsatisfiedLinkError e) {
        }
        SmartMedicJni.this.lock.unlock();
        return s1;
    }

    public String checkRoot() {
        String resultString = StringTableD.decode("");
        try {
            // Waits at most 60000 ms; if checkAll holds the lock for 90 s, this returns the
            // decoded default after 60 s, and the same happens on interrupt.
            if (!SmartMedicJni.this.lock.tryLock(60000L, TimeUnit.MILLISECONDS)) {
                return resultString;
            }
        } catch (InterruptedException interruptedexception) {
            return resultString;
        }
        // The catch covers Exception only, so an UnsatisfiedLinkError propagates after finally
        // releases the lock.
        try {
            return nativeCheckRoot();
        } catch (Exception exception) {
            return resultString;
        } finally {
            SmartMedicJni.this.lock.unlock();
        }
    }

    native String nativeCheckRoot();

    public String rootCheck(Context context, boolean flag) {
        String s = StringTableD.decode("");
        try {
            if (!SmartMedicJni.this.lock.tryLock(60000L, TimeUnit.MILLISECONDS)) {
                return s;
            }
        } catch (InterruptedException interruptedexception) {
            return s;
        }
        try {
            return nativeCheckRoot1(context, flag);
        } catch (Exception exception) {
            return s;
        } finally {
            SmartMedicJni.this.lock.unlock();
        }
    }

    native String nativeCheckRoot1(Context context, boolean flag);

    public String checkRootAndGetPackage(Context context, boolean flag, String strings[]) {
        String s = StringTableY.decode("");
        try {
            if (!SmartMedicJni.this.lock.tryLock(60000L, TimeUnit.MILLISECONDS)) {
                return s;
            }
        } catch (InterruptedException interruptedexception) {
            return s;
        }
        try {
            // Passes the static checkSUFile and rooting_DelayExit, both 0 unless a caller changes
            // them, before each package check.
            nativeOptionSetup(context, checkSUFile, rooting_DelayExit, 0);
            return nativeCheckRootAndReturnPackage(context, flag, strings);
        } catch (UnsatisfiedLinkError unsatisfiedlinkerror) {
            // fall back to the older root check
            try {
                // If this call also fails, the decoded default already in s is returned.
                s = nativeCheckRoot1(context, flag);
            } catch (UnsatisfiedLinkError unsatisfiedlinkerror1) {
            }
        } finally {
            SmartMedicJni.this.lock.unlock();
        }
        return s;
    }

    native String nativeCheckRootAndReturnPackage(Context context, boolean flag, String strings[]);

    public String lastDbLog() {
        String s = "";
        SmartMedicJni.this.lock.lock();
        try {
            s = nativeLastDbLog();
        } catch (UnsatisfiedLinkError e) {
        }
        SmartMedicJni.this.lock.unlock();
        return s;
    }

    native String nativeLastDbLog();

    static {
        // Class load sets no library loaded, no shared instance, callback codes 0 to 3 and both
        // option flags to 0.
        loaded = false;
        smartMedicJni = null;
        CB_START = 0;
        CB_FILE_START = 1;
        CB_FILE_END = 2;
        CB_END = 3;
        checkSUFile = 0;
        rooting_DelayExit = 0;

    }

    public void setCancelled() {
        // Only sets the flag; the running check stops at its next callbackEvent, which then
        // returns 0.
        cancelled = true;
    }

    // A paused check waits in callbackEvent until it is resumed or cancelled.
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // Not under the lock, as cancel().
    public void cancelCheck() {
        try {
            nativeCheckCancel(context);
        } catch (UnsatisfiedLinkError e) {
        }
    }

    native void nativeCheckCancel(Context context);

    native void nativeReload();

    public void reload() {
        try {
            nativeReload();
        } catch (UnsatisfiedLinkError unsatisfiedlinkerror) {
        }
    }

    /**
     * On success the path is stored in SmartMedic.libraryPath so the constructor's retry can reuse
     * it; on failure the error is logged, false is returned and loaded and libraryPath keep their
     * values.
     */
    public static boolean loadLibrary(String path) {
        try {
            System.load(path);
            loaded = true;
            SmartMedic.libraryPath = path;
            VLog.log(StringTableY.decode(""), StringTableD.decode(""));
            return true;
        } catch (Exception e) {
            VLog.log(StringTableY.decode(""), e.getMessage());
            return false;
        } catch (UnsatisfiedLinkError unsatisfiedlinkerror) {
            VLog.log(StringTableD.decode(""), unsatisfiedlinkerror.getMessage());
            return false;
        }
    }

    native void nativeSetDbPathReload(Context context, String dbDir, String dbPath);

    native void nativeOptionSetup(Context context, int i, int j, int dbg);

    native int nativeCheckAll(Context context, boolean flag, boolean dbg);

    native String nativeCheckFile(Context context, String packageName);

    public static native byte[] getMasterKey();

    public static native byte[] getKeyedHash(byte[] abyte0, byte[] abyte1);

    /**
     * onResult receives callbackEvent's errno and errStr; this class never calls onStatus.
     */
    public static interface Callback {

        public abstract void onResult(int i, String s);

        public abstract void onStatus(int i, String s);
    }

}
