/*
 * Connects the app to a Dropbox account and wraps the Dropbox file calls that backup and restore
 * need. doAuthenticate reuses a token saved in shared preferences under the key "DROPBOX", or
 * takes one from a finished OAuth flow, or starts that flow. When the flow is started, the host
 * must later call onResume to pick up the token. Each file method calls
 * DropboxClientFactory.getClient(), so it needs a successful authentication first, because only
 * then is the factory initialised with the token.
 */
package com.soltador.adil.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.soltador.adil.util.CommonPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DropboxService {

    private Context mContext;
    /**
     * Set only when the OAuth flow is launched, so onResume acts once after that launch and
     * ignores other resumes.
     */
    private boolean checkForOnresume;
    private IDataProxy.AuthenticationListener listener;

    public DropboxService(Context context) {
        this.mContext = context;
    }

    /**
     * The listener is stored for saveAndInitDropbox and onResume. Any exception here, such as from
     * reading preferences or starting the flow, goes to onFailed instead of the caller.
     */
    public void doAuthenticate(IDataProxy.AuthenticationListener listener) {
        this.listener = listener;
        try {
            String token = CommonPref.getSharedPref(mContext).getString("DROPBOX","");
            if (TextUtils.isEmpty(token)){
                // An empty saved token means no earlier login, so this asks Auth for a token from
                // a flow that has just finished; null means no flow has finished yet.
                token = Auth.getOAuth2Token();
                if (token!=null){
                    saveAndInitDropbox(token);
                }else{
                    checkForOnresume = true;
                    Auth.startOAuth2Authentication(mContext,"YOUR_DROPBOX_APP_KEY");
                }
            }else {
                saveAndInitDropbox(token);
            }
        }catch (Exception e){
            listener.onFailed(e.getMessage());
        }
    }

    /**
     * Saves the token first, so later calls to doAuthenticate skip OAuth, then initialises the
     * client factory and reports success.
     */
    private void saveAndInitDropbox(String token) {
        CommonPref.getPrefEditor(mContext).putString("DROPBOX",token).apply();
        DropboxClientFactory.init(token);
        listener.onSuccess();
    }


    public void onResume() {
        if (checkForOnresume){
            // Cleared before the check, so a failed attempt reports onFailed once rather than on
            // every later resume. Unlike doAuthenticate, exceptions here are not caught.
            checkForOnresume = false;
            String token = CommonPref.getSharedPref(mContext).getString("DROPBOX","");
            if (TextUtils.isEmpty(token)){
                token = Auth.getOAuth2Token();
                if (token!=null){
                    saveAndInitDropbox(token);
                }else{
                    listener.onFailed("Error authenticating");
                }
            }else {
                saveAndInitDropbox(token);
            }
        }
    }

    public void dispose() {
        DropboxClientFactory.dispose();
    }


    public Metadata delete(String path) throws DbxException{
        return DropboxClientFactory.getClient().files().delete(path);
    }

    public FolderMetadata createFolder(String path) throws DbxException {
        return DropboxClientFactory.getClient().files().createFolder(path);
    }

    public FileMetadata putFile(String path, File source) throws IOException, DbxException{
        FileInputStream is = new FileInputStream(source);
        try {
            // OVERWRITE replaces any file already at path. The finally block closes the local
            // stream even when the upload throws.
            return DropboxClientFactory.getClient().files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(is);
        } finally {
            is.close();
        }
    }

    public Metadata move(String srcPath, String destPath) throws DbxException {

        return DropboxClientFactory.getClient().files().move(srcPath,destPath);
    }

    public InputStream getFileData(Metadata metadata) throws DbxException {

        // Downloads the current version at the lower-case path. The FileMetadata overload below
        // pins the revision, and Java chooses between them by the argument's declared type.
        return DropboxClientFactory.getClient().files().download(metadata.getPathLower()).getInputStream();
    }

    public void saveFile(Metadata metadata, OutputStream os) throws DbxException, IOException {
        DropboxClientFactory.getClient().files().download(metadata.getPathLower()).download(os);
    }

    public InputStream getFileData(FileMetadata fileMetadata) throws DbxException {
        // Passing the revision fetches exactly the version this metadata describes, even if the
        // file changed later.
        return DropboxClientFactory.getClient().files().download(fileMetadata.getPathLower(),fileMetadata.getRev()).getInputStream();
    }

    public void saveFile(FileMetadata fileMetadata, OutputStream fileOutputStream) throws DbxException, IOException {
        DropboxClientFactory.getClient().files().download(fileMetadata.getPathLower(),fileMetadata.getRev()).download(fileOutputStream);

    }

    public ListFolderResult listFolder(String path)  throws DbxException {
        return DropboxClientFactory.getClient().files().listFolder(path);
    }

    public Metadata metadata(String path) throws DbxException {
        return DropboxClientFactory.getClient().files().getMetadata(path);
    }
}
