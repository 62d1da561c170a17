/*
 * Places a WebView taken from WebViewAssistant into this pager page, loads the local
 * gamification/html/index.html, and turns the page's profile requests into native work. onCreate
 * injects the dependencies, onCreateView and initWebView move the WebView into this fragment's
 * container, onResume loads the page and sends it the page tag, and onDestroyView gives the
 * WebView back. Editing the profile photo runs chooser, then crop, then temp_photo files, which
 * saveProfileData either promotes to the final names or deletes. A second flow answers HTML file
 * inputs through onShowFileChooser and mFilePathCallback.
 */
package com.brinono.ssbs.swegamification.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.ui.JSProfileCallback;
import com.brinono.ssbs.swegamification.ui.pager.PagerPageFragment;
import com.brinono.ssbs.swegamification.ui.photo_view.PhotoViewActivity;
import com.brinono.ssbs.swegamification.utils.FileUtils;
import com.brinono.ssbs.swegamification.utils.ImageHelper;
import com.brinono.ssbs.swegamification.utils.StringUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

public class WebPageFragment extends PagerPageFragment {

    public static final String TAG = "WebPageFragment";

    /**
     * Taken from the host Activity in onAttach and used by loadContent to report that index.html
     * is missing.
     */
    private WebPageFragmentListener mListener;
    private WebView mWebView;
    /**
     * Built once in the constructor, handed to the assistant in initWebView and withdrawn in
     * onDestroyView.
     */
    private JSProfileCallback mJSCallback;

    private LinearLayout mContainerLayout;

    @Inject
    DataSync mDataSync;
    @Inject
    DataController mDataController;
    @Inject
    WebViewAssistant mWebViewAssistant;
    @Inject
    GMBroadcast mGmBroadcast;

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes that tell results apart in onActivityResult. They must differ from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which is tested in the same method.
     */
    private static final int REQUEST_CODE_IMAGE_CHOOSER = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_TAKE_FILE = 3;
    private static Uri takenPictureUri;
    private Uri mCapturedImageURI = null;

    /**
     * Holds the page's pending file-input callback. A new chooser first cancels an older one with
     * null, and onActivityResult delivers the result once and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * FileProvider content Uri for mPhotoFile. It is passed to the camera as EXTRA_OUTPUT and
     * returned to the page after a successful capture.
     */
    private Uri mCameraPhotoUri;
    private File mPhotoFile;

    @Inject
    Prefs prefs;

    /**
     * The callbacks read prefs, mDataSync and the Activity, so the page must not call them before
     * onCreate has injected the fields and the fragment is attached.
     */
    public WebPageFragment() {
        mJSCallback = new JSProfileCallback() {
            @Override
            public void onSaveProfileData(final String data, boolean photoChanged) {
                Log.d(TAG, "onSaveProfileData " + data + " " + String.valueOf(photoChanged));
                // The changed flag is set before the save, so it is raised even if writing the
                // file later fails.
                prefs.setProfileDataChanged(true);
                saveProfileData(data, photoChanged);
            }

            @Override
            public String getProfileData() {
                // Reads the same userData.json that saveProfileData writes. readFile returns it
                // escaped for JavaScript, or null if reading fails.
                String filePath = GMApplication.getInstance().getFilesDir() + "/gamification/userData.json";
                return readFile(filePath);
            }

            @Override
            public void onShowProfilePicture(String photoPath) {
                Log.d(TAG, "onShowProfilePicture " + photoPath);
                openProfilePicture(photoPath);
            }

            @Override
            public void onEditProfilePhoto() {
                Log.d(TAG, "onEditProfilePhoto");
                showEditPhotoDialog();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        // A host that does not implement WebPageFragmentListener fails here at attach time with a
        // clear message, rather than later in loadContent.
        try {
            mListener = (WebPageFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WebPageFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // A retained instance keeps its injected fields and a pending mFilePathCallback across
        // configuration changes. onCreate, and with it the injection, then runs only once.
        this.setRetainInstance(true);
        // Must come before onCreateView, because initWebView relies on mWebViewAssistant.
        GMApplication.getInstance().getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView = " + this);
        View rootView = inflater.inflate(R.layout.frg_web_page, container, false);
        mContainerLayout = rootView.findViewById(R.id.container);
        initWebView();

        return rootView;
    }

    /**
     * The assistant supplies the WebView, so it is given this fragment's context and profile
     * callback before getWebView. A View can have only one parent, so the WebView is first removed
     * from any earlier container; otherwise addView would throw IllegalStateException.
     */
    private void initWebView() {
        mWebViewAssistant.setWebViewContext(getContext());
        mWebViewAssistant.setProfileListener(mJSCallback);
        mWebView = mWebViewAssistant.getWebView();
        if (mWebView != null) {
            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.requestFocus(View.FOCUS_DOWN);
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // KitKat and later render the WebView in a hardware layer, older releases in a
            // software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mContainerLayout.addView(mWebView, layoutParams);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Retries the setup when onCreateView got no WebView. loadContent runs on every resume, so
        // the page reloads each time this page returns to the foreground.
        if (mWebView == null) {
            initWebView();
        }
        loadContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebViewAssistant != null) {
            mWebViewAssistant.onBeforeMinimize();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView = " + this);
        // The assistant is pointed at the application context instead of the Activity's, and the
        // profile callback is detached, so later page calls no longer reach this fragment.
        mWebViewAssistant.setWebViewContext(getContext().getApplicationContext());
        mWebViewAssistant.setProfileListener(null);
        if (mContainerLayout != null) {
            // Emptying the container leaves the WebView without a parent, so the next initWebView
            // can add it again.
            mContainerLayout.removeAllViews();
            if (mWebView != null) {
                mWebView.setWebViewClient(null);
                mWebView.setOnKeyListener(null);
                mWebView = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged = " + newConfig.orientation);
        mWebViewAssistant.notifyOrientationChanged(newConfig.orientation);
    }

    /**
     * The tag is stored before loadContent, which reads it back through getPageTag and sends it to
     * the page.
     */
    public void changeWebPageTag(String newTag) {
        Log.d(TAG, "changeWebPageTag = " + newTag);
        setPageTag(newTag);
        loadContent();
    }

    /**
     * A missing index.html is reported to the listener even when the fragment is detached. Loading
     * happens only while the fragment is added, and the tag is sent right after the load request.
     */
    public void loadContent() {
        Log.d(TAG, "loadContent = " + this);
        File indexFile = new File(GMApplication.getInstance().getApplicationContext().getFilesDir() + "/gamification/html/index.html");
        if (indexFile.exists() == false) {
            Log.d(TAG, "Content is not available");
            mListener.showNoContentAvailable();
        } else if (isAdded()) {
            if (mWebViewAssistant != null) {
                mWebViewAssistant.loadContent(indexFile.toString());
                String tag = getPageTag();
                Log.d(TAG, "loadContent " + tag);
                mWebViewAssistant.notifyWebViewTag(tag);
            }
        }
    }

    /**
     * Load errors are shown as a short toast with WebView's description. onPageFinished marks the
     * assistant as loaded only while the fragment is still attached to an Activity.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if ((isAdded() == false) || (getActivity() == null)) {
                return;
            }
            mWebViewAssistant.setLoaded(true);

            super.onPageFinished(view, url);
        }
    };

    /**
     * Returns the file content escaped for JavaScript, or null when FileUtils.readFile throws
     * IOException; the error is only logged.
     */
    public String readFile(String filePath) {
        String fileContent = null;
        try {
            fileContent = FileUtils.readFile(filePath);
            fileContent = StringUtils.escapeJavaScript(fileContent);
        } catch (IOException e) {
            Log.e(TAG, "Failed to retrieve data json file", e);
        }
        return fileContent;
    }

    /**
     * The assistant call is posted to the UI thread, since WebView methods must run there.
     */
    public void showTempPlayerPhoto() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewAssistant.showTempPlayerPhoto();
            }
        });
    }

    /**
     * A changed photo promotes the temp files to the final names; otherwise the temp files are
     * deleted. The JSON is then written and an upload is started even when the write failed,
     * because that failure is only logged.
     */
    public void saveProfileData(String data, boolean photoChanged) {
        if (photoChanged) {
            saveProfilePhoto();
        } else {
            removeTempPhoto();
        }
        String filePath = GMApplication.getInstance().getApplicationContext().getFilesDir() + "/gamification/userData.json";
        try {
            FileUtils.writeToFile(filePath, data);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write into file ", e);
        }
        mDataSync.doUploadAsync(null);
    }


    /**
     * Maps temp_photo_full.png to photo_full.png and temp_photo.png to photo.png under
     * gamification, and html/playerphotos/temp_photo.png to photo.png. The first pair moves only
     * when both temp files exist. Each old file is deleted before the rename so the rename never
     * meets an existing target.
     */
    private void saveProfilePhoto() {
        File rootDir = getActivity().getFilesDir();
        String photoDirPath = rootDir + "/gamification/html/playerphotos";
        File fullSizeFile = new File(rootDir + "/gamification/photo_full.png");
        File photoFile = new File(rootDir + "/gamification" + StringUtils.addLeadingSlash("photo.png"));

        File tempFullSizeFile = new File(rootDir + "/gamification/temp_photo_full.png");
        File tempPhotoFile = new File(rootDir + "/gamification/temp_photo.png");

        File tempFile = new File(photoDirPath + StringUtils.addLeadingSlash("temp_photo.png"));
        File playerPhotoFile = new File(photoDirPath + StringUtils.addLeadingSlash("photo.png"));

        if (tempFullSizeFile.exists() && tempPhotoFile.exists()) {
            fullSizeFile.delete();
            tempFullSizeFile.renameTo(fullSizeFile);
            photoFile.delete();
            tempPhotoFile.renameTo(photoFile);
        }
        if (tempFile.exists()) {
            playerPhotoFile.delete();
            tempFile.renameTo(playerPhotoFile);
        }
    }

    /**
     * Deletes the three temp files made by cropImage and saveCroppedImage. The final photo files
     * are left untouched.
     */
    private void removeTempPhoto() {
        File rootDir = getActivity().getFilesDir();
        String photoDirPath = rootDir + "/gamification/html/playerphotos";
        File tempFile = new File(photoDirPath + StringUtils.addLeadingSlash("temp_photo.png"));
        if (tempFile.exists()) {
            tempFile.delete();
        }

        File tempPhotoFile = new File(rootDir + "/gamification/temp_photo.png");
        if (tempPhotoFile.exists()) {
            tempPhotoFile.delete();
        }

        File tempFullSizeFile = new File(rootDir + "/gamification/temp_photo_full.png");
        if (tempFullSizeFile.exists()) {
            tempFullSizeFile.delete();
        }
    }

    private void showEditPhotoDialog() {
        // A child path with a leading slash still resolves inside the files directory, giving
        // files/gamification/temp_photo_full.png as the target handed to the chooser.
        File imageFile = new File(getContext().getFilesDir(), "/gamification/temp_photo_full.png");
        Intent chooserIntent = ImageHelper.getPickImageChooserIntent(getContext(), imageFile);
        startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult  requestCode = " + requestCode + "  resultCode = " + resultCode);
        if (requestCode == REQUEST_CODE_IMAGE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                cropImage(data);
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                saveCroppedImage(data);
            }
        }


        // Requests other than TAKE_PHOTO or TAKE_FILE, and results with no pending callback, stop
        // here.
        if (!(requestCode == REQUEST_CODE_TAKE_PHOTO || requestCode == REQUEST_CODE_TAKE_FILE)
                || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult  return ");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "onActivityResult  uild.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ");

            if (!(requestCode == REQUEST_CODE_TAKE_PHOTO || requestCode == REQUEST_CODE_TAKE_FILE)
                    || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // A null result tells WebView the selection was cancelled. The callback is invoked
            // exactly once and then cleared, so a later file input starts fresh.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                    Log.d(TAG, "onActivityResult  REQUEST_CODE_TAKE_PHOTO ");
                    // The camera wrote into the Uri given as EXTRA_OUTPUT, so that stored Uri is
                    // the result rather than anything in the intent.
                    if (mCameraPhotoUri != null) {
                        Uri photoUri2 = mCameraPhotoUri;
                        Log.d(TAG, "onActivityResult  photoUri2 =  " + photoUri2);
                        Log.d(TAG, "onActivityResult  mPhotoFile.length =  " + mPhotoFile.length());
                        results = new Uri[]{photoUri2};
                    }
                } else if (requestCode == REQUEST_CODE_TAKE_FILE) {
                    Log.d(TAG, "onActivityResult  REQUEST_CODE_TAKE_FILE ");
                    // A picked file arrives as the intent's data Uri. A null data string leaves
                    // results null, which the page sees as a cancel.
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        Uri galeryPhotoUri = Uri.parse(dataString);
                        Log.d(TAG, "onActivityResult  galeryPhotoUri =  " + galeryPhotoUri);
                        results = new Uri[]{galeryPhotoUri};
                    }
                }
            }
            if (results != null) {
                Log.d(TAG, "onActivityResult  results2 = " + results);
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }

    /**
     * ImageHelper resolves the picked Uri, with temp_photo_full.png standing for a camera shot. A
     * gallery pick is copied into that file too, so a full-size temp exists either way. Cropping
     * is then started square at 256 by 256 with this fragment as the target, so its result returns
     * here under CropImage's request code.
     */
    private void cropImage(Intent data) {
        String tempPhotoFullPath = getContext().getFilesDir() + "/gamification/temp_photo_full.png";
        File tempPhotoFull = new File(tempPhotoFullPath);
        Uri imageUri = ImageHelper.getPickImageResultUri(getActivity(), data, tempPhotoFull);
        if (!ImageHelper.hasCameraAction(data)) {
            FileUtils.saveFileFromUri(getActivity(), imageUri, tempPhotoFullPath);
        }
        CropImage.activity(imageUri).setAspectRatio(1, 1).setRequestedSize(256, 256).start(getContext(), this);
    }

    /**
     * The cropped image becomes gamification/temp_photo.png, and a copy goes into
     * html/playerphotos so the page can display it. The page is told to show the temp photo even
     * if the copy failed.
     */
    private void saveCroppedImage(Intent data) {
        File filesDir = getActivity().getFilesDir();
        String tempPhotoPath = filesDir + "/gamification/temp_photo.png";
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        Uri uri = result.getUri();
        FileUtils.saveFileFromUri(getActivity(), uri, tempPhotoPath);
        File tempPhotoFile = new File(tempPhotoPath);
        if (tempPhotoFile.exists()) {
            try {
                String playerPhotoDirPath = filesDir + "/gamification/html/playerphotos";
                FileUtils.createDir(new File(playerPhotoDirPath));
                FileUtils.copyFile(tempPhotoFile.getPath(), playerPhotoDirPath + StringUtils.addLeadingSlash("temp_photo.png"));
            } catch (IOException e) {
                Log.e(TAG, "Failed to update profile photos", e);
            }
        }
        showTempPlayerPhoto();
    }

    /**
     * An empty or null photoPath does nothing. Otherwise the full-size photo_full.png is
     * preferred, with photoPath under html/playerphotos as the fallback. NEW_TASK is added to the
     * launch flags.
     */
    private void openProfilePicture(String photoPath) {
        if (!TextUtils.isEmpty(photoPath)) {
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            if (new File(getContext().getFilesDir() + "/gamification/photo_full.png").exists()) {
                intent.putExtra("path", getContext().getFilesDir() + "/gamification/photo_full.png");
            } else {
                intent.putExtra("path", getContext().getFilesDir() + "/gamification/html/playerphotos" + StringUtils.addLeadingSlash(photoPath));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Only accept types containing the text "capture" choose the camera, and they are read only on
     * Lollipop and later; everything else opens an image picker.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser");

            boolean captureCamera = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                for (String extra : acceptTypes) {
                    if (extra.contains("capture"))
                        captureCamera = true;
                }
            }
            Log.d(TAG, "onShowFileChooser >> captureCamera = " + captureCamera);

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            if (captureCamera) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Create the File where the photo should go
                mPhotoFile = null;
                try {
                    mPhotoFile = createImageFile();
                    Log.d(TAG, "onShowFileChooser >> mPhotoFile = " + mPhotoFile);
                } catch (IOException ex) {
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (mPhotoFile != null) {
                    // Must match a FileProvider authority declared for the app, or getUriForFile
                    // throws IllegalArgumentException.
                    String authority = "com.brinono.ssbs.swegamification.fileprovider";
                    Log.d(TAG, "onShowFileChooser >> authority = " + authority);
                    mCameraPhotoUri = FileProvider.getUriForFile(getContext(), authority, mPhotoFile);
                    Log.d(TAG, "onShowFileChooser >> mCameraPhotoUri = " + mCameraPhotoUri);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);
                } else {
                    // Without a file for the camera to write into, the request is cancelled at
                    // once, so the page is not left waiting.
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                    return true;
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_CHOOSER);
                contentSelectionIntent.putExtra(Intent.EXTRA_INTENT, takePictureIntent);
                contentSelectionIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                Intent contentSelectionIntent = new Intent(Intent.ACTION_CHOOSER);
                contentSelectionIntent.putExtra(Intent.EXTRA_INTENT, intent);
                contentSelectionIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

                startActivityForResult(contentSelectionIntent, REQUEST_CODE_TAKE_FILE);
            }

            return true;
        }
    };

    /**
     * createTempFile adds random digits between the JPEG_<timestamp>_ prefix and .jpg, so two
     * captures in the same second still get distinct files. The directory is the app's external
     * Pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.d(TAG, "createImageFile  storageDir =  " + storageDir);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Log.d(TAG, "createImageFile  imageFile =  " + image);
        return image;
    }

}
