/*
 * Runs an embedded Node.js runtime inside an Android service, on its own background thread, while
 * the service holds a partial wake lock and shows an ongoing foreground notification. A start
 * intent carries control-host addresses, a DNS switch, version strings and a logs path.
 * processNodeExecution uses them to restart a NodeJSBridgeController and spawn a thread. That
 * thread refreshes the bundled nodejs-project assets in internal storage when the package's
 * lastUpdateTime differs from the saved one, then calls the native startNodeWithArguments. A stop
 * intent or onDestroy goes through stopNodeThread, and the startedNodeAlready flag, shared with
 * the Node thread, makes a start intent do nothing while Node is running.
 */
package com.velrerel.tput.ng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.velrerel.tput.ng.utilities.CrashHandler;
import com.velrerel.tput.ng.utilities.Log;
import com.velrerel.tput.ng.websocket.server.NodeJSBridgeController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainService extends Service {

    static {
        // Runs once, when the class is first loaded, so the native methods startNodeWithArguments
        // and stopNode are bound before any instance can call them.
        System.loadLibrary("native-lib");
        System.loadLibrary("node");
    }

    /**
     * onStartCommand matches the intent action against these exact strings; any other action falls
     * through the switch and only returns START_STICKY.
     */
    public static class ACTION {
        public static final String START_ACTION = "com.velrerel.tput.ng.nodeservice.action.start";
        public static final String STOP_ACTION = "com.velrerel.tput.ng.nodeservice..action.stop";
    }

    /**
     * Set true when processNodeExecution launches Node. It is cleared by the Node thread when it
     * finishes or by stopNodeThread. It is volatile because that background thread writes it.
     */
    private volatile boolean startedNodeAlready = false;
    /**
     * Created and acquired in onCreate and released in onDestroy; being static, it belongs to the
     * process rather than to one service instance.
     */
    private static  volatile PowerManager.WakeLock wakeLock = null;
    private static volatile Thread nodeThread = null;
    private volatile  NotificationManager notificationManager;
    private NodeJSBridgeController nodeJsBridgeCtrl;
    private final int NOTIFICATION_ID_FOREGROUND_SERVICE = 8111981;
    private final String FOREGROUND_CHANNEL_ID = "ForegroundServiceChannel";
    /**
     * Formatted start time shown in the notification title; empty whenever Node is not running.
     */
    private volatile String nodeThreadStartDT = "";

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the count actually read so a short
     * last chunk is not padded; the caller owns and closes both streams.
     */
    private static void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = inputStream.read(buffer)) != -1){
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Deletes children depth-first and then the folder itself. Because &= always evaluates its
     * right side, one failed delete yields false but every other entry is still attempted. The
     * argument must be a directory, since listFiles returns null for a plain file and the catch
     * then returns false.
     */
    private static boolean deleteFolderRecursively(File file) {
        try {
            boolean res = true;
            for (File childFile : file.listFiles())
                res &= childFile.isDirectory() ? deleteFolderRecursively(childFile) : childFile.delete();
            res &= file.delete();
            return res;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * AssetManager.list returns no entries for a file, so that case is copied directly. Otherwise
     * the target folder is created and each entry recurses with "/" joining the paths. For
     * example, asset "nodejs-project/ServerApp" maps to "<filesDir>/nodejs-project/ServerApp", and
     * the result is false if any nested copy failed.
     */
    private static boolean copyAssetFolder(AssetManager assetManager, String assetFolder, String targetFolder) {
        try {
            boolean res = true;
            String[] files = assetManager.list(assetFolder);

            if (files.length == 0) { //If it's a file, it won't have any assets "inside" it.
                res &= copyAsset(assetManager,
                        assetFolder,
                        targetFolder);
            } else {
                // Created before recursing so each child copy has a parent folder to write into.
                new File(targetFolder).mkdirs();
                for (String file : files)
                    res &= copyAssetFolder(assetManager,
                            assetFolder + "/" + file,
                            targetFolder + "/" + file);
            }

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String targetPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            // A listing may name nested files directly (Robolectric's does), so the folder may be new.
            new File(targetPath).getParentFile().mkdirs();
            // FileOutputStream below truncates an existing file, so a refreshed asset fully
            // replaces the old copy.
            new File(targetPath).createNewFile();
            OutputStream out = new FileOutputStream(targetPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored value defaults to 0, so the first run always reports an update. If the package
     * lookup fails, lastUpdateTime stays 1, which still differs from 0 on a first run. The
     * comparison is inequality, so a downgrade also counts as an update.
     */
    private boolean wasAPKUpdated() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NODEJS_MOBILE_PREFS", Context.MODE_PRIVATE);
        long previousLastUpdateTime = prefs.getLong("NODEJS_MOBILE_APK_LastUpdateTime", 0);
        long lastUpdateTime = 1;
        try {
             PackageInfo packageInfo = getApplicationContext().getPackageManager()
                     .getPackageInfo(getApplicationContext().getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.debug("NodeJsThread - wasAPKUpdated ... " + lastUpdateTime);
        return (lastUpdateTime != previousLastUpdateTime);
    }

    /**
     * Called only after the whole asset copy succeeded, so a partial copy is redone on the next
     * start.
     */
    private void saveLastUpdateTime() {
        long lastUpdateTime = 1;
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NODEJS_MOBILE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("NODEJS_MOBILE_APK_LastUpdateTime", lastUpdateTime);
        // commit writes synchronously on the calling Node thread, so the timestamp is persisted
        // before Node is launched.
        editor.commit();

        Log.debug("NodeJsThread - saveLastUpdateTime ... " + lastUpdateTime);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug("R&S Throughput 2 Application Service started");
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Partial lock keeps the CPU running with the screen off; acquire has no timeout, so it is
        // held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "APPNG:SERVICE_WAKE_LOCK");
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopNodeThread();
        if(wakeLock != null) wakeLock.release();
        Log.debug("R&S Throughput 2 Application Service destroyed");
        // Interrupting the Node thread only sets its interrupt flag, so ending the whole process
        // is what tears down the native runtime and every remaining thread.
        System.exit(0);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId ) {
        // After a START_STICKY restart the system may redeliver a null intent. Node is then not
        // relaunched until a new start intent arrives, though onCreate has already taken the wake
        // lock.
        if(intent == null)
            return Service.START_STICKY;

        String action = intent.getAction();
        switch (action) {
            case ACTION.START_ACTION:
                Log.debug("Received START_ACTION");
                String data = intent.getStringExtra("KEY_DATA");
                String dauIpv4 = intent.getStringExtra("KEY_dauIpv4");
                String dauIpv6 = intent.getStringExtra("KEY_dauIpv6");
                // A missing extra defaults to true, which becomes "--useDNS on".
                boolean dns = intent.getBooleanExtra("KEY_dns", true);
                String appVersion = intent.getStringExtra("KEY_appVersion");
                String wearOsVersion = intent.getStringExtra("KEY_wearOsVersion");
                String logsPath = intent.getStringExtra("KEY_logsPath");

                // Runs before startForeground. A repeated start intent while Node runs skips the
                // launch but still reposts the notification, whose title keeps the original start
                // time.
                processNodeExecution(dauIpv4, dauIpv6, dns, appVersion, wearOsVersion, logsPath);

                // From Android Q on, the foreground service type is passed explicitly as data
                // sync.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE, getNotification());
                }
                break;
            case ACTION.STOP_ACTION:
                Log.debug("Received STOP_ACTION");
                stopNodeThread();
                // stopForeground(true) removes the notification. stopSelf leads to onDestroy,
                // which repeats stopNodeThread with the fields already null and then exits the
                // process.
                stopForeground(true);
                stopSelf();
                break;
        }

        // If the system kills the service after onStartCommand() returns,
        // recreates the service and calls onStartCommand()
        return Service.START_STICKY;
    }


    private Notification getNotification(){
        // The channel is created only on the first call; later calls reuse it.
        if (notificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, "R&S Throughput 2 Service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        // The chronometer counts up from the moment this notification is built, while the title
        // keeps the Node start time.
        builder.setContentTitle("Service Started | " + nodeThreadStartDT)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // to show notification contents in lock screen
                .setWhen(System.currentTimeMillis());

        return builder.build() ;
    }

    /**
     * Implemented in the native libraries loaded by the static block; startNodeWithArguments runs
     * on the Node thread, and stopNode runs after it returns or throws.
     */
    public native Integer startNodeWithArguments(String[] arguments);
    public native Integer stopNode();

    void processNodeExecution(String dauIpv4, String dauIpv6, boolean dns, String appVersion, String wearOsVersion, String logsPath){

        // The order is: drop any previous thread, stamp the start time, restart the bridge, build
        // the thread, install the crash handler, then start it.
        if(!startedNodeAlready) {
            startedNodeAlready = true;

            if (nodeThread != null) {
                nodeThread.interrupt();
                nodeThread = null;
            }

            //add some time stamp here, to print in notifications.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM-HH:mm:ss", Locale.getDefault(Locale.Category.FORMAT));
            Date date = new Date();
            nodeThreadStartDT = formatter.format(date);

            // An existing bridge is stopped first so the new one can take its port.
            if(nodeJsBridgeCtrl != null) {
                nodeJsBridgeCtrl.stopNodeJSBridge();
            }
            nodeJsBridgeCtrl = new NodeJSBridgeController(this);
            nodeJsBridgeCtrl.startNodeJSBridge(1981);

            nodeThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        Log.debug("Inside NodeJs Server's run Thread!");
                        Thread thread = Thread.currentThread();
                        thread.setName("NodeJsThread");

                        Log.debug("NodeJsThread details : Name - " + thread.getName());
                        Log.debug("Thread Id of NodeJsThread - " + thread.getId());

                        Log.debug("NodeJsThread - checking if copying Asset Folder is needed or not!");
                        String nodeDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/nodejs-project";
                        // Assets are refreshed only when the package changed. The old folder is
                        // deleted first, so files dropped from the new package do not linger.
                        if (wasAPKUpdated()) {
                            Log.debug("NodeJsThread - copyAssetFolder start");
                            File nodeDirReference = new File(nodeDir);

                            if (nodeDirReference.exists()) {
                                deleteFolderRecursively(new File(nodeDir));
                            }

                            if (copyAssetFolder(getApplicationContext().getAssets(), "nodejs-project", nodeDir))
                                saveLastUpdateTime();
                            Log.debug("NodeJsThread - copyAssetFolder done");
                        }

                        String intFsPath = getFilesDir().getAbsolutePath();
                        String nativeLibraryDir = "";
                        try {
                            nativeLibraryDir = getApplicationContext().getApplicationInfo().nativeLibraryDir;
                        }catch (Exception ex){
                            System.out.println(ex.toString());
                        }

                        Log.debug("NodeJsThread - startNodeWithArguments ...");
                        // Follows a C-style argv: "node", the entry script under the copied
                        // folder, then flag/value pairs in fixed order. ctrlPort comes from a
                        // string resource, and useDNS is "off" only when dns is false.
                        startNodeWithArguments(new String[]{
                                "node",
                                nodeDir + "/ServerApp/src/app-ng-controller.js",
                                "--intFsPath",
                                intFsPath,
                                "--extFsPath",
                                logsPath,
                                "--appVersion",
                                appVersion,
                                "--makeModel",
                                wearOsVersion,
                                "--headlessMode",
                                "on",
                                "--nativeLibraryDir",
                                nativeLibraryDir,
                                "--ctrlHost",
                                dauIpv4,
                                "--ctrlHostV6",
                                dauIpv6,
                                "--ctrlPort",
                                getString(R.string.default_ctrlPort),
                                "--useDNS",
                                (dns == false) ? "off" : "on"
                               }
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println(e.toString());
                    }

                    try {
                        // Reached whether startNodeWithArguments returned normally or threw.
                        stopNode();
                    }catch (Exception ex){
                        System.out.println(ex.toString());
                    }

                    Log.debug("NodeJs Server Thread - Exiting ...");
                    // Cleared so a later start intent can launch Node again.
                    startedNodeAlready = false;
                }
            });

            File externalFilesDir = getExternalFilesDir(null);
            String extFsPath = (externalFilesDir != null) ? externalFilesDir.getAbsolutePath() : "";
            // Replaces the process-wide default handler on every launch. extFsPath is empty when
            // external storage is unavailable.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(extFsPath));
            
            nodeThread.setName("NodeJsThread");
            nodeThread.start();

            // Shown from the main thread, since processNodeExecution is called from
            // onStartCommand.
            Toast.makeText(this, "Starting Node service!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag and timestamp are reset first so a following start intent relaunches. interrupt
     * does not wait for the thread to finish, and the reference is dropped at once.
     */
    void stopNodeThread(){
        startedNodeAlready = false;
        nodeThreadStartDT = "";

        if(nodeJsBridgeCtrl != null) {
            nodeJsBridgeCtrl.stopNodeJSBridge();
            nodeJsBridgeCtrl = null;
        }
        if (nodeThread != null) {
            nodeThread.interrupt();
            nodeThread = null;
        }
    }
}
