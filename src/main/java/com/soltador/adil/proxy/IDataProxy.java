/*
 * Defines the shared base for the backup and restore proxies. It holds the listener callbacks, the
 * target service enum and the path constants. Subclasses implement reportResult and the lifecycle
 * hooks, and override the empty backup and restore methods they support.
 */
package com.soltador.adil.proxy;

import android.content.Intent;

public abstract class IDataProxy {

    public static final String BOX_ROOT = "0";
    public static final String CONFIC_FILE = "__config";
    public static final String DB_PATH = "db.backup";
    public static final String IMAGE_DIR = "images";
    public static final String SEPERATOR = "/";

    /**
     * May be null; reportProgress checks for that, so progress reports are optional.
     */
    protected OnProgressListener progressListener;
    protected DataService dataService;

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The do* methods do nothing by default, so calling one on a proxy that does not override it
     * has no effect.
     */
    public void doBoxBackup(){

    }

    public void doBoxRestore(){

    }

    public void doDropboxRestore(){

    }

    public void doDropboxBackup(){

    }

    protected void reportProgress(float progress, String info){
        if (progressListener!=null){
            progressListener.onProgress(progress,info);
        }
    }

    protected abstract void reportResult(boolean success, String info);

    public interface OnProgressListener{
        void onProgress(float progress, String info);
        /**
         * Signals that the whole operation ended, with the service used and the path involved,
         * unlike onProgress which reports intermediate steps.
         */
        void onBackupFinished(boolean success, DataService service, String path);
        void onRestoreFinished(boolean success, DataService service, String path);
    }

    public enum  DataService{
        BOX,DROPBOX
    }

    public interface AuthenticationListener{
        void onSuccess();

        void onFailed(String message);
    }

    public abstract void dispose();

    /**
     * Lets the host activity forward its results and resumes so a subclass can finish a sign-in
     * flow started in another activity.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume();
}
